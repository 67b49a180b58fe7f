package com.ibm.itim.workflow.model;

/**
 * Records a participant that could not be resolved. No event type is set here; the caller picks
 * it, and it stays empty until then.
 */
public class ParticipantResolveFailureEventAudit extends EventAudit {
  /** the failed participant **/
  private ActivityParticipant participant;

  /**
   * Constructor for ParticipantResolveFailureEventAudit.
   */
  public ParticipantResolveFailureEventAudit(ActivityParticipant participant) {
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
