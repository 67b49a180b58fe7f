/*
 * Traces method entry and exit for ManualActivityWorkItem at DEBUG_MAX, using the same scheme as
 * ManualActivityRFIEntryExit. It keeps its own singleton, its own isLoggable flag and its own
 * logger field, which is held in ManualActivityWorkItem. Within ManualActivityRFI.getActionText,
 * both aspects' entry advice run on one join point, so each flag reflects its own logger's level
 * and each exit is gated separately. ManualActivityRFI checks ajc$if_260 before calling the Object
 * exit variant.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ManualActivityWorkItemEntryExit
{
    /**
     * Separate from ManualActivityRFIEntryExit's flag and set only by this aspect's entry advice;
     * it is false until the first entry check and is shared across threads and traced methods.
     */
    private static boolean isLoggable;
    /**
     * Kept for aspectOf to report; a failure here does not stop the class from loading.
     */
    private static Throwable initFailureCause;
    public static ManualActivityWorkItemEntryExit ajc$perSingletonInstance;

    static
    {
        try
        {
            isLoggable = false;
            postClinit();
        }
        catch (Throwable e)
        {
            // Storing the error instead of rethrowing leaves ajc$perSingletonInstance null, which
            // aspectOf turns into NoAspectBoundException.
            initFailureCause = e;
        }
    }

    public void ajc$before$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
    {
        // Reads ManualActivityWorkItem's logger, not the RFI one, so work-item tracing follows its
        // own level; a null logger field makes this throw NullPointerException.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkItem$__TRC()
                .isLoggable(Level.DEBUG_MAX);

        if (isLoggable)
        {
            Signature methodSignature = thisJoinPoint.getSignature();
            // Entry arguments come from the per-call join point, so this advice needs the full
            // JoinPoint, while exit advice needs only the static part.
            ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkItem$__TRC()
                    .entry(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    /**
     * No level check here. When called from ManualActivityRFI.getActionText, it receives the
     * action text, and the static part's signature names ManualActivityRFI as the declaring class,
     * so the work-item logger records that class and getActionText.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$2$c29bdfb4(Object methodReturnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkItem$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(), methodReturnValue);
    }

    /**
     * Boolean variant; the char, double, float, long, int, short and byte variants below differ
     * only in the parameter type.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$3$8e3a0ceb(boolean methodReturnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkItem$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(), methodReturnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$4$d4b5197d(char methodReturnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkItem$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(),
                methodReturnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$5$72ba8b62(double methodReturnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkItem$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(),
                methodReturnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$6$541d1137(float methodReturnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkItem$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(),
                methodReturnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$7$7da11117(long methodReturnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkItem$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(),
                methodReturnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$8$17eb3104(int methodReturnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkItem$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(),
                methodReturnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$9$f5841317(short methodReturnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkItem$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(),
                methodReturnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$10$e3c940b(byte methodReturnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkItem$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(),
                methodReturnValue);
    }

    /**
     * Void variant: logs the exit without a return value.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature methodSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkItem$__TRC()
                .exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName());
    }

    // Sets the trace logger of ManualActivityWorkItem, loading that class on first use
    static Class loadedClass;
    public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkItem$__TRC()
    {
        // Caches the Class after the first lookup; a missing class surfaces as
        // NoClassDefFoundError.
        if (loadedClass == null)
        {
            try
            {
                loadedClass = Class.forName("com.ibm.itim.workflow.engine.ManualActivityWorkItem");
            }
            catch (ClassNotFoundException cnfe)
            {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
        }

        // The logger fetched for ManualActivityWorkItem is written through the set dispatch into
        // that class's public static field, where the entry check later reads it.
        ManualActivityWorkItemEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkItem$__TRC(JLogUtil.getTraceLogger(loadedClass));
    }

    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkItem$__TRC()
    {
        // Read straight from the field on each call, so a logger replaced later is picked up by
        // the next entry or exit.
        return ManualActivityWorkItem.ajc$interField$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkItem$__TRC(PDLogger traceLogger)
    {
        ManualActivityWorkItem.ajc$interField$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$__TRC = traceLogger;
    }

    /**
     * All ten gates return the same flag, so whichever one a caller uses answers whether this
     * aspect's last entry check found DEBUG_MAX on.
     */
    public static final boolean ajc$if_260()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_261()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_262()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_263()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_264()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_265()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_266()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_267()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_268()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_269()
    {
        return isLoggable;
    }

    /**
     * Returns the one instance made during static init; if that failed, it throws
     * NoAspectBoundException carrying initFailureCause.
     */
    public static ManualActivityWorkItemEntryExit aspectOf()
    {
        if (ajc$perSingletonInstance == null)
        {
            throw new NoAspectBoundException("com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit",
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Checks for the same singleton without throwing.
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
     * Runs from the static block after isLoggable is set false.
     */
    private static void postClinit()
    {
        ajc$perSingletonInstance = new ManualActivityWorkItemEntryExit();
    }


}
