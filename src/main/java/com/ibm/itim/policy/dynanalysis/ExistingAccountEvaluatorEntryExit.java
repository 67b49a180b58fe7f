package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry/exit trace aspect for ExistingAccountEvaluator, one instance per class loader, created in
 * the static initializer. Every advice writes through the logger held in ExistingAccountEvaluator,
 * so that class must initialize its logger before any advice runs.
 */
public class ExistingAccountEvaluatorEntryExit {

	/**
	 * Runs before each advised method. It refreshes the shared isLoggable flag, so the ajc$if_
	 * guards of the matching after-returning advice read the level as it was at method entry.
	 */
	public void ajc$before$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$1$cd102c33 (JoinPoint jp) {
	
		// The flag is static and shared by every thread and join point, so a concurrent entry can
		// change it between this entry and another method's exit.
		ExistingAccountEvaluatorEntryExit.isLoggable = 
			ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluator$__TRC().isLoggable(Level.DEBUG_MAX);
		
		if (ExistingAccountEvaluatorEntryExit.isLoggable) {
		Signature sig = jp.getSignature();
		// Logs the declaring class name, the method name and the argument array at DEBUG_MAX.
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluator$__TRC().entry(Level.DEBUG_MAX, 
								sig.getDeclaringType().getName(), 
								sig.getName(), 
								jp.getArgs());
		}
	}
	
	/**
	 * After-returning advice for methods returning an object. It runs only when the matching
	 * ajc$if_ guard returned true, so it does not check the level itself.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$2$c29bdfb4 (Object result,
			JoinPoint.StaticPart adviceExecJoinPoint) {
		
		Signature sig = adviceExecJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluator$__TRC().exit(Level.DEBUG_MAX, 
							  sig.getDeclaringType().getName(), 
							  sig.getName(), 
							  result);
	}
	
	/**
	 * Same exit trace as for objects, with a boolean return value. There is one overload per
	 * primitive return type, so the value is passed without boxing at the call site.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$3$8e3a0ceb (boolean result,
			JoinPoint.StaticPart adviceExecJoinPoint) {
		
		Signature sig = adviceExecJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluator$__TRC().exit(Level.DEBUG_MAX, 
							  sig.getDeclaringType().getName(), 
							  sig.getName(), 
							  result);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$4$d4b5197d (char result,
			JoinPoint.StaticPart adviceExecJoinPoint) {
		
		Signature sig = adviceExecJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluator$__TRC().exit(Level.DEBUG_MAX, 
							  sig.getDeclaringType().getName(), 
							  sig.getName(), 
							  result);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$5$72ba8b62 (double result,
			JoinPoint.StaticPart adviceExecJoinPoint) {

		Signature sig = adviceExecJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluator$__TRC().exit(Level.DEBUG_MAX, 
							  sig.getDeclaringType().getName(), 
							  sig.getName(), 
							  result);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$6$541d1137 (float result,
			JoinPoint.StaticPart adviceExecJoinPoint) {

		Signature sig = adviceExecJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluator$__TRC().exit(Level.DEBUG_MAX, 
							  sig.getDeclaringType().getName(), 
							  sig.getName(), 
							  result);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$7$7da11117 (long result,
			JoinPoint.StaticPart adviceExecJoinPoint) {

		Signature sig = adviceExecJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluator$__TRC().exit(Level.DEBUG_MAX, 
							  sig.getDeclaringType().getName(), 
							  sig.getName(), 
							  result);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$8$17eb3104 (int result,
			JoinPoint.StaticPart adviceExecJoinPoint) {
		
		Signature sig = adviceExecJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluator$__TRC().exit(Level.DEBUG_MAX, 
							  sig.getDeclaringType().getName(), 
							  sig.getName(), 
							  result);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$9$f5841317 (short result,
			JoinPoint.StaticPart adviceExecJoinPoint) {

		Signature sig = adviceExecJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluator$__TRC().exit(Level.DEBUG_MAX, 
							  sig.getDeclaringType().getName(), 
							  sig.getName(), 
							  result);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$10$e3c940b (byte result,
			JoinPoint.StaticPart adviceExecJoinPoint) {

		Signature sig = adviceExecJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluator$__TRC().exit(Level.DEBUG_MAX, 
							  sig.getDeclaringType().getName(), 
							  sig.getName(), 
							  result);
	}

	/**
	 * Exit trace for void methods. It uses the exit overload that takes no result argument.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$11$96b80ff ( JoinPoint.StaticPart adviceExecJoinPoint) {

		Signature sig = adviceExecJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluator$__TRC().exit(Level.DEBUG_MAX,
							  sig.getDeclaringType().getName(), 
							  sig.getName());
	}
	

	/**
	 * Written by the before advice and read by every ajc$if_ guard. It stays false until some
	 * advised method has been entered at least once.
	 */
	private static boolean isLoggable = false;

	
	/* The trace logger is not kept in the aspect, but in a static field of ExistingAccountEvaluator.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluator$__TRC() 
	{
		// Returns null until ajc$interFieldInit has run.
		return ExistingAccountEvaluator.ajc$interField$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$__TRC;
	}
	
	public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluator$__TRC(PDLogger logger) 
	{
		ExistingAccountEvaluator.ajc$interField$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$__TRC = logger;
	}
	
	/**
	 * Cached once it is first resolved. It is not synchronized, so a race can only repeat the
	 * lookup, which yields the same Class.
	 */
	static Class targetClass;
	
	/**
	 * Called from ExistingAccountEvaluator's static initializer to create its trace logger. It
	 * runs every time it is called and replaces any logger that was set earlier.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluator$__TRC() 
	{
		Class c = targetClass;
		if (c == null) {
			// resolve the target class only once
			try{
				// Loaded by name through this aspect's class loader. Because this happens while
				// the target class is initializing, the target class is already loaded and no
				// recursive initialization occurs.
				c = Class.forName("com.ibm.itim.policy.dynanalysis.ExistingAccountEvaluator");
			}catch(ClassNotFoundException e)
			{
				// Turns the checked exception into a linkage error, because a static initializer
				// may not throw a checked exception.
				throw new NoClassDefFoundError(e.getMessage());
			}
			targetClass = c;
		}
		
		ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluator$__TRC( JLogUtil.getTraceLogger( c ));
	}
	
	/**
	 * Holds whatever the static initializer caught, so aspectOf can report it as the cause when no
	 * instance exists.
	 */
	private static Throwable initFailureCause;

	// Singleton aspect -> single instance
	public static ExistingAccountEvaluatorEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException(
					"com_ibm_itim_policy_dynanalysis_ExistingAccountEvaluatorEntryExit",
					initFailureCause);
		}
		return ajc$perSingletonInstance;
	}
	
	public static boolean hasAspect() {
		if (null == ajc$perSingletonInstance) {
			return false;
		}
		return true;
	}
	
	private static void initAspectInstance() {
		ajc$perSingletonInstance = new ExistingAccountEvaluatorEntryExit();
	}
	
	static {
		// Any failure is stored instead of rethrown, so the class still loads and the failure
		// shows up later in aspectOf.
		try {
			// initialize logging to false
			isLoggable = false;
			initAspectInstance();
		} catch (Throwable th) {
			initFailureCause = th;
		}
	}
	
	/**
	 * Null only if initAspectInstance threw.
	 */
	public static ExistingAccountEvaluatorEntryExit ajc$perSingletonInstance;
	
	/**
	 * Determines if the {@link Level#DEBUG_MAX} log is enabled at capture time.
	 * 
	 * @return true iff {@link Level#DEBUG_MAX} is loggable at the join point of the after
	 * 		   returning advice for the corresponding method
	 */
	public static final boolean ajc$if_2620() {
		return isLoggable;
	}
	
	
	
	/**
	 * Determines if the {@link Level#DEBUG_MAX} log is enabled at capture time.
	 * 
 	 * @return true iff {@link Level#DEBUG_MAX} is loggable at the join point of the after
	 * 		   returning advice for the corresponding method
	 */
	public static final boolean ajc$if_2621() {
		return isLoggable;
	}
	
	
	
	/**
	 * Determines if the {@link Level#DEBUG_MAX} log is enabled at capture time.
	 * 
  	 * @return true iff {@link Level#DEBUG_MAX} is loggable at the join point of the after
	 * 		   returning advice for the corresponding method
	 */
	public static final boolean ajc$if_2622() {
		return isLoggable;
	}
	
	
	
	/**
	 * Determines if the {@link Level#DEBUG_MAX} log is enabled at capture time.
	 * 
 	 * @return true iff {@link Level#DEBUG_MAX} is loggable at the join point of the after
	 * 		   returning advice for the corresponding method
	 */
	public static final boolean ajc$if_2623() {
		return isLoggable;
	}

	
	
	/**
	 * Determines if the {@link Level#DEBUG_MAX} log is enabled at capture time.
	 * 
 	 * @return true iff {@link Level#DEBUG_MAX} is loggable at the join point of the after
	 * 		   returning advice for the corresponding method
	 */
	public static final boolean ajc$if_2624() {
		return isLoggable;
	}

	
	
	/**
	 * Determines if the {@link Level#DEBUG_MAX} log is enabled at capture time.
	 * 
 	 * @return true iff {@link Level#DEBUG_MAX} is loggable at the join point of the after
	 * 		   returning advice for the corresponding method
	 */
	public static final boolean ajc$if_2625() {
		return isLoggable;
	}

	
	
	/**
	 * Determines if the {@link Level#DEBUG_MAX} log is enabled at capture time.
	 * 
 	 * @return true iff {@link Level#DEBUG_MAX} is loggable at the join point of the after
	 * 		   returning advice for the corresponding method
	 */
	public static final boolean ajc$if_2626() {
		return isLoggable;
	}

	
	
	/**
	 * Determines if the {@link Level#DEBUG_MAX} log is enabled at capture time.
	 * 
 	 * @return true iff {@link Level#DEBUG_MAX} is loggable at the join point of the after
	 * 		   returning advice for the corresponding method
	 */
	public static final boolean ajc$if_2627() {
		return isLoggable;
	}

	
	
	/**
	 * Determines if the {@link Level#DEBUG_MAX} log is enabled at capture time.
	 * 
 	 * @return true iff {@link Level#DEBUG_MAX} is loggable at the join point of the after
	 * 		   returning advice for the corresponding method
	 */
	public static final boolean ajc$if_2628() {
		return isLoggable;
	}

	
	
	/**
	 * Determines if the {@link Level#DEBUG_MAX} log is enabled at capture time.
	 * 
 	 * @return true iff {@link Level#DEBUG_MAX} is loggable at the join point of the after
	 * 		   returning advice for the corresponding method
	 */
	public static final boolean ajc$if_2629() {
		return isLoggable;
	}	}
