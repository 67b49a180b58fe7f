/*
 * Acts as the remote home for PrivilegeRuleManager. Its create, metadata, handle and remove calls
 * are routed through the container to an
 * EJSStatelessenroleejb_PrivilegeRuleManagerHoHomeBean_4622cd26 instance returned by preInvoke.
 * Each method borrows an EJSDeployedSupport, invokes under its own index and records declared
 * exceptions as checked before rethrowing them. Other throwables are wrapped in a RemoteException.
 * The container's postInvoke and the return of the support object run in nested finally blocks.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

public class EJSRemoteStatelessenroleejb_PrivilegeRuleManagerHoHome_4622cd26 extends EJSWrapper
    implements PrivilegeRuleManagerHome
{

    public EJSRemoteStatelessenroleejb_PrivilegeRuleManagerHoHome_4622cd26()
        throws RemoteException
    {
    }

    /**
     * Returns the per-call support object; the methods below call container.getEJSDeployedSupport
     * directly, which does the same.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Hands the support object back; the methods below call container.putEJSDeployedSupport
     * directly in their inner finally.
     */
    public void putDeployedSupport(EJSDeployedSupport ejsdeployedsupport)
    {
        container.putEJSDeployedSupport(ejsdeployedsupport);
    }

    /**
     * Index 0; the PrivilegeRuleManager produced by the home bean is returned to the caller
     * unchanged. CreateException is the only declared checked exception besides RemoteException.
     */
    public PrivilegeRuleManager create()
        throws CreateException, RemoteException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        PrivilegeRuleManager privilegerulemanager = null;
        try
        {
            // The object returned by preInvoke is cast to the home bean class, not to a business
            // bean, because these calls are home operations.
            privilegerulemanager = ((EJSStatelessenroleejb_PrivilegeRuleManagerHoHomeBean_4622cd26)container.preInvoke(this, 0, ejsdeployedsupport)).create();
        }
        catch(CreateException createexception)
        {
            ejsdeployedsupport.setCheckedException(createexception);
            throw createexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            // The inner finally makes sure the support object goes back to the container even when
            // postInvoke throws.
            try
            {
                container.postInvoke(this, 0, ejsdeployedsupport);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return privilegerulemanager;
    }

    /**
     * Index 1; only RemoteException is declared, so any other failure is recorded as unchecked and
     * wrapped with its cause kept.
     */
    public EJBMetaData getEJBMetaData()
        throws RemoteException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        EJBMetaData ejbmetadata = null;
        try
        {
            ejbmetadata = ((EJSStatelessenroleejb_PrivilegeRuleManagerHoHomeBean_4622cd26)container.preInvoke(this, 1, ejsdeployedsupport)).getEJBMetaData();
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 1, ejsdeployedsupport);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return ejbmetadata;
    }

    /**
     * Index 2; returns the home bean's HomeHandle as it is.
     */
    public HomeHandle getHomeHandle()
        throws RemoteException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        HomeHandle homehandle = null;
        try
        {
            homehandle = ((EJSStatelessenroleejb_PrivilegeRuleManagerHoHomeBean_4622cd26)container.preInvoke(this, 2, ejsdeployedsupport)).getHomeHandle();
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 2, ejsdeployedsupport);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return homehandle;
    }

    /**
     * Index 3; this overload of remove takes an Object and is kept apart from the Handle overload
     * only by its index and parameter type.
     */
    public void remove(Object obj)
        throws RemoteException, RemoveException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        try
        {
            ((EJSStatelessenroleejb_PrivilegeRuleManagerHoHomeBean_4622cd26)container.preInvoke(this, 3, ejsdeployedsupport)).remove(obj);
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(RemoveException removeexception)
        {
            // RemoveException is declared, so it is recorded as checked and rethrown unchanged.
            ejsdeployedsupport.setCheckedException(removeexception);
            throw removeexception;
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 3, ejsdeployedsupport);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }

    /**
     * Index 4; the Handle overload, which must keep an index distinct from remove(Object) so that
     * preInvoke and postInvoke identify the right method.
     */
    public void remove(Handle handle)
        throws RemoteException, RemoveException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        try
        {
            ((EJSStatelessenroleejb_PrivilegeRuleManagerHoHomeBean_4622cd26)container.preInvoke(this, 4, ejsdeployedsupport)).remove(handle);
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(RemoveException removeexception)
        {
            ejsdeployedsupport.setCheckedException(removeexception);
            throw removeexception;
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 4, ejsdeployedsupport);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }
}
