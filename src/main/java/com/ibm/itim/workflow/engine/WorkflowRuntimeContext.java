/*
 * Answers notification lookups for a running workflow by delegating every call to the wrapped
 * ExecutionContext: the current process, activities, relevant data, service and account. Parent
 * and root processes are found by building new ExecutionContext objects from the parent process
 * IDs stored on each process. Subclasses share the protected ctx field and read or update process
 * state through it.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.mail.workflow.WorkflowNotificationContext;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.RelevantDataItem;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.model.type.ProcessInfo;

/**
 * In-flight workflow runtime context used to look up in-flight workflow 
 * information used for notifying parties about an in-flight workflow process.
 */
public class WorkflowRuntimeContext implements WorkflowNotificationContext
{
    /**
     * Source of every lookup in this class and its subclasses; set once by the constructor.
     */
    protected ExecutionContext ctx;
    
    /**
     * Construct a new WorkflowRuntimeContext for the given execution context.
     * @param ctx the execution context
     */
    public WorkflowRuntimeContext(ExecutionContext ctx)
    {
        this.ctx = ctx;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.mail.workflow.WorkflowNotificationContext#getProcess()
     */
    public WorkflowProcess getProcess()
    {
        return ctx.getProcessInfo();
    }

    public WorkflowProcess getParentProcess()
    {
        // Builds a new context from the parent process ID recorded on the current process and
        // returns that context's process info, with no check of the ID first.
        ExecutionContext parentCtx = new ExecutionContext(ctx.getProcessInfo().getParentProcessId());
        return parentCtx.getProcessInfo();
    }

   public WorkflowProcess getRootProcess()
   {
        // Walks up the chain one parent at a time, building a new context for each ancestor until
        // a process has a parent ID of zero or less.
        ExecutionContext parentCtx = ctx;
        ProcessInfo parentInfo = parentCtx.getProcessInfo();
        long parentID = parentInfo.getParentProcessId();
        // Example: current process has parent 7, process 7 has parent 3, process 3 has parent 0;
        // the loop visits 7 and then 3, and returns process 3's info.
        while ( parentID > 0)
        {
            parentCtx = new ExecutionContext(parentID);
            parentInfo = parentCtx.getProcessInfo();
            parentID = parentInfo.getParentProcessId();
        }

        // When the current process has no positive parent ID, the loop never runs and the current
        // process's own info is returned.
        return parentInfo;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.mail.workflow.WorkflowNotificationContext#getActivity()
     */
    public Activity getActivity()
    {
        return ctx.getActivity();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.mail.workflow.WorkflowNotificationContext#getActivity(java.lang.String)
     */
    public Activity getActivity(String actDefID)
    {
        // Asks the execution context for index 0 of the named activity definition.
        return ctx.getActivity(actDefID, 0);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.mail.workflow.WorkflowNotificationContext#getData(java.lang.String)
     */
    public RelevantDataItem getData(String id)
    {
        return ctx.getRelevantData(id);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.mail.workflow.WorkflowNotificationContext#getService()
     */
    public ServiceEntity getService()
    {
        // A ModelCommunicationException is caught and turned into null, so callers get the same
        // result for a failed lookup as for a process with no service.
        try
		{
			return ctx.getResource();
		}
		catch (ModelCommunicationException e)
		{
			return null;
		}
    }
    
    public Account getAccount () {
        return ctx.getAccount();
    }
}
