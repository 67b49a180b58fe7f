/*
 * Handles synchronization-schedule requests, choosing by the "operation" parameter to save or add
 * a unit, delete checked units, run a synchronization now, or return to the list view. Schedule
 * units live in the session: "syncunits" holds the list and "currentSyncUnit" the unit being
 * edited. Save and delete change that list in place, then send it to a schedule-manager EJB built
 * from its home through EJBFactory, and forward to /adhoc_syncsch_list. Day, month, hour and
 * minute values from the form are moved from the client's time zone to server time before they are
 * stored. Save and delete failures return to the list with a localized message, while run failures
 * surface as ServletException.
 */
package com.ibm.itim.webclient.adhocreport;

import com.ibm.itim.adhocreport.synchronization.AdhocSynchronizationUnit;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.adhocreport.synchronization.AdhocSynchronizationScheduleManager;
import com.ibm.itim.apps.ejb.adhocreport.synchronization.AdhocSynchronizationScheduleManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.util.DateOffset;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.TimezoneUtil;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/*
	Java handler for managing synchronization units.
	Operations supported:
		save synchronization unit (unit stored in session - with the submitted modifications)
		delete synchronization unit (checkbox multiselect and delete button)
		runSyncNow (the synchronization unit has day = current date, time = current time)
*/

public class AdhocSyncSchControlServlet extends BaseServlet {

    // ************************************************************
    // Trace/msg variables
    // ************************************************************

    // Used for logging exceptions
    private static final String CLASS_NAME = AdhocSyncSchControlServlet.class
            .getName();

    // Error messges, etc.
    private I18NMessage err_messages;

    // ************************************************************
    // Form fields
    // ************************************************************
    // Checkbox name for rules to be deleted.
    private static final String SYNC_CHKBOX = "sync_dn";

    // Error message IDs
    private static final String ERROR_ADD_RECON = "com.ibm.itim.webclient.recon.RECON_UNIT_ADD_ERROR";
    private static final String ERROR_DELETE_RECON = "com.ibm.itim.webclient.recon.RECON_UNIT_DELETE_ERROR";
    private static final String ERROR_RUN_RECON = "com.ibm.itim.webclient.recon.RECON_UNIT_RUN_ERROR";

    // JNDI EJB Home for the recon manager EJB
    private static final String RECON_JNDI = "enroleejb.ReconManagerHome";
    
    //jsp parameter/operation names
    private static final String MODIFY_SYNC = "modifySync"; //jsp modify Synchronization

    
    // jsp error name
    private static final String ERROR_SYNC = "errorSync";
    /**
     * Keys into the "reportingLabels" bundle. The save and delete error paths look up
     * ERROR_SAVE_SYNC and ERROR_DEL_SYNC here to build the message shown on the list page.
     */
    private static final String ERROR_ADD_SYNC = "errorAddSyncSch";
    private static final String ERROR_SAVE_SYNC = "errorSaveSyncSch";
    private static final String ERROR_MOD_SYNC = "errorModSyncSch";
    private static final String ERROR_DEL_SYNC = "errorDelSyncSch";

    /**
     * Entry point, processes synchronization schedule requests to save,
     * delete, run and modify synchronization units.
	 */
	public void service (HttpServletRequest req, HttpServletResponse res) 
		throws ServletException, IOException {

        // The content type is set first, before any forward can commit the response.
        setUTF8ContentType(res);
	
		// check user's session
		HttpSession session = req.getSession(false);
		// getSession(false) gives null when the user has no session. Every handler below reads
		// session attributes, so the request goes to logon instead.
		if (session == null) {
			forwardToLogonWhenSessionTimedOut(req, res);
			return;
		}
		
		// get operation parameter
		String action = req.getParameter("operation");



		// get application-dependent labels/messages
		err_messages = new I18NMessage(getLocale(req), "tmsMessages");
		
		// "save" and "add" share one path. getCurrentSyncUnit decides whether to reuse the stored
		// unit or create a new one. An operation value matching no branch gets no forward, only
		// the content type.
		if(action.equals("save") || action.equals("add")){ 
			doSave(req, res); //here the objects are created or modified - see parameters
		} 
        else if(action.equals("delete")){
			deleteSyncUnit(req, res);
		}
        else if(action.equals("runsync")){
			runSync(req, res);
		}
        else if(action.equals(MODIFY_SYNC)){
			// modifySync changes nothing here and only shows the list view again.
			submitSyncParameters(req, res);
		}
	
	}

	/**
	 * Called when the controller servlet receives a request
	 * with operation = modifySync
	 */
	private void submitSyncParameters (HttpServletRequest req, HttpServletResponse res)
		throws IOException, ServletException {

		final String thisMethod = "submitSyncParameters";

		req.getSession(false);

		try {
			// Any failure to find or forward to the list servlet is logged twice, to the trace log
			// and the standard exception log, then rethrown as ServletException.
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/adhoc_syncsch_list");
			dispatcher.forward(req, res);
		}
		catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
					e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);
			throw new ServletException(e.getMessage());
		}
	}

	private void doSave(HttpServletRequest req, HttpServletResponse res) 
		throws IOException, ServletException {
		
		// Both save and add end up in saveSyncUnit.
		saveSyncUnit(req, res);
	}
	
	/**
	 * Saves a synchronization unit to the synchronization schedule manager.
	 * Parses HTTP request for parameters and forwards back to the
	 * synchronization list on success.
	 */
	private void saveSyncUnit (HttpServletRequest req, HttpServletResponse res)
		throws IOException, ServletException {
			
		final String thisMethod = "saveSyncUnit";
		
		
		try {
			// get submitted params
			HttpSession session = req.getSession(false);
		
			getUserAuthInfo(req);
			// The unit returned here already carries schedule fields converted to server time, and
			// it is also stored back as "currentSyncUnit".
			AdhocSynchronizationUnit ru = getCurrentSyncUnit(req, res);

			// A unit's toString() serves as its identity throughout this servlet. "modifiedsync"
			// holds the string of the unit opened for editing, and the delete checkboxes carry the
			// same strings.
			String ruStr = ru.toString();
			
			Collection rulist= (Collection)session.getAttribute("syncunits");
	
			//add the new object to the collection - because it has been modified
			//doesn't matter was changed or not, remove the original
			if (rulist != null) {
				// Two kinds of unit are removed: the one being edited, so its old schedule is
				// replaced, and any unit whose string equals the new one, so saving an unchanged
				// unit adds no duplicate. Removal goes through the iterator so the walk over the
				// session's own collection stays valid.
				Iterator iterator = rulist.iterator();
				String modru = (String)session.getAttribute("modifiedsync");
				String ruoldStr = null;
				while(iterator.hasNext()){
					ruoldStr = ((AdhocSynchronizationUnit) iterator.next()).toString();
					if(ruoldStr.equals(modru)){
						iterator.remove();
					} //remove if in modification mode
					else if(ruoldStr.equals(ruStr)){
						iterator.remove();
					} //remove object with same data
				}
			}
			else{
				// With no list in the session, a fresh Vector holds only the new unit.
				rulist = new Vector();
			} 
				// The add comes after the removal loop, so the new unit can never be removed by
				// it.
				rulist.add(ru);

			try {
				// The JAAS Subject stored in the session is turned into the signed token the
				// manager EJB needs.
				Subject subject = (Subject) session.getAttribute("subject");
		        AuthenticationObject signedToken = 
		            AuthenticationObjectExtractor.getAuthenticationObject(subject);

				AdhocSynchronizationScheduleManager manager;
				manager = getSyncScheduleManager();
				
				// The full remaining list goes to the manager. The third argument is an empty
				// Vector here, while deleteSyncUnit passes the units it removed in that place.
				manager.setSynchronizationSchedules(signedToken, rulist, new Vector());

			}
			catch (Exception e) {
	            // This ServletException is caught by the outer catch below, which catches
	            // Exception. The caller therefore sees a forward with ERROR_SAVE_SYNC rather than
	            // the exception.
	            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
				StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);
				throw new ServletException(e.getMessage());
			}


			// This forward is reached only when building and storing the unit both succeeded.
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/adhoc_syncsch_list");
			dispatcher.forward(req, res);
				
		} catch (Exception e) {
	        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);
			Locale locale = getLocale(req);
			I18NMessage adhoclabels = new I18NMessage(locale,"reportingLabels");
			// The error text is resolved in the request's locale and then passed on by
			// forwardToServlet.
			String error = adhoclabels.getMessage(ERROR_SAVE_SYNC);
			forwardToServlet(req, res, "adhoc_syncsch_list", error);
		}//catch
	}

	private AdhocSynchronizationUnit getCurrentSyncUnit(HttpServletRequest req, HttpServletResponse res)
		throws IOException, ServletException {

		HttpSession session = req.getSession(false);
		
		// A unit already in the session is reused, so fields that the form does not set, such as
		// ID and durations, keep their values.
		Object storedUnit = session.getAttribute("currentSyncUnit");
		AdhocSynchronizationUnit ru=null;
		if(storedUnit!=null) ru=(AdhocSynchronizationUnit)storedUnit;

			
		// With no DAYOFMONTH parameter the form carried no schedule fields. The stored unit, which
		// may be null, is returned unchanged and stored again.
		if(req.getParameter("DAYOFMONTH")==null){
			session.setAttribute("currentSyncUnit", ru);
			return ru;
		}

		if(ru==null)
			ru = new AdhocSynchronizationUnit();

		// Integer.valueOf throws NumberFormatException on a missing or non-numeric field. That
		// exception reaches saveSyncUnit's outer catch and becomes the save error message.
		ru.setDayOfWeek(Integer.valueOf(req.getParameter("DAYOFWEEK")));
		ru.setDayOfMonth(Integer.valueOf(req.getParameter("DAYOFMONTH")));
		ru.setHour(Integer.valueOf(req.getParameter("HOUR")));
		ru.setMinute(Integer.valueOf(req.getParameter("MINUTE")));
		ru.setMonth(Integer.valueOf(req.getParameter("MONTH")));

		//parse additional parameters
		long maxduration=0;
		try {
			// DURATION is given in minutes and stored in milliseconds: 90 becomes 90 × 60000 =
			// 5,400,000. A value of zero or less, a missing value or a non-numeric one
			// (Long.valueOf throws NumberFormatException for null too) leaves the previous max
			// duration in place.
			maxduration=Long.valueOf(req.getParameter("DURATION")).longValue();
			if(maxduration>0){
				ru.setMaxDuration(maxduration*60000);
			}
		} catch (NumberFormatException e) {};
		
		// intercept timzoneOffset here
		AdhocSynchronizationUnit serverRU = convertToServerDateSyncUnit(ru, req);
		ru.setDayOfWeek(serverRU.getDayOfWeek());
		ru.setDayOfMonth(serverRU.getDayOfMonth());
		ru.setHour(serverRU.getHour());
		ru.setMinute(serverRU.getMinute());
		ru.setMonth(serverRU.getMonth());
		
		// keep the converted unit in the session
		session.setAttribute("currentSyncUnit", ru);
		
		return ru;
	}

	private void deleteSyncUnit (HttpServletRequest req, HttpServletResponse res)
		throws IOException, ServletException {

		final String thisMethod = "deleteSyncUnit";

        String deleteForwardURL = "";
		
		try {

			// Each checked box carries the toString() of a unit to delete.
			String [] syncDNs = req.getParameterValues(SYNC_CHKBOX);
		
			// check user session
			HttpSession session = req.getSession(false);
	
			// Need an auth token to change any resource state
			getUserAuthInfo(req);
	
			//get the collection of the synchronization units from the session
			Collection rulist= (Collection)session.getAttribute("syncunits"); 
			// Removed units are gathered so the manager is told both what remains and what went
			// away.
			Collection ruOldList=new Vector();

			// iterate thru session data
			for (int i=0; i<syncDNs.length; i++){

				// Every checked value is matched against the whole session list. Each match is
				// taken out of the session list in place and recorded in ruOldList.
				Iterator iterator=rulist.iterator();
				while(iterator.hasNext()){
					AdhocSynchronizationUnit ruold = (AdhocSynchronizationUnit) iterator.next();
					if(ruold.toString().equals(syncDNs[i].toString())){
						iterator.remove();
						ruOldList.add(ruold);
					}
				} //while
			} //for

			try{
				AdhocSynchronizationScheduleManager manager = getSyncScheduleManager();
				
				Subject subject = (Subject) session.getAttribute("subject");
		        AuthenticationObject signedToken = 
		            AuthenticationObjectExtractor.getAuthenticationObject(subject);
				// The remaining schedules and the removed ones are sent in one call.
				manager.setSynchronizationSchedules(signedToken, rulist, ruOldList);
			}
			catch (Exception e) {
	            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
						e.getMessage());
				StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);
				// As in saveSyncUnit, this rethrow is caught just below and turned into a forward
				// with ERROR_DEL_SYNC.
				throw new ServletException(e.getMessage());
			}

        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);
            Locale locale = getLocale(req);
            I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
            String error = adhoclabels.getMessage(ERROR_DEL_SYNC);
            forwardToServlet(req, res, "adhoc_syncsch_list", error);
            // The return keeps the success forward below from running after the error forward.
            return;
        }

		RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/adhoc_syncsch_list");
		dispatcher.forward(req, res);
	}

	/**
	 * Schedules an immediate synchronization run.
	 */
	private void runSync (HttpServletRequest req, HttpServletResponse res)
		throws IOException, ServletException {

		final String thisMethod = "runSync";
	
		HttpSession session = req.getSession(false);

		Collection rulist= (Collection)session.getAttribute("syncunits");
	
		// Get auth token
		getUserAuthInfo(req);
			
		try {	

			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "run Sync now");
			Subject subject = (Subject) session.getAttribute("subject");
	        AuthenticationObject signedToken = 
	            AuthenticationObjectExtractor.getAuthenticationObject(subject);

			// Schedule immediate synchronization run
			AdhocSynchronizationUnit syncUnit = new AdhocSynchronizationUnit();

			// Calendar.getInstance() uses the server's default zone, so the time needs no client
			// conversion. The month gets +1 because Calendar months run 0–11 while units use 1–12.
			// Day of week and duration are not set.
			Calendar cal=Calendar.getInstance();

			syncUnit.setMonth(cal.get(Calendar.MONTH)+1);
			syncUnit.setDayOfMonth(cal.get(Calendar.DAY_OF_MONTH));
			syncUnit.setHour(cal.get(Calendar.HOUR_OF_DAY));
			syncUnit.setMinute(cal.get(Calendar.MINUTE));
           
			AdhocSynchronizationScheduleManager manager;
			manager = getSyncScheduleManager();
			
			// The unit is handed to the manager to run at once, and the session list is not
			// changed.
			manager.scheduleImmediateSynchronization(signedToken, syncUnit);
		}
		catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
					e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);
			throw new ServletException(e.getMessage(), e);
		}
		catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
					e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);
			throw new ServletException(e.getMessage(), e);
		}
		catch (CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
					e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);
			throw new ServletException(e.getMessage(), e);
		}
		catch (ApplicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
					e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);
			throw new ServletException(e.getMessage(), e);
		}

		UIContext.getUIContext(req);

		RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/adhoc_syncsch_list");
		dispatcher.forward(req, res);
	}

	/**
	 * Adds error message to request before forwarding control to
	 * another servlet.
     */
	private void forwardToServlet(HttpServletRequest req, HttpServletResponse res,String URL, String errorMessage) throws IOException, ServletException 
	{
		  final String thisMethod = "forwardToServlet";

		  // The message travels two ways: as a request attribute and as an errorMessage query
		  // parameter on the forward path, e.g. "/adhoc_syncsch_list?errorMessage=<text>".
		  req.setAttribute("message", errorMessage);
		  try {
              RequestDispatcher dispatcher =
                      getServletContext().getRequestDispatcher(
                              new StringBuffer().append("/").append(URL).append(
                                      "?").append("errorMessage").append("=")
                                  .append(errorMessage).toString());
			dispatcher.forward(req, res);
		  }
		  catch (Exception e) {
              traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
					e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);
			throw new ServletException(e.getMessage());
		  }
	}

	private void saveQuery(HttpServletRequest req, HttpServletResponse res)
	throws IOException, ServletException {
	
		RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/adhoc_syncsch_display");
		dispatcher.forward(req, res);
		}


	// ************************************************************
	// EJB Proxy manager
	// ************************************************************
	// Template method for getting the synchronization schedule manager
	static Class syncManagerHomeClass;
	private AdhocSynchronizationScheduleManager getSyncScheduleManager ()
	throws CreateException, NamingException, RemoteException {

		// The home interface class is looked up on first use and kept in the static field. The
		// JNDI name is the one EJBFactory resolves.
		AdhocSynchronizationScheduleManagerHome home = (AdhocSynchronizationScheduleManagerHome)
		EJBFactory.getHome("wf_ejb.enroleejb.AdhocSynchronizationScheduleManagerHome",syncManagerHomeClass==null?syncManagerHomeClass=classForName("com.ibm.itim.apps.ejb.adhocreport.synchronization.AdhocSynchronizationScheduleManagerHome"):syncManagerHomeClass);
				// Each call creates a new manager bean from the home, and callers use it for a
				// single request.
				AdhocSynchronizationScheduleManager manager = home.create();
		return manager;
	}

	/**
	 * Converts the schedule fields of the given synchronization unit from the
	 * client's time zone to server time.
	 */
	public static AdhocSynchronizationUnit convertToServerDateSyncUnit(AdhocSynchronizationUnit clientSyncUnit, HttpServletRequest req){
		// The offset is given in hours as a Double, e.g. -5.0 or 5.5.
		Double timeZoneOffset = TimezoneUtil.getTimezoneOffset(req);
		
		String offSet = timeZoneOffset.toString();
		int gmtDeviationHour=0;
		int gmtDeviationMin=0;
		int gmtMin=0;

		// exract time zone
		StringTokenizer st=new StringTokenizer(offSet,".");
		if(st.countTokens()>1){
			gmtDeviationHour = Integer.valueOf(st.nextToken()).intValue();
			gmtMin = Integer.valueOf(st.nextToken()).intValue();
			if (gmtMin > 0)
				gmtDeviationMin = 30;
		}else{
			gmtDeviationHour = Integer.valueOf(st.nextToken()).intValue();
		}
		int clientDeviationMS=0;
		if(gmtDeviationHour<0){
			// For negative hours the minutes are subtracted, so -3.5 gives (-180 - 30) × 60000 =
			// -12,600,000 ms. For 5.5 the result is (300 + 30) × 60000 = 19,800,000 ms.
			clientDeviationMS = ((gmtDeviationHour*60 - gmtDeviationMin))*60*1000;
		}else{
			clientDeviationMS = ((gmtDeviationHour*60 + gmtDeviationMin))*60*1000;
		}
			
		// The fixed-offset zone has no daylight-saving rules, so the offset is the same all year.
		SimpleTimeZone clientTimeZone = new SimpleTimeZone(clientDeviationMS,"ClientTime");// best way here would be the client time zone id string
		// The calendar starts at the current instant in the client zone. Fields not set below,
		// such as year and seconds, keep their current values.
		Calendar calObj = new GregorianCalendar(clientTimeZone);

		// A value of 0 or less means the field was not given. Day of month is then left at today.
		// Month 1–12 becomes Calendar's 0–11, and without a month the index 7 is set, but no month
		// is copied back in that case.
		if(clientSyncUnit.getDayOfMonth()>0){
			calObj.set(Calendar.DAY_OF_MONTH, clientSyncUnit.getDayOfMonth());
		}

		//Calendar.MONTH  Manage January as 0 - thus they are not consistent all app => in date dialog +1
		if(clientSyncUnit.getMonth()>0)
			calObj.set(Calendar.MONTH, clientSyncUnit.getMonth()-1);
		else
			calObj.set(Calendar.MONTH, 7);
		
		//Calendar.DAY_OF_WEEK
		if(clientSyncUnit.getDayOfWeek()>0){
			
				// Values 1–7 map to the same Calendar DAY_OF_WEEK numbers, with 1 as Sunday, and
				// other values leave the field alone.
				int day = clientSyncUnit.getDayOfWeek();
				if (day == 1) 
					calObj.set(Calendar.DAY_OF_WEEK, 1);
				else if (day == 2)
					calObj.set(Calendar.DAY_OF_WEEK, 2);
				else if (day == 3)
					calObj.set(Calendar.DAY_OF_WEEK, 3);
				else if (day == 4)
					calObj.set(Calendar.DAY_OF_WEEK, 4);
				else if (day == 5)
					calObj.set(Calendar.DAY_OF_WEEK, 5);
				else if (day == 6)
					calObj.set(Calendar.DAY_OF_WEEK, 6);
				else if (day == 7)
					calObj.set(Calendar.DAY_OF_WEEK, 7);
		}
		
		// Hour and minute use 0 or more as given, since 0 is a real value. Negative values mean
		// unspecified and leave the current time.
		if(clientSyncUnit.getHour()>=0){
			calObj.set(Calendar.HOUR_OF_DAY, clientSyncUnit.getHour());
		}
		if(clientSyncUnit.getMinute()>=0){
			calObj.set(Calendar.MINUTE, clientSyncUnit.getMinute());
		}
			
			Date clientDate = calObj.getTime();
				
			// The client-zone instant is shifted by the same offset through DateOffset.
			Date serverDate = DateOffset.correctOffset(clientDate, timeZoneOffset);
			
			// The shifted instant is read back through the same client-zone calendar to get the
			// server-side fields.
			calObj.setTime(serverDate);
		
			//prepare in oposite direction - to server object
		AdhocSynchronizationUnit serverSyncUnit = new AdhocSynchronizationUnit();
			
		// Only fields the client gave take converted values. Unspecified ones (0 or less for day
		// and month, negative for hour and minute) are copied raw, so their marker survives.
		if(clientSyncUnit.getDayOfMonth()>0)
			serverSyncUnit.setDayOfMonth(calObj.get(Calendar.DAY_OF_MONTH));
		else
			serverSyncUnit.setDayOfMonth(clientSyncUnit.getDayOfMonth());
			
		if(clientSyncUnit.getMonth()>0)
			serverSyncUnit.setMonth(calObj.get(Calendar.MONTH)+1);
		else
			serverSyncUnit.setMonth(clientSyncUnit.getMonth());

		// The weekday is read from the shifted instant, so a time that crosses midnight also moves
		// the weekday.
		if(clientSyncUnit.getDayOfWeek()>0){
			int day = calObj.get(Calendar.DAY_OF_WEEK);

			if (day == 1) 
				serverSyncUnit.setDayOfWeek(1);
			else if (day == 2)
				serverSyncUnit.setDayOfWeek(2);
			else if (day == 3)
				serverSyncUnit.setDayOfWeek(3);
			else if (day == 4)
				serverSyncUnit.setDayOfWeek(4);
			else if (day == 5)
				serverSyncUnit.setDayOfWeek(5);
			else if (day == 6)
				serverSyncUnit.setDayOfWeek(6);
			else if (day == 7)
				serverSyncUnit.setDayOfWeek(7);
			else
				serverSyncUnit.setDayOfWeek(clientSyncUnit.getDayOfWeek());
		}else
			serverSyncUnit.setDayOfWeek(clientSyncUnit.getDayOfWeek());


		if(clientSyncUnit.getHour()>=0){
			serverSyncUnit.setHour( calObj.get(Calendar.HOUR_OF_DAY));
		}else
			serverSyncUnit.setHour(clientSyncUnit.getHour());
		if(clientSyncUnit.getMinute()>=0){
			serverSyncUnit.setMinute(calObj.get(Calendar.MINUTE));
		}else
			serverSyncUnit.setMinute(clientSyncUnit.getMinute());

		// transfer out of the original object non-changeable fields
		serverSyncUnit.setID(clientSyncUnit.getID());
		// ID and both durations pass through unchanged. getCurrentSyncUnit copies back only the
		// schedule fields anyway.
		serverSyncUnit.setLastSyncDuration(clientSyncUnit.getLastSyncDuration());
		serverSyncUnit.setMaxDuration(clientSyncUnit.getMaxDuration());

		return serverSyncUnit;
	}

    static Class classForName (String className)
    {
    	try {
    		// ClassNotFoundException is rethrown as NoClassDefFoundError, so
    		// getSyncScheduleManager declares no extra checked exception for the lookup.
    		return Class.forName (className);
    	}
    	catch ( ClassNotFoundException notFound )
    	{
    		throw new NoClassDefFoundError (notFound.getMessage ());
    	}
    }

}
