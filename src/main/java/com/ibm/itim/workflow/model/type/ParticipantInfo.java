/*
 * Mutable holder pairing an ActivityParticipant with its own id and a work item id, through
 * getters and setters with no checks.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.workflow.model.ActivityParticipant;

/**
 *
 * This class maps an activity participant to a work item.
 */
public class ParticipantInfo {

    private long id = 0;
    private ActivityParticipant participant;
    /**
     * Protected so subclasses can set it directly; like id it stays 0 until set, while participant
     * stays null.
     */
    protected long workItemId = 0;

    public ParticipantInfo() {}

    public long getId() {
        return id;
    }

    public ActivityParticipant getActivityParticipant() {
        return participant;
    }

    public long getWorkItemId() {
        return workItemId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setActivityParticipant(ActivityParticipant participant) {
        this.participant = participant;
    }

    public void setWorkItemId(long workItemId) {
        this.workItemId = workItemId;
    }
} // end ParticipantInfo
