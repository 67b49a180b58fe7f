/*
 * Adds DEBUG_MAX entry and exit tracing to ProvisioningPolicySearch methods through a single
 * AspectJ aspect instance. A setup method obtains a trace logger for ProvisioningPolicySearch from
 * JLogUtil and stores it in a static field on that class. All advice reaches the logger through
 * the get-dispatch accessor. The before advice saves whether DEBUG_MAX is on in a static flag and
 * records the arguments, and each after-returning advice records the returned value for its return
 * type, or none.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry/exit trace advice for ProvisioningPolicySearch.
 */
public class ProvisioningPolicySearchEntryExit {
    /**
     * One flag for the whole class: every before-advice run overwrites it and every ajc$if_
     * accessor reads it, so concurrent traced calls see whichever check ran last; it holds false
     * from class initialization until the first check.
     */
    private static boolean isLoggable;
    /**
     * Saved so that a failure while creating the singleton can later be reported by aspectOf as
     * the cause of its exception.
     */
    private static Throwable ajc$initFailureCause;
    /**
     * Created once during class initialization; a null value means creation threw, and both
     * aspectOf and hasAspect rely on that.
     */
    public static ProvisioningPolicySearchEntryExit ajc$perSingletonInstance;
    /**
     * Holds the resolved ProvisioningPolicySearch class after the first setup call, sparing later
     * calls the Class.forName lookup.
     */
    static Class class$0;

    static {
        // Catching Throwable keeps class initialization from failing outright; the error is kept
        // and rethrown as a cause only when aspectOf is called.
        try {
            isLoggable = false;
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    /**
     * Has to be called before any advice runs, since all advice calls methods on the logger it
     * stores; it looks up ProvisioningPolicySearch by name and gets that class's trace logger from
     * JLogUtil.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearch$__TRC() {
        Class c = class$0;
        if (c == null) {
            try {
                c = Class.forName("com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch");
            } catch (ClassNotFoundException e) {
                // Turns the checked ClassNotFoundException into an unchecked error that carries
                // over just its message.
                throw new NoClassDefFoundError(e.getMessage());
            }
            class$0 = c;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearch$__TRC(JLogUtil.getTraceLogger(c));
    }

    /**
     * Reads the logger from a static field held on ProvisioningPolicySearch itself, so all traced
     * calls on that class share it.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearch$__TRC() {
        return ProvisioningPolicySearch.ajc$interField$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$__TRC;
    }

    /**
     * Called by the setup method with the JLogUtil logger; no other writer of the field is shown
     * here.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearch$__TRC(PDLogger logger) {
        ProvisioningPolicySearch.ajc$interField$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$__TRC = logger;
    }

    /**
     * Re-reads whether DEBUG_MAX is enabled on every traced call and stores it in the shared flag;
     * only when it is enabled does it fetch the signature and arguments and log an entry with type
     * name, method name and arguments.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearch$__TRC()
                .isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearch$__TRC()
                    .entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    /**
     * Records the exit with the returned object unchanged, using only the static part of the join
     * point since no per-call data beyond the value is needed; the flag is not checked here.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$2$c29bdfb4(Object o,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), o);
    }

    /**
     * Boolean counterpart of the object variant; the variants that follow repeat it for char,
     * double, float, long, int, short and byte results.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$3$8e3a0ceb(boolean b,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), b);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$4$d4b5197d(char c,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), c);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$5$72ba8b62(double d,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), d);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$6$541d1137(float f,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), f);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$7$7da11117(long l,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), l);
    }

    /**
     * Example: given the int 7, this logs an exit carrying 7 along with the class and method names
     * taken from the signature.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$8$17eb3104(int i,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), i);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$9$f5841317(short s,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), s);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$10$e3c940b(byte b,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), b);
    }

    /**
     * Logs an exit that carries no value, using only the class and method names.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearch$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    /**
     * All ten of these return the same shared flag, so the answer depends on the most recent entry
     * check made on any thread, not on a particular call.
     */
    public static final boolean ajc$if_660() {
        return isLoggable;
    }

    public static final boolean ajc$if_661() {
        return isLoggable;
    }

    public static final boolean ajc$if_662() {
        return isLoggable;
    }

    public static final boolean ajc$if_663() {
        return isLoggable;
    }

    public static final boolean ajc$if_664() {
        return isLoggable;
    }

    public static final boolean ajc$if_665() {
        return isLoggable;
    }

    public static final boolean ajc$if_666() {
        return isLoggable;
    }

    public static final boolean ajc$if_667() {
        return isLoggable;
    }

    public static final boolean ajc$if_668() {
        return isLoggable;
    }

    public static final boolean ajc$if_669() {
        return isLoggable;
    }

    /**
     * Returns the singleton, or throws NoAspectBoundException with the saved initialization error
     * as cause when none was created.
     */
    public static ProvisioningPolicySearchEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit",
                    ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Reports whether the singleton exists, without raising the exception aspectOf would throw.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        }
        return false;
    }

    /**
     * Invoked only inside the static initializer's try block, so a constructor failure is stored
     * in the failure-cause field instead of escaping.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new ProvisioningPolicySearchEntryExit();
    }
}
