/*
 * Provides the entry and exit tracing used by ACAllowedParameterValidator, as one shared instance
 * returned by aspectOf. The entry method asks whether the validator's trace logger is enabled at
 * DEBUG_MAX, stores the answer in a static flag and, when enabled, logs the declaring type, method
 * name and arguments. The ajc$if methods expose that flag so callers write exit traces only when
 * the last entry trace found logging enabled, and one exit method per return type logs the result.
 * The logger itself sits in a static field of the validator class and is read and written through
 * the dispatch methods here.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ACAllowedParameterValidatorEntryExit {

    public void ajc$before$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // The flag is static and rewritten by every entry trace, so a nested traced call such as
        // isREMatch inside validateAllowedValues overwrites it before the outer exit check; both
        // calls read the same logger at the same level.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidator$__TRC()
                .isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            // Arguments come from the runtime join point, so they are logged in declaration order
            // with their actual values.
            ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidator$__TRC()
                    .entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Exit trace for object results; it does no level check itself and relies on the caller
     * testing an ajc$if flag first.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$2$c29bdfb4(Object value, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // trace value only because the entering trace already has
        // reported the parameters
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), value);
    }

    /**
     * Exit trace for boolean results, called by isREMatch to log whether the expression matched.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$3$8e3a0ceb(boolean value, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // trace value only because the entering trace already has
        // reported the parameters
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), value);
    }

    /**
     * This overload and the ones after it repeat the same exit trace for each primitive result
     * type, so a result is passed without first boxing it into an Object.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$4$d4b5197d(char value, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // trace value only because the entering trace already has
        // reported the parameters
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), value);
    }

    /**
     * Same exit trace for a double result, logging the declaring type, name and value at
     * DEBUG_MAX.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$5$72ba8b62(double value, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // trace value only because the entering trace already has
        // reported the parameters
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), value);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$6$541d1137(float value, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // trace value only because the entering trace already has
        // reported the parameters
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), value);
    }

    /**
     * Same exit trace for a long result.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$7$7da11117(long value, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // trace value only because the entering trace already has
        // reported the parameters
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), value);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$8$17eb3104(int value, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // trace value only because the entering trace already has
        // reported the parameters
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), value);
    }

    /**
     * Same exit trace for a short result.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$9$f5841317(short value, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // trace value only because the entering trace already has
        // reported the parameters
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), value);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$10$e3c940b(byte value, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // trace value only because the entering trace already has
        // reported the parameters
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), value);
    }

    /**
     * Exit trace for methods with no result, called by validateAllowedValues; only the declaring
     * type and method name are logged.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

	/**
	 * Holds any throwable raised while creating the singleton, so aspectOf can report why no
	 * instance exists.
	 */
	private static Throwable ajc$initFailureCause;

	/**
	 * Set once during static initialization and read by aspectOf and hasAspect.
	 */
	public static ACAllowedParameterValidatorEntryExit ajc$perSingletonInstance;

	static {
		try {
			// Catching Throwable keeps class initialization from failing; the failure surfaces
			// later, when aspectOf is called.
			ajc$postClinit();
		} catch (Throwable th) {
			ajc$initFailureCause = th;
		}
	}

	/**
	 * Declared after the static block, so its initializer runs after the singleton is created;
	 * starting false keeps exit traces off until an entry trace finds the logger enabled.
	 */
	private static boolean isLoggable = false;

	/**
	 * Called from the validator's static initializer, which makes the logger available before any
	 * entry trace dereferences it.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidator$__TRC() {
		ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidator$__TRC(
				JLogUtil.getTraceLogger(ACAllowedParameterValidator.class));
	}

	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidator$__TRC() {
		// Returns null until the init method above has run.
		return ACAllowedParameterValidator.ajc$interField$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidator$__TRC(PDLogger logger) {
		// Writes straight into the validator's public static field, so the logger is shared by all
		// validator instances.
		ACAllowedParameterValidator.ajc$interField$com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit$__TRC = logger;
	}

	// The exit traces are only written if the entry trace found the logger enabled
	public static final boolean ajc$if_2600() {
		return isLoggable;
	}

	public static final boolean ajc$if_2601() {
		// Read by isREMatch before its boolean exit trace.
		return isLoggable;
	}

	public static final boolean ajc$if_2602() {
		return isLoggable;
	}

	public static final boolean ajc$if_2603() {
		return isLoggable;
	}

	public static final boolean ajc$if_2604() {
		return isLoggable;
	}

	public static final boolean ajc$if_2605() {
		return isLoggable;
	}

	public static final boolean ajc$if_2606() {
		return isLoggable;
	}

	public static final boolean ajc$if_2607() {
		return isLoggable;
	}

	public static final boolean ajc$if_2608() {
		return isLoggable;
	}

	public static final boolean ajc$if_2609() {
		// Read by validateAllowedValues before its exit trace.
		return isLoggable;
	}

	public static ACAllowedParameterValidatorEntryExit aspectOf() {
		// The instance is null only when its creation failed during static initialization; the
		// stored cause is attached to the exception.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_policy_dynanalysis_ACAllowedParameterValidatorEntryExit",
					ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		// Lets callers test availability without catching the exception that aspectOf throws.
		return ajc$perSingletonInstance != null;
	}

	private static void ajc$postClinit() {
		// Creates the single instance for this class, once, during static initialization.
		ajc$perSingletonInstance = new ACAllowedParameterValidatorEntryExit();
	}

}
