/*
 * Writes method entry and exit trace records for FormTemplateSearch at Level.DEBUG_MAX through a
 * PDLogger held in a public static field of FormTemplateSearch, which the dispatch methods here
 * read and write. The init method has to run before any advice, because every advice method calls
 * that logger without a null check. The entry method tests the level, saves the answer in a static
 * flag and logs the arguments. The after-returning methods log the result, one method per return
 * type.
 */
package com.ibm.itim.dataservices.model.form;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class FormTemplateSearchEntryExit {
	
	/**
	 * Every advice method reaches the logger only through this getter, so a replaced field takes
	 * effect on the next traced call.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateSearch$__TRC() {
	    return FormTemplateSearch.ajc$interField$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$__TRC;
	}
	
	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateSearch$__TRC(PDLogger _logger) {
	    FormTemplateSearch.ajc$interField$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$__TRC = _logger;
	}
	
	// Resolves the traced class once and installs its trace logger.
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateSearch$__TRC() {
	    // Only the Class lookup is cached; the logger is fetched again from JLogUtil and
	    // reinstalled on every call.
	    Class targetClass = _targetClass;
	    if (targetClass == null) {
	        try {
	            // Class.forName also initializes the class if needed; when called from
	            // FormTemplateSearch's own static initializer, the JVM sees that initialization in
	            // progress on this thread and does not repeat it.
	            targetClass = Class.forName("com.ibm.itim.dataservices.model.form.FormTemplateSearch");
	        } catch (ClassNotFoundException e) {
	            // Rethrown as an Error so callers such as static initializers need no
	            // checked-exception handling; only the message is carried over.
	            throw new NoClassDefFoundError(e.getMessage());
	        }
	        _targetClass = targetClass;
	    }
	    ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateSearch$__TRC(JLogUtil.getTraceLogger(targetClass));
	}
	
	/**
	 * Runs before each traced method and records whether DEBUG_MAX is enabled in the static flag.
	 * Only when it is does this method fetch the signature and argument array and write the entry
	 * record.
	 */
	public void ajc$before$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// The flag is static and overwritten on every entry from any thread, so it holds the
		// latest check, not one tied to this call.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateSearch$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			Signature sig = thisJoinPoint.getSignature();
		    // getArgs gives the actual argument values in declaration order; the record names the
		    // type that declares the method and the method name.
		    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateSearch$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
		}
	}
	
	/**
	 * Exit record for methods returning a reference, where ret may be null. Unlike the entry
	 * method, nothing here checks the level before calling the logger.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}
	
	/**
	 * This and the next seven methods differ only in the type of ret: boolean, char, double,
	 * float, long, int, short and byte.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$6$541d1137(float ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$7$7da11117(long ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$9$f5841317(short ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}
	
	/**
	 * For methods with no return value, exit gets only the declaring type and method names.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
	    Signature sig = thisJoinPointStaticPart.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
	}

	/**
	 * Written by the entry method and returned unchanged by each of the ten guard methods below;
	 * starts false.
	 */
	private static boolean isLoggable = false;

	/**
	 * Set only when the static block throws; aspectOf passes it as the cause when no instance
	 * exists.
	 */
	private static Throwable initFailureCause;

	public static FormTemplateSearchEntryExit ajc$perSingletonInstance;

	static {
	    // Catching Throwable lets class initialization finish even if building the instance fails;
	    // the error is kept and resurfaces through aspectOf.
	    try {
		    isLoggable = false;
		    postClinit();
		}
	    catch (Throwable thr) {
	        initFailureCause = thr;
	    }
	}
			
	static Class _targetClass;
	
	/**
	 * Like the nine after it, returns the flag as left by the latest entry check, with no logic of
	 * its own.
	 */
	public static final boolean ajc$if_1270() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_1271() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_1272() {
		return isLoggable;
	}

	public static final boolean ajc$if_1273() {
		return isLoggable;
	}	

	public static final boolean ajc$if_1274() {
		return isLoggable;
	}	

	public static final boolean ajc$if_1275() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_1276() {
		return isLoggable;
	}	
	
	public static final boolean ajc$if_1277() {
		return isLoggable;
	}

	public static final boolean ajc$if_1278() {
		return isLoggable;
	}

	public static final boolean ajc$if_1279() {
		return isLoggable;
	}

	/**
	 * Throws rather than returning null when static initialization failed, attaching that failure
	 * as the cause.
	 */
	public static FormTemplateSearchEntryExit aspectOf() {
		if (FormTemplateSearchEntryExit.ajc$perSingletonInstance == null) {
	      throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit", initFailureCause);
		}
		return FormTemplateSearchEntryExit.ajc$perSingletonInstance;
    }
	
    public static boolean hasAspect() {
	    if (FormTemplateSearchEntryExit.ajc$perSingletonInstance != null) {
		    return true;
		}
		return false;
	}
	
	/**
	 * Runs inside the static block's try, so an exception from the constructor is recorded instead
	 * of propagated.
	 */
	private static void postClinit() {
		FormTemplateSearchEntryExit.ajc$perSingletonInstance = new FormTemplateSearchEntryExit();
	}
			
}
