/*
 * Remote EJB interface for managing access rights and authorization owners of a domain and for
 * looking up a target's organization and a domain's custom classes, attribute names and
 * categories. Each method takes the caller's AuthenticationObject first. The methods that read or
 * change access rights and owners also declare AuthorizationException, while getOrgDN and the
 * lookups after it declare only RemoteException and ApplicationException.
 */
package com.ibm.itim.apps.ejb.organization;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

/**
 * Processes access rights requests
 */

public interface ACIManager extends EJBObject {

	// Authorization types for this interface
    public static final String DOMAIN_ADMIN = "domainAdmin";
    /**
     * Authorization type names, held as plain string values.
     */
    public static final String ADMINISTRATOR = "administrator";
    public static final String SELF = "self";
    public static final String SUPERVISOR = "supervisor";
    public static final String  SPONSOR = "sponsor";

   // gets the collection of access right names.
   public Collection getAccessRightList(AuthenticationObject oAuthObj, DistinguishedName domainDN)
      throws RemoteException, ApplicationException, AuthorizationException;

   // get the access right.
   public AccessRight getAccessRight(AuthenticationObject oAuthObj,
      DistinguishedName domainDN, String name)
      throws RemoteException, ApplicationException, AuthorizationException;

   // add authorization owners
     public void addAuthorizationOwner(
         AuthenticationObject oAuthObj, DistinguishedName domainDn,
         Collection authOwnerCollection)
      throws RemoteException, ApplicationException, AuthorizationException ;

   /**
    * Counterpart of addAuthorizationOwner, taking the same domain DN and a collection of owners to
    * remove.
    */
   public void removeAuthorizationOwner(AuthenticationObject oAuthObj,
      DistinguishedName domainDn, Collection authOwnerCollection)
     throws RemoteException, ApplicationException, AuthorizationException;

   /**
    * Returns the owners of the domain, the set that addAuthorizationOwner and
    * removeAuthorizationOwner change.
    */
   public Collection getAuthorizationOwners(AuthenticationObject oAuthObj,
      DistinguishedName domainDn)
     throws RemoteException, ApplicationException, AuthorizationException ;

   /**
    * Adds a single AccessRight object to the domain.
    */
   public void addAccessRight(AuthenticationObject oAuthObj,
      DistinguishedName domainDN, AccessRight accessRight)
      throws RemoteException, ApplicationException, AuthorizationException;

   /**
    * Receives both the existing access right and its replacement, unlike removeAccessRight, which
    * needs only names.
    */
   public void modifyAccessRight(AuthenticationObject oAuthObj,
      DistinguishedName domainDN, AccessRight oldAccessRight, AccessRight newAccessRight)
      throws RemoteException, ApplicationException, AuthorizationException  ;

   /**
    * Removes a whole collection of access rights in one call, each identified by name.
    */
   public void removeAccessRight(AuthenticationObject oAuthObj,
      DistinguishedName domainDN, Collection accessRightNames)
      throws RemoteException, ApplicationException, AuthorizationException;

   /*
    * Get the organizationDN containing the target object.
    */
   public DistinguishedName getOrgDN(AuthenticationObject oAuthObj, DistinguishedName targetDN)
      throws RemoteException, ApplicationException ;

   /**
    * This and the next two lookups identify the domain by a plain name string instead of a
    * DistinguishedName.
    */
   public Collection getCustomClasses(AuthenticationObject oAuthenticationObject, String domainName)
     throws RemoteException, ApplicationException;

   public Collection getAllAttributeNames(AuthenticationObject oAuthenticationObject, String domainName)
      throws RemoteException, ApplicationException;

   public String getCategory(AuthenticationObject oAuthenticationObject, String domainName)
      throws RemoteException, ApplicationException;

   /**
    * Takes no domain argument, unlike getCategory, which returns the category for one domain name.
    */
   public Collection getAllCategories(AuthenticationObject oAuthenticationObject)
        throws RemoteException, ApplicationException;

   /**
    * @return true if the user is the system administrator
    */
   public boolean isSystemAdmin(AuthenticationObject oAuthenticationObject)
       throws RemoteException, ApplicationException;
}
