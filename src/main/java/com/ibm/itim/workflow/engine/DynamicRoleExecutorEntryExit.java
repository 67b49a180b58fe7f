/*
 * Holds the entry and exit tracing advice for DynamicRoleExecutor as a singleton created when this
 * class initializes. Callers get it through aspectOf and call the before advice with a full
 * JoinPoint. They then call an after-returning variant with the result and the static part only
 * when ajc$if_160 reports that the entry was logged. The before advice stores its DEBUG_MAX check
 * in the static isLoggable flag, which every ajc$if_ guard returns, so each exit decision follows
 * the most recent entry call. The logger itself lives in a static field of DynamicRoleExecutor and
 * is reached through the get and set dispatch methods.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.PDLogger;

/**
 * Singleton tracing aspect that logs entry into and exit from the methods of
 * {@link DynamicRoleExecutor} at {@code DEBUG_MAX}.
 */
public class DynamicRoleExecutorEntryExit {
	/**
	 * Overwritten on each before-advice call with the logger's DEBUG_MAX check. Being static, it
	 * is shared by all callers and threads.
	 */
	private static boolean isLoggable;

	/**
	 * Keeps whatever ajc$postClinit threw, so aspectOf can report it as the cause.
	 */
	private static Throwable initFailureCause;

	/**
	 * A separate cache from DynamicRoleExecutor's field of the same name, filled on the first
	 * interFieldInit call.
	 */
	static Class executorClass;

	static {
		try {
			// Starting false means no exit trace is allowed until a before-advice call has found
			// DEBUG_MAX enabled.
			isLoggable = false;
			ajc$postClinit();
		} catch (Throwable t) {
			// Catching the failure lets this class finish initializing. The error then resurfaces
			// through aspectOf as NoAspectBoundException.
			initFailureCause = t;
		}
	}

	/**
	 * Installs the trace logger for DynamicRoleExecutor into that class's static field. Each call
	 * fetches a logger again and overwrites the previous one.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$com_ibm_itim_workflow_engine_DynamicRoleExecutor$__TRC() {
		Class clazz = executorClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("com.ibm.itim.workflow.engine.DynamicRoleExecutor");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			executorClass = clazz;
		}
		ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$com_ibm_itim_workflow_engine_DynamicRoleExecutor$__TRC(JLogUtil.getTraceLogger(clazz));
	}

	/**
	 * Returns the field as it stands, which is null until interFieldInit has run. Every advice
	 * method dereferences the result.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$com_ibm_itim_workflow_engine_DynamicRoleExecutor$__TRC() {
		return DynamicRoleExecutor.ajc$interField$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$com_ibm_itim_workflow_engine_DynamicRoleExecutor$__TRC(PDLogger param) {
		DynamicRoleExecutor.ajc$interField$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$__TRC = param;
	}

	/**
	 * Computes the flag once per call and stores it even when false, so a disabled level also
	 * turns off the paired exit trace. When the level is disabled, it skips getArgs and the entry
	 * write.
	 */
	public void ajc$before$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$1$cd102c33(
			org.aspectj.lang.JoinPoint thisJoinPoint) {
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$com_ibm_itim_workflow_engine_DynamicRoleExecutor$__TRC().isLoggable(
				com.ibm.log.Level.DEBUG_MAX);
		if (isLoggable) {
			org.aspectj.lang.Signature signature = thisJoinPoint
					.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$com_ibm_itim_workflow_engine_DynamicRoleExecutor$__TRC().entry(
					com.ibm.log.Level.DEBUG_MAX,
					signature.getDeclaringType().getName(),
					signature.getName(),
					thisJoinPoint.getArgs());
		}
	}

	/**
	 * Writes the exit with the boxed return value. It does not check the flag itself, so callers
	 * must guard it with an ajc$if_ method, as DynamicRoleExecutor does.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$2$c29bdfb4(
			Object retVal,
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature signature = thisJoinPointStaticPart
				.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$com_ibm_itim_workflow_engine_DynamicRoleExecutor$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName(),
				retVal);
	}

	/**
	 * Variants for primitive return types, each handing its value to exit with the same type,
	 * method name and level as the object version.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$3$8e3a0ceb(
			boolean retVal,
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature signature = thisJoinPointStaticPart
				.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$com_ibm_itim_workflow_engine_DynamicRoleExecutor$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName(),
				retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$4$d4b5197d(
			char retVal,
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature signature = thisJoinPointStaticPart
				.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$com_ibm_itim_workflow_engine_DynamicRoleExecutor$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName(),
				retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$5$72ba8b62(
			double retVal,
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature signature = thisJoinPointStaticPart
				.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$com_ibm_itim_workflow_engine_DynamicRoleExecutor$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName(),
				retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$6$541d1137(
			float retVal,
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature signature = thisJoinPointStaticPart
				.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$com_ibm_itim_workflow_engine_DynamicRoleExecutor$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName(),
				retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$7$7da11117(
			long retVal,
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature signature = thisJoinPointStaticPart
				.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$com_ibm_itim_workflow_engine_DynamicRoleExecutor$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName(),
				retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$8$17eb3104(
			int retVal,
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature signature = thisJoinPointStaticPart
				.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$com_ibm_itim_workflow_engine_DynamicRoleExecutor$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName(),
				retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$9$f5841317(
			short retVal,
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature signature = thisJoinPointStaticPart
				.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$com_ibm_itim_workflow_engine_DynamicRoleExecutor$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName(),
				retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$10$e3c940b(
			byte retVal,
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature signature = thisJoinPointStaticPart
				.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$com_ibm_itim_workflow_engine_DynamicRoleExecutor$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName(),
				retVal);
	}

	/**
	 * Variant for methods without a return value, so exit is written with no value.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$11$96b80ff(
			org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature signature = thisJoinPointStaticPart
				.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit$com_ibm_itim_workflow_engine_DynamicRoleExecutor$__TRC().exit(
				com.ibm.log.Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName());
	}

	// Guards for the after-returning advice: true when the last entry was traced.
	public static final boolean ajc$if_160() {
		return isLoggable;
	}

	/**
	 * All ten guards return the same flag and take no arguments, so choosing among them does not
	 * change the outcome.
	 */
	public static final boolean ajc$if_161() {
		return isLoggable;
	}

	public static final boolean ajc$if_162() {
		return isLoggable;
	}

	public static final boolean ajc$if_163() {
		return isLoggable;
	}

	public static final boolean ajc$if_164() {
		return isLoggable;
	}

	public static final boolean ajc$if_165() {
		return isLoggable;
	}

	public static final boolean ajc$if_166() {
		return isLoggable;
	}

	public static final boolean ajc$if_167() {
		return isLoggable;
	}

	public static final boolean ajc$if_168() {
		return isLoggable;
	}

	public static final boolean ajc$if_169() {
		return isLoggable;
	}

	/**
	 * Every advice call in DynamicRoleExecutor goes through here. If initialization failed, those
	 * methods throw NoAspectBoundException carrying the stored cause.
	 */
	public static DynamicRoleExecutorEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_workflow_engine_DynamicRoleExecutorEntryExit", initFailureCause);
		}

		return ajc$perSingletonInstance;
	}

	/**
	 * Lets a caller test for the singleton without catching an exception.
	 */
	public static boolean hasAspect() {
		return (ajc$perSingletonInstance != null);
	}

	private static void ajc$postClinit() {
		// Runs only from the static initializer, so the singleton is created once per loaded
		// class.
		ajc$perSingletonInstance = new DynamicRoleExecutorEntryExit();
	}

	/**
	 * Declared without an initializer, so the assignment made by ajc$postClinit in the earlier
	 * static block is kept. An explicit "= null" here would run after that block and clear it.
	 */
	public static DynamicRoleExecutorEntryExit ajc$perSingletonInstance;
}
