package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.RoleEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.policy.ProvisioningPolicyAuthority;
import com.ibm.itim.policy.ProvisioningPolicyLoaderCache;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Processes a unit of work for policy change analysis.
 */
class PolicyChangeAnalysisUnitProcessor {
    /** Trace logger used by PolicyChangeAnalysisUnitProcessorEntryExit. */
    public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$__TRC = JLogUtil.getTraceLogger(PolicyChangeAnalysisUnitProcessor.class);

    /**
     * Fully qualified class name.
     */
    private static final String CLASS_NAME = PolicyChangeAnalysisUnitProcessor.class.getName();

    /**
     * Trace Logger.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    /**
     * ITIM system logger.
     */
    private static final SystemLog messageLogger = SystemLog.getInstance();

    // Register the cache maintenance handler for provisioning policies.
    static {
        // Runs once, when the class is loaded, before any processor is built. Each load replaces
        // the handler that the loader cache holds.
        PolicyCacheMaintenanceImpl policyCacheHandler = new PolicyCacheMaintenanceImpl();
        ProvisioningPolicyLoaderCache.setPolicyCacheMaintenanceInterface(policyCacheHandler);
    }

    private PolicyChangeAnalysisUnit m_unit = null;
    private ProvisioningPolicyEntity policyEntity = null;
    private ProvisioningPolicyEntity commitedPolicy = null;
    private boolean areAllEntitlementsAffected = true;
    private Set addedModifiedEntitlements = null;
    private Set removedEntitlements = null;

    /**
     * Constructor.
     * @param unitOfWork
     */
    public PolicyChangeAnalysisUnitProcessor(PolicyChangeAnalysisUnit unitOfWork) {
        super();
        m_unit = unitOfWork;
    }

    /**
     * Analyze the resource for the specific unit of work.
     * @return Set  A set of PersonAccountActions objects.
     */
    @SuppressWarnings("unchecked")
    public Set analyze() {
        Set personsActionsSet = new HashSet();

        // If initialization fails, no person is analyzed. A single PersonAccountActions entry is
        // returned, carrying the error and an account description with no owner.
        try {
            initialize();
        }
        catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "analyze", mce);
            AnalysisError error = new AnalysisError();
            error.setException(mce);
            AccountAnalysisError accountError = new AccountAnalysisError();
            AccountDescription commonAccountDescription = new AccountDescription();
            accountError.setAccountError(error);
            accountError.setAccountDescription(commonAccountDescription);
            PersonAccountActions paa = new PersonAccountActions();
            personsActionsSet.add(paa);
            paa.addAccountError(accountError);
            messageLogger.logError(CLASS_NAME, "analyze",
                    "com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", accountError.toString());
            return personsActionsSet;
        }
        catch (PolicyAnalysisException pae) {
            traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "analyze", pae);
            AnalysisError error = new AnalysisError();
            error.setException(pae);
            AccountAnalysisError accountError = new AccountAnalysisError();
            AccountDescription commonAccountDescription = new AccountDescription();
            accountError.setAccountError(error);
            accountError.setAccountDescription(commonAccountDescription);
            PersonAccountActions paa = new PersonAccountActions();
            personsActionsSet.add(paa);
            paa.addAccountError(accountError);
            messageLogger.logError(CLASS_NAME, "analyze",
                    "com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", accountError.toString());
            return personsActionsSet;
        }

        PolicyChangeAnalysisForPerson personAnalysis = new PolicyChangeAnalysisForPerson();

        DistinguishedName[] persons = m_unit.getPersons();

        // Each person is analyzed separately. Missing persons, integrity errors and policy errors
        // are recorded and the loop goes on. A communication error returns at once, with the
        // persons not yet reached left out.
        for (int i = 0; i < persons.length; i++) {
            PersonAccountActions paa = null;

            DistinguishedName personDN = persons[i];
            PersonEntity personEntity = null;

            try {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "analyze", "Person dn being analyzed: "
                        + personDN.toString());

                PersonSearch search = new PersonSearch();
                personEntity = search.lookup(personDN);

                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "analyze", "Person name: " + personEntity.getDirectoryObject().getName());

                // get all the policies for the person
                Set applicablePolicies = getAllApplicablePoliciesForPerson(personEntity);

                // Get all the services required in changing policy
                Set requiredServicesInChangingPolicy = getRequiredServicesInChangingPolicy(personEntity);

                // Get all the services affected by the changing policy
                Set affectedServicesInChangingPolicy = getAffectedServicesInChangingPolicy(personEntity);

                int context = m_unit.getContext();

                // One analyzer object is reused for every person, so each setter must be called
                // again on each pass to overwrite the previous person's values.
                personAnalysis.setAnalysisContext(context);
                personAnalysis.setApplicablePolicies(applicablePolicies);

                personAnalysis.setServicesRequiredByChangingPolicy(requiredServicesInChangingPolicy);
                personAnalysis.setServicesAffectedByChangingPolicy(affectedServicesInChangingPolicy);

                personAnalysis.setPolicyChanges(m_unit.getChanges());

                paa = personAnalysis.analyze(personEntity);

                personsActionsSet.add(paa);
            }
            catch (ObjectNotFoundException onfe) {
                traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "analyze", onfe);

                AccountAnalysisError accountError = new AccountAnalysisError();
                AccountDescription commonAccountDescription = new AccountDescription();
                commonAccountDescription.setOwnerDN(personDN);
                accountError.setAccountDescription(commonAccountDescription);
                EntityError entityError = new EntityError();
                // A person that is not found is recorded as an entity error of type 0/0 on the
                // person's own DN. It is logged as a warning, not an error.
                entityError.setEntityType(0);
                entityError.setEntityErrorType(0);
                entityError.setEntityDN(personDN);
                accountError.setAccountError(entityError);

                if (paa == null) {
                    paa = new PersonAccountActions();
                }

                paa.addAccountError(accountError);
                personsActionsSet.add(paa);

                messageLogger.logWarning(CLASS_NAME, "analyze",
                        "com.ibm.itim.policy.dynanalysis.PERSON_NOT_FOUND_ERROR", personDN
                                .toString());
            }
            catch (ModelCommunicationException mce) {
                traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "analyze", mce);
                AnalysisError error = new AnalysisError();
                error.setException(mce);
                AccountAnalysisError accountError = new AccountAnalysisError();
                AccountDescription commonAccountDescription = new AccountDescription();
                commonAccountDescription.setOwnerDN(personDN);
                accountError.setAccountError(error);
                accountError.setAccountDescription(commonAccountDescription);
                if (paa == null) {
                    paa = new PersonAccountActions();
                }
                personsActionsSet.add(paa);
                paa.addAccountError(accountError);
                messageLogger.logError(CLASS_NAME, "analyze",
                        "com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", accountError.toString());
                // Only this per-person failure ends the loop early. The results gathered so far
                // are returned together with this error.
                return personsActionsSet;
            }
            catch (PolicyAuthorityException pae) {
                traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "analyze", pae);
                AnalysisError error = new AnalysisError();
                error.setException(pae);
                AccountAnalysisError accountError = new AccountAnalysisError();
                AccountDescription commonAccountDescription = new AccountDescription();
                commonAccountDescription.setOwnerDN(personDN);
                accountError.setAccountError(error);
                accountError.setAccountDescription(commonAccountDescription);
                if (paa == null) {
                    paa = new PersonAccountActions();
                }
                personsActionsSet.add(paa);
                paa.addAccountError(accountError);
                messageLogger.logError(CLASS_NAME, "analyze",
                        "com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", accountError.toString());
            }
            catch (PolicyAnalysisException pae) {
                traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "analyze", pae);
                AnalysisError error = new AnalysisError();
                error.setException(pae);
                AccountAnalysisError accountError = new AccountAnalysisError();
                AccountDescription commonAccountDescription = new AccountDescription();
                commonAccountDescription.setOwnerDN(personDN);
                accountError.setAccountError(error);
                accountError.setAccountDescription(commonAccountDescription);
                if (paa == null) {
                    paa = new PersonAccountActions();
                }
                personsActionsSet.add(paa);
                paa.addAccountError(accountError);
                messageLogger.logError(CLASS_NAME, "analyze",
                        "com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", accountError.toString());
            }
            catch (ModelIntegrityException mie) {
                traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "analyze", mie);
                AnalysisError error = new AnalysisError();
                error.setException(mie);
                AccountAnalysisError accountError = new AccountAnalysisError();
                AccountDescription commonAccountDescription = new AccountDescription();
                commonAccountDescription.setOwnerDN(personDN);
                accountError.setAccountError(error);
                accountError.setAccountDescription(commonAccountDescription);
                if (paa == null) {
                    paa = new PersonAccountActions();
                }
                personsActionsSet.add(paa);
                paa.addAccountError(accountError);
                messageLogger.logError(CLASS_NAME, "analyze",
                        "com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", accountError.toString());
            }
        }

        return personsActionsSet;
    }

    
    /**
     * <p>Initializes inner state for analysis;
     * <p> The following fields are initialized
     * <li>policyEntity - The current value of the policy object for simulate/remove context</li>
     * <li>commitedPolicy - The commited policy object for effective context</li>
     * <li>areAllEntitlementsAffected - Boolean to indicate if all entitlements are affected by the policy changes</li>
     * <li>addedModifiedEntitlements - A set of entitlements which have been added/modified in the policy</li>
     * <li>removedEntitlements - A set of entitlements which have been removed from the policy</li>
     * 
     * @throws ModelCommunicationException
     * @throws PolicyAnalysisException
     */
    private void initialize() throws ModelCommunicationException, PolicyAnalysisException {
        ProvisioningPolicy policy = m_unit.getPolicy();

        PolicyChanges changes = m_unit.getChanges();

        int changeType = changes.getPolicyChangeType();

        int context = m_unit.getContext();

        // A change type of 0 in context 0 is simulated against a wrapper whose DN is generated. In
        // every other case the policy's own DN is used, so lookups and set removal can match the
        // committed entry.
        if (changeType == 0
                && context == 0) {
            CompoundDN policyContainerCDN = changes.getPolicyContainerCDN();
            ProvisioningPolicyWrapper policyWrapper = new ProvisioningPolicyWrapper(this,
                    policyContainerCDN, policy);
            policyEntity = new ProvisioningPolicyEntity(policyWrapper);
        }
        else {
            policyEntity = new ProvisioningPolicyEntity(policy);
        }

        // Only context 1 needs the committed copy, and only when change type is not 1. The null
        // check means a processor looks it up at most once. A missing committed policy stops the
        // whole unit of work, not a single person.
        if ( context == 1 &&
             changeType != 1 &&
             commitedPolicy == null ) {
            
            DistinguishedName dn = policyEntity.getDistinguishedName();
            try {
                commitedPolicy = new ProvisioningPolicySearch().lookup(dn);
            } catch (ObjectNotFoundException onfe) {
                traceLogger.exception(Level.DEBUG_MAX,CLASS_NAME,"initialize",onfe);
                throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.PROVISIONING_POLICY_NOT_FOUND_ERROR",  
                                                  new Object[] { dn }, onfe);
            }
        }

        // Must run before the per-person analysis, because the service lookups read these fields.
        // resolveEntitlementChanges always replaces both entitlement sets with new, non-null sets.
        areAllEntitlementsAffected = changes.areAllEntitlementsAffected();

        this.resolveEntitlementChanges(changes);
    }

    /**
     * Returns true if governing policy contains static entitlement
     * @param entitlement
     *            The entitlement to be checked
     * @param serviceEntity
     *            The service for whose profile the static entitlement is
     *            being checked
     * @param serviceProfile
     *            The name of the service profile for which static entitlements
     *            are being checked
     * @return A boolean value indicating whether a static entitlement is
     *         contained in the governing provisioning policy.
     */
    private boolean isStaticEntitlementGoverning(Entitlement entitlement, ServiceEntity serviceEntity,
            String serviceProfile) {
        ServiceTarget governingTarget = entitlement.getTarget();

        long targetType = governingTarget.getTargetType();
        String targetName = governingTarget.getTargetName();

        // Type 0 matches a profile name, ignoring case. Type 1 matches one service by DN. Type 2
        // matches any service. Any other type never matches.
        switch ((int) targetType) {
            case (int) ServiceTarget.TYPE_SERVICE_TYPE:
                if (serviceProfile.equalsIgnoreCase(targetName)) { return true; }
                break;
            case (int) ServiceTarget.TYPE_SERVICE_NAME:
                DistinguishedName serviceDN = serviceEntity.getDistinguishedName();
                DistinguishedName targetServiceDN = new DistinguishedName(targetName);
                if (serviceDN.equals(targetServiceDN)) { return true; }
                break;
            case (int) ServiceTarget.TYPE_ALL:
                return true;
        }

        return false;

    }

    /**
     * Returns all provisioning policies, in the scope of the service selection
     * policy, that govern the person. The provisioning policies returned are
     * applicable in the target Account's scope.
     * @param person An instance of <code>PersonEntity</code> representing the Person
     *            object whose Agent is the workflow participant.
     * @return Set A <code>Set</code> of <code>ProvisioningPolicyEntity</code>
     *         objects.
     * @throws PolicyAuthorityException
     * @throws PolicyAnalysisException
     * @see ProvisioningPolicyEntity
     * @see PersonEntity
     */
    private Set getAllApplicablePoliciesForPerson(PersonEntity person)
            throws PolicyAuthorityException, PolicyAnalysisException, ModelCommunicationException {

        String analysisId = m_unit.getAnalysisId();
        Set policies = ProvisioningPolicyAuthority.findGoverningPolicies(person, analysisId);

        // check if new policy governs the person

        int context = m_unit.getContext();

        // The governing set comes from committed policies. In context 0 any committed copy is
        // removed and the simulated entity is added back only if it would govern the person. This
        // relies on ProvisioningPolicyEntity equality matching the committed entry.
        if ( context == 0 ) {
            policies.remove(policyEntity);
            boolean isApplicable = isSimulatedPolicyForPerson(person);
            if (isApplicable) {
                policies.add(policyEntity);
            }
        }

        return policies;
    }


    /**
     * If a new policy is created or if an existing policy is updated, an
     * instance of the policy may not be present in the set returned by
     * ProvisioningPolicyAuthority.findGoverningPolicies() The result of
     * ProvisioningPolicyAuthority.findGoverningPolicies() is based on the
     * committed version of the policies in the ITIM store and hence if the the
     * simulated policy is not yet committed, it will not be part of the result
     * In this method, we try to find out if the simulated policy governs the
     * person
     * 
     * @param person
     * @return boolean
     */
    private boolean isSimulatedPolicyForPerson(PersonEntity person) throws PolicyAnalysisException {
        PolicyChanges changes = m_unit.getChanges();

        int changeType = changes.getPolicyChangeType();

        ProvisioningPolicy simulatedPolicy = (ProvisioningPolicy) policyEntity.getDirectoryObject();

        // Change type 1 never makes the simulated policy govern anyone. Disabled policies are
        // treated the same way.
        if (changeType == 1) { return false; }

        if (!simulatedPolicy.isEnabled()) { return false; }

        Collection roles = null;

        Collection memberships = simulatedPolicy.getMemberships();
        policyEntity.getDistinguishedName();

        // Memberships of type 2 and type 4 match every person without looking at roles. Role
        // lookup happens only when neither is present.
        Membership allMembership = new Membership(2L, "");
        if (memberships.contains(allMembership)) { return true; }

        Membership othersMembership = new Membership(4L, "");
        if (memberships.contains(othersMembership)) { return true; }
        
        try {
            roles = person.getRoles();
        }
        catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSimulatedPolicyGoverning", mce);
            throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.COMMUNICATION_ERROR",
                    new Object[] { mce.getMessage() });
        }
        catch (ModelIntegrityException mie) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSimulatedPolicyGoverning", mie);
            throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.INTEGRITY_ERROR",
                    new Object[] { mie.getMessage() });
        }

        // A type 3 membership matches when its value equals the role DN string exactly.
        // Differences in DN formatting between the two would cause a miss.
        Iterator rolesIter = roles.iterator();
        while (rolesIter.hasNext()) {
            RoleEntity roleEntity = (RoleEntity) rolesIter.next();
            DistinguishedName roleDN = roleEntity.getDistinguishedName();
            Membership roleMembership = new Membership(3L, roleDN.getAsString());
            if (memberships.contains(roleMembership)) { return true; }
        }

        return false;
    }

    /**
	 * Gets all services required in changing provisioning policy for a Person
	 * i.e. the target would be added to a required state as per the new policy
	 * but no account has been available for it
	 * Neutralized entitlements are not added to this set
     * @param personEntity
     *            Instance of <code>PersonEntity</code> representing the Person
     *            whose full entitlement set needs to be calculated.
     * @return Set A <code>Set</code> of <code>EntitlementService</code>
     *         objects that define the service constraints for all entitlement
     *         types.
     * @throws PolicyAuthorityException
     *             Policy check for entitlement resolution failed
     * @see EntitlementService
     * @see PersonEntity
     */
    private Set getRequiredServicesInChangingPolicy(PersonEntity personEntity)
            throws PolicyAuthorityException, ModelCommunicationException, PolicyAnalysisException {

        PolicyChanges changes = m_unit.getChanges();

        int changeType = changes.getPolicyChangeType();

        // For change type 1, or a state action of 0, no service is required, and an empty mutable
        // set is returned.
        if (changeType == 1
                || changes.getStateAction() == 0) { return new HashSet(
                0); }

        int context = m_unit.getContext();

        ProvisioningPolicyEntity policy = null;

        // changeType 0 uses policyEntity even in context 1. For other change types in context 1,
        // commitedPolicy is used, which initialize has already loaded.
        if (context == 0
                || changeType == 0) {
            policy = policyEntity;
        }
        else if (context == 1) {
            policy = commitedPolicy;
        }

        Set entitlements = new HashSet();

        // When all entitlements are affected, every entitlement in the chosen policy counts.
        // Otherwise only the added and modified ones count. Removed entitlements never make a
        // service required.
        if (this.areAllEntitlementsAffected) {
            Collection entCol = ((ProvisioningPolicy) policy.getDirectoryObject())
                    .getEntitlements();
            entitlements.addAll(entCol);
        }
        else {
            // This shares the field's set rather than copying it. The service lookup then receives
            // the same object that getAffectedServicesInChangingPolicy later reads.
            entitlements = addedModifiedEntitlements;
        }

        Set requiredServices = ProvisioningPolicyAuthority.getServicesForPerson(personEntity,
                policy, entitlements, 1);

        return requiredServices;
    }

    /**
	 * Gets all services affected by the change in provisioning policy.
	 * The result of this is used to determine the distributed set of accounts
	 * to be modified / deleted
	 * Neutralized entitlements are also added to this set
     * @param personEntity
     * @return Set A <code>Set</code> of <code>EntitlementService</code>
     *         objects that define the service constraints for all entitlement
     *         types.
     * @throws PolicyAuthorityException
     *             Policy check for entitlement resolution failed
     * @see EntitlementService
     * @see PersonEntity
     */
    private Set getAffectedServicesInChangingPolicy(PersonEntity personEntity)
            throws PolicyAuthorityException, ModelCommunicationException, PolicyAnalysisException {

        PolicyChanges changes = m_unit.getChanges();

        int changeType = changes.getPolicyChangeType();
        int context = m_unit.getContext();
        ProvisioningPolicyEntity policy = null;

        // Change type 1 also uses policyEntity here, unlike the required-services lookup, because
        // commitedPolicy is never loaded for that change type.
        if ((context == 0)
                || (changeType == 0)
                || (changeType == 1)) {
            policy = policyEntity;
        }
        else if (context == 1) {
            policy = commitedPolicy;
        }

        Set entitlements = new HashSet();

        // Removed entitlements are included in both branches, so accounts for targets dropped from
        // the policy are still analyzed.
        if (this.areAllEntitlementsAffected) {
            Collection entCol = ((ProvisioningPolicy) policy.getDirectoryObject())
                    .getEntitlements();
            entitlements.addAll(entCol);
            entitlements.addAll(this.removedEntitlements);
        }
        else {
            entitlements.addAll(addedModifiedEntitlements);
            entitlements.addAll(removedEntitlements);
        }

        // The final argument is 100 here and 1 in the required-services lookup. It selects which
        // kind of service set is returned.
        Set requiredServices = ProvisioningPolicyAuthority.getServicesForPerson(personEntity,
                policy, entitlements, 100);

        return requiredServices;
    }


    /**
     * Builds the sets of added/modified and removed entitlements
     * from the policy changes.
     * @param changes
     */
    private void resolveEntitlementChanges(PolicyChanges changes) {

        this.addedModifiedEntitlements = new HashSet();
        this.removedEntitlements = new HashSet();
        Set removedTargets = changes.getRemovedTargets();
        Iterator iter = removedTargets.iterator();

        // Each removed, added or modified target becomes an Entitlement whose type is looked up
        // per target. Added and modified targets go into one set, so duplicates are merged by
        // Entitlement equality.
        while (iter.hasNext()) {
            ServiceTarget serviceTarget = (ServiceTarget) iter.next();
            Entitlement entitlement = new Entitlement();
            entitlement.setTarget(serviceTarget);
            long entType = changes.getEntitlementType(serviceTarget);
            entitlement.setType((int) entType);
            this.removedEntitlements.add(entitlement);
        }

        Set addedTargets = changes.getAddedTargets();
        iter = addedTargets.iterator();
        while (iter.hasNext()) {
            ServiceTarget serviceTarget = (ServiceTarget) iter.next();
            Entitlement entitlement = new Entitlement();
            entitlement.setTarget(serviceTarget);
            long entType = changes.getEntitlementType(serviceTarget);
            entitlement.setType((int) entType);
            this.addedModifiedEntitlements.add(entitlement);
        }

        Set modifiedTargets = changes.getModifiedTargets();
        iter = modifiedTargets.iterator();
        while (iter.hasNext()) {
            ServiceTarget serviceTarget = (ServiceTarget) iter.next();
            Entitlement entitlement = new Entitlement();
            entitlement.setTarget(serviceTarget);
            long entType = changes.getEntitlementType(serviceTarget);
            entitlement.setType((int) entType);
            this.addedModifiedEntitlements.add(entitlement);
        }
    }

    /**
     * This class wraps to handle the Simulated DN.
     * 
     */
    private static class ProvisioningPolicyWrapper extends ProvisioningPolicy {
        private DistinguishedName simulatedDN;
        private final PolicyChangeAnalysisUnitProcessor owner;
        
        /**
         * ProvisioningPolicyWrapper Constructor
         * 
         * @param owner The processor creating the wrapper.
         * @param logicalContext The container context for the policy.
         * @param policy The policy being simulated.
         */
        public ProvisioningPolicyWrapper(PolicyChangeAnalysisUnitProcessor owner, CompoundDN logicalContext, ProvisioningPolicy policy) {
            this.owner = owner;
            simulatedDN = null;
            // Copies the source policy's attributes, tenant and profile so the wrapper can stand
            // in for it during analysis. The DN and erparent are then set from the container
            // instead of being taken from the source.
            this.setAttributes( policy.getAttributes() );
            this.setTenantDN( policy.getTenantDN() );
            this.setProfileName(policy.getProfileName());
            
            // Runs after setAttributes, because createPolicyDN writes a fresh erglobalid that the
            // copied attributes would otherwise overwrite. Every wrapper gets a new GUID, so two
            // simulations of the same policy never share a DN.
            simulatedDN = createPolicyDN(logicalContext);
            
            // erparent takes the last element of the container DN, which may not be the element at
            // index 1 used to build the DN.
            this.setAttribute(new AttributeValue("erparent", logicalContext.last().getAsString()));
            
            Collection col = LDAPSchemaHelper.getClassForAdd("erProvisioningPolicy", true);
            setAttribute(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, col));
        }
        
        /**
         * Returns the simulated distinguished name of the policy.
         * 
         * @return The simulated dn of the policy.
         */
        public DistinguishedName getDistinguishedName() {
            return simulatedDN;
        }

        /**
         * Creates a ProvisioningPolicy DN.
         * @param logicalContext  the container context for the policy
         * @return DistinguishedName
         */
        private DistinguishedName createPolicyDN(CompoundDN logicalContext) {
            long id = GUIDGenerator.gInstance().guid();
            String strGUID = Long.toString(id);
            AttributeValue globalid = new AttributeValue("erglobalid", strGUID);
            this.setAttribute(globalid);

            // Uses the element at index 1 of the compound DN as the organization that owns the
            // policy. The compound DN must therefore hold at least two elements.
            DistinguishedName orgDN = logicalContext.get(1);
            String strOrgDN = orgDN.toString();

            // For example, a GUID of 12345 and an org DN of "o=org" give "erglobalid=12345,
            // ou=policies,o=org".
            StringBuffer strPolicyDN = new StringBuffer();
            strPolicyDN.append("erglobalid=");
            strPolicyDN.append(strGUID);
            strPolicyDN.append(", ou=policies,");
            strPolicyDN.append(strOrgDN);

            return new DistinguishedName( strPolicyDN.toString() );
            }
    }

}
