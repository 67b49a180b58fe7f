/*
 * Traces entry to and normal return from ActivityWrapper methods at DEBUG_MAX, as a single aspect
 * instance created when the class initializes. The trace logger is stored in a static field of
 * ActivityWrapper, which the init method fills from JLogUtil and which each advice reads through
 * the get dispatcher. The before advice records in the static isLoggable flag whether DEBUG_MAX is
 * enabled. The ajc$if guards return that flag, and callers check a guard before invoking an
 * after-returning advice, so exits are written only when the entry was. One after-returning
 * variant exists per return kind: Object, each primitive, and void.
 */
package com.ibm.itim.workflow.fesiextensions.wrapper;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ActivityWrapperEntryExit {

    /**
     * Shared by every call on every thread; each before advice overwrites it, so the guards see
     * the value set by the latest entry.
     */
    private static boolean isLoggable;

    /**
     * Holds whatever the static initializer threw, so aspectOf can report it as the cause.
     */
    private static Throwable ajc$initFailureCause;

    /**
     * Stays null if creating the instance failed, which makes aspectOf throw and hasAspect return
     * false.
     */
    public static ActivityWrapperEntryExit ajc$perSingletonInstance;

    /**
     * Caches the ActivityWrapper class after the first lookup, so Class.forName runs only while it
     * is null.
     */
    static Class wrapperClass;

    static {
        try {
            // Set before the instance is created, so the guards return false until a before advice
            // has run.
            isLoggable = false;
            // Any throwable here is kept rather than thrown, so class initialization still
            // completes.
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    /**
     * Must run before any advice, because the advice calls methods on the logger this installs and
     * would fail on a null field.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapper$__TRC() {
        Class c = wrapperClass;
        if (c == null) {
            try {
                c = Class.forName("com.ibm.itim.workflow.fesiextensions.wrapper.ActivityWrapper");
            } catch (ClassNotFoundException e) {
                // Only the message of the ClassNotFoundException is kept; the exception itself is
                // not attached as the cause.
                throw new NoClassDefFoundError(e.getMessage());
            }
            wrapperClass = c;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapper$__TRC(JLogUtil.getTraceLogger(c));
    }

    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapper$__TRC() {
        return ActivityWrapper.ajc$interField$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapper$__TRC(PDLogger newLogger) {
        ActivityWrapper.ajc$interField$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$__TRC = newLogger;
    }

    /**
     * Reads the logger through the dispatcher on every call, so a logger replaced through the set
     * dispatcher takes effect at the next entry.
     */
    public void ajc$before$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // Remembered so the exit advice is only run when the entry was traced.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapper$__TRC()
                .isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            // The logged class is the signature's declaring type and the logged method is its
            // name; the arguments are collected only when tracing is on.
            Signature sig = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapper$__TRC()
                    .entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Checks no level itself and relies on the caller having tested a guard first; all the typed
     * variants below follow the same pattern.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$2$c29bdfb4(Object result,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapper$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    /**
     * Receives the primitive return value directly, so a boolean method returning false logs the
     * result false.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$3$8e3a0ceb(boolean result,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapper$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$4$d4b5197d(char result,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapper$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$5$72ba8b62(double result,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapper$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$6$541d1137(float result,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapper$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$7$7da11117(long result,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapper$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$8$17eb3104(int result,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapper$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$9$f5841317(short result,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapper$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$10$e3c940b(byte result,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapper$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    /**
     * For methods that return nothing, so exit is called without a result argument.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapper$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

    // Guards checked by the woven code before calling the exit advice.
    public static final boolean ajc$if_500() {
        return isLoggable;
    }

    /**
     * All ten guards return the same flag.
     */
    public static final boolean ajc$if_501() {
        return isLoggable;
    }

    public static final boolean ajc$if_502() {
        return isLoggable;
    }

    public static final boolean ajc$if_503() {
        return isLoggable;
    }

    public static final boolean ajc$if_504() {
        return isLoggable;
    }

    public static final boolean ajc$if_505() {
        return isLoggable;
    }

    public static final boolean ajc$if_506() {
        return isLoggable;
    }

    public static final boolean ajc$if_507() {
        return isLoggable;
    }

    public static final boolean ajc$if_508() {
        return isLoggable;
    }

    public static final boolean ajc$if_509() {
        return isLoggable;
    }

    /**
     * Returns the single instance, or throws NoAspectBoundException carrying the initialization
     * failure, which is null if none was recorded.
     */
    public static ActivityWrapperEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_workflow_fesiextensions_wrapper_ActivityWrapperEntryExit",
                    ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Returns true exactly when the instance exists, and never throws.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        }
        return false;
    }

    /**
     * Called once, from the static initializer.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new ActivityWrapperEntryExit();
    }
}
