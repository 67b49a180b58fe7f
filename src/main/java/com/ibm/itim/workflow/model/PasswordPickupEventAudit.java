package com.ibm.itim.workflow.model;

public class PasswordPickupEventAudit extends EventAudit {

  //participant that picked up password
  private ActivityParticipant participant;

  /**
   * constructor for PasswordPickupEventAudit
   */
  public PasswordPickupEventAudit(ActivityParticipant participant) {

    // Every instance is typed PASSWORD_PICKUP ("PD"). Process and activity ids are left for the
    // caller.
    setEventType(PASSWORD_PICKUP);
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
