package com.ibm.itim.workflow.model.type;

/**
 * An audit event recording a participant that could not be resolved.
 */
public class ParticipantResolveFailureEventAuditInfo extends EventAuditInfo {

    /**
     * This stays null until setParticipant is called.
     */
    private RuntimeParticipant participant;

    /**
     * The description defaults to an empty string, so the getter returns "" rather than null until
     * it is set.
     */
    private String participantDescription = "";

    /**
     * Create an event for participant resolution failures
     */
    public ParticipantResolveFailureEventAuditInfo() {}

    /**
     * Get the participant specification that failed to resolve
     *
     * @return participant
     */
    public RuntimeParticipant getParticipant() {
        return participant;
    }

    /**
     * Set the participant specification that failed to resolve
     *
     * @param aParticipant participant specification
     */
    public void setParticipant(RuntimeParticipant aParticipant) {
        participant = aParticipant;
    }

    /**
     * Get the full description of the participant specification
     *
     * @return participant description
     */
    public String getParticipantDescription() {
        return participantDescription;
    }

    /**
     * Set the full description of the participant specification
     *
     * @param pDescription participant description
     */
    public void setParticipantDescription(String pDescription) {
        participantDescription = pDescription;
    }
}
