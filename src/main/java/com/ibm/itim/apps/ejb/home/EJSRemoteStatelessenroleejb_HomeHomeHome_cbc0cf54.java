/*
 * Serves remote calls on the home of the Home bean: create, metadata, home handle and the two
 * remove forms each pass through the EJB container under their own index from 0 to 4. A call takes
 * a support object from the container, gets the home bean from preInvoke, and runs the method on
 * it. It then calls postInvoke and returns the support object in a nested finally. CreateException
 * and RemoveException come back unwrapped, and any throwable that reaches the last catch is
 * wrapped in a RemoteException.
 */
package com.ibm.itim.apps.ejb.home;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

public class EJSRemoteStatelessenroleejb_HomeHomeHome_cbc0cf54 extends EJSWrapper implements HomeHome {

   
   public EJSRemoteStatelessenroleejb_HomeHomeHome_cbc0cf54()
         throws java.rmi.RemoteException
   {
   }

   /**
    * Gives out this wrapper's support object; putDeployedSupport returns it. The methods below
    * call the container directly rather than using these helpers.
    */
   public EJSDeployedSupport getDeployedSupport()
   {
      return (EJSDeployedSupport) container.getEJSDeployedSupport(this);
   }

   public void putDeployedSupport(EJSDeployedSupport s)
   {
      container.putEJSDeployedSupport(s);
   }

   /**
    * Index 0 for create; the Home returned is whatever the home bean's create produced.
    */
   public Home create()
         throws java.rmi.RemoteException, javax.ejb.CreateException
   {
      EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
      Home result = null;
      try{
         // The cast to this package's home class sits inside the try, so a wrong type becomes a
         // wrapped RemoteException and postInvoke still runs.
         result = ((EJSStatelessenroleejb_HomeHomeHomeBean_cbc0cf54) container.preInvoke(this, 0, s)).create();
      }catch (java.rmi.RemoteException ex) {
         s.setUncheckedException(ex);
      }catch (javax.ejb.CreateException ex) {
         // CreateException belongs to create's throws clause, so it is marked checked and rethrown
         // without a wrapper.
         s.setCheckedException(ex);
         throw ex;
      }catch (Throwable ex) {
         s.setUncheckedException(ex);
         // Every other throwable, errors included, is marked unchecked first and then wrapped with
         // the original as its cause.
         throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      }finally{
         try{
            container.postInvoke(this, 0, s);
         }finally{
            // Runs even if postInvoke throws, so the support object taken at the start of the call
            // always goes back to the container.
            container.putEJSDeployedSupport(s);
         }
      }
      return result;
   }

   public javax.ejb.EJBMetaData getEJBMetaData()
         throws java.rmi.RemoteException
   {
      EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
      javax.ejb.EJBMetaData result = null;
      try{
         result = ((EJSStatelessenroleejb_HomeHomeHomeBean_cbc0cf54) container.preInvoke(this, 1, s)).getEJBMetaData();
      }catch (java.rmi.RemoteException ex) {
         s.setUncheckedException(ex);
      }catch (Throwable ex) {
         s.setUncheckedException(ex);
         throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      }finally{
         try{
            container.postInvoke(this, 1, s);
         }finally{
            container.putEJSDeployedSupport(s);
         }
      }
      return result;
   }

   public javax.ejb.HomeHandle getHomeHandle()
         throws java.rmi.RemoteException
   {
      EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
      javax.ejb.HomeHandle result = null;
      try{
         result = ((EJSStatelessenroleejb_HomeHomeHomeBean_cbc0cf54) container.preInvoke(this, 2, s)).getHomeHandle();
      }catch (java.rmi.RemoteException ex) {
         s.setUncheckedException(ex);
      }catch (Throwable ex) {
         s.setUncheckedException(ex);
         throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      }finally{
         try{
            container.postInvoke(this, 2, s);
         }finally{
            container.putEJSDeployedSupport(s);
         }
      }
      return result;
   }

   /**
    * Index 3 for remove(Object) and 4 for remove(Handle); in both, RemoveException passes through
    * unwrapped.
    */
   public void remove(Object obj)
         throws java.rmi.RemoteException, javax.ejb.RemoveException
   {
      EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
      try{
         ((EJSStatelessenroleejb_HomeHomeHomeBean_cbc0cf54) container.preInvoke(this, 3, s)).remove(obj);
      }catch (java.rmi.RemoteException ex) {
         s.setUncheckedException(ex);
      }catch (javax.ejb.RemoveException ex) {
         s.setCheckedException(ex);
         throw ex;
      }catch (Throwable ex) {
         s.setUncheckedException(ex);
         throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      }finally{
         try{
            container.postInvoke(this, 3, s);
         }finally{
            container.putEJSDeployedSupport(s);
         }
      }
   }

   public void remove(javax.ejb.Handle handle)
         throws java.rmi.RemoteException, javax.ejb.RemoveException
   {
      EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
      try{
         ((EJSStatelessenroleejb_HomeHomeHomeBean_cbc0cf54) container.preInvoke(this, 4, s)).remove(handle);
      }catch (java.rmi.RemoteException ex) {
         s.setUncheckedException(ex);
      }catch (javax.ejb.RemoveException ex) {
         s.setCheckedException(ex);
         throw ex;
      }catch (Throwable ex) {
         s.setUncheckedException(ex);
         throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      }finally{
         try{
            container.postInvoke(this, 4, s);
         }finally{
            container.putEJSDeployedSupport(s);
         }
      }
   }
}
