/*
 * Traces calls into ErrorMessageFormatter at Level.DEBUG_MAX through an AspectJ aspect. One before
 * advice logs each method entry with the declaring type name, method name and arguments, and a set
 * of after-returning advice methods log the exit with the return value. The trace logger is held
 * in a static field on ErrorMessageFormatter, which this class fills through the interfield init
 * method and reaches through the two dispatch methods. The before advice also stores whether
 * DEBUG_MAX is loggable in the static isLoggable flag, and the ajc$if methods return that same
 * flag. A single instance is created when the class initializes and is reached through aspectOf.
 */
package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ErrorMessageFormatterEntryExit {

	/**
	 * Static, so it is shared by every traced call on every thread. It holds the result of the
	 * most recent entry check and starts false.
	 */
	private static boolean isLoggable = false;

	public ErrorMessageFormatterEntryExit() {
		super();
	}



	/**
	 * Finds the ErrorMessageFormatter class, asks JLogUtil for that class's trace logger and
	 * stores it in the shared logger field. The advice methods call isLoggable, entry and exit on
	 * the stored logger, so this must run before any of them.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatter$__TRC() {
		Class formatterClass = errorMessageFormatterClass;
		// A null cache means no earlier lookup has stored the class. After the first successful
		// call, the cached Class is reused and forName is not called again.
		if ( formatterClass==null ) {
			try {
				formatterClass = Class.forName("com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter");
			} catch (ClassNotFoundException e) {
             // A missing class becomes an unchecked NoClassDefFoundError with the same message, so
             // callers need no checked handling.
             throw new NoClassDefFoundError(e.getMessage());
         	}
         	errorMessageFormatterClass = formatterClass;
         }
		// The logger is obtained for the formatter class, not for this aspect, so trace lines are
		// attributed to ErrorMessageFormatter.
		ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatter$__TRC(JLogUtil.getTraceLogger(formatterClass));
	}

	// the trace logger lives in a field woven into ErrorMessageFormatter
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatter$__TRC()
	{
		// Reads the static field directly, so every advice call sees the logger most recently
		// stored by the set dispatch below.
		return ErrorMessageFormatter.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatter$__TRC(PDLogger logger)
	{
		// Replacing the logger here changes the target of every later entry and exit trace,
		// including the level tested by the before advice.
		ErrorMessageFormatter.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$__TRC = logger;
	}

    // ---------- ENTRY POINT ----------

    // condition #1, entry condition
    public void ajc$before$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$1$cd102c33(final JoinPoint thisJoinPoint)
    {
        // The level is re-tested on each traced call, so a change to the logger's level is seen at
        // the next entry. The result is also kept in isLoggable, so the if methods can answer
        // without consulting the logger.
        isLoggable=ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatter$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            // The full JoinPoint is needed here only for getArgs, which supplies the traced
            // method's parameters as an object array for the entry record.
            final Signature signature = thisJoinPoint.getSignature();

            ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatter$__TRC().entry(
                            Level.DEBUG_MAX,
                            signature.getDeclaringType().getName(),
                            signature.getName(),
                            thisJoinPoint.getArgs());
        }
    }

    // ---------- EXIT POINTS ----------

    // condition #2, exit condition
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$2$c29bdfb4(final Object returnValue, final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Exit advice takes only the static part because the signature is all it needs besides the
        // return value. It does not test the level itself.
        final Signature signature = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatter$__TRC().exit(
                        Level.DEBUG_MAX,
                        signature.getDeclaringType().getName(),
                        signature.getName(),
                        returnValue);

    }

    // condition #3, exit condition
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$3$8e3a0ceb(final boolean returnValue, final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Same as the Object case, but the return value is passed as a primitive boolean. The
        // methods that follow repeat this pattern for char, double, float, long, int, short and
        // byte.
        final Signature signature = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatter$__TRC().exit(
                        Level.DEBUG_MAX,
                        signature.getDeclaringType().getName(),
                        signature.getName(),
                        returnValue);
    }

	// condition #4, exit condition
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$4$d4b5197d(final char returnValue, final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatter$__TRC().exit(
                        Level.DEBUG_MAX,
                        signature.getDeclaringType().getName(),
                        signature.getName(),
                        returnValue);
    }

    // condition #5, exit condition
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$5$72ba8b62(final double returnValue, final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatter$__TRC().exit(
                        Level.DEBUG_MAX,
                        signature.getDeclaringType().getName(),
                        signature.getName(),
                        returnValue);
    }

    // condition #6, exit condition
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$6$541d1137(final float returnValue, final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatter$__TRC().exit(
                        Level.DEBUG_MAX,
                        signature.getDeclaringType().getName(),
                        signature.getName(),
                        returnValue);
    }

    // condition #7, exit condition
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$7$7da11117(final long returnValue, final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatter$__TRC().exit(
                        Level.DEBUG_MAX,
                        signature.getDeclaringType().getName(),
                        signature.getName(),
                        returnValue);
    }

    // condition #8, exit condition
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$8$17eb3104(final int returnValue, final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatter$__TRC().exit(
                        Level.DEBUG_MAX,
                        signature.getDeclaringType().getName(),
                        signature.getName(),
                        returnValue);
    }

    // condition #9, exit condition
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$9$f5841317(final short returnValue, final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatter$__TRC().exit(
                        Level.DEBUG_MAX,
                        signature.getDeclaringType().getName(),
                        signature.getName(),
                        returnValue);
    }

    // condition #10, exit condition
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$10$e3c940b(final byte returnValue, final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatter$__TRC().exit(
                        Level.DEBUG_MAX,
                        signature.getDeclaringType().getName(),
                        signature.getName(),
                        returnValue);
    }

    // condition #11, exit condition
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$11$96b80ff(final JoinPoint.StaticPart thisJoinPointStaticPart)
    { // The pointcut returns void
        final Signature signature = thisJoinPointStaticPart.getSignature();

        // A void method has no return value, so this uses the exit form with only level, type name
        // and method name.
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatter$__TRC().exit(
                        Level.DEBUG_MAX,
                        signature.getDeclaringType().getName(),
                        signature.getName());
    }

	// pointcut for condtion if() statement #1, entry condition
    public final static boolean ajc$if_2090() {
		// Each of these returns the flag written by the latest entry advice. Its answer therefore
		// reflects the level seen at that entry, not a fresh check of the logger.
		return isLoggable;
	}

    // pointcut for condtion if() statement #2, exit condition
    public final static boolean ajc$if_2091() {
		return isLoggable;
	}

    // pointcut for condtion if() statement #3, exit condition
    public final static boolean ajc$if_2092() {
		return isLoggable;
	}

    // pointcut for condtion if() statement #4, exit condition
    public final static boolean ajc$if_2093() {
		return isLoggable;
	}

    // pointcut for condtion if() statement #5, exit condition
    public final static boolean ajc$if_2094() {
		return isLoggable;
	}

    // pointcut for condtion if() statement #6, exit condition
    public final static boolean ajc$if_2095() {
		return isLoggable;
	}

    // pointcut for condtion if() statement #7, exit condition
    public final static boolean ajc$if_2096() {
		return isLoggable;
	}

    // pointcut for condtion if() statement #8, exit condition
    public final static boolean ajc$if_2097() {
		return isLoggable;
	}

    // pointcut for condtion if() statement #9, exit condition
    public final static boolean ajc$if_2098() {
		return isLoggable;
	}

    // pointcut for condtion if() statement #10, exit condition
    public final static boolean ajc$if_2099() {
		return isLoggable;
	}

	/**
	 * Returns the one instance built during class initialization. If that construction failed, the
	 * NoAspectBoundException carries the recorded cause, so the original error is not lost.
	 */
	public static ErrorMessageFormatterEntryExit aspectOf() {
		if(ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_remoteservices_provider_dsml2_ErrorMessageFormatterEntryExit", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Lets callers test for the instance without triggering the exception that aspectOf throws.
	 */
	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	/**
	 * Stays null unless creating the instance threw during the static initializer.
	 */
	private static Throwable initFailureCause;
	static {
		// Any Throwable from creating the instance is caught and kept rather than rethrown. The
		// class therefore still finishes loading, and the failure surfaces later through aspectOf.
		try {
			isLoggable=false;
			postClinit();
		}
		catch (Throwable t) {
			initFailureCause = t;
		}
	}

	/**
	 * Null only when postClinit failed. hasAspect and aspectOf both key off this field.
	 */
	public static ErrorMessageFormatterEntryExit ajc$perSingletonInstance;
	/**
	 * Cache for the Class found by the interfield init method; it is null until that method stores
	 * it.
	 */
	static Class errorMessageFormatterClass;
	private static void postClinit() {
		// Runs once, from the static initializer.
		ajc$perSingletonInstance = new ErrorMessageFormatterEntryExit();
	}
}
