/*
 * Handles the add, modify and delete commands for a user's delegates: service checks for a live
 * session, dispatches on the command parameter, and forwards to delegate_list_servlet once a
 * handler returns. Each handler builds Delegate objects from request parameters and session
 * attributes, obtains a DelegationManager bean by JNDI name, calls it with the token taken from
 * the session's subject, and removes the bean in a finally block. Handlers report failure as an
 * AppProcessingException carrying a message key, which service localizes into delegate_error_msg
 * before forwarding to delegate_disp_servlet.
 */
package com.ibm.itim.webclient.user;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.user.DelegationManager;
import com.ibm.itim.apps.ejb.user.DelegationManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.type.DelegateDisplayInfo;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.Delegate;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DelegateControlServlet extends BaseServlet {
	/**
	 * Set at the start of each service call; the handlers log through it, so they rely on that
	 * assignment.
	 */
	private SystemLog log;

	/**
	 * Message key thrown by add and modify when the start date is not strictly before the end
	 * date.
	 */
	public final static String DELEGATE_INVALID_PERIOD_KEY = "com.ibm.itim.user.DELEGATE_INVALID_PERIOD";

	public final static String DELEGATE_PROCESSING = "com.ibm.itim.user.DELEGATE_PROCESSING";

	private final static String DELEGATE_PERIOD_OVERLAP_MSG = "com.ibm.itim.user.DELEGATE_PERIOD_OVERLAP";

	/**
	 * @see javax.servlet.http.HttpServlet#service(HttpServletRequest req, HttpServletResponse res) 
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		// The UTF-8 content type is set before any forward so every page reached from here uses
		// it.
		setUTF8ContentType(res);

		// Passing false does not create a session, so a missing or expired session yields null and
		// the user is sent to the logon page with the timeout message.
		HttpSession session = req.getSession(false);
		log = SystemLog.getInstance();
		// get a locale
		Locale locale = getLocale(req);
		String message = null;
		I18NMessage errMessages = new I18NMessage(locale, "tmsMessages");

		if (session == null) {
			message = errMessages.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", message);
			forwardPage(req, res, "logon");
			return;
		}

		// A missing or unknown command performs no change and just shows the delegate list.
		String action = req.getParameter("command");
		
		try {
			if ("add".equals(action)) {
				addDelegate(req, session, res);
				forwardPage(req, res, "delegate_list_servlet");
				return;
			} else if ("modify".equals(action)) {
				modifyDelegate(req, session, res);
				forwardPage(req, res, "delegate_list_servlet");
				return;
			} else if ("delete".equals(action)) {
				deleteDelegate(req, session, res);
				forwardPage(req, res, "delegate_list_servlet");
				return;
			} else {
				forwardPage(req, res, "delegate_list_servlet");
				return;
			}
		} catch (AppProcessingException e) {
			// The exception's message for the locale is used as a key into tmsMessages; other
			// exception types are not caught here and propagate out of service.
			String msg = errMessages.getMessage(e.getMessage(locale));
			req.setAttribute("delegate_error_msg", msg);
			forwardPage(req, res, "delegate_disp_servlet");
		}
	}

	private void addDelegate(HttpServletRequest req, HttpSession session,
			HttpServletResponse res) throws AppProcessingException, IOException  {

		Locale locale = getLocale(req);
		I18NMessage errMessages = new I18NMessage(locale, "tmsMessages");
		
		getUserAuthInfo(req);

		// Runs before the period check, so the session's current_delegate_info already holds the
		// submitted dates even when the check below rejects them.
		setChangesToCurrentDelegatInfo(req, session);
		Delegate delegate = getDelegate(req);
		// Get User DN from the request object
		String userDN = getUserDN(req);
		// determine whether in delegation scenario (my enrole) or supervisory
		// role scenario (update user)
		String uiContext = UIContext.getUIContext(req);
		DelegationManager delegationManager = null;
		// compareTo returns zero for equal dates, so a start and end at the same instant is
		// rejected just like an end before the start.
		if (delegate != null && delegate.getStartDate().compareTo(delegate.getEndDate()) >= 0) {
			throw new AppProcessingException(DELEGATE_INVALID_PERIOD_KEY);
		}
		try {
			DelegationManagerHome delegationManagerHome = (DelegationManagerHome) EJBFactory
					.getHome("enroleejb.DelegationManagerHome",
							DelegationManagerHome.class);
			// A fresh bean is created for each call and removed in the finally block below.
			delegationManager = delegationManagerHome
					.create();
			// setting the userDN correctly
			if (!uiContext.equals("myEnrole")) {
				// In the myEnrole context the DN from the request is used; in any other context
				// the delegate is added for the user stored as target_user_dn in the session.
				userDN = (String) session.getAttribute("target_user_dn");
			}
			log.logInformation(this,
					"DelegateControlServlet: add delegate to user: " + userDN);

			Subject subject = (Subject) session.getAttribute("subject");
			// The signed token is extracted from the subject stored in the session and is passed
			// to the bean to identify the caller.
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

			if (delegate != null) {
				delegationManager.addDelegate(signedToken,
						new DistinguishedName(userDN), delegate,
						locale);
			}
		} catch (ApplicationException e) {
			log.logError(this,
					"DelegateControlServlet.addDelegate() --" + e.getMessage(),
					e);
			throw new AppProcessingException(
					"com.ibm.itim.user.GENERAL_OPERATION_ERROR");
		} catch (NamingException e) {
			log.logError(this,
					"DelegateControlServlet.addDelegate() --" + e.getMessage(),
					e);
			throw new AppProcessingException(
					"com.ibm.itim.user.GENERAL_OPERATION_ERROR");
		} catch (EnroleAuthorizationException e) {
			// Only an authorization failure gets its own message key; every other caught failure
			// maps to GENERAL_OPERATION_ERROR.
			log.logError(this,
					"DelegateControlServlet.addDelegate() --" + e.getMessage(),
					e);
			throw new AppProcessingException(
					"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
		} catch (CreateException e) {
			log.logError(this,
					"DelegateControlServlet.addDelegate() --" + e.getMessage(),
					e);
			throw new AppProcessingException(
					"com.ibm.itim.user.GENERAL_OPERATION_ERROR");
		} catch (RemoteException e) {
			log.logError(this,
					"DelegateControlServlet.addDelegate() --" + e.getMessage(),
					e);
			throw new AppProcessingException(
					"com.ibm.itim.user.GENERAL_OPERATION_ERROR");
		} finally {
			// Errors while removing the bean are swallowed so they cannot replace the exception or
			// result of the main call.
			try {
				if (delegationManager != null) {
					delegationManager.remove();
				}
			} catch (Exception e) {
				//ignored.
			}
		}
	}

	/**
	 * Deletes the delegate chosen by row index from the delegateVector list in the session,
	 * rebuilding it from the stored display info rather than from submitted dates.
	 */
	private void deleteDelegate(HttpServletRequest req, HttpSession session,
			HttpServletResponse res)
			throws AppProcessingException {

		getUserAuthInfo(req);
		DelegationManager delegationManager = null;
		String uiContext = UIContext.getUIContext(req);
		String userDN = getUserDN(req);
		RequestDispatcher dispatcher = null;
		userDN = getUserDN(req);
		if (!uiContext.equals("myEnrole")) {
			userDN = (String) session.getAttribute("target_user_dn");
		}
		// get the corresponding Delegate Object
		Vector delegateList = (Vector) session
				.getAttribute("delegateVector");
		// For example delegate_index "2" selects the third stored entry; a missing or non-numeric
		// value throws NumberFormatException and an index outside the list throws
		// ArrayIndexOutOfBoundsException, neither of which is caught here or in service.
		int rowNo = Integer.parseInt(req.getParameter("delegate_index"));
		DelegateDisplayInfo delegateInfo = (DelegateDisplayInfo) delegateList
				.elementAt(rowNo);
		DistinguishedName delegateDName = new DistinguishedName(delegateInfo
				.getDelegateDN());

		// The stored DN and period identify the delegate entry handed to the bean for removal.
		Delegate delegate = new Delegate(delegateDName, delegateInfo
				.getStartDate(), delegateInfo.getEndDate());

		try {
			// get the EJB and invoke it
			DelegationManagerHome delegationManagerHome = (DelegationManagerHome) EJBFactory
					.getHome("enroleejb.DelegationManagerHome",
							DelegationManagerHome.class);
			delegationManager = delegationManagerHome
					.create();

			Subject subject = (Subject) session.getAttribute("subject");

			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

			delegationManager.removeDelegate(signedToken,
					new DistinguishedName(userDN), delegate);
		} catch (ApplicationException e) {
			log.logError(this,
					"DelegateControlServlet.deleteDelegate() --"
							+ e.getMessage(), e);
			throw new AppProcessingException(
					"com.ibm.itim.user.GENERAL_OPERATION_ERROR");
		} catch (NamingException e) {
			log.logError(this,
					"DelegateControlServlet.deleteDelegate() --"
							+ e.getMessage(), e);
			throw new AppProcessingException(
					"com.ibm.itim.user.GENERAL_OPERATION_ERROR");
		} catch (EnroleAuthorizationException e) { // this is thrown if user
			// doesn't have authority.
			log.logDebug(this,
					"DelegateControlServlet.deleteDelegate() --"
							+ e.getMessage(), e);
			// The authorization failure above is logged only at debug level and reported with the
			// OPERATION_NOT_ALLOWED key.
			throw new AppProcessingException(
					"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
		} catch (CreateException e) {
			log.logError(this,
					"DelegateControlServlet.deleteDelegate() --"
							+ e.getMessage(), e);
			throw new AppProcessingException(
					"com.ibm.itim.user.GENERAL_OPERATION_ERROR");
		} catch (RemoteException e) {
			log.logError(this,
					"DelegateControlServlet.deleteDelegate() --"
							+ e.getMessage(), e);
			throw new AppProcessingException(
					"com.ibm.itim.user.GENERAL_OPERATION_ERROR");
		} finally {
			try {
				if (delegationManager != null) {
					delegationManager.remove();
				}
			} catch (Exception e) {
				//ignored.
			}
		}
	}

	/**
	 * Replaces the delegate currently shown, as stored in current_delegate_info, with the delegate
	 * and dates submitted in the request.
	 */
	private void modifyDelegate(HttpServletRequest req, HttpSession session,
			HttpServletResponse res)
			throws AppProcessingException {
		String uiContext = UIContext.getUIContext(req);
		DelegationManager delegationManager = null;
		getUserAuthInfo(req);
		String index = req.getParameter("delegate_index");
		int rowno = Integer.parseInt(index);

		Delegate delegate = getDelegate(req);
		// current_delegate_info must be in the session for a modify; without it the next line
		// fails with a NullPointerException.
		DelegateDisplayInfo delegateDisplOld = (DelegateDisplayInfo) session
				.getAttribute("current_delegate_info");
		DistinguishedName delegateDName = new DistinguishedName(delegateDisplOld
				.getDelegateDN());
		// The old delegate is built before setChangesToCurrentDelegatInfo below overwrites the
		// dates of that same session object, so it keeps the previously stored period.
		Delegate delegateOld = new Delegate(delegateDName, delegateDisplOld
				.getStartDate(), delegateDisplOld.getEndDate());
		String userDN = getUserDN(req);

		RequestDispatcher dispatcher = null;
		if (!uiContext.equals("myEnrole")) {
			userDN = (String) session.getAttribute("target_user_dn");
		}
		// setting Display info object to incorporate changes (if any)
		setChangesToCurrentDelegatInfo(req, session);
		// Same strict start-before-end rule as in addDelegate.
		if (delegate != null && delegate.getStartDate().compareTo(delegate.getEndDate()) >= 0) {
			throw new AppProcessingException(DELEGATE_INVALID_PERIOD_KEY);
		}
		try {
			DelegationManagerHome delegationManagerHome = (DelegationManagerHome) EJBFactory
					.getHome("enroleejb.DelegationManagerHome",
							DelegationManagerHome.class);
			delegationManager = delegationManagerHome
					.create();
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			delegationManager.modifyDelegate(signedToken, new DistinguishedName(
					userDN), delegateOld, delegate);
		} catch (ApplicationException e) {
			log.logError(this, "[DelegateControlServlet.modifyDelegate(), NamingException", e);
			throw new AppProcessingException("com.ibm.itim.user.GENERAL_OPERATION_ERROR");
		} catch (NamingException e) {
			log.logError(this, "[DelegateControlServlet.modifyDelegate(), NamingException", e);
			throw new AppProcessingException("com.ibm.itim.user.GENERAL_OPERATION_ERROR");
		} catch (EnroleAuthorizationException e) { // this is thrown if user doesn't have authority.
			log.logInformation(this, "[DelegateControlServlet.modifyDelegate(), EnroleAuthorizationExceptionUser: "
					+ userDN, e);
			throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
		} catch (CreateException e) {
			log.logError(this, "[DelegateControlServlet.modifyDelegate(), CreateException", e);
			throw new AppProcessingException("com.ibm.itim.user.GENERAL_OPERATION_ERROR");
		} catch (RemoteException e) {
			log.logError(this, "[DelegateControlServlet.modifyDelegate(), RemoteException", e);
			throw new AppProcessingException("com.ibm.itim.user.GENERAL_OPERATION_ERROR");
		} finally {
			try {
				if (delegationManager != null) {
					delegationManager.remove();
				}
			} catch (Exception e) {
				//ignored.
			}
		}
	}

	/**
	 * Builds the new delegate from the delegate_dn parameter and the dates that DateCollector
	 * reads from the start_Date and end_Date fields of the request.
	 */
	private Delegate getDelegate(HttpServletRequest req) {
		Delegate delegate = null;
		String delegateDN = req.getParameter("delegate_dn");
		DistinguishedName delegateDName = new DistinguishedName(delegateDN);

		SystemLog.getInstance().logDebug(this,
				"DelegateControlServlet, delegateDn: " + delegateDN);

		// StartDate
		DateCollector dateCollector = new DateCollector(req, "start_Date");
		Date startDate = dateCollector.getServerDate(req);

		// EndDate
		dateCollector = new DateCollector(req, "end_Date");
		Date endDate = dateCollector.getServerDate(req);

		delegate = new Delegate(delegateDName, startDate, endDate);
		return delegate;
	}

	// / <summary>
	// / This method retrieves the current values from the request object as
	// dates and resets the values in
	// / the DelegateDisplInfo object
	// / </summary>
	// / <param name="req">Request object</param>
	// / <param name="session">Session object</param>
	private void setChangesToCurrentDelegatInfo(HttpServletRequest req,
			HttpSession session) {
		// get the Delegate object from the session
		DelegateDisplayInfo delegateInfo = (DelegateDisplayInfo) session
				.getAttribute("current_delegate_info");
		// check if there was even a call to this servlet
		if (delegateInfo == null) {
			// Nothing to update when no delegate is being displayed; otherwise the submitted dates
			// replace the stored ones.
			return;
		}
		// StartDate
		DateCollector dateCollector = new DateCollector(req, "start_Date");
		Date startDate = dateCollector.getServerDate(req);
		// EndDate
		dateCollector = new DateCollector(req, "end_Date");
		Date endDate = dateCollector.getServerDate(req);
		// reset date into delegateDisplInfo object
		delegateInfo.setStartDate(startDate);
		delegateInfo.setEndDate(endDate);
		// put this object back into session
		session.setAttribute("current_delegate_info", delegateInfo);
	}

	private void forwardPage(HttpServletRequest req, HttpServletResponse res,
			String page) throws ServletException {
		try {
			// The page name is prefixed with a slash and resolved against the servlet context, so
			// "logon" forwards to /logon.
			getServletContext().getRequestDispatcher("/" + page).forward(req,
					res);
		} catch (Exception e) {
			SystemLog systemLog = SystemLog.getInstance();
			systemLog.logError(this,
					"[DelegateControlServlet]-forwardPage()-- Error Msg: "
							+ e.getMessage(), e);
			// Any forwarding failure is logged and then reported to the container as a
			// ServletException.
			throw new ServletException();
		}
	}
}
