package com.ibm.itim.migration;

/**
 * Shared constants for the migration code. Y is compared against by Dsect to set its encryption
 * flag.
 */
public class RasLiteral {
	
	public static final short   MAX_PROGRAM_LENGTH        // maximum length of a program
	                               = 8;

	public static final short   WS_MAX_LOGON_FAIL_COUNT   // maximum logon fail count
	                               = 4;

	/**
	 * These are fixed field lengths. EsEncryptionWrapper pads to its own 24 characters, not to
	 * either value here.
	 */
	public static final short   ENCRYPT_PWD_LEN           // length of encrypted password
	                               = 40;

	public static final short   DECRYPT_PWD_LEN           // length of decrypted password
	                               = 10;
	
	public static final short   COMMENT_LEN               // length of comment
	                               = 80;

	public static final short   WORKAREA_LEN              // length of work area
	                               = 200;

	public static final short   VALUE_LEN                 // length of value
	                               = 200;
	
	public static final short   NOTATION_LEN              // length of notation
	                               = 75;

	public static final short   MAX_DECIMAL_STRLEN        // length of integer
	                               = 20;

	/**
	 * The "C" prefix equals the value of the C constant below, so the two strings cannot be told
	 * apart by value.
	 */
	public static final String  WS_PWD_VAR_CODE           // WorkingStorage prefix for password
	                               = "PASSWORD_VAR";

	public static final String  WS_COLUMN_TYPE_CODE       // WorkingStorage prefix for column
	                               = "C";

	/**
	 * These are the names of values returned by SQL selects. Changing one breaks lookups by that
	 * name.
	 */
	public static final String  DB_RAS                    // SQL select return name
	                               = "RAS";

	public static final String  DB_ENROLE                 // SQL select return name
	                               = "ENROLE";

	public static final String  DB_GLOBAL                 // SQL select return name
	                               = "GLOBAL";

	public static final String  DB_WHOAMI                 // SQL select return name
	                               = "WHOAMI";

	public static final String  DB_WHATAMI                // SQL select return name
	                               = "WHAT_AM_I";

	public static final String  DB_WHOARETHEY             // SQL select return name
	                               = "WHOARETHEY";

	public static final String  DB_STATUS                 // SQL select return name
	                               = "STATUS";

	public static final String  DB_TODAY                  // SQL select return name
	                               = "TODAY";

	public static final String  DB_CURRENT_MONTH          // SQL select return name
	                               = "THISMONTH";

	public static final String  DB_CURRENT_WEEK           // SQL select return name
	                               = "THISWEEK";

	public static final String  DB_TYPE                   // SQL select return name
	                               = "TYPE";

	/**
	 * Flags are exact uppercase strings and are compared with equals, so "y" does not count as
	 * yes.
	 */
	public static final String  N                         // no
	                               = "N";

	public static final String  Y                         // yes
	                               = "Y";

	public static final String  C                         // value for a field represents the value
	                               = "C";

	public static final String  B                         // value for a field represents backward
	                               = "B";

	/**
	 * The single-letter codes for left and right shift direction.
	 */
	public static final String  LEFT                      // direction for shift operation
	                               = "L";

	public static final String  RIGHT                     // direction for shift operation
	                               = "R";

	public static final String  SECURITY_FORM             // store the value of security form set in RAS
	                               = "FORM";

	public static final String  SECURITY_ROLES            // store the roles set by RAS to generate register
	                               = "ROLES";

	public static final String  SECURITY_CBDROLES         // user(s) associated with cbd roles 
	                               = "CBDROLES";
	
	public static final String  MASSUPDATE                // name for mass update type purpose
	                               = "MASSUPDATE";

}
