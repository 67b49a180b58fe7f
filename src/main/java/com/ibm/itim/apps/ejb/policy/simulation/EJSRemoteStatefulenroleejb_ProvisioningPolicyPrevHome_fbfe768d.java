package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

/** 
 *  Remote home wrapper for the ProvisioningPolicyPreviewMgr bean.
 */
public class EJSRemoteStatefulenroleejb_ProvisioningPolicyPrevHome_fbfe768d extends EJSWrapper implements ProvisioningPolicyPreviewMgrHome
{

    public EJSDeployedSupport getDeployedSupport() {
        // Each call must be paired with putDeployedSupport so the support object goes back to the
        // container.
        return container.getEJSDeployedSupport(this);
      }

    public void putDeployedSupport(EJSDeployedSupport support) {
        container.putEJSDeployedSupport(support);
    }


    /**
     *  Implementation of the create() method from the "com.ibm.itim.apps.ejb.policy.simulation.ProvisioningPolicyPreviewMgrHome"
     *  home interface.
     */
    public com.ibm.itim.apps.ejb.policy.simulation.ProvisioningPolicyPreviewMgr create()
      throws javax.ejb.CreateException, java.rmi.RemoteException {
        // Obtained before the try so the finally block can always return it to the container.
        final EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        com.ibm.itim.apps.ejb.policy.simulation.ProvisioningPolicyPreviewMgr result = null;
        try
           {
            // Method index 0 identifies create() to preInvoke; it must match the index given to
            // postInvoke below.
            EJSStatefulenroleejb_ProvisioningPolicyPrevHomeBean_fbfe768d beanRef = (EJSStatefulenroleejb_ProvisioningPolicyPrevHomeBean_fbfe768d) container.preInvoke(this, 0
, s);

                result = beanRef.create();

           }
        catch (javax.ejb.CreateException ex)
           {
            
                // Exception occurred, set the exception 
            s.setCheckedException(ex);
            // Checked exceptions are recorded on the support object and rethrown unchanged to the
            // client.
            throw ex;
        	
           }
        catch (java.rmi.RemoteException ex)
           {
            
                // Remote exception occurred, set the exception 
            s.setUncheckedException(ex);
            
           }
        catch (Throwable ex)
           {
            
                // Exception occurred, set the exception 
            s.setUncheckedException(ex);
            // Unchecked failures are recorded first, then surfaced as RemoteException, the only
            // unchecked type the remote interface allows.
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
            
           }
        finally
           {
            
              // postInvoke runs on every path, including after a thrown exception, so the
              // container can finish the call.
              try
             {
              container.postInvoke(this, 0, s);
             }
              finally
             {
              // Nested finally returns the support object even if postInvoke itself throws.
              container.putEJSDeployedSupport(s);
             }

           }

        // After a swallowed RemoteException this returns null, since result was never assigned.
        return result;
       } // create

    /**
     * This method returns metadata information about the bean, 
     * such as the home interface, remote interface, and bean class.
     *
     * @return an instance of a javax.ejb.EJBMetaData class, which contains
     * the home interface, the remote interface, and the bean class for
     * the target bean.
     */
    public javax.ejb.EJBMetaData getEJBMetaData()
     throws java.rmi.RemoteException {
        final EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        javax.ejb.EJBMetaData result = null;
        try
           {
            // Index 1 marks getEJBMetaData; preInvoke and postInvoke must use the same value.
            EJSStatefulenroleejb_ProvisioningPolicyPrevHomeBean_fbfe768d beanRef = (EJSStatefulenroleejb_ProvisioningPolicyPrevHomeBean_fbfe768d) container.preInvoke(this, 1
, s);
            result = beanRef.getEJBMetaData();
           }
        catch (java.rmi.RemoteException ex)
           {
            
                // Remote exception occurred, set the exception 
            s.setUncheckedException(ex);
            
           }
        catch (Throwable ex)
           {
            
                // Exception occurred, set the exception 
            s.setUncheckedException(ex);
            // Wrapping keeps the client contract to RemoteException for anything unexpected.
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
            
           }
        finally
           {
            
              try
             {
              // Same index as preInvoke so the container closes the right call.
              container.postInvoke(this, 1, s);
             }
              finally
             {
              container.putEJSDeployedSupport(s);
             }

           }

        // Null if the RemoteException branch ran, because that branch does not rethrow.
        return result;
       }


    /**
     * Provides an instance of a handle for a home object reference.
     *
     * @return a HomeHandle object, which is a serializable object that may
     * be used later to obtain a reference to this home.
     */
    public javax.ejb.HomeHandle getHomeHandle()
     throws java.rmi.RemoteException
       {
        final EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        javax.ejb.HomeHandle result = null;
        try
           {
            // Index 2 marks getHomeHandle in both preInvoke and postInvoke.
            EJSStatefulenroleejb_ProvisioningPolicyPrevHomeBean_fbfe768d beanRef = (EJSStatefulenroleejb_ProvisioningPolicyPrevHomeBean_fbfe768d) container.preInvoke(this, 2
, s);
            result = beanRef.getHomeHandle();
           }
        catch (java.rmi.RemoteException ex)
           {
            
                // Remote exception occurred, set the exception 
            s.setUncheckedException(ex);
            
           }
        catch (Throwable ex)
           {
            
                // Exception occurred, set the exception 
            s.setUncheckedException(ex);
            // The cause is kept as the RemoteException's nested exception.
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
              // Always returned, whatever postInvoke does.
              container.putEJSDeployedSupport(s);
             }

           }

        // Null when the RemoteException branch was taken.
        return result;
       }


    /**
     * Removes bean with the specified ID.
     *
     * @param primaryKey a java.lang.Object value, which must be the primary
     * key of a bean.
     */
    public void remove(Object primaryKey)
     throws java.rmi.RemoteException, javax.ejb.RemoveException
       {
        final EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
           {
            // Index 3 is the primary-key remove, distinct from the handle remove at index 4.
            EJSStatefulenroleejb_ProvisioningPolicyPrevHomeBean_fbfe768d beanRef = (EJSStatefulenroleejb_ProvisioningPolicyPrevHomeBean_fbfe768d) container.preInvoke(this, 3
, s);
            beanRef.remove(primaryKey);
           }
        catch (java.rmi.RemoteException ex)
           {
            
                // Remote exception occurred, set the exception 
            s.setUncheckedException(ex);
            
           }
        catch (javax.ejb.RemoveException ex)
           {
            // RemoveException is declared, so it passes through as a checked exception.
            s.setCheckedException(ex);
            throw ex;
           }
        catch (Throwable ex)
           {
            
                // Exception occurred, set the exception 
            s.setUncheckedException(ex);
            // Other throwables become RemoteException with the original as cause.
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
            
           }
        finally
           {
            
              try
             {
              // Must use index 3 to match the preInvoke call.
              container.postInvoke(this, 3, s);
             }
              finally
             {
              container.putEJSDeployedSupport(s);
             }

           }

       }


    /**
     * Removes the EJBObject referenced by a handle.
     *
     * @param handle the handle of the EJBObject to remove.
     */
    public void remove(javax.ejb.Handle handle)
     throws java.rmi.RemoteException, javax.ejb.RemoveException
       {
        final EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
           {
            // Index 4 marks the handle-based remove overload.
            EJSStatefulenroleejb_ProvisioningPolicyPrevHomeBean_fbfe768d beanRef = (EJSStatefulenroleejb_ProvisioningPolicyPrevHomeBean_fbfe768d) container.preInvoke(this, 4
, s);
            beanRef.remove(handle);
           }
        catch (java.rmi.RemoteException ex)
           {
            
                // Remote exception occurred, set the exception 
            s.setUncheckedException(ex);
            
           }
        catch (javax.ejb.RemoveException ex)
           {
            // Recorded as checked so the container treats it as an application exception before
            // rethrow.
            s.setCheckedException(ex);
            throw ex;
           }
        catch (Throwable ex)
           {
            
                // Exception occurred, set the exception 
            s.setUncheckedException(ex);
            // Unexpected failures reach the client only as RemoteException.
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
            
           }
        finally
           {
            
              try
             {
              // Index 4 again, matching preInvoke.
              container.postInvoke(this, 4, s);
             }
              finally
             {
              // Runs even if postInvoke throws, so the support object is never kept.
              container.putEJSDeployedSupport(s);
             }

           }

       }


    /**
     * Constructor
     */
    public EJSRemoteStatefulenroleejb_ProvisioningPolicyPrevHome_fbfe768d() throws java.rmi.RemoteException
    {
       super();
    }
}
