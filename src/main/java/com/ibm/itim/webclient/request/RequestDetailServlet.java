/*
 * Renders the detail page of one workflow request as page XML, which BaseServlet's toHtml turns
 * into the response. service copies request parameters such as Tab, OldTab, ProcessID and subproc
 * into the HTTP session, and createProcessDetailScreen reads them back to choose one of four
 * views: General, Data, Log or LogDetail. Each view fetches its data through workflow managed
 * objects built from the session's "subject", or through a RequestManager bean that is created per
 * call and removed in a finally block. Remote failures become ApplicationException, which service
 * catches and answers by forwarding to the request list with the previous tab.
 */
package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.request.RequestManager;
import com.ibm.itim.apps.ejb.request.RequestManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.workflow.WorkflowActivityMO;
import com.ibm.itim.apps.workflow.WorkflowProcessMO;
import com.ibm.itim.apps.workflow.WorkflowSearchResultsMO;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.XMLExceptionUtil;
import com.ibm.itim.util.xml.ProcessDataXML;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ClientDateFormatter;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.ActivityParticipant;
import com.ibm.itim.workflow.model.AssignmentEventAudit;
import com.ibm.itim.workflow.model.CompleteManualActivityEventAudit;
import com.ibm.itim.workflow.model.DataEventAudit;
import com.ibm.itim.workflow.model.EventAudit;
import com.ibm.itim.workflow.model.ParticipantResolveFailureEventAudit;
import com.ibm.itim.workflow.model.PasswordPickupEventAudit;
import com.ibm.itim.workflow.model.ProcessParticipant;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.model.type.DataEventAuditInfo;
import com.ibm.itim.workflow.model.type.EventAuditInfo;
import com.ibm.itim.workflow.model.type.ParticipantResolveFailureEventAuditInfo;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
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
 * Servlet of displaying the details of process
 *
 */
public class RequestDetailServlet extends BaseServlet {

    /**
     * Fully qualified class name, used to create the trace logger and passed as the class argument
     * of every trace and message log call below.
     */
    private static final String CLASS_NAME = RequestDetailServlet.class.getName();

    /**
     * Trace logger for debug output; callers test isLoggable before building large trace strings
     * such as the full page XML in displayLogDetail.
     */
    private final static PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    public static final String REQUEST_SEARCH_MANAGER_HOME = "enroleejb.RequestSearchManagerHome";

    /**
     * Lookup name handed to EJBFactory.getHome in getRequestManager to find the home that creates
     * a RequestManager bean.
     */
    public static final String REQUEST_MANAGER_HOME = "enroleejb.RequestManagerHome";
    public static final String SYSTEM_USER_HOME = "enroleejb.SystemUserHome";
    /**
     * Written as the "name" attribute of the outer page tag built by createProcessDetailScreen.
     */
    public static final String URL = "PendingList";

    //get labels
    private static final String PENDING_LIST_KEY = "pendingRequests";

    /**
     * Breadcrumb label used when the session's OldTab is "Completed"; the pending-list label is
     * the default for any other value or for no value.
     */
    private static final String COMPLETED_LIST_KEY = "completedRequests";

    private static final String TODO_LIST_KEY = "toDoList";

    /**
     * Label key for the activity ID column header in the log list; it has the same value as
     * ACTIVITYID, which labels the field on the log detail view.
     */
    private static final String ACTIVITY_ID_KEY = "activityId";

    /**
     * Label key used both for the name column of the log list and for the name field of the log
     * detail view.
     */
    private static final String PROCESS_NAME_KEY = "name";

    /**
     * Label for the subject field of the General tab, which is shown only when the process has a
     * non-empty subject.
     */
    private static final String SUBJECT_SUBMITTED_KEY = "subject";

    /**
     * Label for the subject profile field; the profile value itself is translated through the
     * CustomLabels bundle before display.
     */
    private static final String SUBJECT_PROFILE = "subjectProfile";

    private static final String SUBJECT_SERVICE = "subjectService";

    private static final String STATE_KEY = "state";

    //RequestDetail screen
    private static final String REQUEST_DETAILS = "requestDetails";

    private static final String REQUEST_HEADER = "requestHeader";

    private static final String REQUEST_HEADER_SUBPROC = "requestHeaderSubproc";

    private static final String REQUEST_DATA = "requestData";

    /**
     * Cue heading of the Log tab; the process ID is appended after a space, for example label plus
     * " 42".
     */
    private static final String REQUEST_LOG = "requestLogForRequestID";

    private static final String REQUEST_ID = "requestID";

    private static final String REQUESTER = "requestedBy";

    private static final String REQUESTEE = "requestedFor";

    /**
     * Serves twice: as the label key of the process type field and as the prefix of the value key,
     * so type code "X" is shown through "processType.X".
     */
    private static final String PROCESSTYPE = "processType";

    private static final String DESCRIPTION = "description"; //$NON-NLS-1$

    private static final String LASTMODIFIED = "lastModified"; //$NON-NLS-1$

    private static final String STATUS = "status"; //$NON-NLS-1$

    /**
     * Label put on only the first result detail line of the General tab; later lines get an empty
     * label so they read as one block.
     */
    private static final String SUMMARY = "summary"; //$NON-NLS-1$

    private static final String TIMESTARTED = "timeStarted"; //$NON-NLS-1$

    private static final String TIMESUBMITTED = "timeSubmitted";

    private static final String TIMECOMPLETED = "timeCompleted";

    private static final String TIMESCHEDULED = "timeScheduled";

    private static final String ACTIVITYID = "activityId";

    private static final String ACTIVITY_TYPE = "activityType";

    /**
     * Same key string as SUMMARY, used on the log detail view for the activity result of types "A"
     * and "M".
     */
    private static final String ACTIVITY_SUMMARY = "summary";

    private static final String ACTIVITY_STATE = "activityState";

    /**
     * Label of the first line of an activity's result detail on the log detail view.
     */
    private static final String ACTIVITY_RESULT_DETAIL = "resultDetail";

    /**
     * Label key of the single line written in place of the rest of the result detail once
     * MAX_RESULT_DETAIL_LINES lines have been counted.
     */
    private static final String EXCEED_MAX_RESULT_DETAIL_LINES = "exceedMaxResultDetailLines";

    /**
     * Label of the form element that links to a subprocess when an activity started one.
     */
    private static final String SUB_PROC_ID = "subprocessID";

    private static final String ASSIGNMENT_LOG = "assignmentLog";

    private static final String TIMESTAMP = "timeStamp";

    private static final String RESULT = "result";

    //msgs & imgs
    private static final String TYPE_SUBMITTED_KEY = "type";

    private static final String TIME_SUBMITTED_KEY = "time";

    private static final String CANCEL_REQUESTS_ALT = "cancelRequestsAlt";

    private static final String BACK_ALT = "backAlt";

    private static final String BUTTON_BACK = "buttonback";

    private static final String BUTTON_CANCEL = "buttoncancel"; //$NON-NLS-1$

    /**
     * Href of the back button; it steps back through browser history instead of rebuilding a URL,
     * so it works no matter which page led here.
     */
    private static final String JS_BACK = "javascript:window.history.back()"; //$NON-NLS-1$

    /**
     * Used as the request parameter name, the session attribute name and the query key in cancel
     * and tab URLs; all hold the name of the view to render.
     */
    private static final String TAB = "Tab"; //$NON-NLS-1$

    private static final String GENERAL_TAB = "General"; //$NON-NLS-1$

    private static final String DATA_TAB = "Data"; //$NON-NLS-1$

    private static final String LOG_TAB = "Log"; //$NON-NLS-1$

    /**
     * The log detail view of one activity; createProcessDetailScreen draws it without the tab
     * strip, and it is reached from the view link of a log row.
     */
    private static final String LOG_DETAIL_TAB = "LogDetail"; //$NON-NLS-1$

    private static final String GENERAL_TAB_IMG = "tabgeneral";

    private static final String DATA_TAB_IMG = "tabdata";

    private static final String LOG_TAB_IMG = "tablog";

    /**
     * Value of the dataCols attribute written on the log list tag.
     */
    private static final String LOG_REQUESTS_COLS = "3";

    /**
     * Relative target of every link that reloads this detail page: tab links, log row view links
     * and paging links.
     */
    private static final String REQ_DETAIL = "reqdetail"; //$NON-NLS-1$

    private static final String OLD_TAB = "OldTab"; //$NON-NLS-1$

    /**
     * Form attribute set to "false" on every form built here, since the detail page only displays
     * data.
     */
    private static final String SUBMIT_BUTTON = "submitButton"; //$NON-NLS-1$

    private static final String RESET_BUTTON = "no_reset"; //$NON-NLS-1$

    /**
     * Parameter and session flag; when it is "true" the page shows a subprocess, which hides the
     * Data tab, adds a back button and lists activities directly instead of through a paged
     * search.
     */
    private static final String SUB_PROC = "subproc";

    private static final String TRUE = "true";

    /**
     * Parameter and session key holding the process ID as a decimal string; every view parses it
     * with Long.parseLong.
     */
    private static final String PROCSS_ID = "ProcessID";

    private static final String ROUTED_TO = "routedTo";

    private static final String COMPLETED_BY = "completedBy";

    private static final String PASSWORD_PICKED_BY = "passwordPickedBy";

    private static final String PASSWORD_PICKUP_TIME = "passwordPickupTime";

    private static final String UNRESOLVED_PARTICIPANT = "unresolvedParticipant";

    private static final String UNRESOLVED_ESCALATION_PARTICIPANT = "unresolvedEscalationParticipant";

    private static final String TIME_OUT = "timeout";

    private static final String ESCALATION_TIME_OUT = "escalationTimeout";

    /**
     * Fallback label key for data log entries whose name is missing, empty, contains a space, or
     * has no label of its own.
     */
    private static final String INFORMATION = "informationEventAudit";

    /**
     * Message logger; used only in service's error path to record the failure's message ID and
     * tokens.
     */
    private static final SystemLog messageLogger = SystemLog.getInstance();

    /**
     * Cap on counted result detail messages on the log detail view; the static block below may
     * replace the default of 20.
     */
    private static int MAX_RESULT_DETAIL_LINES = 20;

    static {
        //get the MAX LINES of message details to be displayed

        try {
            // Reads "webclient.request.maxResultDetailLines" from the "enrole" properties once, at
            // class load, so a change needs a reload of the class to take effect.
            String maxLinesProperty =
                    PropertiesManager.gInstance().getProperty("enrole",
                            "webclient.request.maxResultDetailLines");
            // A missing or empty property keeps 20. A value such as "0" is accepted;
            // displayLogDetail still writes the first message, then the over-limit line in place
            // of the second.
            if (maxLinesProperty != null && maxLinesProperty.length() > 0) {
                MAX_RESULT_DETAIL_LINES = Integer.parseInt(maxLinesProperty);
            }
        } catch (Exception e) {
            // Any failure, including a NumberFormatException for a non-numeric value, is only
            // traced at debug level, and the default of 20 stays in force.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "",
                    e,
                    "Failed to load webclient.request.maxResultDetailLines attribute");
        }
    }

    /**
     * Handles every HTTP method: checks for a session, stores the request's navigation parameters
     * in it, builds the page XML and renders it; ApplicationException from any view is turned into
     * a forward to the request list.
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException,
            java.io.IOException {
        Locale locale = null;
        I18NMessage i18NMessage = null;
        String message = null;
        String oldTab = null;

        // The content type is set first, so the UTF-8 setting also covers the logon and error
        // forwards below.
        setUTF8ContentType(res);
        // getSession(false) does not create a session, so a null here means the user's session has
        // ended or never existed.
        HttpSession session = req.getSession(false);
        if (session == null) {
            // Without a session the request's own locale is used to localize the timeout message,
            // which the logon page receives in the "message" attribute.
            locale = getLocale(req);
            i18NMessage = new I18NMessage(locale, "tmsMessages");
            message = i18NMessage.getMessage("main.jsp.sessionTimeout"); //$NON-NLS-1$
            req.setAttribute("message", message); //$NON-NLS-1$
            getServletContext().getRequestDispatcher("/logon").forward(req, res); //$NON-NLS-1$
            return;
        }
        try {
            // Preserve "OldTab" on first call to servlet then it is not returned as a parameter below.
            oldTab = req.getParameter(OLD_TAB);
            String subproc = req.getParameter(SUB_PROC);
            // The flag is rewritten on every request, so any link that must stay in subprocess
            // mode has to carry subproc=true again; RenderTabs and getSubprocessElement both add
            // it.
            if (subproc != null && subproc.trim().equals(TRUE)) {
                SessionBinder.setAttribute(session, SUB_PROC, TRUE);
            } else {
                SessionBinder.setAttribute(session, SUB_PROC, "false");
            }
            // OldTab, Tab, oldPage and cancel_url overwrite the session only when present, so a
            // tab link that omits them keeps the values from the first call.
            if (oldTab != null) {
                SessionBinder.setAttribute(session, OLD_TAB, oldTab);
            }
            String strTab = req.getParameter(TAB);
            if (strTab != null) {
                SessionBinder.setAttribute(session, TAB, strTab);
            }
            // ProcessID is cleared before being reread, so each request must carry ProcessID; the
            // value from an earlier request is never reused.
            session.removeAttribute(PROCSS_ID);
            String strProcessID = req.getParameter(PROCSS_ID);
            if (strProcessID != null) {
                SessionBinder.setAttribute(session, PROCSS_ID, strProcessID);
            }
            String oldPage = req.getParameter("oldPage");
            if (oldPage != null) {
                SessionBinder.setAttribute(session, "oldPage", oldPage);
            }
            String cancel_url = req.getParameter("cancel_url");
            if (cancel_url != null) {
                SessionBinder.setAttribute(session, "cancel_url", cancel_url);
            }

            // The views read all navigation state from the session, which is why the session
            // writes above must come before this call.
            String content = createProcessDetailScreen(req);
            this.toHtml(content, req, res);

        } catch (ApplicationException e) {
            // The error path logs the failure, hands its message ID and tokens to the next page as
            // request attributes, and does not render any partial XML.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
            messageLogger.logError(CLASS_NAME, "service", e.getMessageId(), e.getTokens());
            req.setAttribute("messageId", e.getMessageId());
            req.setAttribute("tokens", e.getTokens());
            // restore the previous tab
            oldTab = (String) session.getAttribute(OLD_TAB);
            // Forwards to the request list on the tab the user came from, for example
            // "/request?Tab=Completed"; with no OldTab in the session the encoded parameter
            // becomes "null".
            RequestDispatcher dispatcher =
                    getServletContext().getRequestDispatcher(new StringBuffer("/request?").append(
                            TAB).append("=").append(encodeParameter(oldTab)).toString());
            dispatcher.forward(req, res);
        }

    }

    /**
     * Assembles the whole page: a head with the breadcrumb path and a body holding the view chosen
     * by the session's Tab. Tab must be set; a value matching none of the four views yields only
     * the tab strip.
     */
    private String createProcessDetailScreen(final HttpServletRequest req)
    throws ApplicationException {
        I18NMessage labels = new I18NMessage(getLocale(req), "Labels");

        HttpSession session = req.getSession(false);
        String strTab = (String) session.getAttribute(TAB);

        StringBuffer xml = new StringBuffer("");

        Tag page = new Tag("page");
        page.addAttribute("name", URL);
        xml.append(page.open());

        Tag head = new Tag("head");
        xml.append(head.open());

        String oldtab = (String) session.getAttribute(OLD_TAB);
        String pathstring = labels.getMessage(PENDING_LIST_KEY);
        if ((oldtab != null) && oldtab.equals("Completed")) {
            pathstring = labels.getMessage(COMPLETED_LIST_KEY);
        } else if ((oldtab != null) && oldtab.equals("ToDo")) {
            pathstring = labels.getMessage(TODO_LIST_KEY);
        }

        String pathText = Path.getPath(labels, UIContext.getPathBase(req), pathstring);
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());
        Tag path = new Tag("path", pathText);
        xml.append(path.toString());
        String requestDetailsLabel = labels.getMessage(REQUEST_DETAILS);
        Tag pathFinal = new Tag("finalPath", requestDetailsLabel);
        xml.append(pathFinal.toString());
        xml.append(pathInfo.close());
        xml.append(head.close());

        Tag body = new Tag("body");
        xml.append(body.open());

        Tag tabs = new Tag("tabSystem");

        // LogDetail is shown without the tab system; the same test guards the closing tag below so
        // the open and close always pair up.
        if (!strTab.equals(LOG_DETAIL_TAB)) {
            xml.append(tabs.open());
            RenderTabs(req, xml);
        }

        // The four tests compare one value, so at most one view is rendered per request.
        if (strTab.equals(GENERAL_TAB)) {
            displayGeneral(req, xml, labels);
        }
        if (strTab.equals(DATA_TAB)) {
            displayData(req, xml, labels);
        }
        if (strTab.equals(LOG_TAB)) {
            displayLog(req, xml, labels);
        }
        if (strTab.equals(LOG_DETAIL_TAB)) {
            displayLogDetail(req, xml, labels);
        }

        if (!strTab.equals(LOG_DETAIL_TAB)) {
            xml.append(tabs.close());
        }
        xml.append(body.close());

        xml.append(page.close());

        return xml.toString();
    }

    /**
     * Writes the tab strip: General, Data (only outside subprocess mode) and Log. The selected tab
     * gets selected="true" and a null url; every other tab gets a link back to this page that
     * differs only in its Tab value.
     */
    private void RenderTabs(final HttpServletRequest req, StringBuffer xml) {
        // One Hashtable is shared by all tab links; each link overwrites the TAB entry, so it
        // carries its own target tab next to the common ProcessID and subproc entries.
        Hashtable params = new Hashtable();
        String strHref = null;
        Tag url = null;
        Tag tab = null;
        Tag img = null;

        I18NMessage labels = getLabelsBundle(req);
        HttpSession session = req.getSession(false);
        String strTab = (String) session.getAttribute(TAB);
        String subproc = (String) session.getAttribute(SUB_PROC);
        // Carrying subproc=true keeps subprocess mode after a tab click, because service resets
        // the flag to "false" when the parameter is missing.
        if (subproc != null && subproc.equals(TRUE)) {
            params.put(SUB_PROC, TRUE);
        }
        String strProcessID = (String) session.getAttribute(PROCSS_ID);
        // Hashtable rejects null values, so the session must hold a ProcessID before tabs are
        // drawn.
        params.put(PROCSS_ID, strProcessID);

        tab = new Tag("tab");
        if (strTab.equals(GENERAL_TAB)) {
            tab.addAttribute("selected", "true");
        }
        xml.append(tab.open());
        img = new Tag("title", labels.getMessage(GENERAL_TAB_IMG));
        xml.append(img.toString());

        strHref = null;
        // Example: on the Log tab with process 42, the General link is "reqdetail?&amp;..." with
        // ProcessID=42 and Tab=General in Hashtable order.
        if (!strTab.equals(GENERAL_TAB)) {
            params.put(TAB, GENERAL_TAB);
            strHref = constructHref(req, REQ_DETAIL, params);
        }
        url = new Tag("url", strHref);
        xml.append(url.toString());
        xml.append(tab.close());

        if (subproc == null || !subproc.equals(TRUE)) {
            tab = new Tag("tab");
            if (strTab.equals(DATA_TAB)) {
                tab.addAttribute("selected", "true");
            }
            xml.append(tab.open());
            img = new Tag("title", labels.getMessage(DATA_TAB_IMG));
            xml.append(img.toString());
            strHref = null;
            if (!strTab.equals(DATA_TAB)) {
                params.put(TAB, DATA_TAB);
                strHref = constructHref(req, REQ_DETAIL, params);
            }
            url = new Tag("url", strHref);
            xml.append(url.toString());
            xml.append(tab.close());
        }

        tab = new Tag("tab");
        if (strTab.equals(LOG_TAB)) {
            tab.addAttribute("selected", "true");
        }
        xml.append(tab.open());
        img = new Tag("title", labels.getMessage(LOG_TAB_IMG));
        xml.append(img.toString());
        strHref = null;
        if (!strTab.equals(LOG_TAB)) {
            params.put(TAB, LOG_TAB);
            strHref = constructHref(req, REQ_DETAIL, params);
        }
        url = new Tag("url", strHref);
        xml.append(url.toString());
        xml.append(tab.close());
    }

    /**
     * Renders the General tab: loads the process, writes the heading, help icon, back and cancel
     * buttons, the request fields and result summary, then adds entries from the process history.
     */
    private void displayGeneral(final HttpServletRequest req, StringBuffer xml,
            I18NMessage labels) throws ApplicationException {
        HttpSession session = req.getSession(false);
        String strProcessID = (String) session.getAttribute(PROCSS_ID);
        String subProc = (String) session.getAttribute(SUB_PROC);
        // ProcessID comes from the session; a non-numeric value throws NumberFormatException,
        // which the ApplicationException handler in service does not catch.
        long processID = Long.parseLong(strProcessID);
        WorkflowProcess wfProcess = getProcessInformation(req, processID);

        Tag cue = new Tag("cue");
        xml.append(cue.open());
        Tag text = new Tag("text", labels.getMessage(REQUEST_HEADER));
        // In subprocess mode the heading becomes "<subprocess label>:<id>", for example ":57"
        // after the label for process 57.
        if (subProc != null && subProc.trim().equals(TRUE)) {
            text = new Tag("text", new StringBuffer().append(
                    labels.getMessage(REQUEST_HEADER_SUBPROC)).append(":").append(
                    strProcessID).toString());

        }
        xml.append(text.toString());
        xml.append(cue.close());

        String helpTopic = getHelpTopic(req);
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(),
                req, helpTopic));

        Tag form = new Tag("form");
        form.addAttribute(SUBMIT_BUTTON, "false"); //$NON-NLS-1$
        form.addAttribute(RESET_BUTTON, "true"); //$NON-NLS-1$
        xml.append(form.open());

        // Cancel URL is the checked cancel_url, then Tab set to the encoded OldTab and Page to the
        // encoded oldPage. Example: "pending?x=1", "Pending" and "2" give
        // "pending?x=1&amp;Tab=Pending&amp;Page=2". constructHref returns it unchanged because the
        // parameters are null.
        String cancel_url = (String) session.getAttribute("cancel_url");
        String cancelUrl =
                constructHref(req, (new StringBuffer()).append(relativeUrl(cancel_url)).append("&amp;").append(TAB).append(
                        "=")
                        .append(encodeParameter(session.getAttribute(OLD_TAB))).append("&amp;").append(
                                "Page=").append(encodeParameter(session.getAttribute("oldPage"))).toString(), null);
        // The back button appears only for a subprocess, which is reached from a parent page's log
        // detail link.
        if (subProc != null && subProc.trim().equals(TRUE)) {
            Button backButton =
                    new Button(JS_BACK, labels.getMessage(BACK_ALT), BUTTON_BACK);
            xml.append(backButton.toString());
        }
        Button cancel =
                new Button(cancelUrl, labels.getMessage(CANCEL_REQUESTS_ALT), BUTTON_CANCEL);
        xml.append(cancel.toString());

        Tag formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(REQUEST_ID));
        formElement.addAttribute("submitButton", "false");
        xml.append(formElement.open());
        Tag formElementValue = new Tag("data");
        xml.append(formElementValue.open());
        xml.append(wfProcess.getId());
        xml.append(formElementValue.close());
        xml.append(formElement.close());

        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(REQUESTER));
        xml.append(formElement.open());
        formElementValue = new Tag("data");
        xml.append(formElementValue.open());
        ProcessParticipant requester = wfProcess.getRequester();
        String requestedBy = "";
        // A requester of type "P" is shown through the localized "requesterType.P" label; for any
        // other type the root process is fetched through RequestManager and its requester name is
        // shown.
        if (requester.getType().equals("P")) { //$NON-NLS-1$
            requestedBy = labels.getMessage("requesterType." + requester.getType()); //$NON-NLS-1$
        } else {
            long processId = wfProcess.getId();
            // Get actual requester from the RequestManager
            WorkflowProcess rootProcess = this.getRootProcess(req, processId);
            requestedBy = rootProcess.getRequesterName();
        }
        // Names are wrapped in CDATA so characters such as '<' or '&' in them do not break the
        // page XML.
        xml.append("<![CDATA[" + requestedBy + "]]>"); //$NON-NLS-1$

        xml.append(formElementValue.close());
        xml.append(formElement.close());

        formElement = new Tag("formElement"); //$NON-NLS-1$
        formElement.addAttribute("label", labels.getMessage(REQUESTEE));
        xml.append(formElement.open());
        formElementValue = new Tag("data"); //$NON-NLS-1$
        xml.append(formElementValue.open());
        // A null requestee name leaves the data element empty rather than writing "null".
        if (wfProcess.getRequesteeName() != null) {
            xml.append("<![CDATA[" + wfProcess.getRequesteeName() + "]]>");
        } else {
            xml.append("");
        }
        xml.append(formElementValue.close());
        xml.append(formElement.close());

        // Subject, subject profile and subject service rows are added only when the value is
        // non-null and non-empty.
        if (wfProcess.getSubject() != null && wfProcess.getSubject().length() > 0) {
            formElement = new Tag("formElement"); //$NON-NLS-1$
            formElement.addAttribute("label", labels.getMessage(SUBJECT_SUBMITTED_KEY));
            xml.append(formElement.open());
            formElementValue = new Tag("data"); //$NON-NLS-1$
            xml.append(formElementValue.open());
            xml.append("<![CDATA[" + wfProcess.getSubject() + "]]>"); //$NON-NLS-1$
            xml.append(formElementValue.close());
            xml.append(formElement.close());
        }
        if (wfProcess.getSubjectProfile() != null && wfProcess.getSubjectProfile().length() > 0) {
            formElement = new Tag("formElement"); //$NON-NLS-1$
            formElement.addAttribute("label", labels.getMessage(SUBJECT_PROFILE));
            xml.append(formElement.open());
            formElementValue = new Tag("data"); //$NON-NLS-1$
            xml.append(formElementValue.open());
            I18NMessage CustomLabels = new I18NMessage(getLocale(req), "CustomLabels");
            xml.append("<![CDATA[" + CustomLabels.getMessage(wfProcess.getSubjectProfile()) + "]]>"); //$NON-NLS-1$
            xml.append(formElementValue.close());
            xml.append(formElement.close());
        }

        if (wfProcess.getSubjectService() != null && wfProcess.getSubjectService().length() > 0) {
            formElement = new Tag("formElement"); //$NON-NLS-1$
            formElement.addAttribute("label", labels.getMessage(SUBJECT_SERVICE));
            xml.append(formElement.open());
            formElementValue = new Tag("data"); //$NON-NLS-1$
            xml.append(formElementValue.open());
            xml.append("<![CDATA[" + wfProcess.getSubjectService() + "]]>"); //$NON-NLS-1$
            xml.append(formElementValue.close());
            xml.append(formElement.close());
        }

        formElement = new Tag("formElement"); //$NON-NLS-1$
        formElement.addAttribute("label", labels.getMessage(PROCESSTYPE));
        xml.append(formElement.open());
        formElementValue = new Tag("data"); //$NON-NLS-1$
        xml.append(formElementValue.open());
        // Process type code is translated through the "processType.<code>" label key.
        xml.append(labels.getMessage(PROCESSTYPE + "." + wfProcess.getProcessType()));

        xml.append(formElementValue.close());
        xml.append(formElement.close());

        formElement = new Tag("formElement"); //$NON-NLS-1$
        formElement.addAttribute("label", labels.getMessage(DESCRIPTION)); //$NON-NLS-1$
        xml.append(formElement.open());
        formElementValue = new Tag("data"); //$NON-NLS-1$
        xml.append(formElementValue.open()); //$NON-NLS-1$

        // The description itself is used as a label key, and the result is escaped by TextUtility
        // before being written outside CDATA.
        String wfpDescription = labels.getMessage(wfProcess.getDescription());
        if (wfpDescription != null) {
            xml.append(TextUtility.escapeSpecialCharacters(wfpDescription));
        } else {
            xml.append("");
        }

        xml.append(formElementValue.close());
        xml.append(formElement.close());

        Date date = null;
        formElement = new Tag("formElement"); //$NON-NLS-1$
        formElement.addAttribute("label", labels.getMessage(TIMESUBMITTED));
        xml.append(formElement.open());
        formElementValue = new Tag("data"); //$NON-NLS-1$
        xml.append(formElementValue.open());
        // Each date field is formatted for the client by ClientDateFormatter; a null date leaves
        // the data element empty.
        date = wfProcess.getTimeSubmitted();
        if (date != null) {
            xml.append(ClientDateFormatter.getClientDate("MM", date, req));
        }
        xml.append(formElementValue.close());
        xml.append(formElement.close());

        formElement = new Tag("formElement"); //$NON-NLS-1$
        formElement.addAttribute("label", labels.getMessage(TIMESCHEDULED));
        xml.append(formElement.open());
        formElementValue = new Tag("data"); //$NON-NLS-1$
        xml.append(formElementValue.open());
        date = wfProcess.getTimeScheduled();
        if (date != null) {
            xml.append(ClientDateFormatter.getClientDate("MM", date, req)); //$NON-NLS-1$
        }
        xml.append(formElementValue.close());
        xml.append(formElement.close());

        formElement = new Tag("formElement"); //$NON-NLS-1$
        formElement.addAttribute("label", labels.getMessage(LASTMODIFIED));
        xml.append(formElement.open());
        formElementValue = new Tag("data"); //$NON-NLS-1$
        xml.append(formElementValue.open());
        date = wfProcess.getLastModified();
        if (date != null) {
            xml.append(ClientDateFormatter.getClientDate("MM", date, req));
        }
        xml.append(formElementValue.close());
        xml.append(formElement.close());

        formElement = new Tag("formElement"); //$NON-NLS-1$
        formElement.addAttribute("label", labels.getMessage(STATUS));
        xml.append(formElement.open());
        formElementValue = new Tag("data"); //$NON-NLS-1$
        xml.append(formElementValue.open());

        // For a completed process (state "C") the result code is shown instead of the state; state
        // "C" with result "SS" shows "processState.SS".
        if (wfProcess.getState().equals("C")) {
            xml.append(labels.getMessage("processState." + wfProcess.getResult()));
        } else {
            xml.append(labels.getMessage("processState." + wfProcess.getState()));
        }

        xml.append(formElementValue.close());
        xml.append(formElement.close());

        // Check the result of the process -- if it is not success (SS) then print the details.
        // Result detail may include sever result messages seperated by ','.
        if (wfProcess.getResult() != null && !wfProcess.getResult().equals("SS")) {
            String detail = wfProcess.getResultDetail();
            if (detail != null) {
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "displayGeneral", //$NON-NLS-1$
                            "Detail: " + detail); //$NON-NLS-1$
                }

                // Localize the data from xml into plain text.
                detail = XMLExceptionUtil.localize(detail, getLocale(req));
                // There may be 1 or more result messages separated by ','.
                StringTokenizer tokenizer = new StringTokenizer(detail, ",");
                boolean firstMsg = true;
                while (tokenizer.hasMoreTokens()) {
                    String resultDetail = tokenizer.nextToken();
                    if (firstMsg) {
                        xml.append(getResultDetailElement(labels.getMessage(SUMMARY), resultDetail));
                        firstMsg = false;
                    } else {
                        xml.append(getResultDetailElement("", resultDetail));
                    }
                }
            } else {
                formElement = new Tag("formElement"); //$NON-NLS-1$
                formElement.addAttribute("label", labels.getMessage(SUMMARY));
                xml.append(formElement.open());
                formElementValue = new Tag("data"); //$NON-NLS-1$
                xml.append(formElementValue.open());
                xml.append("");
                xml.append(formElementValue.close());
                xml.append(formElement.close());
            }
        }

        formElement = new Tag("formElement"); //$NON-NLS-1$
        formElement.addAttribute("label", labels.getMessage(TIMESTARTED));
        xml.append(formElement.open());
        formElementValue = new Tag("data"); //$NON-NLS-1$
        xml.append(formElementValue.open());
        date = wfProcess.getTimeStarted();
        if (date != null) {
            xml.append(ClientDateFormatter.getClientDate("MM", date, req));
        }
        xml.append(formElementValue.close());
        xml.append(formElement.close());

        formElement = new Tag("formElement"); //$NON-NLS-1$
        formElement.addAttribute("label", labels.getMessage(TIMECOMPLETED));
        xml.append(formElement.open());
        formElementValue = new Tag("data"); //$NON-NLS-1$
        xml.append(formElementValue.open());
        date = wfProcess.getTimeCompleted();
        if (date != null) {
            xml.append(ClientDateFormatter.getClientDate("MM", date, req));
        }
        xml.append(formElementValue.close());
        xml.append(formElement.close());

        // The process history is fetched from RequestManager; only events "PT", "PP" and "IF"
        // produce rows, and any other event type is skipped.
        List processLog = this.getProcessHistory(req, processID);
        Iterator ite = processLog.iterator();
        while (ite.hasNext()) {
            Object entry = ite.next();
            // Every entry is cast to EventAuditInfo, so the history list must hold only that type;
            // "IF" entries are further cast to DataEventAuditInfo.
            EventAuditInfo eventAudit = (EventAuditInfo) entry;
            String eventType = eventAudit.getEventType();
            if (eventType.equals("PT")) // Process timeout
            {
                formElement = new Tag("formElement"); //$NON-NLS-1$
                formElement.addAttribute("label", labels.getMessage(TIME_OUT));
                xml.append(formElement.open());
                formElementValue = new Tag("data"); //$NON-NLS-1$
                xml.append(formElementValue.open());
                date = eventAudit.getTimeStamp();
                if (date != null) {
                    xml.append(ClientDateFormatter.getClientDate("MM", date, req));
                } else {
                    xml.append("");
                }
                xml.append(formElementValue.close());
                xml.append(formElement.close());
            } else if (eventType.equals("PP")) // Process participant resolve failure
            {
                ActivityParticipant participantInfo =
                        ((ParticipantResolveFailureEventAuditInfo) eventAudit).getParticipant();
                String participantType = "";
                String participant = "";
                if (participantInfo != null) {
                    participantType = participantInfo.getType();
                    participant = participantInfo.getId();
                }
                // A blank ID or type falls back to the "participantType.<type>" label; with no
                // participant object both are empty, giving the key "participantType.".
                if (participant == null
                        || (participant != null && participant.length() == 0)
                        || participantType == null
                        || (participantType != null && participantType.length() == 0)) {
                    participant = labels.getMessage("participantType" + "." + participantType);
                }
                formElement = new Tag("formElement"); //$NON-NLS-1$
                formElement.addAttribute("label", labels.getMessage(UNRESOLVED_PARTICIPANT));
                xml.append(formElement.open());
                formElementValue = new Tag("data"); //$NON-NLS-1$
                xml.append(formElementValue.open());
                xml.append(participant);
                xml.append(formElementValue.close());
                xml.append(formElement.close());
            } else if (eventType.equals("IF")) // process related data log
            {
                // Data events from the process history use the DataEventAuditInfo overload, which
                // has no policyInfo case.
                this.appendDataLog(req, labels, xml, (DataEventAuditInfo) eventAudit);
            }
        }
        xml.append(form.close());
    }

    /**
     * Renders the Data tab: fetches the process detail collection from RequestManager and writes
     * one data log row per non-null entry after the heading and buttons.
     */
    private void displayData(final HttpServletRequest req, StringBuffer xml,
            I18NMessage labels) throws ApplicationException {

        HttpSession session = req.getSession(false);
        String strProcessID = (String) session.getAttribute(PROCSS_ID);
        String subProc = (String) session.getAttribute(SUB_PROC);

        Collection processDetails = getProcessDetails(req, Long.parseLong(strProcessID));

        Tag cue = new Tag("cue");
        xml.append(cue.open());
        Tag text = new Tag("text", labels.getMessage(REQUEST_DATA));
        if (subProc != null && subProc.trim().equals(TRUE)) {
            text = new Tag("text", new StringBuffer().append(
                    labels.getMessage(REQUEST_HEADER_SUBPROC)).append(":").append(
                    strProcessID).toString());

        }
        xml.append(text.toString());
        xml.append(cue.close());

        String helpTopic = getHelpTopic(req);
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(),
                req, helpTopic));

        Tag form = new Tag("form");
        form.addAttribute(SUBMIT_BUTTON, "false"); //$NON-NLS-1$
        form.addAttribute(RESET_BUTTON, "true"); //$NON-NLS-1$
        xml.append(form.open());

        String cancel_url = (String) session.getAttribute("cancel_url");
        String cancelUrl =
                constructHref(req, (new StringBuffer()).append(relativeUrl(cancel_url)).append("&amp;").append(TAB).append(
                        "=")
                        .append(encodeParameter(session.getAttribute(OLD_TAB))).append("&amp;").append(
                                "Page=").append(encodeParameter(session.getAttribute("oldPage"))).toString(), null);
        if (subProc != null && subProc.trim().equals(TRUE)) {
            Button backButton =
                    new Button(JS_BACK, labels.getMessage(BACK_ALT), BUTTON_BACK);
            xml.append(backButton.toString());
        }
        Button cancel =
                new Button(cancelUrl, labels.getMessage(CANCEL_REQUESTS_ALT), BUTTON_CANCEL);
        xml.append(cancel.toString());

        Object dataObj = null;
        Iterator it = processDetails.iterator();
        while (it.hasNext()) {
            dataObj = it.next();
            if (dataObj != null) {
                // Entries must be DataEventAudit; a null entry is skipped instead of producing an
                // empty row.
                this.appendDataLog(req, labels, xml, (DataEventAudit) dataObj);
            }
        }

        xml.append(form.close());

    }

    /**
     * Writes one data log row for a DataEventAudit. The label comes from the entry's name, and the
     * value is either localized process data XML written as-is or localized text wrapped in CDATA.
     */
    private void appendDataLog(HttpServletRequest req, I18NMessage labels,
            StringBuffer xml, DataEventAudit data) {

        Tag formElement = new Tag("formElement");
        String dataName = data.getName();

        // check the name of the event
        if (dataName == null || dataName.length() == 0 || dataName.indexOf(' ') != -1) {
            dataName = INFORMATION; // get default message set
        }

        // get a proper log label
        String eventLabel = labels.getMessage(dataName);
        // Fallback chain: the name's own label, then the INFORMATION label, then the literal
        // "Information" when both are empty.
        if (eventLabel == null || eventLabel.equals("")) {
            eventLabel = labels.getMessage(INFORMATION);
        }
        eventLabel = eventLabel.equals("") ? "Information" : eventLabel;
        formElement.addAttribute("label", eventLabel);

        String xmldata = data.getNewData();
        // check if the workflow data contains an Object element
        if (xmldata != null && xmldata.indexOf("Object") > -1) {
            // Data named "policyInfo" in any letter case is localized by the policy-specific
            // ProcessDataXML method.
            if (dataName.equalsIgnoreCase("policyInfo") //$NON-NLS-1$
                    ) {
                xmldata = ProcessDataXML.localizePolicyInfo(xmldata, getLocale(req));
            } else {
                xmldata = ProcessDataXML.localize(xmldata, getLocale(req));
            }
            xml.append(formElement.open());
            xml.append(xmldata);
            xml.append(formElement.close());
        } else {
            // Non-XML data, such as message text, is localized through XMLExceptionUtil; missing
            // data is shown as the "no_workflow" label.
            if (xmldata != null) {
                xmldata =
                        XMLExceptionUtil.localize(xmldata, getLocale(req));
            }

            xml.append(formElement.open());
            Tag formElementValue = new Tag("data");
            xml.append(formElementValue.open());
            xml.append("<![CDATA[");
            xml.append((xmldata == null) ? labels.getMessage("no_workflow")
                    : xmldata);
            xml.append("]]>");
            xml.append(formElementValue.close());
            xml.append(formElement.close());
        }
    }

    /**
     * Same row layout as the DataEventAudit overload but for DataEventAuditInfo from the process
     * history; it has no policyInfo case, so all XML data goes through ProcessDataXML.localize.
     */
    private void appendDataLog(HttpServletRequest req, I18NMessage labels,
            StringBuffer xml, DataEventAuditInfo data) {

        Tag formElement = new Tag("formElement");
        String dataName = data.getName();

        // check the name of the event
        if (dataName == null || dataName.length() == 0 || dataName.indexOf(' ') != -1) {
            dataName = INFORMATION; // get default message set
        }

        // get a proper log label
        String eventLabel = labels.getMessage(dataName);
        if (eventLabel == null || eventLabel.equals("")) {
            eventLabel = labels.getMessage(INFORMATION);
        }
        eventLabel = eventLabel.equals("") ? "Information" : eventLabel;
        formElement.addAttribute("label", eventLabel);

        String xmldata = data.getNewData();
        // check if the workflow data contains an Object element
        if (xmldata != null && xmldata.indexOf("Object") > -1) {
            xmldata = ProcessDataXML.localize(xmldata,
                    getLocale(req));
            xml.append(formElement.open());
            xml.append(xmldata);
            xml.append(formElement.close());
        } else {
            if (xmldata != null) {
                xmldata =
                        XMLExceptionUtil.localize(xmldata, getLocale(req));
            }

            xml.append(formElement.open());
            Tag formElementValue = new Tag("data");
            xml.append(formElementValue.open());
            xml.append("<![CDATA[");
            xml.append((xmldata == null) ? labels.getMessage("no_workflow")
                    : xmldata);
            xml.append("]]>");
            xml.append(formElementValue.close());
            xml.append(formElement.close());
        }
    }

    /**
     * Renders the Log tab: a list of activities with one row each and paging links. Subprocesses
     * list all their activities directly; top-level processes go through a paged search kept in
     * the session.
     */
    private void displayLog(final HttpServletRequest req, StringBuffer xml,
            I18NMessage labels) throws ApplicationException {

        HttpSession session = req.getSession(false);
        Collection processLogs = null;
        String strProcessID = (String) session.getAttribute(PROCSS_ID);
        String subProc = (String) session.getAttribute(SUB_PROC);
        int page = -1;
        // No Page parameter means page -1, which getAuditLog treats as a request for a fresh
        // search; a non-numeric value throws NumberFormatException.
        String pageNo = req.getParameter("Page");

        if (pageNo != null) {
            page = Integer.parseInt(pageNo);
        }
        // Subprocess logs are read straight from the process's activities and ignore Page.
        if (subProc != null && subProc.trim().equals(TRUE)) {
            processLogs = getSubProcessAuditLog(req, Long.parseLong(strProcessID));
        } else {
            processLogs = getAuditLog(req, Long.parseLong(strProcessID), page);
        }

        Tag cue = new Tag("cue");
        xml.append(cue.open());
        Tag text =
                new Tag("text", new StringBuffer().append(
                        labels.getMessage(REQUEST_LOG)).append(" ")
                        .append(Long.parseLong(strProcessID)).toString());
        if (subProc != null && subProc.trim().equals(TRUE)) {
            text = new Tag("text", new StringBuffer().append(
                    labels.getMessage(REQUEST_HEADER_SUBPROC)).append(":").append(
                    strProcessID).toString());

        }
        xml.append(text.toString());
        xml.append(cue.close());

        String helpTopic = getHelpTopic(req);
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(),
                req, helpTopic));

        Tag form = new Tag("form");
        form.addAttribute(SUBMIT_BUTTON, "false"); //$NON-NLS-1$
        form.addAttribute(RESET_BUTTON, "true"); //$NON-NLS-1$
        xml.append(form.open());

        Tag list = new Tag("list");
        list.addAttribute("dataCols", LOG_REQUESTS_COLS);
        xml.append(list.open());

        Tag listHeader = new Tag("listHeader");
        listHeader.addAttribute("noAbort", "true");
        xml.append(listHeader.open());

        String cancel_url = (String) session.getAttribute("cancel_url");
        String cancelUrl =
                constructHref(req, (new StringBuffer()).append(relativeUrl(cancel_url)).append("&amp;").append(TAB).append(
                        "=")
                        .append(encodeParameter(session.getAttribute(OLD_TAB))).append("&amp;").append(
                                "Page=").append(encodeParameter(session.getAttribute("oldPage"))).toString(), null);
        if (subProc != null && subProc.trim().equals(TRUE)) {
            Button backButton =
                    new Button(JS_BACK, labels.getMessage(BACK_ALT), BUTTON_BACK);
            xml.append(backButton.toString());
        }
        Button cancel =
                new Button(cancelUrl, labels.getMessage(CANCEL_REQUESTS_ALT), BUTTON_CANCEL);
        xml.append(cancel.toString());

        // The first, unlabelled header sits above the view links; the following headers follow
        // createRow's cell order: start time, ID, name, state, type, result.
        Tag viewDetailColHeader = new Tag("colHeader");
        xml.append(viewDetailColHeader.toString());

        Tag timeColHeader = new Tag("colHeader", labels.getMessage(TIME_SUBMITTED_KEY));
        xml.append(timeColHeader.toString());

        timeColHeader = new Tag("colHeader", labels.getMessage(ACTIVITY_ID_KEY));
        xml.append(timeColHeader.toString());

        timeColHeader = new Tag("colHeader", labels.getMessage(PROCESS_NAME_KEY));
        xml.append(timeColHeader.toString());

        timeColHeader = new Tag("colHeader", labels.getMessage(STATE_KEY));
        xml.append(timeColHeader.toString());

        Tag typeColHeader = new Tag("colHeader", labels.getMessage(TYPE_SUBMITTED_KEY));
        xml.append(typeColHeader.toString());

        Tag resultColHeader = new Tag("colHeader", labels.getMessage(RESULT));
        xml.append(resultColHeader.toString());

        xml.append(listHeader.close());

        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());

        Object logEntry = null;
        Iterator it = processLogs.iterator();
        while (it.hasNext()) {
            logEntry = it.next();
            // Search pages may hold collections of activities, while the subprocess list holds
            // Activity objects; both shapes are flattened into rows, and any other entry is
            // skipped.
            if (logEntry instanceof Collection) {
                Collection col = (Collection) logEntry;
                Iterator ite = col.iterator();
                while (ite.hasNext()) {
                    Activity activity = (Activity) ite.next();
                    this.createRow(req, xml, activity);
                }
            } else if (logEntry instanceof Activity) {
                Activity activity = (Activity) logEntry;
                this.createRow(req, xml, activity);
            }
        }

        xml.append(listBody.close());

        // Paging links are added only outside subprocess mode, where a search handle exists in the
        // session.
        if (subProc == null || !(subProc != null && subProc.trim().equals(TRUE))) {
            int pages = getPageCount(req);
            try {
                // PageLink builds the paging links for REQ_DETAIL with the ProcessID added; an
                // IOException is logged and the page is still returned.
                PageLink pageLink = new PageLink(req, pages, REQ_DETAIL);
                Hashtable params = new Hashtable();
                params.put(PROCSS_ID, strProcessID);
                pageLink.append(xml, params);
            } catch (IOException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "displayLog", e);
                StandardExceptionParameters.logException(CLASS_NAME, "displayLog", e);
            }
        }
        xml.append(list.close());
        xml.append(form.close());
    }

    /**
     * Appends one log list row for an activity and returns the same buffer. The row's view link
     * opens the LogDetail view for that activity, with eaiID set to its ID and the session's
     * ProcessID carried along.
     */
    private StringBuffer createRow(final HttpServletRequest req,
            StringBuffer xml, Activity activity) {

        Hashtable params = new Hashtable();
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");

        Tag row = new Tag("row");
        xml.append(row.open());
        Tag cell0 = new Tag("viewAction");
        xml.append(cell0.open());
        params.put(TAB, LOG_DETAIL_TAB);
        // The activity ID travels as eaiID; displayLogDetail reads it from the request, not from
        // the session.
        params.put("eaiID", Long.toString(activity.getId()));
        HttpSession session = req.getSession(false);
        String strProcessID = (String) session.getAttribute(PROCSS_ID);
        params.put(PROCSS_ID, strProcessID);
        String url = constructHref(req, REQ_DETAIL, params);
        Tag urlTag = new Tag("url", url);
        xml.append(urlTag.toString());
        Tag alt = new Tag("alt", labels.getMessage(
                REQUEST_DETAILS));
        xml.append(alt.toString());
        xml.append(cell0.close());
        Date date = activity.getTimeStarted();
        if (date != null) {
            Tag cell1 =
                    new Tag("data", ClientDateFormatter.getClientDate("MM", date, req));
            xml.append(cell1.toString());
        } else {
            Tag cell1 = new Tag("data", "");
            xml.append(cell1.toString());
        }

        Tag cell2 = new Tag("data", new StringBuffer().append("").append(
                activity.getId()).toString());
        xml.append(cell2.toString());

        // The activity's design ID is used as the label key for its name.
        String name = labels.getMessage(activity.getDesignId());
        cell2 = new Tag("data", name);
        xml.append(cell2.toString());

        String state =
                labels.getMessage(new StringBuffer().append("processState.").append(
                        activity.getState()).toString());
        cell2 = new Tag("data", state);
        xml.append(cell2.toString());

        String activityType =
                labels.getMessage(new StringBuffer().append("activityType.").append(
                        activity.getActivityType()).toString());
        // A manual activity ("M") is shown by its subtype label; other types use the type label.
        if (activity.getActivityType() != null && activity.getActivityType().equals("M")) {
            activityType =
                    labels.getMessage(new StringBuffer().append("activityType.").append(
                            activity.getActivitySubType()).toString());
        }
        cell2 = new Tag("data", activityType);
        xml.append(cell2.toString());

        String activityResult =
                labels.getMessage(new StringBuffer().append("processState.").append(
                        activity.getResult()).toString());
        // A returned value equal to the key is treated as a missing entry. For result "XY" with no
        // "processState.XY" entry, the raw code "XY" is then looked up in CustomLabels.
        if (activityResult.equals(new StringBuffer().append("processState.").append(
                activity.getResult()).toString())) {
            activityResult = customLabels.getMessage(activity.getResult());
        }
        cell2 = new Tag("data", activityResult);
        xml.append(cell2.toString());

        xml.append(row.close());

        return xml;

    }

    /**
     * Renders the detail of one activity: ID, name, times, type, result summary and result detail
     * (for types "A" and "M"), a subprocess link, then one row per activity history event.
     */
    private void displayLogDetail(final HttpServletRequest req,
            StringBuffer xml, I18NMessage labels) throws ApplicationException {
        HttpSession session = req.getSession(false);
        String eaiID = req.getParameter("eaiID");
        // eaiID must be a decimal long; a missing or malformed value throws NumberFormatException.
        long activityId = new Long(eaiID).longValue();
        String strProcessID = (String) session.getAttribute(PROCSS_ID);
        Activity activity = getActivity(req, activityId);

        Tag cue = new Tag("cue");
        xml.append(cue.open());
        Tag text =
                new Tag("text", new StringBuffer().append(
                        labels.getMessage(ASSIGNMENT_LOG)).append(" ")
                        .append(Long.parseLong(strProcessID)).toString());
        xml.append(text.toString());
        xml.append(cue.close());

        String helpTopic = getHelpTopic(req);
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(),
                req, helpTopic));

        Tag form = new Tag("form");
        form.addAttribute(SUBMIT_BUTTON, "false"); //$NON-NLS-1$
        form.addAttribute(RESET_BUTTON, "true"); //$NON-NLS-1$
        xml.append(form.open());

        String cancel_url = (String) session.getAttribute("cancel_url");
        String cancelUrl =
                constructHref(req, (new StringBuffer()).append(relativeUrl(cancel_url)).append("&amp;").append(TAB).append(
                        "=")
                        .append(encodeParameter(session.getAttribute(OLD_TAB))).append("&amp;").append(
                                "Page=").append(encodeParameter(session.getAttribute("oldPage"))).toString(), null);
        // The back button is always shown here, because this view is reached from a log row.
        Button backButton =
                new Button(JS_BACK, labels.getMessage(BACK_ALT), BUTTON_BACK);
        xml.append(backButton.toString());
        Button cancel =
                new Button(cancelUrl, labels.getMessage(CANCEL_REQUESTS_ALT), BUTTON_CANCEL);
        xml.append(cancel.toString());

        Tag formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(
                ACTIVITYID));
        xml.append(formElement.open());
        Tag formElementValue = new Tag("data");
        xml.append(formElementValue.open());
        xml.append(activity.getId());
        xml.append(formElementValue.close());
        xml.append(formElement.close());

        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(
                PROCESS_NAME_KEY));
        xml.append(formElement.open());
        formElementValue = new Tag("data");
        xml.append(formElementValue.open());
        String name = labels.getMessage(activity.getDesignId());
        xml.append(name);
        xml.append(formElementValue.close());
        xml.append(formElement.close());

        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(TIMESTAMP));
        xml.append(formElement.open());
        formElementValue = new Tag("data");
        xml.append(formElementValue.open());
        Date date = activity.getTimeStarted();
        if (date != null) {
            xml.append(ClientDateFormatter.getClientDate("MM", date, req));
        } else {
            xml.append("");
        }
        xml.append(formElementValue.close());
        xml.append(formElement.close());

        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(TIMECOMPLETED));
        xml.append(formElement.open());
        formElementValue = new Tag("data");
        xml.append(formElementValue.open());
        date = activity.getTimeCompleted();
        if (date != null) {
            xml.append(ClientDateFormatter.getClientDate("MM", date, req));
        } else {
            xml.append("");
        }
        xml.append(formElementValue.close());
        xml.append(formElement.close());

        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(
                ACTIVITY_TYPE));
        xml.append(formElement.open());
        formElementValue = new Tag("data");
        xml.append(formElementValue.open());
        String type =
                labels.getMessage(new StringBuffer().append("activityType.").append(
                        activity.getActivityType()).toString());
        if (activity.getActivityType() != null && activity.getActivityType().equals("M")) {
            type =
                    labels.getMessage(new StringBuffer().append("activityType.").append(
                            activity.getActivitySubType()).toString());
        }

        xml.append(type);
        xml.append(formElementValue.close());
        xml.append(formElement.close());

        // getActivityType must be non-null here, since equals is called on it directly.
        if (activity.getActivityType().equals("A") || activity.getActivityType().equals("M")) {
            formElement = new Tag("formElement");
            formElement.addAttribute("label", labels.getMessage(
                    ACTIVITY_SUMMARY));
            xml.append(formElement.open());
            formElementValue = new Tag("data");
            xml.append(formElementValue.open());

            Locale locale = getLocale(req);
            I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");
            String activityResult =
                    labels.getMessage(new StringBuffer().append("processState.").append(
                            activity.getResult()).toString());
            if (activityResult.equals(new StringBuffer().append("processState.").append(
                    activity.getResult()).toString())) {
                activityResult = customLabels.getMessage(activity.getResult());
            }

            xml.append(activityResult);

            xml.append(formElementValue.close());
            xml.append(formElement.close());
        }

        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(
                ACTIVITY_STATE));
        xml.append(formElement.open());
        formElementValue = new Tag("data");
        xml.append(formElementValue.open());
        // state code should be retrieved and localized.
        String state =
                labels.getMessage(new StringBuffer().append("processState.").append(
                        activity.getState()).toString());
        xml.append(state);
        xml.append(formElementValue.close());
        xml.append(formElement.close());

        if (activity.getActivityType().equals("A") || activity.getActivityType().equals("M")) {
            String detail = activity.getResultDetail();
            // Detail is skipped when null, when it is the literal text "null", or when it is
            // blank.
            if (detail != null
                    && !detail.equals("null") && //$NON-NLS-1$
                    detail.trim().length() != 0) {

                // Localize the data from xml into plain text.
                detail = XMLExceptionUtil.localize(detail, getLocale(req));

                // There may be 1 or more result messages separated by ','.
                StringTokenizer tokenizer = new StringTokenizer(detail, ",");
                // count counts messages, not lines. With a cap of 2, detail "a,b,c,d" writes a and
                // b, then the over-limit line, and stops. The first message is never capped.
                boolean firstMsg = true;
                int count = 0;
                while (tokenizer.hasMoreTokens()) {
                    String message = tokenizer.nextToken();
                    // A single-line message takes one row and is checked against the cap, except
                    // the first message.
                    if (message.indexOf("\n") == -1) {
                        if (firstMsg) {
                            count++;
                            xml.append(getResultDetailElement(labels.getMessage(ACTIVITY_RESULT_DETAIL), message));
                            firstMsg = false;
                        } else {
                            if (count >= MAX_RESULT_DETAIL_LINES) {
                                xml.append(getResultDetailElement(
                                        "", labels.getMessage(EXCEED_MAX_RESULT_DETAIL_LINES)));
                                break;
                            }
                            count++;
                            xml.append(getResultDetailElement("", message));
                        }
                    } else // handle detail messages with more than 1 lines
                    {
                        // A multi-line message counts as one but writes every one of its lines,
                        // with no cap check. "x\ny,z" writes x (labelled), y, then z.
                        count++;
                        StringTokenizer messageTokens = new StringTokenizer(message, "\n");
                        while (messageTokens.hasMoreTokens()) {
                            String token = messageTokens.nextToken();
                            if (firstMsg) {
                                xml.append(getResultDetailElement(labels.getMessage(ACTIVITY_RESULT_DETAIL), token));
                                firstMsg = false;
                            } else {
                                xml.append(getResultDetailElement("", token));
                            }
                        }
                    }
                }
            }
        }
        // A subprocess ID of 0 means the activity started no subprocess, so no link is written.
        long subprocessID = activity.getSubProcessId();
        if (subprocessID != 0) {
            String label = labels.getMessage(SUB_PROC_ID);
            xml.append(getSubprocessElement(session, label, subprocessID));
        }
        // Each event type has its own row layout; types not listed below are skipped.
        Collection activityHistory = getActivityHistory(req, activityId);
        Iterator ite = activityHistory.iterator();
        while (ite.hasNext()) {
            Object entry = ite.next();
            EventAudit eventAudit = (EventAudit) entry;
            String eventType = eventAudit.getEventType();
            if (eventType.equals("AA")) // Assignment event
            {
                ActivityParticipant participantInfo =
                        ((AssignmentEventAudit) eventAudit).getParticipant();
                String participantType = "";
                String participant = "";
                if (participantInfo != null) {
                    participantType = participantInfo.getType();
                    participant = participantInfo.getId();
                }
                // Blank ID or type shows the "participantType.<type>" label in place of the
                // participant.
                if (participant == null
                        || (participant != null && participant.length() == 0)
                        || participantType == null
                        || (participantType != null && participantType.length() == 0)) {
                    participant = labels.getMessage("participantType" + "." + participantType);
                }
                formElement = new Tag("formElement"); //$NON-NLS-1$
                formElement.addAttribute("label", labels.getMessage(ROUTED_TO));
                xml.append(formElement.open());
                formElementValue = new Tag("data"); //$NON-NLS-1$
                xml.append(formElementValue.open());
                xml.append("<![CDATA[" + participant + "]]>");
                xml.append(formElementValue.close());
                xml.append(formElement.close());
            } else if (eventType.equals("CM")) // complete manual activity event
            {
                ActivityParticipant participantInfo =
                        ((CompleteManualActivityEventAudit) eventAudit).getParticipant();
                String participantType = "";
                String participant = "";
                if (participantInfo != null) {
                    participantType = participantInfo.getType();
                    participant = participantInfo.getId();
                }
                if (participant == null
                        || (participant != null && participant.length() == 0)
                        || participantType == null
                        || (participantType != null && participantType.length() == 0)) {
                    // Completion falls back to the "requesterType.<type>" label, not the
                    // participant type label used for routing.
                    participant = labels.getMessage("requesterType" + "." + participantType);
                }
                formElement = new Tag("formElement"); //$NON-NLS-1$
                formElement.addAttribute("label", labels.getMessage(COMPLETED_BY));
                xml.append(formElement.open());
                formElementValue = new Tag("data"); //$NON-NLS-1$
                xml.append(formElementValue.open());
                xml.append("<![CDATA[" + participant + "]]>");
                xml.append(formElementValue.close());
                xml.append(formElement.close());
            } else if (eventType.equals("PD")) // password pickup event
            {
                // A password pickup writes two rows: who picked up the password and when; a
                // missing participant leaves the name empty.
                ActivityParticipant ownerInfo =
                        ((PasswordPickupEventAudit) eventAudit).getParticipant();
                String owner = "";
                if (ownerInfo != null) {
                    owner = ownerInfo.getId();
                }
                formElement = new Tag("formElement"); //$NON-NLS-1$
                formElement.addAttribute("label", labels.getMessage(PASSWORD_PICKED_BY));
                xml.append(formElement.open());
                formElementValue = new Tag("data"); //$NON-NLS-1$
                xml.append(formElementValue.open());
                xml.append("<![CDATA[" + owner + "]]>");
                xml.append(formElementValue.close());
                xml.append(formElement.close());
                formElement = new Tag("formElement"); //$NON-NLS-1$
                formElement.addAttribute("label", labels.getMessage(PASSWORD_PICKUP_TIME));
                xml.append(formElement.open());
                formElementValue = new Tag("data"); //$NON-NLS-1$
                xml.append(formElementValue.open());
                date = eventAudit.getTimeStamp();
                if (date != null) {
                    xml.append(ClientDateFormatter.getClientDate("MM", date, req));
                } else {
                    xml.append("");
                }
                xml.append(formElementValue.close());
                xml.append(formElement.close());
            } else if (eventType.equals("AT")) // Activity timeout
            {
                formElement = new Tag("formElement"); //$NON-NLS-1$
                formElement.addAttribute("label", labels.getMessage(TIME_OUT));
                xml.append(formElement.open());
                formElementValue = new Tag("data"); //$NON-NLS-1$
                xml.append(formElementValue.open());
                date = eventAudit.getTimeStamp();
                if (date != null) {
                    xml.append(ClientDateFormatter.getClientDate("MM", date, req));
                } else {
                    xml.append("");
                }
                xml.append(formElementValue.close());
                xml.append(formElement.close());
            } else if (eventType.equals("AE")) // Activity Escalation timeout
            {
                formElement = new Tag("formElement"); //$NON-NLS-1$
                formElement.addAttribute("label", labels.getMessage(ESCALATION_TIME_OUT));
                xml.append(formElement.open());
                formElementValue = new Tag("data"); //$NON-NLS-1$
                xml.append(formElementValue.open());
                date = eventAudit.getTimeStamp();
                if (date != null) {
                    xml.append(ClientDateFormatter.getClientDate("MM", date, req));
                } else {
                    xml.append("");
                }
                xml.append(formElementValue.close());
                xml.append(formElement.close());
            } else if (eventType.equals("AP")) // Activity participant resolve failure
            {
                ActivityParticipant participantInfo =
                        ((ParticipantResolveFailureEventAudit) eventAudit).getParticipant();
                String participantType = "";
                String participant = "";
                if (participantInfo != null) {
                    participantType = participantInfo.getType();
                    participant = participantInfo.getId();
                }
                if (participant == null
                        || (participant != null && participant.length() == 0)
                        || participantType == null
                        || (participantType != null && participantType.length() == 0)) {
                    participant = labels.getMessage("participantType" + "." + participantType);
                }
                formElement = new Tag("formElement"); //$NON-NLS-1$
                formElement.addAttribute("label", labels.getMessage(UNRESOLVED_PARTICIPANT));
                xml.append(formElement.open());
                formElementValue = new Tag("data"); //$NON-NLS-1$
                xml.append(formElementValue.open());
                xml.append("<![CDATA[" + participant + "]]>");
                xml.append(formElementValue.close());
                xml.append(formElement.close());
            } else if (eventType.equals("AX")) // Activity escalation participant resolve failure
            {
                ActivityParticipant participantInfo =
                        ((ParticipantResolveFailureEventAudit) eventAudit).getParticipant();
                String participantType = "";
                String participant = "";
                if (participantInfo != null) {
                    participantType = participantInfo.getType();
                    participant = participantInfo.getId();
                }
                if (participant == null
                        || (participant != null && participant.length() == 0)
                        || participantType == null
                        || (participantType != null && participantType.length() == 0)) {
                    participant = labels.getMessage("participantType" + "." + participantType);
                }
                formElement = new Tag("formElement"); //$NON-NLS-1$
                formElement.addAttribute("label", labels.getMessage(UNRESOLVED_ESCALATION_PARTICIPANT));
                xml.append(formElement.open());
                formElementValue = new Tag("data"); //$NON-NLS-1$
                xml.append(formElementValue.open());
                xml.append("<![CDATA[" + participant + "]]>");
                xml.append(formElementValue.close());
                xml.append(formElement.close());
            } else if (eventType.equals("PC") // process related data log
                    || eventType.equals("AD") // activity related data log
                    || eventType.equals("IF")) // process related information data log
            {
                // Process data, activity data and information events all go through the
                // DataEventAudit overload, which also handles policyInfo data.
                this.appendDataLog(req, labels, xml, (DataEventAudit) eventAudit);
            }
        }
        xml.append(form.close());
        // The trace holds the whole page built so far, not only this view, because xml is the
        // shared buffer.
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                    "displayLogDetail", new StringBuffer() //$NON-NLS-1$
                            .append("Xml returned:\n").append(xml) //$NON-NLS-1$
                            .toString());
        }
    }

    /**
     * Determines help topic for current tab.
     * @param req Servlet request.
     * @return Help topic URL definition name.
     */
    private String getHelpTopic(final HttpServletRequest req) {
        HttpSession session = req.getSession(false);
        String oldTab = (String) session.getAttribute(OLD_TAB);
        String strTab = (String) session.getAttribute(TAB);
        // OldTab must be non-null because equals is called on it. An unknown OldTab or Tab value
        // gives an empty topic.
        String helpTopic = "";
        if (oldTab.equals("ToDo")) {
            if (strTab.equals(GENERAL_TAB)) {
                helpTopic = "MYENROLE_TODOLIST_REQUEST_DETAIL_GENERAL";
            } else if (strTab.equals(DATA_TAB)) {
                helpTopic = "MYENROLE_TODOLIST_REQUEST_DETAIL_DATA";
            } else if (strTab.equals(LOG_TAB)) {
                helpTopic = "MYENROLE_TODOLIST_REQUEST_DETAIL_AUDITLOG";
            } else if (strTab.equals(LOG_DETAIL_TAB)) {
                helpTopic = "MYENROLE_TODOLIST_REQUEST_DETAIL_AUDITLOG_DETAIL";
            }
        } else if (oldTab.equals("Pending")) {
            if (strTab.equals(GENERAL_TAB)) {
                helpTopic = "MYENROLE_PENDINGREQUEST_DETAIL_GENERAL";
            } else if (strTab.equals(DATA_TAB)) {
                helpTopic = "MYENROLE_PENDINGREQUEST_DETAIL_DATA";
            } else if (strTab.equals(LOG_TAB)) {
                helpTopic = "MYENROLE_PENDINGREQUEST_DETAIL_AUDITLOG";
            } else if (strTab.equals(LOG_DETAIL_TAB)) {
                helpTopic = "MYENROLE_PENDINGREQUEST_DETAIL_AUDITLOG_DETAIL";
            }
        } else if (oldTab.equals("Completed")) {
            if (strTab.equals(GENERAL_TAB)) {
                helpTopic = "MYENROLE_COMPLETEDREQUEST_DETAIL_GENERAL";
            } else if (strTab.equals(DATA_TAB)) {
                helpTopic = "MYENROLE_COMPLETEDREQUEST_DETAIL_DATA";
            } else if (strTab.equals(LOG_TAB)) {
                helpTopic = "MYENROLE_COMPLETEDREQUEST_DETAIL_AUDITLOG";
            } else if (strTab.equals(LOG_DETAIL_TAB)) {
                helpTopic = "MYENROLE_COMPLETEDREQUEST_DETAIL_AUDITLOG_DETAIL";
            }
        }
        return helpTopic;
    }

    /**
     * Get a WorkflowProcess
     *
     * @param req Client's request
     * @param processId Process ID
     * @return WorkflowProcess    WorkflowProcess object
     * @throws  ApplicationException
     */
    private WorkflowProcess getProcessInformation(final HttpServletRequest req,
            long processId) throws ApplicationException {
        // Fetches the process through a WorkflowProcessMO built from the platform context and the
        // session's subject; getData performs the remote read.
        WorkflowProcess wfProcess = null;
        try {

            HttpSession session = req.getSession(false);
            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute("subject");
            WorkflowProcessMO wfpMO = new WorkflowProcessMO(platform, subject, processId);
            wfProcess = wfpMO.getData();
            return wfProcess;
        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessInformation", e); //$NON-NLS-1$
            // StandardExceptionParameters derives the message ID and tokens that service later
            // hands to the error page.
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }
    }

    /**
     * Get a activity
     *
     * @param req Client's request
     * @param activityId Activity ID
     * @return Activity    Activity object
     * @throws  ApplicationException
     */
    private Activity getActivity(final HttpServletRequest req, long activityId)
    throws ApplicationException {
        Activity activity = null;
        try {

            // Same pattern as getProcessInformation, but for one activity through
            // WorkflowActivityMO.
            HttpSession session = req.getSession(false);
            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute("subject");
            WorkflowActivityMO wfaMO =
                    new WorkflowActivityMO(platform, subject, activityId);
            activity = wfaMO.getData();
            return activity;
        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActivity", e); //$NON-NLS-1$
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }
    }

    /**
     * get process details
     * @param req
     * @param processId
     * @return Collection
     * @throws ApplicationException
     */
    private Collection getProcessDetails(final HttpServletRequest req, long processId)
    throws ApplicationException {
        // Starts as an empty Vector but is always replaced on success, since a failure throws
        // instead of returning it.
        Collection processDetails = new Vector();
        RequestManager reqManager = null;
        try {
            reqManager = getRequestManager();
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken =
                    AuthenticationObjectExtractor.getAuthenticationObject(subject);
            processDetails = reqManager.getProcessDetails(signedToken, processId);
        } catch (AppProcessingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessDetails", e); //$NON-NLS-1$
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessDetails", e); //$NON-NLS-1$
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } finally {
            // The bean is removed whether the call succeeded or failed; removal errors are only
            // traced so they neither hide the result nor replace the original exception.
            try {
                if (reqManager != null) {
                    reqManager.remove();
                }
            } catch (RemoveException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessDetails", e);
            } catch (RemoteException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessDetails", e);
            }
        }
        return processDetails;
    }

    /**
     * Get a collection of activities for the given process.
     *
     * @param req Client's request
     * @param processId Process ID
     * @param page Page number, or -1 to run a new search
     * @return Collection    collection of activities
     * @throws  ApplicationException
     */
    private Collection getAuditLog(final HttpServletRequest req,
            long processId, int page) throws ApplicationException {
        // Returns one page of activities for the Log tab, either from a new search or from the
        // handle saved in the session.
        Collection activities = null;

        try {
            HttpSession session = req.getSession(false);
            Locale loc = getLocale(req);
            // Page -1 runs a new search and saves the results handle in the session, together with
            // the ID of the process searched. Later pages reuse that handle only for the same
            // process; otherwise a new search is run and its first page is shown.
            boolean sameProcess = String.valueOf(processId).equals(
                    session.getAttribute("SEARCH_RESULTS_PROCESS_ID"));
            if (page == -1 || !sameProcess) {
                PlatformContext platform = ITIMPlatformContext.getInstance();
                Subject subject = (Subject) session.getAttribute("subject");
                WorkflowProcessMO wfpMO = new WorkflowProcessMO(platform, subject, processId);

                // A handle already in the session is reused and refilled by execute; a new one is
                // made only when none exists yet.
                WorkflowSearchResultsMO wfsrMO =
                        (WorkflowSearchResultsMO) (session.getAttribute("SEARCH_RESULTS_HANDLE"));
                if (wfsrMO == null) {
                    wfsrMO = new WorkflowSearchResultsMO(platform, subject);
                }
                wfpMO.execute(wfsrMO, loc);
                activities = wfsrMO.getPage(1);
                if (activities == null) {
                    activities = new Vector();
                }
                // Handle and process ID are stored together, so a later Page request is trusted
                // only for the process that filled the handle.
                SessionBinder.setAttribute(session, "SEARCH_RESULTS_HANDLE", wfsrMO);
                SessionBinder.setAttribute(session, "SEARCH_RESULTS_PROCESS_ID", String.valueOf(processId));
                // A page was requested for another process, so the request records that page 1 is
                // shown instead.
                if (page != -1) {
                    req.setAttribute("Page", Integer.toString(1));
                }
            } else // paging
            {
                WorkflowSearchResultsMO wfsrMO =
                        (WorkflowSearchResultsMO) (session.getAttribute("SEARCH_RESULTS_HANDLE"));
                // A page beyond the results returns null; page 1 is shown instead, and an empty
                // Vector if that is null too.
                activities = wfsrMO.getPage(page);
                if (activities == null) {
                    page = 1;
                    req.setAttribute("Page", Integer.toString(1));
                    if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getAuditLog",
                                "Got null activities, retrying with page 1");
                    }
                    activities = wfsrMO.getPage(1);
                    if (activities == null) {
                        activities = new Vector();
                    }
                }
            }

            return activities;

        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAuditLog", e); //$NON-NLS-1$
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }
    }

    /**
     * Reads the page count from the session's search handle; any failure, including a missing
     * handle, is logged and 1 is returned.
     */
    private int getPageCount(HttpServletRequest req) {
        int pages = 1;
        try {
            HttpSession session = req.getSession(false);
            WorkflowSearchResultsMO wfsrMO =
                    (WorkflowSearchResultsMO) (session.getAttribute("SEARCH_RESULTS_HANDLE"));
            pages = wfsrMO.getPageCount();
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPageCount", e);
            StandardExceptionParameters.logException(CLASS_NAME, "getPageCount", e);
        }
        return pages;
    }

    /** Construct href URL string from target and name-value parameters.
     * @param target Target URL e.g. "reqdetail".
     * @param parameters Parameters as name-value pairs.
     * @return href URL such as "reqdetail?&amp;name1=value1&amp;name2=value2",
     *         or the target itself when there are no parameters.
     */
    protected String constructHref(final HttpServletRequest req, String target,
            Hashtable parameters) {

        // Start hyperlink with target plus '?'
        String href = target + '?';

        // Null parameters return the target unchanged, with no '?' added, which the cancel URLs
        // rely on. An empty table returns "target?".
        if (parameters == null)
        // Return hyperlink.
        {
            return target;
        }

        // Get a list of parameter names.
        for (Enumeration names = parameters.keys(); names.hasMoreElements();) {
            // Names and values are appended as given, without URL encoding, in Hashtable
            // enumeration order, and each pair is prefixed with "&amp;".
            String name = (String) names.nextElement();
            // Append each new parameter to the end of the Href string.
            href = href + "&amp;" + name + '=' + parameters.get(name);
        }
        return href;
    }

    /**
     * Get the history of the given process.
     *
     * @param req Client's request
     * @param processId Process ID
     * @return List    list of process events
     * @throws  ApplicationException
     */
    private List getProcessHistory(final HttpServletRequest req, long processId)
    throws ApplicationException {
        // Fetches the process history list from a new RequestManager bean, which is removed in
        // finally after the return value has been computed.
        RequestManager reqManager = null;
        try {

            reqManager = getRequestManager();
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken =
                    AuthenticationObjectExtractor.getAuthenticationObject(subject);
            return reqManager.getProcessHistoryEW(signedToken, processId);
        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessHistory", e); //$NON-NLS-1$
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } finally {
            try {
                if (reqManager != null) {
                    reqManager.remove();
                }
            } catch (RemoveException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessHistory", e);
            } catch (RemoteException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessHistory", e);
            }
        }
    }

    /**
     * Get the history of the given activity.
     *
     * @param req Client's request
     * @param activityId Activity ID
     * @return list of activity events
     * @throws  ApplicationException
     */
    private List getActivityHistory(final HttpServletRequest req,
            long activityId) throws ApplicationException {
        // Fetches the event history of one activity through WorkflowActivityMO; the returned list
        // replaces the empty default.
        List activityHistory = new ArrayList();
        try {

            HttpSession session = req.getSession(false);
            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute("subject");
            WorkflowActivityMO wfaMO;
            wfaMO = new WorkflowActivityMO(platform, subject, activityId);
            activityHistory = wfaMO.getHistory();

            return activityHistory;

        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getActivityHistory", e); //$NON-NLS-1$
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }
    }

    /**
     * Get the activities of the given subprocess.
     *
     * @param req
     * @param processId
     * @return Collection
     * @throws ApplicationException
     */
    private Collection getSubProcessAuditLog(final HttpServletRequest req,
            long processId) throws ApplicationException {

        // Collects each activity of a subprocess with its own getData call, so the number of
        // remote reads grows with the activity count.
        Collection subProcessAuditLog = new Vector(1);

        try {

            HttpSession session = req.getSession(false);

            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute("subject");
            WorkflowProcessMO wfpMO = new WorkflowProcessMO(platform, subject, processId);

            Collection wfaMOs = wfpMO.getActivities();

            WorkflowActivityMO wfaMO = null;
            Iterator ite = wfaMOs.iterator();
            while (ite.hasNext()) {
                wfaMO = (WorkflowActivityMO) ite.next();
                subProcessAuditLog.add(wfaMO.getData());
            }
            return subProcessAuditLog;
        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSubProcessAuditLog", e); //$NON-NLS-1$
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }
    }

    /**
     * Builds a form element linking to the detail page of a subprocess.
     *
     * @param session
     * @param label
     * @param subprocessID
     * @return String
     */
    private String getSubprocessElement(HttpSession session, String label,
            long subprocessID) {
        // Builds a form element with a hidden input and a link that opens the subprocess on the
        // General tab with subproc=true. For subprocess 57 the link ends
        // "ProcessID=57&amp;subproc=true".
        StringBuffer xml = new StringBuffer();
        Tag formElement = new Tag("formElement");
        formElement.addAttribute("label", label);
        xml.append(formElement.open());
        xml.append(new StringBuffer().append(
                "<input type='hidden'></input><a href='reqdetail?&amp;Tab=General&amp;oldPage=").append(
                encodeParameter(session.getAttribute("oldPage"))).append("&amp;OldTab=").append(
                encodeParameter(session.getAttribute(OLD_TAB))).append("&amp;")
                .append(PROCSS_ID).append("=").append(subprocessID).append("&amp;")
                .append(SUB_PROC).append("=").append(TRUE).append("'>")
                .append(subprocessID).append("</a>").toString());
        xml.append(formElement.close());
        return xml.toString();
    }

    /**
     * Encodes a value for use as a URL query parameter value.
     *
     * @param value
     * @return String
     */
    private static String encodeParameter(Object value) {
        try {
            // String.valueOf turns null into "null", so a missing session value is sent as the
            // text "null"; spaces become '+'.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms are required to support UTF-8, so this empty-string branch is not
            // expected to run.
            return "";
        }
    }

    /**
     * Returns the given relative URL escaped for markup, or an empty
     * string when it names a scheme or another host.
     *
     * @param url
     * @return String
     */
    private static String relativeUrl(String url) {
        // Null is passed through; callers append it with StringBuffer, which writes "null".
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        int end = trimmed.length();
        // The scheme part is the text before the first '/', '\\', '?' or '#'; "pending?a=b" gives
        // "pending".
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (c == '/' || c == '\\' || c == '?' || c == '#') {
                end = i;
                break;
            }
        }
        // A colon in the scheme part, or a leading "//", "\\" or "/\\", gives "". So
        // "javascript:x" and "//host/p" are rejected, while "/list" and "a/b:c" are kept.
        if (trimmed.substring(0, end).indexOf(':') != -1 || trimmed.startsWith("//")
                || trimmed.startsWith("\\") || trimmed.startsWith("/\\")) {
            return "";
        }
        // The untrimmed URL is escaped for markup before being placed into the href.
        return String.valueOf(TextUtility.escapeSpecialCharacters(url));
    }

    /**
     * Builds a form element showing one line of result detail.
     *
     * @param label
     * @param detail
     * @return String
     */
    private String getResultDetailElement(String label, String detail) {
        // Each detail line gets its own form element, with its text inside a pre tag and a CDATA
        // section; continuation lines pass an empty label.
        StringBuffer xml = new StringBuffer();
        Tag formElement = new Tag("formElement"); //$NON-NLS-1$
        formElement.addAttribute("label", label);
        xml.append(formElement.open());
        Tag preTag = new Tag("pre");
        xml.append(preTag.open());
        xml.append("<![CDATA[" + detail + "]]>");
        xml.append(preTag.close());
        xml.append(formElement.close());
        return xml.toString();
    }

    /**
     * Get the root WorkflowProcess of the given process.
     *
     * @param req Client's request
     * @param processId Process ID
     * @return WorkflowProcess    WorkflowProcess object
     * @throws  ApplicationException
     */
    private WorkflowProcess getRootProcess(HttpServletRequest req,
            long processId) throws ApplicationException {

        // Asks RequestManager for the root process of the given process; displayGeneral uses it to
        // show the real requester of a request not made by type "P".
        RequestManager reqManager = null;
        try {
            reqManager = this.getRequestManager();
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken =
                    AuthenticationObjectExtractor.getAuthenticationObject(subject);
            return reqManager.getRootProcess(signedToken, processId);
        } catch (RemoteException e) {
            // Log the flow.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRootProcess", e); //$NON-NLS-1$
            // Rethrow the RemoteException as an ApplicationException
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } finally {
            try {
                if (reqManager != null) {
                    reqManager.remove();
                }
            } catch (RemoveException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRootProcess", e);
            } catch (RemoteException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRootProcess", e);
            }
        }
    }

    /**
     * Returns the RequestManager EJB.
     *
     * @return The RequestManager EJB.
     * @throws ApplicationException --
     *             If unsuccessful in creating the RequestManager EJB.
     */
    private RequestManager getRequestManager() throws ApplicationException {
        // Creates a new RequestManager bean on each call; the caller owns it and must call remove,
        // as the three callers do in finally blocks.
        RequestManager reqManager = null;

        try {
            // Locate the RequestManager.Home
            RequestManagerHome homeHome = (RequestManagerHome)
                    EJBFactory.getHome(REQUEST_MANAGER_HOME, RequestManagerHome.class);

            // Create the RequestManager.
            reqManager = homeHome.create();

            return reqManager;

        } catch (NamingException e) {
            // Naming, create and remote failures are all mapped the same way into
            // ApplicationException.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRequestManager", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRequestManager", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRequestManager", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }
    }

}
