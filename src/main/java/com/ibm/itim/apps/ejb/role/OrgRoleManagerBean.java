package com.ibm.itim.apps.ejb.role;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManager;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManagerHome;
import com.ibm.itim.apps.ejb.search.SearchAuthority;
import com.ibm.itim.apps.ejb.search.SearchAuthorityHome;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.impl.SchemaValidator;
import com.ibm.itim.apps.util.AccessAuthorityHelper;
import com.ibm.itim.apps.util.DataHelper;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.OrgRoleMgmtEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.dataservices.model.domain.RoleEntity;
import com.ibm.itim.dataservices.model.domain.RoleFactory;
import com.ibm.itim.dataservices.model.domain.RoleSearch;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.UserOrchestrationContext;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.Sorter;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.naming.NamingException;

/**
 * Organizational Role Manager
 *
 * @ejb:bean name="OrgRoleManager"
 *          home="com.ibm.itim.apps.ejb.role.OrgRoleManagerHome"
 *          local-home="com.ibm.itim.apps.ejb.role.OrgRoleManagerLocalHome"
 *          local="com.ibm.itim.apps.ejb.role.OrgRoleManagerLocal"
 *          remote="com.ibm.itim.apps.ejb.role.OrgRoleManager"
 *          transaction-type="Container"
 *          view-type="remote"
 * @ejb:transaction type="Supports"
 * @ejb:permission role-name="am-user"
 * @security-role-ref role-name="am-user" role-link="am-users"
 */
public class OrgRoleManagerBean extends StatelessSessionBeanBase {
	private static final String CREATE_ERROR = "com.ibm.itim.apps.ejb.role.CREATE_ERROR"; //$NON-NLS-1$
	private static final String REMOVE_ERROR = "com.ibm.itim.apps.ejb.role.REMOVE_ERROR"; //$NON-NLS-1$
	private static final String FINDER_ERROR = "com.ibm.itim.apps.ejb.role.FINDER_ERROR"; //$NON-NLS-1$
	private static final String MODEL_COMMUNICATION_ERROR = "com.ibm.itim.apps.ejb.role.MODEL_COMMUNICATION_ERROR"; //$NON-NLS-1$

	private static final String DUPLICATE_USER = "com.ibm.itim.apps.ejb.role.DUPLICATE_USER"; //$NON-NLS-1$
	/**
	 * One message key covers both refusals in removeRole: remaining members and use by a
	 * provisioning policy.
	 */
	private static final String MEMBERS_EXIST_OR_USED_BY_PROVISIONING_POLICY = "com.ibm.itim.apps.ejb.role.MEMBERS_EXIST_OR_USED_BY_PROVISIONING_POLICY"; //$NON-NLS-1$

	/**
	 * Compared with equals in submitToWorkFlow to choose between adding and removing the role.
	 */
	private static final String ADD = "ADD"; //$NON-NLS-1$
	private static final String REMOVE = "REMOVE"; //$NON-NLS-1$
	private static final long DEFAULT_RESULTS_SIZE = 1000L;

	/**
	 *  Defines a static role family type
	 */
	public static final int STATIC = 0;
	/**
	 *  Defines a dynamic role family type
	 */
	public static final int DYNAMIC = 1;

	private SystemLog log = SystemLog.getInstance();

	private static final String CLASS_NAME = com.ibm.itim.apps.ejb.role.OrgRoleManagerBean.class.getName();
	/**
	 * Trace output for audit failures is written under this class's name.
	 */
	private PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

	/**
	 * ejbCreate Method
	 *
	 * @exception javax.ejb.CreateException
	 * @ejb:create-method view-type="both"
	 */
	public void ejbCreate() throws CreateException {
	}

	/**
	 * Removes the specified Persons from a Company Profile so they are no
	 * longer members of that Company Profile.
	 *
	 * @ejb.interface-method view-type="remote"
	 * @param signedToken
	 *            The signedToken for the enRole user as returned by the authenticate() call.
	 * @param personDNs
	 *            The distinguished name of multiple Person objects to remove from the Company Profile.
	 * @param roleDN
	 *            The distinguished name of the Company Profile from which to
	 *            remove multiple Persons.
	 * @param effectiveDate
	 *            The effective date of this operation.
	 * @param errorResults
	 *            The collection of error results returned when failed to remove Persons from Company Profile
	 * @throws AppProcessingException
	 * 	   If any problem occurs
	 * @throws ApplicationException
	 * 	   If any problem occurs
	 */
	public void removeMemberFromRole(AuthenticationObject signedToken, Collection personDNs, DistinguishedName roleDN,
			Date effectiveDate, Collection errorResults) throws AppProcessingException, ApplicationException {
		// The token is verified first, and the caller's DN is used for every check in the batch
		// removal.
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		removeMemberFromRole(userDN, personDNs, roleDN, effectiveDate, errorResults);
	}

	/**
	 * Determines whether or not a logged on user can add an Organizational Role to the specified Organization
	 *
	 * @ejb.interface-method view-type="remote"
	 * @ejb:permission unchecked="true"
	 * @param signedToken
	 *      The signedToken for the enRole user as returned by the authenticate() call.
	 * @param containerDN
	 *      The distinguished name of organizational container.
	 * @param orgRoleType
	 *      The organization role type
	 * @return
	 *     True if there is an access priviledge to add an
	 *     organizational role otherwise false.
	 * @throws AppProcessingException
	 * 	   If error occurs
	 * @throws ApplicationException
	 * 	   If error occurs
	 */
	public boolean isAddOrgRoleAllowed(AuthenticationObject signedToken, DistinguishedName containerDN, int orgRoleType)
			throws AppProcessingException, ApplicationException {
		// The caller's DN from the verified token decides whether adding a role of this type is
		// allowed.
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		return isAddOrgRoleAllowed(userDN, containerDN, orgRoleType);
	}

	/**
	 * Determines whether or not an operation can be performed on an Organizational Role
	 *
	 * @ejb.interface-method view-type="remote"
	 * @ejb:permission unchecked="true"
	 * @param signedToken
	 *      The signedToken for the enRole user as returned by the authenticate() call.
	 * @param orgRoleDN
	 *      The distinguished name of an organizational role
	 * @param operation
	 *      The operation to be checked on the organizational role
	 * @return
	 *     True if operation can be performed on the organizational role otherwise false.
	 * @throws AppProcessingException
	 * 	   If error occurs
	 * @throws ApplicationException
	 * 	   If error occurs
	 */
	public boolean isClassOpAllowed(AuthenticationObject signedToken, DistinguishedName orgRoleDN, String operation)
			throws AppProcessingException, ApplicationException {
		// The check runs against the caller's DN from the verified token.
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		return isClassOpAllowed(userDN, orgRoleDN, operation);
	}

	/**
	 * Returns person DNs from the given DNs that the manager can have permission
	 *
	 * @ejb.interface-method view-type="remote"
	 * @ejb:permission unchecked="true"
	 * @param signedToken
	 *      The signedToken for the enRole user as returned by the authenticate() call.
	 * @param personDNs
	 *      An array of person DNs
	 * @param operation
	 *      The operation to be checked on the role attribute of the persons
	 * @param accessDeniedPersonNames
	 *      A container to contain the names of the required targets that
	 *      we do not have access. The result may be empty
	 * @return
	 *     The distinguished names of persons for which the orgRole manager has permission
	 * @throws AppProcessingException
	 * 	   If error occurs
	 * @throws ApplicationException
	 * 	   If error occurs
	 * @throws RemoteException
	 */
	public Object[] getAccessAllowedPersonDN(AuthenticationObject signedToken, Object[] personDNs, String operation,
			Collection accessDeniedPersonNames) throws RemoteException, AppProcessingException, ApplicationException {
		// Filtering uses the caller's DN from the verified token.
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		return getAccessAllowedPersonDN(userDN, personDNs, operation, accessDeniedPersonNames);
	}

	/**
	 * Returns the access rights the user has on the attributes of an Organizational Role.
	 *
	 * @ejb.interface-method view-type="remote"
	 * @ejb:permission unchecked="true"
	 * @param signedToken
	 *      The signedToken for the enRole user as returned by the authenticate() call.
	 * @param parentDN
	 *      The distinguished name of parent container
	 * @param roleDN
	 *      The organizational role DN
	 * @return
	 *     A map of attribute names to access rights; empty if none were found.
	 * @throws AppProcessingException
	 * 	   If error occurs
	 * @throws ApplicationException
	 * 	   If error occurs
	 * @throws RemoteException
	 */

	public Map getAttributeRightsToModify(AuthenticationObject signedToken, DistinguishedName parentDN,
			DistinguishedName roleDN) throws AppProcessingException, ApplicationException, RemoteException {
		// Rights are computed for the caller's DN from the verified token.
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		return getAttributeRightsToModify(userDN, parentDN, roleDN);
	}

	/**
	 *  Creates an organizational role in the specified Organization in the enRole system.
	 *
	 * @ejb.interface-method view-type="remote"
	 * @param signedToken
	 *            The signedToken for the enRole user as returned by the authenticate() call.
	 * @param containerDN
	 *            The DN of the parent Organization or Container for this Role.
	 * @param role
	 *            The Role object.
	 * @throws SchemaViolationException
	 * 		The role attributes violates schema
	 * @throws AuthorizationException
	 * 		If security violation occurs
	 * @throws ApplicationException
	 * 		 If error occurs
	 */
	public void addRole(AuthenticationObject signedToken, DistinguishedName containerDN, Role role)
			throws AuthorizationException, SchemaViolationException, ApplicationException {
		SystemLog.getInstance();
		try {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(signedToken);
			OrganizationalContainerSearch search = new OrganizationalContainerSearch();
			OrganizationalContainerEntity cEntity = search.lookup(containerDN);
			SystemUserSearch userSearch = new SystemUserSearch();
			SystemUserEntity sysUser = userSearch.lookup(userDN);
			DistinguishedName tenantDN = cEntity.getDirectoryObject().getTenantDN();

			// Check the role against its profile schema before creating it.
			String profileName = role.getProfileName();
			ObjectProfile profile = ProfileLocator.getProfileByName(tenantDN, profileName);

			String customClass = profile.getCustomClass();

			SchemaValidator validator = new SchemaValidator();

			/*
			 * 1. Check undefined attributes (i.e. if there is schema for that role attribute)
			 * 
			 */
			Collection undefinedAttrs = validator.validateSchemaAttrs(tenantDN, role, profileName);
			if (!undefinedAttrs.isEmpty()) {
				throw new SchemaViolationException("com.ibm.itim.apps.identity.SCHEMA_VIOLATION", undefinedAttrs); //$NON-NLS-1$
			}

			/*
			 * 2. Check missing required attributes
			 * 
			 */
			Collection missingReqAttrs = validator.validateRequiredAttrs(role, customClass);
			if (!missingReqAttrs.isEmpty()) {
				throw new SchemaViolationException(
						"com.ibm.itim.apps.identity.schemaviolation.REQUIRED_ATTR_MISSING", missingReqAttrs); //$NON-NLS-1$
			}

			/*
			 * If the profile has no custom class, fall back to the
			 * custom class of the static role profile.
			 */
			if ((customClass == null) || (customClass.length() == 0)) {
				customClass = getCustomClassForRole(tenantDN, STATIC);
			}

			AccessAuthority accessAuth = new AccessAuthority();
			if (!accessAuth.isClassOperationAllowed(sysUser, cEntity, customClass, "add")) { //$NON-NLS-1$
				throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"); //$NON-NLS-1$
			}

			//check attr for name and description
			Map attrRights = accessAuth.getOperationsAllowedForAttributes(sysUser, cEntity, customClass);
			boolean isAllowed = false;
			if (attrRights != null) {
				String accessRight = (String) attrRights.get("errolename"); //$NON-NLS-1$
				if (accessRight != null && accessRight.indexOf("w") >= 0) { //$NON-NLS-1$
					isAllowed = true;
				}
				accessRight = (String) attrRights.get("description"); //$NON-NLS-1$
				if (accessRight != null && accessRight.indexOf("w") >= 0) { //$NON-NLS-1$
					isAllowed = true;
				}
			}
			if (!isAllowed) {
				throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"); //$NON-NLS-1$
			}

			RoleFactory roleFactory = new RoleFactory();

			RoleEntity roleEntity = roleFactory.create(cEntity, role);
			// Auditing happens only after the role entity exists, so a failed create is never
			// audited.
			auditAddRoleEvent(signedToken, roleEntity, cEntity);
		} catch (ModelCommunicationException e) {
			logError(e);
			throw new ApplicationException(MODEL_COMMUNICATION_ERROR);
		} catch (ModelIntegrityException e) {
			logError(e);
			throw new ApplicationException(FINDER_ERROR);
		} catch (ModelCreationException e) {
			logError(e);
			throw new ApplicationException(CREATE_ERROR);
		} catch (ObjectNotFoundException e) {
			logError(e);
			throw new ApplicationException(FINDER_ERROR);
		} catch (SchemaException e) {
			// Schema problems found while creating the role are reported as a schema violation,
			// not as a generic application error.
			throw new SchemaViolationException(e.getMessage(), e);
		}
	}   

	/**
	 * Audit failures are only logged. The role has already been created, so the caller's operation
	 * still succeeds.
	 */
	private void auditAddRoleEvent(AuthenticationObject signedToken, RoleEntity roleEntity, OrganizationalContainerEntity parentEntity) {
		String roleName = null;
		try {
			// Read before the auditable check so the error log can name the role if auditing fails
			// later.
			roleName = roleEntity.getDirectoryObject().getName();
			if (AuditLog.isEventAuditable("OrgRoleManagement", "Add")) { //$NON-NLS-1$ //$NON-NLS-2$
				OrgRoleMgmtEventInfo orgRoleEventInfo = new OrgRoleMgmtEventInfo();
				orgRoleEventInfo.addStaticOrgRoleEventInfo(roleEntity.getDirectoryObject().getName(), roleEntity
						.getDistinguishedName().toString(), signedToken.getUserId(), signedToken.getUserDN().toString(), parentEntity
								.getDirectoryObject().getName(), parentEntity.getDistinguishedName().toString());

				AuditLog auditLog = AuditLog.getInstance();
				auditLog.auditEvent(orgRoleEventInfo);
			}
		} catch (Exception e) {
			// don't propagate the exception if audit throws exception, just log it.
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, "auditAddRoleEvent", e); //$NON-NLS-1$
			String params[] = { "Add", "OrgRoleManagement", roleName }; //$NON-NLS-1$ //$NON-NLS-2$
			log
					.logError(this,"auditAddRoleEvent","com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",params); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Deletes the Organizational Role (company profile) from an Organization or Container.
	 *
	 * @ejb.interface-method view-type="remote"
	 * @param signedToken
	 *            The signedToken for the enRole user as returned by the authenticate() call.
	 * @param roleDN
	 *            The DN of the Company Profile to delete.
	 * @throws ApplicationException 
	 * 			If error occurs
	 * @throws AuthorizationException 
	 * 			No authorization for operation
	 *
	 */
	public void removeRole(AuthenticationObject signedToken, DistinguishedName roleDN) throws AuthorizationException, ApplicationException {
		SystemLog log = SystemLog.getInstance();
		try {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(signedToken);
			RoleEntity roleEntity = new RoleSearch().lookup(roleDN);
			Role role = (Role) roleEntity.getDirectoryObject();

			if (!isClassOpAllowed(userDN, roleEntity, "remove")) { //$NON-NLS-1$
				throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"); //$NON-NLS-1$
			}

			// A role that still has members cannot be removed.
			if (hasMembers(roleDN)) {
				throw new ApplicationException(MEMBERS_EXIST_OR_USED_BY_PROVISIONING_POLICY);
			}

			// A role used by a provisioning policy cannot be removed.
			if (isPolicyMember(signedToken, roleEntity)) {
				throw new ApplicationException(MEMBERS_EXIST_OR_USED_BY_PROVISIONING_POLICY);
			}

			// save parent before removing the role, for auditing
			DirectoryObjectEntity parentEntity = null;
			// If the parent cannot be read, parentEntity stays null and removal still goes ahead.
			// The delete audit then fails inside its own try and is only logged.
			try {
				parentEntity = roleEntity.getParent();
			} catch (Exception e) {
			}

			// Removal happens only after the authorization, member and policy checks have all
			// passed. The audit runs only if the removal did not throw.
			roleEntity.remove();
			auditDeleteRoleEvent(signedToken, role, parentEntity);
		} catch (ModelCommunicationException e) {
			logError(e);
			throw new ApplicationException(MODEL_COMMUNICATION_ERROR);
		} catch (ObjectNotFoundException e) {
			logError(e);
			throw new ApplicationException(FINDER_ERROR);
		} catch (ModelRemoveException e) {
			logError(e);
			throw new ApplicationException(REMOVE_ERROR);
		} catch (AppProcessingException e) {
			logError(e);
			throw new ApplicationException(REMOVE_ERROR);
		}
	}

	/**
	 * The role object is taken before removal, because the entity can no longer be read once it is
	 * deleted.
	 */
	private void auditDeleteRoleEvent(AuthenticationObject signedToken, Role role, DirectoryObjectEntity parentEntity) {
		String roleName = null;
		try {
			roleName = role.getName();
			if (AuditLog.isEventAuditable("OrgRoleManagement", "Delete")) { //$NON-NLS-1$ //$NON-NLS-2$
				OrgRoleMgmtEventInfo orgRoleEventInfo = new OrgRoleMgmtEventInfo();
				// A null parentEntity throws inside this try and is logged like any other audit
				// failure.
				orgRoleEventInfo.deleteStaticOrgRoleEventInfo(role.getName(), role.getDistinguishedName().toString(), signedToken
						.getUserId(), signedToken.getUserDN().toString(), parentEntity.getDirectoryObject().getName(), parentEntity
								.getDistinguishedName().toString());
				AuditLog auditLog = AuditLog.getInstance();
				auditLog.auditEvent(orgRoleEventInfo);
			}
		} catch (Exception e) {
			// don't propagate the exception if audit throws exception, just log it.
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, "auditDeleteRoleEvent", e); //$NON-NLS-1$
			String params[] = { "Delete", "OrgRoleManagement", roleName }; //$NON-NLS-1$ //$NON-NLS-2$
			log.logError(this,"auditDeleteRoleEvent","com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",params); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Modifies the attributes of an Organizational Role (company profile) in the enRole system.  Use a ChangeList as specified in
	 * the Role class to mark IdentityAttribute objects as modified, added, and so on with their new
	 * value.
	 *
	 * @ejb.interface-method view-type="remote"
	 * @param signedToken
	 *            The signedToken for the enRole user as returned by the authenticate() call.
	 * @param modRole
	 *            The Role object containing a ChangeList.
	 * @throws AuthorizationException
	 * @throws SchemaViolationException
	 *             	If schema violation occurs
	 * @throws ApplicationException
	 * 		    If error occurs
	 *
	 */
	public void modifyRole(AuthenticationObject signedToken, Role modRole) throws AuthorizationException,
			SchemaViolationException, ApplicationException {
		DistinguishedName roleDN = modRole.getDistinguishedName();
		log.logDebug(this,new StringBuffer().append("OrgRoleManagerBean, modifyRole [").append(roleDN.toString()).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			
		try {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(signedToken);
			
			// check schema
			DistinguishedName tenantDN = modRole.getTenantDN();
			String profileName = modRole.getProfileName();
			ObjectProfile profile = ProfileLocator.getProfileByName(tenantDN, profileName);					
			String customClass = profile.getCustomClass();					
			SchemaValidator validator = new SchemaValidator();					
			// Schema checks run before the role is looked up. A schema violation is therefore
			// reported even when the role DN does not exist.
			Collection undefinedAttrs = validator.validateSchemaAttrs(tenantDN, modRole, profileName);
			if ( !undefinedAttrs.isEmpty() )
			{					
				throw new SchemaViolationException("com.ibm.itim.apps.identity.SCHEMA_VIOLATION", undefinedAttrs); //$NON-NLS-1$										
			}
			Collection missingReqAttrs = validator.validateRequiredAttrs(modRole, customClass);								
			if ( !missingReqAttrs.isEmpty() )
			{						
				throw new SchemaViolationException("com.ibm.itim.apps.identity.schemaviolation.REQUIRED_ATTR_MISSING", missingReqAttrs); //$NON-NLS-1$						
			}
						
			RoleEntity roleEntity = new RoleSearch().lookup(roleDN);

			// The attribute names checked for write access come from the values of the change map,
			// so only attributes in the change list are checked.
			Map map = DataHelper.getChangeAttributes(modRole.getChanges());
			Collection attributesCol = map.values();

			// Both checks must pass. The class operation is "modify", and every changed attribute
			// needs write access on the role's parent.
			if (!isClassOpAllowed(userDN, roleEntity, "modify") //$NON-NLS-1$
					|| !isRoleAttributeOpAllowed(userDN, roleEntity, attributesCol, "w")) { //$NON-NLS-1$
				throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"); //$NON-NLS-1$
			}

			roleEntity.update(modRole);
			// Audited after the update, so the recorded names are those stored after the change.
			auditModifyRoleEvent(signedToken, roleEntity);

		} catch (ModelCommunicationException e) {
			logError(e);
			throw new ApplicationException(MODEL_COMMUNICATION_ERROR);
		} catch (ObjectNotFoundException e) {
			logError(e);
			throw new ApplicationException(FINDER_ERROR);
		} catch (SchemaException e) {
			throw new SchemaViolationException(e.getMessage(), e);
		} catch (AppProcessingException e) {
			throw new ApplicationException(e.getMessage(), e);
		}
	}

	private void auditModifyRoleEvent(AuthenticationObject signedToken, RoleEntity roleEntity) {
		String roleName = null;
		try {
			roleName = roleEntity.getDirectoryObject().getName();
			if (AuditLog.isEventAuditable("OrgRoleManagement", "Modify")) { //$NON-NLS-1$ //$NON-NLS-2$
				OrgRoleMgmtEventInfo orgRoleEventInfo = new OrgRoleMgmtEventInfo();
				// The parent is read only when the event is auditable, so non-audited modifies
				// avoid the extra lookup.
				DirectoryObjectEntity parentEntity = roleEntity.getParent();
				orgRoleEventInfo.modifyStaticOrgRoleEventInfo(roleEntity.getDirectoryObject().getName(), roleEntity
						.getDistinguishedName().toString(), signedToken.getUserId(), signedToken.getUserDN().toString(), parentEntity
								.getDirectoryObject().getName(), parentEntity.getDistinguishedName().toString());

				AuditLog auditLog = AuditLog.getInstance();
				auditLog.auditEvent(orgRoleEventInfo);
			}
		} catch (Exception e) {
			// don't propagate the exception if audit throws exception, just log it.
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, "auditModifyRoleEvent", e); //$NON-NLS-1$
			String params[] = { "Modify", "OrgRoleManagement", roleName }; //$NON-NLS-1$ //$NON-NLS-2$
			log.logError(this,"auditModifyRoleEvent","com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",params); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Retrieves all the Organizational Roles (company profiles) that a person is a member of.
	 *
	 * @ejb.interface-method view-type="remote"
	 * @param signedToken
	 *            The signedToken for the enRole user as returned by the authenticate() call.
	 * @param personDN
	 *            The DN of the Person object to search for.
	 * @return Collection
	 *            The Roles (company profiles) a person is a member of.
	 * @throws ApplicationException
	 * 	   If error occurs
	 * @throws AuthorizationException
	 * 	   No authorization for operation
	 *
	 */
	public Collection getRoleForPerson(AuthenticationObject signedToken, DistinguishedName personDN) throws ApplicationException,
			AuthorizationException {
		SystemLog log = SystemLog.getInstance();
		log.logDebug(this,new StringBuffer().append("OrgRoleManagerBean, getRoleByPerson [").append(personDN).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$

		Vector roleRtn = new Vector();
		try {

			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(signedToken);

			PersonEntity personEntity = new PersonSearch().lookup(personDN);
			Collection personRoles = personEntity.getRoles();
			Iterator i = personRoles.iterator();
			while (i.hasNext()) {
				RoleEntity roleEntity = (RoleEntity) i.next();
				// A single role the caller may not search fails the whole call. Roles are not
				// filtered out one by one.
				if (!isClassOpAllowed(userDN, roleEntity, "search")) { //$NON-NLS-1$
					throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"); //$NON-NLS-1$
				}
				roleRtn.add(roleEntity.getDirectoryObject());
			}

			// A person with no roles yields an empty collection.
			return roleRtn;
		} catch (ModelCommunicationException e) {
			logError(e);
			throw new ApplicationException(MODEL_COMMUNICATION_ERROR);
		} catch (ModelIntegrityException e) {
			logError(e);
			throw new ApplicationException(FINDER_ERROR);
		} catch (ObjectNotFoundException e) {
			logError(e);
			throw new ApplicationException(FINDER_ERROR);
		} catch (AppProcessingException e) {
			logError(e);
			throw new ApplicationException(FINDER_ERROR);
		}
	}

	private Map getAttributeRightsToModify(DistinguishedName userDN, DistinguishedName parentDN, DistinguishedName roleDN)
			throws RemoteException, AppProcessingException {
		AccessAuthority accessAuth = new AccessAuthority();
		Map accessRights = null;
		try {
			SystemUserEntity sysUser = AccessAuthorityHelper.getSystemUser(userDN.toString());
			// An existing role takes precedence. The parent container is used only when roleDN is
			// null.
			if (roleDN != null) {
				RoleSearch roleSearch = new RoleSearch();
				RoleEntity entity = roleSearch.lookup(roleDN);

				accessRights = accessAuth.getOperationsAllowedForAttributes(sysUser, entity);

			} else if (parentDN != null) {// no role yet, use the parent container
				OrganizationalContainerSearch orgSearch = new OrganizationalContainerSearch();
				OrganizationalContainerEntity parent = orgSearch.lookup(parentDN);

				DistinguishedName tenantDN = parent.getDirectoryObject().getTenantDN();
				// Only the first profile of the "Role" category is used to pick the custom class.
				// With no such profile the result stays null and an empty map is returned.
				Collection col = ProfileLocator.getProfileByCategory(tenantDN, "Role"); //$NON-NLS-1$
				Iterator it = col.iterator();
				if (it.hasNext()) {
					ObjectProfile profile = (ObjectProfile) it.next();
					String customClass = profile.getCustomClass();

					accessRights = accessAuth.getOperationsAllowedForAttributes(sysUser, parent, customClass);
				}
			}
			// Callers always get a map, never null. When both DNs are null the map is empty.
			return accessRights != null ? accessRights : new HashMap(0);

		} catch (ModelException e) {
			SystemLog log = SystemLog.getInstance();
			log.logError(this,"getAttributeRightsToModify by userDN :" + userDN.toString() + "on ITIM Group: " //$NON-NLS-1$ //$NON-NLS-2$
			+ (roleDN == null ? null : roleDN.getAsString()), e);
			throw new AppProcessingException(e.getMessageId());
		}
	}

	/**
	 * Retrieves the DNs of the users that are members of the Organizational Role (company profile)
	 * and that the caller may search.
	 *
	 * @ejb.interface-method view-type="remote"
	 * @param signedToken
	 *            The signedToken for the enRole user as returned by the authenticate() call.
	 * @param roleDN
	 *            The full distinguished name of the company profile to find users in.
	 * @return members
	 *            The DNs of the persons that are members of the company profile.
	 * @throws ApplicationException
	 * 	   If error occurs
	 *
	 */
	public Collection getMemberDN(AuthenticationObject signedToken, DistinguishedName roleDN) throws ApplicationException {

		SystemLog log = SystemLog.getInstance();
		log.logDebug(this,new StringBuffer().append("OrgRoleManagerBean, getMembers [").append(roleDN).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$

		// container to be returned.
		Collection members = new Vector();
		SearchResults personEntities = null;

		try {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(signedToken);
		
			SearchParameters searchParams = new SearchParameters();
			Collection rtnAtrs = new Vector(1);
			// Only the name attribute is fetched, since only DNs are returned.
			rtnAtrs.add(Person.PERSON_ATTR_NAME);
			searchParams.setAttributes(rtnAtrs);

			// Search for people in this role and get their DNs.
			new SearchRequest();
			personEntities = new PersonSearch().searchByRole(roleDN, searchParams);

			Collection col = personEntities.toCollection();
			Iterator it = col.iterator();
			while (it.hasNext()) {
			
				DirectoryObjectEntity dirEnt = (DirectoryObjectEntity) it.next();
				// Members the caller may not search are left out without any error, so the result
				// can be smaller than the role's membership.
				if (isClassOpAllowed(userDN, dirEnt, "search")) { //$NON-NLS-1$
					members.add(dirEnt.getDistinguishedName());
				}
			}
		} catch (ModelCommunicationException e) {
			logError(e);
			throw new ApplicationException(MODEL_COMMUNICATION_ERROR);
		} catch (PartialResultsException e) {
			logError(e);
			throw new ApplicationException(MODEL_COMMUNICATION_ERROR);
		} catch (ObjectNotFoundException e) {
			logError(e);
			throw new ApplicationException(FINDER_ERROR);
		} catch (AppProcessingException e) {
			logError(e);
			throw new ApplicationException(FINDER_ERROR);
		} finally {
			// Search results are closed even when an exception is thrown.
			if (personEntities != null) {
				personEntities.close();
			}
		}
		return members;
	}

	/**
	 * Retrieves all the users that are members of the Organizational Role (company profile)
	 * and that the caller may search, sorted by name.
	 *
	 * @ejb.interface-method view-type="remote"
	 * @param signedToken
	 *            The signedToken for the enRole user as returned by the authenticate() call.
	 * @param roleDN
	 *            The full distinguished name of the company profile to find users in.
	 * @return members
	 *            The Persons that are members of the company profile.
	 * @throws ApplicationException
	 * 	   If error occurs
	 *
	 */
	public Collection getMembers(AuthenticationObject signedToken, DistinguishedName roleDN) throws ApplicationException {

		SystemLog log = SystemLog.getInstance();
		log.logDebug(this,new StringBuffer().append("OrgRoleManagerBean, getMembers [").append(roleDN).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$

		// container to be returned.
		Collection members = new Vector();
		SearchResults personEntities = null;

		try {

			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(signedToken);

			// Default search parameters are used here, because whole Person objects are returned.
			SearchParameters searchParams = new SearchParameters();

			// Search for people in this role.
			new SearchRequest();
			personEntities = new PersonSearch().searchByRole(roleDN, searchParams);

			Collection col = personEntities.toCollection();
			Iterator it = col.iterator();
			while (it.hasNext()) {
				PersonEntity entity = (PersonEntity) it.next();
				if (isClassOpAllowed(userDN, entity, "search")) { //$NON-NLS-1$
					members.add(entity.getDirectoryObject());
				}
			}

			// sort member collection
			Sorter.sort(members, "name_attribute");
			return members;
		} catch (ModelCommunicationException e) {
			logError(e);
			throw new ApplicationException(MODEL_COMMUNICATION_ERROR);
		} catch (PartialResultsException e) {
			logError(e);
			throw new ApplicationException(MODEL_COMMUNICATION_ERROR);
		} catch (ObjectNotFoundException e) {
			logError(e);
			throw new ApplicationException(FINDER_ERROR);
		} catch (AppProcessingException e) {
			logError(e);
			throw new ApplicationException(FINDER_ERROR);
		} finally {
			if (personEntities != null) {
				personEntities.close();
			}
		}
	}

	/**
	 * Adds a given Person to a given Organizational Role (company profile) by submitting
	 * a modify request for the person to the workflow engine.
	 * @ejb.interface-method view-type="remote"
	 * @param signedToken
	 *            The signedToken for the enRole user as returned by the authenticate() call.
	 * @param personDN
	 *            The DN of the Person to add.
	 * @param roleDN
	 *            The DN of the Company Profile to which the Person will be added
	 * @param effectiveDate
	 *            The effective date of this operation.
	 *
	 * @return A handle to the orchestrated request submitted to the workflow engine
	 *
	 * @throws ApplicationException
	 * 	   If error occurs
	 * @throws AuthorizationException
	 * 	   No authorization for operation
	 */

	public long addMemberToRole(AuthenticationObject signedToken, DistinguishedName personDN, DistinguishedName roleDN,
			Date effectiveDate) throws ApplicationException, AuthorizationException {

		log.logDebug(this,new StringBuffer().append("OrgRoleManagerBean, addUserToRole [").append(roleDN.toString()).append(",")
		.append(personDN.toString()).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$

		try {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(signedToken);

			PersonSearch perSearch = new PersonSearch();
			PersonEntity perEntity = perSearch.lookup(personDN);
			Person per = (Person) perEntity.getDirectoryObject();
			per.getTenantDN();

			RoleEntity roleEntity = new RoleSearch().lookup(roleDN);

			// Adding a member needs "modify" on the role and write access to the person's role
			// attribute. Either failure stops the request before anything is submitted.
			if (!isClassOpAllowed(userDN, roleEntity, "modify")) { //$NON-NLS-1$
				throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"); //$NON-NLS-1$
			}

			if (!isAttributeOpAllowed(userDN, perEntity, Person.PERSON_ATTR_ROLE, "w")) { //$NON-NLS-1$
				throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"); //$NON-NLS-1$
			}

			// The membership is not written directly. A modify request is submitted and its handle
			// returned, so the change takes effect through that request.
			long pid = submitToWorkFlow(userDN, personDN, roleDN, effectiveDate, ADD);

			// The request handle is recorded in the audit event so the audit entry can be linked
			// to the submitted request.
			auditAddMemberEvent(signedToken, roleEntity, per, pid);

			return pid;
		} catch (ModelCommunicationException e) {
			logError(e);
			throw new ApplicationException(MODEL_COMMUNICATION_ERROR);
		} catch (RemoteException e) {
			logError(e);
			throw new ApplicationException(e.getMessage());
		} catch (ObjectNotFoundException e) {
			logError(e);
			throw new ApplicationException(FINDER_ERROR);
		} catch (AppProcessingException e) {
			logError(e);
			throw new ApplicationException(FINDER_ERROR);
		}
	}

	/**
	 * Audit failures never propagate. The membership request has already been submitted when this
	 * runs.
	 */
	private void auditAddMemberEvent(AuthenticationObject signedToken, RoleEntity roleEntity, Person member, long pid) {
		String roleName = null;
		try {
			roleName = roleEntity.getDirectoryObject().getName();
			if (AuditLog.isEventAuditable("OrgRoleManagement", "AddMember")) { //$NON-NLS-1$ //$NON-NLS-2$
				OrgRoleMgmtEventInfo orgRoleEventInfo = new OrgRoleMgmtEventInfo();
				DirectoryObjectEntity parentEntity = roleEntity.getParent();
				orgRoleEventInfo.AddMemberToStaticRoleEventInfo(roleEntity.getDirectoryObject().getName(), roleEntity
						.getDistinguishedName().toString(), member.getName(), member.getDistinguishedName().toString(), member
						.getProfileName(), new Long(pid), signedToken.getUserId(), signedToken.getUserDN().toString(), parentEntity
						.getDirectoryObject().getName(), parentEntity.getDistinguishedName().toString());

				AuditLog auditLog = AuditLog.getInstance();
				auditLog.auditEvent(orgRoleEventInfo);
			}
		} catch (Exception e) {
			// don't propagate the exception if audit throws exception, just log it.
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, "auditAddMemberEvent", e); //$NON-NLS-1$
			String params[] = { "AddMember", "OrgRoleManagement", roleName }; //$NON-NLS-1$ //$NON-NLS-2$
			log.logError(this,"auditAddMemberEvent","com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",params); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Removes a given Person from a given Company Profile (organizational role).
	 * That is, the Person will no longer be a member of this company profile.
	 *
	 * @ejb.interface-method view-type="remote"
	 * @param signedToken
	 *            The signedToken for the enRole user as returned by the authenticate() call.
	 * @param personDN
	 *            The DN of the Person to remove from the Role (company profile) specified.
	 * @param roleDN
	 *            The DN of the Company Profile from which the Person will be removed.
	 * @param effectiveDate
	 *            The effective date of this operation.
	 *
	 * @return A handle to the orchestrated request submitted to the workflow engine
	 *
	 * @throws ApplicationException
	 * 	   If error occurs
	 * @throws AuthorizationException
	 * 	   No authorization for operation
	 */
	public long removeMemberFromRole(AuthenticationObject signedToken, DistinguishedName personDN, DistinguishedName roleDN,
			Date effectiveDate) throws ApplicationException, AuthorizationException {

		SystemLog log = SystemLog.getInstance();
		log.logDebug(this,new StringBuffer().append("OrgRoleManagerBean, removeUserFromRole [").append(roleDN.toString()).append(",")
		.append(personDN.toString()).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$

		try {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(signedToken);

			RoleEntity roleEntity = new RoleSearch().lookup(roleDN);
			Role role = (Role) roleEntity.getDirectoryObject();
			role.getTenantDN();

			// Role-level authorization is checked before the person is even looked up.
			if (!isClassOpAllowed(userDN, roleEntity, "modify")) { //$NON-NLS-1$
				throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"); //$NON-NLS-1$
			}

			PersonEntity personEntity = new PersonSearch().lookup(personDN);
			if (!isAttributeOpAllowed(userDN, personEntity, Person.PERSON_ATTR_ROLE, "w")) { //$NON-NLS-1$
				throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"); //$NON-NLS-1$
			}

			long pid = submitToWorkFlow(userDN, personDN, roleDN, effectiveDate, REMOVE);

			auditRemoveMemberEvent(signedToken, roleEntity, personEntity, pid);

			return pid;
		} catch (ModelCommunicationException e) {
			logError(e);
			throw new ApplicationException(MODEL_COMMUNICATION_ERROR);
		} catch (ObjectNotFoundException e) {
			logError(e);
			throw new ApplicationException(FINDER_ERROR);
		} catch (RemoteException e) {
			logError(e);
			throw new ApplicationException(e.getMessage());
		} catch (AppProcessingException e) {
			// Unlike addMemberToRole, the original message is kept instead of FINDER_ERROR.
			logError(e);
			throw new ApplicationException(e.getMessage());
		}
	}

	/**
	 * Token-based variant: the requester's id and DN come straight from the signed token.
	 */
	private void auditRemoveMemberEvent(AuthenticationObject signedToken, RoleEntity roleEntity, PersonEntity memberEntity, long pid) {
		String roleName = null;
		try {
			roleName = roleEntity.getDirectoryObject().getName();
			if (AuditLog.isEventAuditable("OrgRoleManagement", "RemoveMember")) { //$NON-NLS-1$ //$NON-NLS-2$
				OrgRoleMgmtEventInfo orgRoleEventInfo = new OrgRoleMgmtEventInfo();
				DirectoryObjectEntity parentEntity = roleEntity.getParent();
				Person member = (Person) memberEntity.getDirectoryObject();
				orgRoleEventInfo.removeMemberFromStaticRoleEventInfo(roleEntity.getDirectoryObject().getName(), roleEntity
						.getDistinguishedName().toString(), member.getName(), member.getDistinguishedName().toString(), member
						.getProfileName(), new Long(pid), signedToken.getUserId(), signedToken.getUserDN().toString(), parentEntity
						.getDirectoryObject().getName(), parentEntity.getDistinguishedName().toString());

				AuditLog auditLog = AuditLog.getInstance();
				auditLog.auditEvent(orgRoleEventInfo);
			}
		} catch (Exception e) {
			// don't propagate the exception if audit throws exception, just log it.
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"auditRemoveMemberEvent",e); //$NON-NLS-1$
			String params[] = { "RemoveMember", "OrgRoleManagement", roleName }; //$NON-NLS-1$ //$NON-NLS-2$
			log
					.logError(this,"auditRemoveMemberEvent","com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",params); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Removes the membership of a collection of Persons from a Company Profile
	 * so that they are no longer a member.
	 * @param userDN
	 *            The distinguished name of the enRole user.
	 * @param personDNs
	 *            The distinguished name of multiple Person objects to remove from the Company Profile.
	 * @param roleDN
	 *            The distinguished name of the Company Profile from which to
	 *            remove multiple Persons.
	 * @param effectiveDate
	 *            The effective date of this operation.
	 * @param errorResults
	 *            Receives the names of the Persons the user may not remove from the Company Profile
	 * @throws AppProcessingException 
	 * 	   If error occurs
	 */
	private void removeMemberFromRole(DistinguishedName userDN, Collection personDNs, DistinguishedName roleDN, Date effectiveDate,
			Collection errorResults) throws AppProcessingException {
		log.logDebug(this,new StringBuffer().append("OrgRoleManagerBean, removeUserFromRole [").append(roleDN).append(",")
		.append(personDNs.toString()).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			RoleEntity roleEntity = new RoleSearch().lookup(roleDN);
			// A role-level denial rejects the whole batch before any person is processed.
			if (!isClassOpAllowed(userDN, roleEntity, "modify")) { //$NON-NLS-1$
				throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"); //$NON-NLS-1$            
			}

			// Persons are handled one at a time. Requests already submitted stay submitted if a
			// later lookup or submission fails.
			Iterator i = personDNs.iterator();
			while (i.hasNext()) {
				DistinguishedName personDN = (DistinguishedName) i.next();
				PersonEntity personEntity = new PersonSearch().lookup(personDN);

				personEntity.getDirectoryObject().getTenantDN();

				// A person whose role attribute the caller may not write is skipped. The name is
				// collected only when errorResults and the name are both non-null.
				if (isAttributeOpAllowed(userDN, personEntity, Person.PERSON_ATTR_ROLE, "w")) { //$NON-NLS-1$

					long pid = submitToWorkFlow(userDN, personDN, roleDN, effectiveDate, REMOVE);
					// No token is available here, so the DN-based audit overload looks up the
					// requester itself.
					auditRemoveMemberEvent(userDN, roleEntity, personEntity, pid);

				} else {
					String personName = personEntity.getDirectoryObject().getName();
					if (errorResults != null && personName != null) {
						errorResults.add(personName);
					}
				}
			}
		} catch (ModelCommunicationException e) {
			logError(e);
			throw new AppProcessingException(MODEL_COMMUNICATION_ERROR);
		} catch (RemoteException e) {
			logError(e);
			// Remote failures surface as an unchecked EJBException, not as AppProcessingException.
			throw new EJBException(e.getMessage());
		} catch (ObjectNotFoundException e) {
			logError(e);
			throw new AppProcessingException(FINDER_ERROR);
		}

	}

	/**
	 * DN-based variant for batch removal. It needs a system user lookup to obtain the requester's
	 * name.
	 */
	private void auditRemoveMemberEvent(DistinguishedName userDN, RoleEntity roleEntity, PersonEntity memberEntity, long pid) {
		String roleName = null;
		try {
			roleName = roleEntity.getDirectoryObject().getName();
			if (AuditLog.isEventAuditable("OrgRoleManagement", "RemoveMember")) { //$NON-NLS-1$ //$NON-NLS-2$
				SystemUserSearch sysSearch = new SystemUserSearch();
				// The requester's name and DN for the audit record come from the system user
				// entry, not from a signed token.
				SystemUserEntity sysUser = sysSearch.lookup(userDN);
				DirectoryObjectEntity parentEntity = roleEntity.getParent();
				Person member = (Person) memberEntity.getDirectoryObject();
				OrgRoleMgmtEventInfo orgRoleEventInfo = new OrgRoleMgmtEventInfo();
				orgRoleEventInfo.removeMemberFromStaticRoleEventInfo(roleEntity.getDirectoryObject().getName(), roleEntity
						.getDistinguishedName().toString(), member.getName(), member.getDistinguishedName().toString(), member
						.getProfileName(), new Long(pid), sysUser.getDirectoryObject().getName(), sysUser.getDistinguishedName()
						.toString(), parentEntity.getDirectoryObject().getName(), parentEntity.getDistinguishedName().toString());

				AuditLog auditLog = AuditLog.getInstance();
				auditLog.auditEvent(orgRoleEventInfo);
			}
		} catch (Exception e) {
			// don't propagate the exception if audit throws exception, just log it.
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, "auditRemoveMemberEvent", e); //$NON-NLS-1$
			String params[] = { "RemoveMember", "OrgRoleManagement", roleName }; //$NON-NLS-1$ //$NON-NLS-2$
			log
					.logError(this,"auditRemoveMemberEvent","com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",params); //$NON-NLS-1$ //$NON-NLS-2$

		}
	}

	private boolean isAddOrgRoleAllowed(DistinguishedName userDN, DistinguishedName containerDN, int orgRoleType)
			throws AppProcessingException {
		SystemLog.getInstance();
		// The initial value is always replaced by the result of the access check or by a thrown
		// exception.
		boolean isAllowed = true;
		try {
			OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
			OrganizationalContainerEntity entity = containerSearch.lookup(containerDN);
			OrganizationalContainer container = (OrganizationalContainer) entity.getDirectoryObject();
			DistinguishedName tenantDN = container.getTenantDN();
			String customClass = getCustomClassForRole(tenantDN, orgRoleType);

			// The check asks whether the caller may add an object of the role type's custom class
			// under this container.
			isAllowed = AccessAuthorityHelper.isClassOperationAllowed(userDN, entity, customClass, "add"); //$NON-NLS-1$
			return isAllowed;
		} catch (ModelCommunicationException e) {
			logError(e);
			throw new AppProcessingException(MODEL_COMMUNICATION_ERROR);
		} catch (ObjectNotFoundException e) {
			logError(e);
			throw new AppProcessingException(FINDER_ERROR);
		}
	}

	/**
	 * Returns true only when the role search finds at least one person.
	 */
	private boolean hasMembers(DistinguishedName roleDN) throws ModelCommunicationException {
		Collection searchAttrs = new Vector();
		searchAttrs.add(Person.PERSON_ATTR_NAME);
		SearchParameters searchParams = new SearchParameters();
		searchParams.setAttributes(searchAttrs);

		SearchResults personEntities = null;
		try {
			personEntities = new PersonSearch().searchByRole(roleDN, searchParams);
			// A null or empty result means no members. Only a non-empty result reaches the final
			// return true.
			if (personEntities == null || personEntities.isEmpty()) {
				return false;
			};
		} catch (ObjectNotFoundException e) {
			return false;
		} catch (PartialResultsException e) {
			return false;
		} finally {
			// Closed on every path, including the early returns, so the search is never left open.
			if (personEntities != null) {
				personEntities.close();
			}
		}
		return true;
	}

	// Returns whether the role is used by a provisioning policy; errors count as used.
	private boolean isPolicyMember(AuthenticationObject signedToken, RoleEntity roleEntity) throws ApplicationException {
		// Returns false only when the policy manager answers with no policies for this role.
		Collection collection = new Vector();
		try {

			Role role = (Role) roleEntity.getDirectoryObject();

			DistinguishedName tenantDN = role.getTenantDN();
			DistinguishedName orgDN = roleEntity.getOrganization().getDistinguishedName();
			// The membership is identified by the role's DN string, so policies are matched on
			// that DN within the role's tenant and organization.
			Membership member = new Membership(3L, roleEntity.getDistinguishedName().getAsString());

			ProvisioningPolicyManagerHome policyMgrHome = (ProvisioningPolicyManagerHome) EJBFactory.getHome(
					"enroleejb.ProvisioningPolicyManagerHome", ProvisioningPolicyManagerHome.class); //$NON-NLS-1$
			ProvisioningPolicyManager policyMgr = policyMgrHome.create();

			collection = policyMgr.findPoliciesForMembership(signedToken, tenantDN, orgDN, member);

			// An empty result lets removeRole go ahead with the deletion.
			if (collection == null || collection.isEmpty()) {
				return false;
			}

		} catch (ModelCommunicationException e) {
			logError(e);
		} catch (ModelIntegrityException e) {
			logError(e);
		} catch (CreateException e) {
			logError(e);
		} catch (NamingException e) {
			logError(e);
		} catch (RemoteException e) {
			logError(e);
		}
		// Reached when any of the caught exceptions occurs. The role is then reported as used by a
		// policy, so removeRole refuses to delete it. Only an empty or null policy result proves
		// the role is unused.
		return true;
	}

	private boolean isAddOrgRoleAllowed(DistinguishedName userDN, DirectoryObjectEntity entity, int orgRoleType)
			throws AppProcessingException {
		SystemLog.getInstance();
		boolean isAllowed = true;
		try {
			DistinguishedName tenantDN = entity.getDirectoryObject().getTenantDN();
			String customClass = getCustomClassForRole(tenantDN, orgRoleType);

			isAllowed = AccessAuthorityHelper.isClassOperationAllowed(userDN, entity, customClass, "add"); //$NON-NLS-1$
			return isAllowed;
		} catch (ModelCommunicationException e) {
			logError(e);
			throw new AppProcessingException(MODEL_COMMUNICATION_ERROR);
		} catch (ObjectNotFoundException e) {
			logError(e);
			throw new AppProcessingException(FINDER_ERROR);
		}
	}

	/**
	 * Returns the custom class of the first profile in the category for the role type, or null.
	 */
	private String getCustomClassForRole(DistinguishedName tenantDN, int orgRoleType) {
		String profileCategory = "Role"; //$NON-NLS-1$
		// DYNAMIC selects the "DynamicRole" category. Every other value, STATIC included, selects
		// "Role".
		if (orgRoleType == DYNAMIC) {
			profileCategory = "DynamicRole"; //$NON-NLS-1$
		}
		Collection profileCol = ProfileLocator.getProfileByCategory(tenantDN, profileCategory);
		if (profileCol == null || profileCol.size() == 0) {
			return null;
		}
		// Only the first profile of the category is used. Null is returned when the category has
		// no profiles.
		ObjectProfile objProfile = (ObjectProfile) profileCol.iterator().next();
		return objProfile == null ? null : objProfile.getCustomClass();
	}

	/**
	 * Resolves the role DN and delegates to the entity-based check. A missing role becomes
	 * FINDER_ERROR.
	 */
	private boolean isClassOpAllowed(DistinguishedName userDN, DistinguishedName roleDN, String operation)
			throws AppProcessingException {
		AccessAuthority accessAuth = new AccessAuthority();
		try {
			RoleEntity roleEntity = new RoleSearch().lookup(roleDN);
			return isClassOpAllowed(userDN, roleEntity, operation);
		} catch (ModelCommunicationException e) {
			logError(e);
			throw new AppProcessingException(MODEL_COMMUNICATION_ERROR);
		} catch (ObjectNotFoundException e) {
			logError(e);
			throw new AppProcessingException(FINDER_ERROR);
		}
	}

	private Object[] getAccessAllowedPersonDN(DistinguishedName userDN, Object[] personDNs, String operation,
			Collection accessDeniedPersonNames) throws AppProcessingException {
		// keep only the persons whose role attribute the user may access
		String modAttr = Person.PERSON_ATTR_ROLE;

		// Filtering is done on the person's role attribute for the given operation. Names of
		// denied persons are appended to accessDeniedPersonNames.
		Object[] allowedDNs = AccessAuthorityHelper.getAllowEntity(userDN.toString(), personDNs,
				"Person", Person.PERSON_ATTR_ROLE, operation, accessDeniedPersonNames); //$NON-NLS-1$
		return allowedDNs;
	}

	/**
	 * Returns the business unit name for the specified roles
	 *
	 * @param signedToken        The signed token for the user
	 * @param roleDNs    Collection of DistinguishedName
	 *
	 * @return Map of roleDN.toString() mapped to businessUnitName
	 *
	 * @ejb.interface-method view-type="remote"
	 * @ejb:permission unchecked="true"
	 * @throws ApplicationException
	 */
	public Map getBusinessUnit(AuthenticationObject signedToken, Collection roleDNs) throws AppProcessingException,
			ApplicationException {
		// check caller
		PlatformSigner signer = new PlatformSigner();
		// Only the token is verified here; the caller's DN is not used again in this method.
		signer.verify(signedToken);

		Map busUnits = new HashMap();

		try {
			// Any role that cannot be resolved fails the whole call; no partial map is returned.
			for (Iterator ite = roleDNs.iterator(); ite.hasNext();) {
				DistinguishedName roleDN = (DistinguishedName) ite.next();

				// use role search to get role
				RoleSearch roleSearch = new RoleSearch();
				RoleEntity roleEntity = roleSearch.lookup(roleDN);
				// use parent to get organization
				DirectoryObjectEntity eObject = roleEntity.getParent();

				DirectoryObject dObject = eObject.getDirectoryObject();

				// Keyed by the DN's string form, so repeated DNs overwrite the same entry. The
				// value is the name of the role's parent.
				busUnits.put(roleDN.toString(), dObject.getName());
			}

		} catch (ModelCommunicationException mce) {
			SystemLog.getInstance().logError(this, "getBusinessUnit()", mce); //$NON-NLS-1$
			throw new AppProcessingException(mce.getMessage());
		} catch (ModelIntegrityException mce) {
			SystemLog.getInstance().logError(this, "getBusinessUnit()", mce); //$NON-NLS-1$
			throw new AppProcessingException(mce.getMessage());
		} catch (ObjectNotFoundException onfe) {
			SystemLog.getInstance().logError(this, "getBusinessUnit()", onfe); //$NON-NLS-1$
			throw new AppProcessingException(onfe.getMessage());
		}

		return busUnits;
	}

	/**
	 * Removes from personDNs, in place, every person already in the role.
	 */
	private void removeDuplicate(Collection personDNs, RoleEntity roleEntity) throws ModelCommunicationException,
			ObjectNotFoundException {
		Iterator i = personDNs.iterator();
		while (i.hasNext()) {
			DistinguishedName personDN = (DistinguishedName) i.next();
			PersonEntity personEntity = new PersonSearch().lookup(personDN);
			if (personEntity.isMemberOfRole(roleEntity)) {
				i.remove();
			}
		}
	}

	/*
	 * Adds the role to or removes it from the person and submits a modify
	 * operation for the person; returns the handle of that operation.
	 */
	private long submitToWorkFlow(DistinguishedName userDN, DistinguishedName personDN, DistinguishedName roleDN, Date processDate,
			String action) throws RemoteException, AppProcessingException {
		SystemLog log = SystemLog.getInstance();
		log.logDebug(this,new StringBuffer().append("OrgRoleManagerBean, submitToWorkFlow [").append(roleDN).append(",")
		.append(personDN).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$

		try {
			PersonEntity personEntity = (new PersonSearch()).lookup(personDN);
			Person person = (Person) personEntity.getDirectoryObject();
			// Only the in-memory Person is changed here. The directory is updated only by the
			// "modify" operation submitted below. An action other than ADD or REMOVE submits the
			// modify with no role change.
			if (action.equals(ADD)) {
				person.addRole(roleDN);
			} else if (action.equals(REMOVE)) {
				person.removeRole(roleDN);
			}
			// The request is attributed to the calling user and scheduled for the given effective
			// date.
			UserOrchestrationContext userOrchContext = new UserOrchestrationContext(userDN, processDate);
			Orchestrator orchestrator = new Orchestrator(personEntity);
			// The operation is run on the person entity, so any workflow tied to a person modify
			// applies to this change.
			OperationHandle handle = orchestrator.executeOperation("modify", null, userOrchContext); //$NON-NLS-1$
			// The returned handle identifies the submitted request. Callers pass it to the audit
			// as the process id.
			return handle.getHandle();
		} catch (ModelCommunicationException e) {
			logError(e);
			throw new AppProcessingException(e.getMessage());
		} catch (ObjectNotFoundException e) {
			logError(e);
			throw new AppProcessingException(e.getMessage());
		} catch (OrchestrationException e) {
			logError(e);
			throw new AppProcessingException(e.getMessage());
		}
	}

	/**
	 * Removes the role from each of the given person entities.
	 * @param personEntityCol the person entities
	 * @param role the role to remove
	 * @return true if all removals succeeded, false otherwise
	 */

	private boolean removeRoleFromPeople(Collection personEntityCol, RoleEntity role) {
		log.logDebug(this,new StringBuffer().append("OrgRoleManagerBean.removeRoleFromPeople [").append(role.getDistinguishedName())
		.append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// remove role from Person objects
			Iterator i = personEntityCol.iterator();
			while (i.hasNext()) {
				PersonEntity personEntity = (PersonEntity) i.next();
				personEntity.removeRole(role);
			}
			return true;
		} catch (ModelCommunicationException e) {
			logError(e);
			return false;
		} catch (ObjectNotFoundException e) {
			logError(e);
			return false;
		}
	}

	/**
	 * Checks if a user can perform a specified attribiute operation, such as read or
	 * write, on a specified entity.
	 *
	 * @param userDN The distinguished name of the user.
	 * @param roleEntity A Role object that extends DirectoryObjectEntity
	 * @param customAttributes of the attributess to check
	 * @param attributeOp The attributeOp to be checked
	 * @return true if the user can perform the attributeOp on the entity
	 */

	private boolean isRoleAttributeOpAllowed(DistinguishedName userDN, RoleEntity roleEntity, Collection customAttributes,
			String attributeOp) throws AppProcessingException {
		try {
			String customClass = getEntityCustomClass(roleEntity);
			// The result of the helper call always replaces this initial value.
			boolean isAccessAllowed = true;
			// All changed attributes are checked in a single call against the role's parent
			// container.
			isAccessAllowed = AccessAuthorityHelper.isAttributeOperationAllowed(userDN, roleEntity.getParent(), customClass,
					customAttributes, attributeOp);
			return isAccessAllowed;
		} catch (ModelException me) {
			throw new AppProcessingException(me.getMessage(), me);
		}
	}

	/**
	 * Checks if a user can perform a specified entity operation, such as read or
	 * write, on a specified entity.
	 *
	 * @param userDN The distinguished name of the user.
	 * @param targetEntity A DirectoryObjectEntity to check
	 * @param entityOp The entityOp to be checked
	 * @return true if the user can perform the entityOp on the entity
	 */
	private boolean isClassOpAllowed(DistinguishedName userDN, DirectoryObjectEntity targetEntity, String entityOp)
			throws AppProcessingException {
		try {
			String customClass = getEntityCustomClass(targetEntity);
			// Authorization is checked against the target's parent container, using the target's
			// own custom class. The entity itself is not the subject of the check. If the profile
			// cannot be read, the custom class passed on is null.
			boolean isAllowed = AccessAuthorityHelper.isClassOperationAllowed(userDN, targetEntity.getParent(), customClass, entityOp);
			return isAllowed;
		} catch (ModelException me) {
			throw new AppProcessingException(me.getMessage(), me);
		}
	}

	/**
	 * Checks if a user can perform a specified attribute operation, such as read or
	 * write, on a specified attribute on the target entity.
	 *
	 * @param userDN The distinguished name of the user.
	 * @param targetEntity A DirectoryObjectEntity to check
	 * @param unMappedAttrName The attribute to check
	 * @param attributeOp The attributeOp to be checked
	 * @return true if the user can perform the attributeOp on the entity
	 */
	private boolean isAttributeOpAllowed(DistinguishedName userDN, DirectoryObjectEntity targetEntity, String unMappedAttrName,
			String attributeOp) throws AppProcessingException {
		try {
			ObjectProfile objProfile = null;
			SystemUserSearch userSearch = new SystemUserSearch();
			SystemUserEntity userEntity = userSearch.lookup(userDN);
			DirectoryObjectEntity parent = targetEntity.getParent();
			String customClass = getEntityCustomClass(targetEntity);
			String modifyAttribute = objProfile == null ? null : objProfile.getMappedAttribute(unMappedAttrName);
			if (modifyAttribute == null) {
				modifyAttribute = unMappedAttrName;
			}

			AccessAuthority accessAuth = new AccessAuthority();
			// The attribute check is made against the parent container with the target's custom
			// class, as in isClassOpAllowed.
			return accessAuth.isAttributeOperationAllowed(userEntity, parent, customClass, modifyAttribute, attributeOp);

		} catch (ModelException me) {
			throw new AppProcessingException(me.getMessage(), me);
		}

	}

	/**
	 * Returns the custom class of the <code>DirectoryObjectEntity</code>.
	 */
	private String getEntityCustomClass(DirectoryObjectEntity entity) {
		String customClass = null;

		try {
			// A missing profile or a failed lookup leaves the custom class null. Errors are logged
			// here and never thrown to the caller.
			ObjectProfile objProfile = entity.getProfile();
			if (objProfile != null) {
				customClass = objProfile.getCustomClass();
			}
		} catch (ModelCommunicationException e) {
			logError(e);
		} catch (ObjectNotFoundException e) {
			logError(e);
		}

		return customClass;
	}

	private void logError(Exception e) {
		// The exception message is used as the log message, so an exception without a message logs
		// a null message.
		SystemLog.getInstance().logError(this, e.getMessage(), e);
	}

	private SearchAuthority getSearchAuthorityInterface() throws AppProcessingException, RemoteException {
		SearchAuthority sManager = null;

		try {
			SearchAuthorityHome home = (SearchAuthorityHome) EJBFactory.getHome("enroleejb.SearchAuthorityHome", //$NON-NLS-1$
					SearchAuthorityHome.class);
			sManager = home.create();
		} catch (javax.ejb.CreateException ce) {
			throw new AppProcessingException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", ce); //$NON-NLS-1$
		} catch (javax.naming.NamingException ne) {
			throw new AppProcessingException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", ne); //$NON-NLS-1$
		}
		return sManager;
	}

	private long getMaxSearchSizeProperty() {
		long size = 0L;
		try {
			PropertiesManager propsMgr = PropertiesManager.gInstance();
			String prop = propsMgr.getProperty("enrole.ui","enrole.ui.maxSearchResults"); //$NON-NLS-1$//$NON-NLS-2$
			Long propSize = new Long(prop);
			size = propSize.longValue();
		} catch (Exception e) {
			SystemLog.getInstance().logError(this, "com.ibm.itim.apps.ejb.search.SYSTEM_PROPERTY_UNAVAILABLE", e); //$NON-NLS-1$
			size = DEFAULT_RESULTS_SIZE;
		}
		return size;
	}
}
