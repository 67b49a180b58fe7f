/*
 * Traces calls into AccountAuthority the same way as the other entry/exit aspect. A before advice
 * caches whether DEBUG_MAX tracing is on and logs entry with the arguments. After-returning advice
 * methods, one per return type plus void, log exit with the result. The trace logger is a static
 * field on AccountAuthority, reached through dispatch accessors and set by the init method. A
 * singleton instance comes from the static initializer.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class AccountAuthorityEntryExit {
     
     /**
      * One flag for all AccountAuthority calls and threads. The entry advice overwrites it each
      * time, and the ajc$if methods below return its latest value.
      */
     private static boolean isLoggable;
     
     /**
      * Entry advice. It needs the dynamic JoinPoint because it logs the actual argument values.
      */
     public void ajc$before$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
     {
          // The level is checked on every entry, so enabling or disabling DEBUG_MAX tracing takes
          // effect at the next call.
          AccountAuthorityEntryExit.isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$com_ibm_itim_policy_dynanalysis_AccountAuthority$__TRC().isLoggable(Level.DEBUG_MAX);
         
          // When the flag is false, neither the signature nor the argument array is fetched.
          if (AccountAuthorityEntryExit.isLoggable) {               
 	        Signature sig = thisJoinPoint.getSignature();
               ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$com_ibm_itim_policy_dynanalysis_AccountAuthority$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
         }
     }
     
   
     /**
      * Performs <code>exit()</code> logging for methods returning an object.
      */
     public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$2$c29bdfb4(Object o, JoinPoint.StaticPart thisJoinPointStaticPart) {
          // Exit advice for object results uses only the static part of the join point: the type
          // and method names come from the signature, and the value comes from the advice
          // parameter.
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$com_ibm_itim_policy_dynanalysis_AccountAuthority$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), o);
     }
         
     /**
      * The same exit logging for a boolean result. The methods below repeat it for char, double,
      * float, long, int, short and byte.
      */
     public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$3$8e3a0ceb(boolean b, JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$com_ibm_itim_policy_dynanalysis_AccountAuthority$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), b);
     }
     
     public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$com_ibm_itim_policy_dynanalysis_AccountAuthority$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), c);
     }
     
     public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$com_ibm_itim_policy_dynanalysis_AccountAuthority$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), d);
     }
     
     public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$6$541d1137(float f, JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$com_ibm_itim_policy_dynanalysis_AccountAuthority$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), f);
     }
     
     public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$7$7da11117(long l, JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$com_ibm_itim_policy_dynanalysis_AccountAuthority$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), l);
     }
     
     public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$8$17eb3104(int i, JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$com_ibm_itim_policy_dynanalysis_AccountAuthority$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), i);
     }
     
     public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$9$f5841317(short s, JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$com_ibm_itim_policy_dynanalysis_AccountAuthority$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), s);
     }
     
     public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$10$e3c940b(byte b, JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$com_ibm_itim_policy_dynanalysis_AccountAuthority$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), b);
     }
     
     /**
      * Void methods have no result, so exit is called without a value.
      */
     public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$com_ibm_itim_policy_dynanalysis_AccountAuthority$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
     }
     


	//
	// AJC-required static methods
	//
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$com_ibm_itim_policy_dynanalysis_AccountAuthority$__TRC() {
		// The logger lives as a static field on AccountAuthority. Every advice call reads it
		// through this accessor.
		return AccountAuthority.ajc$interField$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$com_ibm_itim_policy_dynanalysis_AccountAuthority$__TRC(PDLogger logger) {
		// Writes the shared logger field. The init method below is its caller here.
		AccountAuthority.ajc$interField$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$__TRC = logger;
	}

	/**
	 * Caches the AccountAuthority class after the first successful lookup.
	 */
	static Class cachedClass;
	/**
	 * Resolves AccountAuthority by name, at most once while the cache holds, and installs a trace
	 * logger for it in the shared field.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$com_ibm_itim_policy_dynanalysis_AccountAuthority$__TRC() {
		Class c = cachedClass;
		if ( c == null ) {
			String clsName = "com.ibm.itim.policy.dynanalysis.AccountAuthority";
			try {
				c = Class.forName(clsName);
			} catch (ClassNotFoundException e) {
				// ClassNotFoundException is rethrown as NoClassDefFoundError, keeping only the
				// message.
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedClass = c;
		}
		// The logger is fetched and stored again on every init call, even when the class was
		// cached.
		ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit$com_ibm_itim_policy_dynanalysis_AccountAuthority$__TRC( JLogUtil.getTraceLogger(c) );
	}
	
	/**
	 * @return Returns isLoggable.
	 */
	public static final boolean ajc$if_2760() {
		// This and the following ajc$if methods all return the shared flag unchanged, so they
		// agree with each other at any moment.
		return isLoggable;
	}


	public static final boolean ajc$if_2761() {
		return isLoggable;
	}


	public static final boolean ajc$if_2762() {
		return isLoggable;
	}


	public static final boolean ajc$if_2763() {
		return isLoggable;
	}


	public static final boolean ajc$if_2764() {
		return isLoggable;
	}


	public static final boolean ajc$if_2765() {
		return isLoggable;
	}


	public static final boolean ajc$if_2766() {
		return isLoggable;
	}


	public static final boolean ajc$if_2767() {
		return isLoggable;
	}


	public static final boolean ajc$if_2768() {
		return isLoggable;
	}


	public static final boolean ajc$if_2769() {
		return isLoggable;
	}


	
	/*
	 * This is an AspectJ AspectOf static method. 
	 */
	private static Throwable initFailureCause;
	/**
	 * Hands out the single instance. If the static initializer failed, it throws
	 * NoAspectBoundException with the stored cause.
	 */
	public static AccountAuthorityEntryExit aspectOf() {
	    if (ajc$perSingletonInstance == null)
	        throw new NoAspectBoundException("com_ibm_itim_policy_dynanalysis_AccountAuthorityEntryExit",initFailureCause);
		return ajc$perSingletonInstance;
	}
	
	/**
	 * This is an AspectJ HasAspect static method.
	 */
	public static boolean hasAspect() {
		// True exactly when the static initializer built the instance.
		return ajc$perSingletonInstance != null;
	}
	
	/**
	 * Assigned only in the static initializer. It is null when construction threw.
	 */
	public static AccountAuthorityEntryExit ajc$perSingletonInstance;
	static {
	    // Any throwable from construction is kept in initFailureCause instead of failing class
	    // loading, and aspectOf surfaces it on use.
	    try {
	        isLoggable = false;
	        ajc$perSingletonInstance = new AccountAuthorityEntryExit();
	    } catch (Throwable t) {
	        initFailureCause = t;
	    }
	}
}
