/*
 * Serves a configuration page that embeds the join directive applet, and only system
 * administrators can reach it. The service method first requires an existing session and
 * administrator rights. If either is missing, it forwards to logon with a localized message. It
 * then reads plugin, sizing and applet logging settings from properties and builds an XML page
 * description in one buffer. That description holds a head with the navigation path and a body
 * with configuration tabs, a help icon and a form wrapping the applet plugin markup. The buffer
 * goes to toHtml for rendering, and each element is opened and closed in nesting order so it
 * closes inside its parent.
 */
package com.ibm.itim.webclient.policy.join.servlet;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.applet.AppletPluginTag;
import com.ibm.itim.webclient.home.ConfigurationTabs;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ShowJoinDirectiveAppletServlet extends BaseServlet {
    private static final String CLASS_NAME = ShowJoinDirectiveAppletServlet.class
            .getName();

    private static final PDLogger traceLogger = JLogUtil
            .getTraceLogger(CLASS_NAME);

    private static final String MAIN_JSP_SESSION_TIMEOUT = "main.jsp.sessionTimeout";

    private static final String MESSAGE = "message";

    // Access Denied message id
    private static final String ACCESS_DENIED = "com.ibm.itim.apps.ejb.organization.ACCESS_DENIED";

    // The logging properties file.
    private static final String LOGGING_PROPERTIES = "enrole.logging";

    // The logging property name
    private static final String PROPERTY_LOGGING = "logger.trace.com.ibm.itim.applet.logging";

    // The logging level property name
    private static final String PROPERTY_LEVEL = "logger.trace.com.ibm.itim.applet.level";

    // The logging and level parameter names
    private static final String PARAM_NAME_LOGGING = "logging";

    private static final String PARAM_NAME_LEVEL = "level";

    /**
     * Handle the http request.
     */

    public void service(final HttpServletRequest request,
            final HttpServletResponse response) throws ServletException,
            IOException {
        // The content type is set before anything is written, so the rendered page and every
        // localized message are sent as UTF-8.
        this.setUTF8ContentType(response);
        StringBuffer buf = new StringBuffer();

        /*
         * Without a session the user has to log back in.
         */
        Locale locale = this.getLocale(request);
        // Passing false means no new session is created, so a null here means the user has no live
        // session and must log in again.
        HttpSession session = request.getSession(false);
        I18NMessage i18NLabel = new I18NMessage(locale, "Labels");
        I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
        if (session == null) {
            String message = i18NMessage.getMessage(MAIN_JSP_SESSION_TIMEOUT);
            this.forwardToLogon(request, response, message);
            return;
        }

        /*
         * Only system administrators may use this page.
         */
        if (!this.isSystemAdmin(request)) {
            String message = i18NMessage.getMessage(ACCESS_DENIED);
            this.forwardToLogon(request, response, message);
            return;
        }

        PropertiesManager propsMgr = PropertiesManager.gInstance();
        String classid = propsMgr.getProperty("enrole.ui",
                "enrole.java.plugin.classid");
        String javaPlugIn = propsMgr.getProperty("enrole.ui",
                "enrole.java.plugin");
        String pluginsPage = propsMgr.getProperty("enrole.ui",
                "enrole.java.pluginspage");
        String staticVersion = propsMgr.getProperty("enrole.ui",
                "enrole.java.plugin.jpi-version");
        String dynamicVersion = propsMgr.getProperty("enrole.ui",
                "enrole.java.plugin.version");
        String buildVersion = propsMgr.getProperty("enrole.ui",
                "enrole.build.version");
        if (buildVersion.startsWith("%")) {
            buildVersion = "1";
        }

        String heightOnIE = propsMgr.getProperty("enrole.ui",
                "enrole.java.joinDirHeightIE");
        String widthOnIE = propsMgr.getProperty("enrole.ui",
                "enrole.java.joinDirWidthIE");
        String heightOnNS = propsMgr.getProperty("enrole.ui",
                "enrole.java.joinDirHeightMZ");
        String widthOnNS = propsMgr.getProperty("enrole.ui",
                "enrole.java.joinDirWidthMZ");

        // Either logging value may be null. The applet parameters below then fall back to "true"
        // and "DEBUG_MIN".
        String logging = PropertiesManager.gInstance().getProperty(
                LOGGING_PROPERTIES, PROPERTY_LOGGING);
        String level = PropertiesManager.gInstance().getProperty(
                LOGGING_PROPERTIES, PROPERTY_LEVEL);

        Tag page = new Tag("page");
        page.addAttribute("UIContext", "configuration");
        buf.append(page.open());

        Tag head = new Tag("head");
        buf.append(head.open());
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(i18NLabel));
        buf.append(pathInfo.open());

        String pathText = UIContext.getPathBase(request);
        Tag path = new Tag("path", pathText);
        buf.append(path.toString());

        // the path itself
        String finalPathText = i18NLabel.getMessage("policyJoin");
        Tag pathFinal = new Tag("finalPath", finalPathText);
        buf.append(pathFinal.toString());

        buf.append(pathInfo.close());
        buf.append(head.close());

        Tag body = new Tag("body");
        buf.append(body.open());
        // The tabs XML opened here stays open around the help icon and the form, and
        // getCloseTabsXML closes it before the body tag.
        String tabsXML = ConfigurationTabs.getXML(request, 5);
        buf.append(tabsXML);
        Tag cue = new Tag("cue", "");
        buf.append(cue.toString());
 /* start help integration */
      buf.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), request, "CONFIGURATION_POLICY"));
/*end help integration */
        // Form holding the join directive applet
        Tag form = new Tag("form");
        form.addAttribute("submitButton", "false");
        form.addAttribute("no_reset", "true");
        buf.append(form.open());

        Tag applet = new Tag("applet");
        buf.append(applet.open());
        // The plugin markup is wrapped in CDATA so the XML page carries it as text instead of
        // parsing it as nested elements.
        buf.append("<![CDATA[");

        // LinkedHashMap keeps insertion order, so the archives and parameters iterate in the order
        // of their put calls.
        LinkedHashMap cacheArchives = new LinkedHashMap();
        cacheArchives.put("JoinDirectiveApplet.jar", "4.6.0." + buildVersion);
        cacheArchives.put("jlog.jar", "3.1.7.0");

        LinkedHashMap parameters = new LinkedHashMap();
        parameters.put("locale", locale.toString());
        parameters.put("buildVersion", buildVersion);
        // The session id is handed to the applet as a parameter; the session is known to be
        // non-null here because of the earlier check.
        parameters.put("sessionId", session.getId());
        parameters.put("logging", (logging == null) ? "true" : logging);
        parameters.put("level", (level == null) ? "DEBUG_MIN" : level);

        // The width and height pairs are passed in IE-then-MZ order next to the plugin class id,
        // versions, plugin name and plugin page read from properties.
        AppletPluginTag appletPluginTag = new AppletPluginTag("com.ibm.itim.webclient.policy.join.applet.JoinDirectiveApplet.class",
                "joinDirectiveApplet", classid, widthOnIE, heightOnIE, 
                widthOnNS, heightOnNS, staticVersion, dynamicVersion, javaPlugIn, 
                pluginsPage, "Plugin", cacheArchives, parameters);
        String appletPluginTagStr = appletPluginTag.toString();
        buf.append(appletPluginTagStr);
        buf.append("]]>");
        buf.append(applet.close());

        buf.append(form.close());
        String closeTabsXML = ConfigurationTabs.getCloseTabsXML();
        buf.append(closeTabsXML);
        buf.append(body.close());
        buf.append(page.close());
        // toHtml receives the whole XML string only after every tag has been closed, so nothing is
        // emitted for a half-built page.
        this.toHtml(buf.toString(), request, response);
    }

    /**
     * Includes the given page in the response.
     */
    private void includePage(final HttpServletRequest request,
            final HttpServletResponse response, final String page)
            throws ServletException {
        try {
            // The page name is made absolute by prefixing "/", so it resolves from the root of the
            // servlet context.
            this.getServletContext().getRequestDispatcher("/" + page).include(
                    request, response);
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "includePage", e);
            StandardExceptionParameters.logException(CLASS_NAME, "includePage",
                    e);
            // Any failure from the dispatcher or the include is logged twice, once to the trace
            // logger and once through the standard exception logger, then reported as a plain
            // ServletException.
            throw new ServletException();
        }
    }

    private void verbose(final Object msg) {
        // The level check keeps the message concatenation from running when DEBUG_MAX tracing is
        // off.
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, this, "verbose()",
                    "msg = " + msg);
        }
    }

    /**
     * Loads a class by name and turns a ClassNotFoundException into a NoClassDefFoundError
     * carrying the same message, so callers only meet an unchecked error.
     */
    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    static Class showJoinDirectiveAppletServletClass;

}
