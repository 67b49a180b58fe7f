package com.ibm.itim.workflow.engine;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.scheduling.Scheduler;
import com.ibm.itim.scheduling.SchedulerHome;
import com.ibm.itim.scheduling.SchedulingException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.definition.ActivityDefinitionManual;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.WorkItemInfo;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * This class serves as the Work Item Manager in the Workflow Engine. It is a
 * singleton class which manages work items recorded in the database.
 */
public class WorkItemManager {
    public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_WorkItemManagerEntryExit$__TRC;

    private static final String CLASS_NAME = WorkItemManager.class.getName();

    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(WorkItemManager.class);

    private static final SystemLog sysLog = SystemLog.getInstance();

    // instance of the WorkItemManager singleton
    private static WorkItemManager instance = new WorkItemManager();

    /**
     * Use getInstance to obtain the singleton instance of WorkItemManager.
     *
     * @return The instance of WorkItemManager, a singleton.
     */
    public static WorkItemManager getInstance() {
        return instance;
    }

    /**
     * Locks the workitem, associating it with the user DN. If the work item does
     * not exist in the system, then this method will throw and exception.
     *
     * @param workitemId
     *            The ID of the work item to lock.
     * @param userDN
     *            The DN of the user who wants to lock the work item, this
     *            analogous to the lock owner.
     * @throws WorkItemManagerException
     *             if the work item could not be locked
     */
    public void lock(long workitemId, DistinguishedName userDN) throws WorkItemManagerException {

        try {
            WorkItemStore.getInstance().lock(workitemId, userDN);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                    "lock", e,
                    "lock failed: error getting the workitem info for workitemid: "
                            + workitemId);

            // Any store failure is reported as a missing work item, whatever the real cause was.
            // The original exception is logged but not chained.
            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DOES_NOT_EXIST_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)});
        }

    }

    /**
     * Re-delegates a workitem for a requested employee.
     *
     * @param workitemId
     *            workitem ID returned from Work Item manager upon creation of
     *            the work item
     * @param newUserDN
     *            new user dn, who will become the new owner of the workitem
     * @param personDN
     *            person who created the work item
     * @throws WorkItemManagerException
     */
    public void delegate(long workitemId, DistinguishedName newUserDN, DistinguishedName personDN)
            throws WorkItemManagerException {

        try {
            WorkItemStore.getInstance().delegate(workitemId, newUserDN, personDN);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                    "delegate", e,
                    "delegate failed: error getting the workitem info for workitemid: "
                            + workitemId);

            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DOES_NOT_EXIST_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)});
        }

    }

    /**
     * Unlocks the workitem, finds all locks for workitemId and unlocks them.
     *
     * @param workitemId
     *            id of workitem to unlock
     * @param personDN
     *            person who created the work item
     * @throws WorkItemManagerException
     */
    public void unlock(long workitemId, DistinguishedName personDN) throws WorkItemManagerException {

        try {
            WorkItemStore.getInstance().unlock(workitemId, personDN);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                    "unlock", e,
                    "unlock failed: error getting the workitem info for workitemid: "
                            + workitemId);

            // Same mapping as lock: the cause is not attached to the thrown exception.
            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DOES_NOT_EXIST_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)});
        }

    }

    /**
     * Deletes any workitem locks for the userDN
     *
     * @param userDN
     *            user whose locks are deleted
     */
    public void deleteWorkitemLock(DistinguishedName userDN)
            throws WorkItemManagerException {

        try {
            WorkItemStore store = WorkItemStore.getInstance();
            store.deleteWorkitemLock(userDN);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                    "deleteWorkitemLock", e,
                    "delete workitem lock failed");

            // Unlike the other lock methods, this one passes on the store's own message id and
            // tokens instead of mapping every failure to "work item does not exist".
            throw new WorkItemManagerException(e.getMessageId(),
                    e.getTokens(), e);
        }
    }

    /**
     * Returns the owners of the workitem, a collection of DistinguishedNames.  
     * The owners of the work item may be null.
     * @param workitemId ID of the workitem
     * @return collection of owner DNs
     */
    public Collection getOwners(long workitemId) throws WorkItemManagerException {

        Collection owners = null;
        try {
            owners = WorkItemStore.getInstance().getOwners(workitemId);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getOwners", e,
                    "getOwners failed: error getting the workitem info for workitemid: " //$NON-NLS-1$
                    + workitemId);

            // The cause is only traced. Callers see an owner-list-not-found message for any store
            // failure.
            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_OWNER_LIST_NOT_FOUND_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)});
        }

        // This may be null when the store finds no owners, so callers must check before iterating.
        return owners;
    }

    /**
     * Defers the date on the workitems's due date by the deferralDays, and
     * resets the job in the scheduler so that it is not invoked until the new
     * due date on the work item.  This operation is only available to compliance alert 
     * work items.  If the request exceeds the deferral limit allowed by defined in the
     * activity, then this work item will be deferred by the deferral limit allowed in the
     * activity.
     *
     * @param workitemId
     * @param deferralDays
     * @throws WorkItemManagerException
     */
    public void defer(long workitemId, int deferralDays)
            throws WorkItemManagerException {

        // get workitem info
        WorkItemInfo info = null;
        Date dueDate = null;
        // The calendar uses the default time zone, which decides where day boundaries fall in the
        // date arithmetic below.
        GregorianCalendar cal = new GregorianCalendar();
        // limits are initialized to 0 because we need states where it is not
        // set.
        long hardLimit = 0;
        long newTime = 0;
        Date tmpDate = null;
        Date createDate = null;
        String activityDesignId = null;
        long activityId = 0;
        long processId = 0;

        int deferralLimit = 0;
        boolean sendMaxTimeMessage = false;

        // retrieve from workflow database
        try {
            info = WorkItemStore.getInstance().getInfo(workitemId);
        } catch (EntityFailure e) {
            traceLogger
                    .exception(
                            Level.DEBUG_MIN,
                            this,
                            "defer",
                            e,
                            "defer failed: error getting the workitem info for workitemid: " //$NON-NLS-1$
                                    + workitemId);

            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DOES_NOT_EXIST_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)}, e);

        }
        // Verify validity of information retrieved from workflow database
        if (info == null) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
                    "defer",
                    "could not find workitem: " + workitemId); //$NON-NLS-1$

            // This uses the _I message id, unlike the _E id used when the store lookup throws, so
            // callers can tell "not found" apart from "lookup failed".
            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DOES_NOT_EXIST_I", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)});

        }

        dueDate = info.getDueDate();
        if (dueDate == null) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
                    "defer", "due date for workitem " //$NON-NLS-1$
                            + workitemId + " is not found"); //$NON-NLS-1$

            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_GENERAL_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)});
        }

        activityDesignId = info.getActivityDesignId();
        // An empty design id is rejected like null because it is the key used for getActivity
        // below.
        if (activityDesignId == null || activityDesignId.equals("")) //$NON-NLS-1$
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
                    "defer",
                    "activity design id for  workitem " + workitemId //$NON-NLS-1$
                            + " is not found"); //$NON-NLS-1$

            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_GENERAL_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)});
        }

        activityId = info.getActivityId();
        // An id of 0 means the field is unset. The check must stay because activityId later
        // becomes the scheduler job key and processId is used for the process definition lookup.
        if (activityId == 0) {
            traceLogger
                    .text(Level.DEBUG_MIN, CLASS_NAME,
                            "defer",
                            "activity id for  workitem " + workitemId //$NON-NLS-1$
                                    + " is not found"); //$NON-NLS-1$

            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_GENERAL_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)});

        }

        processId = info.getProcessId();
        if (processId == 0) {
            traceLogger
                    .text(Level.DEBUG_MIN, CLASS_NAME,
                            "defer",
                            "process id for  workitem " + workitemId //$NON-NLS-1$
                                    + " is not found"); //$NON-NLS-1$

            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_GENERAL_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)});

        }

        createDate = info.getTimeCreated();
        if (createDate == null) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
                    "defer", "create time for  workitem " //$NON-NLS-1$
                            + workitemId + " is not found"); //$NON-NLS-1$

            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_GENERAL_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)});

        }

        // get the activity from the process definition
        ProcessDefinition definition = null;
        // The process definition is fetched again from the ProcessManager EJB on every call. Each
        // failure below is wrapped as a general defer failure that keeps the cause.
        try {
            ProcessManagerHome pManagerHome = (ProcessManagerHome) EJBFactory
                    .getHome(
                            "wf_ejb.enroleejb.ProcessManagerHome",
                            ProcessManagerHome.class);
            ProcessManager pmanager = pManagerHome.create();
            definition = pmanager.getProcessDefinition(processId);
        } catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                    "defer", e,
                    "unable to get name for processmanager ejb for workitem: " //$NON-NLS-1$
                            + workitemId);

            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_GENERAL_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)}, e);

        } catch (CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                    "defer", e,
                    "unable to create ejb for processmanager for workitem: " //$NON-NLS-1$
                            + workitemId);

            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_GENERAL_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)}, e);

        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                    "defer", e,
                    "error dealing with processmanager ejb for workitemid: " //$NON-NLS-1$
                            + workitemId);

            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_GENERAL_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)}, e);

        }

        if (definition == null) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
                    "defer",
                    "Couldn't find the process definition for processId: " //$NON-NLS-1$
                            + processId);

            // The message token here is the process id, not the work item id, unlike the other
            // defer failures.
            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_GENERAL_E", //$NON-NLS-1$
                    new Object[] {Long.toString(processId)});
        }

        ActivityDefinitionManual activDef = (ActivityDefinitionManual) definition
                .getActivity(activityDesignId);
        if (activDef == null) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
                    "defer",
                    "Couldn't find the activity definition for activityDesignId: " //$NON-NLS-1$
                            + activityDesignId);

            // The message token here is the activity design id.
            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_GENERAL_E", //$NON-NLS-1$
                    new Object[] {activityDesignId});
        }

        // Only manual activities of type COMPLIANCE_ALERT can be deferred. If the activity is not
        // an ActivityDefinitionManual, the cast above throws ClassCastException, which is not
        // turned into a WorkItemManagerException.
        if (!activDef.getType().equals("COMPLIANCE_ALERT")) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
                    "defer",
                    "Can't defer this type of workitem (only compliance alerts)"); //$NON-NLS-1$

            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_UNSUPPORTED_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)});
        }

        // If the requested time to defer goes beyond the deferral limit - then
        // set the deferral time to the deferral limit
        deferralLimit = activDef.getDeferralLimit();
        // Clamping the request to the limit comes first, so a single deferral never adds more than
        // deferralLimit days. A negative request is not clamped here and moves the due date
        // earlier.
        if (deferralDays > deferralLimit) {
            traceLogger
                    .text(Level.DEBUG_MIN,
                            CLASS_NAME,
                            "defer",
                            "time entered for deferral (" + deferralDays //$NON-NLS-1$
                                    + ") is greater than deferral limit for this activity (" //$NON-NLS-1$
                                    + deferralLimit + ").  Will attempt to defer for " + deferralLimit //$NON-NLS-1$
                                    + "days."); //$NON-NLS-1$
            deferralDays = deferralLimit;
            sendMaxTimeMessage = true;
        }

        // calculate the hard limit for deferral, if we try to set the deferral
        // date beyond this time, then the MAX time for deferral is issued
        cal.setTime(createDate);
        // The hard limit is counted from the creation time, not the current due date, so repeated
        // deferrals cannot together push the due date past creation plus deferralLimit days.
        // Example: created day 0, limit 30, due day 20, request 15 gives day 35, which is cut back
        // to day 30.
        cal.add(GregorianCalendar.DAY_OF_YEAR, deferralLimit);
        hardLimit = cal.getTimeInMillis();

        // calculate the new date for deferral, this is added to the existing
        // due date
        cal.setTime(dueDate);
        // DAY_OF_YEAR addition rolls over into later months and years, and it keeps the wall-clock
        // time of the due date. Example: a due date of Dec 30 plus 5 days gives Jan 4 of the next
        // year.
        cal.add(GregorianCalendar.DAY_OF_YEAR, deferralDays);
        newTime = cal.getTimeInMillis();
        tmpDate = new Date(newTime);

        // if new proposed date for due date is greater than the max time,
        // user could not set deferral time beyond this time
        if (newTime > hardLimit) {
            tmpDate = new Date(hardLimit);
            sendMaxTimeMessage = true;
        }

        // we now have the max time for deferral determined.

        // update the scheduler for the timed activity
        try {
            SchedulerHome schedHome = (SchedulerHome) EJBFactory.getHome(
                    "wf_ejb.enroleejb.SchedulerHome",
                    SchedulerHome.class);
            Scheduler sched = schedHome.create();
            long schedId = activityId;

            // The scheduler job key is the activity id as a string, not the work item id, so every
            // work item sharing this activity id moves to the same new time.
            sched.updateScheduledTime(Long.toString(schedId), tmpDate);

            // update the database using the max time for deferral so the work
            // item is viewable by the user
            // to reflect the deferral date
            WorkItemStore.getInstance().setDueDate(workitemId, tmpDate);
        } catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                    "defer", e,
                    "unable to get name for processmanager or scheduler ejb for workitem: " //$NON-NLS-1$
                            + workitemId);

            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_GENERAL_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)}, e);

        } catch (CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                    "defer", e,
                    "unable to create ejb for processmanager or scheduler for workitem: " //$NON-NLS-1$
                            + workitemId);

            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_GENERAL_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)}, e);

        } catch (RemoteException e) {
            traceLogger
                    .exception(Level.DEBUG_MIN, this,
                            "defer", e,
                            "error dealing with scheduled message for workitemid: " //$NON-NLS-1$
                                    + workitemId);

            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_GENERAL_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)}, e);

        } catch (SchedulingException e) {
            traceLogger
                    .exception(Level.DEBUG_MIN, this,
                            "defer", e,
                            "error updating the scheduled message for workitemid: " //$NON-NLS-1$
                                    + workitemId);

            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_GENERAL_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)}, e);

        } catch (EntityFailure e) {
            traceLogger
                    .exception(
                            Level.DEBUG_MIN,
                            this,
                            "defer",
                            e,
                            "defer failed: error updating due date for workitem info for workitemid: " //$NON-NLS-1$
                                    + workitemId);

            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DOES_NOT_EXIST_E", //$NON-NLS-1$
                    new Object[] {Long.toString(workitemId)}, e);

        }

        // The warning is logged with the date that was actually applied, which equals hardLimit or
        // the date from the clamped request.
        if (sendMaxTimeMessage) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "defer",
                    "deferral time is too big, setting to the max time: " + tmpDate); //$NON-NLS-1$
            sysLog.logWarning(this, "defer",
                    "com.ibm.itim.workflow.WORKITEM_DEFER_TIME_TOO_BIG_W", //$NON-NLS-1$
                    new Object[] {tmpDate});
        }
    }

    /**
     * Changes the work item index table for all workitems that reference
     * the oldDN participant to now reflect the newDN participant.  Changes
     * are made in the work item and perlock tables in the workflow database.
     * @param oldDN current Work item participant
     * @param newDN new Work item participant
     * @throws WorkItemManagerException
     */
    public void changeParticipant(DistinguishedName oldDN, DistinguishedName newDN)
            throws WorkItemManagerException {

        try {
            WorkItemStore store = WorkItemStore.getInstance();
            store.changeParticipant(oldDN, newDN);
        } catch (EntityFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                    "changeParticipant", e,
                    "updating participant for workitems failed for oldDN: " + oldDN + " newDN: "
                            + newDN);

            // A null token array is passed because the message takes no work item id. Any store
            // failure is presented as the database being unavailable.
            throw new WorkItemManagerException(
                    "com.ibm.itim.workflow.WORKITEM_DB_NOT_AVAILABLE_E", null, e);

        }
    }

}
