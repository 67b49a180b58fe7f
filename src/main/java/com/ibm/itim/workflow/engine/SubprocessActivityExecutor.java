/*
 * Runs a subflow activity by starting a child process. execute works out the child's process
 * definition ID from the activity definition and looks up the tenant's active version of that
 * definition through ProcessDefFactory. It copies the activity's input values by position into the
 * child's process data and passes them to a new ExecutionContext, together with a requester that
 * names the parent activity. Failures from script evaluation, definition lookup or process start
 * come back as ActivityExecutionFailure. Trace output goes through the static logger, which
 * SubprocessActivityExecutorEntryExit can replace.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.workflow.definition.ActivityDefinitionSubFlow;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.WorkflowDefinitionException;
import com.ibm.itim.workflow.model.type.ProcessData;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.List;

public class SubprocessActivityExecutor implements ActivityExecutor {
	
	SubprocessActivityExecutor() {
		
	}

	public ProcessResult execute(ExecutionContext ctx, RelevantDataInfo[] inputData) throws ActivityExecutionFailure {
		
		// The level is checked once and reused for the exit trace, so entry and exit tracing
		// follow the same decision.
		boolean isLoggable = logger.isLoggable(Level.DEBUG_MAX);
		if ( isLoggable )
			logger.entry(Level.DEBUG_MAX, SubprocessActivityExecutor.class.getName(), "execute", new Object[] {ctx,
					                                                     inputData });
		
		//create subprocess
		String processDefId = null;
		
		// The requester names the parent activity by its numeric activity ID turned into a string,
		// which ties the child process back to the step that started it.
		WorkflowRequester request = new WorkflowRequester();
		request.setType("S");
		request.setId(Long.toString(ctx.getActivityId()));

		// The ID sources are tried in a fixed order and only the first one present is used: an
		// explicit definition ID, then the name of a relevant-data item holding the ID, then a
		// script expression. A null or empty subflow name or expression is skipped.
		ActivityDefinitionSubFlow actdef = (ActivityDefinitionSubFlow)ctx.getActivityDef();
		if (actdef.getDefID() != null) {
			processDefId = actdef.getDefID();
		} 
		
		else if (actdef.getSubFlowNameID() != null && actdef.getSubFlowNameID().length() > 0) {
			// Any value type is accepted and turned into the ID with toString. A null value leaves
			// the ID null and ends in the missing-ID failure below.
			Object value = ctx.getRelevantData( actdef.getSubFlowNameID()).getValue();
		    processDefId = (value == null)? null : value.toString();
		}
		
		else if (actdef.getExpression() != null && actdef.getExpression().length() > 0) {
			Object value;
			try {
				value = ctx.evaluateScript(actdef.getExpression());
				processDefId = (value == null)? null : value.toString();
			} catch ( ScriptEvaluationException e ) {
				throw ActivityExecutionFailure.wrapException(ctx, e);
			}
		}		

		
		
		// This is also reached when none of the three sources is set, because processDefId then
		// stays null.
		if (processDefId == null || processDefId.length() == 0)
			throw new ActivityExecutionFailure (ctx, "com.ibm.itim.workflow.MISSING_PROCESS_DEF_ID", null);		
		
		ProcessInfo parentPinfo = ctx.getProcessInfo();

		try {
			
			List subprocessData = new ArrayList();
			// The definition is looked up in the parent's tenant. activeId, not processDefId, is
			// what goes into the child's process data.
			ProcessDefFactory pdf = ProcessDefFactory.getInstance(parentPinfo.getTenantDN() , processDefId);
			String activeId = pdf.getActiveProcessID();
			ProcessDefinition pdef = pdf.getProcessDefinition();
			List parms = pdef.getInputParameters();
			
			// inputData must hold at least as many entries as the definition has input parameters.
			// Values are matched by position, so inputData[0] feeds the first parameter; extra
			// entries are ignored and too few raise ArrayIndexOutOfBoundsException.
			for ( int i = 0; i < parms.size(); i++ ) {
				Parameter p = (Parameter)parms.get(i);
				
				subprocessData.add(inputData[i].getValue());
			}
			
			ProcessData pd = new ProcessData(parentPinfo.getTenantDN(), activeId, pdef.getDescription(), null, null, subprocessData);
			
			ExecutionContext childCtx = new ExecutionContext();
			childCtx.executeProcess(ctx, request, pd);
			
		} catch ( WorkflowDefinitionException e ) {
			throw ActivityExecutionFailure.wrapException(ctx, e);
		} 
		
		catch ( WorkflowException e ) {
			throw ActivityExecutionFailure.wrapException(ctx, e);
		}
		
		// The result is built from fixed constants and does not depend on anything computed above.
		ProcessResult rc = new ProcessResult (4, "PE");
		if ( isLoggable )
			logger.exit(Level.DEBUG_MAX, SubprocessActivityExecutor.class.getName(), "execute", rc);
		return rc;
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.itim.workflow.engine.ActivityExecutor#transationSupport(com.ibm.itim.workflow.engine.ExecutionContext)
	 */
	public int transationSupport(ExecutionContext context) {
		boolean isLoggable = logger.isLoggable(Level.DEBUG_MAX);
		if ( isLoggable )
			logger.entry(Level.DEBUG_MAX, SubprocessActivityExecutor.class.getName(), "transationSupport", new Object[] {context});
		// The local only feeds the trace output; the method always returns 0.
		int support = TX_SUPPORTED;
		if ( isLoggable )
			logger.exit(Level.DEBUG_MAX, SubprocessActivityExecutor.class.getName(), "transationSupport", support);
		return TX_SUPPORTED;
	}
	
	/**
	 * It is public and non-final so that SubprocessActivityExecutorEntryExit.setTraceLogger can
	 * swap it, and both classes then trace through the same logger.
	 */
	public static  PDLogger logger = JLogUtil.getTraceLogger(SubprocessActivityExecutor.class);	
}
