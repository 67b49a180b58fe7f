/*
 * Logs entry to and normal return from methods of ServiceEnforcementChange at Level.DEBUG_MAX, as
 * a singleton AspectJ aspect whose PDLogger is held in a static field on ServiceEnforcementChange.
 * The class initializer creates the instance and saves any failure for aspectOf to report. A
 * separate init method finds the target class by name and puts its trace logger into that field.
 * The before advice sets the shared isLoggable flag and logs the arguments when enabled, the
 * ajc$if methods return that flag, and one afterReturning method per return kind logs the result.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * All state is static and shared by the single instance and by every advice invocation.
 */
public class ServiceEnforcementChangeEntryExit {
	public ServiceEnforcementChangeEntryExit() {
	}

	/**
	 * Set by each run of the before advice from the logger's DEBUG_MAX check; it is false until
	 * the first such run.
	 */
	private static boolean isLoggable = false;
	/**
	 * Non-null only if creating the singleton threw; aspectOf passes it on as the cause of its
	 * exception.
	 */
	private static Throwable initFailureCause;
	/**
	 * Null after class initialization only when ajc$postClinit failed.
	 */
	public static ServiceEnforcementChangeEntryExit ajc$perSingletonInstance;
    
    /**
     * Caches the target class after its first successful lookup.
     */
    static Class targetClass;

	static{
    // Catching Throwable lets the class finish loading even when construction fails, so the error
    // appears on the first aspectOf call instead.
    try{
    	isLoggable = false;
		ajc$postClinit();
	} catch(Throwable throwable){
		initFailureCause = throwable;
	}
    }

    
    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChange$__TRC() {
    	Class c = targetClass;
    	if ( c == null ) {
	    	try {
	    		// On lookup failure only the message survives, rethrown as NoClassDefFoundError.
	    		c = Class.forName("com.ibm.itim.policy.dynanalysis.ServiceEnforcementChange");
	    	} catch (ClassNotFoundException ex) {
	    		throw new NoClassDefFoundError(ex.getMessage());
	    	}
	    	targetClass = c;
    	}
    	// Requests the trace logger keyed to ServiceEnforcementChange and stores it in that
    	// class's field through the setter below.
    	ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChange$__TRC(com.ibm.itim.logging.JLogUtil.getTraceLogger(c));   
    }
    
    /**
     * Returns whatever logger the target field currently holds; the advice methods call this each
     * time instead of keeping a copy.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChange$__TRC() {
    	return ServiceEnforcementChange.ajc$interField$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$__TRC;    
    }
    
    /**
     * Stores into the static field on ServiceEnforcementChange; its only caller here is the init
     * method.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChange$__TRC(PDLogger logger) {
    	ServiceEnforcementChange.ajc$interField$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$__TRC = logger;
    }

    /**
     * Runs before each advised call and first re-reads whether DEBUG_MAX is enabled; only then
     * does it log the declaring type, the method name and getArgs from the full JoinPoint.
     */
    public void ajc$before$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChange$__TRC().isLoggable(Level.DEBUG_MAX);

    	if(isLoggable) {
        	Signature signature = thisJoinPoint.getSignature();          
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChange$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
    	}
    }

    /**
     * Object-result variant: for a method returning a list, exit receives the declaring class
     * name, the method name and that list, with no level check in this method.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$2$c29bdfb4(Object returnValue, JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChange$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    /**
     * This and the char, double, float, long, int, short and byte variants share one body; only
     * the parameter type differs, giving each primitive return type its own advice.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$3$8e3a0ceb(final boolean returnValue, JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChange$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$4$d4b5197d(final char returnValue, JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChange$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$5$72ba8b62(final double returnValue, JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChange$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$6$541d1137(final float returnValue, JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChange$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$7$7da11117(final long returnValue, JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChange$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$8$17eb3104(final int returnValue, JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChange$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$9$f5841317(final short returnValue, JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChange$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$10$e3c940b(final byte returnValue, JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChange$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    /**
     * For void methods, so exit is called without a value.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$11$96b80ff(JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChange$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }
    
    // Residues of the if() pointcuts: trace only while the logger is enabled
    public final static boolean ajc$if_2480() {return isLoggable;}
    /**
     * Every residue returns the one flag, so all of them reflect the latest entry check.
     */
    public final static boolean ajc$if_2481() {return isLoggable;}
    public final static boolean ajc$if_2482() {return isLoggable;}
    public final static boolean ajc$if_2483() {return isLoggable;}
    public final static boolean ajc$if_2484() {return isLoggable;}
    public final static boolean ajc$if_2485() {return isLoggable;}
    public final static boolean ajc$if_2486() {return isLoggable;}
    public final static boolean ajc$if_2487() {return isLoggable;}
    public final static boolean ajc$if_2488() {return isLoggable;}
    public final static boolean ajc$if_2489() {return isLoggable;}
            
    /**
     * Throws NoAspectBoundException naming this aspect and carrying initFailureCause when the
     * singleton was never created.
     */
    public static ServiceEnforcementChangeEntryExit aspectOf() {
	if(ajc$perSingletonInstance == null) {
		throw new NoAspectBoundException("com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit",initFailureCause);
	}	
	return  ajc$perSingletonInstance;
    }
	
    /**
     * Returns the same answer as checking whether aspectOf would succeed, without throwing.
     */
    public static boolean hasAspect() {

      	if(ajc$perSingletonInstance != null) {
		return true;
	}
	return false;
    }

  /**
   * Called only from the static initializer's try block, so a failure here is recorded rather than
   * propagated.
   */
  private static void ajc$postClinit() {
    	ajc$perSingletonInstance = new ServiceEnforcementChangeEntryExit();
  }

}
