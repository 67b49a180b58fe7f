package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.workflow.WorkflowAssignmentMO;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.workflow.model.ActivityResult;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Locale;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * ApprovalDataControlServlet
 * 
 * purpose: Approves or rejects one or more workflow assignments and
 * forwards back to the To Do list or the approval list.
 */
public class ApprovalDataControlServlet extends BaseServlet {

    // ////////////////////////////////////////////////////////////////////////////
    // Class level fields and methods
    // ////////////////////////////////////////////////////////////////////////////

    // used for system logging
    private static final String CLASS_NAME = ApprovalDataControlServlet.class.getName();

    // used for debug tracing
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ApprovalDataControlServlet.class);

    // get an instance of the system logger
    private static final SystemLog messageLogger = SystemLog.getInstance();

    // ////////////////////////////////////////////////////////////////////////////
    // Constructors
    // ////////////////////////////////////////////////////////////////////////////

    /**
     * Construct an ApprovalDataControlServlet
     */
    public ApprovalDataControlServlet() {
        super();
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Inherited methods
    // ////////////////////////////////////////////////////////////////////////////
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // The content type is set first so that both the logon forward and the normal forward send
        // UTF-8.
        setUTF8ContentType(res);
        // get the session and locale
        HttpSession session = req.getSession(false);
        Locale locale = getLocale(req);

        // no session, log them in
        if (session == null) {
            I18NMessage i18nmessages = new I18NMessage(locale, "tmsMessages");
            String message = i18nmessages.getMessage("main.jsp.sessionTimeout");
            req.setAttribute("message", message);
            // The caller is sent to the logon page with a timeout message instead of running any
            // workflow action.
            getServletContext().getRequestDispatcher("/logon").forward(req, res);
        }
        // otherwise approve or reject the selected work items
        else {
            approveOrReject(req, res);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Local methods
    // ////////////////////////////////////////////////////////////////////////////

    /**
     * Completes the selected workflow assignments with the submitted command
     * and explanation, then forwards back to the To Do list or the approval
     * list
     */
    private void approveOrReject(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // The session was found non-null in service, so getAttribute below can be called on it.
        HttpSession session = req.getSession(false);
        StringBuffer message = new StringBuffer();
        String fromApprovalList = req.getParameter("fromApprovalList");
        Object[] selected = null;

        // Without fromApprovalList, only the single assignmentId parameter is handled; with it,
        // the ids come from the approvalListCB checkboxes and may be several.
        if (fromApprovalList == null) {
            String approvalIds = req.getParameter("assignmentId");
            selected = new Object[] { approvalIds };
        } else {
            selected = MultiSelectUtility.getTotalSelection(req, "approvalListCB");
        }

        // loop through all selected items and approve/reject
        try {
            String comment = req.getParameter("explanation");
            PlatformContext pc = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute("subject");
            String action = req.getParameter("command");
            // A null selection means nothing was checked, so no work is done and the page is
            // forwarded with an empty message.
            if (selected != null) {
                I18NMessage msgs = new I18NMessage(getLocale(req), "tmsMessages");
                I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
                for (int i = 0; i < selected.length; i++) {
                    String approvalId = (String) selected[i];
                    // Throws NumberFormatException if the id is null or not a decimal number; that
                    // exception is not caught here, so one bad id stops the whole request and no
                    // forward happens.
                    Long assignmentId = new Long(approvalId);
                    WorkflowAssignmentMO wfaMO = new WorkflowAssignmentMO(pc, subject, assignmentId);
                    ActivityResult rslt = new ActivityResult();
                    rslt.setDescription(comment);
                    // The submitted command becomes the activity summary and the explanation its
                    // description; both are passed on as received, even when null.
                    rslt.setSummary(action);
                    // Each assignment is completed on its own, so a failure on one item is added
                    // to the message and the loop goes on with the rest.
                    try {
                        wfaMO.complete(rslt);
                    } catch (ApplicationException e) {
                        // Messages pile up one per line, so a multi-item request can report
                        // several failures at once.
                        message.append(msgs.getMessage(e.getMessageId(), e.getTokens()));
                        message.append("\n");
                        messageLogger.logError(CLASS_NAME, "approveOrReject", e.getMessageId(), e.getTokens());
                    }
                }
            } // end if
        } // end try
        catch (ApplicationException e) {
            I18NMessage msgs = new I18NMessage(getLocale(req), "tmsMessages");
            message.append(msgs.getMessage(e.getMessageId(), e.getTokens()));
            message.append("\n");
            messageLogger.logError(CLASS_NAME, "approveOrReject", e.getMessageId(), e.getTokens());
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "approveOrReject", e);
        }

        // forward back to the To Do list
        String targetString = "request?Tab=ToDo&Page=";

        // coming from the approval list, go back there with the same designId
        if (fromApprovalList != null) {
            // The designId is added to the URL exactly as received, without encoding, so a
            // reserved character in it would change the query string.
            String designId = req.getParameter("designId");
            StringBuffer buff = new StringBuffer("approval_list");
            buff.append("?");
            buff.append("designId");
            buff.append("=");
            buff.append(designId);
            buff.append("&Page=");
            targetString = buff.toString();
        }

        // The message is set even when empty, so the target page always finds the attribute.
        req.setAttribute("message", message.toString());
        getServletContext().getRequestDispatcher("/" + targetString).forward(req, res);

    }

}
