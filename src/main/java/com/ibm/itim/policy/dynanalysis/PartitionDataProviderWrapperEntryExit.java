/*
 * Traces entry to and exit from PartitionDataProviderWrapper methods at DEBUG_MAX through a single
 * aspect instance created when this class is initialized. A trace logger for
 * PartitionDataProviderWrapper is kept in a static field on that class. The field-init method sets
 * it, and every advice reads it through the get dispatch method. The before advice asks the logger
 * whether DEBUG_MAX is enabled, stores the answer in the shared static isLoggable flag and, when
 * it is true, logs the declaring type, method name and arguments. The exit advice logs the return
 * value, with one variant per return type and one for methods with no value, and every ajc$if
 * guard returns the flag the before advice last stored.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Holds no instance state; the single instance exists only to give the advice methods, which are
 * instance methods, a receiver.
 */
public class PartitionDataProviderWrapperEntryExit {

	/**
	 * Starts false and is overwritten by the before advice on each traced call; being static, one
	 * value is shared across all traced methods and threads.
	 */
	private static boolean isLoggable;

	// Initializes the trace logger field introduced into PartitionDataProviderWrapper
	public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapper$__TRC() {
		Class tmpClass;
		// The class is looked up only on the first call and cached in
		// partitionDataProviderWrapperClass; later calls reuse the cached Class.
		if (partitionDataProviderWrapperClass == null) {
			try {
				tmpClass = partitionDataProviderWrapperClass = Class.forName("com.ibm.itim.policy.dynanalysis.PartitionDataProviderWrapper");

			} catch (ClassNotFoundException e1) {
				// A missing class becomes an unchecked Error; only the message is carried over,
				// not the original exception as cause.
				throw new NoClassDefFoundError(e1.getMessage());
			}
		} else {
			tmpClass = partitionDataProviderWrapperClass;
		}
		// Must run before any advice executes, because each advice calls methods on the logger
		// returned by the get dispatch with no null check.
		ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapper$__TRC(JLogUtil.getTraceLogger(tmpClass));
	}

	/**
	 * Every advice reads the logger through this accessor rather than the field itself, so the
	 * field's location is named in one place.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapper$__TRC() {
		return PartitionDataProviderWrapper.ajc$interField$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapper$__TRC(PDLogger tl) {
		PartitionDataProviderWrapper.ajc$interField$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$__TRC = tl;
	}

	// Aspect Stuff

	public static PartitionDataProviderWrapperEntryExit aspectOf() {
		// A null instance means the static block failed, and the thrown exception carries that
		// stored failure as its cause so it is not lost.
		if (ajc$perSingletonInstance == null) {
			throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit",
					initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		// Unlike aspectOf, this reports a failed initialization as false instead of throwing.
		return ajc$perSingletonInstance != null;
	}

	static {
		try {
			// Cleared before the instance is created, so no guard returns true until a before
			// advice has run.
			isLoggable = false;
			postClinit();
		} catch (Throwable t) {
			// Any Throwable, Errors included, is stored rather than rethrown, so class
			// initialization completes and aspectOf reports the failure later.
			initFailureCause = t;
		}
	}

	public void ajc$before$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// Re-evaluated on every call, so a change to the logger's level takes effect from the next
		// traced method onward.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapper$__TRC()
				.isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			// Uses the full join point rather than its static part because the entry record also
			// needs the runtime arguments.
			Signature lSign = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapper$__TRC()
					.entry(Level.DEBUG_MAX, lSign.getDeclaringType().getName(), lSign.getName(), thisJoinPoint.getArgs());
		}

	}

	/**
	 * Reference return values are passed to exit unchanged, including null.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$2$c29bdfb4(Object returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Only the static part is needed here, since the exit record uses just the signature plus
		// the value already supplied.
		Signature lSign = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapper$__TRC()
				.exit(Level.DEBUG_MAX, lSign.getDeclaringType().getName(), lSign.getName(), returnValue);
	}

	/**
	 * This and the following variants up to byte share the same body; only the parameter type
	 * differs, so each primitive return type has its own handler.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$3$8e3a0ceb(boolean returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature lSign = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapper$__TRC()
				.exit(Level.DEBUG_MAX, lSign.getDeclaringType().getName(), lSign.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$4$d4b5197d(char returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature lSign = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapper$__TRC()
				.exit(Level.DEBUG_MAX, lSign.getDeclaringType().getName(), lSign.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$5$72ba8b62(double returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature lSign = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapper$__TRC()
				.exit(Level.DEBUG_MAX, lSign.getDeclaringType().getName(), lSign.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$6$541d1137(float returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature lSign = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapper$__TRC()
				.exit(Level.DEBUG_MAX, lSign.getDeclaringType().getName(), lSign.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$7$7da11117(long returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature lSign = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapper$__TRC()
				.exit(Level.DEBUG_MAX, lSign.getDeclaringType().getName(), lSign.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$8$17eb3104(int returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature lSign = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapper$__TRC()
				.exit(Level.DEBUG_MAX, lSign.getDeclaringType().getName(), lSign.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$9$f5841317(short returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature lSign = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapper$__TRC()
				.exit(Level.DEBUG_MAX, lSign.getDeclaringType().getName(), lSign.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$10$e3c940b(byte returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature lSign = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapper$__TRC()
				.exit(Level.DEBUG_MAX, lSign.getDeclaringType().getName(), lSign.getName(), returnValue);
	}

	/**
	 * For methods that return nothing, so exit is called without a value argument.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature lSign = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapper$__TRC()
				.exit(Level.DEBUG_MAX, lSign.getDeclaringType().getName(), lSign.getName());
	}

	/**
	 * Has no initializer, so the value stored by the earlier static block survives; Java runs
	 * static initializers in textual order, and adding an explicit null initializer here would
	 * erase it.
	 */
	private static Throwable initFailureCause;

	// Pointcut guards evaluated by the woven code before the advice runs
	public static final boolean ajc$if_2730() {
		// Any advice guarded this way runs only while the latest before advice found DEBUG_MAX
		// enabled; with the logger set below DEBUG_MAX, the flag is false and that advice is
		// skipped.
		return isLoggable;
	}

	public static final boolean ajc$if_2731() {
		return isLoggable;
	}

	public static final boolean ajc$if_2732() {
		return isLoggable;
	}

	public static final boolean ajc$if_2733() {
		return isLoggable;
	}

	public static final boolean ajc$if_2734() {
		return isLoggable;
	}

	public static final boolean ajc$if_2735() {
		return isLoggable;
	}

	public static final boolean ajc$if_2736() {
		return isLoggable;
	}

	public static final boolean ajc$if_2737() {
		return isLoggable;
	}

	public static final boolean ajc$if_2738() {
		return isLoggable;
	}

	public static final boolean ajc$if_2739() {
		return isLoggable;
	}

	private static void postClinit() {
		// Called from the static block, so the singleton exists as soon as class initialization
		// finishes without error.
		ajc$perSingletonInstance = new PartitionDataProviderWrapperEntryExit();
	}

	/**
	 * Also has no initializer, so the instance created by postClinit is not reset to null by later
	 * static initialization.
	 */
	public static PartitionDataProviderWrapperEntryExit ajc$perSingletonInstance;

	/**
	 * Holds the Class found by the field-init method so that Class.forName runs only once.
	 */
	static Class partitionDataProviderWrapperClass;
}
