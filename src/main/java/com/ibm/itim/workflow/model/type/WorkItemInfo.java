package com.ibm.itim.workflow.model.type;

import com.ibm.itim.workflow.model.Assignment;
import com.ibm.itim.workflow.model.WorkItem;

import java.util.List;

/**
 * An implementation of a WorkItem. Workflow user applications should be using this object and <b>not</b> the
 * Assignment class as the API for assignments might change in the WorkFlow Engine in the future.
 * Assignment.class can still be used when extracting information and is therefore kept as a superclass of this.
 * 
 */
public class WorkItemInfo extends Assignment implements WorkItem {

    /**
     * May be null until a list is set.
     */
    private List inputParameters = null;
    
    private String activityName;

    /**
     * Returns activityId.
     * @return long
     */
    public long getActivityID() {
        // Same value as the inherited getActivityId, exposed under the WorkItem-style name.
        return super.getActivityId();
    }
    
    /**
     * Sets activityId.
     * @param activityId The activityId to set
     */
    public void setActivityID(long activityId) {
        // Writes the inherited field directly, without any setter in the superclass.
        super.activityId = activityId;
    }
    
    /**
     * Returns processId.
     * @return long
     */
    public long getProcessID() {
        return super.getProcessId();
    }
    
    /**
     * Sets processId.
     * @param processId The processId to set
     */
    public void setProcessID(long processId) {
        // Writes the inherited field directly, as setActivityID does.
        super.processId = processId;
    }

    /**
     * Returns inputParameters.
     * @return List
     */
    public List getInputParameters() {
        return inputParameters;
    }

    /**
     * Sets inputParameters.
     * @param inputParameters The inputParameters to set
     */
    public void setInputParameters(List inputParameters) {
        this.inputParameters = inputParameters;
    }

    /**
     * Returns activityName.
     * @return String
     */
    public String getActivityName() {
        return activityName;
    }

    /**
     * Sets activityName.
     * @param activityName The activityName to set
     */
    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

}
