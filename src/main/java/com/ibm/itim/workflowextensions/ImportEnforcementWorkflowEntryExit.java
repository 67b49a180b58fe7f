/*
 * Provides tracing for ImportEnforcementWorkflow through a single shared instance. Its before
 * method logs entry with the method name and arguments, and its afterReturning methods log exit,
 * one per return type plus one for void. The trace logger lives in a public static field of
 * ImportEnforcementWorkflow, which this class fills through interFieldInit and reads through the
 * get dispatch method. The before method stores in a static flag whether DEBUG_MAX is on; the
 * ajc$if methods return that flag, and callers test it before calling an exit method, which logs
 * without checking. The instance is created in the static initializer, and aspectOf fails if that
 * creation did not succeed.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ImportEnforcementWorkflowEntryExit {

	 /**
	  * Cached Class of ImportEnforcementWorkflow, kept separate from that class's own cache.
	  */
	 static Class workflowClass;
	 /**
	  * Called from ImportEnforcementWorkflow's static initializer before any advice runs, since
	  * every advice reads the logger this method sets.
	  */
	 public static void ajc$interFieldInit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflow$__TRC() {
		Class c = workflowClass;
		if (c == null) {
			c = classForName("com.ibm.itim.workflowextensions.ImportEnforcementWorkflow");
			workflowClass = c;
		}
		ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflow$__TRC(JLogUtil.getTraceLogger(c));
	}
	 /**
	  * Returns null until the init method has run, so advice called before that point would fail
	  * on the logger.
	  */
	 public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflow$__TRC() {
 		return ImportEnforcementWorkflow.ajc$interField$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$__TRC;
	 }
	 public static void ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflow$__TRC(PDLogger pdlogger) {
 		ImportEnforcementWorkflow.ajc$interField$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$__TRC = pdlogger;
	 }


	 /**
	  * Same lookup as in ImportEnforcementWorkflow but without tracing, so it can run before the
	  * logger exists.
	  */
	 static Class classForName(String className) {
	        try {
	            return Class.forName(className);
	        } catch (ClassNotFoundException e) {
	            throw new NoClassDefFoundError(e.getMessage());
	        }
	    }

	
	
	/**
	 * Shared by all calls and threads: each entry advice overwrites it, and the exit guards read
	 * whatever value it holds at that moment.
	 */
	private static boolean isLoggable;

        /**
         * Entry trace. The level check is done here and stored, so the matching exit guard gets
         * the same answer without asking the logger again.
         */
        public void ajc$before$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = 
        	ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflow$__TRC().isLoggable( Level.DEBUG_MAX);

	if (isLoggable) {
	
		Signature sig= thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflow$__TRC().entry(
				Level.DEBUG_MAX, 
				sig.getDeclaringType().getName(),
				sig.getName(), 
				thisJoinPoint.getArgs() );
		}
	}
    
	/**
	 * Exit trace for methods returning an object; the returned value is passed to the logger as
	 * the result.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$2$c29bdfb4(Object o, JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig= thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflow$__TRC().exit(
               Level.DEBUG_MAX, 
               sig.getDeclaringType().getName(),
               sig.getName(), 
               o );

	}

	/**
	 * Exit trace for a boolean result; the variants below do the same for each other primitive
	 * type, so each value reaches the logger with its own type.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$3$8e3a0ceb(boolean b, JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig= thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflow$__TRC().exit(
               Level.DEBUG_MAX, 
               sig.getDeclaringType().getName(),
               sig.getName(), 
               b);
	}
    
        
	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig= thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflow$__TRC().exit(
               Level.DEBUG_MAX, 
               sig.getDeclaringType().getName(),
               sig.getName(), 
               c );

	}
    
	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig= thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflow$__TRC().exit(
               Level.DEBUG_MAX, 
               sig.getDeclaringType().getName(),
               sig.getName(), 
               d );

	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$6$541d1137(float f, JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig= thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflow$__TRC().exit(
               Level.DEBUG_MAX, 
               sig.getDeclaringType().getName(),
               sig.getName(), 
               f );

	}
    
	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$7$7da11117(long l, JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig= thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflow$__TRC().exit(
               Level.DEBUG_MAX, 
               sig.getDeclaringType().getName(),
               sig.getName(), 
               l );

	}
    
	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$8$17eb3104(int i, JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig= thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflow$__TRC().exit(
               Level.DEBUG_MAX, 
               sig.getDeclaringType().getName(),
               sig.getName(), 
               i );

	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$9$f5841317(short s, JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig= thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflow$__TRC().exit(
               Level.DEBUG_MAX, 
               sig.getDeclaringType().getName(),
               sig.getName(), 
               s );

	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$10$e3c940b(byte b, JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig= thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflow$__TRC().exit(
               Level.DEBUG_MAX, 
               sig.getDeclaringType().getName(),
               sig.getName(), 
               b );

	}
	 
	 
	/**
	 * Exit trace for void methods such as setContext and setDefaultThreshold, logged without a
	 * result.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig= thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflow$__TRC().exit(
               Level.DEBUG_MAX, 
               sig.getDeclaringType().getName(),
               sig.getName() );

	}

	/**
	 * Each of these returns the flag from the latest entry advice. The shown callers use
	 * ajc$if_1769 for void methods and ajc$if_1760 for methods returning a value.
	 */
	public static final boolean ajc$if_1761() {
		return isLoggable;
	}

	public static final boolean ajc$if_1762() {
		return isLoggable;
	}

	public static final boolean ajc$if_1763() {
		return isLoggable;
	}

	public static final boolean ajc$if_1764() {
		return isLoggable;
	}

	public static final boolean ajc$if_1765() {
		return isLoggable;
	}

	public static final boolean ajc$if_1766() {
		return isLoggable;
	}

	public static final boolean ajc$if_1767() {
		return isLoggable;
	}

	public static final boolean ajc$if_1768() {
		return isLoggable;
	}

	public static final boolean ajc$if_1769() {
		return isLoggable;
	}

	public static final boolean ajc$if_1760() {
		return isLoggable;
	}
	

	/* singleton aspect */
	public static ImportEnforcementWorkflowEntryExit aspectOf() {
		// The instance is null when its creation failed in the static initializer; the stored
		// cause is passed into the exception.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}



	/**
	 * Set only by postClinit; it stays null if the static initializer failed.
	 */
	public static ImportEnforcementWorkflowEntryExit ajc$perSingletonInstance;
	/*aspect has initialization failure*/
	private static Throwable initFailureCause;
	/**
	 * Any Throwable from creating the instance is kept rather than thrown, so class loading
	 * completes and the failure surfaces at the first aspectOf call.
	 */
	static
	{

	    try
	    {
			// The exit guards report false until the first entry advice runs.
			isLoggable = false;
			/* initialized per-singletone aspect */
			postClinit();
	    } catch (Throwable e) {
			initFailureCause = e;
	    }

        }

	 /**
	  * Lets callers test for the instance without triggering the exception that aspectOf throws.
	  */
	 public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}


	/**
	 * Creates the single instance that aspectOf returns for every caller.
	 */
	private static void postClinit() {
		ajc$perSingletonInstance = new ImportEnforcementWorkflowEntryExit();
	}
	
}
