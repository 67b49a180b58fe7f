/*
 * Traces method entry and exit for ManualActivityRFI at DEBUG_MAX through a logger held in that
 * class's public static field. One instance is made in the static block and fetched with aspectOf,
 * and it holds the advice methods. The entry advice records in the static isLoggable flag whether
 * DEBUG_MAX is on, and callers check that flag through the ajc$if_ methods before calling an exit
 * advice. Exit advice comes in one variant per return type plus one with no value. The set and get
 * dispatch methods are the way into ManualActivityRFI's logger field.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ManualActivityRFIEntryExit
{
    /**
     * Result of the most recent entry check, shared by every thread and every traced method of
     * this aspect; it starts false, so the ajc$if_ gates stay closed until an entry check runs.
     */
    private static boolean isLoggable;
    /**
     * Holds what broke instance creation during static init, so that aspectOf can report it
     * instead of class loading failing.
     */
    private static Throwable initFailureCause;
    public static ManualActivityRFIEntryExit ajc$perSingletonInstance;

    static
    {
        try
        {
            isLoggable = false;
            // Failures are caught and kept rather than thrown, so this class still loads; aspectOf
            // then throws NoAspectBoundException carrying the cause.
            postClinit();
        }
        catch (Throwable e)
        {
            initFailureCause = e;
        }
    }

    public void ajc$before$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
    {
        // Re-reads the level on every entry, so a change to the logger's level takes effect on the
        // next call; the logger field must already be set, or this throws NullPointerException.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$com_ibm_itim_workflow_engine_ManualActivityRFI$__TRC()
                .isLoggable(Level.DEBUG_MAX);

        if (isLoggable)
        {
            Signature methodSignature = thisJoinPoint.getSignature();
            // Logs the declaring class name, the method name and the call arguments; the arguments
            // are read only when logging is on.
            ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$com_ibm_itim_workflow_engine_ManualActivityRFI$__TRC()
                    .entry(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature
                    .getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Unlike entry, exit advice does no level check of its own, so the caller must gate it with an
     * ajc$if_ method; names come from the static part, so no per-call join point is needed.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$2$c29bdfb4(Object methodReturnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$com_ibm_itim_workflow_engine_ManualActivityRFI$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature
                .getName(), methodReturnValue);
    }

    /**
     * Same as the Object variant but for a boolean return value; the char through byte variants
     * below follow the same pattern for their types.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$3$8e3a0ceb(boolean methodReturnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$com_ibm_itim_workflow_engine_ManualActivityRFI$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature
                .getName(), methodReturnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$4$d4b5197d(char methodReturnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$com_ibm_itim_workflow_engine_ManualActivityRFI$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature
                .getName(), methodReturnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$5$72ba8b62(double methodReturnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$com_ibm_itim_workflow_engine_ManualActivityRFI$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature
                .getName(), methodReturnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$6$541d1137(float methodReturnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$com_ibm_itim_workflow_engine_ManualActivityRFI$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature
                .getName(), methodReturnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$7$7da11117(long methodReturnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$com_ibm_itim_workflow_engine_ManualActivityRFI$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature
                .getName(), methodReturnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$8$17eb3104(int methodReturnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$com_ibm_itim_workflow_engine_ManualActivityRFI$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature
                .getName(), methodReturnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$9$f5841317(short methodReturnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$com_ibm_itim_workflow_engine_ManualActivityRFI$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature
                .getName(), methodReturnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$10$e3c940b(byte methodReturnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$com_ibm_itim_workflow_engine_ManualActivityRFI$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature
                .getName(), methodReturnValue);
    }

    /**
     * Used for methods with no return value: logs the exit with the names only.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$com_ibm_itim_workflow_engine_ManualActivityRFI$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature
                .getName());
    }

    // Sets the trace logger of ManualActivityRFI, loading that class on first use
    static Class loadedClass;
    public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$com_ibm_itim_workflow_engine_ManualActivityRFI$__TRC()
    {
        // The class is looked up once and cached; ClassNotFoundException becomes
        // NoClassDefFoundError, which escapes as an Error.
        if (loadedClass == null)
        {
            try
            {
                loadedClass = Class.forName("com.ibm.itim.workflow.engine.ManualActivityRFI");
            }
            catch (ClassNotFoundException cnfe)
            {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
        }

        // JLogUtil picks the logger for the class, and the set dispatch stores it in
        // ManualActivityRFI's field.
        ManualActivityRFIEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$com_ibm_itim_workflow_engine_ManualActivityRFI$__TRC(JLogUtil.getTraceLogger(loadedClass));
    }

    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$com_ibm_itim_workflow_engine_ManualActivityRFI$__TRC()
    {
        // Read fresh on each call, so a logger replaced later is used by the next advice.
        return ManualActivityRFI.ajc$interField$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$com_ibm_itim_workflow_engine_ManualActivityRFI$__TRC(PDLogger traceLogger)
    {
        ManualActivityRFI.ajc$interField$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$__TRC = traceLogger;
    }

    /**
     * All ten gates return the same flag, so each reports whether the latest entry check of this
     * aspect, on any thread, found DEBUG_MAX enabled.
     */
    public static final boolean ajc$if_80()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_81()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_82()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_83()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_84()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_85()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_86()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_87()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_88()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_89()
    {
        return isLoggable;
    }

    /**
     * Throws NoAspectBoundException with the saved init failure as cause when the singleton was
     * never made; otherwise it returns the same instance each time.
     */
    public static ManualActivityRFIEntryExit aspectOf()
    {
        if (ajc$perSingletonInstance == null)
        {
            throw new NoAspectBoundException("com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit",
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Reports whether static init made the singleton, without throwing.
     */
    public static boolean hasAspect()
    {
        if (ajc$perSingletonInstance != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Called at the end of static init, after isLoggable has been set false.
     */
    private static void postClinit()
    {
        ajc$perSingletonInstance = new ManualActivityRFIEntryExit();
    }

}
