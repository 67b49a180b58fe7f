package com.ibm.itim.workflow.engine;

/**
 * This class defines workflow engine message identifiers. 
 */
public class WorkflowMessage {
    /** The error code for a runtime exception.      */
    public static final String RUNTIME_EXCEPTION = "com.ibm.itim.workflow.RUNTIME_EXCEPTION";

    /** The error code for process instance not running.      */
    public static final String WORKFLOW_NOT_RUNNING = "com.ibm.itim.workflow.WORKFLOW_NOT_RUNNING";

    /** The error code for a parameter mismatch.      */
    public static final String PARAMETER_MISMATCH = "com.ibm.itim.workflow.PARAMETER_MISMATCH";

    /** The error code for an invalid parameter definition.      */
    public static final String PARAMETER_DEFINITION = "com.ibm.itim.workflow.PARAMETER_DEFINITION";

    /** The error code for a failed selection policy.      */
    public static final String FAILED_SELECTION_POLICY = "com.ibm.itim.workflow.FAILED_SELECTION_POLICY";

    /** The error code for a failed activity process.      */
    public static final String PROCESS_ACTIVITY_FAILURE = "com.ibm.itim.workflow.PROCESS_ACTIVITY_FAILURE";

    /** The error code for a missing start activity.      */
    public static final String MISSING_START_ACTIVITY = "com.ibm.itim.workflow.MISSING_START_ACTIVITY";

    /** The error code for an invalid data type.      */
    public static final String INVALID_DATA_TYPE = "com.ibm.itim.workflow.INVALID_DATA_TYPE";

    /** The error code for specifying an invalid extension class.      */
    public static final String INVALID_WORKFLOW_EXTENSION = "com.ibm.itim.workflow.INVALID_WORKFLOW_EXTENSION";

    /** The error code for specifying an invalid definition class.      */
    public static final String INVALID_DEFINITION_CLASS = "com.ibm.itim.workflow.INVALID_DEFINITION_CLASS";

    /** The error code for a missing operation profile.      */
    public static final String MISSING_OPERATION_PROFILE = "com.ibm.itim.workflow.MISSING_OPERATION_PROFILE";

    /** The error code for a null operation entity.      */
    public static final String NULL_OPERATION_ENTITY = "com.ibm.itim.workflow.NULL_OPERATION_ENTITY";

    /** The error code for a mismatch between the operation and entity type.      */
    public static final String INVALID_OPERATION_ENTITY_TYPE = "com.ibm.itim.workflow.INVALID_OPERATION_ENTITY_TYPE";

    /** The error code for an invalid operation type.      */
    public static final String INVALID_OPERATION_TYPE = "com.ibm.itim.workflow.INVALID_OPERATION_TYPE";

    /** The error code for a missing process definition id.      */
    public static final String MISSING_PROCESS_DEF_ID = "com.ibm.itim.workflow.MISSING_PROCESS_DEF_ID";

    /** The error code for no valid transitions from an activity.      */
    public static final String NO_VALID_TRANSITIONS = "com.ibm.itim.workflow.NO_VALID_TRANSITIONS";

    /** The error code for an activity that exceeded its retry count.      */
    public static final String ACTIVITY_EXCEEDED_RETRY_COUNT = "com.ibm.itim.workflow.ACTIVITY_EXCEEDED_RETRY_COUNT";

    /** The error code for a missing entity.      */
    public static final String MISSING_ENTITY = "com.ibm.itim.workflow.MISSING_ENTITY";

    /** The error code for a failure from the entity service.      */
    public static final String ENTITY_SERVICE_FAILURE = "com.ibm.itim.workflow.ENTITY_SERVICE_FAILURE";

    /** The error code for a terminated process.      */
    public static final String PROCESS_TERMINATED = "com.ibm.itim.workflow.PROCESS_TERMINATED";

    /** The error code for an XOR join from an OPEN activity.      */
    public static final String XOR_JOIN_FROM_OPEN_ACTIVITY = "com.ibm.itim.workflow.XOR_JOIN_FROM_OPEN_ACTIVITY";

    /** The error code for trying to complete an activity twice.      */
    public static final String ACTIVITY_ALREADY_COMPLETE = "com.ibm.itim.workflow.ACTIVITY_ALREADY_COMPLETE";

    /** The error code for merging with null.      */
    public static final String MERGE_WITH_NULL = "com.ibm.itim.workflow.MERGE_WITH_NULL";

    /** The error code for trying to restart a running activity.      */
    public static final String RESTART_RUNNING_ACTIVITY = "com.ibm.itim.workflow.RESTART_RUNNING_ACTIVITY";

    /** The error code for a recoverable activity failure.      */
    public static final String ACTIVITY_WILL_BE_RETRIED = "com.ibm.itim.workflow.ACTIVITY_WILL_BE_RETRIED";

    /** The error code for a process that has been aborted.      */
    public static final String PROCESS_ABORTED = "com.ibm.itim.workflow.PROCESS_ABORTED";

    /** The error code for an interrupted thread.      */
    public static final String THREAD_INTERRUPTED = "com.ibm.itim.workflow.THREAD_INTERRUPTED";

    /** The error code for a failed assertion.      */
    public static final String ASSERTION_FAILURE = "com.ibm.itim.workflow.ASSERTION_FAILURE";

    /** The error code for a completed activity.      */
    public static final String ACTIVITY_COMPLETED = "com.ibm.itim.workflow.ACTIVITY_COMPLETED";

    /** The error code for a manually completed activity.      */
    public static final String COMPLETE_MANUAL_ACTIVITY = "com.ibm.itim.workflow.COMPLETE_MANUAL_ACTIVITY";

    /** The error code for a completed pending activity.      */
    public static final String COMPLETE_PENDING_ACTIVITY = "com.ibm.itim.workflow.COMPLETE_PENDING_ACTIVITY";

    /** The error code for a null data name in an audit event.      */
    public static final String AUDIT_NULL_DATANAME = "com.ibm.itim.workflow.AUDIT_NULL_DATANAME";

    /** The error code for a returned process parameter.      */
    public static final String PROCESS_PARAM_RETURNED = "com.ibm.itim.workflow.PROCESS_PARAM_RETURNED";

    /** The error code for a returned output parameter.      */
    public static final String OUTPUT_PARAM_RETURNED = "com.ibm.itim.workflow.OUTPUT_PARAM_RETURNED";

    /** The error code for failure to merge relevant data.      */
    public static final String MERGE_RELEVANT_DATA = "com.ibm.itim.workflow.MERGE_RELEVANT_DATA";

    /** The error code for an escalated activity.      */
    public static final String ACTIVITY_ESCALATED = "com.ibm.itim.workflow.ACTIVITY_ESCALATED";

    /** The error code for an escalation timeout.      */
    public static final String ACTIVITY_ESCALATION_TIMEOUT = "com.ibm.itim.workflow.ACTIVITY_ESCALATION_TIMEOUT";

    /** Text label for starting a process. */
    public static final String LABEL_START_PROCESS = "workflow.label.LABEL_START_PROCESS";

    /** Text label for completing an activity. */
    public static final String LABEL_COMPLETE_ACTIVITY = "workflow.label.LABEL_COMPLETE_ACTIVITY";

    /** Text label for navigating activities. */
    public static final String LABEL_NAVIGATE_ACTIVITY = "workflow.label.LABEL_NAVIGATE_ACTIVITY";

    /** Text label for creating an activity. */
    public static final String LABEL_CREATE_ACTIVITY = "workflow.label.LABEL_CREATE_ACTIVITY";

    /** Text label for executing an activity. */
    public static final String LABEL_EXECUTE_ACTIVITY = "workflow.label.LABEL_EXECUTE_ACTIVITY";

    /** Text label for retrying an activity. */
    public static final String LABEL_RETRY_ACTIVITY = "workflow.label.LABEL_RETRY_ACTIVITY";

    /** Text label for an activity timeout. */
    public static final String LABEL_ACTIVITY_TIMEOUT = "workflow.label.LABEL_ACTIVITY_TIMEOUT";
}
