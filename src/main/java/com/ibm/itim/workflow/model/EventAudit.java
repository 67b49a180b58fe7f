/*
 * Serializable base for audit records of workflow events, holding an id, time stamp, event type
 * code and the ids of the process and activity involved. Subclasses add their own payload and some
 * set the type in their constructors through setEventType. Until set, the type is the empty
 * string, the numeric ids are 0 and the time stamp is null.
 */
package com.ibm.itim.workflow.model;

import java.io.Serializable;

public abstract class EventAudit implements Serializable
{
  // Unique ID
  private long id;
  // Time stamp specifying when the event occurred
  private java.util.Date timeStamp;
  // The type of the event eventType
  private String eventType = "";
  // The id of the process
  private long processId;
  // The id of the activity
  private long activityId;
  // Audit event type constants
  public static final String ACTIVITY_CREATED = "AC";
  /**
   * Each code is a two-character string compared by value; nothing here ties a code to a
   * particular subclass.
   */
  public static final String PROCESS_STATE_CHANGED = "PS";
  public static final String PROCESS_INITIAL_DATA = "PI";
  public static final String PROCESS_USER_CHANGED_DATA = "PC";
  public static final String PROCESS_TIME_OUT = "PT";
  public static final String PROCESS_PARTCIPANT_RESOLVE_FAIL = "PP";
  public static final String ACTIVITY_TIME_OUT = "AT";
  public static final String ACTIVITY_ESCALATION_TIME_OUT = "AE";
  public static final String ACTIVITY_STATE_CHANGED = "AS";
  public static final String ACTIVITY_DATA = "AD";
  public static final String ACTIVITY_ASSIGNMENT_CHANGED = "AA";
  public static final String COMPLETE_MANUAL_ACTIVITY = "CM";
  public static final String ACTIVITY_PARTICIPANT_RESOLVE_FAIL = "AP";
  public static final String ACTIVITY_ESCALATION_PARTICIPANT_RESOLVE_FAIL = "AX";
  public static final String PASSWORD_PICKUP = "PD";
  public static final String INFORMATION = "IF";

  public long getId()
  {
    return id;
  }

  public void setId(long anId)
  {
    this.id = anId;
  }

  public java.util.Date getTimeStamp()
  {
    return timeStamp;
  }

  /**
   * The Date reference is stored rather than copied, so mutating it afterwards changes the
   * recorded time.
   */
  public void setTimeStamp(java.util.Date aTimeStamp)
  {
    this.timeStamp = aTimeStamp;
  }

  public String getEventType()
  {
    return eventType;
  }

  /**
   * Accepts any string, including null or a code not listed above.
   */
  public void setEventType(String anEventType)
  {
    this.eventType = anEventType;
  }

  public long getActivityId()
  {
    return activityId;
  }

  public void setActivityId(long anActivityId)
  {
    this.activityId = anActivityId;
  }

  public long getProcessId()
  {
    return processId;
  }

  public void setProcessId(long anProcessId)
  {
    this.processId = anProcessId;
  }

}
