/*
 * Forwards each OrgRoleManager method to OrgRoleManagerBean through the container, passing the
 * arguments and return value through unchanged. A call takes a support object with
 * getDeployedSupport and hands its byte id to preInvoke. It casts the result to
 * OrgRoleManagerBean, invokes the same-named method, then runs postInvoke and putDeployedSupport
 * in nested finally blocks. Declared checked exceptions are recorded with setCheckedException and
 * rethrown. Any other Throwable is recorded with setUncheckedException and wrapped in a
 * RemoteException. The fourteen delegating methods use ids 0 through 13, one each.
 */
package com.ibm.itim.apps.ejb.role;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Role;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Declares no fields; container comes from EJSWrapper, and each call's support object and result
 * are held in locals.
 */
public class EJSRemoteStatelessenroleejb_OrgRoleManagerHome_313bb962 extends EJSWrapper
                implements OrgRoleManager
{

        public EJSRemoteStatelessenroleejb_OrgRoleManagerHome_313bb962()
            throws RemoteException
        {
        }

        /**
         * Every delegating method here takes and returns its support object through this method
         * and putDeployedSupport rather than on container directly, so changing these two changes
         * it for all fourteen.
         */
        public EJSDeployedSupport getDeployedSupport()
        {
            EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
            return ejsdeployedsupport;
        }

        /**
         * Each method calls this in its innermost finally, so the object taken at the start goes
         * back whether the bean call returned, threw, or postInvoke failed.
         */
        public void putDeployedSupport(EJSDeployedSupport ejsdeployedsupport)
        {
            container.putEJSDeployedSupport(ejsdeployedsupport);
        }

        /**
         * Delegates with id 0, passing the int type through and returning the bean's boolean.
         */
        public boolean isAddOrgRoleAllowed(AuthenticationObject authObject,
                                           DistinguishedName dn, int type)
            throws RemoteException, AppProcessingException, ApplicationException
        {
            // Taken before the try, so a failure here leaves nothing to release and the finally is
            // never entered.
            EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
            byte beanMethodId = 0;
            boolean result = false;
            try
            {
              // preInvoke is inside the try, so its own failures also go through the catch clauses
              // and still reach postInvoke with id 0.
              result = ((OrgRoleManagerBean)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).isAddOrgRoleAllowed(authObject, dn, type);
            } catch (RemoteException rx) {
                ejsdeployedsupport.setUncheckedException(rx);
            } catch (AppProcessingException ex) {
                // AppProcessingException and ApplicationException are both declared, so each is
                // recorded as checked and rethrown without wrapping.
                ejsdeployedsupport.setCheckedException(ex);
                throw ex;
            } catch (ApplicationException ex) {
                ejsdeployedsupport.setCheckedException(ex);
                throw ex;
            } catch (Throwable ex) {
                // Any other Throwable, such as a runtime exception or an error from the bean, is
                // recorded as unchecked and reaches the caller as a RemoteException whose cause is
                // the original.
                ejsdeployedsupport.setUncheckedException(ex);
                throw new RemoteException("bean method raised unchecked exception", ex);
            } finally {
                // Nested so that putDeployedSupport runs even when postInvoke throws; without it
                // the support object would never go back.
                try {
                    container.postInvoke(this, beanMethodId, ejsdeployedsupport);
                } finally {
                    // Goes through this wrapper's own putDeployedSupport rather than container,
                    // matching how the support object was obtained.
                    putDeployedSupport(ejsdeployedsupport);
                }
            }
            return result;
        }

        /**
         * Same flow and exceptions as isAddOrgRoleAllowed, with id 1 and a String operation in
         * place of the int type.
         */
        public boolean isClassOpAllowed(AuthenticationObject authObject,
                                        DistinguishedName dn, String operation)
            throws RemoteException, AppProcessingException, ApplicationException
        {
            EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
             byte beanMethodId = 1;
             boolean result = false;
            try{
                 result = ((OrgRoleManagerBean)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).isClassOpAllowed(authObject, dn, operation);
            } catch (RemoteException rx) {
                 ejsdeployedsupport.setUncheckedException(rx);
            } catch (AppProcessingException ex) {
                 ejsdeployedsupport.setCheckedException(ex);
                 throw ex;
            } catch (ApplicationException ex) {
                 ejsdeployedsupport.setCheckedException(ex);
                 throw ex;
            } catch (Throwable ex) {
                 ejsdeployedsupport.setUncheckedException(ex);
                 throw new RemoteException("bean method raised unchecked exception", ex);
            } finally {
                 try {
                        // postInvoke sits in a finally, so it runs after the bean returns, after a
                        // checked exception is rethrown, and after an unchecked one is wrapped.
                        container.postInvoke(this, beanMethodId, ejsdeployedsupport);
                 } finally {
                      putDeployedSupport(ejsdeployedsupport);
                 }
            }
        return result;
        }

        /**
         * Id 2; the dns array, operation and collection reach the bean exactly as received, and
         * the array the bean returns is handed back directly.
         */
        public Object[] getAccessAllowedPersonDN(AuthenticationObject authObject, Object[] dns,
                                                 String operation, Collection collection)
            throws RemoteException, AppProcessingException, ApplicationException
        {
            EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
             byte beanMethodId = 2;
             Object[] result = (Object[])null;
            try{
                // If preInvoke returns something other than an OrgRoleManagerBean, the cast throws
                // ClassCastException inside the try, and the Throwable clause turns it into a
                // RemoteException.
                result = ((OrgRoleManagerBean)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).getAccessAllowedPersonDN(authObject, dns, operation, collection);
            } catch (RemoteException rx) {
                ejsdeployedsupport.setUncheckedException(rx);
            } catch (AppProcessingException ex) {
                ejsdeployedsupport.setCheckedException(ex);
                throw ex;
            } catch (ApplicationException ex) {
                 ejsdeployedsupport.setCheckedException(ex);
                 throw ex;
            } catch (Throwable ex) {
                 ejsdeployedsupport.setUncheckedException(ex);
                 throw new RemoteException("bean method raised unchecked exception", ex);
            } finally {
                 try {
                        container.postInvoke(this, beanMethodId, ejsdeployedsupport);
                 } finally {
                      putDeployedSupport(ejsdeployedsupport);
                 }
            }
            return result;
        }

    /**
     * Id 3; only ApplicationException is declared as checked here, so one checked clause sits
     * between the RemoteException and Throwable clauses.
     */
    public Collection getMemberDN(AuthenticationObject authObject, DistinguishedName dn)
            throws RemoteException, ApplicationException
    {
            EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
             byte beanMethodId = 3;
             Collection result = null;
            try{
             result = ((OrgRoleManagerBean)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).getMemberDN(authObject, dn);
            } catch (RemoteException rx) {
                ejsdeployedsupport.setUncheckedException(rx);
            } catch (ApplicationException ex) {
                 ejsdeployedsupport.setCheckedException(ex);
                 throw ex;
            } catch (Throwable ex) {
                 ejsdeployedsupport.setUncheckedException(ex);
                 throw new RemoteException("bean method raised unchecked exception", ex);
            } finally {
                 try {
                        container.postInvoke(this, beanMethodId, ejsdeployedsupport);
                 } finally {
                      putDeployedSupport(ejsdeployedsupport);
                 }
            }
        return result;
    }

   /**
    * Same argument list, exceptions and return type as getMemberDN, with id 4.
    */
   public Collection getMembers(AuthenticationObject authObject, DistinguishedName dn)
            throws RemoteException, ApplicationException
   {
           EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
           byte beanMethodId = 4;
           Collection result = null;
           try{
                result = ((OrgRoleManagerBean)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).getMembers(authObject, dn);
           } catch (RemoteException rx) {
                ejsdeployedsupport.setUncheckedException(rx);
           } catch (ApplicationException ex) {
                ejsdeployedsupport.setCheckedException(ex);
                throw ex;
           } catch (Throwable ex) {
                ejsdeployedsupport.setUncheckedException(ex);
                throw new RemoteException("bean method raised unchecked exception", ex);
           } finally {
                try {
                     container.postInvoke(this, beanMethodId, ejsdeployedsupport);
                } finally {
                     putDeployedSupport(ejsdeployedsupport);
                }
          }
          return result;
   }

   /**
    * Id 5; declares AuthorizationException alongside ApplicationException, and both are recorded
    * as checked and rethrown unwrapped.
    */
   public Collection getRoleForPerson(AuthenticationObject authObject, DistinguishedName dn)
                throws RemoteException, ApplicationException, AuthorizationException
   {
               EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
               byte beanMethodId = 5;
               Collection result = null;
               try{
                     // Whatever Collection the bean returns, including null, is passed back
                     // unchanged.
                     result = ((OrgRoleManagerBean)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).getRoleForPerson(authObject, dn);
               } catch (RemoteException rx) {
                     ejsdeployedsupport.setUncheckedException(rx);
               } catch (AuthorizationException ex) {
                    ejsdeployedsupport.setCheckedException(ex);
                    throw ex;
               } catch (ApplicationException ex) {
                    ejsdeployedsupport.setCheckedException(ex);
                    throw ex;
               } catch (Throwable ex) {
                    ejsdeployedsupport.setUncheckedException(ex);
                    throw new RemoteException("bean method raised unchecked exception", ex);
               } finally {
                    try {
                         container.postInvoke(this, beanMethodId, ejsdeployedsupport);
                    } finally {
                         putDeployedSupport(ejsdeployedsupport);
                    }
               }
               return result;
   }

   /**
    * Id 6; takes two distinguished names and returns the Map produced by the bean.
    */
   public Map getAttributeRightsToModify(AuthenticationObject authObject, DistinguishedName dn, DistinguishedName otherDn)
            throws RemoteException, AppProcessingException, ApplicationException
   {
              EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
               byte beanMethodId = 6;
               Map result = null;
               try{
                    // dn is forwarded as the second argument and otherDn as the third, so swapping
                    // them here would swap them in the bean call.
                    result = ((OrgRoleManagerBean)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).getAttributeRightsToModify(authObject, dn, otherDn);
               } catch (RemoteException rx) {
                   ejsdeployedsupport.setUncheckedException(rx);
               } catch (AppProcessingException ex) {
                   ejsdeployedsupport.setCheckedException(ex);
                   throw ex;
               } catch (ApplicationException ex) {
                   ejsdeployedsupport.setCheckedException(ex);
                   throw ex;
               } catch (Throwable ex) {
                   ejsdeployedsupport.setUncheckedException(ex);
                   throw new RemoteException("bean method raised unchecked exception", ex);
               } finally {
                   try {
                        container.postInvoke(this, beanMethodId, ejsdeployedsupport);
                   } finally {
                       putDeployedSupport(ejsdeployedsupport);
                   }
               }
            return result;
    }

  /**
   * Id 7; passes a Collection of dns and returns the bean's Map.
   */
  public Map getBusinessUnit(AuthenticationObject authObject, Collection dns)
            throws AppProcessingException, ApplicationException, RemoteException
  {
               EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
               byte beanMethodId = 7;
               Map result = null;
               try{
                   result = ((OrgRoleManagerBean)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).getBusinessUnit(authObject, dns);
               } catch (AppProcessingException ex) {
                   ejsdeployedsupport.setCheckedException(ex);
                   throw ex;
               } catch (ApplicationException ex) {
                   ejsdeployedsupport.setCheckedException(ex);
                   throw ex;
               } catch (RemoteException rx) {
                   ejsdeployedsupport.setUncheckedException(rx);
               } catch (Throwable ex) {
                   ejsdeployedsupport.setUncheckedException(ex);
                   throw new RemoteException("bean method raised unchecked exception", ex);
               } finally {
                   try {
                      // postInvoke gets id 7 here, the same value preInvoke got, whichever clause
                      // ran.
                      container.postInvoke(this, beanMethodId, ejsdeployedsupport);
                   } finally {
                       putDeployedSupport(ejsdeployedsupport);
                  }
          }
        return result;
  }

   /**
    * Id 8; the Date is passed to the bean untouched, and the long the bean returns is returned.
    */
   public long addMemberToRole(AuthenticationObject authObject, DistinguishedName dn, DistinguishedName otherDn, Date date)
            throws RemoteException, ApplicationException, AuthorizationException
   {
               EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
               byte beanMethodId = 8;
               long result = 0;
               try{
                     result = ((OrgRoleManagerBean)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).addMemberToRole(authObject, dn, otherDn, date);
               } catch (RemoteException rx) {
                     ejsdeployedsupport.setUncheckedException(rx);
               } catch (AuthorizationException ex) {
                     ejsdeployedsupport.setCheckedException(ex);
                     throw ex;
               } catch (ApplicationException ex) {
                     ejsdeployedsupport.setCheckedException(ex);
                     throw ex;
               } catch (Throwable ex) {
                     ejsdeployedsupport.setUncheckedException(ex);
                     throw new RemoteException("bean method raised unchecked exception", ex);
               } finally {
                     try {
                          container.postInvoke(this, beanMethodId, ejsdeployedsupport);
                     } finally {
                          putDeployedSupport(ejsdeployedsupport);
                     }
               }
              return result;
    }

  /**
   * Four-argument overload with id 9; the five-argument overload further down uses 12, so each
   * overload gives preInvoke and postInvoke its own id.
   */
  public long removeMemberFromRole(AuthenticationObject authObject,
                                         DistinguishedName dn, DistinguishedName otherDn, Date date)
          throws RemoteException, ApplicationException, AuthorizationException
  {
              EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
               byte beanMethodId = 9;
               long result = 0;
               try{
                 // Java picks the bean's four-argument removeMemberFromRole here from the static
                 // types DistinguishedName, DistinguishedName and Date; the five-argument call
                 // below resolves to the other overload.
                 result = ((OrgRoleManagerBean)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).removeMemberFromRole(authObject, dn, otherDn, date);
               } catch (RemoteException rx) {
                    ejsdeployedsupport.setUncheckedException(rx);
               } catch (AuthorizationException ex) {
                     ejsdeployedsupport.setCheckedException(ex);
                     throw ex;
               } catch (ApplicationException ex) {
                     ejsdeployedsupport.setCheckedException(ex);
                     throw ex;
               } catch (Throwable ex) {
                     ejsdeployedsupport.setUncheckedException(ex);
                     throw new RemoteException("bean method raised unchecked exception", ex);
               } finally {
                try {
                     container.postInvoke(this, beanMethodId, ejsdeployedsupport);
                 } finally {
                      putDeployedSupport(ejsdeployedsupport);
                 }
              }
              return result;
   }

   /**
    * Id 10; returns nothing and declares three checked types, AuthorizationException,
    * SchemaViolationException and ApplicationException, each recorded and rethrown.
    */
   public void addRole(AuthenticationObject authObject, DistinguishedName dn,
                                      Role role)
          throws RemoteException, AuthorizationException, SchemaViolationException, ApplicationException
   {
               EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
               byte beanMethodId = 10;
               try{
                    ((OrgRoleManagerBean)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).addRole(authObject, dn, role);
               } catch (RemoteException rx) {
                    ejsdeployedsupport.setUncheckedException(rx);
               } catch (AuthorizationException ex) {
                    ejsdeployedsupport.setCheckedException(ex);
                    throw ex;
               } catch (SchemaViolationException ex) {
                    // SchemaViolationException has its own clause, so it is recorded as checked
                    // and rethrown rather than wrapped like types not listed.
                    ejsdeployedsupport.setCheckedException(ex);
                    throw ex;
               } catch (ApplicationException ex) {
                    ejsdeployedsupport.setCheckedException(ex);
                    throw ex;
               } catch (Throwable ex) {
                    ejsdeployedsupport.setUncheckedException(ex);
                    throw new RemoteException("bean method raised unchecked exception", ex);
               } finally {
                    try {
                         container.postInvoke(this, beanMethodId, ejsdeployedsupport);
                    } finally {
                         putDeployedSupport(ejsdeployedsupport);
                    }
               }
    }

   /**
    * Id 11; takes only the Role, with no distinguished name, and otherwise handles exceptions
    * exactly like addRole.
    */
   public void modifyRole(AuthenticationObject authObject, Role role)
          throws RemoteException, AuthorizationException, SchemaViolationException, ApplicationException
   {
               EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
               byte beanMethodId = 11;
               try{
                    ((OrgRoleManagerBean)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).modifyRole(authObject, role);
               } catch (RemoteException rx) {
                    ejsdeployedsupport.setUncheckedException(rx);
               } catch (AuthorizationException ex) {
                    ejsdeployedsupport.setCheckedException(ex);
                    throw ex;
               } catch (SchemaViolationException ex) {
                    ejsdeployedsupport.setCheckedException(ex);
                    throw ex;
               } catch (ApplicationException ex) {
                    ejsdeployedsupport.setCheckedException(ex);
                    throw ex;
               } catch (Throwable ex) {
                    ejsdeployedsupport.setUncheckedException(ex);
                    throw new RemoteException("bean method raised unchecked exception", ex);
               } finally {
                    try {
                         // postInvoke runs here even when the bean throws
                         // SchemaViolationException, because the rethrow happens inside the try
                         // that this finally closes.
                         container.postInvoke(this, beanMethodId, ejsdeployedsupport);
                    } finally {
                         putDeployedSupport(ejsdeployedsupport);
                    }
               }
        }

  /**
   * Five-argument overload with id 12; like the id 9 overload it takes a Date, but it returns
   * nothing and declares AppProcessingException instead of AuthorizationException.
   */
  public void removeMemberFromRole(AuthenticationObject authObject, Collection dns,
                                          DistinguishedName dn, Date date, Collection collection)
            throws RemoteException, AppProcessingException, ApplicationException
  {
            EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
            byte beanMethodId = 12;
            try{
                ((OrgRoleManagerBean)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).removeMemberFromRole(authObject, dns, dn, date, collection);
            } catch (RemoteException rx) {
                ejsdeployedsupport.setUncheckedException(rx);
            } catch (AppProcessingException ex) {
               ejsdeployedsupport.setCheckedException(ex);
               throw ex;
            } catch (ApplicationException ex) {
               ejsdeployedsupport.setCheckedException(ex);
               throw ex;
            } catch (Throwable ex) {
               ejsdeployedsupport.setUncheckedException(ex);
               throw new RemoteException("bean method raised unchecked exception", ex);
            }finally {
               try {
                    // Receives id 12, the same as preInvoke above, which keeps this call apart
                    // from the id 9 overload.
                    container.postInvoke(this, beanMethodId, ejsdeployedsupport);
               } finally {
                    putDeployedSupport(ejsdeployedsupport);
               }
            }
  }

  /**
   * Id 13, the last one; same checked exceptions as getRoleForPerson, with no return value.
   */
  public void removeRole(AuthenticationObject authObject, DistinguishedName dn)
            throws RemoteException, ApplicationException, AuthorizationException
  {
             EJSDeployedSupport ejsdeployedsupport = getDeployedSupport();
             byte beanMethodId = 13;
             try{
                 ((OrgRoleManagerBean)container.preInvoke(this, beanMethodId, ejsdeployedsupport)).removeRole(authObject, dn);
             } catch (RemoteException rx) {
                 ejsdeployedsupport.setUncheckedException(rx);
             } catch (AuthorizationException ex) {
                 ejsdeployedsupport.setCheckedException(ex);
                 throw ex;
             } catch (ApplicationException ex) {
                 ejsdeployedsupport.setCheckedException(ex);
                 throw ex;
             } catch (Throwable ex) {
                 // Recorded before the wrap, so the support object already holds the failure when
                 // postInvoke runs in the finally below.
                 ejsdeployedsupport.setUncheckedException(ex);
                 throw new RemoteException("bean method raised unchecked exception", ex);
             }finally {
                 try {
                    container.postInvoke(this, beanMethodId, ejsdeployedsupport);
                 } finally {
                     // The last step of every call here: the support object goes back to the
                     // container after postInvoke, whatever happened before.
                     putDeployedSupport(ejsdeployedsupport);
                 }
             }
 }

}
