/*
 * Traces calls on ModelExtension at the DEBUG_MAX level through one trace logger kept in a static
 * field of ModelExtension. The entry handler asks that logger whether DEBUG_MAX is loggable and
 * stores the answer in the shared static isLoggable. If it is, the handler logs the declaring
 * type, method name and arguments. The after-returning handlers, one per return type plus one with
 * no value, log the exit with the returned value. All the ajc$if methods return that same stored
 * flag, and a single instance built in the static initializer is handed out by aspectOf.
 */
package com.ibm.itim.fesiextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Trace aspect logging entry into and exit from ModelExtension methods.
 */
public class ModelExtensionEntryExit {

	/**
	 * Written by every entry check and read by every ajc$if method; it starts false, so those
	 * methods return false until the first entry handler runs.
	 */
	private static boolean isLoggable;

	/**
	 * Holds whatever initInstance threw during class initialization, so aspectOf can report it as
	 * the cause instead of failing with no reason.
	 */
	private static Throwable initFailureCause;

	/**
	 * The one instance of this class; it stays null only when initInstance failed in the static
	 * block.
	 */
	public static ModelExtensionEntryExit ajc$perSingletonInstance;

	/**
	 * Cached Class object for ModelExtension, filled on the first call of the logger-installing
	 * method and reused afterwards.
	 */
	static Class modelExtensionClass;

	static {
		try {
			isLoggable = false;
			initInstance();
		} catch (Throwable e) {
			// The failure is recorded rather than rethrown, so loading this class still succeeds
			// and the problem surfaces later through aspectOf.
			initFailureCause = e;
		}
	}

	public ModelExtensionEntryExit() {
		super();
	}

	/**
	 * Installs the ModelExtension trace logger into its static field; this must happen before any
	 * handler runs, because each handler calls methods on that logger directly and a null logger
	 * would throw NullPointerException.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$com_ibm_itim_fesiextensions_ModelExtension$__TRC() {
		if (modelExtensionClass == null) {
			try {
				// Loaded by name once; later calls find the field already set and skip the lookup.
				modelExtensionClass = Class
						.forName("com.ibm.itim.fesiextensions.ModelExtension");
			} catch (ClassNotFoundException e) {
				// Turns the checked exception into an unchecked error, so the method needs no
				// throws clause and the failure still propagates to the caller.
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		// The logger is obtained from JLogUtil, keyed by the ModelExtension class.
		ModelExtensionEntryExit
				.ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$com_ibm_itim_fesiextensions_ModelExtension$__TRC(JLogUtil.getTraceLogger(modelExtensionClass));
	}

	// Logs method entry with its arguments when debug tracing is enabled.
	public void ajc$before$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// Recomputed on every entry, so a change of trace level takes effect at the next traced
		// call; the result also stays in the static field for the ajc$if methods.
		isLoggable = ModelExtensionEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$com_ibm_itim_fesiextensions_ModelExtension$__TRC().isLoggable(
				Level.DEBUG_MAX);
		if (isLoggable) {
			Signature signature = thisJoinPoint.getSignature();
			// Arguments go to the logger as the array from getArgs, so a method with no parameters
			// logs an empty array.
			ModelExtensionEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$com_ibm_itim_fesiextensions_ModelExtension$__TRC().entry(
					Level.DEBUG_MAX,
					signature.getDeclaringType().getName(),
					signature.getName(),
					thisJoinPoint.getArgs());
		}
	}

	/**
	 * Logs exit for a method returning an object; it needs only the static part of the join point,
	 * because the name and declaring type come from the signature.
	 */
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$2$c29bdfb4(Object returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ModelExtensionEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$com_ibm_itim_fesiextensions_ModelExtension$__TRC().exit(
				Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName(),
				returnValue);
	}

	/**
	 * Same as the object version but takes a boolean; the char, double, float, long, int, short
	 * and byte handlers below differ from it only in this parameter type.
	 */
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$3$8e3a0ceb(boolean returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ModelExtensionEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$com_ibm_itim_fesiextensions_ModelExtension$__TRC().exit(
				Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName(),
				returnValue);
	}
	
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$4$d4b5197d(char returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ModelExtensionEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$com_ibm_itim_fesiextensions_ModelExtension$__TRC().exit(
				Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName(),
				returnValue);	
	}
	
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$5$72ba8b62(double returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ModelExtensionEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$com_ibm_itim_fesiextensions_ModelExtension$__TRC().exit(
				Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName(),
				returnValue);	
	}
	
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$6$541d1137(float returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ModelExtensionEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$com_ibm_itim_fesiextensions_ModelExtension$__TRC().exit(
				Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName(),
				returnValue);	
	}
	
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$7$7da11117(long returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ModelExtensionEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$com_ibm_itim_fesiextensions_ModelExtension$__TRC().exit(
				Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName(),
				returnValue);	
	}
	
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$8$17eb3104(int returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ModelExtensionEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$com_ibm_itim_fesiextensions_ModelExtension$__TRC().exit(
				Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName(),
				returnValue);	
	}
	
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$9$f5841317(short returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ModelExtensionEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$com_ibm_itim_fesiextensions_ModelExtension$__TRC().exit(
				Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName(),
				returnValue);	
	}
	
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$10$e3c940b(byte returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ModelExtensionEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$com_ibm_itim_fesiextensions_ModelExtension$__TRC().exit(
				Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName(),
				returnValue);	
	}
	
	/**
	 * Used for methods with no return value, so it calls the exit overload that takes only the
	 * class and method names.
	 */
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ModelExtensionEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$com_ibm_itim_fesiextensions_ModelExtension$__TRC().exit(
				Level.DEBUG_MAX,
				signature.getDeclaringType().getName(),
				signature.getName());
	}
	
	
	//*************************************************************
	// Property Methods
	//*************************************************************

	// Pointcut guards: exit tracing only runs when entry tracing was enabled.
	public static final boolean ajc$if_3170() {
		// Each ajc$if method returns the flag left by the most recent entry check; for example, if
		// DEBUG_MAX was off when the last entry ran, all of them return false.
		return isLoggable;
	}

	public static final boolean ajc$if_3171() {
		return isLoggable;
	}

	public static final boolean ajc$if_3172() {
		return isLoggable;
	}

	public static final boolean ajc$if_3173() {
		return isLoggable;
	}

	public static final boolean ajc$if_3174() {
		return isLoggable;
	}

	public static final boolean ajc$if_3175() {
		return isLoggable;
	}

	public static final boolean ajc$if_3176() {
		return isLoggable;
	}

	public static final boolean ajc$if_3177() {
		return isLoggable;
	}

	public static final boolean ajc$if_3178() {
		return isLoggable;
	}

	public static final boolean ajc$if_3179() {
		return isLoggable;
	}

	/**
	 * Returns the singleton; when the static initializer failed, it throws NoAspectBoundException
	 * carrying the recorded cause.
	 */
	public static ModelExtensionEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_fesiextensions_ModelExtensionEntryExit",
					initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		// Unlike aspectOf, this never throws; it only tells whether the singleton exists.
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}

	private static void initInstance() {
		ajc$perSingletonInstance = new ModelExtensionEntryExit();
	}

	/**
	 * Reads the logger field declared on ModelExtension, so ModelExtension and this class share
	 * one logger.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$com_ibm_itim_fesiextensions_ModelExtension$__TRC()
	{
		return ModelExtension.ajc$interField$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$com_ibm_itim_fesiextensions_ModelExtension$__TRC(PDLogger logger)
	{
		// Overwrites the shared logger, and every handler uses the new one from its next call
		// onward.
		ModelExtension.ajc$interField$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$__TRC = logger;
	}

}
