package com.ibm.itim.workflow.model.type;

import com.ibm.itim.common.ValueObject;

import java.util.Date;

/**
 *
 * represents the event audit log entry.
 *
 */

public class EventAuditInfo extends ValueObject {
		
	/**
	 * id stays 0 until setId is called; eventType starts empty rather than null.
	 */
	private long id = 0;
	private Date timeStamp;
	private String eventType = "";
	private long processID;
	private long activityID;
	
	/**
	 * Two-letter event type codes kept in eventType; each value must stay unique among these
	 * constants.
	 */
	public static final String ACTIVITY_CREATED = "AC";
	public static final String PROCESS_STATE_CHANGED = "PS";
	public static final String PROCESS_INITIAL_DATA = "PI";
	public static final String PROCESS_USER_CHANGED_DATA = "PC";
	public static final String PROCESS_TIME_OUT = "PT";
	/**
	 * Process participant resolution failure, beside the activity form AP below.
	 */
	public static final String PROCESS_PARTCIPANT_RESOLVE_FAIL = "PP";
	
	
	public static final String ACTIVITY_TIME_OUT = "AT";
	public static final String ACTIVITY_ESCALATION_TIME_OUT = "AE";
	public static final String ACTIVITY_STATE_CHANGED = "AS";
	public static final String ACTIVITY_DATA = "AD";
	public static final String ACTIVITY_ASSIGNMENT_CHANGED = "AA";
	public static final String COMPLETE_MANUAL_ACTIVITY = "CM";
	
	/**
	 * AP is for an activity's own participants and AX for its escalation participants.
	 */
	public static final String ACTIVITY_PARTICIPANT_RESOLVE_FAIL = "AP";
	public static final String ACTIVITY_ESCALATION_PARTICIPANT_RESOLVE_FAIL = "AX";
	
	/**
	 * PD and IF are process-level types that do not start with P or A by family.
	 */
	public static final String PASSWORD_PICKUP = "PD";
	public static final String INFORMATION = "IF";
	
	/**
	 * gets the primary key of Event record.
	 * 
	 * @return the primary key of Event record.
	 */	
	public long getId() {
		return id;
	}
	/**
	 * Sets the primary key of Event record.
	 * 
	 * @param aId the primary key of Event record.
	 */
	public void setId(long aId) {
		this.id=aId;
	}
	
	/**
	 * Gets the timestamp at which this workflow event occurred.
	 * 
	 * @return the timestamp
	 */
	public Date getTimeStamp() {
		return timeStamp;
	}
	/**
	 * Sets the timestamp at which this workflow event occurred.
	 * 
	 * @param timeStamp the timestamp
	 */
	public void setTimeStamp(Date timeStamp) {
		this.timeStamp=timeStamp;
	}
	/**
	 * Gets the type of this workflow event 
	 * 
	 * @return the event type
	 */
	public String getEventType() {
		return eventType;
	}
	/**
	 * Sets the type of this workflow event 
	 * 
	 * @param eventType_ the event type
	 */
	public void setEventType(String eventType_) {
		this.eventType=eventType_;
	}
	
	/**
	 * returns the ID of the Activity for which this Audit is logged, could be 0
	 *
	 * @return the Activity ID
	 */
	public long getActivityID() {
		// Entries that are not tied to an activity keep 0 here.
		return activityID;
	}
	
	/**
	 * sets the Activity ID
	 */
	public void setActivityID(long aID) {
		this.activityID = aID;
	}
	
	/**
	 * returns the Process ID for this audit log entry
	 *
	 * @return the Process ID
	 */
	public long getProcessID() {
		return processID;
	}
	
	/**
	 * sets the Process ID
	 */
	public void setProcessID(long aProcessID) {
		this.processID = aProcessID;
	}
	
	/**
	 * Always null in this class.
	 */
	public WorkflowRequester getSource() {
		return null;
	}

	/**
	 * Always null in this class.
	 */
	public String getParticipantDescription() {
		return null;
	}
	
	/**
	 * Always null in this class.
	 */
	public RuntimeParticipant getParticipant() {
		return null;
	}
	
	

}
