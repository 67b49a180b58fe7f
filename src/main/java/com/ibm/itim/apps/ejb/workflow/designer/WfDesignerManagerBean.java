/*
 * Lets a workflow-designer client list, read, create, change and delete custom process definitions
 * stored in the directory, and attach those definitions to entity operations. Most public methods
 * verify the caller's AuthenticationObject with PlatformSigner, which yields the caller's system
 * user DN, and then call a private overload of the same name. That overload does the directory
 * work through the search and factory classes and checks rights through AccessAuthority. Adding,
 * modifying and removing definitions, and adding or modifying entity operations, are followed by
 * audit events; these are written only when AuditLog reports the event as auditable, and their
 * failures are logged, never thrown. Operations are found at two levels: the named entity's own
 * profile first, then the category of its entity type.
 */
package com.ibm.itim.apps.ejb.workflow.designer;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.domain.EntityManager;
import com.ibm.itim.apps.ejb.domain.EntityManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.ejb.search.SearchAuthority;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.util.ExceptionHandler;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.EntitlementWorkflowEventInfo;
import com.ibm.itim.auditing.eventmodel.EntityOperationEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileOperation;
import com.ibm.itim.dataservices.model.ObjectProfileSearch;
import com.ibm.itim.dataservices.model.OperationParameter;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.dataservices.model.workflow.CustomProcessEntity;
import com.ibm.itim.dataservices.model.workflow.CustomProcessFactory;
import com.ibm.itim.dataservices.model.workflow.CustomProcessSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.ProcessDefinitionParser;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.Handle;
import javax.naming.NamingException;

/**
 * Has no instance fields, only static loggers, so any call can run on any instance. Each call
 * builds its own searches, factories and AccessAuthority objects.
 */
public class WfDesignerManagerBean extends StatelessSessionBeanBase
{

	public static final int DEFAULT_LOG_LEVEL = 3;
	private static final String CLASS_NAME = WfDesignerManagerBean.class.getName();
	/**
	 * Shared trace logger keyed by the class name. The audit helpers use it to record the caught
	 * exception at DEBUG_MIN before they write the error message.
	 */
	private static final PDLogger traceLogger =
		JLogUtil.getTraceLogger(WfDesignerManagerBean.CLASS_NAME);

	/**
	 * System message log. The audit helpers report failures to it under the
	 * AUDIT_WITH_ENTITY_ERROR key, with the action, the event category and the process or
	 * operation name as parameters.
	 */
	private static final SystemLog messageLogger = SystemLog.getInstance();

	public Collection getWfDefList(
		AuthenticationObject authObj,
		CompoundDN logicalContext,
		String serviceProfileName,
		boolean isSearchSubtree)
		throws EnroleAuthorizationException, ApplicationException
	{

		// verify returns the DN of the signed-in system user. That DN drives the per-definition
		// "search" rights filter in the private overload.
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName sysUserDN = signer.verify(authObj);

		return getWfDefList(sysUserDN, logicalContext, serviceProfileName, isSearchSubtree);
	}

	public CustomProcess getWfDef(AuthenticationObject authObj, DistinguishedName wfDefDN)
		throws AppProcessingException, EnroleAuthorizationException, ApplicationException
	{

		// The DN returned by verify is discarded. The lookup goes straight to the private
		// getWfDef, which returns null rather than throwing when the directory cannot be reached.
		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);

		return getWfDef(wfDefDN);
	}

	public boolean isWfDefExist(
		AuthenticationObject authObj,
		CompoundDN logicalContext,
		String wfName)
		throws EnroleAuthorizationException, ApplicationException
	{

		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);

		return isWfDefExist(logicalContext, wfName);
	}

	public CustomProcess addWfDef(
		AuthenticationObject authObj,
		CompoundDN logicalContext,
		CustomProcess customProcess)
		throws AppProcessingException, EnroleAuthorizationException, ApplicationException
	{

		PlatformSigner signer = new PlatformSigner();
		DistinguishedName sysUserDN = signer.verify(authObj);

		// The private overload checks the "add" right on the container before it creates anything.
		// The audit runs only after a successful create, and it uses the returned process, whose
		// DN locates the new entry.
		CustomProcess addedProcess = addWfDef(sysUserDN, logicalContext, customProcess);
		auditAddEntitlementWorkflowEvent(authObj, addedProcess);
		return addedProcess;

	}
	
	/**
	 * Reads the new entry back by its DN to get the stored name, the service profile and the
	 * parent container for the event. Every exception, including a failed lookup, is caught and
	 * logged. processName stays null in the logged parameters if the failure comes before the name
	 * is read.
	 */
	private void auditAddEntitlementWorkflowEvent(AuthenticationObject authObj, CustomProcess customProcess)
	{
		String processName = null;
		
		try
		{
			if (AuditLog.isEventAuditable("EntitlementWorkflowManagement", "Add"))
			{
				CustomProcessSearch custSearch = new CustomProcessSearch();
				CustomProcessEntity cpEntity = custSearch.lookup(customProcess.getDistinguishedName());
				CustomProcess process = (CustomProcess) cpEntity.getDirectoryObject();
				
				processName = process.getName();
				String entityType = process.getServiceProfileName();
				
				// Both null and empty service profile names are reported as "GLOBAL". A definition
				// tied to a service profile reports that profile's name as the entity type.
				if (entityType == null || "".equals(entityType))
				{
					entityType = "GLOBAL";
				}
				DirectoryObject parent = cpEntity.getParent().getDirectoryObject();
					
				EntitlementWorkflowEventInfo addWorkflowEventInfo =
					new EntitlementWorkflowEventInfo();
				addWorkflowEventInfo.addWorkflowEventInfo(
					process.getName(),
					process.getDistinguishedName().toString(),
					entityType,
					authObj.getUserId(),
					authObj.getUserDN().toString(),
					parent.getName(),
					parent.getDistinguishedName().toString() );
				
				AuditLog auditLog = AuditLog.getInstance();
				auditLog.auditEvent(addWorkflowEventInfo);
			}
		}
		catch (Exception e)
		{
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "auditAddEntitlementWorkflowEvent", e);
			String params[] = {"Add", "EntitlementWorkflowManagement", processName };
			messageLogger.logError(
					this,
					"auditAddEntitlementWorkflowEvent",
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
					params);
		}
	}

	public void modifyWfDef(AuthenticationObject authObj, CustomProcess customProcess)
		throws AppProcessingException, EnroleAuthorizationException, ApplicationException
	{

		PlatformSigner signer = new PlatformSigner();
		DistinguishedName sysUserDN = signer.verify(authObj);

		// The private modifyWfDef throws EnroleAuthorizationException when the modify right is
		// missing. The audit below is reached only after a successful update.
		modifyWfDef(sysUserDN, customProcess);
		auditModifyEntitlementWorkflowEvent(authObj,customProcess);
		
	}
	
	/**
	 * Builds the entity from the caller's object instead of re-reading the directory, so the event
	 * describes the object as it was submitted. The name is taken before the auditable check so
	 * the error log can name the process.
	 */
	private void auditModifyEntitlementWorkflowEvent(AuthenticationObject authObj, CustomProcess customProcess)
	{
		String processName = null;
		
		try
		{
			processName = customProcess.getName();
			if (AuditLog.isEventAuditable("EntitlementWorkflowManagement", "Modify"))
			{
				CustomProcessEntity cpEntity = new CustomProcessEntity(customProcess);
				String entityType = null;
				
				// Only the empty string maps to "GLOBAL". A null service profile name fails equals
				// and is passed on as a null entity type, unlike the add path, which checks both.
				if ("".equals(customProcess.getServiceProfileName()))
					entityType = "GLOBAL";
				else
					entityType = customProcess.getServiceProfileName();
				
				DirectoryObject parent = cpEntity.getParent().getDirectoryObject();
					
				EntitlementWorkflowEventInfo addWorkflowEventInfo =
					new EntitlementWorkflowEventInfo();
				addWorkflowEventInfo.modifyWorkflowEventInfo(
					customProcess.getName(),
					customProcess.getDistinguishedName().toString(),
					entityType,
					authObj.getUserId(),
					authObj.getUserDN().toString(),
					parent.getName(),
					parent.getDistinguishedName().toString() );
				
				AuditLog auditLog = AuditLog.getInstance();
				auditLog.auditEvent(addWorkflowEventInfo);
			}
		}
		catch (Exception e)
		{
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "auditModifyEntitlementWorkflowEvent", e);
			String params[] = {"Modify", "EntitlementWorkflowManagement", processName };
			messageLogger.logError(
					this,
					"auditModifyEntitlementWorkflowEvent",
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
					params);
		}
	}

	public void removeWfDef(AuthenticationObject authObj, DistinguishedName wfDefDN)
		throws AppProcessingException, EnroleAuthorizationException, ApplicationException
	{

		// Remove works from the DN alone, so the process and its parent must be read now; once the
		// entry is removed it can no longer be looked up for the audit event.
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName sysUserDN = signer.verify(authObj);
		DirectoryObject parent = null;
		CustomProcess process = null;
		// Any failure while reading them is ignored: the removal below still runs, and with parent
		// left null no delete audit event is written.
		try
		{
			CustomProcessEntity cpEntity = getCustomProcessEntity(wfDefDN);
			process = (CustomProcess) cpEntity.getDirectoryObject();
			parent = cpEntity.getParent().getDirectoryObject();
		}
		catch (Exception e)
		{
			
		}

		// Checks the "remove" right and throws on denial or on a directory error, so the audit
		// step is reached only after a successful remove.
		removeWfDef(sysUserDN, wfDefDN);
		
		if (parent != null)
			auditDeleteEntitlementWorkflowEvent(authObj,process,parent);
		
	}
	
	/**
	 * Receives the process and parent read before removal, because the entry no longer exists at
	 * this point. Like the modify audit, only an empty service profile name becomes "GLOBAL".
	 */
	private void auditDeleteEntitlementWorkflowEvent(AuthenticationObject authObj, CustomProcess customProcess, DirectoryObject parent)
	{
		String processName = null;
		
		try
		{
			processName = customProcess.getName();
			if ( AuditLog.isEventAuditable("EntitlementWorkflowManagement", "Delete"))
			{
				String entityType = null;				
				
				if ("".equals(customProcess.getServiceProfileName()))
					entityType = "GLOBAL";
				else
					entityType = customProcess.getServiceProfileName();
				EntitlementWorkflowEventInfo workflowEventInfo = new EntitlementWorkflowEventInfo();
				workflowEventInfo.deleteWorkflowEventInfo(
					customProcess.getName(),
					customProcess.getDistinguishedName().toString(),
					entityType,
					authObj.getUserId(),
					authObj.getUserDN().toString(),
					parent.getName(),
					parent.getDistinguishedName().toString());
				
				AuditLog auditLog = AuditLog.getInstance();				
				auditLog.auditEvent(workflowEventInfo);
			}
		}
		catch (Exception e)
		{
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "auditDeleteEntitlementWorkflowEvent", e);
			String params[] = {"Delete", "EntitlementWorkflowManagement", processName };
			messageLogger.logError(
					this,
					"auditDeleteEntitlementWorkflowEvent",
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
					params);
		}
	}

	public boolean isOperationAllowed(
		AuthenticationObject authObj,
		CompoundDN logicalContext,
		String operation)
		throws EnroleAuthorizationException, ApplicationException
	{

		PlatformSigner signer = new PlatformSigner();
		// Rights are checked on the container named by the last DN of logicalContext, for the
		// CustomProcess object class. Lookup errors give false rather than an exception.
		DistinguishedName sysUserDN = signer.verify(authObj);

		return isOperationAllowed(sysUserDN, logicalContext, operation);
	}

	public Collection getPolicyNamesByWfProcess(AuthenticationObject authObj, DistinguishedName wfDN)
		throws AppProcessingException, ApplicationException
	{

		PlatformSigner signer = new PlatformSigner();
		// Only the token is checked. The policy search below runs with whatever rights the bean
		// itself has in the directory.
		signer.verify(authObj);

		return getPolicyNamesByWfProcess(wfDN);
	}

	public DistinguishedName getWfOrganizationDN(
		AuthenticationObject authObj,
		DistinguishedName wfDN)
		throws AppProcessingException, ApplicationException
	{

		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);

		return getWfOrganizationDN(wfDN);
	}

	public String getAccountProfileName(AuthenticationObject authObj, String serviceProfileName)
		throws EnroleAuthorizationException, ApplicationException
	{

		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);

		// The tenant comes from the verified AuthenticationObject, not from a parameter, so the
		// service profile is resolved within the caller's own tenant.
		return getAccountProfileName(authObj.getTenantDN(), serviceProfileName);
	}
	
	public boolean isClassOpAllowed(AuthenticationObject authObj, DistinguishedName wfDN, String operation)
	throws EnroleAuthorizationException, ApplicationException 
	{
		 PlatformSigner signer = new PlatformSigner();
		 DistinguishedName sysUserDN = signer.verify(authObj);
		 // Unlike the boolean checks that return false on directory errors, this path turns lookup
		 // failures into EnroleAuthorizationException. Callers can therefore tell a denied right
		 // from a failed check.
		 return isClassOpAllowed(sysUserDN, wfDN, operation);
	}
	
	public boolean isAttributeOpAllowed(AuthenticationObject authObj, 
										DistinguishedName wfDN, 
										String attributeName, 
										String operation) 
	throws EnroleAuthorizationException, ApplicationException
	{
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName sysUserDN = signer.verify(authObj);
		return isAttributeOpAllowed(sysUserDN, wfDN, attributeName, operation);
	}
	
	/**
	 * Gets a map from attribute name to permission string for new CustomProcess objects under the
	 * container, then tests the requested operation against it. "w" is allowed by "w" or "rw", "r"
	 * by "r" or "rw", and "rw" only by "rw"; any other operation string gives false. Example:
	 * permission "rw" with operation "r" gives true, while permission "r" with operation "rw"
	 * gives false.
	 */
	public boolean isAttributeOpAllowedAtContainer(AuthenticationObject authObj, 
												   DistinguishedName containerDN, 
												   String attributeName, 
										 		   String operation) 
	throws EnroleAuthorizationException, ApplicationException
	{
		String methodName =  "isAttributeOpAllowedAtContainer";
		boolean isOpAllowed = false;
		try {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName sysUserDN = signer.verify(authObj);			
			SystemUserEntity sysUserEntity = this.getSysUserEntity(sysUserDN);	
			OrganizationalContainerSearch search = new OrganizationalContainerSearch();				
			OrganizationalContainerEntity parent = search.lookup(containerDN);
			// Rights are computed for the directory class of the CustomProcess category as it
			// would sit beneath this container, not for an existing definition.
			String targetClass = LDAPSchemaHelper.getEnroleClassByCategory("CustomProcess");
			traceText(methodName, new StringBuffer()
									.append("\n attributeName:").append(attributeName)
									.append("\n operation:").append(operation)
									.append("\n containerDN:").append(containerDN)
									.append("\n sysUserDN:").append(sysUserDN)
									.toString());		
			AccessAuthority accessAuth = new AccessAuthority();
			Map attributeRights = accessAuth.getOperationsAllowedForAttributes(sysUserEntity,
														                       parent, 
														                       targetClass);
			traceText(methodName, new StringBuffer()
			                        .append("\nattributeRights:").append(attributeRights)
			                        .toString());
			// An attribute missing from the map has no granted rights, so isOpAllowed keeps its
			// false value.
			if (attributeRights.containsKey(attributeName))
			{
				String permission = (String) attributeRights.get(attributeName);
				traceText(methodName, new StringBuffer()
										.append("\nPersmission on ")
										.append(attributeName)
										.append(":")
										.append(permission)
										.toString());
				// The permission strings are compared exactly, so a different order such as "wr"
				// would match none of these branches.
				if(operation.equals("w"))
				{
					if (permission.equals("w") || permission.equals("rw"))
						isOpAllowed = true;
				}
				else if(operation.equals("r"))
				{
					if (permission.equals("r") || permission.equals("rw"))
						isOpAllowed = true;
				}	
				else if(operation.equals("rw"))
				{
					if (permission.equals("rw"))
						isOpAllowed = true;
				}						
			}			
		}
		catch ( ModelCommunicationException e )
		{
			logError(e);
			throw new EnroleAuthorizationException();
		}	
		catch ( ObjectNotFoundException e )
		{
			logError(e);
			throw new EnroleAuthorizationException();			
		}
		catch (ModelIntegrityException e)
		{
			logError(e);
			throw new EnroleAuthorizationException();
		}
		return isOpAllowed;		
	}
	
	public CustomProcess getOperationCustomProcess(
		AuthenticationObject authObj,
		DistinguishedName tenantDN,
		String operationName,
		String entityTypeName,
		String entityName)
		throws EnroleAuthorizationException, AppProcessingException, ApplicationException
	{

		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);

		// tenantDN is a caller-supplied parameter here, not taken from the AuthenticationObject.
		// The private overload maps "SystemUser" to "Account" before the lookup.
		return getOperationCustomProcess(tenantDN, operationName, entityTypeName, entityName);
	}

	public ObjectProfileOperation getOperation(
		AuthenticationObject authObj,
		DistinguishedName tenantDN,
		String operationName,
		String entityTypeName,
		String entityName)
		throws EnroleAuthorizationException, AppProcessingException, ApplicationException
	{

		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);

		return getOperation(tenantDN, operationName, entityTypeName, entityName);
	}

	/**
	 * Creates or updates one entity operation. With entityName the target is that entity's
	 * profile; otherwise it is the entity type's category. An existing operation has its linked
	 * process XML rewritten, its static flag and input parameters refreshed, and a modify event
	 * audited. A missing operation gets a new process created under tenantDN and named after the
	 * operation, plus a new operation, and an add event is audited. Returns the DN of the linked
	 * process.
	 */
	public DistinguishedName saveOperation(
		AuthenticationObject authObj,
		DistinguishedName tenantDN,
		String operationName,
		String customProcessXML,
		String entityTypeName,
		String entityName)
		throws EnroleAuthorizationException, AppProcessingException, ApplicationException
	{

		PlatformSigner signer = new PlatformSigner();
		DistinguishedName sysUserDN = signer.verify(authObj);

		SystemLog sysLog = SystemLog.getInstance();
		DistinguishedName wfDN = null;

		try
		{

			//Retrieve the ObjectProfileCategory for the entity type
			ObjectProfileCategory objProfileCategory =
				getObjectProfileCategory(tenantDN, entityTypeName);

			ObjectProfile objProfile = null;
			if (entityName != null)
			{

				//Retrieve the profile for the entity from Directory (if exists)
				objProfile = getObjectProfileFromDirectory(tenantDN, entityName);

				//Look for the operation within the profile of this specific entity
				ObjectProfileOperation op = objProfile.getOperation(operationName);

				if (op != null)
				{

					sysLog.logInformation(this, "EntityOp: Modifying");

					//Modify the CustomProcess
					wfDN = op.getDefinitionDN();
					CustomProcess cp = getWfDef(wfDN);
					// Only the definition XML is replaced. The process keeps its name and DN, so
					// the operation's link to it stays valid.
					cp.setProcessDefinition(customProcessXML);
					// Checks the modify right and throws on denial. In that case the operation
					// below is not updated, and the generic catch turns the denial into an
					// AppProcessingException.
					modifyWfDef(sysUserDN, cp);

					//Update the ObjectProfileOperation
					modifyOperation(authObj, op, cp, tenantDN, entityTypeName, entityName);
					
					auditModifyEntityOperationEvent(authObj,operationName,entityTypeName, entityName, wfDN);
					
				}
				else
				{

					sysLog.logInformation(this, "EntityOp: CreatingNew");

					//Create new entry in the directory to hold the CustomProcess
					CustomProcess cp = createOpCustomProcess(operationName, customProcessXML);
					
					// Stored directly under tenantDN. The returned object is the one read back
					// from the created entry, so it carries the DN that createOperation links to.
					cp = addOperationCustomProcess(tenantDN, cp);

					//Create the ObjectProfileOperation and add it to the Entity
					ObjectProfileOperation newOp = createOperation(false, cp);
					// Passing entityName attaches the operation to that single entity's profile;
					// the type-level branch below passes null instead.
					getEntityMgr().addOperation(authObj, newOp, entityTypeName, entityName);

					// The new operation's definition DN is the stored process DN, so this is what
					// the caller gets back.
					wfDN = newOp.getDefinitionDN();
					
					auditAddEntityOperationEvent(authObj, operationName, entityTypeName, entityName, wfDN);
				}
			}
			else
			{

				//Look for the operation within the ObjectPofileCategory
				ObjectProfileOperation op = objProfileCategory.getOperation(operationName);

				if (op != null)
				{

					sysLog.logInformation(this, "EntityTypeOp: Modifying");

					//Modify the CustomProcess
					wfDN = op.getDefinitionDN();
					CustomProcess cp = getWfDef(wfDN);
					cp.setProcessDefinition(customProcessXML);
					modifyWfDef(sysUserDN, cp);

					//Update the ObjectProfileOperation
					modifyOperation(authObj, op, cp, tenantDN, entityTypeName, entityName);
					auditModifyEntityOperationEvent(authObj,operationName,entityTypeName, entityName, wfDN);
				}
				else
				{

					sysLog.logInformation(this, "EntityTypeOp: CreatingNew");

					//Create new entry in the directory to hold the CustomProcess
					CustomProcess cp = createOpCustomProcess(operationName, customProcessXML);
					cp = addOperationCustomProcess(tenantDN, cp);

					//Create the ObjectProfileOperation and add it to the ObjectProfileCategory
					ObjectProfileOperation newOp = createOperation(false, cp);
					// A null entity name makes EntityManager add the operation at the entity type
					// level, where every entity of that type can see it.
					getEntityMgr().addOperation(authObj, newOp, entityTypeName, null);

					wfDN = newOp.getDefinitionDN();
					
					auditAddEntityOperationEvent(authObj, operationName, entityTypeName, entityName, wfDN);
				}
			}
		}
		catch (ModelIntegrityException e)
		{
			logError(e);
			throw new AppProcessingException(e.getMessage());
		}
		catch (ObjectNotFoundException e)
		{
			logError(e);
			throw new AppProcessingException(e.getMessage());
		}
		catch (Exception e)
		{
			logError(e);
			throw new AppProcessingException(e.getMessage());
		}

		return wfDN;

	}
	
	/**
	 * The event's entity label is the entity name when one was given, otherwise the entity type
	 * name. The tenant id and DN come from the caller's AuthenticationObject, not from the
	 * tenantDN used for the save.
	 */
	private void auditAddEntityOperationEvent(AuthenticationObject authObj, String operationName, String entityTypeName, String entityName, DistinguishedName wfDN)
	{
		try
		{
			if (AuditLog.isEventAuditable("EntityOperationManagement", "Add"))
			{
				
				String entityType = null;
				if (entityName == null)
						entityType = entityTypeName;
					else
						entityType = entityName;
				
				EntityOperationEventInfo entityOperationEventInfo = new EntityOperationEventInfo();
				entityOperationEventInfo.addEntityOperationEventInfo(
						operationName,
						wfDN.toString(),
						entityType,
						authObj.getUserId(),
						
						authObj.getUserDN().toString(),		
						authObj.getTenantId(),
						authObj.getTenantDN().toString());
				
				AuditLog auditLog = AuditLog.getInstance();
			
				auditLog.auditEvent(entityOperationEventInfo);
			}
		}
		catch (Exception e)
		{
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "auditAddEntityOperationEvent", e);
			String params[] = {"Add", "EntityOperationManagement", operationName };
			messageLogger.logError(
					this,
					"auditAddEntityOperationEvent",
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
					params);
		}
	}
	
	/**
	 * Mirrors the add-event helper with the modify action. A failure while building or writing the
	 * event is logged under the operation name and never reaches saveOperation.
	 */
	private void auditModifyEntityOperationEvent(AuthenticationObject authObj, String operationName, String entityTypeName, String entityName, DistinguishedName wfDN)
	{
		try
		{
			if (AuditLog.isEventAuditable("EntityOperationManagement", "Modify"))
			{
				
				String entityType = null;
				if (entityName == null)
						entityType = entityTypeName;
					else
						entityType = entityName;
				
				EntityOperationEventInfo entityOperationEventInfo = new EntityOperationEventInfo();
				entityOperationEventInfo.modifyEntityOperationEventInfo(
						operationName,
						wfDN.toString(),
						entityType,
						authObj.getUserId(),
						
						authObj.getUserDN().toString(),		
						authObj.getTenantId(),
						authObj.getTenantDN().toString());
				
				AuditLog auditLog = AuditLog.getInstance();
			
				auditLog.auditEvent(entityOperationEventInfo);
			}
		}
		catch (Exception e)
		{
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "auditModifyEntityOperationEvent", e);
			String params[] = {"Modify", "EntityOperationManagement", operationName };
			messageLogger.logError(
					this,
					"auditModifyEntityOperationEvent",
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
					params);
		}
	}

	/* returns true when Operation does NOT exist yet for Account (SA) or 
	 * Entity (SO) */
	public boolean isNewOperation(
		AuthenticationObject authObj,
		DistinguishedName tenantDN,
		String operationName,
		String entityTypeName,
		String entityName)
		throws EnroleAuthorizationException, AppProcessingException, ApplicationException
	{

		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);

		// The private overload does not map "SystemUser" to "Account", so the entity type name is
		// used exactly as given.
		return isNewOperation(tenantDN, operationName, entityTypeName, entityName);
	}

	public Collection getOperationsFromDirectory(
		AuthenticationObject authObj,
		DistinguishedName tenantDN,
		String entityTypeName,
		String entityName)
		throws AppProcessingException, ApplicationException
	{

		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);

		// Returns entity-level operations merged with the type-level ones they do not override.
		// See the private overload.
		return getOperationsFromDirectory(tenantDN, entityTypeName, entityName);
	}

	/**
	 * Searches for definitions tied to serviceProfileName under logicalContext, reads all results
	 * into memory and closes the result set, then keeps only the definitions on which the system
	 * user has the "search" right. The result is a HashSet of CustomProcess objects. It is empty
	 * when the search or the system user lookup hits a communication or not-found error.
	 */
	private Collection getWfDefList(
		DistinguishedName user,
		CompoundDN logicalContext,
		String serviceProfileName,
		boolean isSearchSubtree)
		throws EnroleAuthorizationException
	{

		Collection wfDefList = new HashSet();
		Collection cpEntities = null;
		SearchResults searchResults = null;

		try
		{

			SearchParameters params = new SearchParameters();

			// With isSearchSubtree false, the SearchParameters default scope applies.
			if (isSearchSubtree)
			{
				params.setScope(SearchParameters.SUBTREE_SCOPE);
			}

			CustomProcessSearch search = new CustomProcessSearch();
			searchResults = search.searchByServiceType(
					logicalContext,
					serviceProfileName,
					params);

			SearchResultsStatus resultStatus = new SearchResultsStatus();
			// The results are read into a collection here, so closing the SearchResults in the
			// finally block does not affect the entities already read.
			cpEntities = searchResults.toCollection(resultStatus);

		}
		catch (ModelCommunicationException e)
		{
			logError(e);
		}
		catch (ObjectNotFoundException e)
		{
			logError(e);
		}
		finally
		{

			if (searchResults != null)
			{
				searchResults.close();
			}
		}

		// Still null only when the search threw, so that case returns an empty set rather than
		// null.
		if (cpEntities == null)
		{
			return wfDefList;
		}

		//CustomProcess accessible by the system user will be returned
		SystemUserEntity sysUserEntity = null;

		try
		{
			sysUserEntity = getSysUserEntity(user);
		}
		catch (ModelCommunicationException e)
		{
			logError(e);
			return wfDefList;
		}
		catch (ObjectNotFoundException e)
		{
			logError(e);
			return wfDefList;
		}

		Iterator ite = cpEntities.iterator();

		while (ite.hasNext())
		{
			CustomProcessEntity cpEntity = (CustomProcessEntity) ite.next();

			// isOperationAllowed returns false on its own lookup errors, so such a definition is
			// left out of the list instead of failing the whole call.
			if (isOperationAllowed(sysUserEntity, cpEntity, "search") == true)
			{
				wfDefList.add(cpEntity.getDirectoryObject());
			}
		}

		return wfDefList;
	}

	/**
	 * Not found becomes an application exception with the CUSTOMPROCESS_NOT_FOUND key and the DN.
	 * A communication error is only logged and null is returned, so callers may get null back.
	 */
	private CustomProcess getWfDef(DistinguishedName wfDefDN)
		throws AppProcessingException, EnroleAuthorizationException
	{

		CustomProcess cp = null;

		try
		{
			CustomProcessEntity cpEntity = getCustomProcessEntity(wfDefDN);
			cp = (CustomProcess) cpEntity.getDirectoryObject();

		}
		catch (ObjectNotFoundException e)
		{
			throw ExceptionHandler.generateAppException(
				"com.ibm.itim.apps.ejb.workflow.designer.CUSTOMPROCESS_NOT_FOUND",
				wfDefDN.getAsString());
		}
		catch (ModelCommunicationException e)
		{
			logError(e);
		}

		return cp;
	}

	/**
	 * Looks for the process in this order: an operation on the named entity's profile, then the
	 * same operation on the entity type's category, then nothing. Example: entityName "X" whose
	 * profile lacks "Add" while the Account category defines "Add" gives the Account category's
	 * process. The result is null when neither level defines the operation.
	 */
	private CustomProcess getOperationCustomProcess(
		DistinguishedName tenantDN,
		String operationName,
		String entityTypeName,
		String entityName)
		throws EnroleAuthorizationException, AppProcessingException
	{

		//The SystemUser entity type is handled as Account
		entityTypeName = entityTypeName.equals("SystemUser")
			? "Account" : entityTypeName;

		SystemLog sysLog = SystemLog.getInstance();

		sysLog.logInformation(
			this,
			new StringBuffer()
				.append("\ngetOperationCustomProcess() -- ")
				.append("\n[tenantDN:").append(tenantDN)
				.append("][operationName:").append(operationName)
				.append("][entityTypeName:").append(entityTypeName)
				.append("][entityName:").append(entityName)
				.append("]\n").toString());

		CustomProcess customProcess = null;
		DistinguishedName wfDN = null;

		if (entityName != null)
		{

			ObjectProfile objProfile = getObjectProfileFromDirectory(tenantDN, entityName);

			// A profile that cannot be found comes back as null. It is treated like a profile
			// without the operation, so the category is tried next.
			ObjectProfileOperation op =
				objProfile == null ? null : objProfile.getOperation(operationName);

			if (op != null)
			{

				sysLog.logInformation(this, "EntityOp: LoadingExistingOne");

				wfDN = op.getDefinitionDN();

			}
			else
			{

				ObjectProfileCategory objProfileCategory =
					getObjectProfileCategory(tenantDN, entityTypeName);

				op = objProfileCategory.getOperation(operationName);

				if (op != null)
				{

					sysLog.logInformation(this, "EntityOp: LoadingFromEntityType");

					wfDN = op.getDefinitionDN();

				}
				else
				{

					sysLog.logInformation(this, "EntityOp: LoadingNew");

					wfDN = null;

				}

			}
		}
		else
		{

			ObjectProfileCategory objProfileCategory =
				getObjectProfileCategory(tenantDN, entityTypeName);

			ObjectProfileOperation op = objProfileCategory.getOperation(operationName);

			if (op != null)
			{

				sysLog.logInformation(this, "EntityTypeOp: LoadingExistingOne");

				wfDN = op.getDefinitionDN();

			}
			else
			{

				sysLog.logInformation(this, "EntityTypeOp: LoadingNew");

				wfDN = null;

			}
		}

		// A null wfDN means the operation does not exist yet at either level, so the caller gets
		// null and no definition lookup is made.
		if (wfDN != null)
		{

			customProcess = getWfDef(wfDN);

		}

		return customProcess;

	}

	/**
	 * Merges operations so that an entity-level operation overrides a type-level operation of the
	 * same name, compared with case-sensitive equals. Example: category {Add, Delete} and entity
	 * {Add} give the entity's Add plus the category's Delete. Type-level operations without an
	 * override are appended to the collection returned by the profile's getOperations.
	 */
	private Collection getOperationsFromDirectory(
		DistinguishedName tenantDN,
		String entityTypeName,
		String entityName)
		throws AppProcessingException
	{

		//The SystemUser entity type is handled as Account
		entityTypeName = entityTypeName.equals("SystemUser")
			? "Account" : entityTypeName;

		SystemLog sysLog = SystemLog.getInstance();

		sysLog.logInformation(
			this,
			new StringBuffer()
				.append("\n getOperationsFromDirectory() -- ")
				.append("\n[tenantDN:").append(tenantDN)
				.append("][entityTypeName:").append(entityTypeName)
				.append("][entityName:").append(entityName)
				.append("]\n").toString());

		// Read first, so an unknown entity type fails with AppProcessingException even when an
		// entity name is given.
		ObjectProfileCategory objProfileCategory =
			getObjectProfileCategory(tenantDN, entityTypeName);

		Collection operationsEntityType = objProfileCategory.getOperations();
		Collection operationsEntity = null;

		if (entityName != null)
		{

			ObjectProfile objProfile = getObjectProfileFromDirectory(tenantDN, entityName);

			if (objProfile != null)
			{

				operationsEntity = objProfile.getOperations();
			}
		}

		//operations that are not overriden on objProfile for the SO case or
		//those that are not yet created in the case of SA are returned
		if (operationsEntity == null)
		{

			// Reached when no entity name was given, when the profile was not found, or when its
			// getOperations returned null. The type-level list is then returned as it is.
			return operationsEntityType;

		}
		else
		{

			for (Iterator i = operationsEntityType.iterator(); i.hasNext();)
			{

				ObjectProfileOperation opEntityType = (ObjectProfileOperation) i.next();
				String opNameEntityType = opEntityType.getName();
				boolean opOveriden = false;

				// Linear scan of the entity's operations for each type-level one, stopping at the
				// first name match.
				for (Iterator j = operationsEntity.iterator(); j.hasNext();)
				{

					ObjectProfileOperation opEntity = (ObjectProfileOperation) j.next();
					String opNameEntity = opEntity.getName();

					if (opNameEntityType.equals(opNameEntity))
					{

						opOveriden = true;

						break;

					}

				}

				if (!opOveriden)
				{

					operationsEntity.add(opEntityType);

				}
			}
		}
		//operationsEntity now also holds the entity type operations that are not overridden
		return operationsEntity;
	}

	/**
	 * Uses the same two-level fallback as getOperationCustomProcess but returns the operation
	 * object itself, or null when neither the entity's profile nor the entity type's category
	 * defines it.
	 */
	private ObjectProfileOperation getOperation(
		DistinguishedName tenantDN,
		String operationName,
		String entityTypeName,
		String entityName)
		throws EnroleAuthorizationException, AppProcessingException
	{

		//The SystemUser entity type is handled as Account
		entityTypeName = entityTypeName.equals("SystemUser")
			? "Account" : entityTypeName;

		SystemLog sysLog = SystemLog.getInstance();

		sysLog.logInformation(
			this,
			new StringBuffer()
				.append("\ngetOperation() -- ")
				.append("\n[tenantDN:").append(tenantDN)
				.append("][operationName:").append(operationName)
				.append("][entityTypeName:").append(entityTypeName)
				.append("][entityName:").append(entityName)
				.append("]\n").toString());

		ObjectProfileOperation operation = null;

		if (entityName != null)
		{

			ObjectProfile objProfile = getObjectProfileFromDirectory(tenantDN, entityName);

			operation = objProfile == null ? null : objProfile.getOperation(operationName);

			if (operation == null)
			{

				ObjectProfileCategory objProfileCategory =
					getObjectProfileCategory(tenantDN, entityTypeName);

				operation = objProfileCategory.getOperation(operationName);
			}
		}
		else
		{

			ObjectProfileCategory objProfileCategory =
				getObjectProfileCategory(tenantDN, entityTypeName);

			operation = objProfileCategory.getOperation(operationName);
		}

		return operation;
	}

	/**
	 * Categories are looked up in the CategoryTable of the given tenant. Directory failures become
	 * AppProcessingException, so callers never see a null from a failed lookup.
	 */
	private ObjectProfileCategory getObjectProfileCategory(
		DistinguishedName tenantDN,
		String entityTypeName)
		throws AppProcessingException
	{

		ObjectProfileCategory objProfileCategory = null;

		try
		{

			CategoryTable categoryTable = CategoryTable.getInstance(tenantDN);

			objProfileCategory = categoryTable.retrieveCategory(entityTypeName);

		}
		catch (ModelCommunicationException e)
		{
			logError(e);
			throw new AppProcessingException(e.getMessage());
		}
		catch (ModelIntegrityException e)
		{
			logError(e);
			throw new AppProcessingException(e.getMessage());
		}

		return objProfileCategory;
	}

	/**
	 * Returns true when searchByName finds an entry and false on ObjectNotFoundException. A
	 * communication error is logged and also returns true, so the name is then reported as
	 * existing.
	 */
	private boolean isWfDefExist(CompoundDN logicalContext, String wfName)
	{
		try
		{
			CustomProcessSearch search = new CustomProcessSearch();
			CustomProcessEntity cpEntity = search.searchByName(logicalContext, wfName);
			return (cpEntity != null);
		}
		catch (ObjectNotFoundException e)
		{

			return false;

		}
		catch (ModelCommunicationException e)
		{
			logError(e);
			return true;
		}
	}

	/**
	 * The "add" right is checked at the container before the factory runs, and a denial throws
	 * EnroleAuthorizationException before anything is written. The returned object is read back
	 * from the created entity rather than taken from the caller's input.
	 */
	private CustomProcess addWfDef(
		DistinguishedName sysUserDN,
		CompoundDN logicalContext,
		CustomProcess customProcess)
		throws AppProcessingException, EnroleAuthorizationException
	{

		if (isOperationAllowed(sysUserDN, logicalContext, "add") == false)
		{
			throw new EnroleAuthorizationException();
		}

		try
		{

			CustomProcessFactory cpFactory = new CustomProcessFactory();
			CustomProcessEntity cpEntity = cpFactory.create(logicalContext, customProcess);
			return (CustomProcess) cpEntity.getDirectoryObject();

		}
		catch (ModelCommunicationException e)
		{
			logError(e);
			throw new AppProcessingException(e.getMessage());
		}
		catch (ModelCreationException e)
		{
			logError(e);
			throw new AppProcessingException(e.getMessage());
		}
	}

	/**
	 * With an entity name, only that entity's own profile is checked, so an operation defined only
	 * at the type level still counts as new for the entity. A profile that cannot be found also
	 * gives true. Without an entity name, the type's category decides.
	 */
	private boolean isNewOperation(
		DistinguishedName tenantDN,
		String operationName,
		String entityTypeName,
		String entityName)
		throws AppProcessingException
	{

		boolean isNewOperation = false;
		if (entityName != null)
		{

			ObjectProfile objProfile = getObjectProfileFromDirectory(tenantDN, entityName);

			ObjectProfileOperation op =
				objProfile == null ? null : objProfile.getOperation(operationName);

			if (op == null)
			{

				isNewOperation = true;

			}
		}
		else
		{

			ObjectProfileCategory objProfileCategory =
				getObjectProfileCategory(tenantDN, entityTypeName);

			ObjectProfileOperation op = objProfileCategory.getOperation(operationName);

			if (op == null)
			{

				isNewOperation = true;

			}
		}

		return isNewOperation;
	}

	/**
	 * Parses the stored XML to build the operation. The name comes from the process, the operation
	 * is static when the definition's classification is "SO", and the linked DN is the process's
	 * DN. Parse failures propagate as plain Exception, which saveOperation wraps.
	 */
	private ObjectProfileOperation createOperation(boolean isSystem, CustomProcess cp)
		throws Exception
	{

		ProcessDefinition pd = ProcessDefinitionParser.parse(cp.getProcessDefinition());
		String opName = cp.getName();
		List inputParams = pd.getInputParameters();
		OperationParameter inParams[] = convertParamsToOpParams(inputParams);

		ObjectProfileOperation op =
			new ObjectProfileOperation(
					opName, //Operation Name
					pd.getClassification().equals("SO"), //isStatic
					isSystem, //isSystem
					inParams, //inParameters
					cp.getDistinguishedName()); //linkedProcessDN

		return op;
	}

	/**
	 * Updates the passed operation in place from the re-parsed definition and saves it through
	 * EntityManager. Its name and linked DN are left unchanged; only the static flag and the input
	 * parameters change.
	 */
	private void modifyOperation(
		AuthenticationObject authObj,
		ObjectProfileOperation objProfileOp,
		CustomProcess cp,
		DistinguishedName tenantDN,
		String entityTypeName,
		String entityName)
		throws Exception
	{

		ProcessDefinition pd = ProcessDefinitionParser.parse(cp.getProcessDefinition());
		List pdInParams = pd.getInputParameters();
		OperationParameter opInParams[] = convertParamsToOpParams(pdInParams);
		boolean isStatic = pd.getClassification().equals("SO");

		objProfileOp.setStatic(isStatic);
		objProfileOp.setInParameters(opInParams);

		getEntityMgr().modifyOperation(authObj, objProfileOp, entityTypeName, entityName);
	}

	/**
	 * Copies each workflow input parameter's id, type and attribute description into an
	 * OperationParameter, keeping list order; a list of two parameters gives an array of length
	 * two. A null or empty list gives null, not an empty array.
	 */
	private OperationParameter[] convertParamsToOpParams(List inputParams)
	{

		if (inputParams == null || inputParams.size() == 0)
		{
			return null;
		}

		OperationParameter opParams[] = new OperationParameter[inputParams.size()];
		int index = 0;

		for (Iterator i = inputParams.iterator(); i.hasNext();)
		{

			Parameter p = (Parameter) i.next();
			OperationParameter opP =
				new OperationParameter(p.getId(), p.getType(), p.getAttDescription());
			opParams[index++] = opP;
		}

		return opParams;
	}

	/**
	 * Stores the process under the given DN and returns the object read back from the created
	 * entry. Creation and communication errors become AppProcessingException with the original
	 * message.
	 */
	private CustomProcess addOperationCustomProcess(
		DistinguishedName tenantDN,
		CustomProcess customProcess)
		throws AppProcessingException
	{

		try
		{

			CustomProcessFactory cpFactory = new CustomProcessFactory();
			CustomProcessEntity cpEntity = cpFactory.create(tenantDN, customProcess);
			return (CustomProcess) cpEntity.getDirectoryObject();

		}
		catch (ModelCommunicationException e)
		{
			logError(e);
			throw new AppProcessingException(e.getMessage());
		}
		catch (ModelCreationException e)
		{
			logError(e);
			throw new AppProcessingException(e.getMessage());
		}
	}

	/**
	 * Builds an unsaved process with only the name and definition attributes set. It has no DN
	 * until addOperationCustomProcess stores it.
	 */
	private CustomProcess createOpCustomProcess(String opName, String xmlString)
	{

		AttributeValues attrValues = new AttributeValues();
		attrValues.put(new AttributeValue(CustomProcess.CUSTOM_PROCESS_ATTR_NAME, opName));
		attrValues.put(new AttributeValue(CustomProcess.CUSTOM_PROCESS_ATTR_DEFINITION, xmlString));
		return new CustomProcess(attrValues);
	}

	/**
	 * Returns null both when the profile does not exist and when the directory cannot be reached;
	 * both cases are only logged. Callers must therefore handle a null profile.
	 */
	private ObjectProfile getObjectProfileFromDirectory(
		DistinguishedName tenantDN,
		String profileName)
	{

		ObjectProfile objProfile = null;

		try
		{

			ObjectProfileSearch objProfileSearch = new ObjectProfileSearch();

			ObjectProfileEntity objProfileEntity = objProfileSearch.lookup(tenantDN, profileName);

			objProfile = objProfileEntity.getProfile();

		}
		catch (ObjectNotFoundException e)
		{

			SystemLog.getInstance().logError(this, null, e);

		}
		catch (ModelCommunicationException e)
		{

			SystemLog.getInstance().logError(this, null, e);

		}

		return objProfile;

	}

	/**
	 * Looks up the EntityManager home and creates a new bean on every call. Naming and creation
	 * failures propagate as plain Exception.
	 */
	private EntityManager getEntityMgr() throws Exception
	{

		EntityManager entityManager;
		EntityManagerHome entityManagerHome =
			(EntityManagerHome) (EJBFactory.getHome(
				"enroleejb.EntityManagerHome",
				EntityManagerHome.class));
		entityManager = entityManagerHome.create();
		return entityManager;
	}

	/**
	 * Wraps the caller's object in an entity without re-reading the directory, checks the "modify"
	 * right on that entity, then writes it with update. A denial throws
	 * EnroleAuthorizationException directly, while directory errors become AppProcessingException.
	 */
	private void modifyWfDef(DistinguishedName user, CustomProcess cp)
		throws AppProcessingException, EnroleAuthorizationException
	{

		try
		{

			SystemUserEntity sysUserEntity = getSysUserEntity(user);
			CustomProcessEntity cpEntity = new CustomProcessEntity(cp);

			if (isOperationAllowed(sysUserEntity, cpEntity, "modify") == false)
			{
				throw new EnroleAuthorizationException();
			}

			cpEntity.update();

		}
		catch (ModelCommunicationException e)
		{
			logError(e);
			throw new AppProcessingException(e.getMessage());
		}
		catch (ObjectNotFoundException e)
		{
			logError(e);
			throw new AppProcessingException(e.getMessage());
		}
	}

	/**
	 * Unlike modify, this method looks the entry up by DN before checking the "remove" right, so a
	 * missing definition fails as AppProcessingException before any rights check.
	 */
	private void removeWfDef(DistinguishedName user, DistinguishedName wfDefDN)
		throws AppProcessingException, EnroleAuthorizationException
	{

		try
		{

			SystemUserEntity sysUserEntity = getSysUserEntity(user);
			CustomProcessEntity cpEntity = getCustomProcessEntity(wfDefDN);

			if (isOperationAllowed(sysUserEntity, cpEntity, "remove") == false)
			{
				throw new EnroleAuthorizationException();
			}

			cpEntity.remove();

		}
		catch (ModelCommunicationException e)
		{
			logError(e);
			throw new AppProcessingException(e.getMessage());
		}
		catch (ObjectNotFoundException e)
		{
			logError(e);
			throw new AppProcessingException(e.getMessage());
		}
		catch (ModelRemoveException e)
		{
			logError(e);
			throw new AppProcessingException(e.getMessage());
		}
	}

	/**
	 * Class-level rights check on one existing definition. Directory errors are logged and give
	 * false, so a failed check counts as denied.
	 */
	private boolean isOperationAllowed(
		SystemUserEntity sysUserEntity,
		CustomProcessEntity cpEntity,
		String operation)
	{

		boolean isOpAllowed = false;

		try
		{

			AccessAuthority accessAuthority = new AccessAuthority();
			isOpAllowed = accessAuthority.isClassOperationAllowed(sysUserEntity, cpEntity, operation);

		}
		catch (ModelCommunicationException e)
		{
			logError(e);
		}
		catch (ObjectNotFoundException e)
		{
			logError(e);
		}
		catch (ModelIntegrityException e)
		{
			logError(e);
		}

		return isOpAllowed;
	}

	/**
	 * Same check as the entity-level isOperationAllowed, but it loads both entities by DN and
	 * turns every lookup failure into EnroleAuthorizationException instead of returning false.
	 */
	private boolean isClassOpAllowed(DistinguishedName sysUserDN, DistinguishedName wfDN, String operation) throws EnroleAuthorizationException
	{
		boolean isOpAllowed = false;
		try
		{
			SystemUserEntity sysUserEntity = getSysUserEntity(sysUserDN);
			CustomProcessEntity cpEntity = getCustomProcessEntity(wfDN);
			AccessAuthority accessAuthority = new AccessAuthority();
			isOpAllowed = accessAuthority.isClassOperationAllowed(sysUserEntity, cpEntity, operation);					    
		}
		catch (ModelCommunicationException e)
		{
			logError(e);
			throw new EnroleAuthorizationException();
		}
		catch (ObjectNotFoundException e)
		{
			logError(e);
			throw new EnroleAuthorizationException();
		}
		catch (ModelIntegrityException e)
		{
			logError(e);
			throw new EnroleAuthorizationException();
		}
		
		return isOpAllowed;
	}
	
	/**
	 * Asks AccessAuthority whether the user may perform the operation on one attribute of an
	 * existing definition. The error handling matches isClassOpAllowed.
	 */
	private boolean isAttributeOpAllowed(DistinguishedName sysUserDN, 
										 DistinguishedName wfDN, 
										 String attributeName, 
										 String operation) throws EnroleAuthorizationException
	{
		boolean isOpAllowed = false;
		try
		{
			SystemUserEntity sysUserEntity = getSysUserEntity(sysUserDN);
			CustomProcessEntity cpEntity = getCustomProcessEntity(wfDN);
			AccessAuthority accessAuthority = new AccessAuthority();
			isOpAllowed = accessAuthority.isAttributeOperationAllowed(sysUserEntity, cpEntity, attributeName, operation);
		}
		catch (ModelCommunicationException e)
		{
			logError(e);
			throw new EnroleAuthorizationException();
		}
		catch (ObjectNotFoundException e)
		{
			logError(e);
			throw new EnroleAuthorizationException();
		}
		catch (ModelIntegrityException e)
		{
			logError(e);
			throw new EnroleAuthorizationException();
		}
		return isOpAllowed;
	}
	
	/**
	 * Checks the right to perform the operation on CustomProcess objects in the container at the
	 * last DN of the compound context. Errors are logged and give false, so both addWfDef and the
	 * public check treat a failed lookup as denied.
	 */
	private boolean isOperationAllowed(DistinguishedName sysUserDN, CompoundDN logicalContext, String operation) throws EnroleAuthorizationException
	{
		boolean isOpAllowed = false;
		
		try
		{
			SystemUserEntity sysUserEntity = getSysUserEntity(sysUserDN);
			OrganizationalContainerSearch search = new OrganizationalContainerSearch();
			OrganizationalContainerEntity containerEntity =
					search.lookup(logicalContext.last());
			String targetClass = LDAPSchemaHelper.getEnroleClassByCategory("CustomProcess");
			AccessAuthority accessAuthority = new AccessAuthority();
			isOpAllowed = accessAuthority.isClassOperationAllowed(sysUserEntity, containerEntity,targetClass, operation);
		}
		catch (ModelCommunicationException e)
		{
			logError(e);
		}
		catch (ObjectNotFoundException e)
		{
			logError(e);
		}
		catch (ModelIntegrityException e)
		{
			logError(e);
		}

		return isOpAllowed;
	}

	/**
	 * Asks the ProcessManager bean for the active processes started from this definition and
	 * returns true if there is at least one. Creation and naming failures also return true, so the
	 * definition is then treated as running. RemoteException is rethrown as EJBException.
	 */
	public boolean isProcessRunning(AuthenticationObject authObj, DistinguishedName wfDefdn) throws ApplicationException
	{
		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);
		try
		{
			ProcessManagerHome processHome =
				(ProcessManagerHome) (EJBFactory.getHome(
					"wf_ejb.enroleejb.ProcessManagerHome",
					ProcessManagerHome.class));
			ProcessManager processManager = processHome.create();
			Collection activeProcesses = processManager.getActiveProcesses(wfDefdn.getAsString());
			return activeProcesses.size()>0;
		}
		catch (java.rmi.RemoteException e)
		{
			throw new EJBException(e.getMessage());
		}
		catch (CreateException e)
		{
			logError(e);
			return true;
		}
		catch (NamingException e)
		{
			logError(e);
			return true;
		}
	}

	/**
	 * Finds persons matching the filter anywhere under logicalContext, keeps those that own at
	 * least one system user account, then returns the first sorted page from the SearchAuthority
	 * bean behind the handle. Any search or paging failure returns whatever sysUserPersonCol holds
	 * by then, which is an empty Vector unless the page was already fetched.
	 */
	public Collection getSysUserPersonByFilter(
		AuthenticationObject authObj,
		CompoundDN logicalContext,
		String filter,
		Handle searchAuthHandle)
		throws EnroleAuthorizationException
	{

		Collection personEntities = new Vector();
		Collection sysUserPersonEntities = new Vector();
		Collection sysUserPersonCol = new Vector();

		SearchResults personSearchResults = null;

		try
		{

			SearchParameters searchParams = new SearchParameters();
			searchParams.setScope(SearchParameters.SUBTREE_SCOPE);
			personSearchResults =
				new PersonSearch().searchByFilter(logicalContext, filter, searchParams);
			SearchResultsStatus searchStatus = new SearchResultsStatus();
			personEntities = personSearchResults.toCollection(searchStatus);
			if (personEntities == null || personEntities.size() == 0)
			{
				//No Person found.Only Person that have account will be returned
				return sysUserPersonCol;
			}

			SystemUserSearch sysUserSearch = new SystemUserSearch();
			SearchParameters sysUserSearchParams = new SearchParameters();
			sysUserSearchParams.setScope(SearchParameters.SUBTREE_SCOPE);
			//one account is enough to tell that the person has an account

			sysUserSearchParams.setSizeLimit(1L);
			SearchResultsStatus sysUserSearchStatus = new SearchResultsStatus();

			Iterator i = personEntities.iterator();
			while (i.hasNext())
			{

				PersonEntity personEntity = (PersonEntity) i.next();

				SearchResults sysUserResults = null;

				// Errors for a single person are ignored and that person is left out; the loop
				// continues with the next one.
				try
				{

					sysUserResults =
						sysUserSearch.searchByOwner(
							personEntity.getDistinguishedName(),
							sysUserSearchParams);

					Collection sysUsers = sysUserResults.toCollection(sysUserSearchStatus);

					if (sysUsers != null && sysUsers.size() > 0)
					{

						//person owns at least one account

						sysUserPersonEntities.add(personEntity);

					}

				}
				catch (ModelCommunicationException e)
				{

				}
				catch (ObjectNotFoundException e)
				{

				}
				finally
				{

					if (sysUserResults != null)
					{

						sysUserResults.close();
					}
				}
			}

			// Results are sorted on "name_attribute" by the SearchAuthority bean. Only page 1 is
			// returned, so the page size set there limits the result.
			SearchRequest searchRequest = new SearchRequest();
			searchRequest.setSortAttribute("name_attribute");
			SearchAuthority searchAuth =
				(SearchAuthority) (EJBFactory.getBeanFromHandle(searchAuthHandle));
			searchAuth.setSearchResults(authObj, sysUserPersonEntities, searchRequest);
			sysUserPersonCol = searchAuth.getPage(authObj, new Integer(1));

		}
		catch (ModelCommunicationException e)
		{
			logError(e);
			return sysUserPersonCol;
		}
		catch (ObjectNotFoundException e)
		{
			logError(e);
			return sysUserPersonCol;
		}
		catch (RemoteException e)
		{
			logError(e);
			return sysUserPersonCol;
		}
		catch (ApplicationException e)
		{
			logError(e);
			return sysUserPersonCol;
		}
		finally
		{

			if (personSearchResults != null)
			{
				personSearchResults.close();
			}
		}

		return sysUserPersonCol;
	}

	/**
	 * Same search and paging as getSysUserPersonByFilter, but it returns every matching person
	 * without checking for accounts.
	 */
	public Collection getWorkOrderPersonByFilter(
		AuthenticationObject authObj,
		CompoundDN logicalContext,
		String filter,
		Handle searchAuthHandle)
		throws EnroleAuthorizationException
	{

		Collection personCol = new Vector();

		SearchResults personSearchResults = null;

		try
		{

			SearchParameters searchParams = new SearchParameters();
			searchParams.setScope(SearchParameters.SUBTREE_SCOPE);
			personSearchResults =
				new PersonSearch().searchByFilter(logicalContext, filter, searchParams);
			SearchResultsStatus searchStatus = new SearchResultsStatus();
			Collection personEntities = personSearchResults.toCollection(searchStatus);
			if (personEntities == null || personEntities.size() == 0)
			{
				return personCol;

			}

			SearchRequest searchRequest = new SearchRequest();

			searchRequest.setSortAttribute("name_attribute");
			SearchAuthority searchAuth =
				(SearchAuthority) (EJBFactory.getBeanFromHandle(searchAuthHandle));
			searchAuth.setSearchResults(authObj, personEntities, searchRequest);
			personCol = searchAuth.getPage(authObj, new Integer(1));

		}
		catch (ModelCommunicationException e)
		{
			logError(e);
			return personCol;
		}
		catch (ObjectNotFoundException e)
		{
			logError(e);
			return personCol;
		}
		catch (RemoteException e)
		{
			logError(e);
			return personCol;
		}
		catch (ApplicationException e)
		{
			logError(e);
			return personCol;
		}
		finally
		{

			if (personSearchResults != null)
			{
				personSearchResults.close();
			}
		}

		return personCol;
	}

	/**
	 * Finds the organization that holds the definition, searches all provisioning policies beneath
	 * it with a null filter, and returns the name of each policy with an entitlement whose process
	 * DN equals wfDN. Returns null, not an empty collection, when no policies are found. When
	 * policies exist but none use the process, the Vector is empty. A policy with two matching
	 * entitlements is listed twice.
	 */
	private Collection getPolicyNamesByWfProcess(DistinguishedName wfDN)
		throws AppProcessingException
	{

		CustomProcessEntity customProcessEntity = null;
		OrganizationEntity orgEntity = null;

		try
		{

			customProcessEntity = getCustomProcessEntity(wfDN);
			orgEntity = customProcessEntity.getOrganization();

		}
		catch (ModelCommunicationException e)
		{

			throw new AppProcessingException(e.getMessage());

		}
		catch (ObjectNotFoundException e)
		{

			throw ExceptionHandler.generateAppException(
				"com.ibm.itim.apps.ejb.workflow.designer.CUSTOMPROCESS_NOT_FOUND",
				wfDN.getAsString());

		}
		catch (ModelIntegrityException e)
		{

			throw new AppProcessingException(e.getMessage());

		}

		SearchParameters searchParams = new SearchParameters();
		searchParams.setScope(com.ibm.itim.dataservices.model.SearchParameters.SUBTREE_SCOPE);

		SearchResults searchResults = null;
		Collection policyEntities = null;

		try
		{

			searchResults = new ProvisioningPolicySearch().searchByFilter(
					orgEntity,
					null,
					searchParams);

			if (searchResults == null)
			{
				// A null result set is treated like an empty search, so the caller gets null.
				return null;
			}

			policyEntities = searchResults.toCollection();

			if (policyEntities == null || policyEntities.size() == 0)
			{
				return null;
			}

		}
		catch (ObjectNotFoundException e)
		{

			return null;

		}
		catch (ModelCommunicationException e)
		{

			throw new AppProcessingException(e.getMessage());

		}
		catch (PartialResultsException e)
		{

			throw new AppProcessingException(e.getMessage(), e);

		}
		finally
		{

			if (searchResults != null)
			{
				searchResults.close();
			}
		}

		Vector policyNames = new Vector();

		for (Iterator i = policyEntities.iterator(); i.hasNext();)
		{

			ProvisioningPolicyEntity ppEntity = (ProvisioningPolicyEntity) i.next();
			ProvisioningPolicy pp = (ProvisioningPolicy) ppEntity.getDirectoryObject();
			Collection entitlements = pp.getEntitlements();

			for (Iterator j = entitlements.iterator(); j.hasNext();)
			{

				Entitlement entitlement = (Entitlement) j.next();
				DistinguishedName processDN = entitlement.getProcessDN();

				// DNs are compared with DistinguishedName.equals. Entitlements without a process
				// DN are skipped.
				if (processDN != null && processDN.equals(wfDN))
				{
					policyNames.add(pp.getName());
				}
			}
		}

		return policyNames;
	}

	private DistinguishedName getWfOrganizationDN(DistinguishedName wfDN)
		throws AppProcessingException
	{

		DistinguishedName orgDN = null;

		try
		{

			CustomProcessEntity cpEntity = getCustomProcessEntity(wfDN);
			OrganizationEntity orgEntity = cpEntity.getOrganization();

			// A definition with no organization gives a null DN, not an exception.
			orgDN = orgEntity == null ? null : orgEntity.getDistinguishedName();

		}
		catch (ModelCommunicationException e)
		{

			throw new AppProcessingException(e.getMessage());

		}
		catch (ObjectNotFoundException e)
		{

			throw ExceptionHandler.generateAppException(
				"com.ibm.itim.apps.ejb.workflow.designer.CUSTOMPROCESS_NOT_FOUND",
				wfDN.getAsString());

		}
		catch (ModelIntegrityException e)
		{

			throw new AppProcessingException(e.getMessage());

		}

		return orgDN;
	}

	/**
	 * Resolves the service profile by name within the tenant and returns its account profile name,
	 * or null when no such profile exists. Both names are written to the debug log.
	 */
	private String getAccountProfileName(DistinguishedName tenantDN, String serviceProfileName)
	{

		ServiceProfile serviceProfile =
			(ServiceProfile) ProfileLocator.getProfileByName(tenantDN, serviceProfileName);
		String accountProfileName =
			serviceProfile == null ? null : serviceProfile.getAccountProfileName();

		logDebug(
			new StringBuffer()
				.append("getAccountProfileName():")
				.append("[serviceProfileName:").append(serviceProfileName)
				.append("][accountProfileName:").append(accountProfileName)
				.append("]")
				.toString());

		return accountProfileName;
	}

	//*****************************************************************************
	//private utility methods
	//*****************************************************************************

	private void logError(Exception e)
	{
		// Writes the exception to the system log with an empty message.
		SystemLog.getInstance().logError(this, "", e);
	}

	private void logWarning(Exception e)
	{
		SystemLog.getInstance().logWarning(this, "", e);
	}

	private void logDebug(String message)
	{
		SystemLog.getInstance().logDebug(this, message);
	}

	private DistinguishedName dnStringToDN(String dnStr)
	{
		return new DistinguishedName(dnStr);
	}

	/**
	 * Both lookup helpers let the checked model exceptions propagate, so each caller decides
	 * whether a failure means false, an empty result or an exception.
	 */
	private SystemUserEntity getSysUserEntity(DistinguishedName sysUserDN)
		throws ModelCommunicationException, ObjectNotFoundException
	{

		SystemUserSearch search = new SystemUserSearch();

		return search.lookup(sysUserDN);
	}

	private CustomProcessEntity getCustomProcessEntity(DistinguishedName cpDN)
		throws ModelCommunicationException, ObjectNotFoundException
	{

		CustomProcessSearch customProcessSearch = new CustomProcessSearch();

		return customProcessSearch.lookup(cpDN);
	}
	
	/**
	 * Gets a logger for this instance and writes only when DEBUG_MAX is enabled. Callers still
	 * build their message strings before this check.
	 */
	private void traceText(String methodName, String debugText)
	{
		PDLogger traceLogger = JLogUtil.getTraceLogger(this);
		if ( traceLogger.isLoggable(Level.DEBUG_MAX)) 
			traceLogger.text(Level.DEBUG_MAX, this, methodName, debugText);
	}

}
