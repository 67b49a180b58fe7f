/*
 * Audit record holding an activity participant; its constructor sets the event type to
 * COMPLETE_MANUAL_ACTIVITY before storing the participant.
 */
package com.ibm.itim.workflow.model;

public class CompleteManualActivityEventAudit extends EventAudit {

  private ActivityParticipant participant;

  public CompleteManualActivityEventAudit(ActivityParticipant participant) {
    // The implicit super() has already run, so this overwrites EventAudit's empty default type.
    setEventType(CompleteManualActivityEventAudit.COMPLETE_MANUAL_ACTIVITY);
    this.participant = participant;
  }

  /**
   * @return com.ibm.itim.workflow.model.ActivityParticipant
   */
  public ActivityParticipant getParticipant() {
    return participant;
  }

  /**
   * Sets the participant.
   * @param participant The participant to set
   */
  public void setParticipant(ActivityParticipant participant) {
    this.participant = participant;
  }

}
