/*
 * Remote EJB interface for organizational roles: permission checks, member and role lookups,
 * attribute rights, and role and membership changes. Every method takes the caller's
 * AuthenticationObject first. Single-member changes take a Date and return a long, while addRole,
 * modifyRole and removeRole return nothing.
 */
package com.ibm.itim.apps.ejb.role;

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
import javax.ejb.EJBObject;

/**
 * Remote interface for managing organizational roles.
 */
public interface OrgRoleManager extends EJBObject {

	/**
	 * The int type is passed through unchanged, and its meaning is not fixed by this interface.
	 */
	public boolean isAddOrgRoleAllowed(AuthenticationObject authObject, DistinguishedName dn, int type) throws RemoteException, AppProcessingException, ApplicationException;

	public boolean isClassOpAllowed(AuthenticationObject authObject, DistinguishedName dn, String operation) throws RemoteException, AppProcessingException, ApplicationException;

	/**
	 * Takes and returns untyped Object arrays, so callers must cast the entries they get back.
	 */
	public Object[] getAccessAllowedPersonDN(AuthenticationObject authObject, Object[] dns, String operation, Collection collection) throws RemoteException, AppProcessingException, ApplicationException;

	public Collection getMemberDN(AuthenticationObject authObject, DistinguishedName dn) throws RemoteException, ApplicationException;

	public Collection getMembers(AuthenticationObject authObject, DistinguishedName dn) throws RemoteException, ApplicationException;

	public Collection getRoleForPerson(AuthenticationObject authObject, DistinguishedName dn) throws RemoteException, ApplicationException, AuthorizationException;

	public Map getAttributeRightsToModify(AuthenticationObject authObject, DistinguishedName dn, DistinguishedName otherDn) throws RemoteException, AppProcessingException, ApplicationException;

	/**
	 * Takes a Collection of DNs and returns one Map, so many entries are answered in one remote
	 * call instead of one call per DN.
	 */
	public Map getBusinessUnit(AuthenticationObject authObject, Collection dns) throws AppProcessingException, ApplicationException, RemoteException;

	/**
	 * The single-member add and remove take two DNs and a Date and return a long. The
	 * removeMemberFromRole overload that takes Collections returns nothing.
	 */
	public long addMemberToRole(AuthenticationObject authObject, DistinguishedName dn, DistinguishedName otherDn, Date date) throws RemoteException, ApplicationException, AuthorizationException;

	public long removeMemberFromRole(AuthenticationObject authObject, DistinguishedName dn, DistinguishedName otherDn, Date date) throws RemoteException, ApplicationException, AuthorizationException;

	public void addRole(AuthenticationObject authObject, DistinguishedName dn, Role role) throws RemoteException, AuthorizationException, SchemaViolationException, ApplicationException;

	public void modifyRole(AuthenticationObject authObject, Role role) throws RemoteException, AuthorizationException, SchemaViolationException, ApplicationException;

	/**
	 * Overloads removeMemberFromRole with a Collection of DNs and a second Collection. Unlike the
	 * single-member form, it can throw AppProcessingException and returns no long.
	 */
	public void removeMemberFromRole(AuthenticationObject authObject, Collection dns, DistinguishedName dn, Date date, Collection collection) throws RemoteException, AppProcessingException, ApplicationException;

	public void removeRole(AuthenticationObject authObject, DistinguishedName dn) throws RemoteException, ApplicationException, AuthorizationException;
}
