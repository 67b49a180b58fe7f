/*
 * Traces entry to and exit from DirectorySystemSearch methods at Level.DEBUG_MAX through one
 * aspect instance built in the static initializer. The logger lives in a public static field of
 * DirectorySystemSearch. The init method resolves that class, fetches its trace logger from
 * JLogUtil and stores it there, and every advice method reads it back through the get dispatch.
 * The before advice records whether DEBUG_MAX is enabled in the shared isLoggable flag and logs
 * the arguments. The after-returning variants log the result, one variant per return type, and the
 * ajc$if methods return the stored flag.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Singleton aspect: the advice methods are instance methods, called on the one object that
 * postClinit creates and aspectOf returns.
 */
public class DirectorySystemSearchEntryExit {
    // Tracing
    public static DirectorySystemSearchEntryExit ajc$perSingletonInstance;
    /**
     * One static flag shared by every advised call and every thread. It holds the DEBUG_MAX answer
     * from the most recent before advice, and each ajc$if method returns it as it stands at that
     * moment.
     */
    private static boolean isLoggable = false;
    /**
     * Set only when the static initializer throws; aspectOf passes it as the cause of
     * NoAspectBoundException so the first failure is not lost.
     */
    private static Throwable initFailureCause;
    /**
     * Cache of the resolved DirectorySystemSearch class: null until the init method succeeds once,
     * then reused so the name lookup is not repeated.
     */
    static Class traceClass;

    static {
        // Any Throwable, Errors included, is caught so class initialization still completes; the
        // aspect is then left unbound and aspectOf reports the stored cause.
        try {
            isLoggable = false;
            // If the constructor throws, ajc$perSingletonInstance stays null and hasAspect returns
            // false.
            postClinit();
        } catch (Throwable t) {
            initFailureCause = t;
        }
    }

    /**
     * Puts a trace logger into the static field of DirectorySystemSearch. This has to happen
     * before any advice runs, because every advice method calls methods on the logger returned by
     * the get dispatch without checking it for null.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemSearch$__TRC() {
        Class targetClass = traceClass;
        // Only the first call resolves the class by name; later calls reuse traceClass and just
        // fetch and store the logger again.
        if (traceClass == null) {
            try {
                targetClass = Class
                        .forName("com.ibm.itim.dataservices.model.domain.DirectorySystemSearch");
            } catch (ClassNotFoundException e) {
                // A missing class becomes a NoClassDefFoundError that keeps only the message text;
                // the ClassNotFoundException itself is not attached as its cause.
                throw new NoClassDefFoundError(e.getMessage());
            }
            traceClass = targetClass;
        }

        // The logger is requested for the target class, not for this aspect class, and is written
        // through the set dispatch.
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemSearch$__TRC(JLogUtil.getTraceLogger(targetClass));
    }

    /**
     * Read fresh on every advice call, so a logger swapped in through the set dispatch is used
     * from the next advised call on.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemSearch$__TRC() {
        return DirectorySystemSearch.ajc$interField$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$__TRC;
    }

    /**
     * Replaces the logger used by all DirectorySystemSearch tracing; the value is stored as given,
     * with no null check.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemSearch$__TRC(PDLogger logger) {
        DirectorySystemSearch.ajc$interField$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$__TRC = logger;
    }

    //Entry and Exit logging
    public void ajc$before$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // The level is checked once per advised call and the answer is kept in the static flag, so
        // the guard methods return the level that was in force at the latest entry.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemSearch$__TRC()
                .isLoggable(Level.DEBUG_MAX);
        // When DEBUG_MAX is off, getArgs and entry are skipped, and only the level check is done.
        if (isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            // The entry record holds the declaring type name and the method name from the
            // signature, plus the call's argument array.
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemSearch$__TRC()
                    .entry(Level.DEBUG_MAX, signature.getDeclaringType()
                            .getName(), signature.getName(), thisJoinPoint
                            .getArgs());
        }
    }

    /**
     * Exit for reference results. The body calls exit without testing the level. Each variant
     * below repeats this body for one primitive result type and uses the static part of the join
     * point instead of the full join point.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$2$c29bdfb4(Object returnResult,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemSearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnResult);
    }

    /**
     * The boolean result is passed to exit as declared, together with the same type and method
     * names as in the Object variant.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$3$8e3a0ceb(boolean returnResult,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemSearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnResult);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$4$d4b5197d(char returnResult,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemSearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnResult);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$5$72ba8b62(double returnResult,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemSearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnResult);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$6$541d1137(float returnResult,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemSearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnResult);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$7$7da11117(long returnResult,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemSearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnResult);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$8$17eb3104(int returnResult,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemSearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnResult);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$9$f5841317(short returnResult,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemSearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnResult);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$10$e3c940b(byte returnResult,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemSearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnResult);
    }

    /**
     * Variant for calls with no result value: exit receives only the declaring type name and the
     * method name.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemSearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName());
    }

    // Runtime tests guarding the advice
    public final static boolean ajc$if_880() {
        // All ten ajc$if methods return this same flag, so whichever test is evaluated, it gives
        // the answer stored by the latest before advice.
        return isLoggable;
    }

    public final static boolean ajc$if_881() {
        return isLoggable;
    }

    public final static boolean ajc$if_882() {
        return isLoggable;
    }

    public final static boolean ajc$if_883() {
        return isLoggable;
    }

    public final static boolean ajc$if_884() {
        return isLoggable;
    }

    public final static boolean ajc$if_885() {
        return isLoggable;
    }

    public final static boolean ajc$if_886() {
        return isLoggable;
    }

    public final static boolean ajc$if_887() {
        return isLoggable;
    }

    public final static boolean ajc$if_888() {
        return isLoggable;
    }

    public final static boolean ajc$if_889() {
        return isLoggable;
    }

    /**
     * Returns the singleton that the advice is called on; a null instance means the static
     * initializer did not create it.
     */
    public static DirectorySystemSearchEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            // The exception carries the aspect name and the Throwable caught during static
            // initialization.
            throw new NoAspectBoundException(
                    "com_ibm_itim_dataservices_model_domain_DirectorySystemSearchEntryExit",
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Non-throwing alternative to aspectOf: true once the singleton exists.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Called only from the static initializer; it creates the single instance that aspectOf and
     * hasAspect check.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new DirectorySystemSearchEntryExit();
    }
}
