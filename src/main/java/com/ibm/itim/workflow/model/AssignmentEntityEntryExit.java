/*
 * Logs entry to and normal return from AssignmentEntity methods at DEBUG_MAX, through a PDLogger
 * held in a static field on AssignmentEntity and accessed only via the dispatch methods here. Each
 * entry advice checks whether that level is enabled and records the answer in a single static
 * flag. When the level is on, it logs the declaring type, the method name and the arguments. The
 * return advices, one per result type plus one for no result, pass the returned value to exit, and
 * the ajc$if_ methods expose the flag. interFieldInit has to install the logger before the first
 * advice runs.
 */
package com.ibm.itim.workflow.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
* Generates tracepoints for methods of the AssignmentEntity class
*/
public  class AssignmentEntityEntryExit {
	/**
	 * One flag for the whole class; every traced call's entry check replaces the previous value,
	 * whatever thread made it.
	 */
	private static boolean declaredOnceLoggableDebugMax;
	/**
	 * Null when the singleton was created; otherwise the error or exception caught during static
	 * setup.
	 */
	private static java.lang.Throwable initFailureCause;
	/**
	 * Set once by postClinit; hasAspect and aspectOf test it for null.
	 */
	public static AssignmentEntityEntryExit ajc$perSingletonInstance;
	
	 static {
		// Any Throwable from setup is stored rather than thrown, so loading the class never fails
		// here; aspectOf reports the problem later instead.
		try {
			// Resets the flag before the instance exists, so nothing is traced until an entry
			// advice has run.
			AssignmentEntityEntryExit.declaredOnceLoggableDebugMax = false;
			AssignmentEntityEntryExit.postClinit();
		} catch (java.lang.Throwable throwable) {
			AssignmentEntityEntryExit.initFailureCause = throwable;
		}
	}

	/**
	 * Reads AssignmentEntity's static logger field; in this class, only the set dispatch method
	 * writes it.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$com_ibm_itim_workflow_model_AssignmentEntity$__TRC() {
		return com.ibm.itim.workflow.model.AssignmentEntity.ajc$interField$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$__TRC;
	}
	
	/**
	 * The single write path for the logger field, used by interFieldInit.
	 */
	public static  void ajc$interFieldSetDispatch$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$com_ibm_itim_workflow_model_AssignmentEntity$__TRC(PDLogger logger) {
		com.ibm.itim.workflow.model.AssignmentEntity.ajc$interField$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$__TRC = logger;
	}
	
	public  void ajc$before$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// The level is asked anew on each call, so turning tracing on or off takes effect on the
		// next traced method.
		AssignmentEntityEntryExit.declaredOnceLoggableDebugMax = AssignmentEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$com_ibm_itim_workflow_model_AssignmentEntity$__TRC().isLoggable(Level.DEBUG_MAX);
		if (AssignmentEntityEntryExit.declaredOnceLoggableDebugMax) {
			 // Needs the full JoinPoint, not the static part, because getArgs supplies the actual
			 // argument values.
			 Signature signature = thisJoinPoint.getSignature();
			// For a call with arguments (2, null), this logs
			// com.ibm.itim.workflow.model.AssignmentEntity, the method name, and an Object array
			// holding the boxed 2 and null.
			AssignmentEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$com_ibm_itim_workflow_model_AssignmentEntity$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
		}
	}
	
	/**
	 * Handles methods returning an object; it logs without checking the level itself.
	 */
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$2$c29bdfb4(java.lang.Object retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		AssignmentEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$com_ibm_itim_workflow_model_AssignmentEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);
	}
	
	/**
	 * This and the char, double, float, long, int, short and byte variants differ only in the
	 * declared type of retval; for example, an int result of 3 reaches exit as an int, not as an
	 * Object.
	 */
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$3$8e3a0ceb(boolean retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		AssignmentEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$com_ibm_itim_workflow_model_AssignmentEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);
	}
	
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$4$d4b5197d(char retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		AssignmentEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$com_ibm_itim_workflow_model_AssignmentEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);
	}
	
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$5$72ba8b62(double retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		AssignmentEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$com_ibm_itim_workflow_model_AssignmentEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);
	}
	
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$6$541d1137(float retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		AssignmentEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$com_ibm_itim_workflow_model_AssignmentEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);
	}
	
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$7$7da11117(long retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		AssignmentEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$com_ibm_itim_workflow_model_AssignmentEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);
	}
	
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$8$17eb3104(int retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		AssignmentEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$com_ibm_itim_workflow_model_AssignmentEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);
	}
	
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$9$f5841317(short retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		AssignmentEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$com_ibm_itim_workflow_model_AssignmentEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);
	}
	
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$10$e3c940b(byte retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		AssignmentEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$com_ibm_itim_workflow_model_AssignmentEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);
	}
	
	/**
	 * Handles methods that return nothing, so exit gets no value argument.
	 */
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		AssignmentEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$com_ibm_itim_workflow_model_AssignmentEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
	}
	
	/**
	* Pointcut guard: true while debug tracing was found enabled on entry
	*/
	public static final boolean ajc$if_410 () {
		// All ajc$if_ methods here return the same flag, so every return advice sees the same
		// answer.
		return AssignmentEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	public static final boolean ajc$if_411 () {
		return AssignmentEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	public static final boolean ajc$if_412 () {
		return AssignmentEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	public static final boolean ajc$if_413 () {
		return AssignmentEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	public static final boolean ajc$if_414 () {
		return AssignmentEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	public static final boolean ajc$if_415 () {
		return AssignmentEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	public static final boolean ajc$if_416 () {
		return AssignmentEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	public static final boolean ajc$if_417 () {
		return AssignmentEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	public static final boolean ajc$if_418 () {
		return AssignmentEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	public static final boolean ajc$if_419 () {
		return AssignmentEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	// AssignmentEntity class, resolved lazily for the trace logger
	static java.lang.Class _assignmentEntityClass;

	/**
	 * Returns the single instance; if static setup failed, it throws NoAspectBoundException naming
	 * this aspect, with the stored failure as its cause.
	 */
	public static AssignmentEntityEntryExit aspectOf() {
		if (AssignmentEntityEntryExit.ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_workflow_model_AssignmentEntityEntryExit", AssignmentEntityEntryExit.initFailureCause);
		}
		return AssignmentEntityEntryExit.ajc$perSingletonInstance;
	}
	
	/**
	 * Reports whether the instance exists, without throwing.
	 */
	public static boolean hasAspect() {
		return AssignmentEntityEntryExit.ajc$perSingletonInstance != null;
	}
	
	/**
	 * Invoked only from the static initializer, after the flag is set.
	 */
	private static  void postClinit() {
		AssignmentEntityEntryExit.ajc$perSingletonInstance = new AssignmentEntityEntryExit();
	}
	
	/**
	 * The advice calls the logger field without a null check, so this method must run before any
	 * traced AssignmentEntity method.
	 */
	public static  void ajc$interFieldInit$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$com_ibm_itim_workflow_model_AssignmentEntity$__TRC() {
		java.lang.Class assignmentEntityClass = AssignmentEntityEntryExit._assignmentEntityClass;
		// AssignmentEntity is looked up by name only once; later calls take the cached Class.
		if (assignmentEntityClass == null) {
			try {
				assignmentEntityClass = java.lang.Class.forName("com.ibm.itim.workflow.model.AssignmentEntity");
			} catch (java.lang.ClassNotFoundException ex) {
				// A ClassNotFoundException becomes a NoClassDefFoundError that keeps its message
				// but not its cause, so callers need no checked-exception handling.
				throw new java.lang.NoClassDefFoundError(ex.getMessage());
			}
			AssignmentEntityEntryExit._assignmentEntityClass = assignmentEntityClass;
		}
		// JLogUtil.getTraceLogger chooses the logger from the resolved class, and the set dispatch
		// method stores it on AssignmentEntity.
		AssignmentEntityEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_workflow_model_AssignmentEntityEntryExit$com_ibm_itim_workflow_model_AssignmentEntity$__TRC(JLogUtil.getTraceLogger(assignmentEntityClass));
	}
	
}
