/*
 * Remote interface for system role administration. It covers listing, creating, modifying and
 * removing roles, adding and removing member users (now or from a given date), and authorization
 * queries on class operations, attribute modify rights and role changes. Every method takes the
 * caller's AuthenticationObject first and declares RemoteException, as EJBObject remote methods
 * must.
 */
package com.ibm.itim.apps.ejb.role;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.SystemRole;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.ejb.EJBObject;
import javax.ejb.Handle;

public interface SystemRoleManager extends EJBObject {

	/**
	 * The raw Collection has no element type, so callers must know what the bean puts in it.
	 */
	public Collection getSystemRoleList(AuthenticationObject anAuth, DistinguishedName roleDN)
		throws ApplicationException, RemoteException;

	/**
	 * Create a role from a SystemRole a object.
	 *
	 * The data for an existing role can be retrieved using:
	 * com.ibm.itim.dataservices.model
	 *      SystemRoleSearch#lookup(DistinguishedName)
	 * @param roleDescription
	 * 				description about the role to be added,
	 *                the description must contain a DN and a role name
	 *@param roleDN
	 * @return boolean - true - if addition was successful
	 *                   false - otherwise
	 * @throws ApplicationException
	 * @throws AuthorizationException
	 */

	public boolean addSystemRole(AuthenticationObject anAuth, SystemRole roleDescription, DistinguishedName roleDN)
		throws ApplicationException, AuthorizationException, RemoteException;

	/**
	 * Returns nothing, so failure is reported only through the declared exceptions.
	 */
	public void removeSystemRole(AuthenticationObject anAuth, DistinguishedName roleDN)
		throws ApplicationException, AuthorizationException, RemoteException;

	public Collection getMembers(AuthenticationObject anAuth, DistinguishedName roleDN)
		throws RemoteException, ApplicationException;

	/**
	 * This overload also takes an EJB Handle, a serializable reference from which a bean can be
	 * obtained again.
	 */
	public Collection getMembers(AuthenticationObject anAuth, Handle handle, DistinguishedName roleDN)
		throws ApplicationException, RemoteException;

	/**
	 * Takes an array of user DNs but returns a single boolean for the whole call.
	 */
	public boolean addUserToSystemRole(
		AuthenticationObject anAuth,
		DistinguishedName userDN[],
		DistinguishedName roleDN)
		throws ApplicationException, AuthorizationException, RemoteException;

	public void removeUserFromSystemRole(
		AuthenticationObject anAuth,
		DistinguishedName userDN[],
		DistinguishedName roleDN)
		throws ApplicationException, AuthorizationException, RemoteException;

	/**
	 * Changes a role's description and its maxLimit value in one call.
	 */
	public void modifySystemRole(
		AuthenticationObject anAuth,
		DistinguishedName roleDN,
		String description,
		int maxLimit)
		throws ApplicationException, AuthorizationException, RemoteException;

	/**
	 * Adds users as of the given start date.
	 */
	public boolean addUserToSystemRole(
		AuthenticationObject anAuth,
		DistinguishedName userDN[],
		DistinguishedName roleDN,
		Date start)
		throws ApplicationException, AuthorizationException, RemoteException;

	/**
	 * Removes users as of the given end date.
	 */
	public void removeUserFromSystemRole(
		AuthenticationObject anAuth,
		DistinguishedName userDN[],
		DistinguishedName roleDN,
		Date end)
		throws ApplicationException, AuthorizationException, RemoteException;

	/**
	 * Returns one boolean for the whole collection of group DNs, not one per group.
	 */
	public boolean areEmptyGroups(AuthenticationObject anAuth, Collection groupDNList)
		throws ApplicationException, AuthorizationException, RemoteException;

	public Collection getSystemUserByPersonDN(AuthenticationObject anAuth, DistinguishedName personDN)
		throws ApplicationException, RemoteException;

	public Collection getAllSystemAdminUsers(AuthenticationObject anAuth)
		throws ApplicationException, RemoteException;

	/**
	 * Returns a raw Map, so key and value types come from the implementation.
	 */
	public Map getAttributeRightsToModify(
		AuthenticationObject anAuth,
		DistinguishedName authRoleDN,
		DistinguishedName requestorDN)
		throws ApplicationException, RemoteException;

	public DistinguishedName getSystemAdminRoleDN(AuthenticationObject anAuth)
		throws ApplicationException, AuthorizationException, RemoteException;

	public boolean isClassOperationAllowed(
		AuthenticationObject anAuth,
		DistinguishedName targetDN,
		String className,
		String operation)
		throws ApplicationException, RemoteException;
	/**
	 * This overload leaves out the operation argument.
	 */
	public boolean isClassOperationAllowed(
		AuthenticationObject anAuth,
		DistinguishedName targetDN,
		String className)
		throws ApplicationException, RemoteException;
		

	/**
	 * Answers for a single user DN and may fail with ApplicationException.
	 */
	public boolean isUserRoleChangeAllowed(AuthenticationObject anAuth, DistinguishedName userDN)
		throws ApplicationException, RemoteException;

}
