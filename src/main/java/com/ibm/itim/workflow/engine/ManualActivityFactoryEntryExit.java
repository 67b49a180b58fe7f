/*
 * Records DEBUG_MAX trace entries and exits for ManualActivityFactory through a PDLogger stored in
 * a static field of that class. Each call of getManualActivity first reaches the before method,
 * which saves whether DEBUG_MAX is on in isLoggable and logs the entry. getManualActivity then
 * checks that flag through ajc$if_120 and, if it is true, calls the Object afterReturning method
 * to log the result. ManualActivityFactory's static initializer installs the logger through
 * interFieldInit, and this class's own static initializer creates the singleton returned by
 * aspectOf.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Trace aspect for ManualActivityFactory: logs method entries and exits at
 * DEBUG_MAX through the trace logger held by the target class.
 */
@SuppressWarnings("all")
public class ManualActivityFactoryEntryExit {
    /**
     * Static and shared by all calls and threads: the before method rewrites it on every entry,
     * and getManualActivity reads it through ajc$if_120 just before returning.
     */
    private static boolean isLoggable;
    
    /**
     * Asks the logger for the level on each entry rather than once, so a change to the trace level
     * takes effect on the next call. A null logger makes this throw NullPointerException.
     */
    public void ajc$before$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$1$cd102c33(JoinPoint jp){
    	isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$com_ibm_itim_workflow_engine_ManualActivityFactory$__TRC().isLoggable(Level.DEBUG_MAX);
    	if( isLoggable ){
    		Signature sig = jp.getSignature();
    		// For getManualActivity("RFI") this logs
    		// com.ibm.itim.workflow.engine.ManualActivityFactory, getManualActivity and the
    		// one-element array holding "RFI".
    		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$com_ibm_itim_workflow_engine_ManualActivityFactory$__TRC().entry(Level.DEBUG_MAX, 
    			sig.getDeclaringType().getName(), sig.getName(),	jp.getArgs());
     	}
    }
    
    /**
     * The overload getManualActivity uses: after the "RFI" call above, o is the new
     * ManualActivityRFI. It does no level check of its own, so the caller must test the flag
     * first.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$2$c29bdfb4(Object o, JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$com_ibm_itim_workflow_engine_ManualActivityFactory$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(),sig.getName(),o);
    }
    
    /**
     * This and the following overloads, through the byte version, each forward one primitive
     * return type to exit; ManualActivityFactory calls none of them.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$3$8e3a0ceb(boolean b, JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$com_ibm_itim_workflow_engine_ManualActivityFactory$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(), sig.getName(), b);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$com_ibm_itim_workflow_engine_ManualActivityFactory$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(), sig.getName(), c);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$com_ibm_itim_workflow_engine_ManualActivityFactory$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(), sig.getName(), d);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$6$541d1137(float f, JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$com_ibm_itim_workflow_engine_ManualActivityFactory$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(), sig.getName(), f);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$7$7da11117(long l, JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$com_ibm_itim_workflow_engine_ManualActivityFactory$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(), sig.getName(), l);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$8$17eb3104(int i, JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$com_ibm_itim_workflow_engine_ManualActivityFactory$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(), sig.getName(), i);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$9$f5841317(short s, JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$com_ibm_itim_workflow_engine_ManualActivityFactory$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(), sig.getName(), s);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$10$e3c940b(byte b, JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$com_ibm_itim_workflow_engine_ManualActivityFactory$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(), sig.getName(), b);
    }

    /**
     * Exit for methods with no return value, logged with the signature alone.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$11$96b80ff(JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$com_ibm_itim_workflow_engine_ManualActivityFactory$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(), sig.getName());
    }
    	
    /**
     * Saves the throwable from a failed singleton construction so aspectOf can attach it as the
     * cause.
     */
    private static Throwable initFailureCause;
    
    static {         
        // Catching everything keeps class initialization from failing; a failure leaves the
        // instance null, and aspectOf reports it later.
        try {             
            isLoggable = false;
            postClinit();
        } catch (Throwable t) {
            initFailureCause = t;
        }
   }
    
    /**
     * Caches the ManualActivityFactory Class after the first lookup by name.
     */
    static Class targetClass;
    
    /**
     * Called from ManualActivityFactory's static initializer. It resolves the Class, caching it in
     * targetClass, and turns a failed lookup into NoClassDefFoundError.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$com_ibm_itim_workflow_engine_ManualActivityFactory$__TRC() {
        Class cls;
        Class scls = targetClass;
        if (scls == null) {
            try {
                cls = Class.forName("com.ibm.itim.workflow.engine.ManualActivityFactory");
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
            targetClass = cls;
        }
        else {
            cls = scls;
        }
        // Every call fetches a logger from JLogUtil again and overwrites the stored field, even
        // when the Class came from the cache.
        ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$com_ibm_itim_workflow_engine_ManualActivityFactory$__TRC(JLogUtil.getTraceLogger(cls));
    }

    /**
     * Returns null until interFieldInit has stored a logger.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$com_ibm_itim_workflow_engine_ManualActivityFactory$__TRC() {
        return ManualActivityFactory.ajc$interField$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$__TRC;
    }
    
    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$com_ibm_itim_workflow_engine_ManualActivityFactory$__TRC(PDLogger newLogger) {
        ManualActivityFactory.ajc$interField$com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit$__TRC = newLogger;
    }
    
    /**
     * Assigned once by postClinit, and left null only if that construction threw.
     */
    public static ManualActivityFactoryEntryExit ajc$perSingletonInstance;
    
    /**
     * getManualActivity calls this on every entry and on each logged exit, so a failed
     * initialization makes each call throw NoAspectBoundException with the saved cause.
     */
    public static ManualActivityFactoryEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException(
                "com_ibm_itim_workflow_engine_ManualActivityFactoryEntryExit",
                initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets a caller test for the instance without the exception that aspectOf would throw.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        }
        return false;
    }
    
    /**
     * ManualActivityFactory uses this check to decide whether to log the exit; the nine methods
     * after it return the same flag.
     */
    public static final boolean ajc$if_120() {
        return isLoggable;
    }

    public static final boolean ajc$if_121() { 
        return isLoggable;
    }

    public static final boolean ajc$if_122() {
        return isLoggable;
    }

    public static final boolean ajc$if_123() { 
        return isLoggable;
    }

    public static final boolean ajc$if_124() { 
        return isLoggable;
    }

    public static final boolean ajc$if_125() { 
        return isLoggable;
    }

    public static final boolean ajc$if_126() { 
        return isLoggable;
    }

    public static final boolean ajc$if_127() { 
        return isLoggable;
    }

    public static final boolean ajc$if_128() { 
        return isLoggable;
    }

    public static final boolean ajc$if_129() { 
        return isLoggable;
    }

    /**
     * Runs from the static initializer right after isLoggable has been reset to false.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new ManualActivityFactoryEntryExit();
    }
}
