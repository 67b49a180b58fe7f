/*
 * Implements WfDesignerManagerHome by forwarding each call to the object that the container's
 * preInvoke returns, cast to EJSStatelessenroleejb_WfDesignerManagerHomeHomeBean_6077860a. Each
 * method borrows an EJSDeployedSupport and runs under its own index in both preInvoke and
 * postInvoke. It records any exception on the support object and returns the support object in a
 * nested finally, so the object comes back even when postInvoke throws.
 */
package com.ibm.itim.apps.ejb.workflow.designer;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;


public class EJSRemoteStatelessenroleejb_WfDesignerManagerHomeHome_6077860a
    extends EJSWrapper
    implements WfDesignerManagerHome
{

    public EJSRemoteStatelessenroleejb_WfDesignerManagerHomeHome_6077860a()
        throws java.rmi.RemoteException
    {
        super();
    }

    /**
     * The methods below call container.getEJSDeployedSupport directly rather than through this
     * method, which has the same effect because this method only returns that call's result.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }


    /**
     * Creates a WfDesignerManager through the forwarded object under index 0. CreateException is
     * the one checked type, so it is recorded as checked and rethrown as the same instance.
     */
    public WfDesignerManager create()
        throws javax.ejb.CreateException, 
               java.rmi.RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        WfDesignerManager result = null;
        try
        {
            // The cast and the forwarded create both sit inside the try, so a ClassCastException
            // would end up wrapped by the Throwable block.
            result = ((com.ibm.itim.apps.ejb.workflow.designer.EJSStatelessenroleejb_WfDesignerManagerHomeHomeBean_6077860a)container.preInvoke(this, 0, s)).create();
        }
        catch (javax.ejb.CreateException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            // Any other throwable is recorded as unchecked and wrapped in a RemoteException that
            // keeps it as the cause.
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // Uses the same index 0 and support object as the preInvoke call above.
                container.postInvoke(this, 0, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Declares no checked exception besides RemoteException, so any other throwable from the
     * forwarded getEJBMetaData becomes a RemoteException. The call runs under index 1.
     */
    public javax.ejb.EJBMetaData getEJBMetaData()
        throws java.rmi.RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        javax.ejb.EJBMetaData result = null;
        try
        {
            result = ((com.ibm.itim.apps.ejb.workflow.designer.EJSStatelessenroleejb_WfDesignerManagerHomeHomeBean_6077860a)container.preInvoke(this, 1, s)).getEJBMetaData();
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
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

    /**
     * Returns the forwarded object's home handle under index 2, with the same exception handling
     * as getEJBMetaData.
     */
    public javax.ejb.HomeHandle getHomeHandle()
        throws java.rmi.RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        javax.ejb.HomeHandle result = null;
        try
        {
            result = ((com.ibm.itim.apps.ejb.workflow.designer.EJSStatelessenroleejb_WfDesignerManagerHomeHomeBean_6077860a)container.preInvoke(this, 2, s)).getHomeHandle();
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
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

    /**
     * Removes by primary key under index 3. RemoveException is recorded as checked and rethrown as
     * is.
     */
    public void remove(Object primaryKey)
        throws java.rmi.RemoteException, 
               javax.ejb.RemoveException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            ((com.ibm.itim.apps.ejb.workflow.designer.EJSStatelessenroleejb_WfDesignerManagerHomeHomeBean_6077860a)container.preInvoke(this, 3, s)).remove(primaryKey);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (javax.ejb.RemoveException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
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

    /**
     * Removes by handle under index 4. The two remove overloads differ only in parameter type and
     * index, so each reaches preInvoke and postInvoke with its own number.
     */
    public void remove(javax.ejb.Handle handle)
        throws java.rmi.RemoteException, 
               javax.ejb.RemoveException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            ((com.ibm.itim.apps.ejb.workflow.designer.EJSStatelessenroleejb_WfDesignerManagerHomeHomeBean_6077860a)container.preInvoke(this, 4, s)).remove(handle);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (javax.ejb.RemoveException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 4, s);
            }
            finally
            {
                // Returns the support object borrowed at the start of this remove call, even if
                // postInvoke threw.
                container.putEJSDeployedSupport(s);
            }
        }

    }

}
