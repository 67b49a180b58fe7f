/*
 * Adds entry and exit trace logging around WorkItemManager methods at the DEBUG_MAX level, using
 * AspectJ join points. The trace logger itself is kept in a static field on WorkItemManager and is
 * reached only through the setter and getter pair below, so the init method must store it before
 * any advice runs. The before advice asks the logger once whether DEBUG_MAX is enabled and caches
 * the answer in isLoggable. The ten guard methods return that cached flag, and the after-returning
 * advice logs the method's return value, or no value for void methods. One shared instance is
 * created during class initialization and handed out by aspectOf.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Woven entry/exit trace logging for WorkItemManager.
 */
public class WorkItemManagerEntryExit
{
    /**
     * Written by every entry advice and read by every guard method; being static, one value is
     * shared by all traced calls, and it starts false so nothing counts as loggable before an
     * entry has run.
     */
    private static boolean isLoggable;
    /**
     * Stays null unless creating the singleton threw; aspectOf then passes it to
     * NoAspectBoundException so the original cause is reported.
     */
    private static Throwable ajc$initFailureCause;
    /**
     * Null only when the static block failed, which is what hasAspect and aspectOf test.
     */
    public static WorkItemManagerEntryExit ajc$perSingletonInstance;

    /**
     * Any Throwable is caught and stored instead of escaping, so the class still loads and the
     * failure surfaces later through aspectOf.
     */
    static
    {
        try
        {
            isLoggable = false;
            ajc$postClinit();
        }
        catch (Throwable e)
        {
            ajc$initFailureCause = e;
        }
    }

    /*
     * Initialize the trace logger held by the woven class
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$com_ibm_itim_workflow_engine_WorkItemManager$__TRC()
    {
        // Looks up the trace logger for WorkItemManager and stores it on that class through the
        // setter, after which the getter used by every advice method returns it.
        ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$com_ibm_itim_workflow_engine_WorkItemManager$__TRC( JLogUtil.getTraceLogger( WorkItemManager.class ) );
    }

    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$com_ibm_itim_workflow_engine_WorkItemManager$__TRC()
    {
        // The logger field belongs to WorkItemManager, not to this class.
        return WorkItemManager.ajc$interField$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$com_ibm_itim_workflow_engine_WorkItemManager$__TRC(PDLogger pPDLogger)
    {
        WorkItemManager.ajc$interField$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$__TRC = pPDLogger;
    }

    /*
     * Entry trace; also records whether the matching exit should be traced
     */
    public void ajc$before$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
    {
        // The level check happens once per entry, and its result is kept for the guards, so exit
        // tracing follows the last entry's answer without asking the logger again.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$com_ibm_itim_workflow_engine_WorkItemManager$__TRC().isLoggable( Level.DEBUG_MAX );
        if ( isLoggable )
        {
            // The signature and argument array are fetched only when tracing is on, so calls pay
            // nothing extra when DEBUG_MAX is off.
            Signature __signature = thisJoinPoint.getSignature( );
            // Logs the declaring class name, the method name and the call's arguments.
            ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$com_ibm_itim_workflow_engine_WorkItemManager$__TRC().entry(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),thisJoinPoint.getArgs( ));
        }
    }

    /**
     * Only the static part of the join point is needed here, because the signature is all that is
     * read, and the advice itself does not test isLoggable.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$2$c29bdfb4(Object returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$com_ibm_itim_workflow_engine_WorkItemManager$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),returnValue);
    }

    /**
     * This method and the six that follow differ only in the primitive type of returnValue, from
     * boolean down to byte, which is passed unchanged to exit.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$3$8e3a0ceb(boolean returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$com_ibm_itim_workflow_engine_WorkItemManager$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$4$d4b5197d(char returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$com_ibm_itim_workflow_engine_WorkItemManager$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$5$72ba8b62(double returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$com_ibm_itim_workflow_engine_WorkItemManager$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$6$541d1137(float returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$com_ibm_itim_workflow_engine_WorkItemManager$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$7$7da11117(long returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$com_ibm_itim_workflow_engine_WorkItemManager$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$8$17eb3104(int returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$com_ibm_itim_workflow_engine_WorkItemManager$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$9$f5841317(short returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$com_ibm_itim_workflow_engine_WorkItemManager$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$10$e3c940b(byte returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$com_ibm_itim_workflow_engine_WorkItemManager$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        // For methods with no return value, exit is called without a value argument.
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$com_ibm_itim_workflow_engine_WorkItemManager$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ));
    }

    /**
     * All ten guards, ajc$if_220 through ajc$if_229, return the same flag; if the latest entry
     * found DEBUG_MAX off, the flag is false, and exit advice gated by them is skipped.
     */
    public static final boolean ajc$if_220()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_221()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_222()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_223()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_224()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_225()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_226()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_227()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_228()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_229()
    {
        return isLoggable;
    }

    public static WorkItemManagerEntryExit aspectOf()
    {
        // Null means the static block failed, so the stored cause is attached to the exception.
        if ( ajc$perSingletonInstance == null )
        {
            throw new NoAspectBoundException( "com_ibm_itim_workflow_engine_WorkItemManagerEntryExit", ajc$initFailureCause );
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect()
    {
        // True once the static block has created the instance.
        return ajc$perSingletonInstance != null;
    }

    private static void ajc$postClinit()
    {
        // Only the static block calls this, inside its try, so a failure here lands in
        // ajc$initFailureCause.
        ajc$perSingletonInstance = new WorkItemManagerEntryExit();
    }

}
