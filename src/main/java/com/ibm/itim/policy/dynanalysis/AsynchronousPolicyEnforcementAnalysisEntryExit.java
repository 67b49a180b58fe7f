/*
 * Traces entry to and exit from the methods of AsynchronousPolicyEnforcementAnalysis at DEBUG_MAX
 * through a single shared instance. The trace logger lives in a public static field of that class
 * and is read and written only through the dispatch methods here. The entry advice checks the log
 * level, records the answer in a static flag and logs the method's declaring type, name and
 * arguments. Callers read the flag back through the ajc$if_ methods to decide whether to call an
 * exit advice, which logs the name and, where there is one, the result. The instance is made in
 * the static initializer, and aspectOf reports why if that failed.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class AsynchronousPolicyEnforcementAnalysisEntryExit {
	/**
	 * Shared by all calls and threads; each entry advice overwrites it, and it stays false until
	 * the first entry advice runs.
	 */
	private static boolean isLoggable = false;

	/**
	 * Called from the static initializer of AsynchronousPolicyEnforcementAnalysis; it must run
	 * before any advice, since every advice dereferences the logger it stores.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysis$__TRC() {
		Class clazz = policyAnalysisClassCache;
		if (clazz == null) {
			try {
				clazz = Class.forName("com.ibm.itim.policy.dynanalysis.AsynchronousPolicyEnforcementAnalysis");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			// Cached so that a repeated call skips the class lookup.
			policyAnalysisClassCache = clazz;
		}
		ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysis$__TRC(JLogUtil
				.getTraceLogger(policyAnalysisClassCache));
	}

	/**
	 * Returns null until the init method above has run.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysis$__TRC() {
		return AsynchronousPolicyEnforcementAnalysis.ajc$interField$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysis$__TRC(PDLogger logger) {
		AsynchronousPolicyEnforcementAnalysis.ajc$interField$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$__TRC = logger;
	}

	/**
	 * Called at the start of each traced method with the join point built from that method's
	 * arguments.
	 */
	public void ajc$before$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$1$cd102c33(JoinPoint aJoinPoint) {
		// Logging AspectJ entry join points
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysis$__TRC().isLoggable(Level.DEBUG_MAX);

		if (isLoggable) {
			// For analyzePolicyChange this logs the declaring type
			// com.ibm.itim.policy.dynanalysis.AsynchronousPolicyEnforcementAnalysis, the name
			// analyzePolicyChange, and the five arguments with both ints boxed.
			Signature sig = aJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysis$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
					sig.getName(), aJoinPoint.getArgs());
		}
	}

	/**
	 * Logs without checking the level itself; callers guard it with ajc$if_2490. For the two
	 * analysis methods the result is the session id string, and for class$ it is the resolved
	 * Class.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$2$c29bdfb4(Object result, JoinPoint.StaticPart aJoinPointStaticPart) {
		// Logging AspectJ exit join points
		Signature sig = aJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), result);
	}

	/**
	 * The overloads from here on differ only in the result type they accept, so Java picks the one
	 * that matches the static type of the returned value.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart aJoinPointStaticPart) {
		// Logging AspectJ exit join points
		Signature sig = aJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart aJoinPointStaticPart) {
		// Logging AspectJ exit join points
		Signature sig = aJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart aJoinPointStaticPart) {
		// Logging AspectJ exit join points
		Signature sig = aJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$6$541d1137(float result, JoinPoint.StaticPart aJoinPointStaticPart) {
		// Logging AspectJ exit join points
		Signature sig = aJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$7$7da11117(long result, JoinPoint.StaticPart aJoinPointStaticPart) {
		// Logging AspectJ exit join points
		Signature sig = aJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$8$17eb3104(int result, JoinPoint.StaticPart aJoinPointStaticPart) {
		// Logging AspectJ exit join points
		Signature sig = aJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$9$f5841317(short result, JoinPoint.StaticPart aJoinPointStaticPart) {
		// Logging AspectJ exit join points
		Signature sig = aJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart aJoinPointStaticPart) {
		// Logging AspectJ exit join points
		Signature sig = aJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), result);
	}

	/**
	 * For methods without a result, it logs the exit with the declaring type and method name only.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$11$96b80ff(JoinPoint.StaticPart aJoinPointStaticPart) {
		// Logging AspectJ exit join points
		Signature sig = aJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName());
	}

	// named pointcuts

	public static final boolean ajc$if_2490() {
		// Reports the level check made by the most recent entry advice, not a fresh check.
		return isLoggable;
	}

	/**
	 * Each of these methods returns the same shared flag as ajc$if_2490.
	 */
	public static final boolean ajc$if_2491() {
		return isLoggable;
	}

	public static final boolean ajc$if_2492() {
		return isLoggable;
	}

	public static final boolean ajc$if_2493() {
		return isLoggable;
	}

	public static final boolean ajc$if_2494() {
		return isLoggable;
	}

	public static final boolean ajc$if_2495() {
		return isLoggable;
	}

	public static final boolean ajc$if_2496() {
		return isLoggable;
	}

	public static final boolean ajc$if_2497() {
		return isLoggable;
	}

	public static final boolean ajc$if_2498() {
		return isLoggable;
	}

	public static final boolean ajc$if_2499() {
		return isLoggable;
	}

	// aspect

	static Class policyAnalysisClassCache;

	/**
	 * Returns the single instance, or throws NoAspectBoundException carrying the failure recorded
	 * by the static initializer when creating it failed.
	 */
	public static AsynchronousPolicyEnforcementAnalysisEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException(
					"com_ibm_itim_policy_dynanalysis_AsynchronousPolicyEnforcementAnalysisEntryExit",
					ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Lets a caller test for the instance without the exception that aspectOf throws.
	 */
	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	/**
	 * Holds whatever the instance creation threw; it stays null when creation succeeded.
	 */
	private static Throwable ajc$initFailureCause;

	static {
		// A failure here is stored rather than thrown, so the class still loads, and the problem
		// surfaces as NoAspectBoundException on the first aspectOf call.
		try {
			ajc$postClinit();
		} catch (Throwable initCause) {
			ajc$initFailureCause = initCause;
		}
	}

	/**
	 * Public and mutable; aspectOf returns whatever is stored here, and a null value makes it
	 * throw.
	 */
	public static AsynchronousPolicyEnforcementAnalysisEntryExit ajc$perSingletonInstance;

	private static void ajc$postClinit() {
		// Runs once, while the class initializes.
		ajc$perSingletonInstance = new AsynchronousPolicyEnforcementAnalysisEntryExit();
	}
}
