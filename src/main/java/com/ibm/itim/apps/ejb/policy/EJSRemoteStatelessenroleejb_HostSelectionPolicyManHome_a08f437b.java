/*
 * Serves the remote home interface of a stateless session bean by forwarding each home call to a
 * home bean that the inherited container hands out per call. Every method follows the same
 * sequence: borrow an EJSDeployedSupport from the container, call preInvoke with a fixed method
 * index to get the home bean, run the call, then call postInvoke with the same index and give the
 * support object back. The indices are create 0, getEJBMetaData 1, getHomeHandle 2, remove(Object)
 * 3 and remove(Handle) 4. Declared checked exceptions are recorded on the support object and
 * rethrown, while any other throwable is recorded as unchecked and wrapped in RemoteException.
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
 * Extends EJSWrapper, which supplies the container field every method uses, and implements
 * HostSelectionPolicyManagerHome so clients see only the home interface.
 */
public class EJSRemoteStatelessenroleejb_HostSelectionPolicyManHome_a08f437b
    extends EJSWrapper
    implements HostSelectionPolicyManagerHome
{

    /**
     * Does no setup of its own; all per-call state lives in the support object each method
     * borrows.
     */
    public EJSRemoteStatelessenroleejb_HostSelectionPolicyManHome_a08f437b()
        throws RemoteException
    {
    }

    /**
     * Borrows a per-call support object from the container; the methods below pair each borrow
     * with a return through putEJSDeployedSupport.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport ejsdeployedsupport)
    {
        container.putEJSDeployedSupport(ejsdeployedsupport);
    }

    public HostSelectionPolicyManager create()
        throws RemoteException, CreateException
    {
        // Taken before the try so the catch blocks and the finally block all work on the same
        // object.
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        HostSelectionPolicyManager hostselectionpolicymanager = null;
        try
        {
            // Index 0 names create to the container; preInvoke yields the home bean, which is cast
            // through Object to the bean class before create is called on it.
            hostselectionpolicymanager = ((EJSStatelessenroleejb_HostSelectionPolicyManHomeBean_a08f437b)(Object)container.preInvoke(this, 0, ejsdeployedsupport)).create();
            // The result is fixed here before the finally block runs postInvoke, so postInvoke
            // cannot change what the caller receives.
            HostSelectionPolicyManager hostselectionpolicymanager1 = hostselectionpolicymanager;
            return hostselectionpolicymanager1;
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(CreateException createexception)
        {
            // CreateException is declared by the interface, so it is marked as checked for the
            // container and reaches the caller unchanged.
            ejsdeployedsupport.setCheckedException(createexception);
            throw createexception;
        }
        catch(Throwable throwable)
        {
            // Runtime exceptions and errors from the bean or from preInvoke land here; the client
            // gets a RemoteException whose cause is the original throwable.
            ejsdeployedsupport.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                // postInvoke gets the same index 0 given to preInvoke, so the container closes the
                // call it opened.
                container.postInvoke(this, 0, ejsdeployedsupport);
            }
            finally
            {
                // Nested finally returns the support object to the container even when postInvoke
                // throws.
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return hostselectionpolicymanager;
    }

    public EJBMetaData getEJBMetaData()
        throws RemoteException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        EJBMetaData ejbmetadata = null;
        try
        {
            // Index 1 for getEJBMetaData; only RemoteException is declared, so every other failure
            // is wrapped.
            ejbmetadata = ((EJSStatelessenroleejb_HostSelectionPolicyManHomeBean_a08f437b)(Object)container.preInvoke(this, 1, ejsdeployedsupport)).getEJBMetaData();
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
            homehandle = ((EJSStatelessenroleejb_HostSelectionPolicyManHomeBean_a08f437b)(Object)container.preInvoke(this, 2, ejsdeployedsupport)).getHomeHandle();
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
        // remove(Object) returns nothing, so there is no result to hold before the finally block;
        // it runs under index 3.
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        try
        {
            ((EJSStatelessenroleejb_HostSelectionPolicyManHomeBean_a08f437b)(Object)container.preInvoke(this, 3, ejsdeployedsupport)).remove(obj);
        }
        catch(RemoteException remoteexception)
        {
            ejsdeployedsupport.setUncheckedException(remoteexception);
        }
        catch(RemoveException removeexception)
        {
            // RemoveException is declared, so it is passed on as a checked exception just as
            // CreateException is in create.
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
            ((EJSStatelessenroleejb_HostSelectionPolicyManHomeBean_a08f437b)(Object)container.preInvoke(this, 4, ejsdeployedsupport)).remove(handle);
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
