/*
 * Writes entry and exit trace records at DEBUG_MAX level for traced methods, using a logger kept
 * in a static field of PersonModelExtension. The init method must store that logger before any
 * advice runs, because the advice reads it through the getter and never checks for null. The
 * before advice records whether DEBUG_MAX is loggable in the shared static isLoggable flag and
 * logs the method's entry. Callers consult that flag through the ajc$if_ guard methods to decide
 * whether to call a matching after-returning method, which logs the exit with the result.
 */
package com.ibm.itim.fesiextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry and exit trace logging for PersonModelExtension.
 */
@SuppressWarnings("all")
public class PersonModelExtensionEntryExit {

	/**
	 * Resolves the PersonModelExtension class once and caches it in personModelExtensionClass,
	 * then stores that class's trace logger through the setter. A ClassNotFoundException becomes
	 * NoClassDefFoundError, an unchecked Error, so this method declares no checked exception.
	 */
	@SuppressWarnings("unchecked")
	public static void ajc$interFieldInit$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$com_ibm_itim_fesiextensions_PersonModelExtension$__TRC() {
		Class cls = personModelExtensionClass;
		if (cls == null) {
			try {
				cls = Class.forName("com.ibm.itim.fesiextensions.PersonModelExtension");
			} catch (ClassNotFoundException cnfe) {
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			personModelExtensionClass = cls;
		}
		// Every advice method below reads the logger stored here.
		ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$com_ibm_itim_fesiextensions_PersonModelExtension$__TRC(JLogUtil.getTraceLogger(cls));
	}

	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$com_ibm_itim_fesiextensions_PersonModelExtension$__TRC() {
		return PersonModelExtension.ajc$interField$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$com_ibm_itim_fesiextensions_PersonModelExtension$__TRC(PDLogger tl) {
		PersonModelExtension.ajc$interField$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$__TRC = tl;
	}

	/**
	 * Called first on each traced call. It evaluates DEBUG_MAX once and keeps the answer in
	 * isLoggable for the exit guards. When loggable, it logs the declaring type's name, the method
	 * name and the argument array taken from the join point.
	 */
	public void ajc$before$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$1$cd102c33(JoinPoint jp) {
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$com_ibm_itim_fesiextensions_PersonModelExtension$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			Signature sig = jp.getSignature();
			Object[] jlArgs = jp.getArgs();
			ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$com_ibm_itim_fesiextensions_PersonModelExtension$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), jlArgs);
		}
	}

	/**
	 * Logs the exit of a traced method with an object result. It does not check the level itself,
	 * so it relies on the caller having checked an ajc$if_ guard first. The variants that follow
	 * are the same except for the result's type: boolean, char, double, float, long, int, short
	 * and byte.
	 */
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart jpsp) {
		Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$com_ibm_itim_fesiextensions_PersonModelExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart jpsp) {
		Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$com_ibm_itim_fesiextensions_PersonModelExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart jpsp) {
		Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$com_ibm_itim_fesiextensions_PersonModelExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart jpsp) {
		Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$com_ibm_itim_fesiextensions_PersonModelExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$6$541d1137(float ret, JoinPoint.StaticPart jpsp) {
		Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$com_ibm_itim_fesiextensions_PersonModelExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$7$7da11117(long ret, JoinPoint.StaticPart jpsp) {
		Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$com_ibm_itim_fesiextensions_PersonModelExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart jpsp) {
		Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$com_ibm_itim_fesiextensions_PersonModelExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$9$f5841317(short ret, JoinPoint.StaticPart jpsp) {
		Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$com_ibm_itim_fesiextensions_PersonModelExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart jpsp) {
		Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$com_ibm_itim_fesiextensions_PersonModelExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	/**
	 * Exit for methods that return nothing, so no result is passed to exit.
	 */
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$11$96b80ff(JoinPoint.StaticPart jpsp) {
		Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit$com_ibm_itim_fesiextensions_PersonModelExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
	}

	/**
	 * One flag shared by every join point. It is rewritten by each before-advice call, so an exit
	 * guard reads whatever the most recent before-advice call stored, including one from a nested
	 * traced call.
	 */
	private static boolean isLoggable;

	/**
	 * Each of the ten ajc$if_ guards returns the same flag and gives a caller the condition for
	 * invoking an after-returning method.
	 */
	public static final boolean ajc$if_3250() {
		return isLoggable;
	}

	public static final boolean ajc$if_3251() {
		return isLoggable;
	}

	public static final boolean ajc$if_3252() {
		return isLoggable;
	}

	public static final boolean ajc$if_3253() {
		return isLoggable;
	}

	public static final boolean ajc$if_3254() {
		return isLoggable;
	}

	public static final boolean ajc$if_3255() {
		return isLoggable;
	}

	public static final boolean ajc$if_3256() {
		return isLoggable;
	}

	public static final boolean ajc$if_3257() {
		return isLoggable;
	}

	public static final boolean ajc$if_3258() {
		return isLoggable;
	}

	public static final boolean ajc$if_3259() {
		return isLoggable;
	}

	/**
	 * Holds whatever the static initializer caught while creating the singleton, so that aspectOf
	 * can report it as the cause.
	 */
	private static Throwable initFailureCause;

	/**
	 * Returns the single instance that all advice is invoked on. If the static initializer failed
	 * to create it, this throws NoAspectBoundException carrying that cause instead of returning
	 * null.
	 */
	public static PersonModelExtensionEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_fesiextensions_PersonModelExtensionEntryExit",
					initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Lets a caller test for the instance without triggering the exception that aspectOf would
	 * throw.
	 */
	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}

	/**
	 * Public and non-final, but assigned only by postClinit during class initialization.
	 */
	public static PersonModelExtensionEntryExit ajc$perSingletonInstance;

	private static void postClinit() {
		ajc$perSingletonInstance = new PersonModelExtensionEntryExit();
	}

	/**
	 * Cache for the resolved class, filled on the first call to the init method.
	 */
	static Class personModelExtensionClass;

	static {
		// Setting the flag to false means exit guards report false until some before-advice call
		// has run. Catching the Throwable keeps class initialization from failing, and the failure
		// shows up later when aspectOf is called.
		try {
			isLoggable = false;
			postClinit();
		} catch (Throwable throwable) {
			initFailureCause = throwable;
		}
	}
}
