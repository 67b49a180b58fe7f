/*
 * Serves the workflow notification page of the configuration tabs, with two screens. The
 * properties screen edits the reminder escalation period and interval. A pop-up screen edits one
 * notification template. service() reads the "operation" parameter and either renders a screen as
 * XML for toHtml or saves the submitted values. Each screen fetches its object through a
 * TenantPropertiesManager bean and parks it in the HTTP session. The matching save reads that
 * session object back, applies the posted fields, checks them and stores them. So a screen must be
 * rendered in the same session before its save can succeed, and a successful save removes the
 * parked object.
 */
package com.ibm.itim.webclient.properties;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManager;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.domain.NotificationTemplate;
import com.ibm.itim.dataservices.model.domain.WorkflowConfiguration;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ConfigurationTabs;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.workflow.reminder.ReminderSegmentFactory;
import com.ibm.itim.workflow.xttl.ManualActivitySegmentFactory;
import com.ibm.itim.xttl.TemplateDocument;
import com.ibm.itim.xttl.TemplateParser;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.segments.DefaultSegmentFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class will handle the workflow notifications properties tab.
 */
public class NotificationPropertiesServlet extends ListRenderingServlet {

    /**
     * Both screens post back under this name: it is the form action and the servlet argument in
     * every javascript link they emit.
     */
    private static final String SERVLET_NAME = "notification_properties";

    private static final String SUBMIT_BUTTON = "submitButton";

    private static final String NO_RESET = "no_reset";

    private static final String ERROR = "error";

    /**
     * Request attribute that tells createNotificationScreen whether to reload the template from
     * the server or to rebuild it from the failed submission ("error").
     */
    private static final String NOTIFICATION_DRIVER = "notificationDriver";

    private static final String CLOSE_WINDOW_URL = "javascript:window.close();";

    private static final String RESET_URL = "javascript:resetForm()";

    /**
     * Request parameter that selects the branch in service(); it carries SAVE, SAVETEMPLATE,
     * TEMPLATEDISPLAY or nothing.
     */
    private static final String OPERATION = "operation";

    /**
     * On the template pop-up this parameter carries the template name, not a URL; it is read as
     * the name to fetch and echoed in the hidden templateName field.
     */
    private static final String QUITURL = "quitURL";

    private static final String SAVE = "save";

    private static final String SAVETEMPLATE = "saveTemplate";

    private static final String TEMPLATEDISPLAY = "templateDisplay";

    private static final String TEMPLATE_NAME = "templateName";

    private static final String SUBMIT_IMG = "buttonsubmit";

    private static final String RESET_IMG = "buttonreset";

    private static final String CANCEL_IMG = "buttoncancel";

    private static final String SYSTEM_PROPERTIES = "systemProperties";

    private static final String NOTIFICATIONPATH = "notificationPath";

    private static final String ESCALATION_LABEL = "escalationLabel";

    private static final String INTERVAL_LABEL = "intervalLabel";

    private static final String ENABLED_LABEL = "enabledLabel";

    private static final String SUBJECT_LABEL = "subjectLabel";

    private static final String TEXT_BODY_LABEL = "textLabel";

    private static final String HTML_BODY_LABEL = "htmlLabel";

    private static final String NotficationTemplatesLabel = "NotficationTemplatesLabel";

    private static final String DAYLABEL = "daysLabel";

    private static final String MINUTELABEL = "minutesLabel";

    private static final String HOURLABEL = "hoursLabel";

    private static final String NOTIFICATION_SUBMIT_ALT = "notificationSubmitALT";

    private static final String NOTIFICATION_RESET_ALT = "notificationResetALT";

    private static final String NOTIFICATION_CANCEL_ALT = "notificationCancelALT";

    private static final String NOTIFICATION_PROPERTIES_CUE = "notificationPropertiesCue";

    private static final String TEMPLATESAVEDLABEL = "templateSaved";

    /**
     * Message ids passed to ApplicationException or to the tmsMessages bundle; the two session
     * ones are raised when a save finds no parked object.
     */
    private static final String ACCESS_DENIED = "com.ibm.itim.apps.ejb.organization.ACCESS_DENIED";

    private static final String NO_WFCONFIG_OBJ_IN_SESSION = "NO_WFCONFIG_OBJ_IN_SESSION";

    private static final String NO_TEMPLATE_OBJ_IN_SESSION = "NO_TEMPLATE_OBJ_IN_SESSION";

    /**
     * Form field names shared by the screen that renders an input and the method that reads it
     * back; the two must stay in step.
     */
    private static final String ESCALATIONDAY = "ESCALATIONDAY";

    private static final String ESCALATIONHOUR = "ESCALATIONHOUR";

    private static final String ESCALATIONMINUTE = "ESCALATIONMINUTE";

    private static final String INTERVALDAY = "INTERVALDAY";

    private static final String SUBJECTNAME = "SUBJECTNAME";

    private static final String TEXTNAME = "TEXTNAME";

    private static final String HTMLNAME = "HTMLNAME";

    private static final String ENABLEDNAME = "ENABLEDNAME";

    /**
     * Session keys for the objects parked between rendering a screen and saving it; the save
     * methods remove them after a successful store.
     */
    private static final String WFCONFIG_OBJ = "wfconfig_obj";

    private static final String TEMPLATE_OBJ = "template_obj";

    /**
     * Request attribute that holds a localized error; both screens turn it into a hidden "message"
     * input.
     */
    private static final String ERR_MSG_KEY = "ERR_MSG";

    private static final String TEXT_XHTML_ROWS_SIZE = "4";

    private static final String TEXTAREA_COLS_SIZE = "60";

    private static final String SUBJECT_ROWS_SIZE = "2";

    private static final String LEFT_TO_RIGHT = "ltr";

    /**
     * Character limits enforced by saveTemplate on subject, text body and XHTML body; a longer
     * value fails the save with a size error naming the template.
     */
    private static final int subjectLength = 2000;

    private static final int textLength = 4000;

    private static final int xhtmlLength = 50000;

    private static final String TEXTSIZE = "2";

    /**
     * Millisecond units used to turn day/hour/minute form fields into the stored periods and back;
     * ONE_DAY is 86,400,000.
     */
    private static final long ONE_SEC = 1000L;

    private static final long ONE_MIN = 60 * ONE_SEC;

    private static final long ONE_HOUR = 60 * ONE_MIN;

    private static final long ONE_DAY = 24 * ONE_HOUR;

    /**
     * Every template the properties screen links to, in display order; it is made unmodifiable
     * once filled.
     */
    private static List templateList = null;

    /**
     * Templates whose screen shows an "enabled" checkbox; the three ManualActivity templates and
     * Compliance are absent, so their screens have none.
     */
    private static List enabledTemplateList = null;
    static {
        // Each name is a template key sent to the server and also a key in the Labels bundle for
        // its display text.
        templateList = new ArrayList();
        templateList.add("Reminder");
        templateList.add("ManualActivityApproval");
        templateList.add("ManualActivityRFI");
        templateList.add("ManualActivityWorkOrder");
        templateList.add("Compliance");
        templateList.add("NewAccount");
        templateList.add("NewPassword");
        templateList.add("ChangeAccount");
        templateList.add("RestoreAccount");
        templateList.add("SuspendedAccount");
        templateList.add("Deprovision");
        templateList.add("ActivityTimeout");
        templateList.add("ProcessTimeout");
        templateList.add("ProcessCompletion");

        // Wrapping after filling keeps the shared static list read-only for all requests.
        templateList = Collections.unmodifiableList(templateList);

        enabledTemplateList = new ArrayList();
        enabledTemplateList.add("NewAccount");
        enabledTemplateList.add("NewPassword");
        enabledTemplateList.add("ChangeAccount");
        enabledTemplateList.add("RestoreAccount");
        enabledTemplateList.add("SuspendedAccount");
        enabledTemplateList.add("Deprovision");
        enabledTemplateList.add("ActivityTimeout");
        enabledTemplateList.add("ProcessTimeout");
        enabledTemplateList.add("ProcessCompletion");
        enabledTemplateList.add("Reminder");

        enabledTemplateList = Collections.unmodifiableList(enabledTemplateList);

    }

    /**
     * This class's class name.
     */
    private static final String CLASS_NAME = NotificationPropertiesServlet.class.getName();

    /**
     * The PDLogger used by this class.
     */
    private static final PDLogger TRC = JLogUtil.getTraceLogger(NotificationPropertiesServlet.class);

    /**
     * System log for errors shown to the user; trace output goes through TRC instead.
     */
    private static final SystemLog MSG = SystemLog.getInstance();

    /**
     * Services a request.
     * 
     * @param req
     *            The <code>HTTPServletRequest</code> object representing the request.
     * @param res
     *            The <code>HTTPServletResponse</code> object representing the response.
     * @exception ServletException
     * @exception IOException
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        // The screens carry localized text, so the response is declared UTF-8 before anything is
        // written.
        setUTF8ContentType(res);

        //
        // These header settings force the user's browser not to cache this servlet's content
        //
        res.setHeader("Cache-Control", "no-cache");
        res.setHeader("Pragma", "no-cache");
        res.setDateHeader("Expires", 0);

        // get the HttpSession
        HttpSession session = req.getSession(false);
        // The UI context decides below whether a non-administrator is refused.
        String uiContext = UIContext.getUIContext(req);

        Locale locale = getLocale(req);
        // tmsMessages turns exception message ids into text; Labels holds field labels and
        // template display names.
        I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
        I18NMessage labels = new I18NMessage(locale, "Labels");

        String errorMsg = null;
        String tempholder = "";
        // An empty string is stored first so createNotificationScreen can call toString() on this
        // attribute without a null check; only a failed template save replaces it with ERROR.
        req.setAttribute(NOTIFICATION_DRIVER, tempholder);

        String operation = req.getParameter(OPERATION);

        // Without a session there is no subject or parked object, so every operation ends at a
        // timeout page.
        if (session == null) {
            String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
            req.setAttribute("message", message);

            // The two template operations are the ones whose screen closes the window on cancel,
            // so they get the pop-up timeout page; the others go back to logon.
            if (TEMPLATEDISPLAY.equals(operation) || SAVETEMPLATE.equals(operation)) {
                forwardPage(req, res, "popUpSessionTimedOut.jsp");
            } else {
                forwardPage(req, res, "logon");
            }
            return;
        }

        else if (!isSystemAdmin(req) && uiContext.equalsIgnoreCase("configuration")) {
            // A non-administrator in the configuration context is sent to logon with an
            // access-denied message.
            String message = i18NMessage.getMessage(ACCESS_DENIED);
            req.setAttribute("message", message);
            forwardPage(req, res, "logon");
            return;
        }

        String content = null;

        // Opening a template fetches it from the server and parks it in the session for a later
        // SAVETEMPLATE.
        if (TEMPLATEDISPLAY.equals(operation)) {
            content = createNotificationScreen(req);

        } else if (SAVETEMPLATE.equals(operation)) {
            String templateName = null;
            try {
                // The name is read before saving because a successful saveTemplate removes the
                // template from the session.
                NotificationTemplate template = (NotificationTemplate) session.getAttribute(TEMPLATE_OBJ);
                templateName = (template != null) ? template.getName() : null;
                // Applies the posted fields to the parked template, checks lengths and template
                // syntax, then stores it.
                saveTemplate(req);

            } catch (ApplicationException e) {
                // The exception's id and tokens are resolved into text in the user's locale and
                // shown on the redisplayed form.
                errorMsg = i18NMessage.getMessage(locale, e.getMessageId(), e.getTokens());
                traceException("service", errorMsg, e);
                req.setAttribute(ERR_MSG_KEY, errorMsg);
                // Marks the failure so createNotificationScreen rebuilds the form from the
                // submitted fields instead of refetching, keeping the user's edits.
                req.setAttribute(NOTIFICATION_DRIVER, ERROR);
                MSG.logError(this, "service", e.getMessageId(), e.getTokens());
                // The error screen is built here; errorMsg is now set, so the success branch is
                // skipped and the content goes to toHtml.
                content = createNotificationScreen(req);
            }

            if (errorMsg == null) {
                // use the Labels bundle since we have templatename as key
                Object nameTok[] = { new String(labels.getMessage(locale, templateName)) };
                // templateName is non-null here, because saveTemplate throws when the session
                // holds no template; its Labels text becomes the token of the success message.
                String msg = i18NMessage.getMessage(locale, "com.ibm.itim.workflow.reminder.SAVED_SUCCESS_MESSAGE",
                        nameTok);
                // The success text travels in the session, not the request, for the confirmation
                // page to read.
                session.setAttribute("agent_test_message", msg);
                // Returning right after the forward stops toHtml from writing a second response.
                forwardPage(req, res, "TestMessage.jsp");
                return;
            }
        } else if (SAVE.equals(operation)) {

            try {
                // Reads the posted escalation and interval fields into the parked configuration,
                // checks them and stores it.
                saveConfiguration(req);

                // After a successful save the system properties page is included to render the
                // response, and the method returns so toHtml is not called.
                req.setAttribute("target", "system_properties");
                getServletContext().getRequestDispatcher("/system_properties")
                        .include(req, res);
                return;
            } catch (ApplicationException e) {
                errorMsg = i18NMessage.getMessage(locale, e.getMessageId(), e.getTokens());
                traceException("service", errorMsg, e);
                req.setAttribute(ERR_MSG_KEY, errorMsg);
                MSG.logError(this, "service", e.getMessageId(), e.getTokens());
            }

            // On failure the properties screen is redrawn with the error; it fetches the
            // configuration from the server again and parks it in the session.
            content = createPropertiesScreen(req);
        }

        else {
            // Any other operation, including none, shows the properties screen.
            content = createPropertiesScreen(req);
        }

        // The XML built by either screen is handed to the inherited renderer.
        toHtml(content, req, res);

    }

    /**
     * Copies the posted escalation and interval into the WorkflowConfiguration parked by
     * createPropertiesScreen and returns it, or throws an ApplicationException. Escalation is
     * days, hours and minutes summed in milliseconds and must not be 0. The interval is whole days
     * and must be at least one day and no longer than the escalation. Example: fields "1","2","30"
     * give 95,400,000 ms; an interval of "2" gives 172,800,000, which exceeds it and is rejected.
     */
    private WorkflowConfiguration getWFConfigFromRequest(HttpServletRequest req) throws ApplicationException {

        HttpSession session = req.getSession(false);
        // The object comes from the session, not the request; it exists only if the properties
        // screen was rendered earlier in this session.
        WorkflowConfiguration wfConfig = (WorkflowConfiguration) session.getAttribute(WFCONFIG_OBJ);
        long escalationTime = 0;
        long intervalTime = 0;

        if (wfConfig != null) {
            String dayString = req.getParameter(ESCALATIONDAY);
            String hrsString = req.getParameter(ESCALATIONHOUR);
            String minString = req.getParameter(ESCALATIONMINUTE);
            String interval = req.getParameter(INTERVALDAY);

            try {
                // A non-numeric field throws NumberFormatException from getTotalTime; it is
                // reported with the same "too small" id as an empty period.
                escalationTime = getTotalTime(dayString, hrsString, minString);
            } catch (NumberFormatException e) {
                traceMin("getWFConfigFromRequest", "Escalation time entered was not a number");
                throw new ApplicationException("com.ibm.itim.workflow.Reminder.ESCALATION_TOO_SMALL_ERROR");
            }
            // Empty fields count as 0, so all three blank, or values that sum to 0, fail here.
            if (escalationTime == 0) {
                traceMin("getWFConfigFromRequest", "Escalation time was not entered or was set to 0.");
                throw new ApplicationException("com.ibm.itim.workflow.Reminder.ESCALATION_TOO_SMALL_ERROR");
            }
            try {
                // A missing interval parameter reaches parseLong as null and also throws
                // NumberFormatException, so it ends as the "invalid" error.
                intervalTime = Long.parseLong(interval);
                // Days become milliseconds; an entry of "0" gives 0 and fails the one-day check
                // below.
                intervalTime = intervalTime * ONE_DAY;
            } catch (NumberFormatException e) {
                traceMin("getWFConfigFromRequest", "Interval for To-Do Reminder is not valid.");
                throw new ApplicationException("com.ibm.itim.workflow.Reminder.INTERVAL_INVALID_ERROR");
            }

            // Checked in this order, a zero or negative interval always gives the one-day error
            // before the comparison with escalation.
            if (intervalTime < ONE_DAY) {
                traceMin("getWFConfigFromRequest", "Interval for To-Do Reminder is less then one day.");
                throw new ApplicationException("com.ibm.itim.workflow.reminder.INTERVAL_LESS_ONEDAY_ERROR");
            } else if (intervalTime > escalationTime) {
                traceMin("getWFConfigFromRequest", "Interval for To-Do Reminder is greater then escalationTime.");
                throw new ApplicationException("com.ibm.itim.workflow.reminder.INTERVAL_LESS_ESCALATION_ERROR");
            }

            try {
                // set the user attribute value
                wfConfig.setEscalationPeriod(escalationTime);
                // Both values are written only after every check has passed, so a rejected
                // submission leaves the parked object unchanged.
                wfConfig.setReminderInterval(intervalTime);

            } catch (NumberFormatException nfe) {
                traceException("getWFConfigFromRequest", nfe.getMessage(), nfe);
                throw new ApplicationException("com.ibm.itim.workflow.reminder.CONFIG_RETRIEVED_ERROR", nfe.getCause());
            }
            // The updated object is put back under the same key that saveConfiguration and later
            // renders use.
            session.setAttribute(WFCONFIG_OBJ, wfConfig);
        } else {
            traceMin("getWFConfigFromRequest", "WorkflowConfiguration from request wasn't expected to be null");
            // No parked configuration, for example when the save arrives without the properties
            // screen having been shown in this session.
            throw new ApplicationException(NO_WFCONFIG_OBJ_IN_SESSION);
        }
        return wfConfig;
    }

    /**
     * Applies the posted subject, bodies and enabled flag to the template parked by
     * createNotificationScreen and returns it; it throws if nothing is parked. saveTemplate calls
     * it first, and createNotificationScreen calls it again after a failed save to redisplay what
     * the user typed.
     */
    private NotificationTemplate getWFNotificationTemplateFromRequest(HttpServletRequest req)
            throws ApplicationException {
        HttpSession session = req.getSession(false);

        // The posted fields are applied to this parked object, so it must have been stored by an
        // earlier display of the template.
        NotificationTemplate template = (NotificationTemplate) session.getAttribute(TEMPLATE_OBJ);
        if (template != null) {
            String subject = req.getParameter(SUBJECTNAME);
            String textBody = req.getParameter(TEXTNAME);
            String htmlBody = req.getParameter(HTMLNAME);
            String enabledString = req.getParameter(ENABLEDNAME);

            // Blank or whitespace-only fields become null, so the template stores "no value"
            // rather than an empty string, and saveTemplate skips the length and syntax checks for
            // them.
            if ((subject != null) && ((subject.trim()).length() == 0)) {
                subject = null;
            }
            if ((textBody != null) && ((textBody.trim()).length() == 0)) {
                textBody = null;
            }
            if ((htmlBody != null) && ((htmlBody.trim()).length() == 0)) {
                htmlBody = null;
            }

            // A checkbox is posted only when ticked, so presence alone means enabled. Templates
            // outside enabledTemplateList render no checkbox and are always saved as disabled.
            boolean enabled = (enabledString != null) ? true : false;

            // The setters change the parked object itself, so a failed save leaves these edits in
            // the session.
            template.setSubject(subject);
            template.setTextBody(textBody);
            template.setHTMLBody(htmlBody);
            template.setIsEnabled(enabled);
            // Re-stores the same object, so later reads from the session see the edits.
            session.setAttribute(TEMPLATE_OBJ, template);
        } else {
            traceMin("getWFNotificationTemplateFromRequest",
                    "Notification Template from HTTP request wasn't expected to be null");
            // No template is parked, for example when the save arrives without the template having
            // been displayed in this session.
            throw new ApplicationException(NO_TEMPLATE_OBJ_IN_SESSION);
        }

        return template;
    }

    /**
     * Stores the reminder configuration built from the request through the tenant properties bean
     * under the caller's authentication. Naming, create and remote failures become
     * CONFIG_SAVE_ERROR ApplicationExceptions for service() to display.
     */
    private void saveConfiguration(HttpServletRequest req) throws ApplicationException {
        HttpSession session = req.getSession(false);
        // Runs first, so its validation errors propagate unchanged before any bean is looked up.
        WorkflowConfiguration wfConfig = getWFConfigFromRequest(req);

        try {
            // get the authentication object
            Subject subject = (Subject) session.getAttribute("subject");
            // The JAAS subject put in the session at logon identifies the caller to the bean.
            AuthenticationObject authObject = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            long intervalTime = wfConfig.getReminderInterval();
            long escalationTime = wfConfig.getEscalationPeriod();

            // Repeats the interval checks on the values now held by the object before storing.
            if (intervalTime < ONE_DAY) {
                traceMin("saveConfiguration", "Interval for To-Do Reminder is less then one day.");
                throw new ApplicationException("com.ibm.itim.workflow.reminder.INTERVAL_LESS_ONEDAY_ERROR");
            } else if (intervalTime > escalationTime) {
                traceMin("saveConfiguration", "Interval for To-Do Reminder is greater then escalationTime.");
                throw new ApplicationException("com.ibm.itim.workflow.reminder.INTERVAL_LESS_ESCALATION_ERROR");
            }

            // A new bean is created for each save through getTenantPropertiesMgr.
            TenantPropertiesManager manager = getTenantPropertiesMgr();

            // Only after a successful store is the parked object removed; on any exception it
            // stays for the redisplayed form.
            manager.setReminderWFConfig(authObject, wfConfig);
            // remove the temp wf config object from session
            session.removeAttribute(WFCONFIG_OBJ);

        }

        catch (NamingException e) {
            traceException("saveConfiguration", e.getMessage(), e);
            // The original exception is traced here; only its cause is passed on, under a
            // save-error id.
            throw new ApplicationException("com.ibm.itim.workflow.reminder.CONFIG_SAVE_ERROR", e.getCause());
        }

        catch (CreateException e) {
            traceException("saveConfiguration", e.getMessage(), e);
            throw new ApplicationException("com.ibm.itim.workflow.reminder.CONFIG_SAVE_ERROR", e.getCause());
        } catch (RemoteException e) {
            traceException("saveConfiguration", e.getMessage(), e);
            throw new ApplicationException("com.ibm.itim.workflow.reminder.CONFIG_SAVE_ERROR", e.getCause());
        }
        return;
    }

    /**
     * Builds the template from the request, then checks, in order, the size limits, then the
     * subject, then the text body, then the XHTML body. Each is parsed with a template parser
     * whose segment factory depends on the template name. The first failure throws an
     * ApplicationException whose tokens name the field, line and column. Only when all pass is the
     * template stored through the bean and removed from the session.
     */
    private void saveTemplate(HttpServletRequest req) throws ApplicationException {
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");

        HttpSession session = req.getSession(false);
        // Throws when nothing is parked, so the template used below is never null and the null
        // check that follows always passes.
        NotificationTemplate template = getWFNotificationTemplateFromRequest(req);

        try {
            // get the authentication object
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject authObject = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            if (template != null) {
                String tempSubject = template.getSubject();
                String tempTextBody = template.getTextBody();
                String tempXhtmlBody = template.getHTMLBody();
                String tempTemplateName = template.getName();

                // The template's Labels display name is the token of the size errors.
                Object nameTok[] = { labels.getMessage(locale, tempTemplateName) };
                // Fields cleared to null skip the length check; a 2,001-character subject fails, a
                // 2,000-character one passes.
                if ((tempSubject != null) && (tempSubject.length() > subjectLength)) {
                    traceMin("saveTemplate", "The subject length needs to be less then 2000 characters.");
                    throw new ApplicationException("com.ibm.itim.workflow.reminder.SUBJECT_SIZE_ERROR", nameTok);
                }
                if ((tempTextBody != null) && (tempTextBody.length() > textLength)) {
                    traceMin("saveTemplate", "The text body length needs to be greater then 4000 characters.");
                    throw new ApplicationException("com.ibm.itim.workflow.reminder.TEXT_BODY_SIZE_ERROR", nameTok);
                }
                if ((tempXhtmlBody != null) && (tempXhtmlBody.length() > xhtmlLength)) {
                    traceMin("saveTemplate", "The XHTML body length needs to be greater then 50000 characters.");
                    throw new ApplicationException("com.ibm.itim.workflow.reminder.XHTML_BODY_SIZE_ERROR", nameTok);
                }
                
                // the template will need to have a parser specific for it.  At the moment, the only templates
                // that need a special parser are the reminder, Compliance, ManualActivityApproval, ManualActivityRFI and ManualActivityWorkOrder
                TemplateParser xttlParser = TemplateParser.newInstance(new DefaultSegmentFactory());
                // Reminder templates get their own segment factory, the four manual-activity and
                // compliance templates share another, and every other name keeps the default
                // parser built just above.
                if (tempTemplateName.equals("Reminder")) {
                    xttlParser = TemplateParser.newInstance(new ReminderSegmentFactory());
                } else if ("Compliance".equals(tempTemplateName) || "ManualActivityApproval".equals(tempTemplateName)
                        || "ManualActivityRFI".equals(tempTemplateName) || "ManualActivityWorkOrder".equals(tempTemplateName)) {
                    xttlParser = TemplateParser.newInstance(new ManualActivitySegmentFactory());
                }

                // subject check for xttl
                if (tempSubject != null) {
                    try {
                        // Subject and text body are wrapped the same way; the XHTML body is
                        // wrapped with a different second argument.
                        xttlParser.validate(new TemplateDocument(tempSubject, 0), locale);
                    } catch (TemplateParseException e) {
                        traceException("saveTemplate", "The subject contains a validation error.", e);
                        // Tokens are field label, error line, error column and the parser message;
                        // the message is escaped because it is embedded in the generated XML page.
                        Object toks[] = { labels.getMessage(locale, "subjectLabel"), new Integer(e.getLineNumber()),
                                new Integer(e.getColumnNumber()),
                                TextUtility.escapeSpecialCharacters(e.getMessage(locale)) };

                        throw new ApplicationException("com.ibm.itim.workflow.reminder.VALIDATION_ERROR", toks,
                                e.getCause());
                    }
                }

                // text body for xttl
                if (tempTextBody != null) {
                    try {
                        // Reached only if the subject passed, so at most one validation error is
                        // reported per save.
                        xttlParser.validate(new TemplateDocument(tempTextBody, 0), locale);
                    } catch (TemplateParseException e) {
                        traceException("saveTemplate", "The text body contains a validation error.", e);
                        Object toks[] = { labels.getMessage(locale, "textLabel"), new Integer(e.getLineNumber()),
                                new Integer(e.getColumnNumber()),
                                TextUtility.escapeSpecialCharacters(e.getMessage(locale)) };

                        throw new ApplicationException("com.ibm.itim.workflow.reminder.VALIDATION_ERROR", toks,
                                e.getCause());
                    }
                }
                // xhtml body for xttl

                if (tempXhtmlBody != null) {
                    try {
                        // Validated last; an error here still leaves the subject and text edits in
                        // the session for redisplay.
                        xttlParser.validate(new TemplateDocument(tempXhtmlBody, 1), locale);
                    } catch (TemplateParseException e) {
                        traceException("saveTemplate", "The xhtml body contains a valdiation error.", e);
                        Object toks[] = { labels.getMessage(locale, "htmlLabel"), new Integer(e.getLineNumber()),
                                new Integer(e.getColumnNumber()),
                                TextUtility.escapeSpecialCharacters(e.getMessage(locale)) };

                        throw new ApplicationException("com.ibm.itim.workflow.reminder.VALIDATION_ERROR", toks,
                                e.getCause());
                    }
                }

            }

            // Reached only when every check above has passed.
            TenantPropertiesManager manager = getTenantPropertiesMgr();

            // The session object is removed only after a successful store, so the error path in
            // service() can still rebuild the form from it.
            manager.setWFNotification(authObject, template);
            // remove the temp template object from session
            session.removeAttribute(TEMPLATE_OBJ);

        }

        catch (NamingException e) {
            traceException("saveTemplate", e.getMessage(), e);
            throw new ApplicationException("com.ibm.itim.workflow.reminder.CONFIG_SAVE_ERROR", e.getCause());
        }

        catch (CreateException e) {
            traceException("saveTemplate", e.getMessage(), e);
            throw new ApplicationException("com.ibm.itim.workflow.reminder.CONFIG_SAVE_ERROR", e.getCause());
        } catch (RemoteException e) {
            traceException("saveTemplate", e.getMessage(), e);
            throw new ApplicationException("com.ibm.itim.workflow.reminder.CONFIG_SAVE_ERROR", e.getCause());
        }
        return;
    }

    /**
     * This method creates the notification template screen.
     * 
     * @param req
     *            The http request
     * @return The xml of the notification screen.
     */
    public String createNotificationScreen(HttpServletRequest req) {
        // Builds the XML for the template pop-up: breadcrumb, cue, help icon, optional enabled
        // checkbox, three textareas, and save, reset and close buttons. The template comes from
        // the session plus posted fields after a failed save, or else from the server. The fetched
        // copy is parked for a later SAVETEMPLATE. Failures are put in the request as ERR_MSG and
        // the form is still drawn, with empty fields.
        HttpSession session = req.getSession(false);
        NotificationTemplate template = null;
        String errorMsg = null;
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
        // the name of the template to display is passed in the quitURL parameter
        String quitURL = req.getParameter(QUITURL);

        // service() always sets this attribute before calling here, so toString() never sees null
        // on that path.
        String theOperation = req.getAttribute(NOTIFICATION_DRIVER).toString();

        // After a failed save the submitted values are reapplied to the parked template, so the
        // user sees their edits with the error.
        if (theOperation.equals(ERROR)) {

            try {
                // If the session lost the template this throws too; template stays null and the
                // form is drawn empty with that error.
                template = getWFNotificationTemplateFromRequest(req);
            } catch (ApplicationException e) {
                traceException("createNotificationScreen", e.getMessage(), e);
                errorMsg = i18NMessage.getMessage(locale, e.getMessageId(), e.getTokens());
                req.setAttribute(ERR_MSG_KEY, errorMsg);
                MSG.logError(this, "createNotificationScreen", e.getMessageId(), e.getTokens());
            }
        } else {

            try {
                Subject subject = (Subject) session.getAttribute("subject");
                AuthenticationObject authObject = AuthenticationObjectExtractor.getAuthenticationObject(subject);
                // The template name comes from the quitURL parameter; getWFNotificationTemplate
                // turns any failure, including a NullPointerException, into an
                // ApplicationException caught below.
                template = getWFNotificationTemplate(authObject, quitURL);
                // Parking the fetched template is what lets a later SAVETEMPLATE find it.
                session.setAttribute(TEMPLATE_OBJ, template);
            } catch (ITIMException e) {
                traceException("createNotificationScreen", e.getMessage(), e);
                errorMsg = i18NMessage.getMessage(locale, e.getMessageId(), e.getTokens());
                req.setAttribute(ERR_MSG_KEY, errorMsg);
                MSG.logError(this, "createNotificationScreen", e.getMessageId(), e.getTokens());
            }
        }

        StringBuffer sb = new StringBuffer();
        // Falls back from the loaded template to the quitURL parameter, then to the hidden
        // templateName field, so the title and help key still resolve when loading failed.
        String templateName = (template != null) ? template.getName()
                : ((quitURL != null) ? quitURL : req.getParameter(TEMPLATE_NAME));
        Tag enroleTag = new Tag("enRole");
        sb.append(enroleTag.open());

        Tag page = new Tag("page");
        page.addAttribute("UIContext", "configuration");
        sb.append(page.open());

        Tag head = new Tag("head");
        sb.append(head.open());

        // The breadcrumb ends with the template's Labels display name, escaped for XML.
        String pathText = Path.getPath(locale, UIContext.getPathBase(req), labels.getMessage(NOTIFICATIONPATH));
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());

        Tag path = new Tag("path", pathText);
        sb.append(path.toString());

        Tag pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(labels.getMessage(templateName)));
        sb.append(pathFinal.toString());

        sb.append(pathInfo.close());

        sb.append(head.close());

        // BEGIN PAGE BODY
        Tag body = new Tag("body");
        body.addAttribute("name", "body");
        sb.append(body.open());

        // the cue key is the template name followed by "Cue"
        String cueText = messages.getMessage(templateName + "Cue");
        // The cue text comes from the Messages bundle under the template name plus "Cue", for
        // example "ReminderCue", and the help key is built the same way.
        Tag cue = new Tag("cue", cueText);
        sb.append(cue.toString());

        // add the help link.
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req,
                "CONFIGURATION_PROPERTIES_WORKFLOW_NOTIFICATIONS_" + templateName));

        // BEGIN FORM
        Tag form = new Tag("form");
        // The page builds its own buttons, so the form's default submit and reset are turned off.
        form.addAttribute(SUBMIT_BUTTON, "false");
        form.addAttribute(NO_RESET, "true");

        // The attribute goes on the body tag, which was already opened above.
        body.addAttribute("action", SERVLET_NAME);
        sb.append(form.open());

        // Error Message if applicable.
        String errMsg = (String) req.getAttribute(ERR_MSG_KEY);
        // Set either by service() after a failed save or by the catch blocks above; passed to the
        // page as a hidden field.
        if (errMsg != null) {
            Tag input = new Tag("input");
            input.addAttribute("type", "hidden");
            input.addAttribute("name", "message");
            input.addAttribute("value", errMsg);
            sb.append(input.open(true));
        }

        Tag formElement = null;
        Tag input = null;

        // if template is enabled for creation/modification then
        // the proper check boxes will be displayed

        if (enabledTemplateList.contains(templateName)) {
            // Only templates in enabledTemplateList get the checkbox; it is ticked when the loaded
            // template is enabled.
            formElement = new Tag("formElement");
            formElement.addAttribute("label", labels.getMessage(ENABLED_LABEL));
            sb.append(formElement.open());

            input = new Tag("input");
            input.addAttribute("name", ENABLEDNAME);
            input.addAttribute("type", "checkbox");

            // The value attribute does not matter on save; only whether the box is ticked.
            if ((template != null) && (template.isEnabled())) {
                input.addAttribute("checked", "true");
                input.addAttribute("value", "true");
            } else {
                input.addAttribute("value", "false");
            }

            sb.append(input.toString());

            sb.append(formElement.close());
        }

        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(SUBJECT_LABEL));
        sb.append(formElement.open());

        input = new Tag("textarea");
        input.addAttribute("name", SUBJECTNAME);
        input.addAttribute("rows", SUBJECT_ROWS_SIZE);
        input.addAttribute("cols", TEXTAREA_COLS_SIZE);
        input.addAttribute("dir", LEFT_TO_RIGHT);

        // Each field gets a textarea left empty when the value is null, either after a load
        // failure or when the field was cleared.
        String subjectValue = (template != null) ? template.getSubject() : null;
        sb.append(input.open());
        if (subjectValue != null) {
            // Template text is wrapped in CDATA so its markup characters pass through the
            // generated XML unescaped.
            sb.append("<![CDATA[");
            sb.append(subjectValue);
            sb.append("]]>");
        }
        sb.append(input.close());

        sb.append(formElement.close());

        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(TEXT_BODY_LABEL));
        sb.append(formElement.open());

        input = new Tag("textarea");
        input.addAttribute("name", TEXTNAME);
        input.addAttribute("rows", TEXT_XHTML_ROWS_SIZE);
        input.addAttribute("cols", TEXTAREA_COLS_SIZE);
        input.addAttribute("dir", LEFT_TO_RIGHT);

        String textBodyValue = (template != null) ? template.getTextBody() : null;
        sb.append(input.open());
        if (textBodyValue != null) {
            sb.append("<![CDATA[");
            sb.append(textBodyValue);
            sb.append("]]>");
        }
        sb.append(input.close());

        sb.append(formElement.close());

        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(HTML_BODY_LABEL));
        sb.append(formElement.open());

        input = new Tag("textarea");
        input.addAttribute("name", HTMLNAME);
        input.addAttribute("rows", TEXT_XHTML_ROWS_SIZE);
        input.addAttribute("cols", TEXTAREA_COLS_SIZE);
        input.addAttribute("dir", LEFT_TO_RIGHT);

        String HTMLBodyValue = (template != null) ? template.getHTMLBody() : null;
        sb.append(input.open());
        if (HTMLBodyValue != null) {
            sb.append("<![CDATA[");
            sb.append(HTMLBodyValue);
            sb.append("]]>");
        }
        sb.append(input.close());

        sb.append(formElement.close());

        Tag buttonSubmit = new Tag("button");
        sb.append(buttonSubmit.open());

        // The save button calls a page script with the form, this servlet, the SAVETEMPLATE
        // operation and a localized "saved" label.
        StringBuffer submit_url = new StringBuffer(
                "javascript:submitNotificationTemplate(document.forms['body'],");
        submit_url.append("'" + SERVLET_NAME + "',");

        submit_url.append("'" + SAVETEMPLATE + "',");
        submit_url.append(("'" + labels.getMessage(TEMPLATESAVEDLABEL) + "')"));

        Tag url1 = new Tag("url", submit_url.toString());
        sb.append(url1.toString());

        Tag alt1 = new Tag("alt", labels.getMessage(NOTIFICATION_SUBMIT_ALT));
        sb.append(alt1.toString());

        Tag image1 = new Tag("image", SUBMIT_IMG);
        sb.append(image1.toString());

        Tag command1 = new Tag("command", "SAVE_NOTIFICATION_ACTION");
        sb.append(command1.toString());

        sb.append(buttonSubmit.close());

        Tag buttonReset = new Tag("button");
        sb.append(buttonReset.open());

        // Reset runs the page's resetForm script.
        Tag url3 = new Tag("url", RESET_URL);
        sb.append(url3.toString());

        Tag alt3 = new Tag("alt", labels.getMessage(NOTIFICATION_RESET_ALT));
        sb.append(alt3.toString());

        Tag image3 = new Tag("image", RESET_IMG);
        sb.append(image3.toString());

        sb.append(buttonReset.close());

        Tag buttonCancel = new Tag("button");
        sb.append(buttonCancel.open());

        // Cancel closes the pop-up window without saving.
        Tag url2 = new Tag("url", CLOSE_WINDOW_URL);
        sb.append(url2.toString());

        Tag alt2 = new Tag("alt", labels.getMessage(NOTIFICATION_CANCEL_ALT));
        sb.append(alt2.toString());

        Tag image2 = new Tag("image", CANCEL_IMG);
        sb.append(image2.toString());

        sb.append(buttonCancel.close());

        Tag hiddenField1 = new Tag("input");
        hiddenField1.addAttribute("type", "hidden");
        hiddenField1.addAttribute("name", TEMPLATE_NAME);
        // Echoes the quitURL value, which is the template name, so the name is still posted when
        // the template cannot be reloaded.
        hiddenField1.addAttribute("value", quitURL);
        sb.append(hiddenField1.toString());

        sb.append(form.close());

        sb.append(body.close());

        // END PAGE BODY

        sb.append(page.close());

        sb.append(enroleTag.close());

        return sb.toString();
    }

    /**
     * This method creates the notification properties screen.
     * 
     * @param req
     *            The <code>HttpServletRequest</code> object representing the request.
     * @return The xml of the notification properties screen.
     */

    public String createPropertiesScreen(HttpServletRequest req) {
        // Builds the XML for the notification properties tab. The configuration is fetched from
        // the server and parked in the session, which a later SAVE needs. The escalation is shown
        // split into days, hours and minutes and the interval in days. One link per entry in
        // templateList opens the template pop-up. A fetch failure becomes ERR_MSG, and the form
        // shows zeros.
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        I18NMessage errorMessage = new I18NMessage(locale, "tmsMessages");

        // get the session off of the request
        HttpSession session = req.getSession(false);
        // get the subject off of the session
        Subject subject = (Subject) session.getAttribute("subject");
        // Stays null when fetching fails; the fields below then show 0.
        WorkflowConfiguration wfConfig = null;

        String errorMsg = null;

        try {

            AuthenticationObject authObject = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            // Failures arrive as ApplicationException with the CONFIG_RETRIEVED_ERROR id and are
            // shown on the page.
            wfConfig = getWFConfiguration(authObject);

            // Overwrites any copy parked by an earlier request, including one changed by a failed
            // save.
            session.setAttribute(WFCONFIG_OBJ, wfConfig);
        } catch (ITIMException e) {
            traceException("createPropertiesScreen", "", e);
            errorMsg = errorMessage.getMessage(locale, e.getMessageId(), e.getTokens());
            req.setAttribute(ERR_MSG_KEY, errorMsg);
            MSG.logError(this, "createPropertiesScreen", e.getMessageId(), e.getTokens());
        }

        StringBuffer sb = new StringBuffer();

        Tag page = new Tag("page");
        page.addAttribute("name", SERVLET_NAME);

        page.addAttribute("UIContext", "configuration");

        sb.append(page.open());

        Tag head = new Tag("head");
        sb.append(head.open());

        // get the correct URL base
        String pathText = Path.getPath(locale, UIContext.getPathBase(req), labels.getMessage(SYSTEM_PROPERTIES));
        String pathFinalText = labels.getMessage(NOTIFICATIONPATH);
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());

        // Both breadcrumb parts go through the inherited unescapePercent20 before being placed in
        // the page.
        Tag path = new Tag("path", unescapePercent20(pathText));
        sb.append(path.toString());

        Tag pathFinal = new Tag("finalPath", unescapePercent20(TextUtility.escapeSpecialCharacters(pathFinalText)));
        sb.append(pathFinal.toString());

        sb.append(pathInfo.close());

        sb.append(head.close());

        // BEGIN PAGE BODY
        Tag body = new Tag("body");
        body.addAttribute("name", "body");
        sb.append(body.open());

        // Draws the configuration tab strip with this screen's tab selected; getCloseTabsXML below
        // closes it.
        sb.append(ConfigurationTabs.getXML(req, 4));

        String cueText = messages.getMessage(NOTIFICATION_PROPERTIES_CUE);
        Tag cue = new Tag("cue", cueText);
        sb.append(cue.toString());

        // add the help link.
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req,
                "CONFIGURATION_PROPERTIES_WORKFLOW_NOTIFICATIONS"));

        // BEGIN FORM
        Tag form = new Tag("form");
        form.addAttribute(SUBMIT_BUTTON, "false");
        form.addAttribute(NO_RESET, "true");

        // The attribute goes on the body tag, which was already opened above.
        body.addAttribute("action", "main.jsp");
        sb.append(form.open());

        // Error Message if applicable.
        String errMsg = (String) req.getAttribute(ERR_MSG_KEY);
        if (errMsg != null) {
            Tag input = new Tag("input");
            input.addAttribute("type", "hidden");
            input.addAttribute("name", "message");
            input.addAttribute("value", errMsg);
            sb.append(input.open(true));
        }

        Tag formElement = null;
        Tag input = null;

        // do this once, just for the labels.

        Tag quote = new Tag("quote");

        // One Tag is reused to wrap each unit label after its input.
        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(ESCALATION_LABEL));
        sb.append(formElement.open());

        input = new Tag("input");
        input.addAttribute("type", "text");
        input.addAttribute("size", TEXTSIZE);
        input.addAttribute("name", ESCALATIONDAY);
        // The stored period is split for display. Example: 95,400,000 ms shows as 1 day, 2 hours,
        // 30 minutes, and any leftover seconds are dropped.
        long totalEscalationTime = (wfConfig != null) ? wfConfig.getEscalationPeriod() : 0;

        // The getLong helpers never return null, so the value attribute is always written; with no
        // configuration it is "0".
        Long tempDay = getLongDay(totalEscalationTime);

        if (tempDay != null) {
            input.addAttribute("value", tempDay.toString());
        }

        sb.append(input.open(true));
        sb.append(quote.open());
        sb.append(labels.getMessage(DAYLABEL) + "&#160;&#160;&#160;&#160;&#160;&#160;");
        sb.append(quote.close());

        input = new Tag("input");
        input.addAttribute("type", "text");
        input.addAttribute("size", TEXTSIZE);
        input.addAttribute("name", ESCALATIONHOUR);

        // Hours and minutes each take the full period and extract their own part by remainder.
        long totalHourEscTime = totalEscalationTime;

        Long tempHour = getLongHour(totalHourEscTime);

        if (tempHour != null) {
            input.addAttribute("value", tempHour.toString());
        }
        sb.append(input.open(true));
        sb.append(quote.open());
        sb.append(labels.getMessage(HOURLABEL) + "&#160;&#160;&#160;&#160;&#160;&#160;");
        sb.append(quote.close());

        input = new Tag("input");
        input.addAttribute("type", "text");
        input.addAttribute("size", TEXTSIZE);
        input.addAttribute("name", ESCALATIONMINUTE);

        long totalMinuteEscTime = totalEscalationTime;

        Long tempMinute = getLongMinute(totalMinuteEscTime);
        if (tempMinute != null) {
            input.addAttribute("value", tempMinute.toString());
        }

        sb.append(input.open(true));
        sb.append(quote.open());
        sb.append(labels.getMessage(MINUTELABEL) + "&#160;&#160;&#160;&#160;&#160;&#160;");
        sb.append(quote.close());

        sb.append(formElement.close());

        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(INTERVAL_LABEL));
        sb.append(formElement.open());

        input = new Tag("input");
        input.addAttribute("type", "text");
        input.addAttribute("size", TEXTSIZE);
        input.addAttribute("name", INTERVALDAY);

        // The interval is shown in whole days; an interval of 36 hours would show as 1.
        long totalIntervalTime = (wfConfig != null) ? wfConfig.getReminderInterval() : 0;

        // Reusing the day helper means any part of the interval below one day is not shown.
        tempDay = getLongDay(totalIntervalTime);
        if (tempDay != null) {
            input.addAttribute("value", tempDay.toString());
        }

        sb.append(input.open(true));

        sb.append(quote.open());
        sb.append(labels.getMessage(DAYLABEL) + "&#160;&#160;&#160;&#160;&#160;&#160;");
        sb.append(quote.close());

        sb.append(formElement.close());

        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(NotficationTemplatesLabel));
        sb.append(formElement.open());
        sb.append(formElement.close());

        // Each link sends the template name as the quitURL argument with the TEMPLATEDISPLAY
        // operation, which is what createNotificationScreen reads.
        Iterator templateIterator = templateList.iterator();
        String linkToTemplate = null;
        Object templateName = null;

        while (templateIterator.hasNext()) {
            templateName = templateIterator.next();

            formElement = new Tag("formElement");
            sb.append(formElement.open());

            // The script call passes the form, this servlet name twice, the display operation, the
            // template name and the servlet name again.
            linkToTemplate = new StringBuffer(
                    "javascript:createNotificationTemplateScreen(document.forms['body'],'"
                    + SERVLET_NAME + "','"
                    + SERVLET_NAME + "','" + TEMPLATEDISPLAY + "','")
                    .append(templateName.toString()).append("',").append("'")
                    .append(SERVLET_NAME).append("'").append(");").toString();

            input = new Tag("a");
            input.addAttribute("href", linkToTemplate);
            sb.append(input.open());

            // The link text is the Labels display name keyed by the template name.
            sb.append(labels.getMessage(templateName.toString()));
            sb.append(input.close());

            sb.append(formElement.close());
        }

        // BEGIN BUTTONS

        Tag buttonSubmit = new Tag("button");
        sb.append(buttonSubmit.open());

        // Submit switches to this servlet with the SAVE operation, which service() sends to
        // saveConfiguration.
        Tag url1 = new Tag("url", "javascript:switchToSelectedTabs('" + SERVLET_NAME + "','','"
                + SAVE + "')");
        sb.append(url1.toString());

        Tag alt1 = new Tag("alt", labels.getMessage(NOTIFICATION_SUBMIT_ALT));
        sb.append(alt1.toString());

        Tag image1 = new Tag("image", SUBMIT_IMG);
        sb.append(image1.toString());

        Tag command1 = new Tag("command", "SAVE_NOTIFICATION_ACTION");
        sb.append(command1.toString());

        sb.append(buttonSubmit.close());

        Tag buttonCancel = new Tag("button");
        sb.append(buttonCancel.open());

        // Cancel switches to the system properties tab without saving.
        Tag url2 = new Tag("url", "javascript:switchToSelectedTabs('system_properties')");
        sb.append(url2.toString());

        Tag alt2 = new Tag("alt", labels.getMessage(NOTIFICATION_CANCEL_ALT));
        sb.append(alt2.toString());

        Tag image2 = new Tag("image", CANCEL_IMG);
        sb.append(image2.toString());

        sb.append(buttonCancel.close());

        // END BUTTONS

        sb.append(form.close());

        // Closes the tab strip opened by getXML before the body ends.
        sb.append(ConfigurationTabs.getCloseTabsXML());

        sb.append(body.close());

        // END PAGE BODY

        sb.append(page.close());

        return sb.toString();
    }

    // ----------------------------------------------------------------------
    // PRIVATE METHODS
    // ----------------------------------------------------------------------

    private TenantPropertiesManager getTenantPropertiesMgr() throws NamingException, RemoteException,
            CreateException {

        // Looks up the bean home through EJBFactory under a fixed JNDI name and creates a new bean
        // on each call; naming, remote and create failures pass to the caller.
        TenantPropertiesManagerHome tenantPropertiesManagerHome = (TenantPropertiesManagerHome) EJBFactory
                .getHome("enroleejb.TenantPropertiesManagerHome", TenantPropertiesManagerHome.class);

        // No bean is cached, so every fetch or save pays for a lookup and a create.
        TenantPropertiesManager tenantPropertiesMgr = tenantPropertiesManagerHome.create();

        return tenantPropertiesMgr;
    }

    /**
     * Gets the reminder workflow configuration object
     * 
     * @param authObject
     *            authentication object
     * @return the workflow configuration
     */
    private WorkflowConfiguration getWFConfiguration(AuthenticationObject authObject) throws ApplicationException {

        // Every listed failure is converted to an ApplicationException with the
        // CONFIG_RETRIEVED_ERROR id; authorization and application errors keep their tokens.
        try {
            TenantPropertiesManager tenantPropsManager = getTenantPropertiesMgr();

            // The returned configuration is what createPropertiesScreen parks in the session for
            // saving.
            return tenantPropsManager.getReminderWFConfig(authObject);

        }

        catch (NamingException e) {
            traceException("getTenantPropertiesMgr", e.getMessage(), e);
            throw new ApplicationException("com.ibm.itim.workflow.reminder.CONFIG_RETRIEVED_ERROR", e.getCause());
        }

        catch (CreateException e) {
            traceException("getTenantPropertiesMgr", e.getMessage(), e);
            throw new ApplicationException("com.ibm.itim.workflow.reminder.CONFIG_RETRIEVED_ERROR", e.getCause());
        } catch (RemoteException e) {
            traceException("getTenantPropertiesMgr", e.getMessage(), e);
            throw new ApplicationException("com.ibm.itim.workflow.reminder.CONFIG_RETRIEVED_ERROR", e.getCause());

        } catch (AuthorizationException e) {
            // Even an authorization failure is reported to the user as a retrieval error, with its
            // tokens kept.
            traceException("getTenantPropertiesMgr", e.getMessage(), e);
            throw new ApplicationException("com.ibm.itim.workflow.reminder.CONFIG_RETRIEVED_ERROR", e.getTokens(),
                    e.getCause());

        } catch (ApplicationException e) {
            // An ApplicationException from the bean is rewrapped, so callers always see the
            // retrieval id, not the bean's own.
            traceException("getTenantPropertiesMgr", e.getMessage(), e);
            throw new ApplicationException("com.ibm.itim.workflow.reminder.CONFIG_RETRIEVED_ERROR", e.getTokens(),
                    e.getCause());
        }
    }

    /**
     * Gets a workflow notification template
     * 
     * @param authObject
     *            the authentication object
     * @param templateName
     *            the template to get
     * @return the template object
     */
    private NotificationTemplate getWFNotificationTemplate(AuthenticationObject authObject, String templateName)
            throws ApplicationException {

        // Same conversion scheme as getWFConfiguration, for a single template fetched by name.
        try {
            TenantPropertiesManager tenantPropsManager = getTenantPropertiesMgr();

            // templateName comes from the quitURL parameter of the request.
            return tenantPropsManager.getWFNotification(authObject, templateName);

        }

        catch (NamingException e) {
            traceException("getWFNotificationTemplate", e.getMessage(), e);
            throw new ApplicationException("com.ibm.itim.workflow.reminder.CONFIG_RETRIEVED_ERROR", e.getCause());
        }

        catch (CreateException e) {
            traceException("getWFNotificationTemplate", e.getMessage(), e);
            throw new ApplicationException("com.ibm.itim.workflow.reminder.CONFIG_RETRIEVED_ERROR", e.getCause());
        } catch (RemoteException e) {
            traceException("getWFNotificationTemplate", e.getMessage(), e);
            throw new ApplicationException("com.ibm.itim.workflow.reminder.CONFIG_RETRIEVED_ERROR", e.getCause());

        } catch (AuthorizationException e) {
            traceException("getWFNotificationTemplate", e.getMessage(), e);
            throw new ApplicationException("com.ibm.itim.workflow.reminder.CONFIG_RETRIEVED_ERROR", e.getTokens(),
                    e.getCause());
        } catch (NullPointerException e) {
            // A NullPointerException is also converted to the retrieval error, without being
            // traced.
            throw new ApplicationException("com.ibm.itim.workflow.reminder.CONFIG_RETRIEVED_ERROR", e.getCause());

        } catch (ApplicationException e) {
            traceException("getWFNotificationTemplate", e.getMessage(), e);
            throw new ApplicationException("com.ibm.itim.workflow.reminder.CONFIG_RETRIEVED_ERROR", e.getTokens(),
                    e.getCause());
        }

    }

    /**
     * Whole days in a millisecond total by integer division; 95,400,000 gives 1.
     */
    private Long getLongDay(long totalTime) {

        // A negative total gives a negative or zero count, because Java division truncates toward
        // zero.
        long days = totalTime / ONE_DAY;
        return new Long(days);
    }

    /**
     * for hour
     */
    private Long getLongHour(long totalTime) {

        // The remainder after whole days is split into hours; 95,400,000 leaves 9,000,000, which
        // is 2 hours.
        long theRest = totalTime % ONE_DAY;
        long hours = theRest / ONE_HOUR;
        return new Long(hours);
    }

    /**
     * for minutes The integer division will cut off any excess seconds so they will not be returned.
     */
    private Long getLongMinute(long totalTime) {

        // Strips whole days, then whole hours, before counting minutes; 95,400,000 leaves
        // 1,800,000, which is 30 minutes.
        long theRest = totalTime % ONE_DAY;
        theRest = theRest % ONE_HOUR;
        long minutes = theRest / ONE_MIN;
        return new Long(minutes);

    }

    /**
     * Converts the day/hour/min into its total value in milliseconds.
     * 
     * @param day
     *            the day
     * @param hrs
     *            the hours
     * @param min
     *            the minutes
     * @return the total time in milliseconds
     */
    private long getTotalTime(String day, String hrs, String min) throws NumberFormatException {

        // Sums the three fields into milliseconds; a null or blank field counts as 0. Example:
        // "1","2","30" gives 86,400,000 + 7,200,000 + 1,800,000 = 95,400,000.
        long tempDay = 0;
        long tempHrs = 0;
        long tempMin = 0;
        long longDay = 0;
        long longHrs = 0;
        long longMin = 0;

        // The blank check trims, but the parse uses the untrimmed string, so " 5" passes the check
        // and then throws NumberFormatException.
        if ((day != null) && (day.trim().length() > 0)) {
            longDay = Long.parseLong(day);
        }

        if ((hrs != null) && (hrs.trim().length() > 0)) {
            longHrs = Long.parseLong(hrs);

        }
        if ((min != null) && (min.trim().length() > 0)) {
            longMin = Long.parseLong(min);
        }

        // Negative entries are accepted and lower the total; for example, "1" day and "-24" hours
        // give 0.
        tempDay = longDay * ONE_DAY;
        tempHrs = longHrs * ONE_HOUR;
        tempMin = longMin * ONE_MIN;
        return tempDay + tempHrs + tempMin;
    }

    /**
     * Writes a trace line only when the trace logger accepts DEBUG_MAX.
     */
    private void traceMax(String methodName, String message) {
        if (TRC.isLoggable(Level.DEBUG_MAX)) {
            TRC.text(Level.DEBUG_MAX, CLASS_NAME, methodName, message);
        }
    }

    /**
     * Minimum-level trace used for the validation failures; it checks the level before writing.
     */
    private void traceMin(String methodName, String message) {
        if (TRC.isLoggable(Level.DEBUG_MIN)) {
            TRC.text(Level.DEBUG_MIN, CLASS_NAME, methodName, message);
        }
    }

    /**
     * Traces the exception with its stack at DEBUG_MIN, if that level is enabled.
     */
    private void traceException(String methodName, String message, Exception e) {
        if (TRC.isLoggable(Level.DEBUG_MIN)) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e, message);
        }
    }

    /** Forwards the request to the given page. */
    private void forwardPage(HttpServletRequest req, HttpServletResponse res, String page) throws ServletException {

        try {

            // The page name is resolved from the servlet context root by prefixing "/"; "logon"
            // becomes "/logon".
            getServletContext().getRequestDispatcher("/" + page).forward(req, res);

        } catch (IOException e) {
            traceException("forwardPage", e.getMessage(), e);
            // An IOException is rethrown as a ServletException with the same message, so service()
            // declares only the servlet exceptions.
            throw new ServletException(e.getMessage(), e.getCause());
        }
    }

}
