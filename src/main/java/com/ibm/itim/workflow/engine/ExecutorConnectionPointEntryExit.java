/*
 * Traces entry to and exit from the methods of ExecutorConnectionPoint through a trace logger kept
 * in a static field on that class. The before advice asks the logger whether DEBUG_MAX is enabled,
 * stores the answer in the shared isLoggable flag and, if enabled, logs the method name and
 * arguments. The after-returning advices log the method name and the returned value, with one
 * variant for Object, one for each of the eight primitive types and one for void. The ajc$if
 * methods expose the stored flag, and aspectOf hands out the single instance created during class
 * initialization. The logger field must be set by the inter-field initializer before any advice
 * runs, because every advice dereferences it.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry/exit tracing aspect for ExecutorConnectionPoint, in its woven form.
 * The ajc$ members are called by name from the woven classes.
 */
public class ExecutorConnectionPointEntryExit {
    
    /**
     * Set by the before advice on every traced call and read by all ten ajc$if methods; because it
     * is static, one value is shared by every thread and every ExecutorConnectionPoint instance.
     */
    private static boolean isLoggable;
    /**
     * Holds whatever the static initializer caught, so aspectOf can report it as the cause when
     * the singleton is missing.
     */
    private static Throwable initFailureCause;
    /**
     * Stays null only if ajc$postClinit failed during class initialization; both hasAspect and
     * aspectOf depend on this null check.
     */
    public static ExecutorConnectionPointEntryExit ajc$perSingletonInstance;
    
    /**
     * Resolved lazily by the field initializer and reused afterwards; if the lookup throws, the
     * field stays null and the next call tries again.
     */
    static Class connectionPointClass;
    
    static {
        // A failure here is caught rather than propagated, so the class still loads and the
        // failure appears later as NoAspectBoundException from aspectOf.
        try {
            // Tracing starts disabled and stays that way until the first before advice asks the
            // logger.
            isLoggable = false;
            ajc$postClinit();
        } catch (Throwable ex) {
            initFailureCause = ex;
        }
    }
    
    /**
     * Initializes the trace logger field introduced into ExecutorConnectionPoint.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$com_ibm_itim_workflow_engine_ExecutorConnectionPoint$__TRC() {
	    // The null check caches the Class object, so only the first successful call pays for the
	    // lookup.
	    if (connectionPointClass == null) {
	        try {
	            connectionPointClass = Class.forName("com.ibm.itim.workflow.engine.ExecutorConnectionPoint");
	        }catch (ClassNotFoundException ex) {
	            // Turns the checked lookup failure into an unchecked error, so this method needs
	            // no throws clause and the failure is still not ignored.
	            throw new NoClassDefFoundError(ex.getMessage());
	        }
	    }
	    // The logger is requested for ExecutorConnectionPoint's Class and written into that
	    // class's static field through the set dispatch.
	    ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$com_ibm_itim_workflow_engine_ExecutorConnectionPoint$__TRC(
	            JLogUtil.getTraceLogger(connectionPointClass));
    }
    
   /**
    * Every advice reads the logger through this getter, so all of them use the same static field
    * on ExecutorConnectionPoint.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$com_ibm_itim_workflow_engine_ExecutorConnectionPoint$__TRC() {
	    return ExecutorConnectionPoint.ajc$interField$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$__TRC;
    }

   public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$com_ibm_itim_workflow_engine_ExecutorConnectionPoint$__TRC(PDLogger logger) {
	    ExecutorConnectionPoint.ajc$interField$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$__TRC = logger;
    }
   
   /**
    * Queries the logger first and stores the answer in isLoggable before logging, so the ajc$if
    * methods afterwards return the level decision made on the most recent entry. Only this advice
    * takes the full JoinPoint, because it needs the arguments; the exit advices need only the
    * static signature.
    */
   public void ajc$before$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$com_ibm_itim_workflow_engine_ExecutorConnectionPoint$__TRC()
                .isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            // The declaring type name and the method name identify the call, and getArgs supplies
            // the argument values in declaration order.
            Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$com_ibm_itim_workflow_engine_ExecutorConnectionPoint$__TRC()
                .entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                thisJoinPoint.getArgs());
        }
    }
    
    /**
     * For an Object result, the returned reference, which may be null, is passed to the logger
     * together with the declaring type name and the method name.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$2$c29bdfb4(Object returnValue,
            StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$com_ibm_itim_workflow_engine_ExecutorConnectionPoint$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
   /**
    * This and the following variants differ from the Object one only in the type of returnValue:
    * boolean, char, double, float, long, int, short and byte in turn.
    */
   public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$3$8e3a0ceb(boolean returnValue,
            StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$com_ibm_itim_workflow_engine_ExecutorConnectionPoint$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
   public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$4$d4b5197d(char returnValue,
            StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$com_ibm_itim_workflow_engine_ExecutorConnectionPoint$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
   public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$5$72ba8b62(double returnValue,
            StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$com_ibm_itim_workflow_engine_ExecutorConnectionPoint$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
   public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$6$541d1137(float returnValue,
            StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$com_ibm_itim_workflow_engine_ExecutorConnectionPoint$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
   public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$7$7da11117(long returnValue,
            StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$com_ibm_itim_workflow_engine_ExecutorConnectionPoint$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
   public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$8$17eb3104(int returnValue,
            StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$com_ibm_itim_workflow_engine_ExecutorConnectionPoint$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
   public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$9$f5841317(short returnValue,
            StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$com_ibm_itim_workflow_engine_ExecutorConnectionPoint$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
   public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$10$e3c940b(byte returnValue,
            StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$com_ibm_itim_workflow_engine_ExecutorConnectionPoint$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }

   /**
    * A void method has no value to pass, so this variant calls the exit overload that takes only
    * the type and method names.
    */
   public void ajc$afterReturning$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$11$96b80ff(StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit$com_ibm_itim_workflow_engine_ExecutorConnectionPoint$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    // pointcut conditions: trace only while the logger is enabled
    public static final boolean ajc$if_140() {
		// Returns the flag set by the most recent before advice, and the other nine ajc$if methods
		// return the same flag.
		return isLoggable;
	}

    public static final boolean ajc$if_141() {
		return isLoggable;
	}

	public static final boolean ajc$if_142() {
		return isLoggable;
	}

	public static final boolean ajc$if_143() {
		return isLoggable;
	}

	public static final boolean ajc$if_144() {
		return isLoggable;
	}

	public static final boolean ajc$if_145() {
		return isLoggable;
	}

	public static final boolean ajc$if_146() {
		return isLoggable;
	}

	public static final boolean ajc$if_147() {
		return isLoggable;
	}

	public static final boolean ajc$if_148() {
		return isLoggable;
	}

	public static final boolean ajc$if_149() {
		return isLoggable;
	}
    
   /**
    * Aspect constructor for AspectJ Java programs
    */
   public ExecutorConnectionPointEntryExit() {
   }
    
   /**
    * Throws NoAspectBoundException carrying initFailureCause when the static initializer failed to
    * create the instance; otherwise it always returns the same singleton.
    */
   public static ExecutorConnectionPointEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException(
                "com_ibm_itim_workflow_engine_ExecutorConnectionPointEntryExit", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }
    
   /**
    * Lets callers test for the singleton without the exception aspectOf would throw.
    */
   public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }
    
   /**
    * Called once from the static initializer, which stores anything this throws in
    * initFailureCause.
    */
   private static void ajc$postClinit() {
        ajc$perSingletonInstance = new ExecutorConnectionPointEntryExit();
    }
}
