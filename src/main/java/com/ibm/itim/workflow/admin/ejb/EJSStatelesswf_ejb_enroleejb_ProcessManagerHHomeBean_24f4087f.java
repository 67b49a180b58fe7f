/*
 * Home bean for ProcessManager whose two create methods only ask EJSHome for a wrapper, one remote
 * and one local. Neither method makes a BeanO or calls ejbCreate, so beanO stays null. On failure,
 * each sets createFailure and calls super.createFailure with that null before the exception
 * leaves, wrapping anything unexpected in CreateFailureException.
 */
package com.ibm.itim.workflow.admin.ejb;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

/**
* Home class for Enterprise Bean: ProcessManagerH
*/
public class EJSStatelesswf_ejb_enroleejb_ProcessManagerHHomeBean_24f4087f
       extends EJSHome
{

   public EJSStatelesswf_ejb_enroleejb_ProcessManagerHHomeBean_24f4087f()
      throws java.rmi.RemoteException
   {
      super();
   }

   public ProcessManager create()
      throws javax.ejb.CreateException, java.rmi.RemoteException
   {
      BeanO beanO = null;
      Object primaryKey = null;
      boolean createFailure = false;
      try { 
         // Passes a BeanId for this home with a null key. The returned object, held in primaryKey,
         // is the remote wrapper that is cast to ProcessManager on return.
         primaryKey = super.createWrapper(new BeanId(this, null));
      }
      catch (javax.ejb.CreateException createEx) {
         createFailure = true;
         throw createEx;
      }
      catch (java.rmi.RemoteException remoteEx) {
         createFailure = true;
         throw remoteEx;
      }
      catch (Throwable ex) {
         createFailure = true;
         throw new CreateFailureException(ex);
      }
      finally {
         // Let the home clean up after a failed create.
         if (createFailure)
            super.createFailure(beanO);
      }
 
      return (ProcessManager) primaryKey;
   }

   public ProcessManagerLocal create_Local()
      throws javax.ejb.CreateException, java.rmi.RemoteException
   {
      BeanO beanO = null;
      Object wrapper = null;
      boolean createFailure = false;
      int methodId = 0;
      try { 
         // The local variant, with no BeanId. The local home wrapper's create returns this
         // ProcessManagerLocal.
         wrapper = super.createWrapper_Local(null);
      }
      catch (javax.ejb.CreateException createEx) {
         createFailure = true;
         throw createEx;
      }
      catch (java.rmi.RemoteException remoteEx) {
         createFailure = true;
         throw remoteEx;
      }
      catch (Throwable ex) {
         createFailure = true;
         // Exceptions that are neither CreateException nor RemoteException leave as
         // CreateFailureException, after the finally has run createFailure.
         throw new CreateFailureException(ex);
      }
      finally {
         // Let the home clean up after a failed create.
         if (createFailure)
            super.createFailure(beanO);
      }
      return (ProcessManagerLocal) wrapper;
   }

}
