package com.ibm.itim.workflow.engine;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.mail.NotificationManager;
import com.ibm.itim.workflow.definition.ActivityDefinitionManual;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.KeyManager;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.RuntimeParticipant;
import com.ibm.itim.workflow.model.type.TimeoutEventAuditInfo;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Executes a manual activity
 * <p>
 * This executor will resolve manual activity participants and delegate to an
 * appropriate manual activity based on the type of work requested, for example
 * if the requested work is a manual activity then the executor with obtain a
 * reference to manual activity and allow the appropriate manual activity to
 * run.
 * </p>
 * <p>
 * The manual activity executor is also responsible for handling the result of
 * a manual activities execution.
 * </p>
 */
public class ManualActivityExecutor
    implements ActivityExecutor
{
    public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_ManualActivityExecutorEntryExit$__TRC;
    /** Logger used for tracing */
    private final static String CLASS_NAME = ManualActivityExecutor.class.getName();
    private final static PDLogger traceLogger = JLogUtil.getTraceLogger(ManualActivityExecutor.class);
    
    /**
     * Package-private, so instances can only be created from within the workflow engine package.
     */
    ManualActivityExecutor()
    {
    }
    
    /**
     * Perform manual execution logic in within a containers transaction
     *
     * @see ActivityExecutor#transationSupport(ExecutionContext)
     */
    public int transationSupport(ExecutionContext context)
    {
        // Returns 0 regardless of the context passed in.
        return TX_SUPPORTED;
    }
    
    /**
     * Perform manual work logic
     *
     * @see ActivityExecutor#execute(ExecutionContext context,
     *      RelevantDataInfo[] inputData)
     */
    public ProcessResult execute(ExecutionContext ctx, RelevantDataInfo[] inputData) throws ApplicationException,
            ActivityExecutionFailure, com.ibm.itim.workflow.model.WorkflowException
    {
        // The debug level is read once, so the tracing blocks below stay consistent for the whole
        // call.
        boolean debugEnabled = traceLogger.isLoggable(Level.DEBUG_MAX);
        ProcessResult pr = null;
        
        if (debugEnabled)
        {
            traceLogger.text(Level.DEBUG_MAX, this, "execute", "Executing Manual Activity");
        }
        
        Collection entityList = null;
        
        // get activity runtime definition
        ActivityDefinitionManual manualActivityDef = (ActivityDefinitionManual) ctx.getActivityDef();
        
        // resolve the type of manual activity to execute
        ManualActivity mActivity = ManualActivityFactory.getManualActivity(manualActivityDef.getType());
        
        if (debugEnabled)
        {
            StringBuffer message = new StringBuffer();
            message.append("Manual Activity type: ").append(manualActivityDef.getType());
            message.append(" class: ").append(mActivity.getClass().getName());
            traceLogger.text(Level.DEBUG_MAX, this, "execute", message.toString());
        }
        
        try
        {
            // be sure that the activity is not escalated
            if (!isEscalated(ctx))
            {
                // resolve participants associated with the activity
                if (debugEnabled)
                {
                    StringBuffer message = new StringBuffer();
                    message.append("Resolving participant: ").append(manualActivityDef.getParticipant());
                    traceLogger.text(Level.DEBUG_MAX, this, "execute", message.toString());
                }
                // This runs only for a non-escalated activity. Otherwise entityList stays null,
                // which forces the escalation branch below.
                entityList = mActivity.resolveEntities(ctx, manualActivityDef.getParticipant());
            }
            else
            {
                if (debugEnabled)
                {
                    traceLogger.text(Level.DEBUG_MAX, this, "execute", "Activity has been escalated skipping particpant "
                            + "resolution and moving to escalated particpant resolution.");
                }
            }
            
            // if the activity is not escalated and the participant resolution
            // did not find a set of entities to assign the item to, then
            // escalate the activity (if configured)
            if (listIsEmpty(entityList))
            {
                // When the activity is already escalated, entityList is still null here, so this
                // block always runs and goes straight to the escalation participant without a
                // second audit or escalate call.
                if (!isEscalated(ctx))
                {
                    // audit participant resolution failure
                    if (manualActivityDef.getParticipant() != null)
                    {
                        // The audit is skipped when no participant is defined. False marks the
                        // original participant here, while the escalation participant audit
                        // further down passes true.
                        ctx.auditParticipantResolutionFailure(manualActivityDef.getParticipant(), false);
                    }
                    
                    if (debugEnabled)
                    {
                        StringBuffer message = new StringBuffer();
                        message.append("No entities resolved from participant: ");
                        message.append(manualActivityDef.getParticipant());
                        message.append(" escalating activity");
                        traceLogger.text(Level.DEBUG_MAX, this, "execute", message.toString());
                    }
                    
                    // The result is set to "ES" before the escalation participant is resolved. A
                    // later timeout then sees this activity as escalated and takes the re-timeout
                    // branch of performEscalation.
                    escalate(ctx);
                }
                
                if (debugEnabled)
                {
                    StringBuffer message = new StringBuffer();
                    message.append("Resolving participant: ").append(manualActivityDef.getEscalationParticipant());
                    traceLogger.text(Level.DEBUG_MAX, this, "execute", message.toString());
                }
                
                // Re-attempt to resolve manual activity
                entityList = mActivity.resolveEntities(ctx, manualActivityDef.getEscalationParticipant());
            }
            
            // if the activity is escalated and the entityList is still empty,
            // Assign manual activity work item to system administrators
            if (listIsEmpty(entityList))
            {
                // audit participant resolution failure
                if (manualActivityDef.getEscalationParticipant() != null)
                {
                    // Reached either after a failed escalation resolution or when the activity was
                    // already escalated. In both cases the escalation participant is audited with
                    // true.
                    ctx.auditParticipantResolutionFailure(manualActivityDef.getEscalationParticipant(), true);
                }
                
                if (debugEnabled)
                {
                    StringBuffer message = new StringBuffer();
                    message.append("No entities resolved from escalation participant: ");
                    message.append(manualActivityDef.getEscalationParticipant());
                    message.append(" assigning task to system admins");
                    traceLogger.text(Level.DEBUG_MAX, this, "execute", message.toString());
                }
                // This is the last fallback. If the system admin participant also resolves to
                // nothing, the activity ends with ProcessResult(3, "PF") instead of executing.
                entityList = mActivity.resolveEntities(ctx, getSystemAdminParticipant());
            }
        }
        catch (ModelCommunicationException mce)
        {
            // resolution exception is wrapped and re-thrown as an application
            // exception
            RetryException re = new RetryException(mce.getLocalizedMessage(), null);
            // Only ModelCommunicationException is turned into a RetryException wrapped in an
            // ApplicationException. Other exceptions from resolution propagate unchanged.
            throw ApplicationException.wrapException(ctx, re);
        }
        
        // call execution on appropriate manual activity
        if (!listIsEmpty(entityList))
        {
            if (debugEnabled)
            {
                StringBuffer message = new StringBuffer();
                message.append("Executing manual activity - CTX: ").append(ctx.toString());
                // inputData is an array, so this appends the array's default identity text rather
                // than its elements.
                message.append(" inputData: ").append(inputData);
                message.append(" entityList: ").append(entityList);
                traceLogger.text(Level.DEBUG_MAX, this, "execute", message.toString());
            }
            // Only reached with a non-empty entity list, so the manual activity never receives an
            // empty or null collection.
            pr = mActivity.execute(ctx, inputData, entityList);
        }
        else
        {
            //there are no entities responsible for this item
            pr = new ProcessResult(ProcessResult.STATUS_ABORT, "PF");
        }
        
        if (debugEnabled)
        {
            StringBuffer message = new StringBuffer();
            message.append("Manual activity execution completed: ").append(pr);
            traceLogger.text(Level.DEBUG_MAX, this, "execute", message.toString());
        }
        
        return pr;
    }
    
    /**
     * When a work item assigned to a user exceeds the specified timeout the
     * WFTimer will call this method requesting escalation to occur.
     *
     * @see ActivityExecutor#performEscalation(ExecutionContext)
     */
    public ProcessResult performEscalation(ExecutionContext ctx)
    {
        ProcessResult result = null;
        
        // determine if the an escalation participant has been specified in the
        // process
        // definition
        ActivityDefinitionManual manualActivity = (ActivityDefinitionManual) ctx.getActivityDef();
        Participant escalationParticipant = manualActivity.getEscalationParticipant();
        if (escalationParticipant == null)
        {
            Participant originalParticipant = manualActivity.getParticipant();
            // escalation participant is not specified
            RuntimeParticipant rParticipant = new RuntimeParticipant(new DistinguishedName(originalParticipant
                    .getName()), originalParticipant.getType());
            // With no escalation participant, the timeout is audited as "AE" against the original
            // participant, and the activity fails.
            auditTimeOut(ctx, rParticipant, true);
            // Add entities to aggregation structure (if necessary) to be notified.
            ArrayList tempRParticipant = new ArrayList();
            tempRParticipant.add(rParticipant);
            // The notification context carries just the one timed-out participant, and its second
            // argument is null.
            NotificationManager.notify("enrole.workflow.notification.activitytimeout",
                                       new WorkflowManualActivityRuntimeContext(ctx,null,tempRParticipant));            
            // fail the activity
            result = new ProcessResult(ProcessResult.STATUS_ABORT, "PF");
        }
        else
        {
            // determine if activity has timed out as a result of an escalation
            if ((ctx.getActivity().getResult() != null) && (ctx.getActivity().getResult().equals("ES")))
            {
                // re-timeout the activity
                RuntimeParticipant rParticipant = new RuntimeParticipant(new DistinguishedName(escalationParticipant
                        .getName()), escalationParticipant.getType());
                
                // auditTimeOut
                auditTimeOut(ctx, rParticipant, true);
                
                if (traceLogger.isLoggable(Level.DEBUG_MID))
                {
                    StringBuffer msg = new StringBuffer();
                    msg.append("Activity id: ");
                    msg.append(ctx.getActivityId());
                    msg.append(" has timed out during escalation.");
                    traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "performEscalation", msg.toString());
                }
                
                // Add entities to aggregation structure (if necessary) to be notified.
                ArrayList tempRParticipant = new ArrayList();
                tempRParticipant.add(rParticipant);
                // As in the no-participant case, only the escalation participant that timed out is
                // notified.
                NotificationManager.notify("enrole.workflow.notification.activitytimeout",
                        new WorkflowManualActivityRuntimeContext(ctx, null, tempRParticipant));
                        
                //ES already escalated assume E timed out
                ActivityDefinitionManual manualActivityDef = (ActivityDefinitionManual) ctx.getActivityDef();
                
                // resolve the type of manual activity to time out
                ManualActivity mActivity = ManualActivityFactory.getManualActivity(manualActivityDef.getType());
                
                // The timeout outcome is left to the manual activity type, resolved again from the
                // definition's type.
                result = mActivity.timeout(ctx);
            }
            else
            {
                // The work item should be escalated
                // create runtime participant representing escalation
                // participant
                RuntimeParticipant rParticipant = new RuntimeParticipant(new DistinguishedName(escalationParticipant
                        .getName()), escalationParticipant.getType());
                
                // auditTimeOut, escalate
                auditTimeOut(ctx, rParticipant, false);
                
                // re-assign activity to new escalation participant
                ActivityInfo actinfo = ctx.getActivity();
                // The state and the "ES" result are written together through updateActivity. The
                // "ES" result is what routes the next timeout of this activity to the re-timeout
                // branch.
                actinfo.setState("S");
                actinfo.setResult("ES");
                ctx.updateActivity(actinfo);
                // Escalation ends this call with ProcessResult(6) rather than a timeout or failure
                // result.
                result = new ProcessResult(ProcessResult.STATUS_RE_EXECUTE);
                
                if (traceLogger.isLoggable(Level.DEBUG_MID))
                {
                    StringBuffer msg = new StringBuffer();
                    msg.append("Activity id: ");
                    msg.append(actinfo.getId());
                    msg.append(" is being escalated to participant: ");
                    msg.append(rParticipant.toString());
                    traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "performEscalation", msg.toString());
                }
            }
        }
        // Add a deferred operation to update the associated workitem
        ctx.getDeferredWriteManager().add(new WorkItemWriteOperation(WorkItemWriteOperation.DELETE_BY_ACTIVITY,
                ctx.getActivityId()));
                
        // Every branch above reaches this point, so the deferred work item write is queued for
        // each escalation call, whatever the result.
        return result;
    }
    
    /**
     * Determines if a list is empty
     *
     * @param list list to check
     * @return true if list is empty or null
     */
    private boolean listIsEmpty(Collection list)
    {
        return (list == null || list.size() == 0);
    }
    
    /**
     * Queries the system to determine if an activity has been escalated.
     *
     * @param ctx
     * @return true if the activity has been escalated
     */
    private boolean isEscalated(ExecutionContext ctx)
    {
        // be sure that an escalation has not previously happened
        // if the activity result is ES, then the activity has been
        // escalated
        String activityResult = ctx.getActivity().getResult();
        // A null result counts as not escalated. Only the exact string "ES" marks escalation.
        return (activityResult != null && activityResult.equals("ES"));
    }
    
    /**
     * Escalates an activity.
     *
     * @param ctx
     */
    private void escalate(ExecutionContext ctx)
    {
        ActivityInfo actinfo = ctx.getActivity();
        actinfo.setResult("ES");
        ctx.updateActivity(actinfo);
    }
    
    /**
     * Return system administrator participant
     *
     * @return system administrator participant
     */
    private Participant getSystemAdminParticipant()
    {
        // Built on every call. Only the fifth argument, "SA", is set and the rest are null or
        // false.
        return Participant.create(null, null, null, null, "SA", false);
    }
    
    /**
     * Audit the activity timeout event
     *
     * @param ctx The executionContext for the context of the timeout event
     * @param participant The participant that timed out
     * @param isEscelation - true is the item is escalated, false if it is just timed out
     */
    private static final void auditTimeOut(ExecutionContext ctx, RuntimeParticipant participant, boolean isEscelation)
    {
        // Record the timeout event
        TimeoutEventAuditInfo cpeaInfo = new TimeoutEventAuditInfo();
        // Each timeout audit record takes a fresh id from KeyManager, so repeated timeouts of one
        // activity give separate records.
        cpeaInfo.setId(KeyManager.getInstance().getNewId());
        cpeaInfo.setParticipant(participant);
        if (isEscelation)
        {
            // A true flag records "AE" and a false flag records "AT". performEscalation passes
            // false only when it is reassigning the item to the escalation participant.
            cpeaInfo.setEventType("AE");
        }
        else
        {
            cpeaInfo.setEventType("AT");
        }
        cpeaInfo.setProcessID(ctx.getProcessId());
        cpeaInfo.setActivityID(ctx.getActivityId());
        cpeaInfo.setTimeStamp(new Date());
        ctx.audit(cpeaInfo);
    }
}
