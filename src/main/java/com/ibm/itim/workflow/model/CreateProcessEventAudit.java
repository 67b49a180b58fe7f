package com.ibm.itim.workflow.model;

public class CreateProcessEventAudit extends EventAudit
{
  /** The process participant
   */
  private ProcessParticipant participant;

  /**
   * Constructor for CreateProcessEventAudit.
   */
  public CreateProcessEventAudit(ProcessParticipant participant)
  {
    // No event type is set here, so it stays the empty string until the caller sets it.
    super();
	this.participant = participant;
  }

  /**
   * Returns the participant.
   * @return com.ibm.itim.workflow.model.ProcessParticipant
   */
  public ProcessParticipant getParticipant()
  {
    return participant;
  }

  /**
   * Sets the participant.
   * @param participant The participant to set
   */
  public void setParticipant(ProcessParticipant participant)
  {
    this.participant = participant;
  }

}
