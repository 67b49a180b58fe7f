/*
 * Traces entry and exit of ServicesFinder methods at Level.DEBUG_MAX through a PDLogger held in a
 * static field of ServicesFinder. A single instance is created when the class loads and is handed
 * out by aspectOf. The before method checks whether DEBUG_MAX is loggable, stores the answer in
 * the static isLoggable flag, and logs the method name and arguments. The ajc$if methods return
 * that flag so callers can decide whether to invoke the matching afterReturning method, which logs
 * the exit with the returned value. For each traced call, the before method must therefore run
 * first.
 */
package com.ibm.itim.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;

public class ServicesFinderEntryExit {
    /**
     * Shared by every traced call on every thread; each before call overwrites it, so a guard
     * returns the value from the most recent before call, not necessarily the one for its own
     * call.
     */
    private static boolean isLoggable;
    /**
     * Set only when the static initializer throws; aspectOf passes it on as the cause so the
     * original error stays visible.
     */
    private static Throwable initFailureCause;
    public static ServicesFinderEntryExit ajc$perSingletonInstance;
    
    static {
	try {
	    // Guards report false until the first before call samples the logger.
	    isLoggable = false;
	    initialize();
	} catch (Throwable e) {
	    // Catching here keeps class loading from failing; the instance stays null and aspectOf
	    // reports this cause instead.
	    initFailureCause = e;
	}
    }
    
    /**
     * Returns the single instance, or throws NoAspectBoundException carrying initFailureCause when
     * initialization did not create it.
     */
    public static ServicesFinderEntryExit aspectOf() {
	if (ServicesFinderEntryExit.ajc$perSingletonInstance == null) {
	    throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_policy_ServicesFinderEntryExit", ServicesFinderEntryExit.initFailureCause);
	}
	return ServicesFinderEntryExit.ajc$perSingletonInstance;
    }
    
    /**
     * Lets callers test for the instance without triggering the exception that aspectOf throws.
     */
    public static boolean hasAspect() {
	return ServicesFinderEntryExit.ajc$perSingletonInstance != null;
    }
    
    private static void initialize() {
	ServicesFinderEntryExit.ajc$perSingletonInstance = new ServicesFinderEntryExit();
    }
    
    /**
     * Cached after the first lookup so later calls to the init method skip Class.forName.
     */
    static Class servicesFinderClass;
    /**
     * Resolves ServicesFinder by name, fetches its trace logger from JLogUtil and stores it in
     * ServicesFinder's logger field; the before and exit methods read that field, so this must run
     * before any of them.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_ServicesFinderEntryExit$com_ibm_itim_policy_ServicesFinder$__TRC() {
	if (servicesFinderClass == null) {
	    // A missing class becomes NoClassDefFoundError, an Error, keeping only the message of the
	    // original exception.
	    try {    servicesFinderClass = Class.forName("com.ibm.itim.policy.ServicesFinder"); } catch (ClassNotFoundException e) { throw new java.lang.NoClassDefFoundError(e.getMessage());}
	}
	
	PDLogger logger = JLogUtil.getTraceLogger(servicesFinderClass);
	ajc$interFieldSetDispatch$com_ibm_itim_policy_ServicesFinderEntryExit$com_ibm_itim_policy_ServicesFinder$__TRC(logger);
    }
    
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_ServicesFinderEntryExit$com_ibm_itim_policy_ServicesFinder$__TRC() {
	// Every logging call here reads the logger through this method, so all of them see whatever
	// the init method stored.
	PDLogger l = ServicesFinder.ajc$interField$com_ibm_itim_policy_ServicesFinderEntryExit$__TRC;
	return l;
    }
    
    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_ServicesFinderEntryExit$com_ibm_itim_policy_ServicesFinder$__TRC(PDLogger logger) {
	ServicesFinder.ajc$interField$com_ibm_itim_policy_ServicesFinderEntryExit$__TRC = logger;
    }
    
    // Stores the trace state; the ajc$if guards read it before the exit advice runs.
    public void ajc$before$com_ibm_itim_policy_ServicesFinderEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
	// Queried on every traced call, so a change to the logger's level takes effect from the next
	// call.
	isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_ServicesFinderEntryExit$com_ibm_itim_policy_ServicesFinder$__TRC().isLoggable(Level.DEBUG_MAX);
	// When DEBUG_MAX is off, the signature and arguments are not read at all.
	if (isLoggable) {	
	    org.aspectj.lang.Signature signature = thisJoinPoint.getSignature();
	    ajc$interFieldGetDispatch$com_ibm_itim_policy_ServicesFinderEntryExit$com_ibm_itim_policy_ServicesFinder$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
	} 
    }
    
    /**
     * Needs only the static part, because the exit record uses just the declaring type, the method
     * name and the returned value.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_ServicesFinderEntryExit$2$c29bdfb4(java.lang.Object ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_policy_ServicesFinderEntryExit$com_ibm_itim_policy_ServicesFinder$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    /**
     * The overloads below differ only in the primitive type of ret, and each passes it to exit as
     * the returned value.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_ServicesFinderEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_policy_ServicesFinderEntryExit$com_ibm_itim_policy_ServicesFinder$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_ServicesFinderEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_policy_ServicesFinderEntryExit$com_ibm_itim_policy_ServicesFinder$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_ServicesFinderEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_policy_ServicesFinderEntryExit$com_ibm_itim_policy_ServicesFinder$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_ServicesFinderEntryExit$6$541d1137(float ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_policy_ServicesFinderEntryExit$com_ibm_itim_policy_ServicesFinder$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_ServicesFinderEntryExit$7$7da11117(long ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_policy_ServicesFinderEntryExit$com_ibm_itim_policy_ServicesFinder$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_ServicesFinderEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_policy_ServicesFinderEntryExit$com_ibm_itim_policy_ServicesFinder$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_ServicesFinderEntryExit$9$f5841317(short ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_policy_ServicesFinderEntryExit$com_ibm_itim_policy_ServicesFinder$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    public void ajc$afterReturning$com_ibm_itim_policy_ServicesFinderEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
	org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_policy_ServicesFinderEntryExit$com_ibm_itim_policy_ServicesFinder$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    /**
     * For methods that return nothing, the exit record carries no value.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_ServicesFinderEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
	org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_policy_ServicesFinderEntryExit$com_ibm_itim_policy_ServicesFinder$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }
    
    /**
     * All ten guards return the same flag, so at any moment each of them gives the same answer.
     */
    public static final boolean ajc$if_2970() {
	return ServicesFinderEntryExit.isLoggable;
    }

    public static final boolean ajc$if_2971() {
	return ServicesFinderEntryExit.isLoggable;
    }

    public static final boolean ajc$if_2972() {
	return ServicesFinderEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_2973() {
	return ServicesFinderEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_2974() {
	return ServicesFinderEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_2975() {
	return ServicesFinderEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_2976() {
	return ServicesFinderEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_2977() {
	return ServicesFinderEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_2978() {
	return ServicesFinderEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_2979() {
	return ServicesFinderEntryExit.isLoggable;
    }
}
