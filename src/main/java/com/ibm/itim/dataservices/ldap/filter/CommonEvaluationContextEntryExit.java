/*
 * Traces calls into CommonEvaluationContext at DEBUG_MAX level. The static initializer creates the
 * single instance that aspectOf hands out. The field-init method looks up the target class once
 * and stores a trace logger in a static field on CommonEvaluationContext, and every advice method
 * reads that logger back through the get-dispatch accessor. The before advice checks the level,
 * saves the answer in the shared isLoggable flag, and writes an entry record only when it is true.
 * The ten afterReturning methods differ only in the return value they pass to exit, and the ten
 * ajc$if methods all return the saved flag.
 */
package com.ibm.itim.dataservices.ldap.filter;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Singleton trace aspect that logs method entry and exit of
 * CommonEvaluationContext at DEBUG_MAX level.
 */
public class CommonEvaluationContextEntryExit {

	/**
	 * Shared by every traced call: the static initializer and the entry advice write it, and the
	 * ajc$if methods read it, so it holds the result of the most recent level check.
	 */
	private static boolean isLoggable = false;

	/**
	 * Holds whatever the static initializer caught while creating the instance, so aspectOf can
	 * report it as the cause when no instance exists.
	 */
	private static Throwable initFailureCause;

	/**
	 * Stays null if postClinit throws; aspectOf and hasAspect both test this field.
	 */
	public static CommonEvaluationContextEntryExit ajc$perSingletonInstance;

	/**
	 * Caches the traced type's Class after the first lookup, so later calls to the field-init
	 * method skip Class.forName.
	 */
	static Class contextClass;

	/**
	 * Must run before any advice. The advice methods call isLoggable, entry or exit directly on
	 * the stored logger, so a null logger would make them throw NullPointerException.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContext$__TRC() {
		String nameOfClass = "com.ibm.itim.dataservices.ldap.filter.CommonEvaluationContext";
		Class clazz = contextClass;
		if (clazz == null) {
			try {
				clazz = Class.forName(nameOfClass);
			} catch (ClassNotFoundException e) {
				// Rethrows a missing class as NoClassDefFoundError, an unchecked Error, so the
				// method need not declare the checked ClassNotFoundException.
				throw new NoClassDefFoundError(e.getMessage());
			}
			contextClass = clazz;
		}
		// Gets from JLogUtil the trace logger keyed by the traced class and stores it through the
		// set-dispatch method instead of writing the field directly.
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContext$__TRC(JLogUtil.getTraceLogger(clazz));
		return;
	}

	/**
	 * Reads the static logger field held on CommonEvaluationContext, so every traced call shares
	 * one logger.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContext$__TRC() {
		return CommonEvaluationContext.ajc$interField$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContext$__TRC(PDLogger logger) {
		CommonEvaluationContext.ajc$interField$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$__TRC = logger;
		return;
	}

	/**
	 * Runs on method entry and checks the level once here. For example, with DEBUG_MAX disabled
	 * the flag becomes false, and neither the signature lookup nor the getArgs call is made.
	 */
	public void ajc$before$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$1$cd102c33(JoinPoint jp) {
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContext$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			Signature sig = jp.getSignature();
			// Records the declaring type's name, the method name and the argument array taken from
			// the join point.
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContext$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), jp.getArgs());

		}
	}

	/**
	 * Handles methods that return a reference. The value, which may be null, goes to exit
	 * unconditionally, because this method does not test isLoggable itself.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContext$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	/**
	 * Same steps as the Object variant, typed for a boolean return; the char, double, float, long,
	 * int, short and byte variants below follow the same pattern.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContext$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContext$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContext$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$6$541d1137(float ret, JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContext$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$7$7da11117(long ret, JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContext$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContext$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$9$f5841317(short ret, JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContext$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContext$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	/**
	 * Handles void methods: exit is called with no return value.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$11$96b80ff(JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContext$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
	}

	/**
	 * Returns the flag saved by the most recent entry advice; the nine methods that follow are
	 * identical.
	 */
	public static final boolean ajc$if_1580() {
		return isLoggable;
	}

	public static final boolean ajc$if_1581() {
		return isLoggable;
	}

	public static final boolean ajc$if_1582() {
		return isLoggable;
	}

	public static final boolean ajc$if_1583() {
		return isLoggable;
	}

	public static final boolean ajc$if_1584() {
		return isLoggable;
	}

	public static final boolean ajc$if_1585() {
		return isLoggable;
	}

	public static final boolean ajc$if_1586() {
		return isLoggable;
	}

	public static final boolean ajc$if_1587() {
		return isLoggable;
	}

	public static final boolean ajc$if_1588() {
		return isLoggable;
	}

	public static final boolean ajc$if_1589() {
		return isLoggable;
	}

	/**
	 * Throws NoAspectBoundException with initFailureCause attached when the static initializer did
	 * not create the instance, so callers see why.
	 */
	public static CommonEvaluationContextEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_dataservices_ldap_filter_CommonEvaluationContextEntryExit",
					initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Reports whether the singleton exists, without throwing as aspectOf does.
	 */
	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}

	private static void postClinit() {
		// Construction is kept in its own method so the static initializer can catch any failure
		// from it.
		ajc$perSingletonInstance = new CommonEvaluationContextEntryExit();
	}

	static {
		try {
			// Starts with the flag false, so nothing counts as loggable until the first entry
			// advice sets it.
			isLoggable = false;
			postClinit();
		} catch (Throwable failure) {
			// Catching the failure lets class loading finish. The instance stays null, and
			// aspectOf later reports this cause.
			initFailureCause = failure;
		}

	}
}
