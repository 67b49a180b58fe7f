package com.ibm.itim.webclient.util;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.util.I18NMessage;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Helper class to manage the state of the UIContext. the UI can be in one of a number of different modes. The mode determines
 * the overall look of the UI and what functions/features are available
 */

public class UIContext {

    // property file containing the web application context setting
    public static final String ENROLE_PROPERTY_FILE = "enrole";

    // property holding the web application context root
    public static final String WEBAPP_CONTEXT_PROPERTY = "enrole.appServer.url.redirect";


    /** indicates UI is in logon mode */
    public static final String LOGON = "logon";

    /** indicates user in external mode */
    public static final String EXTERNAL = "external";

    /* indicates user in my enRole mode */
    public static final String MY_ENROLE = "myEnrole";

    /* indicates user in provisioning mode */
    public static final String PROVISIONING = "provisioning";

    /* indicates user in my organization mode */
    public static final String MY_ORGANIZATION = "myOrganization";

    /* indicates user in workflow mode */
    public static final String WORKFLOW = "workflow";

    /* indicates user in search mode */
    public static final String SEARCH = "search";

    /* indicates user in report mode */
    public static final String REPORT = "report";

    /* indicates user in configuration mode */
    public static final String CONFIGURATION = "configuration";
    
    /* indicates user selecting attributes that they expect to search */
    public static final String SEARCH_POPUP = "searchPopup";
    
    /** indicates user is accessing the online help **/
    public static final String HELP = "help";


    public static final String UI_CONTEXT = "UIContext";

    public static final String UI_SUBCONTEXT = "UISubContext";

    public static final String UI_CONTAINER = "uiContainer";
    /* indicates to use Labels-youAreHere as the "You Are Here" Cue in the page */
    public static final String YOU_ARE_HERE = "youAreHere";


    /**
     * retrieve the UIContext setting for the request a request can be associated with only one UIContext. Actions are
     * responsible to see that the UIContext is set correctly.
     * 
     * UI Context is retrieved in the following order: 1. request attribute set by someone else in the
     * servlet container 2. UIContext passed as a request parameter 3. session attribute
     * 
     */
    public static String getUIContext(HttpServletRequest request) {

        // Lookup order is request attribute, then request parameter, then session, and the first
        // hit wins.
        String context;
        // check if this was forwarded to the servlet container. If so, context
        // and subcontext will be set as request attributes
        context = (String) request.getAttribute(UIContext.UI_CONTEXT);

        // A request attribute is returned even when empty, since setUIContext stores empty
        // contexts there.
        if (context != null) {
            return context;
        }

        // Context not forwarded from someone else in the servlet container
        // check request parameters
        context = request.getParameter(UI_CONTEXT);
        // A blank parameter is skipped so it cannot hide the session value.
        if ((context != null) && (context.trim().length() > 0)) {
            return context;
        }

        // see if context from session
        HttpSession session = request.getSession(false);
        if (session != null) {
            // This may return null when the session has no context stored; the empty string below
            // is only for requests with no session.
            return (String) session.getAttribute(UI_CONTEXT);
        }


        return "";
    }

    /**
     * set the UIContext for the request
     * 
     * @param request
     * 
     * @param context
     */
    public static void setUIContext(HttpServletRequest request, String context) {
        // store in the session only if one exists and the context is
        // not empty, otherwise keep it on the request
        HttpSession session = request.getSession(false);
        // An empty or null context never overwrites the session value, and the request attribute
        // still takes precedence for this request only.
        if (session != null && context != null && context.trim().length() > 0) {
            session.setAttribute(UIContext.UI_CONTEXT, context);
        } else {
            request.setAttribute(UIContext.UI_CONTEXT, context);
        }
    }

    /**
     * get the pathbase string (title that describes the UIContext) for the current request
     * 
     * @param request
     * 
     * @return the label for the current UIContext
     */
    public static String getPathBase(HttpServletRequest request) {
        String uiContext = UIContext.getUIContext(request);

        // The context string itself is the key into the "Labels" bundle, so an empty context looks
        // up an empty key.
        I18NMessage message = new I18NMessage(LocaleUtil.getLocale(request), "Labels");
        String labelId = message.getMessage(uiContext);

        return labelId;
    }

    /**
     * get string identifying the the uiContainer for the request
     * 
     */
    public static String getUIContainer(HttpServletRequest request) {
        // Every request uses the same container page regardless of context.
        return "main.jsp";
    }

    /**
     * get the string that describes the UIContext for the current request (like pathbase string) this is used as the label
     * for the situtaion cue column
     * 
     * @param request
     * 
     * @return the "You Are Here" label
     */
    public static String getCue(HttpServletRequest request) {
        I18NMessage message = new I18NMessage(LocaleUtil.getLocale(request), "Labels");
        // this is the same for all contexts
        String labelId = message.getMessage(UIContext.YOU_ARE_HERE);
        return labelId;
    }

    /**
     * get the value for the web application server context parameter by reading a property from the servers property file.
     * 
     * The value found will be used for creating the root of the context path for URLs that need to reference the ROOT of
     * the application server.
     * 
     * @return the string indicating the context root for an application server, followed by '/', or an empty string
     *         if the property is not set
     */
    public static String getWebappContext() {

        String context = null;
        try {
            PropertiesManager props = PropertiesManager.gInstance();
            context = props.getProperty(ENROLE_PROPERTY_FILE, WEBAPP_CONTEXT_PROPERTY);
        } catch (IOException io) {
            // ignore it and fall back to an empty context
        }

        // An unset property gives "" so callers can prefix paths without a leading slash; a set
        // value gets exactly one '/' appended.
        if (context == null) {
            context = "";
        } else {
            context = context + '/';
        }
        return context;
    }

}
