/*
 * Traces method entry and exit at the DEBUG_MAX level for ProvisioningPolicyWrapper, through one
 * shared instance created when this class initializes and handed out by aspectOf. The logger
 * itself lives in ProvisioningPolicyWrapper's public static traceLogger field, which
 * initTraceLogger fills and the getter and setter read and write. logEntry records in a static
 * flag whether DEBUG_MAX is enabled, and the isTracing methods return that flag so a caller can
 * decide whether to call a logExit overload. logEntry must therefore run before the matching
 * isTracing check, and any later logEntry call overwrites the flag for every caller.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ProvisioningPolicyWrapperEntryExit {

	public void logEntry(final JoinPoint thisJoinPoint) {
	    // The flag is refreshed on each entry, so a level change made at run time takes effect on
	    // the next traced call.
	    ProvisioningPolicyWrapperEntryExit.isLoggable = getTraceLogger().isLoggable(Level.DEBUG_MAX);
	    if (ProvisioningPolicyWrapperEntryExit.isLoggable) {
	        final Signature sig = thisJoinPoint.getSignature();

		// The entry record carries the declaring class name, the method name and the call's
		// arguments.
		getTraceLogger().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
				sig.getName(), thisJoinPoint.getArgs());
	    }
	}

	/**
	 * logExit has one overload for Object and one for each primitive type, so any return value can
	 * be passed as is. Unlike logEntry, none of them checks the level; the caller is expected to
	 * guard the call with an isTracing method.
	 */
	public void logExit(Object ret, final JoinPoint.StaticPart thisJoinPoint) {
	    final Signature sig = thisJoinPoint.getSignature();
	    getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void logExit(boolean ret, final JoinPoint.StaticPart thisJoinPoint) {
	    final Signature sig = thisJoinPoint.getSignature();
	    getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void logExit(char ret, final JoinPoint.StaticPart thisJoinPoint) {
	    final Signature sig = thisJoinPoint.getSignature();
	    getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void logExit(double ret, final JoinPoint.StaticPart thisJoinPoint) {
	    final Signature sig = thisJoinPoint.getSignature();
	    getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void logExit(float ret, final JoinPoint.StaticPart thisJoinPoint) {
	    final Signature sig = thisJoinPoint.getSignature();
	    getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void logExit(long ret, final JoinPoint.StaticPart thisJoinPoint) {
	    final Signature sig = thisJoinPoint.getSignature();
	    getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void logExit(int ret, final JoinPoint.StaticPart thisJoinPoint) {
	    final Signature sig = thisJoinPoint.getSignature();
	    getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void logExit(short ret, final JoinPoint.StaticPart thisJoinPoint) {
	    final Signature sig = thisJoinPoint.getSignature();
	    getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	public void logExit(byte ret, final JoinPoint.StaticPart thisJoinPoint) {
	    final Signature sig = thisJoinPoint.getSignature();
	    getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
	}

	/**
	 * Used for methods with no return value, so the exit record carries only the class and method
	 * names.
	 */
	public void logExit(final JoinPoint.StaticPart thisJoinPoint) {
	    final Signature sig = thisJoinPoint.getSignature();
	    getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
	}

	static Class<?> policyClass = null;
	public static void initTraceLogger() {
	    // The class lookup runs only while policyClass is unset, but the logger below is fetched
	    // and stored again on every call.
	    if (policyClass == null) {
		try {
		    policyClass = Class.forName("com.ibm.itim.workflowextensions.ProvisioningPolicyWrapper");
		}
		catch (final ClassNotFoundException e) {
		    // A missing class is reported as NoClassDefFoundError, an Error, so the caller does
		    // not have to handle a checked exception.
		    throw new NoClassDefFoundError(e.getMessage());
		}
	    }
	    setTraceLogger(JLogUtil.getTraceLogger(policyClass));
	}

   public static PDLogger getTraceLogger() {
       return ProvisioningPolicyWrapper.traceLogger;
   }

   public static void setTraceLogger(final PDLogger traceLogger) {
       ProvisioningPolicyWrapper.traceLogger = traceLogger;
   }


   private static boolean isLoggable = false;

   // Guards for exit tracing: true when entry tracing found the logger enabled
   public static final boolean isTracing1() {
       return isLoggable;
   }

   /**
    * isTracing2 through isTracing10 all return the same single flag as isTracing1.
    */
   public static final boolean isTracing2() {
       return isLoggable;
   }

   public static final boolean isTracing3() {
       return isLoggable;
   }

   public static final boolean isTracing4() {
       return isLoggable;
   }

   public static final boolean isTracing5() {
       return isLoggable;
   }

   public static final boolean isTracing6() {
       return isLoggable;
   }

   public static final boolean isTracing7() {
       return isLoggable;
   }

   public static final boolean isTracing8() {
       return isLoggable;
   }

   public static final boolean isTracing9() {
       return isLoggable;
   }

   public static final boolean isTracing10() {
       return isLoggable;
   }


   public static ProvisioningPolicyWrapperEntryExit aspectOf() {
       if (ProvisioningPolicyWrapperEntryExit.instance == null) {
         // The exception carries initFailureCause, so a failure during class initialization shows
         // up here instead of when the class loads.
         throw new NoAspectBoundException("com_ibm_itim_workflowextensions_ProvisioningPolicyWrapperEntryExit", initFailureCause);
       }
       return ProvisioningPolicyWrapperEntryExit.instance;
   }


   public static boolean hasAspect() {
       return ProvisioningPolicyWrapperEntryExit.instance != null;
   }

   private static void postClinit() {
       ProvisioningPolicyWrapperEntryExit.instance = new ProvisioningPolicyWrapperEntryExit();
   }

   private static Throwable initFailureCause = null;
   static { try {
       // Any Throwable from creating the instance is stored instead of thrown, so the class still
       // loads; hasAspect then returns false.
       postClinit();
   } catch (Throwable t) {
       initFailureCause = t;
   }
   }

   public static ProvisioningPolicyWrapperEntryExit instance;


}
