/*
 * Traces entry and exit of ServiceProfileLoaderParams methods through one PDLogger, which lives in
 * a static field of that class and is read and written through the two dispatch methods at the
 * end. The before method refreshes the shared static isLoggable flag from the logger and logs the
 * method name and arguments. The afterReturning methods each log the exit for one return type, or
 * for no value. The ajc$if_ methods only report the flag. A single instance is built in the static
 * initializer and handed out by aspectOf.
 */
package com.ibm.itim.remoteservices.installation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Logs method entry/exit.
 *
 */
public class ServiceProfileLoaderParamsEntryExit {
    
    /**
     * Stores value of the logger.isLoggable(Level.DEBUG_MAX) condition, for performance reasons.
     */
    private static boolean isLoggable = false;
	
	/**
	 * Runs from the static initializer, so the singleton exists once the class is loaded unless
	 * this constructor throws.
	 */
	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new ServiceProfileLoaderParamsEntryExit();
	}

	/**
	 * Runs on method entry and is the only place that writes isLoggable; every ajc$if_ method
	 * returns whatever the most recent call stored here.
	 */
	public void ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// The level is re-read on every entry rather than once, so a DEBUG_MAX change on the
		// logger takes effect at the next traced call. For example, if the logger is not loggable,
		// the flag becomes false, nothing is logged and every ajc$if_ method returns false.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParams$__TRC()
				.isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			// The signature supplies the declaring class name and method name, and getArgs
			// supplies the argument values for the entry record.
			Signature signature = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParams$__TRC()
					.entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
					signature.getName(), thisJoinPoint.getArgs());
		}
	}
  
	/**
	 * Logs the exit of a method returning a reference, passing the value as is. Like the primitive
	 * variants below, it does not test isLoggable itself.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$2$c29bdfb4(Object returnValue, JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParams$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
				signature.getName(),  returnValue);
	}
	
	/**
	 * The boolean, char, double, float, long, int, short and byte variants differ from the Object
	 * one only in the parameter type, so each primitive result reaches exit without being passed
	 * as Object by the caller.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$3$8e3a0ceb(boolean returnValue, JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParams$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
				signature.getName(),  returnValue);
	}
		
	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$4$d4b5197d(char returnValue, JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParams$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
				signature.getName(),  returnValue);
	}
	
	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$5$72ba8b62(double returnValue, JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParams$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
				signature.getName(),  returnValue);
	}
	
	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$6$541d1137(float returnValue, JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParams$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
				signature.getName(),  returnValue);
	}
	
	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$7$7da11117(long returnValue, JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParams$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
				signature.getName(),  returnValue);
	}
	
	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$8$17eb3104(int returnValue, JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParams$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
				signature.getName(),  returnValue);
	}
	
	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$9$f5841317(short returnValue, JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParams$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
				signature.getName(),  returnValue);
	}
	
	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$10$e3c940b(byte returnValue, JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParams$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
				signature.getName(),  returnValue);
	}
	
	/**
	 * Handles methods with no return value, so exit is called without a value argument.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParams$__TRC()
				.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
				signature.getName());
	}
    
	/**
	 * Returns the flag cached by the last entry call instead of asking the logger again. The ten
	 * ajc$if_ methods down to ajc$if_2319 are identical.
	 */
	public static final boolean ajc$if_2310(){
        return isLoggable;
    }
    
    public static final boolean ajc$if_2311(){
        return isLoggable;
    }
    
    public static final boolean ajc$if_2312(){
        return isLoggable;
    }
    
    public static final boolean ajc$if_2313(){
        return isLoggable;
    }
    
    public static final boolean ajc$if_2314(){
        return isLoggable;
    }
    
    public static final boolean ajc$if_2315(){
        return isLoggable;
    }
    
    public static final boolean ajc$if_2316(){
        return isLoggable;
    }
    
    public static final boolean ajc$if_2317(){
        return isLoggable;
    }
    
    public static final boolean ajc$if_2318(){
        return isLoggable;
    }
    
    /**
     * Last of the identical flag readers; changing the flag logic means changing all ten.
     */
    public static final boolean ajc$if_2319(){
        return isLoggable;
    }
    
	/**
	 * True only when the static initializer managed to create the instance.
	 */
	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	/**
	 * Callers get the single shared instance. If construction failed, the recorded cause is
	 * attached to the exception so the original error is not lost.
	 */
	public static ServiceProfileLoaderParamsEntryExit aspectOf() {
		if(ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit",ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	static {
		// Catching Throwable keeps class initialization from failing. The error is recorded in
		// ajc$initFailureCause and reported later by aspectOf.
		try {
			ajc$postClinit();
		} catch(Throwable __ex) {
			ajc$initFailureCause = __ex;
		}
	}
	/**
	 * Stays null unless ajc$postClinit threw.
	 */
	private static Throwable ajc$initFailureCause;
	/**
	 * Set once during class initialization; hasAspect and aspectOf both test it for null.
	 */
	public static ServiceProfileLoaderParamsEntryExit ajc$perSingletonInstance;

	/** Cached class of the traced ServiceProfileLoaderParams type. */
	static Class serviceProfileLoaderParamsClass;

	/**
	 * Resolves the target class at most once per cached value, then installs a trace logger for it
	 * in the shared field that every logging method reads.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParams$__TRC() {
		Class targetClass = serviceProfileLoaderParamsClass;
		if (targetClass == null) {
			try {
				// Loading by name happens only on the first call; later calls reuse the class
				// cached in serviceProfileLoaderParamsClass.
				targetClass = Class.forName("com.ibm.itim.remoteservices.installation.ServiceProfileLoaderParams");
			} catch (ClassNotFoundException ex) {
				// Turns the checked lookup failure into an error, so this method needs no throws
				// clause.
				throw new NoClassDefFoundError(ex.getMessage());
			}
			serviceProfileLoaderParamsClass = targetClass;
		}
		// The logger must be stored here before any entry or exit method runs, because those
		// methods dereference it without a null check.
		ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParams$__TRC(JLogUtil.getTraceLogger(targetClass));
	}

	/**
	 * Reads the static logger field held on ServiceProfileLoaderParams itself, so all instances of
	 * that class share one logger.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParams$__TRC() {
		return ServiceProfileLoaderParams.ajc$interField$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$__TRC;
	}

	/**
	 * Only ajc$interFieldInit calls this in the shown code; it replaces the shared logger for
	 * every traced call.
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParams$__TRC(PDLogger t) {
		ServiceProfileLoaderParams.ajc$interField$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$__TRC = t;
	}

}
