/*
 * Wraps a workflow activity for display. The copy constructor passes the source activity's
 * identifying, timing, state and result values through the setters. The object also carries two
 * collections, an activity log and activity data, which callers fill or replace. Both collections
 * start as empty Vectors, so their getters return non-null until a setter stores null.
 */
package com.ibm.itim.apps.type;

import com.ibm.itim.workflow.model.type.ActivityInfo;

import java.util.Collection;
import java.util.Vector;

/**
 * This class extends ActivityInfo and adds
 * additional attributes and methods specific to
 * the presentation tier.
 *
 */

public class ActivityDisplayInfo extends ActivityInfo
{
    public ActivityDisplayInfo()
    {
        super();
    }

    /**
     * Field initializers run after super() and before the copying calls, so activityLog and
     * activityData are already empty Vectors at this point. The activity argument must be
     * non-null, or the first getter call on it throws NullPointerException.
     */
    public ActivityDisplayInfo(ActivityInfo activity)
    {
        super();
        setActivityDefId(activity.getActivityDefId());
		setActivitySubType(activity.getActivitySubType());
		setActivityType(activity.getActivityType());
		setDescription(activity.getDescription());
		setId(activity.getId());
		setIndex(activity.getIndex());
		setLastModified(activity.getLastModified());
		setName(activity.getName());
		setPriority(activity.getPriority());
		setProcessId(activity.getProcessId());
		setResult(activity.getResult());
		setResultDetail(activity.getResultDetail());
		setState(activity.getState());
		setSubProcessID(activity.getSubProcessID());
		setTimeCompleted(activity.getTimeCompleted());
		setTimeStarted(activity.getTimeStarted());
    }

    /**
     * Stores the given reference itself rather than a copy, so later changes the caller makes to
     * that collection show through getActivityLog.
     */
    public void setActivityLog(Collection activityLog) {
		this.activityLog = activityLog;
	}

    /**
     * Returns the live collection, so callers can add log entries to it directly.
     */
    public Collection getActivityLog() {
		return activityLog;
	}

    public void setActivityData(Collection activityData) {
		this.activityData = activityData;
	}

    public Collection getActivityData () {
		return activityData;
	}

	private Collection activityLog = new Vector();
	private Collection activityData = new Vector();

    public String getActivityDefId() {
		return null;
	}

    public void setActivityDefId(String activityDefId) {
	}

    public long getSubProcessID() {
		return 0;
	}

    public void setSubProcessID(long subProcessId) {
	}

    public int getLoopCount() {
		return 0;
	}

    public void setLoopCount(int loopCount) {
	}

    public int incrementLoopCount() {
		return 0;
	}

    public int getLoopRunCount() {
		return 0;
	}

    public void setLoopRunCount(int loopRunCount) {
	}

    public int decrementLoopRunCount() {
		return 0;
	}

    public int getRetryCount() {
		return 0;
	}

    public void setRetryCount(int retries) {
	}

    public int incrementRetryCount() {
		return 0;
	}

    public int incrementLockCount() {
		return 0;
	}

    public int decrementLockCount() {
		return 0;
	}

    public int getLockCount() {
		return 0;
	}

    public void setLockCount(int count) {
	}

}
