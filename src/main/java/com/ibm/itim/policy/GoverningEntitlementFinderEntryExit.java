/*
 * Traces entry into, and normal return from, methods of GoverningEntitlementFinder at the
 * DEBUG_MAX level of a PDLogger kept in a field on that class. A setup method looks up the logger
 * for that class and writes it through the set dispatch, and the advice methods read it back
 * through the get dispatch. The entry method decides whether tracing is on and keeps that answer
 * in the static isLoggable flag, which the boolean condition methods return. The return methods
 * log the result, with one method for objects, one per primitive return type and one for methods
 * that return nothing. A single shared instance is created when the class loads and is handed out
 * by aspectOf.
 */
package com.ibm.itim.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class GoverningEntitlementFinderEntryExit {
	/**
	 * Each entry call sets this from the logger's level check, and every condition method reads
	 * it; because it is static, it holds the result of whichever call checked last.
	 */
	private static boolean isLoggable;
	/**
	 * Holds anything thrown while the static block built the singleton, so aspectOf can report why
	 * no instance exists.
	 */
	private static Throwable initFailureCause;
	public static GoverningEntitlementFinderEntryExit ajc$perSingletonInstance;
	/**
	 * Caches the Class object so that forName runs only on the first setup call.
	 */
	static Class finderClass;

	static {
		try {
			// The flag starts false, so the condition methods report tracing as off until an entry
			// call has checked the logger.
			isLoggable = false;
			postClinit();
		} catch (Throwable e) {
			// The throwable is kept here instead of failing class loading; aspectOf later throws
			// with it as the cause.
			initFailureCause = e;
		}
	}

	/**
	 * Resolves the finder's Class, turning a ClassNotFoundException into NoClassDefFoundError,
	 * then asks JLogUtil for that class's trace logger and stores it on the finder. The advice
	 * methods read this logger, so it needs to be set before they run.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$com_ibm_itim_policy_GoverningEntitlementFinder$__TRC() {
		Class cls = finderClass;
		if (cls == null) {
			try {
				cls = Class.forName(
						"com.ibm.itim.policy.GoverningEntitlementFinder");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			finderClass = cls;
		}
		ajc$interFieldSetDispatch$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$com_ibm_itim_policy_GoverningEntitlementFinder$__TRC(JLogUtil.getTraceLogger(cls));
	}

	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$com_ibm_itim_policy_GoverningEntitlementFinder$__TRC() {
		return GoverningEntitlementFinder.ajc$interField$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$com_ibm_itim_policy_GoverningEntitlementFinder$__TRC(PDLogger msg) {
		GoverningEntitlementFinder.ajc$interField$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$__TRC = msg;
	}

	/**
	 * Re-checks the level on every call, so a change to the logger level takes effect at the next
	 * entry. Only when the check is true does it log the declaring type name, the method name and
	 * the argument array.
	 */
	public void ajc$before$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$1$cd102c33(JoinPoint joinPoint) {
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$com_ibm_itim_policy_GoverningEntitlementFinder$__TRC()
				.isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			Signature signature = joinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$com_ibm_itim_policy_GoverningEntitlementFinder$__TRC()
					.entry(Level.DEBUG_MAX,
					signature.getDeclaringType().getName(),
					signature.getName(), joinPoint.getArgs());
		}
	}

	/**
	 * Logs the returned object with the type and method names taken from the static join point;
	 * unlike the entry method, it does not check the level itself.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$2$c29bdfb4(Object obj, JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$com_ibm_itim_policy_GoverningEntitlementFinder$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), obj);
	}

	/**
	 * The primitive variants that follow work the same way, each passing its return value to exit
	 * in its own type.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$3$8e3a0ceb(boolean b, JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$com_ibm_itim_policy_GoverningEntitlementFinder$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), b);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$com_ibm_itim_policy_GoverningEntitlementFinder$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), c);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$com_ibm_itim_policy_GoverningEntitlementFinder$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), d);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$6$541d1137(float f, JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$com_ibm_itim_policy_GoverningEntitlementFinder$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), f);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$7$7da11117(long l, JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$com_ibm_itim_policy_GoverningEntitlementFinder$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), l);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$8$17eb3104(int i, JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$com_ibm_itim_policy_GoverningEntitlementFinder$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), i);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$9$f5841317(short s, JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$com_ibm_itim_policy_GoverningEntitlementFinder$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), s);
	}

	/**
	 * Here b is a byte, unlike the boolean b above, and it is passed to exit as a byte.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$10$e3c940b(byte b, JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$com_ibm_itim_policy_GoverningEntitlementFinder$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), b);
	}

	/**
	 * Variant for methods that return nothing: exit gets only the type and method names.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$11$96b80ff(JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$com_ibm_itim_policy_GoverningEntitlementFinder$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName());
	}

	/**
	 * Every one of these condition methods returns the same flag, so each exit path sees the
	 * result of the latest entry check.
	 */
	public static final boolean ajc$if_3020() {
		return isLoggable;
	}

	public static final boolean ajc$if_3021() {
		return isLoggable;
	}

	public static final boolean ajc$if_3022() {
		return isLoggable;
	}

	public static final boolean ajc$if_3023() {
		return isLoggable;
	}

	public static final boolean ajc$if_3024() {
		return isLoggable;
	}

	public static final boolean ajc$if_3025() {
		return isLoggable;
	}

	public static final boolean ajc$if_3026() {
		return isLoggable;
	}

	public static final boolean ajc$if_3027() {
		return isLoggable;
	}

	public static final boolean ajc$if_3028() {
		return isLoggable;
	}

	public static final boolean ajc$if_3029() {
		return isLoggable;
	}

	/**
	 * Throws NoAspectBoundException, carrying initFailureCause, when the static block failed to
	 * create the instance; otherwise it returns the one shared instance.
	 */
	public static GoverningEntitlementFinderEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException(
					"com_ibm_itim_policy_GoverningEntitlementFinderEntryExit",
					initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Reports whether the singleton exists without throwing, unlike aspectOf.
	 */
	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}

	/**
	 * Runs inside the static block's try, so a failure here is recorded in initFailureCause
	 * instead of breaking class loading.
	 */
	private static void postClinit() {
		ajc$perSingletonInstance = new GoverningEntitlementFinderEntryExit();
	}
}
