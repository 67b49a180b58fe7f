/*
 * Central table of constraint identifiers shared by ConstraintFactory, which extends it, and by
 * the constraint classes: integer type codes from 100 to 119, TYPE_ name strings, three syntax
 * OIDs, and message keys. The type codes drive ConstraintFactory.create and getTypeName, the TYPE_
 * strings are matched back to codes by getTypeCode, and the message keys are passed to
 * setMessageCode when a check fails. ConstraintList reads the TYPE_ fields by reflection, so the
 * field names themselves carry meaning and must follow the pattern used here.
 */
package com.ibm.itim.common.formModel.constraints;

public class ConstraintCodes {
    /**
     * Type codes run consecutively from 100; 0 stays unused because ConstraintFactory.getTypeCode
     * returns it for an unknown name.
     */
    public static final int REQUIRED = 100;

    public static final int ASCII_ONLY = 101;

    public static final int ASCII7 = 102;

    public static final int ASCII8 = 103;

    public static final int NUMERIC = 104;

    public static final int INTEGER_ONLY = 105;

    public static final int EMAIL = 106;

    public static final int IPV4 = 107;

    public static final int IPV6 = 108;

    public static final int DOMAIN_NAME = 109;

    public static final int INVALID_CHARS = 110;

    public static final int MAX_LENGTH = 111;

    public static final int MIN_LENGTH = 112;

    public static final int MAX_VALUE = 113;

    public static final int MIN_VALUE = 114;

    public static final int MAX_LINES = 115;

    public static final int NO_WHITE_SPACE = 116;

    public static final int DATE_RANGE = 117;

    /**
     * BOOLEAN and BIT_STRING can be created by ConstraintFactory but are left out of the list
     * ConstraintList builds.
     */
    public static final int BOOLEAN = 118;

    public static final int BIT_STRING = 119;

    /**
     * ConstraintFactory.getTypeCode accepts these OIDs as aliases, mapping them to BOOLEAN,
     * BIT_STRING and INTEGER_ONLY respectively.
     */
    public static final String OID_BOOLEAN = "1.3.6.1.4.1.1466.115.121.1.7";

    public static final String OID_BIT_STRING = "1.3.6.1.4.1.1466.115.121.1.6";

    public static final String OID_INTEGER = "1.3.6.1.4.1.1466.115.121.1.27";

    /**
     * ConstraintList strips this prefix from each declared field name that starts with it and
     * looks the rest up as a type name, so each TYPE_ field's value must equal its name without
     * the prefix; TYPE_PREFIX itself strips to PREFIX, which maps to 0 and is skipped.
     */
    public static final String TYPE_PREFIX = "TYPE_";

    /**
     * Most TYPE_ values are compared case-insensitively by getTypeCode, but DATE_RANGE, BOOLEAN
     * and BIT_STRING need an exact match.
     */
    public static final String TYPE_REQUIRED = "REQUIRED";

    public static final String TYPE_ASCII_ONLY = "ASCII_ONLY";

    public static final String TYPE_ASCII7 = "ASCII7";

    public static final String TYPE_ASCII8 = "ASCII8";

    public static final String TYPE_NUMERIC = "NUMERIC";

    public static final String TYPE_INTEGER_ONLY = "INTEGER_ONLY";

    public static final String TYPE_INVALID_CHARS = "INVALID_CHARS";

    public static final String TYPE_EMAIL = "EMAIL";

    public static final String TYPE_IPV4 = "IPV4";

    public static final String TYPE_IPV6 = "IPV6";

    public static final String TYPE_DOMAIN_NAME = "DOMAIN_NAME";

    public static final String TYPE_MAX_LENGTH = "MAX_LENGTH";

    public static final String TYPE_MIN_LENGTH = "MIN_LENGTH";

    public static final String TYPE_MAX_VALUE = "MAX_VALUE";

    public static final String TYPE_MIN_VALUE = "MIN_VALUE";

    public static final String TYPE_MAX_LINES = "MAX_LINES";

    public static final String TYPE_NO_WHITE_SPACE = "NO_WHITE_SPACE";

    public static final String TYPE_DATE_RANGE = "DATE_RANGE";

    public static final String TYPE_BOOLEAN = "BOOLEAN";

    public static final String TYPE_BIT_STRING = "BIT_STRING";

    // Messages
    public static String PREFIX = "com.ibm.itim.common.formModel.constraints.";

    public static String REQUIRES_INPUT = new StringBuffer().append(PREFIX).append("REQUIRES_INPUT")
            .toString();

    public static String IS_NOT_ASCII = new StringBuffer().append(PREFIX).append("IS_NOT_ASCII")
            .toString();

    public static String IS_NOT_NUMERIC = new StringBuffer().append(PREFIX).append("IS_NOT_NUMERIC")
            .toString();

    public static String VALUE_SHOULD_NOT_EXCEED = new StringBuffer().append(PREFIX)
            .append("VALUE_SHOULD_NOT_EXCEED").toString();

    public static String VALUE_SHOULD_NOT_BELOW = new StringBuffer().append(PREFIX)
            .append("VALUE_SHOULD_NOT_BELOW").toString();

    public static String IS_NOT_INTEGER = new StringBuffer().append(PREFIX).append("IS_NOT_INTEGER")
            .toString();

    public static String LENGTH_SHOULD_NOT_EXCEED = new StringBuffer().append(PREFIX)
            .append("LENGTH_SHOULD_NOT_EXCEED").toString();

    public static String LENGTH_SHOULD_NOT_BELOW = new StringBuffer().append(PREFIX)
            .append("LENGTH_SHOULD_NOT_BELOW").toString();

    public static String NUM_MAX_LINES = new StringBuffer().append(PREFIX).append("NUM_MAX_LINES")
            .toString();

    public static String CONTAINS_INVALID_CHARS = new StringBuffer().append(PREFIX)
            .append("CONTAINS_INVALID_CHARS").toString();

    public static String SHOULD_CONTAIN_AT_SIGN = new StringBuffer().append(PREFIX)
            .append("SHOULD_CONTAIN_AT_SIGN").toString();

    public static String SHOULD_CONTAIN_A_DOT = new StringBuffer().append(PREFIX).append(
            "SHOULD_CONTAIN_A_DOT").toString();

    public static String SHOULD_NOT_CONTAIN_SPACE = new StringBuffer().append(PREFIX).append(
            "SHOULD_NOT_CONTAIN_SPACE").toString();

    public static String INVALID_DOMAIN_NAME = new StringBuffer().append(PREFIX).append(
            "INVALID_DOMAIN_NAME").toString();

    public static String INVALID_EMAIL_FORMAT = new StringBuffer().append(PREFIX).append(
            "INVALID_EMAIL_FORMAT").toString();

    public static String INVALID_USER_NAME = new StringBuffer().append(PREFIX).append(
            "INVALID_USER_NAME").toString();

    public static String INVALID_IPV4_FORMAT = new StringBuffer().append(PREFIX).append(
            "INVALID_IPV4_FORMAT").toString();

    public static String INVALID_IPV4_RANGE = new StringBuffer().append(PREFIX).append(
            "INVALID_IPV4_RANGE").toString();

    public static String INVALID_IPV6_FORMAT = new StringBuffer().append(PREFIX).append(
            "INVALID_IPV6_FORMAT").toString();

    public static String INVALID_ASCII7 = new StringBuffer().append(PREFIX).append("INVALID_ASCII7")
            .toString();

    public static String INVALID_ASCII8 = new StringBuffer().append(PREFIX).append("INVALID_ASCII8")
            .toString();

    public static String INVALID_SYNTAX = new StringBuffer().append(PREFIX).append("INVALID_SYNTAX")
            .toString();
    
	public static String INVALID_DATE_RANGE = new StringBuffer().append(PREFIX).append(
			"INVALID_DATE_RANGE").toString();
	
	public static String INVALID_BOOLEAN = new StringBuffer().append(PREFIX).append(
	"INVALID_BOOLEAN").toString();

	/**
	 * The key text is INVALID_BITSTRING, without the underscore that the field name has.
	 */
	public static String INVALID_BIT_STRING = new StringBuffer().append(PREFIX).append(
	"INVALID_BITSTRING").toString();
}
