/*
 * Remote home object for the form manager. Each call goes through the EJB container to the home
 * bean EJSStatelessenroleejb_FormManagerHomeHomeBean_815baec2. Every method follows one sequence.
 * It borrows an EJSDeployedSupport, passes it with the method's index to preInvoke to get the home
 * bean, and calls the same method on that bean. It then records any exception on the support
 * object as checked or unchecked, calls postInvoke with the same index and hands the support
 * object back. Indices 0 to 4 belong to create, getEJBMetaData, getHomeHandle and the two remove
 * overloads.
 */
package com.ibm.itim.apps.ejb.formdesigner;

import com.ibm.ejs.container.EJSDeployedSupport;

public class EJSRemoteStatelessenroleejb_FormManagerHomeHome_815baec2 extends com.ibm.ejs.container.EJSWrapper implements FormManagerHome
{
    public EJSRemoteStatelessenroleejb_FormManagerHomeHome_815baec2()
        throws java.rmi.RemoteException
    {
    }

    /**
     * Borrows the per-call support object from the container for this wrapper; each borrow is
     * matched by a return to the container, which the methods below do in their innermost finally
     * block.
     */
    public com.ibm.ejs.container.EJSDeployedSupport getDeployedSupport()
    {
        return (com.ibm.ejs.container.EJSDeployedSupport) container.getEJSDeployedSupport(this);
    }

    /**
     * Hands a support object back to the container; the methods of this class call
     * container.putEJSDeployedSupport directly rather than going through this helper.
     */
    public void putDeployedSupport(com.ibm.ejs.container.EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }

    /**
     * Uses index 0 for both preInvoke and postInvoke; the object preInvoke returns is cast to the
     * home bean, whose own create builds the FormManager returned here.
     */
    public FormManager create()
        throws java.rmi.RemoteException, javax.ejb.CreateException
    {
        // Obtained before the try block so that the finally block can pass it to postInvoke and
        // return it to the container whichever branch ends the call.
        EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        FormManager result = null;
        try
        {
            result = ((EJSStatelessenroleejb_FormManagerHomeHomeBean_815baec2) container.preInvoke(this, 0, s)).create();
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (javax.ejb.CreateException ex)
        {
            // CreateException is caught ahead of Throwable, so it is marked checked and reaches
            // the caller as the same object; without this branch it would be wrapped in a
            // RemoteException by the branch below.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            // Any other throwable, including runtime exceptions and errors, is marked unchecked
            // and reaches the caller only as the cause of a new RemoteException; a
            // NullPointerException in the bean, for example, surfaces as a RemoteException.
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            // The nested try/finally makes putEJSDeployedSupport run even if postInvoke throws, so
            // the borrowed support object goes back to the container on every exit after it was
            // obtained.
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

    /**
     * Same sequence with index 1. Only RemoteException is declared, so there is no checked branch
     * and every other throwable is wrapped.
     */
    public javax.ejb.EJBMetaData getEJBMetaData()
        throws java.rmi.RemoteException
    {
        EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        javax.ejb.EJBMetaData result = null;
        try
        {
            result = ((EJSStatelessenroleejb_FormManagerHomeHomeBean_815baec2) container.preInvoke(this, 1, s)).getEJBMetaData();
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
     * Index 2; exception handling is the same as in getEJBMetaData.
     */
    public javax.ejb.HomeHandle getHomeHandle()
        throws java.rmi.RemoteException
    {
        EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        javax.ejb.HomeHandle result = null;
        try
        {
            result = ((EJSStatelessenroleejb_FormManagerHomeHomeBean_815baec2) container.preInvoke(this, 2, s)).getHomeHandle();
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
     * Index 3. RemoveException takes the checked path just as CreateException does in create, and
     * nothing is returned.
     */
    public void remove(Object primaryKey)
        throws java.rmi.RemoteException, javax.ejb.RemoveException
    {
        EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        try
        {
            ((EJSStatelessenroleejb_FormManagerHomeHomeBean_815baec2) container.preInvoke(this, 3, s)).remove(primaryKey);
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
     * Index 4, the Handle overload; apart from its index and argument it matches remove(Object).
     */
    public void remove(javax.ejb.Handle handle)
        throws java.rmi.RemoteException, javax.ejb.RemoveException
    {
        EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        try
        {
            ((EJSStatelessenroleejb_FormManagerHomeHomeBean_815baec2) container.preInvoke(this, 4, s)).remove(handle);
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
                container.putEJSDeployedSupport(s);
            }

        }
    }
}
