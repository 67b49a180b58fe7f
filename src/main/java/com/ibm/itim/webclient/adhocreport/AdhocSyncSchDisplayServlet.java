/*
 * Builds the XML page descriptions for the add, modify, run and delete screens of adhoc
 * synchronization schedules, then hands each one to the inherited toHtml with a parameter map. The
 * request's operation parameter picks the screen. Add and modify first store the schedule being
 * edited in the session under currentSyncUnit; createAddSyncScreen reads it back and shows its
 * fields in client time through convertToClientDateSyncUnit. Delete reads the listSyncUnit map
 * from the session for display names. Errors are logged and forwarded to the list servlet with
 * their message, and a request without a session goes to the logon page.
 */
package com.ibm.itim.webclient.adhocreport;

import com.ibm.itim.adhocreport.synchronization.AdhocSynchronizationUnit;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ClientDateFormatter;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.log.Level;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
* Renders the add, modify, run and delete screens of adhoc synchronization schedules.
*/
public class AdhocSyncSchDisplayServlet extends BaseServlet {
	/**
	 * Passed as the class name to every trace and exception log call in this servlet.
	 */
	private static final String CLASS_NAME = AdhocSyncSchDisplayServlet.class.getName();

    /*** Alt text upon cancel*/
	private static final String ABORT_ALT = "abortAlt";
	/*** Alt text upon add synchronization*/
	private static final String ADD_SYNC_ALT = "buttonadd";
	/*** Key of the image for adding synchronization*/
	private static final String ADD_BUTTON_IMAGE = "buttonadd";
	/*** Url upon add synchronization*/
	private static final String ADD_BUTTON_URL = "javascript:submitQuery(document.forms['body'],'adhoc_syncsch_list','add')";
	/*** Cue upon add synchronization*/
	private static final String ADD_SYNC_CUE = "addSyncCue";
	/*** Path of add synchronization*/
	private static final String ADD_SYNC_PATH = "addSyncPath";
	/*** Name of cancel button*/
	private static final String BUTTON_CANCEL = "buttoncancel";
	/*** Name of submit button*/
	private static final String BUTTON_SUBMIT = "buttonsubmit";
	/*** Url upon cancel committing synchronization*/
	private static final String CANCEL_BUTTON_URL = "javascript:abort(document.forms['body'],'adhoc_syncsch_list')";
	/*** number of columns*/
	private static final String COLUMNS = "2";
	/*** Name of parameter of column headers*/
	private static final String COL_HEADER = "colHeader";
	/*** Url upon committing synchronization*/
	private static final String COMMIT_BUTTON_URL = "javascript:document.forms['body'].submit()";
	/*** Key of the image when committing synchronization*/
	private static final String COMMIT_BUTTON_IMAGE = "buttonsubmit";
	/*** Alt text upon committing synchronization*/
	private static final String COMMIT_SYNC_ALT = "commitSyncAlt";
	/*** Prefix of the day of week label keys*/
	private static final String DAY = "DAY";
	/*** Url upon delete synchronization*/
	private static final String DELETE_BUTTON_URL_SYNC = "javascript:submitInProvisioning(document.forms['body'],'adhoc_syncsch_control','delete')";
	/*** Cue upon delete synchronization*/
	private static final String DELETE_SYNC_CUE = "deleteSyncCue";
	/*** Path of delete synchronization*/
	private static final String DELETE_SYNC_PATH = "deleteSyncPath";
	/*** Value of the columns attribute of the list*/
	private static final String DATA_COLS = "dataCols";
	/*** Alt text upon delete synchronization*/
	private static final String DELETE_SYNC_ALT = "buttondelete";
	/*** Key of the image for deleting synchronization*/
	private static final String DELETE_BUTTON_IMAGE = "buttondelete";
	/*** Name of form*/
	private static final String FORM_NAME = "Service_Form";
	/*** Keyword of index*/
	private static final String INDEX = "index";
	/*** Cue upon modify synchronization*/
	private static final String MODIFY_SYNC_CUE = "modifySyncCue";
	/*** Path of modify synchronization*/
	private static final String MODIFY_SYNC_PATH = "modifySyncPath";
    /*** Cue key when no synchronization is listed*/
	private static final String NO_LIST_CUE_KEY = "noSyncListCue";
	/*** Cue key when no query is listed*/
	private static final String NO_QUERY_KEY = "noQueryListCue";
	/*** Name of the synchronization DN parameter*/
	private static final String SYNC_CHKBOX = "sync_dn";
	/*** Key of the synchronization image*/
	private static final String SYNC_IMAGE = "tabRoleDetail";
	/*** Primary title of synchronization management*/
	private static final String SYNC_KEY = "syncManagement";
    /*** Cue key upon synchronization listing*/
	private static final String SYNC_LIST_CUE_KEY = "syncListCue";
	/*** Name of the no reset attribute*/
	private static final String RESET_BUTTON = "no_reset";
	/*** Cue upon run computation of synchronization*/
	private static final String RUN_SYNC_CUE = "runSyncCue";
	/*** Path of run synchronization*/
	private static final String RUN_SYNC_PATH = "runSyncPath";
	/*** Keyword of run*/
	private static final String RUN_SCH_ALT = "run";
	/*** Alt text upon run computation of synchronization*/
	private static final String RUN_BUTTON_ALT = "syncRunAlt";
	/*** Key of the image when running synchronization*/
	private static final String RUN_BUTTON_IMAGE = "buttonrun";
	/*** Url upon run computation of synchronization*/
	private static final String RUN_BUTTON_URL = "javascript:submitInProvisioning(document.forms['body'],'adhoc_syncsch_control','runsync')";
	/*** Key of the schedule label*/
	private static final String SCHEDULE = "schedule";
	/*** Name of submit button*/
	private static final String SUBMIT_BUTTON = "submitButton";
	/*** Alt text of the submit button*/
	private static final String SUBMIT_ALT = "submitAlt";
	/*** Url upon running synchronization*/
	private static final String SUBMIT_BUTTON_URL_SYNC = "javascript:submitInProvisioning(document.forms['body'],'adhoc_syncsch_control','runsync')";
	/*** Url upon saving synchronization schedule*/
	private static final String SUBMIT_BUTTON_URL = "javascript:submitFormInProvisioning(document.forms['body'],'adhoc_syncsch_control','save')";
	/*** Name of javascript function for populating days of synchronization*/
	private static final String POPULATE_DAYS_JS = "javascript:populateDays";
	/**
	 * The key of day of month
	 */
	private static final String LABEL_DAY_OF_MONTH = "dayOfMonth";
	/**
	 * The key of daily
	 */
	private static final String LABEL_DAILY = "daily";
	/**
	 * The key of month
	 */
	private static final String LABEL_MONTH = "month";
	/**
	 * The key of monthly
	 */
	private static final String LABEL_MONTHLY = "monthly";
	/**
	 * The key of day of week
	 */
	private static final String LABEL_DAY_OF_WEEK = "dayOfWeek";
	/**
	 * The key of weekly
	 */
	private static final String LABEL_WEEKLY = "weekly";
	/**
	 * The key of hour
	 */
	private static final String LABEL_HOUR = "hour";
	/**
	 * The key of hourly
	 */
	private static final String LABEL_HOURLY = "hourly";
	/**
	 * The key of minute
	 */
	private static final String LABEL_MINUTE = "minute";
	/**
	 * The key of ignore
	 */
	private static final String LABEL_IGNORE = "ignore";
	/**
	 * The key of sync_lock_service
	 */
	private static final String LABEL_LOCK_SERVICE = "sync_lock_service";
	/**
	 * The key of syncduration
	 */
	private static final String LABEL_DURATION = "syncduration";

	/*** The TRUE value */
    protected static final String TRUE = "TRUE";
    /*** The MONTH value */
    protected static final String MONTH = "MONTH";
    /*** The DAYOFMONTH value */
    protected static final String DAYOFMONTH = "DAYOFMONTH";
    /*** The HOUR value */
    protected static final String HOUR = "HOUR";
    /*** The MINUTE value */
    protected static final String MINUTE = "MINUTE";
    /*** The DAYOFWEEK value */
    protected static final String DAYOFWEEK = "DAYOFWEEK";
    /*** The LOCK_SERVICE value */
    protected static final String LOCK_SERVICE = "LOCK_SERVICE";
    /*** The DURATION value */
    protected static final String DURATION = "DURATION";
    /*** The TAB_SELECTED constant */
    public static final String TAB_SELECTED = "tabselected";
    /*** The TAB_SYNC constant */
    public static final String TAB_SYNC = "sync";
    /*** The RUN_SYNC constant */
    public static final String RUN_SYNC = "runsync";
    /*** The TAB_SCHEDULE constant */
    public static final String TAB_SCHEDULE = "tab_schedule";
    /*** The TAB_QUERIES constant */
    public static final String TAB_QUERIES = "tab_queries";
    /*** The LABEL_FILTER constant */
    public static final String LABEL_FILTER = "filter";
    /*** The LABEL_BASE constant */
    public static final String LABEL_BASE = "base";
    /** Key of the report path label */
	private static final String PATHTEXT = "reportPath";
	/** The name of the report error message parameter */
	private static final String ERROR_MESSAGE = "errorMessage";

	/**
	* Renders the screen for the requested synchronization operation.
	* @param req means servlet Request
	* @param res means servlet Response
	* @exception ServletException Servlet exception
	* @exception IOException Input or output exception
	*/
	public void service(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {

		// Name of this method, passed to the loggers.
		String method="service";
		// Passes the list servlet name to the inherited setAbortURL before any branch runs, so it
		// applies whatever screen is built.
		setAbortURL(req, "adhoc_syncsch_list");
		// Selects the screen; a value that matches none of the four branches builds nothing and
		// the method just returns.
		String action = req.getParameter("operation");
		String content = "";
		// Extra parameters for toHtml; only add and modify put operation=save here, while run and
		// delete pass it empty.
		Map params = new HashMap();
		// getSession(false) never creates a session, so null means there is none and the else
		// branch sends the user to logon.
		HttpSession session = req.getSession(false);
		if (session != null) {
		    try {
				I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
				I18NMessage adhoclabels = new I18NMessage(getLocale(req), "reportingLabels");
				// The reportPath label is the leading path text shared by every screen built
				// below; each screen adds its own final path text.
				String pathText = labels.getMessage(PATHTEXT);

				if (action.equals("modify")) {
					boolean isModify = true;
					String finalText = adhoclabels.getMessage(MODIFY_SYNC_PATH);
					params.put("operation", "save");
			        // Finds the unit to edit by comparing each unit's toString with the target_dn
			        // parameter after unescapePercent20; only the first match is stored, under
			        // currentSyncUnit and its string under modifiedsync.
			        Collection units = (Collection)session.getAttribute("syncunits");
			        Iterator iterator = units.iterator();
					AdhocSynchronizationUnit syncUnit = null;
					while (iterator.hasNext()) {
						syncUnit = (AdhocSynchronizationUnit)iterator.next();
						if (syncUnit.toString().equals(
								unescapePercent20(req.getParameter("target_dn")))) {
							session.setAttribute("currentSyncUnit", syncUnit);
							session.setAttribute("modifiedsync", syncUnit.toString());
							break;
						}
					}
					// If no unit matched, the session keeps whatever currentSyncUnit it held
					// before, and that unit is the one shown.
					content = createAddSyncScreen(req, pathText, finalText, isModify);
					toHtml(content, params, req, res);
					return;
				} else if (action.equals("add")) {
					String finalText = adhoclabels.getMessage(ADD_SYNC_PATH);
					// Clears any schedule left from an earlier modify so the new default below is
					// the one createAddSyncScreen reads.
					session.removeAttribute("currentSyncUnit");
					session.removeAttribute("modifiedsync");
					boolean isModify = false;
					AdhocSynchronizationUnit syncUnit = new AdhocSynchronizationUnit();
					// The default schedule is ten minutes from now; Calendar.add rolls over days
					// and months. Example: at 23:55 on January 31, the result is month 2, day 1,
					// hour 0, minute 5.
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.MINUTE, 10);
					// Calendar.MONTH counts from zero, so 1 is added to store months as 1 to 12.
					syncUnit.setMonth(cal.get(Calendar.MONTH) + 1);
				  	syncUnit.setDayOfMonth(cal.get(Calendar.DATE));
				  	syncUnit.setHour(cal.get(Calendar.HOUR_OF_DAY));
				  	syncUnit.setMinute(cal.get(Calendar.MINUTE));
					// Stored before createAddSyncScreen runs because that method takes the unit
					// only from the session.
					session.setAttribute("currentSyncUnit", syncUnit);
					session.setAttribute("modifiedsync", syncUnit.toString());
					params.put("operation", "save");
					content = createAddSyncScreen(req, pathText, finalText, isModify);
					toHtml(content, params, req, res);
				} else if (action.equals("runsync")) {
					// The run screen needs no session state; it only asks the user to confirm.
					content = createRunSyncScreen(req, pathText);
					toHtml(content, params, req, res);
				} else if (action.equals("delete")) {
			        // deleteSync reads the selected sync_dn values from the request and their
			        // display names from the session.
			        content = deleteSync(req, pathText);
			        toHtml(content, params, req, res);
				}
		    } catch (Exception e) {
				// Any exception while building or rendering a screen is logged to the trace log
				// and the standard exception log, then the list servlet is shown with the
				// exception message.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, method, e, e.getMessage());
				StandardExceptionParameters.logException(CLASS_NAME, method, e);
				forwardToServlet(req, res, "adhoc_syncsch_list", e.getMessage());
			}
			return;
		} else {
			Locale locale = getLocale(req);
			// The timeout text comes from the tmsMessages bundle and is passed to the logon page
			// in the message request attribute.
			I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
			String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", message);
			getServletContext().getRequestDispatcher("/logon").forward(req, res);
			return;
		}
	}
	/**
	 * Forward to a Servlet with the error message.
	 *
	 * @param req Service request
	 * @param res Service response
	 * @param URL URL path of the servlet
	 * @param errorMessage Error message of the exception
	 */
	private void forwardToServlet(HttpServletRequest req, HttpServletResponse res, String URL, String errorMessage) throws IOException,ServletException  {
	    // Name of this method, passed to the loggers.
	    String methodName="forwardToServlet";
		// The message is put both in the request attribute and in the query string of the forward
		// path.
		req.setAttribute("message", errorMessage);
		try {
			// Example: URL adhoc_syncsch_list and message "x" give the path
			// /adhoc_syncsch_list?errorMessage=x; the message is appended as given.
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(
					new StringBuffer().append("/").append(URL).append("?").append(ERROR_MESSAGE).append("=").append(errorMessage).toString());
			dispatcher.forward(req, res);
	  	} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e, e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME,methodName,e);
	  		// A failed forward is logged and turned into a ServletException that carries the
	  		// original error message, not the forwarding error.
	  		throw new ServletException(errorMessage);
	    }
	}

	/*
	 * Builds the add or modify synchronization schedule screen.
	 */
	private String createAddSyncScreen(HttpServletRequest req, String pathText, String pathFinalText, boolean isModify)
				throws ServletException, IOException {
		I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
		I18NMessage adhoclabels = new I18NMessage(getLocale(req), "reportingLabels");
		new I18NMessage(getLocale(req), "Messages");

		HttpSession session = req.getSession(false);
		// Set by the add or modify branch of service just before this call.
		AdhocSynchronizationUnit syncUnit =
(AdhocSynchronizationUnit)session.getAttribute("currentSyncUnit");

		// The form shows client-time values built into a new unit by convertToClientDateSyncUnit;
		// the unit in the session keeps its server values.
		AdhocSynchronizationUnit clientSyncUnit = convertToClientDateSyncUnit(syncUnit, req);

		StringBuffer sb = new StringBuffer("");
		Tag page = new Tag("page");
		page.addAttribute("name", FORM_NAME);
		sb.append(page.open());
		Tag head = new Tag("head");
		sb.append(head.open());
		Tag pathInfo = new Tag("pathInfo");
		// Text direction of the path follows the language direction of the Labels bundle.
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());
		Tag path = new Tag("path", pathText);
		sb.append(path.toString());
		Tag pathFinal = new Tag("finalPath", pathFinalText);
		sb.append(pathFinal.toString());
		sb.append(pathInfo.close());
		sb.append(head.close());

		Tag body = new Tag("body");
		body.addAttribute("action", "adhoc_syncsch_list");
		sb.append(body.open());

		// Add and modify differ only in the cue text and the help topic; the form fields are the
		// same.
		if (isModify) {
			Tag cue = new Tag("cue", adhoclabels.getMessage(MODIFY_SYNC_CUE));
			sb.append(cue.toString());
			sb.append(HelpUtil.constructHelpIcon(
					getServletConfig().getServletContext(), req, "ADHOC_SYNCHRONIZATION_MODIFY"));
		} else {
			Tag cue = new Tag("cue", adhoclabels.getMessage(ADD_SYNC_CUE));
			sb.append(cue.toString());
			sb.append(HelpUtil.constructHelpIcon(
					getServletConfig().getServletContext(), req, "ADHOC_SYNCHRONIZATION_ADD"));
		}

		Tag form = new Tag("form");
		form.addAttribute("name", FORM_NAME);
		form.addAttribute("submitButton", "false");
		// Unlike the run screen, this form sets no_reset to true; the delete screen does the same.
		form.addAttribute("no_reset", "true");
		form.addAttribute("operation", "save");
		sb.append(form.open());

		Tag tabselected = new Tag("input");
		tabselected.addAttribute("type", "hidden");
		tabselected.addAttribute("name", TAB_SELECTED);
		// The hidden tabselected input has no value and is opened with open(true) and not closed
		// here.
		sb.append(tabselected.open(true));


		// Day of month options are ignore with value 0, daily with value -1, then 1 to 31. The
		// ignore option is never marked selected, so a stored 0 leaves no option selected.
		Tag formElement = new Tag("formElement");
		String day_of_month  = labels.getMessage(LABEL_DAY_OF_MONTH);
		formElement.addAttribute("label", day_of_month);
		sb.append(formElement.open());
	 	Tag select_box = new Tag("select");
	 	select_box.addAttribute("name", DAYOFMONTH);
        sb.append(select_box.open());
	 	String currentdayofmonth = String.valueOf(clientSyncUnit.getDayOfMonth());
		String ignore = labels.getMessage(LABEL_IGNORE);
		Tag ignoreTag = new Tag("option", ignore);
		ignoreTag.addAttribute("value", "0");
		sb.append(ignoreTag.toString());
		String daily = labels.getMessage(LABEL_DAILY);
		Tag dailyTag = new Tag("option", daily);
		dailyTag.addAttribute("value", "-1");
    	// Example: a stored -1 selects daily; parseInt then gives -1, which matches none of 1 to
    	// 31, so only daily is selected.
    	if (currentdayofmonth.equals("-1")) {
    		dailyTag.addAttribute("selected", TRUE);
    	}
		sb.append(dailyTag.toString());
	 	for (int i = 1; i <= 31; i++) {
	 		String si = String.valueOf(i);
	 		Tag dropDownList = new Tag("option", si);
	 		dropDownList.addAttribute("value", si);
	 		// The value was turned into a string above and is parsed back here for each option;
	 		// the comparison is numeric.
	 		if (i == Integer.parseInt(currentdayofmonth)) {
	    		dropDownList.addAttribute("selected", TRUE);
	    	}
	     	sb.append(dropDownList.toString());
        }
        sb.append(select_box.close());
		sb.append(formElement.close());


		formElement = new Tag("formElement");
		String month  = labels.getMessage(LABEL_MONTH);
		formElement.addAttribute("label", month);
		sb.append(formElement.open());
	 	select_box = new Tag("select");
	 	select_box.addAttribute("name", MONTH);
	 	// StringBuffer writes a null String as the text null, so the handler becomes
	 	// javascript:populateDays(null,'MONTH','DAYOFMONTH').
	 	select_box.addAttribute("onChange",
				new StringBuffer().append(POPULATE_DAYS_JS).append("(").append((String)null).append(",").append("'").append(MONTH).append("'").append(",").append("'").append(DAYOFMONTH).append("'").append(")").toString());
        sb.append(select_box.open());
	 	String currentmonth = String.valueOf(clientSyncUnit.getMonth());
		// Reuses the ignore option built for day of month, so value 0 means ignore in both lists.
		sb.append(ignoreTag.toString());
		String monthly = labels.getMessage(LABEL_MONTHLY);
		Tag monthlyTag = new Tag("option", monthly);
		monthlyTag.addAttribute("value", "-1");
    	// A stored month of -1 selects monthly; 1 to 12 select the matching month number.
    	if (currentmonth.equals("-1")) {
    		monthlyTag.addAttribute("selected", TRUE);
    	}
		sb.append(monthlyTag.toString());
	 	for (int i = 1; i <= 12; i++) {
	 		String si = String.valueOf(i);
	 		Tag dropDownList = new Tag("option", si);
	 		dropDownList.addAttribute("value", si);
	 		if (i == Integer.parseInt(currentmonth)) {
	    		dropDownList.addAttribute("selected", TRUE);
	    	}
	     	sb.append(dropDownList.toString());
        }
        sb.append(select_box.close());
		sb.append(formElement.close());


		formElement = new Tag("formElement");
		String day_of_week  = labels.getMessage(LABEL_DAY_OF_WEEK);
		formElement.addAttribute("label", day_of_week);
		sb.append(formElement.open());
	 	// Day of week has ignore and 1 to 7 only, with no every-day option; labels come from keys
	 	// DAY1 to DAY7.
	 	select_box = new Tag("select");
	 	select_box.addAttribute("name", DAYOFWEEK);
		sb.append(select_box.open());
	 	String dayofweek = String.valueOf(clientSyncUnit.getDayOfWeek());
	 	sb.append(ignoreTag.toString());
	 	for (int i = 1; i <= 7; i++) {
	 		String si = String.valueOf(i);
	 		// Example: i = 3 looks up the label key DAY3.
	 		Tag dropDownList = new Tag("option", labels.getMessage(new StringBuffer().append(DAY).append(si).toString()));
	 		dropDownList.addAttribute("value", si);
	 		if (i == Integer.parseInt(dayofweek)) {
	    		dropDownList.addAttribute("selected", TRUE);
	    	}
	     	sb.append(dropDownList.toString());
        }
	 	sb.append(select_box.close());
		sb.append(formElement.close());


		formElement = new Tag("formElement");
		String label_hour  = labels.getMessage(LABEL_HOUR);
		formElement.addAttribute("label", label_hour);
		sb.append(formElement.open());
	 	select_box = new Tag("select");
	 	select_box.addAttribute("name", HOUR);
		sb.append(select_box.open());
	 	String hour = String.valueOf(clientSyncUnit.getHour());
 	    // Hour has no ignore option; its list is hourly with value -1, then 0 to 23, so 0 is a
 	    // real hour here.
 	    String hourly = labels.getMessage(LABEL_HOURLY);
		Tag hourlyTag = new Tag("option",hourly);
    	hourlyTag.addAttribute("value", "-1");
    	if (hour.equals("-1")) {
    		hourlyTag.addAttribute("selected", TRUE);
    	}
		sb.append(hourlyTag.toString());
	 	for(int i=0; i<=23; i++) {
	 		String si = String.valueOf(i);
	 		Tag dropDownList = new Tag("option", si);
	 		dropDownList.addAttribute("value", si);
	 		if (i == Integer.parseInt(hour)) {
	    		dropDownList.addAttribute("selected", TRUE);
	    	}
	     	sb.append(dropDownList.toString());
        }
	 	sb.append(select_box.close());
		sb.append(formElement.close());


		formElement = new Tag("formElement");
		String label_minute  = labels.getMessage(LABEL_MINUTE);
		formElement.addAttribute("label", label_minute);
		sb.append(formElement.open());
	 	// Minute has neither ignore nor an every option, so a negative stored minute leaves no
	 	// option selected.
	 	select_box = new Tag("select");
	 	select_box.addAttribute("name", MINUTE);
		sb.append(select_box.open());
	 	String minute = String.valueOf(clientSyncUnit.getMinute());
	 	for (int i = 0; i <= 59; i++) {
	 		String si;
	 		// Minutes below 10 get a leading zero in both label and value; example: 5 becomes
	 		// "05". Selection compares the int i, so padding does not affect it.
	 		if (i <= 9) {
	 			si = new StringBuffer().append("0").append(String.valueOf(i)).toString();
	 		} else {
	 			si = String.valueOf(i);
	 		}
	 		Tag dropDownList = new Tag("option", si);
	 		dropDownList.addAttribute("value", si);
	 		if (i == Integer.parseInt(minute)) {
	    		dropDownList.addAttribute("selected", TRUE);
	    	}
	     	sb.append(dropDownList.toString());
        }
	 	sb.append(select_box.close());
		sb.append(formElement.close());


		String submit_alt = labels.getMessage(SUBMIT_ALT);
		// Submit posts to the control servlet with operation save; cancel aborts back to the list
		// servlet.
		Button newButton = new Button(SUBMIT_BUTTON_URL, submit_alt, BUTTON_SUBMIT);
		sb.append(newButton.toString());
		String abortAlt = labels.getMessage(ABORT_ALT);
		Button cancelButton = new Button(CANCEL_BUTTON_URL, abortAlt, BUTTON_CANCEL);
		sb.append(cancelButton.toString());

		sb.append(form.close());
		sb.append(body.close());
		sb.append(page.close());

		return sb.toString();
	}

	/*
	 * Builds the delete confirmation screen for the selected synchronizations.
	 */
	private String deleteSync(HttpServletRequest req, String pathText) {
		getLanguage(req);
		I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
		I18NMessage adhoclabels = new I18NMessage(getLocale(req), "reportingLabels");
		new I18NMessage(getLocale(req), "Messages");

		StringBuffer sb = new StringBuffer("");
		Tag page = new Tag("page");
		sb.append(page.open());
		Tag head = new Tag("head");
		sb.append(head.open());

		// The session is needed later for the listSyncUnit map that gives display names.
		HttpSession session = req.getSession(false);
		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());
		Tag path = new Tag("path", pathText);
		sb.append(path.toString());
		String pathFinalText = adhoclabels.getMessage(DELETE_SYNC_PATH);
		Tag pathFinal = new Tag("finalPath", pathFinalText);
		sb.append(pathFinal.toString());
		sb.append(pathInfo.close());
		sb.append(head.close());
		Tag body = new Tag("body");
		sb.append(body.open());

		Tag cue = new Tag("cue", adhoclabels.getMessage(DELETE_SYNC_CUE));
		sb.append(cue.toString());
		sb.append(HelpUtil.constructHelpIcon(
				getServletConfig().getServletContext(), req, "ADHOC_SYNCHRONIZATION_DELETE"));

		Tag form = new Tag("form");
		// The form targets the list servlet; the delete button's script submits to the control
		// servlet with operation delete.
		form.addAttribute("action", "adhoc_syncsch_list");
		form.addAttribute("submitButton", "false");
		form.addAttribute("no_reset", "true");
		sb.append(form.open());

		Tag list = new Tag("list");
		// The list has a delete button in its header and one column headed by the schedule label.
		list.addAttribute("columns", DATA_COLS);
		sb.append(list.open());

		Tag header = new Tag("listHeader");
		sb.append(header.open());
		String altDelete = labels.getMessage(DELETE_SYNC_ALT);
		Button deleteButton = new Button(DELETE_BUTTON_URL_SYNC, altDelete, DELETE_BUTTON_IMAGE);
		sb.append(deleteButton.toString());
		Tag colHeader = new Tag("colHeader");
		colHeader.addAttribute("name", "name");
		sb.append(colHeader.open());
		String sch = labels.getMessage(SCHEDULE);
		// The header text is written between the colHeader open and close tags.
		sb.append(new StringBuffer().append(sch).append(colHeader.close()).toString());
		sb.append(header.close());

		Tag listBody = new Tag("listBody");
		sb.append(listBody.open());
		// One row is built per selected sync_dn value in request order; duplicates produce
		// duplicate rows.
		String syncs[] = req.getParameterValues(SYNC_CHKBOX);
		Map syncNameTable = (Map)session.getAttribute("listSyncUnit");
		for (int i = 0; i < syncs.length; i++) {
			Tag row = new Tag("row");
			sb.append(row.open());
			Tag column1 = new Tag("data");
			sb.append(column1.open());
			Tag input = new Tag("input");
			input.addAttribute("type", "hidden");
			input.addAttribute("name", SYNC_CHKBOX);
			String sync_dn = syncs[i];
			// The hidden input carries the key through to the delete request, escaped with
			// escapeSpecialCharacters; the text shown is looked up separately.
			input.addAttribute("value", TextUtility.escapeSpecialCharacters(sync_dn));
			// Display text is the value stored in listSyncUnit under that key.
			String displaySyncDN = (String)syncNameTable.get(sync_dn);
			// The escaped display name is written between the hidden input's open and close tags.
			sb.append(new StringBuffer().append(input.open()).append(
					TextUtility.escapeSpecialCharacters(displaySyncDN)).append(input.close()).toString());
			sb.append(column1.close());
			sb.append(row.close());
		}
		sb.append(listBody.close());

		sb.append(list.close());

		sb.append(form.close());
		sb.append(body.close());
		sb.append(page.close());

		return sb.toString();
	}

	/*
	 * Builds the run synchronization confirmation screen.
	 */
	private String createRunSyncScreen(HttpServletRequest req, String pathText) {
		getLanguage(req);
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
		new I18NMessage(locale, "Messages");

		StringBuffer sb = new StringBuffer("");
		Tag page = new Tag("page");
		sb.append(page.open());
		Tag head = new Tag("head");
		sb.append(head.open());

		req.getSession(false);
		Tag pathInfo = new Tag("pathInfo");
		// Text direction of the path follows the language direction of the Labels bundle.
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());
		Tag path = new Tag("path", pathText);
		sb.append(path.toString());
		String finalText = adhoclabels.getMessage(RUN_SYNC_PATH);
		Tag pathFinal = new Tag("finalPath", finalText);
		sb.append(pathFinal.toString());
		sb.append(pathInfo.close());
		sb.append(head.close());
		Tag body = new Tag("body");
		sb.append(body.open());

		Tag cue = new Tag("cue", adhoclabels.getMessage(RUN_SYNC_CUE));
		sb.append(cue.toString());
		sb.append(HelpUtil.constructHelpIcon(
				getServletConfig().getServletContext(), req, "ADHOC_SYNCHRONIZATION_RUN"));

		Tag form = new Tag("form");
		form.addAttribute("action", "adhoc_syncsch_list");
		form.addAttribute("submitButton", "false");
		// Unlike the add and delete screens, no_reset is false on this form.
		form.addAttribute("no_reset", "false");
		sb.append(form.open());

		Tag list = new Tag("list");
		sb.append(list.open());
		Tag listBody = new Tag("listBody");
		sb.append(listBody.open());
		Tag row = new Tag("row");
		sb.append(row.open());
		// The screen holds one bold row with the confirmRun message from the reporting labels.
		Tag cellLabel = new Tag("bolddata", adhoclabels.getMessage("confirmRun"));
		sb.append(cellLabel.toString());
		sb.append(row.close());
		sb.append(listBody.close());
		sb.append(list.close());

		// The run label doubles as the alt text of the run button.
		String label_run  = labels.getMessage(RUN_SCH_ALT);
		// The run button submits to the control servlet with operation runsync; cancel goes back to
		// the list through abort.
		Button runButton = new Button(RUN_BUTTON_URL, label_run, RUN_BUTTON_IMAGE);
		sb.append(runButton.toString());
		String abortAlt = labels.getMessage(ABORT_ALT);
		Button cancelButton = new Button(CANCEL_BUTTON_URL, abortAlt, BUTTON_CANCEL);
		sb.append(cancelButton.toString());

		sb.append(form.close());
		sb.append(body.close());
		sb.append(page.close());

		return sb.toString();
	}

	/*
	 * Converts the schedule of a synchronization unit from server time to client time;
	 * fields that are not set keep their server values.
	 */
	public static AdhocSynchronizationUnit convertToClientDateSyncUnit(AdhocSynchronizationUnit serverSyncUnit, HttpServletRequest req) {
		// Starts from the current time; each set schedule field replaces its calendar field, and
		// unset fields keep the current time's values.
		Calendar calObj = Calendar.getInstance();
		// Day of month and month treat 0 and below as unset, since ignore is 0 and daily or
		// monthly is -1.
		if (serverSyncUnit.getDayOfMonth() > 0) {
			calObj.set(Calendar.DATE, serverSyncUnit.getDayOfMonth());
		}
    	if (serverSyncUnit.getMonth() > 0) {
			// Stored months are 1 to 12 while Calendar.MONTH counts from zero, so 1 is subtracted.
			calObj.set(Calendar.MONTH, serverSyncUnit.getMonth() - 1);
    	} else {
			// With no month set, the calendar month is fixed to index 7 for the date arithmetic;
			// the result still copies the unset month from the server unit.
			calObj.set(Calendar.MONTH, 7);
    	}
		// Only day of week values 1 to 7 change the calendar; these match the values Calendar uses
		// for DAY_OF_WEEK.
		if (serverSyncUnit.getDayOfWeek() > 0) {
			int day = serverSyncUnit.getDayOfWeek();
			if (day == 1) {
				calObj.set(Calendar.DAY_OF_WEEK, 1);
			} else if (day == 2) {
				calObj.set(Calendar.DAY_OF_WEEK, 2);
			} else if (day == 3) {
				calObj.set(Calendar.DAY_OF_WEEK, 3);
			} else if (day == 4) {
				calObj.set(Calendar.DAY_OF_WEEK, 4);
			} else if (day == 5) {
				calObj.set(Calendar.DAY_OF_WEEK, 5);
			} else if (day == 6) {
				calObj.set(Calendar.DAY_OF_WEEK, 6);
			} else if (day == 7) {
				calObj.set(Calendar.DAY_OF_WEEK, 7);
			}
		}
		// Hour and minute use >= 0 because 0 is a valid hour or minute; -1 is the hourly marker
		// shown in the form.
		if (serverSyncUnit.getHour() >= 0) {
			calObj.set(Calendar.HOUR_OF_DAY, serverSyncUnit.getHour());
		}
		if (serverSyncUnit.getMinute() >= 0) {
			calObj.set(Calendar.MINUTE, serverSyncUnit.getMinute());
		}

		Date serverDate = calObj.getTime();
		// The whole date is shifted by ClientDateFormatter, so a shift can change the day, month
		// and day of week. Example: if getClientDate returns a time two hours later, server day
		// 15, hour 23, minute 30 becomes day 16, hour 1, minute 30.
		Date clientDate = ClientDateFormatter.getClientDate(serverDate, req);
		// The calendar now holds the client time, and the fields set above are read back from it.
		calObj.setTime(clientDate);

		AdhocSynchronizationUnit clientSyncUnit = new AdhocSynchronizationUnit();
		// Only fields that were set are read from the shifted date; unset fields keep their 0 or
		// -1 markers so the form still shows ignore, daily, monthly or hourly.
		if (serverSyncUnit.getDayOfMonth() > 0) {
			clientSyncUnit.setDayOfMonth(calObj.get(Calendar.DATE));
		} else {
			clientSyncUnit.setDayOfMonth(serverSyncUnit.getDayOfMonth());
		}
    	if (serverSyncUnit.getMonth() > 0) {
			// Adds 1 back to turn the zero-based Calendar month into the 1 to 12 range the form
			// uses.
			clientSyncUnit.setMonth(calObj.get(Calendar.MONTH) + 1);
    	} else {
    		clientSyncUnit.setMonth(serverSyncUnit.getMonth());
    	}
		if (serverSyncUnit.getDayOfWeek() > 0) {
			// Reads the shifted weekday, which may differ from the stored one when the shift
			// crosses midnight.
			int day = calObj.get(Calendar.DAY_OF_WEEK);
			if (day == 1) {
				clientSyncUnit.setDayOfWeek(1);
			} else if (day == 2) {
				clientSyncUnit.setDayOfWeek(2);
			} else if (day == 3) {
				clientSyncUnit.setDayOfWeek(3);
			} else if (day == 4) {
				clientSyncUnit.setDayOfWeek(4);
			} else if (day == 5) {
				clientSyncUnit.setDayOfWeek(5);
			} else if (day == 6) {
				clientSyncUnit.setDayOfWeek(6);
			} else if (day == 7) {
				clientSyncUnit.setDayOfWeek(7);
			} else {
				clientSyncUnit.setDayOfWeek(serverSyncUnit.getDayOfWeek());
			}
		} else {
			clientSyncUnit.setDayOfWeek(serverSyncUnit.getDayOfWeek());
		}
		if (serverSyncUnit.getHour() >= 0) {
			// HOUR_OF_DAY gives 0 to 23, the same range as the hour list in the form.
			clientSyncUnit.setHour(calObj.get(Calendar.HOUR_OF_DAY));
		} else {
			clientSyncUnit.setHour(serverSyncUnit.getHour());
		}
		if (serverSyncUnit.getMinute() >= 0) {
			clientSyncUnit.setMinute(calObj.get(Calendar.MINUTE));
		} else {
			clientSyncUnit.setMinute(serverSyncUnit.getMinute());
		}
		// ID and the duration values are not times of day, so they are copied from the server unit
		// unchanged.
		clientSyncUnit.setID(serverSyncUnit.getID());
		clientSyncUnit.setLastSyncDuration(serverSyncUnit.getLastSyncDuration());
		clientSyncUnit.setMaxDuration(serverSyncUnit.getMaxDuration());

		return clientSyncUnit;
	}

}
