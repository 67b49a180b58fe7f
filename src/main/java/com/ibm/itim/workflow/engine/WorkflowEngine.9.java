package com.ibm.itim.workflow.engine;

import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.scheduling.SchedulingException;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.ProcessDefinitionGraph;
import com.ibm.itim.workflow.definition.graph.GraphActivity;
import com.ibm.itim.workflow.definition.graph.LoopGraph;
import com.ibm.itim.workflow.definition.graph.LoopGraphActivity;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.CompleteManualActivityEventAuditInfo;
import com.ibm.itim.workflow.model.type.DataEventAuditInfo;
import com.ibm.itim.workflow.model.type.EntityServiceFailure;
import com.ibm.itim.workflow.model.type.KeyManager;
import com.ibm.itim.workflow.model.type.MissingEntity;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.RuntimeParticipant;
import com.ibm.itim.workflow.model.type.TimeoutEventAuditInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.itim.workflow.model.type.WorkflowState;
import com.ibm.itim.workflow.util.NameResolution;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public final class WorkflowEngine
{
    private static final String CLASS_NAME = WorkflowEngine.class.getName();
    private static final PDLogger TRACE = WorkflowLog.getTrace
(WorkflowConstants.SUBSYSTEM_ENGINE, CLASS_NAME);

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
                ActivityContext actCtx = new ActivityContext(4, ctx.getProcessId(), actdef.getId(), index);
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
        ActivityContext actCtx = new ActivityContext(14, ctx.getProcessId(), ctx.getActivityId());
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
        WorkflowContext msgctx = new WorkflowContext(13, ctx.getProcessId());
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
            WorkflowState parentState = parentInfo.getState();
            if (WorkflowState.isAborted(parentState)) {
                isAborted=true;
            }
        }
        return isAborted;
    }

}
