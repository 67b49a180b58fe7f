/*
 * Writes DEBUG_MAX entry and exit trace records for intercepted methods through a PDLogger held in
 * a static field of PolicyAnalysisMessageSender. The before advice checks the logger's level once,
 * stores the answer in the static isLoggable flag, and logs the declaring type name, the method
 * name and the arguments. Each afterReturning method logs the same two names plus the returned
 * value; there is one overload for each of the eight primitive types, one for Object and one with
 * no value. The ajc$if methods return that flag. interFieldInit finds and caches the target Class
 * and stores JLogUtil.getTraceLogger for it, and the static initializer creates the single aspect
 * instance.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class PolicyAnalysisMessageSenderEntryExit {

	/**
	 * Written by every call to the before advice and read by all ten ajc$if methods; because it is
	 * static, one value is shared by every intercepted call, and the most recent entry advice sets
	 * it.
	 */
	private static boolean isLoggable;
    
    // Traces method entry; remembers whether tracing is on for the matching exit advice.
    public void ajc$before$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$1$cd102c33(JoinPoint joinPoint) {
    	// The level check comes first, so when DEBUG_MAX is off neither the signature lookup nor
    	// getArgs runs.
    	isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSender$__TRC().isLoggable(Level.DEBUG_MAX);
    	if (isLoggable) {
    		Signature signature = joinPoint.getSignature();
    		// The class name comes from getDeclaringType rather than from the runtime class of the
    		// target, and the argument array is passed to entry as the join point supplies it.
    		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSender$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), joinPoint.getArgs());
    	}
    }
    
    /**
     * This method does not check the level itself and always calls exit when it is invoked; the
     * reference result is passed unchanged, including null.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$2$c29bdfb4(java.lang.Object _return, JoinPoint.StaticPart tjp) {
    	Signature signature = tjp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSender$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _return);
    }

    /**
     * This and the primitive overloads below differ only in the parameter type, so each hands exit
     * its own primitive without any conversion in this code.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$3$8e3a0ceb(boolean _return, JoinPoint.StaticPart tjp) {
    	Signature signature = tjp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSender$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _return);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$4$d4b5197d(char _return, JoinPoint.StaticPart tjp) {
    	Signature signature = tjp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSender$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _return);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$5$72ba8b62(double _return, JoinPoint.StaticPart tjp) {
    	Signature signature = tjp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSender$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _return);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$6$541d1137(float _return, JoinPoint.StaticPart tjp) {
    	Signature signature = tjp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSender$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _return);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$7$7da11117(long _return, JoinPoint.StaticPart tjp) {
    	Signature signature = tjp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSender$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _return);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$8$17eb3104(int _return, JoinPoint.StaticPart tjp) {
    	Signature signature = tjp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSender$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _return);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$9$f5841317(short _return, JoinPoint.StaticPart tjp) {
    	Signature signature = tjp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSender$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _return);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$10$e3c940b(byte _return, JoinPoint.StaticPart tjp) {
    	Signature signature = tjp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSender$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _return);
    }
    
    /**
     * This overload has no result parameter and calls the exit form that takes only the two names,
     * so the record carries no return value.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$11$96b80ff(JoinPoint.StaticPart tjp) {
    	Signature signature = tjp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSender$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }
    
    // Initializes the trace logger field introduced into PolicyAnalysisMessageSender.
    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSender$__TRC() {
        // cachedClass means Class.forName runs only until it first succeeds, and later calls reuse
        // the stored Class.
        Class c = cachedClass;
        if (c == null) {
            try {
            c = Class.forName("com.ibm.itim.policy.dynanalysis.PolicyAnalysisMessageSender");
            } catch (ClassNotFoundException e) {  
            // Only the message is carried over, so the ClassNotFoundException is not attached as
            // the cause of the error.
            throw new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = c;
        }
        // This replaces whatever logger the field held before. Every advice method reads the field
        // again through the get dispatch, so all of them use the new logger after this call.
        ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSender$__TRC(com.ibm.itim.logging.JLogUtil.getTraceLogger(c));
    }
    
    /**
     * Every advice method reaches the logger only through this getter, so if the field is still
     * null when advice runs, calling entry or exit on it throws NullPointerException.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSender$__TRC() {
        return PolicyAnalysisMessageSender.ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSender$__TRC( PDLogger logger) {
        PolicyAnalysisMessageSender.ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit$__TRC= logger;
    }
    
    // Pointcut guards: exit advice runs only when entry tracing was enabled.
    public static final boolean ajc$if_2690(){ return isLoggable; }
    /**
     * All ten return the same shared flag, so at any moment each guard gives the same answer
     * whichever method is exiting.
     */
    public static final boolean ajc$if_2691(){ return isLoggable; }
    public static final boolean ajc$if_2692(){ return isLoggable; }
    public static final boolean ajc$if_2693(){ return isLoggable; }
    public static final boolean ajc$if_2694(){ return isLoggable; }
    public static final boolean ajc$if_2695(){ return isLoggable; }
    public static final boolean ajc$if_2696(){ return isLoggable; }
    public static final boolean ajc$if_2697(){ return isLoggable; }
    public static final boolean ajc$if_2698(){ return isLoggable; }
    public static final boolean ajc$if_2699(){ return isLoggable; }
    
    /**
     * Holds the resolved Class after the first successful interFieldInit; it is a static field
     * with package access, shared by all callers.
     */
    static Class cachedClass;

    static {
        try {
        // Any Throwable from creating the instance is kept in initFailureCause instead of stopping
        // class initialization, and ajc$perSingletonInstance then stays null.
        isLoggable = false;
        postClinit ();
        } catch (Throwable  temp) {
            initFailureCause = temp;
        }
    }
    
    public static com.ibm.itim.policy.dynanalysis.PolicyAnalysisMessageSenderEntryExit aspectOf() {
        // A null instance means postClinit failed, and the stored cause is attached to the
        // NoAspectBoundException.
        if (ajc$perSingletonInstance == null) {
            throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageSenderEntryExit", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }
    
    /**
     * Uses the same null test as aspectOf but returns false instead of throwing.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance == null) {
            return false;
        }
        return true;
    }
    
    public static com.ibm.itim.policy.dynanalysis.PolicyAnalysisMessageSenderEntryExit ajc$perSingletonInstance;
    private static Throwable initFailureCause;
    /**
     * Runs inside the static initializer's try block, so an exception from the constructor is
     * recorded rather than thrown.
     */
    private static void postClinit () { ajc$perSingletonInstance = new com.ibm.itim.policy.dynanalysis.PolicyAnalysisMessageSenderEntryExit (); }
    
}
