/*
 * Singleton tracing helper built on AspectJ join points. The entry method checks the ActivityStore
 * trace logger at DEBUG_MAX, records the answer in a static flag, and logs the method name and
 * arguments. The exit methods log the name and the returned value, with one method for each return
 * type. The logger itself lives in a static field on ActivityStore, filled by the init method and
 * read and written only through the two dispatch methods. The static initializer creates the
 * single instance, and aspectOf hands it out or reports why it is missing.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/** Aspect for tracing the entry into and exit out of public methods on ActivityStore. */
public class ActivityStoreEntryExit
{
	/**
	 * Shared by all threads and set by every entry call, so it holds the answer of the most recent
	 * one; the ten ajc$if_ methods return it.
	 */
	private static boolean isLoggable;
	/**
	 * Keeps any Throwable from the static initializer so that aspectOf can attach it as the cause.
	 */
	private static Throwable ajc$initFailureCause;
	public static ActivityStoreEntryExit ajc$perSingletonInstance;
	/**
	 * Cached Class for ActivityStore, null until the init method first resolves it.
	 */
	static Class activityStoreClass;

	static
	{
		// isLoggable starts false; if creating the instance throws, the instance stays null and
		// the error is kept rather than failing class loading.
		try
		{
			isLoggable = false;
			ajc$postClinit();
		}
		catch (Throwable e)
		{
			ajc$initFailureCause = e;
		}
	}

	/** Initializes the trace logger field introduced into ActivityStore. */
	public static void ajc$interFieldInit$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$com_ibm_itim_workflow_model_type_ActivityStore$__TRC()
	{
		// Resolves ActivityStore once and caches it; a missing class becomes NoClassDefFoundError.
		// The logger is then obtained from JLogUtil for that class and stored through the set
		// dispatch.
		Class storeClass = activityStoreClass;
		if (storeClass == null)
		{
			try
			{
				storeClass = Class.forName("com.ibm.itim.workflow.model.type.ActivityStore");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			activityStoreClass = storeClass;
		}
		ajc$interFieldSetDispatch$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$com_ibm_itim_workflow_model_type_ActivityStore$__TRC(JLogUtil.getTraceLogger(storeClass));
	}

	/**
	 * Reads the logger from ActivityStore's static field; every logging method here goes through
	 * it.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$com_ibm_itim_workflow_model_type_ActivityStore$__TRC()
	{
		return ActivityStore.ajc$interField$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$__TRC;
	}

	/**
	 * Writes that field; within this class only the init method calls it.
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$com_ibm_itim_workflow_model_type_ActivityStore$__TRC(PDLogger logger)
	{
		ActivityStore.ajc$interField$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$__TRC = logger;
	}

	public void ajc$before$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
	{
		// The level check is repeated on every entry and stored in the static flag before logging,
		// so a level change takes effect at the next call.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$com_ibm_itim_workflow_model_type_ActivityStore$__TRC()
				.isLoggable(Level.DEBUG_MAX);
		if (isLoggable)
		{
			Signature signature = thisJoinPoint.getSignature();
			// The entry record uses the declaring type's name and the method name from the
			// signature, plus the actual arguments.
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$com_ibm_itim_workflow_model_type_ActivityStore$__TRC()
					.entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
					thisJoinPoint.getArgs());
		}
	}

	/**
	 * Exit logging does not test the level here; it passes the returned object to the logger's
	 * exit call. The methods that follow differ only in the primitive type of the returned value.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$2$c29bdfb4(Object o,
			JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$com_ibm_itim_workflow_model_type_ActivityStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), o);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$3$8e3a0ceb(boolean b,
			JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$com_ibm_itim_workflow_model_type_ActivityStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), b);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$4$d4b5197d(char c,
			JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$com_ibm_itim_workflow_model_type_ActivityStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), c);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$5$72ba8b62(double d,
			JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$com_ibm_itim_workflow_model_type_ActivityStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), d);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$6$541d1137(float f,
			JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$com_ibm_itim_workflow_model_type_ActivityStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), f);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$7$7da11117(long l,
			JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$com_ibm_itim_workflow_model_type_ActivityStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), l);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$8$17eb3104(int i,
			JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$com_ibm_itim_workflow_model_type_ActivityStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), i);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$9$f5841317(short s,
			JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$com_ibm_itim_workflow_model_type_ActivityStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), s);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$10$e3c940b(byte b,
			JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$com_ibm_itim_workflow_model_type_ActivityStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), b);
	}

	/**
	 * Variant for methods with no return value, which logs the exit with the name only.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$com_ibm_itim_workflow_model_type_ActivityStore$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
	}

	/**
	 * Ten identical accessors, each returning the flag last set by the entry method.
	 */
	public static final boolean ajc$if_350() { return isLoggable; }
	public static final boolean ajc$if_351() { return isLoggable; }
	public static final boolean ajc$if_352() { return isLoggable; }
	public static final boolean ajc$if_353() { return isLoggable; }
	public static final boolean ajc$if_354() { return isLoggable; }
	public static final boolean ajc$if_355() { return isLoggable; }
	public static final boolean ajc$if_356() { return isLoggable; }
	public static final boolean ajc$if_357() { return isLoggable; }
	public static final boolean ajc$if_358() { return isLoggable; }
	public static final boolean ajc$if_359() { return isLoggable; }

	/**
	 * Throws NoAspectBoundException, with the stored init failure as its cause, when the static
	 * initializer did not create the instance.
	 */
	public static ActivityStoreEntryExit aspectOf()
	{
		if (ajc$perSingletonInstance == null)
		{
			throw new NoAspectBoundException("com_ibm_itim_workflow_model_type_ActivityStoreEntryExit",
					ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Reports whether the singleton exists, without throwing as aspectOf does.
	 */
	public static boolean hasAspect()
	{
		return (ajc$perSingletonInstance != null);
	}

	/**
	 * Runs inside the static initializer's try block, so a failure here is captured in
	 * ajc$initFailureCause.
	 */
	private static void ajc$postClinit()
	{
		ajc$perSingletonInstance = new ActivityStoreEntryExit();
	}
}
