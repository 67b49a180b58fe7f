/*
 * Builds the ad hoc data-synchronization schedule page as an XML page description, which toHtml
 * turns into the response. service first needs a live session and the caller's authentication
 * token. It asks a schedule manager bean for the synchronization status, and when the last run
 * failed and none is running it forwards back to this servlet with a failure message. Otherwise
 * toScreen fetches the schedules and status from a fresh manager instance and writes a checkbox
 * list of schedules with Add, Delete and Run buttons aimed at adhoc_syncsch_display, followed by a
 * table of next and last run times. toScreen also leaves the schedule collection, a map from each
 * unit's string to its localized label, and the report shortcut keys in the session.
 */
package com.ibm.itim.webclient.adhocreport;

import com.ibm.itim.adhocreport.synchronization.AdhocSynchronizationUnit;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.adhocreport.synchronization.AdhocSynchronizationScheduleManager;
import com.ibm.itim.apps.ejb.adhocreport.synchronization.AdhocSynchronizationScheduleManagerHome;
import com.ibm.itim.apps.ejb.adhocreport.synchronization.SynchronizationStatus;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ClientDateFormatter;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.log.Level;

import java.io.IOException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AdhocSyncSchListServlet extends BaseServlet {

	private static final String CLASS_NAME = AdhocSyncSchListServlet.class.getName();

	private static final String DATACOLS_VAL = "3";
	private static final String ACTIONCOLS_VAL = "1";
	
	private static final String TRUE = "true";

	// DataSync Form OutputParameters
	private static final String SYNC_DATA = "syncDataFinal";
	private static final String REQUESTED_BY = "requestedBy";

	private static final String TO_CALL_SERVLET = "adhoc_sync_data";
	private static final String START_SYNC = "submitaction";
	
	private static final String SCHEDULE_EFFECTIVE_DATE = "scheduleEffectiveDate";

	private static final String DATA_SYNC_DB = "syncData";
	
	public static final String SYNCDATA_FORM = "syncdatascheduleform";
    public static final String CHXSYNCDATA = "chxsyncdata";
    
    public static final String SERVLET_NAME = "adhoc_syncsch_list";
    
    private static final String ADD_SCH_ALT = "buttonadd";
    private static final String ADD_BUTTON_IMAGE = "buttonadd";
    
    private static final String DELETE_BUTTON_IMAGE = "buttondelete";
    private static final String DELETE_SCH_ALT = "buttondelete";
    private static final String PATHTEXT = "reportPath";
    
    /**
     * Both URLs submit the body form to adhoc_syncsch_display and differ only in the action
     * argument, delete or add.
     */
    private static final String DELETE_BUTTON_URL = "javascript:submitInProvisioning(document.forms['body'],'adhoc_syncsch_display','delete')";
    private static final String ADD_BUTTON_URL = "javascript:submitInProvisioning(document.forms['body'],'adhoc_syncsch_display','add')";
    
    private static final String COL_HEADER = "colHeader";
	private static final String COLUMNS = "2";
	private static final String DATA_COL = "dataCols";
    
    /**
     * This is an unfinished JavaScript call: toScreen appends the target servlet, the unit's
     * string and 'modify', giving for example
     * javascript:submitTargetDN(document.forms['body'],'adhoc_syncsch_display','<unit>','modify').
     */
    private static final String SUBMIT_TARGET = "javascript:submitTargetDN(document.forms['body'],";
	
	public static final String LIST_SYNC_UNIT = "listSyncUnit";
    private static final String SCHEDULE = "schedule";
    private static final String TYPE = "Type";
    /**
     * Every row's checkbox input takes this name, and its value is the unit's toString, so one
     * form field carries all checked units.
     */
    protected static final String SYNC_DN = "sync_dn";
    public static final String CURRENT_SYNC_UNIT = "currentSyncUnit";
    public static final String MODIFIED_SYNC = "modifiedsync";
    public static final String SYNC_UNITS = "syncunits";
    public static final String ERROR_MESSAGE = "errorMessage";
    private static final String NEXT_SCH_TIME = "nextSchTime";
    private static final String LAST_SCH_TIME = "lastSchTime";

    private static final String NONE = "none";
    private static final String INVALID = "invalid";
    
    private static final String RUN_SCH_ALT = "run";
    private static final String RUN_BUTTON_IMAGE = "buttonrun";
    /**
     * Unlike the add and delete URLs, this one calls submitNoCheckInProvisioning with the runsync
     * action.
     */
    private static final String RUN_BUTTON_URL = "javascript:submitNoCheckInProvisioning(document.forms['body'],'adhoc_syncsch_display','runsync')";

    
	/**
	 * Takes one of three paths: it forwards to /logon when there is no session, forwards back to
	 * this servlet after a failed last run, or renders the list page. Any exception sends the user
	 * to the report submenu.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)throws ServletException, IOException {

		setUTF8ContentType(res);
		String content = "";
		
		// Passing false means no session is created, so null means the user has no session and is
		// sent to log on with the timeout message.
		HttpSession thisSession = req.getSession(false);

		if (thisSession != null) {
			// do subject checking first
			try {

				Subject subject = (Subject) thisSession.getAttribute("subject");
				// The token comes from the Subject stored in the session and authenticates every
				// manager call on this request.
				AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

				String message = (String)req.getAttribute("message");
				// A request forwarded by forwardToServlet already carries the "message" attribute.
				// The status check is therefore skipped on that second pass, and the page renders
				// instead of forwarding again without end.
				if (message == null) {
					AdhocSynchronizationScheduleManager manager = getSyncScheduleManager();
					try {
						SynchronizationStatus status = manager.getSynchronizationStatus(signedToken);
						String lastStatus = status.getLastStatus();
						String currentStatus = status.getCurrentStatus();	
						// Only a last status of "Failure" with a non-null current status other
						// than "Started" triggers the forward. Unlike toScreen, a null current
						// status here prevents the forward.
						if (lastStatus!=null && lastStatus.equals("Failure") && currentStatus!=null && !currentStatus.equals("Started")) {			
							Locale locale = getLocale(req);
							I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
							message = adhoclabels.getMessage("syncDataSyncFailed");
							// Re-enters this same servlet with shortcut context syncData. The
							// return skips rendering on this pass, and the finally block still
							// removes the manager.
							forwardToServlet(req, res, "adhoc_syncsch_list", "syncData", message);
							return;
						}
					} finally {
						// This EJB instance is released on every path, including after the
						// forward; toScreen releases its own instance.
						manager.remove();
					}
				}
				// toScreen catches its own manager failures and returns a shortened page, so the
				// catch below mostly sees failures from the token lookup, the status check, or
				// toHtml.
				content = toScreen(req, res, signedToken);
				toHtml(content, req, res);


			} catch (Exception e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e, e.getMessage());
				StandardExceptionParameters.logException(CLASS_NAME, "service", e);
				// On any failure the user is forwarded to report_submenu_servlet under the
				// runReport context, with the exception text as the message.
				forwardToServlet(req, res, "report_submenu_servlet", "runReport", e.getMessage());				
				return;
			}
		} else {
			Locale locale = getLocale(req);
        	I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
    		String message = i18NMessage.getMessage("main.jsp.sessionTimeout");		
    		req.setAttribute("message", message);
			getServletContext().getRequestDispatcher("/logon").forward(req, res);
		}
	}
	
	/**
	 * Always sets the session's report_last_shortcut_key to runReport, whatever shortcutContext is
	 * passed. It also copies errorMessage into the request attribute that service checks.
	 */
	private void forwardToServlet(HttpServletRequest req, HttpServletResponse res, String URL, String shortcutContext, String errorMessage) throws IOException, ServletException {
		// Both callers sit inside service's non-null session branch, so the session is expected to
		// exist here.
		HttpSession session = req.getSession(false);        	
		session.setAttribute("report_last_shortcut_key", "runReport"); 
		RequestDispatcher dispatcher = null;

		req.setAttribute("message", errorMessage);
			
		try {

			// For example, URL adhoc_syncsch_list and context syncData give
			// "/adhoc_syncsch_list?errorMessage=<msg>&shortcutContext=syncData".
			dispatcher = getServletContext().getRequestDispatcher(
						new StringBuffer().append("/").append(URL)
							.append("?").append(ERROR_MESSAGE).append("=").append(errorMessage).append("&")
							.append("shortcutContext").append("=").append(shortcutContext).append("")
							.toString());
										
			dispatcher.forward(req, res);
			
		} catch (Exception e) {
			
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "forwardToServlet", e, e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, "forwardToServlet", e);
			// Only the message reaches the caller; the original exception is logged but not
			// chained.
			throw new ServletException(errorMessage);
		}
		
	}
	/**
	 * Builds the page in document order, and each open() is matched by a close() on every path. On
	 * a manager failure it returns early with only the head, cue and help icon, closing body and
	 * page so the XML stays well formed.
	 */
	private String toScreen(HttpServletRequest req, HttpServletResponse res, AuthenticationObject signedToken) {
		HttpSession session = req.getSession(false); 
		Locale locale = getLocale(req);
		
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
		I18NMessage messages = new I18NMessage(locale, "Messages");
    	StringBuffer xml = new StringBuffer("");
    	Tag head;
        Tag page = new Tag("page");
        page.addAttribute("name", "action");

        xml.append(page.open());		
        head = new Tag("head");
        xml.append(head.open());
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());        
        Tag path;
        path = new Tag("path",labels.getMessage(PATHTEXT));
        xml.append(path.toString());
        path = new Tag("finalPath", adhoclabels.getMessage(SYNC_DATA));
        xml.append(path.toString());
        xml.append(pathInfo.close());
        xml.append(head.close());
        Tag body = new Tag("body");
        xml.append(body.open());

        // add info window to page
        String cueMessage = messages.getMessage(SCHEDULE_EFFECTIVE_DATE);
        Tag cue = new Tag("cue", cueMessage);
        xml.append(cue.toString());
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "ADHOC_SYNCHRONIZATION"));
                
        Collection sulist = null;
        // getNextScheduledSynchronizationTime returns -1 when there is no next run. date then
        // stays null, and the table later shows the "none" label.
        long time = 0;
		Date date = null;
		Date lastDate = null;
		// "noData" remains when nothing is running and the last status is null, or is neither
		// "Success" nor "Failure".
		String lastDateStr = adhoclabels.getMessage("noData");
		SynchronizationStatus status = null;
		try{
			AdhocSynchronizationScheduleManager manager = getSyncScheduleManager();

			sulist = manager.getSynchronizationSchedules(signedToken);
				
			status = manager.getSynchronizationStatus(signedToken);
			time = status.getNextScheduledSynchronizationTime();
			if(time!=-1) {
				Date serverDate = new Date(time);
				// Server epoch milliseconds are shifted into the client's time zone before
				// formatting.
				date = ClientDateFormatter.getClientDate(serverDate, req);
			}
			
			String lastStatus = status.getLastStatus();
			String currentStatus = status.getCurrentStatus();
			// "Started" takes precedence over the last status, so a run in progress shows
			// "inProgress" even if the previous run failed. A null currentStatus counts as not
			// started.
			if ("Started".equals(currentStatus)) {
				lastDateStr = adhoclabels.getMessage("inProgress");
			} else if (null != lastStatus) {
				if (lastStatus.equals("Success")) {
					long lasttime = status.getLastCompletedTime();
					Date serverDate = new Date(lasttime);
					lastDate = ClientDateFormatter.getClientDate(serverDate, req);
					// Formats with a FULL date and a MEDIUM time in the request locale, the same
					// format used for the next run time below.
					lastDateStr = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM, locale).format(lastDate);					
				} else if (lastStatus.equals("Failure")) {
					lastDateStr = adhoclabels.getMessage(INVALID);
				}
			}
			manager.remove();
		} catch(Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "toScreen", e, e.getMessage());
			
			// The exception text is left in the request as "message". The shortcut keys are still
			// recorded so the page can be reached again from the menu.
			req.setAttribute("message", e.getMessage());
			xml.append(body.close());
			xml.append(page.close());
			session.setAttribute("report_last_shortcut_key", DATA_SYNC_DB); 
			session.setAttribute("report_last_shortcut_url", SERVLET_NAME); 
			return xml.toString();
		}
        // construct xml
		Tag form = new Tag("form");
		Tag list;
		form.addAttribute("submitButton", "false");
		xml.append(form.open());

		// header
		list = new Tag("list");
		// Only this first list declares dataCols, as 2 for the checkbox column and the schedule
		// column. The properties list below sets no such attribute.
		list.addAttribute(DATA_COL, COLUMNS);
		xml.append(list.open());

		Tag header = new Tag("listHeader");
		header.addAttribute("noAbort", TRUE);
		xml.append(header.open());
		
		// Stored before the null check, so a null collection also replaces any earlier value under
		// SYNC_UNITS.
		session.setAttribute(SYNC_UNITS, sulist);
		// add button		
		String addAlt = labels.getMessage(ADD_SCH_ALT);
		String deleteAlt = labels.getMessage(DELETE_SCH_ALT);
		String runAlt = labels.getMessage(RUN_SCH_ALT);

		// Add and Run are always shown, while Delete appears only when there is at least one unit
		// to select.
		Button addButton = new Button(ADD_BUTTON_URL, addAlt, ADD_BUTTON_IMAGE);
		xml.append(addButton.toString());

		// delete button only if the list is not empty (not null)
		if ((sulist != null) && !sulist.isEmpty()) {
			// create the Delete button
			Button deleteButton = new Button(DELETE_BUTTON_URL, deleteAlt, DELETE_BUTTON_IMAGE);
			xml.append(deleteButton.toString());
		}
		
		// create the Run button
		Button runButton = new Button(RUN_BUTTON_URL, runAlt, RUN_BUTTON_IMAGE);
		xml.append(runButton.toString());		

		// check box column header
		Tag colHeader1 = new Tag(COL_HEADER);
		// The first header is emitted through open(true) with no text and sits above the checkbox
		// column.
		xml.append(colHeader1.open(true));

		Tag colHeader2 = new Tag(COL_HEADER);
		xml.append(colHeader2.open());
		
		// first header
		String sch = labels.getMessage(SCHEDULE);

		// now close
		xml.append(sch + colHeader2.close());
		xml.append(header.close());

		// body
		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());
		
		// populate list
		if (sulist != null && !sulist.isEmpty()) {
		    Iterator iterator = sulist.iterator();
		    AdhocSynchronizationUnit su;
		    // Keyed by su.toString(), the same string used as the checkbox value and in the modify
		    // link. Two units with equal strings would keep only the later label.
		    Hashtable ht = new Hashtable(sulist.size());
	
		    while (iterator.hasNext()) {
			    su = (AdhocSynchronizationUnit) iterator.next();
	
			    Tag row = new Tag("row");
			    xml.append(row.open());
	
			    Tag action = new Tag("action");
			    xml.append(action.open());
	
			    Tag input = new Tag("input");
			    input.addAttribute(TYPE, "checkbox");
			    input.addAttribute("name", SYNC_DN);
			    input.addAttribute("value", su.toString());
			    xml.append(input.open(true));
	
			    // close the action.
			    xml.append(action.close());
		
			    Tag column1 = new Tag("data");
			    xml.append(column1.open());
				//Modify the columndata as per client timezone.
				AdhocSynchronizationUnit clientSyncUnit=AdhocSyncSchDisplayServlet.convertToClientDateSyncUnit(su,req);
			    String i18NSyncUnit = toSyncUnitString(clientSyncUnit,labels);


			    Tag tag = new Tag("a", i18NSyncUnit);
			    ht.put(su.toString(), i18NSyncUnit);
			    
			    // Built from SUBMIT_TARGET so that clicking the label opens this unit in
			    // adhoc_syncsch_display with the modify action.
			    String hrefString = new StringBuffer().append(SUBMIT_TARGET).append("'").append("adhoc_syncsch_display").append("'")
						.append(",")
						.append("'").append(su.toString()).append("'").append(",")
						.append("'").append("modify").append("'").append(")").toString();
				
			    tag.addAttribute("href", hrefString);
	
			    xml.append(tag.toString());
			    xml.append(column1.close());
			    xml.append(row.close());
	
	
			}
		
		    //put the list in the session for easier retrieval
		    session.setAttribute(LIST_SYNC_UNIT, ht);
		    // A hidden field named checkboxMessage carries the localized noCheckboxChecked text
		    // inside the page.
		    Tag checkBoxMsg = new Tag("input");
		    checkBoxMsg.addAttribute("type", "hidden");
		    checkBoxMsg.addAttribute("name", "checkboxMessage");
		    checkBoxMsg.addAttribute("value", messages.getMessage("noCheckboxChecked"));
		    xml.append(checkBoxMsg.open(true));
		}
	
		// close off
		xml.append(listBody.close());
		xml.append(list.close());
		
		// Now add Table for Sync properties	
		list = new Tag("list");
		xml.append(list.open());
		
		// Body
		listBody = new Tag("listBody");
		xml.append(listBody.open());

		Tag row = new Tag("row");
		xml.append(row.open());
		
		Tag cellLabel = new Tag("bolddata",adhoclabels.getMessage(NEXT_SCH_TIME));
		xml.append(cellLabel.toString());
		
		Tag cellStyle = new Tag("data");
		xml.append(cellStyle.open());
		
		// Defaults to the "none" label when no next run time was returned, that is, when the time
		// was -1.
		String dateStr = adhoclabels.getMessage(NONE);
		if (date != null) {
			dateStr = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM, locale).format(date);
		}
		// Add Next Scheduled run data
		Tag data = new Tag("data", dateStr);
		xml.append(data.toString());

		xml.append(cellStyle.close());	
		
		xml.append(row.close());

		// 2nd row add Last Scheduled run data
		row = new Tag("row");
		xml.append(row.open());
		
		cellLabel = new Tag("bolddata", adhoclabels.getMessage(LAST_SCH_TIME));
		xml.append(cellLabel.toString());
		
		cellStyle = new Tag("data");
		xml.append(cellStyle.open());
		
		// Add Last Scheduled run data		
		data = new Tag("data", lastDateStr);
		xml.append(data.toString());		
				
		xml.append(cellStyle.close());	
		
		xml.append(row.close());

		xml.append(listBody.close());
		xml.append(list.close());		

		xml.append(form.close());
        xml.append(body.close());
        xml.append(page.close());

        // The same two shortcut values are set on the early error return, so both paths record
        // this page.
        session.setAttribute("report_last_shortcut_key", DATA_SYNC_DB); 
		session.setAttribute("report_last_shortcut_url", SERVLET_NAME); 
        return xml.toString();
	}
	
	/**
	 * Looks up the home by its JNDI name and creates a new bean instance on each call. Callers end
	 * that instance with remove().
	 */
	private AdhocSynchronizationScheduleManager getSyncScheduleManager() throws CreateException, NamingException, RemoteException {
		AdhocSynchronizationScheduleManagerHome home = (AdhocSynchronizationScheduleManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocSynchronizationScheduleManagerHome", AdhocSynchronizationScheduleManagerHome.class);
		AdhocSynchronizationScheduleManager manager = home.create();
		return manager;
	}	

	
    /**
     * Each unit field follows one rule: -1 means every period (monthly, daily, hourly), 0 means
     * unset and is omitted, and a positive value is printed. For example, month -1, day 15, hour 2
     * and minute 30 give "<monthly> - <dayOfMonth>: 15 - <hour>: 2 - <minute>: 30".
     */
    private String toSyncUnitString(AdhocSynchronizationUnit su, I18NMessage labels) {

    	String DAY = "DAY";
    	String LABEL_DAY_OF_MONTH = "dayOfMonth";
    	String LABEL_DAILY = "daily";
    	String LABEL_MONTH = "month";
    	String LABEL_MONTHLY = "monthly";
    	String LABEL_DAY_OF_WEEK = "dayOfWeek";
    	String LABEL_HOUR = "hour";
    	String LABEL_HOURLY = "hourly";
    	String LABEL_MINUTE = "minute";

		StringBuffer sb = new StringBuffer();
        String syncMmonth = "";
        String syncDday = "";
        String syncYear = "";
        String syncHour = "";
        String syncMin = "";
        
        switch (su.getMonth()) {
            case -1 :
                syncMmonth = new StringBuffer().append(labels.getMessage(LABEL_MONTHLY)).append(" - ").toString();
                
                break;
            case 0 :
                break;
            default :
                syncMmonth = new StringBuffer().append(labels.getMessage(LABEL_MONTH)).append(": ").append(su.getMonth()).append(" - ").toString();                
                break;
        }

        switch (su.getDayOfMonth()) {
            case -1 :
                syncDday = new StringBuffer().append(labels.getMessage(LABEL_DAILY)).append(" - ").toString();
                break;
            case 0 :
                // A zero day of month falls back to the day of week when that is positive, using
                // the label key "DAY" plus the number, such as DAY3. This part ends in a space
                // rather than " - ".
                if (su.getDayOfWeek() > 0) {
                	int dayOfWeek = su.getDayOfWeek();
                	String si = String.valueOf(dayOfWeek);
                	String value = new StringBuffer().append(labels.getMessage(new StringBuffer().append(DAY).append(si).toString())).append(" ").toString();
                    syncDday =  new StringBuffer().append(labels.getMessage(LABEL_DAY_OF_WEEK)).append(": ").append(value).toString(); 
                }
                break;
            default :
                syncDday = new StringBuffer().append(labels.getMessage(LABEL_DAY_OF_MONTH)).append(": ").append(su.getDayOfMonth()).append(" - ").toString();                
                break;
        }

    	switch (su.getHour()) {
            case -1 :
                syncHour = new StringBuffer().append(labels.getMessage(LABEL_HOURLY)).append(" - ").toString();
                break;
            case 0 :
                break;
            default :
                syncHour = new StringBuffer().append(labels.getMessage(LABEL_HOUR)).append(": ").append(su.getHour()).append(" - ").toString();
                break;
        }

        // A minute of 0 or below adds nothing, so a unit with only unset fields renders as an
        // empty string.
        if (su.getMinute() > 0) {
            syncMin = new StringBuffer().append(labels.getMessage(LABEL_MINUTE)).append(": ").append(su.getMinute()).toString();
        }
        String dateFormat=labels.getMessage("dateFormat");
        
        // Only "ddmmyy" puts the day part before the month. Every other dateFormat value,
        // including unknown ones, yields month, day, hour and minute in that order.
        if(dateFormat.equalsIgnoreCase("yymmdd")){
			sb.append(syncMmonth);
			sb.append(syncDday);
			sb.append(syncHour);
			sb.append(syncMin);
    	}else if(dateFormat.equalsIgnoreCase("ddmmyy")){
			sb.append(syncDday);
			sb.append(syncMmonth);
			sb.append(syncHour);
			sb.append(syncMin);
    	}else if(dateFormat.equalsIgnoreCase("mmddyy")){
			sb.append(syncMmonth);
			sb.append(syncDday);
			sb.append(syncHour);
			sb.append(syncMin);
    	}else {
			sb.append(syncMmonth);
			sb.append(syncDday);
			sb.append(syncHour);
			sb.append(syncMin);
    	}
        return sb.toString();
	}	
}
