/*
 * Renders the input screen for running one ad hoc report, as XML that is turned into HTML. service
 * first asks the synchronization-schedule bean for its status; a running or last-failed
 * synchronization sends the user back to the report submenu with a message. Otherwise it loads the
 * report template whose id is in the "operation" request parameter, and toScreen builds the page:
 * path, help icon, the template's input fields, format choice, synchronization times and buttons.
 * A missing session goes to the logon servlet, and other exceptions return to the submenu with
 * their message. Both EJB home classes are loaded on first use and kept in static fields.
 */
package com.ibm.itim.webclient.adhocreport;

import com.ibm.itim.adhocreport.AdhocReportTemplate;
import com.ibm.itim.adhocreport.util.UserInputUtil;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome;
import com.ibm.itim.apps.ejb.adhocreport.synchronization.AdhocSynchronizationScheduleManager;
import com.ibm.itim.apps.ejb.adhocreport.synchronization.AdhocSynchronizationScheduleManagerHome;
import com.ibm.itim.apps.ejb.adhocreport.synchronization.SynchronizationStatus;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.adhocreport.util.UserInputXML;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ClientDateFormatter;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.log.Level;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.xml.sax.SAXException;

/**
 * Stateless apart from the two static class caches, so one instance can serve concurrent requests.
 */
public class AdhocViewReportServlet extends BaseServlet {

	private static final String REPORT_FORMAT = "ReportFormat";
	/**
	 * Label key for the instruction text shown at the top of the body.
	 */
	private static final String CUE = "reportFilterCriteria";
	public static final String SUBMIT_ALT = "submitAlt";
	public static final String CANCEL_ALT = "cancelAlt";
	
	public static final String SUBMIT_IMAGE = "buttonsubmit";
	public static final String CANCEL_IMAGE = "buttoncancel";

	/**
	 * Used as both the hidden input's name and the label key for its value, so page script can
	 * read the localized text by field name.
	 */
	private static final String USER_INPUT_NONE_ERROR_MESSAGE = "userInputNoneErrorMessage";
	private static final String OPEN_REPORT_EXISTS_MESSAGE    = "openReportExists";


	//Hyperlink to javascript in order to detect page change and pop up 
	//confirmation dialog box to the user.
	public static final String JAVASCRIPT_VIEWREPORT = "javascript:validateUserInput(document.forms['body'],'adhoc_report_screen_servlet');";
	/**
	 * Cancel button link; the script receives the form and the submenu servlet pattern it returns
	 * to.
	 */
	public static final  String JAVASCRIPT_VIEWREPORTCANCEL = "javascript:viewReportCancel(document.forms['body'],'report_submenu_servlet');";
	
	private static final String PATHTEXT="reportPath";
	public static final  String REPORT_NAME = "adhoc_report_viewer";
	private static final String ERROR_MESSAGE = "errorMessage"; 
	private String CLASS_NAME = "com.ibm.itim.webclient.adhocReport.AdhocViewReportServlet";

	/**
	 * Label keys for the next and last synchronization rows; NONE and INVALID are the fallback
	 * label keys for those rows.
	 */
	private static final String NEXT_SCH_TIME          = "nextSchTime";
	private static final String LAST_SCH_TIME          = "lastSchTime";
	private static final String NONE = "none";
	private static final String INVALID = "invalid";

	/**
	 * Needs an existing session holding a Subject under "subject" and an integer "operation"
	 * parameter; every outcome ends in a forward or a rendered page.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, java.io.IOException {

		
		// Passing false means no session is created here, so null reliably signals an expired or
		// absent login.
		HttpSession thisSession =  req.getSession(false);
		Locale locale = getLocale(req);
		
		if (thisSession != null) {
			// Clears condition inputs left in the session by an earlier screen before this one is
			// built.
			if (thisSession.getAttribute("MAP_OF_CONDITION_USER_INPUTS") != null)
				thisSession.removeAttribute("MAP_OF_CONDITION_USER_INPUTS");
			
			try {

				AdhocSynchronizationScheduleManager manager = getSyncScheduleManager();
				Subject subject = (Subject) thisSession.getAttribute("subject");
				AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

				// The status drives both the early exits below and the synchronization rows that
				// toScreen renders.
				SynchronizationStatus status = manager.getSynchronizationStatus(signedToken);

				String currentStatus = status.getCurrentStatus();
				String lastStatus = status.getLastStatus();
				String str = null;

				// Report data is being synchronized, so no report screen is offered; the stateful
				// bean is removed only after the forward has been issued.
				if ((currentStatus != null) && currentStatus.equals("Started")) {
					I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
					str = adhoclabels.getMessage("repGenSyncInProgress");
					forwardToServlet(req, res, "report_submenu_servlet", str);
					manager.remove();
					return;
				} else if ((lastStatus != null) && lastStatus.equals("Failure")) {
					I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
					str = adhoclabels.getMessage("repGenSyncDataFailed");
					forwardToServlet(req, res, "report_submenu_servlet", str);
					manager.remove();
					return;
				}

				// The home class is resolved once and cached; later requests reuse the static
				// field.
				AdhocReportManagerHome reportManagerHome = (AdhocReportManagerHome) EJBFactory.getHome(
						"wf_ejb.enroleejb.AdhocReportManagerHome", 
						adhocReportManagerHomeClass == null ? (adhocReportManagerHomeClass = classForName("com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome")) : adhocReportManagerHomeClass
						);
				AdhocReportManager reportManager = reportManagerHome.create();
				// A missing or non-numeric id raises an exception that the catch below turns into
				// a return to the submenu.
				int id = Integer.parseInt(req.getParameter("operation"));
				String reportXML = "";
				AdhocReportTemplate reportTemplate = reportManager.getReportTemplate(signedToken, id);
				// toScreen reads "operation" again itself, so both parse the same parameter.
				reportXML = toScreen(req, signedToken, reportTemplate, status);

				Map params = new HashMap();
				// Tells the page renderer which script function handles the Enter key.
				params.put("onKeyPressFunction", "validateOnEnterKey");

				toHtml(reportXML, params, req, res);
			} catch (Exception e) {
				// Errors thrown by classForName are not Exceptions and pass this catch untouched.
				StandardExceptionParameters.logException(CLASS_NAME, "service", e);
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e, e.getMessage());
				// The exception text becomes the message shown on the submenu.
				forwardToServlet(req, res, "report_submenu_servlet", e.getMessage());
			}
		} else {
			//session timed out
			I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
			// Stored as a request attribute as well, so the logon page can show it.
			String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", message);
			forwardToServlet(req, res, "logon", message);
		}
	}

	/**
	 * Delivers the message two ways: as the "message" request attribute and as an errorMessage
	 * query parameter on the dispatch path, e.g. "/logon?errorMessage=..."; any dispatch failure
	 * is logged and rethrown as a ServletException.
	 */
	private void forwardToServlet(HttpServletRequest req, HttpServletResponse res, String URL, String errorMessage) throws ServletException {

		req.setAttribute("message", errorMessage);
		try {
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/" + URL
				+ "?" + ERROR_MESSAGE + "=" + errorMessage);
			dispatcher.forward(req, res);
		} catch (Exception e) {
			StandardExceptionParameters.logException(CLASS_NAME, "forwardToServlet", e);
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "forwardToServlet", e, e.getMessage());
			throw new ServletException(e.getMessage());
		}
	}

	/**
	 * Builds the whole page as nested XML in one buffer: each open() must be matched by a close()
	 * in reverse order, so new elements have to sit between the right pair.
	 */
	private String toScreen(HttpServletRequest req, AuthenticationObject signedToken, AdhocReportTemplate reportTemplate, SynchronizationStatus status) throws ApplicationException, ServletException, CreateException, NamingException, RemoteException, SQLException, SAXException, FileNotFoundException, Exception {
		
		Locale locale = getLocale(req);

		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
		int id = Integer.parseInt(req.getParameter("operation"));

		String title = "";
		// Ids 14, 20 and 21 get fixed title labels; any other id uses the template title as a
		// label key, so a null template there fails with an exception.
		if (id == 14) {
			title = adhoclabels.getMessage("accessControlInformation");
		} else if (id == 20) {
			title = adhoclabels.getMessage("reconciliationStatistics");
		} else if (id == 21) {
			title = adhoclabels.getMessage("auditEvents");
		} else {
			title = adhoclabels.getMessage(reportTemplate.getTitle());
		}

		StringBuffer xml = new StringBuffer("");
		Tag page = new Tag("page");
		xml.append(page.open());

		Tag head = new Tag("head");
		xml.append(head.open());

		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfo.open());

		Tag path = new Tag("path", labels.getMessage(PATHTEXT));
		xml.append(path.toString());

		// The title is escaped because it becomes XML text; the other label texts are inserted as
		// the Tag class handles them.
		Tag pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(title));
		xml.append(pathFinal.toString());

		xml.append(pathInfo.close());
		xml.append(head.close());

		Tag body = new Tag("body");
		xml.append(body.open());

		Tag cue = new Tag("cue", adhoclabels.getMessage(CUE));
		xml.append(cue.toString());
		
		// Ids outside 1 to 21, e.g. 22, have no topic and fall back to the generic generate-report
		// help.
		String helpTopic = getHelpTopic(id);
		if (helpTopic == null) {
			helpTopic = "ADHOC_GENERATE_REPORT";
		}
		xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));
		
		Tag form = new Tag("form");
		form.addAttribute("submitButton", "false");
		xml.append(form.open());

		UserInputXML userInputXML = null;
		
		// With no template, the input fields are built from the request id with the fixed type
		// "Designer" and subtype "outofbox".
		if (reportTemplate == null) {
			userInputXML = new UserInputXML(id, "Designer", "outofbox", req);
		} else {
			userInputXML = new UserInputXML(reportTemplate.getId(), reportTemplate.getType(), reportTemplate.getSubtype(), req);
		}
		
		String reportXML = userInputXML.getXML(signedToken, locale);
		xml.append(reportXML);
		// Logs the full input XML at the most detailed trace level only.
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "toScreen", "ReportXMl = " + reportXML);
		// The user input none error message and open report exists error message are added as 
		// hidden field because they are handled dynamically through javascript
		// depending on the user selection
		Tag hiddenInput = new Tag("input");
		hiddenInput.addAttribute("type", "hidden");
		hiddenInput.addAttribute("name", USER_INPUT_NONE_ERROR_MESSAGE);
		hiddenInput.addAttribute("value", adhoclabels.getMessage(USER_INPUT_NONE_ERROR_MESSAGE));
		xml.append(hiddenInput.toString());

		hiddenInput = new Tag("input");
		hiddenInput.addAttribute("type", "hidden");
		hiddenInput.addAttribute("name", OPEN_REPORT_EXISTS_MESSAGE);
		hiddenInput.addAttribute("value", adhoclabels.getMessage(OPEN_REPORT_EXISTS_MESSAGE));
		xml.append(hiddenInput.toString());

		hiddenInput = new Tag("input");
		hiddenInput.addAttribute("type", "hidden");
		// Exposes UserInputUtil.NONE to page script under the name "NONE" so client checks compare
		// against the same sentinel as the server.
		hiddenInput.addAttribute("name", "NONE");
		hiddenInput.addAttribute("value", UserInputUtil.NONE);
		xml.append(hiddenInput.toString());

		hiddenInput = new Tag("input");
		hiddenInput.addAttribute("type", "hidden");
		hiddenInput.addAttribute("name", "validUserInput");
		hiddenInput.addAttribute("value", adhoclabels.getMessage("validUserInput"));
		xml.append(hiddenInput.toString());

		Tag format = new Tag("formElement");
		format.addAttribute("label", adhoclabels.getMessage(REPORT_FORMAT));
		xml.append(format.open());

		Tag select = new Tag("select");
		select.addAttribute("name", REPORT_FORMAT);
		xml.append(select.open());

		// Keeps the user's earlier format choice; pdf is the default, and a value other than pdf
		// or csv leaves neither option marked selected.
		String reportFormat = req.getParameter(REPORT_FORMAT);
		if (reportFormat == null) reportFormat = "pdf";
		Tag option = new Tag("option", adhoclabels.getMessage("pdf"));
		option.addAttribute("value", "pdf");
		if (reportFormat.equals("pdf")) {
			option.addAttribute("selected", "true");
		}
		xml.append(option.toString());

		option = new Tag("option", adhoclabels.getMessage("csv"));
		option.addAttribute("value", "csv");
		if (reportFormat.equals("csv")) {
			option.addAttribute("selected", "true");
		}
		xml.append(option.toString());

		xml.append(select.close());

		xml.append(format.close());

		// Last-run text: "inProgress" while a run is started, the formatted completion time after
		// a success, "invalid" after a failure, and "noData" when there is no last status or it is
		// none of these.
		String lastDateStr = adhoclabels.getMessage("noData");
		String lastStatus = status.getLastStatus();
		Date lastDate = null;
		Date date = null;
		
		String currentStatus = status.getCurrentStatus();
		if ("Started".equals(currentStatus)) {
			lastDateStr =  adhoclabels.getMessage("inProgress");
		} else if (null != lastStatus) {
			if (lastStatus.equals("Success")) {
				long lasttime = status.getLastCompletedTime();
				Date serverDate = new Date(lasttime);
				// The stored millisecond time is shifted into the client's time zone before it is
				// formatted with a full date and medium time in the request locale.
				lastDate = ClientDateFormatter.getClientDate(serverDate, req);
				lastDateStr = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM, locale).format(lastDate);
			} else if (lastStatus.equals("Failure")) {
				lastDateStr = adhoclabels.getMessage(INVALID);
			}
		}

		// An empty row with a blank label and blank data, placed before the schedule rows.
		format = new Tag("formElement");
		format.addAttribute("label", "  ");
		xml.append(format.open());

		Tag data = new Tag("data", " ");
		xml.append(data.toString());

		xml.append(format.close());

		

		format = new Tag("formElement");
		format.addAttribute("label", adhoclabels.getMessage(NEXT_SCH_TIME));
		xml.append(format.open());

		// -1 means no synchronization is scheduled, leaving date null and the row showing the NONE
		// label.
		long time = status.getNextScheduledSynchronizationTime();
		if (time != -1) {
			Date serverDate = new Date(time);
			date = ClientDateFormatter.getClientDate(serverDate, req);
		}
		String dateStr = adhoclabels.getMessage(NONE);
		if (date != null) {
			dateStr = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM, locale).format(date);
		}

		data = new Tag("data", dateStr);
		xml.append(data.toString());

		xml.append(format.close());

		format = new Tag("formElement");
		format.addAttribute("label", adhoclabels.getMessage(LAST_SCH_TIME));
		xml.append(format.open());

		data = new Tag("data", lastDateStr);
		xml.append(data.toString());

		xml.append(format.close());

		//-- storing the report type ID to set when generate report is invoked.
		Tag input = new Tag("input");
		// Carries the report id in the form so the later generate request knows which report to
		// run.
		input.addAttribute("type", "hidden");
		input.addAttribute("name", "adhocreportid");
		input.addAttribute("value", "" + id);
		xml.append(input.toString());

		// Submit runs client validation through JAVASCRIPT_VIEWREPORT instead of submitting the
		// form directly.
		Tag button = new Tag("button");
		xml.append(button.open());

		Tag url = new Tag("url", JAVASCRIPT_VIEWREPORT);
		xml.append(url.toString());

		Tag alt = new Tag("alt", labels.getMessage(SUBMIT_ALT));
		xml.append(alt.toString());


		Tag image = new Tag("image", SUBMIT_IMAGE);
		xml.append(image.toString());

		xml.append(button.close());

		button = new Tag("button");
		xml.append(button.open());

		url = new Tag("url", JAVASCRIPT_VIEWREPORTCANCEL);
		xml.append(url.toString());

		alt = new Tag("alt", labels.getMessage(CANCEL_ALT));
		xml.append(alt.toString());

		image = new Tag("image", CANCEL_IMAGE);
		xml.append(image.toString());

		xml.append(button.close());

		input = new Tag("input");
		input.addAttribute("type", "hidden");
		// Names the servlet pattern the page script targets, matching the one in
		// JAVASCRIPT_VIEWREPORT.
		input.addAttribute("name", "servletUrlPattern");
		input.addAttribute("value", "adhoc_report_screen_servlet");
		xml.append(input.toString());

		// Closing tags in reverse order of opening: form, body, page.
		xml.append(form.close());

		xml.append(body.close());

		xml.append(page.close());
		return xml.toString();
	}

	/**
	 * Looks up the home by JNDI name and creates a new bean instance on each call.
	 */
	private AdhocSynchronizationScheduleManager getSyncScheduleManager() throws CreateException, NamingException, RemoteException {
		AdhocSynchronizationScheduleManagerHome home = (AdhocSynchronizationScheduleManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocSynchronizationScheduleManagerHome", adhocSynchronizationScheduleManagerHomeClass == null ? (adhocSynchronizationScheduleManagerHomeClass = classForName("com.ibm.itim.apps.ejb.adhocreport.synchronization.AdhocSynchronizationScheduleManagerHome")) : adhocSynchronizationScheduleManagerHomeClass);

		AdhocSynchronizationScheduleManager manager = home.create();
		return manager;
	}

	/**
	 * Maps report ids 1 to 21 to help-topic keys; any other id gives null, which the caller
	 * replaces with a default.
	 */
	private String getHelpTopic(int reportId) {
		String helpTopic;
		
		switch (reportId) {
		
			case 1: 
				helpTopic = "INDIVIDUAL_ACCOUNT_REPORT_USER_INPUT";
				break;
			case 2:
				helpTopic = "INDIVIDUAL_ACCOUNT_REPORT_BY_ROLE_USER_INPUT";
				break;
			case 3:
				helpTopic = "SUMMARY_OF_ACOCUNTS_USER_INPUT";
				break;
			case 4:
				helpTopic = "POLICIES_GOVERNING_ROLE_USER_INPUT";
				break;
			case 5:
				helpTopic = "SERVICES_GRANTED_TO_INDIVIDUAL_USER_INPUT";
				break;
			case 6:
				helpTopic = "ACCOUNT_OPERATIONS_USER_INPUT";
				break;
			case 7:
				helpTopic = "ACCOUNT_OPERATION_BY_INDIVIDUAL_USER_INPUT";
				break;
			case 8:
				helpTopic = "APPROVALS_AND_REJECTIONS_USER_INPUT";
				break;
			case 9:
				helpTopic = "PENDING_APPROVALS_USER_INPUT";
				break;
			case 10:
				helpTopic = "SUSPENDED_ACCOUNTS_USER_INPUT";
				break;
			case 11:
				helpTopic = "SUSPENDED_INDIVIDUALS_USER_INPUT";
				break;
			case 12:
				helpTopic = "SERVICES_USER_INPUT";
				break;
			case 13:
				helpTopic = "POLICY_REPORT_USER_INPUT";
				break;
			case 14:
				helpTopic = "ACI_REPORT_USER_INPUT";
				break;
			case 15:
				helpTopic = "OPERATION_REPORT_USER_INPUT";
				break;
			case 16:
				helpTopic = "REJECTED_REPORT_USER_INPUT";
				break;
			case 17:
				helpTopic = "USER_REPORT_USER_INPUT";
				break;
			case 18:
				helpTopic = "ACCOUNT_REPORT_USER_INPUT";
				break;
			case 19:
				helpTopic = "DORMANT_ACCOUNTS_USER_INPUT";
				break;
			case 20:
				helpTopic = "RECONCILIATION_STATISTICS_USER_INPUT";
				break;
			case 21:
				helpTopic = "AUDIT_REPORT_USER_INPUT";
				break;
			default:
				helpTopic = null;
				break;	
		}
		
		return helpTopic;
	}
	
	/**
	 * Filled lazily by the ternaries in service and getSyncScheduleManager; null until the first
	 * lookup.
	 */
	static Class adhocReportManagerHomeClass;
	static Class adhocSynchronizationScheduleManagerHomeClass;

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so a missing class
	 * escapes service's catch block instead of being forwarded as a message.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
