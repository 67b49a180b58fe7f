/*
 * Runtime exception for workflow failures that records the process and activity IDs from the
 * execution context at construction and prints them ahead of the usual stack trace. The shorter
 * constructor delegates with no cause.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.exception.ITIMRuntimeException;

import java.io.PrintStream;
import java.io.PrintWriter;

public class WorkflowRuntimeException 
extends ITIMRuntimeException
{	
	private long processId = 0;
	private long activityId = 0;
	
	public WorkflowRuntimeException (ExecutionContext ctx, String message, Object[] tokenValues, Throwable throwable)
	{
		super (message, tokenValues, throwable);
		// A null context leaves both IDs at 0, so a printed 0 means no context was supplied.
		processId = ctx != null ? ctx.getProcessId() : 0;
		activityId = ctx != null ? ctx.getActivityId() : 0;
	}
	
	public WorkflowRuntimeException(ExecutionContext ctx, String message, Object[] tokenValues) {
		this(ctx, message, tokenValues, null);
	}

	/**
	 * Both printStackTrace overloads write the two ID lines first so the trace can be tied to a
	 * workflow instance.
	 */
	public void printStackTrace(PrintStream s)
    {
        s.println("Process ID: " + processId);
        s.println("Activity ID: " + activityId);
        super.printStackTrace(s);
    }
    
    public void printStackTrace(PrintWriter s)
    {
        s.println("Process ID: " + processId);
        s.println("Activity ID: " + activityId);
        super.printStackTrace(s);
    }
}
