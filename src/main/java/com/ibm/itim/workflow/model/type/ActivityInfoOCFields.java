package com.ibm.itim.workflow.model.type;

/**
 * ActivityInfoOCFields
 *
 *
 */
public interface ActivityInfoOCFields
{
	/** Mask to indicate that a data field can be updated only once. */
	public static final int CATEGORY_SET_ONCE = 1;

	/** Mask to indicate that a data field can be updated anytime. */
	public static final int CATEGORY_VARIABLE = 1 << 1;

	/** Mask to indicate a critical data field. */
	public static final int CATEGORY_CRITICAL = 1 << 2;
	
	/**
	 * These indexes select entries in FIELD_CATEGORIES and FIELD_NAMES, so they must stay 0 to 19
	 * with no gaps.
	 */
	public final static int ID = 0;
	public final static int PRIORITY = 1;
	public final static int NAME = 2;
	public final static int DESCRIPTION = 3;
	public final static int LAST_MODIFIED = 4;
	public final static int STATE = 5;
	public final static int TIME_STARTED = 6;
	public final static int TIME_COMPLETED = 7;
	public final static int RESULT = 8;
	public final static int DETAIL = 9;
	public final static int PROCESS_ID = 10;
	public final static int SUBPROCESS_ID = 11;
	public final static int DESIGN_ID = 12;
	public final static int INDEX = 13;
	public final static int ACTIVITY_TYPE = 14;
	public final static int ACTIVITY_SUBTYPE = 15;
	public final static int LOOP_COUNT = 16;
	public final static int LOOP_RUNCOUNT = 17;
	public final static int LOCK_COUNT = 18;
	public final static int RETRIES = 19;
	
	/** The update categories for each data field. */
	public final static int[] FIELD_CATEGORIES = {
		CATEGORY_SET_ONCE,
		CATEGORY_SET_ONCE,
		CATEGORY_SET_ONCE,
		CATEGORY_SET_ONCE,
		CATEGORY_VARIABLE,
		CATEGORY_CRITICAL,
		CATEGORY_SET_ONCE,
		CATEGORY_SET_ONCE,
		CATEGORY_CRITICAL,
		CATEGORY_VARIABLE,
		CATEGORY_SET_ONCE,
		CATEGORY_SET_ONCE,
		CATEGORY_SET_ONCE,
		CATEGORY_SET_ONCE,
		CATEGORY_SET_ONCE,
		CATEGORY_SET_ONCE,
		CATEGORY_CRITICAL,
		CATEGORY_CRITICAL,
		CATEGORY_CRITICAL,
		CATEGORY_CRITICAL };
	
	/** The data field names */
	public final static String[] FIELD_NAMES = {
		"ID",
		"PRIORITY",
		"NAME",
		"DESCRIPTION",
		"LAST_MODIFIED",
		"STATE",
		"TIME_STARTED",
		"TIME_COMPLETED",
		"RESULT",
		"DETAIL",
		"PROCESS_ID",
		"SUBPROCESS_ID",
		"DESIGN_ID",
		"INDEX",
		"ACTIVITY_TYPE",
		"ACTIVITY_SUBTYPE",
		"LOOP_COUNT",
		"LOOP_RUNCOUNT",
		"LOCK_COUNT",
		"RETRIES"
	};
}
