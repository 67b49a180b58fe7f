/*
 * Traces entry and exit of DynamicRoleFactory's create methods at the DEBUG_MAX level through one
 * shared instance returned by aspectOf. The before method refreshes the static isLoggable flag
 * from the trace logger and logs the entry with its arguments. The ajc$if_96x methods return that
 * flag, and DynamicRoleFactory calls the matching after-returning exit method only when ajc$if_960
 * is true, so the before call must come first for the flag to be current. The trace logger lives
 * in a static field on DynamicRoleFactory, which its static initializer fills by calling
 * ajc$interFieldInit here.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class DynamicRoleFactoryEntryExit {

	/**
	 * Re-reads the logger level on every call and stores it in the shared static flag, so later
	 * ajc$if_96x checks reflect the most recent entry. The declaring type, method name and
	 * argument array are logged only when DEBUG_MAX is enabled.
	 */
	public void ajc$before$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$1$cd102c33(final JoinPoint jp) {
		isLoggable = getTraceLogger().isLoggable(Level.DEBUG_MAX);

		if (isLoggable) {
			final Signature sig = jp.getSignature();
			getTraceLogger().entry(
					Level.DEBUG_MAX, sig.getDeclaringType().getName(),
					sig.getName(), jp.getArgs());
		}
	}

	/**
	 * Logs the exit with the returned object. It does not check the level itself;
	 * DynamicRoleFactory guards each call with ajc$if_960. Only the static part is taken because
	 * only the signature is needed.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$2$c29bdfb4(final Object result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(
				Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), result);
	}

	/**
	 * Same exit logging for a boolean result; the overloads that follow differ only in the type of
	 * the result they pass to the logger.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$3$8e3a0ceb(final boolean result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(
				Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$4$d4b5197d(final char result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(
				Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$5$72ba8b62(final double result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(
				Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$6$541d1137(final float result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(
				Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$7$7da11117(final long result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(
				Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$8$17eb3104(final int result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(
				Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$9$f5841317(final short result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(
				Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$10$e3c940b(final byte result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(
				Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), result);
	}

	/**
	 * Logs the exit without any result value.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$11$96b80ff(final JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(
				Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName());
	}

	/**
	 * Static, so one value is shared by every caller and every traced call; it starts false in the
	 * static initializer and is rewritten by each before call.
	 */
	private static boolean isLoggable;

	/**
	 * Reads the logger from DynamicRoleFactory's static field, which stays null until
	 * ajc$interFieldInit has run.
	 */
	private PDLogger getTraceLogger() {
		return ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleFactory$__TRC();
	}

	/**
	 * Every ajc$if_96x method returns the same flag; DynamicRoleFactory uses this one as the guard
	 * before exit logging.
	 */
	static public final boolean ajc$if_960() {
		return DynamicRoleFactoryEntryExit.isLoggable;
	}

	public static final boolean ajc$if_961() {
		return DynamicRoleFactoryEntryExit.isLoggable;
	}

	public static final boolean ajc$if_962() {
		return DynamicRoleFactoryEntryExit.isLoggable;
	}

	public static final boolean ajc$if_963() {
		return DynamicRoleFactoryEntryExit.isLoggable;
	}

	public static final boolean ajc$if_964() {
		return DynamicRoleFactoryEntryExit.isLoggable;
	}

	public static final boolean ajc$if_965() {
		return DynamicRoleFactoryEntryExit.isLoggable;
	}

	public static final boolean ajc$if_966() {
		return DynamicRoleFactoryEntryExit.isLoggable;
	}

	public static final boolean ajc$if_967() {
		return DynamicRoleFactoryEntryExit.isLoggable;
	}

	public static final boolean ajc$if_968() {
		return DynamicRoleFactoryEntryExit.isLoggable;
	}

	public static final boolean ajc$if_969() {
		return DynamicRoleFactoryEntryExit.isLoggable;
	}

	/**
	 * Throws NoAspectBoundException, carrying the cause stored by the static initializer, when
	 * creating the single instance failed.
	 */
	public static DynamicRoleFactoryEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException(
					"com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit",
					DynamicRoleFactoryEntryExit.ajc$initFailureCause);
		}
		return DynamicRoleFactoryEntryExit.ajc$perSingletonInstance;
	}

	/**
	 * Lets a caller test for the instance without the exception aspectOf would throw.
	 */
	public static boolean hasAspect() {
		if (DynamicRoleFactoryEntryExit.ajc$perSingletonInstance != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keeps what the static initializer caught, so the failure surfaces on the first aspectOf call
	 * instead of during class loading.
	 */
	private static Throwable ajc$initFailureCause;

	public static DynamicRoleFactoryEntryExit ajc$perSingletonInstance;

	static {
		// Catching Throwable keeps class loading from failing; ajc$perSingletonInstance then stays
		// null.
		try {
			isLoggable = false;
			ajc$postClinit();
		} catch (final Throwable e) {
			ajc$initFailureCause = e;
		}
	}

	/**
	 * Caches DynamicRoleFactory's Class so the lookup by name happens at most once.
	 */
	static Class targetClass;

	// Initializes the trace logger of DynamicRoleFactory
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleFactory$__TRC() {
		Class c = targetClass;
		if (c == null) {
			try {
				// Looks the class up by name; a ClassNotFoundException is rethrown as
				// NoClassDefFoundError with the same message.
				c = Class.forName("com.ibm.itim.dataservices.model.domain.DynamicRoleFactory");
			} catch (final ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			targetClass = c;
		}

		// JLogUtil supplies the trace logger for that class, which is then stored in
		// DynamicRoleFactory's static field through the set dispatch.
		final PDLogger val = JLogUtil.getTraceLogger(c);
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleFactory$__TRC(val);
	}

	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleFactory$__TRC() {
		return DynamicRoleFactory.ajc$interField$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleFactory$__TRC(final PDLogger traceLogger) {
		DynamicRoleFactory.ajc$interField$com_ibm_itim_dataservices_model_domain_DynamicRoleFactoryEntryExit$__TRC = traceLogger;
	}

	/**
	 * Creates the single instance; called only from the static initializer.
	 */
	private static void ajc$postClinit() {
		DynamicRoleFactoryEntryExit.ajc$perSingletonInstance = new DynamicRoleFactoryEntryExit();
	}
}
