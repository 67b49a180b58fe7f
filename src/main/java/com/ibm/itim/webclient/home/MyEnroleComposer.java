package com.ibm.itim.webclient.home;

import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Page Constructor for the default page - myEnrole.
 *
 */
public class MyEnroleComposer implements PageComposer
{
    private static final String PERSON_DN = "personDN";
    private static final String MENU_LABEL = "menu";
    private static final String PERSONAL_INFO = "personalInfo";
    private static final String PERSONAL_INFO_KEY = "personalInfo";
    private static final String REQUEST = "request";
    private static final String DELEGATION = "delegation";
    private static final String DELEGATION_SERVLET = "delegate_list_servlet";
    
    /**
     * Shortcut identifiers; each is the first argument of one item built in createShortCutMenu.
     */
    public static final String MANAGE_PASSWORD = "managePassword";
    public static final String MANAGE_ACCOUNT = "manageAccount";
    public static final String VIEW_PENDING_REQ = "viewPendingRequest";
    public static final String TO_DO_LIST = "toDoList";
    public static final String VIEW_COMPLETED_REQ = "viewCompletedRequest";
    public static final String DELETEGATE_AUTHORITY = "delegateAuthority";
    public static final String ACCESS_PERSONAL_INFO = "accessPersonalInfo";

    /**
     * Icon names for the shortcut items, each passed alongside its matching identifier.
     */
    private static final String MANAGE_PASSWORD_ICON = "icon_ManagePasswords";
    private static final String MANAGE_ACCOUNT_ICON = "icon_ManageAccounts";
    private static final String VIEW_PENDING_REQ_ICON = "icon_ViewPendingReq";
    private static final String ACCESS_TODO_LIST_ICON = "icon_AccessToDoList";
    private static final String VIEW_COMP_REQ_ICON = "icon_ViewCompReq";
    private static final String DELEGATE_AUTHORITY_ICON = "icon_DelegateAuthority";
    private static final String ACCESS_PERSON_INFO_ICON = "icon_AccessPersonalInfo";

    /**
     * Keys looked up in the Labels bundle to get each shortcut item's localized alt text.
     */
    private static final String MANAGE_PASSWORD_ALT = "MANAGE_PASSWORD_ALT";
    private static final String MANAGE_ACCOUNT_ALT = "MANAGE_ACCOUNT_ALT";
    private static final String PENDING_REQ_ALT = "PENDING_REQ_ALT";
    private static final String ACCESS_TODO_ALT = "ACCESS_TODO_ALT";
    private static final String VIEW_COMP_REQ_ALT = "VIEW_COMP_REQ_ALT";
    private static final String DELEGATE_AUTHORITY_ALT = "DELEGATE_AUTHORITY_ALT";
    private static final String MANAGE_PERSON_INFO_ALT = "MANAGE_PERSON_INFO_ALT";
    
    
    private static final String DEFINE_CHALLENGE_RESPONSE = "defineChallengeResponse";
    /**
     * The challenge-response item points at a URL that already carries its action query parameter.
     */
    private static final String CHALLENGE_RESPOSNE_URL = "challenge_response?action=challengepicklist";
    private static final String CHALLENGE_RESPONSE_ICON = "icon_PasswordChallenge";
    private static final String CHALLENGE_RESPONSE_ALT = "CHALLENGE_RESPONSE_ALT";


    private static final String DN_NOT_FOUND_ERROR = 
        "[MyEnroleComposer.createShortCutMenu] could not find DN of person logged on";
    
    private MainMenu mainMenu;
    /**
     * Both fields are reassigned on every createShortCutMenu call from the session locale.
     */
    private Locale locale = null;
    private I18NMessage i18NLabel = null;
    
    /**
     * Registers the default shortcut set for this request through ShortCutContext.
     */
    public MyEnroleComposer(HttpServletRequest req)
    {
        // default shortcut set
        ShortCutContext.setShortCutContext(req);
        
    }

    public ShortCutMenu createShortCutMenu(HttpServletRequest req)
    {
        
        // Reads the locale from the session attribute locale and falls back to Locale.US, unlike
        // MainMenu, which uses LocaleUtil. An existing session is required.
        HttpSession session = req.getSession(false);

        locale = (Locale) session.getAttribute("locale");
        if (locale == null)
        {
            locale = Locale.US;
        }
        i18NLabel =
            new I18NMessage(locale, "Labels");

        // pathText becomes the path parameter of the personal-info shortcut, and
        // personalInfoPathFinal, the localized personalInfo label, becomes its finalPath.
        String pathText = UIContext.getPathBase(req);
        String pathFinalText = UIContext.getUIContext(req);
        pathFinalText = i18NLabel.getMessage(MENU_LABEL);

        pathFinalText = i18NLabel.getMessage(PERSONAL_INFO);
        UIContext.getUIContainer(req);
        String personalInfoPathFinal =
            i18NLabel.getMessage(PERSONAL_INFO);

        // Exactly eight slots, filled below in display order 0 to 7; adding a shortcut means
        // enlarging the array.
        ShortCutMenuItem[] shortcutMenuItems = new ShortCutMenuItem[8];
        
        // Only the manage-password item passes true as the fifth argument; all the others pass
        // false.
        shortcutMenuItems[0]=new ShortCutMenuItem(
            MANAGE_PASSWORD,
            "change_password",
            MANAGE_PASSWORD_ICON,
            i18NLabel.getMessage(MANAGE_PASSWORD_ALT),true);

        shortcutMenuItems[1]=new ShortCutMenuItem(
            MANAGE_ACCOUNT, 
            "account_list", 
            MANAGE_ACCOUNT_ICON, 
            i18NLabel.getMessage(MANAGE_ACCOUNT_ALT),false); 
            
        // The map repeats the Tab value from the URL's query string; the to-do URL also carries
        // new=y, which the map does not.
        HashMap todoParams = new HashMap();            
        todoParams.put("Tab","ToDo");        
        // The "&amp;" is already escaped because this URL is placed as-is into the XML output.
        shortcutMenuItems[2]=new ShortCutMenuItem(
            TO_DO_LIST,
            "request?Tab=ToDo&amp;new=y",
            ACCESS_TODO_LIST_ICON,
            i18NLabel.getMessage(ACCESS_TODO_ALT),false,todoParams);
            
        HashMap pendingReqParams = new HashMap();            
        pendingReqParams.put("Tab","Pending");
            shortcutMenuItems[3]=new ShortCutMenuItem(
            VIEW_PENDING_REQ,
            "request?Tab=Pending",
            VIEW_PENDING_REQ_ICON,
            i18NLabel.getMessage(PENDING_REQ_ALT),false,pendingReqParams);

        HashMap completedParams = new HashMap();            
        completedParams.put("Tab","Completed");
        shortcutMenuItems[4]=new ShortCutMenuItem(
            VIEW_COMPLETED_REQ,
            "request?Tab=Completed",
            VIEW_COMP_REQ_ICON,
            i18NLabel.getMessage(VIEW_COMP_REQ_ALT),false,completedParams);
            
        // If the selected person can't be resolved, the error is logged and personDN stays null.
        // The personal-info item is still built, with a null target_dn entry in its map, which
        // HashMap allows.
        String personDN=null;
        try
        {
            personDN = NavigationHelper.getSelectedPerson(req);
        }
        catch (NavigationException e)
        { 
             SystemLog log = SystemLog.getInstance();
             log.logError(this, DN_NOT_FOUND_ERROR, e);
            
        }
        // Parameters for a modify operation on the Person entry, with destination modify_person0.
        // Both path strings pass through BaseServlet.escapeUnicodeInJS first.
        HashMap params = new HashMap();            
        params.put("target_dn",personDN);
        params.put("operation","modify");
        params.put("target_type","Person");
        params.put("path",BaseServlet.escapeUnicodeInJS(pathText));
        params.put("finalPath",BaseServlet.escapeUnicodeInJS(personalInfoPathFinal));
        params.put("destination","modify_person0");
            shortcutMenuItems[5]=new ShortCutMenuItem(
            ACCESS_PERSONAL_INFO,
            "person_submenu",
            ACCESS_PERSON_INFO_ICON,
            i18NLabel.getMessage(MANAGE_PERSON_INFO_ALT),false,params);

            shortcutMenuItems[6]=new ShortCutMenuItem(
                DELETEGATE_AUTHORITY,
                DELEGATION_SERVLET,
                DELEGATE_AUTHORITY_ICON,
                i18NLabel.getMessage(DELEGATE_AUTHORITY_ALT),false);
                    
           shortcutMenuItems[7]=new ShortCutMenuItem(
                    DEFINE_CHALLENGE_RESPONSE,
                    CHALLENGE_RESPOSNE_URL,
                    CHALLENGE_RESPONSE_ICON,
                    i18NLabel.getMessage(CHALLENGE_RESPONSE_ALT),false);
            
        ShortCutMenu shortcutMenu = new ShortCutMenu(shortcutMenuItems);
        return shortcutMenu;
    }

    public String getPage(
        String sourceXML,
        ServletContext servletContext,
        HttpServletRequest req)
    {
        StringBuffer sb = new StringBuffer();
        
        String noMenuPopUp = (String)req.getAttribute("no_menus_page"); 

        // Only the exact string true selects the bare page; null or any other value, including
        // TRUE, builds the full page.
        if (noMenuPopUp!=null && noMenuPopUp.equals("true")){
            
            Tag enRoleTag=new Tag("enRole");
            sb.append(enRoleTag.open());
            sb.append(sourceXML);
            sb.append(enRoleTag.close());
            
        }
        else
        {

    	    
            // The declaration must be first in the buffer, before the enRole root opens.
            sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            Tag enRoleTag=new Tag("enRole");
            sb.append(enRoleTag.open());
            // A new MainMenu is built for each page, so this branch also needs the session and
            // userAuthInfo that MainMenu requires.
            MainMenu mainMenu = new MainMenu(servletContext,req);
            sb.append(mainMenu.getMenu());
            ShortCutMenu shortcutMenu = createShortCutMenu(req);
            // The selection comes from ShortCutContext for this request, where the constructor
            // stored the default set.
            shortcutMenu.setSelected(ShortCutContext.getShortCutContext(req));
            sb.append(shortcutMenu.getXml());
            sb.append(sourceXML);
            Copyright copyright=new Copyright(req);
            sb.append(copyright.getXml());
            sb.append(enRoleTag.close());
        }
        return sb.toString();
    }
}
