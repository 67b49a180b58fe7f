/*
 * Routes the remote home calls of the synchronization schedule manager through the EJB container
 * into the home bean EJSStatelesswf_ejb_enroleejb_AdhocSynchronizHomeBean_f6ca10c3. These calls
 * are create, getEJBMetaData, getHomeHandle and removal by object or by handle. Every method
 * borrows an EJSDeployedSupport and obtains the home bean from preInvoke under its own id. It
 * forwards the call, then classifies any exception on the support object as checked (declared) or
 * unchecked. postInvoke and the return of the support object run in nested finally blocks, so both
 * happen on every exit path.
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

public class EJSRemoteStatelesswf_ejb_enroleejb_AdhocSynchronizHome_f6ca10c3
    extends EJSWrapper
    implements AdhocSynchronizationScheduleManagerHome
{
    /**
     * Ids for preInvoke and postInvoke, one per wrapper method. Each method passes the same id to
     * both calls so the container can pair the start and end of one invocation.
     */
    private static final int AdhocSynchronizationScheduleManagerBean_remoteCreate = 0;
    private static final int AdhocSynchronizationScheduleManagerBean_remoteGetEJBMetaData = 1;
    private static final int AdhocSynchronizationScheduleManagerBean_remoteGetHomeHandle = 2;
    private static final int AdhocSynchronizationScheduleManagerBean_remoteRemoveObject = 3;
    private static final int AdhocSynchronizationScheduleManagerBean_remoteRemoveHandle = 4;

    /**
     * Takes an EJSDeployedSupport for one call from the container; the caller owns it until it is
     * returned through putDeployedSupport.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Gives a borrowed support object back to the container; it should not be used afterward.
     */
    public void putDeployedSupport(EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }

    public AdhocSynchronizationScheduleManager create()
        throws CreateException, RemoteException
    {
        // Borrowed before the try so the catch blocks can record exceptions on it and postInvoke
        // can read them.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        AdhocSynchronizationScheduleManager result = null;
        try {
            // The object preInvoke hands back is cast to the schedule manager's home bean class,
            // and create on it produces the AdhocSynchronizationScheduleManager returned to the
            // client.
            result = ((EJSStatelesswf_ejb_enroleejb_AdhocSynchronizHomeBean_f6ca10c3) container.preInvoke(this,
                    AdhocSynchronizationScheduleManagerBean_remoteCreate, s)).create();
        }
        catch (CreateException ex) {
            // A declared CreateException is recorded as checked and rethrown as is, so the client
            // sees the original exception.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex) {
            // RemoteException is recorded as unchecked, unlike the declared CreateException.
            s.setUncheckedException(ex);
        }
        catch (Throwable ex) {
            // Undeclared throwables are recorded as unchecked and converted to a RemoteException
            // that keeps the original as its cause. Because Throwable is the widest type, this
            // catch has to follow the specific ones.
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // The same id as preInvoke is passed, closing the call whether the bean returned
                // normally or an exception was recorded.
                container.postInvoke(this, AdhocSynchronizationScheduleManagerBean_remoteCreate, s);
            }
            finally {
                // Runs even if postInvoke throws, so the support object is always handed back to
                // the container.
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * getEJBMetaData declares no application exception, so only the RemoteException and catch-all
     * paths apply here.
     */
    public EJBMetaData getEJBMetaData()
        throws RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        EJBMetaData result = null;
        try {
            result = ((EJSStatelesswf_ejb_enroleejb_AdhocSynchronizHomeBean_f6ca10c3) container.preInvoke(this,
                    AdhocSynchronizationScheduleManagerBean_remoteGetEJBMetaData, s)).getEJBMetaData();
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
                container.postInvoke(this, AdhocSynchronizationScheduleManagerBean_remoteGetEJBMetaData, s);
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
            result = ((EJSStatelesswf_ejb_enroleejb_AdhocSynchronizHomeBean_f6ca10c3) container.preInvoke(this,
                    AdhocSynchronizationScheduleManagerBean_remoteGetHomeHandle, s)).getHomeHandle();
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
                container.postInvoke(this, AdhocSynchronizationScheduleManagerBean_remoteGetHomeHandle, s);
            }
            finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    public void remove(java.lang.Object o)
        throws RemoteException, RemoveException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try {
            ((EJSStatelesswf_ejb_enroleejb_AdhocSynchronizHomeBean_f6ca10c3) container.preInvoke(this,
                    AdhocSynchronizationScheduleManagerBean_remoteRemoveObject, s)).remove(o);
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
                container.postInvoke(this, AdhocSynchronizationScheduleManagerBean_remoteRemoveObject, s);
            }
            finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Handle-based removal; a RemoveException from the home bean is recorded as checked and
     * rethrown unchanged, while other failures follow the same unchecked paths as the other
     * methods.
     */
    public void remove(Handle h)
        throws RemoteException, RemoveException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try {
            ((EJSStatelesswf_ejb_enroleejb_AdhocSynchronizHomeBean_f6ca10c3) container.preInvoke(this,
                    AdhocSynchronizationScheduleManagerBean_remoteRemoveHandle, s)).remove(h);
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
                container.postInvoke(this, AdhocSynchronizationScheduleManagerBean_remoteRemoveHandle, s);
            }
            finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public EJSRemoteStatelesswf_ejb_enroleejb_AdhocSynchronizHome_f6ca10c3() throws RemoteException
    {
    }
}
