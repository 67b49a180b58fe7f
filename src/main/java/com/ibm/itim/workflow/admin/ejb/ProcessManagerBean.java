package com.ibm.itim.workflow.admin.ejb;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.WorkflowDefinitionException;
import com.ibm.itim.workflow.engine.AsyncProcessingFailure;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflow.engine.ProcessDefFactory;
import com.ibm.itim.workflow.engine.ProcessInfoSearchManager;
import com.ibm.itim.workflow.engine.WorkItemManager;
import com.ibm.itim.workflow.engine.WorkItemManagerException;
import com.ibm.itim.workflow.engine.WorkItemStore;
import com.ibm.itim.workflow.engine.WorkflowDataMediator;
import com.ibm.itim.workflow.engine.WorkflowException;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.RelevantDataItem;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.ActivityStore;
import com.ibm.itim.workflow.model.type.AuditLog;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.EntityServiceFailure;
import com.ibm.itim.workflow.model.type.EventAuditInfo;
import com.ibm.itim.workflow.model.type.ICallback;
import com.ibm.itim.workflow.model.type.KeyManager;
import com.ibm.itim.workflow.model.type.MissingEntity;
import com.ibm.itim.workflow.model.type.PasswordPickupEventAuditInfo;
import com.ibm.itim.workflow.model.type.ProcessData;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.ProcessStore;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.RelevantDataStore;
import com.ibm.itim.workflow.model.type.RuntimeParticipant;
import com.ibm.itim.workflow.model.type.SystemProcessData;
import com.ibm.itim.workflow.model.type.WorkItemInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Manages the execution and administration of workflow processes.
 */
public class ProcessManagerBean
        implements SessionBean {
    public static PDLogger ajc$interField$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$__TRC;
    private static final String CLASS_NAME = ProcessManagerBean.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ProcessManagerBean.class);

    private SessionContext sessionCtx;

    /**
     * Constructor
     */
    public ProcessManagerBean() {
    }

    /**
     * Invoked by container on create
     */
    public void ejbCreate() throws CreateException {
    }

    /**
     * Invoked by container on activate
     */
    public void ejbActivate() {
    }

    /**
     * Invoked by container on remove
     */
    public void ejbRemove() {
    }

    /**
     * Invoked by container on passivate
     */
    public void ejbPassivate() {
    }

    /**
     * The EJB container calls this before ejbCreate and keeps the same context for the life of the
     * instance.
     */
    public void setSessionContext(SessionContext ctx) {
        sessionCtx = ctx;
    }

    /**
     * Get a collection of process (ProcessInfo objects) from the data store by the search criteria give.
     * 
     * @param sql The SQL query string
     * @return Collection a collection of ProcessInfo objects returned by query.
     */
    public Collection getProcesses(String sql) {
        // An empty sort column is passed, so this is the same search as getProcesses(sql, "").
        Collection processes = WorkflowSearchManager.getProcesses(sql, "");
        return processes;
    }

    /**
     * Get a collection of process (ProcessInfo objects) from the data store by the search criteria give
     * 
     * @param sql The SQL query string
     * @param sortColName The column name to sort the result.
     * @return Collection a collection of ProcessInfo objects returned by query.
     */
    public Collection getProcesses(String sql, String sortColName) {
        Collection processes = WorkflowSearchManager.getProcesses(sql, sortColName);
        return processes;
    }

    /**
     * Get all active processes
     * 
     * @return Collection containing ProcessInfo objects
     */
    public Collection getActiveProcesses() {
        Collection processes;
        try {
            // Null is passed as the definition name, which is the only difference from
            // getActiveProcesses(String).
            processes = ProcessStore.getInstance().findActive(null);
        } catch (EntityFailure e) {
            // Every EntityFailure in this bean is logged at DEBUG_MIN and rethrown wrapped in
            // EJBException, which an EJB container treats as a system exception and uses to roll
            // back a container-managed transaction.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActiveProcesses", e);
            throw new EJBException(e);
        }
        return processes;
    }

    /**
     * Get active processes for the given process definition name
     * 
     * @param defId The process definition name.
     * @return Collection containing ProcessInfo objects
     */
    public Collection getActiveProcesses(String defId) {
        Collection processes;
        try {
            processes = ProcessStore.getInstance().findActive(defId);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActiveProcesses", e);
            throw new EJBException(e);
        }
        return processes;
    }

    /**
     * @param parentProcessId The search criteria.
     * @return Collection a collection of subprocesses infos.
     */
    public Collection getSubProcesses(long parentProcessId) {
        Collection processes;
        try {
            processes = ProcessStore.getInstance().findByParentID(parentProcessId);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSubProcesses", e);
            throw new EJBException(e);
        }
        return processes;
    }

    /**
     * Get the process by process id
     * 
     * @param processId The process id.
     * @return ProcessInfo the process info object.
     */
    public ProcessInfo getProcessInfo(long processId) {
        ProcessInfo info;
        try {
            // Inside a workflow context the process is read through WorkflowDataMediator instead
            // of ProcessStore; the same split is used by the other read and update methods of this
            // bean.
            if (isInWorkflowContext()) {
                info = WorkflowDataMediator.getInstance().getProcessInfo(processId);
            } else {
                info = ProcessStore.getInstance().getInfo(processId);
            }
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessInfo", e);
            throw new EJBException(e);
        }
        return info;
    }

    /**
     * Get the process definition
     * 
     * @param processId The process id.
     * @return ProcessDefinition the process definition
     */
    public ProcessDefinition getProcessDefinition(long processId) {
        ProcessInfo processInfo = getProcessInfo(processId);
        ProcessDefinition processDefinition = null;
        // Null is returned when no process info is found, and also when the two-argument lookup
        // finds no factory.
        if (processInfo != null) {
            processDefinition = getProcessDefinition(processInfo.getTenantDN(), processInfo.getProcessDefID());
        }
        return processDefinition;
    }

    /**
     * Get the process definition
     * 
     * @param tenantDN The tenant dn
     * @param processDefID The process defintion id
     * @return ProcessDefinition the process definition
     */
    public ProcessDefinition getProcessDefinition(DistinguishedName tenantDN, String processDefID) {
        ProcessDefinition processDefinition = null;
        try {
            ProcessDefFactory factory = ProcessDefFactory.getInstance(tenantDN, processDefID);
            // ProcessDefFactory.getInstance may give null, in which case null is returned rather
            // than an exception.
            if (factory != null) {
                processDefinition = factory.getProcessDefinition();
            }
        } catch (WorkflowDefinitionException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessDefinition", e);
            throw new EJBException(e);
        }
        return processDefinition;
    }

    /**
     * Get the initial user data map
     * 
     * @param processID
     * @return The initial user data map
     */
    public Collection getInitialUserData(long processID) {
        Collection history;
        try {
            // Same query as getProcessHistory(processID, "PI").
            history = AuditLog.findByProcessAndType(processID, "PI");
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getInitialUserData", e);
            throw new EJBException(e);
        }
        return history;
    }

    /**
     * Returns the root process of the process hierarchy the given process belongs to.
     * 
     * @return Process the process info object for the root process.
     */
    public WorkflowProcess getRootProcess(long processId) {
        // Stays null when processId is 0, because the loop body never runs; otherwise it holds the
        // last process read, whose parent id is 0.
        WorkflowProcess process = null;
        // Walk up the parent chain until a process without a parent is reached
        for (long currentProcessId = processId; currentProcessId != 0L;
                currentProcessId = process.getParentProcessId()) {
            // The value returned by getProcessInfo is used as a WorkflowProcess, so the parent
            // chain is followed through the same lookup (mediator or store) as getProcessInfo.
            process = getProcessInfo(currentProcessId);
        }
        return process;
    }

    /**
     * @param processId The search criteria.
     * @return Collection containing the history events of the process.
     */
    public Collection getProcessHistory(long processId) {
        Collection history;
        try {
            history = AuditLog.findByProcess(processId);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessHistory", e);
            throw new EJBException(e);
        }
        return history;
    }

    /**
     * @param processId The search criteria.
     * @param eventType The event type.
     * @return Collection containing the history events of the process.
     */
    public Collection getProcessHistory(long processId, String eventType) {
        Collection history;
        try {
            history = AuditLog.findByProcessAndType(processId, eventType);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessHistory", e);
            throw new EJBException(e);
        }
        return history;
    }

    /**
     * @param processId
     * @param type
     * @return collection of activities
     */
    public Collection getActivities(long processId, String type) {
        Collection activities;
        try {
            activities = ActivityStore.getInstance().findByProcessAndType(processId, type);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActivities", e);
            throw new EJBException(e);
        }
        return activities;
    }

    /**
     * @param processId
     * @return collection of activities
     */
    public Collection getActivitiesWithWorkflow(long processId) {
        Collection activities;
        Collection subflowActivities;
        Collection flowActivities;

        try {
            // "S" is left out here because subflow activities are handled one by one below, either
            // expanded into their embedded child's activities or added back themselves.
            String[] excludedTypes = {"R", "L", "S"};
            // Only "R" and "L" are left out for embedded children, so an "S" activity inside an
            // embedded child is returned as it is and is not expanded further.
            String[] childExcludedTypes = {"R", "L"};

            // Retrieve all activities for the process except for the excluded
            // types, which include subprocess activities
            activities = new Vector<ActivityInfo>(
                    ActivityStore.getInstance().findByProcessExceptTypes(processId, excludedTypes));

            // Retrieve the subflow activities, then grab the associated
            // sub-process activities IF the sub-process is an embedded one. If
            // it is embedded add its tasks to the return collection,
            // otherwise just return the subprocess.
            subflowActivities = ActivityStore.getInstance().findByProcessAndType(processId, "S");
            Iterator i = subflowActivities.iterator();
            ActivityInfo actinfo;
            while (i.hasNext()) {
                actinfo = (ActivityInfo)i.next();
                if (actinfo.getActivityType().equals("S")) {
                    long subprocessID = actinfo.getSubProcessID();
                    // A subflow activity with subprocess id 0 is neither expanded nor added, so it
                    // does not appear in the result at all.
                    if (subprocessID != 0) {
                        ProcessInfo info = getProcessInfo(subprocessID);
                        // The process type is compared ignoring case. For an embedded child the
                        // subflow activity itself is replaced by the child's activities; otherwise
                        // the subflow activity stands for the child.
                        if (info.getProcessType().equalsIgnoreCase("EP")) {
                            // Embedded sub-flows get their activities added to
                            // the collection, except for the child excluded
                            // types
                            flowActivities = ActivityStore.getInstance().findByProcessExceptTypes(subprocessID,
                                    childExcludedTypes);
                            activities.addAll(flowActivities);
                        } else { // NOT an embedded sub-process
                            activities.add(actinfo);
                        }
                    }
                }
            }
            // the activity list has to be sorted because activities from
            // subflows are appended after the activities of this flow.
            Collections.sort((Vector)activities);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActivitiesWithWorkflow", e);
            throw new EJBException(e);
        }
        return activities;
    }

    /**
     * @param processID The process id.
     * @param activityID The search criteria.
     * @return Collection of ProcesInfo objects.
     */
    public Collection getSubprocessesForActivity(long processID, long activityID) {
        Collection processes;
        try {
            processes = ProcessStore.getInstance().findByParentActivity(processID, activityID);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSubprocessesForActivity", e);
            throw new EJBException(e);
        }
        return processes;
    }

    /**
     * @param processID The search criteria.
     * @param activityID The actiivty id.
     * @param eventType The event type.
     * @return collection of activity related events.
     */
    public Collection getActivityLog(long processID, long activityID, String eventType) {
        Collection activityEvents;
        try {
            activityEvents = AuditLog.findByActivity(processID, activityID, eventType);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActivityLog", e);
            throw new EJBException(e);
        }
        return activityEvents;
    }

    /**
     * @param id The search criteria.
     * @return ActivityInfo a ActivityInfo object contains the activity information.
     */
    public ActivityInfo getActivityInfo(long id) {
        ActivityInfo actinfo;
        try {
            if (isInWorkflowContext()) {
                actinfo = WorkflowDataMediator.getInstance().getActivityInfo(id);
            } else {
                actinfo = ActivityStore.getInstance().getInfo(true, id);
            }
        } catch (MissingEntity e) {
            // A missing activity is logged at the lower DEBUG_MID level and reported to the caller
            // as null; only service failures become EJBException.
            traceLogger.exception(Level.DEBUG_MID, CLASS_NAME, "getActivityInfo", e);
            actinfo = null;
        } catch (EntityServiceFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActivityInfo", e);
            throw new EJBException(e);
        }
        return actinfo;
    }

    /**
     * Update activity result
     * 
     * @param activityID The search criteria.
     * @param result The activity result.
     * @param resultDetail The detail information of the activity result.
     */
    public void updateActivityResult(long activityID, String result, String resultDetail) {
        try {
            ActivityInfo actinfo;
            if (isInWorkflowContext()) {
                WorkflowDataMediator dataMediator = WorkflowDataMediator.getInstance();
                actinfo = dataMediator.getActivityInfo(activityID);
                // In a workflow context the change is written back through the mediator; outside
                // it, the same two fields are set on a fresh store read and written with
                // ActivityStore.update.
                actinfo.setResult(result);
                actinfo.setResultDetail(resultDetail);
                dataMediator.update(actinfo);
            } else {
                actinfo = ActivityStore.getInstance().getInfo(true, activityID);
                actinfo.setResult(result);
                actinfo.setResultDetail(resultDetail);

                ActivityStore.getInstance().update(actinfo);
            }
        } catch (MissingEntity e) {
            // MissingEntity is handled before the general EntityFailure branch, so an absent
            // activity is only logged and the method returns normally without updating anything.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "updateActivityResult", e);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "updateActivityResult", e);
            throw new EJBException(e);
        }

    }

    /**
     * @param id The search criteria.
     * @param retry
     * @return ActivityInfo a ActivityInfo object contains the activity information.
     */
    public ActivityInfo getActivityInfo(long id, boolean retry) {
        ActivityInfo actinfo;
        try {
            if (isInWorkflowContext()) {
                actinfo = WorkflowDataMediator.getInstance().getActivityInfo(id);
            } else {
                // Same as getActivityInfo(long), except that the retry flag is passed to the
                // store; it has no effect inside a workflow context.
                actinfo = ActivityStore.getInstance().getInfo(true, id, retry);
            }
        } catch (MissingEntity e) {
            traceLogger.exception(Level.DEBUG_MID, CLASS_NAME, "getActivityInfo", e);
            actinfo = null;
        } catch (EntityServiceFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActivityInfo", e);
            throw new EJBException(e);
        }
        return actinfo;
    }

    /**
     * @param activityId The search criteria.
     * @return RuntimeParticipant object contains the activity participant information.
     */
    public RuntimeParticipant getActivityParticipant(long activityId) {
        ActivityInfo actinfo = getActivityInfo(activityId);
        ProcessInfo procinfo = getProcessInfo(actinfo.getProcessId());
        ProcessDefFactory defFactory;
        ProcessDefinition procdef;
        ActivityDefinition actdef;
        Participant p;
        try {
            defFactory = ProcessDefFactory.getInstance(procinfo.getTenantDN(), procinfo.getProcessDefID());
            procdef = defFactory.getProcessDefinition();
            // The activity definition is found by the activity's definition id within the
            // definition of the process the activity belongs to.
            actdef = procdef.getActivity(actinfo.getActivityDefId());
            p = actdef.getParticipant();
            // An activity definition without a participant gives null; otherwise the participant
            // name is turned into a DistinguishedName together with its type.
            return p == null ? null : new RuntimeParticipant(new DistinguishedName(p.getName()), p.getType());
        } catch (WorkflowDefinitionException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActivityParticipant", e,
                    "Error loading process definition " + procinfo.getProcessDefID() + ".");
            throw new EJBException(e);
        }
    }

    /**
     * Get a collection of relevant data. Not supported.
     */
    public Collection getProcessData(long processID) {
        throw new UnsupportedOperationException();
    }

    /**
     * @param processID The process id, cannnot be zero.
     * @param dataId The proces data id.
     * @return RelevantDataInfo a RelevantDataInfo object contains the process data information.
     */
    public RelevantDataInfo getProcessData(long processID, String dataId) {
        RelevantDataInfo data;
        try {
            if (isInWorkflowContext()) {
                data = WorkflowDataMediator.getInstance().getRelevantDataInfo(processID, dataId);
            } else {
                data = RelevantDataStore.getInstance().getInfo(processID, dataId);
            }
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessData", e);
            throw new EJBException(e);
        }
        return data;
    }

    public String getRequesteeCommonName(long processId) {
        return getProcessInfo(processId).getRequestee();
    }

    public String getSubjectCommonName(long processId) {
        return getProcessInfo(processId).getSubject();
    }

    /**
     * Abort all processes for a given tenant.
     * 
     * @param tenantDN The tenant DN.
     */
    public void abortTenantProcesses(String tenantDN) {
        Collection processes;
        Iterator i;
        ProcessInfo info;

        try {
            // Each process is aborted through its own execution context. An AsyncProcessingFailure
            // from one abort leaves this method as EJBException, so the remaining processes in the
            // collection are not aborted.
            processes = ProcessStore.getInstance().findActiveByTenant(tenantDN);
            i = processes.iterator();
            while (i.hasNext()) {
                info = (ProcessInfo)i.next();
                abortProcess(info.getId());
            }
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "abortTenantProcesses", e);
            throw new EJBException(e);
        }
    }

    /**
     * Abort the process through a new execution context.
     * 
     * @param processId The id of the process being aborted.
     */
    public void abortProcess(long processId) {
        ExecutionContext ctx;
        try {
            // The context is created for the given process id only; no activity id is needed to
            // abort.
            ctx = new ExecutionContext(processId);
            ctx.abortProcess();
        } catch (AsyncProcessingFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "abortProcess", e);
            throw new EJBException(e);
        }
    }

    /**
     * Get a work item by id
     * 
     * @param workItemId The id of the work item.
     * @return WorkItemInfo the work info object.
     */
    public WorkItemInfo getWorkItem(long workItemId) {
        WorkItemInfo info;
        try {
            info = WorkItemStore.getInstance().getInfo(workItemId);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getWorkItem", e,
                    "Unable to retrieve workitem " + workItemId + ".");
            throw new EJBException(e);
        }

        return info;
    }

    /**
     * get worklist for the given user.
     * 
     * @param userDN The user dn
     * @return Collection contains the worklist infos for the given user.
     */
    public Collection getWorkList(String userDN) {
        Collection workList;
        try {
            workList = WorkItemStore.getInstance().findByParticipantDN(userDN);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getWorkList", e,
                    "Unable to retrieve worklist for " + userDN + ".");
            throw new EJBException(e);
        }

        return workList;
    }

    /**
     * get grouped worklist for the given user.
     * 
     * @param userDN The user dn
     * @return Collection contains the grouped worklist infos for the given user.
     */
    public Collection getGroupedWorkList(String userDN) {
        Collection workList;
        try {
            workList = WorkItemStore.getInstance().findInGroups(userDN);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getGroupedWorkList", e,
                    "Unable to retrieve worklist for " + userDN + ".");
            throw new EJBException(e);
        }

        return workList;
    }

    /**
     * get worklist for the given user and activity did.
     * 
     * @param userDN The user dn
     * @param processDefId The process definition id
     * @param activityDefId The activity definition id
     * @return Collection contains the worklist infos for the given user and activity did.
     */
    public Collection getWorkListInGroup(String userDN, String processDefId, String activityDefId) {
        Collection workList;
        try {
            workList = WorkItemStore.getInstance().findByGroupId(userDN, processDefId, activityDefId);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getWorkListInGroup", e,
                    "Unable to retrieve worklist for " + userDN + ".");
            throw new EJBException(e);
        }

        return workList;
    }

    /**
     * get worklist size for the given user.
     * 
     * @param userDN The user dn
     * @return Integer The worklist size
     */
    public Integer getWorkListSize(String userDN) {
        Integer size;
        try {
            // The count from the store is boxed into an Integer for the remote interface.
            size = new Integer(WorkItemStore.getInstance().getNumWorksByParticipantDN(userDN));
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getWorkListSize", e,
                    "Unable to retrieve worklist for " + userDN + ".");
            throw new EJBException(e);
        }

        return size;
    }

    /**
     * completes a work item. This is the entry point for interactive activities.
     * 
     * @param requester contains the sender information (justification, etc.).
     * @param winfo The work item.
     * @param result The activity result.
     */
    public void completeManualActivity(WorkflowRequester requester, WorkItemInfo winfo, ProcessResult result) {
        // The execution context is bound to the process that owns the work item.
        ExecutionContext ctx = new ExecutionContext(winfo.getProcessID());
        ctx.completeManualActivity(requester, winfo, result);
    }

    /**
     * Completes an activity
     * 
     * @param activityID The actiivty id.
     */
    public void completePendingActivity(long activityID, ProcessResult result) {
        // A process id of 0 is passed to mean the process is not known, leaving the execution
        // context to work from the activity id alone.
        completePendingActivity(0, activityID, result);
    }

    /**
     * Completes an activity
     * 
     * @param activityID The actiivty id.
     * @param processID The process id, or 0 if not known.
     */
    public void completePendingActivity(long processID, long activityID, ProcessResult result) {
        ExecutionContext ctx = new ExecutionContext(processID, activityID);
        ctx.completePendingActivity(result);
    }

    public long createSystemProcess(WorkflowRequester requester, SystemProcessData processData)
            throws WorkflowDefinitionException {
        // SystemProcessData is passed as ordinary ProcessData, so system processes take exactly
        // the same path as createProcess.
        return createProcess(requester, processData);
    }

    /**
     * creates a process instance and executes it
     * 
     * @param requester contains the sender information (justification, etc.).
     * @param processData process data
     */
    public long createProcess(WorkflowRequester requester, ProcessData processData) throws WorkflowDefinitionException {
        try {
            ExecutionContext ctx = new ExecutionContext();
            // WorkflowException is wrapped in EJBException, while WorkflowDefinitionException is
            // declared and reaches the caller unwrapped.
            return ctx.executeProcess(requester, processData);
        } catch (WorkflowException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createProcess", e);
            throw new EJBException(e);
        }
    }

    /**
     * creates a process instance and executes it
     * 
     * @param requester contains the sender information (justification, etc.).
     * @param processData process data
     */
    public long createProcess(WorkflowRequester requester, ProcessData processData, boolean isBackground,
            ICallback callback) throws WorkflowDefinitionException {
        try {
            ExecutionContext ctx = new ExecutionContext();
            return ctx.executeProcess(requester, processData, isBackground, callback);
        } catch (WorkflowException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createProcess", e);
            throw new EJBException(e);
        }
    }

    public ProcessInfo createWorkflowProcess(WorkflowRequester requester, ProcessData processData)
            throws WorkflowDefinitionException {
        try {
            ExecutionContext ctx = new ExecutionContext();
            // The id returned by executeProcess is ignored; the caller gets the process info held
            // by the context after execution.
            ctx.executeProcess(requester, processData);
            return ctx.getProcessInfo();
        } catch (WorkflowException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createWorkflowProcess", e);
            throw new EJBException(e);
        }

    }

    /**
     * creates a log entry for password pickup
     * 
     * @param userName User who picked up the password
     * @param transID not used
     */
    public void logPasswordPickUp(String userName, long transID, long processID, long activityID) {
        ExecutionContext ctx = new ExecutionContext(processID);
        PasswordPickupEventAuditInfo ppInfo = new PasswordPickupEventAuditInfo();
        // The requester is built from the user name with type "U" and recorded as the audit
        // source.
        WorkflowRequester req = new WorkflowRequester("U", userName);

        // Each pickup entry gets a fresh id from KeyManager and the current time, and is attached
        // to the given process and activity.
        ppInfo.setId(KeyManager.getInstance().getNewId());
        ppInfo.setSource(req);
        ppInfo.setProcessID(processID);
        ppInfo.setActivityID(activityID);
        ppInfo.setTimeStamp(new Date());

        ctx.audit(ppInfo);
    }

    /**
     * Get active processes for the given tenant
     * 
     * @return Collection containing ProcessInfo objects
     */
    public Collection getActiveProcesses(DistinguishedName tenant) {
        Collection processes;
        try {
            // The tenant DN is converted to its string form, which is the form
            // abortTenantProcesses passes to the same store query.
            processes = ProcessStore.getInstance().findActiveByTenant(tenant.getAsString());
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActiveProcess", e);
            throw new EJBException(e);
        }
        return processes;
    }

    public Collection getAssignments(long activityId) {
        try {
            return WorkflowSearchManager.getAssignments(activityId);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAssignments", e);
            throw new EJBException(e);
        }
    }

    public void setProcessContext(long processId, Collection context) {
        ExecutionContext ctx = new ExecutionContext(processId);
        RelevantDataItem data;
        RelevantDataInfo dataInfo;

        // Each item is applied separately: its relevant data is read by id, only the value is
        // replaced, and the entry is written back, so the other fields of the stored entry are
        // kept.
        for (Iterator e = context.iterator(); e.hasNext();) {
            data = (RelevantDataItem)e.next();
            dataInfo = ctx.getRelevantData(data.getId());
            dataInfo.setValue(data.getValue());
            ctx.updateRelevantData(dataInfo);
        }
    }

    public void setProcessContext(long processId, RelevantDataItem contextItem) {
        ExecutionContext ctx = new ExecutionContext(processId);
        RelevantDataInfo dataInfo;
        dataInfo = ctx.getRelevantData(contextItem.getId());
        dataInfo.setValue(contextItem.getValue());
        ctx.updateRelevantData(dataInfo);
    }

    public Activity getActivity(long processID, String designID) {
        // Index 0 is used, that is, the first match for the design id.
        return getActivity(processID, designID, 0);
    }

    public Activity getActivity(long processID, String designID, int index) {
        ActivityInfo activityInfo;
        try {
            if (isInWorkflowContext()) {
                // The lookup is by process id, design id and index, so one design id can map to
                // several activities in a process; the index picks one of them.
                activityInfo = WorkflowDataMediator.getInstance().getActivityInfo(processID, designID, index);
            } else {
                activityInfo = ActivityStore.getInstance().getInfo(true, processID, designID, index);
            }
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActivity", e);
            throw new EJBException(e);
        }

        return activityInfo;
    }

    public void auditEvent(EventAuditInfo event) {
        // An id of 0 marks an event that has no id yet; an id set by the caller is kept.
        if (event.getId() == 0) {
            event.setId(KeyManager.getInstance().getNewId());
        }

        // The event is written through a context for the event's own process id.
        ExecutionContext ctx = new ExecutionContext(event.getProcessID());
        ctx.audit(event);
    }

    /**
     * Determines whether the caller runs inside a workflow context.
     * 
     * @return 'true' if in a workflow context, 'false' otherwise.
     */
    private boolean isInWorkflowContext() {
        return WorkflowDataMediator.getInstance().isInWorkflowContext();
    }

    public void lockWorkItem(long workitemId, DistinguishedName userDN) throws WorkItemManagerException {
        // Work item operations below delegate straight to WorkItemManager, and
        // WorkItemManagerException reaches the caller unwrapped, unlike the EntityFailure cases
        // above.
        WorkItemManager.getInstance().lock(workitemId, userDN);
    }

    public void unlockWorkItem(long workitemId, DistinguishedName personDN) throws WorkItemManagerException {
        WorkItemManager.getInstance().unlock(workitemId, personDN);
    }

    public void delegateWorkItem(long workitemId, DistinguishedName newUserDN, DistinguishedName personDN)
            throws WorkItemManagerException {
        WorkItemManager.getInstance().delegate(workitemId, newUserDN, personDN);
    }

    public void defer(long workitemId, int deferralDays) throws WorkItemManagerException {
        // The deferral is given in whole days and passed on unchanged.
        WorkItemManager.getInstance().defer(workitemId, deferralDays);
    }

    public Collection getOwners(long workItemId) throws WorkItemManagerException {
        return WorkItemManager.getInstance().getOwners(workItemId);
    }

    public List getProcessHistoryEW(String sql) {
        List list;
        try {
            // The SQL string is passed to ProcessInfoSearchManager as given, and EntityFailure is
            // wrapped like elsewhere.
            list = ProcessInfoSearchManager.getInstance().getProcessInfoHistories(sql);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessHistoryEW", e);
            throw new EJBException(e);
        }
        return list;
    }
}
