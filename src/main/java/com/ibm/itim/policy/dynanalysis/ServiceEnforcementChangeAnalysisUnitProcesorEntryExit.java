/*
 * Traces entry to and normal return from methods of ServiceEnforcementChangeAnalysisUnitProcesor
 * at Level.DEBUG_MAX, as a singleton AspectJ aspect whose PDLogger lives in a static field on that
 * target class. The static initializer builds the one instance, and aspectOf hands it out or
 * reports why it is missing. The interField init method looks up the target class by name, obtains
 * its trace logger and stores it there. The before advice records in the shared isLoggable flag
 * whether DEBUG_MAX is enabled, the ajc$if methods report that flag, and the afterReturning
 * variants log the value returned.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Has no instance fields; every flag and cache is static, so the single instance and every advice
 * call share them.
 */
public class ServiceEnforcementChangeAnalysisUnitProcesorEntryExit {
	/**
	 * Public no-argument constructor, which ajc$postClinit uses to create the singleton.
	 */
	public ServiceEnforcementChangeAnalysisUnitProcesorEntryExit() {
	}

	/**
	 * Result of the latest DEBUG_MAX check made by the before advice; it starts false, so the
	 * ajc$if methods return false until that advice has run once.
	 */
	private static boolean isLoggable = false;
	/**
	 * Keeps what the static initializer caught while creating the singleton, so aspectOf can
	 * attach it to NoAspectBoundException.
	 */
	private static Throwable initFailureCause;
	/**
	 * Set once during class initialization; it stays null only if ajc$postClinit threw, which is
	 * the condition hasAspect and aspectOf test.
	 */
	public static ServiceEnforcementChangeAnalysisUnitProcesorEntryExit ajc$perSingletonInstance;
    
    /**
     * Cache of the looked-up target class, so Class.forName runs only while this is still null.
     */
    static Class targetClass;

	static{
    // Catching Throwable keeps a constructor failure from aborting class initialization; the class
    // still loads and the failure shows up later through aspectOf.
    try{
    	isLoggable = false;
		ajc$postClinit();
	} catch(Throwable throwable){
		initFailureCause = throwable;
	}
    }

    
    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesor$__TRC() {
    	Class c = targetClass;
    	if ( c == null ) {
	    	try {
	    		// A lookup failure becomes NoClassDefFoundError carrying only the message of the
	    		// ClassNotFoundException, not the exception itself.
	    		c = Class.forName("com.ibm.itim.policy.dynanalysis.ServiceEnforcementChangeAnalysisUnitProcesor");
	    	} catch (ClassNotFoundException ex) {
	    		throw new NoClassDefFoundError(ex.getMessage());
	    	}
	    	targetClass = c;
    	}
    	// Gets the trace logger keyed to the target class rather than to this aspect, and stores
    	// it in the target's field through the set dispatcher.
    	ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesor$__TRC(com.ibm.itim.logging.JLogUtil.getTraceLogger(c));   
    }
    
    /**
     * Every advice method reads the logger through here on each call instead of keeping a local
     * copy, so a logger stored later is picked up at once.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesor$__TRC() {
    	return ServiceEnforcementChangeAnalysisUnitProcesor.ajc$interField$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$__TRC;    
    }
    
    /**
     * Within this class only the init method above writes the field through here.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesor$__TRC(PDLogger logger) {
    	ServiceEnforcementChangeAnalysisUnitProcesor.ajc$interField$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$__TRC = logger;
    }

    /**
     * Refreshes isLoggable on every advised entry; only when DEBUG_MAX is enabled does it log the
     * declaring type name, the method name and the argument array, which is why it takes the full
     * JoinPoint rather than only its StaticPart.
     */
    public void ajc$before$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesor$__TRC().isLoggable(Level.DEBUG_MAX);

    	if(isLoggable) {
        	Signature signature = thisJoinPoint.getSignature();          
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesor$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
    	}
    }

    /**
     * Variant for methods that return a reference: a call returning a String logs exit with the
     * declaring class name, the method name and that String, and makes no level check of its own.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$2$c29bdfb4(Object returnValue, JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesor$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    /**
     * The boolean, char, double, float, long, int, short and byte variants repeat this body and
     * differ only in parameter type, so each primitive return type has its own advice method.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$3$8e3a0ceb(final boolean returnValue, JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesor$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$4$d4b5197d(final char returnValue, JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesor$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$5$72ba8b62(final double returnValue, JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesor$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$6$541d1137(final float returnValue, JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesor$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$7$7da11117(final long returnValue, JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesor$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$8$17eb3104(final int returnValue, JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesor$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$9$f5841317(final short returnValue, JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesor$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$10$e3c940b(final byte returnValue, JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesor$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    /**
     * Variant for void methods: exit gets only the class and method names, with no value argument.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$11$96b80ff(JoinPoint.StaticPart st) {
	Signature signature = st.getSignature();    
      	ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesor$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }
    
    // Residues of the if() pointcuts: trace only while the logger is enabled
    public final static boolean ajc$if_2500() {return isLoggable;}
    /**
     * All ten methods return the same static flag, so each of them sees whatever the most recent
     * before advice stored.
     */
    public final static boolean ajc$if_2501() {return isLoggable;}
    public final static boolean ajc$if_2502() {return isLoggable;}
    public final static boolean ajc$if_2503() {return isLoggable;}
    public final static boolean ajc$if_2504() {return isLoggable;}
    public final static boolean ajc$if_2505() {return isLoggable;}
    public final static boolean ajc$if_2506() {return isLoggable;}
    public final static boolean ajc$if_2507() {return isLoggable;}
    public final static boolean ajc$if_2508() {return isLoggable;}
    public final static boolean ajc$if_2509() {return isLoggable;}
            
    /**
     * A null instance here means class initialization caught an error, and that cause travels
     * inside the NoAspectBoundException.
     */
    public static ServiceEnforcementChangeAnalysisUnitProcesorEntryExit aspectOf() {
	if(ajc$perSingletonInstance == null) {
		throw new NoAspectBoundException("com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit",initFailureCause);
	}	
	return  ajc$perSingletonInstance;
    }
	
    /**
     * Tests without throwing the same condition that aspectOf guards against.
     */
    public static boolean hasAspect() {

      	if(ajc$perSingletonInstance != null) {
		return true;
	}
	return false;
    }

  /**
   * Runs inside the try of the static initializer, so an exception from the constructor ends up in
   * initFailureCause.
   */
  private static void ajc$postClinit() {
    	ajc$perSingletonInstance = new ServiceEnforcementChangeAnalysisUnitProcesorEntryExit();
  }

}
