/*
 * Builds the XML for a confirmation page listing the system users picked for deletion and renders
 * it through toHtml. service builds content only when the operation parameter is "delete".
 * createDeleteSystemUserScreen writes a head with the navigation path. It stores the picked DNs in
 * the session under USERDN and looks up each DN through SystemUserMO to show its name. In the
 * "configuration" UI context it wraps everything in configuration tabs and an outer form. Elements
 * are appended as open and close strings, so each open must be matched by its close in reverse
 * order.
 */
package com.ibm.itim.webclient.role;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.system.SystemUserMO;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ConfigurationTabs;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Displays the confirmation screen for deleting system users.
 * 
 */
public class SystemUserDeleteServlet extends BaseServlet {
    private static final String NAME = "name";

    private static final String ANCHOR = "anchor";

    private static final String DATA_COLS = "1";

    private static final String LISTHEADER = "listheader";

    private static final String SYSTEMROLE_KEY = "systemrole";

    private static final String SYSTEMUSER_DELETE_CUE_KEY = "systemUserDeleteCue";

    private static final String SYSTEMUSERDELETE = "SystemUserDelete";

    private static final String DELETE_SYSTEMUSER_ALT = "deleteSystemUserAlt";

    /**
     * Session attribute key for the array of DNs picked for deletion; public, so it can be read
     * outside this class.
     */
    public static final String USERDN = "userDN_SystemRole";

    private static final String TAB_SELECTED = "tabselected";

    private static final String USER_LIST = "userList";

    private static final String SYSTEMUSER_DELETE_URL = "javascript:submitSystemRole(document.forms['body'],'system_role_control','deleteuser')";

    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        String language = getLanguage(req);
        I18NMessage labels = getLabelsBundle(req);
        I18NMessage messages = getMessagesBundle(req);
        String action = req.getParameter("operation");
        String content = "";

        long start = System.currentTimeMillis();

        // Any other operation, or none at all, leaves content as the empty string, and toHtml is
        // still called with it.
        if (action != null && action.equals("delete")) {
            content = createDeleteSystemUserScreen(req);
        }

        long time = System.currentTimeMillis() - start;

        toHtml(content, req, res);
    }

    private String createDeleteSystemUserScreen(HttpServletRequest req)
            throws ServletException, IOException {
        // Cancelling returns to the system role display with the user list tab selected, that is
        // "system_role_disp?tabselected=userList".
        setAbortURL(req, "system_role_disp?" + TAB_SELECTED + "=" + USER_LIST);
        I18NMessage labels = getLabelsBundle(req);
        StringBuffer sb = new StringBuffer("");
        Tag page = new Tag("page");
        page.addAttribute("name", SYSTEMUSERDELETE);
        sb.append(page.open());
        Tag head = new Tag("head");
        sb.append(head.open());
        String pathText = UIContext.getPathBase(req);
        String uiContext = UIContext.getUIContext(req);
        String pathFinalText = null;
        // Requires an existing session: it is written at the DN store below and read for the
        // subject in the loop.
        HttpSession session = req.getSession(false);
        pathText = Path.getPath(labels, true, UIContext.getPathBase(req),
                NavigationHelper.getSelectedOrganizationName(req));
        // With a UI context the path is rebuilt with the localized system role label appended.
        // With no context the first path stays and the final path becomes "MENU".
        if (uiContext != null) {
            String systemRoleManagement = labels.getMessage(SYSTEMROLE_KEY);
            pathText = Path.getPath(labels, true, UIContext.getPathBase(req),
                    NavigationHelper.getSelectedOrganizationName(req),
                    systemRoleManagement);
        } else {
            pathFinalText = "MENU";
        }
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path", pathText);
        sb.append(path.toString());
        Tag pathFinal = new Tag("finalPath", TextUtility
                .escapeSpecialCharacters(pathFinalText));
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());
        sb.append(head.close());
        Tag body = new Tag("body");
        body.addAttribute(NAME, NAME);
        sb.append(body.open());

        I18NMessage messages = getMessagesBundle(req);

        Tag configForm = null;
        Tag cue = null;
        // Opens the configuration tabs (index 2), a configuration help topic and an outer form.
        // Setting cue here makes the block after the system role tabs skip its own cue, so exactly
        // one cue and one help icon are written either way.
        if ("configuration".equals(UIContext.getUIContext(req))) {
            sb.append(ConfigurationTabs.getXML(req, 2));

            cue = new Tag("cue", messages
                    .getMessage(SYSTEMUSER_DELETE_CUE_KEY));
            sb.append(cue.toString());

            sb.append(HelpUtil.constructHelpIcon(getServletConfig()
                    .getServletContext(), req,
                    "CONFIGURATION_ADMINISTRATORS_USERSTAB_DELETE"));

            configForm = new Tag("form");
            configForm.addAttribute("submitButton", "false");
            configForm.addAttribute("no_reset", "true");
            sb.append(configForm.open());
        }

        // System role tabs are always opened at index 0; their matching close is written after the
        // form.
        sb.append(SystemRoleTabs.getXML(req, 0));

        // Reached with cue still null only outside the configuration context, so the organization
        // help topic is used instead.
        if (cue == null) {
            cue = new Tag("cue", messages
                    .getMessage(SYSTEMUSER_DELETE_CUE_KEY));
            sb.append(cue.toString());

            sb.append(HelpUtil.constructHelpIcon(getServletConfig()
                    .getServletContext(), req,
                    "ORG_SYSROLES_MODIFY_USERLIST_DELETE"));
        }

        Tag sysRoleForm = new Tag("form");
        sysRoleForm.addAttribute("submitButton", "false");
        sysRoleForm.addAttribute("no_reset", "true");
        sb.append(sysRoleForm.open());

        Tag list = new Tag("list");
        list.addAttribute("dataCols", DATA_COLS);
        sb.append(list.open());
        Tag header = new Tag("listHeader", LISTHEADER);
        sb.append(header.open());

        // The list header holds one delete button with command "deleteuser" followed by one name
        // column, matching dataCols "1".
        Tag buttonDel = new Tag("button");
        sb.append(buttonDel.open());
        Tag url1 = new Tag("url", SYSTEMUSER_DELETE_URL);
        sb.append(url1.toString());
        Tag alt1 = new Tag("alt", messages
                .getMessage(DELETE_SYSTEMUSER_ALT));
        sb.append(alt1.toString());
        Tag image1 = new Tag("image", "buttondelete");
        sb.append(image1.toString());
        Tag command1 = new Tag("command", "deleteuser");
        sb.append(command1.toString());
        sb.append(buttonDel.close());

        String nameLabel = labels.getMessage("name");
        Tag colHeader2 = new Tag("colHeader", nameLabel);
        colHeader2.addAttribute(NAME, NAME);
        colHeader2.addAttribute("anchor", ANCHOR);
        sb.append(colHeader2.toString());

        sb.append(header.close());

        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());

        // Each "delete" value is one user DN picked on the previous screen; with none selected
        // this is null and no rows are listed.
        String[] userDNs = req.getParameterValues("delete");
        // Stores the array as received, even when null, replacing any earlier selection kept in
        // this session.
        session.setAttribute(USERDN, userDNs);

        SystemUser systemUserInfo = null;

        // The null check in the loop guard lets an empty selection produce an empty listBody. For
        // example, two picked DNs give two rows, each with one data cell holding a user name.
        for (int i = 0; userDNs != null && i < userDNs.length; i++) {
            Tag row = new Tag("row");
            sb.append(row.open());
            Tag column1 = new Tag("data");
            sb.append(column1.open());
            Tag anchorTag = new Tag("a");
            try {
                // Each DN is fetched on its own with the session subject. A failure for any one DN
                // becomes a ServletException carrying only the message, so no page is returned.
                PlatformContext platform = ITIMPlatformContext.getInstance();
                Subject subject = (Subject) session.getAttribute("subject");
                systemUserInfo = new SystemUserMO(platform, subject,
                        new DistinguishedName(userDNs[i])).getData();
            } catch (ApplicationException ae) {
                throw new ServletException(ae.getMessage());
            } catch (RemoteException re) {
                throw new ServletException(re.getMessage());
            }

            // The name is escaped before being placed between the anchor tags, so markup
            // characters in a user name cannot break the XML.
            sb.append(anchorTag.open()
                    + TextUtility.escapeSpecialCharacters(systemUserInfo
                            .getName()) + anchorTag.close());
            sb.append(column1.close());
            sb.append(row.close());
        }

        sb.append(listBody.close());
        sb.append(list.close());

        sb.append(sysRoleForm.close());

        sb.append(SystemRoleTabs.getCloseTabsXML());
        // Uses the same test as the opening block, so configForm is non-null here. The form and
        // the configuration tabs close after the system role tabs, in reverse order of opening.
        if ("configuration".equals(UIContext.getUIContext(req))) {
            sb.append(configForm.close());
            sb.append(ConfigurationTabs.getCloseTabsXML());
        }

        sb.append(body.close());

        sb.append(page.close());

        return sb.toString();
    }
}
