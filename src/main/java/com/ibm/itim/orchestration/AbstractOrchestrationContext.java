package com.ibm.itim.orchestration;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the orchestration contexts: the description and comment of the
 * operation and the date to run it at (null: as soon as possible).
 */
public abstract class AbstractOrchestrationContext implements OrchestrationContext, Serializable {
    private String description;
    private String comment;
    /**
     * The Date is stored and returned as the same instance, so changing it changes the schedule.
     */
    private Date scheduleDate;

    /**
     * Any argument may be null; a null schedule date means run as soon as possible.
     */
    protected AbstractOrchestrationContext(String description, String comment, Date scheduleDate) {
        this.description = description;
        this.comment = comment;
        this.scheduleDate = scheduleDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(Date scheduleDate) {
        this.scheduleDate = scheduleDate;
    }
}
