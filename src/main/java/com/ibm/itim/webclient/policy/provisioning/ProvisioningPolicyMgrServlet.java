/*
 * Serves the add and modify screens of a single provisioning policy. service resolves an operation
 * from request parameters, and from request attributes that an earlier pass set before forwarding
 * back to this same servlet. It then edits the policy held in the session, validates it, builds an
 * XML page from Tag objects for toHtml, redirects, or commits through a ProvisioningPolicyManager
 * bean. The working policy is stored under NEW_PROV_POL and a copy taken at load time under
 * PROV_POL, so isPolicyChanged can compare the two. The rights map under ATTR_RIGHTS_MAPS decides
 * which fields and buttons are editable. getPolicy and getAttrRightsForView fill these session
 * entries on the first request, and every editing and validation method reads them afterwards.
 */
package com.ibm.itim.webclient.policy.provisioning;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManager;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManagerHome;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.policy.ProvisioningPolicyMO;
import com.ibm.itim.apps.util.ProvisioningPolicyMapper;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ScopedPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.policy.serviceselection.SrvSelectionPolicyDetailBaseServlet;
import com.ibm.itim.webclient.policy.util.PolicyManagementUtil;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.ClientDateInput;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.FormData;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.NameUtilityException;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProvisioningPolicyMgrServlet extends ListRenderingServlet {

    /**
     * Fully qualified class name, passed as the source class to every trace and exception log call
     * in the class.
     */
    private static final String CLASS_NAME = ProvisioningPolicyMgrServlet.class.getName();
	/**
	 * One trace logger for the class; every catch block logs at DEBUG_MIN here and also through
	 * StandardExceptionParameters.
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
	
    // jndi reference
    protected static final String PROVISIONINGPOLICYMGRHOME = "enroleejb.ProvisioningPolicyManagerHome";

    // constants for creating page via XML
    protected static final String POLICY_TAB_CUE_KEY = "policyTabCue";
    /**
     * Message keys for the cue text of the member and entitlement tabs;
     * createProvisioningPolicyScreen picks one of these from the selected tab.
     */
    protected static final String USER_LIST_TAB_CUE_KEY = "userListTabCue";
    protected static final String ENTITLEMENTS_TAB_CUE_KEY = "entitlementsTabCue";
    protected static final String PROVISIONNING_POLICY_KEY = "provisioningPol";
	protected static final String MODIFY_PROVISIONING_CUE_KEY = "provisioningPolModifyScheduleCue";
    protected static final String FINAL_PATH_MODIFY_SCHEDULE = "provisioningPolModifyFinalPath";
    protected static final String EFFECTIVE_DATE_LABEL_KEY = "effectiveDate";
    /**
     * Message key for the type column of membership type 3, the role members.
     * createMemberDelConfirmPage also uses it as the default type before checking for the two
     * sentinel values.
     */
    protected static final String MEMBERSHIP_ORG_ROLE_TYPE = "provisioningMemberTypeOrgRole";
    private static final String MEMBERSHIP_ADD_ALT = "provisioningPolicyMembershipAddAlt";
    private static final String MEMBERSHIP_DELETE_ALT = "provisioningPolicyMembershipDeleteAlt";
    private static final String ENTITLEMENT_ADD_ALT = "provisioningPolicyEntitlementAddAlt";
    private static final String ENTITLEMENT_DELETE_ALT = "provisioningPolicyEntitlementDeleteAlt";
    private static final String DELETE_MEMBER_FINAL_PATH_KEY = "provisioningPolicyDeleteMemberFinalPath";
    protected static final String USER_LIST_DELETE_ALT = "provisioningUserListDeleteAlt";
    protected static final String USER_LIST_ADD_ALT = "provisioningUserListAddAlt";
    protected static final String USER_LIST_CANCEL_ALT = "abortAlt";
    /**
     * Shown in the workflow column when an entitlement has no process DN, or when the workflow
     * name lookup returns null or an empty string.
     */
    static final String MSG_NO_WORKFLOW = "provisioningPolicyEntitlementNoWorflow";
    /**
     * Posted in the hidden DELETE_MEMBER_MESSAGE field on both the member and entitlement lists,
     * so the page's delete script has a localized text to show.
     */
    static final String NO_DELETE_MSG = "provisioningMemberNoDelete";
    protected static final String MEMBER_DELETE_CONFIRM_CUE = "provisioningMemberDeleteConfirmCue";
    
    // references to UI labels for policy
    static final String ENTITLEMENT_NO_LABEL = "provisioningEntitlementNo";
    /**
     * Label keys for the entitlement list column headers that createEntitlements renders.
     */
    static final String ENTITLEMENT_TYPE_LABEL = "provisioningEntitlementType";
    static final String ENTITLEMENT_SERVICE_INSTANCE_LABEL = "provisioningEntitlementServiceInstance";
    protected static final String ENTITLEMENT_ACCESS_DEFINITION_LABEL = "provisioningEntitlementAccessDefinition";
    static final String ENTITLEMENT_WORKFLOW_LABEL = "provisioningEntitlementWorkflow";
    static final String ENTITLEMENT_TYPE_AUTHORIZED = "provisioningEntitlementTypeAuthorized";
    static final String ENTITLEMENT_TYPE_REQUIRED = "provisioningEntitlementTypeRequired";
	
    // names of tabs
    static final String POLICY_TAB = "provisioningPolicyPolicyTab";
    /**
     * Label key for the title of the member tab, the second of the three tabs that RenderTabs
     * draws.
     */
    static final String MEMBERSHIP_TAB = "provioningPolicyMembershipTab";
    static final String ENTITLEMENT_TAB = "provisioningPolicyEntitlementTab";
    /**
     * Label shown as the member name when a role membership's name cannot be resolved from its DN.
     */
    static final String UNDEFINED = "prov_policy_undefined";
    
    // status of policy
    protected static final String ENABLED = "provisioningPolicyEnabled";
    /**
     * Label keys for the enabled and disabled status choices on the policy tab, used for both the
     * radio buttons and the read-only text.
     */
    protected static final String DISABLED = "provisioningPolicyDisabled";
    
    // target name in Entilements list
    protected static final String ALL_SERVICES = "provisioningEntitlementTargetAllServices";
    /**
     * Target column text for an entitlement whose target type matches none of the known service
     * target types.
     */
    protected static final String NO_TARGET = "provisioningEntitlementTargetNoTarget";
   
    /**
     * Message keys for the validation block. createGeneralTab adds one line for each request flag
     * that isPolicyComplete or setDetailChangeToPolicyInfo set to "true".
     */
    protected static final String INCOMPLETE_POLICY_MSG_KEY = "provisioningIncompletePolicyMsg";
    protected static final String INCOMPLETE_POLICY_POP_UP_MSG = "provisioningPolicyIncomplete";
    protected static final String MEMBERSHIP_MISSING = "provisioningPolicyMembershipInvalid";
    protected static final String ENTITLEMENT_MISSING = "provisioningPolicyEntitlementInvalid";
    protected static final String POLICY_NAME_MISSING = "provisioningPolicyNameInvalid";
    protected static final String POLICY_PRIORITY_MISSING = "provisioningPolicyPriorityInvalid";
    protected static final String SCOPE_CONFLICT = "provisioningPolicyScopeConflict";
    
    // label for menu buttons
    protected static final String ADD_IMAGE = "buttonadd";
	protected static final String DELETE_IMAGE = "buttondelete";
    protected static final String ABORT_IMAGE = "buttonabort";
    protected static final String SUBMIT_BUTTON = "submitButton";
    protected static final String RESET_BUTTON = "no_reset";
    protected static final String BUTTON_SUBMIT_IMG = "buttonsubmit";
    protected static final String BUTTON_RESET_IMG = "buttonreset";
    protected static final String BUTTON_CANCEL_IMG = "buttoncancel";
    /**
     * These JavaScript prefixes are left open. Each caller appends arguments separated by "','"
     * and finishes with "')" to form a complete call.
     */
    protected static final String JS_SUBMIT = "javascript:submitToModify(document.forms['body'],'";
    protected static final String JS_RESET = "javascript:document.forms['body'].reset()";
    protected static final String JS_CANCEL = "javascript:abort(document.forms['body'],'";
    /**
     * submitUnit prefix. Its callers append a target, an operation, and the escaped path and final
     * path.
     */
    protected static final String JS_SUBMIT_UNIT = "javascript:submitUnit(document.forms['body'],'";
    protected static final String JS_DELETE_MEMBER = "javascript:deleteMember(document.forms['body'],'";
    protected static final String JS_ADD_MEMBER = "javascript:addMember(document.forms['body'],'";
    protected static final String JS_ADD_ENT = "javascript:entDetailPopup(document.forms['body'],'";
    protected static final String JS_GET_ROLE_DETAIL = "javascript:entModifyDetailPopup('";
	
    /**
	 * Alt cues for buttons
	 */
	protected static final String BUTTON_SUBMIT_ALT = "provisioningPolicyButtonSubmitAltCue";
	protected static final String BUTTON_RESET_ALT = "provisioningPolicyButtonResetAltCue";
	protected static final String BUTTON_CANCEL_ALT = "provisioningPolicyButtonCancelAltCue";
    
    // icons/images to represent the multiple tabs
    protected static final String POLICY_IMAGE = "tabpolicy";
    protected static final String USER_LIST_IMAGE = "tabUserList";
    protected static final String ENTITLEMENTS_IMAGE = "tabEntitlements";
    
    // internal constants for code clearity and consistency
    static final String POLICY_INFO = "policyInfo";
    /**
     * The values of the TAB_SELECTED and CURRENT_TAB fields; they name the policy, member and
     * entitlement tabs.
     */
    static final String USER_LIST = "userList";
    static final String ENTITLEMENTS = "entitlements";
    static final String TAB_SELECTED = "tabselected";
    /**
     * Request parameter carrying the policy DN. service stores any non-empty value under
     * POLICY_DN_IN_DETAIL in the session.
     */
    protected static final String POLICY_DN = "policy_dn";

    // internal operations
    static final String OPERATION_ADD = "add";
    /**
     * Operation values matched in service. "to_delete" shows the member removal confirmation, and
     * "delete" performs the removal on the session policy.
     */
    static final String OPERATION_DELETE = "delete";
    static final String OPERATION_TO_DELETE = "to_delete";
    static final String OPERATION_MODIFY = "modify";
    /**
     * Operation posted by the schedule page's submit button. service answers it by calling
     * addmodifyPolicy.
     */
    static final String OPERATION_COMMIT_MODIFY = "commit_modify";
    static final String OPERATION_ADD_ENTITLEMENT = "add_entitlement";
    static final String OPERATION_MODIFY_ENTITLEMENT = "modify_entitlement";
    static final String OPERATION_DELETE_ENTITLEMENT = "delete_entitlement";
    static final String OPERATION_TO_DELETE_ENTITLEMENT = "to_delete_entitlement";
    /**
     * Checkbox name shared by the member rows and the entitlement rows. It is also the key under
     * which MultiSelectUtility keeps the checked member values across pages.
     */
    static final String USER_LIST_CHECK_BOX_NAME = "userlist_box";

    // Effective Date constant
    protected static final String EFFECTIVE = "effective";

    /**
     * Selects the search target in the member add button URL.
     */
    protected static final String SEARCH_COMMAND = "search";
    /**
     * Request attribute that forces the detail screen on a re-entry. A value of "true" shows it
     * plainly, and "not_complete" also shows the validation message.
     */
    protected static final String REQ_POL_DETAIL = "policy_detail";
    protected static final String REQ_POL_DETAIL_VALUE = "true";
    /**
     * With this value, createGeneralTab lists the missing fields, and
     * createProvisioningPolicyScreen uses the incomplete cue text.
     */
    static final String REQ_POL_DETAIL_VALUE_NOT_COMPLETE = "not_complete";

    /**
     * Request attributes that flag each failed check. Only the exact value "true" makes
     * createGeneralTab add the matching message line.
     */
    private static final String REQ_PRIORITY_INVALID = "invalid_priority";
    private static final String REQ_POLICY_NAME_INVALID = "invalid_policy_name";
    private static final String REQ_MEMBER_INVALID = "invalid_policy_member";
    private static final String REQ_ENTITLEMENT_INVALID = "invalid_policy_entitlement";
    private static final String REQ_SERVICE_SCOPE_CONFLICT = "invalid_scope_service";

    /**
     * Request attribute; when it equals REQ_ADD_MEMBER_VALUE, service forces the add-member
     * command. The add branch clears it to "" before re-entering.
     */
    static final String REQ_ADD_MEMBER = "req_add_member";
    static final String REQ_ADD_MEMBER_VALUE = "true";
    /**
     * Request attribute set after adding members, so the re-rendered screen opens on the member
     * tab whatever tab was posted.
     */
    static final String REQ_MEMBER_TAB = "req_member_tab";
    static final String REQ_MEMBER_TAB_TRUE = "true";


    // labels for the policy detail fields
    static private String POLICY_NAME_LABEL = "policyName";
    /**
     * Label keys for the policy tab form rows. POLICY_NAME_LABEL also labels the name row of the
     * draft screens.
     */
    static private String POLICY_CAPTION_LABEL = "policyCaption";
    static private String POLICY_DESCRIPTION_LABEL = "policyDescription";
    static private String POLICY_KEYWORDS_LABEL = "policyKeywords";
    static private String POLICY_STATUS_LABEL = "policyStatus";
    static private String POLICY_ENABLE_LABEL = "policyIsEnabled";
    static private String POLICY_PRIORITY_LABEL = "policyPriority";
    static private String POLICY_SCOPE_LABEL = "policyScope";
    /**
     * Form field names on the policy tab. setDetailChangeToPolicyInfo and isPolicyComplete read
     * them back by the same names, so renaming one breaks both.
     */
    protected static final String POL_NAME = "pol_name";
    protected static final String POL_CAPTION = "pol_caption";
	protected static final String POL_DESCRIPTION = "pol_description";
    protected static final String POL_KEYWORDS = "pol_keywords";
    protected static final String POL_PRIORITY = "pol_priority";
    protected static final String POL_ENABLED = "pol_enabled";
    protected static final String POL_SCOPE = "pol_scope";
    
    // Attributes for policy and their access rights
    public static final String POLICY_CAPTION_ATTR = "erlabel";
    /**
     * LDAP-style attribute names used as keys into the rights map. The value for each key is a
     * rights string checked for "r" and "w".
     */
    public static final String POLICY_NAME_ATTR = "erpolicyitemname";
    public static final String POLICY_DESC_ATTR = "description";
    public static final String POLICY_KEYWORDS_ATTR = "erkeywords";
    public static final String POLICY_STATUS_ATTR = "erenabled";
    public static final String POLICY_SCOPE_ATTR = "erscope";
    public static final String POLICY_PRIORITY_ATTR = "erpriority";
    /**
     * Rights keys for the member and entitlement lists. They gate the add and delete buttons, the
     * rows, the page links and validation.
     */
    public static final String POLICY_MEMBERSHIP_ATTR = "erpolicymembership";
    public static final String POLICY_ENTITLEMENT_ATTR = "erentitlements";

    // hidden field naming the tab being submitted
    protected static final String CURRENT_TAB = "current_tab";

	// hidden field name for the no-delete message
    static final String DELETE_MEMBER_MESSAGE = "noDeleteMsg";

    /**
     * Session keys that keep the current policy DN and name, because a refresh can arrive without
     * these parameters.
     */
    protected static final String POLICY_DN_IN_DETAIL = "policy_dn_in_detail";
    static final String POLICY_NAME_IN_DETAIL = "policy_name_in_detail";

    /**
     * Session Boolean that is true while a new policy is being added. It changes help topics, the
     * preview operation, the enforcement choices and validation. addmodifyPolicy resets it to
     * false before adding the policy.
     */
    public static final String ADD_PROVISIONING_POLICY = "add_provisioning_policy";
	/** session data element for provisioning policy **/
	 static final String PROV_POL = "provisioning_policy";
     /**
      * NEW_PROV_POL holds the policy being edited, and PROV_POL holds the copy made when it was
      * loaded. The rights map is cached under ATTR_RIGHTS_MAPS once it has been fetched.
      */
     static final String NEW_PROV_POL = "new_prov_policy";
     static final String ATTR_RIGHTS_MAPS = "prov_pol_attr_rights_map";

     // Java Script functions
    protected static final String SWITCH_TO_SELECTED_TAB = "javascript:switchToSelectedTabs('";
    /**
     * Key in the params map handed to toHtml; its value is a JavaScript call to run when the page
     * loads.
     */
    private static final String ON_LOAD_FLAG = "onLoadJS";
    /**
     * Onload script used both after a detected policy change and after a draft commit
     * confirmation.
     */
    private static final String JS_CONFIRM_MSG = "javascript:confirmMessage(document.forms['body'],'provisioning_policy_mgr');";

	// constants for new policy change message
    public static final String MBR_CHG_ACTION = "MBR_CHG_ACTION";
    /**
     * Request attributes that isPolicyChanged sets to "true", one for each kind of change it
     * detects. MBR_CHG_ACTION is instead a session flag.
     */
    public static final String MEMBER_CHANGE ="member_change";
    public static final String STATUS_CHANGE = "status_change";
    public static final String SCOPE_CHANGE = "scope_change";
    public static final String PRIORITY_CHANGE = "priority_change";
    public static final String ENT_CHANGE = "ent_change";
    /**
     * REQ_POL_DETAIL value that makes service re-render the detail screen with the confirmation
     * onload script.
     */
    public static final String REQ_POL_CHANGED = "policy_changed";


    // messages for a changed policy
    private static final String CHANGED_POLICY_POP_UP_MSG = "provisioningPolicyChanged";
    /**
     * Message keys for changed-policy messages; createGeneralTab uses the pop-up and warning keys.
     */
    private static final String STATUS_CHANGED = "provisioningPolicyStatusChanged";
    private static final String MEMBERSHIP_CHANGED = "provisioningPolicyMembershipChanged";
    private static final String ENTITLEMENT_CHANGED = "provisioningPolicyEntitlementChanged";
    private static final String POL_CHG_WARNING_MSG = "provisioningPolicyChangeWarningMessage";

    // keep track of operation for requested modification schedule
    private static final String SUBMIT_TO_SCHEDULE = "submit_to_schedule";

    // session key for the next entitlement number
    public static final String ENTITLEMENT_NUMBER = "entitlement_number";

	// session key for the entitlement target name
	public static final String TARGET_NAME = "TARGET_NAME";

    /** enforcement option for policy proposed modification **/
    private static String ENFORCE_CHANGES_ONLY_LABEL = "enforcement_option_changes_only";
    /**
     * Label keys for the enforcement radio group that appears on the schedule and preview pages.
     */
    private static String ENFORCE_ENTIRE_POLICY_LABEL = "enforcement_option_entire_policy";
    private static String ENFORCEMENT_LABEL = "enforcement";

    /**
     * Radio values for the enforcement option. addmodifyPolicy compares the posted value, ignoring
     * case, with the changes-only value; any other value enforces the entire policy.
     */
    private static final String OPERATION_ENFORCE_CHANGES_ONLY = "changes_only";
    private static final String OPERATION_ENFORCE_ENTIRE_POLICY = "entire_policy";

    /**
     * Name of the enforcement radio group, read by addmodifyPolicy as a request parameter.
     */
    private static final String ENFORCEMENT_OPTION_RADIO_BUTTON = "enforcement_option";


	/**
     * Preview / Draft / Commit constants
     */


    /** Cue for draftPreDetailScreen **/
    private static final String DRAFT_PREDETAIL_SCREEN_CUE = "draftPreDetailScreenCue";
    /**
     * Cue key that createSchedulePage uses instead of the normal cue when the working policy is a
     * draft.
     */
    private static final String DRAFT_MODIFY_SCHEDULE_CUE_KEY = "draftPolModifyScheduleCue";
    private static final String SAVED_DRAFT_CUE = "draftSavedScreenCue";

    private static final String WORK_WITH_DRAFT_POLICY_TEXT = "workWithDraftPolicyText";
    private static final String SAVE_DRAFT_POLICY_TEXT = "saveDraftPolicyText";

    private static final String DRAFT_SAVE_CONFIRM_MSG = "draftPolicySaveConfirmMessage";
    private static final String DRAFT_SAVE_FAILED_MSG = "draftPolicySaveFailedMessage";

    /**
     * Request attribute that service sets to "true" when saving a draft throws. On re-entry the
     * detail screen shows the failure and runs displayMessage on load.
     */
    private static final String SAVE_AS_DRAFT_FAILED_FLAG = "draft_save_failed_flag";
    /**
     * Messages for the draft commit confirmation. The same-as-original text replaces the normal
     * warning when isDraftSameAsOriginal reports no difference.
     */
    private static final String DRAFT_COMMIT_WARNING_MSG = "draftPolicyCommitWarningMessage";
    private static final String DRAFT_SAME_AS_ORIGINAL_WARNING_MSG = "draftSameAsOriginalWarningMessage";

    /**
     * Request attribute set by the draft commit branch. On re-entry it adds the confirmMessage
     * onload script and the commit warning message.
     */
    private static final String CONFIRM_DRAFT_COMMIT_FLAG ="confirm_draft_commit_flag";
    /**
     * Hidden field posted from the draft pre-detail screen. It makes the confirmation re-entry
     * rebuild that screen, and it makes the schedule page's cancel return to it.
     */
    private static final String DRAFT_COMMIT_FROM_PREDETAIL_SCREEN_FLAG = "draft_commit_from_predetail_screen_flag";
    /**
     * Request attribute set when the draft equals its original; it switches which commit warning
     * is shown.
     */
    private static final String DRAFT_SAME_AS_ORIGINAL_FLAG = "draft_same_as_original_flag";

    /**
     * String forms of the flags, compared with equals against request attributes and parameters.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    /**
     * Onload script that shows the draft save failure message.
     */
    private static final String JS_DISPLAY_MSG = "javascript:displayMessage(document)";

	protected static final String BUTTON_PROVPOLICY_CONTINUE_ALT = "provisioningPolicyButtonContinueAltCue";

    /**
     * Request attribute set to FALSE when the delete preview does not get exactly one selected
     * policy.
     */
    public static final String ONE_DELPREVIEW = "one_delpreview";

    /**
     * Operation values for the draft buttons. Of these, service matches only save as draft, commit
     * and the pre-detail screen.
     */
    private static final String DRAFT_POLICY_CONTINUE_ACTION = "draft_continue";
    private static final String DRAFT_POLICY_GET_REMOVE_SCREEN_ACTION = "draft_remove_screen";
    private static final String DRAFT_POLICY_CANCEL_ACTION = "draft_cancel";
    private static final String CREATE_DRAFT_PRE_DETAIL_SCREEN = "create_draft_pre_detail_screen";
    private static final String SAVE_AS_DRAFT_ACTION = "saveasdraft";
    private static final String DRAFT_POLICY_COMMIT_ACTION = "draft_commit";

    /**
     * Button URLs of the draft screens. The commit URL posts draft_commit to this servlet, and the
     * cancel URLs go back to the policy list.
     */
    private static final String DRAFT_COMMIT_BUTTON_URL = "javascript:submitFormInProvisioning(document.forms['body'],'provisioning_policy_mgr','draft_commit')";
    private static final String CANCEL_COMMIT_DRAFT_BUTTON_URL = "javascript:submitFormInProvisioning(document.forms['body'],'provisioning_policy_mgr','create_draft_pre_detail_screen')";
    private static final String DRAFT_CONTINUE_BUTTON_URL = "javascript:submitFormInProvisioning(document.forms['body'],'provisioning_policy_mgr','draft_continue')";
    private static final String DRAFT_CANCEL_BUTTON_URL = "javascript:abort(document.forms['body'],'provisioning_policy_list')";

    /**
     * Open prefix. createProvisioningPolicyScreen appends the escaped confirmation text and the
     * save operation, so the user must confirm before an existing draft is overwritten.
     */
    private static final String SAVE_AS_DRAFT_BUTTON_MSG_URL = "javascript:confirmAndSubmit(document.forms['body'],'provisioning_policy_mgr";

    /**
     * Open prefix for saving a draft without confirmation. The operation and the closing "')" are
     * appended by the caller.
     */
    private static final String SAVE_AS_DRAFT_BUTTON_URL = "javascript:submitTarget(document.forms['body'], 'provisioning_policy_mgr";

    private static final String DRAFT_SAVED_CONTINUE_BUTTON_URL = "javascript:abort(document.forms['body'],'provisioning_policy_list')";

    private static final String BUTTON_SAVE_AS_DRAFT_ALT = "provisioningPolicyButtonSaveAsDraftAltCue";
    private static final String BUTTON_DRAFT_PREDETAIL_CONTINUE_ALT = "draftPolicyButtonContinueAltCue";
    private static final String BUTTON_DRAFT_SAVED_CONTINUE_ALT = "cancelRequestsAlt";
    private static final String BUTTON_DRAFT_COMMIT_ALT = "draftPolicyButtonCommitAltCue";
    private static final String BUTTON_DRAFT_CANCEL_ALT = "cancelAlt";

    protected static final String BUTTON_SAVE_AS_DRAFT_IMG = "buttonsaveasdraft";
    protected static final String BUTTON_CONTINUE_IMG = "buttoncontinue";
    protected static final String BUTTON_COMMIT_IMG= "buttoncommit";

    /**
     * Operation values for the preview buttons. service sends an add or modify preview back to the
     * same servlet, and a delete preview goes to the preview servlet with operation 3.
     */
    private static final String PREVIEW_ADD = "preview_add_policy";
    private static final String PREVIEW_MODIFY = "preview_modify_policy";

    public static final String PREVIEW_DELETE = "preview_delete_policy";
    /**
     * Name of the preview action constant that the preview screens share.
     */
    public static final String PREVIEW_ACTION = "preview_action";

    /** Cue for previewEnforcementScreen **/
    private static final String PREVIEW_POLICY_CHANGES_CUE = "previewPolicyChangesCue";

    // Constants used for previewButton
    public static final String BUTTON_PREVIEW_ALT = "provisioningPolicyButtonPreviewAltCue";
    public static final String BUTTON_PREVIEW_IMG = "buttonpreview";
    private static final String BUTTON_PREVIEW_CONTINUE_ALT = "previewPolicyButtonContinueAltCue";
    private static final String BUTTON_PREVIEW_CANCEL_ALT = "cancelAlt";

    /**
     * Open prefix for posting an operation to this servlet.
     */
    public static final String PREVIEW_BUTTON_URL =        "javascript:submitFormInProvisioning(document.forms['body'],'provisioning_policy_mgr','";
    /**
     * Open prefix. createPreviewEnforcementScreen appends the preview action number, 1 to 3, and
     * the closing "')".
     */
    public static final String PREVIEW_CONTINUE_BUTTON_URL = "javascript:submitFormInProvisioningPreview(document.forms['body'],'prov_pol_preview','";
    /**
     * Cancel on the preview option screen returns to this servlet, which shows the detail screen
     * again.
     */
    private static final String PREVIEW_CANCEL_BUTTON_URL = "javascript:abort(document.forms['body'],'provisioning_policy_mgr')";


    /**
     * Entry point for every request. It checks the session, resolves which operation to run,
     * remembers the policy DN and name, loads the rights map and the working policy, then
     * dispatches. An operation that matches no branch renders the tabbed detail screen.
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, java.io.IOException {

		HttpSession session = req.getSession(false);

		// getSession(false) returns null when no session exists. A session that is still new has
		// not been joined by the client. Both cases are treated as a timeout and sent to the logon
		// page with a localized message.
		if ((session == null) || (session.isNew())) {
			// Notify the user that their session has timed out
			I18NMessage i18NMessage = new I18NMessage(getLocale(req),"tmsMessages");
			String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", message);
			this.forwardPage(req, res, "logon");
		} else {
			// Sets UTF-8 content type before any output; the main menu is kept on this page.
			setUTF8ContentType(res);
			getPersonDN(req);
			req.setAttribute("no_menus_page", "false");
			UserAuthInfo userAuthInfo = getUserAuthInfo(req);
			String org_dn = NavigationHelper.getSelectedOrganization(req);
			String bu_dn = NavigationHelper.getSelectedBusinessUnit(req);

			// An operation parameter takes precedence over command; command is still checked first
			// by the add-member branch below.
			String policyDN = req.getParameter(POLICY_DN);
			String policyName = req.getParameter("name");
			String operation = req.getParameter("operation");
			String command = req.getParameter("command");
			// a list's button posts what to do as the command only
			if (operation == null) {
				operation = command;
			}
			// These are request attributes rather than parameters. They exist only when a branch
			// below forwarded this request back to the same servlet after setting them, which is
			// how a second pass learns what the first one decided.
			String reqPolDetail = (String) req.getAttribute(REQ_POL_DETAIL);
			String reqAddMember = (String) req.getAttribute(REQ_ADD_MEMBER);
			String currentTab = req.getParameter(CURRENT_TAB);

			//get selected delete policy DN
			if (operation.equals("POLICY_DELETE_ACTION")) {
				// Only for a delete action, the DN comes from the policyCB checkbox of the list
				// page, replacing the policy_dn parameter.
				policyDN = req.getParameter("policyCB");
			}

			//save draft policy failed
			String draftSaveFailedMsg = (String) req.getAttribute(SAVE_AS_DRAFT_FAILED_FLAG);

			//confirm draft commit
			String confirmDraftCommitPage = (String)req.getAttribute(CONFIRM_DRAFT_COMMIT_FLAG);

			//preview screen parameters
			HashMap params = new HashMap();
			// The params map goes to toHtml with the rendered page. Beyond the name, it may carry
			// an onload script chosen below.
			params.put("name", policyName);

                        // A detail request resets command and operation to get_detail, which
                        // matches no branch, so the final else renders the detail screen. Clearing
                        // currentTab stops the policy tab fields from being applied a second time
                        // on this re-entry.
                        if (reqPolDetail != null && (reqPolDetail.equals(REQ_POL_DETAIL_VALUE)
							|| reqPolDetail.equals(REQ_POL_DETAIL_VALUE_NOT_COMPLETE))) {
				command = "get_detail";
				operation = "get_detail";
				currentTab = null;
			} else if (reqPolDetail != null && reqPolDetail.equals(REQ_POL_CHANGED)) {
				// policy_changed comes from the modify branch after isPolicyChanged found
				// differences. The detail screen is shown again with confirmMessage run on load,
				// and currentTab is kept.
				command = "get_detail";
				operation = "get_detail";
				params.put(ON_LOAD_FLAG, JS_CONFIRM_MSG);
			} else if (draftSaveFailedMsg != null && draftSaveFailedMsg.equals(TRUE)) {
				    // An empty operation and command match no branch, so the detail screen is
				    // rendered with the save failure message.
				    operation = "";
                    command ="";

					//rerender screen to show error message
					params.put(ON_LOAD_FLAG, JS_DISPLAY_MSG);
				}
			else if (confirmDraftCommitPage != null && confirmDraftCommitPage.equals(TRUE)) {
					    // After a draft commit request, the confirmation is shown either on the
					    // pre-detail screen, when the commit came from there, or on the detail
					    // screen.
					    params.put(ON_LOAD_FLAG,JS_CONFIRM_MSG);
						String fromPreDetailScreen = req.getParameter(DRAFT_COMMIT_FROM_PREDETAIL_SCREEN_FLAG);
					    if (fromPreDetailScreen != null && fromPreDetailScreen.equals(TRUE)) {
							operation = CREATE_DRAFT_PRE_DETAIL_SCREEN;
						}
					    else {
							operation = "";
						}
				}

			// Runs after the chain above, so it overrides a get_detail command. Because the
			// dispatch checks command before operation, the add branch wins.
			if (reqAddMember != null && reqAddMember.equals(REQ_ADD_MEMBER_VALUE)) {
				command = OPERATION_ADD;
			}

			// put the new policy DN from the refresh command to HTTP session.
			if ((policyDN != null) && (!policyDN.equals(""))) {
				// found the provisioning policy DN, put it into the session
				session.setAttribute(POLICY_DN_IN_DETAIL, policyDN);
			} else {
				// retrieve the existing provisioning policy DN from the session
				policyDN = (String) session.getAttribute(POLICY_DN_IN_DETAIL);
			}

			// refresh option wipes out the policy name parameter.
			// Put the policy name into session when the policy name is
			// found in the original Refresh command.
			if ((policyName != null) && (!policyName.equals(""))) {
				session.setAttribute(POLICY_NAME_IN_DETAIL, policyName);
			} else {
				// retrieve the provisioning policy name from the session
				policyName = (String) session.getAttribute(POLICY_NAME_IN_DETAIL);
			}

			// Set when the posted policy tab could not be applied; it makes
			// createProvisioningPolicyScreen open the policy tab.
			boolean isPolDetailMissing = false;

			try {
				// Applies the posted policy tab fields to the session policy before any branch
				// reads it. This only happens when the submitted form was the policy tab, and it
				// fails only on an unparsable priority.
				if (currentTab != null && currentTab.equals(POLICY_INFO) && !setDetailChangeToPolicyInfo(req, session)) {
					isPolDetailMissing = true;
					req.setAttribute(REQ_POL_DETAIL, REQ_POL_DETAIL_VALUE_NOT_COMPLETE);
				}

                // Selected business unit if one is set, otherwise the organization. It scopes the
                // rights lookup, the policy load and the scope conflict check.
                String parentDN = getParentDN(req);
                
                // retrieve the provisioning policy (not needed for the delete preview)
                ProvisioningPolicy policy = null;
                if (!operation.equals(PREVIEW_DELETE)) {
					// Both calls return what is already in the session when present, so the rights
					// map and the working policy are fetched only on the first request of an
					// editing session.
					Map attrRights = getAttrRightsForView(session, userAuthInfo, policyDN, parentDN);
					// put attrRights to session
					session.setAttribute(ATTR_RIGHTS_MAPS, attrRights);
					// find provisioning policy to show
					policy = getPolicy(req, parentDN, policyDN);
				}

				// Merges the posted new members into the session policy, then re-enters through
				// includePage. The set attributes make that pass render the member tab, and
				// clearing REQ_ADD_MEMBER stops it from adding again.
				if (command.equals(OPERATION_ADD)) {
					Collection newMembers = getNewMemberships(req, session);
					setMembershipToPolicy(req, session, newMembers);
					req.setAttribute(REQ_POL_DETAIL, "true");
					req.setAttribute(REQ_MEMBER_TAB, REQ_MEMBER_TAB_TRUE);
					req.setAttribute(REQ_ADD_MEMBER, "");
					this.includePage(req, res, "provisioning_policy_mgr");
				} else if (operation.equals(OPERATION_MODIFY)) {
					// Continue button. An incomplete policy re-enters with validation messages. A
					// complete existing policy with detected changes re-enters to ask for
					// confirmation. Otherwise the schedule page is built, whose submit posts
					// commit_modify.
					if (isPolicyComplete(req, session, currentTab, parentDN)) {
						if (isPolicyChanged(req, session)) {
							req.setAttribute(REQ_POL_DETAIL, REQ_POL_CHANGED);
							this.includePage(req, res, "provisioning_policy_mgr");
						} else {
							String schedulePageXML = this.createSchedulePage(req, policyName);
							this.toHtml(schedulePageXML, req, res);
						}
					} else {
						req.setAttribute(REQ_POL_DETAIL, REQ_POL_DETAIL_VALUE_NOT_COMPLETE);
						this.forwardPage(req, res, "provisioning_policy_mgr");
					}
				} else if (operation.equals(DRAFT_POLICY_COMMIT_ACTION)) {
					// Set before validation, so the re-entry shows a commit confirmation message,
					// or the incomplete messages instead when validation fails.
					req.setAttribute(CONFIRM_DRAFT_COMMIT_FLAG,TRUE);

					if (isPolicyComplete(req, session, currentTab, parentDN)) {
						//check if draft policy is same as original before commit draft, after that put warning message to policy detail page
						if (isDraftSameAsOriginal(session)) {
							req.setAttribute(DRAFT_SAME_AS_ORIGINAL_FLAG,TRUE);
						}
						this.forwardPage(req,res,"provisioning_policy_mgr");
					}
                    else {
                        //rerender screen to show error message
                        req.setAttribute(REQ_POL_DETAIL, REQ_POL_DETAIL_VALUE_NOT_COMPLETE);
                        this.forwardPage(req,res,"provisioning_policy_mgr");
                    }
                } else if (operation.equals(OPERATION_COMMIT_MODIFY)) {
					// Schedule page submit. A refused operation returns to the list with a pop-up
					// message, and any other AppProcessingException becomes a ServletException. On
					// success the browser is redirected to the policy list.
					try {
						addmodifyPolicy(req, session, userAuthInfo, org_dn, bu_dn, policyDN);
					} catch (AppProcessingException apExe) {
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", apExe);
                        StandardExceptionParameters.logException(CLASS_NAME, "service", apExe);
						String errCode = apExe.getMessageId();
						// Only this authorization message id gets the friendly pop-up; the outer
						// catch checks the error code for the same text.
						if (errCode != null && errCode.equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED")) {
							req.setAttribute("list_pop-up_msg", errCode);
							this.forwardPage(req, res, "provisioning_policy_list");
							return ;
						} else {
							throw new ServletException(apExe.getMessageId());
						}
					}
					res.sendRedirect("provisioning_policy_list");
				} else if (operation.equals(OPERATION_TO_DELETE)) {
					// confirm deletion
					String confirmDeletePageXML = createMemberDelConfirmPage(req, session, policyName, policyDN);
					// Lists the members checked on every page. Its OK button posts the delete
					// operation.
					toHtml(confirmDeletePageXML, req, res);
				} else if (operation.equals(OPERATION_DELETE)) {
					// removeMemberFromCollection edits the session policy's membership collection
					// and returns it; setting it back keeps the session policy holding that
					// collection.
					Collection newMembers = removeMemberFromCollection(req, session);
					setMembershipToPolicy(req, session, newMembers);
					req.setAttribute(REQ_POL_DETAIL, "true");
					this.includePage(req, res, "provisioning_policy_mgr");
				} else if (operation.equals(SUBMIT_TO_SCHEDULE)) {
					// Builds the schedule page directly without validation; its submit posts
					// commit_modify.
					String schedulePageXML = this.createSchedulePage(req, policyName);
					this.toHtml(schedulePageXML, req, res);
				} else if (operation.equals(SAVE_AS_DRAFT_ACTION)) {
                    //save the current policy as a draft

					//first check if policy is complete
                    if (!isPolicyComplete(req, session, currentTab, parentDN)) {
                        //rerender screen to show error message
                        req.setAttribute(REQ_POL_DETAIL, REQ_POL_DETAIL_VALUE_NOT_COMPLETE);
                        this.forwardPage(req,res,"provisioning_policy_mgr");
										return;
                    }

					// The name is taken from the working policy so the confirmation screen shows
					// the edited name. Any failure re-enters with the failed flag instead of
					// propagating.
					try {
                        ProvisioningPolicy newPolicy = (ProvisioningPolicy)session.getAttribute(NEW_PROV_POL);
                        policyName = newPolicy.getName(); //change to new policy name

						saveDraftPolicy(session,org_dn, bu_dn);
						String draftContinuePageXML = createSaveDraftPolicyScreen(req, policyName);
						toHtml(draftContinuePageXML, req, res);
                    }
                    catch (Exception e ) {
						req.setAttribute(SAVE_AS_DRAFT_FAILED_FLAG,TRUE);
						this.forwardPage(req,res,"provisioning_policy_mgr");
                    }
				} else if (operation.equals(CREATE_DRAFT_PRE_DETAIL_SCREEN)) {
					// Screen offered before working with a draft: commit, continue or cancel.
					String content = createDraftPolicyPreDetailScreen(req, policyName, policyDN);
					toHtml(content, params, req, res);
				} else if (operation.equals("POLICY_DELETE_ACTION")) {
					//remove delete prov policy
					this.forwardPage(req, res, "provisioning_policy_delete");
				} else if (operation.equals(PREVIEW_MODIFY)) {
					//preview the modification
                    if (!policy.isDraft()) {

			// A non-draft policy first gets the enforcement option screen, provided it is
			// complete.
			if (isPolicyComplete(req, session, currentTab, parentDN)) {
		            String content = createPreviewEnforcementScreen(req, policyName);
	                toHtml(content, params, req, res);
			}
		        else {
                    req.setAttribute(REQ_POL_DETAIL, REQ_POL_DETAIL_VALUE_NOT_COMPLETE);
                    this.forwardPage(req,res,"provisioning_policy_mgr");
			}
                    } else {
                        if (!isPolicyComplete(req, session, currentTab, parentDN)) {
                            req.setAttribute(REQ_POL_DETAIL, REQ_POL_DETAIL_VALUE_NOT_COMPLETE);
                            this.forwardPage(req,res,"provisioning_policy_mgr");
                        } else {
                            // no pop-up preview screen for draft policy

			    if (policy.getOriginalPolicyDN() == null) //add new policy
			     {
                                    // A draft is previewed at once. Operation 1 is used when the
                                    // draft has no original policy, meaning it is a draft of a new
                                    // policy, and 4 otherwise. The path parameters let the preview
                                    // return to this page.
                                    res.sendRedirect("prov_pol_preview?operation=1" + getPathParams(req, "&"));
			    }
			 else
                            res.sendRedirect("prov_pol_preview?operation=4" + getPathParams(req, "&"));
                        }
					}
				} else if (operation.equals(PREVIEW_ADD)) {
					// Adding a policy previews directly with operation 1 once validation passes.
					if (!isPolicyComplete(req, session, currentTab, parentDN)) {
                        req.setAttribute(REQ_POL_DETAIL, REQ_POL_DETAIL_VALUE_NOT_COMPLETE);
                        this.forwardPage(req,res,"provisioning_policy_mgr");
					} else {
			    res.sendRedirect("prov_pol_preview?operation=1" + getPathParams(req, "&"));
                        }
				} else if (operation.equals(PREVIEW_DELETE)) {
					// Only one policy can be previewed for deletion at a time. Zero or several
					// selections send the user back with ONE_DELPREVIEW set to false.
					Object[] selectedPolicies = MultiSelectUtility.getTotalSelection(req,"policyCB");
					if (selectedPolicies.length != 1) {
						// delete one policy per one time
						req.setAttribute(ONE_DELPREVIEW, FALSE);
						this.forwardPage(req, res, "provisioning_policy_delete");
					} else {
						// The DN-to-name map holds a Vector per DN whose first element is the
						// policy name.
						Map dn_nameMap = (Map) session.getAttribute("policy_dn_name_map");
						Vector name_isDraft = (Vector) dn_nameMap.get((String) selectedPolicies[0]);
						policyName = (String) name_isDraft.elementAt(0);
						// getPolicy returns the working policy already in the session when there
						// is one, otherwise it loads the selected DN. The result is stored as
						// NEW_PROV_POL for the preview servlet.
						policy = getPolicy(req, getParentDN(req), (String)selectedPolicies[0]);
                        session.setAttribute(NEW_PROV_POL, policy);
						res.sendRedirect("prov_pol_preview?operation=3");
				}
				} else {
					// Fallback for get_detail, an empty operation and any unmatched value: the
					// tabbed detail screen.
					String content = createProvisioningPolicyScreen(req, session, userAuthInfo, policy, policyName, policyDN, isPolDetailMissing);
					toHtml(content, params, req, res);
				}
			} catch (AppProcessingException apExe) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", apExe);
                StandardExceptionParameters.logException(CLASS_NAME, "service", apExe);
				// The outer catch tests the error code. It forwards to the list only for the
				// authorization refusal and rethrows everything else as a ServletException.
				String msg = apExe.getErrorCode();
				if (msg.equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED")) {
					req.setAttribute("list_pop-up_msg", msg);
					this.forwardPage(req, res, "provisioning_policy_list");
				} else {
					throw new ServletException(apExe.getMessage());
				}
			}
		}
	}

    /**
     * Create Provisioning Policy screen with tab navigation
     */
    protected String createProvisioningPolicyScreen(HttpServletRequest req, HttpSession session, UserAuthInfo userAuthInfo, ProvisioningPolicy policy, String policyName, String policyDN, boolean isPolDetailMissing)
        throws AppProcessingException, javax.servlet.ServletException, java.io.IOException {

        // Builds the tabbed detail page as XML: a path header, the tab bar, the cue text and help
        // icon, the content of the one selected tab, then the Continue, Preview, Save as draft and
        // Cancel buttons.
        String cueText = "";
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        // create path
        String finalPath = req.getParameter("finalPath");
        String path = req.getParameter("path");
        // The path text comes from the path and finalPath parameters and is passed through
        // unescapePercent20 before rendering.
        String pathText = unescapePercent20(Path.getPath(labels, path, finalPath));

        // setup the buttons
        setAbortURL(req, "provisioning_policy_list");

     
		// The tab is chosen in order: missing details force the policy tab; a requested page
		// number means member list paging, which only that tab has; otherwise the posted tab is
		// used.
		String strTab = null;
		int pageNo = SearchUtility.getRequestedPageNo(req);
        if (isPolDetailMissing) {
			// policy details are missing
		    strTab = POLICY_INFO;
		} else if (pageNo != 0) {
			// a user list page was requested so show user list tab
		    strTab = USER_LIST;
		} else {
			// get tab selection from web page
		    strTab = req.getParameter(TAB_SELECTED);
		}

		// Checked after the choice above, so a member add always lands on the member tab. An empty
		// or missing choice falls back to the policy tab.
		String reqShowTab = (String)req.getAttribute(REQ_MEMBER_TAB); //provide information for tab switch
        if (reqShowTab != null && reqShowTab.equals(REQ_MEMBER_TAB_TRUE)) {
            strTab = USER_LIST;
		 }
		 else if (strTab == null || strTab.trim().length() == 0) {
            strTab = POLICY_INFO;
        }

        // build the web page
        StringBuffer sb = new StringBuffer("");
        // The page is assembled as nested Tag open and close strings. Every open must be matched
        // by a close in the same order, or the XML given to toHtml is malformed.
        Tag page = new Tag("page");
        sb.append(page.open());
            Tag head = new Tag("head");
            sb.append(head.open());
                Tag pathInfo = new Tag("pathInfo");
				pathInfo.addAttribute("dir",I18NMessage.getLanguageDirection(labels));
                sb.append(pathInfo.open());
                 Tag thePath = new Tag("path", pathText);
                sb.append(thePath.toString());
				String finalPathText = unescapePercent20(TextUtility.escapeSpecialCharacters(policyName));
                Tag pathFinal = new Tag("finalPath", finalPathText);
                sb.append(pathFinal.toString());
                sb.append(pathInfo.close());
            sb.append(head.close());
            Tag body = new Tag("body");
                sb.append(body.open());
				// render tabs
				Tag tabs = new Tag("tabSystem");
				sb.append(tabs.open());
				RenderTabs(req, sb, strTab, labels);
				String helpTopic = "";
				// The policy tab's cue switches to the incomplete-policy text when REQ_POL_DETAIL
				// says validation failed. The help topic depends on whether a policy is being
				// added or modified.
				if (strTab.equals(POLICY_INFO)) {
					String reqPolDetail = (String) req.getAttribute(REQ_POL_DETAIL);
                    if (reqPolDetail != null && reqPolDetail.equals(REQ_POL_DETAIL_VALUE_NOT_COMPLETE)) {
                        cueText = messages.getMessage(INCOMPLETE_POLICY_MSG_KEY);
                    } else {
					    cueText = messages.getMessage(POLICY_TAB_CUE_KEY);
                    }

                    // determine whether we are adding or modifying to provide the proper help topic name
                    Boolean addProPol = (Boolean)session.getAttribute(ADD_PROVISIONING_POLICY);
                    if (addProPol) {
                        helpTopic = "PROVISIONING_POLICIES_ADD_POLICYTAB";
                    } else {
                        helpTopic = "PROVISIONING_POLICIES_MODIFY_POLICYTAB";
                    }

				} else if (strTab.equals(USER_LIST)) {
					cueText = messages.getMessage(USER_LIST_TAB_CUE_KEY);
					helpTopic = "PROVISIONING_POLICIES_ADD_MEMBERSHIPTAB_LIST";
				} else if (strTab.equals(ENTITLEMENTS)) {
					cueText = messages.getMessage(ENTITLEMENTS_TAB_CUE_KEY);
					helpTopic = "PROVISIONING_POLICIES_ADD_ENTITLEMENTSTAB_LIST";
				}
				// render the cue text for the current tab
				Tag cue = new Tag("cue", cueText);
				sb.append(cue.toString());

	        // The help icon is bound to the topic picked for the selected tab; for an unrecognised
	        // tab the topic is empty.
	        sb.append(HelpUtil.constructHelpIcon(
                    getServletConfig().getServletContext(), req, helpTopic));

				// Only the selected tab's content is rendered; the other tabs are links produced
				// by RenderTabs.
				if (strTab.equals(POLICY_INFO)) {
					// active Policy Tab
					createGeneralTab(req, session, userAuthInfo, policy, strTab, sb, messages, labels, policyDN,path,finalPath);
				} else if (strTab.equals(USER_LIST)) {
					// active Members Tab
					createUserList(req, session, userAuthInfo, policy, strTab, sb, messages, labels, policyDN,path,finalPath);
				} else if (strTab.equals(ENTITLEMENTS)) {
					// active Entitlements Tab
					createEntitlements(req, session, userAuthInfo, policy, strTab, sb, messages, labels, policyDN,path,finalPath);
				}

				// create continue/cancel buttons
				//create url for preview, commit
				StringBuffer url1Href = new StringBuffer();
				// Continue commits a draft directly. For other policies it submits the modify
				// operation with the escaped path values, so later pages keep the breadcrumb.
				if (policy != null && policy.isDraft()) {
					url1Href.append(DRAFT_COMMIT_BUTTON_URL);
				}
				else {
                    url1Href.append(JS_SUBMIT_UNIT);
                    url1Href.append("provisioning_policy_mgr");
                    url1Href.append("','");
                    url1Href.append(OPERATION_MODIFY);
                    url1Href.append("','");
                    url1Href.append(escapeUnicodeInJS(path));
                    url1Href.append("','");
                    url1Href.append(escapeUnicodeInJS(finalPath));
                    url1Href.append("')");
                }
					                                                    
	                Tag buttonContinue = new Tag("button");
	                    sb.append(buttonContinue.open());
	                        Tag url1 = new Tag("url", url1Href.toString());
	                        sb.append(url1.toString());
	                        Tag alt1 = new Tag("alt", messages.getMessage(BUTTON_PROVPOLICY_CONTINUE_ALT));
	                        sb.append(alt1.toString());
	                        Tag image1 = new Tag("image", BUTTON_CONTINUE_IMG);
	                        sb.append(image1.toString());
	                    sb.append(buttonContinue.close());
	                    
	                    //get preview URL
	                    Boolean addProPol = (Boolean)session.getAttribute(ADD_PROVISIONING_POLICY);
	                    // The preview operation follows the add flag, so service's preview add
	                    // branch or preview modify branch handles it.
	                    String previewURL = "";
	                    if (addProPol != null && addProPol.booleanValue() == true) { //add pol
                            previewURL = "javascript:submitFormInProvisioning(document.forms['body'],'provisioning_policy_mgr','preview_add_policy')";
                        } else {
                            previewURL = "javascript:submitFormInProvisioning(document.forms['body'],'provisioning_policy_mgr','preview_modify_policy')";
	                    }
	                    Button buttonPreview = new Button(previewURL,
							messages.getMessage(BUTTON_PREVIEW_ALT),BUTTON_PREVIEW_IMG);
	                    
						sb.append(buttonPreview.toString());

	                    
                    	// hasDraft asks the manager bean, but returns false for a policy without a
                    	// DN. Only an existing policy that already has a draft gets the confirming
                    	// save button.
                    	ProvisioningPolicy newPolicy = (ProvisioningPolicy)session.getAttribute(NEW_PROV_POL);
						boolean hasDraftPolicy = hasDraft(session,newPolicy);
						
						String saveAsDraftUrl = "";
						if (newPolicy != null && newPolicy.getDistinguishedName() != null && hasDraftPolicy) {
							//ask for confirmation before overwriting the existing draft
			    			String warningMsg = messages.getMessage(DRAFT_SAVE_CONFIRM_MSG);			    		
                            saveAsDraftUrl = new StringBuffer()
                							.append(SAVE_AS_DRAFT_BUTTON_MSG_URL)
                							.append("','")
                	                        .append(escapeUnicodeInJS(warningMsg))
                	                        .append("','")
                	                        .append(SAVE_AS_DRAFT_ACTION)
                	                        .append("')")
                			                .toString();
			    		}
			    		else {
			    			//submit to save Draft Modification
			    			saveAsDraftUrl = SAVE_AS_DRAFT_BUTTON_URL + "','" + SAVE_AS_DRAFT_ACTION + "')";
						}
	                    
	                    Button buttonSaveAsDraft = new Button(saveAsDraftUrl, messages
										  .getMessage(BUTTON_SAVE_AS_DRAFT_ALT),BUTTON_SAVE_AS_DRAFT_IMG,SAVE_AS_DRAFT_ACTION);
	                    
						sb.append(buttonSaveAsDraft.toString());

					// Cancel goes back to the policy list. The tab system is closed only after all
					// buttons, so they sit inside it.
					String cancelHref = JS_CANCEL + "provisioning_policy_list')";
                    Tag buttonCancel = new Tag("button");
                        sb.append(buttonCancel.open());
                            Tag url3 = new Tag("url", cancelHref);
                            sb.append(url3.toString());
                            Tag alt3 = new Tag("alt", messages.getMessage(BUTTON_CANCEL_ALT));
                            sb.append(alt3.toString());
                            Tag image3 = new Tag("image", BUTTON_CANCEL_IMG);
                            sb.append(image3.toString());
                        sb.append(buttonCancel.close());
                    sb.append(tabs.close());


		sb.append(body.close());
	        sb.append(page.close());

        return sb.toString();

    }

    /** Create Provisioning Policy General Tab **/
    private void createGeneralTab(		
		HttpServletRequest req,HttpSession session, UserAuthInfo userAuthInfo, ProvisioningPolicy policy, 
		String strTab, StringBuffer sb, I18NMessage messages, I18NMessage labels, String policyDN,String path,String finalPath ) 
		throws ServletException, java.io.IOException{
        
                Tag formElement = null;
		Tag input = null;
		Tag quote= null;
                Tag textArea = null;
	
		// declare variables for the provisioning policy fields
		String policyName = policy.getName();
        // Fields are read from the session working policy, which already holds any changes applied
        // from earlier submits.
        String caption = policy.getCaption();
		String description = policy.getDescription();
                String keywords = policy.getKeywords();
				int scope = policy.getScope();
		int p = policy.getPriority();
        // A stored priority of 0 is shown as 1. For example, a new policy with priority 0 displays
        // "1", and submitting that value sets priority 1.
        if ( p == 0)
            p = 1;
        
        String priority = new Integer(p).toString();
		
                boolean enabled = policy.isEnabled();
		
		//fill the display fields
		Tag form = new Tag("form");
			// The form's own submit button is turned off; Continue and the other page buttons
			// submit it through script.
			form.addAttribute(SUBMIT_BUTTON,"false");
			form.addAttribute(RESET_BUTTON,"true");
		sb.append(form.open());
	
		// At most one message block is shown, in this order: validation failure, detected changes,
		// draft save failure, then draft commit confirmation.
		String reqPolDetail = (String) req.getAttribute(REQ_POL_DETAIL);
		String draftSaveFailedMsg = (String)req.getAttribute(SAVE_AS_DRAFT_FAILED_FLAG);
		if (reqPolDetail != null && reqPolDetail.equals(REQ_POL_DETAIL_VALUE_NOT_COMPLETE)) {
				String invalidPolName = (String) req.getAttribute(REQ_POLICY_NAME_INVALID);
                String invalidPriority = (String) req.getAttribute(REQ_PRIORITY_INVALID);
				String invalidMember = (String) req.getAttribute(REQ_MEMBER_INVALID);
				String invalidEntitlement = (String) req.getAttribute(REQ_ENTITLEMENT_INVALID);
                String invalidScopeService = (String) req.getAttribute(REQ_SERVICE_SCOPE_CONFLICT);

    			// The message is the pop-up heading, a newline and an underline rule, then one
    			// newline-prefixed line per flag. For example, a missing name and a missing
    			// entitlement give the heading, the rule and two lines.
    			StringBuffer validateBuf = new StringBuffer();
				
				// one line per message
   				validateBuf.append(new StringBuffer().append(messages.getMessage(INCOMPLETE_POLICY_POP_UP_MSG)).append("\n").toString());
   				validateBuf.append("_________________________________");
    	
    			if ((invalidPolName != null) && (invalidPolName.equals("true"))) {
    				validateBuf.append(new StringBuffer().append("\n").append(messages.getMessage(POLICY_NAME_MISSING)).toString());
    			}
    			
                if ((invalidPriority != null) && (invalidPriority.equals("true"))) {
                    validateBuf.append(new StringBuffer().append("\n").append(messages.getMessage(POLICY_PRIORITY_MISSING)).toString());
                }

                if ((invalidMember != null) && (invalidMember.equals("true"))) {
    				validateBuf.append(new StringBuffer().append("\n").append(messages.getMessage(MEMBERSHIP_MISSING)).toString());
    			}
    			
    			if ((invalidEntitlement!= null) && (invalidEntitlement.equals("true"))) {
    				validateBuf.append(new StringBuffer().append("\n").append(messages.getMessage(ENTITLEMENT_MISSING)).toString());
    			}
                if ((invalidScopeService!= null) && (invalidScopeService.equals("true"))) {
                    validateBuf.append(new StringBuffer().append("\n").append(messages.getMessage(SCOPE_CONFLICT)).toString());
                }
			Tag msg = new Tag("message", validateBuf.toString());
			
		sb.append(msg.toString());
		}
		else if (reqPolDetail != null && reqPolDetail.equals(REQ_POL_CHANGED)) {
				// Comparing with the original policy found some changes
				String polScopeChange = (String) req.getAttribute(SCOPE_CHANGE);
				String polPriorityChange = (String) req.getAttribute(PRIORITY_CHANGE);
				String polStatusChange = (String) req.getAttribute(STATUS_CHANGE);
				String polMemberChange = (String) req.getAttribute(MEMBER_CHANGE);
				String polEntitlementChange = (String) req.getAttribute(ENT_CHANGE);

				// The changed-policy block holds only the pop-up text and the general warning.
				StringBuffer messageBuf = new StringBuffer();
				messageBuf.append(new StringBuffer().append(messages.getMessage(CHANGED_POLICY_POP_UP_MSG)).append("\n").toString());
				messageBuf.append(messages.getMessage(POL_CHG_WARNING_MSG));

				

			Tag messageTag = new Tag("message", messageBuf.toString());
		sb.append(messageTag.toString());
		}
		else if (draftSaveFailedMsg != null && draftSaveFailedMsg.equals(TRUE)) {
            // Shown after a failed draft save; the flag is the same request attribute that service
            // turned into the displayMessage onload.
            StringBuffer messageBuf = new StringBuffer();

            messageBuf.append(messages.getMessage(DRAFT_SAVE_FAILED_MSG));

            Tag messageTag = new Tag("message", messageBuf.toString());
		    sb.append(messageTag.toString());
		}
		else if (policy.isDraft()) {
			//handle draft policy confirmation msg
			String confirmCommitDraftFlag = (String) req.getAttribute(CONFIRM_DRAFT_COMMIT_FLAG);
			// Shown only for a draft, and only on the re-entry that the draft commit branch set
			// up.
			if (confirmCommitDraftFlag != null && confirmCommitDraftFlag.equals(TRUE)) {
				StringBuffer messageBuf = new StringBuffer();
				String commitDraftMsg = null;

				String draftSameAsOriginal = (String) req.getAttribute(DRAFT_SAME_AS_ORIGINAL_FLAG);
				if (draftSameAsOriginal != null && draftSameAsOriginal.equals(TRUE)) {
					commitDraftMsg = messages.getMessage(DRAFT_SAME_AS_ORIGINAL_WARNING_MSG);
				} else {
					commitDraftMsg = messages.getMessage(DRAFT_COMMIT_WARNING_MSG);
				}
				messageBuf.append(commitDraftMsg);

				Tag messageTag = new Tag("message", messageBuf.toString());
		    	sb.append(messageTag.toString());
			}
		}
	
		// The rights map cached by service; the is*Attr helpers treat a null map as having no
		// rights.
		Map attrRights = (Map)session.getAttribute(ATTR_RIGHTS_MAPS);
	
	            Tag buttonReset = new Tag("button");
		        sb.append(buttonReset.open());
			        Tag url2 = new Tag("url", JS_RESET);
				sb.append(url2.toString());
			        Tag alt2 = new Tag("alt", messages.getMessage(BUTTON_RESET_ALT));
				sb.append(alt2.toString());
			        Tag image2 = new Tag("image", BUTTON_RESET_IMG);
				sb.append(image2.toString());
	            sb.append(buttonReset.close());

	        //hidden form fields
	    	 Input hiddenField1 = new Input("hidden", TAB_SELECTED, null);
	    	 // TAB_SELECTED is posted empty from this tab. CURRENT_TAB tells service that the
	    	 // policy fields in this form must be applied on submit.
	    	 sb.append(hiddenField1.toString());
	
	    	 Input hiddenField2 = new Input("hidden", CURRENT_TAB, POLICY_INFO);
	    	 sb.append(hiddenField2.toString());
	
	        Input hiddenField3 = new Input("hidden", "formPresent", "true");
	        sb.append(hiddenField3.toString());

			// Each field has two forms. With write rights it is an editable input. Without them
			// getRestrictedFieldContent posts a hidden field of the same name, so the request
			// still has the parameter, but setDetailChangeToPolicyInfo ignores it without write
			// rights.
			formElement = new Tag("formElement");
					formElement.addAttribute("label", labels.getMessage(POLICY_NAME_LABEL));
                    formElement.addAttribute("required", "true");

				sb.append(formElement.open());
                        // Values are escaped before being placed in attributes or text, so policy
                        // text with special characters keeps the XML well formed.
                        String escPolName = TextUtility.escapeSpecialCharacters(policyName);
                        if (isWritableAttr(attrRights, POLICY_NAME_ATTR)) {
						        		input = new Tag("input");
										input.addAttribute("name",POL_NAME);
										input.addAttribute("value",escPolName);
                                        input.addAttribute("size", "50");
						        		sb.append(input.open(true)); //does not need close tag here, 
                        }
                        else {
						    sb.append(getRestrictedFieldContent(attrRights,POLICY_NAME_ATTR,POL_NAME,escPolName,escPolName));
										}
			sb.append(formElement.close());

			formElement = new Tag("formElement");
					formElement.addAttribute("label", labels.getMessage(POLICY_CAPTION_LABEL));
				sb.append(formElement.open());
                        String escCaption = TextUtility.escapeSpecialCharacters(caption);
                        if (isWritableAttr(attrRights, POLICY_CAPTION_ATTR)) {
						        		input = new Tag("input");
					input.addAttribute("name",POL_CAPTION);
					input.addAttribute("value",escCaption);
                                        input.addAttribute("size", "50");
			                      	sb.append(input.open(true));
		                }
                        else {
						    sb.append(getRestrictedFieldContent(attrRights,POLICY_CAPTION_ATTR,POL_CAPTION,escCaption,escCaption));
                        }
			        sb.append(formElement.close());

				formElement = new Tag("formElement");
					formElement.addAttribute("label", labels.getMessage(POLICY_SCOPE_LABEL));
				sb.append(formElement.open());

                        // Scope radios post "single_scope" or "subtree_scope", which
                        // setDetailChangeToPolicyInfo maps back to the one-level and subtree
                        // constants. A scope equal to neither constant leaves both unchecked.
                        if (isWritableAttr(attrRights, POLICY_SCOPE_ATTR)) {
							input = new Tag("input");
					input.addAttribute("name",POL_SCOPE);
					input.addAttribute("type","radio");

					if (scope == ScopedPolicy.ONELEVEL_SCOPE)
						input.addAttribute("checked","true");
				input.addAttribute("value","single_scope");
					sb.append (input.open(true));

						quote = new Tag("quote");
					sb.append (quote.open());
					sb.append(labels.getMessage(SrvSelectionPolicyDetailBaseServlet.POLICY_SINGLE_SCOPE_LABEL));
					sb.append (quote.close());

							input = new Tag("input");
					input.addAttribute("name",POL_SCOPE);
					input.addAttribute("type","radio");

					if (scope == ScopedPolicy.SUBTREE_SCOPE)
						input.addAttribute("checked","true");
				input.addAttribute("value","subtree_scope");
					sb.append (input.open(true));

						quote = new Tag("quote");
					sb.append (quote.open());
					sb.append(labels.getMessage(SrvSelectionPolicyDetailBaseServlet.POLICY_SUBTREE_SCOPE_LABEL));
					sb.append (quote.close());
                        }
                        else {
						    // The read-only form treats any scope other than one-level as subtree.
						    String fieldVal = "subtree_scope";
						    String displayVal = labels.getMessage(SrvSelectionPolicyDetailBaseServlet.POLICY_SUBTREE_SCOPE_LABEL);
						    if (scope == ScopedPolicy.ONELEVEL_SCOPE) {
                                fieldVal = "single_scope";
                                displayVal = labels.getMessage(SrvSelectionPolicyDetailBaseServlet.POLICY_SINGLE_SCOPE_LABEL);
							}
						    sb.append(getRestrictedFieldContent(attrRights,POLICY_SCOPE_ATTR,POL_SCOPE,fieldVal,displayVal));
                        }

				sb.append (formElement.close());


					formElement = new Tag("formElement");
				formElement.addAttribute("label", labels.getMessage(POLICY_DESCRIPTION_LABEL));
			sb.append(formElement.open());
                        String escDescription = TextUtility.escapeSpecialCharacters(description);
                        if (isWritableAttr(attrRights, POLICY_DESC_ATTR)) {
                			textArea = new Tag("textarea",escDescription);
                			textArea.addAttribute("name",POL_DESCRIPTION);
                			textArea.addAttribute("rows","5");
                			textArea.addAttribute("cols","43");
		            	sb.append (textArea.toString());
                        }
                        else {
                            sb.append(getRestrictedFieldContent(attrRights,POLICY_DESC_ATTR,POL_DESCRIPTION,escDescription,escDescription));
                        }
					sb.append (formElement.close());

				formElement = new Tag("formElement");
				formElement.addAttribute("label", labels.getMessage(POLICY_STATUS_LABEL));
				sb.append(formElement.open());

                        // Status radios post "true" or "false". setDetailChangeToPolicyInfo treats
                        // anything other than "true", including no value, as disabled.
                        if (isWritableAttr(attrRights, POLICY_STATUS_ATTR)) {
								input = new Tag("input");
									input.addAttribute("name",POL_ENABLED);
                    					input.addAttribute("type","radio");

                        if (enabled) {
                            input.addAttribute("checked","true");
                        }
		    		            	    input.addAttribute("value",TRUE);
					sb.append (input.open(true));

								quote = new Tag("quote");
				sb.append (quote.open());
                sb.append(labels.getMessage(ENABLED));
                    sb.append (quote.close());

								input = new Tag("input");
                                input.addAttribute("name",POL_ENABLED);
                                input.addAttribute("type","radio");

							if (!enabled) {
                    			input.addAttribute("checked","true");
                            }
                    				input.addAttribute("value",FALSE);
				    sb.append (input.open(true));

								quote = new Tag("quote");
				sb.append (quote.open());
                sb.append(labels.getMessage(DISABLED));
                    sb.append (quote.close());
                        }
                        else {
						    // Read-only status defaults to disabled unless the policy is enabled.
						    String fieldVal = FALSE;
						    String displayVal = labels.getMessage(DISABLED);
						    if (enabled) {
                                fieldVal = TRUE;
                                displayVal = labels.getMessage(ENABLED);
							}
						    sb.append(getRestrictedFieldContent(attrRights,POLICY_STATUS_ATTR,POL_ENABLED,fieldVal,displayVal));
                        }

				sb.append (formElement.close());
				
				formElement = new Tag("formElement");
                    formElement.addAttribute("label", labels.getMessage(POLICY_PRIORITY_LABEL));
				sb.append(formElement.open());

                        // Priority is free text here; setDetailChangeToPolicyInfo and
                        // isPolicyComplete parse it and flag non-numeric or non-positive values.
                        if (isWritableAttr(attrRights, POLICY_PRIORITY_ATTR)) {
					                	input = new Tag("input");
							    		input.addAttribute("name",POL_PRIORITY);
							    		input.addAttribute("value",priority);
                                            sb.append(input.open(true));
                            }
                        else {
						    sb.append(getRestrictedFieldContent(attrRights,POLICY_PRIORITY_ATTR,POL_PRIORITY,priority,priority));
                        }

				sb.append(formElement.close());

	            formElement = new Tag("formElement");
		    		formElement.addAttribute("label", labels.getMessage(POLICY_KEYWORDS_LABEL));
			    sb.append(formElement.open());
                        String escKeywords = TextUtility.escapeSpecialCharacters(keywords);
                        if (isWritableAttr(attrRights, POLICY_KEYWORDS_ATTR)) {
                                    input = new Tag("input");
					input.addAttribute("name",POL_KEYWORDS);
            		input.addAttribute("value",escKeywords);
                                input.addAttribute("size", "50");
                                                sb.append(input.open(true));
                                }
                        else {
                            sb.append(getRestrictedFieldContent(attrRights,POLICY_KEYWORDS_ATTR,POL_KEYWORDS,escKeywords,escKeywords));
						}
		    			        sb.append(formElement.close());

		sb.append (form.close());
    }

    /**
     * Builds a hidden input with the field value plus visible data text, without consulting any
     * rights.
     */
    private String getROFieldContent(String fieldName, String fieldVal, String displayVal) {
    	StringBuffer sb = new StringBuffer();
		Tag input = new Tag("input");
		input.addAttribute("name", fieldName);
		input.addAttribute("type", "hidden");
		input.addAttribute("value", fieldVal);
		sb.append(input.toString());
		Tag data = new Tag("data");
		sb.append(data.open());
		sb.append(displayVal);
		sb.append(data.close());
		return sb.toString();
    }
										       
    /**
     * Always posts a hidden field, which carries the current value only when the attribute is
     * readable. The visible text is shown only when the attribute is readable, so a field with
     * neither right is sent empty and not displayed.
     */
    private String getRestrictedFieldContent(Map attrRights, String attr, String fieldName, String fieldVal, String displayVal) {
    	StringBuffer sb = new StringBuffer();
    	Tag input = new Tag("input");
    	input.addAttribute("name", fieldName);
    	input.addAttribute("type", "hidden");
    	// Only an "r" in the rights string counts here. With rights "r" the value is posted and
    	// shown; with no rights an empty hidden field is posted and nothing is displayed.
    	input.addAttribute("value", isReadOnlyAttr(attrRights, attr) ? fieldVal : "");
    	sb.append(input.toString());
    	if (isReadOnlyAttr(attrRights,attr)) {
    		Tag data = new Tag("data");
    		sb.append(data.open());
    		sb.append(displayVal);
    		sb.append(data.close());
    	}
    	return sb.toString();
    }
						  
    /**
     * Create User List Tab for Provisioning Policy
     */
    protected void createUserList(HttpServletRequest req,HttpSession session, UserAuthInfo userAuthInfo, ProvisioningPolicy policy, String strTab, StringBuffer sb,
		I18NMessage messages, I18NMessage labels,String policyDN,String path, String finalPath)
		throws AppProcessingException, java.io.IOException {

		// Only the current page's slice of members is rendered; the page links below are computed
		// from the full collection.
		Collection fullMemberships = policy.getMemberships();
		Collection memberships = getCollectionPage(req, fullMemberships);
        // build the Add/Delete urls
        setAbortURL(req, "provisioning_policy_mgr");
		// Saves the checkboxes posted for the current page into the session before rendering, so
		// selections survive moving between pages.
		MultiSelectUtility.addCurrentPageSelection(req, USER_LIST_CHECK_BOX_NAME);

        // create javascript submit buttons for Add and Delete
        StringBuffer jsSubmit = new StringBuffer();
        // The Add button submits the modify operation toward add_member, carrying the escaped path
        // and final path.
        jsSubmit.append(JS_SUBMIT_UNIT);
        jsSubmit.append("add_member");
        jsSubmit.append("','");
        jsSubmit.append(OPERATION_MODIFY);			//operation
		jsSubmit.append("','");
        jsSubmit.append(escapeUnicodeInJS(path));
        jsSubmit.append("','");
        jsSubmit.append(escapeUnicodeInJS(finalPath));
        jsSubmit.append("')");


        StringBuffer jsAddBuf = new StringBuffer();
        jsAddBuf.append(JS_ADD_MEMBER);
        jsAddBuf.append("search");
        jsAddBuf.append("','");
        jsAddBuf.append("Role");
			    jsAddBuf.append("','");
			    jsAddBuf.append("provisioning_policy_mgr");
			    jsAddBuf.append("','");
			    jsAddBuf.append("search");
			    jsAddBuf.append("')");
	
		        // The Delete button posts to_delete to this servlet, which shows the confirmation
		        // page built from all checked members.
		        StringBuffer jsDeleteBuf = new StringBuffer();
		        jsDeleteBuf.append(JS_DELETE_MEMBER);
		        jsDeleteBuf.append("provisioning_policy_mgr");
		        jsDeleteBuf.append("','");
		        jsDeleteBuf.append(OPERATION_TO_DELETE);
		        jsDeleteBuf.append("','");
			    jsDeleteBuf.append(escapeUnicodeInJS(path));
			    jsDeleteBuf.append("','");
			    jsDeleteBuf.append(escapeUnicodeInJS(finalPath));
			    jsDeleteBuf.append("')");
	
			    StringBuffer jsCancel = new StringBuffer();
			    jsCancel.append(JS_CANCEL);
			    jsCancel.append("provisioning_policy_list");
			    jsCancel.append("')");
	
        // build the table for user list
        Tag form = new Tag("form");
        form.addAttribute("name", "Provisioning policy details");
        form.addAttribute(SUBMIT_BUTTON, "false");
        form.addAttribute(RESET_BUTTON, "true");
        sb.append(form.open());
        Tag list = new Tag("list");
        list.addAttribute("dataCols", "2");
        list.addAttribute("actionCols", "1");
        sb.append(list.open());

        // create list header
        Tag listHeader = new Tag("listHeader");
        listHeader.addAttribute("noAbort", "true");
        sb.append(listHeader.open());
                // render the membership Add/Delete image buttons
				Map attrRights = (Map)session.getAttribute(ATTR_RIGHTS_MAPS);
				// Without write rights on memberships neither button appears. Delete also needs at
				// least one member on the current page.
				if (isWritableAttr(attrRights, POLICY_MEMBERSHIP_ATTR)) {
                	Tag buttonAdd = new Tag("button");
                    sb.append(buttonAdd.open());
                    Tag url2 = new Tag("url", jsSubmit.toString());
                    sb.append(url2.toString());
                    Tag alt2 = new Tag("alt", messages.getMessage(MEMBERSHIP_ADD_ALT));
                    sb.append(alt2.toString());
                    Tag image2 = new Tag("image", ADD_IMAGE);
                    sb.append(image2.toString());
                    sb.append(buttonAdd.close());

					if (memberships != null && !memberships.isEmpty()) {
                		Tag buttonDel = new Tag("button");
                    	sb.append(buttonDel.open());
	                    Tag url3 = new Tag("url", jsDeleteBuf.toString());
	                    sb.append(url3.toString());
	                    Tag alt3 = new Tag("alt", messages.getMessage(MEMBERSHIP_DELETE_ALT));
	                    sb.append(alt3.toString());
	                    Tag image3 = new Tag("image", DELETE_IMAGE);
	                    sb.append(image3.toString());
                   		sb.append(buttonDel.close());
					}
				}

                Tag colHeader1 = new Tag("colHeader");
				sb.append(colHeader1.open(true));
                Tag colHeader2 = new Tag("colHeader", labels.getMessage("name"));
				sb.append(colHeader2.toString());
			    Tag colHeader3 = new Tag("colHeader", labels.getMessage("type"));
		    	sb.append(colHeader3.toString());
			sb.append(listHeader.close());

        // list body
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());

		// A page number below 1 means the list was opened fresh. Stored selections are dropped and
		// page 1 is shown.
		int currentPage = SearchUtility.getRequestedPageNo(req);
        if (currentPage < 1) {
			// clear selected checkbox
	    	MultiSelectUtility.removeFromSession(req, USER_LIST_CHECK_BOX_NAME);
			currentPage = 1;
		}
        // set the page control parameters
		Tag pageNo = new Tag("input");
		// Posts the page the checkboxes belong to, as multiSelectPageNo.
		pageNo.addAttribute("type", "hidden");
		pageNo.addAttribute("name", "multiSelectPageNo");
		pageNo.addAttribute("value", Integer.toString(currentPage));
        sb.append(pageNo.toString());

            // hidden fields used when deleting selected members
            Tag checkBoxMsg = new Tag("input");
                        // Hidden fields carrying the no-selection and no-delete messages, the
                        // operation and the destination servlet, posted with the list form for its
                        // scripts.
                        checkBoxMsg.addAttribute("type", "hidden");
            checkBoxMsg.addAttribute("name", "checkboxMessage");
			checkBoxMsg.addAttribute("value", messages.getMessage("noCheckboxChecked"));
                sb.append(checkBoxMsg.close());

			Tag operation = new Tag("input");
			operation.addAttribute("type","hidden");
			operation.addAttribute("name","destination_servlet_operation");
			operation.addAttribute("value",OPERATION_ADD);
			sb.append(operation.close());

		    Tag applMsg = new Tag("input");
            applMsg.addAttribute("type","hidden");
            applMsg.addAttribute("name",DELETE_MEMBER_MESSAGE);
            applMsg.addAttribute("value",messages.getMessage(NO_DELETE_MSG));
            sb.append(applMsg.close());

			Tag orgRoleDN = new Tag("input");
			orgRoleDN.addAttribute("type", "hidden");
			orgRoleDN.addAttribute("name", "role_dn");
			orgRoleDN.addAttribute("value", "");
			sb.append(orgRoleDN.close());

			Tag destination = new Tag("input");
			destination.addAttribute("type", "hidden");
			destination.addAttribute("name", "destination_servlet");
			destination.addAttribute("value", "provisioning_policy_mgr");
			sb.append(destination.close());

		    // TAB_SELECTED is empty, and CURRENT_TAB names the member tab, so service does not
		    // apply policy fields from this form.
		    Input tabHiddenInput1 = new Input("hidden", TAB_SELECTED, null);
                                         sb.append(tabHiddenInput1.toString());
                                 Input tabHiddenInput2 = new Input("hidden", CURRENT_TAB, USER_LIST);
                                         sb.append(tabHiddenInput2.toString());

		// render the members in the policy
		String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req, USER_LIST_CHECK_BOX_NAME, currentPage);
		// Checkboxes already selected on this page are rendered checked again.
		Collection currentPageSelection = new Vector();
		if (currentPageSelectionArray != null) {
			for (int i = 0; i < currentPageSelectionArray.length; i++) {
				currentPageSelection.add(currentPageSelectionArray[i]);
            }
		}

        // An empty iterator is the default, so a user with neither read nor write rights on
        // memberships sees no rows.
        Iterator it = new HashSet(0).iterator();
		if (isWritableAttr(attrRights, POLICY_MEMBERSHIP_ATTR) || isReadOnlyAttr(attrRights, POLICY_MEMBERSHIP_ATTR)) {
        	it = memberships.iterator();
        }

		// Membership types map to rows: 3 is a role whose name is looked up from its DN, keeping
		// the undefined label if lookup fails. 2 uses the sentinel value "All Person", and any
		// other type uses "Others". createMemberDelConfirmPage checks for these same sentinels.
		String undefined = labels.getMessage(UNDEFINED);
		while (it.hasNext()) {
        	String memType = "Undefined";
        	Membership policyMember = (Membership) it.next();
        	String membershipDN = policyMember.getMembershipName();
        	String membershipName =  undefined;
        	long memberType = policyMember.getMembershipType();
        	if (memberType == 3L) {
        		memType = messages.getMessage(MEMBERSHIP_ORG_ROLE_TYPE);
        		try {
					membershipName = NameUtility.getName(req, membershipDN, "Role");
				} catch (NameUtilityException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createUserList", e);
					StandardExceptionParameters.logException(CLASS_NAME, "createUserList", e);
				}
        	} else if (memberType == 2L) {
        		memType = messages.getMessage("provisioningMemberTypeAllPerson");
				membershipName =memType;
				membershipDN = "All Person";
			} else {
			   memType = messages.getMessage("provisioningMemberTypeOthers") ;
			   membershipName = memType;
			   membershipDN = "Others";
			}

				Tag row = new Tag("row");
				sb.append(row.open());
				Tag action = new Tag("action");
				sb.append(action.open());
				Tag input = new Tag("input");
				input.addAttribute("type", "checkbox");
				input.addAttribute("name", USER_LIST_CHECK_BOX_NAME);
				input.addAttribute("value", membershipDN);

		        // The checkbox value is the role DN or a sentinel, which is what the multi-select
		        // store holds.
		        if (currentPageSelection.contains(membershipDN)) {
		            input.addAttribute("checked", "true");
                }
			sb.append(input.open(true));
			sb.append(action.close());

			Tag data1 = new Tag("data", TextUtility.escapeSpecialCharacters(membershipName));
			sb.append(data1.toString());
			Tag data2 = new Tag("data", memType);
			sb.append(data2.toString());

			sb.append(row.close());
		}

        sb.append(listBody.close());
		// Page links appear only when the page has members and memberships are writable. The count
		// comes from all members, not from this page's slice.
		if (!memberships.isEmpty() && isWritableAttr(attrRights, POLICY_MEMBERSHIP_ATTR)) {
	        // determine page count and render the page control links
            int pageCount = getMemberPageCount(policy);
	        sb.append(SearchUtility.getPageLinks(req, null, "provisioning_policy_mgr", pageCount, false));
        }
        sb.append(list.close());
        sb.append(form.close());
    }

    /**
     * Create entitlements Tab for creating and modifying Provisioning Policy
     */
    protected void createEntitlements(HttpServletRequest req, HttpSession session, UserAuthInfo userAuthInfo, ProvisioningPolicy policy, String strTab, StringBuffer sb,
			I18NMessage messages,I18NMessage labels,String policyDN,String path, String finalPath)
		throws javax.servlet.ServletException, java.io.IOException {

		// The entitlement list is not paged; every entitlement gets a row indexed from 0.
		Collection entitlements = policy.getEntitlements();
		// Clears stored sub-form values so the entitlement detail pop-up opened from here starts
		// without earlier data.
		FormData.clearSubFormValuesFromSession(req); //clear present data

    	String nextEntNo= "";
    	// The next entitlement number is the current count. For example, three entitlements are
    	// shown as rows 0, 1 and 2, so a new one gets "3"; an empty list gives "0".
    	int entSize = entitlements.size();
    	if (entSize == 0) {
    		nextEntNo = "0";
    	} else {
    		nextEntNo =   new Integer(entSize).toString();
		}
					Tag formElement = null;
					Tag input = null;
    	
		// create javascript submit buttons for Add and Delete
		StringBuffer jsSubmit = new StringBuffer();
		jsSubmit.append(JS_SUBMIT_UNIT);
		jsSubmit.append("provisioning_policy_mgr");
		jsSubmit.append("','");
		jsSubmit.append(OPERATION_MODIFY);
		jsSubmit.append("','");
		jsSubmit.append(escapeUnicodeInJS(path));
		jsSubmit.append("','");
		jsSubmit.append(escapeUnicodeInJS(finalPath));
		jsSubmit.append("')");


		// Add opens the entitlement pop-up in add mode with the next number.
		StringBuffer jsAddBuf = new StringBuffer();
		jsAddBuf.append(JS_ADD_ENT);
		jsAddBuf.append(OPERATION_ADD_ENTITLEMENT);
		jsAddBuf.append("','");
		jsAddBuf.append(nextEntNo);
		jsAddBuf.append("','");
		jsAddBuf.append("");
		jsAddBuf.append("','");
		jsAddBuf.append(OPERATION_ADD_ENTITLEMENT);
		jsAddBuf.append("')");

		// Delete uses the deleteMember script with the entitlement add and delete operations and
		// the escaped path values.
		StringBuffer jsDeleteBuf = new StringBuffer();
		jsDeleteBuf.append(JS_DELETE_MEMBER);
	        jsDeleteBuf.append(OPERATION_ADD_ENTITLEMENT);
	        jsDeleteBuf.append("','");
	        jsDeleteBuf.append(OPERATION_DELETE_ENTITLEMENT);
	        jsDeleteBuf.append("','");
		jsDeleteBuf.append(escapeUnicodeInJS(path));
	        jsDeleteBuf.append("','");
		jsDeleteBuf.append(escapeUnicodeInJS(finalPath));
		jsDeleteBuf.append("')");

		Tag form = new Tag("form");
			form.addAttribute(SUBMIT_BUTTON,"false");
			form.addAttribute(RESET_BUTTON,"true");
		sb.append(form.open());
		
		Tag list = new Tag("list");
			list.addAttribute("dataCols","4");
			list.addAttribute("actionCols","1");
		sb.append(list.open());
		
		Tag listHeader = new Tag("listHeader");
			listHeader.addAttribute("noAbort","true");
		sb.append(listHeader.open());
	
		// render the entitlement Add image button
		Map attrRights = (Map)session.getAttribute(ATTR_RIGHTS_MAPS);
		// Buttons follow the same pattern as the member list: write rights are needed, and Delete
		// also needs at least one entitlement.
		if (isWritableAttr(attrRights, POLICY_ENTITLEMENT_ATTR)) {
		    	        	Tag buttonAdd = new Tag("button");
			        	    sb.append(buttonAdd.open());
					        Tag url2 = new Tag("url", jsAddBuf.toString());
						    sb.append(url2.toString());
						    Tag alt2 = new Tag("alt", messages.getMessage(ENTITLEMENT_ADD_ALT));
					        sb.append(alt2.toString());
						    Tag image2 = new Tag("image", ADD_IMAGE);
					        sb.append(image2.toString());
					    sb.append(buttonAdd.close());
		
						if ((entitlements != null) && (!entitlements.isEmpty())) {
			        	    Tag buttonDel = new Tag("button");
					        	sb.append(buttonDel.open());
							    Tag url3 = new Tag("url", jsDeleteBuf.toString());
					            sb.append(url3.toString());
							    Tag alt3 = new Tag("alt", messages.getMessage(ENTITLEMENT_DELETE_ALT));
					            sb.append(alt3.toString());
							    Tag image3 = new Tag("image", DELETE_IMAGE);
					            sb.append(image3.toString());
					            sb.append(buttonDel.close());
				        }
		        }
		// render headers
		       Tag colHeader0 = new Tag("colHeader");
		       sb.append(colHeader0.toString());
	
               Tag colHeader1 = new Tag("colHeader", labels.getMessage(ENTITLEMENT_SERVICE_INSTANCE_LABEL));
		       sb.append(colHeader1.toString());
	
		       Tag colHeader2 = new Tag("colHeader", labels.getMessage(ENTITLEMENT_TYPE_LABEL));
		       sb.append(colHeader2.toString());
	
			   Tag colHeader3 = new Tag("colHeader", labels.getMessage(ENTITLEMENT_WORKFLOW_LABEL));
		       sb.append(colHeader3.toString());
		sb.append(listHeader.close());
	
        // create the list body
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());
    
		// hidden fields used when deleting selected entitlements
		Tag checkBoxMsg = new Tag("input");
        checkBoxMsg.addAttribute("type", "hidden");
		checkBoxMsg.addAttribute("name", "checkboxMessage");
		checkBoxMsg.addAttribute("value", messages.getMessage("noCheckboxChecked"));
        sb.append(checkBoxMsg.close());
		Tag operation = new Tag("input");
                operation.addAttribute("type","hidden");
                operation.addAttribute("name","destination_servlet_operation");
                operation.addAttribute("value",OPERATION_ADD);
        sb.append(operation.close());

        Tag applMsg = new Tag("input");
        applMsg.addAttribute("type","hidden");
        applMsg.addAttribute("name",DELETE_MEMBER_MESSAGE);
        applMsg.addAttribute("value",messages.getMessage(NO_DELETE_MSG));
        sb.append(applMsg.close());

		// On this list the role_dn field carries the next entitlement number, not a DN; the same
		// number is stored in the session under ENTITLEMENT_NUMBER.
		Tag orgRoleDN = new Tag("input");
		orgRoleDN.addAttribute("type", "hidden");
		orgRoleDN.addAttribute("name", "role_dn");
		orgRoleDN.addAttribute("value", nextEntNo);
		sb.append(orgRoleDN.close());
		
		session.setAttribute(ENTITLEMENT_NUMBER,nextEntNo);
		
		Tag destination = new Tag("input");
		destination.addAttribute("type", "hidden");
		destination.addAttribute("name", "destination_servlet");
		destination.addAttribute("value", "provisioning_policy_mgr");
		sb.append(destination.close());
	
		Input tabHiddenInput1 = new Input("hidden", TAB_SELECTED, null);
        sb.append(tabHiddenInput1.toString());
        Input tabHiddenInput2 = new Input("hidden", CURRENT_TAB, USER_LIST);
        sb.append(tabHiddenInput2.toString());

        // render given entitlements in the policy
        Iterator it = new HashSet(0).iterator();
		// Without read or write rights on entitlements, the empty iterator leaves the list body
		// with no rows.
		if (isWritableAttr(attrRights, POLICY_ENTITLEMENT_ATTR) || isReadOnlyAttr(attrRights, POLICY_ENTITLEMENT_ATTR)) {
        	it = entitlements.iterator();
       	}
		// Row index, used as the checkbox value and as the entitlement number in the row's detail
		// link.
		int i = 0;
        while (it.hasNext()) {
        	Entitlement policyEntitlement = (Entitlement) it.next();
        	String entNo = new Integer(i).toString();
            String entNoText = (new StringBuffer("Number ")).append(new Integer(i+1).toString()).toString();

		// render entitlement type
		int entType = policyEntitlement.getType();
		// Types other than authorized and required show "Undefined".
		String theEntType = "Undefined";
		if (entType == Entitlement.ENTITLEMENT_TYPE_AUTHORIZED) {
			theEntType = messages.getMessage(ENTITLEMENT_TYPE_AUTHORIZED);
		} else if (entType == Entitlement.ENTITLEMENT_TYPE_REQUIRED) {
			theEntType = messages.getMessage(ENTITLEMENT_TYPE_REQUIRED);
		}

		//entitlement target
		ServiceTarget polTarget = policyEntitlement.getTarget();
		// With no target the name stays "-------", and it also stays so if a service name lookup
		// fails. Service types and host selection policies show the raw target string. The
		// all-services type shows a message, and any other type shows the no-target text.
		String targetName = "-------";
		if (polTarget != null) {
			String targetDN = polTarget.getTargetName();
			long tarType = polTarget.getTargetType();
			if (tarType == ServiceTarget.TYPE_SERVICE_NAME) {
				try {
					targetName = NameUtility.getName(req,  targetDN, "Service");
				} catch (NameUtilityException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createEntitlements", e);
					StandardExceptionParameters.logException(CLASS_NAME, "createEntitlements", e);
				}
			} else if (tarType == ServiceTarget.TYPE_SERVICE_TYPE) {
				targetName = targetDN;
			} else if (tarType == ServiceTarget.TYPE_ALL) {
				targetName = messages.getMessage(ALL_SERVICES);
			}
			else if (tarType == ServiceTarget.TYPE_HOST_SELECTION_POLICY) {
			    targetName = targetDN;
			}
			else {
				targetName = messages.getMessage(NO_TARGET);
			}
		}

		//approval process
		DistinguishedName dName = policyEntitlement.getProcessDN();
		// The workflow name is resolved through ProvisioningPolicyWFDefListServlet. A missing
		// process DN, a null name or an empty name all show the no-workflow message.
		String processName = ""; //approval
		if (dName != null) {
			String wfdn = dName.getAsString();
			processName = ProvisioningPolicyWFDefListServlet.getWFDefName(session, wfdn);
			if (processName == null || processName.equals("")) {
				processName = messages.getMessage(MSG_NO_WORKFLOW);
			}
		}
		else {
			processName = messages.getMessage(MSG_NO_WORKFLOW);
		}

		// selection checkbox for deleting the entitlement
		Tag row = new Tag("row");
		sb.append(row.open());
		Tag action = new Tag("action");
		sb.append(action.open());
		input = new Tag("input");
		input.addAttribute("type", "checkbox");
		input.addAttribute("name", USER_LIST_CHECK_BOX_NAME);
		// The checkbox value is the row index, not a DN, so the delete request identifies
		// entitlements by their position in the list.
		input.addAttribute("value", new Integer(i).toString());
		sb.append(input.open(true));
		sb.append(action.close());
        Tag data1 = new Tag("data");
	    sb.append(data1.open());
		String escTargetName = TextUtility.escapeSpecialCharacters(targetName);
		Tag a1 = new Tag("a", escTargetName);
		// Overwritten for every row, so after rendering the session holds the last row's target
		// name.
		session.setAttribute(TARGET_NAME, escTargetName); //set target name
        // The target link opens the entitlement modify pop-up for this row's index, with an empty
        // final argument.
        StringBuffer hrefBuf = new StringBuffer();
        hrefBuf.append(JS_GET_ROLE_DETAIL);
        hrefBuf.append("provisioning_policy_entitlement");
        hrefBuf.append("','");
        hrefBuf.append(entNo);
        hrefBuf.append("','");
        hrefBuf.append(OPERATION_MODIFY);
        hrefBuf.append("','");
        hrefBuf.append(
                      "')");
        a1.addAttribute("href", hrefBuf.toString());
		sb.append(a1.toString());
		sb.append(data1.close());

        Tag data2 = new Tag("data", theEntType);
        sb.append(data2.toString());
        Tag data3 = new Tag("data", TextUtility.escapeSpecialCharacters(processName));
        sb.append(data3.toString());

        sb.append(row.close());
		i = i +1;
        }

    	sb.append (listBody.close());
	    sb.append(list.close());
	    
	    sb.append (form.close());
   }

    /**
     * render tabs for tabbed pages
     */
    protected void RenderTabs(HttpServletRequest req, StringBuffer sb, String strTab, I18NMessage labels) {
        // start with tabPolicyInfo
		Tag tabPolicyInfo = new Tag("tab");
		// The selected tab gets selected="true" and a null URL. The other two get
		// switchToSelectedTabs links; for example, with the entitlement tab selected, the policy
		// and member tabs are links.
		if (strTab.equals(POLICY_INFO)) {
			tabPolicyInfo.addAttribute("selected", "true");
		}
		sb.append(tabPolicyInfo.open());
			Tag title = new Tag("title", labels.getMessage(POLICY_TAB));
			sb.append(title.toString());
			String policyInfoHref = null;
			if (!strTab.equals(POLICY_INFO)) {
				policyInfoHref= SWITCH_TO_SELECTED_TAB + "provisioning_policy_mgr" + "','" + POLICY_INFO + "')";
            }

		    Tag urlPolicyInfo = new Tag("url", policyInfoHref);
			sb.append(urlPolicyInfo.toString());
		sb.append(tabPolicyInfo.close());

        // add tabServiceList
		Tag tabServiceList = new Tag("tab");
		if (strTab.equals(USER_LIST)) {
			tabServiceList.addAttribute("selected", "true");
		}
		sb.append(tabServiceList.open());
			Tag title2 = new Tag("title", labels.getMessage(MEMBERSHIP_TAB));
			sb.append(title2.toString());
			String serviceListHref = null;
        	if (!strTab.equals(USER_LIST)) {
            	serviceListHref= SWITCH_TO_SELECTED_TAB + "provisioning_policy_mgr" + "','" + USER_LIST + "')";
        	}
    	    Tag urlServiceList = new Tag("url", serviceListHref);
			sb.append(urlServiceList.toString());
		sb.append(tabServiceList.close());

        // add tabEntitlement
		Tag tabEntitlement = new Tag("tab");
		if (strTab.equals(ENTITLEMENTS)) {
			tabEntitlement.addAttribute("selected", "true");
		}
		sb.append(tabEntitlement.open());
		    Tag title3 = new Tag("title", labels.getMessage(ENTITLEMENT_TAB));
			sb.append(title3.toString());
			String entitlementHref = null;
        	if (!strTab.equals(ENTITLEMENTS)) {
				entitlementHref= SWITCH_TO_SELECTED_TAB + "provisioning_policy_mgr" + "','" + ENTITLEMENTS + "')";
            }

		    Tag urlEntitlements = new Tag("url", entitlementHref);
			sb.append(urlEntitlements.toString());
		sb.append(tabEntitlement.close());
    }

    /**
    * The path of the policy's page, which its preview carries back to that page on Done; none
    * when the request has none (the list's delete preview), so the page falls back on its own.
    */
    static String getPathParams(HttpServletRequest req, String separator) {
        // Each present parameter adds the separator, its name and its URL-encoded value. For
        // example, path "a b" with separator "&" and no finalPath gives "&path=a+b".
        return (req.getParameter("path") == null ? "" : separator + "path=" + URLEncoder.encode(req.getParameter("path")))
            + (req.getParameter("finalPath") == null ? "" : separator + "finalPath=" + URLEncoder.encode(req.getParameter("finalPath")));
    }

    /**
    * Create a form to be viewed by a user requesting a policy modification.
    */
    protected String createSchedulePage(HttpServletRequest req, String policyName) {
        // The working policy is read only to choose the draft or normal cue text.
        HttpSession session = req.getSession(false);
        ProvisioningPolicy policy = (ProvisioningPolicy)session.getAttribute(NEW_PROV_POL);

        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        String path = req.getParameter("path");
        String finalPath = req.getParameter("finalPath");
        StringBuffer sb = new StringBuffer("");
	// Submit posts commit_modify to this servlet, where service calls addmodifyPolicy with the
	// chosen date and enforcement option.
	StringBuffer jsBuf = new StringBuffer();
    	jsBuf.append(JS_SUBMIT);
    	jsBuf.append("provisioning_policy_mgr");
    	jsBuf.append("','");
	jsBuf.append(OPERATION_COMMIT_MODIFY);
    	jsBuf.append("')");

		// build the JSP page
        Tag page = new Tag("page");
        page.addAttribute("name", "PAGE_NAME");
        sb.append(page.open());

            Tag head = new Tag("head");
            sb.append(head.open());
                Tag tagPathInfo = new Tag("pathInfo");
				tagPathInfo.addAttribute("dir",I18NMessage.getLanguageDirection(labels));
                sb.append(tagPathInfo.open());
                // The path includes the policy name, and the final path element is the schedule
                // step text.
                String pathText = unescapePercent20(Path.getPath(labels, true, path, finalPath, policyName));
                Tag tagPath = new Tag("path", pathText);
                sb.append(tagPath.toString());
                Tag pathFinal = new Tag("finalPath",
						messages.getMessage(FINAL_PATH_MODIFY_SCHEDULE));
                sb.append(pathFinal.toString());
                sb.append(tagPathInfo.close());
            sb.append(head.close());
            Tag body = new Tag("body");
                sb.append(body.open());
					Tag cue;
					//tailored cue text for draft policy
					if (policy != null && policy.isDraft()) {
						// A draft gets its own schedule cue; a missing policy falls back to the
						// normal cue.
						cue = new Tag("cue", messages.getMessage(DRAFT_MODIFY_SCHEDULE_CUE_KEY));
					}
					else{
						cue = new Tag("cue", messages.getMessage(MODIFY_PROVISIONING_CUE_KEY));
					}
       	    	sb.append(cue.toString());
            sb.append(HelpUtil.constructHelpIcon(
                    getServletConfig().getServletContext(), req, "PROVISIONING_POLICIES_ADD_SCHEDULE"));

	    	Tag form = new Tag("form");
		    	form.addAttribute(SUBMIT_BUTTON,"false");
				form.addAttribute(RESET_BUTTON,"true");
	    	sb.append(form.open());
				Tag buttonSubmit = new Tag("button");
		        	    sb.append(buttonSubmit.open());
				        Tag url1 = new Tag("url", jsBuf.toString());
					        sb.append(url1.toString());
				        Tag alt1 = new Tag("alt", messages.getMessage(BUTTON_SUBMIT_ALT));
					        sb.append(alt1.toString());
				        Tag image1 = new Tag("image", BUTTON_SUBMIT_IMG);
					        sb.append(image1.toString());
			            sb.append(buttonSubmit.close());

		    	
		    // cancel returns to the draft pre-detail screen when the commit came from it
		    String fromPreDetailScreen = req.getParameter(DRAFT_COMMIT_FROM_PREDETAIL_SCREEN_FLAG);
		    String cancelHref;
		    if (fromPreDetailScreen != null && fromPreDetailScreen.equals(TRUE)) {
		    	cancelHref = CANCEL_COMMIT_DRAFT_BUTTON_URL;
		    }
			else {
				cancelHref = JS_CANCEL + "provisioning_policy_mgr" + "')";
			}

                    Tag buttonCancel = new Tag("button");
                        sb.append(buttonCancel.open());
                            Tag url3 = new Tag("url", cancelHref);
                            sb.append(url3.toString());
                            Tag alt3 = new Tag("alt", labels.getMessage("cancelAlt"));
                            sb.append(alt3.toString());
                            Tag image3 = new Tag("image", BUTTON_CANCEL_IMG);
                            sb.append(image3.toString());
                        sb.append(buttonCancel.close());
					Tag formElement = new Tag("formElement");
		    			formElement.addAttribute("label", labels.getMessage(EFFECTIVE_DATE_LABEL_KEY));
		    			sb.append(formElement.open());
	    			// The date input is named EFFECTIVE so that DateCollector in addmodifyPolicy
	    			// finds it; a schedule value is required.
	    			ClientDateInput dateInput = new ClientDateInput(locale, req);
		        		dateInput.setName(EFFECTIVE);
                		dateInput.setIsScheduleRequired(true);
		        	String dateInputString = dateInput.toString();
	            	sb.append(dateInputString);
		    	sb.append(formElement.close());

			//enforcement option
	            	formElement = new Tag("formElement");
		        	formElement.addAttribute("label", labels.getMessage(ENFORCEMENT_LABEL));
	            	sb.append(formElement.open());

		    	// When adding, changes-only is disabled and entire-policy is checked, since a new
		    	// policy has no earlier version. Otherwise changes-only is checked.
		    	Boolean addProPol = (Boolean)session.getAttribute(ADD_PROVISIONING_POLICY);
			    Tag input = new Tag("input");
		    	        input.addAttribute("name",ENFORCEMENT_OPTION_RADIO_BUTTON);
			            input.addAttribute("type","radio");

		    	if (addProPol != null && addProPol.booleanValue() == true) {
		                    input.addAttribute("disabled","true");
		            }
			    else {
		                   input.addAttribute("checked","true");
					}

			    input.addAttribute("value",OPERATION_ENFORCE_CHANGES_ONLY);
			    sb.append(input.open(true));


				Tag quote = new Tag("quote");
			    	sb.append(quote.open());
			    	sb.append(labels.getMessage(ENFORCE_CHANGES_ONLY_LABEL));
			    	sb.append(quote.close());


				    input = new Tag("input");
	    	        input.addAttribute("name",ENFORCEMENT_OPTION_RADIO_BUTTON);
		            input.addAttribute("type","radio");

		    	if (addProPol != null && addProPol.booleanValue() == true) {
		                    input.addAttribute("checked","true");
                    }
				input.addAttribute("value",OPERATION_ENFORCE_ENTIRE_POLICY);
				sb.append(input.open(true));

					quote = new Tag("quote");
			        	sb.append(quote.open());
			        	sb.append(labels.getMessage(ENFORCE_ENTIRE_POLICY_LABEL));
			        	sb.append(quote.close());


			    sb.append(formElement.close());

		    sb.append(form.close());
                sb.append (body.close());
            sb.append (page.close());



        return sb.toString();
    }

    /**
     * Create Page for Member deletion confirmation
     */
    protected String createMemberDelConfirmPage(HttpServletRequest req, HttpSession session, String policyName, String policyDN) {
    	// Lists every member checked across all pages, with OK posting the delete operation and
    	// Cancel returning to this servlet.
    	String path = req.getParameter("path");
    	String finalPath = req.getParameter("finalPath");
    	Locale locale = getLocale(req);
    	I18NMessage labels = new I18NMessage(locale, "Labels");
    	I18NMessage messages = new I18NMessage(locale, "Messages");
    	// The path for this page includes the policy name.
    	String pathText = Path.getPath(labels, path, finalPath, policyName);
		setAbortURL(req, "provisioning_policy_mgr");
    	
    	StringBuffer sb = new StringBuffer("");
		// build the JSP page
	    Tag page = new Tag("page");
        sb.append(page.open());
            Tag head = new Tag("head");
            sb.append(head.open());
            	Tag pathInfo = new Tag("pathInfo");
				pathInfo.addAttribute("dir",I18NMessage.getLanguageDirection(labels));
                sb.append(pathInfo.open());
                Tag thePath = new Tag("path", pathText);
                sb.append(thePath.toString());
				Tag pathFinal = new Tag("finalPath",
		                        messages.getMessage(DELETE_MEMBER_FINAL_PATH_KEY));
                sb.append(pathFinal.toString());

                sb.append(pathInfo.close());
            sb.append(head.close());
            Tag body = new Tag("body");
                sb.append(body.open());

		String cueText = messages.getMessage(MEMBER_DELETE_CONFIRM_CUE);
   	    Tag cue = new Tag("cue", cueText);
        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(
                getServletConfig().getServletContext(), req, "PROVISIONING_POLICIES_ADD_MEMBERSHIPTAB_DELETE"));

       	// OK submits the delete operation with the escaped path values. service then removes the
       	// posted members from the session policy.
       	String cancelHref = JS_CANCEL + "provisioning_policy_mgr" + "')";
        StringBuffer jsSubmit = new StringBuffer();
        jsSubmit.append(JS_SUBMIT_UNIT);
        jsSubmit.append("provisioning_policy_mgr");
        jsSubmit.append("','");
        jsSubmit.append(OPERATION_DELETE);			//operation = "delete"
		jsSubmit.append("','");
        jsSubmit.append(escapeUnicodeInJS(path));
        jsSubmit.append("','");
        jsSubmit.append(escapeUnicodeInJS(finalPath));
        jsSubmit.append("')");

        Tag form = new Tag("form");
        form.addAttribute(SUBMIT_BUTTON,"false");
        form.addAttribute(RESET_BUTTON,"true");
		sb.append(form.open());

		Tag list = new Tag("list");
        	list.addAttribute("dataCols","2");
	        list.addAttribute("actionCols","1");
		sb.append(list.open());

		Tag listHeader = new Tag("listHeader");
            listHeader.addAttribute("noAbort","true");
            sb.append(listHeader.open());

		// render the Ok button
        	Tag buttonSubmit = new Tag("button");
	        	sb.append(buttonSubmit.open());
				Tag url1 = new Tag("url", jsSubmit.toString());
	            sb.append(url1.toString());
                Tag alt1 = new Tag("alt", messages.getMessage(BUTTON_SUBMIT_ALT));
	            sb.append(alt1.toString());
				Tag image1 = new Tag("image", BUTTON_SUBMIT_IMG);
	            sb.append(image1.toString());
			sb.append(buttonSubmit.close());

			//render the Cancel button
            Tag buttonCancel = new Tag("button");
                sb.append(buttonCancel.open());
                    Tag url2 = new Tag("url", cancelHref);
	                sb.append(url2.toString());
			        Tag alt2 = new Tag("alt", messages.getMessage(BUTTON_CANCEL_ALT));
		            sb.append(alt2.toString());
			        Tag image2 = new Tag("image", BUTTON_CANCEL_IMG);
			        sb.append(image2.toString());
	            sb.append(buttonCancel.close());

			//colHeaders
			Tag colHeader2 = new Tag("colHeader", labels.getMessage("name"));
			colHeader2.addAttribute("sort","anchor");
			sb.append(colHeader2.toString());

			Tag colHeader3 = new Tag("colHeader", labels.getMessage("type"));
			colHeader3.addAttribute("sort","text");
	            sb.append(colHeader3.toString());
		sb.append(listHeader.close());
        // accumulate selected user (role) DNs from all pages stored in the session
        Tag listBody = new Tag("listBody");
		sb.append(listBody.open());

        // keep the user list tab selected
        Input tabHiddenInput1 = new Input("hidden", TAB_SELECTED, USER_LIST);
            sb.append(tabHiddenInput1.toString());

        // The total selection spans every page visited, not just the current one.
        Object[] checkedDNS = MultiSelectUtility.getTotalSelection(req, USER_LIST_CHECK_BOX_NAME);
        String[] checkedRoleDNs = new String[checkedDNS.length];
        for (int i=0; i<checkedDNS.length; i++) {
			checkedRoleDNs[i] = (String)checkedDNS[i];
        }

        // Sentinel values are shown with their type messages; any other value is treated as a role
        // DN and its name is looked up, keeping "Undefined" if lookup fails.
        for (int i=0; i<checkedRoleDNs.length; i++) {
        	String membershipName = "Undefined";
        	String memType = messages.getMessage(MEMBERSHIP_ORG_ROLE_TYPE);
			if (checkedRoleDNs[i].equals("All Person")) {
				memType = messages.getMessage("provisioningMemberTypeAllPerson");
				membershipName =memType;
			} else if (checkedRoleDNs[i].equals("Others")) {
				memType = messages.getMessage("provisioningMemberTypeOthers") ;
			   	membershipName = memType;
				} else {
				try {
					membershipName = NameUtility.getName(req, checkedRoleDNs[i], "Role");
				} catch (NameUtilityException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createMemberDelConfirmPage", e);
					StandardExceptionParameters.logException(CLASS_NAME, "createMemberDelConfirmPage", e);
				}
			}

			// Each selection is re-posted as a hidden field under the checkbox name, which
			// removeMemberFromCollection reads as request parameter values.
			Tag input = new Tag("input");
            input.addAttribute("type", "hidden");
		    input.addAttribute("name", USER_LIST_CHECK_BOX_NAME);
			input.addAttribute("value", checkedRoleDNs[i]);
            sb.append(input.open(true));

			Tag row = new Tag("row");
			sb.append(row.open());

			Tag data1 = new Tag("data", TextUtility.escapeSpecialCharacters(membershipName));
				sb.append(data1.toString());

			Tag data2 = new Tag("data", memType);
		    sb.append(data2.toString());
			
			sb.append(row.close());
        }

		sb.append(listBody.close());
		sb.append(list.close());
		sb.append(form.close());

        sb.append(body.close());
        sb.append(page.close());
        return sb.toString();
    }

    /**
     * Create a collection for current page (with regard to paging)
     */
    private Collection getCollectionPage(HttpServletRequest req, Collection collection) throws IOException {
	// Pages the collection by position using the configured page size.
	int maxPageSize = SearchUtility.getPageSize();
	int resultSize = collection.size();
	
	// when number of results exceeeds max page size we need to make subset of this result
	if (resultSize <= maxPageSize) {
	    // A collection that fits in one page is returned as the same object, not a copy.
	    return collection;
	} else {
            Collection pageCollection = new Vector();
                
			// determine current page
			int pageNo = SearchUtility.getRequestedPageNo(req);
	        // A page number below 1 yields the first page.
	        if (pageNo < 1) {
				Iterator it = collection.iterator();
				// no page requested so create first page of subset
		        for (int i=0; it.hasNext() && i<maxPageSize; i++) {
                    pageCollection.add(it.next());
                }
				return pageCollection;
			} else {
				// page requested so create specified page of subset
                Iterator it = collection.iterator();
				int i = 0;
					// Positions from index up to, but not including, stop are kept. For example,
					// with page size 10, 25 items and page 3, positions 20 to 24 give five items.
					int index = (pageNo -1) * maxPageSize;
	            	int stop =  pageNo * maxPageSize;

					while (it.hasNext()) {
                	Object item = it.next();
	            	if (i >= index && i < stop) {
				pageCollection.add(item);

			// Returns as soon as a full page is collected, without iterating the remaining items.
			if ((resultSize == i) || (pageCollection.size() == maxPageSize)) {
			        return pageCollection;
				}
	            }
	            i++;
	        }
			return pageCollection;
			}
		}
    }

    /**
     * Number of member pages for the policy
     */
    private int getMemberPageCount(ProvisioningPolicy policy) throws IOException {
		// Number of member pages, by rounded-up division of the member count by the page size.
		int pageCount = 0;
    	int collectionSize = 0;
    	Collection collection = policy.getMemberships();
		if (collection != null && !collection.isEmpty()) {
			collectionSize = collection.size();
			int maxPageSize = SearchUtility.getPageSize();
			// For example, 25 members with page size 10 give 2 full pages plus a remainder, so 3
			// pages.
			pageCount = collectionSize/maxPageSize;

			if (collectionSize%maxPageSize > 0) {
	            pageCount ++;
            }
				return pageCount;
		}
		// Reached only for a null or empty membership collection, where collectionSize is still 0.
		return collectionSize;
    }
    
    /**
     * Returns the policy being edited from the session, or loads it and
     * stores it together with a copy of the original in the session.
     */
    protected ProvisioningPolicy getPolicy(HttpServletRequest req, String parentDN,String currentPolicy_dn) 
		throws AppProcessingException, java.io.IOException {

		// The session must already exist; the caller has already checked it.
		HttpSession session = req.getSession(false);
        ProvisioningPolicy policy = (ProvisioningPolicy)session.getAttribute(NEW_PROV_POL);
       String uiContext = UIContext.getUIContext(req);
       String selectedUnitDN = null;
       String policyContainerDN = null;

		// An existing working policy is returned without looking at currentPolicy_dn, so the
		// session keeps the same policy until the NEW_PROV_POL entry is replaced.
		if (policy != null) {
			return policy;
		} else {


		try {
			// Reads the policy through a managed object built from the platform context, the
			// session subject and the DN.
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject)session.getAttribute("subject");
	
			// Now we have the subject, we need to create the new ProvisioningPolicyMO instance which will
			// represent the policy.
	        ProvisioningPolicyMO policyMO = new ProvisioningPolicyMO(platform, subject, new DistinguishedName(currentPolicy_dn));
	
			// set the value object component of the MO
			com.ibm.itim.apps.policy.ProvisioningPolicy policyVO = policyMO.getData();
			// Converts the application value object into the data-model ProvisioningPolicy that
			// the rest of the servlet edits.
			ProvisioningPolicyMapper mapper = new ProvisioningPolicyMapper();
			policy = mapper.create(policyVO);
            // When the user arrived from a search, the navigation selection is set to the policy's
            // container and organization, so getParentDN matches the policy.
            if (uiContext != null && uiContext.equals("search")) {// coming from a search, so set the navigation context
				OrganizationalContainerMO containerPO = policyMO.getContainer();
				String containerDN = containerPO.getDistinguishedName().getAsString();
				OrganizationalContainerMO organizationPO = policyMO.getOrganization();
				String orgDN = organizationPO.getDistinguishedName().getAsString();
				NavigationHelper.setSelectedBusinessUnit(req, containerDN);
				NavigationHelper.setSelectedOrganization(req, orgDN);
            }

			if (policy != null) {
				// The loaded policy becomes the working copy, and a field-by-field copy is kept as
				// PROV_POL, the baseline that isPolicyChanged compares against.
				ProvisioningPolicy newPolicy = cloneProvPolicy(policy);
                session.setAttribute(NEW_PROV_POL, policy);
				session.setAttribute(PROV_POL, newPolicy);
			}
			return policy;
        }
        // catch AppException
        catch (ApplicationException appex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPolicy", appex);
            StandardExceptionParameters.logException(CLASS_NAME, "getPolicy", appex);
            // Every failure, whether an application error or any other exception, leaves as an
            // AppProcessingException carrying the original message.
            throw new AppProcessingException(appex.getMessage());
        }
        // catch everything else
        catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPolicy", e);
            StandardExceptionParameters.logException(CLASS_NAME, "getPolicy", e);
            throw new AppProcessingException(e.getMessage());
        }
	}
	}
    
    /**
     * Copies the name, caption, description, status, priority, scope, keywords, memberships and
     * entitlements into a new policy. The DN, the original DN and the draft state are not set on
     * the copy.
     */
    private ProvisioningPolicy cloneProvPolicy(ProvisioningPolicy policy) {
    	ProvisioningPolicy newPolicy = new ProvisioningPolicy();
    	newPolicy.setName(policy.getName());
    	newPolicy.setCaption(policy.getCaption());
    	newPolicy.setDescription(policy.getDescription());
    	newPolicy.setEnabled(policy.isEnabled());
    	newPolicy.setPriority(policy.getPriority());
    	newPolicy.setScope(policy.getScope());
    	newPolicy.setKeywords(policy.getKeywords());
    	newPolicy.setMemberships(policy.getMemberships());
    	newPolicy.setEntitlements(policy.getEntitlements());
    	return newPolicy;
	}

    /** 
     * Applies the policy tab fields to the policy in the session; returns false if the priority is invalid
     **/
    private boolean setDetailChangeToPolicyInfo(HttpServletRequest req, HttpSession session) throws javax.servlet.ServletException, java.io.IOException, java.lang.NumberFormatException {
			// Reads the session working policy and rights map; both must have been stored by an
			// earlier request.
			ProvisioningPolicy newPolicy = (ProvisioningPolicy)session.getAttribute(NEW_PROV_POL);
			Map attrRights = (Map) session.getAttribute(ATTR_RIGHTS_MAPS);
			Boolean addProPol = (Boolean)session.getAttribute(ADD_PROVISIONING_POLICY);
			
			boolean isdetailChangeComplete = true;
			boolean polEnabled= true;
            String polCommonName = req.getParameter(POL_NAME);
			String caption = req.getParameter(POL_CAPTION);
	        String polDescription = req.getParameter(POL_DESCRIPTION);
            String polKeywords = req.getParameter(POL_KEYWORDS);
			String scope = req.getParameter(POL_SCOPE); //scope

			try {
				// Priority is applied only with write rights. When adding, any positive value is
				// set; when modifying, it is set only if it differs and is positive. Non-positive
				// values are left for isPolicyComplete to report.
				if (isWritableAttr(attrRights, POLICY_PRIORITY_ATTR)) {
					// A missing or non-numeric priority throws NumberFormatException, which is
					// caught below and turned into the invalid-priority flag.
					int polPriority = new Integer(req.getParameter(POL_PRIORITY)).intValue();
					if (addProPol != null && addProPol.booleanValue() == true) {
		                if (polPriority > 0) {
        		            newPolicy.setPriority(polPriority);
					}
					}
			    	else if (newPolicy.getPriority() != polPriority && polPriority > 0) {
						newPolicy.setPriority(polPriority);
					}
				}
		        }catch(NumberFormatException ne){
					// An unparsable priority marks the request invalid, and the other fields are
					// still applied.
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setDetailChangeToPolicyInfo", ne);
					StandardExceptionParameters.logException(CLASS_NAME, "setDetailChangeToPolicyInfo", ne);
					isdetailChangeComplete = false;
					req.setAttribute(REQ_PRIORITY_INVALID, "true");
		        }
	        // Each text field is copied only if it differs from the policy's current value and the
	        // user may write that attribute.
	        if (!newPolicy.getName().equals(polCommonName) &&
					isWritableAttr(attrRights, POLICY_NAME_ATTR)) {
	            newPolicy.setName(polCommonName);
			}

        if (!newPolicy.getCaption().equals(caption) &&
				isWritableAttr(attrRights, POLICY_CAPTION_ATTR)){
			newPolicy.setCaption(caption);
		}

                //scope
            int newPolScope = newPolicy.getScope();
            // The stored scope is converted to its radio value, so a posted value equal to it is
            // treated as unchanged.
            String polScope = null;
            if (newPolScope == ScopedPolicy.ONELEVEL_SCOPE){
				polScope = "single_scope";
            }else{
                polScope = "subtree_scope";
            }

			// Any posted scope other than "single_scope" sets subtree scope.
			if (!scope.equals (polScope) &&
					isWritableAttr(attrRights, POLICY_SCOPE_ATTR)) {
		        if (scope.equals ("single_scope")){
                    newPolicy.setScope (ScopedPolicy.ONELEVEL_SCOPE);
		        }else{
                    newPolicy.setScope (ScopedPolicy.SUBTREE_SCOPE);
				}
			}

			if (!newPolicy.getDescription().equals(polDescription) &&
					isWritableAttr(attrRights, POLICY_DESC_ATTR)) {
				newPolicy.setDescription(polDescription);
			}
            if (!newPolicy.getKeywords().equals(polKeywords) &&
				isWritableAttr(attrRights, POLICY_KEYWORDS_ATTR)) {
                newPolicy.setKeywords(polKeywords);
            }

                                               // set policy disable or enable change
                String enable = req.getParameter(POL_ENABLED);

                // An unchecked or missing status counts as disabled.
                if (enable == null ||
					!enable.equals("true")) {
                    polEnabled = false;
                }

                if ((newPolicy.isEnabled() != polEnabled) &&
						isWritableAttr(attrRights, POLICY_STATUS_ATTR)) {
                        newPolicy.setEnabled(polEnabled);
                }


       // The result is false only after a priority parse failure; the name, member and entitlement
       // checks happen later in isPolicyComplete.
       return isdetailChangeComplete;
	}
	
	 
    /**
     *  setMembershipToPolicy
     */
    protected void setMembershipToPolicy(HttpServletRequest req, HttpSession session, Collection newMembers)
		throws javax.servlet.ServletException, java.io.IOException {

    	// Replaces the working policy's membership collection in the session.
    	ProvisioningPolicy newPolicy = (ProvisioningPolicy) session.getAttribute(NEW_PROV_POL);
    	newPolicy.setMemberships(newMembers);
    }
    
    /**
     * getNewMemberships
     */
    protected Collection getNewMemberships(HttpServletRequest req, HttpSession session)
		throws javax.servlet.ServletException, java.io.IOException {

		// The member_type parameter decides the kind of membership to add.
		String memberType = req.getParameter("member_type");

		ProvisioningPolicy policy = (ProvisioningPolicy) session.getAttribute(NEW_PROV_POL);
		Collection oldMemships = policy.getMemberships();

		Collection newMemberships =  new ArrayList();

		// "All Person" adds one type 2 membership named with the localized message.
		if ((memberType != null) && (memberType.equals("All Person"))) {
			I18NMessage messages = new I18NMessage(getLocale(req),"Messages");
			String allPerson =  messages.getMessage("provisioningMemberTypeAllPerson") ;
				Membership member = new Membership(2L, allPerson);
    	    newMemberships.add(member);
		} else if ((memberType != null) && (memberType.equals("Others"))) {
			// "Others" adds one type 4 membership named with the literal parameter value.
			I18NMessage messages = new I18NMessage(getLocale(req),"Messages");
			messages.getMessage("provisioningMemberTypeOthers") ;
				Membership member = new Membership(4L, memberType);
    	    newMemberships.add(member);
		} else {
        	// Otherwise each role DN selected across pages under "role_dn" becomes a type 3
        	// membership, and that selection is cleared from the session afterwards.
        	Object[] roleDNFromMultiSelect = MultiSelectUtility.getTotalSelection(req,"role_dn");
            for (int i=0; i<roleDNFromMultiSelect.length; i++){
            	Membership member = new Membership(3L,(String)roleDNFromMultiSelect[i]);
    	    	newMemberships.add(member);
            }

                //remove cached info in MultiSelectUtility
            MultiSelectUtility.removeFromSession(req,"role_dn");
        }

		// The new memberships are combined with the existing ones by
		// PolicyManagementUtil.mergeMemberships, and the result becomes the policy's membership
		// collection.
		Collection newCollection = PolicyManagementUtil.mergeMemberships(oldMemships,newMemberships);
    	return newCollection;
    }

    /**
     * Removes the checked members from the policy in the session
     */
    protected Collection removeMemberFromCollection(HttpServletRequest req, HttpSession session) {
    	// Removes checked members from the working policy's membership collection in place and
    	// returns that same collection.
    	ProvisioningPolicy newPolicy =(ProvisioningPolicy) session.getAttribute(NEW_PROV_POL);

    	// The checkbox values re-posted by the confirmation page identify the members to remove.
    	String[] checkedMemDns = req.getParameterValues(USER_LIST_CHECK_BOX_NAME);
        Collection members = newPolicy.getMemberships();

        // For each checked value, members are compared as DistinguishedName objects, and the first
        // match is removed.
        for (int i=0; i<checkedMemDns.length; i++) {
        	Iterator it = members.iterator();
            while (it.hasNext()) {
            	Membership polMembership = (Membership) it.next();
            	String memDN = polMembership.getMembershipName();
            	//compare as distinguished names
            	if (!((new DistinguishedName(checkedMemDns[i])).equals(new DistinguishedName(memDN)))) continue;

                // A successful removal marks the session so that isPolicyChanged reports a member
                // change.
                try {
        		    it.remove();
	   			 	session.setAttribute(MBR_CHG_ACTION, "true");
				} catch (UnsupportedOperationException e) {
		traceLogger.exception(Level.DEBUG_MIN,
				      CLASS_NAME,
				      "removeMemberFromCollection",
				      e);
            StandardExceptionParameters.logException(
                    CLASS_NAME,
                    "removeMemberFromCollection",
                    e);
                    continue;
                }
                catch (IllegalStateException e) {
		traceLogger.exception(Level.DEBUG_MIN,
				      CLASS_NAME,
				      "removeMemberFromCollection",
				      e);
            StandardExceptionParameters.logException(
                    CLASS_NAME,
                    "removeMemberFromCollection",
                    e);
                    continue;
                }

        		// Stops after one removal for this checked value. A failed removal is logged and
        		// the scan continues with the next member.
        		break;
        	}
         }
		 return members;
    }



    /**
     * Modify a Provisioning Policy
     */
    protected void addmodifyPolicy(HttpServletRequest req, HttpSession session,
		UserAuthInfo userAuthInfo, String org_dn, String bu_dn, String policyDN) 
		throws AppProcessingException, javax.servlet.ServletException, java.io.IOException {

		// Commits the working policy: a draft commit, an addition or a modification, each
		// scheduled at the effective date.
		ProvisioningPolicy newPolicy = (ProvisioningPolicy) session.getAttribute(NEW_PROV_POL);
		Boolean addProPol = (Boolean)session.getAttribute(ADD_PROVISIONING_POLICY);

		// fill in the Policy parameters
        DateCollector dateCollector = new DateCollector(req, EFFECTIVE);
        // The effective date from the schedule page is converted to server time.
        Date localDate = dateCollector.getServerDate(req);

		// work with the ProvisionPolicyManager EJB to change the Policy
    	 ProvisioningPolicyManager policyMgr = null;

		// container DN will be org or bu
    	DistinguishedName containerDName = new DistinguishedName (org_dn);
		// use bu if not null
		if (bu_dn != null && !bu_dn.equals("")) {
			// A non-empty business unit becomes the container; otherwise the organization is used.
			containerDName = new DistinguishedName(bu_dn);
		}


	        try {
              // A manager bean is created for this call and removed in the finally block whatever
              // happens.
              ProvisioningPolicyManagerHome policyHome = (ProvisioningPolicyManagerHome)EJBFactory.getHome(PROVISIONINGPOLICYMGRHOME,
					 ProvisioningPolicyManagerHome.class);
	                policyMgr = policyHome.create();

	            Subject subject = (Subject) session.getAttribute("subject");
	            // The signed token comes from the subject stored in the session at logon.
	            AuthenticationObject signedToken =  AuthenticationObjectExtractor.getAuthenticationObject(subject);
                /**
                 * handle the case to commit Draft Policy
                 */
                if (newPolicy.isDraft()) {
		    // For a draft the enforcement choice decides the call. Changes-only commits the draft
		    // into the container, and anything else enforces the whole policy under a compound DN
		    // of the organization plus the business unit.
		    String enforcement_option = req.getParameter(ENFORCEMENT_OPTION_RADIO_BUTTON);
		    

                    /**
                     * check the enforcement_option, whether to enforce changes only or entire_policy
                     */
		    CompoundDN compoundDN = new CompoundDN(new DistinguishedName(org_dn));
		    // The business unit is appended only when it is not null.
		    if(bu_dn != null) 
			  compoundDN.append(new DistinguishedName(bu_dn));
		
                    if (enforcement_option.equalsIgnoreCase(OPERATION_ENFORCE_CHANGES_ONLY)) //commit changes only
		      policyMgr.commitDraftPolicy(signedToken,
                                                          containerDName,
                                                          newPolicy, localDate);
                    else //enforce entire policy
				policyMgr.enforceEntirePolicy(signedToken,
                                                          compoundDN,
                                                          newPolicy, localDate);
		    
                    traceLogger.text(Level.DEBUG_MIN,
                                             CLASS_NAME,
                                             "addmodifyPolicy",
                                             (new StringBuffer())
                                             .append("User ")
                                             .append(signedToken.getUserId())
                                             .append(" scheduled draft policy commit, Name-->")
                                             .append(newPolicy.getName()).toString());
                                                      
                }
                
                else {  //commit new policy or modified policy	
                	// When adding, the session add flag is set to false before the bean call, and
                	// the policy is then added to the container.
                	if (addProPol != null && addProPol.booleanValue() == true) {
						session.setAttribute(ADD_PROVISIONING_POLICY, new Boolean(false));
						policyMgr.addPolicy(signedToken, containerDName, newPolicy, localDate);
                    	traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "addmodifyPolicy",
							(new StringBuffer()).append("User ").append(userAuthInfo.getUserID()).append(
							    " scheduled provisioning policy addition, Name-->").append
							    (newPolicy.getName()).toString());
			}
			else {
			    // Modification follows the same enforcement rule as a draft: changes-only modifies
			    // in the container, and anything else enforces the entire policy under the
			    // compound DN.
			    String enforcement_option = req.getParameter(ENFORCEMENT_OPTION_RADIO_BUTTON);

                            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "addmodifyPolicy",
                                             (new StringBuffer()).append("before modify policy : ")
                                             .append(newPolicy.toString()).toString());
                            
                            if (enforcement_option.equalsIgnoreCase(OPERATION_ENFORCE_CHANGES_ONLY)) //modify to changes only
						policyMgr.modifyPolicy(signedToken, containerDName, newPolicy, localDate);
				else  {	//enforce entire policy
				    CompoundDN compoundDN =  new CompoundDN(new DistinguishedName(org_dn));
				    if (bu_dn != null) 
					compoundDN.append(new DistinguishedName(bu_dn));
				    policyMgr.enforceEntirePolicy(signedToken, compoundDN, newPolicy, localDate);
				}

				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "addmodifyPolicy",
                                                 (new StringBuffer()).append("User ").append(userAuthInfo.getUserID()).append(
                                                                                    " scheduled provisioning policy modification, Name-->").append
						 (newPolicy.getName()).toString());
			}
                }
		}
		// catch AppException
	    catch (AppProcessingException ae) {
			// AppProcessingException is rethrown as is; service turns it into a list pop-up or a
			// ServletException.
			traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "addmodifyPolicy", ae);
            StandardExceptionParameters.logException(CLASS_NAME, "addmodifyPolicy", ae);
            throw ae;
        }
	    // catch everything else
	        catch(Exception apex) {
			// Any other failure becomes a ServletException, which service's AppProcessingException
			// handlers do not catch.
			traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "addmodifyPolicy", apex);
            StandardExceptionParameters.logException(CLASS_NAME, "addmodifyPolicy", apex);
            throw new ServletException(apex.getMessage());
        }
        finally {
            // A failure while removing the bean is only logged, so it does not hide the outcome of
            // the commit.
            try {
            if (policyMgr != null) policyMgr.remove();
	    }
	        catch (Exception e) {
				traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "addmodifyPolicy", e);
               StandardExceptionParameters.logException(CLASS_NAME, "addmodifyPolicy", e);
            }
	    }
    }

    /**
     * Returns the rights map that decides which policy attributes the user may read or write.
     */
    private Map getAttrRightsForView(HttpSession session, UserAuthInfo userAuthInfo, 
		    String policyDN, String parentDN) {
        // A cached map is reused for the rest of the session while the entry stays set.
        Map attrRights = (Map)session.getAttribute(ATTR_RIGHTS_MAPS);
		if (attrRights != null) {
		return attrRights;
	}

    DistinguishedName policyDName = null;
        // Without a DN, which is the add case, the policy DN passed to the bean is null and only
        // the parent container is used.
        if (policyDN != null && !policyDN.equals("")) {
                //modify case
		policyDName = new DistinguishedName(policyDN);
        }

        DistinguishedName parentDName = new DistinguishedName(parentDN);

    ProvisioningPolicyManager policyMgr = null;
        try {
            ProvisioningPolicyManagerHome policyHome = (ProvisioningPolicyManagerHome)EJBFactory.getHome(
					PROVISIONINGPOLICYMGRHOME, ProvisioningPolicyManagerHome.class);
            policyMgr = policyHome.create();

		    Subject subject = (Subject)session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject (subject);
			// The bean computes the rights for the existing policy or for a new policy in the
			// parent container.
			attrRights = policyMgr.getAttributeRightsForView(signedToken, policyDName, parentDName);

            return attrRights;
    }
        catch(ApplicationException apex){
			// Each listed failure is logged and falls through to the empty map at the end.
			traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "getAttrRightsForView", apex);
            StandardExceptionParameters.logException(CLASS_NAME, "getAttrRightsForView", apex);
    }
    catch(AppProcessingException ape){
			traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "getAttrRightsForView", ape);
           StandardExceptionParameters.logException(CLASS_NAME, "getAttrRightsForView", ape);
    }
    catch(RemoteException rex){
			traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "getAttrRightsForView", rex);
           StandardExceptionParameters.logException(CLASS_NAME, "getAttrRightsForView", rex);
    }
    catch(NamingException nex){
			traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "getAttrRightsForView", nex);
           StandardExceptionParameters.logException(CLASS_NAME, "getAttrRightsForView", nex);
    }
    catch(CreateException cex){
			traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "getAttrRightsForView", cex);
           StandardExceptionParameters.logException(CLASS_NAME, "getAttrRightsForView", cex);
    }
    finally {
        try {
            if (policyMgr != null) policyMgr.remove();
        }
        catch (Exception e) {
			traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "getAttrRightsForView", e);
           StandardExceptionParameters.logException(CLASS_NAME, "getAttrRightsForView", e);
        }
        }
        // The empty map means no rights. service caches it in the session, so later requests reuse
        // it without asking the bean again.
        return new HashMap();
    }

    /**
     * True when the rights string contains "r". A string such as "rw" counts as both readable and
     * writable; a null map or a missing entry gives false.
     */
    protected boolean isReadOnlyAttr(Map attrRights, String attr) {
	        boolean ro = false;
	        if (attrRights != null) {
	        String accessRight = (String)attrRights.get(attr);
		     if (accessRight != null && accessRight.indexOf("r") != -1) {
				ro = true;
		        }
	}

        return ro;
    }

    /**
     * True when the rights string contains "w"; a null map or a missing entry gives false.
     */
    protected boolean isWritableAttr(Map attrRights, String attr) {
        boolean writable = false;
        if (attrRights != null) {
                String accessRight = (String)attrRights.get(attr);
                if (accessRight != null && accessRight.indexOf("w") != -1) {
        writable = true;
            }
        }

        return writable;
    }

    /**
     * Validates the working policy before continuing, previewing, committing or saving. Every
     * check runs, so all failures are flagged together as request attributes for createGeneralTab.
     */
    protected boolean isPolicyComplete(HttpServletRequest req, HttpSession session, String currentTab, String parentDN) {

        ProvisioningPolicy policy = (ProvisioningPolicy)session.getAttribute(NEW_PROV_POL);
		Map attrRights = (Map) session.getAttribute(ATTR_RIGHTS_MAPS);

        Boolean addProPol = (Boolean)session.getAttribute(ADD_PROVISIONING_POLICY);

		boolean isComplete = true;
		Collection members = policy.getMemberships();

		// The name is taken from the posted field when the policy tab was submitted, and from the
		// session policy otherwise.
		String polCommonName = null;
		//policy name
		if (currentTab != null && currentTab.equals(POLICY_INFO)) {
			polCommonName = req.getParameter(POL_NAME);
		} else {
			polCommonName = policy.getName();
		}
		// The name is required when adding, or when the user may write it; a null or empty name
		// fails.
		if ((addProPol != null && addProPol.booleanValue() == true) || isWritableAttr(attrRights, POLICY_NAME_ATTR)) {
			if (polCommonName == null || polCommonName.equals("")) {
				isComplete = false;
				req.setAttribute(REQ_POLICY_NAME_INVALID, "true");
			}
		}

	    //policy priority number
		try {
		// Priority is taken from the post or the session under the same condition, and must be at
		// least 1. For example, "0" fails, and "abc" fails through the NumberFormatException
		// catch.
		int polPriority = -1;

		if ((addProPol != null && addProPol.booleanValue() == true) || isWritableAttr(attrRights, POLICY_PRIORITY_ATTR)) {
            if (currentTab != null && currentTab.equals(POLICY_INFO)) {
                polPriority = new Integer(req.getParameter(POL_PRIORITY)).intValue();
	    	}
	    	else {
				polPriority = policy.getPriority();
			}
			if (polPriority <= 0) {
                isComplete = false;
                req.setAttribute(REQ_PRIORITY_INVALID, "true");
            }
        }
        }catch(NumberFormatException ne){
			traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "isPolicyComplete",  ne);
           StandardExceptionParameters.logException(CLASS_NAME, "isPolicyComplete", ne);
            isComplete = false;
            req.setAttribute(REQ_PRIORITY_INVALID, "true");
        }
        //membership
	if ((addProPol != null && addProPol.booleanValue() == true) || isWritableAttr(attrRights, POLICY_MEMBERSHIP_ATTR)) {
        // At least one member is needed when adding or when memberships are writable.
        if (members.size() == 0) {
            isComplete = false;
            req.setAttribute(REQ_MEMBER_INVALID, "true");
		   }
		}
	    //entitlement
        Collection entitlements = policy.getEntitlements();
		// A null or empty entitlement list fails under the same add-or-writable condition.
		if ((addProPol != null && addProPol.booleanValue() == true) || isWritableAttr(attrRights, POLICY_ENTITLEMENT_ATTR)) {
		if (entitlements == null || entitlements.size() == 0) {
		isComplete = false;
		req.setAttribute(REQ_ENTITLEMENT_INVALID, "true");
		}
		}

		// The scope conflict check runs only when the scope is writable, and it uses the literal
		// form of REQ_SERVICE_SCOPE_CONFLICT.
		if (isWritableAttr(attrRights, POLICY_SCOPE_ATTR) && isScopeEntitlementConfict(session, policy, parentDN)) {
			isComplete = false;
			req.setAttribute("invalid_scope_service", "true");
		 }

		return isComplete;
	}

    /**
     * Only one-level scope can conflict. Each entitlement that targets a service by name is
     * checked, and a service whose parent differs from the policy's container is a conflict.
     */
    private boolean isScopeEntitlementConfict(HttpSession session, ProvisioningPolicy policy, String parentDN) {
        int scope = policy.getScope();
        if (scope == ScopedPolicy.ONELEVEL_SCOPE) {
            ServiceManager manager = null;

            Collection targets = policy.getTargets();
            Iterator it = targets.iterator();
            while (it.hasNext()) {
                ServiceTarget target = (ServiceTarget)it.next();
                long type = target.getTargetType();
                // Service type, all-services and other target types are not checked.
                if (type == ServiceTarget.TYPE_SERVICE_NAME) {
			DistinguishedName pDName = new DistinguishedName(parentDN);
                    String serviceDN = target.getTargetName();
                    try {
                        ServiceManagerHome home = (ServiceManagerHome) EJBFactory.getHome("enroleejb.ServiceManagerHome",
							 ServiceManagerHome.class);
                        // A new service manager bean is created for every checked target.
                        manager = home.create();

                        Subject subject = (Subject) session.getAttribute("subject");
                        AuthenticationObject signedToken =  AuthenticationObjectExtractor.getAuthenticationObject (subject);
						DistinguishedName srvParenDName =manager.getServiceParent(signedToken, serviceDN);
						// Returns true on the first service whose parent differs from parentDN.
						if (!pDName.equals(srvParenDName)) {
                            return true;
                        }
                    } catch (Exception e) {
			// A failed lookup is logged and that target counts as no conflict.
			traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "isScopeEntitlementConfict", e);
                       StandardExceptionParameters.logException(CLASS_NAME, "isScopeEntitlementConfict", e);
                    } finally {
                        try {
                            if (manager != null) manager.remove();
                        } catch (Exception e) {
				traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "isScopeEntitlementConfict", e);
                               StandardExceptionParameters.logException(CLASS_NAME, "isScopeEntitlementConfict", e);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reports whether an existing policy's status, scope, priority, members or entitlements differ
     * from the copy taken at load time. Each difference is flagged as a request attribute.
     */
    protected boolean isPolicyChanged(HttpServletRequest req, HttpSession thisSession) {

		ProvisioningPolicy orgPolicy = (ProvisioningPolicy) thisSession.getAttribute(PROV_POL);
		ProvisioningPolicy newPolicy = (ProvisioningPolicy) thisSession.getAttribute(NEW_PROV_POL);
		DistinguishedName dName = newPolicy.getDistinguishedName();
		// A policy without a DN, or with an empty DN string, is new and never counts as changed.
		if (dName != null ) {
			String newPolicyDN = dName.getAsString();
			if ((newPolicyDN != null) && (!newPolicyDN.equals(""))) {
				// Found a DN for the new policy which means the policy exists
				// Get the initial policy status and compare to it
				boolean policyChanged= false;
				boolean orgPolicyStatus = orgPolicy.isEnabled();
				int orgPolicyScope = orgPolicy.getScope();
				int orgPolicyPriority = orgPolicy.getPriority();
				Collection orgMembers = orgPolicy.getMemberships();
				Collection orgEntitlements = orgPolicy.getEntitlements();

				boolean newPolicyStatus = newPolicy.isEnabled();
                int newPolicyScope = newPolicy.getScope();
				int newPolicyPriority = newPolicy.getPriority();
				Collection newMembers =newPolicy.getMemberships();
				Collection newEntitlements = newPolicy.getEntitlements();


				// Member changes are detected from the removal flag or a size difference, not by
				// comparing the individual members.
				String mbrChange = (String)thisSession.getAttribute(MBR_CHG_ACTION);
				String entChange = (String) thisSession.getAttribute("ENT_CHG_ACTION");

				//status changed
				if (orgPolicyStatus != newPolicyStatus) {
					policyChanged = true;
					req.setAttribute(STATUS_CHANGE,"true");
				}

				//scope changed
                if (orgPolicyScope != newPolicyScope) {
                    policyChanged = true;
                    req.setAttribute(SCOPE_CHANGE,"true");
                }
                //priority changed
				if (orgPolicyPriority != newPolicyPriority) {
					policyChanged = true;
					req.setAttribute(PRIORITY_CHANGE,"true");
				}

				//member changed
                if ((mbrChange != null && mbrChange.equals("true")) || (newMembers.size() != orgMembers.size())) {
                        // For example, adding one member to a policy with two gives sizes 3 and 2,
                        // so a change is reported even with no removals.
                        policyChanged = true;
                        req.setAttribute(MEMBER_CHANGE,"true");
                  }

                //entitlements changed
				boolean entitlementsAreSame = true;
				// Entitlements differ if the counts differ, or if any original entitlement has no
				// equal entitlement in the new list. For example, original {A,B} and new {A,C}
				// have the same size, but B has no match.
				if (orgEntitlements.size() != newEntitlements.size()) {
					entitlementsAreSame = false;
				}

				Iterator iter = orgEntitlements.iterator();
				while(iter.hasNext()) {
					boolean changeFound = true;

					Entitlement entitlement = (Entitlement)iter.next();
					// search all new entitlements for a match
					Iterator iter1 = newEntitlements.iterator();
					while(iter1.hasNext()) {
						Entitlement entitlement1 = (Entitlement)iter1.next();
						if (entitlement.equals(entitlement1)) {
							changeFound = false;
							break;
						}
					}
					if (changeFound) {
						entitlementsAreSame = false;
					}
				}

	                if (!entitlementsAreSame) {
                    	policyChanged = true;
	                    req.setAttribute(ENT_CHANGE,"true");
	                }

                // Both flags are reset here, so the member change flag applies only until the next
                // time the policy is checked.
                thisSession.setAttribute(MBR_CHG_ACTION,"false"); //reset action flag
                thisSession.setAttribute("ENT_CHG_ACTION","false"); //reset action flag
	        return policyChanged;
		} else {
			return false;
		}
		} else {
			return false;
		}
    }

    /**
     * Returns the selected business unit if there is one, otherwise the selected organization.
     */
    protected String getParentDN(HttpServletRequest req) throws NavigationException {
		String bu_dn = NavigationHelper.getSelectedBusinessUnit(req);
		if (bu_dn != null) {
      return bu_dn;
    	}
		return NavigationHelper.getSelectedOrganization(req);
    }

    /**
     * Including another page (within same context)
     */
    public void includePage(HttpServletRequest req, HttpServletResponse res, String page)
        throws javax.servlet.ServletException, java.io.IOException {

        // Dispatches with forward, not include, so the target page writes the whole response and
        // the caller must not write anything afterwards.
        getServletContext().getRequestDispatcher("/" + page).forward(req, res);
    }

    /**
     * forward to another page (within same context)
     */
    public void forwardPage(HttpServletRequest req, HttpServletResponse res, String page)
        throws javax.servlet.ServletException {
        // A failed forward is logged and rethrown as a ServletException without a message.
        try {
            getServletContext().getRequestDispatcher("/" + page).forward(req, res);
    }
        catch(Exception e){
		traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "forwardPage", e);
              StandardExceptionParameters.logException(CLASS_NAME, "forwardPage", e);
            throw new javax.servlet.ServletException();
        }
        }

        /**
         * Saves the working policy as a draft under the compound organization plus business unit
         * DN, linked to its original policy.
         */
        protected void saveDraftPolicy(HttpSession session, String org_dn, String bu_dn)
			   throws AppProcessingException, javax.servlet.ServletException, java.io.IOException {
			   ProvisioningPolicy newPolicy= (ProvisioningPolicy)session.getAttribute(NEW_PROV_POL);
                ProvisioningPolicyManager policyMgr = null;

		        try {
                    Subject subject = (Subject)session.getAttribute("subject");
                    AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject (subject);

                    ProvisioningPolicyManagerHome policyHome = (ProvisioningPolicyManagerHome)EJBFactory.getHome(
					PROVISIONINGPOLICYMGRHOME, ProvisioningPolicyManagerHome.class);
                                policyMgr = policyHome.create();

                    CompoundDN compoundDN = new CompoundDN(new DistinguishedName(org_dn));
                    if (bu_dn != null)
                        compoundDN.append(new DistinguishedName(bu_dn));

                    // A policy that is already a draft keeps its original DN; otherwise its own DN
                    // becomes the original. A new policy without a DN passes null.
                    DistinguishedName originalPolicyDN = newPolicy.getOriginalPolicyDN();
                    if (originalPolicyDN == null) {
                        originalPolicyDN = newPolicy.getDistinguishedName();
                    }
                    policyMgr.saveDraftPolicy(signedToken,compoundDN,newPolicy,originalPolicyDN);

                    traceLogger.text (Level.DEBUG_MIN, CLASS_NAME, "saveDraftPolicy",   (new StringBuffer()).append("User ").append
				      (signedToken.getUserId()).append(" saved draft policy Name-->").append(newPolicy.getName()).toString());
                }

                catch (AppProcessingException apex) {
                // AppProcessingException is rethrown and other failures become a ServletException.
                // service catches both and shows the save failure message.
                traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "saveDraftPolicy", apex);
                       StandardExceptionParameters.logException(CLASS_NAME, "saveDraftPolicy", apex);
                        throw apex;
                }
            catch (Exception e) {
                    traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "saveDraftPolicy", e);
                           StandardExceptionParameters.logException(CLASS_NAME, "saveDraftPolicy", e);
                    throw new ServletException(e.getMessage());
                }
            finally {
                try {
                    if (policyMgr !=null) policyMgr.remove();
                }
                catch (Exception e) {
                    // nothing to be done
                }
            }
        }

    /**
     * Asks the manager bean whether the policy already has a draft.
     */
    private boolean hasDraft(HttpSession session, ProvisioningPolicy policy)
        throws AppProcessingException, javax.servlet.ServletException, java.io.IOException {
        ProvisioningPolicyManager policyMgr = null;
        try {
            Subject subject = (Subject)session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            ProvisioningPolicyManagerHome policyHome = (ProvisioningPolicyManagerHome) EJBFactory.getHome(PROVISIONINGPOLICYMGRHOME,
						ProvisioningPolicyManagerHome.class);
            policyMgr = policyHome.create();
            // A policy without a DN is new and cannot have a draft, so the bean is not asked.
            if (policy.getDistinguishedName() == null) return false; //no dn no draft must be new policy

            return policyMgr.hasDraft(signedToken, policy);
        }
            catch (AppProcessingException apex) {
            traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "hasDraft", apex);
                   StandardExceptionParameters.logException(CLASS_NAME, "hasDraft", apex);
            throw apex;
    }
        catch (Exception e) {
                traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "hasDraft", e);
                       StandardExceptionParameters.logException(CLASS_NAME, "hasDraft", e);
                throw new ServletException(e.getMessage());
            }
        finally {
            try {
                if (policyMgr !=null) policyMgr.remove();
            }
            catch (Exception e) {
                // nothing to be done
            }
        }
    }


    /**
     * Asks the manager bean whether the draft in the session matches the policy it was made from.
     */
    private boolean isDraftSameAsOriginal(HttpSession session)
        throws AppProcessingException, javax.servlet.ServletException, java.io.IOException {
        ProvisioningPolicyManager policyMgr = null;

        ProvisioningPolicy policy = (ProvisioningPolicy)session.getAttribute(NEW_PROV_POL);
        // The original DN of the working draft is passed to the bean for the comparison.
        DistinguishedName originalPolicyDN = policy.getOriginalPolicyDN();

        try {
            Subject subject = (Subject)session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            ProvisioningPolicyManagerHome policyHome = (ProvisioningPolicyManagerHome) EJBFactory.getHome(PROVISIONINGPOLICYMGRHOME,
						ProvisioningPolicyManagerHome.class);
            policyMgr = policyHome.create();
            return policyMgr.isDraftSameAsOriginal(signedToken, policy,originalPolicyDN);
        }
            catch (AppProcessingException apex) {
            traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "isDraftSameAsOriginal", apex);
                   StandardExceptionParameters.logException(CLASS_NAME, "isDraftSameAsOriginal", apex);
            throw apex;
    }
        catch (Exception e) {
                traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "isDraftSameAsOriginal", e);
                       StandardExceptionParameters.logException(CLASS_NAME, "isDraftSameAsOriginal", e);
                throw new ServletException(e.getMessage());
            }
        finally {
            try {
                if (policyMgr !=null) policyMgr.remove();
            }
            catch (Exception e) {
                // nothing to be done
            }
        }
    }

    /**
     * Returns the name of the original policy that the given draft DN was made from, or an empty
     * string.
     */
    private String getOriginalPolicyName(HttpServletRequest req, String policyDN) {
        ProvisioningPolicyManager policyMgr = null;

        try {
                HttpSession session = req.getSession(false);

            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject)session.getAttribute("subject");

    	    String parentDN = getParentDN(req);

            ProvisioningPolicyManagerHome policyHome = (ProvisioningPolicyManagerHome)EJBFactory.getHome(
					PROVISIONINGPOLICYMGRHOME, ProvisioningPolicyManagerHome.class);
            policyMgr = policyHome.create();

            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject (subject);
            // Loads the policy at policyDN; if it has no original DN the result is an empty
            // string.
            ProvisioningPolicy policy = policyMgr.getProvisioningPolicy(signedToken, parentDN, policyDN);
        	if (policy.getOriginalPolicyDN() == null) return "";

        	// A second lookup loads the original policy by its DN to read its name.
        	return policyMgr.getProvisioningPolicy(signedToken, parentDN, policy.getOriginalPolicyDN().getAsString()).getName();
        }
        catch (AppProcessingException apex) {
            // Each checked failure is logged and yields an empty string, which the pre-detail
            // screen shows as "none".
            traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "getOriginalPolicyName", apex);
                   StandardExceptionParameters.logException(CLASS_NAME, "getOriginalPolicyName", apex);
            return "";
            }
        catch (ApplicationException appex) {
            traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "getOriginalPolicyName", appex);
            StandardExceptionParameters.logException(CLASS_NAME, "getOriginalPolicyName", appex);
            return "";
        }
        catch (NamingException e) {
            traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "getOriginalPolicyName", e);
            StandardExceptionParameters.logException(CLASS_NAME, "getOriginalPolicyName", e);
            return "";
    }
        catch (CreateException e) {
            traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "getOriginalPolicyName", e);
            StandardExceptionParameters.logException(CLASS_NAME, "getOriginalPolicyName", e);
            return "";
        }
        catch (ServletException e) {
            traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "getOriginalPolicyName", e);
            StandardExceptionParameters.logException(CLASS_NAME, "getOriginalPolicyName", e);
            return "";
        }
        catch (IOException e) {
            traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "getOriginalPolicyName", e);
            StandardExceptionParameters.logException(CLASS_NAME, "getOriginalPolicyName", e);
            return "";
        }
    }

    /**
     * Create a pre-detail screen shown before working with a draft policy.
     */
    protected String createDraftPolicyPreDetailScreen(HttpServletRequest req, String policyName, String policyDN) {

        // Builds the screen shown before working with a draft: the original policy's name plus
        // commit, continue and cancel buttons.
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        // create path
        String finalPath = req.getParameter("finalPath");
        String path = req.getParameter("path");
        String pathText = unescapePercent20(Path.getPath(labels, path, finalPath));

        StringBuffer sb = new StringBuffer("");
            Tag page = new Tag("page");
            sb.append(page.open());
                Tag head = new Tag("head");
                sb.append(head.open());
                    Tag pathInfo = new Tag("pathInfo");
					pathInfo.addAttribute("dir",I18NMessage.getLanguageDirection(labels));
                    sb.append(pathInfo.open());
                    Tag thePath = new Tag("path", pathText);
                    sb.append(thePath.toString());
				String finalPathText = unescapePercent20(TextUtility.escapeSpecialCharacters(policyName));
                    Tag pathFinal = new Tag("finalPath", finalPathText);
                    sb.append(pathFinal.toString());
                    sb.append(pathInfo.close());
                sb.append(head.close());          // </head>
                Tag body = new Tag("body");
                sb.append(body.open());
                    String cueText = messages.getMessage(DRAFT_PREDETAIL_SCREEN_CUE);
                        Tag cue = new Tag("cue", cueText);
                        sb.append(cue.toString());

                    String helpTopic = "PROVISIONING_POLICIES_DRAFT_PREDETAIL";
                    sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));

                    Tag Form = new Tag("form");
                        Form.addAttribute(SUBMIT_BUTTON,"false");
                        Form.addAttribute(RESET_BUTTON,"true");
                    sb.append(Form.open());

					// Posted with the commit button, so the confirmation re-entry rebuilds this
					// screen and the schedule page's cancel returns here.
					Input commitFromPredetail = new Input("hidden", DRAFT_COMMIT_FROM_PREDETAIL_SCREEN_FLAG, TRUE);
				    sb.append(commitFromPredetail.toString());

		    		// show the draft commit confirmation message
					String confirmCommitDraftFlag = (String) req.getAttribute(CONFIRM_DRAFT_COMMIT_FLAG);
					// Uses the same confirmation message choice as the policy tab: the
					// same-as-original warning or the normal commit warning.
					if (confirmCommitDraftFlag != null && confirmCommitDraftFlag.equals(TRUE)) {
							StringBuffer messageBuf = new StringBuffer();
							String commitDraftMsg = null;

							String draftSameAsOriginal = (String) req.getAttribute(DRAFT_SAME_AS_ORIGINAL_FLAG);
							if (draftSameAsOriginal != null && draftSameAsOriginal.equals(TRUE)) {
									commitDraftMsg = messages.getMessage(DRAFT_SAME_AS_ORIGINAL_WARNING_MSG);
							} else {
								commitDraftMsg = messages.getMessage(DRAFT_COMMIT_WARNING_MSG);
								}
							messageBuf.append(commitDraftMsg);

							Tag messageTag = new Tag("message", messageBuf.toString());
			                  sb.append(messageTag.toString());
							}

				   Tag draftText = new Tag("formRow", messages.getMessage(WORK_WITH_DRAFT_POLICY_TEXT));
				draftText.addAttribute("style", "bold");
				sb.append(draftText.toString());
				Tag emptyLine = new Tag("formRow", " ");
					sb.append(emptyLine.toString());

					// An empty or blank original name is replaced by the "none" label.
					String originalPolicyName = getOriginalPolicyName(req,policyDN);
					if (originalPolicyName ==null || originalPolicyName.trim().equals("")) {
						originalPolicyName = labels.getMessage("none");
		    	}

            	Tag draftPolicyName = new Tag("formRow", labels.getMessage(POLICY_NAME_LABEL) + " : "+ TextUtility.escapeSpecialCharacters(originalPolicyName));
					draftPolicyName.addAttribute("style", "bold");
        	    sb.append(draftPolicyName.toString());

                // Commit posts draft_commit, Continue posts draft_continue, and Cancel returns to
                // the policy list.
                Button commitButton = new Button(DRAFT_COMMIT_BUTTON_URL, messages.getMessage(BUTTON_DRAFT_COMMIT_ALT), BUTTON_COMMIT_IMG);
                sb.append(commitButton.toString());

                Button continueButton = new Button(DRAFT_CONTINUE_BUTTON_URL, messages.getMessage(BUTTON_DRAFT_PREDETAIL_CONTINUE_ALT), BUTTON_CONTINUE_IMG);
                sb.append(continueButton.toString());

                Button cancelButton = new Button(DRAFT_CANCEL_BUTTON_URL, labels.getMessage(BUTTON_DRAFT_CANCEL_ALT), BUTTON_CANCEL_IMG);
                sb.append(cancelButton.toString());

            sb.append(Form.close());
            sb.append(body.close());
            sb.append(page.close());
        return sb.toString();
    }

    /**
     * Create page for Saving Draft Policy
     */
    protected String createSaveDraftPolicyScreen(HttpServletRequest req, String policyName) {
            // Builds the screen confirming that a draft was saved.
            HttpSession session = req.getSession(false);

        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        String finalPath = req.getParameter("finalPath");
        String path = req.getParameter("path");
        String pathText = unescapePercent20(Path.getPath(labels, path, finalPath));

        StringBuffer sb = new StringBuffer("");
                Tag page = new Tag("page");
                sb.append(page.open());
                    Tag head = new Tag("head");
                    sb.append(head.open());
                        Tag pathInfo = new Tag("pathInfo");
						pathInfo.addAttribute("dir",I18NMessage.getLanguageDirection(labels));
                        sb.append(pathInfo.open());
                        Tag thePath = new Tag("path", pathText);
                        sb.append(thePath.toString());
					// The final path uses the name stored in the session when the policy was
					// opened, while the body shows the name passed in, which service sets to the
					// edited name.
					String pathPolicyName = (String) session.getAttribute(POLICY_NAME_IN_DETAIL);
					String finalPathText = unescapePercent20(TextUtility.escapeSpecialCharacters(pathPolicyName));
                        Tag pathFinal = new Tag("finalPath", finalPathText);
                        sb.append(pathFinal.toString());
                        sb.append(pathInfo.close());
                    sb.append(head.close());
                    Tag body = new Tag("body");
                        sb.append(body.open());
                    String cueText = messages.getMessage(SAVED_DRAFT_CUE);
                        Tag cue = new Tag("cue", cueText);
                        sb.append(cue.toString());

                    String helpTopic = "PROVISIONING_POLICIES_DRAFT_SAVED";
                    sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));

                    Tag Form = new Tag("form");
                        Form.addAttribute(SUBMIT_BUTTON,"false");
                        Form.addAttribute(RESET_BUTTON,"true");
                    sb.append(Form.open());

					Tag draftText = new Tag("formRow", messages.getMessage(SAVE_DRAFT_POLICY_TEXT));
				draftText.addAttribute("style", "bold");
				sb.append(draftText.toString());
			    Tag emptyLine = new Tag("formRow", " ");
    				sb.append(emptyLine.toString());

            	// The saved draft's name is escaped before being placed in the row text.
            	Tag draftPolicyName = new Tag("formRow", labels.getMessage(POLICY_NAME_LABEL)+" : "+TextUtility.escapeSpecialCharacters(policyName));
	            draftPolicyName.addAttribute("style", "bold");
				sb.append(draftPolicyName.toString());

                Button continueButton = new Button(DRAFT_SAVED_CONTINUE_BUTTON_URL, labels.getMessage(BUTTON_DRAFT_SAVED_CONTINUE_ALT), BUTTON_CONTINUE_IMG);
                sb.append(continueButton.toString());

                sb.append(Form.close());
                sb.append(body.close());
                sb.append(page.close());
        return sb.toString();
    }

    /**
     * Create page for Preview Page
     */
    protected String createPreviewEnforcementScreen(HttpServletRequest req, String policyName) {
        // Builds the enforcement choice shown before previewing a policy change.
        Locale locale = getLocale(req);
                HttpSession session = req.getSession(false);

        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        String finalPath = req.getParameter("finalPath");
        String path = req.getParameter("path");
        String pathText = unescapePercent20(Path.getPath(labels, path, finalPath));

        StringBuffer sb = new StringBuffer("");
                Tag page = new Tag("page");
                sb.append(page.open());
                    Tag head = new Tag("head");
                    sb.append(head.open());
                        Tag pathInfo = new Tag("pathInfo");
						pathInfo.addAttribute("dir",I18NMessage.getLanguageDirection(labels));
                        sb.append(pathInfo.open());
                        Tag thePath = new Tag("path", pathText);
                        sb.append(thePath.toString());
				String finalPathText = unescapePercent20(TextUtility.escapeSpecialCharacters(policyName));
                        Tag pathFinal = new Tag("finalPath", finalPathText);
                        sb.append(pathFinal.toString());
                        sb.append(pathInfo.close());
                    sb.append(head.close());
                    Tag body = new Tag("body");
                        sb.append(body.open());

                    String cueText = messages.getMessage(PREVIEW_POLICY_CHANGES_CUE);
                        Tag cue = new Tag("cue", cueText);
                        sb.append(cue.toString());

                    String helpTopic = "PROVISIONING_POLICY_PREVIEW_SELECT_PAGE";
                    sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));

                    // begin form
		            String operation = req.getParameter("operation");
                    Tag Form = new Tag("form");
                        Form.addAttribute(SUBMIT_BUTTON,"false");
                        Form.addAttribute(RESET_BUTTON,"true");
                    sb.append(Form.open());

            /** enforcement option for activate policy modification **/
                    Tag formElement = new Tag("formElement");
                    formElement.addAttribute("label", labels.getMessage(ENFORCEMENT_LABEL));
                    sb.append(formElement.open());

                    // Both radio buttons are rendered under the same name. An add or delete
                    // preview disables changes-only and checks entire-policy; any other operation
                    // checks changes-only.
                    Boolean addProPol = (Boolean)session.getAttribute(ADD_PROVISIONING_POLICY);
		            Tag input = new Tag("input");
		            input.addAttribute("name",ENFORCEMENT_OPTION_RADIO_BUTTON);
			        input.addAttribute("type","radio");
		    	if (!operation.equals(PREVIEW_ADD)
						&& !operation.equals(PREVIEW_DELETE)) {
                    input.addAttribute("checked","true");
				}
				else {
		        	input.addAttribute("disabled","true");
				}

			    input.addAttribute("value",OPERATION_ENFORCE_CHANGES_ONLY);
			    sb.append(input.open(true));

				Tag quote = new Tag("quote");
		    	sb.append(quote.open());
			    sb.append(labels.getMessage(ENFORCE_CHANGES_ONLY_LABEL));
			    sb.append(quote.close());

				input = new Tag("input");
	    	    input.addAttribute("name",ENFORCEMENT_OPTION_RADIO_BUTTON);
		        input.addAttribute("type","radio");
		    	if (operation.equals(PREVIEW_ADD)
							||	operation.equals(PREVIEW_DELETE)) {
		            input.addAttribute("checked","true");
				}
				input.addAttribute("value",OPERATION_ENFORCE_ENTIRE_POLICY);
				sb.append(input.open(true));

					quote = new Tag("quote");
			        sb.append(quote.open());
			        sb.append(labels.getMessage(ENFORCE_ENTIRE_POLICY_LABEL));
			        sb.append(quote.close());


			    sb.append(formElement.close());
                /** end enforcement option for activate policy modification **/
				String previewURL = null;
				// The preview action number is 1 for add, 2 for modify and 3 for delete; any other
				// operation keeps the default of 1.
				int preview_action = 1;
		if (operation.equals(PREVIEW_ADD)) {
			preview_action = 1;
		}
		else if (operation.equals(PREVIEW_MODIFY)) {
			preview_action = 2;
		}
		else if (operation.equals(PREVIEW_DELETE)){
			preview_action = 3;
		}


                // The continue URL posts the chosen action number to the preview servlet.
                previewURL = PREVIEW_CONTINUE_BUTTON_URL + preview_action + "')";
                Button continueButton = new Button(previewURL, messages.getMessage(BUTTON_PREVIEW_CONTINUE_ALT), BUTTON_CONTINUE_IMG);
                sb.append(continueButton.toString());

                // Cancel returns to this servlet, which shows the detail screen again.
                String cancelURL = PREVIEW_CANCEL_BUTTON_URL;
                Button cancelButton = new Button(cancelURL, labels.getMessage(BUTTON_PREVIEW_CANCEL_ALT), BUTTON_CANCEL_IMG);
                sb.append(cancelButton.toString());


                sb.append(Form.close());

                sb.append(body.close());
                sb.append(page.close());
        return sb.toString();
    }
	}
