/*
 * Traces entry to and normal return from ActivityEntity methods at the DEBUG_MAX level. It uses a
 * PDLogger kept in a static field on ActivityEntity, which it reaches through the get and set
 * dispatch methods here. The entry advice asks the logger whether DEBUG_MAX is enabled and stores
 * the answer in one static flag, which the ajc$if_ methods hand back. It then logs the declaring
 * type, the method name and the arguments. Exit advices, one per return type plus one with no
 * value, log the result. interFieldInit has to fill the logger field before any advice runs.
 */
package com.ibm.itim.workflow.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
* Generates tracepoints for methods of the ActivityEntity class
*/
public  class ActivityEntityEntryExit {
	/**
	 * Holds the result of the most recent entry check across all traced calls and threads; each
	 * entry advice overwrites it.
	 */
	private static boolean declaredOnceLoggableDebugMax;
	/**
	 * Keeps what the static initializer caught, so aspectOf can report it as the cause; it stays
	 * null when setup succeeded.
	 */
	private static java.lang.Throwable initFailureCause;
	/**
	 * The instance the advice methods run on; it is null only if postClinit threw.
	 */
	public static ActivityEntityEntryExit ajc$perSingletonInstance;
	
	 static {
		// Catching Throwable lets the class still load when setup fails, and the failure surfaces
		// later through aspectOf.
		try {
			// Tracing counts as off until an entry advice first asks the logger.
			ActivityEntityEntryExit.declaredOnceLoggableDebugMax = false;
			ActivityEntityEntryExit.postClinit();
		} catch (java.lang.Throwable throwable) {
			ActivityEntityEntryExit.initFailureCause = throwable;
		}
	}

	/**
	 * Returns whatever is currently in ActivityEntity's static logger field; within this class,
	 * only the set dispatch method writes that field.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ActivityEntityEntryExit$com_ibm_itim_workflow_model_ActivityEntity$__TRC() {
		return com.ibm.itim.workflow.model.ActivityEntity.ajc$interField$com_ibm_itim_workflow_model_ActivityEntityEntryExit$__TRC;
	}
	
	public static  void ajc$interFieldSetDispatch$com_ibm_itim_workflow_model_ActivityEntityEntryExit$com_ibm_itim_workflow_model_ActivityEntity$__TRC(PDLogger logger) {
		com.ibm.itim.workflow.model.ActivityEntity.ajc$interField$com_ibm_itim_workflow_model_ActivityEntityEntryExit$__TRC = logger;
	}
	
	public  void ajc$before$com_ibm_itim_workflow_model_ActivityEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// The logger is queried on every traced call, so a change to the trace level takes effect
		// on the next call.
		ActivityEntityEntryExit.declaredOnceLoggableDebugMax = ActivityEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ActivityEntityEntryExit$com_ibm_itim_workflow_model_ActivityEntity$__TRC().isLoggable(Level.DEBUG_MAX);
		if (ActivityEntityEntryExit.declaredOnceLoggableDebugMax) {
			 // The full JoinPoint is used here rather than the static part, because only it gives
			 // the runtime argument values.
			 Signature signature = thisJoinPoint.getSignature();
			// For example, a traced call with arguments (7, "x") logs the type name
			// com.ibm.itim.workflow.model.ActivityEntity, the method's name, and an Object array
			// holding the boxed 7 and "x".
			ActivityEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ActivityEntityEntryExit$com_ibm_itim_workflow_model_ActivityEntity$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
		}
	}
	
	/**
	 * Exit advice for methods that return a reference; unlike the entry advice, it does no level
	 * check of its own.
	 */
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_ActivityEntityEntryExit$2$c29bdfb4(java.lang.Object retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		ActivityEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ActivityEntityEntryExit$com_ibm_itim_workflow_model_ActivityEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);
	}
	
	/**
	 * The boolean, char, double, float, long, int, short and byte variants differ only in the type
	 * of retval, so each primitive result reaches exit with its own static type.
	 */
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_ActivityEntityEntryExit$3$8e3a0ceb(boolean retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		ActivityEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ActivityEntityEntryExit$com_ibm_itim_workflow_model_ActivityEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);
	}
	
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_ActivityEntityEntryExit$4$d4b5197d(char retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		ActivityEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ActivityEntityEntryExit$com_ibm_itim_workflow_model_ActivityEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);
	}
	
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_ActivityEntityEntryExit$5$72ba8b62(double retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		ActivityEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ActivityEntityEntryExit$com_ibm_itim_workflow_model_ActivityEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);
	}
	
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_ActivityEntityEntryExit$6$541d1137(float retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		ActivityEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ActivityEntityEntryExit$com_ibm_itim_workflow_model_ActivityEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);
	}
	
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_ActivityEntityEntryExit$7$7da11117(long retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		ActivityEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ActivityEntityEntryExit$com_ibm_itim_workflow_model_ActivityEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);
	}
	
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_ActivityEntityEntryExit$8$17eb3104(int retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		ActivityEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ActivityEntityEntryExit$com_ibm_itim_workflow_model_ActivityEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);
	}
	
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_ActivityEntityEntryExit$9$f5841317(short retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		ActivityEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ActivityEntityEntryExit$com_ibm_itim_workflow_model_ActivityEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);
	}
	
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_ActivityEntityEntryExit$10$e3c940b(byte retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		ActivityEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ActivityEntityEntryExit$com_ibm_itim_workflow_model_ActivityEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);
	}
	
	/**
	 * Exit advice for methods with no result, so exit is called without a value.
	 */
	public  void ajc$afterReturning$com_ibm_itim_workflow_model_ActivityEntityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		 Signature signature = thisJoinPointStaticPart.getSignature();
		ActivityEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ActivityEntityEntryExit$com_ibm_itim_workflow_model_ActivityEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
	}
	
	/**
	* Pointcut guard: true while debug tracing was found enabled on entry
	*/
	public static final boolean ajc$if_440 () {
		// Every ajc$if_ method in this class returns this same flag, so all of them give one
		// shared on/off answer.
		return ActivityEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	public static final boolean ajc$if_441 () {
		return ActivityEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	public static final boolean ajc$if_442 () {
		return ActivityEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	public static final boolean ajc$if_443 () {
		return ActivityEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	public static final boolean ajc$if_444 () {
		return ActivityEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	public static final boolean ajc$if_445 () {
		return ActivityEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	public static final boolean ajc$if_446 () {
		return ActivityEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	public static final boolean ajc$if_447 () {
		return ActivityEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	public static final boolean ajc$if_448 () {
		return ActivityEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	public static final boolean ajc$if_449 () {
		return ActivityEntityEntryExit.declaredOnceLoggableDebugMax;
	}
	
	// ActivityEntity class, resolved lazily for the trace logger
	static java.lang.Class _activityEntityClass;

	/**
	 * Throws NoAspectBoundException with the aspect's name and the stored init failure when the
	 * static initializer did not create the instance.
	 */
	public static ActivityEntityEntryExit aspectOf() {
		if (ActivityEntityEntryExit.ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_workflow_model_ActivityEntityEntryExit", ActivityEntityEntryExit.initFailureCause);
		}
		return ActivityEntityEntryExit.ajc$perSingletonInstance;
	}
	
	public static boolean hasAspect() {
		return ActivityEntityEntryExit.ajc$perSingletonInstance != null;
	}
	
	/**
	 * Runs from the static initializer after the flag has been reset.
	 */
	private static  void postClinit() {
		ActivityEntityEntryExit.ajc$perSingletonInstance = new ActivityEntityEntryExit();
	}
	
	/**
	 * The advice reads ActivityEntity's logger field without a null check, so this method must run
	 * first.
	 */
	public static  void ajc$interFieldInit$com_ibm_itim_workflow_model_ActivityEntityEntryExit$com_ibm_itim_workflow_model_ActivityEntity$__TRC() {
		java.lang.Class activityEntityClass = ActivityEntityEntryExit._activityEntityClass;
		// The class is resolved by name only on the first call; later calls reuse the cached
		// Class.
		if (activityEntityClass == null) {
			try {
				activityEntityClass = java.lang.Class.forName("com.ibm.itim.workflow.model.ActivityEntity");
			} catch (java.lang.ClassNotFoundException ex) {
				// Keeps the ClassNotFoundException's message but not its cause, and turns it into
				// an Error so the method needs no throws clause.
				throw new java.lang.NoClassDefFoundError(ex.getMessage());
			}
			ActivityEntityEntryExit._activityEntityClass = activityEntityClass;
		}
		ActivityEntityEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_workflow_model_ActivityEntityEntryExit$com_ibm_itim_workflow_model_ActivityEntity$__TRC(JLogUtil.getTraceLogger(activityEntityClass));
	}
	
}
