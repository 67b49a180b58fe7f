/*
 * Remote wrapper for the synchronization manager: each client call is run inside a container
 * preInvoke/postInvoke bracket and forwarded to AdhocSynchronizationManagerBean. The calls cover
 * the in-progress check, history lookup, lock acquisition and release, and data synchronization.
 * Each method borrows an EJSDeployedSupport through getDeployedSupport, forwards its arguments in
 * the same order to the bean from preInvoke, and classifies exceptions. ApplicationException is
 * treated as checked and rethrown unchanged. Other throwables are recorded as unchecked, and the
 * non-remote ones are wrapped in RemoteException. postInvoke and putDeployedSupport always run,
 * nested so the support object is returned even if postInvoke fails.
 */
package com.ibm.itim.apps.ejb.adhocreport.synchronization;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.adhocreport.synchronization.AdhocSynchronizationUnit;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.rmi.RemoteException;
import java.util.Collection;

public class EJSRemoteStatelesswf_ejb_enroleejb_AdhocSynchroniz_c1f887e2
    extends EJSWrapper
    implements AdhocSynchronizationManager
{
    /**
     * Per-method ids given to preInvoke and postInvoke; a method must pass its own id to both so
     * the container matches the two ends of one call.
     */
    private static final int AdhocSynchronizationManagerBean_remoteIsSynchronizationInProgress = 0;
    private static final int AdhocSynchronizationManagerBean_remoteGetSynchronizationHistory = 1;
    private static final int AdhocSynchronizationManagerBean_remoteAcquireLock = 2;
    private static final int AdhocSynchronizationManagerBean_remoteReleaseLock = 3;
    private static final int AdhocSynchronizationManagerBean_remoteSynchronizeData = 4;

    /**
     * The wrapper methods here obtain their per-call support object through this method rather
     * than calling the container directly; the effect is the same container call.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Returns the support object to the container; every method calls it from its innermost
     * finally.
     */
    public void putDeployedSupport(EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }

    public boolean isSynchronizationInProgress()
        throws RemoteException, ApplicationException
    {
        // Taken outside the try so that exception state set in the catch blocks reaches postInvoke
        // through s.
        EJSDeployedSupport s = getDeployedSupport();
        boolean result = false;
        try {
            // The bean returned by preInvoke for this id is cast to
            // AdhocSynchronizationManagerBean and the call is forwarded; result starts as false
            // and is replaced only when the bean returns.
            result = ((AdhocSynchronizationManagerBean) container.preInvoke(this,
                    AdhocSynchronizationManagerBean_remoteIsSynchronizationInProgress, s)).isSynchronizationInProgress();
        }
        catch (RemoteException ex) {
            // A RemoteException raised by the bean is recorded as unchecked.
            s.setUncheckedException(ex);
        }
        catch (ApplicationException ex) {
            // ApplicationException is declared by the interface, so it is marked checked and
            // rethrown to the caller unchanged.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            // Anything else is recorded as unchecked and surfaced as a RemoteException carrying
            // the original as cause; as the widest catch it must come after the specific ones.
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // Always called with the same id as the matching preInvoke, after the bean call or
                // after exception recording.
                container.postInvoke(this, AdhocSynchronizationManagerBean_remoteIsSynchronizationInProgress, s);
            }
            finally {
                // Inner finally guarantees the support object goes back even if postInvoke throws.
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public Collection getSynchronizationHistory(int p1, String p2)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        Collection result = null;
        try {
            // Both arguments are forwarded to the bean in the same order; the returned Collection
            // is passed back to the caller as the bean returns it.
            result = ((AdhocSynchronizationManagerBean) container.preInvoke(this,
                    AdhocSynchronizationManagerBean_remoteGetSynchronizationHistory, s)).getSynchronizationHistory(p1, p2);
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
                container.postInvoke(this, AdhocSynchronizationManagerBean_remoteGetSynchronizationHistory, s);
            }
            finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public long acquireLock(String p1, DistinguishedName p2, AdhocSynchronizationUnit p3, String p4, String p5)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        // Holds 0L until the bean's acquireLock returns, then carries the bean's long value back
        // to the caller.
        long result = 0L;
            try {
                // All five arguments are forwarded in their declared order to the bean's
                // acquireLock.
                result = ((AdhocSynchronizationManagerBean) container.preInvoke(this,
                        AdhocSynchronizationManagerBean_remoteAcquireLock, s)).acquireLock(p1, p2, p3, p4, p5);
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
                    container.postInvoke(this, AdhocSynchronizationManagerBean_remoteAcquireLock, s);
                }
                finally {
                    putDeployedSupport(s);
                }
            }
        return result;
    }

    public void releaseLock(long p1, AdhocSynchronizationUnit p2, String p3, String p4)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        // Void method: the same bracket and exception handling apply, with the four arguments
        // passed through in order.
        try {
            ((AdhocSynchronizationManagerBean) container.preInvoke(this,
                    AdhocSynchronizationManagerBean_remoteReleaseLock, s)).releaseLock(p1, p2, p3, p4);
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
                container.postInvoke(this, AdhocSynchronizationManagerBean_remoteReleaseLock, s);
            }
            finally {
                putDeployedSupport(s);
            }
        }
    }

    public void synchronizeData(DistinguishedName p1, String p2, DistinguishedName p3, AdhocSynchronizationUnit p4, long p5)
        throws RemoteException, ApplicationException
    {
        EJSDeployedSupport s = getDeployedSupport();
        // Forwards all five arguments, including the long p5, to the bean's synchronizeData inside
        // the same preInvoke/postInvoke bracket.
        try {
            ((AdhocSynchronizationManagerBean) container.preInvoke(this,
                    AdhocSynchronizationManagerBean_remoteSynchronizeData, s)).synchronizeData(p1, p2, p3, p4, p5);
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
                container.postInvoke(this, AdhocSynchronizationManagerBean_remoteSynchronizeData, s);
            }
            finally {
                putDeployedSupport(s);
            }
        }
    }

    public EJSRemoteStatelesswf_ejb_enroleejb_AdhocSynchroniz_c1f887e2() throws RemoteException
    {
    }
}
