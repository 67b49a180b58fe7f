package com.ibm.itim.scheduling;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * @ibm-private-in-use
 */
public class ScheduleManagerEntryExit
{

	/**
	 * Trace state shared by every advised call. The before advice refreshes it, and the ajc$if
	 * methods read it.
	 */
	private static boolean isLoggable = false;

	// Holds the failure raised while constructing the aspect, if any
	private static Throwable initFailureCause = null;

	/**
	 * Any failure while building the singleton is kept here so that aspectOf can report it as the
	 * cause instead of failing class loading.
	 */
	static
	{
		try{
			isLoggable = false;
			// Ensure that aspect construction is complete
			postClinit();
		}catch( Throwable t ){
			initFailureCause = t;
		}
	};

	/**
	 * Resolves the ScheduleManager class once, caches it in a static field, and installs a trace
	 * logger named after it in the field held by ScheduleManager.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_scheduling_ScheduleManagerEntryExit$com_ibm_itim_scheduling_ScheduleManager$__TRC() {
		// Determine class name (including package) for the specified pointcut
		// component
		Class javaPckgClass = scheduleManagerClass;
		if (javaPckgClass == null) {
			try {
				javaPckgClass = Class.forName("com.ibm.itim.scheduling.ScheduleManager");
			} catch( ClassNotFoundException cnfe ){
				// The checked exception is rethrown as an Error so that this initializer can fail
				// without declaring it.
				throw new NoClassDefFoundError( cnfe.getMessage() );
			}
			scheduleManagerClass = javaPckgClass;
		}

		// Initialize the trace logger for the specified pointcut component
		// and set it
		ajc$interFieldSetDispatch$com_ibm_itim_scheduling_ScheduleManagerEntryExit$com_ibm_itim_scheduling_ScheduleManager$__TRC(JLogUtil.getTraceLogger(javaPckgClass));
	}

	/**
	 * Gets the default trace logger for tracing in this aspect.
	 * @return the default trace logger for tracing in this aspect.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_scheduling_ScheduleManagerEntryExit$com_ibm_itim_scheduling_ScheduleManager$__TRC() {
		return ScheduleManager.ajc$interField$com_ibm_itim_scheduling_ScheduleManagerEntryExit$__TRC;
	}

	/**
	 * Sets the default trace logger for tracing in this aspect.
	 * @param logger the trace logger to use.
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_scheduling_ScheduleManagerEntryExit$com_ibm_itim_scheduling_ScheduleManager$__TRC(PDLogger logger) {
		ScheduleManager.ajc$interField$com_ibm_itim_scheduling_ScheduleManagerEntryExit$__TRC = logger;
	}

	/**
	 * This advice runs before each advised method and recomputes whether DEBUG_MAX is enabled. The
	 * exit advice and the ajc$if guards rely on that value.
	 */
	public void ajc$before$com_ibm_itim_scheduling_ScheduleManagerEntryExit$1$cd102c33( final JoinPoint joinPoint )
	{
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_scheduling_ScheduleManagerEntryExit$com_ibm_itim_scheduling_ScheduleManager$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable == true) {
			Signature sig = joinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_scheduling_ScheduleManagerEntryExit$com_ibm_itim_scheduling_ScheduleManager$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), joinPoint.getArgs());
		}
	}

	/**
	 * There is one exit advice per return type, so primitive results are logged without a wrapper.
	 * The last variant covers methods that return nothing.
	 */
	public void ajc$afterReturning$com_ibm_itim_scheduling_ScheduleManagerEntryExit$2$c29bdfb4(
		final Object retval, final JoinPoint.StaticPart staticPart )
	{
		// Determine signature of the advised method
		Signature sig = staticPart.getSignature();
		// Exit tracing
		ajc$interFieldGetDispatch$com_ibm_itim_scheduling_ScheduleManagerEntryExit$com_ibm_itim_scheduling_ScheduleManager$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);
	}

	public void ajc$afterReturning$com_ibm_itim_scheduling_ScheduleManagerEntryExit$3$8e3a0ceb(
		final boolean retval, final JoinPoint.StaticPart staticPart )
	{
		// Determine signature of the advised method
		Signature sig = staticPart.getSignature();
		// Exit tracing
		ajc$interFieldGetDispatch$com_ibm_itim_scheduling_ScheduleManagerEntryExit$com_ibm_itim_scheduling_ScheduleManager$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval );
	}

	public void ajc$afterReturning$com_ibm_itim_scheduling_ScheduleManagerEntryExit$4$d4b5197d(
		final char retval, final JoinPoint.StaticPart staticPart )
	{
		// Determine signature of the advised method
		Signature sig = staticPart.getSignature();
		// Exit tracing
		ajc$interFieldGetDispatch$com_ibm_itim_scheduling_ScheduleManagerEntryExit$com_ibm_itim_scheduling_ScheduleManager$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval );
	}

	public void ajc$afterReturning$com_ibm_itim_scheduling_ScheduleManagerEntryExit$5$72ba8b62(
		final double retval, final JoinPoint.StaticPart staticPart )
	{
		// Determine signature of the advised method
		Signature sig = staticPart.getSignature();
		// Exit tracing
		ajc$interFieldGetDispatch$com_ibm_itim_scheduling_ScheduleManagerEntryExit$com_ibm_itim_scheduling_ScheduleManager$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval );
	}

	public void ajc$afterReturning$com_ibm_itim_scheduling_ScheduleManagerEntryExit$6$541d1137(
		final float retval, final JoinPoint.StaticPart staticPart )
	{
		// Determine signature of the advised method
		Signature sig = staticPart.getSignature();
		// Exit tracing
		ajc$interFieldGetDispatch$com_ibm_itim_scheduling_ScheduleManagerEntryExit$com_ibm_itim_scheduling_ScheduleManager$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval );

	}

	public void ajc$afterReturning$com_ibm_itim_scheduling_ScheduleManagerEntryExit$7$7da11117(
		final long retval, final JoinPoint.StaticPart staticPart )
	{
		// Determine signature of the advised method
		Signature sig = staticPart.getSignature();
		// Exit tracing
		ajc$interFieldGetDispatch$com_ibm_itim_scheduling_ScheduleManagerEntryExit$com_ibm_itim_scheduling_ScheduleManager$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval );

	}

	public void ajc$afterReturning$com_ibm_itim_scheduling_ScheduleManagerEntryExit$8$17eb3104(
		final int retval, final JoinPoint.StaticPart staticPart )
	{
		// Determine signature of the advised method
		Signature sig = staticPart.getSignature();
		// Exit tracing
		ajc$interFieldGetDispatch$com_ibm_itim_scheduling_ScheduleManagerEntryExit$com_ibm_itim_scheduling_ScheduleManager$__TRC().exit(	Level.DEBUG_MAX, sig.getDeclaringType().getName(),sig.getName(), retval );
		
	}

	public void ajc$afterReturning$com_ibm_itim_scheduling_ScheduleManagerEntryExit$9$f5841317(
		final short retval, final JoinPoint.StaticPart staticPart )
	{
		// Determine signature of the advised method
		Signature sig = staticPart.getSignature();
		// Exit tracing
		ajc$interFieldGetDispatch$com_ibm_itim_scheduling_ScheduleManagerEntryExit$com_ibm_itim_scheduling_ScheduleManager$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval );
		
	}

	public void ajc$afterReturning$com_ibm_itim_scheduling_ScheduleManagerEntryExit$10$e3c940b(
		final byte retval, final JoinPoint.StaticPart staticPart )
	{
		// Determine signature of the advised method
		Signature sig = staticPart.getSignature();
		// Exit tracing
		ajc$interFieldGetDispatch$com_ibm_itim_scheduling_ScheduleManagerEntryExit$com_ibm_itim_scheduling_ScheduleManager$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);

	}

	public void ajc$afterReturning$com_ibm_itim_scheduling_ScheduleManagerEntryExit$11$96b80ff( final JoinPoint.StaticPart staticPart )
	{
		// Determine signature of the advised method
		Signature sig = staticPart.getSignature();
		// Exit tracing
		ajc$interFieldGetDispatch$com_ibm_itim_scheduling_ScheduleManagerEntryExit$com_ibm_itim_scheduling_ScheduleManager$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName() );
	}

	/**
	 * Each of these guards returns the flag most recently set by the entry advice, so exit tracing
	 * follows the logger level as it was at the latest entry.
	 */
	public static final boolean ajc$if_3270(){return isLoggable;}


	public static final boolean ajc$if_3271(){return isLoggable;}


	public static final boolean ajc$if_3272(){return isLoggable;}


	public static final boolean ajc$if_3273(){return isLoggable;}


	public static final boolean ajc$if_3274(){return isLoggable;}


	public static final boolean ajc$if_3275(){return isLoggable;}


	public static final boolean ajc$if_3276(){return isLoggable;}


	public static final boolean ajc$if_3277(){return isLoggable;}


	public static final boolean ajc$if_3278(){return isLoggable;}


	public static final boolean ajc$if_3279(){return isLoggable;}



	/***************************************************************************
	 * Implementation of the aspectOf() static method that AspectJ requires of
	 * singleton aspects.
	 * 
	 * @return A singleton instance of the aspect.
	 */
	public static ScheduleManagerEntryExit aspectOf()
	{
		// The singleton is null only when postClinit failed. The stored cause is attached to the
		// exception.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_scheduling_ScheduleManagerEntryExit",
			initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/***************************************************************************
	 * Implementation of the hasAspect() static method that AspectJ requires of
	 * singleton aspects.
	 * 
	 * @return True if this aspect is valid.
	 */
	public static boolean hasAspect()
	  {
		if( ajc$perSingletonInstance != null ){
			return true;
		}else{
			return false;
		}
	  }

	/***************************************************************************
	 * Finish initialisation of the aspect's static variables. Call from clinit
	 * at end of class.
	 */
	private static void postClinit()
	{
		// Called at the end of static initialization, so the single instance exists before any
		// advice can run.
		ajc$perSingletonInstance = new ScheduleManagerEntryExit();
		}

	public static ScheduleManagerEntryExit ajc$perSingletonInstance;
	static Class scheduleManagerClass;
}
