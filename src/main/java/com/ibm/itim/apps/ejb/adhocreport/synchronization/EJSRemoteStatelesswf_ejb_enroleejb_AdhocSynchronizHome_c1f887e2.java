/*
 * Carries the remote home calls of the synchronization manager (create, getEJBMetaData,
 * getHomeHandle and both remove forms) through the EJB container into the home bean
 * EJSStatelesswf_ejb_enroleejb_AdhocSynchronizHomeBean_c1f887e2. Each method follows one sequence.
 * It borrows an EJSDeployedSupport, calls preInvoke with that method's id to get the home bean,
 * and forwards the call. It then records any exception on the support object, and finally calls
 * postInvoke and gives the support object back in nested finally blocks.
 */
package com.ibm.itim.apps.ejb.adhocreport.synchronization;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

public class EJSRemoteStatelesswf_ejb_enroleejb_AdhocSynchronizHome_c1f887e2
    extends EJSWrapper
    implements AdhocSynchronizationManagerHome
{
    /**
     * Method ids passed to container.preInvoke and postInvoke. Each public method uses its one id
     * for both calls, so two methods sharing a value could not be told apart by the container.
     */
    private static final int AdhocSynchronizationManagerBean_remoteCreate = 0;
    private static final int AdhocSynchronizationManagerBean_remoteGetEJBMetaData = 1;
    private static final int AdhocSynchronizationManagerBean_remoteGetHomeHandle = 2;
    private static final int AdhocSynchronizationManagerBean_remoteRemoveObject = 3;
    private static final int AdhocSynchronizationManagerBean_remoteRemoveHandle = 4;

    /**
     * Borrows a per-call EJSDeployedSupport from the container; each one taken must be handed back
     * through putDeployedSupport or container.putEJSDeployedSupport.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Hands a support object obtained from getDeployedSupport back to the container, once for each
     * object borrowed.
     */
    public void putDeployedSupport(EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }

    public AdhocSynchronizationManager create()
        throws CreateException, RemoteException
    {
        // The support object carries this call's exception state from the catch blocks to
        // postInvoke, so it is taken before the try and released only after postInvoke.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        AdhocSynchronizationManager result = null;
        try {
            // preInvoke returns the home bean behind this wrapper, cast to the home bean class,
            // and create is forwarded to it; its result is what the client receives.
            result = ((EJSStatelesswf_ejb_enroleejb_AdhocSynchronizHomeBean_c1f887e2) container.preInvoke(this,
                    AdhocSynchronizationManagerBean_remoteCreate, s)).create();
        }
        catch (CreateException ex) {
            // CreateException is declared by create, so it is marked as checked and rethrown
            // unchanged to the caller.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            // A RemoteException from the home bean is recorded as unchecked rather than checked.
            s.setUncheckedException(ex);
        }
        catch (Throwable ex) {
            // Any other throwable, such as a RuntimeException or Error, is recorded as unchecked
            // and wrapped in a RemoteException with the original as cause. This catch must stay
            // last, or the narrower catches above it would be unreachable.
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // postInvoke runs on success and failure alike, with the same id given to
                // preInvoke, and sees whatever exception the catch blocks recorded on s.
                container.postInvoke(this, AdhocSynchronizationManagerBean_remoteCreate, s);
            }
            finally {
                // The nested finally returns the support object even when postInvoke itself
                // throws.
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    public EJBMetaData getEJBMetaData()
        throws RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        EJBMetaData result = null;
        try {
            result = ((EJSStatelesswf_ejb_enroleejb_AdhocSynchronizHomeBean_c1f887e2) container.preInvoke(this,
                    AdhocSynchronizationManagerBean_remoteGetEJBMetaData, s)).getEJBMetaData();
        }
        catch (RemoteException ex) {
            s.setUncheckedException(ex);
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, AdhocSynchronizationManagerBean_remoteGetEJBMetaData, s);
            }
            finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    public HomeHandle getHomeHandle()
        throws RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        HomeHandle result = null;
        try {
            result = ((EJSStatelesswf_ejb_enroleejb_AdhocSynchronizHomeBean_c1f887e2) container.preInvoke(this,
                    AdhocSynchronizationManagerBean_remoteGetHomeHandle, s)).getHomeHandle();
        }
        catch (RemoteException ex) {
            s.setUncheckedException(ex);
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, AdhocSynchronizationManagerBean_remoteGetHomeHandle, s);
            }
            finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Same sequence as create, with RemoveException as the declared exception that is marked
     * checked and rethrown unchanged.
     */
    public void remove(java.lang.Object o)
        throws RemoteException, RemoveException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try {
            ((EJSStatelesswf_ejb_enroleejb_AdhocSynchronizHomeBean_c1f887e2) container.preInvoke(this,
                    AdhocSynchronizationManagerBean_remoteRemoveObject, s)).remove(o);
        }
        catch (RemoteException ex) {
            s.setUncheckedException(ex);
        }
        catch (RemoveException ex) {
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
                container.postInvoke(this, AdhocSynchronizationManagerBean_remoteRemoveObject, s);
            }
            finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void remove(Handle h)
        throws RemoteException, RemoveException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try {
            ((EJSStatelesswf_ejb_enroleejb_AdhocSynchronizHomeBean_c1f887e2) container.preInvoke(this,
                    AdhocSynchronizationManagerBean_remoteRemoveHandle, s)).remove(h);
        }
        catch (RemoteException ex) {
            s.setUncheckedException(ex);
        }
        catch (RemoveException ex) {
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
                container.postInvoke(this, AdhocSynchronizationManagerBean_remoteRemoveHandle, s);
            }
            finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public EJSRemoteStatelesswf_ejb_enroleejb_AdhocSynchronizHome_c1f887e2() throws RemoteException
    {
    }
}
