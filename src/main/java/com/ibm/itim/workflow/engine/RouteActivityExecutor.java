/*
 * Implements a route activity that does no work of its own: execute always returns one shared
 * ProcessResult with complete status, and transationSupport always returns 0. Each method builds
 * an AspectJ JoinPoint from a static part made at class load and passes it to the
 * RouteActivityExecutorEntryExit before advice. It calls the after-returning advice only when that
 * aspect's ajc$if flag is set.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RouteActivityExecutor implements ActivityExecutor {
	/**
	 * Created once in the static initializer and handed out by every execute call, so all callers
	 * share this same instance.
	 */
	private static final ProcessResult result;

	public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$__TRC;

	static {
		// Has to run before any traced call, because the advice reads the trace logger from the
		// field this call fills. Static blocks run in textual order, so it also runs before result
		// is built.
		RouteActivityExecutorEntryExit.ajc$interFieldInit$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$com_ibm_itim_workflow_engine_RouteActivityExecutor$__TRC();

		result = new ProcessResult(ProcessResult.STATUS_COMPLETE, "SS");
	}

	RouteActivityExecutor() {
	}

	@Override
	public ProcessResult execute(final ExecutionContext ctx,
			final RelevantDataInfo[] inputData) {
		JoinPoint joinPoint = Factory.makeJP(executeStaticPart, this,
				this, ctx, inputData);
		final RouteActivityExecutorEntryExit aspect = RouteActivityExecutorEntryExit.aspectOf();
		aspect.ajc$before$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$1$cd102c33(joinPoint);
		// The value to return is fixed before the exit check, so the after-returning advice logs
		// exactly what the caller receives.
		ProcessResult value = result;
		ProcessResult retVal = value;

		// Exit is logged only if the last before-advice call found DEBUG_MAX enabled. That flag is
		// a static shared with every traced call.
		if (RouteActivityExecutorEntryExit.ajc$if_130()) {
			aspect.ajc$afterReturning$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$2$c29bdfb4(retVal,
					executeStaticPart);
		}

		return retVal;
	}

	// Join point descriptions used for entry/exit tracing
	private static final JoinPoint.StaticPart executeStaticPart;

	private static final JoinPoint.StaticPart transationSupportStaticPart;

	@Override
	public int transationSupport(final ExecutionContext ctx) {
		JoinPoint joinPoint = Factory.makeJP(
				transationSupportStaticPart, this, this, ctx);
		final RouteActivityExecutorEntryExit aspect = RouteActivityExecutorEntryExit
				.aspectOf();
		aspect.ajc$before$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$1$cd102c33(joinPoint);
		// Whatever the context holds, 0 is the value returned and logged.
		int value = 0;
		int retVal = value;

		if (RouteActivityExecutorEntryExit.ajc$if_136()) {
			aspect.ajc$afterReturning$com_ibm_itim_workflow_engine_RouteActivityExecutorEntryExit$8$17eb3104(retVal,
					transationSupportStaticPart);
		}

		return retVal;
	}

	static {
		Factory factory = new Factory("RouteActivityExecutor.java",
				RouteActivityExecutor.class);
		// Describes execute's signature so the advice can log its declaring type and method name.
		executeStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-execute-com.ibm.itim.workflow.engine.RouteActivityExecutor-com.ibm.itim.workflow.engine.ExecutionContext:[Lcom.ibm.itim.workflow.model.type.RelevantDataInfo;:-ctx:inputData:--com.ibm.itim.workflow.model.type.ProcessResult-"),
				83);
		transationSupportStaticPart = factory.makeSJP(
				"method-execution",
				factory.makeMethodSig("1-transationSupport-com.ibm.itim.workflow.engine.RouteActivityExecutor-com.ibm.itim.workflow.engine.ExecutionContext:-ctx:--int-"),
				91);
	}
}
