/*
 * Remote home wrapper for the audit manager. Every method follows one sequence: take an
 * EJSDeployedSupport from the container, call preInvoke with that method's index to get the
 * EJSStatelessenroleejb_AuditManagerHomeHomeBean_0af884cc home bean, forward the call, record
 * exceptions on the support object, then call postInvoke with the same index and hand the support
 * back. Indexes are 0 for create, 1 for getEJBMetaData, 2 for getHomeHandle, 3 for remove by key
 * and 4 for remove by handle. Unlike the local wrapper, unexpected throwables leave as
 * RemoteException.
 */
package com.ibm.itim.auditing.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

public class EJSRemoteStatelessenroleejb_AuditManagerHomeHome_0af884cc extends EJSWrapper
                implements AuditManagerHome
{
    public EJSRemoteStatelessenroleejb_AuditManagerHomeHome_0af884cc()
        throws RemoteException
    {
        super();
    }

    /**
     * Thin pass-through to the container; the methods in this class call
     * container.getEJSDeployedSupport directly rather than this helper.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }

    public AuditManager create()
        throws CreateException, RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        AuditManager result = null;
        try
        {
            // The home bean's create returns the AuditManager wrapper; index 0 must match the
            // postInvoke call below.
            EJSStatelessenroleejb_AuditManagerHomeHomeBean_0af884cc beanRef = (EJSStatelessenroleejb_AuditManagerHomeHomeBean_0af884cc) (Object) container.preInvoke(this, 0, s);
            result = beanRef.create();
        }
        catch (CreateException ex)
        {
            // CreateException is declared on create, so it is marked checked and rethrown as is.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            // A RemoteException is recorded but not rethrown here, leaving result null for the
            // return below.
            s.setUncheckedException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedException(ex);
            // Any other Throwable, including runtime errors from the bean, is recorded and
            // wrapped, so the caller receives a RemoteException carrying the original as its
            // cause.
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            // postInvoke has no catch of its own here, so a RemoteException from it propagates to
            // the caller after s has been returned.
            try
            {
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
            // Index 1 identifies getEJBMetaData; it declares no checked exception besides
            // RemoteException, so only two catch blocks are needed.
            EJSStatelessenroleejb_AuditManagerHomeHomeBean_0af884cc beanRef = (EJSStatelessenroleejb_AuditManagerHomeHomeBean_0af884cc) (Object) container.preInvoke(this, 1, s);
            result = beanRef.getEJBMetaData();
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (java.lang.Throwable ex)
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
            EJSStatelessenroleejb_AuditManagerHomeHomeBean_0af884cc beanRef = (EJSStatelessenroleejb_AuditManagerHomeHomeBean_0af884cc) (Object) container.preInvoke(this, 2, s);
            result = beanRef.getHomeHandle();
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (java.lang.Throwable ex)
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

    public void remove(Object arg0)
        throws RemoteException, RemoveException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try
        {
            // Index 3 is remove by key; remove by handle uses 4, so the container can tell the two
            // overloads apart.
            EJSStatelessenroleejb_AuditManagerHomeHomeBean_0af884cc beanRef = (EJSStatelessenroleejb_AuditManagerHomeHomeBean_0af884cc) (Object) container.preInvoke(this, 3, s);
            beanRef.remove(arg0);
        }
        catch (RemoteException ex)
        {
            // RemoteException and RemoveException are unrelated types, so the order of these two
            // catches does not change which block handles each.
            s.setUncheckedException(ex);
        }
        catch (RemoveException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.lang.Throwable ex)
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

    public void remove(Handle arg0)
        throws RemoteException, RemoveException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try
        {
            // arg0 is typed Handle, so the handle overload of the home bean's remove is chosen at
            // compile time; index 4 keeps it distinct from the key-based remove.
            EJSStatelessenroleejb_AuditManagerHomeHomeBean_0af884cc beanRef = (EJSStatelessenroleejb_AuditManagerHomeHomeBean_0af884cc) (Object) container.preInvoke(this, 4, s);
            beanRef.remove(arg0);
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
        catch (java.lang.Throwable ex)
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

}
