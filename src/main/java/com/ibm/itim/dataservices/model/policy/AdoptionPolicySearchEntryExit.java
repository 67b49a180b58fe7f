/*
 * Traces entry to and exit from methods of AdoptionPolicySearch at DEBUG_MAX level, as an AspectJ
 * singleton aspect. A static initializer creates the single instance, or records why it could not.
 * The logger lives in a static field on AdoptionPolicySearch, which is filled by the field-init
 * method and read through the get dispatch. The before advice checks the logger level and stores
 * the answer in the shared static isLoggable flag, which the ajc$if guards return. Each
 * after-returning method writes an exit record through the same logger, so the field-init method
 * must run before any advice is called.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class AdoptionPolicySearchEntryExit {
	public AdoptionPolicySearchEntryExit() {
	}

	/**
	 * Looks up the AdoptionPolicySearch class by name only on the first call and caches it in
	 * adoptionPolicySearchClass. It then stores that class's trace logger into the logger field on
	 * AdoptionPolicySearch. A missing class is rethrown as NoClassDefFoundError, so the failure
	 * surfaces as a linkage error rather than a checked exception.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearch$__TRC() {
		Class c = adoptionPolicySearchClass;
		if (c == null) {
			try {
				c = Class.forName("com.ibm.itim.dataservices.model.policy.AdoptionPolicySearch");
			} catch(ClassNotFoundException classnotfoundexception) {
				throw new NoClassDefFoundError(classnotfoundexception.getMessage());
			}
			adoptionPolicySearchClass = c;
		}
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearch$__TRC(JLogUtil.getTraceLogger(c));
	}

	/**
	 * Returns null until the field-init method has stored a logger, and every advice method here
	 * calls a method on this result.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearch$__TRC() {
		return AdoptionPolicySearch.ajc$interField$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearch$__TRC(PDLogger pdlogger) {
		AdoptionPolicySearch.ajc$interField$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$__TRC = pdlogger;
	}

	/**
	 * Asks the logger once whether DEBUG_MAX is enabled and keeps the answer in the static
	 * isLoggable, where the ajc$if guards read it back. When it is enabled, the entry record takes
	 * the declaring type name, the method name and the argument array from the join point.
	 */
	public void ajc$before$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$1$cd102c33(JoinPoint joinPoint) {
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearch$__TRC().isLoggable(Level.DEBUG_MAX);
		if(isLoggable) {
			Signature signature = joinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearch$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), joinPoint.getArgs());
		}
	}

	/**
	 * Writes the exit record for a method that returns an object, passing the returned value as
	 * the last argument. Unlike the before advice, it checks no level itself and writes whenever
	 * it is invoked.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$2$c29bdfb4(Object obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), obj);
	}

	/**
	 * The methods from here through the byte variant differ only in the primitive return type they
	 * accept. Each passes the raw value to exit in the same way as the object version.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$3$8e3a0ceb(boolean flag, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), flag);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), c);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), d);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$6$541d1137(float f, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), f);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$7$7da11117(long l, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), l);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$8$17eb3104(int i, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), i);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$9$f5841317(short value, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), value);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$10$e3c940b(byte value, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), value);
	}

	/**
	 * Handles methods with no return value, so exit gets only the type and method names.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicySearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
	}

	// Guards for the advice above: tracing happens only while the logger is enabled.
	public static final boolean ajc$if_770() {
		return isLoggable;
	}

	/**
	 * Every guard returns the same flag, so all of them follow whatever the most recent before
	 * advice decided.
	 */
	public static final boolean ajc$if_771() {
		return isLoggable;
	}

	public static final boolean ajc$if_772() {
		return isLoggable;
	}

	public static final boolean ajc$if_773() {
		return isLoggable;
	}

	public static final boolean ajc$if_774() {
		return isLoggable;
	}

	public static final boolean ajc$if_775() {
		return isLoggable;
	}

	public static final boolean ajc$if_776() {
		return isLoggable;
	}

	public static final boolean ajc$if_777() {
		return isLoggable;
	}

	public static final boolean ajc$if_778() {
		return isLoggable;
	}

	public static final boolean ajc$if_779() {
		return isLoggable;
	}

	/**
	 * Throws NoAspectBoundException when the static initializer failed, with the recorded cause
	 * attached. Otherwise it returns the single instance.
	 */
	public static AdoptionPolicySearchEntryExit aspectOf() {
		if(ajc$perSingletonInstance == null)
			throw new NoAspectBoundException("com_ibm_itim_dataservices_model_policy_AdoptionPolicySearchEntryExit", initFailureCause);
		else
			return ajc$perSingletonInstance;
	}

	/**
	 * Reports false exactly when the singleton could not be built, which lets callers avoid the
	 * exception from aspectOf.
	 */
	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	/**
	 * Builds the single instance. It is called only from the static block, after isLoggable has
	 * been reset.
	 */
	private static void postClinit() {
		ajc$perSingletonInstance = new AdoptionPolicySearchEntryExit();
	}

	/**
	 * Shared by all threads and overwritten by each before-advice call, so it holds the level
	 * check from the latest method entry.
	 */
	private static boolean isLoggable;
	/**
	 * Stays null unless construction of the singleton threw.
	 */
	private static Throwable initFailureCause;
	public static AdoptionPolicySearchEntryExit ajc$perSingletonInstance;
	/**
	 * Stays null until the field-init method first resolves the class, and is then reused.
	 */
	static Class adoptionPolicySearchClass;

	static {
		// Catches any Throwable so that class initialization itself never fails. The error is kept
		// in initFailureCause and reported later by aspectOf.
		try {
			isLoggable = false;
			postClinit();
		} catch(Throwable throwable) {
			initFailureCause = throwable;
		}
	}

}
