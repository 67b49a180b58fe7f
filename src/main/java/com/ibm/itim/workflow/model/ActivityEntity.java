/*
 * Gives workflow code an object-style handle on one activity, wrapping an Activity value object.
 * Most methods fetch the process manager through getProcessManager and pass it the activity's own
 * id, and often its parent process id, both taken from the wrapped value. When a remote call
 * fails, the method logs the RemoteException at DEBUG_MIN and rethrows it as a WorkflowException.
 * getHistory turns each raw EventAuditInfo record into an EventAudit through getEventAudit.
 * getChildren works differently: it builds a ProcessManagerBean directly and declares no checked
 * exception.
 */
package com.ibm.itim.workflow.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerBean;
import com.ibm.itim.workflow.model.type.AssignmentEventAuditInfo;
import com.ibm.itim.workflow.model.type.CompleteManualActivityEventAuditInfo;
import com.ibm.itim.workflow.model.type.CreateProcessEventAuditInfo;
import com.ibm.itim.workflow.model.type.DataEventAuditInfo;
import com.ibm.itim.workflow.model.type.EventAuditInfo;
import com.ibm.itim.workflow.model.type.ParticipantResolveFailureEventAuditInfo;
import com.ibm.itim.workflow.model.type.PasswordPickupEventAuditInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RuntimeParticipant;
import com.ibm.itim.workflow.model.type.StateEventAuditInfo;
import com.ibm.itim.workflow.model.type.TimeoutEventAuditInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ActivityEntity
	extends ExecutionEntity
{
	public static PDLogger ajc$interField$com_ibm_itim_workflow_model_ActivityEntityEntryExit$__TRC;
	/**
	 * The static getActivity logs with this class name as the trace source, because it has no
	 * instance to pass.
	 */
	private static final String CLASS_NAME = ActivityEntity.class.getName();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ActivityEntity.class);
		
	/**
	 * Later methods cast getValueObject() back to Activity, so the wrapped value must stay an
	 * Activity or they fail with ClassCastException.
	 */
	public ActivityEntity(Activity activity)
	{
		setValueObject(activity);
	}

	/**
	 * Completes the activity with a default activity result.
	 * 
	 * @throws WorkflowException
	 */
	public void complete() throws WorkflowException
	{
		// Delegates to complete(ActivityResult), so both overloads reach the process manager the
		// same way.
		complete(new ActivityResult());
	}
	
	/**
	 * Completes the activity with an Activity Result.
	 * 
	 * @throws WorkflowException
	 */
	public void complete(ActivityResult result) throws WorkflowException
	{				
    	try {
    		com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();
    		// The manager takes a ProcessResult, so the status, summary, description and detail
    		// are copied field by field out of the ActivityResult.
    		ProcessResult pResult = new ProcessResult(result.getStatus(), result.getSummary(), result.getDescription(), result.getDetail());
    		// A pending activity is identified by two ids: the process id comes from the wrapped
    		// Activity and the activity id comes from getId().
    		long processId = ((Activity)getValueObject()).getProcessId();
    		pManager.completePendingActivity(processId, getId(), pResult);
    	}catch (RemoteException e) {
    		// Only RemoteException is caught here; a WorkflowException or runtime exception thrown
    		// by the manager call passes through unchanged.
    		traceLogger.exception( Level.DEBUG_MIN, this, "complete", e );
    		// StandardExceptionParameters pulls a message id and tokens out of the remote
    		// exception, and the new WorkflowException keeps the original as its cause.
    		StandardExceptionParameters sep = new StandardExceptionParameters(e);
    		throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
    	}
	}
	
	/**
	 * Updates the short and long textual description of the result of the completed work item.
	 * 
	 * @param summary short textual description that will be set as the work item summary
	 * @param description long textual description that will be set for this work item
	 * @throws com.ibm.itim.workflow.model.WorkflowException
	 */
	public void setResult(String	summary,
						  String	description) throws WorkflowException
	{		
    	try {
    		com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();
    		Activity activity = (Activity)getValueObject();
    		// Unlike complete, this call passes only the activity id and the two strings, with no
    		// process id.
    		pManager.updateActivityResult(activity.getId(), summary, description);
    	}catch (RemoteException e) {
    		traceLogger.exception( Level.DEBUG_MIN, this, "setResult", e );
    		StandardExceptionParameters sep = new StandardExceptionParameters(e);
    		throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
    	}
	}
	
	/**
	 * Builds a fresh entity from a lookup by id, so callers can get a handle without already
	 * holding an Activity object.
	 */
	public static ActivityEntity getActivity(long activityId) throws WorkflowException
	{
		try {
    		com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();
    		Activity activity = pManager.getActivityInfo(activityId, false);
    		// If the manager returns no Activity for the id, the method returns null instead of
    		// throwing, so callers must check for null.
    		if (activity == null) {
    			return null;
    		}else {
    			ActivityEntity aEntity = new ActivityEntity(activity);
    			return aEntity;
    		}
    	}catch (RemoteException e) {
    		// The class name is logged in place of this, since the method is static.
    		traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getActivity", e );
    		StandardExceptionParameters sep = new StandardExceptionParameters(e);
    		throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
    	}
	
	}
	    
    /**
     * Returns all journal entries for the activity.
     * 
     * @return list of event audits
     */
	public List getHistory() throws WorkflowException
	{
		try {
    		com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();
    		long processId = ((Activity)getValueObject()).getProcessId();
    		// Entries are fetched by process id plus activity id; the third argument is passed as
    		// null.
    		Collection activityLog = pManager.getActivityLog(processId, getId(), null);
    		// Entries are added in the order the returned collection iterates, so the list keeps
    		// that order.
    		List eAudits = new ArrayList();
    		
    		for (Iterator ite = activityLog.iterator(); ite.hasNext(); ){
    			// Each log element is cast to EventAuditInfo; any other element type ends the loop
    			// with a ClassCastException, which the RemoteException handler does not catch.
    			EventAuditInfo eAuditInfo = (EventAuditInfo)ite.next();
    			EventAudit eAudit = getEventAudit(eAuditInfo);
    			eAudits.add(eAudit);
    		}
    		
    		return eAudits;
    	}catch (RemoteException e) {
    		traceLogger.exception( Level.DEBUG_MIN, this, "getHistory", e );
    		StandardExceptionParameters sep = new StandardExceptionParameters(e);
    		throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
    	}
	}
	
	/**
	 * Returns the assignments for this activity.
	 * 
	 * @return A collection of assignment entities associated with this activity.
	 */
	public Collection getAssignments() throws WorkflowException
	{
		try {
    		com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();
    		Collection assEntities = new Vector();
    		
    		// Assignments are looked up by the activity id alone; each returned element must be an
    		// Assignment for the cast below.
    		Collection assignments = pManager.getAssignments(getId()); 
    		for (Iterator ite = assignments.iterator(); ite.hasNext(); ){
    			Assignment assignment = (Assignment)ite.next();
    			AssignmentEntity assEntity = new AssignmentEntity(assignment);
    			assEntities.add(assEntity);
    		}
    		
    		return assEntities;
    	}catch (RemoteException e) {
    		traceLogger.exception( Level.DEBUG_MIN, this, "getAssignments", e );
    		StandardExceptionParameters sep = new StandardExceptionParameters(e);
    		throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
    	}
	}
	
	
	/**
	 * Returns the container process, or null if it cannot be found.
	 * 
	 * @return WorkflowProcessEntity
	 */
	public WorkflowProcessEntity getContainer() throws WorkflowException
	{
		try {
    		com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();
    		long processId = ((Activity)getValueObject()).getProcessId();
    		WorkflowProcess wfProcess = pManager.getProcessInfo(processId);
    		// A missing process gives a null result, matching the documented contract of returning
    		// null when the container cannot be found.
    		if (wfProcess == null) {
    			return null;
    		}else {
    			WorkflowProcessEntity wfpEntity = new WorkflowProcessEntity(wfProcess);
    			return wfpEntity;
    		}
    	}catch (RemoteException e) {
    		traceLogger.exception( Level.DEBUG_MIN, this, "getContainer", e );
    		StandardExceptionParameters sep = new StandardExceptionParameters(e);
    		throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
    	}
	}
	
	/**
	 * Fetch all child processes instantiated by this activity.
	 * 
	 * @return Collection of WorkflowProcessEntity instances
	 */
	public Collection getChildren()
	{
		// This method builds a new ProcessManagerBean instead of calling getProcessManager, so no
		// RemoteException handling or WorkflowException wrapping applies here.
		ProcessManagerBean pManager = new ProcessManagerBean();
		Collection wfpEntities = new Vector();
		
		long processId = ((Activity)getValueObject()).getProcessId();
		// Child processes are looked up by the parent process id and this activity's id; each
		// result is wrapped in a WorkflowProcessEntity in iteration order.
		Collection pInfos = pManager.getSubprocessesForActivity(processId, getId());
		for (Iterator ite = pInfos.iterator(); ite.hasNext(); ){
			WorkflowProcess wfProcess = (WorkflowProcess)ite.next();
			WorkflowProcessEntity wfpEntity = new WorkflowProcessEntity(wfProcess);
			wfpEntities.add(wfpEntity);
		}
		
		return wfpEntities;
	}
	
	/**
	 * Maps one raw audit record to its model counterpart by testing the runtime type in a fixed
	 * order, where the first matching instanceof branch wins. In each branch that has a
	 * participant, a null source or participant gives a null model participant instead of an
	 * exception.
	 */
	private static EventAudit getEventAudit(EventAuditInfo eAuditInfo)
	{
		EventAudit eAudit = null;
		
		if (eAuditInfo instanceof DataEventAuditInfo) {
			DataEventAuditInfo deAuditInfo = (DataEventAuditInfo)eAuditInfo;
			String newDataValue = deAuditInfo.getNewData();
			String dataName = deAuditInfo.getName();
			WorkflowRequester requester = deAuditInfo.getSource();
			ActivityParticipant participant = null;
			// The requester's distinguished name, id and type are copied into a new
			// ActivityParticipant; a null requester leaves participant null.
			if (requester != null) {
				participant = new ActivityParticipant(requester.getDistinguishedName(), requester.getId(), requester.getType());
			}
			eAudit = new DataEventAudit(newDataValue, dataName, participant);
		}else if (eAuditInfo instanceof AssignmentEventAuditInfo) {
			AssignmentEventAuditInfo aeAuditInfo = (AssignmentEventAuditInfo)eAuditInfo;
			// Both the previous and the new participant are converted separately, so either one
			// can be null on its own.
			RuntimeParticipant oldRequester = aeAuditInfo.getOldParticipant();
			RuntimeParticipant requester = aeAuditInfo.getParticipant();
			ActivityParticipant oldParticipant = null; 
			if (oldRequester != null) {
				oldParticipant = new ActivityParticipant(oldRequester.getDistinguishedName(), oldRequester.getId(), oldRequester.getType());
			}
			ActivityParticipant participant = null; 
			if (requester != null) {
				participant = new ActivityParticipant(requester.getDistinguishedName(), requester.getId(), requester.getType());
			}  
			eAudit = new AssignmentEventAudit(oldParticipant, participant);		
		}else if (eAuditInfo instanceof CompleteManualActivityEventAuditInfo) {
			CompleteManualActivityEventAuditInfo cmaeAuditInfo = (CompleteManualActivityEventAuditInfo)eAuditInfo;
			WorkflowRequester requester = cmaeAuditInfo.getSource();
			ActivityParticipant participant = null;
			if (requester != null) {
				participant = new ActivityParticipant(requester.getDistinguishedName(), requester.getId(), requester.getType());
			}
			eAudit = new CompleteManualActivityEventAudit(participant);
		}else if (eAuditInfo instanceof CreateProcessEventAuditInfo) {
			CreateProcessEventAuditInfo cpeAuditInfo = (CreateProcessEventAuditInfo)eAuditInfo;
			WorkflowRequester requester = cpeAuditInfo.getRequester();
			// Process creation is the only case that builds a ProcessParticipant rather than an
			// ActivityParticipant, and it reads getRequester instead of getSource.
			ProcessParticipant participant = null;
			if (requester != null) {
				participant = new ProcessParticipant(requester.getDistinguishedName(), requester.getId(), requester.getType());
			}
			eAudit = new CreateProcessEventAudit(participant);
		}else if (eAuditInfo instanceof ParticipantResolveFailureEventAuditInfo) {
			ParticipantResolveFailureEventAuditInfo prfeAuditInfo = (ParticipantResolveFailureEventAuditInfo)eAuditInfo;
			RuntimeParticipant requester = prfeAuditInfo.getParticipant();
			ActivityParticipant participant = null;
			if (requester != null) {
				participant = new ActivityParticipant(requester.getDistinguishedName(), requester.getId(), requester.getType());
			}
			eAudit = new ParticipantResolveFailureEventAudit(participant);
		}else if (eAuditInfo instanceof PasswordPickupEventAuditInfo) {
			PasswordPickupEventAuditInfo ppeAuditInfo = (PasswordPickupEventAuditInfo)eAuditInfo;
			WorkflowRequester requester = ppeAuditInfo.getSource();
			ActivityParticipant participant = null;
			if (requester != null) {
				participant = new ActivityParticipant(requester.getDistinguishedName(), requester.getId(), requester.getType());
			}
			eAudit = new PasswordPickupEventAudit(participant);
		}else if (eAuditInfo instanceof StateEventAuditInfo) {
			StateEventAuditInfo seAuditInfo = (StateEventAuditInfo)eAuditInfo;
			// State changes carry no participant, only the old and new state values.
			eAudit = new StateEventAudit(seAuditInfo.getOldState(), seAuditInfo.getNewState());
		}else if (eAuditInfo instanceof TimeoutEventAuditInfo) {
			TimeoutEventAuditInfo teAuditInfo = (TimeoutEventAuditInfo)eAuditInfo;
			RuntimeParticipant requester = teAuditInfo.getParticipant();
			ActivityParticipant participant = null; 
			if (requester != null) {
				participant = new ActivityParticipant(requester.getDistinguishedName(), requester.getId(), requester.getType());
			}  
			eAudit = new TimeoutEventAudit(participant);
		}else{
			// Any unrecognised audit subtype falls back to an empty DataEventAudit, so the common
			// fields below are still filled in and eAudit is never null.
			eAudit = new DataEventAudit();
		}
		
		// These five shared fields (id, timestamp, event type, activity id, process id) are copied
		// after the type dispatch, so every branch gets them without repeating the code.
		eAudit.setId(eAuditInfo.getId());
		eAudit.setTimeStamp(eAuditInfo.getTimeStamp());
		eAudit.setEventType(eAuditInfo.getEventType());
		eAudit.setActivityId(eAuditInfo.getActivityID());
		eAudit.setProcessId(eAuditInfo.getProcessID());
		
		return eAudit;
	}
	
}
