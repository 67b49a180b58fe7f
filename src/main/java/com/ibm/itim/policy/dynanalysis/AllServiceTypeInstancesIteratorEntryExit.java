/*
 * Traces entry to and return from methods of AllServiceTypeInstancesIterator at the DEBUG_MAX
 * level, through a PDLogger kept in a static field of that class. The static initializer creates
 * the single instance that aspectOf hands out, and the interFieldInit method fills the logger
 * field. The before method writes the logger's level check into the static isLoggable flag, which
 * is shared by every call, and logs the signature and arguments. Each afterReturning method
 * handles one return type and logs the result, and every ajc$if_ method returns that same flag.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Instances hold no state of their own: the trace flag and the cached Class are static, so the one
 * instance made in postClinit serves every traced call.
 */
public class AllServiceTypeInstancesIteratorEntryExit
{
    // Set on method entry; the ajc$if_ tests decide from it whether the exit is traced.
    private static boolean isLoggable;

    /**
     * Holds whatever postClinit threw during class initialization, so aspectOf can attach it as
     * the cause when no instance exists; it stays null when creation succeeded.
     */
    private static Throwable initFailureCause;

    /**
     * The single instance created by postClinit; it is null when that creation failed, which makes
     * aspectOf throw and hasAspect return false.
     */
    public static AllServiceTypeInstancesIteratorEntryExit ajc$perSingletonInstance;

    /**
     * Caches the traced iterator's Class after the first successful lookup, so later calls skip
     * Class.forName.
     */
    static Class typeClass;

    static
    {
        try
        {
            // Starts with tracing off, so any ajc$if_ test made before the first entry advice
            // answers false.
            isLoggable = false;
            {
                // Instance creation sits inside the try, so a failure is recorded for aspectOf
                // instead of aborting class initialization.
                AllServiceTypeInstancesIteratorEntryExit.postClinit();
            }
            ;
        }
        catch (final Throwable thr)
        {
            AllServiceTypeInstancesIteratorEntryExit.initFailureCause = thr;
        }
    }

    /**
     * Sets the iterator's trace logger to JLogUtil's trace logger for the
     * AllServiceTypeInstancesIterator class. This must happen before any advice runs, because
     * every advice method calls the logger without a null check.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIterator$__TRC()
    {
        Class c = AllServiceTypeInstancesIteratorEntryExit.typeClass;
        if (c == null)
        {
            try
            {
                c = Class
                    .forName("com.ibm.itim.policy.dynanalysis.AllServiceTypeInstancesIterator");
            }
            catch (final ClassNotFoundException ex)
            {
                // The checked lookup failure becomes an unchecked error carrying only its message,
                // so this method declares no exceptions.
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }
            // The Class is cached only after a successful lookup, so a failed lookup is tried
            // again on the next call.
            AllServiceTypeInstancesIteratorEntryExit.typeClass = c;
        }
        AllServiceTypeInstancesIteratorEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIterator$__TRC(JLogUtil
            .getTraceLogger(c));
    }

    /**
     * Every advice method fetches the logger through this getter on each call, so a logger
     * replaced by the setter takes effect at once.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIterator$__TRC()
    {
        return AllServiceTypeInstancesIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$__TRC;
    }

    /**
     * Stores the logger in a static field of the iterator class, shared by all of its instances.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIterator$__TRC(final PDLogger traceLogger)
    {
        AllServiceTypeInstancesIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$__TRC = traceLogger;
    }

    /**
     * The entry advice recomputes isLoggable from the logger on every call. Only when that flag is
     * true does it log the declaring type name, method name and arguments. The value it leaves is
     * what the ajc$if_ methods report.
     */
    public void ajc$before$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$1$cd102c33(final JoinPoint thisJoinPoint)
    {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIterator$__TRC().isLoggable(Level.DEBUG_MAX);
        // The signature and arguments are read only when DEBUG_MAX is enabled, so a disabled level
        // costs just the isLoggable call.
        if (isLoggable)
        {
            final Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIterator$__TRC().entry(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(), signature.getName(),
                thisJoinPoint.getArgs());
        }
    }

    /**
     * Exit advice for methods returning an object: it logs the declaring type, method name and
     * returned value, and does not test the level itself. It needs only the static part because
     * the value is passed in.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$2$c29bdfb4(final Object ret,
        final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIterator$__TRC().exit(Level.DEBUG_MAX,
            signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    /**
     * Same exit logging for a boolean result; the following variants differ only in the type of
     * ret: char, double, float, long, int, short and byte.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$3$8e3a0ceb(final boolean ret,
        final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIterator$__TRC().exit(Level.DEBUG_MAX,
            signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$4$d4b5197d(final char ret,
        final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIterator$__TRC().exit(Level.DEBUG_MAX,
            signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$5$72ba8b62(final double ret,
        final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIterator$__TRC().exit(Level.DEBUG_MAX,
            signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$6$541d1137(final float ret,
        final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIterator$__TRC().exit(Level.DEBUG_MAX,
            signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$7$7da11117(final long ret,
        final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIterator$__TRC().exit(Level.DEBUG_MAX,
            signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$8$17eb3104(final int ret,
        final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIterator$__TRC().exit(Level.DEBUG_MAX,
            signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$9$f5841317(final short ret,
        final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIterator$__TRC().exit(Level.DEBUG_MAX,
            signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$10$e3c940b(final byte ret,
        final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIterator$__TRC().exit(Level.DEBUG_MAX,
            signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    /**
     * Exit advice for void methods: it logs the declaring type and method name using the exit
     * overload that takes no result.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$11$96b80ff(final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIterator$__TRC().exit(Level.DEBUG_MAX,
            signature.getDeclaringType().getName(), signature.getName());
    }

    /**
     * Each ajc$if_ method returns the same static flag, so all of them give the answer left by the
     * most recent call to the entry advice.
     */
    public static final boolean ajc$if_2430()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2431()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2432()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2433()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2434()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2435()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2436()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2437()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2438()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2439()
    {
        return isLoggable;
    }

    /**
     * Returns the single instance, or throws NoAspectBoundException with initFailureCause as its
     * cause when class initialization could not create it.
     */
    public static AllServiceTypeInstancesIteratorEntryExit aspectOf()
    {
        if (AllServiceTypeInstancesIteratorEntryExit.ajc$perSingletonInstance == null)
        {
            throw new NoAspectBoundException(
                "com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit",
                AllServiceTypeInstancesIteratorEntryExit.initFailureCause);
        }
        return AllServiceTypeInstancesIteratorEntryExit.ajc$perSingletonInstance;
    }

    /**
     * Lets callers check whether the instance exists instead of catching the exception from
     * aspectOf.
     */
    public static boolean hasAspect()
    {
        if (AllServiceTypeInstancesIteratorEntryExit.ajc$perSingletonInstance != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Called only from the static initializer, inside its try block.
     */
    private static void postClinit()
    {
        AllServiceTypeInstancesIteratorEntryExit.ajc$perSingletonInstance = new AllServiceTypeInstancesIteratorEntryExit();
    }
}
