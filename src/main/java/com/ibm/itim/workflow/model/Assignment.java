/*
 * Serializable bean with a plain getter and setter for each field except lockOwner and isLocked,
 * which are linked. setLockOwner sets both together, but setIsLocked changes only the flag, so the
 * last of these calls decides the pair that is read back. The participant is read with
 * getActivityParticipant and written with setParticipant.
 */
package com.ibm.itim.workflow.model;

import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A unit of work of a manual activity given to a participant: the activity
 * and process it belongs to, who it is for, its due date and who holds its lock.
 */
public class Assignment implements Serializable {

	protected long id;
	protected long activityId;
	protected long processId;
	protected String activityDesignId;
	protected String processDesignId;
	protected String activityType;
	protected String activitySubType;
	protected String description;
	protected String subject;
	protected String requester;
	protected String requestee;
	protected Date timeCreated;
	protected Date dueDate;
	/**
	 * Kept in step with isLocked by setLockOwner: after that call the owner is non-null exactly
	 * when the flag is true.
	 */
	protected DistinguishedName lockOwner;
	protected boolean isLocked;
	protected ActivityParticipant participant;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public long getProcessId() {
		return processId;
	}

	public void setProcessId(long processId) {
		this.processId = processId;
	}

	public String getActivityDesignId() {
		return activityDesignId;
	}

	public void setActivityDesignId(String activityDesignId) {
		this.activityDesignId = activityDesignId;
	}

	public String getProcessDesignId() {
		return processDesignId;
	}

	public void setProcessDesignId(String processDesignId) {
		this.processDesignId = processDesignId;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public String getActivitySubType() {
		return activitySubType;
	}

	public void setActivitySubType(String activitySubType) {
		this.activitySubType = activitySubType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getRequester() {
		return requester;
	}

	public void setRequester(String requester) {
		this.requester = requester;
	}

	public String getRequestee() {
		return requestee;
	}

	public void setRequestee(String requestee) {
		this.requestee = requestee;
	}

	public Date getTimeCreated() {
		return timeCreated;
	}

	public void setTimeCreated(Date timeCreated) {
		this.timeCreated = timeCreated;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public DistinguishedName getLockOwner() {
		return lockOwner;
	}

	/**
	 * Sets the lock owner; an assignment with an owner (a non-empty DN) is locked,
	 * one without (an empty DN, as read from an unlocked row) has no lock owner.
	 */
	public void setLockOwner(DistinguishedName lockOwner) {
		// Each check guards the next; for example, a DN object whose getAsString() returns null
		// gives false without calling length().
		this.isLocked = lockOwner != null && lockOwner.getAsString() != null
				&& lockOwner.getAsString().length() > 0;
		// Any DN that fails the check is dropped, so getLockOwner returns null for an unlocked
		// assignment rather than an empty name.
		this.lockOwner = isLocked ? lockOwner : null;
	}

	public boolean isLocked() {
		return isLocked;
	}

	/**
	 * Only the flag changes and lockOwner is left as it was, so calling this after setLockOwner
	 * can leave the flag true with a null owner, or false with an owner.
	 */
	public void setIsLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public ActivityParticipant getActivityParticipant() {
		return participant;
	}

	/**
	 * Written here under the name setParticipant, but read back through getActivityParticipant.
	 */
	public void setParticipant(ActivityParticipant participant) {
		this.participant = participant;
	}
}
