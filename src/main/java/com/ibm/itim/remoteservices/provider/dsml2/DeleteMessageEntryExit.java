/*
 * Traces entry to and return from DeleteMessage methods at DEBUG_MAX through a single AspectJ
 * aspect instance. The static initializer builds the singleton that aspectOf hands out. The init
 * method must run before any advice, because every advice method reaches the trace logger only
 * through the getter on DeleteMessage's static field. The before advice decides whether tracing is
 * on and records that in the shared isLoggable flag. The numbered guard methods return that flag,
 * and the after-returning methods, one per return type plus one for void, log the exit with the
 * method's result.
 */
package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.itim.logging.JLogUtil;

public class DeleteMessageEntryExit {

	/**
	 * Set by each before-advice call from the logger's DEBUG_MAX check and read back by every
	 * guard method, so an exit is traced only if the most recent entry check found tracing
	 * enabled; the static initializer starts it at false.
	 */
	private static boolean isLoggable;

	public DeleteMessageEntryExit() {
	}

	/**
	 * The initialization method.  Sets the trace logger of DeleteMessage.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessage$__TRC() {
		// Reuses the Class cached in deleteMessageClass, so later calls skip the Class.forName
		// lookup once the cache is set.
		Class cls = deleteMessageClass;

		if (cls == null) {
			try {
				cls = Class.forName("com.ibm.itim.remoteservices.provider.dsml2.DeleteMessage");
			} catch (ClassNotFoundException ex) {
				// A missing DeleteMessage class is rethrown as NoClassDefFoundError, an Error, so
				// callers need no checked-exception handling and the failure propagates instead of
				// leaving the logger unset.
				throw new NoClassDefFoundError(ex.getMessage());
			}

			deleteMessageClass = cls;
		}

		// Stores the trace logger for DeleteMessage into DeleteMessage's static field through the
		// setter; every advice method reads the logger from that field.
		ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessage$__TRC(JLogUtil.getTraceLogger(cls));

	}

	/**
	 * Accessor method for the __TRC field
	 *
	 * @return  PDLogger
	 */
	public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessage$__TRC() {
		return com.ibm.itim.remoteservices.provider.dsml2.DeleteMessage.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$__TRC;
	}

	/**
	 * Mutator method for the __TRC field
	 *
	 * @param logger
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessage$__TRC(com.ibm.log.PDLogger logger) {
		com.ibm.itim.remoteservices.provider.dsml2.DeleteMessage.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$__TRC = logger;
	}


	/**
	 * Asks the logger whether DEBUG_MAX is enabled and saves the answer in isLoggable for the exit
	 * guards. When tracing is enabled, it logs an entry record with the declaring class name, the
	 * method name and the call's arguments, all taken from the join point.
	 */
	public void ajc$before$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$1$cd102c33(org.aspectj.lang.JoinPoint thisJoinPoint) {

		// The check runs on every traced call, so switching DEBUG_MAX on or off takes effect at
		// the next traced entry.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessage$__TRC().isLoggable(com.ibm.log.Level.DEBUG_MAX);

		if (isLoggable) {

			org.aspectj.lang.Signature signature = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessage$__TRC().entry(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
		}

	}


	/**
	 * Logs the exit of methods that return an object, using the same class and method names as the
	 * entry record plus the returned value. Only the static part of the join point is needed,
	 * because the signature is all it reads.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$2$c29bdfb4(Object result, org.aspectj.lang.JoinPoint.StaticPart JoinPoint) {

		org.aspectj.lang.Signature signature = JoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessage$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

	}


	/**
	 * The boolean, char, double, float, long, int, short and byte variants below repeat this exit
	 * logging for primitive return types, each passing its primitive result straight to exit.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$3$8e3a0ceb(boolean result, org.aspectj.lang.JoinPoint.StaticPart JoinPoint) {

		org.aspectj.lang.Signature signature = JoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessage$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

	}


	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$4$d4b5197d(char result, org.aspectj.lang.JoinPoint.StaticPart JoinPoint) {


		org.aspectj.lang.Signature signature = JoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessage$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}


	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$5$72ba8b62(double result, org.aspectj.lang.JoinPoint.StaticPart JoinPoint) {

		org.aspectj.lang.Signature signature = JoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessage$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);


	}


	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$6$541d1137(float result, org.aspectj.lang.JoinPoint.StaticPart JoinPoint) {

		org.aspectj.lang.Signature signature = JoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessage$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

	}


	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$7$7da11117(long result, org.aspectj.lang.JoinPoint.StaticPart JoinPoint) {

		org.aspectj.lang.Signature signature = JoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessage$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

	}


	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$8$17eb3104(int result, org.aspectj.lang.JoinPoint.StaticPart JoinPoint) {

		org.aspectj.lang.Signature signature = JoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessage$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

	}


	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$9$f5841317(short result, org.aspectj.lang.JoinPoint.StaticPart JoinPoint) {

		org.aspectj.lang.Signature signature = JoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessage$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

	}


	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$10$e3c940b(byte result, org.aspectj.lang.JoinPoint.StaticPart JoinPoint) {

		org.aspectj.lang.Signature signature = JoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessage$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

	}


	/**
	 * Exit advice for void methods, which logs the exit with no result value.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart JoinPoint) {

		org.aspectj.lang.Signature signature = JoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DeleteMessage$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());

	}


	/* Pointcut guards: the exit advice runs only when entry tracing was enabled. */

	public static final boolean ajc$if_2130() {
		// All ten guards return the same shared flag, so every exit path depends on one entry
		// check.
		return isLoggable;
	}

	public static final boolean ajc$if_2131() {
		return isLoggable;
	}

	public static final boolean ajc$if_2132() {
		return isLoggable;
	}

	public static final boolean ajc$if_2133() {
		return isLoggable;
	}

	public static final boolean ajc$if_2134() {
		return isLoggable;
	}

	public static final boolean ajc$if_2135() {
		return isLoggable;
	}

	public static final boolean ajc$if_2136() {
		return isLoggable;
	}

	public static final boolean ajc$if_2137() {
		return isLoggable;
	}

	public static final boolean ajc$if_2138() {
		return isLoggable;
	}

	public static final boolean ajc$if_2139() {
		return isLoggable;
	}

	/**
	 * Returns the singleton made in postClinit. If the static initializer failed, it throws
	 * NoAspectBoundException carrying the saved cause, so the original failure is still reported.
	 */
	public static DeleteMessageEntryExit aspectOf() {

		if (ajc$perSingletonInstance == null) {
			throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_remoteservices_provider_dsml2_DeleteMessageEntryExit",
							initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Reports whether the singleton exists, letting callers test first instead of having aspectOf
	 * throw.
	 */
	public static boolean hasAspect() {

		if (ajc$perSingletonInstance != null) {
			return true;
		} else {
			return false;
		}
	}

	private static void postClinit() {

		ajc$perSingletonInstance = new DeleteMessageEntryExit();

	}

	/**
	 * Holds whatever the static initializer caught, for aspectOf to report; it stays null when
	 * initialization succeeded.
	 */
	private static Throwable initFailureCause;
	public static DeleteMessageEntryExit ajc$perSingletonInstance;

	/**
	 * Cache for the DeleteMessage Class; the init method fills it on first use and reads it
	 * afterwards.
	 */
	static Class deleteMessageClass;

	static {
		// Any Throwable raised while creating the singleton is caught and kept rather than
		// rethrown, so class loading completes and the failure surfaces later through aspectOf.
		try {

			isLoggable = false;

			postClinit();


		} catch (Throwable t) {

			initFailureCause = t;

		}

	}


}
