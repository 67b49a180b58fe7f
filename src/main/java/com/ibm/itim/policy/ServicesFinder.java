/*
 * Turns provisioning policies into the set of services they target for a person, keeping only
 * entitlements of a requested type. The two package-visible find methods are the entry points: one
 * walks a set of policies, the other a set of entitlements belonging to one policy, and both merge
 * each item's result into a single HashSet. Resolving a policy means iterating its entitlements
 * and handing each one to the per-entitlement resolver. That resolver dispatches on the
 * entitlement's target type to a host-selection authority, a direct lookup by distinguished name,
 * or a directory search scoped by the policy. The only state is the static loggers, so calls share
 * nothing and need no particular order.
 */
package com.ibm.itim.policy;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class is in charge of finding the set of services that satisfy a set of Policies.
 */
class ServicesFinder {
    /** Trace logger used by ServicesFinderEntryExit. */
    public static PDLogger ajc$interField$com_ibm_itim_policy_ServicesFinderEntryExit$__TRC = JLogUtil.getTraceLogger(ServicesFinder.class);


    /**
     * Passed as the class argument of every trace and profiling message, and also used to build
     * the name of the profiling logger.
     */
    private final static String CLASS_NAME = ServicesFinder.class.getName();

    /**
     * Receives target-processing details at DEBUG_MAX and swallowed or converted exceptions at
     * DEBUG_MIN or DEBUG_MAX.
     */
    private final static PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    private final static SystemLog messageLogger = SystemLog.getInstance();

    /**
     * Logger for profiling events of this class.
     */
    private static final PDLogger profilingTraceLogger = JLogUtil
            .getTraceLogger("profiling." + CLASS_NAME);

    /**
     * @param personEntity the person the services are resolved for.
     * @param policies Collections of policies which need to be resolved.
     * @param entitlementType Entitlement type to be resolved.
     * @return Set of resolved services
     * @throws PartialResultsException
     * @throws ModelCommunicationException
     * @throws PolicyAuthorityException
     */
    static Set find(PersonEntity personEntity,
            Set policies, int entitlementType) throws PartialResultsException,
            ModelCommunicationException, PolicyAuthorityException {
        // Never null on return, so callers can iterate the result without a check.
        Set services;

        // A null policy set gives an empty result instead of an exception; an empty set gives the
        // same result through the loop.
        if (policies == null) {
            services = new HashSet(0);
        } else {

            services = new HashSet();

            // Every element must be a ProvisioningPolicyEntity, or the cast on the next line
            // throws ClassCastException.
            for (Iterator itr = policies.iterator(); itr.hasNext();) {
                ProvisioningPolicyEntity policy = (ProvisioningPolicyEntity) itr
                        .next();
                Set result = resolveServicesForPolicy(personEntity, policy,
                        entitlementType);
                // Each policy's services are unioned into one set, so a service selected by
                // several policies is held in one set rather than in one list per policy.
                if ((result != null) && (result.size() > 0)) {
                    services.addAll(result);
                }
            }

        }
        return services;
    }

    /**
     * This function is used to resolve list of entitlements which are particular
     * to a provisioning policy.
     * @param personEntity person
     * @param policyEntity policy
     * @param entitlements entitlements to resolve
     * @param entitlementType Entitlement type to be resolved.
     * @return Set of resolved services
     */
    static Set find(PersonEntity personEntity,
            ProvisioningPolicyEntity policyEntity, Set entitlements, int entitlementType)
            throws PartialResultsException, ModelCommunicationException,
            PolicyAuthorityException {
        Set services;

        // Null entitlements give an empty set, matching the policy-set overload.
        if (entitlements == null) {
            services = new HashSet(0);
        } else {
            services = new HashSet();

            // Every entitlement is resolved against the same policyEntity, so the scope and search
            // base come from that one policy no matter which entitlement is being processed.
            for (Iterator entIter = entitlements.iterator(); entIter.hasNext();) {
                // Elements must be Entitlement instances; any other type fails the cast.
                Entitlement ent = (Entitlement) entIter.next();
                Set result = resolveServicesForPolicy(personEntity,
                        policyEntity, ent, entitlementType);
                if ((result != null) && (result.size() > 0)) {
                    services.addAll(result);
                }
            }

        }
        return services;
    }

    /**
     * This function resolves the services for all entitlements of a particular policy.
     * 
     * @param personEntity
     *            person
     * @param policyEntity
     *            policy
     * @param entitlementType
     *            Entitlement type to be resolved.
     * @return Services which were selected by the Policy.
     */
    private static Set resolveServicesForPolicy(PersonEntity personEntity,
            ProvisioningPolicyEntity policyEntity, int entitlementType)
            throws PolicyAuthorityException, ModelCommunicationException,
            PartialResultsException {

        final String METHOD_NAME = "resolveServicesForPolicy";

        Set services = new HashSet();
        // used to search for services
        ServiceSearch servSearch = new ServiceSearch();
        SearchParameters sparams = new SearchParameters();

        // The directory object behind the entity carries the scope and the entitlement collection.
        ProvisioningPolicy policy = (ProvisioningPolicy) policyEntity
                .getDirectoryObject();
        int scope = policy.getScope();
        Collection entitlements = policy
                .getEntitlementsReference();
        // The policy's own entitlements are walked, so callers of the policy-set find cannot
        // restrict which entitlements are considered apart from the type filter.
        Iterator iter = entitlements.iterator();

        boolean isTraceLog = traceLogger.isLoggable(Level.DEBUG_MAX);
        boolean isProfileLog = profilingTraceLogger
                .isLoggable(Level.DEBUG_MAX);
        while (iter.hasNext()) {
            Entitlement ent = (Entitlement) iter.next();

            // The entitlement resolver always returns a new set, so its result is added without a
            // null check. Example: a policy with one entitlement of the requested type and one of
            // another type gets services only from the first; the second adds an empty set.
            Set result = resolveServicesForPolicy(personEntity, policyEntity, ent,
                    entitlementType);
            services.addAll(result);
        }
        return services;
    }

    /**
     * This function resolves the services for a particular entitlement of a Provisioning Policy.
     * @param personEntity person
     * @param policyEntity policy
     * @param entitlement Entitlment for which service needs to be resolved.
     * @param entitlementType Entitlement type to be resolved; 100 accepts
     *            entitlements of any type.
     * @return Services which were selected by the Policy.
     */
    private static Set resolveServicesForPolicy(PersonEntity personEntity,
            ProvisioningPolicyEntity policyEntity, Entitlement entitlement, int entitlementType)
            throws PolicyAuthorityException, ModelCommunicationException,
            PartialResultsException {

        final String METHOD_NAME = "resolveServicesForPolicy";

        // services that have been found for this policy
        Set services = new HashSet();
        // used to search for services
        ServiceSearch servSearch = new ServiceSearch();
        SearchParameters sparams = new SearchParameters();

        ProvisioningPolicy policy = (ProvisioningPolicy) policyEntity
                .getDirectoryObject();
        int scope = policy.getScope();
        Collection entitlements = policy
                .getEntitlementsReference();

        // The log levels are checked once per call, so the target branches below only test
        // booleans before building message strings.
        boolean isTraceLog = traceLogger.isLoggable(Level.DEBUG_MAX);
        boolean isProfileLog = profilingTraceLogger
                .isLoggable(Level.DEBUG_MAX);

        // Only process the target if the entitlement is of the requested
        // type, or if entitlements of every type (100) are requested.
        int targType = entitlement.getType();
        // Example: a request for type 100 accepts every entitlement. A request for any other value
        // passes only an entitlement whose type equals it exactly; otherwise no branch runs and
        // the method returns an empty set.
        if (targType == entitlementType || entitlementType == Entitlement.ALL_ENTITLEMENTS) {
            ServiceTarget target = entitlement.getTarget();
            String targetName = target.getTargetName();
            // The target type selects one of four branches: 3, 1, 0 or 2. Any other value falls
            // through every test, and the entitlement contributes no services.
            int targetType = (int) target.getTargetType();

            if (isTraceLog) {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                        METHOD_NAME, "Processing target:\n"
                                + "\tPolicy: " + policy.getDistinguishedName()
                                + "\n\tTarget: " + targetType + ";"
                                + targetName);
            }

            // Each branch assigns a fresh event and starts it just before its directory or
            // authority call. The event's end() is only called when profiling output is enabled.
            ProfilingEvent profilingEvent;
            /*
             * Host Selection Support -- Start
             */
            if (targetType == 3) {
                // Host selection needs a person to choose a host for. With no person this target
                // yields nothing, and no error is raised.
                if (personEntity != null) {
                    HostSelectionPolicyAuthority hsa = new HostSelectionPolicyAuthority();
                    ServiceEntity serviceEnt = null;
                    try {
                        profilingEvent = new ProfilingEvent(
                                ServicesFinder.class,
                                "find(HostSelectionPolicyAuthority.identifyServiceForPerson())");
                        profilingEvent.start();

                        // The authority picks a single service for this person from the policy and
                        // target name. A null answer leaves the set unchanged.
                        serviceEnt = hsa.identifyServiceForPerson(policyEntity,
                                targetName, personEntity);

                        if (isProfileLog) {
                            profilingTraceLogger.text(Level.DEBUG_MAX,
                                    CLASS_NAME, "resolveServicesForPolicy",
                                    "ProfileEvent:" + profilingEvent.end());
                        }
                        if (serviceEnt != null) {
                            services.add(serviceEnt);
                        }

                    } catch (ServiceOutOfScopeException sose) {
                        // Out-of-scope, missing-policy and script-evaluation failures are traced
                        // and swallowed. The entitlement then contributes no service instead of
                        // aborting the whole resolution, while other exceptions still propagate to
                        // the caller.
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                                METHOD_NAME, sose);
                        // do nothing
                    } catch (PolicyNotFoundException pnfe) {
                        traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME,
                                METHOD_NAME, pnfe);
                        // do nothing
                    } catch (ScriptEvaluatorException see) {
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                                METHOD_NAME, see);
                        // do nothing
                    }
                }
            }
            /*
             * Host Selection Support -- End
             */
            else {
                // single service instance
                if (targetType == 1) {
                    ServiceEntity service = null;
                    try {
                        profilingEvent = new ProfilingEvent(
                                ServicesFinder.class,
                                "find(ServiceSearch.lookup(service instance))");
                        profilingEvent.start();
                        // Here the target name is read as the distinguished name of one specific
                        // service, so no search scope applies.
                        service = servSearch.lookup(new DistinguishedName(
                                targetName));
                        if (isProfileLog) {
                            profilingTraceLogger.text(Level.DEBUG_MAX,
                                    CLASS_NAME, "resolveServicesForPolicy",
                                    "ProfileEvent:" + profilingEvent.end());
                        }
                        services.add(service);
                    } catch (ObjectNotFoundException onfe) {
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                                METHOD_NAME, onfe);
                        // Unlike the search branches, a missing named service is fatal. It is
                        // rethrown as PolicyAuthorityException with the original message, tokens
                        // and cause kept, which stops the enclosing find call.
                        throw new PolicyAuthorityException(onfe.getMessage(),
                                onfe.getTokens(), onfe);
                    }
                } else {
                    // all services of a service profile
                    if (targetType == 0) {

                        // The policy's scope limits how far below the search base services are
                        // found.
                        sparams.setScope(scope);
                        // The search base comes from the policy entity itself, so the services
                        // found depend on where the policy sits.
                        CompoundDN searchBase = ScopedPolicySearch
                                .createCompoundDN(policyEntity);
                        try {
                            profilingEvent = new ProfilingEvent(
                                    ServicesFinder.class,
                                    "find(serviceSearch.searchByFilter(service profile search))");
                            profilingEvent.start();

                            // The target name is passed as the profile to search for, so every
                            // service of that profile under the scoped base is returned.
                            SearchResults result = servSearch
                                    .searchByFilter(searchBase, targetName, "",
                                            true, sparams);
                            // The nested try/finally closes the result even if the profiling log
                            // or iteration throws.
                            try {
                                if (isProfileLog) {
                                    profilingTraceLogger.text(Level.DEBUG_MAX,
                                            CLASS_NAME,
                                            "resolveServicesForPolicy",
                                            "ProfileEvent:"
                                                    + profilingEvent.end());
                                }
                                for (SearchResultsIterator resultIter = result
                                        .iterator(); resultIter.hasNext();) {
                                    ServiceEntity elem = (ServiceEntity) resultIter
                                            .next();
                                    services.add(elem);
                                }
                            } finally {
                                // Closing here releases the search result before any exception,
                                // including ObjectNotFoundException, leaves this block.
                                result.close();
                            }
                        } catch (ObjectNotFoundException onfe) {
                            // services remains empty in case a profile filter
                            // is given
                            // which doesnt match
                        }
                    } else {

                        // all services that have an account profile
                        if (targetType == 2) {

                            // Uses the same scope and search base as the profile branch.
                            sparams.setScope(scope);
                            CompoundDN searchBase = ScopedPolicySearch
                                    .createCompoundDN(policyEntity);
                            SearchResults result = null;
                            try {
                                profilingEvent = new ProfilingEvent(
                                        ServicesFinder.class,
                                        "find(ServiceSearch.searchByFilter(*))");
                                profilingEvent.start();
                                // The profile argument is empty here, so the search is not
                                // narrowed by profile. The selection by account profile happens in
                                // the loop below.
                                result = servSearch.searchByFilter(searchBase,
                                        "", "", true, sparams);
                                try {
                                    if (isProfileLog) {
                                        profilingTraceLogger
                                                .text(Level.DEBUG_MAX,
                                                        CLASS_NAME,
                                                        "resolveServicesForPolicy",
                                                        "ProfileEvent:"
                                                                + profilingEvent
                                                                        .end());
                                    }
                                    for (SearchResultsIterator resultIter = result
                                            .iterator(); resultIter.hasNext();) {
                                        ServiceEntity elem = (ServiceEntity) resultIter
                                                .next();
                                        // Each returned service's concrete profile is read to
                                        // decide whether it has an account profile.
                                        ServiceProfile sp = elem
                                                .getConcreteServiceProfile();
                                        String profileName = sp
                                                .getAccountProfileName();
                                        // Only services whose account profile name is non-null and
                                        // not blank are kept. Example: names "abc" and " abc " are
                                        // kept, while null, "" and "   " are skipped.
                                        if (!(profileName == null || profileName
                                                .trim().equals(""))) {
                                            services.add(elem);
                                        }
                                    }
                                } finally {
                                    // Closed in finally so an exception from
                                    // getConcreteServiceProfile or the iterator does not leave the
                                    // result open.
                                    result.close();
                                }
                            } catch (ObjectNotFoundException onfe) {
                            }
                        }
                    }
                }
            }
        }

        // The set holds whatever the chosen branch added. It is empty when the type filter rejects
        // the entitlement, when the target type is unrecognised, or when a tolerated exception
        // occurred.
        return services;
    }
}
