/*
 * Traces calls into SubContainerSearchContextFactory at the DEBUG_MAX level, using a PDLogger held
 * in a static field of that class. The before method checks the logger's level once per entry,
 * saves the result in the static isLoggable flag and, when enabled, logs the declaring type,
 * method name and arguments. Each afterReturning method handles one return type (Object, each
 * primitive, or no value) and logs the exit with the returned value. The logger must be installed
 * through the init or set method before any of this runs, since every method reads it without a
 * null check. aspectOf returns the single instance built in the static initializer.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * This class provides the entry exit logging of sub container search context factory.
 *
 */
public class SubContainerSearchContextFactoryEntryExit {
    
    /**
     * One static value shared by every traced call, so it holds the result of the most recent
     * entry check; it is false until the first entry.
     */
    private static boolean isLoggable;

	/**
	 * Sets the loggable flag and logs the entry logging.
	 */
	public void ajc$before$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// The level check runs once per entry and is stored, so the matching exit sees the same
		// answer without checking the logger again.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactory$__TRC().isLoggable( Level.DEBUG_MAX );
		if (isLoggable) {
			// The signature and argument array are fetched only when tracing is enabled, so a
			// disabled logger costs just the level check.
			Signature sig = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactory$__TRC().entry( Level.DEBUG_MAX, sig
					.getDeclaringType().getName(), sig.getName(),
					thisJoinPoint.getArgs() );
		}
	}

	/**
	 * Logs the exit logging.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$2$c29bdfb4(Object o, JoinPoint.StaticPart thisJoinPoint) {
		// The returned value arrives already typed as Object, and exit gets the declaring type
		// name, method name and that value.
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactory$__TRC().exit( Level.DEBUG_MAX, sig.getDeclaringType()
				.getName(), sig.getName(), o );
	}
	
	/**
	 * Logs the exit logging.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$3$8e3a0ceb(boolean o, JoinPoint.StaticPart thisJoinPoint) {
		// Same as the Object variant, but the boolean result is handed to exit as is.
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactory$__TRC().exit( Level.DEBUG_MAX, sig.getDeclaringType()
				.getName(), sig.getName(), o );
	}
	
	/**
	 * Logs the exit logging.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$4$d4b5197d(char o, JoinPoint.StaticPart thisJoinPoint) {
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactory$__TRC().exit( Level.DEBUG_MAX, sig.getDeclaringType()
				.getName(), sig.getName(), o );
	}

	/**
	 * Logs the exit logging.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$5$72ba8b62(double o, JoinPoint.StaticPart thisJoinPoint) {
		// The double variant follows the same pattern; only the parameter type differs.
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactory$__TRC().exit( Level.DEBUG_MAX, sig.getDeclaringType()
				.getName(), sig.getName(), o );
	}

	/**
	 * Logs the exit logging.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$6$541d1137(float o, JoinPoint.StaticPart thisJoinPoint) {
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactory$__TRC().exit( Level.DEBUG_MAX, sig.getDeclaringType()
				.getName(), sig.getName(), o );
	}

	/**
	 * Logs the exit logging.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$7$7da11117(long o, JoinPoint.StaticPart thisJoinPoint) {
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactory$__TRC().exit( Level.DEBUG_MAX, sig.getDeclaringType()
				.getName(), sig.getName(), o );
	}

	/**
	 * Logs the exit logging.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$8$17eb3104(int o, JoinPoint.StaticPart thisJoinPoint) {
		// The int variant follows the same pattern; only the parameter type differs.
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactory$__TRC().exit( Level.DEBUG_MAX, sig.getDeclaringType()
				.getName(), sig.getName(), o );
	}

	/**
	 * Logs the exit logging.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$9$f5841317(short o, JoinPoint.StaticPart thisJoinPoint) {
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactory$__TRC().exit( Level.DEBUG_MAX, sig.getDeclaringType()
				.getName(), sig.getName(), o );
	}

	/**
	 * Logs the exit logging.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$10$e3c940b(byte o, JoinPoint.StaticPart thisJoinPoint) {
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactory$__TRC().exit( Level.DEBUG_MAX, sig.getDeclaringType()
				.getName(), sig.getName(), o );
	}

	/**
	 * Logs the exit logging.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPoint) {
		// This variant receives no returned value, so exit is given only the declaring type name
		// and method name.
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactory$__TRC().exit( Level.DEBUG_MAX, sig.getDeclaringType()
				.getName(), sig.getName() );
	}

    // Pointcut conditions: exit logging only happens when entry logging was enabled.
    public static final boolean ajc$if_1210() {

        // Returns whatever the latest entry check stored in isLoggable.
        return isLoggable;
    }
    public static final boolean ajc$if_1211() {

        return isLoggable;
    }
    public static final boolean ajc$if_1212() {

        return isLoggable;
    }
    public static final boolean ajc$if_1213() {

        return isLoggable;
    }
    public static final boolean ajc$if_1214() {

        return isLoggable;
    }
    public static final boolean ajc$if_1215() {

        return isLoggable;
    }
    public static final boolean ajc$if_1216() {

        return isLoggable;
    }
    public static final boolean ajc$if_1217() {

        return isLoggable;
    }
    public static final boolean ajc$if_1218() {

        return isLoggable;
    }
    public static final boolean ajc$if_1219() {

        return isLoggable;
    }

	/**
	 * Returns the trace logger of the SubContainerSearchContextFactory class.
	 */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactory$__TRC(){
    	// Reads the logger straight from the static field on SubContainerSearchContextFactory; it
    	// stays null until the init or set method stores one.
    	return SubContainerSearchContextFactory.ajc$interField$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$__TRC;
	}

	/**
	 * Initializes the trace logger of the SubContainerSearchContextFactory class.
	 */
	static public void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactory$__TRC(){
        // The Class object is looked up only the first time and reused from
        // subContainerFactoryClass after that.
        Class clazz = subContainerFactoryClass;
        if (clazz == null) {
            try {
                clazz = Class.forName("com.ibm.itim.dataservices.model.domain.SubContainerSearchContextFactory");
            } catch (ClassNotFoundException e) {
                // A missing class becomes an Error that keeps the original message, so callers do
                // not need to catch a checked exception.
                throw new NoClassDefFoundError(e.getMessage());
            }
            subContainerFactoryClass = clazz;
        }
    	// JLogUtil supplies the trace logger for the factory class, and it is stored through the
    	// set method so both paths write the same field.
    	ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactory$__TRC(JLogUtil.getTraceLogger(clazz));
    }

    /**
	 * Sets the trace logger of the SubContainerSearchContextFactory class.
	 */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactory$__TRC(PDLogger traceLogger){
    	// Replaces the logger for all later entry and exit logging in this class.
    	SubContainerSearchContextFactory.ajc$interField$com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit$__TRC = traceLogger;
    }


    public static SubContainerSearchContextFactoryEntryExit aspectOf() {
        // A null instance means the static initializer failed, and the stored cause is attached to
        // the exception.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_SubContainerSearchContextFactoryEntryExit", initFailureCause);
        } else {
            return ajc$perSingletonInstance;
        }
    }

    public static boolean hasAspect() {
        // True only when the static initializer managed to create the instance.
        return (ajc$perSingletonInstance != null)?true:false;
    }

    /**
     * Holds the Throwable caught in the static initializer; it stays null when setup succeeds.
     */
    private static Throwable initFailureCause;
    public static SubContainerSearchContextFactoryEntryExit ajc$perSingletonInstance;

    static {
        // Any Throwable is caught so that loading this class does not fail; the failure shows up
        // later through aspectOf.
        try {
            // The flag starts false, so exits are not logged until an entry check enables them.
            isLoggable = false;
            postClinit();
        } catch (Throwable t) {
            initFailureCause = t;
        }
    }

	/**
	 * Package-private cache for the factory's Class, filled the first time the init method runs.
	 */
	static Class subContainerFactoryClass;

    private static void postClinit() {
        // The one instance that aspectOf returns.
        ajc$perSingletonInstance = new SubContainerSearchContextFactoryEntryExit();
    }
}
