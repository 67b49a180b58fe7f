/*
 * Traces entry into and normal return from ReconciliationInitiator methods at DEBUG_MAX, through
 * one instance that aspectOf returns. The static block creates that instance and keeps any failure
 * for aspectOf to report. The logger lives in a public static field of ReconciliationInitiator,
 * set by the init method and read through the get dispatch. The before method logs entry with the
 * arguments and stores in a static flag whether DEBUG_MAX is enabled. Callers read that flag
 * through an ajc$if method and only then call an afterReturning method, which logs exit with the
 * return value; there is one overload for Object, one for each primitive type, and one for void.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ReconciliationInitiatorEntryExit {

    /**
     * Set by every before call and read by each ajc$if method; being static it is shared by all
     * threads and calls, so it holds the result of the latest before call.
     */
    private static boolean isLoggable;
    /**
     * Throwable from the static block, kept so aspectOf can attach it as the cause when no
     * instance exists.
     */
    private static Throwable initFailureCause;
    /**
     * The single instance; stays null if the static block failed.
     */
    public static ReconciliationInitiatorEntryExit ajc$perSingletonInstance;
    /**
     * Cache of the ReconciliationInitiator Class for the init method, separate from
     * ReconciliationInitiator's own field of the same name.
     */
    static Class initiatorClass;

    /**
     * Must run before any before or afterReturning call, since those dereference the logger;
     * ReconciliationInitiator's static block calls it before its first traced lookup.
     */
    public static void ajc$interFieldInit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiator$__TRC() {
        Class class1 = initiatorClass;
        if (class1 == null) {
            // Uses the untraced loadClass, because tracing here would reach the before method
            // while the logger is still null.
            class1 = loadClass("com.ibm.itim.remoteservices.ejb.mediation.ReconciliationInitiator");
            initiatorClass = class1;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiator$__TRC(JLogUtil.getTraceLogger(class1));
    }

    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiator$__TRC() {
        return ReconciliationInitiator.ajc$interField$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiator$__TRC(PDLogger pdlogger) {
        ReconciliationInitiator.ajc$interField$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$__TRC = pdlogger;
    }

    /**
     * The logger level check runs on every call, even when tracing is off, so the flag follows
     * level changes between calls.
     */
    public void ajc$before$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$1$cd102c33(JoinPoint joinpoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiator$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = joinpoint.getSignature();
            // Logs the declaring class name, the method name and the argument values taken from
            // the join point.
            ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiator$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), joinpoint.getArgs());
        }
    }

    /**
     * Does not check the flag itself, so the caller must check ajc$if first; logs exit with the
     * returned object.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$2$c29bdfb4(Object obj, JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                obj);
    }

    /**
     * The overloads for each primitive return type follow, so a caller passes its value with its
     * declared type; each one otherwise matches the Object version.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$3$8e3a0ceb(boolean flag, JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                flag);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                c);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$5$72ba8b62(double d,
            JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                d);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$6$541d1137(float f, JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                f);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$7$7da11117(long l, JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                l);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$8$17eb3104(int i, JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                i);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$9$f5841317(short value,
            JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                value);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$10$e3c940b(byte value, JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                value);
    }

    /**
     * For void methods: logs exit with no return value.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$11$96b80ff(JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    /**
     * Each ajc$if method returns the same shared flag; ReconciliationInitiator uses this one for
     * class$ and ajc$if_2189 for reconcileNonBlocking.
     */
    public static final boolean ajc$if_2180() {
        return isLoggable;
    }

    public static final boolean ajc$if_2181() {
        return isLoggable;
    }

    public static final boolean ajc$if_2182() {
        return isLoggable;
    }

    public static final boolean ajc$if_2183() {
        return isLoggable;
    }

    public static final boolean ajc$if_2184() {
        return isLoggable;
    }

    public static final boolean ajc$if_2185() {
        return isLoggable;
    }

    public static final boolean ajc$if_2186() {
        return isLoggable;
    }

    public static final boolean ajc$if_2187() {
        return isLoggable;
    }

    public static final boolean ajc$if_2188() {
        return isLoggable;
    }

    public static final boolean ajc$if_2189() {
        return isLoggable;
    }

    /**
     * Throws NoAspectBoundException with the stored cause when the static block failed; because
     * ReconciliationInitiator calls this during its own static block, such a failure also stops
     * that class from initializing.
     */
    public static ReconciliationInitiatorEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null)
            throw new NoAspectBoundException("com_ibm_itim_remoteservices_ejb_mediation_ReconciliationInitiatorEntryExit", initFailureCause);
        else
            return ajc$perSingletonInstance;
    }

    /**
     * Checks for the instance without throwing, unlike aspectOf.
     */
    public static boolean hasAspect() {
        boolean flag;
        if (ajc$perSingletonInstance == null)
            flag = false;
        else
            flag = true;
        return flag;
    }

    /**
     * Called only from the static block, after the flag is reset, so once this class is
     * initialized the instance exists unless construction threw.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new ReconciliationInitiatorEntryExit();
    }

    /**
     * Empty constructor used by postClinit; the instance holds no state, since all tracing state
     * is static.
     */
    public ReconciliationInitiatorEntryExit() {
    }

    /**
     * Same lookup as ReconciliationInitiator.class$ but without tracing; a missing class becomes
     * NoClassDefFoundError.
     */
    static Class loadClass(String s) {
        Class class1;
        try {
            class1 = Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

    static {
        try {
            // Tracing counts as off until the first before call sets the flag from the logger.
            isLoggable = false;
            postClinit();
        } catch (Throwable throwable) {
            // Kept rather than rethrown, so this class still loads and the error surfaces at the
            // first aspectOf call.
            initFailureCause = throwable;
        }
    }
}
