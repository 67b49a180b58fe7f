/*
 * Handles the actions posted from the compliance alert list and its issue-selection popup. A
 * "correct" command sends each selected assignment to a provisioning policy manager bean. A
 * "defer" command defers assignments whose ids are read from the session. Any other command stores
 * the issues ticked in the popup for one assignment. The session attribute
 * "assignmentComplianceIssuesMap" carries data between requests: saveComplianceIssues fills it,
 * and correctComplianceIssues reads it and then removes it, so a popup save must come before the
 * correct request for its choices to count. Both correct and defer end by forwarding to
 * compliance_alert_list with the designId and any collected error text.
 */
package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManager;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManagerHome;
import com.ibm.itim.apps.workflow.WorkflowAssignmentMO;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet to control the Compliance Alert lists
 */
public class ComplianceAlertControlServlet extends BaseServlet {
    private static final String CLASS_NAME = ComplianceAlertControlServlet.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ComplianceAlertControlServlet.class);

    private static final SystemLog messageLogger = SystemLog.getInstance();

    public static final String COMPLIANCE_ACCOUNTS_MAP = "complianceAccountsMap";

    /**
     * Same key as the string literal that saveComplianceIssues writes and correctComplianceIssues
     * reads.
     */
    public static final String ASSIGNMENT_COMPLIANCE_ISSUES_MAP = "assignmentComplianceIssuesMap";
    /**
     * Routes each request by its "command" parameter once an existing session is confirmed; the
     * session is never created here.
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException,
            java.io.IOException {

        // set HTTP response properties
        setUTF8ContentType(res);

        Locale locale = getLocale(req);

        // load or fetch needed objects
        HttpSession session = req.getSession(false);
        // get parameter
        String action = req.getParameter("command");

        // if the session timed out
        if (session == null) {
            // With no session, a missing or blank command is answered with the timeout popup page,
            // and any other command goes to the logon page with a localized timeout message.
            if (action == null || action != null && action.trim().length() == 0) {
                getServletContext().getRequestDispatcher("/popUpSessionTimedOut.jsp").forward(req,
                        res);
                return;
            }

            // notify user and login
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
            String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
            req.setAttribute("message", message);
            getServletContext().getRequestDispatcher("/logon").forward(req, res);
            return;
        }

        // Null and unrecognized commands both fall through to saveComplianceIssues.
        if (action != null && action.equals("correct")) {
            correctComplianceIssues(req, res);
        } else if (action != null && action.equals("defer")) {
            deferComplianceIssues(req, res);
        } else {
            saveComplianceIssues(req, res);
        }

    }

    // Correct the compliance issues of the selected assignments
    private void correctComplianceIssues(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, java.io.IOException {

        // Get session object
        HttpSession session = req.getSession(false);

        // define the StringBuffer for messaging.
        StringBuffer message = new StringBuffer();

        // get the selected Compliance Alerts and
        // pass them to the correctComplianceIssues method of ProvisioningPolicyManager
        Object selectedWorkItems[] =
            MultiSelectUtility.getTotalSelection(req, "complianceListCB");
        // get comment
        String explanation = req.getParameter("explanation");
        // Error text comes from the tmsMessages bundle and accumulates one line per failure.
        I18NMessage i18NMessage = new I18NMessage(getLocale(req), "tmsMessages");
        // When no checkbox is selected, no bean is created and the list page is shown with an
        // empty message.
        if (selectedWorkItems != null) {

            ProvisioningPolicyManager ppm = null;
            try {
                I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
                Subject subject = (Subject) session.getAttribute("subject");
                AuthenticationObject authenticationObject;
                authenticationObject =
                    AuthenticationObjectExtractor.getAuthenticationObject(subject);

                ProvisioningPolicyManagerHome ppmHome =
                    (ProvisioningPolicyManagerHome) EJBFactory.getHome(
                            "enroleejb.ProvisioningPolicyManagerHome",
                            ProvisioningPolicyManagerHome.class);
                // One bean instance serves every selected assignment in this request and is
                // released in the finally block.
                ppm = ppmHome.create();

                // get Map of Compliance issues if they exist
                Map assignmentsComplianceIssues = (Map) session.getAttribute("assignmentComplianceIssuesMap");
                Map complianceIssues = null;

                for (int i = 0; i < selectedWorkItems.length; i++) {
                    String assignmentId = (String) selectedWorkItems[i];
                    // Reset for each assignment so that issues stored for an earlier assignment
                    // are never applied to this one.
                    complianceIssues = null;
                    if (assignmentsComplianceIssues != null) {
                        complianceIssues = (Map) assignmentsComplianceIssues.get(assignmentId);
                    }
                    try {
                        // Three cases: no entry calls the overload without an issue map; a
                        // non-empty entry passes only the chosen issues; an empty entry, saved
                        // with nothing ticked, makes no call at all. For example, with stored
                        // entries {"101": {}, "102": {dnA: op}} and selections 101, 102 and 103,
                        // assignment 101 is skipped, 102 is corrected with dnA, and 103 uses the
                        // map-less overload.
                        if (complianceIssues == null) {
                            ppm.correctComplianceIssues(authenticationObject, new Long(assignmentId).longValue(),
                                    explanation);
                        } else if (complianceIssues.size() > 0) {
                            ppm.correctComplianceIssues(authenticationObject, new Long(assignmentId).longValue(),
                                    explanation, complianceIssues);
                        }
                    } catch (ApplicationException ae) {
                        message.append(i18NMessage.getMessage(ae.getMessageId(), ae.getTokens()));
                        message.append("\n");
                        messageLogger.logError(CLASS_NAME, "correctComplianceIssues", ae
                                .getMessageId(), ae.getTokens());
                    }

                }
                // Reached only when the whole loop finishes, so an exception caught below leaves
                // the stored selections in the session.
                session.removeAttribute("assignmentComplianceIssuesMap");

            } catch (NamingException e) {
                StandardExceptionParameters eParams = new StandardExceptionParameters(
                        e);

                message.append(i18NMessage.getMessage(eParams.getMessageId(), eParams.getTokens()));
                message.append("\n");
                messageLogger.logError(CLASS_NAME, "getComplianceIssues",
                        eParams.getMessageId(), eParams.getTokens());
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                        "getComplianceIssues", e);
            } catch (CreateException e) {
                StandardExceptionParameters eParams = new StandardExceptionParameters(
                        e);

                message.append(i18NMessage.getMessage(eParams.getMessageId(), eParams.getTokens()));
                message.append("\n");
                messageLogger.logError(CLASS_NAME, "getComplianceIssues",
                        eParams.getMessageId(), eParams.getTokens());
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                        "getComplianceIssues", e);
            } catch (ApplicationException e) {
                message.append(i18NMessage.getMessage(e.getMessageId(), e.getTokens()));
                message.append("\n");
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                        "getComplianceIssues", e);
                messageLogger.logError(CLASS_NAME, "getComplianceIssues",
                        e.getMessageId(), e.getTokens());

            } catch (RemoteException e) {
                StandardExceptionParameters eParams = new StandardExceptionParameters(
                        e);

                message.append(i18NMessage.getMessage(eParams.getMessageId(), eParams.getTokens()));
                message.append("\n");
                messageLogger.logError(CLASS_NAME, "getComplianceIssues",
                        eParams.getMessageId(), eParams.getTokens());
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                        "getComplianceIssues", e);
            } finally {
                // Runs on success and on failure; a RemoveException is only traced, so it never
                // changes the page shown.
                try {
                    if (ppm != null) {
                        ppm.remove();
                    }
                } catch (RemoveException e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                            "getComplianceIssues", e);
                }
            }
        }

        // The value is appended without encoding; a missing parameter produces
        // "compliance_alert_list?designId=null".
        String designId = req.getParameter("designId");

        // set the URL to the page that needs to be refronted.
        String target = "compliance_alert_list?designId=" + designId;

        // An empty string when every call succeeded.
        req.setAttribute("message", message.toString());
        getServletContext().getRequestDispatcher("/" + target).forward(req, res);

    }

    /**
     * Defers the assignments whose ids are stored in the session, all by the same number of days
     * and with the same explanation.
     */
    private void deferComplianceIssues(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, java.io.IOException {

        // define the StringBuffer for messaging.
        StringBuffer message = new StringBuffer();
        // Get Locale for tmsMessages
        I18NMessage i18NMessage = new I18NMessage(getLocale(req), "tmsMessages");
        WorkflowAssignmentMO wfaMO = null;
        Long assignmentId;
        String id;

        try {
            // Get session object
            HttpSession session = req.getSession(false);

            // Get Locale for Labels
            I18NMessage labels = new I18NMessage(getLocale(req), "Labels");

            String explanation = req.getParameter("explanation");
            String daysToDefer = req.getParameter("deferDays");
            // A missing or non-numeric deferDays throws NumberFormatException, which the
            // multi-catch below handles, so no assignment is deferred.
            int deferredDays = new Integer(daysToDefer).intValue();

            PlatformContext pc = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute("subject");
            // The ids come from the session, not from the request's checkboxes; when the attribute
            // is absent nothing is deferred and only the redirect happens.
            Object selectedWorkItems[] = (Object[]) session.getAttribute("defferedItems");
            if (selectedWorkItems != null) {
                for (int i = 0; i < selectedWorkItems.length; i++) {
                    id = (String) selectedWorkItems[i];
                    assignmentId = new Long(id);

                    // A new managed object is built for each assignment, from the shared platform
                    // context and the caller's Subject.
                    wfaMO = new WorkflowAssignmentMO(pc, subject, assignmentId);

                    try {
                        // A failure on one assignment is recorded and the remaining ones are still
                        // deferred.
                        wfaMO.defer(deferredDays, explanation);
                    } catch (ApplicationException ae) {
                        message.append(i18NMessage.getMessage(ae.getMessageId(), ae.getTokens()));
                        message.append("\n");
                        messageLogger.logError(CLASS_NAME, "deferComplianceIssues", ae
                                .getMessageId(), ae.getTokens());
                    }
                }
                // Removed only after the loop completes, so a non-numeric id or a remote failure
                // leaves the attribute in place.
                session.removeAttribute("defferedItems");
            }
        } catch (ApplicationException e) {
            // exception has a message id and tokens, log it and return
            // error message
            message.append(i18NMessage.getMessage(e.getMessageId(), e.getTokens()));
            message.append("\n");
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "deferComplianceIssues", e);
            messageLogger.logError(CLASS_NAME, "deferComplianceIssues",
                    e.getMessageId(), e.getTokens());
        } catch (RemoteException | NumberFormatException e) {
            StandardExceptionParameters eParams = new StandardExceptionParameters(
                    e);

            message.append(i18NMessage.getMessage(eParams.getMessageId(), eParams.getTokens()));
            message.append("\n");
            messageLogger.logError(CLASS_NAME, "deferComplianceIssues",
                    eParams.getMessageId(), eParams.getTokens());
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "deferComplianceIssues", e);
        }

        String designId = req.getParameter("designId");

        // Create the URL for return after deferring
        StringBuffer urlBuffer = new StringBuffer("compliance_alert_list");
        urlBuffer.append("?");
        urlBuffer.append("designId");
        urlBuffer.append("=");
        urlBuffer.append(designId);
        String target = urlBuffer.toString();

        req.setAttribute("message", message.toString());
        getServletContext().getRequestDispatcher("/" + target).forward(req, res);

    }

    // Save the selected compliance issues of an assignment in the session
    private void saveComplianceIssues(HttpServletRequest req, HttpServletResponse res) {

        HttpSession session = req.getSession(false);
        String assignmentId = req.getParameter("assignmentId");
        // Each checkbox value is an index into the two parallel session lists read below.
        String issueschkboxs[] = req.getParameterValues("complianceIssueCB");
        Map assignmentComplianceIssues = (Map) session.getAttribute("assignmentComplianceIssuesMap");
        // The first save in a session starts a new map; later saves add to it.
        if (assignmentComplianceIssues == null) {
            // create a new one
            assignmentComplianceIssues = new HashMap();
        }
        // If nothing was checked, we will still set the assignmentComplianceIssues Map
        // to make sure they get updated whether or not they left them checked.
        if (issueschkboxs == null) {
            // An empty map marks the assignment as reviewed with nothing chosen, which makes
            // correctComplianceIssues skip it.
            assignmentComplianceIssues.put(assignmentId, new HashMap());
        } else {
            // Issue i and its target DN sit at the same position i in these two lists.
            List complianceIssues = (List) session.getAttribute("indexedComplianceIssues");
            List complianceIssueDNs = (List) session.getAttribute("indexedComplianceIssueDNs");
            String selectedIndex;
            AttributeChangeOperation attrChangeOperation;
            DistinguishedName dn;
            Map selectedIssues = new HashMap();

            for (int i = 0; i < issueschkboxs.length; i++) {
                selectedIndex = issueschkboxs[i];
                // The index string is parsed and unboxed for List.get; a non-numeric value throws
                // NumberFormatException and an out-of-range one throws IndexOutOfBoundsException.
                // Ticks "0" and "2" give {dn0: op0, dn2: op2}, and a DN that repeats keeps only
                // its last operation.
                attrChangeOperation = (AttributeChangeOperation) complianceIssues.get(new Integer(selectedIndex));
                dn = (DistinguishedName) complianceIssueDNs.get(new Integer(selectedIndex));
                selectedIssues.put(dn, attrChangeOperation);
            }
            // Replaces any selection saved earlier for the same assignment.
            assignmentComplianceIssues.put(assignmentId, selectedIssues);
        }
        SessionBinder.setAttribute(session, "assignmentComplianceIssuesMap", assignmentComplianceIssues);

        // These popup attributes are cleared after every save, including a save with nothing
        // ticked.
        session.removeAttribute("indexedComplianceIssues");
        session.removeAttribute("indexedComplianceIssueDNs");
        session.removeAttribute("complianceIssues");
        session.removeAttribute("assignmentId");
        session.removeAttribute("complianceIssuesDoneUrl");

        try {
            // The reply is only a body whose onLoad handler closes the browser window.
            res.setContentType("text/html");
            PrintWriter out = res.getWriter();
            out.println("<body onLoad=javascript:window.close();>");
        } catch (IOException e) {
            StandardExceptionParameters eParams = new StandardExceptionParameters(
                    e);

            messageLogger.logError(CLASS_NAME, "saveComplianceIssues",
                    eParams.getMessageId(), eParams.getTokens());
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "saveComplianceIssues", e);
        }
    }
}
