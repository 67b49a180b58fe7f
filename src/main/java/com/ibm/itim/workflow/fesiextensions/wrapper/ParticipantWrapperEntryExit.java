/*
 * Traces the entry and exit of ParticipantWrapper methods at DEBUG_MAX through one shared
 * instance. The entry method reads the logger kept as a static field on ParticipantWrapper and
 * stores whether DEBUG_MAX is enabled in the static isLoggable flag. When it is enabled, the entry
 * method logs the declaring type, method name and arguments. The ajc$if_ methods return that flag,
 * so callers can decide whether to call an exit method. Each exit method logs a return value of
 * one type (Object or a primitive), or no value for void. The init method must run before any
 * advice, because every advice method uses the logger without a null check.
 */
package com.ibm.itim.workflow.fesiextensions.wrapper;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Instances hold no state of their own; everything is static, and the single instance built at
 * class load is what aspectOf() hands out.
 */
public class ParticipantWrapperEntryExit {

    /**
     * Written by every entry call from the logger's DEBUG_MAX check and read by all ajc$if_
     * guards. Because it is one static field, it holds the result of the most recent entry call
     * across all threads and join points. It starts false, so guarded exit calls are skipped until
     * an entry has been checked.
     */
    private static boolean isLoggable = false;

    /**
     * Stays null unless the constructor threw during class initialization; aspectOf() passes it as
     * the cause of NoAspectBoundException.
     */
    private static Throwable initFailureCause;
    /**
     * Left null when construction fails, which is the condition aspectOf() and hasAspect() test.
     */
    public static ParticipantWrapperEntryExit ajc$perSingletonInstance;

    static {
        // Catching every Throwable keeps class initialization itself from failing, so a
        // construction failure shows up later when aspectOf() is called.
        try {
            ajc$perSingletonInstance = new ParticipantWrapperEntryExit();
        } catch (Throwable cause) {
            // kept so that aspectOf() can report why the aspect is unavailable
            initFailureCause = cause;
        }
    }

    /**
     * Caches the ParticipantWrapper Class object, so Class.forName runs only on the first init
     * call.
     */
    static Class participantWrapperClass;

    /**
     * Every advice method fetches the logger through here, so the result is null until the init
     * method has stored one.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapper$__TRC() {
        return ParticipantWrapper.ajc$interField$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$__TRC;
    }

    /**
     * The only writer of the logger field in this class; whatever is stored here is used by all
     * later entry and exit logging for ParticipantWrapper.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapper$__TRC(PDLogger logger) {
        ParticipantWrapper.ajc$interField$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$__TRC = logger;
    }

    /**
     * Resolves the ParticipantWrapper class, reusing the cached Class when present, and installs a
     * trace logger that JLogUtil creates for it.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapper$__TRC() {
        Class wrapperClass;
        if((wrapperClass = participantWrapperClass) == null) {
            try {
                wrapperClass = Class.forName("com.ibm.itim.workflow.fesiextensions.wrapper.ParticipantWrapper");
            } catch (ClassNotFoundException e) {
                // Turns a missing class into an Error, so the method declares no checked
                // exception.
                throw new NoClassDefFoundError(e.getMessage());
            }

            participantWrapperClass = wrapperClass;
        }

        ajc$interFieldSetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapper$__TRC(JLogUtil.getTraceLogger(wrapperClass));
    }

    /**
     * Refreshes isLoggable on every call, even when tracing is off, so the ajc$if_ guards always
     * reflect the current logger level. The declaring type name, method name and argument array
     * are read from the full join point only when DEBUG_MAX is enabled.
     */
    public void ajc$before$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$1$cd102c33(JoinPoint joinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapper$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = joinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapper$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), joinPoint.getArgs());
        }

    }

    /**
     * Logs the exit unconditionally at DEBUG_MAX; the level check is left to the caller through an
     * ajc$if_ guard.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$2$c29bdfb4(Object returnValue, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }

    /**
     * The overloads from here through the byte version differ only in the primitive return type.
     * Each passes its value to exit unchanged, so every primitive method has a matching exit
     * method.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$3$8e3a0ceb(boolean returnValue, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$4$d4b5197d(char returnValue, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$5$72ba8b62(double returnValue, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$6$541d1137(float returnValue, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$7$7da11117(long returnValue, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$8$17eb3104(int returnValue, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$9$f5841317(short returnValue, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$10$e3c940b(byte returnValue, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }

    /**
     * Exit for void methods: only the declaring type and method name are logged.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$11$96b80ff(JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    /**
     * Each guard returns the flag left by the latest entry call; callers run the exit method only
     * when it is true.
     */
    public final static boolean ajc$if_490() {
        return isLoggable;
    }

    public final static boolean ajc$if_491() {
        return isLoggable;
    }

    public final static boolean ajc$if_492() {
        return isLoggable;
    }

    public final static boolean ajc$if_493() {
        return isLoggable;
    }

    public final static boolean ajc$if_494() {
        return isLoggable;
    }

    public final static boolean ajc$if_495() {
        return isLoggable;
    }

    public final static boolean ajc$if_496() {
        return isLoggable;
    }

    public final static boolean ajc$if_497() {
        return isLoggable;
    }

    public final static boolean ajc$if_498() {
        return isLoggable;
    }

    public final static boolean ajc$if_499() {
        return isLoggable;
    }

    public ParticipantWrapperEntryExit() {
    }

    /**
     * Returns the one shared instance. If static construction failed, it throws
     * NoAspectBoundException carrying initFailureCause.
     */
    public static ParticipantWrapperEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit", initFailureCause);
        } else {
            return ajc$perSingletonInstance;
        }
    }

    /**
     * Lets callers test for the instance without having to catch NoAspectBoundException.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

}
