/*
 * Index constants for SynchPointInfoOC's fields, plus two arrays read by those indexes that give
 * each field's category and name.
 */
package com.ibm.itim.workflow.model.type;

public interface SynchPointInfoOCFields {
    int CATEGORY_SET_ONCE = 1;
    int CATEGORY_VARIABLE = 2;
    int CATEGORY_CRITICAL = 4;

    // Fields
    int PROCESS_ID = 0;
    int ACTIVITY_DEF_ID = 1;
    int ACTIVITY_INDEX = 2;
    int WAIT_COUNT = 3;
    int ENABLED = 4;

    /**
     * The order must match the index constants; WAIT_COUNT and ENABLED are the critical entries.
     */
    int[] FIELD_CATEGORIES = {
   	CATEGORY_SET_ONCE, // PROCESS_ID
   	CATEGORY_SET_ONCE, // ACTIVITY_DEF_ID
   	CATEGORY_SET_ONCE, // ACTIVITY_INDEX
   	CATEGORY_CRITICAL, // WAIT_COUNT
   	CATEGORY_CRITICAL, // ENABLED
    };
	 
    String[] FIELD_NAMES = {
      "PROCESS_ID", // PROCESS_ID
      "ACTIVITY_DEF_ID", // ACTIVITY_DEF_ID
      "ACTIVITY_INDEX", // ACTIVITY_INDEX
      "WAIT_COUNT", // WAIT_COUNT
      "ENABLED", // ENABLED
    };
}
