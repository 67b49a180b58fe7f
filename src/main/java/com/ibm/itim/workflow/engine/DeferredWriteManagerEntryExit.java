/*
 * Adds trace entry and exit logging at the DEBUG_MAX level to DeferredWriteManager methods through
 * AspectJ advice methods. The PDLogger lives in a static field on DeferredWriteManager; the
 * field-init method sets it once, and the get dispatch accessor reads it. The before method checks
 * the logger level and stores the result in the static isLoggable flag, which every ajc$if method
 * returns. The after-returning methods each log an exit, either with a return value of one type or
 * with none for void. One instance is created during static initialization and handed out by
 * aspectOf.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class DeferredWriteManagerEntryExit {

	/**
	 * Shared by all calls and threads; each run of the before method overwrites it with the
	 * current DEBUG_MAX check, so the ajc$if methods report the latest entry check, and it starts
	 * false.
	 */
	private static boolean isLoggable;

	/**
	 * This Throwable contains the Throwable that occurred during initialization when
	 * the static Initializer tried to initialize the singleton Aspect instance.
	 * If this exists, it will be used to throw an exception when the aspectOf is called.
	 */
	private static Throwable initFailureCause;

	/**
	 * This is the singleton aspect instance.
	 */
	public static DeferredWriteManagerEntryExit ajc$perSingletonInstance;

	/**
	 * Null until the field-init method first resolves DeferredWriteManager by name; later calls
	 * reuse the cached Class.
	 */
	static Class deferredWriteManagerClass;

	static {
		// A Throwable from creating the singleton is caught and kept instead of failing class
		// initialization, so hasAspect then returns false and aspectOf passes the cause on.
		try {
			isLoggable = false;
			postClinit();
		}
		catch (Throwable ex) {
			initFailureCause = ex;
		}
	}

	// Initializes the trace logger field introduced into DeferredWriteManager.
	public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$com_ibm_itim_workflow_engine_DeferredWriteManager$__TRC() {
		Class c = deferredWriteManagerClass;
		// Only the first call looks the class up by name.
		if (c == null) {
			try {
				c = Class.forName("com.ibm.itim.workflow.engine.DeferredWriteManager");
			} catch (ClassNotFoundException e) {
				// A missing class is rethrown as NoClassDefFoundError, an unchecked Error, because
				// this method declares no checked exceptions.
				throw new NoClassDefFoundError(e.getMessage());
			}
			deferredWriteManagerClass = c;
		}
		// The logger is obtained for the DeferredWriteManager class, not this one, so trace
		// records are attributed to the traced class.
		ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$com_ibm_itim_workflow_engine_DeferredWriteManager$__TRC(JLogUtil.getTraceLogger(c));
	}

	// getDispatch accessor method for the trace logger field of DeferredWriteManager
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$com_ibm_itim_workflow_engine_DeferredWriteManager$__TRC() {
		// The before method and every after-returning method reach the logger only through this
		// accessor.
		return DeferredWriteManager.ajc$interField$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$__TRC;
	}

	// setDispatch accessor method for the trace logger field of DeferredWriteManager
	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$com_ibm_itim_workflow_engine_DeferredWriteManager$__TRC(PDLogger o) {
		DeferredWriteManager.ajc$interField$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$__TRC = o;
	}

	public void ajc$before$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// The level is checked once per entry and kept in the shared flag; when it is false, no
		// entry record is written.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$com_ibm_itim_workflow_engine_DeferredWriteManager$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			final Signature signature = thisJoinPoint.getSignature();
			// The entry record carries the declaring type name, the method name and the full
			// argument array from the dynamic join point.
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$com_ibm_itim_workflow_engine_DeferredWriteManager$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
		}
	}

	/**
	 * Unlike the before method, the after-returning methods do not test the level themselves. They
	 * take only the static part of the join point, which gives the signature but no arguments, and
	 * this one passes the returned object as the exit value.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$2$c29bdfb4(Object target, JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$com_ibm_itim_workflow_engine_DeferredWriteManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), target);
	}

	/**
	 * This method and the ones through the byte variant each pass their result to exit as that
	 * primitive type; they differ only in the parameter type.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$3$8e3a0ceb(boolean booleanValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$com_ibm_itim_workflow_engine_DeferredWriteManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), booleanValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$4$d4b5197d(char charValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$com_ibm_itim_workflow_engine_DeferredWriteManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), charValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$5$72ba8b62(double doubleValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$com_ibm_itim_workflow_engine_DeferredWriteManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), doubleValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$6$541d1137(float floatValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$com_ibm_itim_workflow_engine_DeferredWriteManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), floatValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$7$7da11117(long longValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$com_ibm_itim_workflow_engine_DeferredWriteManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), longValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$8$17eb3104(int intValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$com_ibm_itim_workflow_engine_DeferredWriteManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), intValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$9$f5841317(short shortValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$com_ibm_itim_workflow_engine_DeferredWriteManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), shortValue);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$10$e3c940b(byte byteValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$com_ibm_itim_workflow_engine_DeferredWriteManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), byteValue);
	}

	/**
	 * Logs an exit with no result value, for methods that return nothing.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$com_ibm_itim_workflow_engine_DeferredWriteManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
	}

	/**
	 * These methods return the flag set by the before advice.  They are invoked from the
	 * target class to determine whether the exit advice should be executed or not.
	 */
	public static final boolean ajc$if_180() {
		// Returns the flag from the most recent before call, or false if none has run yet.
		return isLoggable;
	}

	public static final boolean ajc$if_181() {
		return isLoggable;
	}

	public static final boolean ajc$if_182() {
		return isLoggable;
	}

	public static final boolean ajc$if_183() {
		return isLoggable;
	}

	public static final boolean ajc$if_184() {
		return isLoggable;
	}

	public static final boolean ajc$if_185() {
		return isLoggable;
	}

	public static final boolean ajc$if_186() {
		return isLoggable;
	}

	public static final boolean ajc$if_187() {
		return isLoggable;
	}

	public static final boolean ajc$if_188() {
		return isLoggable;
	}

	public static final boolean ajc$if_189() {
		return isLoggable;
	}

	/**
	 * This is the singleton aspect accessor method.
	 */
	public static DeferredWriteManagerEntryExit aspectOf() {
		// The instance is null only when postClinit threw during static initialization; the stored
		// cause is attached to the exception.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * This is the singleton aspect accessor test method.
	 */
	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}

private static void postClinit() {
	ajc$perSingletonInstance = new DeferredWriteManagerEntryExit();
}

}
