/*
 * Defines the slot indexes that ProcessInfoOC passes to its helper, plus two parallel arrays that
 * give each slot a category and a name. The index constants run from 0 to 27 with no gaps, and
 * each one is also a position in both arrays.
 */
package com.ibm.itim.workflow.model.type;

public interface ProcessInfoOCFields {
    /**
     * The three categories are distinct bits (1, 2 and 4).
     */
    public static final int CATEGORY_SET_ONCE = 1, CATEGORY_VARIABLE = 2,
            CATEGORY_CRITICAL = 4;

    public static final int ID = 0;

    public static final int PRIORITY = 1;

    public static final int NAME = 2;

    public static final int DESCRIPTION = 3;

    public static final int LAST_MODIFIED = 4;

    public static final int STATE = 5;

    public static final int TIME_STARTED = 6;

    public static final int TIME_COMPLETED = 7;

    public static final int RESULT = 8;

    public static final int DETAIL = 9;

    public static final int PROCESS_TYPE = 10;

    public static final int REQUESTER = 11;

    public static final int REQUESTER_NAME = 12;

    public static final int TIME_SUBMITTED = 13;

    public static final int TIME_SCHEDULED = 14;

    public static final int COMMENT = 15;

    public static final int REQUESTEE_DN = 16;

    public static final int REQUESTEE_NAME = 17;

    public static final int SUBJECT = 18;

    public static final int TENANT = 19;

    public static final int NOTIFY = 20;

    public static final int PARENT_PROCESS_ID = 21;

    public static final int SUBJECT_PROFILE = 22;

    public static final int SUBJECT_SERVICE = 23;

    public static final int PARENT_ACTIVITY_ID = 24;

    public static final int PARENT_ACTIVITY_INDEX = 25;

    public static final int PROCESS_DEF_ID = 26;
    
    public static final int ROOT_PROCESS_ID = 27;

    /**
     * Entry i is the category for index i. STATE (5) and RESULT (8) are CATEGORY_CRITICAL;
     * LAST_MODIFIED, DETAIL, COMMENT, SUBJECT, SUBJECT_PROFILE and SUBJECT_SERVICE are
     * CATEGORY_VARIABLE; every other slot is CATEGORY_SET_ONCE. Adding a field means a constant
     * equal to the next index, plus an entry at that position here and in FIELD_NAMES.
     */
    public static final int FIELD_CATEGORIES[] = { CATEGORY_SET_ONCE,
            CATEGORY_SET_ONCE, CATEGORY_SET_ONCE, CATEGORY_SET_ONCE,
            CATEGORY_VARIABLE, CATEGORY_CRITICAL, CATEGORY_SET_ONCE,
            CATEGORY_SET_ONCE, CATEGORY_CRITICAL, CATEGORY_VARIABLE,
            CATEGORY_SET_ONCE, CATEGORY_SET_ONCE, CATEGORY_SET_ONCE,
            CATEGORY_SET_ONCE, CATEGORY_SET_ONCE, CATEGORY_VARIABLE,
            CATEGORY_SET_ONCE, CATEGORY_SET_ONCE, CATEGORY_VARIABLE,
            CATEGORY_SET_ONCE, CATEGORY_SET_ONCE, CATEGORY_SET_ONCE,
            CATEGORY_VARIABLE, CATEGORY_VARIABLE, CATEGORY_SET_ONCE,
            CATEGORY_SET_ONCE, CATEGORY_SET_ONCE, CATEGORY_SET_ONCE };

    /**
     * Names follow the constants in index order; for example, FIELD_NAMES[21] is
     * "PARENT_PROCESS_ID", matching PARENT_PROCESS_ID = 21.
     */
    public static final String FIELD_NAMES[] = { "ID", "PRIORITY", "NAME",
            "DESCRIPTION", "LAST_MODIFIED", "STATE", "TIME_STARTED",
            "TIME_COMPLETED", "RESULT", "DETAIL", "PROCESS_TYPE", "REQUESTER",
            "REQUESTER_NAME", "TIME_SUBMITTED", "TIME_SCHEDULED", "COMMENT",
            "REQUESTEE_DN", "REQUESTEE_NAME", "SUBJECT", "TENANT", "NOTIFY",
            "PARENT_PROCESS_ID", "SUBJECT_PROFILE", "SUBJECT_SERVICE",
            "PARENT_ACTIVITY_ID", "PARENT_ACTIVITY_INDEX", "PROCESS_DEF_ID",
            "ROOT_PROCESS_ID" };
}
