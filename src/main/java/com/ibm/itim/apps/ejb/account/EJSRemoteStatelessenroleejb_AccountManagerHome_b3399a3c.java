/*
 * Implements AccountManager by forwarding each call to an AccountManagerBean that the inherited
 * container hands out per invocation, passing the caller's arguments and returning the bean's
 * result. Every forwarding method follows one fixed sequence: getDeployedSupport obtains d,
 * preInvoke with that method's index yields the bean, the bean method runs, then postInvoke with
 * the same index and d runs, and finally putDeployedSupport gives d back. Declared checked
 * exceptions are passed to d through setCheckedException and rethrown unchanged. A RemoteException
 * is passed through setUncheckedException and not rethrown. Any other Throwable is passed the same
 * way and then wrapped in a new RemoteException. The container field and the per-call d are the
 * only state the methods share.
 */
package com.ibm.itim.apps.ejb.account;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.exception.EnRoleManagerException;
import com.ibm.itim.apps.identity.InvalidPasswordException;
import com.ibm.itim.apps.provisioning.Compliance;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.domain.Account;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
 * com.ibm.itim.apps.ejb.account.EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
 */
public class EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c extends EJSWrapper implements AccountManager
{

   /**
    * Declares RemoteException so that creating the wrapper can report a remote failure; it only
    * delegates to the EJSWrapper constructor and sets no state of its own.
    */
   public EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c() throws RemoteException
   {
      super();
   }

   /**
    * changePassword:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Ljava.lang.String;)J
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public long changePassword(AuthenticationObject ao,
                              DistinguishedName dn,
                              String pw) throws RemoteException,
                                                AuthorizationException,
                                                InvalidPasswordException,
                                                ApplicationException
   {
      // d is fetched before the try, so if getDeployedSupport itself throws, no preInvoke,
      // postInvoke or putDeployedSupport happens for this call; once d exists, the nested finally
      // below hands it back on every path.
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 28 names this method to the container and must match the postInvoke call in the
         // finally. Across the 44 forwarding methods each index from 0 to 43 is used exactly once,
         // so a new method needs an unused one. The call sits inside the try, so a failure in
         // preInvoke or in the cast also goes through the catches and still reaches postInvoke.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 28, d);
         // The three arguments go to the bean unchanged and the long comes back directly, but the
         // finally block still runs postInvoke and putDeployedSupport before the value reaches the
         // caller.
         return bean.changePassword(ao,dn,pw);

      }
      catch (java.rmi.RemoteException ex)
      {
         // The RemoteException is handed to d as unchecked and is not rethrown here, so control
         // continues through the finally and then reaches the trailing return unless postInvoke
         // throws.
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         // Each checked exception is handed to d before being rethrown, so d carries the outcome
         // into postInvoke; the same object is rethrown, and the caller receives the original type
         // and message.
         d.setCheckedException(ex);
         throw ex;
      }
      catch (InvalidPasswordException ex)
      {
         // Java rejects a catch for a subtype placed after a catch for its supertype, so any
         // narrower exception added here has to stay above the ApplicationException clause.
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         // Catches whatever the clauses above did not match, such as a RuntimeException, an Error,
         // or a ClassCastException from the bean cast. The original becomes the cause of a new
         // RemoteException, so the caller only ever sees the declared exception types.
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         // The inner try/finally makes putDeployedSupport run even when postInvoke throws. By
         // Java's finally rules, an exception from postInvoke replaces whatever return value or
         // exception was pending from the try or catch blocks.
         try
         {
            container.postInvoke(this, 28, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // This line is reached only after the RemoteException clause: the bean throws
      // RemoteException, d receives it, postInvoke(28) and putDeployedSupport return normally, and
      // the caller then gets 0 instead of an exception.
      return 0;
   }

   /**
    * checkAccountCompliance:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Lcom.ibm.itim.dataservices.model.DistinguishedName;Lcom.ibm.itim.common.AttributeValues;)Lcom.ibm.itim.apps.provisioning.Compliance;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public Compliance checkAccountCompliance(AuthenticationObject ao,
                                            DistinguishedName profileDN,
                                            DistinguishedName personDN,
                                            AttributeValues attrs) throws RemoteException,
                                                                          AuthorizationException,
                                                                          ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 5 is used for both preInvoke and the matching postInvoke in this method's
         // finally.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 5, d);
         // Takes profileDN before personDN and passes them in that order. The four-argument
         // isAccountCompliant takes personDN first, so callers of the two must not swap them.
         return bean.checkAccountCompliance(ao,profileDN,personDN,attrs);

      }
      catch (java.rmi.RemoteException ex)
      {
         // As in every forwarding method, the RemoteException is recorded without a rethrow, so
         // execution ends at the null return below if postInvoke completes.
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 5, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null is what callers receive on the RemoteException path, so a null Compliance can mean
      // that the bean call failed.
      return null;
   }

   /**
    * checkAccountsAreCompliant:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Ljava.util.Collection;)Ljava.util.Collection;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public java.util.Collection checkAccountsAreCompliant(AuthenticationObject ao,
                                                         java.util.Collection personRefs) throws AppProcessingException,
                                                                                                 ApplicationException,
                                                                                                 RemoteException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 12 is shared with the postInvoke call in this method's finally.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 12, d);
         return bean.checkAccountsAreCompliant(ao,personRefs);

      }
      catch (AppProcessingException ex)
      {
         // Here the checked exceptions are caught before RemoteException, which is a different
         // order from the other methods. Each exception still reaches exactly one clause by its
         // type, so the order changes which clause runs only if the listed types are related by
         // inheritance.
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (java.rmi.RemoteException ex)
      {
         // The RemoteException is recorded and not rethrown, so control goes through the finally
         // and ends at the null return.
         d.setUncheckedException(ex);
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 12, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null is returned only when the RemoteException clause ran and postInvoke(12) completed
      // without throwing.
      return null;
   }

   /**
    * checkAccountAccess:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;[Ljava.lang.Object;Ljava.lang.String;)Ljava.util.Collection;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public java.util.Collection checkAccountAccess(AuthenticationObject ao,
                                                  Object[] dnList,
                                                  String operation) throws RemoteException,
                                                                           ApplicationException,
                                                                           EnRoleManagerException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 11 names this method to the container for both preInvoke and postInvoke.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 11, d);
         // The dnList array reference and the operation string go to the bean as given; this
         // wrapper neither checks nor copies them, so a null array reaches the bean unchanged.
         return bean.checkAccountAccess(ao,dnList,operation);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (EnRoleManagerException ex)
      {
         // EnRoleManagerException has its own clause above ApplicationException and is rethrown as
         // the same object after d receives it.
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 11, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Reached only after a RemoteException that postInvoke did not replace; the caller then gets
      // null instead of a collection.
      return null;
   }

   /**
    * checkLastAccountByEntitlement:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Ljava.util.Collection;)Ljava.util.Collection;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public java.util.Collection checkLastAccountByEntitlement(AuthenticationObject ao,
                                                             java.util.Collection personRefs) throws RemoteException,
                                                                                                     ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 13 pairs this preInvoke with the postInvoke in the finally below.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 13, d);
         return bean.checkLastAccountByEntitlement(ao,personRefs);

      }
      catch (java.rmi.RemoteException ex)
      {
         // The RemoteException is recorded on d only, so the method falls through to return null.
         d.setUncheckedException(ex);
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 13, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null result on the RemoteException path; every other failure either rethrows a declared
      // exception or wraps it.
      return null;
   }

   /**
    * createAccount:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Lcom.ibm.itim.dataservices.model.DistinguishedName;Lcom.ibm.itim.dataservices.model.domain.Account;Ljava.util.Date;)J
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public long createAccount(AuthenticationObject ao,
                             com.ibm.itim.dataservices.model.DistinguishedName dn,
                             com.ibm.itim.dataservices.model.DistinguishedName profile,
                             Account acct,
                             Date date) throws RemoteException,
                                               AuthorizationException,
                                               SchemaViolationException,
                                               ApplicationException,
                                               InvalidPasswordException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 29 is used for both container calls in this method.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 29, d);
         // The target DN, profile DN, Account object and Date go to the bean in the declared
         // order, and the bean's long result is returned as is.
         return bean.createAccount(ao,dn,profile,acct,date);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         // Four checked types get separate clauses that each hand the exception to d and rethrow
         // it, so all of them reach the caller unwrapped.
         d.setCheckedException(ex);
         throw ex;
      }
      catch (SchemaViolationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (InvalidPasswordException ex)
      {
         // InvalidPasswordException is caught before ApplicationException, following the rule that
         // a narrower catch must precede a broader one.
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 29, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Zero is returned only when the RemoteException clause ran and the finally completed
      // normally.
      return 0;
   }

   /**
    * createDefaultParameters:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Lcom.ibm.itim.dataservices.model.DistinguishedName;)Ljava.util.Collection;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public java.util.Collection createDefaultParameters(AuthenticationObject ao,
                                                       com.ibm.itim.dataservices.model.DistinguishedName target,
                                                       com.ibm.itim.dataservices.model.DistinguishedName entitlement) throws RemoteException,
                                                                                                                             ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 14 pairs preInvoke with the postInvoke in this method's finally.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 14, d);
         // Passes target and entitlement through unchanged; the collection is returned without
         // inspection.
         return bean.createDefaultParameters(ao,target,entitlement);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 14, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null comes back on the RemoteException path.
      return null;
   }

   /**
    * getAccountParameters:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Lcom.ibm.itim.dataservices.model.DistinguishedName;)Lcom.ibm.itim.common.AttributeValues;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public AttributeValues getAccountParameters(AuthenticationObject ao,
                                               DistinguishedName profileDN,
                                               DistinguishedName personDN) throws RemoteException,
                                                                                  AuthorizationException,
                                                                                  ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 6 is used for preInvoke here and for postInvoke below.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 6, d);
         // Passes profileDN before personDN, the same order as checkAccountCompliance, and returns
         // the bean's AttributeValues directly.
         return bean.getAccountParameters(ao,profileDN,personDN);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 6, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // A null AttributeValues is returned when a RemoteException was recorded and postInvoke
      // completed normally.
      return null;
   }

   /**
    * getAccountProfileName:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;)Ljava.lang.String;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public String getAccountProfileName(AuthenticationObject ao,
                                       DistinguishedName dn) throws RemoteException,
                                                                    AuthorizationException,
                                                                    ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 10 identifies this method in both container calls.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 10, d);
         return bean.getAccountProfileName(ao,dn);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 10, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null String on the RemoteException path, because that clause does not rethrow.
      return null;
   }

   /**
    * getAccounts:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;)Ljava.util.Collection;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public java.util.Collection getAccounts(AuthenticationObject ao,
                                           DistinguishedName personDN) throws RemoteException, ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // This two-argument getAccounts overload uses index 15. Each of the five overloads has
         // its own index from 15 to 19, so the container can tell them apart although they share
         // one name.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 15, d);
         // Only personDN is passed; the other overloads add a service string, an extra object, a
         // locale, or a locale with search parameters.
         return bean.getAccounts(ao,personDN);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 15, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null is returned when the RemoteException clause ran, just as in the other getAccounts
      // overloads.
      return null;
   }

   /**
    * getAccounts:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Ljava.lang.String;)Ljava.util.Collection;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public java.util.Collection getAccounts(AuthenticationObject ao,
                                           DistinguishedName personDN,
                                           String serviceDN) throws RemoteException, ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 16 belongs to the overload that adds a service string, which is typed String here
         // rather than DistinguishedName.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 16, d);
         return bean.getAccounts(ao,personDN,serviceDN);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 16, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null on the RemoteException path.
      return null;
   }

   /**
    * getAccounts:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Ljava.lang.String;Ljava.lang.Object;)Ljava.util.Collection;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public java.util.Collection getAccounts(AuthenticationObject ao,
                                           DistinguishedName personDN,
                                           String serviceDN,
                                           Object data) throws RemoteException, ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 17 is used for the overload with the extra Object argument, which is passed to
         // the bean as is.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 17, d);
         return bean.getAccounts(ao,personDN,serviceDN,data);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 17, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null on the RemoteException path.
      return null;
   }

   /**
    * getAccounts:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Ljava.util.Locale;)Ljava.util.Collection;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public java.util.Collection getAccounts(AuthenticationObject ao,
                                           DistinguishedName personDN,
                                           java.util.Locale locale) throws RemoteException, ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 18 belongs to the overload that takes a Locale.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 18, d);
         return bean.getAccounts(ao,personDN,locale);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 18, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null on the RemoteException path.
      return null;
   }

   /**
    * getAccounts:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Ljava.util.Locale;Lcom.ibm.itim.dataservices.model.SearchParameters;)Ljava.util.Collection;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public java.util.Collection getAccounts(AuthenticationObject ao,
                                           DistinguishedName personDN,
                                           java.util.Locale locale,
                                           SearchParameters searchParameters) throws RemoteException,
                                                                                     ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 19 belongs to the overload that takes both a Locale and SearchParameters; both
         // reach the bean unchanged.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 19, d);
         return bean.getAccounts(ao,personDN,locale,searchParameters);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 19, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null on the RemoteException path.
      return null;
   }

   /**
    * getAuthorizedAccountDirectoryObjects:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Ljava.util.Collection;)Ljava.util.Collection;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public java.util.Collection getAuthorizedAccountDirectoryObjects(AuthenticationObject ao,
                                                                    java.util.Collection personRefs) throws RemoteException,
                                                                                                            ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 20 pairs this preInvoke with its postInvoke.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 20, d);
         // The personRefs collection goes to the bean as given, and the bean's collection is
         // returned directly.
         return bean.getAuthorizedAccountDirectoryObjects(ao,personRefs);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 20, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null on the RemoteException path.
      return null;
   }

   /**
    * getAuthorizedServices:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Ljava.util.Locale;)Ljava.util.Collection;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public java.util.Collection getAuthorizedServices(AuthenticationObject ao,
                                                     DistinguishedName dn,
                                                     java.util.Locale locale) throws RemoteException,
                                                                                     AuthorizationException,
                                                                                     ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 21 is used for both container calls.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 21, d);
         // The DN and Locale are passed through; an AuthorizationException from the bean is
         // rethrown below after d receives it.
         return bean.getAuthorizedServices(ao,dn,locale);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 21, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null on the RemoteException path.
      return null;
   }

   /**
    * getComplianceIssues:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;)Ljava.util.Collection;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public java.util.Collection getComplianceIssues(AuthenticationObject ao,
                                                   DistinguishedName dn) throws RemoteException,
                                                                                AuthorizationException,
                                                                                ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 22 is used for both container calls.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 22, d);
         return bean.getComplianceIssues(ao,dn);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 22, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null on the RemoteException path.
      return null;
   }

   /**
    * getNonCompliantAccounts:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;)Ljava.util.Collection;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public java.util.Collection getNonCompliantAccounts(AuthenticationObject ao) throws RemoteException,
                                                                                       ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // The one-argument overload uses index 23, and the overload that takes a service DN uses
         // 24, keeping the two distinct for the container.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 23, d);
         return bean.getNonCompliantAccounts(ao);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 23, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null on the RemoteException path.
      return null;
   }

   /**
    * getNonCompliantAccounts:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;)Ljava.util.Collection;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public java.util.Collection getNonCompliantAccounts(AuthenticationObject ao,
                                                       DistinguishedName serviceDN) throws RemoteException,
                                                                                           ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 24 belongs to the overload that adds serviceDN.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 24, d);
         return bean.getNonCompliantAccounts(ao,serviceDN);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 24, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null on the RemoteException path.
      return null;
   }

   /**
    * getPrerequisites:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Lcom.ibm.itim.dataservices.model.DistinguishedName;)Ljava.util.Collection;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public java.util.Collection getPrerequisites(AuthenticationObject ao,
                                                com.ibm.itim.dataservices.model.DistinguishedName target,
                                                com.ibm.itim.dataservices.model.DistinguishedName entitlement) throws RemoteException,
                                                                                                                      ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 25 pairs preInvoke with the postInvoke in the finally.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 25, d);
         // Target and entitlement are passed in that order, matching createDefaultParameters.
         return bean.getPrerequisites(ao,target,entitlement);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 25, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null on the RemoteException path.
      return null;
   }

   /**
    * getServiceProfileNamesForSelfClaim:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;)Ljava.util.Collection;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public java.util.Collection getServiceProfileNamesForSelfClaim(AuthenticationObject ao) throws RemoteException,
                                                                                                  ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 26 is used for both container calls. The only argument is the
         // AuthenticationObject.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 26, d);
         return bean.getServiceProfileNamesForSelfClaim(ao);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 26, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null on the RemoteException path.
      return null;
   }

   /**
    * isPwdRequiredOnAcctRestore:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Ljava.util.Collection;)Z
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public boolean isPwdRequiredOnAcctRestore(AuthenticationObject ao,
                                             java.util.Collection dnList) throws RemoteException,
                                                                                 ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 0 is the lowest in the range 0 to 43. The indexes do not follow the order in
         // which the methods appear here, so each one must be read from its own preInvoke and
         // postInvoke calls.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 0, d);
         // The boolean result is returned directly; the finally still runs before the caller
         // receives it.
         return bean.isPwdRequiredOnAcctRestore(ao,dnList);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 0, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // False is returned only when the RemoteException clause ran. A caller that gets false
      // cannot tell this case from a real false answer from the bean.
      return false;
   }

   /**
    * isPwdRequiredOnRestore:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Ljava.util.Collection;)Z
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public boolean isPwdRequiredOnRestore(AuthenticationObject ao,
                                         java.util.Collection dnList) throws RemoteException,
                                                                             AuthorizationException,
                                                                             ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 1 is used for both container calls.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 1, d);
         return bean.isPwdRequiredOnRestore(ao,dnList);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 1, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // False on the RemoteException path, as in the other boolean methods.
      return false;
   }

   /**
    * isSynchPasswordExist:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;)Z
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public boolean isSynchPasswordExist(AuthenticationObject ao,
                                       DistinguishedName dn) throws RemoteException,
                                                                    ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 2 is used for both container calls.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 2, d);
         return bean.isSynchPasswordExist(ao,dn);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 2, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // False on the RemoteException path.
      return false;
   }

   /**
    * isAccountCompliant:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Lcom.ibm.itim.dataservices.model.DistinguishedName;Lcom.ibm.itim.common.AttributeValues;)Lcom.ibm.itim.util.Response;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public com.ibm.itim.util.Response isAccountCompliant(AuthenticationObject ao,
                                                        DistinguishedName personDN,
                                                        DistinguishedName profileDN,
                                                        AttributeValues attrs) throws RemoteException,
                                                                                      AuthorizationException,
                                                                                      ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // The four-argument isAccountCompliant uses index 8 and the two-argument one uses 7, so
         // the numbers run opposite to the order in which the overloads appear.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 8, d);
         // Passes personDN first and profileDN second, the reverse of checkAccountCompliance, and
         // returns the bean's Response unchanged.
         return bean.isAccountCompliant(ao,personDN,profileDN,attrs);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 8, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null Response on the RemoteException path.
      return null;
   }

   /**
    * isAccountCompliant:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;)Lcom.ibm.itim.util.Response;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public com.ibm.itim.util.Response isAccountCompliant(AuthenticationObject ao,
                                                        DistinguishedName profileDN) throws RemoteException,
                                                                                            AuthorizationException,
                                                                                            ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 7 belongs to the overload that takes only profileDN.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 7, d);
         return bean.isAccountCompliant(ao,profileDN);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 7, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null Response on the RemoteException path.
      return null;
   }

   /**
    * isPasswordCompliant:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Ljava.lang.String;Lcom.ibm.itim.dataservices.model.DistinguishedName;Ljava.lang.String;Lcom.ibm.itim.dataservices.model.DistinguishedName;)Lcom.ibm.itim.util.Response;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public com.ibm.itim.util.Response isPasswordCompliant(AuthenticationObject ao,
                                                         String passwordToCheck,
                                                         com.ibm.itim.dataservices.model.DistinguishedName personContext,
                                                         String currentPassword,
                                                         com.ibm.itim.dataservices.model.DistinguishedName personDN) throws RemoteException,
                                                                                                                            ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 9 is used for both container calls.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 9, d);
         // Passes the password to check, the person context, the current password and personDN in
         // the declared order. Only ApplicationException is rethrown as checked; anything
         // undeclared is wrapped by the Throwable clause.
         return bean.isPasswordCompliant(ao,passwordToCheck,personContext,currentPassword,personDN);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 9, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null Response on the RemoteException path.
      return null;
   }

   /**
    * remove:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Ljava.util.Date;)J
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public long remove(AuthenticationObject ao,
                      DistinguishedName dn,
                      Date date) throws RemoteException,
                                        ApplicationException,
                                        AuthorizationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // The single-DN remove uses index 30 and the collection overload uses 31.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 30, d);
         return bean.remove(ao,dn,date);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         // The throws clause lists ApplicationException before AuthorizationException, but the
         // catches test AuthorizationException first. The order of a throws list has no effect,
         // while the catch order decides which clause runs.
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 30, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Zero is returned only on the RemoteException path.
      return 0;
   }

   /**
    * remove:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Ljava.util.Collection;Ljava.util.Date;)J
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public long remove(AuthenticationObject ao,
                      java.util.Collection personRefs,
                      Date date) throws RemoteException,
                                        ApplicationException,
                                        AuthorizationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 31 belongs to the overload that takes a collection of person references.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 31, d);
         return bean.remove(ao,personRefs,date);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 31, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Zero on the RemoteException path.
      return 0;
   }

   /**
    * resolveComplianceIssues:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Ljava.util.Collection;)J
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public long resolveComplianceIssues(AuthenticationObject ao,
                                       DistinguishedName dn,
                                       java.util.Collection data) throws RemoteException,
                                                                         AuthorizationException,
                                                                         ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 32 is used for both container calls.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 32, d);
         // The DN and the data collection are passed through, and the bean's long is returned
         // directly.
         return bean.resolveComplianceIssues(ao,dn,data);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 32, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Zero on the RemoteException path.
      return 0;
   }

   /**
    * restore:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Ljava.lang.String;Ljava.util.Date;)J
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public long restore(AuthenticationObject ao,
                       DistinguishedName personDN,
                       String password,
                       Date date) throws RemoteException,
                                         AuthorizationException,
                                         ApplicationException,
                                         InvalidPasswordException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // The three restore overloads use indexes 33, 34 and 35. This one, with a single personDN
         // and a password, is the only one that also declares InvalidPasswordException.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 33, d);
         return bean.restore(ao,personDN,password,date);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (InvalidPasswordException ex)
      {
         // InvalidPasswordException has its own clause in this overload and must stay above
         // ApplicationException.
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 33, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Zero on the RemoteException path.
      return 0;
   }

   /**
    * restore:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Ljava.util.Collection;Ljava.lang.String;Ljava.util.Date;)J
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public long restore(AuthenticationObject ao,
                       java.util.Collection personRefs,
                       String password,
                       Date date) throws RemoteException,
                                         ApplicationException,
                                         AuthorizationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 34 belongs to the overload that takes a collection and a password.
         // InvalidPasswordException is not declared here, so it would be caught by a matching
         // clause below or wrapped by the Throwable clause.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 34, d);
         return bean.restore(ao,personRefs,password,date);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 34, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Zero on the RemoteException path.
      return 0;
   }

   /**
    * restore:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Ljava.util.Collection;Ljava.util.Date;)J
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public long restore(AuthenticationObject ao,
                       java.util.Collection personRefs,
                       Date date) throws RemoteException,
                                         ApplicationException,
                                         AuthorizationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 35 belongs to the overload without a password.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 35, d);
         return bean.restore(ao,personRefs,date);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 35, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Zero on the RemoteException path.
      return 0;
   }

   /**
    * searchOrphanAccountsByFilter:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Ljava.lang.String;Ljava.util.Locale;)Ljava.util.Collection;
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public java.util.Collection searchOrphanAccountsByFilter(AuthenticationObject ao,
                                                            DistinguishedName containerDN,
                                                            String accFilter,
                                                            java.util.Locale locale) throws RemoteException,
                                                                                            ApplicationException,
                                                                                            AuthorizationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 27 is used for both container calls.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 27, d);
         // The container DN, the filter string and the Locale go to the bean unchanged; the filter
         // is not checked here.
         return bean.searchOrphanAccountsByFilter(ao,containerDN,accFilter,locale);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 27, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Null on the RemoteException path.
      return null;
   }

   /**
    * selfClaim:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Ljava.lang.String;)J
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public long selfClaim(AuthenticationObject ao,
                         DistinguishedName personDN,
                         String serviceDN) throws RemoteException,
                                                  AuthorizationException,
                                                  ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 36 is used for both container calls. Here serviceDN is a String, as in the
         // three-argument getAccounts.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 36, d);
         return bean.selfClaim(ao,personDN,serviceDN);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 36, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Zero on the RemoteException path.
      return 0;
   }

   /**
    * suspend:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Ljava.util.Date;)J
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public long suspend(AuthenticationObject ao,
                       DistinguishedName dn,
                       Date date) throws RemoteException,
                                         AuthorizationException,
                                         ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // The single-DN suspend uses index 37 and the collection overload uses 38.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 37, d);
         return bean.suspend(ao,dn,date);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 37, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Zero on the RemoteException path.
      return 0;
   }

   /**
    * suspend:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Ljava.util.Collection;Ljava.util.Date;)J
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public long suspend(AuthenticationObject ao,
                       java.util.Collection personRefs,
                       Date date) throws RemoteException,
                                         ApplicationException,
                                         AuthorizationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 38 belongs to the overload that takes a collection of person references.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 38, d);
         return bean.suspend(ao,personRefs,date);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 38, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Zero on the RemoteException path.
      return 0;
   }

   /**
    * update:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.domain.Account;Ljava.util.Date;)J
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public long update(AuthenticationObject ao,
                      Account acct,
                      Date date) throws RemoteException,
                                        AuthorizationException,
                                        InvalidPasswordException,
                                        EnRoleManagerException,
                                        ApplicationException,
                                        SchemaViolationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 39 is used for both container calls.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 39, d);
         // The Account object and Date go to the bean as given. This method declares the most
         // checked exception types of any here.
         return bean.update(ao,acct,date);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         // Four specific checked types each get a clause above ApplicationException. Moving
         // ApplicationException higher would cause a compile error for any of them that is its
         // subtype.
         d.setCheckedException(ex);
         throw ex;
      }
      catch (InvalidPasswordException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (EnRoleManagerException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (SchemaViolationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 39, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // Zero on the RemoteException path.
      return 0;
   }

   /**
    * validateSynchPassword:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Ljava.lang.String;Lcom.ibm.itim.dataservices.model.DistinguishedName;Lcom.ibm.itim.dataservices.model.DistinguishedName;)Z
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public boolean validateSynchPassword(AuthenticationObject ao,
                                        String password,
                                        DistinguishedName serviceDN,
                                        DistinguishedName personDN) throws RemoteException,
                                                                           ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // The overload with a single password uses index 3, and the one that takes a collection
         // of passwords uses 4.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 3, d);
         // Passes the password, serviceDN and personDN in that order and returns the bean's
         // boolean.
         return bean.validateSynchPassword(ao,password,serviceDN,personDN);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 3, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // False on the RemoteException path.
      return false;
   }

   /**
    * validateSynchPassword:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Ljava.util.Collection;)Z
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public boolean validateSynchPassword(AuthenticationObject ao,
                                        java.util.Collection passwords) throws RemoteException,
                                                                               ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 4 belongs to the collection overload.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 4, d);
         return bean.validateSynchPassword(ao,passwords);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 4, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
      // False on the RemoteException path.
      return false;
   }

   /**
    * Asks the container for the per-call object, keyed by this wrapper. Each forwarding method
    * calls this once, before its try, and passes the result to preInvoke, to postInvoke and to the
    * exception setters.
    */
   public EJSDeployedSupport getDeployedSupport()
   {
      return container.getEJSDeployedSupport(this);
   }

   /**
    * Gives d back to the container. It is called once per call, from the innermost finally, and no
    * forwarding method touches d afterwards.
    */
   public void putDeployedSupport(EJSDeployedSupport d)
   {
      container.putEJSDeployedSupport(d);
   }

   /**
    * adopt:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Lcom.ibm.itim.dataservices.model.DistinguishedName;)V
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public void adopt(AuthenticationObject ao,
                     DistinguishedName dn,
                     DistinguishedName serviceDN) throws RemoteException,
                                                         AuthorizationException,
                                                         ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 40 is used for both container calls; the overload that takes a collection of
         // accounts uses 41.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 40, d);
         // The method returns void, so nothing from the bean is passed back. On success, control
         // just passes through the finally.
         bean.adopt(ao,dn,serviceDN);

      }
      catch (java.rmi.RemoteException ex)
      {
         // With no trailing return in a void method, a RemoteException recorded here leaves the
         // method normally once postInvoke completes, and the caller sees no error.
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 40, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
   }

   /**
    * adopt:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;Ljava.util.Collection;)V
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public void adopt(AuthenticationObject ao,
                     DistinguishedName dn,
                     java.util.Collection accounts) throws RemoteException,
                                                           AuthorizationException,
                                                           ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // Index 41 belongs to the overload that takes a collection of accounts.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 41, d);
         // The DN and the accounts collection go to the bean unchanged.
         bean.adopt(ao,dn,accounts);

      }
      catch (java.rmi.RemoteException ex)
      {
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 41, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
   }

   /**
    * orphan:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Lcom.ibm.itim.dataservices.model.DistinguishedName;)V
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public void orphan(AuthenticationObject ao,
                      DistinguishedName dn) throws RemoteException,
                                                   AuthorizationException,
                                                   ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         // The single-DN orphan uses index 42 and the collection overload uses 43, the highest
         // index in use.
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 42, d);
         bean.orphan(ao,dn);

      }
      catch (java.rmi.RemoteException ex)
      {
         // Recorded without a rethrow; because the method is void, it then returns normally if
         // postInvoke does not throw.
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 42, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
   }

   /**
    * orphan:(Lcom.ibm.itim.apps.ejb.home.AuthenticationObject;Ljava.util.Collection;)V
    * EJSRemoteStatelessenroleejb_AccountManagerHome_b3399a3c
    */
   public void orphan(AuthenticationObject ao,
                      java.util.Collection dnList) throws RemoteException,
                                                          AuthorizationException,
                                                          ApplicationException
   {
      EJSDeployedSupport d = getDeployedSupport();
      try
      {
         AccountManagerBean bean = (AccountManagerBean) container.preInvoke(this, 43, d);
         // Index 43 belongs to the collection overload. A new forwarding method would need 44 or
         // another unused index, kept the same in its preInvoke and postInvoke.
         bean.orphan(ao,dnList);

      }
      catch (java.rmi.RemoteException ex)
      {
         // As in the single-DN orphan, a RemoteException here ends with a normal return once the
         // finally completes.
         d.setUncheckedException(ex);
      }
      catch (AuthorizationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (ApplicationException ex)
      {
         d.setCheckedException(ex);
         throw ex;
      }
      catch (Throwable ex)
      {
         d.setUncheckedException(ex);
         throw new RemoteException("bean method raised unchecked exception", ex);
      }
      finally
      {
         try
         {
            container.postInvoke(this, 43, d);
         }
         finally
         {
            putDeployedSupport(d);
         }
      }
   }
}
