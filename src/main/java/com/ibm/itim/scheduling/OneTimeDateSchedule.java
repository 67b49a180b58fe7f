package com.ibm.itim.scheduling;

import java.util.Date;

/**
 * A schedule that runs once, at the date given in the constructor. Once that
 * date has passed, the next time it gives lies before the current time, which
 * tells the scheduler that the schedule is complete.
 * 
 * @see Schedulable
 */
public class OneTimeDateSchedule implements Schedulable {

    private Date date;

    public OneTimeDateSchedule(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Ignores current and returns the same date on every call, so the result falls behind the
     * current time once that date has passed.
     */
    public long schedule(long current) {
        return date.getTime();
    }
}
