/*
 * Remote EJB interface for reading, adding, modifying and removing dynamic roles. Every method
 * takes the caller's AuthenticationObject first and declares RemoteException, since each call
 * crosses to the container. The three changes take a rejection checkpoint Date and return a long,
 * while the reads return a DynamicRole or a Map of attribute rights.
 */
package com.ibm.itim.apps.ejb.role;

import java.rmi.RemoteException;
import javax.ejb.EJBObject;

/**
 * Remote interface for managing dynamic roles.
 */
public interface DynamicRoleManager extends EJBObject {

	public com.ibm.itim.dataservices.model.domain.DynamicRole getDynamicRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject,com.ibm.itim.dataservices.model.DistinguishedName dnName) throws RemoteException,com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException;

	/**
	 * Takes both the role's DN and a parent path DN, unlike getAttributeRightsToModify, which
	 * names its second entry as a String.
	 */
	public java.util.Map getAttributeRights(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject,com.ibm.itim.dataservices.model.DistinguishedName dnName,com.ibm.itim.dataservices.model.DistinguishedName dnParentPath) throws RemoteException,com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException;

	public java.util.Map getAttributeRightsToModify(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject,com.ibm.itim.dataservices.model.DistinguishedName dnName,String sDn) throws RemoteException,com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException;

	/**
	 * The new role goes under ouDn, and schema problems surface as SchemaViolationException, apart
	 * from AuthorizationException.
	 */
	public long addRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject,com.ibm.itim.dataservices.model.DistinguishedName ouDn,com.ibm.itim.dataservices.model.domain.DynamicRole dynamicRole,java.util.Date rejectionCheckpoint) throws RemoteException,com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.SchemaViolationException, com.ibm.itim.apps.ApplicationException;

	public long modifyRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject,com.ibm.itim.dataservices.model.domain.DynamicRole dynamicRole,java.util.Date rejectionCheckpoint) throws RemoteException,com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.SchemaViolationException, com.ibm.itim.apps.ApplicationException;

	/**
	 * Removal names the role only by its DN, so no DynamicRole object is needed.
	 */
	public long removeRole(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject,com.ibm.itim.dataservices.model.DistinguishedName dynamicRoleDN,java.util.Date rejectionCheckpoint) throws RemoteException,com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException;
}
