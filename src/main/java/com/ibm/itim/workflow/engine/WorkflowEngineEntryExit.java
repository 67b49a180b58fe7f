/*
 * Traces entry into and normal return from WorkflowEngine methods at Level.DEBUG_MAX, using a
 * trace logger kept in a static field on WorkflowEngine. The init method resolves the
 * WorkflowEngine class, fetches its trace logger and stores it through the set dispatcher, and
 * every advice reads it back through the get dispatcher. The before advice stores whether
 * DEBUG_MAX is loggable in the static isLoggable flag, which each ajc$if_ method returns. The
 * after-returning advices log the exit with its return value: one per primitive type, one for
 * Object and one with no value. A single instance is built in the static initializer and handed
 * out by aspectOf.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class WorkflowEngineEntryExit {
  
  /**
   * Must run before any advice uses the logger, because the get dispatcher only returns what the
   * WorkflowEngine field already holds.
   */
  public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$com_ibm_itim_workflow_engine_WorkflowEngine$__TRC() {
  	workflowEngineClass = classForName("com.ibm.itim.workflow.engine.WorkflowEngine");
  	ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$com_ibm_itim_workflow_engine_WorkflowEngine$__TRC(JLogUtil.getTraceLogger(workflowEngineClass));
  }
  
  public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$com_ibm_itim_workflow_engine_WorkflowEngine$__TRC() {
    return WorkflowEngine.ajc$interField$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$__TRC;
  }
  
  public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$com_ibm_itim_workflow_engine_WorkflowEngine$__TRC(PDLogger logger) {
    WorkflowEngine.ajc$interField$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$__TRC = logger;
  }
  
  public void ajc$before$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
    // The result lands in a shared static flag, so later exit checks see the level as it was at
    // the most recent entry.
    isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$com_ibm_itim_workflow_engine_WorkflowEngine$__TRC().isLoggable(Level.DEBUG_MAX);
    if (isLoggable) {
    	// The signature and arguments are only gathered when the level is enabled, so a disabled
    	// logger costs just the level check.
    	Signature sig = thisJoinPoint.getSignature();
    	ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$com_ibm_itim_workflow_engine_WorkflowEngine$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), 
    			sig.getName(), thisJoinPoint.getArgs());
    }
  }
  
  /**
   * Logs the exit for methods returning a reference, and does no level check of its own.
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$2$c29bdfb4(Object returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig = thisJoinPointStaticPart.getSignature();
	  ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$com_ibm_itim_workflow_engine_WorkflowEngine$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), 
			  returnValue);
  }

  /**
   * The variants from boolean down to byte match this one line for line and differ only in the
   * declared type of returnValue.
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$3$8e3a0ceb(boolean returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig = thisJoinPointStaticPart.getSignature();
	  ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$com_ibm_itim_workflow_engine_WorkflowEngine$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), 
			  returnValue);
  }

  public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$4$d4b5197d(char returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig = thisJoinPointStaticPart.getSignature();
	  ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$com_ibm_itim_workflow_engine_WorkflowEngine$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), 
			  returnValue);
  }

  public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$5$72ba8b62(double returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig = thisJoinPointStaticPart.getSignature();
	  ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$com_ibm_itim_workflow_engine_WorkflowEngine$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), 
			  returnValue);
  }

  public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$6$541d1137(float returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig = thisJoinPointStaticPart.getSignature();
	  ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$com_ibm_itim_workflow_engine_WorkflowEngine$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), 
			  returnValue);
  }

  public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$7$7da11117(long returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig = thisJoinPointStaticPart.getSignature();
	  ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$com_ibm_itim_workflow_engine_WorkflowEngine$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), 
			  returnValue);
  }

  public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$8$17eb3104(int returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig = thisJoinPointStaticPart.getSignature();
	  ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$com_ibm_itim_workflow_engine_WorkflowEngine$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), 
			  returnValue);
  }

  public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$9$f5841317(short returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig = thisJoinPointStaticPart.getSignature();
	  ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$com_ibm_itim_workflow_engine_WorkflowEngine$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), 
			  returnValue);
  }

  public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$10$e3c940b(byte returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig = thisJoinPointStaticPart.getSignature();
	  ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$com_ibm_itim_workflow_engine_WorkflowEngine$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), 
			  returnValue);
  }

  /**
   * Used for methods with no return value, so exit is called without a value argument.
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
	  Signature sig = thisJoinPointStaticPart.getSignature();
	  ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$com_ibm_itim_workflow_engine_WorkflowEngine$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
  }

// set by the entry advice; the after-returning advices only run while it is true
private static boolean isLoggable = false;

/**
 * All ten ajc$if_ methods return the same flag, so they always agree and switch together.
 */
public static final boolean ajc$if_110() {
  return isLoggable;
 }

public static final boolean ajc$if_111() {
  return isLoggable;
 }

public static final boolean ajc$if_112() {
  return isLoggable;
 }

public static final boolean ajc$if_113() {
  return isLoggable;
 }

public static final boolean ajc$if_114() {
  return isLoggable;
 }

public static final boolean ajc$if_115() {
  return isLoggable;
 }

public static final boolean ajc$if_116() {
  return isLoggable;
 }

public static final boolean ajc$if_117() {
  return isLoggable;
 }

public static final boolean ajc$if_118() {
  return isLoggable;
 }

public static final boolean ajc$if_119() {
  return isLoggable;
 }

/**
 * If the static initializer did not create the singleton, this throws NoAspectBoundException with
 * the aspect name and the stored failure cause.
 */
public static WorkflowEngineEntryExit aspectOf() {
	
	  if(ajc$perSingletonInstance == null) {
	  	throw new NoAspectBoundException("com_ibm_itim_workflow_engine_WorkflowEngineEntryExit",initFailureCause);	  	
	  }
	  return ajc$perSingletonInstance;
  }
  

/**
 * Reports whether the singleton exists; unlike aspectOf it never throws.
 */
public static boolean hasAspect() {
	
	  if(ajc$perSingletonInstance == null) {
	  	return false;	  	
	  }
	  return true;
  }
  
/**
 * Keeps whatever postClinit threw, so aspectOf can report it later.
 */
private static Throwable initFailureCause;
static {
	  // Catching Throwable lets class initialization finish even if creating the instance fails;
	  // the instance then stays null.
	  try { 
	    postClinit();
	  }
	  catch (Throwable ex) { 
	    initFailureCause = ex;
	  }
}

public static WorkflowEngineEntryExit ajc$perSingletonInstance;
/**
 * Set by the init method and handed to JLogUtil to choose the trace logger.
 */
static Class workflowEngineClass;
private static void postClinit() {

  ajc$perSingletonInstance = new WorkflowEngineEntryExit();  
}

/**
 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the same
 * message, so the static init method needs no throws clause.
 */
static Class classForName(String s) {
	try {
		return Class.forName(s);
	} catch (ClassNotFoundException ex) {
		throw new NoClassDefFoundError(ex.getMessage());
	}
}
}
