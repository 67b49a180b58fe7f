/*
 * Traces calls into DynamicRoleAssignment at the DEBUG_MAX level through a PDLogger. The entry
 * hook asks the logger whether DEBUG_MAX is enabled and stores the answer in the static isLoggable
 * flag. When the flag is set, it logs the declaring type name, the method name and the arguments.
 * Each exit hook handles one kind of return value (an object, one primitive type, or none) and
 * passes it to exit. The logger lives in a static field on DynamicRoleAssignment, reached through
 * the getter and setter here, so the init method must store it before any hook runs. One instance
 * is built in the static initializer and handed out by aspectOf.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class DynamicRoleAssignmentEntryExit {

	/**
	 * Shared state: every entry call writes it and the ten ajc$if methods read it, so each thread
	 * and call sees the value left by the most recent entry.
	 */
	private static boolean isLoggable = false;

	// Logs method entry with its arguments when maximum debug tracing is enabled.
	public void ajc$before$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$1$cd102c33(JoinPoint joinPoint) {

		// The level is checked again on every entry, so a change to the logger's level takes
		// effect at the next traced call.
		isLoggable = DynamicRoleAssignmentEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$com_ibm_itim_workflowextensions_DynamicRoleAssignment$__TRC().isLoggable(Level.DEBUG_MAX);

		if (isLoggable) {
			// The signature supplies both parts of the trace source: the declaring type's name and
			// the method name.
			Signature sig = joinPoint.getSignature();
			DynamicRoleAssignmentEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$com_ibm_itim_workflowextensions_DynamicRoleAssignment$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), joinPoint.getArgs());
		}

	}

	/**
	 * Exit hook for methods that return an object; the value goes to exit as it is, null included.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$2$c29bdfb4(Object returnedVal, JoinPoint.StaticPart thisJoinPoint) {

		Signature sig = thisJoinPoint.getSignature();
		DynamicRoleAssignmentEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$com_ibm_itim_workflowextensions_DynamicRoleAssignment$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),	sig.getName(), returnedVal);
	}

	/**
	 * There is one exit overload per primitive return type (boolean, char, double, float, long,
	 * int, short, byte), so each value reaches exit with its own type. Unlike the entry hook,
	 * these hooks do not test the level themselves.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$3$8e3a0ceb(boolean returnedVal, JoinPoint.StaticPart thisJoinPoint) {

		Signature sig = thisJoinPoint.getSignature();
		DynamicRoleAssignmentEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$com_ibm_itim_workflowextensions_DynamicRoleAssignment$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnedVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$4$d4b5197d(char returnedVal, JoinPoint.StaticPart thisJoinPoint) {

		Signature sig = thisJoinPoint.getSignature();
		DynamicRoleAssignmentEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$com_ibm_itim_workflowextensions_DynamicRoleAssignment$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnedVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$5$72ba8b62(double returnedVal, JoinPoint.StaticPart thisJoinPoint) {

		Signature sig = thisJoinPoint.getSignature();
		DynamicRoleAssignmentEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$com_ibm_itim_workflowextensions_DynamicRoleAssignment$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnedVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$6$541d1137(float returnedVal, JoinPoint.StaticPart thisJoinPoint) {

		Signature sig = thisJoinPoint.getSignature();
		DynamicRoleAssignmentEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$com_ibm_itim_workflowextensions_DynamicRoleAssignment$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnedVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$7$7da11117(long returnedVal, JoinPoint.StaticPart thisJoinPoint) {

		Signature sig = thisJoinPoint.getSignature();
		DynamicRoleAssignmentEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$com_ibm_itim_workflowextensions_DynamicRoleAssignment$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnedVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$8$17eb3104(int returnedVal, JoinPoint.StaticPart thisJoinPoint) {

		Signature sig = thisJoinPoint.getSignature();
		DynamicRoleAssignmentEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$com_ibm_itim_workflowextensions_DynamicRoleAssignment$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),	sig.getName(), returnedVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$9$f5841317(short returnedVal, JoinPoint.StaticPart thisJoinPoint) {

		Signature sig = thisJoinPoint.getSignature();
		DynamicRoleAssignmentEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$com_ibm_itim_workflowextensions_DynamicRoleAssignment$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnedVal);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$10$e3c940b(byte returnedVal, JoinPoint.StaticPart thisJoinPoint) {

		Signature sig = thisJoinPoint.getSignature();
		DynamicRoleAssignmentEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$com_ibm_itim_workflowextensions_DynamicRoleAssignment$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnedVal);
	}

	/**
	 * Exit hook for void methods, which have no value to report, so the exit overload without a
	 * value is called.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPoint) {

		Signature sig = thisJoinPoint.getSignature();
		DynamicRoleAssignmentEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$com_ibm_itim_workflowextensions_DynamicRoleAssignment$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
	}

	// Cached class reference for DynamicRoleAssignment, resolved on first use.
	static Class dynamicRoleAssignmentClass;


		/**
		 * Resolves DynamicRoleAssignment by name on the first call and caches the class. Later
		 * calls reuse the class but still fetch a logger and overwrite the stored one. A missing
		 * class is rethrown as NoClassDefFoundError, which carries only the original message.
		 */
		public static void ajc$interFieldInit$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$com_ibm_itim_workflowextensions_DynamicRoleAssignment$__TRC() {
			Class csonClass = dynamicRoleAssignmentClass;
			if (csonClass == null) {
				try {
					csonClass = Class.forName("com.ibm.itim.workflowextensions.DynamicRoleAssignment");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				dynamicRoleAssignmentClass = csonClass;
			}
			// Every hook calls methods on the getter's result, so this store has to happen before
			// the first traced call.
			DynamicRoleAssignmentEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$com_ibm_itim_workflowextensions_DynamicRoleAssignment$__TRC(JLogUtil.getTraceLogger(csonClass));
		}
		/**
		 * Reads the static field directly with no null check; if nothing has been stored yet, the
		 * hooks get whatever the field holds.
		 */
		public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$com_ibm_itim_workflowextensions_DynamicRoleAssignment$__TRC() {
			return DynamicRoleAssignment.ajc$interField$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$__TRC;
		}
		public static void ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$com_ibm_itim_workflowextensions_DynamicRoleAssignment$__TRC(PDLogger logger) {
				DynamicRoleAssignment.ajc$interField$com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit$__TRC = logger;
		}


	/**
	 * These ten accessors are identical: each returns the flag last written by the entry hook. The
	 * flag is false until the first entry call.
	 */
	public static final boolean ajc$if_1780() { return (isLoggable); }
    public static final boolean ajc$if_1781() { return (isLoggable); }
    public static final boolean ajc$if_1782() { return (isLoggable); }
    public static final boolean ajc$if_1783() { return (isLoggable); }
    public static final boolean ajc$if_1784() { return (isLoggable); }
    public static final boolean ajc$if_1785() { return (isLoggable); }
    public static final boolean ajc$if_1786() { return (isLoggable); }
    public static final boolean ajc$if_1787() { return (isLoggable); }
    public static final boolean ajc$if_1788() { return (isLoggable); }
    public static final boolean ajc$if_1789() { return (isLoggable); }

	/**
	 * Keeps any Throwable raised while building the instance, so aspectOf can attach it as the
	 * cause.
	 */
	private static Throwable initFailureCause;
	public static DynamicRoleAssignmentEntryExit ajc$perSingletonInstance;

	 private static void ajc$postClinit() {
		 ajc$perSingletonInstance = new DynamicRoleAssignmentEntryExit();
	 }

	 static {
		 // Resets the flag, then builds the instance. If construction throws, the instance stays
		 // null and the error is kept, so class initialization does not fail.
		 try { isLoggable = false;
		 ajc$postClinit();
		 }
		 catch(Throwable t) {
			 initFailureCause = t;
		 }

	 }

/**
* @throws NoAspectBoundException
 */
	public static com.ibm.itim.workflowextensions.DynamicRoleAssignmentEntryExit aspectOf() {
		// The instance is null only when creation in the static block failed. The exception then
		// carries the aspect's name and the stored cause.
		if ( ajc$perSingletonInstance == null ) {
			throw new NoAspectBoundException("com_ibm_itim_workflowextensions_DynamicRoleAssignmentEntryExit",initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Reports whether the single instance exists. Unlike aspectOf, it never throws, so callers can
	 * check before asking for the instance.
	 */
	public static boolean hasAspect() {
		if ( ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}
}
