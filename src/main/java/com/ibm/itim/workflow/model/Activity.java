package com.ibm.itim.workflow.model;

/**
 * An activity step inside a workflow process; its id, state and times come from ExecutionObject.
 * The ids below stay 0, and designId stays empty, until the caller sets them.
 */
public class Activity extends ExecutionObject
{
  // The id of the workflow process declaration which contains this activity
  private long processId = 0;
  // The id of the subflow process that contains this activity
  private long subProcessId = 0;
  // The id of the activity definition in the workflow process declaration
  private String designId = "";
  // The index of the activity in the process.
  private int index = 0;
  // The type of the activity
  private String activityType = null;
  // The subtype of the activity
  private String activitySubType = null;

  /**
   * Gets the designId.
   *
   * @return Returns a String
   */
  public String getDesignId()
  {
    return designId;
  }
  
  /**
   * Sets the designId for this activity.
   *
   * @param id the design id of this activty.
   */
  public void setDesignId(String id)
  {
    // None of the setters in this class validates its value.
    designId = id;
  }

  public long getProcessId()
  {
    return processId;
  }

  public void setProcessId(long processId)
  {
    this.processId = processId;
  }

  public long getSubProcessId()
  {
    return subProcessId;
  }

  public void setSubProcessId(long subProcessId)
  {
    this.subProcessId = subProcessId;
  }

  public int getIndex()
  {
    return index;
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  public String getActivityType()
  {
    return activityType;
  }

  public void setActivityType(String activityType)
  {
    this.activityType = activityType;
  }

  public String getActivitySubType()
  {
    return activitySubType;
  }

  public void setActivitySubType(String activitySubType)
  {
    this.activitySubType = activitySubType;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    // Lists only this class's own fields; the inherited id, name and state are not printed. A null
    // type or subtype prints as "null".
    StringBuffer result = new StringBuffer();
    result.append("[");
    result.append(Activity.class.getName());
    result.append(": ");
    result.append("processId=");
    result.append(processId);
    result.append(", subProcessId=");
    result.append(subProcessId);
    result.append(", designId=");
    result.append(designId);
    result.append(", index=");
    result.append(index);
    result.append(", activityType=");
    result.append(activityType);
    result.append(", activitySubType=");
    result.append(activitySubType);
    result.append("]");
    return result.toString();
  }
}
