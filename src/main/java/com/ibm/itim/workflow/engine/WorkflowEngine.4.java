package com.ibm.itim.workflow.engine;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.NotificationManager;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.ProcessDefinitionGraph;
import com.ibm.itim.workflow.definition.RelevantDataDefinition;
import com.ibm.itim.workflow.definition.graph.GraphActivity;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.ActivityInfoOC;
import com.ibm.itim.workflow.model.type.DatabaseList;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.KeyManager;
import com.ibm.itim.workflow.model.type.ProcessAborted;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.ProcessStore;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.WorkflowState;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public final class WorkflowEngine {

    private final static String CLASS_NAME;
    private final static PDLogger TRACE;

    private final static SystemLog MESSAGE;

    private static final PDLogger profilingTraceLogger;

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
            AbortMessage tm = new AbortMessage(0, state,
                                               new long[] {pi.getId()},
                                               false);
            // The abort message is sent after the process row is updated, so receivers see the
            // closed state rather than a running one.
            tm.setPriority(9);
            tm.send();

            // A parent id of 0 means a top-level process, so there is no parent activity to fail.
            if (signalParent && pi.getParentProcessId() != 0) {
                ProcessResult result = new ProcessResult(2,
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
                result = new ProcessResult(5,
                                           pInfo.getResult(),
                                           pInfo.getResultDetail(),
                                           pdata);

            } else if (pCtx.getActivityType().equalsIgnoreCase("O") ||
                       pCtx.getActivityType().equalsIgnoreCase("A") ||
                       pCtx.getActivityType().equalsIgnoreCase("M")) {
//                we are executing on behalf of the non-subflow activity
//                just complete the activity without return data
                result = new ProcessResult(5,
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
        ctx.getDeferredWriteManager().add(new RelevantDataWriteOperation(2,
                                                                         ctx.getProcessId()));

        // remove all work item records for this process.
        ctx.getDeferredWriteManager().add(new WorkItemWriteOperation(2,
                                                                     ctx.getProcessId()));

        // remove any pending schedule items for this process.
        ctx.getDeferredWriteManager().add(new ScheduleWriteOperation(2,
                                                                     ctx.getProcessId()));

        //      remove all synch points for this process
        if (((ProcessDefinitionGraph) ctx.getProcessDef()).graphOrSubGraphContainsSynchAndJoins()) {
            ctx.getDeferredWriteManager().add(new SynchPointWriteOperation(2,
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
            ctx.getDeferredWriteManager().add(new ActivityWriteOperation(1, ctx.getProcessId(),
                                                                         "B", "SK"));
        } else {
            // the process did not complete normally
            ctx.getDeferredWriteManager().add(new ActivityWriteOperation(1, ctx.getProcessId(),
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
}
