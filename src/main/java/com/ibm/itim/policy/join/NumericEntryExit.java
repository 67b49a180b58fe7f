/*
 * NumericEntryExit writes entry and exit trace records for Numeric at DEBUG_MAX through one shared
 * instance that its static initializer creates and aspectOf hands out. Numeric's static block must
 * first call initTraceLoggerDispatch, which stores the logger in Numeric.entryExitTraceLogger, the
 * field every logging method here reads. Each traced call starts with beforeEntry, which saves
 * whether tracing is on in the static isLoggable flag. Before calling an exit method, the caller
 * tests that flag through a loggableCheck method.
 */
package com.ibm.itim.policy.join;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry and exit trace logging for {@link Numeric}.
 * 
 */
public class NumericEntryExit
{
    /**
     * Static and shared by every instance and thread. The latest beforeEntry sets it, so an exit
     * check sees the result of the most recent entry, whichever call made it.
     */
    private static boolean isLoggable;

    /**
     * Holds any throwable from the static initializer so that aspectOf can give it as the cause
     * when no instance exists.
     */
    private static Throwable initFailureCause;

    /**
     * Set once by postClinit; stays null only if the static initializer threw before the
     * assignment.
     */
    public static NumericEntryExit perSingletonInstance;

    /**
     * Caches the Class of Numeric after the first lookup, so later calls to
     * initTraceLoggerDispatch skip the lookup by name.
     */
    static Class numericClass;

    static
    {
        try
        {
            // The flag starts false, so a loggableCheck before any beforeEntry reports tracing as
            // off.
            isLoggable = false;
        	
        	// If this throws, perSingletonInstance stays null and every later aspectOf call throws
        	// NoAspectBoundException.
        	postClinit();
        }
        catch (Throwable throwable)
        {
            // Catching here lets class loading finish; the failure shows up later through aspectOf
            // instead.
            initFailureCause = throwable;
        }
    }

    /**
     * Sets the trace logger of Numeric as the logger used for entry and exit
     * logging.
     */
    public static void initTraceLoggerDispatch()
    {
        Class clazz = null;
        
        if ((clazz = numericClass) == null)
         {
             try
             {
                 clazz = Class.forName("com.ibm.itim.policy.join.Numeric");
             }
             catch (ClassNotFoundException cause)
             {
                 // This method declares no checked exceptions, so a failed lookup becomes an error
                 // and the caller needs no throws clause.
                 throw new NoClassDefFoundError(cause.getMessage());
             }
             
             numericClass = clazz;
         }
         
         // Any call to beforeEntry or an exit method made before this runs reads a logger field
         // that has not been set yet.
         NumericEntryExit.setTraceLoggerDispatch(JLogUtil
                 .getTraceLogger(clazz));
    }

    public static PDLogger getTraceLoggerDispatch()
    {
        return Numeric.entryExitTraceLogger;
    }

    public static void setTraceLoggerDispatch(PDLogger logger)
    {
        Numeric.entryExitTraceLogger = logger;
    }

    public void beforeEntry(JoinPoint thisJoinPoint)
    {
        // The level is queried again on every entry, so a level change takes effect at the next
        // call. The saved result also guards that call's exit logging.
        isLoggable = getTraceLoggerDispatch().isLoggable(Level.DEBUG_MAX);
        
        if (isLoggable)
        {
            Signature sig = thisJoinPoint.getSignature();
            
            getTraceLoggerDispatch().entry(Level.DEBUG_MAX,
                    sig.getDeclaringType().getName(), sig.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    /**
     * Logs without testing isLoggable; the caller is expected to test a loggableCheck method
     * first, as Numeric does.
     */
    public void exitWithObject(Object returnedObject,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        
        getTraceLoggerDispatch().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(), sig.getName(),
                returnedObject);
    }

    public void exitWithBoolean(boolean returnedBoolean,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        
        getTraceLoggerDispatch().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(), sig.getName(),
                returnedBoolean);
    }

    public void exitWithChar(char returnedChar,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        
        getTraceLoggerDispatch().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(), sig.getName(), returnedChar);
    }

    public void exitWithDouble(double returnedDouble,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        
        getTraceLoggerDispatch().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(), sig.getName(),
                returnedDouble);
    }

    public void exitWithFloat(float returnedFloat,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        
        getTraceLoggerDispatch().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(), sig.getName(),
                returnedFloat);
    }

    public void exitWithLong(long returnedLong,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        
        getTraceLoggerDispatch().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(), sig.getName(), returnedLong);
    }

    public void exitWithInt(int returnedInt,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        
        getTraceLoggerDispatch().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(), sig.getName(), returnedInt);
    }

    public void exitWithShort(short returnedShort,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        
        getTraceLoggerDispatch().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(), sig.getName(), returnedShort);
    }

    public void exitWithByte(byte returnedByte,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        
        getTraceLoggerDispatch().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(), sig.getName(), returnedByte);
    }

    public void exitVoid(JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        
        getTraceLoggerDispatch().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(), sig.getName());
    }

    /**
     * All ten loggableCheck methods return the same flag. Numeric uses only loggableCheck1 and
     * loggableCheck10.
     */
    public static final boolean loggableCheck1()
    {
        return isLoggable;
    }

    public static final boolean loggableCheck2()
    {
        return isLoggable;
    }

    public static final boolean loggableCheck3()
    {
        return isLoggable;
    }

    public static final boolean loggableCheck4()
    {
        return isLoggable;
    }

    public static final boolean loggableCheck5()
    {
        return isLoggable;
    }

    public static final boolean loggableCheck6()
    {
        return isLoggable;
    }

    public static final boolean loggableCheck7()
    {
        return isLoggable;
    }

    public static final boolean loggableCheck8()
    {
        return isLoggable;
    }

    public static final boolean loggableCheck9()
    {
        return isLoggable;
    }

    public static final boolean loggableCheck10()
    {
        return isLoggable;
    }

    /**
     * Returns the single instance, or throws with the saved initializer failure as the cause if
     * the static initializer did not create it.
     */
    public static NumericEntryExit aspectOf()
    {
        if (perSingletonInstance == null)
        {
            throw new NoAspectBoundException(
                    "com_ibm_itim_policy_join_NumericEntryExit",
                    initFailureCause);
        }
        
        return perSingletonInstance;
    }

    public static boolean hasAspect()
    {
        // Same test as aspectOf, but returns false instead of throwing.
        return perSingletonInstance != null;
    }

    private static void postClinit()
    {
        perSingletonInstance = new NumericEntryExit();
    }
}
