/*
 * Works out a service's non-compliance action and its alert options, and reads both from the
 * tenant's directory system instead of the service whenever the service's own action is 4.
 * getComplianceAlertSetting picks the action, then, given an analysis context, turns an action of
 * 3 into 2 unless checkComplianceAlertOption finds the context among the options from
 * getAlertOptions. Directory lookup failures come back as PolicyAnalysisException. Each method
 * builds a join point from its arguments, passes it to ComplianceAlertOptionEntryExit on entry,
 * and reports its result on return only when an ajc$if_ check allows. The static initializer
 * prepares the per-method static parts and the trace logger, and both must exist before any method
 * runs.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.log.PDLogger;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Resolves the non-compliance action and the alert options of a service.
 */
public class ComplianceAlertOption {

    /**
     * The trace logger for this class; ComplianceAlertOptionEntryExit reads and writes it, and it
     * is assigned by the init call at the end of the static initializer.
     */
    public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$__TRC;
    /**
     * One static part per traced method, built once here and reused on every call, so each call
     * builds only the dynamic join point holding its arguments.
     */
    private static final JoinPoint.StaticPart ajc$tjp_0;
    private static final JoinPoint.StaticPart ajc$tjp_1;
    private static final JoinPoint.StaticPart ajc$tjp_2;
    private static final JoinPoint.StaticPart ajc$tjp_3;
    private static final JoinPoint.StaticPart ajc$tjp_4;

    static {
        try {
            // The Factory ties each static part to this class; each makeSJP call records the kind
            // "method-execution", the method signature and a source line.
            Factory factory = new Factory("ComplianceAlertOption.java",
                    Class.forName("com.ibm.itim.policy.dynanalysis.ComplianceAlertOption"));
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("9-getComplianceAlertSetting-com.ibm.itim.policy.dynanalysis.ComplianceAlertOption-com.ibm.itim.dataservices.model.domain.Service:int:-service:analysisContext:-com.ibm.itim.policy.dynanalysis.PolicyAnalysisException:-int-"),
                    41);
            ajc$tjp_1 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("a-getGlobalNonCompliantAction-com.ibm.itim.policy.dynanalysis.ComplianceAlertOption-com.ibm.itim.dataservices.model.DistinguishedName:-tenantDn:-com.ibm.itim.policy.dynanalysis.PolicyAnalysisException:-int-"),
                    72);
            ajc$tjp_2 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("9-checkComplianceAlertOption-com.ibm.itim.policy.dynanalysis.ComplianceAlertOption-com.ibm.itim.dataservices.model.domain.Service:int:-service:alertOption:-com.ibm.itim.policy.dynanalysis.PolicyAnalysisException:-boolean-"),
                    107);
            ajc$tjp_3 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("9-getAlertOptions-com.ibm.itim.policy.dynanalysis.ComplianceAlertOption-com.ibm.itim.dataservices.model.domain.Service:-service:-com.ibm.itim.policy.dynanalysis.PolicyAnalysisException:-java.util.Collection-"),
                    122);
            ajc$tjp_4 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("a-getGlobalAlertOptions-com.ibm.itim.policy.dynanalysis.ComplianceAlertOption-com.ibm.itim.dataservices.model.DistinguishedName:-tenantDn:-com.ibm.itim.policy.dynanalysis.PolicyAnalysisException:-java.util.Collection-"),
                    138);
            // Runs after all five static parts are built; without it the logger field used by the
            // tracing calls is never assigned.
            ComplianceAlertOptionEntryExit.ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOption$__TRC();
        } catch (Throwable undeclared) {
            // rethrow passes the original Throwable on unwrapped; the JVM then reports any
            // non-Error thrown from a static initializer as ExceptionInInitializerError, and the
            // class cannot be used.
            throw rethrow(undeclared);
        }
    }

    /**
     * Example: a service with action 4 whose tenant's action is 3, called with context 5, keeps 3
     * if the options contain "5" and gets 2 if they hold only "1"; called with context -1 it gets
     * 3 either way.
     */
    public static int getComplianceAlertSetting(
            Service service, int analysisContext)
                    throws PolicyAnalysisException {
        // Static method, so the this and target slots are null; the int context is boxed through
        // Conversions to fit the argument array.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, null, null, service,
                Conversions.intObject(analysisContext));
        ComplianceAlertOptionEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$1$cd102c33(point);
        int action = -1;
        // A value of 4 defers to the tenant; any other value is used as read from the service,
        // which is called a second time to get it.
        if (service.getNonComplianceAction() == 4) {
            action = getGlobalNonCompliantAction(service.getTenantDN());
        } else {
            action = service.getNonComplianceAction();
        }

        // Without an analysis context (-1) the action is returned as is.
        // Otherwise an action of 3 is kept only if the context is one of the
        // service's alert options, else it becomes 2.
        if (analysisContext != -1) {
            if (action == 3) {
                // getAlertOptions branches on the same value 4, so an action taken from the tenant
                // is checked against the tenant's options and a service action against the
                // service's own.
                if (checkComplianceAlertOption(service, analysisContext)) {
                    // keep the action
                } else {
                    action = 2;
                }
            }
        }
        // The exit record depends on ajc$if_2656, whereas the entry call above ran unguarded; if
        // an exception escapes, no exit is recorded.
        if (ComplianceAlertOptionEntryExit.ajc$if_2656()) {
            ComplianceAlertOptionEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$8$17eb3104(action,
                    ajc$tjp_0);
        }
        return action;
    }

    /**
     * Looks up the tenant's directory system entity by DN and reads its action; the -1 start value
     * is never returned, since failure throws instead.
     */
    private static int getGlobalNonCompliantAction(
            DistinguishedName tenantDn)
                    throws PolicyAnalysisException {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, null, null, tenantDn);
        ComplianceAlertOptionEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$1$cd102c33(point);
        DirectorySystemSearch dirSearch = new DirectorySystemSearch();
        int nonCompliantAction = -1;
        try {
            DirectorySystemEntity dirSystemEntity = dirSearch
                    .lookup(tenantDn);
            // The directory object is cast to DirectorySystem; a runtime exception here passes
            // through unconverted, unlike the two lookup exceptions below.
            DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();
            nonCompliantAction = dirSystem.getNonComplianceAction();
        } catch (ModelCommunicationException mce) {
            // A communication failure maps to the COMMUNICATION_ERROR key and a missing tenant
            // entry to UNEXPECTED_ERROR, each with the original exception as cause.
            throw new PolicyAnalysisException(
                    "com.ibm.itim.policy.dynanalysis.COMMUNICATION_ERROR", null, mce);
        } catch (ObjectNotFoundException onfe) {
            throw new PolicyAnalysisException(
                    "com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", null, onfe);
        }
        if (ComplianceAlertOptionEntryExit.ajc$if_2656()) {
            ComplianceAlertOptionEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$8$17eb3104(nonCompliantAction,
                    ajc$tjp_1);
        }
        return nonCompliantAction;
    }

    /**
     * The option is compared as a String: alertOption 5 matches only an element equal to "5", so
     * an Integer 5 in the collection would not match.
     */
    public static boolean checkComplianceAlertOption(
            Service service, int alertOption)
                    throws PolicyAnalysisException {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, null, null, service,
                Conversions.intObject(alertOption));
        ComplianceAlertOptionEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$1$cd102c33(point);
        Collection alertOptions = getAlertOptions(service);
        // Converts the int to its decimal text, for example -1 to "-1", before the equals-based
        // contains.
        boolean contains = alertOptions.contains(new Integer(alertOption).toString());
        if (ComplianceAlertOptionEntryExit.ajc$if_2651()) {
            ComplianceAlertOptionEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$3$8e3a0ceb(contains,
                    ajc$tjp_2);
        }
        return contains;
    }

    /**
     * Picks the tenant's options when the service's action is 4 and the service's own options
     * otherwise, matching getComplianceAlertSetting's choice of action.
     */
    public static Collection getAlertOptions(Service service)
            throws PolicyAnalysisException {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, null, null, service);
        ComplianceAlertOptionEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$1$cd102c33(point);
        Collection alertOptions;
        if (service.getNonComplianceAction() == 4) {
            alertOptions = getGlobalAlertOptions(service.getTenantDN());
        } else {
            alertOptions = service.getAlertOptions();
        }
        // Object results use the ajc$if_2650 guard, boolean results ajc$if_2651 and int results
        // ajc$if_2656.
        if (ComplianceAlertOptionEntryExit.ajc$if_2650()) {
            ComplianceAlertOptionEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$2$c29bdfb4(alertOptions,
                    ajc$tjp_3);
        }
        return alertOptions;
    }

    /**
     * Repeats the tenant lookup done for the action instead of sharing it, so one
     * getComplianceAlertSetting call on an action-4 service that ends at action 3 with a context
     * looks up the tenant twice.
     */
    private static Collection getGlobalAlertOptions(
            DistinguishedName tenantDn) throws PolicyAnalysisException {
        JoinPoint point = Factory.makeJP(ajc$tjp_4, null, null, tenantDn);
        ComplianceAlertOptionEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$1$cd102c33(point);
        // Either assigned from the directory system or left behind by an exception, so this null
        // is never returned.
        Collection alertOptions = null;
        DirectorySystemSearch dirSearch = new DirectorySystemSearch();
        try {
            DirectorySystemEntity dirSystemEntity = dirSearch
                    .lookup(tenantDn);
            DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();
            alertOptions = dirSystem.getAlertOptions();
        } catch (ModelCommunicationException mce) {
            throw new PolicyAnalysisException(
                    "com.ibm.itim.policy.dynanalysis.COMMUNICATION_ERROR", null, mce);
        } catch (ObjectNotFoundException onfe) {
            throw new PolicyAnalysisException(
                    "com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", null, onfe);
        }

        if (ComplianceAlertOptionEntryExit.ajc$if_2650()) {
            ComplianceAlertOptionEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$2$c29bdfb4(alertOptions,
                    ajc$tjp_4);
        }
        return alertOptions;
    }

    // Rethrows any throwable without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
