/*
 * Starts two kinds of asynchronous policy analysis and returns the analysis session id to the
 * caller right away. Each public method opens a session through PolicyAnalysisDAO, wraps an event
 * with that id, the context and the handler in a PolicyAnalysisMessage, and hands it to
 * PolicyAnalysisMessageSender. A messaging failure is logged and rethrown as
 * PolicyAnalysisException. Every method shown, including class$, first calls the entry advice of
 * AsynchronousPolicyEnforcementAnalysisEntryExit, and calls its exit advice only when that
 * object's logging flag is set. The static initializer builds the join point descriptions and the
 * loggers these calls depend on.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class AsynchronousPolicyEnforcementAnalysis {
	/**
	 * Lazily filled by the static initializer so that class$ resolves this class by name at most
	 * once.
	 */
	static Class policyAnalysisClass;
	private static final String CLASS_NAME;
	private static final PDLogger traceLogger;
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$__TRC;
	/**
	 * Describes analyzePolicyChange for the trace advice; created once in the static initializer
	 * and reused on every call.
	 */
	private static final JoinPoint.StaticPart ajc$tjp_0;
	private static final JoinPoint.StaticPart ajc$tjp_1;
	private static final JoinPoint.StaticPart ajc$tjp_2;

	static {
		try {
			// Class.forName can throw a checked ClassNotFoundException here, which the catch below
			// rethrows as it is.
			Factory factory = new Factory("AsynchronousPolicyEnforcementAnalysis.java",
					Class.forName("com.ibm.itim.policy.dynanalysis.AsynchronousPolicyEnforcementAnalysis"));
			ajc$tjp_0 = factory.makeSJP("method-execution",
					factory.makeMethodSig("9-analyzePolicyChange-com.ibm.itim.policy.dynanalysis.AsynchronousPolicyEnforcementAnalysis-com.ibm.itim.dataservices.model.policy.ProvisioningPolicy:com.ibm.itim.dataservices.model.CompoundDN:int:int:com.ibm.itim.policy.dynanalysis.IPolicyAnalysisHandler:-policy:policyContainer:action:context:analysisHandler:-com.ibm.itim.policy.dynanalysis.PolicyAnalysisException:-java.lang.String-"),
					72);
			ajc$tjp_1 = factory.makeSJP("method-execution",
					factory.makeMethodSig("9-analyzeServiceEnforcementChange-com.ibm.itim.policy.dynanalysis.AsynchronousPolicyEnforcementAnalysis-com.ibm.itim.dataservices.model.domain.Service:int:int:com.ibm.itim.policy.dynanalysis.IPolicyAnalysisHandler:-service:oldEnforcement:context:analysisHandler:-com.ibm.itim.policy.dynanalysis.PolicyAnalysisException:-java.lang.String-"),
					115);
			ajc$tjp_2 = factory.makeSJP("method-execution",
					factory.makeMethodSig("8-class$-com.ibm.itim.policy.dynanalysis.AsynchronousPolicyEnforcementAnalysis-java.lang.String:-x0:--java.lang.Class-"),
					43);
			// Must run before CLASS_NAME is set, because class$ on the next line calls the entry
			// advice, which reads the trace logger this call stores; with the order swapped that
			// read would find null.
			AsynchronousPolicyEnforcementAnalysisEntryExit.ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysis$__TRC();
			// The first use finds policyAnalysisClass null and calls class$, so by the traceLogger
			// lookup below the cached Class is reused.
			CLASS_NAME = (policyAnalysisClass == null
					? (policyAnalysisClass = class$("com.ibm.itim.policy.dynanalysis.AsynchronousPolicyEnforcementAnalysis"))
					: policyAnalysisClass).getName();
			traceLogger = JLogUtil
					.getTraceLogger(policyAnalysisClass == null ? (policyAnalysisClass = class$("com.ibm.itim.policy.dynanalysis.AsynchronousPolicyEnforcementAnalysis"))
							: policyAnalysisClass);
		} catch (Throwable t) {
			// Because this is a static initializer, the JVM reports any non-Error throwable from
			// it as an ExceptionInInitializerError, and later uses of the class fail.
			throw sneakyThrow(t);
		}
	}

	public static String analyzePolicyChange(ProvisioningPolicy policy,
			CompoundDN policyContainer, int action, int context,
			IPolicyAnalysisHandler analysisHandler)
			throws PolicyAnalysisException {

		// The int arguments are boxed so that the entry log can record all five parameters in
		// order.
		Object[] args = new Object[] { policy, policyContainer,
				Conversions.intObject(action), Conversions.intObject(context),
				analysisHandler };
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, null, null, args);
		AsynchronousPolicyEnforcementAnalysisEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$1$cd102c33(joinPoint);

		/*
		 * Create an analysis session Id
		 */
		String analysisSessionId = PolicyAnalysisDAO.createSession(action,
				0, context);

		/*
		 * Create a policy change event and send it to the policy analyzer
		 */
		PolicyChangeEvent pcEvent = new PolicyChangeEvent();
		pcEvent.setPolicy(policy);
		pcEvent.setPolicyContainer(policyContainer);
		pcEvent.setAction(action);

		/*
		 * Send a message to the analyzer
		 */
		PolicyAnalysisMessage message = new PolicyAnalysisMessage();
		message.setAnalysisSessionId(analysisSessionId);
		message.setEvent(pcEvent);
		message.setContext(context);

		/*
		 * Set the analysis ID in the handler
		 */
		analysisHandler.setAnalysisId(analysisSessionId);

		message.setHandler(analysisHandler);

		PolicyAnalysisMessageSender msgSender = new PolicyAnalysisMessageSender();

		// If sending fails, the session from createSession above is left as it is and the caller
		// receives the exception instead of its id.
		try {
			msgSender.sendMessage(message);
		} catch (MessagingException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"analyzePolicyChange", e);
			throw new PolicyAnalysisException(
					"com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR",
					new Object[] { e.getLocalizedMessage() }, e);
		}

		// The flag was set by the entry advice at the top of this call; when the send throws, this
		// point is not reached and no exit is logged.
		if (AsynchronousPolicyEnforcementAnalysisEntryExit.ajc$if_2490()) {
			AsynchronousPolicyEnforcementAnalysisEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$2$c29bdfb4(analysisSessionId,
							ajc$tjp_0);
		}
		return analysisSessionId;
	}

	/**
	 * Same flow as analyzePolicyChange, but the event carries only the service DN and the
	 * enforcement value it had before the change.
	 */
	public static String analyzeServiceEnforcementChange(Service service,
			int oldEnforcement, int context,
			IPolicyAnalysisHandler analysisHandler)
			throws PolicyAnalysisException {

		Object[] args = new Object[] { service,
				Conversions.intObject(oldEnforcement),
				Conversions.intObject(context), analysisHandler };
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, null, null, args);
		AsynchronousPolicyEnforcementAnalysisEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$1$cd102c33(joinPoint);

		/*
		 * Create an analysis session Id
		 */
		String analysisSessionId = PolicyAnalysisDAO.createSession(oldEnforcement,
				1, context);

		/*
		 * Create a service enforcement event and send it to the policy analyzer
		 */
		ServiceEnforcementChangeEvent seEvent = new ServiceEnforcementChangeEvent();
		seEvent.setOldEnforcement(oldEnforcement);
		// A null service fails here with a NullPointerException, after the session has already
		// been created.
		seEvent.setServiceDN(service.getDistinguishedName());

		/* 
		 * Send a message to policy analyzer
		 */
		PolicyAnalysisMessage message = new PolicyAnalysisMessage();
		message.setAnalysisSessionId(analysisSessionId);
		message.setEvent(seEvent);
		message.setContext(context);
		message.setHandler(analysisHandler);

		PolicyAnalysisMessageSender msgSender = new PolicyAnalysisMessageSender();

		try {
			msgSender.sendMessage(message);
		} catch (MessagingException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"analyzeServiceEnforcementChange", e);
			throw new PolicyAnalysisException(
					"com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR",
					new Object[] { e.getLocalizedMessage() }, e);
		}

		if (AsynchronousPolicyEnforcementAnalysisEntryExit.ajc$if_2490()) {
			AsynchronousPolicyEnforcementAnalysisEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$2$c29bdfb4(analysisSessionId,
							ajc$tjp_1);
		}
		return analysisSessionId;
	}

	/**
	 * Resolves a class by name for the static initializer, turning ClassNotFoundException into
	 * NoClassDefFoundError, and is traced like the public methods.
	 */
	static Class class$(String className) {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, null, null, className);
		AsynchronousPolicyEnforcementAnalysisEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$1$cd102c33(joinPoint);
		Class clazz;
		try {
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		if (AsynchronousPolicyEnforcementAnalysisEntryExit.ajc$if_2490()) {
			AsynchronousPolicyEnforcementAnalysisEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$2$c29bdfb4(clazz,
							ajc$tjp_2);
		}
		return clazz;
	}

	// Rethrows any throwable unchanged, without declaring checked exceptions
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
