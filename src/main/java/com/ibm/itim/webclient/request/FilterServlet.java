/*
 * Serves the request-filter screen. On a plain visit it reads the signed-on user's stored workflow
 * query through a request-manager bean and renders it as page XML: time stamp and interval radios,
 * whose requests, service, request ID, and start and end date boxes. toHtml then turns that XML
 * into the response. The screen's buttons post back here with a command. service applies the
 * posted choices to the query and saves it through the same bean, then redirects to the request
 * list, redirects to a search whose selection returns here, or records that selection and redraws.
 * State is kept in two places: the query held by the request manager, which is fetched and stored
 * again on each call, and session attributes holding display names, the service and the typed
 * request ID, which the screen reads back. The helpers call getSession(false) and use the result
 * without a null check, so service must confirm that the session exists before anything else runs.
 */
package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.request.RequestManager;
import com.ibm.itim.apps.ejb.request.RequestManagerHome;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.WorkflowQuery;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ShortCutContext;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ClientDateFormatter;
import com.ibm.itim.webclient.util.ClientDateInput;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import javax.ejb.RemoveException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that renders the request filter screen and keeps the choices its buttons post.
 */
public class FilterServlet extends BaseServlet {

    private static final String CLASS_NAME = FilterServlet.class.getName();
    static private final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    /**
     * Resource keys looked up in the Labels bundle, not form parameter names; FILTER_REQUESTS_CUE
     * is also looked up in the Messages bundle for the cue.
     */
    private static final String FILTER_REQUESTS_BY = "filterRequestsBy";
    private static final String BETWEEN_SPECIFIC_DATES = "betweenSpecificDates";
    private static final String PENDING_LIST_KEY = "pendingRequests";
    private static final String COMPLETED_LIST_KEY = "completedRequests";
    private static final String SUBMITTED_BY_KEY = "submittedBy";
    private static final String SUBMITTED_FOR_KEY = "submittedFor";
    private static final String SEARCH_BY_FOR = "searchByFor";
    /**
     * Left without its query string and closing quote and paren; the user search button appends
     * ?command=searchuser') to complete the JavaScript call that posts the form.
     */
    private static final String SEARCH_BY_FOR_URL = "Javascript:submitFilterRequests(document.forms['body'],'filter_preprocess_servlet";
    private static final String SEARCH_IMG = "buttonsearch";
    private static final String FILTER_BY_SERVICE = "filterByService";
    private static final String SEARCH_SERVICE_URL = "filter_preprocess_servlet?command=searchservice";
    private static final String FILTER_REQUESTS_CUE = "filterRequests";
    private static final String FILTER_REQUESTS = "filterRequests";
    /**
     * Ends with an escaped ampersand so the tab can be appended where the button is built, e.g.
     * for the completed list the URL ends with command=applychanges&amp;Tab=Completed').
     */
    private static final String SUBMIT_URL = "Javascript:submitFilterRequests(document.forms['body'],'filter_preprocess_servlet?command=applychanges&amp;";
    private static final String START = "start";
    private static final String END = "end";
    private static final String ALIGN = "align";
    private static final String LEFT = "left";
    private static final String AMPERSAND = "&amp;";
    private static final String SEARCH_FOR_SERVICE = "searchForService";
    /**
     * Full key into the tmsMessages bundle for the text placed in the hidden search_message field
     * of the screen's form.
     */
    private static final String SEARCH_MESSAGE = "com.ibm.itim.webclient.request.FilterServlet.SEARCH_MESSAGE";

    /**
     * Renders the filter screen, or forwards to the logon page when the
     * session has expired.
     */
    @Override
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        setUTF8ContentType(res);
        SystemLog.getInstance();

        // getSession(false) never creates a session, so null here means the user has none, for
        // example after a timeout, and nothing below may run.
        HttpSession session = req.getSession(false);
        if (session == null) {
            // get the user locale
            Locale locale = getLocale(req);
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
            String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
            req.setAttribute("message", message);
            // Forwarding keeps this request, so the logon page can read the message attribute set
            // just above.
            getServletContext().getRequestDispatcher("/logon").forward(req, res);
            return;
        }
        // The screen's buttons post here: Filter keeps the form's choices as the user's request query and shows the
        // list of the requests it finds; Search by (Search for service) keeps them and searches for the user the
        // requests were submitted by or the person they were submitted for (the service), whose Add comes back here
        // with the one chosen.
        String command = req.getParameter(Constants.COMMAND);
        // The form's choices are saved before the redirect, so the request list loaded by the
        // redirected request already searches with them; the posted tab picks which list is shown.
        if ("applychanges".equals(command)) {
            setWorkflowQuery(req, readWorkflowQuery(req));
            res.sendRedirect("request?Tab=" + req.getParameter(Constants.TAB));
            return;
        }
        // The form is saved first so its choices survive the trip through the search page. For
        // example, searchservice gives type filterbyservice and category Service; the user search
        // with operation equal to SUBMITTED_FOR gives SUBMITTED_FOR_CMD and Person; any other
        // operation gives SUBMITTED_BY_CMD and SystemUser. The search returns here with the type
        // as its command, and cancel returns here with no command.
        if (Constants.SEARCH_USER_CMD.equals(command) || "searchservice".equals(command)) {
            setWorkflowQuery(req, readWorkflowQuery(req));
            String type = "searchservice".equals(command) ? "filterbyservice"
                    : Constants.SUBMITTED_FOR.equals(req.getParameter(Constants.OPERATION)) ? Constants.SUBMITTED_FOR_CMD : Constants.SUBMITTED_BY_CMD;
            res.sendRedirect("search?command=search&destination_servlet=filter_preprocess_servlet&destination_servlet_operation=" + type + "&category="
                    + (type.equals("filterbyservice") ? "Service" : type.equals(Constants.SUBMITTED_BY_CMD) ? "SystemUser" : "Person")
                    + "&checkbox_input_type=false&cancel_url=filter_preprocess_servlet");
            return;
        }
        // No return follows, so after the chosen service is recorded the screen is drawn below;
        // the query is stored first because getFilterScreen fetches it again and would otherwise
        // not show the service.
        if ("filterbyservice".equals(command)) {
            // the service's search posts its name (serviceDN), which the requests' subjects are matched with
            WorkflowQuery workflowQuery = getWorkflowQuery(req);
            workflowQuery.setServiceSearchString(req.getParameter(Constants.SERVICE_DN));
            setWorkflowQuery(req, workflowQuery);
            // The raw posted service value is also kept in the session under the service-name key.
            session.setAttribute(Constants.SERVICE_NAME, req.getParameter(Constants.SERVICE_DN));
        }
        if (Constants.SUBMITTED_BY_CMD.equals(command) || Constants.SUBMITTED_FOR_CMD.equals(command)) {
            // A submitted-by choice reads the system user's DN from system_user_dn, a
            // submitted-for choice the person's DN from personDN; the other side's search string
            // is emptied so only one user filter applies.
            boolean by = command.equals(Constants.SUBMITTED_BY_CMD);
            String dn = req.getParameter(by ? "system_user_dn" : "personDN");
            WorkflowQuery workflowQuery = getWorkflowQuery(req);
            workflowQuery.setSubmitType(by ? WorkflowQuery.SUBMIT_BY : WorkflowQuery.SUBMIT_FOR);
            workflowQuery.setSubmitByUserSearchString(by ? dn : "");
            workflowQuery.setSubmitForUserSearchString(by ? "" : dn);
            setWorkflowQuery(req, workflowQuery);
            try {
                // The display name is stored under the command itself as the session key for the
                // screen's by or for row; a failed name lookup is only traced, leaving the query
                // updated but no name stored.
                session.setAttribute(command, NameUtility.getName(req, dn, by ? "SystemUser" : "Person"));
            } catch (Exception e) {
                traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "service", e);
            }
        }
        // Reached on a first visit, on cancel from a search (no command) and after a search
        // returns a chosen user or service.
        String xml = getFilterScreen(req);
        toHtml(xml, req, res);
    }

    /**
     * Gets the xml to present the filter screen.
     */
    private String getFilterScreen(HttpServletRequest req) throws IOException {
        SystemLog.getInstance();
        String pathString = ShortCutContext.getShortCutContext(req);
        
        // The shortcut context names the list this screen was opened from; it is mapped to the tab
        // name ("Completed" or "Pending") used by the submit and cancel URLs below. Any other
        // value, null too, passes through unchanged.
        if (pathString != null && pathString.equals("viewCompletedRequest")) {
            pathString = "Completed";
        }else if (pathString != null && pathString.equals("viewPendingRequest")) {
        	pathString = "Pending";
        }
        
        StringBuffer sb = new StringBuffer();
        // get the user locale
        Locale locale = getLocale(req);
        // get the user's system role category
        int role = getSystemRoleCategory(req);
        getUserAuthInfo(req);

        HttpSession session = req.getSession(false);

        I18NMessage labels = new I18NMessage(locale, "Labels");
        Tag page = new Tag("page");
        sb.append(page.open());
        sb.append(getHeader(req, labels));
        Tag body = new Tag("body");
        sb.append(body.open());
        sb.append(getCue(req));
        // The help topic follows the Tab parameter case-insensitively; any other tab, or none,
        // keeps the empty topic.
        String helpTopic="";
    	String tabStr=req.getParameter("Tab");
    	if("Pending".equalsIgnoreCase(tabStr))
    		helpTopic="MYENROLE_PENDINGREQUEST_FILTERREQ";
    	if("Completed".equalsIgnoreCase(tabStr))
    		helpTopic="MYENROLE_COMPLETEDREQUEST_FILTERREQ";
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));
        // insert the form 
        Tag form = new Tag("form");
        form.addAttribute("submitButton", "false");
        sb.append(form.open());
        Input searchMessage = new Input("hidden", "search_message", I18NMessage.getMessage(locale, "tmsMessages", SEARCH_MESSAGE, null));
        sb.append(searchMessage.toString());
        sb.append(form.close());

        Tag outerBox = new Tag("outer_box");
        sb.append(outerBox.open());

        Tag box = new Tag("box");
        // The same row and cell Tag objects serve every row and cell, so an attribute added for
        // one open() is removed right after it, or every later cell would carry it too.
        Tag row = new Tag("boxRow");
        Tag cell = new Tag("boxCell");

        // The stored query's time stamp type, interval, submit type, search strings and dates
        // decide which radios are checked and what the date boxes show.
        WorkflowQuery workflowQuery = getWorkflowQuery(req);
        if (traceLogger.isLoggable(com.ibm.log.Level.DEBUG_MAX)) {
            traceLogger.text(com.ibm.log.Level.DEBUG_MAX, CLASS_NAME, "getFilterScreen", "TimeStampType = " + workflowQuery.getTimeStampType());
        }

        // Add Time Stamp Selection 
        if (!"Pending".equals(pathString)) {
            // only allow time stamp completed filter for the complete list
            boolean timeInitChecked = workflowQuery.getTimeStampType() == WorkflowQuery.TIME_INITIATED;
            sb.append(row.open());
            cell.addAttribute("colspan", "2");
            sb.append(cell.open());
            cell.removeAttribute("colspan");
            sb.append(labels.getMessage(FILTER_REQUESTS_BY) + ":");
            // Any time stamp type other than TIME_INITIATED checks Completed, so exactly one radio
            // of the pair is checked.
            Input timeSubmitted = new Input("radio", "submitTime", "Initiated");
            timeSubmitted.setChecked(timeInitChecked);
            sb.append(timeSubmitted.toString());
            sb.append(labels.getMessage("submitTime"));
            Input timeCompleted = new Input("radio", "submitTime", "Completed");
            timeCompleted.setChecked(!timeInitChecked);
            sb.append(timeCompleted.toString());
            sb.append(labels.getMessage("timeCompleted"));
            sb.append(cell.close());
            sb.append(row.close());
        }
        // Single row table cell
        sb.append(row.open());
        sb.append(cell.open());

        // ------------------------------------
        // Show the radio button options for pre-defined date ranges
        sb.append(box.open());
        // Each interval radio posts its value (today, ThisWeek, ThisMonth or Range) under
        // RequestDate; the one matching the stored interval type is checked.
        int timeInterval = workflowQuery.getTimeIntervalType();

        // Add the pre defined date selection options
        boolean todayChecked = timeInterval == WorkflowQuery.TODAY;
        String requestDateToday = getDateInputRadioRow(labels, "today", todayChecked, "today");
        sb.append(requestDateToday);

        // Add the pre defined date selection options
        boolean thisWeekChecked = timeInterval == WorkflowQuery.THISWEEK;
        String requestDateThisWeek = getDateInputRadioRow(labels, "ThisWeek", thisWeekChecked, "ThisWeek");
        sb.append(requestDateThisWeek);

        // Add the pre defined date selection options
        boolean thisMonthChecked = timeInterval == WorkflowQuery.THISMONTH;
        String requestDateMonth = getDateInputRadioRow(labels, "ThisMonth", thisMonthChecked, "ThisMonth");
        sb.append(requestDateMonth);

        // Now add a selection option for a specific date range
        boolean requestDateIsRange = timeInterval == WorkflowQuery.RANGE;
        String requestDateRange = getDateInputRadioRow(labels, BETWEEN_SPECIFIC_DATES, requestDateIsRange, "Range");
        sb.append(requestDateRange);

        sb.append(box.close());

        sb.append(cell.close());

        // Add a 2nd cell spanning two rows
        cell.addAttribute("rowspan", "2");
        sb.append(cell.open());
        cell.removeAttribute("rowspan");

        // -----------------------------------------
        // Add filter by user check boxes
        sb.append(box.open());
        // Only role category 3 gets the whose-requests, service and request ID controls; any other
        // role gets an empty box, and none of these fields are posted from its form.
        if (role == 3) {
            // A workflow_operation value in the session overrides the stored submit type; each
            // recognised string maps to its WorkflowQuery constant, and any other value, null
            // included, keeps the query's own type.
            String typeString = (String) session.getAttribute("workflow_operation");
            int type = workflowQuery.getSubmitType();
            if (typeString != null && typeString.equals("AllUsers")) {
                type = WorkflowQuery.ALL_USERS;
            }
            if (typeString != null && typeString.equals("CurrentUser")) {
                type = WorkflowQuery.SUBMIT_BY_SELF;
            }
            if (typeString != null && typeString.equals("submittedby")) {
                type = WorkflowQuery.SUBMIT_BY;
            }
            if (typeString != null && typeString.equals("submittedfor")) {
                type = WorkflowQuery.SUBMIT_FOR;
            }

            // Requests submitted by the current user
            boolean currentUser = type == WorkflowQuery.SUBMIT_BY_SELF;
            sb.append(row.open());
            sb.append(cell.open());
            Input filterByUserID = new Input("radio", "workflow_operation", "CurrentUser");
            filterByUserID.setChecked(currentUser);
            sb.append(filterByUserID.toString());
            sb.append(labels.getMessage("submittedBySelf"));
            sb.append(cell.close());
            sb.append(row.close());

            sb.append(row.open());
            sb.append(cell.open());
            Input filterByAllUsers = new Input("radio", "workflow_operation", "AllUsers");
            boolean allUsers = type == WorkflowQuery.ALL_USERS;
            filterByAllUsers.setChecked(allUsers);
            sb.append(filterByAllUsers.toString());
            sb.append(labels.getMessage("AllUsers"));
            sb.append(cell.close());
            sb.append(row.close());

            sb.append(row.open());
            sb.append(cell.open());
            Input filterBySubmittedBy = new Input("radio", "workflow_operation", "submittedby");
            boolean submittedBy = type == WorkflowQuery.SUBMIT_BY;
            filterBySubmittedBy.setChecked(submittedBy);
            sb.append(filterBySubmittedBy.toString());
            sb.append(labels.getMessage(SUBMITTED_BY_KEY));
            // Only the checked row shows the chosen user's name from the session and posts the DN
            // back in the hidden submittedByDN field, so Filter keeps the same user.
            if (submittedBy) {
                // Filter on a specific user
                String submittedByDN = workflowQuery.getSubmitByUserSearchString();
                // fetch the name for the field
                String submittedByName = (String) session.getAttribute("submittedby");
                sb.append(submittedByName);
                Input submittedByWho = new Input("hidden", "submittedByDN", submittedByDN);
                sb.append(submittedByWho.toString());
            }
            sb.append(cell.close());

            sb.append(cell.open());
            // One searchuser button serves both the by and for rows; service decides which search
            // opens from the operation radio posted with it.
            String searchByForUrl = SEARCH_BY_FOR_URL + "?command=searchuser')";
            String searchUserButton = getButton(labels, searchByForUrl, SEARCH_BY_FOR, SEARCH_IMG);
            sb.append(searchUserButton);
            sb.append(cell.close());

            sb.append(row.close());

            sb.append(row.open());
            sb.append(cell.open());
            Input filterBySubmittedFor = new Input("radio", "workflow_operation", "submittedfor");
            boolean submittedFor = type == WorkflowQuery.SUBMIT_FOR;
            filterBySubmittedFor.setChecked(submittedFor);
            sb.append(filterBySubmittedFor.toString());
            sb.append(labels.getMessage(SUBMITTED_FOR_KEY));
            if (submittedFor) {
                // Filter on a specific user
                String submmitedForDN = workflowQuery.getSubmitForUserSearchString();
                // fetch the name for the field
                String submmitedForName = (String) session.getAttribute("submittedfor");
                sb.append(submmitedForName);
                Input submittedForWho = new Input("hidden", "submittedForDN", submmitedForDN);
                sb.append(submittedForWho.toString());
            }
            sb.append(cell.close());

            sb.append(cell.open());
            sb.append(searchUserButton);
            sb.append(cell.close());

            sb.append(row.close());

            sb.append(row.open());
            sb.append(cell.open());
            // Both service radios share the name AllServices and post true or false; All services
            // is checked when the session's serviceName is null or empty.
            Input filterByAllServices = new Input("radio", "AllServices", "true");
            boolean allServices = true;
            String serviceName = (String) session.getAttribute("serviceName");
            if (serviceName != null && serviceName.length() > 0) {
                allServices = false;
            }
            filterByAllServices.setChecked(allServices);
            sb.append(filterByAllServices.toString());
            sb.append(labels.getMessage("AllServices"));            

            sb.append(cell.close());
            sb.append(row.close());

            sb.append(row.open());
            sb.append(cell.open());
            Input filterByService = new Input("radio", "AllServices", "false");
            filterByService.setChecked(!allServices);
            sb.append(filterByService.toString());
            sb.append(labels.getMessage(FILTER_BY_SERVICE) + ":");
            // The name is escaped for display only; the hidden serviceDN field posts the raw
            // session value, possibly null, back so Filter with a chosen service keeps it.
            if (serviceName != null) {
                sb.append(TextUtility.escapeSpecialCharacters(serviceName));
            }
            Input service = new Input("hidden", "serviceDN", serviceName);
            sb.append(service.toString());
            sb.append(cell.close());

            sb.append(cell.open());

            String searchServiceButton = getButton(labels, SEARCH_SERVICE_URL, SEARCH_FOR_SERVICE, SEARCH_IMG);
            sb.append(searchServiceButton);
            sb.append(cell.close());
            sb.append(row.close());
            sb.append(row.open());
            sb.append(cell.open());
            sb.append(labels.getMessage("requestID"));
            sb.append(cell.close());
            sb.append(cell.open());
            Tag requestID = new Tag("input");
            requestID.addAttribute("type", "text");
            requestID.addAttribute("size", "20");
            requestID.addAttribute("name", "SelectedRequestID");
            // The session holds the raw text last typed; it is shown again only if it parses to a
            // number above 0, so 42 comes back while abc, 0 or -5 leave the field empty.
            String selectedRequestID = (String) session.getAttribute("SelectedRequestID");
            if (selectedRequestID != null) {
                long selectedRequestIDVal = 0;
                try {
                    selectedRequestIDVal = Long.parseLong(selectedRequestID);
                } catch (Exception e) {
                }
                if (selectedRequestIDVal > 0) {
                    requestID.addAttribute("value", selectedRequestID);
                }
            }
            sb.append(requestID.close());
            sb.append(cell.close());
            sb.append(row.close());
        }
        sb.append(box.close());
        sb.append(cell.close());
        sb.append(row.close());
        // -----------------------------------------
        // Second row table cell
        sb.append(row.open());
        sb.append(cell.open());
        sb.append(box.open());

        // Add the date fields
        // Test to see if we need to add the range values
        Date startDateValue = null;
        // For a range the stored start and end are shown converted by ClientDateFormatter; for
        // other intervals both boxes show today's date, and readWorkflowQuery reads the boxes only
        // when Range is chosen.
        if (requestDateIsRange) {
            startDateValue = ClientDateFormatter.getClientDate(workflowQuery.getTimeStart(), req);
        } else {
            // Just set the date value to today's date
            startDateValue = new Date();
        }
        String startInputBox = getDateInputBox(labels, START, "sDate", startDateValue, locale, req);
        sb.append(startInputBox);

        Date endDateValue = null;
        if (requestDateIsRange) {
            endDateValue = ClientDateFormatter.getClientDate(workflowQuery.getTimeEnd(), req);
        } else {
            // Just set the date value to today's date
            endDateValue = new Date();
        }
        String endInputBox = getDateInputBox(labels, END, "eDate", endDateValue, locale, req);
        sb.append(endInputBox);

        // End row
        sb.append(box.close());
        sb.append(cell.close());

        sb.append(row.close());

        // Add submit button
        sb.append(row.open());
        cell.addAttribute("colspan", "2");
        cell.addAttribute(ALIGN, LEFT);
        sb.append(cell.open());
        cell.removeAttribute("colspan");
        cell.removeAttribute(ALIGN);
        // Appends the tab and the closing quote and paren to SUBMIT_URL, so Filter returns to the
        // list this screen was opened from.
        String submitUrl = SUBMIT_URL + "Tab=" + pathString + "')";
        String submitButton = getButton(labels, submitUrl, "submitRequestFilter", "buttonsubmit");
        sb.append(submitButton);

        String resetButton = getButton(labels, "javascript:resetForm()", "resetAlt", "buttonreset");
        sb.append(resetButton);

        // Cancel goes straight to the list without posting the form, so nothing on it is saved.
        String cancelUrl = "request?Tab=" + pathString;
        String cancelButton = getButton(labels, cancelUrl, "cancelAlt", "buttoncancel");
        sb.append(cancelButton);
        sb.append(cell.close());
        sb.append(row.close());

        sb.append(outerBox.close());
        sb.append(body.close());
        sb.append(page.close());
        return sb.toString();
    }

    /**
     * Emits a button element holding its url, the alt text looked up under altKey in Labels, and
     * the image name, e.g. buttonsubmit.
     */
    private String getButton(I18NMessage labels, String url, String altKey, String image) {
        StringBuffer sb = new StringBuffer();
        Tag button = new Tag("button");
        sb.append(button.open());
        Tag urlTag = new Tag("url", url);
        sb.append(urlTag.toString());
        Tag alt = new Tag("alt", labels.getMessage(altKey));
        sb.append(alt.toString());
        Tag imageTag = new Tag("image", image);
        sb.append(imageTag.toString());
        sb.append(button.close());
        return sb.toString();
    }

    /**
     * Emits a labelled row with a client date input named paramName (sDate or eDate here); a null
     * date leaves the input with no value.
     */
    private String getDateInputBox(I18NMessage labels, String nameKey, String paramName, Date dateValue, Locale locale, HttpServletRequest req) {
        StringBuffer sb = new StringBuffer();
        Tag row = new Tag("boxRow");
        Tag cell = new Tag("boxCell");
        sb.append(row.open());

        sb.append(cell.open());
        sb.append(labels.getMessage(nameKey) + " :");
        sb.append(cell.close());

        sb.append(cell.open());
        ClientDateInput dateInput = new ClientDateInput(locale, req);
        dateInput.setName(paramName);

        // Add the inital value if it exists
        if (dateValue != null) {
            dateInput.setValue(dateValue);
        }
        sb.append(dateInput.toString());
        sb.append(cell.close());

        sb.append(row.close());
        return sb.toString();
    }

    /**
     * Emits one row holding a RequestDate radio; all four interval rows share that name so only
     * one can be chosen, and inputValueName is the value the form posts.
     */
    private String getDateInputRadioRow(I18NMessage labels, String nameKey, boolean checked, String inputValueName) {
        StringBuffer sb = new StringBuffer();

        Tag row = new Tag("boxRow");
        Tag cell = new Tag("boxCell");
        sb.append(row.open());
        sb.append(cell.open());
        Input requestDateInput = new Input("radio", "RequestDate", inputValueName);
        requestDateInput.setChecked(checked);
        sb.append(requestDateInput.toString());
        sb.append(labels.getMessage(nameKey));
        sb.append(cell.close());
        sb.append(row.close());
        return sb.toString();
    }

    // Generate the xml for the page header
    private String getHeader(HttpServletRequest req, I18NMessage labels) {

        StringBuffer sb = new StringBuffer();
        Tag head = new Tag("head");
        sb.append(head.open());

        // Unlike getFilterScreen, the shortcut context is mapped to the localized list name for
        // the breadcrumb, not to a tab name; other values reach Path.getPath unchanged.
        String pathString = ShortCutContext.getShortCutContext(req);
        if (pathString != null && pathString.equals("viewCompletedRequest"))
            pathString = labels.getMessage(COMPLETED_LIST_KEY);
        else if (pathString != null && pathString.equals("viewPendingRequest"))
        	pathString = labels.getMessage(PENDING_LIST_KEY);

        Locale locale = getLocale(req);
        new I18NMessage(locale, "Messages");
        String path = Path.getPath(labels, UIContext.getPathBase(req), pathString);
        Tag pathInfoTag = new Tag("pathInfo");
        pathInfoTag.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfoTag.open());
        Tag pathTag = new Tag("path", path);
        sb.append(pathTag.toString());
        String pathFinal = labels.getMessage(FILTER_REQUESTS_CUE);
        Tag pathFinalTag = new Tag("finalPath", pathFinal);
        sb.append(pathFinalTag.toString());
        sb.append(pathInfoTag.close());
        sb.append(path);
        sb.append(head.close());
        // Add the path information to the session for reuse
        req.getSession(false).setAttribute("path", path);
        req.getSession(false).setAttribute("finalPath", pathFinal);
        return sb.toString();
    }

    /**
     * The cue text comes from the Messages bundle under filterRequests, not from Labels.
     */
    private String getCue(HttpServletRequest req) {
        Locale locale = getLocale(req);
        I18NMessage messages = new I18NMessage(locale, "Messages");
        String cueMessage = messages.getMessage(FILTER_REQUESTS_CUE);
        Tag cue = new Tag("cue", cueMessage);
        return cue.toString();
    }

    /**
     * Returns the user's workflow query with the choices of the filter's form: the time its requests are filtered by,
     * the interval (its dates for a range) and, on an administrator's screen, whose requests (the search strings of
     * the others emptied), the service and the request ID.
     */
    private WorkflowQuery readWorkflowQuery(HttpServletRequest req) throws IOException {
        // Starts from the stored query, so fields this form does not post keep their saved values.
        WorkflowQuery workflowQuery = getWorkflowQuery(req);
        // Any submit time other than Constants.COMPLETED, a missing parameter included, selects
        // the initiation time.
        workflowQuery.setTimeStampType(Constants.COMPLETED.equals(req.getParameter(Constants.SUBMIT_TIME)) ? WorkflowQuery.TIME_COMPLETED : WorkflowQuery.TIME_INITIATED);
        String interval = req.getParameter(Constants.REQUEST_DATE);
        // The interval falls back to TODAY for any value matching none of the three constants, a
        // missing parameter included.
        workflowQuery.setTimeIntervalType(Constants.THIS_WEEK.equals(interval) ? WorkflowQuery.THISWEEK : Constants.THIS_MONTH.equals(interval) ? WorkflowQuery.THISMONTH
                : Constants.RANGE.equals(interval) ? WorkflowQuery.RANGE : WorkflowQuery.TODAY);
        // Start and end dates are read only for a range; other intervals keep whatever dates the
        // query already had.
        if (workflowQuery.getTimeIntervalType() == WorkflowQuery.RANGE) {
            workflowQuery.setTimeStart(new DateCollector(req, Constants.START_DATE).effectiveDate());
            workflowQuery.setTimeEnd(new DateCollector(req, Constants.END_DATE).effectiveDate());
        }
        String type = req.getParameter(Constants.OPERATION);
        // A missing operation parameter skips the whole block, so submit type, user and service
        // search strings and the request ID stay as stored; screens outside role category 3 render
        // none of these controls.
        if (type != null) {
            // Unrecognised operation values fall to SUBMIT_BY_SELF. A user DN is kept only with
            // its own operation: with SUBMITTED_BY and a posted by-DN, that DN becomes the by
            // search string and the for string is emptied.
            workflowQuery.setSubmitType(Constants.ALL_USERS.equals(type) ? WorkflowQuery.ALL_USERS : Constants.SUBMITTED_BY.equals(type) ? WorkflowQuery.SUBMIT_BY
                    : Constants.SUBMITTED_FOR.equals(type) ? WorkflowQuery.SUBMIT_FOR : WorkflowQuery.SUBMIT_BY_SELF);
            String by = req.getParameter(Constants.SUBMITTED_BY_DN);
            String forDN = req.getParameter(Constants.SUBMITTED_FOR_DN);
            workflowQuery.setSubmitByUserSearchString(type.equals(Constants.SUBMITTED_BY) && by != null ? by : "");
            workflowQuery.setSubmitForUserSearchString(type.equals(Constants.SUBMITTED_FOR) && forDN != null ? forDN : "");
            String service = req.getParameter(Constants.SERVICE_DN);
            // The service is kept only when All services was answered false and a DN was posted;
            // otherwise the search string is empty, and that same value goes to the session for
            // the screen.
            workflowQuery.setServiceSearchString("false".equals(req.getParameter(Constants.ALL_SERVICES)) && service != null ? service : "");
            req.getSession(false).setAttribute(Constants.SERVICE_NAME, workflowQuery.getServiceSearchString());
            // Long.parseLong throws NumberFormatException for null too, so a missing or
            // non-numeric ID gives 0; the raw text still goes to the session for redisplay.
            long requestID = 0;
            try {
                requestID = Long.parseLong(req.getParameter(Constants.SELECTED_REQUEST_ID));
            } catch (NumberFormatException e) {
            }
            workflowQuery.setRequestId(requestID);
            req.getSession(false).setAttribute(Constants.SELECTED_REQUEST_ID, req.getParameter(Constants.SELECTED_REQUEST_ID));
        }
        return workflowQuery;
    }

    /**
     * Stores the user's workflow query, the one the request lists search with.
     */
    private void setWorkflowQuery(HttpServletRequest req, WorkflowQuery workflowQuery) throws IOException {
        // A bean is created for this one call and removed in finally whether or not the store
        // succeeded.
        RequestManager reqManager = null;
        try {
            RequestManagerHome reqHome = (RequestManagerHome) EJBFactory.getHome(Constants.REQUEST_MANAGER_HOME, RequestManagerHome.class);
            reqManager = reqHome.create();
            Subject subject = (Subject) req.getSession(false).getAttribute("subject");
            // The query is stored against the authentication object built from the subject kept in
            // the session.
            reqManager.setWorkflowQuery(AuthenticationObjectExtractor.getAuthenticationObject(subject), workflowQuery);
        } catch (Exception e) {
            // Failures are only logged, so callers go on to redirect or render regardless.
            traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "setWorkflowQuery", e);
            StandardExceptionParameters.logException(CLASS_NAME, "setWorkflowQuery", e);
        } finally {
            try {
                if (reqManager != null) reqManager.remove();
            } catch (RemoveException e) {
                traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "setWorkflowQuery", e);
            }
        }
    }

    /**
     * Returns the workflow query for the current user
     */
    private WorkflowQuery getWorkflowQuery(HttpServletRequest req) throws IOException {

        // The user's auth info supplies the tenant DN set on the fetched query below.
        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        new DistinguishedName(userAuthInfo.getUserDN());
        WorkflowQuery workflowQuery = null;

        RequestManager reqManager = null;
        try {
            // Get the EJB
            RequestManagerHome reqHome = (RequestManagerHome) EJBFactory.getHome("enroleejb.RequestManagerHome", RequestManagerHome.class);
            reqManager = reqHome.create();
            // Retrieve the workflow query for the signed-on user
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject((subject));
            // Each call goes to the request manager again; nothing is cached in this servlet.
            workflowQuery = reqManager.getWorkflowQuery(signedToken);
            workflowQuery.setTenantDN(userAuthInfo.getTenantDN());
        } catch (Exception e) {
            // On any failure the exception is logged and null is returned, with no tenant DN set.
            traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "getWorkflowQuery", e);
            StandardExceptionParameters.logException(CLASS_NAME, "getWorkflowQuery", e);
        } finally {
            // Remove the EJB
            try {
                if (reqManager != null) reqManager.remove();
            } catch (RemoveException e) {
                traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, CLASS_NAME, "getWorkflowQuery", e);
            }
        }
        return workflowQuery;
    }
}
