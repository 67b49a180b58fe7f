package com.ibm.itim.webclient.policy.identity;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.IdentityPolicyManager;
import com.ibm.itim.apps.ejb.policy.IdentityPolicyManagerHome;
import com.ibm.itim.apps.ejb.search.SearchAuthority;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.IdentityPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.text.Tab;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.RequestURL;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class provides the ability to return a list of identity policies. The
 * UI uses this to obtain a list of policies for the view screen.
 * 
 */

public class IdentityPolicyListServlet extends ListRenderingServlet implements
		RequestURL, IdentityPolicyConstants {
	private static final String CLASS_NAME = IdentityPolicyListServlet.class
			.getName();

	private final static PDLogger traceLogger = JLogUtil
			.getTraceLogger(CLASS_NAME);

	/**
	 * Prefix of a javascript abort URL; callers append the target and "')".
	 */
	private static final String JS_ABORT = "javascript:abort(document.forms['body'],'";

	/**
	 * Attributes fetched for each policy in the list search. The list columns read the name,
	 * caption and enabled flag from them.
	 */
	private static final String[] RETURN_ATTRS = new String[] {
			"erpolicyitemname", "erlabel",
			"erenabled", "erjavascript",
			"erpolicytarget", "erlabel",
			"description", "erkeywords",
			"erscope", "eruserclass" };

	/**
	 * Request type "3" shows the delete confirmation after an authority check, "14" performs the
	 * delete, and any other value shows the list.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		// make sure the identity policy data in session scope is
		// cleared
		clearSession(req);
		// get the currently selected organization from session
		String oDN = null;
		String ouDN = null;
		String response = ""; // start with a blank response
		try {
			oDN = NavigationHelper.getSelectedOrganization(req);
			ouDN = NavigationHelper.getSelectedBusinessUnit(req);
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
			StandardExceptionParameters.logException(CLASS_NAME, "service", e);
		}
		// Navigation failures are only logged, so the DNs become "" and the screens are still
		// built.
		if (oDN == null)
			oDN = "";
		if (ouDN == null)
			ouDN = "";

		// retrieve the request type to determine what kind of screen to
		// render
		String requestType = getRequestType(req);

		// there should never be a null request type but OK

		if (requestType != null && !requestType.equals("")) {
			// we've asked to delete something
			if (requestType.equals(stringValueOf(3))) {
				// without authority to remove every selected policy, show the
				// list again with an error message
				if (!canRemoveAll(req)) {
					// Without remove authority the list is shown again with the not-allowed
					// message, and nothing is deleted.
					String msg = getMessage(req,
							"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
					StringBuffer buff = new StringBuffer();
					buff.append(createIdentityPolicyListScreen(req, oDN, ouDN,
							msg));

					response = buff.toString();

				} else {
					// show user a confirmation page with the selected entries
					response = getDeleteConfirmationPage(req, oDN, ouDN);

				} // end else we have authority to delete policies
			} // end if we want to review before delete
			else if (requestType.equals(stringValueOf(14))) {
				// we have the go-ahead to delete the identity policies
				response = deletePoliciesAndRefreshList(req, oDN, ouDN);
			} else {

				response = createIdentityPolicyListScreen(req, oDN, ouDN, "");

			}

		}
		// getSession(false) does not create a session, so this code expects one to exist already;
		// the same holds wherever the subject is read.
		HttpSession session = req.getSession(false);

		// save the sort destination in session
		session.setAttribute("sortDestination", "id_policy_list");
		// bind the user authorization info to session
		bindUserAuthInfoToSession(req);
		sendResponse(response, req, res);
	}

	/**
	 * A page number below 1 starts a new search, or reruns the last one when the UI context is
	 * "search". Any other number reads that page from the results object already bound to session.
	 * Any exception is logged and the empty or partly filled collection is returned. Whatever is
	 * returned is also stored in session as "identity_policy_list".
	 */
	public Collection getIdentityPolicyList(HttpServletRequest req)
			throws ServletException {
		HttpSession session = req.getSession(false);
		session.setAttribute("sortDestination", "identity_policy_list");
		// run the search and return the results
		SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
		Collection results = new Vector(0);
		int pageNo = SearchUtility.getRequestedPageNo(req);
		try {
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) session
					.getAttribute("subject");
			if (pageNo < 1) {
				String context = UIContext.getUIContext(req);
				// in the search context, run the previous search again
				if (context != null && context.equals("search")) {
					results = SearchUtility.reRunSearch(req);
				} else {

					// we'll need to run the search
					SearchRequestFactory factory = new SearchRequestFactory();
					// we'll convert the url parameters into a SearchRequest
					// object
					req.setAttribute("orgSubTreeSearch", "false");
					// Set on the request before factory.create(req) so they are present when the
					// request is converted.
					req.setAttribute("scope", "true");
					// construct the search request object
					SearchRequest sReq = factory.create(req);
					sReq.setCategory("IdentityPolicy");
					sReq.setSortAttribute("erpolicyitemname");
					// convert the search request to a search management object
					SearchMO searchMO = new SearchMO(platform, subject);
					searchMO.mapToSearchMO(sReq);
					searchMO.setAttributes(RETURN_ATTRS);
					// run the search and retrieve the results
					if (resultsMO != null) {
						// If reusing the session's results object fails remotely, a fresh one is
						// created, and that new one is what gets bound to session below.
						try {
							// reuse the existing results object
							searchMO.execute(resultsMO);
						} catch (java.rmi.RemoteException re) {
							// fall back to a new results object
							resultsMO = searchMO.execute();
						}
					} else {
						resultsMO = searchMO.execute();
					}
					// bind the results object to session
					SearchUtility.bindToSession(req, resultsMO);
					// The first search shows page 1. Later pages come through the pageNo branch,
					// using the object bound here.
					results = resultsMO.getPage(1);
					// grab the search results status
					String statusKey = resultsMO.getSearchResultsStatus()
							.getStatusKey();
					// bind the search results status to request scope
					if (statusKey != null) {
						req.setAttribute("message", statusKey);
					}
				}
			} else {
				results = resultsMO.getPage(pageNo);
			}
			session.setAttribute("identity_policy_list", results);
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"getIdentityPolicyList", e);
			StandardExceptionParameters.logException(CLASS_NAME,
					"getIdentityPolicyList", e);
		}
		return results;
	}

	/**
	 * A non-empty request parameter wins over the request attribute, and the default is "id_list".
	 * The default matches neither "3" nor "14", so it leads to the plain list screen. The result
	 * is empty only when the parameter is missing or empty and the attribute is "".
	 */
	public String getRequestType(HttpServletRequest req) {
		String requestType = req.getParameter("request_type");
		if (requestType == null || requestType.equals("")) {
			requestType = (String) req.getAttribute("request_type");
		}
		if (requestType == null) {
			requestType = "id_list";
		}
		return requestType;
	}

	/**
	 * Store user authorization info to session.
	 */
	public void bindUserAuthInfoToSession(HttpServletRequest req) {
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		bindObjectToHttpSession("userAuthInfo", userAuthInfo, req);
	}

	/**
	 * A null value removes the attribute instead of storing null. getSession(req) creates a
	 * session if none exists. Failures are only logged.
	 */
	public void bindObjectToHttpSession(String name, Object obj,
			HttpServletRequest req) {
		try {
			HttpSession session = getSession(req);
			if (obj == null) {
				session.removeAttribute(name);
			} else {
				session.setAttribute(name, obj);
			}
		} catch (Exception ignore) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"getIdentityPolicyList", ignore);
			StandardExceptionParameters.logException(CLASS_NAME,
					"getIdentityPolicyList", ignore);
		}
	}

	public HttpSession getSession(HttpServletRequest req) {
		return req.getSession();
	}

	/**
	 * The only caller passes a non-null string; a null response ends the request with a
	 * ServletException instead of rendering.
	 */
	public void sendResponse(String response, HttpServletRequest req,
			HttpServletResponse res) throws ServletException, IOException {
		if (response != null) {
			Map params = new HashMap();
			params.put("target_dn", "");
			// Converts a response to HTML for the UI
			toHtml(response, params, req, res);
		} else if (response == null) {
			throw new ServletException("Response is null.");
		}
	}

	public String getDeleteConfirmationPage(HttpServletRequest req, String oDN,
			String ouDN) throws ServletException {
		// set up variables

		StringBuffer xmlList = new StringBuffer();
		// define the XML page element
		Tag page = new Tag("page");
		xmlList.append(page.open());

		// define the head element
		Tag head = new Tag("head");
		xmlList.append(Tab.set(1) + head.open());

		// define the path info
		// get the business unit (OU) from session
		String path = "";
		if (UIContext.getUIContext(req).equals("search")) {
			path = getLabel(req, "search");
		} else {
			try {
				path = NavigationHelper.getSelectedBusinessUnitName(req);
				if (path == null || path.equals(""))
					path = NavigationHelper.getSelectedOrganizationName(req);
			} catch (NavigationException ne) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"getDeleteConfirmationPage", ne);
				StandardExceptionParameters.logException(CLASS_NAME,
						"getDeleteConfirmationPage", ne);
			}
		}
		Locale locale = getLocale(req);
		Tag pathInfoTag = new Tag("pathInfo");
		pathInfoTag.addAttribute("dir", I18NMessage.getLanguageDirection(locale));
		// open pathinfo
		xmlList.append(pathInfoTag.open());

		// define the path
		Tag pathTag = new Tag("path");
		// open path and append value
		xmlList.append(pathTag.open());
		xmlList.append(Path.getPath(locale, UIContext.getPathBase(req),
				path, getMessage(req, "idpPolicies")));
		// close path
		xmlList.append(pathTag.close());

		// define the final path
		Tag finalPath = new Tag("finalPath");
		// open finalpath and append value
		xmlList.append(finalPath.open());
		xmlList.append(getMessage(req, "idpDelete"));
		// close finalpath
		xmlList.append(finalPath.close());

		xmlList.append(pathInfoTag.close());

		// close head
		xmlList.append(head.close());

		// define the body element
		Tag body = new Tag("body");
		xmlList.append(body.open());

		Tag cue = new Tag("cue");
		xmlList.append(cue.open());
		xmlList.append(getMessage(req, "idpDelete"));
		xmlList.append(cue.close());
		xmlList.append(HelpUtil.constructHelpIcon(getServletConfig()
				.getServletContext(), req,
				"PROVISIONING_IDENTITY_DELETE"));

		// define the list
		Tag list = new Tag("list");

		xmlList.append(list.open());

		// define the list header
		Tag listHeader = new Tag("listHeader");
		xmlList.append(listHeader.open());

		// define the buttons
		xmlList.append(getConfirmationButtons(req));

		// define the column header
		Tag colHeader = new Tag("colHeader");
		xmlList.append(colHeader.open());
		xmlList.append(getLabel(req, "policy.data.erpolicyitemname"));
		xmlList.append(colHeader.close());

		xmlList.append(listHeader.close());

		// define the listbody
		Tag listBody = new Tag("listBody");
		xmlList.append(listBody.open());

		// parse the list of policies to display
		Map policyList = IdentityPolicyDataCollector.parsePolicyList(req);
		if (policyList.size() > 0) {
			Set set = policyList.keySet();
			Iterator it = set.iterator();
			Object key = null;
			Input hiddenField = null;
			String policyPK = "";

			int listItem = 0;
			while (it.hasNext()) {
				key = it.next();
				policyPK = (String) policyList.get(key);
				xmlList.append(getListRow(req, policyPK));

				// set up a hidden field to pick up the data on the next screeen
				hiddenField = new Input("hidden", "id_policy_list_" + stringValueOf(listItem));
				hiddenField.setValue(policyPK);
				xmlList.append(hiddenField.toString());
				listItem++;
			}// end while()
			// create a hidden field carrying the selected organization
			xmlList.append(getFormElement("$hidden", "org", oDN, "hidden"));

			// close out list

			xmlList.append(listBody.close());
			xmlList.append(list.close());
			xmlList.append(body.close());
			xmlList.append(page.close());
			return xmlList.toString();
		} // end if there is something to delete

		else {
			// there's nothing to delete, just show the main page
			return createIdentityPolicyListScreen(req, oDN, ouDN, getMessage(
					req, "idpNothingToDelete"));
		}

	}

	/**
	 * Each selected policy is deleted on its own, in map key order. A failed delete is only logged
	 * and the loop goes on, except for an authorization failure, which deletePolicy rethrows as
	 * ServletException. That stops the remaining deletes and skips the list refresh.
	 */
	public String deletePoliciesAndRefreshList(HttpServletRequest req,
			String oDN, String ouDN) throws ServletException {
		StringBuffer buff = new StringBuffer();
		// parse the list of policies to display
		Map policyList = IdentityPolicyDataCollector.parsePolicyList(req);
		Set set = policyList.keySet();
		Iterator it = set.iterator();
		Object key = null;
		String policyPK = "";

		while (it.hasNext()) {
			key = it.next();
			policyPK = (String) policyList.get(key);
			deletePolicy(req, policyPK);
		} // end while()

		// delete is finished ... show the list page
		buff.append(createIdentityPolicyListScreen(req, oDN, ouDN, ""));

		return buff.toString();
	}

	/**
	 * Returns false only when checkAccess throws EnroleAuthorizationException for some selected
	 * policy. Application, processing and remote errors are logged and leave the result true. With
	 * no policies selected the result is true.
	 */
	public boolean canRemoveAll(HttpServletRequest req) {
		// assume we can delete it
		boolean result = true;
		// get a handle onto the identitypolicy session bean
		IdentityPolicyManager policyManager = getIdentityPolicyManager(req);
		// parse the list of policies to test
		Map policyList = IdentityPolicyDataCollector.parsePolicyList(req);
		Set set = policyList.keySet();
		Iterator it = set.iterator();
		Object key = null;
		DistinguishedName dn = null;

		while (it.hasNext()) {
			key = it.next();
			// get the dn of the item we want to test
			dn = new DistinguishedName((String) policyList.get(key));
			// Every DN is checked even after one fails, so each refusal gets logged.
			try {
				// use the signed token of the session subject to determine if
				// the user can delete this policy
				HttpSession session = req.getSession(false);
				Subject subject = (Subject) session
						.getAttribute("subject");
				AuthenticationObject signedToken = AuthenticationObjectExtractor
						.getAuthenticationObject(subject);
				policyManager.checkAccess(signedToken, null, dn,
						"remove");
				// if it gets to here without an exception, the delete is
				// allowed for this policy
			} catch (EnroleAuthorizationException eae) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"canRemoveAll", eae);
				StandardExceptionParameters.logException(CLASS_NAME,
						"canRemoveAll", eae);
				result = false;
			} catch (ApplicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"canRemoveAll", e);
				StandardExceptionParameters.logException(CLASS_NAME,
						"canRemoveAll", e);
			} catch (AppProcessingException ape) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"canRemoveAll", ape);
				StandardExceptionParameters.logException(CLASS_NAME,
						"canRemoveAll", ape);
			} catch (java.rmi.RemoteException re) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"canRemoveAll", re);
				StandardExceptionParameters.logException(CLASS_NAME,
						"canRemoveAll", re);
			}
		} // end while the iterator has a next item in it
		return result;
	}

	/**
	 * A null or empty DN is silently skipped. Only an authorization failure reaches the caller, as
	 * ServletException; other failures are logged and swallowed.
	 */
	public void deletePolicy(HttpServletRequest req, String dn)
			throws ServletException {
		try {
			if ((dn != null) && !dn.equals("")) {
				DistinguishedName distinguishedName = new DistinguishedName(dn);
				IdentityPolicyManager policyManager = getIdentityPolicyManager(
						req);
				HttpSession session = req.getSession(false);
				Subject subject = (Subject) session
						.getAttribute("subject");
				AuthenticationObject signedToken = AuthenticationObjectExtractor
						.getAuthenticationObject(subject);
				// delete the identity policy
				policyManager.deletePolicy(signedToken,
						distinguishedName);
			}
		} catch (ApplicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "deletePolicy",
					e);
			StandardExceptionParameters.logException(CLASS_NAME, "deletePolicy",
					e);
		} catch (java.rmi.RemoteException re) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "deletePolicy",
					re);
			StandardExceptionParameters.logException(CLASS_NAME, "deletePolicy",
					re);
		} catch (AppProcessingException ape) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "deletePolicy",
					ape);
			StandardExceptionParameters.logException(CLASS_NAME, "deletePolicy",
					ape);
		} catch (EnroleAuthorizationException notAllowed) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "deletePolicy",
					notAllowed);
			StandardExceptionParameters.logException(CLASS_NAME, "deletePolicy",
					notAllowed);
			throw new ServletException(notAllowed.getMessage());
		}

	}

	/**
	 * Also called after a denied or completed delete, with a message. The message is added as a
	 * hidden form element only when it is non-empty.
	 */
	public String createIdentityPolicyListScreen(HttpServletRequest req,
			String oDN, String ouDN, String message) throws ServletException {

		// retrieve the list of identity policies to display
		Collection policies = getIdentityPolicyList(req);

		// set up variables
		StringBuffer xmlList = new StringBuffer();
		// define the XML page element
		Tag page = new Tag("page");
		xmlList.append(page.open());

		// define the head element
		Tag head = new Tag("head");
		xmlList.append(Tab.set(1) + head.open());

		// define the path
		// get the business unit (OU) from session
		String path = "";
		if (UIContext.getUIContext(req).equals("search")) {
			path = getLabel(req, "search");
		} else {
			try {
				path = NavigationHelper.getSelectedBusinessUnitName(req);
				if (path == null || path.equals(""))
					path = NavigationHelper.getSelectedOrganizationName(req);
			} catch (NavigationException ne) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"createIdentityPolicyListScreen", ne);
				StandardExceptionParameters.logException(CLASS_NAME,
						"createIdentityPolicyListScreen", ne);
			}
		}
		Locale locale = getLocale(req);
		Tag pathInfoTag = new Tag("pathInfo");
		pathInfoTag.addAttribute("dir", I18NMessage.getLanguageDirection(locale));
		// open pathinfo
		xmlList.append(pathInfoTag.open());

		Tag pathTag = new Tag("path");
		xmlList.append(pathTag.open());
		xmlList.append(Path.getPath(locale,
				UIContext.getPathBase(req), path));
		// close path
		xmlList.append(pathTag.close());

		// define the final path
		Tag finalPath = new Tag("finalPath");
		// open finalpath and append value
		xmlList.append(finalPath.open());
		xmlList.append(getMessage(req, "idpList"));
		// close finalpath
		xmlList.append(finalPath.close());

		xmlList.append(pathInfoTag.close());
		// close head
		xmlList.append(head.close());

		// define the body element
		Tag body = new Tag("body");
		xmlList.append(body.open());

		Tag cue = new Tag("cue");
		xmlList.append(cue.open());
		xmlList.append(getMessage(req, "idpCreate"));
		xmlList.append(cue.close());
		String helpTopic = "PROVISIONING_IDENTITY_LIST";
		if (UIContext.getUIContext(req).equals("search")) {
			helpTopic = "SEARCH_RESULTS_IDPOLICY";
		}
		xmlList.append(HelpUtil.constructHelpIcon(getServletConfig()
				.getServletContext(), req, helpTopic));

		// define the list
		Tag list = new Tag("list");
		// One data column and one action (checkbox) column.
		list.addAttribute("dataCols", "1");
		list.addAttribute("actionCols", "1");
		xmlList.append(list.open());

		// define the list header
		Tag listHeader = new Tag("listHeader");
		xmlList.append(listHeader.open());

		// define the Add and Delete buttons
		xmlList.append(getButtons(req));

		// define the checkbox column header tag
		Tag colHeader = new Tag("colHeader");
		// Empty header above the checkbox column.
		xmlList.append(colHeader.toString());

		// define the column header
		String nameLabel = getLabel(req, "policy.data.erpolicyitemname");
		Tag colHeader2 = new Tag("colHeader", nameLabel);
		colHeader2.addAttribute("name", "erpolicyitemname");
		xmlList.append(colHeader2.toString());

		// define the column header
		String captionLabel = getLabel(req, "policy.data.erlabel");
		Tag colHeader3 = new Tag("colHeader", captionLabel);
		colHeader3.addAttribute("name", "erlabel");
		xmlList.append(colHeader3.toString());

		// define the column header
		String statusLabel = getLabel(req, "policy.data.erenabled");
		Tag colHeader4 = new Tag("colHeader", statusLabel);
		colHeader4.addAttribute("name", "erenabled");
		xmlList.append(colHeader4.toString());

		xmlList.append(listHeader.close());

		// define the listbody
		Tag listBody = new Tag("listBody");
		xmlList.append(listBody.open());
		// check to see if there are any members to display
		if (policies != null && policies.size() > 0) {
			Iterator it = policies.iterator();
			String policyName = "";
			String policyCaption = "";
			String policyStatus = "";
			String policyPK = "";
			IdentityPolicy ipo = null;
			int listItem = 0;
			while (it.hasNext()) {
				ipo = (IdentityPolicy) it.next();
				policyCaption = ipo.getCaption();
				policyPK = ipo.getDistinguishedName().getAsString();
				policyStatus = getBooleanValue(ipo.isEnabled(), req);
				policyName = ipo.getName();
				// left-to-right mark keeps name and caption readable in rtl
				// layouts
				policyName = policyName + "\u200e";
				policyCaption = policyCaption + "\u200e";
				xmlList.append(getListRow(req, policyName, policyCaption,
						policyStatus, policyPK, listItem));
				listItem++;
			}// end while()
		}

		if (message != null && !message.equals("")) {
			xmlList.append(getFormElement("$hidden", "message", message,
					"hidden"));
		}

		xmlList.append(listBody.close());

		// define subtree parameters
		Hashtable paramsPageLink = new Hashtable();
		// The table is always new, so this adds org whenever a DN is known; after service it is
		// never null.
		if (paramsPageLink != null && oDN != null)
			paramsPageLink.put("org", oDN);

		// construct the base link
		String url = constructHref(req, paramsPageLink, "id_policy_main");

		// define the page links
		SearchAuthority searchAuth = null;
		try {
			searchAuth = SearchUtility.getSearchAuthority(req);
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"createIdentityPolicyListScreen", e);
			StandardExceptionParameters.logException(CLASS_NAME,
					"createIdentityPolicyListScreen", e);
		}
		String pageLinks = SearchUtility.getPageLinks(req, SearchUtility
				.getPageCount(req), url);
		if (pageLinks != null) {
			xmlList.append(pageLinks);
		}
		xmlList.append(list.close());
		xmlList.append(body.close());
		xmlList.append(page.close());
		return xmlList.toString();
	}

	/**
	 * Looks the name up in the current list by DN. The name stays empty when the policy is not on
	 * the page returned. getIdentityPolicyList runs once per selected row, so the search or page
	 * lookup repeats for every policy on the confirmation page.
	 */
	private String getListRow(HttpServletRequest req, String policyPK)
			throws ServletException {
		StringBuffer buff = new StringBuffer();
		String policyName = "";
		// define the row
		Tag row = new Tag("row");
		buff.append(row.open());

		// get the name of the policy to display

		Collection policies = getIdentityPolicyList(req);

		DistinguishedName compareTo;
		for (Iterator iterator = policies.iterator(); iterator.hasNext();) {
			IdentityPolicy ipo = (IdentityPolicy) iterator.next();
			compareTo = new DistinguishedName(policyPK);
			if (ipo.getDistinguishedName().equals(compareTo)) {
				policyName = ipo.getName();
				break;
			}
		}

		// Define the name of the policy
		Tag data = new Tag("data");
		buff.append(data.open());
		buff.append(TextUtility.escapeSpecialCharacters(policyName));
		buff.append(data.close());
		buff.append(row.close());
		// return the results to the calling method
		return buff.toString();
	}

	/**
	 * Builds one list row: a checkbox holding the policy DN, the name linked to its detail page,
	 * the caption and the status. Name and caption are escaped. The status is a bundle message and
	 * is appended as it is.
	 */
	private String getListRow(HttpServletRequest req, String policyName,
			String policyCaption, String policyStatus, String policyPK,
			int listItem) {
		StringBuffer buff = new StringBuffer();

		Tag row = new Tag("row");
		buff.append(row.open());

		Tag action = new Tag("action");
		buff.append(action.open());
		// define the checkbox
		Tag input = new Tag("input");
		input.addAttribute("type", "checkbox");
		// The index must match the one used for the hidden fields on the confirmation page, e.g.
		// the third row gets id_policy_list_2.
		input.addAttribute("name", "id_policy_list_" + stringValueOf(listItem));
		input.addAttribute("value", policyPK);
		buff.append(input.open(true));
		buff.append(action.close());

		// Define the name of the policy
		Tag data = new Tag("data");
		buff.append(data.open());

		Tag anchor = new Tag("a");
		String url = constructLink(req, "id_policy_main", policyPK, stringValueOf(2), "", "", "", "id_policy_main",
				"id_policy_main");
		anchor.addAttribute("href", url);
		buff.append(anchor.open());
		buff.append(TextUtility.escapeSpecialCharacters(policyName));

		// close anchor
		buff.append(anchor.close());
		// close data
		buff.append(data.close());

		// append the policy caption

		buff.append(data.open());
		buff.append(TextUtility.escapeSpecialCharacters(policyCaption));
		buff.append(data.close());

		// append the policy status
		buff.append(data.open());
		buff.append(policyStatus);
		buff.append(data.close());

		buff.append(row.close());
		// return the results to the calling method
		return buff.toString();
	}

	/**
	 * In search context only a Delete button is rendered and abort goes back to the identity
	 * policy search. Elsewhere both Add and Delete are rendered and the abort URL is cleared.
	 */
	private String getButtons(HttpServletRequest req) {
		StringBuffer buff = new StringBuffer();

		if (UIContext.getUIContext(req).equals("search")) {
			String abortURL = "search?category=IdentityPolicy";
			setAbortURL(req, abortURL);
			// define the delete button
			Tag button = new Tag("button");
			buff.append(button.open());

			// url
			Tag url = new Tag("url");
			buff.append(url.open());
			buff.append("id_policy_main?request_type="
					+ stringValueOf(3));
			buff.append(url.close());

			// alt
			Tag alt = new Tag("alt");
			buff.append(alt.open());
			buff.append(getMessage(req, "idpDelete"));
			buff.append(alt.close());

			// image
			Tag image = new Tag("image");
			buff.append(image.open());
			buff.append(Button.BUTTON_DELETE);
			buff.append(image.close());

			// method
			Tag method = new Tag("method");
			buff.append(method.open());
			buff.append("post");
			buff.append(method.close());

			// command
			Tag command = new Tag("command");
			buff.append(command.open());
			buff.append(Button.REMOVE);
			buff.append(command.close());
			buff.append(button.close());
		} else {
			setAbortURL(req, "");

			// define the add button
			// define button
			Tag button = new Tag("button");
			buff.append(button.open());

			// url
			Tag url = new Tag("url");
			buff.append(url.open());
			buff.append("id_policy_main?request_type=" + stringValueOf(1));
			buff.append(url.close());

			// alt
			Tag alt = new Tag("alt");
			buff.append(alt.open());
			buff.append(getMessage(req, "idpAdd"));
			buff.append(alt.close());

			// image
			Tag image = new Tag("image");
			buff.append(image.open());
			buff.append(Button.BUTTON_ADD);
			buff.append(image.close());

			// method
			Tag method = new Tag("method");
			buff.append(method.open());
			buff.append("post");
			buff.append(method.close());

			// command
			Tag command = new Tag("command");
			buff.append(command.open());
			buff.append(Button.ADD);
			buff.append(command.close());
			buff.append(button.close());

			// define the delete button
			buff.append(button.open());

			// url
			buff.append(url.open());
			buff.append("id_policy_main?request_type="
					+ stringValueOf(3));
			buff.append(url.close());

			// alt
			buff.append(alt.open());
			buff.append(getMessage(req, "idpDelete"));
			buff.append(alt.close());

			// image
			buff.append(image.open());
			buff.append(Button.BUTTON_DELETE);
			buff.append(image.close());

			// method
			buff.append(method.open());
			buff.append("post");
			buff.append(method.close());

			// command
			buff.append(command.open());
			buff.append(Button.REMOVE);
			buff.append(command.close());
			buff.append(button.close());
		}
		return buff.toString();
	}

	/**
	 * The Delete button posts request type 14 to carry out the delete. Cancel is offered only
	 * outside search context. In search, quitURL is stored in session instead, pointing back to
	 * id_policy_list.
	 */
	private String getConfirmationButtons(HttpServletRequest req) {
		StringBuffer buff = new StringBuffer();

		// define button
		Tag button = new Tag("button");
		buff.append(button.open());

		// url
		Tag url = new Tag("url");
		buff.append(url.open());
		buff
				.append("id_policy_main?request_type="
						+ stringValueOf(14));
		buff.append(url.close());

		// alt
		Tag alt = new Tag("alt");
		buff.append(alt.open());
		buff.append(getMessage(req, "idpDelete"));
		buff.append(alt.close());

		// image
		Tag image = new Tag("image");
		buff.append(image.open());
		buff.append(Button.BUTTON_DELETE);
		buff.append(image.close());

		// method
		Tag method = new Tag("method");
		buff.append(method.open());
		buff.append("post");
		buff.append(method.close());

		// command
		Tag command = new Tag("command");
		buff.append(command.open());
		buff.append(Button.REMOVE);
		buff.append(command.close());
		buff.append(button.close());

		// define cancel button
		if (!UIContext.getUIContext(req).equals("search")) {
			buff.append(button.open());

			// url
			url = new Tag("url");
			buff.append(url.open());
			// Produces javascript:abort(document.forms['body'],'id_policy_list').
			StringBuffer cancelBuf = new StringBuffer(JS_ABORT);
			cancelBuf.append("id_policy_list");
			cancelBuf.append("')");
			buff.append(cancelBuf.toString());
			buff.append(url.close());

			// alt
			alt = new Tag("alt");
			buff.append(alt.open());
			buff.append("");
			buff.append(alt.close());

			// image
			image = new Tag("image");
			buff.append(image.open());
			buff.append("buttoncancel");
			buff.append(image.close());

			buff.append(button.close());
		} else {
			bindObjectToHttpSession("quitURL", "id_policy_list", req);
		}
		// return the results to the calling method
		return buff.toString();
	}

	public String getFormElement(String label, String name, String value,
			String type) {
		StringBuffer buff = new StringBuffer();
		Tag formElement = new Tag("formElement");
		formElement.addAttribute("label", label);
		buff.append(formElement.open());
		buff.append(getInputField(name, value, type));
		buff.append(formElement.close());
		return buff.toString();
	}

	public String getInputField(String name, String value, String type) {
		StringBuffer buff = new StringBuffer();
		// create the element
		Tag input = new Tag("input");
		// add the input attributes
		input.addAttribute("name", name);
		input.addAttribute("type", type);
		// Fixed width of 50 for every input built here, hidden ones included.
		input.addAttribute("size", "50");
		input.addAttribute("value", value);
		// add the input element to the formelement carrier
		buff.append(input.open(true));
		// return the formelement carrier as a string
		return buff.toString();
	}

	public String stringValueOf(int param) {
		return Integer.toString(param);
	}

	/**
	 * Returns null if the home lookup or create fails, after logging.
	 */
	private IdentityPolicyManager getIdentityPolicyManager(
			HttpServletRequest req) {
		try {
			String homeName = "enroleejb.IdentityPolicyManagerHome";
			// look up the identity policy manager home and create the bean
			IdentityPolicyManagerHome ipmh = (IdentityPolicyManagerHome) EJBFactory
					.getHome(homeName, IdentityPolicyManagerHome.class);
			return ipmh.create();
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"getIdentityPolicyManager", e);
			StandardExceptionParameters.logException(CLASS_NAME,
					"getIdentityPolicyManager", e);
			return null;
		}
	}

	/**
	 * A key in CustomLabels wins over the same key in Labels. When neither bundle has it, the key
	 * itself is returned, e.g. "search". Both bundles are scanned key by key.
	 */
	public String getLabel(HttpServletRequest req, String labelkey) {
		ResourceBundle labels = ResourceBundle.getBundle("CustomLabels",
				getLocale(req));
		String value = null;
		String key = null;
		for (Enumeration bundleKeys = labels.getKeys(); bundleKeys
				.hasMoreElements();) {
			key = (String) bundleKeys.nextElement();
			value = labels.getString(key);
			if (labelkey.equals(key))
				return value;
		}
		labels = ResourceBundle.getBundle("Labels", getLocale(req));
		for (Enumeration bundleKeys = labels.getKeys(); bundleKeys
				.hasMoreElements();) {
			key = (String) bundleKeys.nextElement();
			value = labels.getString(key);
			if (labelkey.equals(key))
				return value;
		}
		return labelkey;
	}

	/**
	 * Looks in Messages first, then tmsMessages. When both miss, the key itself is returned, so
	 * the screen shows the raw key rather than failing.
	 */
	public String getMessage(HttpServletRequest req, String messageKey) {
		Locale locale = getLocale(req);
		ResourceBundle messages = getMessageBundle(locale);
		String message = "";
		try {
			message = messages.getString(messageKey);
		} catch (MissingResourceException mre) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getMessage",
					mre);
			StandardExceptionParameters.logException(CLASS_NAME, "getMessage",
					mre);
			try {
				messages = getErrorMessageBundle(locale);
				message = messages.getString(messageKey);
			} catch (MissingResourceException mre2) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getMessage",
						mre2);
				StandardExceptionParameters.logException(CLASS_NAME,
						"getMessage", mre2);
				return messageKey;
			}
		}
		return message;
	}

	/**
	 * Get error message bundle from file.
	 */
	public ResourceBundle getErrorMessageBundle(Locale locale) {
		ResourceBundle messages = ResourceBundle.getBundle("tmsMessages",
				locale);
		return messages;
	}

	/**
	 * Get message bundle from file.
	 */
	public ResourceBundle getMessageBundle(Locale locale) {
		ResourceBundle messages = ResourceBundle.getBundle("Messages", locale);
		return messages;
	}

	/**
	 * false maps to idpDisabled and true to idpEnabled.
	 */
	public String getBooleanValue(boolean isEnabled, HttpServletRequest req) {
		if (new Boolean(isEnabled).toString().equals("false")) {
			return getMessage(req, "idpDisabled");
		} else {
			return getMessage(req, "idpEnabled");
		}
	}

	// this method clears the identity policy data held in session
	public void clearSession(HttpServletRequest req) {
		bindObjectToHttpSession("sessionIPO", null, req);
		bindObjectToHttpSession("policy.data.erjavascript", "", req);
	}

}// end of IdentityPolicyListServlet
