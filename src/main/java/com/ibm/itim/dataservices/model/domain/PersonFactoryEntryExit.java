/*
 * Adds entry and exit trace logging to the person factory through a single AspectJ aspect
 * instance, which the static initializer creates. If that setup fails, the failure is recorded and
 * aspectOf reports it. A trace logger for the person factory class is stored in a static field of
 * that class and read back through a dispatch getter each time advice runs. The entry advice
 * checks whether DEBUG_MAX tracing is on, stores the answer in a shared static flag that the
 * ajc$if methods return, and logs the arguments. The after-returning methods log the exit, one per
 * return type.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class PersonFactoryEntryExit  {

	/**
	 * Static, so it holds only the result of the most recent entry check, shared by every caller
	 * on every thread rather than kept per call.
	 */
	private static boolean isLoggable;
	/**
	 * Stays null when the singleton is built normally; otherwise it keeps the Throwable from
	 * postClinit so aspectOf can attach it as the cause.
	 */
	private static Throwable initFailureCause;

	public static PersonFactoryEntryExit ajc$perSingletonInstance;

	static Class personFactoryClass;

	static {
		// Catching Throwable keeps class initialization from failing outright; a failure instead
		// leaves the singleton null, so hasAspect returns false and aspectOf throws.
		try {
			isLoggable = false;
			postClinit();
		} catch (Throwable t) {
			initFailureCause = t;
		}
	}

	/**
	 * Resolves the person factory class once, caching it in personFactoryClass, then fetches that
	 * class's trace logger from JLogUtil and stores it in the person factory's static field. Every
	 * advice body calls methods on the logger read from that field, so the field needs a value
	 * before any advice runs.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$com_ibm_itim_dataservices_model_domain_PersonFactory$__TRC() {
		Class c = personFactoryClass;
		if (c == null) {
			try {
				c = Class.forName(
						"com.ibm.itim.dataservices.model.domain.PersonFactory");
			} catch (ClassNotFoundException e) {
				// Turns the checked lookup failure into an Error so the method declares no checked
				// exception; only the message is carried over, not the original exception.
				throw new NoClassDefFoundError(e.getMessage());
			}
			personFactoryClass = c;
		}
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$com_ibm_itim_dataservices_model_domain_PersonFactory$__TRC(JLogUtil.getTraceLogger(c));
	}

	/**
	 * Reads the person factory's field on each call instead of caching it here, so a logger set
	 * later through the set dispatch method takes effect at once.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$com_ibm_itim_dataservices_model_domain_PersonFactory$__TRC() {
		return PersonFactory.ajc$interField$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$com_ibm_itim_dataservices_model_domain_PersonFactory$__TRC(PDLogger in) {
		PersonFactory.ajc$interField$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$__TRC = in;
	}

	/**
	 * Loggability is checked again on every intercepted entry, so the flag follows changes to the
	 * trace level at runtime. When tracing is on, it logs the declaring type's name, the method
	 * name and the argument array. When tracing is off, only the flag is updated.
	 */
	public void ajc$before$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$1$cd102c33(JoinPoint joinPoint) {
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$com_ibm_itim_dataservices_model_domain_PersonFactory$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			Signature sig = joinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$com_ibm_itim_dataservices_model_domain_PersonFactory$__TRC().entry(Level.DEBUG_MAX,
					sig.getDeclaringType().getName(), sig.getName(),
					joinPoint.getArgs());
		}
	}

	/**
	 * Unlike the entry advice, this does not test loggability itself; it uses only the static part
	 * of the join point because it needs just the signature.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$2$c29bdfb4(Object returnValue,
			JoinPoint.StaticPart joinPoint) {
		Signature sig = joinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$com_ibm_itim_dataservices_model_domain_PersonFactory$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	/**
	 * Same exit logging as the object variant but for a boolean result. The char, double, float,
	 * long, int, short and byte methods below repeat this shape for their own types.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$3$8e3a0ceb(boolean returnValue,
			JoinPoint.StaticPart joinPoint) {
		Signature sig = joinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$com_ibm_itim_dataservices_model_domain_PersonFactory$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$4$d4b5197d(char returnValue, JoinPoint.StaticPart joinPoint) {
		Signature sig = joinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$com_ibm_itim_dataservices_model_domain_PersonFactory$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$5$72ba8b62(double returnValue,
			JoinPoint.StaticPart joinPoint) {
		Signature sig = joinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$com_ibm_itim_dataservices_model_domain_PersonFactory$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$6$541d1137(float returnValue, JoinPoint.StaticPart joinPoint) {
		Signature sig = joinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$com_ibm_itim_dataservices_model_domain_PersonFactory$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$7$7da11117(long returnValue, JoinPoint.StaticPart joinPoint) {
		Signature sig = joinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$com_ibm_itim_dataservices_model_domain_PersonFactory$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$8$17eb3104(int returnValue, JoinPoint.StaticPart joinPoint) {
		Signature sig = joinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$com_ibm_itim_dataservices_model_domain_PersonFactory$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$9$f5841317(short returnValue, JoinPoint.StaticPart joinPoint) {
		Signature sig = joinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$com_ibm_itim_dataservices_model_domain_PersonFactory$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$10$e3c940b(byte returnValue, JoinPoint.StaticPart joinPoint) {
		Signature sig = joinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$com_ibm_itim_dataservices_model_domain_PersonFactory$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	/**
	 * Used for methods that return no value, so it calls the exit overload that takes no value
	 * argument.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$11$96b80ff(JoinPoint.StaticPart joinPoint) {
		Signature sig = joinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$com_ibm_itim_dataservices_model_domain_PersonFactory$__TRC().exit(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName());
	}

	/**
	 * Each ajc$if method returns the same static flag, so at any moment they all report the value
	 * left by the last entry check.
	 */
	public static final boolean ajc$if_1130() {
		return isLoggable;
	}

	public static final boolean ajc$if_1131() {
		return isLoggable;
	}

	public static final boolean ajc$if_1132() {
		return isLoggable;
	}

	public static final boolean ajc$if_1133() {
		return isLoggable;
	}

	public static final boolean ajc$if_1134() {
		return isLoggable;
	}

	public static final boolean ajc$if_1135() {
		return isLoggable;
	}

	public static final boolean ajc$if_1136() {
		return isLoggable;
	}

	public static final boolean ajc$if_1137() {
		return isLoggable;
	}

	public static final boolean ajc$if_1138() {
		return isLoggable;
	}

	public static final boolean ajc$if_1139() {
		return isLoggable;
	}

	/**
	 * If the static initializer never built the singleton, the exception carries initFailureCause
	 * so the original failure can still be seen.
	 */
	public static PersonFactoryEntryExit aspectOf()
    {
        if(ajc$perSingletonInstance == null)
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit", initFailureCause);
        else
            return ajc$perSingletonInstance;
    }

    public static boolean hasAspect()
    {
        if(ajc$perSingletonInstance != null)
            return true;
        else
            return false;
    }

	private static void postClinit() {
		ajc$perSingletonInstance = new PersonFactoryEntryExit();
	}

}
