package com.ibm.itim.apps.ejb.policy;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.util.AccessAuthorityHelper;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.PolicyMgmtEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.policy.IdentityPolicy;
import com.ibm.itim.dataservices.model.policy.IdentityPolicyEntity;
import com.ibm.itim.dataservices.model.policy.IdentityPolicyFactory;
import com.ibm.itim.dataservices.model.policy.IdentityPolicySearch;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.ldap.util.DN;
import com.ibm.ldap.util.DNParserFactory;
import com.ibm.ldap.util.DNParserInterface;
import com.ibm.ldap.util.RDN;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Session Bean that adds, modifies and deletes identity policies.
 */
public class IdentityPolicyManagerBean extends SessionBeanBase {

    private static final String CLASS_NAME = IdentityPolicyManagerBean.class.getName();

    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    private SystemLog messageLogger = SystemLog.getInstance();

    private static final String DUPLICATE_POLICY = "com.ibm.itim.apps.ejb.policy.ID_POLICY_DUPLICATE";

    public void ejbCreate() {
    }

    /**
     * Add a new IdentityPolicy to the directory
     * 
     * @param signedToken - the AuthenticationObject built by Platform Services in the delegating
     *        session bean
     * @param logicalContext - the containment hierarchy for this Policy, the first element is an
     *        organization, the last is either the same, or an organizational unit within the
     *        organization
     * @param policy - the IdentityPolicy to be added
     */
    public IdentityPolicy addPolicy(AuthenticationObject signedToken, CompoundDN logicalContext, IdentityPolicy policy)
            throws AppProcessingException, EnroleAuthorizationException, RemoteException,
            ApplicationException {
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        // The audit runs only after a successful add. The parent DN is taken from the last element
        // of the context. For a single-element context, that is the organization.
        IdentityPolicy idPolicy = addPolicy(userDN, logicalContext, policy);
        auditAddPolicyEvent(signedToken, idPolicy, new DistinguishedName(logicalContext.last()
                .getAsString()));
        return idPolicy;
    }

    /**
     * Audit failures are caught and logged, never propagated, so a successful add is not reported
     * to the caller as failed. policyName may be null in the error message if getName itself
     * failed.
     */
    private void auditAddPolicyEvent(AuthenticationObject signedToken, IdentityPolicy policy,
            DistinguishedName parentDN) {
        String policyName = null;
        try {
            policyName = policy.getName();
            if (AuditLog.isEventAuditable("PolicyManagement",
                    "IdentityPolicy", "Add")) {
                DirectoryObjectSearch dirSearch = new DirectoryObjectSearch();
                // The parent is looked up again by DN so that its display name can be recorded. If
                // the lookup throws, the event is lost, and the failure is only logged.
                DirectoryObjectEntity parentEntity = dirSearch.lookup(parentDN);
                PolicyMgmtEventInfo policyEventInfo = new PolicyMgmtEventInfo();
                policyEventInfo.addIdentityPolicyEventInfo(policy.getName(), policy
                        .getDistinguishedName().toString(), signedToken.getUserId(), signedToken
                        .getUserDN().toString(), parentEntity.getDirectoryObject().getName(),
                        parentEntity.getDistinguishedName().toString());
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(policyEventInfo);
            }
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditAddPolicyEvent", e);
            String event = "Add IdentityPolicy";
            String[] params = new String[] { event,
                    "PolicyManagement", policyName };
            messageLogger.logError(this, "auditAddPolicyEvent",
                    "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
        }
    }

    /**
     * Modify an existing IdentityPolicy in the directory
     * 
     * @param signedToken - the AuthenticationObject built by Platform Services in the delegating
     *        session bean
     * @param logicalContext - the containment hierarchy for this Policy, the first element is an
     *        organization, the last is either the same, or an organizational unit within the
     *        organization
     * @param dn - the DistinguishedName of the policy to be modified
     * @param newPolicy - the new object
     */
    public void modifyPolicy(AuthenticationObject signedToken, CompoundDN logicalContext,
            DistinguishedName dn, IdentityPolicy newPolicy) throws AppProcessingException,
            EnroleAuthorizationException, RemoteException, ApplicationException {
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        modifyPolicy(userDN, logicalContext, dn, newPolicy);
        // The audit reads the policy back after the update, so it records the new name and parent.
        auditModifyPolicyEvent(signedToken, dn);
    }

    /**
     * When auditing for Modify is disabled, no lookup is made. If the event is auditable and the
     * lookup or audit fails, the error is logged with a null policy name whenever the failure
     * happened before getName.
     */
    private void auditModifyPolicyEvent(AuthenticationObject signedToken, DistinguishedName policyDN) {
        String policyName = null;
        try {
            if (AuditLog.isEventAuditable("PolicyManagement",
                    "IdentityPolicy", "Modify")) {
                IdentityPolicySearch search = new IdentityPolicySearch();
                IdentityPolicyEntity idPolicy = search.lookup(policyDN);
                IdentityPolicy policy = (IdentityPolicy) idPolicy.getDirectoryObject();
                policyName = policy.getName();
                DirectoryObjectEntity parentEntity = idPolicy.getParent();
                PolicyMgmtEventInfo policyEventInfo = new PolicyMgmtEventInfo();
                policyEventInfo.modifyIdentityPolicyEventInfo(policy.getName(), policy
                        .getDistinguishedName().toString(), signedToken.getUserId(), signedToken
                        .getUserDN().toString(), parentEntity.getDirectoryObject().getName(),
                        parentEntity.getDistinguishedName().toString());
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(policyEventInfo);
            }
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditModifyPolicyEvent", e);
            String event = "Modify IdentityPolicy";
            String[] params = new String[] { event,
                    "PolicyManagement", policyName };
            messageLogger.logError(this, "auditModifyPolicyEvent",
                    "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
        }
    }

    /**
     * Delete an existing IdentityPolicy from the directory
     * 
     * @param signedToken - the AuthenticationObject built by Platform Services in the delegating
     *        session bean
     * @param dn - the DistinguishedName of the policy to be deleted
     */
    public void deletePolicy(AuthenticationObject signedToken, DistinguishedName dn)
            throws AppProcessingException, EnroleAuthorizationException, RemoteException,
            ApplicationException {
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        // The policy and its parent are read before deletion, because once the entry is removed
        // they can no longer be looked up for the audit record. If the lookup fails, both stay
        // null, the delete still proceeds, and the audit step then fails inside its own catch and
        // is only logged.
        IdentityPolicy policy = null;
        DirectoryObjectEntity parentEntity = null;
        try {
            IdentityPolicySearch search = new IdentityPolicySearch();
            IdentityPolicyEntity idPolicy = search.lookup(dn);
            parentEntity = idPolicy.getParent();
            policy = (IdentityPolicy) idPolicy.getDirectoryObject();
        } catch (Exception e) {
            // ignore;
        }

        // Deletion and its access check run after the pre-read. An authorization or lookup failure
        // here propagates and skips the audit.
        deletePolicy(userDN, dn);
        auditDeletePolicyEvent(signedToken, policy, parentEntity);
    }

    private void auditDeletePolicyEvent(AuthenticationObject signedToken, IdentityPolicy policy,
            DirectoryObjectEntity parentEntity) {
        String policyName = null;
        try {
            // policy is null when the pre-delete lookup failed. The resulting NullPointerException
            // lands in the catch below, and no event is written.
            policyName = policy.getName();
            if (AuditLog.isEventAuditable("PolicyManagement",
                    "IdentityPolicy", "Delete")) {

                PolicyMgmtEventInfo policyEventInfo = new PolicyMgmtEventInfo();
                policyEventInfo.deleteIdentityPolicyEventInfo(policy.getName(), policy
                        .getDistinguishedName().toString(), signedToken.getUserId(), signedToken
                        .getUserDN().toString(), parentEntity.getDirectoryObject().getName(),
                        parentEntity.getDistinguishedName().toString());
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(policyEventInfo);
            }
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditDeletePolicyEvent", e);
            String event = "Delete IdentityPolicy";
            String[] params = new String[] { event,
                    "PolicyManagement", policyName };
            messageLogger.logError(this, "auditDeletePolicyEvent",
                    "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
        }
    }

    /**
     * Get the rights for the attributes of an IdentityPolicy when adding
     * 
     * @param signedToken - the AuthenticationObject built by Platform Services in the delegating
     *        session bean
     * @param logicalContext - the containment hierarchy for this Policy, the first element is an
     *        organization, the last is either the same, or an organizational unit within the
     *        organization
     * 
     * @return Map - the individual attribute rights
     */
    public Map getAttributeRightsToAdd(AuthenticationObject signedToken, CompoundDN logicalContext)
            throws AppProcessingException, EnroleAuthorizationException, RemoteException,
            ApplicationException {
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        return getAttributeRightsToAdd(userDN, logicalContext);
    }

    /**
     * Get the rights for the attributes of an IdentityPolicy when modifying
     * 
     * @param signedToken - the AuthenticationObject built by Platform Services in the delegating
     *        session bean
     * @param policyDN - the DistinguishedName of the policy
     * 
     * @return Map - the individual attribute rights
     */
    public Map getAttributeRightsToModify(AuthenticationObject signedToken, DistinguishedName policyDN)
            throws AppProcessingException, RemoteException, ApplicationException {
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        return getAttributeRightsToModify(userDN, policyDN);
    }

    /**
     * Check on access rights on the object
     * 
     * @param signedToken - the AuthenticationObject built by Platform Services in the delegating
     *        session bean
     * @param entityDN - the DistinguishedName of the policy
     * @param operation - the operationg that will be performed
     */
    public boolean checkAccess(AuthenticationObject signedToken, CompoundDN logicalContext,
            DistinguishedName entityDN, String operation) throws RemoteException,
            AppProcessingException, EnroleAuthorizationException, ApplicationException {
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        return checkAccess(userDN, logicalContext, entityDN, operation);
    }

    /**
     * Add a new IdentityPolicy to the directory
     * 
     * @param userDN - the DistinguishedName of the authenticated user
     * @param logicalContext - the containment hierarchy for this Policy, the first element is an
     *        organization, the last is either the same, or an organizational unit within the
     *        organization
     * @param policy - the IdentityPolicy to be add
     */
    private IdentityPolicy addPolicy(DistinguishedName userDN, CompoundDN logicalContext,
            IdentityPolicy policy) throws AppProcessingException, EnroleAuthorizationException,
            RemoteException {
        IdentityPolicyEntity idPolicy = null;
        // For add there is no existing entry yet, so authorization is checked against the parent
        // container resolved from logicalContext.
        checkAccess(userDN, logicalContext, null, "add");
        // The duplicate check runs after authorization, so an unauthorized caller gets the
        // authorization error rather than a duplicate error.
        if (isDuplicate(logicalContext, null, policy)) {
            throw new AppProcessingException(DUPLICATE_POLICY);
        }
        IdentityPolicyFactory factory = new IdentityPolicyFactory();
        try {
            idPolicy = factory.create(logicalContext, policy);
        } catch (ModelCommunicationException mce) {
            logErrorAndTraceException("addPolicy", mce, null);
            throw new AppProcessingException(mce.getMessageId(), mce.getTokens(), mce);
        } catch (ModelCreationException mce) {
            logErrorAndTraceException("addPolicy", mce, null);
            throw new AppProcessingException(mce.getMessageId(), mce.getTokens(), mce);
        }
        return (IdentityPolicy) idPolicy.getDirectoryObject();
    }

    /**
     * Modify an existing IdentityPolicy in the directory
     * 
     * @param userDN - the DistinguishedName of the authenticated user
     * @param logicalContext - the containment hierarchy for this Policy, the first element is an
     *        organization, the last is either the same, or an organizational unit within the
     *        organization
     * @param dn - the DistinguishedName of the existing entry
     * @param policy - the IdentityPolicy to be add
     */
    private void modifyPolicy(DistinguishedName userDN, CompoundDN logicalContext,
            DistinguishedName dn, IdentityPolicy policy) throws AppProcessingException,
            EnroleAuthorizationException, RemoteException {
        // Modify and remove are authorized against the existing policy entry, so logicalContext is
        // not consulted for access. It is still used to scope the duplicate search on modify.
        checkAccess(userDN, null, dn, "modify");
        if (isDuplicate(logicalContext, dn, policy)) {
            throw new AppProcessingException(DUPLICATE_POLICY);
        }
        IdentityPolicySearch search = new IdentityPolicySearch();
        try {
            IdentityPolicyEntity idPolicy = search.lookup(dn);
            idPolicy.update(policy);
        } catch (ModelCommunicationException mce) {
            logErrorAndTraceException("modifyPolicy", mce, null);
            throw new AppProcessingException(mce.getMessageId(), mce.getTokens(), mce);
        } catch (ObjectNotFoundException onfe) {
            logErrorAndTraceException("modifyPolicy", onfe, null);
            throw new AppProcessingException(onfe.getMessageId(), onfe.getTokens(), onfe);
        }
    }

    /**
     * Delete an existing IdentityPolicy from the directory
     * 
     * @param userDN - the DistinguishedName of the authenticated user
     * @param dn - the DistinguishedName of the existing entry
     */
    private void deletePolicy(DistinguishedName userDN, DistinguishedName dn)
            throws AppProcessingException, EnroleAuthorizationException, RemoteException {
        checkAccess(userDN, null, dn, "remove");
        IdentityPolicySearch search = new IdentityPolicySearch();
        try {
            IdentityPolicyEntity idPolicy = search.lookup(dn);
            idPolicy.remove();
        } catch (ModelCommunicationException mce) {
            logErrorAndTraceException("deletePolicy", mce, null);
            throw new AppProcessingException(mce.getMessageId(), mce.getTokens(), mce);
        } catch (ObjectNotFoundException onfe) {
            logErrorAndTraceException("deletePolicy", onfe, null);
            throw new AppProcessingException(onfe.getMessageId(), onfe.getTokens(), onfe);
        } catch (ModelRemoveException mre) {
            logErrorAndTraceException("deletePolicy", mre, null);
            throw new AppProcessingException(mre.getMessageId(), mre.getTokens(), mre);
        }
    }

    /**
     * Get the rights for the attributes of an IdentityPolicy when adding
     * 
     * @param userDN - the DistinguishedName of the authenticated user
     * @param logicalContext - the containment hierarchy for this Policy, the first element is an
     *        organization, the last is either the same, or an organizational unit within the
     *        organization
     * 
     * @return Map - the individual attribute rights
     */
    private Map getAttributeRightsToAdd(DistinguishedName userDN, CompoundDN logicalContext)
            throws AppProcessingException, EnroleAuthorizationException, RemoteException {
        // The parent is resolved before the access check, so a missing parent surfaces as an
        // AppProcessingException rather than an authorization error.
        OrganizationalContainerEntity parent = getPolicyParent(logicalContext);
        Map accessRights = new HashMap();
        AccessAuthority accessAuth = new AccessAuthority();
        String targetClass = "erIdentityPolicy";
        // The result is ignored. checkAccess either returns true or throws
        // EnroleAuthorizationException, so reaching the next line means "add" is allowed.
        checkAccess(userDN, logicalContext, null, "add");
        try {
            SystemUserEntity sysUser = AccessAuthorityHelper.getSystemUser(userDN.toString());
            accessRights = accessAuth.getOperationsAllowedForAttributes(sysUser, parent,
                    targetClass);
        } catch (ModelException mce) {
            logErrorAndTraceException("getAttributeRightsToAdd", mce, null);
            throw new AppProcessingException(mce.getMessageId(), mce.getTokens(), mce);
        }
        return accessRights;
    }

    /**
     * Get the rights for the attributes of an IdentityPolicy when modifying
     * 
     * @param userDN - the DistinguishedName of the authenticated user
     * @param policyDN - the DistinguishedName of the policy
     * 
     * @return Map - the individual attribute rights
     */
    private Map getAttributeRightsToModify(DistinguishedName userDN, DistinguishedName policyDN)
            throws AppProcessingException, RemoteException {
        Map accessRights = new HashMap();
        // Unlike the add variant, no operation access check is made. The rights come solely from
        // getOperationsAllowedForAttributes for this user and entity.
        IdentityPolicyEntity policyEntity = lookupPolicy(policyDN);
        AccessAuthority accessAuth = new AccessAuthority();
        try {
            SystemUserEntity sysUser = AccessAuthorityHelper.getSystemUser(userDN.toString());
            accessRights = accessAuth.getOperationsAllowedForAttributes(sysUser, policyEntity);
        } catch (ModelException mce) {
            logErrorAndTraceException("getAttributeRightsToModify", mce, null);
            throw new AppProcessingException(mce.getMessageId(), mce.getTokens(), mce);
        }
        return accessRights;
    }

    /**
     * Lookup an IdentityPolicy in the directory
     * 
     * @param policyDN - the DistinguishedName of the existing policy
     * @return IdentityPolicyEntity - the requested entity
     */
    private IdentityPolicyEntity lookupPolicy(DistinguishedName policyDN)
            throws AppProcessingException, RemoteException {
        IdentityPolicyEntity policyEntity = null;
        IdentityPolicySearch policySearch = new IdentityPolicySearch();
        try {
            policyEntity = policySearch.lookup(policyDN);
        } catch (ModelCommunicationException mce) {
            logErrorAndTraceException("lookupPolicy", mce, null);
            throw new AppProcessingException(mce.getMessageId(), mce.getTokens(), mce);
        } catch (ObjectNotFoundException onfe) {
            logErrorAndTraceException("lookupPolicy", onfe, null);
            throw new AppProcessingException(onfe.getMessageId(), onfe.getTokens(), onfe);
        }
        return policyEntity;
    }

    /**
     * Check on access rights
     * 
     * @param userDN - the DistinguishedName of the authenticated user
     * @param logicalContext - the containment hierarchy for this Policy, the first element is an
     *        organization, the last is either the same, or an organizational unit within the
     *        organization
     * @param entityDN - the DistinguishedName of existing policy (for modify and delete), null for add
     * @param operation - the operation being performed (i.e., add, modify, remove)
     * 
     * @return boolean - true if operation allowed
     */
    private boolean checkAccess(DistinguishedName userDN, CompoundDN logicalContext,
            DistinguishedName entityDN, String operation) throws RemoteException,
            AppProcessingException, EnroleAuthorizationException {
        boolean result = false;
        String targetClass = "erIdentityPolicy";
        try {
            // A non-null entityDN selects the check on the existing entry, in the "IdentityPolicy"
            // category. A null entityDN requires a logicalContext to resolve the parent.
            if (entityDN != null) {
                String category = "IdentityPolicy";
                result = AccessAuthorityHelper.isClassOperationAllowed(userDN, entityDN.toString(),
                        category, targetClass, operation);
            } else {
                DirectoryObjectEntity parent = getPolicyParent(logicalContext);
                result = AccessAuthorityHelper.isClassOperationAllowed(userDN, parent, targetClass,
                        operation);
            }
        } catch (ModelCommunicationException mce) {
            logErrorAndTraceException("checkAccess", mce, null);
            throw new AppProcessingException(mce.getMessageId(), mce.getTokens(), mce);
        } catch (ObjectNotFoundException onfe) {
            logErrorAndTraceException("checkAccess", onfe, null);
            throw new AppProcessingException(onfe.getMessageId(), onfe.getTokens(), onfe);
        }
        if (!result) {
            String msgKey = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
            throw new EnroleAuthorizationException(msgKey);
        }
        return result;
    }

    /**
     * Get the parent container of the policy
     * 
     * @param logicalContext - the containment hierarchy for this Policy, the first element is an
     *        organization, the last is either the same, or an organizational unit within the
     *        organization
     * 
     * @return OrganizationalContainerEntity - the container holding the policy
     */
    private OrganizationalContainerEntity getPolicyParent(CompoundDN logicalContext)
            throws AppProcessingException {
        DistinguishedName parentDN = null;
        // A context with one element is an organization, and the policy lives directly under it. A
        // longer context places the policy under its last element. An empty context is not handled
        // here.
        if (logicalContext.size() > 1) {
            parentDN = logicalContext.last();
        } else {
            parentDN = logicalContext.first();
        }
        OrganizationalContainerEntity parent = null;
        OrganizationalContainerSearch orgSearch = new OrganizationalContainerSearch();

        try {
            parent = orgSearch.lookup(parentDN);
        } catch (ModelCommunicationException mce) {
            logErrorAndTraceException("getPolicyParent", mce, null);
            throw new AppProcessingException(mce.getMessageId(), mce.getTokens(), mce);
        } catch (ObjectNotFoundException onfe) {
            logErrorAndTraceException("getPolicyParent", onfe, null);
            throw new AppProcessingException(onfe.getMessageId(), onfe.getTokens(), onfe);
        }
        return parent;
    }

    /**
     * Check to see if the policy will be a duplicate
     * 
     * @param logicalContext - the containment hierarchy for this Policy, the first element is an
     *        organization, the last is either the same, or an organizational unit within the
     *        organization
     * @param dn - the DistinguishedName of existing policy (for modify), null for add
     * @param policy - the IdentityPolicy to be add
     * 
     * @return boolean - true if policy will be a duplicate
     */
    private boolean isDuplicate(CompoundDN logicalContext, DistinguishedName dn,
            IdentityPolicy policy) throws AppProcessingException {
        SearchResults duplicates = null;
        IdentityPolicySearch policySearch = new IdentityPolicySearch();

        String filter = createFilter(logicalContext, policy);
        // The search base is tenant, then organization, then the last container when the context
        // has more than one element. For example, the context [o=Acme, ou=Sales] becomes [tenant,
        // o=Acme, ou=Sales], which scopes the duplicate search to the policy's parent container.
        NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
        DistinguishedName orgDN = logicalContext.first();
        DistinguishedName tenantDN = namer.getTenantDN(orgDN);
        CompoundDN newLogicalContext = new CompoundDN(tenantDN);
        newLogicalContext.append(orgDN);

        if (logicalContext.size() > 1) {
            newLogicalContext.append(logicalContext.last());
        }

        try {
            // The inner tries map communication and partial-result failures to
            // AppProcessingException, while the outer finally still releases the result set.
            try {
                duplicates = policySearch.searchByFilter(newLogicalContext, filter,
                        new SearchParameters());
            } catch (ModelCommunicationException mce) {
                logErrorAndTraceException("isDuplicate", mce, null);
                throw new AppProcessingException(mce.getMessageId(), mce.getTokens(), mce);
            } catch (ObjectNotFoundException ignore) {
                logErrorAndTraceException("isDuplicate", ignore, null);
            }
            try {
                // On modify, the search also finds the policy being edited. It is not a duplicate
                // only if it is the sole hit. If it matches together with any other policy, the
                // method returns true, even though one of the hits is the policy itself.
                if ((duplicates != null) && (dn != null) && contains(duplicates, dn)
                        && (duplicates.size() == 1)) {
                    return false;
                } else {
                    return ((duplicates != null) && !duplicates.isEmpty());
                }
            } catch (PartialResultsException e) {
                logErrorAndTraceException("isDuplicate", e, null);
                throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
            }
        } finally {
            if (duplicates != null) {
                duplicates.close();
            }
        }
    }

    /**
     * Check to see if the DN is found in the list of IdentityPolicies
     * 
     * @param duplicates - is list of duplicate IdentityPolicies
     * @param dn - the DistinguishedName of existing policy
     * 
     * @return boolean - true if policy is in list of duplicates
     */
    private boolean contains(SearchResults duplicates, DistinguishedName dn)
            throws AppProcessingException {
        // Stops at the first entry whose DN equals dn. Iteration may throw PartialResultsException
        // when the result set was cut short, and that is rethrown as AppProcessingException.
        boolean result = false;
        if (duplicates != null) {
            try {
                SearchResultsIterator it = duplicates.iterator();
                while (it.hasNext()) {
                    IdentityPolicyEntity idEntity = (IdentityPolicyEntity) it.next();
                    DistinguishedName dn1 = idEntity.getDistinguishedName();
                    if (dn.equals(dn1)) {
                        result = true;
                        break;
                    }
                }
            } catch (PartialResultsException mce) {
                logErrorAndTraceException("contains", mce, null);
                throw new AppProcessingException(mce.getMessageId(), mce.getTokens(), mce);
            }
        }
        return result;
    }

    /**
     * Generate the filter to check for duplicate policies
     * 
     * @param logicalContext - the containment hierarchy for this Policy, the first element is an
     *        organization, the last is either the same, or an organizational unit within the
     *        organization
     * @param policy - the IdentityPolicy to be add
     * 
     * @return String - the filter to check for duplicates
     */
    private static String createFilter(CompoundDN logicalContext, IdentityPolicy policy) {

        // Uses the same parent rule as getPolicyParent: the last context element when there are
        // two or more, otherwise the organization. The erparent term must name the same container
        // the policy is created under, or duplicates would never match.
        String parentDN = "";
        if (logicalContext.size() > 1) {
            parentDN = logicalContext.last().toString();
        } else {
            parentDN = logicalContext.first().toString();
        }

        // userClass and parentDN are inserted into the filter without escaping. A value containing
        // LDAP filter characters changes the shape of the filter.
        String userClass = policy.getUserClass();

        // The finished filter has the form (&
        // (objectclass=erIdentityPolicy)(erenabled=true)(eruserclass=U)<targets>(erparent=P)), so
        // only enabled policies count as duplicates.
        StringBuffer filter = new StringBuffer();
        filter.append("(& ");
        filter.append("(objectclass=");
        filter.append("erIdentityPolicy");
        filter.append(")");
        filter.append("(");
        filter.append("erenabled");
        filter.append("=");
        filter.append("true");
        filter.append(")");
        filter.append("(");
        filter.append("eruserclass");
        filter.append("=");
        filter.append(userClass);
        filter.append(")");
        filter.append(createTargetsFilter(policy));
        filter.append("(");
        filter.append("erparent");
        filter.append("=");
        filter.append(parentDN);
        filter.append(")");
        filter.append(")");

        return filter.toString();
    }

    /**
     * Parses through the collection of Policy Targets and builds a proper filter for the
     * Identity Policy's targets.
     * 
     * @param policy - the IdentityPolicy to be added
     * 
     * @return String - the filter for the targets
     */
	protected static String createTargetsFilter(IdentityPolicy policy)
	{
		Collection targets = policy.getTargets();

		StringBuffer filter= new StringBuffer();
		boolean bCloseOR = false;

		Iterator iter = targets.iterator();
		// The terms are wrapped in "(|" only when there is more than one target, because a single
		// term needs no OR. With zero targets the method returns an empty string, so createFilter
		// adds no target condition at all.
		if(targets.size() > 1)
		{
			filter.append("(|");
			bCloseOR = true;
		}

		while(iter.hasNext())
		{
			// Each term matches any stored erpolicytarget value that contains the target name,
			// e.g. "(erpolicytarget=*Payroll*)". Names that are substrings of other names
			// therefore match as well.
			filter.append("(");
			filter.append("erpolicytarget");
			filter.append("=*");
			ServiceTarget pt = (ServiceTarget)iter.next();
			long targetType = pt.getTargetType();
			String attributeValue = pt.getTargetName();
			if(targetType == ServiceTarget.TYPE_ALL)
			{
				// Target type 2 appends a wildcard match that covers any policy target value, so
				// one such target stands for all the rest. The loop stops here, and targets after
				// it add nothing to the filter.
				filter.append(";\\**)");
				break;
			}
			else if(targetType == ServiceTarget.TYPE_SERVICE_NAME)
			{
        // Use the value of the first RDN of the target DN.
        DNParserInterface dnParser = DNParserFactory.getDNParser();
        DN dn = dnParser.createDN( attributeValue );
        RDN targetGIDRDN = (RDN)dn.getRDNList().get( 0 );
        attributeValue = targetGIDRDN.getAttributeValue();
			}
			filter.append( attributeValue );
			filter.append("*)");
		}

		if(bCloseOR)
		{
			filter.append(")");
		}

		return filter.toString();
	}

    /**
     * Log errors for the specified exception
     * 
     * @param methodName - the method name calling the exception
     * @param e - the Exception
     */
    private void logError(String methodName, Exception e) {
        StandardExceptionParameters.logException(CLASS_NAME, methodName, e);
    }

    /**
     * Log information
     * 
     * @param methodName - the method name calling the exception
     * @param e - the Exception
     */
    private void logInfo(String methodName, Exception e) {
        SystemLog messageLogger = SystemLog.getInstance();
        StandardExceptionParameters sep = new StandardExceptionParameters(e);
        messageLogger.logInformation(CLASS_NAME, methodName, sep.getMessageId(), sep.getTokens());
    }

    /**
     * Trace the specified exception
     * 
     * @param methodName - the method name calling the exception
     * @param e - the Exception
     * @param message - the message text
     */
    private void traceException(String methodName, Exception e, String message) {
        PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e, message);
    }

    /**
     * Trace the specified exception & log
     * 
     * @param methodName - the method name calling the exception
     * @param e - the Exception
     * @param message - the message text
     */
    private void logErrorAndTraceException(String methodName, Exception e, String message) {
        // Traces first and then logs, so the trace shows the stack even if message logging fails.
        traceException(methodName, e, message);
        logError(methodName, e);
    }

    /**
     * Trace the specified exception & log info
     * 
     * @param methodName - the method name calling the exception
     * @param e - the Exception
     * @param message - the message text
     */
    private void logInfoAndTraceException(String methodName, Exception e, String message) {
        traceException(methodName, e, message);
        logInfo(methodName, e);
    }

    /**
     * Log a debug message
     * 
     * @param methodName - the method name calling the exception
     * @param message - the message text
     */
    private void logDebug(String methodName, String message) {
        PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
        // The guard avoids the trace call when DEBUG_MAX is off.
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, methodName, message);
        }
    }
}
