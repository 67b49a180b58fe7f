/*
 * Serves a pop-up page for viewing and editing one entitlement of the provisioning policy held in
 * the session under "new_prov_policy". Each request goes through service, which works out the
 * entitlement index and display name from the request or the session. It then gets a working copy
 * of the entitlement through getPolicyEntitlement, which clones it from the policy and caches it
 * under a session key. Depending on the operation, service applies the submitted form fields to
 * that copy with one of the set... methods and rebuilds the page markup with
 * createEntitlementDetailScreen before passing it to toHtml. Only the modify_entitlement operation
 * writes the copy back into the policy's entitlement list, and only when isDuplicateTarget finds
 * no other policy target with the same name. Between requests the session also holds the operation
 * key, the service name-to-DN map written while drawing the service drop-down and read back on
 * submit, and the cached service profile list.
 */
package com.ibm.itim.webclient.policy.provisioning;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManager;
import com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManagerHome;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManager;
import com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerHome;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.NameUtilityException;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet displays and updates an entitlement of a provisioning policy
 *
 */

public class ProvisioningPolicyEntitlementServlet extends ListRenderingServlet {

    private static final String CLASS_NAME = ProvisioningPolicyEntitlementServlet.class.getName();

    /**
     * Trace logger shared by every method here; the DEBUG_MAX text messages are wrapped in
     * isLoggable checks so the message strings are only built when that level is enabled.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    protected static final String POLICY_TAB_CUE_KEY = "policyTabCue";
    protected static final String USER_LIST_TAB_CUE_KEY = "userListTabCue";
    protected static final String ENTITLEMENTS_DETAIL_CUE_KEY = "entitlementsDetailCue";
    /**
     * Message key for the breadcrumb's final text in modify mode; createEntitlementDetailScreen
     * also passes this text, escaped, as the finalPath argument of the page's JavaScript calls.
     */
    static final String MODIFY_ENTITLEMENT_PATH_KEY = "provisioningPolicyModifyEntitlement";
    /**
     * Message key whose text replaces the breadcrumb's final text when the session operation key
     * is OPERATION_ADD.
     */
    static String ADD_ENTITLEMENT_PATH_KEY = "provisioningPolicyAddEntitlement";
    protected static final String ENTITLEMENT_NO_LABEL = "provisioningEntitlementNo";
    protected static final String ENTITLEMENT_TYPE_LABEL = "provisioningEntitlementType";
    protected static final String ENTITLEMENT_SERVICE_INSTANCE_LABEL = "provisioningEntitlementServiceInstance";
    protected static final String ENTITLEMENT_ACCESS_DEFINITION_LABEL = "provisioningEntitlementAccessDefinition";
    protected static final String ENTITLEMENT_WORKFLOW_LABEL = "provisioningEntitlementWorkflow";
    /**
     * The four *_KEY label keys hold the localized display text for the target type option values
     * ENT_TARGET_TYPE_0 to ENT_TARGET_TYPE_3, paired by the same index digit.
     */
    static final String ENT_TARGET_TYPE_0_KEY = "provisioningServiceProfile";
    static final String ENT_TARGET_TYPE_1_KEY = "provisioningService";
    static final String ENT_TARGET_TYPE_2_KEY = "provisioningAllServices";
    static final String ENT_TARGET_TYPE_3_KEY = "provisioningServiceSelection";
    static final String PROVISIONING_GET_DETAIL = "provisioningGetDetail";
    static final String PROVISIONING_SEARCH_FOR_WF = "provisioningSearchforWorkflow";
    protected static final String SERVICE_INSTANCE_ALL_SERVICES = "provisioningEntitlementServiceInstanceAllServices";
    /**
     * Message shown as the single "none" option when the service instance drop-down has nothing to
     * list.
     */
    private static final String NO_SERVICE_FOUND_KEY = "provisioningEntitlementSrvInstNoSrvFound";
    private static final String ENTITLEMENT_NO_SERVICE_SELECTED_MSG = "provisioningEntitlementNoServiceInstance";
    private static final String NO_SERVICE_MSG = "no_service_msg";
    public static final String SERVICE_JNDI = "enroleejb.ServiceManagerHome";
    protected static final String SERVICE_PARAMETER_LIST_LABEL = "prov_pol_service_parameter";
    protected static final String ADVANCED_SERVICE_PARAMETER_LIST_LABEL = "prov_pol_advance_service_parameter";
    private static final String GOVERNING_SELECTION_POL_LABEL = "governing_service_selection_policy";
    protected static final String ALL_SERVICES = "provisioningEntitlementTargetAllServices";
    protected static final String NO_TARGET = "provisioningEntitlementTargetNoTarget";
    protected static final String ADD_IMAGE = "buttonadd";
    protected static final String DELETE_IMAGE = "buttondelete";
    protected static final String ABORT_IMAGE = "buttonabort";
    private static final String BUTTON_SEARCH_IMG = "buttonsearch";
    private static final String BUTTON_CLEAR_IMG = "buttonclear";
    protected static final String BUTTON_SUBMIT_IMG = "buttonsubmit";
    protected static final String BUTTON_RESET_IMG = "buttonreset";
    protected static final String BUTTON_CANCEL_IMG = "buttoncancel";
    protected static final String BUTTON_ADD_IMG = "buttonadd";
    protected static final String BUTTON_CONTINUE_IMG = "buttoncontinue";
    protected static final String SUBMIT_BUTTON = "submitButton";
    protected static final String RESET_BUTTON = "no_reset";

    /**
     * Each JS_* value is only the opening of a javascript: call and ends inside an open single
     * quote; callers append the arguments separated by "','" and close the call with "')".
     */
    protected static final String JS_SUBMIT = "javascript:submitToModify(document.forms['body'],'";
    protected static final String JS_RESET = "javascript:document.forms['body'].reset()";
    protected static final String JS_CANCEL = "javascript:abort(document.forms['body'],'";
    protected static final String JS_SUBMIT_UNIT = "javascript:submitUnit(document.forms['body'],'";
    protected static final String JS_DELETE_MEMBER = "javascript:deleteMember(document.forms['body'],'";
    protected static final String JS_ADD_MEMBER = "javascript:addMember(document.forms['body'],'";
    protected static final String JS_GET_ROLE_DETAIL = "javascript:getAccessDef('";
    protected static final String JS_GET_WF_LIST = "javascript:getWorkflowList(document.forms['body'],'";
    private static final String JS_ENT = "javascript:submitEntitlement(document.forms['body'],'";
    private static final String JS_CLEAR_WF = "javascript:clearWorkflow(document.forms['body'],'";
    protected static final String ONLOAD_REFRESH_PARENT_JS = "javascript:refreshPolicyParent('";
    protected static final String INVALID_ENTITLEMENT_DISP_JS = "javascript:invalidEntitlementMsgDisplay('";
    protected static final String BUTTON_SUBMIT_ALT = "provisioningPolicyButtonSubmitAltCue";
    protected static final String BUTTON_RESET_ALT = "provisioningPolicyButtonResetAltCue";
    protected static final String BUTTON_CANCEL_ALT = "provisioningPolicyButtonCancelAltCue";
    private static final String WF_SEARCH_ALT = "provisioningPolicyEntitlementWorkflowSearchAlt";
    private static final String WF_CLEAR_ALT = "provisioningPolicyEntitlementWorkflowClearAlt";
    protected static final String POLICY_IMAGE = "tabPolicy";
    protected static final String USER_LIST_IMAGE = "tabUserList";
    protected static final String ENTITLEMENTS_IMAGE = "tabEntitlements";
    protected static final String POLICY_INFO = "policyInfo";
    protected static final String USER_LIST = "userList";
    protected static final String ENTITLEMENTS = "entitlements";
    protected static final String POLICY_DN = "policy_dn";
    /**
     * OPERATION_ADD and OPERATION_MODIFY are the values kept under ENTITLEMENT_OPERATION_KEY;
     * getPolicyEntitlement, getEntitlementServletURL, getEntSubmitFunction, isDuplicateTarget and
     * the screen builder branch on them.
     */
    static final String OPERATION_ADD = "add";
    protected static final String OPERATION_DELETE = "delete";
    protected static final String OPERATION_TO_DELETE = "to_delete";
    protected static final String OPERATION_CLEAR_WF = "clear_wf";
    static final String OPERATION_MODIFY = "modify";
    static final String ENTITLEMENT_OPERATION_KEY = "entitlement_operation";
    /**
     * Session keys for the working entitlement: the NEW_ key holds one built from request fields
     * in add mode, the MOD_ key holds a clone of an existing policy entitlement in modify mode;
     * getPolicyEntitlement reads and fills both.
     */
    static final String NEW_ENTITLEMENT_SESSION_KEY = "new_entitlement_session_key";
    protected static final String MOD_ENTITLEMENT_SESSION_KEY = "mod_entitlement_session_key";
    protected static final String OPERATION_COMMIT_MODIFY = "commit_modify";
    /**
     * Operation posted by the entitlementOnChange script when the target type or service profile
     * drop-down changes; service answers it by re-reading the form through setEntitlementOnChange
     * and emptying the service parameters.
     */
    protected static final String OPERATION_ON_CHANGE = "populateDrop";
    protected static String OPERATION_GET_ACCESS_INFO = "get_access_info";
    protected static String OPERATION_GET_ADVANCED = "get_advanced_screen";
    protected static String COMMIT_ADD_ENT_OPERATION = "commit_add_ent_operation";
    protected static final String USER_LIST_CHECK_BOX_NAME = "userlist_box";
    protected static final String EFFECTIVE = "effective";
    protected static final String SEARCH_COMMAND = "search";
    protected static final String REQ_POL_DETAIL = "policy_detail";
    protected static final String REQ_POL_DETAIL_VALUE = "true";
    protected static final String REQ_ENTITLEMENT_DETAIL = "get_ent_detail";
    /**
     * Form field names for entitlement type, target type, service profile, service instance and
     * workflow DN; the set... methods read the same names back from the posted request.
     */
    static final String ENT_TYPE = "ent_type";
    static final String ENT_TARGET_TYPE = "ent_target_type";
    /**
     * Option values posted by the target type drop-down. getTargetTypeUI maps ServiceTarget types
     * to them, and setEntitlementChange and setEntitlementOnChange map them back;
     * ENT_TARGET_TYPE_2 also becomes the stored target name of an all-services target.
     */
    static final String ENT_TARGET_TYPE_0 = "Service Profile";
    static final String ENT_TARGET_TYPE_1 = "Service";
    static final String ENT_TARGET_TYPE_2 = "All Services";
    static final String ENT_TARGET_TYPE_3 = "Service Selection";
    static final String ENT_SERVICE_PROFILE = "ent_service_profile";
    static final String ENT_SERVICE_INSTANCE = "ent_service_instance";
    static final String ENT_ACCESS_DEF = "ent_access_def";
    static final String ENT_PROCESS_DEF = "ent_workflow_def";
    static final String ENT_PROCESS_DN = "ent_process_dn";

    protected static final String CURRENT_TAB = "current_tab";
    protected static final String NONE = "none";
    /**
     * Option values of the entitlement type drop-down; in the set... methods any non-empty value
     * other than TYPE_AUTHORIZED becomes entitlement type 1 and TYPE_AUTHORIZED becomes 0.
     */
    static final String TYPE_AUTHORIZED = "type_authorized";
    static final String TYPE_REQUIRED = "type_required";

    protected static final String ENTITLEMENT_NAME_IN_DETAIL = "entitlement_name_in_detail";
    /**
     * Session keys that remember the entitlement index and its display name for later requests
     * that do not send them again.
     */
    protected static final String ENTITLEMENT_NO = "entitlement_no";
    static final String ENT_WF_SEARCH_RETURN = "ent_wf_search_return";
    static final String ADD_ENTITLEMENT_WF = "Add Entitlement";
    static final String MOD_ENTITLEMENT_WF = "Mod Entitlement";
    /**
     * Session key of the map from service name to service DN written while drawing the service
     * instance drop-down; the form posts only the name, and the set... methods turn it back into a
     * DN through this map.
     */
    protected static final String ENT_SRVNAME_DN_MAP = "ent_sername_dn_map";
    protected static final String SWITCH_TO_SELECTED_TAB = "javascript:switchToSelectedTabs('";
    protected static final String SELECT_ACTION = "onChange";
    /**
     * Session key under which getServiceProfileCollection caches the service profile list used for
     * the profile drop-down and for choosing a default profile.
     */
    protected static final String SERVICE_PROFILES_COLLECTION_KEY = "entitlement_service_profiles_collection";
    private static final String SESSION_TIMEOUT = "main.jsp.sessionTimeout";
    private static final String MESSAGE = "message";
    private static final String OPERATION = "operation";
    private static final String FINAL_PATH = "finalPath";
    private static final String PATH = "path";
    private static final String UNDEFINED = "prov_policy_undefined";
    public static final String NO_WORKFLOW = "no_workflow";
    public static final String FALSE = "false";
    public static final String TRUE = "true";
    protected static final String TYPE = "prov_pol_Type";
    private static final String SELECT_ACTION_KEY = "select_action";
    private static final String SELECTED = "selected";
    private static final String SELECT_ACTION_VALUE = "selectAction";
    protected static final String TARGET_TYPE = "prov_pol_targetType";
    protected static final String SERVICE_PROFILE = "prov_pol_serviceProfile";
    protected static final String SERVICE_INSTANCE = "prov_pol_serviceInstance";
    private static final String NONE_OPTION = "prov_pol_none";
    private static final String GET_DETAILS = "prov_pol_getDetails";
    private static final String PROCESS_DEFINITION = "prov_pol_processDef";
    private static final String PROVISIONING_POLICY_MGR = "enroleejb.ProvisioningPolicyManagerHome";
    private static final String WF_DES_MGR = "enroleejb.WfDesignerManagerHome";
    /**
     * ENTITLEMENT_MODIFIED_ACK is the text handed to the refresh-parent script after a successful
     * modify; the added and not-added keys name hidden message fields and texts.
     */
    protected static final String ENTITLEMENT_MODIFIED_ACK = "ent_modified_ack";
    private static final String ENTITLEMENT_ADDED_ACK = "ent_added_ack";
    private static final String ENTITLEMENT_NOT_ADDDED = "ent_not_added";
    /**
     * Text shown through the invalid-entitlement script when isDuplicateTarget reports another
     * policy target with the same target name.
     */
    protected static final String DUPLICATE_ENT_TARGET_MSG_KEY = "provisioningPolicyEntitlementDuplicateTargetMsg";
    private static final String ENT_TYPE_AND_TAR_TYPE_CONFLICT_MSG = "entTypeAndTargetTypeConflict";
    private static final String ENT_TYPE_AND_ALL_SRV_CONFLICT_MSG = "entTypeAllSrvAndTargetTypeConflict";
    private static final String ENT_TARGET_TYPE_CHANGE_MSG_KEY = "provisioningPolicyEntitlementTargetChangeMsg";

    public static final int DEFAULT_ENFORCEMENT = 2;
    public static final int DEFAULT_EXPRESSION = 10;
    public static final String ENF_PREFIX = "enforcement.";
    public static final String EXPR_TYPE_PREFIX = "expression.";

    /**
     * servlet initialize
     *
     * @throws ServletException
     *                               if servlet exception
     */
    public void init(ServletConfig config) throws ServletException {
        // Only delegates to the superclass, so its configuration handling runs unchanged.
        super.init(config);
    }

    /**
     * service impl
     *
     * @param req
     *            request
     * @param res
     *            response
     * @throws ServletException
     *                               if servlet exception
     * @throws IOException
     *                               if IO exception
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        // getSession(false) never creates a session, so a null here means no live session; the
        // timeout pop-up is shown instead of the entitlement page and nothing else runs.
        HttpSession session = req.getSession(false);
        if (session == null) {

            forwardPage(req, res, "popUpSessionTimedOut.jsp"); //$NON-NLS-1$
            return;
        }
        setUTF8ContentType(res);
        // disallow page from being cached by the browser
        res.setHeader("Cache-Control", "no-cache"); // HTTP 1.1 //$NON-NLS-1$
        res.setHeader("Pragma", "no-cache"); // HTTP 1.0 //$NON-NLS-1$
        res.setDateHeader("Expires", 0); //$NON-NLS-1$

        getPersonDN(req);
        req.setAttribute("no_menus_page", "true"); //$NON-NLS-1$

        UserAuthInfo userAuthInfo = this.getUserAuthInfo(req);
        // get parameters
        String policyDN = req.getParameter(POLICY_DN);

        // entitlement name
        String entitlementName = (String) session.getAttribute("TARGET_NAME");
        // TARGET_NAME is read only once: it is removed right away so a later request cannot pick
        // up a stale value, and the name lives on under ENTITLEMENT_NAME_IN_DETAIL.
        session.removeAttribute("TARGET_NAME");

        String operation = req.getParameter(OPERATION);
        String command = req.getParameter("command");
        req.getParameter(CURRENT_TAB);
        // entitlement number
        String entitlementNo = req.getParameter("role_dn");

        // role_dn carries the entitlement's index in the policy entitlement list
        // (getPolicyEntitlement and setModifiedEntitlement parse it as an int). A non-empty value
        // replaces the session copy; an empty or absent one falls back to it. For example, the
        // form built here always posts role_dn="", so a submit reuses the index stored by the
        // first request that opened the page.
        if (entitlementNo != null && !entitlementNo.equals("")) { //$NON-NLS-1$
            session.setAttribute(ENTITLEMENT_NO, entitlementNo);
        } else {
            entitlementNo = (String) session.getAttribute(ENTITLEMENT_NO);
        }
        // Same fallback for the display name: a fresh TARGET_NAME replaces the remembered one,
        // otherwise the value from an earlier request is used for the breadcrumb.
        if (entitlementName != null && !entitlementName.equals("")) { //$NON-NLS-1$
            session.setAttribute(ENTITLEMENT_NAME_IN_DETAIL, entitlementName);
        } else {
            entitlementName = (String) session.getAttribute(ENTITLEMENT_NAME_IN_DETAIL);
        }
        // logonID
        String logonID = (String) session.getAttribute("logonID");
        // set parameters

        Map params = new HashMap(); // can use for onload js
        // params is passed to toHtml in every branch; the modify_entitlement branch adds the
        // onLoadJS script to it.
        params.put("logonID", logonID);

        // The operation key is reset to modify on every request before dispatch, so within the
        // branches below getPolicyEntitlement works on the modify copy under
        // MOD_ENTITLEMENT_SESSION_KEY.
        setModifyEntitlementOperation(session);

        try {
            // get parameters when modifying entitlement
            if (operation.equals(OPERATION_MODIFY)) {
                // Removing the cached copy makes getPolicyEntitlement clone the entitlement afresh
                // from the policy, dropping any unsaved edits left from an earlier visit to the
                // page.
                session.removeAttribute(MOD_ENTITLEMENT_SESSION_KEY);
                Entitlement entitlement = getPolicyEntitlement(req, session, entitlementNo);
                // The display name is rebuilt from the stored target (service name, profile name
                // or all-services text) and stored again, so the breadcrumb matches the
                // entitlement being opened.
                entitlementName = getEntitlementTargetName(req, entitlement); // Localized Target name
                session.setAttribute(ENTITLEMENT_NAME_IN_DETAIL, entitlementName);

                String content = createEntitlementDetailScreen(req, session, userAuthInfo, entitlement,
                        entitlementName, policyDN, entitlementNo, false);

                toHtml(content, params, req, res);
            }
            // commit modify entitlement
            else if (operation.equals("modify_entitlement")) {
                // The posted form is applied to the working copy first, then checked against the
                // policy's targets; the copy goes back into the policy list only when no duplicate
                // is found.
                Entitlement entitlement = getPolicyEntitlement(req, session, entitlementNo);
                req.setAttribute("no_menus_page", "true"); //$NON-NLS-1$
                setEntitlementChange(req, session, entitlement);
                // True when a different position in the policy's target list carries the same
                // target name as the edited entitlement.
                boolean notValidated = isDuplicateTarget(session, entitlement, entitlementNo);
                if (!notValidated) {
                    // set updated entitlement back into the policy
                    setModifiedEntitlement(session, entitlement, entitlementNo);
                }

                String content = createEntitlementDetailScreen(req, session, userAuthInfo, entitlement,
                        entitlementName, policyDN, entitlementNo, false);
                Locale locale = getLocale(req);
                I18NMessage messages = new I18NMessage(locale, "Messages");
                // The onload script either shows the duplicate-target message or refreshes the
                // parent window with the modified acknowledgment; both texts pass through
                // escapeUnicodeInJS because they end up inside a single-quoted JavaScript string.
                if (notValidated) {
                    StringBuffer sbuf = new StringBuffer(INVALID_ENTITLEMENT_DISP_JS);
                    sbuf.append(escapeUnicodeInJS(messages.getMessage(DUPLICATE_ENT_TARGET_MSG_KEY)));
                    sbuf.append("')");
                    params.put("onLoadJS", sbuf.toString());
                } else {
                    StringBuffer sbuf = new StringBuffer(ONLOAD_REFRESH_PARENT_JS);
                    sbuf.append(escapeUnicodeInJS(messages.getMessage(ENTITLEMENT_MODIFIED_ACK)));
                    sbuf.append("')");
                    params.put("onLoadJS", sbuf.toString());
                }
                toHtml(content, params, req, res);
            }
            // add entitlement
            else if (operation.equals(OPERATION_ADD)) {
                Entitlement entitlement = getPolicyEntitlement(req, session, entitlementNo);
                // When the get_ent_detail request attribute is set, the form fields are not
                // applied, so the entitlement is shown as it is already held.
                String getEntDetail = (String) req.getAttribute(REQ_ENTITLEMENT_DETAIL);
                if ((getEntDetail == null) || (getEntDetail.equals(""))) {
                    setEntitlementOnChange(req, session, entitlement);
                }

                req.setAttribute("no_menus_page", "true"); //$NON-NLS-1$

                String content = createEntitlementDetailScreen(req, session, userAuthInfo, entitlement,
                        entitlementName, policyDN, entitlementNo, false);

                toHtml(content, params, req, res);
            } else if (operation.equals(OPERATION_ON_CHANGE)) {
                Entitlement entitlement = getPolicyEntitlement(req, session, entitlementNo);
                req.setAttribute("no_menus_page", "true"); //$NON-NLS-1$
                // A drop-down change re-reads type and target from the form; the service
                // parameters are then emptied because they were set for the previous target.
                setEntitlementOnChange(req, session, entitlement);
                // reset the provisioning parameters to an empty collection
                Collection emptyCollection = new ArrayList();
                setAttrValueCollectionToAccessInfo(emptyCollection, entitlement);

                String content = createEntitlementDetailScreen(req, session, userAuthInfo, entitlement,
                        entitlementName, policyDN, entitlementNo, false);

                toHtml(content, params, req, res);
            } // workflow selected from list
            else if ("submitToPPE".equals(command)) { //$NON-NLS-1$
                Entitlement entitlement = getPolicyEntitlement(req, session, entitlementNo);
                setWfProcessDefChange(req, session, entitlement);

                String content = createEntitlementDetailScreen(req, session, userAuthInfo, entitlement,
                        entitlementName, policyDN, entitlementNo, true);

                toHtml(content, params, req, res);
            } else if (operation.equals(OPERATION_GET_ACCESS_INFO)) {
                Entitlement entitlement = getPolicyEntitlement(req, session, entitlementNo);
                setEntitlementChange(req, session, entitlement);
                String destination = req.getParameter("destination"); //$NON-NLS-1$
                // The destination comes from the request and is used for a forward inside this
                // application, so it is accepted only when isApplicationPagePath passes it;
                // otherwise the ServletException is caught below and reported through
                // displayErrorMessage.
                if (!isApplicationPagePath(destination)) {
                    throw new ServletException();
                }
                forwardPage(req, res, destination);
            } else if (operation.equals(OPERATION_CLEAR_WF)) {
                Entitlement entitlement = getPolicyEntitlement(req, session, entitlementNo);
                // Drops the workflow from the working copy; the redrawn page then shows the
                // no-workflow label.
                clearWfProcessDef(req, session, entitlement);

                String content = createEntitlementDetailScreen(req, session, userAuthInfo, entitlement,
                        entitlementName, policyDN, entitlementNo, false);
                toHtml(content, params, req, res);
            }
            // otherwise redisplay the entitlement
            else {
                Entitlement entitlement = getPolicyEntitlement(req, session, entitlementNo);
                String content = createEntitlementDetailScreen(req, session, userAuthInfo, entitlement,
                        entitlementName, policyDN, entitlementNo, false);

                toHtml(content, params, req, res);
            }
        }

        catch (Exception e) {
            // Any failure in the branches, including a rejected destination or a missing
            // operation, is logged twice and shown as an error message instead of being passed to
            // the container.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
            StandardExceptionParameters.logException(CLASS_NAME, "service", e);
            displayErrorMessage(req, e.getMessage());
        }
    }

    /**
     * Builds the entitlement detail page as tagged markup: a head with the breadcrumb, then a body
     * with the cue, help icon and a form holding entitlement type, target type, service profile,
     * governing policy, service instance, parameter links and workflow fields. Fields become
     * read-only text with hidden inputs, and the submit button is left out, when the session
     * attribute rights map marks erentitlements as "r". withWFDef true makes the workflowRB
     * parameter override the stored workflow. The returned string is what service passes to
     * toHtml.
     */
    protected String createEntitlementDetailScreen(HttpServletRequest req, HttpSession session,
            UserAuthInfo userAuthInfo, Entitlement entitlement, String entitlementName, String policyDN,
            String entitlementNo, boolean withWFDef) throws ServletException, IOException {
        // get locale and I18N messages
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        boolean noService = false;

        // The operation key selects the help topic, breadcrumb, submit image and post targets for
        // add versus modify.
        String entOperation = (String) session.getAttribute(ENTITLEMENT_OPERATION_KEY);
        String helpTopic = "PROVISIONING_POLICIES_ADD_ENTITLEMENTSTAB_MODIFY";
        // get page header info
        String finalPath = TextUtility.escapeSpecialCharacters(messages
                .getMessage(ProvisioningPolicyEntitlementServlet.MODIFY_ENTITLEMENT_PATH_KEY));
        String path = TextUtility.escapeSpecialCharacters((String) session
                .getAttribute("policy_name_in_detail"));
        // In modify mode pathText is built by Path.getPath from the labels, the escaped policy
        // name and the modify text, and the final text is the entitlement name; in add mode
        // pathText is just the escaped policy name and the final text becomes the add-entitlement
        // message.
        String pathText = Path.getPath(labels, path, finalPath);
        String pathFinalText = TextUtility.escapeSpecialCharacters(entitlementName);
        if ((entOperation != null) && entOperation.equals(OPERATION_ADD)) {
            helpTopic = "PROVISIONING_POLICIES_ADD_ENTITLEMENTSTAB_ADD_DETAIL";
            pathText = path;
            pathFinalText = TextUtility.escapeSpecialCharacters(messages.getMessage(ADD_ENTITLEMENT_PATH_KEY));
        }

        // set content with constructing the body for the response
        setAbortURL(req, "provisioning_policy_mgr");

        StringBuffer sb = new StringBuffer(""); //$NON-NLS-1$

        Tag page = new Tag("page"); //$NON-NLS-1$
        sb.append(page.open());
        Tag head = new Tag("head"); //$NON-NLS-1$
        sb.append(head.open());
        Tag pathInfo = new Tag("pathInfo"); //$NON-NLS-1$
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels)); //$NON-NLS-1$
        sb.append(pathInfo.open());

        // Create "path" and "finalPath" tags.
        Tag thePath = new Tag(PATH, pathText);
        sb.append(thePath.toString());
        Tag pathFinal = new Tag(FINAL_PATH, pathFinalText);
        sb.append(pathFinal.toString());

        sb.append(pathInfo.close());
        sb.append(head.close());

        Tag body = new Tag("body"); //$NON-NLS-1$
        sb.append(body.open());

        String cueText = messages.getMessage(ENTITLEMENTS_DETAIL_CUE_KEY);
        Tag cue = new Tag("cue", cueText); //$NON-NLS-1$
        sb.append(cue.toString());

        // help icon
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));

        String cancelHref = JS_CANCEL + "provisioning_policy_mgr" + "')";

        Tag form = new Tag("form"); //$NON-NLS-1$
        form.addAttribute(SUBMIT_BUTTON, "false");
        form.addAttribute(RESET_BUTTON, "true");
        sb.append(form.open());

        Map attrRights = (Map) session.getAttribute("prov_pol_attr_rights_map");
        // Null rights map or any right other than "r" leaves the form editable.
        boolean fieldIsReadOnly = isReadOnlyAttr(attrRights, "erentitlements");
        if (!fieldIsReadOnly) {
            // The hidden message fields are written only when the form is editable, together with
            // the submit button.
            sb.append(getHiddenSubmitMessages(messages, locale));
            Tag buttonSubmit = new Tag("button");
            sb.append(buttonSubmit.open());

            // getEntSubmitFunction posts to add_entitlement with commit_add_ent_operation in add
            // mode, or back to provisioning_policy_entitlement with modify_entitlement, which
            // service handles by saving the copy.
            Tag url1 = new Tag("url", getEntSubmitFunction(session, path, finalPath, messages));
            sb.append(url1.toString());

            Tag alt1 = new Tag("alt", messages.getMessage(BUTTON_SUBMIT_ALT));
            sb.append(alt1.toString());
            Tag image1 = null;
            if ((entOperation != null) && entOperation.equals(OPERATION_ADD)) {
                image1 = new Tag("image", BUTTON_ADD_IMG);
            } else {
                image1 = new Tag("image", BUTTON_SUBMIT_IMG);
            }
            sb.append(image1.toString());

            sb.append(buttonSubmit.close());
        }
        Tag buttonCancel = new Tag("button");
        sb.append(buttonCancel.open());

        // Cancel only closes the pop-up window in the browser and posts nothing, so the working
        // copy in the session stays as it was.
        Tag url3 = new Tag("url", "javascript:javascript:window.close();");
        sb.append(url3.toString());

        Tag alt3 = new Tag("alt", messages.getMessage(BUTTON_CANCEL_ALT));
        sb.append(alt3.toString());
        Tag image3 = new Tag("image", BUTTON_CANCEL_IMG);
        sb.append(image3.toString());
        sb.append(buttonCancel.close());

        Tag formElement = null;

        // Entitlement number
        Tag orgRoleDN = new Tag("input"); //$NON-NLS-1$
        orgRoleDN.addAttribute("type", "hidden");
        orgRoleDN.addAttribute("name", "role_dn"); //$NON-NLS-1$
        // The empty value makes service fall back to the ENTITLEMENT_NO session value on every
        // post from this form.
        orgRoleDN.addAttribute("value", ""); //$NON-NLS-1$
        sb.append(orgRoleDN.close());

        Input tabHiddenInput1 = new Input("hidden", "tabselected", ENTITLEMENTS);
        sb.append(tabHiddenInput1.toString());

        // Hidden field carrying the localized no-service-selected message into the page for its
        // scripts.
        Input tabHiddenInput2 = new Input("hidden", NO_SERVICE_MSG,
                messages.getMessage(ENTITLEMENT_NO_SERVICE_SELECTED_MSG));
        sb.append(tabHiddenInput2.toString());

        // The stored type and target type are turned into the option values used below to
        // preselect options or pick read-only text.
        String entTypeUI = this.getEntitlementTypeUI(entitlement); // storedEntType.
        String entTarTypeUI = this.getTargetTypeUI(entitlement); // storedTarType
        String entTypeAuthorized = messages.getMessage("provisioningEntitlementTypeAuthorized");
        String entTypeRequired = messages.getMessage("provisioningEntitlementTypeRequired");

        // Entitlement type
        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(TYPE));
        sb.append(formElement.open());
        if (fieldIsReadOnly) {
            // In read-only mode anything other than TYPE_REQUIRED is shown as authorized.
            String fieldVal = TYPE_AUTHORIZED;
            String displayVal = entTypeAuthorized;
            if (entTypeUI.equals(TYPE_REQUIRED)) {
                fieldVal = TYPE_REQUIRED;
                displayVal = entTypeRequired;
            }
            sb.append(getROFieldContent(ENT_TYPE, fieldVal, displayVal));
        } else {
            Tag entitlementType = new Tag("select"); //$NON-NLS-1$
            entitlementType.addAttribute("name", ENT_TYPE); //$NON-NLS-1$
            sb.append(entitlementType.open());

            Tag option1 = new Tag("option", entTypeAuthorized); //$NON-NLS-1$
            option1.addAttribute("value", TYPE_AUTHORIZED); //$NON-NLS-1$
            if (entTypeUI.equals(TYPE_AUTHORIZED)) {
                option1.addAttribute(SELECTED, "true");
            }
            sb.append(option1.toString());

            Tag option2 = new Tag("option", entTypeRequired); //$NON-NLS-1$
            option2.addAttribute("value", TYPE_REQUIRED); //$NON-NLS-1$
            if (entTypeUI.equals(TYPE_REQUIRED)) {
                option2.addAttribute(SELECTED, "true");
            }
            sb.append(option2.toString());
            sb.append(entitlementType.close());
        }
        sb.append(formElement.close());
        // entitlement target type
        String paramExist = TRUE;
        boolean serviceProParameter = this.hasServiceParameters(entitlement);
        if (!serviceProParameter) {
            paramExist = FALSE;
        }

        // The same onChange call is attached to both the target type and the service profile
        // drop-downs; it posts OPERATION_ON_CHANGE to the add or modify URL and carries the
        // ENT_TARGET_TYPE_CHANGE_MSG_KEY text and both breadcrumb strings, each escaped for
        // single-quoted JavaScript.
        StringBuffer onChangeBuf = new StringBuffer();
        onChangeBuf.append("javascript:entitlementOnChange(document.forms['body'],'");
        onChangeBuf.append(getEntitlementServletURL(session));
        onChangeBuf.append("','");
        onChangeBuf.append(OPERATION_ON_CHANGE);
        onChangeBuf.append("','");
        onChangeBuf.append(escapeUnicodeInJS(messages.getMessage(ENT_TARGET_TYPE_CHANGE_MSG_KEY)));
        onChangeBuf.append("','");
        onChangeBuf.append(escapeUnicodeInJS(path));
        onChangeBuf.append("','");
        onChangeBuf.append(escapeUnicodeInJS(finalPath));
        onChangeBuf.append("','");
        onChangeBuf.append(paramExist);
        onChangeBuf.append("')");

        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(TARGET_TYPE));

        sb.append(formElement.open());
        String type0_display = labels.getMessage(ProvisioningPolicyEntitlementServlet.ENT_TARGET_TYPE_0_KEY);
        String type1_display = labels.getMessage(ProvisioningPolicyEntitlementServlet.ENT_TARGET_TYPE_1_KEY);
        String type2_display = labels.getMessage(ProvisioningPolicyEntitlementServlet.ENT_TARGET_TYPE_2_KEY);
        String type3_display = labels.getMessage(ProvisioningPolicyEntitlementServlet.ENT_TARGET_TYPE_3_KEY);
        if (fieldIsReadOnly) {
            // Read-only target type defaults to the service profile label unless one of the other
            // three codes matches; only the display text is written here, without a hidden input,
            // so no target type is posted in this mode.
            String fieldVal = ENT_TARGET_TYPE_0;
            String displayVal = type0_display;
            if (entTarTypeUI.equals(ENT_TARGET_TYPE_1)) {
                fieldVal = ENT_TARGET_TYPE_1;
                displayVal = type1_display;
            } else if (entTarTypeUI.equals(ENT_TARGET_TYPE_2)) {
                fieldVal = ENT_TARGET_TYPE_2;
                displayVal = type2_display;
            } else if (entTarTypeUI.equals(ENT_TARGET_TYPE_3)) {
                fieldVal = ENT_TARGET_TYPE_3;
                displayVal = type3_display;
            }
            Tag data = new Tag("data");
            sb.append(data.open());
            sb.append(displayVal);
            sb.append(data.close());
        } else {
            Tag select_box0 = new Tag("select"); //$NON-NLS-1$
            select_box0.addAttribute("name", ENT_TARGET_TYPE); //$NON-NLS-1$
            select_box0.addAttribute(SELECT_ACTION, onChangeBuf.toString());
            sb.append(select_box0.open());

            Tag dropDownType = new Tag("option", type0_display); //$NON-NLS-1$
            dropDownType.addAttribute("value", ENT_TARGET_TYPE_0); //$NON-NLS-1$
            if (entTarTypeUI.equals(ENT_TARGET_TYPE_0)) {
                dropDownType.addAttribute(SELECTED, "selected");
            }
            sb.append(dropDownType.toString());

            dropDownType = new Tag("option", type1_display); //$NON-NLS-1$
            dropDownType.addAttribute("value", ENT_TARGET_TYPE_1); //$NON-NLS-1$
            if (entTarTypeUI.equals(ENT_TARGET_TYPE_1)) {
                dropDownType.addAttribute(SELECTED, "selected");
            }
            sb.append(dropDownType.toString());

            dropDownType = new Tag("option", type2_display); //$NON-NLS-1$
            dropDownType.addAttribute("value", ENT_TARGET_TYPE_2); //$NON-NLS-1$
            if (entTarTypeUI.equals(ENT_TARGET_TYPE_2)) {
                dropDownType.addAttribute(SELECTED, "selected");
            }
            sb.append(dropDownType.toString());

            dropDownType = new Tag("option", type3_display); //$NON-NLS-1$
            dropDownType.addAttribute("value", ENT_TARGET_TYPE_3); //$NON-NLS-1$
            if (entTarTypeUI.equals(ENT_TARGET_TYPE_3)) {
                dropDownType.addAttribute(SELECTED, "selected");
            }
            sb.append(dropDownType.toString());
            sb.append(select_box0.close());
        }
        sb.append(formElement.close());

        // service profile
        if (!entTarTypeUI.equals(ENT_TARGET_TYPE_2)) {
            String storedProfileName = null;
            // For Service Profile and Service Selection targets the stored target name is the
            // profile name itself; for a Service target it is a service DN, so the profile is
            // looked up through getServiceProfile, which gives "Undefined" when the lookup fails.
            String targetName = this.getTargetName(entitlement);
            if (entTarTypeUI.equals(ENT_TARGET_TYPE_0)) {
                storedProfileName = this.getTargetName(entitlement);
            } else if (entTarTypeUI.equals(ENT_TARGET_TYPE_3)) {
                // service selection policy
                storedProfileName = this.getTargetName(entitlement);
            } else if ((targetName != null) && !targetName.equals("")) {
                storedProfileName = this.getServiceProfile(req, userAuthInfo, targetName);
            }
            String serviceProfileName = "";
            String profileCustomClass = "";
            if (storedProfileName != null) {
                serviceProfileName = TextUtility.escapeSpecialCharacters(storedProfileName);
            }
            // use the submitted service profile if none is stored

            String serviceProfileWeb = req.getParameter(ENT_SERVICE_PROFILE);

            // A submitted profile is used only when none was stored; for example, a Service target
            // with an empty name and ent_service_profile=X shows X as the selected profile.
            if ((serviceProfileWeb != null) && serviceProfileName.equals("")) {
                serviceProfileName = TextUtility.escapeSpecialCharacters(serviceProfileWeb);
            }

            I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");

            formElement = new Tag("formElement");
            formElement.addAttribute("label", labels.getMessage(SERVICE_PROFILE));

            sb.append(formElement.open());
            if (fieldIsReadOnly) {
                String fieldVal = serviceProfileName;
                // In read-only mode the text is the CustomLabels message for the profile name, and
                // the hidden field keeps the escaped name.
                String displayVal = customLabels.getMessage(serviceProfileName);
                sb.append(getROFieldContent(ENT_SERVICE_PROFILE, fieldVal, displayVal));
            } else {
                Tag select_box = new Tag("select"); //$NON-NLS-1$
                select_box.addAttribute("name", ENT_SERVICE_PROFILE); //$NON-NLS-1$
                select_box.addAttribute(SELECT_ACTION, onChangeBuf.toString());
                sb.append(select_box.open());

                // Comes from the session cache when it already holds a non-empty list; otherwise
                // it is fetched and cached first.
                Collection profileNames = getServiceProfileCollection(req, session);

                String dirProfileName = null;
                Iterator it = profileNames.iterator();
                Tag dropDownList1 = null;
                ServiceProfile objectProfileInfo = null;
                String profileName = null;
                int n = 0;
                while (it.hasNext()) {
                    n++;
                    objectProfileInfo = (ServiceProfile) it.next();
                    dirProfileName = objectProfileInfo.getName();
                    if (n == 1) {
                        profileCustomClass = objectProfileInfo.getCustomClass();
                    }
                    // Profiles named HostedService are left out of the drop-down. Option text
                    // comes from CustomLabels, and the option value is the escaped profile name,
                    // which is compared with serviceProfileName to choose the preselected option.
                    if (!dirProfileName.equals("HostedService")) {
                        profileName = TextUtility.escapeSpecialCharacters(dirProfileName);
                        dropDownList1 = new Tag("option", customLabels.getMessage(profileName)); //$NON-NLS-1$
                        dropDownList1.addAttribute("value", profileName);
                        if (serviceProfileName.equals(profileName)) {
                            profileCustomClass = objectProfileInfo.getCustomClass();
                            dropDownList1.addAttribute("selected", "selected");
                        }
                        sb.append(dropDownList1.toString());

                    }

                }

                sb.append(select_box.close());
            }

            sb.append(formElement.close());

            // Governing selection policy, only for the service selection target type
            if (entTarTypeUI.equals(ENT_TARGET_TYPE_3)) {
                formElement = new Tag("formElement");
                formElement.addAttribute("label", labels.getMessage(GOVERNING_SELECTION_POL_LABEL));
                sb.append(formElement.open());

                // Looked up with the profile name and this policy's DN; a null result, from no
                // governing policy or a failed lookup, shows the none label instead.
                String governingPolicyName = getGoverningServicePolicyName(req, serviceProfileName, policyDN);
                if (governingPolicyName == null) {
                    governingPolicyName = labels.getMessage(NONE_OPTION);
                }
                Tag data = new Tag("data", TextUtility.escapeSpecialCharacters(governingPolicyName));
                sb.append(data.toString());

                sb.append(formElement.close());

            }

            // service instance
            if (entTarTypeUI.equals(ENT_TARGET_TYPE_1)) {
                formElement = new Tag("formElement");
                formElement.addAttribute("label", labels.getMessage(SERVICE_INSTANCE));

                sb.append(formElement.open());

                if (fieldIsReadOnly) {
                    // In read-only mode the map holds just the stored service, so a later submit
                    // of the hidden name still resolves to the same DN in setEntitlementChange.
                    String storedServiceName = com.ibm.itim.webclient.util.NameUtility.getName(req, targetName, "Service");
                    String fieldVal = TextUtility.escapeSpecialCharacters(storedServiceName);
                    String displayVal = fieldVal;
                    HashMap name_dnMap = new HashMap();
                    name_dnMap.put(storedServiceName, targetName);
                    session.setAttribute(ENT_SRVNAME_DN_MAP, name_dnMap);
                    sb.append(getROFieldContent(ENT_SERVICE_INSTANCE, fieldVal, displayVal));
                } else {
                    Tag select_box1 = new Tag("select"); //$NON-NLS-1$
                    select_box1.addAttribute("name", ENT_SERVICE_INSTANCE); //$NON-NLS-1$
                    sb.append(select_box1.open());

                    boolean service = true;
                    boolean isSrvProfile = true;
                    // Instances are listed only when both a profile and a target name are known;
                    // otherwise the list holds just the "no service found" option with value
                    // "none", which the set... methods treat as no service chosen.
                    if ((serviceProfileName != null) && !serviceProfileName.equals("") && (targetName != null)
                            && !targetName.equals("")) {

                        // The instance search starts from the organization and business unit
                        // selected in the navigation state.
                        String org_dn = NavigationHelper.getSelectedOrganization(req);
                        String bu_dn = NavigationHelper.getSelectedBusinessUnit(req);
                        Collection srvInfoCollection = getServiceInstances(req, session, org_dn, bu_dn,
                                serviceProfileName);

                        Iterator itr = null;
                        Tag dropDownList2 = null;
                        Service srv = null;

                        String serviceName = null;
                        String serviceDN = null;
                        String storedServiceName = "------";
                        // If the stored DN cannot be turned into a name, the error is logged and
                        // the placeholder is compared against the listed names instead, so
                        // normally no option is preselected.
                        try {
                            storedServiceName = com.ibm.itim.webclient.util.NameUtility.getName(req, targetName,
                                    "Service");
                        } catch (NameUtilityException e) {
                            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createEntitlementDetailScreen", e);
                            StandardExceptionParameters.logException(CLASS_NAME, "createEntitlementDetailScreen", e);

                        }
                        String escstoredServiceName = TextUtility.escapeSpecialCharacters(storedServiceName);

                        if (srvInfoCollection.isEmpty()) {
                            service = false;
                        }

                        isSrvProfile = false;

                        // A fresh map is built on each render and replaces the session map, so
                        // only names listed in this drop-down resolve on the next submit; two
                        // services with the same name keep the DN of the one iterated last.
                        HashMap name_dnMap = new HashMap();
                        itr = srvInfoCollection.iterator();

                        String rawServiceName = null;
                        boolean traceMax = traceLogger.isLoggable(Level.DEBUG_MAX);
                        while (itr.hasNext()) {
                            srv = (Service) itr.next();
                            rawServiceName = srv.getName();
                            serviceName = TextUtility.escapeSpecialCharacters(rawServiceName);

                            serviceDN = srv.getDistinguishedName().getAsString();
                            name_dnMap.put(rawServiceName, serviceDN);
                            if (traceMax) {
                                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createEntitlementDetailScreen",
                                        "\n[Entitlement service instance Name : " + rawServiceName + "\n");
                                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createEntitlementDetailScreen",
                                        "\n[Entitlement service instance DN: " + serviceDN + "\n");
                                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createEntitlementDetailScreen",
                                        "\n[Entitlement service instance Name--DN pair above is in Map\n");
                            }

                            dropDownList2 = new Tag("option", serviceName); //$NON-NLS-1$
                            dropDownList2.addAttribute("value", serviceName); //$NON-NLS-1$

                            // Both sides of the preselect comparison are escaped names.
                            if ((escstoredServiceName).equals(serviceName)) {
                                dropDownList2.addAttribute(SELECTED, "true");
                            }
                            sb.append(dropDownList2.toString());
                        }
                        session.setAttribute(ENT_SRVNAME_DN_MAP, name_dnMap);
                        if (traceMax) {
                            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createEntitlementDetailScreen",
                                    "\n[Entitlement service instance Name--DN is put in session \n ");
                        }
                    } else {
                        service = false;
                        isSrvProfile = false;
                    }

                    Tag dropDownNone = null;
                    if (!service) {

                        noService = true;

                        dropDownNone = new Tag("option", messages.getMessage(NO_SERVICE_FOUND_KEY)); //$NON-NLS-1$
                        dropDownNone.addAttribute("value", "none"); //$NON-NLS-1$
                        sb.append(dropDownNone.toString());
                    }

                    sb.append(select_box1.close());

                }

                sb.append(formElement.close());
            }

            // access definition
            formElement = new Tag("formElement");
            formElement.addAttribute("label", labels.getMessage(SERVICE_PARAMETER_LIST_LABEL));
            sb.append(formElement.open());

            // Create anchor tag that opens the service parameter details.

            Tag a2 = new Tag("a", labels.getMessage(GET_DETAILS));

            // The details link calls getAccessDef with the add or modify servlet URL, the
            // entitlement index, OPERATION_GET_ACCESS_INFO, the name, USER_LIST and
            // prov_pol_adv_attr; service answers get_access_info by applying the form and
            // forwarding to the posted destination.
            StringBuffer hrefBuf = new StringBuffer();
            hrefBuf.append(JS_GET_ROLE_DETAIL);
            hrefBuf.append(getEntitlementServletURL(session));
            hrefBuf.append("','");
            hrefBuf.append(escapeUnicodeInJS(entitlementNo));
            hrefBuf.append("','");
            hrefBuf.append(OPERATION_GET_ACCESS_INFO);
            hrefBuf.append("','");
            hrefBuf.append(escapeUnicodeInJS(entitlementName));
            hrefBuf.append("','");
            hrefBuf.append(USER_LIST);
            hrefBuf.append("','");
            hrefBuf.append("prov_pol_adv_attr");
            hrefBuf.append("')");
            a2.addAttribute("href", hrefBuf.toString());
            sb.append(a2.toString());

            sb.append(formElement.close());

            // advance Access definition
            formElement = new Tag("formElement");
            formElement.addAttribute("label", labels.getMessage(ADVANCED_SERVICE_PARAMETER_LIST_LABEL));
            sb.append(formElement.open());

            // Create anchor tag that opens the advanced service parameter details.

            Tag a1 = new Tag("a", labels.getMessage(GET_DETAILS));

            // The advanced link uses the same script with entitlement_constraint as the URL and
            // modify as the operation, with no final destination argument.
            hrefBuf = new StringBuffer();
            hrefBuf.append(JS_GET_ROLE_DETAIL);
            hrefBuf.append("entitlement_constraint");
            hrefBuf.append("','");
            hrefBuf.append(escapeUnicodeInJS(entitlementNo));
            hrefBuf.append("','");
            hrefBuf.append("modify");
            hrefBuf.append("','");
            hrefBuf.append(escapeUnicodeInJS(entitlementName));
            hrefBuf.append("','");
            hrefBuf.append(USER_LIST);
            hrefBuf.append("')");
            a1.addAttribute("href", hrefBuf.toString());
            sb.append(a1.toString());

            sb.append(formElement.close());

        }
        // workflow
        String processName = labels.getMessage(NO_WORKFLOW);
        // Example: withWFDef true and workflowRB=D gives the name from getWFDefName(D); otherwise
        // the entitlement's stored process DN is used; a null name from either lookup falls back
        // to the no-workflow label.
        String processDN = null;
        boolean isNoWorkflow = true;
        if (withWFDef) {
            processDN = req.getParameter("workflowRB");
        }
        if ((processDN != null) && !processDN.equals("")) {
            String rawWfName = ProvisioningPolicyWFDefListServlet.getWFDefName(session, processDN);
            processName = rawWfName;
            isNoWorkflow = false;
        } else {
            DistinguishedName wfDName = entitlement.getProcessDN();
            if (wfDName != null) {
                processDN = wfDName.getAsString();
            }
            if ((processDN != null) && !processDN.equals("")) {
                processName = ProvisioningPolicyWFDefListServlet.getWFDefName(session, processDN);
                isNoWorkflow = false;
            }
        }
        if (processName == null) {
            processName = labels.getMessage(NO_WORKFLOW);
            isNoWorkflow = true;
        }

        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(PROCESS_DEFINITION));
        sb.append(formElement.open());

        // The workflow name is escaped here, while the DN is passed as it is into the hidden field
        // value.
        String wfWidget = this.getWorflowWidget(req, session, entitlement,
                TextUtility.escapeSpecialCharacters(processName), processDN, messages, fieldIsReadOnly);
        sb.append(wfWidget);
        sb.append(formElement.close());

        sb.append(form.close());

        sb.append(body.close());
        sb.append(page.close());
        return sb.toString();
    }// end createEntitlementDetailScreen(...)

    /**
     * Builds the workflow field. Read-only mode writes a hidden ENT_PROCESS_DN input with the DN
     * and the name as text. Editable mode writes a read-only text box with the name, a search
     * button that opens the workflow list page, and a clear button that posts OPERATION_CLEAR_WF.
     * It also writes a hidden ENT_PROCESS_DN input carrying the current DN, so
     * setWfProcessDefChange and getNewPolicyEntitlement can read it on the next post.
     */
    private String getWorflowWidget(HttpServletRequest req, HttpSession session, Entitlement entitlement,
            String processName, String processDN, I18NMessage messages, boolean fieldIsReadOnly) {
        StringBuffer sb = new StringBuffer();
        if (fieldIsReadOnly) {
            String fieldVal = processDN;
            String displayVal = processName;
            sb.append(getROFieldContent(ProvisioningPolicyEntitlementServlet.ENT_PROCESS_DN, fieldVal, displayVal));
        } else {
            String hrefToWF = ProvisioningPolicyEntitlementServlet.JS_GET_WF_LIST
                    + "provisioning_policy_wfdef_list" + "')";

            // searchFilter
            Tag sf = new Tag("searchFilter");
            sb.append(sf.open());

            Tag input = new Tag("input");
            input.addAttribute("size", "30");
            input.addAttribute("readonly", "true");
            input.addAttribute("type", "text");
            input.addAttribute("value", processName);
            input.addAttribute("name", "wfName");
            sb.append(input.toString());

            Tag comboButton = new Tag("comboButton");
            sb.append(comboButton.open());
            // search button
            Tag buttonSearch = new Tag("button");
            sb.append(buttonSearch.open());

            Tag url1 = new Tag("url", hrefToWF);
            sb.append(url1.toString());

            Tag alt1 = new Tag("alt", messages
                    .getMessage(ProvisioningPolicyEntitlementServlet.WF_SEARCH_ALT));
            sb.append(alt1.toString());
            Tag image1 = new Tag("image", BUTTON_SEARCH_IMG);
            sb.append(image1.toString());

            sb.append(buttonSearch.close());
            sb.append(comboButton.close());

            // add clear button
            comboButton = new Tag("comboButton");
            sb.append(comboButton.open());

            String clearFunction = ProvisioningPolicyEntitlementServlet.JS_CLEAR_WF + getEntitlementServletURL(session)
                    + "','" + OPERATION_CLEAR_WF + "')";
            Tag buttonclear = new Tag("button");
            sb.append(buttonclear.open());

            Tag url2 = new Tag("url", clearFunction);
            sb.append(url2.toString());
            Tag alt2 = new Tag("alt", messages.getMessage(WF_CLEAR_ALT));
            sb.append(alt2.toString());
            Tag image2 = new Tag("image", BUTTON_CLEAR_IMG);
            sb.append(image2.toString());
            sb.append(buttonclear.close());

            sb.append(comboButton.close());

            input = new Tag("input");
            input.addAttribute("value", processDN);
            input.addAttribute("type", "hidden");
            input.addAttribute("name", ProvisioningPolicyEntitlementServlet.ENT_PROCESS_DN);
            sb.append(input.toString());

            sb.append(sf.close());
        }
        return sb.toString();
    }

    /**
     * Appends the entitlement to the policy held under new_prov_policy; that policy must already
     * be in the session.
     */
    protected void setNewPolicyEntitlement(HttpServletRequest req, HttpSession session, Entitlement entitlement) {
        ProvisioningPolicy policyInfo = (ProvisioningPolicy) session.getAttribute("new_prov_policy");
        policyInfo.addEntitlement(entitlement);
        Collection entitlements = policyInfo.getEntitlements();
        Iterator it = entitlements.iterator();
        while (it.hasNext()) {
            Entitlement entit = (Entitlement) it.next();
        }
    }

    /**
     * Returns the entitlement being added or modified, creating it and keeping
     * it in the session if it is not there yet.
     *
     */
    protected Entitlement getPolicyEntitlement(HttpServletRequest req, HttpSession session, String entitlementNo) {

        // get the entitlement from the session if available
        // if not available build it (add) or copy it from the policy (modify) and put it in the session

        String operation = (String) session.getAttribute(ENTITLEMENT_OPERATION_KEY);
        // Add mode builds the entitlement from request fields once and then returns the cached
        // object, so later calls ignore new request values; the operation key must be set in the
        // session because equals is called on it directly.
        if (operation.equals(OPERATION_ADD)) {
            Entitlement entitlement = (Entitlement) session.getAttribute(NEW_ENTITLEMENT_SESSION_KEY);
            if (entitlement == null) {
                entitlement = getNewPolicyEntitlement(req, session);
                session.setAttribute(NEW_ENTITLEMENT_SESSION_KEY, entitlement);
                return entitlement;
            } else {
                return entitlement;
            }
        }

        // modify
        Entitlement entitlement = (Entitlement) session.getAttribute(MOD_ENTITLEMENT_SESSION_KEY);
        if (entitlement == null) {
            // entitlementNo is a zero-based index into the policy's entitlement list, for example
            // "2" picks the third entitlement; a non-numeric value throws NumberFormatException
            // and an index past the end throws IndexOutOfBoundsException.
            int entNo = (new Integer(entitlementNo)).intValue();
            ProvisioningPolicy policy = (ProvisioningPolicy) session.getAttribute("new_prov_policy");
            ArrayList polEntArrayList = (ArrayList) policy.getEntitlements();
            Entitlement polEntitlement = (Entitlement) polEntArrayList.get(entNo);
            // A clone is cached so form edits build up on the copy, and the policy list changes
            // only through setModifiedEntitlement.
            Entitlement toBeModEntitlement = cloneEntitlement(polEntitlement);
            session.setAttribute(MOD_ENTITLEMENT_SESSION_KEY, toBeModEntitlement);
            return toBeModEntitlement;
        } else {
            return entitlement;
        }
    }

    /**
     * Builds a new Entitlement with the same type, a new ServiceTarget with the same type and
     * name, a new list holding the same parameter objects, and a process DN rebuilt from its
     * string form, where an empty string becomes null. Changing the copy's target or replacing its
     * parameter list leaves the original untouched, but the individual parameter objects are
     * shared between the two.
     */
    private Entitlement cloneEntitlement(Entitlement entitlement) {
        // deep copy the modifying target and value
        int entType = entitlement.getType();
        ServiceTarget srvTarget = entitlement.getTarget();
        long targetType = srvTarget.getTargetType();
        String targetName = srvTarget.getTargetName();

        String wfDN = null;
        DistinguishedName dName = entitlement.getProcessDN();
        if (dName != null) {
            wfDN = dName.getAsString();
        }

        HashSet paraSet = new HashSet();
        ProvisioningParameters pparameters = entitlement.getProvisioningParameters();
        ProvisioningParameters copyPParameters = null;
        if (pparameters != null) {

            Collection parameters = new ArrayList(pparameters.getParameters());
            copyPParameters = new ProvisioningParameters(parameters);
        }

        String copyTargetName = new String(targetName);
        ServiceTarget copySrvTarget = new ServiceTarget(targetType, copyTargetName);
        DistinguishedName processDName = null;
        if (wfDN != null && !wfDN.equals(""))
            processDName = new DistinguishedName(wfDN);
        return new Entitlement(entType, copySrvTarget, copyPParameters, processDName);
    }

    /**
     * Builds an add-mode entitlement from request values; type and target type are remembered in
     * the session through getValue. The type is REQUIRED only for "type_required". The target type
     * becomes TYPE_SERVICE_NAME only for the "Service" option and otherwise stays 0; the target
     * name then comes from the profile field, the all-services code or the instance field,
     * depending on which ServiceTarget constant matches. Parameters start empty, and the workflow
     * DN comes from ENT_PROCESS_DN, else from workflowRB.
     */
    protected Entitlement getNewPolicyEntitlement(HttpServletRequest req, HttpSession session) {

        // construct entitlement based on current request
        Entitlement entitlement = new Entitlement();
        int entType = Entitlement.ENTITLEMENT_TYPE_AUTHORIZED;
        String entitlementType = this.getValue(req, session, "ent_type", req.getParameter(ENT_TYPE)); //$NON-NLS-1$
        if (entitlementType.equals("type_required")) { //$NON-NLS-1$
            entType = Entitlement.ENTITLEMENT_TYPE_REQUIRED;
        }
        long tarType = 0;
        String reqParaEntType = req.getParameter(ENT_TARGET_TYPE);
        String targetType = this.getValue(req, session, "ent_target_type", reqParaEntType); //$NON-NLS-1$
        if (targetType.equals(ENT_TARGET_TYPE_1)) { //$NON-NLS-1$
            tarType = ServiceTarget.TYPE_SERVICE_NAME;
        }

        String tarName = "-----";

        if (tarType == ServiceTarget.TYPE_SERVICE_TYPE) {
            tarName = req.getParameter(ENT_SERVICE_PROFILE);
        } else if (tarType == ServiceTarget.TYPE_ALL) {
            tarName = ENT_TARGET_TYPE_2;
        } else {
            tarName = req.getParameter(ENT_SERVICE_INSTANCE);
        }
        ServiceTarget polTarget = new ServiceTarget(tarType, tarName);

        ProvisioningParameters pparameters = new ProvisioningParameters();
        // workflow definition
        String customProcessDN = req.getParameter(ProvisioningPolicyEntitlementServlet.ENT_PROCESS_DN);
        if ((customProcessDN == null) || customProcessDN.equals("")) {
            customProcessDN = req.getParameter("workflowRB");
        }
        entitlement = new Entitlement(entType, polTarget, pparameters, new DistinguishedName(customProcessDN));

        return entitlement;
    }

    /**
     * Stores a non-empty request value in the session under the given name;
     * otherwise returns the value stored in the session.
     *
     * @param req
     * @param name
     *            ent_type,ent_target_type
     * @param value
     *            value from the request
     * @return the request value, or the session value if the request value is empty
     */
    protected String getValue(HttpServletRequest req, HttpSession session, String name, String value) {

        // Example: getValue(req, s, "ent_type", "type_required") stores and returns
        // "type_required"; a later call with null or "" returns that stored value, or null if
        // nothing was ever stored.
        if (value != null && !value.equals("")) {
            session.setAttribute(name, value);
        } else {
            value = (String) session.getAttribute(name);
        }
        return value;
    }

    /* 
     * get the targetype in UI
     * 
     */
    protected String getTargetTypeUI(Entitlement entitlement) {
        // Maps each of the four ServiceTarget types to its drop-down option value; any other type
        // value gives null.
        String uiTargetType = null;
        ServiceTarget target = entitlement.getTarget();
        long tarType = target.getTargetType();
        if (tarType == ServiceTarget.TYPE_ALL) {
            uiTargetType = ENT_TARGET_TYPE_2;
        } else if (tarType == ServiceTarget.TYPE_SERVICE_TYPE) {
            uiTargetType = ENT_TARGET_TYPE_0;
        } else if (tarType == ServiceTarget.TYPE_SERVICE_NAME) {
            uiTargetType = ENT_TARGET_TYPE_1;
        } else if (tarType == ServiceTarget.TYPE_HOST_SELECTION_POLICY) {
            uiTargetType = ENT_TARGET_TYPE_3;
        }

        return uiTargetType;

    }

    /**
     * Returns the stored ServiceTarget type code as it is, with no mapping to option values.
     */
    protected long getTargetTypeStore(Entitlement entitlement) {
        ServiceTarget target = entitlement.getTarget();
        long tarType = target.getTargetType();
        return tarType;
    }

    /**
     * ENTITLEMENT_TYPE_AUTHORIZED maps to TYPE_AUTHORIZED; every other type value is shown as
     * TYPE_REQUIRED.
     */
    protected String getEntitlementTypeUI(Entitlement entitlement) {
        String uiEntType = null;
        int entType = entitlement.getType();
        if (entType == Entitlement.ENTITLEMENT_TYPE_AUTHORIZED) {
            uiEntType = TYPE_AUTHORIZED;
        } // if has more than 2 types then if else here.
        else {
            uiEntType = TYPE_REQUIRED;
        }

        return uiEntType;
    }

    /**
     * Returns the raw stored target name: a service DN for Service targets, a profile name for
     * profile or selection targets, or the all-services code.
     */
    protected String getTargetName(Entitlement entitlement) {
        String targetName = null;
        ServiceTarget target = entitlement.getTarget();
        String tarName = target.getTargetName();
        return tarName;

    }

    /**
     * Gives the service profile the target refers to. It returns null for all-services and unknown
     * types, the target name for profile or selection targets, and for a Service target the
     * profile looked up from the DN: null if the name is empty, "Undefined" if the lookup fails.
     */
    protected String getEntitlementServiceProfile(HttpServletRequest req, UserAuthInfo userAuthInfo,
            Entitlement entitlement) {
        ServiceTarget target = entitlement.getTarget();
        String targetName = target.getTargetName();
        long targetType = target.getTargetType();
        if (targetType == ServiceTarget.TYPE_ALL) {
            return null;
        } else if (targetType == ServiceTarget.TYPE_SERVICE_TYPE) {
            return targetName;
        } else if (targetType == ServiceTarget.TYPE_HOST_SELECTION_POLICY) {
            return targetName;
        } else if (targetType == ServiceTarget.TYPE_SERVICE_NAME) {
            if ((targetName != null) && !targetName.equals("")) {
                String serviceProfileName = getServiceProfile(req, userAuthInfo, targetName);
                return serviceProfileName;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Applies a submitted form to the working entitlement, and changes nothing unless ent_type is
     * non-empty. The type becomes 0 for TYPE_AUTHORIZED and 1 otherwise, set only when it differs.
     * The target type then follows the posted option: profile-based types take the posted profile
     * when it is non-empty and differs from the stored name, Service turns the posted name into a
     * DN through the session map, and All Services fixes the name to its code. An absent or
     * unknown option leaves the target as it was.
     */
    protected void setEntitlementChange(HttpServletRequest req, HttpSession session, Entitlement entitlement) {
        ServiceTarget policyTarget = entitlement.getTarget();
        int submitEntType = 0;
        long submitTarType = 2;
        int storedEntType = entitlement.getType();
        policyTarget.getTargetType();

        String entTypeParam = req.getParameter(ENT_TYPE);
        if ((entTypeParam != null) && !entTypeParam.equals("")) {
            if (!entTypeParam.equals(TYPE_AUTHORIZED)) {
                submitEntType = 1;
            }
            if (submitEntType != storedEntType) {
                entitlement.setType(submitEntType);
            }

            String entTarTypeParam = req.getParameter(ENT_TARGET_TYPE);
            String targetNameStored = policyTarget.getTargetName();
            if ((entTarTypeParam != null) && entTarTypeParam.equals(ENT_TARGET_TYPE_0)) {
                policyTarget.setTargetType(ServiceTarget.TYPE_SERVICE_TYPE);
                submitTarType = 0;
                // set ent_target.
                String entTarTypeSerProParam = req.getParameter(ENT_SERVICE_PROFILE);
                if ((entTarTypeSerProParam != null) && !entTarTypeSerProParam.equals("")
                        && !entTarTypeSerProParam.equals(targetNameStored)) {
                    // add for service profile
                    policyTarget.setTargetName(entTarTypeSerProParam);

                }
            } else if ((entTarTypeParam != null) && entTarTypeParam.equals(ENT_TARGET_TYPE_1)) {
                policyTarget.setTargetType(ServiceTarget.TYPE_SERVICE_NAME);
                submitTarType = 1;
                // retrieve the name-dn of srv, then get the serviceDN.
                HashMap name_dnMap = (HashMap) session.getAttribute(ENT_SRVNAME_DN_MAP);
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "setEntitlementChange",
                            "\n[Entitlement.setEntitlementChange() service Name-DN map is get from session \n");
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "setEntitlementChange",
                            "\n[Entitlement.setEntitlementChange() service Name-DN map: " + name_dnMap + "\n");
                }
                String serName = req.getParameter(ENT_SERVICE_INSTANCE);

                if ((serName != null) && !serName.equals("")) {
                    if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "setEntitlementChange",
                                "\n[Entitlement.setEntitlementChange() service Name from request parameter: " + serName
                                        + "\n");
                    }
                    String serviceDN = "";
                    if (name_dnMap != null) {
                        // The map is the one written by the last render of the drop-down; a name
                        // not in it yields null here.
                        serviceDN = (String) name_dnMap.get(serName);
                    }
                    if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "setEntitlementChange",
                                "\n[Entitlement.setEntitlementChange() service DN from from Map of above srv name is: "
                                        + serviceDN + "\n");
                    }

                    // The "none" option, posted when no instance could be listed, clears the
                    // target name instead of looking up a DN.
                    if (serName.equals(NONE)) {
                        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "setEntitlementChange",
                                    "\n[Entitlement.setEntitlementChange() setTargetName blank (srvName=NONE) to entitlement: "
                                            + serName + "\n");
                        }
                        policyTarget.setTargetName("");
                    } else {
                        // The two DNs are compared as DistinguishedName objects, so the stored
                        // name is replaced only when DistinguishedName.equals says they differ.
                        DistinguishedName srvDN = new DistinguishedName(serviceDN);
                        DistinguishedName targetDN = new DistinguishedName(targetNameStored);

                        if (!srvDN.equals(targetDN)) {
                            policyTarget.setTargetName(serviceDN);
                            if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "setEntitlementChange",
                                        "\n[Entitlement.setEntitlementChange() setTargetName (srvDN) to entitlement: "
                                                + serviceDN + "\n");
                            }
                        }
                    }
                }
            } else if ((entTarTypeParam != null) && entTarTypeParam.equals(ENT_TARGET_TYPE_2)) {
                policyTarget.setTargetType(ServiceTarget.TYPE_ALL);
                // An all-services target always carries the ENT_TARGET_TYPE_2 code as its name,
                // whatever was stored before.
                policyTarget.setTargetName(ENT_TARGET_TYPE_2);
            } else if ((entTarTypeParam != null) && entTarTypeParam.equals(ENT_TARGET_TYPE_3)) {
                policyTarget.setTargetType(ServiceTarget.TYPE_HOST_SELECTION_POLICY);
                submitTarType = 3;
                // set ent_target.
                String entTarTypeSerProParam = req.getParameter(ENT_SERVICE_PROFILE);
                if ((entTarTypeSerProParam != null) && !entTarTypeSerProParam.equals("")
                        && !entTarTypeSerProParam.equals(targetNameStored)) {
                    // add for service profile
                    policyTarget.setTargetName(entTarTypeSerProParam);

                }
            }

        }

    }

    /**
     * Writes the working copy into the policy list at the zero-based index entitlementNo and sets
     * the list back on the policy; the index must already exist in the list, since ArrayList.set
     * does not append.
     */
    private void setModifiedEntitlement(HttpSession session, Entitlement entitlement, String entitlementNo) {
        int entNo = (new Integer(entitlementNo)).intValue();

        ProvisioningPolicy policy = (ProvisioningPolicy) session.getAttribute("new_prov_policy");
        ArrayList polEntArrayList = (ArrayList) policy.getEntitlements();
        polEntArrayList.set(entNo, entitlement);
        policy.setEntitlements(polEntArrayList);
    }

    /**
     * Applies only the entitlement type: TYPE_AUTHORIZED gives 0, any other non-empty value gives
     * 1, and an empty or absent parameter leaves the type unchanged.
     */
    protected void setEntitlementTypeChange(HttpServletRequest req, Entitlement entitlement) {
        int storedEntType = entitlement.getType();
        int submitEntType = 0;

        String entTypeParam = req.getParameter(ENT_TYPE);
        if ((entTypeParam != null) && !entTypeParam.equals("")) {
            if (!entTypeParam.equals(TYPE_AUTHORIZED)) {
                submitEntType = 1;
            }
            if (submitEntType != storedEntType) {
                entitlement.setType(submitEntType);
            }
        }

    }

    /**
     * Handles a drop-down change. Unlike setEntitlementChange, the type and the target are applied
     * independently, so a missing ent_type does not block the target update. A Service target
     * picks its DN this way: the map DN if it differs from the stored one, otherwise the first
     * instance of the posted profile. "none" or a missing instance also gives the first instance.
     * With no profile posted, the first cached profile and its first instance are used, and an
     * empty result clears the name. Example: stored DN A, profile changed to P while the instance
     * field still posts A's name, so the map gives A, equal to stored, and the first instance of P
     * is chosen.
     */
    protected void setEntitlementOnChange(HttpServletRequest req, HttpSession session, Entitlement entitlement)
            throws ServletException, IOException {
        ServiceTarget policyTarget = entitlement.getTarget();
        entitlement.getProcessDN();
        int submitEntType = 0;
        int storedEntType = entitlement.getType();
        String entTypeParam = req.getParameter(ENT_TYPE);
        if ((entTypeParam != null) && !entTypeParam.equals("")) {
            if (!entTypeParam.equals(TYPE_AUTHORIZED)) {
                submitEntType = 1;
            }
            if (submitEntType != storedEntType) {
                entitlement.setType(submitEntType);
            }
        }

        String entTarTypeParam = req.getParameter(ENT_TARGET_TYPE);
        String targetNameStored = policyTarget.getTargetName();
        String entTarTypeSerProParam = req.getParameter(ENT_SERVICE_PROFILE);
        if ((entTarTypeParam != null) && entTarTypeParam.equals(ENT_TARGET_TYPE_0)) {
            policyTarget.setTargetType(ServiceTarget.TYPE_SERVICE_TYPE);
            // set ent_target.

            if ((entTarTypeSerProParam != null) && !entTarTypeSerProParam.equals("")
                    && !entTarTypeSerProParam.equals(targetNameStored)) {
                // add for service profile
                policyTarget.setTargetName(entTarTypeSerProParam);

            }

        } else if ((entTarTypeParam != null) && entTarTypeParam.equals(ENT_TARGET_TYPE_1)) {
            policyTarget.setTargetType(ServiceTarget.TYPE_SERVICE_NAME);
            String serviceDN = null;
            if ((entTarTypeSerProParam != null) && !entTarTypeSerProParam.equals("")) {
                String entTarTypeSerNameParam = req.getParameter(ENT_SERVICE_INSTANCE);

                if ((entTarTypeSerNameParam != null) && !entTarTypeSerNameParam.equals("")) {
                    HashMap name_dnMap = (HashMap) session.getAttribute(ENT_SRVNAME_DN_MAP);

                    String serDNParam = "";
                    if (name_dnMap != null) {
                        serDNParam = (String) name_dnMap.get(entTarTypeSerNameParam);
                    }

                    // check if service name is none
                    if (entTarTypeSerNameParam.equals(NONE)) {
                        // Null organization and business unit arguments make
                        // getFirstServiceInstanceDN use the navigation selection.
                        serviceDN = getFirstServiceInstanceDN(req, session, null, null, entTarTypeSerProParam);
                    } else {
                        DistinguishedName tarDN = new DistinguishedName(targetNameStored);
                        DistinguishedName serDN = new DistinguishedName(serDNParam);
                        if (!tarDN.equals(serDN)) {
                            serviceDN = serDNParam;

                        } else {
                            // set first service instance
                            serviceDN = getFirstServiceInstanceDN(req, session, null, null, entTarTypeSerProParam);

                        }
                    }

                } else {
                    // set first service instance if no service instance was submitted
                    serviceDN = getFirstServiceInstanceDN(req, session, null, null, entTarTypeSerProParam);

                }

            } else {
                // let service profile be the first service profile from collection
                Collection serProCollection = getServiceProfileCollection(req, session);
                // get first service profile
                Iterator it = serProCollection.iterator();

                // With an empty profile list the profile stays null, and the instance search runs
                // with that value.
                if (it.hasNext()) {
                    ServiceProfile objectProfileInfo = (ServiceProfile) it.next();
                    entTarTypeSerProParam = objectProfileInfo.getName();
                }

                serviceDN = getFirstServiceInstanceDN(req, session, null, null, entTarTypeSerProParam);
            }

            if ((serviceDN != null) && !serviceDN.equals("")) {
                policyTarget.setTargetName(serviceDN);
            } else {
                policyTarget.setTargetName("");
            }
        } else if ((entTarTypeParam != null) && entTarTypeParam.equals(ENT_TARGET_TYPE_2)) {
            // Same all-services rule as in setEntitlementChange: the name is fixed to the
            // ENT_TARGET_TYPE_2 code.
            policyTarget.setTargetType(ServiceTarget.TYPE_ALL);
            policyTarget.setTargetName(ENT_TARGET_TYPE_2);
        } else if ((entTarTypeParam != null) && entTarTypeParam.equals(ENT_TARGET_TYPE_3)) {
            policyTarget.setTargetType(ServiceTarget.TYPE_HOST_SELECTION_POLICY);
            if ((entTarTypeSerProParam != null) && !entTarTypeSerProParam.equals("")
                    && !entTarTypeSerProParam.equals(targetNameStored)) {
                // add for service profile
                policyTarget.setTargetName(entTarTypeSerProParam);

            }

        }

        // drop the workflow if it does not match the selected service profile
        this.validateWorkFlow(req, entitlement, entTarTypeSerProParam);
    }

    /**
     * Returns the DN of the first service instance of the given service
     * profile, or null if there is none.
     *
     * @throws NavigationException
     */
    private String getFirstServiceInstanceDN(HttpServletRequest req, HttpSession session, String org_dn, String bu_dn,
            String serviceProfile) throws NavigationException {

        // Returns the DN of the first service in the iteration order of getServiceInstances'
        // collection, or null when it is empty, including after a failed search, which returns an
        // empty set. Null organization or business unit DNs are filled from the navigation
        // selection.
        String serviceDN = null;
        if (org_dn == null) {
            org_dn = NavigationHelper.getSelectedOrganization(req);
        }
        if (bu_dn == null) {
            bu_dn = NavigationHelper.getSelectedBusinessUnit(req);
        }
        Collection srvInfoCollection = getServiceInstances(req, session, org_dn, bu_dn, serviceProfile);
        Iterator itr = srvInfoCollection.iterator();
        Service srv = null;
        if (itr.hasNext()) {
            srv = (Service) itr.next();

            serviceDN = srv.getDistinguishedName().getAsString();
        }
        return serviceDN;
    }

    /**
     * An attribute is read-only only when the map holds exactly "r" for it; a null map, a missing
     * entry or any other right leaves it editable.
     */
    protected boolean isReadOnlyAttr(Map attrRights, String attr) {
        boolean ro = false;
        if (attrRights != null) {
            String accessRight = (String) attrRights.get(attr);
            if (accessRight != null && accessRight.equals("r")) {
                ro = true;
            }
        }
        return ro;
    }

    /**
     * A read-only field posts fieldVal through a hidden input named fieldName and shows displayVal
     * as plain data text, so the value can differ from what the user sees.
     */
    private String getROFieldContent(String fieldName, String fieldVal, String displayVal) {
        StringBuffer sb = new StringBuffer();
        Tag input = new Tag("input"); //$NON-NLS-1$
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
     * Removes the workflow only when a non-empty DN is set; a null or empty DN is left alone.
     */
    protected void clearWfProcessDef(HttpServletRequest req, HttpSession session, Entitlement entitlement) {
        DistinguishedName dName = entitlement.getProcessDN();
        if ((dName != null) && !dName.getAsString().equals("")) {
            entitlement.setProcessDN(null);
        }
    }

    /**
     * True only when the entitlement has a parameter object whose collection is non-null and
     * non-empty.
     */
    protected boolean hasServiceParameters(Entitlement entitlement) {
        boolean hasSrvPara = true;
        ProvisioningParameters pp = entitlement.getProvisioningParameters();
        if (pp != null) {
            Collection collection = pp.getParameters();
            if ((collection != null) && !collection.isEmpty()) {
                return hasSrvPara;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Replaces the entitlement's service parameters: an existing parameter object gets a new
     * ArrayList copy of the given collection, while a missing one is created from the collection
     * itself and attached. service passes an empty list here after a drop-down change.
     */
    protected void setAttrValueCollectionToAccessInfo(Collection collection, Entitlement entitlement) {
        ArrayList srvAttrParaArrayList = new ArrayList(collection);
        ProvisioningParameters pp = entitlement.getProvisioningParameters();
        if (pp != null) {
            pp.setParameters(srvAttrParaArrayList);
        } else {
            pp = new ProvisioningParameters(collection);
            entitlement.setProvisioningParameters(pp);
        }

    }

    // apply the workflow chosen in the request to the entitlement
    protected void setWfProcessDefChange(HttpServletRequest req, HttpSession session, Entitlement entitlement) {
        // workflowRB, posted by the workflow list page, wins over the ENT_PROCESS_DN hidden field,
        // and the DN is set only when it differs from the stored one. Example: nothing stored and
        // workflowRB=W sets W; with workflowRB absent and the hidden field equal to the stored DN,
        // nothing changes.
        String storedWF_DN = "";
        String processDN = req.getParameter(ENT_PROCESS_DN);
        String processDNFrAdd = req.getParameter("workflowRB");
        DistinguishedName wfDName = entitlement.getProcessDN();
        if (wfDName != null) {
            storedWF_DN = wfDName.getAsString();
        }

        if ((processDNFrAdd != null) && !processDNFrAdd.equals("")) {
            DistinguishedName frAddDName = new DistinguishedName(processDNFrAdd);
            if (storedWF_DN.equals("") || !wfDName.equals(frAddDName)) {
                entitlement.setProcessDN(frAddDName);
            }
        } else if ((processDN != null) && !processDN.equals("")) {
            DistinguishedName dnSend = new DistinguishedName(processDN);
            DistinguishedName dnStored = new DistinguishedName(storedWF_DN);
            if (!dnSend.equals(dnStored)) {
                entitlement.setProcessDN(new DistinguishedName(processDN));
            }
        }
    }

    /**
     * Writes three hidden inputs, each named by its message key with the localized message as its
     * value, so the page's scripts can read the texts by name.
     */
    protected String getHiddenSubmitMessages(I18NMessage messages, Locale locale) {
        StringBuffer sb = new StringBuffer();

        Tag notAdded = new Tag("input");
        notAdded.addAttribute("type", "hidden");
        notAdded.addAttribute("name", ENTITLEMENT_NOT_ADDDED);
        notAdded.addAttribute("value", messages.getMessage(ENTITLEMENT_NOT_ADDDED));
        sb.append(notAdded.close());

        Tag typesConflict = new Tag("input");
        typesConflict.addAttribute("type", "hidden");
        typesConflict.addAttribute("name", ENT_TYPE_AND_TAR_TYPE_CONFLICT_MSG);
        typesConflict.addAttribute("value", messages.getMessage(ENT_TYPE_AND_TAR_TYPE_CONFLICT_MSG));
        sb.append(typesConflict.close());

        Tag typeAndAllSvcConflict = new Tag("input");
        typeAndAllSvcConflict.addAttribute("type", "hidden");
        typeAndAllSvcConflict.addAttribute("name", ENT_TYPE_AND_ALL_SRV_CONFLICT_MSG);
        typeAndAllSvcConflict.addAttribute("value", messages.getMessage(ENT_TYPE_AND_ALL_SRV_CONFLICT_MSG));
        sb.append(typeAndAllSvcConflict.close());

        return sb.toString();
    }

    /**
     * Builds the submit button's script. Add mode posts to add_entitlement with
     * COMMIT_ADD_ENT_OPERATION; modify mode posts to provisioning_policy_entitlement with
     * modify_entitlement. Both pass the breadcrumb strings escaped for single-quoted JavaScript.
     */
    protected String getEntSubmitFunction(HttpSession session, String pathText, String finalPathText,
            I18NMessage messages) {

        StringBuffer jsBuf = new StringBuffer();
        String entOperation = (String) session.getAttribute(ENTITLEMENT_OPERATION_KEY);
        if ((entOperation != null) && entOperation.equals(OPERATION_ADD)) {
            jsBuf.append("javascript:submitEntitlement(document.forms['body'],'");
            jsBuf.append("add_entitlement");
            jsBuf.append("','");
            jsBuf.append(COMMIT_ADD_ENT_OPERATION);
            jsBuf.append("','");
            jsBuf.append(escapeUnicodeInJS(pathText));
            jsBuf.append("','");
            jsBuf.append(escapeUnicodeInJS(finalPathText));
            jsBuf.append("')");
        } else {
            jsBuf.append("javascript:submitEntitlement(document.forms['body'],'");
            jsBuf.append("provisioning_policy_entitlement");
            jsBuf.append("','");
            jsBuf.append("modify_entitlement");
            jsBuf.append("','");
            jsBuf.append(escapeUnicodeInJS(pathText));
            jsBuf.append("','");
            jsBuf.append(escapeUnicodeInJS(finalPathText));
            jsBuf.append("')");
        }

        return jsBuf.toString();
    }

    /**
     * Post target for the onChange, clear-workflow and details scripts: add_entitlement in add
     * mode, this servlet's provisioning_policy_entitlement path otherwise.
     */
    protected String getEntitlementServletURL(HttpSession session) {
        String entOperation = (String) session.getAttribute(ENTITLEMENT_OPERATION_KEY);
        if ((entOperation != null) && entOperation.equals(OPERATION_ADD)) {
            return "add_entitlement";
        }
        return "provisioning_policy_entitlement";
    }

    /**
     * Compatible when the workflow names no service profile, which includes a failed lookup since
     * getProcessDefServiceType then returns null, or when its profile equals the given one.
     */
    protected boolean IsWFServiceTypeCompatible(AuthenticationObject signedToken, String wfDN, String serviceProfile) {
        boolean compatible = false;
        String wfsrvProName = getProcessDefServiceType(signedToken, wfDN);
        if (wfsrvProName == null || wfsrvProName.equals(serviceProfile)) {
            compatible = true;
        }
        return compatible;
    }

    /**
     * Returns the service profile name of the workflow definition, or null when the lookup fails;
     * the bean is removed in finally either way, and errors are only logged.
     */
    protected String getProcessDefServiceType(AuthenticationObject signedToken, String wfDN) {

        String srvProName = null;
        WfDesignerManager WfManager = null;
        try {
            WfDesignerManagerHome WfManagerHome = (WfDesignerManagerHome) EJBFactory.getHome(WF_DES_MGR,
                    WfDesignerManagerHome.class);
            WfManager = WfManagerHome.create();
            CustomProcess cp = WfManager.getWfDef(signedToken, new DistinguishedName(wfDN));

            srvProName = cp.getServiceProfileName();
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessDefServiceType", e);
            StandardExceptionParameters.logException(CLASS_NAME, "getProcessDefServiceType", e);

        } finally {
            try {
                if (WfManager != null) {
                    WfManager.remove();
                }
            } catch (Exception e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessDefServiceType", e);
                StandardExceptionParameters.logException(CLASS_NAME, "getProcessDefServiceType", e);
            }
        }

        return srvProName;

    }

    /**
     * Resolves a service DN to its profile name, defaulting to "Undefined" when any step fails.
     * The token is taken from the session's "subject", so an existing session is required.
     */
    protected String getServiceProfile(HttpServletRequest req, UserAuthInfo userAuthInfo, String serviceDN) {
        String srvProName = "Undefined";
        ServiceManager serviceManager = null;
        try {

            ServiceManagerHome serviceManagerHome = (ServiceManagerHome) EJBFactory.getHome(SERVICE_JNDI,
                    ServiceManagerHome.class);
            serviceManager = serviceManagerHome.create();

            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            ServiceProfile srvPro = serviceManager.getServiceProfile(signedToken, serviceDN);

            srvProName = srvPro.getName();
            // HostedService is a generic profile, so a second lookup fetches the hosted service
            // profile and its name replaces it.
            if (srvProName.equals("HostedService")) {
                srvPro = serviceManager.getHostedServiceProfile(signedToken, serviceDN);

                srvProName = srvPro.getName();
            }

        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getServiceProfile", e);
            StandardExceptionParameters.logException(CLASS_NAME, "getServiceProfile", e);

        } finally {
            try {
                if (serviceManager != null) {
                    serviceManager.remove();
                }
            } catch (Exception e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getServiceProfile", e);
                StandardExceptionParameters.logException(CLASS_NAME, "getServiceProfile", e);
            }
        }
        return srvProName;

    }

    /**
     * Keeps the workflow only if it fits the selected profile. It returns at once when no process
     * DN is set. It looks up the workflow's profile name, and clears the process DN only when that
     * name is non-empty and differs from serviceType.
     */
    private void validateWorkFlow(HttpServletRequest req, Entitlement entitlement, String serviceType) {
        String wfDN = null;
        DistinguishedName wfDName = entitlement.getProcessDN();
        if (wfDName != null) {
            wfDN = wfDName.getAsString();
        } else {
            return;
        }

        String wfServiceType = null;
        WfDesignerManager wfDesignerManager = null;
        try {
            this.getUserAuthInfo(req);
            WfDesignerManagerHome wfDesignerManagerHome = (WfDesignerManagerHome) EJBFactory.getHome(WF_DES_MGR,
                    WfDesignerManagerHome.class);
            wfDesignerManager = wfDesignerManagerHome.create();
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            CustomProcess cp = wfDesignerManager.getWfDef(signedToken, new DistinguishedName(wfDN));
            wfServiceType = cp.getServiceProfileName();

        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "validateWorkFlow", e);
            StandardExceptionParameters.logException(CLASS_NAME, "validateWorkFlow", e);

        } finally {
            try {
                if (wfDesignerManager != null) {
                    wfDesignerManager.remove();
                }
            } catch (Exception e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "validateWorkFlow", e);
                StandardExceptionParameters.logException(CLASS_NAME, "validateWorkFlow", e);
            }
        }
        // Example: workflow profile "A" and selected profile "B" clear the workflow; a null
        // result, from no profile or a failed lookup, and an empty profile both keep it.
        if (wfServiceType == null) {
            return;
        } else if (!wfServiceType.equals("") && !wfServiceType.equals(serviceType)) {
            entitlement.setProcessDN(null);
        }
    }

    /**
     * Reports whether another policy target already uses the edited entitlement's target name. In
     * add mode every match counts; in modify mode the position equal to entitlementNo is skipped
     * as the entitlement itself. Example: modifying index 1, targets ["A","B"], new name "A"
     * matches index 0, so it is a duplicate; new name "B" matches only index 1 and is not.
     */
    protected boolean isDuplicateTarget(HttpSession session, Entitlement entitlement, String entitlementNo) {
        boolean isDuplicate = false;
        boolean skipSelf = true;
        int entNo = 0;
        String entOperation = (String) session.getAttribute(ENTITLEMENT_OPERATION_KEY);
        if ((entOperation != null) && entOperation.equals(OPERATION_ADD)) {
            skipSelf = false;
        } else {
            entNo = (new Integer(entitlementNo)).intValue();
        }

        String newTargetName = getTargetName(entitlement);

        ProvisioningPolicy policyInfo = (ProvisioningPolicy) session.getAttribute("new_prov_policy");
        ArrayList entitlements = (ArrayList) policyInfo.getEntitlements();
        // With no entitlements in the policy the result is false without looking at the targets.
        if ((entitlements != null) && !entitlements.isEmpty()) {
            ArrayList targetArray = (ArrayList) policyInfo.getTargets();
            // Position i in getTargets is treated as the entitlement with the same index when the
            // modified entry is skipped.
            for (int i = 0; i < targetArray.size(); i++) {
                ServiceTarget target = (ServiceTarget) targetArray.get(i);

                String targetName = target.getTargetName();
                if (newTargetName != null && newTargetName.equals(targetName)) {
                    if (skipSelf) {
                        if (!(i == entNo)) {
                            isDuplicate = true;
                        }
                    } else {
                        isDuplicate = true;
                    }
                }
            }
        }
        return isDuplicate;

    }

    /**
     * Searches service instances of the given profile under the policy's scope. The parent is the
     * business unit when given and non-empty, otherwise the organization. Any failure is logged
     * and an empty HashSet is returned instead.
     */
    protected Collection getServiceInstances(HttpServletRequest req, HttpSession session, String org_dn, String bu_dn,
            String serviceProfile) {
        String parentDN = null;

        ProvisioningPolicy policyInfo = (ProvisioningPolicy) session.getAttribute("new_prov_policy");
        // The policy's scope value is passed unchanged to the instance search.
        int scope = policyInfo.getScope();
        parentDN = bu_dn; // if parent is a bu then use bu as parent
        if ((parentDN == null) || parentDN.equals("")) {
            parentDN = org_dn;
        }
        Collection collection = new HashSet();
        ServiceManager serviceManager = null;
        try {
            ServiceManagerHome serviceManagerHome = (ServiceManagerHome) EJBFactory.getHome(SERVICE_JNDI,
                    ServiceManagerHome.class);
            serviceManager = serviceManagerHome.create();
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            DistinguishedName tenantDName = signedToken.getTenantDN();
            DistinguishedName orgDName = new DistinguishedName(org_dn);

            // Example: tenant T, organization O and business unit B give the compound DN T+O+B;
            // with no business unit, or one equal to O, it is just T+O.
            CompoundDN compDN = new CompoundDN(tenantDName);
            compDN.append(orgDName);
            if ((parentDN != null) && !parentDN.equals("") && !parentDN.equals(org_dn)) {
                compDN.append(new DistinguishedName(parentDN));

            }
            collection = serviceManager.getServiceInstances(signedToken, compDN, serviceProfile, scope);

        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getServiceInstances", e);
            StandardExceptionParameters.logException(CLASS_NAME, "getServiceInstances", e);

        } finally {
            try {
                if (serviceManager != null) {
                    serviceManager.remove();
                }
            } catch (Exception e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getServiceInstances", e);
                StandardExceptionParameters.logException(CLASS_NAME, "getServiceInstances", e);
            }
        }
        return collection;
    }

    /**
     * Returns the service profiles, cached in the session.
     *
     * @throws ServletException
     * @throws IOException
     */
    protected Collection getServiceProfileCollection(HttpServletRequest req, HttpSession session)
            throws ServletException, IOException {
        // An empty cached collection counts as missing, so the profiles are fetched again rather
        // than showing an empty list.
        Collection collection = (Collection) session.getAttribute(SERVICE_PROFILES_COLLECTION_KEY);
        if ((collection != null) && !collection.isEmpty()) {
            return collection;
        }

        collection = this.getServiceProfiles(req);
        // The fetched result is cached even when null, and a null result is returned to the caller
        // as an empty set.
        SessionBinder.setAttribute(session, SERVICE_PROFILES_COLLECTION_KEY, collection);

        if (collection == null) {
            return new HashSet();
        } else {
            return collection;
        }
    }

    // return the name of the governing service selection policy, or null
    private String getGoverningServicePolicyName(HttpServletRequest req, String serviceType, String policyDN)
            throws NavigationException {
        // In the search UI context no parent DN is set; otherwise the business unit is the parent
        // when selected, else the organization.
        String parentDN = null;
        String uiContext = UIContext.getUIContext(req);
        if (!SEARCH_COMMAND.equals(uiContext)) {
            String bu_dn = NavigationHelper.getSelectedBusinessUnit(req);
            if (bu_dn == null) {
                parentDN = NavigationHelper.getSelectedOrganization(req);
            } else {
                parentDN = bu_dn;
            }

        }
        HostSelectionPolicyManager manager = null;
        try {
            HostSelectionPolicyManagerHome home = (HostSelectionPolicyManagerHome) EJBFactory.getHome(
                    "enroleejb.HostSelectionPolicyManagerHome", HostSelectionPolicyManagerHome.class);
            manager = home.create();
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            // Returns the governing policy's name, or null when none is found or any step fails;
            // the bean is removed in finally.
            HostSelectionPolicy policy = manager.findGoverningPolicy(signedToken, parentDN, policyDN, serviceType, null);
            if (policy != null) {

                return policy.getName();
            } else {
                return null;
            }
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getGoverningServicePolicyName", e);
            StandardExceptionParameters.logException(CLASS_NAME, "getGoverningServicePolicyName", e);
        } finally {
            try {
                if (manager != null) {
                    manager.remove();
                }
            } catch (Exception e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getGoverningServicePolicyName", e);
                StandardExceptionParameters.logException(CLASS_NAME, "getGoverningServicePolicyName", e);
            }
        }
        return null;
    }

    /**
     * Fetches the service profiles that have account profiles for the user's tenant. Unlike the
     * other lookups, a failure is rethrown as a ServletException carrying the message, so callers
     * see it.
     */
    protected Collection getServiceProfiles(HttpServletRequest req) throws ServletException, IOException {
        ServiceManager serviceManager = null;

        try {
            ServiceManagerHome serviceManagerHome = (ServiceManagerHome) EJBFactory.getHome(SERVICE_JNDI,
                    ServiceManagerHome.class);
            serviceManager = serviceManagerHome.create();

            UserAuthInfo userAuthInfo = getUserAuthInfo(req);
            DistinguishedName tenantDN = new DistinguishedName(userAuthInfo.getTenantDN());
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            Collection serviceProfiles = serviceManager.getServiceProfilesThatHaveAccountProfiles(signedToken,
                    tenantDN);

            return serviceProfiles;
        } // rethrow
        catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getServiceProfiles", e);
            StandardExceptionParameters.logException(CLASS_NAME, "getServiceProfiles", e);
            throw new ServletException(e.getMessage());
        }

        finally {
            try {
                if (serviceManager != null) {
                    serviceManager.remove();
                }
            } catch (Exception e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getServiceProfiles", e);
                StandardExceptionParameters.logException(CLASS_NAME, "getServiceProfiles", e);
            }
        }

    }

    /**
     * Called at the start of every service request, so the operation key reads modify while that
     * request is handled.
     */
    private void setModifyEntitlementOperation(HttpSession session) {
        // operation to modify policy entitlement
        session.setAttribute(ENTITLEMENT_OPERATION_KEY, OPERATION_MODIFY);
    }

    /**
     * Gives the escaped display name of the target: the service name resolved from the DN, the
     * profile or selection name as stored, the localized all-services text, or the no-target text
     * for other types. An unresolvable service DN leaves an empty name.
     */
    private String getEntitlementTargetName(HttpServletRequest req, Entitlement entitlement) {
        // get locale and I18N messages
        Locale locale = getLocale(req);
        I18NMessage messages = new I18NMessage(locale, "Messages");

        ServiceTarget polTarget = entitlement.getTarget();
        String targetName = "";
        if (polTarget != null) {
            String targetDN = polTarget.getTargetName();
            long tarType = polTarget.getTargetType();
            if (tarType == ServiceTarget.TYPE_SERVICE_NAME) {
                try {
                    targetName = com.ibm.itim.webclient.util.NameUtility.getName(req, targetDN, "Service");
                } catch (NameUtilityException e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntitlementTargetName", e);
                    StandardExceptionParameters.logException(CLASS_NAME, "getEntitlementTargetName", e);
                }
            } else if (tarType == ServiceTarget.TYPE_SERVICE_TYPE) {
                targetName = targetDN;
            } else if (tarType == ServiceTarget.TYPE_ALL) {
                targetName = messages.getMessage(ALL_SERVICES);
            } else if (tarType == ServiceTarget.TYPE_HOST_SELECTION_POLICY) {
                targetName = targetDN;
            } else {
                targetName = messages.getMessage(NO_TARGET);
            }
        }
        String escTargetName = TextUtility.escapeSpecialCharacters(targetName);
        return escTargetName;
    }

    /**
     * The page is resolved relative to the context root by prefixing "/", and any failure is
     * logged and rethrown as a ServletException without the original cause.
     */
    protected void includePage(HttpServletRequest req, HttpServletResponse res, String page) throws ServletException {

        try {
            getServletContext().getRequestDispatcher("/" + page).include(req, res);
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "includePage", e);
            StandardExceptionParameters.logException(CLASS_NAME, "includePage", e);
            throw new ServletException();
        }
    }

    // a page path must not leave the application root nor point into WEB-INF or META-INF
    protected static boolean isApplicationPagePath(String page) {
        // Accepts only paths inside the application. The query is cut off at '?', backslashes
        // count as slashes, matrix parameters after ';' are dropped, and empty or "." segments are
        // skipped. Any ".." segment rejects the path, as does a first real segment of WEB-INF or
        // META-INF in any case. Examples: "prov/page.jsp?x=1" passes, "/web-inf/a.jsp" and
        // "a/..;x/b" fail, "a/WEB-INF" passes because the segment is not first, and null fails.
        if (page == null) {
            return false;
        }
        int end = page.indexOf('?');
        String pathPart = (end >= 0) ? page.substring(0, end) : page;
        String[] segments = pathPart.replace('\\', '/').split("/");
        boolean first = true;
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            int semi = segment.indexOf(';');
            if (semi >= 0) {
                segment = segment.substring(0, semi);
            }
            if (segment.length() == 0 || segment.equals(".")) {
                continue;
            }
            if (segment.equals("..")) {
                return false;
            }
            if (first && (segment.equalsIgnoreCase("WEB-INF") || segment.equalsIgnoreCase("META-INF"))) {
                return false;
            }
            first = false;
        }
        return true;
    }

    /**
     * Forwards to the page relative to the context root; any failure is logged and rethrown as a
     * ServletException without the original cause.
     */
    protected void forwardPage(HttpServletRequest req, HttpServletResponse res, String page) throws ServletException {

        try {
            getServletContext().getRequestDispatcher("/" + page).forward(req, res);
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "forwardPage", e);
            StandardExceptionParameters.logException(CLASS_NAME, "forwardPage", e);
            throw new ServletException();
        }
    }
}
