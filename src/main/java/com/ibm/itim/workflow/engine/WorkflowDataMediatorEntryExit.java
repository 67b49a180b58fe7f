/*
 * Traces entry into and normal return from methods at the DEBUG_MAX level, using a trace logger
 * kept in a static field of WorkflowDataMediator. The static initializer creates the single
 * instance that aspectOf hands out; the field-init method resolves the WorkflowDataMediator class,
 * builds its trace logger and stores it through the set dispatch. The before method checks the
 * logger's level once per call and saves the answer in a shared static flag, which the ajc$if
 * methods return. The exit methods log whatever value was returned, with one overload per
 * primitive type, one for Object and one for void.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class WorkflowDataMediatorEntryExit {
	/**
	 * One static flag for all callers and threads, overwritten on each entry check; it starts
	 * false and stays false until the before method first runs.
	 */
	private static boolean isLoggable;

	/**
	 * Holds whatever the static initializer caught, so aspectOf can report why no instance exists.
	 */
	private static Throwable initFailureCause;
	/**
	 * Set once by postClinit; it stays null only if the static initializer failed.
	 */
	public static WorkflowDataMediatorEntryExit ajc$perSingletonInstance;

	static {
		// The Throwable catch keeps a failure here from aborting class loading; the cause is saved
		// instead.
		try {
			isLoggable = false;
			postClinit();
		} catch (Throwable ex) {
			initFailureCause = ex;
		}
	}

	/**
	 * Must run before the before or exit methods, since they read the logger through the get
	 * dispatch and see only what this method stored.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$com_ibm_itim_workflow_engine_WorkflowDataMediator$__TRC() {
		Class cls = WorkflowDataMediatorEntryExit.traceClass;
		// The resolved class is cached in traceClass, so later calls skip the Class.forName
		// lookup.
		if (cls == null) {
			try {
				cls = Class
						.forName("com.ibm.itim.workflow.engine.WorkflowDataMediator");
			} catch (ClassNotFoundException ex) {
				// A missing WorkflowDataMediator class becomes an Error carrying the lookup's
				// message.
				throw new NoClassDefFoundError(ex.getMessage());
			}
			WorkflowDataMediatorEntryExit.traceClass = cls;
		}

		ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$com_ibm_itim_workflow_engine_WorkflowDataMediator$__TRC(JLogUtil.getTraceLogger(cls));
	}

	/**
	 * Returns the logger field as it stands, with no fallback when nothing has been stored.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$com_ibm_itim_workflow_engine_WorkflowDataMediator$__TRC() {
		return WorkflowDataMediator.ajc$interField$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$com_ibm_itim_workflow_engine_WorkflowDataMediator$__TRC(PDLogger traceLogger) {
		WorkflowDataMediator.ajc$interField$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$__TRC = traceLogger;
	}

	/**
	 * Runs on method entry and decides, for this call and any ajc$if check that follows, whether
	 * tracing is on.
	 */
	public void ajc$before$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// The level test is made fresh on every entry, so a logger level changed at runtime takes
		// effect on the next call.
		isLoggable = WorkflowDataMediatorEntryExit
				.ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$com_ibm_itim_workflow_engine_WorkflowDataMediator$__TRC().isLoggable(Level.DEBUG_MAX);
		// Reading the signature and arguments is skipped unless DEBUG_MAX output is enabled.
		if (WorkflowDataMediatorEntryExit.isLoggable) {
			Signature signature = thisJoinPoint.getSignature();
			WorkflowDataMediatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$com_ibm_itim_workflow_engine_WorkflowDataMediator$__TRC().entry(
					Level.DEBUG_MAX, signature.getDeclaringType().getName(),
					signature.getName(), thisJoinPoint.getArgs());
		}
	}

	/**
	 * Exit methods do not test isLoggable themselves; each one passes the declaring type name,
	 * method name and returned value straight to the logger.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$2$c29bdfb4(Object object, JoinPoint.StaticPart StaticPart) {
		Signature signature = StaticPart.getSignature();
		WorkflowDataMediatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$com_ibm_itim_workflow_engine_WorkflowDataMediator$__TRC().exit(Level.DEBUG_MAX,
				signature.getDeclaringType().getName(), signature.getName(),
				object);
	}

	/**
	 * The boolean, char, double, float, long, int, short and byte overloads all follow this
	 * pattern, so a primitive result reaches the logger without being wrapped in an Object.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$3$8e3a0ceb(boolean flag,
			JoinPoint.StaticPart StaticPart) {
		Signature signature = StaticPart.getSignature();
		WorkflowDataMediatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$com_ibm_itim_workflow_engine_WorkflowDataMediator$__TRC().exit(Level.DEBUG_MAX,
				signature.getDeclaringType().getName(), signature.getName(),
				flag);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart StaticPart) {
		Signature signature = StaticPart.getSignature();
		WorkflowDataMediatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$com_ibm_itim_workflow_engine_WorkflowDataMediator$__TRC().exit(Level.DEBUG_MAX,
				signature.getDeclaringType().getName(), signature.getName(), c);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart StaticPart) {
		Signature signature = StaticPart.getSignature();
		WorkflowDataMediatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$com_ibm_itim_workflow_engine_WorkflowDataMediator$__TRC().exit(Level.DEBUG_MAX,
				signature.getDeclaringType().getName(), signature.getName(), d);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$6$541d1137(float f, JoinPoint.StaticPart StaticPart) {
		Signature signature = StaticPart.getSignature();
		WorkflowDataMediatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$com_ibm_itim_workflow_engine_WorkflowDataMediator$__TRC().exit(Level.DEBUG_MAX,
				signature.getDeclaringType().getName(), signature.getName(), f);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$7$7da11117(long l, JoinPoint.StaticPart StaticPart) {
		Signature signature = StaticPart.getSignature();
		WorkflowDataMediatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$com_ibm_itim_workflow_engine_WorkflowDataMediator$__TRC().exit(Level.DEBUG_MAX,
				signature.getDeclaringType().getName(), signature.getName(), l);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$8$17eb3104(int i, JoinPoint.StaticPart StaticPart) {
		Signature signature = StaticPart.getSignature();
		WorkflowDataMediatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$com_ibm_itim_workflow_engine_WorkflowDataMediator$__TRC().exit(Level.DEBUG_MAX,
				signature.getDeclaringType().getName(), signature.getName(), i);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$9$f5841317(short s, JoinPoint.StaticPart StaticPart) {
		Signature signature = StaticPart.getSignature();
		WorkflowDataMediatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$com_ibm_itim_workflow_engine_WorkflowDataMediator$__TRC().exit(Level.DEBUG_MAX,
				signature.getDeclaringType().getName(), signature.getName(),
				s);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$10$e3c940b(byte b, JoinPoint.StaticPart StaticPart) {
		Signature signature = StaticPart.getSignature();
		WorkflowDataMediatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$com_ibm_itim_workflow_engine_WorkflowDataMediator$__TRC().exit(Level.DEBUG_MAX,
				signature.getDeclaringType().getName(), signature.getName(),
				b);
	}

	/**
	 * For methods that return nothing, only the type and method names are logged.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$11$96b80ff(JoinPoint.StaticPart StaticPart) {
		Signature signature = StaticPart.getSignature();
		WorkflowDataMediatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$com_ibm_itim_workflow_engine_WorkflowDataMediator$__TRC().exit(Level.DEBUG_MAX,
				signature.getDeclaringType().getName(), signature.getName());
	}

	/**
	 * Each ajc$if method returns the same flag, that is, the result of the most recent entry check
	 * on any thread.
	 */
	public static final boolean ajc$if_290() {
		return WorkflowDataMediatorEntryExit.isLoggable;
	}

	public static final boolean ajc$if_291() {
		return WorkflowDataMediatorEntryExit.isLoggable;
	}

	public static final boolean ajc$if_292() {
		return WorkflowDataMediatorEntryExit.isLoggable;
	}

	public static final boolean ajc$if_293() {
		return WorkflowDataMediatorEntryExit.isLoggable;
	}

	public static final boolean ajc$if_294() {
		return WorkflowDataMediatorEntryExit.isLoggable;
	}

	public static final boolean ajc$if_295() {
		return WorkflowDataMediatorEntryExit.isLoggable;
	}

	public static final boolean ajc$if_296() {
		return WorkflowDataMediatorEntryExit.isLoggable;
	}

	public static final boolean ajc$if_297() {
		return WorkflowDataMediatorEntryExit.isLoggable;
	}

	public static final boolean ajc$if_298() {
		return WorkflowDataMediatorEntryExit.isLoggable;
	}

	public static final boolean ajc$if_299() {
		return WorkflowDataMediatorEntryExit.isLoggable;
	}

	/**
	 * Throws NoAspectBoundException when the static initializer failed, passing along the saved
	 * cause so the original error is not lost.
	 */
	public static WorkflowDataMediatorEntryExit aspectOf() {
		if (WorkflowDataMediatorEntryExit.ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException(
					"com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit",
					initFailureCause);
		} else {
			return WorkflowDataMediatorEntryExit.ajc$perSingletonInstance;
		}
	}

	/**
	 * Reports availability without throwing, unlike aspectOf.
	 */
	public static boolean hasAspect() {
		if (WorkflowDataMediatorEntryExit.ajc$perSingletonInstance != null) {
			return true;
		} else {
			return false;
		}
	}

	private static void postClinit() {
		WorkflowDataMediatorEntryExit.ajc$perSingletonInstance = new WorkflowDataMediatorEntryExit();
	}

	/**
	 * Package-visible cache for the WorkflowDataMediator class; it is null until the field-init
	 * method first resolves the class.
	 */
	static Class traceClass;
}
