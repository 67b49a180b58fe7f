package com.ibm.itim.workflow.engine;

/**
 * Defines priorities for persistence operations used by the workflow engine.
 */
public interface IWriteOperationPriorities {

    
    /**
     * Priority of process operation.
     */
    public static final int PROCESS = 1;

    /**
     * Priority of activity operation.
     */
    public static final int ACTIVITY = 20;
    
    /**
     * Priority of RelevantData operation.
     */
    public static final int RELEVANT_DATA = 30;
    
    /**
     * Priority of WorkItem delete operation.
     */
    public static final int WORK_ITEM_DELETE = 40;

    /**
     * Priority of WorkItem operation.
     */
    public static final int WORK_ITEM = 50;

    /**
     * Priority of participant.
     */
    public static final int PARTICIPANT = 60;
    
    /**
     * Priority of pending operation.
     */
    public static final int PENDING = 70;

    /**
     * Priority of Audit Operation.
     */
    public static final int AUDIT = 80;
    
    /**
     * Priority of Schedule Operation.
     */
    public static final int SCHEDULE = 90;
    
    /**
     * Priority of Callback Operation.
     */
    public static final int CALLBACK = 100;
    
}
