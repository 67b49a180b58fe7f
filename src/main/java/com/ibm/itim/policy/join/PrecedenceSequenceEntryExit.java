/*
 * Provides the entry and exit tracing that PrecedenceSequence calls around setContext and join,
 * through one shared instance created when the class is initialized. PrecedenceSequence's static
 * initializer calls the field-init method, which fetches a trace logger for PrecedenceSequence and
 * stores it in that class's public static field; every advice method reads the logger back from
 * there. The before advice checks whether DEBUG_MAX is enabled and saves the answer in a static
 * flag. The ajc$if guards return that flag, so the caller only invokes an after-returning method
 * when entry tracing was on. The after-returning methods log an exit with the result, or without
 * one for void methods.
 */
package com.ibm.itim.policy.join;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry and exit trace advice for the methods of the PrecedenceSequence class.
 * 
 */

public class PrecedenceSequenceEntryExit {
    /**
     * Written by every before-advice call and read by every guard; being static, it is shared by
     * all PrecedenceSequence instances and threads, so a guard sees whatever the latest entry
     * check stored.
     */
    private static boolean isLoggable = false;
    /**
     * The single instance returned by aspectOf; set only by postClinit and left null if that
     * failed.
     */
    public static PrecedenceSequenceEntryExit ajc$perSingletonInstance;

    static {
        // A creation failure is kept rather than rethrown, so class initialization still completes
        // and the cause is handed to NoAspectBoundException later by aspectOf.
        try {
            postClinit();
        }
        catch (Throwable cause) {
            // initFailureCause is declared below this block but has no initializer, so the value
            // stored here is not overwritten when the rest of the static initialization runs.
            initFailureCause = cause;
        }
    }

    /**
     * Caches the Class object for PrecedenceSequence, looked up by name the first time the logger
     * field is initialized.
     */
    static Class traceClass;
    private static Throwable initFailureCause;

    /**
     * Called from PrecedenceSequence's static initializer; it must run before either advice, since
     * both call methods on the logger read from that field and would fail on null.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$com_ibm_itim_policy_join_PrecedenceSequence$__TRC() {
        if (traceClass == null) {
            try {
                traceClass = Class.forName("com.ibm.itim.policy.join.PrecedenceSequence");
            }
            catch (ClassNotFoundException cne) {
                // A missing class is reported as an error rather than a checked exception,
                // carrying only the lookup message.
                throw new NoClassDefFoundError(cne.getMessage());
            }
        }
        // Asks JLogUtil for the trace logger of PrecedenceSequence and publishes it through the
        // setter below.
        ajc$interFieldSetDispatch$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$com_ibm_itim_policy_join_PrecedenceSequence$__TRC(JLogUtil.getTraceLogger(traceClass));
    }

    /**
     * Returns whatever logger was last stored, which is null until the field-init method has run.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$com_ibm_itim_policy_join_PrecedenceSequence$__TRC() {
        return PrecedenceSequence.ajc$interField$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$com_ibm_itim_policy_join_PrecedenceSequence$__TRC(PDLogger newLogger) {
        PrecedenceSequence.ajc$interField$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$__TRC = newLogger;
    }

    /**
     * Runs at the start of setContext and join with a join point holding their arguments.
     */
    public void ajc$before$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // Re-evaluated on every call, so a logging level change takes effect on the next entry and
        // also decides whether the matching exit is logged.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$com_ibm_itim_policy_join_PrecedenceSequence$__TRC()
                .isLoggable(Level.DEBUG_MAX);

        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            // Logs the declaring class name, the method name and the argument array, for example
            // the collection and JoinDirectiveInfo passed to join.
            ajc$interFieldGetDispatch$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$com_ibm_itim_policy_join_PrecedenceSequence$__TRC()
                    .entry(Level.DEBUG_MAX,
                    sig.getDeclaringType().getName(),
                    sig.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    /**
     * Exit for methods returning an object; join passes its resulting ServiceAttributeParameter
     * here once ajc$if_2400 reports tracing on.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$2$c29bdfb4(java.lang.Object result,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        // Unlike the before advice, this does not check the level itself and relies on the
        // caller's guard.
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$com_ibm_itim_policy_join_PrecedenceSequence$__TRC()
                .exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(),
                result);
    }

    /**
     * This and the following variants do the same as the object variant, each for one primitive
     * return type, here boolean.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$3$8e3a0ceb(boolean result,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$com_ibm_itim_policy_join_PrecedenceSequence$__TRC()
                .exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(),
                result);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$4$d4b5197d(char result,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$com_ibm_itim_policy_join_PrecedenceSequence$__TRC()
                .exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(),
                result);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$5$72ba8b62(double result,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$com_ibm_itim_policy_join_PrecedenceSequence$__TRC()
                .exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(),
                result);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$6$541d1137(float result,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$com_ibm_itim_policy_join_PrecedenceSequence$__TRC()
                .exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(),
                result);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$7$7da11117(long result,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$com_ibm_itim_policy_join_PrecedenceSequence$__TRC()
                .exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(),
                result);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$8$17eb3104(int result,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$com_ibm_itim_policy_join_PrecedenceSequence$__TRC()
                .exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(),
                result);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$9$f5841317(short result,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$com_ibm_itim_policy_join_PrecedenceSequence$__TRC()
                .exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(),
                result);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$10$e3c940b(byte result,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$com_ibm_itim_policy_join_PrecedenceSequence$__TRC()
                .exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(),
                result);
    }

    /**
     * Exit for void methods; setContext calls it after ajc$if_2409, and no result is logged.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_PrecedenceSequenceEntryExit$com_ibm_itim_policy_join_PrecedenceSequence$__TRC()
                .exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName());
    }

    // Guards for the exit advice: each reports whether tracing was enabled on entry
    public final static boolean ajc$if_2400() {
        return isLoggable;
    }

    public final static boolean ajc$if_2401() {
        return isLoggable;
    }

    public final static boolean ajc$if_2402() {
        return isLoggable;
    }

    public final static boolean ajc$if_2403() {
        return isLoggable;
    }

    public final static boolean ajc$if_2404() {
        return isLoggable;
    }

    public final static boolean ajc$if_2405() {
        return isLoggable;
    }

    public final static boolean ajc$if_2406() {
        return isLoggable;
    }

    public final static boolean ajc$if_2407() {
        return isLoggable;
    }

    public final static boolean ajc$if_2408() {
        return isLoggable;
    }

    public final static boolean ajc$if_2409() {
        return isLoggable;
    }

    /**
     * Returns the shared instance; if creation failed during class initialization it throws
     * NoAspectBoundException carrying the saved cause, and since both PrecedenceSequence methods
     * call this first, they then fail immediately.
     */
    public static PrecedenceSequenceEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_policy_join_PrecedenceSequenceEntryExit",
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Reports whether the instance exists, without throwing as aspectOf does.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        }
        return false;
    }

    /**
     * Invoked only from the static block, so the instance is created once per class load.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new PrecedenceSequenceEntryExit();
    }

}
