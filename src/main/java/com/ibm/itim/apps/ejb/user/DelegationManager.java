/*
 * Remote EJB interface for delegate operations keyed by a primary DistinguishedName: listing,
 * adding, modifying and removing Delegate entries, asking whether a named operation is allowed,
 * looking up system users by person DN, and checking collections of DNs or system users for
 * delegates. Every method takes the caller's AuthenticationObject first, and each one declares
 * RemoteException, as remote EJB methods must.
 */
package com.ibm.itim.apps.ejb.user;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.Delegate;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Locale;

import javax.ejb.EJBObject;

public interface DelegationManager extends EJBObject {

    public Collection getDelegateList(AuthenticationObject authenticationObject, DistinguishedName primaryDN) throws RemoteException, AppProcessingException, AuthorizationException, EnroleAuthorizationException, ApplicationException;

    /**
     * Only addDelegate takes a Locale; the other operations take none.
     */
    public void addDelegate(AuthenticationObject authenticationObject, DistinguishedName primaryDN, Delegate delegate, Locale locale) throws RemoteException, AppProcessingException, AuthorizationException, EnroleAuthorizationException, ApplicationException;

    /**
     * Receives the Delegate as it was and the Delegate to replace it with, rather than a single
     * updated value.
     */
    public void modifyDelegate(AuthenticationObject authenticationObject, DistinguishedName primaryDN, Delegate originalDelegate, Delegate newDelegate) throws RemoteException, AppProcessingException, AuthorizationException, EnroleAuthorizationException, ApplicationException;

    public void removeDelegate(AuthenticationObject authenticationObject, DistinguishedName primaryDN, Delegate delegate) throws RemoteException, AppProcessingException, AuthorizationException, EnroleAuthorizationException, ApplicationException;

    public boolean isDelegateOperationAllowed(AuthenticationObject authenticationObject, DistinguishedName primaryDN, String operationName) throws RemoteException, AppProcessingException, AuthorizationException, EnroleAuthorizationException, ApplicationException;

    /**
     * Unlike the other methods, this one declares neither AppProcessingException nor
     * EnroleAuthorizationException, so callers handle a narrower set of checked exceptions.
     */
    public Collection getSystemUserByPersonDN(AuthenticationObject authenticationObject, DistinguishedName personDN) throws AuthorizationException, ApplicationException, RemoteException;
    
    /**
     * Both check methods take a Collection and return a Collection; these raw-typed signatures do
     * not fix the element types.
     */
    public Collection checkForDelegates(AuthenticationObject authenticationObject, Collection dnSet) throws RemoteException, AppProcessingException, AuthorizationException, ApplicationException, EnroleAuthorizationException;

	public Collection checkSystemUsersForDelegates(AuthenticationObject authenticationObject, Collection systemUsersDNSet) throws RemoteException, AppProcessingException, AuthorizationException, ApplicationException, EnroleAuthorizationException;
}
