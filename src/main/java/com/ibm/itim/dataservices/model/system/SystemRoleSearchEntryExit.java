/*
 * Traces calls into SystemRoleSearch at the DEBUG_MAX level through AspectJ advice. A before
 * method logs entry with the call's arguments. After-returning methods log exit with the returned
 * value: one takes Object, one takes each primitive type, and one takes no value. All of them
 * reach the PDLogger held in a static field of SystemRoleSearch through the get and set dispatch
 * methods, so the inter-field init method must fill that field before any advice runs. The static
 * initializer builds the single instance that aspectOf hands out, and the ajc$if_ methods return
 * the isLoggable flag that each entry refreshes.
 */
package com.ibm.itim.dataservices.model.system;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Compiled trace aspect that logs entry and exit of SystemRoleSearch methods.
 */
public class SystemRoleSearchEntryExit {


    /**
     * Runs the logger's DEBUG_MAX check once per call and stores the answer in the shared static
     * flag before logging, so the flag reflects the most recent entry from any caller; when the
     * check is false, nothing is written and the argument array is never fetched.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$1$cd102c33(JoinPoint jp) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleSearch$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature sig = jp.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleSearch$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), jp.getArgs());
        }
    }


    /**
     * Logs exit with the returned object; unlike the before method it makes no level check of its
     * own and does not read isLoggable.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$2$c29bdfb4(Object retVal, JoinPoint.StaticPart retJP) {
        Signature sig = retJP.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
    }


    /**
     * Same exit logging for a boolean result; the overloads from here through byte differ only in
     * the declared type of retVal, so the value reaches exit in its own primitive type.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$3$8e3a0ceb(boolean retVal, JoinPoint.StaticPart retJP) {
        Signature sig = retJP.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
    }


    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$4$d4b5197d(char retVal, JoinPoint.StaticPart retJP) {
        Signature sig = retJP.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
    }


    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$5$72ba8b62(double retVal, JoinPoint.StaticPart retJP) {
        Signature sig = retJP.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
    }


    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$6$541d1137(float retVal, JoinPoint.StaticPart retJP) {
        Signature sig = retJP.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
    }


    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$7$7da11117(long retVal, JoinPoint.StaticPart retJP) {
        Signature sig = retJP.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
    }


    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$8$17eb3104(int retVal, JoinPoint.StaticPart retJP) {
        Signature sig = retJP.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
    }


    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$9$f5841317(short retVal, JoinPoint.StaticPart retJP) {
        Signature sig = retJP.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
    }


    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$10$e3c940b(byte retVal, JoinPoint.StaticPart retJP) {
        Signature sig = retJP.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
    }


    /**
     * Exit for join points with no result value: the two-argument exit is called, so only the
     * declaring type and method name are logged.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$11$96b80ff(JoinPoint.StaticPart retJP) {
        Signature sig = retJP.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }


    /**
     * Resolves SystemRoleSearch by name once and caches it in searchClass, then gets its trace
     * logger and stores it in SystemRoleSearch's static field; every advice method calls through
     * that field, so it must hold a logger before any advice runs.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleSearch$__TRC() {
        Class class1 = searchClass;
        if (class1 == null) {
            try {
                class1 = Class.forName("com.ibm.itim.dataservices.model.system.SystemRoleSearch");
            } catch (ClassNotFoundException e) {
                // A missing class is rethrown as an Error carrying only the original message, so
                // the caller gets an unchecked linkage failure instead of a checked exception.
                throw new NoClassDefFoundError(e.getMessage());
            }
            searchClass = class1;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleSearch$__TRC(JLogUtil.getTraceLogger(class1));
    }

    /**
     * One flag for every thread and every traced call; after class setup, only the before method
     * writes it.
     */
    private static boolean isLoggable;

    static {
        // Any Throwable from building the instance is kept instead of propagated, so the class
        // still loads and aspectOf can later report the cause.
        try {
        isLoggable = false;
        postClinit();
        } catch (Throwable throwable) {
        initFailureCause = throwable;
        }
    }

    /**
     * Each of these accessors returns the flag as the before method last set it, or false if no
     * entry has been traced yet; they take no arguments and return the same value.
     */
    public static final boolean ajc$if_1370() {
        return isLoggable;
    }

    public static final boolean ajc$if_1371() {
        return isLoggable;
    }

    public static final boolean ajc$if_1372() {
        return isLoggable;
    }

    public static final boolean ajc$if_1373() {
        return isLoggable;
    }

    public static final boolean ajc$if_1374() {
        return isLoggable;
    }

    public static final boolean ajc$if_1375() {
        return isLoggable;
    }

    public static final boolean ajc$if_1376() {
        return isLoggable;
    }

    public static final boolean ajc$if_1377() {
        return isLoggable;
    }

    public static final boolean ajc$if_1378() {
        return isLoggable;
    }

    public static final boolean ajc$if_1379() {
        return isLoggable;
    }

    /**
     * Reads the logger straight from SystemRoleSearch's static field on every call, so a logger
     * stored through the set dispatch takes effect at the next advice invocation.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleSearch$__TRC() {
        return SystemRoleSearch.ajc$interField$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleSearch$__TRC(PDLogger logger) {
        SystemRoleSearch.ajc$interField$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$__TRC = logger;
    }

    /**
     * Returns the instance built when the class loaded; if none exists, throws
     * NoAspectBoundException carrying the failure cause saved by the static initializer.
     */
    public static SystemRoleSearchEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit",initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets callers test for the instance without triggering the exception that aspectOf would
     * raise.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Cache for the resolved SystemRoleSearch class; it stays null until the inter-field init
     * method first runs, and later runs reuse it instead of calling Class.forName again.
     */
    static Class searchClass;

    public SystemRoleSearchEntryExit() {
    }

    /**
     * Public and not final, so clearing it makes aspectOf throw and hasAspect return false.
     */
    public static SystemRoleSearchEntryExit ajc$perSingletonInstance;

    /**
     * Called from the static initializer after isLoggable is reset, so the flag is already false
     * when the instance first becomes reachable.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new SystemRoleSearchEntryExit();
    }

    /**
     * Set only when the static initializer catches a failure; otherwise it stays null and aspectOf
     * passes null as the cause.
     */
    private static Throwable initFailureCause;
}
