/*
 * Writes entry and exit trace records at Level.DEBUG_MAX for AdoptionPolicyEntity methods, using
 * the PDLogger that AdoptionPolicyEntity keeps in a public static field. AdoptionPolicyEntity's
 * static block calls the init method here, which resolves that class and stores a logger from
 * JLogUtil into the field. From then on, the entry method checks the level, stores the result in a
 * shared flag and logs the arguments. The after-returning methods log each returned value through
 * the same field.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

/**
 * Every field is static, so the one instance made during static initialization only serves as the
 * receiver for the advice methods.
 */
public class AdoptionPolicyEntityEntryExit {
	
	/**
	 * The field is assigned in AdoptionPolicyEntity's static initializer, so it is in place once
	 * that class has finished initializing.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntity$__TRC() {
	    return AdoptionPolicyEntity.ajc$interField$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$__TRC;
	}
	
	/**
	 * Only the init method calls this here; any later call changes the logger for all subsequent
	 * records.
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntity$__TRC(PDLogger _logger) {
	    AdoptionPolicyEntity.ajc$interField$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$__TRC = _logger;
	}
	
	// Resolves the traced class once and installs its trace logger.
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntity$__TRC() {
	    // The resolved Class is kept in _targetClass, but a new logger is still requested from
	    // JLogUtil on every call.
	    Class targetClass = _targetClass;
	    if (targetClass == null) {
	        try {
	            // This runs from AdoptionPolicyEntity's static initializer, so the class is
	            // already being initialized on this thread and Class.forName returns it without
	            // running that initializer again.
	            targetClass = Class.forName("com.ibm.itim.dataservices.model.policy.AdoptionPolicyEntity");
	        } catch (ClassNotFoundException e) {
	            // Turns the checked exception into an Error that can leave the caller's static
	            // block; the original cause is not attached, only its message.
	            throw new NoClassDefFoundError(e.getMessage());
	        }
	        // Two threads racing past the null check both store the same Class object, so the
	        // cached value is consistent.
	        _targetClass = targetClass;
	    }
	    ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntity$__TRC(JLogUtil.getTraceLogger(targetClass));
	}
	
	/**
	 * Entry advice: queries DEBUG_MAX once and records the result in the static flag. When the
	 * answer is false, it returns without touching the signature or arguments.
	 */
	public void ajc$before$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// Because the flag is static, each entry on any thread replaces the previous value.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntity$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			Signature sig = thisJoinPoint.getSignature();
		    // The entry record carries the declaring type name, the method name and the argument
		    // values in declaration order.
		    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntity$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
		}
	}
	
	/**
	 * Exit record for reference results, ret possibly null; this method calls exit without
	 * consulting the level.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}
	
	/**
	 * The primitive variants from here down differ only in the type of ret, so each primitive
	 * return type has its own method.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$6$541d1137(float ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$7$7da11117(long ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$9$f5841317(short ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}
	
	/**
	 * Void methods end here: exit receives the declaring type and method names with no value.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
	}

	/**
	 * The only mutable state the advice shares; it starts false and is read by the ten guard
	 * methods.
	 */
	private static boolean isLoggable = false;

	/**
	 * Holds the Throwable from a failed static block so aspectOf can report it as the cause.
	 */
	private static Throwable initFailureCause;

	/**
	 * Stays null if postClinit fails; aspectOf and hasAspect both test it.
	 */
	public static AdoptionPolicyEntityEntryExit ajc$perSingletonInstance;

	static {
	    // Everything thrown here is caught, so class initialization always completes and a failure
	    // only shows when aspectOf finds no instance.
	    try {
		    isLoggable = false;
		    postClinit();
		}
	    catch (Throwable thr) {
	        initFailureCause = thr;
	    }
	}
			
	/**
	 * Declared without an initializer, so it starts null regardless of its place after the static
	 * block.
	 */
	static Class _targetClass;
	
	/**
	 * Returns the flag unchanged, as do the nine that follow.
	 */
	public static final boolean ajc$if_740() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_741() {
		return isLoggable;
	}

	public static final boolean ajc$if_742() {
		return isLoggable;
	}

	public static final boolean ajc$if_743() {
		return isLoggable;
	}

	public static final boolean ajc$if_744() {
		return isLoggable;
	}

	public static final boolean ajc$if_745() {
		return isLoggable;
	}

	public static final boolean ajc$if_746() {
		return isLoggable;
	}

	public static final boolean ajc$if_747() {
		return isLoggable;
	}

	public static final boolean ajc$if_748() {
		return isLoggable;
	}

	public static final boolean ajc$if_749() {
		return isLoggable;
	}
	
	/**
	 * Throws NoAspectBoundException with the recorded failure as its cause instead of returning
	 * null.
	 */
	public static AdoptionPolicyEntityEntryExit aspectOf() {
		if (AdoptionPolicyEntityEntryExit.ajc$perSingletonInstance == null) {
	      throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_dataservices_model_policy_AdoptionPolicyEntityEntryExit", initFailureCause);
		}
		return AdoptionPolicyEntityEntryExit.ajc$perSingletonInstance;
    }
	
    /**
     * Tests for the instance without the exception aspectOf would raise.
     */
    public static boolean hasAspect() {
	    if (AdoptionPolicyEntityEntryExit.ajc$perSingletonInstance != null) {
		    return true;
		}
		return false;
	}
	
	/**
	 * Called within the static block's try, so a constructor failure is captured in
	 * initFailureCause.
	 */
	private static void postClinit() {
		AdoptionPolicyEntityEntryExit.ajc$perSingletonInstance = new AdoptionPolicyEntityEntryExit();
	}
			
}
