/*
 * Runs the entry and exit tracing for AdoptionPolicyFactory as a single shared instance, which the
 * static initializer creates and aspectOf() hands out. The trace logger lives in a public static
 * field of AdoptionPolicyFactory and is stored and read through the dispatch methods here. The
 * before advice logs method entry and records in the static isLoggable flag whether DEBUG_MAX is
 * enabled. The ajc$if_ methods return that flag so the caller can decide whether to run an
 * afterReturning advice. The afterReturning overloads log the exit for object, primitive and
 * no-result returns.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class AdoptionPolicyFactoryEntryExit {
    /**
     * One static flag shared by every call and thread: each entry advice overwrites it, and every
     * ajc$if_ method reads it.
     */
    private static boolean isLoggable = false;
    /**
     * Kept so that aspectOf() can report why the singleton is missing.
     */
    private static Throwable ajc$initFailureCause;
    public static AdoptionPolicyFactoryEntryExit ajc$perSingletonInstance;
    /**
     * Lazily filled cache of the AdoptionPolicyFactory Class object used to obtain its logger.
     */
    static Class class$0;

    static {
        try {
            isLoggable = false;
            // A failure here is recorded rather than rethrown, so the class still loads and
            // aspectOf() later throws with this cause.
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    /**
     * Called from AdoptionPolicyFactory's static initializer; it resolves that class and stores a
     * trace logger for it in the shared field.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactory$__TRC() {
        Class cls = class$0;
        if (cls == null) {
            try {
                cls = Class.forName("com.ibm.itim.dataservices.model.policy.AdoptionPolicyFactory");
                class$0 = cls;
            } catch (ClassNotFoundException e) {
                // A missing class is turned into an error, so the calling class's initialization
                // fails instead of running with no logger.
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactory$__TRC(JLogUtil.getTraceLogger(cls));
    }

    /**
     * Every advice reads the logger through this method rather than holding its own copy.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactory$__TRC() {
        return AdoptionPolicyFactory.ajc$interField$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactory$__TRC(PDLogger logger) {
        AdoptionPolicyFactory.ajc$interField$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$__TRC = logger;
    }

    /**
     * Entry advice, called at the start of create() with a join point that carries the call's
     * target and arguments.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // Evaluated on each call, so the flag follows the current trace level rather than the
        // level at startup.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactory$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            // Logs the declaring type name, the method name and the argument values.
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactory$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Logs the exit with the returned object; it checks no level itself, because the caller calls
     * it only when the matching ajc$if_ method returns true.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$2$c29bdfb4(Object res, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), res);
    }

    /**
     * This overload and the ones below it, down to the byte version, differ only in the declared
     * type of res; each one logs the exit the same way.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$3$8e3a0ceb(boolean res, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), res);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$4$d4b5197d(char res, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), res);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$5$72ba8b62(double res, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), res);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$6$541d1137(float res, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), res);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$7$7da11117(long res, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), res);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$8$17eb3104(int res, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), res);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$9$f5841317(short res, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), res);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$10$e3c940b(byte res, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), res);
    }

    /**
     * For methods with no result: logs only the type and method names.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

    /**
     * create() uses this method to gate its exit trace; it and the nine methods after it all
     * return the same shared flag.
     */
    public static final boolean ajc$if_700() {
        return isLoggable;
    }

    public static final boolean ajc$if_701() {
        return isLoggable;
    }

    public static final boolean ajc$if_702() {
        return isLoggable;
    }

    public static final boolean ajc$if_703() {
        return isLoggable;
    }

    public static final boolean ajc$if_704() {
        return isLoggable;
    }

    public static final boolean ajc$if_705() {
        return isLoggable;
    }

    public static final boolean ajc$if_706() {
        return isLoggable;
    }

    public static final boolean ajc$if_707() {
        return isLoggable;
    }

    public static final boolean ajc$if_708() {
        return isLoggable;
    }

    public static final boolean ajc$if_709() {
        return isLoggable;
    }

    /**
     * Returns the singleton, or throws NoAspectBoundException carrying the static initialization
     * failure when the singleton was never created.
     */
    public static AdoptionPolicyFactoryEntryExit aspectOf() {
        AdoptionPolicyFactoryEntryExit adoptionPolicyFactoryEntryExit = ajc$perSingletonInstance;
        if (adoptionPolicyFactoryEntryExit != null) {
            return adoptionPolicyFactoryEntryExit;
        }
        throw new NoAspectBoundException("com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit", ajc$initFailureCause);
    }

    /**
     * Lets callers test for the singleton without catching NoAspectBoundException.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Run from the static initializer, so the singleton exists as soon as class initialization
     * succeeds.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new AdoptionPolicyFactoryEntryExit();
    }
}
