package com.ibm.itim.workflow.engine;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.XMLExceptionUtil;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.WorkflowDefinitionException;
import com.ibm.itim.workflow.model.type.EntityServiceFailure;
import com.ibm.itim.workflow.model.type.KeyManager;
import com.ibm.itim.workflow.model.type.MissingEntity;
import com.ibm.itim.workflow.model.type.ProcessAborted;
import com.ibm.itim.workflow.model.type.ProcessData;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.itim.workflow.model.type.WorkflowState;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;

/**
 * The workflow engine.
 * 
 */
public final class WorkflowEngine
{
    /**
     * Logger names for both the trace and message loggers come from this class name, so trace
     * output and system-log entries can be filtered together by class.
     */
    private static final String CLASS_NAME = WorkflowEngine.class.getName();

    private static final PDLogger TRACE = PDLogger.getLogger(CLASS_NAME);
    private static final SystemLog MESSAGE = SystemLog.getLogger(CLASS_NAME);
    /**
     * Profiling output goes to the logger named after ProfilingEvent rather than this class, so
     * timing can be switched on apart from ordinary trace.
     */
    private static final PDLogger profilingTraceLogger = PDLogger.getLogger(ProfilingEvent.class.getName());
    
    /**
     * Dispatches one workflow message by its numeric type. Several outcomes are logged and
     * swallowed here: ProcessAborted, AssertionFailure, MissingEntity, EntityServiceFailure and
     * any RuntimeException that is not a WorkflowRuntimeException. Only WorkflowRuntimeException
     * and WorkflowException leave this method, the latter rewrapped, so those two are the paths
     * that reach the caller. An unknown type throws UnsupportedOperationException, which is then
     * caught below and only logged.
     */
    static final void processMessage(ExecutionContext ctx, WorkflowContext msgctx)
    {
        // The guard keeps msgctx.toString() from being built when DEBUG_MAX tracing is off.
        if (TRACE.isLoggable(Level.DEBUG_MAX))
        {
            TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "processMessage", msgctx.toString());
        }
        
        try
        {
            switch (msgctx.getType())
            {
                case 1: // start process
                {
                    // A start request for a process that is not runnable is only warned about and
                    // dropped, with no retry, unlike the create-activity case below.
                    if (!WorkflowState.isRunnableState(ctx.getProcessInfo().getState()))
                    {
                        // warn since the workflow is not running
                        MESSAGE.logWarning(CLASS_NAME, "processMessage",
                            "com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING", new Object[] {
                                Long.toString(ctx.getProcessId())});
                    }
                    else if (isParentAborted(ctx))
                    {
                        // A child whose parent has already aborted is aborted instead of started,
                        // so it never runs activities on behalf of an ended parent.
                        abortProcess(ctx, false);
                    }
                    else
                    {
                        try
                        {
                            startProcess(ctx);
                        }
                        catch (MissingStartActivity ex)
                        {
                            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);

                            // A definition with no start activity cannot progress, so the process
                            // is terminated with the failure as XML rather than left waiting.
                            terminateProcess(ctx, ex.toXML(), true);
                        }
                    }
                }
                
                break;
                case 4: // create activity
                {
                    ActivityContext actCtx = (ActivityContext)msgctx;
                    String actDefId = actCtx.getActivityDefId();
                    int index = actCtx.getIndex();                    

                    // Only a running process may create activities. Any other non-running state
                    // falls through and the request is silently dropped.
                    if (!WorkflowState.isRunningState(ctx.getProcessInfo().getState()))
                    {
                        // the process has not been started yet, so fail in order to have the request retried
                        if ("I".equals(ctx.getProcessInfo().getState()))
                        {
                            if (TRACE.isLoggable(Level.DEBUG_MIN))
                            {
                                TRACE.text(Level.DEBUG_MIN, CLASS_NAME, "processMessage",
                                        "execute activity request but process is in a NOT START stated.   Throwing an error in order to retry");
                            }
                            throw new WorkflowRuntimeException(ctx,
                                    "com.ibm.itim.workflow.PROCESS_NOT_STARTED", new Object[] { new Long(
                                            ctx.getProcessId()) });
                        }
                    }

                    else
                    {                        
                        // The activity is created before its on-create script runs, so the script
                        // sees the new activity. A script failure terminates the whole process,
                        // not just this activity.
                        ActivityDefinition actdef = ctx.getProcessDef().getActivity(actDefId);

                        createActivity(ctx, actdef, index);

                        try
                        {
                            // on create
                            ctx.evaluateScript(actdef.getOnCreateScript());
    
                            // execute activity
                            executeActivity(ctx);
                        }
                        catch (ScriptEvaluationException ex)
                        {
                            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);

                            terminateProcess(ctx, ex.toXML(), true);
                        }
                    }
                    
                }
                
                break;
    
                case 5: // activity escalation
                {
                    ActivityContext actCtx = (ActivityContext)msgctx;
                    // The activity must be loaded into ctx before its state is read below and
                    // before abortActivity or escalation acts on it.
                    ctx.setActivity(actCtx.getActivityId());
                    
                    // When the process has stopped, only an activity still in an open state is
                    // aborted, with result code 3 and "SF". A closed activity needs no action and
                    // the message is dropped.
                    if (!WorkflowState.isRunningState(ctx.getProcessInfo().getState()))
                    {
                        // If activity is in 'Open' only then send error
                        if (WorkflowState.isOpenState(ctx.getActivity().getState()))
                        {
                            // warn since the workflow is not running
                            MESSAGE.logWarning(CLASS_NAME, "processMessage",
                                "com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING", new Object[] {
                                Long.toString(ctx.getProcessId())});
    
                            // terminate the activity
                            abortActivity(ctx, new ProcessResult(3,
                                "SF", XMLExceptionUtil.toXML("com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING", new Object[] {
                                        Long.toString(ctx.getProcessId())}), null), true);
                        }
                    }
                    else
                    {
                        // skip if the activity is no longer running
                        if (!WorkflowState.isRunningState(ctx.getActivity().getState()))
                            break;
                        
                        // perform the escalation
                        performActivityEscalation(ctx);
                    }
                }
    
                break;
    
                case 6: // process escalation
                {
                    // Escalation of a process that is no longer running is dropped without a
                    // warning.
                    if (!WorkflowState.isRunningState(ctx.getProcessInfo().getState()))
                        break;
                    
                    // perform the escalation
                    performProcessEscalation(ctx);
                }
    
                break;
    
                case 14: // resume activity
                {
                    ActivityContext actCtx = (ActivityContext)msgctx;
                    // The handling here mirrors case 5. A resume on a stopped process aborts only
                    // an activity that is still open.
                    ctx.setActivity(actCtx.getActivityId());
                    
                    if (!WorkflowState.isRunningState(ctx.getProcessInfo().getState()))
                    {
                        // If activity is in 'Open' only then send error
                        if (WorkflowState.isOpenState(ctx.getActivity().getState()))
                        {
                            // warn since the workflow is not running
                            MESSAGE.logWarning(CLASS_NAME, "processMessage",
                                "com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING", new Object[] {
                                Long.toString(ctx.getProcessId())});
    
                            // terminate the activity
                            abortActivity(ctx, new ProcessResult(3,
                                "SF", XMLExceptionUtil.toXML("com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING", new Object[] {
                                        Long.toString(ctx.getProcessId())}), null), true);
                        }
                    }
                    else
                    {
                        // skip if the activity is no longer running
                        if (!WorkflowState.isRunningState(ctx.getActivity().getState()))
                            break;
                        
                        // The activity is suspended first and then executed again, so
                        // executeActivity starts from the suspended state rather than the running
                        // one.
                        suspendActivity(ctx);
    
                        executeActivity(ctx);
                    }
                }
    
                break;
                
                case 16: // continue asynchronous loop
                {
                    ActivityContext actCtx = ((ActivityContext)msgctx);
                    // The same not-running handling as cases 5 and 14 applies before the loop
                    // continues.
                    ctx.setActivity(actCtx.getActivityId());
    
                    if (!WorkflowState.isRunningState(ctx.getProcessInfo().getState()))
                    {
                        // If activity is in 'Open' only then send error
                        if (WorkflowState.isOpenState(ctx.getActivity().getState()))
                        {
                            // warn since the workflow is not running
                            MESSAGE.logWarning(CLASS_NAME, "processMessage",
                                "com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING", new Object[] {
                                Long.toString(ctx.getProcessId())});
    
                            // terminate the activity
                            abortActivity(ctx, new ProcessResult(3,
                                "SF", XMLExceptionUtil.toXML("com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING", new Object[] {
                                        Long.toString(ctx.getProcessId())}), null), true);
                        }
                    }
                    else
                    {
                        // skip if the activity is no longer running
                        if (!WorkflowState.isRunningState(ctx.getActivity().getState()))
                            break;
                        
                        try
                        {
                            continueAsyncLoop(ctx);
                        }
                        catch (NoValidTransitionException ex)
                        {
                            // A loop with no valid outgoing transition is reported in the system
                            // log as well as in the trace, and it ends the process.
                            MESSAGE.logError(CLASS_NAME, "processMessage", ex.getMessageId());
                            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);
    
                            terminateProcess(ctx, ex.toXML(), true);
                        }
                        catch (ScriptEvaluationException ex)
                        {
                            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);
                            // The script error is stored on the activity as well as on the
                            // process, so the failing step keeps its own result detail.
                            ctx.getActivity().setResultDetail(ex.toXML());
                            terminateProcess(ctx, ex.toXML(), true);
                        }
                    }
                }
    
                break;
                
                case 17: // execute and join
                {
                    SynchAndJoinContext synchCtx = (SynchAndJoinContext)msgctx;
                    
                    // A join request for a process that is not running is dropped silently. Its
                    // index, cost and enabled flag are passed to executeAndJoin unchanged.
                    if (WorkflowState.isRunningState(ctx.getProcessInfo().getState()))
                        executeAndJoin(ctx, synchCtx.getActivityDefId(), synchCtx.getIndex(), synchCtx.getCost(), synchCtx.isEnabled());                    
                }
    
                break;
    
                case 13: // process cleanup
                {
                    // The timing event wraps only cleanup(ctx). Because end() sits in finally, the
                    // measured time is recorded even when cleanup throws.
                    ProfilingEvent event = new ProfilingEvent(CLASS_NAME, "Cleanup " + ctx.getProcessId());
                    event.start();
                    
                    try
                    {
                        cleanup(ctx);
                    }
                    finally
                    {
                        event.end();
                        if (profilingTraceLogger.isLoggable(Level.DEBUG_MAX))
                            profilingTraceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processMessage",
                                    event.toString());
                    }
                }
                
                break;                
                                
                default:
                    throw new UnsupportedOperationException("Unsupported workflow event: " + msgctx.getType());
            }
        }
        catch (ProcessAborted ex)
        {
            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);

            MESSAGE.logError(CLASS_NAME, "processMessage",
                "com.ibm.itim.workflow.THREAD_INTERRUPTED", new Object[] {
                Long.toString(ctx.getProcessId()), Long.toString(ctx.getProcessInfo().getRootProcessID()), Long.toString(ctx.getActivityId())});
        }
        catch (AssertionFailure ex)
        {
            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);

            MESSAGE.logError(CLASS_NAME, "processMessage",
                "com.ibm.itim.workflow.ASSERTION_FAILURE", new Object[] { Long.toString(ctx.getProcessId()),
                    Long.toString(ctx.getActivityId()), Long.toString(ctx.getProcessInfo().getRootProcessID()), ex.getLocalizedMessage(),
                    ex.getClass().getName()});
        }
        catch (RuntimeException ex)
        {
            // workflow runtime exceptions are passed on to the caller
            if (ex instanceof WorkflowRuntimeException)
                throw ex;

            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);

            MESSAGE.logError(CLASS_NAME, "processMessage",
                "com.ibm.itim.workflow.RUNTIME_EXCEPTION", new Object[] {
                Long.toString(ctx.getProcessId()), Long.toString(ctx.getActivityId()), Long.toString(ctx.getProcessInfo().getRootProcessID()),
                ex.getLocalizedMessage(), ex.getClass().getName()});
        }
        catch (MissingEntity ex)
        {
             TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);

             MESSAGE.logError(CLASS_NAME, "processMessage",
                "com.ibm.itim.workflow.MISSING_ENTITY", new Object[] {
                Long.toString(ctx.getProcessId()), Long.toString(ctx.getActivityId()), Long.toString(ctx.getProcessInfo().getRootProcessID()),
                ex.getLocalizedMessage(), ex.getClass().getName()});
        }
        catch (EntityServiceFailure ex)
        {
             TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);
             
             MESSAGE.logError(CLASS_NAME, "processMessage",
                "com.ibm.itim.workflow.ENTITY_SERVICE_FAILURE", new Object[] {
                Long.toString(ctx.getProcessId()), Long.toString(ctx.getActivityId()), Long.toString(ctx.getProcessInfo().getRootProcessID()),
                ex.getLocalizedMessage(), ex.getClass().getName()});
        }
        catch (com.ibm.itim.workflow.model.WorkflowException ex)
        {
            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", ex);

            // rethrow as a WorkflowRuntimeException
            throw new WorkflowRuntimeException(ctx, "com.ibm.itim.workflow.RUNTIME_EXCEPTION",
                    new Object[]{Long.toString(ctx.getProcessId()), Long.toString(ctx.getActivityId()), Long.toString(ctx.getProcessInfo().getRootProcessID()), 
                    ex.getLocalizedMessage(), ex.getClass().getName()});
        } 
    }

    /**
     * Returns a new unique id
     * 
     * @return a new unique id of type long
     */
    private static final long genUniqueId()
    {
        // The id comes from the shared KeyManager singleton, so ids are unique across every caller
        // that uses it and not just within this class.
        return (KeyManager.getInstance().getNewId());
    }

    /**
     * Given a process definition, initialize a process instance.
     * 
     * @param ctx the execution context
     * @param parentCtx the parent execution context
     * @param requester the process requester
     * @param processData The global process data object
     * @return The process id
     * @throws InvalidDataType
     * @throws WorkflowDefinitionException
     */
    public static final long createProcess(ExecutionContext ctx, ExecutionContext parentCtx,
        WorkflowRequester requester, ProcessData processData) throws InvalidDataType,
        WorkflowDefinitionException
    {
        // This convenience overload passes false and null for the two extra arguments of the full
        // createProcess.
        return createProcess(ctx, parentCtx, requester, processData, false, null);
    }

}
