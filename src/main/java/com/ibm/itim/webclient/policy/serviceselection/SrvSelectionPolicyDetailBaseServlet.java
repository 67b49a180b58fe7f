/*
 * Builds the tagged page markup for viewing, adding or editing a service selection (host
 * selection) policy, plus a second page for picking the effective date of a change.
 * createSrvPolicyScreen writes the page head, the two tabs (through RenderTabs), the cue text and
 * help icon. It then fills in either the general tab or the definition tab, and closes with submit
 * and cancel buttons. Every field is drawn as an editable input when the session's attribute
 * rights map holds "w" for its directory attribute; otherwise it goes through
 * getRestrictedFieldContent, which shows read-only text only when the right holds "r".
 * getAttrRightsForView fetches that map from the policy manager bean when the session has none.
 * isPolicyComplete leaves "true" flags in request attributes that createGeneralTab later reads to
 * build its validation message.
 */
package com.ibm.itim.webclient.policy.serviceselection;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.formViewer.FormSecurityHelper;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManager;
import com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManagerHome;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.dataservices.model.policy.ScopedPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.ClientDateInput;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class acts as base class for servlets showing service selection policy details.
 * All the necessary tags to construct the view for a service selection policy are provided here.
 * The data is filled into the tags using RESTRICTED or READ-WRITE format, depending on the
 * attribute rights of the user.
 */
public class SrvSelectionPolicyDetailBaseServlet extends ListRenderingServlet {
  /**
   * JNDI name passed to EJBFactory.getHome in getAttrRightsForView to look up the host selection
   * policy manager home.
   */
  protected final static String SRV_SELECTION_POLICYMGR_HOME =
      "enroleejb.HostSelectionPolicyManagerHome";
  /**
   * Message keys for the cue text; getCueTextKey picks one of these by the tab being shown and by
   * the request's policy-detail status.
   */
  protected final static String POLICY_TAB_CUE_KEY =
      "hsPolicyTabCue";
  protected final static String DEFINITION_TAB_CUE_KEY =
      "hsDefinitionTabCue";
  /**
   * Message keys used only by createSchedulePage: the cue shown above the date field and the text
   * placed in its finalPath tag.
   */
  protected final static String MODIFY_PROVISIONING_CUE_KEY =
      "provisioningPolModifyScheduleCue";
  protected final static String FINAL_PATH_MODIFY_SCHEDULE =
      "provisioningPolModifyFinalPath";
  protected final static String EFFECTIVE_DATE_LABEL_KEY =
      "effectiveDate";
  /**
   * Label keys for the two tab titles written by RenderTabs.
   */
  private final static String POLICY_TAB = "hsPolicyPolicyTab";
  private final static String DEFINITION_TAB = "hsPolicyDefinitionTab";
  /**
   * Label keys for the enabled and disabled status choices, used both for the radio captions and
   * for the read-only display.
   */
  protected final static String ENABLED = "provisioningPolicyEnabled";
  protected final static String DISABLED =
	  "provisioningPolicyDisabled";
  /**
   * Cue shown on the policy tab instead of the normal cue when the request's policy-detail status
   * is POLICY_INCOMPLETE.
   */
  protected final static String INCOMPLETE_POLICY_MSG_KEY =
	  "srvIncompletePolicyMsg";
  /**
   * Message keys that createGeneralTab joins into one message tag, one line per problem the
   * request flags.
   */
  protected final static String POLICY_CONFLICT_POP_UP_MSG =
      "policy_service_type_conflict_msg";
  protected final static String INCOMPLETE_POLICY_POP_UP_MSG =
      "provisioningPolicyIncomplete";
  protected final static String SERVICE_PROFILE_MISSING =
      "srvPolicyServiceProfileInvalid";
  protected final static String SELECTION_SCRIPT_MISSING =
      "srvPolicySelectionScriptInvalid";
  protected final static String POLICY_NAME_MISSING =
      "provisioningPolicyNameInvalid";
  protected final static String SUBMIT_BUTTON = "submitButton";
  protected final static String RESET_BUTTON = "no_reset";
  protected final static String BUTTON_SUBMIT_IMG = "buttonsubmit";
  protected final static String BUTTON_RESET_IMG = "buttonreset";
  protected final static String BUTTON_CANCEL_IMG = "buttoncancel";
  protected final static String BUTTON_TEST_IMG = "buttontest";

  /**
   * Opening half of a JavaScript call; callers append the arguments and the closing "')". For
   * example createSchedulePage yields
   * javascript:submitToModify(document.forms['body'],'srv_sel_detail','commit_schedule').
   */
  protected final static String JS_SUBMIT =
      "javascript:submitToModify(document.forms['body'],'";
  protected final static String JS_RESET =
      "javascript:document.forms['body'].reset()";
  /**
   * Completed as JS_CANCEL + "srv_sel_list" + "')", giving
   * javascript:abort(document.forms['body'],'srv_sel_list') for every cancel button in this class.
   */
  protected final static String JS_CANCEL =
      "javascript:abort(document.forms['body'],'";
  /**
   * Completed with four quoted arguments: target "srv_sel_detail", an operation name, then the
   * escaped path and finalPath request parameters.
   */
  protected final static String JS_SUBMIT_UNIT =
      "javascript:submitUnit(document.forms['body'],'";
  protected final static String JS_RESULT_POP_UP =
      "javascript:resultPopUp('TestMessage.jsp')";

  /**
   * Message keys for the alt text of the submit, reset, cancel and test buttons.
   */
  protected final static String BUTTON_SUBMIT_ALT =
      "provisioningPolicyButtonSubmitAltCue";
  protected final static String BUTTON_RESET_ALT =
      "provisioningPolicyButtonResetAltCue";
  protected final static String BUTTON_CANCEL_ALT =
      "provisioningPolicyButtonCancelAltCue";
  protected final static String BUTTON_TEST_ALT =
  "serviceSelectionPolicyButtonTestAltCue";

  /**
   * Tab identifiers. strTab is compared against POLICY_INFO and DEFINITION, and the chosen one is
   * also written into the CURRENT_TAB hidden field.
   */
  protected final static String POLICY_INFO = "policyInfo";
  protected final static String DEFINITION = "definition";
  protected final static String TAB_SELECTED = "tabselected";
  protected final static String OPERATION = "operation";

  protected final static String COMMAND = "command";
  /**
   * Operation names placed in the generated JavaScript URLs, such as OPERATION_SCHEDULE for the
   * detail submit and OPERATION_TEST_SCRIPT for the test button.
   */
  protected final static String OPERATION_MODIFY = "modify_srv_pol";
  final static String OPERATION_ADD = "add_srv_policy";
  protected final static String OPERATION_SCHEDULE = "schedule";
  protected final static String OPERATION_COMMIT_SCHEDULE = "commit_schedule";
  protected final static String OPERATION_TEST_SCRIPT = "test_script";

  /**
   * Request attribute holding the policy-detail status; the values compared against it here are
   * POLICY_INCOMPLETE, POLICY_CONFLICT and REQ_POL_CHANGED.
   */
  protected final static String REQ_POL_DETAIL = "policy_detail";
  protected final static String POLICY_INCOMPLETE = "not_complete";
  protected final static String POLICY_CONFLICT = "service_type_conflict";
  /**
   * Request attribute keys that isPolicyComplete sets to "true" for a missing name, service
   * profile or selection script; createGeneralTab reads them back.
   */
  private final static String REQ_POLICY_NAME_INVALID = "invalid_policy_name";
  private final static String REQ_SERVICE_PROFILE_INVALID =
      "invalid_service_profile";
  private final static String REQ_SELECTION_SCRIPT_INVALID =
      "invalid_selection_script";
  /**
   * Message key whose localized text is placed in the hidden EMPTY_SCRIPT_MSG_FIELD input of the
   * definition tab.
   */
  private final static String EMPTY_SCRIPT_MSG = "selectionScriptEmptyMsg";

  /**
   * Label keys for the general-tab field captions and scope choices, looked up in the "Labels"
   * bundle.
   */
  private static String POLICY_NAME_LABEL = "policyName";
  private static String POLICY_CAPTION_LABEL = "policyCaption";
  private static String POLICY_DESCRIPTION_LABEL = "policyDescription";
  private static String POLICY_KEYWORDS_LABEL = "policyKeywords";
  private static String POLICY_STATUS_LABEL = "policyStatus";
  private static String POLICY_ENABLE_LABEL = "policyIsEnabled";
  public static String POLICY_SCOPE_LABEL = "serviceSelectionPolicyScope";
  private static String POLICY_USERCLASS_LABEL = "policyUserClass";
  public static String POLICY_SINGLE_SCOPE_LABEL = "single";
  public static String POLICY_SUBTREE_SCOPE_LABEL = "subTree";
  private final static String SERVICE_TYPE_LABEL = "srvPolicyServiceType";
  private final static String SERVICE_SELECTION_SCRIPT =
      "serviveSelectionScript";
  /**
   * Names of the form fields the detail page posts back, one per policy attribute shown.
   */
  protected final static String POL_NAME = "pol_name";
  protected final static String POL_CAPTION = "pol_caption";
  protected final static String POL_DESCRIPTION = "pol_description";
  protected final static String POL_KEYWORDS = "pol_keywords";
  public final static String POL_SCOPE = "pol_scope";
  protected final static String POL_USER_CLASS = "pol_userClass";
  protected final static String POL_ENABLED = "pol_enabled";
  protected final static String POL_SERVICE_TYPE = "pol_serviceType";
  protected final static String SEL_SCRIPT_FIELD = "selectionScript";
  /**
   * Hidden field recording which tab's form the posted fields came from, set to POLICY_INFO or
   * DEFINITION.
   */
  protected final static String CURRENT_TAB = "current_tab";
  private final static String EMPTY_SCRIPT_MSG_FIELD = "script_empty_msg";

  /**
   * Values posted by the scope radio buttons: single_scope for ONELEVEL_SCOPE and subtree_scope
   * for SUBTREE_SCOPE.
   */
  public final static String ONELEVEL_SCOPE_VAL = "single_scope";
  public final static String SUBTREE_SCOPE_VAL = "subtree_scope";
  /**
   * Field name of the date input on the schedule page; the same string also serves as the label
   * key EFFECTIVE_DATE_LABEL_KEY.
   */
  public final static String EFFECTIVE_DATE = "effectiveDate";

  // Attribute names set by servlets
  final static String POLICY_DN_IN_DETAIL = "srv_policy_dn_in_detail";
  /**
   * Session attribute names. IS_ADD_POL_OPERATION holds a Boolean, and ATTR_RIGHTS_MAPS holds the
   * Map from attribute name to a rights string such as "r" or "rw".
   */
  final static String POLICY_NAME_IN_DETAIL = "srv_policy_name_in_detail";
  final static String IS_ADD_POL_OPERATION = "srv_sel_pol_add_operation";
  final static String ATTR_RIGHTS_MAPS = "srv_selection_pol_attr_rights_map";

  /**
   * Directory attribute names used as keys into the attribute rights map to decide whether each
   * field is editable or read-only.
   */
  private final static String POLICY_CAPTION_ATTR = "erlabel";
  private final static String POLICY_NAME_ATTR = "erpolicyitemname";
  private final static String POLICY_DESC_ATTR = "description";
  private final static String POLICY_KEYWORDS_ATTR = "erkeywords";
  private final static String POLICY_STATUS_ATTR = "erenabled";
  private final static String POLICY_SCOPE_ATTR = "erscope";
  private final static String POLICY_PRIORITY_ATTR = "erpriority";
  private final static String POLICY_SRV_TYPE_ATTR =
                                                        "erobjectprofilename";
  private final static String POLICY_SCRIPT_ATTR = "erjavascript";

  /**
   * Completed as SWITCH_TO_SELECTED_TAB + "srv_sel_detail" + "','" + tab + "')" by RenderTabs for
   * the tab that is not currently selected.
   */
  protected final static String SWITCH_TO_SELECTED_TAB =
      "javascript:switchToSelectedTabs('";

  private final static String ON_LOAD_FLAG = "onLoadJS";
  private final static String JS_CONFIRM_MSG =
      "javascript:confirmMessage(document.forms['body'],'provisioning_policy_mgr');";
  /**
   * REQ_POL_CHANGED is the policy-detail status that makes createGeneralTab add the changed-policy
   * warning message.
   */
  public final static String MBR_CHG_ACTION = "MBR_CHG_ACTION";
  public final static String MEMBER_CHANGE = "member_change";
  public final static String STATUS_CHANGE = "status_change";
  public final static String ENT_CHANGE = "ent_change";
  public final static String REQ_POL_CHANGED = "policy_changed";

  /**
   * Message keys for the changed-policy warning: a header line followed by the general warning
   * text.
   */
  private final static String CHANGED_POLICY_POP_UP_MSG =
      "provisioningPolicyChanged";
  private final static String STATUS_CHANGED =
      "provisioningPolicyStatusChanged";
  private final static String MEMBERSHIP_CHANGED =
      "provisioningPolicyMembershipChanged";
  private final static String ENTITLEMENT_CHANGED =
      "provisioningPolicyEntitlementChanged";
  private final static String POL_CHG_WARNING_MSG =
      "provisioningPolicyChangeWarningMessage";

  private final static String SUBMIT_TO_SCHEDULE = "submit_to_schedule";

  // cached class objects, resolved lazily by name
  static Class srvSelectionPolicyDetailBaseServletClass;
  /**
   * Class caches filled on first use by the conditional expressions in getServiceProfiles and
   * getAttrRightsForView, so classForName runs only while a cache is still null.
   */
  static Class serviceManagerHomeClass;
  static Class hostSelectionPolicyManagerHomeClass;

  /**
   * Resolved once when the class initializes. The class is loaded by its fully qualified name
   * through classForName and cached, and its name is used as the component name in all logging.
   */
  private static final String CLASS_NAME =
      (srvSelectionPolicyDetailBaseServletClass == null ?
      (srvSelectionPolicyDetailBaseServletClass =
          classForName("com.ibm.itim.webclient.policy.serviceselection.SrvSelectionPolicyDetailBaseServlet")) :
      srvSelectionPolicyDetailBaseServletClass
      ).getName();
  /**
   * Direction value that keeps the script textarea left-to-right even when the language direction
   * of the labels is right-to-left.
   */
  private static final String LEFT_TO_RIGHT = "ltr";

  /**
   * Returns the complete markup of the detail page as a string. strTab must not be null, because
   * it is compared with equals; POLICY_INFO selects the general tab and any other value selects
   * the definition tab. policyName fills the finalPath tag, and isAddOperation only selects the
   * help topic.
   */
  protected String createSrvPolicyScreen(HttpServletRequest req,
                                          HttpSession session,
                                          UserAuthInfo userAuthInfo,
                                          HostSelectionPolicy hostPolicy,
                                          String policyName,
                                          String policyDN,
                                          String strTab,
                                          boolean isPolDetailMissing,
                                          boolean isAddOperation) throws
      AppProcessingException, ServletException, IOException {

    // Both bundles use the request locale; every label and message text below comes from them.
    Locale locale = getLocale(req);
    I18NMessage labels = new I18NMessage(locale, "Labels");
    I18NMessage messages = new I18NMessage(locale, "Messages");

    String finalPath = req.getParameter("finalPath");
    String path = req.getParameter("path");
    // The breadcrumb text is built from the request's path and finalPath parameters, then has its
    // %20 sequences unescaped.
    String pathText = unescapePercent20(Path.getPath(labels, path, finalPath));

    // set the abort url: if user cancels modify or add operation,
    // use this to return to calling page
    setAbortURL(req, "srv_sel_list");

    StringBuffer sb = new StringBuffer("");

    // page begin
    Tag page = new Tag("page");
    sb.append(page.open());

    // head begin
    Tag head = new Tag("head");
    sb.append(head.open());

    // pathInfo begin
    Tag pathInfo = new Tag("pathInfo");
    // The dir attribute follows the label bundle's language direction, so breadcrumbs render
    // correctly in right-to-left locales.
    pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
    sb.append(pathInfo.open());

    // <path>
    Tag thePath = new Tag("path", pathText);
    sb.append(thePath.toString());

    // <finalPath>
    String finalPathText = unescapePercent20(TextUtility.escapeSpecialCharacters(
        policyName));
    // The finalPath tag shows the policy name, escaped for special characters, rather than the
    // finalPath request parameter used for the breadcrumb.
    Tag pathFinal = new Tag("finalPath", finalPathText);
    sb.append(pathFinal.toString());


    // pathInfo end
    sb.append(pathInfo.close());

    // head end
    sb.append(head.close());

    // body begin
    Tag body = new Tag("body");
    sb.append(body.open());

    // tabs begin
    Tag tabs = new Tag("tabSystem");
    sb.append(tabs.open());

    // render the tabs
    RenderTabs(req, sb, strTab, labels);

    // display cue text
    String reqPolDetail = (String) req.getAttribute(REQ_POL_DETAIL);
    // Despite its name, getCueTextKey returns the localized cue text itself, which becomes the
    // content of the cue tag below.
    String cueText = getCueTextKey(messages, strTab, reqPolDetail);

    // Help topic identifier chosen from the add or modify mode and the tab; it is passed to
    // HelpUtil to build the help icon.
    String helpTopic = getHelpURL(isAddOperation, strTab);
    Tag cue = new Tag("cue", cueText);
    sb.append(cue.toString());

    // <help>
    sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(),
                                         req, helpTopic));

    // Each tab renders its own form, so only one tab's fields are in the page at a time.
    if (strTab.equals(POLICY_INFO)) {
      createGeneralTab(req, session, userAuthInfo, strTab, sb, messages, labels,
                       hostPolicy,
                       policyDN, path, finalPath);
    }
    else {
      createDefinitionTab(req, session, userAuthInfo, strTab, sb, messages,
                          labels, hostPolicy,
                          policyDN, path, finalPath);
    }

    // for 'Submit' button
    StringBuffer url1Href = new StringBuffer();

    // Builds, for example,
    // javascript:submitUnit(document.forms['body'],'srv_sel_detail','schedule','<path>','<finalPath>'),
    // with path and finalPath passed through escapeUnicodeInJS so they fit inside the quoted
    // JavaScript arguments.
    url1Href.append(JS_SUBMIT_UNIT);
    url1Href.append("srv_sel_detail");
    url1Href.append("','");
    url1Href.append(OPERATION_SCHEDULE);
    url1Href.append("','");
    url1Href.append(escapeUnicodeInJS(path));
    url1Href.append("','");
    url1Href.append(escapeUnicodeInJS(finalPath));
    url1Href.append("')");

    // The rights map comes from the session. When FormSecurityHelper reports every attribute as
    // read-only, the submit button is left out and the page becomes view-only.
    Map attrRights = (Map) session.getAttribute(ATTR_RIGHTS_MAPS);
    // Don't display submit button for read only attributes
    if (!FormSecurityHelper.allAttributesAreReadOnly(attrRights)) {
      Tag buttonSubmit = new Tag("button");
      sb.append(buttonSubmit.open());

      Tag url1 = new Tag("url", url1Href.toString());
      sb.append(url1.toString());

      Tag alt1 = new Tag("alt", messages.getMessage(BUTTON_SUBMIT_ALT));
      sb.append(alt1.toString());

      Tag image1 = new Tag("image", BUTTON_SUBMIT_IMG);
      sb.append(image1.toString());

      sb.append(buttonSubmit.close());
    }

    // for 'Cancel' button
    String cancelHref = JS_CANCEL + "srv_sel_list" + "')";

    // The cancel button is written whatever the rights are, so a read-only user can still leave
    // the page.
    Tag buttonCancel = new Tag("button");
    sb.append(buttonCancel.open());

    Tag url3 = new Tag("url", cancelHref);
    sb.append(url3.toString());

    Tag alt3 = new Tag("alt", messages.getMessage(BUTTON_CANCEL_ALT));
    sb.append(alt3.toString());

    Tag image3 = new Tag("image", BUTTON_CANCEL_IMG);
    sb.append(image3.toString());

    sb.append(buttonCancel.close());

    // tabs end
    sb.append(tabs.close());
    // body end
    sb.append(body.close());
    // page end
    sb.append(page.close());

    // The string holds the page, head, body and tabSystem tags, each closed in the reverse of the
    // order it was opened.
    return sb.toString();
  }

  // create the general tab.
  // this tab contains basic information about the policy
  private void createGeneralTab(HttpServletRequest req, HttpSession session,
                                UserAuthInfo userAuthInfo,
                                String strTab,
                                StringBuffer sb,
                                I18NMessage messages,
                                I18NMessage labels,
                                HostSelectionPolicy hostPolicy,
                                String policyDN,
                                String path,
                                String finalPath) throws ServletException,
      IOException {

    // Reused tag variables; each field below assigns new Tag objects to them rather than sharing
    // state between fields.
    Tag formElement = null; //label tag
    Tag input = null;
    Tag quote = null;
    Tag textArea = null;

    // The policy values are read once here; each text value is escaped just before it is written
    // into its field.
    String policyName = hostPolicy.getName();
    String caption = hostPolicy.getCaption();
    String description = hostPolicy.getDescription();
    String keywords = hostPolicy.getKeywords();
    int scope = hostPolicy.getScope();
    boolean enabled = hostPolicy.isEnabled();

    // form begin
    Tag form = new Tag("form");
    // The form is marked as having no built-in submit or reset; the page writes explicit button
    // tags instead.
    form.addAttribute("submitButton", "false");
    form.addAttribute("no_reset", "true");
    sb.append(form.open());

    // check if the policy was incomplete or conflicting.
    // In this case a message is added to the page
    String reqPolDetail = (String) req.getAttribute(REQ_POL_DETAIL);

    // A message tag is added only when the request carries a policy-detail status. An incomplete
    // policy lists each failing field, while a conflicting one gets a single conflict message.
    if (reqPolDetail != null) {
      // form a message string for an incomplete or conflicting policy
      StringBuffer validateBuf = new StringBuffer();
      if (reqPolDetail.equals(POLICY_INCOMPLETE)) {
        String invalidPolName = (String) req.getAttribute(
            REQ_POLICY_NAME_INVALID);
        String invalidSrvProfile = (String) req.getAttribute(
            REQ_SERVICE_PROFILE_INVALID);
        String invalidSelScript = (String) req.getAttribute(
            REQ_SELECTION_SCRIPT_INVALID);

        validateBuf.append(messages.getMessage(
            INCOMPLETE_POLICY_POP_UP_MSG) + "\n");

        // Example: when isPolicyComplete flagged the name and the script, the message is the
        // incomplete header, the separator line, the name message and the script message, each on
        // its own line.
        validateBuf.append("_________________________________");
        // The flags are compared with the string "true" because isPolicyComplete stores them as
        // that string; a missing attribute means the field passed.
        if (invalidPolName != null && invalidPolName.equals("true"))
          validateBuf.append("\n" + messages.getMessage(POLICY_NAME_MISSING));

        if (invalidSrvProfile != null && invalidSrvProfile.equals("true"))
          validateBuf.append("\n" + messages.getMessage(SERVICE_PROFILE_MISSING));

        if (invalidSelScript != null && invalidSelScript.equals("true"))
          validateBuf.append("\n" + messages.getMessage(SELECTION_SCRIPT_MISSING));
      }
      else if (reqPolDetail.equals(POLICY_CONFLICT)) {
          validateBuf.append(messages.getMessage(POLICY_CONFLICT_POP_UP_MSG));
       }

      Tag msg = new Tag("message",validateBuf.toString());
      sb.append(msg.toString());

    }

    // check if the policy has changed.
    // In this case a warning message is added to the page
    if (reqPolDetail != null && reqPolDetail.equals(REQ_POL_CHANGED)) {
      String polStatusChange = (String) req.getAttribute(STATUS_CHANGE);
      String polMemberChange = (String) req.getAttribute(MEMBER_CHANGE);
      String polEntitlementChange = (String) req.getAttribute(ENT_CHANGE);

      // form a message string for the changed policy
      StringBuffer validateBuf = new StringBuffer();
      // The changed-policy message is the header line followed by the general warning; the
      // specific status, member and entitlement keys are not added to it.
      validateBuf.append(messages.getMessage(CHANGED_POLICY_POP_UP_MSG) +
                         "\n");

        validateBuf.append(messages.getMessage(
            POL_CHG_WARNING_MSG));
      Tag msg = new Tag("message",validateBuf.toString());
      sb.append(msg.toString());
    }

    // The reset button follows the same rights test as the submit button: it appears only when at
    // least one attribute is not read-only.
    Map attrRights = (Map) session.getAttribute(ATTR_RIGHTS_MAPS);
    if (!FormSecurityHelper.allAttributesAreReadOnly(attrRights)) {
      // Reset button begin
      Tag buttonReset = new Tag("button");
      sb.append(buttonReset.open());

      Tag url2 = new Tag("url", JS_RESET);
      sb.append(url2.toString());

      Tag alt2 = new Tag("alt", messages.getMessage(BUTTON_RESET_ALT));
      sb.append(alt2.toString());

      Tag image2 = new Tag("image", BUTTON_RESET_IMG);
      sb.append(image2.toString());

      // Reset button end
      sb.append(buttonReset.close());
    }

    // hidden input field "tabselected"
    Input hiddenField1 = new Input("hidden",
                                   TAB_SELECTED,
                                   null);
    // TAB_SELECTED is written empty; CURRENT_TAB below records that these fields belong to the
    // policy tab.
    sb.append(hiddenField1.toString());

    Input hiddenField2 = new Input("hidden",
                                   CURRENT_TAB,
                                   POLICY_INFO);
    sb.append(hiddenField2.toString());

    // The formPresent flag is set to "true" in both tab forms.
    Input hiddenField3 = new Input("hidden", "formPresent", "true");
    sb.append(hiddenField3.toString());

    // policyName begin
    // <formElement>
    formElement = new Tag("formElement");
    // The name is marked required; isPolicyComplete enforces it on submit.
    formElement.addAttribute("label", labels.getMessage(POLICY_NAME_LABEL));
    formElement.addAttribute("required", "true");
    sb.append(formElement.open());

    //check if field is read-only (r) or not
    String escPolName = TextUtility.escapeSpecialCharacters(policyName);
    // A writable name becomes a text input. Otherwise getRestrictedFieldContent writes only a data
    // tag with the text, and only when the right holds "r"; no named input for pol_name is written
    // in that case.
    if (isWritableAttr(attrRights, POLICY_NAME_ATTR)) {
      input = new Tag("input");
      input.addAttribute("name", POL_NAME);
      input.addAttribute("value", escPolName);
      input.addAttribute("size", "50");
      sb.append(input.open(true));

    }
    else {
      sb.append(getRestrictedFieldContent(attrRights,
                                          POLICY_NAME_ATTR,
                                          POL_NAME,
                                          escPolName,
                                          escPolName));
    }
    // formElement end
    sb.append(formElement.close());

    //		policyCaption begin
    formElement = new Tag("formElement");
    formElement.addAttribute("label", labels.getMessage(POLICY_CAPTION_LABEL));
    sb.append(formElement.open());

    //check if field is read-only (r) or not
    String escCaption = TextUtility.escapeSpecialCharacters(caption);
    if (isWritableAttr(attrRights, POLICY_CAPTION_ATTR)) {
      input = new Tag("input");
      input.addAttribute("name", POL_CAPTION);
      input.addAttribute("value", escCaption);
      input.addAttribute("size", "50");
      sb.append(input.open(true));
    }
    else {
      sb.append(getRestrictedFieldContent(attrRights,
                                          POLICY_CAPTION_ATTR,
                                          POL_CAPTION,
                                          escCaption,
                                          escCaption));
    }
    // formElement end
    sb.append(formElement.close());

    // policyScope begin
    formElement = new Tag("formElement");
    formElement.addAttribute("label", labels.getMessage(POLICY_SCOPE_LABEL));
    sb.append(formElement.open());

    // check if field is read-only (r) or not
    if (isWritableAttr(attrRights, POLICY_SCOPE_ATTR)) {
      // single scope
      input = new Tag("input");
      input.addAttribute("name", POL_SCOPE);
      input.addAttribute("type", "radio");
      // Exactly one radio is checked when scope matches one of the two constants; for any other
      // scope value neither radio is checked.
      if (scope == ScopedPolicy.ONELEVEL_SCOPE)
        input.addAttribute("checked", "true");
      input.addAttribute("value", ONELEVEL_SCOPE_VAL);
      sb.append(input.open(true));
      // quote begin
      quote = new Tag("quote");
      sb.append(quote.open());
      sb.append(labels.getMessage(POLICY_SINGLE_SCOPE_LABEL));
      // quote end
      sb.append(quote.close());

      // subTree scope
      input = new Tag("input");
      input.addAttribute("name", POL_SCOPE);
      input.addAttribute("type", "radio");
      if (scope == ScopedPolicy.SUBTREE_SCOPE)
        input.addAttribute("checked", "true");
      input.addAttribute("value", SUBTREE_SCOPE_VAL);
      sb.append(input.open(true));
      // quote begin
      quote = new Tag("quote");
      sb.append(quote.open());
      sb.append(labels.getMessage(POLICY_SUBTREE_SCOPE_LABEL));
      // quote end
      sb.append(quote.close());
    }
    else {
      // The read-only display defaults to subtree, so any scope other than ONELEVEL_SCOPE is shown
      // as subtree. For example, ONELEVEL_SCOPE shows the "single" label, while SUBTREE_SCOPE or
      // an unknown value shows "subTree".
      String fieldVal = SUBTREE_SCOPE_VAL;
      String displayVal = labels.getMessage(POLICY_SUBTREE_SCOPE_LABEL);
      if (scope == ScopedPolicy.ONELEVEL_SCOPE) {
        fieldVal = ONELEVEL_SCOPE_VAL;
        displayVal = labels.getMessage(POLICY_SINGLE_SCOPE_LABEL);
      }
      sb.append(getRestrictedFieldContent(attrRights,
                                          POLICY_SCOPE_ATTR,
                                          POL_SCOPE,
                                          fieldVal,
                                          displayVal));
    }
    // formElement end
    sb.append(formElement.close());

    // policyDescription begin
    formElement = new Tag("formElement");
    formElement.addAttribute("label",
                             labels.getMessage(POLICY_DESCRIPTION_LABEL));
    sb.append(formElement.open());

    // check if field is read-only (r) or not
    String escDescription = TextUtility.escapeSpecialCharacters(description);
    if (isWritableAttr(attrRights, POLICY_DESC_ATTR)) {
      // The description uses a 5-row, 43-column textarea whose content is the escaped description.
      textArea = new Tag("textarea", escDescription);
      textArea.addAttribute("name", POL_DESCRIPTION);
      textArea.addAttribute("rows", "5");
      textArea.addAttribute("cols", "43");
      sb.append(textArea.toString());
    }
    else {
      sb.append(getRestrictedFieldContent(attrRights,
                                          POLICY_DESC_ATTR,
                                          POL_DESCRIPTION,
                                          escDescription,
                                          escDescription));
    }
    // formElement end
    sb.append(formElement.close());

    // policyStatus begin
    formElement = new Tag("formElement");
    formElement.addAttribute("label", labels.getMessage(POLICY_STATUS_LABEL));
    sb.append(formElement.open());

    // check if field is read-only (r) or not
    if (isWritableAttr(attrRights, POLICY_STATUS_ATTR)) {
      // enabled
      input = new Tag("input");
      input.addAttribute("name", POL_ENABLED);
      input.addAttribute("type", "radio");
      // Two radios share the name pol_enabled and post "true" or "false"; the one matching the
      // policy's current status is checked.
      if (enabled == true)
        input.addAttribute("checked", "true");
      input.addAttribute("value", "true");
      sb.append(input.open(true));
      // quote begin
      quote = new Tag("quote");
      sb.append(quote.open());
      sb.append(labels.getMessage(ENABLED));
      // quote end
      sb.append(quote.close());

      // disabled
      input = new Tag("input");
      input.addAttribute("name", POL_ENABLED);
      input.addAttribute("type", "radio");
      if (enabled == false)
        input.addAttribute("checked", "true");
      input.addAttribute("value", "false");
      sb.append(input.open(true));
      // quote begin
      quote = new Tag("quote");
      sb.append(quote.open());
      sb.append(labels.getMessage(DISABLED));
      // quote end
      sb.append(quote.close());
    }
    else {
      // The read-only status defaults to disabled with the value "false", and switches to enabled
      // with "true" only when the policy is enabled.
      String fieldVal = "false";
      String displayVal = labels.getMessage(DISABLED);

      if (enabled) {
        fieldVal = "true";
        displayVal = labels.getMessage(ENABLED);
      }
      sb.append(getRestrictedFieldContent(attrRights,
                                          POLICY_STATUS_ATTR,
                                          POL_ENABLED,
                                          fieldVal,
                                          displayVal));

    }
    // formElement end
    sb.append(formElement.close());

    // policyKeywords
    formElement = new Tag("formElement");
    formElement.addAttribute("label", labels.getMessage(POLICY_KEYWORDS_LABEL));
    sb.append(formElement.open());

    // check if field is read-only (r) or not
    String escKeywords = TextUtility.escapeSpecialCharacters(keywords);
    // Keywords follow the same writable-or-restricted pattern as the name and caption fields.
    if (isWritableAttr(attrRights, POLICY_KEYWORDS_ATTR)) {
      input = new Tag("input");
      input.addAttribute("name", POL_KEYWORDS);
      input.addAttribute("value", escKeywords);
      input.addAttribute("size", "50");
      sb.append(input.open(true));
    }
    else {
      sb.append(getRestrictedFieldContent(attrRights,
                                          POLICY_KEYWORDS_ATTR,
                                          POL_KEYWORDS,
                                          escKeywords,
                                          escKeywords));
    }
    // formElement end
    sb.append(formElement.close());

    // form end
    sb.append(form.close());
  }

  // create definition tab.
  // this tab contains definition portion of the policy
  private void createDefinitionTab(HttpServletRequest req, HttpSession session,
                                   UserAuthInfo
                                   userAuthInfo,
                                   String strTab,
                                   StringBuffer sb,
                                   I18NMessage
                                   messages,
                                   I18NMessage
                                   labels,
                                   HostSelectionPolicy hostPolicy,
                                   String policyDN,
                                   String path,
                                   String
                                   finalPath) throws
      ServletException, IOException {

    // The CustomLabels bundle localizes service profile names; each profile name is used directly
    // as the lookup key.
    I18NMessage customLabels = new I18NMessage(getLocale(req),
                                               "CustomLabels");
    Map attrRights = (Map) session.getAttribute(ATTR_RIGHTS_MAPS);

    // The raw selection script is kept unescaped here, because the editable view wraps it in CDATA
    // instead of escaping it.
    String selectionScripts = hostPolicy.getSelectionScript();

    Tag formElement = null; //definition tab
    Tag input = null; //definition tab

    // form begin
    Tag form = new Tag("form");
    form.addAttribute("submitButton", "false");
    form.addAttribute("no_reset", "true");
    sb.append(form.open());

    // display hidden fields for selected tab and current tab
    Input hiddenField1 = new Input("hidden",
                                   TAB_SELECTED,
                                   null);
    sb.append(hiddenField1.toString());

    Input hiddenField2 = new Input("hidden",
                                   CURRENT_TAB,
                                   DEFINITION);
    sb.append(hiddenField2.toString());

    Input hiddenField3 = new Input("hidden", "formPresent", "true");
    sb.append(hiddenField3.toString());

    // message for an empty selection script
    String emptyMsg = messages.getMessage(EMPTY_SCRIPT_MSG);
    // The localized empty-script message travels in a hidden field, so it is present in the page
    // alongside the script field.
    Input hiddenField4 = new Input("hidden", EMPTY_SCRIPT_MSG_FIELD, emptyMsg);
    sb.append(hiddenField4.toString());

    // to determine whether add or modify
    boolean isAddOperation = ( (Boolean) session.getAttribute(
        IS_ADD_POL_OPERATION)).booleanValue();
    // The session's IS_ADD_POL_OPERATION Boolean read above must be set before this tab is built,
    // because it is unboxed without a null check.
    String operation = OPERATION_ADD;
    if (isAddOperation == false)
      operation = OPERATION_MODIFY;

    // syntactical validation for test button
    StringBuffer url1Href = new StringBuffer();
    // Builds
    // javascript:submitUnit(document.forms['body'],'srv_sel_detail','test_script','<path>','<finalPath>'),
    // sending the form back to the detail servlet to test the script.
    url1Href.append(JS_SUBMIT_UNIT);
    url1Href.append("srv_sel_detail");
    url1Href.append("','");
    url1Href.append(OPERATION_TEST_SCRIPT);
    url1Href.append("','");
    url1Href.append(escapeUnicodeInJS(path));
    url1Href.append("','");
    url1Href.append(escapeUnicodeInJS(finalPath));
    url1Href.append("')");

    // The test button appears only when the script attribute is writable, matching whether the
    // script is shown as an editable textarea below.
    if (isWritableAttr(attrRights, POLICY_SCRIPT_ATTR)) {
      Tag buttonTest = new Tag("button");
      sb.append(buttonTest.open());

      Tag url2 = new Tag("url", url1Href.toString());
      sb.append(url2.toString());

      Tag alt2 = new Tag("alt", messages.getMessage(BUTTON_TEST_ALT));
      sb.append(alt2.toString());

      Tag image2 = new Tag("image", BUTTON_TEST_IMG);
      sb.append(image2.toString());

      // Test button end
      sb.append(buttonTest.close());
    }

    // get all service profiles
    Collection srvProfiles = getServiceProfiles(session);

    // Retrieve the service profile name
    String serviceProfile = hostPolicy.getServiceProfile();

    // serviceType begin
    formElement = new Tag("formElement");
    // Service type is marked required; isPolicyComplete reports a missing one through
    // REQ_SERVICE_PROFILE_INVALID.
    formElement.addAttribute("label", labels.getMessage(SERVICE_TYPE_LABEL));
    formElement.addAttribute("required", "true");
    sb.append(formElement.open());

    // A writable service type becomes a drop-down of the profiles returned by getServiceProfiles,
    // excluding HostedService.
    if (isWritableAttr(attrRights, POLICY_SRV_TYPE_ATTR)) {

      Tag serviceType = new Tag("select");
      serviceType.addAttribute("name", POL_SERVICE_TYPE);
      sb.append(serviceType.open());

      Iterator it = srvProfiles.iterator();
      Tag option = null;
      // The there flag records whether the policy's own profile matched any option, which decides
      // whether the fallback option below is needed.
      boolean there = false;

      // Loop through the service profiles list
      while (it.hasNext()) {

        // Each element is cast to ServiceProfile; only its name is used, both as the option value
        // and as the localization key.
        ServiceProfile srvInfo = (ServiceProfile) it.next();
        String srvProfile = srvInfo.getName();

        // HostedService is not offered as a choice
        if (!srvProfile.equals("HostedService")) {

          // Get localized name
          String displSrvProfile = customLabels.getMessage(srvProfile);

          // Create drop list option
          option = new Tag("option", displSrvProfile);
          // The option posts the raw profile name while showing the localized name from
          // CustomLabels.
          option.addAttribute("value", srvProfile);

          // check if this one is the service profile of the policy
          if (srvProfile.equalsIgnoreCase(serviceProfile)) {
            // The match ignores case, so a policy profile stored as "posixaccount" still selects
            // an option named "PosixAccount".
            option.addAttribute("selected", "true");
            there = true;
          }

          // add option to select list
          sb.append(option.toString());
        }
      }

      // If the policy's service profile is not in the list, list it too
      if (!there && serviceProfile != null && !serviceProfile.equals("")) {
        // Example: when the policy references profile "X" that the manager did not return, "X" is
        // appended as a last selected option under its raw, unlocalized name. A null or empty
        // profile adds nothing, so no option is preselected.
        option = new Tag("option", serviceProfile);
        option.addAttribute("value", serviceProfile);
        option.addAttribute("selected", "true");
        sb.append(option.toString());
      }

      sb.append(serviceType.close());
    }
    else {
      // In read-only mode the localized profile name is displayed; the lookup uses the policy's
      // profile name as the key.
      String displProfileName = customLabels.getMessage(serviceProfile);
      sb.append(getRestrictedFieldContent(attrRights,
                                          POLICY_SRV_TYPE_ATTR,
                                          POL_SERVICE_TYPE,
                                          serviceProfile,
                                          displProfileName));
    }
    // formElement end
    sb.append(formElement.close());

    // serviceSelectionScript begin
    formElement = new Tag("formElement");
    formElement.addAttribute("label",
                             labels.getMessage(SERVICE_SELECTION_SCRIPT));
    formElement.addAttribute("required", "true");
    sb.append(formElement.open());

    // check if field is read-only (r) or not
    if (isWritableAttr(attrRights, POLICY_SCRIPT_ATTR)) {
      // The script is wrapped in CDATA rather than escaped, so characters such as < and & in the
      // script reach the textarea unchanged.
      Tag textArea = new Tag("textarea",
                             "<![CDATA["+selectionScripts+"]]>");
      textArea.addAttribute("name", SEL_SCRIPT_FIELD);
      // Script text is forced left-to-right regardless of locale; rows and columns give a 20 by 70
      // editing area.
      textArea.addAttribute("dir", LEFT_TO_RIGHT);
      textArea.addAttribute("rows", "20");
      textArea.addAttribute("cols", "70");
      sb.append(textArea.toString());
    }
    else {
      // The read-only display also uses the CDATA-wrapped raw script, so the script text is shown
      // exactly as stored.
      sb.append(getRestrictedFieldContent(attrRights,
                                          POLICY_SCRIPT_ATTR,
                                          SEL_SCRIPT_FIELD,
                                          TextUtility.escapeSpecialCharacters(selectionScripts),
                                          "<![CDATA[" + selectionScripts +
                                          "]]>"));
    }
    // formElement end
    sb.append(formElement.close());

    // form end
    sb.append(form.close());
  }

  /**
   * Writes the two tab tags. The tab matching strTab gets selected="true" and a null url; the
   * other gets a switch script. Example: with strTab equal to DEFINITION, the policy tab's url is
   * javascript:switchToSelectedTabs('srv_sel_detail','policyInfo').
   */
  protected void RenderTabs(HttpServletRequest req, StringBuffer sb,
                            String strTab,
                            I18NMessage labels) {
    // policyTab begin
    Tag tabPolicyInfo = new Tag("tab");
    if (strTab.equals(POLICY_INFO)) tabPolicyInfo.addAttribute("selected", "true");
    sb.append(tabPolicyInfo.open());

    Tag title = new Tag("title", labels.getMessage(POLICY_TAB));
    sb.append(title.toString());

    String policyInfoHref = null;
    if (!strTab.equals(POLICY_INFO)) {
      policyInfoHref = SWITCH_TO_SELECTED_TAB + "srv_sel_detail" + "','" +
          POLICY_INFO + "')";
    }

    // For the selected tab policyInfoHref is still null, so its url tag is built with a null
    // value.
    Tag urlPolicyInfo = new Tag("url", policyInfoHref);
    sb.append(urlPolicyInfo.toString());
    // policyTab end
    sb.append(tabPolicyInfo.close());

    // definition tab begin
    Tag tabDefinition = new Tag("tab");
    // If strTab matches neither identifier, neither tab is marked selected and both get switch
    // URLs.
    if (strTab.equals(DEFINITION))
      tabDefinition.addAttribute("selected", "true");
    sb.append(tabDefinition.open());

    Tag title3 = new Tag("title", labels.getMessage(DEFINITION_TAB));
    sb.append(title3.toString());

    String definitionHref = null;
    if (!strTab.equals(DEFINITION)) {
      definitionHref = SWITCH_TO_SELECTED_TAB + "srv_sel_detail" + "','" +
          DEFINITION + "')";
    }

    Tag urlDefinition = new Tag("url", definitionHref);
    sb.append(urlDefinition.toString());
    // definition tab end
    sb.append(tabDefinition.close());
  }

  /**
   * Returns localized text rather than a key. The policy tab shows the incomplete-policy cue when
   * the status is POLICY_INCOMPLETE and the normal policy cue otherwise. The definition tab shows
   * its own cue, and any other tab gets an empty string.
   */
  private String getCueTextKey(I18NMessage messages, String strTab,
                               String reqPolDetail) {
    String cueText = "";
    if (strTab.equals(POLICY_INFO)) {
      if (reqPolDetail != null && reqPolDetail.equals(POLICY_INCOMPLETE))
        cueText = messages.getMessage(INCOMPLETE_POLICY_MSG_KEY);
      else
        cueText = messages.getMessage(POLICY_TAB_CUE_KEY);
    }
    if (strTab.equals(DEFINITION)) {
      cueText = messages.getMessage(DEFINITION_TAB_CUE_KEY);
    }
    return cueText;
  }

  /**
   * Returns a help topic identifier, not a URL. Example: add mode on the definition tab gives
   * SERVICE_SELECTION_POLICY_ADD_DEFINITION. Any tab other than POLICY_INFO counts as the
   * definition tab.
   */
  private String getHelpURL(boolean isAddOperation, String strTab) {
    // traceLogger is the logger this servlet inherits, used here only for DEBUG_MAX tracing of the
    // inputs.
    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                     "getHelpURL", "\nisAddOperation:" + isAddOperation +
                     "\nstrTab:" + strTab);

    String helpTopic = "";
    if (isAddOperation) {
      if (strTab.equals(POLICY_INFO))
        helpTopic = "SERVICE_SELECTION_POLICY_ADD";
      else
        helpTopic = "SERVICE_SELECTION_POLICY_ADD_DEFINITION";
    }
    else {
      if (strTab.equals(POLICY_INFO))
        helpTopic = "SERVICE_SELECTION_POLICY_MODIFY";
      else
        helpTopic = "SERVICE_SELECTION_POLICY_MODIFY_DEFINITION";
    }
    return helpTopic;
  }

  /* Creates the form for scheduling the effective date of the change */
  protected String createSchedulePage(HttpServletRequest req,
                                      String policyName) {
    req.getSession(false);

    // The schedule page uses the same locale-based Labels and Messages bundles as the detail page.
    Locale locale = getLocale(req);

    I18NMessage labels = new I18NMessage(locale, "Labels");
    I18NMessage messages = new I18NMessage(locale, "Messages");

    String path = req.getParameter("path");
    String finalPath = req.getParameter("finalPath");

    StringBuffer sb = new StringBuffer("");

    // Build buttons's urls
    StringBuffer jsBuf = new StringBuffer();
    // Produces
    // javascript:submitToModify(document.forms['body'],'srv_sel_detail','commit_schedule'), which
    // commits the change with the chosen date.
    jsBuf.append(JS_SUBMIT);
    jsBuf.append("srv_sel_detail");
    jsBuf.append("','");
    jsBuf.append(OPERATION_COMMIT_SCHEDULE);
    jsBuf.append("')");

    // page begin
    Tag page = new Tag("page");
    // Unlike the detail page, this page tag carries a name attribute.
    page.addAttribute("name", "PAGE_NAME");
    sb.append(page.open());

    // head begin
    Tag head = new Tag("head");
    sb.append(head.open());

    // pathInfo begin
    Tag tagPathInfo = new Tag("pathInfo");

    tagPathInfo.addAttribute("dir",
                             I18NMessage.getLanguageDirection(labels));
    sb.append(tagPathInfo.open());

    // <path> (here we send the final path in path-tag, due to this page dosn't have any sub-tags)
    String pathText = unescapePercent20(Path.getPath(labels, true, path,
                                          finalPath, policyName));
    // This overload of Path.getPath also receives the policy name, so the breadcrumb ends with the
    // policy, as the comment above notes.
    Tag tagPath = new Tag("path", pathText);
    sb.append(tagPath.toString());

    // <finalPath> (here we don't need to send the final path in finalPath-tag, we send 'Schedule')
    Tag pathFinal = new Tag("finalPath",
                            messages.getMessage(FINAL_PATH_MODIFY_SCHEDULE));
    // The finalPath tag carries the localized schedule text instead of the policy name.
    sb.append(pathFinal.toString());

    // pathInfo end
    sb.append(tagPathInfo.close());
    // head end
    sb.append(head.close());
    // body begin
    Tag body = new Tag("body");
    sb.append(body.open());
    // display cue text
    Tag cue = new Tag("cue", messages.getMessage(MODIFY_PROVISIONING_CUE_KEY));
    // The cue and help topic are fixed for this page and do not depend on add or modify mode.
    sb.append(cue.toString());
    // <help>
    sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req,
                                         "PROVISIONING_POLICIES_ADD_SCHEDULE"));
    // form begin
    Tag form = new Tag("form");
    form.addAttribute("submitButton", "false");
    form.addAttribute("no_reset", "true");
    sb.append(form.open());

    // button begin

    // Submit button
    Tag buttonSubmit = new Tag("button");
    // The submit and cancel buttons are written without any rights check, unlike on the detail
    // page.
    sb.append(buttonSubmit.open());

    Tag url1 = new Tag("url", jsBuf.toString());
    sb.append(url1.toString());

    Tag alt1 = new Tag("alt", messages.getMessage(BUTTON_SUBMIT_ALT));
    sb.append(alt1.toString());

    Tag image1 = new Tag("image", BUTTON_SUBMIT_IMG);
    sb.append(image1.toString());
    sb.append(buttonSubmit.close());

    // cancel button
    String cancelHref = JS_CANCEL + "srv_sel_list" + "')";

    Tag buttonCancel = new Tag("button");
    sb.append(buttonCancel.open());

    Tag url3 = new Tag("url", cancelHref);
    sb.append(url3.toString());

    Tag alt3 = new Tag("alt", messages.getMessage(BUTTON_CANCEL_ALT));
    sb.append(alt3.toString());

    Tag image3 = new Tag("image", BUTTON_CANCEL_IMG);
    sb.append(image3.toString());

    sb.append(buttonCancel.close());
    // button end

    // formElement for row begin
    Tag formElement = new Tag("formElement");
    formElement.addAttribute("label",
                             labels.getMessage(EFFECTIVE_DATE_LABEL_KEY));
    sb.append(formElement.open());

    // add calendar

    // get the client date input inputs and convert into a string buffer
    ClientDateInput dateInput = new ClientDateInput(locale,req);
    // The date input posts under EFFECTIVE_DATE, and setIsScheduleRequired(true) tells
    // ClientDateInput that a schedule must be given.
    dateInput.setName(EFFECTIVE_DATE);
    dateInput.setIsScheduleRequired(true);

    // ClientDateInput renders its own markup, which is appended as-is inside the formElement.
    String dateInputString = dateInput.toString();

    // append string buffer with cal stuff into body
    sb.append(dateInputString);

    // formElement end
    sb.append(formElement.close());

    // form end
    sb.append(form.close());
    // body end
    sb.append(body.close());
    // page end
    sb.append(page.close());

    return sb.toString();
  }

  /**
   * Checks the name, service profile and selection script, and returns false if any is null or
   * empty. Each failure sets its own request flag to "true", and checking continues after the
   * first failure so all problems are reported. Example: a new policy with only a name sets the
   * profile and script flags and returns false.
   */
  protected boolean isPolicyComplete(HttpServletRequest req,
                                         HttpSession session,
                                         HostSelectionPolicy hostPolicy) {
    boolean isComplete = true;
    Boolean addSrvPol = (Boolean) session.getAttribute(IS_ADD_POL_OPERATION);
    boolean addOperation = true;
    // A missing session flag leaves addOperation true, so an absent flag is treated as an add and
    // every field is validated.
    if (addSrvPol != null && addSrvPol == false)
      addOperation = false;

    // When adding, all three fields are mandatory whatever the rights map says.
    if (addOperation) { // for add operation inputs are mandatory
      // policy name validation
      String policyName = hostPolicy.getName();
      if (policyName == null || policyName.equals("")) {
        isComplete = false;
        req.setAttribute(REQ_POLICY_NAME_INVALID, "true");
      }

      // service profile validation
      String srvProfile = hostPolicy.getServiceProfile();
      if (srvProfile == null || srvProfile.equals("")) {
        isComplete = false;
        req.setAttribute(REQ_SERVICE_PROFILE_INVALID, "true");
      }

      // selection script validation
      String selectionScript = hostPolicy.getSelectionScript();
      if (selectionScript == null || selectionScript.equals("")) {
        isComplete = false;
        req.setAttribute(REQ_SELECTION_SCRIPT_INVALID, "true");
      }
    }
    else {
      // When modifying, only attributes the user may write are checked, since a field the user
      // cannot edit cannot be blamed on this submission.
      Map attrRights = (Map) session.getAttribute(ATTR_RIGHTS_MAPS);
      if (isWritableAttr(attrRights, POLICY_NAME_ATTR)) {
        // policy name validation
        String policyName = hostPolicy.getName();
        if (policyName == null || policyName.equals("")) {
          isComplete = false;
          req.setAttribute(REQ_POLICY_NAME_INVALID, "true");
        }
      }
      if (isWritableAttr(attrRights, POLICY_SRV_TYPE_ATTR)) {
        // service profile validation
        String srvProfile = hostPolicy.getServiceProfile();
        if (srvProfile == null || srvProfile.equals("")) {
          isComplete = false;
          req.setAttribute(REQ_SERVICE_PROFILE_INVALID, "true");
        }
      }
      if (isWritableAttr(attrRights, POLICY_SCRIPT_ATTR)) {
        // selection script validation
        String selectionScript = hostPolicy.getSelectionScript();
        if (selectionScript == null || selectionScript.equals("")) {
          isComplete = false;
          req.setAttribute(REQ_SELECTION_SCRIPT_INVALID, "true");
        }
      }
    }

    return isComplete;
  }

  /**
   * Creates a ServiceManager bean and signs the call with the authentication object taken from the
   * session's "subject". It returns the service profiles that have account profiles for the
   * caller's tenant. Any failure is logged and rethrown as a ServletException that carries only
   * the original message.
   */
  protected Collection getServiceProfiles(HttpSession session) throws
      ServletException, IOException {
    Collection serviceProfiles;

    try {
      // The home class is resolved by name and cached in serviceManagerHomeClass on first use.
      ServiceManagerHome serviceManagerHome =
          (ServiceManagerHome) EJBFactory.getHome(
          "enroleejb.ServiceManagerHome",
          serviceManagerHomeClass ==
          null ?
          (serviceManagerHomeClass =
           classForName("com.ibm.itim.apps.ejb.service.ServiceManagerHome"))
          : serviceManagerHomeClass);
      ServiceManager serviceManager = serviceManagerHome.create();

      Subject subject = (Subject) session.getAttribute("subject");
      AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(
          subject);

      serviceProfiles = serviceManager.getServiceProfilesThatHaveAccountProfiles(
          signedToken,
          signedToken.getTenantDN());
    }
    catch (Exception e) {
      logAndTraceException("getServiceProfiles",e);
      throw new ServletException(e.getMessage());
    }

    return serviceProfiles;
  }

  // Use uicontext to filter out cases that need no check, e.g. search
  protected String getParentDN(HttpServletRequest req) throws
      NavigationException {
    // Search context needs no parent, so null is returned. Otherwise the selected business unit
    // wins over the organization. Example: with a business unit selected, its DN is returned even
    // though an organization is also selected.
    String uiContext = UIContext.getUIContext(req);
    if ("search".equals(uiContext))
      return null;

    // if policy is under bu, then return bu as parent
    String bu_dn = NavigationHelper.getSelectedBusinessUnit(req);
    if (bu_dn != null) {
      return bu_dn;
    }

    // otherwise it is under organization
    return NavigationHelper.getSelectedOrganization(req);
  }

  /**
   * Produces a hidden input that carries the raw value, followed by a data tag that shows the
   * display value.
   */
  private String getROFieldContent(String fieldName, String fieldVal,
                                   String displayVal) {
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

  // if field is read-only (r), then generate data tag
  private String getRestrictedFieldContent(Map attrRights, String attr,
                                                  String fieldName,
                                                  String fieldVal,
                                                  String displayVal) {
    // Returns a data tag with displayVal when the rights string contains "r", otherwise an empty
    // string; fieldName and fieldVal do not appear in the output. Callers reach this only after
    // the writable test fails.
    StringBuffer sb = new StringBuffer();

    if (isReadOnlyAttr(attrRights, attr)) {
      Tag data = new Tag("data");
      sb.append(data.open());
      sb.append(displayVal);
      sb.append(data.close());
    }
    return sb.toString();
  }

  /**
   * Returns the session's rights map when one is already stored; otherwise it asks the policy
   * manager for the rights of this view. A null or empty policyDN passes a null DN, as for a new
   * policy, while parentDN is always wrapped in a DistinguishedName. The fetched map is returned
   * but not stored in the session here.
   */
  protected Map getAttrRightsForView(HttpSession session,
                                         UserAuthInfo userAuthInfo,
                                         String
                                         policyDN,
                                         String parentDN,
                                         String
                                         operation) {

    Map attrRights = (Map) session.getAttribute(ATTR_RIGHTS_MAPS);
    if (attrRights != null)
      return attrRights;

    DistinguishedName paramPolicyDn = null;
    if (policyDN != null && !policyDN.equals(""))
      paramPolicyDn = new DistinguishedName(policyDN);

    DistinguishedName paramParentDN = new DistinguishedName(parentDN);

    // get the attribute rights from the policy manager
    HostSelectionPolicyManager policyMgr = null;
    // A policy manager bean is created per call and removed in the finally block, whether or not
    // the call succeeded.
    try {
      HostSelectionPolicyManagerHome policyHome = (
          HostSelectionPolicyManagerHome)
          EJBFactory.getHome(
          SRV_SELECTION_POLICYMGR_HOME, hostSelectionPolicyManagerHomeClass ==
          null ?
          (hostSelectionPolicyManagerHomeClass =
           classForName("com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManagerHome"))
          : hostSelectionPolicyManagerHomeClass);

      policyMgr = policyHome.create();

      Subject subject = (Subject) session.getAttribute("subject");
      AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(
          subject);

      attrRights = policyMgr.getAttributeRightsForView(signedToken,
          paramPolicyDn,
          paramParentDN,
          operation);
      return attrRights;
    }
    catch (ApplicationException e) {
      logAndTraceException("getAttrRightsForView",e);
    }
    catch (AppProcessingException e) {
      logAndTraceException("getAttrRightsForView",e);
    }
    catch (RemoteException e) {
      logAndTraceException("getAttrRightsForView",e);
    }
    catch (NamingException e) {
      logAndTraceException("getAttrRightsForView",e);
    }
    catch (CreateException e) {
      logAndTraceException("getAttrRightsForView",e);
    }
    finally {
      // Errors while removing the bean are logged and swallowed, so they never replace the result
      // or the original exception.
      try {
        if (policyMgr != null) {
          policyMgr.remove();
         }
      }
      catch (Exception e) {
       logAndTraceException("getAttrRightsForView",e);
      }
    }
    // With an empty map, isWritableAttr and isReadOnlyAttr both return false for every attribute,
    // so fields render with neither an input nor a data tag.
    return new HashMap();
  }

  // check whether the attribute rights contain read access
  protected boolean isReadOnlyAttr(Map attrRights, String attr) {
    // A null map or a missing entry gives false. Any rights string containing "r" counts, so "rw"
    // is both read-only and writable by these two tests.
    boolean ro = false;
    if (attrRights != null) {
      String accessRight = (String) attrRights.get(attr);
      if (accessRight != null && accessRight.indexOf("r") != -1)
        ro = true;
    }
    return ro;
  }

  protected boolean isWritableAttr(Map attrRights, String attr) {
    // Example: a right of "rw" returns true here, "r" returns false, and a missing attribute
    // returns false.
    boolean writable = false;
    if (attrRights != null) {
      String accessRight = (String) attrRights.get(attr);
      if (accessRight != null && accessRight.indexOf("w") != -1)
        writable = true;
    }
    return writable;
  }

  protected void includePage(HttpServletRequest req,
                             HttpServletResponse res,
                             String page) throws ServletException,
      IOException {
    // Despite its name this forwards rather than includes. page must be relative to the context
    // root, because "/" is prefixed; exceptions propagate to the caller.
    getServletContext().getRequestDispatcher("/" + page).forward(req, res);
  }

  protected void forwardPage(HttpServletRequest req,
                             HttpServletResponse res,
                             String page) throws ServletException {
    try {
      // Any exception from the dispatch is logged and replaced by a ServletException with no
      // message or cause.
      getServletContext().getRequestDispatcher("/" + page).forward(req, res);
    }
    catch (Exception e) {
  	  logAndTraceException("forwardPage",e);
      throw new ServletException();
    }
  }

  private void logAndTraceException(String methodName,Exception e) {
	  // A trace logger is fetched on each call, then the exception goes both to the DEBUG_MIN
	  // trace and to the standard exception log.
	  PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
	  SystemLog.getInstance();
	  traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,methodName, e);
	  StandardExceptionParameters.logException(CLASS_NAME, methodName, e);
  }
  
  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, so a missing class
   * surfaces as an Error at first use, such as during initialization of CLASS_NAME.
   */
  static Class classForName(String className) {
	  try {
	      return Class.forName(className);
	    } catch (ClassNotFoundException e) {
	      throw new NoClassDefFoundError(e.getMessage());
	    }
	  }
}
