/*
 * Shows the scheduling screen for moving people already chosen in the session to a new business
 * unit, or to the organization root when the category is Organization. `service` first handles a
 * timed-out session, then picks the target DN and reads the selected person DNs from the session.
 * It asks the PersonManager EJB, in `isTransferToAllowed`, which of those people may not be moved.
 * When none are refused, `createScheduleScreen` stores the target and destination in session and
 * request, the screen sequence is marked ready to submit, and the schedule XML is rendered.
 * Otherwise the people list is shown with a message key.
 */
package com.ibm.itim.webclient.organization.person;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.PersonManager;
import com.ibm.itim.apps.ejb.organization.PersonManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.ScheduleScreen;
import com.ibm.itim.webclient.util.ScreenSequence;
import com.ibm.itim.webclient.util.UserAuthHelper;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashSet;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet creates a schedule screen
 */
public class PersonTransferScheduleServlet extends BaseServlet {

	/**
	 * Key of the label bundle entry used as the schedule screen's title.
	 */
	private static final String PATH_FINAL = "PERSON_TRANSFER_SCHEDULE";
	public static final String EFFECTIVE_DATE = "effective_date";
	public static final String BU_DN = "bu_dn";

	public static final String PERSON_TRANSFER_SCHEDULE_URL = "person_transfer_schedule";

	/**
	 * Resource key put into the request's message attribute as-is when some selected people may
	 * not be transferred.
	 */
	private final static String TRANSFER_TO_NOT_ALLOWED = "com.ibm.itim.webclient.organization.person.NotAuthorizedTransferTo";
	/**
	 * default service method
	 */
	@Override
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		getUserAuthInfo(req);
		// check for session timeout
		HttpSession thisSession = req.getSession(false);
		// A missing session is treated as a timeout: the timeout text is looked up in the
		// tmsMessages bundle and the user is sent to the logon page.
		if (thisSession == null) {
			I18NMessage i18NMessage = new I18NMessage(getLocale(req),
					"tmsMessages"); //$NON-NLS-1$
			String message = i18NMessage.getMessage("main.jsp.sessionTimeout"); //$NON-NLS-1$
			req.setAttribute("message", message);
			forwardPage(req, res, "logon"); //$NON-NLS-1$
			return;
		}

		// store the last selected action in the session
		thisSession.setAttribute("selectedAction",
				PERSON_TRANSFER_SCHEDULE_URL);
		// A null target selects the root-organization check in isTransferToAllowed. The target is
		// null when the category is Organization, and also when the bu_dn parameter is absent.
		String newBUDN = "";
		String category = req.getParameter("category"); //$NON-NLS-1$
		if (category != null && category.equals("Organization"))
			newBUDN = null;
		else
			newBUDN = req.getParameter(BU_DN);
		// The DNs chosen on an earlier screen are taken from the session, not from this request,
		// and are passed unchanged to both the permission check and the schedule screen.
		Collection selectedPersonDNs =  (Collection)thisSession
		.getAttribute("selectedDNs");

			Collection notAllowedDNs = isTransferToAllowed(req,
					newBUDN, selectedPersonDNs);
			// Both a null and an empty result mean every selected person may be moved.
			if (notAllowedDNs == null || (notAllowedDNs != null && notAllowedDNs.isEmpty())) {
				String xml = createScheduleScreen(req, thisSession, newBUDN, selectedPersonDNs);

				ScreenSequence screenSequence = ScreenSequence.getScreenSequence(req);
				// The ready flag is set before the screen is rendered, so the submit servlet's
				// duplicate-click check accepts the first post of this form.
				screenSequence.setReadyToSubmit(true);
				toHtml(xml, req, res); // forward to the screen
			} else {
				new I18NMessage(getLocale(req), "Messages");
				req.setAttribute("message", TRANSFER_TO_NOT_ALLOWED);
				forwardToPeopleList(req, res);
			}


	}// end service
	/**
	 * Records people_list as the destination and stores the target DN in both the session and the
	 * request; for a root transfer that stored value is null. It then builds a ScheduleScreen from
	 * the localized title, the collector name, the requester's ID and the selected DNs, and
	 * returns its XML.
	 */
	private String createScheduleScreen(HttpServletRequest req,
			HttpSession thisSession, String newBUDN,Collection selectedPersonDNs) throws NavigationException,
			ServletException, IOException {
		I18NMessage labels = new I18NMessage(getLocale(req),
				"Labels");
		String requestedBy =
		this.getUserID(req);
		thisSession.setAttribute("destinationservlet",
		"people_list");
		thisSession.setAttribute(PERSON_TRANSFER_SCHEDULE_URL, PERSON_TRANSFER_SCHEDULE_URL);
		req.setAttribute(PERSON_TRANSFER_SCHEDULE_URL,
				PERSON_TRANSFER_SCHEDULE_URL);
		req.setAttribute(BU_DN, newBUDN);
		// Keeping the target in the session lets later requests of the same session read it after
		// this request ends.
		thisSession.setAttribute(BU_DN, newBUDN);
		ScheduleScreen screen = new ScheduleScreen(
				getServletConfig().getServletContext(), req, labels
						.getMessage("PERSON_TRANSFER_SCHEDULE"),
				"person_collector", requestedBy,
				null, selectedPersonDNs,
				"ORG_PEOPLE_TRANSFER_SCHEDULE"); //$NON-NLS-1$
		return screen.getScreen();
	}
	/**
	 * Returns false when the multi-page selection under checkedPeople is null or has no entries,
	 * and true otherwise; the selection itself is not kept.
	 */
	private boolean collectSelectedPeople(HttpServletRequest req,
				HttpSession thisSession) throws ServletException, IOException {
			Object[] checkedDNS = MultiSelectUtility.getTotalSelection(req,
					"checkedPeople");

			if (checkedDNS == null || checkedDNS.length == 0) {
				return false;
			}


			return true;
		}

	/**
	 * Builds a PersonManager bean, takes the signed token from the session Subject and returns the
	 * collection of person DNs the user may not transfer. Each listed checked exception is traced,
	 * logged and rethrown as a ServletException that carries only its message.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	private Collection isTransferToAllowed(HttpServletRequest req, String buDN,
			Collection personDNs) throws javax.servlet.ServletException {
		String methodName = "isTransferToAllowed";
		SystemLog.getInstance();
		PersonManager personManager = null;

		// Starts empty and is replaced by whatever the EJB returns.
		Collection disAllowedDNs = new HashSet();
		UserAuthInfo userAuthInfo = UserAuthHelper.getUserAuthInfo(req);
		String userDN = userAuthInfo.getUserDN();
		String tenantDN = userAuthInfo.getTenantDN();
		DistinguishedName userDName = new DistinguishedName(userDN);
		DistinguishedName tenantDName = new DistinguishedName(tenantDN);
		DistinguishedName parentDName = null;

		try
		{
			// The home interface class is resolved on the first call and cached in the static
			// field for later lookups.
			PersonManagerHome personManagerHome = (PersonManagerHome)EJBFactory.getHome(("enroleejb.PersonManagerHome"),
					personManagerHomeClass==null ? personManagerHomeClass = classForName("com.ibm.itim.apps.ejb.organization.PersonManagerHome") : personManagerHomeClass) ;
			personManager = personManagerHome.create();

			HttpSession session = req.getSession(false);
			// The session is dereferenced without a null check; service has already ensured that
			// one existed.
			Subject subject = (Subject)session.getAttribute("subject");
			AuthenticationObject signedToken =
				AuthenticationObjectExtractor.getAuthenticationObject(subject);
			// With a target DN, the check is against that business unit. Without one, it is
			// against the root organization, using the user's and tenant's DNs. Both checks pass
			// the operation name "add".
			if (buDN != null) {
				parentDName = new DistinguishedName(buDN);
				disAllowedDNs = personManager.checkTransferToAllowed(signedToken, parentDName, personDNs, "add");


			} else {
				disAllowedDNs = personManager.checkTransferToRootOrgAllowed(signedToken, userDName, tenantDName, personDNs, "add");
			}



		} catch (ApplicationException e) {
			traceException(methodName, e, null);
			StandardExceptionParameters.logException(this, methodName, e);
			throw new javax.servlet.ServletException(e.getMessage());
		} catch (NamingException e) {
			traceException(methodName, e, null);
			StandardExceptionParameters.logException(this, methodName, e);
			throw new javax.servlet.ServletException(e
					.getMessage());
		} catch (CreateException e) {
			// log error
			traceException(methodName, e, null);
			StandardExceptionParameters.logException(this, methodName, e);
			throw new javax.servlet.ServletException(e
					.getMessage());
		} catch (RemoteException e) {
			// log error
			traceException(methodName, e, null);
			StandardExceptionParameters.logException(this, methodName, e);
			throw new javax.servlet.ServletException(e
					.getMessage());
		}catch (AppProcessingException e) {
			// log error
			traceException(methodName, e, null);
			StandardExceptionParameters.logException(this, methodName, e);
			throw new javax.servlet.ServletException(e
					.getMessage());
		}  finally {
			// A failure to release the bean is swallowed so that it cannot replace the returned
			// result or the exception already being thrown.
			try {
				if (personManager != null)
					personManager.remove();
			} catch (Exception e) {
			} // do nothing
		}


		return  disAllowedDNs;
	}


	/**
	 * Forwards to the first page of the people list in the Person category; like any forward, it
	 * needs a response that is not yet committed.
	 */
	private void forwardToPeopleList(HttpServletRequest req,
			HttpServletResponse res) throws ServletException, IOException {
		String url = "/people_list?pageNo=0&category=Person";
		getServletContext().getRequestDispatcher(url).forward(req, res);
	}



	/**
	 * Forwards to "/" followed by the page name. Any dispatch failure is logged with its cause and
	 * rethrown as a ServletException that holds only the message text.
	 */
	private void forwardPage(HttpServletRequest req,
			HttpServletResponse res, String page) throws ServletException {
		SystemLog log = SystemLog.getInstance();

		try {
			getServletContext().getRequestDispatcher(
					new StringBuffer().append("/").append(page).toString())
					.forward(req, res); //$NON-NLS-1$

		} catch (Exception e) {
			log.logError(this, new StringBuffer().append(
					"[PersonTransferScheduleServlet]-forwardPage()-- Error Msg: ") //$NON-NLS-1$
					.append(e.getMessage()).toString(), e);
			throw new ServletException(e.getMessage());
		}
	}
	/*
	 * Cached class reference for the EJB home lookup, resolved on first use.
	 */
	static Class personManagerHomeClass;

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the inline
	 * lookup needs no catch clause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
