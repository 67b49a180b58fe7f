/*
 * Traces entry to and exit from PPAEntitlement methods at DEBUG_MAX, using a PDLogger stored in a
 * static field of PPAEntitlement that the init method fills through the set dispatcher. One
 * instance is created when the class loads, and aspectOf hands it out. The before advice reads the
 * logger's DEBUG_MAX check into the shared static isLoggable and logs the entry. The ajc$if guards
 * return that same flag, so the after-returning advice logs the exit only when the entry was
 * logged. There is one after-returning method for each return kind and one for void.
 */
package com.ibm.itim.policy.analysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class PPAEntitlementEntryExit {

    /**
     * Written by every before-advice call and read by every guard, so all intercepted calls on all
     * threads share it, and a guard reports the most recent entry check.
     */
    private static boolean isLoggable = false;
    /**
     * Holds the failure from the static initializer so that aspectOf can attach it to
     * NoAspectBoundException instead of class loading failing.
     */
    private static Throwable initFailureCause;
    /**
     * Stays null if postClinit threw, which is how hasAspect and aspectOf detect a failed
     * start-up.
     */
    public static PPAEntitlementEntryExit ajc$perSingletonInstance;
    /**
     * Caches the resolved PPAEntitlement class so the init method looks it up by name at most once
     * per successful load.
     */
    static Class entitlementClass;

    static {
        // Catching Throwable here keeps this class loadable even when creating the singleton
        // fails.
        try {
            isLoggable = false;
            postClinit();

        } catch (Throwable e) {
            initFailureCause = e;
        }

    }

    /**
     * Resolves PPAEntitlement by name, or reuses the cached Class, and stores a trace logger from
     * JLogUtil for it in PPAEntitlement's static logger field. A missing class is rethrown as
     * NoClassDefFoundError. The before advice dereferences that field, so it must be set before
     * any traced call.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$com_ibm_itim_policy_analysis_PPAEntitlement$__TRC() {
        Class c = entitlementClass;
        if (c == null) {
            try {
                c = Class.forName("com.ibm.itim.policy.analysis.PPAEntitlement");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }

            entitlementClass = c;
        }

        ajc$interFieldSetDispatch$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$com_ibm_itim_policy_analysis_PPAEntitlement$__TRC(JLogUtil.getTraceLogger(c));
    }

    /**
     * Reads the logger straight from PPAEntitlement's static field. It returns null if nothing has
     * set the field yet.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$com_ibm_itim_policy_analysis_PPAEntitlement$__TRC() {
        return PPAEntitlement.ajc$interField$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$__TRC;
    }

    /**
     * Replaces the logger held in PPAEntitlement's static field, which affects every later entry
     * and exit log.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$com_ibm_itim_policy_analysis_PPAEntitlement$__TRC(final PDLogger __TRC) {
        PPAEntitlement.ajc$interField$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$__TRC = __TRC;
    }
    /**
     * Runs before each traced method. It logs the declaring type name, the method name and the
     * full argument array, but only when DEBUG_MAX is enabled.
     */
    public void ajc$before$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // The level is checked again on every call, so changing the logger level takes effect at
        // the next traced method.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$com_ibm_itim_policy_analysis_PPAEntitlement$__TRC().isLoggable(com.ibm.log.Level.DEBUG_MAX);
        if(isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$com_ibm_itim_policy_analysis_PPAEntitlement$__TRC().entry(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Logs the exit of methods that return an object. It uses only the static part of the join
     * point, because the arguments were already logged on entry.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart sp) {
        Signature sig = sp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$com_ibm_itim_policy_analysis_PPAEntitlement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(), sig.getName(), ret);
    }

    /**
     * This method and the ones after it, up to the void one, do the same for boolean, char,
     * double, float, long, int, short and byte results.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart sp) {
        Signature sig = sp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$com_ibm_itim_policy_analysis_PPAEntitlement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(), sig.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart sp) {
        Signature sig = sp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$com_ibm_itim_policy_analysis_PPAEntitlement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(), sig.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart sp) {
        Signature sig = sp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$com_ibm_itim_policy_analysis_PPAEntitlement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(), sig.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$6$541d1137(float ret, JoinPoint.StaticPart sp) {
        Signature sig = sp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$com_ibm_itim_policy_analysis_PPAEntitlement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(), sig.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$7$7da11117(long ret, JoinPoint.StaticPart sp) {
        Signature sig = sp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$com_ibm_itim_policy_analysis_PPAEntitlement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(), sig.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart sp) {
        Signature sig = sp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$com_ibm_itim_policy_analysis_PPAEntitlement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(), sig.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$9$f5841317(short ret, JoinPoint.StaticPart sp) {
        Signature sig = sp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$com_ibm_itim_policy_analysis_PPAEntitlement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(), sig.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart sp) {
        Signature sig = sp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$com_ibm_itim_policy_analysis_PPAEntitlement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,sig.getDeclaringType().getName(), sig.getName(), ret);
    }

    /**
     * Used for void methods: the exit is logged with the type and method name and no return value.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$11$96b80ff(JoinPoint.StaticPart sp) {
        Signature sig = sp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$com_ibm_itim_policy_analysis_PPAEntitlement$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

    // Pointcut guards: after-returning advice only runs when entry tracing was enabled.
    public static final boolean ajc$if_2950() { return isLoggable; }
    public static final boolean ajc$if_2951() { return isLoggable; }
    public static final boolean ajc$if_2952() { return isLoggable; }
    public static final boolean ajc$if_2953() { return isLoggable; }
    public static final boolean ajc$if_2954() { return isLoggable; }
    public static final boolean ajc$if_2955() { return isLoggable; }
    public static final boolean ajc$if_2956() { return isLoggable; }
    public static final boolean ajc$if_2957() { return isLoggable; }
    public static final boolean ajc$if_2958() { return isLoggable; }
    public static final boolean ajc$if_2959() { return isLoggable; }

    /**
     * Returns the single instance, or throws NoAspectBoundException with the saved initialization
     * failure as its cause.
     */
    public static PPAEntitlementEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_policy_analysis_PPAEntitlementEntryExit", initFailureCause);
        } else {
            return ajc$perSingletonInstance;
        }
    }

    /**
     * Reports whether the singleton was created, without throwing.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Kept apart from the static block so that any failure while constructing the instance is
     * caught there and stored in initFailureCause.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new PPAEntitlementEntryExit();
    }
}
