package com.ibm.itim.workflow.engine;

/**
 * Defines constants providing priorities for messages
 * processed by the workflow code.
 */
public interface IWorkflowMessagePriorities {

    /**
     * Priority of events.
     */
    public static final int EVENT_PRIORITY = 9;
    
    /**
     * Priority of messages generated from a running process.
     */
    public static final int RUNNING_PRIORITY = 7;
    
    /**
     * Priority of messages resulting from user processes.
     */
    public static final int USER_START_PRIORITY = 5;
    
    /**
     * Priority of messages generated from a running process in the background.
     */
    public static final int BACKGROUND_RUNNING_PRIORITY = 3;

    /**
     * Priority of messages resulting from background processes.
     */
    public static final int BACKGROUND_START_PRIORITY = 1;
    
}
