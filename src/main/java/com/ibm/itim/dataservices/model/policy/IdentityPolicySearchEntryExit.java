/*
 * Traces entry to and exit from methods of IdentityPolicySearch at the DEBUG_MAX level through a
 * PDLogger stored in a static field of that class. The interFieldInit method resolves the traced
 * class, fetches its trace logger from JLogUtil and stores it through the set dispatch; every
 * advice method reads it back through the get dispatch. The before method records whether tracing
 * is on in the shared isLoggable flag and logs the arguments. The afterReturning methods log the
 * returned value, with one overload per return type. A single instance is built in the static
 * block and handed out by aspectOf.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class IdentityPolicySearchEntryExit
{
    /**
     * Shared by all threads and all traced calls; it holds the answer from the most recent before
     * call, not one per call.
     */
    private static boolean isLoggable;
    /**
     * Holds whatever the static block caught while building the singleton, so aspectOf can report
     * it as the cause.
     */
    private static Throwable initFailureCause;
    /**
     * Stays null if postClinit failed, which is the state that hasAspect and aspectOf check.
     */
    public static IdentityPolicySearchEntryExit ajc$perSingletonInstance;
    /**
     * Cached on the first init call, so later calls skip the Class.forName lookup.
     */
    static Class traceClass;
    
    /**
     * Must run before any advice method, because the get dispatch reads the logger field without a
     * null check.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicySearch$__TRC() {
        Class<?> forName;
        // Two threads can both see null here; each stores the same resolved Class, so the race is
        // harmless.
        if (IdentityPolicySearchEntryExit.traceClass == null) {
            try {
                forName = Class.forName("com.ibm.itim.dataservices.model.policy.IdentityPolicySearch");
            }
            catch (ClassNotFoundException ex) {
                // Rethrown as an Error so a missing traced class fails at once and is not hidden
                // inside trace setup; only the message is kept, not the original exception.
                throw new NoClassDefFoundError(ex.getMessage());
            }
            IdentityPolicySearchEntryExit.traceClass = forName;
        }
        // Keeping a single logger per traced class in one field means every traced method shares
        // it.
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicySearch$__TRC(JLogUtil.getTraceLogger(IdentityPolicySearchEntryExit.traceClass));
    }
    
    /**
     * Reads the logger from IdentityPolicySearch's static field, not from this class.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicySearch$__TRC() {
        return IdentityPolicySearch.ajc$interField$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$__TRC;
    }
    
    /**
     * Writes the same IdentityPolicySearch field that the get dispatch reads, so the two form one
     * storage slot.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicySearch$__TRC(final PDLogger logger) {
        IdentityPolicySearch.ajc$interField$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$__TRC = logger;
    }
    
    /**
     * Entry advice that receives the full JoinPoint, since it needs the runtime arguments and not
     * only the static signature.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$1$cd102c33(final JoinPoint joinPoint) {
        // Checked on every call, so a change to the logger's level takes effect at the next entry.
        // The flag is stored as well as tested so the ajc$if methods can read the same result
        // afterwards.
        IdentityPolicySearchEntryExit.isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicySearch$__TRC().isLoggable(Level.DEBUG_MAX);
        // Skipping the signature lookup and the argument array keeps entry cheap while DEBUG_MAX
        // tracing is off.
        if (IdentityPolicySearchEntryExit.isLoggable) {
            final Signature signature = joinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicySearch$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), joinPoint.getArgs());
        }
    }
    
    /**
     * Object overload of the exit trace; it logs the declaring type name, the method name and the
     * returned value. It does not check isLoggable itself.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$2$c29bdfb4(final Object returnedValue, final JoinPoint.StaticPart joinPoint$StaticPart) {
        final Signature signature = joinPoint$StaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedValue);
    }
    
    /**
     * This and the overloads below repeat the Object version for each primitive return type, so
     * the value reaches PDLogger.exit as that type. For example, a method returning int 3 is
     * handled by the int overload.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$3$8e3a0ceb(final boolean returnedBoolean, final JoinPoint.StaticPart joinPoint$StaticPart) {
        final Signature signature = joinPoint$StaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedBoolean);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$4$d4b5197d(final char returnedChar, final JoinPoint.StaticPart joinPoint$StaticPart) {
        final Signature signature = joinPoint$StaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedChar);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$5$72ba8b62(final double returnedDouble, final JoinPoint.StaticPart joinPoint$StaticPart) {
        final Signature signature = joinPoint$StaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedDouble);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$6$541d1137(final float returnedFloat, final JoinPoint.StaticPart joinPoint$StaticPart) {
        final Signature signature = joinPoint$StaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedFloat);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$7$7da11117(final long returnedLong, final JoinPoint.StaticPart joinPoint$StaticPart) {
        final Signature signature = joinPoint$StaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedLong);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$8$17eb3104(final int returnedInt, final JoinPoint.StaticPart joinPoint$StaticPart) {
        final Signature signature = joinPoint$StaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedInt);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$9$f5841317(final short returnedShort, final JoinPoint.StaticPart joinPoint$StaticPart) {
        final Signature signature = joinPoint$StaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedShort);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$10$e3c940b(final byte returnedByte, final JoinPoint.StaticPart joinPoint$StaticPart) {
        final Signature signature = joinPoint$StaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedByte);
    }
    
    /**
     * No-value overload: it calls exit without a result argument, which is the form used when
     * there is no returned value to log.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$11$96b80ff(final JoinPoint.StaticPart joinPoint$StaticPart) {
        final Signature signature = joinPoint$StaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }
    
    /**
     * Each of the ten ajc$if methods returns the flag left by the latest before call. Another
     * thread's entry can change it between one call's entry and its exit.
     */
    public static final boolean ajc$if_810() {
        return IdentityPolicySearchEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_811() {
        return IdentityPolicySearchEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_812() {
        return IdentityPolicySearchEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_813() {
        return IdentityPolicySearchEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_814() {
        return IdentityPolicySearchEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_815() {
        return IdentityPolicySearchEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_816() {
        return IdentityPolicySearchEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_817() {
        return IdentityPolicySearchEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_818() {
        return IdentityPolicySearchEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_819() {
        return IdentityPolicySearchEntryExit.isLoggable;
    }
    
    /**
     * Throws NoAspectBoundException, carrying initFailureCause, when the static block failed to
     * create the instance. Otherwise it always returns the same object.
     */
    public static IdentityPolicySearchEntryExit aspectOf() {
        if (IdentityPolicySearchEntryExit.ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit", IdentityPolicySearchEntryExit.initFailureCause);
        }
        return IdentityPolicySearchEntryExit.ajc$perSingletonInstance;
    }
    
    /**
     * Lets callers test for the singleton without triggering the exception that aspectOf throws.
     */
    public static boolean hasAspect() {
        return IdentityPolicySearchEntryExit.ajc$perSingletonInstance != null;
    }
    
    /**
     * Runs inside the static block's try, so a failure here is recorded rather than thrown out of
     * class initialization.
     */
    private static void postClinit() {
        IdentityPolicySearchEntryExit.ajc$perSingletonInstance = new IdentityPolicySearchEntryExit();
    }
    
    static {
        try {
            // Tracing starts out reported as off until the first before call asks the logger.
            IdentityPolicySearchEntryExit.isLoggable = false;
            postClinit();
        }
        catch (Throwable t) {
            // Catching Throwable keeps the class loadable even when construction fails; the
            // failure only appears later, through aspectOf.
            IdentityPolicySearchEntryExit.initFailureCause = t;
        }
    }
}
