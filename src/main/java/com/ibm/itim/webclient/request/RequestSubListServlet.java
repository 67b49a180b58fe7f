/*
 * Builds the "Request Sub-List" page: a paged table of pending workflow assignments narrowed by
 * the designId request parameter, with lock, unlock, forward and cancel buttons above it. service
 * checks for a live session, asks createRequestSubListScreen for the page as XML, and either
 * renders it through toHtml or forwards to the main To Do list. createRequestSubListScreen writes
 * the page by appending tag opens and closes in strict nesting order (page, head, body, list,
 * listHeader, listBody, rows, paging links), and it calls getAssignments to fetch the rows.
 * Several session attributes tie this page to other requests: sortDestination and firstSortBy are
 * written here, while searchConstraints, workOwnerDN and the multi-select state for abortProcessCB
 * are read or cleared.
 */
package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.organization.SearchConstraints;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.ClientDateFormatter;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.webclient.util.UnicodeUtil;
import com.ibm.itim.workflow.model.Assignment;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Relies on inherited helpers such as setUTF8ContentType, getLocale, toHtml, isSystemAdmin,
 * getUserDN and the escape methods, none of which are defined in this class.
 */
public class RequestSubListServlet extends ListRenderingServlet {

    public static final String REQUEST_SUBLIST_SEARCH_RESULTS = "REQUEST_SUBLIST_SEARCH_RESULTS";

    // Should match the name parameter on the <page> tag in createRequestSubListScreen()
    private static final String PAGE_NAME = "Request Sub-List";

    /**
     * Key into the "Labels" bundle for the instruction text shown in the page's cue.
     */
    private static final String REQUEST_SUBLIST_CUE = "reqSubListCue";

    /**
     * Key into the "Labels" bundle for the alt text of each row's view-details link.
     */
    private static final String REQUEST_DETAILS = "requestDetails";

    private static final String CLASS_NAME = RequestSubListServlet.class
            .getName();

    /**
     * Receives full exception traces at DEBUG_MIN, while messageLogger records only the message ID
     * and tokens of the same errors.
     */
    private static final PDLogger traceLogger = JLogUtil
            .getTraceLogger(RequestSubListServlet.class);

    private static final SystemLog messageLogger = SystemLog.getInstance();

    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        setUTF8ContentType(res);
        HttpSession session = req.getSession(false);
        Locale locale = getLocale(req);

        // getSession(false) returns null rather than creating a session, so an expired session
        // leads to the logon page with a localized timeout message instead of an empty new
        // session.
        if (session == null) {
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
            String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
            req.setAttribute("message", message);
            getServletContext().getRequestDispatcher("/logon").forward(req,
                    res);
            return;
        }

        try {
            //Check number of assignments; if 0, forward to To Do list
            String content = createRequestSubListScreen(req);

            // An empty string comes back only when the assignment query found nothing, for example
            // after the last item was acted on, so the user lands on the full To Do list.
            if (content.length() == 0) {
                getServletContext().getRequestDispatcher(
                        "/request?Tab=ToDo&Page=").forward(req, res);
            } else {
                Map params = new HashMap();
                params.put("use_list", "oldlist");
                toHtml(content, params, req, res);
            }
        } catch (ApplicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
            messageLogger.logError(CLASS_NAME, "service", e.getMessageId(), e
                    .getTokens());
            req.setAttribute("messageId", e.getMessageId());
            req.setAttribute("tokens", e.getTokens());
            getServletContext().getRequestDispatcher(
                    "/request?Tab=ToDo&Page=").forward(req, res);
        }

    }

    /**
     * Returns the complete page XML, or "" when there are no assignments. Tags must be closed in
     * the reverse order they were opened, because the XML is written as flat text and never
     * checked as a tree.
     */
    private String createRequestSubListScreen(HttpServletRequest req)
            throws ApplicationException, ServletException, IOException {

        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        HttpSession session = req.getSession(false);
        StringBuffer xml = new StringBuffer("");
        Tag page = new Tag("page");
        page.addAttribute("name", PAGE_NAME);
        xml.append(page.open());
        Tag head = new Tag("head");
        xml.append(head.open());
        
        // path info: base path plus the final "To Do List" element
        String pathText = UIContext.getPathBase(req);
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());
        Tag path = new Tag("path", pathText);
        xml.append(path.toString());
        Tag pathFinal = new Tag("finalPath", labels.getMessage("toDoList"));
        xml.append(pathFinal.toString());
        xml.append(pathInfo.close());
        
        xml.append(head.close());
        Tag body = new Tag("body");
        xml.append(body.open());
        Tag cue = new Tag("cue");
        xml.append(cue.open());
        Tag text = new Tag("text", labels.getMessage(REQUEST_SUBLIST_CUE));
        xml.append(text.toString());
        xml.append(cue.close());

        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "TODO_DETAIL_LIST"));
        
        Tag list = new Tag("list");
        xml.append(list.open());
        Tag listHeader = new Tag("listHeader");
        listHeader.addAttribute("noAbort", "true");
        xml.append(listHeader.open());
        // The raw designId value goes into the hidden field and the assignment query, and the
        // URL-encoded copy goes into links back to this page.
        String designIds = req.getParameter("designId");
        String encodedDesignIds = designIds == null ? null : URLEncoder
                .encode(designIds, "UTF-8");
        StringBuffer urlBuffer = new StringBuffer("reqsublist");
        urlBuffer.append("?");
        urlBuffer.append("designId");
        urlBuffer.append("=");
        urlBuffer.append(encodedDesignIds);
        String destinationURL = urlBuffer.toString();
        String pageNo = req.getParameter("Page");
        // A missing or blank Page parameter means page 1. Parsing and reformatting normalizes the
        // value, so " 03 " becomes "3", while a non-numeric value makes parseInt throw
        // NumberFormatException, which service does not catch.
        if (pageNo == null || pageNo.trim().length() == 0)
            pageNo = "1";
        pageNo = Integer.toString(Integer.parseInt(pageNo.trim()));
        // Add lock button
        String lockWorkItemsAlt = labels.getMessage("lockToDoItems");
        // Produces a JavaScript link that submits the 'body' form to request_lock_unlock_delegate
        // with the action "lock"; for page 2 the result is
        // javascript:submitRequestAction(document.forms['body'],'request_lock_unlock_delegate?Page=2','lock');
        urlBuffer = new StringBuffer(
                "javascript:submitRequestAction(document.forms['body'],");
        urlBuffer.append("'");
        urlBuffer.append("request_lock_unlock_delegate");
        urlBuffer.append("?");
        urlBuffer.append("Page");
        urlBuffer.append("=");
        urlBuffer.append(pageNo);
        urlBuffer.append("','");
        urlBuffer.append("lock");
        urlBuffer.append("');");
        String lockURL = urlBuffer.toString();
        Button lockButton = new Button(lockURL, lockWorkItemsAlt, "buttonlock");
        xml.append(lockButton.toString());
        // Add unlock button
        String unlockWorkItemsAlt = labels.getMessage("unlockToDoItems");
        urlBuffer = new StringBuffer(
                "javascript:submitRequestAction(document.forms['body'],");
        urlBuffer.append("'");
        urlBuffer.append("request_lock_unlock_delegate");
        urlBuffer.append("?");
        urlBuffer.append("Page");
        urlBuffer.append("=");
        urlBuffer.append(pageNo);
        urlBuffer.append("','");
        urlBuffer.append("unlock");
        urlBuffer.append("');");
        String unlockURL = urlBuffer.toString();
        Button unlockButton = new Button(unlockURL, unlockWorkItemsAlt,
                "buttonunlock");
        xml.append(unlockButton.toString());
        // Add forward button
        String forwardWorkItemsAlt = labels.getMessage("forwardToDoItems");
        // The forward action carries a cancel_url back to this sub-list. The URL is encoded so
        // that its own '?' and '=' do not split the outer query, turning reqsublist?designId=x
        // into reqsublist%3FdesignId%3Dx. The separator is written as &amp; because the link is
        // embedded in XML.
        urlBuffer = new StringBuffer(
                "javascript:submitRequestAction(document.forms['body'],");
        urlBuffer.append("'");
        urlBuffer.append("request_lock_unlock_delegate");
        urlBuffer.append("?");
        urlBuffer.append("cancel_url");
        urlBuffer.append("=");
        urlBuffer.append(URLEncoder.encode(destinationURL, "UTF-8"));
        urlBuffer.append("&amp;");
        urlBuffer.append("Page");
        urlBuffer.append("=");
        urlBuffer.append(pageNo);
        urlBuffer.append("','");
        urlBuffer.append("selectperson");
        urlBuffer.append("');");
        String forwardURL = urlBuffer.toString();
        Button forwardButton = new Button(forwardURL, forwardWorkItemsAlt,
                "buttonforward");
        xml.append(forwardButton.toString());

        // Add cancel button
        String cancelAlt = labels.getMessage("cancelAlt");
        // Unlike the other buttons, cancel is a plain link back to the To Do tab, passed "post" as
        // its fourth argument, and it submits no selected items.
        urlBuffer = new StringBuffer("request");
        urlBuffer.append("?");
        urlBuffer.append("Tab");
        urlBuffer.append("=");
        urlBuffer.append("ToDo");
        String cancelURL = urlBuffer.toString();
        Button cancelButton = new Button(cancelURL, cancelAlt, "buttoncancel",
                "post");
        xml.append(cancelButton.toString());
        // Set up to-do list table header
        SessionBinder.setAttribute(session, "sortDestination", destinationURL);
        SessionBinder.setAttribute(session, "firstSortBy", "TIME_DUE"); // default initial sort is 'Due'
        // The two unlabeled headers sit over each row's checkbox and view-details cells, so the
        // header keeps seven columns aligned with the seven cells written per row.
        Tag colHeader = new Tag("colHeader");
        xml.append(colHeader.toString());
        colHeader = new Tag("colHeader");
        xml.append(colHeader.toString());
        String lockLabel = labels.getMessage("locked");
        colHeader = new Tag("colHeader", lockLabel);
        colHeader.addAttribute("name", "LOCKED");
        colHeader.addAttribute("sort", "text");
        xml.append(colHeader.toString());
        String activityLabel = labels.getMessage("activity");
        colHeader = new Tag("colHeader", activityLabel);
        colHeader.addAttribute("name", "ACTIVITY");
        colHeader.addAttribute("sort", "text");
        xml.append(colHeader.toString());
        String timeDueLabel = labels.getMessage("timeDue");
        colHeader = new Tag("colHeader", timeDueLabel);
        colHeader.addAttribute("name", "TIME_DUE");
        colHeader.addAttribute("sort", "date");
        xml.append(colHeader.toString());
        String requestedForLabel = labels.getMessage("requestedFor");
        colHeader = new Tag("colHeader", requestedForLabel);
        colHeader.addAttribute("name", "REQUESTEE_NAME");
        colHeader.addAttribute("sort", "text");
        xml.append(colHeader.toString());
        String subjectLabel = labels.getMessage("subject");
        colHeader = new Tag("colHeader", subjectLabel);
        colHeader.addAttribute("name", "SUBJECT");
        colHeader.addAttribute("sort", "text");
        xml.append(colHeader.toString());
        xml.append(listHeader.close());
        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());
        // Hidden field holding the localized message for submitting with no checkbox checked.
        Input hiddenField = new Input("hidden", "checkboxMessage", messages
                .getMessage("nochxboxchecked"));
        xml.append(hiddenField.toString());
        //initialize for MultiSelectUtility class
        MultiSelectUtility.addCurrentPageSelection(req, "abortProcessCB");
        int currPage = -1;
        int multiSelectPageNo = 1;
        String abortPageNo = req.getParameter("Page");
        // A Page parameter marks paging within the list, so it becomes both the query page and the
        // multi-select page number. Without it, currPage stays -1 and the stored selections for
        // abortProcessCB are cleared, so each fresh entry starts with nothing checked.
        if (abortPageNo != null && abortPageNo.trim().length() > 0) {
            currPage = Integer.parseInt(abortPageNo);
            multiSelectPageNo = currPage;
        } else {
            MultiSelectUtility.removeFromSession(req, "abortProcessCB");
            //initialize multiSelectJS
            session.removeAttribute("Multi-Select-TableabortProcessCB");
        }
        Input multiSelect = new Input("hidden", "multiSelectPageNo",
                Integer.toString(multiSelectPageNo));
        xml.append(multiSelect.toString());
        Input designIdHidden = new Input("hidden", "designId", designIds);
        xml.append(designIdHidden.toString());

        // Add a line item for each pending assignment
        Hashtable params = new Hashtable();
        // Administrators and the current owner's DN together decide below which checkboxes are
        // disabled and which lock icon is shown.
        boolean isSystemAdmin = isSystemAdmin(req);
        RequestUtil requestUtil = new RequestUtil();
        DistinguishedName participant = requestUtil.getOwner(req);

        // The selection may be null. It is copied into a collection so that each row can test
        // membership by assignment ID.
        String[] currentPageSelectionArray = MultiSelectUtility
                .getCurrentPageSelection(req, "abortProcessCB", currPage);
        Collection currentPageSelection = new Vector();
        if (currentPageSelectionArray != null) {
            for (int i = 0; i < currentPageSelectionArray.length; i++) {
                currentPageSelection.add(currentPageSelectionArray[i]);
            }
        }

        Collection processes = getAssignments(req, designIds, currPage);
        // Returning here abandons the partly built XML with its tags still open; service treats ""
        // as the signal to forward.
        if (processes.size() == 0) {
            // no assignments left; the caller forwards to the main To Do list
            return "";
        }
        Iterator it = processes.iterator();

        while (it.hasNext()) {
            Assignment assignment = (Assignment) it.next();

            Tag row = new Tag("row");
            xml.append(row.open());

            String wfProcessId = Long.toString(assignment.getProcessId());
            String assignmentId = Long.toString(assignment.getId());

            // column 0 -- checkbox
            DistinguishedName lockOwner = assignment.getLockOwner();
            boolean isLocked = assignment.isLocked();
            Tag input = new Tag("input");
            input.addAttribute("type", "checkbox");
            input.addAttribute("name", "abortProcessCB");
            // Non-administrators can tick a locked item only when they hold the lock; for example,
            // an item locked by another user, or locked with no recorded owner, is disabled.
            // Unlocked items and all items seen by an administrator stay enabled.
            if (!isSystemAdmin && isLocked) {
                // disable check box unless the item is locked by the current participant
                if (lockOwner == null || !participant.equals(lockOwner)) {
                    input.addAttribute("disabled", "true");
                }
            }
            input.addAttribute("value", assignmentId);
            if (currentPageSelection.contains(assignmentId)) {
                input.addAttribute("checked", "true");
            }
            Tag action = new Tag("action", input);
            xml.append(action.toString());

            // column 1 -- view details action
            Tag cell0 = new Tag("viewAction");
            xml.append(cell0.open());

            // The params table is reused for every row, and each pass overwrites the same keys, so
            // in practice only ProcessID differs between rows' links.
            String tab = req.getParameter("Tab");
            if (tab == null) { //force to init
                tab = "ToDo";
            }

            String oldPage = req.getParameter("Page");
            if (oldPage != null) {
                params.put("oldPage", oldPage);
            } else {
                params.put("oldPage", "1");
            }
            // OldTab is URL-encoded because constructHref appends values exactly as given.
            params.put("OldTab", URLEncoder.encode(tab, "UTF-8"));
            params.put("Tab", "General");
            params.put("ProcessID", wfProcessId);
            // Change cancel URL to return to sub-list
            urlBuffer = new StringBuffer("reqsublist");
            urlBuffer.append("?");
            urlBuffer.append("designId");
            urlBuffer.append("=");
            urlBuffer.append(encodedDesignIds);
            params.put("cancel_url", urlBuffer.toString());
            // Produces reqdetail?&amp;...; the order of the parameters follows Hashtable key
            // enumeration and is not fixed.
            String detailURL = constructHref(req, "reqdetail", params);

            Tag urlTag = new Tag("url", detailURL);
            xml.append(urlTag.toString());
            Tag alt = new Tag("alt", labels.getMessage(REQUEST_DETAILS));
            xml.append(alt.toString());

            xml.append(cell0.close());

            // column 2 -- lock/unlock icon
            Tag imageIcon = null;
            Tag img = null;
            Tag url = null;

            // An icon is emitted only when a lock owner is known. A locked item with a null owner
            // appends nothing for this column, while an unlocked item gets an empty cell.
            if (isLocked) {

                if (lockOwner != null) {
                    Subject subject = (Subject) session.getAttribute("subject");
                    // The name stays "" if the lookup fails, and the error is only logged. It is
                    // escaped for Unicode and single quotes because it is placed inside a quoted
                    // JavaScript alert string.
                    String personName = "";
                    try {
                        personName = requestUtil.getPersonName(subject,
                                lockOwner);
                        personName = UnicodeUtil.escapeUnicode(personName);
                        personName = escapeSingleQuote(personName);
                    } catch (ApplicationException e) {
                        messageLogger.logError(CLASS_NAME,
                                "createRequestSubListScreen", e.getMessageId(),
                                e.getTokens());
                        traceLogger
                                .exception(Level.DEBUG_MIN, CLASS_NAME,
                                        "createRequestSubListScreen", e);
                    }

                    // Items locked by the viewer show lock_16 with an "own this item" alert; items
                    // locked by anyone else show lock_user_16 with an alert naming that owner.
                    if (participant.equals(lockOwner)) {
                        imageIcon = new Tag("columnIcon");
                        xml.append(imageIcon.open());
                        img = new Tag("image", "lock_16");
                        xml.append(img.toString());
                        url = new Tag("url");
                        String message = labels.getMessage("ownThisItems");
                        xml.append(url.open() + "javascript:alert('"
                                + escapeUnicodeInJS(message) + "');"
                                + url.close());
                        xml.append(imageIcon.close());
                    } else {
                        imageIcon = new Tag("columnIcon");
                        xml.append(imageIcon.open());
                        img = new Tag("image", "lock_user_16");
                        xml.append(img.toString());
                        url = new Tag("url");
                        String message = labels.getMessage("thisItemOwnedBy")
                                + personName;
                        xml.append(url.open() + "javascript:alert('"
                                + escapeUnicodeInJS(message) + "');"
                                + url.close());
                        xml.append(imageIcon.close());
                    }
                }
            } else {
                Tag locked = new Tag("data", "");
                xml.append(locked.toString());
            }

            // column 3 -- activity
            Tag activity = new Tag("data", labels.getMessage(assignment
                    .getActivityDesignId()));
            xml.append(activity.toString());

            // column 4 -- time due column
            Date date = assignment.getDueDate();
            // The visible text is a client-formatted date, and msecs carries the raw epoch
            // milliseconds so that the "date" sort on TIME_DUE compares numbers rather than
            // formatted strings. A missing due date gives an empty cell.
            if (date != null) {
                Tag cell1 = new Tag("data", ClientDateFormatter.getClientDate(
                        "MS", date, req));
                cell1.addAttribute("msecs", "" + date.getTime());
                xml.append(cell1.toString());
            } else {
                Tag cell1 = new Tag("data", "");
                xml.append(cell1.toString());
            }

            // column 5 -- requested for name
            String todoRequestedFor = assignment.getRequestee();
            // Non-blank requestee names are wrapped in CDATA so that characters such as '<' or '&'
            // cannot break the page XML. Whitespace-only names pass through unchanged, and null
            // becomes "".
            if (todoRequestedFor != null
                    && todoRequestedFor.trim().length() != 0) {
                todoRequestedFor = "<![CDATA[" + todoRequestedFor + "]]>";
            } else if (todoRequestedFor == null) {
                todoRequestedFor = "";
            }
            Tag cell4 = new Tag("data", todoRequestedFor);
            xml.append(cell4.toString());

            //Column 6 --- subject
            String todoSubject = assignment.getSubject();

            if (todoSubject != null && todoSubject.trim().length() != 0) {
                todoSubject = "<![CDATA[" + todoSubject + "]]>";
            } else if (todoSubject == null) {
                todoSubject = "";
            }
            Tag cell5 = new Tag("data", todoSubject);
            xml.append(cell5.toString());

            xml.append(row.close());

        }

        xml.append(listBody.close());

        // Get number of pages
        int pages = 1;

        // Falls back to a single page if the count cannot be obtained; the error is logged and the
        // list still renders.
        try {
            pages = requestUtil.getPageCount(req);
        } catch (ApplicationException e) {
            messageLogger.logError(CLASS_NAME, "createRequestSubListScreen", e
                    .getMessageId(), e.getTokens());
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "createRequestSubListScreen", e);
        }

        // Paging links must be appended after listBody is closed and before list is closed, so
        // they sit inside the list element.
        PageLink pageLink = new PageLink(req, pages, "reqsublist");
        pageLink.append(xml);
        xml.append(list.close());
        xml.append(body.close());
        xml.append(page.close());

        return xml.toString();
    }

    /**
     * Builds a link to the target page with the given parameters appended.
     * 
     * @param req
     *            current request
     * @param target
     *            page to link to
     * @param parameters
     *            parameters to append; if null, only the target and '?' are
     *            returned
     * @return the constructed href
     */
    protected String constructHref(HttpServletRequest req, String target,
            Hashtable parameters) {
        // Every parameter is prefixed with &amp;, including the first, so a call with
        // {Tab=General} yields "reqdetail?&amp;Tab=General". Values are not encoded here, so
        // callers must encode them beforehand.
        String href = target + '?';

        if (parameters == null) {
            return href;
        }

        for (Enumeration names = parameters.keys(); names.hasMoreElements();) {

            String name = (String) names.nextElement();
            href = href + "&amp;" + name + '=' + parameters.get(name);

        }

        return href;
    }

    /**
     * Loads one page of assignments for the given design IDs, using the sort constraints stored in
     * the session or, when there are none, new constraints sorted by TIME_DUE.
     */
    private Collection getAssignments(HttpServletRequest req, String designIds,
            int page) throws ApplicationException {

        Locale loc = getLocale(req);
        HttpSession session = req.getSession(false);
        SearchConstraints constraints = (SearchConstraints) session
                .getAttribute("searchConstraints");
        if (constraints == null) {
            constraints = new SearchConstraints();
            constraints.setSortAttribute("TIME_DUE"); // default initial sort is 'Due'
        }

        String userDN = null;
        int systemRoleCategory = getSystemRoleCategory(req);

        // category 3 may view another owner's To Do list
        if (systemRoleCategory != 3) {
            userDN = getUserDN(req);
        } else {
            if (userDN == null) {
                userDN = (String) session.getAttribute("workOwnerDN");
                if (userDN == null) {
                    userDN = getUserDN(req); // use admin's To Do list
                }
            }
        }

        // page is passed through unchanged, including -1 when the request had no Page parameter.
        return new RequestUtil().getAssignments(req, constraints, userDN, loc, designIds,page);
    }

}
