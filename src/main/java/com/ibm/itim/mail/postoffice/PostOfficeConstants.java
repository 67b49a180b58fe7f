/*
 * Holds the post office's fixed values: integer bounds for the polling interval and for template
 * subject, text body and HTML body sizes, string keys for log and error messages, and a few plain
 * names. Each message key is built by appending its own constant name to the package prefix, so
 * PO_DB_ACCESS, for example, becomes "com.ibm.itim.mail.postoffice.PO_DB_ACCESS". As an interface,
 * it lets implementing classes use these names without qualification.
 */
package com.ibm.itim.mail.postoffice;

/**
 * This class defines constants that are used by the post office. The constants defined in this class are named
 * based on their usage.
 */
public interface PostOfficeConstants
{
  // for the feature specific configuration items
  public static final int PO_CFG_INTERVAL_MIN = 5;
  /**
   * 10080 equals 7 × 24 × 60, so the week note holds when the interval is counted in minutes,
   * which makes the lower bound of 5 equal to five minutes.
   */
  public static final int PO_CFG_INTERVAL_MAX = 10080;     //week
  /**
   * The three size caps rise from subject to plain text to HTML; the HTML body allows 50000,
   * twelve and a half times the 4000 of the text body.
   */
  public static final int PO_CFG_TMPL_SUBJECT_MAX = 2000;
  public static final int PO_CFG_TMPL_TXTBODY_MAX = 4000;
  public static final int PO_CFG_TMPL_HTMLBODY_MAX = 50000;

  // package prefix
  public static final String PACKAGE_PREFIX = "com.ibm.itim.mail.postoffice."; 

  // for the Postman Jr.
  public static final String PO_DB_NAMING = PACKAGE_PREFIX+"PO_DB_NAMING";
  /**
   * Each value repeats its constant name after the prefix, so the last segment of a key seen in a
   * log names the constant that produced it.
   */
  public static final String PO_DB_ACCESS = PACKAGE_PREFIX+"PO_DB_ACCESS";
  public static final String PO_NOTIF_DB_INSERT = PACKAGE_PREFIX+"PO_NOTIF_DB_INSERT";

  // for the Postman Sr.
  public static final String PO_SENDER_CREATE = PACKAGE_PREFIX+"PO_SENDER_CREATE";
  public static final String PO_SENDER_FIND = PACKAGE_PREFIX+"PO_SENDER_FIND";
  public static final String PO_SENDER_SEND = PACKAGE_PREFIX+"PO_SENDER_SEND";

  // for both the jobs
  public static final String PO_TOP_INS_FAILED = PACKAGE_PREFIX+"PO_TOP_INS_FAILED";
  
  // for the extensions
  public static final String PO_EXT_FAILED_TO_CREATE_EXTENSION = PACKAGE_PREFIX+"PO_EXT_FAILED_TO_CREATE_EXTENSION";
  /**
   * These keys cover creation and search failures and inputs that were not supplied: no email
   * address, topic or messages.
   */
  public static final String PO_EXT_FAILED_TO_ADD_MODEL_EXTENSION = PACKAGE_PREFIX+"PO_EXT_FAILED_TO_ADD_MODEL_EXTENSION";
  public static final String PO_EXT_PERSON_SEARCH_FAILED = PACKAGE_PREFIX+"PO_EXT_PERSON_SEARCH_FAILED";
  public static final String PO_EXT_NO_EMAIL_ADDR_PASSED = PACKAGE_PREFIX+"PO_EXT_NO_EMAIL_ADDR_PASSED";
  public static final String PO_EXT_NO_TOPIC_PASSED = PACKAGE_PREFIX+"PO_EXT_NO_TOPIC_PASSED";
  public static final String PO_EXT_NO_MSGS_PASSED = PACKAGE_PREFIX+"PO_EXT_NO_MSGS_PASSED";

  // for the post office configuration
  public static final String PO_CFG_INVALID_INTERVAL = PACKAGE_PREFIX+"PO_CFG_INVALID_INTERVAL";
  /**
   * These four keys match the integer limits at the top by name: interval, HTML size, text size
   * and subject size.
   */
  public static final String PO_CFG_INVALID_HTML_SIZE = PACKAGE_PREFIX+"PO_CFG_INVALID_HTML_SIZE";
  public static final String PO_CFG_INVALID_TXT_SIZE = PACKAGE_PREFIX+"PO_CFG_INVALID_TXT_SIZE";
  public static final String PO_CFG_INVALID_SUBJ_SIZE = PACKAGE_PREFIX+"PO_CFG_INVALID_SUBJ_SIZE";

  // for the template parsing error
  public static final String PO_XTTL_PARSE_SUBJ = PACKAGE_PREFIX+"PO_XTTL_PARSE_SUBJ";
  /**
   * The parse keys and the exec keys each come as a subject, text and HTML triple, the same three
   * template parts whose sizes are capped above.
   */
  public static final String PO_XTTL_PARSE_TXT = PACKAGE_PREFIX+"PO_XTTL_PARSE_TXT";
  public static final String PO_XTTL_PARSE_HTML = PACKAGE_PREFIX+"PO_XTTL_PARSE_HTML";
  // for the template resolving error
  public static final String PO_XTTL_EXEC_SUBJ = PACKAGE_PREFIX+"PO_XTTL_EXEC_SUBJ";
  public static final String PO_XTTL_EXEC_TXT = PACKAGE_PREFIX+"PO_XTTL_EXEC_TXT";
  public static final String PO_XTTL_EXEC_HTML = PACKAGE_PREFIX+"PO_XTTL_EXEC_HTML";
  
  // for the schedule and configuration storage
  public static final String PO_CFG_FAIL_RECUR_SCHED = PACKAGE_PREFIX+"PO_CFG_FAIL_RECUR_SCHED";
  public static final String PO_CFG_FAIL_ONETIME_SCHED = PACKAGE_PREFIX+"PO_CFG_FAIL_ONETIME_SCHED";
  public static final String  PO_CFG_FAIL_FIND_SCHED = PACKAGE_PREFIX+"PO_CFG_FAIL_FIND_SCHED";
  public static final String PO_CFG_FAIL_CANCEL_SCHED = PACKAGE_PREFIX+"PO_CFG_FAIL_CANCEL_SCHED";
  public static final String PO_CFG_FAIL_READ_LDAP = PACKAGE_PREFIX+"PO_CFG_FAIL_READ_LDAP";
  public static final String PO_CFG_FAIL_STORE_LDAP = PACKAGE_PREFIX+"PO_CFG_FAIL_STORE_LDAP";
  public static final String PO_CFG_FAIL_DEFAULT_TENANT = PACKAGE_PREFIX+"PO_CFG_FAIL_DEFAULT_TENANT";
  
  //for send email requests
  public static final String PO_SEND_INDIVIDUALLY_TEMPLATE_EXECUTION = PACKAGE_PREFIX+"PO_SEND_INDIVIDUALLY_TEMPLATE_EXECUTION";
  public static final String PO_SEND_INDIVIDUALLY_TEMPLATE_RETRIEVAL = PACKAGE_PREFIX+"PO_SEND_INDIVIDUALLY_TEMPLATE_RETRIEVAL";
  public static final String PO_SEND_INDIVIDUALLY_ONLY_ONE_EMAIL = PACKAGE_PREFIX+"PO_SEND_INDIVIDUALLY_ONLY_ONE_EMAIL";
  public static final String PO_BOTH_TEMPLATES_NULL = PACKAGE_PREFIX+"PO_BOTH_TEMPLATES_NULL";
  
  /**
   * Unlike the keys above, this value and PO_COLL are bare strings with no package prefix.
   */
  public static final String PO_DEFAULT_TEMPLATE_NAME = "post office default";
  public static final String PO_COLL = "notificationCollection";

  /**
   * For JSON conversion
   */
  public static final String PO_JS_OBJ_NAME = "PostOffice";
  /**
   * The JSON field names are also unprefixed, and each of them starts with "js".
   */
  public static final String PO_JS_TENANT = "jstenant";
  public static final String PO_JS_TOPIC = "jstopic";
  public static final String PO_JS_MESSAGES = "jsmessages";
  
  // For testing a missing resource for error messages
  public static final String PO_TEST_PROPERTY_FILE_ERROR = PACKAGE_PREFIX + "PO_TEST_PROPERTY_FILE_ERROR";
}
