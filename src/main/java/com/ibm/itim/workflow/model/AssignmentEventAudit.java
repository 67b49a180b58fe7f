package com.ibm.itim.workflow.model;

/**
 * Audit record of an activity being reassigned from oldParticipant to participant.
 */
public class AssignmentEventAudit extends EventAudit
{
  // Old participant
  private ActivityParticipant oldParticipant;

  // New participant
  private ActivityParticipant participant;

  /**
   * Constructor for AssignmentEventAudit.
   */
  public AssignmentEventAudit(ActivityParticipant oldParticipant, ActivityParticipant participant)
  {
    super();

    // Fixes the type at ACTIVITY_ASSIGNMENT_CHANGED ("AA"). Process and activity ids stay 0 until
    // the caller sets them.
    setEventType(ACTIVITY_ASSIGNMENT_CHANGED);
    this.oldParticipant = oldParticipant;
    this.participant = participant;
  }

  /**
   * Returns the oldParticipant.
   * @return ActivityParticipant
   */
  public ActivityParticipant getOldParticipant()
  {
    return oldParticipant;
  }

  /**
   * Sets the oldParticipant.
   * @param oldParticipant The oldParticipant to set
   */
  public void setOldParticipant(
    ActivityParticipant oldParticipant)
  {
    this.oldParticipant = oldParticipant;
  }

  /**
   * Returns the participant.
   * @return ActivityParticipant
   */
  public ActivityParticipant getParticipant()
  {
    return participant;
  }

  /**
   * Sets the participant.
   * @param participant The participant to set
   */
  public void setParticipant(ActivityParticipant participant)
  {
    this.participant = participant;
  }

}
