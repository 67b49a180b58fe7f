/*
 * Supplies the entry and exit tracing for ApplicationActivityExecutor: a single instance created
 * during static initialization, a trace logger kept in a public static field of the executor, a
 * before method that logs the method name and its arguments, and after-returning methods, one per
 * return type, that log the returned value. The before method stores in a static flag whether
 * DEBUG_MAX tracing is enabled, and the ajc$if_ methods return that flag so callers can decide
 * whether to call an after-returning method. On each call the order is before, then a flag check,
 * then at most one after-returning call. The logger field must be set before any of these runs.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ApplicationActivityExecutorEntryExit {

    /**
     * Sets up the trace logger used by the entry/exit advice.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationActivityExecutor$__TRC() {
        // The class is looked up once and cached in applicationActivityExecutorClass, and later
        // calls reuse it.
        Class clazz = applicationActivityExecutorClass;
        if (clazz == null) {
            try {
                clazz = Class
                        .forName("com.ibm.itim.workflow.engine.ApplicationActivityExecutor"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                // A missing executor class is rethrown as NoClassDefFoundError with the lookup
                // message, because this method declares no checked exceptions.
                throw new NoClassDefFoundError(e.getMessage());
            }
            applicationActivityExecutorClass = clazz;
        }
        // The logger is obtained for the executor class itself and replaces whatever the field
        // held before.
        ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationActivityExecutor$__TRC(JLogUtil.getTraceLogger(clazz));
    }

    /**
     * Every advice method reads the logger through this, so the executor's static initializer must
     * have set the field first.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationActivityExecutor$__TRC() {
        return ApplicationActivityExecutor.ajc$interField$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationActivityExecutor$__TRC(PDLogger logger) {
        ApplicationActivityExecutor.ajc$interField$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$__TRC = logger;
    }

    /**
     * One flag shared by all threads and calls: each before call overwrites it, so the guard read
     * after a method returns sees the latest value any call wrote.
     */
    private static boolean isLoggable;

    static {
        try {
            isLoggable = false;
            // A failure while creating the singleton is kept in initFailureCause instead of
            // failing class initialization, and it surfaces later from aspectOf.
            postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    /**
     * These two fields have no initializers, so the values the static block above assigns survive.
     * An initializer added here would reset them after that block, because static initializers run
     * in textual order.
     */
    private static Throwable initFailureCause;

    public static ApplicationActivityExecutorEntryExit ajc$perSingletonInstance;

    /**
     * Records whether entry/exit tracing is enabled and logs the method entry
     * if it is.
     */
    public void ajc$before$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {

            // The flag is recomputed on every entry rather than once at startup.
            isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationActivityExecutor$__TRC().isLoggable(
                    Level.DEBUG_MAX);
        if (isLoggable) {
            final Signature signature = thisJoinPoint.getSignature();
            // The arguments come from the join point; for execute these are ctx and inputData.
            ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationActivityExecutor$__TRC().entry(Level.DEBUG_MAX,
                    signature.getDeclaringType().getName(),
                    signature.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Logs the exit with the declaring type name, the method name and the returned object; execute
     * calls this with its ProcessResult. Only the static part is needed, because the exit trace
     * uses the signature and not the arguments.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$2$c29bdfb4(Object returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {

        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(), signature.getName(),
                returnValue);
    }

    /**
     * This overload and the ones that follow, down to the byte version, repeat the same exit
     * logging and differ only in the declared type of the returned value.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$3$8e3a0ceb(boolean returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {

        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(), signature.getName(),
                returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$4$d4b5197d(char returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {

        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(), signature.getName(),
                returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$5$72ba8b62(double returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {

        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(), signature.getName(),
                returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$6$541d1137(float returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {

        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(), signature.getName(),
                returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$7$7da11117(long returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {

        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(), signature.getName(),
                returnValue);
    }

    /**
     * transationSupport calls this int version with the value it returns.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$8$17eb3104(int returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {

        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(), signature.getName(),
                returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$9$f5841317(short returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {

        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(), signature.getName(),
                returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$10$e3c940b(byte returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {

        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(), signature.getName(),
                returnValue);
    }

    /**
     * For methods that return no value: logs the exit with only the type name and the method name.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {

        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ApplicationActivityExecutor$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(), signature.getName());
    }

        /**
         * Every ajc$if_ method returns the same shared flag. execute checks ajc$if_250 and
         * transationSupport checks ajc$if_256 before they call their exit advice.
         */
        public static final boolean ajc$if_250() {
            return isLoggable;
        }
        public static final boolean ajc$if_251() {
            return isLoggable;
        }
        public static final boolean ajc$if_252() {
            return isLoggable;
        }
        public static final boolean ajc$if_253() {
            return isLoggable;
        }
        public static final boolean ajc$if_254() {
            return isLoggable;
        }
        public static final boolean ajc$if_255() {
            return isLoggable;
        }
        public static final boolean ajc$if_256() {
            return isLoggable;
        }
        public static final boolean ajc$if_257() {
            return isLoggable;
        }
        public static final boolean ajc$if_258() {
            return isLoggable;
        }
        public static final boolean ajc$if_259() {
            return isLoggable;
        }

    /**
     * If the singleton was never created, this throws NoAspectBoundException, with the
     * static-initialization failure as its cause when there was one. The executor calls this on
     * every traced call, so a failed setup makes each of those calls throw.
     */
    public static ApplicationActivityExecutorEntryExit
            aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException(
                        "com_ibm_itim_workflow_engine_ApplicationActivityExecutorEntryExit",
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets callers test for the singleton without the exception that aspectOf throws.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Creates the single instance; it is called once, from the static block.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new ApplicationActivityExecutorEntryExit();
    }

    /**
     * Package-private cache of the executor Class, used by the logger setup above; it is null
     * until that setup first runs.
     */
    static Class applicationActivityExecutorClass;
}
