/*
 * Remote wrapper for the synchronization schedule manager: each client call is forwarded through
 * the EJB container to AdhocSynchronizationScheduleManagerBean. The calls read status, history and
 * schedules, request an immediate synchronization, or replace schedules. Each method takes an
 * AuthenticationObject as its first argument and passes it and the remaining arguments unchanged
 * to the bean. Each call follows one path: borrow an EJSDeployedSupport, get the bean from
 * preInvoke under the method's id, forward, record exceptions as checked or unchecked, then
 * postInvoke and return the support object in nested finally blocks.
 */
package com.ibm.itim.apps.ejb.adhocreport.synchronization;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.adhocreport.synchronization.AdhocSynchronizationUnit;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;

import java.rmi.RemoteException;
import java.util.Collection;

public class EJSRemoteStatelesswf_ejb_enroleejb_AdhocSynchroniz_f6ca10c3
    extends EJSWrapper
    implements AdhocSynchronizationScheduleManager
{
    /**
     * Ids identifying each wrapper method to preInvoke and postInvoke; both calls in one method
     * must use the same id so the container can match them.
     */
    private static final int AdhocSynchronizationScheduleManagerBean_remoteGetSynchronizationStatus = 0;
    private static final int AdhocSynchronizationScheduleManagerBean_remoteGetSynchronizationHistory = 1;
    private static final int AdhocSynchronizationScheduleManagerBean_remoteGetSynchronizationSchedules = 2;
    private static final int AdhocSynchronizationScheduleManagerBean_remoteScheduleImmediateSynchronization = 3;
    private static final int AdhocSynchronizationScheduleManagerBean_remoteSetSynchronizationSchedules = 4;

    /**
     * Gets a per-call support object from the container; the methods below pair each call with
     * putDeployedSupport.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Hands a support object back; called once per borrowed object from the innermost finally of
     * each method.
     */
    public void putDeployedSupport(EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }

    public SynchronizationStatus getSynchronizationStatus(AuthenticationObject p1)
        throws RemoteException, ApplicationException
    {
        // Acquired before the try so exception state recorded in the catch blocks is available to
        // postInvoke.
        EJSDeployedSupport s = getDeployedSupport();
        SynchronizationStatus result = null;
        try {
            // preInvoke returns the bean for this method id, cast to
            // AdhocSynchronizationScheduleManagerBean; result stays null unless the bean returns
            // normally.
            result = ((AdhocSynchronizationScheduleManagerBean) container.preInvoke(this,
                    AdhocSynchronizationScheduleManagerBean_remoteGetSynchronizationStatus, s)).getSynchronizationStatus(p1);
        }
        catch (RemoteException ex) {
            s.setUncheckedException(ex);
        }
        catch (ApplicationException ex) {
            // ApplicationException is the interface's declared exception, so it is recorded as
            // checked and rethrown unchanged.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            // Undeclared throwables become a RemoteException with the original as cause after
            // being recorded as unchecked. This catch must remain after the narrower ones to keep
            // them reachable.
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, AdhocSynchronizationScheduleManagerBean_remoteGetSynchronizationStatus, s);
            }
            finally {
                // The nested finally hands the support object back even when postInvoke fails.
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public Collection getSynchronizationHistory(AuthenticationObject p1, int p2, String p3)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        Collection result = null;
        try {
            // The authentication object, count and string are passed to the bean in the same
            // order, and its Collection is returned as is.
            result = ((AdhocSynchronizationScheduleManagerBean) container.preInvoke(this,
                    AdhocSynchronizationScheduleManagerBean_remoteGetSynchronizationHistory, s)).getSynchronizationHistory(p1, p2, p3);
        }
        catch (RemoteException ex) {
            s.setUncheckedException(ex);
        }
        catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, AdhocSynchronizationScheduleManagerBean_remoteGetSynchronizationHistory, s);
            }
            finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public Collection getSynchronizationSchedules(AuthenticationObject p1)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        Collection result = null;
        try {
            result = ((AdhocSynchronizationScheduleManagerBean) container.preInvoke(this,
                    AdhocSynchronizationScheduleManagerBean_remoteGetSynchronizationSchedules, s)).getSynchronizationSchedules(p1);
        }
        catch (RemoteException ex) {
            s.setUncheckedException(ex);
        }
        catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, AdhocSynchronizationScheduleManagerBean_remoteGetSynchronizationSchedules, s);
            }
            finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Void call with no result to hold; the authentication object and synchronization unit go to
     * the bean in order.
     */
    public void scheduleImmediateSynchronization(AuthenticationObject p1, AdhocSynchronizationUnit p2)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        try {
            ((AdhocSynchronizationScheduleManagerBean) container.preInvoke(this,
                    AdhocSynchronizationScheduleManagerBean_remoteScheduleImmediateSynchronization, s)).scheduleImmediateSynchronization(p1, p2);
        }
        catch (RemoteException ex) {
            s.setUncheckedException(ex);
        }
        catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, AdhocSynchronizationScheduleManagerBean_remoteScheduleImmediateSynchronization, s);
            }
            finally {
                putDeployedSupport(s);
            }
        }
    }

    /**
     * Both collections are handed to the bean as received, inside the same preInvoke/postInvoke
     * bracket as the other methods.
     */
    public void setSynchronizationSchedules(AuthenticationObject p1, Collection p2, Collection p3)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        try {
            ((AdhocSynchronizationScheduleManagerBean) container.preInvoke(this,
                    AdhocSynchronizationScheduleManagerBean_remoteSetSynchronizationSchedules, s)).setSynchronizationSchedules(p1, p2, p3);
        }
        catch (RemoteException ex) {
            s.setUncheckedException(ex);
        }
        catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, AdhocSynchronizationScheduleManagerBean_remoteSetSynchronizationSchedules, s);
            }
            finally {
                putDeployedSupport(s);
            }
        }
    }

    public EJSRemoteStatelesswf_ejb_enroleejb_AdhocSynchroniz_f6ca10c3() throws RemoteException
    {
    }
}
