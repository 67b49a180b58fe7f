package com.ibm.itim.workflow.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Shared state of processes and activities. A new object has id 0, priority 1, state NOTSTARTED,
 * and an empty name, description, result and detail; the three dates start null.
 */
public class ExecutionObject implements Serializable, Comparable {

  public static final String RUNNING = "R";
  public static final String NOTSTARTED = "I";
  public static final String TERMINATED = "T";
  public static final String ABORTED = "A";
  public static final String SUSPENDED = "S";
  public static final String COMPLETED = "C";
  public static final String BYPASSED = "B";
  public static final short DEFAULT_PRIORITY = 1;
  private long id = 0;
  private short priority = DEFAULT_PRIORITY;
  private String name = "";
  private String description = "";
  private Date lastModified = null;
  private String state = NOTSTARTED;
  private Date timeStarted = null;
  private Date timeCompleted = null;
  private String result = "";
  private String detail = "";

  /**
   * Gets the id.
   * @return Returns a long
   */
  public long getId() {
    return id;
  }

  /**
   * Gets the name.
   * @return Returns a String
   */
  public String getName() {
    return name;
  }

  /**
   * Gets the description.
   * @return Returns a String
   */
  public String getDescription() {
    return description;
  }

  /**
   * Gets the state.
   * @return Returns a String
   */
  public String getState() {
    return state;
  }

  /**
   * Gets the timeStarted.
   * @return Returns a Date
   */
  public Date getTimeStarted() {
    return timeStarted;
  }

  /**
   * Gets the timeCompleted.
   * @return Returns a Date
   */
  public Date getTimeCompleted() {
    return timeCompleted;
  }

  /**
   * Gets the result.
   * @return Returns a String
   */
  public String getResult() {
    return result;
  }

  /**
   * Gets the resultDetail.
   * @return Returns a String
   */
  public String getResultDetail() {
    return detail;
  }

  /**
   * Gets the priority.
   * @return Returns a short
   */
  public short getPriority() {
    return priority;
  }

  /**
   * Sets the id.
   * @param id The id to set
   */
  public void setId(long id) {
    this.id = id;
  }

  /**
   * Sets the priority.
   * @param priority The priority to set
   */
  public void setPriority(short priority) {
    this.priority = priority;
  }

  /**
   * Sets the name.
   * @param name The name to set
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Sets the description.
   * @param description The description to set
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Sets the state.
   * @param state The state to set
   */
  public void setState(String state) {
    this.state = state;
  }

  /**
   * Returns true if the object has finished running. Returns false otherwise.
   *@return true if the object has finished running, false otherwise
   */
  public boolean isFinished() {

    // Terminated, aborted, completed and bypassed count as finished. Running, not started,
    // suspended and any unknown code do not. Requires a non-null state.
    if (state.equals(TERMINATED) || state.equals(ABORTED)
        || state.equals(COMPLETED) || state.equals(BYPASSED)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Sets the timeStarted.
   * @param timeStarted The timeStarted to set
   */
  public void setTimeStarted(Date timeStarted) {
    this.timeStarted = timeStarted;
  }

  /**
   * Sets the timeCompleted.
   * @param timeCompleted The timeCompleted to set
   */
  public void setTimeCompleted(Date timeCompleted) {
    this.timeCompleted = timeCompleted;
  }

  /**
   * Sets the result.
   * @param result the result to set
   */
  public void setResult(String result) {
    this.result = result;
  }

  /**
   * Sets the resultDetail.
   * @param detail The resultDetail to set
   */
  public void setResultDetail(String detail) {
    this.detail = detail;
  }

  /**
   * Sets the lastModified.
   * @param lastModified The lastModified to set
   */
  public void setLastModified(Date lastModified) {
    this.lastModified = lastModified;
  }

  /**
   * Gets the lastModified.
   * @return Returns a Date
   */
  public Date getLastModified() {
    return lastModified;
  }

  /*
   * Compare by id
   */
  public int compareTo(Object object) {

    // The argument must be an instance of this object's runtime class, or a ClassCastException is
    // thrown; a null argument throws it too.
    if (getClass().isInstance(
        object) == false) throw new ClassCastException();

    long objectId = ((ExecutionObject) object).getId();

    // Orders by id alone, ascending. Comparing with < and > avoids the overflow a subtraction
    // would hit; for example, Long.MAX_VALUE - (-1) wraps to a negative.
    if (this.id < objectId)
      return -1;
    else if (this.id > objectId)
      return 1;
    else
      return 0;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("[");
    // Always prints ExecutionObject as the class name, even for subclasses; WorkflowProcess nests
    // this output inside its own.
    result.append(ExecutionObject.class.getName());
    result.append(": ");
    result.append("id=");
    result.append(id);
    result.append(", name=");
    result.append(name);
    result.append(", priority=");
    result.append(priority);
    result.append(", state=");
    result.append(state);
    result.append(", lastModified=");
    result.append((lastModified == null ? "null" : lastModified.toString()));
    result.append(", timeStarted=");
    result.append((timeStarted == null ? "null" : timeStarted.toString()));
    result.append(", timeCompleted=");
    result.append((timeCompleted == null ? "null" : timeCompleted.toString()));
    result.append(", description=");
    result.append(description);
    result.append(", result=");
    result.append(this.result);
    result.append(", detail=");
    result.append(detail);
    result.append("]");
    return result.toString();
  }

}
