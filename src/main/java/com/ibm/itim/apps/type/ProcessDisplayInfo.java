/*
 * Read-only summary of a workflow process for display listings. The constructor stores the process
 * ID, type, requester details, subject, status and submission date, and the getters only return
 * them, since the class has no setters.
 */
package com.ibm.itim.apps.type;

import com.ibm.itim.common.ValueObject;

import java.util.Date;

public class ProcessDisplayInfo extends ValueObject
{
    /**
     * Arguments are stored as given, so a null string or date passed here replaces the
     * empty-string and current-time field defaults.
     */
    public ProcessDisplayInfo(long processId, String processType,
    String requesterType, String requestedBy, String requestedFor,
    String subject, String status, Date dateSubmitted)
    {
        this.processId = processId;
        this.processType = processType;
        this.requesterType = requesterType;
        this.requestedBy = requestedBy;
        this.requestedFor = requestedFor;
        this.subject = subject;
        this.status = status;
        this.dateSubmitted = dateSubmitted;
    }

    private long processId;
    private String processType = "";
    private String requesterType = "";
    private String requestedBy = "";
    private String requestedFor = "";
    private String subject = "";
    private String status = "";
    private Date dateSubmitted = new Date();

    public long getProcessId()
    {
        return processId;
    }

    public String getProcessType()
    {
        return processType;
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
     * Returns the stored Date itself, so callers that modify it change this object's value.
     */
    public Date getDateSubmitted()
    {
        return dateSubmitted;
    }
}
