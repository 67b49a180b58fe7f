/*
 * Traces entry to and exit from BusinessPartnerOrgFactory methods at Level.DEBUG_MAX through one
 * aspect instance, which is built when the class initialises. The trace logger lives in a static
 * field on BusinessPartnerOrgFactory. The init method sets that field once, and the get dispatch
 * reads it. The before advice refreshes the shared isLoggable flag and logs the entry with its
 * arguments. Each after-returning method logs the exit with a result of one return type, or with
 * no result for void, and the ajc$if_ methods expose the flag as it was last stored.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public	class BusinessPartnerOrgFactoryEntryExit
{
	
	/**
	 * Shared by all calls and threads and overwritten by every before advice call, so it holds the
	 * level check of the latest entry; it is false until the first one.
	 */
	private		static	boolean		isLoggable;
	/**
	 * Holds whatever the static initializer caught while building the instance, and aspectOf
	 * passes it on as the cause when no instance exists.
	 */
	private		static	Throwable	initFailureCause;
	/**
	 * Set only by postClinit, so it stays null if construction failed; hasAspect then returns
	 * false and aspectOf throws.
	 */
	public		static	BusinessPartnerOrgFactoryEntryExit	ajc$perSingletonInstance;
	
	/* Begin TRACE [com.ibm.itim.dataservices.model.domain.BusinessPartnerOrgFactoryEntryExit] */
	
	static Class factoryClass;
	
	/**
	 * Initialise the trace logger of BusinessPartnerOrgFactory
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactory$__TRC()
	{
		Class c = factoryClass;
		// Caches the Class in factoryClass so Class.forName runs only on the first call, and a
		// missing class surfaces as NoClassDefFoundError carrying the original message instead of
		// a checked exception.
		if (c == null)
		{
			try {
				factoryClass = c = Class.forName("com.ibm.itim.dataservices.model.domain.BusinessPartnerOrgFactory");
			} catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
		}
		// Stores a logger from JLogUtil for the factory class, which every advice method reads
		// through the get dispatch. This must run before any advice, since the advice methods call
		// methods on the logger without a null check.
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactory$__TRC(JLogUtil.getTraceLogger(c));
	}
	
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactory$__TRC() {
		return BusinessPartnerOrgFactory.ajc$interField$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactory$__TRC(PDLogger traceLogger) {
		BusinessPartnerOrgFactory.ajc$interField$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$__TRC = traceLogger;
	}
	
	/* End TRACE */
	
	public	void	ajc$before$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
	{
		// Re-evaluated on each entry, so a level change seen by the logger is picked up at the
		// next traced call, not only at start-up.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactory$__TRC().isLoggable(Level.DEBUG_MAX);
		
		if (isLoggable)
		{
			
			// The signature lookup and argument array are built only when tracing is on, so the
			// disabled path costs just the level check above.
			Signature signature = thisJoinPoint.getSignature();
			
			// Logs the declaring class name, the method name and the argument array; a
			// two-argument call on the factory, for example, logs both arguments in call order.
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactory$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
		}
	}
	
	/**
	 * Unlike the before advice, the exit methods do not test isLoggable themselves and call exit
	 * unconditionally; this one passes an Object result as returned, and the variants below each
	 * pass their own primitive type.
	 */
	public	void	ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$2$c29bdfb4(Object result, JoinPoint.StaticPart psp)
	{
		Signature signature = psp.getSignature();
		
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}
	
	public	void	ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart psp)
	{
		Signature signature = psp.getSignature();
		
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}
	
	public	void	ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart psp)
	{
		Signature signature = psp.getSignature();
		
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}
	
	public	void	ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart psp)
	{
		Signature signature = psp.getSignature();
		
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}
	
	public	void	ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$6$541d1137(float result, JoinPoint.StaticPart psp)
	{
		Signature signature = psp.getSignature();
		
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}
	
	public	void	ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$7$7da11117(long result, JoinPoint.StaticPart psp)
	{
		Signature signature = psp.getSignature();
		
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}
	
	public	void	ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$8$17eb3104(int result, JoinPoint.StaticPart psp)
	{
		Signature signature = psp.getSignature();
		
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}
	
	public	void	ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$9$f5841317(short result, JoinPoint.StaticPart psp)
	{
		Signature signature = psp.getSignature();
		
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}
	
	public	void	ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart psp)
	{
		Signature signature = psp.getSignature();
		
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
	}
	
	/**
	 * The void variant has no result to pass, so it uses the three-argument form of exit.
	 */
	public	void	ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$11$96b80ff(JoinPoint.StaticPart psp)
	{
		Signature signature = psp.getSignature();
		
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
	}
	
	/**
	 * Each of these returns the flag the latest before advice stored and makes no logger call of
	 * its own.
	 */
	public static final boolean ajc$if_1160() { return isLoggable; }
	
	public static final boolean ajc$if_1161() { return isLoggable; }
	
	public static final boolean ajc$if_1162() { return isLoggable; }
	
	public static final boolean ajc$if_1163() { return isLoggable; }
	
	public static final boolean ajc$if_1164() { return isLoggable; }
	
	public static final boolean ajc$if_1165() { return isLoggable; }
	
	public static final boolean ajc$if_1166() { return isLoggable; }
	
	public static final boolean ajc$if_1167() { return isLoggable; }
	
	public static final boolean ajc$if_1168() { return isLoggable; }
	
	public static final boolean ajc$if_1169() { return isLoggable; }
	
	public	static BusinessPartnerOrgFactoryEntryExit	aspectOf()
	{
		// Fails when the static initializer could not build the instance, carrying
		// initFailureCause as the cause and the aspect name as the message.
		if (ajc$perSingletonInstance == null) throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit", initFailureCause);
		return ajc$perSingletonInstance;
	}
	
	public	static boolean	hasAspect()
	{
		// True exactly when construction in the static initializer succeeded.
		if (ajc$perSingletonInstance != null) return true;
		return false;
	}
	
	private static void postClinit()
	{
		ajc$perSingletonInstance = new BusinessPartnerOrgFactoryEntryExit();
	}
	
	static
	{
		try
		{
			// Cleared before the instance is created so the flag starts false; the catch keeps a
			// failed construction from stopping class loading and records the cause for aspectOf.
			isLoggable = false;
			postClinit();
		} catch (Throwable t)
		{
			initFailureCause = t;
		}
	}
}
