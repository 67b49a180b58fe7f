package com.ibm.itim.workflow.model;

public class TimeoutEventAudit extends EventAudit {

  // The participant who was assigned to the activity
  private ActivityParticipant participant;

  /**
   * Constructor for TimeoutEventAudit.
   */
  public TimeoutEventAudit(ActivityParticipant participant) {
    // No event type is set here, so it stays the empty string until the caller sets it.
    super();
    this.participant = participant;
  }

  /**
   * Returns the participant.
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
