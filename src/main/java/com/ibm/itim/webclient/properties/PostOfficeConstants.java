package com.ibm.itim.webclient.properties;

/**
 * Keys shared by the post office properties servlet, its JSP pages and the resource bundle.
 * Changing a value here breaks the match with whatever reads that name, so both sides must change
 * together.
 */
public interface PostOfficeConstants {

	//used for jndi lookup
	static final String TENANT_PROPERTIES_JNDINAME = "enroleejb.TenantPropertiesManagerHome"; 
	static final String SERVLET_NAME = "postoffice_properties";
	//used to check if tab was selected in the form
	static final String TAB_SELECTED = "tab_index";
	static final String TAB_NAME = "tab_name";
	//used to check if user hits submit button in form
	static final String SUBMIT_BUTTON = "submitButton";
	/**
	 * Form flag that keeps the entered values on redisplay instead of reloading them.
	 */
	static final String NO_RESET = "no_reset";
	
	static final String SYSTEM_PROPERTIES = "systemProperties";
	static final String GENERAL = "general";
	static final String AGGREGATE_MESSAGE= "aggregate_message";
	
	//operation indicating what to do in the service methods
	static final String OPERATION = "operation";
	//button values that indicate what user clicked
	//user wants to save the values entered in the form
	static final String SAVE = "save";
	//user wants to test the e-mail templates	
	static final String TEST = "test";
	//hidden variable indicating user selected the test button
	static final String TEST_ACTION = "testAction";
	//user wants to save values, walk through template and example page
	static final String SUBMIT_TEST = "submitTest";
	
	//tab values mapped to fields in Post Office configuration object
	static final String STORE_FORWARD_ENABLE = "store_forward_enable";
	/**
	 * Posted value must parse as an integer, otherwise DELIVERY_INTERVAL_NOT_INTEGER is reported.
	 */
	static final String COLLECTION_INTERVAL = "collection_interval";
	//templates mapped to fields in template object
	static final String SUBJECT = "subject";
	static final String TEXT_BODY = "textBody";
	static final String HTML_BODY = "htmlBody";
	
	//posted email field
	static final String EMAIL = "email";
		
	//names for images used in jsp files
	static final String DONE_IMG = "buttondone";
	/**
	 * Image names, not labels; the alt text comes from the bundle keys further down.
	 */
	static final String TEST_IMG = "buttontest";
	static final String CANCEL_IMG = "buttoncancel";
	static final String BACK_IMG = "buttonback";
	
	//resource bundle constants
	static final String POST_OFFICE_PROPERTIES_CUE = "POST_OFFICE_PROPERTIES_CUE";
	static final String POST_OFFICE_PATH = "POST_OFFICE_PATH";
	static final String GENERAL_TAB = "GENERAL_TAB";
	static final String AGGREGATE_MESSAGE_TAB = "AGGREGATE_MESSAGE_TAB";
	static final String ENABLE_STORE_FORWARDING_LABEL = "ENABLE_STORE_FORWARDING_LABEL";
	static final String COLLECTION_INTERVAL_LABEL = "COLLECTION_INTERVAL_LABEL";
	static final String SUBJECT_LABEL = "SUBJECT";
	static final String TEXT_BODY_LABEL = "TEXT_BODY";
	static final String HTML_BODY_LABEL = "HTML_BODY";
	static final String POST_OFFICE_DONE_ALT = "doneAlt";
	static final String POST_OFFICE_CANCEL_ALT = "cancelAlt";
	
	static final String MESSAGE = "message";
	static final String MAIN_JSP_SESSION_TIMEOUT = "main.jsp.sessionTimeout";
	
	//error messages
	static final String ACCESS_DENIED = "com.ibm.itim.apps.ejb.organization.ACCESS_DENIED";
	/**
	 * Bundle keys for errors raised here; unlike ACCESS_DENIED and INVALID_EMAIL they are short
	 * names resolved in this web client's own bundle.
	 */
	static final String DELIVERY_INTERVAL_NOT_INTEGER = "DELIVERY_INTERVAL_NOT_INTEGER";
	/**
	 * Reported when the configuration object stored under POCONFIG_OBJ is absent from the session.
	 */
	static final String NO_POCONFIG_OBJ_IN_SESSION = "NO_POCONFIG_OBJ_IN_SESSION";
	static final String NO_TEMPLATE_OBJ_IN_SESSION = "NO_TEMPLATE_OBJ_IN_SESSION";
	static final String VALID_TEMPLATE = "VALID_TEMPLATE";
	static final String MISSING_EMAIL = "MISSING_EMAIL";
	
	//itim framework error message constants
	static final String INVALID_EMAIL = "com.ibm.itim.common.formModel.constraints.INVALID_EMAIL_FORMAT";

	//parameters that show up in html form
	static final String POCONFIG_OBJ = "poconfig_obj";
	/**
	 * Used both as a session attribute name and as a form parameter, so the JSP and servlet must
	 * agree on it.
	 */
	static final String TEMPLATE_OBJ = "template_obj";
	static final String POTEST_EMAIL = "potest_email";
	
	//error message key value
	static final String ERR_MSG_KEY = "ERR_MSG";
	
}
