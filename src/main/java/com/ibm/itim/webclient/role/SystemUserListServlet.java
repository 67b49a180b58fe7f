/*
 * Shows the system users tied to the person named by the target_dn parameter, either passing
 * straight on to the role list or offering a chooser. service fetches the users through
 * getSystemUsers, which creates a SystemRoleManager bean, queries it with the session subject's
 * authentication object and removes the bean. In the "myEnrole" context it includes /role_list
 * with the DN from getUserDN. With exactly one user it includes /role_list with that user's DN.
 * Otherwise it renders a radio-button list from createSystemUserListScreen. That screen calls
 * getSystemUsers twice more, so each rendered list costs three lookups, each with its own bean.
 */
package com.ibm.itim.webclient.role;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.role.SystemRoleManager;
import com.ibm.itim.apps.ejb.role.SystemRoleManagerHome;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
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
 * This servlet is called to list system users.
 * 
 */
public class SystemUserListServlet extends ListRenderingServlet {
    private static final String NAME = "page";

    private static final String ANCHOR = "anchor";

    private static final String SYSTEMUSER_LIST_CUE_KEY = "systemUserCue";

    public static final String SYSTEMROLE_KEY = "systemRoles";

    private static final String SYSTEMROLE = "systemRoleList";

    private static final String LIST = "list";

    private static final String SORT_ALT_ASC = "sortAltAsc";

    private static final String SORT_ALT_DESC = "sortAltDesc";

    private static final String DATA_COL = "1";

    private static final String LISTHEADER = "listheader";

    private static final String COLHEADER = "colheader";

    private static final String ROLENAME = "roleName";

    private static final String DELETE_SYSTEMUSER_ALT = "deleteSystemUserAlt";

    private static final String SYSTEMUSER_DELETE_URL = "javascript:submitSystemRole(document.forms['body'],'role_list','deleteuser')";

    /**
     * Query parameter name passed to /role_list, also used as the radio input name and as the name
     * attribute of the user column header.
     */
    public static final String USERDN = "userDNName";

    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        setUTF8ContentType(res);

        HttpSession session = req.getSession(false);

        res.getWriter();

        Map params = new HashMap();

        String language = getLanguage(req);

        params.put("language", language);

        I18NMessage labels = getLabelsBundle(req);

        // alt text for ascending sort
        String sortAltAsc = labels.getMessage(SORT_ALT_ASC);
        params.put(SORT_ALT_ASC, sortAltAsc);

        // alt text for descending sort
        String sortAltDesc = labels.getMessage(SORT_ALT_DESC);
        params.put(SORT_ALT_DESC, sortAltDesc);

        // The lookup raises ServletException on failure, and a null result becomes an empty
        // collection.
        Collection systemUserList = getSystemUsers(req);

        String uiContext = UIContext.getUIContext(req);
        // In this context the DN comes from getUserDN rather than from the looked-up list, and the
        // included /role_list output forms the response.
        if (uiContext.equals("myEnrole")) {
            String systemUserDN = getUserDN(req);
            // create request dispatcher
            RequestDispatcher dispatcher = getServletContext()
                    .getRequestDispatcher("/role_list?" + USERDN + "="
                            + systemUserDN);
            dispatcher.include(req, res);
        } else if (systemUserList.size() == 1) {
            Vector v = new Vector(systemUserList);
            SystemUser systemUserInfo = (SystemUser) v.elementAt(0);
            String systemUserDN = systemUserInfo.getDistinguishedName()
                    .getAsString();

            // create request dispatcher
            RequestDispatcher dispatcher = getServletContext()
                    .getRequestDispatcher("/role_list?" + USERDN + "="
                            + systemUserDN);
            dispatcher.include(req, res);

        } else {

            String systemUserListXML = createSystemUserListScreen(req, res);

            toHtml(systemUserListXML, req, res);
        }
    }

    private String createSystemUserListScreen(HttpServletRequest req,
            HttpServletResponse res) throws ServletException, IOException {
        // Cancelling from this screen goes to person_submenu.
        setAbortURL(req, "person_submenu");
        StringBuffer sb = new StringBuffer("");

        I18NMessage labels = getLabelsBundle(req);

        Tag page = new Tag("page");
        page.addAttribute("name", SYSTEMROLE);
        sb.append(page.open());
        Tag head = new Tag("head");
        sb.append(head.open());
        String pathText = UIContext.getPathBase(req);
        String uiContext = UIContext.getUIContext(req);
        String pathFinalText = null;

        pathText = Path
                .getPath(labels, UIContext.getPathBase(req), NavigationHelper
                        .getSelectedOrganizationName(req));
        // With a UI context the localized "systemrole" label is appended to the path; otherwise
        // the final path text is "Menu".
        if (uiContext != null) {
            String systemRoleManagement = labels.getMessage("systemrole");
            pathText = Path.getPath(labels, UIContext.getPathBase(req),
                    NavigationHelper.getSelectedOrganizationName(req),
                    systemRoleManagement);
        } else {
            pathFinalText = "Menu";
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
        sb.append(body.open());

        I18NMessage messages = getMessagesBundle(req);

        Tag cue = new Tag("cue", messages.getMessage(SYSTEMUSER_LIST_CUE_KEY));
        sb.append(cue.toString());

        Tag list = new Tag("list");
        list.addAttribute("dataCols", DATA_COL);
        sb.append(list.open());
        Tag header = new Tag("listHeader", LISTHEADER);
        sb.append(header.open());

        // Separate lookup from the one in service. The button appears only with two or more users;
        // for 0 or 1 users the header holds just the column headers.
        Collection systemUser = getSystemUsers(req);
        if (systemUser.size() > 1) {

            Tag buttonDel = new Tag("button");
            sb.append(buttonDel.open());
            Tag url1 = new Tag("url", SYSTEMUSER_DELETE_URL);
            sb.append(url1.toString());
            Tag alt1 = new Tag("alt", messages
                    .getMessage(DELETE_SYSTEMUSER_ALT));
            sb.append(alt1.toString());
            Tag image1 = new Tag("image", "buttonsubmit");
            sb.append(image1.toString());
            Tag command1 = new Tag("command", "add");
            sb.append(command1.toString());
            sb.append(buttonDel.close());
        }

        // The untitled first column sits over the radio buttons. The second carries the literal,
        // unlocalized text "SYSTEM USER NAME" with a sort attribute of "anchor".
        Tag colHeader0 = new Tag("colHeader", "");
        sb.append(colHeader0.toString());

        Tag colHeader2 = new Tag("colHeader", "SYSTEM USER NAME");

        colHeader2.addAttribute("name", USERDN);
        colHeader2.addAttribute("sort", ANCHOR);
        sb.append(colHeader2.toString());

        sb.append(header.close());

        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());

        Tag inputHidden = new Tag("input");
        inputHidden.addAttribute("type", "hidden");
        inputHidden.addAttribute("name", "object_profile");
        sb.append(inputHidden.close());
        SystemUser systemUserInfo = null;
        // A third lookup supplies the rows, in the order the bean's collection iterates.
        Vector systemUserList = new Vector(getSystemUsers(req));

        // Each row nests a data cell inside an action element that starts with a radio input whose
        // value is the user's DN, so submitting the form sends the chosen DN under userDNName.
        for (int i = 0; i < systemUserList.size(); i++) {
            systemUserInfo = (SystemUser) systemUserList.elementAt(i);
            String systemUserDN = systemUserInfo.getDistinguishedName()
                    .getAsString();
            Tag row = new Tag("row");
            sb.append(row.open());
            Tag action = new Tag("action");
            sb.append(action.open());
            Tag input = new Tag("input");
            input.addAttribute("type", "radio");
            input.addAttribute("name", USERDN);
            input.addAttribute("value", systemUserDN);
            sb.append(input.open(true));

            Tag column1 = new Tag("data");
            sb.append(column1.open());
            Tag anchorTag = new Tag("a");

            // Escaping the user name keeps markup characters from breaking the generated XML.
            sb.append(anchorTag.open()
                    + TextUtility.escapeSpecialCharacters(systemUserInfo
                            .getName()) + anchorTag.close());
            sb.append(column1.close());
            sb.append(action.close());
            sb.append(row.close());
        }

        sb.append(listBody.close());
        sb.append(list.close());
        sb.append(body.close());
        sb.append(page.close());

        return sb.toString();
    }

    /**
     * Looks up the bean home by the JNDI name "enroleejb.SystemRoleManagerHome" and creates a
     * fresh bean for this call only. It asks for the system users of the person in target_dn and
     * never returns null.
     */
    private Collection getSystemUsers(HttpServletRequest req)
            throws ServletException, IOException {

        SystemRoleManager systemRoleManager = null;
        SystemRoleManagerHome systemRoleManagerHome = null;
        Collection systemUserInfo = null;

        SystemLog systemLog = SystemLog.getInstance();
        try {
            systemRoleManagerHome = (SystemRoleManagerHome) EJBFactory.getHome(
                    "enroleejb.SystemRoleManagerHome", SystemRoleManagerHome.class);

            systemRoleManager = systemRoleManagerHome.create();

            getUserAuthInfo(req);

            // Read fresh on every call, so the three lookups in one request all use the same
            // request parameter.
            String personDN = req.getParameter("target_dn");
            
            // Requires an existing session holding a "subject" attribute; the token derived from
            // it authorizes the bean query.
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor
                    .getAuthenticationObject(subject);

            systemUserInfo = systemRoleManager.getSystemUserByPersonDN(
                    signedToken, new DistinguishedName(personDN));

            // A null result queues an error message and is replaced by an empty collection.
            if (systemUserInfo == null) {
                displayErrorMessage(req, "No SystemUserDN's Found");
                systemUserInfo = new Vector();
            }

        } catch (ApplicationException ex) {
            systemLog.logError(this, "getSystemUsers: ", ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());
        } catch (CreateException ex) {
            systemLog.logError(this, "getSystemUsers: ", ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());
        } catch (RemoteException ex) {
            systemLog.logError(this, "getSystemUsers: ", ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());
        } catch (NamingException ex) {
            systemLog.logError(this, "getSystemUsers: ", ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());
        } finally {
            // Runs on success and failure alike. The null check covers failures before create
            // returned, and a RemoveException is only logged so it cannot replace the result or
            // the pending exception.
            try {
                if (systemRoleManager != null) {
                    systemRoleManager.remove();
                }
            } catch (RemoveException e) {
                systemLog.logError(this, e.getMessage());
            }
        }
        return systemUserInfo;
    }

}
