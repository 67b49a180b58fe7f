/*
 * Declares the remote operations on workflow requests: reading processes, activities, assignments
 * and their histories; acting on assignments by completing, deferring, delegating, locking or
 * unlocking them; completing activities; aborting or cancelling processes; auditing events; and
 * serving RFI forms. Every method takes the caller's AuthenticationObject first and declares
 * RemoteException and ApplicationException. Processes, activities and assignments are mostly
 * identified by long ids, and reads return workflow model types or plain Collection, List and Map
 * values.
 */
package com.ibm.itim.apps.ejb.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.WorkflowQuery;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.ActivityResult;
import com.ibm.itim.workflow.model.Assignment;
import com.ibm.itim.workflow.model.EventAudit;
import com.ibm.itim.workflow.model.WorkflowProcess;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.ejb.EJBObject;

/**
 * Remote interface of the request manager session bean: workflow processes, activities and assignments.
 */
public interface RequestManager extends EJBObject {

	public boolean isViewRequestDataAllowed(AuthenticationObject authObj, long processId) throws RemoteException, ApplicationException, AppProcessingException;

	public DistinguishedName getOwner(AuthenticationObject authObj) throws RemoteException, ApplicationException;

	/**
	 * getWorkflowQuery and setWorkflowQuery take no id, only the AuthenticationObject, and both
	 * declare AppProcessingException.
	 */
	public WorkflowQuery getWorkflowQuery(AuthenticationObject authObj) throws RemoteException, ApplicationException, AppProcessingException;

	public void setWorkflowQuery(AuthenticationObject authObj, WorkflowQuery query) throws RemoteException, ApplicationException, AppProcessingException;

	/**
	 * The getActivity overloads narrow the lookup step by step: a process id alone, then an
	 * activity name as well, then an int instance number as well.
	 */
	public Activity getActivity(AuthenticationObject authObj, long processId) throws RemoteException, ApplicationException;

	public Activity getActivity(AuthenticationObject authObj, long processId, String activityName) throws RemoteException, ApplicationException;

	public Activity getActivity(AuthenticationObject authObj, long processId, String activityName, int instanceNumber) throws RemoteException, ApplicationException;

	public Activity getAssignmentsActivity(AuthenticationObject authObj, long processId) throws RemoteException, ApplicationException;

	public Assignment getAssignment(AuthenticationObject authObj, long assignId) throws RemoteException, ApplicationException;

	/**
	 * These five return a WorkflowProcess. getActivityContainer and getParentProcess take an
	 * activity id, and the other three take a process id.
	 */
	public WorkflowProcess getActivityContainer(AuthenticationObject authObj, long activityId) throws RemoteException, ApplicationException;

	public WorkflowProcess getExpiredChangePasswordWorkflowProcess(AuthenticationObject authObj, long processId) throws RemoteException, ApplicationException;

	public WorkflowProcess getParentProcess(AuthenticationObject authObj, long activityDBId) throws RemoteException, ApplicationException;

	public WorkflowProcess getRootProcess(AuthenticationObject authObj, long processId) throws RemoteException, ApplicationException;

	public WorkflowProcess getWorkflowProcess(AuthenticationObject authObj, long processId) throws RemoteException, ApplicationException;

	/**
	 * The arguments arrive as an untyped Object array, so the compiler does not check their number
	 * or types. The result is a primitive int.
	 */
	public int getDeferralDays(AuthenticationObject authObj, Object[] args) throws RemoteException, ApplicationException;

	/**
	 * The second overload adds a process name String to the same call.
	 */
	public Collection getActiveProcesses(AuthenticationObject authObj) throws RemoteException, ApplicationException;

	public Collection getActiveProcesses(AuthenticationObject authObj, String processName) throws RemoteException, ApplicationException;

	public Collection getActivities(AuthenticationObject authObj, long processId) throws RemoteException, ApplicationException;

	public Collection getActivitySubProcesses(AuthenticationObject authObj, long processId) throws RemoteException, ApplicationException, AppProcessingException;

	/**
	 * Declares EnroleAuthorizationException rather than AuthorizationException, as getRFIForm and
	 * cancel also do.
	 */
	public Collection getAssignments(AuthenticationObject authObj, long activityDBId) throws RemoteException, ApplicationException, EnroleAuthorizationException;

	public Collection getChildrenProcesses(AuthenticationObject authObj, long processId) throws RemoteException, ApplicationException;

	public Collection getPotentialOwners(AuthenticationObject authObj, long activityId) throws RemoteException, AuthorizationException, ApplicationException;

	public Collection getProcessDetails(AuthenticationObject authObj, long processId) throws RemoteException, ApplicationException, AppProcessingException;

	public Collection getRequesterPendingRequests(AuthenticationObject authObj) throws RemoteException, ApplicationException;

	public List getActivityHistory(AuthenticationObject authObj, long processId) throws RemoteException, ApplicationException;

	public List getAssignmentInputParameters(AuthenticationObject authObj, long assignDBId) throws RemoteException, ApplicationException;

	public List getProcessHistory(AuthenticationObject authObj, long processId) throws RemoteException, ApplicationException;

	public List getProcessHistoryEW(AuthenticationObject authObj, long processId) throws RemoteException, ApplicationException;

	/**
	 * getActionTextFromActivityDefinition is overloaded to take either an activity definition name
	 * and a process name as strings, or a single process id.
	 */
	public Map getActionTextFromActivityDefinition(AuthenticationObject authObj, String adName, String processName) throws RemoteException, ApplicationException;

	public Map getActionTextFromActivityDefinition(AuthenticationObject authObj, long processId) throws RemoteException, ApplicationException;

	/**
	 * getRFIForm takes a Map of form parameters and a Locale and returns a Map. Its counterpart
	 * submitRFIForm takes a Map of responses, returns void, and declares no
	 * AppProcessingException.
	 */
	public Map getRFIForm(AuthenticationObject authObj, String adName, long id, Map formParams, Locale locale) throws RemoteException, ApplicationException, AppProcessingException, EnroleAuthorizationException;

	public void abortExpiredChangePasswordProcess(AuthenticationObject authObj, long processId) throws RemoteException, ApplicationException;

	public void abortProcess(AuthenticationObject authObj, long processId) throws RemoteException, ApplicationException;

	public void auditActivityEvent(AuthenticationObject authObj, long activityId, EventAudit event) throws RemoteException, ApplicationException;

	public void auditProcessEvent(AuthenticationObject authObj, long processId, EventAudit event) throws RemoteException, ApplicationException;

	/**
	 * Unlike abortProcess, cancel declares AppProcessingException and
	 * EnroleAuthorizationException.
	 */
	public void cancel(AuthenticationObject authObj, long processId) throws RemoteException, ApplicationException, AppProcessingException, EnroleAuthorizationException;

	/**
	 * The two completeActivity overloads differ in their long argument, a process id in one and an
	 * activity id in the other, and the second also passes an ActivityResult.
	 */
	public void completeActivity(AuthenticationObject authObj, long processId) throws RemoteException, ApplicationException;

	public void completeActivity(AuthenticationObject authObj, long activityId, ActivityResult result) throws RemoteException, ApplicationException;

	/**
	 * The assignment actions completeAssignment, defer, delegate, lock and unlock each take an
	 * assignment id and declare AuthorizationException.
	 */
	public void completeAssignment(AuthenticationObject authObj, long assignId) throws RemoteException, AuthorizationException, ApplicationException;

	public void completeAssignment(AuthenticationObject authObj, long assignId, ActivityResult result) throws RemoteException, AuthorizationException, ApplicationException;

	/**
	 * Besides the assignment id, defer takes a number of days as an int and a reason String.
	 */
	public void defer(AuthenticationObject authObj, long assignId, int days, String reason) throws RemoteException, AuthorizationException, ApplicationException;

	public void delegate(AuthenticationObject authObj, long assignId, DistinguishedName delegate) throws RemoteException, AuthorizationException, ApplicationException;

	public void lock(AuthenticationObject authObj, long assignId) throws RemoteException, AuthorizationException, ApplicationException;

	public void setActivityResult(AuthenticationObject authObj, long actId, ActivityResult actResult) throws RemoteException, ApplicationException;

	public void submitRFIForm(AuthenticationObject authObj, String adName, long actId, Map responses) throws RemoteException, ApplicationException;

	public void unlock(AuthenticationObject authObj, long assignId) throws RemoteException, AuthorizationException, ApplicationException;
}
