/*
 * Supplies the entry and exit tracing used by AnalysisUnitMessageHandler through one shared
 * instance returned by aspectOf. initInterFieldTraceLogger must run first to store a trace logger
 * on the handler class; before() then checks that logger at DEBUG_MAX, records the answer in a
 * static flag and writes an entry line, and the handler calls afterReturning only when
 * isAdviceEnabled2789 reports that flag as true. All state is static and shared, so concurrent
 * calls overwrite one another's flag.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

/**
 * Entry/exit tracing for AnalysisUnitMessageHandler.
 */
public  class AnalysisUnitMessageHandlerEntryExit {

	/**
	 * Holds whatever the static initializer caught while creating the singleton, so aspectOf can
	 * report it as the cause.
	 */
	private static Throwable initFailureCause;
	/**
	 * Returns the single instance; if its creation failed this throws NoAspectBoundException
	 * carrying initFailureCause instead of returning null.
	 */
	public static AnalysisUnitMessageHandlerEntryExit aspectOf() {
		if (perSingletonInstance == null) {
			throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_policy_dynanalysis_AnalysisUnitMessageHandlerEntryExit", initFailureCause);
		}
		return perSingletonInstance;
	}
	public static boolean hasAspect() {
		return perSingletonInstance != null;
	}
	// Manage the singleton
	public static AnalysisUnitMessageHandlerEntryExit perSingletonInstance;
	private static void postClinit() {
		perSingletonInstance = new AnalysisUnitMessageHandlerEntryExit();
	}
	static {
		try {
			// isLoggable starts false, so no exit tracing happens until a before() call has
			// checked the logger.
			isLoggable=false;
			postClinit();
		} catch (Throwable t) {
			initFailureCause = t;
		}
	}
	/**
	 * Resolves the handler class by name once and caches it in handlerClass, turning a
	 * ClassNotFoundException into NoClassDefFoundError; each call then fetches the trace logger
	 * for that class and stores it in AnalysisUnitMessageHandler.interFieldTraceLogger.
	 */
	public static void initInterFieldTraceLogger() {
		Class cls = null;
		if (handlerClass == null) {
			try {
				cls = Class.forName("com.ibm.itim.policy.dynanalysis.AnalysisUnitMessageHandler");
			} catch (ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
			handlerClass = cls;
		}
		setInterFieldTraceLogger(JLogUtil.getTraceLogger(handlerClass));
	}

	/**
	 * Shared by all instances and threads, rewritten by every before() call and read by the
	 * isAdviceEnabled methods, so it reflects the latest entry check rather than the current call.
	 */
	private static boolean isLoggable;

	/**
	 * Reads the logger stored on the handler class; before() and afterReturning dereference it, so
	 * initInterFieldTraceLogger must have run first.
	 */
	public static PDLogger getInterFieldTraceLogger() {
		return(AnalysisUnitMessageHandler.interFieldTraceLogger);
	}

	public static void setInterFieldTraceLogger(PDLogger  l) {
		AnalysisUnitMessageHandler.interFieldTraceLogger= l;
	}

	static Class handlerClass;




	// Advice
	public static final boolean isAdviceEnabled2780() {
		// Every isAdviceEnabled variant returns the same flag; callers use it to decide whether to
		// call afterReturning.
		return isLoggable;
	}

	public static final boolean isAdviceEnabled2781() {
		return isLoggable;
	}

	public static final boolean isAdviceEnabled2782() {
		return isLoggable;
	}

	public static final boolean isAdviceEnabled2783() {
		return isLoggable;
	}

	public static final boolean isAdviceEnabled2784() {
		return isLoggable;
	}

	public static final boolean isAdviceEnabled2785() {
		return isLoggable;
	}

	public static final boolean isAdviceEnabled2786() {
		return isLoggable;
	}

	public static final boolean isAdviceEnabled2787() {
		return isLoggable;
	}

	public static final boolean isAdviceEnabled2788() {
		return isLoggable;
	}

	public static final boolean isAdviceEnabled2789() {
		return isLoggable;
	}

	/**
	 * Caches the DEBUG_MAX check in isLoggable, then, when enabled, writes an entry record with
	 * the declaring class name, the method name and the arguments held by the join point.
	 */
	public void before(final JoinPoint thisJP) {
		AnalysisUnitMessageHandlerEntryExit.isLoggable = getInterFieldTraceLogger().isLoggable(Level.DEBUG_MAX);
		if(AnalysisUnitMessageHandlerEntryExit.isLoggable){
			Signature sig = thisJP.getSignature();
			getInterFieldTraceLogger().entry(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),thisJP.getArgs());
		}

	}

	/**
	 * The afterReturning overloads differ only in return type and do not check isLoggable
	 * themselves, relying on callers to guard them; each writes an exit record with the class and
	 * method name from the static part and the returned value.
	 */
	public void afterReturning(Object returnValue,final JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		getInterFieldTraceLogger().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),returnValue);
	}

	public void afterReturning(boolean returnValue,final JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		getInterFieldTraceLogger().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),returnValue);
	}

	public void afterReturning(char returnValue,final JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		getInterFieldTraceLogger().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),returnValue);
	}

	public void afterReturning(double returnValue,final JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		getInterFieldTraceLogger().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),returnValue);
	}

	public void afterReturning(float returnValue,final JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		getInterFieldTraceLogger().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),returnValue);
	}

	public void afterReturning(long returnValue,final JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		getInterFieldTraceLogger().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),returnValue);
	}

	public void afterReturning(int returnValue,final JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		getInterFieldTraceLogger().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),returnValue);
	}

	public void afterReturning(short returnValue,final JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		getInterFieldTraceLogger().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),returnValue);
	}

	public void afterReturning(byte returnValue,final JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		getInterFieldTraceLogger().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),returnValue);
	}

	/**
	 * Variant for void methods that writes the exit record without a value; handle,
	 * testPolicyOutput and fulfilPolicy use this one.
	 */
	public void afterReturning (final JoinPoint.StaticPart staticPart) {
		Signature sig = staticPart.getSignature();
		getInterFieldTraceLogger().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName());
	}

}
