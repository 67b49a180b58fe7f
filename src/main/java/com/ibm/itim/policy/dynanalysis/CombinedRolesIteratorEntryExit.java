/*
 * Traces entry to and return from methods of CombinedRolesIterator at DEBUG_MAX, through the trace
 * logger held in a static field of that class. The before method checks once per entry whether
 * that level is enabled, and if so logs the declaring type, method name and arguments. The three
 * after-returning methods log the exit for a method with no result, with an object result or with
 * a boolean result. The logger field must be set by the init method before any of these runs.
 * aspectOf hands out the one instance made when the class loads.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

/**
 * Aspect for Entry/Exit tracing of CombinedRolesIterator.
 */
public class CombinedRolesIteratorEntryExit
{
    /**
     * Set by the before advice and read by the ajc$if guards, so an exit is traced only when
     * the most recent entry was.
     */
    private static boolean isLoggable = false;
    /**
     * Holds what the static initializer caught while creating the instance, so aspectOf can report
     * it as the cause.
     */
    private static Throwable ajc$initFailureCause;
    public static CombinedRolesIteratorEntryExit ajc$perSingletonInstance;

    static {
        // A failure here is kept rather than thrown, so loading the class does not fail and the
        // error surfaces only when aspectOf is called.
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    /**
     * Logs an exit that carries no return value, only the declaring type and method name.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        CombinedRolesIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$__TRC.exit(Level.DEBUG_MAX,
                thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
                thisJoinPointStaticPart.getSignature().getName());
    }

    /**
     * The Object overload of exit records the returned value r beside the names.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$2$c29bdfb4(Object r, JoinPoint.StaticPart thisJoinPointStaticPart) {
        CombinedRolesIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$__TRC.exit(Level.DEBUG_MAX,
                thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
                thisJoinPointStaticPart.getSignature().getName(), r);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$3$8e3a0ceb(boolean r, JoinPoint.StaticPart thisJoinPointStaticPart) {
        CombinedRolesIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$__TRC.exit(Level.DEBUG_MAX,
                thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
                thisJoinPointStaticPart.getSignature().getName(), r);
    }

    public void ajc$before$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = CombinedRolesIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$__TRC.isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            CombinedRolesIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$__TRC.entry(Level.DEBUG_MAX,
                    thisJoinPoint.getSignature().getDeclaringType().getName(),
                    thisJoinPoint.getSignature().getName(), thisJoinPoint.getArgs());
        }
    }

    public static final boolean ajc$if_2450()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2451()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2459()
    {
        return isLoggable;
    }

    /*
     * Trace logger introduced into CombinedRolesIterator.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_CombinedRolesIterator$__TRC() {
        CombinedRolesIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit$__TRC = JLogUtil.getTraceLogger(CombinedRolesIterator.class);
    }

    public static CombinedRolesIteratorEntryExit aspectOf()
    {
        // The instance is null only when the static initializer failed, so the exception carries
        // the recorded cause.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_policy_dynanalysis_CombinedRolesIteratorEntryExit", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    private static void ajc$postClinit()
    {
        ajc$perSingletonInstance = new CombinedRolesIteratorEntryExit();
    }
}
