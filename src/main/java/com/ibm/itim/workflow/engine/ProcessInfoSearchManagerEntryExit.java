/*
 * Traces entry to and exit from ProcessInfoSearchManager methods at DEBUG_MAX, through a trace
 * logger it stores in a static field of that class. The before advice records whether the logger
 * accepts that level and, if so, logs the declaring type, method name and arguments. The
 * after-returning advice logs the returned value. isLoggable is one static flag shared by every
 * call. One instance is made when the class loads and is handed out by aspectOf.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

/**
 * Aspect for Entry/Exit tracing of ProcessInfoSearchManager.
 */
public class ProcessInfoSearchManagerEntryExit
{
    /**
     * Set by the before advice and read by the ajc$if guards, so an exit is traced only when
     * the most recent entry was.
     */
    private static boolean isLoggable = false;
    /**
     * Holds the error from creating the singleton, so aspectOf can report it.
     */
    private static Throwable ajc$initFailureCause;
    public static ProcessInfoSearchManagerEntryExit ajc$perSingletonInstance;

    static {
        // A failure is caught so loading still succeeds; aspectOf then throws
        // NoAspectBoundException with the cause.
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    /*
     * Trace logger introduced into ProcessInfoSearchManager.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_ProcessInfoSearchManagerEntryExit$com_ibm_itim_workflow_engine_ProcessInfoSearchManager$__TRC() {
        // Must run before any advice, since both advices call methods on this field.
        ProcessInfoSearchManager.ajc$interField$com_ibm_itim_workflow_engine_ProcessInfoSearchManagerEntryExit$__TRC = JLogUtil.getTraceLogger(ProcessInfoSearchManager.class);
    }

    public void ajc$before$com_ibm_itim_workflow_engine_ProcessInfoSearchManagerEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // Read again on every entry, so a change of trace level takes effect at the next call.
        isLoggable = ProcessInfoSearchManager.ajc$interField$com_ibm_itim_workflow_engine_ProcessInfoSearchManagerEntryExit$__TRC.isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            ProcessInfoSearchManager.ajc$interField$com_ibm_itim_workflow_engine_ProcessInfoSearchManagerEntryExit$__TRC.entry(Level.DEBUG_MAX,
                    thisJoinPoint.getSignature().getDeclaringType().getName(),
                    thisJoinPoint.getSignature().getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * s is the value the traced method returned.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ProcessInfoSearchManagerEntryExit$2$c29bdfb4(Object s, JoinPoint.StaticPart thisJoinPointStaticPart) {
        ProcessInfoSearchManager.ajc$interField$com_ibm_itim_workflow_engine_ProcessInfoSearchManagerEntryExit$__TRC.exit(Level.DEBUG_MAX,
                thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
                thisJoinPointStaticPart.getSignature().getName(), s);
    }

    public static final boolean ajc$if_240()
    {
        return isLoggable;
    }

    public static ProcessInfoSearchManagerEntryExit aspectOf()
    {
        // Null only when ajc$postClinit failed during class loading.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_workflow_engine_ProcessInfoSearchManagerEntryExit", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    private static void ajc$postClinit()
    {
        ajc$perSingletonInstance = new ProcessInfoSearchManagerEntryExit();
    }
}
