/*
 * Serves the remote home interface IdentityPolicyManagerHome by forwarding each home call to a
 * home bean that the inherited container supplies per call. Each method borrows an
 * EJSDeployedSupport, passes its own fixed index to preInvoke to get the bean, makes the call, and
 * in a finally block passes the same index to postInvoke before returning the support object. The
 * indices are create 0, getEJBMetaData 1, getHomeHandle 2, remove(Object) 3 and remove(Handle) 4.
 * Declared checked exceptions are recorded and rethrown, and anything else is recorded as
 * unchecked and wrapped in RemoteException.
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

/**
 * Extends EJSWrapper for its container field and implements IdentityPolicyManagerHome; it keeps no
 * state of its own between calls.
 */
public class EJSRemoteStatelessenroleejb_IdentityPolicyManagerHHome_18e46b26
    extends EJSWrapper
    implements IdentityPolicyManagerHome
{

    /**
     * Empty constructor; nothing is initialised here.
     */
    public EJSRemoteStatelessenroleejb_IdentityPolicyManagerHHome_18e46b26()
        throws RemoteException
    {
    }

    /**
     * Borrows a per-call support object; each method below returns its own borrowed object through
     * putEJSDeployedSupport.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport ejsdeployedsupport)
    {
        container.putEJSDeployedSupport(ejsdeployedsupport);
    }

    public IdentityPolicyManager create()
        throws CreateException, RemoteException
    {
        // Taken before the try so the same object reaches the catch blocks and the finally block.
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        IdentityPolicyManager identitypolicymanager = null;
        try
        {
            // Index 0 names create to the container; the bean from preInvoke is cast through
            // Object to the home bean class before create is called.
            identitypolicymanager = ((EJSStatelessenroleejb_IdentityPolicyManagerHHomeBean_18e46b26)(Object)container.preInvoke(this, 0, ejsdeployedsupport)).create();
            // Captured before the finally block runs, so postInvoke cannot change what the caller
            // gets back.
            IdentityPolicyManager identitypolicymanager1 = identitypolicymanager;
            return identitypolicymanager1;
        }
        catch(CreateException createexception)
        {
            // CreateException is declared, so it is marked as checked and reaches the caller
            // unchanged.
            ejsdeployedsupport.setCheckedException(createexception);
            throw createexception;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(Throwable throwable)
        {
            // Undeclared failures such as runtime exceptions become a RemoteException that keeps
            // the original as its cause.
            ejsdeployedsupport.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                // Same index 0 as preInvoke, closing the call the container opened.
                container.postInvoke(this, 0, ejsdeployedsupport);
            }
            finally
            {
                // Nested finally returns the support object even when postInvoke throws.
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return identitypolicymanager;
    }

    public EJBMetaData getEJBMetaData()
        throws RemoteException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        EJBMetaData ejbmetadata = null;
        try
        {
            // Index 1 for getEJBMetaData; with only RemoteException declared, every other failure
            // is wrapped.
            ejbmetadata = ((EJSStatelessenroleejb_IdentityPolicyManagerHHomeBean_18e46b26)(Object)container.preInvoke(this, 1, ejsdeployedsupport)).getEJBMetaData();
            EJBMetaData ejbmetadata1 = ejbmetadata;
            return ejbmetadata1;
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

    public HomeHandle getHomeHandle()
        throws RemoteException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        HomeHandle homehandle = null;
        try
        {
            // Index 2 for getHomeHandle, matched by the postInvoke below.
            homehandle = ((EJSStatelessenroleejb_IdentityPolicyManagerHHomeBean_18e46b26)(Object)container.preInvoke(this, 2, ejsdeployedsupport)).getHomeHandle();
            HomeHandle homehandle1 = homehandle;
            return homehandle1;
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

    public void remove(Object obj)
        throws RemoteException, RemoveException
    {
        // remove(Object) has no result to capture and runs under index 3.
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        try
        {
            ((EJSStatelessenroleejb_IdentityPolicyManagerHHomeBean_18e46b26)(Object)container.preInvoke(this, 3, ejsdeployedsupport)).remove(obj);
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(RemoveException removeexception)
        {
            // RemoveException is declared, so it is passed on as checked rather than wrapped.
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

    public void remove(Handle handle)
        throws RemoteException, RemoveException
    {
        // remove(Handle) runs under index 4, the highest index in this wrapper.
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        try
        {
            ((EJSStatelessenroleejb_IdentityPolicyManagerHHomeBean_18e46b26)(Object)container.preInvoke(this, 4, ejsdeployedsupport)).remove(handle);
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
                // Same index 4 as the preInvoke above.
                container.postInvoke(this, 4, ejsdeployedsupport);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
    }
}
