package com.ibm.itim.scheduling;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A schedule for periodic, or re-occuring schedules. The <tt>RecurringTimeSchedule</tt>
 * class computes the next scheduled time of a message from the minute, hour,
 * day of month, month and day of week values specified in the constructor.
 * Not all the values need to be specified. A value of -1 means that the
 * schedule repeats over every unit of that field. The day of month, month and
 * day of week are not set when they are 0. Times are interpreted in the time
 * zone of the schedule.
 * <p>
 * This class is valid only if the values are in the range of a valid Calendar
 * value or -1.
 * </p>
 * 
 * @see Schedulable
 */
public class RecurringTimeSchedule implements Schedulable {
    // Minute 0 - 60, -1 every minute
    private int minute = 0;
    // Hour  0 - 24, -1 every hour
    private int hour = 0;
    // Day of month 1 - 31, 0 not set, -1 every day
    private int dayOfMonth = 0;
    // Month 1 - 12, 0 not set, -1 every month
    private int month = 0;
    // Day of week 1 - 7, 0 not set, -1 every day
    private int dayOfWeek = 0;
    // Time zone, set to the default time zone by the constructor.
    private TimeZone timeZone = null;

    /***************************************************************************
     * Constructor with all of the scheduling parameters. Note that more than one
     * value can be specified. Although the day of week and day of month
     * can be specified, it does not make sense to set both.
     * 
     * @param _minute the minute to schedule at, use -1, to denote all minutes.
     * @param _hour the hour to schedule at, use -1, to denote all hours.
     * @param _dayOfMonth the day of month to schedule at, use -1, to denote all
     * days of the month.
     * @param _month the month to schedule at, 1 - 12, use -1, to denote all
     * months.
     * @param _dayOfWeek the day of week to schedule at, as a
     * <code>Calendar</code> day of week value.
     */
    public RecurringTimeSchedule(int _minute, int _hour, int _dayOfMonth, int _month, int _dayOfWeek) {
        // Day of month is set after day of week, so when both arguments are non-zero the day of
        // month wins and day of week is cleared to 0.
        setMinute(_minute);
        setHour(_hour);
        setMonth(_month);
        setDayOfWeek(_dayOfWeek);
        setDayOfMonth(_dayOfMonth);
        setTimeZone(TimeZone.getDefault());
    }

    /***************************************************************************
     * Gets the minute, its legal value is -1 to 60.
     */
    public int getMinute() {
        return minute;
    }

    /***************************************************************************
     * Set the minute value.
     */
    public void setMinute(int minute) {
        this.minute = minute;
    }

    /***************************************************************************
     * Get the hour value.
     */
    public int getHour() {
        return hour;
    }

    /***************************************************************************
     * Set the hour value.
     */
    public void setHour(int hour) {
        this.hour = hour;
    }

    /***************************************************************************
     * Get the month value.
     */
    public int getMonth() {
        return month;
    }

    /***************************************************************************
     * Set the month value.
     */
    public void setMonth(int month) {
        this.month = month;
    }

    /***************************************************************************
     * Get the day of week value.
     */
    public int getDayOfWeek() {
        return dayOfWeek;
    }

    /***************************************************************************
     * Set the day of week Value.
     */
    public void setDayOfWeek(int dayOfWeek) {
        // Day of week and day of month exclude each other: setting either to a non-zero value
        // clears the other to 0.
        this.dayOfWeek = dayOfWeek;
        if (dayOfWeek != 0) {
            this.dayOfMonth = 0;
        }
    }

    /***************************************************************************
     * get the day of month value.
     */
    public int getDayOfMonth() {
        return dayOfMonth;
    }

    /***************************************************************************
     * Set the day of month value.
     */
    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
        if (dayOfMonth != 0) {
            this.dayOfWeek = 0;
        }
    }

    /***************************************************************************
     * Set the time zone for dates. Dates are interpeted in their local timezone.
     * If a message is to be send at 12:00 o clock, that means 12 oclock in the
     * time zone scheduled.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /***************************************************************************
     * Get the next time number from the time that was passed in.
     * 
     * @param time
     * @return the next scheduled time
     */
    public long schedule(long time) {
       // set the time to be a calendar..
        Date timeDate = new Date(time);

        // Both calendars use the schedule's time zone, so the configured hour and minute are read
        // as local wall-clock values in that zone.
        Calendar calendarNow = Calendar.getInstance(timeZone);
        Calendar calendarNext = Calendar.getInstance(timeZone);
        calendarNow.setTime(timeDate);
        calendarNext.setTime(timeDate);


        // set up the remaining fields.
        // look for the month
        if (month > 0 && month <= 12) {
            // calendar month is 0 based
            calendarNext.set(Calendar.MONTH, month - 1);
        }

        // look for the day...
        if (dayOfMonth > 0 && dayOfMonth <= 31) {
            // A day past the end of the month is left to Calendar leniency, so day 31 in a 30-day
            // month rolls into the next month.
            calendarNext.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }

        // look for the hour..
        if (hour >= 0 && hour <= 24) {
            // Set it to the correct hour...
            calendarNext.set(Calendar.HOUR_OF_DAY, hour);
        }
        // Seconds and milliseconds are kept from the input time. For example, an input of 10:15:42
        // with minute 30 gives 10:30:42.
        if (minute >= 0 && minute <= 60) {
            calendarNext.set(Calendar.MINUTE, minute);
        }

        // Day of week is applied last, so Calendar moves the date within the current week after
        // the other fields are set.
        if (isWeekly() && dayOfWeek > 0 && dayOfWeek <= 7) {
            calendarNext.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        }

        // The candidate may fall at or before the input time, for example an earlier hour of the
        // same day. The loop below steps forward until it is strictly later.
        long nextTime = calendarNext.getTime().getTime();
        // increment the next time until it is after the time.
        while (nextTime <= time) {
            // How far each step moves depends on which field repeats. See incrementNext.
            incrementNext(calendarNext);
            nextTime = calendarNext.getTime().getTime();
        }
        return nextTime;
    }

    /***************************************************************************
     * Determine when this schedule is valid. A schedule that repeats over the
     * minute, hour, day of month or month is always valid. Otherwise at least
     * one value must be set, the values must be in range and the day of the
     * week and the day of the month can not both be set.
     *
     * @return <code>true</code> if this schedule is valid. <code>false</code>
     * otherwise. 
     */
    public boolean isValid() {
        // any repeating field makes the schedule valid...
        if (minute == -1 || hour == -1 || dayOfMonth == -1 || month == -1) {
            // When any field other than day of week is -1, this returns before any range check, so
            // out-of-range values in the other fields are still accepted.
            return true;
        }
        // All can not be not set...
        if (minute == 0 && hour == 0 && dayOfMonth == 0 && month == 0 && dayOfWeek == 0) {
            return false;
        }

        if (minute < -1 || minute > 60) {
            return false;
        }

        if (hour < -1 || hour > 60) {
            return false;
        }
        if (dayOfMonth < -1 || dayOfMonth > 31) {
            return false;
        }
        if (month < -1 || month > 12) {
            return false;
        }
        // The upper bound is Calendar.SATURDAY, which is 7, and 0 means not set. A value of -1
        // fails this check.
        if (dayOfWeek < 0 || dayOfWeek > Calendar.SATURDAY) {
            return false;
        }

        // Day of week and day of month are not accepted together, which matches how their setters
        // clear each other.
        if (dayOfWeek != 0 && dayOfMonth != 0) {
            return false;
        }
        return true;
    }

    /***************************************************************************
     * Add one unit of the given calendar field to the time, in GMT.
     * 
     * @param time the time in milliseconds
     * @param timeType the calendar field to increment
     * @return the incremented time in milliseconds
     */
    private long getNext(long time, int timeType) {
        // The increment is done in GMT regardless of the schedule's time zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(new Date(time));
        // Calendar leniency carries any overflow, so adding 1 to minute 59 rolls over into the
        // next hour.
        calendar.set(timeType, calendar.get(timeType) + 1);
        return calendar.getTime().getTime();
    }

    /***************************************************************************
     * Find out if this is a daily schedule.
     * 
     * @return <code>true</code> if the time is to be scheduled for a daily
     * schedule.
     */
    public boolean isDaily() {
        return (dayOfWeek == -1 || dayOfMonth == -1);
    }

    /***************************************************************************
     * Find out if this is a monthly schedule.
     * 
     * @return <code>true</code> if the minimun scheduling interval is month.
     */
    public boolean isMonthly() {
        return (month < 0);
    }

    /***************************************************************************
     * Find out if this is a weekly schedule. A weekly schedule is one where
     * the day of the week is set.
     * 
     * @return <code>true</code> if the schedule is weekly.
     */
    public boolean isWeekly() {
        return (dayOfWeek > 0);
    }

    /***************************************************************************
     * Determine if the schedule is hourly.
     * 
     * @return <code>true</code> if the minimum scheduling interval is hourly.
     */
    public boolean isHourly() {
        return (hour == -1);
    }

    /***************************************************************************
     * Determine if the schedule is minutely.
     *  
     * @return <code>true</code> if the schedule is minutely.
     */
    public boolean isMinutely() {
        return (minute == -1);
    }

    /***************************************************************************
     * Increment to the next most logical interval.
     */
    private void incrementNext(Calendar current) {
        // The timing works from the smallest unit to the largest unit, from
        // minutes up to the year.
        if (isMinutely()) {
            // The checks run from the smallest repeating unit to the largest. Only the first one
            // that matches decides the step size.
            current.add(Calendar.MINUTE, 1);
            validateHour(current);
        } else if (isHourly()) {
            current.add(Calendar.HOUR, 1);
            validateDay(current);
        } else if (isDaily()) {
            current.add(Calendar.DAY_OF_MONTH, 1);
            validateMonth(current);
        } else if (isWeekly()) {
            // one week ahead
            current.add(Calendar.DAY_OF_MONTH, 7);
            validateMonth(current);
        } else if (isMonthly()) {
            current.add(Calendar.MONTH, 1);
        } else {
            // With no field repeating, the schedule fires once a year.
            current.add(Calendar.YEAR, 1);
        }
    }

    /***************************************************************************
     * Validate the month.
     * 
     * @param current
     */
    private void validateMonth(Calendar current) {
        // Don't care about the month...
        if (getMonth() == 0 || isMonthly()) {
            // Month is ignored when it is not set or when it repeats, so only a fixed month can
            // move the date.
            return;
        }

        // the month does not match.
        if (current.get(Calendar.MONTH) != (getMonth() - 1)) {
            // Make sure we don't default back to this year...
            if (current.get(Calendar.MONTH) > (getMonth() - 1)) {
                // get to next year that that it can be set.
                current.add(Calendar.YEAR, 1);
            }

            // ok set the date.
            current.set(Calendar.MONTH, (getMonth() - 1));
            // Set default day of the month.
            current.set(Calendar.DAY_OF_MONTH, 1);

            // When a specific day of month is set we don't care 
            // about day of week.
            if (getDayOfMonth() > 0) {
                // day of month is set.
                current.set(Calendar.DAY_OF_MONTH, getDayOfMonth());
            } else if (getDayOfWeek() > 0) {
                // need to set the day of week.
                current.add(Calendar.DAY_OF_MONTH, getDayofWeekIncrement(current));
            }
        }
    }

    /***************************************************************************
     * Validate day.
     * 
     * @param current the calendar date  to validate.
     */
    private void validateDay(Calendar current) {
        // A daily schedule has no day constraint, so only the month is checked.
        if (isDaily()) {
            validateMonth(current);
            return;
        }

        // If the day of the month is set and does not match, move to that day
        // in the next month.
        if (getDayOfMonth() > 0 && current.get(Calendar.DAY_OF_MONTH) != getDayOfMonth()) {
            // The date moves one month ahead and is then pinned to the configured day, so it never
            // goes back within the current month.
            current.add(Calendar.MONTH, 1);
            current.set(Calendar.DAY_OF_MONTH, getDayOfMonth());
            validateMonth(current);
            return;
        }

        // if the day of the week is set examine it, if its not right discard
        // it.
        if (getDayOfWeek() > 0 && current.get(Calendar.DAY_OF_WEEK) != getDayOfWeek()) {
            // its wrong, add the right day of the week and validate the month...
            current.add(Calendar.DAY_OF_MONTH, getDayofWeekIncrement(current));
            // The adjusted day can cross into another month, so the month is checked again.
            validateMonth(current);
        }
    }

    /***************************************************************************
     * Validate that the hour is correct.
     * 
     * @param current the current date.
     */
    private void validateHour(Calendar current) {
        if (isHourly() || current.get(Calendar.HOUR_OF_DAY) == getHour()) {
            validateDay(current);
            return;
        }
        // the hour was set. Increment it and validate date.
        current.add(Calendar.DAY_OF_MONTH, 1);
        current.set(Calendar.HOUR_OF_DAY, getHour());
        validateDay(current);
    }

    /***************************************************************************
     * Compute the delta in days from the given calendar to the configured
     * day of week.
     * 
     * @param current
     * @return the value that needs to be added to that day to make the day 
     * the configured day of week.
     */
    public int getDayofWeekIncrement(Calendar current) {
        // The result is in the range 0 to 6. For example, if the target is Monday (2) and the
        // current day is Friday (6), then (2 + 7 - 6) % 7 = 3 days.
        int currentDay = current.get(Calendar.DAY_OF_WEEK);
        // The day we wish to change to.
        int retval = (getDayOfWeek() + 7 - currentDay) % 7;
        return retval;
    }
}
