/*
 * Supplies the entry and exit trace for ServiceActionHandler, written at DEBUG_MAX to a logger
 * stored in a public static field of that class. A single instance is created while this class
 * loads and is returned by aspectOf; if creating it failed, aspectOf reports the saved cause. The
 * entry method records in a static flag whether the logger is enabled, then logs the method name
 * and arguments. Callers test that flag through the ajc$if_ methods before calling an exit method,
 * which logs without checking it. The exit methods differ only in the return type they accept,
 * with one for methods that return nothing.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ServiceActionHandlerEntryExit {
   
    /**
     * Shared by all instances and threads; each entry call overwrites it, so a later exit check
     * sees the value from the most recent entry call.
     */
    private static boolean isLoggable = false;

    /**
     * Kept so aspectOf can report why the singleton was never created.
     */
    private static Throwable initFailureCause;

    /**
     * Null only if postClinit failed; aspectOf and hasAspect both test it.
     */
    public static ServiceActionHandlerEntryExit ajc$perSingletonInstance;

    /**
     * Cached result of the class lookup in the logger initializer; filled on first use.
     */
    static Class serviceActionHandlerClass = null;

    static {
        try {
            // Any Throwable, errors included, is stored rather than rethrown, so loading this
            // class does not fail here; the failure appears later when aspectOf is called.
            ServiceActionHandlerEntryExit.postClinit();
        } catch (Throwable t) {
            initFailureCause = t;
        }
    }
   
    /**
     *  Initializes the entry/exit logger of ServiceActionHandler.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$com_ibm_itim_workflowextensions_ServiceActionHandler$__TRC() {
        Class clazz = null;

        // Looks the class up by name only once; later calls reuse the cached Class.
        if ((serviceActionHandlerClass == null)) {
            try {
                clazz = serviceActionHandlerClass = Class
                        .forName("com.ibm.itim.workflowextensions.ServiceActionHandler");
            } catch (ClassNotFoundException e) {
                // A missing class becomes an Error, so callers need no checked-exception handling;
                // only the message is carried over.
                throw new NoClassDefFoundError(e.getMessage());
            }
        } else {
            clazz = serviceActionHandlerClass;
        }

        // Stores a trace logger for the ServiceActionHandler class in that class's public field.
        ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$com_ibm_itim_workflowextensions_ServiceActionHandler$__TRC(JLogUtil.getTraceLogger(clazz));
    }
    
    /**
     *  Get the entry and exit logger
     *
     *  @return The logger
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$com_ibm_itim_workflowextensions_ServiceActionHandler$__TRC() {
        // Returns null until the initializer above has run; the entry and exit methods call this
        // logger directly, so they depend on that initializer having run first.
        return ServiceActionHandler.ajc$interField$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$__TRC;
    }
    
    /**
     *  Sets the entry/exit logger
     *
     *  @param newLogger The new entry/exit logger
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$com_ibm_itim_workflowextensions_ServiceActionHandler$__TRC( PDLogger newLogger )
    {
        // Replaces the logger for every instance, since the field is static.
        ServiceActionHandler.ajc$interField$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$__TRC = newLogger;
    }

    
    /**
     *  The entry logging code for the advice in the aspect
     *
     *  @param thisJoinPoint The join point
     */
    public void ajc$before$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$1$cd102c33( JoinPoint thisJoinPoint ) {
        // Evaluated on every entry, so a change to the logger's level takes effect on the next
        // traced call.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$com_ibm_itim_workflowextensions_ServiceActionHandler$__TRC().isLoggable(Level.DEBUG_MAX);
        if ( isLoggable ) {
            // The declaring type and method name come from the signature and the arguments from
            // the join point, for example the single ExecutionContext passed to setContext.
            Signature sig = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$com_ibm_itim_workflowextensions_ServiceActionHandler$__TRC().entry( 
                    Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), 
                    thisJoinPoint.getArgs() );
        }
    }

    
    /**
     * The exit logging code for the advice in the aspect 
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$2$c29bdfb4( Object  retValue, JoinPoint.StaticPart thisJoinPointStaticPart ) {
        // Does not test the loggable flag itself, so callers check an ajc$if_ method first. It
        // logs the type and method names from the static signature together with the returned
        // object.
        Signature sig = thisJoinPointStaticPart.getSignature();
        PDLogger myLog = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$com_ibm_itim_workflowextensions_ServiceActionHandler$__TRC();
        String declaingType = sig.getDeclaringType().getName();
        String name = sig.getName();
 
        myLog.exit( 
                Level.DEBUG_MAX, declaingType, name, retValue );
            
    }
    /**
     * Same as the Object version, for a boolean return value handed to the logger's exit call.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$3$8e3a0ceb( boolean retValue, JoinPoint.StaticPart thisJoinPointStaticPart ) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        PDLogger myLog = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$com_ibm_itim_workflowextensions_ServiceActionHandler$__TRC();
        String declaingType = sig.getDeclaringType().getName();
        String name = sig.getName();
 
        myLog.exit(
                Level.DEBUG_MAX, declaingType, name, retValue );
            
    }
    
    /**
     * Variant for a char return value.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$4$d4b5197d( char retValue, JoinPoint.StaticPart thisJoinPointStaticPart ) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        PDLogger myLog = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$com_ibm_itim_workflowextensions_ServiceActionHandler$__TRC();
        String declaingType = sig.getDeclaringType().getName();
        String name = sig.getName();
 
        myLog.exit(
                Level.DEBUG_MAX, declaingType, name, retValue );
            
    }
    
    /**
     * Variant for a double return value.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$5$72ba8b62( double  retValue, JoinPoint.StaticPart thisJoinPointStaticPart ) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        PDLogger myLog = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$com_ibm_itim_workflowextensions_ServiceActionHandler$__TRC();
        String declaingType = sig.getDeclaringType().getName();
        String name = sig.getName();
 
        myLog.exit(
                Level.DEBUG_MAX, declaingType, name, retValue );
            
    }
    
    /**
     * Variant for a float return value.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$6$541d1137( float  retValue, JoinPoint.StaticPart thisJoinPointStaticPart ) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        PDLogger myLog = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$com_ibm_itim_workflowextensions_ServiceActionHandler$__TRC();
        String declaingType = sig.getDeclaringType().getName();
        String name = sig.getName();
 
        myLog.exit(
                Level.DEBUG_MAX, declaingType, name, retValue );
            
    }
    
    /**
     * Variant for a long return value.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$7$7da11117( long  retValue, JoinPoint.StaticPart thisJoinPointStaticPart ) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        PDLogger myLog = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$com_ibm_itim_workflowextensions_ServiceActionHandler$__TRC();
        String declaingType = sig.getDeclaringType().getName();
        String name = sig.getName();
 
        myLog.exit(
                Level.DEBUG_MAX, declaingType, name, retValue );
            
    }
    
    /**
     * Variant for an int return value.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$8$17eb3104( int  retValue, JoinPoint.StaticPart thisJoinPointStaticPart ) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        PDLogger myLog = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$com_ibm_itim_workflowextensions_ServiceActionHandler$__TRC();
        String declaingType = sig.getDeclaringType().getName();
        String name = sig.getName();
 
        myLog.exit( Level.DEBUG_MAX, declaingType, name, retValue );
            
    }
    
    /**
     * Variant for a short return value.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$9$f5841317( short  retValue, JoinPoint.StaticPart thisJoinPointStaticPart ) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        PDLogger myLog = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$com_ibm_itim_workflowextensions_ServiceActionHandler$__TRC();
        String declaingType = sig.getDeclaringType().getName();
        String name = sig.getName();
 
        myLog.exit( Level.DEBUG_MAX, declaingType, name, retValue );
            
    }
    
    /**
     * Variant for a byte return value.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$10$e3c940b( byte  retValue, JoinPoint.StaticPart thisJoinPointStaticPart ) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        PDLogger myLog = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$com_ibm_itim_workflowextensions_ServiceActionHandler$__TRC();
        String declaingType = sig.getDeclaringType().getName();
        String name = sig.getName();
 
        myLog.exit( Level.DEBUG_MAX, declaingType, name, retValue );
            
    }
    
    // for void advice methods
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$11$96b80ff( JoinPoint.StaticPart thisJoinPointStaticPart ) {
        // With no return value, the exit is logged with only the type and method names;
        // setContext's exit trace comes here.
        Signature sig = thisJoinPointStaticPart.getSignature();
        PDLogger myLog = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$com_ibm_itim_workflowextensions_ServiceActionHandler$__TRC();
        String declaingType = sig.getDeclaringType().getName();
        String name = sig.getName();
 
        myLog.exit( Level.DEBUG_MAX, declaingType, name );
            
    }
    
    /**
     * Each of these ten methods returns the same shared flag; ServiceActionHandler uses 1900 for
     * enforcePolicyForService and 1909 for setContext.
     */
    public static final boolean ajc$if_1900() {
        return isLoggable;
    }    
    public static final boolean ajc$if_1901() {
        return isLoggable;
    }
    public static final boolean ajc$if_1902() {
        return isLoggable;
    }
    public static final boolean ajc$if_1903() {
        return isLoggable;
    }
    public static final boolean ajc$if_1904() {
        return isLoggable;
    }
    public static final boolean ajc$if_1905() {
        return isLoggable;
    }
    public static final boolean ajc$if_1906() {
        return isLoggable;
    }
    public static final boolean ajc$if_1907() {
        return isLoggable;
    }
    public static final boolean ajc$if_1908() {
        return isLoggable;
    }
    public static final boolean ajc$if_1909() {
        return isLoggable;
    }

    /**
     * Throws NoAspectBoundException with the saved initialization cause when the singleton is
     * missing, so a failed static initializer shows up at the first traced call instead of at
     * class load.
     */
    public static ServiceActionHandlerEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException(
                    "com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit",
                    initFailureCause);
        }

        return ajc$perSingletonInstance;
    }

    /**
     * Checks for the same singleton without throwing.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        }

        return false;
    }

    private static void postClinit() {
        // Called only from the static initializer, which catches anything this constructor throws.
        ajc$perSingletonInstance = new ServiceActionHandlerEntryExit();
    }
}
