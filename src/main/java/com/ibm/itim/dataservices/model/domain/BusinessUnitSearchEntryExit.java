/*
 * Traces entry and exit of BusinessUnitSearch methods at DEBUG_MAX as an AspectJ singleton aspect.
 * A PDLogger for the BusinessUnitSearch class is kept in a static field on BusinessUnitSearch,
 * which is read and written only through the two dispatch methods here. The before advice stores
 * whether DEBUG_MAX is loggable in the shared static isLoggable flag, and logs entry with the
 * call's arguments only when that flag is true. The after-returning advice methods, one per return
 * type plus one for calls returning no value, log the exit with the returned value. The static
 * initializer creates the single instance, and aspectOf throws if that creation failed.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class BusinessUnitSearchEntryExit {
	/**
	 * Shared by every advised call and overwritten by each before advice; the ajc$if_ methods all
	 * read it.
	 */
	private static boolean isLoggable;
	/**
	 * Keeps the Throwable from static initialization so aspectOf can report it as the cause.
	 */
	private static Throwable ajc$initFailureCause;
	/**
	 * Stays null when initialization failed, which is what hasAspect and aspectOf test.
	 */
	public static BusinessUnitSearchEntryExit ajc$perSingletonInstance;
	/**
	 * Cached BusinessUnitSearch class, so Class.forName runs only on the first call of the field
	 * initializer.
	 */
	static Class businessUnitSearchClass;
	/**
	 * Initializes the logger field on BusinessUnitSearch, so it must run before any advice reads
	 * the logger; otherwise the advice calls isLoggable or exit on whatever the field holds.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitSearch$__TRC() {
		Class searchClass;
		if(businessUnitSearchClass == null) {
			try {
				searchClass = Class.forName("com.ibm.itim.dataservices.model.domain.BusinessUnitSearch");
			}
			catch(ClassNotFoundException classnotfoundexception) {
				// Rethrows as an Error, so the unchecked NoClassDefFoundError carries the lookup
				// failure without the method declaring a checked exception.
				throw new NoClassDefFoundError(classnotfoundexception.getMessage());
			}
			businessUnitSearchClass = searchClass;
		}
		else
			searchClass = businessUnitSearchClass;
		// The logger is built for BusinessUnitSearch, not for this aspect, so trace output is
		// attributed to the searched class.
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitSearch$__TRC(JLogUtil.getTraceLogger(searchClass));
	}

	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitSearch$__TRC()  {
		return BusinessUnitSearch.ajc$interField$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitSearch$__TRC(PDLogger pdlogger)  {
		BusinessUnitSearch.ajc$interField$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$__TRC = pdlogger;
	}

	/**
	 * The loggable check is repeated on every call, so a change of trace level takes effect on the
	 * next advised method.
	 */
	public void ajc$before$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$1$cd102c33(JoinPoint joinpoint) {
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitSearch$__TRC().isLoggable(Level.DEBUG_MAX);
		// This reads back the flag set on the line above, so entry is logged only when DEBUG_MAX
		// is enabled.
		if(ajc$if_870()) {
			org.aspectj.lang.Signature signature = joinpoint.getSignature();
			// Logs the declaring type name, the method name and the argument array of the
			// intercepted call.
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitSearch$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), joinpoint.getArgs());
		}
	}

	/**
	 * Handles calls returning an object; the returned object is passed to exit as is.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$2$c29bdfb4(Object obj, JoinPoint.StaticPart staticpart) {
		Signature signature = staticpart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), obj);
		return;
	}

	/**
	 * Same as the object variant but for boolean results; the variants through the byte one differ
	 * only in parameter type.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$3$8e3a0ceb(boolean flag, JoinPoint.StaticPart staticpart) {		
		Signature signature = staticpart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), flag);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart staticpart) {
		Signature signature = staticpart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), c);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart staticpart) {
		Signature signature = staticpart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), d);
	}
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$6$541d1137(float f, JoinPoint.StaticPart staticpart) {
		Signature signature = staticpart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), f);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$7$7da11117(long l, JoinPoint.StaticPart staticpart) {
		Signature signature = staticpart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), l);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$8$17eb3104(int i, JoinPoint.StaticPart staticpart) {
		Signature signature = staticpart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), i);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$9$f5841317(short shortValue, JoinPoint.StaticPart staticpart) {
		Signature signature = staticpart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), shortValue);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$10$e3c940b(byte byteValue, JoinPoint.StaticPart staticpart) {	
		Signature signature = staticpart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), byteValue);
	}

	/**
	 * Handles calls that return no value, so exit is called without a result argument.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$11$96b80ff(JoinPoint.StaticPart staticpart) {
		Signature signature = staticpart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
		return;
	}

	/**
	 * Each of the ajc$if_ methods returns the same shared flag, so they all give the value from
	 * the most recent before advice.
	 */
	public static final boolean ajc$if_870()  {
		return isLoggable;
	}

	public static final boolean ajc$if_871()  {
		return isLoggable;
	}

	public static final boolean ajc$if_872()  {
		return isLoggable;
	}

	public static final boolean ajc$if_873()  {
		return isLoggable;
	}

	public static final boolean ajc$if_874()  {
		return isLoggable;
	}

	public static final boolean ajc$if_875()  {
		return isLoggable;
	}

	public static final boolean ajc$if_876()  {
		return isLoggable;
	}

	public static final boolean ajc$if_877()  {
		return isLoggable;
	}

	public static final boolean ajc$if_878()  {
		return isLoggable;
	}

	public static final boolean ajc$if_879()  {
		return isLoggable;
	}

	/**
	 * Throws NoAspectBoundException, with the stored initialization failure as cause, when the
	 * singleton was never created.
	 */
	public static BusinessUnitSearchEntryExit aspectOf() {
		if(ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit", ajc$initFailureCause);
		} else {        
			return ajc$perSingletonInstance;   
		}
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	static {
		// Catching Throwable lets the class load even if creating the instance fails; the failure
		// is then surfaced by aspectOf.
		try {
			// Tracing of entries starts disabled until the first before advice checks the logger.
			isLoggable = false;
			ajc$postClinit();
		}
		catch(Throwable throwable) {
			ajc$initFailureCause = throwable;
		}
	}

	/**
	 * Any exception thrown here is caught by the static initializer and left in the init-failure
	 * field.
	 */
	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new BusinessUnitSearchEntryExit();
	}
}
