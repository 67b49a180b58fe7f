/*
 * Home bean for the managed object. create makes a BeanId with a null key, gets a client wrapper
 * from the inherited createWrapper and returns it cast to ManagedObjectImpl. A flag that stays
 * true after any failure makes the finally block call createFailure.
 */
package com.ibm.itim.apps.impl;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

public class EJSStatelessenroleejb_ManagedObjectImplHomeHomeBean_81918f0c extends EJSHome {

    public EJSStatelessenroleejb_ManagedObjectImplHomeHomeBean_81918f0c()
                    throws RemoteException {
        super();
    }

    /**
     * Container method.
     */
    public ManagedObjectImpl create()
                    throws javax.ejb.CreateException,
                    RemoteException {
        // no bean instance is created here, so the failure is reported without one
        BeanO beanO = null;
        BeanId beanId = null;
        boolean createFailure = true;
        try {
            beanId = new BeanId(this, null);
            ManagedObjectImpl wrapper = (ManagedObjectImpl) createWrapper(beanId);
            // Cleared only after the cast, so an exception from BeanId, createWrapper or the cast
            // still reaches createFailure.
            createFailure = false;
            return wrapper;
        } catch (javax.ejb.CreateException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (Throwable ex) {
            // Any other Throwable, for example a ClassCastException from the cast, is wrapped in
            // CreateFailureException.
            throw new com.ibm.ejs.container.CreateFailureException(ex);
        } finally {
            if (createFailure)
                createFailure(beanO);
        }
    }
}
