package com.ibm.itim.workflow.model;

import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * This class is used to contain the information of assignment record group.
 * 
 */
public class AssignmentGroup implements Serializable
{
    // workflow activity ID; distinct from processId
    private long id = 0;
    
    //WfProcess id
    private long processId = 0;
    
    //activity name
    private String activityName;
    
    //sub-type of the activity
    private String activitySubType;
    
    //subject of activity/workflow
    private String subject;
    
    // process design ID
    private String processDesignId;
    
    // activity design ID
    private String activityDesignId;
    
    //the person who requested this process
    private String requestee;
    
    //lock state: 2-partial locked, 1-unlocked, 0-locked
    private int    lockState = UNLOCKED;
    /**
     * These are the only values the lockState comment lists. setLockState does not check its
     * argument, so any int can be stored.
     */
    public static final int LOCKED = 0;
    public static final int UNLOCKED = 1;
    /**
     * Fully locked is 0, not 2. Code comparing states numerically must not assume that higher
     * means more locked.
     */
    public static final int PARTIAL_LOCKED = 2;    
    
    //the person who locks this process
    private DistinguishedName lockOwner;

    //the date on which this item is due
    private Date dueDate;
    
    //description of this process
    private String description;
    
    // the count of similar assignments
    private int count;
    
    // the activity assignment participant
    private ActivityParticipant participant;

    /**
     * @return Returns the id.
     */
    public long getId() {
        return id;
    }

    /**
     * @param id The id to set.
     */
    public void setId(long id) {
        this.id = id;
    }
    
    /**
     * @return Returns the processId.
     */
    public long getProcessId() {
        return processId;
    }

    /**
     * @param processId The processId to set.
     */
    public void setProcessId(long processId) {
        this.processId = processId;
    }

    /**
     * @return Returns the activityName.
     */
    public String getActivityName() {
        return activityName;
    }

    /**
     * @param activityName The activity name to set.
     */
    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /**
     * @return Returns the processDesignId.
     */
    public String getProcessDesignId() {
        return processDesignId;
    }

    /**
     * @param id The process design ID to set.
     */
    public void setProcessDesignId(String id) {
        this.processDesignId = id;
    }

    /**
     * @return Returns the activityDesignId.
     */
    public String getActivityDesignId() {
        return activityDesignId;
    }

    /**
     * @param id The activity design ID to set.
     */
    public void setActivityDesignId(String id) {
        this.activityDesignId = id;
    }

    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description The description to set.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return Returns the dueDate.
     */
    public Date getDueDate() {
        return dueDate;
    }

    /**
     * @param dueDate The dueDate to set.
     */
    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }
    
    /**
     * @return Returns the requestee.
     */
    public String getRequestee() {
        return requestee;
    }

    /**
     * @param requestee The requestee to set.
     */
    public void setRequestee(String requestee) {
        this.requestee = requestee;
    }
    
    /**
     * @return Returns the activity sub type.
     */
    public String getActivitySubType() {
        return activitySubType;
    }

    /**
     * @param activitySubType The activity sub type to set.
     */
    public void setActivitySubType(String activitySubType) {
        this.activitySubType = activitySubType;
    }
    
    /**
     * @return Returns the process subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @param subject The process subject to set.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }
    
    /**
     * @return Returns the lockState.
     */
    public int getLockState() {
        return lockState;
    }

    /**
     * @param lockState The lockState to set.
     */
    public void setLockState(int lockState) {
        // Accepts any int without validation. Callers should pass LOCKED, UNLOCKED or
        // PARTIAL_LOCKED.
        this.lockState = lockState;
    }
    
    /**
     * @return Returns the lockOwner.
     */
    public DistinguishedName getLockOwner() {
        return lockOwner;
    }

    /**
     * @param lockOwner The lockOwner to set.
     */
    public void setLockOwner(DistinguishedName lockOwner) {
        this.lockOwner = lockOwner;
    }
    
    /**
     * @return Returns the count.
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count The count to set.
     */
    public void setCount(int count) {
        // Not bounded or validated here. Negative values are stored as given.
        this.count = count;
    }

    /**
     * @return Returns the participant.
     */
    public ActivityParticipant getParticipant() {
        return participant;
    }

    /**
     * @param participant The participant to set.
     */
    public void setParticipant( ActivityParticipant participant ) {
        this.participant = participant;
    }

    /**
     * @see java.lang.Object#toString()
     *
     */

    public String toString()
    {
        // Begins with Object's class-name-and-hash form. Two groups with equal fields therefore
        // still print differently.
        StringBuffer assignmentGroupStr = new StringBuffer(super.toString());
        
        assignmentGroupStr.append(" id:" + this.id);
        assignmentGroupStr.append(" processID:" + this.processId);
        assignmentGroupStr.append(" activityName:" + this.activityName);
        assignmentGroupStr.append(" activitySubType:" + this.activitySubType);
        assignmentGroupStr.append(" subject:" + this.subject);
        assignmentGroupStr.append(" processDesignId:" + this.processDesignId);
        assignmentGroupStr.append(" activityDesignId:" + this.activityDesignId);
        assignmentGroupStr.append(" requestee:" + this.requestee);
        assignmentGroupStr.append(" lockState:" + this.lockState);
        // String concatenation prints a null owner or date as "null" rather than failing.
        assignmentGroupStr.append(" lockOwner:" + this.lockOwner);
        assignmentGroupStr.append(" dueDate:" + this.dueDate);
        // count is not included in this output.
        assignmentGroupStr.append(" description:" + this.description);
        
        // The participant is printed only when set, so a group without one shows no participant
        // label at all.
        if( participant != null ) {
            assignmentGroupStr.append(" participant:" + this.participant.toString());
        }
        
        return assignmentGroupStr.toString();
    }
}
