/*
 * Exposes the five home operations (create, getEJBMetaData, getHomeHandle and the two remove
 * forms) by forwarding each one to the bean object that the inherited container hands out. Every
 * method runs the same sequence. It takes an EJSDeployedSupport from the container, calls
 * preInvoke with its own number to get the bean, and forwards the call. Finally, in nested finally
 * blocks, it calls postInvoke with the same number and then returns the support object with
 * putEJSDeployedSupport. Declared checked exceptions reach the caller unchanged, and any other
 * Throwable reaches the caller wrapped in a RemoteException.
 */
package com.ibm.itim.apps.ejb.properties;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

/**
 * Declares no fields of its own; every method reaches the bean through the container field
 * inherited from EJSWrapper, and the constructor adds nothing to the superclass constructor.
 */
public class EJSRemoteStatelessenroleejb_TenantPropertiesManageHome_c5289548 extends EJSWrapper implements TenantPropertiesManagerHome
{
    public EJSRemoteStatelessenroleejb_TenantPropertiesManageHome_c5289548() throws RemoteException
    {
    }

    /**
     * Makes the same container call that each method below makes directly at entry; it is paired
     * with putDeployedSupport, just as those methods pair their fetch with putEJSDeployedSupport.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }

    public TenantPropertiesManager create() throws RemoteException, CreateException
    {
        EJSStatelessenroleejb_TenantPropertiesManageHomeBean_c5289548 beanRef = null;
        TenantPropertiesManager r = null;
        // Taken before the try so the finally blocks can use it on every path, including when
        // preInvoke itself throws; any exception the call raises is recorded on s before
        // postInvoke receives it.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try
        {
            // Number 0 belongs to create and is repeated unchanged in the postInvoke call below;
            // preInvoke's result is cast to the bean class, and the call is forwarded to it.
            beanRef = (EJSStatelessenroleejb_TenantPropertiesManageHomeBean_c5289548) container.preInvoke(this, 0, s);
            r = beanRef.create();
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (CreateException ex)
        {
            // CreateException is the declared checked failure, so it is noted as checked and
            // rethrown as is, not wrapped.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            // Catches anything outside the declared list, runtime exceptions and errors included;
            // for example, a NullPointerException from the bean is noted as unchecked and reaches
            // the caller as a RemoteException whose cause is that exception.
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            // The nested finally returns s to the container even when postInvoke itself throws.
            try
            {
                container.postInvoke(this, 0, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return r;
    }

    public EJBMetaData getEJBMetaData() throws RemoteException
    {
        EJSStatelessenroleejb_TenantPropertiesManageHomeBean_c5289548 beanRef = null;
        EJBMetaData r = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try
        {
            // Number 1; getEJBMetaData declares only RemoteException, so every other failure goes
            // through the wrapping clause.
            beanRef = (EJSStatelessenroleejb_TenantPropertiesManageHomeBean_c5289548) container.preInvoke(this, 1, s);
            r = beanRef.getEJBMetaData();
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
        return r;
    }

    public HomeHandle getHomeHandle() throws RemoteException
    {
        EJSStatelessenroleejb_TenantPropertiesManageHomeBean_c5289548 beanRef = null;
        HomeHandle r = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try
        {
            // Number 2; same bracket as getEJBMetaData, forwarding to the bean's getHomeHandle.
            beanRef = (EJSStatelessenroleejb_TenantPropertiesManageHomeBean_c5289548) container.preInvoke(this, 2, s);
            r = beanRef.getHomeHandle();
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
        return r;
    }

    public void remove(Object key) throws RemoteException, RemoveException
    {
        EJSStatelessenroleejb_TenantPropertiesManageHomeBean_c5289548 beanRef = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try
        {
            // remove(Object) uses number 3 and remove(Handle) uses 4, so the two overloads stay
            // distinct in preInvoke and postInvoke even though both forward to a bean method named
            // remove.
            beanRef = (EJSStatelessenroleejb_TenantPropertiesManageHomeBean_c5289548) container.preInvoke(this, 3, s);
            beanRef.remove(key);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (RemoveException ex)
        {
            // RemoveException is recorded as checked and rethrown unchanged, just as
            // CreateException is in create.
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

    public void remove(Handle key) throws RemoteException, RemoveException
    {
        EJSStatelessenroleejb_TenantPropertiesManageHomeBean_c5289548 beanRef = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try
        {
            beanRef = (EJSStatelessenroleejb_TenantPropertiesManageHomeBean_c5289548) container.preInvoke(this, 4, s);
            beanRef.remove(key);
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
                // Same number 4 as the preInvoke call above; both calls in a method must carry the
                // same value.
                container.postInvoke(this, 4, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }
}
