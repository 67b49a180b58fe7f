package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.XMLExceptionUtil;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.WorkflowState;
import com.ibm.itim.workflowextensions.ComplianceAlertStore;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
final public class WorkflowEngine {

    private static final String CLASS_NAME;

    private static final PDLogger TRACE;

    private static final SystemLog MESSAGE;

    private static final int RESULT_MESSAGE_CAP_SIZE;

    private static final void returnFromActivity (ExecutionContext ctx, ProcessResult result)
    {
        if (TRACE.isLoggable(Level.DEBUG_MAX))  {
            TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "returnFromActivity",
                    ""+ctx.getProcessId()+"."+ctx.getActivityId()+": "+result.getStatus());
        }

        switch (result.getStatus())
        {
        case 0:
            sendNavigateMessage(ctx);
            break;

        case 1: {
            // Record an intermediate result of the activity.
            updateActivityResult(ctx, result, false);
            break;
        }

        case 2: {
            completeActivity(ctx, result);
            break;
        }

        case 3: {
            // Abort the activity and terminate the process.
            abortActivity(ctx, result, true);
            break;
        }

        case 4: {
            ActivityInfo actinfo = ctx.getActivity();
            actinfo.incrementLockCount();
            ctx.updateActivity(actinfo);
            break;
        }

        case 5: {
            // Activity has released one or more locks, save any pending data changes in
            // the database before checking and continuing.
            ActivityInfo actinfo = ctx.getActivity();
            // The lock count is saved before the pending data changes are flushed, and the
            // activity is fetched again so the zero check sees the stored state.
            actinfo.decrementLockCount();
            ctx.updateActivity(actinfo);
            ctx.getDataMediator().flushChanges();

            actinfo = ctx.getActivity();
            // Completion waits until every lock taken under status 4 has been released; until then
            // the result is only recorded as intermediate.
            if (actinfo.getLockCount() == 0)
            {
                // Check if this was the last lock to be released.
                completeActivity(ctx, result);
            }
            else
            {
                updateActivityResult(ctx, result, false);
            }

            break;
        }

        case 6: {
            try
            {
                executeActivity(ctx);
            }
            catch (com.ibm.itim.workflow.model.WorkflowException e)
            {
                TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "returnFromActivity", e);

                // The checked workflow exception is rethrown unchecked, carrying the process, root
                // process and activity ids for the message.
                throw new WorkflowRuntimeException (ctx,
                        "com.ibm.itim.workflow.RUNTIME_EXCEPTION", new Object []
                              {
                                  Long.toString(ctx.getProcessId()),
                                  Long.toString(ctx.getProcessInfo().getRootProcessID()),
                                  Long.toString(ctx.getActivityId()),
                                  e.getLocalizedMessage(),
                                  e.getClass().getName()
                              });
            }

            break;
        }
        }
    }


    private static final void abortActivity(ExecutionContext ctx, ProcessResult result, boolean killProcess)
    {
        ActivityInfo actinfo = ctx.getActivity();

        // An already-closed activity is left as is and only a warning is logged, so repeated
        // aborts do not reopen or re-terminate anything.
        if (WorkflowState.isClosedState(actinfo.getState()))
        {
            MESSAGE.logWarning(CLASS_NAME, "abortActivity",
                    "com.ibm.itim.workflow.ACTIVITY_ALREADY_COMPLETE",
                    new Object [] {Long.toString(ctx.getActivityId())});
            return;
        }

        if (!WorkflowState.isAborted(actinfo.getState())) {
            // Set the state unless the activity has already been aborted.
            if (actinfo.getState().equals("S")) {
                actinfo.setState("A");
            } else {
                actinfo.setState("T");
            }

            actinfo.setResult("SF"); // Indicate that an error has occurred with this activity.

            if (result != null) {
                actinfo.setResultDetail(result.getDescription());
            }

            actinfo.setTimeCompleted(new Date());

            // Only bother unscheduling work items associated with manual activities, since
            // these are activities which employed scheduled work items.
            if (actinfo.getActivityType().equals("M"))  {
                try {
                    ctx.getDeferredWriteManager().add(
        				    new WorkItemWriteOperation(10, ctx.getActivityId()));
                    // For compliance alert activities, remove the issues stored for the activity.
                    if (actinfo.getActivitySubType().equals("COMPLIANCE_ALERT"))  {
                        ComplianceAlertStore.getInstance().removeIssuesByActivityID(
                                actinfo.getId());
                    }
                }
                catch (EntityFailure e)
                {
                    TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "abortActivity", e,
                            "problem removing DB record for activity");
    	            throw RemoteServiceFailure.wrapException (ctx, e);
                }
            }
        }

        if (killProcess)  {
            // result is dereferenced here without a null check, so callers that pass killProcess
            // as true must supply a result.
            terminateProcess(ctx, result.getDescription(), true);
        } else {
            // If the process failure flag has not been set yet, indicate a warning.
            ProcessInfo processInfo = ctx.getProcessInfo();
            String resultCode = processInfo.getResult();
            // An abort that keeps the process running only lowers the process result to SW when it
            // is not already SF.
            if (resultCode == null || !resultCode.equalsIgnoreCase("SF"))
            {
                processInfo.setResult("SW");
                ctx.updateProcess(processInfo);
            }

            // Keep the process running and move on to the next step.
            sendNavigateMessage(ctx);
        }

        // The activity is saved after navigation or termination has been requested, so the aborted
        // state is written last.
        ctx.updateActivity(actinfo);

        if (TRACE.isLoggable(Level.DEBUG_MID))
        {
            TRACE.text(Level.DEBUG_MID, CLASS_NAME, "abortActivity",
                    "Activity id: "+actinfo.getId()+" has been aborted.");
        }
    }


    private static final void completeActivity(ExecutionContext ctx, ProcessResult result)
    {
        ActivityInfo actinfo = ctx.getActivity();

        // Nothing to do if the activity is already closed.
        if (WorkflowState.isClosedState(actinfo.getState()))
        {
            MESSAGE.logWarning(CLASS_NAME, "completeActivity",
                    "com.ibm.itim.workflow.ACTIVITY_ALREADY_COMPLETE",
                    new Object [] {Long.toString(ctx.getProcessId())});
            return;
        }

        if (result != null)
        {
            // Record the result and output data of the activity.
            updateActivityResult(ctx, result, true);
        }
        else
        {
            // No explicit result has been specified.
            String currResult = actinfo.getResult();

            // If code reaches here without a result, it likely means that the implementation
            // does not provide a result, but assumes one exists by design. We resolve this by
            // setting the activity result to success.
            if (currResult == null
                    || currResult.length() == 0
                    || currResult.equalsIgnoreCase("PE"))
            {
                actinfo.setResult("SS");
                ctx.updateActivity(actinfo);
            }
        }

        // Evaluate the OnCompleteScript for this activity definition.
        try {
            ctx.evaluateScript(ctx.getActivityDef().getOnCompleteScript());
        } catch (ScriptEvaluationException e) {
            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "completeActivity", e);

            // Abort the activity and the process if the script fails.
            abortActivity(ctx, new ProcessResult("SF", e.toXML(), null), true);
            return;
        }

        // refetch the activity in case it has been updated during this operation.
        actinfo = ctx.getActivity();

        if (actinfo.getActivityType().equals("M"))  {
            ctx.getDeferredWriteManager().add(
                new WorkItemWriteOperation(10, ctx.getActivityId()));
        }

        actinfo.setState("C");
        actinfo.setTimeCompleted(new Date());
        ctx.updateActivity(actinfo);

        // Move to the next step in the process.
        sendNavigateMessage(ctx);

        if (TRACE.isLoggable(Level.DEBUG_MID))
        {
            TRACE.text(Level.DEBUG_MID, CLASS_NAME, "completeActivity",
                    "Activity id: "+actinfo.getId()+" has been completed with result: "+actinfo.getResult());
        }
    }


    private static final void updateActivityResult(ExecutionContext ctx, ProcessResult result, boolean isComplete)
    {
        List values = result.getDetail();
        try
        {
            // A null detail list means no output data to write; an empty list still goes through
            // the size check against the defined parameters.
            if (values != null)
            {
                // Bail if updating the output data fails.
                WorkflowEngine.updateActivityOutputData(ctx, values);
            }
        }
        catch (ParameterMismatchException e)
        {
            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "updateActivityResult", e);
            // A count mismatch aborts the activity and kills the process, and the summary and
            // detail of this result are then not recorded.
            abortActivity(ctx, new ProcessResult("SF", e.toXML(), null), true);
            return;
        }

        // If an summary has been specified, then update the result of the activity to reflect
        // this new information, and possibly the resultant process.
        if (result.getSummary() != null && result.getSummary().length() > 0)
        {
            String newSummary = result.getSummary();
            ActivityInfo actinfo = ctx.getActivity();

            // For automated activities, merge the new summary with the current result.
            if (ctx.getActivityType().equalsIgnoreCase("A"))
            {
                // Only automated activities merge summaries; for other types the new summary
                // overwrites the current result outright.
                newSummary = mergeActvitySummary(actinfo.getResult(), result.getSummary(), isComplete);
            }

            actinfo.setResult(newSummary);
            ctx.updateActivity(actinfo);

            // The raw summary, not the merged one, drives the process result, so an SF reported by
            // an activity still marks the process even if the activity merge kept SW.
            updateProcessResult(ctx, result.getSummary());
        }

        // Also, if a detailed message has been specified, then update the result detail as
        // appropriate.
        if (result.getDescription() != null && result.getDescription().length() > 0)
        {
            boolean detailChanged = false;
            StringBuffer detailBuffer = new StringBuffer(0);
            ActivityInfo actinfo = ctx.getActivity();

            detailChanged = mergeActivityDetail(actinfo.getResult(),
                                                actinfo.getResultDetail(),
                                                result.getDescription(),
                                                detailBuffer, isComplete);

            if (detailChanged)
            {
                actinfo.setResultDetail(detailBuffer.toString());
                ctx.updateActivity(actinfo);
            }
        }
    }


    private static final void updateProcessResult(ExecutionContext ctx, String summary)
    {
        // Only failure and warning summaries affect the process result; success leaves it
        // untouched.
        if (summary.equalsIgnoreCase("SF") || summary.equalsIgnoreCase("SW"))
        {
            boolean processUpdated = false;
            ProcessInfo processInfo = ctx.getProcessInfo();

            String resultCode = processInfo.getResult();
            // A process already marked SF is never downgraded; SW is set only when no stronger
            // result exists, and the generic failure detail is added only if none is present.
            if (resultCode == null || !resultCode.equalsIgnoreCase("SF"))
            {
                if (resultCode == null || !resultCode.equalsIgnoreCase("SW"))
                {
                    processInfo.setResult("SW");
                    processUpdated = true;
                }

                String detail = processInfo.getResultDetail();
                if (detail == null || detail.equals(""))
                {
                    processInfo.setResultDetail(XMLExceptionUtil.toXML(
                            "com.ibm.itim.workflow.PROCESS_ACTIVITY_FAILURE", null));
                    processUpdated = true;
                }

                if (processUpdated) {
                    ctx.updateProcess(processInfo);
                }
            }
        }
    }

    // Subroutine for merging multiple activity updates together to produce a single activity result.
    private static final String mergeActvitySummary(String oldSummary, String updatedSummary, boolean isComplete)
    {
        String newSummary = null;

        // Here we treat the activity status as a state automation. This is where all of the rules
        // of status synchronization are implemented. The semantics applied here are as follows:
        //
        //    If CURRENT_SUMM is null or empty: use NEW_SUMM.
        //    If CURRENT_SUMM is PE           : IF_ISCOMPLETE use NEW_SUMM.
        //                                      OTHERWISE if (NEW_SUMM == SS): use CURRENT_SUMM
        //                                      otherwise, use NEW_SUMM.
        //    If CURRENT_SUMM equals NEW_SUMM : use CURRENT_SUMM.
        //    If CURRENT_SUMM is SS           : use NEW_SUMM.
        //    If CURRENT_SUMM is SW           : use CURRENT_SUMM
        //    Otherwise                       : use SW.
        //
        if (oldSummary == null || oldSummary.length() == 0)
        {
            newSummary = updatedSummary;
        }
        else if (oldSummary.equalsIgnoreCase("PE"))
        {
            // While the current summary is PE, an intermediate SS is ignored so the activity stays
            // pending; a completing update or any non-SS summary replaces PE.
            if (isComplete || !(updatedSummary.equalsIgnoreCase("SS")))
            {
                newSummary = updatedSummary;
            }
            else
            {
                newSummary = oldSummary;
            }
        }
        else if (oldSummary.equalsIgnoreCase(updatedSummary))
        {
            newSummary = oldSummary;
        }
        else if (oldSummary.equalsIgnoreCase("SS"))
        {
            newSummary = updatedSummary;
        }
        else if (oldSummary.equalsIgnoreCase("SW"))
        {
            newSummary = oldSummary;
        }
        else
        {
            // Two different non-SS, non-SW, non-PE summaries (for example SF then another code)
            // degrade to SW rather than keeping either one.
            newSummary = "SW";
        }

        return newSummary;
    }

    // Merges the new detail with the current one. The boolean return value indicates
    // whether the detail changed and has to be saved.
    private static final boolean mergeActivityDetail(String result, String oldDetail, String newDetail, StringBuffer detailBuffer, boolean isComplete)
    {
        boolean detailChanged = false;

        // In merging the detail data together, we have come up with a simple semantic rule:
        //
        //    If CURRENT_RESULT is FAILED:
        //
        //       If CURRENT_DETAIL is null or empty OR IS_COMPLETE, then set resulting detail to NEW_DETAIL
        //       Otherwise, if CURRENT_DETAIL is not already the multiple failure message,
        //         set resulting detail to the multiple failure message.
        //
        //    If CURRENT_RESULT is not FAILED:
        //
        //       Append NEW_DETAIL to CURRENT_DETAIL, unless CURRENT_DETAIL has already
        //       reached the size cap.
        //
        if ("SF".equalsIgnoreCase(result))
        {
            // Check is done here based on whether the activity has been completed how many times we
            // received some form of result from the activity.
            if (oldDetail == null || oldDetail.length() == 0 || isComplete)
            {
                detailBuffer.append(newDetail.trim());
                detailChanged = true;
            }
            else
            {
                // If the value of the result detail currently is not the multiple failure message,
                // then we post it to indicate that multiple failures have occurred.
                String multifailure = XMLExceptionUtil.getXMLFormattedMessage(
                        "com.ibm.itim.workflow.PROCESS_ACTIVITY_FAILURE", null);
                // Comparing against the formatted message keeps a third or later failure from
                // rewriting the same multiple-failure text and triggering a needless update.
                if (!multifailure.equals(oldDetail))
                {
                    detailBuffer.append(multifailure);
                    detailChanged = true;
                }
            }
        }
        else
        {
            // If the current detail has already reached the size cap, then we simply bail
            // out and freeze the resulting message.
            int oldDetailLength = 0;
            // A null or blank new detail never changes a non-failed activity's detail, so the
            // caller skips the update.
            if (newDetail != null && newDetail.trim().length() > 0)
            {
                // Otherwise, we just concatenate all the messages together to form one, big message.
                if (oldDetail != null)
                {
                    oldDetailLength = oldDetail.trim().length();
                    // An existing detail at or above the cap is dropped from the buffer rather
                    // than copied, and the check on 459 then leaves the detail unchanged.
                    if (oldDetailLength > 0 && oldDetailLength < WorkflowEngine.RESULT_MESSAGE_CAP_SIZE)
                    {
                        detailBuffer.append(oldDetail.trim());
                    }
                }

                // oldDetailLength stays 0 when oldDetail is null, so the new detail is always
                // saved in that case; once the trimmed old detail reaches the cap the detail is
                // frozen and false is returned.
                if (oldDetailLength < WorkflowEngine.RESULT_MESSAGE_CAP_SIZE)
                {
                    detailBuffer.append(newDetail.trim());
                    detailChanged = true;
                }
                else
                {
                    if (TRACE.isLoggable(Level.DEBUG_MID))
                    {
                        TRACE.text(Level.DEBUG_MAX, CLASS_NAME, "mergeActivityDetail",
                                "The result detail has been truncated");
                    }
                }
            }
        }

        return detailChanged;
    }


    private static final void updateActivityOutputData(ExecutionContext ctx, List values)
            throws ParameterMismatchException
    {
        List keys = ctx.getActivityDef().getOutputParameters();
        if (keys != null)
        {
            // Values are matched to output parameters by position, so the counts must be equal;
            // otherwise a value would land in the wrong relevant data entry.
            if (keys.size() != values.size())
            {
                throw new ParameterMismatchException (ctx,
                      "com.ibm.itim.workflow.PARAMETER_MISMATCH",
                      new Object [] {Integer.toString(keys.size()),
                              Integer.toString(values.size()),
                              ctx.getProcessDef().getName(),
                              ctx.getActivityDef().getName()});
            }

            for (int i = 0; i < keys.size(); i++)
            {
                // Output parameters and returned values are matched by position.
                Parameter parmDef = (Parameter) keys.get(i);
                RelevantDataInfo data = ctx.getRelevantData(parmDef.getRelevantDataID());

                data.setValue(values.get(i));

                if (parmDef.isAudited())
                {
                    // Get the data name and audit the changes.
                    String dataName = (data.getName() == null) ? data.getId() : data.getName();

                    auditActivityData(ctx, dataName, values.get(i));
                }

                if (TRACE.isLoggable(Level.DEBUG_MID))
                {
                    TRACE.text(Level.DEBUG_MID, CLASS_NAME, "updateActivityOutputData",
                            "Output parameter id: "+data.getId()+" has been returned" +
                            " with value: "+String.valueOf(data.getValue()));
                }

                ctx.updateRelevantData(data);
            }
        }
        else
        {
            // Values returned for an activity without output parameters are a mismatch as well.
            if (values.size() > 0)
            {
                throw new ParameterMismatchException (ctx,
                        "com.ibm.itim.workflow.PARAMETER_MISMATCH",
                        new Object [] {Integer.toString(0),
                                       Integer.toString(values.size()),
                                       ctx.getProcessDef().getName(),
                                       ctx.getActivityDef().getName()});
            }
        }
    }
}
