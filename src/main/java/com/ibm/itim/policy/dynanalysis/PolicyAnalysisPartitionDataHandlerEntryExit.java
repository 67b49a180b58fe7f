/*
 * Traces entry into and normal return from PolicyAnalysisPartitionDataHandler methods at DEBUG_MAX
 * level through a single AspectJ aspect instance. The before advice reads the handler's static
 * trace logger and stores in the static isLoggable flag whether DEBUG_MAX is loggable. When it is,
 * the advice logs the declaring type, the method name and the arguments. The ten pointcut guard
 * methods return that flag, and the after-returning advice overloads, one per return kind, log the
 * exit with the returned value when there is one. The logger is put on the handler class by the
 * field initializer, and aspectOf hands out the instance made during static initialization.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Tracing aspect that logs entry into and exit from PolicyAnalysisPartitionDataHandler methods at
 * DEBUG_MAX level.
 */
public class PolicyAnalysisPartitionDataHandlerEntryExit {

    /**
     * All threads and all advised calls share this flag. The before advice writes it on every
     * entry and each ajc$if guard reads it, so a guard sees whatever the latest entry stored.
     */
    private static boolean isLoggable;

    /**
     * postClinit sets this once during static initialization. It stays null if that step threw,
     * and hasAspect and aspectOf test for that.
     */
    public static PolicyAnalysisPartitionDataHandlerEntryExit ajc$perSingletonInstance;

    static {
        try {
            // Starts false, so every guard returns false until some entry has run the before
            // advice.
            isLoggable = false;
            postClinit();
        } catch (Throwable noAspectBoundException) {
            // Any Throwable from creating the instance is kept rather than rethrown, so class
            // loading still succeeds and aspectOf can report the cause later.
            initFailureCause = noAspectBoundException;
        }
    }

    /**
     * Lazily resolved Class for the handler. It is cached so that Class.forName runs only when the
     * initializer finds this field null.
     */
    static Class classPolicyAnalysisPartitionDataHandler;

    /**
     * Gets the handler's Class, loading it by name on first use. It then stores a trace logger
     * made for that class in the handler's static __TRC field through the set dispatcher. A
     * missing class surfaces as NoClassDefFoundError carrying the original message.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandler$__TRC() {
        Class handlerClass = classPolicyAnalysisPartitionDataHandler;
        if (handlerClass == null) {
            try {
                handlerClass = Class.forName("com.ibm.itim.policy.dynanalysis.PolicyAnalysisPartitionDataHandler");
            } catch (ClassNotFoundException enfe) {
                throw new NoClassDefFoundError(enfe.getMessage());
            }
            classPolicyAnalysisPartitionDataHandler = handlerClass;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandler$__TRC(
                com.ibm.itim.logging.JLogUtil.getTraceLogger(handlerClass));
    }

    /**
     * Every advice method reads the logger through this accessor instead of keeping its own copy,
     * so a logger replaced through the set dispatcher takes effect on the next call.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandler$__TRC() {
        return com.ibm.itim.policy.dynanalysis.PolicyAnalysisPartitionDataHandler.ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$__TRC;
    }

    /**
     * Writes the handler's static logger field; the initializer above is the caller shown here.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandler$__TRC(PDLogger pdlog) {
        com.ibm.itim.policy.dynanalysis.PolicyAnalysisPartitionDataHandler.ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$__TRC = pdlog;
    }

    /**
     * Runs before each advised handler method. It checks the DEBUG_MAX level again on every call,
     * so a level change takes effect at the next entry. When the level is off, the flag becomes
     * false and nothing is logged.
     */
    public void ajc$before$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$1$cd102c33(JoinPoint tjp) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandler$__TRC()
                .isLoggable(com.ibm.log.Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = tjp.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandler$__TRC()
                    .entry(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                    tjp.getArgs());
        }
    }

    /**
     * Exit advice for a reference-typed result, which may be null. It does no level check of its
     * own and relies on the isLoggable guard before it runs.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$2$c29bdfb4(Object result, StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandler$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }

    /**
     * The boolean, char, double, float, long, int, short and byte variants differ from the Object
     * one only in the type of result passed to exit.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$3$8e3a0ceb(boolean result, StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandler$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$4$d4b5197d(char result, StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandler$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$5$72ba8b62(double result, StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandler$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$6$541d1137(float result, StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandler$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$7$7da11117(long result, StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandler$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$8$17eb3104(int result, StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandler$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$9$f5841317(short result, StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandler$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$10$e3c940b(byte result, StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandler$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

    }

    /**
     * Exit advice for join points that bind no return value, so only the declaring type and method
     * name are logged.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$11$96b80ff(StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandler$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());

    }

    // Pointcut guards: exit advice only runs when the entry was traced.
    public static final boolean ajc$if_2740() {
        // Only reads the flag. No guard changes it, so all guards agree until the next before
        // advice runs.
        return isLoggable;
    }

    public static final boolean ajc$if_2741() {
        return isLoggable;
    }

    public static final boolean ajc$if_2742() {
        return isLoggable;
    }

    public static final boolean ajc$if_2743() {
        return isLoggable;
    }

    public static final boolean ajc$if_2744() {
        return isLoggable;
    }

    public static final boolean ajc$if_2745() {
        return isLoggable;
    }

    public static final boolean ajc$if_2746() {
        return isLoggable;
    }

    public static final boolean ajc$if_2747() {
        return isLoggable;
    }

    public static final boolean ajc$if_2748() {
        return isLoggable;
    }

    public static final boolean ajc$if_2749() {
        return isLoggable;
    }

    /**
     * Null unless the static initializer caught a failure. aspectOf passes it as the cause of
     * NoAspectBoundException.
     */
    private static Throwable initFailureCause;

    /**
     * Returns the singleton built during static initialization. If creating it failed, throws
     * NoAspectBoundException naming this aspect and carrying the stored cause.
     */
    public static PolicyAnalysisPartitionDataHandlerEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null)
            throw new NoAspectBoundException("com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit",
                    initFailureCause);
        return ajc$perSingletonInstance;
    }

    /**
     * Lets callers test for the instance without triggering the exception that aspectOf throws.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Called from the static block after isLoggable is reset. Anything thrown here ends up in
     * initFailureCause.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new PolicyAnalysisPartitionDataHandlerEntryExit();
    }

}
