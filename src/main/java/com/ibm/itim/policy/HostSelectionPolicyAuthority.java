/*
 * Chooses where provisioning lands: for a provisioning policy or an account's container it finds
 * the host selection policy that governs a service type, and for a person it hands that policy to
 * a HostEvaluator to pick the target service. Both identifyServiceForPerson and the account-based
 * findGoverningPolicy pass their work to the search-level findGoverningPolicy. That overload runs
 * a one-level scoped search, takes the first policy returned, and logs a warning when several
 * match. calculateServiceMoves leaves all its work to the change object it is given. Each public
 * method reports its arguments and result to the entry/exit tracing aspect through a static join
 * point built in the class initializer.
 */
package com.ibm.itim.policy;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicyEntity;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicySearch;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.util.I18NMessage;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The Host Selection Policy Authority makes decisions such as :
 * <ul>
 * <li>Identifying the service to be targeted for provisioning based off a
 * HostSelectionPolicy.</li>
 * <li>Identifying the HostSelectionPolicy that governs an account or search level.</li>
 * <li>Calculating the set of service moves when a HostSelectionPolicy is changed.
 * </ul>
 * 
 */
public class HostSelectionPolicyAuthority {

    private static final String CLASS_NAME = HostSelectionPolicyAuthority.class.getName();
    /**
     * Trace output for exception details at DEBUG_MIN, the multiple-policy text and the DEBUG_MAX
     * dump of service moves.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(HostSelectionPolicyAuthority.class);
    /**
     * System log that carries the user-visible warning when more than one governing policy is
     * found.
     */
    private static final SystemLog messageLogger = SystemLog.getInstance();

    public HostSelectionPolicyAuthority() {
        this.m_hspSearch = new HostSelectionPolicySearch();
    }

    /**
     * Identifies the service in the given service type which a Person falls within based off provisioning policy
     * 
     * @param provPolicy
     *            the provisioning policy
     * @param serviceType
     *            The service type
     * @param person
     *            The person to be identified
     * @return The service the person falls within of the given service type
     * @throws PolicyAuthorityException
     * @throws ScriptEvaluatorException
     * @throws ServiceOutOfScopeException
     * @throws PolicyNotFoundException
     */
    public ServiceEntity identifyServiceForPerson(ProvisioningPolicyEntity provPolicy, String serviceType,
            PersonEntity person) throws PolicyNotFoundException, ScriptEvaluatorException, PolicyAuthorityException,
            ServiceOutOfScopeException {
        // Wraps this call's arguments in a runtime join point so the aspect's before advice can
        // record entry; the static part comes from the field set up in the static initializer.
        JoinPoint point = Factory.makeJP(identifyServiceJoinPoint, this, this,
                new Object[] { provPolicy, serviceType, person });
        HostSelectionPolicyAuthorityEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_HostSelectionPolicyAuthorityEntryExit$1$cd102c33(point);

        ServiceEntity result = null;

        try {
            String userClass = "";
            // The provisioning policy entity and two Strings select the three-argument overload,
            // so the policy itself is the starting level of the scoped search.
            HostSelectionPolicyEntity govHSPPolicy = findGoverningPolicy(provPolicy, userClass, serviceType);
            HostEvaluator eval = new HostEvaluator();
            // The governing entity is unwrapped to its HostSelectionPolicy directory object, and
            // HostEvaluator picks the service for the person from it; ScriptEvaluatorException,
            // ServiceOutOfScopeException and PolicyNotFoundException pass through unchanged,
            // because only the model exceptions below are caught.
            result = eval.evaluate(provPolicy, (HostSelectionPolicy) govHSPPolicy.getDirectoryObject(), person);

        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, this, "identifyServiceForPerson", mce);
            // Model failures are traced, then rethrown as PolicyAuthorityException with the
            // PROCESSING_ERROR key, the cause's localized message as its single token and the
            // original exception kept as the cause.
            throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR",
                    new Object[] { mce.getLocalizedMessage() }, mce);
        }

        catch (ObjectNotFoundException onfe) {
            traceLogger.exception(Level.DEBUG_MIN, this, "identifyServiceForPerson", onfe);
            throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR",
                    new Object[] { onfe.getLocalizedMessage() }, onfe);
        }
        // Exit advice runs only when the aspect's guard allows it, and it is reached only on
        // normal return, so a call that throws records entry with no matching exit.
        if (HostSelectionPolicyAuthorityEntryExit.ajc$if_3000()) {
            HostSelectionPolicyAuthorityEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyAuthorityEntryExit$2$c29bdfb4(result,
                            identifyServiceJoinPoint);
        }
        return result;
    }

    /**
     * Finds the governing Host Selection Policy Entity for a given account.
     * 
     * @param provPolicyContainer
     *            The container to search from
     * @param accountEnt
     *            The AccountEntity
     * @return The HostSelectionPolicyEntity
     * @throws PolicyAuthorityException
     * @throws PolicyNotFoundException
     */
    public HostSelectionPolicyEntity findGoverningPolicy(OrganizationalContainerEntity provPolicyContainer,
            AccountEntity accountEnt) throws PolicyNotFoundException, PolicyAuthorityException {
        // Same entry tracing as above, but the two arguments are passed to makeJP separately
        // instead of in an array.
        JoinPoint point = Factory.makeJP(findGoverningContainerJoinPoint, this, this, provPolicyContainer,
                accountEnt);
        HostSelectionPolicyAuthorityEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_HostSelectionPolicyAuthorityEntryExit$1$cd102c33(point);

        HostSelectionPolicyEntity govPolicy = null;
        try {
            // The service type is the profile name of the account's service, so the policy chosen
            // depends on the account's service and the container passed in.
            ServiceEntity serviceEnt = accountEnt.getService();
            Service service = (Service) serviceEnt.getDirectoryObject();
            String serviceType = service.getServiceProfileName();
            PersonEntity owner = accountEnt.getOwner();
            owner.getProfile();
            String userClass = "";
            // The search starts from the supplied container, not from a provisioning policy; the
            // account contributes only the service type.
            govPolicy = findGoverningPolicy(provPolicyContainer, userClass, serviceType);

        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, this, "findGoverningPolicy", mce);
            // Unlike identifyServiceForPerson, this path puts getMessage rather than the localized
            // message into the PROCESSING_ERROR token.
            throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR",
                    new Object[] { mce.getMessage() }, mce);

        } catch (ModelIntegrityException mie) {
            traceLogger.exception(Level.DEBUG_MIN, this, "findGoverningPolicy", mie);
            throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR",
                    new Object[] { mie.getMessage() }, mie);
        }

        catch (ObjectNotFoundException onfe) {
            traceLogger.exception(Level.DEBUG_MIN, this, "findGoverningPolicy", onfe);
            throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR",
                    new Object[] { onfe.getMessage() }, onfe);
        }

        // Exit tracing for the account overload; skipped when any of the exceptions above is
        // thrown.
        if (HostSelectionPolicyAuthorityEntryExit.ajc$if_3000()) {
            HostSelectionPolicyAuthorityEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyAuthorityEntryExit$2$c29bdfb4(govPolicy,
                            findGoverningContainerJoinPoint);
        }
        return govPolicy;
    }

    /**
     * Finds the governing Host Selection Policy Entity for a given search level.
     * 
     * @param provPolicySearchLevel
     *            The entity at which the search starts
     * @param userClass
     *            The user class for search
     * @param serviceType
     *            The name of the service type for search
     * @return The HostSelectionPolicyEntity
     * @throws PolicyAuthorityException
     * @throws PolicyNotFoundException
     */
    public HostSelectionPolicyEntity findGoverningPolicy(DirectoryObjectEntity provPolicySearchLevel,
            String userClass, String serviceType) throws PolicyAuthorityException, PolicyNotFoundException {
        JoinPoint point = Factory.makeJP(findGoverningSearchJoinPoint, this, this,
                new Object[] { provPolicySearchLevel, userClass, serviceType });
        HostSelectionPolicyAuthorityEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_HostSelectionPolicyAuthorityEntryExit$1$cd102c33(point);

        Collection initialResult = null;
        // A null user class is replaced before it goes into the search arguments, so the search
        // never receives null in that position.
        if (userClass == null) {
            userClass = "";
        }

        HostSelectionPolicySearch hspPolSearch = new HostSelectionPolicySearch();
        SearchParameters searchParams = new SearchParameters();
        // One-level scope limits each search to entries directly under the level it is given.
        searchParams.setScope(SearchParameters.ONELEVEL_SCOPE);
        // The compound DN derived from the starting entity becomes the first search argument.
        CompoundDN cdn = ScopedPolicySearch.createCompoundDN(provPolicySearchLevel);
        Object[] args = new Object[] { cdn, userClass, serviceType, searchParams };
        // ScopedPolicySearch is given hspPolSearch, the method name search and this argument
        // array, so the array order (compound DN, user class, service type, parameters) must stay
        // in step with that method's parameter order.
        ScopedPolicySearch sps = new ScopedPolicySearch(provPolicySearchLevel, hspPolSearch, "search", args);
        // The collection's iteration order decides the result, because the first element is taken
        // as the governing policy below.
        initialResult = sps.findGoverningPoliciesByProximityToTarget();

        // Several matches do not fail the call: each DN is followed by a semicolon (policies A and
        // B give "A;B;"), and that one string is the single token for both the English trace text
        // and the system-log warning.
        if (initialResult.size() > 1) {
            Iterator iter = initialResult.iterator();
            StringBuffer buff = new StringBuffer();

            while (iter.hasNext()) {
                HostSelectionPolicyEntity policy = (HostSelectionPolicyEntity) iter.next();
                String pDN = policy.getDistinguishedName().toString();
                buff.append(pDN);
                buff.append(";");
            }
            // Log message indicating to the caller that multiple policies were found.
            String pDNs = buff.toString();
            Object[] tokens = new Object[] { pDNs };
            String msg = "Policies found: "
                    + I18NMessage.getMessage(Locale.ENGLISH, "tmsMessages",
                            "com.ibm.itim.policy.PolicyAuthority.MULTIPLE_POLICIES_FOUND", tokens);
            traceLogger.text(Level.DEBUG_MIN, this, "findGoverningPolicy", msg);
            messageLogger.logWarning(this, "findGoverningPolicy",
                    "com.ibm.itim.policy.PolicyAuthority.MULTIPLE_POLICIES_FOUND", tokens);
        }
        // The first policy the iterator yields wins; any others appear only in the warning above.
        HostSelectionPolicyEntity result = (HostSelectionPolicyEntity) initialResult.iterator().next();
        if (HostSelectionPolicyAuthorityEntryExit.ajc$if_3000()) {
            HostSelectionPolicyAuthorityEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyAuthorityEntryExit$2$c29bdfb4(result,
                            findGoverningSearchJoinPoint);
        }
        return result;
    }

    /**
     * Calculates the set of ServiceMoves when a HostSelectionPolicy is changed. The calculation is performed by the
     * HostSelectionPolicyChangeInterface implementation which is passed in.
     * 
     * @param change
     *            An implementation of the HostSelectionPolicyChangeInterface which calculates the ServiceMoves.
     * @return The Set of service moves
     * @throws PolicyAuthorityException
     */
    public Set calculateServiceMoves(HostSelectionPolicyChangeInterface change) throws PolicyAuthorityException {
        // A single argument is enough for makeJP here, since the change object is the only
        // parameter.
        JoinPoint point = Factory.makeJP(calculateServiceMovesJoinPoint, this, this, change);
        HostSelectionPolicyAuthorityEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_HostSelectionPolicyAuthorityEntryExit$1$cd102c33(point);

        // All of the calculation happens in the change implementation; this method only adds
        // tracing around it.
        Set serviceMoves = change.calculateServiceMoves();
        // The isLoggable check avoids building the string form of the whole set unless DEBUG_MAX
        // tracing is on.
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, this, "calculateServiceMoves", "Service Moves\n" + serviceMoves);
        }
        // Exit tracing gets the same set that is returned, so the aspect sees exactly what the
        // caller receives.
        if (HostSelectionPolicyAuthorityEntryExit.ajc$if_3000()) {
            HostSelectionPolicyAuthorityEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyAuthorityEntryExit$2$c29bdfb4(
                            serviceMoves, calculateServiceMovesJoinPoint);
        }
        return serviceMoves;
    }

    private HostSelectionPolicySearch m_hspSearch = null;

    // Join points passed to the entry/exit tracing aspect
    private static final org.aspectj.lang.JoinPoint.StaticPart identifyServiceJoinPoint;
    private static final org.aspectj.lang.JoinPoint.StaticPart findGoverningContainerJoinPoint;
    private static final org.aspectj.lang.JoinPoint.StaticPart findGoverningSearchJoinPoint;
    private static final org.aspectj.lang.JoinPoint.StaticPart calculateServiceMovesJoinPoint;

    static {
        // Runs at class load so the tracing aspect can set up its logger field for this class
        // before any traced method is called.
        HostSelectionPolicyAuthorityEntryExit.ajc$interFieldInit$com_ibm_itim_policy_HostSelectionPolicyAuthorityEntryExit$com_ibm_itim_policy_HostSelectionPolicyAuthority$__TRC();
    }

    /**
     * Logger field owned by the tracing aspect; it is given its value by the aspect's initializer
     * call in the static block above, not here.
     */
    public static PDLogger ajc$interField$com_ibm_itim_policy_HostSelectionPolicyAuthorityEntryExit$__TRC;

    static {
        // Builds the static part of every join point once per class load. Each signature string
        // lists, separated by dashes, the method name, declaring type, parameter types, parameter
        // names, declared exceptions and return type.
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory(
                "HostSelectionPolicyAuthority.java", HostSelectionPolicyAuthority.class);
        // Keep this signature in step with identifyServiceForPerson when its parameters or throws
        // clause change, or the trace will describe the wrong method.
        identifyServiceJoinPoint = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1-identifyServiceForPerson-com.ibm.itim.policy.HostSelectionPolicyAuthority-com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity:java.lang.String:com.ibm.itim.dataservices.model.domain.PersonEntity:-provPolicy:serviceType:person:-com.ibm.itim.policy.PolicyNotFoundException:com.ibm.itim.script.ScriptEvaluatorException:com.ibm.itim.policy.PolicyAuthorityException:com.ibm.itim.policy.ServiceOutOfScopeException:-com.ibm.itim.dataservices.model.domain.ServiceEntity-"),
                        93);
        // Signature for the account overload; only its parameter list tells it apart from the
        // search-level overload of the same name.
        findGoverningContainerJoinPoint = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1-findGoverningPolicy-com.ibm.itim.policy.HostSelectionPolicyAuthority-com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity:com.ibm.itim.dataservices.model.domain.AccountEntity:-provPolicyContainer:accountEnt:-com.ibm.itim.policy.PolicyNotFoundException:com.ibm.itim.policy.PolicyAuthorityException:-com.ibm.itim.dataservices.model.policy.HostSelectionPolicyEntity-"),
                        135);
        // Signature for the search-level overload, which the other two lookup paths reach.
        findGoverningSearchJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig(
                "1-findGoverningPolicy-com.ibm.itim.policy.HostSelectionPolicyAuthority-com.ibm.itim.dataservices.model.DirectoryObjectEntity:java.lang.String:java.lang.String:-provPolicySearchLevel:userClass:serviceType:-com.ibm.itim.policy.PolicyAuthorityException:com.ibm.itim.policy.PolicyNotFoundException:-com.ibm.itim.dataservices.model.policy.HostSelectionPolicyEntity-"),
                183);
        // Signature for calculateServiceMoves, whose only parameter is the change object and whose
        // return type is the raw Set.
        calculateServiceMovesJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig(
                "1-calculateServiceMoves-com.ibm.itim.policy.HostSelectionPolicyAuthority-com.ibm.itim.policy.HostSelectionPolicyChangeInterface:-change:-com.ibm.itim.policy.PolicyAuthorityException:-java.util.Set-"),
                271);
    }

}
