/*
 * Traces entry to and normal return from methods on ACPrivilegeValidator at DEBUG_MAX through a
 * PDLogger held in a static field on that class, which is filled in by the field-init method and
 * read through the get dispatch method. The entry advice checks the logger's level once per call
 * and caches the answer in the shared isLoggable flag, which the ajc$if_ methods return. The exit
 * advice comes in one overload per return type, and none of them reads the flag. One instance is
 * created when the class initializes, and aspectOf hands it out.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.Signature;

public class ACPrivilegeValidatorEntryExit {

	/**
	 * Starts false and is overwritten on every entry advice call, so it holds the level check from
	 * the most recent entry on any thread.
	 */
	private static boolean isLoggable = false;

	/**
	 * In the shown code, only ajc$postClinit calls this, to build the single instance.
	 */
	public ACPrivilegeValidatorEntryExit() {
		super();
	}

	/**
	 * Caches the Class object for ACPrivilegeValidator so that repeated field-init calls load it
	 * by name only once.
	 */
	static Class validatorClass;

	public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidator$__TRC() {
		// The class is loaded by name on the first call only. A ClassNotFoundException becomes a
		// NoClassDefFoundError, an unchecked error, so this method declares no checked exception.
		if (validatorClass == null) {
			try {
				validatorClass = Class.forName("com.ibm.itim.policy.dynanalysis.ACPrivilegeValidator");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
		}
		// Stores the trace logger for the validator class in the field on ACPrivilegeValidator.
		// This must run before any advice, because the advice dereferences the logger without a
		// null check.
		ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidator$__TRC(JLogUtil.getTraceLogger(validatorClass));

	}

	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidator$__TRC() {
		// Reads the logger field that the set dispatch method below writes. Every advice method
		// gets its logger through this call.
		return ACPrivilegeValidator.ajc$interField$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$__TRC;
	}
	public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidator$__TRC(PDLogger arg) {
		ACPrivilegeValidator.ajc$interField$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$__TRC = arg;
	}

	/* pointcut entry */
	public void ajc$before$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$1$cd102c33(final org.aspectj.lang.JoinPoint thisJoinPoint) { 
		// Asks the logger once whether DEBUG_MAX is enabled and keeps the answer for the ajc$if_
		// methods. When the level is off, the signature and argument array are never built.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidator$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			final Signature sig = thisJoinPoint.getSignature(); 
			final PDLogger trcLogger = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidator$__TRC(); 
			// Logs the declaring type's name, the method name and the call's argument array.
			trcLogger.entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
		} 
	}

	/* pointcut exit */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$2$c29bdfb4(final Object ret, final org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) { 
		// Uses only the static part of the join point, which gives the signature without building
		// an argument array. This overload takes the return value as an Object.
		final Signature sig = thisJoinPointStaticPart.getSignature(); 
		final PDLogger trcLogger = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidator$__TRC(); 
		trcLogger.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	/* pointcut exit */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$3$8e3a0ceb(final boolean ret, final org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) { 
		// Same as the Object overload, but receives the return value as a boolean.
		final Signature sig = thisJoinPointStaticPart.getSignature(); 
		final PDLogger trcLogger = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidator$__TRC(); 
		trcLogger.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	/* pointcut exit */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$4$d4b5197d(final char ret, final org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) { 
		// Same as the Object overload, but the return value arrives as a char.
		final Signature sig = thisJoinPointStaticPart.getSignature(); 
		final PDLogger trcLogger = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidator$__TRC(); 
		trcLogger.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	/* pointcut exit */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$5$72ba8b62(final double ret, final org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) { 
		// Same as the Object overload, for a double return value.
		final Signature sig = thisJoinPointStaticPart.getSignature(); 
		final PDLogger trcLogger = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidator$__TRC(); 
		trcLogger.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	/* pointcut exit */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$6$541d1137(final float ret, final org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) { 
		// Same as the Object overload, for a float return value.
		final Signature sig = thisJoinPointStaticPart.getSignature(); 
		final PDLogger trcLogger = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidator$__TRC(); 
		trcLogger.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	/* pointcut exit */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$7$7da11117(final long ret, final org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) { 
		// Same as the Object overload, for a long return value.
		final Signature sig = thisJoinPointStaticPart.getSignature(); 
		final PDLogger trcLogger = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidator$__TRC(); 
		trcLogger.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	/* pointcut exit */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$8$17eb3104(final int ret, final org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) { 
		// Same as the Object overload, for an int return value.
		final Signature sig = thisJoinPointStaticPart.getSignature(); 
		final PDLogger trcLogger = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidator$__TRC(); 
		trcLogger.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	/* pointcut exit */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$9$f5841317(final short ret, final org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) { 
		// Same as the Object overload, for a short return value.
		final Signature sig = thisJoinPointStaticPart.getSignature(); 
		final PDLogger trcLogger = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidator$__TRC(); 
		trcLogger.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	/* pointcut exit */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$10$e3c940b(final byte ret, final org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) { 
		// Same as the Object overload, for a byte return value.
		final Signature sig = thisJoinPointStaticPart.getSignature(); 
		final PDLogger trcLogger = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidator$__TRC(); 
		trcLogger.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	/* pointcut exit */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$11$96b80ff(final org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) { 
		final Signature sig = thisJoinPointStaticPart.getSignature(); 
		final PDLogger trcLogger = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACPrivilegeValidator$__TRC(); 
		// This overload has no return value, so it calls the exit form that takes only the class
		// and method names.
		trcLogger.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
	}

	/**
	 * Each ajc$if_ method returns the flag last set by the entry advice. A true result needs an
	 * entry call with DEBUG_MAX enabled to have run first.
	 */
	public final static boolean ajc$if_2440() {
		return isLoggable;
	}

	public final static boolean ajc$if_2441() {
		return isLoggable;
	}

	public final static boolean ajc$if_2442() {
		return isLoggable;
	}

	public final static boolean ajc$if_2443() {
		return isLoggable;
	}

	public final static boolean ajc$if_2444() {
		return isLoggable;
	}

	public final static boolean ajc$if_2445() {
		return isLoggable;
	}

	public final static boolean ajc$if_2446() {
		return isLoggable;
	}

	public final static boolean ajc$if_2447() {
		return isLoggable;
	}

	public final static boolean ajc$if_2448() {
		return isLoggable;
	}

	public final static boolean ajc$if_2449() {
		return isLoggable;
	}

	/**
	 * Holds whatever ajc$postClinit threw. It stays null when the instance is created without
	 * error.
	 */
	private static Throwable ajc$initFailureCause;

	static {
		try {
			// Any Throwable is caught so that class initialization itself does not fail. The cause
			// is kept for aspectOf to report.
			ajc$postClinit();
		} catch (Throwable t) {
			ajc$initFailureCause = t;
		}
	}

	public static ACPrivilegeValidatorEntryExit aspectOf() {
		// A null instance means ajc$postClinit failed. The exception carries the recorded cause,
		// so the original failure is not lost.
		if (ajc$perSingletonInstance == null) {
			throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_policy_dynanalysis_ACPrivilegeValidatorEntryExit", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		// Lets callers check whether an instance exists without risking the exception thrown by
		// aspectOf.
		return ajc$perSingletonInstance != null;
	}

	private static void ajc$postClinit() {
		// Runs once, from the static block, and creates the single instance that aspectOf returns.
		ajc$perSingletonInstance = new ACPrivilegeValidatorEntryExit();
	}

	/**
	 * This field has no initializer, so the value set by the static block above is not reset when
	 * class initialization reaches this declaration.
	 */
	public static ACPrivilegeValidatorEntryExit ajc$perSingletonInstance;

}
