package com.ibm.itim.workflow.engine;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.XMLExceptionUtil;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.model.type.AssignmentEventAuditInfo;
import com.ibm.itim.workflow.model.type.DataEventAuditInfo;
import com.ibm.itim.workflow.model.type.KeyManager;
import com.ibm.itim.workflow.model.type.ParticipantResolveFailureEventAuditInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.RuntimeParticipant;
import com.ibm.itim.workflow.model.type.WorkItemInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.itim.workflow.model.type.WorkflowState;
import com.ibm.itim.workflow.util.NameResolution;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that drive activity completion and write workflow audit events; all state is read
 * from and written back through the ExecutionContext passed in.
 */
public final class WorkflowEngine {
    
	private static final String CLASS_NAME;

	private static final PDLogger TRACE;

	private static final SystemLog MESSAGE;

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
				abortActivity(ctx, new ProcessResult(3,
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
				abortActivity(ctx, new ProcessResult(3,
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
}
