/*
 * Supplies entry and exit tracing for IdentityPolicyEntity, using a PDLogger kept in a public
 * static field on that class. The initializer method finds IdentityPolicyEntity by name, gets its
 * trace logger from JLogUtil and stores it through the set dispatcher. Every logging method reads
 * the logger back through the get dispatcher. The before method records, on each call, whether
 * DEBUG_MAX tracing is on, and the ajc$if methods hand that flag to their callers. A single
 * instance is built when the class loads; aspectOf returns it, or throws if building it failed.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class IdentityPolicyEntityEntryExit {

    /**
     * One static flag shared by every call and thread, so it holds the level check from the most
     * recent call of the before method, not from the current call.
     */
    private static boolean isLoggable = false;

    /**
     * Keeps whatever the static initializer caught, so aspectOf can attach it as the cause when no
     * instance exists.
     */
    private static Throwable initFailureCause;

    /**
     * Set only by postClinit; stays null if the static initializer failed.
     */
    public static IdentityPolicyEntityEntryExit ajc$perSingletonInstance;

    /**
     * Caches the Class found by name, so later calls of the initializer method skip Class.forName.
     */
    static Class cachedClass;

    /**
     * Creates the singleton instance.
     */
    static {
        // Catching Throwable keeps a failure out of class initialization; the instance then stays
        // null and aspectOf reports the saved cause when it is asked for the instance.
        try {
            postClinit();
        }
        catch (Throwable exc) {
            initFailureCause = exc;
        }
    }

    /**
     * Initializes the trace logger of IdentityPolicyEntity.
     * 
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntity$__TRC() {
        Class clazz = cachedClass;

        if (clazz == null) {
            try {
                clazz = Class.forName("com.ibm.itim.dataservices.model.policy.IdentityPolicyEntity");
            }
            catch (ClassNotFoundException e) {
                // A missing class becomes an Error, so callers need no checked handling; only the
                // message is carried over, not the original exception.
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = clazz;

        }

        // IdentityPolicyEntity's static block calls this method before it registers its profile,
        // so the logger field is set before any constructor of that class runs.
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntity$__TRC(JLogUtil.getTraceLogger(clazz));
    }

    /**
     * Reads the field directly, so it returns null until the initializer method has run; calling
     * isLoggable or exit on that null would throw NullPointerException.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntity$__TRC() {
        return IdentityPolicyEntity.ajc$interField$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntity$__TRC(PDLogger trcLogger) {
        IdentityPolicyEntity.ajc$interField$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$__TRC = trcLogger;
    }

    /**
     * Checks DEBUG_MAX on every entry, so a change of log level applies from the next call; the
     * signature is looked up and the arguments are logged only when the level is enabled.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {

        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntity$__TRC()
            .isLoggable(Level.DEBUG_MAX);

        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();

            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntity$__TRC()
                .entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                sig.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Logs the exit with the returned object without checking the level itself, so whether it runs
     * depends on its caller, for example one that first checks an ajc$if flag.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$2$c29bdfb4(Object returnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntity$__TRC()
            .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
            returnValue);
    }

    /**
     * This method and the ones for char, double, float, long, int, short and byte follow the same
     * steps and pass the value on exactly as they receive it.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$3$8e3a0ceb(boolean returnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntity$__TRC()
            .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
            returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$4$d4b5197d(char returnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart) {

        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntity$__TRC()
            .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
            returnValue);

    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$5$72ba8b62(double returnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntity$__TRC()
            .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
            returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$6$541d1137(float returnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntity$__TRC()
            .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
            returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$7$7da11117(long returnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntity$__TRC()
            .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
            returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$8$17eb3104(int returnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntity$__TRC()
            .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
            returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$9$f5841317(short returnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntity$__TRC()
            .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
            returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$10$e3c940b(byte returnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntity$__TRC()
            .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
            returnValue);
    }

    /**
     * For methods that return nothing, so exit is logged with the declaring type and method name
     * only.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$11$96b80ff(
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntity$__TRC()
            .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

    /**
     * Each of the ten ajc$if methods returns the same shared flag; if the latest entry found
     * DEBUG_MAX off, all ten return false until another entry finds it on.
     */
    public static final boolean ajc$if_790() {
        return isLoggable;
    }

    public static final boolean ajc$if_791() {
        return isLoggable;
    }

    public static final boolean ajc$if_792() {
        return isLoggable;
    }

    public static final boolean ajc$if_793() {
        return isLoggable;
    }

    public static final boolean ajc$if_794() {
        return isLoggable;
    }

    public static final boolean ajc$if_795() {
        return isLoggable;
    }

    public static final boolean ajc$if_796() {
        return isLoggable;
    }

    public static final boolean ajc$if_797() {
        return isLoggable;
    }

    public static final boolean ajc$if_798() {
        return isLoggable;
    }

    public static final boolean ajc$if_799() {
        return isLoggable;
    }

    /**
     * Throws NoAspectBoundException with initFailureCause as the cause when postClinit did not
     * complete; otherwise it returns the same instance every time.
     */
    public static IdentityPolicyEntityEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException(
                "com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit",
                initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets a caller test whether the instance exists without catching the exception that aspectOf
     * throws.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * The only place the singleton is assigned; it is called once, from the static initializer.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new IdentityPolicyEntityEntryExit();
    }

}
