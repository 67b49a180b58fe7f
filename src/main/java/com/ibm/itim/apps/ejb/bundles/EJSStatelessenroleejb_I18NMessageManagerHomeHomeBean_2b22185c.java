/*
 * Acts as the container-side home of the message-manager bean: create builds a BeanId for this
 * home with a null key and asks the EJSHome superclass for a wrapper, returned as
 * I18NMessageManager.
 */
package com.ibm.itim.apps.ejb.bundles;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

public class EJSStatelessenroleejb_I18NMessageManagerHomeHomeBean_2b22185c extends EJSHome {
    public EJSStatelessenroleejb_I18NMessageManagerHomeHomeBean_2b22185c() throws RemoteException {
        super();
    }

    public I18NMessageManager create() throws RemoteException, javax.ejb.CreateException {
        I18NMessageManager result = null;
        BeanO beanO = null;
        boolean createFailure = false;

        try {
            // Stateless beans carry no identity, so the BeanId holds null as its key and names
            // this home as its owner.
            result = (I18NMessageManager) super.createWrapper(new com.ibm.ejs.container.BeanId(this, null));
        } catch (javax.ejb.CreateException ex) {
            createFailure = true;
            throw ex;
        } catch (RemoteException ex) {
            createFailure = true;
            throw ex;
        } catch (Throwable ex) {
            createFailure = true;
            throw new CreateFailureException(ex);
        } finally {
            // Every failure path sets the flag so the superclass can clean up, and a successful
            // create skips createFailure.
            if (createFailure) {
                super.createFailure(beanO);
            }
        }

        return result;
    }

}
