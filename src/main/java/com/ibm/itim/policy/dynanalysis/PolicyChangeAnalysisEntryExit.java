/*
 * Traces entry to and normal return from methods of PolicyChangeAnalysis at DEBUG_MAX, using a
 * PDLogger held in a static field of PolicyChangeAnalysis. The entry method reads whether that
 * logger is enabled at DEBUG_MAX and stores the answer in the shared static isLoggable flag, which
 * the ajc$if_ methods then return. The return methods log the exit, one per return type, passing
 * the returned value where there is one. The static initializer creates the single instance that
 * aspectOf hands out. The logger field is filled by the inter-field init method after the target
 * class is looked up.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class PolicyChangeAnalysisEntryExit {

    /**
     * Logs method entry with declaring type, method name and arguments. The flag is written before
     * the test, so it is refreshed on every entry, not only when tracing is on.
     */
    public void ajc$before$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // isLoggable is static and shared by all callers, so the ajc$if_ methods report the level
        // as read at the most recent entry from any thread.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysis$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            // The full JoinPoint is needed here because the argument values come from it. The exit
            // methods only need the static part for the signature.
            Signature sig = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysis$__TRC().entry(Level.DEBUG_MAX,
                        sig.getDeclaringType().getName(),
                        sig.getName(),
                        thisJoinPoint.getArgs());
        }
    }


    /**
     * Logs the exit of a method that returns an object, with that returned object as the logged
     * value.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$2$c29bdfb4(Object obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
    }
	

    /**
     * The primitive-typed variants below differ from the object one only in the type of the
     * returned value passed as the last argument of exit.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$3$8e3a0ceb(boolean b, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
    	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), b);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), c);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), d);
    }

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$6$541d1137(float f, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), f);
    }

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$7$7da11117(long l, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), l);
    }

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$8$17eb3104(int i, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), i);
    }

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$9$f5841317(short s, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), s);
    }

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$10$e3c940b(byte b, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), b);
    }

	/**
	 * The variant with no return value logs the exit with type and method name only.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

	/**
	 * Cache for the PolicyChangeAnalysis Class object. It stays null until the logger field is
	 * first initialized.
	 */
	static Class policyChangeAnalysisClass;
    
	/**
	 * Starts false, and the static initializer sets it false again. It only becomes true after an
	 * entry call finds the logger enabled at DEBUG_MAX.
	 */
	private static boolean isLoggable = false;
    
	/**
	 * This and the nine methods after it are identical and each returns the cached flag without
	 * querying the logger.
	 */
	public static final boolean ajc$if_2660(){
        return isLoggable;
    }
    public static final boolean ajc$if_2661(){
        return isLoggable;
    }
    public static final boolean ajc$if_2662(){
        return isLoggable;
    }
    public static final boolean ajc$if_2663(){
        return isLoggable;
    }
    public static final boolean ajc$if_2664(){
        return isLoggable;
    }
    public static final boolean ajc$if_2665(){
        return isLoggable;
    }
    public static final boolean ajc$if_2666(){
        return isLoggable;
    }
    public static final boolean ajc$if_2667(){
        return isLoggable;
    }
    public static final boolean ajc$if_2668(){
        return isLoggable;
    }
    public static final boolean ajc$if_2669(){
        return isLoggable;
    }
    

    /**
     * Initializes the trace logger field introduced into PolicyChangeAnalysis.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysis$__TRC() {
    	// The Class object is looked up by name only once. Later calls reuse the cached value.
    	Class c = policyChangeAnalysisClass;
    	if (c == null) {
    		try {
    			c = Class.forName("com.ibm.itim.policy.dynanalysis.PolicyChangeAnalysis");
    		}
		
    		catch (ClassNotFoundException e) {
    			// The checked lookup failure is rethrown as an Error that keeps only the original
    			// message.
    			throw new NoClassDefFoundError(e.getMessage());
    		}
    		policyChangeAnalysisClass = c;
    	}
    	
	// Stores in the introduced field a trace logger obtained for the PolicyChangeAnalysis class.
	com.ibm.itim.policy.dynanalysis.PolicyChangeAnalysisEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysis$__TRC(com.ibm.itim.logging.JLogUtil.getTraceLogger(c));
    }
	
	/**
	 * Reads the logger field declared on PolicyChangeAnalysis. It returns null if the field has
	 * not been initialized, and the logging methods would then fail.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysis$__TRC() {
		return PolicyChangeAnalysis.ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysis$__TRC(PDLogger logger) {
		PolicyChangeAnalysis.ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$__TRC = logger;
	}

    /**
     * Holds whatever the static initializer caught, so aspectOf can report why no instance exists.
     */
    private static Throwable initFailureCause;
	
    /**
     * Returns the single instance, or throws NoAspectBoundException with the recorded init failure
     * as its cause when construction failed.
     */
    public static com.ibm.itim.policy.dynanalysis.PolicyChangeAnalysisEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException(
                "com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit",
                initFailureCause);
        }
        
		return ajc$perSingletonInstance;
    }
    
    /**
     * Reports whether the single instance was created, without throwing.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance == null) {
            return false;
        }
        return true;
    }
    
	public static com.ibm.itim.policy.dynanalysis.PolicyChangeAnalysisEntryExit ajc$perSingletonInstance = null;
	    
    static {
        // Catching Throwable lets class loading finish even if construction fails. The failure
        // shows up later through aspectOf and hasAspect.
        try {
            isLoggable = false;
                
            postClinit();
        } catch (Throwable t) {
            initFailureCause = t;
        }
    }
	    
    private static void postClinit() {
		// Creating the instance last means the flag is reset before any instance exists.
		ajc$perSingletonInstance = new com.ibm.itim.policy.dynanalysis.PolicyChangeAnalysisEntryExit();
    }
}
