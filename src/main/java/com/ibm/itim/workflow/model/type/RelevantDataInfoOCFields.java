/*
 * Fixes the slot index of each relevant data field and, by slot, its category and display name;
 * the index constants, FIELD_CATEGORIES and FIELD_NAMES must keep the same order and a length of
 * nine.
 */
package com.ibm.itim.workflow.model.type;

/**
 * Constants for the representation of data items in an OC record.
 * 
 */

public interface RelevantDataInfoOCFields
{
	//
	// ENUMERATION CONSTANTS
	//

	static final int CATEGORY_STATIC = 1;

	/**
	 * The categories are separate bits (1, 2 and 4), so they can be combined or tested with
	 * bitwise operators.
	 */
	static final int CATEGORY_VARIABLE = (1 << 1);

	static final int CATEGORY_CRITICAL = (1 << 2);

	static final int ID = 0;

	static final int NAME = 1;

	static final int VALUE = 2;

	static final int PROCESS_ID = 3;

	static final int TYPE = 4;

	static final int COLLECTION_TYPE = 5;

	static final int CONTEXT = 6;

	static final int DESCRIPTION = 7;

	static final int VALUE_LAST_MODIFIED = 8;

	/**
	 * Only VALUE and VALUE_LAST_MODIFIED, slots 2 and 8, are critical; CATEGORY_VARIABLE is not
	 * used in this table.
	 */
	static final int[] FIELD_CATEGORIES =
	{ CATEGORY_STATIC, CATEGORY_STATIC, CATEGORY_CRITICAL,

	CATEGORY_STATIC, CATEGORY_STATIC, CATEGORY_STATIC,

	CATEGORY_STATIC, CATEGORY_STATIC, CATEGORY_CRITICAL

	};

	static final String[] FIELD_NAMES =
	{ "ID", "NAME", "VALUE", "PROCESS_ID", "TYPE", "COLLECTION_TYPE",

	"CONTEXT", "DESCRIPTION", "VALUE_LAST_MODIFIED",

	};

}
