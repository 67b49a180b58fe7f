/*
 * Checks the next run time that each schedule kind computes from a given instant, and which field
 * combinations a recurring-time schedule accepts. Every instant is written as a UTC minute and
 * parsed to epoch milliseconds, so expected and computed times agree whatever the JVM's default
 * zone is.
 */
package com.ibm.itim.scheduling;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Next run times of the schedules the scheduler keeps (reconciliation, lifecycle rules, reports).
 */
public class ScheduleTest {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static long at(String time) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(UTC);
        return format.parse(time).getTime();
    }

    /**
     * Builds a recurring-time schedule in UTC and returns the run time it computes from the
     * instant from; the zone matches the one at parses in.
     */
    private static long next(int minute, int hour, int dayOfMonth, int month, int dayOfWeek, String from)
        throws Exception {
        RecurringTimeSchedule schedule = new RecurringTimeSchedule(minute, hour, dayOfMonth, month, dayOfWeek);
        schedule.setTimeZone(UTC);
        return schedule.schedule(at(from));
    }

    @Test
    public void nextTimes() throws Exception {
        // daily at 02:30, monthly on the 1st at midnight, weekly on Monday at 09:00, yearly on 1 July
        assertEquals(at("2026-12-13 02:30"), next(30, 2, -1, 0, 0, "2026-12-12 10:15"));
        assertEquals(at("2027-01-01 00:00"), next(0, 0, 1, -1, 0, "2026-12-12 10:15"));
        // The start instant falls on a Saturday, so the Monday run comes two days later. Month 7
        // names July, and since that July is already past, the yearly run moves to the next year.
        assertEquals(at("2026-12-14 09:00"), next(0, 9, 0, 0, Calendar.MONDAY, "2026-12-12 10:15"));
        assertEquals(at("2027-07-01 06:00"), next(0, 6, 1, 7, 0, "2026-12-12 10:15"));
        // every 15 minutes; once at a date
        assertEquals(at("2026-12-12 10:30"), new RecurringIntervalSchedule(15).schedule(at("2026-12-12 10:15")));
        // An interval schedule adds its minutes to the given instant (10:15 plus 15 gives 10:30),
        // while the one-time schedule returns its own date whatever instant it gets.
        assertEquals(at("2026-12-24 18:00"), new OneTimeDateSchedule(new Date(at("2026-12-24 18:00")))
            .schedule(at("2026-12-12 10:15")));
    }

    @Test
    public void validity() {
        assertEquals(true, new RecurringTimeSchedule(0, 3, 0, 0, Calendar.SUNDAY).isValid());
        assertEquals(true, new RecurringTimeSchedule(-1, 0, 0, 0, 0).isValid());
        // An all-zero combination is refused while a minute of -1 with zeros is accepted; day of
        // month 32, month 13 and day of week 8 are rejected.
        assertEquals(false, new RecurringTimeSchedule(0, 0, 0, 0, 0).isValid());
        assertEquals(false, new RecurringTimeSchedule(0, 3, 32, 0, 0).isValid());
        assertEquals(false, new RecurringTimeSchedule(0, 3, 0, 13, 0).isValid());
        assertEquals(false, new RecurringTimeSchedule(0, 3, 0, 0, 8).isValid());
    }
}
