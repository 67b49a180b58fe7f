/*
 * Forwards each home-interface call to the home bean
 * EJSStatelessenroleejb_FormHomeHomeBean_0c42882d through the container. Each method borrows an
 * EJSDeployedSupport record with getEJSDeployedSupport, gets the bean from preInvoke, and calls
 * the bean method of the same name. In a finally block it then runs postInvoke and
 * putEJSDeployedSupport. Each method passes one fixed index, 0 to 4 in declaration order, to both
 * preInvoke and postInvoke. Declared application exceptions are recorded as checked and rethrown
 * unchanged; any other Throwable is recorded as unchecked and rethrown wrapped in a
 * RemoteException.
 */
package com.ibm.itim.apps.ejb.formViewer;

public class EJSRemoteStatelessenroleejb_FormHomeHome_0c42882d
   extends com.ibm.ejs.container.EJSWrapper
   implements FormHome
{

   public EJSRemoteStatelessenroleejb_FormHomeHome_0c42882d() throws java.rmi.RemoteException {}

   /**
    * These helpers borrow and return the per-call record, but the methods below do the same work
    * by calling container directly instead of going through them.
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
     * Uses index 0. The Form returned is the wrapper built by the home bean's create, and a
     * CreateException is recorded as checked and reaches the caller unwrapped.
     */
    public Form create() throws java.rmi.RemoteException, javax.ejb.CreateException { 
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        com.ibm.itim.apps.ejb.formViewer.Form result = null;

        try
        { 
            // The cast sits inside the try, so if preInvoke handed back another type, the
            // ClassCastException would fall to the Throwable branch and leave as a
            // RemoteException.
            EJSStatelessenroleejb_FormHomeHomeBean_0c42882d beanRef = (EJSStatelessenroleejb_FormHomeHomeBean_0c42882d) container.preInvoke(this, 0, s);
            result = beanRef.create();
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
            // Wrapping keeps to the declared throws clause, so only RemoteException and
            // CreateException can escape, and the original throwable is kept as the cause.
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            // The nested finally returns the record through putEJSDeployedSupport even when
            // postInvoke itself throws.
            try {
                container.postInvoke(this, 0, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result; } 

    /**
     * Uses index 1 and declares no application exception, so any failure other than a
     * RemoteException is recorded as unchecked and wrapped.
     */
    public javax.ejb.EJBMetaData getEJBMetaData() throws java.rmi.RemoteException { 
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        javax.ejb.EJBMetaData result = null;

        try
        { 
            EJSStatelessenroleejb_FormHomeHomeBean_0c42882d beanRef = (EJSStatelessenroleejb_FormHomeHomeBean_0c42882d) container.preInvoke(this, 1, s);
            result = beanRef.getEJBMetaData();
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
            try {
                container.postInvoke(this, 1, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result; } 

    /**
     * Uses index 2 and has the same exception handling as getEJBMetaData.
     */
    public javax.ejb.HomeHandle getHomeHandle() throws java.rmi.RemoteException { 
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        javax.ejb.HomeHandle result = null;

        try
        { 
            EJSStatelessenroleejb_FormHomeHomeBean_0c42882d beanRef = (EJSStatelessenroleejb_FormHomeHomeBean_0c42882d) container.preInvoke(this, 2, s);
            result = beanRef.getHomeHandle();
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
            try {
                container.postInvoke(this, 2, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result; } 

    /**
     * Uses index 3; a RemoveException is recorded as checked and rethrown unchanged, while other
     * throwables are wrapped.
     */
    public void remove(java.lang.Object primaryKey) throws java.rmi.RemoteException, javax.ejb.RemoveException { 
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        { 
            EJSStatelessenroleejb_FormHomeHomeBean_0c42882d beanRef = (EJSStatelessenroleejb_FormHomeHomeBean_0c42882d) container.preInvoke(this, 3, s);
            beanRef.remove(primaryKey);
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
            try {
                container.postInvoke(this, 3, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

         } 

    /**
     * Uses index 4, which is the only value in these container calls that tells this overload
     * apart from remove(Object).
     */
    public void remove(javax.ejb.Handle handle) throws java.rmi.RemoteException, javax.ejb.RemoveException { 
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        { 
            EJSStatelessenroleejb_FormHomeHomeBean_0c42882d beanRef = (EJSStatelessenroleejb_FormHomeHomeBean_0c42882d) container.preInvoke(this, 4, s);
            beanRef.remove(handle);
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
            try {
                container.postInvoke(this, 4, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

         } 
}
