package com.ibm.itim.workflow.model;

import java.util.Collection;

/**
 * Owner of assignments that the workflow hands out; every lookup may fail with WorkflowException.
 */
public interface ResourceEntity {

  /**
   * Retrieve all assignments for this resource entity.
   * 
   * @return A <code>Collection</code> holding all the assignments for this resource entity.
   */
  Collection getAssignments() throws WorkflowException;

  /**
   * Retrieve the assignments for this resource entity which match the given search criteria.
   * 
   * @param attributeName name of the attribute to search on
   * @param attributeValue value of the attribute to search on
   * 
   * @return A <code>Collection</code> holding the found assignments for this resource entity.
   */
  Collection getAssignments(String attributeName, String attributeValue)
      throws WorkflowException;

  /**
   * Retrieve the assignment groups for this resource entity.
   * 
   * @return A <code>Collection</code> holding the assignment groups for this resource entity.
   */
  Collection getAssignmentGroups() throws WorkflowException;
}
