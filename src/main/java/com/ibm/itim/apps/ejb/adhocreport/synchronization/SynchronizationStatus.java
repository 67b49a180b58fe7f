package com.ibm.itim.apps.ejb.adhocreport.synchronization;

import java.io.Serializable;

/**
 * SynchronizationStatus encapsulates status information about the adhoc reporting synchronization
 * 
 */
public class SynchronizationStatus implements Serializable{
	
	//Constants to encapsulate synchronization status
	public final static String IDLE = "Idle";
	/**
	 * Apart from IDLE, these values equal the corresponding constants in SynchronizationConstants.
	 */
	public final static String STARTED = "Started";
	public final static String ABORTED = "Aborted";
	public final static String SUCCESS = "Success";
	public final static String FAILURE = "Failure";
	
    /**
     * Expected to hold one of the constants above; no check is made on this.
     */
    private String currentStatus;
    private String lastStatus;
    /**
     * Stored as a long time value; no unit or sentinel for "never" is enforced here.
     */
    private long lastCompletedTime;
    private long nextScheduledSynchronizationTime;

    
	/**
	 * Creates the SychronizationStatus object
	 */
	public SynchronizationStatus(String currentStatus, String lastStatus,
			                     long lastCompletedTime, long nextScheduledSynchronizationTime) {
		 // Fields are set only here, so an instance never changes after it is constructed.
		 setAll(currentStatus, lastStatus, lastCompletedTime, nextScheduledSynchronizationTime);    
	}
    /**
     * Sets the member variables to the specified values
     */
    private void setAll(String currentStatus, String lastStatus,
			long lastCompletedTime, long nextScheduledSynchronizationTime) {
		this.currentStatus = currentStatus;
		this.lastStatus = lastStatus;
		this.lastCompletedTime = lastCompletedTime;
		this.nextScheduledSynchronizationTime = nextScheduledSynchronizationTime;	
	}
	/**
	 * Returns the current synchronization status.
	 * @return One of the values defined above
	 */
    public String getCurrentStatus() {
		return currentStatus;
	}
	/**
	 * Gets the status of the last synchronization - success, failure or aborted
	 * @return The string describing the last synchronization status
	 */
	public String getLastStatus() {
		return lastStatus;
	}
	/**
	 * Gets the time of completion of last synchronization
	 * @return the time of completion of the last synchronization, as long value
	 */
	public long getLastCompletedTime() {
		return lastCompletedTime;
	}
	/**
	 * Gets the time when the next scheduled synchronization will start
	 * @return the time in long value when the next synchronization will start
	 */
	public long getNextScheduledSynchronizationTime() {
		return nextScheduledSynchronizationTime;
	}	
}
