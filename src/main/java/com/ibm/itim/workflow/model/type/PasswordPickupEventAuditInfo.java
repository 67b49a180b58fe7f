package com.ibm.itim.workflow.model.type;

/**
 * An audit event recording a password pickup and its source.
 */
public class PasswordPickupEventAuditInfo extends EventAuditInfo {

    private WorkflowRequester source;

    /**
     * Creates a default event object for logging password pickups.
     */
    public PasswordPickupEventAuditInfo() {
        // The event type code is fixed when the object is constructed.
        setEventType("PD");
    }

    /**
     * Get the source of the password pickup
     *
     * @return source
     */
    public WorkflowRequester getSource() {
        return source;
    }

    /**
     * Set the source of the password pickup
     *
     * @param aSource source
     */
    public void setSource(WorkflowRequester aSource) {
        source = aSource;
    }
}
