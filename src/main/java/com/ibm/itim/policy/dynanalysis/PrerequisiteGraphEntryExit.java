/*
 * Traces entry to and return from methods of PrerequisiteGraph at DEBUG_MAX, through the trace
 * logger stored in a static field of that class. The before method tests the level once per entry
 * and logs the declaring type, method name and arguments when it is enabled. Two after-returning
 * methods log the exit, one for methods without a result and one that also records the returned
 * object. The logger field is set by the init method and must be in place before tracing runs.
 * aspectOf returns the instance created at class load.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

/**
 * Aspect for Entry/Exit tracing of PrerequisiteGraph.
 */
public class PrerequisiteGraphEntryExit
{
    /**
     * Set by the before advice and read by the ajc$if guards, so an exit is traced only when
     * the most recent entry was.
     */
    private static boolean isLoggable = false;
    /**
     * Records what creating the instance threw, so aspectOf can pass it on as the cause.
     */
    private static Throwable ajc$initFailureCause;
    public static PrerequisiteGraphEntryExit ajc$perSingletonInstance;

    static {
        // The failure is stored instead of thrown, so the class still loads and the problem
        // appears only when aspectOf is called.
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        PrerequisiteGraph.ajc$interField$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$__TRC.exit(Level.DEBUG_MAX,
                thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
                thisJoinPointStaticPart.getSignature().getName());
    }

    /**
     * Passes the returned object r to exit so the trace shows the result next to the names.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$2$c29bdfb4(Object r, JoinPoint.StaticPart thisJoinPointStaticPart) {
        PrerequisiteGraph.ajc$interField$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$__TRC.exit(Level.DEBUG_MAX,
                thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
                thisJoinPointStaticPart.getSignature().getName(), r);
    }

    public void ajc$before$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = PrerequisiteGraph.ajc$interField$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$__TRC.isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            PrerequisiteGraph.ajc$interField$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$__TRC.entry(Level.DEBUG_MAX,
                    thisJoinPoint.getSignature().getDeclaringType().getName(),
                    thisJoinPoint.getSignature().getName(), thisJoinPoint.getArgs());
        }
    }

    public static final boolean ajc$if_2580()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2589()
    {
        return isLoggable;
    }

    /*
     * Trace logger introduced into PrerequisiteGraph.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$com_ibm_itim_policy_dynanalysis_PrerequisiteGraph$__TRC() {
        PrerequisiteGraph.ajc$interField$com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit$__TRC = JLogUtil.getTraceLogger(PrerequisiteGraph.class);
    }

    public static PrerequisiteGraphEntryExit aspectOf()
    {
        // Reached only after a failed static initializer, and the stored cause is attached to the
        // exception.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_policy_dynanalysis_PrerequisiteGraphEntryExit", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Creates the single instance, and is called only from the static initializer.
     */
    private static void ajc$postClinit()
    {
        ajc$perSingletonInstance = new PrerequisiteGraphEntryExit();
    }
}
