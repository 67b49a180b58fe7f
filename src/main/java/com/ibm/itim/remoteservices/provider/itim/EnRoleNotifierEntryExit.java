/*
 * Writes trace records for EnRoleNotifier through a trace logger kept in a static field on
 * EnRoleNotifier. It logs an entry record at DEBUG_MAX before a traced method runs and an exit
 * record after the method returns. EnRoleNotifier's static initializer must call the logger-init
 * method first, because the advice methods read the logger without a null check. Each entry call
 * stores whether DEBUG_MAX is loggable in one static flag. The ajc$if_ methods report that flag,
 * so the caller writes an exit record only when the entry check passed. A single instance, built
 * when this class initializes, is handed out by aspectOf.
 */
package com.ibm.itim.remoteservices.provider.itim;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class EnRoleNotifierEntryExit {
  /**
   * Returns the trace logger of EnRoleNotifier
   */
  public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifier$__TRC(){
     // Reads the public static field on EnRoleNotifier directly; it stays null until the init
     // method below has stored a logger.
     return EnRoleNotifier.ajc$interField$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$__TRC;
  }
  

  /**
   * Sets the trace logger of EnRoleNotifier
   */
  public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifier$__TRC(final PDLogger logger){
     EnRoleNotifier.ajc$interField$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$__TRC = logger;
  }
  

	/**
	 * Written by every entry advice and read by every ajc$if_ guard; being static, it holds the
	 * result of the most recent entry check from any caller.
	 */
	private static boolean isLoggable = false;
	/**
	 * Its initializer sits above the static block at the end, so this null assignment runs first
	 * and cannot erase a failure that the block records.
	 */
	private static Throwable initFailureCause = null;
	/**
	 * Null when construction in the static block failed; hasAspect and aspectOf test it.
	 */
	public static EnRoleNotifierEntryExit ajc$perSingletonInstance;
	
	/**
	 * Holds the EnRoleNotifier Class, resolved by name on the first init call and reused on later
	 * calls.
	 */
	static Class traceClass; 
	
	/**
	 * Called from EnRoleNotifier's static initializer, so it runs before any traced method on that
	 * class. If the class cannot be found, the failure surfaces as NoClassDefFoundError rather
	 * than a checked exception.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifier$__TRC() {
		if (EnRoleNotifierEntryExit.traceClass == null) {
			if (traceClass == null) {
            try { 
            	traceClass = Class.forName( "com.ibm.itim.remoteservices.provider.itim.EnRoleNotifier" );
            } catch (ClassNotFoundException classnoteexc) {
            	throw new NoClassDefFoundError(classnoteexc.getMessage());
                }
            } 
        	} 
		
		// Asks JLogUtil for the trace logger bound to EnRoleNotifier and stores it through the
		// setter above, replacing any earlier logger.
		ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifier$__TRC(JLogUtil.getTraceLogger( EnRoleNotifierEntryExit.traceClass));
	}
	
    /**
     * Entry advice: it refreshes the shared flag before logging, so the exit guard that follows
     * reflects the logger level at the time of this call.
     */
    public void ajc$before$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$1$cd102c33(final JoinPoint joinPoint) {
        
    	EnRoleNotifierEntryExit.isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifier$__TRC().isLoggable(Level.DEBUG_MAX);
    	
        if (EnRoleNotifierEntryExit.isLoggable)
		{
			Signature sig = joinPoint.getSignature();

			// Logs the declaring type name, the method name and the call's arguments; for
			// notifyOfAsynchronousResponse, the arguments are the single response object.
			ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifier$__TRC().entry(Level.DEBUG_MAX,  sig.getDeclaringType().getName(), sig.getName(), joinPoint.getArgs());
		}
	}
    
    
	/**
	 * This and the following exit advices differ only in the type of return value they accept:
	 * Object here, then one overload for each of the eight primitive types. None of them checks
	 * the flag itself; callers gate them with an ajc$if_ method.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$2$c29bdfb4(final Object returnValue, 
			final JoinPoint.StaticPart thisJoinPointStaticPart) {
		
       Signature sig = thisJoinPointStaticPart.getSignature();

       ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifier$__TRC().exit(Level.DEBUG_MAX,  sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}


	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$3$8e3a0ceb(final boolean returnValue, 
			final JoinPoint.StaticPart thisJoinPointStaticPart) {
		
       Signature sig = thisJoinPointStaticPart.getSignature();

       ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifier$__TRC().exit(Level.DEBUG_MAX,  sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}


	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$4$d4b5197d(final char returnValue, 
			final JoinPoint.StaticPart thisJoinPointStaticPart) {

	       Signature sig = thisJoinPointStaticPart.getSignature();

	       ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifier$__TRC().exit(Level.DEBUG_MAX,	sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}


	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$5$72ba8b62(final double returnValue, 
			final JoinPoint.StaticPart thisJoinPointStaticPart) {

	       Signature sig = thisJoinPointStaticPart.getSignature();

	       ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifier$__TRC().exit(Level.DEBUG_MAX,	sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}


	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$6$541d1137(final float returnValue, 
			final JoinPoint.StaticPart thisJoinPointStaticPart) {

	       Signature sig = thisJoinPointStaticPart.getSignature();

	       ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifier$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);

	}


	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$7$7da11117(final long returnValue, 
			final JoinPoint.StaticPart thisJoinPointStaticPart) {

	       Signature sig = thisJoinPointStaticPart.getSignature();

	       ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifier$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
					
	}


	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$8$17eb3104(final int returnValue, 
			final JoinPoint.StaticPart thisJoinPointStaticPart) {

	       Signature sig = thisJoinPointStaticPart.getSignature();

	       ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifier$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);

	}


	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$9$f5841317(final short returnValue, 
			final JoinPoint.StaticPart thisJoinPointStaticPart) {
		
	       Signature sig = thisJoinPointStaticPart.getSignature();

	       ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifier$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}


	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$10$e3c940b(final byte returnValue, 
			final JoinPoint.StaticPart thisJoinPointStaticPart) {

		Signature sig = thisJoinPointStaticPart.getSignature();

		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifier$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}


	/**
	 * Exit advice for void methods, so no return value reaches the logger. EnRoleNotifier's
	 * notifyOfAsynchronousResponse calls it after checking ajc$if_2179.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$11$96b80ff(final JoinPoint.StaticPart thisJoinPointStaticPart) {

		   Signature sig = thisJoinPointStaticPart.getSignature();

		   ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRoleNotifier$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
				
		
	}
	
	/**
	 * Ten guards, each returning the same shared flag. For example, if the entry check found
	 * DEBUG_MAX disabled, ajc$if_2179 returns false and EnRoleNotifier skips its exit record.
	 */
	public static final boolean ajc$if_2170() {
		return EnRoleNotifierEntryExit.isLoggable;
	}
	public static final boolean ajc$if_2171() {
		return EnRoleNotifierEntryExit.isLoggable;
	}
	public static final boolean ajc$if_2172() {
		return EnRoleNotifierEntryExit.isLoggable;
	}
	public static final boolean ajc$if_2173() {
		return EnRoleNotifierEntryExit.isLoggable;
	}
	public static final boolean ajc$if_2174() {
		return EnRoleNotifierEntryExit.isLoggable;
	}
	public static final boolean ajc$if_2175() {
		return EnRoleNotifierEntryExit.isLoggable;
	}
	public static final boolean ajc$if_2176() {
		return EnRoleNotifierEntryExit.isLoggable;
	}
	public static final boolean ajc$if_2177() {
		return EnRoleNotifierEntryExit.isLoggable;
	}
	public static final boolean ajc$if_2178() {
		return EnRoleNotifierEntryExit.isLoggable;
	}
	public static final boolean ajc$if_2179() {
		return EnRoleNotifierEntryExit.isLoggable;
	}
	
	/**
	 * Builds the single instance; it is called only from the static block below.
	 */
	private static EnRoleNotifierEntryExit ajc$postClinit() {
		return new EnRoleNotifierEntryExit();
	}
	
	/**
	 * When no instance exists, it throws NoAspectBoundException carrying the stored construction
	 * failure, so callers learn the cause instead of receiving null.
	 */
	public static EnRoleNotifierEntryExit aspectOf() {
		if (!hasAspect()) {
			throw new NoAspectBoundException("com_ibm_itim_remoteservices_provider_itim_EnRoleNotifierEntryExit",initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}
	
	static {
		// Catches any Throwable instead of failing class initialization, so the class still loads
		// and aspectOf reports the failure later.
		try {
			ajc$perSingletonInstance = ajc$postClinit();
   		} catch (Throwable thrown) {
   			initFailureCause = thrown;
		}
	}

}
