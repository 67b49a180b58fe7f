/*
 * Handles the add and edit screens of an identity policy by branching on the request type the
 * dispatcher set. A save or modify first validates the posted fields against the attribute rights
 * held in the HTTP session. If they are valid, it writes the policy through the identity policy
 * manager bean and forwards to the list. Every other handled type only picks the tab and services
 * screen, builds the policy from the posted form or from the target DN, and renders the tab
 * screen. The attribute rights go into the session on the first arrival at an add or edit screen
 * and are read back on each later post.
 */
package com.ibm.itim.webclient.policy.identity;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.IdentityPolicyManager;
import com.ibm.itim.apps.ejb.policy.IdentityPolicyManagerHome;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.IdentityPolicy;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.policy.util.PolicyValidator;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Add and edit screens of an identity policy: shows the policy, services and
 * definition tabs, and saves or modifies the policy through the identity
 * policy manager before returning to the list.
 */
public class IdentityPolicyEditServlet extends IdentityPolicyMainServlet
{
	private static final String CLASS_NAME = IdentityPolicyEditServlet.class.getName();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
	private static final String POLICY_NOT_FOUND = "com.ibm.itim.apps.ejb.policy.POLICY_NOT_FOUND_ERROR";

	public void service(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException
	{
		// the dispatcher sets the request type it forwards for
		String requestType = (String) req.getAttribute("request_type");
		String dn = req.getParameter("target_dn");
		// A missing target DN becomes an empty string, so later uses of dn do not get null.
		if (dn == null) dn = "";
		String tabIndex = getParameter(req, TAB_INDEX);
		String serviceScreen = null;
		String message = "";
		// the form of the tab screen posts this marker; a link from the list does not
		boolean formPresent = "true".equals(req.getParameter(FORM_PRESENT));

		try
		{
			IdentityPolicyDataCollector collector = new IdentityPolicyDataCollector();
			if (requestType.equals(stringValueOf(SAVE_POLICY)) ||
					requestType.equals(stringValueOf(MODIFY_POLICY)))
			{
				Map fields = collector.parseRequest(req);
				// These rights were stored in the session on an earlier add or edit arrival. They
				// drive the validation and, when it fails, the redrawn screen.
				Map attrRights = (Map) getObjectFromHttpSession(POLICY_ATTR_RIGHTS, req);
				PolicyValidator validator = new PolicyValidator(getLocale(req));
				if (validator.policyIsValid(IDENTITY, fields, attrRights))
				{
					IdentityPolicy ipo = collector.getIdentityPolicy(req, fields);
					if (ipo == null)
						displayErrorMessage(req, POLICY_NOT_FOUND);
					// The save happens before the forward, and the return skips the tab screen
					// entirely.
					savePolicy(req, requestType, dn, ipo, attrRights);
					sendTo(req, res, ID_POLICY_LIST);
					return;
				}
				// only the definition tab carries the message to the page
				message = validator.getValidationResults();
				// When validation fails, the branch falls through and redraws the screen on the
				// definition tab with the validator's results.
				tabIndex = stringValueOf(DEFINITION_TAB);
			}
			else if (requestType.equals(stringValueOf(ADD_POLICY)))
			{
				// Rights are fetched only when no form was posted, so a post back from one of the
				// tabs keeps the rights already in the session.
				if (!formPresent)
					bindObjectToHttpSession(POLICY_ATTR_RIGHTS, getAttributeRightsToAdd(req), req);
			}
			else if (requestType.equals(stringValueOf(EDIT_POLICY)))
			{
				if (!formPresent)
					bindObjectToHttpSession(POLICY_ATTR_RIGHTS, getAttributeRightsToModify(req, dn), req);
			}
			else if (returnFromAddTypesOrInstances(requestType))
			{
				// On return from choosing service types or instances, the page reopens on the
				// services tab.
				tabIndex = stringValueOf(SERVICES_TAB);
			}
			else if (requestType.equals(stringValueOf(EDIT_SERVICES)) ||
					requestType.equals(stringValueOf(REMOVE_SERVICE)))
			{
				tabIndex = stringValueOf(SERVICES_TAB);
				// Editing or removing a service shows the instances list of the services tab; the
				// types branch below shows the types list.
				serviceScreen = INSTANCES;
			}
			else if (requestType.equals(stringValueOf(EDIT_TYPES)) ||
					requestType.equals(stringValueOf(REMOVE_TYPE)))
			{
				tabIndex = stringValueOf(SERVICES_TAB);
				serviceScreen = TYPES;
			}
			else
				// the rule test (TEST_RULE) has no screen here
				return;

			// the posted form holds the policy being edited; without it the policy is
			// the listed one, or a new one
			IdentityPolicy ipo;
			// A posted form is parsed again here, so unsaved edits made on the other tabs carry
			// over to the redrawn screen.
			if (formPresent)
				ipo = collector.getIdentityPolicy(req, collector.parseRequest(req));
			else
				ipo = getPolicy(req, dn);
			// a policy being edited that the session's list does not hold
			if (ipo == null)
				displayErrorMessage(req, POLICY_NOT_FOUND);

			IdentityPolicyScreenProcessor processor = new IdentityPolicyScreenProcessor();
			processor.setLocale(getLocale(req));
			processor.setSubject((Subject) getObjectFromHttpSession("subject", req));
			processor.setUserAuthInfo(getUserAuthInfo(req));
			processor.setAttributeRights((Map) getObjectFromHttpSession(POLICY_ATTR_RIGHTS, req));
			processor.setPersonProfiles(getPersonProfiles());
			processor.setRequestType(requestType);
			processor.setTabIndex(tabIndex);
			processor.setServiceScreen(serviceScreen);
			processor.setRule(ipo.getRule());
			processor.setMessage(message);
			toHtml(processor.createPolicyTabScreen(getServletContext(), req, ipo), req, res);
		}
		catch (ITIMException e)
		{
			// Both handlers log the exception twice, as a trace and in the standard log, then show
			// a message. An ITIMException is shown by its message id and a RemoteException by its
			// text.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
			StandardExceptionParameters.logException(CLASS_NAME, "service", e);
			displayErrorMessage(req, e.getMessageId());
		}
		catch (RemoteException re)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", re);
			StandardExceptionParameters.logException(CLASS_NAME, "service", re);
			displayErrorMessage(req, re.getMessage());
		}
	}

	/** Adds the new policy, or modifies the known one unless no attribute can be written. */
	private void savePolicy(HttpServletRequest req, String requestType, String dn,
			IdentityPolicy ipo, Map attrRights)
	throws ITIMException, RemoteException, ServletException
	{
		IdentityPolicyManager policyManager = getIdentityPolicyManager();
		// A save adds the policy under the selected organization and business unit. A modify
		// replaces the policy at the target DN, but is skipped without error when every attribute
		// right is read-only; the caller still forwards to the list.
		if (requestType.equals(stringValueOf(SAVE_POLICY)))
			policyManager.addPolicy(getSignedToken(req), getLogicalContext(req), ipo);
		else if (!allAttributeRightsAreReadOnly(attrRights))
			policyManager.modifyPolicy(getSignedToken(req), getLogicalContext(req),
					new DistinguishedName(dn), ipo);
	}

	private Map getAttributeRightsToAdd(HttpServletRequest req)
	throws ITIMException, RemoteException, ServletException
	{
		// Adding needs the logical context, while modifying below needs the DN of the existing
		// policy.
		return getIdentityPolicyManager().getAttributeRightsToAdd(getSignedToken(req),
				getLogicalContext(req));
	}

	private Map getAttributeRightsToModify(HttpServletRequest req, String dn)
	throws ITIMException, RemoteException
	{
		return getIdentityPolicyManager().getAttributeRightsToModify(getSignedToken(req),
				new DistinguishedName(dn));
	}

	/** The selected organization, then the selected business unit if there is one. */
	private CompoundDN getLogicalContext(HttpServletRequest req) throws ServletException
	{
		// With only an organization selected the compound DN has one part; with a business unit
		// selected it has two, organization first.
		CompoundDN logicalContext = new CompoundDN(
				new DistinguishedName(NavigationHelper.getSelectedOrganization(req)));
		String buDN = NavigationHelper.getSelectedBusinessUnit(req);
		if (!isNullOrEmpty(buDN))
			logicalContext.append(new DistinguishedName(buDN));
		return logicalContext;
	}

	/** The user classes a policy can be for: the person categories. */
	private Vector getPersonProfiles()
	{
		// Returns a new Vector holding the same two names on each call.
		Vector personProfiles = new Vector();
		personProfiles.add("Person");
		personProfiles.add("BPPerson");
		return personProfiles;
	}

	private AuthenticationObject getSignedToken(HttpServletRequest req) throws ITIMException
	{
		Subject subject = (Subject) getObjectFromHttpSession("subject", req);
		return AuthenticationObjectExtractor.getAuthenticationObject(subject);
	}

	private IdentityPolicyManager getIdentityPolicyManager()
	{
		try
		{
			// Looks up the bean home by JNDI name and creates a new bean on each call. Any lookup
			// or create failure is logged and null is returned.
			IdentityPolicyManagerHome ipmh = (IdentityPolicyManagerHome) EJBFactory
				.getHome(POLICY_MANAGER_JNDI_NAME, IdentityPolicyManagerHome.class);
			return ipmh.create();
		}
		catch (Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getIdentityPolicyManager", e);
			StandardExceptionParameters.logException(CLASS_NAME, "getIdentityPolicyManager", e);
			return null;
		}
	}

} // end IdentityPolicyEditServlet
