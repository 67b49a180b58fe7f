/*
 * Traces entry to and exit from PrivilegeRuleSearch methods at DEBUG_MAX through a logger kept in
 * a public static field of that class. The before advice checks the level once per call, logs the
 * method name and arguments when that level is enabled, and records the answer in the static
 * isLoggable flag. Every ajc$if method returns that flag, and PrivilegeRuleSearch calls the
 * object-valued exit advice only when it is true. One shared instance is created in the static
 * initializer, and aspectOf hands it out or reports why creating it failed.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Traces entry to and exit from the methods of {@link PrivilegeRuleSearch}.
 */
public class PrivilegeRuleSearchEntryExit { 

	/**
	 * Holds the throwable raised while creating the singleton; aspectOf passes it as the cause of
	 * NoAspectBoundException.
	 */
	private static Throwable initFailureCause; 

/**
Initializes the trace logger of PrivilegeRuleSearch.
 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearch$__TRC()	{	 
		// targetClass caches the loaded class, so Class.forName runs only on the first call; a
		// missing class surfaces as NoClassDefFoundError.
		Class theClass = targetClass;
		if(theClass == null)
		{
			try
			{
				theClass = Class.forName("com.ibm.itim.dataservices.model.policy.PrivilegeRuleSearch"); 
			} catch(ClassNotFoundException ccfe)
			{
				throw new NoClassDefFoundError(ccfe.getMessage());
			}
			targetClass = theClass;
		}
		// The logger is obtained for PrivilegeRuleSearch and written through the set dispatch into
		// that class's field, replacing any earlier one.
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearch$__TRC(JLogUtil.getTraceLogger(theClass)); 
	}
/**
Gets the trace logger
*/
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearch$__TRC()	{	return PrivilegeRuleSearch.ajc$interField$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$__TRC;	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearch$__TRC(PDLogger logger) { PrivilegeRuleSearch.ajc$interField$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$__TRC = logger; }	
	
	/**
	 * Null until the first logger initialization fills it.
	 */
	static Class targetClass;

	/* logs the method entry and remembers whether the exit is to be logged */
	public void ajc$before$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// The flag is static and shared by all calls and threads, so the exit check in
		// PrivilegeRuleSearch sees whatever the latest before advice recorded. The logger must
		// already be set, or this call fails with NullPointerException.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearch$__TRC().isLoggable(Level.DEBUG_MAX);
		if(isLoggable) {
			Signature signature = thisJoinPoint.getSignature();
			// For lookup(dn) this logs the PrivilegeRuleSearch class name, the method name lookup
			// and an argument array holding dn.
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearch$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), 
	                thisJoinPoint.getArgs());
		}
	}
	
	/**
	 * Logs exit without a return value, for methods that return nothing.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearch$__TRC().exit(Level.DEBUG_MAX,thisJoinPointStaticPart.getSignature().getDeclaringType().getName(), 
                thisJoinPointStaticPart.getSignature().getName());	
	}
	
	/**
	 * Logs exit with the returned object, which may be null, as when the lookup by attribute name
	 * finds no entry.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$2$c29bdfb4(Object return_value, JoinPoint.StaticPart thisJoinPointStaticPart) {
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearch$__TRC().exit(Level.DEBUG_MAX,thisJoinPointStaticPart.getSignature().getDeclaringType().getName(), 
				thisJoinPointStaticPart.getSignature().getName(), 
                return_value);
	}
	
	/**
	 * This and the following variants differ only in the primitive type of the returned value they
	 * pass to the logger's exit.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$3$8e3a0ceb(boolean return_value, JoinPoint.StaticPart thisJoinPointStaticPart) {
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearch$__TRC().exit(Level.DEBUG_MAX,thisJoinPointStaticPart.getSignature().getDeclaringType().getName(), 
				thisJoinPointStaticPart.getSignature().getName(), 
				return_value);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$4$d4b5197d(char return_value, JoinPoint.StaticPart thisJoinPointStaticPart) {
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearch$__TRC().exit(Level.DEBUG_MAX,thisJoinPointStaticPart.getSignature().getDeclaringType().getName(), 
				thisJoinPointStaticPart.getSignature().getName(), 
				return_value);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$5$72ba8b62(double return_value, JoinPoint.StaticPart thisJoinPointStaticPart) {
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearch$__TRC().exit(Level.DEBUG_MAX,thisJoinPointStaticPart.getSignature().getDeclaringType().getName(), 
				thisJoinPointStaticPart.getSignature().getName(), 
				return_value);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$6$541d1137(float return_value, JoinPoint.StaticPart thisJoinPointStaticPart) {
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearch$__TRC().exit(Level.DEBUG_MAX,thisJoinPointStaticPart.getSignature().getDeclaringType().getName(), 
				thisJoinPointStaticPart.getSignature().getName(), 
				return_value);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$7$7da11117(long return_value, JoinPoint.StaticPart thisJoinPointStaticPart) {
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearch$__TRC().exit(Level.DEBUG_MAX,thisJoinPointStaticPart.getSignature().getDeclaringType().getName(), 
				thisJoinPointStaticPart.getSignature().getName(), 
				return_value);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$8$17eb3104(int return_value, JoinPoint.StaticPart thisJoinPointStaticPart) {
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearch$__TRC().exit(Level.DEBUG_MAX,thisJoinPointStaticPart.getSignature().getDeclaringType().getName(), 
				thisJoinPointStaticPart.getSignature().getName(), 
				return_value);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$9$f5841317(short return_value, JoinPoint.StaticPart thisJoinPointStaticPart) {
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearch$__TRC().exit(Level.DEBUG_MAX,thisJoinPointStaticPart.getSignature().getDeclaringType().getName(), 
				thisJoinPointStaticPart.getSignature().getName(), 
				return_value);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$10$e3c940b(byte return_value, JoinPoint.StaticPart thisJoinPointStaticPart) {
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearch$__TRC().exit(Level.DEBUG_MAX,thisJoinPointStaticPart.getSignature().getDeclaringType().getName(), 
				thisJoinPointStaticPart.getSignature().getName(), 
				return_value);
	}
	
	/**
	 * All ten ajc$if methods return the same flag; PrivilegeRuleSearch reads only this one.
	 */
	public static final boolean ajc$if_640() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_641() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_642() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_643() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_644() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_645() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_646() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_647() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_648() {
		return isLoggable;
	}
	
	public static final boolean ajc$if_649() {
		return isLoggable;
	}
	/**
	 * False until the first before advice runs, so an exit check made before any entry logs
	 * nothing.
	 */
	private static boolean isLoggable = false;

	/**
	 * Every traced PrivilegeRuleSearch method calls this first. If the singleton could not be
	 * created, each of them throws NoAspectBoundException carrying the stored cause.
	 */
	public static PrivilegeRuleSearchEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit",initFailureCause);
		}
		return ajc$perSingletonInstance;
	}
	
	/**
	 * Reports whether the singleton exists, without throwing.
	 */
	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Creates the single instance; it is called only from the static initializer below.
	 */
	private static void ajc$postClinit() {
		ajc$perSingletonInstance = ajc$createAspectInstance();
	}
	
	/**
	 * The one shared instance; null if creation failed.
	 */
	public static PrivilegeRuleSearchEntryExit ajc$perSingletonInstance = null;
	private static PrivilegeRuleSearchEntryExit ajc$createAspectInstance() {
		return new PrivilegeRuleSearchEntryExit();
	}

	static {
		// The failure is stored instead of thrown, so the class still loads and the error is
		// reported later by aspectOf.
		try {
			ajc$postClinit();
		} catch (Throwable t) {
			initFailureCause = t;
		}
	}

}
