/*
 * Asks the inherited home logic to build a wrapper for a new bean id with no key, and reports any
 * failure back to that logic before the exception leaves.
 */
package com.ibm.itim.apps.ejb.adhocreport.synchronization;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import javax.ejb.CreateException;

public class EJSStatelesswf_ejb_enroleejb_AdhocSynchronizHomeBean_f6ca10c3 extends EJSHome {

    public EJSStatelesswf_ejb_enroleejb_AdhocSynchronizHomeBean_f6ca10c3()
            throws java.rmi.RemoteException {
        super();
    }

    /**
     * Returns the wrapper cast to AdhocSynchronizationScheduleManager; a failed cast lands in the
     * Throwable branch like any other unexpected error.
     */
    public AdhocSynchronizationScheduleManager create()
            throws CreateException, java.rmi.RemoteException {
        BeanO beanO = null;
        AdhocSynchronizationScheduleManager result = null;
        boolean failedBeforeFinishedCreate = false;
        try {
            result = (AdhocSynchronizationScheduleManager) super.createWrapper(new BeanId(this,
                    null));
        } catch (CreateException ex) {
            failedBeforeFinishedCreate = true;
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            failedBeforeFinishedCreate = true;
            throw ex;
        } catch (Throwable ex) {
            failedBeforeFinishedCreate = true;
            // Unexpected throwables become the declared creation failure type, while
            // CreateException and RemoteException pass through unchanged.
            throw new CreateFailureException(ex);
        } finally {
            // Only the catch blocks set the flag, so createFailure runs on failed creations and
            // never after a successful return.
            if (failedBeforeFinishedCreate) {
                super.createFailure(beanO);
            }
        }

        return result;
    }
}
