/*
 * Traces entry and exit of ExecutionContext methods at DEBUG_MAX through a PDLogger kept in a
 * static field of ExecutionContext, which this class reads and writes through its two dispatch
 * methods. One instance is created during static initialization and handed out by aspectOf(). The
 * before method tests the logger level, stores the answer in the shared static isLoggable, and
 * logs the method name and arguments; the ajc$if_ guards later return that same flag. Exit logging
 * has one variant per return type, each passing the returned value (or nothing, for void) to the
 * logger.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/*
 * Aspect to trace method entries and exits of ExecutionContext.
 */
public class ExecutionContextEntryExit {

	// Initializes the trace logger introduced on ExecutionContext
	public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$com_ibm_itim_workflow_engine_ExecutionContext$__TRC() {
		// Reuses the cached Class if an earlier call already looked it up; otherwise it loads the
		// class by name and caches it in contextClass.
		Class lClass = contextClass;
		if (lClass == null) {
			try {
				lClass = Class.forName("com.ibm.itim.workflow.engine.ExecutionContext");
			} catch (ClassNotFoundException e) {
				// A missing class surfaces as NoClassDefFoundError, an Error, so callers need not
				// handle a checked exception, and the logger field is left unset.
				throw new NoClassDefFoundError(e.getMessage());
			}
			contextClass = lClass;
		}
		// The logger is obtained for ExecutionContext, not for this class, so the trace lines are
		// attributed to ExecutionContext.
		ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$com_ibm_itim_workflow_engine_ExecutionContext$__TRC(JLogUtil.getTraceLogger(lClass));
	}
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$com_ibm_itim_workflow_engine_ExecutionContext$__TRC() {
		// Every advice method here calls a method on the value returned, so this field has to be
		// set, as by the init method above, before any advice runs.
		return ExecutionContext.ajc$interField$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$__TRC;
	}
	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$com_ibm_itim_workflow_engine_ExecutionContext$__TRC(PDLogger value) {
		ExecutionContext.ajc$interField$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$__TRC = value;
	}
	
    /**
     * Shared by every thread and every traced call: each before call overwrites it, and the
     * ajc$if_ guards read whatever value was stored last.
     */
    private static boolean isLoggable = false;
    /**
     * Holds whatever postClinit threw, so aspectOf can report it as the cause; it stays null when
     * initialization succeeded.
     */
    private static Throwable initFailureCause;
    
    static {
    	// Static initializers run in textual order, so isLoggable is already false here; catching
    	// Throwable keeps a failure from aborting class loading and leaves the instance null for
    	// aspectOf to report.
    	try {
    		postClinit();
    	} catch (Throwable e) {
    		initFailureCause = e;
    	}
    }

	public void ajc$before$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$1$cd102c33(JoinPoint thisJoinPoint){
        // Tests the level once per entry and keeps the result in the static flag, so the exit
        // guards can reuse it without asking the logger again.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$com_ibm_itim_workflow_engine_ExecutionContext$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            // getDeclaringType().getName() gives the fully qualified class name and getName() the
            // bare method name; both are passed to entry() along with the argument array.
            Signature signature = thisJoinPoint.getSignature();
            //method entered in aspect specific log
            ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$com_ibm_itim_workflow_engine_ExecutionContext$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                   signature.getName(), thisJoinPoint.getArgs());
        }
    }

	/**
	 * Exit for methods returning an object, whose reference is logged as is. Unlike the before
	 * method, this does not test the level itself, so it logs whenever it is called.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$2$c29bdfb4(Object result, JoinPoint.StaticPart thisJoinPointStaticPart){
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$com_ibm_itim_workflow_engine_ExecutionContext$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), result);
    }
	
	/**
	 * Same exit logging for boolean results; the char, double, float, long, int, short and byte
	 * methods below differ only in the result type handed to exit().
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart thisJoinPointStaticPart){
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$com_ibm_itim_workflow_engine_ExecutionContext$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), result);
    }
	
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart thisJoinPointStaticPart){
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$com_ibm_itim_workflow_engine_ExecutionContext$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), result);
    }
	
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart thisJoinPointStaticPart){
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$com_ibm_itim_workflow_engine_ExecutionContext$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), result);
    }
	
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$6$541d1137(float result, JoinPoint.StaticPart thisJoinPointStaticPart){
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$com_ibm_itim_workflow_engine_ExecutionContext$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), result);
    }
	
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$7$7da11117(long result, JoinPoint.StaticPart thisJoinPointStaticPart){
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$com_ibm_itim_workflow_engine_ExecutionContext$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), result);
    }
	
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$8$17eb3104(int result, JoinPoint.StaticPart thisJoinPointStaticPart){
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$com_ibm_itim_workflow_engine_ExecutionContext$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), result);
    }
	
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$9$f5841317(short result, JoinPoint.StaticPart thisJoinPointStaticPart){
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$com_ibm_itim_workflow_engine_ExecutionContext$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), result);
    }
	
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart thisJoinPointStaticPart){
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$com_ibm_itim_workflow_engine_ExecutionContext$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), result);
    }
	
	/**
	 * Exit for void methods: no result exists, so the exit() overload without a value is used.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart){
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutionContextEntryExit$com_ibm_itim_workflow_engine_ExecutionContext$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName());
    }
    
    // Guards for the after-returning advice at the woven call sites
	public static final boolean ajc$if_50() {
		// Each guard returns the flag from the latest before call; for example, if the last entry
		// found DEBUG_MAX disabled, every guard returns false until another entry finds it
		// enabled.
		return isLoggable;
	}
	
	public static final boolean ajc$if_51() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_52() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_53() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_54() {
		return isLoggable;
	}
	
    public static final boolean ajc$if_55() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_56() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_57() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_58() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_59() {
		return isLoggable;
	}
	
//SINGLETON LOOKUP METHODS
    public static ExecutionContextEntryExit aspectOf() {
        // A null instance means postClinit failed or has not run; the exception carries the aspect
        // name and the stored initFailureCause, which is null if nothing was caught.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_workflow_engine_ExecutionContextEntryExit",
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        // Lets callers check for the instance without risking the NoAspectBoundException that
        // aspectOf throws.
        return (ajc$perSingletonInstance != null);
    }

    private static void postClinit() {
        // Called only from the static block, whose catch records any failure here.
        ajc$perSingletonInstance = new ExecutionContextEntryExit();
    }

    /**
     * Starts null and is filled by the first init call.
     */
    static Class contextClass;
    /**
     * Declared without an initializer, so the value set by the earlier static block is not
     * overwritten when initialization reaches this line.
     */
    public static ExecutionContextEntryExit ajc$perSingletonInstance;

}
