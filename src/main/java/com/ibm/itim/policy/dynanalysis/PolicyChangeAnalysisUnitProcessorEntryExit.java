/*
 * Traces entry to and exit from methods of PolicyChangeAnalysisUnitProcessor at Level.DEBUG_MAX,
 * through a PDLogger kept in a static field of that class and read and written only through the
 * two dispatch methods. The before advice checks the logger's level, stores the answer in the
 * static isLoggable flag and logs the method signature and arguments. The afterReturning variants,
 * one per return type plus one for void, log the exit, and the if_ tests return that same flag.
 * The logger must be set by the interFieldInit method before any advice runs. One shared instance
 * is built in the static initializer, and aspectOf reports failure if that did not happen.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

public class PolicyChangeAnalysisUnitProcessorEntryExit {
	/**
	 * Shared by all calls and threads; each entry overwrites it, so exit logging follows the most
	 * recent entry check rather than the matching call's own check.
	 */
	private static boolean isLoggable = Boolean.FALSE.booleanValue();
	/**
	 * Caches the Class looked up by name so the lookup happens only once.
	 */
	static Class processorClass;
	
	/**
	 * Called only from the static initializer; a throw here is recorded in initFailureCause
	 * instead of failing class loading.
	 */
	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new PolicyChangeAnalysisUnitProcessorEntryExit();
	}
	
	// Initializes the trace logger field introduced into PolicyChangeAnalysisUnitProcessor
	public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessor$__TRC() {
		// Reuses the cached Class when present; otherwise it is loaded by name and cached.
		Class cls = processorClass;
		if (cls == null) {
			try {
				cls = Class.forName("com.ibm.itim.policy.dynanalysis.PolicyChangeAnalysisUnitProcessor");
			} catch (ClassNotFoundException classnotfoundexception) {
				// Rethrows the checked exception as an Error, so callers need no throws clause and
				// a missing class stops initialization.
				throw new NoClassDefFoundError(classnotfoundexception.getMessage());
			}
			processorClass = cls;
		}
		// The trace logger is obtained for the processor class, so its log records are attributed
		// to that class.
		ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessor$__TRC(JLogUtil.getTraceLogger(cls));
	}
	
	/**
	 * Runs before each advised method; if the logger field was never initialized, the isLoggable
	 * call below throws NullPointerException.
	 */
	public void ajc$before$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$1$cd102c33(org.aspectj.lang.JoinPoint ajc$thisJoinPoint) {
		// The level is read again on every entry, so a change to the logger's level takes effect
		// at the next call.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessor$__TRC()
				 .isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			// Only the full JoinPoint gives access to the runtime arguments, which the entry
			// record includes.
			org.aspectj.lang.Signature ajc$entryExitSign = ajc$thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessor$__TRC()
				 .entry(Level.DEBUG_MAX, ajc$entryExitSign.getDeclaringType().getName(), ajc$entryExitSign.getName(), ajc$thisJoinPoint.getArgs());
		}
	}
	
	/**
	 * Exit for methods returning a reference; the static part is enough here because only the
	 * signature and the return value are logged.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$2$c29bdfb4(java.lang.Object returnVal, org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
		org.aspectj.lang.Signature ajc$entryExitSign = ajc$thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessor$__TRC()
			 .exit(Level.DEBUG_MAX, ajc$entryExitSign.getDeclaringType().getName(), ajc$entryExitSign.getName(), returnVal);
	}
	
	/**
	 * Variants for each primitive return type pass the value as that primitive type instead of as
	 * Object.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$3$8e3a0ceb(boolean returnVal, org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
		org.aspectj.lang.Signature ajc$entryExitSign = ajc$thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessor$__TRC()
			 .exit(Level.DEBUG_MAX, ajc$entryExitSign.getDeclaringType().getName(), ajc$entryExitSign.getName(), returnVal);
	}
	
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$4$d4b5197d(char returnVal, org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
		org.aspectj.lang.Signature ajc$entryExitSign = ajc$thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessor$__TRC()
			 .exit(Level.DEBUG_MAX, ajc$entryExitSign.getDeclaringType().getName(), ajc$entryExitSign.getName(), returnVal);
	}
	
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$5$72ba8b62(double returnVal, org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
		org.aspectj.lang.Signature ajc$entryExitSign = ajc$thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessor$__TRC()
			 .exit(Level.DEBUG_MAX, ajc$entryExitSign.getDeclaringType().getName(), ajc$entryExitSign.getName(), returnVal);
	}
	
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$6$541d1137(float returnVal, org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
		org.aspectj.lang.Signature ajc$entryExitSign = ajc$thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessor$__TRC()
			 .exit(Level.DEBUG_MAX, ajc$entryExitSign.getDeclaringType().getName(), ajc$entryExitSign.getName(), returnVal);
	}
	
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$7$7da11117(long returnVal, org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
		org.aspectj.lang.Signature ajc$entryExitSign = ajc$thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessor$__TRC()
			 .exit(Level.DEBUG_MAX, ajc$entryExitSign.getDeclaringType().getName(), ajc$entryExitSign.getName(), returnVal);
	}
	
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$8$17eb3104(int returnVal, org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
		org.aspectj.lang.Signature ajc$entryExitSign = ajc$thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessor$__TRC()
			 .exit(Level.DEBUG_MAX, ajc$entryExitSign.getDeclaringType().getName(), ajc$entryExitSign.getName(), returnVal);
	}
	
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$9$f5841317(short returnVal, org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
		org.aspectj.lang.Signature ajc$entryExitSign = ajc$thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessor$__TRC()
			 .exit(Level.DEBUG_MAX, ajc$entryExitSign.getDeclaringType().getName(), ajc$entryExitSign.getName(), returnVal);
	}
	
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$10$e3c940b(byte returnVal, org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
		org.aspectj.lang.Signature ajc$entryExitSign = ajc$thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessor$__TRC()
			 .exit(Level.DEBUG_MAX, ajc$entryExitSign.getDeclaringType().getName(), ajc$entryExitSign.getName(), returnVal);
	}
	
	/**
	 * Exit for methods with no return value, so the exit call carries no value.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
		org.aspectj.lang.Signature ajc$entryExitSign = ajc$thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessor$__TRC()
			 .exit(Level.DEBUG_MAX, ajc$entryExitSign.getDeclaringType().getName(), ajc$entryExitSign.getName());
	}
	
	// Pointcut if() tests: exit tracing only runs when entry tracing was enabled
	public static final boolean ajc$if_2860() {
		// True only when the last entry check found DEBUG_MAX enabled.
		return isLoggable;
	}
	
	/**
	 * Same test as the one above, under a separate name.
	 */
	public static final boolean ajc$if_2861() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_2862() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_2863() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_2864() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_2865() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_2866() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_2867() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_2868() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_2869() {
		return isLoggable;
	}
	
	/**
	 * Returns the single instance; a NoAspectBoundException carries the cause recorded when static
	 * initialization failed.
	 */
	public static PolicyChangeAnalysisUnitProcessorEntryExit aspectOf() {
		PolicyChangeAnalysisUnitProcessorEntryExit ret;
		if (ajc$perSingletonInstance == null) {
			throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit", initFailureCause);
		} 
		ret = ajc$perSingletonInstance;
		return ret;
	}
	
	/**
	 * Reports whether the static initializer produced the instance, without throwing.
	 */
	public static boolean hasAspect() {
		boolean ret;
		if (ajc$perSingletonInstance != null) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * The logger lives in a static field declared on PolicyChangeAnalysisUnitProcessor, so all
	 * instances of that class share one logger.
	 */
	static public PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessor$__TRC() {
		return PolicyChangeAnalysisUnitProcessor.ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$__TRC;
	}
	/**
	 * Called once from the interFieldInit method; a later call replaces the logger for all
	 * tracing.
	 */
	static public void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessor$__TRC(com.ibm.log.PDLogger traceLogger) {
		PolicyChangeAnalysisUnitProcessor.ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisUnitProcessorEntryExit$__TRC = traceLogger;
	}
	
	//##ajc## Aspect Fields
	private static Throwable initFailureCause;
	/**
	 * Null until ajc$postClinit succeeds; aspectOf and hasAspect both test it.
	 */
	public static PolicyChangeAnalysisUnitProcessorEntryExit ajc$perSingletonInstance;
	
	static {
	// Clears the failure cause and the flag before creating the instance, so a failure leaves a
	// recorded cause and no instance.
	try {
	PolicyChangeAnalysisUnitProcessorEntryExit.initFailureCause = null;
	isLoggable = false;
	 ajc$postClinit();
	}
	catch (Throwable initCause) {
	// Catching Throwable keeps the class loadable; the failure then surfaces through aspectOf.
	PolicyChangeAnalysisUnitProcessorEntryExit.initFailureCause = initCause;
	}
	}
}
