/*
 * Traces entry and exit of PolicyAnalysisMessageHandler methods at Level.DEBUG_MAX, using a
 * PDLogger stored in a static field of PolicyAnalysisMessageHandler and reached only through the
 * get and set dispatch methods. The before advice stores the logger's DEBUG_MAX check in the
 * shared isLoggable flag and, if tracing is on, logs the declaring type, method name and
 * arguments. The ajc$if tests return that flag, so an after-returning advice (one for Object, one
 * for each primitive return type and one for void) logs the return only when the latest entry
 * found tracing enabled. The logger field must be set by the interFieldInit method before any
 * advice runs, because the advice dereferences it without a null check.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry and exit tracing for PolicyAnalysisMessageHandler.
 */
public class PolicyAnalysisMessageHandlerEntryExit {

	/**
	 * Written by every entry advice and read by every ajc$if test; being static, it is shared by
	 * all traced calls and threads, so an exit sees whatever the most recent entry stored.
	 */
	private static boolean isLoggable = false;

	/**
	 * Creates the trace logger introduced into PolicyAnalysisMessageHandler.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandler$__TRC() {
		Class c;
		// Caches the handler's Class object in handlerClass so that a repeated initialisation
		// skips the reflective lookup.
		if (handlerClass == null)
			try {
				c = Class
						.forName("com.ibm.itim.policy.dynanalysis.PolicyAnalysisMessageHandler");
			} catch (ClassNotFoundException x1) {
				// Rethrown as an Error so the failure does not have to be declared and still
				// carries the lookup message.
				throw new NoClassDefFoundError(x1.getMessage());
			}
		else
			c = handlerClass;
		handlerClass = c;
		// The logger is keyed by the handler's Class, so trace output is attributed to the handler
		// rather than to this aspect.
		ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandler$__TRC(JLogUtil.getTraceLogger(c));
	}

	/**
	 * Returns whatever the handler's static field currently holds, which stays null until the init
	 * method has run.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandler$__TRC() {
		return PolicyAnalysisMessageHandler
				.ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandler$__TRC(PDLogger pdlogger) {
		PolicyAnalysisMessageHandler.ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$__TRC = pdlogger;
	}

	public void ajc$before$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// The level is re-read on every entry, so a change to the trace level takes effect at the
		// next traced call.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandler$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			Signature signature = thisJoinPoint.getSignature();
			// Passes the argument array from the join point so the entry record shows the actual
			// call values.
			ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandler$__TRC().entry(Level.DEBUG_MAX,
					signature.getDeclaringType().getName(),
					signature.getName(), thisJoinPoint.getArgs());
		}
	}

	/**
	 * Handles methods returning a reference type; the static part is enough here because only the
	 * signature and the returned value are logged.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$2$c29bdfb4(Object o, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX,
						signature.getDeclaringType().getName(),
						signature.getName(), o);
	}

	/**
	 * Each primitive variant passes its return value to exit unchanged, so boolean, char, double,
	 * float, long, int, short and byte returns are logged without a cast to Object.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$3$8e3a0ceb(boolean b, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX,
						signature.getDeclaringType().getName(),
						signature.getName(), b);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX,
						signature.getDeclaringType().getName(),
						signature.getName(), c);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX,
						signature.getDeclaringType().getName(),
						signature.getName(), d);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$6$541d1137(float f, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX,
						signature.getDeclaringType().getName(),
						signature.getName(), f);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$7$7da11117(long l, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX,
						signature.getDeclaringType().getName(),
						signature.getName(), l);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$8$17eb3104(int i, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX,
						signature.getDeclaringType().getName(),
						signature.getName(), i);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$9$f5841317(short h, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX,
						signature.getDeclaringType().getName(),
						signature.getName(), h);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$10$e3c940b(byte b, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX,
						signature.getDeclaringType().getName(),
						signature.getName(), b);
	}

	/**
	 * Void methods have no result, so this exit call carries only the type and method names.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandler$__TRC().exit(Level.DEBUG_MAX,
				signature.getDeclaringType().getName(), signature.getName());
	}

	/*
	 * Runtime tests guarding the after-returning advice: exit tracing only
	 * happens when entry tracing found the logger enabled.
	 */
	public final static boolean ajc$if_2590() {
		// Every ajc$if test returns the same flag, so each exit advice is gated identically by the
		// most recent entry check.
		return isLoggable;
	}

	public final static boolean ajc$if_2591() {
		return isLoggable;
	}

	public final static boolean ajc$if_2592() {
		return isLoggable;
	}

	public final static boolean ajc$if_2593() {
		return isLoggable;
	}

	public final static boolean ajc$if_2594() {
		return isLoggable;
	}

	public final static boolean ajc$if_2595() {
		return isLoggable;
	}

	public final static boolean ajc$if_2596() {
		return isLoggable;
	}

	public final static boolean ajc$if_2597() {
		return isLoggable;
	}

	public final static boolean ajc$if_2598() {
		return isLoggable;
	}

	public final static boolean ajc$if_2599() {
		return isLoggable;
	}

	private static Throwable initFailureCause;

	public static PolicyAnalysisMessageHandlerEntryExit
			aspectOf() {
		// A null instance means the static initialiser failed; initFailureCause is attached so the
		// original error is not lost.
		if (ajc$perSingletonInstance == null)
			throw new NoAspectBoundException(
					"com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit",
					initFailureCause);
		else
			return ajc$perSingletonInstance;
	}

	/**
	 * Lets callers test for the instance without catching NoAspectBoundException.
	 */
	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	private static void postClinit() {
		// The single instance is created here, and each advice method is invoked on the object
		// returned by aspectOf.
		ajc$perSingletonInstance = new PolicyAnalysisMessageHandlerEntryExit();
	}

	static {
		try {
			// Resets the flag before the instance exists, so exit advice stays off until an entry
			// advice has checked the level.
			isLoggable = false;
			postClinit();
		} catch (Throwable throwable) {
			// The failure is recorded instead of rethrown, so loading this class still succeeds,
			// and the error surfaces later through aspectOf.
			initFailureCause = throwable;
		}
	}

	/**
	 * Stays null if postClinit threw; hasAspect and aspectOf both rely on that.
	 */
	public static PolicyAnalysisMessageHandlerEntryExit ajc$perSingletonInstance;
	/**
	 * Package-visible cache for the handler Class, filled on the first logger initialisation.
	 */
	static Class handlerClass;
}
