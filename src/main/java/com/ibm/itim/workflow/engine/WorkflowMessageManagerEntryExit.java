/*
 * Records entry and exit traces at DEBUG_MAX for WorkflowMessageManager's methods through one
 * shared instance returned by aspectOf. The logger lives in WorkflowMessageManager.traceLogger,
 * which initTraceLogger fills from that class's static block. It must run before before(), or
 * getTraceLogger() yields null and before() throws NullPointerException. before() stores the level
 * check in a static flag. Callers read it through an ifLoggable method and only then call
 * afterReturning, which logs without checking the level itself. The flag is shared by every
 * caller, so it holds whatever the most recent before() call saw.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class WorkflowMessageManagerEntryExit	{

	/**
	 * Set to false in the static block and overwritten by each before() call; every ifLoggable
	 * method returns it.
	 */
	private static boolean isLoggable;


	// setup the trace logger
	public static void initTraceLogger() {
		WorkflowMessageManagerEntryExit.setTraceLogger(JLogUtil.getTraceLogger(WorkflowMessageManager.class));
	}

	// -- trace logger access ------------------------------------------------

	public static PDLogger getTraceLogger()
	{
		return WorkflowMessageManager.traceLogger;
	}

	public static void setTraceLogger(com.ibm.log.PDLogger newLogger)
	{
		WorkflowMessageManager.traceLogger = newLogger;
	}

	// -- entering system ----------------------------------------------------
	public void before(JoinPoint thisJoinPoint)
	{
		// The level is checked again on every entry, so a change to the logger's level takes
		// effect at the next traced call rather than at class load.
		isLoggable = getTraceLogger().isLoggable(Level.DEBUG_MAX);
		if(isLoggable)
		{
			Signature sig = thisJoinPoint.getSignature();
			// Logs the declaring class name, the method name and the argument array carried by the
			// join point; sendMessage, for example, builds its join point with ctx and msgctx as
			// the arguments.
			getTraceLogger().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
		}
	}

	// -- normal exit types ---------------------------------------------------
	public void afterReturning(Object returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		 // Each typed overload logs its return value through the matching exit overload. None of
		 // them checks the level, so the caller's ifLoggable check is what keeps them quiet when
		 // DEBUG_MAX is off.
		 Signature sig = thisJoinPointStaticPart.getSignature();
		 getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}
	public void afterReturning(boolean returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		 Signature sig = thisJoinPointStaticPart.getSignature();
		 getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}
	public void afterReturning(char returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		 Signature sig = thisJoinPointStaticPart.getSignature();
		 getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}
	public void afterReturning(double returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) 
	{
		 Signature sig = thisJoinPointStaticPart.getSignature();
		 getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}
	public void afterReturning(float returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		 Signature sig = thisJoinPointStaticPart.getSignature();
		 getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}
	public void afterReturning(long returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		 Signature sig = thisJoinPointStaticPart.getSignature();
		 getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}
	public void afterReturning(int returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		 Signature sig = thisJoinPointStaticPart.getSignature();
		 getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}
	public void afterReturning(short returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		 Signature sig = thisJoinPointStaticPart.getSignature();
		 getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}
	public void afterReturning(byte returnValue, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		 Signature sig = thisJoinPointStaticPart.getSignature();
		 getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}
	/**
	 * Void-returning methods use this overload, so only the class and method name are logged;
	 * sendMessage and sendScheduledMessage exit this way.
	 */
	public void afterReturning(JoinPoint.StaticPart thisJoinPointStaticPart) 
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
	}

	/**
	 * Every numbered variant returns the same flag; WorkflowMessageManager reads it through
	 * ifLoggable79.
	 */
	public static final boolean ifLoggable70() 
	{
		return isLoggable;
	}

	public static final boolean ifLoggable71() 
	{
		return isLoggable;
	}
	
	public static final boolean ifLoggable72() 
	{
		return isLoggable;
	}	
	
	public static final boolean ifLoggable73() 
	{
		return isLoggable;
	}
	
	public static final boolean ifLoggable74() 
	{
		return isLoggable;
	}
	
	public static final boolean ifLoggable75() 
	{
		return isLoggable;
	}
	
	public static final boolean ifLoggable76() 
	{
		return isLoggable;
	}
	
	public static final boolean ifLoggable77() 
	{
		return isLoggable;
	}
	
	public static final boolean ifLoggable78() 
	{
		return isLoggable;
	}
	
	public static final boolean ifLoggable79() 
	{
		return isLoggable;
	}	
	
	  // initialization failure cause
	   private static Throwable initFailureCause;

	   // the singleton instance
	   public static WorkflowMessageManagerEntryExit perSingletonInstance;

	   /**
	    * Factory method for the singleton instance.
	    * 
	    * @return the single instance of this class.
	    * @throws org.aspectj.lang.NoAspectBoundException if the instance could not be initialized.
	    */
	   public static WorkflowMessageManagerEntryExit aspectOf() 
	   {
	      // The instance is null only if postClinit threw during the static block; the saved cause
	      // is attached to the exception.
	      if (perSingletonInstance == null)  
	         throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_workflow_engine_WorkflowMessageManagerEntryExit",initFailureCause);
	      
	      return perSingletonInstance;
	   }
	   
	   /**
	    * Tells whether the singleton instance exists.
	    * 
	    * @return <code>true</code> if the singleton instance was initialized, otherwise <code>false</code>.
	    */
	   public static boolean hasAspect() 
	   {
	      return perSingletonInstance == null ? false : true;
	   }
	   

	   /**
	    * Creates the singleton instance.
	    */
	   private static void postClinit() 
	   {
	   		perSingletonInstance = new WorkflowMessageManagerEntryExit();
	   }

	   /**
	    * No-arg constructor for the singleton instance.
	    */
	   public WorkflowMessageManagerEntryExit() 
	   {
	   }

		/**
		 * Runs once at class load: it clears the flag and creates the singleton. Any Throwable is
		 * kept in initFailureCause instead of failing class initialization, so later aspectOf
		 * calls report it.
		 */
		static 
		{
	  	  try 
	  	  {
		  	  isLoggable = false;
		  	  postClinit();
	  	  } 
	  	  catch (Throwable e) 
	  	  {
	  		  initFailureCause = e;
	  	  }
		} 	   

}
