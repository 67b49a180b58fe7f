/*
 * Builds account-manager wrappers: create makes a BeanId for this home with a null key, asks the
 * EJSHome superclass for a wrapper, and casts it to AccountManager.
 */
package com.ibm.itim.apps.ejb.account;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

public class EJSStatelessenroleejb_AccountManagerHomeHomeBean_b3399a3c extends EJSHome {

   
   public EJSStatelessenroleejb_AccountManagerHomeHomeBean_b3399a3c()
         throws RemoteException
   {
   }

   public AccountManager create()
         throws javax.ejb.CreateException, RemoteException
   {
      BeanO beanO = null;
      AccountManager result = null;
      boolean createFailure = false;
      try{
         result = (AccountManager) super.createWrapper(new BeanId(this, null));
      }catch (javax.ejb.CreateException ex) {
         createFailure = true;
         throw ex;
      }catch (java.rmi.RemoteException ex) {
         createFailure = true;
         throw ex;
      }catch (Throwable ex) {
         createFailure = true;
         throw new CreateFailureException(ex);
      }finally{
         // All three catches set the flag before the exception leaves, so any failure calls the
         // superclass createFailure hook, and success skips it; undeclared throwables leave as
         // CreateFailureException.
         if(createFailure)
            super.createFailure(beanO);
      }
      return result;
   }
}
