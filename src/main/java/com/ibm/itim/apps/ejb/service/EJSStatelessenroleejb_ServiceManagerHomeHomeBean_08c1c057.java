/*
 * Home bean for the service manager. Its create builds a BeanId with a null key and asks the
 * inherited createWrapper for a client wrapper, which it returns cast to ServiceManager. If any
 * step fails, the flag is still true in the finally block, which then calls createFailure.
 */
package com.ibm.itim.apps.ejb.service;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

public class EJSStatelessenroleejb_ServiceManagerHomeHomeBean_08c1c057 extends EJSHome {

    public EJSStatelessenroleejb_ServiceManagerHomeHomeBean_08c1c057()
                    throws RemoteException {
        super();
    }

    /**
     * Container method.
     */
    public ServiceManager create()
                    throws RemoteException,
                    javax.ejb.CreateException {
        // no bean instance is created here, so the failure is reported without one
        BeanO beanO = null;
        BeanId beanId = null;
        boolean createFailure = true;
        try {
            beanId = new BeanId(this, null);
            ServiceManager wrapper = (ServiceManager) createWrapper(beanId);
            // Cleared only after the cast succeeds, so a throw from BeanId, createWrapper or the
            // cast still leads to createFailure.
            createFailure = false;
            return wrapper;
        } catch (javax.ejb.CreateException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (Throwable ex) {
            // Any other Throwable, such as a ClassCastException from the cast, is wrapped in
            // CreateFailureException.
            throw new com.ibm.ejs.container.CreateFailureException(ex);
        } finally {
            if (createFailure)
                createFailure(beanO);
        }
    }
}
