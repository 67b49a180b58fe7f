/*
 * Traces entry into and normal return from non-private methods annotated with Textual, through one
 * PDLogger at DEBUG_MAX. The before advice runs at each call site and re-reads the logger's level
 * into the static isLoggable flag. When the flag is set, it logs the declaring type, the method
 * name and the arguments. Return advice runs at method execution, with separate handlers for
 * Object, each primitive type and void. One instance is built during class initialization, and
 * aspectOf and hasAspect report on it.
 */
package com.ibm.itim.policy.join;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Before;

/**
 * @remark
 * <p>
 * Logs methods which have the <i>@Textual</i> annotation
 * </p>
 */

public class TextualEntryExit
{

    // if false, then logging is disabled
    private static boolean  isLoggable         =  false;

    /**
     * Holds whatever postClinit threw, so aspectOf can pass it on as the cause when no instance
     * exists.
     */
    private static Throwable initFailureCause;
    /**
     * Written only by postClinit and left null if that fails, so hasAspect returns false and
     * aspectOf throws.
     */
    public static TextualEntryExit perSingletonInstance;

    static
    {
        // Catching Throwable lets the class finish loading even when the instance cannot be built;
        // the error is kept in initFailureCause instead.
        try
        {
            postClinit();
        }
        catch (Throwable exc)
        {
            initFailureCause =  exc;
        }
    }

    /**
     * derive class logger from Textual annotation
     */
    public static void initTextualTraceLogger()
    {
        // Reuses the cached Class object; on the first call Textual is loaded by name and cached
        // in textualClass.
        Class classObj = textualClass;

        if (classObj == null)
        {
            try
            {
                classObj = Class.forName( "com.ibm.itim.policy.join.Textual" );
            }
            catch (ClassNotFoundException e)
            {
                // Turns the checked lookup failure into an unchecked linkage error, so callers of
                // this method need no checked handling.
                throw new NoClassDefFoundError( e.getMessage() );
            }
            textualClass = classObj;
        }

        // The logger is keyed by the Textual annotation class, so every annotated method in every
        // class shares this one logger.
        setTextualTraceLogger( JLogUtil.getTraceLogger(classObj) );
    }
    static  Class       textualClass;

    /**
     * The PDLogger used to log method entry and exit
     */
    public static com.ibm.log.PDLogger getTextualTraceLogger()
    { return Textual.traceLogger; }

    /**
     * Every advice fetches the logger through getTextualTraceLogger on each run, so a replacement
     * set here takes effect on the next call.
     */
    public static void setTextualTraceLogger( com.ibm.log.PDLogger newVal )
    {   Textual.traceLogger =  newVal; }

    /**
     * Runs before every call to a non-private method with the Textual annotation, and refreshes
     * the shared isLoggable flag each time.
     */
    @Before("call(@Textual !private * *.*(..))")
    public void before( JoinPoint tjp )
    {
        // The level is checked again on every call, so a change to the logger's level applies from
        // the next call onward; the flag is static and shared across all threads and instances.
        isLoggable = getTextualTraceLogger().isLoggable( Level.DEBUG_MAX );

        if (isLoggable)
        {
            Signature sig = tjp.getSignature();
            // tjp.getArgs() supplies the actual argument values as an Object array, which is
            // logged as they are.
            getTextualTraceLogger().entry
            (
                Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(),
                tjp.getArgs()
            );
        }
    }

    /**
     * This pointcut uses execution, not call, so the exit record comes from the callee's own join
     * point while the entry record comes from the caller's side.
     */
    @AfterReturning(pointcut=  "execution (@Textual (!private * *.*(..)) )",
    returning= "rv"
    )
    public void afterReturning( Object rv, JoinPoint.StaticPart tmsp )
    {
        Signature sig = tmsp.getSignature();
        getTextualTraceLogger().exit
        (
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName(),
            rv
        );
    }

    /**
     * The primitive overloads differ only in the return type matched and the type of rv, which is
     * handed to exit as that primitive.
     */
    @AfterReturning(pointcut=  "execution (@Textual (!private boolean *.*(..)) )",
    returning= "rv"
    )
    public void afterReturning( boolean rv, JoinPoint.StaticPart tmsp )
    {
        Signature sig = tmsp.getSignature();
        getTextualTraceLogger().exit
        (
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName(),
            rv
        );
    }

    @AfterReturning(pointcut=  "execution (@Textual (!private char *.*(..)) )",
    returning= "rv"
    )
    public void afterReturning( char rv, JoinPoint.StaticPart tmsp )
    {
        Signature sig = tmsp.getSignature();
        getTextualTraceLogger().exit
        (
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName(),
            rv
        );
    }

    @AfterReturning(pointcut=  "execution (@Textual (!private double *.*(..)) )",
    returning= "rv"
    )
    public void afterReturning( double rv, JoinPoint.StaticPart tmsp )
    {
        Signature sig = tmsp.getSignature();
        getTextualTraceLogger().exit
        (
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName(),
            rv
        );
    }

    @AfterReturning(pointcut=  "execution (@Textual (!private float *.*(..)) )",
    returning= "rv"
    )
    public void afterReturning( float rv, JoinPoint.StaticPart tmsp )
    {
        Signature sig = tmsp.getSignature();
        getTextualTraceLogger().exit
        (
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName(),
            rv
        );
    }

    @AfterReturning(pointcut=  "execution (@Textual (!private long *.*(..)) )",
    returning= "rv"
    )
    public void afterReturning( long rv, JoinPoint.StaticPart tmsp )
    {
        Signature sig = tmsp.getSignature();
        getTextualTraceLogger().exit
        (
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName(),
            rv
        );
    }

    @AfterReturning(pointcut=  "execution (@Textual (!private int *.*(..)) )",
    returning= "rv"
    )
    public void afterReturning( int rv, JoinPoint.StaticPart tmsp )
    {
        Signature sig = tmsp.getSignature();
        getTextualTraceLogger().exit
        (
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName(),
            rv
        );
    }

    @AfterReturning(pointcut=  "execution (@Textual (!private short *.*(..)) )",
    returning= "rv"
    )
    public void afterReturning( short rv, JoinPoint.StaticPart tmsp )
    {
        Signature sig = tmsp.getSignature();
        getTextualTraceLogger().exit
        (
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName(),
            rv
        );
    }

    @AfterReturning(pointcut=  "execution (@Textual (!private byte *.*(..)) )",
    returning= "rv"
    )
    public void afterReturning( byte rv, JoinPoint.StaticPart tmsp )
    {
        Signature sig = tmsp.getSignature();
        getTextualTraceLogger().exit
        (
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName(),
            rv
        );
    }

    /**
     * A void method has no value to bind, so this exit record carries only the class and the
     * method name.
     */
    @AfterReturning(pointcut=  "execution (@Textual (!private void *.*(..))  )"
    )
    public void afterReturning( JoinPoint.StaticPart tmsp )
    {
        Signature sig = tmsp.getSignature();
        getTextualTraceLogger().exit
        (
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName()
        );
    }

    // pointcut tests: true while entry logging is enabled
    public static final boolean isLoggableCheck0()
    { return isLoggable; }

    /**
     * Like the other checks, this returns the flag last written by before, read without
     * synchronization.
     */
    public static final boolean isLoggableCheck1()
    { return isLoggable; }

    public static final boolean isLoggableCheck2()
    { return isLoggable; }

    public static final boolean isLoggableCheck3()
    { return isLoggable; }

    public static final boolean isLoggableCheck4()
    { return isLoggable; }

    public static final boolean isLoggableCheck5()
    { return isLoggable; }

    public static final boolean isLoggableCheck6()
    { return isLoggable; }

    public static final boolean isLoggableCheck7()
    { return isLoggable; }

    public static final boolean isLoggableCheck8()
    { return isLoggable; }

    public static final boolean isLoggableCheck9()
    { return isLoggable; }

     public static TextualEntryExit aspectOf()
     {
     // With no instance, the failure carries the aspect's name and the saved initialization cause,
     // which is null if none was recorded.
     if (perSingletonInstance == null)
     {
     throw new NoAspectBoundException
     ("com_ibm_itim_policy_join_TextualEntryExit",
     initFailureCause);
     }
     return perSingletonInstance;
     }

     public static boolean hasAspect()
     {
     // True exactly when static initialization created the instance.
     if (perSingletonInstance != null)return true;
     return false;
     }


     private static void postClinit()
     {
     // The only place the instance is created; it runs once, from the static initializer.
     perSingletonInstance = new TextualEntryExit(); 
     }
}
