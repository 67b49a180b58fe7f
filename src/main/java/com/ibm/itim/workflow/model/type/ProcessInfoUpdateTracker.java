package com.ibm.itim.workflow.model.type;

import java.util.TreeSet;

/**
 * Tracks the updated fields of an instance of the 
 * {@link com.ibm.itim.workflow.model.type.ProcessInfo} class.
 *
 */
public class ProcessInfoUpdateTracker extends VOUpdateTracker implements
		Cloneable {
	/** the identifier of the id field */
	public static final int ID = 0;

	/** the identifier of the priority field */
	public static final int PRIORITY = 1;

	/** the identifier of the name field */
	public static final int NAME = 2;

	/** the identifier of the description field */
	public static final int DESCRIPTION = 3;

	/** the identifier of the last modified field */
	public static final int LAST_MODIFIED = 4;

	/** the identifier of the state field */
	public static final int STATE = 5;

	/** the identifier of the time started field */
	public static final int TIME_STARTED = 6;

	/** the identifier of the time completed field */
	public static final int TIME_COMPLETED = 7;

	/** the identifier of the result field */
	public static final int RESULT = 8;

	/** the identifier of the detail field */
	public static final int DETAIL = 9;

	/** the identifier of the process type field */
	public static final int PROCESS_TYPE = 20;

	/** the identifier of the requester field */
	public static final int REQUESTER = 21;

	/** the identifier of the requester name field */
	public static final int REQUESTER_NAME = 22;

	/** the identifier of the time submitted field */
	public static final int TIME_SUBMITTED = 23;

	/** the identifier of the time scheduled field */
	public static final int TIME_SCHEDULED = 24;

	/** the identifier of the comment field */
	public static final int COMMENT = 25;
	
	/** the identifier of the requestee DN field */
	public static final int REQUESTEE_DN = 26;

	/** the identifier of the requestee name field */
	public static final int REQUESTEE_NAME = 27;

	/** the identifier of the subject field */
	public static final int SUBJECT = 28;

	/** the identifier of the tenant field */
	public static final int TENANT = 29;

	/** the identifier of the notify field */
	public static final int NOTIFY = 30;

	/** the identifier of the parent process id field */
	public static final int PARENT_PROCESS_ID = 31;

	/** the identifier of the subject profile field */
	public static final int SUBJECT_PROFILE = 32;

	/** the identifier of the subject service field */
	public static final int SUBJECT_SERVICE = 33;

	/** the identifier of the parent activity id field */
	public static final int PARENT_ACTIVITY_ID = 40;

	/** the identifier of the parent activity index field */
	public static final int PARENT_ACTIVITY_INDEX = 41;
	
	/** the identifier of the process definition id field */
	public static final int PROCESS_DEF_ID = 42;
		
	/**
	 * Returns a <code>ProcessInfoUpdateTracker</code> instance with the 
	 * same contents of the receiver.
	 * 
	 * @return the clone
	 */
	public Object clone (){		
	    // Builds a new instance instead of calling super.clone, so only updatedFields is carried
	    // over. Any other state of the tracker starts at its defaults.
	    ProcessInfoUpdateTracker updateTracker 
	    = new ProcessInfoUpdateTracker ();
	    // Copies the set into a new TreeSet, so changes tracked on the clone do not affect the
	    // original. The field identifiers themselves are shared, not copied.
	    updateTracker.updatedFields = new TreeSet( updatedFields );
	    return updateTracker;   
	}

}
