/*
 * Logs entry to and exit from DynamicRoleEntity methods at Level.DEBUG_MAX through a single aspect
 * object made during static initialization. The tracing logger is the public static field on
 * DynamicRoleEntity, which its own static block fills by calling the init method here. The get and
 * set dispatch methods read and write that field. The before advice stores the DEBUG_MAX check in
 * the shared isLoggable flag and logs the arguments, the after-returning overloads log each kind
 * of result, and the ajc$if methods return the flag.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Holds one shared instance; all advice methods are instance methods, called on the object that
 * aspectOf hands out.
 */
public class DynamicRoleEntityEntryExit {
    // Tracing
    public static DynamicRoleEntityEntryExit ajc$perSingletonInstance;
    /**
     * Shared by all advised calls and threads; it keeps whatever the latest before advice found
     * for DEBUG_MAX, and every ajc$if method returns it unchanged.
     */
    private static boolean isLoggable = false;
    /**
     * Non-null only if the static block threw; it becomes the cause in the NoAspectBoundException
     * thrown by aspectOf.
     */
    private static Throwable initFailureCause;
    /**
     * Caches DynamicRoleEntity's Class after the first successful lookup, so later init calls skip
     * Class.forName.
     */
    static Class traceClass;

    static {
        // Catching Throwable keeps a failure here from aborting class loading; the aspect simply
        // stays unbound, and aspectOf raises the saved cause when called.
        try {
            isLoggable = false;
            // If construction fails, the instance field remains null and hasAspect reports false.
            postClinit();
        } catch (Throwable t) {
            initFailureCause = t;
        }
    }

    /**
     * Called from DynamicRoleEntity's static block, so the logger field is set when that class
     * initializes. The advice methods use the logger without a null check, so this must run before
     * any advice does.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntity$__TRC() {
        Class targetClass = traceClass;
        // Only the first call resolves the class by name; later calls go straight to fetching a
        // logger for the cached class.
        if (traceClass == null) {
            try {
                targetClass = Class
                        .forName("com.ibm.itim.dataservices.model.domain.DynamicRoleEntity");
            } catch (ClassNotFoundException e) {
                // The ClassNotFoundException is replaced by a NoClassDefFoundError holding just
                // its message, without the original exception as a cause.
                throw new NoClassDefFoundError(e.getMessage());
            }
            traceClass = targetClass;
        }

        // The logger is fetched for DynamicRoleEntity rather than for the aspect, then stored via
        // the set dispatch.
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntity$__TRC(JLogUtil.getTraceLogger(targetClass));
    }

    /**
     * Each advice call reads the field anew, so a logger replaced through the set dispatch applies
     * from the next advised call onward.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntity$__TRC() {
        return DynamicRoleEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntity$__TRC(PDLogger logger) {
        // Stores the given logger as-is, with no null check; all DynamicRoleEntity tracing then
        // goes through it.
        DynamicRoleEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$__TRC = logger;
    }

    //Entry and Exit logging
    public void ajc$before$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // One level check per advised call; the result overwrites the static flag, so the guard
        // methods return the most recent entry's result.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntity$__TRC()
                .isLoggable(Level.DEBUG_MAX);
        // With DEBUG_MAX disabled, neither the argument array nor the entry record is produced.
        if (isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            // Logs the declaring type's name and the method name taken from the signature,
            // together with the arguments passed.
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntity$__TRC()
                    .entry(Level.DEBUG_MAX, signature.getDeclaringType()
                            .getName(), signature.getName(), thisJoinPoint
                            .getArgs());
        }
    }

    /**
     * Exit for results of reference type. It logs without checking the level itself and takes only
     * the static part of the join point. The overloads that follow differ only in the primitive
     * result type they accept.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$2$c29bdfb4(Object returnResult,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntity$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnResult);
    }

    /**
     * Same exit record as the Object variant, with the boolean result passed as declared.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$3$8e3a0ceb(boolean returnResult,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntity$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnResult);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$4$d4b5197d(char returnResult,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntity$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnResult);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$5$72ba8b62(double returnResult,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntity$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnResult);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$6$541d1137(float returnResult,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntity$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnResult);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$7$7da11117(long returnResult,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntity$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnResult);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$8$17eb3104(int returnResult,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntity$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnResult);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$9$f5841317(short returnResult,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntity$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnResult);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$10$e3c940b(byte returnResult,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntity$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnResult);
    }

    /**
     * For calls that return nothing: only the declaring type name and the method name go to exit.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleEntity$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName());
    }

    // Runtime tests guarding the advice
    public final static boolean ajc$if_1060() {
        // Each of the ten ajc$if methods returns this one flag, so they all answer the same for
        // any given state.
        return isLoggable;
    }

    public final static boolean ajc$if_1061() {
        return isLoggable;
    }

    public final static boolean ajc$if_1062() {
        return isLoggable;
    }

    public final static boolean ajc$if_1063() {
        return isLoggable;
    }

    public final static boolean ajc$if_1064() {
        return isLoggable;
    }

    public final static boolean ajc$if_1065() {
        return isLoggable;
    }

    public final static boolean ajc$if_1066() {
        return isLoggable;
    }

    public final static boolean ajc$if_1067() {
        return isLoggable;
    }

    public final static boolean ajc$if_1068() {
        return isLoggable;
    }

    public final static boolean ajc$if_1069() {
        return isLoggable;
    }

    /**
     * Returns the aspect instance; a null instance means static initialization did not produce
     * one.
     */
    public static DynamicRoleEntityEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            // Reports the aspect name along with the Throwable caught in the static block, if any
            // was stored.
            throw new NoAspectBoundException(
                    "com_ibm_itim_dataservices_model_domain_DynamicRoleEntityEntryExit",
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets callers test for the singleton without triggering NoAspectBoundException.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Runs only from the static block and makes the single instance that aspectOf returns.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new DynamicRoleEntityEntryExit();
    }
}
