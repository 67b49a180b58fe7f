/*
 * Handles requests to add, modify and remove dynamic roles, and read-only requests for a role and
 * for the attribute rights a user holds on it. Each public method first verifies the signed token
 * with PlatformSigner to get the caller's DN. The read-only methods then pass to private overloads
 * keyed by that DN. The write methods look up the directory entries, validate the role against the
 * schema and its LDAP filter, check class and attribute rights, and hand the change to a workflow
 * system process whose ID they return. Each write action is then audited, and an audit failure is
 * only logged, so a request already submitted still returns its process ID. The bean holds no
 * per-call state, only the two loggers.
 */
package com.ibm.itim.apps.ejb.role;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.formViewer.FormSecurityHelper;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManager;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.impl.SchemaValidator;
import com.ibm.itim.apps.util.AccessAuthorityHelper;
import com.ibm.itim.apps.util.DataHelper;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.OrgRoleMgmtEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.dataservices.ldap.filter.LdapFilterInterpreter;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.DynamicRoleEntity;
import com.ibm.itim.dataservices.model.domain.DynamicRoleSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.dataservices.model.domain.RoleEntity;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.definition.WorkflowDefinitionException;
import com.ibm.itim.workflow.model.type.DynamicRoleData;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * DynamicRoleManagerBean is an EJB implementation
 */

public class DynamicRoleManagerBean extends StatelessSessionBeanBase
{

    /**
     * Message key that removeRole throws when at least one provisioning policy is found for the
     * role, or when that policy lookup fails.
     */
    private static final String MEMBERS_EXIST_OR_USED_BY_PROVISIONING_POLICY = "com.ibm.itim.apps.ejb.role.MEMBERS_EXIST_OR_USED_BY_PROVISIONING_POLICY";

    /**
     * Message key for a role definition that LdapFilterInterpreter rejects; addRole and modifyRole
     * both use it.
     */
    private static final String INVALID_FILTER = "com.ibm.itim.apps.organization.aci.INVALID_FILTER_SYNTAX";

    /**
     * Used both to name the trace logger and as the source class in trace exception calls.
     */
    private static final String CLASS_NAME = DynamicRoleManagerBean.class.getName();

    /** The logger for trace messages. */
    private static PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    /**
     * Message log used by the three audit methods; the other error paths call
     * SystemLog.getInstance() directly.
     */
    private SystemLog messageLogger = SystemLog.getInstance();

    /**
     * 
     * 
     * @param signedToken
     *                  Authentication token carrying the DN of the authenticated
     *                  user
     * @param containerDN
     *                  The DistinguishedName of the Organization/Organizational
     *                  Container where to add the role
     * @param dRole
     *                  DynamicRole object representing the role to be added See
     *                  {@link DynamicRole}
     * @param date
     *                  Date after which the operation will be processed
     * @throws ApplicationException
     * @throws AuthorizationException
     * @throws SchemaViolationException
     * @return pid
     *              The workflow process ID
     */
    public long addRole(AuthenticationObject signedToken, DistinguishedName containerDN, DynamicRole dRole, Date date)
            throws AuthorizationException, SchemaViolationException, ApplicationException
    {
        // Both stay empty strings when the tenant has no DynamicRole profile, and they are then
        // passed as they are to the schema validator and the class-level access check.
        String targetClass = "";
        String profileName = "";

        // Everything except AuthorizationException and SchemaViolationException is rewrapped by
        // the last catch. That includes the ApplicationException thrown here for a bad filter,
        // which comes out as a new ApplicationException built from its message.
        try
        {
            // Verify the signed DN before proceeding.
            PlatformSigner signer = new PlatformSigner();
            // The verified DN is used both for the access check and as the workflow requester; any
            // exception from verification ends in the generic catch below.
            DistinguishedName userDN = signer.verify(signedToken);
            // Get the parent container's logical context
            // Remove the first element of the context.
            OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
            // The container must already exist; a failed lookup is rewrapped by the generic catch.
            OrganizationalContainerEntity contEnt = containerSearch.lookup(containerDN);
            CompoundDN logicalContext = contEnt.getLogicalNameContext();
            // The trimmed context is what submitToWorkflow receives; modifyRole and removeRole
            // trim their parent's context the same way, so all three actions hand the workflow the
            // context in the same shape.
            logicalContext.remove(0);
            
            // Check which is the targetClass for the role
            // use the first available profile.
            DirectoryObject container = contEnt.getDirectoryObject();
            // The tenant DN scopes both the profile lookup and the schema check of undefined
            // attributes.
            DistinguishedName tenantDN = container.getTenantDN();
            // Only the first profile the iterator returns is used, so with several DynamicRole
            // profiles the choice follows the collection's order; getDRoleCustomClass makes the
            // same choice.
            Collection profiles = ProfileLocator.getProfileByCategory(tenantDN, "DynamicRole");
            if (profiles != null && profiles.size() != 0)
            {
                // use any profile.
                ObjectProfile objProfile = (ObjectProfile)profiles.iterator().next();
                targetClass = objProfile.getCustomClass();
                profileName = objProfile.getName();
            }

            // Extract and validate the javascript
            String definition = dRole.getDefinition();
            // Validate the schema for the Role
            SchemaValidator validator = new SchemaValidator();
            // Undefined attributes are checked before required ones, so a role with both problems
            // reports only the undefined attributes.
            Collection undefinedAttrs = validator.validateSchemaAttrs(tenantDN, dRole, profileName);
            if (!undefinedAttrs.isEmpty())
                throw new SchemaViolationException("com.ibm.itim.apps.identity.SCHEMA_VIOLATION", undefinedAttrs);

            // The definition is required even if the profile does not list it: an empty or null
            // definition is added as erJavaScript. For example, one missing attribute reported by
            // the validator plus an empty definition gives an exception carrying two entries.
            Collection missingReqAttrs = validator.validateRequiredAttrs(dRole, targetClass);
            if (definition == null || definition.length() == 0)
                missingReqAttrs.add("erJavaScript");

            if (!missingReqAttrs.isEmpty())
                throw new SchemaViolationException("com.ibm.itim.apps.identity.schemaviolation.REQUIRED_ATTR_MISSING",
                        missingReqAttrs);

            // The filter check runs only after the definition is known to be non-empty, so isValid
            // never sees null here.
            if(!LdapFilterInterpreter.isValid(definition))
                throw new ApplicationException(INVALID_FILTER);
            
            // Check for authorization for creation of the dynamic role.
            boolean isGranted = AccessAuthorityHelper.isClassOperationAllowed(userDN, contEnt,
                    targetClass, "add");
            // Authorization is checked after validation, so a caller without add rights who sends
            // invalid data gets the schema error first.
            if (!isGranted)
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            // No directory write happens here; the workflow process carries out the add, and its
            // number is returned.
            long pid = submitToWorkflow(userDN, logicalContext, dRole, date, "Add");
            // Audit runs after submission so the process ID can be recorded; auditAddRoleEvent
            // never throws, so the ID is always returned once submission succeeds.
            auditAddRoleEvent(signedToken, dRole, container, pid);
            return pid;
        }
        
        catch (AuthorizationException e)
        {
            // Rethrown unchanged so callers see the specific type instead of the generic wrapper
            // below.
            throw e;
        }
        catch (SchemaViolationException e)
        {
            throw e;
        }
        catch (Exception e)
        {

            // Any other failure loses its type and cause; only its message goes into the new
            // ApplicationException.
            throw new ApplicationException(e.getMessage());
        }
    }
    
    /**
     * Audit the addRole event for Organizational Role Management.
     * 
     * @param signedToken
     *                  Authentication token carrying the DN of the authenticated
     *                  user
     * @param role
     *                  Role object representing the role being added
     * @param parent
     *                  The parent container where the role is being added
     * @param pid
     *                  The workflow process ID
     */
    private void auditAddRoleEvent(AuthenticationObject signedToken, Role role, DirectoryObject parent,
            long pid)
    {
        // Declared outside the try so the error log can name the role; it stays null if getName
        // itself throws.
        String roleName = null;
        try
        {
            roleName = role.getName();
            // When the event is not auditable, nothing is built or recorded.
            if (AuditLog.isEventAuditable("OrgRoleManagement",
                    "Add"))
            {
                OrgRoleMgmtEventInfo orgRoleEventInfo = new OrgRoleMgmtEventInfo();
                // The event records the role name, the process ID, the caller's user ID and DN
                // from the token, and the parent container's name and DN.
                orgRoleEventInfo.addDynamicOrgRoleEventInfo(role.getName(), new Long(pid), signedToken
                        .getUserId(), signedToken.getUserDN().toString(), parent.getName(), parent
                        .getDistinguishedName().toString());
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(orgRoleEventInfo);
            }
        }
        catch (Exception e)
        {
            // Every failure, including one inside AuditLog, is sent to both trace and message log
            // and is not rethrown.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditAddRoleEvent", e);
            String[] params =
                    new String[]
                    { "Add", "OrgRoleManagement",
                            roleName};
            // The three parameters are action, category and role name, in that order, matching the
            // array built above.
            messageLogger.logError(this, "auditAddRoleEvent",
                    "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);

        }

    }

  /**
   * 
   * @param signedToken
   *                  Authentication token carrying the DN of the authenticated
   *                  user
   * @param modRole
   *                  DynamicRole object representing the role to be modified The
   *                  role attributes and the changes are present in the
   *                  DynamicRole object See {@link DynamicRole}
   * @param date -
   *                  Date after which the operation will be processed
   * @throws ApplicationException
   * @throws AuthorizationException
   * @throws SchemaViolationException
   * @return pid -
   *              The workflow process ID
   */
    public long modifyRole(AuthenticationObject signedToken, DynamicRole modRole, Date date)
            throws AuthorizationException, SchemaViolationException, ApplicationException
    {
        // Read outside the try, so a null modRole ends the call with a NullPointerException rather
        // than a mapped ApplicationException.
        DistinguishedName dRoleDN = modRole.getDistinguishedName();
        try
        {
            // Verify the signed DN before proceeding.
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);
            DynamicRoleSearch dRoleSearch = new DynamicRoleSearch();
            // The stored entry, not the caller's object, supplies the parent container and the
            // profile class used for validation and access checks.
            DynamicRoleEntity dRoleEntity = dRoleSearch.lookup(dRoleDN);
            OrganizationalContainerEntity parentEntity = 
                (OrganizationalContainerEntity)dRoleEntity.getParent();
            CompoundDN logicalContext = parentEntity.getLogicalNameContext();
            logicalContext.remove(0);
            // The custom class comes from the stored profile, while tenantDN and profileName below
            // come from the caller-supplied modRole.
            String customClass = dRoleEntity.getProfile().getCustomClass();
            DistinguishedName tenantDN = modRole.getTenantDN();
            String profileName = modRole.getProfileName();
            String definition = modRole.getDefinition();
            // Validate the schema for the Role

            SchemaValidator validator = new SchemaValidator();
            // Same validation order as addRole: undefined attributes first, then required ones
            // plus the definition, then filter syntax.
            Collection undefinedAttrs = validator.validateSchemaAttrs(tenantDN, modRole, profileName);
            if (!undefinedAttrs.isEmpty())
                throw new SchemaViolationException("com.ibm.itim.apps.identity.SCHEMA_VIOLATION", undefinedAttrs);

            Collection missingReqAttrs = validator.validateRequiredAttrs(modRole, customClass);
            if (definition == null || definition.length() == 0)
                missingReqAttrs.add("erJavaScript");

            if (!missingReqAttrs.isEmpty())
                throw new SchemaViolationException("com.ibm.itim.apps.identity.schemaviolation.REQUIRED_ATTR_MISSING",
                        missingReqAttrs);
            
            // Unlike addRole, this ApplicationException and the schema and authorization
            // exceptions are not caught below, so they reach the caller unchanged.
            if(!LdapFilterInterpreter.isValid(definition))
                throw new ApplicationException(INVALID_FILTER);
            // Check whether the user has modify permission on the class
            boolean isClassOpAllowed = AccessAuthorityHelper.isClassOperationAllowed(userDN,
                    parentEntity, customClass, "modify");
            // Check whether the user has modify permission on all the modified attributes
            Map map = DataHelper.getChangeAttributes(modRole.getChanges());
            Collection attributesCol = map.values();
            // With no changes the collection is empty and isRoleAttributeOpAllowed returns true,
            // so only the class-level modify right is checked.
            boolean isAttrAllowed = isRoleAttributeOpAllowed(userDN, dRoleEntity, attributesCol,
                    "w");
            // Both checks are run before one combined failure is raised, so the caller cannot tell
            // which one failed.
            if (!isClassOpAllowed || !isAttrAllowed)
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            

            // The caller's modRole, with its changes, is what the workflow receives.
            long pid = submitToWorkflow(userDN, logicalContext, modRole, date, "Modify");
            // The audit uses the stored entity and its parent, so the recorded name and DN are
            // those in the directory before the change.
            auditModifyRoleEvent(signedToken, dRoleEntity, parentEntity, pid);
            return pid;
        }
        catch (ModelCommunicationException e)
        {
            // Each model failure is logged with its cause and then mapped to a fixed message key;
            // runtime exceptions not listed here pass through unchanged.
            logError(e);
            throw new ApplicationException("com.ibm.itim.apps.ejb.role.MODEL_COMMUNICATION_ERROR");
        }
        catch (ModelIntegrityException e)
        {
            logError(e);
            throw new ApplicationException("com.ibm.itim.apps.ejb.role.FINDER_ERROR");
        }
        catch (SchemaException e)
        {
            // The schema exception's message becomes the key, and the original is kept as the
            // cause.
            throw new SchemaViolationException(e.getMessage(), e);
        }
        catch (ObjectNotFoundException e)
        {
            logError(e);
            throw new ApplicationException("com.ibm.itim.apps.ejb.role.FINDER_ERROR");
        }
        catch (AppProcessingException e)
        {
            logError(e);
            throw new ApplicationException("com.ibm.itim.apps.ejb.role.FINDER_ERROR");
        }
    }
    
    /**
     * Audit modifyRole event for Organizational Role Management.
     * 
     * @param signedToken
     *                  Authentication token carrying the DN of the authenticated
     *                  user
     * @param roleEntity
     *                  RoleEntity of the role being modified
     * @param parentEntity
     *                  The parent container
     * @param pid
     *                  The workflow process ID

     */
    private void auditModifyRoleEvent(AuthenticationObject signedToken, RoleEntity roleEntity,
            DirectoryObjectEntity parentEntity, long pid)
    {
        String roleName = null;
        try
        {
            // The name comes from the stored entity's directory object, matching the DN recorded
            // in the event.
            roleName = roleEntity.getDirectoryObject().getName();
            if (AuditLog.isEventAuditable("OrgRoleManagement",
                    "Modify"))
            {
                OrgRoleMgmtEventInfo orgRoleEventInfo = new OrgRoleMgmtEventInfo();
                // The arguments are role name and DN, process ID, caller's user ID and DN, then
                // parent name and DN.
                orgRoleEventInfo.modifyDynamicOrgRoleEventInfo(roleEntity.getDirectoryObject()
                        .getName(), roleEntity.getDistinguishedName().toString(), new Long(pid), signedToken
                        .getUserId(), signedToken.getUserDN().toString(), parentEntity.getDirectoryObject()
                        .getName(), parentEntity.getDistinguishedName().toString());
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(orgRoleEventInfo);
            }
        }
        catch (Exception e)
        {
            // As with add, failures are logged and swallowed so modifyRole still returns its
            // process ID.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditModifyRoleEvent", e);
            String[] params =
                    new String[]
                    { "Modify", "OrgRoleManagement",
                            roleName};
            messageLogger.logError(this, "auditModifyRoleEvent",
                    "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);

        }

    }

    /**
     * Removes a role by DN: verifies the token, looks up the role and its parent, checks only the
     * class-level remove right, refuses the removal if any provisioning policy is found for the
     * role, then submits a Remove workflow with the stored role and audits it. Returns the
     * workflow process ID.
     */
    public long removeRole(AuthenticationObject signedToken, DistinguishedName dRoleDN, Date date)
            throws ApplicationException, AuthorizationException
    {
        try
        {
            // Verify the signed DN before proceeding.
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);
            DynamicRoleSearch dRoleSearch = new DynamicRoleSearch();
            DynamicRoleEntity dRoleEntity = dRoleSearch.lookup(dRoleDN);
            OrganizationalContainerEntity parentEntity = 
                (OrganizationalContainerEntity)dRoleEntity.getParent();
            CompoundDN logicalContext = parentEntity.getLogicalNameContext();
            logicalContext.remove(0);
            String customClass = dRoleEntity.getProfile().getCustomClass();
            // check whether the user has delete permission on the class
            boolean isClassOpAllowed = AccessAuthorityHelper.isClassOperationAllowed(userDN,
                    parentEntity, customClass, "remove");
            // The right is checked before the policy lookup, so an unauthorized caller never
            // triggers the policy manager call.
            if (!isClassOpAllowed)
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            // check whether the role is a memberof any provisioning policy
            boolean isPolicyMember = isPolicyMember(signedToken, dRoleEntity);
            if (isPolicyMember)
                throw new ApplicationException(MEMBERS_EXIST_OR_USED_BY_PROVISIONING_POLICY);
            // Only a DN was supplied, so the stored role object is what the workflow and the audit
            // receive.
            DynamicRole dRole = (DynamicRole)dRoleEntity.getDirectoryObject();
            long pid = submitToWorkflow(userDN, logicalContext, dRole, date, "Remove");
            // The audit event is recorded under Delete although the workflow action is Remove.
            auditDeleteRoleEvent(signedToken, dRole, parentEntity, pid);
            return pid;
        }
        catch (ModelCommunicationException e)
        {
            logError(e);
            throw new ApplicationException("com.ibm.itim.apps.ejb.role.MODEL_COMMUNICATION_ERROR");
        }
        catch (ModelIntegrityException e)
        {
            logError(e);
            throw new ApplicationException("com.ibm.itim.apps.ejb.role.FINDER_ERROR");
        }
        catch (ObjectNotFoundException e)
        {
            logError(e);
            throw new ApplicationException("com.ibm.itim.apps.ejb.role.FINDER_ERROR");
        }
        catch (AppProcessingException e)
        {
            logError(e);
            throw new ApplicationException("com.ibm.itim.apps.ejb.role.FINDER_ERROR");
        }
    }
    
    /**
     * Audit removeRole event for Organizational Role Management.
     * 
     * @param signedToken
     *                  Authentication token carrying the DN of the authenticated
     *                  user
     * @param role
     *                  Role object representing the role to be
     *                  deleted
     * @param parentEntity
     *                  The parent container
     * @param pid
     *                  The workflow process ID

     */
    private void auditDeleteRoleEvent(AuthenticationObject signedToken, Role role,
            DirectoryObjectEntity parentEntity, long pid)
    {
        String roleName = null;
        try
        {
            roleName = role.getName();
            // The check uses the action name Delete, the same name the error parameters below use.
            if (AuditLog.isEventAuditable("OrgRoleManagement",
                    "Delete"))
            {
                OrgRoleMgmtEventInfo orgRoleEventInfo = new OrgRoleMgmtEventInfo();
                // Unlike the add event, this one records the role's DN as well as its name.
                orgRoleEventInfo.deleteDynamicOrgRoleEventInfo(role.getName(), role.getDistinguishedName()
                        .toString(), new Long(pid), signedToken.getUserId(), signedToken.getUserDN().toString(),
                        parentEntity.getDirectoryObject().getName(), parentEntity.getDistinguishedName()
                                .toString());
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(orgRoleEventInfo);
            }
        }
        catch (Exception e)
        {
            // Failures are logged and not rethrown, so removeRole still returns the process ID.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditDeleteRoleEvent", e);
            String[] params =
                    new String[]
                    { "Delete", "OrgRoleManagement",
                            roleName};
            messageLogger.logError(this, "auditDeleteRoleEvent",
                    "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);

        }

    }

    /**
     * get dynamic role by its distinguished name.
     * 
     * @param signedToken
     *                  Authentication token carrying the DN of the authenticated
     *                  user
     * @param dRoleDN
     *                  The DistinguishedName of the role to be searched
     * @return the dynamic role
     * @throws AppProcessingException,ApplicationException
     */
    public DynamicRole getDynamicRole(AuthenticationObject signedToken, DistinguishedName dRoleDN)
            throws AppProcessingException, ApplicationException
    {
        // Verify the signed DN before proceeding.
        PlatformSigner signer = new PlatformSigner();
        // The verified DN is passed on, but the private overload reads the role by its DN alone.
        DistinguishedName userDN = signer.verify(signedToken);
        return getDynamicRole(userDN, dRoleDN);
    }

    
    /**
     * Verifies the token and returns the operations the caller may perform on each attribute,
     * either for an existing role given by dRoleDN or, when that is null, for a new role in the
     * container given by parentDN.
     */
    public Map getAttributeRights(AuthenticationObject signedToken, DistinguishedName dRoleDN,
            DistinguishedName parentDN) throws RemoteException, AppProcessingException, ApplicationException
    {
        // Verify the signed DN before proceeding.
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        return getAttributeRights(userDN, dRoleDN, parentDN);
    }

    /**
     * This method is used to check the attribute permission on a dynamic role
     * for the given operation
     * @param signedToken
     *                  Authentication token carrying the DN of the authenticated
     *                  user
     * @param dRoleDN
     *                  DistinguishedName of the dynamic role for which the attribute rights are
     *                  needed
     * @param operation
     *                  The operation to check the attribute permissions for
     * @return a Map of attribute permissions for the given operation
     * @throws RemoteException
     * @throws AppProcessingException
     */
    public Map getAttributeRightsToModify(final AuthenticationObject signedToken,
            final DistinguishedName dRoleDN, final String operation) throws RemoteException,
            AppProcessingException, ApplicationException
    {
        // Verify the signed DN before proceeding.
        final PlatformSigner signer = new PlatformSigner();
        final DistinguishedName userDN = signer.verify(signedToken);

        // The token is verified here; the private overload does the lookup and the permission
        // computation.
        return this.getAttributeRightsToModify(userDN, dRoleDN, operation);
    }

    /**
     * Looks up the role entry and returns its directory object cast to DynamicRole; failures
     * become AppProcessingException with a fixed key.
     */
    private DynamicRole getDynamicRole(DistinguishedName userDN, DistinguishedName dRoleDN)
            throws AppProcessingException
    {
        DynamicRole dRole = null;
        try
        {
            DynamicRoleSearch dRoleSearch = new DynamicRoleSearch();
            DynamicRoleEntity dRoleEntity = dRoleSearch.lookup(dRoleDN);
            // The cast assumes that an entity found by DynamicRoleSearch always holds a
            // DynamicRole.
            dRole = (DynamicRole)dRoleEntity.getDirectoryObject();
            return dRole;
        }
        catch (ModelCommunicationException e)
        {
            // Communication failure and not-found are logged, then mapped to separate keys; other
            // model exceptions from the lookup are not caught here.
            logError(e);
            throw new AppProcessingException("com.ibm.itim.apps.ejb.role.MODEL_COMMUNICATION_ERROR");
        }
        catch (ObjectNotFoundException e)
        {
            logError(e);
            throw new AppProcessingException("com.ibm.itim.apps.ejb.role.FINDER_ERROR");
        }
    }

    private Map getAttributeRightsToModify(final DistinguishedName userDN,
            final DistinguishedName dRoleDN, final String operation) throws RemoteException,
            AppProcessingException
    {
        // With a null dRoleDN no lookup is made and this empty map is returned.
        Map attrRights = new HashMap();
        try
        {
            if (null != dRoleDN)
            {
                // lookup dynamic role by identifier
                final DynamicRoleEntity dRoleEntity =
                        (new DynamicRoleSearch()).lookup(dRoleDN);
                // FormSecurityHelper computes the permissions for the given operation against the
                // looked-up role entity.
                attrRights = FormSecurityHelper.getAttributePermissionsToModify(userDN,
                        dRoleEntity, operation);
            }
        }
        catch (final ModelException e)
        {
            // The log text joins the user DN and role DN so the failing pair can be identified.
            SystemLog.getInstance().logError(
                    this,
                    new StringBuffer().append("getAttributeRightsToModify by userDN :").append(
                            userDN.toString()).append("on dynamic role: ").append(dRoleDN).toString(), e);
            // The message ID from the model exception is kept, so the caller sees the same key.
            throw new AppProcessingException(e.getMessageId());
        }
        catch (final EnroleAuthorizationException eae)
        {
            SystemLog.getInstance().logError(
                    this,
                    new StringBuffer().append("getAttributeRightsToModify by userDN :").append(
                            userDN.toString()).append("on dynamic role: ").append(dRoleDN).toString(), eae);
            // Authorization failures are turned into AppProcessingException with the same message
            // ID, as model failures are.
            throw new AppProcessingException(eae.getMessageId());
        }

        return attrRights;
    }

    /**
     * Two modes: with dRoleDN, rights are computed on the existing role; with a null dRoleDN, on
     * the parent container for the class a new role would get.
     */
    private Map getAttributeRights(DistinguishedName userDN, DistinguishedName dRoleDN,
            DistinguishedName parentDN) throws RemoteException, AppProcessingException
    {
        Map attrRights = new HashMap();
        AccessAuthority accessAuth = new AccessAuthority();
        try
        {
            // Rights are computed for the system user resolved from the caller's DN, not from the
            // DN itself.
            SystemUserEntity sysUserEntity = AccessAuthorityHelper.getSystemUser(userDN.toString());
            if (dRoleDN != null)
            {
                DynamicRoleSearch dRoleSearch = new DynamicRoleSearch();
                DynamicRoleEntity dRoleEntity = dRoleSearch.lookup(dRoleDN);
                attrRights = accessAuth.getOperationsAllowedForAttributes(sysUserEntity, dRoleEntity);
            }
            else
            {
                OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
                OrganizationalContainerEntity containerEntity = containerSearch.lookup(parentDN);
                // This picks the class from the first DynamicRole profile of the container's
                // tenant, the same choice addRole makes, so the rights shown match the class an
                // add would be checked against.
                String customClass = getDRoleCustomClass(containerEntity.getDirectoryObject()
                        .getTenantDN());
                attrRights = accessAuth.getOperationsAllowedForAttributes(sysUserEntity,
                        containerEntity, customClass);
            }
        }
        catch (ModelException e)
        {
            SystemLog.getInstance().logError(this,
                    "getAttributeRights by userDN :" + userDN.toString() + "on dynamic role: " + dRoleDN,
                    e);
            // Any model failure in either mode, lookups included, becomes AppProcessingException
            // carrying its message ID.
            throw new AppProcessingException(e.getMessageId());
        }
        return attrRights;
    }

    /**
     * @param tenantDN
     * @return the custom class of the first dynamic role profile, or an empty string
     */
    private String getDRoleCustomClass(DistinguishedName tenantDN)
    {
        // Check which is the targetClass for the role
        // use the first available profile.
        String targetClass = "";
        // Profiles are looked up by tenant and category, as in addRole.
        Collection profiles = ProfileLocator.getProfileByCategory(tenantDN, "DynamicRole");
        if (profiles != null && profiles.size() != 0)
        {
            // use any profile.
            ObjectProfile objProfile = (ObjectProfile)profiles.iterator().next();
            targetClass = objProfile.getCustomClass();
        }
        // An empty string is returned when the tenant has no DynamicRole profile.
        return targetClass;
    }

    private boolean isRoleAttributeOpAllowed(DistinguishedName userDN, RoleEntity roleEntity,
            Collection customAttributes, String attributeOp) throws AppProcessingException
    {
        try
        {

            // Nothing to check means allowed: a null or empty collection returns true without
            // touching the directory.
            if (customAttributes == null || customAttributes.size() == 0)
                return true;
            String customClass = roleEntity.getProfile().getCustomClass();
            boolean isAccessAllowed = true;
            // The check runs against the role's parent container with the role's profile class, as
            // the class-level checks do, not against the role entry itself.
            isAccessAllowed = AccessAuthorityHelper.isAttributeOperationAllowed(userDN, roleEntity.getParent(),
                    customClass, customAttributes, attributeOp);
            return isAccessAllowed;
        }
        catch (ModelException me)
        {
            // Model failures are rewrapped with their message and cause kept.
            throw new AppProcessingException(me.getMessage(), me);
        }
    }

    /**
     * Builds a requester from the user DN and a DynamicRoleData from the context, role, action and
     * date, then asks the process manager to start a system process. Returns its process number.
     */
    private long submitToWorkflow(DistinguishedName userDN, CompoundDN logicalContext,
            DynamicRole dRole, Date date, String action) throws AppProcessingException
    {
        WorkflowRequester workflowRequester = new WorkflowRequester("U", userDN);
        DynamicRoleData dRoleData = new DynamicRoleData(logicalContext, dRole, action, null, null,
                date);
        try
        {
            // The home is looked up and a new ProcessManager created on every call; nothing is
            // cached between requests.
            ProcessManagerHome processHome = (ProcessManagerHome)EJBFactory.getHome(
                    "wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);
            ProcessManager processManager = processHome.create();
            // The number returned here is the pid that the public methods return and record in
            // audit events.
            long procNo = processManager.createSystemProcess(workflowRequester, dRoleData);
            return procNo;
        }
        catch (NamingException e)
        {
            // Each of the four failure types is logged and rewrapped with its message only;
            // modifyRole and removeRole then map it to FINDER_ERROR, and addRole to a generic
            // ApplicationException.
            logError(e);
            throw new AppProcessingException(e.getMessage());
        }
        catch (CreateException e)
        {
            logError(e);
            throw new AppProcessingException(e.getMessage());
        }
        catch (RemoteException e)
        {
            logError(e);
            throw new AppProcessingException(e.getMessage());
        }
        catch (WorkflowDefinitionException e)
        {
            logError(e);
            throw new AppProcessingException(e.getMessage());
        }

    }

    private void logError(Throwable e)
    {
        // The exception's message is used as the log text, and the exception itself is attached.
        SystemLog.getInstance().logError(this, e.getMessage(), e);
    }

    /**
     * Reports whether any person is found for the role, by searching persons by role DN and asking
     * only for the name attribute, since only whether the result is empty matters.
     */
    private boolean hasMembers(DistinguishedName roleDN) throws ModelCommunicationException
    {
        Collection searchAttrs = new Vector();
        searchAttrs.add(Person.PERSON_ATTR_NAME);
        SearchParameters searchParams = new SearchParameters();
        searchParams.setAttributes(searchAttrs);
        SearchResults personEntities = null;
        try
        {
            PersonSearch personSearch = new PersonSearch();
            personEntities = personSearch.searchByRole(roleDN, searchParams);
            // Null and empty results both count as no members.
            if (personEntities == null || personEntities.isEmpty())
                return false;
            else
                return true;
        }
        catch (ObjectNotFoundException ex)
        {
            // A role that cannot be found is treated as having no members.
            return false;
        }
        catch (PartialResultsException pex)
        {
            // search hit a size or time limit; treat as having no members
            return false;
        }
        finally
        {
            // The results are closed on every path where the search returned a result, including
            // the early returns above.
            if (personEntities != null)
            {
                personEntities.close();
            }
        }
    }

    /**
     * Asks the provisioning policy manager for policies that match the role as a member, within
     * the role's tenant and organization. Returns false only when that lookup succeeds with a null
     * or empty result; any result found, or any caught failure, gives true.
     */
    private boolean isPolicyMember(AuthenticationObject signedToken, RoleEntity roleEntity)
            throws ApplicationException
    {
        Collection collection = new Vector();

        try
        {
            Role role = (Role)roleEntity.getDirectoryObject();
            DistinguishedName tenantDN = role.getTenantDN();
            DistinguishedName orgDN = roleEntity.getOrganization().getDistinguishedName();
            // The membership pairs the fixed type value 3 with the role DN as a string.
            Membership member = new Membership(3L, roleEntity.getDistinguishedName().getAsString());
            // A new policy manager is created from its home on each call, as in submitToWorkflow.
            ProvisioningPolicyManagerHome policyMgrHome = (ProvisioningPolicyManagerHome)EJBFactory.getHome(
                    "enroleejb.ProvisioningPolicyManagerHome", ProvisioningPolicyManagerHome.class);
            ProvisioningPolicyManager policyMgr = policyMgrHome.create();
            // The caller's own signed token is passed on, so the policy lookup runs as that
            // caller.
            collection = policyMgr.findPoliciesForMembership(signedToken, tenantDN, orgDN, member);
            if (collection == null || collection.isEmpty())
                return false;
        }
        catch (ModelCommunicationException e)
        {
            // Each caught failure is logged and then falls through to the final return.
            logError(e);
        }
        catch (ModelIntegrityException e)
        {
            logError(e);
        }
        catch (CreateException e)
        {
            logError(e);
        }
        catch (NamingException e)
        {
            logError(e);
        }
        catch (RemoteException e)
        {
            logError(e);
        }
        // on lookup failure the role is treated as in use
        return true;
    }
}
