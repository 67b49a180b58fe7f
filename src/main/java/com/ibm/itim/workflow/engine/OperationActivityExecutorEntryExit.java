/*
 * Traces entry to and exit from OperationActivityExecutor methods at DEBUG_MAX, through a trace
 * logger kept in a static field of that class. One instance is created during class initialization
 * and handed out by aspectOf. The before advice asks the logger whether DEBUG_MAX is enabled,
 * stores the answer in the shared isLoggable flag, and logs the declaring type, method name and
 * arguments. The if() tests return that flag, and an after-returning advice for each return type
 * logs the exit with its result. The logger field must be set through the init method before any
 * advice runs.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class OperationActivityExecutorEntryExit {

	// set by the entry advice, read by the pointcut if() tests
	private static boolean isLoggable;

	/**
	 * Holds whatever was thrown while the singleton was being created, so that aspectOf can report
	 * it as the cause instead of losing it.
	 */
	private static Throwable initFailureCause;

	public static OperationActivityExecutorEntryExit ajc$perSingletonInstance;

	/**
	 * Caches the Class found by name, so later init calls skip the forName lookup.
	 */
	static Class operationActivityExecutorClass;

	static {
		// Any Throwable from creating the instance is caught here so that class initialization
		// itself does not fail. The instance then stays null and aspectOf throws.
		try {
			isLoggable = false;
			ajc$postClinit();
		} catch (Throwable th) {
			initFailureCause = th;
		}
	}

	/**
	 * Resolves the target class, reusing the cached Class when one is present. It then gets that
	 * class's trace logger from JLogUtil and stores it in the target's static field. A class that
	 * cannot be found surfaces as NoClassDefFoundError, carrying the lookup's message.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_OperationActivityExecutor$__TRC() {

		Class clazz = operationActivityExecutorClass;
		if (clazz == null) {
			try {
				clazz = Class
						.forName("com.ibm.itim.workflow.engine.OperationActivityExecutor");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			operationActivityExecutorClass = clazz;
		}

		OperationActivityExecutorEntryExit
				.ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_OperationActivityExecutor$__TRC(JLogUtil.getTraceLogger(clazz));
	}

	/**
	 * Reads the logger straight from the static field on the target class. Every advice
	 * dereferences the result, so running one before the init method has stored a logger ends in
	 * NullPointerException.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_OperationActivityExecutor$__TRC() {
		return OperationActivityExecutor.ajc$interField$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_OperationActivityExecutor$__TRC(PDLogger traceLogger) {
		OperationActivityExecutor.ajc$interField$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$__TRC = traceLogger;
	}

	/**
	 * Recomputes the flag on every advised entry, so switching DEBUG_MAX on or off takes effect at
	 * the next call. The flag is one static value shared by all advised methods and threads, so
	 * the if() tests see whatever the most recent entry computed.
	 */
	public void ajc$before$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {

		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_OperationActivityExecutor$__TRC()
				.isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {

			Signature JP = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_OperationActivityExecutor$__TRC()
					.entry(Level.DEBUG_MAX,
					JP.getDeclaringType().getName(), JP.getName(),
					thisJoinPoint.getArgs());
		}
	}

	/**
	 * Logs the exit of a method that returns a reference type. Only the static part of the join
	 * point is needed, because the exit record uses just the declaring type and method name plus
	 * the returned value.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$2$c29bdfb4(Object res,
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_OperationActivityExecutor$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
						JP.getName(), res);

	}

	/**
	 * Works like the Object variant. One overload follows for each primitive return type (boolean
	 * here, then char, double, float, long, int, short and byte), and each hands its own primitive
	 * type to exit.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$3$8e3a0ceb(boolean res,
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_OperationActivityExecutor$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
						JP.getName(), res);

	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$4$d4b5197d(char res,
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_OperationActivityExecutor$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
						JP.getName(), res);

	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$5$72ba8b62(double res,
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_OperationActivityExecutor$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
						JP.getName(), res);

	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$6$541d1137(float res,
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_OperationActivityExecutor$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
						JP.getName(), res);

	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$7$7da11117(long res,
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_OperationActivityExecutor$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
						JP.getName(), res);

	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$8$17eb3104(int res,
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_OperationActivityExecutor$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
						JP.getName(), res);

	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$9$f5841317(short res,
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_OperationActivityExecutor$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
						JP.getName(), res);

	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$10$e3c940b(byte res,
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_OperationActivityExecutor$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
						JP.getName(), res);

	}

	/**
	 * Handles methods that return nothing: the three-argument exit call records only the type and
	 * method names.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$11$96b80ff(
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_OperationActivityExecutor$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
				JP.getName());

	}

	/**
	 * Each of these ten tests returns the flag as last set by the entry advice.
	 */
	public static final boolean ajc$if_300() {
		return isLoggable;
	}

	public static final boolean ajc$if_301() {
		return isLoggable;
	}

	public static final boolean ajc$if_302() {
		return isLoggable;
	}

	public static final boolean ajc$if_303() {
		return isLoggable;
	}

	public static final boolean ajc$if_304() {
		return isLoggable;
	}

	public static final boolean ajc$if_305() {
		return isLoggable;
	}

	public static final boolean ajc$if_306() {
		return isLoggable;
	}

	public static final boolean ajc$if_307() {
		return isLoggable;
	}

	public static final boolean ajc$if_308() {
		return isLoggable;
	}

	public static final boolean ajc$if_309() {
		return isLoggable;
	}

	public OperationActivityExecutorEntryExit() {
		super();
	}

	/**
	 * Returns the single instance. When the static initializer could not create it, this throws
	 * NoAspectBoundException with the stored failure as the cause.
	 */
	public static OperationActivityExecutorEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException(
					"com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit",
					initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Reports whether the singleton exists, without throwing the way aspectOf does.
	 */
	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called only from the static initializer, so the instance is created once per load of this
	 * class.
	 */
	private static void ajc$postClinit() {
		OperationActivityExecutorEntryExit.ajc$perSingletonInstance = new OperationActivityExecutorEntryExit();
	}

}
