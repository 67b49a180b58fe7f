/*
 * Converts provisioning-policy data from the directory model into PPA value objects for callers.
 * Callers can get the entitlements a person holds on one service or on all services, provisioning
 * parameters filtered by name, and the policies tied to a role. Public entry points ask a
 * ProvisioningPolicyAuthority or run a ProvisioningPolicySearch, then pass the model objects down
 * through private converters that go from policy to entitlement to parameter, skipping null
 * elements at each level. Result collections are created lazily, so an empty outcome comes back as
 * null rather than as an empty collection. Every public method routes any Throwable to
 * handleError, which logs it and rethrows it as a PPAException.
 */
package com.ibm.itim.policy.analysis;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.RoleEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.policy.ProvisioningPolicyAuthority;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static-only utility; the private constructor below keeps it from being instantiated.
 */
public class ProvisioningPolicyAnalysis {
    /** Trace logger used by ProvisioningPolicyAnalysisEntryExit. */
    public static PDLogger ajc$interField$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$__TRC = JLogUtil.getTraceLogger(ProvisioningPolicyAnalysis.class);

    /**
     * Message key given to PPAException by handleError, with the failure detail as its single
     * argument.
     */
    private static final String ERROR = "com.ibm.itim.policy.analysis.ProvisioningPolicyAnalysis.ERROR";

    /**
     * Class of this type, filled lazily by handleError through classForName and then reused for
     * both the logger and the class name.
     */
    static Class ownerClass;

    /**
     * This api takes person and service, and returns an entitlement object.
     *
     * @param person person who may have the entitlemnt for service
     * @param service service build in the system
     * @return the entitlement is on the service target for the person
     * @throws PPAException
     */
    public static PPAEntitlement getEntitlement(PersonEntity person, ServiceEntity service) throws PPAException {
        PPAEntitlement entitlement = null;

        try {
            // A new authority is built on each call; no instance is shared between methods.
            ProvisioningPolicyAuthority pra = new ProvisioningPolicyAuthority();
            // Arguments go in as service then person, the reverse of this method's parameter
            // order.
            Entitlement dataEntitlement = pra.getEntitlement(service, person);
            if (dataEntitlement != null) {
                // The private converter resolves service-DN targets to service names and copies
                // the parameters.
                entitlement = getEntitlement(dataEntitlement);
            }
        } catch (Throwable t) {
            // handleError always ends by throwing, so the return below is reached only on success.
            handleError("getEntitlement()", t);
            // never gets here
        }

        return entitlement;
    }

    /**
     * This api takes a person and returnes all her entitlements.
     *
     * @param person person who may have the entitlemnts on the services.
     * @return a Collection containing the entitlement objects, or null if there are none.
     * @throws PPAException
     */
    public static Collection getEntitlements(PersonEntity person) throws PPAException {
        Collection entitlements = null;
        // Passed unchanged as the rights flags to getServicesForPerson.
        int rightsFlags = 100;

        try {
            ProvisioningPolicyAuthority pra = new ProvisioningPolicyAuthority();
            Set services = pra.getServicesForPerson(person, rightsFlags);
            if (services != null) {

                for (Iterator servicesIterator = services.iterator(); servicesIterator != null
                        && servicesIterator.hasNext();) {
                    ServiceEntity service = (ServiceEntity) servicesIterator.next();
                    if (service == null) {
                        continue;
                    }

                    // Each service goes through the full public getEntitlement, with its own
                    // authority and error handling. A failure on any one service is rethrown,
                    // caught here and wrapped again, which ends the whole call.
                    PPAEntitlement entitlement = getEntitlement(person, service);
                    if (entitlement != null) {
                        // The list is created on the first hit, so a person with no entitlements
                        // gets null.
                        if (entitlements == null) {
                            entitlements = new ArrayList();
                        }

                        entitlements.add(entitlement);
                    }
                }
            }
        } catch (Throwable t) {
            handleError("getEntitlements()", t);
            // never gets here
        }

        return entitlements;
    }

    /**
     * Returns the person's provisioning parameters on a service, optionally narrowed to the names
     * in parameterNames. With null parameterNames the entitlement's full collection is returned.
     * With names, the result is a HashSet of the matches, or null when nothing matches or there is
     * no entitlement.
     */
    public static Collection getProvisioningParameters(PersonEntity person, ServiceEntity service,
            Collection parameterNames)
            throws PPAException {
        Collection parameters = null;

        try {
            PPAEntitlement entitlement = getEntitlement(person, service);
            if (entitlement != null) {
                // These are already PPA parameter objects, converted by the private
                // getEntitlement.
                Collection provisioningParameters = entitlement.getProvisioningParameters();
                // without requested names all parameters of the entitlement are returned
                parameters = provisioningParameters;
                if (provisioningParameters != null && parameterNames != null) {
                    // Once names are given, the unfiltered collection is dropped, so zero matches
                    // give null rather than everything.
                    parameters = null;
                    Map map = null;
                    for (Iterator provisioningParametersIterator = provisioningParameters.iterator(); provisioningParametersIterator != null
                            && provisioningParametersIterator.hasNext();) {
                        PPAProvisioningParameter provisioningParameter = (PPAProvisioningParameter) provisioningParametersIterator
                                .next();
                        if (provisioningParameter == null) {
                            continue;
                        }

                        String name = provisioningParameter.getName();
                        if (name == null) {
                            continue;
                        }

                        if (map == null) {
                            map = new HashMap();
                        }

                        // Keyed by each parameter's own name; a later parameter with the same name
                        // replaces an earlier one.
                        map.put(name, provisioningParameter);
                    }

                    if (map != null) {
                        for (Iterator parameterNamesIterator = parameterNames.iterator(); parameterNamesIterator != null
                                && parameterNamesIterator.hasNext();) {
                            // Every entry must be a String; any other type fails the cast and ends
                            // the call through handleError.
                            String parameterName = (String) parameterNamesIterator.next();
                            if (parameterName == null) {
                                continue;
                            }

                            // Requested names are lowercased while map keys keep their stored
                            // form, so a request for "Mail" finds only a parameter stored as
                            // "mail".
                            parameterName = parameterName.toLowerCase();
                            if (parameterName == null) {
                                continue;
                            }

                            PPAProvisioningParameter provisioningParameter = (PPAProvisioningParameter) map
                                    .get(parameterName);
                            if (provisioningParameter == null) {
                                continue;
                            }

                            if (parameters == null) {
                                // A HashSet, so the same parameter requested twice under one name
                                // is added only once.
                                parameters = new HashSet();
                            }

                            parameters.add(provisioningParameter);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            handleError("getProvisioningParameters()", t);
            // never gets here
        }

        return parameters;
    }

    /**
     * Collects the policies linked to a role by searching the subtree under the role's tenant.
     * When includeWildcardPolicies is set, a wildcard-membership search runs first, then a search
     * by the role's DN string. Both searches append to one list without deduplication. Returns
     * null when the role has no directory object, tenant or matches.
     */
    public static Collection getProvisioningPolicies(RoleEntity role, boolean includeWildcardPolicies)
            throws PPAException {
        Collection provisioningPolicies = null;
        SearchResults searchResults = null;

        try {
            DirectoryObject roleObject = role.getDirectoryObject();
            if (roleObject != null) {
                DistinguishedName tenantDN = roleObject.getTenantDN();
                if (tenantDN != null) {
                    CompoundDN base = new CompoundDN(tenantDN);
                    Membership membership = null;
                    SearchParameters params = new SearchParameters();
                    params.setScope(SearchParameters.SUBTREE_SCOPE);
                    ProvisioningPolicySearch search = new ProvisioningPolicySearch();
                    if (includeWildcardPolicies) {
                        // Membership built from the code 2L and the value "*"; this search runs
                        // only when the caller asks for wildcard policies.
                        membership = new Membership(2L, "*");
                        searchResults = search.searchByMembership(base, membership, params);
                        if (searchResults != null) {
                            provisioningPolicies = getProvisioningPolicies(searchResults, provisioningPolicies);
                            // Closed here so the first result set is released before searchResults
                            // is reassigned by the second search.
                            searchResults.close();
                        }
                    }

                    DistinguishedName dn = roleObject.getDistinguishedName();
                    if (dn != null) {
                        String distinguishedName = dn.getAsString();
                        if (distinguishedName != null) {
                            // Code 3L is paired with the role's DN string for the role-specific
                            // search.
                            membership = new Membership(3L, distinguishedName);
                            searchResults = search.searchByMembership(base, membership, params);
                            if (searchResults != null) {
                                provisioningPolicies = getProvisioningPolicies(searchResults, provisioningPolicies);
                                searchResults.close();
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            handleError("getProvisioningPolicies()", t);
            // never gets here
        } finally {
            // Runs on every exit, so a result set left open when conversion throws is still
            // closed.
            if (searchResults != null) {
                searchResults.close();
            }
        }

        return provisioningPolicies;
    }

    private ProvisioningPolicyAnalysis() {

    }

    /**
     * Copies one model entitlement into a PPAEntitlement: the target name and type, whether a
     * workflow process is set, and the converted parameters. Null input gives null.
     */
    private static PPAEntitlement getEntitlement(Entitlement dataEntitlement)
            throws ModelCommunicationException, ObjectNotFoundException {
        PPAEntitlement entitlement = null;
        if (dataEntitlement != null) {
            entitlement = new PPAEntitlement();

            ServiceTarget target = dataEntitlement.getTarget();
            if (target != null) {
                String name = target.getTargetName();
                long type = target.getTargetType();
                // for this target type the name is a service DN; resolve it to the service name
                if (type == ServiceTarget.TYPE_SERVICE_NAME) {
                    // If the lookup finds no service, or the service has no directory object, the
                    // DN string itself stays as the target name.
                    DistinguishedName objectProfileDN = new DistinguishedName(name);
                    ServiceSearch search = new ServiceSearch();
                    ServiceEntity serviceEntity = search.lookup(objectProfileDN);
                    if (serviceEntity != null) {
                        Service serviceObject = (Service) serviceEntity.getDirectoryObject();
                        if (serviceObject != null) {
                            name = serviceObject.getName();
                        }
                    }
                }

                entitlement.setTargetName(name);
                // The long target type is narrowed to int for the PPA object.
                entitlement.setTargetType((int) type);
            }

            DistinguishedName processDN = dataEntitlement.getProcessDN();
            // A process DN means a workflow must run; without one, none is required.
            if (processDN == null) {
                entitlement.setIsWorkflowRequired(false);
            } else {
                entitlement.setIsWorkflowRequired(true);
            }

            ProvisioningParameters provisioningParameters = dataEntitlement.getProvisioningParameters();
            // Null when the entitlement has no usable parameters, and that null is stored as is.
            Collection attributes = getProvisioningParameters(provisioningParameters);
            entitlement.setProvisioningParameters(attributes);
        }

        return entitlement;
    }

    /**
     * Converts each model entitlement and skips nulls. Returns null when the input is null or
     * nothing converts.
     */
    private static Collection getEntitlements(Collection dataEntitlements)
            throws ModelCommunicationException, ObjectNotFoundException {
        Collection entitlements = null;
        if (dataEntitlements != null) {
            for (Iterator dataEntitlementsIterator = dataEntitlements.iterator(); dataEntitlementsIterator != null
                    && dataEntitlementsIterator.hasNext();) {
                Entitlement dataentitlement = (Entitlement) dataEntitlementsIterator.next();
                if (dataentitlement == null) {
                    continue;
                }

                PPAEntitlement ppaEntitlement = getEntitlement(dataentitlement);
                if (ppaEntitlement == null) {
                    continue;
                }

                if (entitlements == null) {
                    entitlements = new ArrayList();
                }

                entitlements.add(ppaEntitlement);
            }
        }

        return entitlements;
    }

    /**
     * Copies the name, values and enforcements of one service attribute parameter into a PPA
     * parameter. Null input gives null.
     */
    private static PPAProvisioningParameter getProvisioningParameter(
            ServiceAttributeParameter serviceAttributeParameter) {
        PPAProvisioningParameter ppaProvisioningParameter = null;

        if (serviceAttributeParameter != null) {
            ppaProvisioningParameter = new PPAProvisioningParameter();

            String name = serviceAttributeParameter.getParameterName();
            ppaProvisioningParameter.setName(name);

            List values = serviceAttributeParameter.getParameterValues();
            // Values are copied into a new array only when the list has at least one entry, so a
            // null or empty list leaves the values unset. For example, a list [a, b] becomes
            // Object[]{a, b} in the same order.
            if (values != null) {
                int valuesSize = values.size();
                if (valuesSize > 0) {
                    Object[] arrayOfValues = new Object[valuesSize];
                    for (int index = 0; index < valuesSize; index += 1) {
                        Object value = values.get(index);
                        arrayOfValues[index] = value;
                    }

                    ppaProvisioningParameter.setValues(arrayOfValues);
                }
            }

            // Enforcements are set exactly as returned, null included.
            int[] enforcements = serviceAttributeParameter.getEnforcements();
            ppaProvisioningParameter.setEnforcements(enforcements);
        }

        return ppaProvisioningParameter;
    }

    /**
     * Walks the parameters of one entitlement, converting each through getProvisioningParameter.
     * Returns null when there are none.
     */
    private static Collection getProvisioningParameters(ProvisioningParameters provisioningParameters)
            throws ModelCommunicationException, ObjectNotFoundException {
        Collection ppaProvisioningParameters = null;

        if (provisioningParameters != null) {
            Collection parameters = provisioningParameters.getParameters();
            if (parameters != null) {
                for (Iterator parametersIterator = parameters.iterator(); parametersIterator != null
                        && parametersIterator.hasNext();) {
                    ServiceAttributeParameter serviceAttributeParameter = (ServiceAttributeParameter) parametersIterator
                            .next();
                    if (serviceAttributeParameter == null) {
                        continue;
                    }

                    PPAProvisioningParameter ppaProvisioningParameter = getProvisioningParameter(
                            serviceAttributeParameter);

                    if (ppaProvisioningParameter == null) {
                        continue;
                    }

                    if (ppaProvisioningParameters == null) {
                        ppaProvisioningParameters = new ArrayList();
                    }

                    ppaProvisioningParameters.add(ppaProvisioningParameter);
                }
            }
        }

        return ppaProvisioningParameters;
    }

    /**
     * Appends the policies from one search to the given collection and returns it, creating a list
     * on the first match. The collection is passed in so both searches in the role method build a
     * single result.
     */
    private static Collection getProvisioningPolicies(SearchResults searchResults, Collection provisioningPolicies)
            throws ModelCommunicationException, ObjectNotFoundException, PartialResultsException {
        if (searchResults != null) {
            SearchResultsStatus status = searchResults.getStatus();
            if (status != null) {
                // Results are read only for status code 0; any other code, or a null status,
                // leaves the collection unchanged.
                if (status.getStatusCode() == 0) {
                    for (SearchResultsIterator searchResultsIterator = searchResults
                            .iterator(); searchResultsIterator != null && searchResultsIterator.hasNext();) {
                        ProvisioningPolicyEntity provisioningPolicyEntity = (ProvisioningPolicyEntity) searchResultsIterator
                                .next();
                        if (provisioningPolicyEntity == null) {
                            continue;
                        }

                        // The entity is unwrapped to its directory object, which carries the
                        // policy fields.
                        ProvisioningPolicy provisioningPolicy = (ProvisioningPolicy) provisioningPolicyEntity
                                .getDirectoryObject();
                        if (provisioningPolicy != null) {
                            PPAProvisioningPolicy ppaProvisioningPolicy = getProvisioningPolicy(provisioningPolicy);
                            if (ppaProvisioningPolicy != null) {
                                if (provisioningPolicies == null) {
                                    provisioningPolicies = new ArrayList();
                                }

                                provisioningPolicies.add(ppaProvisioningPolicy);
                            }
                        }
                    }
                }
            }
        }

        return provisioningPolicies;
    }

    /**
     * Copies a policy's name, priority, scope and converted entitlements. Null input gives null.
     */
    private static PPAProvisioningPolicy getProvisioningPolicy(ProvisioningPolicy provisioningPolicy)
            throws ModelCommunicationException, ObjectNotFoundException {
        PPAProvisioningPolicy ppaProvisioningPolicy = null;
        if (provisioningPolicy != null) {
            ppaProvisioningPolicy = new PPAProvisioningPolicy();

            String name = provisioningPolicy.getName();
            ppaProvisioningPolicy.setName(name);

            int priority = provisioningPolicy.getPriority();
            ppaProvisioningPolicy.setPriority(priority);

            int scope = provisioningPolicy.getScope();
            ppaProvisioningPolicy.setScope(scope);

            Collection entitlements = provisioningPolicy.getEntitlements();
            Collection ppaEntitlements = getEntitlements(entitlements);
            ppaProvisioningPolicy.setEntitlements(ppaEntitlements);
        }

        return ppaProvisioningPolicy;
    }

    /**
     * Logs the failure at DEBUG_MIN on this class's trace logger, then throws a PPAException that
     * wraps t. Its message argument is t's message, or t's class name when that message is null;
     * for example, a NullPointerException with no message yields "java.lang.NullPointerException".
     */
    private static void handleError(java.lang.String methodName, java.lang.Throwable t) throws PPAException {
        // Both this expression and the logger lookup fill ownerClass on first use, so later calls
        // reuse it.
        String CLASS_NAME = (ownerClass == null)
                ? (ownerClass = classForName("com.ibm.itim.policy.analysis.ProvisioningPolicyAnalysis")).getName()
                : ownerClass.getName();

        PDLogger traceLogger = JLogUtil
                .getTraceLogger(ownerClass == null
                        ? (ownerClass = classForName("com.ibm.itim.policy.analysis.ProvisioningPolicyAnalysis"))
                        : ownerClass);

        if (traceLogger != null) {
            // Builds a message such as "getEntitlement():  An unrecoverable error ... request:  "
            // when a throwable is given, or one ending in "." without one.
            String debugMessage = "";

            if (methodName != null) {
                debugMessage += methodName + ":  ";
            }

            debugMessage += "An unrecoverable error was encountered while processing the provisioning policy analysis request";

            if ((t == null)) {
                debugMessage = debugMessage + ".";
            } else {
                debugMessage = debugMessage + ":  ";
            }

            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, t, debugMessage);
        }

        String message = t.getMessage();
        if (message == null) {
            Class clazz = t.getClass();
            if (clazz != null) {
                message = clazz.getName();
            }
        }

        throw new PPAException(ERROR, new Object[] { message }, t);
    }

    /**
     * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, so callers
     * do not have to declare a checked exception.
     */
    static Class classForName(String x0) {
        try {
            return Class.forName(x0);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
