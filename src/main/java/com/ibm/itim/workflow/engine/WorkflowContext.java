package com.ibm.itim.workflow.engine;

import com.ibm.itim.messaging.MessageObject;

/**
 * Container for the context of a workflow
 */
public class WorkflowContext extends MessageObject {

	// Message Type  not valid                                 = 0;
    public static final int START_PROCESS                      = 1;
    // Message Type not valid                                  = 2;
    // Message Type not valid                                  = 3;
    public static final int EXECUTE_ACTIVITY                   = 4;
    public static final int ACTIVITY_TIMEOUT                   = 5;
    public static final int PROCESS_TIMEOUT                    = 6;
    public static final int COMPLETE_ACTIVITY                  = 7;
    public static final int COMPLETE_PROCESS                   = 8;
    public static final int COMPLETE_SUB_PROCESS               = 9;
    public static final int COMPLETE_LOOP_ACTIVITY             = 10;
    public static final int NAVIGATE_ACTIVITY                  = 11;
    public static final int CREATE_SYSTEM_PROCESS              = 12;
    public static final int CLEANUP_PROCESS                    = 13;
    public static final int RETRY_ACTIVITY                     = 14;
    public static final int CREATE_ACTIVITY                    = 15;
    public static final int CONTINUE_ASYNC_LOOP                = 16;
    public static final int EXECUTE_AND_JOIN                   = 17;

    private static final String UNDEFINED                      = "Undefined";

    /**
     * Each type value is also the index of its label here, so a new type must add its label at the
     * same position; 2 and 3 stay unused and show as Undefined.
     */
    private static final String[] labels = {
        UNDEFINED,                                         //  0
        "WorkflowContext.START_PROCESS",                   //  1
        UNDEFINED,										   //  2
        UNDEFINED,                                         //  3
        "WorkflowContext.EXECUTE_ACTIVITY",                //  4
        "WorkflowContext.ACTIVITY_TIMEOUT",                //  5
        "WorkflowContext.PROCESS_TIMEOUR",                 //  6
        "WorkflowContext.COMPLETE_ACTIVITY",               //  7
        "WorkflowContext.COMPLETE_PROCESS",                //  8
        "WorkflowContext.COMPLETE_SUB_PROCESS",            //  9
        "WorkflowContext.COMPLETE_LOOP_ACTIVITY",          // 10
        "WorkflowContext.NAVIGATE_ACTIVITY",               // 11
        "WorkflowContext.CREATE_SYSTEM_PROCESS",           // 12
        "WorkflowContext.CLEANUP_PROCESS",                 // 13
        "WorkflowContext.RETRY_ACTIVITY",                  // 14
        "WorkflowContext.CREATE_ACTIVITY",                 // 15
        "WorkflowContext.CONTINUE_ASYNC_LOOP",             // 16
        "WorkflowContext.EXECUTE_AND_JOIN"                 // 17
    };

    private int type;
    private long processId;


    /**
     * Constructs the WorkflowContext of the specified type for the given process.
     * @param type one of the types defined in this class
     * @param pid process this event belongs to
     */
    public WorkflowContext(int type, long pid) {
        // Each context gets its own WorkflowMessageDestination instance.
        super(new WorkflowMessageDestination());
        // Every workflow context gets the same fixed priority, whatever its type.
        setPriority(IWorkflowMessagePriorities.RUNNING_PRIORITY);
        // The type is not checked here; a value outside the table is accepted and only shows up as
        // Undefined in getLabel.
        this.type = type;
        processId = pid;
    }

    /**
     * Query the type of the WorkflowContext message object
     * @return one of the types defined in this class
     */
    public int getType() {
        return type;
    }

    /**
     * Query the process id associated to the message
     * @return value of process id
     */
    public long getProcessId() {
        return processId;
    }

    /**
     * Query the label of this message's type
     * @return label of the type, or "Undefined" for an unknown type
     */
    public String getLabel() {
        // The bounds check keeps an unknown type from throwing ArrayIndexOutOfBoundsException; for
        // example -1 or 18 both return Undefined.
        if (type >= 0 && type < labels.length)
            return labels[type];
        return UNDEFINED;
    }

    /**
     * Get a textual representation of this object.
     * @return this WorkflowContext as a text string
     */
    public String toString() {
        // The result looks like
        // [com.ibm.itim.workflow.engine.WorkflowContext:(WorkflowContext.START_PROCESS)
        // ProcessId=42, RetryCount=0, Destination=...], with the retry count and manager taken
        // from the message object.
        StringBuffer result = new StringBuffer();
        result.append("[");
        result.append(WorkflowContext.class.getName());
        result.append(":(");
        result.append(getLabel());
        result.append(") ProcessId=");
        result.append(processId);
        result.append(", RetryCount=");
        result.append(getRetryCount());
        result.append(", Destination=");
        result.append(getDestination().getManager());
        result.append("]");

        return result.toString();
    }


}
