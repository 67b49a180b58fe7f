/*
 * Drives the page for changing one organizational role, with a role-detail tab showing the role's
 * name and description and a user-list tab showing its members. It also carries out edits, member
 * additions and member removals. service reads the role DN, name and description from the request,
 * falling back to session attributes, and then dispatches on the operation to a page builder or an
 * action. Page builders write an XML page description into a StringBuffer using Tag objects and
 * pass it to toHtml. Actions call RoleMO and PersonMO with the session's Subject and then include
 * this servlet again to redraw the page. State is shared through the HTTP session: the role map
 * keyed by DN, the DN-to-name map of listed members, the multi-select selections and the paged
 * search results, so the member list must have been rendered before a removal confirmation can
 * show names.
 */
package com.ibm.itim.webclient.role;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.role.OrgRoleManager;
import com.ibm.itim.apps.ejb.role.OrgRoleManagerHome;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.apps.identity.RoleMO;
import com.ibm.itim.apps.impl.ManagedObjectImpl;
import com.ibm.itim.apps.impl.ManagedObjectImplHome;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.ClientDateInput;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.NameUtilityException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.RefreshButton;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class is responsible for handling all the callbacks in the Modify Org Role page.
 */
public class OrgRoleModServlet extends ListRenderingServlet {

    /**
     * Parameter name shared by the member checkboxes on the user list and the hidden inputs on
     * both confirmation pages, so addMemberToRole and deleteMemberFromRole read the chosen DNs
     * under one name whichever page posted them; it is also the multi-select key for selections
     * kept across list pages.
     */
    final static String CHECK_BOX_NAME = "checkedRole";
    /**
     * Name of the description textarea on the detail tab. modifyOrgRole reads it on submit, and
     * service copies a non-empty value into the session under DESCRIPTION_FIELD so a redrawn
     * detail tab shows the edited text.
     */
    private final static String TEXT_AREA_NAME = "pol_description";
    /** Name of (user) session attribute that lists dn name hashMap */
    private final static String ROLE_DN_NAME_HASHMAP = "org_dn_name_hashmap";

    /**
     * Message keys for the delete cues and the effective-date label shown on the confirmation
     * forms.
     */
    private final static String ROLE_DELETE_CUE_KEY = "organizationDeleteCue";
    private final static String ROLE_NO_DELETE_CUE_KEY = "organizationNoDeleteCue";
    private final static String EFFECTIVE_DATE_LABEL_KEY = "effectiveDate";
    /**
     * Attribute names and image resource names for the form and button tags; the form's submit and
     * reset buttons are switched off or on per page through SUBMIT_BUTTON and RESET_BUTTON.
     */
    final static String SUBMIT_BUTTON = "submitButton";
    private final static String EFFECTIVE = "effective";
    final static String RESET_BUTTON = "no_reset";
    final static String BUTTON_SUBMIT_IMG = "buttonsubmit";
    private final static String BUTTON_ADD_IMG = "buttonadd";
    private final static String BUTTON_DELETE_IMG = "buttonremove1";
    final static String BUTTON_RESET_IMG = "buttonreset";
    final static String BUTTON_CANCEL_IMG = "buttoncancel";
    /**
     * Prefix of a javascript URL. Callers complete it by appending the target servlet, "','", the
     * operation and "')"; for example, "org_role_mod" with OPERATION_MODIFY gives
     * javascript:submitToModify(document.forms['body'],'org_role_mod','modifyRole').
     */
    final static String JS_SUBMIT = "javascript:submitToModify(document.forms['body'],'";
    final static String JS_RESET = "javascript:document.forms['body'].reset()";
    /**
     * Like JS_SUBMIT, this is completed by appending a servlet name and "')"; getOrgRoleDetail
     * appends "org_role_list" so cancel returns to the role list.
     */
    final static String JS_CANCEL = "javascript:abort(document.forms['body'],'";

    /**
     * Message keys for the alt text of the submit, reset and cancel buttons on the detail tab.
     */
    final static String BUTTON_SUBMIT_ALT = "provisioningPolicyButtonSubmitAltCue";
    final static String BUTTON_RESET_ALT = "provisioningPolicyButtonResetAltCue";
    final static String BUTTON_CANCEL_ALT = "provisioningPolicyButtonCancelAltCue";

    /**
     * Message keys for the alt text of the add and remove buttons on the user list and the two
     * confirmation pages, and for the cues at the top of those pages.
     */
    private final static String USER_LIST_ADD_BUTTON_ALT = "orgRoleUserListAddAltCue";
    private final static String USER_LIST_DELTE_BUTTON_ALT = "orgRoleUserListDeleteAltCue";
    private final static String USER_LIST_DELETE_CUE_KEY = "userListDeleteCue";
    private final static String USER_LIST_ADD_CUE_KEY = "userListAddCue";

    /** The Cue in user modification tab: Role Detail */
    private final static String ROLE_DETAIL_TAB_CUE_KEY = "roleDetailCue";
    /** Cue key in user modification tab: User list */
    private final static String USER_LIST_TAB_CUE_KEY = "roleUserListCue";
    /** Cue key in user modification tab: No users */
    private final static String NO_USERS_CUE_KEY = "noUserListCue";

    /** Resource Name of the image to display on the Role Detail tab */
    private final static String ROLE_IMAGE = "tabRoleDetail";
    /** Resource Name of the image to display on the User List tab */
    private final static String USER_LIST_IMAGE = "tabUserList";

    /** Name of (user) session attribute that lists People DistinguishedName usernames HashMap */
    final static String USER_LIST_DN_NAME_HASHMAP = "user_list_dn_name_hashmap";

    /** Attribute name of the the display Role variable. */
    private final static String DISPLAY_ROLE = "display_role";
    /** Attribute name of the the display User List variable. */
    private final static String DISPLAY_USER_LIST = "display_user_list";
    /** Value of display Role/User List variable. */
    private final static String TRUE = "true";

    /**
     * Operation value posted by the detail tab's submit button and by the body action. service
     * routes this value to modifyOrgRole and then includes the role list.
     */
    private final static String OPERATION_MODIFY = "modifyRole";
    /**
     * Session attribute names under which service keeps the role name, the description and the
     * role DN between requests.
     */
    static final String MODIFY_ORG_ROLE_NAME = "modify_org_role_name";
    static final String DESCRIPTION_FIELD = "role_description";
    static final String ORG_ROLE_DN = "org_role_dn";

    /**
     * Prefixes of javascript URLs that are completed with quoted arguments; JS_ADD_MEMBER and
     * JS_SUBMIT_UNIT are built up in createUserList and the confirmation pages.
     */
    private final static String JS_FUNCTION_START = "javascript:submitLinkInProvisioning('";

    private final static String JS_ADD_MEMBER = "javascript:addMember(document.forms['body'],'";
    private final static String JS_SUBMIT_UNIT = "javascript:submitUnit(document.forms['body'],'";
    private final static String SEARCH_COMMAND = "search";

    // References to search parameters
    private final static String CATEGORY_FIELD = "category";

    /**
     * Path texts and search command names kept with the other constants of this page.
     */
    private final static String PATH_FINAL_ADD = "Add organizational role";
    private final static String PATH_FINAL_DELETE = "Delete organizational role";

    /**
     * The body tag's onload handler is set to DISPLAY_MESSAGE so the hidden message field written
     * by getOrgRoleDetail is shown when the page loads.
     */
    private final static String ON_LOAD = "onload";
    private final static String DISPLAY_MESSAGE = "javascript:displayMessage(document)";

    /**
     * Message id in the tmsMessages bundle. getOrgRoleDetail formats it with the request's message
     * as the single token whenever that message is non-empty.
     */
    private final static String OPERATION_NOT_ALLOWED_ID = "com.ibm.itim.webclient.role.OrgRoleModServlet.OPERATION_NOT_ALLOWED_ID";
    /**
     * Request attribute that modifyOrgRole sets to the not-allowed message key when an update is
     * refused for lack of rights.
     */
    private final static String OPERATION_NOT_ALLOWED = "operation_not_allowed";

    private final static String ROLE_NAME_FIELD = "role_name";

    /**
     * OPERATION is the parameter tested in getOrgRoleMemberCollection; when it equals CANCEL,
     * ignoring case, the member search starts over.
     */
    private final static String OPERATION = "operation";
    private final static String CANCEL = "cancel";

    /**
     * The one attribute requested in the member search; SearchMO.setAttributes receives this
     * array.
     */
    private final static String[] RETURN_ATTRS = {Person.PERSON_ATTR_STATUS};

    /**
     * Log instance fetched once in init and used by logError, includePage and forwardPage.
     */
    private SystemLog systemLog;

    /**
     * Runs the parent's init before fetching the log, so the inherited servlet setup is done
     * first.
     */
    public void init(ServletConfig config) throws ServletException {

        super.init(config);

        systemLog = SystemLog.getInstance();
    }

    // Handles every request of the org role modification page
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        // Set the response content type to UTF-8
        setUTF8ContentType(res);

        // getSession(false) does not create a session. A null result means the user has no session
        // (for example after a timeout), so the localized timeout message is placed on the request
        // and the logon page is shown instead.
        HttpSession session = req.getSession(false);
        if (session == null) {
            I18NMessage i18NMessage = new I18NMessage(getLocale(req),
                    "tmsMessages");
            String message = i18NMessage
                    .getMessage("main.jsp.sessionTimeout");
            req.setAttribute("message", message);
            forwardPage(req, res, "logon");
            return;
        }
        Locale locale = getLocale(req);

        // Get Parameters from the request
        String operation = req.getParameter("operation");
        // An empty operation parameter is replaced by the command parameter, so links that post
        // only a command still reach the dispatch below.
        if (operation.length() == 0) {
            operation = req.getParameter("command");
        }
        // role dn
        String orgRoleDN = unescapePercent20(req.getParameter("role_dn"));

        // if parameters are null and the desire is modify, retrieve these
        // attributes from session
        String roleName = req.getParameter("role_name");
        String description = req.getParameter("pol_description");

        // Each of DN, name and description is saved in the session when the request carries a
        // non-empty value and read back from the session otherwise. Follow-up posts that omit
        // them, such as paging, tab switches and confirmation steps, therefore still act on the
        // same role and keep the edited text.
        if (orgRoleDN != null && !orgRoleDN.equals("")) {
            session.setAttribute(ORG_ROLE_DN, orgRoleDN);
        } else {
            orgRoleDN = (String) session.getAttribute(ORG_ROLE_DN);
        }
        if (roleName != null && !roleName.equals("")) {
            session.setAttribute(MODIFY_ORG_ROLE_NAME, roleName);
        } else {
            roleName = (String) session.getAttribute(MODIFY_ORG_ROLE_NAME);
        }
        if (description != null && !description.equals("")) {
            session.setAttribute(DESCRIPTION_FIELD, description);
        } else {
            description = (String) session.getAttribute(DESCRIPTION_FIELD);
        }

        // DISPLAY_ROLE is set on the request by this servlet before it includes itself again after
        // an add or delete. Setting the operation to "detail" matches no explicit branch, so
        // control reaches the dynamic-role check and then the detail page.
        String display_role = (String) req.getAttribute(DISPLAY_ROLE);
        if (display_role != null && display_role.equals(TRUE)) {
            operation = "detail";
        }

        // When a business unit is selected, its name replaces the organization name in the path
        // and its DN becomes the container; otherwise the organization is used for both.
        String org_dn = NavigationHelper.getSelectedOrganization(req);
        String bu_dn = NavigationHelper.getSelectedBusinessUnit(req);
        String containerType = NavigationHelper.getContainerType(req);
        String unitName = NavigationHelper.getSelectedOrganizationName(req);
        if (bu_dn != null) {
            unitName = NavigationHelper.getSelectedBusinessUnitName(req);
        }

        String container_dn = null;
        if (bu_dn != null) {
            container_dn = bu_dn;
        } else {
            container_dn = org_dn;
        }

        // In two UI contexts the path base from UIContext is used unchanged. In all others a path
        // is composed from the base, the unit name and the localized "orgRoles" label and then
        // unescaped.
        String uiContext = UIContext.getUIContext(req);
        String pathText = null;
        // If UI is myEnrole mode then use the UIContext to get the path.
        if (uiContext.equals("myEnrole")) {
            pathText = UIContext.getPathBase(req);
        } else if (uiContext.equals("search")) {
            pathText = UIContext.getPathBase(req);
        } else {

            I18NMessage labels = new I18NMessage(locale, "Labels");
            pathText = Path.getPath(labels, UIContext.getPathBase(req),
                    unitName, labels.getMessage("orgRoles"));
            pathText = TextUtility.unEscapeSpecialCharacters(pathText);
        }

        // finalPathText stays empty; it is passed to the page builders as their finalPath
        // argument.
        String finalPathText = "";

        // Create the parameters map required for creating the final document
        Map params = new HashMap();

        // Both bundles use the request locale: Messages for cues and tmsMessages for error texts.
        I18NMessage messages = new I18NMessage(getLocale(req), "Messages");
        I18NMessage errorMsgs = new I18NMessage(getLocale(req), "tmsMessages");

        // Declared outside the try so the finally block can release the bean created in the to_add
        // branch.
        OrgRoleManager orgRoleMgr = null;
        try {

            String command = req.getParameter("command");
            // The "add" command runs addMemberToRole and includes this page. The request then
            // ends there, so the operation chain below does not also write to the response.
            if (command != null && !command.equals("")) {
                // After addMemberToRole, the "message" attribute is overwritten with its return
                // value, the comma-separated names of persons refused for lack of rights, which
                // can be empty. That replaces any localized text addMemberToRole itself set.
                if (command.equals("add")) {
                    String message = addMemberToRole(req, orgRoleDN);

                    req.setAttribute("message", message);

                    req.setAttribute(DISPLAY_ROLE, TRUE);
                    includePage(req, res, "org_role_mod");
                    return;
                }
            }
            // Shows the confirmation page before removing members. The abort URL is set to this
            // servlet so cancelling the confirmation returns to the role page.
            if (operation.equals("to_remove")) {
                String userListConfirmPageXML = getUserListConfirmPage(req, roleName, pathText, finalPathText);
                setAbortURL(req, "org_role_mod");
                toHtml(userListConfirmPageXML, params, req, res);
            } else if (operation.equals("delete")) {
                // delete the selected user from the role
                String message = deleteMemberFromRole(req, orgRoleDN);
                // A non-empty return means at least one person could not be removed. The generic
                // localized not-allowed text then replaces the list of names. In every case the
                // page is redrawn by including this servlet with DISPLAY_ROLE set.
                if (!message.equals("")) {
                    StringBuffer msg = new StringBuffer(errorMsgs
                            .getMessage("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"));

                    req.setAttribute("message", msg.toString());
                }
                req.setAttribute(DISPLAY_ROLE, TRUE);
                includePage(req, res, "org_role_mod");
            } else if (operation.equals("to_add")) {
                // We are adding a user
                Collection accessDeniedPersonNames = new Vector();
                // getTotalSelection collects the personDN choices made on the search page across
                // all of its pages. The role manager then keeps only those the caller may write
                // ("w") and adds the refused names to accessDeniedPersonNames.
                Object[] personDNs = MultiSelectUtility
                        .getTotalSelection(req, "personDN");

                // userDN is built from the caller's auth info, but the rights check below uses the
                // signed token taken from the session's Subject.
                UserAuthInfo userAuthInfo = getUserAuthInfo(req);
                DistinguishedName userDN = new DistinguishedName(
                        userAuthInfo.getUserDN());
                orgRoleMgr = getOrgRoleManager();
                Subject subject = (Subject) session.getAttribute("subject");
                AuthenticationObject signedToken = AuthenticationObjectExtractor
                        .getAuthenticationObject(subject);
                Object[] allowedPersonDNs = orgRoleMgr.getAccessAllowedPersonDN(signedToken,
                        personDNs, "w", accessDeniedPersonNames);
                // If no users has been selected then send to users list page
                // with out allowing the user to select the effective date

                if (allowedPersonDNs == null || allowedPersonDNs.length < 1) {
                    // When no selected person is allowed, the message holds the raw key, which
                    // getOrgRoleDetail formats through OPERATION_NOT_ALLOWED_ID. The forward adds
                    // operation=modify, a value that matches no explicit branch and so leads back
                    // to the detail page.
                    req.setAttribute("message",
                            "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
                    // If none of the selected users has ADD permission,
                    // send to the modification page without setting the abort
                    // url to the modification page.
                    RequestDispatcher dispatcher = getServletContext()
                            .getRequestDispatcher(
                                    "/org_role_mod?operation=modify"); 
                    dispatcher.forward(req, res);
                }

                else {

                    // At least one person is allowed. The confirmation page is built from the
                    // multi-select selection, and the abort URL points back to this servlet.
                    String userListConfirmPageXML = getAddUserListConfirmPage(req, roleName, pathText, finalPathText);
                    setAbortURL(req, "org_role_mod");
                    toHtml(userListConfirmPageXML, params, req, res);
                }
            } else if (operation.equals("add")) {
                // add the selected user in the role
                String message = addMemberToRole(req, orgRoleDN);
                // Same handling as delete, but DISPLAY_USER_LIST is also set so getOrgRoleDetail
                // opens the user-list tab and the new members show up there.
                if (!message.equals("")) {
                    StringBuffer msg = new StringBuffer(errorMsgs
                            .getMessage("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"));

                    req.setAttribute("message", msg.toString());
                }
                req.setAttribute(DISPLAY_ROLE, TRUE);
                req.setAttribute(DISPLAY_USER_LIST, TRUE);
                includePage(req, res, "org_role_mod");
            } else if (operation.equals(OPERATION_MODIFY)) {
                // modify org role
                modifyOrgRole(req, orgRoleDN);
                includePage(req, res, "org_role_list");
            } else if (isDynamicRole(req, orgRoleDN)) {
                session.removeAttribute("dynamicRoleResult");
                forwardPage(req, res, "dynamic_role_member_list");
            } else {
                // modify
                // get org role detail
                String roleDetailXML = getOrgRoleDetail(req, res, orgRoleDN,
                        roleName, operation, pathText, finalPathText);
                toHtml(roleDetailXML, params, req, res);
            }
        } catch (Exception e) {
            // Any failure is only logged, so the response keeps whatever was written before the
            // exception.
            logError(e);
        } finally {
            // The role manager is a bean created per request. It is removed here whichever branch
            // ran, and errors during removal are ignored.
            if (orgRoleMgr != null) {
                try {
                    orgRoleMgr.remove();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Builds the XML for the remove-members confirmation. The page has the path, a cue, a help
     * icon, an effective-date input, a submit button that posts "delete" back to this servlet, and
     * one row per selected member. Each row carries a hidden checkedRole input so that
     * deleteMemberFromRole receives the DNs when the form is posted.
     */
    private String getUserListConfirmPage(HttpServletRequest req, String roleName, String pathText,
            String finalPath) {
        HttpSession session = req.getSession(false);
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        StringBuffer sb = new StringBuffer("");
        StringBuffer jsBuf = new StringBuffer();

        // Gives javascript:submitUnit(document.forms['body'],'org_role_mod','delete').
        jsBuf.append(JS_SUBMIT_UNIT).append("org_role_mod").append("','")
                .append("delete").append("')");

        // get uid and user name from session
        Map userDN_NameHash = (Map) session
                .getAttribute(USER_LIST_DN_NAME_HASHMAP);

        // A userGranted request attribute, when present, replaces the multi-select selection as
        // the list of DNs to confirm.
        Object[] checkedDNS = (Object[]) req.getAttribute("userGranted");

        if (checkedDNS == null)
            checkedDNS = MultiSelectUtility.getTotalSelection(req,
                    CHECK_BOX_NAME);

        String[] selectedMemberNames = new String[checkedDNS.length];

        // get the user names from the session
        for (int i = 0; i < checkedDNS.length; i++) {
            String checkedDN = (String) checkedDNS[i];
            // Display names come from the DN-to-name map that createUserList stored in the session
            // while listing members. A DN missing from that map gives a null name.
            selectedMemberNames[i] = (String) userDN_NameHash
                    .get(checkedDN);
        }

        Tag page = new Tag("page");
        page.addAttribute("name", "PAGE_NAME");
        sb.append(page.open());

        Tag head = new Tag("head");
        sb.append(head.open());

        // The incoming path is extended with the role name, and the localized "remove member" text
        // becomes the final path element.
        pathText = Path.getPath(labels, pathText, roleName);
        // Begin the path tag
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage
                .getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path", unescapePercent20(pathText));
        sb.append(path.toString());
        Tag pathFinal = new Tag("finalPath", messages.getMessage("orgRoleRemoveMemberPath"));
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());
        sb.append(head.close());

        Tag body = new Tag("body");
        sb.append(body.open());

        Tag cue = new Tag("cue", messages.getMessage(USER_LIST_DELETE_CUE_KEY));
        sb.append(cue.toString());

        String helpTopic = "ORG_ORGROLES_MODIFY_USERLIST_DELETE";
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));

        Tag form = new Tag("form");
        form.addAttribute(SUBMIT_BUTTON, "false");
        form.addAttribute(RESET_BUTTON, "true");
        sb.append(form.open());

        // When a userDenied attribute is present, its names are listed in one message, each
        // escaped for XML and placed on its own line after a localized heading.
        Object[] denyNames = (Object[]) req.getAttribute("userDenied");

        /* render the Message for the user who cannot have the delete access on role */
        if (denyNames != null) {
            StringBuffer denyBuf = new StringBuffer(new StringBuffer().append(
                    messages.getMessage("orgRoleUserError")).append(" : ")
                    .toString());
            denyBuf.append("\n\n");

            for (int i = 0; i < denyNames.length; i++) {
                String personName = (String) denyNames[i];
                denyBuf.append(TextUtility.escapeSpecialCharacters(personName));
                denyBuf.append("\n");
            }
            Tag msg = new Tag("message", denyBuf.toString());
            sb.append(msg.toString());
        }
        Tag formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(EFFECTIVE_DATE_LABEL_KEY));
        sb.append(formElement.open());

        // The date input is named EFFECTIVE, the same name the DateCollector in
        // deleteMemberFromRole reads, and a schedule date is required.
        ClientDateInput dateInput = new ClientDateInput(locale, req);
        dateInput.setName(EFFECTIVE);
        dateInput.setIsScheduleRequired(true);
        String dateInputString = dateInput.toString();

        sb.append(dateInputString);
        sb.append(formElement.close());
        sb.append(form.close());

        // A one-column list: the header carries the submit button and the name column, and the
        // body carries one row per member.
        Tag list = new Tag("list");
        list.addAttribute("dataCols", "1");

        sb.append(list.open());

        Tag listHeader = new Tag("listHeader");

        sb.append(listHeader.open());

        // 1. render the submit button
        Tag button = new Tag("button");
        sb.append(button.open());
        // The javascript URL contains quotes and brackets, so it is escaped before being placed as
        // text inside the url tag.
        Tag url = new Tag("url", TextUtility.escapeSpecialCharacters(jsBuf.toString()));
        sb.append(url.toString());
        Tag alt = new Tag("alt", messages.getMessage(USER_LIST_DELTE_BUTTON_ALT));
        sb.append(alt.toString());
        Tag image = new Tag("image", BUTTON_SUBMIT_IMG);
        sb.append(image.toString());
        sb.append(button.close());

        // 2. render the colHeader
        Tag colHeader1 = new Tag("colHeader", labels.getMessage("name"));
        sb.append(colHeader1.toString());

        sb.append(listHeader.close());

        // start listBody
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());

        // Render the definition for the Checkbox.
        for (int i = 0; i < selectedMemberNames.length; i++) {
            // Each hidden input repeats the member's DN under CHECK_BOX_NAME. The names array and
            // the DN array have the same length and order, so index i pairs them.
            Tag inputHidden = new Tag("input");
            inputHidden.addAttribute("type", "hidden");
            inputHidden.addAttribute("name", CHECK_BOX_NAME);
            inputHidden.addAttribute("value", TextUtility.escapeSpecialCharacters((String) checkedDNS[i]));
            sb.append(inputHidden.close());

            Tag row = new Tag("row");
            sb.append(row.open());

            Tag data1 = new Tag("data", TextUtility.escapeSpecialCharacters(selectedMemberNames[i]));

            sb.append(data1.toString());

            sb.append(row.close());
        }

        // close the rest of the tags
        sb.append(listBody.close());
        sb.append(list.close());
        sb.append(body.close());
        sb.append(page.close());

        return sb.toString();
    } // end of getUserListConfirmPage

    /**
     * Asks a newly created role manager bean for the caller's per-attribute modify rights on the
     * role. If any of the caught exceptions occurs, an empty map is returned, and createRoleDetail
     * caches that map in the session like a real result.
     */
    private Map getAttrRightsForModify(HttpSession session,
            DistinguishedName roleDN) {
        OrgRoleManager orgRoleMgr = null;
        try {
            // The bean home is looked up by its JNDI name through EJBFactory on each call.
            OrgRoleManagerHome roleHome = (OrgRoleManagerHome) EJBFactory
                    .getHome("enroleejb.OrgRoleManagerHome", OrgRoleManagerHome.class);
            orgRoleMgr = roleHome.create();
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor
                    .getAuthenticationObject(subject);
            Map attrRights = orgRoleMgr.getAttributeRightsToModify(
                    signedToken, null, roleDN);
            return attrRights;
        } catch (ApplicationException e) {
        } catch (AppProcessingException e) {
        } catch (RemoteException e) {
        } catch (NamingException e) {
        } catch (CreateException e) {
        } finally {
            // The finally block removes the bean even after the return above, and removal errors
            // are ignored.
            if (orgRoleMgr != null) {
                try {
                    orgRoleMgr.remove();
                } catch (Exception ee) {
                }
            }
        }
        return (new HashMap());
    }

    /**
     * Builds the add-members confirmation. It has the same structure as the removal page, but its
     * submit posts "add", it has an extra back button, and it resolves display names through
     * NameUtility because the selected entries are person DNs from a search, not members already
     * listed.
     */
    private String getAddUserListConfirmPage(HttpServletRequest req, String roleName, String pathText,
            String finalPath) {
        HttpSession session = req.getSession(false);
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        StringBuffer sb = new StringBuffer("");
        StringBuffer jsBuf = new StringBuffer();

        jsBuf.append(JS_SUBMIT_UNIT).append("org_role_mod").append(
                "','").append("add").append("')");

        // The selection is read and then removed from the session, so the next person search
        // starts with no boxes ticked.
        Object[] checkedDNS = MultiSelectUtility.getTotalSelection(req,
                "personDN");
        MultiSelectUtility.removeFromSession(req,
                "personDN");
        String[] selectedMemberNames = new String[checkedDNS.length];

        // the selected entries are person DNs
        for (int i = 0; i < checkedDNS.length; i++) {
            // The selected values are already DNs, so they are copied unchanged and resolved to
            // names row by row further down.
            selectedMemberNames[i] = (String) checkedDNS[i];
        }

        // begin page
        Tag page = new Tag("page");
        page.addAttribute("name", "PAGE_NAME");
        sb.append(page.open());

        // begin head
        Tag head = new Tag("head");
        sb.append(head.open());

        // begin pathInfo
        pathText = Path.getPath(labels, pathText, roleName);
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage
                .getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path", unescapePercent20(pathText));
        sb.append(path.toString());
        Tag pathFinal = new Tag("finalPath", messages.getMessage("orgRoleAddMemberPath"));
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());
        sb.append(head.close());

        Tag body = new Tag("body");
        sb.append(body.open());

        // Cue tag with help icon
        Tag cue = new Tag("cue", messages.getMessage(USER_LIST_ADD_CUE_KEY));
        sb.append(cue.toString());

        String helpTopic = "ORG_ORGROLES_MODIFY_USERLIST_ADD_schedule";
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));

        // begin form
        Tag form = new Tag("form");
        form.addAttribute(SUBMIT_BUTTON, "false");
        form.addAttribute(RESET_BUTTON, "true");
        sb.append(form.open());

        // begin formElement
        Tag formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(EFFECTIVE_DATE_LABEL_KEY));
        sb.append(formElement.open());

        ClientDateInput dateInput = new ClientDateInput(locale, req);
        dateInput.setName(EFFECTIVE);
        dateInput.setIsScheduleRequired(true);
        String dateInputString = dateInput.toString();
        sb.append(dateInputString);

        // close formElement
        sb.append(formElement.close());
        // close form
        sb.append(form.close());

        // begin list
        Tag list = new Tag("list");
        list.addAttribute("dataCols", "1");

        sb.append(list.open());

        // begin listHeader
        Tag listHeader = new Tag("listHeader");
        sb.append(listHeader.open());

        // begin button
        Tag button = new Tag("button");
        sb.append(button.open());
        Tag url = new Tag("url", TextUtility.escapeSpecialCharacters(jsBuf.toString()));
        sb.append(url.toString());
        Tag alt = new Tag("alt", messages.getMessage(USER_LIST_ADD_BUTTON_ALT));
        sb.append(alt.toString());
        Tag image = new Tag("image", BUTTON_SUBMIT_IMG);
        sb.append(image.toString());
        sb.append(button.close());

        // back button
        Tag backBtn = new Tag("button");
        sb.append(backBtn.open());
        // The back button returns to the previous page through the browser history and sends
        // nothing to the server.
        String backJS = "javascript:window.history.back()";
        Tag backURL = new Tag("url", TextUtility.escapeSpecialCharacters(backJS));
        sb.append(backURL.toString());
        Tag back_alt = new Tag("alt", messages.getMessage("orgRoleBackButtonSearch"));
        sb.append(back_alt.toString());
        Tag back_image = new Tag("image", "buttonback");
        sb.append(back_image.toString());
        sb.append(backBtn.close());

        // end button
        // begin colHeader
        Tag colHeader1 = new Tag("colHeader", labels.getMessage("name"));
        sb.append(colHeader1.toString());
        // end colHeader
        sb.append(listHeader.close());
        // end listHeader

        // begin listBody
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());

        // ownerName is declared outside the loop, so when getName throws for a row, that row shows
        // the name found for the previous row, or null for the first row.
        String ownerName = null;

        // Render the definition for the Checkbox.
        for (int i = 0; i < selectedMemberNames.length; i++) {
            Tag inputHidden = new Tag("input");
            inputHidden.addAttribute("type", "hidden");
            inputHidden.addAttribute("name", CHECK_BOX_NAME);
            inputHidden.addAttribute("value", TextUtility.escapeSpecialCharacters((String) checkedDNS[i]));
            sb.append(inputHidden.close());

            Tag row = new Tag("row");
            sb.append(row.open());

            try {
                ownerName = NameUtility.getName(req, selectedMemberNames[i], "Person");
            } catch (NameUtilityException ne) {
            }
            // The hidden input repeats the DN under CHECK_BOX_NAME so addMemberToRole receives it,
            // and the data cell shows the resolved name.
            Tag data1 = new Tag("data", TextUtility.escapeSpecialCharacters(ownerName));
            sb.append(data1.toString());

            sb.append(row.close());
        }
        sb.append(listBody.close());
        sb.append(list.close());
        sb.append(body.close());
        sb.append(page.close());

        return sb.toString();
    }

    /*
     * Builds the page XML with the role detail and user list tabs.
     */
    private String getOrgRoleDetail(HttpServletRequest req,
            HttpServletResponse res, String roleDN, String roleName,
            String operation, String pathText, String finalPath) {
        // Clears buDNForSearch so a search started from this page is not limited to a business
        // unit chosen earlier.
        HttpSession session = req.getSession(false);
        session.setAttribute("buDNForSearch", "");
        UserAuthInfo userAuthInfo = getUserAuthInfo(req);

        // get the role DN info
        Role roleInfo = getRole(req, roleDN);

        // The name comes from the role object in the session map and is saved under
        // MODIFY_ORG_ROLE_NAME. This overwrites any name service stored from the request, so
        // createRoleDetail compares against the stored role's name.
        String roleName1 = roleInfo.getName();
        session.setAttribute(MODIFY_ORG_ROLE_NAME, roleName1);

        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        // get current tab from request
        String strTab = req.getParameter("tabselected");
        // Tab choice works as follows. DISPLAY_USER_LIST forces the user list. A missing or empty
        // tabselected defaults to the user list. Only the exact value "roleDetail" selects the
        // detail tab; any other value, such as "foo", becomes "userList".
        String displayUserList = (String) req.getAttribute(DISPLAY_USER_LIST);
        // Get user list from the request if any
        if (displayUserList != null && displayUserList.equals(TRUE)) {
            strTab = "userList";
        } else if (strTab == null || strTab.equals("")) {
            strTab = "userList"; // default to the user list tab
        } else if (!strTab.equals("roleDetail")) {
            strTab = "userList";
        }
        // get the user list
        Collection members = getOrgRoleMemberCollection(req, userAuthInfo, roleDN);
        // begin Page
        StringBuffer sb = new StringBuffer("");
        Tag page = new Tag("page");
        sb.append(page.open());
        // begin head
        Tag head = new Tag("head");
        sb.append(head.open());
        // begin pathInfo
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage
                .getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path", TextUtility.escapeSpecialCharacters(unescapePercent20(pathText)));
        sb.append(path.toString());

        // The role name is added as the final path element only when it differs from the DN
        // string.
        if (!roleName1.equals(roleDN)) {
            Tag pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(unescapePercent20(roleName1)));
            sb.append(pathFinal.toString());
            sb.append(pathInfo.close());
        }
        sb.append(head.close());

        Tag body = new Tag("body");

        body.addAttribute(ON_LOAD, DISPLAY_MESSAGE);
        // On the detail tab the body's action submits OPERATION_MODIFY to this servlet, the same
        // call the submit button makes.
        if (strTab.equals("roleDetail")) {

            body.addAttribute("action", JS_SUBMIT + "org_role_mod" + "','" + OPERATION_MODIFY
                    + "')");

        }
        sb.append(body.open());

        // add an hidden input field persisting the status message
        String message = (String) req.getAttribute("message");
        // The token is taken before a null message becomes "". For a non-empty message, for
        // example the not-allowed key set by service, the error text is built from
        // OPERATION_NOT_ALLOWED_ID with that message as its argument; otherwise the hidden field
        // is empty.
        Object[] tokenValues = new Object[1];
        tokenValues[0] = message;
        if (message == null)
            message = "";

        String errorMsg = "";
        if (message.length() > 0) {
            errorMsg = I18NMessage
                    .getMessage(locale, "tmsMessages", OPERATION_NOT_ALLOWED_ID, tokenValues);
        }
        Input hiddenField = new Input("hidden", "message", errorMsg);
        sb.append(hiddenField.toString());

        // begin tabSystem
        Tag tabs = new Tag("tabSystem");
        sb.append(tabs.open());
        // render the tabs
        RenderTabs(req, sb, strTab);

        String cueText = new String();

        // The cue is chosen by tab. On the user list, an empty member collection replaces the list
        // cue with the no-users cue.
        if (strTab.equals("roleDetail")) {
            cueText = messages.getMessage(ROLE_DETAIL_TAB_CUE_KEY);
        }
        if (strTab.equals("userList")) {
            cueText = messages.getMessage(USER_LIST_TAB_CUE_KEY);
        }
        if (strTab.equals("userList")) {
            if (members.isEmpty()) {
                cueText = messages.getMessage(NO_USERS_CUE_KEY);
            }
        }
        Tag cue = new Tag("cue", cueText);
        sb.append(cue.toString());

        // Each tab gets its own help topic. Only the selected tab's content is rendered; the other
        // tab is reached through the link RenderTabs writes.
        if (strTab.equals("roleDetail")) {
            String helpTopic = "ORG_ORGROLES_MODIFY_ROLEDETAIL";
            sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));
            // render sub page
            createRoleDetail(req, userAuthInfo, sb, roleDN, messages, labels);
        }

        if (strTab.equals("userList")) {
            String helpTopic = "ORG_ORGROLES_MODIFY_USERLIST";
            sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));

            // Sort links on the user list are sent back to this servlet through the
            // sortDestination session attribute.
            session.setAttribute("sortDestination", "org_role_mod");
            createUserList(req, userAuthInfo, sb, members, messages,
                    labels, roleName1, pathText, finalPath);
        }
        String curMode = UIContext.getUIContext(req);

        // add the cancel button - returns to org role list page
        String cancelHref = JS_CANCEL + "org_role_list" + "')";
        // The cancel button is written after the tab content and before the tab system closes, so
        // it appears on both tabs and returns to the role list.
        Tag buttonCancel = new Tag("button");
        sb.append(buttonCancel.open());
        Tag url3 = new Tag("url", cancelHref);
        sb.append(url3.toString());
        Tag alt3 = new Tag("alt", messages.getMessage(BUTTON_CANCEL_ALT));
        sb.append(alt3.toString());
        Tag image3 = new Tag("image", BUTTON_CANCEL_IMG);
        sb.append(image3.toString());
        // end button
        sb.append(buttonCancel.close());

        sb.append(tabs.close());
        // end tabSystem
        sb.append(body.close());
        sb.append(page.close());
        return sb.toString();
    }

    /*
     * Renders the role detail tab: name and description of the role.
     */
    private void createRoleDetail(HttpServletRequest req,
            UserAuthInfo userAuthInfo, StringBuffer sb, String roleDN,
            I18NMessage messages, I18NMessage labels) {
        Tag formElement = null;
        Tag input = null;
        Tag textArea = null;
        HttpSession session = req.getSession(false);
        DistinguishedName userDN = new DistinguishedName(userAuthInfo
                .getUserDN());
        // Attribute rights are cached in the session under one key, sysRoleAttrRights, and fetched
        // through getAttrRightsForModify only while that key is empty.
        Map attrRights = (Map) session.getAttribute("sysRoleAttrRights");
        if (attrRights == null) {
            attrRights = getAttrRightsForModify(session,
                    new DistinguishedName(roleDN));
            session.setAttribute("sysRoleAttrRights", attrRights);
        }

        // Values from the stored role are the defaults. Non-null session values that differ from
        // them replace them, so text typed earlier and saved by service is shown again.
        Role roleInfo = getRole(req, roleDN);
        String roleName = roleInfo.getName();
        String description = roleInfo.getDescription();

        if (!roleName.equals(session
                .getAttribute(MODIFY_ORG_ROLE_NAME))
                && session.getAttribute(MODIFY_ORG_ROLE_NAME) != null)
            roleName = (String) session.getAttribute(MODIFY_ORG_ROLE_NAME);
        if (!description.equals(session.getAttribute(DESCRIPTION_FIELD))
                && session.getAttribute(DESCRIPTION_FIELD) != null)
            description = (String) session.getAttribute(DESCRIPTION_FIELD);

        // begin form
        Tag form = new Tag("form");
        form.addAttribute(SUBMIT_BUTTON, "false");
        form.addAttribute(RESET_BUTTON, "true");
        sb.append(form.open());

        // begin buttonSbumit
        String url1Href = JS_SUBMIT + "org_role_mod" + "','" + OPERATION_MODIFY + "')";
        Tag buttonSubmit = new Tag("button");
        sb.append(buttonSubmit.open());
        Tag url1 = new Tag("url", url1Href);
        sb.append(url1.toString());
        Tag alt1 = new Tag("alt", messages.getMessage(BUTTON_SUBMIT_ALT));
        sb.append(alt1.toString());
        Tag image1 = new Tag("image", BUTTON_SUBMIT_IMG);
        sb.append(image1.toString());
        // end button
        sb.append(buttonSubmit.close());

        // begin buttonReset
        Tag buttonReset = new Tag("button");
        sb.append(buttonReset.open());
        Tag url2 = new Tag("url", JS_RESET);
        sb.append(url2.toString());
        Tag alt2 = new Tag("alt", messages.getMessage(BUTTON_RESET_ALT));
        sb.append(alt2.toString());
        Tag image2 = new Tag("image", BUTTON_RESET_IMG);
        sb.append(image2.toString());
        // end button
        sb.append(buttonReset.close());

        formElement = new Tag("formElement");
        sb.append(formElement.open());
        // The hidden tabselected input carries no value when rendered. checkboxMessage carries the
        // localized text for an empty role name.
        Input hiddenField = new Input("hidden", "tabselected", null);
        sb.append(hiddenField.toString());
        Input hiddenField2 = new Input("hidden", "checkboxMessage", messages.getMessage("orgRoleNoNameEnter"));
        sb.append(hiddenField2.toString());
        sb.append(formElement.close());

        // Role name
        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels
                .getMessage("roleName"));
        sb.append(formElement.open());

        // Field display follows the caller's rights. Without read rights the name is left out.
        // With read but not write rights it is shown as data. With write rights it becomes a text
        // input named ROLE_NAME_FIELD, which modifyOrgRole reads.
        if (Helper.isReadAllow(attrRights, Role.ROLE_ATTR_NAME)) {
            if (!Helper.isWriteAllow(attrRights, Role.ROLE_ATTR_NAME)) {
                input = new Tag("data");
                sb.append(input.open());
                sb.append(TextUtility.escapeSpecialCharacters(roleName));
                sb.append(input.close());
            } else {
                input = new Tag("input");
                input.addAttribute("name", ROLE_NAME_FIELD);
                input.addAttribute("value", TextUtility
                        .escapeSpecialCharacters(roleName));
                input.addAttribute("size", "58");
                input.addAttribute("type", "text");
            }
            sb.append(input.toString());
        }

        sb.append(formElement.close());

        // Role Description
        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage("roleDescription"));
        sb.append(formElement.open());
        // The description follows the same read and write rules as the name, but the writable form
        // is a two-row, fifty-column textarea named TEXT_AREA_NAME.
        if (Helper.isReadAllow(attrRights, Role.ROLE_ATTR_DESCRIPTION)) {
            if (!Helper.isWriteAllow(attrRights, Role.ROLE_ATTR_DESCRIPTION)) {
                input = new Tag("data");
                sb.append(input.open());
                sb
                        .append(TextUtility.escapeSpecialCharacters(description));
                sb.append(input.close());
            } else {
                textArea = new Tag("textarea", TextUtility.escapeSpecialCharacters(description));
                textArea.addAttribute("name", TEXT_AREA_NAME);
                textArea.addAttribute("rows", "2");
                textArea.addAttribute("cols", "50");
                sb.append(textArea.toString());
            }
        }

        sb.append(formElement.close());
        sb.append(form.close());
    }

    /*
     * This method creates and renders the user list.
     * 
     */
    private void createUserList(HttpServletRequest req,
            UserAuthInfo userAuthInfo, StringBuffer sb, Collection members,
            I18NMessage messages, I18NMessage labels, String roleName,
            String pathText, String finalPath) {
        // Starts as an empty map. On later pages it is replaced by the session copy, so names from
        // earlier pages stay available to the removal confirmation.
        Map userDN_NameHash = new HashMap();
        HttpSession session = req.getSession(false);
        // add member

        StringBuffer jsAddBuf = new StringBuffer();

        // The add URL is assembled as JS_ADD_MEMBER, then
        // 'org_role_mgr','','org_role_mgr','AddUser', then the role path and the localized final
        // path, each quoted and separated by "','", and ends with "')".
        jsAddBuf.append(JS_ADD_MEMBER).append("org_role_mgr").append("','")
                .append("").append("','")
                .append("org_role_mgr").append("','")
                .append("AddUser").append("','");

        pathText = Path.getPath(labels, pathText, roleName);
        // escape the unicode
        String unicodePath = escapeUnicodeInJS(pathText);
        String unicodeFPath = escapeUnicodeInJS(messages
                .getMessage("orgRoleAddMemberPath"));

        jsAddBuf.append(unicodePath).append("','").append(unicodeFPath)
                .append("')");

        StringBuffer jsDeleteBuf = new StringBuffer();
        // The remove button posts "to_remove" to org_role_mgr; that operation leads to
        // getUserListConfirmPage.
        jsDeleteBuf.append(JS_SUBMIT_UNIT).append("org_role_mgr").append("','")
                .append("to_remove").append("')");

        // begin form
        Tag form = new Tag("form");
        form.addAttribute(SUBMIT_BUTTON, "false");
        form.addAttribute(RESET_BUTTON, "true");
        sb.append(form.open());

        // begin list
        Tag list = new Tag("list");
        list.addAttribute("dataCols", "2");
        list.addAttribute("actionCols", "1");
        sb.append(list.open());

        // begin listHeader
        Tag listHeader = new Tag("listHeader");
        listHeader.addAttribute("noAbort", "true");
        sb.append(listHeader.open());

        // begin button
        Tag buttonAdd = new Tag("button");
        sb.append(buttonAdd.open());
        Tag url = new Tag("url", TextUtility
                .escapeSpecialCharacters(jsAddBuf.toString()));
        sb.append(url.toString());
        Tag alt = new Tag("alt", messages
                .getMessage(USER_LIST_ADD_BUTTON_ALT));
        sb.append(alt.toString());
        Tag image = new Tag("image", BUTTON_ADD_IMG);
        sb.append(image.toString());
        // end button
        sb.append(buttonAdd.close());

        // begin button
        if (!members.isEmpty()) {
            Tag buttonDel = new Tag("button");
            sb.append(buttonDel.open());
            Tag url1 = new Tag("url", TextUtility
                    .escapeSpecialCharacters(jsDeleteBuf.toString()));
            sb.append(url1.toString());
            Tag alt1 = new Tag("alt", messages
                    .getMessage(USER_LIST_DELTE_BUTTON_ALT));
            sb.append(alt1.toString());
            Tag image1 = new Tag("image", BUTTON_DELETE_IMG);
            sb.append(image1.toString());
            // end button
            sb.append(buttonDel.close());
        }

        RefreshButton refreshButton = new RefreshButton(getLocale(req),
                "org_role_mod", "userList");
        sb.append(refreshButton.toString());

        // Aborting from the user list returns to the role list.
        setAbortURL(req, "org_role_list");
        Tag colHeader1 = new Tag("colHeader");
        sb.append(colHeader1.open(true));
        Tag colHeader2 = new Tag("colHeader", labels
                .getMessage("name"));
        colHeader2.addAttribute("name", "name_attribute");
        sb.append(colHeader2.toString());
        sb.append(listHeader.close());

        // Start listbody
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());
        // These hidden inputs go with the add request. They name this servlet and the operation
        // "to_add" as the destination, ask for checkbox selection, and restrict the search to the
        // Person and BPPerson categories. This matches the to_add branch of service, which reads
        // the personDN selection.
        Tag destination = new Tag("input");
        destination.addAttribute("type", "hidden");
        destination.addAttribute("name", "destination_servlet");
        destination.addAttribute("value", "org_role_mod");
        sb.append(destination.close());
        Tag operation = new Tag("input");
        operation.addAttribute("type", "hidden");
        operation.addAttribute("name", "destination_servlet_operation");
        operation.addAttribute("value", "to_add");
        sb.append(operation.close());
        Tag checkbox = new Tag("input");
        checkbox.addAttribute("type", "hidden");
        checkbox.addAttribute("name", "checkbox_input_type");
        checkbox.addAttribute("value", "true");
        sb.append(checkbox.close());
        Tag personCategory = new Tag("input");
        personCategory.addAttribute("type", "hidden");
        personCategory.addAttribute("name", "categories");
        personCategory.addAttribute("value", "Person");
        sb.append(personCategory.close());
        Tag bpCategory = new Tag("input");
        bpCategory.addAttribute("type", "hidden");
        bpCategory.addAttribute("name", "categories");
        bpCategory.addAttribute("value", "BPPerson");
        sb.append(bpCategory.close());
        Tag checkBoxMsg = new Tag("input");
        checkBoxMsg.addAttribute("type", "hidden");
        checkBoxMsg.addAttribute("name", "checkboxMessage");
        checkBoxMsg.addAttribute("value", messages.getMessage("noCheckboxChecked"));
        sb.append(checkBoxMsg.close());
        Input tabHiddenInput = new Input("hidden", "tabselected", null);
        sb.append(tabHiddenInput.toString());
        Tag cetegoryHidden = new Tag("input");
        cetegoryHidden.addAttribute("type", "hidden");
        cetegoryHidden.addAttribute("name", CATEGORY_FIELD);
        sb.append(cetegoryHidden.close());

        // The cancel URL posts CANCEL to this servlet. getOrgRoleMemberCollection treats that
        // operation as a request to run the member search again.
        StringBuffer jsCancelBuf = new StringBuffer();
        jsCancelBuf.append(JS_SUBMIT).append("org_role_mod").append("','")
                .append(CANCEL).append("')");

        Tag cancelURL = new Tag("input");
        cancelURL.addAttribute("type", "hidden");
        cancelURL.addAttribute("name", "cancel_url");
        cancelURL.addAttribute("value", TextUtility.escapeSpecialCharacters(jsCancelBuf.toString()));
        sb.append(cancelURL.close());

        // Ticks made on the page being left are saved before the page number is read, so
        // selections survive paging.
        MultiSelectUtility.addCurrentPageSelection(req, CHECK_BOX_NAME);

        int currentPage = SearchUtility.getRequestedPageNo(req);

        // A page number below 1 means a fresh listing: the stored selection is cleared and page 1
        // is shown. Otherwise the session's name map is reused. For example, on page 2 the names
        // from page 1 stay and page 2's names are added.
        if (currentPage < 1) {
            MultiSelectUtility.removeFromSession(req, CHECK_BOX_NAME);
            currentPage = 1;
        } else {
            userDN_NameHash = (Map) session.getAttribute(USER_LIST_DN_NAME_HASHMAP);
        }

        Tag pageNo = new Tag("input");
        pageNo.addAttribute("type", "hidden");
        pageNo.addAttribute("name", "multiSelectPageNo");
        pageNo.addAttribute("value", Integer.toString(currentPage));
        sb.append(pageNo.toString());

        // Checkboxes that were ticked earlier on this page number are shown ticked again.
        String currentPageSelectionArray[] = MultiSelectUtility.getCurrentPageSelection(req, CHECK_BOX_NAME, currentPage);
        Collection currentPageSelection = new Vector();

        if (currentPageSelectionArray != null) {
            for (int i = 0; i < currentPageSelectionArray.length; i++)
                currentPageSelection.add(currentPageSelectionArray[i]);
        }

        if (!members.isEmpty()) {
            Iterator it = members.iterator();
            while (it.hasNext()) {
                Person personInfo = (Person) it.next();
                String personDN = personInfo.getDistinguishedName()
                        .getAsString();
                String personName = personInfo.getName();
                Tag row = new Tag("row");
                sb.append(row.open());
                Tag action = new Tag("action");
                sb.append(action.open());
                Tag input = new Tag("input");
                input.addAttribute("type", "checkbox");
                input.addAttribute("name", CHECK_BOX_NAME);
                input.addAttribute("value", TextUtility.escapeSpecialCharacters(personDN));
                if (currentPageSelection.contains(personDN))
                    input.addAttribute("checked", "true");
                sb.append(input.open(true));
                sb.append(action.close());
                Tag data1 = new Tag("data");
                sb.append(data1.open());
                sb.append(TextUtility.escapeSpecialCharacters(personName));
                sb.append(data1.close());
                sb.append(row.close());
                // The session may hold no map on later pages, so one is created before the first
                // name is added.
                if (userDN_NameHash == null) {
                    userDN_NameHash = new HashMap();
                }
                userDN_NameHash.put(personDN, personName);
            }
            // The map is written back only when there were members; an empty page leaves the
            // session copy as it was.
            session.setAttribute(USER_LIST_DN_NAME_HASHMAP, userDN_NameHash);
        }

        sb.append(listBody.close());

        // Page links are added only for a non-empty list and not in one UI context; the page count
        // comes from the stored search results.
        if (!(members.isEmpty()) && !(UIContext.getUIContext(req).equals("myEnrole"))) {
            String pageLinkXML = SearchUtility.getPageLinks(req, SearchUtility.getPageCount(req), "org_role_mod");
            sb.append(pageLinkXML);
        }
        // end list
        sb.append(list.close());

        // end form
        sb.append(form.close());
    }

    /**
     * Writes two tabs, role detail and user list. The selected tab is marked and has an empty URL;
     * the other links through switchToSelectedTabs, which sends the tab name back to this servlet
     * as the chosen tab.
     */
    private void RenderTabs(HttpServletRequest req, StringBuffer sb, String strTab) {
        I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
        Tag theRoleDetail = new Tag("tab");

        if (strTab.equals("roleDetail"))
            theRoleDetail.addAttribute("selected", "true");

        sb.append(theRoleDetail.open());
        Tag detailTabTitle = new Tag("title", labels.getMessage("orgRoleDetail"));
        sb.append(detailTabTitle.toString());

        String roleDetailHref = "";

        if (!strTab.equals("roleDetail")) {
            roleDetailHref = "javascript:switchToSelectedTabs('org_role_mod','roleDetail')";
        }

        Tag urlRoleDetail = new Tag("url", roleDetailHref);
        sb.append(urlRoleDetail.toString());

        sb.append(theRoleDetail.close());

        Tag tabUserList = new Tag("tab");

        if (strTab.equals("userList"))
            tabUserList.addAttribute("selected", "true");

        sb.append(tabUserList.open());

        Tag userListTabTitle = new Tag("title", labels.getMessage("userList"));
        sb.append(userListTabTitle.toString());

        String userListHref = "";
        if (!strTab.equals("userList")) {
            userListHref = "javascript:switchToSelectedTabs('org_role_mod','userList')";
        }
        Tag urlUserList = new Tag("url", userListHref);
        sb.append(urlUserList.toString());

        sb.append(tabUserList.close());
    }

    /*
     * Adds the checked persons to the role; returns the names of the persons
     * that could not be added because of missing rights.
     */
    private String addMemberToRole(HttpServletRequest req, String orgRoleDN) {
        HttpSession session = req.getSession(false);
        // The effective date posted by the confirmation form's EFFECTIVE input is turned into a
        // server-side Date that is used for every person.
        DateCollector dateCollector = new DateCollector(req, EFFECTIVE);
        Date localDate = dateCollector.getServerDate(req);
        // DNs come from the hidden checkedRole inputs written by the confirmation page.
        String[] personDN = req.getParameterValues(CHECK_BOX_NAME);

        Map userDN_NameHash = (Map) session
                .getAttribute(USER_LIST_DN_NAME_HASHMAP);

        // Refused names are joined with " , ", and first avoids a leading separator. For example,
        // refusals for A and then B give "A , B". Names are looked up in the session map that
        // createUserList fills.
        boolean first = true;
        String userList = "";
        for (int i = 0; i < personDN.length; i++) {
            String stDN = personDN[i];
            DistinguishedName perDN = new DistinguishedName(stDN);

            try {

                // get current platform
                PlatformContext platform = ITIMPlatformContext.getInstance();
                // and current subject
                Subject subject = (Subject) session.getAttribute("subject");

                // New RoleMO and PersonMO objects are built for each person with the session's
                // Subject, so the platform checks the rights per person.
                RoleMO roleMO = new RoleMO(platform, subject, new DistinguishedName(orgRoleDN));

                PersonMO perMO = new PersonMO(platform, subject, perDN);

                roleMO.addMember(perMO, localDate);

            } catch (AuthorizationException ex) {
                if (first) {
                    userList = new StringBuffer().append(userList).append(
                            (String) userDN_NameHash.get(stDN)).toString();
                    first = false;
                } else {
                    userList = new StringBuffer().append(userList).append(
                            " , ").append(
                            (String) userDN_NameHash.get(stDN)).toString();
                }

                // Each refusal also sets the localized not-allowed text on the request; service
                // replaces it with the returned names or with its own text.
                I18NMessage i18NMessage = new I18NMessage(getLocale(req),
                        "tmsMessages");
                String message = i18NMessage
                        .getMessage("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");

                req.setAttribute("message", message);

            } catch (ApplicationException ex) {
                // Other failures are only logged and do not appear in the returned list, so an
                // empty return does not prove that every addition succeeded.
                logError(ex);
            } catch (RemoteException ex) {
                logError(ex);
            }
        }
        return userList;
    }

    /*
     * Removes the checked persons from the role; returns the names of the
     * persons that could not be removed because of missing rights.
     */
    private String deleteMemberFromRole(HttpServletRequest req, String orgRoleDN) {

        HttpSession session = req.getSession(false);
        String userList = "";
        // Removal takes effect at the date posted in the EFFECTIVE input, the same field
        // addMemberToRole reads.
        DateCollector dateCollector = new DateCollector(req, EFFECTIVE);
        Date localDate = dateCollector.getServerDate(req);

        String[] checkedDNS = req.getParameterValues(CHECK_BOX_NAME);

        boolean first = true;
        // get the user list from the session
        Map userDN_NameHash = (Map) session.getAttribute(USER_LIST_DN_NAME_HASHMAP);

        // Each checked DN is processed on its own, so a refusal for one person does not stop the
        // others from being removed.
        for (int i = 0; i < checkedDNS.length; i++) {
            String stDN = checkedDNS[i];
            DistinguishedName perDN = new DistinguishedName(stDN);

            try {

                // get current platform
                PlatformContext platform = ITIMPlatformContext
                        .getInstance();
                // and current subject
                Subject subject = (Subject) session.getAttribute("subject");
                RoleMO roleMO = new RoleMO(platform, subject, new DistinguishedName(orgRoleDN));
                PersonMO perMO = new PersonMO(platform, subject, perDN);
                roleMO.removeMember(perMO, localDate);

            } catch (AuthorizationException e) {

                // Refused names are joined with " , " the same way as in addMemberToRole, using
                // the session map filled when the list was rendered.
                if (first) {
                    userList = new StringBuffer().append(userList).append(
                            (String) userDN_NameHash.get(stDN)).toString();
                    first = false;
                } else {
                    userList = new StringBuffer().append(userList).append(
                            " , ").append(
                            (String) userDN_NameHash.get(stDN)).toString();
                }

                I18NMessage i18NMessage = new I18NMessage(getLocale(req),
                        "tmsMessages");
                String message = i18NMessage
                        .getMessage("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");

                req.setAttribute("message", message);

            } catch (ApplicationException e) {
                // Application and remote errors are logged and left out of the returned list.
                logError(e);
            } catch (RemoteException e) {
                logError(e);
            }
        }
        return userList;
    }

    /*
     * Updates the role name and description from the request parameters.
     */
    private void modifyOrgRole(HttpServletRequest req, String roleDN) throws ServletException {
        // The Role object from the session map is changed in place below before update is called.
        Role originalRole = getRole(req, roleDN);
        HttpSession session = req.getSession(false);

        // get the description and role name from the request.
        String description = req.getParameter(TEXT_AREA_NAME);
        String roleName = req.getParameter(ROLE_NAME_FIELD);

        try {
            boolean isModified = false;
            // enrole admin can modify org role description or role name.
            if (description != null || roleName != null) {
                Vector changes = new Vector();
                // Comparison uses the trimmed input, but the untrimmed value is stored. For
                // example, with an original name of "Sales", the input "Sales " causes no change,
                // while "Sales 2 " is stored with its trailing space.
                if ((roleName != null)
                        && (!originalRole.getName().equals(roleName.trim()))) {
                    originalRole.setAttribute(new AttributeValue(
                            Role.ROLE_ATTR_NAME, roleName));
                    isModified = true;
                }
                if (description != null
                        && !originalRole.getDescription().equals(
                                description.trim())) {
                    originalRole.setDescription(description);
                    isModified = true;
                }
                // if org role detail has been modified then modify it.
                if (isModified) {
                    // get current platform
                    PlatformContext platform = ITIMPlatformContext
                            .getInstance();
                    // and current subject
                    Subject subject = (Subject) session.getAttribute("subject");

                    DistinguishedName dn = new DistinguishedName(roleDN);
                    // One update call sends both changed fields. It is skipped entirely when
                    // neither value differs.
                    RoleMO roleMO = new RoleMO(platform, subject, dn);
                    roleMO.update(originalRole, null);
                }
            }
        } catch (SchemaViolationException e) {
            // A schema violation shows its text as the page message; refused rights set the
            // OPERATION_NOT_ALLOWED attribute; other application errors go to displayErrorMessage
            // in the request's locale; remote errors are only logged.
            logError(e);
            req.setAttribute("message", e.getMessage());
        } catch (AuthorizationException e) {
            req.setAttribute(OPERATION_NOT_ALLOWED,
                    "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
        } catch (ApplicationException e) {
            logError(e);
            displayErrorMessage(req, e.getMessage(getLocale(req)));
        } catch (RemoteException e) {
            logError(e);
        }
    }

    // Get the role value from session
    /** Return the role with the given DN from the session. */
    private Role getRole(HttpServletRequest req, String roleDN) {

        // Looks the role up in org_role_dn_hashmap, a session map keyed by DN string that this
        // servlet only reads. A DN missing from the map gives null.
        HttpSession session = req.getSession(false);
        Map orgRoleHashMap = (Map) session.getAttribute("org_role_dn_hashmap");
        return (Role) orgRoleHashMap.get(roleDN);
    }

    /**
     * Is the specified role dynamic.
     * 
     * @param req the servlet's HTTP request
     * @param roleDN role whose type is to be checked
     * @return true if role is dynamic, false otherwise
     */
    private boolean isDynamicRole(HttpServletRequest req, String roleDN) {
        // A DynamicRole is reported as dynamic and any other Role as static. A null lookup is an
        // instance of neither, so a DN missing from the session map ends in the RuntimeException.
        Role role = getRole(req, roleDN);
        if (role instanceof DynamicRole) {
            return true;
        } else if (role instanceof Role) {
            return false; /* static role */
        } else {
            throw new RuntimeException("Invalid Role");
        }

    }

    // Get the user list for the role
    /** Return the user list for the given role. */
    private Collection getOrgRoleMemberCollection(HttpServletRequest req,
            UserAuthInfo userAuthInfo, String roleDN) {
        HttpSession session = req.getSession(false);
        // current subject
        Subject subject = (Subject) session.getAttribute("subject");

        // The result starts as an empty Vector, so every caught failure below returns an empty
        // member list instead of null.
        Collection members = new Vector(0);
        OrgRoleManager orgRoleMgr = null;
        try {
            // get current platform
            PlatformContext platform = ITIMPlatformContext.getInstance();

            // get signed token.
            AuthenticationObject signedToken = AuthenticationObjectExtractor
                    .getAuthenticationObject(subject);
            // Search results bound to the session are reused for paging; a new results object is
            // created only when none is bound.
            SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);

            if (resultsMO == null) {
                resultsMO = new SearchResultsMO(platform, subject);
            }
            int pageNo = SearchUtility.getRequestedPageNo(req);
            String operation = req.getParameter(OPERATION);

            // A cancel operation sets the page to 0, forcing a new search below.
            if (operation.trim().equalsIgnoreCase(CANCEL)) {
                pageNo = 0;

            }

            // A page number below 1 runs a new search. It looks for persons in the subtree under
            // the tenant DN joined with the role's organization DN, whose role attribute holds
            // this role's DN, sorted by name in ascending order, and returns page 1. Any other
            // page number is read from the stored results.
            if (pageNo < 1) {
                DistinguishedName orgRoleDName = new DistinguishedName(roleDN);
                DistinguishedName tenantDName = new DistinguishedName(
                        userAuthInfo.getTenantDN());
                DistinguishedName orgDName = getRoleRelatedObjectDN(
                        signedToken, roleDN, "organization");

                CompoundDN logicalContext = new CompoundDN(tenantDName);
                logicalContext.append(orgDName);

                SearchRequestFactory factory = new SearchRequestFactory();
                SearchRequest searchRequest = factory.create(req);

                searchRequest
                        .setSortAttribute("name_attribute");

                searchRequest.setSortOrder(SearchParameters.ASCENDING);

                searchRequest.setCategory("Person");

                searchRequest.setScope(SearchParameters.SUBTREE_SCOPE);
                searchRequest.setLogicalContext(logicalContext);
                // The results object is bound to the session before the search runs, so later page
                // requests find it through getSearchMO.
                SearchUtility.bindToSession(req, resultsMO);

                // get org role manager
                orgRoleMgr = getOrgRoleManager();
                SearchMO searchMO = new SearchMO(platform, subject);
                searchMO.mapToSearchMO(searchRequest);
                searchMO.setAttributes(RETURN_ATTRS);
                String filter = FilterFactory.create(Person.PERSON_ATTR_ROLE,
                        roleDN);
                searchMO.setFilter(filter);
                searchMO.execute(resultsMO);
                // execute fills resultsMO, and only the first page is returned here; later pages
                // come from the else branch.
                members = resultsMO.getPage(1);
            } else {
                members = resultsMO.getPage(pageNo);
            }

            // if members is null, then there is no members in this role
            if (members == null)
                members = new Vector();
        } catch (CreateException e) {
            logError(e);
        } catch (NamingException e) {
            logError(e);
        } catch (RemoteException e) {
            logError(e);
        } catch (ApplicationException e) {
            logError(e);
        } finally {
            // The role manager created during a new search is removed here, and removal errors are
            // ignored.
            if (orgRoleMgr != null) {
                try {
                    orgRoleMgr.remove();
                } catch (Exception ex) {
                }
            }

        }
        return members;
    }

    /** Return the DN of the object related to the Role. */
    private DistinguishedName getRoleRelatedObjectDN(
            AuthenticationObject authObj, String roleDN, String relation)
            throws RemoteException, CreateException, NamingException,
            ApplicationException {
        // Asks a ManagedObjectImpl bean to resolve the named relationship of the role,
        // "organization" in this servlet, and returns the first DN found. An empty result makes
        // iterator().next() throw NoSuchElementException.
        DistinguishedName roleDName = new DistinguishedName(roleDN);
        String searchClass = "com.ibm.itim.apps.identity.RoleMO";
        ManagedObjectImplHome implHome = (ManagedObjectImplHome) EJBFactory
                .getHome("enroleejb.ManagedObjectImplHome", ManagedObjectImplHome.class);
        ManagedObjectImpl impl = implHome.create();
        Collection dns = impl.resolveRelationship(authObj, roleDName, relation,
                searchClass);

        return (DistinguishedName) dns.iterator().next();
    }

    /**
     * Includes another servlet's output in this response. Failures are logged as fatal and not
     * rethrown, so the caller goes on as if the include had worked.
     */
    public void includePage(HttpServletRequest req, HttpServletResponse res, String page) {
        try {
            getServletContext().getRequestDispatcher("/" + page).include(req, res);
        } catch (Exception e) {
            systemLog.logFatal(this, null, e);
        }
    }

    /**
     * Forwards the request. Unlike includePage, a failure is logged and then turned into a
     * ServletException for the caller.
     */
    private void forwardPage(HttpServletRequest req, HttpServletResponse res, String page) throws ServletException {
        try {
            getServletContext().getRequestDispatcher("/" + page).forward(req, res);
        } catch (Exception e) {
            systemLog.logFatal(this, null, e);
            throw new ServletException();
        }
    }

    /**
     * Get a OrgRoleManager object.
     * 
     * @return OrgRoleManager
     * @throws NamingException
     * @throws RemoteException
     * @throws CreateException
     */
    private OrgRoleManager getOrgRoleManager() throws NamingException,
            RemoteException, CreateException {
        // Creates a new stateful role manager from its home on each call; callers must call remove
        // on it when they are done, as service and getOrgRoleMemberCollection do in their finally
        // blocks.
        OrgRoleManagerHome roleMgrHome = (OrgRoleManagerHome) EJBFactory
                .getHome("enroleejb.OrgRoleManagerHome", OrgRoleManagerHome.class);
        OrgRoleManager roleMgr = roleMgrHome.create();
        return roleMgr;
    }

    private DistinguishedName createDN(String dn) {
        return new DistinguishedName(dn);
    }

    /**
     * Logs through the system log with the exception's message as the text, together with the
     * exception itself.
     */
    private void logError(Throwable e) {
        systemLog.logError(this, e.getMessage(), e);
    }

}
