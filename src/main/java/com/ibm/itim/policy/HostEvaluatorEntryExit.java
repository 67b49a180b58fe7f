/*
 * Traces calls on HostEvaluator at DEBUG_MAX through one PDLogger that is stored in a static field
 * on HostEvaluator and reached through the get and set dispatch methods below. The before method
 * re-reads whether that level is loggable, stores the answer in a shared flag and, when it is
 * true, logs entry with the declaring type name, method name and arguments. Each afterReturning
 * method handles one return type (Object, the eight primitives, or no value) and logs exit with
 * the result. The ajc$if_ methods return that shared flag. One instance is created in the static
 * initializer, and aspectOf hands it out or reports why creation failed.
 */
package com.ibm.itim.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry/exit trace logging for {@link HostEvaluator}.
 */
public class HostEvaluatorEntryExit {

	/**
	 * Written only by the before method, so every ajc$if_ method returns false until that method
	 * has run at least once; after that it holds the most recent check.
	 */
	private static boolean isLoggable=false;
		
    /**
     * The level is checked again on every call, so a change to the logger's level takes effect on
     * the next traced call; arguments come from the full JoinPoint because only entry logs them.
     */
    public void ajc$before$com_ibm_itim_policy_HostEvaluatorEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
    	isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_HostEvaluatorEntryExit$com_ibm_itim_policy_HostEvaluator$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
        Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostEvaluatorEntryExit$com_ibm_itim_policy_HostEvaluator$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), thisJoinPoint.getArgs());
		}
    }	
	
    /**
     * Exit for an Object result; unlike entry, it calls exit without consulting isLoggable itself.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_HostEvaluatorEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostEvaluatorEntryExit$com_ibm_itim_policy_HostEvaluator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), ret);
    }
	
    /**
     * Same steps as the Object variant for a boolean result; the char, double, float, long, int,
     * short and byte variants below differ only in the type of ret.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_HostEvaluatorEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostEvaluatorEntryExit$com_ibm_itim_policy_HostEvaluator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), ret);
    }
	
    public void ajc$afterReturning$com_ibm_itim_policy_HostEvaluatorEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostEvaluatorEntryExit$com_ibm_itim_policy_HostEvaluator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), ret);
    }
	
    public void ajc$afterReturning$com_ibm_itim_policy_HostEvaluatorEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostEvaluatorEntryExit$com_ibm_itim_policy_HostEvaluator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), ret);
    }
	
    public void ajc$afterReturning$com_ibm_itim_policy_HostEvaluatorEntryExit$6$541d1137(float ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostEvaluatorEntryExit$com_ibm_itim_policy_HostEvaluator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), ret);
    }
	
    public void ajc$afterReturning$com_ibm_itim_policy_HostEvaluatorEntryExit$7$7da11117(long ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostEvaluatorEntryExit$com_ibm_itim_policy_HostEvaluator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), ret);
    }
	
    public void ajc$afterReturning$com_ibm_itim_policy_HostEvaluatorEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostEvaluatorEntryExit$com_ibm_itim_policy_HostEvaluator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), ret);
    }
	
    public void ajc$afterReturning$com_ibm_itim_policy_HostEvaluatorEntryExit$9$f5841317(short ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostEvaluatorEntryExit$com_ibm_itim_policy_HostEvaluator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), ret);
    }
	
    public void ajc$afterReturning$com_ibm_itim_policy_HostEvaluatorEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostEvaluatorEntryExit$com_ibm_itim_policy_HostEvaluator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), ret);
    }
	
    /**
     * For calls that return no value, exit is called without a result argument.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_HostEvaluatorEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostEvaluatorEntryExit$com_ibm_itim_policy_HostEvaluator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName());
    }
	
    // Initializes the trace logger introduced into HostEvaluator
    public static void ajc$interFieldInit$com_ibm_itim_policy_HostEvaluatorEntryExit$com_ibm_itim_policy_HostEvaluator$__TRC() {
        // Must run before any advice method, since each one calls a method on whatever the get
        // dispatcher returns.
        ajc$interFieldSetDispatch$com_ibm_itim_policy_HostEvaluatorEntryExit$com_ibm_itim_policy_HostEvaluator$__TRC(JLogUtil.getTraceLogger(HostEvaluator.class));
    }
	
    // Accessors for the trace logger introduced into HostEvaluator
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_HostEvaluatorEntryExit$com_ibm_itim_policy_HostEvaluator$__TRC() {
        // All advice methods read the logger through here, so they share the single field on
        // HostEvaluator.
        return HostEvaluator.ajc$interField$com_ibm_itim_policy_HostEvaluatorEntryExit$__TRC;
    }
	
    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_HostEvaluatorEntryExit$com_ibm_itim_policy_HostEvaluator$__TRC(PDLogger __TRC) {
        HostEvaluator.ajc$interField$com_ibm_itim_policy_HostEvaluatorEntryExit$__TRC = __TRC;
    }
	
    // 'if' checks for the pointcuts
    public final static boolean ajc$if_2910() {
        // This and the other ajc$if_ methods all return the same flag, so they always agree with
        // each other.
        return (isLoggable);
    }
	
    public final static boolean ajc$if_2911() {
        return (isLoggable);
    }
	
    public final static boolean ajc$if_2912() {
        return (isLoggable);
    }
	
    public final static boolean ajc$if_2913() {
        return (isLoggable);
    }
	
    public final static boolean ajc$if_2914() {
        return (isLoggable);
    }
	
    public final static boolean ajc$if_2915() {
        return (isLoggable);
    }
	
    public final static boolean ajc$if_2916() {
        return (isLoggable);
    }
	
    public final static boolean ajc$if_2917() {
        return (isLoggable);
    }
	
    public final static boolean ajc$if_2918() {
        return (isLoggable);
    }
	
    public final static boolean ajc$if_2919() {
        return (isLoggable);
    }
	
    public static HostEvaluatorEntryExit aspectOf() {
        // A null instance means construction in the static initializer threw; that throwable is
        // passed along as the cause.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_policy_HostEvaluatorEntryExit", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        boolean res = ajc$perSingletonInstance != null;
        return res;
    }

    private static Throwable initFailureCause;
    static {
        // Any Throwable from creating the instance is caught and kept rather than stopping class
        // initialization, so the failure only surfaces later through aspectOf, while hasAspect
        // returns false.
        try {
            ajc$postClinit();
        } catch (Throwable thrown) {
            initFailureCause = thrown;
        }
    }
	
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new HostEvaluatorEntryExit();
    }
	    
	/**
	 * Declared after the static block but without an initializer, so the instance assigned during
	 * ajc$postClinit is not overwritten when class initialization reaches this line.
	 */
	public static HostEvaluatorEntryExit ajc$perSingletonInstance;
}
