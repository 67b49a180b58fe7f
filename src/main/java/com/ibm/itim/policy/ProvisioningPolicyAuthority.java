package com.ibm.itim.policy;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.join.JoinDirector;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.util.StaticMethods;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.IterationsExceededException;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Provisioning policy manager
 */
public class ProvisioningPolicyAuthority {

    /**
     * Also forms the profiling logger category, e.g.
     * "profiling.com.ibm.itim.policy.ProvisioningPolicyAuthority", and is the class name passed
     * with every trace entry.
     */
    private static final String CLASS_NAME = ProvisioningPolicyAuthority.class.getName();

    private final static PDLogger traceLogger = JLogUtil.getTraceLogger(ProvisioningPolicyAuthority.class);

    private final static SystemLog messageLogger = SystemLog.getInstance();

    /**
     * Trace logger of the "profiling." category for this class.
     */
    private final static PDLogger profilingTraceLogger = JLogUtil.getTraceLoggerByCategory("profiling." + CLASS_NAME);

    /**
     * Determines if a <b>service</b> is allowed for a <b>person</b>.
     * 
     * @param service
     * @param person
     * @return true if the <b>service<b> is allowed for the person else false
     * @throws PolicyAuthorityException
     * @throws ModelCommunicationException
     */
    public static boolean isServiceAllowedForPerson(ServiceEntity service, PersonEntity person) throws PolicyAuthorityException,
                                                                                               ModelCommunicationException {
        final String METHOD_NAME = "isServiceAllowedForPerson";

        // 100 is the allowed entitlement type
        boolean result = getServicesForPerson(person, Entitlement.ALL_ENTITLEMENTS).contains(service);

        // The answer depends on how the returned set compares the given service with its own
        // members, so the service must be the same entity or equal to it.
        return result;

    }

    /**
     * Determines if a <b>service</b> is explicitly required for a <b>person</b>.
     * 
     * @param service
     * @param person
     * @return true if the <b>service<b> is required for the person else false
     * @throws PolicyAuthorityException
     * @throws ModelCommunicationException
     */
    public static boolean isServiceRequiredForPerson(ServiceEntity service, PersonEntity person) throws PolicyAuthorityException,
                                                                                                ModelCommunicationException {
        final String METHOD_NAME = "isServiceRequiredForPerson";

        // 1 is the required entitlement type
        boolean result = getServicesForPerson(person, 1).contains(service);

        // Like the allowed check, this loads every policy of the person on each call, so callers
        // testing many services should load the set once.
        return result;
    }

    /**
     * @param person
     * @param entitlementType
     * @return the services of the given entitlement type for the person, found from all policies of the person
     * @throws ModelCommunicationException
     * @throws PolicyAuthorityException
     */
    public static Set getServicesForPerson(PersonEntity person, int entitlementType) throws ModelCommunicationException, PolicyAuthorityException {

        // Loads the person's policies and passes them to the set overload, which applies the 0 and
        // 1 type rules, so this method applies neither itself.
        final String METHOD_NAME = "getServicesForPerson";

        Set result = null;

        try {
            // Policies are looked up again on every call; there is no caching at this level.
            Set policies = ProvisioningPolicyLoader.getPolicies(person);
            result = getServicesForPerson(person, policies, entitlementType);

        } catch (PartialResultsException e) {

            ProvisioningPolicyAuthority.traceLogger.exception(Level.DEBUG_MIN, ProvisioningPolicyAuthority.CLASS_NAME,
                                                              METHOD_NAME, e);
            // The message id, tokens and cause of the partial result are kept, so callers see the
            // same message under the policy exception type.
            throw new PolicyAuthorityException(e.getMessageId(), e.getTokens(), e);
        }

        return result;
    }

    /**
     * Finds all services of a certain type for a person by evaluating a specific policy entity.
     * 
     * @param person
     * @param policyEntity
     * @param entitlements
     * @param entitlementType
     * @return the services of the given entitlement type for the person
     * @throws ModelCommunicationException
     * @throws PolicyAuthorityException
     */
    public static Set getServicesForPerson(PersonEntity person, ProvisioningPolicyEntity policyEntity, Set entitlements, int entitlementType) throws ModelCommunicationException, PolicyAuthorityException {

        // Unlike the set overload, this one narrows the given entitlements and not a set of
        // policies, and it evaluates only the single policy entity passed in.
        final String METHOD_NAME = "getServicesForPerson";

        Set result = null;
        try {
            // a type of 0 is treated as the allowed type (100)
            if (entitlementType == Entitlement.ENTITLEMENT_TYPE_AUTHORIZED) {
                entitlementType = Entitlement.ALL_ENTITLEMENTS;
            }

            // for the required type (1) keep only the required entitlements
            if (entitlementType == Entitlement.ENTITLEMENT_TYPE_REQUIRED) {
                entitlements = GoverningEntitlementFinder.filterForRequiredEntitlements(entitlements);
            }

            // The type passed on is never 0 here; any other value, apart from 1, goes through
            // unchanged and without filtering.
            result = ServicesFinder.find(person, policyEntity, entitlements, entitlementType);

        } catch (PartialResultsException e) {

            ProvisioningPolicyAuthority.traceLogger.exception(Level.DEBUG_MIN, ProvisioningPolicyAuthority.CLASS_NAME,
                                                              METHOD_NAME, e);
            throw new PolicyAuthorityException(e.getMessageId(), e.getTokens(), e);
        }

        return result;
    }

    /**
     * @param person
     * @param applicablePolicies
     *            -- a set of policies that a person is subscribed to
     * @param entitlementType
     * @return a set of Services of a particular type obtained from all of the policies
     * @throws ModelCommunicationException
     * @throws PolicyAuthorityException
     */
    public static Set getServicesForPerson(PersonEntity person, Set applicablePolicies, int entitlementType) throws ModelCommunicationException, PolicyAuthorityException {

        // For the required type the policy set is narrowed first, so a policy without required
        // entitlements adds no services even when it applies to the person.
        final String METHOD_NAME = "getServicesForPerson";

        Set result = null;
        try {
            // a type of 0 is treated as the allowed type (100)
            if (entitlementType == Entitlement.ENTITLEMENT_TYPE_AUTHORIZED) {
                entitlementType = Entitlement.ALL_ENTITLEMENTS;
            }

            // for the required type (1) keep only the policies with required entitlements
            if (entitlementType == Entitlement.ENTITLEMENT_TYPE_REQUIRED) {
                applicablePolicies = GoverningEntitlementFinder.filterForPoliciesWithRequiredEntitlements(applicablePolicies);
            }

            result = ServicesFinder.find(person, applicablePolicies, entitlementType);

        } catch (PartialResultsException e) {

            ProvisioningPolicyAuthority.traceLogger.exception(Level.DEBUG_MIN, ProvisioningPolicyAuthority.CLASS_NAME,
                                                              METHOD_NAME, e);
            throw new PolicyAuthorityException(e.getMessageId(), e.getTokens(), e);
        }

        return result;
    }

    /**
     * Calculates the Entitlement available for the provided <b>service</b> and <b>person</b> by evaluating all
     * applicable provisioning policies
     * 
     * @param service
     *            the service for which to find the entitlement
     * @param person
     *            the person for which to find the entitlement
     * @return the allowed Entitlement
     * @throws ParameterEvaluationException
     * @throws ModelIntegrityException
     * @throws ModelCommunicationException
     * @throws EntitlementNotFoundException
     * @throws ScriptEvaluatorException
     * @throws PolicyAuthorityException
     */
    public static Entitlement getEntitlement(ServiceEntity service, PersonEntity person) throws ParameterEvaluationException, ModelIntegrityException, ModelCommunicationException, EntitlementNotFoundException, ScriptEvaluatorException, PolicyAuthorityException {

        final String METHOD_NAME = "getEntitlement";

        // A null policy set makes the three-argument overload load the person's policies.
        Entitlement entitlement = getEntitlement(service, person, null);

        return entitlement;
    }

    /**
     * Calculates the Entitlement available for the provided <b>service</b> and <b>person</b> by evaluating the
     * provisioning policies in the provided <b>policies</b> list.
     * 
     * @param service
     *            the service for which to find the entitlement
     * @param person
     *            the person for which to find the entitlement
     * @param policies
     *            provisioning policies to evaluate; the person's policies are loaded when null
     * @return the Entitlement
     * @throws EntitlementNotFoundException
     * @throws ParameterEvaluationException
     * @throws ScriptEvaluatorException
     * @throws ModelIntegrityException
     * @throws ModelCommunicationException
     * @throws PolicyAuthorityException
     */
    public static Entitlement getEntitlement(ServiceEntity service, PersonEntity person, Set policies) throws EntitlementNotFoundException, ParameterEvaluationException, ScriptEvaluatorException, ModelIntegrityException, ModelCommunicationException, PolicyAuthorityException {

        final String METHOD_NAME = "getEntitlement";

        Entitlement entitlement = null;

        try {

            // load applicable policies if they have not already been loaded for evaluation.
            if (policies == null) {
                // Passing a set that is already loaded skips this directory lookup. Only the local
                // parameter is replaced, so the caller's reference stays null.
                policies = ProvisioningPolicyLoader.getPolicies(person);
            }

            // The check avoids building the distinguished name and the message string unless the
            // finest trace level is on.
            if (ProvisioningPolicyAuthority.traceLogger.isLoggable(Level.DEBUG_MAX)) {
                ProvisioningPolicyAuthority.traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                                                             METHOD_NAME,
                                                             "Number of policies for " + person.getDistinguishedName() + " = " + policies.size());
            }

            // find the governing entitlements for the person and service
            Set entitlements = GoverningEntitlementFinder.findGoverningEntitlements(service, person, policies);

            // With no governing entitlement there is nothing to combine, so the call fails here
            // instead of passing an empty set to the join.
            if (entitlements.size() == 0) {
                final String msgId = "com.ibm.itim.policy.ProvisioningPolicyAuthority.ENTITLEMENT_NOT_FOUND";

                // Names are read from the directory objects only on this failure path; the message
                // gets the person name first, then the service name.
                Service svc = (Service) service.getDirectoryObject();

                String serviceName = svc.getName();

                Person pers = (Person) person.getDirectoryObject();

                String personName = pers.getName();

                Object[] tokens = { personName, serviceName };

                throw new EntitlementNotFoundException(msgId, tokens);
            }

            // This join has no account attributes; the existing-account method uses the
            // four-argument constructor to pass them.
            JoinDirector joinDirector = new JoinDirector(entitlements, service, person);

            // this variable will contain the Entitlement computed as the combination of all
            // applicable entitlements.
            entitlement = joinDirector.combineEntitlements();

            if (ProvisioningPolicyAuthority.traceLogger.isLoggable(Level.DEBUG_MAX)) {
                Collection params = entitlement.getProvisioningParameters().getParameters();
                Iterator paramIter = params.iterator();
                while (paramIter.hasNext()) {
                    ServiceAttributeParameter param = (ServiceAttributeParameter) paramIter.next();
                    // Only parameters with at least one value are traced; empty ones are skipped.
                    if (param.getParameterValues().size() > 0) {

                        StringBuffer paramBuffer = new StringBuffer();
                        paramBuffer.append(" param name: ").append(param.getParameterName());
                        paramBuffer.append(" value(s): ");
                        // Values of protected attributes are masked, so they never appear in trace
                        // output.
                        if (StaticMethods.isProtectedAttribute(param.getParameterName())) {
                            paramBuffer.append("*******");
                        } else {
                            paramBuffer.append(param.getParameterValues());
                        }
                        ProvisioningPolicyAuthority.traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                                                                     METHOD_NAME,
                                                                     paramBuffer.toString() + " type: " + param.getEnforcement());
                    }
                }
            }

        } catch (PartialResultsException e) {
            // Each catch traces the exception at DEBUG_MIN before wrapping it, so the cause is
            // kept both in the trace and in the thrown exception.
            ProvisioningPolicyAuthority.traceLogger.exception(Level.DEBUG_MIN, ProvisioningPolicyAuthority.CLASS_NAME,
                                                              METHOD_NAME, e);
            throw new PolicyAuthorityException(e.getMessageId(), e.getTokens(), e);
        } catch (SchemaException se) {
            ProvisioningPolicyAuthority.traceLogger.exception(Level.DEBUG_MIN, ProvisioningPolicyAuthority.CLASS_NAME,
                                                              METHOD_NAME, se);
            // The schema exception's message text is used as the message id, and no tokens are
            // given.
            throw new PolicyAuthorityException(se.getMessage(), null, se);
        } catch (IterationsExceededException iee) {
            ProvisioningPolicyAuthority.traceLogger.exception(Level.DEBUG_MIN, ProvisioningPolicyAuthority.CLASS_NAME,
                                                              METHOD_NAME, iee);
            // The iteration count is the only token of the password rules message; it is boxed
            // because tokens are objects.
            Object[] tokens = { new Integer(iee.getCount()) };
            throw new PolicyAuthorityException("com.ibm.passwordrules.ITERATIONS_EXCEEDED", tokens, iee);
        }

        return entitlement;
    }

    /**
     * Calculates the Entitlement for an existing account on the <b>service</b> based on the account
     * attributes along with the person and the service. Provisioning policies are evaluated to determine the
     * entitlement.
     * 
     * @param service
     *            the service for which to find the entitlement
     * @param person
     *            the person for which to find the entitlement
     * @param accountAttributes
     *            account attributes to be used to find the account entitlement
     * @return the Entitlement
     * @throws ParameterEvaluationException
     * @throws ModelIntegrityException
     * @throws ModelCommunicationException
     * @throws EntitlementNotFoundException
     * @throws ScriptEvaluatorException
     * @throws PolicyAuthorityException
     */
    public static Entitlement getExistingAccountEntitlement(ServiceEntity service, PersonEntity person, Map accountAttributes) throws ParameterEvaluationException, ModelIntegrityException, ModelCommunicationException, EntitlementNotFoundException, ScriptEvaluatorException, PolicyAuthorityException {

        // A null policy set makes the four-argument overload load the person's policies.
        Entitlement entitlement = getExistingAccountEntitlement(service, person, accountAttributes, null);

        return entitlement;
    }

    /**
     * Calculates the Entitlement for an existing account on the <b>service</b> based on the account
     * attributes along with the person and the service. The <b>policies</b> are evaluated to determine the entitlement.
     * 
     * @param service
     *            the service for which to find the entitlement
     * @param person
     *            the person for which to find the entitlement
     * @param accountAttributes
     *            The attributes of an existing account on the provided <b>service</b>
     * @param policies
     *            provisioning policies to evaluate; the person's policies are loaded when null
     * @return the Entitlement
     * @throws EntitlementNotFoundException
     * @throws ParameterEvaluationException
     * @throws ScriptEvaluatorException
     * @throws ModelIntegrityException
     * @throws ModelCommunicationException
     * @throws PolicyAuthorityException
     */
    public static Entitlement getExistingAccountEntitlement(ServiceEntity service, PersonEntity person, Map accountAttributes, Set policies) throws EntitlementNotFoundException, ParameterEvaluationException, ScriptEvaluatorException, ModelIntegrityException, ModelCommunicationException, PolicyAuthorityException {

        final String METHOD_NAME = "getEntitlement";

        Entitlement entitlement = null;

        try {

            // load applicable policies if they have not already been loaded for evaluation.
            if (policies == null) {
                // As in getEntitlement, a caller-supplied set skips the lookup, and replacing the
                // parameter has no effect on the caller.
                policies = ProvisioningPolicyLoader.getPolicies(person);
            }

            // find the governing entitlements for the person and service
            Set entitlements = GoverningEntitlementFinder.findGoverningEntitlements(service, person, policies);

            // The failure rule and message tokens match getEntitlement: no governing entitlement
            // leads to EntitlementNotFoundException with the person name, then the service name.
            if (entitlements.size() == 0) {
                final String msgId = "com.ibm.itim.policy.ProvisioningPolicyAuthority.ENTITLEMENT_NOT_FOUND";

                Service svc = (Service) service.getDirectoryObject();

                String serviceName = svc.getName();

                Person pers = (Person) person.getDirectoryObject();

                String personName = pers.getName();

                Object[] tokens = { personName, serviceName };

                throw new EntitlementNotFoundException(msgId, tokens);
            }

            // The account attributes go to the join along with the entitlements, which is the only
            // step where this method differs from getEntitlement.
            JoinDirector joinDirector = new JoinDirector(entitlements, service, person, accountAttributes);

            // this variable will contain the Entitlement computed as the combination of all
            // applicable entitlements.
            entitlement = joinDirector.combineEntitlements();

            if (ProvisioningPolicyAuthority.traceLogger.isLoggable(Level.DEBUG_MAX)) {
                Collection params = entitlement.getProvisioningParameters().getParameters();
                Iterator paramIter = params.iterator();
                while (paramIter.hasNext()) {
                    ServiceAttributeParameter param = (ServiceAttributeParameter) paramIter.next();
                    if (param.getParameterValues().size() > 0) {
                        // Casting the mask to Object gives both branches of the conditional the
                        // same type. Protected values are hidden just as in getEntitlement.
                        Object values = StaticMethods.isProtectedAttribute(param.getParameterName()) ? (Object) "*******"
                                                                                                     : param.getParameterValues();
                        ProvisioningPolicyAuthority.traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                                                                     METHOD_NAME,
                                                                     " param name: " + param.getParameterName() + " value(s): " + values + " type: " + param.getEnforcement());
                    }
                }
            }

        } catch (PartialResultsException e) {
            ProvisioningPolicyAuthority.traceLogger.exception(Level.DEBUG_MIN, ProvisioningPolicyAuthority.CLASS_NAME,
                                                              METHOD_NAME, e);
            // Partial results are wrapped with their own message id and tokens, as in the other
            // methods.
            throw new PolicyAuthorityException(e.getMessageId(), e.getTokens(), e);
        } catch (SchemaException se) {
            ProvisioningPolicyAuthority.traceLogger.exception(Level.DEBUG_MIN, ProvisioningPolicyAuthority.CLASS_NAME,
                                                              METHOD_NAME, se);
            throw new PolicyAuthorityException(se.getMessage(), null, se);
        } catch (IterationsExceededException iee) {
            ProvisioningPolicyAuthority.traceLogger.exception(Level.DEBUG_MIN, ProvisioningPolicyAuthority.CLASS_NAME,
                                                              METHOD_NAME, iee);
            Object[] tokens = { new Integer(iee.getCount()) };
            throw new PolicyAuthorityException("com.ibm.passwordrules.ITERATIONS_EXCEEDED", tokens, iee);
        }

        return entitlement;
    }

    /**
     * @param person
     * @return the set of all applicable policies for a given person
     * @throws PolicyAuthorityException
     * @throws ModelCommunicationException
     */
    public static Set findGoverningPolicies(PersonEntity person) throws PolicyAuthorityException, ModelCommunicationException {

        final String METHOD_NAME = "findGoverningPolicies";

        Set result = null;

        try {
            // Returns the loader's set as it is; the only added behavior is wrapping partial
            // results.
            result = ProvisioningPolicyLoader.getPolicies(person);
        } catch (PartialResultsException e) {

            ProvisioningPolicyAuthority.traceLogger.exception(Level.DEBUG_MIN, ProvisioningPolicyAuthority.CLASS_NAME,
                                                              METHOD_NAME, e);
            throw new PolicyAuthorityException(e.getMessageId(), e.getTokens(), e);
        }

        return result;

    }

    /**
     * Loads the applicable policies for a person within the given session.
     *
     * @param person
     *            the person for which to find policies
     * @param sessionId
     * @return the set of all applicable policies for a given person
     * @throws PolicyAuthorityException
     * @throws ModelCommunicationException
     */
    public static Set findGoverningPolicies(PersonEntity person, String sessionId) throws PolicyAuthorityException, ModelCommunicationException {

        final String METHOD_NAME = "findGoverningPolicies";

        Set result = null;

        try {
            // The session id is passed to the loader unchanged, and only partial results are
            // wrapped.
            result = ProvisioningPolicyLoader.getPolicies(person, sessionId);
        } catch (PartialResultsException e) {

            ProvisioningPolicyAuthority.traceLogger.exception(Level.DEBUG_MIN, ProvisioningPolicyAuthority.CLASS_NAME,
                                                              METHOD_NAME, e);
            throw new PolicyAuthorityException(e.getMessageId(), e.getTokens(), e);
        }

        return result;

    }

    /**
     * @param service
     * @return the set of all applicable policies for a given service
     * @throws PolicyAuthorityException
     * @throws ModelCommunicationException
     */
    public static Set findGoverningPolicies(ServiceEntity service) throws PolicyAuthorityException, ModelCommunicationException {

        final String METHOD_NAME = "findGoverningPolicies";

        Set result = null;

        try {
            // Loads the policies that apply to the service and not to any particular person.
            result = ProvisioningPolicyLoader.getPolicies(service);
        } catch (PartialResultsException e) {

            ProvisioningPolicyAuthority.traceLogger.exception(Level.DEBUG_MIN, ProvisioningPolicyAuthority.CLASS_NAME,
                                                              METHOD_NAME, e);
            throw new PolicyAuthorityException(e.getMessageId(), e.getTokens(), e);
        }

        return result;

    }

    /**
     * @param service
     * @param sessionId
     * @return the set of all applicable policies for a given service
     * @throws PolicyAuthorityException
     * @throws ModelCommunicationException
     */
    public static Set findGoverningPolicies(ServiceEntity service, String sessionId) throws PolicyAuthorityException, ModelCommunicationException {

        final String METHOD_NAME = "findGoverningPolicies";

        Set result = null;

        try {
            // The session id is passed to the loader unchanged, as in the person overload.
            result = ProvisioningPolicyLoader.getPolicies(service, sessionId);
        } catch (PartialResultsException e) {

            ProvisioningPolicyAuthority.traceLogger.exception(Level.DEBUG_MIN, ProvisioningPolicyAuthority.CLASS_NAME,
                                                              METHOD_NAME, e);
            throw new PolicyAuthorityException(e.getMessageId(), e.getTokens(), e);
        }

        return result;

    }

}
