/*
 * Traces entry to and normal exit from methods of CombinedServiceTargetIterator at DEBUG_MAX
 * through a PDLogger kept in a public static field of that class. The before method reads the
 * logger's DEBUG_MAX state into the shared isLoggable flag and logs the method name and arguments
 * only when it is set. The afterReturning overloads log a return value of one type each, and never
 * read the flag themselves. The init method must run before any tracing call, since it stores the
 * logger that every other method reads. The static initializer creates the single instance that
 * aspectOf hands out.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

public class CombinedServiceTargetIteratorEntryExit {

    /**
     * Static and so shared by every call and thread; it starts false, only the before method
     * writes it, and every ajc$if_ method returns it, so it reflects the logger's DEBUG_MAX state
     * as of the most recent traced entry.
     */
    private static boolean isLoggable = false;

    /**
     * Refreshes the flag before anything else, so a change in the logger's level takes effect at
     * the next traced entry; when the level is off it returns before reading the signature or
     * arguments.
     */
    public void ajc$before$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$1$cd102c33(
            org.aspectj.lang.JoinPoint thisJoinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIterator$__TRC().isLoggable(
                Level.DEBUG_MAX);
        // ajc$if_2630 returns the flag just assigned, so this exits exactly when DEBUG_MAX is not
        // loggable.
        if (!ajc$if_2630())
            return;
        org.aspectj.lang.Signature signature = thisJoinPoint.getSignature();
        // The entry record holds the declaring type's name, the method name and the argument array
        // taken from the join point.
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIterator$__TRC().entry(
                Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), thisJoinPoint.getArgs());
    }

    /**
     * Logs unconditionally without reading isLoggable, so a caller that wants exit records only at
     * DEBUG_MAX must check one of the ajc$if_ methods first.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$2$c29bdfb4(
            java.lang.Object ret, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        org.aspectj.lang.Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIterator$__TRC().exit(
                Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), ret);
    }

    /**
     * This overload and the ones below it differ only in the type of ret (boolean, char, double,
     * float, long, int, short, byte), so a primitive result reaches exit in its own type; each
     * logs unconditionally, like the Object version.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$3$8e3a0ceb(
            boolean ret, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        org.aspectj.lang.Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIterator$__TRC().exit(
                Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$4$d4b5197d(
            char ret, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        org.aspectj.lang.Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIterator$__TRC().exit(
                Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$5$72ba8b62(
            double ret, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        org.aspectj.lang.Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIterator$__TRC().exit(
                Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$6$541d1137(
            float ret, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        org.aspectj.lang.Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIterator$__TRC().exit(
                Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$7$7da11117(
            long ret, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        org.aspectj.lang.Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIterator$__TRC().exit(
                Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$8$17eb3104(
            int ret, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        org.aspectj.lang.Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIterator$__TRC().exit(
                Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$9$f5841317(
            short ret, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        org.aspectj.lang.Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIterator$__TRC().exit(
                Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$10$e3c940b(
            byte ret, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        org.aspectj.lang.Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIterator$__TRC().exit(
                Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), ret);
    }

    /**
     * Takes no result and uses the exit call without a value, for join points that return nothing
     * to record.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$11$96b80ff(
            org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        org.aspectj.lang.Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIterator$__TRC().exit(
                Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName());
    }

    /**
     * All ten ajc$if_ methods, 2630 through 2639, return the same flag, so they always agree with
     * each other.
     */
    public static final boolean ajc$if_2630() {
        return isLoggable;
    }

    public static final boolean ajc$if_2631() {
        return isLoggable;
    }

    public static final boolean ajc$if_2632() {
        return isLoggable;
    }

    public static final boolean ajc$if_2633() {
        return isLoggable;
    }

    public static final boolean ajc$if_2634() {
        return isLoggable;
    }

    public static final boolean ajc$if_2635() {
        return isLoggable;
    }

    public static final boolean ajc$if_2636() {
        return isLoggable;
    }

    public static final boolean ajc$if_2637() {
        return isLoggable;
    }

    public static final boolean ajc$if_2638() {
        return isLoggable;
    }

    public static final boolean ajc$if_2639() {
        return isLoggable;
    }

    /**
     * Caches the Class resolved by the init method; while it is null, the init method looks the
     * class up by name.
     */
    static Class traceClass;

    /**
     * Returns whatever the set method last stored in the iterator's static field; every tracing
     * method in this class calls it.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIterator$__TRC() {
        return CombinedServiceTargetIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIterator$__TRC(
            PDLogger logger) {
        CombinedServiceTargetIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$__TRC = logger;
    }

    /**
     * Resolves the iterator class once, caches it in traceClass, asks JLogUtil for a trace logger
     * for that class and stores the logger through the set method.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIterator$__TRC() {
        Class loggerClass;
        loggerClass = traceClass;
        // Repeated calls find the cached Class and skip the name lookup, but each call still
        // fetches and stores a logger.
        if (loggerClass == null) {
            try {
                loggerClass = traceClass = Class
                        .forName("com.ibm.itim.policy.dynanalysis.CombinedServiceTargetIterator");
            } catch (ClassNotFoundException e) {
                // The failure becomes an Error, so the method declares no checked exception; only
                // the message is carried over, not the original exception as cause.
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIterator$__TRC(JLogUtil
                .getTraceLogger(loggerClass));
    }

    /**
     * Holds whatever construction of the singleton threw during class initialization, or null when
     * it succeeded; aspectOf reports it.
     */
    private static Throwable ajc$initFailureCause;

    /**
     * Set once by the static initializer; stays null if construction failed.
     */
    public static CombinedServiceTargetIteratorEntryExit ajc$perSingletonInstance = null;

    /**
     * Throws NoAspectBoundException instead of returning null, with the recorded construction
     * failure attached as its cause.
     */
    public static CombinedServiceTargetIteratorEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new org.aspectj.lang.NoAspectBoundException(
                    "com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit",
                    ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets a caller test for the instance without triggering the exception aspectOf throws.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new CombinedServiceTargetIteratorEntryExit();
    }

    static {
        // Any Throwable from construction is caught so class initialization itself finishes; the
        // failure only surfaces later, through aspectOf.
        java.lang.Throwable initFailure = null;
        try {
            ajc$postClinit();
        } catch (java.lang.Throwable e) {
            initFailure = e;
        }
        CombinedServiceTargetIteratorEntryExit.ajc$initFailureCause = initFailure;
    }
}
