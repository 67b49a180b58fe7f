/*
 * Home bean that creates reconciliation manager wrappers. create asks the base home for a wrapper
 * under a bean id with no primary key. Declared create and remote failures pass through unchanged,
 * and any other throwable is wrapped in a CreateFailureException.
 */
package com.ibm.itim.apps.ejb.recon;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

public class EJSStatelessenroleejb_ReconManagerHomeHomeBean_a020658f extends EJSHome {

    public EJSStatelessenroleejb_ReconManagerHomeHomeBean_a020658f() throws java.rmi.RemoteException {
        super();
    }

    public ReconManager create() throws javax.ejb.CreateException, java.rmi.RemoteException {
        ReconManager result = null;
        BeanO beanO = null;
        // Set on each failure path so that the finally block calls createFailure only when
        // creation did not succeed, leaving a good wrapper untouched.
        boolean createFailed = false;

        try {
            result = (ReconManager)super.createWrapper(new BeanId(this, null));
        } catch (javax.ejb.CreateException ex) {
            createFailed = true;
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            createFailed = true;
            throw ex;
        } catch (Throwable ex) {
            createFailed = true;
            throw new CreateFailureException(ex);
        } finally {
            if (createFailed) {
                super.createFailure(beanO);
            }
        }

        return result;
    }

}
