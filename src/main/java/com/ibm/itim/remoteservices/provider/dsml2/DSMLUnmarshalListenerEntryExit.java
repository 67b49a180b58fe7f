/*
 * Provides a single trace-logging aspect instance that records method entry and exit for
 * DSMLUnmarshalListener, using a PDLogger held in a static field on that listener class. The field
 * initializer looks up the listener class, gets its trace logger from JLogUtil and stores it
 * through the set-dispatch method; every advice method reads it back through the get-dispatch
 * method. The before advice checks DEBUG_MAX, caches the answer in the static isLoggable flag and
 * logs the entry. The ajc$if methods expose that flag as the guard for the after-returning advice,
 * which logs the exit with the typed return value. The logger field has to be set before any
 * advice runs, because the advice calls methods on it without a null check.
 */
package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry/exit trace logging aspect for DSMLUnmarshalListener.
 */
public class DSMLUnmarshalListenerEntryExit {

    /**
     * Holds the result of the most recent DEBUG_MAX check made by the before advice. It is one
     * static value shared by every traced call, so each guard method reports whatever the last
     * entry check found. The static initializer starts it at false.
     */
    private static boolean isLoggable;

    /**
     * Keeps whatever creating the singleton threw, so aspectOf can report it as the cause instead
     * of losing it. It stays null when creation succeeds.
     */
    private static Throwable initFailureCause;

    /**
     * The single aspect instance, created in the static initializer; it is null only if that
     * creation failed.
     */
    public static DSMLUnmarshalListenerEntryExit ajc$perSingletonInstance;

    /**
     * Caches the Class for DSMLUnmarshalListener once resolved, so the field initializer looks it
     * up by name only the first time.
     */
    static Class listenerClass;

    static {
        // A failure here is caught, not thrown, so loading this class still succeeds; the failure
        // shows up later through aspectOf as a NoAspectBoundException.
        try {
            isLoggable = false;
            ajc$postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    /**
     * Installs the trace logger on DSMLUnmarshalListener. JLogUtil keys the logger by the listener
     * class, so the logger follows that class rather than this aspect.
     */
    public static void ajc$interFieldInit$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListener$__TRC() {
        Class c = listenerClass;
        if (c == null) {
            try {
                c = Class.forName("com.ibm.itim.remoteservices.provider.dsml2.DSMLUnmarshalListener");
            } catch (ClassNotFoundException e) {
                // Turns a missing listener class into an unchecked error, because this method
                // declares no checked exceptions.
                throw new NoClassDefFoundError(e.getMessage());
            }
            listenerClass = c;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListener$__TRC(JLogUtil.getTraceLogger(c));
    }

    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListener$__TRC() {
        return DSMLUnmarshalListener.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListener$__TRC(PDLogger logger) {
        DSMLUnmarshalListener.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$__TRC = logger;
    }

    public void ajc$before$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // The flag is recomputed on every entry, so a logging level changed at run time takes
        // effect at the next traced call.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListener$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            // Logs the declaring class name, the method name and the argument array. For example,
            // a traced one-argument call logs the listener's class name, the method's name and a
            // one-element array holding that argument.
            ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListener$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Exit advice for methods that return objects. It does not check the level itself and relies
     * on the caller testing an ajc$if guard first. The overloads below differ only in the
     * primitive type of the result, which they hand to the logger's exit call in its own type.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$2$c29bdfb4(Object result, JoinPoint.StaticPart jpcp) {
        Signature sig = jpcp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListener$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart jpcp) {
        Signature sig = jpcp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListener$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart jpcp) {
        Signature sig = jpcp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListener$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart jpcp) {
        Signature sig = jpcp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListener$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$6$541d1137(float result, JoinPoint.StaticPart jpcp) {
        Signature sig = jpcp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListener$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$7$7da11117(long result, JoinPoint.StaticPart jpcp) {
        Signature sig = jpcp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListener$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$8$17eb3104(int result, JoinPoint.StaticPart jpcp) {
        Signature sig = jpcp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListener$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$9$f5841317(short result, JoinPoint.StaticPart jpcp) {
        Signature sig = jpcp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListener$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart jpcp) {
        Signature sig = jpcp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListener$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    /**
     * Exit advice for void methods: the exit call takes no result argument.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$11$96b80ff(JoinPoint.StaticPart jpcp) {
        Signature sig = jpcp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListener$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

    /**
     * Guard for the after-returning advice. This method and the nine below all return the same
     * flag, so an exit is logged only when the latest entry check passed.
     */
    public static final boolean ajc$if_2060() {
        return isLoggable;
    }

    public static final boolean ajc$if_2061() {
        return isLoggable;
    }

    public static final boolean ajc$if_2062() {
        return isLoggable;
    }

    public static final boolean ajc$if_2063() {
        return isLoggable;
    }

    public static final boolean ajc$if_2064() {
        return isLoggable;
    }

    public static final boolean ajc$if_2065() {
        return isLoggable;
    }

    public static final boolean ajc$if_2066() {
        return isLoggable;
    }

    public static final boolean ajc$if_2067() {
        return isLoggable;
    }

    public static final boolean ajc$if_2068() {
        return isLoggable;
    }

    public static final boolean ajc$if_2069() {
        return isLoggable;
    }

    /**
     * Returns the singleton. When it is null, the NoAspectBoundException carries the failure
     * recorded in the static block, so the underlying cause stays visible.
     */
    public static DSMLUnmarshalListenerEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_remoteservices_provider_dsml2_DSMLUnmarshalListenerEntryExit", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets callers test for the instance without triggering the exception that aspectOf throws.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Called from the static block after isLoggable is reset, so a constructor failure is caught
     * there and stored in initFailureCause.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new DSMLUnmarshalListenerEntryExit();
    }
}
