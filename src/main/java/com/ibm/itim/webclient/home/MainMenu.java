/*
 * Builds the XML for the application's main menu in the constructor and keeps it in a buffer that
 * getMenu returns. If the request has no submit_main_menu parameter, it writes a mainMenu element
 * with the logout tag, the customer logo, one item per visible menu section and a header holding
 * the login ID. Which sections appear depends on the user's system role category. If that
 * parameter is present, it writes a single submitMainMenu element that echoes the action, target,
 * uiContext and shortcutContext request parameters. Labels come from the Labels message bundle for
 * the request locale.
 */
package com.ibm.itim.webclient.home;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.UIContext;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Generates the XML representation of the main menu.
 *
 */
public class MainMenu
{
    /**
     * Same text as the request parameter tested in the constructor; when that parameter is
     * present, the output is a submitMainMenu element instead of the full menu.
     */
    public static final String SUBMIT_MAIN_MENU = "submit_main_menu";
    /**
     * Image names written into each menu item's image attribute.
     */
    private static final String MY_ITIM_IMG = "menu_home";
    private static final String WORKFLOW_IMG = "menu_myorganization";
    private static final String PROVISIONING_IMG = "menu_provisioning";
    private static final String SEARCH_IMG = "menu_search";
    private static final String REPORT_IMG = "menu_report";
    private static final String CONFIG_IMG = "menu_configuration";
    private static final String HELP_IMG = "menu_help";
    /**
     * Message keys in the Labels bundle that give each item's alt text.
     */
    private static final String MY_ITIM_ALT = "myITIMAlt";
    private static final String MY_ORGANIZATION_ALT = "myOrganizationAlt";
    private static final String PROVISIONING_ALT = "provisioningAlt";
    private static final String SEARCH_ALT = "searchAlt";
    private static final String REPORT_ALT = "reportAlt";
    private static final String CONFIGURATION_ALT = "configurationAlt";
    private static final String HELP_ALT = "helpAlt";
    private static final String HELP_CONTEXT = "helpContext";
    private static final String HELP_CONTENTS = "helpContents";
    private static final String SYSTEM_ROLE_CAT = "systemRoleCat";
    
    private static final String MENU_CONFIG_ERROR = "com.ibm.itim.webclient.home.MainMenuServlet.MENU_CONFIG_ERROR";

    private static final String LOGON_ID = "logonID";

    /**
     * Holds the generated XML. The constructor fills it once and getMenu only reads it, so each
     * request needs a new MainMenu.
     */
    private StringBuffer sb;

    /**
     * Precondition: the request must already have a session holding a userAuthInfo attribute. The
     * session is read before either branch, and userAuthInfo decides which items are visible and
     * supplies the login ID.
     */
    public MainMenu(ServletContext servletContext, HttpServletRequest req)
    {
        HttpSession session = req.getSession(false);
        SystemLog.getInstance();
        UserAuthInfo userAuthInfo = (UserAuthInfo) session.getAttribute("userAuthInfo");
        sb = new StringBuffer();
        
        // Resolves the current UI context once. Each item compares it, ignoring case, with its own
        // context to set selected, and with the preceding item's context in the full order to set
        // afterSelected.
        String uiContext = UIContext.getUIContext(req);
        UIContext.setUIContext(req, uiContext);
        String submitMainMenu = req.getParameter("submit_main_menu");
        if (submitMainMenu == null)
        {
            Tag mainMenu = new Tag("mainMenu");

            sb.append(mainMenu.open());
            sb.append((new LogoutTag(req)).toString());
            CustomerLogo customerLogo = new CustomerLogo();
            sb.append(customerLogo.toString());
            Locale locale = LocaleUtil.getLocale(req);
            I18NMessage labels = new I18NMessage(locale, "Labels");
            
            String myEnroleAlt = labels.getMessage(MY_ITIM_ALT);
            
            // Index 0 becomes the home item's action and index 1 its shortcut context, so the
            // returned array needs at least two entries.
            String [] hmPgAndShortcut = HomePageUtil.getHmPgAndShortcut(req);
            
            MainMenuItem myEnroleMI = new MainMenuItem(hmPgAndShortcut[0], "person_submenu", MY_ITIM_IMG, myEnroleAlt, "myEnrole", hmPgAndShortcut[1]);
            // The home item comes first, so it sets only selected and never afterSelected.
            myEnroleMI.setSelected(uiContext.equalsIgnoreCase("myEnrole"));
            sb.append(myEnroleMI.toString());

                
            // Visibility rule: category 2 or higher adds myOrganization, provisioning and search;
            // 3 or higher also adds configuration; home, report and help always appear. For
            // example, category 2 yields home, myOrganization, provisioning, search, report and
            // help.
            int systemRoleCat = 1;
            
            systemRoleCat = userAuthInfo.getSystemRoleCategory();
            
            if ( systemRoleCat >= 2)
            {
                // The last shortcut chosen in this section is kept in the session; a missing or
                // blank value falls back to managePeople.
                String shortcutContext = (String) session.getAttribute(" my_org_last_shortcut_key");
                if (shortcutContext == null || shortcutContext.trim().equals(""))
                {
                    shortcutContext = "managePeople"; // default workflow shortcut
                }
                String requestManagementAlt = labels.getMessage(MY_ORGANIZATION_ALT);
                MainMenuItem myOrgMI = new MainMenuItem("my_orgtree", "request", WORKFLOW_IMG, requestManagementAlt, "myOrganization", shortcutContext);
                myOrgMI.setSelected(uiContext.equalsIgnoreCase("myOrganization"));
                // afterSelected is true when the preceding item in the full order, home, is the
                // selected one.
                myOrgMI.setAfterSelected(uiContext.equalsIgnoreCase("myEnrole"));
                sb.append(myOrgMI.toString());
            }
            
            if ( systemRoleCat >= 2 )
            {
                // Provisioning uses my_orgtree as both action and target and keeps its own last
                // shortcut, defaulting to manageService.
                String shortcutContext = (String) session.getAttribute("provisioning_last_shortcut_key");
                if (shortcutContext == null || shortcutContext.trim().equals(""))
                {
                    shortcutContext = "manageService"; // default provisioning shortcut
                }
                String provisioningAlt = labels.getMessage(PROVISIONING_ALT);
                MainMenuItem provisionMI = new MainMenuItem("my_orgtree", "my_orgtree", PROVISIONING_IMG, provisioningAlt, "provisioning", shortcutContext);
                provisionMI.setSelected(uiContext.equalsIgnoreCase("provisioning"));
                provisionMI.setAfterSelected(uiContext.equalsIgnoreCase("myOrganization"));
                sb.append(provisionMI.toString());
            }
            
            if ( systemRoleCat >= 2 )
            {
                String searchAlt = labels.getMessage(SEARCH_ALT);
                MainMenuItem searchMI = new MainMenuItem("search", "search", SEARCH_IMG, searchAlt, "search", "search");
                searchMI.setSelected(uiContext.equalsIgnoreCase("search"));
                searchMI.setAfterSelected(uiContext.equalsIgnoreCase("provisioning"));
                sb.append(searchMI.toString());
            }
            
            // Report keeps both a shortcut key and a URL in the session; missing or blank values
            // fall back to runReport and report_submenu_servlet. The URL serves as both action and
            // target.
            String shortcutContext = (String) session.getAttribute("report_last_shortcut_key");
            if (shortcutContext == null || shortcutContext.trim().equals(""))
            {
                shortcutContext = "runReport"; // default report shortcut
            }
            String reportURL = (String) session.getAttribute("report_last_shortcut_url");
            if (reportURL == null || reportURL.trim().equals(""))
            {
                reportURL = "report_submenu_servlet";
            }
            
            String reportAlt = labels.getMessage(REPORT_ALT);
            MainMenuItem reportMI =  new MainMenuItem(reportURL, reportURL, REPORT_IMG, reportAlt, "report", shortcutContext);
            reportMI.setSelected(uiContext.equalsIgnoreCase("report"));
            // afterSelected compares against the search context whether or not the search item was
            // written for this user.
            reportMI.setAfterSelected(uiContext.equalsIgnoreCase("search"));
            sb.append(reportMI.toString());
            
            if (systemRoleCat >= 3)
            {
                String configurationAlt = labels.getMessage(CONFIGURATION_ALT);
                // Configuration has no shortcut context, so an empty string is written.
                MainMenuItem configMI = new MainMenuItem("main.jsp", "service_profiles_servlet", CONFIG_IMG, configurationAlt, "configuration", "");
                configMI.setSelected(uiContext.equalsIgnoreCase("configuration"));
                configMI.setAfterSelected(uiContext.equalsIgnoreCase("report"));
                sb.append(configMI.toString());
            }
            
            String helpAlt = labels.getMessage(HELP_ALT);
            
            // HelpMenuItem is a MainMenuItem subclass that takes five arguments. Its target is the
            // help URL that HelpUtil resolves for this servlet context and request.
            MainMenuItem helpMI =  new HelpMenuItem("main.jsp", HelpUtil.getMainHelpURL(servletContext, req), HELP_IMG, helpAlt, "help");
            helpMI.setSelected(uiContext.equalsIgnoreCase("help"));
            helpMI.setAfterSelected(uiContext.equalsIgnoreCase("configuration"));

            sb.append(helpMI.toString());
            
            // The header element carries the logged-on user's ID.
            Tag header = new Tag(MenuTag.HEADER);
            sb.append(header.open());
            // The ID is wrapped in a CDATA section so an XML parser reads it as literal text, not
            // markup.
            String userIDCdata = new StringBuffer().append("<![CDATA[").append(
                userAuthInfo.getUserID()).append("]]>").toString();
            Tag loginID = new Tag(MenuTag.LOGIN_ID, userIDCdata);
            sb.append(loginID.toString());
            sb.append(header.close());
            
            sb.append(mainMenu.close());
        }
        else
        {
            // Each of the four request parameters becomes an attribute. An absent parameter is
            // written as an empty string, so every attribute is always present.
            Tag submitMainMenuTag = new Tag(MenuTag.SUBMIT_MAIN_MENU);
            String action = req.getParameter("action");
            if (action == null)
            {
                action = "";
            }
            submitMainMenuTag.addAttribute(MenuTag.ACTION, action);
            String target = req.getParameter("target");
            if (target == null)
            {
                target = "";
            }
            submitMainMenuTag.addAttribute(MenuTag.TARGET, target);
            // In this branch uiContext comes from the request parameter, replacing the value
            // resolved through UIContext earlier.
            uiContext = req.getParameter("uiContext");
            if (uiContext == null)
            {
                uiContext = "";
            }
            submitMainMenuTag.addAttribute(MenuTag.UI_CONTEXT, uiContext);
            String shortcutContext = req.getParameter("shortcutContext");
            if (shortcutContext == null)
            {
                shortcutContext = "";
            }
            submitMainMenuTag.addAttribute(MenuTag.SHORTCUT_CONTEXT, shortcutContext);
            sb.append(submitMainMenuTag.toString());

        }
    }

    /**
     * Returns the XML built by the constructor; repeated calls return the same content.
     */
    public String getMenu()
    {
        return sb.toString();
    }
}
