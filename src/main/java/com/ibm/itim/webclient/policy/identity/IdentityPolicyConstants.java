/*
 * Holds the shared names and codes for the identity policy screens: request parameter and session
 * keys, numeric action and tab codes, form field names, JNDI lookup names, label keys for resource
 * bundles, and HTML and JavaScript fragments. Classes that implement this interface, such as the
 * data collector and the main servlet, use these names without qualifying them. The collector
 * picks form data out of a request by testing name prefixes, so the field names here and those
 * prefix tests must stay in step.
 */
package com.ibm.itim.webclient.policy.identity;

import com.ibm.itim.webclient.policy.util.PolicyConstants;

/**
 * An interface of identity policy constants. This interface defines all the
 * constants used in identity policy components.
 *
 */
public interface IdentityPolicyConstants extends PolicyConstants{


    //Request parameters
    public static final String BU_DN = "bu_dn";
    public static final String OPERATION = "operation";
    public static final String ORG = "org";
    public static final String ORG_DN = "org_dn";
    public static final String ORG_UNIT_DN = "org_unit_dn";
    public static final String TAB_INDEX = "tab_index";
    /**
     * This is a prefix, not a full name. parsePolicyList keeps every request parameter or
     * attribute whose name starts with it.
     */
    public static final String IP_LIST = "id_policy_list_";
    public static final String SERVICE_LIST = "service_list_";
    public static final String ID_POLICY_DN = "id_policy_dn";
    public static final String IDENTITY_POLICY = "identity_policy";
    public static final String IDENTITY_SERVICE = "identity_service";
    /**
     * This session key holds a Collection of IdentityPolicy objects. getRule and
     * getPolicyFromSession search it for the policy whose DN matches.
     */
    public static final String IDENTITY_POLICY_LIST = "identity_policy_list";

    // possible user actions
    public static final int GET_POLICY_LIST = 0;
    public static final int ADD_POLICY = 1;
    public static final int EDIT_POLICY = 2;
    public static final int REMOVE_POLICY = 3;
    public static final int SAVE_POLICY = 4;
    public static final int MODIFY_POLICY = 5;
    /**
     * The values 6 and 9 are left out here. The main servlet compares request types against the
     * literals "6" and "9", so reusing those numbers would match its return-from-add-types check.
     */
    public static final int REMOVE_SERVICE = 7;
    public static final int TEST_RULE = 8;

    public static final int REMOVE_TYPE = 10;
    public static final int DELETE_POLICY = 14;

    /**
     * These codes are tab indices. They line up in order with the tab names generalTab,
     * servicesTab and definitionTab.
     */
    public static final int POLICY_TAB = 0;
    public static final int SERVICES_TAB = 1;
    public static final int DEFINITION_TAB = 2;

    // tab names
    public static final String GENERAL = "generalTab";
    public static final String SERVICES = "servicesTab";
    public static final String DEFINITION = "definitionTab";

    // policy form field names
    public static final String PRE = "policy.data.";
    /**
     * Each field name is this prefix plus an attribute name. For example, POLICY_RULE is
     * "policy.data.erjavascript". isDataField hard-codes "policy.data.", and getIdentityPolicy
     * checks write rights under the bare suffix, such as "erjavascript", so renaming either part
     * breaks that matching.
     */
    public static final String POLICY_CAPTION = IdentityPolicyConstants.PRE + "erlabel";
    public static final String POLICY_NAME = IdentityPolicyConstants.PRE + "erpolicyitemname";
    public static final String POLICY_DESC = IdentityPolicyConstants.PRE + "description";
    public static final String POLICY_KEYWORDS = IdentityPolicyConstants.PRE + "erkeywords";
    public static final String POLICY_STATUS = IdentityPolicyConstants.PRE + "erenabled";
    public static final String POLICY_SCOPE = IdentityPolicyConstants.PRE + "erscope";
    public static final String POLICY_USER_CLASS = IdentityPolicyConstants.PRE + "eruserclass";
    /**
     * This name is also a session key. parseRequest stores the last non-empty rule under it, and
     * getRule falls back to it when a request has no rule.
     */
    public static final String POLICY_RULE = IdentityPolicyConstants.PRE + "erjavascript";
    public static final String POLICY_TARGET = IdentityPolicyConstants.PRE + "erpolicytarget";
    public static final String POLICY_DN = IdentityPolicyConstants.PRE + "policy_dn";

    // JNDI names
    public static final String JNDI_ = "enroleejb.";
    /**
     * The prefix is joined with each home name, giving for example
     * "enroleejb.IdentityPolicyManagerHome".
     */
    public static final String POLICY_MANAGER_JNDI_NAME = JNDI_ + "IdentityPolicyManagerHome";
    public static final String ENTITY_MANAGER_JNDI_NAME = JNDI_ + "EntityManagerHome";
    public static final String LDAP_SCHEMA_JNDI_NAME = JNDI_ + "LdapSchemaHome";
    public static final String SERVICE_MANAGER_JNDI_NAME = JNDI_ + "ServiceManagerHome";

    public static final String CUSTOM_RESOURCE_BUNDLE = "CustomLabels";
    public static final String LABELS_BUNDLE = "Labels";
    public static final String ADD_POL = "idpAdd";    //title
    public static final String POLICIES = "idpPolicies";  //title
    public static final String IDPNAME = "idpName";   //th
    public static final String TYPE = "idpServiceType";
    public static final String LIST = "idpList";
    public static final String CREATE = "idpCreate";
    public static final String DELETE = "idpDelete";
    public static final String NO_DEL = "idpNothingToDelete";
    public static final String EDIT = "idpEdit";
    public static final String DEFINE = "idpDefineEdit";
    public static final String SAVE = "idpSave";
    public static final String TEST = "idpTestRule";
    public static final String FUNC = "idpFunctionVariable";
    public static final String DESC = "idpDescription";
    public static final String SUBS = "idpSubstring";
    public static final String CONCAT = "idpConcatenation";
    public static final String USER_ID = "idpIdentityExists";
    public static final String RANDOM = "idpRandom";
    public static final String FIRST = "idpFirstName";
    public static final String LAST = "idpLastName";
    public static final String MIDDLE = "idpMiddleName";
    public static final String ENABLED = "idpEnabled";
    public static final String DISABLED = "idpDisabled";
    public static final String JS_ERROR = "idpScriptError";
    public static final String JS_OK = "idpScriptOkay";
    public static final String SINGLE = "idpSingle";
    public static final String SUBTREE = "idpSubtree";

    /**
     * These values are already escaped for HTML output. AMP joins query parameters written into
     * markup, and SPACE is a non-breaking space character reference.
     */
    public static final String AMP = "&amp;";
    public static final String HIDDEN_LABEL = "$hidden";
    public static final String QUERY = "?";
    public static final String EQUALS = "=";
    public static final String DELIM = "$";
    public static final String DEFAULT_SELECT_SIZE = "8";
    public static final String SPACE = "&#xa0;";
    /**
     * This prefix ends with an open parenthesis. The caller must add the arguments and the closing
     * parenthesis, as with CANCEL_JS.
     */
    public static final String SUBMIT_LINK = "Javascript:submitLink(";
    public static final String SESSION_IPO = "sessionIPO";

    //javascript
    public static final String RESET_JS = "javascript:document.forms['body'].reset()";
    public static final String CANCEL_JS = "javascript:cancelFromIDPScreen(";

}
