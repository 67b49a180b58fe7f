/*
 * Supplies entry and exit tracing for SubprocessActivityExecutor, driven by AspectJ join point
 * data. A single instance is created when the class initializes and is handed out by aspectOf; if
 * creating it threw, the cause is kept and aspectOf reports it. The trace logger is not stored
 * here but read from and written to SubprocessActivityExecutor.logger, so both classes share it.
 * enterTrace records whether DEBUG_MAX is enabled in a static flag, which the isLoggable accessors
 * return, so it must run before they give a current answer.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class SubprocessActivityExecutorEntryExit {

    /**
     * Resets the shared logger to the one JLogUtil gives for SubprocessActivityExecutor, replacing
     * anything set earlier through setTraceLogger.
     */
    public static void initTraceLogger() {
        setTraceLogger(JLogUtil.getTraceLogger(SubprocessActivityExecutor.class));
    }

    // the trace logger is held by SubprocessActivityExecutor.logger
    public static PDLogger getTraceLogger() {
    	return SubprocessActivityExecutor.logger;
    }

    public static void setTraceLogger(PDLogger logger) {
    	SubprocessActivityExecutor.logger = logger;
    }
    
	/**
	 * Checks the level and, when it is enabled, logs the entry with the declaring class name,
	 * method name and argument array taken from the join point. The result of the check goes into
	 * the static flag shared by all callers, so the flag reflects whichever call ran last.
	 */
	public void enterTrace(JoinPoint jp) {
		isLoggable = getTraceLogger().isLoggable(Level.DEBUG_MAX);
		if(isLoggable) {
			Signature sig = jp.getSignature();
			getTraceLogger().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
				jp.getArgs());
		}
	}

	/**
	 * Logs the exit with the returned value. None of the exit variants checks the level. They
	 * differ only in the result's type, and exitWithVoid passes no result.
	 */
	public void exitWithObject(Object result, JoinPoint.StaticPart tjp) {
		Signature sig = tjp.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), result);
	}

	public void exitWithBoolean(boolean result, JoinPoint.StaticPart tjp) {
		Signature sig = tjp.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), result);
	}

	public void exitWithChar(char result, JoinPoint.StaticPart tjp) {
		Signature sig = tjp.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), result);
	}

	public void exitWithDouble(double result, JoinPoint.StaticPart tjp) {
		Signature sig = tjp.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), result);
	}

	public void exitWithFloat(float result, JoinPoint.StaticPart tjp) {
		Signature sig = tjp.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), result);
	}

	public void exitWithLong(long result, JoinPoint.StaticPart tjp) {
		Signature sig = tjp.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), result);
	}

	public void exitWithInt(int result, JoinPoint.StaticPart tjp) {
		Signature sig = tjp.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), result);
	}

	public void exitWithShort(short result, JoinPoint.StaticPart tjp) {
		Signature sig = tjp.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), result);
	}

	public void exitWithByte(byte result, JoinPoint.StaticPart tjp) {
		Signature sig = tjp.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), result);
	}

	public void exitWithVoid(JoinPoint.StaticPart tjp) {
		Signature sig = tjp.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName());
	}

	/**
	 * All ten accessors return the same flag as last set by enterTrace; it is false until
	 * enterTrace first runs.
	 */
	public static final boolean isLoggable170() {return isLoggable;}
	public static final boolean isLoggable171() {return isLoggable;}
	public static final boolean isLoggable172() {return isLoggable;}
	public static final boolean isLoggable173() {return isLoggable;}
	public static final boolean isLoggable174() {return isLoggable;}
	public static final boolean isLoggable175() {return isLoggable;}
	public static final boolean isLoggable176() {return isLoggable;}
	public static final boolean isLoggable177() {return isLoggable;}
	public static final boolean isLoggable178() {return isLoggable;}
	public static final boolean isLoggable179() {return isLoggable;}
	private static boolean isLoggable = false;

	private static Throwable initFailureCause;

	/**
	 * When the static initializer failed to create the instance, this throws
	 * NoAspectBoundException carrying initFailureCause rather than returning null.
	 */
	public static SubprocessActivityExecutorEntryExit aspectOf() {
		if (SubprocessActivityExecutorEntryExit.perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_workflow_engine_SubprocessActivityExecutorEntryExit", initFailureCause);
		}
		return SubprocessActivityExecutorEntryExit.perSingletonInstance;
	}

	public static boolean hasAspect() {
		return SubprocessActivityExecutorEntryExit.perSingletonInstance != null;
	}

	static {
		// Any Throwable from creating the instance is caught and saved so that class loading still
		// completes. The failure shows up later from aspectOf, and hasAspect returns false.
		try {
			postClinit();
		} catch (Throwable th) {
			initFailureCause = th;
		}
	}

	/**
	 * It is public and non-final, so it can be replaced or cleared from outside; aspectOf and
	 * hasAspect read it on every call.
	 */
	public static SubprocessActivityExecutorEntryExit perSingletonInstance;

	private static void postClinit() {
		SubprocessActivityExecutorEntryExit.perSingletonInstance = new SubprocessActivityExecutorEntryExit();
	}
}
