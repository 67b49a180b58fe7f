/*
 * Starts the creation of a new provisioning policy. After confirming a session exists and that the
 * user may add a policy, it builds two blank, enabled, one-level-scope policies with empty
 * membership lists and stores them in the session. It then includes the provisioning policy
 * manager page. isAddPolicyAllowed asks the policy manager bean for permission and answers false
 * on any failure, so an error there sends the user back to the policy list. The add-member servlet
 * reads the new_prov_policy copy when it checks membership conflicts.
 */
package com.ibm.itim.webclient.policy.provisioning;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManager;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManagerHome;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ScopedPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.ArrayList;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that starts the creation of a new provisioning policy.
 *
 *
 */
public class ProvisioningPolicyAddServlet extends
		ProvisioningPolicyMgrServlet {

	/**
	 * The class object is cached in servletClass on first use; classForName turns a
	 * ClassNotFoundException into NoClassDefFoundError.
	 */
	private static final String CLASS_NAME = (ProvisioningPolicyAddServlet.servletClass == null ? (servletClass = classForName("com.ibm.itim.webclient.policy.provisioning.ProvisioningPolicyAddServlet")) : ProvisioningPolicyAddServlet.servletClass).getName(); //$JL-STATIC_VAR$

	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(CLASS_NAME);

	private static final SystemLog messageLogger = SystemLog.getInstance();

	private static final String NEW_POLICY = "newProvisioningPolicy";

	static Class servletClass; // $JL-STATIC_VAR$
	
	/**
	 * Caches the home interface class passed to the EJB lookup; it is filled on the first call to
	 * isAddPolicyAllowed.
	 */
	static Class managerHomeClass; // $JL-STATIC_VAR$

	/**
	 * Prepares empty policies in the session and passes control to the
	 * provisioning policy manager.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		HttpSession session = req.getSession(false);

		// A timed-out or absent session goes to the logon page with a localized message, and
		// processing stops. Everything below, including isAddPolicyAllowed, reads the session.
		if (session == null) {
			I18NMessage i18NMessage = new I18NMessage(getLocale(req),
					"tmsMessages");
			String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", message);
			forwardPage(req, res, "logon");
			return;

		}

		String policyContainerDN = "";

		String selectedOrg = NavigationHelper.getSelectedOrganization(req);
		String selectedBU = NavigationHelper.getSelectedBusinessUnit(req);

		boolean isAllowAdd = isAddPolicyAllowed(req);

		// On denial the list page gets a pop-up message key instead of the manager page.
		if (!isAllowAdd) {
			req.setAttribute("list_pop-up_msg",
					"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			forwardPage(req, res, "provisioning_policy_list");
			return;
		}

		// Two separate policy objects start in the same state and are stored under different
		// session keys, so changes to one do not show in the other.
		ProvisioningPolicy policy = new ProvisioningPolicy();

		I18NMessage labels = getLabelsBundle(req);
		String name = labels.getMessage(NEW_POLICY);

		try {
			policy.setName("");
			policy.setCaption("");
			ArrayList memberships = new ArrayList();

			policy.setMemberships(memberships);
			policy.setScope(ScopedPolicy.ONELEVEL_SCOPE);
			policy.setEnabled(true);

		} catch (Exception ex) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"service", ex);

			StandardExceptionParameters.logException(CLASS_NAME,
					"service", ex);
		}

		ProvisioningPolicy newPolicy = new ProvisioningPolicy();


		try {
			newPolicy.setName("");
			newPolicy.setCaption("");
			ArrayList memberships = new ArrayList();

			newPolicy.setMemberships(memberships);
			newPolicy.setScope(ScopedPolicy.ONELEVEL_SCOPE);
			newPolicy.setEnabled(true);

		} catch (Exception ex) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"service", ex);

			StandardExceptionParameters.logException(CLASS_NAME,
					"service", ex);
		}

		// The localized placeholder name becomes the detail name, which the add-member servlet
		// falls back to when the request has no name parameter. Removing the detail DN keeps a
		// previously viewed policy's DN from carrying over.
		session.setAttribute(
				"policy_name_in_detail", name);
		session.removeAttribute("policy_dn_in_detail");
		session.setAttribute("add_provisioning_policy",
				new Boolean(true));
		session.setAttribute("provisioning_policy",
				policy);
		session.setAttribute("new_prov_policy",
				newPolicy);

		includePage(req, res, "provisioning_policy_mgr");
	}

	/**
	 * Checks whether the current user may add a policy under the selected
	 * business unit, or the selected organization if none is selected.
	 *
	 * @param req
	 * @throws NavigationException
	 */
	private boolean isAddPolicyAllowed(HttpServletRequest req)
			throws NavigationException {
		boolean isAccessAllowed = false;
		String parentDN = null;
		getUserAuthInfo(req);
		String orgDN = NavigationHelper.getSelectedOrganization(req);
		String buDN = NavigationHelper.getSelectedBusinessUnit(req);

		// A non-empty business unit wins. For example, buDN "" or null makes the selected
		// organization the parent DN checked for the add operation.
		if (buDN != null && !buDN.equals("")) {
			parentDN = buDN;
		} else {
			parentDN = orgDN;
		}

		ProvisioningPolicyManager policyMgr = null;

		try {

			ProvisioningPolicyManagerHome policyHome = (ProvisioningPolicyManagerHome) EJBFactory
					.getHome(
							"enroleejb.ProvisioningPolicyManagerHome",
							(managerHomeClass == null ? (managerHomeClass = classForName("com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManagerHome")) : managerHomeClass));
			policyMgr = policyHome.create();
			// Service has already checked that the session is non-null. If the subject attribute
			// is missing, extracting the token throws, and the catch below leaves the result
			// false.
			HttpSession session = req.getSession(false);
			Subject subject = (Subject) session
					.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor
					.getAuthenticationObject(subject);
			isAccessAllowed = policyMgr.isOperationAllowed(signedToken,
					parentDN, "add");

		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"isAddPolicyAllowed", e);

			StandardExceptionParameters.logException(CLASS_NAME,
					"isAddPolicyAllowed", e);

		} finally {
			// release the policy manager bean
			try {
				// The bean is released whether or not the check succeeded; a failure to remove it
				// is only logged and does not change the result.
				if (policyMgr != null) {
					policyMgr.remove();
				}

			} catch (Exception e1) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"isAddPolicyAllowed", e1);

				StandardExceptionParameters.logException(CLASS_NAME,
						"isAddPolicyAllowed", e1);

			}
		}
		// The result is false unless isOperationAllowed returned true without any exception.
		return isAccessAllowed;
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
