/*
 * Builds the XML for the request manager's Pending, Completed and To Do tabs, and first aborts any
 * processes the user confirmed for cancellation. service checks the session, runs cancelProcesses,
 * then createProcessListScreen, which loads the user's workflow filter, fetches one page of
 * results through getProcesses or getToDoProcesses and writes the header, buttons, column headers
 * and rows. Search results, the filter query, sort constraints, the chosen process type, the work
 * owner and per-page checkbox selections are kept in the HTTP session between requests, so each
 * call reads what earlier requests stored. getWorkflowQuery must run before the search and row
 * rendering because both read the query it stores in the session.
 */
package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.SearchConstraints;
import com.ibm.itim.apps.ejb.request.RequestManager;
import com.ibm.itim.apps.ejb.request.RequestManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.apps.workflow.HumanResourceMO;
import com.ibm.itim.apps.workflow.WorkflowProcessMO;
import com.ibm.itim.apps.workflow.WorkflowSearchMO;
import com.ibm.itim.apps.workflow.WorkflowSearchResultsMO;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.WorkflowQuery;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ClientDateFormatter;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.workflow.model.AssignmentGroup;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.model.type.ProcessType;
import com.ibm.itim.workflow.provisioning.ProvisioningQueryStatement;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Renders the pending, completed and To Do request lists as XML.
 */

public class RequestManagerServlet extends ListRenderingServlet {

    /**
     * Written as the name attribute of the root page tag, so it identifies this screen in the
     * generated XML.
     */
    public static final String URL = "PendingList";

    // Request Types
    private static final String PENDING_LIST_KEY = "pendingRequests";
    /**
     * Label keys for the final breadcrumb; createProcessListScreen starts from the pending label
     * and swaps in this one or the To Do one by tab.
     */
    private static final String COMPLETED_LIST_KEY = "completedRequests";
    public static final String TODO_LIST_KEY = "toDoList";

    /**
     * Labels bundle keys for the column headers; the header text shown is whatever the Labels
     * bundle holds under each key.
     */
    private static final String TIME_SUBMITTED_KEY = "submitTime";
    public static final String LOCKED_KEY = "locked";
    public static final String ACTIVITY_KEY = "activity";
    public static final String TIMEDUE_KEY = "timeDue";
    private static final String TIME_COMPLETED_KEY = "completedTime";
    private static final String PROCESS_TYPE_KEY = "processType";
    private static final String REQUESTED_BY_SUBMITTED_KEY = "requestedBy";
    public static final String REQUESTED_FOR_SUBMITTED_KEY = "requestedFor";
    public static final String SUBJECT_SUBMITTED_KEY = "subject";
    private static final String SUBJECT_STATUS_SUBMITTED_KEY = "status";

    // Cue message keys for the page displayed
    private static final String CUE = "pendingListCue";
    /**
     * Messages bundle keys for the cue line above the list; the abort key replaces the cue while
     * the user confirms a cancel.
     */
    private static final String COMPLETED_CUE = "completedListCue";
    private static final String TODO_CUE = "toDoListCue";
    private static final String CANCEL_REQUESTS_CUE = "abortRequests";
    private static final String REQUEST_FILTER = "requestFilter";
    private static final String SEARCH = "searchOtherUsers";

    /**
     * Request parameter carrying the numeric workflow process id on the request details links
     * built in createProcessList and createToDoList.
     */
    public static final String PROCESS_ID = "ProcessID";

    // Label used to store design ID in a to do item
    public static final String DESIGN_ID = "designId";

    // Request details key
    private static final String REQ_DETAIL = "reqdetail";

    // Key to the resource bundle that stores request details image's alt text
    private static final String REQUEST_DETAILS = "requestDetails";
    /**
     * Labels key for the request ID column header, shown on every tab except To Do.
     */
    private static final String REQUEST_ID_LABEL = "requestID";

    // Keys for To Do item group labels
    private static final String ITEMS_COUNT = "itemsCount";
    /**
     * Labels keys for the lock icon's alert text in createToDoList; the two owned-by keys get the
     * lock owner's name appended directly after the label text.
     */
    private static final String OWN_ALL_ITEMS_IN_GROUP = "ownAllItemsInGroup";
    public static final String ALL_ITEM_IN_GROUP_OWNED_BY = "allItemsInGroupOwnedBy";
    public static final String NOT_OWN_ALL_ITEMS_IN_GROUP = "notOwnAllItemsInGroup";
    public static final String OWN_THIS_ITEM = "ownThisItems";
    public static final String THIS_ITEM_OWNED_BY = "thisItemOwnedBy";

    // Action buttons
    public static final String BUTTON_LOCK = "buttonlock";
    /**
     * Button names passed to Button; the refresh and cancel names are swapped on the same button
     * when the cancel confirmation screen is shown.
     */
    public static final String BUTTON_UNLOCK = "buttonunlock";
    public static final String BUTTON_FORWARD = "buttonforward";
    private static final String BUTTON_REFRESH = "buttonrefresh";
    public static final String BUTTON_CANCEL = "buttoncancel";

    /**
     * Labels keys for button alt text; CANCEL_ALT relabels the refresh button in cancel mode.
     */
    public static final String CANCEL_ALT = "cancelAlt";
    private static final String ABORT_REQUESTS_ALT = "abortRequestsAlt";
    private static final String REFRESH_REQUESTS_ALT = "refreshRequestsAlt";
    private static final String REFRESH = "refresh";
    private static final String CANCEL = "cancel";

    // Defines the action cols values
    private static final String ACTION_COLS_VAL = "2";

    // the selection type
    private static final String TYPE_SELECTION = "Selection";

    // Name of the parameters used to place the tab used
    public static final String TAB = "Tab";

    // Constants defined for request manager tab values
    public static final String PENDING_TAB = "Pending";
    /**
     * Tab values compared against the Tab parameter; any other value reaches none of the tab
     * branches and renders a list with no rows.
     */
    public static final String TODO_TAB = "ToDo";
    public static final String COMPLETED_TAB = "Completed";
    public static final String GENERAL_TAB = "General";

    // Defines the data cols values
    private static final String PENDING_REQUESTS_COLS = "8";

    // The name of the parameter used to pass in the old page
    public static final String OLD_TAB = "OldTab";
    /**
     * Parameter names that tell the details and group pages which tab and page the user came from,
     * so going back can return there.
     */
    public static final String OLD_PAGE = "oldPage";

    // Process types supported by the system
    private static final String[] PROCESS_TYPES = ProcessType.PROCESS_TYPES;

    /**
     * Passed as the processState argument of ProvisioningQueryStatement by getProcesses to select
     * pending results; COMPLETED_PROCESS selects completed ones.
     */
    private static final int PENDING_PROCESS = 1;

    private static final int COMPLETED_PROCESS = 0;

    public static final String UNBINDER = "request_unbinder";

    /**
     * Image names for the lock column: LOCKED_IMAGE marks an item locked by the viewing
     * participant, LOCKED_USER_IMAGE an item locked by another person or with no owner.
     */
    public static final String LOCKED_IMAGE = "lock_16";
    public static final String LOCKED_USER_IMAGE = "lock_user_16";

    /**
     * Wrap a message into an alert link, producing javascript:alert('text'); where the text has
     * already been passed through escapeUnicodeInJS.
     */
    public static final String ALERT_JS_PREFIX = "javascript:alert('";
    public static final String ALERT_JS_POSTFIX = "');";
    /**
     * Used for the To Do buttons; for page 2 the lock target becomes
     * javascript:submitRequestAction(document.forms['body'],'request_lock_unlock_delegate?Page=2','lock');
     */
    public static final String JS_PREFIX = "javascript:submitRequestAction(document.forms['body'],";
    public static final String JS_POSTFIX = "');";
    /**
     * Start of the activity link; createToDoList appends a quoted target and JS_POSTFIX, e.g.
     * javascript:getRequestItem(document.forms['body'],'approval?assignmentId=42&amp;oldPage=1');
     */
    public static final String JS_GET_REQ_ITEM_PREFIX = "javascript:getRequestItem(document.forms['body'],'";

    /**
     * Checkbox name shared by both lists: it carries process ids on Pending and assignment or
     * design ids on To Do, and MultiSelectUtility tracks selections under it.
     */
    public static final String ABORT_PROCESS_CB = "abortProcessCB";
    /**
     * Hidden field name for rows on the confirmation screen; cancelProcesses aborts every value
     * submitted under this name.
     */
    private static final String CONFIRM_ABORT_PROCESS_CB = "confirmAbortProcessCB";
    /**
     * Prefix of the session key for the per-page selection table; joined with ABORT_PROCESS_CB it
     * gives Multi-Select-TableabortProcessCB.
     */
    public static final String MULTI_SELECT = "Multi-Select-Table";
    /**
     * Session key for the single WorkflowSearchResultsMO reused by the Pending, Completed and To
     * Do searches; each search writes its results into the same object.
     */
    private static final String PROCESS_SEARCH_RESULTS = "PROCESS_SEARCH_RESULTS";
    public static final String OLD_LIST = "oldlist";

    /**
     * Session key remembering the To Do work owner DN chosen through system_user_dn, so later page
     * views keep showing that owner.
     */
    public static final String WORK_OWNER_DN = "workOwnerDN";
    private static final String SYSTEMROLE_CATEGORY = "systemRoleCategory";
    private static final String DISPLAY = "display";
    private static final String CATEGORY = "category";
    private static final String SYSTEM_USER = "SystemUser";
    public static final String CANCEL_URL = "cancel_url";
    public static final String PAGE = "Page";

    // general parameters used
    public static final String LOCK = "lock";
    public static final String UNLOCK = "unlock";
    public static final String DELEGATE = "delegate";
    public static final String SELECT_PERSON = "selectperson";
    public static final String LOCK_TODO_ITEMS = "lockToDoItems";
    public static final String UNLOCK_TODO_ITEMS = "unlockToDoItems";
    public static final String FORWARD_TODO_ITEMS = "forwardToDoItems";

    /**
     * Name of the process type drop-down; its onChange script reads this element's selected option
     * value.
     */
    private static final String SELECT_TYPE = "selectType";
    /**
     * Together with SELECT_TYPE_JS_2 and an href this forms the onChange script: read the selected
     * type, then set location to the href plus Selection=value; quotes and ampersands are
     * entity-encoded because the script sits inside an XML attribute.
     */
    private static final String SELECT_TYPE_JS_1 = "javascript:var selection = document.forms['body'].elements['selectType'].options[document.forms['body'].elements['selectType'].selectedIndex].value;location=&quot;";
    private static final String SELECT_TYPE_JS_2 = "&amp;Selection=&quot; + selection;";
    /**
     * Session key holding the selected process type filter, written by setProcessTypeInSession and
     * read by getProcesses and the drop-down.
     */
    private static final String PROCESSTYPE_SELECTION = "processTypeSelection";

    /**
     * ALL is the default type filter; NULL is the literal text that setProcessTypeInSession treats
     * like a missing Selection value.
     */
    private static final String ALL = "ALL";
    private static final String NULL = "null";
    /**
     * Label key prefixes: a process type t is shown as labels.getMessage("processType." + t), and
     * states or results as "processState." + value.
     */
    private static final String PROCESS_TYPE_ALL = "processType.ALL";
    private static final String PROCESS_TYPE = "processType.";
    private static final String PROCESS_STATE = "processState.";
    // parameters used to check the current selection hash table
    public static final String CHECK_BOX_MESSAGE = "checkboxMessage";
    /**
     * Hidden form fields: the no-checkbox message text and an empty fromRequestList marker written
     * into every list body.
     */
    public static final String NO_CHECK_BOX_CHECKED = "nochxboxchecked";
    public static final String FROM_REQUEST_LIST = "fromRequestList";

    // Used to display items in a group
    private static final String VIEW_SUB_LIST = "viewSubList";

    /**
     * Session key for the assignment id written while rendering To Do rows.
     */
    private static final String WORK_ITEM_ID = "workItemID";
    public static final String ASSIGNMENT_ID = "assignmentId";
    /**
     * Session key for the WorkflowQuery built by getWorkflowQuery and read back by
     * executeProcessSearch and createProcessList.
     */
    private static final String WORKFLOW_QUERY = "workflowQuery";
    /**
     * Format id passed to ClientDateFormatter.getClientDate for every date cell.
     */
    public static final String MS = "MS";

    public static final String MESSAGE_ID = "messageId";
    public static final String TOKENS = "tokens";
    public static final String WORK_ITEM = "workItem";
    /**
     * Column names used as header name attributes; SUBMITTED and TIME_DUE also serve as default
     * SearchConstraints sort attributes.
     */
    public static final String SUBMITTED = "SUBMITTED";
    private static final String ID = "ID";
    private static final String COMPLETED = "COMPLETED";
    public static final String LOCKED = "LOCKED";
    public static final String ACTIVITY = "ACTIVITY";
    private static final String REQUESTER_NAME = "REQUESTER_NAME";
    public static final String REQUESTEE_NAME = "REQUESTEE_NAME";
    public static final String SUBJECT = "SUBJECT";
    public static final String TIME_DUE = "TIME_DUE";

    /**
     * Trace logger records exceptions with stack detail; the system log records message ids and
     * tokens for localized error entries.
     */
    private static final String CLASS_NAME = RequestManagerServlet.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(RequestManagerServlet.class);
    private static final SystemLog messageLogger = SystemLog.getInstance();

    public static final String PAGE_PARAMETER = "&Page=";
    public static final String GROUP_TARGET = "request?Tab=ToDo&Page=";

    /**
     * {@inheritDoc}
     */
    @Override
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        // getSession(false) does not create a session, so a missing or expired session comes back
        // as null and is handled before anything reads session attributes.
        HttpSession session = req.getSession(false);

        // The content type is set first so it is in place on every path, including the forward to
        // the logon page.
        setUTF8ContentType(res);
        Locale locale = getLocale(req);

        // Without a session there is no subject or saved search, so the request is forwarded to
        // /logon with the localized timeout text in the message request attribute and nothing else
        // runs.
        if (session == null) {
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
            String message = i18NMessage.getMessage("main.jsp.sessionTimeout");

            req.setAttribute("message", message);

            getServletContext().getRequestDispatcher("/logon").forward(req, res);
            return;
        }

        // Aborting happens before the list is built, so processes confirmed on the previous
        // submission are aborted before results are fetched; cancelProcesses itself does nothing
        // for refresh or cancel commands.
        cancelProcesses(req);

        // Only ApplicationException is caught here: it is traced, logged by message id and tokens,
        // and shown as a localized error page instead of the list; ServletException and
        // IOException go to the container.
        try {
            String content = createProcessListScreen(req);
            Map params = new HashMap();
            params.put("use_list", OLD_LIST);
            toHtml(content, params, req, res);
        } catch (ApplicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
            messageLogger.logError(CLASS_NAME, "service", e.getMessageId(), e.getTokens());
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
            String message = i18NMessage.getMessage(e.getMessageId(), e.getTokens());
            displayErrorMessage(req, message);
        }
    }

    /**
     * Builds the list page XML for the selected tab.
     * 
     * @param req
     * @return String list content in XML format.
     */
    private String createProcessListScreen(HttpServletRequest req) throws ApplicationException, ServletException, IOException {

        // One parameter table is shared through the method: it starts with the encoded tab, each
        // tab branch adds Tab and command=refresh, and the type selector later builds its href
        // from the same table.
        Hashtable params = new Hashtable();

        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        HttpSession session = req.getSession(false);

        // The work owner comes from system_user_dn, else from the session's workOwnerDN; here it
        // only feeds the To Do cue, while getToDoProcesses chooses the DN actually searched.
        String user = req.getParameter("system_user_dn");
        String command = req.getParameter("command");
        boolean cancel = false;
        if (command != null && command.equals("cancel")) {
            cancel = true;
        }
        if (user == null) {
            user = (String) session.getAttribute(WORK_OWNER_DN);
        }
        // A non-blank DN is replaced by its SystemUser display name, so from here user holds a
        // name rather than a DN.
        if ((user != null) && (user.trim().length() != 0)) {
            user = NameUtility.getName(req, user, SYSTEM_USER);
        }

        // A missing Tab defaults to Pending; the value is URL-encoded before going into links, and
        // the three tab constants contain nothing encoding changes, so comparisons with them still
        // match.
        String strTab = req.getParameter(TAB);
        if (strTab == null) {
            strTab = PENDING_TAB;
        }
        strTab = encodeUrlValue(strTab);
        params.put(TAB, strTab);

        // The parameter Page will be passed in by the PageLink when navigating through the table
        String pageNumber = req.getParameter(PAGE);
        // currPage stays -1 when no Page parameter arrives; the fetch methods treat -1 as a fresh
        // search showing page 1, while multiSelectPageNo falls back to 1 for the hidden field.
        int currPage = -1;
        int multiSelectPageNo = 1;
        if ((pageNumber != null) && (pageNumber.trim().length() > 0)) {
            // Page must parse as an int, since parseInt throws NumberFormatException for any other
            // text.
            currPage = Integer.parseInt(pageNumber);
            // Page No is used to keep track of page number in the multi-select
            multiSelectPageNo = currPage;
        }

        // The whole screen is one XML string: page, head with the breadcrumb path, then body with
        // cue, help icon and list; each tag opened below is closed in reverse order before
        // returning.
        StringBuffer xml = new StringBuffer("");

        Tag page = new Tag("page");
        page.addAttribute("name", URL);
        xml.append(page.open());

        Tag head = new Tag("head");
        xml.append(head.open());

        String pathText = UIContext.getPathBase(req);

        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());
        Tag path = new Tag("path", pathText);
        xml.append(path.toString());
        // The final breadcrumb label defaults to the pending text and is swapped by tab; listLabel
        // is reused as finalPath in the To Do search link.
        String listLabel = labels.getMessage(PENDING_LIST_KEY);
        if (strTab != null && strTab.equals(COMPLETED_TAB)) {
            listLabel = labels.getMessage(COMPLETED_LIST_KEY);
        } else if (strTab != null && strTab.equals(TODO_TAB)) {
            listLabel = labels.getMessage(TODO_LIST_KEY);
        }

        Tag pathFinal = new Tag("finalPath", listLabel);
        xml.append(pathFinal.toString());
        xml.append(pathInfo.close());
        xml.append(head.close());

        Tag body = new Tag("body");
        xml.append(body.open());

        Tag cue = new Tag("cue");
        xml.append(cue.open());

        // Get help context ID for the page displayed
        String helpIconTopic = "MYENROLE_PENDINGREQUEST";

        // getWorkflowQuery loads the user's saved filter and stores it in the session; it must run
        // before getProcesses and createProcessList because both read it from there.
        WorkflowQuery workflowQuery = getWorkflowQuery(req);
        String browseRequestFor = "";
        // The cue names whose requests are listed: all users, the submit-by system user's name,
        // the submit-for person's name, or otherwise the signed-in user id; an empty search string
        // leaves the name blank.
        int type = workflowQuery.getSubmitType();
        if (type == WorkflowQuery.ALL_USERS) {
            browseRequestFor = labels.getMessage("AllUsers");
        } else if (type == WorkflowQuery.SUBMIT_BY) {
            String userDN = workflowQuery.getSubmitByUserSearchString();
            if (userDN != null && userDN.length() > 0) {
                browseRequestFor = NameUtility.getName(req, userDN, SYSTEM_USER);
            }
        } else if (type == WorkflowQuery.SUBMIT_FOR) {
            String personDN = workflowQuery.getSubmitForUserSearchString();
            if (personDN != null && personDN.length() > 0) {
                browseRequestFor = NameUtility.getName(req, personDN, "Person");
            }
        } else {
            browseRequestFor = getUserID(req);
        }

        // The default cue is the pending text, a space-colon-space and the escaped name; cancel
        // mode replaces it with the abort prompt, and the tab branches below may replace it again.
        String localizedCue = messages.getMessage(CUE);
        String cueMessage = localizedCue + " : " + TextUtility
                .escapeSpecialCharacters(browseRequestFor);

        if (cancel) {
            cueMessage = messages.getMessage(CANCEL_REQUESTS_CUE);
        }

        // Loads the string values appropriate to the tab selection
        if (strTab != null && strTab.equals(COMPLETED_TAB)) {
            // On Completed and To Do the tab-specific cue overrides the cancel prompt set above;
            // To Do shows the work owner's display name, or the signed-in user id when none was
            // resolved.
            localizedCue = messages.getMessage(COMPLETED_CUE);
            cueMessage = localizedCue + " : "
                    + TextUtility.escapeSpecialCharacters(browseRequestFor);
            helpIconTopic = "MYENROLE_COMPLETEDREQUEST";
        } else if (strTab != null && strTab.equals(TODO_TAB)) {
            localizedCue = messages.getMessage(TODO_CUE);
            if (user != null && user.trim().length() != 0) {
                cueMessage = localizedCue + " : "
                        + TextUtility.escapeSpecialCharacters(user);
            } else {
                cueMessage = localizedCue + " : "
                        + TextUtility.escapeSpecialCharacters(getUserID(req));
            }
            helpIconTopic = "TODOLIST_GROUPING";
        }

        Tag text = new Tag("text", cueMessage);
        xml.append(text.toString());

        // The category drives two choices: the search-other-users link below and, in
        // getToDoProcesses, whether a DN other than the user's own is searched; both check for the
        // value 3.
        int systemRoleCategory = getSystemRoleCategory(req);

        // Pending and Completed get a filter link; To Do never gets one and instead may get the
        // search link in the else branch.
        if (!strTab.equals(TODO_TAB)) {
            // The filter link is not shown while confirming a cancel
            if (!cancel) {
                // With tab Completed and category 2 the link reads
                // filter_preprocess_servlet?Tab=Completed&amp;systemRoleCategory=2&amp;command=display.
                Tag filter = new Tag("a", labels.getMessage(REQUEST_FILTER));
                StringBuffer urlBuffer = new StringBuffer("filter_preprocess_servlet");
                urlBuffer.append("?");
                urlBuffer.append(TAB);
                urlBuffer.append("=");
                urlBuffer.append(strTab);
                urlBuffer.append("&amp;");
                urlBuffer.append(SYSTEMROLE_CATEGORY);
                urlBuffer.append("=");
                urlBuffer.append(systemRoleCategory);
                urlBuffer.append("&amp;");
                urlBuffer.append("command");
                urlBuffer.append("=");
                urlBuffer.append(DISPLAY);
                String strURL = urlBuffer.toString();
                filter.addAttribute("href", strURL);
                xml.append(filter.toString());
            }
        } else {
            // Generate the search link for the TO DO page, if the user is an administrator
            if (systemRoleCategory == 3) {

                Tag search = new Tag("a", labels.getMessage(SEARCH));
                StringBuffer urlBuffer = new StringBuffer("search");
                urlBuffer.append("?");
                urlBuffer.append("command");
                urlBuffer.append("=");
                urlBuffer.append("search");
                urlBuffer.append("&amp;");
                urlBuffer.append("destination_servlet");
                urlBuffer.append("=");
                urlBuffer.append("request");
                urlBuffer.append("?");
                urlBuffer.append(TAB);
                urlBuffer.append("=");
                urlBuffer.append(TODO_TAB);
                urlBuffer.append("&amp;");
                urlBuffer.append(CATEGORY);
                urlBuffer.append("=");
                urlBuffer.append(SYSTEM_USER);
                urlBuffer.append("&amp;");
                urlBuffer.append(TAB);
                urlBuffer.append("=");
                urlBuffer.append(strTab);
                urlBuffer.append("&amp;");
                urlBuffer.append("checkbox_input_type");
                urlBuffer.append("=");
                urlBuffer.append("false");
                urlBuffer.append("&amp;");
                urlBuffer.append(CANCEL_URL);
                urlBuffer.append("=");
                urlBuffer.append("request");
                urlBuffer.append("?");
                urlBuffer.append(TAB);
                urlBuffer.append("=");
                urlBuffer.append(TODO_TAB);
                urlBuffer.append("&amp;");
                urlBuffer.append("path");
                urlBuffer.append("=");
                urlBuffer.append(pathText);
                urlBuffer.append("&amp;");
                urlBuffer.append("finalPath");
                urlBuffer.append("=");
                urlBuffer.append(listLabel);
                String strURL = urlBuffer.toString();
                search.addAttribute("href", strURL);
                xml.append(search.toString());
            }
        }

        // The cue section closes before the help icon, whose topic was chosen per tab above:
        // pending, completed or To Do grouping.
        xml.append(cue.close());

        // Generate the help icon based on the topic ID
        xml.append(HelpUtil.constructHelpIcon(getServletConfig()
                .getServletContext(), req, helpIconTopic));

        // We start creating table related tags
        Tag list = new Tag("list");
        // The column headers emitted below are matched cell for cell by each row written in
        // createProcessList or createToDoList, so adding or removing a header needs the same
        // change in the row code.
        list.addAttribute("dataCols", PENDING_REQUESTS_COLS);
        list.addAttribute("actionCols", ACTION_COLS_VAL);
        xml.append(list.open());

        // Create the list header tag
        Tag listHeader = new Tag("listHeader");
        // Buttons for the current tab are appended inside the list header before the column
        // headers.
        listHeader.addAttribute("noAbort", "true");
        xml.append(listHeader.open());

        // Each tab branch fills these; a Tab value matching none of them leaves processes null, so
        // no rows are written.
        String requestsHref = null;
        Collection processes = null;

        // displays the processes based on the tab selection
        if (strTab.equals(PENDING_TAB)) {

            // Outside cancel mode a new Selection parameter is stored first, so getProcesses
            // searches with the type just chosen; the confirmation screen keeps the stored type.
            if (!cancel) {
                // Set the process type in session
                setProcessTypeInSession(req);
            }

            // Fetches one page of pending processes, running a new search when needed; this also
            // updates the shared results object that paging and selection storage read later.
            processes = getProcesses(req, currPage, PENDING_PROCESS);

            // The abort button appears only when the current page has at least one result.
            if (processes != null && processes.size() > 0) {
                String cancelRequests = labels.getMessage(ABORT_REQUESTS_ALT);
                StringBuffer urlBuffer = new StringBuffer("request");
                urlBuffer.append("?");
                urlBuffer.append(TAB);
                urlBuffer.append("=");
                urlBuffer.append(PENDING_TAB);
                String url = urlBuffer.toString();
                Button cancelButton = null;
                // Outside cancel mode the button targets this page with its Page (default 1), e.g.
                // request?Tab=Pending&amp;Page=3, and passes CANCEL as a fifth argument; in cancel
                // mode it posts to request?Tab=Pending with no command in its URL, so
                // cancelProcesses does not skip it.
                if (!cancel) {
                    String abortPageNo = req.getParameter(PAGE);
                    if ((abortPageNo == null) || (abortPageNo.length() == 0)) {
                        abortPageNo = "1";
                    }
                    urlBuffer.append("&amp;");
                    urlBuffer.append(PAGE);
                    urlBuffer.append("=");
                    urlBuffer.append(abortPageNo);
                    url = urlBuffer.toString();
                    cancelButton = new Button(url, cancelRequests, "buttonabort", "post",
                            CANCEL);
                } else {
                    cancelButton = new Button(url, cancelRequests, "buttonabort", "post");
                }
                xml.append(cancelButton.toString());
            }
            // The refresh href carries command=refresh, which makes cancelProcesses return without
            // aborting anything.
            params.put(TAB, PENDING_TAB);
            params.put("command", REFRESH);
            requestsHref = constructHref(req, "request", params);

        } else if (strTab.equals(COMPLETED_TAB)) {

            // Set the process type in session
            setProcessTypeInSession(req);
            // Completed uses the same search path as Pending with the completed process state; it
            // shows no abort or To Do buttons.
            processes = getProcesses(req, currPage, COMPLETED_PROCESS);
            params.put(TAB, COMPLETED_TAB);
            params.put("command", REFRESH);
            requestsHref = constructHref(req, "request", params);

        } else if (strTab.equals(TODO_TAB)) {

            // To Do results are AssignmentGroup items, which createToDoList casts each element to.
            processes = getToDoProcesses(req, currPage);

            if (processes != null && processes.size() > 0) {

                // Page defaults to 1 here so the lock, unlock and forward targets all carry a page
                // number.
                String pageNo = req.getParameter(PAGE);
                if (pageNo == null || pageNo.length() == 0) {
                    pageNo = "1";
                }
                // Create 3 buttons - Lock, Unlock and Forward
                String lockWorkItemsAlt = labels.getMessage(LOCK_TODO_ITEMS);
                StringBuffer urlBuffer = new StringBuffer(JS_PREFIX);
                urlBuffer.append("'");
                urlBuffer.append("request_lock_unlock_delegate");
                urlBuffer.append("?");
                urlBuffer.append(PAGE);
                urlBuffer.append("=");
                urlBuffer.append(pageNo);
                urlBuffer.append("','");
                urlBuffer.append(LOCK);
                urlBuffer.append("');");
                String lockURL = urlBuffer.toString();
                Button lockButton = new Button(lockURL, lockWorkItemsAlt,
                        BUTTON_LOCK);

                xml.append(lockButton.toString());

                String unlockWorkItemsAlt = labels.getMessage(UNLOCK_TODO_ITEMS);
                // Same shape as the lock target with unlock as the action, e.g.
                // ...'request_lock_unlock_delegate?Page=2','unlock');
                urlBuffer = new StringBuffer(JS_PREFIX);
                urlBuffer.append("'");
                urlBuffer.append("request_lock_unlock_delegate");
                urlBuffer.append("?");
                urlBuffer.append(PAGE);
                urlBuffer.append("=");
                urlBuffer.append(pageNo);
                urlBuffer.append("','");
                urlBuffer.append(UNLOCK);
                urlBuffer.append("');");
                String unlockURL = urlBuffer.toString();
                Button unlockButton = new Button(unlockURL, unlockWorkItemsAlt,
                        BUTTON_UNLOCK);
                xml.append(unlockButton.toString());

                String forwardWorkItemsAlt = labels.getMessage(FORWARD_TODO_ITEMS);
                urlBuffer = new StringBuffer(JS_PREFIX);
                urlBuffer.append("'");
                urlBuffer.append("request_lock_unlock_delegate");
                urlBuffer.append("?");
                urlBuffer.append(CANCEL_URL);
                urlBuffer.append("=");
                urlBuffer.append("request");
                urlBuffer.append("?");
                urlBuffer.append(TAB);
                urlBuffer.append("=");
                urlBuffer.append(TODO_TAB);
                urlBuffer.append("&amp;");
                urlBuffer.append(PAGE);
                urlBuffer.append("=");
                urlBuffer.append(pageNo);
                urlBuffer.append("','");
                urlBuffer.append(SELECT_PERSON);
                urlBuffer.append("');");
                String forwardURL = urlBuffer.toString();
                Button forwardButton = new Button(forwardURL, forwardWorkItemsAlt,
                        BUTTON_FORWARD);
                xml.append(forwardButton.toString());
            }
            params.put(TAB, TODO_TAB);
            params.put("command", REFRESH);
            requestsHref = constructHref(req, "request", params);
        }
        // In cancel mode the refresh button is renamed and relabelled as the cancel button but
        // keeps the refresh href, so leaving the confirmation screen posts command=refresh and
        // aborts nothing.
        String refreshRequests = labels.getMessage(REFRESH_REQUESTS_ALT);
        String buttonName = BUTTON_REFRESH;
        if (cancel) {
            buttonName = BUTTON_CANCEL;
            refreshRequests = labels.getMessage(CANCEL_ALT);
        }
        Button refreshButton = new Button(requestsHref, refreshRequests,
                buttonName, "post");
        xml.append(refreshButton.toString());

        // Built without Page or command, so it points to the first view of the current tab, e.g.
        // request?Tab=Completed; it is stored as the sort destination with SUBMITTED as the first
        // sort column.
        StringBuffer urlBuffer = new StringBuffer("request");
        urlBuffer.append("?");
        urlBuffer.append(TAB);
        urlBuffer.append("=");
        urlBuffer.append(strTab);
        requestsHref = urlBuffer.toString();

        // Remember where sorting returns to and the default sort column
        SessionBinder.setAttribute(session, "sortDestination", requestsHref);
        SessionBinder.setAttribute(session, "firstSortBy", SUBMITTED);

        // In the ToDo list, filtering isn't supported
        if (!(cancel || strTab.equals(TODO_TAB))) {
            // The type drop-down is built from the shared params table, which by now holds the tab
            // and command=refresh, so changing the type reloads the tab with a Selection
            // parameter.
            Tag select = new Tag("select");
            select.addAttribute("name", SELECT_TYPE);
            String href = constructHref(req, "request", params);
            // For Pending the script ends up setting location to something like
            // request?&amp;Tab=Pending&amp;command=refresh&amp;Selection= followed by the chosen
            // value, with parameter order following the Hashtable.
            String attrValue = SELECT_TYPE_JS_1 + href + SELECT_TYPE_JS_2;
            select.addAttribute("onChange", attrValue);
            xml.append(select.open());

            Tag allOption = new Tag("option", labels.getMessage(PROCESS_TYPE_ALL));

            // The stored selection, default ALL, decides which option is marked selected;
            // setProcessTypeInSession ran in the tab branch, so a Selection just submitted is
            // already reflected.
            String processType = (String) session.getAttribute(PROCESSTYPE_SELECTION);
            if (processType == null) {
                processType = ALL;
            }
            if (processType.equals(ALL)) {
                allOption.addAttribute("selected", "selected");
            }
            allOption.addAttribute("value", ALL);
            xml.append(allOption.toString());

            // Keying a TreeMap by localized label sorts the options by label text; two types with
            // the same label collapse into one option, keeping the later type.
            SortedMap m = new TreeMap();

            for (int i = 0; i < PROCESS_TYPES.length; i++) {
                m.put(labels.getMessage(PROCESS_TYPE + PROCESS_TYPES[i]), PROCESS_TYPES[i]);
            }

            Set set = m.keySet();
            Iterator ite = set.iterator();
            while (ite.hasNext()) {
                String label = (String) ite.next();

                Tag option = new Tag("option", label);

                // An option is preselected when its process type equals the stored selection; the
                // ALL option is handled separately above.
                if (processType.equals((String) m.get(label))) {
                    option.addAttribute("selected", "selected");
                }
                option.addAttribute("value", (String) m.get(label));
                xml.append(option.toString());
            }

            xml.append(select.close());
        }

        //The column header tag
        Tag colHeader;

        // The checkbox header is not shown for completed list
        if (!strTab.equals(COMPLETED_TAB)) {
            // Untitled headers for the checkbox and view columns: Completed rows carry no checkbox
            // and cancel-mode rows carry a hidden cell instead of a view link.
            colHeader = new Tag("colHeader");
            xml.append(colHeader.toString());
        }

        if (!cancel) {
            colHeader = new Tag("colHeader");
            xml.append(colHeader.toString());
        }

        // The To Do list does not display the request ID column
        if (!strTab.equals(TODO_TAB)) {
            // The request ID header is sortable as text; in cancel mode it gets no name attribute.
            String requestIdLabel = labels.getMessage(REQUEST_ID_LABEL);
            colHeader = new Tag("colHeader", requestIdLabel);
            if (!cancel) {
                colHeader.addAttribute("name", ID);
            }
            colHeader.addAttribute("sort", "text");
            xml.append(colHeader.toString());
        }

        // We populate the time stamp, depending on tab selection and
        // the time stamp parameter selected on filter. For ToDo list
        // we simply show lock state
        if (!strTab.equals(TODO_TAB)) {

            // The timestamp header follows the rule used by the row cells in createProcessList:
            // Pending, or a query with TIME_INITIATED, shows time submitted; any other Completed
            // query shows time completed.
            int timeStampType = workflowQuery.getTimeStampType();

            // We show the Time Completed column only on
            // Completed requests list if time stamp selected
            // is not Submitted Time Only
            if (strTab.equals(PENDING_TAB)
                    || (timeStampType == WorkflowQuery.TIME_INITIATED)) {
                String dateSubmittedLabel = labels.getMessage(TIME_SUBMITTED_KEY);
                colHeader = new Tag("colHeader", dateSubmittedLabel);
                if (!cancel) {
                    colHeader.addAttribute("name", SUBMITTED);
                }
                colHeader.addAttribute("sort", "date");
                xml.append(colHeader.toString());
            } else {
                String dateCompletedLabel = labels.getMessage(TIME_COMPLETED_KEY);
                colHeader = new Tag("colHeader", dateCompletedLabel);
                if (!cancel) {
                    colHeader.addAttribute("name", COMPLETED);
                }
                colHeader.addAttribute("sort", "date");
                xml.append(colHeader.toString());
            }

        } else {
            // To Do shows a sortable lock column in place of the timestamp, named LOCKED even when
            // cancel is set.
            String lockLabel = labels.getMessage(LOCKED_KEY);
            colHeader = new Tag("colHeader", lockLabel);
            colHeader.addAttribute("name", LOCKED);
            colHeader.addAttribute("sort", "text");
            xml.append(colHeader.toString());

        }

        // To Do list does not display the Process Type column
        if (!strTab.equals(TODO_TAB)) {
            // The process type column is plain text without a name; To Do shows a sortable
            // activity column instead.
            String typeLabel = labels.getMessage(PROCESS_TYPE_KEY);
            colHeader = new Tag("colHeader", typeLabel);
            xml.append(colHeader.toString());
        } else {
            String activityLabel = labels.getMessage(ACTIVITY_KEY);
            colHeader = new Tag("colHeader", activityLabel);
            colHeader.addAttribute("name", ACTIVITY);
            colHeader.addAttribute("sort", "text");
            xml.append(colHeader.toString());
        }

        // The To Do list has a time due column instead of
        // Requested By column
        if (!strTab.equals(TODO_TAB)) {
            // Requested By on Pending and Completed; To Do shows a date-sorted time due column in
            // its place.
            String requestedByLabel = labels.getMessage(REQUESTED_BY_SUBMITTED_KEY);
            colHeader = new Tag("colHeader", requestedByLabel);
            if (!cancel) {
                colHeader.addAttribute("name", REQUESTER_NAME);
            }
            colHeader.addAttribute("sort", "text");
            xml.append(colHeader.toString());
        } else {
            String timeDueLabel = labels.getMessage(TIMEDUE_KEY);
            colHeader = new Tag("colHeader", timeDueLabel);
            colHeader.addAttribute("name", TIME_DUE);
            colHeader.addAttribute("sort", "date");
            xml.append(colHeader.toString());
        }

        // Requested For and Subject appear on every tab; their names are dropped only in cancel
        // mode.
        String requestedForLabel = labels.getMessage(REQUESTED_FOR_SUBMITTED_KEY);
        colHeader = new Tag("colHeader", requestedForLabel);
        if (!cancel) {
            colHeader.addAttribute("name", REQUESTEE_NAME);
        }
        colHeader.addAttribute("sort", "text");
        xml.append(colHeader.toString());

        String subjectLabel = labels.getMessage(SUBJECT_SUBMITTED_KEY);
        colHeader = new Tag("colHeader", subjectLabel);
        if (!cancel) {
            colHeader.addAttribute("name", SUBJECT);
        }
        colHeader.addAttribute("sort", "text");
        xml.append(colHeader.toString());

        // The status column closes the header on Pending and Completed; To Do rows have no status
        // cell.
        if (!strTab.equals(TODO_TAB)) {
            String statusLabel = labels.getMessage(SUBJECT_STATUS_SUBMITTED_KEY);
            colHeader = new Tag("colHeader", statusLabel);
            xml.append(colHeader.toString());
        }

        xml.append(listHeader.close());

        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());

        // Every list body carries the localized no-selection message and an empty fromRequestList
        // value as hidden form fields.
        Input hiddenField = new Input("hidden", CHECK_BOX_MESSAGE, messages
                .getMessage(NO_CHECK_BOX_CHECKED));
        xml.append(hiddenField.toString());

        Input fromRequestListField = new Input("hidden", FROM_REQUEST_LIST, "");

        xml.append(fromRequestListField.toString());

        // Add the current selections to the session and clear the page checkboxes
        MultiSelectUtility.addCurrentPageSelection(req, ABORT_PROCESS_CB);

        // If new search is performed clear the multi-select map
        if (pageNumber == null || pageNumber.trim().length() == 0) {
            // Remove the selection Hashtable
            MultiSelectUtility.removeFromSession(req, ABORT_PROCESS_CB);
            // With no Page parameter the view counts as a new search, so both the utility's
            // selections and this class's per-page table are dropped; this happens after the
            // current page's boxes were added just above.
            session.removeAttribute(MULTI_SELECT + ABORT_PROCESS_CB);
        }

        // Set the current page no, so that it can be passed to
        // MultiSelectUtility
        Input multiSelect = new Input("hidden", "multiSelectPageNo",
                Integer.toString(multiSelectPageNo));
        // The page number is echoed back as multiSelectPageNo so the next submission's
        // storeCurrentSelection knows which page the checked boxes belong to.
        xml.append(multiSelect.toString());

        // get all the processes
        if (strTab.equals(PENDING_TAB)) {
            // Store the current page's selections in the multiselection hash
            storeCurrentSelection(req, ABORT_PROCESS_CB);
            //check for all processes that need to be cancelled
            if (cancel) {
                // In cancel mode the rows are the stored selections from all pages rather than the
                // fetched page, so the confirmation lists every checked process across pages.
                processes = getProcessToCancel(req);
            }
            // processes is null when no selection table exists, in which case the list body stays
            // empty.
            if (processes != null) {
                createProcessList(req, currPage, processes, strTab, xml, labels);
            }
        } else if (strTab.equals(COMPLETED_TAB)) {
            if (processes != null) {
                createProcessList(req, currPage, processes, strTab, xml, labels);
            }
        } else if (strTab.equals(TODO_TAB)) {
            if (processes != null) {
                createToDoList(req, currPage, processes, xml, labels);
            }
        }

        xml.append(listBody.close());

        if (!cancel) {
            // Paging links are left off the confirmation screen; otherwise the count comes from
            // the shared results object, or 1 when there is none.
            int pages = getPageCount(req);
            PageLink pageLink = new PageLink(req, pages, "request");
            pageLink.append(xml);
        }

        xml.append(list.close());
        xml.append(body.close());
        xml.append(page.close());

        return xml.toString();
    }

    // Place the current selections into the multi-selection map
    private void storeCurrentSelection(HttpServletRequest req, String checkboxName) {

        HttpSession session = req.getSession(false);
        session = req.getSession(false);
        // multiSelectPageNo is the hidden field written by the previous render; without it, as on
        // a first visit, nothing is stored.
        String pageNoStr = req.getParameter("multiSelectPageNo");

        // Nothing to store when no page number was submitted
        if (pageNoStr == null) {
            return;
        }

        // The submitted page number must parse as an int; the checked ids for that page come from
        // MultiSelectUtility, and a null array means nothing to store.
        int currPage = Integer.parseInt(pageNoStr);
        String[] str = MultiSelectUtility.getCurrentPageSelection(req, ABORT_PROCESS_CB, currPage);

        if (str == null) {
            return;
        }

        // Get the selection table if it doesn't exist create one
        Hashtable table = (Hashtable) session.getAttribute(MULTI_SELECT + checkboxName);
        // The session table maps page number text to a table of id text to WorkflowProcess, e.g.
        // after checking 12 on page 1 and 30 on page 2 it holds {1={12=process 12}, 2={30=process
        // 30}}.
        if (table == null) {
            table = new Hashtable();
            SessionBinder.setAttribute(session, (MULTI_SELECT + checkboxName), table);
        }

        // Get the current page's selection table, if it doesn't exist create one
        Hashtable currentTable = (Hashtable) table.get(pageNoStr);
        // Each page's entry is cleared and rebuilt from the submitted boxes, so unchecking a box
        // on a revisited page drops it from the selection.
        if (currentTable == null) {
            currentTable = new Hashtable();
            table.put(pageNoStr, currentTable);
        }

        // Clear the table of any selections
        currentTable.clear();

        // Place selections into table
        Collection processes = new Vector();
        // Checked ids are matched against the full result set; if reading it fails the error is
        // only logged and processes stays empty, so nothing is stored for this page.
        WorkflowSearchResultsMO wfsrMO = (WorkflowSearchResultsMO) session
                .getAttribute(PROCESS_SEARCH_RESULTS);
        try {
            if (wfsrMO != null) {
                processes = wfsrMO.getResults();
            }
        } catch (ApplicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "storeCurrentSelection", e);
            messageLogger.logError(CLASS_NAME, "storeCurrentSelection", e.getMessageId(), e
                    .getTokens());
        } catch (RemoteException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            messageLogger.logError(CLASS_NAME, "storeCurrentSelection", sep.getMessageId(), sep
                    .getTokens());
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "storeCurrentSelection", e);
        }

        for (int i = 0; i < str.length; i++) {
            String strID = str[i];
            // Each value is parsed as a long and matched by process id; ids absent from the
            // results are skipped, and a repeated id overwrites its own entry.
            long id = Long.parseLong(strID);
            for (Iterator ite = processes.iterator(); ite.hasNext();) {
                WorkflowProcess wfProcess = (WorkflowProcess) ite.next();
                if (wfProcess.getId() == id) {
                    currentTable.put(strID, wfProcess);
                    break;
                }
            }
        }
    }

    /**
     * The method takes a collection of workflow processes and creates
     * tags for displaying them in the request XML list.
     * @param req
     * @param currPage
     * @param processes
     * @param strTab
     * @param xml
     * @param labels
     */
    private void createProcessList(HttpServletRequest req, int currPage,
            Collection processes, String strTab, StringBuffer xml,
            I18NMessage labels) {
        // This is the query getWorkflowQuery stored earlier in the same request; its timestamp
        // type picks the date shown in each row.
        HttpSession session = req.getSession(false);
        WorkflowQuery query = (WorkflowQuery) session
                .getAttribute(WORKFLOW_QUERY);
        // One table is reused across rows; each row re-puts the same five keys, so no value
        // carries over from the previous process.
        Hashtable params = new Hashtable(); // Table of parameters to be used on process details
        String command = req.getParameter("command");
        boolean cancel = false;
        if (command != null && command.equals(CANCEL)) {
            cancel = true;
        }

        // The current page's checked ids become a Collection so contains can test each row's id
        // text when marking checkboxes.
        String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req,
                ABORT_PROCESS_CB, currPage);
        Collection currentPageSelection = new Vector();
        // Convert to a collection
        if (currentPageSelectionArray != null) {
            for (int i = 0; i < currentPageSelectionArray.length; i++) {
                currentPageSelection.add(currentPageSelectionArray[i]);
            }
        }

        if (processes != null) {

            // Generate table data
            for (Iterator it = processes.iterator(); it.hasNext();) {
                WorkflowProcess wfProcess = (WorkflowProcess) it.next();
                Tag row = new Tag("row");
                xml.append(row.open());

                // Only Pending rows outside cancel mode get an abort checkbox; its value is the
                // process id as text.
                if (strTab.equals(PENDING_TAB) && !cancel) {
                    // Create the action checkboxes
                    String wfProcessId = Long.toString(wfProcess.getId());

                    Tag input = new Tag("input");
                    input.addAttribute("type", "checkbox");
                    input.addAttribute("name", "abortProcessCB");
                    input.addAttribute("value", wfProcessId);
                    if (currentPageSelection.contains(wfProcessId)) {
                        input.addAttribute("checked", "true");
                    }

                    Tag action = new Tag("action", input);
                    xml.append(action.toString());
                }

                // The request details link is not shown while confirming a cancel
                if (!cancel) {
                    // Create the request details get
                    Tag cell0 = new Tag("viewAction");
                    xml.append(cell0.open());

                    // The tab defaults to Pending and is encoded before being placed in the
                    // details link and its cancel_url.
                    String tab = req.getParameter(TAB);
                    if (tab == null) {
                        tab = PENDING_TAB;
                    }
                    tab = encodeUrlValue(tab);
                    // On the request details page go back needs to know what
                    // page orignially came from so that it can return that page
                    String oldPage = req.getParameter(PAGE);
                    // oldPage records the list page, default 1, so the details page can return to
                    // it.
                    if ((oldPage != null) && (oldPage.trim().length() > 0)) {
                        params.put(OLD_PAGE, oldPage);
                    } else {
                        params.put(OLD_PAGE, "1");
                    }
                    params.put(OLD_TAB, tab);
                    params.put(TAB, GENERAL_TAB);
                    params.put(CANCEL_URL, "request?" + TAB + "=" + tab);
                    params.put(PROCESS_ID, Long.toString(wfProcess.getId()));
                    // Process 57 reached from page 2 of Pending gives a link like
                    // reqdetail?&amp;oldPage=2&amp;OldTab=Pending&amp;Tab=General&amp;cancel_url=request?Tab=Pending&amp;ProcessID=57,
                    // in Hashtable order.
                    String url = constructHref(req, REQ_DETAIL, params);
                    Tag urlTag = new Tag("url", url);
                    xml.append(urlTag.toString());
                    Tag alt = new Tag("alt", labels.getMessage(REQUEST_DETAILS));
                    xml.append(alt.toString());
                    xml.append(cell0.close());
                } else {
                    // Create a hidden field for cancel
                    String wfProcessId = Long.toString(wfProcess.getId());

                    // In cancel mode each row carries a hidden confirmAbortProcessCB field inside
                    // a data cell, keeping the column count; submitting the form posts all of them
                    // to cancelProcesses.
                    Tag input = new Tag("input");
                    input.addAttribute("type", "hidden");
                    input.addAttribute("name", CONFIRM_ABORT_PROCESS_CB);
                    input.addAttribute("value", wfProcessId);

                    Tag cellhidden = new Tag("data", input.toString());
                    xml.append(cellhidden.toString());
                }

                // The Request ID tag
                String requestId = Long.toString(wfProcess.getId());

                if (requestId != null && requestId.trim().length() != 0) {
                    requestId = BaseServlet.replaceAmpersand(Long.toString(wfProcess
                            .getId()), "&", "&amp;");
                }

                Tag idCell = new Tag("data", requestId);
                xml.append(idCell.toString());

                // For completed process type, the timestamp cell type will be either time completed
                // or time submitted based on the filter option selected by the user.
                // Whereas for pending requests, the timestamp cell type has to be the timesubmitted.
                int timeStampType = query.getTimeStampType();
                // Missing dates give an empty cell with an empty msecs attribute; otherwise msecs
                // holds epoch milliseconds alongside the formatted date, e.g. 1000 for one second
                // after the epoch.
                if (!strTab.equals(PENDING_TAB)
                        && (timeStampType != WorkflowQuery.TIME_INITIATED)) {
                    Date date = wfProcess.getTimeCompleted();
                    String msecs = "";
                    String dateString = "";
                    if (date != null) {
                        dateString = ClientDateFormatter.getClientDate(MS, date, req);
                        msecs = "" + date.getTime();
                    }
                    Tag cell1 = new Tag("data", dateString);
                    cell1.addAttribute("msecs", msecs);
                    xml.append(cell1.toString());
                } else {
                    Date date = wfProcess.getTimeSubmitted();
                    String msecs = "";
                    String dateString = "";
                    if (date != null) {
                        dateString = ClientDateFormatter.getClientDate(MS, date, req);
                        msecs = "" + date.getTime();
                    }
                    Tag cell1 = new Tag("data", dateString);
                    cell1.addAttribute("msecs", msecs);
                    xml.append(cell1.toString());
                }

                // Process Type
                String type = labels.getMessage(PROCESS_TYPE + wfProcess.getProcessType());
                Tag cell2 = new Tag("data", type);
                xml.append(cell2.toString());

                // Names are wrapped in CDATA so markup characters reach the XML untouched; blank
                // text and the literal string null are written unwrapped, and a Java null becomes
                // an empty cell.
                String requestedBy = wfProcess.getRequesterName();
                if ((requestedBy != null) && (requestedBy.trim().length() != 0)
                        && !requestedBy.equals("null")) {
                    requestedBy = "<![CDATA[" + requestedBy + "]]>";
                } else if (requestedBy == null) {
                    requestedBy = "";
                }

                Tag cell3 = new Tag("data", requestedBy);
                xml.append(cell3.toString());

                String requestedFor = wfProcess.getRequesteeName();
                if ((requestedFor != null) && (requestedFor.trim().length() != 0)
                        && !requestedFor.equals("null")) {
                    requestedFor = "<![CDATA[" + requestedFor + "]]>";
                } else if (requestedFor == null) {
                    requestedFor = "";
                }

                Tag cell4 = new Tag("data", requestedFor);
                xml.append(cell4.toString());

                // The subject follows the same wrapping, except that the literal string null is
                // wrapped like any other text.
                String sub = wfProcess.getSubject();
                if ((sub != null) && (sub.trim().length() != 0)) {
                    sub = "<![CDATA[" + sub + "]]>";
                } else if (sub == null) {
                    sub = "";
                }
                Tag cell5 = new Tag("data", sub);
                xml.append(cell5.toString());

                String status = "";
                // Pending rows show the process state and other tabs the process result, each
                // looked up as processState. followed by that value.
                if (strTab.equals(PENDING_TAB)) {
                    status = labels.getMessage(PROCESS_STATE + wfProcess.getState());
                } else {
                    status = labels.getMessage(PROCESS_STATE + wfProcess.getResult());
                }

                Tag cell6 = new Tag("data", status);
                xml.append(cell6.toString());

                xml.append(row.close());
            }
        }
    }

    /**
     * This method populates the To Do list into a XML format for display.
     * It retrieves To Do items for the specified user and packages them in the correct format.
     * @param req
     * @param currPage
     * @param processes
     * @param xml
     * @param labels
     * @throws ApplicationException
     */
    private void createToDoList(HttpServletRequest req, int currPage,
            Collection processes, StringBuffer xml, I18NMessage labels)
            throws ApplicationException {

        // CustomLabels resolves activity names that begin with $.
        Locale locale = getLocale(req);
        I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");

        HttpSession session = req.getSession(false);
        // Admin status and the owner DN from RequestUtil decide, per row, whether the checkbox is
        // enabled and which lock icon appears.
        boolean isSystemAdmin = isSystemAdmin(req);

        RequestUtil requestUtil = new RequestUtil();
        DistinguishedName participant = requestUtil.getOwner(req);

        // Checked values for this page, which may be assignment ids or design ids, are turned into
        // a Collection for the contains test below.
        String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req,
                ABORT_PROCESS_CB, currPage);
        Collection currentPageSelection = new Vector();

        // Convert to a collection
        if (currentPageSelectionArray != null) {
            for (int i = 0; i < currentPageSelectionArray.length; i++) {
                currentPageSelection.add(currentPageSelectionArray[i]);
            }
        }

        // Generate table data
        for (Iterator it = processes.iterator(); it.hasNext();) {

            // A fresh parameter table per row, because single items and groups put different keys.
            Hashtable params = new Hashtable();

            AssignmentGroup assignmentGroup = (AssignmentGroup) it.next();

            Tag row = new Tag("row");
            xml.append(row.open());

            String wfProcessId = Long.toString(assignmentGroup.getProcessId());

            String assignmentId = Long.toString(assignmentGroup.getId());

            String processDesignId = assignmentGroup.getProcessDesignId();

            String activityDesignId = assignmentGroup.getActivityDesignId();

            DistinguishedName lockOwner = assignmentGroup.getLockOwner();

            int lockState = assignmentGroup.getLockState();

            // Groups are addressed by process design id and activity design id joined with a
            // tilde, e.g. p1~a2; single items by their assignment id.
            String designId = processDesignId + "~" + activityDesignId;

            // A count above 1 means a group: the checkbox value, view link, activity link and
            // subject all switch to their group forms.
            int count = assignmentGroup.getCount();
            // Create the checkbox
            Tag input = new Tag("input");
            input.addAttribute("type", "checkbox");
            input.addAttribute("name", "abortProcessCB");

            // If the item has been locked by another user, disable the checkbox
            if (!isSystemAdmin && lockState != 1
                    && (lockOwner == null || !participant.equals(lockOwner))) {
                // A non-admin gets a disabled box when the lock state is not 1 and the item is
                // unowned or owned by someone else; lock state 1, or the viewer's own lock, leaves
                // it enabled.
                input.addAttribute("disabled", "true");
            }

            // The checkbox value is the design id for groups and the assignment id otherwise; the
            // box is prechecked when that value is in this page's selections.
            if (count > 1) {
                input.addAttribute("value", designId);
                if (currentPageSelection.contains(designId)) {
                    input.addAttribute("checked", "true");
                }
            } else {
                input.addAttribute("value", assignmentId);
                if (currentPageSelection.contains(assignmentId)) {
                    input.addAttribute("checked", "true");
                }
            }

            Tag action = new Tag("action", input);
            xml.append(action.toString());

            // Create the view column data and view alt
            Tag cell0 = new Tag("viewAction");
            xml.append(cell0.open());

            // On the Items in Group page and the request details page go back
            // needs to know what page orignially came from so that it can return
            // that page
            String tab = req.getParameter(TAB);
            // The tab defaults to To Do and is encoded before going into the view link.
            if (tab == null) {
                tab = TODO_TAB;
            }
            tab = encodeUrlValue(tab);
            // oldPage defaults to 1 and is reused later in the single-item activity links.
            String oldPage = req.getParameter(PAGE);
            if ((oldPage == null) || (oldPage.length() == 0)) {
                oldPage = "1";
            }
            params.put(OLD_PAGE, oldPage);
            params.put(OLD_TAB, tab);

            if (count > 1) {
                params.put(DESIGN_ID, designId);
                String url = constructHref(req, "reqsublist", params);
                Tag urlTag = new Tag("url", url);
                xml.append(urlTag.toString());
                Tag alt = new Tag("alt", labels.getMessage(VIEW_SUB_LIST));
                xml.append(alt.toString());
            } else {
                params.put(TAB, GENERAL_TAB);
                params.put(PROCESS_ID, wfProcessId);
                // Single items link to the General tab of the request details with the process id
                // and a bare request? cancel URL.
                params.put(CANCEL_URL, "request?");
                String url = constructHref(req, REQ_DETAIL, params);
                Tag urlTag = new Tag("url", url);
                xml.append(urlTag.toString());
                Tag alt = new Tag("alt", labels.getMessage(REQUEST_DETAILS));
                xml.append(alt.toString());
            }
            xml.append(cell0.close());

            Tag imageIcon = null;
            Tag img = null;
            Tag url = null;

            // Lock state 0 shows one of three icons with an alert link; any other state writes a
            // blank data cell so the column count stays the same.
            if (lockState == 0) {
                // No lock owner: the other-user image with the message that not all items in the
                // group are owned.
                if (lockOwner == null) {
                    imageIcon = new Tag("columnIcon");
                    xml.append(imageIcon.open());
                    img = new Tag("image", LOCKED_USER_IMAGE);
                    xml.append(img.toString());
                    url = new Tag("url");
                    String message = labels.getMessage(NOT_OWN_ALL_ITEMS_IN_GROUP);
                    xml
                            .append(url.open()
                                    + ALERT_JS_PREFIX
                                    + escapeUnicodeInJS(message)
                                    + ALERT_JS_POSTFIX
                                    + url.close());
                    xml.append(imageIcon.close());
                } else {
                    // The owner's display name is looked up with the session subject; a failure is
                    // logged and leaves the name empty, and the row is still rendered.
                    Subject subject = (Subject) session.getAttribute("subject");
                    String personName = "";
                    try {
                        personName = requestUtil.getPersonName(subject, lockOwner);
                        personName = escapeUnicodeInJS(personName);
                    } catch (ApplicationException e) {
                        messageLogger.logError(CLASS_NAME, "createToDoList", e.getMessageId(), e
                                .getTokens());
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createToDoList", e);
                    }
                    // Lock held by the viewing participant: own-lock image, with the group or
                    // single-item message chosen by count.
                    if (participant.equals(lockOwner)) {
                        imageIcon = new Tag("columnIcon");
                        xml.append(imageIcon.open());
                        img = new Tag("image", LOCKED_IMAGE);
                        xml.append(img.toString());
                        url = new Tag("url");
                        String message = "";
                        if (count > 1) {
                            message = labels.getMessage(OWN_ALL_ITEMS_IN_GROUP);
                        } else {
                            message = labels.getMessage(OWN_THIS_ITEM);

                        }
                        xml
                                .append(url.open()
                                        + ALERT_JS_PREFIX
                                        + escapeUnicodeInJS(message)
                                        + ALERT_JS_POSTFIX
                                        + url.close());
                        xml.append(imageIcon.close());
                    } else {
                        // Lock held by another person: other-user image, with the owned-by label
                        // followed directly by that person's name.
                        imageIcon = new Tag("columnIcon");
                        xml.append(imageIcon.open());
                        img = new Tag("image", LOCKED_USER_IMAGE);
                        xml.append(img.toString());
                        url = new Tag("url");
                        String message = "";
                        if (count > 1) {
                            message = labels.getMessage(ALL_ITEM_IN_GROUP_OWNED_BY)
                                    + personName;
                        } else {
                            message = labels.getMessage(THIS_ITEM_OWNED_BY) + personName;
                        }
                        xml
                                .append(url.open()
                                        + ALERT_JS_PREFIX
                                        + escapeUnicodeInJS(message)
                                        + ALERT_JS_POSTFIX
                                        + url.close());
                        xml.append(imageIcon.close());
                    }
                }
            } else {
                // Blank lock cell
                Tag locked = new Tag("data", "");
                // Blank lock cell so the row stays aligned with the lock header.
                xml.append(locked.toString());
            }

            // Written once per row, so after the loop the session holds the id of the last group
            // rendered.
            SessionBinder.setAttribute(session, WORK_ITEM_ID, Long.toString(assignmentGroup
                    .getId()));

            // Builds the activity link target by subtype; an assignment 42 approval reached from
            // page 3 becomes ...'approval?assignmentId=42&amp;oldPage=3');
            StringBuffer jsBuf = new StringBuffer(JS_GET_REQ_ITEM_PREFIX);
            // AP, RI and WO link to a list page by design id for groups and to a single-item page
            // by assignment id otherwise; CA links to its list page whatever the count; any other
            // subtype leaves only the prefix, with no target or postfix.
            if (assignmentGroup.getActivitySubType().equals("AP")) {
                if (count > 1) {
                    jsBuf.append("approval_list");
                    jsBuf.append("?");
                    jsBuf.append(DESIGN_ID);
                    jsBuf.append("=");
                    jsBuf.append(designId);
                } else {
                    jsBuf.append("approval");
                    jsBuf.append("?");
                    jsBuf.append(ASSIGNMENT_ID);
                    jsBuf.append("=");
                    jsBuf.append(Long.toString(assignmentGroup.getId()));
                    jsBuf.append("&amp;");
                    jsBuf.append(OLD_PAGE);
                    jsBuf.append("=");
                    jsBuf.append(oldPage);
                }
                jsBuf.append(JS_POSTFIX);
            } else if (assignmentGroup.getActivitySubType().equals("RI")) {
                if (count > 1) {
                    jsBuf.append("rfi_list");
                    jsBuf.append("?");
                    jsBuf.append(DESIGN_ID);
                    jsBuf.append("=");
                    jsBuf.append(designId);
                } else {
                    jsBuf.append("request_for_input");
                    jsBuf.append("?");
                    jsBuf.append(ASSIGNMENT_ID);
                    jsBuf.append("=");
                    jsBuf.append(Long.toString(assignmentGroup.getId()));
                    jsBuf.append("&amp;");
                    jsBuf.append(OLD_PAGE);
                    jsBuf.append("=");
                    jsBuf.append(oldPage);
                }
                jsBuf.append(JS_POSTFIX);
            } else if (assignmentGroup.getActivitySubType().equals("WO")) {
                if (count > 1) {
                    jsBuf.append("work_order_list");
                    jsBuf.append("?");
                    jsBuf.append(DESIGN_ID);
                    jsBuf.append("=");
                    jsBuf.append(designId);
                } else {
                    jsBuf.append("workorder");
                    jsBuf.append("?");
                    jsBuf.append(ASSIGNMENT_ID);
                    jsBuf.append("=");
                    jsBuf.append(Long.toString(assignmentGroup.getId()));
                    jsBuf.append("&amp;");
                    jsBuf.append(OLD_PAGE);
                    jsBuf.append("=");
                    jsBuf.append(oldPage);
                }
                jsBuf.append(JS_POSTFIX);
            } else if (assignmentGroup.getActivitySubType().equals("CA")) {
                jsBuf.append("compliance_alert_list");
                jsBuf.append("?");
                jsBuf.append(DESIGN_ID);
                jsBuf.append("=");
                jsBuf.append(designId);
                jsBuf.append(JS_POSTFIX);
            }
            Tag d = new Tag("data");
            xml.append(d.open());
            // The link text is the activity name, a CustomLabels entry when the name starts with
            // $, or the activity design id when the name is null or empty.
            String activityString = null;
            String activityName = assignmentGroup.getActivityName();
            if ((activityName != null) && (activityName.length() >= 1)) {
                // For $approveAccess the name is trimmed, the leading $ dropped and approveAccess
                // looked up in CustomLabels.
                if (activityName.startsWith("$")) {
                    activityString = customLabels.getMessage(activityName.trim()
                            .substring(1));
                } else {
                    activityString = activityName;
                }
            } else {
                activityString = assignmentGroup.getActivityDesignId();
            }

            Tag a = new Tag("a");
            // The activity text is placed between the anchor tags as is, without CDATA.
            a.addAttribute("href", jsBuf.toString());
            xml.append(a.open() + activityString + a.close());
            xml.append(d.close());

            // Time Due Cell
            Date date = assignmentGroup.getDueDate();
            // Due date cells carry epoch milliseconds in msecs for date sorting; a missing due
            // date gives an empty cell with no msecs attribute.
            if (date != null) {
                Tag cell1 = new Tag("data", ClientDateFormatter.getClientDate(MS, date, req));
                cell1.addAttribute("msecs", "" + date.getTime());
                xml.append(cell1.toString());
            } else {
                Tag cell1 = new Tag("data", "");
                xml.append(cell1.toString());
            }

            // The requestee is wrapped in CDATA when non-blank; null becomes an empty cell.
            String todoRequestedFor = assignmentGroup.getRequestee();
            if ((todoRequestedFor != null) && (todoRequestedFor.trim().length() != 0)) {
                todoRequestedFor = "<![CDATA[" + todoRequestedFor + "]]>";
            } else if (todoRequestedFor == null) {
                todoRequestedFor = "";
            }

            Tag cell4 = new Tag("data", todoRequestedFor);
            xml.append(cell4.toString());

            String todoSubject = assignmentGroup.getSubject();
            // A group shows its item count instead of a subject, e.g. a count of 3 gives 3
            // followed by a space and the itemsCount label.
            if (count > 1) {
                todoSubject = count + " " + labels.getMessage(ITEMS_COUNT);
            }
            if ((todoSubject != null) && (todoSubject.trim().length() != 0)) {
                todoSubject = "<![CDATA[" + todoSubject + "]]>";
            } else if (todoSubject == null) {
                todoSubject = "";
            }

            Tag cell5 = new Tag("data", todoSubject);
            xml.append(cell5.toString());

            xml.append(row.close());
        }
    }

    /**
     * Returns the selected processes to cancel from the selection hashtable.
     * @param req
     * @return Collection
     */
    private Collection getProcessToCancel(HttpServletRequest req) {
        // Collects the processes checked across all pages for the confirmation screen.
        HttpSession session = req.getSession(false);

        Hashtable table = (Hashtable) session.getAttribute(MULTI_SELECT + ABORT_PROCESS_CB);
        // No selection table in the session returns null, which the caller treats as no rows.
        if (table == null) {
            return null;
        }

        Iterator tableIter = table.values().iterator();
        Collection selected = new Vector();
        while (tableIter.hasNext()) {
            // Every page's table is flattened into one collection; order follows Hashtable
            // iteration, not page order.
            selected.addAll(((Hashtable) tableIter.next()).values());
        }
        return selected;
    }

    /**
     * This method is responsible for fetching the completed or pending list.
     * @param req
     * @param page
     *            the current displayed page being viewed
     * @return Collection representing the collection of workflow processes
     * @throws ApplicationException
     */
    private Collection getProcesses(HttpServletRequest req, int page, int processState)
            throws ApplicationException {
        // Returns one page of the pending or completed search, deciding between a new search,
        // plain paging, a re-sort or a reverse sort.
        Collection processes = new Vector();

        Locale loc = getLocale(req);
        HttpSession session = req.getSession(false);
        // The stored process type filter, default ALL, is passed to executeProcessSearch.
        String processType = (String) session.getAttribute(PROCESSTYPE_SELECTION);
        if (processType == null) {
            processType = ALL;
        }

        // Get the latest sort constraints
        SearchConstraints constraints = (SearchConstraints) session
                .getAttribute("searchConstraints");

        // Pending Requests are always sorted by TIME_SUBMITTED by default
        String redosearch = (String) req.getAttribute("RedoSearch");
        // Without stored constraints a new set sorted on SUBMITTED is used.
        if (constraints == null) {
            constraints = new SearchConstraints();
            constraints.setSortAttribute(SUBMITTED);
        }

        try {

            WorkflowSearchResultsMO wfsrMO = (WorkflowSearchResultsMO) session
                    .getAttribute(PROCESS_SEARCH_RESULTS);

            // A new search runs on a first view (no RedoSearch attribute and page -1) or when the
            // stored results object reports its bean no longer exists.
            if ((redosearch == null && page == -1)
                    || (wfsrMO != null && !wfsrMO.beanExists())) {
                // A new search discards any stored sort and restarts on SUBMITTED; the new
                // constraints are saved to the session at the end.
                constraints = new SearchConstraints();
                constraints.setSortAttribute(SUBMITTED);
                executeProcessSearch(req, loc, processState, constraints, processType);
            }

            // Plain paging
            if (redosearch == null) {
                // With no RedoSearch attribute the request is plain paging: page -1 shows page 1,
                // otherwise the requested page.
                if (page == -1) {
                    wfsrMO = (WorkflowSearchResultsMO) session
                            .getAttribute(PROCESS_SEARCH_RESULTS);
                    processes = wfsrMO.getPage(1);
                } else {
                    wfsrMO = (WorkflowSearchResultsMO) session
                            .getAttribute(PROCESS_SEARCH_RESULTS);
                    processes = wfsrMO.getPage(page);
                    // A page beyond the results returns null, e.g. Page=9 of 4 pages; page 1 is
                    // shown instead and an empty collection is used if that is also null.
                    if (processes == null) {
                        page = 1;
                        // The fallback page number is recorded as the Page request attribute; the
                        // request parameter itself is unchanged.
                        req.setAttribute(PAGE, Integer.toString(page));
                        processes = wfsrMO.getPage(page);
                        if (processes == null) {
                            processes = new Vector();
                        }
                    }
                }
            }
            // If is from redosearch
            else if (redosearch.equals("true")) {
                // RedoSearch equal to true re-sorts the stored results by the constraints'
                // attribute and order and shows page 1.
                wfsrMO = (WorkflowSearchResultsMO) session
                        .getAttribute(PROCESS_SEARCH_RESULTS);
                wfsrMO.sortResults(constraints.getSortAttribute(),
                        constraints.getSortOrder());
                processes = wfsrMO.getPage(1);
            } else {
                // Reverse the search results
                wfsrMO = (WorkflowSearchResultsMO) session
                        .getAttribute(PROCESS_SEARCH_RESULTS);
                // Any other RedoSearch value reverses the current order, shows page 1 and flips
                // the stored sort order to match, so ascending becomes descending and the reverse.
                wfsrMO.reverseSortResults();
                processes = wfsrMO.getPage(1);
                if (constraints.getSortOrder() == SearchConstraints.ASCENDING_SORT) {
                    constraints.setSortOrder(SearchConstraints.DESCENDING_SORT);
                } else {
                    constraints.setSortOrder(SearchConstraints.ASCENDING_SORT);
                }
            }
            // Constraints are saved on every successful path so the next request sorts or reverses
            // from the current state.
            SessionBinder.setAttribute(session, "searchConstraints", constraints);
            return processes;

        } catch (RemoteException e) {
            // Remote failures are converted to ApplicationException with standard message id and
            // tokens, which service shows as an error page.
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcesses", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }

    }

    /**
     * Returns the number of pages for this list.
     * @param req
     * @return page count of the list
     * @throws ApplicationException
     */
    private int getPageCount(HttpServletRequest req) throws ApplicationException {
        // Defaults to one page when no search results are stored in the session.
        int pages = 1;
        try {
            HttpSession session = req.getSession(false);
            WorkflowSearchResultsMO wfsrMO = null;

            wfsrMO = (WorkflowSearchResultsMO) session.getAttribute(PROCESS_SEARCH_RESULTS);

            if (wfsrMO != null) {
                pages = wfsrMO.getPageCount();
            }
            return pages;
        } catch (RemoteException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPageCount", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }
    }

    /**
     * Returns one page of To Do assignment groups for the work owner, searching again when the
     * shared results hold something else.
     */
    private Collection getToDoProcesses(HttpServletRequest req, int page)
            throws ApplicationException {
        Collection todoProcesses = new Vector();

        Locale loc = getLocale(req);
        // system_user_dn selects another person's To Do list when present.
        String userDN = req.getParameter("system_user_dn");
        HttpSession session = req.getSession(false);

        // To Do list is by default sorted by TIME_DUE
        // So we set that value in the search constraints
        SearchConstraints constraints = (SearchConstraints) session
                .getAttribute("searchConstraints");

        String redosearch = (String) req.getAttribute("RedoSearch");
        // Without stored constraints a new set sorted on TIME_DUE is used.
        if (constraints == null) {
            constraints = new SearchConstraints();
            constraints.setSortAttribute(TIME_DUE);
        }

        // Remember the selected work owner
        if (userDN != null) {
            // A submitted DN is stored as the work owner before the category check, so it is
            // remembered even when the check then ignores it.
            SessionBinder.setAttribute(session, WORK_OWNER_DN, userDN);
        }

        // Any category other than 3 searches the signed-in user's own DN whatever was submitted;
        // category 3 uses the parameter, then the stored work owner, then its own DN.
        int systemRoleCategory = getSystemRoleCategory(req);

        // Only administrators can view someone else's To Do list
        if (systemRoleCategory != 3) {
            userDN = getUserDN(req);
        } else // Administrator
        {
            // The user DN can be null on initial page view
            if (userDN == null) {
                userDN = (String) session.getAttribute(WORK_OWNER_DN);
                if (userDN == null) {
                    userDN = getUserDN(req);
                }
            }
        }

        try {

            WorkflowSearchResultsMO wfsrMO = (WorkflowSearchResultsMO) session
                    .getAttribute(PROCESS_SEARCH_RESULTS);

            // Same trigger as getProcesses: a first view or a results bean that no longer exists
            // runs the To Do search.
            if ((redosearch == null && page == -1)
                    || (wfsrMO != null && !wfsrMO.beanExists())) {
                executeToDoSearch(req, loc, userDN);
            }

            // This check uses the results object read at method entry, so it is skipped when none
            // existed before this request.
            if (wfsrMO != null) {
                boolean search = false;
                // Check if we need to custom resort & search
                todoProcesses = wfsrMO.getPage(1);
                Iterator ite = todoProcesses.iterator();

                // Results that are not assignment groups have to be fetched again
                if (todoProcesses.size() > 0) {
                    Object assignment = ite.next();
                    // The results object is shared with the Pending and Completed searches, so a
                    // first element that is not an AssignmentGroup means it still holds process
                    // results; the To Do search reruns and page -1 becomes 1.
                    if (!(assignment instanceof AssignmentGroup)) {
                        search = true;
                    }

                    if (search) {
                        executeToDoSearch(req, loc, userDN);
                        // We should show page 1
                        if (page == -1) {
                            page = 1;
                        }
                    }
                } else // Needs a custom search
                {
                    // An empty first page also reruns the To Do search, with page -1 becoming 1.
                    executeToDoSearch(req, loc, userDN);
                    // We should show page 1
                    if (page == -1) {
                        page = 1;
                    }
                }
            }

            // Plain paging
            if (redosearch == null) {
                // Plain paging reads the object back from the session because the searches above
                // store it there; this branch uses the returned page as is.
                if (page == -1) {
                    wfsrMO = (WorkflowSearchResultsMO) session
                            .getAttribute(PROCESS_SEARCH_RESULTS);
                    todoProcesses = wfsrMO.getPage(1);
                } else {
                    wfsrMO = (WorkflowSearchResultsMO) session
                            .getAttribute(PROCESS_SEARCH_RESULTS);
                    todoProcesses = wfsrMO.getPage(page);
                }
            }
            // If is from redosearch
            else if (redosearch.equals("true")) {
                // RedoSearch equal to true re-sorts by the stored constraints and shows page 1.
                wfsrMO = (WorkflowSearchResultsMO) session
                        .getAttribute(PROCESS_SEARCH_RESULTS);
                wfsrMO.sortResults(constraints.getSortAttribute(),
                        constraints.getSortOrder());
                todoProcesses = wfsrMO.getPage(1);
            } else {
                // Reverse the search results
                wfsrMO = (WorkflowSearchResultsMO) session
                        .getAttribute(PROCESS_SEARCH_RESULTS);
                // Any other RedoSearch value reverses the results, shows page 1 and flips the
                // stored order.
                wfsrMO.reverseSortResults();
                todoProcesses = wfsrMO.getPage(1);
                if (constraints.getSortOrder() == SearchConstraints.ASCENDING_SORT) {
                    constraints.setSortOrder(SearchConstraints.DESCENDING_SORT);
                } else {
                    constraints.setSortOrder(SearchConstraints.ASCENDING_SORT);
                }
            }
            // Constraints are saved on every successful path, as in getProcesses.
            SessionBinder.setAttribute(session, "searchConstraints", constraints);
            return todoProcesses;
        } catch (RemoteException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getToDoProcesses", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }
    }

    /**
     * Runs a process search with the session's filter query, the given state, sort attribute and
     * type, and stores the results in the shared session slot.
     */
    private void executeProcessSearch(HttpServletRequest req, Locale loc,
            int processState, SearchConstraints constraints, String processType)
            throws ApplicationException {
        try {
            HttpSession session = req.getSession(false);
            // WORKFLOW_QUERY contains filtering criteria
            WorkflowQuery workflowQuery = (WorkflowQuery) session
                    .getAttribute(WORKFLOW_QUERY);
            // The filter query comes from the session, so getWorkflowQuery must have stored it
            // before this runs.
            ProvisioningQueryStatement pqStatement = new ProvisioningQueryStatement(
                    workflowQuery, processState, constraints.getSortAttribute(), processType);
            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute("subject");
            WorkflowSearchMO wfsMO = new WorkflowSearchMO(platform, subject);
            wfsMO.setLocale(loc);
            wfsMO.setSortAttribute(constraints.getSortAttribute());
            wfsMO.setStatement(pqStatement);
            // An existing results object is reused and refilled; a new one is created only when
            // the session has none.
            WorkflowSearchResultsMO wfsrMO = (WorkflowSearchResultsMO) session
                    .getAttribute(PROCESS_SEARCH_RESULTS);
            if (wfsrMO == null) {
                wfsrMO = new WorkflowSearchResultsMO(platform, subject);
            }
            // execute fills wfsrMO with the search results, and the object is stored again so the
            // session holds it even when it was just created.
            wfsMO.execute(wfsrMO);
            SessionBinder.setAttribute(session, PROCESS_SEARCH_RESULTS, wfsrMO);
        } catch (RemoteException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "executeProcessSearch", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);

        }

    }

    /**
     * Fills the shared results object with the assignment groups of the given user DN.
     */
    private void executeToDoSearch(HttpServletRequest req, Locale loc, String userDN)
            throws ApplicationException {

        try {
            HttpSession session = req.getSession(false);
            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute("subject");
            // The user DN is wrapped in an account model object, and assignment groups are read
            // through a human resource object built on it.
            AccountMO acctMO = new AccountMO(platform, subject, new DistinguishedName(userDN));
            HumanResourceMO hrMO = new HumanResourceMO(platform, subject, acctMO);
            WorkflowSearchResultsMO wfsrMO = (WorkflowSearchResultsMO) session
                    .getAttribute(PROCESS_SEARCH_RESULTS);
            if (wfsrMO == null) {
                wfsrMO = new WorkflowSearchResultsMO(platform, subject);
            }
            // Groups are written into the same results object the process searches use, localized
            // with the request locale.
            hrMO.getAssignmentGroups(wfsrMO, loc);
            SessionBinder.setAttribute(session, PROCESS_SEARCH_RESULTS, wfsrMO);

        } catch (RemoteException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "executeToDoSearch", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }

    }

    /**
     * Cancel processes using the request manager model objects.
     * @param req
     */
    private void cancelProcesses(HttpServletRequest req) {
        // Aborts the workflow processes submitted in confirmAbortProcessCB fields from the
        // confirmation screen.
        HttpSession session = req.getSession(false);
        String command = req.getParameter("command");
        // Refresh and cancel commands never abort, so the refresh and cancel buttons can post the
        // form without aborting anything.
        if (command != null && command.equals(REFRESH)) {
            return;
        }
        if (command != null && command.equals(CANCEL)) {
            return;
        }

        // Each value is parsed as a long process id; no values means nothing to abort.
        String[] checkedPIDs = req.getParameterValues(CONFIRM_ABORT_PROCESS_CB);
        if (checkedPIDs != null) {
            for (int i = 0; i < checkedPIDs.length; i++) {
                String strID = checkedPIDs[i];
                try {
                    // Cancel the workflow process
                    PlatformContext platform = ITIMPlatformContext.getInstance();
                    Subject subject = (Subject) session.getAttribute("subject");
                    WorkflowProcessMO wfpMO = new WorkflowProcessMO(platform, subject, Long
                            .parseLong(strID));
                    // Each abort runs in its own try, so a failure on one process is logged and
                    // the rest are still attempted; failures are not reported on the page.
                    wfpMO.abort();

                } catch (ApplicationException e) {
                    StandardExceptionParameters sep = new StandardExceptionParameters(e);
                    messageLogger.logError(CLASS_NAME, "cancelProcesses", sep.getMessageId(), sep
                            .getTokens());
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "cancelProcesses", e);
                } catch (RemoteException e) {
                    StandardExceptionParameters sep = new StandardExceptionParameters(e);
                    messageLogger.logError(CLASS_NAME, "cancelProcesses", sep.getMessageId(), sep
                            .getTokens());
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "cancelProcesses", e);
                }
            }
        }
    }

    /**
     * Accepts a target URL and a Hashtable of parameters and constructs a HTML
     * Href string.
     *
     * @param req
     * @param target
     * @param parameters
     *            Hashtable containing parameter name and value pairs.
     * @return Target URL with appended parameters.
     */
    protected String constructHref(HttpServletRequest req, String target, Hashtable parameters) {
        String name = null;
        // The href always contains the question mark, even with no parameters, e.g. request? for a
        // null table.
        String href = target + '?';

        if (parameters == null) {
            return href;
        }
        for (Enumeration names = parameters.keys(); names.hasMoreElements(); ) {
            name = (String) names.nextElement();
            href += "&amp;" + name + '=' + parameters.get(name);
        }
        return href;
    }

    /**
     * Fetches the user's saved workflow filter from the request manager bean, fills in tenant and
     * time window, and stores it in the session.
     */
    private WorkflowQuery getWorkflowQuery(HttpServletRequest req) throws ApplicationException {
        // Starts as an empty query; it is replaced by the bean's query on success, and every
        // failure throws instead of returning it.
        WorkflowQuery workflowQuery = new WorkflowQuery();
        RequestManager reqManager = null;
        try {
            HttpSession session = req.getSession(false);
            UserAuthInfo userAuthInfo = getUserAuthInfo(req);
            // The bean is created from its home looked up by name and released in the finally
            // block.
            RequestManagerHome reqHome = (RequestManagerHome) EJBFactory
                    .getHome("enroleejb.RequestManagerHome", RequestManagerHome.class);

            reqManager = reqHome.create();

            Subject subject = (Subject) session.getAttribute("subject");
            // The signed authentication token is taken from the session subject and passed to the
            // bean to identify the user.
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            workflowQuery = reqManager.getWorkflowQuery(signedToken);
            // The tenant DN from the user's auth info is set on the query so searches built from
            // it carry the tenant.
            workflowQuery.setTenantDN(userAuthInfo.getTenantDN());

            /*
             * Compute the start and end time of the selected interval
             * based on the client's current date.
             */
            int timeIntervalType = workflowQuery.getTimeIntervalType();
            Calendar startCalendar = null;
            Calendar endCalendar = null;
            // Interval boundaries are computed from the date ClientDateFormatter derives from the
            // current time and the request; interval types other than the three below keep the
            // query's own start and end.
            Date clientDate = ClientDateFormatter.getClientDate(new Date(), req);
            if (timeIntervalType == WorkflowQuery.THISMONTH) {
                startCalendar = Calendar.getInstance();
                startCalendar.setTime(clientDate);
                endCalendar = Calendar.getInstance();
                endCalendar.setTime(clientDate);

                // THISMONTH starts at day 1, 00:00:00 of the client's month.
                startCalendar.set(Calendar.DATE, 1);
                startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCalendar.set(Calendar.MINUTE, 0);
                startCalendar.set(Calendar.SECOND, 0);
                Date startDate = startCalendar.getTime();

                // The end is set to the day after the month's last day, which the lenient Calendar
                // rolls over: in a 30-day month day 31 becomes day 1 of the next month at
                // 00:00:00.
                endCalendar.set(Calendar.DATE, (endCalendar
                        .getActualMaximum(Calendar.DATE) + 1));
                endCalendar.set(Calendar.HOUR_OF_DAY, 0);
                endCalendar.set(Calendar.MINUTE, 0);
                endCalendar.set(Calendar.SECOND, 0);
                Date endDate = endCalendar.getTime();

                workflowQuery.setTimeStart(startDate);
                workflowQuery.setTimeEnd(endDate);
            } else if (timeIntervalType == WorkflowQuery.TODAY) {
                // TODAY runs from 00:00:00 of the client's date to 00:00:00 of the next day; on a
                // month's last day, DATE + 1 rolls into day 1 of the next month.
                startCalendar = Calendar.getInstance();
                startCalendar.setTime(clientDate);
                endCalendar = Calendar.getInstance();
                endCalendar.setTime(clientDate);

                //set time to morning of day
                startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCalendar.set(Calendar.MINUTE, 0);
                startCalendar.set(Calendar.SECOND, 0);
                Date startDate = startCalendar.getTime();

                //set end time to next days morning
                endCalendar.set(Calendar.DATE, (endCalendar.get(Calendar.DATE) + 1));
                endCalendar.set(Calendar.HOUR_OF_DAY, 0);
                endCalendar.set(Calendar.MINUTE, 0);
                endCalendar.set(Calendar.SECOND, 0);
                Date endDate = endCalendar.getTime();

                workflowQuery.setTimeStart(startDate);
                workflowQuery.setTimeEnd(endDate);

            } else if (timeIntervalType == WorkflowQuery.THISWEEK) {
                // THISWEEK steps back DAY_OF_WEEK minus 1 days, with Sunday as 1: on day 10 with
                // DAY_OF_WEEK 4 the start is day 7 and the end day 14; results below 1 roll back
                // into the previous month.
                startCalendar = Calendar.getInstance();
                startCalendar.setTime(clientDate);
                endCalendar = Calendar.getInstance();
                endCalendar.setTime(clientDate);

                // set current day to first day of week and reset time
                startCalendar.set(Calendar.DAY_OF_MONTH,
                        (startCalendar.get(Calendar.DAY_OF_MONTH)
                        - startCalendar.get(Calendar.DAY_OF_WEEK) + 1));
                startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCalendar.set(Calendar.MINUTE, 0);
                startCalendar.set(Calendar.SECOND, 0);
                Date startDate = startCalendar.getTime();

                //set current day to first day of next week and reset time
                endCalendar.set(Calendar.DAY_OF_MONTH,
                        (endCalendar.get(Calendar.DAY_OF_MONTH)
                        - endCalendar.get(Calendar.DAY_OF_WEEK) + 8));
                endCalendar.set(Calendar.HOUR_OF_DAY, 0);
                endCalendar.set(Calendar.MINUTE, 0);
                endCalendar.set(Calendar.SECOND, 0);
                Date endDate = endCalendar.getTime();

                workflowQuery.setTimeStart(startDate);
                workflowQuery.setTimeEnd(endDate);

            }

            // Stored for executeProcessSearch and createProcessList, which read it from the
            // session later in the same request.
            SessionBinder.setAttribute(session, WORKFLOW_QUERY, workflowQuery);

        } catch (NamingException e) {
            // Lookup, creation, processing and remote failures are each converted to
            // ApplicationException, which service turns into the error page.
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getWorkflowQuery", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (CreateException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getWorkflowQuery", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (AppProcessingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getWorkflowQuery", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (RemoteException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getWorkflowQuery", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } finally {
            // Removal failures are only traced, so they neither replace the returned query nor
            // hide an exception already thrown.
            try {
                if (reqManager != null) {
                    reqManager.remove();
                }
            } catch (RemoveException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getWorkflowQuery", e);
            } catch (RemoteException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getWorkflowQuery", e);
            }

        }
        return workflowQuery;
    }

    /**
     * URL-encodes a value as UTF-8, so for example a space becomes + and a slash becomes %2F.
     */
    private static String encodeUrlValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this fallback to an empty string is not
            // reached in practice.
            return "";
        }
    }

    /**
     * Stores the process type filter: a non-blank Selection parameter other than the text null
     * wins, then the stored value, then ALL.
     */
    private void setProcessTypeInSession(HttpServletRequest req) {
        HttpSession session = req.getSession(false);

        // Set the process type in session
        String typeSelection = req.getParameter(TYPE_SELECTION);
        String strSelection = (String) session.getAttribute(PROCESSTYPE_SELECTION);
        if ((typeSelection != null) && (typeSelection.trim().length() > 0)
                && !typeSelection.equals(NULL)) {
            strSelection = typeSelection;
        }
        if (strSelection == null) {
            strSelection = ALL;
        }
        // The choice is written back on every call, so after this the session always holds a
        // non-null type for getProcesses and the drop-down.
        SessionBinder.setAttribute(session, PROCESSTYPE_SELECTION, strSelection);
    }
}
