/*
 * Records method entry and exit for PolicyAnalysisMessageReceiver at DEBUG_MAX, through a trace
 * logger kept in a static field on that class. The field is set once by the field initializer and
 * read by every advice method through the static getter, so it must be set before any advice runs.
 * The before advice stores the logger's level check in one static flag shared by all threads,
 * which the guard methods return. The after-returning methods call exit directly without checking
 * the level. Static initialization creates the singleton instance and keeps any failure so that
 * aspectOf can report it.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class PolicyAnalysisMessageReceiverEntryExit {

	/**
	 * Re-checks the logger level on every entry instead of caching it once, so the shared flag
	 * always reflects the most recent entry on any thread. Only when DEBUG_MAX is enabled does it
	 * log the declaring type name, the method name and the argument array.
	 */
	public void ajc$before$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$1$cd102c33(JoinPoint jp) {
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiver$__TRC()
				.isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			Signature sig = jp.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiver$__TRC()
					.entry(Level.DEBUG_MAX,
					sig.getDeclaringType().getName(), sig.getName(),
					jp.getArgs());
		}
	}

	/**
	 * Logs exit for a returned object, passing the declaring type name, the method name and the
	 * object to the logger.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$2$c29bdfb4(Object obrv,
			JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiver$__TRC()
				.exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), obrv);
	}

	/**
	 * This and the following seven methods match the object version and differ only in the
	 * primitive type passed to exit: boolean, char, double, float, long, int, short and byte. This
	 * lets each value reach the logger with its own primitive type.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$3$8e3a0ceb(boolean zrv,
			JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiver$__TRC()
				.exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), zrv);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$4$d4b5197d(char crv,
			JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiver$__TRC()
				.exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), crv);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$5$72ba8b62(double drv,
			JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiver$__TRC()
				.exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), drv);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$6$541d1137(float frv,
			JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiver$__TRC()
				.exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), frv);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$7$7da11117(long jrv,
			JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiver$__TRC()
				.exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), jrv);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$8$17eb3104(int irv,
			JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiver$__TRC()
				.exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), irv);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$9$f5841317(short hrv,
			JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiver$__TRC()
				.exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), hrv);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$10$e3c940b(byte brv,
			JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiver$__TRC()
				.exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), brv);
	}

	/**
	 * Records exit with no returned value, using the exit overload that takes only the type and
	 * method names.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$11$96b80ff(JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiver$__TRC()
				.exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName());
	}

	/**
	 * Resolves the target class by name only on the first call and caches it in targetClass for
	 * later calls. A missing class is rethrown as NoClassDefFoundError with the same message. The
	 * resolved class is then used to fetch the trace logger, which is stored on
	 * PolicyAnalysisMessageReceiver.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiver$__TRC() {
		Class clazz = targetClass;
		if (clazz == null) {
			try {
				clazz = Class
						.forName("com.ibm.itim.policy.dynanalysis.PolicyAnalysisMessageReceiver");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			targetClass = clazz;
		}
		ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiver$__TRC(JLogUtil.getTraceLogger(clazz));
	}

	/**
	 * Reads a static field of PolicyAnalysisMessageReceiver, so all instances of that class share
	 * one logger.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiver$__TRC() {
		return PolicyAnalysisMessageReceiver.ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiver$__TRC(PDLogger traceLogger) {
		PolicyAnalysisMessageReceiver.ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit$__TRC = traceLogger;
	}

	// Aspect Factory Member Variable
	public static PolicyAnalysisMessageReceiverEntryExit ajc$perSingletonInstance;

	/**
	 * Null until the field initializer first resolves the class; later calls reuse this value and
	 * skip the lookup by name.
	 */
	static Class targetClass;

	// default guard
	private static boolean isLoggable;

	static {
		// Any Throwable from creating the singleton is caught and stored instead of thrown. Class
		// loading therefore still succeeds, and the failure only shows up later, when aspectOf is
		// called.
		try {
			isLoggable = false;
			ajc$postClinit();
		} catch (Throwable th) {
			initFailureCause = th;
		}
	}

	/**
	 * Null unless singleton creation failed; aspectOf passes it on as the cause of
	 * NoAspectBoundException.
	 */
	private static Throwable initFailureCause;

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new PolicyAnalysisMessageReceiverEntryExit();
	}

	// if() pointcut guards, all reading the flag set by the before advice
	public static final boolean ajc$if_2520() {
		return isLoggable;
	}

	public static final boolean ajc$if_2521() {
		return isLoggable;
	}

	public static final boolean ajc$if_2522() {
		return isLoggable;
	}

	public static final boolean ajc$if_2523() {
		return isLoggable;
	}

	public static final boolean ajc$if_2524() {
		return isLoggable;
	}

	public static final boolean ajc$if_2525() {
		return isLoggable;
	}

	public static final boolean ajc$if_2526() {
		return isLoggable;
	}

	public static final boolean ajc$if_2527() {
		return isLoggable;
	}

	public static final boolean ajc$if_2528() {
		return isLoggable;
	}

	public static final boolean ajc$if_2529() {
		return isLoggable;
	}

	/**
	 * Aspect factory method
	 * @return the aspect instance for this class
	 */
	public static PolicyAnalysisMessageReceiverEntryExit aspectOf() {
		// The instance is null only when the static initializer failed to create it, so the stored
		// cause explains why.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException(
				"com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageReceiverEntryExit",
				initFailureCause);
		}

		return ajc$perSingletonInstance;
	}

	/**
	 * Aspect hasAspect method
	 * @return true if the aspect instance has been created
	 */
	public static boolean hasAspect() {
		// Lets callers test whether the instance exists without the exception that aspectOf
		// throws.
		return ajc$perSingletonInstance != null;
	}
}
