/*
 * Traces calls into FilterExpressionResolver at DEBUG_MAX level. On class load the static block
 * creates the one instance that aspectOf returns. The field-init method resolves the traced class
 * once, asks JLogUtil for its trace logger and stores it in a static field on
 * FilterExpressionResolver, where every advice method reads it through the get-dispatch accessor.
 * Entry advice records whether DEBUG_MAX is enabled in the shared isLoggable flag and logs
 * arguments only when it is. Ten afterReturning methods pass the return value to exit, one per
 * return type plus void, and ten ajc$if methods report the saved flag.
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
 * FilterExpressionResolver at DEBUG_MAX level.
 */
public class FilterExpressionResolverEntryExit {

	/**
	 * One flag for all traced calls. The entry advice and the static block set it, and the ajc$if
	 * methods return it, so it holds the latest level check.
	 */
	private static boolean isLoggable = false;

	/**
	 * Filled only when the static block catches a failure; aspectOf passes it on as the cause of
	 * NoAspectBoundException.
	 */
	private static Throwable initFailureCause;

	/**
	 * Null until postClinit has run successfully; aspectOf and hasAspect decide on this value.
	 */
	public static FilterExpressionResolverEntryExit ajc$perSingletonInstance;

	/**
	 * Remembers the resolved FilterExpressionResolver class, so Class.forName runs only on the
	 * first call to the field-init method.
	 */
	static Class contextClass;

	/**
	 * The logger it stores is used directly by every advice method, so this must have run before
	 * any traced call. Otherwise those calls would hit a null logger.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolver$__TRC() {
		String nameOfClass = "com.ibm.itim.dataservices.ldap.filter.FilterExpressionResolver";
		Class clazz = contextClass;
		if (clazz == null) {
			try {
				clazz = Class.forName(nameOfClass);
			} catch (ClassNotFoundException e) {
				// ClassNotFoundException is checked, so it is turned into NoClassDefFoundError,
				// which the method can throw without declaring it.
				throw new NoClassDefFoundError(e.getMessage());
			}
			contextClass = clazz;
		}
		// Writes the logger through the set-dispatch method, so the field on
		// FilterExpressionResolver is only reached through these two accessors.
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolver$__TRC(JLogUtil.getTraceLogger(clazz));
		return;
	}

	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolver$__TRC() {
		// The field lives on FilterExpressionResolver as a static, so one logger serves every
		// call.
		return FilterExpressionResolver.ajc$interField$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolver$__TRC(PDLogger logger) {
		FilterExpressionResolver.ajc$interField$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$__TRC = logger;
		return;
	}

	/**
	 * Entry advice. The level test happens once per call and its result is saved. For example, if
	 * DEBUG_MAX is off, isLoggable becomes false and the argument array is never fetched or
	 * logged.
	 */
	public void ajc$before$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$1$cd102c33(JoinPoint jp) {
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolver$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			Signature sig = jp.getSignature();
			// Passes the declaring type's name, the method name and the join point's arguments to
			// entry.
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolver$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), jp.getArgs());

		}
	}

	/**
	 * Object-returning methods: the result, possibly null, is handed to exit. There is no
	 * isLoggable test here, so exit is called every time this method runs.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolver$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	/**
	 * Identical to the Object variant apart from the boolean parameter; the char, double, float,
	 * long, int, short and byte variants below repeat it for their types.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolver$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolver$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolver$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$6$541d1137(float ret, JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolver$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$7$7da11117(long ret, JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolver$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolver$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$9$f5841317(short ret, JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolver$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolver$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	/**
	 * Void methods have no result, so exit receives only the type and method names.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$11$96b80ff(JoinPoint.StaticPart jp) {
		Signature sig = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolver$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
	}

	/**
	 * Gives back the flag from the latest entry advice; the following nine methods do exactly the
	 * same.
	 */
	public static final boolean ajc$if_1620() {
		return isLoggable;
	}

	public static final boolean ajc$if_1621() {
		return isLoggable;
	}

	public static final boolean ajc$if_1622() {
		return isLoggable;
	}

	public static final boolean ajc$if_1623() {
		return isLoggable;
	}

	public static final boolean ajc$if_1624() {
		return isLoggable;
	}

	public static final boolean ajc$if_1625() {
		return isLoggable;
	}

	public static final boolean ajc$if_1626() {
		return isLoggable;
	}

	public static final boolean ajc$if_1627() {
		return isLoggable;
	}

	public static final boolean ajc$if_1628() {
		return isLoggable;
	}

	public static final boolean ajc$if_1629() {
		return isLoggable;
	}

	/**
	 * Fails with NoAspectBoundException, carrying initFailureCause, when no instance was created
	 * at class load.
	 */
	public static FilterExpressionResolverEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit",
					initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Checks for the singleton without the exception that aspectOf would throw.
	 */
	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}

	private static void postClinit() {
		// Creation sits in its own method so a failure surfaces in the static block's catch.
		ajc$perSingletonInstance = new FilterExpressionResolverEntryExit();
	}

	static {
		try {
			// Resets the flag at load time, so no call is treated as loggable before the first
			// entry advice.
			isLoggable = false;
			postClinit();
		} catch (Throwable failure) {
			// Keeping the failure instead of rethrowing lets the class load. The instance stays
			// null, and aspectOf reports the stored cause.
			initFailureCause = failure;
		}

	}
}
