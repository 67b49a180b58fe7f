/*
 * Traces entry to and normal return from methods of WorkflowProcessHistoryQuery through one
 * PDLogger, which lives in a static field on that class and is read and written only through the
 * two dispatch methods here. The before advice asks the logger whether DEBUG_MAX is enabled and
 * caches the answer in isLoggable. When the answer is yes, it also logs the declaring type, the
 * method name and the arguments. The ajc$if tests return that cached flag, so callers can decide
 * whether to call one of the typed afterReturning advices, which log unconditionally. The logger
 * must be installed by the init method before any advice runs, and every advice is reached through
 * the singleton returned by aspectOf.
 */
package com.ibm.itim.workflow.query;

public class WorkflowProcessHistoryQueryEntryExit {
    /**
     * This method initializes the static trace logger in the target class.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQuery$__TRC () {
        // The target Class is cached in historyQueryClass, so the lookup by name runs only while
        // that cache is still null.
        Class tmpClass = WorkflowProcessHistoryQueryEntryExit.historyQueryClass;
        if ( tmpClass == null ) {
            try {
                tmpClass = Class.forName("com.ibm.itim.workflow.query.WorkflowProcessHistoryQuery");
            } catch (ClassNotFoundException e) {
                // A missing target class becomes an Error that carries the original message, so
                // callers need not declare the checked ClassNotFoundException.
                throw new NoClassDefFoundError(e.getMessage());
            }
            WorkflowProcessHistoryQueryEntryExit.historyQueryClass = tmpClass;
        }
        // Stores a trace logger built for the target class into the field on that class; every
        // advice below reads this field, so this call must come first.
        ajc$interFieldSetDispatch$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQuery$__TRC (com.ibm.itim.logging.JLogUtil.getTraceLogger(tmpClass));
    }
    
    /**
     * getter for the PDLogger field declared on the target class.
     */
    public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQuery$__TRC () {
        // Every advice reads the logger through here on each call, so a logger replaced through
        // the setter takes effect at the next traced call.
        return WorkflowProcessHistoryQuery.ajc$interField$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$__TRC;
    }
    
    /**
     * setter for the PDLogger field declared on the target class.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQuery$__TRC (com.ibm.log.PDLogger logger) {
        WorkflowProcessHistoryQuery.ajc$interField$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$__TRC = logger;
    }
    
    /**
     * Shared by all threads and all traced methods: each before-advice call writes it and the
     * ajc$if tests read it, so an exit decision reflects the most recent entry check made anywhere
     * in the traced class.
     */
    private static boolean isLoggable = false;
    /**
     * Holds whatever the static initializer caught while creating the singleton; aspectOf passes
     * it into NoAspectBoundException so the cause is kept.
     */
    private static Throwable initFailureCause;

    public void ajc$before$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$1$cd102c33(org.aspectj.lang.JoinPoint thisJoinPoint) {
        // The level is checked again on every entry, even while tracing is off, so switching
        // DEBUG_MAX on or off at runtime takes effect at the next traced method entry.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQuery$__TRC().isLoggable(
            com.ibm.log.Level.DEBUG_MAX);
        if (isLoggable) {
            // The signature and the argument lookups happen only when tracing is enabled, so
            // untraced calls skip that work.
            org.aspectj.lang.Signature signature = thisJoinPoint
                .getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQuery$__TRC()
                .entry(com.ibm.log.Level.DEBUG_MAX,
                    signature.getDeclaringType().getName(),
                    signature.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Logs the exit with the returned object and does not check the level itself, relying on
     * callers to consult an ajc$if test first. Only the static part of the join point is needed,
     * because the exit record uses the signature and the return value but not the arguments.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$2$c29bdfb4(Object retVal,
        org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart
            .getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQuery$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(), retVal);
    }

    /**
     * Same as the Object variant but takes a boolean; the variants that follow repeat it for char,
     * double, float, long, int, short and byte, so each return type has its own matching advice.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$3$8e3a0ceb(boolean retVal,
        org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart
            .getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQuery$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(), retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$4$d4b5197d(char retVal,
        org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart
            .getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQuery$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(), retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$5$72ba8b62(double retVal,
        org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart
            .getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQuery$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(), retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$6$541d1137(float retVal,
        org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart
            .getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQuery$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(), retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$7$7da11117(long retVal,
        org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart
            .getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQuery$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(), retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$8$17eb3104(int retVal,
        org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart
            .getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQuery$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(), retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$9$f5841317(short retVal,
        org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart
            .getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQuery$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(), retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$10$e3c940b(byte retVal,
        org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart
            .getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQuery$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(), retVal);
    }

    /**
     * For methods with no return value, the exit record carries only the declaring type and the
     * method name.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$11$96b80ff(
        org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart
            .getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQuery$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName());
    }

    // if() pointcut tests: each reports whether entry tracing was enabled.
    public static final boolean ajc$if_340() {
        // There are ten such tests, numbered 340 through 349, and each returns the same shared
        // flag, so every guarded exit point follows the last entry check.
        return isLoggable;
    }

    public static final boolean ajc$if_341() {
        return isLoggable;
    }

    public static final boolean ajc$if_342() {
        return isLoggable;
    }

    public static final boolean ajc$if_343() {
        return isLoggable;
    }

    public static final boolean ajc$if_344() {
        return isLoggable;
    }

    public static final boolean ajc$if_345() {
        return isLoggable;
    }

    public static final boolean ajc$if_346() {
        return isLoggable;
    }

    public static final boolean ajc$if_347() {
        return isLoggable;
    }

    public static final boolean ajc$if_348() {
        return isLoggable;
    }

    public static final boolean ajc$if_349() {
        return isLoggable;
    }

    public static WorkflowProcessHistoryQueryEntryExit aspectOf() {
        // The instance is null when the static initializer failed to create it, and in that case
        // the recorded cause is attached to the thrown exception.
        if (ajc$perSingletonInstance == null) {
            throw new org.aspectj.lang.NoAspectBoundException(
                "com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit",
                initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        // Lets callers test for the singleton without triggering the NoAspectBoundException that
        // aspectOf would throw.
        return ajc$perSingletonInstance != null;
    }

    // Implementation - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    public static WorkflowProcessHistoryQueryEntryExit ajc$perSingletonInstance;

    /**
     * Cache for the target Class, filled lazily by the init method and null until its first call.
     */
    static Class historyQueryClass;
    // A static block wrapping a call to the postClinit method.
    static {
        try {
            // isLoggable starts false, so an ajc$if test that runs before any entry advice reports
            // tracing as off.
            isLoggable = false;
            postClinit();
        } catch (Throwable t) {
            // Any Throwable, including Errors, is kept rather than rethrown, so class
            // initialization still succeeds and the failure surfaces later, from aspectOf.
            initFailureCause = t;
        }
    }

    private static void postClinit() {
        // One instance serves every join point; each advice call reaches it through aspectOf.
        ajc$perSingletonInstance = new WorkflowProcessHistoryQueryEntryExit();
    
    }
}
