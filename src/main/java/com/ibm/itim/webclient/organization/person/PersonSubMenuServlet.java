/*
 * Renders the menu for one person, offering personal information, accounts, password change and
 * delegation, plus a link back to the people list. The menu is emitted as XML through toHtml. In
 * the myEnrole context reached through the accessPersonalInfo shortcut, it skips the menu and
 * forwards to formviewer instead. Both paths take the person from target_dn and look up its parent
 * container through PersonSearch, passing the result on as container_dn. On the menu path, "self"
 * is resolved to getPersonDN, and constructSubMenu records a valid DN as the selected person,
 * falling back to the earlier selection otherwise.
 */
package com.ibm.itim.webclient.organization.person;

import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ShortCutContext;
import com.ibm.itim.webclient.organization.xml.MenuItem;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.NameUtilityException;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.ScreenSequence;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that renders the 'SubMenu' screen
 */
public class PersonSubMenuServlet extends BaseServlet {

    private static final String MY_ENROLE_KEY = "myEnrole";
    private static final String SUBMENU_CUE_KEY = "subMenuCue";

    /**
     * menuNames, targets and menuKeys are parallel arrays, so index i of each describes one menu
     * item; they must keep the same length and order. Index 0 is built separately with extra
     * arguments, and the loop in constructSubMenu handles index 1 upward.
     */
    private static final String[] menuNames = {
            "submenu_personal_info", "submenu_accounts",
            "submenu_password"
    };

    private static final String[] targets = {
            "formviewer",
            "account_list", "change_password"
    };

    private static final String[] menuKeys = {
            "personalInfo",
            "listAccounts",
            "changePasswords"
    };

    /**
     * The delegation item is kept outside the arrays and appended after the array items.
     */
    private static final String delName = "submenu_delegation";
    private static final String delTarget = "delegate_list_servlet";
    private static final String delText = "delegation";

    private static final String MENU_LABEL = "menu";
    private static final String PERSONAL_INFO_KEY = "personalInfo";

    private static final String SUB_MENU = "subMenu";
    private static final String SUB_MENU_ACTION = "subMenuAction";

    private static final String PEOPLE_MANAGEMENT = "peopleManagement";
    private static final String BACK_TO_PEOPLE_LIST = "backToPeopleList";


    @Override
    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {
        String uiContext = UIContext.getUIContext(req);
        String scContext = ShortCutContext.getShortCutContext(req);
        // Example: uiContext myEnrole with shortcut accessPersonalInfo forwards to /formviewer.
        // Any other combination, including a null context or shortcut, renders the menu.
        if (uiContext != null && uiContext.equals(MY_ENROLE_KEY)
                && scContext != null
                && scContext.equals("accessPersonalInfo"))
        {
            // This branch sets an empty abort URL and starts ScreenSequence with null. The menu
            // branch uses person_submenu and formvalidator0 instead.
            setAbortURL(req, "");
            new ScreenSequence (req, null);

            // target_dn is used as given here, and "self" is not resolved in this branch.
            // container_dn is set only when the parent lookup returns a DN.
            String personDN = unescapePercent20(req.getParameter("target_dn"));
            String containerDN = getContainerDN (personDN);
            if (containerDN != null)
                req.setAttribute("container_dn", containerDN);

            forwardPage(req, res, "formviewer");
        }
        else
        {
            String personDN = unescapePercent20(req.getParameter("target_dn"));
            setAbortURL(req, "person_submenu");
            // constructSubMenu receives the raw value and does its own "self" resolution and
            // fallback. The DN used for container_dn below is resolved separately and does not see
            // that fallback.
            String content = constructSubMenu(req, personDN);

            new ScreenSequence (req, "formvalidator0");
            // Here container_dn reaches toHtml through params, whereas the forward branch uses a
            // request attribute.
            Map params = new HashMap();
            if ("self".equals(personDN))
                personDN = getPersonDN(req);
            String containerDN = getContainerDN (personDN);
            if (containerDN != null)
                params.put("container_dn", containerDN);

            toHtml(content, params, req, res);
        }
    }

    /**
     * Construct the sub menu page
     */
    private String constructSubMenu(
            final HttpServletRequest req,
            String personDN) throws NavigationException
    {
        final String methodName = "constructSubMenu";

        final StringBuffer sb = new StringBuffer("");
        final Tag submenu = new Tag("submenu");
        submenu.addAttribute("name", "person_submenu");
        sb.append(submenu.open());

        if ("self".equals(personDN))
        {
            // "self" is replaced by getPersonDN(req) before the DN check below.
            personDN = getPersonDN(req);
        }

        // If personDN comes from request, set it in the session
        if (personDN != null && personDN.trim().length() != 0
                && DistinguishedName.isDN(personDN))
        {
            // Example: a target_dn of "" or a value that isDN rejects leaves the stored selection
            // untouched, and the menu is built for that earlier selection.
            NavigationHelper.setSelectedPerson(req, personDN);
        }
        else
        { // personDN from request not valid, get the selected person instead.
            personDN = NavigationHelper.getSelectedPerson(req);
        }

        final Tag head = new Tag("head");
        sb.append(head.open());

        final Locale locale = getLocale(req);
        final I18NMessage labels = new I18NMessage(locale, "Labels");

        String personName = "";

        try
        {
            // A failed name lookup is only traced, so personName stays "" and the page still
            // renders.
            personName = NameUtility.getName(req, personDN, "Person");
        }
        catch (final NameUtilityException e)
        {
            traceException(methodName, e, null);
        }

        String pathText = null;

        final String uiContext = UIContext.getUIContext(req);
        String pathFinalText = null;
        final String peopleManagement = labels.getMessage("peopleManagement");
        // Breadcrumb example: in myOrganization the path ends at people management and the
        // person's name is the final element. Elsewhere the name joins the path and the localized
        // "menu" label is final.
        if (uiContext != null && uiContext.equals("myOrganization"))
        {
            pathText = Path.getPath(labels, UIContext.getPathBase(req),
                peopleManagement);
            pathFinalText = personName;
        }
        else
        {
            pathText = Path.getPath(labels, UIContext.getPathBase(req),
                peopleManagement, personName);
            pathFinalText = labels.getMessage(MENU_LABEL);
        }
        // The final element is wrapped in CDATA because it may be a person name containing markup
        // characters.
        pathFinalText = new StringBuffer().append("<![CDATA[").append(
            pathFinalText).append("]]>").toString();

        final Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());

        final Tag path = new Tag("path", pathText);
        sb.append(path.toString());

        final Tag pathFinal = new Tag("finalPath", pathFinalText);
        sb.append(pathFinal.toString());

        sb.append(pathInfo.close());

        sb.append(head.close());

        final I18NMessage messages = new I18NMessage(locale, "Messages");
        final Tag cue = new Tag("cue", messages.getMessage(SUBMENU_CUE_KEY));
        sb.append(cue.toString());

        sb.append(HelpUtil.constructHelpIcon(getServletConfig()
            .getServletContext(), req, "ORG_PEOPLE_MODIFY_OPTIONS"));

        // Personal information is built with the eleven-argument MenuItem. Besides its formviewer
        // target, it passes formvalidator0, the modify action, the Person type, the escaped
        // breadcrumb and final path, person_submenu and modify_person0.
        final String piText = labels.getMessage(menuKeys[0]);
        UIContext.getUIContainer(req);
        final String personalInfoPathFinal = labels.getMessage(PERSONAL_INFO_KEY) ;
        final String escPersonInfoPathFinal = "<![CDATA[" + escapeUnicodeInJS(personalInfoPathFinal) + "]]>";

        final MenuItem personalInformation = new MenuItem (
                menuNames[0],
                "formvalidator0",
                piText,
                targets[0],
                personDN,
                "modify",
                "Person",
                escapeUnicodeInJS(pathText),
                escPersonInfoPathFinal,
                "person_submenu",
                "modify_person0"
            );

        sb.append(personalInformation.toString());

        // Example: i=1 gives submenu_accounts with target account_list and label key listAccounts,
        // and i=2 gives submenu_password with change_password and changePasswords. targets[i] is
        // passed as both the second and fourth argument.
        for (int i = 1; i < menuNames.length; i++)
        {
            String menuText = labels.getMessage(menuKeys[i]);
            MenuItem mi = new MenuItem (menuNames[i], targets[i], menuText, targets[i], personDN);
            sb.append(mi.toString());
        }

            Input firstTimeTag = new Input("hidden", "firstTime", "true");
        sb.append(firstTimeTag.toString());
        
        Input actionTag = new Input("hidden", PersonSubMenuServlet.SUB_MENU_ACTION, PersonSubMenuServlet.SUB_MENU);
        sb.append(actionTag.toString());


        // get HTTP session
        HttpSession session = req.getSession(false);


        String orgDN = getPersonDN(req);

        String buDN = NavigationHelper.getContainerType(req);
        String parentDN = NavigationHelper.getSelectedBusinessUnit(req);

        final String menuText = labels.getMessage(delText);

        final MenuItem delegationMI = new MenuItem (
                delName,
                delTarget,
                menuText,
                delTarget,
                personDN
            );

        // Delegation follows the array items and precedes the back link to people_list.
        sb.append(delegationMI.toString());


        final String backLabel = labels.getMessage(BACK_TO_PEOPLE_LIST);
        final Tag back = new Tag("submenu_back", backLabel);
        back.addAttribute("href", "people_list");
        sb.append(back.toString());

        session.setAttribute("submenuID", "true");

        sb.append(submenu.close());
        return sb.toString();
    }


    private void forwardPage(
            final HttpServletRequest req,
            final HttpServletResponse res,
            final String page) throws ServletException
    {
        final String methodName = "forwardPage";
        try
        {
            // Forwards on a context-relative path. Any failure, including an IOException, is
            // traced and replaced by a new ServletException without a message.
            getServletContext().getRequestDispatcher("/" + page).forward(req,
                res);
        }
        catch (Exception e)
        {
            traceException(methodName, e, null);
            throw new ServletException();
        }
    }


    /**
     * Given the DN of an entity, returns the string value of the DN of that
     * entity's parent.
     *
     * @param childDN
     *                the DN of the child entity
     *
     * @return the DN of the parent entity
     */
    private String getContainerDN (
            String childDN)
    {
        final String methodName = "getContainerDN";
        String parentDN = null;

        // null, "" and the literal text "null" are all treated as no DN and yield null without a
        // directory lookup.
        if (childDN != null && !childDN.equals("") && !childDN.equals("null"))
        {
            DistinguishedName personDName = new DistinguishedName(childDN);

            PersonSearch search = new PersonSearch();
            try
            {
                // Looks the person up and returns its parent's DN as a string. Each of the three
                // model exceptions is only traced, so a missing person or a directory failure also
                // yields null.
                PersonEntity entity = search.lookup(personDName);
                parentDN = entity.getParentDN().getAsString();
            }
            catch (ModelCommunicationException e)
            {
                traceException(methodName, e, null);
            }
            catch (ModelIntegrityException e)
            {
                traceException(methodName, e, null);
            }
            catch (ObjectNotFoundException e)
            {
                traceException(methodName, e, null);
            }
        }

        return parentDN;
    }
}
