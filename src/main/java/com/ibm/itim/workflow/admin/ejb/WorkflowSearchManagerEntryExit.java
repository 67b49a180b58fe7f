package com.ibm.itim.workflow.admin.ejb;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

/**
 * WorkflowSearchManager entry and exit traces
 *
 */
@Aspect
public class WorkflowSearchManagerEntryExit {

	/**
	 * One flag is shared by all advice. beforeEntry stores it and every exit advice reads it, so
	 * an exit trace depends on the level seen at the latest entry to any public
	 * WorkflowSearchManager method, on any thread.
	 */
	private static boolean isLoggable;
    /**
     * Keeps whatever the singleton creation threw, so that aspectOf can attach it to
     * NoAspectBoundException.
     */
    private static Throwable initFailureCause;
    
    static {
		// The class still loads if creating the singleton fails. The cause is kept, and the
		// instance field stays null.
		try {
			// Tracing stays off until the first advised entry asks the logger for its level.
			isLoggable = false ;
			ajc$postClinit();
		} catch (Throwable e) {
			initFailureCause = e;
		}
	}
    
	/**
	 * Initialize the trace logger of WorkflowSearchManager.
	 */
	public static void initTraceLogger() {
		// beforeEntry uses the logger on every call, so it must be set before any public
		// WorkflowSearchManager method runs.
		setTraceLogger(JLogUtil.getTraceLogger(WorkflowSearchManager.class));
	}

	/**
	 * Get trace logger of WorkflowSearchManager.
	 *
	 * @return
	 */
	public static PDLogger getTraceLogger() {
		// The logger is held in a static field on WorkflowSearchManager rather than on this
		// aspect, so every advice here shares one logger.
		return WorkflowSearchManager.ajc$interField$com_ibm_itim_workflow_admin_ejb_WorkflowSearchManagerEntryExit$__TRC;
	}

	/**
	 * Set trace logger of WorkflowSearchManager.
	 * 
	 * @param logger
	 */
	public static void setTraceLogger(PDLogger logger) {
		WorkflowSearchManager.ajc$interField$com_ibm_itim_workflow_admin_ejb_WorkflowSearchManagerEntryExit$__TRC = logger; 
	}

	/**
	 * Issue entry statement of DEBUG_MAX level.
	 * 
	 * @param joinPoint
	 */
	@Before("execution(public * com.ibm.itim.workflow.admin.ejb.WorkflowSearchManager.*(..))")
	public void beforeEntry(final JoinPoint joinPoint) {
		// The level is re-read on each entry, so a changed trace level applies from the next call
		// onward. The result is also what the exit advice tests.
		isLoggable = getTraceLogger().isLoggable(Level.DEBUG_MAX);
		if(isLoggableCheck1()){
			Signature sig = joinPoint.getSignature();
			getTraceLogger().entry(Level.DEBUG_MAX,
					sig.getDeclaringType().getName(),
					sig.getName(), 
					joinPoint.getArgs());
		}
	}
	
	/**
	 * Issue exit statement of DEBUG_MAX level for methods with return type Object.
	 * 
	 * @param returnValue
	 * @param thisJoinPointStaticPart
	 */
	@AfterReturning(pointcut = "execution(public Object com.ibm.itim.workflow.admin.ejb.WorkflowSearchManager.*(..))" , returning = "returnValue")
	public void afterReturningObject(final Object returnValue, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Exit advice runs only on normal return, so a method that throws gets an entry trace and
		// no exit trace. The return type Object matches only methods declared to return Object.
		// Methods returning String or other reference types get no exit trace.
		if(isLoggableCheck2()){
			Signature sig = thisJoinPointStaticPart.getSignature();
			getTraceLogger().exit(Level.DEBUG_MAX,
					sig.getDeclaringType().getName(),
					sig.getName(), 
					returnValue);
		}
	}
	
	/**
	 * Issue exit statement of DEBUG_MAX level for methods with return type boolean.
	 * 
	 * @param returnValue
	 * @param thisJoinPointStaticPart
	 */
	@AfterReturning(pointcut = "execution(public boolean com.ibm.itim.workflow.admin.ejb.WorkflowSearchManager.*(..))" , returning = "returnValue")
	public void afterReturningBoolean(final boolean returnValue, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		if(isLoggableCheck3()){
			Signature sig = thisJoinPointStaticPart.getSignature();
			getTraceLogger().exit(Level.DEBUG_MAX,
					sig.getDeclaringType().getName(),
					sig.getName(), 
					returnValue);
		}
	}
	
	/**
	 * Issue exit statement of DEBUG_MAX level for methods with return type char.
	 * 
	 * @param returnValue
	 * @param thisJoinPointStaticPart
	 */
	@AfterReturning(pointcut = "execution(public char com.ibm.itim.workflow.admin.ejb.WorkflowSearchManager.*(..))" , returning = "returnValue")
	public void afterReturningChar(final char returnValue, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		if(isLoggableCheck4()){
			Signature sig = thisJoinPointStaticPart.getSignature();
			// exit takes an Object, so every primitive variant boxes its return value first. The
			// double, float, long, int, short and byte variants follow the same pattern.
			getTraceLogger().exit(Level.DEBUG_MAX,
					sig.getDeclaringType().getName(),
					sig.getName(), 
					Character.valueOf(returnValue));
		}
	}
	
	/**
	 * Issue exit statement of DEBUG_MAX level for methods with return type double.
	 * 
	 * @param returnValue
	 * @param thisJoinPointStaticPart
	 */
	@AfterReturning(pointcut = "execution(public double com.ibm.itim.workflow.admin.ejb.WorkflowSearchManager.*(..))" , returning = "returnValue")
	public void afterReturningDouble(final double returnValue, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		if(isLoggableCheck5()){
			Signature sig = thisJoinPointStaticPart.getSignature();
			getTraceLogger().exit(Level.DEBUG_MAX,
					sig.getDeclaringType().getName(),
					sig.getName(), 
					Double.valueOf(returnValue));
		}
	}
	
	/**
	 * Issue exit statement of DEBUG_MAX level for methods with return type float.
	 * 
	 * @param returnValue
	 * @param thisJoinPointStaticPart
	 */
	@AfterReturning(pointcut = "execution(public float com.ibm.itim.workflow.admin.ejb.WorkflowSearchManager.*(..))" , returning = "returnValue")
	public void afterReturningFloat(final float returnValue, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		if(isLoggableCheck6()){
			Signature sig = thisJoinPointStaticPart.getSignature();
			getTraceLogger().exit(Level.DEBUG_MAX,
					sig.getDeclaringType().getName(),
					sig.getName(), 
					Float.valueOf(returnValue));
		}
	}
	
	/**
	 * Issue exit statement of DEBUG_MAX level for methods with return type long.
	 * 
	 * @param returnValue
	 * @param thisJoinPointStaticPart
	 */
	@AfterReturning(pointcut = "execution(public long com.ibm.itim.workflow.admin.ejb.WorkflowSearchManager.*(..))" , returning = "returnValue")
	public void afterReturningLong(final long returnValue, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		if(isLoggableCheck7()){
			Signature sig = thisJoinPointStaticPart.getSignature();
			getTraceLogger().exit(Level.DEBUG_MAX,
					sig.getDeclaringType().getName(),
					sig.getName(), 
					Long.valueOf(returnValue));
		}
	}
	
	/**
	 * Issue exit statement of DEBUG_MAX level for methods with return type int.
	 * 
	 * @param returnValue
	 * @param thisJoinPointStaticPart
	 */
	@AfterReturning(pointcut = "execution(public int com.ibm.itim.workflow.admin.ejb.WorkflowSearchManager.*(..))" , returning = "returnValue")
	public void afterReturningInt(final int returnValue, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		if(isLoggableCheck8()){
			Signature sig = thisJoinPointStaticPart.getSignature();
			getTraceLogger().exit(Level.DEBUG_MAX,
					sig.getDeclaringType().getName(),
					sig.getName(), 
					Integer.valueOf(returnValue));
		}
	}
	
	/**
	 * Issue exit statement of DEBUG_MAX level for methods with return type short.
	 * 
	 * @param returnValue
	 * @param thisJoinPointStaticPart
	 */
	@AfterReturning(pointcut = "execution(public short com.ibm.itim.workflow.admin.ejb.WorkflowSearchManager.*(..))" , returning = "returnValue")
	public void afterReturningShort(final short returnValue, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		if(isLoggableCheck9()){
			Signature sig = thisJoinPointStaticPart.getSignature();
			getTraceLogger().exit(Level.DEBUG_MAX,
					sig.getDeclaringType().getName(),
					sig.getName(), 
					Short.valueOf(returnValue));
		}
	}
	
	/**
	 * Issue exit statement of DEBUG_MAX level for methods with return type byte.
	 * 
	 * @param returnValue
	 * @param thisJoinPointStaticPart
	 */
	@AfterReturning(pointcut = "execution(public byte com.ibm.itim.workflow.admin.ejb.WorkflowSearchManager.*(..))" , returning = "returnValue")
	public void afterReturningByte(final byte returnValue, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		if(isLoggableCheck10()){
			Signature sig = thisJoinPointStaticPart.getSignature();
			getTraceLogger().exit(Level.DEBUG_MAX,
					sig.getDeclaringType().getName(),
					sig.getName(), 
					Byte.valueOf(returnValue));
		}
	}
	
	/**
	 * Issue exit statement of DEBUG_MAX level for methods with return type void.
	 * 
	 * @param thisJoinPointStaticPart
	 */
	@AfterReturning(pointcut = "execution(public void com.ibm.itim.workflow.admin.ejb.WorkflowSearchManager.*(..))")
	public void afterReturningVoid(final JoinPoint.StaticPart thisJoinPointStaticPart) {
		// A void method has no value to report, so exit is called without one. Reading the field
		// directly gives the same value as the check methods.
		if(isLoggable){
			Signature sig = thisJoinPointStaticPart.getSignature();
			getTraceLogger().exit(Level.DEBUG_MAX,
					sig.getDeclaringType().getName(),
					sig.getName());
		}
	}

	/**
	 * All ten checks return the same flag, and each typed exit advice calls its own check.
	 */
	public final static boolean isLoggableCheck1() {
		return isLoggable;
	}

	public final static boolean isLoggableCheck2() {
		return isLoggable;
	}

	public final static boolean isLoggableCheck3() {
		return isLoggable;
	}

	public final static boolean isLoggableCheck4() {
		return isLoggable;
	}

	public final static boolean isLoggableCheck5() {
		return isLoggable;
	}

	public final static boolean isLoggableCheck6() {
		return isLoggable;
	}

	public final static boolean isLoggableCheck7() {
		return isLoggable;
	}

	public final static boolean isLoggableCheck8() {
		return isLoggable;
	}

	public final static boolean isLoggableCheck9() {
		return isLoggable;
	}

	public final static boolean isLoggableCheck10() {
		return isLoggable;
	}
	
/**
 * Set once during static initialisation. It stays null if that step threw.
 */
public static WorkflowSearchManagerEntryExit ajc$perSingletonInstance;
	
	public static WorkflowSearchManagerEntryExit aspectOf() {
		// A null instance here means static initialisation failed, and the kept cause is passed
		// along.
		if (ajc$perSingletonInstance == null) { 
			throw new NoAspectBoundException("com_ibm_itim_workflow_admin_ejb_WorkflowSearchManagerEntryExit", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}
	
	/**
	 * Returns false only when the singleton could not be created.
	 */
	public static boolean hasAspect() {
		return !(ajc$perSingletonInstance == null) ;
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new WorkflowSearchManagerEntryExit();
	}
}
