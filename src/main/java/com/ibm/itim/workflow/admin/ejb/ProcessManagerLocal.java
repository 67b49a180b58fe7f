package com.ibm.itim.workflow.admin.ejb;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.WorkflowDefinitionException;
import com.ibm.itim.workflow.engine.WorkItemManagerException;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.RelevantDataItem;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.EventAuditInfo;
import com.ibm.itim.workflow.model.type.ICallback;
import com.ibm.itim.workflow.model.type.ProcessData;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.RuntimeParticipant;
import com.ibm.itim.workflow.model.type.SystemProcessData;
import com.ibm.itim.workflow.model.type.WorkItemInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;

import java.util.Collection;
import java.util.List;

import javax.ejb.EJBLocalObject;

/**
 * This local interface gives access to the process manager carried by the
 * <code>ProcessManagerBean</code>, which is a stateless session bean.
 * 
 * <p>
 * Although the in/out parameters of this interface are actually entity beans
 * and objects, they are passed directly as the entity beans and objects. They
 * are valid in the <strong>local</strong> JVM environment as long as there is
 * no transaction rolling back.
 * 
 */
public interface ProcessManagerLocal extends EJBLocalObject
{	
	/**
	 * @param state
	 *                state string of the final state for the process. Examples:
	 *                <code>Open.Running.Ready</code>, or
	 *                <code>Closed.Completed</code>. Can use <code>%</code> as
	 *                wildcard, for example <code>Open%</code>.
	 * @return collection of <code>Process</code> entity beans.
	 */
	public Collection getProcesses(String state);

	/**
	 * Runs an SQL query for process instances and returns the process
	 * information that was looked up.
	 * @param sSQL the SQL Query
	 * @param sortColName the sort column name
	 * @return returns a collection containing process information that was
	 * looked up.
	 */
	public abstract Collection getProcesses(String sSQL, String sortColName);

	/**
	 * @return collection of active (running) process instances
	 */
	public Collection getActiveProcesses();

	/**
	 * return all active orphan processes started by the requester specified
	 * by the DistinguishedName.
	 * An active process is one of the process instances with state "Open%"
	 * excluding those of "Open.Deferred".
	 * @param dn DN of the requester whose active processes will be returned
	 * @return a collection of the String representation of process IDs of
	 * active orphan processes started by the specified person
	 */
	public Collection getActiveProcesses(DistinguishedName dn);

	/**
	 * return all active (running) processes started by the specific requester.
	 * An active process is one of the process instances with state "Open%"
	 * excluding those of "Open.Deferred".
	 * @param tenant tenant DN
	 * @return a collection of the String representation of process IDs of
	 * active (running) processes started by the specified person
	 */
	public Collection getActiveProcesses(String tenant);

	/**
	 * @param id
	 *                process id
	 * @return collection of process IDs of sub-processes directly invoked by
	 *         the process
	 */
	public Collection getSubProcesses(long id);

	/**
	 * @param id
	 *                process (i.e. process instance) id
	 * @return summarized information of the process
	 */
	public ProcessInfo getProcessInfo(long id);

	/**
	 * @param id
	 *                process id
	 * @return a <code>ProcessDefinition</code> describing the process
	 */
	public ProcessDefinition getProcessDefinition(long id);

	/**
	 * @param tenantDN
	 *                tenant DN
	 * @param id
	 *                process definition id
	 * @return a <code>ProcessDefinition</code> describing the process
	 */
	public ProcessDefinition getProcessDefinition(
			DistinguishedName tenantDN, String id);

	/**
	 * @param processId
	 *                process id
	 * @return collection of init parameters
	 */
	public Collection getInitialUserData(long processId);

	/**
	 * @param processId
	 *                process id
	 * @return root process
	 */
	public WorkflowProcess getRootProcess(long processId);

	/**
	 * @param id
	 *                process id
	 * @return collection of ProcessHistory
	 */
	public Collection getProcessHistory(long id);

	/**
	 * @param id
	 *                process id
	 * @param type
	 *                event type of an activity
	 * @return collection of ProcessHistory
	 */
	public Collection getProcessHistory(long id, String type);
	
	/**
	 * Returns a list of Strings that are the names of attributes that
	 * changed and what their new values are.
	 * @param id
	 * @return collection of History computed on EventWindow
	 */

	public List getProcessHistoryEW(String id);
	
	/**
	 * @param processId
	 *                process id
	 * @param activityId
	 *                activity id
	 * @return collection of ids of sub-processes invoked by the activity
	 */
	public Collection getSubprocessesForActivity(long processId,
			long activityId);

	/**
	 * Get the entire list of activities for a process instance that have been
	 * or are running.
	 * 
	 * @param processId
	 *                process id
	 * @param activityId
	 *                activity id
	 * @param eventType
	 *                the type of ProcessHistory event to extract the
	 *                information from. Currently only
	 *                2(commint::ACTIVITY_ENTERED) or 3
	 *                (commint::ACTIVITY_TERMINATED) makes sense.
	 * @return Collection of ActivityLog.
	 */
	public Collection getActivityLog(long processId, long activityId,
			String eventType);

	/**
	 * Get all the activities that have a specific activity defintion id.
	 * 
	 * @param processId
	 *                the parent process that spawned the activitydefId
	 * @param activityDefId
	 *                activity definition id
	 * @return collection of matching activities with IDs.
	 */
	public Collection getActivities(long processId, String activityDefId);

	/**
	 * Retrieves all activities for that process that have an associated
	 * workflow and then it looks in the WorkflowProcess table to get the short
	 * workflow information from the WFRef column. e.g. EXT1
	 * @param processId the process id
	 * @return the collection of activities with a workflow associated
	 * to a process instance.
	 */
	public Collection getActivitiesWithWorkflow(long processId);

	/**
	 * Retrieve information about an activity.
	 * 
	 * @param id
	 *                activity id
	 * @return detailed information of the activity
	 */
	public ActivityInfo getActivityInfo(long id);

	/**
	 * @param id
	 *                activity id
	 * @param sync
	 *                synchronized flag
	 * @return detailed information of the activity
	 */
	public ActivityInfo getActivityInfo(long id, boolean sync);

	/**
	 * @param activityId
	 *                activity id
	 * @param status
	 *                updated with the value
	 * @param comment
	 *                updates the activity comment
	 */
	public void updateActivityResult(long activityId, String status, String comment); 

	/**
	 * Retrieve information about an activity's participant.
	 * 
	 * @param id
	 *                activity id
	 * @return activity's participant
	 */
	public RuntimeParticipant getActivityParticipant(long id);

	/**
	 * @param processId
	 *                process id
	 * @return collection of data
	 */
	public Collection getProcessData(long processId);

	/**
	 * get a named data item of a process
	 * 
	 * @param processId
	 *                process id
	 * @param name
	 *                data name
	 * @return data item
	 */
	public RelevantDataInfo getProcessData(long processId, String name);

	/**
	 * @param processId
	 *                process id
	 * @return CommonName of the process's person on which the process acts
	 */
	public String getRequesteeCommonName(long processId);

	/**
	 * @param processId
	 *                process id
	 * @return CommonName of the process's subject
	 */
	public String getSubjectCommonName(long processId);

	/**
	 * Abort all processes belonging to the specified tenant.
	 */
	public void abortTenantProcesses(String tenantId);

	/**
	 * Abort a process.
	 * 
	 * @param id
	 *                process id
	 */
	public void abortProcess(long id);

	/**
	 * @param workItemId
	 *                workitem id
	 * @return detailed information of the work item
	 */
	public WorkItemInfo getWorkItem(long workItemId);

	/**
	 * Count the work items of a specific user
	 * 
	 * @param userDn
	 *                DN of the user
	 * @return an <code>Integer</code> for the size of user's worklist
	 */
	public Integer getWorkListSize(String userDn);

	/**
	 * Get work items of a user that are assigned to the user individually but
	 * not to groups the user belongs to.
	 * 
	 * @param userDn
	 *                DN of the future owner of the work items
	 * @return collection of work items
	 */
	public Collection getWorkList(String userDn);

	/**
	 * Get the user's work list grouped according to each activity category (ex:
	 * personal, provisioning, etc)
	 * 
	 * @param userDn
	 *                DN of the user
	 * @return grouped work list
	 */
	public Collection getGroupedWorkList(String userDn);

	/**
	 * Complete a specific manual activity assigned to the current engine for a
	 * specific process instance.
	 * 
	 * @param callbackHandler
	 *                the requester completing the activity
	 * @param workItem
	 *                the workItem value object, with or without the callback
	 *                object in the context.
	 * @param processCompletion
	 *                the processCompletion value object
	 */
	public void completeManualActivity(WorkflowRequester callbackHandler,
			WorkItemInfo workItem, ProcessResult processCompletion);

	/**
	 * Complete a specific activity running as a separate XPDL application for a
	 * specific process instance.
	 * 
	 * @param processId
	 *                the process id
	 * @param processResult
	 *                the process result value object
	 */
	public void completePendingActivity (long processId, ProcessResult processResult);

	/**
	 * Same as the two-argument form, but also takes the activity id, so the caller names the
	 * pending activity to complete instead of giving only the process id.
	 */
	public void completePendingActivity (long processId, long activityId, ProcessResult processResult);

	/**
	 * Start a new system process and assign static scheduling.. Scheduling is
	 * applicable to system redo process
	 * 
	 * @param callbackHandler
	 *                the callback handler
	 * @param systemProcessData
	 *                the process data value object
	 * @return the Workflow ProcessID
	 * @throws WorkflowDefinitionException
	 *                 if the process definition is not found.
	 */
	public long createSystemProcess(WorkflowRequester callbackHandler,
			SystemProcessData systemProcessData)
			throws WorkflowDefinitionException;

	/**
	 * Start a system process, new process or redo process
	 * 
	 * @param callbackHandler
	 *                the callback handler
	 * @param processData
	 *                the process data value object
	 * @return the Workflow ProcessID
	 * @throws WorkflowDefinitionException if the process definition is not found.
	 */
	public long createProcess(WorkflowRequester callbackHandler,
			ProcessData processData) throws WorkflowDefinitionException;

	/**
	 * Start a process, new process or redo process
	 * 
	 * @param callbackHandler
	 *                the callback handler
	 * @param processData
	 *                the process data value object
	 * @param queueProcess
	 *                whether to queue the process for asynchronous processing
	 * @param callback
	 *                callback for asynchronous processing completion
	 * @return the Workflow ProcessID
	 * @throws WorkflowDefinitionException if the process definition is not found.
	 */
	public long createProcess(WorkflowRequester callbackHandler,
			ProcessData processData, boolean queueProcess, ICallback callback)
			throws WorkflowDefinitionException;

	
	/**
	 * Start a wokrflow process, new process or redo process
	 * @param callbackHandler the callback handler
	 * @param processData the process data value object
	 * @return ProcessInfo the value object containing process information.
	 * @throws WorkflowDefinitionException if the process definition is not found.
	 */
	public ProcessInfo createWorkflowProcess(
			WorkflowRequester callbackHandler, ProcessData processData)
			throws WorkflowDefinitionException;

	/**
	 * Records a password pick-up for one work item, given its process, activity and work item ids.
	 * The working user is passed as a DN string, while the lock, unlock and delegate methods below
	 * take DistinguishedName objects.
	 */
	public void logPasswordPickUp(String workingUserDN,
			long processId, long activityId, long workItemId);
    /**
     * Set the workflow context when an extended workflow is implemented
     * 
     * @param processId the process id
     * @param relevantDataItems a Vector of relevantDataItem data
     */
    public void setProcessContext(long processId, Collection relevantDataItems);

    /** 
     * Set the workflow context when an extended workflow is implemented
     * @param processId the process id
     * @param relevantDataItems a single relevantDataItem
     */
    public void setProcessContext(long processId, RelevantDataItem relevantDataItems);

    /***
     * Find an activity based on a zero based index.
     */
    public Activity getActivity(long processId, String defID);
    /**
     * Overload with an int count that chooses among the activities in the process sharing
     * definition id defID. The two-argument form above has no such selector.
     */
    public Activity getActivity(long processId, String defID, int count);

    /**
     * Records the audit event described by the EventAuditInfo value object. It declares no checked
     * exception, so a failure reaches the caller only as an unchecked exception.
     */
    public void auditEvent(EventAuditInfo eventInfo);

    /**
     * Work item locking and delegation. Each method takes the work item id and DistinguishedName
     * objects rather than DN strings. Failure is reported through WorkItemManagerException, unlike
     * most methods in this interface, which declare no exception.
     */
    public void unlockWorkItem(long workItemId, DistinguishedName dn) throws WorkItemManagerException;
    public void lockWorkItem(long workItemId, DistinguishedName dn) throws WorkItemManagerException;
    /**
     * Moves the work item from fromDn to toDn. The signature requires both DNs, so the caller must
     * know the current holder as well as the new one.
     */
    public void delegateWorkItem(long workItemId, DistinguishedName fromDn, DistinguishedName toDn) throws WorkItemManagerException;
    /**
     * Takes the same activity id as WorkflowSearchManager.getAssignments. That method returns one
     * Assignment per work item of the activity, joined to its activity and process rows, and
     * returns an empty collection when there are none. Unlike it, this method declares no
     * exception.
     */
    public Collection getAssignments(long activityId);
    /**
     * Postpones one work item by deferTime. Like the lock methods, it reports failure through
     * WorkItemManagerException.
     */
    public void defer(long workItemID, int deferTime) throws WorkItemManagerException;
    /**
     * Lists the owners of a single work item, keyed by work item id. getAssignments above is keyed
     * by activity id and declares no exception.
     */
    public Collection getOwners(long workItemId) throws WorkItemManagerException;
    /**
     * getWorkList, per its comment, leaves out items assigned through groups. This variant instead
     * takes a group name and a search text to narrow the list. The user is given as a DN string.
     */
    public Collection getWorkListInGroup(String userDn, String groupName, String searchText);
}
