/*
 * Serves the reconciliation pages of the service whose DN is held in the session attribute
 * service_session_dn, choosing its work from the operation request parameter. It saves, deletes
 * and runs reconciliation schedules, turns the ercheckpolicy flag on or off, and adds, updates or
 * removes the service's adoption rule. The handlers share session state: subject, reconunits,
 * currentReconUnit and modifiedrecon. A schedule entered in the browser's time zone is converted
 * to server time by convertToServerDateReconUnit before it is stored. Most paths end by including
 * or forwarding to /recon_list or a related display, with failures turned into localized error
 * messages.
 */
package com.ibm.itim.webclient.recon;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.recon.ReconManager;
import com.ibm.itim.apps.ejb.recon.ReconManagerHome;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.provisioning.ServiceMO;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationUnit;
import com.ibm.itim.util.DateOffset;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.TimezoneUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Declares no instance fields, so all per-user data is read from and written to the HTTP session
 * and one servlet instance can serve concurrent requests.
 */
public class ReconControlServlet extends BaseServlet {
	private static final String CLASS_NAME = ReconControlServlet.class
			.getName();

	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(CLASS_NAME);

	private static final SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * Checkbox parameter whose values are the toString forms of the selected units; delete and run
	 * find session units by comparing these strings.
	 */
	private static final String RECON_CHKBOX = "recon_dn";

	/**
	 * This key and the two below are looked up in the tmsMessages bundle and passed to recon_list
	 * as errorMessage when saving, deleting or running a unit fails.
	 */
	private static final String ERROR_ADD_RECON = "com.ibm.itim.webclient.recon.RECON_UNIT_ADD_ERROR";

	private static final String ERROR_DELETE_RECON = "com.ibm.itim.webclient.recon.RECON_UNIT_DELETE_ERROR";

	private static final String ERROR_RUN_RECON = "com.ibm.itim.webclient.recon.RECON_UNIT_RUN_ERROR";

	/**
	 * JNDI name of the ReconManager home, used by the save, delete and run paths.
	 */
	private static final String RECON_JNDI = "enroleejb.ReconManagerHome";

	/**
	 * Operation values matched in service alongside the literal ones.
	 */
	private static final String MODIFY_RECON = "modifyRecon";

	private static final String ADD_ADOPTION_RULE = "addAdoptionRule";

	/**
	 * Labels key for the default adoption policy name, formatted with the service name as its
	 * single parameter.
	 */
	private static final String SERVICE_ADOPTION_POLICY_NAME = "serviceAdoptionPolicyName";

	/**
	 * Dispatches on the operation parameter; an unrecognised value matches no branch and the
	 * method writes no body.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		try {
			setUTF8ContentType(res);

			final String action = req.getParameter("operation");

			// The operation parameter is required. If it is missing, equals throws
			// NullPointerException, which the generic catch below logs and rethrows.
			if (action.equals("save") || action.equals("add")) {
				doSave(req, res);
			} else if (action.equals("delete")) {
				deleteReconUnit(req, res);
			} else if (action.equals("runrecon")) {
				runRecon(req, res);
			} else if (action.equals(MODIFY_RECON)) {
				submitReconParameters(req, res); //saving ercheckpolicy value to service object
			} else if (action.equals(ADD_ADOPTION_RULE)) {
				saveAdoptionRule(req, res);
			}
		} catch (EnroleAuthorizationException f) { // User is not allowed to perform this action
			// Any handler that throws EnroleAuthorizationException ends here: the localized denial
			// is set as request attribute message and the request is forwarded to /recon_list
			// instead of failing.
			final String messageId = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
			final String errorMsg = I18NMessage.getMessage(getLocale(req),"tmsMessages", messageId, null); 
			req.setAttribute("message", errorMsg); 
	        RequestDispatcher dispatcher= 
	        	getServletContext().getRequestDispatcher("/recon_list");
	        dispatcher.forward(req,res);
		} catch (Exception e) {
			// Log the exception and let the container show its error page
			final StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			// Every other failure, including a missing operation parameter, is logged and surfaced
			// as a ServletException.
			messageLogger.logError(CLASS_NAME, "service", sep.getMessageId(),
					sep.getTokens());
			throw new ServletException(e);
		}

	}

	/**
	 * Builds an AdoptionPolicy for the current service from the form, then adds, updates or
	 * removes it through a ServiceManager bean, depending on whether a policy DN was posted and
	 * whether the rule is empty.
	 */
	private void saveAdoptionRule(HttpServletRequest req,
			HttpServletResponse res) throws AppProcessingException,
			EnroleAuthorizationException {

		final String thisMethod = "saveAdoptionRule";
		SystemLog messageLogger = SystemLog.getInstance();

		HttpSession session = req.getSession(false);
		I18NMessage labels = new I18NMessage(getLocale(req), "Labels");

		String serviceDN = (String) session
				.getAttribute("service_session_dn");

		Subject subject = (Subject) session.getAttribute("subject");

		String orgDN = null;
		String buDN = null;
		try {
			orgDN = NavigationHelper.getSelectedOrganization(req);
			buDN = NavigationHelper.getSelectedBusinessUnit(req);

		} catch (NavigationException ne) {
		}

		// The logical context is the selected organization, with the business unit appended when
		// one is selected, so the rule is placed under the narrower container.
		CompoundDN logicalContext = new CompoundDN(
				new DistinguishedName(orgDN));

		if (buDN != null) {
			logicalContext.append(new DistinguishedName(buDN));
		}

		String adoptionPolicyDN = req.getParameter("adoptionpolicydn");
		String adoptionPolicyName = req.getParameter("adoptionpolicyname");

		String rule = req.getParameter("adoptionpolicyrule");

		// A missing rule becomes empty; for an existing policy, an empty rule leads to removal
		// below.
		if (rule == null) {
			rule = "";
		}

		ServiceTarget serviceTarget = new ServiceTarget(ServiceTarget.TYPE_SERVICE_NAME,
				serviceDN);

		// With no posted name, the name comes from the Labels bundle using the
		// service_session_name session value.
		if (adoptionPolicyName == null) {
			String[] params = new String[1];
			params[0] = (String) session
					.getAttribute("service_session_name");

			adoptionPolicyName = labels.getMessage(SERVICE_ADOPTION_POLICY_NAME,
					params);
		}
		AdoptionPolicy adoptionPolicy = new AdoptionPolicy(adoptionPolicyName,
				serviceTarget, rule);
		ServiceManager serviceManager = null;

		try {

			final ServiceManagerHome home = (ServiceManagerHome) EJBFactory
					.getHome("enroleejb.ServiceManagerHome",
							ServiceManagerHome.class);

			serviceManager = home.create();

			AuthenticationObject signedToken = AuthenticationObjectExtractor
					.getAuthenticationObject(subject);

			// A blank or whitespace-only DN means a new policy, so it is added. Example: DN given
			// with rule "" removes the policy; DN given with a non-empty rule updates it.
			if (adoptionPolicyDN == null
					|| adoptionPolicyDN.trim().length() == 0) {
				serviceManager.addAdoptionRule(signedToken, logicalContext,
						adoptionPolicy);
			} else {
				final DistinguishedName ruleDN = new DistinguishedName(
						adoptionPolicyDN);

				String adoptionRule = adoptionPolicy.getRule();
				if (adoptionRule == null || adoptionRule.length() == 0) {
					serviceManager.removeAdoptionRule(signedToken, ruleDN);
				} else {
					serviceManager.updateAdoptionRule(signedToken, ruleDN,
							adoptionPolicy);
				}
			}

			RequestDispatcher dispatcher = getServletContext()
					.getRequestDispatcher("/recon_list");
			// Uses include, so the list page is written into this same response.
			dispatcher.include(req, res);
			

		} catch (AuthorizationException e) {
			// Rewrapped so that service catches it and shows the operation-not-allowed message.
			throw new EnroleAuthorizationException(e);

		} catch (NamingException e) {
			final StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(),
					sep.getTokens());
			throw new AppProcessingException(sep.getMessageId(), sep
					.getTokens(), e);

		} catch (Exception e) {
			final StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(),
					sep.getTokens());
			throw new AppProcessingException(sep.getMessageId(), sep
					.getTokens(), e);

		} finally {

			// Releases the bean whether the call succeeded or not; a failure here is ignored so it
			// cannot replace the outcome above.
			if (null != serviceManager) {
				try {
					serviceManager.remove();
				} catch (Exception ee) {
					/* not much we can do here */
				}
			}

		}
	}

	/**
	 * Loads the service as a ServiceMO under the session subject, sets its ercheckpolicy attribute
	 * from the cp checkbox and writes it back, then shows /recon_list.
	 */
	private void submitReconParameters(HttpServletRequest req,
			HttpServletResponse res) throws IOException,ServletException {

		final String thisMethod = "submitReconParameters";
		HttpSession session = req.getSession(false);
		String serviceDN = (String) session
				.getAttribute("service_session_dn");
		String checkPolicy = req.getParameter("cp");
		boolean cPolicy = true;
		
		// A browser sends an unchecked checkbox not at all, so presence means true and absence
		// false, whatever the value.
		if (checkPolicy != null)
			cPolicy=true;
		else
			cPolicy = false;
		
		try {

			PlatformContext platform = ITIMPlatformContext.getInstance();

			Subject subject = (Subject) session
			.getAttribute("subject");

			ServiceMO serviceMO = new ServiceMO(platform, subject, new DistinguishedName(serviceDN));

			Service service = serviceMO.getData();

			// The flag is set on the fetched Service data; it takes effect only through the update
			// call on the next line.
			service.setAttribute(new AttributeValue("ercheckpolicy", cPolicy));

			serviceMO.update(service);
			
			RequestDispatcher dispatcher = getServletContext()
			.getRequestDispatcher("/recon_list");
			dispatcher.include(req, res);

		} catch (AuthorizationException ae) {
			// The error code is resolved in tmsMessages and passed to the list page, with
			// tabselected=reconParams so the page reopens on the parameters tab.
			String errCode = ae.getErrorCode();
			
			// get the messages from a resource bundle
			I18NMessage errI18Message = new I18NMessage(getLocale(req),
					"tmsMessages");
			
			// get i18n message for the error code
			String erMsg = errI18Message.getMessage(errCode);
			
			StringBuffer reqParam = new StringBuffer("/recon_list");
			reqParam.append("?errorMessage=");
			reqParam.append(erMsg);
			reqParam.append("&tabselected=");
			reqParam.append("reconParams");

			RequestDispatcher dispatcher = getServletContext()
			.getRequestDispatcher(reqParam.toString());
			dispatcher.forward(req, res);
		} catch (ApplicationException e){
			String errCode = e.getErrorCode();
			// Only OPERATION_NOT_ALLOWED is shown inline; any other application error is logged
			// and rethrown as a ServletException.
			if (!errCode.equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED")) { 
				
				messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(),
						e.getTokens());
				throw new ServletException(e.getMessage());
			}
			
			// if this is authorization failed exception, then display corresponding message
			// get the messages from a resource bundle
			I18NMessage errI18Message = new I18NMessage(getLocale(req),
					"tmsMessages");
			
			// get i18n message for				OPERATION_NOT_ALLOWED
			String erMsg = errI18Message.getMessage(errCode);
			
			StringBuffer reqParam = new StringBuffer("/recon_list");
			reqParam.append("?errorMessage=");
			reqParam.append(erMsg);
			reqParam.append("&tabselected=");
			reqParam.append("reconParams");

			RequestDispatcher dispatcher = getServletContext()
			.getRequestDispatcher(reqParam.toString());
			dispatcher.forward(req, res);
			
		} catch (Exception e) {
			final StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(),
					sep.getTokens());
			throw new ServletException(e.getMessage());
		}

	}



	/**
	 * Routes a save by tab: "recon" only redisplays via saveQuery, while "query", a blank tab or
	 * any other value goes to saveReconUnit.
	 */
	private void doSave(HttpServletRequest req, HttpServletResponse res)
	throws IOException, ServletException, EnroleAuthorizationException {

		// The tab is read from the request, and saveReconUnit reads it again from the same
		// request.
		String selectedTab = req.getParameter("tabselected");

		if (selectedTab == null) {
			selectedTab = "";
		}

		if (selectedTab.equals("query")) {
			saveReconUnit(req, res);
		} else if (selectedTab.equals("recon")) {
			saveQuery(req, res);
		} else {
			saveReconUnit(req, res);
		}
	}

	/**
	 * Persists the unit from getCurrentReconUnit only when tabselected is blank; for the recon or
	 * query tabs it just redisplays, keeping the edited unit in the session.
	 */
	private void saveReconUnit(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, EnroleAuthorizationException {
		final String thisMethod = "saveReconUnit";
		String selectedTab = req.getParameter("tabselected");
		if (selectedTab == null) {
			selectedTab = "";
		}
		try {
			HttpSession session = req.getSession(false);
			String serviceDN = (String) session
					.getAttribute("service_session_dn");
			ReconciliationUnit ru = getCurrentReconUnit(req);

			// A blank or whitespace-only tab is the only case that writes to the ReconManager.
			if (selectedTab.trim().length() == 0) {
				Collection rulist = (Collection) session
						.getAttribute("reconunits");
				if (rulist != null) {
					final Iterator iterator = rulist.iterator();
					String modru = (String) session
							.getAttribute("modifiedrecon");

					// Removes the entry being edited (its toString equals modifiedrecon) and any
					// entry equal to the new unit, so the add below replaces rather than
					// duplicates.
					while (iterator.hasNext()) {
						ReconciliationUnit ruold = (ReconciliationUnit) iterator
						.next();
						if (ruold.toString().equals(modru))
							iterator.remove();
						else if (ruold.toString().equals(ru.toString()))
							iterator.remove();

					}

				} else {
					// With no list in the session, a new list is built holding only the new unit.
					rulist = new Vector<ReconciliationUnit>();
				}

				rulist.add(ru);

				ReconManagerHome home = (ReconManagerHome) EJBFactory.getHome(
						RECON_JNDI, ReconManagerHome.class);
				ReconManager rm = home.create();

				Subject subject = (Subject) session.getAttribute("subject");

				AuthenticationObject signedToken = AuthenticationObjectExtractor
				.getAuthenticationObject(subject);

				// The whole list is sent, so it replaces the service's stored units rather than
				// adding one.
				rm.setReconUnits(signedToken, serviceDN, rulist);

			}

			// The tab picks the next page: recon includes /recon_display, query goes to
			// recon_query_display, anything else to recon_list with an empty errorMessage.
			if (selectedTab.equals("recon")) {
				RequestDispatcher dispatcher = getServletContext()
						.getRequestDispatcher("/recon_display");
				dispatcher.include(req, res);

			} else if (selectedTab.equals("query")) {
				forwardToServlet(req, res, "recon_query_display", "");
			} else
				forwardToServlet(req, res, "recon_list", "");

		} catch (EnroleAuthorizationException e) {
			// Logged, then wrapped again so service shows the denial page.
			SystemLog.getInstance().logError(this, "\nException: ", e);
			throw new EnroleAuthorizationException(e);
		} catch (Exception e) {
			final StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(),
					sep.getTokens());

			// Any other failure, such as a non-numeric schedule field, is logged and shown on
			// recon_list as the localized add error.
			final String error = new I18NMessage(getLocale(req), "tmsMessages")
					.getMessage(ERROR_ADD_RECON);
			forwardToServlet(req, res, "recon_list", error);
		}
	}

	/**
	 * Returns the unit being edited, taken from the session and, when the schedule form was
	 * posted, filled from the form and converted to server time; the result is stored back as
	 * currentReconUnit.
	 */
	private ReconciliationUnit getCurrentReconUnit(HttpServletRequest req) {
		final String thisMethod = "getCurrentReconUnit";

		HttpSession session = req.getSession(false);
		ReconciliationUnit ru = null;
		final Object storedUnit = session.getAttribute("currentReconUnit");
		if (storedUnit != null) {
			ru = (ReconciliationUnit) storedUnit;
		}

		// DAYOFMONTH marks a posted schedule form; without it the session unit is returned as is,
		// or null if the session holds none.
		if (req.getParameter("DAYOFMONTH") != null) {
			if (ru == null) {
				ru = new ReconciliationUnit();
			}

			// Integer.valueOf throws NumberFormatException for a missing or non-numeric field;
			// only DURATION is caught here, so other bad fields reach the caller's catch.
			ru.setDayOfWeek(Integer.valueOf(req.getParameter("DAYOFWEEK")));

			ru.setDayOfMonth(Integer.valueOf(req.getParameter("DAYOFMONTH")));

			ru.setHour(Integer.valueOf(req.getParameter("HOUR")));

			ru.setMinute(Integer.valueOf(req.getParameter("MINUTE")));

			ru.setMonth(Integer.valueOf(req.getParameter("MONTH")));

			// A present checkbox sets lockService, an absent one clears it.
			if (req.getParameter("LOCK_SERVICE") != null) {
				ru.setLockService(true);
			} else {
				ru.setLockService(false);
			}
			try {
				// DURATION is in minutes and stored in milliseconds: 30 gives 30 * 60 * 1000 =
				// 1,800,000. Zero or a negative value leaves the unit's existing duration.
				final long maxduration = Long.valueOf(req
						.getParameter("DURATION"));
				if (maxduration > 0) {
					ru.setMaxDuration(maxduration * 60 * 1000);
				}
			} catch (NumberFormatException e) {
				traceLogger
				.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						"[ReconControlServlet] MaxDuration not valid, using default");
			}

			// The form values are in client time; the converted day, month, hour and minute
			// overwrite them on the same object, so the session unit holds server time.
			ReconciliationUnit serverRU = convertToServerDateReconUnit(ru, req);
			ru.setDayOfWeek(serverRU.getDayOfWeek());
			ru.setDayOfMonth(serverRU.getDayOfMonth());
			ru.setHour(serverRU.getHour());
			ru.setMinute(serverRU.getMinute());
			ru.setMonth(serverRU.getMonth());

		}

		session.setAttribute("currentReconUnit", ru);
		return ru;

	}

	/**
	 * Drops every session unit whose toString equals a checked value and sends the remaining list
	 * to the ReconManager as the service's units.
	 */
	private void deleteReconUnit(HttpServletRequest req, HttpServletResponse res)
	throws IOException, ServletException, EnroleAuthorizationException {
		final String thisMethod = "deleteReconUnit";
		try {

			final String[] reconDNs = req.getParameterValues(RECON_CHKBOX);

			HttpSession session = req.getSession(false);
			String serviceDN = (String) session
					.getAttribute("service_session_dn");
			Collection rulist = (Collection) session.getAttribute("reconunits");

			// With no box checked, getParameterValues returns null, the loop throws, and the
			// generic catch shows the delete error.
			for (int i = 0; i < reconDNs.length; i++) {
				final Iterator iterator = rulist.iterator();

				while (iterator.hasNext()) {
					ReconciliationUnit ruold = (ReconciliationUnit) iterator
					.next();
					if (ruold.toString().equals(reconDNs[i].toString()))
						iterator.remove();

				}
			}

			ReconManagerHome home = (ReconManagerHome) EJBFactory.getHome(
					RECON_JNDI, ReconManagerHome.class);
			ReconManager rm = home.create();

			Subject subject = (Subject) session.getAttribute("subject");

			AuthenticationObject signedToken = AuthenticationObjectExtractor
			.getAuthenticationObject(subject);

			rm.setReconUnits(signedToken, serviceDN, rulist);

		} catch (EnroleAuthorizationException e) {
			SystemLog.getInstance().logError(this, "\nException: ", e);
			throw new EnroleAuthorizationException(e);
		} catch (Exception e) {
			final StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(),
					sep.getTokens());

			final String error = new I18NMessage(getLocale(req), "tmsMessages")
					.getMessage(ERROR_DELETE_RECON);
			forwardToServlet(req, res, "recon_list", error);
			// Returning here stops the list page from being included a second time after the error
			// page.
			return;
		}
		RequestDispatcher dispatcher = getServletContext()
		.getRequestDispatcher("/recon_list");
		dispatcher.include(req, res);

	}

	/**
	 * For each checked value, runs the first session unit whose toString matches it under the
	 * session subject's token.
	 */
	private void runRecon(HttpServletRequest req, HttpServletResponse res)
	throws IOException, ServletException, EnroleAuthorizationException {

		HttpSession session = req.getSession(false);
		Collection rulist = (Collection) session.getAttribute("reconunits");
		String serviceDN = (String) session
				.getAttribute("service_session_dn");

		try {
			final ReconManagerHome home = (ReconManagerHome) EJBFactory
					.getHome(RECON_JNDI,
							ReconManagerHome.class);
			final ReconManager rm = home.create();

			final String[] recons = req.getParameterValues(RECON_CHKBOX);

			for (int i = 0; i < recons.length; i++) {
				final Iterator it = rulist.iterator();
				while (it.hasNext()) {
					final ReconciliationUnit ru = (ReconciliationUnit) it.next();
					if (ru.toString().equals(recons[i].toString())) {

						Subject subject = (Subject) session
								.getAttribute("subject");

						AuthenticationObject signedToken = AuthenticationObjectExtractor
						.getAuthenticationObject(subject);

						rm.runRecon(signedToken, serviceDN, ru);
						// Stops at the first match, so each checked value starts at most one run.
						break;

					}

				}

			}
		} catch (EnroleAuthorizationException e) {
			throw new EnroleAuthorizationException(e);

		} catch (Exception e) {
			// Any failure other than authorization is shown on recon_list as the localized run
			// error.
			final String error = new I18NMessage(getLocale(req), "tmsMessages")
					.getMessage(ERROR_RUN_RECON);
			forwardToServlet(req, res, "recon_list", error);
			return;
		}
		RequestDispatcher dispatcher = getServletContext()
		.getRequestDispatcher("/recon_list");
		dispatcher.include(req, res);

	}

	/**
	 * Includes the named page into this response with errorMessage as a query parameter; dispatch
	 * failures are logged and rethrown as ServletException.
	 */
	private void forwardToServlet(HttpServletRequest req,
			HttpServletResponse res, String URL, String errorMessage)
	throws ServletException {

		final String thisMethod = "forwardToServlet";

		try {
			// Example: URL recon_list with message "Failed" gives the path
			// /recon_list?errorMessage=Failed; an empty message gives /recon_list?errorMessage=.
			RequestDispatcher dispatcher = getServletContext()
					.getRequestDispatcher(
							new StringBuffer().append("/").append(URL).append(
									"?").append(
									"errorMessage").append(
									"=").append(errorMessage)
									.toString());
			dispatcher.include(req, res);

		} catch (Exception e) {
			final StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(),
					sep.getTokens());
			throw new ServletException(e.getMessage());
		}

	}

	/**
	 * Only redisplays /recon_display; nothing is stored.
	 */
	private void saveQuery(HttpServletRequest req, HttpServletResponse res)
	throws IOException, ServletException {

		RequestDispatcher dispatcher = getServletContext()
		.getRequestDispatcher("/recon_display");
		dispatcher.include(req, res);

	}

	/**
	 * Returns a new unit with the client unit's schedule moved from the browser's time zone to
	 * server time, keeping negative hour or minute and non-positive day or month fields unchanged.
	 */
	public static ReconciliationUnit convertToServerDateReconUnit(
			ReconciliationUnit clientReconUnit, HttpServletRequest req) {

		final Double timeZoneOffset = TimezoneUtil.getTimezoneOffset(req);
		String offSet = timeZoneOffset.toString();
		int gmtDeviationHour = 0;
		int gmtDeviationMin = 0;
		int gmtMin = 0;

		// The offset is split at its decimal point: -5.5 gives hour -5 with fraction 5, so 30
		// minutes; 2.0 gives hour 2 and fraction 0. Any nonzero fraction counts as 30 minutes.
		StringTokenizer st = new StringTokenizer(offSet, ".");
		if (st.countTokens() > 1) {
			gmtDeviationHour = Integer.valueOf(st.nextToken());
			gmtMin = Integer.valueOf(st.nextToken());
			if (gmtMin > 0)
				gmtDeviationMin = 30;
		} else {
			gmtDeviationHour = Integer.valueOf(st.nextToken());
		}
		int clientDeviationMS = 0;
		// The minutes take the hour's sign: -5.5 gives ((-5 * 60) - 30) * 60 * 1000 = -19,800,000
		// ms.
		if (gmtDeviationHour < 0)
			clientDeviationMS = ((gmtDeviationHour * 60) - gmtDeviationMin) * 60
					* 1000;
		else
			clientDeviationMS = ((gmtDeviationHour * 60) + gmtDeviationMin) * 60
					* 1000;

		// A fixed-offset zone with no daylight rules, so the calendar fields below are read as
		// client wall-clock time.
		SimpleTimeZone clientTimeZone = new SimpleTimeZone(clientDeviationMS,
				"ClientTime");

		Calendar calObj = new GregorianCalendar(clientTimeZone);
		// Day and month are set only when positive; otherwise the calendar keeps the current
		// date's values for them.
		if (clientReconUnit.getDayOfMonth() > 0)
			calObj.set(Calendar.DATE, clientReconUnit.getDayOfMonth());

		// Calendar months are zero-based, so a stored month is reduced by one; with no month,
		// index 7 (August) is used so the date is fixed.
		if (clientReconUnit.getMonth() > 0)
			calObj.set(Calendar.MONTH, clientReconUnit.getMonth() - 1);
		else
			calObj.set(Calendar.MONTH, 7);

		// The stored day numbers 1 to 7 equal Calendar.SUNDAY to Calendar.SATURDAY, so each maps
		// to the same value; other numbers leave the day unset.
		if (clientReconUnit.getDayOfWeek() > 0) {
			int day = clientReconUnit.getDayOfWeek();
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
		// Hour and minute are applied when zero or more; negative values leave the calendar's
		// current time fields.
		if (clientReconUnit.getHour() >= 0)
			calObj.set(Calendar.HOUR_OF_DAY, clientReconUnit.getHour());

		if (clientReconUnit.getMinute() >= 0)
			calObj.set(Calendar.MINUTE, clientReconUnit.getMinute());

		Date clientDate = calObj.getTime();

		// DateOffset.correctOffset turns the client instant into the server instant using the same
		// offset, and the calendar is reset to it.
		Date serverDate = DateOffset.correctOffset(clientDate, timeZoneOffset);

		calObj.setTime(serverDate);

		ReconciliationUnit serverReconUnit = new ReconciliationUnit();

		// Each field is read back from the shifted calendar only if it was set on input; the
		// others are copied from the client unit, so their meaning is kept.
		if (clientReconUnit.getDayOfMonth() > 0)
			serverReconUnit.setDayOfMonth(calObj.get(Calendar.DATE));
		else
			serverReconUnit.setDayOfMonth(clientReconUnit.getDayOfMonth());

		if (clientReconUnit.getMonth() > 0)
			serverReconUnit.setMonth(calObj.get(Calendar.MONTH) + 1);
		else
			serverReconUnit.setMonth(clientReconUnit.getMonth());

		// Maps the Calendar weekday back to 1 for Sunday through 7 for Saturday.
		if (clientReconUnit.getDayOfWeek() > 0) {

			final int day = calObj.get(Calendar.DAY_OF_WEEK);
			if (day == Calendar.SUNDAY)
				serverReconUnit.setDayOfWeek(1);
			else if (day == Calendar.MONDAY)
				serverReconUnit.setDayOfWeek(2);
			else if (day == Calendar.TUESDAY)
				serverReconUnit.setDayOfWeek(3);
			else if (day == Calendar.WEDNESDAY)
				serverReconUnit.setDayOfWeek(4);
			else if (day == Calendar.THURSDAY)
				serverReconUnit.setDayOfWeek(5);
			else if (day == Calendar.FRIDAY)
				serverReconUnit.setDayOfWeek(6);
			else if (day == Calendar.SATURDAY)
				serverReconUnit.setDayOfWeek(7);
			else
				serverReconUnit.setDayOfWeek(clientReconUnit.getDayOfWeek());
		} else
			serverReconUnit.setDayOfWeek(clientReconUnit.getDayOfWeek());
		if (clientReconUnit.getHour() >= 0)
			serverReconUnit.setHour(calObj.get(Calendar.HOUR_OF_DAY));
		else
			serverReconUnit.setHour(clientReconUnit.getHour());

		if (clientReconUnit.getMinute() >= 0)
			serverReconUnit.setMinute(calObj.get(Calendar.MINUTE));
		else
			serverReconUnit.setMinute(clientReconUnit.getMinute());

		// The fields that have nothing to do with time zones are copied unchanged so the new unit
		// can replace the client one.
		serverReconUnit.setID(clientReconUnit.getID());
		serverReconUnit.setLastReconDuration(clientReconUnit
				.getLastReconDuration());
		serverReconUnit.setLockService(clientReconUnit.isLockService());
		serverReconUnit.setMaxDuration(clientReconUnit.getMaxDuration());
		serverReconUnit.setReconQueries(clientReconUnit.getReconQueries());

		return serverReconUnit;
	}
}
