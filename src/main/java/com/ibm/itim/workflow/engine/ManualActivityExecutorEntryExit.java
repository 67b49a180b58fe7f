/*
 * Records DEBUG_MAX trace entries and exits for ManualActivityExecutor through a PDLogger kept in
 * a static field of that class, which this class reads and writes through its dispatch methods.
 * The before method asks the logger whether DEBUG_MAX is on, stores the answer in the static
 * isLoggable flag and, if it is on, logs the entry with the join point's arguments. The ajc$if
 * methods return that stored flag, and the afterReturning methods log an exit with the returned
 * value. The logger must be installed by the interFieldInit method before any entry is logged, and
 * the single instance is built in the static initializer and handed out by aspectOf.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Trace aspect for ManualActivityExecutor: logs method entries and exits at
 * DEBUG_MAX through the trace logger held by the target class.
 */
@SuppressWarnings("all")
public class ManualActivityExecutorEntryExit {
    /**
     * One flag shared by every thread and every traced method of the target class: each call of
     * the before method overwrites it, and the ajc$if methods read back whatever value the most
     * recent call on any thread left here.
     */
    private static boolean isLoggable;
    
    /**
     * Queries the logger once per entry and keeps the answer in isLoggable, so later exit checks
     * need not ask the logger again. If the logger field is still null because interFieldInit has
     * not run, the isLoggable call throws NullPointerException.
     */
    public void ajc$before$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$1$cd102c33(JoinPoint jp){
    	isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ManualActivityExecutor$__TRC().isLoggable(Level.DEBUG_MAX);
    	if( isLoggable ){
    		Signature sig = jp.getSignature();
    		// Passes the declaring class's fully qualified name, the method name and the argument
    		// array; nothing is built when DEBUG_MAX is off.
    		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ManualActivityExecutor$__TRC().entry(Level.DEBUG_MAX, 
    			sig.getDeclaringType().getName(), sig.getName(),	jp.getArgs());
     	}
    }
    
    /**
     * Exit logging for methods that return a reference, including a null result. Unlike the entry
     * method it does not test the level itself, so the caller decides whether to call it.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$2$c29bdfb4(Object o, JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ManualActivityExecutor$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(),sig.getName(),o);
    }
    
    /**
     * This overload and the ones that follow, down to the byte version, differ only in the
     * primitive type of the result passed to exit, so a method of any primitive return type has a
     * matching exit call.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$3$8e3a0ceb(boolean b, JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ManualActivityExecutor$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(), sig.getName(), b);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ManualActivityExecutor$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(), sig.getName(), c);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ManualActivityExecutor$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(), sig.getName(), d);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$6$541d1137(float f, JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ManualActivityExecutor$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(), sig.getName(), f);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$7$7da11117(long l, JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ManualActivityExecutor$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(), sig.getName(), l);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$8$17eb3104(int i, JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ManualActivityExecutor$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(), sig.getName(), i);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$9$f5841317(short s, JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ManualActivityExecutor$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(), sig.getName(), s);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$10$e3c940b(byte b, JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ManualActivityExecutor$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(), sig.getName(), b);
    }

    /**
     * Used for methods with no return value: the exit is logged with the signature alone.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$11$96b80ff(JoinPoint.StaticPart jpsp){
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ManualActivityExecutor$__TRC().exit(Level.DEBUG_MAX, 
			sig.getDeclaringType().getName(), sig.getName());
    }
    	
    /**
     * Keeps any throwable raised while building the singleton, so aspectOf can report it as the
     * cause later.
     */
    private static Throwable initFailureCause;
    
    static {         
        // Catching everything here means a failure in postClinit does not fail class
        // initialization. The instance simply stays null and aspectOf throws
        // NoAspectBoundException instead.
        try {             
            isLoggable = false;
            postClinit();
        } catch (Throwable t) {
            initFailureCause = t;
        }
   }
   
    /**
     * Caches the ManualActivityExecutor Class after the first lookup so later calls skip
     * Class.forName.
     */
    static Class targetClass;
    
    /**
     * Installs the trace logger for ManualActivityExecutor into that class's static field. It must
     * run before the first entry is logged, and a class that cannot be found by name surfaces as
     * NoClassDefFoundError.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ManualActivityExecutor$__TRC() {
        Class cls;
        Class scls = targetClass;
        if (scls == null) {
            try {
                cls = Class.forName("com.ibm.itim.workflow.engine.ManualActivityExecutor");
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
            targetClass = cls;
        }
        else {
            cls = scls;
        }
        // Each call fetches the logger from JLogUtil again and replaces the stored one, even when
        // the Class came from the cache.
        ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ManualActivityExecutor$__TRC(JLogUtil.getTraceLogger(cls));
    }

    /**
     * Reads the logger straight from the ManualActivityExecutor field; this returns null until
     * interFieldInit has run.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ManualActivityExecutor$__TRC() {
        return ManualActivityExecutor.ajc$interField$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$__TRC;
    }
    
    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$com_ibm_itim_workflow_engine_ManualActivityExecutor$__TRC(PDLogger newLogger) {
        ManualActivityExecutor.ajc$interField$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$__TRC = newLogger;
    }
    
    /**
     * Set once in postClinit, and left null only if that construction threw.
     */
    public static ManualActivityExecutorEntryExit ajc$perSingletonInstance;

    /**
     * Returns the single shared instance used for every advice call, or throws with the saved
     * initialization cause attached.
     */
    public static ManualActivityExecutorEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException(
                "com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit",
                initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Unlike aspectOf, this reports a failed initialization as false rather than throwing.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        }
        return false;
    }
    
    /**
     * This method and the nine that follow all return the same isLoggable flag, so each gives the
     * result of the most recent entry check.
     */
    public static final boolean ajc$if_280() {
        return isLoggable;
    }

    public static final boolean ajc$if_281() { 
        return isLoggable;
    }

    public static final boolean ajc$if_282() {
        return isLoggable;
    }

    public static final boolean ajc$if_283() { 
        return isLoggable;
    }

    public static final boolean ajc$if_284() { 
        return isLoggable;
    }

    public static final boolean ajc$if_285() { 
        return isLoggable;
    }

    public static final boolean ajc$if_286() { 
        return isLoggable;
    }

    public static final boolean ajc$if_287() { 
        return isLoggable;
    }

    public static final boolean ajc$if_288() { 
        return isLoggable;
    }

    public static final boolean ajc$if_289() { 
        return isLoggable;
    }

    /**
     * Runs from the static initializer after isLoggable has been reset to false. An exception here
     * is captured in initFailureCause.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new ManualActivityExecutorEntryExit();
    }
}
