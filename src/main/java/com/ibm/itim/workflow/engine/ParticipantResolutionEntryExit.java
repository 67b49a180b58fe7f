/*
 * Logs entry to and exit from ParticipantResolution methods at DEBUG_MAX, using a trace logger
 * held in a static field on ParticipantResolution. A singleton is built while this class
 * initializes and is returned by aspectOf. On each entry the before advice checks whether the
 * logger accepts DEBUG_MAX, records the answer in the static isLoggable flag, and logs type,
 * method name and arguments. The if() tests hand that flag back, and per-return-type
 * after-returning advice logs the exit and result. The init method has to store the logger before
 * any advice can run.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ParticipantResolutionEntryExit {

	// set by the entry advice, read by the pointcut if() tests
	private static boolean isLoggable;

	/**
	 * Keeps the Throwable raised while building the singleton, so that aspectOf can attach it as
	 * the cause.
	 */
	private static Throwable initFailureCause;

	public static ParticipantResolutionEntryExit ajc$perSingletonInstance;

	/**
	 * Remembers the Class found by name, so repeated init calls avoid another forName lookup.
	 */
	static Class participantResolutionClass;

	static {
		// The flag starts false. Catching every Throwable here keeps a failed construction from
		// breaking class loading; aspectOf later reports that failure.
		try {
			isLoggable = false;
			ajc$postClinit();
		} catch (Throwable th) {
			initFailureCause = th;
		}
	}

	/**
	 * Finds ParticipantResolution, through the cached Class when one is set, then asks JLogUtil
	 * for its trace logger and writes it into the target's static field. A failed lookup is
	 * rethrown as NoClassDefFoundError with the original message.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$com_ibm_itim_workflow_engine_ParticipantResolution$__TRC() {

		Class clazz = participantResolutionClass;
		if (clazz == null) {
			try {
				clazz = Class
						.forName("com.ibm.itim.workflow.engine.ParticipantResolution");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			participantResolutionClass = clazz;
		}

		ParticipantResolutionEntryExit
				.ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$com_ibm_itim_workflow_engine_ParticipantResolution$__TRC(JLogUtil.getTraceLogger(clazz));
	}

	/**
	 * Returns the logger held on ParticipantResolution itself. All advice calls methods on it
	 * directly, so a logger that has not yet been stored leads to NullPointerException.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$com_ibm_itim_workflow_engine_ParticipantResolution$__TRC() {
		return ParticipantResolution.ajc$interField$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$com_ibm_itim_workflow_engine_ParticipantResolution$__TRC(PDLogger traceLogger) {
		ParticipantResolution.ajc$interField$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$__TRC = traceLogger;
	}

	/**
	 * Checks the level afresh at each entry, so a change to DEBUG_MAX applies from the next
	 * advised call. Because the flag is a single static value shared across methods and threads,
	 * the if() tests reflect the latest entry's check.
	 */
	public void ajc$before$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {

		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$com_ibm_itim_workflow_engine_ParticipantResolution$__TRC()
				.isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {

			Signature JP = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$com_ibm_itim_workflow_engine_ParticipantResolution$__TRC()
					.entry(Level.DEBUG_MAX,
					JP.getDeclaringType().getName(), JP.getName(),
					thisJoinPoint.getArgs());
		}
	}

	/**
	 * Exit for methods with a reference return type. The static part of the join point suffices,
	 * since only the declaring type name, method name and result are logged.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$2$c29bdfb4(Object res,
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$com_ibm_itim_workflow_engine_ParticipantResolution$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
						JP.getName(), res);

	}

	/**
	 * This overload and the ones after it cover boolean, char, double, float, long, int, short and
	 * byte results, each passing its own primitive type to exit.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$3$8e3a0ceb(boolean res,
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$com_ibm_itim_workflow_engine_ParticipantResolution$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
						JP.getName(), res);

	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$4$d4b5197d(char res,
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$com_ibm_itim_workflow_engine_ParticipantResolution$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
						JP.getName(), res);

	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$5$72ba8b62(double res,
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$com_ibm_itim_workflow_engine_ParticipantResolution$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
						JP.getName(), res);

	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$6$541d1137(float res,
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$com_ibm_itim_workflow_engine_ParticipantResolution$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
						JP.getName(), res);

	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$7$7da11117(long res,
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$com_ibm_itim_workflow_engine_ParticipantResolution$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
						JP.getName(), res);

	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$8$17eb3104(int res,
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$com_ibm_itim_workflow_engine_ParticipantResolution$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
						JP.getName(), res);

	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$9$f5841317(short res,
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$com_ibm_itim_workflow_engine_ParticipantResolution$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
						JP.getName(), res);

	}

	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$10$e3c940b(byte res,
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$com_ibm_itim_workflow_engine_ParticipantResolution$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
						JP.getName(), res);

	}

	/**
	 * Exit for methods with no result, so only the type and method names reach exit.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$11$96b80ff(
			JoinPoint.StaticPart enclosingJP) {

		Signature JP = enclosingJP.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$com_ibm_itim_workflow_engine_ParticipantResolution$__TRC()
				.exit(Level.DEBUG_MAX, JP.getDeclaringType().getName(),
				JP.getName());

	}

	/**
	 * All ten tests return the flag that the most recent entry advice computed.
	 */
	public static final boolean ajc$if_30() {
		return isLoggable;
	}

	public static final boolean ajc$if_31() {
		return isLoggable;
	}

	public static final boolean ajc$if_32() {
		return isLoggable;
	}

	public static final boolean ajc$if_33() {
		return isLoggable;
	}

	public static final boolean ajc$if_34() {
		return isLoggable;
	}

	public static final boolean ajc$if_35() {
		return isLoggable;
	}

	public static final boolean ajc$if_36() {
		return isLoggable;
	}

	public static final boolean ajc$if_37() {
		return isLoggable;
	}

	public static final boolean ajc$if_38() {
		return isLoggable;
	}

	public static final boolean ajc$if_39() {
		return isLoggable;
	}

	public ParticipantResolutionEntryExit() {
		super();
	}

	/**
	 * Hands back the singleton, or throws NoAspectBoundException carrying the saved initialization
	 * failure when none was created.
	 */
	public static ParticipantResolutionEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException(
					"com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit",
					initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Answers whether the singleton exists, without throwing.
	 */
	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Invoked only by the static initializer, so one instance exists per load of this class.
	 */
	private static void ajc$postClinit() {
		ParticipantResolutionEntryExit.ajc$perSingletonInstance = new ParticipantResolutionEntryExit();
	}

}
