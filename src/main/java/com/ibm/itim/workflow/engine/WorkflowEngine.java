package com.ibm.itim.workflow.engine;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.NotificationManager;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.scheduling.SchedulingException;
import com.ibm.itim.util.XMLExceptionUtil;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.ActivityDefinitionLoop;
import com.ibm.itim.workflow.definition.MissingProcessDefinition;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.ProcessDefinitionGraph;
import com.ibm.itim.workflow.definition.RelevantDataDefinition;
import com.ibm.itim.workflow.definition.Transition;
import com.ibm.itim.workflow.definition.WorkflowDefinitionException;
import com.ibm.itim.workflow.definition.graph.Graph;
import com.ibm.itim.workflow.definition.graph.GraphActivity;
import com.ibm.itim.workflow.definition.graph.GraphTransition;
import com.ibm.itim.workflow.definition.graph.LoopGraph;
import com.ibm.itim.workflow.definition.graph.LoopGraphActivity;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.ActivityInfoOC;
import com.ibm.itim.workflow.model.type.AssignmentEventAuditInfo;
import com.ibm.itim.workflow.model.type.CompleteManualActivityEventAuditInfo;
import com.ibm.itim.workflow.model.type.DataEventAuditInfo;
import com.ibm.itim.workflow.model.type.DatabaseList;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.EntityServiceFailure;
import com.ibm.itim.workflow.model.type.ICallback;
import com.ibm.itim.workflow.model.type.KeyManager;
import com.ibm.itim.workflow.model.type.MissingEntity;
import com.ibm.itim.workflow.model.type.ParticipantResolveFailureEventAuditInfo;
import com.ibm.itim.workflow.model.type.ProcessAborted;
import com.ibm.itim.workflow.model.type.ProcessData;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessInfoOC;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.ProcessStore;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.RelevantDataInfoOC;
import com.ibm.itim.workflow.model.type.RuntimeParticipant;
import com.ibm.itim.workflow.model.type.SynchPointInfo;
import com.ibm.itim.workflow.model.type.SynchPointInfoOC;
import com.ibm.itim.workflow.model.type.TimeoutEventAuditInfo;
import com.ibm.itim.workflow.model.type.WorkItemInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.itim.workflow.model.type.WorkflowState;
import com.ibm.itim.workflow.util.NameResolution;
import com.ibm.itim.workflowextensions.ComplianceAlertStore;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers that drive activity completion and write workflow audit events; all state is read
 * from and written back through the ExecutionContext passed in.
 *
 * The workflow engine.
 *
 * Navigation logic of the workflow engine: choosing the next activities,
 * handling loops, and synchronizing and joining parallel branches.
 */
public final class WorkflowEngine {
	public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_WorkflowEngineEntryExit$__TRC;
    
	/**
     * Logger names for both the trace and message loggers come from this class name, so trace
     * output and system-log entries can be filtered together by class.
     */
    private static final String CLASS_NAME = WorkflowEngine.class.getName();

	private static final PDLogger TRACE = JLogUtil.getTraceLogger(CLASS_NAME);

	private static final SystemLog MESSAGE = SystemLog.getInstance();

	/**
	 * Package-private constructor; every member is static, so instances are never needed outside
	 * this package.
	 */
	WorkflowEngine() {
		super();
	}

	/**
	 * Completes a manual activity. Audits the completion, merges the
	 * participant's result into relevant data and returns from the activity.
	 * 
	 * @param result
	 *            the result of the activity replied by participant
	 * @param ctx
	 *            a workflow execution context
	 */
	static final void completeManualActivity(ExecutionContext ctx,
			WorkflowRequester requester, WorkItemInfo winfo, ProcessResult result) {
		// The context must point at the work item's activity before any state check or audit,
		// since every later call reads the current activity from the context.
		ctx.setActivity(winfo.getActivityID());
		// A reply that arrives after the process has left the running state is not merged; the
		// activity is aborted only if it is still open, otherwise the reply is silently dropped.
		if (!WorkflowState.isRunningState(ctx.getProcessInfo().getState())) {
			if (WorkflowState.isOpenState(ctx.getActivity().getState())) {
				MESSAGE.logError(CLASS_NAME, "completeManualActivity",
						"com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING", new Object[] { Long
								.toString(ctx.getProcessId()) });
				// Result status 3 with code "SF" carries the not-running message as XML; the
				// trailing true is passed straight to abortActivity.
				abortActivity(ctx, new ProcessResult(ProcessResult.STATUS_ABORT,
						"SF",
						XMLExceptionUtil.toXML("com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING",
								new Object[] { Long.toString(ctx.getProcessId()) }),
						null), true);
			}
		} else {
			if (TRACE.isLoggable(Level.DEBUG_MID))
				TRACE.text(Level.DEBUG_MID, CLASS_NAME,
						"completeManualActivity", "Completed manual activity id: "
								+ ctx.getActivityId()
								+ " on behalf of process id: " + ctx.getProcessId());
			// Order matters: the assignment is audited, then participant input is merged into
			// relevant data, and only then is the detail cleared so the merged input is not
			// carried onward by returnFromActivity.
			auditAssignmentCompletion(ctx, requester);
			mergeManualActivityResult(ctx, result);
			result.setDetail(null);
			returnFromActivity(ctx, result);
		}
	}

	/**
	 * Merges data submitted by the participant into relevant data.
	 * 
	 * @param ctx
	 *            the workflow execution context
	 * @param result
	 *            the result from the performer.
	 */
	private static final void mergeManualActivityResult(ExecutionContext ctx,
			ProcessResult result) {
		// data call list currently holds optional input from participant, must
		// put it in relevant data, if any

		if (ctx.getActivitySubType().equalsIgnoreCase("RI")) {

			// Only the first element of the detail list is used; an empty or null list means the
			// participant submitted nothing and the merge is skipped.
			List resultData = result.getDetail();
			if (resultData == null || resultData.size() == 0) {
				if (TRACE.isLoggable(Level.DEBUG_MAX)) {
					TRACE.text(Level.DEBUG_MAX, CLASS_NAME,
							"mergeManualActivityResult",
							"No user input specified for RFI activity "
									+ ctx.getActivityId());
				}
				return;
			}

			Iterator iter = resultData.iterator();
			Object userInput = iter.next();
			// Any first element that is not a Map is ignored and the activity still completes
			// normally.
			if (!(userInput instanceof Map)) {
				if (TRACE.isLoggable(Level.DEBUG_MAX)) {
					TRACE.text(Level.DEBUG_MAX, CLASS_NAME,
							"mergeManualActivityResult",
							"Invalid user input type "
									+ userInput.getClass().getName()
									+ " for RFI activity " + ctx.getActivityId());
				}
				return;

			}
			Map rfiData = (Map)userInput;

			ActivityDefinition actDef = ctx.getActivityDef();
			List params = actDef.getInputParameters();
			if (params != null && params.size() > 0) {
				// need to put updated data in relevant data which has the same
				// name as first application data data item
				iter = params.iterator();
				// The merge target is always the relevant data bound to the first input parameter;
				// later parameters are never touched.
				Parameter firstParam = (Parameter)iter.next();
				String dataID = firstParam.getRelevantDataID();
				if (dataID != null && dataID.length() > 0) {
					RelevantDataInfo data = ctx.getRelevantData(dataID);
					if (data != null && data.getValue() != null) {
						Object value = data.getValue();
						// Only a DirectoryObject value can take the merge; any other value type is
						// left unchanged and no data audit is written.
						if (value instanceof DirectoryObject) {
							// merge now
							DirectoryObject dirObj = (DirectoryObject)value;
							mergeRFIData(dirObj, rfiData);
							// The object is set back and the context updated so the change is
							// recorded, even though it was modified in place.
							data.setValue(dirObj);
							ctx.updateRelevantData(data);

							// Audit the event
							auditActivityData(ctx, dataID, false);
						} else {
							if (TRACE.isLoggable(Level.DEBUG_MAX)) {
								TRACE.text(Level.DEBUG_MAX, CLASS_NAME,
										"mergeManualActivityResult",
										"Unexpected entity type for RFI activity "
												+ ctx.getActivityId());
							}
						}

					} else {
						if (TRACE.isLoggable(Level.DEBUG_MAX)) {
							TRACE.text(Level.DEBUG_MAX, CLASS_NAME,
									"mergeManualActivityResult", "Relevant data "
											+ dataID + " not found");
						}
					}
				} else {
					// first input param must map to a relevant data
					if (TRACE.isLoggable(Level.DEBUG_MAX)) {
						TRACE.text(Level.DEBUG_MAX, CLASS_NAME,
								"mergeManualActivityResult",
								"First input parameter of RFI activity "
										+ ctx.getActivityId()
										+ " is not mapped to a relevant data");
					}
				}
			} else {
				if (TRACE.isLoggable(Level.DEBUG_MAX)) {
					TRACE.text(Level.DEBUG_MAX, CLASS_NAME,
							"mergeManualActivityResult",
							"No input parameter specified for RFI activity "
									+ ctx.getActivityId());
				}
			}
		}
		return;
	}

	/**
	 * Merges data submitted by the participant into a directory object.
	 * 
	 * @param dirObj
	 *            the directory object to be updated.
	 * @param rfiData
	 *            the Map containing update.
	 */
	private static final void mergeRFIData(DirectoryObject dirObj, Map rfiData) {
		if (dirObj == null) {
			if (TRACE.isLoggable(Level.DEBUG_MAX))
				TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "mergeRFIData",
						"Empty directory object.");
			return;
		}

		// Map keys are ignored; every value must be an AttributeValue or the cast throws
		// ClassCastException. An attribute already present is overwritten, since setAttribute is
		// applied in map iteration order.
		Iterator it = rfiData.values().iterator();
		boolean traceMax = TRACE.isLoggable(Level.DEBUG_MAX);
		while (it.hasNext()) {
			AttributeValue attribute = (AttributeValue)it.next();
			if (traceMax)
				TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "mergeRFIData", "Attribute="
						+ attribute.toString());
			dirObj.setAttribute(attribute);
		}
	}

	/**
	 * Completes a pending activity and returns from it.
	 * 
	 * @param ctx
	 *            the workflow execution context
	 * @param result
	 *            the result of the activity
	 */
	static final void completePendingActivity(ExecutionContext ctx,
			ProcessResult result) {
		// Unlike the manual path, execution falls through after an abort and still calls
		// returnFromActivity, so a non-running process gets both the abort and the return.
		if (!WorkflowState.isRunningState(ctx.getProcessInfo().getState())) {
			if (WorkflowState.isOpenState(ctx.getActivity().getState())) {
				MESSAGE.logError(CLASS_NAME, "completePendingActivity",
						"com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING", new Object[] { Long
								.toString(ctx.getProcessId()) });
				abortActivity(ctx, new ProcessResult(ProcessResult.STATUS_ABORT,
						"SF",
						XMLExceptionUtil.toXML("com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING",
								new Object[] { Long.toString(ctx.getProcessId()) }),
						null), true);
			}
		}
		if (TRACE.isLoggable(Level.DEBUG_MID))
			TRACE.text(Level.DEBUG_MID, CLASS_NAME, "completePendingActivity",
					"Completed pending activity id: " + ctx.getActivityId()
							+ " on behalf of process id: " + ctx.getProcessId());
		returnFromActivity(ctx, result);
	}
	
	/**
	 * Audits data from runtime data associated with the data id
	 * @param ctx   The workflow execution context
	 * @param dataId the data identifier for the data to audit
	 * @param isIndexed whether to audit the value at the current activity index
	 */
	static final void auditActivityData(ExecutionContext ctx, String dataId, boolean isIndexed) {
		
		RelevantDataInfo data = ctx.getRelevantData(dataId);
		Object dataValue = null;
		if (data != null)
		{
			if (isIndexed)
			{
				// The activity index is one-based, so index n reads the value at position n-1; for
				// example, index 1 reads position 0.
				dataValue = data.getIndexedValue(ctx.getActivityIndex()-1);
			}
			else
			{
				dataValue = data.getValue();
			}
			
			// Falls back to the data id as the audit name when the data has no display name.
			String dataName = (data.getName() == null) ? dataId : data.getName();
			auditActivityData(ctx, dataName, dataValue);
		}
	}
	
	/**
	 * Audits data contained in dataValue with the given name. 
	 * The dataValue is stored in a DataEventAuditInfo which is passed on 
	 * to the ExecutionContext. 
	 *   
	 * @param ctx   The workflow execution context
	 * @param name  Name of data to audit
	 * @param data  Data that is being audited
	 */
	static final void auditActivityData(ExecutionContext ctx, String name, Object data) {
		
		// Check if dataName is null
		if (name == null) {
			// A null name is logged and the event is dropped rather than audited without a name.
			MESSAGE.logError(CLASS_NAME, "auditActivityData",
					"com.ibm.itim.workflow.AUDIT_NULL_DATANAME", new Object[] { Long
							.toString(ctx.getActivityId()) });
			return;
		}
		
		// Store data information in DataEventAuditInfo object
		// for subsequent log
		DataEventAuditInfo cpeaInfo = new DataEventAuditInfo();
		cpeaInfo.setId(KeyManager.getInstance().getNewId());
		cpeaInfo.setName(name);
		cpeaInfo.setSource((WorkflowRequester)ctx.getProcessInfo().getRequester());
		cpeaInfo.setEventType("AD");
		cpeaInfo.setProcessID(ctx.getProcessId());
		cpeaInfo.setActivityID(ctx.getActivityId());
		cpeaInfo.setTimeStamp(new Date());
		// The stored value is the display form of the data, not the raw object.
		cpeaInfo.setNewData(NameResolution.getDisplayData(data));
		
		ctx.audit(cpeaInfo);
	}

	/**
	 * Audits unresolvable participants
	 * 
	 * @param ctx
	 *            the workflow execution context
	 * @param p
	 *            the unresolved participant
	 * @param isEscalated
	 *            indicates if mapper was from escalated participant
	 */
	static final void auditParticipantResolutionFailure(ExecutionContext ctx,
			Participant p, boolean isEscalated) {
		ParticipantResolveFailureEventAuditInfo psfInfo = 
			new ParticipantResolveFailureEventAuditInfo();
		psfInfo.setId(KeyManager.getInstance().getNewId());
		// The participant name is wrapped as a DistinguishedName, so it must be in a form that
		// constructor accepts.
		psfInfo
				.setParticipant(new RuntimeParticipant(new DistinguishedName(p
						.getName()), p.getType()));
		psfInfo.setParticipantDescription(p.getDescription());
		psfInfo.setProcessID(ctx.getProcessId());
		// An activity id of 0 means the failure happened at process level, so it is audited as
		// "PP" and isEscalated is ignored; otherwise "AX" marks an escalated participant and "AP"
		// a normal one.
		if (ctx.getActivityId() == 0) {
			psfInfo.setActivityID(0);
			psfInfo.setEventType("PP");
		} else {
			psfInfo.setActivityID(ctx.getActivityId());
			if (isEscalated) {
				psfInfo.setEventType("AX");
			} else {
				psfInfo.setEventType("AP");
			}
		}
		psfInfo.setTimeStamp(new Date());
		ctx.audit(psfInfo);
	}

	/**
	 * Audits change in participant assignments
	 * 
	 * @param ctx
	 *            the workflow execution context
	 * @param p
	 *            the participant
	 */
	static final void auditAssignmentChange(ExecutionContext ctx,
			RuntimeParticipant p) {
		AssignmentEventAuditInfo cpeaInfo = new AssignmentEventAuditInfo();
		cpeaInfo.setId(KeyManager.getInstance().getNewId());
		cpeaInfo.setProcessID(ctx.getProcessId());
		cpeaInfo.setActivityID(ctx.getActivityId());
		// The previous participant is not available here, so the event records only the new
		// assignment.
		cpeaInfo.setOldParticipant(null); // can't get the old one
		cpeaInfo.setParticipant(p);
		cpeaInfo.setEventType("AA");
		cpeaInfo.setTimeStamp(new Date());
		ctx.audit(cpeaInfo);
	}

    /**
     * Profiling output goes to the logger named after ProfilingEvent rather than this class, so
     * timing can be switched on apart from ordinary trace.
     */
    private static final PDLogger profilingTraceLogger = JLogUtil.getTraceLogger(ProfilingEvent.class.getName());
    
    /**
     * Dispatches one workflow message by its numeric type. Several outcomes are logged and
     * swallowed here: ProcessAborted, AssertionFailure, MissingEntity, EntityServiceFailure and
     * any RuntimeException that is not a WorkflowRuntimeException. Only WorkflowRuntimeException
     * and WorkflowException leave this method, the latter rewrapped, so those two are the paths
     * that reach the caller. An unknown type throws UnsupportedOperationException, which is then
     * caught below and only logged.
     */
    static final void processMessage(ExecutionContext ctx, WorkflowContext msgctx)
    {
        // The guard keeps msgctx.toString() from being built when DEBUG_MAX tracing is off.
        if (TRACE.isLoggable(Level.DEBUG_MAX))
        {
            TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "processMessage", msgctx.toString());
        }
        
        try
        {
            switch (msgctx.getType())
            {
                case WorkflowContext.START_PROCESS: // start process
                {
                    // A start request for a process that is not runnable is only warned about and
                    // dropped, with no retry, unlike the create-activity case below.
                    if (!WorkflowState.isRunnableState(ctx.getProcessInfo().getState()))
                    {
                        // warn since the workflow is not running
                        MESSAGE.logWarning(CLASS_NAME, "processMessage",
                            "com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING", new Object[] {
                                Long.toString(ctx.getProcessId())});
                    }
                    else if (isParentAborted(ctx))
                    {
                        // A child whose parent has already aborted is aborted instead of started,
                        // so it never runs activities on behalf of an ended parent.
                        abortProcess(ctx, false);
                    }
                    else
                    {
                        try
                        {
                            startProcess(ctx);
                        }
                        catch (MissingStartActivity ex)
                        {
                            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);

                            // A definition with no start activity cannot progress, so the process
                            // is terminated with the failure as XML rather than left waiting.
                            terminateProcess(ctx, ex.toXML(), true);
                        }
                    }
                }
                
                break;
                case WorkflowContext.EXECUTE_ACTIVITY: // create activity
                {
                    ActivityContext actCtx = (ActivityContext)msgctx;
                    String actDefId = actCtx.getActivityDefId();
                    int index = actCtx.getIndex();                    

                    // Only a running process may create activities. Any other non-running state
                    // falls through and the request is silently dropped.
                    if (!WorkflowState.isRunningState(ctx.getProcessInfo().getState()))
                    {
                        // the process has not been started yet, so fail in order to have the request retried
                        if ("I".equals(ctx.getProcessInfo().getState()))
                        {
                            if (TRACE.isLoggable(Level.DEBUG_MIN))
                            {
                                TRACE.text(Level.DEBUG_MIN, CLASS_NAME, "processMessage",
                                        "execute activity request but process is in a NOT START stated.   Throwing an error in order to retry");
                            }
                            throw new WorkflowRuntimeException(ctx,
                                    "com.ibm.itim.workflow.PROCESS_NOT_STARTED", new Object[] { new Long(
                                            ctx.getProcessId()) });
                        }
                    }

                    else
                    {                        
                        // The activity is created before its on-create script runs, so the script
                        // sees the new activity. A script failure terminates the whole process,
                        // not just this activity.
                        ActivityDefinition actdef = ctx.getProcessDef().getActivity(actDefId);

                        createActivity(ctx, actdef, index);

                        try
                        {
                            // on create
                            ctx.evaluateScript(actdef.getOnCreateScript());
    
                            // execute activity
                            executeActivity(ctx);
                        }
                        catch (ScriptEvaluationException ex)
                        {
                            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);

                            terminateProcess(ctx, ex.toXML(), true);
                        }
                    }
                    
                }
                
                break;
    
                case WorkflowContext.ACTIVITY_TIMEOUT: // activity escalation
                {
                    ActivityContext actCtx = (ActivityContext)msgctx;
                    // The activity must be loaded into ctx before its state is read below and
                    // before abortActivity or escalation acts on it.
                    ctx.setActivity(actCtx.getActivityId());
                    
                    // When the process has stopped, only an activity still in an open state is
                    // aborted, with result code 3 and "SF". A closed activity needs no action and
                    // the message is dropped.
                    if (!WorkflowState.isRunningState(ctx.getProcessInfo().getState()))
                    {
                        // If activity is in 'Open' only then send error
                        if (WorkflowState.isOpenState(ctx.getActivity().getState()))
                        {
                            // warn since the workflow is not running
                            MESSAGE.logWarning(CLASS_NAME, "processMessage",
                                "com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING", new Object[] {
                                Long.toString(ctx.getProcessId())});
    
                            // terminate the activity
                            abortActivity(ctx, new ProcessResult(ProcessResult.STATUS_ABORT,
                                "SF", XMLExceptionUtil.toXML("com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING", new Object[] {
                                        Long.toString(ctx.getProcessId())}), null), true);
                        }
                    }
                    else
                    {
                        // skip if the activity is no longer running
                        if (!WorkflowState.isRunningState(ctx.getActivity().getState()))
                            break;
                        
                        // perform the escalation
                        performActivityEscalation(ctx);
                    }
                }
    
                break;
    
                case WorkflowContext.PROCESS_TIMEOUT: // process escalation
                {
                    // Escalation of a process that is no longer running is dropped without a
                    // warning.
                    if (!WorkflowState.isRunningState(ctx.getProcessInfo().getState()))
                        break;
                    
                    // perform the escalation
                    performProcessEscalation(ctx);
                }
    
                break;
    
                case WorkflowContext.RETRY_ACTIVITY: // resume activity
                {
                    ActivityContext actCtx = (ActivityContext)msgctx;
                    // The handling here mirrors case 5. A resume on a stopped process aborts only
                    // an activity that is still open.
                    ctx.setActivity(actCtx.getActivityId());
                    
                    if (!WorkflowState.isRunningState(ctx.getProcessInfo().getState()))
                    {
                        // If activity is in 'Open' only then send error
                        if (WorkflowState.isOpenState(ctx.getActivity().getState()))
                        {
                            // warn since the workflow is not running
                            MESSAGE.logWarning(CLASS_NAME, "processMessage",
                                "com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING", new Object[] {
                                Long.toString(ctx.getProcessId())});
    
                            // terminate the activity
                            abortActivity(ctx, new ProcessResult(ProcessResult.STATUS_ABORT,
                                "SF", XMLExceptionUtil.toXML("com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING", new Object[] {
                                        Long.toString(ctx.getProcessId())}), null), true);
                        }
                    }
                    else
                    {
                        // skip if the activity is no longer running
                        if (!WorkflowState.isRunningState(ctx.getActivity().getState()))
                            break;
                        
                        // The activity is suspended first and then executed again, so
                        // executeActivity starts from the suspended state rather than the running
                        // one.
                        suspendActivity(ctx);
    
                        executeActivity(ctx);
                    }
                }
    
                break;
                
                case WorkflowContext.CONTINUE_ASYNC_LOOP: // continue asynchronous loop
                {
                    ActivityContext actCtx = ((ActivityContext)msgctx);
                    // The same not-running handling as cases 5 and 14 applies before the loop
                    // continues.
                    ctx.setActivity(actCtx.getActivityId());
    
                    if (!WorkflowState.isRunningState(ctx.getProcessInfo().getState()))
                    {
                        // If activity is in 'Open' only then send error
                        if (WorkflowState.isOpenState(ctx.getActivity().getState()))
                        {
                            // warn since the workflow is not running
                            MESSAGE.logWarning(CLASS_NAME, "processMessage",
                                "com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING", new Object[] {
                                Long.toString(ctx.getProcessId())});
    
                            // terminate the activity
                            abortActivity(ctx, new ProcessResult(ProcessResult.STATUS_ABORT,
                                "SF", XMLExceptionUtil.toXML("com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING", new Object[] {
                                        Long.toString(ctx.getProcessId())}), null), true);
                        }
                    }
                    else
                    {
                        // skip if the activity is no longer running
                        if (!WorkflowState.isRunningState(ctx.getActivity().getState()))
                            break;
                        
                        try
                        {
                            continueAsyncLoop(ctx);
                        }
                        catch (NoValidTransitionException ex)
                        {
                            // A loop with no valid outgoing transition is reported in the system
                            // log as well as in the trace, and it ends the process.
                            MESSAGE.logError(CLASS_NAME, "processMessage", ex.getMessageId());
                            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);
    
                            terminateProcess(ctx, ex.toXML(), true);
                        }
                        catch (ScriptEvaluationException ex)
                        {
                            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);
                            // The script error is stored on the activity as well as on the
                            // process, so the failing step keeps its own result detail.
                            ctx.getActivity().setResultDetail(ex.toXML());
                            terminateProcess(ctx, ex.toXML(), true);
                        }
                    }
                }
    
                break;
                
                case WorkflowContext.EXECUTE_AND_JOIN: // execute and join
                {
                    SynchAndJoinContext synchCtx = (SynchAndJoinContext)msgctx;
                    
                    // A join request for a process that is not running is dropped silently. Its
                    // index, cost and enabled flag are passed to executeAndJoin unchanged.
                    if (WorkflowState.isRunningState(ctx.getProcessInfo().getState()))
                        executeAndJoin(ctx, synchCtx.getActivityDefId(), synchCtx.getIndex(), synchCtx.getCost(), synchCtx.isEnabled());                    
                }
    
                break;
    
                case WorkflowContext.CLEANUP_PROCESS: // process cleanup
                {
                    // The timing event wraps only cleanup(ctx). Because end() sits in finally, the
                    // measured time is recorded even when cleanup throws.
                    ProfilingEvent event = new ProfilingEvent(CLASS_NAME, "Cleanup " + ctx.getProcessId());
                    event.start();
                    
                    try
                    {
                        cleanup(ctx);
                    }
                    finally
                    {
                        event.end();
                        if (profilingTraceLogger.isLoggable(Level.DEBUG_MAX))
                            profilingTraceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processMessage",
                                    event.toString());
                    }
                }
                
                break;                
                                
                default:
                    throw new UnsupportedOperationException("Unsupported workflow event: " + msgctx.getType());
            }
        }
        catch (ProcessAborted ex)
        {
            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);

            MESSAGE.logError(CLASS_NAME, "processMessage",
                "com.ibm.itim.workflow.THREAD_INTERRUPTED", new Object[] {
                Long.toString(ctx.getProcessId()), Long.toString(ctx.getProcessInfo().getRootProcessID()), Long.toString(ctx.getActivityId())});
        }
        catch (AssertionFailure ex)
        {
            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);

            MESSAGE.logError(CLASS_NAME, "processMessage",
                "com.ibm.itim.workflow.ASSERTION_FAILURE", new Object[] { Long.toString(ctx.getProcessId()),
                    Long.toString(ctx.getActivityId()), Long.toString(ctx.getProcessInfo().getRootProcessID()), ex.getLocalizedMessage(),
                    ex.getClass().getName()});
        }
        catch (RuntimeException ex)
        {
            // workflow runtime exceptions are passed on to the caller
            if (ex instanceof WorkflowRuntimeException)
                throw ex;

            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);

            MESSAGE.logError(CLASS_NAME, "processMessage",
                "com.ibm.itim.workflow.RUNTIME_EXCEPTION", new Object[] {
                Long.toString(ctx.getProcessId()), Long.toString(ctx.getActivityId()), Long.toString(ctx.getProcessInfo().getRootProcessID()),
                ex.getLocalizedMessage(), ex.getClass().getName()});
        }
        catch (MissingEntity ex)
        {
             TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);

             MESSAGE.logError(CLASS_NAME, "processMessage",
                "com.ibm.itim.workflow.MISSING_ENTITY", new Object[] {
                Long.toString(ctx.getProcessId()), Long.toString(ctx.getActivityId()), Long.toString(ctx.getProcessInfo().getRootProcessID()),
                ex.getLocalizedMessage(), ex.getClass().getName()});
        }
        catch (EntityServiceFailure ex)
        {
             TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);
             
             MESSAGE.logError(CLASS_NAME, "processMessage",
                "com.ibm.itim.workflow.ENTITY_SERVICE_FAILURE", new Object[] {
                Long.toString(ctx.getProcessId()), Long.toString(ctx.getActivityId()), Long.toString(ctx.getProcessInfo().getRootProcessID()),
                ex.getLocalizedMessage(), ex.getClass().getName()});
        }
        catch (com.ibm.itim.workflow.model.WorkflowException ex)
        {
            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);

            // rethrow as a WorkflowRuntimeException
            throw new WorkflowRuntimeException(ctx, "com.ibm.itim.workflow.RUNTIME_EXCEPTION",
                    new Object[]{Long.toString(ctx.getProcessId()), Long.toString(ctx.getActivityId()), Long.toString(ctx.getProcessInfo().getRootProcessID()), 
                    ex.getLocalizedMessage(), ex.getClass().getName()});
        } 
    }

    /**
     * Returns a new unique id
     * 
     * @return a new unique id of type long
     */
    private static final long genUniqueId()
    {
        // The id comes from the shared KeyManager singleton, so ids are unique across every caller
        // that uses it and not just within this class.
        return (KeyManager.getInstance().getNewId());
    }

    /**
     * Given a process definition, initialize a process instance.
     * 
     * @param ctx the execution context
     * @param parentCtx the parent execution context
     * @param requester the process requester
     * @param processData The global process data object
     * @return The process id
     * @throws InvalidDataType
     * @throws WorkflowDefinitionException
     */
    public static final long createProcess(ExecutionContext ctx, ExecutionContext parentCtx,
        WorkflowRequester requester, ProcessData processData) throws InvalidDataType,
        WorkflowDefinitionException
    {
        // This convenience overload passes false and null for the two extra arguments of the full
        // createProcess.
        return createProcess(ctx, parentCtx, requester, processData, false, null);
    }
    
    /* Workflow engine distribution flag */
    private static boolean WORKFLOW_DISTRIBUTION;

    /**
     * Create new workflow process instance.
     *
     * @param ctx                the execution context of the new process
     * @param parentCtx          the execution context of the parent process, or null
     * @param requester            the requester who submits the new process
     * @param processData        the process data containing the information for the new process
     * @param isBackground       the flag indicating a background start of the process
     * @param callback            receives the notification of process creation
     *
     * @exception InvalidDataType            the workflow data handling exception
     * @exception WorkflowDefinitionException    the workflow definition exception
     */
    public static final long createProcess(
                ExecutionContext ctx,
                ExecutionContext parentCtx,
                WorkflowRequester requester,
                ProcessData processData,
                boolean isBackground,
                ICallback callback)
            throws
                InvalidDataType,
                WorkflowDefinitionException {
        try {
            /***********************************************************************
             *    create new ProcessInfo
             **********************************************************************/

            ProcessInfo newProcess = new ProcessInfoOC();
            long processId = genUniqueId();
            newProcess.setId(processId);
            
            if(parentCtx != null ) {
            	ProcessInfo pProcessInfo = parentCtx.getProcessInfo();
                // A sub process inherits the root of its parent, so every process in a tree shares
                // one root id; a top-level process is its own root.
                newProcess.setRootProcessID(pProcessInfo.getRootProcessID());
                newProcess.setParentProcessId(pProcessInfo.getId());
                newProcess.setParentActivityId(parentCtx.getActivityId());
                if(isBackground){
                    // Background processes get the lowest priority.
                    newProcess.setPriority((short) 1);
                }  else {
                    // A foreground sub process inherits its parent's priority, which decides
                    // between message priority 3 and 7 in setMessagePriority.
                    newProcess.setPriority(pProcessInfo.getPriority());
                }
            } else {
                newProcess.setRootProcessID(newProcess.getId());
                newProcess.setParentProcessId(0);
                newProcess.setParentActivityId(0);
            	if(isBackground){
                    newProcess.setPriority((short) 1);
                }  else {
                    // Top-level foreground processes get priority 5, background ones get 1.
                    newProcess.setPriority((short) 5);
                }
            }
            newProcess.setTenantDN(processData.getTenantDN());
            newProcess.setRequester(requester);
            newProcess.setRequesterName(NameResolution.getRequesterName(requester));
            newProcess.setState("I");
            newProcess.setComment(processData.getComment());

            String processDefId = processData.getProcessDefinitionID();
            if (processDefId == null || processDefId.length() == 0) {
                throw new MissingProcessDefinition(null);
            }
            // Get process definition Id.
            ProcessDefFactory factory = ProcessDefFactory.getInstance(processData.getTenantDN(), processDefId);
            // The stored definition id is replaced by the factory's active id, so the process
            // records the version that is active now, not necessarily the id the caller passed.
            processDefId = factory.getActiveProcessID();
            ProcessDefinitionGraph processDef = (ProcessDefinitionGraph)factory.getProcessDefinition();
            newProcess.setProcessDefID(processDefId);

            String type = processDef.getID();
            if (type == null || type.length() == 0) {
                // A definition without an id gets the default process type "EP".
                type = "EP";
            }
            newProcess.setProcessType(type);

            String name = processDef.getName();
            newProcess.setName(name);

            // description can be null
            String desc = processData.getDescription();
            if (desc == null) {
                desc = processDef.getDescription();
            }
            newProcess.setDescription(desc);

            // if schedule time is null, schedule the process for now
            Date schedule = processData.getScheduleDate();
            // A null schedule means start now; the stored time is set here, but only a schedule
            // later than the current clock is sent as a scheduled message below.
            newProcess.setTimeScheduled(schedule == null ? new Date() : schedule);
            newProcess.setNotify(processData.getNotify());

            // set current time for initiation time and last modified time
            newProcess.setTimeSubmitted(new Date());
            newProcess.setLastModified(new Date());

            /********************************
             *
             *    define its RelevantData
             *
             *******************************/
            List data = processData.getInputData();            
            // The relevant data definitions drive which data objects exist; a definition with no
            // matching input parameter still gets a data object, just with no value set.
            Collection defs = processDef.getRelevantData();                    
            List parms = processDef.getInputParameters();
            HashMap defIdMap = new HashMap(parms.size());
            Hashtable dataObjs = new Hashtable(defs.size());
            
            for (int i=0; i < parms.size(); i++)  {
                Parameter p = (Parameter)parms.get(i);
                // Each input parameter is paired with the input value at the same position, so the
                // input list must hold at least as many entries as the definition has input
                // parameters or get(i) throws. Extra input values are ignored.
                defIdMap.put(p.getRelevantDataID(), data.get(i));
            }

            // build data object
            Iterator it = defs.iterator();
            while (it.hasNext()) {
                RelevantDataDefinition df = (RelevantDataDefinition)it.next();
                try {
                    RelevantDataInfo dataObj =
                        new RelevantDataInfoOC(newProcess.getId(), df);

                    // set data value
                    Object value = defIdMap.get(df.getId());
                    if (value != null) {                        
                        dataObj.setValue(value);
                        if (TRACE.isLoggable(Level.DEBUG_MID))
                            TRACE.text(Level.DEBUG_MID,CLASS_NAME,"createProcess", "Setting process input data id: " + dataObj.getId() + ", with value: " + value);                    
                    }    
                     	
                    String dataContext = df.getContext();
                    if(dataContext != null){
                    	if(dataContext.equalsIgnoreCase("Requestee") || dataContext.equalsIgnoreCase("Both")){
                    		// Runs even when value is null, so a definition with a Requestee or
                    		// Both context and no input can pass null here. A Both context sets
                    		// requestee and subject data from the same value.
                    		ExecutionContext.setRequesteeData(newProcess, value);
                    	}
                    	if(dataContext.equalsIgnoreCase("Subject") || dataContext.equalsIgnoreCase("Both")){
                    		ExecutionContext.setSubjectData(newProcess, value);
                    	}
                    }

                    // add into dataObjs
                    dataObjs.put(df.getId(), dataObj);                    
                } catch (ClassNotFoundException e) {
                    throw new InvalidDataType(ctx,
                        "com.ibm.itim.workflow.INVALID_DATA_TYPE",
                        new Object[] {df.getId()}, e);
                }
            }

            // Persist the process before initializing its relevant data
            ctx.createProcess(processDef,newProcess);
                               
            // init process RelevantData
            ProfilingEvent prof = new ProfilingEvent(CLASS_NAME, "createProcess()->initRelevantData");
            prof.start();
            try {                
                Collection coll = dataObjs.values();
                it = coll.iterator();
                while (it.hasNext()) {
                    RelevantDataInfo dataInfo = (RelevantDataInfo)it.next();                    
                    ctx.createRelevantData(dataInfo);
                }
                
                // A parent process id of 0 marks a top-level process; it is set that way only when
                // no parent context is given.
                if (newProcess.getParentProcessId() == 0) {                	
                	Set keys = defIdMap.keySet(); 
                	Iterator iter = keys.iterator();       
                	
                	while(iter.hasNext()){
                		// Only ids that came from input parameters are audited, and only for
                		// top-level processes. If a parameter names a relevant data id with no
                		// definition, get returns null and that null is passed on to the audit.
                		RelevantDataInfo dataInfo = (RelevantDataInfo)dataObjs.get(iter.next());
                    	auditInitialDataItem(ctx, dataInfo);
                    }                	               	
                }   
            } finally {
                prof.end();
                if(profilingTraceLogger.isLoggable(Level.DEBUG_MAX)){
                	profilingTraceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createMessage", prof.toString());
                }	
            }

            /**************************************************************************
             *    send workflow message to message queue
             **************************************************************************/
            WorkflowContext msgctx = new WorkflowContext(WorkflowContext.START_PROCESS, newProcess.getId());
            // With distribution enabled, top-level and background processes go to the shared queue.
            if (WORKFLOW_DISTRIBUTION && (newProcess.getParentProcessId() == 0 || isBackground)) {
                // The backup destination is only set for the shared queue, so messages for
                // top-level or background processes can fall back to the local message manager.
                msgctx.setDestination(new WorkflowMessageDestination(WorkflowMessageDestination.WORKFLOW_SHARED_MESSAGE_MANAGER));
                msgctx.setBackupDestination(new WorkflowMessageDestination(WorkflowMessageDestination.WORKFLOW_MESSAGE_MANAGER));
            } else
                msgctx.setDestination(new WorkflowMessageDestination(WorkflowMessageDestination.WORKFLOW_MESSAGE_MANAGER));

            /**
             * 1. Main Process: 5
             * 2. Sub Process: 3 or 7, depending on the process priority
             * 3. Background Process: 1
             */
            setMessagePriority(newProcess, isBackground, msgctx);

            // The callback is registered before the start message is sent, so it is in place
            // before the process can run.
            if (callback != null) {
                // create callback entry in Registrar
                CallbackRegistrar.registerCallback(ctx, callback);
            }

            // A schedule at or before the current time is posted at once, the same as having no
            // schedule.
            if (schedule != null && schedule.getTime() > System.currentTimeMillis()) {
                // send message to message queue for scheduled start time
                try {
                    WorkflowMessageManager.sendScheduledMessage(ctx, schedule, msgctx);
                    if (TRACE.isLoggable(Level.DEBUG_MID))
                        TRACE.text(Level.DEBUG_MID,CLASS_NAME,"createMessage", "Scheduled start of workflow process id: " + newProcess.getId());
                } catch (SchedulingException e) {
                    throw new WorkflowSchedulingException(ctx, e);
                }

            } else {
                // send workflow message to message queue
                try {
                    WorkflowMessageManager.sendMessage(ctx, msgctx);
                    if (TRACE.isLoggable(Level.DEBUG_MID))
                        TRACE.text(Level.DEBUG_MID,CLASS_NAME,"createMessage", "Posted start of workflow process id: " + newProcess.getId());
                } catch (MessagingException e) {
                    throw AsyncProcessingFailure.wrapException(ctx, e);
                }
            }
            
            // link the parent activity to the sub process unless the parent
        	// activity is automated
            if(parentCtx != null) {
            	ActivityInfo activity= parentCtx.getActivity();            	
            	// For an automated ("A") parent activity the sub process id is not stored on the
            	// activity and the activity is not updated.
            	if (!activity.getActivityType().equalsIgnoreCase("A")){                	         	
            		activity.setSubProcessId(newProcess.getId());
            		parentCtx.updateActivity(activity);
            	}
            } 
            
            if (TRACE.isLoggable(Level.DEBUG_MID))
                TRACE.text(Level.DEBUG_MID,CLASS_NAME,"createMessage", "Finished creation of workflow process id: " + newProcess.getId());

            // return process id
            return newProcess.getId();

        } catch (EntityFailure ef) {
            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "createMessage", ef);            
            // Entity failures from any step, including the database writes, reach the caller as a
            // remote service failure.
            throw RemoteServiceFailure.wrapException(ctx, ef);    
        }
    }

    /**
     * <p>Define priority of process message according to process attributes and messaging context.
     * </p>
     * @param process
     * @param ctx
     */
    private static final void setMessagePriority(ProcessInfo process, WorkflowContext ctx) {
        // Treats the process as a foreground start.
        setMessagePriority(process, false, ctx);
    }
    
    /**
     * <p>Define priority of process message according to process attributes and messaging context.
     * </p>
     * @param process
     * @param isBackgroundStart Flag indicating process back-end start or not. 
     * @param ctx
     */
    private static final void setMessagePriority(ProcessInfo process, boolean isBackgroundStart, WorkflowContext ctx) {
        /**
         * 1. Main Process: 5
         * 2. Sub Process: 3 or 7, depending on the process priority
         * 3. Background Process: 1
         */    	    	
        if (process.getParentProcessId() == 0L && !isBackgroundStart) {
            // A foreground top-level process always gets 5; a background start gets 1 whether or
            // not it has a parent.
            ctx.setPriority(IWorkflowMessagePriorities.USER_START_PRIORITY);
        } else if (isBackgroundStart) {
            ctx.setPriority(IWorkflowMessagePriorities.BACKGROUND_START_PRIORITY);
        } else if (process.getPriority() == 1) {
            // Only a foreground sub process reaches here; its process priority 1 maps to 3, any
            // other priority to 7.
            ctx.setPriority(IWorkflowMessagePriorities.BACKGROUND_RUNNING_PRIORITY);
        } else {
            ctx.setPriority(IWorkflowMessagePriorities.RUNNING_PRIORITY);
        }    	
    }

    
    private static final void scheduleProcessTimeout(ExecutionContext ctx) {
        // If process is defined with a timeout, schedule a timeout message
        long timeout = (ctx.getProcessDef()).getLimit();
        // A limit of -1 means the process has no timeout, and no timeout message is scheduled.
        if (timeout != -1L) {
            try {
                WorkflowContext timeoutCtx = new WorkflowContext(
                                                     WorkflowContext.PROCESS_TIMEOUT,
                                                     ctx.getProcessId());
                // Timeout messages go out at priority 9, higher than any start message priority
                // set in setMessagePriority.
                timeoutCtx.setPriority(IWorkflowMessagePriorities.EVENT_PRIORITY);

                // Limits of 10 minutes (600000 ms) or more are used as they are; shorter limits
                // are widened by the activity limits below.
                if (timeout < 600000) {
                    // The process timeout is the sum of the process limit and
                    // the activity timeouts, plus a fixed percent of that sum
                    // to account for loading.


                    // Find sum of the activity timeouts for all activities in the process
                    // Any activity without a timeout will be set to the
                    // default activity timeout
                    long defaultActivityTimeout = 86400000L;

                    Collection actcol = ctx.getProcessDef().getActivities();
                    Iterator actIterator = actcol.iterator();
                    long actTimeout = 0L;

                    while (actIterator.hasNext()) {
                        ActivityDefinition actdef = (ActivityDefinition)actIterator.next();
                        actTimeout = actdef.getLimit();
                        if (actTimeout == -1L) {
                            if (TRACE.isLoggable(Level.DEBUG_MAX))
                                TRACE.text(Level.DEBUG_MAX,CLASS_NAME,"scheduleProcessTimeout", "using activity timeout of " + defaultActivityTimeout + " for activityid: " + ctx.getActivityId());
                            // Example: a 60000 ms process limit with two activities, one with no
                            // limit and one at 30000 ms, sums to 60000 + 86400000 + 30000 =
                            // 86490000 ms before the 2% margin.
                            timeout = timeout + defaultActivityTimeout;
                        } else {
                            timeout = timeout + actTimeout;
                        }
                    }

                    // Build in 2% to account for loading, and tally timeout
                    // If this is still less than 10 minutes, default it to a 24 hours
                    timeout = (long)((double)timeout*1.02);

                    if (timeout < 600000) {
                        if (TRACE.isLoggable(Level.DEBUG_MAX))
                            TRACE.text(Level.DEBUG_MAX,CLASS_NAME,"scheduleProcessTimeout", "PROCESS[" + ctx.getProcessId() + "] Setting process timeout to 24 hours.");
                        timeout = defaultActivityTimeout;
                    } else {
                        if (TRACE.isLoggable(Level.DEBUG_MAX))
                            TRACE.text(Level.DEBUG_MAX,CLASS_NAME,"scheduleProcessTimeout", "PROCESS[" + ctx.getProcessId() + "] Setting process timeout to " + timeout + " millisecs.");
                    }
                }

                Date scheduleDate = new Date();
                // The timeout is counted from now, not from the process's scheduled start.
                scheduleDate.setTime(scheduleDate.getTime() + timeout);
                WorkflowMessageManager.sendScheduledMessage(ctx, scheduleDate, timeoutCtx);
            } catch (SchedulingException e) {
                // A scheduling failure is only traced; the process carries on without a timeout
                // message.
                TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "scheduleProcessTimeout", e);
            }
        }
    }

    /**
     * Create synch point info for the synch and join activities of a graph.
     *
     * @param ctx the execution context
     * @param pDefGraph the current process def graph
     * @param graph the graph whose synch and join activities get synch points
     * @param index the index that groups the synch point info
     */
    private static final void createAndSynchPoints(ExecutionContext ctx,
            ProcessDefinitionGraph pDefGraph, Graph graph, int index) {
        if (TRACE.isLoggable(Level.DEBUG_MID)) {
            StringBuffer sb = new StringBuffer();
            sb.append("Creating synch and joins for graph ");
            sb.append(pDefGraph.getID());
            sb.append(":");
            sb.append(graph.getStartNode().getId());
            sb.append(" ");
            // The synch points and costs are read again below, so this block only builds the trace
            // text.
            GraphActivity[] synchAndJoins = graph.getSynchAndJoins();
            int[] costs = graph.getSynchAndJoinTotalCost();
            for (int i = 0; i < synchAndJoins.length; i++) {
                sb.append(synchAndJoins[i].getId());
                sb.append(":");
                // costs is indexed alongside synchAndJoins, so it must be at least as long; the
                // loop below relies on the same pairing.
                sb.append(costs[i]);
                if (i < synchAndJoins.length - 1) {
                    sb.append(", ");
                }
            }
            TRACE.text(Level.DEBUG_MID,CLASS_NAME,"createAndSynchPoints",sb.toString());
        }

        GraphActivity[] synchAndJoins = graph.getSynchAndJoins();
        int[] costs = graph.getSynchAndJoinTotalCost();
        SynchPointInfo synchInfo = null;

        // One synch point row is written per synch or join activity, tagged with index and that
        // activity's total cost; a graph with none writes nothing.
        for (int i = 0; i < synchAndJoins.length; i++) {
            // create SynchPointInfo for each synch or join activity with its total cost
            synchInfo = new SynchPointInfoOC(ctx.getProcessId(),
                    synchAndJoins[i].getId(),
                    index,
                    costs[i]);

            // create synchInfo in workflow database
            ctx.createSynchPoint(synchInfo);
        }
    }

    final static void abortProcess(final ExecutionContext ctx, final boolean signalParent) {

        // abort and update process as aborted
        terminateAbortCommon(ctx, signalParent, "A", null);

        MESSAGE.logInformation(CLASS_NAME, "abortProcess",
                               "com.ibm.itim.workflow.PROCESS_ABORTED",
                               new Object[] {Long.toString(ctx.getProcessInfo().getId())});
    }

    /**
     * Abort or terminate the process represented by the passed
     * execution context.  This allows termination or graceful shutdown of the process,
     * including notification of the parent process when this is a subflow execution.
     *
     * @param ctx the execution context for the process to abort or terminate
     * @param signalParent true if the parent process should be notified of the failure
     * @param state the state of the process, one of T to terminate or A to abort
     * @param message a message which may be sent to the parent process, may be null
     */
    final static void terminateAbortCommon(ExecutionContext ctx, final boolean signalParent,
                                           String state,
                                           String message) {

        String pstate = ctx.getProcessInfo().getState();
        final String stateName = WorkflowState.getFormattedName(state, Locale.getDefault());

        // A non-running process is only traced here; the close below still runs unless the process
        // is already closed.
        if (!WorkflowState.isRunningState(pstate)) {

            TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "terminateAbortCommon",
                       "Process " + stateName + " was called but process is not running.");
        }

        // Only a process not yet closed is changed; a second abort or terminate on a closed
        // process just traces and leaves its state, result and completion time untouched.
        if (!WorkflowState.isClosedState(pstate)) { // close state

            // mark process closed
            ProcessInfo pi = ctx.getProcessInfo();
            pi.setTimeCompleted(new Date());
            pi.setResult("SF");
            pi.setState(state);
            ctx.updateProcess(pi);

            // issue abort for this process
            AbortMessage tm = new AbortMessage(AbortMessage.ABORT_PROCESS, state,
                                               new long[] {pi.getId()},
                                               false);
            // The abort message is sent after the process row is updated, so receivers see the
            // closed state rather than a running one.
            tm.setPriority(IWorkflowMessagePriorities.EVENT_PRIORITY);
            tm.send();

            // A parent id of 0 means a top-level process, so there is no parent activity to fail.
            if (signalParent && pi.getParentProcessId() != 0) {
                ProcessResult result = new ProcessResult(ProcessResult.STATUS_COMPLETE,
                                                         "SF",
                                                         message, null);
                // The parent context is addressed by process id and the waiting activity id, so
                // the failure result completes the activity that started this subflow.
                ExecutionContext pCtx = new ExecutionContext(pi.getParentProcessId(), pi.getParentActivityId());
                pCtx.completePendingActivity(result);
            }

            if (TRACE.isLoggable(Level.DEBUG_MID)) {
                TRACE.text(Level.DEBUG_MID, CLASS_NAME, "terminateAbortCommon",
                           "Aborting process id: " + pi.getId()
                           + ", it was in state: " + stateName);
            }

        } else {

            if (TRACE.isLoggable(Level.DEBUG_MID)) {
                TRACE.text(Level.DEBUG_MID, CLASS_NAME, "terminateAbortCommon",
                           "Skipped " + stateName
                           + " because process was already in state: " + pstate);
            }
        }
    }

    /**
     * Terminate the process represented by the passed
     * execution context.  This allows termination or graceful shutdown of the process,
     * including notification of the parent process when this is a subflow execution.
     *
     * @param ctx the execution context for the process to terminate
     * @param message a message which may be sent to the parent process, may be null
     * @param failparent true if the parent process should be notified of the failure
     */
    private final static void terminateProcess(ExecutionContext ctx,
                                               String message,
                                               boolean failparent) {

        terminateAbortCommon(ctx, failparent, "T", message);
        MESSAGE.logError(CLASS_NAME, "terminateProcess",
                         "com.ibm.itim.workflow.PROCESS_TERMINATED",
                         new Object[] {Long.toString(ctx.getProcessInfo().getId()),
                                       message});

        // notify the originator that the process is complete.
        NotificationManager.notify("enrole.workflow.notification.processcomplete",
                                   new WorkflowRuntimeContext(ctx));

    }

    private final static void startProcess(final ExecutionContext ctx) throws MissingStartActivity {
        ProcessInfo pi = ctx.getProcessInfo();
        // The profiling event is ended and traced in the finally block, so timing is recorded even
        // when MissingStartActivity or a runtime failure escapes.
        final ProfilingEvent pe =
                new ProfilingEvent(CLASS_NAME, "startProcess()");
        pe.start();
        try {

            ProcessDefinitionGraph pDefGraph = (ProcessDefinitionGraph) ctx.getProcessDef();

//      if there are synchronization points, then create them now.
            GraphActivity startNode = pDefGraph.getStartActivity();

            boolean startFound = false;
            // Synchronization points must exist before the start activity runs, since completing
            // it may reach join nodes right away.
            if (startNode.getGraph().isRequiresSynchAndJoins()) {
                createAndSynchPoints(ctx, pDefGraph, startNode.getGraph(), 0);
            }

//      check for a valid start activity
            Iterator startit = pDefGraph.getActivities().iterator();
            while (startit.hasNext()) {
                ActivityDefinition actdef = (ActivityDefinition) startit.next();
                // The start activity is matched by id, ignoring case; only the first match is run
                // because of the break below.
                if (actdef.getId().equalsIgnoreCase("START")) {
                    startFound = true;

                    //      schedule the process timeout
                    scheduleProcessTimeout(ctx);

                    // set process start state only the first time the process runs
                    if (pi.getState().equals("I")) {
                        pi.setTimeStarted(new Date());
                    }

                    //  start new process
                    pi.setState("R");
                    // The process is saved as running before the start activity is created, so the
                    // activity belongs to a process already in state R.
                    ctx.updateProcess(pi);

                    // create the start activity and run it to completion
                    createActivity(ctx, actdef, 0);

                    if (TRACE.isLoggable(Level.DEBUG_MID)) {
                        TRACE.text(Level.DEBUG_MID, CLASS_NAME, "startProcess",
                                   "Executing activity id: " + ctx.getActivityId());
                    }

                    ActivityInfo ai = ctx.getActivity();
                    ai.setState("R");
                    ai.setTimeStarted(new Date());
                    ctx.updateActivity(ai);
                    // The start activity is marked running and then completed at once with no
                    // result, which moves execution on to the next activities.
                    completeActivity(ctx, null);

                    break;
                }
            }

            // A definition with no START activity fails here, after any synch points have already
            // been created.
            if (!startFound) {
                throw new MissingStartActivity(ctx);
            }

            if (TRACE.isLoggable(Level.DEBUG_MID)) {
                TRACE.text(Level.DEBUG_MID, CLASS_NAME, "startProcess",
                           "Started process id: " + pi.getId());
            }

        } finally {
            pe.end();
            if (profilingTraceLogger.isLoggable(Level.DEBUG_MAX)) {
                profilingTraceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "startProcess", pe.toString());
            }
        }
    }

    private final static void completeProcess(final ExecutionContext ctx) {
        //        ensure that the process was already open
        String pstate = ctx.getProcessInfo().getState();
        if (!WorkflowState.isRunningState(pstate) &&
            TRACE.isLoggable(Level.DEBUG_MAX)) {

            TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "completeProcess",
                       "Complete process was called but process is not running.");
        }

        //  update the process
        ProcessInfo pInfo = ctx.getProcessInfo();
        // A result set by an earlier step, such as a failure result, is kept; only an empty or
        // null result becomes SS.
        if ((pInfo.getResult() == null) || (pInfo.getResult().length() == 0)) {
            // only set process success if result is not yet set by a previous step
            pInfo.setResult("SS");
        }
        pInfo.setState("C");
        pInfo.setTimeCompleted(new java.util.Date());
        ctx.updateProcess(pInfo);

        //  if we are a subprocess, complete our parent activity and return output parameters
        if (pInfo.getParentProcessId() != 0) {

            //  get the relevant data before posting result, if any.
            Collection parmlist = ctx.getProcessDef().getOutputParameters();
            ArrayList pdata = null;
            // With no output parameters pdata stays null, and the parent receives no return data.
            if (parmlist != null) {

                pdata = new ArrayList();
                Iterator it = parmlist.iterator();
                while (it.hasNext()) {
                    Parameter parm = (Parameter) it.next();
                    // Values are added in the order the output parameters are listed, so the
                    // parent maps them by position.
                    Object data = ctx.getRelevantData(parm.getRelevantDataID()).getValue();
                    pdata.add(data);

                    if (TRACE.isLoggable(Level.DEBUG_MID)) {
                        TRACE.text(Level.DEBUG_MID, CLASS_NAME, "completeProcess",
                                   "Process parameter id: " + parm.getRelevantDataID()
                                   + ", was returned with value: " + data);
                    }
                }
            }

            ProcessResult result = null;
            ExecutionContext pCtx = new ExecutionContext(pInfo.getParentProcessId(), pInfo.getParentActivityId());
//          if parent activity is a subflow return a subflow complete result
            if (pCtx.getActivityType().equalsIgnoreCase("S")) {
                result = new ProcessResult(ProcessResult.STATUS_WAIT_UNLOCK,
                                           pInfo.getResult(),
                                           pInfo.getResultDetail(),
                                           pdata);

            } else if (pCtx.getActivityType().equalsIgnoreCase("O") ||
                       pCtx.getActivityType().equalsIgnoreCase("A") ||
                       pCtx.getActivityType().equalsIgnoreCase("M")) {
//                we are executing on behalf of the non-subflow activity
//                just complete the activity without return data
                result = new ProcessResult(ProcessResult.STATUS_WAIT_UNLOCK,
                                           pInfo.getResult(),
                                           pInfo.getResultDetail(),
                                           null);

            }

            // The parent activity is completed after this process is saved as completed, so the
            // parent sees the final state and result.
            pCtx.completePendingActivity(result);

        }

        // notify the originator that the process is complete.
        NotificationManager.notify("enrole.workflow.notification.processcomplete",
                                   new WorkflowRuntimeContext(ctx));

        // perform resource cleanup
        sendCleanupMessage(ctx);

        if (TRACE.isLoggable(Level.DEBUG_MID)) {
            TRACE.text(Level.DEBUG_MID, CLASS_NAME, "completeProcess",
                       "Process id: " + pInfo.getId()
                       + " has completed with result: "
                       + pInfo.getResult());
        }
    }

    /**
     * Cleanup resources used by the process and write a last activity status vouchers.
     */
    private final static void cleanup(ExecutionContext ctx) {

        // start the registered callback; a failure here is only traced.
        try {
            // A callback failure is traced and cleanup continues; a failure removing database
            // lists instead fails the process.
            CallbackRegistrar.startCallback(ctx);
        } catch (EntityFailure e) {
            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "cleanup", e);
        }

        // clean up database lists used by the process.
        try {
            removeDatabaseList(ctx);
        } catch (Exception e) {
            // fail the process
            throw RemoteServiceFailure.wrapException(ctx, e);
        }

        // first delete all records in other system tables
        // remove all relevant data store records for this process.
        ctx.getDeferredWriteManager().add(new RelevantDataWriteOperation(WriteOperation.DELETE,
                                                                         ctx.getProcessId()));

        // remove all work item records for this process.
        ctx.getDeferredWriteManager().add(new WorkItemWriteOperation(WriteOperation.DELETE,
                                                                     ctx.getProcessId()));

        // remove any pending schedule items for this process.
        ctx.getDeferredWriteManager().add(new ScheduleWriteOperation(WriteOperation.DELETE,
                                                                     ctx.getProcessId()));

        //      remove all synch points for this process
        if (((ProcessDefinitionGraph) ctx.getProcessDef()).graphOrSubGraphContainsSynchAndJoins()) {
            ctx.getDeferredWriteManager().add(new SynchPointWriteOperation(WriteOperation.DELETE,
                                                                           ctx.getProcessId()));
        }

        // look for active child process records and abort them.
        try {
            ProcessStore pro = ProcessStore.getInstance();
            Collection children =
                    pro.findIdOnlyActiveByParentID(ctx.getProcessId());
            Iterator it = children.iterator();
            while (it.hasNext()) {
                Long pid = (Long) it.next();
                ExecutionContext cts = new ExecutionContext(pid.longValue());
                // Children are aborted without signalling the parent, because the parent is itself
                // being cleaned up.
                abortProcess(cts, false);
            }
        } catch (EntityFailure e) {
            throw RemoteServiceFailure.wrapException(ctx, e);
        }

        // store activity voucher for this activity
        ProcessInfo pInfo = ctx.getProcessInfo();
        // State C selects the B voucher; any other state, such as aborted or terminated, selects
        // A.
        if (pInfo.getState().equalsIgnoreCase("C")) {
            // normally at the time cleanup is called, the process should be in the completed state
            ctx.getDeferredWriteManager().add(new ActivityWriteOperation(WriteOperation.UPDATE, ctx.getProcessId(),
                                                                         "B", "SK"));
        } else {
            // the process did not complete normally
            ctx.getDeferredWriteManager().add(new ActivityWriteOperation(WriteOperation.UPDATE, ctx.getProcessId(),
                                                                         "A", "SK"));
        }

    }

//  ------------ database cursor resource management ------------------

    /**
     * Removes any database list that the process created when it completes.
     * @param ctx the process execution context
     */
    private static final void removeDatabaseList(ExecutionContext ctx) throws EntityFailure {

        // release the database list when the process has completed.
        ProcessDefinition procDef = ctx.getProcessDef();
        Collection relData = procDef.getRelevantData();
        Iterator it = relData.iterator();
        while (it.hasNext()) {
            RelevantDataDefinition dataDef = (RelevantDataDefinition) it.next();
            // Only relevant data declared as java.util.List can hold a database list; a null type
            // is skipped.
            if (dataDef.getType() != null &&
                dataDef.getType().equalsIgnoreCase("java.util.List")) {
                try {
                    RelevantDataInfo rdinfo = ctx.getRelevantData(dataDef.getId());
                    Object data = rdinfo.getValue();
                    if (data != null && data instanceof DatabaseList) {
                        DatabaseList list = (DatabaseList) data;
                        list.removeInBatches();
                    }
                } catch (ProcessAborted e) {
                    // ignore aborted errors and continue with the next list
                    if (TRACE.isLoggable(Level.DEBUG_MID)) {
                        TRACE.exception(Level.DEBUG_MID, CLASS_NAME, "removeDatabaseList", e,
                                        "ProcessAborted caught during db list cleanup.  Ignore and continue");
                    }
                }

            }
        }
    }

//  ----------------- helpers ----------------------------------------

    /**
     * Creates a new activity which can be scheduled as work within this process.
     *
     * @param ctx the execution context for the process where this activity will
     * 			be created.
     * @param act the activity definition for the activity to create.
     * @param retry the index of the activity.
     */
    private final static void createActivity(ExecutionContext ctx,
                                             ActivityDefinition act,
                                             final int retry) {
        try {
            ActivityInfo ai = new ActivityInfoOC();
            // Each activity gets a fresh id from the key manager, so a retried activity is a new
            // record that differs only by its index.
            ai.setId(KeyManager.getInstance().getNewId());
            ai.setProcessId(ctx.getProcessId());
            ai.setActivityDefId(act.getId());
            // When the definition has no name, the activity id is used as its name.
            ai.setName((act.getName() == null) ? act.getId() : act.getName());
            ai.setIndex(retry);
            ai.setState("I");

            String type = act.getImplementationType();
            // An unknown or null implementation type leaves the activity type unset.
            if (type != null) {
                if (type.equalsIgnoreCase("ROUTE")) {
                    ai.setActivityType("R");
                } else if (type.equalsIgnoreCase("LOOP")) {
                    ai.setActivityType("L");
                } else if (type.equalsIgnoreCase("MANUAL")) {
                    ai.setActivityType("M");
                } else if (type.equalsIgnoreCase("SUBFLOW")) {
                    ai.setActivityType("S");
                } else if (type.equalsIgnoreCase("APPLICATION")) {
                    ai.setActivityType("A");
                } else if (type.equalsIgnoreCase("OPERATION")) {
                    ai.setActivityType("O");
                }
            }

            String subtype = act.getType();
            // Each subtype check is separate; at most one can match a given value, and an unknown
            // subtype leaves the subtype unset.
            if (subtype != null) {
                if (subtype.equalsIgnoreCase("RFI")) {
                    ai.setActivitySubType("RI");
                }
                if (subtype.equalsIgnoreCase("APPROVAL")) {
                    ai.setActivitySubType("AP");
                }
                if (subtype.equalsIgnoreCase("WORKORDER")) {
                    ai.setActivitySubType("WO");
                }
                if (subtype.equalsIgnoreCase("COMPLIANCE_ALERT")) {
                    ai.setActivitySubType("CA");
                }

            }

//          copy description from activity def to activity
            if (act.getDescription() != null) {
                ai.setDescription(act.getDescription());
            }

            // An EntityFailure while storing the activity is wrapped so it fails the process
            // through the remote service failure path.
            ctx.createActivity(act, ai);

        } catch (EntityFailure e) {
            throw RemoteServiceFailure.wrapException(ctx, e);
        }
    }

    /**
     * Mark the current activity as suspended.
     * @param ctx the execution context for the process
     */
    private final static void suspendActivity(ExecutionContext ctx) {

//          update activity state
        ActivityInfo ai = ctx.getActivity();
        // Only the state changes; start and completion times are left as they were.
        ai.setState("S");
        ctx.updateActivity(ai);
    }

    private static final int RESULT_MESSAGE_CAP_SIZE = 4000;

    private static final void returnFromActivity (ExecutionContext ctx, ProcessResult result)
    {
        if (TRACE.isLoggable(Level.DEBUG_MAX))  {
            TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "returnFromActivity",
                    ""+ctx.getProcessId()+"."+ctx.getActivityId()+": "+result.getStatus());
        }

        switch (result.getStatus())
        {
        case ProcessResult.STATUS_CONTINUE:
            sendNavigateMessage(ctx);
            break;

        case ProcessResult.STATUS_WAIT: {
            // Record an intermediate result of the activity.
            updateActivityResult(ctx, result, false);
            break;
        }

        case ProcessResult.STATUS_COMPLETE: {
            completeActivity(ctx, result);
            break;
        }

        case ProcessResult.STATUS_ABORT: {
            // Abort the activity and terminate the process.
            abortActivity(ctx, result, true);
            break;
        }

        case ProcessResult.STATUS_WAIT_LOCK: {
            ActivityInfo actinfo = ctx.getActivity();
            actinfo.incrementLockCount();
            ctx.updateActivity(actinfo);
            break;
        }

        case ProcessResult.STATUS_WAIT_UNLOCK: {
            // Activity has released one or more locks, save any pending data changes in
            // the database before checking and continuing.
            ActivityInfo actinfo = ctx.getActivity();
            // The lock count is saved before the pending data changes are flushed, and the
            // activity is fetched again so the zero check sees the stored state.
            actinfo.decrementLockCount();
            ctx.updateActivity(actinfo);
            ctx.getDataMediator().flushChanges();

            actinfo = ctx.getActivity();
            // Completion waits until every lock taken under status 4 has been released; until then
            // the result is only recorded as intermediate.
            if (actinfo.getLockCount() == 0)
            {
                // Check if this was the last lock to be released.
                completeActivity(ctx, result);
            }
            else
            {
                updateActivityResult(ctx, result, false);
            }

            break;
        }

        case ProcessResult.STATUS_RE_EXECUTE: {
            try
            {
                executeActivity(ctx);
            }
            catch (com.ibm.itim.workflow.model.WorkflowException e)
            {
                TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "returnFromActivity", e);

                // The checked workflow exception is rethrown unchecked, carrying the process, root
                // process and activity ids for the message.
                throw new WorkflowRuntimeException (ctx,
                        "com.ibm.itim.workflow.RUNTIME_EXCEPTION", new Object []
                              {
                                  Long.toString(ctx.getProcessId()),
                                  Long.toString(ctx.getProcessInfo().getRootProcessID()),
                                  Long.toString(ctx.getActivityId()),
                                  e.getLocalizedMessage(),
                                  e.getClass().getName()
                              });
            }

            break;
        }
        }
    }


    private static final void abortActivity(ExecutionContext ctx, ProcessResult result, boolean killProcess)
    {
        ActivityInfo actinfo = ctx.getActivity();

        // An already-closed activity is left as is and only a warning is logged, so repeated
        // aborts do not reopen or re-terminate anything.
        if (WorkflowState.isClosedState(actinfo.getState()))
        {
            MESSAGE.logWarning(CLASS_NAME, "abortActivity",
                    "com.ibm.itim.workflow.ACTIVITY_ALREADY_COMPLETE",
                    new Object [] {Long.toString(ctx.getActivityId())});
            return;
        }

        if (!WorkflowState.isAborted(actinfo.getState())) {
            // Set the state unless the activity has already been aborted.
            if (actinfo.getState().equals("S")) {
                actinfo.setState("A");
            } else {
                actinfo.setState("T");
            }

            actinfo.setResult("SF"); // Indicate that an error has occurred with this activity.

            if (result != null) {
                actinfo.setResultDetail(result.getDescription());
            }

            actinfo.setTimeCompleted(new Date());

            // Only bother unscheduling work items associated with manual activities, since
            // these are activities which employed scheduled work items.
            if (actinfo.getActivityType().equals("M"))  {
                try {
                    ctx.getDeferredWriteManager().add(
        				    new WorkItemWriteOperation(WorkItemWriteOperation.DELETE_BY_ACTIVITY, ctx.getActivityId()));
                    // For compliance alert activities, remove the issues stored for the activity.
                    if ("CA".equals(actinfo.getActivitySubType()))  {
                        ComplianceAlertStore.getInstance().removeIssuesByActivityID(
                                actinfo.getId());
                    }
                }
                catch (EntityFailure e)
                {
                    TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "abortActivity", e,
                            "problem removing DB record for activity");
    	            throw RemoteServiceFailure.wrapException (ctx, e);
                }
            }
        }

        if (killProcess)  {
            // result is dereferenced here without a null check, so callers that pass killProcess
            // as true must supply a result.
            terminateProcess(ctx, result.getDescription(), true);
        } else {
            // If the process failure flag has not been set yet, indicate a warning.
            ProcessInfo processInfo = ctx.getProcessInfo();
            String resultCode = processInfo.getResult();
            // An abort that keeps the process running only lowers the process result to SW when it
            // is not already SF.
            if (resultCode == null || !resultCode.equalsIgnoreCase("SF"))
            {
                processInfo.setResult("SW");
                ctx.updateProcess(processInfo);
            }

            // Keep the process running and move on to the next step.
            sendNavigateMessage(ctx);
        }

        // The activity is saved after navigation or termination has been requested, so the aborted
        // state is written last.
        ctx.updateActivity(actinfo);

        if (TRACE.isLoggable(Level.DEBUG_MID))
        {
            TRACE.text(Level.DEBUG_MID, CLASS_NAME, "abortActivity",
                    "Activity id: "+actinfo.getId()+" has been aborted.");
        }
    }


    private static final void completeActivity(ExecutionContext ctx, ProcessResult result)
    {
        ActivityInfo actinfo = ctx.getActivity();

        // Nothing to do if the activity is already closed.
        if (WorkflowState.isClosedState(actinfo.getState()))
        {
            MESSAGE.logWarning(CLASS_NAME, "completeActivity",
                    "com.ibm.itim.workflow.ACTIVITY_ALREADY_COMPLETE",
                    new Object [] {Long.toString(ctx.getProcessId())});
            return;
        }

        if (result != null)
        {
            // Record the result and output data of the activity.
            updateActivityResult(ctx, result, true);
        }
        else
        {
            // No explicit result has been specified.
            String currResult = actinfo.getResult();

            // If code reaches here without a result, it likely means that the implementation
            // does not provide a result, but assumes one exists by design. We resolve this by
            // setting the activity result to success.
            if (currResult == null
                    || currResult.length() == 0
                    || currResult.equalsIgnoreCase("PE"))
            {
                actinfo.setResult("SS");
                ctx.updateActivity(actinfo);
            }
        }

        // Evaluate the OnCompleteScript for this activity definition.
        try {
            ctx.evaluateScript(ctx.getActivityDef().getOnCompleteScript());
        } catch (ScriptEvaluationException e) {
            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "completeActivity", e);

            // Abort the activity and the process if the script fails.
            abortActivity(ctx, new ProcessResult("SF", e.toXML(), null), true);
            return;
        }

        // refetch the activity in case it has been updated during this operation.
        actinfo = ctx.getActivity();

        if (actinfo.getActivityType().equals("M"))  {
            ctx.getDeferredWriteManager().add(
                new WorkItemWriteOperation(WorkItemWriteOperation.DELETE_BY_ACTIVITY, ctx.getActivityId()));
        }

        actinfo.setState("C");
        actinfo.setTimeCompleted(new Date());
        ctx.updateActivity(actinfo);

        // Move to the next step in the process.
        sendNavigateMessage(ctx);

        if (TRACE.isLoggable(Level.DEBUG_MID))
        {
            TRACE.text(Level.DEBUG_MID, CLASS_NAME, "completeActivity",
                    "Activity id: "+actinfo.getId()+" has been completed with result: "+actinfo.getResult());
        }
    }


    private static final void updateActivityResult(ExecutionContext ctx, ProcessResult result, boolean isComplete)
    {
        List values = result.getDetail();
        try
        {
            // A null detail list means no output data to write; an empty list still goes through
            // the size check against the defined parameters.
            if (values != null)
            {
                // Bail if updating the output data fails.
                WorkflowEngine.updateActivityOutputData(ctx, values);
            }
        }
        catch (ParameterMismatchException e)
        {
            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "updateActivityResult", e);
            // A count mismatch aborts the activity and kills the process, and the summary and
            // detail of this result are then not recorded.
            abortActivity(ctx, new ProcessResult("SF", e.toXML(), null), true);
            return;
        }

        // If an summary has been specified, then update the result of the activity to reflect
        // this new information, and possibly the resultant process.
        if (result.getSummary() != null && result.getSummary().length() > 0)
        {
            String newSummary = result.getSummary();
            ActivityInfo actinfo = ctx.getActivity();

            // For automated activities, merge the new summary with the current result.
            if (ctx.getActivityType().equalsIgnoreCase("A"))
            {
                // Only automated activities merge summaries; for other types the new summary
                // overwrites the current result outright.
                newSummary = mergeActvitySummary(actinfo.getResult(), result.getSummary(), isComplete);
            }

            actinfo.setResult(newSummary);
            ctx.updateActivity(actinfo);

            // The raw summary, not the merged one, drives the process result, so an SF reported by
            // an activity still marks the process even if the activity merge kept SW.
            updateProcessResult(ctx, result.getSummary());
        }

        // Also, if a detailed message has been specified, then update the result detail as
        // appropriate.
        if (result.getDescription() != null && result.getDescription().length() > 0)
        {
            boolean detailChanged = false;
            StringBuffer detailBuffer = new StringBuffer(0);
            ActivityInfo actinfo = ctx.getActivity();

            detailChanged = mergeActivityDetail(actinfo.getResult(),
                                                actinfo.getResultDetail(),
                                                result.getDescription(),
                                                detailBuffer, isComplete);

            if (detailChanged)
            {
                actinfo.setResultDetail(detailBuffer.toString());
                ctx.updateActivity(actinfo);
            }
        }
    }


    private static final void updateProcessResult(ExecutionContext ctx, String summary)
    {
        // Only failure and warning summaries affect the process result; success leaves it
        // untouched.
        if (summary.equalsIgnoreCase("SF") || summary.equalsIgnoreCase("SW"))
        {
            boolean processUpdated = false;
            ProcessInfo processInfo = ctx.getProcessInfo();

            String resultCode = processInfo.getResult();
            // A process already marked SF is never downgraded; SW is set only when no stronger
            // result exists, and the generic failure detail is added only if none is present.
            if (resultCode == null || !resultCode.equalsIgnoreCase("SF"))
            {
                if (resultCode == null || !resultCode.equalsIgnoreCase("SW"))
                {
                    processInfo.setResult("SW");
                    processUpdated = true;
                }

                String detail = processInfo.getResultDetail();
                if (detail == null || detail.equals(""))
                {
                    processInfo.setResultDetail(XMLExceptionUtil.toXML(
                            "com.ibm.itim.workflow.PROCESS_ACTIVITY_FAILURE", null));
                    processUpdated = true;
                }

                if (processUpdated) {
                    ctx.updateProcess(processInfo);
                }
            }
        }
    }

    // Subroutine for merging multiple activity updates together to produce a single activity result.
    private static final String mergeActvitySummary(String oldSummary, String updatedSummary, boolean isComplete)
    {
        String newSummary = null;

        // Here we treat the activity status as a state automation. This is where all of the rules
        // of status synchronization are implemented. The semantics applied here are as follows:
        //
        //    If CURRENT_SUMM is null or empty: use NEW_SUMM.
        //    If CURRENT_SUMM is PE           : IF_ISCOMPLETE use NEW_SUMM.
        //                                      OTHERWISE if (NEW_SUMM == SS): use CURRENT_SUMM
        //                                      otherwise, use NEW_SUMM.
        //    If CURRENT_SUMM equals NEW_SUMM : use CURRENT_SUMM.
        //    If CURRENT_SUMM is SS           : use NEW_SUMM.
        //    If CURRENT_SUMM is SW           : use CURRENT_SUMM
        //    Otherwise                       : use SW.
        //
        if (oldSummary == null || oldSummary.length() == 0)
        {
            newSummary = updatedSummary;
        }
        else if (oldSummary.equalsIgnoreCase("PE"))
        {
            // While the current summary is PE, an intermediate SS is ignored so the activity stays
            // pending; a completing update or any non-SS summary replaces PE.
            if (isComplete || !(updatedSummary.equalsIgnoreCase("SS")))
            {
                newSummary = updatedSummary;
            }
            else
            {
                newSummary = oldSummary;
            }
        }
        else if (oldSummary.equalsIgnoreCase(updatedSummary))
        {
            newSummary = oldSummary;
        }
        else if (oldSummary.equalsIgnoreCase("SS"))
        {
            newSummary = updatedSummary;
        }
        else if (oldSummary.equalsIgnoreCase("SW"))
        {
            newSummary = oldSummary;
        }
        else
        {
            // Two different non-SS, non-SW, non-PE summaries (for example SF then another code)
            // degrade to SW rather than keeping either one.
            newSummary = "SW";
        }

        return newSummary;
    }

    // Merges the new detail with the current one. The boolean return value indicates
    // whether the detail changed and has to be saved.
    private static final boolean mergeActivityDetail(String result, String oldDetail, String newDetail, StringBuffer detailBuffer, boolean isComplete)
    {
        boolean detailChanged = false;

        // In merging the detail data together, we have come up with a simple semantic rule:
        //
        //    If CURRENT_RESULT is FAILED:
        //
        //       If CURRENT_DETAIL is null or empty OR IS_COMPLETE, then set resulting detail to NEW_DETAIL
        //       Otherwise, if CURRENT_DETAIL is not already the multiple failure message,
        //         set resulting detail to the multiple failure message.
        //
        //    If CURRENT_RESULT is not FAILED:
        //
        //       Append NEW_DETAIL to CURRENT_DETAIL, unless CURRENT_DETAIL has already
        //       reached the size cap.
        //
        if ("SF".equalsIgnoreCase(result))
        {
            // Check is done here based on whether the activity has been completed how many times we
            // received some form of result from the activity.
            if (oldDetail == null || oldDetail.length() == 0 || isComplete)
            {
                detailBuffer.append(newDetail.trim());
                detailChanged = true;
            }
            else
            {
                // If the value of the result detail currently is not the multiple failure message,
                // then we post it to indicate that multiple failures have occurred.
                String multifailure = XMLExceptionUtil.getXMLFormattedMessage(
                        "com.ibm.itim.workflow.PROCESS_ACTIVITY_FAILURE", null);
                // Comparing against the formatted message keeps a third or later failure from
                // rewriting the same multiple-failure text and triggering a needless update.
                if (!multifailure.equals(oldDetail))
                {
                    detailBuffer.append(multifailure);
                    detailChanged = true;
                }
            }
        }
        else
        {
            // If the current detail has already reached the size cap, then we simply bail
            // out and freeze the resulting message.
            int oldDetailLength = 0;
            // A null or blank new detail never changes a non-failed activity's detail, so the
            // caller skips the update.
            if (newDetail != null && newDetail.trim().length() > 0)
            {
                // Otherwise, we just concatenate all the messages together to form one, big message.
                if (oldDetail != null)
                {
                    oldDetailLength = oldDetail.trim().length();
                    // An existing detail at or above the cap is dropped from the buffer rather
                    // than copied, and the check on 459 then leaves the detail unchanged.
                    if (oldDetailLength > 0 && oldDetailLength < WorkflowEngine.RESULT_MESSAGE_CAP_SIZE)
                    {
                        detailBuffer.append(oldDetail.trim());
                    }
                }

                // oldDetailLength stays 0 when oldDetail is null, so the new detail is always
                // saved in that case; once the trimmed old detail reaches the cap the detail is
                // frozen and false is returned.
                if (oldDetailLength < WorkflowEngine.RESULT_MESSAGE_CAP_SIZE)
                {
                    detailBuffer.append(newDetail.trim());
                    detailChanged = true;
                }
                else
                {
                    if (TRACE.isLoggable(Level.DEBUG_MID))
                    {
                        TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "mergeActivityDetail",
                                "The result detail has been truncated");
                    }
                }
            }
        }

        return detailChanged;
    }


    private static final void updateActivityOutputData(ExecutionContext ctx, List values)
            throws ParameterMismatchException
    {
        List keys = ctx.getActivityDef().getOutputParameters();
        if (keys != null)
        {
            // Values are matched to output parameters by position, so the counts must be equal;
            // otherwise a value would land in the wrong relevant data entry.
            if (keys.size() != values.size())
            {
                throw new ParameterMismatchException (ctx,
                      "com.ibm.itim.workflow.PARAMETER_MISMATCH",
                      new Object [] {Integer.toString(keys.size()),
                              Integer.toString(values.size()),
                              ctx.getProcessDef().getName(),
                              ctx.getActivityDef().getName()});
            }

            for (int i = 0; i < keys.size(); i++)
            {
                // Output parameters and returned values are matched by position.
                Parameter parmDef = (Parameter) keys.get(i);
                RelevantDataInfo data = ctx.getRelevantData(parmDef.getRelevantDataID());

                data.setValue(values.get(i));

                if (parmDef.isAudited())
                {
                    // Get the data name and audit the changes.
                    String dataName = (data.getName() == null) ? data.getId() : data.getName();

                    auditActivityData(ctx, dataName, values.get(i));
                }

                if (TRACE.isLoggable(Level.DEBUG_MID))
                {
                    TRACE.text(Level.DEBUG_MID, CLASS_NAME, "updateActivityOutputData",
                            "Output parameter id: "+data.getId()+" has been returned" +
                            " with value: "+String.valueOf(data.getValue()));
                }

                ctx.updateRelevantData(data);
            }
        }
        else
        {
            // Values returned for an activity without output parameters are a mismatch as well.
            if (values.size() > 0)
            {
                throw new ParameterMismatchException (ctx,
                        "com.ibm.itim.workflow.PARAMETER_MISMATCH",
                        new Object [] {Integer.toString(0),
                                       Integer.toString(values.size()),
                                       ctx.getProcessDef().getName(),
                                       ctx.getActivityDef().getName()});
            }
        }
    }

	/**
	 * Dispatches one navigation step: an END activity completes the process, a runnable LOOP
	 * activity starts or continues its loop, and all other activities follow their outgoing
	 * transitions. The synch-and-join path is taken only when the process graph or a sub-graph
	 * contains synch and joins.
	 */
	private static final void navigateActivity(ExecutionContext ctx)
		throws NoValidTransitionException, ScriptEvaluationException
	{
		ProfilingEvent event = new ProfilingEvent(CLASS_NAME, "navigateActivity()");
		event.start();

		try
		{
			if (ctx.getActivityDesignId().equalsIgnoreCase("END"))
			{
				completeProcess(ctx);
			}
	        else if (ctx.getActivityDef().getImplementationType().equalsIgnoreCase("LOOP") && WorkflowState.isRunnableState(ctx.getActivity().getState()))
	        {
	        	navigateLoop(ctx);
	        }
	        else if (! ((ProcessDefinitionGraph)ctx.getProcessDef()).graphOrSubGraphContainsSynchAndJoins())
	        {
				navigateNonLoop(ctx);
	        }
	        else
	        {
	        	navigateNonLoopSynchAndJoins(ctx);
	        }
		}
		finally
		{
			// The profiling event is ended in finally so its timing is recorded even when
			// navigation throws.
			event.end();
			if (profilingTraceLogger.isLoggable(Level.DEBUG_MAX))
			{
				profilingTraceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "navigateActivity", event.toString());
			}
		}
	}

	/**
	 * Every transition whose condition holds is followed. An empty result throws
	 * NoValidTransitionException, so a process can never stall silently on an activity with no
	 * valid way out.
	 */
	private static final void navigateNonLoop(ExecutionContext ctx)
		throws NoValidTransitionException, ScriptEvaluationException
	{
		ArrayList nextacts = (ArrayList)getNextActivities(ctx, ctx.getActivityDesignId(), ctx.getActivityIndex());
        if ( nextacts.size() < 1 )
        {
            throw new NoValidTransitionException(ctx);
        }

        for (Iterator iterator = nextacts.iterator(); iterator.hasNext(); )
        {
        	String toAct = (String)iterator.next();

            // complete this workflow
            if ( isEndNode(toAct) )
            {
            	executeEnd(ctx);
    			// Reaching END completes the whole process, so any transitions after it in the
    			// list are not started.
    			break;
            }

            // loop back
            if ( isEndingLoop(ctx, toAct) )
            {
            	navigateLoopEnd(ctx, toAct);
            }
            else
            {
    			// start the next activity.
    		    ActivityDefinition actdef = ctx.getProcessDef().getActivity(toAct);
    			sendStartActivityMessage(ctx, actdef, ctx.getActivityIndex());
            }
        }
	}

	/**
	 * Fills nextActivities with the target nodes of the followed transitions and returns the
	 * summed costs of the transitions not followed, one slot per entry in synchAndJoins. The
	 * result is null when every transition was followed.
	 */
	private static final int[] getNextActivitiesSynchAndJoin(
			ExecutionContext ctx,
			int activityIndex,
			GraphActivity gActivity,
			GraphActivity[] synchAndJoins,
			boolean isOrSplit,
			ArrayList nextActivities)
	        throws ScriptEvaluationException
	{
        int[] notFollowedTrasitionCosts = null;
        boolean orTransitionFound = false;
        ArrayList gTrans = gActivity.getPostTransitions();
        for (int transitionIndex = 0; transitionIndex < gTrans.size(); transitionIndex++)
        {
            GraphTransition currTransition = (GraphTransition) gTrans.get(transitionIndex);
            // For an XOR split, only the first transition whose condition holds is followed. Every
            // later transition counts as not followed, even if its condition would also be true.
            if( (!orTransitionFound) && (evaluateTransitionCondition(ctx, currTransition.getCondition(), activityIndex)) )
            {
                nextActivities.add(currTransition.getToNode());
                if( isOrSplit )
                {
                	orTransitionFound = true;
                }
            }
            else
            {
                if ( notFollowedTrasitionCosts == null )
                {
                    // The array is allocated lazily, which is why callers must treat a null result
                    // as "no costs".
                    notFollowedTrasitionCosts = new int[ synchAndJoins.length ];
                }

                // accumulate the cost of not following this transition
                notFollowedTrasitionCosts = currTransition.addCost( synchAndJoins, notFollowedTrasitionCosts );
            }
        }

		return notFollowedTrasitionCosts;
	}

	/**
	 * Like navigateNonLoop, but the costs of branches not taken are forwarded to the graph's synch
	 * and joins. This lets a join detect that a skipped branch will never arrive, instead of
	 * waiting for it.
	 */
	private static final void navigateNonLoopSynchAndJoins(ExecutionContext ctx)
		throws NoValidTransitionException, ScriptEvaluationException
	{
		int activityIndex = ctx.getActivityIndex();
	    ProcessDefinitionGraph pGraph = (ProcessDefinitionGraph) ctx.getProcessDef();
	    GraphActivity gActivity = pGraph.getGraphActivity(ctx.getActivityDef());

	    boolean isOrSplit = "XOR".equalsIgnoreCase(
	    		gActivity.getSplitType());

	    // find out which non contiguous non-joins are about to run
	    // also collect the costs associated with the non traversed transitions
	    // as these are to be passed on to the joins for skip detection
	    ArrayList nextActivities = new ArrayList();

	    GraphActivity[] synchAndJoins = gActivity.getGraph().getSynchAndJoins();
	    int[] notFollowedTransitionCosts =
	        getNextActivitiesSynchAndJoin(ctx, activityIndex, gActivity,
	    			synchAndJoins,
	    			isOrSplit, nextActivities);

	    // trace what we're going to do after we've done the navigate
	    if ( TRACE.isLoggable(Level.DEBUG_MID) )
	    {
	    	traceSynchAndJoinNavigation(gActivity,
					nextActivities,
					synchAndJoins,
					notFollowedTransitionCosts);
		}

	    // navigate to next activities
	    if ( nextActivities.size() > 0 )
	    {
	    	for (Iterator actIt = nextActivities.iterator(); actIt.hasNext(); )
	    	{
	    		GraphActivity toAct = (GraphActivity)actIt.next();
	            // complete this workflow
	            if ( isEndNode(toAct.getId()) )
	            {
	            	// An END node that needs synchronization is started as an activity, so it
	            	// waits for the parallel branches before completing.
	            	if ( toAct.requiresSyncAndJoin() )
	            	{
	                    sendStartActivityMessageSynchAndJoin(ctx, toAct,
	                            activityIndex);
	            	}
	            	else
	            	{
	            		executeEnd(ctx);
	            	}
	            }
	            else
	            {
		            // loop back?
		            if ( isEndingLoop(ctx, toAct.getActivityDefinition().getId()) )
		            {
		            	navigateLoopEnd(ctx, toAct.getActivityDefinition().getId());
		            }
		            else
		            {
		    			sendStartActivityMessageSynchAndJoin(ctx, toAct, activityIndex);
		            }
	            }
	    	}

	        // message to propagate the non traversed transition costs to the
	        // synch and joins of the graph
	    	sendExecuteSynchAndJoins(ctx, synchAndJoins, activityIndex,
	    			notFollowedTransitionCosts);
	    }
	    else
	    {
	        throw new NoValidTransitionException(ctx);
	    }
	}

	private static final void traceSynchAndJoinNavigation(
		GraphActivity gActivity,
		ArrayList nextActivities,
		GraphActivity[] synchAndJoins,
		int[] notFollowedTransitionCosts)
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "Navigating from \"" );
		sb.append( gActivity.getId() );
		sb.append( "\" ");
		sb.append( "navigating to ");
		sb.append( "{");
		for ( int j = 0; j < nextActivities.size(); j++ )
		{
			sb.append( "\"" );
			sb.append( ((GraphActivity)nextActivities.get(j)).getId() );
			sb.append( "\"" );

			//If more follow
			if ( j < nextActivities.size() - 1 )
			{
				sb.append(", ");
			}
		}
		sb.append( "} " );

		sb.append( " Non-traversed transition costs: " );
		if ( notFollowedTransitionCosts != null )
		{
			sb.append("{");
			// The costs array was sized from synchAndJoins, so both arrays share the same index.
			for ( int i = 0;	i < notFollowedTransitionCosts.length; i++ )
			{
				sb.append(synchAndJoins[i].getId());
				sb.append("=");
				sb.append(notFollowedTransitionCosts[i]);
				//If more follow
				if ( i < notFollowedTransitionCosts.length - 1 )
				{
					sb.append(", ");
				}
			}
			sb.append("}");
		}
		else
		{
			sb.append("None");
		}

		TRACE.text(Level.DEBUG_MID, CLASS_NAME, "navigateNonLoopSynchAndJoins", sb.toString());
	}

	private static final boolean isEndNode(String actDefId)
	{
		boolean result = actDefId.equalsIgnoreCase("END");

		return result;
	}

	private static final void executeEnd(ExecutionContext ctx)
	{
	    // complete this workflow
		completeProcess(ctx);
	}

	/**
	 * Handles control reaching the end of a loop body. For an ASYNC loop it records that one
	 * iteration finished. For other loop types it re-navigates the loop activity, which evaluates
	 * the next iteration.
	 */
	private static final void navigateLoopEnd(ExecutionContext ctx, String toActDef)
		throws ScriptEvaluationException
	{
		// create ec for loop activity
		ExecutionContext loopCtx = new ExecutionContext(ctx.getProcessId());
		try
		{
			// The index passed here is 0 because the loop activity's own index is not known.
			loopCtx.setActivity(toActDef, 0); //Index is unknown hence zero.
		}
		catch (MissingEntity e)
		{
			throw AssertionFailure.wrapException(ctx, e);
		}
		// The lock is taken before the run count is decremented, so concurrent iterations that
		// finish at the same time do not lose updates.
		loopCtx.lockActivity();

		// Loopback only needed when loop type is async
		boolean isAsync = loopCtx.getActivityDef().getProcess().equalsIgnoreCase("ASYNC");
		if (isAsync)
		{
			//We hit a loop end. Decrement the loop run count.
			ActivityInfo loopInfo = loopCtx.getActivity();
			loopInfo.decrementLoopRunCount();

			//Flush the result to the data store.
			loopCtx.updateActivity(loopInfo);
			// The decrement is flushed and the activity is re-read so the check below sees counts
			// written by other iterations.
			loopCtx.getDataMediator().flushChanges();

			//Re-read the activity to pick up any changes since we wrote out our loop update changes.
			loopInfo = loopCtx.getActivity();
			int index = loopInfo.getLoopCount();
			int looprun = loopInfo.getLoopRunCount();

			//When no iteration is still running and the loop condition evaluates to false,
			//the loop activity is completed.
			if (looprun <= 0 && evaluateLoopCondition(loopCtx, index) == false)
			{
				completeActivity(loopCtx, null);
			}
		}
		else
		{
			sendNavigateMessage(loopCtx);
		}
	}

	private static final boolean evaluateTransitionCondition(
		ExecutionContext ctx,
		String script,
		int index)
        throws ScriptEvaluationException
	{
		// A null or empty condition counts as true, so unconditional transitions are always
		// followed.
		boolean result = script == null ||
						 script.length() == 0 ||
						 ctx.evaluateCondition(script, index);

		return result;
	}

	private static final void navigateLoop(ExecutionContext ctx)
		throws NoValidTransitionException, ScriptEvaluationException
	{
		//Get the activity definition.
		ActivityDefinitionLoop alias = (ActivityDefinitionLoop)ctx.getActivityDef();

		//Check for async process type
		boolean isAsync = alias.getProcess().equalsIgnoreCase(
								"ASYNC");

		//Loop start activity.
		ActivityDefinition toact = ctx.getProcessDef().getActivity(getLoopBegin(ctx));

		//Handle the "REPEAT_UNTIL" loop type
		if (alias.getLoopType().equalsIgnoreCase("REPEAT_UNTIL"))
		{
			// REPEAT_UNTIL always runs its body once: iteration 1 starts unconditionally, and
			// async navigation then continues from loop count 2 with a run count of 1.
			if (isAsync)
			{
				//Start the first iteration, then continue the async loop navigation.
				sendStartActivityMessageBeginLoop(ctx, toact, 1);
				navigateAsyncUntilLoop(ctx, toact, 2, 1);
			}
			else
			{
				navigateSyncUntilLoop(ctx, toact);
			}
		}
		//Handle the "WHILE" loop type.
		else if (alias.getLoopType().equalsIgnoreCase("WHILE"))
		{
			if (isAsync)
			{
				// A WHILE loop evaluates its condition before the first iteration, so it starts at
				// count 1 with nothing yet running.
				navigateAsyncWhileLoop(ctx, toact, 1, 0);
			}
			else
			{
				navigateSyncWhileLoop(ctx, toact);
			}
		}
	}

	/**
	 * Re-reads the persisted loop count and run count, then resumes async navigation from them.
	 */
	private static final void continueAsyncLoop(ExecutionContext ctx)
		throws NoValidTransitionException, ScriptEvaluationException
	{
		//Set the current loop count and run count on the activity info.
		ActivityInfo actinfo = ctx.getActivity();
		actinfo.setLoopCount(actinfo.getLoopCount());
		actinfo.setLoopRunCount(actinfo.getLoopRunCount());

		//Write the loop counts back out to the data store.
		ctx.getDataMediator().flushChanges();

		//Get the index and run count.
		actinfo = ctx.getActivity();
		int loopcount = actinfo.getLoopCount();
		int loopRunCount = actinfo.getLoopRunCount();

		//Loop start activity.
		ActivityDefinition toact = ctx.getProcessDef().getActivity(getLoopBegin(ctx));

		ActivityDefinitionLoop alias = (ActivityDefinitionLoop)ctx.getActivityDef();

		//Check if the loop type is REPEAT_UNTIL.
		if (alias.getLoopType().equalsIgnoreCase("REPEAT_UNTIL"))
		{
			navigateAsyncUntilLoop(ctx, toact, loopcount, loopRunCount);
		}
		else if (alias.getLoopType().equalsIgnoreCase("WHILE"))
		{
			navigateAsyncWhileLoop(ctx, toact, loopcount, loopRunCount);
		}
	}

	private static final void navigateSyncUntilLoop(ExecutionContext ctx, ActivityDefinition toact)
		throws ScriptEvaluationException
	{
		// loopcount stores the last started iteration. It is incremented to number the iteration
		// about to start; for example, a stored 0 gives iteration 1, which starts without checking
		// the condition.
		ActivityInfo actinfo = ctx.getActivity();
		int loopcount = actinfo.getLoopCount();
		++loopcount;

		//If not first loop evaluate the until condition:
		if ((loopcount == 1) || (evaluateLoopCondition(ctx, loopcount)))
		{
			sendStartActivityMessageBeginLoop(ctx, toact, loopcount);

			//Update index in activity info.
			actinfo.setLoopCount(loopcount);
			ctx.updateActivity(actinfo);
		}
		else
		{
			//The loop is finished.
			completeActivity(ctx, null);
		}
	}
  
  
  private static int LOOP_BLOCK_SIZE = 10;

  
  /**
   * Implements the loop navigation algorithm for SYNC_WHILE loop
   * @param ctx    the current execution context
   * @param toact  the loop start node
   */
  private static final void navigateSyncWhileLoop(ExecutionContext ctx, ActivityDefinition toact) throws ScriptEvaluationException {
    
    ActivityInfo actinfo = ctx.getActivity();
    int loopcount = actinfo.getLoopCount();
    
    // The count is raised before the condition is evaluated, so the condition sees the index of
    // the iteration about to start, beginning at 1 when the stored count is 0.
    loopcount++;

    if (TRACE.isLoggable(Level.DEBUG_MAX))
      TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "navigateSyncWhileLoop", "Enter navigateSyncWhileLoop. Loopcount=" + loopcount);

    // Evaluate the loop condition. If it evaluates to true, then jump
    // back to the start of the loop (i.e. the node in question).
    // Otherwise complete the activity and go on
    if (evaluateLoopCondition(ctx, loopcount)) {
      // The start message is sent before the new count is stored; the count is stored only when
      // the loop continues, so a completed activity keeps its last count.
      sendStartActivityMessageBeginLoop(ctx, toact, loopcount);
      // Update the activity with the new loop count
      actinfo.setLoopCount(loopcount);
      ctx.updateActivity(actinfo);
    } else {
      // A false condition ends the loop and completes this activity directly.
      completeActivity(ctx, null);
    }
  } // navigateSyncWhileLoop
  
  /**
   * Implements the loop navigation algorithm for ASYNC_UNTIL loop
   * @param ctx    the current execution context
   * @param toact  the loop start node
   */
  private static final void navigateAsyncUntilLoop(ExecutionContext ctx, ActivityDefinition toact, int loopcount, int loopRunCount) throws ScriptEvaluationException {
    // Resumes from the saved loop index and runs at most LOOP_BLOCK_SIZE iterations per call, so
    // one call cannot flood the message queue; the rest are picked up by a later continue request.
    int index = loopcount;
    boolean loopCondition;
    int loopBlocksCompleted = 0;
    
    // The condition is evaluated once more after each sent block, so when the cap stops the loop,
    // loopCondition still holds the next index's result. Example: LOOP_BLOCK_SIZE 10, condition
    // true throughout, loopcount 0 gives indexes 0 to 9 sent, index 10, loopCondition true.
    for (loopCondition = evaluateLoopCondition(ctx, index); (loopCondition && loopBlocksCompleted<LOOP_BLOCK_SIZE); index++, loopBlocksCompleted++, loopCondition = evaluateLoopCondition(ctx, index)) {
      sendStartActivityMessageBeginLoop(ctx, toact, index);
    } // for

    // Calculate delta loop run count, add to previous loop run count, save
    loopRunCount+=loopBlocksCompleted;

    // The saved loop count is the next index to evaluate, not the last one sent, so a resumed call
    // continues without repeating an index.
    ActivityInfo actinfo = ctx.getActivity();

    // Update the activity with the new loop count
    actinfo.setLoopCount(index);
    actinfo.setLoopRunCount(loopRunCount);
    ctx.updateActivity(actinfo);

    // If we exited the loop with a positive loop condition, try to restart immediately
    if(loopCondition) {
      // Only reached when the block cap, not the condition, ended the loop; the activity stays
      // open and no completion is issued here.
      postContinueAsyncLoop(ctx);
    }
  } // navigateAsyncUntilLoop
  
  /**
   * Implements the loop navigation algorithm for ASYNC_WHILE loop
   * @param ctx    the current execution context
   * @param toact  the loop start node
   */
  private static final void navigateAsyncWhileLoop(ExecutionContext ctx, ActivityDefinition toact, int loopcount, int loopRunCount) throws ScriptEvaluationException {

    // Unlike the UNTIL form, a condition that is false on the first evaluation sends nothing and
    // skips the activity update.
    int index = loopcount;
    boolean loopCondition;
    int loopBlocksCompleted = 0;

    // Evaluate the loop condition. If it evaluates to true, then jump
    // back to the start of the loop (i.e. the node in question).
    for (loopCondition = evaluateLoopCondition(ctx, index); (loopCondition && loopBlocksCompleted<LOOP_BLOCK_SIZE); index++, loopBlocksCompleted++, loopCondition = evaluateLoopCondition(ctx, index)) {
      sendStartActivityMessageBeginLoop(ctx, toact, index);
    } // for

    // Special handling for the case where we did not iterate through the loop
    // at all.
    if(loopBlocksCompleted>0) {

      // Calculate delta loop run count, add to previous loop run count, save
      loopRunCount+=loopBlocksCompleted;
      ActivityInfo actinfo = ctx.getActivity();
      // Update the activity with the new loop count
      actinfo.setLoopCount(index);
      actinfo.setLoopRunCount(loopRunCount);
      ctx.updateActivity(actinfo);

      // If we exited the loop with a positive loop condition, try to restart immediately
      if(loopCondition) {
        postContinueAsyncLoop(ctx);
      }
    }
    else {

      // If the loop never ran, complete the activity,
      // else just trace the unexpected loop exit
      if(loopRunCount==0) {
        // Completes only when no iteration was ever sent; otherwise completion is left to the
        // iterations already started.
        completeActivity(ctx, null);
      }
      else {
        if (TRACE.isLoggable(Level.DEBUG_MAX)) {
          TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "navigateAsyncWhileLoop", "Unexpected loop exit id="+ctx.getActivityId());
        }
      }
    } // loop run code
  } // navigateAsyncWhileLoop
  
  /**
   * Returns the name of the activity to which there is a transition of type
   * LOOP_BEGIN from the current activity. Examines all the transitions leaving
   * this node and looks for the one of type LOOP_BEGIN
   * @param ctx  the current execution context
   * @return the name of the loop start node
   * @throws NoValidTransitionException thrown if there is no LOOP_BEGIN transition from the activity
   */
  private static final String getLoopBegin(ExecutionContext ctx) throws NoValidTransitionException {

    /**
     * Iterate over all transitions from this activity to find the type LOOP_BEGIN
     */
    ProfilingEvent event = new ProfilingEvent(CLASS_NAME, "getLoopBegin()");
    event.start();
    try {
      // Only the first LOOP_BEGIN leaving the current activity is used; the type match ignores
      // case.
      for (Iterator ialltran = ctx.getProcessDef().getPostTransitions(ctx.getActivityDesignId()).iterator(); ialltran.hasNext(); ) {

        Transition thetran = (Transition) ialltran.next();

        if (thetran.getTransitionType().equalsIgnoreCase("LOOP_BEGIN")) {
          return thetran.getToActivity();
        } // if
      } // for

      // Not finding a LOOP_BEGIN transition implies an ill-formed workflow
      throw new NoValidTransitionException(ctx);
    } finally {
      event.end();
      
      if (profilingTraceLogger.isLoggable(Level.DEBUG_MAX))
        profilingTraceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getLoopBegin", event.toString());
      
    }
  } // getLoopBegin


  
  /**
   * Tests whether a transition to another node is the same as the starting loop
   * node. This is equivalent to looking for a transition of type LOOP_END which
   * corresponds to the input arguments
   * @param ctx   the current execution context
   * @param toAct the destination of a transition from ctx
   * @return true if the transition is a loop ending transition
   */
  private static final boolean isEndingLoop(ExecutionContext ctx, String toAct) {
    ProfilingEvent event = new ProfilingEvent(CLASS_NAME, "isEndingLoop()");
    event.start();
    try {
      // Scans every transition in the process, not just those leaving this activity, and matches
      // both ends ignoring case; returns false when no LOOP_END matches.
      for (Iterator ialltran = ctx.getProcessDef().getTransitions().iterator(); ialltran.hasNext(); ) {
        Transition tran = (Transition) ialltran.next();

        if (tran.getFromActivity().equalsIgnoreCase(ctx.getActivityDesignId()) && tran.getToActivity().equalsIgnoreCase(toAct)) {
          if (tran.getTransitionType().equalsIgnoreCase("LOOP_END")) {
            return true;
          } // if
        } // if
      } // for

      return false;
    } finally {
      event.end();
      
      if (profilingTraceLogger.isLoggable(Level.DEBUG_MAX))
        profilingTraceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "isEndingLoop", event.toString());
    }
  } // isEndingLoop
  
  
  /**
   * Returns the list of all possible activities which follow a given from node.
   * This depends on the type of split either OR/XOR. If OR then every outgoing
   * transitions is examined and the next nodes included If XOR then we stop at
   * the first valid transition
   * @param ctx               the current execution context
   * @param fromActivityDefID the ID of the activity to transition from
   * @param index             the loop index used when evaluating transition conditions
   * @return a list of activity definitionIDs
   */
  private static final Collection getNextActivities(ExecutionContext ctx, java.lang.String fromActivityDefID, int index) throws ScriptEvaluationException {

    ProfilingEvent event = new ProfilingEvent(CLASS_NAME, "getNextActivities()");
    event.start();
    try {

      Iterator ialltran = ctx.getProcessDef().getTransitions().iterator();
      ArrayList retval = new ArrayList();
      // Get the split type of the from node
      String splitType = ctx.getProcessDef().getActivity(fromActivityDefID).getSplitType();

      // For every transition leaving activity{FromID}
      for (; ialltran.hasNext(); ) {

        Transition tran = (Transition) ialltran.next();

        // Source node activity{FromID}
        // Skip all loop activities (paths are doubly linked in the DAG)
        if (tran.getFromActivity().equalsIgnoreCase(fromActivityDefID) && (!tran.getTransitionType().equalsIgnoreCase("LOOP_BEGIN"))) {

          String script = tran.getCondition();

          // Evaluate any distribution condition, else just use this node
          if ((script == null) || (script.length() == 0) || ctx.evaluateCondition(script, index)) {

            if (TRACE.isLoggable(Level.DEBUG_MAX))
              TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "getNextActivities", "Navigate[" + splitType + "] to activity: " + tran.getToActivity() + ". " + fromActivityDefID);

            retval.add(tran.getToActivity());

            // If this is an XOR split type, immediately stop and return this node as a result
            if (splitType.equals("XOR")) {
              // For XOR the first passing transition in process-definition order wins; an empty
              // list means no transition passed.
              return retval;
            } // if
          } // if
          else {
            if (TRACE.isLoggable(Level.DEBUG_MAX))
              TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "getNextActivities", "Skip activity: " + tran.getToActivity() + ". " + fromActivityDefID);
          } // else
        } // if
      } // for

      // OR split type, or XOR without a valid transition: result already built up
      return retval;
    } finally {
      event.end();

      if (profilingTraceLogger.isLoggable(Level.DEBUG_MAX))
        profilingTraceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getNextActivities", event.toString());
      
    }
  } // getNextActivities
  
  private static final void scheduleActivityTimeout(ExecutionContext ctx, ProcessResult result, boolean hasSubprocesses) {
    try {
      String actType = ctx.getActivityType();
      // A timeout is scheduled only for activities of type "A" that started no subprocesses.
      if (actType.equals("A") && hasSubprocesses == false) {
    	    ActivityContext actCtx = new ActivityContext(WorkflowContext.ACTIVITY_TIMEOUT, ctx.getProcessId(), ctx.getActivityId());
        actCtx.setPriority(IWorkflowMessagePriorities.EVENT_PRIORITY);
        Date date = new Date();


        long recurrence = ctx.getActivityDef().getLimit();
        // a limit of -1 means no activity timeout
        if(recurrence == -1L){
        	if(TRACE.isLoggable(Level.DEBUG_MAX))
        			TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "scheduleActivityTimeout", "not setting an activity timeout for activity: " + ctx.getActivityId());
            // No timeout here... 
        	}else{
        		// An unset or shorter limit is raised to 5 minutes
        		if (recurrence == 0){
        			recurrence = 300000L;
        		} else if (recurrence < 300000L){
        			recurrence = 300000L;
        		}
        		date.setTime(date.getTime() + recurrence);
        	
        		// The activity id is passed as the message key, and the message fires at the
        		// computed absolute time.
        		WorkflowMessageManager.sendScheduledMessage(ctx, date, actCtx, Long.toString(ctx.getActivityId()));	
        	
        }	
      }
    } catch (SchedulingException e) {
      // A scheduling failure is only traced, so the activity continues without a timeout.
      TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "scheduleActivityTimeout", e);
    }
  }
    
    
    private static final void executeActivity(ExecutionContext ctx) throws com.ibm.itim.workflow.model.WorkflowException
    {
        ActivityInfo actinfo = ctx.getActivity();
        // The state read here decides everything below: running or closed activities are only
        // logged and never executed again.
        String initialState = actinfo.getState();
        
        // Activities that are running or that have finished the execution
        // phase before can not be executed again.
        if (WorkflowState.isRunningState(initialState))
        {
            MESSAGE.logWarning(CLASS_NAME, "executeActivity", "com.ibm.itim.workflow.RESTART_RUNNING_ACTIVITY",
                              new Object[] { Long.toString(ctx.getProcessId()),
                                             Long.toString(ctx.getActivityId()) });
        }
        else if (WorkflowState.isClosedState(initialState))
        {
            MESSAGE.logWarning(CLASS_NAME, "executeActivity", "com.ibm.itim.workflow.ACTIVITY_ALREADY_COMPLETE",
                    new Object[] { Long.toString(ctx.getActivityId()) });
        }
        else
        {
        	// Update the activity state
            actinfo.setState("R");
            
            // The start time is stamped only when the activity leaves state "I", so a re-execution
            // from another non-running, non-closed state keeps its first start time.
            if (initialState.equals("I"))
            {
                actinfo.setTimeStarted( new Date() );
            }
            
            // The "R" state is saved before any parameter is evaluated, so an abort during
            // evaluation acts on an activity already marked as running.
            ctx.updateActivity(actinfo);
        
            //Create a list of the parameters and populate it.
            List parameterList = ctx.getActivityDef().getInputParameters();
            // Slots stay null only when an abort follows, so on a normal path the executor
            // receives one value per input parameter, in definition order.
            RelevantDataInfo parameters[] = new RelevantDataInfo[parameterList.size()];
            // Activity indexes start at 1 while indexed relevant data values start at 0, so index
            // 1 reads the value at position 0.
            int index = ctx.getActivityIndex() - 1;
            
            for (int i = 0; i < parameterList.size(); i++) {
                Parameter parameter = (Parameter)parameterList.get(i);
                
                // Relevant data takes precedence over an expression when a parameter defines both.
                if (parameter.getRelevantDataID() != null && parameter.getRelevantDataID().length() > 0) {
                    RelevantDataInfo data = ctx.getRelevantData(parameter.getRelevantDataID());
                    // An indexed parameter passes a single element, the one for this loop
                    // iteration, taken from the collection value.
                    if (parameter.isIndexed()) {
                        // This is an indexed parameter
                        parameters[i] = new RelevantDataInfoOC(ctx.getProcessId(), data.getId(), 
                                                               data.getCollectionType(), null, 
                                                               data.getName(), data.getContext(), 
                                                               data.getDescription(), data.getIndexedValue(index));
                        if (TRACE.isLoggable(Level.DEBUG_MAX)) {
                            TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "executeActivity", "Added parameter indexed: " + parameters[i].toString());
                        }
                    } else {
                        // This is an unindexed parameter
                        parameters[i] = new RelevantDataInfoOC(ctx.getProcessId(), data.getId(), 
                                                               data.getType(), data.getCollectionType(), 
                                                               data.getName(), data.getContext(), 
                                                               data.getDescription(), data.getValue());
                        if (TRACE.isLoggable(Level.DEBUG_MAX)) {
                            TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "executeActivity", "Added parameter unindexed: " + parameters[i].toString());
                        }
                    }
                }
                else if (parameter.getExpression() != null && parameter.getExpression().length() > 0) {
                    try {
                        parameters[i] = new RelevantDataInfoOC(ctx.getProcessId(), parameter.getId(),
                                                             parameter.getType(), parameter.getCollectionType(),
                                                             parameter.getAttName(), null,
                                                             parameter.getAttDescription(),
                                                             ctx.evaluateScript(parameter.getExpression()));
                        if (TRACE.isLoggable(Level.DEBUG_MAX)) {
                            TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "executeActivity", "Added expression parameter: " + parameters[i].toString());
                        }
                    }
                    catch (ScriptEvaluationException e)
                    {
                        TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "executeActivity", e);                        
                        // The first parameter that fails to evaluate aborts the whole activity,
                        // and parameters after it are never evaluated.
                        abortActivity(ctx, new ProcessResult("SF", e.toXML(), null), true);
                        return; 
                    }
                } else {
                    // A parameter with neither relevant data nor an expression
                    // can not be evaluated, so the activity can not be executed.
                    MESSAGE.logError(CLASS_NAME, "executeActivity", "com.ibm.itim.workflow.PARAMETER_DEFINITION",
                            new Object[] { ctx.getActivityDesignId() });
                    abortActivity(ctx, new ProcessResult("SF",
                                      XMLExceptionUtil.toXML("com.ibm.itim.workflow.PARAMETER_DEFINITION",
                                                             new Object[] { ctx.getActivityDesignId() }), null), true);
                    return;
                }
            }
            
            ActivityExecutor actExecutor = ActivityExecutorFactory.create(ctx.getActivityType());
            
            try{
                ProcessResult result = null;               
                try {
                    result = actExecutor.execute(ctx, parameters);               
                    
                    // The activity execute method was successful, so schedule
                    // the activity timeout.
                    scheduleActivityTimeout(ctx, result, ctx.getActivity().getLockCount() > 0);
                }
                catch (ActivityExecutionFailure e)
                {
                    TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "executeActivity", e);
                    abortActivity(ctx, new ProcessResult("SF", e.toXML(), null), true);
                    return;
                }
                
                // A null result means the activity has not finished yet, for example a manual
                // activity still waiting for work, so control is not returned to the process.
                if (result != null){
                    returnFromActivity(ctx, result);
                }
            }
            catch (ApplicationException e)
            {
                TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "executeActivity", e);
                MESSAGE.logError(CLASS_NAME, "executeActivity", e.getMessageId(), e.getTokens());
                
                // See if this is a retry-able exception, if so
                // then we retry.
                if (e.getCause() instanceof RetryException)
                {   
                    RetryException retryException = (RetryException)e.getCause();                    
                    
                    // Retry counts below the exception's limit are retried; for example, with a
                    // maximum of 3, counts 0, 1 and 2 retry and count 3 aborts.
                    if (ctx.getActivity().getRetryCount() < retryException.getMaxRetries())
                    {
                        MESSAGE.logWarning(CLASS_NAME, "executeActivity",
                                           "com.ibm.itim.workflow.ACTIVITY_WILL_BE_RETRIED", 
                                           new Object[]{ Long.toString(ctx.getProcessId()),
                                                         ctx.getActivityDesignId(), 
                                                         Integer.toString(ctx.getActivity().getRetryCount()), 
                                                         Integer.toString(retryException.getMaxRetries()) });
                        
                        sendRetryMessage(ctx, retryException.getDelay());
                    }
                    else
                    {
                    	MESSAGE.logError(CLASS_NAME, "executeActivity", 
                                         "com.ibm.itim.workflow.ACTIVITY_EXCEEDED_RETRY_COUNT", 
                                         new Object[] { ctx.getActivityDesignId() });
                        abortActivity(ctx, new ProcessResult("SF", retryException.getMessage(), null), true);
                    }
                }
                else if (e.getCause() instanceof ITIMException) {
                    ITIMException customException = (ITIMException) e.getCause();
                    abortActivity(ctx, new ProcessResult("SF", customException.toXML(), null), true);
                }
                else {
                    // We don't know what happened so we need to clean up the 
                    // activity and stop processing.
                    Throwable throwable = e.getCause();
                    // Unknown causes are reported as the class name followed by the message,
                    // because they have no XML form.
                    abortActivity(ctx, new ProcessResult("SF", 
                            throwable.getClass().getName() + "] " + throwable.getMessage(), null), true);
                }
            }            
        }
    }
    
    private static final void performProcessEscalation(ExecutionContext ctx)
    {
        ProcessInfo processInfo = ctx.getProcessInfo();
        // The result is saved as "ST" before the timeout is audited and the notification is sent.
        processInfo.setResult("ST");
        ctx.updateProcess(processInfo);
        
        // get the escalation participant (if any)
        Participant escalatePart = ctx.getProcessDef().getEscalationParticipant();

        // With no escalation participant the timeout is still audited, without a participant.
        if (escalatePart == null) {
            auditTimeOut(ctx, null, false);
        }
        else {
            auditTimeOut(ctx, new RuntimeParticipant(new DistinguishedName(escalatePart.getName()), escalatePart.getType()), false);
        }
        
        // send the process timeout notification
        NotificationManager.notify("enrole.workflow.notification.processtimeout", new WorkflowRuntimeContext(ctx));
    }
    
    private static final void performActivityEscalation(ExecutionContext ctx) throws com.ibm.itim.workflow.model.WorkflowException
    {
        // Only manual activities can be escalated; the executor from the factory for "M" is cast
        // to the manual type.
        if (ctx.getActivityType().equals("M"))
        {
            ManualActivityExecutor actExecutor =
                (ManualActivityExecutor) ActivityExecutorFactory.create("M");
            
            // Perform escalation for manual activities.
            ProcessResult result = actExecutor.performEscalation(ctx);
            
            returnFromActivity(ctx, result);
        }
        else { 
            // Only manual activities can exhibit escalation.  Invoked
            // activities should time out.    
            auditTimeOut(ctx, null, false);
           
            // An activity whose result is already "PE" is left open so its pending escalation can
            // go ahead; any other result, or none, aborts it.
            if (ctx.getActivity().getResult() == null || !ctx.getActivity().getResult().equals("PE"))
            {
                // if the activity result is not PENDING escalation then do the following code
                abortActivity(ctx, null, false);
            }
        }
    }
    
   
    private static final void executeAndJoin(ExecutionContext ctx, String actDefId, int index, int cost, boolean enabled)
    {
        // A cost of zero does not change the wait count, so the synch point is neither loaded nor
        // saved.
        if (cost > 0)
        {
            if (TRACE.isLoggable(Level.DEBUG_MID)) {
                TRACE.text(Level.DEBUG_MID, CLASS_NAME, "executeAndJoin",
                    "Evaluating and join for: ({0}:{1}-{2}) with cost={3}, enabled={4}", new Object[] { new Long(ctx.getProcessId()), actDefId, new Integer(index), new Integer(cost), new Boolean(enabled)});
            }
            
            SynchPointInfo spInfo = ctx.getSynchPoint(ctx.getProcessId(), actDefId, index);
            
            spInfo.decrementWaitCount(cost);
            
            // Enabled is only ever switched on here: once any incoming unlock enables the synch
            // point, a later disabled unlock does not switch it off.
            if (enabled && !spInfo.getEnabled()) {
                spInfo.setEnabled(enabled);
            }
            
            ctx.updateSynchPoint(spInfo);  
            
            ctx.getDataMediator().flushChanges();
            // The synch point is flushed and read back so the wait-count test below sees the
            // stored value after this decrement, not only the in-memory copy.
            spInfo = ctx.getSynchPoint(ctx.getProcessId(), actDefId, index);
            
            // When no more unlocks are awaited, either execute the activity or,
            // if it is disabled, pass the costs of its not followed transitions on.
            if (spInfo.getWaitCount() == 0)
            {
                                
                if (spInfo.getEnabled()) {
                    if (TRACE.isLoggable(Level.DEBUG_MID)) {
                        TRACE.text(Level.DEBUG_MID, CLASS_NAME, "executeAndJoin", "Waitlock is enabled and waitCount=0 sending execute activity message");
                    }
                    sendExecuteActivityMessage(ctx, ctx.getProcessDef().getActivity(actDefId), index);
                }
                else {
                    if (TRACE.isLoggable(Level.DEBUG_MID)) {
                        TRACE.text(Level.DEBUG_MID, CLASS_NAME, "executeAndJoin", "Waitlock is disabled and waitCount=0 activity will not be executed");
                    }
                    GraphActivity gActivity = ((ProcessDefinitionGraph)ctx.getProcessDef()).getGraphActivity(actDefId);
                    // A disabled join passes on the costs of the transitions it does not follow,
                    // so joins further down stop waiting for unlocks that will never come.
                    int[] notFollowedTransitionCosts = gActivity.getGraph().getCostsForTransitionsNotFollowed(gActivity.getPostTransitions());                    
                    // Without this step a downstream join could wait forever on a branch that was
                    // never taken.
                    sendExecuteSynchAndJoins(ctx, gActivity.getGraph().getSynchAndJoins(), index, notFollowedTransitionCosts);           
                }
            }
            else
            {
                if (TRACE.isLoggable(Level.DEBUG_MID)) {
                    TRACE.text(Level.DEBUG_MID, CLASS_NAME, "executeAndJoin", "waitCount > 0.  Wait for more unlocks");
                }
            }       
        }
        else {
            if (TRACE.isLoggable(Level.DEBUG_MID)) {
                TRACE.text(Level.DEBUG_MID, CLASS_NAME, "executeAndJoin", "cost change was 0 skipping evaluation");
            }
        }
    }
    
    
    private static final boolean evaluateJoin(ExecutionContext ctx, ActivityDefinition actdef, int index)
    {
        boolean result = true;
        // Get the incoming transitions for the activity and then get the list of activities that
        // the transitions run from.
        Collection preTrans = ctx.getProcessDef().getRegularPreTransitions(actdef.getId());
        
        if (preTrans != null)
        {
            // With one incoming transition or none, the join is always satisfied and the result
            // stays true.
            if (preTrans.size() > 1) {
                boolean joinTypeIsAND = actdef.getJoinType().equalsIgnoreCase("AND"); 
                // An AND join starts true and any open predecessor makes it false. An OR join
                // starts false and any closed predecessor makes it true.
                result = joinTypeIsAND;
                for (Iterator iterator = preTrans.iterator(); iterator.hasNext();)
                {
                    Transition tran = (Transition)iterator.next();
                    
                    ActivityDefinition fromActdef = ctx.getProcessDef().getActivity(tran.getFromActivity());
        
                    ActivityInfo fromActivityInfo = ctx.getActivity(fromActdef.getId(), index);
                    
                    // A predecessor with no activity record for this index is skipped, so it
                    // neither blocks an AND join nor satisfies an OR join.
                    if (fromActivityInfo != null) {
                        boolean actOpen = WorkflowState.isOpenState(fromActivityInfo.getState());
                        
                        if (joinTypeIsAND) {
                            // In an and type join the join should not execute if
                            // any of the activities preceding the join have not yet completed.
                            if (actOpen) {
                                result = false;
                                break;
                            }
                        }
                        else {
                            // In an or type join the join should execute if
                            // any of the activities preceding the join have completed.
                            if (!actOpen) {
                                result = true;
                                break;
                            }
                            else if (TRACE.isLoggable(Level.DEBUG_MID)) {                                   
                                TRACE.text(Level.DEBUG_MID, CLASS_NAME, "evaluateJoin",  
                                    "An OR join has been processed that has at least one preceding activity that is still running.   " +  
                                    "The running activity is Process ID: {0}, {1}.",  
                                    new Object[] { new Long(ctx.getProcessId()), new Long(ctx.getActivityId())});  
                            }
                        }
                    }
                }
            }
        }        
        return result;
    }
    
    
    private static final boolean evaluateLoopCondition(ExecutionContext ctx, int loopCount)
        throws ScriptEvaluationException
    {
        ActivityDefinitionLoop actdef = (ActivityDefinitionLoop)ctx.getActivityDef();
        String condition = actdef.getLoopCondition();
        
        boolean result = true;
        // A missing or empty loop condition counts as true, so the loop goes on.
        if (condition != null && condition.length() != 0)
        {
            result = ctx.evaluateCondition(condition, loopCount);
        }
        
        return result;
    }
    
    private static final void postContinueAsyncLoop(ExecutionContext ctx)
    {        
        // Message type 16 continues an asynchronous loop for this process and activity.
        ActivityContext msg =
        		new ActivityContext(WorkflowContext.CONTINUE_ASYNC_LOOP,
        				ctx.getProcessId(), ctx.getActivityId());        
        setMessagePriority(ctx.getProcessInfo(), msg);
        msg.setDestination(new WorkflowMessageDestination(WorkflowMessageDestination.WORKFLOW_MESSAGE_MANAGER));
        
        try {                            
            WorkflowMessageManager.sendMessage(ctx, msg);
        }
        catch (MessagingException e) {
            // A messaging failure is wrapped and rethrown, so the caller sees the loop
            // continuation fail instead of it being lost quietly.
            throw AsyncProcessingFailure.wrapException(ctx, e);
        }
    }

    /**
     * Moves the process past the current activity. Having no valid outgoing transition counts as
     * an implicit end and completes the process. A script failure while evaluating transitions
     * terminates it instead, after recording the error XML on the activity.
     */
    private static final void sendNavigateMessage(ExecutionContext ctx) {
        if (TRACE.isLoggable(Level.DEBUG_MAX)) {
            TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "sendNavigateMessage", "Exiting activity: "+ctx.getActivity().toString());
        }
        try {
            navigateActivity(ctx);
        } catch (NoValidTransitionException e) {
            if (TRACE.isLoggable(Level.DEBUG_MID)) {
                TRACE.text(Level.DEBUG_MID, CLASS_NAME, "sendNavigateMessage", "Implicit end for process id: "+ctx.getProcessId()+" since there was no valid transition for activity id: "+ctx.getActivityId());
            }
            completeProcess(ctx);
        } catch (ScriptEvaluationException e) {
            // transition could not complete. set the exception details on the activity and process and terminate
            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "sendNavigateMessage", e);
            ctx.getActivity().setResultDetail(e.toXML());
            terminateProcess(ctx, e.toXML(), true);
        }
    }

    /**
     * The activity runs only once its join condition is satisfied for this index. Otherwise
     * nothing is sent, and a later arriving branch is expected to trigger it.
     */
    private static final void sendStartActivityMessage(ExecutionContext ctx, ActivityDefinition actdef, int index) {
        if (evaluateJoin(ctx, actdef, index)) {
            sendExecuteActivityMessage(ctx, actdef, index);
        } else {
            if (TRACE.isLoggable(Level.DEBUG_MID)) {
                TRACE.text(Level.DEBUG_MID, CLASS_NAME, "sendStartActivityMessage", "Waiting join on activity id: "+actdef.getId()+" with index: "+index);
            }
        }
    }

    private static final void sendExecuteActivityMessage(ExecutionContext ctx, ActivityDefinition actdef, int index) {
        // End nodes are executed inline rather than through a message.
        if (isEndNode(actdef.getId())) {
            executeEnd(ctx);
        } else {
            try {
                ActivityContext actCtx = new ActivityContext(WorkflowContext.EXECUTE_ACTIVITY, ctx.getProcessId(), actdef.getId(), index);
                setMessagePriority(ctx.getProcessInfo(),actCtx);
                WorkflowMessageManager.sendMessage(ctx, actCtx);
            } catch (MessagingException e) {
                throw AsyncProcessingFailure.wrapException(ctx, e);
            }
        }
    }

    /**
     * Activities that need a synch-and-join point get a synch-and-join message. All others fall
     * through to a plain execute message.
     */
    private static final void sendStartActivityMessageSynchAndJoin(ExecutionContext ctx, GraphActivity activity, int index) {
        if (activity.requiresSyncAndJoin()) {
            ActivityContext actCtx = new SynchAndJoinContext(17, ctx.getProcessId(), activity.getId(), index);
            setMessagePriority(ctx.getProcessInfo(),actCtx);
            try {
                WorkflowMessageManager.sendMessage(ctx, actCtx);
            } catch (MessagingException e) {
                throw AsyncProcessingFailure.wrapException(ctx, e);
            }
        } else {
            // send execute activity instead
            sendExecuteActivityMessage(ctx, activity.getActivityDefinition(), index);
        }
    }

    /**
     * Starts one iteration, given by index, of the current loop activity, navigating to
     * toActivityDef. The graph lookups and casts assume the process definition is a
     * ProcessDefinitionGraph and the current activity maps to a LoopGraphActivity. The casts are
     * reached only when some synch-and-join exists.
     */
    private static final void sendStartActivityMessageBeginLoop(ExecutionContext ctx, ActivityDefinition toActivityDef, int index) {
        ProcessDefinitionGraph pGraph = (ProcessDefinitionGraph)ctx.getProcessDef();
        ActivityDefinition loopActivityDef = ctx.getActivityDef();
        if (TRACE.isLoggable(Level.DEBUG_MID)) {
            TRACE.text(Level.DEBUG_MID, CLASS_NAME, "sendStartActivityMessageBeginLoop", "Process: {0} starting Loop: {1}:{2} navigating to {3}", 
            		new Object[] {ctx.getProcessId(), loopActivityDef.getId(), index, toActivityDef.getId()});
        }
        // check if we just send a regular start of execution Activity Message because no sub-graph synch points
        if (!pGraph.graphOrSubGraphContainsSynchAndJoins()) {
            sendStartActivityMessage(ctx, toActivityDef, index);
        } else {
            LoopGraphActivity loopGraphActivity = (LoopGraphActivity)pGraph.getGraphActivity(loopActivityDef);
            LoopGraph loopGraph = loopGraphActivity.getLoopGraph();
            // Synch points for the loop body must exist before the first activity of the iteration
            // is started, so later joins in this iteration have something to count against.
            if (loopGraph.isRequiresSynchAndJoins()) {
                createAndSynchPoints(ctx, pGraph, loopGraph, index);
            }
            GraphActivity actbegin = pGraph.getGraphActivity(toActivityDef);
            sendStartActivityMessageSynchAndJoin(ctx, actbegin, index);
        }
    }

    /**
     * Sends one synch-and-join message per activity whose cost is above zero, batched into a
     * single send. A null or empty costs array sends nothing. Costs are indexed alongside
     * activities, so costs must hold at least activities.length entries when it is non-empty, or
     * an ArrayIndexOutOfBoundsException follows.
     */
    private static final void sendExecuteSynchAndJoins(ExecutionContext ctx, GraphActivity[] activities, int index, int[] costs) {
        try {
            if (costs != null && costs.length > 0) {
                List actCtxs = new LinkedList();
                for (int j=0; j<activities.length; j++) {
                    if (costs[j] > 0) {
                        SynchAndJoinContext msgCtx = new SynchAndJoinContext(17, ctx.getProcessId(), activities[j].getId(), index, costs[j], false);
                        setMessagePriority(ctx.getProcessInfo(),msgCtx);
                        actCtxs.add(msgCtx);
                    } 
                }
                // All collected contexts go out in one call. If every cost was zero, an empty list
                // is still passed on.
                WorkflowMessageManager.sendMessage(ctx, actCtxs);
            }
        } catch (MessagingException e) {
            throw AsyncProcessingFailure.wrapException(ctx, e);
        }
    }

    /**
     * A delay of 0 sends the retry at once, and any other value schedules it that many
     * milliseconds from now. For example, delay 30000 at time T runs the retry at T+30000 ms. The
     * retry count is incremented only after the send or schedule succeeds, since a failure throws
     * before reaching the update.
     */
    private static final void sendRetryMessage(ExecutionContext ctx, long delay) {
        // initialize context
        ActivityContext actCtx = new ActivityContext(WorkflowContext.RETRY_ACTIVITY, ctx.getProcessId(), ctx.getActivityId());
        setMessagePriority(ctx.getProcessInfo(),actCtx);
        if (delay == 0) {
            // send retry message now
            try {
                WorkflowMessageManager.sendMessage(ctx, actCtx);
            } catch (MessagingException e) {
                throw AsyncProcessingFailure.wrapException(ctx, e);
            }
        } else {
            // schedule retry
            long startTime = System.currentTimeMillis() + delay;
            Date scheduleDate = new Date(startTime);
            try {
                WorkflowMessageManager.sendScheduledMessage(ctx, scheduleDate, actCtx);
                if (TRACE.isLoggable(Level.DEBUG_MAX)) {
                    TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "sendStartActivityMessage", "Scheduled activity retry: "+ctx.getActivityId());
                }
            } catch (SchedulingException e) {
                throw new WorkflowSchedulingException(ctx, e);
            }
        }
        // update retry count
        ActivityInfo actinfo = ctx.getActivity();
        actinfo.incrementRetryCount();
        ctx.updateActivity(actinfo);
    }

    private static final void sendCleanupMessage(ExecutionContext ctx) {
        // initialize context
        WorkflowContext msgctx = new WorkflowContext(WorkflowContext.CLEANUP_PROCESS, ctx.getProcessId());
        setMessagePriority(ctx.getProcessInfo(),msgctx);
        // send cleanup message
        try {
            WorkflowMessageManager.sendMessage(ctx, msgctx);
        } catch (MessagingException e) {
            throw AsyncProcessingFailure.wrapException(ctx, e);
        }
    }

    /**
     * Records the initial value of one relevant data item as a "PI" event, credited to the process
     * requester. The requester is cast to WorkflowRequester, so it must be of that type.
     */
    private static final void auditInitialDataItem(ExecutionContext ctx, RelevantDataInfo data) {
        DataEventAuditInfo cpeaInfo = new DataEventAuditInfo();
        cpeaInfo.setId(KeyManager.getInstance().getNewId());
        cpeaInfo.setName(data.getName());
        cpeaInfo.setSource((WorkflowRequester)ctx.getProcessInfo().getRequester());
        cpeaInfo.setEventType("PI");
        cpeaInfo.setProcessID(ctx.getProcessId());
        cpeaInfo.setTimeStamp(new Date());
        cpeaInfo.setNewData(NameResolution.getDisplayData(data.getValue()));
        ctx.audit(cpeaInfo);
    }

    private static final void auditTimeOut(ExecutionContext ctx, RuntimeParticipant participant, boolean isEscalated) {
        TimeoutEventAuditInfo cpeaInfo = new TimeoutEventAuditInfo();
        cpeaInfo.setId(KeyManager.getInstance().getNewId());
        cpeaInfo.setParticipant(participant);
        // An activity id of 0 means the timeout belongs to the process itself, which records "PT".
        // Otherwise an escalation records "AE" and a plain activity timeout records "AT".
        if (ctx.getActivityId() == 0) {
            cpeaInfo.setEventType("PT");
        } else {
            if (isEscalated) {
                cpeaInfo.setEventType("AE");
            } else {
                cpeaInfo.setEventType("AT");
            }
        }
        cpeaInfo.setProcessID(ctx.getProcessId());
        cpeaInfo.setActivityID(ctx.getActivityId());
        cpeaInfo.setTimeStamp(new Date());
        ctx.audit(cpeaInfo);
    }

    private static final void auditAssignmentCompletion(ExecutionContext ctx, WorkflowRequester requester) {
        CompleteManualActivityEventAuditInfo cpeaInfo = new CompleteManualActivityEventAuditInfo();
        cpeaInfo.setId(KeyManager.getInstance().getNewId());
        cpeaInfo.setProcessID(ctx.getProcessId());
        cpeaInfo.setActivityID(ctx.getActivityId());
        cpeaInfo.setSource(requester);
        cpeaInfo.setEventType("CM");
        cpeaInfo.setTimeStamp(new Date());
        ctx.audit(cpeaInfo);
    }

    /**
     * A parent id of 0 means there is no parent process, so the result is false without any
     * lookup. Otherwise the parent is loaded through the data mediator, which can throw
     * MissingEntity or EntityServiceFailure.
     */
    protected static final boolean isParentAborted(ExecutionContext ctx) 
    throws MissingEntity, EntityServiceFailure {
        boolean isAborted=false;
        ProcessInfo pInfo = ctx.getProcessInfo(); 
        if (pInfo.getParentProcessId() != 0) {
            ProcessInfo parentInfo = ctx.getDataMediator().getProcessInfo(pInfo.getParentProcessId());
            String parentState = parentInfo.getState();
            if (WorkflowState.isAborted(parentState)) {
                isAborted=true;
            }
        }
        return isAborted;
    }
}
