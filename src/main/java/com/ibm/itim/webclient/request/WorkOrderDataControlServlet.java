/*
 * Completes one or more workflow assignments with the user's response and explanation, then
 * returns to a list page. service checks that a session exists before submitResponse runs.
 * submitResponse takes either a single assignment id or the multi-selected ids from the work order
 * list and completes each through WorkflowAssignmentMO. It collects every failure as a localized
 * line in the "message" request attribute and forwards to the to-do tab, or back to the work order
 * list for the same design.
 */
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
 * This class completes work order assignments with the submitted response.
 */

public class WorkOrderDataControlServlet extends BaseServlet {

    private static final String CLASS_NAME = WorkOrderDataControlServlet.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    private static final SystemLog messageLogger = SystemLog.getInstance();




    public WorkOrderDataControlServlet() {
    }

    /**
     * Processes requests from the client.
     *
     * @param req a <code>HttpServletRequest</code> object that contains the request the client made of the servlet
     * @param res a <code>HttpServletResponse</code> object that contains the response the servlet returns to the client
     * @exception ServletException on error
     * @exception IOException on error
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        setUTF8ContentType(res);
        HttpSession session = req.getSession(false);
        Locale locale = getLocale(req);
        // With no session the user is sent to /logon with the timeout message, and nothing is
        // submitted.
        if (session == null) {
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
            String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
            req.setAttribute("message", message);
            getServletContext().getRequestDispatcher("/logon").forward(req, res);
            return;
        }

        submitResponse(req, res);
    }

    /**
     * Uses the "fromWorkOrderList" parameter both to choose where the ids come from and to choose
     * the page forwarded to afterwards.
     */
    private void submitResponse(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {

        StringBuffer message = new StringBuffer();
        String fromWorkOrderList = req.getParameter("fromWorkOrderList");
        Object[] selectedWorkItems = null;
        // Without the list flag only the single "assignmentId" parameter is completed; with it,
        // the checked "workOrderListCB" entries are used.
        if (fromWorkOrderList == null) {
            String assignmentId = req.getParameter("assignmentId");
            selectedWorkItems = new Object[] {assignmentId};
        } else {
            selectedWorkItems = MultiSelectUtility.getTotalSelection(req, "workOrderListCB");
        }
        I18NMessage i18NMessage = new I18NMessage(getLocale(req), "tmsMessages");
        try {

            // The session is known to exist here, because service returned early when it was
            // missing.
            HttpSession session  = req.getSession(false);
            String explanation = req.getParameter("explanation");
            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject  = (Subject) session.getAttribute("subject");
            String response = req.getParameter("command");
            if (selectedWorkItems != null) {
                I18NMessage labels = new I18NMessage(getLocale(req),"Labels");
                for (int i = 0; i < selectedWorkItems.length; i++) {
                    String id = (String) selectedWorkItems[i];
                    // Each selected id must parse as a decimal number to build the assignment key.
                    Long assignmentId = new Long(id);
                    WorkflowAssignmentMO wfaMO
                    = new WorkflowAssignmentMO(platform, subject, assignmentId);
                    ActivityResult aResult  =  new ActivityResult();
                    aResult.setDescription(explanation);

                    // "success", "warning" and "failure" map to the summaries SS, SW and SF. Any
                    // other command leaves the summary unset, and the assignment is still
                    // completed.
                    if (response.equals("success"))
                    aResult.setSummary("SS");
                    else if (response.equals("warning"))
                    aResult.setSummary("SW");
                    else if (response.equals("failure"))
                    aResult.setSummary("SF");
                    // Each completion has its own catch, so one failed assignment adds one message
                    // line and the loop goes on with the rest.
                    try{
                        wfaMO.complete(aResult);
                    } catch (ApplicationException e) {
                        message.append(i18NMessage.getMessage(e.getMessageId(), e.getTokens()));
                        message.append("\n");
                        messageLogger.logError(CLASS_NAME, "submitResponse", e.getMessageId(), e.getTokens());
                    }
                }
            }
        } catch (ApplicationException e) {
            message.append(i18NMessage.getMessage(e.getMessageId(), e.getTokens()));
            message.append("\n");
            messageLogger.logError(CLASS_NAME, "submitResponse", e.getMessageId(), e.getTokens());
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitResponse", e);
        }

        StringBuffer urlBuffer = new StringBuffer("request");
        urlBuffer.append("?");
        urlBuffer.append("Tab");
        urlBuffer.append("=");
        urlBuffer.append("ToDo");
        urlBuffer.append("&Page=");
        String target = urlBuffer.toString();

       // Responses sent from the work order list return to that list with the same designId.
       if(fromWorkOrderList != null) {  //action initiated from worklist table
          String designId = req.getParameter("designId");
          urlBuffer = new StringBuffer("work_order_list");
           urlBuffer.append("?");
           urlBuffer.append("designId");
           urlBuffer.append("=");
           urlBuffer.append(designId);
           urlBuffer.append("&Page=");
           target = urlBuffer.toString();
       }
        // When every completion succeeds, the message is an empty string.
        req.setAttribute("message",message.toString());
        getServletContext().getRequestDispatcher("/" + target).forward(req, res);
    }

}
