/*
 * Exposes the account-manager home to remote callers by routing each home call through the EJB
 * container. Every method takes a per-call EJSDeployedSupport from the container, calls preInvoke
 * with a fixed index to get the home bean, and invokes the same-named method on it. It then calls
 * postInvoke with that index and hands the support object back. Checked exceptions named in the
 * interface reach the caller unchanged after being recorded on the support object, while other
 * throwables are recorded and rethrown inside a RemoteException.
 */
package com.ibm.itim.apps.ejb.account;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

public class EJSRemoteStatelessenroleejb_AccountManagerHomeHome_b3399a3c extends EJSWrapper implements AccountManagerHome {

   
   public EJSRemoteStatelessenroleejb_AccountManagerHomeHome_b3399a3c()
         throws RemoteException
   {
   }

   /**
    * Hands out the container's per-call support object for this wrapper; whoever takes one here
    * must return it through putDeployedSupport.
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
    * create uses index 0. The same number goes to both preInvoke and postInvoke, and each method
    * in this wrapper uses a different one from 0 to 4.
    */
   public AccountManager create()
         throws javax.ejb.CreateException, RemoteException
   {
      EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
      AccountManager result = null;
      try{
         // The cast to the home class of this package happens inside the try, so a failing
         // preInvoke or a wrong type still reaches the catches below, and finally still calls
         // postInvoke.
         result = ((EJSStatelessenroleejb_AccountManagerHomeHomeBean_b3399a3c) container.preInvoke(this, 0, s)).create();
      }catch (javax.ejb.CreateException ex) {
         // CreateException is in create's throws clause, so it is recorded as checked and rethrown
         // as is rather than wrapped.
         s.setCheckedException(ex);
         throw ex;
      }catch (java.rmi.RemoteException ex) {
         s.setUncheckedException(ex);
      }catch (Throwable ex) {
         // Any undeclared throwable, errors included, is marked unchecked before being wrapped,
         // and the original stays reachable as the cause.
         s.setUncheckedException(ex);
         throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
      }finally{
         try{
            container.postInvoke(this, 0, s);
         }finally{
            // The inner finally returns s even when postInvoke throws, so the support object taken
            // at the top of the call goes back to the container on every path.
            container.putEJSDeployedSupport(s);
         }
      }
      return result;
   }

   public javax.ejb.EJBMetaData getEJBMetaData()
         throws RemoteException
   {
      EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
      javax.ejb.EJBMetaData result = null;
      try{
         result = ((EJSStatelessenroleejb_AccountManagerHomeHomeBean_b3399a3c) container.preInvoke(this, 1, s)).getEJBMetaData();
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
         throws RemoteException
   {
      EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
      javax.ejb.HomeHandle result = null;
      try{
         result = ((EJSStatelessenroleejb_AccountManagerHomeHomeBean_b3399a3c) container.preInvoke(this, 2, s)).getHomeHandle();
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
    * Index 3 here and 4 for the Handle overload; both let RemoveException through unwrapped, like
    * CreateException in create.
    */
   public void remove(Object obj)
         throws RemoteException, javax.ejb.RemoveException
   {
      EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
      try{
         ((EJSStatelessenroleejb_AccountManagerHomeHomeBean_b3399a3c) container.preInvoke(this, 3, s)).remove(obj);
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
         throws RemoteException, javax.ejb.RemoveException
   {
      EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
      try{
         ((EJSStatelessenroleejb_AccountManagerHomeHomeBean_b3399a3c) container.preInvoke(this, 4, s)).remove(handle);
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
