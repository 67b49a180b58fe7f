/*
 * Traces entry into and exit from ModifyMessage methods at Level.DEBUG_MAX, using a PDLogger kept
 * in a static field of ModifyMessage. The before-advice asks that logger whether DEBUG_MAX is
 * loggable and stores the answer in a shared static flag. If the answer is yes, it logs the
 * declaring type, the method name and the arguments. The after-returning methods log the exit with
 * the returned value: there is one per return kind, plus a void one that logs no value. The
 * ajc$if_ methods hand back the cached flag, a single instance is built during static
 * initialization and returned by aspectOf, and the logger is created by the init method.
 */
package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class ModifyMessageEntryExit {

	/**
	 * One flag is shared by every traced call and every thread, and each entry advice overwrites
	 * it. Until the first entry check runs, every ajc$if_ method reports false.
	 */
	private static boolean isLoggable = false;

	// ///////////////////////////////////////////////////////////
	// Entry and Exit Method Tracing
	// ///////////////////////////////////////////////////////////

	public void ajc$before$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// The level is checked again on each entry, so a change to the logger's level takes effect
		// at the next traced call. Calls made through this getter fail if the logger field was
		// never set by the init method.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessage$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			// The arguments are fetched only when tracing is on, so a disabled trace skips
			// building the argument array for the log call.
			Signature sig = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessage$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType()
					.getName(), sig.getName(), thisJoinPoint.getArgs());
		}
	}

	/**
	 * This exit advice handles methods whose result is an object, and it logs the value unchanged.
	 * It reads only the static part of the join point, because exit logging needs the names and
	 * not the arguments. This method has no level check of its own.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$2$c29bdfb4(Object returned, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), returned);
	}

	/**
	 * Works like the object version, but the returned value is a boolean. Each primitive return
	 * type has its own method so the value reaches exit with its own type.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$3$8e3a0ceb(boolean returned, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), returned);
	}

	/**
	 * This exit advice takes char results and logs them in the same way.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$4$d4b5197d(char returned, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), returned);
	}

	/**
	 * This exit advice takes double results and logs them in the same way.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$5$72ba8b62(double returned, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), returned);
	}

	/**
	 * This exit advice takes float results and logs them in the same way.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$6$541d1137(float returned, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), returned);
	}

	/**
	 * This exit advice takes long results and logs them in the same way.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$7$7da11117(long returned, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), returned);
	}

	/**
	 * This exit advice takes int results and logs them in the same way.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$8$17eb3104(int returned, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), returned);
	}

	/**
	 * This exit advice takes short results and logs them in the same way.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$9$f5841317(short returned, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), returned);
	}

	/**
	 * This exit advice takes byte results and logs them in the same way.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$10$e3c940b(byte returned, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), returned);
	}

	/**
	 * This exit advice is for void methods, so exit is called with only the type and method names.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName());
	}

	// ///////////////////////////////////////////////////////////
	// Loggable Method Conditions
	// An if pointcut is used to only activate the advice if
	// a particular Level is active.
	// ///////////////////////////////////////////////////////////

	public final static boolean ajc$if_2070() {
		// All ten ajc$if_ methods return the same flag, so each one reflects the outcome of the
		// most recent entry check on any thread.
		return isLoggable;
	}

	public final static boolean ajc$if_2071() {
		return isLoggable;
	}

	public final static boolean ajc$if_2072() {
		return isLoggable;
	}

	public final static boolean ajc$if_2073() {
		return isLoggable;
	}

	public final static boolean ajc$if_2074() {
		return isLoggable;
	}

	public final static boolean ajc$if_2075() {
		return isLoggable;
	}

	public final static boolean ajc$if_2076() {
		return isLoggable;
	}

	public final static boolean ajc$if_2077() {
		return isLoggable;
	}

	public final static boolean ajc$if_2078() {
		return isLoggable;
	}

	public final static boolean ajc$if_2079() {
		return isLoggable;
	}

	// ///////////////////////////////////////////////////////////
	// Aspect Getter Methods
	// ///////////////////////////////////////////////////////////

	private static Throwable initFailureCause;

	/**
	 * The field is assigned once, by postClinit during class initialization. It stays null if that
	 * step threw.
	 */
	public static ModifyMessageEntryExit ajc$perSingletonInstance;

	static {
		// Catching Throwable keeps a failed instance creation from failing the class initializer.
		// The cause is kept so that aspectOf can report it later.
		try {
			postClinit();
		} catch (Throwable t) {
			initFailureCause = t;
		}
	}

	public static ModifyMessageEntryExit aspectOf() {
		// For example, if the constructor threw during initialization, the instance is null. Every
		// later call then throws NoAspectBoundException carrying the saved cause.
		if (ajc$perSingletonInstance == null) {
			throw new org.aspectj.lang.NoAspectBoundException(
					"com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit",
					initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		// This lets callers test for the instance without triggering the exception from aspectOf.
		return ajc$perSingletonInstance != null;
	}

	private static void postClinit() {
		ajc$perSingletonInstance = new ModifyMessageEntryExit();
	}

	// ///////////////////////////////////////////////////////////
	// TraceLogger Methods
	// This section is where the TraceLogger for this class
	// is defined and assigned.
	// ///////////////////////////////////////////////////////////
	static Class modifyMessageClass;
	
	/**
	 * The logger lives on ModifyMessage itself, so every traced call reads it from there.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessage$__TRC() {
		return ModifyMessage.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$__TRC;
	}
	
	public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessage$__TRC(PDLogger traceLogger) {
		ModifyMessage.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$__TRC = traceLogger;
	}
	
	public static void ajc$interFieldInit$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessage$__TRC() {
		// The Class is cached in modifyMessageClass, so the lookup by name happens only until the
		// first success. There is no locking, so two threads calling this at the same time may
		// both perform the lookup.
		Class c = modifyMessageClass;
		if ( c == null )
		{
			try
			{
				Class loadedClass = Class.forName("com.ibm.itim.remoteservices.provider.dsml2.ModifyMessage");
				c = loadedClass;
			}
			catch ( ClassNotFoundException cnfe )
			{
				// A missing class is rethrown as NoClassDefFoundError with the same message, but
				// the original exception is not attached as the cause.
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			modifyMessageClass = c;
		}
		// The logger is obtained from JLogUtil for the ModifyMessage class and stored through the
		// set dispatch, replacing any logger that was there before.
		ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessage$__TRC(JLogUtil.getTraceLogger(c));
	}
	
}
