package com.ibm.itim.workflow.model.type;

/**
 * Audit record of a timeout event, extended with the participant involved.
 */
public class TimeoutEventAuditInfo extends EventAuditInfo {

    private RuntimeParticipant participant;
    
    /**
     * @return Returns the participant.
     */
    public RuntimeParticipant getParticipant() {
        return participant;
    }

    /**
     * @param participant The participant to set.
     */
    public void setParticipant(RuntimeParticipant participant) {
        this.participant = participant;
    }

}
