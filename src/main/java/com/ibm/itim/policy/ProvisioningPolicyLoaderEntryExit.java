/*
 * Traces entry to and exit from ProvisioningPolicyLoader methods at DEBUG_MAX level, using a
 * PDLogger stored in a static field on that loader class. The static initializer creates the
 * single instance, and aspectOf hands it out. The before advice reads the logger's DEBUG_MAX state
 * into the shared isLoggable flag and, when it is on, logs the method's arguments. The ajc$if_
 * methods expose that flag, and the after-returning methods log the exit, one per return type plus
 * void. The logger field must be filled by the init method before any advice runs, because the
 * getter only reads the field.
 */
package com.ibm.itim.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * An AspectJ singleton aspect: the advice methods are instance methods, reached through the one
 * object that aspectOf returns.
 */
public class ProvisioningPolicyLoaderEntryExit {

	/**
	 * Set by the before advice on each traced entry and returned by every ajc$if_ method; being
	 * static, one value is shared by all calls on all threads and reflects the most recent entry.
	 */
	private static boolean isLoggable;

	/**
	 * Keeps any Throwable thrown while the instance is created, so aspectOf can report it as the
	 * cause instead of losing it.
	 */
	private static Throwable initFailureCause;

	/**
	 * Null until postClinit succeeds; hasAspect and aspectOf both test it.
	 */
	public static ProvisioningPolicyLoaderEntryExit ajc$perSingletonInstance;

	static {
		// Errors during setup are caught rather than failing class initialization, leaving the
		// instance null and the cause recorded.
		try {
			isLoggable = false;
			postClinit();
		} catch (Throwable ex) {
			initFailureCause = ex;
		}
	}

	/**
	 * Resolves the loader class once and caches it in loaderClass, asks JLogUtil for that class's
	 * trace logger, and stores the logger in the loader's field that all advice methods read.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$com_ibm_itim_policy_ProvisioningPolicyLoader$__TRC() {
		Class cls = loaderClass;
		if (cls == null) {
			try {
				cls = Class.forName("com.ibm.itim.policy.ProvisioningPolicyLoader");
			} catch (ClassNotFoundException ex) {
				// A missing loader class is rethrown as an Error with the same message, since this
				// method declares no checked exception.
				throw new NoClassDefFoundError(ex.getMessage());
			}
			loaderClass = cls;
		}
		ajc$interFieldSetDispatch$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$com_ibm_itim_policy_ProvisioningPolicyLoader$__TRC(JLogUtil.getTraceLogger(cls));
	}

	/**
	 * Reads the logger straight from the loader's static field with no null check, so callers
	 * depend on the init method having run first.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$com_ibm_itim_policy_ProvisioningPolicyLoader$__TRC() {
		return com.ibm.itim.policy.ProvisioningPolicyLoader.ajc$interField$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$__TRC;
	}

	/**
	 * Writes the shared logger field on the loader class; the init method is the only caller
	 * shown.
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$com_ibm_itim_policy_ProvisioningPolicyLoader$__TRC(PDLogger traceLogger) {
		com.ibm.itim.policy.ProvisioningPolicyLoader.ajc$interField$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$__TRC = traceLogger;
	}

	/**
	 * Cache for the loader Class, filled on the first run of the init method and null before that.
	 */
	static Class loaderClass;

	/**
	 * Queries the logger on every entry, so a change of trace level takes effect at the next call;
	 * the entry record carries the declaring type name, the method name and the argument array.
	 */
	public void ajc$before$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$com_ibm_itim_policy_ProvisioningPolicyLoader$__TRC().isLoggable(com.ibm.log.Level.DEBUG_MAX);
		if (isLoggable) {
			Signature signature = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$com_ibm_itim_policy_ProvisioningPolicyLoader$__TRC().entry(
					com.ibm.log.Level.DEBUG_MAX, 
					signature.getDeclaringType().getName(),
					signature.getName(), 
					thisJoinPoint.getArgs());
		}
	}

	/**
	 * Logs the exit of methods that return an object, passing the returned value; unlike the
	 * before advice, it does not consult isLoggable itself.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$2$c29bdfb4(Object invokeResult, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$com_ibm_itim_policy_ProvisioningPolicyLoader$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, 
				signature.getDeclaringType().getName(),
				signature.getName(), 
				invokeResult);
	}

	/**
	 * This and the overloads that follow, through byte, make the same exit call and differ only in
	 * the parameter type of invokeResult, one per primitive return type.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$3$8e3a0ceb(boolean invokeResult, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$com_ibm_itim_policy_ProvisioningPolicyLoader$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, 
				signature.getDeclaringType().getName(),
				signature.getName(), 
				invokeResult);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$4$d4b5197d(char invokeResult, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$com_ibm_itim_policy_ProvisioningPolicyLoader$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, 
				signature.getDeclaringType().getName(),
				signature.getName(), 
				invokeResult);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$5$72ba8b62(double invokeResult, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$com_ibm_itim_policy_ProvisioningPolicyLoader$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, 
				signature.getDeclaringType().getName(),
				signature.getName(), 
				invokeResult);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$6$541d1137(float invokeResult, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$com_ibm_itim_policy_ProvisioningPolicyLoader$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, 
				signature.getDeclaringType().getName(),
				signature.getName(), 
				invokeResult);

	}

	public void ajc$afterReturning$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$7$7da11117(long invokeResult, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$com_ibm_itim_policy_ProvisioningPolicyLoader$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, 
				signature.getDeclaringType().getName(),
				signature.getName(), 
				invokeResult);

	}

	public void ajc$afterReturning$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$8$17eb3104(int invokeResult, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$com_ibm_itim_policy_ProvisioningPolicyLoader$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, 
				signature.getDeclaringType().getName(),
				signature.getName(), 
				invokeResult);

	}

	public void ajc$afterReturning$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$9$f5841317(short invokeResult, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$com_ibm_itim_policy_ProvisioningPolicyLoader$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, 
				signature.getDeclaringType().getName(),
				signature.getName(), 
				invokeResult);

	}

	public void ajc$afterReturning$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$10$e3c940b(byte invokeResult, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$com_ibm_itim_policy_ProvisioningPolicyLoader$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, 
				signature.getDeclaringType().getName(),
				signature.getName(), 
				invokeResult);

	}

	/**
	 * Exit for void methods: there is no result, so the exit call takes only level, type name and
	 * method name.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$com_ibm_itim_policy_ProvisioningPolicyLoader$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX, 
				signature.getDeclaringType().getName(),
				signature.getName());

	}

	/**
	 * Each of the ten ajc$if_ methods returns the flag the before advice last set; if another
	 * traced call has entered since, the value is that call's.
	 */
	public static final boolean ajc$if_2960() {
		return isLoggable;
	}

	public static final boolean ajc$if_2961() {
		return isLoggable;
	}

	public static final boolean ajc$if_2962() {
		return isLoggable;
	}

	public static final boolean ajc$if_2963() {
		return isLoggable;
	}

	public static final boolean ajc$if_2964() {
		return isLoggable;
	}

	public static final boolean ajc$if_2965() {
		return isLoggable;
	}

	public static final boolean ajc$if_2966() {
		return isLoggable;
	}

	public static final boolean ajc$if_2967() {
		return isLoggable;
	}

	public static final boolean ajc$if_2968() {
		return isLoggable;
	}

	public static final boolean ajc$if_2969() {
		return isLoggable;
	}

	/**
	 * When the instance was never created, throws NoAspectBoundException carrying the recorded
	 * init failure, so a failed static initializer surfaces on first use.
	 */
	public static ProvisioningPolicyLoaderEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Unlike aspectOf, this never throws, so it can test for the instance first.
	 */
	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called from the static initializer inside its try block, so a failure here ends up in
	 * initFailureCause.
	 */
	private static void postClinit() {
		ajc$perSingletonInstance = new ProvisioningPolicyLoaderEntryExit();
	}
}
