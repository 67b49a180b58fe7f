/*
 * Renders the approval detail screen for one workflow assignment as an XML page document and hands
 * it to the inherited toHtml for output. service first requires an existing session; without one
 * it forwards to the logon page with a timeout message. createApprovalScreen builds the head with
 * navigation path, a cue from the assignment's action text, and a form whose controls depend on
 * fromRequestList: either a single done button, or approve, reject and cancel links. The form also
 * holds the assignment detail rows, an optional view-request-data link and an optional explanation
 * textarea. getRootProcess and isRequestViewDataAllowed each create a RequestManager EJB
 * authenticated by the session's "subject", remove it in finally, and wrap failures in
 * ApplicationException, which service turns into a forward with a localized message.
 */
package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.request.RequestManager;
import com.ibm.itim.apps.ejb.request.RequestManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ClientDateFormatter;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.workflow.model.Assignment;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;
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
 * This servlet is the handler for the request that allows approvals to be made
 * or rejections to be done in the client. It is invoked when a user clicks on an
 * approval link or URL.
 *
 */
public class ApprovalServlet extends BaseServlet {
    /** There is only one page. */
    private static final String PAGE_NAME = "Approval";

    /** Labels from the properties file */

    private static final String APPROVAL_PATH="approvalPath";

    /**
     * The literal text "null", so a fromRequestList parameter sent as the word null is treated the
     * same as an absent parameter.
     */
    private static final String NULL = "null";

    /**
     * Identifier passed to the done Button in the not-from-request-list layout.
     */
    public static final String BUTTON_DONE = "buttondone";

    /**
     * Key in the Labels bundle for the done button's alternate text.
     */
    public static final String DONE_ALT = "todoDoneAlt";

    /**
     * Key in the Labels bundle for the cancel link text in the request-list layout.
     */
    public static final String CANCEL_TEXT = "cancelText";


    private static final String CLASS_NAME = ApprovalServlet.class.getName();
    /**
     * Trace logger records full exception details; the system log below records only message ids
     * and tokens.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ApprovalServlet.class);
    private static final SystemLog messageLogger = SystemLog.getInstance();


    /**
     * Processes an request for the approval page.
     *
     * @param req
     *            the request object
     * @param res
     *            the response object
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        // Content type is set before either branch, so it applies to both the forwarded logon page
        // and the rendered approval page.
        setUTF8ContentType(res);

        // getSession(false) never creates a session; null means the user has none, which is
        // handled as a timeout.
        HttpSession session = req.getSession(false);

        Locale locale = getLocale(req);
        if (session == null) {
            // session has timed out, go back to the logon page
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
            String message = i18NMessage.getMessage("main.jsp.sessionTimeout");

            req.setAttribute("message", message);
            // The logon page reads the "message" request attribute to show the timeout text.
            getServletContext().getRequestDispatcher("/logon").forward(req, res);
        } else {
            try {
                // Any ApplicationException from building the XML or calling the EJBs skips toHtml
                // and goes to the catch below.
                String content = createApprovalScreen(req);

                toHtml(content, req, res);

            } catch(ApplicationException ae) {

                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", ae);
                // The same failure is logged twice: a debug trace with the stack and a system
                // message keyed by the exception's id and tokens.
                messageLogger.logError(CLASS_NAME, "service", ae.getMessageId(), ae.getTokens());

                I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
                // The user-facing text is localized from the same message id and tokens that were
                // logged.
                String message = i18NMessage.getMessage(ae.getMessageId(), ae.getTokens());



                //in case exception provide to-do or request list screen to stay on
                String target = "request?Tab=ToDo&Page=";
                // When the user came from an approval list, the target becomes
                // approval_list?designId=<designId>, for example designId 42 gives
                // "approval_list?designId=42"; otherwise it stays the to-do tab with an empty Page
                // value.
                String fromApprovalList = req.getParameter("fromApprovalList");
                if (fromApprovalList != null) {
                    String designId = req.getParameter("designId");
                    StringBuffer url = new StringBuffer("approval_list");
                    url.append("?");
                    url.append("designId");
                    url.append("=");
                    url.append(designId);
                    target = url.toString();
                }

                req.setAttribute("message",message);
                // Target is joined to "/" to form a context-relative path for the dispatcher, and
                // the page there shows the "message" attribute.
                getServletContext().getRequestDispatcher("/"+target).forward(req, res);
            }
        }
    }



    /**
     * Builds the whole screen by appending tags to one buffer, so every open() must be matched by
     * a close() in reverse order for the XML to be well formed.
     */
    private String createApprovalScreen(HttpServletRequest req) throws ApplicationException, ServletException, IOException {
        // service has already checked this session is not null; it is used only to store the
        // approvalData URL below.
        HttpSession session = req.getSession(false);

        /*
         * build the xml for this screen
         */
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        // Labels holds the fixed screen text; CustomLabels is looked up with keys that come from
        // the assignment's action data, such as approval and rejection codes.
        I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");
        StringBuffer xml = new StringBuffer("");

        /*
         * # create one page
         */
        Tag page = new Tag("page");
        page.addAttribute("name", PAGE_NAME);
        xml.append(page.open());

        /*
         * # create the head section. This includes the navigation bar
         * information.
         */
        Tag head = new Tag("head");
        xml.append(head.open());

        String pathstring = labels.getMessage("toDoList");
        // Navigation path text combines the context's path base with the localized to-do list
        // label.
        String pathText = Path.getPath(labels, UIContext.getPathBase(req), pathstring);

        Tag pathInfo = new Tag("pathInfo");
        // Text direction comes from the Labels bundle so right-to-left languages lay out the path
        // correctly.
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());

        Tag path = new Tag("path", pathText);
        xml.append(path.toString());

        String approvalLabel = labels.getMessage(APPROVAL_PATH);
        Tag pathFinal = new Tag("finalPath", approvalLabel);
        // The final path element names this screen, shown after the to-do path.
        xml.append(pathFinal.toString());

        xml.append(pathInfo.close());

        xml.append(head.close());

        Tag body = new Tag("body");
        xml.append(body.open());


        /*
         * # Each page has a cue section.
         */
        Tag cue = new Tag("cue");
        xml.append(cue.open());
        // The raw assignmentId parameter is used both as a number for the EJB calls and as text in
        // the hidden field, the request ID row and the built URLs.
        String assignmentId = req.getParameter("assignmentId");

        // Cue text is set to text associated with action or dynamic text(XTTL)
        RequestUtil requestUtil = new RequestUtil();
        // The returned map supplies the keys "cueText", "approvalCode" and "rejectionCode" that
        // are read below.
        java.util.Map actionTextMap = requestUtil.getActionText(req,new Long(assignmentId).longValue());

        String cueText = (String)actionTextMap.get("cueText");

        // cue text starting with $ is a key into the custom labels
        if (cueText !=null && cueText.startsWith("$")){
            // For example "$approveCue" is trimmed and loses its first character, giving the
            // CustomLabels key "approveCue".
            cueText = customLabels.getMessage(cueText.trim().substring(1));
        }

        Tag text = new Tag("text", cueText);
        xml.append(text.toString());
        xml.append(cue.close());



        //  Add any Page help icons that have been specified.
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "APPROVAL_DETAIL"));




        Tag form = new Tag("form");
        form.addAttribute("submitButton", "false");
        form.addAttribute("no_reset", "false");
        xml.append(form.open());

        String fromRequestList = req.getParameter("fromRequestList");
        String cancelParam = req.getParameter("cancel_url");
        // A supplied cancel_url is kept only if WorkOrderServlet judges it relative; any other
        // value is replaced with the to-do tab URL, while an absent one stays null.
        if (cancelParam != null && !WorkOrderServlet.isRelativeUrl(cancelParam)) {
            cancelParam = "request?Tab=ToDo";
        }
        // Both values are escaped because they are placed inside XML attributes and URLs built
        // below.
        String cancel_url = escapeAttribute(cancelParam);
        String oldPage = escapeAttribute(req.getParameter("oldPage"));

        StringBuffer urlBuffer;
        String approveURL;
        String approveText;
        String rejectURL;
        String rejectText;
        String doneURL;
        String doneText ;
        // Two layouts: outside the request list only a done button is shown; from the request
        // list, approve, reject and cancel links are shown instead.
        if (fromRequestList == null  ||fromRequestList.equals(NULL)) {  //not from the request list page

        	String doneAlt = labels.getMessage(DONE_ALT);

            urlBuffer = new StringBuffer(cancel_url);
            urlBuffer.append("&amp;");
            urlBuffer.append("Page");
            urlBuffer.append("=");
            urlBuffer.append(oldPage);
            doneURL = urlBuffer.toString();

            Button doneButton = new Button(doneURL, doneAlt, BUTTON_DONE, "post");
            xml.append(doneButton.toString());

          } else {

            // Approve link posts to approval_control with command set to the assignment's approval
            // code, for example "approval_control?command=<approvalCode>&amp;Page=<oldPage>".
            urlBuffer = new StringBuffer("approval_control");
            urlBuffer.append("?");
            urlBuffer.append("command");
            urlBuffer.append("=");
            urlBuffer.append((String)actionTextMap.get("approvalCode"));
            urlBuffer.append("&amp;");
            urlBuffer.append("Page");
            urlBuffer.append("=");
            urlBuffer.append(oldPage);
            approveURL = urlBuffer.toString();

            // The approval code doubles as the CustomLabels key for the link's visible text.
            approveText = customLabels.getMessage((String)actionTextMap.get("approvalCode"));


            Tag approveTag = new Tag("linkText", approveText);
            approveTag.addAttribute("url", approveURL);
            approveTag.addAttribute("method", "post");
            xml.append(approveTag.toString());

            // Reject link has the same shape as the approve link, using the rejection code for
            // both command and text.
            urlBuffer = new StringBuffer("approval_control");
            urlBuffer.append("?");
            urlBuffer.append("command");
            urlBuffer.append("=");
            urlBuffer.append((String)actionTextMap.get("rejectionCode"));
            urlBuffer.append("&amp;");
            urlBuffer.append("Page");
            urlBuffer.append("=");
            urlBuffer.append(oldPage);
            rejectURL = urlBuffer.toString();


            rejectText = customLabels.getMessage((String)actionTextMap.get("rejectionCode"));
            Tag rejectTag = new Tag("linkText", rejectText);
            rejectTag.addAttribute("url", rejectURL);
            rejectTag.addAttribute("method", "post");
            xml.append(rejectTag.toString());

            // Cancel link returns to the to-do tab on the page the user came from.
            urlBuffer = new StringBuffer("request");
            urlBuffer.append("?");
            urlBuffer.append("Tab");
            urlBuffer.append("=");
            urlBuffer.append("ToDo");
            urlBuffer.append("&amp;");
            urlBuffer.append("Page");
            urlBuffer.append("=");
            urlBuffer.append(oldPage);
            doneURL = urlBuffer.toString();

            doneText = labels.getMessage(CANCEL_TEXT);

            Tag doneTag = new Tag("linkText", doneText);
            doneTag.addAttribute("url", doneURL);
            doneTag.addAttribute("method", "post");
            xml.append(doneTag.toString());

        }


        // add the assignment id
        Tag assignmentIdHidden = new Tag("input");
        assignmentIdHidden.addAttribute("name", "assignmentId");
        assignmentIdHidden.addAttribute("type", "hidden");
        assignmentIdHidden.addAttribute("value", assignmentId);
        xml.append(assignmentIdHidden.toString());

        // In the done-button layout no textarea is shown, so any explanation already supplied is
        // carried forward as a hidden field; the value attribute is added only when the parameter
        // exists.
        if(fromRequestList == null  ||fromRequestList.equals(NULL)){
            Tag explanationHidden = new Tag("input");
            explanationHidden.addAttribute("name", "explanation");
            explanationHidden.addAttribute("type", "hidden");
            String explanation = req.getParameter("explanation");
            if(explanation!=null){
                explanationHidden.addAttribute("value",escapeAttribute(explanation));
            }
            xml.append(explanationHidden.toString());
        }

        /* Obtain the assignment object */
        Assignment assignment = requestUtil.getAssignment(req, assignmentId);

        /*
         * Description
         */
        Tag formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage("description"));
        xml.append(formElement.open());

        Tag formElementValue = new Tag("data");
        xml.append(formElementValue.open());
        String description = assignment.getDescription();
        // Only non-blank descriptions go through XTTL parsing for the locale; null or
        // whitespace-only descriptions show as empty.
        if (description!=null && description.trim().length()>0){
            description = requestUtil.parseXTTLWithLocale(description,locale);
        }else{
            description = "";
        }

        // Element content is escaped with escapeSpecialCharacters, while attribute values use
        // escapeAttribute.
        xml.append(TextUtility.escapeSpecialCharacters(description));
        xml.append(formElementValue.close());
        xml.append(formElement.close());

        /* RequestId */
        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage("requestID"));
        xml.append(formElement.open());

        formElementValue = new Tag("data");
        xml.append(formElementValue.open());
        // The request ID row shows the assignment id itself.
        xml.append(assignmentId);
        xml.append(formElementValue.close());
        xml.append(formElement.close());

        /*
         * Requested By
         */
        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage("requestedBy"));
        xml.append(formElement.open());

        formElementValue = new Tag("data");
        xml.append(formElementValue.open());
        long processId = assignment.getProcessId();
        // The requester name comes from the root process of the assignment's process, fetched
        // through a separate EJB call.
        WorkflowProcess rootProcess = getRootProcess(req, processId);
        String requestedBy = rootProcess.getRequesterName();
        if(requestedBy==null){
            requestedBy = "";
        }
        xml.append(TextUtility.escapeSpecialCharacters(requestedBy));
        xml.append(formElementValue.close());
        xml.append(formElement.close());

        /*
         * Requested For
         */
        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage("requestedFor"));
        xml.append(formElement.open());

        formElementValue = new Tag("data");
        xml.append(formElementValue.open());
        String requestedFor = assignment.getRequestee();
        if(requestedFor==null){
            requestedFor = "";
        }
        xml.append(TextUtility.escapeSpecialCharacters(requestedFor));
        xml.append(formElementValue.close());
        xml.append(formElement.close());

        /*
         * Subject
         */
        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage("subject"));
        xml.append(formElement.open());

        formElementValue = new Tag("data");
        xml.append(formElementValue.open());
        String subject = assignment.getSubject();
        if(subject==null){
            subject = "";
        }
        xml.append(TextUtility.escapeSpecialCharacters(subject));
        xml.append(formElementValue.close());
        xml.append(formElement.close());

        /*
         * Time Submitted
         */
        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage("timeSubmitted"));
        xml.append(formElement.open());

        formElementValue = new Tag("data");
        xml.append(formElementValue.open());
        Date date = assignment.getTimeCreated();

        String timeCreated = "";
        if(date!=null){
            // Created time is formatted for the client with the "MS" style; a missing date leaves
            // the row empty.
            timeCreated = ClientDateFormatter.getClientDate("MS", date, req);
        }
        xml.append(timeCreated);
        xml.append(formElementValue.close());

        xml.append(formElement.close());


        /*
        *
        * View Request Data
        */

        if (isRequestViewDataAllowed(req, assignmentId)) {
            formElement = new Tag("formElement");
            xml.append(formElement.open());

            // Create a link to the request data
            Tag nameTag = new Tag("a");
            // This URL reopens this screen with the same fromRequestList, assignmentId, oldPage
            // and cancel_url values, already escaped for XML.
            urlBuffer = new StringBuffer("approval");
            urlBuffer.append("?");
            urlBuffer.append("fromRequestList");
            urlBuffer.append("=");
            urlBuffer.append(escapeAttribute(fromRequestList));
            urlBuffer.append("&amp;");
            urlBuffer.append("assignmentId");
            urlBuffer.append("=");
            urlBuffer.append(assignmentId);
            urlBuffer.append("&amp;");
            urlBuffer.append("oldPage");
            urlBuffer.append("=");
            urlBuffer.append(oldPage);
            urlBuffer.append("&amp;");
            urlBuffer.append("cancel_url");
            urlBuffer.append("=");
            urlBuffer.append(cancel_url);
            String strURL = urlBuffer.toString();

            // store the approval page URL in the session
            session.setAttribute("approvalData", strURL);

            // The link runs submitAction on the form named 'body' against request_view_data, so
            // the form's hidden fields are submitted along with the assignment id in the URL.
            urlBuffer = new StringBuffer("javascript:submitAction(document.forms['body']," + "'");
            urlBuffer.append("request_view_data");
            urlBuffer.append("?");
            urlBuffer.append("assignmentId");
            urlBuffer.append("=");
            urlBuffer.append(assignmentId);
            urlBuffer.append("')");
            nameTag.addAttribute("href", urlBuffer.toString());
            xml.append(nameTag.open() + labels.getMessage("viewRequestData") + nameTag.close());

            xml.append(formElement.close());
        }
        /*
        *
        * Approval Comments
        */
        if (fromRequestList != null  && !fromRequestList.equals(NULL)) {
            formElement = new Tag("formElement");
            formElement.addAttribute("label", labels.getMessage("explanation"));
            xml.append(formElement.open());
            formElementValue = new Tag("textarea");
            formElementValue.addAttribute("name", "explanation");
            formElementValue.addAttribute("rows", "8");
            formElementValue.addAttribute("cols", "60");
            xml.append(formElementValue.open());
            String explanation = req.getParameter("explanation");
            if(explanation==null){
                explanation = "";
            }
            xml.append(TextUtility.escapeSpecialCharacters(explanation));
            xml.append(formElementValue.close());
            xml.append(formElement.close());
        }

        // Closing order form, body, page mirrors the opening order.
        xml.append(form.close());

        xml.append(body.close());
        xml.append(page.close());

        // Return the xml document
        return xml.toString();

    }



    /**
     * Replaces the XML special characters of a value placed in an attribute.
     *
     * @param value the value, may be null
     * @return the encoded value, or null if the value is null
     */
    private static String escapeAttribute(String value) {
        // Null passes through unchanged, so callers must handle a null result.
        if (value == null) {
            return null;
        }
        // Initial capacity equals the input length; the buffer grows when characters expand into
        // entities.
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // For example a&b"c becomes a&amp;b&quot;c; all other characters are copied as is.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }



    /**
     * Retrieve the root request for the given process.
     *
     * @param req the request object containing the authenticated subject
     * @param processId the ID of the process
     * @return the root process
     * @throws ApplicationException
     */
    private WorkflowProcess getRootProcess(HttpServletRequest req, long processId) throws ApplicationException{

        // Starts null so the finally block removes the bean only if create succeeded.
        RequestManager reqManager = null;
        try {

            // The home is looked up by its JNDI name and a new session bean is created for this
            // single call.
            RequestManagerHome requestManagerHome= (RequestManagerHome) EJBFactory.getHome("enroleejb.RequestManagerHome", RequestManagerHome.class);
            reqManager = requestManagerHome.create();

            HttpSession session = req.getSession(false);
            // The authenticated Subject stored in the session under "subject" supplies the signed
            // token for the EJB call.
            Subject subject = (Subject)session.getAttribute("subject");

            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            // The finally block still runs after this return, removing the bean before the process
            // reaches the caller.
            return reqManager.getRootProcess(signedToken, processId);

        }catch (NamingException e) {
            // Each checked failure is traced and rethrown as an ApplicationException whose id and
            // tokens come from StandardExceptionParameters, keeping the original as cause.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRootProcess", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRootProcess", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRootProcess", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }finally {
            // Failures while removing the bean are only traced, so they neither replace the
            // returned process nor hide an exception already being thrown.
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
     * Checks whether the user can view request data.
     *
     * @param req the request object containing the authenticated subject
     * @param assignmentId the ID of the assignment, if applicable
     * @return whether the user may view the request data.
     * @throws ApplicationException
     */
    private boolean isRequestViewDataAllowed(HttpServletRequest req, String assignmentId) throws ApplicationException, IOException {
        // Stays false unless the EJB call returns; every caught failure throws instead of
        // returning false.
        boolean isRequestViewAllowed = false;
        RequestManager requestManager = null;

        try {

            RequestManagerHome requestManagerHome= (RequestManagerHome) EJBFactory.getHome("enroleejb.RequestManagerHome", RequestManagerHome.class);
            requestManager = requestManagerHome.create();

            HttpSession session = req.getSession(false);
            Subject subject = (Subject)session.getAttribute("subject");


            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            // The assignment id text is converted to a Long for the permission check.
            isRequestViewAllowed = requestManager.isViewRequestDataAllowed(signedToken,new Long(assignmentId));


        }catch (NamingException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isRequestViewDataAllowed", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (CreateException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isRequestViewDataAllowed", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (AppProcessingException e){
            // AppProcessingException already carries a message id and tokens, so they are reused
            // directly instead of going through StandardExceptionParameters.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isRequestViewDataAllowed", e);
    	   throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (RemoteException e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isRequestViewDataAllowed", e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } finally {
           try {
               if(requestManager!=null){
                   // The bean is removed whether or not the check succeeded; a RemoveException is
                   // only traced.
                   requestManager.remove();
               }
           } catch (RemoveException e) {
               traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isRequestViewDataAllowed", e);
           }
        }

        return isRequestViewAllowed;
    }
}
