/*
 * Exposes the organization manager's home operations to remote callers, forwarding each one to the
 * home bean instance that preInvoke returns. Each method borrows a support object straight from
 * the inherited container and calls preInvoke and postInvoke with the same index, from 0 for
 * create to 4 for remove by handle. It records exceptions on that support object and hands it back
 * in a nested finally. Declared checked exceptions are rethrown unchanged, other throwables are
 * wrapped in RemoteException, and a RemoteException from the bean is only recorded, not rethrown
 * here.
 */
package com.ibm.itim.apps.ejb.organization;

public class EJSRemoteStatelessenroleejb_OrganizationManagerHomHome_b0c86d8f extends com.ibm.ejs.container.EJSWrapper implements com.ibm.itim.apps.ejb.organization.OrganizationManagerHome
{
    public EJSRemoteStatelessenroleejb_OrganizationManagerHomHome_b0c86d8f()
        throws java.rmi.RemoteException
    {
    }

    /**
     * Borrows the support object from the container; the home methods below call the container
     * directly instead, which has the same effect.
     */
    public com.ibm.ejs.container.EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(com.ibm.ejs.container.EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }

    /**
     * Gets an OrganizationManager from the home bean under index 0; CreateException is rethrown as
     * checked, and result stays null when a RemoteException is only recorded.
     */
    public com.ibm.itim.apps.ejb.organization.OrganizationManager create()
        throws java.rmi.RemoteException, javax.ejb.CreateException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        com.ibm.itim.apps.ejb.organization.OrganizationManager result = null;
        try
        {
            // preInvoke returns the home bean for this call, cast to the matching home bean class
            // rather than to the business bean.
            result = ((com.ibm.itim.apps.ejb.organization.EJSStatelessenroleejb_OrganizationManagerHomHomeBean_b0c86d8f) container.preInvoke(this, 0, s)).create();
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (javax.ejb.CreateException ex)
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
                container.postInvoke(this, 0, s);
            }
            finally
            {
                // The support object is handed back directly through the container, even if
                // postInvoke throws.
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards under index 1; no checked exception other than RemoteException is declared, so any
     * other failure is wrapped.
     */
    public javax.ejb.EJBMetaData getEJBMetaData()
        throws java.rmi.RemoteException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        javax.ejb.EJBMetaData result = null;
        try
        {
            result = ((com.ibm.itim.apps.ejb.organization.EJSStatelessenroleejb_OrganizationManagerHomHomeBean_b0c86d8f) container.preInvoke(this, 1, s)).getEJBMetaData();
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
     * Forwards under index 2 with the same handling as getEJBMetaData, returning null if result is
     * never assigned.
     */
    public javax.ejb.HomeHandle getHomeHandle()
        throws java.rmi.RemoteException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        javax.ejb.HomeHandle result = null;
        try
        {
            result = ((com.ibm.itim.apps.ejb.organization.EJSStatelessenroleejb_OrganizationManagerHomHomeBean_b0c86d8f) container.preInvoke(this, 2, s)).getHomeHandle();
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
     * Forwards remove by Object under index 3; RemoveException is recorded as checked and rethrown
     * unchanged.
     */
    public void remove(java.lang.Object $ejb_p1)
        throws java.rmi.RemoteException, javax.ejb.RemoveException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try
        {
            ((com.ibm.itim.apps.ejb.organization.EJSStatelessenroleejb_OrganizationManagerHomHomeBean_b0c86d8f) container.preInvoke(this, 3, s)).remove($ejb_p1);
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
     * Forwards remove by Handle under index 4; the two remove overloads use different indexes in
     * both their preInvoke and postInvoke calls.
     */
    public void remove(javax.ejb.Handle $ejb_p1)
        throws java.rmi.RemoteException, javax.ejb.RemoveException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try
        {
            ((com.ibm.itim.apps.ejb.organization.EJSStatelessenroleejb_OrganizationManagerHomHomeBean_b0c86d8f) container.preInvoke(this, 4, s)).remove($ejb_p1);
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
                // Same index 4 as the preInvoke call above.
                container.postInvoke(this, 4, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }
}
