/*
 * Traces the entry and exit of ScopedPolicySearch methods at DEBUG_MAX through one AspectJ aspect
 * instance, created during static initialization. The before advice reads the logger kept in a
 * static field on ScopedPolicySearch, checks whether DEBUG_MAX is loggable, stores the answer in
 * the static isLoggable flag, and if it is true logs the method name and arguments. The
 * after-returning advices, one for each return type plus one for void, log the returned value, and
 * the ajc$if_ methods all return that same flag. Because isLoggable is a single static field, an
 * exit check sees whatever the most recent entry advice wrote, from any thread and any traced
 * method.
 */
package com.ibm.itim.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * The entry exit aspect for ScopedPolicySearch.
 */
public class ScopedPolicySearchEntryExit {
    /**
     * Written by every run of the before advice and read by every ajc$if_ guard, so it carries the
     * last entry decision across methods and threads.
     */
    private static boolean isLoggable;
    /**
     * Set only when static initialization throws; aspectOf passes it as the cause of its
     * NoAspectBoundException.
     */
    private static Throwable ajc$initFailureCause;
    /**
     * Null only when static initialization failed before the instance could be assigned.
     */
    public static ScopedPolicySearchEntryExit ajc$perSingletonInstance;

    static {
        // Catching Throwable here lets class loading finish even if the singleton cannot be built,
        // deferring the failure until aspectOf is called.
        try {
            isLoggable = false;
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    // Initializes the trace logger introduced into ScopedPolicySearch.
    public static void ajc$interFieldInit$com_ibm_itim_policy_ScopedPolicySearchEntryExit$com_ibm_itim_policy_ScopedPolicySearch$__TRC() {
        // The advice reads the logger only through the get dispatch, so this must run before any
        // traced call or the advice would dereference a null logger.
        ajc$interFieldSetDispatch$com_ibm_itim_policy_ScopedPolicySearchEntryExit$com_ibm_itim_policy_ScopedPolicySearch$__TRC(
                JLogUtil.getTraceLogger(ScopedPolicySearch.class));
    }

    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_ScopedPolicySearchEntryExit$com_ibm_itim_policy_ScopedPolicySearch$__TRC() {
        // Returns whatever the set dispatch last stored on ScopedPolicySearch, which is null until
        // the field init above has run.
        return ScopedPolicySearch.ajc$interField$com_ibm_itim_policy_ScopedPolicySearchEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_ScopedPolicySearchEntryExit$com_ibm_itim_policy_ScopedPolicySearch$__TRC(PDLogger logger) {
        ScopedPolicySearch.ajc$interField$com_ibm_itim_policy_ScopedPolicySearchEntryExit$__TRC = logger;
    }

    /**
     * The level is checked on every call, so a change to the trace level takes effect at the next
     * traced method entry, not only at startup.
     */
    public void ajc$before$com_ibm_itim_policy_ScopedPolicySearchEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_ScopedPolicySearchEntryExit$com_ibm_itim_policy_ScopedPolicySearch$__TRC()
                .isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            // entry tracepoint
            Signature s = thisJoinPoint.getSignature();
            // Logs the declaring class name, the method name and the argument array of the call
            // being entered.
            ajc$interFieldGetDispatch$com_ibm_itim_policy_ScopedPolicySearchEntryExit$com_ibm_itim_policy_ScopedPolicySearch$__TRC()
                    .entry(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Logs the returned object without checking the level itself, so whether it runs at all
     * depends only on the guard flag set at entry.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_ScopedPolicySearchEntryExit$2$c29bdfb4(Object ret,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        // exit tracepoint
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_ScopedPolicySearchEntryExit$com_ibm_itim_policy_ScopedPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), ret);
    }

    /**
     * Each typed variant lets the after-returning advice bind the return value as its own
     * primitive type, then logs it the same way as the Object version.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_ScopedPolicySearchEntryExit$3$8e3a0ceb(boolean ret,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        // exit tracepoint
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_ScopedPolicySearchEntryExit$com_ibm_itim_policy_ScopedPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_ScopedPolicySearchEntryExit$4$d4b5197d(char ret,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        // exit tracepoint
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_ScopedPolicySearchEntryExit$com_ibm_itim_policy_ScopedPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_ScopedPolicySearchEntryExit$5$72ba8b62(double ret,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        // exit tracepoint
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_ScopedPolicySearchEntryExit$com_ibm_itim_policy_ScopedPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_ScopedPolicySearchEntryExit$6$541d1137(float ret,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        // exit tracepoint
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_ScopedPolicySearchEntryExit$com_ibm_itim_policy_ScopedPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_ScopedPolicySearchEntryExit$7$7da11117(long ret,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        // exit tracepoint
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_ScopedPolicySearchEntryExit$com_ibm_itim_policy_ScopedPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_ScopedPolicySearchEntryExit$8$17eb3104(int ret,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        // exit tracepoint
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_ScopedPolicySearchEntryExit$com_ibm_itim_policy_ScopedPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_ScopedPolicySearchEntryExit$9$f5841317(short ret,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        // exit tracepoint
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_ScopedPolicySearchEntryExit$com_ibm_itim_policy_ScopedPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_ScopedPolicySearchEntryExit$10$e3c940b(byte ret,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        // exit tracepoint
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_ScopedPolicySearchEntryExit$com_ibm_itim_policy_ScopedPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), ret);
    }

    /**
     * Used for methods that return nothing, so it calls the exit overload that takes no result
     * value.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_ScopedPolicySearchEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        // exit tracepoint
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_ScopedPolicySearchEntryExit$com_ibm_itim_policy_ScopedPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName());
    }

    // Pointcut guards: the exit advice runs only while tracing is enabled.
    public static final boolean ajc$if_2900() {
        return isLoggable;
    }

    public static final boolean ajc$if_2901() {
        return isLoggable;
    }

    public static final boolean ajc$if_2902() {
        return isLoggable;
    }

    public static final boolean ajc$if_2903() {
        return isLoggable;
    }

    public static final boolean ajc$if_2904() {
        return isLoggable;
    }

    public static final boolean ajc$if_2905() {
        return isLoggable;
    }

    public static final boolean ajc$if_2906() {
        return isLoggable;
    }

    public static final boolean ajc$if_2907() {
        return isLoggable;
    }

    public static final boolean ajc$if_2908() {
        return isLoggable;
    }

    public static final boolean ajc$if_2909() {
        return isLoggable;
    }

    /**
     * Gives the advice its instance; when static initialization failed, it throws with the saved
     * cause rather than returning null.
     */
    public static ScopedPolicySearchEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_policy_ScopedPolicySearchEntryExit", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * True exactly when the singleton was created, so it reports false instead of throwing after
     * an initialization failure.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        }
        return false;
    }

    /**
     * Runs from the static block after isLoggable has been reset, so the instance exists before
     * any advice can use it.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new ScopedPolicySearchEntryExit();
    }
}
