/*
 * Traces entry to and exit from methods of HostSelectionPolicyAdd at Level.DEBUG_MAX through a
 * single AspectJ aspect instance. The trace logger lives in a static field of
 * HostSelectionPolicyAdd: the init method finds that class, gets its logger from JLogUtil and
 * stores it there through the set dispatch, and every advice method reads it back through the get
 * dispatch. The before advice checks whether DEBUG_MAX is enabled, keeps the answer in the shared
 * static isLoggable flag and logs the arguments. The after-returning methods log the result, one
 * per return type, and the ajc$if methods hand out the flag.
 */
package com.ibm.itim.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Holds no instance fields; all shared data is in the static fields below, and the one instance
 * built at class initialization is the receiver for the advice methods.
 */
public class HostSelectionPolicyAddEntryExit {
	/**
	 * One static value for all traced calls, starting false and overwritten by every run of the
	 * before advice.
	 */
	private static boolean isLoggable;
	    /**
	     * Keeps whatever class initialization threw so aspectOf can report it as the cause of its
	     * exception.
	     */
	    private static Throwable initFailureCause;
	    public static HostSelectionPolicyAddEntryExit ajc$perSingletonInstance;
	    /**
	     * Caches the HostSelectionPolicyAdd Class after the first init call so later calls skip
	     * the lookup by name.
	     */
	    static Class policyAddClass;
	    
	    static {
	        try {
	            isLoggable = false;
	            // If building the instance throws, ajc$perSingletonInstance stays null, so
	            // hasAspect returns false and aspectOf throws with the stored cause.
	            postClinit();
	        } catch (Throwable e) {
	                initFailureCause = e;
	        }
	    }
	    
	    /**
	     * Resolves HostSelectionPolicyAdd, asks JLogUtil for the trace logger of that class and
	     * stores it in that class's static field; every advice method reads the logger stored
	     * here.
	     */
	    public static void ajc$interFieldInit$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$com_ibm_itim_policy_HostSelectionPolicyAdd$__TRC() {
	    	Class c = policyAddClass;
	        if (c == null) {
	           try {
	              c = Class.forName("com.ibm.itim.policy.HostSelectionPolicyAdd");
	           } catch (ClassNotFoundException e) {
	              // A missing class becomes an Error carrying the lookup message, so the method
	              // needs no throws clause for the checked exception.
	              throw new NoClassDefFoundError(e.getMessage());
	           }
	           policyAddClass = c;
	        }
	        ajc$interFieldSetDispatch$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$com_ibm_itim_policy_HostSelectionPolicyAdd$__TRC(JLogUtil.getTraceLogger(c));
	    }

	    /** 
	     * Returns the trace logger corresponding to the HostSelectionPolicyAdd class
	     *
	     * @return Returns the trace logger corresponding to the HostSelectionPolicyAdd class
	     */
	    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$com_ibm_itim_policy_HostSelectionPolicyAdd$__TRC() {
	        return HostSelectionPolicyAdd.ajc$interField$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$__TRC;
	    }

	    /** 
	     * Sets the trace logger corresponding to the HostSelectionPolicyAdd class
	     *
	     * @param pdLogger PDLogger object corresponding to the HostSelectionPolicyAdd class
	     */
	    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$com_ibm_itim_policy_HostSelectionPolicyAdd$__TRC(PDLogger pdLogger) {
	        HostSelectionPolicyAdd.ajc$interField$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$__TRC = pdLogger;
	    }

	    /**
	     * Runs on entry: records whether DEBUG_MAX tracing is enabled, and only when it is, logs
	     * the declaring type name, the method name and the call's argument array.
	     */
	    public void ajc$before$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$1$cd102c33(JoinPoint jp) {
	    	
	        // Recomputed on each entry, so a change to the logger's level takes effect at the next
	        // traced call rather than being fixed at startup.
	        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$com_ibm_itim_policy_HostSelectionPolicyAdd$__TRC().isLoggable(Level.DEBUG_MAX);
	        if (isLoggable) {
	            Signature signature = jp.getSignature();
	            ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$com_ibm_itim_policy_HostSelectionPolicyAdd$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), jp.getArgs());
	        }
	    }

	    /**
	     * Logs exit with an Object result; unlike the before advice, none of the after-returning
	     * methods checks isLoggable themselves.
	     */
	    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$2$c29bdfb4(Object retval, JoinPoint.StaticPart tjpsp) {
	        Signature sig = tjpsp.getSignature();
	        ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$com_ibm_itim_policy_HostSelectionPolicyAdd$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);

	        
	    }
	    
	    /**
	     * Same as the Object version for a boolean result; the overloads below repeat it for char,
	     * double, float, long, int, short and byte, each passing the primitive to exit as it is.
	     */
	    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$3$8e3a0ceb( boolean z,JoinPoint.StaticPart thisJoinPointStaticPart){
	    	  Signature sig = thisJoinPointStaticPart.getSignature();
		      ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$com_ibm_itim_policy_HostSelectionPolicyAdd$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), z);
	    }
	    
	    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$4$d4b5197d( char c,JoinPoint.StaticPart thisJoinPointStaticPart){
	    	  Signature sig = thisJoinPointStaticPart.getSignature();
		      ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$com_ibm_itim_policy_HostSelectionPolicyAdd$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), c);
	    }
	    
	    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$5$72ba8b62( double d,JoinPoint.StaticPart thisJoinPointStaticPart){
	    	  Signature sig = thisJoinPointStaticPart.getSignature();
		      ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$com_ibm_itim_policy_HostSelectionPolicyAdd$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), d);
	    }
	    
	    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$6$541d1137( float f,JoinPoint.StaticPart thisJoinPointStaticPart){
	    	  Signature sig = thisJoinPointStaticPart.getSignature();
		      ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$com_ibm_itim_policy_HostSelectionPolicyAdd$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), f);
	    }
	    
	    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$7$7da11117( long l,JoinPoint.StaticPart thisJoinPointStaticPart){
	    	  Signature sig = thisJoinPointStaticPart.getSignature();
		      ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$com_ibm_itim_policy_HostSelectionPolicyAdd$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), l);
	    }
	    
	    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$8$17eb3104( int i,JoinPoint.StaticPart thisJoinPointStaticPart){
	    	  Signature sig = thisJoinPointStaticPart.getSignature();
		      ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$com_ibm_itim_policy_HostSelectionPolicyAdd$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), i);
	    }
	    
	    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$9$f5841317( short s,JoinPoint.StaticPart thisJoinPointStaticPart){
	    	  Signature sig = thisJoinPointStaticPart.getSignature();
		      ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$com_ibm_itim_policy_HostSelectionPolicyAdd$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), s);
	    }
	    
	    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$10$e3c940b( byte b,JoinPoint.StaticPart thisJoinPointStaticPart){
	    	  Signature sig = thisJoinPointStaticPart.getSignature();
		      ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$com_ibm_itim_policy_HostSelectionPolicyAdd$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), b);
	    }
	    
	    /**
	     * Exit for methods with no result, using the exit call that takes no value.
	     */
	    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
	        Signature sig = thisJoinPointStaticPart.getSignature();

	        ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$com_ibm_itim_policy_HostSelectionPolicyAdd$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());

	    }

	    /**
	     * Each of the ten ajc$if methods returns the flag left by the most recent before advice,
	     * not a fresh check of the logger.
	     */
	    public static final boolean ajc$if_3010() {
	        return isLoggable;
	    }

	    public static final boolean ajc$if_3011() {
	        return isLoggable;
	    }

	    public static final boolean ajc$if_3012() {
	        return isLoggable;
	    }

	    public static final boolean ajc$if_3013() {
	        return isLoggable;
	    }

	    public static final boolean ajc$if_3014() {
	        return isLoggable;
	    }

	    public static final boolean ajc$if_3015() {
	        return isLoggable;
	    }

	    public static final boolean ajc$if_3016() {
	        return isLoggable;
	    }

	    public static final boolean ajc$if_3017() {
	        return isLoggable;
	    }

	    public static final boolean ajc$if_3018() {
	        return isLoggable;
	    }

	    public static final boolean ajc$if_3019() {
	        return isLoggable;
	    }

	    /**
	     * Gives the single instance; a null instance means class initialization failed, and the
	     * stored Throwable is attached as the cause.
	     */
	    public static HostSelectionPolicyAddEntryExit aspectOf() {
	        if (ajc$perSingletonInstance == null) {
	            throw new NoAspectBoundException("com_ibm_itim_policy_HostSelectionPolicyAddEntryExit", initFailureCause);
	        }
	        return ajc$perSingletonInstance;
	    }

	    /**
	     * True only if the instance exists; within this class only postClinit assigns it.
	     */
	    public static boolean hasAspect() {
	        if (ajc$perSingletonInstance != null) {
	            return true;
	        } else {
	            return false;
	        }
	    }

	    private static void postClinit() {
	        ajc$perSingletonInstance = new HostSelectionPolicyAddEntryExit();
	    }

   
}
