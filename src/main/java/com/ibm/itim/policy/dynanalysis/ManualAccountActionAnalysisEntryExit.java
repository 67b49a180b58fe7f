/*
 * Traces entry into, and normal return from, methods of ManualAccountActionAnalysis at
 * Level.DEBUG_MAX through a PDLogger kept in a static field of that class. The before advice asks
 * the logger whether that level is on, caches the answer in the shared isLoggable flag, and only
 * then logs the call. The ajc$if_ methods return that flag unchanged. There is one after-returning
 * method per return kind, plus one for void methods. interFieldInit must set the logger before any
 * advice runs, and the class initializer creates the single instance that aspectOf returns.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

@SuppressWarnings("unchecked")
public class ManualAccountActionAnalysisEntryExit {
    
    /**
     * Shared by all threads and traced methods, it holds what the most recent before advice read
     * from the logger; it starts false, so every ajc$if_ method answers false until an entry has
     * been checked.
     */
    private static boolean isLoggable = false;
    
	/** Logs entry of a method. */
	public void ajc$before$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$1$cd102c33(
		JoinPoint jp)
	{
	      // The level is checked again on every entry, so a change to the trace level takes effect
	      // at the next traced call; this needs the logger set by interFieldInit, because the
	      // getter returns null until then.
	      isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysis$__TRC()
	              .isLoggable(Level.DEBUG_MAX);
	        
        // When DEBUG_MAX is off, the signature and argument lookups below are skipped.
        if (!isLoggable)
            return;

	    // Only the dynamic JoinPoint carries the call's arguments, which is why entry takes it
	    // while the return methods take just the static part.
	    Signature sig = jp.getSignature();
	    String methodName = sig.getName();
	    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysis$__TRC()
	            .entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), methodName, jp.getArgs()); 
	}

	/** Logs returning from a method. */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$2$c29bdfb4(
		Object value, JoinPoint.StaticPart jpsp) 
	{
        // None of the after-returning methods test the level, so any gating has to happen before
        // they are called.
        Signature sig = jpsp.getSignature();
        String methodName = sig.getName();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysis$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), methodName, value);
	}

	/** Logs returning from a method. */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$3$8e3a0ceb(
		boolean value, JoinPoint.StaticPart jpsp) 
	{
        // Takes the primitive result directly; the eight primitive overloads differ only in
        // parameter type, so a new return kind needs its own overload.
        Signature sig = jpsp.getSignature();
        String methodName = sig.getName();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysis$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), methodName, value);
	}

	/** Logs returning from a method. */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$4$d4b5197d(
		char value, JoinPoint.StaticPart jpsp) 
	{
        Signature sig = jpsp.getSignature();
        String methodName = sig.getName();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysis$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), methodName, value);
	}

	/** Logs returning from a method. */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$5$72ba8b62(
		double value, JoinPoint.StaticPart jpsp) 
	{
        Signature sig = jpsp.getSignature();
        String methodName = sig.getName();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysis$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), methodName, value);
	}

	/** Logs returning from a method. */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$6$541d1137(
		float value, JoinPoint.StaticPart jpsp) 
	{
        Signature sig = jpsp.getSignature();
        String methodName = sig.getName();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysis$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), methodName, value);
	}

	/** Logs returning from a method. */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$7$7da11117(
		long value, JoinPoint.StaticPart jpsp) 
	{
        Signature sig = jpsp.getSignature();
        String methodName = sig.getName();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysis$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), methodName, value);
	}

	/** Logs returning from a method. */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$8$17eb3104(
		int value, JoinPoint.StaticPart jpsp) 
	{
        Signature sig = jpsp.getSignature();
        String methodName = sig.getName();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysis$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), methodName, value);
	}

	/** Logs returning from a method. */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$9$f5841317(
		short value, JoinPoint.StaticPart jpsp) 
	{
        Signature sig = jpsp.getSignature();
        String methodName = sig.getName();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysis$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), methodName, value);
	}

	/** Logs returning from a method. */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$10$e3c940b(
		byte value, JoinPoint.StaticPart jpsp) 
	{
        Signature sig = jpsp.getSignature();
        String methodName = sig.getName();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysis$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), methodName, value);
	}

	/** Logs returning from a method. */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$11$96b80ff(
		JoinPoint.StaticPart jpsp) 
	{
        // Serves methods that return nothing, so the exit record holds only the class and method
        // names.
        Signature sig = jpsp.getSignature();
        String methodName = sig.getName();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysis$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), methodName);
	}


	/**
	 * Every ajc$if_ method returns the same flag, so a true from ajc$if_2645 after an entry seen
	 * with DEBUG_MAX on stays true until some later entry finds the level off.
	 */
	public static final boolean ajc$if_2640() {
	    return isLoggable;
	}

	public static final boolean ajc$if_2641() {
	    return isLoggable;
	}

	public static final boolean ajc$if_2642() {
	    return isLoggable;
	}

	public static final boolean ajc$if_2643() {
	    return isLoggable;
	}

	public static final boolean ajc$if_2644() {
	    return isLoggable;
	}

	public static final boolean ajc$if_2645() {
	    return isLoggable;
	}

	public static final boolean ajc$if_2646() {
	    return isLoggable;
	}

	public static final boolean ajc$if_2647() {
	    return isLoggable;
	}

	public static final boolean ajc$if_2648() {
	    return isLoggable;
	}

	public static final boolean ajc$if_2649() {
	    return isLoggable;
	}


	/**
	 * Keeps any Throwable raised while the class initializer built the instance, so that aspectOf
	 * can report the cause.
	 */
	private static Throwable ajc$initFailureCause;
	public static ManualAccountActionAnalysisEntryExit ajc$perSingletonInstance;

	static {
	    // Any Throwable is caught here, so class loading does not fail; the instance simply stays
	    // null.
	    try {
	      isLoggable = false;
	      postClinit();
	    } catch (Throwable ajc$initFailureCauseAction) {
	      ajc$initFailureCause = ajc$initFailureCauseAction;
	    }
	  }



	// --- Inter-type members. ---
	static Class analysisClass;

	/**
	 * Loads ManualAccountActionAnalysis by name only when analysisClass is still null and caches
	 * it there, then stores the trace logger that JLogUtil gives for that class in the class's
	 * static field.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysis$__TRC() {
	     Class addressClass;
	     if ((addressClass = analysisClass) == null)
	         try {
	             addressClass = (analysisClass = Class.forName("com.ibm.itim.policy.dynanalysis.ManualAccountActionAnalysis"));
	         } catch (ClassNotFoundException ex) {
	             // The ClassNotFoundException message is kept but not the exception itself, and
	             // the error is unchecked, so this method declares no checked exception.
	             throw new NoClassDefFoundError(ex.getMessage());
	         }

	     ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysis$__TRC(
	         JLogUtil.getTraceLogger(addressClass));
	}

	/**
	 * Reads the static logger field declared on ManualAccountActionAnalysis.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysis$__TRC() {
	     return ManualAccountActionAnalysis.ajc$interField$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$__TRC;
	}

	/**
	 * Writes that same field; interFieldInit stores its logger through this setter.
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysis$__TRC(
	     PDLogger var) {
	     ManualAccountActionAnalysis.ajc$interField$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$__TRC = var;
	}

	/**
	 * Returns the single instance made during class initialization; if that failed, it throws
	 * NoAspectBoundException carrying the stored cause.
	 */
	public static ManualAccountActionAnalysisEntryExit aspectOf() {
	    if (ajc$perSingletonInstance == null) {
	      throw new NoAspectBoundException(
	        "com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit",
	        ajc$initFailureCause);
	    }
	    return ajc$perSingletonInstance;
	}

	/**
	 * Reports a failed initialization as false instead of throwing, unlike aspectOf.
	 */
	public static boolean hasAspect() {
	    if (ajc$perSingletonInstance != null) {
	      return true;
	    }
	    return false;
	}

	private static void postClinit() {
		ajc$perSingletonInstance = new ManualAccountActionAnalysisEntryExit();
	};

}
