/*
 * Provides entry and exit tracing for HumanResourceEntity through one shared instance that the
 * class's static initializer creates. The trace logger lives in a public static field on
 * HumanResourceEntity and is read and written only through the get and set dispatch methods here.
 * HumanResourceEntity's static block sets that logger, and only then can its methods call the
 * before-advice. The before-advice stores in a static flag whether DEBUG_MAX is enabled, and logs
 * the entry if so. The caller checks that flag through ajc$if_430 and, when it is true, calls the
 * after-returning method that logs the result.
 */
package com.ibm.itim.workflow.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class HumanResourceEntityEntryExit {
	
	/**
	 * Set on method entry to whether the trace logger is enabled at the DEBUG_MAX level.
	 */
	private static boolean isLoggable = false;
	
	/**
	 * The cause of the initializer failure, if any.
	 */
	private static Throwable initFailureCause;
	static {
		try {
			// If postClinit throws, the Throwable is kept instead of failing class loading, so a
			// later aspectOf call reports it as the cause of NoAspectBoundException.
			postClinit();
		} catch (Throwable ex) {
			initFailureCause = ex;			
		}
	}	
	
	
    /* (non-Javadoc)
     * Creates a trace logger for com.ibm.itim.workflow.model.HumanResourceEntity.
     */    
	public static void ajc$interFieldInit$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$com_ibm_itim_workflow_model_HumanResourceEntity$__TRC() {
		// The Class is cached in humanResourceEntityClass, so it is looked up by name only on the
		// first call. A ClassNotFoundException is rethrown as NoClassDefFoundError with the same
		// message.
		Class targetClass = humanResourceEntityClass;
		if (targetClass == null) {
			try {
				targetClass = Class.forName("com.ibm.itim.workflow.model.HumanResourceEntity");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			humanResourceEntityClass = targetClass;
		}
		// The new logger goes into HumanResourceEntity's static field, and every later get
		// dispatch reads that field. Advice that runs before this call would get a null logger.
		ajc$interFieldSetDispatch$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$com_ibm_itim_workflow_model_HumanResourceEntity$__TRC(JLogUtil.getTraceLogger(targetClass));
    }	
    
    /* (non-Javadoc)
     * Gets the trace logger for com.ibm.itim.workflow.model.HumanResourceEntity.
     */    
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$com_ibm_itim_workflow_model_HumanResourceEntity$__TRC() {
		return HumanResourceEntity.ajc$interField$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$__TRC;
    }
    	
    /* (non-Javadoc)
     * Sets the trace logger for com.ibm.itim.workflow.model.HumanResourceEntity.
     * 	@param log The logger to use.
     */    
	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$com_ibm_itim_workflow_model_HumanResourceEntity$__TRC(PDLogger log) {
		HumanResourceEntity.ajc$interField$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$__TRC = log;
    }	
    
    
	public void ajc$before$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$1$cd102c33(final JoinPoint thisJoinPoint) {
		// The static flag is overwritten on every entry, so an exit check reads whichever entry
		// ran last. For example, getAssignments calls getProcessManager, which updates the flag
		// again before getAssignments reaches its own exit check.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$com_ibm_itim_workflow_model_HumanResourceEntity$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			Signature sig = thisJoinPoint.getSignature();
			// The join point's arguments are logged with the declaring type and method name. For
			// getAssignments(processDesignId, activityDesignId) these are the two id strings; for
			// the no-argument methods the array is empty.
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$com_ibm_itim_workflow_model_HumanResourceEntity$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
		}
	}
	
	/**
	 * This method logs at DEBUG_MAX without checking isLoggable itself, so callers gate it with
	 * ajc$if_430, as HumanResourceEntity.traceExit does.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$2$c29bdfb4(final Object result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$com_ibm_itim_workflow_model_HumanResourceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
	}

	/**
	 * This does the same exit logging as the Object variant but takes a boolean result; the
	 * variants that follow repeat it for char, double, float, long, int, short and byte.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$3$8e3a0ceb(final boolean result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$com_ibm_itim_workflow_model_HumanResourceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$4$d4b5197d(final char result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$com_ibm_itim_workflow_model_HumanResourceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$5$72ba8b62(final double result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$com_ibm_itim_workflow_model_HumanResourceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$6$541d1137(final float result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$com_ibm_itim_workflow_model_HumanResourceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$7$7da11117(final long result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$com_ibm_itim_workflow_model_HumanResourceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$8$17eb3104(final int result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$com_ibm_itim_workflow_model_HumanResourceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$9$f5841317(final short result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$com_ibm_itim_workflow_model_HumanResourceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
	}

	public void ajc$afterReturning$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$10$e3c940b(final byte result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$com_ibm_itim_workflow_model_HumanResourceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
	}
	
	/**
	 * This variant is for methods that return nothing, so exit is logged with only the type and
	 * method name.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$11$96b80ff(final JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_HumanResourceEntityEntryExit$com_ibm_itim_workflow_model_HumanResourceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
	}
	
	/**
	 * This returns the flag from the most recent before-advice, and false if no entry has been
	 * checked yet.
	 */
	public static final boolean ajc$if_430() {
		return isLoggable;
	}
	
	/**
	 * Each of these ajc$if methods returns the same shared flag as ajc$if_430.
	 */
	public static final boolean ajc$if_431() { return isLoggable; }
	public static final boolean ajc$if_432() { return isLoggable; }
	public static final boolean ajc$if_433() { return isLoggable; }
	public static final boolean ajc$if_434() { return isLoggable; }
	public static final boolean ajc$if_435() { return isLoggable; }
	public static final boolean ajc$if_436() { return isLoggable; }
	public static final boolean ajc$if_437() { return isLoggable; }
	public static final boolean ajc$if_438() { return isLoggable; }
	public static final boolean ajc$if_439() { return isLoggable; }
	
	// The singleton instance.
	public static HumanResourceEntityEntryExit ajc$perSingletonInstance;
	
    /* (non-Javadoc)
     * @return the singleton aspect instance.
     */    
	public static HumanResourceEntityEntryExit aspectOf() {
		// A null instance means postClinit failed, and the stored initFailureCause is passed
		// along; HumanResourceEntity calls this on every traced method entry.
		if (ajc$perSingletonInstance == null) {
			throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_workflow_model_HumanResourceEntityEntryExit", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Unlike aspectOf, this reports whether the instance exists without throwing.
	 */
	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}
	
	public HumanResourceEntityEntryExit() {
		super();
	}
	
	// Creates the singleton instance; called from the static initializer.
	private static void postClinit() {
		// This runs once per class load, from the static initializer, so every caller shares one
		// instance.
		ajc$perSingletonInstance = new HumanResourceEntityEntryExit();	
	}
    
    //Class lookup caches.
	static Class humanResourceEntityClass;
	
}
