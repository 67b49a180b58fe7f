/*
 * Singleton AspectJ aspect that traces entry to and exit from ApplicationExecutor methods at
 * Level.DEBUG_MAX, using a PDLogger held in a public static field on ApplicationExecutor. The
 * before advice asks the logger whether DEBUG_MAX is enabled and stores the answer in the shared
 * static isLoggable. The ajc$if_ guards return that flag, so a call site runs an after-returning
 * advice only when the most recent entry check said tracing is on. ajc$interFieldInit must store
 * the logger before any advice runs, because every advice reads it through the get dispatch and
 * the field is null until then.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ApplicationExecutorEntryExit {

    /**
     * Written by each run of the before advice and read by every ajc$if_ guard, so exit tracing
     * follows the latest entry check; it is false until the first entry advice runs.
     */
    private static boolean isLoggable = false;
    /**
     * Keeps whatever the static initializer caught while creating the instance, so aspectOf can
     * report it as the cause.
     */
    private static Throwable initFailureCause;
    /**
     * The single instance; it stays null if ajc$postClinit threw, which is what hasAspect and
     * aspectOf test.
     */
    public static ApplicationExecutorEntryExit ajc$perSingletonInstance;

    /**
     * ApplicationExecutor class, looked up by name on the first ajc$interFieldInit call and reused
     * on later calls.
     */
    static Class targetClass;

    // Create the singleton aspect instance; a failure is reported later by aspectOf()
    static {
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    /**
     * Checks the logger once per traced call and caches the result in isLoggable; only when it is
     * true does it read the signature and argument array, so nothing is gathered for the log when
     * tracing is off.
     */
    public void ajc$before$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationExecutor$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature ajc_Signature = thisJoinPoint.getSignature();
            // Logs the declaring class name, the method name and the call's argument array as the
            // entry record.
            ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationExecutor$__TRC().entry(Level.DEBUG_MAX, ajc_Signature.getDeclaringType().getName(), ajc_Signature.getName(), thisJoinPoint.getArgs());
        }
    }


    /**
     * Logs the exit of a method that returns an object, with the returned value; it does not check
     * isLoggable itself, because call sites test an ajc$if_ guard first, as CallbackMessageHandler
     * does with its own aspect.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$2$c29bdfb4(Object executionContext, JoinPoint.StaticPart ajc_Signature) {
        Signature ajc_Signature_Dyn = ajc_Signature.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationExecutor$__TRC().exit(Level.DEBUG_MAX, ajc_Signature_Dyn.getDeclaringType().getName(), ajc_Signature_Dyn.getName(), executionContext);
    }

    /**
     * This advice and the ones for char, double, float, long, int, short and byte do the same exit
     * logging, one per primitive return type, so each traced method can pass its result straight
     * in.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$3$8e3a0ceb(boolean returnValue, JoinPoint.StaticPart ajc_Signature) {
        Signature ajc_Signature_Dyn = ajc_Signature.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationExecutor$__TRC().exit(Level.DEBUG_MAX, ajc_Signature_Dyn.getDeclaringType().getName(), ajc_Signature_Dyn.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$4$d4b5197d(char returnValue, JoinPoint.StaticPart ajc_Signature) {
        Signature ajc_Signature_Dyn = ajc_Signature.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationExecutor$__TRC().exit(Level.DEBUG_MAX, ajc_Signature_Dyn.getDeclaringType().getName(), ajc_Signature_Dyn.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$5$72ba8b62(double returnValue, JoinPoint.StaticPart ajc_Signature) {
        Signature ajc_Signature_Dyn = ajc_Signature.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationExecutor$__TRC().exit(Level.DEBUG_MAX, ajc_Signature_Dyn.getDeclaringType().getName(), ajc_Signature_Dyn.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$6$541d1137(float returnValue, JoinPoint.StaticPart ajc_Signature) {
        Signature ajc_Signature_Dyn = ajc_Signature.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationExecutor$__TRC().exit(Level.DEBUG_MAX, ajc_Signature_Dyn.getDeclaringType().getName(), ajc_Signature_Dyn.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$7$7da11117(long returnValue, JoinPoint.StaticPart ajc_Signature) {
        Signature ajc_Signature_Dyn = ajc_Signature.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationExecutor$__TRC().exit(Level.DEBUG_MAX, ajc_Signature_Dyn.getDeclaringType().getName(), ajc_Signature_Dyn.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$8$17eb3104(int returnValue, JoinPoint.StaticPart ajc_Signature) {
        Signature ajc_Signature_Dyn = ajc_Signature.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationExecutor$__TRC().exit(Level.DEBUG_MAX, ajc_Signature_Dyn.getDeclaringType().getName(), ajc_Signature_Dyn.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$9$f5841317(short returnValue, JoinPoint.StaticPart ajc_Signature) {
        Signature ajc_Signature_Dyn = ajc_Signature.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationExecutor$__TRC().exit(Level.DEBUG_MAX, ajc_Signature_Dyn.getDeclaringType().getName(), ajc_Signature_Dyn.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$10$e3c940b(byte returnValue, JoinPoint.StaticPart ajc_Signature) {
        Signature ajc_Signature_Dyn = ajc_Signature.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationExecutor$__TRC().exit(Level.DEBUG_MAX, ajc_Signature_Dyn.getDeclaringType().getName(), ajc_Signature_Dyn.getName(), returnValue);
    }

    /**
     * Exit for void methods: only the class and method names are logged, with no return value.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$11$96b80ff(JoinPoint.StaticPart ajc_Signature) {
        Signature ajc_Signature_Dyn = ajc_Signature.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationExecutor$__TRC().exit(Level.DEBUG_MAX, ajc_Signature_Dyn.getDeclaringType().getName(), ajc_Signature_Dyn.getName());
    }

    /**
     * Each of the ten guards, ajc$if_90 to ajc$if_99, returns the same shared flag, so they all
     * agree at any moment.
     */
    public static final boolean ajc$if_90() {
        return isLoggable;
    }

    public static final boolean ajc$if_91() {
        return isLoggable;
    }

    public static final boolean ajc$if_92() {
        return isLoggable;
    }

    public static final boolean ajc$if_93() {
        return isLoggable;
    }

    public static final boolean ajc$if_94() {
        return isLoggable;
    }

    public static final boolean ajc$if_95() {
        return isLoggable;
    }

    public static final boolean ajc$if_96() {
        return isLoggable;
    }

    public static final boolean ajc$if_97() {
        return isLoggable;
    }

    public static final boolean ajc$if_98() {
        return isLoggable;
    }

    public static final boolean ajc$if_99() {
        return isLoggable;
    }

    /**
     * Returns the singleton, or throws NoAspectBoundException carrying initFailureCause when the
     * static initializer failed to create it.
     */
    public static ApplicationExecutorEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null)
            throw new NoAspectBoundException("com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit", initFailureCause);
        return ajc$perSingletonInstance;
    }

    /**
     * True exactly when the singleton was created.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new ApplicationExecutorEntryExit();
    }

    /**
     * Resolves ApplicationExecutor by name only while targetClass is null, then stores a trace
     * logger for it; a missing class is rethrown as NoClassDefFoundError with the same message.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationExecutor$__TRC() {
        if (targetClass == null) {
            try {
                targetClass = Class.forName("com.ibm.itim.workflow.engine.ApplicationExecutor");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationExecutor$__TRC(JLogUtil.getTraceLogger(targetClass));
    }

    /**
     * Reads the logger straight from ApplicationExecutor's static field; it returns null until
     * ajc$interFieldInit has run.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationExecutor$__TRC() {
        return ApplicationExecutor.ajc$interField$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$__TRC;
    }

    /**
     * Replaces the logger on ApplicationExecutor; in the code shown only ajc$interFieldInit calls
     * it.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationExecutor$__TRC(PDLogger value) {
        ApplicationExecutor.ajc$interField$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$__TRC = value;
    }
}
