/*
 * Renders the detail page for one workflow work order as page markup, for the assignment named by
 * the assignmentId request parameter. service checks that a session exists, builds the whole
 * markup with createWorkOrderScreen and hands it to toHtml; an ApplicationException is logged and
 * the user is forwarded with a localized message. createWorkOrderScreen gets the cue text and
 * assignment through RequestUtil, the requester from the root process via getRootProcess, and the
 * notification text via getNotificationText. The fromRequestList parameter selects between outcome
 * links with an explanation text area and a single done button. getRootProcess and
 * getNotificationText read the Subject stored under the session attribute "subject".
 */
package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.request.RequestManager;
import com.ibm.itim.apps.ejb.request.RequestManagerHome;
import com.ibm.itim.apps.workflow.WorkflowAssignmentMO;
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
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.workflow.model.Assignment;
import com.ibm.itim.workflow.model.RelevantDataItem;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Date;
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
 * The work order servlet is invoked when a work order has to be executed.
 */
public class WorkOrderServlet extends BaseServlet {

   /**
    * Written as the name attribute of the outer page tag.
    */
   private static final String PAGE_NAME = "Work Order";
   /**
    * Keys into the Labels bundle: the first titles the final path segment, the second labels the
    * notification row.
    */
   private static final String WORK_ORDER_PATH = "workOrderPath";
   private static final String WORK_ORDER_NOTIFICATION = "workOrderNotification";

   private static final String CLASS_NAME = WorkOrderServlet.class.getName();
   /**
    * The trace logger records caught exceptions at DEBUG_MIN in every method; the message logger
    * is used only in service to log the message id and tokens of an ApplicationException.
    */
   private static final PDLogger traceLogger = JLogUtil.getTraceLogger(WorkOrderServlet.class);
   private static final SystemLog messageLogger = SystemLog.getInstance();

   public static final String SUBMIT_BUTTON = "submitButton";
   public static final String RESET_BUTTON = "no_reset";
   /**
    * REQUEST_ID, REQUESTER, REQUESTEE, DESCRIPTION, TIMESUBMITTED and SUBJECT act as Labels bundle
    * keys for the row labels built in createWorkOrderScreen.
    */
   public static final String REQUEST_ID = "requestID";
   public static final String REQUESTER = "requestedBy";
   public static final String REQUESTEE = "requestedFor";
   public static final String DESCRIPTION = "description";
   public static final String TIMESUBMITTED = "timeSubmitted";
   public static final String SUBJECT = "subject";
   public static final String VIEW_REQUEST_DATA = "viewRequestData";
   public static final String APPROVAL_DATA = "approvalData";

/*
 * (non-Javadoc)
 * @see com.ibm.itim.webclient.util.BaseServlet#service(javax.servlet.http.HttpServletRequest,
 *      javax.servlet.http.HttpServletResponse)
 */
   public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

      // The content type is set before any branch, so it also applies when the request is
      // forwarded to the logon page or an error target.
      setUTF8ContentType(res);
      // Passing false means no new session is created; a null session is treated as a timed-out
      // login.
      HttpSession session = req.getSession(false);
      Locale locale = getLocale(req);

      // The timeout message goes to /logon as the "message" request attribute, and the return
      // keeps the work order page from being built without a session.
      if (session == null) {
         I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
         String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
         req.setAttribute("message", message);
         getServletContext().getRequestDispatcher("/logon").forward(req, res);
         return;
      }

      try {

         // The complete markup is built before toHtml is called, so an ApplicationException from
         // createWorkOrderScreen is raised before any page output.
         String content = createWorkOrderScreen(req);

         toHtml(content, req, res);

      } catch (ApplicationException e) {

         traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
         // The same message id and tokens are then used to localize the text shown to the user.
         messageLogger.logError(CLASS_NAME, "service", e.getMessageId(), e.getTokens());

         I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
         String message = i18NMessage.getMessage(e.getMessageId(), e.getTokens());

         // message the user and go back to the todo list
         String target = "request?Tab=ToDo&Page=";
         // if this is called from work order list, then go back work order list
         String fromWorkOrderList = req.getParameter("fromWorkOrderList");
         // Only the presence of fromWorkOrderList matters, not its value; with designId 42 the
         // target becomes "work_order_list?designId=42", otherwise the to-do list with an empty
         // Page value.
         if (fromWorkOrderList != null) {
            String designId = req.getParameter("designId");
            StringBuffer url = new StringBuffer("work_order_list");
            url.append("?");
            url.append("designId");
            url.append("=");
            url.append(designId);
            target = url.toString();
         }

         req.setAttribute("message", message);
         // The target is always made context-relative by the leading "/" before forwarding.
         getServletContext().getRequestDispatcher("/" + target)
            .forward(req, res);
         return;

      }

   }

   private String createWorkOrderScreen(HttpServletRequest req)
      throws ApplicationException,
      ServletException {

      Locale locale = getLocale(req);
      // Labels holds the fixed page text; CustomLabels is consulted only for cue text marked with
      // a leading "$".
      I18NMessage labels = new I18NMessage(locale, "Labels");
      I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");

      StringBuffer xml = new StringBuffer("");
      Tag page = new Tag("page");
      page.addAttribute("name", PAGE_NAME);
      xml.append(page.open());

      Tag head = new Tag("head");
      xml.append(head.open());

      // create the path
      String pathstring = labels.getMessage("toDoList");
      // The path shows the to-do list as its last link and the work order label as the final,
      // unlinked segment; the dir attribute carries the language's text direction.
      String pathText = Path.getPath(labels, UIContext.getPathBase(req), pathstring);
      Tag pathInfo = new Tag("pathInfo");
      pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
      xml.append(pathInfo.open());
      Tag path = new Tag("path", pathText);
      xml.append(path.toString());
      String workOrderLabel = labels.getMessage(WORK_ORDER_PATH);
      Tag pathFinal = new Tag("finalPath", workOrderLabel);
      xml.append(pathFinal.toString());
      xml.append(pathInfo.close());

      xml.append(head.close());

      Tag body = new Tag("body");
      xml.append(body.open());
      Tag cue = new Tag("cue");
      xml.append(cue.open());

      // The back end has given us the cue text already, so no need
      // to find it here, we just render it.
      String assignmentId = req.getParameter("assignmentId");

      RequestUtil requestUtil = new RequestUtil();
      // The id is parsed with new Long, so a missing or non-numeric assignmentId raises
      // NumberFormatException, which the ApplicationException handler in service does not catch.
      Map actionTextMap = requestUtil.getActionText(req, new Long(
            assignmentId).longValue());
      String cueText = (String) actionTextMap.get("cueText");
      // The "$" test runs before trimming, so only text starting exactly with "$" is looked up;
      // "$approveCue " trims to "$approveCue" and becomes the key "approveCue".
      if ((cueText != null) && cueText.startsWith("$")) {
         cueText = customLabels.getMessage(cueText.trim().substring(1));
      }
      Tag text = new Tag("text", cueText);
      xml.append(text.toString());
      xml.append(cue.close());

      // add help element to xml
      xml.append(HelpUtil.constructHelpIcon(getServletConfig()
            .getServletContext(), req, "WORKORDER_DETAIL"));

      Tag form = new Tag("form");
      form.addAttribute("submitButton", "false");
      form.addAttribute("no_reset", "false");

      xml.append(form.open());
      // adding the action for done button
      String fromRequestList = req.getParameter("fromRequestList");
      String cancel_url = req.getParameter("cancel_url");
      // cancel_url comes from the request and is written into the done button, so anything that is
      // not relative falls back to the to-do list. The fallback already holds a query string,
      // which the "&amp;Page=" appended below relies on.
      if (!isRelativeUrl(cancel_url)) {
         cancel_url = "request?Tab=ToDo";
      }
      // String.valueOf turns a missing oldPage into "null" before URL encoding, and a value such
      // as "2 a" becomes "2+a".
      String oldPage = encodeParameter(req.getParameter("oldPage"));

      // From the request list, three posted links to work_order_control differ only in the command
      // value (success, warning, failure); with oldPage 3 the first is
      // "work_order_control?command=success&amp;Page=3".
      if (fromRequestList != null) {

         StringBuffer urlBuffer = new StringBuffer("work_order_control");
         urlBuffer.append("?");
         urlBuffer.append("command");
         urlBuffer.append("=");
         urlBuffer.append("success");
         // The separator is written as "&amp;" because the URL is placed inside an XML attribute
         // of the page markup.
         urlBuffer.append("&amp;");
         urlBuffer.append("Page");
         urlBuffer.append("=");
         urlBuffer.append(oldPage);
         String successfulURL = urlBuffer.toString();
         String successfulText = labels.getMessage("successfulText");
         Tag successfulTag = new Tag("linkText", successfulText);
         successfulTag.addAttribute("url", successfulURL);
         successfulTag.addAttribute("method", "post");
         xml.append(successfulTag.toString());

         urlBuffer = new StringBuffer("work_order_control");
         urlBuffer.append("?");
         urlBuffer.append("command");
         urlBuffer.append("=");
         urlBuffer.append("warning");
         urlBuffer.append("&amp;");
         urlBuffer.append("Page");
         urlBuffer.append("=");
         urlBuffer.append(oldPage);
         String warningURL = urlBuffer.toString();
         String warningText = labels.getMessage("warningText");
         Tag warningTag = new Tag("linkText", warningText);
         warningTag.addAttribute("url", warningURL);
         warningTag.addAttribute("method", "post");
         xml.append(warningTag.toString());

         urlBuffer = new StringBuffer("work_order_control");
         urlBuffer.append("?");
         urlBuffer.append("command");
         urlBuffer.append("=");
         urlBuffer.append("failure");
         urlBuffer.append("&amp;");
         urlBuffer.append("Page");
         urlBuffer.append("=");
         urlBuffer.append(oldPage);
         String failureURL = urlBuffer.toString();
         String failureText = labels.getMessage("failureText");
         Tag failureTag = new Tag("linkText", failureText);
         failureTag.addAttribute("url", failureURL);
         failureTag.addAttribute("method", "post");
         xml.append(failureTag.toString());
         // cancel link
         
         urlBuffer = new StringBuffer("request");
	     urlBuffer.append("?");
	     urlBuffer.append("Tab");
	     urlBuffer.append("=");
	     urlBuffer.append("ToDo");	     
	     urlBuffer.append("&amp;");
	     urlBuffer.append("Page");
	     urlBuffer.append("=");
	     urlBuffer.append(oldPage);
	     String doneURL = urlBuffer.toString();
         String doneText = labels.getMessage("cancelText");
         Tag doneTag = new Tag("linkText", doneText);
         doneTag.addAttribute("url", doneURL);
         xml.append(doneTag.toString());

      } else {

         String doneAlt = labels.getMessage("todoDoneAlt");
         
         StringBuffer urlBuffer = new StringBuffer(TextUtility.escapeSpecialCharacters(cancel_url));
         urlBuffer.append("&amp;");
         urlBuffer.append("Page");
         urlBuffer.append("=");
         urlBuffer.append(oldPage);
         String doneURL = urlBuffer.toString();
         
         Button doneButton = new Button(doneURL, doneAlt, "buttondone", "post");
         xml.append(doneButton.toString());

      }

      // adding a hidden field with assignmentId
      Tag assignmentIdHidden = new Tag("input");
      // Carries the assignment id back to the server when the form is posted.
      assignmentIdHidden.addAttribute("name", "assignmentId");
      assignmentIdHidden.addAttribute("type", "hidden");
      assignmentIdHidden.addAttribute("value", assignmentId);
      xml.append(assignmentIdHidden.toString());
      // Exactly one explanation field is emitted: this hidden one when not coming from the request
      // list, the visible text area further down when coming from it.
      if (fromRequestList == null) {
         Tag explanationHidden = new Tag("input");
         explanationHidden.addAttribute("name", "explanation");
         explanationHidden.addAttribute("type", "hidden");
         String explanation = req.getParameter("explanation");
         // With no explanation parameter the hidden field is written without a value attribute.
         if (explanation != null) {
			explanationHidden.addAttribute("value", TextUtility.escapeSpecialCharacters(explanation)); 
         }
         xml.append(explanationHidden.toString());
      }

      // The assignment supplies the description, requestee, subject, creation time and process id
      // used in the rows below.
      Assignment assignment = requestUtil.getAssignment(req, assignmentId);
      // outputting description
      Tag formElement = new Tag("formElement");
      formElement.addAttribute("label", labels.getMessage(DESCRIPTION));
      xml.append(formElement.open());
      Tag formElementValue = new Tag("data");
      xml.append(formElementValue.open());
      String description = assignment.getDescription();
      // Blank or whitespace-only descriptions become empty; others have their XTTL tags resolved
      // for the locale before being escaped.
      if (description != null && description.trim().length() > 0)
         // parse XTTL tags
         description = requestUtil.parseXTTLWithLocale(description, locale);
      else
         description = "";

      xml.append(TextUtility.escapeSpecialCharacters(description));
      xml.append(formElementValue.close());
      xml.append(formElement.close());

      // outputting request ID
      formElement = new Tag("formElement");
      formElement.addAttribute("label", labels.getMessage(REQUEST_ID));
      xml.append(formElement.open());
      formElementValue = new Tag("data");
      xml.append(formElementValue.open());
      // The row labelled with the requestID key shows the assignment id taken from the request
      // parameter.
      xml.append(assignmentId);
      xml.append(formElementValue.close());
      xml.append(formElement.close());

      // outputting requestedBy
      formElement = new Tag("formElement");
      formElement.addAttribute("label", labels.getMessage(REQUESTER));
      xml.append(formElement.open());
      formElementValue = new Tag("data");
      xml.append(formElementValue.open());

      // need to get the root process to find out who made the request
      long processId = assignment.getProcessId();
      // The requester is stored on the root process rather than on the assignment, so the workflow
      // chain is walked up through the RequestManager bean.
      WorkflowProcess rootProcess = getRootProcess(req, processId);
      String requestedBy = rootProcess.getRequesterName();
      // Missing requester, requestee and subject values are each written as empty text rather than
      // "null".
      if (requestedBy == null)
         requestedBy = "";
      xml.append(TextUtility.escapeSpecialCharacters(requestedBy));
      xml.append(formElementValue.close());
      xml.append(formElement.close());

      // outputting requestedFor
      formElement = new Tag("formElement");
      formElement.addAttribute("label", labels.getMessage(REQUESTEE));
      xml.append(formElement.open());
      formElementValue = new Tag("data");
      xml.append(formElementValue.open());
      String requestedFor = assignment.getRequestee();
      if (requestedFor == null)
         requestedFor = "";
      xml.append(TextUtility.escapeSpecialCharacters(requestedFor));
      xml.append(formElementValue.close());
      xml.append(formElement.close());
            
      // adding subject
      formElement = new Tag("formElement");
      formElement.addAttribute("label", labels.getMessage(SUBJECT));
      xml.append(formElement.open());
      formElementValue = new Tag("data");
      xml.append(formElementValue.open());            
      String subject = assignment.getSubject();
      if (subject == null)
      	subject = "";
      xml.append(TextUtility.escapeSpecialCharacters(subject));
      xml.append(formElementValue.close());
      xml.append(formElement.close());	

      // outputting timeSubmitted
      formElement = new Tag("formElement");
      formElement.addAttribute("label", labels.getMessage(TIMESUBMITTED));
      xml.append(formElement.open());
      formElementValue = new Tag("data");
      xml.append(formElementValue.open());
      Date date = assignment.getTimeCreated();
      String timeCreated = "";
      if (date != null) {
         // The date is formatted with the "MS" style for the client making the request; a null
         // creation time leaves the row empty.
         timeCreated = ClientDateFormatter.getClientDate("MS", date, req);
      }
      xml.append(timeCreated);
      xml.append(formElementValue.close());
      xml.append(formElement.close());

      // The notification is the first input parameter of the assignment; blank text becomes empty,
      // otherwise XTTL tags are resolved for the locale.
      String notification = getNotificationText(req, assignmentId);

      if (notification != null && notification.trim().length() > 0)
         // parse XTTL tags
         notification = requestUtil.parseXTTLWithLocale(notification, locale);
      else
         notification = "";

      // show the work order notification
      formElement = new Tag("formElement");

      formElement.addAttribute("label", labels
         .getMessage(WORK_ORDER_NOTIFICATION));
      xml.append(formElement.open());
      Tag preTag = new Tag("pre");
      xml.append(preTag.open());
      // The notification is wrapped in a CDATA section inside pre, so it is not character-escaped
      // like the other rows.
      xml.append("<![CDATA[" + notification + "]]>");
      xml.append(preTag.close());
      xml.append(formElement.close());

      // if accessed through request list, show explanation input box
      if (fromRequestList != null) {
         // The text area is eight rows by sixty columns and is refilled with any explanation
         // already sent, escaped for markup.
         formElement = new Tag("formElement");
         formElement.addAttribute("label", labels.getMessage("explanation"));
         xml.append(formElement.open());
         formElementValue = new Tag("textarea");
         formElementValue.addAttribute("name", "explanation");
         formElementValue.addAttribute("rows", "8");
         formElementValue.addAttribute("cols", "60");
         xml.append(formElementValue.open());
         String explanation = req.getParameter("explanation");
         if (explanation == null)
            explanation = "";
         xml.append(TextUtility.escapeSpecialCharacters(explanation));
         xml.append(formElementValue.close());
         xml.append(formElement.close());
      }

      // Closing tags are appended in reverse order of opening to keep the markup well nested.
      xml.append(form.close());
      xml.append(body.close());
      xml.append(page.close());

      return xml.toString();

   }

   /**
    * URL-encodes a parameter as UTF-8; since every Java platform supports UTF-8, the checked
    * exception is rethrown unchecked, and null is encoded as the text "null".
    */
   private static String encodeParameter(String value) {
      try {
         return URLEncoder.encode(String.valueOf(value), "UTF-8");
      } catch (UnsupportedEncodingException e) {
         throw new IllegalStateException(e.getMessage());
      }
   }

   /**
    * Returns true only for a URL without a scheme or host; null returns false, and the empty
    * string has no colon and returns true.
    */
   static boolean isRelativeUrl(String url) {
      if (url == null) {
         return false;
      }
      // Removes every character from 0x00 to 0x20 and turns backslashes into slashes before
      // testing, so " /\host" is examined as "//host" and rejected as host-relative.
      String trimmed = url.replaceAll("[\\x00-\\x20]", "").replace('\\', '/');
      if (trimmed.startsWith("//")) {
         return false;
      }
      int colon = trimmed.indexOf(':');
      if (colon < 0) {
         return true;
      }
      // A colon counts as a scheme separator only if no '/', '?' or '#' precedes it:
      // "request?x=a:b" and "/a:b" are relative, "javascript:x" is not.
      for (int i = 0; i < colon; i++) {
         char c = trimmed.charAt(i);
         if (c == '/' || c == '?' || c == '#') {
            return true;
         }
      }
      return false;
   }

   // Uses the RequestManager EJB to get the root process for
   // this work order
   private WorkflowProcess getRootProcess(HttpServletRequest req, long processId)
      throws ApplicationException {

      // Declared outside the try so the finally block can remove the bean whether the lookup
      // succeeds or fails.
      RequestManager reqManager = null;
      try {
         // instantiating the RequestManager EJB
         RequestManagerHome requestManagerHome = (RequestManagerHome) EJBFactory
            .getHome( "enroleejb.RequestManagerHome", RequestManagerHome.class );

         // Creates a RequestManager bean from the home looked up by JNDI name; naming, creation
         // and remote failures are each rethrown as ApplicationException with id and tokens from
         // StandardExceptionParameters.
         reqManager = requestManagerHome.create();

         // Relies on the session that service has already confirmed to exist.
         HttpSession session = req.getSession(false);

         // get the subject for the authentication object
         Subject subject = (Subject) session.getAttribute("subject");
         // The Subject from the session is turned into the authentication object the bean requires
         // for the call.
         AuthenticationObject signedToken = AuthenticationObjectExtractor
            .getAuthenticationObject(subject);

         return reqManager.getRootProcess(signedToken, processId);

      } catch (NamingException e) {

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

      } finally {

         try {

            // The bean is removed even after a successful return; removal failures are only
            // traced, so they never replace the result or the original exception.
            if (reqManager != null)
               reqManager.remove();

         } catch (RemoveException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRootProcess", e);
         } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRootProcess", e);
         }

      }
   }

   /**
    * Gets the WorkflowAssignmentMO for this workOrder, and from this retrieves a list of parameters; of which
    * the first one is the notification text.
    */
   private String getNotificationText(HttpServletRequest req,
      String assignmentId)
      throws ApplicationException {

      // The assignment id is parsed with Long.parseLong and the Subject comes from the session.
      // Only RemoteException is converted to ApplicationException; an empty parameter list, a null
      // value or a non-numeric id raises an unchecked exception instead.
      String notificationText = null;

      try {

         HttpSession session = req.getSession(false);
         PlatformContext platform = ITIMPlatformContext.getInstance();
         Subject subject = (Subject) session.getAttribute("subject");
         WorkflowAssignmentMO wfaMO = new WorkflowAssignmentMO(platform,
            subject, Long.parseLong(assignmentId));

         List inputParameters = wfaMO.getInputParameters();

         // Pick the first item
         RelevantDataItem notificationTextDataItem = (RelevantDataItem) inputParameters
            .get(0);
         // The value is turned into text with toString, whatever type the first data item holds.
         notificationText = notificationTextDataItem.getValue().toString();

      } catch (RemoteException e) {
         StandardExceptionParameters sep = new StandardExceptionParameters(e);
         traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getNotificationText", e );
         throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
      }

      return notificationText;
   }
}
