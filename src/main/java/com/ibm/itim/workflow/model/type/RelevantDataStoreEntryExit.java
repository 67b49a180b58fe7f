/*
 * Traces calls into RelevantDataStore at DEBUG_MAX. The before method logs entry with the call's
 * arguments, and the afterReturning methods log exit: one for Object, one for each primitive
 * return type, and one that takes no value. The trace logger is a static field of
 * RelevantDataStore that this class reads and writes through the get and set dispatch methods, and
 * the interFieldInit method fills it. The before method refreshes the shared static isLoggable
 * flag, which the ten ajc$if_ guards return, and the afterReturning methods do not check the level
 * themselves. A single instance is made during class initialization and is handed out by aspectOf.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
* Tracing aspect for RelevantDataStore; logs method entry and exit at DEBUG_MAX.
*/
public class RelevantDataStoreEntryExit
{
	/**
	 * Shared by all threads and calls; each entry overwrites it, so it holds only the level check
	 * of the latest call.
	 */
	private static boolean isLoggable;
	/**
	 * Keeps the reason static initialization failed, so that aspectOf can report it as the cause.
	 */
	private static Throwable ajc$initFailureCause;
	public static RelevantDataStoreEntryExit ajc$perSingletonInstance;

	/**
	 * Any Throwable from setup is caught and kept rather than rethrown, so class loading still
	 * succeeds, but the instance stays null and aspectOf throws NoAspectBoundException.
	 */
	static
	{
		try
		{
			// Starts false and only becomes true after an entry finds DEBUG_MAX enabled.
			isLoggable = false;
			ajc$postClinit();
		}
		catch (Throwable e)
		{
			ajc$initFailureCause = e;
		}
	}

	//
	// Logger
	//
	public static void ajc$interFieldInit$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$com_ibm_itim_workflow_model_type_RelevantDataStore$__TRC()
	{
		// Obtains the trace logger for RelevantDataStore and stores it in that class's static
		// field through the set dispatch method.
		ajc$interFieldSetDispatch$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$com_ibm_itim_workflow_model_type_RelevantDataStore$__TRC(JLogUtil.getTraceLogger(RelevantDataStore.class));
	}

	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$com_ibm_itim_workflow_model_type_RelevantDataStore$__TRC()
	{
		// Reads the static field straight from RelevantDataStore, so every traced call shares one
		// logger.
		return RelevantDataStore.ajc$interField$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$com_ibm_itim_workflow_model_type_RelevantDataStore$__TRC(PDLogger logger)
	{
		RelevantDataStore.ajc$interField$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$__TRC = logger;
	}

	//
	// Entry
	//
	public void ajc$before$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
	{
		// Checks the level on every entry and stores the answer in the static flag first, so the
		// signature and arguments are fetched only when DEBUG_MAX is enabled.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$com_ibm_itim_workflow_model_type_RelevantDataStore$__TRC()
				.isLoggable(Level.DEBUG_MAX);
		if (isLoggable)
		{
			Signature signature = thisJoinPoint.getSignature();
			// Logs the declaring class name, the method name and the argument array taken from the
			// join point.
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$com_ibm_itim_workflow_model_type_RelevantDataStore$__TRC()
					.entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
							thisJoinPoint.getArgs());
		}
	}

	//
	// Return
	//
	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$2$c29bdfb4(Object returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		// Uses only the static part of the join point, which carries the signature but not the
		// arguments; the return value is passed to exit as received.
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$com_ibm_itim_workflow_model_type_RelevantDataStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
	}

	/**
	 * Writes the same exit record as the Object variant, for a boolean result.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$3$8e3a0ceb(boolean returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$com_ibm_itim_workflow_model_type_RelevantDataStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$4$d4b5197d(char returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$com_ibm_itim_workflow_model_type_RelevantDataStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
	}

	/**
	 * Writes the same exit record for a double result, as the float, long, int, short and byte
	 * variants below do for their own types.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$5$72ba8b62(double returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$com_ibm_itim_workflow_model_type_RelevantDataStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$6$541d1137(float returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$com_ibm_itim_workflow_model_type_RelevantDataStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$7$7da11117(long returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$com_ibm_itim_workflow_model_type_RelevantDataStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$8$17eb3104(int returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$com_ibm_itim_workflow_model_type_RelevantDataStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$9$f5841317(short returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$com_ibm_itim_workflow_model_type_RelevantDataStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$10$e3c940b(byte returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$com_ibm_itim_workflow_model_type_RelevantDataStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
	}

	/**
	 * For calls that return no value, exit is logged without a result argument.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$com_ibm_itim_workflow_model_type_RelevantDataStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
	}

	//
	// Pointcut guards
	//
	public static final boolean ajc$if_360()
	{
		// Each guard returns the flag as set by the most recent entry call, not a fresh level
		// check.
		return isLoggable;
	}

	public static final boolean ajc$if_361()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_362()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_363()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_364()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_365()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_366()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_367()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_368()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_369()
	{
		return isLoggable;
	}

	/**
	 * Throws NoAspectBoundException, carrying the saved initialization cause, when the static
	 * setup did not create the instance.
	 */
	public static RelevantDataStoreEntryExit aspectOf()
	{
		if (ajc$perSingletonInstance == null)
		{
			throw new NoAspectBoundException("com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit",
					ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Reports whether the single instance exists, without throwing.
	 */
	public static boolean hasAspect()
	{
		return ajc$perSingletonInstance != null;
	}

	private static void ajc$postClinit()
	{
		// Called from the static block after isLoggable is set to false.
		ajc$perSingletonInstance = new RelevantDataStoreEntryExit();
	}
}
