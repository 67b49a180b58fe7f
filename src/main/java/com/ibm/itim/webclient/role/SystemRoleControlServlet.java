/*
 * Routes each request from the system role pages to a handler chosen by the "operation" parameter,
 * covering role creation, modification and deletion and the adding or removing of role members on
 * a chosen effective date. Membership changes take two requests: the first picks the users and
 * renders a scheduling screen through createScheduleScreen and toHtml, and the second submits
 * schedAddUserToGroup or schedRemoveUserFromGroup. The chosen user DNs are carried between those
 * two requests in the session attribute "userDN_SystemRole". The role being edited is read from
 * the session attribute "systemRoleDN", and the caller's credentials come from the session
 * "subject". Each handler creates its own SystemRoleManager bean through getSysRoleMgr and calls
 * remove on it in a finally block.
 */
package com.ibm.itim.webclient.role;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.Home;
import com.ibm.itim.apps.ejb.home.HomeHome;
import com.ibm.itim.apps.ejb.role.SystemRoleManager;
import com.ibm.itim.apps.ejb.role.SystemRoleManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.system.SystemUserMO;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ShortCutContext;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ClientDateInput;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.webclient.util.UnicodeUtil;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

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
 * This Servlet dispatches requests from the System Role JSPs.
 * 
 */
public class SystemRoleControlServlet extends BaseServlet {

    private final static String SYSTEM_USER_ALREADY_EXIST = "com.ibm.itim.webclient.role.SystemRoleControlServlet.SYSTEM_USER_ALREADY_EXIST";

    /**
     * Message id sent to the list page when the manager reports that a new role was not added; the
     * key is used exactly as written, so it has to match its resource entry character for
     * character.
     */
    private final static String SYSTEM_ROLE_ALREADY_EXIST = "com.ibm.itim.webclient.role.SystemRoleContorlServlet.SYSTEM_ROLE_ALREADY_EXIST";

    /**
     * JNDI name used to look up the SystemRoleManagerHome from which every manager bean in this
     * servlet is created.
     */
    private final static String SYSROLE_JNDINAME = "enroleejb.SystemRoleManagerHome";

    private final static String TAB_SELECTED = "tab_index";

    /**
     * Request attribute name under which the not-allowed message key is stored when an addUser
     * request is denied; it is public, so other classes can use the same key.
     */
    public final static String OPERATION_NOT_ALLOWED = "operation_not_allowed";

    /**
     * Image name given to constructButton for the submit button on the scheduling screen.
     */
    private final static String SUBMIT_IMG = "buttonsubmit";

    /**
     * Label key for the date field; it holds the same text as the input name below, but the two
     * have separate roles.
     */
    private final static String LABEL_EFFECTIVE_DATE = "effectiveDate";

    /**
     * Name of the date input; getEffectiveDate reads the literal "effectiveDate" back, so the two
     * must stay the same.
     */
    private final static String INPUT_NAME_EFFECTIVE_DATE = "effectiveDate";

    /**
     * Operation value the scheduling screen submits for additions; service sends it to
     * addUserToSystemRole.
     */
    private final static String SCHEDULED_USER_ADD_TO_GROUP = "schedAddUserToGroup";

    /**
     * Operation value the scheduling screen submits for removals; service sends it to
     * deleteSystemUser.
     */
    private final static String SCHEDULED_USER_REMOVE_FROM_GROUP = "schedRemoveUserFromGroup";

    /**
     * Request parameter that service dispatches on; it is also the key of the hidden value put
     * into the Properties given to toHtml.
     */
    private final static String OPERATION = "operation";

    /**
     * Label key for the only column header in the scheduling screen's user list.
     */
    private final static String USERID = "sysUserId";

    /**
     * Message key for the cue text shown at the top of the scheduling screen.
     */
    private final static String SCHEDULE_HEADER = "systemUserAddCue";

    /**
     * Alt label key for the add button, and also compared with the operation in
     * createScheduleScreen, so an "add" request switches that screen into add mode.
     */
    private final static String SUBMIT_ALT_ADD_MEMBER = "add";

    /**
     * Alt label key for the remove button, which createScheduleScreen uses by default.
     */
    private final static String SUBMIT_ALT_DEL_MEMBER = "remove";

    /**
     * Start of the JavaScript call placed in each button URL; constructButton appends four
     * single-quoted arguments and the closing parenthesis.
     */
    private final static String JS_SUBMIT_UNIT = "javascript:submitSystemRole(document.forms['body'],";

    /**
     * Session attribute whose presence sends follow-up pages to the admin display rather than the
     * role list.
     */
    private static final String ADMIN = "admin";

    /**
     * @param req
     * @param res
     * @throws javax.servlet.ServletException
     * @throws java.io.IOException
     * @see com.ibm.itim.webclient.util.BaseServlet#service(HttpServletRequest, HttpServletResponse)
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // The content type is set before any include or forward writes to the response, so every
        // page rendered below is sent as UTF-8.
        setUTF8ContentType(res);
        // ensure that all pages are part of a session
        HttpSession session = req.getSession(false);
        // getSession(false) does not create a session, so a missing one means the session timed
        // out; the user is sent to logon with the timeout message from the "tmsMessages" bundle.
        if (session == null) {
            I18NMessage i18NMessage = new I18NMessage(getLocale(req), "tmsMessages");
            String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
            forwardToLogon(req, res, message);
            return;
        }

        // A missing or blank operation returns to a listing: the search page in the search UI
        // context, otherwise the admin display when the "admin" session attribute is set,
        // otherwise the plain role list.
        String action = req.getParameter(OPERATION);
        if (action == null || action.trim().equals("")) {
            RequestDispatcher dispatcher = null;
            String admin = (String) session.getAttribute(ADMIN);
            if (UIContext.getUIContext(req).equals("search")) {
                dispatcher = getServletContext().getRequestDispatcher("/search?command=GetPage&category=SystemRole");
            } else {
                if (admin != null) {
                    dispatcher = getServletContext().getRequestDispatcher("/system_role_disp?operation=admin");
                } else {
                    dispatcher = getServletContext().getRequestDispatcher("/system_role_list");
                }
            }
            dispatcher.include(req, res);
            // action was null or blank -- so returned to list page
            return;
        }

        // "add" comes back from the user search started by addUser, whose URL sets
        // destination_servlet_operation=add. The scheduling screen stores the checked users in the
        // session, and its form then posts schedAddUserToGroup.
        if (action.equals("add")) {

            String content = createScheduleScreen(req, res);
            Properties params = new Properties();
            params.put(OPERATION, SCHEDULED_USER_ADD_TO_GROUP);
            toHtml(content, params, req, res);

        } else if (action.equals(SCHEDULED_USER_ADD_TO_GROUP)) {
            // Second step of an addition: the users stored in the session are added on the chosen
            // date.
            addUserToSystemRole(req, res);
        } else if (action.equals("addSystemRole")) {
            addSystemRole(req, res);
        } else if (action.equals("modifySysRole")) {
            modifySystemRole(req, res);
        } else if (action.equals("addUser")) {
            // The target role comes from the modify_dn parameter, or from the session's
            // "systemRoleDN" when the parameter is empty. isSystemRoleAllowed reads the
            // "entity_dn" request attribute, so that attribute must be set before the check.
            boolean isAllowed = false;
            String systemRoleDN = req.getParameter("modify_dn");
            if (systemRoleDN == null || systemRoleDN.length() < 1) {
                systemRoleDN = (String) session.getAttribute("systemRoleDN");
            }
            if (systemRoleDN != null && systemRoleDN.length() != 0) {
                req.setAttribute("entity_dn", systemRoleDN);
                isAllowed = isSystemRoleAllowed(req, "modify");
            }
            if (isAllowed) {

                // <!-- Online Help -->
                String helpTopicSearch = "ORG_SYSROLES_MODIFY_USERLIST_ADD_search";
                String helpTopicSearchResults = "ORG_SYSROLES_MODIFY_USERLIST_ADD_searchResults";
                // <!-- End Online Help -->

                String uiContext = UIContext.getUIContext(req);

                // The configuration context has its own help topics for the search and result
                // pages; other contexts keep the organisation ones.
                if (uiContext.equals("configuration")) {
                    helpTopicSearch = "CONFIGURATION_ADMINISTRATORS_USERSTAB_ADD_searchSysUser";
                    helpTopicSearchResults = "CONFIGURATION_ADMINISTRATORS_USERSTAB_ADD_searchSysUserResults";
                }

                // Builds a search for system users whose checkbox results post back to this
                // servlet with operation "add", which leads to the scheduling screen in add mode.
                String url = new StringBuffer().append("/search?command=").append("search").append("&").append("destination_servlet")
                        .append("=").append("system_role_control").append("&").append("category").append("=").append("SystemUser").append("&")
                        .append("destination_servlet_operation").append("=").append("add").append("&").append("search_helpTopic").append("=")
                        .append(helpTopicSearch).append("&").append("searchResults_helpTopic").append("=").append(helpTopicSearchResults).append("&")
                        .append("checkbox_input_type").append("=").append("true").toString();

                RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(url);
                dispatcher.include(req, res);

            } else {

                // The access-denied flag and message are set only when a role DN was known; with
                // no DN the display page is shown without an error.
                if (systemRoleDN != null && systemRoleDN.length() != 0) {
                    req.setAttribute("accessDenied", "true");
                    // add the error message and exit.
                    req.setAttribute(OPERATION_NOT_ALLOWED, "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
                }
                includePage(req, res, "system_role_disp");

            }

        } else if (action.equals("to_delete")) {
            // Remove permission is checked against the first selected role only; confirmed roles
            // are later deleted by deleteSystemRole, which loops over the whole selection.
            RequestDispatcher dispatcher = null;
            boolean isAllowed = false;

            Object[] systemRolesDN = MultiSelectUtility.getTotalSelection(req, "delete");
            if (systemRolesDN.length > 0) {
                String systemRoleDN = (String) systemRolesDN[0];
                req.setAttribute("entity_dn", systemRoleDN);
                isAllowed = isSystemRoleAllowed(req, "remove");
            }

            if (isAllowed) {
                dispatcher = getServletContext().getRequestDispatcher("/system_role_disp?operation=delete");
                dispatcher.include(req, res);
            } else {
                // An empty selection leaves the message id blank, so the list page is shown again
                // with no error.
                String msgId = "";
                if (systemRolesDN.length > 0) {
                    msgId = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
                }

                dispatcher = getServletContext().getRequestDispatcher(new StringBuffer().append("/system_role_list?messageId=").append(msgId).toString());
                dispatcher.include(req, res);
            }
        } else if (action.equals("to_deleteuser")) {

            // Removing members needs two grants: modify rights on the role (roleAccess) and the
            // manager's consent to change the selected user's roles (userAccess). Both start as
            // false.
            RequestDispatcher dispatcher = null;
            boolean userAccess = false;
            boolean roleAccess = false;

            String systemRoleDN = req.getParameter("modify_dn");
            String selectedDN = null;

            if (systemRoleDN == null || systemRoleDN.length() < 1) {
                systemRoleDN = (String) session.getAttribute("systemRoleDN");
            }

            if (systemRoleDN != null && systemRoleDN.length() != 0) {

                req.setAttribute("entity_dn", systemRoleDN);

                roleAccess = isSystemRoleAllowed(req, "modify");

            }

            // Checked values sent directly in this request are used first; otherwise
            // MultiSelectUtility supplies the selection kept across result pages. In both cases
            // only the first DN is checked for permission.
            Object[] selectedDNs = req.getParameterValues("delete");

            if (selectedDNs != null && selectedDNs.length > 0) {
                String tmp = (String) selectedDNs[0];

                selectedDN = new String(tmp);

            } else {
                selectedDNs = MultiSelectUtility.getTotalSelection(req, "delete");
                if (selectedDNs != null && selectedDNs.length > 0) {
                    String tmp = (String) selectedDNs[0];

                    selectedDN = new String(tmp);
                }
            }

            // With no selected user, userAccess stays false and the request falls through to the
            // denied branch.
            if (selectedDN != null) {
                SystemRoleManager systemRoleManager = null;
                try {

                    UserAuthInfo userAuthInfo = this.getUserAuthInfo(req);

                    userAuthInfo.getUserDN();
                    // A fresh manager bean is created for this single permission query and is
                    // removed in the finally block below.
                    systemRoleManager = this.getSysRoleMgr();

                    Subject subject = (Subject) session.getAttribute("subject");
                    AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
                    // The signed token taken from the session subject identifies the caller to the
                    // manager, which decides whether the first selected user's role membership may
                    // change.
                    userAccess = systemRoleManager.isUserRoleChangeAllowed(signedToken, new DistinguishedName(selectedDN));

                } catch (AuthorizationException ape) {
                    // A not-allowed message id only clears userAccess; any other authorization
                    // failure is logged as fatal and ends the request with a ServletException.
                    String messageId = ape.getMessageId();
                    if (messageId.equalsIgnoreCase("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED")) {
                        userAccess = false;
                    } else {
                        SystemLog.getInstance().logFatal(this, null, ape);
                        throw new ServletException(ape.getMessage());
                    }

                } catch (ApplicationException e) {
                    SystemLog.getInstance().logFatal(this, null, e);
                    throw new ServletException(e.getMessage());
                } catch (NamingException ne) {
                    SystemLog.getInstance().logFatal(this, null, ne);
                    throw new ServletException(ne.getMessage());
                } catch (CreateException ce) {
                    SystemLog.getInstance().logFatal(this, null, ce);
                    throw new ServletException(ce.getMessage());
                } catch (RemoteException re) {
                    SystemLog.getInstance().logFatal(this, null, re);
                    throw new ServletException(re.getMessage());
                } finally {

                    if (systemRoleManager != null) {
                        try {
                            systemRoleManager.remove();
                        } catch (Exception e) {
                            // end of the transaction,lets not worry about a
                            // cleanup exception
                        }
                    }

                }

            }

            // On success the full selection is stored in the session first, because
            // createScheduleScreen stores users itself only in add mode and deleteSystemUser later
            // reads this entry.
            if (roleAccess && userAccess) {

                // store the DN's in session
                session.setAttribute("userDN_SystemRole", selectedDNs);

                // The screen's form will post schedRemoveUserFromGroup, which leads to
                // deleteSystemUser.
                String content = createScheduleScreen(req, res);
                Properties params = new Properties();
                params.put(OPERATION, SCHEDULED_USER_REMOVE_FROM_GROUP);
                toHtml(content, params, req, res);

            } else {
                // Denied or empty requests go back to the role display with the access-denied
                // flag; the not-allowed message is added only when something was selected.
                String msgId = "";
                if (selectedDNs.length > 0) {
                    msgId = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
                }
                req.setAttribute("accessDenied", "true");
                dispatcher = getServletContext().getRequestDispatcher(new StringBuffer().append("/system_role_disp?messageId=").append(msgId).toString());
                dispatcher.include(req, res);
            }

        } else if (action.equals("delete")) {
            // Delete the system roles selected for deletion
            // and render the resulting page

            deleteSystemRole(req, res);
        } else if (action.equals("deleteuser")) {

            // Renders the removal scheduling screen from whatever user list is already in the
            // session; if that list is empty, createScheduleScreen includes the role list instead.
            String content = createScheduleScreen(req, res);
            Properties params = new Properties();
            params.put(OPERATION, SCHEDULED_USER_REMOVE_FROM_GROUP);
            toHtml(content, params, req, res);

        } else if (action.equals(SCHEDULED_USER_REMOVE_FROM_GROUP)) {
            // Second step of a removal: the users stored in the session are taken off the role on
            // the chosen date.
            deleteSystemUser(req, res);

        }

    }

    /**
     * Creates a role from the "System Role", "Description" and "role_category" form fields in the
     * organisation or business unit chosen in navigation, then shows the role list with a message
     * id that is empty on success.
     */
    private void addSystemRole(HttpServletRequest req, HttpServletResponse res) throws javax.servlet.ServletException, java.io.IOException {

        SystemRoleManager systemRoleManager = null;

        UserAuthInfo userAuthInfo = null;
        String userDN = null;
        RequestDispatcher dispatcher = null;
        SystemRole systemRole = null;
        String messageId = "";
        HttpSession session = req.getSession(false);

        try {

            systemRoleManager = this.getSysRoleMgr();

            userAuthInfo = this.getUserAuthInfo(req);
            userDN = getUserDN(req);

            String orgDNStr = NavigationHelper.getSelectedOrganization(req);
            String buDNStr = NavigationHelper.getSelectedBusinessUnit(req);

            String systemRoleName = req.getParameter("System Role");
            String systemRoleDescription = req.getParameter("Description");
            String systemRoleCategory = req.getParameter("role_category");

            // The category comes only from whether the checkbox was sent, not from its value: any
            // value gives 2, and no parameter gives 1.
            int category = -1;
            if (systemRoleCategory != null) {
                category = 2;

            } else {
                category = 1;

            }

            // The role is built on an empty attribute set, so only name, description and category
            // are filled in here.
            AttributeValues attributes = new AttributeValues();
            systemRole = new SystemRole(attributes);
            systemRole.setName(systemRoleName);
            systemRole.setDescription(systemRoleDescription);
            systemRole.setCategory(category);

            DistinguishedName orgDN = null;
            DistinguishedName buDN = null;
            DistinguishedName containerDN = null;

            // A selected business unit replaces the organisation because its assignment runs
            // second; if neither is set, a null container is passed to the manager.
            if (orgDNStr != null && orgDNStr.length() > 0) {
                containerDN = new DistinguishedName(orgDNStr);
            }

            if (buDNStr != null && buDNStr.length() > 0) {
                containerDN = new DistinguishedName(buDNStr);
            }

            Subject subject = (Subject) req.getSession().getAttribute("subject");
            AuthenticationObject authObj = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            // A false result means the manager did not create the role, which is reported as the
            // role already existing.
            boolean addedRole = systemRoleManager.addSystemRole(authObj, systemRole, containerDN);

            if (!addedRole) {
                messageId = SYSTEM_ROLE_ALREADY_EXIST;
            }

        } catch (AuthorizationException ape) {
            // A refusal becomes a not-allowed message on the list page, while naming, creation,
            // remote and other application failures are logged and turned into a ServletException.
            messageId = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
        } catch (ApplicationException ae) {
            SystemLog.getInstance().logFatal(this, null, ae);
            throw new ServletException(ae.getMessage());
        } catch (NamingException ne) {
            SystemLog.getInstance().logFatal(this, null, ne);
            throw new ServletException(ne.getMessage());
        } catch (CreateException ce) {
            SystemLog.getInstance().logFatal(this, null, ce);
            throw new ServletException(ce.getMessage());
        } catch (RemoteException re) {
            SystemLog.getInstance().logFatal(this, null, re);
            throw new ServletException(re.getMessage());
        } finally {

            // Locate SystemRoleManager EJB and
            // call remove to release resources
            if (systemRoleManager != null) {
                try {
                    systemRoleManager.remove();
                } catch (RemoveException e) {
                    // end of the transaction,lets not worry about a cleanup
                    // exception
                    SystemLog.getInstance().logError(this, e.getMessage());
                }
            }

        }

        // The list page always runs, and the message id in its query string is empty when the role
        // was added.
        dispatcher = getServletContext().getRequestDispatcher(new StringBuffer().append("/system_role_list?messageId=").append(messageId).toString());

        dispatcher.include(req, res);

        return;

    }

    /**
     * Updates the description and category of the role stored in the session under "systemRoleDN",
     * then returns to the same page the blank-operation path in service would choose.
     */
    private void modifySystemRole(HttpServletRequest req, HttpServletResponse res) throws javax.servlet.ServletException, java.io.IOException {

        UserAuthInfo userAuthInfo = null;
        String userDN = null;
        RequestDispatcher dispatcher = null;
        DistinguishedName systemRoleDN = null;
        SystemRoleManager systemRoleManager = null;
        SystemRole systemRole = null;
        String messageId = "";
        HttpSession session = null;

        try {

            systemRoleManager = this.getSysRoleMgr();
            userAuthInfo = this.getUserAuthInfo(req);

            session = req.getSession(false);

            systemRoleDN = new DistinguishedName((String) session.getAttribute("systemRoleDN"));

            String systemRoleDescription = req.getParameter("Description");
            String systemRoleCategory = req.getParameter("role_category");

            // Category mapping: "3" gives 3 and "2" gives 2, while any other sent value keeps -1.
            // With no parameter, 1 is used only when the session's rights map lets
            // Helper.isWriteAllow pass for "ersystemrolecategory"; otherwise the value stays -1.
            int category = -1;
            if (systemRoleCategory != null) {
                if (systemRoleCategory.equals("3")) {
                    category = 3;
                } else if (systemRoleCategory.equals("2")) {
                    category = 2;

                }
            } else {
                Map attrRights = (Map) session.getAttribute("sysRoleAttrRights");

                if (Helper.isWriteAllow(attrRights, "ersystemrolecategory")) {
                    category = 1;
                }

            }

            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            // The description is passed as received, so an empty or missing field goes to the
            // manager unchanged.
            systemRoleManager.modifySystemRole(signedToken, systemRoleDN, systemRoleDescription, category);

        } catch (AuthorizationException ape) {
            messageId = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
        } catch (ApplicationException ae) {
            SystemLog.getInstance().logFatal(this, null, ae);
            throw new ServletException(ae.getMessage());
        } catch (NamingException ne) {
            SystemLog.getInstance().logFatal(this, null, ne);
            throw new ServletException(ne.getMessage());
        } catch (CreateException ce) {
            SystemLog.getInstance().logFatal(this, null, ce);
            throw new ServletException(ce.getMessage());
        } catch (RemoteException re) {
            SystemLog.getInstance().logFatal(this, null, re);
            throw new ServletException(re.getMessage());
        } finally {

            // Locate SystemRoleManager EJB and
            // call remove to release resources
            if (systemRoleManager != null) {
                try {
                    systemRoleManager.remove();
                } catch (RemoveException e) {
                    // end of the transaction,lets not worry about a cleanup
                    // exception
                    SystemLog.getInstance().logError(this, e.getMessage());
                }
            }

        }

        // After the update the next page is chosen as in service; only the plain list page
        // receives the message id, so a refusal in the search or admin case shows no message.
        session = req.getSession(false);

        String admin = (String) session.getAttribute(ADMIN);

        if (UIContext.getUIContext(req).equals("search")) {
            dispatcher = getServletContext().getRequestDispatcher("/search?command=GetPage&category=SystemRole");
        } else {
            if (admin != null) {
                dispatcher = getServletContext().getRequestDispatcher("/system_role_disp?operation=admin");
            } else {
                dispatcher = getServletContext().getRequestDispatcher(new StringBuffer().append("/system_role_list?messageId=").append(messageId).toString());
            }
        }

        dispatcher.include(req, res);

    }

    /**
     * Adds the users stored in the session to the session's role on the effective date from the
     * scheduling form, then shows the role's modify display.
     */
    private void addUserToSystemRole(HttpServletRequest req, HttpServletResponse res) throws javax.servlet.ServletException, java.io.IOException {

        SystemRoleManager systemRoleManager = null;

        UserAuthInfo userAuthInfo = null;
        SystemRole systemRoleInfo = null;
        String userDN = null;
        RequestDispatcher dispatcher = null;
        DistinguishedName systemRoleDN = null;
        String messageId = "";

        HttpSession session = req.getSession(false);
        try {
            systemRoleManager = this.getSysRoleMgr();
            userAuthInfo = this.getUserAuthInfo(req);
            Subject subject = null;
            AuthenticationObject signedToken = null;

            Locale loc = getLocale(req);
            I18NMessage messages = new I18NMessage(loc, "Messages");

            systemRoleDN = new DistinguishedName((String) session.getAttribute("systemRoleDN"));

            // The stored selection is removed as soon as it is read, so a repeated submit of the
            // same form finds nothing and shows the no-checkbox message instead of adding twice.
            Object[] checkedDNS = (Object[]) session.getAttribute("userDN_SystemRole");
            session.removeAttribute("userDN_SystemRole");

            // With nothing selected, the modify display is shown with the no-checkbox message and
            // the role DN set under both "systemRoleDN" and "delete".
            if (checkedDNS == null || checkedDNS.length == 0) {
                session = req.getSession(false);
                req.setAttribute(OPERATION, "modify");
                req.setAttribute("systemRoleDN", systemRoleDN);
                req.setAttribute("delete", systemRoleDN);
                req.setAttribute("message", messages.getMessage("noCheckboxChecked"));

                dispatcher = getServletContext().getRequestDispatcher("/system_role_disp?operation=modify");
                dispatcher.include(req, res);

                return;
            } else {

                // Every stored string is converted to a DistinguishedName in order, so dns[i]
                // matches the i-th checked user.
                DistinguishedName[] dns = new DistinguishedName[checkedDNS.length];

                for (int i = 0; i < checkedDNS.length; i++) {

                    String dnString = (String) checkedDNS[i];

                    dns[i] = new DistinguishedName(dnString);

                }

                subject = (Subject) session.getAttribute("subject");
                signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

                Date date = getEffectiveDate(req);

                // The manager performs the addition with the effective date read from the form.
                systemRoleManager.addUserToSystemRole(signedToken, dns, systemRoleDN, date);

            }

        } catch (AuthorizationException ape) {
            // A refusal keeps the request going and puts the not-allowed id into the modify
            // display's query; other failures end it with a ServletException.
            messageId = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
        } catch (ApplicationException ae) {
            SystemLog.getInstance().logFatal(this, null, ae);
            throw new ServletException(ae.getMessage());
        } catch (NamingException ne) {
            SystemLog.getInstance().logFatal(this, null, ne);
            throw new ServletException(ne.getMessage());
        } catch (CreateException ce) {
            SystemLog.getInstance().logFatal(this, null, ce);
            throw new ServletException(ce.getMessage());
        } catch (RemoteException re) {
            SystemLog.getInstance().logFatal(this, null, re);
            throw new ServletException(re.getMessage());
        } finally {

            // Locate SystemRoleManager EJB and
            // call remove to release resources
            if (systemRoleManager != null) {
                try {
                    systemRoleManager.remove();
                } catch (RemoveException e) {
                    // end of the transaction,lets not worry about a cleanup
                    // exception
                    SystemLog.getInstance().logError(this, e.getMessage());
                }
            }

        }

        // The display page reads the role from both attributes, so both are set to the same DN.
        req.setAttribute("systemRoleDN", systemRoleDN);
        req.setAttribute("delete", systemRoleDN);

        dispatcher = getServletContext().getRequestDispatcher(new StringBuffer().append("/system_role_disp?operation=modify&messageId=").append(messageId).toString());
        dispatcher.include(req, res);

    }

    /**
     * Deletes every role in the multi-select "delete" selection, clears the session's current
     * role, and returns to the search page or the role list.
     */
    private void deleteSystemRole(HttpServletRequest req, HttpServletResponse res) throws javax.servlet.ServletException, java.io.IOException {

        SystemRoleManager systemRoleManager = null;

        UserAuthInfo userAuthInfo = null;
        SystemRole systemRoleInfo = null;
        DistinguishedName userDN = null;
        RequestDispatcher dispatcher = null;
        String messageId = "";

        try {

            SystemRoleManagerHome systemRoleManagerHome = (SystemRoleManagerHome) EJBFactory.getHome(SYSROLE_JNDINAME, SystemRoleManagerHome.class);

            systemRoleManager = this.getSysRoleMgr();
            userAuthInfo = this.getUserAuthInfo(req);

            HttpSession session = req.getSession(false);

            // The selection is read again here rather than reused from the to_delete step, so it
            // holds whatever the confirmation page submitted.
            Object[] systemRoleDN = MultiSelectUtility.getTotalSelection(req, "delete");

            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            // Roles are removed one at a time; an exception partway through stops the loop, and
            // roles already removed stay removed.
            for (int i = 0; i < systemRoleDN.length; i++) {
                systemRoleManager.removeSystemRole(signedToken, new DistinguishedName((String) systemRoleDN[i]));
            }

            // This runs only when every removal succeeded, so after a failure the session still
            // names the last role edited.
            session.removeAttribute("systemRoleDN");

        } catch (AuthorizationException ae) {
            // Authorization and application failures are shown on the list page, the latter using
            // the exception's error code as the message id; only naming, creation and remote
            // failures abort the request.
            messageId = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
        } catch (ApplicationException ae) {
            SystemLog.getInstance().logFatal(this, null, ae);
            messageId = ae.getErrorCode();
        } catch (NamingException ne) {
            SystemLog.getInstance().logFatal(this, null, ne);
            throw new ServletException(ne.getMessage());
        } catch (CreateException ce) {
            SystemLog.getInstance().logFatal(this, null, ce);
            throw new ServletException(ce.getMessage());
        } catch (RemoteException re) {
            SystemLog.getInstance().logFatal(this, null, re);
            throw new ServletException(re.getMessage());
        } finally {

            // Locate SystemRoleManager EJB and
            // call remove to release resources
            if (systemRoleManager != null) {
                try {
                    systemRoleManager.remove();
                } catch (RemoveException e) {
                    // end of the transaction,lets not worry about a cleanup
                    // exception
                    SystemLog.getInstance().logError(this, e.getMessage());
                }
            }

        }

        // In the search context the search page is shown without the message id.
        if (UIContext.getUIContext(req).equals("search")) {
            dispatcher = getServletContext().getRequestDispatcher("/search?command=GetPage&category=SystemRole");
        } else {
            dispatcher = getServletContext().getRequestDispatcher(new StringBuffer().append("/system_role_list?messageId=").append(messageId).toString());
        }

        dispatcher.include(req, res);

    }

    /**
     * Removes the stored users from the session's role on the chosen date, then checks whether the
     * logged-in user's own system role category changed and picks the next page from the new
     * category.
     */
    private void deleteSystemUser(HttpServletRequest req, HttpServletResponse res) throws javax.servlet.ServletException, java.io.IOException {

        SystemRoleManager systemRoleManager = null;

        UserAuthInfo userAuthInfo = null;
        SystemRole systemRoleInfo = null;

        RequestDispatcher dispatcher = null;
        String messageId = "";
        HttpSession session = req.getSession(false);

        // The caller's category is captured before the removal so it can be compared afterwards.
        int beforeSystemRoleCategory = 0;

        // Get subject
        Subject subject = (Subject) session.getAttribute("subject");

        AuthenticationObject signedToken = null;

        // Locate AuthenticationObject from subject
        try {
            // The token is extracted before any bean is created, so a failure here needs no
            // cleanup.
            signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
        } catch (ApplicationException ae) {
            SystemLog.getInstance().logFatal(this, null, ae);
            throw new ServletException(ae.getMessage());
        }

        try {

            systemRoleManager = this.getSysRoleMgr();

            userAuthInfo = this.getUserAuthInfo(req);
            beforeSystemRoleCategory = userAuthInfo.getSystemRoleCategory();

            DistinguishedName systemRoleDN = new DistinguishedName((String) session.getAttribute("systemRoleDN"));

            Object[] systemUserDNs = (Object[]) session.getAttribute("userDN_SystemRole");
            // The stored list is cleared before it is checked, so a replayed removal form returns
            // at once and writes no page.
            session.removeAttribute("userDN_SystemRole");

            if (systemUserDNs == null || systemUserDNs.length == 0) {
                // This is just back button stuff
                SystemLog.getInstance().logDebug(this, "SystemRoleControlServlet.deleteSystemUser: Variable Not in Session");
                return;
            } else {

                // DNs are built in selection order, one for each stored user.
                DistinguishedName[] dns = new DistinguishedName[systemUserDNs.length];

                for (int i = 0; i < systemUserDNs.length; i++) {

                    String dnString = (String) systemUserDNs[i];

                    dns[i] = new DistinguishedName(dnString);

                }
                Date date = getEffectiveDate(req);

                systemRoleManager.removeUserFromSystemRole(signedToken, dns, systemRoleDN, date);

            }

        } catch (AuthorizationException ae) {
            // A refusal is logged but not rethrown, so the flow continues to the category check
            // and carries the not-allowed id to the next page.
            messageId = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
            SystemLog.getInstance().logFatal(this, null, ae);
        } catch (NamingException ne) {
            SystemLog.getInstance().logFatal(this, null, ne);
            throw new ServletException(ne.getMessage());
        } catch (ApplicationException ape) {
            SystemLog.getInstance().logFatal(this, null, ape);
            throw new ServletException(ape.getMessage());
        } catch (CreateException ce) {
            SystemLog.getInstance().logFatal(this, null, ce);
            throw new ServletException(ce.getMessage());
        } catch (RemoteException re) {
            SystemLog.getInstance().logFatal(this, null, re);
            throw new ServletException(re.getMessage());
        } finally {

            // Locate SystemRoleManager EJB and
            // call remove to release resources
            if (systemRoleManager != null) {
                try {
                    systemRoleManager.remove();
                } catch (RemoveException e) {
                    // end of the transaction,lets not worry about a cleanup
                    // exception
                    SystemLog.getInstance().logError(this, e.getMessage());
                }
            }

        }

        // check if login person's role is changed.
        int afterSystemRoleCategory = 0;
        Home home = null;

        try {
            // A second manager is created for this phase and removed in the finally block below.
            systemRoleManager = this.getSysRoleMgr();

            HomeHome homeHome = (HomeHome) EJBFactory.getHome("enroleejb.HomeHome", HomeHome.class);

            home = homeHome.create();

            DistinguishedName dn = new DistinguishedName(userAuthInfo.getUserDN());

            // The category is read again for the caller's own DN, because removing that user from
            // an admin role lowers the rights the session holds.
            afterSystemRoleCategory = home.getSystemRoleCategory(dn);

            // When the category changed, a new UserAuthInfo is built with every other field copied
            // and the new category, and bound in place of the old one so later requests use the
            // reduced rights.
            if (afterSystemRoleCategory != beforeSystemRoleCategory) {

                // recreate authinfo
                UserAuthInfo newUserAuthInfo = new UserAuthInfo(userAuthInfo.getUserID(), userAuthInfo.getTenantID(), userAuthInfo.getPwdHashed(),
                        userAuthInfo.getUserDN(), userAuthInfo.getTenantDN(), userAuthInfo.getOrgDN(), userAuthInfo.getBuDN(), userAuthInfo.getPersonDN(),
                        afterSystemRoleCategory);

                // rebind userAuthInfo in session again.
                SessionBinder.setAttribute(session, "userAuthInfo", newUserAuthInfo);

            }

        } catch (AppProcessingException ae) {
            SystemLog.getInstance().logFatal(this, null, ae);
            throw new ServletException(ae.getMessage());
        } catch (NamingException ne) {
            SystemLog.getInstance().logFatal(this, null, ne);
            throw new ServletException(ne.getMessage());
        } catch (CreateException ce) {
            SystemLog.getInstance().logFatal(this, null, ce);
            throw new ServletException(ce.getMessage());
        } finally {
            // Release resource
            try {
                if (systemRoleManager != null) {
                    systemRoleManager.remove();
                }
            } catch (RemoveException e) {
                // end of the transaction,lets not worry about a cleanup
                // exception
                SystemLog.getInstance().logError(this, e.getMessage());
            }

        }

        // decide what is the next page??
        // If user does not have the authority to continue modify system role,
        // need to go back to main menu
        String uiContext = UIContext.getUIContext(req);

        // Example: category 3 stays on the role display; category 2 stays only in the provisioning
        // or search context; category 1, or category 2 in any other context, is sent to change
        // password under the myEnrole context.
        if (afterSystemRoleCategory < 3) {

            if ((!(uiContext.equals("provisioning") || uiContext.equals("search"))) || (afterSystemRoleCategory < 2)) {

                // clear menus
                // forward to change password page
                String urlBaseParameters;
                // The shortcut context and the session flags are set before the page change so the
                // target page opens the password screen without treating this as a first logon.
                String shortCutContext = "managePassword";
                ShortCutContext.setShortCutContext(req, shortCutContext);

                // the second (new) login should not be considered a
                // first logon.
                SessionBinder.setAttribute(session, "firstTime", "false");

                // set uiContext as my_enrole
                String newUIContext = "myEnrole";
                SessionBinder.setAttribute(session, "UIContext", newUIContext);
                UIContext.setUIContext(req, newUIContext);

                urlBaseParameters = "?action=change_password";
                // Builds a query string like
                // "?action=change_password&target=person_submenu&uiContext=myEnrole&shortcutContext=managePassword".
                urlBaseParameters = new StringBuffer().append(urlBaseParameters).append("&").append("target").append("=").append("person_submenu")
                        .toString();
                urlBaseParameters = new StringBuffer().append(urlBaseParameters).append("&").append("uiContext").append("=").append(newUIContext)
                        .toString();
                urlBaseParameters = new StringBuffer().append(urlBaseParameters).append("&").append("shortcutContext").append("=").append(shortCutContext)
                        .toString();

                // A message id is added only when one was set, which happens only after a refusal
                // in this flow.
                if (messageId != null && messageId.length() > 0) {
                    urlBaseParameters = new StringBuffer().append(urlBaseParameters).append("&messageId=").append(messageId).toString();
                }

                // The provisioning and search contexts use a client redirect to the change
                // password page, and the configuration context includes the main menu with
                // submit_main_menu=true. Any other context writes no page here.
                if (uiContext.equals("provisioning") || uiContext.equals("search")) {

                    String url = new StringBuffer().append("/change_password").append(urlBaseParameters).toString();

                    res.sendRedirect(url);
                } else if (uiContext.equals("configuration")) {
                    String url = new StringBuffer().append("main_menu").append(urlBaseParameters).append("&").append("submit_main_menu").append("=")
                            .append("true").toString();
                    includePage(req, res, url);
                }

            } else { // uicontext=provisioning or search

                // Stay with System_role_disp
                String systemRoleDN = (String) session.getAttribute("systemRoleDN");

                req.setAttribute("systemRoleDN", systemRoleDN);
                req.setAttribute("delete", systemRoleDN);

                dispatcher = getServletContext().getRequestDispatcher(new StringBuffer().append("/system_role_disp?operation=deleteuser&messageId=").append(
                        messageId).toString());
                dispatcher.include(req, res);

            }

        } else { // user is still the system admin
            // Category 3 or higher keeps the caller on the role display, as in the branch above.
            String systemRoleDN = (String) session.getAttribute("systemRoleDN");

            req.setAttribute("systemRoleDN", systemRoleDN);
            req.setAttribute("delete", systemRoleDN);

            dispatcher = getServletContext().getRequestDispatcher(new StringBuffer().append("/system_role_disp?operation=deleteuser&messageId=").append(
                    messageId).toString());
            dispatcher.include(req, res);

        }

    }

    /**
     * Determines whether the logged in user may perform the given operation
     * on the system role named by the "entity_dn" request attribute.
     */
    private boolean isSystemRoleAllowed(HttpServletRequest req, String operation) throws ServletException, IOException {

        // isAllowed is returned from inside the try, so the finally block still removes the bean
        // before the value reaches the caller.
        boolean isAllowed = false;
        SystemRoleManager systemRoleManager = null;

        try {

            systemRoleManager = this.getSysRoleMgr();
            UserAuthInfo userAuthInfo = this.getUserAuthInfo(req);

            // The role DN comes from the "entity_dn" request attribute, which callers set just
            // before calling this method.
            DistinguishedName entityDN = new DistinguishedName((String) req.getAttribute("entity_dn"));

            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            // The manager decides whether the signed caller may perform the named operation, such
            // as "modify" or "remove", on that role.
            isAllowed = systemRoleManager.isClassOperationAllowed(signedToken, entityDN, operation);

            return isAllowed;

        } catch (AuthorizationException ae) {
            // Unlike the handlers, this method treats an authorization failure as fatal and does
            // not map it to a false result.
            SystemLog.getInstance().logFatal(this, null, ae);
            throw new ServletException(ae.getMessage());
        } catch (ApplicationException ae) {
            SystemLog.getInstance().logFatal(this, null, ae);
            throw new ServletException(ae.getMessage());
        } catch (NamingException ne) {
            SystemLog.getInstance().logFatal(this, null, ne);
            throw new ServletException(ne.getMessage());
        } catch (CreateException ce) {
            SystemLog.getInstance().logFatal(this, null, ce);
            throw new ServletException(ce.getMessage());
        } catch (RemoteException re) {
            SystemLog.getInstance().logFatal(this, null, re);
            throw new ServletException(re.getMessage());
        } finally {

            if (systemRoleManager != null) {
                try {
                    systemRoleManager.remove();
                } catch (RemoveException e) {
                    // end of the transaction,lets not worry about a cleanup
                    // exception
                    SystemLog.getInstance().logError(this, e.getMessage());
                }
            }
        }
    }

    /*
     * Creates a system role manager bean used to add, modify and delete system roles and their members.
     */
    private SystemRoleManager getSysRoleMgr() throws NamingException, RemoteException, CreateException {

        // Each call looks up the home and creates a new manager bean, and the caller owns it and
        // must call remove when done.
        SystemRoleManagerHome systemRoleManagerHome = (SystemRoleManagerHome) EJBFactory.getHome(SYSROLE_JNDINAME, SystemRoleManagerHome.class);

        SystemRoleManager sysRoleMgr = systemRoleManagerHome.create();

        return sysRoleMgr;
    }

    /**
     * Includes the specified page; failures are logged.
     * 
     * @param req
     * @param res
     * @param page
     */
    private void includePage(HttpServletRequest req, HttpServletResponse res, String page) {

        try {
            // The page name is given without a leading slash and may carry a query string, as in
            // "main_menu?action=..."; the slash is added here so the dispatcher gets a path
            // relative to the context.
            RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(new StringBuffer().append("/").append(page).toString());
            dispatcher.include(req, res);
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller continues as if the page had
            // been included.
            SystemLog.getInstance().logError(this, e.getMessage());
        }

    }

    /**
     * Lets the user choose the effective date for scheduling user add/remove operation.
     * 
     * @param req the request
     * @return the xml string representing the schedule creation screen.
     */
    private String createScheduleScreen(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // Builds the scheduling screen as XML: a path header, a cue, an effective date field, the
        // list of chosen users by name, and submit and cancel buttons.
        Locale locale = this.getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        StringBuffer xml = new StringBuffer("");
        String path = "";
        Tag page = new Tag("page");
        String action = req.getParameter(OPERATION);
        HttpSession session = req.getSession(false);
        // Remove mode is the default; an "add" operation switches to the add button and the
        // schedAddUserToGroup follow-up.
        String submitAlt = SUBMIT_ALT_DEL_MEMBER;
        String nextOperation = SCHEDULED_USER_REMOVE_FROM_GROUP;
        String finalPath = "";

        String uiContext = UIContext.getUIContext(req);
        // This organisation path is kept only when the UI context is null; each context branch
        // below replaces it.
        path = Path.getPath(labels, UIContext.getPathBase(req), NavigationHelper.getSelectedOrganizationName(req));
        if (uiContext != null) {
            String element = labels.getMessage("systemrole");
            if ("search".equals(uiContext)) {
                path = Path.getPath(labels, UIContext.getPathBase(req), element);
            } else if ("configuration".equals(uiContext)) {
                //for long menu display
                page.addAttribute("UIContext", uiContext);
                // In the configuration context the path is the menu base and the system
                // administration label becomes the final path; the page tag also carries the
                // context for the long menu display.
                path = UIContext.getPathBase(req); // main menu
                finalPath = labels.getMessage("sysAdmin");
            } else {
                path = Path.getPath(labels, UIContext.getPathBase(req), NavigationHelper.getSelectedOrganizationName(req), element);
            }
        }
        xml.append(page.open());

        Tag head = new Tag("head");
        xml.append(head.open());

        Tag pathInfoTag = new Tag("pathInfo");
        pathInfoTag.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfoTag.open());

        Tag pathTag = new Tag("path", unescapePercent20(path));
        // The final path is escaped for XML before it goes into its tag, while the path is not
        // escaped here.
        Tag finalPathTag = new Tag("finalPath", unescapePercent20(TextUtility.escapeSpecialCharacters(finalPath)));

        xml.append(pathTag.toString());
        xml.append(finalPathTag.toString());

        xml.append(pathInfoTag.close());

        xml.append(head.close());

        Tag body = new Tag("body");
        xml.append(body.open());

        Tag cueTag = new Tag("cue", messages.getMessage(SCHEDULE_HEADER));

        xml.append(cueTag.toString());

        Tag form = new Tag("form");
        form.addAttribute("action", "system_role_control");
        form.addAttribute("no_reset", "true");
        form.addAttribute("submitButton", "false");

        xml.append(form.open());

        if (SUBMIT_ALT_ADD_MEMBER.equals(action)) {
            // we can only do this here, in the ADD case ONLY or else we'll lose the DNS to delete!!
            Object[] checkedDNS = MultiSelectUtility.getTotalSelection(req, "system_user_dn");
            session.setAttribute("userDN_SystemRole", checkedDNS);
            submitAlt = SUBMIT_ALT_ADD_MEMBER;
            nextOperation = SCHEDULED_USER_ADD_TO_GROUP;
        }

        // The date field is marked as a required schedule input and named so that getEffectiveDate
        // can read it back when the form posts.
        ClientDateInput dateInput = new ClientDateInput(locale, req);
        dateInput.setIsScheduleRequired(true);
        dateInput.setName(INPUT_NAME_EFFECTIVE_DATE);

        Tag effectiveDate = new Tag("formElement", dateInput);
        effectiveDate.addAttribute("label", labels.getMessage(LABEL_EFFECTIVE_DATE));

        xml.append(effectiveDate.toString());

        Tag list = new Tag("list");
        list.addAttribute("dataCols", "3");
        xml.append(list.open());

        Tag listHeader = new Tag("listHeader");
        listHeader.addAttribute("noAbort", "true");
        xml.append(listHeader.open());

        Tag colHeader = new Tag("colHeader", labels.getMessage(USERID));

        xml.append(colHeader.toString());

        xml.append(listHeader.close());

        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());

        Subject subject = (Subject) session.getAttribute("subject");

        // Both modes read the user list from the session, so in remove mode it must already have
        // been stored by the to_deleteuser step.
        Object[] systemUserDNs = (Object[]) session.getAttribute("userDN_SystemRole");

        // User did not check any check boxes
        if (systemUserDNs == null || systemUserDNs.length == 0) {

            req.setAttribute("message", messages.getMessage("noCheckboxChecked"));
            RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/system_role_list");
            dispatcher.include(req, res);

            return null;

        }

        String userName = null;

        // Each DN is loaded as a system user through the platform context and the session subject
        // so that its name can be shown; any failure ends the screen with a ServletException.
        for (int i = 0; i < systemUserDNs.length; i++) {

            String selectedDN = String.valueOf(systemUserDNs[i]);
            Tag row = new Tag("row");
            xml.append(row.open());
            try {
                PlatformContext platform = ITIMPlatformContext.getInstance();

                SystemUserMO systemUserMO = new SystemUserMO(platform, subject, new DistinguishedName(selectedDN));
                userName = systemUserMO.getData().getName();
            } catch (Exception e) {
                throw new ServletException(e.getMessage());
            }

            // Names are escaped because they are placed as text inside the XML.
            Tag data = new Tag("data", TextUtility.escapeSpecialCharacters(userName));
            xml.append(data.toString());
            xml.append(row.close());

        }

        xml.append(listBody.close());
        xml.append(list.close());

        // The submit button posts nextOperation and is labelled with that operation's message
        // text.
        xml.append(constructButton(path, finalPath, nextOperation, messages.getMessage(nextOperation), labels, submitAlt, SUBMIT_IMG));

        // The cancel button posts an empty operation, which service treats as blank and answers
        // with the list, admin or search page.
        xml.append(constructButton(path, finalPath, "", "", labels, messages.getMessage("provisioningPolicyButtonCancelAltCue"), "buttoncancel"));

        xml.append(form.close());

        xml.append(body.close());

        xml.append(page.close());

        return xml.toString();
    }

    /**
     * Builds one button whose URL calls submitSystemRole. For example, with nextOperation
     * "schedAddUserToGroup" it gives
     * javascript:submitSystemRole(document.forms['body'],'system_role_control','schedAddUserToGroup','<path>','<label>').
     */
    private String constructButton(String path, String finalPath, String nextOperation, String label, I18NMessage labels, String alt, String img) {

        StringBuffer xml = new StringBuffer();

        Tag button = new Tag("button");

        // The path was prepared for XML, so its escapes are undone before single quotes are
        // escaped and the text is Unicode-escaped; together these keep the value from breaking out
        // of the single-quoted JavaScript argument.
        String unicodePath = UnicodeUtil.escapeUnicode(escapeSingleQuote(TextUtility.unEscapeSpecialCharacters(path)));

        String unicodeFinalPath = UnicodeUtil.escapeUnicode(escapeSingleQuote(finalPath));
        String unicodeFinal = UnicodeUtil.escapeUnicode(escapeSingleQuote(label));

        StringBuffer url = new StringBuffer();
        url.append(JS_SUBMIT_UNIT);
        url.append("'");
        url.append("system_role_control");
        url.append("','");
        url.append(nextOperation);
        url.append("','");

        // The JavaScript path argument joins the escaped path and final path through Path.getPath.
        String pText = Path.getPath(labels, unicodePath, unicodeFinalPath);
        url.append(pText);

        url.append("','");
        url.append(unicodeFinal);
        url.append("')");

        Tag buttonUrl = new Tag("url", url.toString());
        // The alt value is looked up as a key in the Labels bundle, so the caller passes a key
        // such as "add" or "remove".
        Tag buttonAlt = new Tag("alt", labels.getMessage(alt));
        Tag buttonImg = new Tag("image", img);

        xml.append(button.open());
        xml.append(buttonUrl.toString());
        xml.append(buttonAlt.toString());
        xml.append(buttonImg.toString());
        xml.append(button.close());

        return xml.toString();
    }

    /**
     * Retrieves effective date selected from user.
     * 
     * @param req HttpServletRequest for servlet
     * @return selected effective date
     */
    private Date getEffectiveDate(HttpServletRequest req) {
        // Create DateCollector from effective date form element
        DateCollector dateCollector = new DateCollector(req, "effectiveDate");

        // Retrieve effective date from user input
        Date date = dateCollector.effectiveDate();

        // The date is given unchanged to the manager's add and remove calls as the time the
        // membership change takes effect.
        return date;
    }

}
