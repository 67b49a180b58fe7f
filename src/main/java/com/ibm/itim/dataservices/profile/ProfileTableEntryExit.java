/*
 * Traces entry into and normal return from ProfileTable methods at Level.DEBUG_MAX through a
 * PDLogger held in a static field on ProfileTable. The interFieldInit method looks up ProfileTable
 * by name, gets a trace logger for it from JLogUtil and stores it through the set dispatcher, and
 * each advice method reads it back through the get dispatcher. The before advice refreshes the
 * shared isLoggable flag from the logger on each call and, if DEBUG_MAX is on, logs the arguments;
 * the numbered ajc$if methods return that flag. The after-returning methods, one per return type
 * plus one for no value, log the declaring type, method name and result. The static initializer
 * creates the one instance that aspectOf returns.
 */
package com.ibm.itim.dataservices.profile;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class ProfileTableEntryExit
{
    /**
     * Result of the latest DEBUG_MAX check by the before advice, read by all ten ajc$if guards; it
     * is false until a traced entry has run and is shared by all threads and all ProfileTable
     * instances.
     */
    private static boolean isLoggable = false;
    
    /**
     * Holds the ProfileTable Class once it has been found, so Class.forName runs only until a
     * lookup succeeds.
     */
    static Class profileClass;
    
    /**
     * Creates the trace logger for ProfileTable, resolving the class on first use.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$com_ibm_itim_dataservices_profile_ProfileTable$__TRC()
    {
    	// Reads the cache once into a local, so the null test and the logger lookup use the same
    	// reference.
    	Class c = profileClass;
        if (c == null) {
            try {
                // ProfileTable is resolved by name at run time, so its absence is detected at this
                // call.
                c = Class.forName("com.ibm.itim.dataservices.profile.ProfileTable");
            } catch (ClassNotFoundException e) {
                // The checked ClassNotFoundException becomes an Error with the same message, as
                // this method declares no checked exceptions.
                throw new NoClassDefFoundError(e.getMessage());
            }
            // Only a successful lookup is cached; after a failure profileClass stays null and the
            // next call retries.
            profileClass = c;
        }
        // Gets the logger keyed by ProfileTable and writes it into the field on ProfileTable that
        // all advice methods read.
        ProfileTableEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$com_ibm_itim_dataservices_profile_ProfileTable$__TRC(JLogUtil.getTraceLogger(c));
    }
    
    /**
     * Gets the trace logger.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$com_ibm_itim_dataservices_profile_ProfileTable$__TRC() {
        // Reads a static field on ProfileTable, so one logger serves every ProfileTable instance
        // and every advice call.
        return ProfileTable.ajc$interField$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$__TRC;
    }
     
    /**
     * Sets the trace logger.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$com_ibm_itim_dataservices_profile_ProfileTable$__TRC(final PDLogger logger) {
        // The new logger takes effect for all later advice; advice methods use it without a null
        // check, so storing null makes the next traced call throw.
        ProfileTable.ajc$interField$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$__TRC = logger;
    }
    
    /**
     * Uses the dynamic JoinPoint because the argument values of the current call are only
     * available there.
     */
    public void ajc$before$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$1$cd102c33(final JoinPoint thisJoinPoint) 
    {
        // Queries the level on every entry, so run-time level changes apply from the next traced
        // call; the answer is kept in isLoggable for the guards.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$com_ibm_itim_dataservices_profile_ProfileTable$__TRC().isLoggable(Level.DEBUG_MAX);
        
        // When DEBUG_MAX is off, the method returns without fetching the signature or building the
        // argument array.
        if(isLoggable)
        {
            // Supplies the declaring type name and method name, while getArgs gives the argument
            // values in declaration order.
            Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$com_ibm_itim_dataservices_profile_ProfileTable$__TRC().entry(Level.DEBUG_MAX, 
                       signature.getDeclaringType().getName(), 
                       signature.getName(),
                       thisJoinPoint.getArgs());
        }
    }
    
    /**
     * Logs a reference result on normal return; it needs only the static part because the
     * signature names the method, and it does not test the level itself. A null result is passed
     * on as null.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$2$c29bdfb4(Object retVal, final JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$com_ibm_itim_dataservices_profile_ProfileTable$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName(),
                   retVal);
    }
    
    /**
     * Boolean variant; each primitive return type down to byte has its own method, which hands the
     * primitive value straight to exit.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$3$8e3a0ceb(boolean retVal, final JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$com_ibm_itim_dataservices_profile_ProfileTable$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName(),
                   retVal);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$4$d4b5197d(char retVal, final JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$com_ibm_itim_dataservices_profile_ProfileTable$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName(),
                   retVal);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$5$72ba8b62(double retVal, final JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$com_ibm_itim_dataservices_profile_ProfileTable$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName(),
                   retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$6$541d1137(float retVal, final JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$com_ibm_itim_dataservices_profile_ProfileTable$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName(),
                   retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$7$7da11117(long retVal, final JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$com_ibm_itim_dataservices_profile_ProfileTable$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName(),
                   retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$8$17eb3104(int retVal, final JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$com_ibm_itim_dataservices_profile_ProfileTable$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName(),
                   retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$9$f5841317(short retVal, final JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$com_ibm_itim_dataservices_profile_ProfileTable$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName(),
                   retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$10$e3c940b(byte retVal, final JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$com_ibm_itim_dataservices_profile_ProfileTable$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName(),
                   retVal);
    }

    /**
     * Used for methods with no result: the shorter exit overload records only the type and method
     * names.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ProfileTableEntryExit$com_ibm_itim_dataservices_profile_ProfileTable$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName());
    }
    
    // Guards for the if() pointcuts: true while DEBUG_MAX tracing is enabled.
    public final static boolean ajc$if_1470()
    {
       // Gives the value stored by the last before-advice call rather than asking the logger
       // again.
       return isLoggable;
    }
    
    public final static boolean ajc$if_1471()
    {
       return isLoggable;
    }
    
    public final static boolean ajc$if_1472()
    {
       return isLoggable;
    }
    
    public final static boolean ajc$if_1473()
    {
       return isLoggable;
    }
    
    public final static boolean ajc$if_1474()
    {
       return isLoggable;
    }
    
    public final static boolean ajc$if_1475()
    {
       return isLoggable;
    }
    
    public final static boolean ajc$if_1476()
    {
       return isLoggable;
    }
    
    public final static boolean ajc$if_1477()
    {
       return isLoggable;
    }
    
    public final static boolean ajc$if_1478()
    {
       return isLoggable;
    }
    
    public final static boolean ajc$if_1479()
    {
       return isLoggable;
    }

    /**
     * Holds any Throwable caught while the static initializer built the instance, and is null
     * otherwise; aspectOf reports it as the cause.
     */
    private static Throwable ajc$initFailureCause;
    /**
     * Assigned in ajc$postClinit and tested for null by both aspectOf and hasAspect.
     */
    public static ProfileTableEntryExit ajc$perSingletonInstance;
    public static ProfileTableEntryExit aspectOf() {
	// A missing instance means construction failed, so aspectOf throws NoAspectBoundException with
	// this aspect's name and the saved cause instead of returning null.
	if(ajc$perSingletonInstance == null) {
		throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_dataservices_profile_ProfileTableEntryExit",ajc$initFailureCause);
	}
	return ajc$perSingletonInstance;
    }

    /**
     * Reports whether the instance exists without throwing, unlike aspectOf.
     */
    public static boolean hasAspect() {
	return ajc$perSingletonInstance != null;
    }

    /**
     * Only the static initializer calls this, after resetting isLoggable.
     */
    private static void ajc$postClinit() {
	ajc$perSingletonInstance = new ProfileTableEntryExit();
    }

    static {
	// Catching every Throwable keeps class loading from failing; the error is kept and reported
	// later by aspectOf.
	try {
       // Resets the flag before the instance is built, so the guards return false until the before
       // advice sets it.
       isLoggable = false;
       ajc$postClinit();
	} catch(java.lang.Throwable ex) {
		ajc$initFailureCause = ex;
	}
    }
    
}
