/*
 * Describes one synchronization schedule. Every minute, hour, month and day getter or setter
 * delegates to the wrapped RecurringTimeSchedule. The unit itself adds an id, the last run's
 * duration and a maximum duration. toString turns the recurrence into a short label in which -1
 * means every period and 0 is left out.
 */
package com.ibm.itim.adhocreport.synchronization;

import com.ibm.itim.scheduling.RecurringTimeSchedule;

import java.io.Serializable;

/**
 * The class to keep the data synchronization schedule
 */

public class AdhocSynchronizationUnit implements Serializable{
	private RecurringTimeSchedule rts;
	private long id = 0;
	private boolean lockService;
	private long lastSyncDuration = 0;
    /**
     * The default is 60*1000*10*60 = 36,000,000, which is ten hours if counted in milliseconds.
     */
    private long maxDuration = 60 * 1000 * 10 * 60;
	
	public AdhocSynchronizationUnit () {
		// rts is created here and never replaced, so the delegating getters and setters never see
		// a null schedule.
		rts = new RecurringTimeSchedule(0,0,0,0,0);
	}
	
	public long getLastSyncDuration() {
		return lastSyncDuration;
	}

	public void setLastSyncDuration(long lastSyncDuration) {
		this.lastSyncDuration = lastSyncDuration;
	}

	public int getMinute() {
		return rts.getMinute();
	}
	public void setMinute(int minute) {
		rts.setMinute(minute);
	}
	public int getHour() {
		return rts.getHour();
	}
	public void setHour(int hour) {
		rts.setHour(hour);
	}
	public int getMonth() {
		return rts.getMonth();
	}
	public void setMonth(int month) {
		rts.setMonth(month);
	}
	public int getDayOfWeek() {
		return rts.getDayOfWeek();
	}
	public void setDayOfWeek(int dayOfWeek) {
		rts.setDayOfWeek(dayOfWeek);
	}
	public int getDayOfMonth() {
		return rts.getDayOfMonth();
	}
	public void setDayOfMonth(int dayOfMonth) {
		rts.setDayOfMonth(dayOfMonth);
	}
	public void setID(long id) {
		this.id = id;
	}
	public long getID() {
		return id;
	}
	public long getMaxDuration() {
		return maxDuration;
	}

	public void setMaxDuration(long maxDuration) {
		this.maxDuration = maxDuration;
	}

	/**
	 * For example, month 0, day of month -1, hour 3 and minute 30 give "Daily Hour-3 Minute-30",
	 * while all fields at 0 give an empty string.
	 */
	public String toString() {
	    StringBuffer s = new StringBuffer();

		switch (getMonth()) {
	      case -1:
	        s.append("Monthly ");
	        break;
	      case 0:
	        // Do nothing
	        break;
	      default:
	        s.append(new StringBuffer().append("Month-").append(getMonth()).append(" ").toString());
	        break;
	    }
		switch (getDayOfMonth()) {
	      case -1:
	        // The recurring time is daily
	        s.append("Daily ");
	        break;
	      // A day of month of 0 falls back to the day of week, which is shown only when it is
	      // above 0.
	      case 0:
	        // Display the day of the week
	        if (getDayOfWeek() > 0)
	          s.append(new StringBuffer().append("Day of Week-").append(getDayOfWeek()).append(" ").toString());

	        break;
	      default:
	        // Display the day of the month
	        s.append(new StringBuffer().append("Day of Month-").append(getDayOfMonth()).append(" ").toString());
	        break;
	    }
		// Hour 0 prints nothing, so a schedule at hour 0 and one with no hour set get the same
		// label.
		switch (getHour()) {
	      case -1:
	        // The hour is hourly
	        s.append("Hourly ");
	        break;
	      case 0:
	        // Do nothing
	        break;
	      default:
	        // Display the hour
	        s.append(new StringBuffer().append("Hour-").append(getHour()).append(" ").toString());
	        break;
	    }
	    // Display the minute only if one is set
	    if (getMinute() > 0)
	      s.append(new StringBuffer().append("Minute-").append(getMinute()).toString());

	    return s.toString();

	}
	/**
	 * Returns the held instance itself, so changes made through it show up in this unit's getters
	 * and toString.
	 */
	public RecurringTimeSchedule getRecurringTimeSchedule(){
		return rts;
	}
}
