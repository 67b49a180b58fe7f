package com.ibm.itim.workflow.model;

import java.util.Date;

/**
 * Read access to a workflow work item.
 */
public interface WorkItem {
  /**
   * @return the ID of this work item
   */
  long getId();

  /**
   * This method returns the participant of the activity this work item was created for
   */
  ActivityParticipant getActivityParticipant();

  /**
   * A convenience method that returns a WorkItem's creation time.
   * 
   * @return Time the work item was created
   */
  Date getTimeCreated();

}
