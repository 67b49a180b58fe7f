package com.ibm.itim.workflow.fesiextensions.wrapper;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Singleton aspect: one shared instance guards and writes DEBUG_MAX entry and exit trace for
 * RelevantDataItemWrapper methods through that class's static logger field.
 */
public class RelevantDataItemWrapperEntryExit {

	public static RelevantDataItemWrapperEntryExit ajc$perSingletonInstance = null;
	
	private static Throwable initFailureCause;
	
	static {
		try {
			RelevantDataItemWrapperEntryExit.initSingleton();
		} catch (Throwable e) {
			// A failed init is kept rather than rethrown, so class loading still succeeds and
			// aspectOf later reports this cause.
			initFailureCause = e;
		}
	}

	/**
	 * Shared by every thread and every advised call; each entry advice overwrites it, so an exit
	 * guard sees whatever the most recent entry on any thread cached.
	 */
	private static boolean isLoggable = false;

	public RelevantDataItemWrapperEntryExit() {
		super();
	}

	/**
	 * Throws NoAspectBoundException carrying the saved init failure when the singleton was never
	 * created.
	 */
	public static RelevantDataItemWrapperEntryExit aspectOf() {
		if (RelevantDataItemWrapperEntryExit.ajc$perSingletonInstance != null) {
			return RelevantDataItemWrapperEntryExit.ajc$perSingletonInstance;
		} else {
			throw new NoAspectBoundException(
					"com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit",
					initFailureCause);
		}
	}

	/**
	 * False only when static initialization failed.
	 */
	public static boolean hasAspect() {
		return RelevantDataItemWrapperEntryExit.ajc$perSingletonInstance != null;
	}

	private static void initSingleton() {
		RelevantDataItemWrapperEntryExit.ajc$perSingletonInstance = new RelevantDataItemWrapperEntryExit();
	}

	// START ~ Advice
	
	/*
	 * Logs the entry point of a method along with the parameters passed to the method,
	 * if the logger is enabled for DEBUG_MAX logging.
	 */
	public void ajc$before$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$1$cd102c33(JoinPoint javaPoint) {
		/*
		 * Computing String for Event Message and Params is Expensive, check if Logger is Loggable.
		 * Cache the result to avoid redundant expensive looking up to the isLoggable.
		 */
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapper$__TRC().isLoggable(
				Level.DEBUG_MAX);		
		
		// Skipping here avoids fetching the signature and argument array when DEBUG_MAX is off.
		if (isLoggable) {
			Signature sig = javaPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapper$__TRC().entry(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(),
				sig.getName(),
				javaPoint.getArgs());
		}
	}

	/*
	 * After Returning of Method with Return Type: Object
	 * Logs the exit of a method which returns an Object as a result
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$2$c29bdfb4(Object result,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		// The static part is enough because exit logging needs only the declaring type and method
		// name, not the target or arguments.
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapper$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName(), result);		
	}

	/*
	 * AfterReturning of Method with Return Type: boolean.
	 * Logs the exit of a method which returns a boolean as a result.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$3$8e3a0ceb(boolean result,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapper$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName(), result);
	}

	/*
	 * AfterReturning of Method with Return Type: char.
	 * Logs the exit of a method which returns a char as a result.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$4$d4b5197d(char result,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapper$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName(), result);
	}

	/*
	 * AfterReturning of Method with Return Type: double.
	 * Logs the exit of a method which returns a double as a result.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$5$72ba8b62(double result,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapper$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName(), result);
	}

	/*
	 * AfterReturning of Method with Return Type: float.
	 * Logs the exit of a method which returns a float as a result.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$6$541d1137(float result,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapper$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName(), result);
	}

	/*
	 * AfterReturning of Method with Return Type: long.
	 * Logs the exit of a method which returns a long as a result.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$7$7da11117(long result,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapper$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName(), result);
	}

	/*
	 * AfterReturning of Method with Return Type: int.
	 * Logs the exit of a method which returns an int as a result.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$8$17eb3104(int result,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapper$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName(), result);
	}

	/*
	 * AfterReturning of Method with Return Type: short.
	 * Logs the exit of a method which returns a short as a result.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$9$f5841317(short result,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapper$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName(), result);
	}

	/*
	 * AfterReturning of Method with Return Type: byte.
	 * Logs the exit of a method which returns a byte as a result.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$10$e3c940b(byte result,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapper$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName(), result);
	}

	/*
	 * AfterReturning of Method with Return Type: void.
	 * Logs the exit of a method which returns no result.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$11$96b80ff(
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Void methods log exit without a result value.
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapper$__TRC().exit(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(),
			sig.getName());
	}
	
	// END ~ Advice
	
	public static void ajc$interFieldInit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapper$__TRC() {
		
		/*
		 * Resolves the wrapper class once and assigns its trace logger.
		 */
		Class wrapperClass = RelevantDataItemWrapperEntryExit.wrapperClass;
		// The resolved class is cached in a static field, so repeated init calls skip the
		// reflective lookup.
		if (wrapperClass == null) {
			try {
				wrapperClass = Class
						.forName("com.ibm.itim.workflow.fesiextensions.wrapper.RelevantDataItemWrapper");
			} catch (ClassNotFoundException ex) {
				// Converts the checked lookup failure into an error, so a missing wrapper class
				// fails the caller's static initializer.
				throw new NoClassDefFoundError(ex.getMessage());
			}
			RelevantDataItemWrapperEntryExit.wrapperClass = wrapperClass;
		}
		// The logger lives in a static field on RelevantDataItemWrapper, so this sets it for every
		// instance of that class.
		RelevantDataItemWrapperEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapper$__TRC(JLogUtil
				.getTraceLogger(wrapperClass));
	}

	/**
	 * Returns null until the init method has run; entry and exit advice would then fail on a null
	 * logger.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapper$__TRC() {
		return RelevantDataItemWrapper.ajc$interField$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapper$__TRC(
			PDLogger arg) {
		RelevantDataItemWrapper.ajc$interField$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$__TRC = arg;
	}

	// START ~ Utility methods for If PCD's
	/*
	 * Guards for the advice: each returns the DEBUG_MAX state cached by the entry advice.
	 */

	public static final boolean ajc$if_480() {
		// Exit advice runs only when this is true, so turning DEBUG_MAX on between entry and exit
		// yields an exit record with no matching entry, and the reverse drops the exit.
		return isLoggable;
	}
	
	public static final boolean ajc$if_481() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_482() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_483() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_484() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_485() {
		return isLoggable;
	}

	public static final boolean ajc$if_486() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_487() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_488() {
		return isLoggable;
	}

	public static final boolean ajc$if_489() {
		return isLoggable;
	}
	// END ~ Utility methods for If PCD's
	
	private static Class wrapperClass;	
}
