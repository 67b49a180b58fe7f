/*
 * Read-only summary of one work item for display. It ties a work item ID to its owning process ID,
 * together with the activity type, requester details, subject, status and creation time. Only the
 * constructor sets these values; the class has getters and no setters.
 */
package com.ibm.itim.apps.type;

import com.ibm.itim.common.ValueObject;

import java.util.Date;

public class WorkItemDisplayInfo extends ValueObject
{
    /**
     * Each field takes its argument as given, so null strings or a null timeCreated override the
     * defaults declared below.
     */
    public WorkItemDisplayInfo(long processId, long workItemId, String activityType, String requesterType,
                    String requestedBy, String requestedFor, String subject, String status, Date timeCreated)
    {
        this.processId = processId;
        this.workItemId = workItemId;
        this.activityType = activityType;
        this.requesterType = requesterType;
        this.requestedBy  = requestedBy;
        this.requestedFor = requestedFor;
        this.subject  = subject;
        this.status   = status;
        this.timeCreated = timeCreated;
    }

    private long processId;
    private long workItemId;
    private String activityType = "";
    private String requesterType = "";
    private String requestedBy  = "";
    private String requestedFor = "";
    private String subject  = "";
    private String status   = "";
    private Date  timeCreated = new Date();

    public long getProcessId()
    {
        return processId;
    }

    public long getWorkItemId()
    {
        return workItemId;
    }

    public String getActivityType()
    {
        return activityType;
    }

    public String getRequesterType()
    {
        return requesterType;
    }

    public String getRequestedBy()
    {
        return requestedBy;
    }

    public String getRequestedFor()
    {
        return requestedFor;
    }

    public String getSubject()
    {
        return subject;
    }

    public String getStatus()
    {
        return status;
    }

    /**
     * Hands back the stored Date rather than a copy, so modifying it changes this object.
     */
    public Date getTimeCreated()
    {
        return timeCreated;
    }
}
