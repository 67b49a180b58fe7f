package com.ibm.itim.webclient.policy.util;

/**
 * A list of policy attributes, request parameters and sub types corresponding
 * to a policy type.
 */
public interface PolicyConstants {
	/**
	 * A prefix applies to all policy parameter names.
	 */
	String PREFIX = "policy.data.";

	/**
	 * A prefix applies to all policy parameter with multiple values.
	 */
	String MULTI_PREFIX = "multiple.";

	/**
	 * Request parameter for the "all targets" choice; any non-blank value counts as a target
	 * during validation.
	 */
	String POLICY_TARGETS_ALL = PREFIX + "targets_all";

	/**
	 * Multi-valued parameter holding the selected service type targets, read as a String array.
	 */
	String POLICY_TARGETS_TYPE = MULTI_PREFIX + PREFIX + "targets_type";

	/**
	 * Unlike the other policy parameters this name does not start with PREFIX, so it reads
	 * "data.targets_name".
	 */
	String POLICY_TARGETS_NAME = "data.targets_name";

	/**
	 * Multi-valued parameter for specific service instance targets, "multiple.data.targets_name";
	 * the validator builds the same key inline.
	 */
	String POLICY_TARGETS_INST = MULTI_PREFIX + POLICY_TARGETS_NAME;

	/**
	 * Screen type codes; each must stay distinct from the others.
	 */
	int ADD_SERVICE = 6;

	int ADD_TYPES = 9;

	int EDIT_SERVICES = 11;

	int EDIT_TYPES = 12;

	int PRE_ADD_SERVICE = 13;

	/**
	 * Selector values for whether service instances or service types are being edited.
	 */
	String INSTANCES = "instances";

	String TYPES = "types";

	/**
	 * The key to the HTTP request in the input map.
	 */
	String HTTP_REQUEST = "http_request";

	/**
	 * The key to the policy DN in a request.
	 */
	String DN = "policy_dn";

	/**
	 * The key to a PolicyInfo object in the input map.
	 */
	String POLICY_INFO = "policy_info";

	/**
	 * The key to a screen type in the input map.
	 */
	String SCREEN_TYPE = "screen_type";

	/**
	 * The key to a UserAuthorization in the input map.
	 */
	String USER_AUTH = "user_auth";

	/**
	 * The key to the client locale in the input map.
	 */
	String LOCALE = "locale";

	/**
	 * The key to the destination of the next page.
	 */
	String DESTINATION = "destination";

	/**
	 * The key to the policy sub type in a request.
	 */
	String TYPE_POLICY = "policy_type";

	/**
	 * The key to the search destination.
	 */
	String SEARCH_DESTINATION = "search_destination";

	/**
	 * Policy sub type names; the validator compares "Identity" as a literal, so renaming this
	 * alone does not change validation.
	 */
	String IDENTITY = "Identity";

	String PASSWORD = "Password";

	String PROVISIONING = "Provisioning";

	/**
	 * Links and handlers that must match function names defined in the page scripts.
	 */
	String JS_REMOVE_INST = "javascript:removeServiceInstances()";

	String JS_REMOVE_TYPE = "javascript:removeServiceTypes()";

	String JS_POPUP = "javascript:showPopupList()";

	String JS_TOGGLE = "toggleServiceTypes(document.forms['body'])";

	String JS_BACK = "javascript:goBack()";

	/**
	 * Action names sent with a request.
	 */
	String ADD = "add";

	String REMOVE = "remove";

	/**
	 * Button identifiers used when rendering the policy pages.
	 */
	String BUTTON_ADD = "buttonadd";

	String BUTTON_DELETE = "buttondelete";

	String POST = "post";

	String BUTTON_APPLY = "buttonapplychanges";

	String BUTTON_CANCEL = "buttoncancel";

	String BUTTON_BACK = "buttonback";

	String CANCEL = "cancel";

	String BUTTON_SUBMIT = "buttonsubmit";

	String BUTTON_RESET = "buttonreset";

	/**
	 * A key to retrieve the service policy.
	 */
	String POLICY_SER = "idpServices";

	/**
	 * A key to retrieve the service type policy.
	 */
	String POLICY_TYPE = "idpServiceTypes";

	/**
	 * A key to retrieve the service instance policy.
	 */
	String POLICY_INST = "idpServiceInstances";

	/**
	 * A key to set an instance type in a session.
	 */
	String SER_TYPE = "idpAllServiceInstancesOfType";

	/**
	 * A key to set specific instances in a session.
	 */
	String SER_INST = "idpSpecificServiceInstances";

	/**
	 * A key to request adding new instances.
	 */
	String ADD_SER = "idpAddNewServiceInstances";

	/**
	 * A key to request removing instances.
	 */
	String DEL_SER = "idpDeleteSelectedServiceInstances";

	/**
	 * A key to request adding new types.
	 */
	String ADD_SER_TYPE = "idpAddNewServiceTypes";

	/**
	 * A key to request removing types.
	 */
	String DEL_SER_TYPE = "idpDeleteSelectedServiceTypes";

	/**
	 * A key to indicate that all service types have been selected.
	 */
	String ALL = "idpAllServiceTypes";

	/**
	 * A key to indicate that the service policy will be quitted without saving.
	 */
	String QUIT_WO_SAVE = "idpQuitWithoutSaving";

	/**
	 * A key indicates that a service policy will be saved.
	 */
	String APPLY = "idpApplyChanges";

	/**
	 * A key to select service types or instances in a session.
	 */
	String TYPE_INST = "typeinst";

	/**
	 * Keys for the type and instance links and for the attribute rights map.
	 */
	String POLICY_TYPE_LINK = "idpServiceTypeLink";

	String POLICY_INST_LINK = "idpServiceInstanceLink";

	String POLICY_ATTR_RIGHTS = "policyAttributeRights";
}
