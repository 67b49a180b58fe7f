/*
 * Writes trace-log entry and exit records for FilterSubExpressions at DEBUG_MAX level. Loading
 * this class creates one shared instance, and FilterSubExpressions' static initializer calls the
 * inter-field init method, which stores a trace logger in that class's public static field; the
 * get and set dispatch methods read and write that field. Each traced method calls aspectOf() and
 * then the before method, which saves in the static loggable flag whether DEBUG_MAX is enabled.
 * The caller then tests an ajc$if method and, only when it returns true, calls the afterReturning
 * variant that matches its return type. Because loggable is one static field, the exit test reads
 * whatever the latest before call stored.
 */
package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class FilterSubExpressionsEntryExit { 

	/** Whether trace logging is enabled, as determined at the last method entry. */
	private static boolean loggable;

	/**
	 * Holds any throwable raised by the static block, so aspectOf can report why no instance
	 * exists.
	 */
	private static Throwable initFailureCause;

	/**
	 * <code>ajc$perSingletonInstance</code> is the instance of the aspect.
	 */
	public static FilterSubExpressionsEntryExit ajc$perSingletonInstance = null;

	/**
	 * Caches the class looked up by the inter-field init, so Class.forName runs only while this is
	 * still null.
	 */
	static Class loadedClass;

	/**
	 * True once postClinit has stored the instance, and false if the static block failed before
	 * that point.
	 */
	public static boolean hasAspect() {
        return (ajc$perSingletonInstance != null);
    }

    /**
     * Runs only from the static block; if it throws, the instance stays null and the throwable is
     * kept in initFailureCause.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new FilterSubExpressionsEntryExit();
    }

	/**
	 * Must finish before any traced FilterSubExpressions method runs, because the before method
	 * dereferences the logger this stores.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressions$__TRC() {
		Class c = loadedClass;
		if (c == null) {
			try {
				c = Class
						.forName("com.ibm.itim.dataservices.ldap.filter.model.FilterSubExpressions");
			} catch (ClassNotFoundException e) {
				// Turns the checked lookup failure into an Error, so the caller's static
				// initializer fails and the class cannot load.
				throw new NoClassDefFoundError(e.getMessage());
			}
			loadedClass = c;
		}
		// JLogUtil supplies the trace logger for the looked-up class, and the set dispatch writes
		// it into the field on FilterSubExpressions.
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressions$__TRC(JLogUtil.getTraceLogger(c));
	}
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressions$__TRC() {
		return com.ibm.itim.dataservices.ldap.filter.model.FilterSubExpressions.ajc$interField$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$__TRC;
	}
	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressions$__TRC(PDLogger logger) {
		com.ibm.itim.dataservices.ldap.filter.model.FilterSubExpressions.ajc$interField$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$__TRC = logger;
	}

	static {
		try {
			// Starting false means no exit record can be written before the first entry check.
			loggable = false;
			postClinit();
		} catch (Throwable throwed) {
			// Catching here lets this class finish loading; the failure then shows up later, when
			// aspectOf is called.
			initFailureCause = throwed;
		}
	}


	/**
	 * Entry hook. The logger field must already be set, since it is used without a null check.
	 */
	public void ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {

		// The level is checked again on every entry, so a change to the logger's level takes
		// effect at the next traced call.
		loggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressions$__TRC().isLoggable(Level.DEBUG_MAX);
		if (loggable) {
			Signature sig = thisJoinPoint.getSignature();
			// getArgs gives the traced method's arguments, for example the index boxed by
			// Conversions.intObject for get, and none for size.
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressions$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
		}
	}

	/**
	 * Exit hook for object results; get and iterator pass their return value, which is logged with
	 * the method's name and declaring type.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$2$c29bdfb4(Object obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
	}

	/**
	 * This and the next overloads for char, double, float, long, int, short and byte differ only
	 * in parameter type, so a primitive result reaches exit without being wrapped by the caller;
	 * size uses the int one.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$3$8e3a0ceb(boolean obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
	}
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$4$d4b5197d(char obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
	}
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$5$72ba8b62(double obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
	}
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$6$541d1137(float obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
	}
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$7$7da11117(long obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
	}
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$8$17eb3104(int obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
	}
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$9$f5841317(short obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
	}
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$10$e3c940b(byte obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
	}

	/**
	 * Exit hook for methods with no result, used by add; only the declaring type and method name
	 * are logged.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressions$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
	}
	
	
	 /**
     * Pointcut conditions: each returns whether trace logging is enabled.
     */
	public static final boolean ajc$if_1480() {
		// Every ajc$if method returns the same flag, so the choice of one has no effect;
		// FilterSubExpressions uses 1480 for get and iterator, 1486 for size and 1489 for add.
		return loggable;
	}
	public static final boolean ajc$if_1481() {
		return loggable;
	}
	public static final boolean ajc$if_1482() {
		return loggable;
	}
	public static final boolean ajc$if_1483() {
		return loggable;
	}
	public static final boolean ajc$if_1484() {
		return loggable;
	}
	public static final boolean ajc$if_1485() {
		return loggable;
	}
	public static final boolean ajc$if_1486() {
		return loggable;
	}
	public static final boolean ajc$if_1487() {
		return loggable;
	}
	public static final boolean ajc$if_1488() {
		return loggable;
	}
	public static final boolean ajc$if_1489() {
		return loggable;
	}
	
	
	 /**
	  * Every traced FilterSubExpressions method calls this first.
	  */
	 public static FilterSubExpressionsEntryExit aspectOf() {
	        if(ajc$perSingletonInstance == null) {
	            // If the static block failed, every traced method throws here before its body
	            // runs, and the stored cause is attached.
	            throw new NoAspectBoundException("com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit",initFailureCause);
	        }
	        return ajc$perSingletonInstance;
	    }
	

	
}
