/*
 * Audit record pairing a data item's name with its new value and an activity participant. Neither
 * constructor sets an event type, so it stays the empty string from EventAudit until setEventType
 * is called.
 */
package com.ibm.itim.workflow.model;

public class DataEventAudit extends EventAudit
{
  // New data value
  private String newDataValue;

  // Data name
  private String dataName;

  // Participant
  private ActivityParticipant participant;

  /**
   * Leaves the value, name and participant all null.
   */
  public DataEventAudit()
  {
  }

  /**
   * Values are stored as given; no argument is checked for null.
   */
  public DataEventAudit(String newData, String name, ActivityParticipant participant)
  {
    super();
    this.newDataValue = newData;
    this.dataName = name;
    this.participant = participant;
  }

  public String getNewData()
  {
    return newDataValue;
  }

  public void setNewData(String aNewData)
  {
    this.newDataValue = aNewData;
  }

  public String getName()
  {
    return dataName;
  }

  public void setName(String aDataName)
  {
    this.dataName = aDataName;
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
