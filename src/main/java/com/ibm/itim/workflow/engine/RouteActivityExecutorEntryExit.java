/*
 * Holds the tracing advice for RouteActivityExecutor in a single aspect instance. The before
 * advice asks the trace logger whether Level.DEBUG_MAX is enabled and stores the answer in the
 * static isLoggable; if it is enabled, it logs the method entry with its arguments. Callers then
 * test that flag through an ajc$if method and only then call an after-returning advice, which logs
 * the exit with the return value. The logger itself lives in a static field of
 * RouteActivityExecutor, set once while that class initializes and read through the get-dispatch
 * method. aspectOf hands out the singleton, or reports why creating it failed.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class RouteActivityExecutorEntryExit {
	/**
	 * Shared by all threads and both traced methods. Each before call overwrites it, and the exit
	 * check reads whatever the most recent before call stored.
	 */
	private static boolean isLoggable;
	/**
	 * Keeps what the static initializer caught, so aspectOf can attach it to
	 * NoAspectBoundException.
	 */
	private static Throwable initFailureCause;
	public static RouteActivityExecutorEntryExit ajc$perSingletonInstance;

	/**
	 * Called from RouteActivityExecutor's static initializer. Class.forName on that class during
	 * its own initialization, by the same thread, returns the class without running the
	 * initializer again. A missing class is rethrown as NoClassDefFoundError.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$com_ibm_itim_workflow_engine_RouteActivityExecutor$__TRC() {
		Class clazz = routeActivityExecutorClass;

		if (clazz == null) {
			try {
				clazz = Class.forName("com.ibm.itim.workflow.engine.RouteActivityExecutor");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

			routeActivityExecutorClass = clazz;
		}

		ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$com_ibm_itim_workflow_engine_RouteActivityExecutor$__TRC(JLogUtil.getTraceLogger(clazz));
	}

	/**
	 * Caches the class found by the init method, so a later call skips Class.forName.
	 */
	static Class routeActivityExecutorClass;

	/**
	 * Every advice reads the logger through here. It is null until the init method has run.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$com_ibm_itim_workflow_engine_RouteActivityExecutor$__TRC() {
		return RouteActivityExecutor.ajc$interField$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$com_ibm_itim_workflow_engine_RouteActivityExecutor$__TRC(PDLogger logger) {
		RouteActivityExecutor.ajc$interField$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$__TRC = logger;
	}

	/**
	 * Besides logging the entry, this is what decides, for the whole class, whether the following
	 * exit gets logged.
	 */
	public void ajc$before$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$1$cd102c33(JoinPoint jp) {
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$com_ibm_itim_workflow_engine_RouteActivityExecutor$__TRC().isLoggable(Level.DEBUG_MAX);

		if (isLoggable) {
			Signature sig = jp.getSignature();

			ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$com_ibm_itim_workflow_engine_RouteActivityExecutor$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), jp.getArgs());
		}

	}

	/**
	 * Logs the exit without checking isLoggable itself, since the caller has already tested the
	 * flag. execute uses this Object variant, so its ProcessResult becomes the logged return
	 * value.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$2$c29bdfb4(Object flowRes,
			JoinPoint.StaticPart enclosingSjp) {
		Signature sig = enclosingSjp.getSignature();

		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$com_ibm_itim_workflow_engine_RouteActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(),
				sig.getName(),
				flowRes);
	}

	/**
	 * This and the following char, double, float, long, int, short and byte variants repeat the
	 * Object version for one primitive return type each. transationSupport calls the int variant.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$3$8e3a0ceb(boolean flowRes,
			JoinPoint.StaticPart enclosingSjp) {
		Signature sig = enclosingSjp.getSignature();

		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$com_ibm_itim_workflow_engine_RouteActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(),
				sig.getName(),
				flowRes);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$4$d4b5197d(char flowRes, JoinPoint.StaticPart enclosingSjp) {
		Signature sig = enclosingSjp.getSignature();

		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$com_ibm_itim_workflow_engine_RouteActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(),
				sig.getName(),
				flowRes);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$5$72ba8b62(double flowRes,
			JoinPoint.StaticPart enclosingSjp) {
		Signature sig = enclosingSjp.getSignature();

		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$com_ibm_itim_workflow_engine_RouteActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(),
				sig.getName(),
				flowRes);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$6$541d1137(float flowRes,
			JoinPoint.StaticPart enclosingSjp) {
		Signature sig = enclosingSjp.getSignature();

		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$com_ibm_itim_workflow_engine_RouteActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(),
				sig.getName(),
				flowRes);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$7$7da11117(long flowRes,
			JoinPoint.StaticPart enclosingSjp) {
		Signature sig = enclosingSjp.getSignature();

		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$com_ibm_itim_workflow_engine_RouteActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(),
				sig.getName(),
				flowRes);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$8$17eb3104(int flowRes, JoinPoint.StaticPart enclosingSjp) {
		Signature sig = enclosingSjp.getSignature();

		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$com_ibm_itim_workflow_engine_RouteActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(),
				sig.getName(),
				flowRes);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$9$f5841317(short flowRes,
			JoinPoint.StaticPart enclosingSjp) {
		Signature sig = enclosingSjp.getSignature();

		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$com_ibm_itim_workflow_engine_RouteActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(),
				sig.getName(),
				flowRes);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$10$e3c940b(byte flowRes, JoinPoint.StaticPart enclosingSjp) {
		Signature sig = enclosingSjp.getSignature();

		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$com_ibm_itim_workflow_engine_RouteActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(),
				sig.getName(),
				flowRes);
	}

	/**
	 * Logs an exit with no return value, for methods that return nothing.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$11$96b80ff(JoinPoint.StaticPart enclosingSjp) {
		Signature sig = enclosingSjp.getSignature();

		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$com_ibm_itim_workflow_engine_RouteActivityExecutor$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
	}

	/**
	 * Every ajc$if method returns the same shared flag. execute checks _130 and transationSupport
	 * checks _136.
	 */
	public static final boolean ajc$if_130() {
		return isLoggable;
	}

	public static final boolean ajc$if_131() {
		return isLoggable;
	}

	public static final boolean ajc$if_132() {
		return isLoggable;
	}

	public static final boolean ajc$if_133() {
		return isLoggable;
	}

	public static final boolean ajc$if_134() {
		return isLoggable;
	}

	public static final boolean ajc$if_135() {
		return isLoggable;
	}

	public static final boolean ajc$if_136() {
		return isLoggable;
	}

	public static final boolean ajc$if_137() {
		return isLoggable;
	}

	public static final boolean ajc$if_138() {
		return isLoggable;
	}

	public static final boolean ajc$if_139() {
		return isLoggable;
	}

	/**
	 * Throws NoAspectBoundException when the static initializer failed to create the instance,
	 * with the cause that initializer caught.
	 */
	public static RouteActivityExecutorEntryExit aspectOf() {
		if (RouteActivityExecutorEntryExit.ajc$perSingletonInstance == null)
			throw new NoAspectBoundException("com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit",
					RouteActivityExecutorEntryExit.initFailureCause);
		else
			return RouteActivityExecutorEntryExit.ajc$perSingletonInstance;
	}

	/**
	 * Reports whether postClinit stored the instance, without throwing the way aspectOf does.
	 */
	public static boolean hasAspect() {
		if (RouteActivityExecutorEntryExit.ajc$perSingletonInstance != null)
			return true;
		else
			return false;
	}

	private static void postClinit() {
		RouteActivityExecutorEntryExit.ajc$perSingletonInstance = new RouteActivityExecutorEntryExit();
	}

	static {
		// Any Throwable, errors included, is caught so that loading this class still succeeds. The
		// failure then shows up on the first aspectOf call, which is the first traced method call.
		try {
			// Exit logging starts off and stays off until a before advice finds DEBUG_MAX enabled.
			isLoggable = false;
			postClinit();
		} catch (Throwable exception) {
			RouteActivityExecutorEntryExit.initFailureCause = exception;
		}
	}
}
