package com.ibm.itim.workflow.model.type;

/**
 * Audit record of the completion of a manual activity by its participant.
 */
public class CompleteManualActivityEventAuditInfo extends EventAuditInfo {
    private WorkflowRequester source;

    public CompleteManualActivityEventAuditInfo() {
        // Every instance is created with this event type.
        setEventType(COMPLETE_MANUAL_ACTIVITY);
    }

    public WorkflowRequester getSource() {
        return source;
    }

    public void setSource(WorkflowRequester aSource) {
        source = aSource;
    }
}
