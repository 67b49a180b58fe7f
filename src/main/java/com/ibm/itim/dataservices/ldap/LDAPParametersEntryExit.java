/*
 * Writes method entry and exit trace records at DEBUG_MAX on a logger held in a field of
 * LDAPParameters, using one shared instance created while the class loads. The field-init method
 * resolves LDAPParameters once, fetches its trace logger and stores it through the set dispatch,
 * and every advice method reads it back through the get dispatch. The before method sets the
 * static isLoggable flag from the logger's level on each entry and writes the entry record with
 * the arguments. The ajc$if methods return that flag. The after-returning methods, one per
 * declared result type plus one with no result, write the exit record.
 */
package com.ibm.itim.dataservices.ldap;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class LDAPParametersEntryExit {
	/**
	 * Written by the before method on every entry and read by all ajc$if methods; being static,
	 * one value is shared by every join point and thread, so it reflects the most recent entry.
	 */
	private static boolean isLoggable = false;

	/**
	 * Keeps whatever postClinit threw so that aspectOf can report it as the cause instead of
	 * losing it.
	 */
	private static Throwable initFailureCause;

	private static void postClinit() {
		ajc$perSingletonInstance = new LDAPParametersEntryExit();
	}

	static {
		// Catching Throwable here stops a failed instance creation from failing class loading; the
		// instance stays null and aspectOf later throws with the saved cause.
		try {
			postClinit();
		} catch (Throwable e) {
			initFailureCause = e;
		}
	}

	/**
	 * Resolves LDAPParameters by name only when loggableParametersClass is still null, caches it,
	 * and stores the trace logger for that class in the LDAPParameters field through the set
	 * dispatch.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$com_ibm_itim_dataservices_ldap_LDAPParameters$__TRC() {
		Class traceClass = loggableParametersClass;
		if (traceClass == null) {
			try {
				traceClass = Class.forName("com.ibm.itim.dataservices.ldap.LDAPParameters");
			} catch (java.lang.ClassNotFoundException s1) {
				// Rethrows the checked lookup failure as an unchecked Error, since this method
				// declares no exceptions; only the message is carried over.
				throw new NoClassDefFoundError(s1.getMessage());
			}
			loggableParametersClass = traceClass;
		}
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$com_ibm_itim_dataservices_ldap_LDAPParameters$__TRC(JLogUtil.getTraceLogger(traceClass));
	}

	/**
	 * Every advice method reads the logger through this getter, so they all use whatever value was
	 * last stored in the LDAPParameters field.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$com_ibm_itim_dataservices_ldap_LDAPParameters$__TRC() {
		return LDAPParameters.ajc$interField$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$com_ibm_itim_dataservices_ldap_LDAPParameters$__TRC(PDLogger logger) {
		LDAPParameters.ajc$interField$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$__TRC = logger;
	}

	static Class loggableParametersClass;

// -------------  BeforeEntry ---------------
public void ajc$before$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {

		// The level check is repeated on each entry, so a level change on the logger takes effect
		// at the next traced call.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$com_ibm_itim_dataservices_ldap_LDAPParameters$__TRC().isLoggable(Level.DEBUG_MAX);

		if (isLoggable) {
			Signature signature;
			signature = thisJoinPoint.getSignature();

			// The record holds the declaring type's name, the method name and the argument array
			// exactly as the join point supplies them.
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$com_ibm_itim_dataservices_ldap_LDAPParameters$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
							thisJoinPoint.getArgs());
		}
	}

// -------------  AfterReturning ---------------
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$2$c29bdfb4(Object result, JoinPoint.StaticPart thisJoinPointStaticPart) {

		Signature signature;
		signature = thisJoinPointStaticPart.getSignature();
		// No level check is made here; the exit record is written with the result passed as an
		// Object.
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$com_ibm_itim_dataservices_ldap_LDAPParameters$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

	}

// -------------  AfterReturning ---------------
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart thisJoinPointStaticPart) {

		Signature signature;
		signature = thisJoinPointStaticPart.getSignature();
		// This and the methods below differ only in the declared type of result, so the compiler
		// picks the exit overload for that type.
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$com_ibm_itim_dataservices_ldap_LDAPParameters$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

	}

// -------------  AfterReturning ---------------
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart thisJoinPointStaticPart) {

		Signature signature;
		signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$com_ibm_itim_dataservices_ldap_LDAPParameters$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

	}

// -------------  AfterReturning ---------------
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart thisJoinPointStaticPart) {

		Signature signature;
		signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$com_ibm_itim_dataservices_ldap_LDAPParameters$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

	}

// -------------  AfterReturning ---------------
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$6$541d1137(float result, JoinPoint.StaticPart thisJoinPointStaticPart) {

		Signature signature;
		signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$com_ibm_itim_dataservices_ldap_LDAPParameters$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

	}

// -------------  AfterReturning ---------------
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$7$7da11117(long result, JoinPoint.StaticPart thisJoinPointStaticPart) {

		Signature signature;
		signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$com_ibm_itim_dataservices_ldap_LDAPParameters$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

	}

// -------------  AfterReturning ---------------
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$8$17eb3104(int result, JoinPoint.StaticPart thisJoinPointStaticPart) {

		Signature signature;
		signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$com_ibm_itim_dataservices_ldap_LDAPParameters$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

	}

// -------------  AfterReturning ---------------
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$9$f5841317(short result, JoinPoint.StaticPart thisJoinPointStaticPart) {

		Signature signature;
		signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$com_ibm_itim_dataservices_ldap_LDAPParameters$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

	}

// -------------  AfterReturning ---------------
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart thisJoinPointStaticPart) {

		Signature signature;
		signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$com_ibm_itim_dataservices_ldap_LDAPParameters$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);

	}

// -------------  AfterReturning ---------------
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {

		Signature signature;
		signature = thisJoinPointStaticPart.getSignature();
		// Records the exit with no result value, using the exit overload that takes only level,
		// type name and method name.
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit$com_ibm_itim_dataservices_ldap_LDAPParameters$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());

	}

// -------------  Loggable checks ---------------
//  These methods check (again) if tracing is enabled.
//  Each of these must return the value of the static flag isLoggable.

public final static boolean ajc$if_1660() {
		// Each of these returns the flag as set by the latest before method; none of them checks
		// the logger itself.
		return isLoggable;
	}

public final static boolean ajc$if_1661() {
		return isLoggable;
	}

public final static boolean ajc$if_1662() {
		return isLoggable;
	}

public final static boolean ajc$if_1663() {
		return isLoggable;
	}

public final static boolean ajc$if_1664() {
		return isLoggable;
	}

public final static boolean ajc$if_1665() {
		return isLoggable;
	}

public final static boolean ajc$if_1666() {
		return isLoggable;
	}

public final static boolean ajc$if_1667() {
		return isLoggable;
	}

public final static boolean ajc$if_1668() {
		return isLoggable;
	}

public final static boolean ajc$if_1669() {
		return isLoggable;
	}

	public static LDAPParametersEntryExit aspectOf() {
		// A null instance means the static initializer failed; the exception names the aspect and
		// carries initFailureCause.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_dataservices_ldap_LDAPParametersEntryExit", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		// Unlike aspectOf, reports a failed initialization as false rather than throwing.
		if ((ajc$perSingletonInstance != null)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Assigned once, by postClinit during class initialization.
	 */
	public static LDAPParametersEntryExit ajc$perSingletonInstance;
}
