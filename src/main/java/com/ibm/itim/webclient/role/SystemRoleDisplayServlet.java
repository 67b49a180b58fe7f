/*
 * Builds the XML page descriptions for the system role screens: the add-role form, the role detail
 * tab, the role delete confirmation, the member user list, the administrator user list, the
 * non-administrator notice and the member removal confirmation. service checks that the session is
 * alive and that configuration pages are reached only by system administrators. It then reads the
 * operation and tabselected parameters, picks one screen builder and hands the finished string to
 * toHtml. The builders share state through session attributes: the login subject, the current role
 * DN, a cached attribute-rights map, a DN-to-user-id map, the admin flag and the multi-select
 * selection. Every backend call goes through a SystemRoleManager bean from getSysRoleMgr, and each
 * helper removes that bean in a finally block.
 */
package com.ibm.itim.webclient.role;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.role.SystemRoleManager;
import com.ibm.itim.apps.ejb.role.SystemRoleManagerHome;
import com.ibm.itim.apps.ejb.search.SearchAuthority;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;
import com.ibm.itim.apps.system.SystemRoleMO;
import com.ibm.itim.apps.system.SystemUserMO;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ConfigurationTabs;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.ScreenSequence;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.webclient.util.UnicodeUtil;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Each request is handled by service, which dispatches to one private builder. Each builder
 * returns a complete page element as a string, and nothing is written to the response until
 * service calls toHtml.
 */
public class SystemRoleDisplayServlet extends ListRenderingServlet {
    private static final String NAME = "name";

    /**
     * Value of the name attribute on the page element for every screen except the member removal
     * confirmation, which uses its own page name.
     */
    private static final String SERVLET = "systemRoleDisplay";

    /**
     * Form field name for the role name input on the add screen; the value contains a space, so it
     * must be matched exactly by whatever reads the posted form.
     */
    public static final String SYSTEMROLE = "System Role";

    /**
     * Column counts written to the list elements: three data columns for the role and user lists,
     * and one action column holding the row checkboxes.
     */
    private static final String DATA_COLS = "3";

    private static final String ACTION_COLS = "1";

    private static final String LISTHEADER = "listheader";

    private static final String SYSTEMROLE_KEY = "systemrole";

    private static final String COLHEADER = "colheader";

    private static final String SYSTEMROLE_DELETE_CUE_KEY = "systemRoleDeleteCue";

    private static final String SYSTEMROLE_LIST_KEY = "AddSystemRoleCue";

    private static final String SYSTEMROLE_LIST_CUE_KEY = "systemRoleListCue";

    private static final String SYSTEMUSER_LIST_CUE_KEY = "systemUserAddCue";

    private static final String NOSYSTEMUSER_LIST_CUE_KEY = "noSystemUserListCue";

    private static final String SYSTEMROLE_DETAIL_CUE_KEY = "systemRoleDetailCue";

    private static final String NOSYSTEMADMIN_LIST_CUE_KEY = "noSysAdminCue";

    /**
     * LIST_TYPE names the checkbox input type, while LIST_NAME serves three roles at once: the
     * name of the row checkboxes, the multi-select key under which selections are kept across
     * pages, and the command tag on the delete buttons.
     */
    private static final String LIST_TYPE = "checkbox";

    private static final String LIST_NAME = "delete";

    private static final String LIST = "list";

    private static final String DN = "dn";

    private static final String ROLENAME = "roleName";

    /**
     * The user id and user name keys label the two data columns of both user lists and the single
     * column of the removal confirmation.
     */
    private static final String NEWROLENAME = "NewSystemRole";

    private static final String USERID = "sysUserId";

    private static final String USERNAME = "sysUserName";

    private static final String SUBMIT_IMAGE = "buttonsubmit";

    private static final String REMOVEBUTTON = "buttonremove1";

    private static final String ADD_SYSTEMROLE_ALT = "addSystemRoleAlt";

    private static final String MODIFY_SYSTEMROLE_ALT = "modifySystemRoleAlt";

    private static final String DELETE_SYSTEMROLE_ALT = "deleteSystemRoleAlt";

    private static final String ADD_SYSTEMUSER_ALT = "addSystemUserAlt";

    private static final String DELETE_SYSTEMUSER_ALT = "deleteSystemUserAlt";

    private static final String SYSTEMMESSAGE = "systemMessage";

    /**
     * Value of the hidden systemMessage field. The add screen resolves it through the Labels
     * bundle, while the detail screen writes the key itself as the value.
     */
    private static final String VALID = "DATA_MISSING";

    private static final String ORGTREE = "orgTree";

    private static final String OPTACC = "optAccess";

    private static final String ADMIN = "admin";

    private static final String OPERATION = "operation";

    public static final String DESCRIPTION = "Description";

    public static final String CATEGORY = "role_category";

    public static final String MODIFYSYSROLE = "modifySysRole";

    public static final String ATTR_RIGHTS_MAPS = "sysRoleAttrRights";

    private static final String SELF = "self";

    private static final String SYSTEMROLE_ADD_CUE_KEY = "systemRoleAddCue";

    /**
     * Value posted by the category checkbox. The detail screen renders the box checked when the
     * role's stored category is 2, so a checked box re-posts the same category.
     */
    private static final String SUPERVISOR = "2";

    /**
     * The action URLs below call the page script submitSystemRole with the body form, a target
     * servlet and an operation name. The operation string has to match a branch handled by the
     * target, for example delete or modifySysRole.
     */
    private static final String SYSTEMROLE_DELETE_URL = "javascript:submitSystemRole(document.forms['body'],"
            + "'system_role_control','delete')";

    private static final String SYSTEMROLE_ADD_URL = "javascript:submitSystemRole(document.forms['body'],"
            + "'system_role_control','addSystemRole')";

    private static final String SYSTEMROLE_MOD_URL = "javascript:submitSystemRole(document.forms['body'],"
            + "'system_role_control','modifySysRole')";

    private static final String SYSTEMUSER_ADD_URL = "javascript:submitSystemRole(document.forms['body'],"
            + "'system_role_control','addUser')";

    private static final String SYSTEMUSER_DEL_URL = "javascript:submitSystemRole(document.forms['body'],"
            + "'system_role_control','to_deleteuser')";

    private static final String SYSTEMUSER_ADD_URL1 = "javascript:submitSystemRole(document.forms['body'],"
            + "'system_role_control','addUser')";

    private static final String SYSTEMUSER_DEL_URL1 = "javascript:submitSystemRole(document.forms['body'],"
            + "'systemuser_delete','delete')";

    private static final String SYSTEMUSER_DEL_URL2 = "javascript:submitSystemRole(document.forms['body'],"
            + "'system_role_disp','to_deleteuser')";

    /**
     * Opening fragments for hand-built script URLs. Callers append the target, the operation and
     * any further quoted arguments, then close the call with a quote and a parenthesis.
     */
    private static final String JS_SUBMIT_UNIT = "javascript:submitSystemRole(document.forms['body'],'";

    private static final String JS_CANCEL = "javascript:abort(document.forms['body'],'";

    /**
     * Request parameter carrying the DN of the role to show. When it is absent, the builders fall
     * back to the systemRoleDN session attribute.
     */
    private static final String TARGET_DN = "modify_dn";

    private static final String ON_LOAD = "onload";

    private static final String ON_LOAD_JS = "javascript:displayMessage(document)";

    private static final String MESSAGE_ID = "messageId";

    /**
     * Message key resolved in tmsMessages when a role chosen for deletion still has members. The
     * resolved text is appended to the redirect URL as messageId.
     */
    private static final String ERROR_MESSAGE_DELETE = "com.ibm.itim.webclient.role.SystemRoleDisplayServlet.DELETE_SYSTEMUSERS_FROM_ROLE";

    private static final String ROLE_IMAGE = "tabRoleDetail";

    private static final String USER_LIST_IMAGE = "tabUserList";

    private static final String TAB_SELECTED = "tabselected";

    private static final String TAB_ROLEDETAIL = "roleDetail";

    private static final String SYSROLE_JNDINAME = "enroleejb.SystemRoleManagerHome";

    /*
     * a session attribute
     */
    final static String USER_LIST_DN_NAME_HASHMAP = "user_list_dn_name_hashmap";

    private static final String TRUE = "true";

    private static final String FALSE = "false";

    private static final String SUBMITBUTTON = "submitButton";

    private static final String NO_RESET = "no_reset";

    private static final String HIDDEN = "hidden";

    private static final String MESSAGE = "message";

    private static final String MAIN_JSP_SESSION_TIMEOUT = "main.jsp.sessionTimeout";

    // ACCESS_DENIED is the key in tmsMessages file
    private static final String ACCESS_DENIED = "com.ibm.itim.apps.ejb.organization.ACCESS_DENIED";

    /**
     * Class object for the bean home interface. getSysRoleMgr fills it on first use through
     * classForName and then reuses it for every later lookup.
     */
    static Class systemRoleManagerHomeClass;

    /*
     * (non-Javadoc)
     *
     * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        // The content type is set before anything is written, because both the logon forward and
        // toHtml rely on the response being UTF-8.
        setUTF8ContentType(res);
        // getSession(false) keeps an expired request from silently receiving a fresh, empty
        // session. A null session is treated as a timeout and sent to the logon page.
        HttpSession session = req.getSession(false);
        String uiContext = UIContext.getUIContext(req);

        Locale locale = getLocale(req);
        // Messages for the timeout and access-denied notices come from the tmsMessages bundle in
        // the request locale, while the screen builders use the Labels and Messages bundles.
        I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");

        if (session == null) {
            // session has expired
            String message = i18NMessage.getMessage(MAIN_JSP_SESSION_TIMEOUT);
            forwardToLogon(req, res, message);
            return;
        } else {
            // The configuration context is reserved for system administrators. Any other caller
            // gets the access-denied text on the logon page, and the method stops before any
            // screen is built.
            if (!isSystemAdmin(req) && uiContext.equalsIgnoreCase("configuration")) {
                String message = i18NMessage.getMessage(ACCESS_DENIED);
                forwardToLogon(req, res, message);
                return;
            }
        }

        getLanguage(req);
        // The constructed object is not kept, so only what its constructor does with the request
        // and the screen name system_role_disp has any effect.
        new ScreenSequence(req, "system_role_disp");
        String action = req.getParameter(OPERATION);

        String tabSelected = req.getParameter(TAB_SELECTED);
        // When neither an operation nor a tab is requested, the first visit opens on the role
        // detail tab. Once an operation is given, the tab stays null unless it was posted.
        if (tabSelected == null && action == null) {
            tabSelected = TAB_ROLEDETAIL;
        }

        String content = null;

        // createAdminUserListScreen sets the admin flag. Clearing it outside configuration stops
        // the detail and user list screens from treating an ordinary role as the administrator
        // role, which would hide the category row and change the abort URL.
        if (!uiContext.equalsIgnoreCase("configuration"))
            session.removeAttribute(ADMIN);

        // When the request attribute accessDenied equals the string true, the tab is forced to the
        // user list, so the role detail form is not offered to this caller.
        String isDenied = (String) req.getAttribute("accessDenied");
        /*
         * if the user tries to access the role tabs when they do not have permission to modify the role,
         * the user will get redirected to the users tab
         */
        if (isDenied != null && isDenied.equals("true")) {
            tabSelected = "userList";
        }
        // Each recognised operation builds content here. The tab block below still runs afterwards
        // and replaces that content whenever tabSelected is non-null; for example,
        // operation=modify together with tabselected=roleDetail ends on the detail screen.
        if (action != null) {
            if (action.equals("add")) {
                // Adding a role is checked against the selected organization or business unit
                // before any form is drawn.
                UserAuthInfo userAuthInfo = getUserAuthInfo(req);
                if (!isAccessAllowed(req, userAuthInfo, "add")) {
                    // When the add operation is refused, the request is forwarded back to the role
                    // list with its page number, which becomes "0" when the parameter is missing
                    // or blank, and with an isAllowed request attribute.
                    String pageNo = req.getParameter("multiSelectPageNo");
                    if (pageNo == null || pageNo.trim().length() == 0)
                        pageNo = "0";
                    req.setAttribute("pageNo", pageNo);
                    req.setAttribute("isAllowed", "true");
                    forwardPage(req, res, "system_role_list");
                    return;
                } else
                    content = createAddSystemRoleScreen(req);
            } else if (action.equals("delete")) {
                // The selection is the total across all list pages that MultiSelectUtility kept in
                // the session, not just the checkboxes posted with this request.
                Object[] systemRoles = MultiSelectUtility.getTotalSelection(req, LIST_NAME);

                String errorMsg = "";
                Vector systemRoleDNList = new Vector();
                for (int i = 0; i < systemRoles.length; i++) {
                    systemRoleDNList.add(new DistinguishedName((String) systemRoles[i]));
                }
                String error_message_1 = i18NMessage.getMessage(ERROR_MESSAGE_DELETE);
                UserAuthInfo userAuthInfo = getUserAuthInfo(req);
                // The backend reports whether every chosen role is free of members. If any role
                // still has members, the role list or search page is included with the resolved
                // error text as messageId, and no confirmation page is built.
                boolean isEmpty = areEmptyGroups(req, userAuthInfo, systemRoleDNList);
                if (!isEmpty) {
                    errorMsg = error_message_1;
                    RequestDispatcher dispatcher = null;
                    // A search context returns to the SystemRole search results page; every other
                    // context returns to the system_role_list servlet.
                    if (UIContext.getUIContext(req).equals("search")) {
                        dispatcher = getServletContext().getRequestDispatcher(
                                new StringBuffer().append("/search?command=GetPage&category=SystemRole&messageId=")
                                        .append(errorMsg).toString());
                    } else {
                        dispatcher = getServletContext().getRequestDispatcher(
                                new StringBuffer().append("/system_role_list?messageId=").append(errorMsg)
                                        .toString());
                    }
                    // The page is included rather than forwarded, so content stays null and,
                    // unless a tab was posted, service writes nothing more.
                    dispatcher.include(req, res);
                } else
                    content = createDeleteSystemRoleScreen(req, res);

            } else if (action.equals("modify")) {
                // In configuration, modify and deleteuser both redraw the administrator user list;
                // in other contexts they redraw the member list of the current role.
                if (uiContext.equalsIgnoreCase("configuration"))
                    content = createAdminUserListScreen(req); // Modify the System Admin Users
                else
                    content = createUserListScreen(req); // Modify the other System Role
            } else if (action.equals("deleteuser")) {
                if (uiContext.equalsIgnoreCase("configuration"))
                    content = createAdminUserListScreen(req);
                else
                    content = createUserListScreen(req);
            } else if (action.equals("admin")) {
                content = createAdminUserListScreen(req);

            } else if (action.equals("to_deleteuser")) {
                // Builds the confirmation page that lists the users ticked for removal, before the
                // control servlet is asked to remove them.
                content = createUserListConfirmPage(req);
            } else if (tabSelected == null || !tabSelected.equals("roleDetail")) {
                // Only an operation that matched no branch above reaches this line; such a request
                // falls through to the user list unless the role detail tab was asked for.
                tabSelected = new String("userList");
            }
        }
        // Tab rendering runs after the operation dispatch and so has the last word. userList picks
        // the administrator or member list by context, and roleDetail picks the detail screen.
        if (tabSelected != null) {
            if (tabSelected.equals("userList")) {
                if (uiContext.equalsIgnoreCase("configuration"))
                    content = createAdminUserListScreen(req); // User List for the System-Admin
                else
                    content = createUserListScreen(req); // User List for the other System-Role
            } else if (tabSelected.equals(TAB_ROLEDETAIL)) {
                content = createRoleDetailScreen(req);
            }
        }
        // Content is null after a forward or include, or when no branch produced a page; in those
        // cases nothing further is written to the response.
        if (content != null)
            toHtml(content, req, res);
        return;
    }

    /**
     * Returns the creation view for adding a new System Role.
     *
     * @param req
     * @throws ServletException
     * @throws IOException
     */
    private String createAddSystemRoleScreen(HttpServletRequest req) throws ServletException, IOException {
        // The abort URL is the cancel target used by the page framework. The ampersand is written
        // as &amp; because the URL ends up inside XML.
        if (UIContext.getUIContext(req).equals("search")) {
            String abortURL = "search?command=GetPage&amp;category=SystemRole";
            setAbortURL(req, abortURL);
        } else {
            setAbortURL(req, "system_role_list");
        }
        HttpSession session = req.getSession(false);

        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        StringBuffer sb = new StringBuffer("");
        // Start for page
        Tag page = new Tag("page");
        page.addAttribute(NAME, SERVLET);
        page.addAttribute("UIContext", "configuration");
        sb.append(page.open());

        // Start for Head
        Tag head = new Tag("head");
        sb.append(head.open());
        String pathText = UIContext.getPathBase(req);
        String uiContext = UIContext.getUIContext(req);
        String pathFinalText = null;

        String orgnizationName = null;
        // A selected business unit name takes precedence over the organization name in the
        // breadcrumb path.
        String buName = NavigationHelper.getSelectedBusinessUnitName(req);
        if (buName != null && !buName.equals(""))
            orgnizationName = buName;
        else
            orgnizationName = NavigationHelper.getSelectedOrganizationName(req);
        pathText = Path.getPath(labels, pathText, orgnizationName);

        // Whenever a context is present, the final breadcrumb reads system role management
        // followed by the add label. Without a context it reads MENU.
        if (uiContext != null) {
            String systemRoleManagement = labels.getMessage(SYSTEMROLE_KEY);
            String addFPath = labels.getMessage(ADD_SYSTEMROLE_ALT);
            pathFinalText = Path.getPath(labels, systemRoleManagement, addFPath);
        } else
            pathFinalText = "MENU";

        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path", unescapePercent20(pathText));
        sb.append(path.toString());
        Tag pathFinal = new Tag("finalPath", unescapePercent20(pathFinalText));
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());
        // End for Head
        sb.append(head.close());

        // Start for Body
        Tag body = new Tag("body");
        body.addAttribute(NAME, "body");
        body.addAttribute("action", SYSTEMROLE_ADD_URL);
        sb.append(body.open());
        Tag cue = new Tag("cue", messages.getMessage(SYSTEMROLE_ADD_CUE_KEY));
        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(), req, "ORG_SYSROLES_ADD"));

        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        String orgDN = null;
        String buDN = null;
        // A NavigationException is ignored. Both DNs then stay null, and the rights lookup below
        // falls through to an empty map.
        try {
            orgDN = NavigationHelper.getSelectedOrganization(req);
            buDN = NavigationHelper.getSelectedBusinessUnit(req);
        } catch (NavigationException ne) {
        }
        DistinguishedName userDN = new DistinguishedName(userAuthInfo.getUserDN());
        // Attribute rights are computed once and cached in the session under ATTR_RIGHTS_MAPS.
        // Later add or detail screens in the same session reuse whatever map was stored first,
        // even if it was computed for a different parent or role.
        Map attrRights = (Map) session.getAttribute(ATTR_RIGHTS_MAPS);
        if (attrRights == null) {
            // The business unit is checked first, so a selected business unit is the parent whose
            // rights apply. The organization is used only when no business unit is selected, and
            // an empty map is used when neither is set.
            if (buDN != null && buDN.length() != 0) {
                attrRights = getAttrRightsForModify(session, new DistinguishedName(buDN), null);
            } else if (orgDN != null && orgDN.length() != 0) {
                attrRights = getAttrRightsForModify(session, new DistinguishedName(orgDN), null);
            } else {
                attrRights = new HashMap(0);
            }

            session.setAttribute(ATTR_RIGHTS_MAPS, attrRights);
        }

        boolean isNameAllow = false;
        boolean isDescAllow = false;
        boolean isCatAllow = false;

        // Each flag is set from write permission on one directory attribute: errolename for the
        // name, description for the description and ersystemrolecategory for the category. Each
        // flag decides whether its field is editable or hidden.
        if (Helper.isWriteAllow(attrRights, "errolename"))
            isNameAllow = true;
        if (Helper.isWriteAllow(attrRights, "description"))
            isDescAllow = true;
        if (Helper.isWriteAllow(attrRights, "ersystemrolecategory"))
            isCatAllow = true;

        // Start for Form
        Tag form = new Tag("form");
        form.addAttribute(SUBMITBUTTON, FALSE);
        form.addAttribute(NO_RESET, FALSE);
        sb.append(form.open());
        // The Continue and Reset buttons appear only when at least one field is writable. The
        // Cancel button below is always drawn, so a user with no write rights can still leave the
        // page.
        if (isNameAllow || isDescAllow || isCatAllow) {
            // Start for Continue Button
            Tag buttonContinue = new Tag("button");
            sb.append(buttonContinue.open());
            Tag url1 = new Tag("url", SYSTEMROLE_ADD_URL);
            sb.append(url1.toString());
            Tag alt1 = new Tag("alt", messages.getMessage(ADD_SYSTEMROLE_ALT));
            sb.append(alt1.toString());
            Tag image1 = new Tag("image", SUBMIT_IMAGE);
            sb.append(image1.toString());
            Tag command1 = new Tag("command", "addSystemRole");
            sb.append(command1.toString());
            sb.append(buttonContinue.close());
            // End for Continue Button
            // Start for Reset Button
            Tag buttonReset = new Tag("button");
            sb.append(buttonReset.open());

            Tag url2 = new Tag("url", "javascript:document.forms['body'].reset()");
            sb.append(url2.toString());
            Tag alt2 = new Tag("alt", messages.getMessage("provisioningPolicyButtonResetAltCue"));
            sb.append(alt2.toString());
            Tag image2 = new Tag("image", "buttonreset");
            sb.append(image2.toString());
            sb.append(buttonReset.close());
            // End for Reset Button
        }

        // Start for Cancel Button
        String cancelHref = "javascript:abort(document.forms['body'],'system_role_list')";
        Tag buttonCancel = new Tag("button");
        sb.append(buttonCancel.open());
        Tag url3 = new Tag("url", cancelHref);
        sb.append(url3.toString());
        Tag alt3 = new Tag("alt", messages.getMessage("provisioningPolicyButtonCancelAltCue"));
        sb.append(alt3.toString());
        Tag image3 = new Tag("image", "buttoncancel");
        sb.append(image3.toString());
        sb.append(buttonCancel.close());

        // End for Cancel Button
        Input hiddenField1 = new Input("hidden", "formPresent", "true");
        sb.append(hiddenField1.toString());
        // Start for General Info Table
        Tag formElement = null;
        Tag input = null;
        // Start for Output of roleName
        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(ROLENAME));
        formElement.addAttribute("required", TRUE);
        sb.append(formElement.open());

        // A missing write right does not remove the role name input. It becomes a hidden input
        // with the same name, so the field is still posted, empty. The limits are 58 visible
        // characters and a maximum of 240.
        input = new Tag("input");
        input.addAttribute(NAME, SYSTEMROLE);
        if (isNameAllow) {
            input.addAttribute("type", "text");
        } else {
            input.addAttribute("type", HIDDEN);
        }
        input.addAttribute("size", "58");
        input.addAttribute("maxlength", "240");
        sb.append(input.open(true));
        sb.append(formElement.close());
        // End for output of roleName
        // Start for output of Description
        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(DESCRIPTION));
        sb.append(formElement.open());
        // Without write rights, the description becomes a hidden input with a null value in place
        // of the textarea, so the form keeps the same set of field names.
        if (isDescAllow) {
            Tag textArea = new Tag("textarea", "");
            textArea.addAttribute(NAME, DESCRIPTION);
            textArea.addAttribute("rows", "2");
            textArea.addAttribute("cols", "50");
            sb.append(textArea.toString());
        } else {
            Input descTag = new Input(HIDDEN, DESCRIPTION, null);
            sb.append(descTag.toString());
        }

        sb.append(formElement.close());
        // End for output of description
        // Start for output of orgTree access
        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(OPTACC));
        sb.append(formElement.open());
        // With write rights, the category is a checkbox whose value is SUPERVISOR, and the orgTree
        // label is added beside it. Without them, it is a hidden input with no value attribute.
        Tag input3 = new Tag("input");
        if (isCatAllow) {
            input3.addAttribute("type", "checkbox");
            input3.addAttribute("value", SUPERVISOR);
        } else {
            input3.addAttribute("type", HIDDEN);
        }
        input3.addAttribute(NAME, CATEGORY);
        sb.append(input3.toString());
        if (isCatAllow) {
            Tag quote = new Tag("quote");
            sb.append(quote.open());
            sb.append(labels.getMessage(ORGTREE));
            sb.append(quote.close());
        }
        sb.append(formElement.close());
        // The hidden systemMessage field carries the resolved DATA_MISSING label text for the page
        // script.
        Tag input4 = new Tag("input");
        input4.addAttribute("type", HIDDEN);
        input4.addAttribute(NAME, SYSTEMMESSAGE);
        input4.addAttribute("value", labels.getMessage(VALID));
        sb.append(input4.toString());
        sb.append(form.close());
        // End for Body
        sb.append(body.close());
        // End for page
        sb.append(page.close());
        return sb.toString();
    }

    /**
     * Returns the detail view for the System Role detail screen.
     *
     * @param req
     * @throws ServletException
     * @throws IOException
     */
    private String createRoleDetailScreen(HttpServletRequest req) throws ServletException, IOException {

        HttpSession session = req.getSession(false);
        String admin = (String) session.getAttribute(ADMIN);
        String uiContext = UIContext.getUIContext(req);

        // In the search context and in the default case the abort returns to system_role_list.
        // When the admin flag is set it returns to service_profiles_servlet.
        if (uiContext.equals("search")) {
            String abortURL = "search?command=GetPage&amp;category=SystemRole";
            setAbortURL(req, "system_role_list");
        } else if (admin != null) {
            setAbortURL(req, "service_profiles_servlet");
        } else {
            setAbortURL(req, "system_role_list");
        }

        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        // A missing DN, or the literal value self, means the role stored in the session by the
        // last user list screen or admin list screen.
        String systemRoleDN = req.getParameter(TARGET_DN);
        if (systemRoleDN == null || systemRoleDN.equals(SELF)) {
            systemRoleDN = (String) session.getAttribute("systemRoleDN");

        }
        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        DistinguishedName userDN;
        SystemRole sysRoleInfo = null;
        try {
            // The role is read with the login subject stored in the session. Any failure,
            // including a missing DN, is rethrown as a ServletException that carries only the
            // message.
            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute("subject");
            sysRoleInfo = new SystemRoleMO(platform, subject, new DistinguishedName(systemRoleDN)).getData();
        } catch (Exception e) {
            throw new ServletException(e.getMessage());
        }

        userDN = new DistinguishedName(userAuthInfo.getUserDN());
        // Rights are computed here only when the session has none cached yet; the lookup is keyed
        // on the role DN with a null parent.
        Map attrRights = (Map) session.getAttribute(ATTR_RIGHTS_MAPS);
        if (attrRights == null) {
            attrRights = getAttrRightsForModify(session, null, new DistinguishedName(systemRoleDN));
            session.setAttribute(ATTR_RIGHTS_MAPS, attrRights);
        }

        StringBuffer sb = new StringBuffer("");
        // Start for page
        Tag page = new Tag("page");
        page.addAttribute(NAME, SERVLET);
        page.addAttribute("UIContext", "configuration");
        sb.append(page.open());

        // Start for head
        Tag head = new Tag("head");
        sb.append(head.open());
        String pathText = null;
        String pathFinalText = null;

        if (uiContext != null) {
            String org = null;
            // In the search and myEnrole contexts there is no organization in the breadcrumb.
            // Elsewhere a business unit name takes precedence over the organization name.
            if (!uiContext.equals("search") && !uiContext.equals("myEnrole")) {
                String buName = NavigationHelper.getSelectedBusinessUnitName(req);
                if (buName != null && !buName.equals(""))
                    org = buName;
                else
                    org = NavigationHelper.getSelectedOrganizationName(req);
            }
            String systemRoleManagement = labels.getMessage(SYSTEMROLE_KEY);
            if (org == null) {
                pathText = Path.getPath(labels, UIContext.getPathBase(req), systemRoleManagement);
            } else {
                pathText = Path.getPath(labels, UIContext.getPathBase(req), org, systemRoleManagement);
            }
            String sRoleName = sysRoleInfo.getName();

            // A role whose name equals its own DN, compared ignoring case, shows an empty final
            // breadcrumb rather than repeating the DN.
            if (sRoleName.equalsIgnoreCase(systemRoleDN))
                pathFinalText = "";
            else
                pathFinalText = sRoleName;

            // The configuration context replaces the whole breadcrumb with the base path and the
            // sysAdmin label, discarding the organization and role name built above.
            if (uiContext.equals("configuration")) {
                pathText = UIContext.getPathBase(req);
                pathFinalText = labels.getMessage("sysAdmin");
            }
        } else {
            pathText = UIContext.getPathBase(req);
            pathFinalText = "MENU";
        }
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path", unescapePercent20(pathText));
        sb.append(path.toString());
        // The role name comes from stored data, so special characters are escaped before it is
        // placed in the finalPath element.
        Tag pathFinal = new Tag("finalPath", unescapePercent20(TextUtility.escapeSpecialCharacters(pathFinalText)));
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());
        // end for head
        sb.append(head.close());
        // Start for Body
        Tag body = new Tag("body");
        body.addAttribute(NAME, "body");
        body.addAttribute(ON_LOAD, ON_LOAD_JS);
        sb.append(body.open());

        // Outputs the Cue
        // output tab outputs
        Tag configForm = null;
        Tag cue = null;
        // In configuration, the page is wrapped in configuration tab 2 and an outer form, and the
        // detail cue and help icon are emitted here. Setting cue makes the block below skip its
        // own cue.
        if (uiContext.equals("configuration")) {
            sb.append(ConfigurationTabs.getXML(req, 2));
            cue = new Tag("cue", messages.getMessage(SYSTEMROLE_DETAIL_CUE_KEY));
            sb.append(cue.toString());
            sb.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(), req,
                    "CONFIGURATION_ADMINISTRATORS_ROLEDETAILTAB"));
            // Start for Form
            configForm = new Tag("form");
            configForm.addAttribute(SUBMITBUTTON, FALSE);
            configForm.addAttribute(NO_RESET, TRUE);
            sb.append(configForm.open());

        }

        // SystemRoleTabs index 1 selects the detail tab; the user list screens pass 0. It must be
        // closed by getCloseTabsXML before the outer configuration wrapper is closed.
        sb.append(SystemRoleTabs.getXML(req, 1));
        if (cue == null) {
            cue = new Tag("cue", messages.getMessage(SYSTEMROLE_DETAIL_CUE_KEY));
            sb.append(cue.toString());
            sb.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(), req,
                    "ORG_SYSROLES_MODIFY_ROLEDETAIL"));
        }
        // Start for Form
        Tag sysRoleForm = new Tag("form");
        sysRoleForm.addAttribute(SUBMITBUTTON, FALSE);
        sysRoleForm.addAttribute(NO_RESET, TRUE);
        sb.append(sysRoleForm.open());
        boolean isDescAllow = false;
        boolean isCatAllow = false;

        if (Helper.isWriteAllow(attrRights, "description"))
            isDescAllow = true;
        if (Helper.isWriteAllow(attrRights, "ersystemrolecategory"))
            isCatAllow = true;
        // Start for General Info Table
        Tag list = new Tag("list");
        list.addAttribute("dataCols", "2");
        sb.append(list.open());
        Tag header = new Tag("listHeader");
        sb.append(header.open());
        // The submit button appears only when description or category is writable, because the
        // role name is never editable on this screen.
        if (isDescAllow || isCatAllow) {
            // Start for Continue Button
            Tag buttonContinue = new Tag("button");
            sb.append(buttonContinue.open());
            Tag url1 = new Tag("url", SYSTEMROLE_MOD_URL);
            sb.append(url1.toString());
            Tag alt1 = new Tag("alt", messages.getMessage(MODIFY_SYSTEMROLE_ALT));
            sb.append(alt1.toString());
            Tag image1 = new Tag("image", SUBMIT_IMAGE);
            sb.append(image1.toString());
            Tag command1 = new Tag("command", "modifySysRole");
            sb.append(command1.toString());
            sb.append(buttonContinue.close());
            // End for Continue Button

        }
        sb.append(header.close());
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());
        // The hidden message input starts empty, and the onload handler displayMessage reads it
        // when the page loads.
        Input messageHiddenInput = new Input(HIDDEN, MESSAGE, "");
        sb.append(messageHiddenInput.toString());
        Input hiddenField1 = new Input("hidden", "formPresent", "true");
        sb.append(hiddenField1.toString());
        // Start for Attribute Row of roleName
        Tag row = new Tag("row");
        sb.append(row.open());
        Tag column1 = new Tag("data");
        sb.append(column1.open());
        sb.append(labels.getMessage(ROLENAME));
        sb.append(column1.close());
        Tag column2 = new Tag("data");
        sb.append(column2.open());
        String sysRoleName = sysRoleInfo.getName();

        // The name is left blank when it equals the DN. Otherwise it is shown only when rights
        // allow reading or writing errolename; with neither right the cell stays empty.
        if (sysRoleName.equals(systemRoleDN))
            sb.append("");
        else if (Helper.isReadAllow(attrRights, "errolename") || Helper.isWriteAllow(attrRights, "errolename"))
            sb.append(TextUtility.escapeSpecialCharacters(sysRoleName));

        sb.append(column2.close());
        // End for Attribute Row of roleName
        sb.append(row.close());
        // Start for Attribute Row of Description
        Tag row1 = new Tag("row");
        sb.append(row1.open());
        Tag column3 = new Tag("data");
        sb.append(column3.open());
        sb.append(labels.getMessage(DESCRIPTION));
        sb.append(column3.close());
        Tag column4 = new Tag("data");
        sb.append(column4.open());
        String description = sysRoleInfo.getDescription();
        // Without write rights the description is printed as escaped text. With them, the escaped
        // text goes both into the textarea body and into its value attribute.
        if (!isDescAllow) {

            sb.append(TextUtility.escapeSpecialCharacters(description));
        } else {
            Tag textArea = new Tag("textarea", TextUtility.escapeSpecialCharacters(description));
            textArea.addAttribute(NAME, DESCRIPTION);
            textArea.addAttribute("rows", "2");
            textArea.addAttribute("cols", "50");
            textArea.addAttribute("value", TextUtility.escapeSpecialCharacters(description));
            sb.append(textArea.toString());
        }
        // The hidden tabselected field has no value. The page script is what sets it when the form
        // is submitted.
        Input hiddenField = new Input(HIDDEN, "tabselected", null);
        sb.append(hiddenField.toString());
        Tag input2 = new Tag("input");
        input2.addAttribute("type", HIDDEN);
        input2.addAttribute(NAME, SYSTEMMESSAGE);
        input2.addAttribute("value", VALID);
        sb.append(input2.toString());

        sb.append(column4.close());
        // End for Attribute Row of Description
        sb.append(row1.close());
        // The category row is shown only for ordinary roles. When the admin flag is set, a hidden
        // category input with value "3" is posted instead and no checkbox is drawn.
        if (admin == null) {
            Tag row2 = new Tag("row");
            sb.append(row2.open());
            Tag column5 = new Tag("data");
            sb.append(column5.open());
            sb.append(labels.getMessage(OPTACC));
            sb.append(column5.close());
            Tag column6 = new Tag("data");
            sb.append(column6.open());
            int category = sysRoleInfo.getCategory();
            Tag input3 = new Tag("input");
            if (isCatAllow) {
                input3.addAttribute("type", "checkbox");
                input3.addAttribute(NAME, CATEGORY);
                input3.addAttribute("value", SUPERVISOR);
                SystemRole role = sysRoleInfo;
                // Category 2 pre-checks the box. Its posted value is SUPERVISOR ("2"), so
                // submitting unchanged keeps the same category.
                if (category == 2) {
                    input3.addAttribute("checked", "true");
                }
                sb.append(input3.toString());
                sb.append(labels.getMessage(ORGTREE));
            } else {
                SystemRole role = sysRoleInfo;
                // Read-only view: the orgTree label appears only for category 2; any other
                // category leaves the cell empty.
                if (category == 2) {
                    sb.append(labels.getMessage(ORGTREE));
                }
            }
            sb.append(column6.close());
            sb.append(row2.close());
        } else {
            Tag input3 = new Tag("input");
            input3.addAttribute("type", HIDDEN);
            input3.addAttribute(NAME, CATEGORY);
            input3.addAttribute("value", "3");
            sb.append(input3.toString());
        }
        sb.append(listBody.close());
        sb.append(list.close());
        sb.append(sysRoleForm.close());
        // The wrappers close in reverse order of opening. configForm is non-null exactly when the
        // context is configuration, which is the same test used before closing it, so the close
        // call has an object to work on.
        sb.append(SystemRoleTabs.getCloseTabsXML());
        if (UIContext.getUIContext(req).equals("configuration")) {
            sb.append(configForm.close());
            sb.append(ConfigurationTabs.getCloseTabsXML());
        }
        // End for Body
        sb.append(body.close());
        // End for page
        sb.append(page.close());
        return sb.toString();
    }

    /**
     * Returns the creation view for deleting an existing System Role.
     *
     * @param req
     * @param res
     * @throws ServletException
     * @throws IOException
     */
    private String createDeleteSystemRoleScreen(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        SystemRole systemRoleInfo = null;
        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        // The abort always returns to the role list, whatever the context.
        setAbortURL(req, "system_role_list");
        StringBuffer sb = new StringBuffer("");
        Tag page = new Tag("page");
        page.addAttribute(NAME, SERVLET);
        page.addAttribute("UIContext", "configuration");
        sb.append(page.open());
        // Start for Head
        Tag head = new Tag("head");
        sb.append(head.open());
        String pathText = null;
        String uiContext = UIContext.getUIContext(req);
        String pathFinalText = null;
        HttpSession session = req.getSession(false);
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        // The breadcrumb is built the same way as on the detail screen, except that the final part
        // is the delete label instead of the role name.
        if (uiContext != null) {
            String org = null;
            if (!uiContext.equals("search") && !uiContext.equals("myEnrole")) {
                String buName = NavigationHelper.getSelectedBusinessUnitName(req);
                if (buName != null && !buName.equals(""))
                    org = buName;
                else
                    org = NavigationHelper.getSelectedOrganizationName(req);
            }

            String systemRoleManagement = labels.getMessage(SYSTEMROLE_KEY);
            if (org == null)
                pathText = Path.getPath(labels, UIContext.getPathBase(req), systemRoleManagement);
            else
                pathText = Path.getPath(labels, UIContext.getPathBase(req), org, systemRoleManagement);
            pathFinalText = messages.getMessage(DELETE_SYSTEMROLE_ALT);
        } else {
            pathText = UIContext.getPathBase(req);
            pathFinalText = "MENU";
        }
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path", unescapePercent20(pathText));
        sb.append(path.toString());
        Tag pathFinal = new Tag("finalPath", unescapePercent20(TextUtility.escapeSpecialCharacters(pathFinalText)));
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());

        // End for head
        sb.append(head.close());

        // Start for Body
        Tag body = new Tag("body");
        body.addAttribute(ON_LOAD, ON_LOAD_JS);
        body.addAttribute(NAME, NAME);
        sb.append(body.open());
        // Outputs the Cue
        Tag cue = new Tag("cue", messages.getMessage(SYSTEMROLE_DELETE_CUE_KEY));
        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(), req, "ORG_SYSROLES_DELETE"));

        // Start for list
        Tag list = new Tag(LIST);
        list.addAttribute("dataCols", DATA_COLS);
        sb.append(list.open());
        // Start for List Header
        Tag header = new Tag("listHeader", LISTHEADER);
        sb.append(header.open());
        // Start for Delete Button
        Tag submitDel = new Tag("button");
        sb.append(submitDel.open());
        // The delete button posts operation delete to system_role_control, which receives the
        // roles still held in the multi-select selection.
        Tag url1 = new Tag("url", SYSTEMROLE_DELETE_URL);
        sb.append(url1.toString());
        Tag alt1 = new Tag("alt", messages.getMessage(DELETE_SYSTEMROLE_ALT));
        sb.append(alt1.toString());
        Tag image1 = new Tag("image", SUBMIT_IMAGE);
        sb.append(image1.toString());
        Tag command1 = new Tag("command", LIST_NAME);
        sb.append(command1.toString());
        sb.append(submitDel.close());
        // end for Delete Button
        // Start for System Role Name column
        String nameLabel = labels.getMessage(ROLENAME);
        Tag colHeader2 = new Tag("colHeader", nameLabel);
        sb.append(colHeader2.toString());
        // End for System Role Name
        sb.append(header.close());
        // End for List Header
        // Start for List Body
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());

        // One row is drawn per selected DN across all pages. Each role is loaded separately, so a
        // single failed load aborts the whole page with a ServletException.
        Object[] systemRoles = MultiSelectUtility.getTotalSelection(req, LIST_NAME);
        for (int i = 0; i < systemRoles.length; i++) {
            Tag row = new Tag("row");
            sb.append(row.open());
            Tag column1 = new Tag("data");
            sb.append(column1.open());
            Tag a = new Tag("a");
            try {
                PlatformContext platform = ITIMPlatformContext.getInstance();
                Subject subject = (Subject) session.getAttribute("subject");
                systemRoleInfo = new SystemRoleMO(platform, subject, new DistinguishedName((String) systemRoles[i]))
                        .getData();
            } catch (Exception e) {
                throw new ServletException(e.getMessage());
            }
            // The escaped role name is wrapped in an a element that has no attributes.
            sb.append(new StringBuffer().append(a.open()).append(
                    TextUtility.escapeSpecialCharacters(systemRoleInfo.getName())).append(a.close()).toString());
            sb.append(column1.close());
            sb.append(row.close());
        }
        // End for List Body
        sb.append(listBody.close());
        // End for List
        sb.append(list.close());
        // End for Body
        sb.append(body.close());
        // End for Page
        sb.append(page.close());
        return sb.toString();
    }

    /**
     * Returns the creation view for listing System Users in a System Role.
     *
     * @param req
     * @throws ServletException
     * @throws IOException
     */
    private String createUserListScreen(HttpServletRequest req) throws ServletException, IOException {

        HttpSession session = req.getSession(false);
        String admin = (String) session.getAttribute(ADMIN);

        // The abort URL follows the same three cases as the detail screen: the search context and
        // the default go to system_role_list, and the admin flag goes to service_profiles_servlet.
        if (UIContext.getUIContext(req).equals("search")) {
            String abortURL = "search?command=GetPage&amp;category=SystemRole";
            setAbortURL(req, "system_role_list");
        } else if (admin != null) {
            setAbortURL(req, "service_profiles_servlet");
        } else {
            setAbortURL(req, "system_role_list");
        }

        // The role DN is taken from the request when it is non-empty, otherwise from the session.
        // It is written back so that paging requests, the detail tab and the removal confirmation
        // all see the same role.
        String systemRoleDN = req.getParameter(TARGET_DN);
        if (systemRoleDN == null || systemRoleDN.length() < 1) {
            systemRoleDN = (String) session.getAttribute("systemRoleDN");
        }
        session.setAttribute("systemRoleDN", systemRoleDN);
        getUserAuthInfo(req);

        SystemRole sysRoleInfo = null;
        try {
            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute("subject");
            sysRoleInfo = new SystemRoleMO(platform, subject, new DistinguishedName(systemRoleDN)).getData();
        } catch (Exception e) {
            throw new ServletException(e.getMessage());
        }
        // The member list is either the first page of a new search or the page named in the
        // request; see getUserInfoCollection.
        Collection systemUserInfos = getUserInfoCollection(req, systemRoleDN);

        StringBuffer sb = new StringBuffer("");
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        // Start for page
        Tag page = new Tag("page");
        page.addAttribute(NAME, SERVLET);
        page.addAttribute("UIContext", "configuration");
        sb.append(page.open());
        // Start for head
        Tag head = new Tag("head");
        sb.append(head.open());
        String pathText = null;
        String uiContext = UIContext.getUIContext(req);
        String pathFinalText = null;

        if (uiContext != null) {
            String org = null;
            if (!uiContext.equals("search") && !uiContext.equals("myEnrole")) {
                String buName = NavigationHelper.getSelectedBusinessUnitName(req);
                if (buName != null && !buName.equals(""))
                    org = buName;
                else
                    org = NavigationHelper.getSelectedOrganizationName(req);
            }

            String systemRoleManagement = labels.getMessage(SYSTEMROLE_KEY);
            if (org == null)
                pathText = Path.getPath(labels, UIContext.getPathBase(req), systemRoleManagement);
            else
                pathText = Path.getPath(labels, UIContext.getPathBase(req), org, systemRoleManagement);

            // The final breadcrumb is the role name only when it differs from the DN. Otherwise it
            // stays null.
            if (!systemRoleDN.equals(sysRoleInfo.getName()))
                pathFinalText = sysRoleInfo.getName();
        } else {
            pathText = UIContext.getPathBase(req);
            pathFinalText = "MENU";
        }
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path", unescapePercent20(pathText));
        sb.append(path.toString());
        Tag pathFinal = new Tag("finalPath", unescapePercent20(TextUtility.escapeSpecialCharacters(pathFinalText)));
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());

        // End for head
        sb.append(head.close());
        // Start for body
        Tag body = new Tag("body");
        body.addAttribute(NAME, NAME);
        body.addAttribute(ON_LOAD, ON_LOAD_JS);
        sb.append(body.open());
        // output tab outputs
        Tag configForm = null;
        // In configuration this page sits inside configuration tab 2 and an outer form, which are
        // closed near the end of the method.
        if (UIContext.getUIContext(req).equals("configuration")) {
            sb.append(ConfigurationTabs.getXML(req, 2));
            // Start for Form
            configForm = new Tag("form");
            configForm.addAttribute(SUBMITBUTTON, FALSE);
            configForm.addAttribute(NO_RESET, TRUE);
            sb.append(configForm.open());
        }
        sb.append(SystemRoleTabs.getXML(req, 0));
        // Outputs the Cue
        Tag cue = new Tag("cue", messages.getMessage(SYSTEMUSER_LIST_CUE_KEY));
        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(), req,
                "ORG_SYSROLES_MODIFY_USERLIST"));

        // Start for Form
        Tag sysRoleForm = new Tag("form");
        sysRoleForm.addAttribute(SUBMITBUTTON, FALSE);
        sysRoleForm.addAttribute(NO_RESET, TRUE);
        sb.append(sysRoleForm.open());
        // Start for list
        Tag list = new Tag(LIST);
        list.addAttribute("dataCols", DATA_COLS);
        list.addAttribute("actionCols", ACTION_COLS);
        sb.append(list.open());
        // Start for List Header
        Tag header = new Tag("listHeader", LISTHEADER);
        sb.append(header.open());
        // Start for button
        Tag button = new Tag("button");
        sb.append(button.open());

        // The Add button URL embeds the path and the alt text as quoted script arguments. Each is
        // escaped for single quotes and converted to unicode escapes, and then the whole URL is
        // escaped for XML. The resulting call looks like
        // submitSystemRole(document.forms['body'],'system_role_control','addUser','<path>','<alt>').
        String unicodePath = UnicodeUtil.escapeUnicode(escapeSingleQuote(TextUtility.unEscapeSpecialCharacters(pathText)));
        String unicodeFinalPath = UnicodeUtil.escapeUnicode(escapeSingleQuote(pathFinalText));
        String unicodeFinal = UnicodeUtil.escapeUnicode(escapeSingleQuote(messages.getMessage(ADD_SYSTEMUSER_ALT)));
        StringBuffer jsAddBuf = new StringBuffer();
        jsAddBuf.append(JS_SUBMIT_UNIT).append("system_role_control").append("','").append("addUser")
                .append("','");
        String pText = Path.getPath(labels, unicodePath, unicodeFinalPath);
        jsAddBuf.append(pText);
        jsAddBuf.append("','").append(unicodeFinal).append("')");
        Tag url = new Tag("url", TextUtility.escapeSpecialCharacters(jsAddBuf.toString()));
        sb.append(url.toString());
        Tag alt = new Tag("alt", messages.getMessage(ADD_SYSTEMUSER_ALT));
        sb.append(alt.toString()); // writes the alt value of the
        // Add button
        Tag image = new Tag("image", "buttonadd");
        sb.append(image.toString());
        Tag command = new Tag("command", "addUser");
        sb.append(command.toString());
        sb.append(button.close());
        // Start for Delete Button
        if (!systemUserInfos.isEmpty()) {
            Tag buttonDel = new Tag("button");
            sb.append(buttonDel.open());
            Tag url1 = new Tag("url", SYSTEMUSER_DEL_URL);
            sb.append(url1.toString());
            Tag alt1 = new Tag("alt", messages.getMessage(DELETE_SYSTEMUSER_ALT));
            sb.append(alt1.toString());
            Tag image1 = new Tag("image", REMOVEBUTTON);
            sb.append(image1.toString());
            Tag command1 = new Tag("command", LIST_NAME);
            sb.append(command1.toString());
            sb.append(buttonDel.close());
        }
        // End for Delete Button
        Tag colHeader0 = new Tag("colHeader");
        sb.append(colHeader0.toString());
        Tag colHeader2 = new Tag("colHeader", labels.getMessage(USERID));
        sb.append(colHeader2.toString());
        Tag colHeader3 = new Tag("colHeader", labels.getMessage(USERNAME));
        sb.append(colHeader3.toString());
        // End for List Header
        sb.append(header.close());
        // Start for List Body
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());
        String errorMsg = ""; // Default message is empty string
        // pick up message from request
        String messageId = (String) req.getAttribute("operation_not_allowed");
        if (messageId == null || messageId.equals("")) {
            messageId = req.getParameter(MESSAGE_ID);
        }

        if (messageId != null) {
            errorMsg = I18NMessage.getMessage(locale, "tmsMessages", messageId, null);
        }
        Input messageHiddenInput = new Input(HIDDEN, MESSAGE, errorMsg);
        sb.append(messageHiddenInput.toString());
        Input hiddenField1 = new Input("hidden", "formPresent", "true");
        sb.append(hiddenField1.toString());
        Tag checkbBoxMsg = new Tag("input");
        checkbBoxMsg.addAttribute("type", HIDDEN);
        checkbBoxMsg.addAttribute(NAME, "checkboxMessage");
        checkbBoxMsg.addAttribute("value", messages.getMessage("noCheckboxChecked"));
        sb.append(checkbBoxMsg.close());

        // The cancel_url hidden field holds a script call that aborts back to system_role_disp.
        StringBuffer jsCancelBuf = new StringBuffer();
        jsCancelBuf.append(JS_CANCEL).append("system_role_disp").append("')");

        Tag cancelURL = new Tag("input");
        cancelURL.addAttribute("type", HIDDEN);
        cancelURL.addAttribute(NAME, "cancel_url");

        cancelURL.addAttribute("value", TextUtility.escapeSpecialCharacters(jsCancelBuf.toString()));
        sb.append(cancelURL.close());

        // The dn-to-id map starts empty for a new listing, but on later pages it continues the map
        // from the session. This way, ids ticked on earlier pages stay resolvable on the
        // confirmation page.
        Map userDN_NameHash = new HashMap();
        // add the current page's selection to the internal list
        MultiSelectUtility.addCurrentPageSelection(req, LIST_NAME);
        // determine the page to be viewed
        int currentPage = SearchUtility.getRequestedPageNo(req);
        // if no valid page was requested, start over on the first page
        if (currentPage < 1) {
            // clear the session selection
            MultiSelectUtility.removeFromSession(req, LIST_NAME);
            currentPage = 1;
        } else {
            userDN_NameHash = (Map) session.getAttribute(USER_LIST_DN_NAME_HASHMAP);
        }

        Tag pageNo = new Tag("input");
        pageNo.addAttribute("type", HIDDEN);
        pageNo.addAttribute(NAME, "multiSelectPageNo");
        pageNo.addAttribute("value", Integer.toString(currentPage));
        sb.append(pageNo.toString());

        // The DNs previously ticked on this page are collected so that the rows can be drawn with
        // their checkboxes already checked.
        String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req, LIST_NAME, currentPage);

        Collection currentPageSelection = new Vector();
        if (currentPageSelectionArray != null) {
            for (int i = 0; i < currentPageSelectionArray.length; i++) {
                currentPageSelection.add(currentPageSelectionArray[i]);
            }
        }
        // one row per system user in the list
        for (Iterator it = systemUserInfos.iterator(); it.hasNext();) {
            SystemUser systemUserInfo = (SystemUser) it.next();

            String dn = systemUserInfo.getDistinguishedName().toString();
            String ownerName = "";
            try {
                PlatformContext platform = ITIMPlatformContext.getInstance();
                Subject subject = (Subject) session.getAttribute("subject");
                // The owner's name needs one backend read per row. Any failure aborts the page
                // with a ServletException.
                SystemUserMO systemUserMO = new SystemUserMO(platform, subject, systemUserInfo.getDistinguishedName());
                ownerName = systemUserMO.getOwner().getData().getName();
            } catch (Exception e) {
                throw new ServletException(e.getMessage());
            }

            String systemUserId = systemUserInfo.getName();

            // Start for row
            Tag row = new Tag("row"); // open the Row tag
            sb.append(row.open());
            // add Action column
            Tag action = new Tag("action");
            sb.append(action.open());
            Tag input = new Tag("input");
            input.addAttribute("type", "checkbox");
            input.addAttribute(NAME, LIST_NAME);
            // The checkbox value is the escaped DN, while the selection check above compares the
            // raw DN string.
            input.addAttribute("value", TextUtility.escapeSpecialCharacters(dn));
            if (currentPageSelection.contains(dn)) {
                input.addAttribute("checked", "true");
            }
            sb.append(input.open(true));
            sb.append(action.close());
            // add User Column
            Tag column1 = new Tag("data", TextUtility.escapeSpecialCharacters(systemUserId));
            sb.append(column1.toString());
            // Add Attribute column
            Tag column2 = new Tag("data", TextUtility.escapeSpecialCharacters(ownerName));
            sb.append(column2.toString());
            sb.append(row.close());// close the row tag
            userDN_NameHash.put(dn, systemUserId);
        }
        session.setAttribute(USER_LIST_DN_NAME_HASHMAP, userDN_NameHash);
        // End for List Body
        sb.append(listBody.close());
        // output the page links
        if (!systemUserInfos.isEmpty() && !UIContext.getUIContext(req).equals("myEnrole")) {
            try {
                sb.append(SearchUtility.getPageLinks(req, SearchUtility.getSearchAuthority(req), "system_role_disp"));
            } catch (CreateException ce) {
                throw new ServletException(ce.getMessage());
            } catch (NamingException ce) {
                throw new ServletException(ce.getMessage());
            }

        }
        sb.append(list.close());
        sb.append(sysRoleForm.close());
        sb.append(SystemRoleTabs.getCloseTabsXML());
        if (UIContext.getUIContext(req).equals("configuration")) {
            sb.append(configForm.close());
            sb.append(ConfigurationTabs.getCloseTabsXML());
        }
        // End for body
        sb.append(body.close());
        // End for page
        sb.append(page.close());
        return sb.toString();
    }

    /**
     * Returns the creation view for listing System Admin Users in the ITIM System.
     *
     * @param req
     * @throws ServletException
     * @throws IOException
     */
    private String createAdminUserListScreen(HttpServletRequest req) throws ServletException, IOException {
        // A caller who is not among the system administrators is shown the notice screen, and the
        // admin role is left out of the session.
        String userDN = getUserDN(req);
        String systemRoleDN = getSystemAdminRoleDN(req);
        if (!isSystemAdmin(req, userDN)) {
            return createEmptySystemUserScreen(req);
        }

        HttpSession session = req.getSession(false);
        // The administrator role DN is stored as the current role so that the detail tab and the
        // removal confirmation work on the administrator role.
        session.setAttribute("systemRoleDN", systemRoleDN);

        StringBuffer sb = new StringBuffer("");

        if (UIContext.getUIContext(req).equals("search")) {
            String abortURL = "search?command=GetPage&amp;category=SystemRole";
            setAbortURL(req, abortURL);
        } else {
            setAbortURL(req, "service_profiles_servlet");
        }

        // The administrator users are copied into a Vector so that rows can be read by index.
        Vector systemUserDNS = new Vector(getSystemAdminUsers(req));

        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        // Start for Page
        Tag page = new Tag("page");
        page.addAttribute(NAME, SERVLET);
        page.addAttribute("UIContext", "configuration");
        sb.append(page.open());
        // Start for Head
        Tag head = new Tag("head");
        sb.append(head.open());
        String pathText = UIContext.getPathBase(req);
        String uiContext = UIContext.getUIContext(req);
        String pathFinalText = null;

        // Outside configuration the path gains the role management label, and the final breadcrumb
        // stays null. In configuration the final breadcrumb is the sysAdmin label. With no context
        // it is MENU.
        if (uiContext != null) {
            String systemRoleManagement = labels.getMessage(SYSTEMROLE_KEY);
            if (!uiContext.equals("configuration"))
                pathText = Path.getPath(labels, pathText, systemRoleManagement);
            else
                pathFinalText = labels.getMessage("sysAdmin");
        } else
            pathFinalText = "MENU";
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path", unescapePercent20(pathText));
        sb.append(path.toString());
        Tag pathFinal = new Tag("finalPath", unescapePercent20(TextUtility.escapeSpecialCharacters(pathFinalText)));
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());
        // End for head
        sb.append(head.close());

        // Start for body
        Tag body = new Tag("body");
        body.addAttribute(NAME, NAME);

        body.addAttribute(ON_LOAD, ON_LOAD_JS);

        sb.append(body.open());

        // output tab outputs
        sb.append(ConfigurationTabs.getXML(req, 2));
        // Outputs the Cue
        Tag cue = new Tag("cue", messages.getMessage(SYSTEMUSER_LIST_CUE_KEY));
        sb.append(cue.toString());

        sb.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(), req,
                "CONFIGURATION_ADMINISTRATORS_USERSTAB_LIST"));

        // Start for Form
        Tag configForm = new Tag("form");
        configForm.addAttribute(SUBMITBUTTON, FALSE);
        configForm.addAttribute(NO_RESET, TRUE);
        sb.append(configForm.open());
        sb.append(SystemRoleTabs.getXML(req, 0));

        // Start for Form
        Tag sysRoleForm = new Tag("form");
        sysRoleForm.addAttribute(SUBMITBUTTON, FALSE);
        sysRoleForm.addAttribute(NO_RESET, TRUE);
        sb.append(sysRoleForm.open());
        // Start for list
        Tag list = new Tag(LIST);
        list.addAttribute("dataCols", DATA_COLS);
        list.addAttribute("actionCols", ACTION_COLS);
        sb.append(list.open());
        // Start for List Header
        Tag header = new Tag("listHeader", LISTHEADER);
        sb.append(header.open());
        // Start for button
        Tag button = new Tag("button");
        sb.append(button.open());

        StringBuffer jsAddBuf = new StringBuffer();
        jsAddBuf.append(JS_SUBMIT_UNIT).append("system_role_control").append("','").append("addUser")
                .append("','");
        // The path and the alt text go through escapeUnicodeInJS before being placed inside the
        // quoted script arguments of the Add URL.
        String pText = Path.getPath(labels, TextUtility.unEscapeSpecialCharacters(pathText), pathFinalText);

        jsAddBuf.append(escapeUnicodeInJS(pText));

        jsAddBuf.append("','").append(escapeUnicodeInJS(messages.getMessage(ADD_SYSTEMUSER_ALT))).append("')");

        Tag url = new Tag("url", TextUtility.escapeSpecialCharacters(jsAddBuf.toString()));

        sb.append(url.toString());
        Tag alt = new Tag("alt", messages.getMessage(ADD_SYSTEMUSER_ALT)); // writes
        // the alt value of the Add button
        sb.append(alt.toString());
        Tag image = new Tag("image", "buttonadd");
        sb.append(image.toString());
        Tag command = new Tag("command", "addUser");
        sb.append(command.toString());
        sb.append(button.close());
        // Start for Delete Button
        if (systemUserDNS.size() > 1) {
            Tag buttonDel = new Tag("button");
            sb.append(buttonDel.open());
            Tag url1 = new Tag("url", SYSTEMUSER_DEL_URL);
            sb.append(url1.toString());
            Tag alt1 = new Tag("alt", labels.getMessage("buttondelete"));
            sb.append(alt1.toString());
            Tag image1 = new Tag("image", REMOVEBUTTON);
            sb.append(image1.toString());
            Tag command1 = new Tag("command", LIST_NAME);
            sb.append(command1.toString());
            sb.append(buttonDel.close());
        }
        // End for Delete Button
        Tag colHeader0 = new Tag("colHeader", "");
        sb.append(colHeader0.toString());
        Tag colHeader2 = new Tag("colHeader", labels.getMessage(USERID));
        sb.append(colHeader2.toString());
        Tag colHeader3 = new Tag("colHeader", labels.getMessage(USERNAME));
        sb.append(colHeader3.toString());
        // End for colHeader3
        sb.append(header.close());
        // End for List Header
        // Start for List Body
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());
        // The admin flag set here tells the detail and member list screens that they are working
        // on the administrator role. service clears it on any request outside configuration.
        session.setAttribute(ADMIN, ADMIN);
        Tag checkBoxMsg = new Tag("input");
        checkBoxMsg.addAttribute("type", HIDDEN);
        checkBoxMsg.addAttribute(NAME, "checkboxMessage");
        checkBoxMsg.addAttribute("value", messages.getMessage("noCheckboxChecked"));
        sb.append(checkBoxMsg.close());
        String errorMsg = ""; // Default message is empty string
        // Only the messageId request parameter is read here; the operation_not_allowed attribute
        // used by the member list is not checked.
        String messageId = req.getParameter(MESSAGE_ID);
        if (messageId != null) {
            errorMsg = I18NMessage.getMessage(locale, "tmsMessages", messageId, null);
        }
        Input messageHiddenInput = new Input(HIDDEN, MESSAGE, errorMsg);
        sb.append(messageHiddenInput.toString());
        StringBuffer jsCancelBuf = new StringBuffer();
        jsCancelBuf.append(JS_CANCEL).append("system_role_disp").append("')");
        Tag cancelURL = new Tag("input");
        cancelURL.addAttribute("type", HIDDEN);
        cancelURL.addAttribute(NAME, "cancel_url");
        cancelURL.addAttribute("value", TextUtility.escapeSpecialCharacters(jsCancelBuf.toString()));
        sb.append(cancelURL.close());
        Map userDN_NameHash = new HashMap();
        for (int i = 0; i < systemUserDNS.size(); i++) {
            // Start for row Header
            SystemUser sysUser = (SystemUser) systemUserDNS.elementAt(i);
            String systemUserDN = sysUser.getDistinguishedName().getAsString();

            getUserAuthInfo(req);
            String ownerName = "";
            String systemUserId = "";
            try {
                PlatformContext platform = ITIMPlatformContext.getInstance();

                Subject subject = (Subject) session.getAttribute("subject");
                // The user id and the owner's name both come from fresh reads of each DN. A
                // failure on any row aborts the page.
                SystemUserMO systemUserMO = new SystemUserMO(platform, subject, new DistinguishedName(systemUserDN));

                ownerName = systemUserMO.getOwner().getData().getName();

                systemUserId = systemUserMO.getData().getName();
            } catch (Exception e) {
                throw new ServletException(e.getMessage());
            }
            Tag row = new Tag("row"); // open the Row tag
            sb.append(row.open());
            // add Action column
            Tag action = new Tag("action");
            sb.append(action.open());
            // no checkbox is offered for the ITIM Manager account
            if (!systemUserId.equalsIgnoreCase("ITIM Manager")) {
                Tag input = new Tag("input");
                input.addAttribute("type", "checkbox");
                input.addAttribute(NAME, LIST_NAME);
                input.addAttribute("value", TextUtility.escapeSpecialCharacters(systemUserDN));
                sb.append(input.open(true));
            }
            sb.append(action.close());
            // add User Column
            Tag column1 = new Tag("data", TextUtility.escapeSpecialCharacters(systemUserId));
            sb.append(column1.toString());
            // Add Attribute column
            Tag column2 = new Tag("data", TextUtility.escapeSpecialCharacters(ownerName));
            sb.append(column2.toString());
            sb.append(row.close());// close the row tag
            // The map is rebuilt from scratch on every visit, because this list is not paged.
            userDN_NameHash.put(systemUserDN, systemUserId);
        }
        // add user name-dn info to session
        session.setAttribute(USER_LIST_DN_NAME_HASHMAP, userDN_NameHash);

        // End for List Body
        sb.append(listBody.close());
        sb.append(list.close());
        sb.append(sysRoleForm.close());
        sb.append(SystemRoleTabs.getCloseTabsXML());
        // output tab outputs
        sb.append(configForm.close());
        sb.append(ConfigurationTabs.getCloseTabsXML());
        // End for body
        sb.append(body.close());
        // End for page
        sb.append(page.close());
        return sb.toString();

    }

    /**
     * Returns the view shown when the current user is not a system administrator.
     *
     * @param req
     * @throws ServletException
     * @throws IOException
     */
    private String createEmptySystemUserScreen(HttpServletRequest req) throws ServletException, IOException {

        // Outside the search context the abort is a step back in browser history, matching the
        // Back button below.
        if (UIContext.getUIContext(req).equals("search")) {
            String abortURL = "search?command=GetPage&amp;category=SystemRole";
            setAbortURL(req, abortURL);
        } else {
            setAbortURL(req, "history.go(-1)");
        }
        StringBuffer sb = new StringBuffer("");

        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        // Start for Page
        Tag page = new Tag("page");
        page.addAttribute(NAME, SERVLET);
        page.addAttribute("UIContext", "configuration");
        sb.append(page.open());
        // Start for Head
        Tag head = new Tag("head");
        sb.append(head.open());
        String pathText = UIContext.getPathBase(req);
        String uiContext = UIContext.getUIContext(req);
        String pathFinalText = null;

        // Only the breadcrumb base and role management label are shown. The final breadcrumb is
        // MENU only when there is no context.
        if (uiContext != null) {
            String systemRoleManagement = labels.getMessage(SYSTEMROLE_KEY);
            pathText = Path.getPath(labels, pathText, systemRoleManagement);
        } else
            pathFinalText = "MENU";
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path", unescapePercent20(pathText));
        sb.append(path.toString());
        Tag pathFinal = new Tag("finalPath", unescapePercent20(TextUtility.escapeSpecialCharacters(pathFinalText)));
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());
        // End for head
        sb.append(head.close());
        // Start for body
        Tag body = new Tag("body");
        body.addAttribute(NAME, NAME);
        sb.append(body.open());
        // output tab outputs
        sb.append(ConfigurationTabs.getXML(req, 2));
        // Start for Form
        Tag configForm = new Tag("form");
        configForm.addAttribute(SUBMITBUTTON, FALSE);
        configForm.addAttribute(NO_RESET, TRUE);
        sb.append(configForm.open());
        Tag cue = new Tag("cue", messages.getMessage(NOSYSTEMADMIN_LIST_CUE_KEY));
        sb.append(cue.toString());
        Tag list = new Tag(LIST);
        list.addAttribute("dataCols", DATA_COLS);
        sb.append(list.open());
        Tag listHeader = new Tag("listHeader");
        // noAbort on the list header suppresses the page's abort control, leaving the Back button
        // as the only way out.
        listHeader.addAttribute("noAbort", TRUE);
        sb.append(listHeader.open());
        Button backButton = new Button("javascript:history.go(-1)", "Not a system administrator", "buttonback");
        sb.append(backButton.toString());
        sb.append(listHeader.close());
        sb.append(list.close());
        sb.append(configForm.close());
        sb.append(ConfigurationTabs.getCloseTabsXML());
        // End for Body
        sb.append(body.close());
        // End for Page
        sb.append(page.close());

        return sb.toString();
    }

    private String createUserListConfirmPage(HttpServletRequest req) throws ServletException, IOException {
        HttpSession session = req.getSession(false);
        // Cancelling returns to this servlet with the userList tab index.
        setAbortURL(req, "system_role_disp?tab_index=userList");
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        // The confirm button posts operation deleteuser to system_role_control.
        StringBuffer jsBuf = new StringBuffer();
        jsBuf.append(JS_SUBMIT_UNIT).append("system_role_control").append("','").append("deleteuser")
                .append("')");

        // The role DN is resolved the same way as in the member list: from the request parameter
        // first, then from the session.
        String systemRoleDN = req.getParameter(TARGET_DN);
        if (systemRoleDN == null || systemRoleDN.length() < 1) {
            systemRoleDN = (String) session.getAttribute("systemRoleDN");
        }
        getUserAuthInfo(req);

        SystemRole sysRoleInfo = null;
        try {
            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute("subject");

            sysRoleInfo = new SystemRoleMO(platform, subject, new DistinguishedName(systemRoleDN)).getData();
        } catch (Exception e) {
            throw new ServletException(e.getMessage());
        }

        StringBuffer sb = new StringBuffer("");

        // Start for Page
        Tag page = new Tag("page");
        page.addAttribute(NAME, "SystemUserDelete");
        sb.append(page.open());
        // Start for Head
        Tag head = new Tag("head");
        sb.append(head.open());
        String pathText = null;
        String uiContext = UIContext.getUIContext(req);
        String pathFinalText = null;
        // The path is built from the base, the organization and the role management label, and
        // then extended with the role name. In configuration it is replaced by the base and the
        // sysAdmin label.
        String pText = pathText;

        if (uiContext != null) {
            String org = null;
            if (!uiContext.equals("search") && !uiContext.equals("myEnrole")) {
                String buName = NavigationHelper.getSelectedBusinessUnitName(req);
                if (buName != null && !buName.equals(""))
                    org = buName;
                else
                    org = NavigationHelper.getSelectedOrganizationName(req);
            }

            String systemRoleManagement = labels.getMessage(SYSTEMROLE_KEY);
            if (org == null)
                pText = Path.getPath(labels, UIContext.getPathBase(req), systemRoleManagement);
            else
                pText = Path.getPath(labels, UIContext.getPathBase(req), org, systemRoleManagement);

            pathFinalText = sysRoleInfo.getName();
            pathText = pText;
            pText = Path.getPath(labels, pText, pathFinalText);
            if (uiContext != null && uiContext.equals("configuration")) {
                pText = Path.getPath(labels, UIContext.getPathBase(req), labels.getMessage("sysAdmin"));
            }
        } else {
            pathText = UIContext.getPathBase(req);
            pathFinalText = "MENU";
        }
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path", unescapePercent20(pText));
        sb.append(path.toString());
        // The final breadcrumb is always the delete-user label, whatever the context.
        Tag pathFinal = new Tag("finalPath", messages.getMessage(DELETE_SYSTEMUSER_ALT));
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());
        // End for head
        sb.append(head.close());
        // Start for Body
        Tag body = new Tag("body");
        body.addAttribute(NAME, NAME);

        sb.append(body.open());

        Tag configForm = null;
        if (UIContext.getUIContext(req).equals("configuration")) {
            sb.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(), req,
                    "CONFIGURATION_ADMINISTRATORS_USERSTAB_DELETE"));
        } else
            sb.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(), req,
                    "ORG_SYSROLES_MODIFY_USERLIST_DELETE"));

        Tag cue = new Tag("cue", messages.getMessage("systemUserDeleteCue"));
        sb.append(cue.toString());
        // Start for Form
        Tag form = new Tag("form");
        form.addAttribute(SUBMITBUTTON, FALSE);
        form.addAttribute(NO_RESET, TRUE);
        sb.append(form.open());
        Tag list = new Tag(LIST);
        list.addAttribute("dataCols", "1");
        sb.append(list.open());
        Tag listHeader = new Tag("listHeader");
        sb.append(listHeader.open());

        Tag button = new Tag("button");
        sb.append(button.open());

        Tag url = new Tag("url", TextUtility.escapeSpecialCharacters(jsBuf.toString()));
        sb.append(url.toString());
        Tag alt = new Tag("alt", messages.getMessage(DELETE_SYSTEMUSER_ALT));
        sb.append(alt.toString());
        Tag image = new Tag("image", SUBMIT_IMAGE);
        sb.append(image.toString());
        sb.append(button.close());
        Tag colHeader1 = new Tag("colHeader", labels.getMessage(USERID));
        sb.append(colHeader1.toString());
        sb.append(listHeader.close());
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());

        // This map was left in the session by whichever user list screen drew the checkboxes.
        Map userDN_NameHash = (Map) session.getAttribute(USER_LIST_DN_NAME_HASHMAP);

        Object[] selectedDNs = null;
        // The administrator list is not paged, so its checked DNs come straight from the request.
        // Member lists may span pages, so their total selection comes from the multi-select store.
        if (uiContext.equalsIgnoreCase("configuration")) {
            selectedDNs = req.getParameterValues(LIST_NAME);
        } else {
            // Since we stored the selection in the session, get the selection
            // from the muti-select util class
            selectedDNs = MultiSelectUtility.getTotalSelection(req, LIST_NAME);
        }

        // Store the selected DNs into session, so we don't have to get them
        // from parameter again
        session.setAttribute("userDN_SystemRole", selectedDNs);
        for (int i = 0; i < selectedDNs.length; i++) {
            String selectedDN = (String) selectedDNs[i];
            String userName = new String();
            // write each delete name
            Tag row = new Tag("row");
            sb.append(row.open());
            // When the map exists, each name is read from it without any backend call. Otherwise
            // each DN is read separately, and any failure aborts the page.
            if (userDN_NameHash != null) {
                userName = (String) userDN_NameHash.get(selectedDN);
            } else {
                try {
                    PlatformContext platform = ITIMPlatformContext.getInstance();

                    Subject subject = (Subject) session.getAttribute("subject");
                    SystemUserMO systemUserMO = new SystemUserMO(platform, subject, new DistinguishedName(selectedDN));
                    userName = systemUserMO.getData().getName();
                } catch (Exception e) {
                    throw new ServletException(e.getMessage());
                }
            }

            Tag data1 = new Tag("data", TextUtility.escapeSpecialCharacters(userName));
            sb.append(data1.toString());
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
     * Checks to see if current user is system administrator.
     *
     * @param req
     * @throws ServletException
     * @throws IOException
     */
    private boolean isSystemAdmin(HttpServletRequest req, String userDN) throws ServletException, IOException {
        // Fetches every system administrator and compares each DN with the given user DN. A null
        // collection or no match yields false.
        SystemRoleManager systemRoleManager = null;
        SystemLog systemLog = SystemLog.getInstance();
        try {
            systemRoleManager = getSysRoleMgr();

            getUserAuthInfo(req);

            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            Collection systemUsers = systemRoleManager.getAllSystemAdminUsers(signedToken);
            if (systemUsers == null)
                return false;
            // The comparison relies on equals between DistinguishedName objects; the given DN
            // string is wrapped afresh on each iteration.
            for (Iterator ite = systemUsers.iterator(); ite.hasNext();) {
                SystemUser user = (SystemUser) ite.next();
                if (user.getDistinguishedName().equals(new DistinguishedName(userDN)))
                    return true;
            }
            return false;

        } catch (AuthorizationException ae) {
            // Each checked failure is logged, at fatal level for authorization, naming and create
            // errors and at warning level for application errors, and then rethrown as a
            // ServletException carrying only the message.
            SystemLog.getInstance().logFatal(this, null, ae);
            throw new ServletException(ae.getMessage());
        } catch (NamingException ne) {
            SystemLog.getInstance().logFatal(this, null, ne);
            throw new ServletException(ne.getMessage());
        } catch (CreateException ex) {
            SystemLog.getInstance().logFatal(this, null, ex);
            throw new ServletException(ex.getMessage());
        } catch (ApplicationException ex) {
            SystemLog.getInstance().logWarning(this, null, ex);
            throw new ServletException(ex.getMessage());
        } catch (java.rmi.RemoteException ex) {
            throw new ServletException(ex.getMessage());
        } finally {
            // The bean is removed on every path, including returns from inside the loop. A failed
            // removal is only logged, so it does not mask the result.
            if (systemRoleManager != null) {
                try {
                    systemRoleManager.remove();
                } catch (RemoveException e) {
                    systemLog.logDebug(this, "SystemRoleDisplayServlet: isSystemAdmin  method");
                    systemLog.logWarning(this, null, e);
                }
            }
        }
    }

    /**
     * Returns the users that hold the System Admin Role.
     *
     * @param req
     * @throws ServletException
     * @throws IOException
     */
    private Collection getSystemAdminUsers(HttpServletRequest req) throws ServletException, IOException {
        // Returns the backend's administrator collection as is, which may be null. Creation,
        // application and remote failures also call displayErrorMessage before being rethrown.
        SystemRoleManager systemRoleManager = null;
        Collection systemUsers = null;
        SystemLog systemLog = SystemLog.getInstance();
        try {
            systemRoleManager = getSysRoleMgr();
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            systemUsers = systemRoleManager.getAllSystemAdminUsers(signedToken);

        } catch (AuthorizationException ae) {
            SystemLog.getInstance().logFatal(this, null, ae);
            throw new ServletException(ae.getMessage());
        } catch (NamingException ne) {
            SystemLog.getInstance().logFatal(this, null, ne);
            throw new ServletException(ne.getMessage());
        } catch (CreateException ex) {
            systemLog.logDebug(this, "SystemRoleDisplayServlet: getSystemAdminUsers  method");
            systemLog.logFatal(this, null, ex);
            displayErrorMessage(req, ex.getMessage());

            throw new ServletException(ex.getMessage());
        } catch (ApplicationException ex) {
            systemLog.logDebug(this, "SystemRoleDisplayServlet: getSystemAdminUsers  method");
            systemLog.logWarning(this, null, ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());
        } catch (java.rmi.RemoteException ex) {
            systemLog.logDebug(this, "SystemRoleDisplayServlet: getSystemAdminUsers  method");
            systemLog.logError(this, null, ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());

        } finally {
            // Removal runs whether the lookup succeeded or failed, and a RemoveException is logged
            // at error level without being rethrown.
            try {
                if (systemRoleManager != null) {
                    systemRoleManager.remove();
                }
            } catch (RemoveException e) {
                systemLog.logDebug(this, "SystemRoleDisplayServlet: getSystemAdminUsers  method");
                systemLog.logError(this, null, e);
            }
        }
        return systemUsers;

    }

    /**
     * Returns the distinguished name of the System Admin Role.
     *
     * @param req
     * @throws ServletException
     * @throws IOException
     */
    private String getSystemAdminRoleDN(HttpServletRequest req) throws ServletException, IOException {
        // Asks the backend for the administrator role DN using the session subject's
        // authentication object, and returns its string form.
        SystemRoleManager systemRoleManager = null;
        String systemRoleDN = null;
        SystemLog systemLog = SystemLog.getInstance();
        try {
            systemRoleManager = getSysRoleMgr();

            getUserAuthInfo(req);
            String orgDN = "";

            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            // The DN is converted to its string form here, so callers store and compare plain
            // strings.
            systemRoleDN = systemRoleManager.getSystemAdminRoleDN(signedToken).toString();
        } catch (AuthorizationException ne) {
            SystemLog.getInstance().logFatal(this, null, ne);
            throw new ServletException(ne.getMessage());
        } catch (NamingException ne) {
            SystemLog.getInstance().logFatal(this, null, ne);
            throw new ServletException(ne.getMessage());
        } catch (CreateException ex) {
            systemLog.logDebug(this, "SystemRoleDisplayServlet: getSystemAdminRoleDN  method");
            systemLog.logFatal(this, null, ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());
        } catch (ApplicationException ex) {
            systemLog.logDebug(this, "SystemRoleDisplayServlet: getSystemAdminRoleDN  method");
            systemLog.logWarning(this, null, ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());
        } catch (java.rmi.RemoteException ex) {
            systemLog.logDebug(this, "SystemRoleDisplayServlet: getSystemAdminRoleDN  method");
            systemLog.logError(this, null, ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());
        } finally {
            try {
                if (systemRoleManager != null) {
                    systemRoleManager.remove();
                }
            } catch (RemoveException e) {
                systemLog.logDebug(this, "SystemRoleDisplayServlet: getSystemAdminRoleDN  method");
                systemLog.logError(this, null, e);
            }
        }
        return systemRoleDN;
    }

    /**
     * Returns the page of System Users that are members of the given System Role.
     *
     * @param req
     * @param systemRoleDN
     * @throws ServletException
     */
    private Collection getUserInfoCollection(HttpServletRequest req, String systemRoleDN) throws ServletException {
        // Returns one page of role members and never returns null: a null result from the backend
        // becomes an empty Vector.
        SystemLog systemLog = SystemLog.getInstance();
        Collection collection = new Vector();
        SystemRoleManager systemRoleManager = null;
        try {
            getUserAuthInfo(req);
            Subject subject = (Subject) req.getSession(false).getAttribute("subject");
            PlatformPrincipal principal = PlatformPrincipal.getPrincipal(subject);
            AuthenticationObject authObj = principal.getAuthenticationObject();
            SearchAuthority searchAuthority = SearchUtility.getSearchAuthority(req);
            int pageNo = SearchUtility.getRequestedPageNo(req);

            // A page number below 1 starts a new search. The selection is cleared, and the members
            // are requested through the search authority handle so that later page requests can
            // read further pages from the same search.
            if (pageNo < 1) {
                // clear the session selection
                MultiSelectUtility.removeFromSession(req, LIST_NAME);

                DistinguishedName roleDN = new DistinguishedName(systemRoleDN);
                systemRoleManager = getSysRoleMgr();
                collection = systemRoleManager.getMembers(authObj, searchAuthority.getHandle(), roleDN);
            } else {
                // Later pages are read from the search authority alone, so no role manager bean is
                // created on this path.
                collection = searchAuthority.getPage(authObj, new Integer(pageNo));
            }
            if (collection == null)
                collection = new Vector();

        } catch (NamingException ne) {
            SystemLog.getInstance().logFatal(this, null, ne);
            throw new ServletException(ne.getMessage());
        } catch (CreateException ex) {
            systemLog.logDebug(this, "SystemRoleDisplayServlet: getSystemAdminRoleDN  method");
            systemLog.logFatal(this, null, ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());
        } catch (AuthorizationException ex) {
            systemLog.logDebug(this, "SystemRoleDisplayServlet: getSystemAdminRoleDN  method");
            systemLog.logWarning(this, null, ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());
        } catch (ApplicationException ex) {
            systemLog.logDebug(this, "SystemRoleDisplayServlet: getSystemAdminRoleDN  method");
            systemLog.logWarning(this, null, ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());
        } catch (java.rmi.RemoteException ex) {
            systemLog.logDebug(this, "SystemRoleDisplayServlet: getSystemAdminRoleDN  method");
            systemLog.logError(this, null, ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());
        } finally {
            // The bean is removed only when it was created, which happens only on a new search.
            // Both RemoveException and RemoteException from removal are logged and not rethrown.
            try {
                if (systemRoleManager != null) {
                    systemRoleManager.remove();
                }
            } catch (RemoveException e) {
                systemLog.logDebug(this, "SystemRoleDisplayServlet: getSystemAdminRoleDN  method");
                systemLog.logError(this, null, e);
            } catch (RemoteException e) {
                systemLog.logDebug(this, "SystemRoleDisplayServlet: getSystemAdminRoleDN  method");
                systemLog.logError(this, null, e);
            }
        }
        return collection;
    }

    /**
     * This method checks if the system roles to be deleted have any system users in them
     *
     * @param req
     * @param userAuthInfo
     * @param systemRoleDNs
     * @return boolean
     * @throws ServletException
     * @throws IOException
     */
    private boolean areEmptyGroups(HttpServletRequest req, UserAuthInfo userAuthInfo, Collection systemRoleDNs)
            throws ServletException, IOException {
        // Passes the whole DN collection to the backend in one call and returns its single answer:
        // true only when the backend reports that the roles have no members.
        SystemRoleManager systemRoleManager = null;
        boolean areEmptyGroups = false;
        SystemLog systemLog = SystemLog.getInstance();
        try {
            systemRoleManager = getSysRoleMgr();
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            // The result starts as false and is replaced only by a successful backend reply; every
            // failure throws, so false here is always a real backend answer.
            areEmptyGroups = systemRoleManager.areEmptyGroups(signedToken, systemRoleDNs);
        } catch (AuthorizationException ae) {
            SystemLog.getInstance().logFatal(this, null, ae);
            throw new ServletException(ae.getMessage());
        } catch (NamingException ne) {
            SystemLog.getInstance().logFatal(this, null, ne);
            throw new ServletException(ne.getMessage());
        } catch (CreateException ex) {
            systemLog.logDebug(this, "SystemRoleDisplayServlet: areEmptyGroups  method");
            systemLog.logFatal(this, null, ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());
        } catch (ApplicationException ape) {
            SystemLog.getInstance().logWarning(this, null, ape);
            throw new ServletException(ape.getMessage());
        } catch (java.rmi.RemoteException ex) {
            systemLog.logDebug(this, "SystemRoleDisplayServlet: areEmptyGroups  method");
            systemLog.logError(this, null, ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());
        } finally {

            try {
                if (systemRoleManager != null) {

                    systemRoleManager.remove();
                }
            } catch (RemoveException e) {
                systemLog.logDebug(this, "SystemRoleDisplayServlet: areEmptyGroups  method");
                systemLog.logError(this, null, e);
            }
        }
        return areEmptyGroups;
    }

    private boolean isAccessAllowed(HttpServletRequest req, UserAuthInfo userAuthInfo, String operation)
            throws ServletException {
        // Asks whether the given class operation, such as add, is allowed under the selected
        // container. A selected business unit is checked as BusinessPartnerOrganization; otherwise
        // the organization is checked as Organization.
        SystemRoleManager systemRoleManager = null;
        boolean isAllowed = false;
        SystemLog systemLog = SystemLog.getInstance();
        String parentDN = "";
        String category = "";
        try {
            systemRoleManager = getSysRoleMgr();

            String orgDN = NavigationHelper.getSelectedOrganization(req);
            String buDN = NavigationHelper.getSelectedBusinessUnit(req);
            // A business unit DN that is blank after trimming counts as unselected, so the
            // organization DN is used instead.
            if (buDN != null && buDN.trim().length() != 0) {
                parentDN = buDN;
                category = "BusinessPartnerOrganization";
            } else {
                parentDN = orgDN;
                category = "Organization";
            }
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            isAllowed = systemRoleManager.isClassOperationAllowed(signedToken, new DistinguishedName(parentDN),
                    category, operation);

        } catch (AuthorizationException ae) {
            SystemLog.getInstance().logWarning(this, null, ae);
            throw new ServletException(ae.getMessage());
        } catch (CreateException ex) {
            systemLog.logDebug(this, "SystemRoleDisplayServlet: isAccessAllowed  method");
            systemLog.logFatal(this, null, ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());
        } catch (ApplicationException ape) {
            SystemLog.getInstance().logWarning(this, null, ape);
            throw new ServletException(ape.getMessage());
        } catch (java.rmi.RemoteException ex) {
            systemLog.logDebug(this, "SystemRoleDisplayServlet: isAccessAllowed  method");
            systemLog.logError(this, null, ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());
        } catch (NamingException ne) {
            systemLog.logDebug(this, "SystemRoleDisplayServlet: isAccessAllowed  method");
            systemLog.logFatal(this, null, ne);
            displayErrorMessage(req, ne.getMessage());
            throw new ServletException(ne.getMessage());
        } finally {

            // Any exception from removing the bean is ignored, so the answer already computed is
            // still returned.
            try {
                if (systemRoleManager != null) {

                    systemRoleManager.remove();
                }
            } catch (Exception e) {
            }

        }
        return isAllowed;
    }

    /**
     * Returns the backend's map of attribute rights for creating under a parent or modifying a
     * role, one of which is passed as null. Any application, remote, naming or create failure
     * yields a new empty map, which callers then cache in the session.
     */
    private Map getAttrRightsForModify(HttpSession session, DistinguishedName parentDN, DistinguishedName roleDN) {

        SystemRoleManager roleMgr = null;
        try {

            roleMgr = getSysRoleMgr();
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            // The map is returned from inside the try block, but the finally block still removes
            // the bean before control leaves.
            Map attrRights = roleMgr.getAttributeRightsToModify(signedToken, parentDN, roleDN);
            return attrRights;

        } catch (ApplicationException e) {

        } catch (java.rmi.RemoteException e) {

        } catch (NamingException e) {

        } catch (CreateException e) {

        } finally {
            if (roleMgr != null) {
                try {
                    roleMgr.remove();
                } catch (Exception e) {

                }
            }
        }
        return new HashMap();
    }

    /**
     * Forwards to a path built as "/" plus the page name, for example system_role_list becomes
     * /system_role_list. Any failure is logged and replaced by a ServletException without the
     * cause.
     */
    private void forwardPage(HttpServletRequest req, HttpServletResponse res, String page) throws ServletException {
        SystemLog systemLog = SystemLog.getInstance();
        try {
            getServletContext().getRequestDispatcher(new StringBuffer().append("/").append(page).toString()).forward(
                    req, res);
        } catch (Exception e) {
            systemLog.logWarning(this, null, e);
            throw new ServletException();
        }
    }

    /**
     * Looks up the home interface under the JNDI name and creates a new bean on each call. Each
     * caller owns the returned bean and must call remove on it, which every helper above does in
     * finally.
     */
    private SystemRoleManager getSysRoleMgr() throws NamingException, java.rmi.RemoteException, CreateException {
        SystemRoleManagerHome systemRoleManagerHome = (SystemRoleManagerHome) EJBFactory.getHome(SYSROLE_JNDINAME,
                systemRoleManagerHomeClass == null ? (systemRoleManagerHomeClass = classForName("com.ibm.itim.apps.ejb.role.SystemRoleManagerHome"))
                        : systemRoleManagerHomeClass);
        SystemRoleManager sysRoleMgr = systemRoleManagerHome.create();
        return sysRoleMgr;
    }

    private void verbose(Object msg) {
        System.out.println(new StringBuffer().append("\n\n").append(msg).append("\n\n").toString());
    }

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError carrying the same message, so
     * getSysRoleMgr does not have to declare a checked class-loading exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
