/*
 * Traces the entry and exit of FlatHashedLayout methods at Level.DEBUG_MAX, using a PDLogger kept
 * in a static field on FlatHashedLayout and reached through the get and set dispatch methods. The
 * before advice checks whether that logger accepts DEBUG_MAX, stores the answer in the static
 * isLoggable flag, and logs the method's declaring type, name and arguments if so. The
 * after-returning methods each log an exit with the return value: one for Object, one for each
 * primitive type, and one with no value. The ten ajc$if_ methods return that same flag, and the
 * trace logger must be set before any advice runs.
 */
package com.ibm.itim.dataservices.dit.itim;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Default implementation of trace entry/exit for FlatHashedLayout.
 */
public class FlatHashedLayoutEntryExit 
{
    /**
     * A single static value shared by every call, holding the DEBUG_MAX check from the most recent
     * entry advice; it starts false so the guards report nothing until an entry has been checked.
     */
    private static boolean isLoggable;
    /**
     * Stays null unless the static initializer threw; aspectOf passes it as the cause of the
     * NoAspectBoundException it throws.
     */
    private static Throwable ajc$initFailureCause;
    /**
     * Assigned only in ajc$postClinit, so it stays null when static initialization fails.
     */
    public static FlatHashedLayoutEntryExit ajc$perSingletonInstance;
    
    static
    {
        // The flag is reset before the instance is created; if creating the instance throws, the
        // throwable is kept rather than failing class loading.
        try {
            isLoggable = false;
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }
    
    // Initializes the trace logger field introduced into FlatHashedLayout.
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedLayout$__TRC() 
    {
        // The logger is looked up for FlatHashedLayout.class, so trace output carries the traced
        // class's logger rather than this class's.
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedLayout$__TRC(
            JLogUtil.getTraceLogger(FlatHashedLayout.class));
    }
    
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedLayout$__TRC()
    {
        // Returns null until the init method has stored a logger; the advice calls methods on this
        // result directly, so the init must come first.
        return FlatHashedLayout.ajc$interField$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$__TRC;
    }
    
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedLayout$__TRC(PDLogger logger)
    {
        FlatHashedLayout.ajc$interField$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$__TRC = logger;
    }
    
    // Entry trace; also records whether exit tracing is enabled for this call.
    public void ajc$before$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
    {
        // The level is checked again on every entry, so a change to the logger's level takes
        // effect on the next traced call.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedLayout$__TRC()
            .isLoggable(Level.DEBUG_MAX);
        if ( isLoggable ) {
            // Only the signature's declaring type name and method name are logged, together with
            // the argument array from getArgs.
            Signature s = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedLayout$__TRC()
                .entry(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(),
                thisJoinPoint.getArgs());
        }
    }
    
    
    /**
     * Exit for methods returning a reference type; only the static join point part is needed
     * because exit logs the return value, not the arguments.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$2$c29bdfb4(Object _return,
        JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedLayout$__TRC()
            .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(),
            s.getName(), _return);
    }
    
    
    /**
     * The boolean, char, double, float, long, int, short and byte variants below repeat this body,
     * differing only in the declared type of the return value passed to exit.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$3$8e3a0ceb(boolean _return,
        JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedLayout$__TRC()
            .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(),
            s.getName(), _return);
    }
    
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$4$d4b5197d(char _return,
        JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedLayout$__TRC()
            .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(),
            s.getName(), _return);
    }
     
       
    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$5$72ba8b62(double _return,
        JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedLayout$__TRC()
            .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(),
            s.getName(), _return);
    }
    
       
    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$6$541d1137(float _return,
        JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedLayout$__TRC()
            .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(),
            s.getName(), _return);
    }
    
       
    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$7$7da11117(long _return,
        JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedLayout$__TRC()
            .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(),
            s.getName(), _return);
    }
     
       
    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$8$17eb3104(int _return,
        JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedLayout$__TRC()
            .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(),
            s.getName(), _return);
    }
       
    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$9$f5841317(short _return,
        JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedLayout$__TRC()
            .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(),
            s.getName(), _return);
    }
    
       
    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$10$e3c940b(byte _return,
        JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedLayout$__TRC()
            .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(),
            s.getName(), _return);
    }
    
    /**
     * Exit for methods with no return value; exit is called without a value argument.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature s = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedLayout$__TRC()
            .exit(Level.DEBUG_MAX, s.getDeclaringType().getName(),
            s.getName());
    }
    
    // Guards for the exit advice: trace exit only when entry was traced.
    public static final boolean ajc$if_1740()
    {
        // Each of these ten guards returns the flag as last set by the entry advice, for example
        // false while the logger is below DEBUG_MAX, which suppresses the matching exit trace.
        return isLoggable;
    }
    
    public static final boolean ajc$if_1741()
    {
        return isLoggable;
    }
    
    public static final boolean ajc$if_1742()
    {
        return isLoggable;
    }
    
    public static final boolean ajc$if_1743()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1744()
    {
        return isLoggable;
    }
    
    public static final boolean ajc$if_1745()
    {
        return isLoggable;
    }
    
    public static final boolean ajc$if_1746()
    {
        return isLoggable;
    }
    
    public static final boolean ajc$if_1747()
    {
        return isLoggable;
    }
    
    public static final boolean ajc$if_1748()
    {
        return isLoggable;
    }
    
    public static final boolean ajc$if_1749()
    {
        return isLoggable;
    }
    
    /**
     * Returns the single instance, or throws NoAspectBoundException carrying the recorded init
     * failure when ajc$postClinit never completed.
     */
    public static FlatHashedLayoutEntryExit aspectOf()
    {
        if ( ajc$perSingletonInstance == null ) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit",
                ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }
    
    /**
     * Reports the same condition as aspectOf but returns false instead of throwing when no
     * instance exists.
     */
    public static boolean hasAspect()
    {
        if ( ajc$perSingletonInstance != null ) {
            return true;
        }
        return false;
    }
    
    private static void ajc$postClinit()
    {
        // Runs from the static initializer after isLoggable is reset; this is the only place the
        // instance is created.
        ajc$perSingletonInstance = new FlatHashedLayoutEntryExit();
    }
} // class FlatHashedLayoutEntryExit
