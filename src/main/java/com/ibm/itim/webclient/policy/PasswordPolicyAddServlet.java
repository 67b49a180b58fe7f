/*
 * Builds the XML page for adding a password policy, laid out as three tabs: policy information,
 * target services and password rules. service checks that a session exists, asks
 * createPasswordPolicyAddScreen for the XML and passes it to toHtml. On the first request, marked
 * by from_list=y, the screen checks add access and fetches attribute rights. It then binds a new
 * PasswordPolicy, the rights map and a CompoundDN into the session. Later requests read that
 * policy back and merge the submitted form into it through PasswordPolicyDataCollector. The chosen
 * tab then decides which of createPolicyInfo, createServiceList or createPasswordRules writes the
 * form body, so the session attributes must be bound by a from_list request before any other
 * request arrives.
 */
package com.ibm.itim.webclient.policy;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.PasswordPolicyManager;
import com.ibm.itim.apps.ejb.policy.PasswordPolicyManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.PasswordPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.policy.util.PolicyTargetUI;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Renders only; it does not save a policy. The form posts to password_policy_control, and this
 * servlet redraws the screen from the policy held in the session.
 */
public class PasswordPolicyAddServlet extends ListRenderingServlet {

    private static final String CLASS_NAME = PasswordPolicyAddServlet.class.getName();

    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    private static final SystemLog messageLogger = SystemLog.getInstance();

    /**
     * Matches the two column headers, rule and value, that createPasswordRules writes into the
     * rules list.
     */
    private static final String DATA_COLS = "2";

    // form actions
    private static final String ADD_ACTION = "add";

    // Java Script settings
    private static final String POLICY_INFO_JS = "javascript:switchToSelectedTabs('password_policy_add','policyInfo','')";

    /**
     * RenderTabs uses these tab links only for tabs that are not selected; the selected tab gets a
     * null url.
     */
    private static final String SERVICE_LIST_JS = "javascript:switchToSelectedTabs('password_policy_add','serviceList','')";

    private static final String PWD_RULES_JS = "javascript:switchToSelectedTabs('password_policy_add','passwordRules','')";

    private static final String ENTITY_HOME = "enroleejb.EntityManagerHome";

    /**
     * JNDI name that checkAddAccess and getAttributeRightsToAdd pass to EJBFactory to get the
     * PasswordPolicyManager home.
     */
    private static final String PASSWORD_POLICY_HOME = "enroleejb.PasswordPolicyManagerHome";

    /**
     * Compared case-insensitively with the error code of an AppProcessingException in service; a
     * match sends the user back to the policy list instead of showing an error page.
     */
    private static final String OPERATION_NOT_AUTHORIZED = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";

    /**
     * service appends the error code to this path, so the list page receives it as its messageId
     * parameter.
     */
    private static final String DISPATCH_PWD_POL_LIST = "/password_policy_list?messageId=";

    /**
     * Attribute names used as keys into the attribute rights map that createPolicyInfo reads to
     * decide whether each field is editable, read-only or hidden.
     */
    public static final String POLICY_CAPTION = "erlabel";

    public static final String POLICY_NAME = "erpolicyitemname";

    public static final String POLICY_DESC = "description";

    public static final String POLICY_KEYWORDS = "erkeywords";

    public static final String POLICY_STATUS = "erenabled";

    public static final String POLICY_SCOPE = "erscope";

    /**
     * Width of every text input on the rules tab, including text-valued custom rules.
     */
    public static final String RULES_TEXT_SIZE = "40";

    /**
     * Value posted for every rule checkbox, standard or custom, when it is checked.
     */
    public static final String VALUE_ONE = "1";

    /**
     * Name of the properties set that createPasswordRules loads to find custom rule keys.
     */
    public static final String PASSWORDRULE_PROPERTIES = "passwordrules";

    /**
     * Each rule constant serves as both the form input name and the label key on the rules tab.
     */
    public static final String MIN_LENGTH = "minLength";

    public static final String MAX_LENGTH = "maxLength";

    public static final String MAX_SEQ_CHAR = "maxSeqChars";

    public static final String MIN_DIST_CHAR = "minUniqueChars";

    public static final String MIN_ALPHA_CHAR = "minAlphaChars";

    public static final String MIN_DIGIT_CHAR = "minDigitChars";

    public static final String INV_CHAR = "invalidChars";

    public static final String REQ_CHAR = "reqdChars";

    public static final String RES_CHAR = "restrictChars";

    public static final String STA_CHAR = "startChars";

    public static final String REP_HIS_LENGTH = "repeatLength";

    public static final String REV_HIS_LENGTH = "reverseLength";

    public static final String ALL_USR_NAME = "userName_Q";

    public static final String ALL_USR_NAME_CASE_INS = "userNameCS_Q";

    public static final String ALL_USR_ID = "userID_Q";

    public static final String ALL_USR_ID_CASE_INS = "userIDCS_Q";

    public static final String IN_DICTIONARY = "inDictionary";

    public static final String MIN_VAL_PERIOD = "minValidPeriod";

    public static final String MAX_VAL_PERIOD = "maxValidPeriod";

    /**
     * The error display treats each Integer key of the FAILED_INDEXES session map as an index into
     * this array. For example, key 0 gives the minLength label and key 14 gives inDictionary.
     * Reordering entries therefore changes which label is shown beside a rejected value, and the
     * order here differs from the row order on the rules tab.
     */
    public static final String[] rulesList = { MIN_LENGTH, MAX_LENGTH, MAX_SEQ_CHAR,
                                              MIN_DIST_CHAR, MIN_ALPHA_CHAR, MIN_DIGIT_CHAR,
                                              INV_CHAR, REQ_CHAR, RES_CHAR, STA_CHAR,
                                              REP_HIS_LENGTH, REV_HIS_LENGTH, ALL_USR_NAME,
                                              ALL_USR_ID, IN_DICTIONARY, ALL_USR_NAME_CASE_INS,
                                              ALL_USR_ID_CASE_INS };

    public static final String PASSWORD_POLICY_TAB = "passwordpolicy_tab";

    public static final String SERVICE_LIST_TAB = "services_tab";

    public static final String PWD_RULES_TAB = "passwordrules_tab";

    /**
     * Request parameter naming the tab to show; createPasswordPolicyAddScreen treats a missing
     * value as empty and may replace it.
     */
    public static final String TAB_SELECTED = "tabselected";

    /**
     * Tab identifiers compared with the selected tab to choose the cue, help topic, tab highlight
     * and form body.
     */
    public static final String POLICY_INFO = "policyInfo";

    public static final String SERVICE_LIST = "serviceList";

    public static final String PASSWORD_RULES = "passwordRules";

    /**
     * Session attribute holding the breadcrumb path from the previous screen, combined with the
     * password policy path message.
     */
    public static final String PATH_NAME = "pathName";

    public static final String ON_LOAD = "onload";

    /**
     * Set as the body onload handler on every render, together with the hidden message field
     * written into the form.
     */
    public static final String ON_LOAD_JS = "javascript:displayMessage(document)";

    public static final String FROM_SERVICE_LIST = "fromservicelist";

    /**
     * Only the presence of these parameters is tested; together with request_type 9 or 6 they send
     * the user to the service list tab.
     */
    public static final String FROM_SERVICE_TYPES = "fromservicetypes";

    public static final String FROM_SERVICE_INST = "fromserviceinst";

    /**
     * Used only when no message_id request attribute is set.
     */
    public static final String MESSAGE_ID = "messageId";

    /**
     * The first request must carry from_list=y so that the policy, the rights map and the compound
     * DN are bound before later requests read them.
     */
    public static final String FROM_LIST = "from_list";

    public static final String S_YES = "y";

    /**
     * Session key of the PasswordPolicy being edited; every later request reads it, merges the
     * form into it and binds it again.
     */
    public static final String PASSWORD_POLICY_INFO = "passwordPolicyInfo";

    public static final String FROM_POLICY = "frompolicy";

    public static final String FROM_RULES = "fromrules";

    /**
     * Hidden field that always carries the add action, marking the posted form as an add.
     */
    public static final String CHECK_ACTION = "checkaction";

    public static final String POLICY_DN = "policyDN";

    public static final String RULES_CHECK_BOX = "rulescheckbox";

    public static final String PWD_RULES_CB = "passwordrulesCB";

    public static final String IS_YES = "Yes";

    public static final String IS_NO = "No";

    public static final String YES = "Y";

    public static final String NO = "N";

    public static final String SERVICE_CB = "serviceCB";

    public static final String SERVICE_NAME_CB = "servicenameCB";

    /**
     * Session key of a Map from Integer rule index to the rejected text; it is read only when the
     * data collector reports a number format error.
     */
    public static final String FAILED_INDEXES = "failedIndexes";

    /**
     * Message key of the header line for the number format error text.
     */
    public static final String ERROR_MESSAGE_1 = "com.ibm.itim.webclient.policy.PasswordPolicyAddServlet.POSITIVE_NUMERIC_VALUES_ONLY";

    public static final String REMOVE_ACTION = "remove";

    public static final String FROM_DELETE_TARGETS = "fromdeletetargets";

    public static final String COMMAND = "command";

    public static final String SEARCH = "search";

    public static final String SERVICE_DN_LIST = "serviceDNList";

    public static final String ON_MOUSE_UP = "onMouseUp";

    public static final String ON_MOUSE_UP_JS = "javascript:toggleServiceTypes(document.forms['body'])";

    public static final String DELETE_TARGETS = "deletetargets";

    public static final String WHAT_ACTION = "whataction";

    public static final String BUTTON_ADD = "buttonadd";

    public static final String BUTTON_DELETE = "buttondelete";

    public static final String QUIT_URL = "quitURL";

    /**
     * Session key of the tenant, organization and optional business unit DN chain; it is also the
     * key under which the chain is passed to PolicyTargetUI.
     */
    public static final String COMPOUND_DN = "pswdCompoundDN";

    /**
     * Session key of the attribute rights map fetched on the first request and read by
     * createPolicyInfo and createServiceList.
     */
    public static final String PASSWORD_POLICY_ATTR_RIGHTS = "pswdPolicyAccessRights";

    /**
     * Form input names and label keys for the policy information fields.
     */
    public static final String POL_NAME = "polname";

    public static final String POL_CAPTION = "polcapt";

    public static final String POL_SCOPE = "policyScope";

    public static final String POL_DESC = "poldesc";

    public static final String POL_KEYWORD = "polkeyword";

    public static final String POL_ENABLED = "polenabled";

    public static final String SERVICE_PROFILE = "serviceprofile";

    public static final String SERVICE_INSTANCE = "serviceinstance";

    public static final String RULE = "rule";

    public static final String VALUE = "value";

    /**
     * Message keys for the one-level and subtree scope labels, used for the radio buttons and for
     * the read-only text.
     */
    public static final String SINGLE_SCOPE = "idpSingle";

    public static final String SUBTREE_SCOPE = "idpSubtree";

    // field ids for I18N
    private static final String PASSWORD_POLICY_ADD = "passwordpolicyadd";

    /**
     * Cue message keys; the selected tab decides which one is shown above the tabs.
     */
    private static final String POLICY_INFO_ADD_CUE = "policyinfoaddcue";

    private static final String SERVICE_LIST_ADD_CUE = "servicelistaddcue";

    private static final String PWD_RULES_ADD_CUE = "pwdrulesaddcue";

    /**
     * Message key of the default breadcrumb segment passed to Path.getPath.
     */
    public static final String PASSWORD_POLICY_PATH = "pwdPolicyPath";

    // constants used to derive form data
    public static final String BU_DN = "bu_dn";

    public static final String OPERATION = "operation";

    public static final String ORG = "org";

    public static final String ORG_DN = "org_dn";

    public static final String ORG_UNIT_DN = "org_unit_dn";

    public static final String SERVICE_DN = "serviceDN";

    public static final String POLICY_TARGETS_ALL = "policy.data.targets_all";

    public static final String POLICY_TARGETS_TYPE = "policy.data.targets_type";

    public static final String POLICY_TARGETS_NAME = "policy.data.targets_name";

    /**
     * Message keys for the enabled and disabled status labels.
     */
    public static final String ENABLED = "idpEnabled";

    public static final String DISABLED = "idpDisabled";

    // JavaScript
    public static final String CANCEL_URL = "javascript:abort(document.forms['body'],'password_policy_list')";

    /**
     * Alt text keys and image names for the custom submit, reset and cancel buttons, which are
     * drawn only when no service sub-screen is showing.
     */
    public static final String CANCEL_ALT = "cancelAlt";

    public static final String CANCEL_IMAGE = "buttoncancel";

    public static final String RESET_URL = "javascript:resetForm()";

    public static final String RESET_ALT = "resetAlt";

    public static final String RESET_IMAGE = "buttonreset";

    public static final String SUBMIT_URL = "javascript:submitPPForm()";

    public static final String SUBMIT_ALT = "submitAlt";

    public static final String SUBMIT_IMAGE = "buttonsubmit";

    // Prefix of the custom rule keys in the password rules properties
    private static final String CUSTOM_RULE_KEY_PREFIX = "password.rule.";

    /**
     * Renders the password policy add screen.
     * 
     * @param req
     *                HttpServletRequest
     * @param res
     *                HttpServletResponse
     * @throws ServletException
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException,
            IOException {

        // Content type is set before anything is written, including the forward to the logon page
        // on timeout.
        setUTF8ContentType(res);

        // getSession(false) creates no session, so a null result means the session has expired or
        // never existed.
        HttpSession session = req.getSession(false);
        if (session == null) {

            // Builds the timeout text in the request locale and forwards to the logon page, which
            // shows it as the message attribute.
            Locale locale = getLocale(req);
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
            String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
            req.setAttribute("message", message);
            getServletContext().getRequestDispatcher("/logon").forward(req, res);
            return;
        }
        try {
            // Only AppProcessingException is caught here; a ServletException from the screen
            // builder passes up to the container.
            UserAuthInfo userAuthInfo = getUserAuthInfo(req);
            String content = createPasswordPolicyAddScreen(req, userAuthInfo);
            toHtml(content, req, res);
        } catch (AppProcessingException ape) {
            // The failure is written to both the trace log and the message log before the user
            // sees anything.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", ape);
            messageLogger.logError(CLASS_NAME, "service", ape.getErrorCode(), ape.getTokens());
            String message = ape.getErrorCode();
            // An authorization failure returns the user to the policy list with the error code as
            // its message instead of showing an error page.
            if (message.equalsIgnoreCase(OPERATION_NOT_AUTHORIZED)) {
                RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(
                                                                                        DISPATCH_PWD_POL_LIST
                                                                                                + message);
                dispatcher.include(req, res);
            } else {
                // Any other error code goes through the inherited error display.
                displayErrorMessage(req, message);
            }
        }

    }

    /**
     * Renders the XML for the password policy add screen.
     * 
     * @param req
     *                HttpServletRequest.
     * @param userAuthInfo UserAuthInfo.
     * @return String containing the XML for the add screen
     * @throws AppProcessingException
     */
    private String createPasswordPolicyAddScreen(HttpServletRequest req, UserAuthInfo userAuthInfo)
            throws AppProcessingException, ServletException {

        String msgId = null;
        String passwordPolicyPath = null;
        // Not null-checked, because service has already returned when there is no session.
        HttpSession session = req.getSession(false);
        I18NMessage labels = getLabelsBundle(req);
        I18NMessage messages = getMessagesBundle(req);
        String message = "";
        String label = "";

        // A missing tab parameter becomes an empty string, so the later equals calls never see
        // null. If nothing below chooses a tab, no cue, no tab highlight and no form body are
        // rendered.
        String strTab = req.getParameter(TAB_SELECTED);
        if (strTab == null) {
            strTab = "";
        }

        // The whole page is collected in this buffer and returned as a single string; tags must be
        // closed in reverse order of opening.
        StringBuffer xml = new StringBuffer("");

        Tag page = new Tag("page");
        page.addAttribute("name", PASSWORD_POLICY_ADD);

        xml.append(page.open());
        Tag head = new Tag("head");
        xml.append(head.open());

        // Render path
        Tag pathInfo = new Tag("pathInfo");
        // The text direction of the labels bundle goes on the path info so the breadcrumb reads
        // the right way for the locale.
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());
        // password policy path
        passwordPolicyPath = (String) session.getAttribute(PATH_NAME);

        // get the path from previous location
        passwordPolicyPath = Path.getPath(labels, passwordPolicyPath,
                                          messages.getMessage(PASSWORD_POLICY_PATH));
        // Path.getPath combines the session breadcrumb with the default path message.
        Tag path = new Tag("path", passwordPolicyPath);
        xml.append(path.toString());
        // The final breadcrumb segment is the localized title of the add screen.
        message = messages.getMessage(PASSWORD_POLICY_ADD);
        Tag pathFinal = new Tag("finalPath", message);
        xml.append(pathFinal.toString());
        xml.append(pathInfo.close());

        // The head holds only the breadcrumb; the cue, tabs and form follow in the body.
        xml.append(head.close());

        // A request coming from the list page starts a new password policy
        String fromList = req.getParameter(FROM_LIST);
        // Filled in one of two ways: a fresh policy on the first request, or the session policy
        // merged with the posted form.
        PasswordPolicy passwordPolicy = null;
        String serviceScreen = "";
        // Set only in the merge branch when the collector rejects a numeric rule value; it forces
        // the rules tab and the error text.
        boolean isNumberFormatException = false;
        if (fromList != null && fromList.equals(S_YES)) {
            // A new add starts on the policy information tab unless a tab was requested
            // explicitly.
            if (strTab.trim().length() == 0) {
                strTab = POLICY_INFO;
            }
            CompoundDN compoundDN = null;
            String tenantDN = "";
            String oDN = "";
            String buDN = "";
            // tenant dn
            tenantDN = userAuthInfo.getTenantDN();
            // The chain is built as tenant, then selected organization, then the business unit if
            // one is selected, so a policy added at organization level has two parts.
            compoundDN = new CompoundDN(new DistinguishedName(tenantDN));
            // organization dn
            oDN = NavigationHelper.getSelectedOrganization(req);
            compoundDN.append(new DistinguishedName(oDN));
            // business unit dn
            buDN = NavigationHelper.getSelectedBusinessUnit(req);
            if (buDN != null) {
                compoundDN.append(new DistinguishedName(buDN));
            }
            // The user DN is derived here and passed to getAttributeRightsToAdd; the access check
            // runs first, so a refused user leaves without any session state being bound.
            DistinguishedName userDN = new DistinguishedName(userAuthInfo.getUserDN());
            // check add access
            checkAddAccess(session, oDN, buDN);
            // The rights map is bound into the session so that later tab switches reuse it instead
            // of calling the EJB again.
            Map accessRights = getAttributeRightsToAdd(session, userDN, oDN, buDN);
            SessionBinder.setAttribute(session, PASSWORD_POLICY_ATTR_RIGHTS, accessRights);
            try {
                // The new policy starts enabled with a default PasswordRulesInfo, so the rules tab
                // has an object to read even before anything is entered.
                passwordPolicy = new PasswordPolicy();
                passwordPolicy.setEnabled(true);
                passwordPolicy.setPasswordRules(new PasswordRulesInfo());
            } catch (Exception e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createPasswordPolicyAddScreen",
                                      e);
                StandardExceptionParameters
                        .logException(CLASS_NAME, "createPasswordPolicyAddScreen", e);
                // Any failure while building the policy is logged and rethrown as
                // AppProcessingException, which service handles.
                throw new AppProcessingException(e.getMessage());
            }
            // bind new password policy info
            SessionBinder.setAttribute(session, PASSWORD_POLICY_INFO, passwordPolicy);
            // bind compound dn
            SessionBinder.setAttribute(session, COMPOUND_DN, compoundDN);
        } else {
            // get existing password policy info
            passwordPolicy = (PasswordPolicy) session.getAttribute(PASSWORD_POLICY_INFO);
            // check if there was any number format exception
            boolean isException = false;
            // The collector wraps the policy from the session and returns it updated with this
            // request's posted fields.
            PasswordPolicyDataCollector passwordPolicyDataCollector = new PasswordPolicyDataCollector(
                                                                                                      passwordPolicy);
            passwordPolicy = passwordPolicyDataCollector.collectData(req);
            // The request_type field tells which kind of request was submitted
            String reqType = req.getParameter("request_type");
            // -1 means no usable request type; a missing or non-numeric request_type both leave
            // this value.
            int intValue = -1;
            try {
                if (reqType != null) {
                    // Surrounding spaces are trimmed first, so " 12 " parses as 12.
                    intValue = Integer.parseInt(reqType.trim());
                }
            } catch (NumberFormatException nfe) {
                // not a number, keep -1
            }
            // Check if it was the Service Profiles or Service Instances page
            // that we just came from
            if (req.getParameter(FROM_SERVICE_TYPES) != null
                    || req.getParameter(FROM_SERVICE_INST) != null) {
                // Coming back from the service types or instances page with request_type 9 or 6
                // cancels the request type and shows the service list tab, so the checks below no
                // longer choose a sub-screen.
                if (intValue == 9 || intValue == 6) {
                    intValue = -1;
                    strTab = SERVICE_LIST;
                }
            }
            // Read after collectData, because the collector records rejected numeric values while
            // merging.
            isException = passwordPolicyDataCollector.isNumberFormatException();
            // bind the in-memory obj
            SessionBinder.setAttribute(session, PASSWORD_POLICY_INFO, passwordPolicy);
            // A number format error overrides any request type or tab choice and always shows the
            // rules tab with the error text.
            if (isException == true) {
                isNumberFormatException = true;
                strTab = PASSWORD_RULES;
            } else if (intValue != -1 && strTab.trim().length() == 0) {
                // A request type applies only when no tab was named. For example, 12 with no
                // tabselected gives serviceScreen types on the service list tab, and 11 gives
                // instances. Any other value other than -1 shows the plain service list.
                if (intValue == 12) {
                    serviceScreen = "types";
                } else if (intValue == 11) {
                    serviceScreen = "instances";
                }
                strTab = SERVICE_LIST;
            }
        }

        // The form body posts to password_policy_control; this servlet only draws the screen.
        Tag body = new Tag("body");
        body.addAttribute("action", "password_policy_control");
        body.addAttribute(ON_LOAD, ON_LOAD_JS);
        xml.append(body.open());

        // Cue Tag
        // Determine which cue to display based on the selected tab
        Tag cue = new Tag("cue");
        // The cue text and help topic stay empty when the tab matches none of the three
        // identifiers.
        xml.append(cue.open());
        String cueText = "";
        // This is used to determine which help topic will be displayed
        // next to the cue
        String helpTopic = "";

        // Each tab selects its own cue message and help topic; the three tests are independent,
        // and only one can match a given string.
        if (strTab.equals(POLICY_INFO)) {
            cueText = messages.getMessage(POLICY_INFO_ADD_CUE);
            helpTopic = "PROVISIONING_PASSWD_ADD_POLICYTAB";
        }

        if (strTab.equals(SERVICE_LIST)) {
            cueText = messages.getMessage(SERVICE_LIST_ADD_CUE);
            helpTopic = "PROVISIONING_PASSWD_ADD_SERVICESTAB";
        }

        if (strTab.equals(PASSWORD_RULES)) {
            cueText = messages.getMessage(PWD_RULES_ADD_CUE);
            helpTopic = "PROVISIONING_PASSWD_ADD_RULESTAB";
        }

        // The cue text is added as plain tag content after it is looked up.
        Tag text = new Tag("text", cueText);
        xml.append(text.toString());
        xml.append(cue.close());

        // render the help icon
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req,
                                              helpTopic));

        // Tab system
        Tag tabs = new Tag("tabSystem");
        // The tabs, the form and the custom buttons all sit inside this tab system tag, which
        // closes just before the body.
        xml.append(tabs.open());

        // Writes one tab element per tab, marking the selected one.
        RenderTabs(strTab, xml, labels);
        // add the form stuff
        Tag form = new Tag("form");
        // submitButton attribute is set to false because we want to use
        // the custom submit button
        form.addAttribute("submitButton", "false");
        // The form is named after the screen; the tab switch script refers to the same name.
        form.addAttribute("name", PASSWORD_POLICY_ADD);
        xml.append(form.open());

        String errorMsg = "";
        // The locale is used only for the message lookups below.
        Locale locale = getLocale(req);
        // get the message id from the request
        msgId = (String) req.getAttribute("message_id");
        // Tokens come only from request attributes and fill placeholders in whichever message id
        // is used.
        Object[] tokens = (Object[]) req.getAttribute("tokens");

        // A message id set as a request attribute by a forwarding servlet takes precedence over
        // one in the query string.
        if (msgId == null || msgId.length() == 0) {
            msgId = req.getParameter(MESSAGE_ID);
        }
        // With no message id at all, the error text stays empty.
        if (msgId != null) {
            errorMsg = I18NMessage.getMessage(locale, "tmsMessages", msgId, tokens);
        }

        // If there was a number format exception, display error messages
        if (isNumberFormatException) {
            // Builds a multi-line error: a header line, then one line per rejected rule.
            String fieldName = "";
            String fieldValue = "";
            String error_message_1 = I18NMessage.getMessage(locale, "tmsMessages", ERROR_MESSAGE_1,
                                                            null);
            StringBuffer errorFields = new StringBuffer(error_message_1);
            errorFields.append('\n');
            // The failed-index map is read from the session, where the data collector is expected
            // to leave it after a rejected value.
            Map failedFields = (Map) session.getAttribute(FAILED_INDEXES);
            if (failedFields != null && !failedFields.isEmpty()) {
                Iterator ite = failedFields.keySet().iterator();
                while (ite.hasNext()) {
                    // Each key is an index into rulesList. For example, an entry of 0 mapped to
                    // abc produces the line "[<minLength label>] : abc".
                    int index = ((Integer) ite.next()).intValue();
                    fieldName = labels.getMessage(rulesList[index]);
                    fieldValue = (String) failedFields.get(new Integer(index));
                    errorFields.append(new StringBuffer().append("[").append(fieldName)
                            .append("]").append(" : ").append(fieldValue).toString());
                    errorFields.append('\n');
                }
                // The error text is replaced only when at least one failed field is recorded;
                // otherwise any message-id text is kept.
                errorMsg = errorFields.toString();
            }
        }
        // get the messages to display
        Input errorMsgHidden = new Input("hidden", "message", errorMsg);
        // The error text travels in a hidden field named message; the body onload handler receives
        // the document.
        xml.append(errorMsgHidden.toString());

        // Hidden field that will let us know which tab was last selected
        Input hiddenField = new Input("hidden", TAB_SELECTED, null);
        // Written with no value on each render.
        xml.append(hiddenField.toString());

        // This is used to indicate that a form is present
        Input hiddenField3 = new Input("hidden", "formPresent", "true");
        // Marks every posted request from this page as a form submission.
        xml.append(hiddenField3.toString());

        // This is used to indicate that add is requested
        Input actionHiddenField = new Input("hidden", CHECK_ACTION, ADD_ACTION);
        // Every submission from this screen carries the add action.
        xml.append(actionHiddenField.toString());

        // Exactly one builder runs, chosen by the tab; an empty tab string writes no form fields.
        if (strTab.equals(POLICY_INFO)) {
            createPolicyInfo(req, userAuthInfo, xml, passwordPolicy);
        }

        if (strTab.equals(SERVICE_LIST)) {
            // serviceScreen is empty, types or instances, depending on the request type handled
            // above.
            createServiceList(req, userAuthInfo, serviceScreen, xml, passwordPolicy);
        }

        if (strTab.equals(PASSWORD_RULES)) {
            PasswordRulesInfo passwordRulesInfo = null;
            try {
                // Any exception from reading the rules is logged and not rethrown; the tab falls
                // back to empty rules.
                passwordRulesInfo = passwordPolicy.getPasswordRules();
            } catch (Exception e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createPasswordPolicyAddScreen",
                                      e);
                StandardExceptionParameters
                        .logException(CLASS_NAME, "createPasswordPolicyAddScreen", e);
            }
            // A null or failed read gives a default PasswordRulesInfo, so the rules tab always
            // renders every row.
            if (passwordRulesInfo == null) {
                passwordRulesInfo = new PasswordRulesInfo();
            }
            createPasswordRules(req, userAuthInfo, xml, passwordRulesInfo);
        }
        // close the form tag
        xml.append(form.close());

        // draw the custom submit button image
        if (serviceScreen.trim().length() < 1) {
            // The submit, reset and cancel buttons are drawn only when serviceScreen is blank, so
            // they are left out on the types and instances sub-screens.
            String submitAltText = labels.getMessage(SUBMIT_ALT);
            Button submitButton = new Button(SUBMIT_URL, submitAltText, SUBMIT_IMAGE);
            xml.append(submitButton.toString());

            // draw the custom reset button image
            String resetAltText = labels.getMessage(RESET_ALT);
            Button resetButton = new Button(RESET_URL, resetAltText, RESET_IMAGE);
            xml.append(resetButton.toString());

            // draw the custom cancel button image
            String cancelAltText = labels.getMessage(CANCEL_ALT);
            Button cancelButton = new Button(CANCEL_URL, cancelAltText, CANCEL_IMAGE);
            xml.append(cancelButton.toString());
        }

        // Closes in reverse order of opening: tab system, then body, then page. The form was
        // closed earlier, inside the tab system.
        xml.append(tabs.close());
        xml.append(body.close());

        xml.append(page.close());

        return xml.toString();
    }

    /**
     * Creates all elements required to display the password policy information tab.
     * 
     * @param req
     *                HttpServletRequest
     * @param userAuthInfo
     *                UserAuthInfo
     * @param xml
     *                StringBuffer
     * @param passwordPolicy
     *                PasswordPolicy
     */
    private void createPolicyInfo(HttpServletRequest req, UserAuthInfo userAuthInfo,
            StringBuffer xml, PasswordPolicy passwordPolicy) {

        // Not null-checked; the caller runs only within an existing session.
        HttpSession session = req.getSession(false);
        // The rights map bound on the first request; if it is absent, both access checks return
        // false and every field shows only its label.
        Map attrRights = (Map) session.getAttribute(PASSWORD_POLICY_ATTR_RIGHTS);
        Tag formElement = null;
        Tag input = null;
        I18NMessage labels = getLabelsBundle(req);
        I18NMessage messages = getMessagesBundle(req);
        String message = "";
        String label = "";
        // add a hidden field to know when to draw the start over button post
        // processing error messages
        Input policyHiddenField = new Input("hidden", FROM_POLICY, "");
        // Empty hidden field that marks a post as coming from the policy information tab.
        xml.append(policyHiddenField.toString());

        // password policy name
        // check if user has read/write rights
        boolean isReadableAttr = isReadableAttr(attrRights, POLICY_NAME);
        // For each field, write access gives an input and read-only access gives a data element.
        // With neither right, the formElement and its label are written with no content.
        boolean isWriteableAttr = isWriteableAttr(attrRights, POLICY_NAME);
        formElement = new Tag("formElement");
        label = labels.getMessage(POL_NAME);
        formElement.addAttribute("label", label);
        // Only the name field is marked required on this tab.
        formElement.addAttribute("required", "true");
        xml.append(formElement.open());
        String commonName = "";
        if (passwordPolicy != null) {
            commonName = passwordPolicy.getName();
        }
        // A policy without a name yields an empty value rather than the text null.
        if (commonName == null) {
            commonName = "";
        }
        // escape special characters
        commonName = TextUtility.escapeSpecialCharacters(commonName);

        // Display the password policy name as input element if the user
        // has write access to the attribute. Display as a data element if
        // the user does not have write access and has read access.
        // If the user doesn't have read/write access to the attribute,
        // don't display anything
        if (isWriteableAttr) {
            // The current name is escaped before it is put in the input value, so characters the
            // tag markup treats specially cannot break it.
            input = new Tag("input");
            input.addAttribute("name", POL_NAME);
            input.addAttribute("value", commonName);
            input.addAttribute("size", "50");

            xml.append(input.open(true));
        } else if (isReadableAttr) {
            input = new Tag("data", commonName);
            xml.append(input.toString());
        }

        xml.append(formElement.close());

        // password policy caption
        isReadableAttr = isReadableAttr(attrRights, POLICY_CAPTION);
        // The caption follows the same pattern as the name but is not required.
        isWriteableAttr = isWriteableAttr(attrRights, POLICY_CAPTION);
        formElement = new Tag("formElement");
        label = labels.getMessage(POL_CAPTION);
        formElement.addAttribute("label", label);
        xml.append(formElement.open());
        String policyCaption = "";
        if (passwordPolicy != null) {
            policyCaption = passwordPolicy.getCaption();
        }
        if (policyCaption == null) {
            policyCaption = "";
        }
        // escape special characters
        policyCaption = TextUtility.escapeSpecialCharacters(policyCaption);
        if (isWriteableAttr) {
            input = new Tag("input");
            input.addAttribute("name", POL_CAPTION);
            input.addAttribute("value", policyCaption);
            input.addAttribute("size", "50");

            xml.append(input.open(true));
        } else if (isReadableAttr) {
            input = new Tag("data", policyCaption);
            xml.append(input.toString());
        }

        xml.append(formElement.close());

        // password policy scope
        isReadableAttr = isReadableAttr(attrRights, POLICY_SCOPE);
        isWriteableAttr = isWriteableAttr(attrRights, POLICY_SCOPE);
        formElement = new Tag("formElement");
        label = labels.getMessage(POL_SCOPE);
        formElement.addAttribute("label", label);
        xml.append(formElement.open());

        // default to one level scope
        int policyScope = PasswordPolicy.ONELEVEL_SCOPE;
        // Scope defaults to one level only when no policy is held; otherwise the policy's scope is
        // used.
        if (passwordPolicy != null) {
            policyScope = passwordPolicy.getScope();
        }

        Tag quote = null;
        if (isWriteableAttr) {
            input = new Tag("input");
            input.addAttribute("name", POL_SCOPE);
            input.addAttribute("type", "radio");
            // The one-level radio posts 0 and the subtree radio posts 1, both under the
            // polname-style field name policyScope; a scope that matches neither constant leaves
            // both unchecked.
            if (policyScope == PasswordPolicy.ONELEVEL_SCOPE) {
                input.addAttribute("checked", "true");
            }
            input.addAttribute("value", "0");
            xml.append(input.open(true));
            quote = new Tag("quote");
            xml.append(quote.open());
            message = messages.getMessage(SINGLE_SCOPE);
            xml.append(message);
            xml.append(quote.close());

            input = new Tag("input");
            input.addAttribute("name", POL_SCOPE);
            input.addAttribute("type", "radio");
            if (policyScope == PasswordPolicy.SUBTREE_SCOPE) {
                input.addAttribute("checked", "true");
            }
            input.addAttribute("value", "1");
            xml.append(input.open(true));
            quote = new Tag("quote");
            xml.append(quote.open());
            message = messages.getMessage(SUBTREE_SCOPE);
            xml.append(message);
            xml.append(quote.close());
        } else if (isReadableAttr) {
            // If the scope matches neither constant, message keeps its initial empty value and an
            // empty data element is written.
            if (policyScope == PasswordPolicy.ONELEVEL_SCOPE) {
                message = messages.getMessage(SINGLE_SCOPE);
            } else if (policyScope == PasswordPolicy.SUBTREE_SCOPE) {
                message = messages.getMessage(SUBTREE_SCOPE);
            }

            input = new Tag("data", message);
            xml.append(input.toString());
        }

        xml.append(formElement.close());

        // password policy description
        isReadableAttr = isReadableAttr(attrRights, POLICY_DESC);
        isWriteableAttr = isWriteableAttr(attrRights, POLICY_DESC);
        formElement = new Tag("formElement");
        label = labels.getMessage(POL_DESC);
        formElement.addAttribute("label", label);
        xml.append(formElement.open());
        String description = "";
        if (passwordPolicy != null) {
            description = passwordPolicy.getDescription();
        }
        if (description == null) {
            description = "";
        }
        // escape special characters
        description = TextUtility.escapeSpecialCharacters(description);

        // The description uses a five-row, 43-column text area with the escaped text as its
        // content instead of a value attribute.
        if (isWriteableAttr) {
            Tag textarea = new Tag("textarea");
            textarea.addAttribute("name", POL_DESC);
            textarea.addAttribute("rows", "5");
            textarea.addAttribute("cols", "43");
            xml.append(textarea.open());
            xml.append(description);
            xml.append(textarea.close());
        } else if (isReadableAttr) {
            input = new Tag("data", description);
            xml.append(input.toString());
        }

        xml.append(formElement.close());

        // password policy keyword
        isReadableAttr = isReadableAttr(attrRights, POLICY_KEYWORDS);
        isWriteableAttr = isWriteableAttr(attrRights, POLICY_KEYWORDS);
        formElement = new Tag("formElement");
        label = labels.getMessage(POL_KEYWORD);
        formElement.addAttribute("label", label);
        xml.append(formElement.open());
        String keywords = "";
        if (passwordPolicy != null) {
            keywords = passwordPolicy.getKeywords();
        }
        if (keywords == null) {
            keywords = "";
        }
        // escape special characters
        keywords = TextUtility.escapeSpecialCharacters(keywords);
        // Keywords are rendered as a single text input of the same width as the name and caption.
        if (isWriteableAttr) {
            input = new Tag("input");
            input.addAttribute("name", POL_KEYWORD);
            input.addAttribute("value", keywords);
            input.addAttribute("size", "50");

            xml.append(input.open(true));
        } else if (isReadableAttr) {
            input = new Tag("data", keywords);
            xml.append(input.toString());
        }

        xml.append(formElement.close());

        // password policy status
        isReadableAttr = isReadableAttr(attrRights, POLICY_STATUS);
        isWriteableAttr = isWriteableAttr(attrRights, POLICY_STATUS);
        formElement = new Tag("formElement");
        label = labels.getMessage(POL_ENABLED);
        formElement.addAttribute("label", label);
        xml.append(formElement.open());
        // Status defaults to enabled when no policy is held.
        boolean enabled = true;
        if (passwordPolicy != null) {
            enabled = passwordPolicy.isEnabled();
        }
        if (isWriteableAttr) {
            input = new Tag("input");
            input.addAttribute("name", POL_ENABLED);
            input.addAttribute("type", "radio");
            if (enabled == true) {
                input.addAttribute("checked", "true");
            }
            // The enabled radio posts 0 and the disabled radio posts 1, the reverse of the
            // boolean; whatever reads polenabled must map 0 to enabled.
            input.addAttribute("value", "0");
            xml.append(input.open(true));
            quote = new Tag("quote");
            xml.append(quote.open());
            message = messages.getMessage(ENABLED);
            xml.append(message);
            xml.append(quote.close());

            input = new Tag("input");
            input.addAttribute("name", POL_ENABLED);
            input.addAttribute("type", "radio");
            if (enabled == false) {
                input.addAttribute("checked", "true");
            }
            input.addAttribute("value", "1");
            xml.append(input.open(true));
            quote = new Tag("quote");
            xml.append(quote.open());
            message = messages.getMessage(DISABLED);
            xml.append(message);
            xml.append(quote.close());
        } else if (isReadableAttr) {
            // Read-only users see the localized enabled or disabled label instead of the radio
            // buttons.
            if (enabled == true) {
                message = messages.getMessage(ENABLED);
            } else {
                message = messages.getMessage(DISABLED);
            }
            input = new Tag("data", message);
            xml.append(input.toString());
        }

        xml.append(formElement.close());
    }

    /**
     * Creates all elements required to display the service list tab.
     * 
     * @param req
     *                HttpServletRequest
     * @param userAuthInfo
     *                UserAuthInfo
     * @param serviceScreen
     *                String
     * @param xml
     *                StringBuffer
     * @param ppi
     *                PasswordPolicy
     */
    private void createServiceList(HttpServletRequest req, UserAuthInfo userAuthInfo,
            String serviceScreen, StringBuffer xml, PasswordPolicy ppi) {
        // Passed to PolicyTargetUI for its own text lookups.
        Locale locale = getLocale(req);
        HttpSession session = req.getSession(false);
        // The JAAS Subject stored in the session at sign-on is handed through to PolicyTargetUI.
        Subject subject = (Subject) session.getAttribute("subject");
        Map accessRights = (Map) session.getAttribute(PASSWORD_POLICY_ATTR_RIGHTS);
        // Bind user info
        SessionBinder.setAttribute(session, "userAuthInfo", userAuthInfo);

        // The DN chain bound on the first request; PolicyTargetUI receives it under the same key.
        CompoundDN compoundDN = (CompoundDN) session.getAttribute(COMPOUND_DN);
        // Create policy target ui
        Map screenRequest = new HashMap();
        // pass the policyInfo
        screenRequest.put("policy_info", ppi);
        // pass the screen_type
        screenRequest.put("screen_type", serviceScreen);
        // the authenticated user
        screenRequest.put("user_auth", userAuthInfo);
        // the locale
        screenRequest.put("locale", locale);
        // the destination
        String destination = "password_policy_add";
        // The same servlet name is both the destination and the search destination, so searches on
        // the services tab come back to this screen.
        screenRequest.put("destination", destination);
        // the policy type
        screenRequest.put("policy_type", "Password");
        // the search destination
        screenRequest.put("search_destination", destination);
        // attribute rights
        screenRequest.put("policyAttributeRights", accessRights);
        // the compound dn
        screenRequest.put(COMPOUND_DN, compoundDN);
        // the Subject
        screenRequest.put("subject", subject);

        // PolicyTargetUI reads everything it needs from this map and returns the services tab XML,
        // which is appended as is.
        PolicyTargetUI policyTargetUI = new PolicyTargetUI(screenRequest);
        xml.append(policyTargetUI.toXML());
    }

    /**
     * Creates all elements required to display the password rules tab.
     * 
     * @param req
     *                HttpServletRequest
     * @param userAuthInfo
     *                UserAuthInfo
     * @param xml
     *                StringBuffer
     * @param passwordRules
     *                PasswordRulesInfo
     */
    private void createPasswordRules(HttpServletRequest req, UserAuthInfo userAuthInfo,
            StringBuffer xml, PasswordRulesInfo passwordRules) {

        // The session is used here only to store the custom rule map when custom rules exist.
        HttpSession session = req.getSession(false);
        I18NMessage labels = getLabelsBundle(req);
        I18NMessage messages = getMessagesBundle(req);
        String message = "";
        String label = "";

        // Start of the List Tag
        Tag list = new Tag("list");
        // Two data columns: the rule label and its value or checkbox.
        list.addAttribute("dataCols", DATA_COLS);
        xml.append(list.open());

        // add the list header
        Tag listHeader = new Tag("listHeader");
        // The list header is marked with noAbort.
        listHeader.addAttribute("noAbort", "true");
        xml.append(listHeader.open());
        // add the rule column header
        label = labels.getMessage(RULE);
        Tag colHeader1 = new Tag("colHeader", label);
        xml.append(colHeader1.toString());
        // add the value column header
        label = labels.getMessage(VALUE);
        Tag colHeader2 = new Tag("colHeader", label);
        xml.append(colHeader2.toString());
        xml.append(listHeader.close());

        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());

        // add a hidden field to know when to draw the start over button post
        // processing error messages
        Input rulesHiddenField = new Input("hidden", FROM_RULES, "");
        // Empty hidden field that marks a post as coming from the rules tab.
        xml.append(rulesHiddenField.toString());

        Tag row = null;
        Tag cell2 = null;
        Tag cell3 = null;
        Tag input = null;
        Tag action = null;

        // min length
        int i = 0;
        // Each row writes a label cell and an input cell named after the rule constant, so the
        // posted parameter names match the rulesList entries.
        row = new Tag("row");
        xml.append(row.open());
        int minLength = passwordRules.getMinLength();
        cell2 = new Tag("data");
        label = labels.getMessage(MIN_LENGTH);
        cell2.setValue(label);
        xml.append(cell2.toString());
        cell3 = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", MIN_LENGTH);
        // -1 means the rule is unset and is shown as an empty box. For example, a minimum length
        // of 8 is shown as 8, and an unset one as blank.
        if (minLength == -1) {
            input.addAttribute("value", "");
        } else {
            input.addAttribute("value", new StringBuffer().append("").append(minLength).toString());
        }
        input.addAttribute("size", RULES_TEXT_SIZE);
        cell3.setValue(input.toString());
        xml.append(cell3.toString());
        xml.append(row.close());

        // max length
        row = new Tag("row");
        xml.append(row.open());
        // Maximum length uses the same rule: -1 is blank, any other number is shown as it is.
        int maxLength = passwordRules.getMaxLength();
        cell2 = new Tag("data");
        label = labels.getMessage(MAX_LENGTH);
        cell2.setValue(label);
        xml.append(cell2.toString());
        cell3 = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", MAX_LENGTH);
        if (maxLength == -1) {
            input.addAttribute("value", "");
        } else {
            input.addAttribute("value", new StringBuffer().append("").append(maxLength).toString());
        }
        input.addAttribute("size", RULES_TEXT_SIZE);
        cell3.setValue(input.toString());
        xml.append(cell3.toString());
        xml.append(row.close());

        // max sequential characters
        row = new Tag("row");
        xml.append(row.open());
        // Maximum sequential characters follows the same -1-to-blank rule.
        int maxSeqChars = passwordRules.getMaxSequentialCharacters();
        cell2 = new Tag("data");
        label = labels.getMessage(MAX_SEQ_CHAR);
        cell2.setValue(label);
        xml.append(cell2.toString());
        cell3 = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", MAX_SEQ_CHAR);
        if (maxSeqChars == -1) {
            input.addAttribute("value", "");
        } else {
            input
                    .addAttribute("value", new StringBuffer().append("").append(maxSeqChars)
                            .toString());
        }
        input.addAttribute("size", RULES_TEXT_SIZE);
        cell3.setValue(input.toString());
        xml.append(cell3.toString());
        xml.append(row.close());

        // minimum distinct characters
        row = new Tag("row");
        xml.append(row.open());
        // Minimum distinct characters follows the same -1-to-blank rule.
        int minDistChars = passwordRules.getMinDistinctCharacters();
        cell2 = new Tag("data");
        label = labels.getMessage(MIN_DIST_CHAR);
        cell2.setValue(label);
        xml.append(cell2.toString());
        cell3 = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", MIN_DIST_CHAR);
        if (minDistChars == -1) {
            input.addAttribute("value", "");
        } else {
            input.addAttribute("value", new StringBuffer().append("").append(minDistChars)
                    .toString());
        }
        input.addAttribute("size", RULES_TEXT_SIZE);
        cell3.setValue(input.toString());
        xml.append(cell3.toString());
        xml.append(row.close());

        // minimum alphabetic characters
        row = new Tag("row");
        xml.append(row.open());
        // Minimum alphabetic characters follows the same -1-to-blank rule.
        int minAlphaChars = passwordRules.getMinAlphabeticCharacters();
        cell2 = new Tag("data");
        label = labels.getMessage(MIN_ALPHA_CHAR);
        cell2.setValue(label);
        xml.append(cell2.toString());
        cell3 = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", MIN_ALPHA_CHAR);
        if (minAlphaChars == -1) {
            input.addAttribute("value", "");
        } else {
            input.addAttribute("value", new StringBuffer().append("").append(minAlphaChars)
                    .toString());
        }
        input.addAttribute("size", RULES_TEXT_SIZE);
        cell3.setValue(input.toString());
        xml.append(cell3.toString());
        xml.append(row.close());

        // minimum digit characters
        row = new Tag("row");
        xml.append(row.open());
        // Minimum digit characters follows the same -1-to-blank rule.
        int minDigitChars = passwordRules.getMinDigitCharacters();
        cell2 = new Tag("data");
        label = labels.getMessage(MIN_DIGIT_CHAR);
        cell2.setValue(label);
        xml.append(cell2.toString());
        cell3 = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", MIN_DIGIT_CHAR);
        if (minDigitChars == -1) {
            input.addAttribute("value", "");
        } else {
            input.addAttribute("value", new StringBuffer().append("").append(minDigitChars)
                    .toString());
        }
        input.addAttribute("size", RULES_TEXT_SIZE);
        cell3.setValue(input.toString());
        xml.append(cell3.toString());
        xml.append(row.close());

        // invalid characters
        row = new Tag("row");
        xml.append(row.open());
        String invalidChars = passwordRules.getInvalidChars();
        cell2 = new Tag("data");
        label = labels.getMessage(INV_CHAR);
        cell2.setValue(label);
        xml.append(cell2.toString());
        cell3 = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", INV_CHAR);
        // The character-set rules are free text, so their values are escaped before they go into
        // the value attribute; they have no -1 sentinel.
        input.addAttribute("value", TextUtility.escapeSpecialCharacters(passwordRules
                .getInvalidChars()));
        input.addAttribute("size", RULES_TEXT_SIZE);
        cell3.setValue(input.toString());
        xml.append(cell3.toString());
        xml.append(row.close());

        // required characters
        row = new Tag("row");
        xml.append(row.open());
        String reqdChars = passwordRules.getRequiredChars();
        cell2 = new Tag("data");
        label = labels.getMessage(REQ_CHAR);
        cell2.setValue(label);
        xml.append(cell2.toString());
        cell3 = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", REQ_CHAR);
        // Required characters are read again from the rules object and escaped, like invalid
        // characters.
        input.addAttribute("value", TextUtility.escapeSpecialCharacters(passwordRules
                .getRequiredChars()));
        input.addAttribute("size", RULES_TEXT_SIZE);
        cell3.setValue(input.toString());
        xml.append(cell3.toString());
        xml.append(row.close());

        // restricted characters
        row = new Tag("row");
        xml.append(row.open());
        String restrictChars = passwordRules.getRestrictedToChars();
        cell2 = new Tag("data");
        label = labels.getMessage(RES_CHAR);
        cell2.setValue(label);
        xml.append(cell2.toString());
        cell3 = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", RES_CHAR);
        // Restricted characters are escaped the same way.
        input.addAttribute("value", TextUtility.escapeSpecialCharacters(passwordRules
                .getRestrictedToChars()));
        input.addAttribute("size", RULES_TEXT_SIZE);
        cell3.setValue(input.toString());
        xml.append(cell3.toString());
        xml.append(row.close());

        // starting characters
        row = new Tag("row");
        xml.append(row.open());
        String startChars = passwordRules.getStartsWithChars();
        cell2 = new Tag("data");
        label = labels.getMessage(STA_CHAR);
        cell2.setValue(label);
        xml.append(cell2.toString());
        cell3 = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", STA_CHAR);
        // Start characters are escaped the same way.
        input.addAttribute("value", TextUtility.escapeSpecialCharacters(passwordRules
                .getStartsWithChars()));
        input.addAttribute("size", RULES_TEXT_SIZE);
        cell3.setValue(input.toString());
        xml.append(cell3.toString());
        xml.append(row.close());

        // repeat history
        row = new Tag("row");
        xml.append(row.open());
        int repHisLen = passwordRules.getRepeatedHistoryLength();
        cell2 = new Tag("data");
        label = labels.getMessage(REP_HIS_LENGTH);
        cell2.setValue(label);
        xml.append(cell2.toString());
        cell3 = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", REP_HIS_LENGTH);
        // Repeat history length follows the -1-to-blank rule of the other numeric rules.
        if (repHisLen == -1) {
            input.addAttribute("value", "");
        } else {
            input.addAttribute("value", new StringBuffer().append("").append(repHisLen).toString());
        }
        input.addAttribute("size", RULES_TEXT_SIZE);
        cell3.setValue(input.toString());
        xml.append(cell3.toString());
        xml.append(row.close());

        // reverse history length
        row = new Tag("row");
        xml.append(row.open());
        int revHisLen = passwordRules.getReversedHistoryLength();
        cell2 = new Tag("data");
        label = labels.getMessage(REV_HIS_LENGTH);
        cell2.setValue(label);
        xml.append(cell2.toString());
        cell3 = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", REV_HIS_LENGTH);
        // Reverse history length follows the same rule.
        if (revHisLen == -1) {
            input.addAttribute("value", "");
        } else {
            input.addAttribute("value", new StringBuffer().append("").append(revHisLen).toString());
        }
        input.addAttribute("size", RULES_TEXT_SIZE);
        cell3.setValue(input.toString());
        xml.append(cell3.toString());
        xml.append(row.close());

        // do not allow user name
        row = new Tag("row");
        xml.append(row.open());
        cell2 = new Tag("data");
        label = labels.getMessage(ALL_USR_NAME);
        cell2.setValue(label);
        xml.append(cell2.toString());
        input = new Tag("input");
        input.addAttribute("type", "checkbox");
        input.addAttribute("name", ALL_USR_NAME);
        // The box is labelled as a prohibition, so it is checked when the rule does not allow the
        // user name; a checked box posts 1.
        boolean disallowUserName = !passwordRules.getAllowUserName();
        if (disallowUserName == true) {
            input.addAttribute("checked", "true");
        }
        input.addAttribute("value", VALUE_ONE);
        // Checkbox rows put the input in an action element instead of a second data cell.
        action = new Tag("action", input);
        xml.append(action.toString());
        xml.append(row.close());

        // do not allow user name, case insensitive
        row = new Tag("row");
        xml.append(row.open());
        cell2 = new Tag("data");
        label = labels.getMessage(ALL_USR_NAME_CASE_INS);
        cell2.setValue(label);
        xml.append(cell2.toString());
        input = new Tag("input");
        input.addAttribute("type", "checkbox");
        input.addAttribute("name", ALL_USR_NAME_CASE_INS);
        // Checked when the case-insensitive user name match is not allowed.
        boolean disallowUserNameCaseInsensitive = !passwordRules.getAllowUserNameCaseInsensitive();
        if (disallowUserNameCaseInsensitive == true) {
            input.addAttribute("checked", "true");
        }
        input.addAttribute("value", VALUE_ONE);
        action = new Tag("action", input);

        xml.append(action.toString());
        xml.append(row.close());

        // do not allow user id
        row = new Tag("row");
        xml.append(row.open());
        cell2 = new Tag("data");
        label = labels.getMessage(ALL_USR_ID);
        cell2.setValue(label);
        xml.append(cell2.toString());
        input = new Tag("input");
        input.addAttribute("type", "checkbox");
        input.addAttribute("name", ALL_USR_ID);
        // Checked when the user ID is not allowed.
        boolean disallowUserID = !passwordRules.getAllowUserID();
        if (disallowUserID == true) {
            input.addAttribute("checked", "true");
        }
        input.addAttribute("value", VALUE_ONE);
        action = new Tag("action", input);
        xml.append(action.toString());
        xml.append(row.close());

        // do not allow user id, case insensitive
        row = new Tag("row");
        xml.append(row.open());
        cell2 = new Tag("data");
        label = labels.getMessage(ALL_USR_ID_CASE_INS);
        cell2.setValue(label);
        xml.append(cell2.toString());
        input = new Tag("input");
        input.addAttribute("type", "checkbox");
        input.addAttribute("name", ALL_USR_ID_CASE_INS);
        // Checked when the case-insensitive user ID match is not allowed.
        boolean disallowUserIDCaseInsensitive = !passwordRules.getAllowUserIDCaseInsensitive();
        if (disallowUserIDCaseInsensitive == true) {
            input.addAttribute("checked", "true");
        }
        input.addAttribute("value", VALUE_ONE);
        action = new Tag("action", input);
        xml.append(action.toString());
        xml.append(row.close());

        // do not allow dictionary words
        row = new Tag("row");
        xml.append(row.open());
        cell2 = new Tag("data");
        label = labels.getMessage(IN_DICTIONARY);
        cell2.setValue(label);
        xml.append(cell2.toString());
        input = new Tag("input");
        input.addAttribute("type", "checkbox");
        input.addAttribute("name", IN_DICTIONARY);
        // Checked when dictionary words are not allowed.
        boolean disallowInDict = !passwordRules.getAllowInDictionary();
        if (disallowInDict == true) {
            input.addAttribute("checked", "true");
        }
        input.addAttribute("value", VALUE_ONE);
        action = new Tag("action", input);
        xml.append(action.toString());
        xml.append(row.close());

        // handle custom password rules
        Properties properties = new Properties();
        try {
            PropertiesManager propsManager = PropertiesManager.gInstance();
            properties = propsManager.getProperties(PASSWORDRULE_PROPERTIES);
        } catch (IOException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createPasswordRules", e);
            StandardExceptionParameters.logException(CLASS_NAME, "createPasswordRules", e);
        }
        // Every property name is scanned; only names that start with the custom prefix become
        // rules.
        Enumeration e = properties.propertyNames();
        Map rules = new HashMap();
        String key;
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();

            // The prefix must sit at the start of the key. For example, password.rule.history
            // gives the rule history, while a key that is just the prefix gives an empty name and
            // is skipped.
            if (key.indexOf(CUSTOM_RULE_KEY_PREFIX) == 0) {
                String rule = key.substring(CUSTOM_RULE_KEY_PREFIX.length());
                if (rule.trim().length() > 0) {
                    rules.put(rule, properties.getProperty(key));
                }
            }
        }
        // Render the custom rules if any were found
        if (rules.size() > 0) {
            // The name-to-flag map is bound to the session only when at least one custom rule
            // exists.
            session.setAttribute("customRules", rules);
            // Values entered for custom rules so far; a null map is replaced with an empty one so
            // the lookups below need no null checks.
            Map customPswdRules = passwordRules.getCustomRules();
            if (customPswdRules == null) {
                customPswdRules = new HashMap();
            }
            Set customRules = rules.keySet();
            // Custom rule labels come from the CustomLabels bundle, keyed by the rule name without
            // the prefix.
            I18NMessage i18NLabel = new I18NMessage(getLocale(req), "CustomLabels");
            Iterator ite = customRules.iterator();
            // Rows follow HashMap key order, which is not fixed, so the order of custom rules can
            // differ from one render to the next.
            while (ite.hasNext()) {
                String customRule = (String) ite.next();
                row = new Tag("row");
                xml.append(row.open());
                cell2 = new Tag("data");
                label = i18NLabel.getMessage(customRule);
                cell2.setValue(label);
                xml.append(cell2.toString());
                input = new Tag("input");
                // "true" marks a rule with a text value, anything else is a checkbox
                if (((String) rules.get(customRule)).equals("true")) {
                    cell3 = new Tag("data");
                    input.addAttribute("type", "input");
                    input.addAttribute("name", customRule);
                    // Text values are escaped before rendering, like the standard character rules.
                    String customValue = (String) customPswdRules.get(customRule);
                    if (customValue != null) {
                        input.addAttribute("value", TextUtility.escapeSpecialCharacters(customValue));
                    } else {
                        input.addAttribute("value", "");
                    }
                    input.addAttribute("size", RULES_TEXT_SIZE);
                    cell3.setValue(input.toString());
                    xml.append(cell3.toString());
                } else {
                    input.addAttribute("type", "checkbox");
                    input.addAttribute("name", customRule);
                    // Only the presence of the key is tested, so a stored empty value still shows
                    // the box checked.
                    if (customPswdRules.containsKey(customRule)) {
                        input.addAttribute("checked", "true");
                    }
                    input.addAttribute("value", VALUE_ONE);
                    action = new Tag("action", input);
                    xml.append(action.toString());
                }
                xml.append(row.close());
            }
        }

        // The list body and then the list are closed after the last custom row, matching the order
        // they were opened.
        xml.append(listBody.close());
        xml.append(list.close());
    }

    /**
     * Render the tabs.
     * 
     * @param strTab
     *                String indicating which tab to render
     * @param xml
     *                StringBuffer
     * @param labels
     *                I18NMessage ResourceBundle
     */
    private void RenderTabs(String strTab, StringBuffer xml, I18NMessage labels) {
        // A null tab falls back to policy information; an empty string is not replaced, and in
        // that case no tab is marked selected.
        if (strTab == null) {
            strTab = POLICY_INFO;
        }
        String label = "";
        Tag tabPolicyInfo = new Tag("tab");
        // Only the tab whose identifier equals strTab is marked selected.
        if (strTab.equals(POLICY_INFO)) {
            tabPolicyInfo.addAttribute("selected", "true");
        }
        xml.append(tabPolicyInfo.open());
        // password policy title
        label = labels.getMessage(PASSWORD_POLICY_TAB);
        Tag imgPasswordPolicy = new Tag("title", label);
        xml.append(imgPasswordPolicy.toString());
        String policyInfoHref = null;
        // The selected tab gets a null url so it is not a link; the other two get their switch
        // script. With an empty strTab all three get links.
        if (!strTab.equals(POLICY_INFO)) {
            policyInfoHref = POLICY_INFO_JS;
        }
        Tag urlPolicyInfo = new Tag("url", policyInfoHref);
        xml.append(urlPolicyInfo.toString());
        xml.append(tabPolicyInfo.close());

        Tag tabServiceList = new Tag("tab");
        if (strTab.equals(SERVICE_LIST)) {
            tabServiceList.addAttribute("selected", "true");
        }
        xml.append(tabServiceList.open());

        // services title
        label = labels.getMessage(SERVICE_LIST_TAB);
        Tag imgServices = new Tag("title", label);
        xml.append(imgServices.toString());
        String serviceListHref = null;
        if (!strTab.equals(SERVICE_LIST)) {
            serviceListHref = SERVICE_LIST_JS;
        }

        Tag urlServiceList = new Tag("url", serviceListHref);
        xml.append(urlServiceList.toString());
        xml.append(tabServiceList.close());

        Tag tabPasswordRules = new Tag("tab");
        if (strTab.equals(PASSWORD_RULES)) {
            tabPasswordRules.addAttribute("selected", "true");
        }
        xml.append(tabPasswordRules.open());

        // password rules title
        label = labels.getMessage(PWD_RULES_TAB);
        Tag imgPasswordRules = new Tag("title", label);
        xml.append(imgPasswordRules.toString());
        String passwordRulesHref = null;
        if (!strTab.equals(PASSWORD_RULES)) {
            passwordRulesHref = PWD_RULES_JS;
        }

        Tag urlPasswordRules = new Tag("url", passwordRulesHref);
        xml.append(urlPasswordRules.toString());
        xml.append(tabPasswordRules.close());
    }

    /**
     * Checks if user has access to add a password policy in the provided organization and
     * business unit
     * 
     * @param session
     *                HttpSession
     * @param orgDN
     *                Organization DN
     * @param buDN
     *                Business Unit DN
     */
    private void checkAddAccess(HttpSession session, String orgDN, String buDN)
            throws AppProcessingException {

        // Stays null if the lookup or create fails; the finally block still runs.
        PasswordPolicyManager passwordPolicyManager = null;
        try {
            // The home is looked up by its JNDI name on every call; nothing is cached in this
            // servlet.
            PasswordPolicyManagerHome passwordPolicyManagerHome = (PasswordPolicyManagerHome) EJBFactory
                    .getHome(PASSWORD_POLICY_HOME, PasswordPolicyManagerHome.class);

            // A new session bean is created for each check and removed in the finally block.
            passwordPolicyManager = passwordPolicyManagerHome.create();

            Subject subject = (Subject) session.getAttribute("subject");
            // The signed token comes from the Subject stored in the session and identifies the
            // caller to the manager.
            AuthenticationObject signedToken = AuthenticationObjectExtractor
                    .getAuthenticationObject(subject);
            // A refused add surfaces as an exception from the manager, which is caught and
            // rethrown below; returning normally means the add is allowed.
            passwordPolicyManager.checkAddAccess(signedToken, orgDN, buDN);

        } catch (ApplicationException e) {
            // Each checked failure is written to both logs and rethrown as AppProcessingException
            // carrying the original message, which service handles.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkAddAccess", e);
            StandardExceptionParameters.logException(CLASS_NAME, "checkAddAccess", e);
            throw new AppProcessingException(e.getMessage());
        } catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkAddAccess", e);
            StandardExceptionParameters.logException(CLASS_NAME, "checkAddAccess", e);
            throw new AppProcessingException(e.getMessage());
        } catch (CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkAddAccess", e);
            StandardExceptionParameters.logException(CLASS_NAME, "checkAddAccess", e);
            throw new AppProcessingException(e.getMessage());
        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkAddAccess", e);
            StandardExceptionParameters.logException(CLASS_NAME, "checkAddAccess", e);
            throw new AppProcessingException(e.getMessage());
        } finally {
            try {
                // Removing the bean always runs. The Throwable catch also absorbs the failure when
                // create never succeeded and the reference is still null, so a removal problem
                // never hides the original exception.
                passwordPolicyManager.remove();
            } catch (Throwable t) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkAddAccess", t);
                StandardExceptionParameters.logException(CLASS_NAME, "checkAddAccess", t);
            }
        }
    }

    /**
     * Gets attribute rights to add a password policy in an organization or business unit
     * 
     * @param session
     *                HttpSession
     * @param userDN
     *                User DN
     * @param orgDN
     *                Organization DN
     * @param buDN
     *                Business Unit DN
     */
    private Map getAttributeRightsToAdd(HttpSession session, DistinguishedName userDN,
            String orgDN, String buDN) throws AppProcessingException {
        // Same lookup, create and remove sequence as checkAddAccess, but this one returns the
        // manager's result.
        PasswordPolicyManager ppManager = null;
        try {
            PasswordPolicyManagerHome passwordPolicyManagerHome = (PasswordPolicyManagerHome) EJBFactory
                    .getHome(PASSWORD_POLICY_HOME, PasswordPolicyManagerHome.class);

            ppManager = passwordPolicyManagerHome.create();
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor
                    .getAuthenticationObject(subject);
            // The map returned here is bound into the session as the attribute rights; the finally
            // block removes the bean after the return value has been computed.
            return ppManager.getAttributeRightsToAdd(signedToken, orgDN, buDN);

        } catch (ApplicationException e) {
            // Errors are logged and wrapped in the same way as in checkAddAccess, so service sees
            // a single exception type.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAttributeRightsToAdd", e);
            StandardExceptionParameters.logException(CLASS_NAME, "getAttributeRightsToAdd", e);
            throw new AppProcessingException(e.getMessage());
        } catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAttributeRightsToAdd", e);
            StandardExceptionParameters.logException(CLASS_NAME, "getAttributeRightsToAdd", e);
            throw new AppProcessingException(e.getMessage());
        } catch (CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAttributeRightsToAdd", e);
            StandardExceptionParameters.logException(CLASS_NAME, "getAttributeRightsToAdd", e);
            throw new AppProcessingException(e.getMessage());
        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAttributeRightsToAdd", e);
            StandardExceptionParameters.logException(CLASS_NAME, "getAttributeRightsToAdd", e);
            throw new AppProcessingException(e.getMessage());
        } finally {
            try {
                // The bean is removed after the rights are returned; a null reference or a removal
                // error is only logged.
                ppManager.remove();
            } catch (Throwable t) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAttributeRightsToAdd", t);
                StandardExceptionParameters.logException(CLASS_NAME, "getAttributeRightsToAdd", t);
            }
        }
    }

    /**
     * Check if attribute is readable
     * 
     * @param attrRights
     *                Map
     * @param fieldName
     *                field name to be checked
     */
    private boolean isReadableAttr(Map attrRights, String fieldName) {
        // A right string counts as readable if it contains r anywhere. For example, rw is both
        // readable and writable. A null map or a missing key gives false.
        boolean result = false;
        if (attrRights != null) {
            String accessRight = (String) attrRights.get(fieldName);
            if (accessRight != null && accessRight.indexOf("r") != -1) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Check if attribute is writable
     * 
     * @param attrRights
     *                Map
     * @param fieldName
     *                field name to be checked
     */
    private boolean isWriteableAttr(Map attrRights, String fieldName) {
        // The same test for w; a field with only r shows as read-only data in createPolicyInfo.
        boolean result = false;
        if (attrRights != null) {
            String accessRight = (String) attrRights.get(fieldName);
            if (accessRight != null && accessRight.indexOf("w") != -1) {
                result = true;
            }
        }
        return result;
    }

}
