package com.ibm.itim.workflow.model.type;

/**
 * Audit record of the creation of a process, with the requester that submitted it.
 */
public class CreateProcessEventAuditInfo extends EventAuditInfo {
    private WorkflowRequester requester;

    /**
     * Null until it is set. No event type is set by this class.
     */
    public WorkflowRequester getRequester() {
        return requester;
    }

    public void setRequester(WorkflowRequester aRequester) {
        requester = aRequester;
    }
}
