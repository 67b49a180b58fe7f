/*
 * Provides entry and exit tracing for ReconEntryHandlerFactoryLookup through one shared instance
 * that the static block builds; if that setup throws, the cause is kept and aspectOf reports it
 * instead. The trace logger lives in a public static field on ReconEntryHandlerFactoryLookup,
 * filled by the init method that class calls from its own static block. Each traced method first
 * calls the before method, which checks whether DEBUG_MAX is loggable, stores the answer in
 * isLoggable and logs the entry. Before returning, the method asks an ajc$if method for that
 * stored flag and, only if it is true, calls the matching afterReturning method to log the result.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ReconEntryHandlerFactoryLookupEntryExit{
     
    /**
     * Written only by the before method and read by every ajc$if method; it starts false, so an
     * exit check made before any entry call skips exit logging.
     */
    private static boolean isLoggable;

    /**
     * Returns the instance built by postClinit; when static setup failed the instance is null, and
     * the exception carries the recorded cause.
     */
    public static ReconEntryHandlerFactoryLookupEntryExit aspectOf(){
    	if(ajc$perSingletonInstance == null){
    		throw new NoAspectBoundException("com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit",ajc$initFailureCause);
            
		}
    	return ajc$perSingletonInstance;
    }
	/**
	 * Lets a caller test for the instance without triggering the exception that aspectOf throws
	 * when setup failed.
	 */
	public static boolean hasAspect(){
		if(ajc$perSingletonInstance != null) return true;
		else return false;
	}
	/**
	 * Stays null when static setup succeeds.
	 */
	private static Throwable ajc$initFailureCause;
	public static ReconEntryHandlerFactoryLookupEntryExit ajc$perSingletonInstance;

    /**
     * Sets the trace logger of ReconEntryHandlerFactoryLookup. 
     */
    public static void ajc$interFieldInit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookup$__TRC() {
            // Gets the logger for ReconEntryHandlerFactoryLookup and stores it on that class,
            // which calls this after building its join point parts, so the field is set before any
            // of its traced methods run.
            ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookup$__TRC(JLogUtil.getTraceLogger(ReconEntryHandlerFactoryLookup.class));
            
    }	
    
    static {
        // Catching every Throwable keeps class loading from failing here; the failure shows up
        // later, when aspectOf is called.
        try {
            isLoggable = false;
                  
            postClinit();
        } catch (Throwable tmp) {
            ajc$initFailureCause = tmp;
        }
    } 
    /**
     * Gets the trace logger stored on ReconEntryHandlerFactoryLookup. 
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookup$__TRC() {
        // Requires the init method to have run first, since the field is null until then.
        return ReconEntryHandlerFactoryLookup.ajc$interField$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$__TRC;
    }
    /**
     * Stores the trace logger on ReconEntryHandlerFactoryLookup. 
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookup$__TRC(PDLogger logger) {
        ReconEntryHandlerFactoryLookup.ajc$interField$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$__TRC = logger;
    }

    
    public  void ajc$before$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$1$cd102c33(JoinPoint thisJoinPoint){   
        // The level check is redone on each entry and kept for the exit check that follows, so a
        // level change between calls is picked up.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookup$__TRC().isLoggable(Level.DEBUG_MAX);       
        
        if (isLoggable) {
            // Entry records the declaring type name, the method name and the call's arguments:
            // none for getReconEntryHandler, the service entity for isHRFeed.
            Signature signature = thisJoinPoint.getSignature();   
             ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookup$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs()); 
        }
    }
    
    /**
     * Logs unconditionally; getReconEntryHandler guards the call with ajc$if_2200 and passes the
     * handler it is about to return.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$2$c29bdfb4(Object returning, JoinPoint.StaticPart staticpart){   
        Signature signature = staticpart.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookup$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), (Object) returning);
    }
    
    /**
     * The boolean form isHRFeed uses, guarded by ajc$if_2201, to log whether the profile name
     * matched.
     */
    public  void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$3$8e3a0ceb(boolean returning, JoinPoint.StaticPart staticpart){   
        Signature signature = staticpart.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookup$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returning);
    }
    
    /**
     * Same as the boolean form except for the type of the returned value; the double, float, long,
     * int, short and byte forms below follow the same pattern.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$4$d4b5197d(char returning, JoinPoint.StaticPart staticpart){   
        Signature signature = staticpart.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookup$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returning);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$5$72ba8b62(double returning, JoinPoint.StaticPart staticpart){   
        Signature signature = staticpart.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookup$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returning);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$6$541d1137(float returning, JoinPoint.StaticPart staticpart){   
        Signature signature = staticpart.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookup$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returning);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$7$7da11117(long returning, JoinPoint.StaticPart staticpart){   
        Signature signature = staticpart.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookup$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returning);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$8$17eb3104(int returning, JoinPoint.StaticPart staticpart){   
        Signature signature = staticpart.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookup$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returning);    	
    }
    
    public  void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$9$f5841317(short returning, JoinPoint.StaticPart staticpart){   
        Signature signature = staticpart.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookup$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returning);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$10$e3c940b(byte returning, JoinPoint.StaticPart staticpart){   
        Signature signature = staticpart.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookup$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returning);    	
    }
    
    /**
     * Form for a method with no return value; it calls the exit overload that takes only class and
     * method names.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$11$96b80ff(JoinPoint.StaticPart staticpart){   
        Signature signature = staticpart.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_mediation_ReconEntryHandlerFactoryLookup$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());    	
    }    
	    
    /**
     * Returns whatever the latest before call stored; getReconEntryHandler calls isHRFeed in
     * between, which recomputes the flag with the same DEBUG_MAX check before this guard is read.
     */
    public static final boolean ajc$if_2200() {
    	return isLoggable;
    }
    public static final boolean ajc$if_2201() {
    	return isLoggable;
    }
    /**
     * Like the guards above, this and the ones below return the same shared flag.
     */
    public static final boolean ajc$if_2202() {
    	return isLoggable;
    }
    public static final boolean ajc$if_2203() {
    	return isLoggable;
    }
    public static final boolean ajc$if_2204() {
    	return isLoggable;
    }
    public static final boolean ajc$if_2205() {
    	return isLoggable;
    }
    public static final boolean ajc$if_2206() {
    	return isLoggable;
    }
    public static final boolean ajc$if_2207() {
    	return isLoggable;
    }
    public static final boolean ajc$if_2208() {
    	return isLoggable;
    }
    public static final boolean ajc$if_2209() {
    	return isLoggable;
    }
   
    /**
     * Runs inside the static block's try, after isLoggable is set, so if construction throws, the
     * instance stays null and the cause is recorded.
     */
    private static void postClinit() {
    	ajc$perSingletonInstance = new ReconEntryHandlerFactoryLookupEntryExit();
    }
 }
