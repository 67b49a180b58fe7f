/*
 * Handles deletion of service selection policies chosen by checkbox in the web client. service
 * first requires a live session, then asks the host selection policy manager whether removal is
 * allowed under the selected business unit or organization, then whether any chosen policy is
 * referenced by a provisioning policy. If both checks pass, the command parameter selects one of
 * two steps: render an XML screen that collects the effective date, or read that date and submit
 * the delete. Each manager call creates a bean, takes a signed token from the session's "subject"
 * attribute and removes the bean in a finally block; class references used for lookups are cached
 * in static fields.
 */
package com.ibm.itim.webclient.policy.serviceselection;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManager;
import com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.ClientDateInput;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SrvSelectionPolicyDeleteServlet extends ListRenderingServlet {

	private static final String SRV_POLICY_DELETE_SCHEDULE_KEY = "srvPolicyDeleteSchedule";
	/**
	 * Message key put on the request when the delete is refused because a provisioning policy
	 * still references a selected policy; the list page reads it from
	 * "srv_pol_operation_not_allowed".
	 */
	private static final String SRV_POL_REF_CHECK_MSG_KEY = "com.ibm.itim.apps.ejb.policy.HOST_POLICY_REFERENCE_BY_PROV_POLICY";

	private static final String REQUESTED_FOR = "requestedFor";
	private static final String CUE = "provisioningDeleteCue";
	private static final String POLICY_NAME_KEY = "policyName";
	private static final String EFFECTIVE_DATE = "effectiveDate";
	/**
	 * Command value that asks for the schedule screen; the first step of the two-step delete.
	 */
	static final String OPERATION_DELETE = "POLICY_DELETE_ACTION";
	/**
	 * Command value that commits the delete; the schedule screen's submit button passes it back,
	 * so it must match the string embedded in that button's script.
	 */
	private static String OPERATION_COMMIT_SCHEDULE = "schedule_delete";

	/**
	 * Prefix of the submit button's script call; createScheduleScreen appends the target, command
	 * and an empty third argument and closes the call.
	 */
	private static final String JS_SUBMIT_ACTION = "javascript:submitAction(document.forms['body'],'";
	private static final String JS_ABORT = "javascript:abort(document.forms['body'],'";

	private static final String CANCEL_ALT = "abortAlt";
	private static final String CANCEL_IMAGE = "buttoncancel";
	private static final String SUBMIT_ALT = "srvDelSchedulesubmitAlt";
	private static final String SUBMIT_IMAGE = "buttonsubmit";

	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		this.setUTF8ContentType(res);

		// getSession(false) avoids creating a new session; without an existing one there is no
		// "subject" to authenticate with, so the user is sent back to logon with a timeout
		// message.
		HttpSession session = req.getSession(false);
		if (session == null) {
			I18NMessage i18NMessage = new I18NMessage(getLocale(req), "tmsMessages");
			String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", message);
			forwardPage(req, res, "logon");
			return;
		}

		// Permission is checked before anything else, so an unauthorized user never reaches the
		// reference check or the schedule screen.
		boolean isAllowDelete = isDeletePolicyAllowed(req);
		if (!isAllowDelete) {
			req.setAttribute("srv_pol_operation_right", "false");
			req.setAttribute("srv_pol_operation_not_allowed", "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			forwardPage(req, res, "srv_sel_list");
		} else {
			// The selected DNs are read on both steps: from checkboxes on the list page, and from
			// the hidden inputs the schedule screen writes under the same name.
			String[] srvPolicyDNs = getSelectedPolicyDNs(req, "srvPolicyCB");
			// A non-empty result means at least one selected policy is referenced by a
			// provisioning policy. The list is returned to the page so those names can be shown. A
			// null result, which is what a lookup failure gives, denies the delete.
			Collection collection = isProvisioningPolicyTargets(session, srvPolicyDNs);
			if (collection == null) {
				req.setAttribute("srv_pol_operation_right", "false");
				req.setAttribute("srv_pol_operation_not_allowed", "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
				forwardPage(req, res, "srv_sel_list");
			} else if (!collection.isEmpty()) {
				req.setAttribute("srv_pol_operation_right", "false");
				req.setAttribute("srv_pol_operation_not_allowed", SRV_POL_REF_CHECK_MSG_KEY);
				req.setAttribute("srv_pol_names_refBy_pp", collection);
				forwardPage(req, res, "srv_sel_list");
			} else {
				UserAuthInfo userAuthInfo = getUserAuthInfo(req);
				String uiContext = UIContext.getUIContext(req);
				String command = req.getParameter("command");
				String orgDN = NavigationHelper.getSelectedOrganization(req);
				String buDN = NavigationHelper.getSelectedBusinessUnit(req);
				String orgName = NavigationHelper.getSelectedOrganizationName(req);

				// A command matching neither constant produces no response body.
				if (command != null && command.equals(OPERATION_DELETE)) {
					String content =
						createScheduleScreen(req, res, session, userAuthInfo, orgDN, orgName, buDN);
					toHtml(content, req, res);
				} else if (command != null && command.equals(OPERATION_COMMIT_SCHEDULE)) {
					Date effectiveDate = getScheduledDate(req);
					boolean fromSearch = false;

					// A "search" UI context is passed on as fromSearch so the manager knows the
					// delete started from search results rather than the organization tree.
					if ("search".equals(uiContext))
						fromSearch = true;
					submitPolicyDelete(session, orgDN, buDN, srvPolicyDNs, effectiveDate, fromSearch);
					forwardPage(req, res, "srv_sel_list");
				}
			}
		}

	}

	/**
	 * Builds the schedule page as an XML string: a head with the navigation path, then a body with
	 * a cue, a help icon, submit and cancel buttons, a requested-for field, a required
	 * effective-date input and a one-column list of the selected policy names. Each selected DN is
	 * echoed as a hidden "srvPolicyCB" input so the commit request carries the same selection.
	 */
	private String createScheduleScreen(
		HttpServletRequest req,
		HttpServletResponse res,
		HttpSession session,
		UserAuthInfo userAuthInfo,
		String orgDN,
		String orgName,
		String buDN)
		throws ServletException, IOException {
		Locale locale = getLocale(req);

		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");

		StringBuffer xml = new StringBuffer("");
		Tag page = new Tag("page");
		xml.append(page.open());

		Tag head = new Tag("head");
		xml.append(head.open());

		String uiContext = UIContext.getUIContext(req);

		// construct the path info.
		String path = null;
		// The path shown depends on where the user came from: the "search" label in search
		// context, the organization name alone when no business unit is selected (null or ""),
		// otherwise the organization and business-unit names joined by Path.getPath.
		if (uiContext != null && uiContext.equals("search"))
			path = labels.getMessage("search"); // NON-NLS-1
		else {
			if (buDN == null || buDN.equals(""))
				path = TextUtility.escapeSpecialCharacters(orgName);
			else {
				String buName = NavigationHelper.getSelectedBusinessUnitName(req);
				path = Path.getPath(labels, true, orgName, buName);
			}
		}
		String pathFinal =
			TextUtility.escapeSpecialCharacters(labels.getMessage(SRV_POLICY_DELETE_SCHEDULE_KEY));

		// begin <pathInfo> tag
		Tag pathInfoTag = new Tag("pathInfo");
		pathInfoTag.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfoTag.open());
		Tag pathTag = new Tag("path", TextUtility.escapeSpecialCharacters(path));
		xml.append(pathTag.toString());
		Tag pathFinalTag = new Tag("finalPath", pathFinal);
		xml.append(pathFinalTag.toString());
		// end <pathInfo> tag
		xml.append(pathInfoTag.close());

		// end <head> tag
		xml.append(head.close());

		// begin <body> tag
		Tag body = new Tag("body");
		xml.append(body.open());

		/* add cue tag.
		 */
		String cueMessage = messages.getMessage(CUE);
		Tag cue = new Tag("cue", cueMessage);
		xml.append(cue.toString());
		xml.append(
			HelpUtil.constructHelpIcon(
				getServletConfig().getServletContext(),
				req,
				"SERVICE_SELECTION_POLICY_DELETE_SCHEDULE"
				));

		Tag form = new Tag("form");
		form.addAttribute("submitButton", "false");
		xml.append(form.open());

		//buttonSubmit
		StringBuffer submitBuf = new StringBuffer(JS_SUBMIT_ACTION);
		submitBuf.append("srv_sel_del");
		submitBuf.append("','");
		submitBuf.append(OPERATION_COMMIT_SCHEDULE);
		submitBuf.append("','");
		submitBuf.append("')");
		Tag buttonSubmit = new Tag("button");
		xml.append(buttonSubmit.open());
		Tag submitUrl = new Tag("url", submitBuf.toString());
		xml.append(submitUrl.toString());
		Tag submitAlt = new Tag("alt", labels.getMessage(SUBMIT_ALT));
		xml.append(submitAlt.toString());
		Tag submitImage = new Tag("image", SUBMIT_IMAGE);
		xml.append(submitImage.toString());
		xml.append(buttonSubmit.close());

		//buttonCancel
		StringBuffer cancelBuf = new StringBuffer(JS_ABORT);
		// Cancel returns to the page the user came from: "search" in search context, else the
		// service selection list.
		cancelBuf.append(("search".equals(uiContext) ? "search" : "srv_sel_list"));
		cancelBuf.append("')");
		Tag buttonCancel = new Tag("button");
		xml.append(buttonCancel.open());
		Tag cancelUrl = new Tag("url", cancelBuf.toString());
		xml.append(cancelUrl.toString());
		Tag cancelAlt = new Tag("alt", labels.getMessage(CANCEL_ALT));
		xml.append(cancelAlt.toString());
		Tag cancelImage = new Tag("image", CANCEL_IMAGE);
		xml.append(cancelImage.toString());
		xml.append(buttonCancel.close());

		//requestedFor
		Tag requestedForData = new Tag("data", getUserID(req));
		Tag requestedForElement = new Tag("formElement", requestedForData);
		requestedForElement.addAttribute("label", labels.getMessage(REQUESTED_FOR));
		xml.append(requestedForElement.toString());

		//effectiveDate
		ClientDateInput dateInput = new ClientDateInput(locale, req);
		dateInput.setName(EFFECTIVE_DATE);
		// Marks the date input as a required schedule field; getScheduledDate later reads it back
		// by the same EFFECTIVE_DATE name.
		dateInput.setIsScheduleRequired(true);
		Tag effectiveDate = new Tag("formElement", dateInput);
		String effectiveDateLabel = labels.getMessage(EFFECTIVE_DATE);
		effectiveDate.addAttribute("label", effectiveDateLabel);
		effectiveDate.addAttribute("name", EFFECTIVE_DATE);
		xml.append(effectiveDate.toString());

		// begin <list> tag
		Tag list = new Tag("list");
		list.addAttribute("dataCols", "4");
		list.addAttribute("actionCols", "1");
		xml.append(list.open());

		//table Header
		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		xml.append(listHeader.open());
		String policyLabel = labels.getMessage(POLICY_NAME_KEY);
		Tag policyHeader = new Tag("colHeader", policyLabel);
		xml.append(policyHeader.toString());

		xml.append(listHeader.close());

		//table body

		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());

		String[] srvPolicyDNs = getSelectedPolicyDNs(req, "srvPolicyCB");
		// The session map from policy DN to display name is how each row gets a readable name; it
		// must hold every selected DN, or the row shows whatever escapeSpecialCharacters makes of
		// a null name.
		Map dnNameMap = (Map) session.getAttribute("policy_dn_name_map");
		if (srvPolicyDNs != null) {
			for (int i = 0; i < srvPolicyDNs.length; i++) {
				Tag row = new Tag("row");
				xml.append(row.open());

				Input hiddenInput = new Input("hidden", "srvPolicyCB", srvPolicyDNs[i]);
				xml.append(hiddenInput.toString());

				String policyName = (String) dnNameMap.get(srvPolicyDNs[i]);
				Tag nameCell = new Tag("data", TextUtility.escapeSpecialCharacters(policyName));
				xml.append(nameCell.toString());
				xml.append(row.close());
			}
		}

		xml.append(listBody.close());

		// end <list> tag
		xml.append(list.close());

		xml.append(form.close());

		// end <body> tag
		xml.append(body.close());

		// end <page> tag
		xml.append(page.close());

		return xml.toString();
	}

	/**
	 * Performs the actual delete through the manager bean for all given DNs at once, scheduled at
	 * effectiveDate. Each checked failure is logged and rethrown as a ServletException carrying
	 * only the message, so service does not forward to the list page after a failed delete.
	 */
	private void submitPolicyDelete(
		HttpSession session,
		String orgDN,
		String buDN,
		String[] policyDNs,
		Date effectiveDate,
		boolean fromSearch)
		throws ServletException {
		HostSelectionPolicyManager hostManager = null;
		try {
			HostSelectionPolicyManagerHome hostPolicyHome =
			(HostSelectionPolicyManagerHome)EJBFactory.getHome("enroleejb.HostSelectionPolicyManagerHome", hostSelectionPolicyManagerHomeClass == null ? (hostSelectionPolicyManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManagerHome")) : hostSelectionPolicyManagerHomeClass);
			hostManager = hostPolicyHome.create();

			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken =
				AuthenticationObjectExtractor.getAuthenticationObject(subject);

			hostManager.deleteHostPolicy(signedToken, orgDN, buDN, policyDNs, effectiveDate, fromSearch);

		} catch (ApplicationException ape) {
			logAndTraceException("submitPolicyDelete", ape); // NON-NLS-1
			throw new ServletException(ape.getMessage());
		} catch (AppProcessingException ape) {
			logAndTraceException("submitPolicyDelete", ape); // NON-NLS-1
			throw new ServletException(ape.getMessage());
		} catch (NamingException ne) {
			logAndTraceException("submitPolicyDelete", ne); // NON-NLS-1
			throw new ServletException(ne.getMessage());
		} catch (CreateException ce) {
			logAndTraceException("submitPolicyDelete", ce); // NON-NLS-1
			throw new ServletException(ce.getMessage());
		} catch (RemoteException re) {
			logAndTraceException("submitPolicyDelete", re); // NON-NLS-1
			throw new ServletException(re.getMessage());
		} finally {
			// Bean removal failures are only logged, so they cannot replace an exception already
			// thrown from the try block.
			try {
				if (hostManager != null)
					hostManager.remove();
			} catch (Exception e) {
				logAndTraceException("submitPolicyDelete", e); // NON-NLS-1
			}
		}
	}

	/**
	 * Copies the selection into a String array; every element must be a String, or the cast throws
	 * ClassCastException. An empty selection gives an empty array.
	 */
	private String[] getSelectedPolicyDNs(HttpServletRequest req, String checkBoxName) {
		Object[] checkedDNs = MultiSelectUtility.getTotalSelection(req, checkBoxName);
		String[] checkedPolicy = new String[checkedDNs.length];
		for (int i = 0; i < checkedDNs.length; i++) {
			checkedPolicy[i] = (String) checkedDNs[i];
		}
		return checkedPolicy;
	}

	/**
	 * Checks whether the user may remove policies under the selected
	 * business unit, or the organization if none is selected.
	 * @param req
	 * @return
	 * @throws NavigationException
	 */
	private boolean isDeletePolicyAllowed(HttpServletRequest req) throws NavigationException {
		boolean isAccessAllowed = false;
		HostSelectionPolicyManager hostManager = null;
		String parentDN = null;

		// The business unit, when set (non-null and not ""), takes precedence as the container
		// checked for the "remove" right; otherwise the organization is used.
		getUserAuthInfo(req);
		String orgDN = NavigationHelper.getSelectedOrganization(req);
		String buDN = NavigationHelper.getSelectedBusinessUnit(req);
		if (buDN != null && !buDN.equals(""))
			parentDN = buDN;
		else
			parentDN = orgDN;

		try {
			HostSelectionPolicyManagerHome policyHome =
			(HostSelectionPolicyManagerHome)EJBFactory.getHome("enroleejb.HostSelectionPolicyManagerHome", hostSelectionPolicyManagerHomeClass == null ? (hostSelectionPolicyManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManagerHome")) : hostSelectionPolicyManagerHomeClass);
			hostManager = policyHome.create();

			HttpSession session = req.getSession(false);
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken =
				AuthenticationObjectExtractor.getAuthenticationObject(subject);

			isAccessAllowed = hostManager.isOperationAllowed(signedToken, parentDN, "remove");

		} catch (Exception e) {
			logAndTraceException("isDeletePolicyAllowed", e); // NON-NLS-1
		} finally {
			try {
				if (hostManager != null)
					hostManager.remove();
			} catch (Exception e) {
				logAndTraceException("isDeletePolicyAllowed", e); // NON-NLS-1
			}
		}
		return isAccessAllowed;
	}

	/**
	 * Returns what the policy manager reports for the given service selection
	 * policies being referenced by provisioning policies, or null on failure.
	 * @param session
	 * @param policyDNs
	 * @return
	 */
	private Collection isProvisioningPolicyTargets(HttpSession session, String[] policyDNs) {
		// The DN strings are wrapped as DistinguishedName objects in a HashSet, the form the
		// manager's reference check takes; policyDNs must be non-null or the loop throws before
		// the try block.
		Collection collection = new HashSet();
		HostSelectionPolicyManager hostManager = null;
		Collection hostPolicyNames = null;
		int i = 0;
		for (i = 0; i < policyDNs.length; i++) {
			DistinguishedName dName = new DistinguishedName(policyDNs[i]);
			collection.add(dName);
		}
		try {
			HostSelectionPolicyManagerHome policyHome =
			(HostSelectionPolicyManagerHome)EJBFactory.getHome("enroleejb.HostSelectionPolicyManagerHome", hostSelectionPolicyManagerHomeClass == null ? (hostSelectionPolicyManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManagerHome")) : hostSelectionPolicyManagerHomeClass);
			hostManager = policyHome.create();

			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken =
				AuthenticationObjectExtractor.getAuthenticationObject(subject);

			hostPolicyNames = hostManager.isProvisioningPolicyTarget(signedToken, collection);
		} catch (Exception e) {
			logAndTraceException("isProvisioningPolicyTargets", e); // NON-NLS-1
		} finally {
			try {
				if (hostManager != null)
					hostManager.remove();
			} catch (Exception e) {
				logAndTraceException("isProvisioningPolicyTargets", e); // NON-NLS-1
			}
		}
		return hostPolicyNames;
	}

	/**
	 * gets the schedule effectiveDate, defaulting to now
	 * @param req
	 * @return java.util.Date
	 * @throws ServletException,IOException
	 */
	private Date getScheduledDate(HttpServletRequest req) throws ServletException, IOException {
		// DateCollector reads the effective-date field written by createScheduleScreen; when it
		// yields null the delete is scheduled for the current time.
		DateCollector dc = new DateCollector(req, EFFECTIVE_DATE);
		Date effectiveDate = dc.getServerDate(req);
		return (effectiveDate != null ? effectiveDate : new Date());
	}

	/**
	 * @param req
	 * @param res
	 * @param page
	 */
	private void includePage(HttpServletRequest req, HttpServletResponse res, String page)
		throws ServletException {
		try {
			// Page names are turned into context-relative paths by prefixing "/", so
			// "srv_sel_list" dispatches to "/srv_sel_list".
			getServletContext()
				.getRequestDispatcher(new StringBuffer().append("/").append(page).toString())
				.include(req, res);
		} catch (Exception e) {
			logAndTraceException("includePage", e); // NON-NLS-1
			throw new ServletException();
		}
	}

	/**
	 * @param req
	 * @param res
	 * @param page
	 */
	private void forwardPage(HttpServletRequest req, HttpServletResponse res, String page)
		throws ServletException {
		try {
			getServletContext()
				.getRequestDispatcher(new StringBuffer().append("/").append(page).toString())
				.forward(req, res);
		} catch (Exception e) {
			// Forward must happen before any response output is committed; service calls it only
			// on paths that have written nothing to the response.
			logAndTraceException("forwardPage", e); // NON-NLS-1
			throw new ServletException();
		}
	}

	// Log and Trace the appropriate exception
	private void logAndTraceException(String methodName, Exception e) {
		// The class name is taken from the lazily cached Class object and used as both logger name
		// and source class in the log entries.
		String CLASS_NAME =
		(servletClass == null ? (servletClass = loadClass("com.ibm.itim.webclient.policy.serviceselection.SrvSelectionPolicyDeleteServlet")) : servletClass).getName();

		PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
		SystemLog.getInstance();
		// The exception goes to the trace logger at DEBUG_MIN and also through
		// StandardExceptionParameters, so it appears in both trace and message logs.
		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e);
		StandardExceptionParameters.logException(CLASS_NAME, methodName, e);
	}

	// lazily loaded class references
	static Class hostSelectionPolicyManagerHomeClass;
	static Class servletClass;

	/**
	 * Resolves a class by name, turning the checked ClassNotFoundException into a
	 * NoClassDefFoundError so the call can sit inside an expression without a try block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
