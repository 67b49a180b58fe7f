package com.ibm.itim.workflow.engine;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.ProcessInfo;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A WorkflowException is thrown by the workflow engine if an unexpected error
 * has occurred.
 * <p>
 * WorkflowException subclasses ITIMException.
 */
public class WorkflowException extends ITIMException {
    // define a processInfo member
    private ProcessInfo processInfo;
    
    // define a activityInfo member
    private ActivityInfo actinfo;

    /**
     * Constructs a WorkflowException with the appropriate message codes.
     * @param context The execution context.
     * @param messageCode The workflow engine error code.
     * @param tokenValues Objects that describe why the process failed.
     * @param cause The original exception.
     */
    public WorkflowException(ExecutionContext context, String messageCode, Object[] tokenValues,
            Throwable cause) {
        // A null context is allowed; the process and activity details are then left null and not
        // printed.
        super(messageCode, tokenValues, cause);
        processInfo = (context == null) ? null : context.getProcessInfo();
        actinfo = (context == null) ? null : context.getActivity();
    }

    /**
     * Constructs a WorkflowException with the appropriate message codes.
     * @param context The execution context.
     * @param messageCode The workflow engine error code.
     * @param tokenValues Objects that describe why the process failed.
     */
    public WorkflowException(ExecutionContext context, String messageCode, Object[] tokenValues) {
        this(context, messageCode, tokenValues, null);
    }

    /**
     * Prints the process and activity information, followed by this
     * exception's stack trace, to the standard error stream.
     */
    public void printStackTrace() {
        // print the processInfo to STDERR
        if (processInfo != null)
            System.err.println(processInfo.toString());
        
        // print the activity to STDERR
        if (actinfo != null)
            System.err.println(actinfo.toString());
         // Process and activity lines are written before the stack trace, so the trace always
         // follows them in the output.
         super.printStackTrace();
    }

    /**
     * Prints the process and activity information, followed by this
     * exception's stack trace, to the given PrintStream.
     */
    public void printStackTrace(PrintStream s) {
        // print the processInfo
        if (processInfo != null)
            s.println(processInfo.toString());
        
       // print the activity
        if (actinfo != null)
            s.println(actinfo.toString());
        
       // Each overload prints the extra details to the same destination as the stack trace.
       super.printStackTrace(s);
    }

    /**
     * Prints our stack trace
     * @param s - the PrintWriter
     */
    public void printStackTrace(PrintWriter s) {
        // print the processInfo
        if (processInfo != null)
            s.println(processInfo.toString());
        
         // print the activity
        if (actinfo != null)
            s.println(actinfo.toString());
        super.printStackTrace(s);
    }
}
