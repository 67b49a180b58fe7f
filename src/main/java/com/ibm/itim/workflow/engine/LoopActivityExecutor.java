/*
 * Implements an activity executor whose execute always returns one shared ProcessResult with
 * continue status, and whose transationSupport always returns 0, with each call traced at
 * DEBUG_MAX through LoopActivityExecutorEntryExit. The static block builds one static join-point
 * part per method, asks the tracing class to install the trace logger, and then creates the
 * result. Each call builds a join point and passes it to the tracing singleton's before method,
 * which also sets the loggable flag. The return value is reported to an after-returning method
 * only when that flag is on.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * An Activity Executor that represents a Loop Activity
 */
class LoopActivityExecutor implements ActivityExecutor
{

	/**
	 * Created once in the static block and never replaced, so every caller of execute gets this
	 * same instance.
	 */
	private static final ProcessResult result;

	// Trace logger set by LoopActivityExecutorEntryExit
	public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$__TRC;

	/**
	 * Built once in the static block, so each call only has to build the per-call join point
	 * around it.
	 */
	private static final JoinPoint.StaticPart EXECUTE_JOIN_POINT;
	private static final JoinPoint.StaticPart TX_SUPPORT_JOIN_POINT;

	static
	{
		Factory factory = new Factory("LoopActivityExecutor.java", LoopActivityExecutor.class);
		EXECUTE_JOIN_POINT = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-execute-com.ibm.itim.workflow.engine.LoopActivityExecutor-com.ibm.itim.workflow.engine.ExecutionContext:[Lcom.ibm.itim.workflow.model.type.RelevantDataInfo;:-ctx:inputData:--com.ibm.itim.workflow.model.type.ProcessResult-"),
				73);
		TX_SUPPORT_JOIN_POINT = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-transationSupport-com.ibm.itim.workflow.engine.LoopActivityExecutor-com.ibm.itim.workflow.engine.ExecutionContext:-ctx:--int-"),
				81);
		// Sets the trace logger field that the before method dereferences on every call; if it
		// were unset, each call would fail on a null logger.
		LoopActivityExecutorEntryExit.ajc$interFieldInit$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$com_ibm_itim_workflow_engine_LoopActivityExecutor$__TRC();
		result = new ProcessResult(ProcessResult.STATUS_CONTINUE, "PE");
	}


	public ProcessResult execute (ExecutionContext context, RelevantDataInfo[] inputData)
	{
		// The join point carries this and both arguments so the entry trace can log the argument
		// values.
		JoinPoint joinPoint = Factory.makeJP(EXECUTE_JOIN_POINT, this, this, context, inputData);
		LoopActivityExecutorEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$1$cd102c33(joinPoint);

		// Every call returns the same shared result
		ProcessResult returned = result;
		// This flag was set by the before call just above, so the exit trace is logged only when
		// the entry check found DEBUG_MAX enabled.
		if (LoopActivityExecutorEntryExit.ajc$if_10())
		{
			LoopActivityExecutorEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$2$c29bdfb4(returned,
					EXECUTE_JOIN_POINT);
		}
		return returned;
	}

	public int transationSupport(ExecutionContext context)
	{
		JoinPoint joinPoint = Factory.makeJP(TX_SUPPORT_JOIN_POINT, this, this, context);
		LoopActivityExecutorEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$1$cd102c33(joinPoint);
		// Holds the value handed to the exit trace; it is the same 0 that the method returns.
		int support = 0;
		if (LoopActivityExecutorEntryExit.ajc$if_16())
		{
			LoopActivityExecutorEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflow_engine_LoopActivityExecutorEntryExit$8$17eb3104(support,
					TX_SUPPORT_JOIN_POINT);
		}
		return 0;
	}

}
