/*
 * Wraps WorkItemStore methods with DEBUG_MAX entry and exit trace logging driven by AspectJ join
 * points. The logger lives in a static field on WorkItemStore, set by the init method and read
 * through the get dispatch method by every advice method, so it has to be stored first. Entry
 * advice records in isLoggable whether DEBUG_MAX is enabled and logs the arguments when it is.
 * Guard methods expose that flag, and the after-returning methods log the return value, or just
 * the method for void returns. A single instance is built during class loading and returned by
 * aspectOf.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Woven entry/exit trace logging for WorkItemStore.
 */
public class WorkItemStoreEntryExit
{
    /**
     * Shared by all traced WorkItemStore calls; each entry overwrites it, and the guards read
     * whatever the most recent entry stored.
     */
    private static boolean isLoggable;
    /**
     * Holds the Throwable from building the singleton, if any, for aspectOf to report.
     */
    private static Throwable ajc$initFailureCause;
    /**
     * Remains null when construction failed.
     */
    public static WorkItemStoreEntryExit ajc$perSingletonInstance;

    /**
     * The catch keeps class loading from failing; the error is kept and raised on the first
     * aspectOf call instead.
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
    public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$com_ibm_itim_workflow_engine_WorkItemStore$__TRC()
    {
        // Stores the WorkItemStore trace logger on WorkItemStore through the setter, so every
        // advice method can read it back through the getter.
        ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$com_ibm_itim_workflow_engine_WorkItemStore$__TRC( JLogUtil.getTraceLogger( WorkItemStore.class ) );
    }

    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$com_ibm_itim_workflow_engine_WorkItemStore$__TRC()
    {
        // Reads the logger from WorkItemStore, where the field is held.
        return WorkItemStore.ajc$interField$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$com_ibm_itim_workflow_engine_WorkItemStore$__TRC(PDLogger pPDLogger)
    {
        WorkItemStore.ajc$interField$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$__TRC = pPDLogger;
    }

    /*
     * Entry trace; also records whether the matching exit should be traced
     */
    public void ajc$before$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
    {
        // Caches the logger's DEBUG_MAX check so the exit side does not repeat it.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$com_ibm_itim_workflow_engine_WorkItemStore$__TRC().isLoggable( Level.DEBUG_MAX );
        if ( isLoggable )
        {
            // Gathering the signature and arguments is skipped entirely when tracing is off.
            Signature __signature = thisJoinPoint.getSignature( );
            // Records the class name, the method name and the argument values on entry.
            ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$com_ibm_itim_workflow_engine_WorkItemStore$__TRC().entry(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),thisJoinPoint.getArgs( ));
        }
    }

    /**
     * Uses only the static join point part, since only the signature is read; no level check is
     * made here.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$2$c29bdfb4(Object returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$com_ibm_itim_workflow_engine_WorkItemStore$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),returnValue);
    }

    /**
     * Each following overload, through the byte variant, handles one primitive return type and
     * passes the value straight to exit.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$3$8e3a0ceb(boolean returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$com_ibm_itim_workflow_engine_WorkItemStore$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$4$d4b5197d(char returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$com_ibm_itim_workflow_engine_WorkItemStore$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$5$72ba8b62(double returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$com_ibm_itim_workflow_engine_WorkItemStore$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$6$541d1137(float returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$com_ibm_itim_workflow_engine_WorkItemStore$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$7$7da11117(long returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$com_ibm_itim_workflow_engine_WorkItemStore$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$8$17eb3104(int returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$com_ibm_itim_workflow_engine_WorkItemStore$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$9$f5841317(short returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$com_ibm_itim_workflow_engine_WorkItemStore$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$10$e3c940b(byte returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$com_ibm_itim_workflow_engine_WorkItemStore$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ),returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature __signature = thisJoinPointStaticPart.getSignature( );
        // Void methods are traced with the class name and method name only.
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$com_ibm_itim_workflow_engine_WorkItemStore$__TRC().exit(Level.DEBUG_MAX,__signature.getDeclaringType( ).getName( ),__signature.getName( ));
    }

    /**
     * Ten identical guards, ajc$if_20 through ajc$if_29, all return isLoggable; for example, an
     * entry that found DEBUG_MAX disabled leaves false here, so exits gated by these are not
     * logged.
     */
    public static final boolean ajc$if_20()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_21()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_22()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_23()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_24()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_25()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_26()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_27()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_28()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_29()
    {
        return isLoggable;
    }

    public static WorkItemStoreEntryExit aspectOf()
    {
        // A null instance can only follow a failed static block, so the stored cause goes into the
        // exception.
        if ( ajc$perSingletonInstance == null )
        {
            throw new NoAspectBoundException( "com_ibm_itim_workflow_engine_WorkItemStoreEntryExit", ajc$initFailureCause );
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect()
    {
        // Reports whether the static block created the instance.
        return ajc$perSingletonInstance != null;
    }

    private static void ajc$postClinit()
    {
        // Called from inside the static block's try, so errors here are captured rather than
        // thrown.
        ajc$perSingletonInstance = new WorkItemStoreEntryExit();
    }

}
