/*
 * Remote home wrapper for the messaging upgrade component, following the same container sequence
 * for each of its five operations. create, getEJBMetaData, getHomeHandle, remove(Object) and
 * remove(Handle) use preInvoke indices 0 to 4 to obtain the MessagingUpgrade home bean, forward
 * the call, and then run postInvoke with that index before handing s back in a nested finally.
 * CreateException and RemoveException are recorded as checked and rethrown, a RemoteException from
 * the bean is recorded only, and other throwables are recorded and wrapped in a RemoteException.
 */
package com.ibm.itim.messaging;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

public class EJSRemoteStatelesswf_ejb_enroleejb_MessagingUpgradHome_04e10784 extends EJSWrapper
                implements MessagingUpgradeHome
{
    /**
     * Pairs with putDeployedSupport; the methods in this class call the container directly, with
     * each lookup released in a finally block.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }

    public MessagingUpgrade create()
                    throws CreateException, RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        MessagingUpgrade result = null;
        try
        {
            EJSStatelesswf_ejb_enroleejb_MessagingUpgradHomeBean_04e10784 beanRef =
                (EJSStatelesswf_ejb_enroleejb_MessagingUpgradHomeBean_04e10784)(Object)container.preInvoke(this, 0, s);

            // The home bean builds the remote MessagingUpgrade wrapper that create returns.
            result =
            beanRef.create();

        }
        catch (CreateException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            // Only recorded on s, so when the bean throws a RemoteException this method goes on to
            // return null unless postInvoke throws.
            s.setUncheckedException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            // Unchecked failures are recorded first so postInvoke sees them on s, then wrapped for
            // the remote caller.
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // An exception from postInvoke is not caught and leaves the method, but the inner
                // finally still returns s to the container.
                container.postInvoke(this, 0, s);
            }
            finally
            {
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
        try
        {
            EJSStatelesswf_ejb_enroleejb_MessagingUpgradHomeBean_04e10784 beanRef =
                (EJSStatelesswf_ejb_enroleejb_MessagingUpgradHomeBean_04e10784)(Object)container.preInvoke(this, 1, s);

            // Index 1 is used for the metadata request in both preInvoke and postInvoke.
            result =
            beanRef.getEJBMetaData();

        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 1, s);
            }
            finally
            {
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
        try
        {
            EJSStatelesswf_ejb_enroleejb_MessagingUpgradHomeBean_04e10784 beanRef =
                (EJSStatelesswf_ejb_enroleejb_MessagingUpgradHomeBean_04e10784)(Object)container.preInvoke(this, 2, s);

            // Index 2; the handle comes from the home bean, and result stays null if only a
            // RemoteException was recorded.
            result =
            beanRef.getHomeHandle();

        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 2, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    public void remove(Object primaryKey)
                    throws RemoteException, RemoveException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try
        {
            EJSStatelesswf_ejb_enroleejb_MessagingUpgradHomeBean_04e10784 beanRef =
                (EJSStatelesswf_ejb_enroleejb_MessagingUpgradHomeBean_04e10784)(Object)container.preInvoke(this, 3, s);
                // Index 3 belongs to removal by primary key.
                beanRef.remove(primaryKey);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (RemoveException ex)
        {
            // RemoveException is declared by this method, so it goes back to the caller after
            // being recorded as checked.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 3, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void remove(Handle handle)
                    throws RemoteException, RemoveException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try
        {
            EJSStatelesswf_ejb_enroleejb_MessagingUpgradHomeBean_04e10784 beanRef =
                (EJSStatelesswf_ejb_enroleejb_MessagingUpgradHomeBean_04e10784)(Object)container.preInvoke(this, 4, s);
                // Index 4 belongs to removal by handle, distinct from the primary-key overload.
                beanRef.remove(handle);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (RemoveException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 4, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public EJSRemoteStatelesswf_ejb_enroleejb_MessagingUpgradHome_04e10784() throws RemoteException {
        super();
    }
}
