/*
 * Traces method entry and exit for ComplianceAlertOption through an AspectJ singleton aspect whose
 * logger is kept in a field on ComplianceAlertOption. The inter-field init method resolves that
 * class, asks JLogUtil for its trace logger and stores it through the set dispatch. Each advice
 * then reads the logger back through the get dispatch. The before advice checks whether DEBUG_MAX
 * tracing is enabled, records the answer in the shared static isLoggable flag, and logs the entry
 * with its arguments; the ajc$if_ methods return that same flag. Each afterReturning variant logs
 * the exit with its typed return value, and the last variant logs the exit with no value.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * The single instance is created in the static initializer and handed out by aspectOf; the
 * constructor does no work.
 */
public class ComplianceAlertOptionEntryExit {

	/**
	 * Result of the most recent DEBUG_MAX check made by the before advice; it starts false and,
	 * being static, is shared by all instances and threads.
	 */
	private static boolean isLoggable;
	/**
	 * Holds whatever the static initializer threw while creating the singleton, so aspectOf can
	 * attach it as the cause.
	 */
	private static Throwable initFailureCause;

	/**
	 * Initializes the trace logger introduced into ComplianceAlertOption.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOption$__TRC() {
		Class loggedClass;
		Class loadedClass;
		// The cached Class is reused when present; otherwise it is loaded by name once and stored
		// in complianceAlertOptionClass for later calls.
		if (complianceAlertOptionClass == null) {
			loadedClass = complianceAlertOptionClass;
			if (loadedClass == null) {
				try {
					loadedClass = (complianceAlertOptionClass = Class
							.forName("com.ibm.itim.policy.dynanalysis.ComplianceAlertOption"));
				} catch (ClassNotFoundException classnotfoundexception) {
					// A missing class surfaces as NoClassDefFoundError, an Error, so callers of
					// this init method need not handle a checked exception.
					throw new NoClassDefFoundError(classnotfoundexception
							.getMessage());
				}
			}
			loggedClass = loadedClass;
		} else
			loggedClass = complianceAlertOptionClass;
		// The logger is obtained for the ComplianceAlertOption class, so trace output is
		// attributed to that class rather than to this aspect.
		PDLogger pdlogger = JLogUtil.getTraceLogger(loggedClass);
		// This must happen before any advice runs, since every advice method calls methods on the
		// logger read back from this field.
		ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOption$__TRC(pdlogger);
	}

	/**
	 * Reads the logger field held on ComplianceAlertOption; it holds no logger until the init
	 * method has stored one.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOption$__TRC() {
		return ComplianceAlertOption.ajc$interField$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOption$__TRC(PDLogger logger) {
		ComplianceAlertOption.ajc$interField$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$__TRC = logger;
	}

	public ComplianceAlertOptionEntryExit() {
	}

	public void ajc$before$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// The level check is repeated on every traced entry, so a change to the logger's level
		// takes effect at the next call; the result is written to the shared flag that the ajc$if_
		// methods return.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOption$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			// The signature, class name and argument array are fetched only when tracing is on, so
			// disabled tracing skips this work.
			Signature signature = thisJoinPoint.getSignature();
			String className = (signature.getDeclaringType()).getName();
			String methodName = signature.getName();
			Object[] args = thisJoinPoint.getArgs();
			ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOption$__TRC().entry(Level.DEBUG_MAX, className, methodName, args);
		}
	}

	/**
	 * Logs the exit of a method that returns an object, passing the returned reference as the
	 * value; this body does not consult isLoggable.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$2$c29bdfb4(Object returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		String className = (signature.getDeclaringType()).getName();
		String methodName = signature.getName();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOption$__TRC().exit(Level.DEBUG_MAX, className, methodName, returnValue);
	}

	/**
	 * Same as the object variant but typed for boolean results; the char, double, float, long,
	 * int, short and byte variants below differ only in the parameter type.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$3$8e3a0ceb(boolean returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		String className = (signature.getDeclaringType()).getName();
		String methodName = signature.getName();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOption$__TRC().exit(Level.DEBUG_MAX, className, methodName, returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$4$d4b5197d(char returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		String className = (signature.getDeclaringType()).getName();
		String methodName = signature.getName();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOption$__TRC().exit(Level.DEBUG_MAX, className, methodName, returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$5$72ba8b62(double returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      String className = (signature.getDeclaringType()).getName();
      String methodName = signature.getName();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOption$__TRC().exit(Level.DEBUG_MAX, className, methodName, returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$6$541d1137(float returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		String className = (signature.getDeclaringType()).getName();
		String methodName = signature.getName();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOption$__TRC().exit(Level.DEBUG_MAX, className, methodName, returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$7$7da11117(long returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		String className = (signature.getDeclaringType()).getName();
		String methodName = signature.getName();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOption$__TRC().exit(Level.DEBUG_MAX, className, methodName, returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$8$17eb3104(int returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		String className = (signature.getDeclaringType()).getName();
		String methodName = signature.getName();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOption$__TRC().exit(Level.DEBUG_MAX, className, methodName, returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$9$f5841317(short returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		String className = (signature.getDeclaringType()).getName();
		String methodName = signature.getName();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOption$__TRC().exit(Level.DEBUG_MAX, className, methodName, returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$10$e3c940b(byte returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		String className = (signature.getDeclaringType()).getName();
		String methodName = signature.getName();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOption$__TRC().exit(Level.DEBUG_MAX, className, methodName, returnValue);
	}

	/**
	 * Exit logging for methods with no return value, so the exit call carries only class and
	 * method names.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		String className = (signature.getDeclaringType()).getName();
		String methodName = signature.getName();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit$com_ibm_itim_policy_dynanalysis_ComplianceAlertOption$__TRC().exit(Level.DEBUG_MAX, className, methodName);
	}

	/**
	 * Each of these returns the flag last written by the before advice, which is false until that
	 * advice has run once.
	 */
	public final static boolean ajc$if_2650() {
		return isLoggable;
	}

	public final static boolean ajc$if_2651() {
		return isLoggable;
	}

	public final static boolean ajc$if_2652() {
		return isLoggable;
	}

	public final static boolean ajc$if_2653() {
		return isLoggable;
	}

	public final static boolean ajc$if_2654() {
		return isLoggable;
	}

	public final static boolean ajc$if_2655() {
		return isLoggable;
	}

	public final static boolean ajc$if_2656() {
		return isLoggable;
	}

	public final static boolean ajc$if_2657() {
		return isLoggable;
	}

	public final static boolean ajc$if_2658() {
		return isLoggable;
	}

	public final static boolean ajc$if_2659() {
		return isLoggable;
	}

	/**
	 * Stays null if the static initializer failed before assigning it.
	 */
	public static ComplianceAlertOptionEntryExit ajc$perSingletonInstance = null;

	public static ComplianceAlertOptionEntryExit aspectOf() {
		// A failed initialization makes every lookup throw NoAspectBoundException with the
		// recorded cause attached.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException(
					"com_ibm_itim_policy_dynanalysis_ComplianceAlertOptionEntryExit",
					initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Reports whether the singleton exists without throwing, unlike aspectOf.
	 */
	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null)
			return true;
		return false;
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new ComplianceAlertOptionEntryExit();
	}

	static {
		// isLoggable is reset before the singleton is built; catching Throwable keeps class
		// initialization from failing and leaves the error for aspectOf to report.
		try {
			isLoggable = false;
			ComplianceAlertOptionEntryExit.ajc$postClinit();
		} catch (Throwable throwable) {
			initFailureCause = throwable;
		}
	}

	/**
	 * Lazily filled cache of the ComplianceAlertOption Class, used by the init method.
	 */
	static Class complianceAlertOptionClass;
}
