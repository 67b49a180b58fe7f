/*
 * Holds the trace logic for LifecycleRuleWorkflow. A single shared instance, created in the static
 * initializer, provides an entry trace and exit traces for object results, void methods and each
 * primitive return type. All of them write at DEBUG_MAX to the PDLogger stored in
 * LifecycleRuleWorkflow's public static field. The entry trace recomputes the static isLoggable
 * flag on every call, and the ajc$if_ methods expose that flag so callers can decide whether to
 * emit exit traces. The logger must be installed through the interFieldInit method before any
 * trace runs.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class LifecycleRuleWorkflowEntryExit {

    /**
     * One static flag shared by all threads and calls; exit checks see whatever value the most
     * recent entry trace left.
     */
    private static boolean isLoggable;
    /**
     * Keeps any Throwable thrown during static initialization so aspectOf can report it as the
     * cause.
     */
    private static Throwable initFailureCause;

    /**
     * The instance stays null when initialization failed, and every trace call then fails here
     * with NoAspectBoundException carrying that cause.
     */
    public static LifecycleRuleWorkflowEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit",
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets callers test for the instance without triggering the exception thrown by aspectOf.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Resolves the LifecycleRuleWorkflow Class, caching it in this class's own workflowClass, and
     * installs a trace logger for it; ClassNotFoundException becomes NoClassDefFoundError.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflow$__TRC() {
        Class clazz = workflowClass;
        if (clazz == null) {
            try {
                clazz = Class.forName("com.ibm.itim.workflowextensions.LifecycleRuleWorkflow");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            workflowClass = clazz;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflow$__TRC(JLogUtil.getTraceLogger(clazz));
    }

    /**
     * Reads the public static field directly with no null check, so any trace call made before the
     * init method fails on a null logger.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflow$__TRC() {
        return LifecycleRuleWorkflow.ajc$interField$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$__TRC;
    }

    /**
     * Plain unsynchronized write; the last logger stored is the one all traces use.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflow$__TRC(PDLogger logger) {
        LifecycleRuleWorkflow.ajc$interField$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$__TRC = logger;
    }

    /**
     * Kept separate so the static initializer can catch its failure and record it instead of
     * failing class loading.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new LifecycleRuleWorkflowEntryExit();
    }

    public LifecycleRuleWorkflowEntryExit() {
    }

    /**
     * Like the other typed exit overloads below, this logs declaring type, method name and value
     * without checking isLoggable; callers guard it with an ajc$if_ method.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$3$8e3a0ceb(boolean returnedval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflow$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnedval);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$4$d4b5197d(char returnedval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflow$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnedval);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$5$72ba8b62(double returnedval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflow$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnedval);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$6$541d1137(float returnedval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflow$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnedval);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$7$7da11117(long returnedval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflow$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnedval);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$8$17eb3104(int returnedval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflow$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnedval);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$9$f5841317(short returnedval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflow$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnedval);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$10$e3c940b(byte returnedval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflow$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnedval);
    }

    /**
     * Void variant: logs the exit with no value, as used after setContext.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflow$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName());
    }

    /**
     * Refreshes isLoggable from the logger before testing it, so this is the only place the flag
     * can become true; arguments are logged only at DEBUG_MAX.
     */
    public void ajc$before$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        LifecycleRuleWorkflowEntryExit.isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflow$__TRC()
                .isLoggable(Level.DEBUG_MAX);
        if (LifecycleRuleWorkflowEntryExit.isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflow$__TRC()
                    .entry(Level.DEBUG_MAX, signature.getDeclaringType()
                            .getName(), signature.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Object variant, used for processRule's ActivityResult and for the Class returned by class$.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$2$c29bdfb4(Object returnedval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflow$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType()
                        .getName(), signature.getName(), returnedval);
    }

    /**
     * Each ajc$if_ method returns the same shared flag.
     */
    public static final boolean ajc$if_1858() {
        return isLoggable;
    }

    public static final boolean ajc$if_1853() {
        return isLoggable;
    }

    public static final boolean ajc$if_1856() {
        return isLoggable;
    }

    public static final boolean ajc$if_1850() {
        return isLoggable;
    }

    public static final boolean ajc$if_1855() {
        return isLoggable;
    }

    public static final boolean ajc$if_1854() {
        return isLoggable;
    }

    public static final boolean ajc$if_1852() {
        return isLoggable;
    }

    public static final boolean ajc$if_1857() {
        return isLoggable;
    }

    public static final boolean ajc$if_1851() {
        return isLoggable;
    }

    public static final boolean ajc$if_1859() {
        return isLoggable;
    }

    static {
        // The flag starts false, so no exit trace is emitted before the first entry trace has
        // refreshed it.
        try {
            LifecycleRuleWorkflowEntryExit.isLoggable = false;
            LifecycleRuleWorkflowEntryExit.postClinit();
        } catch (Throwable throwable) {
            LifecycleRuleWorkflowEntryExit.initFailureCause = throwable;
        }
    }

    /**
     * Public and mutable; null when postClinit failed.
     */
    public static LifecycleRuleWorkflowEntryExit ajc$perSingletonInstance;
    /**
     * Separate from LifecycleRuleWorkflow's own workflowClass field; each class fills its own
     * cache.
     */
    static Class workflowClass;
}
