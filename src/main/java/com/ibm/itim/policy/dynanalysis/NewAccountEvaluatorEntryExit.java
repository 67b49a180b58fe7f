/*
 * Traces entry to and return from methods of NewAccountEvaluator at DEBUG_MAX, using the trace
 * logger stored in a static field of that class. On entry it samples whether the level is enabled
 * and, when it is, logs the declaring type, method name and arguments. Three after-returning
 * methods cover methods that return nothing, an object or a boolean. The logger field is assigned
 * by the init method and must be set before any advice runs. The single instance is created when
 * the class loads and is reached through aspectOf.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

/**
 * Aspect for Entry/Exit tracing of NewAccountEvaluator.
 */
public class NewAccountEvaluatorEntryExit
{
    /**
     * Set by the before advice and read by the ajc$if guards, so an exit is traced only when
     * the most recent entry was.
     */
    private static boolean isLoggable = false;
    /**
     * Keeps the exception from creating the instance, to be passed as the cause when aspectOf
     * finds no instance.
     */
    private static Throwable ajc$initFailureCause;
    public static NewAccountEvaluatorEntryExit ajc$perSingletonInstance;

    static {
        // Catching here keeps a failed creation from breaking class loading, and the failure is
        // reported only when aspectOf is asked for the instance.
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        NewAccountEvaluator.ajc$interField$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$__TRC.exit(Level.DEBUG_MAX,
                thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
                thisJoinPointStaticPart.getSignature().getName());
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$2$c29bdfb4(Object r, JoinPoint.StaticPart thisJoinPointStaticPart) {
        NewAccountEvaluator.ajc$interField$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$__TRC.exit(Level.DEBUG_MAX,
                thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
                thisJoinPointStaticPart.getSignature().getName(), r);
    }

    /**
     * The boolean overload of exit records the primitive result r, so the trace shows what a
     * boolean method returned.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$3$8e3a0ceb(boolean r, JoinPoint.StaticPart thisJoinPointStaticPart) {
        NewAccountEvaluator.ajc$interField$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$__TRC.exit(Level.DEBUG_MAX,
                thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
                thisJoinPointStaticPart.getSignature().getName(), r);
    }

    public void ajc$before$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // The level is read again at every entry, so a change to the trace level takes effect from
        // the next traced call.
        isLoggable = NewAccountEvaluator.ajc$interField$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$__TRC.isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            NewAccountEvaluator.ajc$interField$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$__TRC.entry(Level.DEBUG_MAX,
                    thisJoinPoint.getSignature().getDeclaringType().getName(),
                    thisJoinPoint.getSignature().getName(), thisJoinPoint.getArgs());
        }
    }

    public static final boolean ajc$if_2770()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2771()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2779()
    {
        return isLoggable;
    }

    /*
     * Trace logger introduced into NewAccountEvaluator.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_NewAccountEvaluator$__TRC() {
        NewAccountEvaluator.ajc$interField$com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit$__TRC = JLogUtil.getTraceLogger(NewAccountEvaluator.class);
    }

    public static NewAccountEvaluatorEntryExit aspectOf()
    {
        // The instance stays null only if the static initializer threw, and the exception then
        // names the kept cause.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_policy_dynanalysis_NewAccountEvaluatorEntryExit", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    private static void ajc$postClinit()
    {
        ajc$perSingletonInstance = new NewAccountEvaluatorEntryExit();
    }
}
