/*
 * Traces method entry and exit for PasswordPolicyFactory through a PDLogger kept in a static field
 * on PasswordPolicyFactory, reached only through the get and set dispatch methods. The before
 * advice checks whether DEBUG_MAX is enabled, saves the answer in isLoggable, and logs the class
 * name, method name and arguments. The after-returning methods, one per return kind plus one
 * without a result, log the exit. The ajc$if guards return that same flag. The logger must be set
 * through the init method before any advice runs, because every advice method calls it directly.
 * One shared instance is built in the static initializer and handed out by aspectOf.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class PasswordPolicyFactoryEntryExit {

	/**
	 * Determines whether a trace statement should be logged.
	 */
	private static boolean isLoggable;

	/**
	 * Holds whatever postClinit threw during class initialization, or null on success; aspectOf
	 * passes it as the cause when no instance exists.
	 */
	private static java.lang.Throwable initFailureCause;
	
	/**
	 * Called once by postClinit to build the single shared instance.
	 */
	public PasswordPolicyFactoryEntryExit() {
	}

	/**
	 * Initializes the trace logger introduced into PasswordPolicyFactory.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactory$__TRC() {
		// Reuses the cached class when it is already set, so only the first call looks the factory
		// up by name.
		Class clazz = factoryClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("com.ibm.itim.dataservices.model.policy.PasswordPolicyFactory");
			} catch (ClassNotFoundException ex) {
				// A missing factory class becomes NoClassDefFoundError carrying the original
				// message, so the failure is not a checked exception.
				throw new NoClassDefFoundError(ex.getMessage());
			}
			// Caches the loaded class so later calls skip the lookup.
			factoryClass = clazz;
		}
		// Fetches a trace logger keyed to the factory class and stores it on
		// PasswordPolicyFactory, where every advice method reads it.
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactory$__TRC(JLogUtil.getTraceLogger(clazz));
	}

	/**
	 * Returns the logger field as it is; it stays null until the init method has run.
	 */
	public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactory$__TRC() {
		return PasswordPolicyFactory.ajc$interField$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$__TRC;
	}

	/**
	 * Replaces the shared logger, so every trace call after this one goes to the new logger.
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactory$__TRC(com.ibm.log.PDLogger logger) {
		PasswordPolicyFactory.ajc$interField$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$__TRC = logger;
	}

    /**
     * Runs before each traced method and recomputes the flag on every call. For example, with
     * DEBUG_MAX disabled, isLoggable becomes false, nothing is logged here, and the guards then
     * return false, so the matching exit is skipped too.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
	    // The result goes into a static field shared by all traced methods, so the guards see
	    // whatever the most recent before advice computed.
	    PasswordPolicyFactoryEntryExit.isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactory$__TRC().isLoggable(com.ibm.log.Level.DEBUG_MAX);
        if (isLoggable) {
			// The signature supplies the declaring type name and method name used in the entry
			// record.
			Signature signature = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactory$__TRC().entry(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
        }
    }

		/**
		 * Handles methods that return an object; the returned value is passed to exit unchanged.
		 */
		public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$2$c29bdfb4(java.lang.Object result, JoinPoint.StaticPart thisJoinPointStaticPart) {
			Signature signature = thisJoinPointStaticPart.getSignature();
	  		    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
		}

		/**
		 * Handles boolean results. The overloads below repeat this pattern for char, double,
		 * float, long, int, short and byte, so each primitive result reaches exit with its own
		 * type.
		 */
		public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart thisJoinPointStaticPart) {
			Signature signature = thisJoinPointStaticPart.getSignature();
	  		    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
		}

		public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart thisJoinPointStaticPart) {
			Signature signature = thisJoinPointStaticPart.getSignature();
	  		    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
		}

		public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart thisJoinPointStaticPart) {
			Signature signature = thisJoinPointStaticPart.getSignature();
	  		    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
		}

		public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$6$541d1137(float result, JoinPoint.StaticPart thisJoinPointStaticPart) {
			Signature signature = thisJoinPointStaticPart.getSignature();
	  		    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
		}

		public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$7$7da11117(long result, JoinPoint.StaticPart thisJoinPointStaticPart) {
			Signature signature = thisJoinPointStaticPart.getSignature();
	  		    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
		}

		public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$8$17eb3104(int result, JoinPoint.StaticPart thisJoinPointStaticPart) {
			Signature signature = thisJoinPointStaticPart.getSignature();
	  		    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
		}

		public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$9$f5841317(short result, JoinPoint.StaticPart thisJoinPointStaticPart) {
			Signature signature = thisJoinPointStaticPart.getSignature();
	  		    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
		}

		public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart thisJoinPointStaticPart) {
			Signature signature = thisJoinPointStaticPart.getSignature();
	  		    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
		}

		/**
		 * Takes no result parameter and calls the exit form that takes no value.
		 */
		public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
			Signature signature = thisJoinPointStaticPart.getSignature();
	  		    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_PasswordPolicyFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
		}

	// Guards for the after-returning advice: only log exit when entry was logged.
	public static final boolean ajc$if_710() {
		return isLoggable;
	}

	public static final boolean ajc$if_711() {
		return isLoggable;
	}

	public static final boolean ajc$if_712() {
		return isLoggable;
	}

	public static final boolean ajc$if_713() {
		return isLoggable;
	}

	public static final boolean ajc$if_714() {
		return isLoggable;
	}

	public static final boolean ajc$if_715() {
		return isLoggable;
	}

	public static final boolean ajc$if_716() {
		return isLoggable;
	}

	public static final boolean ajc$if_717() {
		return isLoggable;
	}

	public static final boolean ajc$if_718() {
		return isLoggable;
	}

	public static final boolean ajc$if_719() {
		return isLoggable;
	}

	/**
	 * Returns the shared instance, or throws NoAspectBoundException with initFailureCause when the
	 * static initializer did not create it.
	 */
	public static com.ibm.itim.dataservices.model.policy.PasswordPolicyFactoryEntryExit aspectOf() {
    	if (ajc$perSingletonInstance == null) {
        	throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_dataservices_model_policy_PasswordPolicyFactoryEntryExit", initFailureCause);
        }
        return ajc$perSingletonInstance;
	}

	/**
	 * Reports the same condition as aspectOf without throwing, so callers can test before asking
	 * for the instance.
	 */
	public static boolean hasAspect() {
    	if (ajc$perSingletonInstance == null) {
        	return false;
        }
        return true;
	}

	/**
	 * Builds the singleton; it is called only inside the static initializer's try block.
	 */
	private static void postClinit() {
        ajc$perSingletonInstance = new PasswordPolicyFactoryEntryExit();
    }

	static {
		// Any Throwable from postClinit is caught here instead of failing class loading, which
		// leaves the instance null and records the cause.
		java.lang.Throwable throwable = null;
		try {
			// Starts the flag as false, so the guards report false until a before advice has run.
			PasswordPolicyFactoryEntryExit.isLoggable = false;
			postClinit();
		} catch (java.lang.Throwable __tt) {
			throwable = __tt;
		}
		// Stays null when the instance was created without error.
		initFailureCause = throwable;
	}

	/**
	 * Null only if postClinit threw; aspectOf and hasAspect both test this field.
	 */
	public static com.ibm.itim.dataservices.model.policy.PasswordPolicyFactoryEntryExit ajc$perSingletonInstance;
	/**
	 * Package-level cache for the factory class, null until the init method first loads it.
	 */
	static Class factoryClass;
}
