/*
 * Traces TIMEvaluationContext method calls at DEBUG_MAX level through one shared instance of this
 * class. The before method reads the trace logger held in a static field of TIMEvaluationContext.
 * It stores in the isLoggable flag whether DEBUG_MAX is enabled, then logs an entry with the
 * call's arguments. The after-returning methods log an exit with the returned value without
 * testing the level, and the guard methods return the flag. The field-init method must install the
 * logger before any tracing call, and aspectOf throws if the static setup failed.
 */
package com.ibm.itim.dataservices.ldap.filter;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Traces entry into and exit from TIMEvaluationContext methods at DEBUG_MAX level.
 */
public class TIMEvaluationContextEntryExit {

	/**
	 * Written only by the before method and read by every guard, so the exit-side level test
	 * reflects whatever the latest entry call found.
	 */
	private static boolean isLoggable;
	/**
	 * Keeps whatever the static block caught, so aspectOf can hand it on as the cause when no
	 * instance exists.
	 */
	private static Throwable ajc$initFailureCause;
	/**
	 * Returned by aspectOf; stays null if creating the instance in the static block threw.
	 */
	public static TIMEvaluationContextEntryExit ajc$perSingletonInstance;

	static {
		try {
			isLoggable = false;
			// Creating the instance inside the try means a failure is recorded instead of stopping
			// class initialisation.
			ajc$postClinit();
		} catch (Throwable e) {
			ajc$initFailureCause = e;
		}
	}

	public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContext$__TRC() {
		// Fetches the trace logger for TIMEvaluationContext and stores it through the set
		// dispatch; the before and exit methods read that field, so this has to run first.
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContext$__TRC(
				JLogUtil.getTraceLogger(TIMEvaluationContext.class));
	}

	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContext$__TRC() {
		// Returns the field as stored, with no null check of its own.
		return TIMEvaluationContext.ajc$interField$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContext$__TRC(PDLogger logger) {
		TIMEvaluationContext.ajc$interField$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$__TRC = logger;
	}

	/**
	 * Entry advice: refreshes the shared flag on every call, then logs the declaring class name,
	 * method name and argument array only if DEBUG_MAX is on.
	 */
	public void ajc$before$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContext$__TRC()
				.isLoggable(Level.DEBUG_MAX);
		// When the level is off, the signature and argument array are never fetched, so a disabled
		// trace costs just the level test.
		if (isLoggable) {
			Signature sig = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContext$__TRC()
					.entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
		}
	}

	/**
	 * Exit for object results; it logs without checking the level, so any such test has to happen
	 * before it is called. Only the static part is taken, since the signature is all that is
	 * logged.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$2$c29bdfb4(Object retVal,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContext$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
	}

	/**
	 * Boolean form of the object exit; the overloads from here to the byte form differ only in the
	 * type of retVal handed to exit.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$3$8e3a0ceb(boolean retVal,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContext$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$4$d4b5197d(char retVal,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContext$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$5$72ba8b62(double retVal,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContext$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$6$541d1137(float retVal,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContext$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$7$7da11117(long retVal,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContext$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$8$17eb3104(int retVal,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContext$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$9$f5841317(short retVal,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContext$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$10$e3c940b(byte retVal,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContext$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
	}

	/**
	 * Exit for methods returning nothing, so the logger is given the class and method names with
	 * no value.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContext$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
	}

	// Guards checked by woven call sites before the after-returning advice runs.

	public static final boolean ajc$if_1530() {
		// Returns the level test from the most recent entry call; every guard down to the last
		// returns this same flag.
		return isLoggable;
	}

	public static final boolean ajc$if_1531() {
		return isLoggable;
	}

	public static final boolean ajc$if_1532() {
		return isLoggable;
	}

	public static final boolean ajc$if_1533() {
		return isLoggable;
	}

	public static final boolean ajc$if_1534() {
		return isLoggable;
	}

	public static final boolean ajc$if_1535() {
		return isLoggable;
	}

	public static final boolean ajc$if_1536() {
		return isLoggable;
	}

	public static final boolean ajc$if_1537() {
		return isLoggable;
	}

	public static final boolean ajc$if_1538() {
		return isLoggable;
	}

	public static final boolean ajc$if_1539() {
		return isLoggable;
	}

	public static TIMEvaluationContextEntryExit aspectOf() {
		// No instance means the static block threw; the stored cause is attached so the original
		// failure stays visible.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit",
					ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		// Lets callers test for the instance without catching the exception aspectOf would throw.
		return ajc$perSingletonInstance != null;
	}

	private static void ajc$postClinit() {
		// Called only from the static block, so at most one instance is created per class load.
		ajc$perSingletonInstance = new TIMEvaluationContextEntryExit();
	}

}
