/*
 * Traces entry and exit of ExtensionMessageHandler methods at Level.DEBUG_MAX through one AspectJ
 * aspect instance. The trace logger lives in a field on ExtensionMessageHandler and is reached
 * only through the get and set dispatch methods here, so ajc$interFieldInit must store it before
 * any advice runs. The before advice copies the logger's DEBUG_MAX state into the shared static
 * isLoggable flag and logs the call's arguments. The ajc$if_ methods hand that flag back. The
 * after-returning advice methods log the result, with one method per return type (Object, each
 * primitive, and none).
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/* Entry/exit tracing for ExtensionMessageHandler */
public class ExtensionMessageHandlerEntryExit {
	/**
	 * Static, so every advice call shares one value; it is false from class initialization until
	 * the before advice first queries the logger.
	 */
	private static boolean isLoggable;
	/**
	 * Null unless the static initializer caught a Throwable; aspectOf passes it on as the cause,
	 * so a failed setup shows up where the aspect is requested.
	 */
	private static Throwable ajc$initFailureCause;
	/**
	 * The single aspect instance; it is null only when ajc$postClinit threw during class
	 * initialization, which is the state aspectOf and hasAspect test.
	 */
	public static ExtensionMessageHandlerEntryExit ajc$perSingletonInstance;

	static {
		try {
			// Set before the instance is built, so the flag has a defined false value even if
			// construction throws.
			isLoggable = false;
			ajc$postClinit();
		} catch (Throwable e) {
			// Remembered and reported by aspectOf()
			ajc$initFailureCause = e;
		}
	}

	/**
	 * Initializes the trace logger declared on ExtensionMessageHandler.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$com_ibm_itim_workflowextensions_ExtensionMessageHandler$__TRC() {
		// Looks up the trace logger by ExtensionMessageHandler's class and stores it through the
		// set dispatch, so every advice method that reads through the get dispatch logs to that
		// same logger; this must happen before the first advice call.
		ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$com_ibm_itim_workflowextensions_ExtensionMessageHandler$__TRC(
				JLogUtil.getTraceLogger(ExtensionMessageHandler.class));
	}

	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$com_ibm_itim_workflowextensions_ExtensionMessageHandler$__TRC() {
		// Reads the field on every call rather than caching it, so a logger replaced through the
		// set dispatch is used from the next advice call on.
		return ExtensionMessageHandler.ajc$interField$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$com_ibm_itim_workflowextensions_ExtensionMessageHandler$__TRC(PDLogger logger) {
		ExtensionMessageHandler.ajc$interField$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$__TRC = logger;
	}

	/**
	 * Refreshes the loggable flag and logs method entry.
	 */
	public void ajc$before$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// Queried at every entry, so a level change on the logger is seen at the next call; the
		// result also stays in the static flag for the ajc$if_ methods.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$com_ibm_itim_workflowextensions_ExtensionMessageHandler$__TRC()
				.isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			Signature sig = thisJoinPoint.getSignature();
			// Logs the declaring type name, the method name and the argument array; nothing is
			// logged here when DEBUG_MAX is off.
			ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$com_ibm_itim_workflowextensions_ExtensionMessageHandler$__TRC()
					.entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
		}
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$2$c29bdfb4(Object returnVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Needs only static signature data, so it takes the static part rather than the full join
		// point; it calls exit without testing isLoggable itself, passing for example a returned
		// String as the exit value.
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$com_ibm_itim_workflowextensions_ExtensionMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnVal);
	}

	/**
	 * This and the following overloads differ only in parameter type, so each receives the
	 * intercepted method's result as its own primitive type instead of as Object.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$3$8e3a0ceb(boolean returnVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$com_ibm_itim_workflowextensions_ExtensionMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$4$d4b5197d(char returnVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$com_ibm_itim_workflowextensions_ExtensionMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$5$72ba8b62(double returnVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$com_ibm_itim_workflowextensions_ExtensionMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$6$541d1137(float returnVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$com_ibm_itim_workflowextensions_ExtensionMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$7$7da11117(long returnVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$com_ibm_itim_workflowextensions_ExtensionMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$8$17eb3104(int returnVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$com_ibm_itim_workflowextensions_ExtensionMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$9$f5841317(short returnVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$com_ibm_itim_workflowextensions_ExtensionMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$10$e3c940b(byte returnVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$com_ibm_itim_workflowextensions_ExtensionMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		// Logs the exit with only the type and method names, since this advice receives no
		// returned value.
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit$com_ibm_itim_workflowextensions_ExtensionMessageHandler$__TRC()
				.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
	}

	/**
	 * Loggability checks for short circuit eval in advice
	 */
	public final static boolean ajc$if_1800() {
		// Returns whatever the most recent before advice call stored, or false if it has not run
		// yet.
		return isLoggable;
	}

	public final static boolean ajc$if_1801() {
		return isLoggable;
	}

	public final static boolean ajc$if_1802() {
		return isLoggable;
	}

	public final static boolean ajc$if_1803() {
		return isLoggable;
	}

	public final static boolean ajc$if_1804() {
		return isLoggable;
	}

	public final static boolean ajc$if_1805() {
		return isLoggable;
	}

	public final static boolean ajc$if_1806() {
		return isLoggable;
	}

	public final static boolean ajc$if_1807() {
		return isLoggable;
	}

	public final static boolean ajc$if_1808() {
		return isLoggable;
	}

	public final static boolean ajc$if_1809() {
		return isLoggable;
	}

	public static ExtensionMessageHandlerEntryExit aspectOf() {
		// Null here means class initialization failed, so the exception carries the caught cause
		// rather than reporting a bare missing aspect.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_workflowextensions_ExtensionMessageHandlerEntryExit",
					ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		// Unlike aspectOf, this reports a failed initialization as false instead of throwing.
		return ajc$perSingletonInstance != null;
	}

	private static void ajc$postClinit() {
		// Runs once from the static initializer; a Throwable raised here leaves the instance null
		// and is kept in ajc$initFailureCause.
		ajc$perSingletonInstance = new ExtensionMessageHandlerEntryExit();
	}
}
