/*
 * Holds shared String constants for the request pages: a JNDI binding name, request parameter
 * names and values, and the keys, images and JavaScript URLs for submit, reset and cancel buttons.
 * Interface fields are implicitly static and final, so callers read them as Constants.NAME without
 * implementing the interface.
 */
package com.ibm.itim.webclient.request;

/**
 * The constants which are shared between various JSPs and Java files of the request pages.
 */
public interface Constants {

	/**
	 * The name of the JNDI binding for the Request manager.
	 */
	public static final String REQUEST_MANAGER_HOME = "enroleejb.RequestManagerHome";

	/**
	 * Define constants for some commonly used parameters.
	 */
	public static final String OPERATION = "workflow_operation";

	public static final String COMMAND = "command";

	public static final String START_DATE = "sDate";

	public static final String END_DATE = "eDate";

	public static final String SUBMIT_TIME = "submitTime";

	public static final String INITIATED = "Initiated";

	public static final String COMPLETED = "Completed";

	public static final String TIME_COMPLETED = "timeCompleted";

	public static final String REQUEST_DATE = "RequestDate";

	public static final String TODAY = "today";

	public static final String THIS_WEEK = "ThisWeek";

	public static final String THIS_MONTH = "ThisMonth";

	public static final String RANGE = "Range";

	public static final String CURRENT_USER = "CurrentUser";

	/**
	 * The value is "submittedBySelf", not a user id, so go by the value when matching it against
	 * request data.
	 */
	public static final String USERID = "submittedBySelf";

	public static final String ALL_USERS = "AllUsers";

	public static final String ALL_SERVICES = "AllServices";

	/**
	 * SUBMITTED_BY_CMD below holds the same "submittedby" value, so a string matching one also
	 * matches the other.
	 */
	public static final String SUBMITTED_BY = "submittedby";

	/**
	 * SUBMITTED_FOR_CMD below holds the same "submittedfor" value, so a string matching one also
	 * matches the other.
	 */
	public static final String SUBMITTED_FOR = "submittedfor";

	public static final String SERVICE_DN = "serviceDN";

	public static final String SELECTED_REQUEST_ID = "SelectedRequestID";

	public static final String REQUEST_ID = "requestID";

	public static final String SUBMIT_ALT = "submitRequestFilter";

	public static final String SUBMIT_IMG = "buttonsubmit";

	public static final String RESET_URL = "javascript:resetForm()";

	public static final String RESET_ALT = "resetAlt";

	public static final String RESET_IMG = "buttonreset";

	/**
	 * Goes back one entry in the browser history instead of requesting a server page.
	 */
	public static final String CANCEL_URL = "javascript:window.history.back();";

	public static final String CANCEL_ALT = "cancelAlt";

	public static final String CANCEL_IMG = "buttoncancel";

	public static final String SYSTEM_ROLE_CAT = "systemRoleCategory";

	public static final String TAB = "Tab";

	public static final String SUBMITTED_BY_DN = "submittedByDN";

	public static final String SUBMITTED_FOR_DN = "submittedForDN";

	public static final String SERVICE_NAME = "serviceName";

	public static final String SEARCH = "Search";

	public static final String SUBMITTED_BY_CMD = "submittedby";

	public static final String SUBMITTED_FOR_CMD = "submittedfor";

	public static final String SEARCH_USER_CMD = "searchuser";

	public static final String OBJECT = "Object";

	public static final String ALL = "ALL";

	public static final String ID = "ID";

}
