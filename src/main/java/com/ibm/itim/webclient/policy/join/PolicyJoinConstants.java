package com.ibm.itim.webclient.policy.join;

/**
 * Constants used to dispatch the requests.
 */
public class PolicyJoinConstants
{
	/**
	 * Request contains locale information. 
	 */ 
	public static final String PARAM_NAME_LOCALE = "locale";
	
	/**
	 * Request contains service type
	 */
	public static final String PARAM_NAME_SERVICE_TYPE = "serviceType";

	/**
	 * Request contains build version
	 */
	public static final String PARAM_NAME_BUILD_VERSION = "buildVersion";

	/**
	 * Request contains attribute name
	 */
	public static final String PARAM_NAME_ATTRIBUTE_NAME = "attributeName";
	
	/**
	 * Parameter name for the session identifier sent with each request.
	 */
	public static final String PARAM_NAME_SESSION_ID = "sessionId";

	/**
	 * Name of the parameter holding the target of the request.
	 */
	public static final String TARGET		= "target";

	/**
	 * Target value to get service types 
	 */ 
	public static final String TARGET_VAL_GET_SERVICE_TYPES 			= "getServiceTypes";

	/**
	 * Target value to get Policy data for all Join Directives
	 */ 
	public static final String TARGET_VAL_GET_ALL 			= "getAll";
	
	/**
	 * Target value to update a Join Directive
	 */ 
	public static final String TARGET_VAL_MODIFY_JOIN_DIRECTIVE 			= "modifyJoinDirective";
	
	/**
	 * Target value to get the values for attributes to fill a list or table
	 * for precedence sequence.
	 */ 
	public static final String TARGET_VAL_GET_ALLOWABLE_VALUES_MAP = 
														"getAllowableValuesMap";
	/**
	 * Indicates that the session has timed out
	 */
	public static final String SESSION_TIMED_OUT = "sessionTimedOut";

}
