/*
 * Holds the singleton tracing helper for LoopActivityExecutor. It creates a trace logger for that
 * class, stores it in the executor's public static field, and supplies entry and exit logging at
 * DEBUG_MAX. The before method queries the logger once per call and saves the answer in the static
 * isLoggable flag. The ajc$if guards return that flag, so callers can decide whether to call an
 * after-returning method, which logs without checking anything itself. The flag is a single static
 * shared by all callers, so a guard reflects whichever before call ran last. aspectOf throws
 * NoAspectBoundException, carrying any captured initialization error, when the singleton was never
 * created.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/* ********************** List of pointcom.ibm.itim.workflow.engine.LoopActivityExecutor entries and exit ********************** at com.ibm.itim.workflow.engine.LoopActivityExecutor.execute(com.ibm.itim.workflow.engine.ExecutionContext, com.ibm.itim.workflow.model.type.RelevantDataInfo[]) at com.ibm.itim.workflow.engine.LoopActivityExecutor.transationSupport(com.ibm.itim.workflow.engine.ExecutionContext) 
 *********************************************************************** 
 */
public class LoopActivityExecutorEntryExit {
	/**
	 * Starts false, so a guard read before any entry check returns false and no exit is logged.
	 */
	private static boolean isLoggable = false;
	
	/**
	 * Kept so aspectOf can report why the singleton is missing, instead of failing without a
	 * cause.
	 */
	private static Throwable initFailureCause;
	static {
		// Catching Throwable keeps class initialization from failing; any error surfaces later,
		// when aspectOf is called.
		try {
			initAspect();
			isLoggable=false;
		} catch (Throwable ex) {
			initFailureCause = ex;
		}
	}


    /**
     * Assigned only by initAspect; it stays null if initialization threw.
     */
    public static LoopActivityExecutorEntryExit ajc$perSingletonInstance ;

	// Guards for the after-returning trace: true when the last entry was loggable
	public static final boolean ajc$if_10(){
		return (isLoggable);
	}


	
	/**
	 * This and each later numbered guard return the same shared flag as ajc$if_10.
	 */
	public static final boolean ajc$if_11(){
		return (isLoggable);
	}


	
	public static final boolean ajc$if_12(){
		return (isLoggable);
	}


	
	public static final boolean ajc$if_13(){
		return (isLoggable);
	}


	
	public static final boolean ajc$if_14(){
		return (isLoggable);
	}


	
	public static final boolean ajc$if_15(){
		return (isLoggable);
	}


	
	public static final boolean ajc$if_16(){
		return (isLoggable);
	}

	
	public static final boolean ajc$if_17(){
		return (isLoggable);
	}

	
	public static final boolean ajc$if_18(){
		return (isLoggable);
	}

	
	public static final boolean ajc$if_19(){
		return (isLoggable);
	}

 

	/**
	 * Resolves LoopActivityExecutor by name, gets a trace logger for it from JLogUtil, and stores
	 * that logger through the set dispatcher; a missing class is rethrown as NoClassDefFoundError.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$com_ibm_itim_workflow_engine_LoopActivityExecutor$__TRC(){
		// Caches the Class, so Class.forName runs only on the first call.
		if(loggerClass == null){
			try{						
				loggerClass = Class.forName("com.ibm.itim.workflow.engine.LoopActivityExecutor");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$com_ibm_itim_workflow_engine_LoopActivityExecutor$__TRC(com.ibm.itim.logging.JLogUtil.getTraceLogger(loggerClass));
	}



	
	/**
	 * Cached class used for the logger lookup; it stays null until the first init call.
	 */
	static Class loggerClass = null;

	
	/**
	 * Every logging method reads the logger through here, so the logger is null until the init
	 * method has run.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$com_ibm_itim_workflow_engine_LoopActivityExecutor$__TRC(){
		return com.ibm.itim.workflow.engine.LoopActivityExecutor.ajc$interField$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$__TRC;
	}
	
	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$com_ibm_itim_workflow_engine_LoopActivityExecutor$__TRC(PDLogger plogger){
		com.ibm.itim.workflow.engine.LoopActivityExecutor.ajc$interField$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$__TRC = plogger ;
	}
	

	
	/**
	 * Stores the DEBUG_MAX check in isLoggable for the later guard. When the check passes, it logs
	 * entry with the declaring type name, the method name and the argument array taken from the
	 * join point.
	 */
	public void ajc$before$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$1$cd102c33(JoinPoint jp) {
		isLoggable =  ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$com_ibm_itim_workflow_engine_LoopActivityExecutor$__TRC().isLoggable(com.ibm.log.Level.DEBUG_MAX);
		 if ( isLoggable ) {
			 Signature sig = jp.getSignature();
			 ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$com_ibm_itim_workflow_engine_LoopActivityExecutor$__TRC().entry(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), jp.getArgs() );
		 }
		 
	}
	
	/**
	 * Logs exit with the return value passed as an Object, and makes no loggable check of its own;
	 * callers wrap the call in an ajc$if guard. It needs only the static part, so no per-call join
	 * point is required.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart jpt){

			Signature sig = jpt.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$com_ibm_itim_workflow_engine_LoopActivityExecutor$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret );
		
	}
	/**
	 * Gives the same exit trace for a boolean return; each typed variant below differs from the
	 * Object one only in its parameter type.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart jpt){

			Signature sig = jpt.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$com_ibm_itim_workflow_engine_LoopActivityExecutor$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret );
		
	}
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart jpt){

			Signature sig = jpt.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$com_ibm_itim_workflow_engine_LoopActivityExecutor$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret );
		
	}
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart jpt){

			Signature sig = jpt.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$com_ibm_itim_workflow_engine_LoopActivityExecutor$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret );
		
	}
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$6$541d1137(float ret, JoinPoint.StaticPart jpt){

			Signature sig = jpt.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$com_ibm_itim_workflow_engine_LoopActivityExecutor$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret );
		
	}
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$7$7da11117(long ret, JoinPoint.StaticPart jpt){

			Signature sig = jpt.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$com_ibm_itim_workflow_engine_LoopActivityExecutor$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret );
		
	}
	/**
	 * The int variant, which transationSupport calls with its 0 result.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart jpt){

			Signature sig = jpt.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$com_ibm_itim_workflow_engine_LoopActivityExecutor$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret );
	}
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$9$f5841317(short ret, JoinPoint.StaticPart jpt){

			Signature sig = jpt.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$com_ibm_itim_workflow_engine_LoopActivityExecutor$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret );
		
	}
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart jpt){

			Signature sig = jpt.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$com_ibm_itim_workflow_engine_LoopActivityExecutor$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret );
		
	}
	
	/**
	 * Exit trace for methods with no return value: it logs only the type name and the method name.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$11$96b80ff(JoinPoint.StaticPart jpt){

		Signature sig = jpt.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$com_ibm_itim_workflow_engine_LoopActivityExecutor$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName() );
		
	}




	
	 /**
	  * Creates the single instance that aspectOf returns; if this throws, the static block records
	  * the cause.
	  */
	 private static void initAspect(){
		 
		 com.ibm.itim.workflow.engine.LoopActivityExecutorEntryExit.ajc$perSingletonInstance = new com.ibm.itim.workflow.engine.LoopActivityExecutorEntryExit() ;
	 }


	
	/**
	 * Callers use this on every traced call, so a failed initialization turns each traced call
	 * into a NoAspectBoundException.
	 */
	public static LoopActivityExecutorEntryExit aspectOf(){
	      if (ajc$perSingletonInstance == null) {
	          throw new NoAspectBoundException("com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit",initFailureCause);
	      }
	      return com.ibm.itim.workflow.engine.LoopActivityExecutorEntryExit.ajc$perSingletonInstance;
	  }
	
	/**
	 * Lets callers test for the singleton without having to catch the exception that aspectOf
	 * throws.
	 */
	public static boolean hasAspect(){
	      if (com.ibm.itim.workflow.engine.LoopActivityExecutorEntryExit.ajc$perSingletonInstance != null){
	              return true;
	          }
	          return false;
	      }





}
