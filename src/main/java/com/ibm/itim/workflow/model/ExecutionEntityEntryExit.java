/*
 * Writes method entry and exit records for ExecutionEntity to a PDLogger at DEBUG_MAX, through one
 * shared instance that callers reach with aspectOf. beforeEntry checks whether DEBUG_MAX is
 * loggable and stores the answer in the static isLoggable flag, which every isAdviceEnabled method
 * returns. Callers test one of those methods before calling an afterReturning method, so exit
 * records follow the most recent entry check. The logger itself lives in a public static field of
 * ExecutionEntity, filled by initTraceLogger.
 */
package com.ibm.itim.workflow.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ExecutionEntityEntryExit {
    /**
     * Shared by all callers and threads; each beforeEntry call overwrites it.
     */
    private static boolean isLoggable = false;

    /**
     * Holds whatever the static initializer threw while creating the instance, so aspectOf can
     * report it.
     */
    private static Throwable initFailureCause;

    public ExecutionEntityEntryExit() {
        super();
    }

    // Sets the trace logger of ExecutionEntity that the advice below writes to
    public static void initTraceLogger() {
        setTraceLogger(JLogUtil.getTraceLogger(ExecutionEntity.class));
    }

    public static PDLogger getTraceLogger() {
        return ExecutionEntity.entryExitTraceLogger;
    }

    public static void setTraceLogger(PDLogger logger) {
        ExecutionEntity.entryExitTraceLogger = logger;
    }

    public void beforeEntry(JoinPoint jp) {
        // getTraceLogger must already return a logger, or this throws NullPointerException; the
        // static block of ExecutionEntity calls initTraceLogger first to ensure that.
        isLoggable = getTraceLogger().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature sig = jp.getSignature();
            // Logs the declaring type name, the method name and the arguments captured in the join
            // point.
            getTraceLogger().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), jp.getArgs());
        }
    }

    /**
     * These overloads differ only in the type of result, and none re-checks the level, so callers
     * must test an isAdviceEnabled method first.
     */
    public void afterReturningObject(Object result, JoinPoint.StaticPart jpsp) {
        Signature sig = jpsp.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void afterReturningBoolean(boolean result, JoinPoint.StaticPart jpsp) {
        Signature sig = jpsp.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void afterReturningChar(char result, JoinPoint.StaticPart jpsp) {
        Signature sig = jpsp.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void afterReturningDouble(double result, JoinPoint.StaticPart jpsp) {
        Signature sig = jpsp.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void afterReturningFloat(float result, JoinPoint.StaticPart jpsp) {
        Signature sig = jpsp.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void afterReturningLong(long result, JoinPoint.StaticPart jpsp) {
        Signature sig = jpsp.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void afterReturningInt(int result, JoinPoint.StaticPart jpsp) {
        Signature sig = jpsp.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void afterReturningShort(short result, JoinPoint.StaticPart jpsp) {
        Signature sig = jpsp.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void afterReturningByte(byte result, JoinPoint.StaticPart jpsp) {
        Signature sig = jpsp.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    /**
     * Void methods log an exit with no result value.
     */
    public void afterReturningVoid(JoinPoint.StaticPart jpsp) {
        Signature sig = jpsp.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

    /**
     * All ten isAdviceEnabled methods return the same flag, so which one a caller picks does not
     * change the outcome.
     */
    public final static boolean isAdviceEnabled420() {
        return isLoggable;
    }

    public final static boolean isAdviceEnabled421() {
        return isLoggable;
    }

    public final static boolean isAdviceEnabled422() {
        return isLoggable;
    }

    public final static boolean isAdviceEnabled423() {
        return isLoggable;
    }

    public final static boolean isAdviceEnabled424() {
        return isLoggable;
    }

    public final static boolean isAdviceEnabled425() {
        return isLoggable;
    }

    public final static boolean isAdviceEnabled426() {
        return isLoggable;
    }

    public final static boolean isAdviceEnabled427() {
        return isLoggable;
    }

    public final static boolean isAdviceEnabled428() {
        return isLoggable;
    }

    public final static boolean isAdviceEnabled429() {
        return isLoggable;
    }

    public static ExecutionEntityEntryExit aspectOf() {
        // Null only when the static initializer failed, in which case the thrown exception carries
        // the recorded cause.
        if (singletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_workflow_model_ExecutionEntityEntryExit", initFailureCause);
        }
        return singletonInstance;
    }

    public static boolean hasAspect() {
        return singletonInstance != null;
    }

    private static void postClinit() {
        singletonInstance = new ExecutionEntityEntryExit();
    }

    static {
        try {
            isLoggable = false;
            // Any failure while creating the instance is caught and kept rather than propagated,
            // leaving singletonInstance null.
            postClinit();
        } catch (Throwable throwable) {
            initFailureCause = throwable;
        }
    }
    /**
     * Declared without an initializer, so the value set by postClinit in the static block above is
     * kept.
     */
    public static ExecutionEntityEntryExit singletonInstance;

}
