/*
 * Traces entry to and exit from WorkflowProcessQuery methods at the DEBUG_MAX level through a
 * singleton AspectJ aspect. The trace logger lives in a static field on WorkflowProcessQuery. The
 * init method loads that class by name, fetches its logger from JLogUtil and stores it through the
 * set dispatcher, and every advice method reads it back through the get dispatcher. The before
 * method checks the level, records the answer in the shared isLoggable flag and logs the
 * arguments. The after-returning methods, one per return type plus one for void, log the exit
 * without checking the level again, and the static initializer creates the instance that aspectOf
 * returns.
 */
package com.ibm.itim.workflow.query;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

public class WorkflowProcessQueryEntryExit {
   
	/**
	 * Cached Class object for WorkflowProcessQuery: null until the init method first resolves it,
	 * then reused so later calls skip Class.forName.
	 */
	static Class workflowProcessQueryClass;
   
   public WorkflowProcessQueryEntryExit () {
      super ();
   }

    // set the trace logger of WorkflowProcessQuery, resolving and caching its class on first use
    public static void ajc$interFieldInit$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessQuery$__TRC()
    {
      // Reads the cache first; only on a miss is the class loaded by name and stored.
      Class logClass = workflowProcessQueryClass;
      if(logClass == null) {
        try {
          logClass = Class.forName("com.ibm.itim.workflow.query.WorkflowProcessQuery");
        } catch (ClassNotFoundException e) {
          // ClassNotFoundException is checked, so it is rethrown as the unchecked
          // NoClassDefFoundError with the same message; the cache stays null, so the next call
          // tries the lookup again.
          throw new NoClassDefFoundError(e.getMessage());
        }
        workflowProcessQueryClass = logClass;
      }
        // Writes the logger from JLogUtil into WorkflowProcessQuery's static field. The advice
        // methods call methods on whatever that field holds, so it needs a logger before they run.
        ajc$interFieldSetDispatch$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessQuery$__TRC(JLogUtil.getTraceLogger(logClass));
    }

   /**
    * Every advice method in this class reads the logger through here rather than touching the
    * field directly.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessQuery$__TRC() {
      return WorkflowProcessQuery.ajc$interField$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$__TRC;
   }
   
   /**
    * The init method is the only caller of this writer in this class.
    */
   public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessQuery$__TRC(PDLogger aLogger) {
      WorkflowProcessQuery.ajc$interField$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$__TRC = aLogger;
   }
      
   
   
    // Result of the last logger level check; returned by the pointcut guards below.
    
    private static boolean isLoggable = false;
    
   	/**
   	 * Holds whatever the static initializer caught while creating the singleton, so aspectOf can
   	 * report it as the cause.
   	 */
   	private static Throwable initFailureCause;
   	/**
   	 * The one aspect instance; it stays null if postClinit failed, and aspectOf and hasAspect both
   	 * test for that.
   	 */
   	public static WorkflowProcessQueryEntryExit ajc$perSingletonInstance;
    
    /**
     * Entry advice: asks the logger whether DEBUG_MAX is enabled and stores the answer in the
     * static flag even when it is false. Only then does it build the declaring type name, method
     * name and argument array and log them. Because the flag is static, each call overwrites it
     * for all threads and all traced methods.
     */
    public void ajc$before$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$1$cd102c33(org.aspectj.lang.JoinPoint thisJoinPoint) {
        isLoggable = WorkflowProcessQueryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessQuery$__TRC().isLoggable(Level.DEBUG_MAX);
        if ( isLoggable ) {
            org.aspectj.lang.Signature sig = thisJoinPoint.getSignature();
            WorkflowProcessQueryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessQuery$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
        }
    }
    
    /**
     * Exit advice for an object result: logs the type name, method name and value with no level
     * check of its own. The static part of the join point is enough here because the value arrives
     * as a parameter.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$2$c29bdfb4(Object returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            WorkflowProcessQueryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessQuery$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    /**
     * Same exit logging, specialised for a boolean result; the char, double, float, long, int,
     * short and byte methods below differ only in the parameter type.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$3$8e3a0ceb(boolean returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            WorkflowProcessQueryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessQuery$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$4$d4b5197d(char returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            WorkflowProcessQueryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessQuery$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$5$72ba8b62(double returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            WorkflowProcessQueryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessQuery$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$6$541d1137(float returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            WorkflowProcessQueryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessQuery$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$7$7da11117(long returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            WorkflowProcessQueryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessQuery$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$8$17eb3104(int returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            WorkflowProcessQueryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessQuery$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$9$f5841317(short returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            WorkflowProcessQueryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessQuery$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$10$e3c940b(byte returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            WorkflowProcessQueryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessQuery$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    /**
     * Exit advice for void methods uses the exit overload without a value, since there is no
     * result to report.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            WorkflowProcessQueryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessQuery$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }
    
    /**
     * The ten ajc$if_ methods all return the same flag, so each sees the result of the most recent
     * entry check.
     */
    public static final boolean ajc$if_310(){
		return isLoggable;
	}

	public static final boolean ajc$if_311(){
		return isLoggable;
	}

	public static final boolean ajc$if_312(){
		return isLoggable;
	}

	public static final boolean ajc$if_313(){
		return isLoggable;
	}

	public static final boolean ajc$if_314(){
		return isLoggable;
	}

	public static final boolean ajc$if_315(){
		return isLoggable;
	}

	public static final boolean ajc$if_316(){
		return isLoggable;
	}

	public static final boolean ajc$if_317(){
		return isLoggable;
	}

	public static final boolean ajc$if_318(){
		return isLoggable;
	}

	public static final boolean ajc$if_319(){
		return isLoggable;
	}
	
	

	
	/**
	 * Returns the singleton; if static initialization failed, the instance is null and this throws
	 * NoAspectBoundException carrying the recorded cause.
	 */
	public static WorkflowProcessQueryEntryExit aspectOf() {
		if(ajc$perSingletonInstance == null) {
			throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit",initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Lets callers test for the instance without the exception that aspectOf would throw.
	 */
	public static boolean hasAspect()  {
		if (ajc$perSingletonInstance != null) return true;
		else return false; 
	}
	
	/**
	 * Runs inside the static block's try, so a failure here is recorded instead of failing class
	 * loading.
	 */
	private static void postClinit() {
		ajc$perSingletonInstance = new WorkflowProcessQueryEntryExit();
	}

	static {
		// Catching Throwable, errors included, keeps this block from failing class initialization;
		// the problem resurfaces only when aspectOf is called.
		try {
			isLoggable = false;
			postClinit();
		} catch(Throwable t) {
			initFailureCause=t;
		}
	}


}
