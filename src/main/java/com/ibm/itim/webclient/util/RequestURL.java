/*
 * Holds string constants for the web client, grouped by feature area: names of servlets and JSP
 * pages, request keys, and plain word values such as actions and homepage identifiers. As
 * interface fields they are implicitly public, static and final, so callers read them as
 * RequestURL.NAME or inherit them by implementing the interface. There is no state and no call
 * order. Several names share one value and so are aliases for the same string. ScheduleScreen in
 * this document writes some of the same values as literals, so a value changed here must also be
 * changed there.
 */
package com.ibm.itim.webclient.util;

public interface RequestURL {
    /**
     * Values follow no single naming scheme. This one is camel case, most others are lower case
     * with underscores, and a few carry a .jsp or .pdf suffix, so copy a value exactly rather than
     * deriving it from its constant name.
     */
    public static final String QUIT_URL = "quitURL";
    public static final String POPUP_TIMEDOUT_PAGE = "popUpSessionTimedOut.jsp";

    /**
     * Spellings differ within this group: FORM_DESIGNER has an underscore, FORM_VIEWER and
     * FORM_RENDERER do not, and FORM_VALIDATOR ends in a digit.
     */
    public static final String FORM_VIEWER = "formviewer";
    public static final String FORM_DESIGNER = "form_designer";
    /**
     * The trailing 0 is part of the value, as in ACCOUNT_SCHEDULE, ACCOUNT_SUSPEND_SCHEDULE,
     * MODIFY_PERSON, SCHEDULE_ADD_PERSON and SUBMIT_ADD_PERSON, while the constant names leave it
     * out.
     */
    public static final String FORM_VALIDATOR = "formvalidator0";
    public static final String FORM_RENDERER = "formrenderer";
    
    public static final String ORG_MGR_SERVLET = "org_mgr";
    public static final String ORG_LIST_SERVLET = "org_list";
    public static final String ORGUNIT_LIST_SERVLET = "orgunit_list";
    public static final String SECURITY_DOMAIN_LIST_SERVLET = "sd_list";
    public static final String MY_ORGTREE_SERVLET = "my_orgtree";

    public static final String SERVICE_LIST_SERVLET="service_list";
    public static final String SERVICE_DISPLAY_SERVLET = "service_display";
    public static final String SERVICE_CONTROL_SERVLET = "service_control";
    public static final String SERVICE_OWNER_SERVLET = "service_owner";
    public static final String SERVICE_SUBMENU_SERVLET = "service_submenu";
    /**
     * Unlike the other service values, this one and PASSWORD_RULES_SERVLET end in _servlet.
     */
    public static final String SERVICE_PROFILES_SERVLET = "service_profiles_servlet";
    public static final String PASSWORD_RULES_SERVLET = "password_rules_servlet";
   
    /**
     * Every orphan and deprovisioning value here ends in _servlet except
     * CONFLICTED_ORPHAN_ACCOUNTS, whose value is simply its name in lower case.
     */
    public static final String ORPHAN_CONTROL_SERVLET = "orphan_control_servlet";
    public static final String ORPHAN_LIST_SERVLET = "orphan_list_servlet"; 
    public static final String ORPHAN_DETAIL_SERVLET = "orphan_detail_servlet";
    public static final String ORPHAN_SCHEDULE_SERVLET = "orphan_schedule_servlet";
    public static final String ADOPT_ORPHAN_SERVLET = "adopt_orphan_servlet";
    public static final String ADOPT_CONTROL_SERVLET = "adopt_control_servlet";
    public static final String CONFLICTED_ORPHAN_ACCOUNTS = "conflicted_orphan_accounts";
    public static final String DEPROVISIONING_CONTROL_SERVLET = "deprovisioning_control_servlet";
    
    public static final String BU_MGR_SERVLET = "bu_mgr";
    
    public static final String ACI_LIST_SERVLET = "aci_list";
    public static final String ACI_CLASS_SELECT_SERVLET = "aci_class";
    public static final String ACI_ADD_MOD_SERVLET = "aci_add_mod";
    public static final String ACI_ATTR_DETAIL_SERVLET = "aci_attr";
    /**
     * ACI values are abbreviated (aci_del, aci_attr, aci_class) and do not match the constant
     * names word for word.
     */
    public static final String ACI_DELETE_SERVLET = "aci_del"; 
    public static final String ACI_FILTER_SERVLET = "aci_filter";

    public static final String AUTH_DELETE_SERVLET = "auth_del";
    
    public static final String LOC_LIST_SERVLET="location_list";

    public static final String BPARTNER_LIST_SERVLET = "bp_list";
    
    public static final String FORM_DISPATCHER_SERVLET = "form_dispatcher";

    /**
     * Its value, role_list, differs from SYSTEM_ROLE_SERVLET and SYSTEMROLE_LIST, which both hold
     * system_role_list despite the similar names.
     */
    public static final String SYSTEM_ROLE_LIST_SERVLET = "role_list";

    public static final String ORG_ROLE_LIST_SERVLET = "org_role_list";
    public static final String ORG_ROLE_MGR_SERVLET = "org_role_mgr";
    public static final String ORG_ROLE_MOD_SERVLET = "org_role_mod";

    public static final String SELECT_ROLE_TYPE_SERVLET = "select_role_type";
    public static final String DYNAMIC_ROLE_ADD_MODIFY = "dynamic_role_add_modify";
    public static final String DYNAMIC_ROLE_SCHEDULE = "dynamic_role_schedule";
    public static final String DYNAMIC_ROLE_MGR = "dynamic_role_mgr";
    public static final String DYNAMIC_ROLE_MEMBER_LIST = "dynamic_role_member_list";

    /**
     * Holds the same value as SYSTEMROLE_LIST further down, so a string comparison cannot tell the
     * two names apart.
     */
    public static final String SYSTEM_ROLE_SERVLET = "system_role_list";

    /**
     * Holds the same value as ID_POLICY_MAIN in the identity policy group below.
     */
    public static final String IDENTITY_POLICY_SERVLET = "id_policy_main";

    public static final String ACCOUNT_LIST = "account_list";
    public static final String ACCOUNT_SCHEDULE = "account_schedule0";
    public static final String ACCOUNT_CUE = "accountListCue";
    public static final String ACCOUNT_SUSPEND_SCHEDULE = "account_suspend_schedule0";

    /**
     * Holds the same value as PASSWORD_POLICY_SERVLET in the provisioning group.
     */
    public static final String PASSWORD_POLICY_LIST = "password_policy_list";
    public static final String PASSWORD_POLICY_ADD = "password_policy_add";
    public static final String PASSWORD_POLICY_MODIFY = "password_policy_modify";
    public static final String PASSWORD_POLICY_DELETE = "password_policy_delete";
    public static final String PASSWORD_POLICY_CONTROL = "password_policy_control";
    
    public static final String PROVISIONING_DISPATCHER = "provisioning_dispatcher";
    public static final String PROVISIONING_POLICY_SERVLET = "provisioning_policy_list";
    public static final String PROVISIONING_POLICY_DELETE_SERVLET = "provisioning_policy_delete";
    public static final String PROVISIONING_POLICY_MGR_SERVLET = "provisioning_policy_mgr";
    public static final String PROVISIONING_POLICY_ADD_SERVLET = "provisioning_policy_add";
    public static final String PROVISIONING_POLICY_ENTITLEMENT_SERVLET = "provisioning_policy_entitlement";
    public static final String PROV_POL_PREVIEW = "prov_pol_preview";
    public static final String ACCOUNT_PREVIEW_LIST ="account_preview_list";
    public static final String ATTRIBUTE_PREVIEW_LIST = "attribute_preview_list";
    public static final String PROVISIONING_POLICY_CONSTRAINTS_SERVLET = "entitlement_constraint";
    public static final String PROVISIONING_POLICY_CONSTRAINTS_ADD_SERVLET = "entitlement_constraint_add";
    public static final String PROVISIONING_POLICY_ADD_ENTITLEMENT_SERVLET = "add_entitlement";
    public static final String PROVISIONING_POLICY_ADD_MEMBER_SERVLET = "add_member";
    public static final String PROVISIONING_POLICY_WF_DEF_LIST_SERVLET = "provisioning_policy_wfdef_list";
    /**
     * The value is only attr_list, with no provisioning prefix, so it is distinct from
     * ATTRIBUTE_PREVIEW_LIST's attribute_preview_list.
     */
    public static final String PROVISIONING_POLICY_DEFAULT_ATTR_LIST_SERVLET ="attr_list";
    public static final String SRV_SELECTION_POLICY_LIST_SERVLET ="srv_sel_list";
    public static final String SRV_SELECTION_POLICY_ADD_MOD_SERVLET ="srv_sel_detail";
    public static final String SRV_SELECTION_POLICY_DELETE_SERVLET ="srv_sel_del";
    /**
     * An alias of PASSWORD_POLICY_LIST: both hold password_policy_list.
     */
    public static final String PASSWORD_POLICY_SERVLET = "password_policy_list";
    public static final String WORKFLOW_SERVLET = "workflow_list";
    public static final String WORKFLOW_DESIGNER_ADD_SERVLET = "workflow_add";
    public static final String WORKFLOW_DESIGNER_DELETE_SERVLET = "workflow_delete";
    public static final String WORKFLOW_DESIGNER_MODIFY_SERVLET = "workflow_modify";
    
    /**
     * MAIN_URL and MAIN_JSP hold the same page name, main.jsp.
     */
    public static final String MAIN_URL = "main.jsp";
    public static final String APP_PROCESSOR = "app_processor";
    public static final String TARGET = "target";

    public static final String MAIN_MENU = "main_menu";
    /**
     * ScheduleScreen's cancel button script passes the literal 'people_list', which is this same
     * value, so changing the value here leaves that script naming the old one.
     */
    public static final String PEOPLE_LIST_SERVLET = "people_list";
    public static final String PERSON_SUBMENU = "person_submenu";
    /**
     * Ends in 0 like SCHEDULE_ADD_PERSON and SUBMIT_ADD_PERSON below, while SUBMIT_MODIFY_PERSON
     * and ADD_PERSON do not.
     */
    public static final String MODIFY_PERSON = "modify_person0";
    public static final String SUBMIT_MODIFY_PERSON = "submit_modify_person";
    public static final String ADD_PERSON = "add_person";
    public static final String SCHEDULE_ADD_PERSON = "schedule_add_person0";
    public static final String SUBMIT_ADD_PERSON = "submit_add_person0";
    public static final String PERSON_FORM_COLLECTOR_URL = "person_collector";
    public static final String PERSON_SELECT_BU_URL = "personselect_businessunit";
    
    /**
     * Already escaped for XML or HTML output. Appending it to a raw, unescaped query string would
     * leave a literal "&amp;" in the URL.
     */
    public static final String AMP = "&amp;";

    public static final String SELF = "self";
    public static final String ENTITY_DN = "target_dn";
    public static final String REQUEST_TYPE = "request_type";
    public static final String ACTION = "action";
    /**
     * Action values mix cases. Modify, add, delete and deleteuser are lower case, while
     * addSystemRole and addUser are camel case. A case-sensitive String.equals treats
     * addsystemrole as a different value.
     */
    public static final String MODIFY_ACTION = "modify";
    public static final String ADD_ACTION = "add";
    public static final String DELETE_ACTION = "delete";
    public static final String DELETEUSER_ACTION="deleteuser";
    public static final String ADDSYSROLE_ACTION="addSystemRole";
    public static final String ADDUSER_ACTION="addUser";
    
    public static final String LOGON = "logon";
    public static final String QUESTION = "question";
    
    /**
     * Holds the same value as PERSON_SUBMENU, so both names refer to person_submenu.
     */
    public static final String MY_ENROLE = "person_submenu";
    public static final String WORKFLOW = "request";
    
    public static final String COMMAND = "command";
    /**
     * Search and runSearch are separate values, and SEARCH_POPUP further down is searchpopup, a
     * third one.
     */
    public static final String SEARCH = "search";
    public static final String RUNSEARCH = "runSearch";
    
    public static final String REPORT = "report_submenu_servlet";
    /**
     * Despite the servlet name, the value carries a .pdf extension rather than being a bare name.
     */
    public static final String REPORT_SERVLET = "report.pdf";
    public static final String REPORT_SCREEN = "report_screen_servlet";
    
    public static final String DELEGATE_LIST = "delegate_list_servlet";
    public static final String DELEGATE_DISP = "delegate_disp_servlet";
    public static final String DELEGATE_CONTROL = "delegate_servlet";
    
    /**
     * An alias of SYSTEM_ROLE_SERVLET: both hold system_role_list.
     */
    public static final String SYSTEMROLE_LIST = "system_role_list";
    public static final String SYSTEMROLE_DISP = "system_role_disp";
    public static final String SYSTEMROLE_CONTROL = "system_role_control";
    public static final String SYSTEMUSER_DELETE = "systemuser_delete";
    
    public static final String FIND_USER="find_user_servlet";
    public static final String DESTINATION="destination_servlet";
    public static final String ORIGIN="origin";
    
    public static final String HELP = "help.jsp";
    public static final String MAIN_JSP = "main.jsp";
    public static final String LANGUAGE_SELECTOR = "language";
    
    public static final String POST = "post";
    public static final String TIMEZONE = "timezone";
    
    public static final String CHANGE_PWD = "change_password";
    public static final String RESET_PASSWORD = "reset_password";
    public static final String EXPIRED_CHANGE_PASSWORD = "expired_change_password";
    
    public static final String ID_POLICY_MAIN = "id_policy_main";
    public static final String ID_POLICY_LIST = "id_policy_list";
    public static final String ID_POLICY_EDIT = "id_policy_edit";
    
    public static final String RECON_LIST="recon_list";
    public static final String RECON_DISPLAY="recon_display";
    public static final String RECON_QUERY_LIST="recon_query_list";
    public static final String RECON_QUERY_DISPLAY = "recon_query_display";
    public static final String RECON_QUERY_CONTROL = "recon_query_control";
    public static final String RECON_RUN_SERVLET="recon_run";
    public static final String RECON_CONTROL_SERVLET="recon_control";

    public static final String SAVE_ACTION="save";
    
    public static final String PATH = "pathPrefix";
    public static final String FINAL_PATH = "pathPrefix";
    
    public static final String SESSION_EXTENDER_SERVLET = "session_extender";
    /**
     * The homepage values are upper case and each equals its own constant name, unlike the
     * lower-case values elsewhere.
     */
    public static final String TODO_HOMEPAGE = "TODO_HOMEPAGE";
    public static final String PENDING_HOMEPAGE = "PENDING_HOMEPAGE";
    public static final String COMPLETED_HOMEPAGE = "COMPLETED_HOMEPAGE";
    public static final String FILTER = "filter";
    public static final String FILTER_PREPROCESS = "filter_preprocess_servlet";
    public static final String DELEGATE_HOMEPAGE="DELEGATE_HOMEPAGE";
    public static final String ACCOUNT_HOMEPAGE = "ACCOUNT_HOMEPAGE";
    public static final String PASSWORD_HOMEPAGE = "PASSWORD_HOMEPAGE";
    public static final String PERSONAL_HOMEPAGE="PERSONAL_HOMEPAGE";

    /**
     * Cue, path and finalPath are the element names ScheduleScreen writes as literals, for its cue
     * and inside pathInfo, so these constants and that screen's XML must agree.
     */
    public static final String FORM_CUE="cue";
    public static final String FORM_PATH="path";
    public static final String FORM_FINAL_PATH="finalPath";

    public static final String TEST_AGENT="testAgent";

    public static final String ENTITY_LIST="entity_list";
    
    public static final String LIFECYCLE_RULE_LIST = "rule_list";
    public static final String LIFECYCLE_RULE_MGR = "rule_mgr";
    public static final String LIFECYCLE_RULE = "rule";
    public static final String SYSTEM_PROPERTIES="system_properties";
    public static final String SHOW_JOIN_DIRECTIVE_APPLET = "policy_join_directives";
	
    public static final String SEARCH_POPUP = "searchpopup";
    public static final String SEARCH_FILTER_SERVLET = "searchfilter";
    public static final String LIST_SERVLET = "list_servlet";
    
    public static final String CONFIRM_MANUAL_ORPHAN = "confirm_manual_orphan";
    public static final String SUBMIT_MANUAL_ORPHAN = "submit_manual_orphan";
    
    public static final String CHALLENGE_RESPONSE_CONFIG_SERVLET = "challenge_response_config";
    public static final String ENFORCE_CHALLENGE_RESPONSE_SERVLET = "enforce_challenge_response";
    public static final String CHALLENGE_RESPONSE_SERVLET = "challenge_response";
    public static final String CHALLENGE_RESPONSE_COLLECT_SERVLET= "challenge_response_collect";

	public static final String REQUEST_VIEW_DATA_SERVLET = "request_view_data";
	
	//for entity types 
	public static final String ENTITY_TYPE="entityTypeConfig.jsp";

	public static final String REQUEST_LOCK_UNLOCK_DELEGATE = "request_lock_unlock_delegate";
	
	public static final String REQUEST_DELEGATE_LIST = "request_delegate_list";
	/**
	 * Both values are run together without underscores (reqsublist, reqdetail), unlike
	 * REQUEST_DELEGATE_LIST above them.
	 */
	public static final String REQUEST_SUBLIST = "reqsublist";
	public static final String REQUEST_DETAIL = "reqdetail";

	//------------------------------------
	// Approval Requests --------------------
	//------------------------------------
	public static final String APPROVAL_LIST = "approval_list";
	/**
	 * The approval, request-for-information and work order groups each pair a list value and a
	 * control value with one bare word value.
	 */
	public static final String APPROVAL_CONTROL = "approval_control";
	public static final String APPROVAL= "approval";
    	
	//------------------------------------
	// Request For Information Requests --------
	//-----------------------------------
	public static final String RFI_LIST="rfi_list";
	public static final String RFI_DETAIL = "rfi_detail";
	public static final String RFI_CONTROL = "rfi_control";
	/**
	 * This bare value is spelled out as request_for_input rather than following the rfi_ prefix of
	 * its group.
	 */
	public static final String RFI="request_for_input";
	
	
	//------------------------------------
	// WorkOrder Requests --------------------
	//-----------------------------------
	public static final String WORK_ORDER_LIST="work_order_list";
	public static final String WORK_ORDER_CONTROL = "work_order_control";
	/**
	 * Workorder is one word here, while the rest of its group uses work_order_ with an underscore.
	 */
	public static final String WORKORDER="workorder";
	
	
	//------------------------------------
	// Compliance Alert Requests --------------------
	//-----------------------------------
	public static final String COMPLIANCE_ALERT_LIST="compliance_alert_list";
	/**
	 * The compliance alert group has no bare word value; it adds detail and defer next to list and
	 * control.
	 */
	public static final String COMPLIANCE_ALERT_CONTROL="compliance_alert_control";
	public static final String COMPLIANCE_ALERT_DETAIL="compliance_alert_detail";
	public static final String COMPLIANCE_ALERT_DEFER="compliance_alert_defer";
	

}
