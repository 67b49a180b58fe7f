/*
 * Traces entry into and exit from AccountWrapper calls at DEBUG_MAX through a PDLogger kept in a
 * public static field of AccountWrapper. AccountWrapper's static initializer calls the field-init
 * method, which resolves the class and stores JLogUtil's trace logger through the set-dispatch
 * method; every logging method reads it back through the get-dispatch method. The before method
 * saves whether DEBUG_MAX is loggable in a shared static flag, which each ajc$if method returns,
 * then logs the entry with the call arguments. The afterReturning methods, one per return type
 * plus one with no value, log the exit without checking that flag. One instance is created in the
 * static initializer and returned by aspectOf.
 */
package com.ibm.itim.fesiextensions.wrapper;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry/exit trace aspect for AccountWrapper; logs through the trace logger
 * that is introduced as a static field on AccountWrapper.
 */
public class AccountWrapperEntryExit {

	/**
	 * Refreshes the shared isLoggable flag on every call, so the ajc$if methods report the level
	 * as of the latest entry. The signature and arguments are fetched only when DEBUG_MAX is
	 * enabled.
	 */
	public void ajc$before$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// If the logger field has not been set yet, this dereference throws NullPointerException.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AccountWrapper$__TRC().isLoggable(Level.DEBUG_MAX);
		if(isLoggable) {
			Signature sig = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AccountWrapper$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
		}
	}

	/**
	 * Logs the exit with the returned object. It does not consult isLoggable, so any level check
	 * is left to the exit call itself.
	 */
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$2$c29bdfb4(Object returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AccountWrapper$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	/**
	 * The boolean, char, double, float, long, int, short and byte variants that follow match the
	 * Object variant and differ only in the parameter type.
	 */
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$3$8e3a0ceb(boolean returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AccountWrapper$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$4$d4b5197d(char returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AccountWrapper$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$5$72ba8b62(double returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AccountWrapper$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$6$541d1137(float returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AccountWrapper$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$7$7da11117(long returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AccountWrapper$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$8$17eb3104(int returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AccountWrapper$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$9$f5841317(short returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AccountWrapper$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$10$e3c940b(byte returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AccountWrapper$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	/**
	 * This variant is for calls with no return value and uses the exit overload that takes no
	 * value.
	 */
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AccountWrapper$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
	}

	/**
	 * Returns the logger straight from AccountWrapper's static field, so it is null until the
	 * field-init method has run.
	 */
	public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AccountWrapper$__TRC() {
		return AccountWrapper.ajc$interField$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$__TRC;
	}

	/**
	 * Replaces the one logger shared by every AccountWrapper trace call made after this.
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AccountWrapper$__TRC(com.ibm.log.PDLogger logger) {
		AccountWrapper.ajc$interField$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$__TRC = logger;
	}

	/**
	 * Shared by all calls; the before method sets it, and it stays false until the before method
	 * first runs.
	 */
	private static boolean isLoggable;

	/**
	 * All ten ajc$if methods return this same flag. Each one therefore reflects only the most
	 * recent entry check, not a check made for its own call.
	 */
	public static final boolean ajc$if_3060() { return isLoggable; }
	public static final boolean ajc$if_3061() { return isLoggable; }
	public static final boolean ajc$if_3062() { return isLoggable; }
	public static final boolean ajc$if_3063() { return isLoggable; }
	public static final boolean ajc$if_3064() { return isLoggable; }
	public static final boolean ajc$if_3065() { return isLoggable; }
	public static final boolean ajc$if_3066() { return isLoggable; }
	public static final boolean ajc$if_3067() { return isLoggable; }
	public static final boolean ajc$if_3068() { return isLoggable; }
	public static final boolean ajc$if_3069() { return isLoggable; }

	/**
	 * Holds any Throwable raised while the static initializer creates the singleton, so aspectOf
	 * can report it as the cause.
	 */
	private static Throwable initFailureCause;
	/**
	 * Throws NoAspectBoundException, carrying initFailureCause, when the singleton was never
	 * created; otherwise it returns the same instance each time.
	 */
	public static AccountWrapperEntryExit aspectOf() { if ( ajc$perSingletonInstance == null ) throw new NoAspectBoundException("com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit", initFailureCause); return ajc$perSingletonInstance; }
	public static boolean hasAspect() { return ajc$perSingletonInstance != null; }
    private static void postClinit() {
      ajc$perSingletonInstance = new AccountWrapperEntryExit();
    }
    static { try { isLoggable = false;
      postClinit();
    } catch (Throwable t) { initFailureCause = t; } }




	public static AccountWrapperEntryExit ajc$perSingletonInstance;
	/**
	 * Caches the resolved AccountWrapper class, so the name lookup in the field-init method
	 * happens only once.
	 */
	static Class targetClass;

	/**
	 * Called from AccountWrapper's static initializer. It resolves AccountWrapper by name on first
	 * use, turns ClassNotFoundException into NoClassDefFoundError, then stores JLogUtil's trace
	 * logger for that class.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AccountWrapper$__TRC() {
	Class	clazz = targetClass;
	  if (clazz == null) {
	    try {
	      clazz = Class.forName("com.ibm.itim.fesiextensions.wrapper.AccountWrapper");
	    } catch (ClassNotFoundException e) {
	      throw new NoClassDefFoundError(e.getMessage());
	    }
	    targetClass = clazz;
	  }
	  ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_wrapper_AccountWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AccountWrapper$__TRC(com.ibm.itim.logging.JLogUtil.getTraceLogger(clazz));
	}
}
