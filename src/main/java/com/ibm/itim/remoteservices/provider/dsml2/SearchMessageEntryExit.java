/*
 * Adds entry and exit tracing to SearchMessage methods at Level.DEBUG_MAX, using the AspectJ
 * runtime types it imports. A trace logger is kept in a static field on SearchMessage and is read
 * and written only through the get and set dispatch methods here. The before advice checks once
 * whether DEBUG_MAX is enabled, logs the entry and caches that answer in isLoggable_. The ajc$if_
 * guard methods later return that cached answer instead of asking the logger again. The
 * after-returning advice logs the exit, with one variant per return type: Object, each primitive,
 * and a no-value variant.
 */
package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class SearchMessageEntryExit
{
    /**
     * Written only by the static initializer (false) and by the before advice. It is static, so
     * all threads and all SearchMessage instances share one value, which is the answer from the
     * most recent before-advice call.
     */
    private static boolean isLoggable_;
	/**
	 * Holds whatever the static initializer caught, so that aspectOf can report it as the cause
	 * when no instance exists.
	 */
	private static Throwable initFailureCause_;
    /**
     * Stays null if initializeSingleton threw; hasAspect and aspectOf both rely on that null
     * check.
     */
    public static SearchMessageEntryExit ajc$perSingletonInstance = null;

    /**
     * Caches the SearchMessage Class after its first lookup, so later logger initializations skip
     * Class.forName.
     */
    static Class searchMessageClass;

    static
    {
        // Any Throwable thrown while building the instance is caught rather than failing class
        // loading. For example, if the constructor throws, the instance stays null, hasAspect
        // returns false, and aspectOf throws NoAspectBoundException carrying that Throwable.
        try
        {
            isLoggable_ = false;
            com.ibm.itim.remoteservices.provider.dsml2.SearchMessageEntryExit.initializeSingleton();
        }
        catch (Throwable ex_)
        {
            com.ibm.itim.remoteservices.provider.dsml2.SearchMessageEntryExit.initFailureCause_ = ex_;
        }
    }

    // Initializes the trace logger field introduced into SearchMessage.
    public static void ajc$interFieldInit$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_SearchMessage$__TRC()
    {
        Class c_ = searchMessageClass;
        // Lazy lookup: the first call resolves the class by name and stores it; later calls reuse
        // the cached value.
        if (c_ == null)
        {
            try
            {
                c_ = Class.forName("com.ibm.itim.remoteservices.provider.dsml2.SearchMessage");
            }
            catch (ClassNotFoundException ex_)
            {
                // A missing class is rethrown as the unchecked NoClassDefFoundError, keeping the
                // method free of a throws clause.
                throw new NoClassDefFoundError(ex_.getMessage());
            }
            searchMessageClass = c_;
        }
        // Fetches a trace logger for the SearchMessage class from JLogUtil and stores it in
        // SearchMessage's static field, where all the advice below reads it.
        ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_SearchMessage$__TRC(JLogUtil.getTraceLogger(c_));
    }

    /**
     * Every advice call reads the logger through this getter, so a logger replaced through the
     * setter takes effect on the next traced call.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_SearchMessage$__TRC()
    {
        return SearchMessage.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_SearchMessage$__TRC(PDLogger traceLogger_)
    {
        SearchMessage.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$__TRC = traceLogger_;
    }

    /**
     * Asks the logger for DEBUG_MAX every time and caches the answer, so the guard methods see the
     * current level. The signature and arguments are fetched only when logging is on, which avoids
     * building the argument array otherwise.
     */
    public void ajc$before$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
    {
        com.ibm.itim.remoteservices.provider.dsml2.SearchMessageEntryExit.isLoggable_ = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_SearchMessage$__TRC().isLoggable(Level.DEBUG_MAX);
        if (com.ibm.itim.remoteservices.provider.dsml2.SearchMessageEntryExit.isLoggable_)
        {
            Signature methodSignature = thisJoinPoint.getSignature();
            // Logs the declaring class name, the method name and the call's argument array as the
            // entry record.
            ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_SearchMessage$__TRC().entry(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(),
                    methodSignature.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Exit tracing for methods that return a reference. It calls exit without checking
     * isLoggable_, so whether it runs depends only on how it is bound.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$2$c29bdfb4(Object returnValue, StaticPart thisJoinPoint)
    {
        Signature methodSignature = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_SearchMessage$__TRC().exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(),
                returnValue);
    }

    /**
     * This and the following variants differ only in the primitive type of returnValue. Each
     * passes the value to exit with its declared type.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$3$8e3a0ceb(boolean returnValue, StaticPart thisJoinPoint)
    {
        Signature methodSignature = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_SearchMessage$__TRC().exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(),
                returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$4$d4b5197d(char returnValue, StaticPart thisJoinPoint)
    {
        Signature methodSignature = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_SearchMessage$__TRC().exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(),
                returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$5$72ba8b62(double returnValue, StaticPart thisJoinPoint)
    {
        Signature methodSignature = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_SearchMessage$__TRC().exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(),
                returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$6$541d1137(float returnValue, StaticPart thisJoinPoint)
    {
        Signature methodSignature = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_SearchMessage$__TRC().exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(),
                returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$7$7da11117(long returnValue, StaticPart thisJoinPoint)
    {
        Signature methodSignature = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_SearchMessage$__TRC().exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(),
                returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$8$17eb3104(int returnValue, StaticPart thisJoinPoint)
    {
        Signature methodSignature = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_SearchMessage$__TRC().exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(),
                returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$9$f5841317(short returnValue, StaticPart thisJoinPoint)
    {
        Signature methodSignature = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_SearchMessage$__TRC().exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(),
                returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$10$e3c940b(byte returnValue, StaticPart thisJoinPoint)
    {
        Signature methodSignature = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_SearchMessage$__TRC().exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName(),
                returnValue);
    }

    /**
     * Exit tracing for methods with no return value: it uses the exit call that takes only the
     * class name and the method name.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$11$96b80ff(StaticPart thisJoinPoint)
    {
        Signature methodSignature = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_SearchMessage$__TRC().exit(Level.DEBUG_MAX, methodSignature.getDeclaringType().getName(), methodSignature.getName());
    }

    // Pointcut guards: the advice only runs when trace logging is enabled.
    public static final boolean ajc$if_1990()
    {
        // Returns the cached flag without asking the logger again, so the result reflects the
        // level seen by the last before-advice call.
        return (com.ibm.itim.remoteservices.provider.dsml2.SearchMessageEntryExit.isLoggable_);
    }

    /**
     * Same check as the guard above: each guard method returns the one shared flag.
     */
    public static final boolean ajc$if_1991()
    {
        return (com.ibm.itim.remoteservices.provider.dsml2.SearchMessageEntryExit.isLoggable_);
    }

    public static final boolean ajc$if_1992()
    {
        return (com.ibm.itim.remoteservices.provider.dsml2.SearchMessageEntryExit.isLoggable_);
    }

    public static final boolean ajc$if_1993()
    {
        return (com.ibm.itim.remoteservices.provider.dsml2.SearchMessageEntryExit.isLoggable_);
    }

    public static final boolean ajc$if_1994()
    {
        return (com.ibm.itim.remoteservices.provider.dsml2.SearchMessageEntryExit.isLoggable_);
    }

    public static final boolean ajc$if_1995()
    {
        return (com.ibm.itim.remoteservices.provider.dsml2.SearchMessageEntryExit.isLoggable_);
    }

    public static final boolean ajc$if_1996()
    {
        return (com.ibm.itim.remoteservices.provider.dsml2.SearchMessageEntryExit.isLoggable_);
    }

    public static final boolean ajc$if_1997()
    {
        return (com.ibm.itim.remoteservices.provider.dsml2.SearchMessageEntryExit.isLoggable_);
    }

    public static final boolean ajc$if_1998()
    {
        return (com.ibm.itim.remoteservices.provider.dsml2.SearchMessageEntryExit.isLoggable_);
    }

    public static final boolean ajc$if_1999()
    {
        return (com.ibm.itim.remoteservices.provider.dsml2.SearchMessageEntryExit.isLoggable_);
    }

    /**
     * Returns the single instance. If the static initializer failed, it throws
     * NoAspectBoundException with the saved cause, which may be null when nothing was caught.
     */
    public static SearchMessageEntryExit aspectOf()
    {
        if (SearchMessageEntryExit.ajc$perSingletonInstance == null)
        {
            throw new NoAspectBoundException("com_ibm_itim_remoteservices_provider_dsml2_SearchMessageEntryExit",
                    SearchMessageEntryExit.initFailureCause_);
        }
        return SearchMessageEntryExit.ajc$perSingletonInstance;
    }

    /**
     * Reports whether the instance exists; unlike aspectOf, it never throws.
     */
    public static boolean hasAspect()
    {
        if (SearchMessageEntryExit.ajc$perSingletonInstance != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Called only from the static initializer, so the instance is created once per class load.
     */
    private static void initializeSingleton()
    {
        ajc$perSingletonInstance = new SearchMessageEntryExit();
    }
}
