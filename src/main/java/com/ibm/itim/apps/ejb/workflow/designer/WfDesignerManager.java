/*
 * Remote interface of the workflow designer bean. It covers permission checks, reading and saving
 * object profile operations, and adding, reading, listing, modifying and removing workflow
 * definitions held as CustomProcess objects. Every method takes the caller's AuthenticationObject
 * first, and most declare EnroleAuthorizationException beside ApplicationException and
 * RemoteException.
 */
package com.ibm.itim.apps.ejb.workflow.designer;

import javax.ejb.EJBObject;

/**
 * Remote interface of the workflow designer session bean.
 */
public interface WfDesignerManager extends EJBObject {

	/**
	 * Has the same parameters as isAttributeOpAllowedAtContainer, and the two list the same
	 * exceptions in a different order.
	 */
	public boolean isAttributeOpAllowed(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName subjectDN, String attrName, String operation) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException;

	public boolean isAttributeOpAllowedAtContainer(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName subjectDN, String attrName, String operation) throws com.ibm.itim.authorization.EnroleAuthorizationException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException;

	/**
	 * A class-level check that takes no attribute name, unlike the two attribute checks above.
	 */
	public boolean isClassOpAllowed(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName subjectDN, String operation) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException;

	/**
	 * Takes the DN, key, profile and operation that saveOperation also takes, but not its value
	 * argument.
	 */
	public boolean isNewOperation(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName dn, String key, String profile, String operation) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException, com.ibm.itim.apps.exception.AppProcessingException;

	/**
	 * Takes a CompoundDN rather than a DistinguishedName, as do isWfDefExist, addWfDef,
	 * getWfDefList and the two person lookups.
	 */
	public boolean isOperationAllowed(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.CompoundDN dn, String operation) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException;

	/**
	 * Declares neither EnroleAuthorizationException nor AppProcessingException, only remote and
	 * application failures.
	 */
	public boolean isProcessRunning(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName workflowDN) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException;

	public boolean isWfDefExist(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.CompoundDN dn, String processId) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException;

	public com.ibm.itim.dataservices.model.DistinguishedName getWfOrganizationDN(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName dn) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.exception.AppProcessingException;

	/**
	 * Returns a DistinguishedName and takes a value string besides the DN, key, profile and
	 * operation. getOperationCustomProcess also takes a value string but no profile.
	 */
	public com.ibm.itim.dataservices.model.DistinguishedName saveOperation(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName dn, String key, String profile, String operation, String value) throws java.rmi.RemoteException, com.ibm.itim.authorization.EnroleAuthorizationException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException;

	/**
	 * Takes a type string in addition to the key and profile, and returns an
	 * ObjectProfileOperation rather than a CustomProcess.
	 */
	public com.ibm.itim.dataservices.model.ObjectProfileOperation getOperation(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName dn, String key, String type, String profile) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException, com.ibm.itim.apps.exception.AppProcessingException;

	/**
	 * The CustomProcess argument crosses a remote call by value, so changes the bean makes to it
	 * reach the caller only through the returned CustomProcess.
	 */
	public com.ibm.itim.dataservices.model.workflow.CustomProcess addWfDef(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.CompoundDN dn, com.ibm.itim.dataservices.model.workflow.CustomProcess customProcess) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException;

	public com.ibm.itim.dataservices.model.workflow.CustomProcess getOperationCustomProcess(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName dn, String key, String operation, String value) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException, com.ibm.itim.apps.exception.AppProcessingException;

	/**
	 * Reads one definition by its DN, the same DN type that removeWfDef, isProcessRunning and
	 * getPolicyNamesByWfProcess take.
	 */
	public com.ibm.itim.dataservices.model.workflow.CustomProcess getWfDef(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName workflowDN) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException;

	/**
	 * Takes its DN as a plain String rather than a DistinguishedName, and returns a String.
	 */
	public String getAccountProfileName(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, String secvCatDn) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException;

	public java.util.Collection getOperationsFromDirectory(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName dn, String key, String profile) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException;

	public java.util.Collection getPolicyNamesByWfProcess(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName workflowDN) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.exception.AppProcessingException;

	/**
	 * Takes an EJB Handle, which the bean can turn back into the EJB object it refers to. Like
	 * getWorkOrderPersonByFilter, it declares only RemoteException and
	 * EnroleAuthorizationException.
	 */
	public java.util.Collection getSysUserPersonByFilter(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.CompoundDN dn, String containerName, javax.ejb.Handle aHandle) throws java.rmi.RemoteException, com.ibm.itim.authorization.EnroleAuthorizationException;

	/**
	 * The boolean flag is passed through unchanged, and its meaning is not fixed by this
	 * interface.
	 */
	public java.util.Collection getWfDefList(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.CompoundDN dn, String containerName, boolean flag) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException;

	public java.util.Collection getWorkOrderPersonByFilter(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.CompoundDN dn, String containerName, javax.ejb.Handle aHandle) throws java.rmi.RemoteException, com.ibm.itim.authorization.EnroleAuthorizationException;

	/**
	 * Returns nothing, so a caller that needs the stored definition reads it again with getWfDef.
	 */
	public void modifyWfDef(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.workflow.CustomProcess customProcess) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException;

	/**
	 * Removes a definition by its DN alone. isProcessRunning takes the same DN and can be asked
	 * first.
	 */
	public void removeWfDef(com.ibm.itim.apps.ejb.home.AuthenticationObject aco, com.ibm.itim.dataservices.model.DistinguishedName workflowDN) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException;
}
