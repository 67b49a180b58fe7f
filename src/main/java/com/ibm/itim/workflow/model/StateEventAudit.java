package com.ibm.itim.workflow.model;

/**
 * Records a change of state of a process or an activity.
 */
public class StateEventAudit extends EventAudit
{
  private String oldState;
  private String newState;

  /**
   * Keeps both states as given strings. Unlike the information event, no event type is set here.
   */
  public StateEventAudit(String oldState, String newState)
  {
    super();
    this.oldState = oldState;
    this.newState = newState;
  }

  public String getOldState()
  {
    return oldState;
  }

  public String getNewState()
  {
    return newState;
  }
}
