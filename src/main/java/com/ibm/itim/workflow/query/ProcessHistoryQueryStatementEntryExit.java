/*
 * Supplies entry and exit tracing at DEBUG_MAX for ProcessHistoryQueryStatement through one
 * singleton created in this class's static initializer. ProcessHistoryQueryStatement's static
 * initializer calls the field-init method, which loads that class and stores a trace logger from
 * JLogUtil into its public static field; the get and set dispatch methods are the only access
 * paths used here. On each traced call the before advice reads the logger's level into a static
 * flag, the traced method tests that flag through an ajc$if method, and the matching
 * afterReturning method writes the exit record. So the logger must be assigned before the first
 * traced call, and aspectOf must succeed.
 */
package com.ibm.itim.workflow.query;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ProcessHistoryQueryStatementEntryExit {

	/**
	 * Class-wide, not per call or per thread: each before advice overwrites it, and every ajc$if
	 * method returns it.
	 */
	private static boolean isLoggable = false;

    /**
     * Holds whatever postClinit threw, so aspectOf can report it instead of a bare missing aspect.
     */
    private static Throwable initFailureCause = null;

    /**
     * Stays null if postClinit failed; aspectOf and hasAspect both test it.
     */
    public static ProcessHistoryQueryStatementEntryExit ajc$perSingletonInstance;

    static {
        try {
            // Failure is caught rather than propagated so the class still loads and the cause is
            // kept for aspectOf.
            postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }
    
    public static void ajc$interFieldInit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatement$__TRC() {
        // Reuses the cached Class when present; otherwise it is loaded by name once and cached in
        // the field below.
        Class cl = class$com$ibm$itim$workflow$query$ProcessHistoryQueryStatement;
        if (cl == null) {
            try {
                cl = Class.forName("com.ibm.itim.workflow.query.ProcessHistoryQueryStatement");
            } catch (ClassNotFoundException e) {
                // A missing class is turned into an Error, carrying only the original message.
                throw new NoClassDefFoundError(e.getMessage());
            }
            class$com$ibm$itim$workflow$query$ProcessHistoryQueryStatement = cl;
        }
        // The logger is keyed by the traced class, not by this one, and written into the traced
        // class's field.
        ajc$interFieldSetDispatch$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatement$__TRC(JLogUtil.getTraceLogger(cl));
    }
    
    @SuppressWarnings("rawtypes")
	static Class class$com$ibm$itim$workflow$query$ProcessHistoryQueryStatement;

    /**
     * Returns the field as currently set, which is null until the field-init method has run.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatement$__TRC() {
        return ProcessHistoryQueryStatement.ajc$interField$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatement$__TRC(PDLogger traceLogger) {
        ProcessHistoryQueryStatement.ajc$interField$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$__TRC = traceLogger;
    }

    /**
     * Getting the signature and arguments is skipped when DEBUG_MAX is off, so a disabled trace
     * costs only the level check.
     */
    public void ajc$before$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$1$cd102c33(final JoinPoint joinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatement$__TRC().isLoggable(com.ibm.log.Level.DEBUG_MAX);
        if (isLoggable) {
            Signature sig = joinPoint.getSignature();
            // The entry record names the declaring type and method and includes the call's
            // arguments, none for getStatement.
            ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatement$__TRC().entry(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                    joinPoint.getArgs());
        }
    }

    /**
     * Exit hook for methods returning an object, logged with the returned value, such as the SQL
     * string from getStatement.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$2$c29bdfb4(final Object obj, final JoinPoint.StaticPart jps) {
        Signature sig = jps.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
    }

    /**
     * Same pattern for boolean returns; the variants below cover char, double, float, long, int,
     * short and byte in turn.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$3$8e3a0ceb(final boolean value, final JoinPoint.StaticPart jps) {
        Signature sig = jps.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), value);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$4$d4b5197d(final char value, final JoinPoint.StaticPart jps) {
        Signature sig = jps.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), value);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$5$72ba8b62(final double value, final JoinPoint.StaticPart jps) {
        Signature sig = jps.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), value);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$6$541d1137(final float value, final JoinPoint.StaticPart jps) {
        Signature sig = jps.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), value);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$7$7da11117(final long value, final JoinPoint.StaticPart jps) {
        Signature sig = jps.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), value);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$8$17eb3104(final int value, final JoinPoint.StaticPart jps) {
        Signature sig = jps.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), value);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$9$f5841317(final short value, final JoinPoint.StaticPart jps) {
        Signature sig = jps.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), value);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$10$e3c940b(final byte value, final JoinPoint.StaticPart jps) {
        Signature sig = jps.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), value);
    }

    /**
     * Variant for void methods: the exit record carries no value.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$11$96b80ff(final JoinPoint.StaticPart jps) {
        Signature sig = jps.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

    /**
     * All ten ajc$if methods return the same flag; getStatement consults ajc$if_320 before its
     * exit hook.
     */
    public final static boolean ajc$if_320() {
        return isLoggable;
    }

    public final static boolean ajc$if_321() {
        return isLoggable;
    }

    public final static boolean ajc$if_322() {
        return isLoggable;
    }

    public final static boolean ajc$if_323() {
        return isLoggable;
    }

    public final static boolean ajc$if_324() {
        return isLoggable;
    }

    public final static boolean ajc$if_325() {
        return isLoggable;
    }

    public final static boolean ajc$if_326() {
        return isLoggable;
    }

    public final static boolean ajc$if_327() {
        return isLoggable;
    }

    public final static boolean ajc$if_328() {
        return isLoggable;
    }

    public final static boolean ajc$if_329() {
        return isLoggable;
    }

    public static ProcessHistoryQueryStatementEntryExit aspectOf() {
        // Throws with initFailureCause attached, so a failed static initializer shows its original
        // error at the first traced call.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit",
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets a caller check for the singleton without triggering the exception from aspectOf.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Runs from the static initializer; anything it throws is recorded in initFailureCause.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new ProcessHistoryQueryStatementEntryExit();
    }
}
