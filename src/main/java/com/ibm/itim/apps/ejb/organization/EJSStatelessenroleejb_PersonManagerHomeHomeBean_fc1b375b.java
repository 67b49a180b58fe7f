/*
 * Creates client references to the stateless PersonManager bean by having the inherited EJSHome
 * wrap a BeanId with a null key, then casting the wrapper to PersonManager.
 */
package com.ibm.itim.apps.ejb.organization;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatelessenroleejb_PersonManagerHomeHomeBean_fc1b375b extends EJSHome {

    public EJSStatelessenroleejb_PersonManagerHomeHomeBean_fc1b375b() throws RemoteException {
    }

    public PersonManager create() throws RemoteException, CreateException {
        PersonManager result = null;
        BeanO beanO = null;
        boolean createFailed = false;

        try {
            // Stateless bean: the container builds the wrapper directly.
            result = (PersonManager) createWrapper(new BeanId(this,
                    null));
        } catch (CreateException ex) {
            // CreateException and RemoteException are rethrown unchanged after the flag is set,
            // and other throwables are wrapped in CreateFailureException; in each of these three
            // cases the finally block then calls createFailure.
            createFailed = true;
            throw ex;
        } catch (RemoteException ex) {
            createFailed = true;
            throw ex;
        } catch (Throwable ex) {
            createFailed = true;
            throw new CreateFailureException(ex);
        } finally {
            if (createFailed)
                super.createFailure(beanO);
        }

        return result;
    }
}
