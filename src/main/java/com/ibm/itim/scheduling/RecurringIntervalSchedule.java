package com.ibm.itim.scheduling;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * A schedule implementation for periodic, or re-occuring, schedules. The
 * RecurringIntervalSchedule class re-occurs at an interval specified in the
 * constructor. The intervals are specified in minutes.
 * 
 * @see Schedulable
 */
public class RecurringIntervalSchedule implements Schedulable {
    /**
     * The class literal is resolved once by name and cached in a static field, so the first use
     * loads the class and later uses reuse it.
     */
    private static final String CLASS_NAME = (RecurringIntervalSchedule.recurringIntervalScheduleClass == null ? (RecurringIntervalSchedule.recurringIntervalScheduleClass = loadClass("com.ibm.itim.scheduling.RecurringIntervalSchedule")) : RecurringIntervalSchedule.recurringIntervalScheduleClass).getName();
    private static final PDLogger tctLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    private int interval;

    public RecurringIntervalSchedule(int interval) {
        this.interval = interval;
    }

    /***************************************************************************
     * Get the time interval specified for this RecurringIntervalSchedule.
     * 
     * @return the time interval.
     */
    public int getInterval() {
        return interval;
    }

    /***************************************************************************
     * Set the time interval for this RecurringIntervalSchedule.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Adds the interval to the given time, so the result is always exactly interval minutes after
     * it. A zero interval returns the same time, and a negative one returns an earlier time.
     */
    public long schedule(long time) {
        // Convert interval to milliseconds for scheduling purposes.
        long nextTime = time + (this.interval * 60L * 1000);

        //log result...
        if (tctLogger.isLoggable(Level.DEBUG_MID)) {
            // The message is only built when DEBUG_MID is enabled, which avoids the string
            // concatenation on every call.
            tctLogger.text(Level.DEBUG_MID, this, "schedule", "time= " + time + " nextTime= " + nextTime);
        }

        return nextTime;
    }
    static Class recurringIntervalScheduleClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException is rethrown as an Error so that it can be raised
            // from a static initializer.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
