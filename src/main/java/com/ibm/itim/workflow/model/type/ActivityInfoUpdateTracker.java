package com.ibm.itim.workflow.model.type;

import java.util.TreeSet;

/**
 * ActivityInfoUpdateTracker
 *
 *
 */
public class ActivityInfoUpdateTracker extends VOUpdateTracker implements Cloneable
{
	/*
	 * The following ids correspond to each field in ActivityInfoOC.
	 * @see ActivityInfoOC 
	 */
	
	/** Id of updateable field ID */
	public static final int ID = 0;
	/** Id of updateable field priority */
	public static final int PRIORITY = 1;
	/** Id of updateable field name */
	public static final int NAME = 2;
	/** Id of updateable field description */
	public static final int DESCRIPTION = 3;
	/** Id of updateable field lastModified */
	public static final int LAST_MODIFIED = 4;
	/** Id of updateable field state */
	public static final int STATE = 5;
	/** Id of updateable field timeStarted */
	public static final int TIME_STARTED = 6;
	/** Id of updateable field timeCompleted */
	public static final int TIME_COMPLETED = 7;
	/** Id of updateable field result */
	public static final int RESULT = 8;
	/** Id of updateable field detail */
	public static final int DETAIL = 9;
	/** Id of updateable field processId */
	public static final int PROCESS_ID = 20;
	/** Id of updateable field subprocessId */
	public static final int SUBPROCESS_ID = 21;
	/** Id of updateable field activityDefId */
	public static final int DESIGN_ID = 22;
	/** Id of updateable field index */
	public static final int INDEX = 23;
	/** Id of updateable field activityType */
	public static final int ACTIVITY_TYPE = 24;
	/** Id of updateable field activitySubType */
	public static final int ACTIVITY_SUBTYPE = 25;
	/** Id of updateable field loopCount */
	public static final int LOOP_COUNT = 30;
	/** Id of updateable field loopRunCount */
	public static final int LOOP_RUNCOUNT = 31;
	/** Id of updateable field lockCount */
	public static final int LOCK_COUNT = 32;
	/** id of updateable field retries */
	public static final int RETRIES = 33;
	
	/**
	 * Method used for cloning the update tracker. 
	 */
	public Object clone()
	{
		// A new tracker is built rather than calling super.clone().
		ActivityInfoUpdateTracker updateTracker = new ActivityInfoUpdateTracker();
		// The set of updated ids is copied, so later updates recorded on the clone do not appear
		// in the original.
		updateTracker.updatedFields = new TreeSet<>(updatedFields);
		return updateTracker;
	}
}
