/*
 * Traces entry to and normal return from AbortMessageHandler methods at DEBUG_MAX, using a
 * PDLogger kept in a static field of AbortMessageHandler. The static initializer builds the single
 * aspect instance, which aspectOf hands out. The __TRC init method looks up the handler class and
 * stores a trace logger for it in that field, and every advice reads the logger back through the
 * get dispatch method. The before advice reads the logger's DEBUG_MAX state into the shared
 * isLoggable flag and logs the entry, and the ajc$if_ methods all return that same flag. The
 * after-returning advices, one per return type plus one for no value, write the exit records.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.Signature;

/**
 * Entry/exit trace logging for the methods of {@link AbortMessageHandler}.  During execution,
 *  diagnostic messages are logged as the methods start and complete.
 */
public class AbortMessageHandlerEntryExit
{
	/** This internal flag is set if DEBUG_MAX trace logging is enabled and cleared otherwise.  */
	private static boolean isLoggable;

	/** If non-null, this variable contains a cause for a failed AspectJ object initialization.  */
	private static Throwable initFailureCause;

	/** This variable holds the singleton instance of this aspect. */
	public static AbortMessageHandlerEntryExit ajc$perSingletonInstance;

	/** This static variable holds on to the Class object of AbortMessageHandler. */
	static Class abortMessageHandlerClass;

	/**
	 * Any throwable raised while building the singleton is kept in initFailureCause instead of
	 * being propagated, so class loading still succeeds and aspectOf can report the cause later.
	 */
	static
	{
		try
		{
			// Tracing counts as off until the first before advice reads the logger's level.
			isLoggable = false;

			postClinit();
		}
		catch (Throwable t)
		{
			// all catchable exceptions are saved for later report:
			initFailureCause = t;
		}
	}

	// --- API utility initialization methods ---

	public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$com_ibm_itim_workflow_engine_AbortMessageHandler$__TRC()
	{
		// The handler Class is cached in a static field, so the lookup by name runs only while the
		// cache is empty; a missing class becomes a NoClassDefFoundError that carries the lookup
		// message.
		Class k = abortMessageHandlerClass;
		if (k == null)
		{
			try
			{
				k = Class.forName("com.ibm.itim.workflow.engine.AbortMessageHandler");
			}
			catch (ClassNotFoundException e)
			{
	  			throw new NoClassDefFoundError(e.getMessage());
			}
			abortMessageHandlerClass = k;
		}

		// Stores a trace logger for the handler class in the handler's static field. Every advice
		// calls methods on the value of that field, so it has to be set before any advice runs.
		ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$com_ibm_itim_workflow_engine_AbortMessageHandler$__TRC(JLogUtil.getTraceLogger(k));
	}

	/**
	 * Shared accessor through which each advice reaches the logger field on AbortMessageHandler.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$com_ibm_itim_workflow_engine_AbortMessageHandler$__TRC() 
	{
		return com.ibm.itim.workflow.engine.AbortMessageHandler.ajc$interField$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$com_ibm_itim_workflow_engine_AbortMessageHandler$__TRC(PDLogger pdLogger)
	{
		com.ibm.itim.workflow.engine.AbortMessageHandler.ajc$interField$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$__TRC = pdLogger;
	}
	
	public void ajc$before$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$1$cd102c33(org.aspectj.lang.JoinPoint thisJoinPoint)
	{
		// The flag is refreshed at every intercepted entry, so a change to the logger level takes
		// effect at the next call. It is a single static field shared by all threads and all
		// traced methods, so it reflects only the most recent entry.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$com_ibm_itim_workflow_engine_AbortMessageHandler$__TRC().isLoggable(Level.DEBUG_MAX);

		if (isLoggable)
		{
			// The entry record carries the declaring type name, the method name and the argument
			// array of this call.
			Signature sig = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$com_ibm_itim_workflow_engine_AbortMessageHandler$__TRC().entry(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(),
				sig.getName(),
				thisJoinPoint.getArgs());
		}
	}

	/**
	 * Exit advice for object results: it logs the declaring type, the method name and the returned
	 * object at DEBUG_MAX, and it does not check isLoggable itself.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$2$c29bdfb4(Object returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$com_ibm_itim_workflow_engine_AbortMessageHandler$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName(),
			returnValue);
	}

	/**
	 * This variant and the char, double, float, long, int, short and byte variants that follow
	 * differ from the object version only in the declared type of returnValue passed to exit.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$3$8e3a0ceb(
		boolean returnValue,
		org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$com_ibm_itim_workflow_engine_AbortMessageHandler$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName(),
			returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$4$d4b5197d(
		char returnValue,
		org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$com_ibm_itim_workflow_engine_AbortMessageHandler$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName(),
			returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$5$72ba8b62(
		double returnValue,
		org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$com_ibm_itim_workflow_engine_AbortMessageHandler$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName(),
			returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$6$541d1137(
		float returnValue,
		org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$com_ibm_itim_workflow_engine_AbortMessageHandler$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName(),
			returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$7$7da11117(
		long returnValue,
		org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$com_ibm_itim_workflow_engine_AbortMessageHandler$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName(),
			returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$8$17eb3104(
		int returnValue,
		org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$com_ibm_itim_workflow_engine_AbortMessageHandler$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName(),
			returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$9$f5841317(
		short returnValue,
		org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$com_ibm_itim_workflow_engine_AbortMessageHandler$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName(),
			returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$10$e3c940b(
		byte returnValue,
		org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$com_ibm_itim_workflow_engine_AbortMessageHandler$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName(),
			returnValue);
	}

	/**
	 * Variant for methods that return no value: the exit record carries only the declaring type
	 * and the method name.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$11$96b80ff(
		org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit$com_ibm_itim_workflow_engine_AbortMessageHandler$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName());
	}

	/**
	 * The ten ajc$if_ methods all return the flag set by the most recent before advice, so each
	 * one reports whether DEBUG_MAX tracing was on at the latest traced entry.
	 */
	public static final boolean ajc$if_60()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_61()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_62()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_63()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_64()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_65()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_66()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_67()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_68()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_69()
	{
		return isLoggable;
	}

	/**
	 * Returns the singleton. If static initialization failed, the instance is null, and
	 * NoAspectBoundException is thrown with the saved cause attached.
	 */
	public static AbortMessageHandlerEntryExit aspectOf()
	{
		if (ajc$perSingletonInstance == null)
			throw new org.aspectj.lang.NoAspectBoundException(
				"com_ibm_itim_workflow_engine_AbortMessageHandlerEntryExit",
				initFailureCause);
		return ajc$perSingletonInstance;
	}

	/**
	 * Unlike aspectOf this never throws; it returns false when static initialization failed before
	 * the instance was stored.
	 */
	public static boolean hasAspect()
	{
		if (ajc$perSingletonInstance == null)
			return false;
		return true;
	}

	/**
	 * Runs only from the static initializer, so an exception from the constructor ends up in
	 * initFailureCause.
	 */
	private static void postClinit()
	{
		// init per aspect singleton:
		ajc$perSingletonInstance = new AbortMessageHandlerEntryExit();
	}
}
