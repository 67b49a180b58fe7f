/*
 * Traces entry to and exit from Boolean's methods at the DEBUG_MAX level. It uses a trace logger
 * held in a field on Boolean, which JLogUtil creates for that class. The before advice logs the
 * declaring type, the method name and the arguments, and it stores whether the level is on. The
 * two after-returning advices log the exit, one with the returned value and one without, and the
 * ajc$if methods expose the stored flag. One instance is created in the static initializer and
 * handed out by aspectOf.
 */
package com.ibm.itim.policy.join;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

/**
 * Aspect for Entry/Exit tracing of Boolean.
 */
public class BooleanEntryExit
{
    /**
     * Set by the before advice and read by the ajc$if guards, so an exit is traced only when
     * the most recent entry was.
     */
    private static boolean isLoggable = false;
    private static Throwable ajc$initFailureCause;
    public static BooleanEntryExit ajc$perSingletonInstance;

    static {
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            // A failure is kept here rather than thrown, so the class still loads and aspectOf can
            // report the cause later.
            ajc$initFailureCause = e;
        }
    }

    public void ajc$afterReturning$com_ibm_itim_policy_join_BooleanEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Boolean.ajc$interField$com_ibm_itim_policy_join_BooleanEntryExit$__TRC.exit(Level.DEBUG_MAX,
                thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
                thisJoinPointStaticPart.getSignature().getName());
    }

    public void ajc$afterReturning$com_ibm_itim_policy_join_BooleanEntryExit$2$c29bdfb4(Object r, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // Logs the returned value r along with the type and method names.
        Boolean.ajc$interField$com_ibm_itim_policy_join_BooleanEntryExit$__TRC.exit(Level.DEBUG_MAX,
                thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
                thisJoinPointStaticPart.getSignature().getName(), r);
    }

    public void ajc$before$com_ibm_itim_policy_join_BooleanEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // Re-read at every entry, so a change in the logger's level takes effect with the next
        // call.
        isLoggable = Boolean.ajc$interField$com_ibm_itim_policy_join_BooleanEntryExit$__TRC.isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Boolean.ajc$interField$com_ibm_itim_policy_join_BooleanEntryExit$__TRC.entry(Level.DEBUG_MAX,
                    thisJoinPoint.getSignature().getDeclaringType().getName(),
                    thisJoinPoint.getSignature().getName(), thisJoinPoint.getArgs());
        }
    }

    public static final boolean ajc$if_2420()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2429()
    {
        return isLoggable;
    }

    /*
     * Trace logger introduced into Boolean.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_join_BooleanEntryExit$com_ibm_itim_policy_join_Boolean$__TRC() {
        Boolean.ajc$interField$com_ibm_itim_policy_join_BooleanEntryExit$__TRC = JLogUtil.getTraceLogger(Boolean.class);
    }

    public static BooleanEntryExit aspectOf()
    {
        if (ajc$perSingletonInstance == null) {
            // Reached only when the static initializer failed; the stored cause goes with the
            // exception so the first error is not lost.
            throw new NoAspectBoundException("com_ibm_itim_policy_join_BooleanEntryExit", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    private static void ajc$postClinit()
    {
        ajc$perSingletonInstance = new BooleanEntryExit();
    }
}
