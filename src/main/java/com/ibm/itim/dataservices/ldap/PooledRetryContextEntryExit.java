/*
 * Traces entry to and exit from PooledRetryContext methods at level DEBUG_MAX, through a PDLogger
 * kept in a static field of PooledRetryContext. The interField init method must run first: it
 * resolves the PooledRetryContext class, gets its trace logger from JLogUtil and stores it through
 * the set dispatch. The before method stores in the static isLoggable flag whether DEBUG_MAX is
 * enabled, then logs the entry if it is. The ajc$if_ methods expose that flag so callers can
 * decide whether to call an after-returning method, which logs the exit with or without the
 * returned value. The static initializer creates one shared instance, and aspectOf hands it out.
 */
package com.ibm.itim.dataservices.ldap;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class PooledRetryContextEntryExit {

	/** Inline Pointcuts. */

	public static final boolean ajc$if_1650() { return isLoggable; }

	/**
	 * Each of the ten ajc$if_ methods returns the same static isLoggable flag, so it makes no
	 * difference which one a caller uses. The value is whatever the latest before call stored, or
	 * false if no before call has run yet.
	 */
	public static final boolean ajc$if_1651() { return isLoggable; }

	public static final boolean ajc$if_1652() { return isLoggable; }

	public static final boolean ajc$if_1653() { return isLoggable; }

	public static final boolean ajc$if_1654() { return isLoggable; }

	public static final boolean ajc$if_1655() { return isLoggable; }

	public static final boolean ajc$if_1656() { return isLoggable; }

	public static final boolean ajc$if_1657() { return isLoggable; }

	public static final boolean ajc$if_1658() { return isLoggable; }

	public static final boolean ajc$if_1659() { return isLoggable; }

	/** Is Loggable flags for point cuts. */
	private static boolean isLoggable;

	/**
	 * Holds whatever the static initializer caught while creating the shared instance; aspectOf
	 * passes it as the cause of NoAspectBoundException.
	 */
	private static Throwable initFailureCause;
	/**
	 * The single shared instance; it stays null if creating it in the static initializer failed,
	 * and both aspectOf and hasAspect test it.
	 */
	public static PooledRetryContextEntryExit ajc$perSingletonInstance;

	/** Cached class of the traced PooledRetryContext. */
	static	Class pooledRetryContextClass;
	/**
	 * Initializes the trace logger of PooledRetryContext.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$com_ibm_itim_dataservices_ldap_PooledRetryContext$__TRC() {
			// The resolved Class is cached in pooledRetryContextClass, so Class.forName runs only
			// while that cache is still null.
			Class dedicatedClass = pooledRetryContextClass;
			if (dedicatedClass == null) {
				
				try {
					 dedicatedClass= Class.forName("com.ibm.itim.dataservices.ldap.PooledRetryContext");
				} catch (ClassNotFoundException e) {
					// A missing PooledRetryContext class is reported as an Error carrying the
					// lookup message, since this method declares no checked exception.
					throw new NoClassDefFoundError(e.getMessage());
				}
				pooledRetryContextClass = dedicatedClass;
			}
			PDLogger traceLogger = JLogUtil.getTraceLogger(dedicatedClass);
			// The logger goes into a static field of PooledRetryContext, so one logger serves
			// every instance of that class; until this runs, the get dispatch returns the field's
			// default of null.
			ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$com_ibm_itim_dataservices_ldap_PooledRetryContext$__TRC(traceLogger);
	}

	/**
	 *  This pdLogger instance will be used for tracing
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$com_ibm_itim_dataservices_ldap_PooledRetryContext$__TRC() {
			return PooledRetryContext.ajc$interField$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$__TRC;
	}

	/**
	 * Sets the pdLogger instance used for tracing.
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$com_ibm_itim_dataservices_ldap_PooledRetryContext$__TRC(PDLogger logger) {
			PooledRetryContext.ajc$interField$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$__TRC = logger;
	}
	

	public void ajc$before$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// With the logger still null, this call fails with NullPointerException, so the init
		// method must have run first. The flag is overwritten on every call and shared by all
		// threads, so it reflects only the most recent DEBUG_MAX check.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$com_ibm_itim_dataservices_ldap_PooledRetryContext$__TRC().isLoggable(Level.DEBUG_MAX);

		if (isLoggable) {
			Signature thisSignature = thisJoinPoint.getSignature();
			// Logs the declaring type's name, the method name and the call's arguments; nothing is
			// logged when DEBUG_MAX is disabled.
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$com_ibm_itim_dataservices_ldap_PooledRetryContext$__TRC().entry(Level.DEBUG_MAX,
				thisSignature.getDeclaringType().getName(),
				thisSignature.getName(), thisJoinPoint.getArgs());
		}
	}

	/**
	 * Logs the exit with the returned object and does not check isLoggable itself; like every
	 * after-returning method here, whether it runs at all is up to the caller.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$2$c29bdfb4(Object returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature thisSignature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$com_ibm_itim_dataservices_ldap_PooledRetryContext$__TRC().exit(Level.DEBUG_MAX,
			thisSignature.getDeclaringType().getName(),
			thisSignature.getName(), returnValue);
	}

	/**
	 * This overload and the following ones, for char, double, float, long, int, short and byte,
	 * differ from the Object version only in the type of the returned value.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$3$8e3a0ceb(boolean returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature thisSignature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$com_ibm_itim_dataservices_ldap_PooledRetryContext$__TRC().exit(Level.DEBUG_MAX,
			thisSignature.getDeclaringType().getName(),
			thisSignature.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$4$d4b5197d(char returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature thisSignature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$com_ibm_itim_dataservices_ldap_PooledRetryContext$__TRC().exit(Level.DEBUG_MAX,
			thisSignature.getDeclaringType().getName(),
			thisSignature.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$5$72ba8b62(double returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature thisSignature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$com_ibm_itim_dataservices_ldap_PooledRetryContext$__TRC().exit(Level.DEBUG_MAX,
			thisSignature.getDeclaringType().getName(),
			thisSignature.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$6$541d1137(float returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature thisSignature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$com_ibm_itim_dataservices_ldap_PooledRetryContext$__TRC().exit(Level.DEBUG_MAX,
			thisSignature.getDeclaringType().getName(),
			thisSignature.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$7$7da11117(long returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature thisSignature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$com_ibm_itim_dataservices_ldap_PooledRetryContext$__TRC().exit(Level.DEBUG_MAX,
			thisSignature.getDeclaringType().getName(),
			thisSignature.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$8$17eb3104(int returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature thisSignature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$com_ibm_itim_dataservices_ldap_PooledRetryContext$__TRC().exit(Level.DEBUG_MAX,
			thisSignature.getDeclaringType().getName(),
			thisSignature.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$9$f5841317(short returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature thisSignature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$com_ibm_itim_dataservices_ldap_PooledRetryContext$__TRC().exit(Level.DEBUG_MAX,
			thisSignature.getDeclaringType().getName(),
			thisSignature.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$10$e3c940b(byte returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature thisSignature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$com_ibm_itim_dataservices_ldap_PooledRetryContext$__TRC().exit(Level.DEBUG_MAX,
			thisSignature.getDeclaringType().getName(),
			thisSignature.getName(), returnValue);
	}

	/**
	 * Handles methods with no result: exit gets only the type and method names, so no return value
	 * appears in the trace.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature thisSignature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit$com_ibm_itim_dataservices_ldap_PooledRetryContext$__TRC().exit(Level.DEBUG_MAX,
			thisSignature.getDeclaringType().getName(),
			thisSignature.getName());
	}

	/**
	 * When the shared instance was never created, throws NoAspectBoundException with the
	 * initializer's failure as its cause; otherwise it returns the same instance on every call.
	 */
	public static PooledRetryContextEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null)
			throw new NoAspectBoundException("com_ibm_itim_dataservices_ldap_PooledRetryContextEntryExit",
				initFailureCause);
		return ajc$perSingletonInstance;
	}

	/**
	 * Returns true exactly when aspectOf would return without throwing.
	 */
	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null)
			return true;
		return false;
	}

	private static void postClinit() {
		ajc$perSingletonInstance = new PooledRetryContextEntryExit();
	}

	static {
		// isLoggable starts false, so the ajc$if_ checks answer false until a before call has run.
		// A failure while creating the instance is kept rather than thrown, so loading the class
		// still succeeds and the failure surfaces later through aspectOf.
		try {
			isLoggable = false;
			postClinit();
		} catch (Throwable t) {
			initFailureCause = t;
		}
	}
}
