/*
 * Renders the per-service submenu page as an XML string that is passed to the inherited toHtml.
 * service() checks the session, records the abort URL and delegates to getServiceSubMenu.
 * getServiceSubMenu resolves the unit name, service type, service DN and service name from request
 * parameters, falling back to the session. It writes request values back to the session so that
 * later requests without them still resolve. The service type chooses one of three builders, and
 * for most types so does the service's category attribute, checked through
 * isUsedForAccountManagement; each builder emits MenuItem entries read from the same index of four
 * parallel arrays. Any failure is logged and the service list page is included with the failure
 * message instead.
 */
package com.ibm.itim.webclient.service;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.provisioning.ServiceMO;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.organization.xml.MenuItem;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Holds no per-request fields; all request state lives in locals or the HTTP session, and the
 * static fields are only constants and loggers.
 */
public class ServiceSubMenuServlet extends BaseServlet {

    /**
     * Same text as operation[2], the operation sent with the accountList item.
     */
    public static final String LIST_ACCOUNTS = "LIST_ACCOUNTS";
    /**
     * Entity type passed to NameUtility.getName when resolving the display name, and to every
     * MenuItem.
     */
    private static final String SERVICE = "Service";
    
    private static final String SERVICE_DN = "service_dn";
    public static final String SERVICE_NAME = "service_name";
    private static final String SERVICE_KEY = "serviceManagement";
    private static final String SUBMENU_KEY = "subMenuKey";
    private static final String SUBMENU_TITLE_KEY = "subMenuTitle";
    private static final String SUBMENU_CUE_KEY = "subMenuCue";
    private static final String SUBMENU_FINAL_PATH = "serviceDetail";
    private static final String UNNAMED_SERVICE = "unnamedEntity";

    //actual paths that follow...DO NOT REMOVE!!!!
    private static final String[] targets = {
            "formviewer", "recon_list", "service_control",
            "orphan_control_servlet", "enforce_policy"
    };

    /**
     * menu_names, targets, operation and destination are parallel arrays of five entries read at
     * the same index, so adding, removing or moving an item means changing all four together.
     * menu_names is also the label key and the name each builder tests when filtering; e.g. index
     * 2 is accountList, with target service_control, operation LIST_ACCOUNTS and destination
     * service_control.
     */
    private static final String[] menu_names = {
            "detailedInfo", "reconciliation", "accountList", "orphanAccounts", "enforcePolicy"
    };
    
    /**
     * The empty entry at index 3 pairs with orphanAccounts.
     */
    private static final String[] operation = {
            "modify", "reconciliation", "LIST_ACCOUNTS", "", "display"
    };

    /**
     * Matches targets except at index 0, where the detailedInfo item targets formviewer but has
     * service_control as its destination.
     */
    private static final String[] destination = {
            "service_control", "recon_list", "service_control", 
            "orphan_control_servlet", "enforce_policy"
    };

    public static final String SERVICE_TYPE = "service_type";
    /**
     * Session keys that remember the last resolved service DN and display name, used when a later
     * request omits service_dn.
     */
    public static final String SERVICE_SESSION_DN = "service_session_dn";
    public static final String SERVICE_SESSION_NAME = "service_session_name";
    

    private static final String BACK_TO_SERVICES_LIST = "backToServicesList";
    private static final String BACK_TO_SEARCH = "backToSearch";

    private static final String SESSION_TIME_OUT = "main.jsp.sessionTimeout";

    private static final String CATEGORY = "ercategory";
    private static final String ACCOUNT = "account";

    private static final SystemLog messageLogger = SystemLog.getInstance();
	/**
	 * Used only for debug-level exception tracing in isUsedForAccountManagement.
	 */
	private static PDLogger traceLogger = JLogUtil
			.getTraceLogger(ServiceSubMenuServlet.class);

    /**
     * Writes the submenu for the requested service, or on any failure includes the service list
     * page carrying the failure message.
     */
    public void service(HttpServletRequest req, HttpServletResponse res) 
    throws ServletException, IOException {
        this.setUTF8ContentType(res);
        try {
            HttpSession session = req.getSession(false);//current session

            if (session == null)//Session lost, probably been logged out.
            {
                // getSession(false) never creates a session, so a missing one is turned into an
                // exception that the catch below handles. This exception has no message, so the
                // included page receives the text null as serviceErrorMsg.
                throw new NullPointerException();
            }

            NavigationHelper.setAbortURL(req, "service_submenu");
            String content = this.getServiceSubMenu(req, session);
            // The raw request parameter, possibly null, is what reaches toHtml, even when the page
            // body fell back to the name held in the session.
            String serviceName = req.getParameter("name");
            Map params = new HashMap();
            params.put ("name", serviceName);
            this.toHtml(content, params, req, res);

        }
        catch (Exception ex) {
            // Catches everything, including the ServletException from getServiceSubMenu, so a
            // build failure becomes the service list page rather than a servlet error.
            SystemLog.getInstance().logError(this, ex.getMessage(), ex);
            this.forwardPage(req, res, "service_list", ex.getMessage());
        }
    }

    
    
    /**
     * Appends tags in a fixed order: submenu open, head with pathInfo, menuTitle, cue, help icon,
     * menu items, back link, submenu close. Tags are opened and closed by hand, so each open needs
     * its matching close at the right point.
     */
    private String getServiceSubMenu(HttpServletRequest req, HttpSession session)
    throws ServletException, IOException {
        
        SystemLog slog = SystemLog.getInstance();
        I18NMessage messages = new I18NMessage(getLocale(req), "Messages");
        I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
        StringBuffer sb = new StringBuffer("");

        //---------------OPEN SUBMENU -----------------
        Tag submenu = new Tag("submenu");

        sb.append(submenu.open());
        //--------------- HEAD ---------------------
        Tag head = new Tag("head");
        sb.append(head.open());

        //--------------pathInfo --------------------
        String serviceLabel = labels.getMessage(SERVICE_KEY);
        // A non-empty name parameter is remembered in the session; otherwise the remembered one is
        // used, which may itself be null.
        String unitName = req.getParameter("name");
        if (unitName != null && unitName.length() > 0)
        {
        	session.setAttribute("name", unitName);
        }
        else
        {
        	unitName = (String) session.getAttribute("name");
        }
        String path = Path.getPath(labels, UIContext.getPathBase(req), unitName,serviceLabel);
        String context = UIContext.getUIContext(req);
        String pathText = "";
        // Only the provisioning context builds a breadcrumb, and it prefers the selected business
        // unit name; when that is null or empty the request or session name is used. Other
        // contexts show only the path base.
        if(context.equalsIgnoreCase("provisioning"))
        {
            String buName = NavigationHelper.getSelectedBusinessUnitName(req);
        	if(buName != null && ! buName.equals(""))
                pathText = Path.getPath(labels, UIContext.getPathBase(req), buName,serviceLabel);
            else
                pathText = Path.getPath(labels, UIContext.getPathBase(req), unitName,serviceLabel);
        }
        else
        {
        	pathText = UIContext.getPathBase(req);
        }
        Tag pathInfo = new Tag("pathInfo");
        // The breadcrumb's text direction follows the locale of the labels bundle.
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path_a = new Tag("path", pathText);
        sb.append(path_a.toString());

        String subMenuLabel = labels.getMessage(SUBMENU_KEY);
        Tag pathFinal = new Tag("finalPath", subMenuLabel);
        sb.append(pathFinal.toString());

        sb.append(pathInfo.close());

        sb.append(head.close());

        //----------- service menu title ----

        String serviceType = req.getParameter(this.SERVICE_TYPE);
        // Same remember-or-recall pattern as the unit name, keyed by service_type.
        if(serviceType != null && serviceType.length() > 0){
            session.setAttribute(this.SERVICE_TYPE, serviceType);
        }else{
            serviceType = (String) session.getAttribute(this.SERVICE_TYPE);
        }
        // The navigation helper gets the request's own service_dn value, with %20 unescaped,
        // before the session fallback below is applied.
        String serviceDN = unescapePercent20(req.getParameter(this.SERVICE_DN));
        //add selected service info to the NavigationHelper
        NavigationHelper.setSelectedService(req, serviceDN);
        // An absent or empty parameter falls back to the DN remembered from an earlier request.
        if (serviceDN == null || serviceDN.equalsIgnoreCase("")){
            serviceDN = unescapePercent20((String) session.getAttribute(this.SERVICE_SESSION_DN));
        }
        if(serviceDN != null){
            session.setAttribute(this.SERVICE_SESSION_DN, unescapePercent20(serviceDN));
        }
        
        // The name is resolved in order from NameUtility, then the session's remembered name, then
        // the localized unnamedEntity text.
        String serviceName = NameUtility.getName(req,serviceDN, SERVICE);
        if (serviceName == null || serviceName.equalsIgnoreCase("")) {
            serviceName = unescapePercent20((String)session.getAttribute(this.SERVICE_SESSION_NAME));
        }
        if(serviceName == null || serviceName.equalsIgnoreCase("")){
            serviceName = messages.getMessage(this.UNNAMED_SERVICE);
        }else{
            // A resolved name identical to the DN is treated as no real name: it is shown as
            // unnamedEntity and not stored, so the session keeps the last real name.
            if(!serviceDN.equals(serviceName)){
                session.setAttribute(this.SERVICE_SESSION_NAME, unescapePercent20(serviceName));
            }else{
                serviceName = messages.getMessage(this.UNNAMED_SERVICE);
            }
        }
        
        // htmlescape the serviceName
    	serviceName = TextUtility.escapeSpecialCharacters(serviceName);

	Hashtable params = new Hashtable();

	params.put(SERVICE_NAME, serviceName);
	// The session's service_name copy is the escaped form, while SERVICE_SESSION_NAME above holds
	// the unescaped name.
	session.setAttribute(SERVICE_NAME, serviceName);

        // bidi clients get the title before the service name
        Tag menuTitle = null;
        if (LocaleUtil.clientIsBidiLocalized(req))
        {
            menuTitle = new Tag("menuTitle", new StringBuffer()
											.append(messages.getMessage(SUBMENU_TITLE_KEY))
											.append(" ")
											.append(serviceName)
											.toString());
    	}
    	else
    	{
            menuTitle = new Tag("menuTitle", new StringBuffer()
											.append(serviceName)
											.append(" ")
											.append(messages.getMessage(SUBMENU_TITLE_KEY))
											.toString());
    	}

		// %20 sequences are unescaped across the whole serialized tag, including the localized
		// title text.
		sb.append(unescapePercent20(menuTitle.toString()));
                
        //------------service menu cue -----------------

        Tag cue = new Tag("cue",messages.getMessage(SUBMENU_CUE_KEY));
        sb.append(cue.toString());

        // add help icon for the page
        sb.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(), req, "PROVISIONING_SERVICES_MODIFY_SUBMENU"));

        //---------------submenu items --------------------------------
        
		String[] url = new String[menu_names.length];
        // Localized final-path label given to every menu item after JavaScript escaping, along
        // with the breadcrumb.
        String subMenuFinalPath = labels.getMessage(SUBMENU_FINAL_PATH);

		String[] menuNames = new String[menu_names.length];

        
        String quitURL="service_submenu";
        // Both path strings are escaped for JavaScript before the menu items receive them.
        String jsPathText = escapeUnicodeInJS(pathText);
        String jsFinalPath = escapeUnicodeInJS(subMenuFinalPath);
		try
		{
            PlatformContext platform = ITIMPlatformContext.getInstance();
            // The session subject authorizes the service lookup made by
            // isUsedForAccountManagement.
            Subject subject = (Subject) session.getAttribute("subject");
            // Branch order matters: the two type checks come first, so those services never
            // trigger the service lookup. Only for other types, including a missing type, is the
            // service's category consulted.
            if(serviceType != null && serviceType.equals(Service.SERVICE_ENROLE_PROFILE_NAME)){
                this.createMenuForEnroleService(sb, serviceDN, jsPathText, jsFinalPath, labels);
            }else if(serviceType != null && serviceType.equals("HostedService")){
                this.createMenuForEnroleService(sb, serviceDN, jsPathText, jsFinalPath, labels);
            }else if(!this.isUsedForAccountManagement(platform,subject,serviceDN,serviceType)){
                this.createMenuForDataFeedService(sb, serviceDN, jsPathText, jsFinalPath, labels);
            }else{
                this.createMenuForRemoteService(sb, serviceDN, jsPathText, jsFinalPath, labels);
            }
		}
		catch (Exception e)
		{
            SystemLog.getInstance().logError(this, "getServiceSubMenu() -->"+e.getMessage(), e);
			// Only the message is carried on; the cause is logged just above but not chained.
			throw new ServletException(e.getMessage());
		}

        //------------ back to services list -----------
        //servlet is service_list
        String servletPath = "service_list"; 
        //back_to_serviceslist is "Go back to Service List"
        Tag back = new Tag("submenu_back",labels.getMessage(BACK_TO_SERVICES_LIST));
        // The back link points straight at the service_list servlet mapping.
        back.addAttribute("href", servletPath);
        sb.append(back.toString());



        //----------- close submenu -------

        sb.append(submenu.close());
        
        return sb.toString();
    }

    /**
     * Emits only the detailedInfo and enforcePolicy items (indexes 0 and 4), both for the
     * Service.SERVICE_ENROLE_PROFILE_NAME type and for HostedService.
     */
    private void createMenuForEnroleService(StringBuffer sb, String serviceDN,String jsPath, String jsFinalPath, I18NMessage labels){
        String[] menuNames = new String[menu_names.length];
        MenuItem menuItem;
        String quitURL = "service_submenu";
        for(int i = 0; i < menu_names.length; i++)
        {
            /**
             * Only details and enforcing policy are
             * available for Enrole and hosted services.
             */
            if (menu_names[i].equals("detailedInfo") || menu_names[i].equals("enforcePolicy")){
                menuNames[i] = labels.getMessage(menu_names[i]);
                // MenuItem receives, in order, the item key, target, label, the target again, the
                // unescaped DN, operation, entity type, both JS paths, the quit URL and the
                // destination, all read at index i.
                menuItem = new MenuItem(menu_names[i], targets[i], menuNames[i], targets[i],
                                                                                unescapePercent20(serviceDN),
                                                                                operation[i],
                                                                                unescapePercent20(SERVICE),
                                                                                jsPath, jsFinalPath,
                                                                                unescapePercent20(quitURL),
                                                                                destination[i]);
                sb.append(menuItem.toString());
            }
        }
    }

    /**
     * Skips orphanAccounts, accountList and enforcePolicy, so exactly detailedInfo and
     * reconciliation (indexes 0 and 1) are emitted; menuNames entries at the skipped indexes stay
     * null.
     */
    private void createMenuForDataFeedService(StringBuffer sb, String serviceDN,String jsPath, String jsFinalPath, I18NMessage labels){
        String[] menuNames = new String[menu_names.length];
        MenuItem menuItem;
        String quitURL = "service_submenu";
        for(int i = 0; i < menu_names.length; i++)
        {
            /**
             * Orphan accounts, account list and enforcing policy
             * are not available for data feed services.
             */
            if (menu_names[i].equals("orphanAccounts") || menu_names[i].equals("accountList") || menu_names[i].equals("enforcePolicy")){
                continue;
            }else{
                menuNames[i] = labels.getMessage(menu_names[i]);
                menuItem = new MenuItem(menu_names[i], targets[i], menuNames[i], targets[i],
                                                                                unescapePercent20(serviceDN),
                                                                                operation[i],
                                                                                unescapePercent20(SERVICE),
                                                                                jsPath, jsFinalPath,
                                                                                unescapePercent20(quitURL),
                                                                                destination[i]);
                sb.append(menuItem.toString());
            }
        }
    }

    /**
     * Emits all five items in array order with no filtering.
     */
    private void createMenuForRemoteService(StringBuffer sb, String serviceDN,String jsPath, String jsFinalPath, I18NMessage labels){
        String[] menuNames = new String[menu_names.length];
        MenuItem menuItem;
        String quitURL = "service_submenu";
        for(int i = 0; i < menu_names.length; i++)
        {
            menuNames[i] = labels.getMessage(menu_names[i]);
            menuItem = new MenuItem(menu_names[i], targets[i], menuNames[i], targets[i],
                                                                            unescapePercent20(serviceDN),
                                                                            operation[i],
                                                                            unescapePercent20(SERVICE),
                                                                            jsPath, jsFinalPath,
                                                                            unescapePercent20(quitURL),
                                                                            destination[i]);
            sb.append(menuItem.toString());

        }

    }

    /**
     * Uses include, so the target page's output is written into the current response. The message
     * is appended to the query string exactly as given, so a null message arrives as the text
     * null.
     */
    private void forwardPage(HttpServletRequest req, HttpServletResponse res, String page, String errMsg)
        throws ServletException {
        try
        {
            getServletContext().getRequestDispatcher(new StringBuffer()
                                                    .append("/")
                                                    .append(page)
                                                    .append("?")
                                                    .append("serviceErrorMsg")
                                                    .append("=")
                                                    .append(errMsg)
                                                    .toString())
                                                    .include(req, res);
        }
        catch (Exception e)
        {
            // A failed include is logged as fatal and rethrown; because service() calls this from
            // its catch block, the ServletException leaves service().
            SystemLog.getInstance().logFatal(this, e.getMessage(), e);
            throw new ServletException(e.getMessage());
        }
    }

    
    /**
     * Decides whether a service gets the account menus. The DSML types
     * (Service.SERVICE_DSML_PROFILE_NAME and DSML2Service) return false; otherwise the service is
     * loaded and its ercategory attribute decides. A null DN, a missing attribute or a failed
     * lookup each return true, giving the full remote menu.
     */
    private boolean isUsedForAccountManagement(PlatformContext platform, Subject subject, String serviceDN, String serviceType){
        String thisMethod = "isUsedForAccountManagement";
        if(serviceType != null && serviceType.equals(Service.SERVICE_DSML_PROFILE_NAME)){
            return false;
        }
        if(serviceType != null && serviceType.equals("DSML2Service")){
            return false;
        }
        if(serviceDN != null){
            DistinguishedName name = new DistinguishedName(serviceDN);
            ServiceMO srvMO = new ServiceMO(platform, subject, name);
            try {
                Service service = srvMO.getData();
                AttributeValue categoryAttr = service.getAttribute(this.CATEGORY);
                if(categoryAttr == null){
                    return true;
                }
                String cateogry = categoryAttr.getString();
                // The comparison ignores case, so ACCOUNT or Account also count; any other
                // category value returns false and selects the data feed menu.
                if(cateogry.equalsIgnoreCase(this.ACCOUNT)){
                    return true;
                }
                return false;
            } catch (RemoteException e) {
            		// Lookup failures are traced at debug level only and fall back to the full
            		// menu.
            		traceLogger.exception(Level.DEBUG_MIN, this, thisMethod,e);
                return true;
            } catch (ApplicationException e) {
            	traceLogger.exception(Level.DEBUG_MIN, this, thisMethod,e);
                return true;
            }
        }
        return true;
    }

}
