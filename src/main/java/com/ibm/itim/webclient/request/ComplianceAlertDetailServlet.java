/*
 * Renders a pop-up page that lists the compliance issues of one assignment and lets the user pick
 * issues by checkbox. service first forwards elsewhere when the session is gone, when the first
 * issue is disallowed, or when the viewAccount command is sent; otherwise it builds an XML page
 * description and passes it to toHtml. Issues and the account come from the provisioning policy
 * EJB, and labels for supporting data come from the form EJB. The session carries shared state:
 * getComplianceIssues saves the assignment id that later steps fall back on. Each render also
 * stores the done URL and two parallel lists that the checkbox values index into.
 */
package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.formViewer.Form;
import com.ibm.itim.apps.ejb.formViewer.FormHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManager;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManagerHome;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.ComplianceIssue;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>
 * ITIM web client servlet, which generates the HTML and Javascript
 * required to present the user with a way to view the
 * ComplianceAlertDetail</p>
 * <p>
 * The method invokes the ProvisioningPolicy EJB to get ComplianceIssue
 * objects.</p>
 * 
 */
public class ComplianceAlertDetailServlet extends ListRenderingServlet {

    /**
     * Resource Keys for ComplianceAlertDetail
     */
    private static final String COMPLIANCE_ALERT_DETAIL_PATH = "complianceAlertDetailPath"; //$NON-NLS-1$ 
    private static final String COMPLIANCE_ALERT_DETAIL_CUE = "complianceAlertDetailCue"; //$NON-NLS-1$ 
    private static final String ATTRIBUTE = "complianceAttribute"; //$NON-NLS-1$ 
    private static final String OLD_VALUE = "oldValue"; //$NON-NLS-1$ 
    private static final String NEW_VALUE = "newValue"; //$NON-NLS-1$ 
    /**
     * Used only as the value of the command parameter, not as a label key: the footnote link sends
     * it, and service forwards to the request data view when it comes back.
     */
    private static final String VIEW_ACCOUNT = "viewAccount"; //$NON-NLS-1$ 

    /** Request Parameter/Session Attribute Names Misc Keys */
    public static final String COMPLIANCE_ISSUE_CB = "complianceIssueCB"; //$NON-NLS-1$ 
    /**
     * Name of every row checkbox; each checked value is a row index into the lists stored under
     * INDEXED_COMPLIANCE_ISSUES and INDEXED_COMPLIANCE_ISSUE_DNS.
     */
    public static final String COMPLIANCE_ACCOUNT = "complianceAccount"; //$NON-NLS-1$ 
    public static final String COMPLIANCE_ISSUES = "complianceIssues"; //$NON-NLS-1$ 
    /**
     * Session key for the done link, kept so a later render without a designId can reuse it.
     */
    public static final String DONE_URL = "complianceIssuesDoneUrl"; //$NON-NLS-1$ 
    /**
     * Session key for the single-value change operations, one per rendered row and in row order.
     */
    public static final String INDEXED_COMPLIANCE_ISSUES = "indexedComplianceIssues"; //$NON-NLS-1$ 
    /**
     * Session key for the distinguished names of the issues behind each row, aligned index for
     * index with the indexed change operations.
     */
    public static final String INDEXED_COMPLIANCE_ISSUE_DNS = "indexedComplianceIssueDNs"; //$NON-NLS-1$ 
    public static final String COMPLIANCE_ISSUES_URL = "complianceIssuesURL"; //$NON-NLS-1$ 

    /*
     * The javascript fragments wrapped around a URL to submit the 'body' form
     * through submitAction.
     */
    private static final String JS_PREFIX = "javascript:submitAction(document.forms['body'],'"; //$NON-NLS-1$ 
    /**
     * Closes the quoted URL argument and the call, so any URL placed between JS_PREFIX and
     * JS_POSTFIX ends up as the single string argument of submitAction.
     */
    private static final String JS_POSTFIX = "');"; //$NON-NLS-1$ 

    /**
     * The string that closes the pop-up window.
     */
    private static final String CLOSE_URL = "javascript:window.close()"; //$NON-NLS-1$ 

    /** This class full name **/
    private static final String CLASS_NAME = (ComplianceAlertDetailServlet.complianceAlertDetailServletClass == null
            ? (ComplianceAlertDetailServlet.complianceAlertDetailServletClass = ComplianceAlertDetailServlet
                    .loadClass("com.ibm.itim.webclient.request.ComplianceAlertDetailServlet")) //$NON-NLS-1$ 
            : ComplianceAlertDetailServlet.complianceAlertDetailServletClass).getName();

    /** Trace log **/
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    /** Message log **/
    private static final SystemLog messageLogger = SystemLog.getInstance();

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // Set before any forward or write, so the pop-up pages are sent with UTF-8 content type.
        setUTF8ContentType(res);

        // getSession(false) creates no new session; a missing one means the user's session has
        // ended, so the timeout page is shown instead.
        HttpSession session = req.getSession(false);
        if (session == null) {
            getServletContext().getRequestDispatcher("/popUpSessionTimedOut.jsp").forward(req, res); //$NON-NLS-1$ 
            return;
        }

        // Starts as an empty list so that a failed lookup still reaches the rendering step, which
        // then shows no rows, only the error message.
        List complianceIssues = new ArrayList();
        Locale locale = getLocale(req);
        String message = ""; //$NON-NLS-1$ 

        try {
            // Besides returning the issues, this call saves the assignment id in the session once
            // the lookup succeeds. The screen builder depends on that saved value when the request
            // lacks the parameter.
            complianceIssues = getComplianceIssues(req);
        } catch (ApplicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e); //$NON-NLS-1$ 
            // The failure is logged and turned into a localized message from the tmsMessages
            // bundle instead of an error page; the message later goes into a hidden input.
            messageLogger.logError(CLASS_NAME, "service", e.getMessageId(), e.getTokens()); //$NON-NLS-1$ 
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages"); //$NON-NLS-1$ 
            message = i18NMessage.getMessage(e.getMessageId(), e.getTokens());
        }

        // Marks the page as a page without menus
        req.setAttribute("no_menus_page", "true"); //$NON-NLS-1$ //$NON-NLS-2$ 

        String command = req.getParameter("command"); //$NON-NLS-1$ 

        // If the first compliance issue is disallowed, show the request data
        // directly; closing it closes the pop-up window.
        if (!complianceIssues.isEmpty() && ((ComplianceIssue) complianceIssues.iterator().next()).isDisallowed()) { 
            // Only the first issue is checked for isDisallowed; the remaining issues do not affect
            // this branch.
            session.setAttribute("approvalData", CLOSE_URL); //$NON-NLS-1$ 
            getServletContext().getRequestDispatcher("/request_view_data").forward(req, res); //$NON-NLS-1$ 
            return;
        }
        String assignmentId;
        if ((command != null) && command.equals(VIEW_ACCOUNT)) {
            // Show the request data; cancelling returns to this detail page.
            assignmentId = req.getParameter("assignmentId"); //$NON-NLS-1$ 

            // Built from the raw request parameter; with assignmentId 42 the cancel URL is
            // compliance_alert_detail?assignmentId=42, which reloads this page.
            String cancelUrl = new StringBuffer().append("compliance_alert_detail?assignmentId=").append(assignmentId) //$NON-NLS-1$ 
                    .toString();

            req.setAttribute(COMPLIANCE_ISSUES_URL, "compliance_alert_detail"); //$NON-NLS-1$ 
            session.setAttribute("approvalData", cancelUrl); //$NON-NLS-1$ 
            getServletContext().getRequestDispatcher("/request_view_data").forward(req, res); //$NON-NLS-1$ 
            return;
        }

        // Remember the compliance issues in the session
        SessionBinder.setAttribute(session, COMPLIANCE_ISSUES, complianceIssues);

        // Must run after getComplianceIssues, because the screen reads the assignment id back from
        // the session when the request does not carry it.
        String content = createComplianceAlertDetailScreen(req, complianceIssues, message);

        toHtml(content, req, res);
    }

    /*
     * Construct the contents for the page
     */
    private String createComplianceAlertDetailScreen(HttpServletRequest req, List complianceIssues, String message)
            throws ServletException, IOException {
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels"); //$NON-NLS-1$ 
        HttpSession session = req.getSession(false);
        Tag tag;

        // The page is assembled as one XML string whose nesting follows the order of the appends:
        // page, then head with pathInfo, path and finalPath, then body with cue, help icon and
        // list. The list holds listHeader, with footNote, column headers and linkText, and then
        // listBody with the rows. Every open must be matched by its close in reverse order.
        StringBuffer xml = new StringBuffer(""); //$NON-NLS-1$ 
        Tag page = new Tag("page"); //$NON-NLS-1$ 
        xml.append(page.open());

        Tag head = new Tag("head"); //$NON-NLS-1$ 
        xml.append(head.open());

        // The breadcrumbs are built from two chunks: the path and the final path.
        // This is the first - the path
        String pathstring = labels.getMessage("toDoList"); //$NON-NLS-1$ 
        String pathText = Path.getPath(labels, UIContext.getPathBase(req), pathstring);
        Tag pathInfo = new Tag("pathInfo"); //$NON-NLS-1$ 
        // Sets the text direction of the breadcrumbs from the language direction of the Labels
        // bundle.
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels)); //$NON-NLS-1$ 
        xml.append(pathInfo.open());
        tag = new Tag("path", pathText); //$NON-NLS-1$ 
        xml.append(tag.toString());

        // Construct the start of the second chunk - the final path
        String complianceAlertDetailLabel = labels.getMessage(COMPLIANCE_ALERT_DETAIL_PATH);
        // Empty by default so that a failed account lookup still renders, with an empty user id
        // and empty old values.
        Map oldAttrValMap = new HashMap();
        Account account = null;

        try {
            account = getComplianceAccount(req);
            // getAttributeValueMap returns an empty map for a null account, so only exceptions
            // thrown by the EJB lookup reach the catch.
            oldAttrValMap = getAttributeValueMap(account);
        } catch (ApplicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createComplianceAlertDetailScreen", e); //$NON-NLS-1$ 
            messageLogger.logError(CLASS_NAME, "createComplianceAlertDetailScreen", e.getMessageId(), e.getTokens()); //$NON-NLS-1$ 
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages"); //$NON-NLS-1$ 
            // A message already produced by service has priority; this failure only supplies the
            // message when none exists yet.
            if ((message == null) || (message.length() == 0)) {
                message = i18NMessage.getMessage(e.getMessageId(), e.getTokens());
            }
        }

        // We need to get the user id value for showing in the second chunk of
        // breadcrumbs (the final path). 
        AttributeValue userIdAttrVal = (AttributeValue) oldAttrValMap.get("eruid"); //$NON-NLS-1$ 
        String userId = ""; //$NON-NLS-1$ 

        if (userIdAttrVal != null) {
            userId = userIdAttrVal.getString();
        }

        // Escaped because the user id is written as XML text inside the finalPath tag.
        String finalPathStr = TextUtility.escapeSpecialCharacters(userId);
        Tag pathFinal = new Tag("finalPath", complianceAlertDetailLabel + " " + finalPathStr); //$NON-NLS-1$ //$NON-NLS-2$ 
        xml.append(pathFinal.toString());

        // This is the end of the path parts needed for the breadcrumbs
        xml.append(pathInfo.close());

        xml.append(head.close());

        // Begin the body
        Tag body = new Tag("body"); //$NON-NLS-1$ 
        xml.append(body.open());

        Tag cue = new Tag("cue", labels.getMessage(COMPLIANCE_ALERT_DETAIL_CUE)); //$NON-NLS-1$ 
        xml.append(cue.toString());

        // Add help icon for this compliance alert page.
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req,
                "COMPLIANCE_ALERT_ISSUES")); //$NON-NLS-1$ 

        // BEGIN THE LIST DATA
        Tag list = new Tag("list"); //$NON-NLS-1$ 
        xml.append(list.open());

        // LIST HEADER
        Tag listHeader = new Tag("listHeader"); //$NON-NLS-1$ 
        listHeader.addAttribute("noAbort", "true"); //$NON-NLS-1$ //$NON-NLS-2$ 
        xml.append(listHeader.open());

        // Prepare to create the footnote - contains a link that allows user to view the request data.
        String designIds = req.getParameter("designId"); //$NON-NLS-1$ 

        String assignmentId = req.getParameter("assignmentId"); //$NON-NLS-1$ 
        if ((assignmentId == null) || (assignmentId.length() == 0)) {
            // Same fallback as in getComplianceIssues; the session value is the one that method
            // stored after its last successful lookup.
            assignmentId = (String) session.getAttribute("assignmentId"); //$NON-NLS-1$ 
        }

        StringBuffer urlBuffer;
        Tag viewRequestData;

        // Begin footNote
        Tag footNote = new Tag("footNote"); //$NON-NLS-1$ 
        xml.append(footNote.open());

        // Link to view the request data
        viewRequestData = new Tag("a"); //$NON-NLS-1$ 
        // With assignment id 42 the href becomes
        // javascript:submitAction(document.forms['body'],'compliance_alert_detail?assignmentId=42&amp;command=viewAccount');
        // the ampersand is written as an entity because the URL sits inside an XML attribute.
        urlBuffer = new StringBuffer(JS_PREFIX);
        urlBuffer.append("compliance_alert_detail"); //$NON-NLS-1$ 
        urlBuffer.append("?"); //$NON-NLS-1$ 
        urlBuffer.append("assignmentId"); //$NON-NLS-1$ 
        urlBuffer.append("="); //$NON-NLS-1$ 
        urlBuffer.append(assignmentId);
        urlBuffer.append("&amp;"); //$NON-NLS-1$ 
        urlBuffer.append("command"); //$NON-NLS-1$ 
        urlBuffer.append("="); //$NON-NLS-1$ 
        urlBuffer.append(VIEW_ACCOUNT);
        urlBuffer.append(JS_POSTFIX);

        viewRequestData.addAttribute("href", urlBuffer.toString()); //$NON-NLS-1$ 
        xml.append(new StringBuffer().append(viewRequestData.open()).append(labels.getMessage("viewRequestData")) //$NON-NLS-1$ 
                .append(viewRequestData.close()).toString());

        // End footNote
        xml.append(footNote.close());

        // Column headers
        Tag colHeader = new Tag("colHeader", ""); //$NON-NLS-1$ //$NON-NLS-2$ 
        xml.append(colHeader.toString());
        colHeader = new Tag("colHeader", labels.getMessage(ATTRIBUTE)); //$NON-NLS-1$ 
        xml.append(colHeader.toString());
        colHeader = new Tag("colHeader", labels.getMessage(OLD_VALUE)); //$NON-NLS-1$ 
        xml.append(colHeader.toString());
        colHeader = new Tag("colHeader", labels.getMessage(NEW_VALUE)); //$NON-NLS-1$ 
        xml.append(colHeader.toString());

        // Set the link for done/close: it leads back to compliance_alert_control.
        // Without a design id, the done URL stored earlier in the session is reused.
        String oldPage = req.getParameter("oldPage"); //$NON-NLS-1$ 

        // With designId a b, assignment id 42 and oldPage 3, the link becomes
        // javascript:submitAction(document.forms['body'],'compliance_alert_control?designId=a+b&amp;assignmentId=42&amp;Page=3','');
        // because of the extra quote pair before JS_POSTFIX, the call receives a second, empty
        // string argument.
        StringBuffer url1 = new StringBuffer(JS_PREFIX);
        url1.append("compliance_alert_control"); //$NON-NLS-1$ 
        url1.append("?"); //$NON-NLS-1$ 
        url1.append("designId"); //$NON-NLS-1$ 
        url1.append("="); //$NON-NLS-1$ 
        // URLEncoder with UTF-8 turns spaces into plus signs and escapes reserved characters; the
        // assignment id is appended without encoding.
        url1.append(designIds == null ? null : URLEncoder.encode(designIds, "UTF-8")); //$NON-NLS-1$ 
        url1.append("&amp;"); //$NON-NLS-1$ 
        url1.append("assignmentId"); //$NON-NLS-1$ 
        url1.append("="); //$NON-NLS-1$ 
        url1.append(assignmentId);
        url1.append("&amp;"); //$NON-NLS-1$ 
        url1.append("Page"); //$NON-NLS-1$ 
        url1.append("="); //$NON-NLS-1$ 
        url1.append(oldPage == null ? null : URLEncoder.encode(oldPage, "UTF-8")); //$NON-NLS-1$ 
        url1.append("','"); //$NON-NLS-1$ 
        url1.append(JS_POSTFIX);
        String doneURL = url1.toString();
        if ((designIds == null) || (designIds.length() == 0)) {
            // Without a designId, the done URL saved by an earlier render replaces the one just
            // built, and it is written back to the session unchanged.
            doneURL = (String) session.getAttribute(DONE_URL);
        }
        SessionBinder.setAttribute(session, DONE_URL, doneURL);
        String doneText = labels.getMessage("doneText"); //$NON-NLS-1$ 
        tag = new Tag("linkText", doneText); //$NON-NLS-1$ 
        tag.addAttribute("url", doneURL); //$NON-NLS-1$ 
        xml.append(tag.toString());

        // END HEADER
        xml.append(listHeader.close());

        // LIST BODY
        Tag listBody = new Tag("listBody"); //$NON-NLS-1$ 
        xml.append(listBody.open());

        // Pass the error message on unless the request already carries one
        String reqMessage = (String) req.getAttribute("message"); //$NON-NLS-1$ 

        // The hidden message input is added only when the request has no message attribute of its
        // own and this page has a non-empty message, so at most one message is passed on.
        if (((reqMessage == null) || (reqMessage.length() == 0)) && (message != null) && (message.length() != 0)) {
            Input errorMsgHidden = new Input("hidden", "message", message); //$NON-NLS-1$ //$NON-NLS-2$ 
            xml.append(errorMsgHidden.toString());
        }

        Subject subject = (Subject) session.getAttribute("subject"); //$NON-NLS-1$ 
        // Any exception inside getSupportingDataLabels, including one caused by a null account
        // from a failed lookup, comes back as a ServletException and ends this render.
        Map supportingDataLabels = getSupportingDataLabels(account, locale, subject, complianceIssues);
        // Parallel lists: position n of both matches checkbox value n, so a submitted checkbox
        // value selects the change and the issue DN together.
        List indexedComplianceIssues = new ArrayList();
        List indexedComplianceIssueDNs = new ArrayList();
        int index = 0;

        // Create the rows, one per attribute value
        for (Iterator ite = complianceIssues.iterator(); ite.hasNext();) {
            ComplianceIssue complianceIssue = (ComplianceIssue) ite.next();
            AttributeChangeOperation attrChangeOp = complianceIssue.getOperation();
            int complianceAction = attrChangeOp.getModificationAction();
            Collection attrVals = attrChangeOp.getChangeData();

            for (Iterator attrValsIte = attrVals.iterator(); attrValsIte.hasNext();) {
                AttributeValue attrVal = (AttributeValue) attrValsIte.next();
                String attrName = attrVal.getName();
                String attrLabel = getAttributeLabel(attrName, locale);
                Collection values = attrVal.getValues();

                for (Iterator valuesIte = values.iterator(); valuesIte.hasNext();) {
                    String value = (String) valuesIte.next();

                    // Construct row
                    xml.append(constructRow(oldAttrValMap, attrName, attrLabel, value, complianceAction, index,
                            supportingDataLabels));

                    // Single-value change operation matching the row's checkbox index
                    AttributeChangeOperation indexedAttrChangeOp = new AttributeChangeOperation();
                    indexedAttrChangeOp.setModificationAction(complianceAction);
                    Collection attrChange = new Vector(1);
                    attrChange.add(new AttributeValue(attrName, value));
                    indexedAttrChangeOp.setChangeData(attrChange);

                    // add(index, ...) with index equal to the current size appends, which keeps
                    // both lists the same length as the number of rows.
                    indexedComplianceIssues.add(index, indexedAttrChangeOp);
                    indexedComplianceIssueDNs.add(index, complianceIssue.getDistinguishedName());

                    index++;
                }
            }
        }

        // Remember the indexedComplianceIssues & indexedComplianceIssueDNs in the session
        SessionBinder.setAttribute(session, INDEXED_COMPLIANCE_ISSUES, indexedComplianceIssues);
        SessionBinder.setAttribute(session, INDEXED_COMPLIANCE_ISSUE_DNS, indexedComplianceIssueDNs);

        xml.append(listBody.close());
        xml.append(list.close());
        xml.append(body.close());
        xml.append(page.close());

        return xml.toString();
    }

    // Get a localized label for a non-compliant attribute,
    // falling back to the attribute name
    protected String getAttributeLabel(String attributeName, Locale locale) {
        ResourceBundle labels = ResourceBundle.getBundle("com.ibm.itim.bundles.CustomLabels", locale); //$NON-NLS-1$ 
        String label = null;
        try {
            label = labels.getString(attributeName);
        } catch (MissingResourceException e) {
            // Ignore, return the attribute itself
            label = attributeName;
        }
        return label;
    }

    /*
     * Create a single row
     */
    private String constructRow(Map oldAttrValMap, String attrName, String attrLabel, String value,
            int complianceAction, int index, Map supportingDataLabelsMap) {
        // The whole account attribute for this name, possibly multi-valued; it is null when the
        // account has no such attribute or the account lookup failed.
        AttributeValue currentAttrVal = (AttributeValue) oldAttrValMap.get(attrName);
        String currentVal = null;

        // The supporting data map is keyed by attribute name, and each entry maps raw values to
        // display labels. The new value is shown as its label only when that label is non-empty;
        // otherwise the raw value stays.
        if (supportingDataLabelsMap != null && supportingDataLabelsMap.containsKey(attrName)) {
            Map map = (Map) supportingDataLabelsMap.get(attrName);
            String dispVal = (String) map.get(value);
            if (dispVal != null && !dispVal.equals("")) { //$NON-NLS-1$ 

                value = dispVal;
            }

            String currentValue = (String) map.get(currentAttrVal);

            if (currentValue != null && !currentValue.equals("")) { //$NON-NLS-1$ 

                currentVal = currentValue;
            }
        }

        StringBuffer sb = new StringBuffer();
        Tag row = new Tag("row"); //$NON-NLS-1$ 
        sb.append(row.open());

        Tag input = new Tag("input"); //$NON-NLS-1$ 
        input.addAttribute("type", "checkbox"); //$NON-NLS-1$ //$NON-NLS-2$ 
        input.addAttribute("name", COMPLIANCE_ISSUE_CB); //$NON-NLS-1$ 
        // The checkbox value is the row index, and every row starts checked, so all issues are
        // selected unless the user clears them.
        input.addAttribute("value", String.valueOf(index)); //$NON-NLS-1$ 
        input.addAttribute("checked", "true"); //$NON-NLS-1$ //$NON-NLS-2$ 
        Tag action = new Tag("action", input); //$NON-NLS-1$ 
        sb.append(action.toString());
        sb.append(new Tag("data", TextUtility.escapeSpecialCharacters(attrLabel)).toString()); //$NON-NLS-1$ 
        // Codes 1, 2 and 3 fill the old and new value cells as noted per case; any other action
        // leaves the row with only the checkbox and attribute cells.
        switch (complianceAction) {
        case 1: // add: no old value
            sb.append(new Tag("data", "").toString()); //$NON-NLS-1$ //$NON-NLS-2$ 
            sb.append(new Tag("data", TextUtility.escapeSpecialCharacters(value)).toString()); //$NON-NLS-1$ 
            break;
        case 2: // replace: current value becomes the new one
            if (currentVal == null) {
                // Without a display label the old value is the account attribute as a single
                // string, or empty when the account has no such attribute.
                currentVal = (currentAttrVal == null) ? "" : currentAttrVal.getString(); //$NON-NLS-1$ 
            }
            sb.append(new Tag("data", TextUtility.escapeSpecialCharacters(currentVal)).toString()); //$NON-NLS-1$ 
            sb.append(new Tag("data", TextUtility.escapeSpecialCharacters(value)).toString()); //$NON-NLS-1$ 
            break;
        case 3: // delete: no new value
            sb.append(new Tag("data", TextUtility.escapeSpecialCharacters(value)).toString()); //$NON-NLS-1$ 
            sb.append(new Tag("data", "").toString()); //$NON-NLS-1$ //$NON-NLS-2$ 
            break;
        default:
            break;
        }
        sb.append(row.close());
        return sb.toString();
    }

    /**
     * Helper method to construct an attribute value map
     * 
     * @param account the account whose attributes are mapped, may be null
     * @return The attribute value map, keyed by attribute name
     */
    private Map getAttributeValueMap(Account account) throws ApplicationException {
        Map attrValMap = new HashMap();

        // A null account gives an empty map, so callers simply find no old values.
        if (account == null) {
            return attrValMap;
        }

        AttributeValues attrValues = account.getAttributes();

        AttributeValueIterator i = attrValues.iterator();

        while (i.hasNext()) {
            AttributeValue attrVal = i.next();
            String attrName = attrVal.getName();
            // Keyed by attribute name; if the iterator yields the same name twice, the later value
            // replaces the earlier one.
            attrValMap.put(attrName, attrVal);
        }

        return attrValMap;
    }

    /**
     * Looks up the compliance issues of the assignment through the provisioning policy EJB. The
     * assignment id comes from the request or, failing that, from the session. EJB lookup, create
     * and remote failures come back as ApplicationException with a message id and tokens.
     */
    private List getComplianceIssues(HttpServletRequest req) throws ApplicationException {
        List complianceIssues = new ArrayList();

        try {
            // service has already checked that the session exists, so getSession(false) is not
            // null when called from there.
            HttpSession session = req.getSession(false);

            String assignmentId = req.getParameter("assignmentId"); //$NON-NLS-1$ 
            if ((assignmentId == null) || (assignmentId.length() == 0)) {
                assignmentId = (String) session.getAttribute("assignmentId"); //$NON-NLS-1$ 
            }

            Subject subject = (Subject) session.getAttribute("subject"); //$NON-NLS-1$ 
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            // The home interface Class is loaded once through loadClass and cached in
            // provisioningPolicyManagerHomeClass for later lookups.
            ProvisioningPolicyManagerHome provisioningPolicyManagerHome = (ProvisioningPolicyManagerHome) EJBFactory
                    .getHome("enroleejb.ProvisioningPolicyManagerHome", //$NON-NLS-1$ 
                            ComplianceAlertDetailServlet.provisioningPolicyManagerHomeClass == null
                                    ? ComplianceAlertDetailServlet.provisioningPolicyManagerHomeClass = ComplianceAlertDetailServlet
                                            .loadClass("com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManagerHome") : //$NON-NLS-1$ 
                                    ComplianceAlertDetailServlet.provisioningPolicyManagerHomeClass);
            ProvisioningPolicyManager provisioningPolicyManager = provisioningPolicyManagerHome.create();
            // new Long requires a numeric id; a non-numeric or missing value throws
            // NumberFormatException, which none of the catch blocks below handle.
            complianceIssues = provisioningPolicyManager.getComplianceIssues(signedToken, new Long(assignmentId));

            // The assignment ID is 'good' at this point, so save it in the session.
            SessionBinder.setAttribute(session, "assignmentId", assignmentId); //$NON-NLS-1$ 
        } catch (NamingException e) {
            // Each of the three checked failures is traced and rethrown as ApplicationException
            // carrying the message id and tokens from StandardExceptionParameters, which the
            // caller turns into a localized message.
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getComplianceIssues", e); //$NON-NLS-1$ 
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (CreateException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getComplianceIssues", e); //$NON-NLS-1$ 
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (RemoteException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getComplianceIssues", e); //$NON-NLS-1$ 
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }

        return complianceIssues;
    }

    /**
     * Fetches the account tied to the assignment through the same EJB and the same id fallback as
     * getComplianceIssues. It does not store the id in the session, and it wraps failures the same
     * way.
     */
    private Account getComplianceAccount(HttpServletRequest req) throws ApplicationException {
        Account account = null;

        try {
            HttpSession session = req.getSession(false);

            String assignmentId = req.getParameter("assignmentId"); //$NON-NLS-1$ 
            if ((assignmentId == null) || (assignmentId.length() == 0)) {
                assignmentId = (String) session.getAttribute("assignmentId"); //$NON-NLS-1$ 
            }
            Subject subject = (Subject) session.getAttribute("subject"); //$NON-NLS-1$ 
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            ProvisioningPolicyManagerHome provisioningPolicyManagerHome = (ProvisioningPolicyManagerHome) EJBFactory
                    .getHome("enroleejb.ProvisioningPolicyManagerHome", //$NON-NLS-1$ 
                            ComplianceAlertDetailServlet.provisioningPolicyManagerHomeClass == null
                                    ? ComplianceAlertDetailServlet.provisioningPolicyManagerHomeClass = ComplianceAlertDetailServlet
                                            .loadClass("com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManagerHome") : //$NON-NLS-1$ 
                                    ComplianceAlertDetailServlet.provisioningPolicyManagerHomeClass);

            ProvisioningPolicyManager provisioningPolicyManager = provisioningPolicyManagerHome.create();

            account = provisioningPolicyManager.getComplianceAccount(signedToken, new Long(assignmentId));
        } catch (NamingException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getComplianceAccount", e); //$NON-NLS-1$ 
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (CreateException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getComplianceAccount", e); //$NON-NLS-1$ 
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (RemoteException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getComplianceAccount", e); //$NON-NLS-1$ 
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }

        return account;
    }

    /**
     * Groups the non-compliant values by attribute name and asks the form EJB to resolve display
     * labels for them. The request uses the account's profile name, service DN and the locale. The
     * result maps attribute names to maps of value labels, as read by constructRow.
     */
    private Map getSupportingDataLabels(Account account, Locale locale, Subject subject, List complianceIssues)
            throws ServletException, IOException {

        Form formBean = null;
        Collection nonCompliantAttributeValues = null;
        ComplianceIssue complianceIssue = null;
        AttributeChangeOperation attrChangeOp = null;
        AttributeValue nonCompliantAttrVal = null;
        String attrName = null;
        Map supportingDataLabels = new HashMap(0);
        Map attributeValuesMap = new HashMap(0);
        String profileName = null;
        try {
            // A null account makes this call throw, which the general catch below turns into a
            // ServletException.
            DistinguishedName serviceDN = account.getServiceDN();

            // Group the non-compliant attribute values by attribute name in a map keyed by
            // the attribute name.
            for (Iterator compIter = complianceIssues.iterator(); compIter.hasNext();) {
                complianceIssue = (ComplianceIssue) compIter.next();
                attrChangeOp = complianceIssue.getOperation();
                nonCompliantAttributeValues = attrChangeOp.getChangeData();
                for (Iterator attrValIter = nonCompliantAttributeValues.iterator(); attrValIter.hasNext();) {
                    nonCompliantAttrVal = (AttributeValue) attrValIter.next();

                    // Null entries in the change data are skipped and do not create a key.
                    if (nonCompliantAttrVal != null) {
                        attrName = nonCompliantAttrVal.getName();

                        Collection values = (Collection) attributeValuesMap.get(attrName);

                        if (values == null) {
                            values = new Vector();
                            attributeValuesMap.put(attrName, values);
                        }

                        values.add(nonCompliantAttrVal);
                    }
                }
            }

            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            profileName = account.getProfileName();

            FormHome formHome = (FormHome) EJBFactory.getHome("enroleejb.FormHome", //$NON-NLS-1$ 
                    ComplianceAlertDetailServlet.formHomeClass == null
                            ? ComplianceAlertDetailServlet.formHomeClass = ComplianceAlertDetailServlet
                                    .loadClass("com.ibm.itim.apps.ejb.formViewer.FormHome") : //$NON-NLS-1$ 
                            ComplianceAlertDetailServlet.formHomeClass);

            formBean = formHome.create();

            // The service DN is passed as its string form; the map returned here replaces the
            // empty default.
            supportingDataLabels = formBean.resolveSupportingDataLabels(signedToken, profileName, attributeValuesMap,
                    serviceDN.getAsString(), locale);

        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSupportingDataLabels", e); //$NON-NLS-1$ 
            StandardExceptionParameters.logException(CLASS_NAME, "getSupportingDataLabels", e); //$NON-NLS-1$ 
            // Only the exception message survives in the ServletException; the full exception was
            // logged just above.
            throw new ServletException(e.getMessage());
        } finally {
            try {
                if (formBean != null) {
                    // The form bean is removed in finally on both success and failure; a failure
                    // while removing is only logged, so it cannot replace the result or the
                    // original exception.
                    formBean.remove();
                }
            } catch (Exception e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSupportingDataLabels", e); //$NON-NLS-1$ 
                StandardExceptionParameters.logException(CLASS_NAME, "getSupportingDataLabels", e); //$NON-NLS-1$ 
            }
        }

        return supportingDataLabels;
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError. That is an Error, so a missing
     * class fails the caller instead of being caught by the Exception handlers in this class.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Class caches filled on first use by the conditional expressions that call loadClass; a null
     * field means the class has not been loaded yet.
     */
    static Class complianceAlertDetailServletClass;
    static Class provisioningPolicyManagerHomeClass;
    static Class formHomeClass;

}
