package com.ibm.itim.workflow.model.type;

/**
 * The AssignmentEventAuditInfo class represents an audit log entry for certain
 * assignment operations.
 */

public class AssignmentEventAuditInfo extends EventAuditInfo {

    /** Old participant. */
    private RuntimeParticipant oldParticipant;

    /** New participant. */
    private RuntimeParticipant participant;

    /**
     * Creates a new AssignmentEventAuditInfo
     */
    public AssignmentEventAuditInfo() {
        // If any instance of this class is created without the explicit call of
        // setEventType,
        // the eventType will default to "AA".
        setEventType("AA");
    }

    /**
     * Retrieves old participant.
     * 
     * @return Old runtime participant or <code>null</code> if none found.
     */
    public RuntimeParticipant getOldParticipant() {
        // Returns the field as set; a record read back by AuditLog.find for event type "AA" always
        // carries a non-null old participant, built from the OLD_PARTICIPANT columns even when
        // they are null.
        return this.oldParticipant;
    }

    /**
     * Sets old participant
     * 
     * @param participant
     *            The participant to set.
     */
    public void setOldParticipant(RuntimeParticipant participant) {
        // AuditLog.create writes this participant's type and ID to OLD_PARTICIPANT_TYPE and
        // OLD_PARTICIPANT_ID; null leaves both columns null.
        this.oldParticipant = participant;
    }

    /**
     * Retrieves new participant.
     * 
     * @return New runtime participant or <code>null</code> if none found.
     */
    public RuntimeParticipant getParticipant() {
        // Shadows nothing in the shown code; AuditLog.create reads the new participant through
        // getParticipant on the base type.
        return this.participant;
    }

    /**
     * Sets participant.
     * 
     * @param participant
     *            The participant to set.
     */
    public void setParticipant(RuntimeParticipant participant) {
        this.participant = participant;
    }
}
