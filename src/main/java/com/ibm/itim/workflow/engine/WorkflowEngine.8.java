package com.ibm.itim.workflow.engine;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.NotificationManager;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.util.XMLExceptionUtil;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.ActivityDefinitionLoop;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.definition.ProcessDefinitionGraph;
import com.ibm.itim.workflow.definition.Transition;
import com.ibm.itim.workflow.definition.graph.GraphActivity;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.RelevantDataInfoOC;
import com.ibm.itim.workflow.model.type.RuntimeParticipant;
import com.ibm.itim.workflow.model.type.SynchPointInfo;
import com.ibm.itim.workflow.model.type.WorkflowState;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class WorkflowEngine {
    
    // Class name used in Message Tracing
    private static final String  CLASS_NAME = WorkflowEngine.class.getName();
    
    // Initiating the Trace
    private static final PDLogger TRACE = WorkflowLogger.ENGINE;
    
    // Initiating the messages class
    private static final SystemLog MESSAGE = WorkflowLogger.ERROR;
    
    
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
        		new ActivityContext(16,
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
    
}
