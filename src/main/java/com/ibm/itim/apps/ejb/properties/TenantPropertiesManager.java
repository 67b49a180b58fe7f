/*
 * Declares the remote business methods a client calls through the EJB container to read and write
 * per-tenant settings: DirectorySystem properties, challenges, the password-synch flag,
 * POConfiguration and its notification template, and reminder workflow settings. Every method
 * takes an AuthenticationObject first, identifying the caller. Tenant-scoped calls address the
 * tenant by DistinguishedName or by name string, while the PO and workflow calls take no tenant
 * argument. Getters and setters come in pairs that exchange whole value objects, so a client reads
 * an object, changes it and sends it back.
 */
package com.ibm.itim.apps.ejb.properties;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.NotificationTemplate;
import com.ibm.itim.dataservices.model.domain.POConfiguration;
import com.ibm.itim.dataservices.model.domain.WorkflowConfiguration;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

/*
Remote interface for TenantPropertiesManager.
*/
public interface TenantPropertiesManager 
extends EJBObject{
	/**
	 * The tenant is addressed by DistinguishedName here. As an EJB remote call, properties is
	 * passed by value, so the server works on its own copy.
	 */
	public void setProperties(AuthenticationObject authenticationObject,
			DistinguishedName tenantdn, DirectorySystem properties)
	throws RemoteException, ApplicationException,
	AppProcessingException, AuthorizationException, EnroleAuthorizationException;

	/**
	 * Returns a copy passed by value, so edits to it take effect only once it is sent back through
	 * setProperties.
	 */
	public DirectorySystem getProperties(
			AuthenticationObject authenticationObject,
			DistinguishedName tenantdn) throws RemoteException,
			ApplicationException, AppProcessingException, AuthorizationException,
			EnroleAuthorizationException;

	/**
	 * Carries no tenant argument, unlike setProperties, so any tenant context must come from the
	 * DirectorySystem itself.
	 */
	public void setDirectorySystem(AuthenticationObject authenticationObject,
			DirectorySystem directorySystem) throws AppProcessingException, 
			AuthorizationException, RemoteException, EnroleAuthorizationException, ApplicationException;

	public DirectorySystem getDirectorySystem(
			AuthenticationObject authenticationObject, String tenantName) throws AppProcessingException, AuthorizationException,
	RemoteException, ApplicationException;

	/**
	 * challenges is a raw Collection, so its element type is not checked at compile time;
	 * getChallenges returns the same raw type.
	 */
	public void setChallenges(AuthenticationObject ae, String tenantName,
			Collection challenges) throws AppProcessingException, AuthorizationException,
	RemoteException, ApplicationException;

	public Collection getChallenges(AuthenticationObject ae, String tenantName) throws AppProcessingException, AuthorizationException,
	RemoteException, ApplicationException;

	/**
	 * Answers a single yes/no setting for the tenant named by string, rather than returning a
	 * whole configuration object.
	 */
	public boolean isPasswordSynchEnabled(AuthenticationObject ae, String tenantName)
	throws AppProcessingException, AuthorizationException, RemoteException, ApplicationException;

	public void setPOConfiguration(AuthenticationObject ae,
			POConfiguration poc) throws RemoteException, AppProcessingException, AuthorizationException;

	public POConfiguration getPOConfiguration(AuthenticationObject ae) throws RemoteException, AppProcessingException, AuthorizationException;

	public void setPONotificationTemplate(AuthenticationObject ae,
			NotificationTemplate nt) throws RemoteException, AppProcessingException, AuthorizationException;

	public NotificationTemplate getPONotificationTemplate(AuthenticationObject ae) throws RemoteException, AppProcessingException, AuthorizationException;

	/**
	 * The template to test is passed in directly, together with the emailTo recipient, rather than
	 * looked up.
	 */
	public void testPONotificationTemplate(AuthenticationObject ae,
			NotificationTemplate nt, java.lang.String emailTo) throws RemoteException, AppProcessingException, AuthorizationException;    

	public void setReminderWFConfig(AuthenticationObject authenticationObject, WorkflowConfiguration config) throws RemoteException, AuthorizationException, ApplicationException;

	public WorkflowConfiguration getReminderWFConfig(AuthenticationObject authenticationObject) throws RemoteException, AuthorizationException, ApplicationException;

	public void setWFNotification(AuthenticationObject authenticationObject, NotificationTemplate nt) throws RemoteException, AuthorizationException, ApplicationException;

	/**
	 * Unlike setWFNotification, this getter takes attributeName to choose which template comes
	 * back.
	 */
	public NotificationTemplate getWFNotification(AuthenticationObject authenticationObject, String attributeName) throws RemoteException, AuthorizationException, ApplicationException;
}
