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

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * Remote view of the workflow engine. Every method can throw RemoteException, on top of any
 * workflow exception it declares.
 */
public interface ProcessManager extends EJBObject {

	/**
	 * Retrieve list of processes
	 * <p>
	 * Returns list of any active or completed process.
	 * 
	 * @param processType -
	 *            Type of process
	 * @return processList - List of processes (ProcessInfo)
	 * @see ProcessInfo
	 */
	public Collection getProcesses(String processType) throws RemoteException;

	/**
	 * Retrieve list of processes
	 * <p>
	 * Returns list of available/running processes.
	 * 
	 * @param owner -
	 *            Subject possessing work
	 * @param processType -
	 *            Type of process
	 * @return processList - List of processes (ProcessInfo)
	 * @see ProcessInfo
	 */
	public Collection getProcesses(String owner, String processType)
			throws RemoteException;

	/**
	 * Retrieve list of active processes
	 * <p>
	 * Returns list of available/running processes.
	 * 
	 * @return processList - List of processes (ProcessInfo)
	 * @see ProcessInfo
	 */
	public Collection getActiveProcesses() throws RemoteException;

	/**
	 * Retrieve list of active processes for individual
	 * <p>
	 * Returns list of available/running processes for requested individual
	 * 
	 * @param owner -
	 *            Subject possessing work
	 * @return processList - List of processes (ProcessInfo)
	 * @see ProcessInfo
	 */
	public Collection getActiveProcesses(DistinguishedName owner)
			throws RemoteException;

	/**
	 * Retrieve list of active processes
	 * <p>
	 * Returns list of available/running processes for given organization.
	 * 
	 * @return processList - List of processes (ProcessInfo)
	 * @see ProcessInfo
	 */
	public Collection getActiveProcesses(String organization)
			throws RemoteException;

	/**
	 * Retrieve List of subprocesses associated with provided process.
	 * 
	 * @param processId -
	 *            Process identifier
	 * @return processList - List of processes (ProcessInfo)
	 * @see ProcessInfo
	 */
	public Collection getSubProcesses(long processId) throws RemoteException;

	/**
	 * Retrieve process information.
	 * 
	 * @param processId -
	 *            Process identifier
	 * @return process - Process information
	 * @see ProcessInfo
	 */
	public ProcessInfo getProcessInfo(long processId) throws RemoteException;

	/**
	 * Retrieve process definition details for recursive process
	 * 
	 * @param processId -
	 *            process identifier
	 * @see ProcessDefinition
	 */
	public ProcessDefinition getProcessDefinition(long processId)
			throws RemoteException;

	/**
	 * Retrieve process definition details for created process.
	 * 
	 * @param requester -
	 *            Execution requester (void - system process)
	 * @param processName -
	 *            Name of process to execute
	 * @see ProcessDefinition
	 */
	public ProcessDefinition getProcessDefinition(DistinguishedName requester,
			String processName) throws RemoteException;

	/**
	 * Retrieve process data used to initiate process.
	 * 
	 * @param processId -
	 *            process identifier
	 * @return processDataList - Relevant Data (RelvantDataItem)
	 * @see RelevantDataItem
	 */
	public Collection getInitialUserData(long processId)
			throws RemoteException;

	/**
	 * Retrieve top level (recursive) process details
	 * 
	 * @param processId -
	 *            process identifier
	 * @return process - WorkflowProcess
	 * 
	 * @see WorkflowProcess
	 */
	public WorkflowProcess getRootProcess(long processId) throws RemoteException;

	/**
	 * 
	 * Return process activity state changes
	 * 
	 * @param processId -
	 *            Process identifier
	 * @return processHistory - Process history information for activities
	 *         (ProcessHistoryInfo)
	 * @see ProcessHistoryInfo
	 */

	public Collection getProcessHistory(long processId)
			throws RemoteException;

	/**
	 * 
	 * Return process activity state changes for specific activity
	 * 
	 * @param processId -
	 *            Process identifier
	 * @param logId -
	 *            Internal identifier
	 * @return processHistory - Process history information for activities
	 *         (ProcessHistoryInfo)
	 * @see ProcessHistoryInfo
	 */
	public Collection getProcessHistory(long processId, String logId)
			throws RemoteException;

	/**
	 * 
	 * Return Subprocess information related to provided activity
	 * 
	 * @param processId -
	 *            Parent process identifier
	 * @param activityId -
	 *            Activity identifier
	 * @see IProcess
	 */
	public Collection getSubprocessesForActivity(long processId, long activityId)
			throws RemoteException;

	/**
	 * Retrieve activity log information.
	 * 
	 * @param activityId -
	 *            Activity identifier
	 * @param mode -
	 *            Logging mode
	 */
	public Collection getActivityLog(long processId, long activityId, String mode)
			throws RemoteException;

	/**
	 * 
	 * Return list of activities for provided process
	 * 
	 * @param processId -
	 *            Process identifier
	 * @param processState -
	 *            the state required matching activities
	 * @return activityList - Returned activities
	 * @see IActivity
	 */

	public Collection getActivities(long processId, String processState) throws RemoteException;

	/**
	 * 
	 * Return list of activities for provided process, including workflow
	 * details.
	 * 
	 * @param processId -
	 *            Process identifier
	 * @return activityList - Returned activities
	 */
	public Collection getActivitiesWithWorkflow(long processId) throws RemoteException;

	/**
	 * 
	 * Return activity identified by provided activity identifier
	 * 
	 * @param activityId -
	 *            Activity identifier
	 */
	public ActivityInfo getActivityInfo(long activityId) throws RemoteException;

	/**
	 * 
	 * Return activity identified by provided activity identifier
	 * 
	 * @param activityId -
	 *            Activity identifier
	 * @param wfOn -
	 *            whether to include workflow
	 */
	public ActivityInfo getActivityInfo(long activityId, boolean wfOn)
	throws RemoteException;

	/**
	 * 
	 * Update activity result with provided information
	 * 
	 * @param activityId -
	 *            Activity identifier
	 * @param result -
	 *            Activity result
	 * @param message -
	 *            Optional activity message
	 * 
	 * @see ActivityInfo.COMPLETED
	 * @see ActivityInfo.FAILURE
	 */
	public void updateActivityResult(long activityId, String result,
			String message) throws RemoteException;

	/**
	 * Retrieve Workflow Participant information
	 * 
	 * @param activityId -
	 *            Execution runtime identifier
	 * @see RuntimeParticipant
	 */
	public RuntimeParticipant getActivityParticipant(long activityId)
			throws RemoteException;

	/**
	 * Retrieve process data associated with process
	 * 
	 * @param processId -
	 *            Process identifier
	 * @return processDataList - Associated process data items
	 * @see RelevantDataInfo
	 */
	public Collection getProcessData(long processId) throws RemoteException;

	/**
	 * Retrieve effected process data
	 * 
	 * @param processId - The processId
	 * @param dataName - The data name
	 */
	public RelevantDataInfo getProcessData(long processId, String dataName)
	throws RemoteException;
	
	/**
	 * Retrieve Requestee Common Name for given process
	 * 
	 * @param processId - The processId
	 */
	public String getRequesteeCommonName(long processId) throws RemoteException;

	/**
	 * Retrieve Subject Common Name for given process
	 * 
	 * @param processId - The processId
	 */
	public String getSubjectCommonName(long processId) throws RemoteException;
	
	/**
	 * remove all processes/tasks belonging to provided tenant
	 * 
	 * @param tenantId -
	 *            Tenant identifying process ownership
	 */
	public void abortTenantProcesses(String tenantId)
			throws RemoteException;

	/**
	 * remove process from engine
	 * 
	 * @param processId -
	 *            the process to abort
	 */
	public void abortProcess(long processId) throws RemoteException;
	
	/**
	 * Retrieve workitem associated with provided workitem identifier
	 * 
	 * @param wid -
	 *            Workitem identifier
	 * @return workItem -
	 * @see WorkItemInfo
	 * @see WorkItem
	 */
	public WorkItemInfo getWorkItem(long wid) throws RemoteException;

	/**
	 * Return worklist size for provide owner
	 * 
	 * @param userDN -
	 *            Work item owner
	 */
	public Integer getWorkListSize(String userDN)
			throws RemoteException;

	/**
	 * Return list of available activity work items for provided user
	 * 
	 * @param userDN -
	 *            Distinguished name of user owning requested list.
	 * @return WorkList - list of work item objects
	 */
	public Collection getWorkList(String userDN)
			throws RemoteException;

	/**
	 * Return list of available activity work items for provided user, group by
	 * process-activity
	 * 
	 * @param userDN -
	 *            Distinguished name of user owning requested list.
	 * @return WorkList - list of work item objects
	 */
	public Collection getGroupedWorkList(String userDN)
			throws RemoteException;

	/**
	 * Complete provided activity work item with provided ProcessResult
	 * 
	 * @param requester -
	 *            requester completing the work item
	 * @param wInfo -
	 *            work item to complete
	 * @param userResults -
	 *            ProcessResult result to populate to activity
	 */
	public void completeManualActivity(WorkflowRequester requester,
			WorkItemInfo wInfo,
			ProcessResult userResults) throws RemoteException;

	/**
	 *  sets the status to complete and populates the results as well
	 *  call this from async component
	 * @param activID
	 * @param processResult
	 * @throws RemoteException
	 */
	public void completePendingActivity(long activID, ProcessResult processResult) throws RemoteException;

	/**
	 * call this from synch component
	 * @param activID
	 * @param rootprocId
	 * @param processResult
	 * @throws RemoteException
	 */
	public void completePendingActivity(long activID, long rootprocId, ProcessResult processResult) throws RemoteException;

	/**
	 * Creates a system process
	 */
	public long createSystemProcess(WorkflowRequester requester, SystemProcessData systemData)
	throws WorkflowDefinitionException, 
	 RemoteException;

	/**
	 * Creates process
	 */
	public long createProcess(WorkflowRequester requester, ProcessData userData)
	throws WorkflowDefinitionException, 
	 RemoteException;


	/**
	 * Same inputs as createProcess, but returns the full ProcessInfo instead of only the new
	 * process id.
	 */
	public ProcessInfo createWorkflowProcess(WorkflowRequester requester, ProcessData userData)
	throws WorkflowDefinitionException, RemoteException;
	/**
	 * Creates process
	 */
	public long createProcess(WorkflowRequester requester, ProcessData userData, boolean async, ICallback callback)
	throws WorkflowDefinitionException,  RemoteException;

	/**
	 * Place a record into the audit log to indicate that a user picked a
	 * password.
	 * 
	 * @param userid -
	 *            the user being processed
	 * @param processId -
	 *            parent process for the given activity
	 * @param activityId -
	 *            the activity
	 * @param workItemId -
	 *            the work item
	 */
	public void logPasswordPickUp(String userid, long processId, long activityId, long workItemId)
	throws RemoteException;

	/**
	 * return all the workItems associated with the input process
	 * 
	 * @param process The input process id
	 */
	public Collection getAssignments(long process) throws RemoteException;
	
	/**
	 * Set process context data for provided runtime process
	 * 
	 * @param processId - Process identifier - list of data items
	 */
	public void setProcessContext(long processId,
			Collection processContextData) throws RemoteException;

	/**
	 * Set process context data for provided runtime process
	 * 
	 * @param processId - Process identifier - data item
	 */
	public void setProcessContext(long processId, RelevantDataItem changedItem)
	throws RemoteException;

	/**
	 * Retrieve latest activity object 
	 * 
	 * @param processId - Process identifier
	 * @param name - processName 
	 * 
	 * @see Activity
	 */
	public Activity getActivity(long processId, String name) throws RemoteException;
	
	/**
	 * Retrieve activity object for provided occurrence
	 * 
	 * @param processId - Process identifier
	 * @param name - processName 
	 * @param occurrence - Recurrence activity to retrieve
	 * 
	 * @see Activity
	 */
	public Activity getActivity(long processId, String name, int occurrence) throws RemoteException;

	/**
	 * Audit an event.
	 * @param eventInfo Information about the event that occurred.
	 * @throws RemoteException An unexpected error occurred.
	 */
	public void auditEvent(EventAuditInfo eventInfo)
	throws RemoteException;

	/**
	 * Unlocks the work item with the given work item ID.  
	 * Only the owner of the item can unlock it.
	 * @param workItemId ID of the work item to unlock.
	 * @param requesterDn DN of the user who is unlocking the work item.
	 * @throws WorkItemManagerException
	 * @throws RemoteException An unexpected error occurred.
	 */

	public void unlockWorkItem(long workItemId, DistinguishedName requesterDn)
	throws WorkItemManagerException, RemoteException;

	/**
	 * Lock a work item.
	 * 
	 * @param workItemId ID of the work item to lock.
	 * @param requesterDn DN of the user who wants to lock the work item.
	 * @throws WorkItemManagerException Some unexpected error occurred.
	 * @throws RemoteException Some unexpected error occurred.
	 */

	public void lockWorkItem(long workItemId, DistinguishedName requesterDn)
	throws WorkItemManagerException, RemoteException;

	/**
	 * Deferrs a work item for an activity.
	 * @param activityId ID of the activity to defer.
	 * @param delInMins The number of Minutes to defer the work item
	 * @throws WorkItemManagerException
	 * @throws RemoteException An unexpected error occurred.
	 */
	public void defer(long activityId, int delInMins) throws WorkItemManagerException, RemoteException;

	/**
	 * 
	 * @param workItemId The work item to delegate
	 * @param requesterDn DN of the user who is performing the delegation.
	 * @param toDn DN of the user to whom we want to delegate the work item.
	 * @throws WorkItemManagerException Some unexpected error occurred.
	 * @throws RemoteException An unexpected error occurred.
	 */
	public void delegateWorkItem(long workItemId, DistinguishedName requesterDn, DistinguishedName toDn) throws WorkItemManagerException, RemoteException;

	/**
	 * Returns the owner(s) of a work item.
	 * 
	 * @param workItemId ID of the work item whose owner we want to retrieve.
	 * @return List<DistinguishedName/> of the owner(s) of the work item.
	 * @throws WorkItemManagerException Some unexpected error occurred.
	 * @throws RemoteException Some unexpected error occurred.
	 */ 
	public Collection getOwners(long workItemId) throws WorkItemManagerException, RemoteException;
	
	/**
	 * Retrieve list of available activity work items for provided user, group by
	 * ProcessDefinitoin-activity
	 * 
	 * @param userDn -
	 *            Distinguished name of user owning requested list.
	 *            
	 * @param processDefinitionName -
	 *            ProcessDefinitoin name
	 *        
	 * @param searchValue -
	 *        the value which part of the list is extracted
	 *        
	 * @return worklist - List of work item objects
	 */
	public Collection getWorkListInGroup(String userDn, String processDefinitionName, String searchValue) 
	throws RemoteException;
	
	/**
	 * Retrieve process history for provided user.
	 * 
	 * @param userDn - Distinguished name of user
	 */
	public List getProcessHistoryEW(String userDn)
	throws RemoteException;
}
