package com.ibm.itim.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Provides trace entry/exit.
 * 
 * Entry is traced when the trace logger is loggable at DEBUG_MAX; exit is only traced
 * if the preceding entry check found the logger loggable.
 */
@Aspect
public class PasswordRuleValidationEntryExit
{
    /**
     * Written by beforeEntry and read by the if() pointcuts, so each exit is traced only when the
     * latest entry check passed. The flag is static and shared by all threads, so an exit follows
     * whichever entry check ran last.
     */
    private static boolean isLoggable = false;

    // Default constructor
    public PasswordRuleValidationEntryExit()
    {
    }

    /**
     * Sets the trace logger field to the trace logger of PasswordRuleValidation.
     * 
     */
    static public void initTraceLogger()
    {
        // The PasswordRuleValidation logger is used so that entry and exit lines are traced under
        // that class, at the same level its own trace uses.
        setTraceLogger( JLogUtil.getTraceLogger( com.ibm.itim.policy.PasswordRuleValidation.class ) );
    }

    /**
     * Accessor for the trace logger.
     * 
     * @return PDLogger - PD Logger for Tracing
     */
    static public PDLogger getTraceLogger()
    {
        // Null until initTraceLogger or setTraceLogger has run. All advice dereferences it without
        // a check.
        return entryExitTraceLogger;
    }

    /**
     * Set the trace logger.
     * 
     * @param logger
     *            Logger
     */
    static public void setTraceLogger( final PDLogger logger )
    {
        entryExitTraceLogger = logger;
    }

    /**
     * Contains the trace logger that can be used for tracing entry/exit. Expectation is that this trace
     * logger will initialized to the actual class.
     */
    static public PDLogger entryExitTraceLogger = null;

    /**
     * Pointcut: execution of any method of PasswordRuleValidation.
     */
    @Pointcut("execution(* com.ibm.itim.policy.PasswordRuleValidation.*(..))")
    public void tracedMethods()
    {
    }

    /**
     * Before-advice for pointcut: tracedMethods.
     * 
     * @param thisJoinPoint
     *            JoinPoint
     */
    @Before("tracedMethods()")
    public void beforeEntry( JoinPoint thisJoinPoint )
    {
        // The level is checked once per call and stored, so the exit advice does not query the
        // logger again. An exit is traced only if its entry was traced.
        isLoggable = getTraceLogger().isLoggable( Level.DEBUG_MAX );
        if ( isLoggable )
        {
            Signature sig = thisJoinPoint.getSignature();
            // The method arguments are traced as the entry values.
            getTraceLogger().entry( Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), 
                                    thisJoinPoint.getArgs() );
        }

    }

    /**
     * After-advice for pointcut: tracedMethods: return(s) with object
     * 
     * @param result
     *            Object return value
     * @param thisJoinPointStaticPart
     *            JoinPoint.StaticPart
     */
    @AfterReturning(pointcut = "tracedMethods() && isLoggableCheck1()", returning = "result")
    public void exitWithObject( Object result, JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        // The returning binding limits this advice to join points whose result fits the parameter
        // type. The level is not checked again here; isLoggableCheck1 already gates it.
        getTraceLogger().exit( Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result );
    }

    /**
     * After-advice for pointcut: tracedMethods: return(s) with boolean
     * 
     * @param result
     *            boolean return value
     * @param thisJoinPointStaticPart
     *            JoinPoint.StaticPart
     */
    @AfterReturning(pointcut = "tracedMethods() && isLoggableCheck2()", returning = "result")
    public void exitWithBoolean( boolean result, JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit( Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result );
    }

    /**
     * After-advice for pointcut: tracedMethods: return(s) with char
     * 
     * @param result
     *            char return value
     * @param thisJoinPointStaticPart
     *            JoinPoint.StaticPart
     */
    @AfterReturning(pointcut = "tracedMethods() && isLoggableCheck3()", returning = "result")
    public void exitWithChar( char result, JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit( Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result );
    }

    /**
     * After-advice for pointcut: tracedMethods: return(s) with double
     * 
     * @param result
     *            double return value
     * @param thisJoinPointStaticPart
     *            JoinPoint.StaticPart
     */
    @AfterReturning(pointcut = "tracedMethods() && isLoggableCheck4()", returning = "result")
    public void exitWithDouble( double result, JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit( Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result );
    }

    /**
     * After-advice for pointcut: tracedMethods: return(s) with float
     * 
     * @param result
     *            float return value
     * @param thisJoinPointStaticPart
     *            JoinPoint.StaticPart
     */
    @AfterReturning(pointcut = "tracedMethods() && isLoggableCheck5()", returning = "result")
    public void exitWithFloat( float result, JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit( Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result );
    }

    /**
     * After-advice for pointcut: tracedMethods: return(s) with long
     * 
     * @param result
     *            long return value
     * @param thisJoinPointStaticPart
     *            JoinPoint.StaticPart
     */
    @AfterReturning(pointcut = "tracedMethods() && isLoggableCheck6()", returning = "result")
    public void exitWithLong( long result, JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit( Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result );
    }

    /**
     * After-advice for pointcut: tracedMethods: return(s) with int
     * 
     * @param result
     *            int return value
     * @param thisJoinPointStaticPart
     *            JoinPoint.StaticPart
     */
    @AfterReturning(pointcut = "tracedMethods() && isLoggableCheck7()", returning = "result")
    public void exitWithInt( int result, JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit( Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result );
    }

    /**
     * After-advice for pointcut: tracedMethods: return(s) with short
     * 
     * @param result
     *            short return value
     * @param thisJoinPointStaticPart
     *            JoinPoint.StaticPart
     */
    @AfterReturning(pointcut = "tracedMethods() && isLoggableCheck8()", returning = "result")
    public void exitWithShort( short result, JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit( Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result );
    }

    /**
     * After-advice for pointcut: tracedMethods: return(s) with byte
     * 
     * @param result
     *            byte return value
     * @param thisJoinPointStaticPart
     *            JoinPoint.StaticPart
     */
    @AfterReturning(pointcut = "tracedMethods() && isLoggableCheck9()", returning = "result")
    public void exitWithByte( byte result, JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit( Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result );
    }

    /**
     * After-advice for pointcut: tracedMethods: return(s) without a value.
     * 
     * @param thisJoinPointStaticPart
     *            JoinPoint.StaticPart
     */
    @AfterReturning("tracedMethods() && execution(void *(..)) && isLoggableCheck10()")
    public void exitVoid( JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        // Void methods have no result, so the exit is traced without a value. The execution(void
        // *(..)) clause keeps this advice to those methods.
        getTraceLogger().exit( Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName() );
    }

    /**
     * Pointcut: checks isLoggable value.
     * 
     * @return boolean
     */
    @Pointcut("if()")
    public static final boolean isLoggableCheck1()
    {
        // An annotation-style if() pointcut must be a public static boolean method. It is
        // evaluated at run time for each join point and returns the flag set by beforeEntry.
        return isLoggable;
    }

    /**
     * There is one identical check per exit advice, and all of them return the same flag.
     */
    @Pointcut("if()")
    public static final boolean isLoggableCheck2()
    {
        return isLoggable;
    }

    @Pointcut("if()")
    public static final boolean isLoggableCheck3()
    {
        return isLoggable;
    }

    @Pointcut("if()")
    public static final boolean isLoggableCheck4()
    {
        return isLoggable;
    }

    @Pointcut("if()")
    public static final boolean isLoggableCheck5()
    {
        return isLoggable;
    }

    @Pointcut("if()")
    public static final boolean isLoggableCheck6()
    {
        return isLoggable;
    }

    @Pointcut("if()")
    public static final boolean isLoggableCheck7()
    {
        return isLoggable;
    }

    @Pointcut("if()")
    public static final boolean isLoggableCheck8()
    {
        return isLoggable;
    }

    @Pointcut("if()")
    public static final boolean isLoggableCheck9()
    {
        return isLoggable;
    }

    /**
     * Same check as the others, gating exitVoid.
     */
    @Pointcut("if()")
    /**
     * Pointcut: checks isLoggable value.
     * 
     * @return boolean
     */
    public static final boolean isLoggableCheck10()
    {
        return isLoggable;
    }
}
