/*
 * Builds the XML page description for the list of orphaned accounts on one service, which
 * OrphanedAccountListServlet renders to HTML. getListXML first calls getSearchedOrphanAccounts,
 * which either runs a new search through the AccountManager EJB and binds the results object to
 * the session, or reads the requested page from that stored object. It then writes a head with the
 * breadcrumb path from getPathText, a cue, the action buttons, the column headers and one row per
 * account. State set during the search is reused later in getListXML: serviceDN feeds the refresh
 * button and a hidden field, and searchFailure turns a caught search error into a
 * ServletException.
 */
package com.ibm.itim.webclient.service;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.account.AccountManager;
import com.ibm.itim.apps.ejb.account.AccountManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.search.SearchAuthority;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.RefreshButton;
import com.ibm.itim.webclient.util.UIContext;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class OrphanedAccountListScreen extends ListRenderingServlet {
	private ServletContext servletContext;
	private HttpServletRequest req;
	private Vector orphanedAccounts;
	private UserAuthInfo userAuthInfo;
	private int pageNo;
	private SearchAuthority searchAuth;
	/**
	 * Service DN for the listed accounts, taken from the session or the request during the search
	 * and reused when the page is written.
	 */
	private String serviceDN;
	/**
	 * Never null after construction; an empty string means there is no message to pass on.
	 */
	private String errorMessage;
	/**
	 * Set when the search catches a remote, create, naming or application error; getListXML checks
	 * it after the search and fails the page.
	 */
	private Exception searchFailure;

	private static final String ADOPT_ALT = "adoptAlt";

	/**
	 * Sends the form to orphan_detail_servlet with the forward_to_search action; the suspend and
	 * deprovision URLs below send ACCOUNT_SUSPEND_ACTION and ACCOUNT_DEPROVISION_ACTION to
	 * orphan_schedule_servlet.
	 */
	private static final String ADOPT_URL = "javascript:submitInProvisioning(document.forms['body'],'orphan_detail_servlet','forward_to_search')";

	private static final String ADOPT_IMAGE = "buttonadopt";

	private static final String AMPERSAND = "&";
	private static final String COLUMNS = "3";
	private static final String COL_HEADER = "colHeader";
	private static final String DATA_COL = "dataCols";

	// Values for Button Request
	public static final String ACCOUNT_SUSPEND_ACTION = "ACCOUNT_SUSPEND_ACTION";
	public static final String ACCOUNT_RESTORE_ACTION = "ACCOUNT_RESTORE_ACTION";
	public static final String ACCOUNT_DEPROVISION_ACTION = "ACCOUNT_DEPROVISION_ACTION";

	// Buttons on screen
	private static final String DEPROVISION_ALT = "deprovisionAlt";
	private static final String DEPROVISION_IMAGE = "buttondeprovision";
	private static final String DEPROVISION_URL = "javascript:submitInProvisioning(document.forms['body'],'orphan_schedule_servlet','ACCOUNT_DEPROVISION_ACTION')";
	private static final String SUSPEND_ALT = "suspendAlt";
	private static final String SUSPEND_IMAGE = "buttonsuspend";
	private static final String SUSPEND_URL = "javascript:submitInProvisioning(document.forms['body'],'orphan_schedule_servlet','ACCOUNT_SUSPEND_ACTION')";
	private static final String RESTORE_ALT = "restoreAlt";
	private static final String RESTORE_IMAGE = "buttonrestore";
	private static final String RESTORE_URL = "javascript:submitInProvisioning(document.forms['body'],'orphan_schedule_servlet','ACCOUNT_RESTORE_ACTION')";

	public static final String USERID_LABEL = "userID";

	private static final String LIST_ORPHAN_KEY = "listOrphanKey";

	public static final String NAME = "name";

	private static final String NO_LIST_CUE = "noOrphanListCue";

	public static final String ORPHAN_KEY = "orphanManagement";

	private static final String ORPHAN_LIST_CUE = "orphanListCue";

	private static final String SERVICE_KEY = "serviceManagement";

	/**
	 * Name of both the request parameter read as a fallback for the service DN and the hidden form
	 * field that carries it back.
	 */
	private static final String SERVICE_DN = "service_dn";

	/**
	 * Prefix for each row's detail link; getListXML completes it with the servlet name, the
	 * escaped user ID and the escaped account DN.
	 */
	private static final String SUBMIT_ORPHAN = "javascript:submitOrphanAccount(document.forms['body'],'";

	private static final String SUBMIT_PROV = "javascript:submitInProvisioning(document.forms['body'],'";

	private static final String XML_AMPERSAND = "&amp;";

	public static final String SERVICE_SESSION_NAME = "service_session_name";

	public static final String UNNAMED_SERVICE = "Un-named Service";
	protected static final String ACCOUNT_DN = "account_dn";
	protected static final String USER_ID = "user_id";

	/**
	 * Needs an existing session: getSession(false) is used without a null check before the
	 * sortDestination attribute is set.
	 */
	public OrphanedAccountListScreen(ServletContext servletContext,
			HttpServletRequest req, UserAuthInfo userAuthInfo, String err_msg) {
		this.servletContext = servletContext;
		this.req = req;
		this.userAuthInfo = userAuthInfo;
		HttpSession session = req.getSession(false);
		session.setAttribute("sortDestination", "orphan_list_servlet");
		// A null message becomes an empty string, so the equals and length test in getListXML can
		// run without a null check.
		if (err_msg == null) {
			errorMessage = "";
		} else {
			errorMessage = err_msg;
		}
	}

	public String getListXML() throws ServletException,
			EnroleAuthorizationException {
		String methodName = "getListXML";
		try {
			// The search must run first, because serviceDN and searchFailure are set as side
			// effects of it.
			orphanedAccounts = getSearchedOrphanAccounts();
		} catch (OrphanedAccountException e) {
			traceException(methodName, e, null);
			throw new ServletException(e.getMessage());
		}
		// The search method logs its checked errors and returns normally, so this check is what
		// keeps a failed search from showing as an empty list.
		if (searchFailure != null) {
			throw new ServletException(searchFailure.getMessage());
		}
		I18NMessage messages = new I18NMessage(getLocale(req), "Messages");
		I18NMessage labels = new I18NMessage(getLocale(req), "Labels");

		StringBuffer sb = new StringBuffer("");
		Tag page = new Tag("page");
		sb.append(page.open());
		Tag head = new Tag("head");
		sb.append(head.open());

		String pathText = getPathText(req);
		String finalPath = labels.getMessage(LIST_ORPHAN_KEY);

		traceText(methodName, "pathText: " + pathText + "\n" + "finalPath: "
				+ finalPath);

		Tag pathInfo = new Tag("pathInfo");
		pathInfo
				.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());
		Tag pathTag = new Tag("path", pathText);
		sb.append(pathTag.toString());
		Tag pathFinalTag = new Tag("finalPath", finalPath);
		sb.append(pathFinalTag.toString());
		sb.append(pathInfo.close());
		sb.append(head.close());

		Tag body = new Tag("body");
		sb.append(body.open());

		Tag cue = new Tag("cue", messages.getMessage(ORPHAN_LIST_CUE));
		// The cue switches to the no-list message both when the result is null and when it is
		// empty.
		if (orphanedAccounts == null || orphanedAccounts.isEmpty()) {
			cue = new Tag("cue", messages.getMessage(NO_LIST_CUE));
		}
		sb.append(cue.toString());
		sb.append(HelpUtil.constructHelpIcon(servletContext, req,
				"PROVISIONING_SERVICES_MODIFY_SUBMENU_ORPHANACCOUNT_LIST"));

		Tag list = new Tag("list");
		list.addAttribute(DATA_COL, COLUMNS);
		list.addAttribute("actionCols", "1");
		sb.append(list.open());

		Tag header = new Tag("listHeader");
		sb.append(header.open());

		String adopt_alt = labels.getMessage(ADOPT_ALT);
		String deProvision_alt = labels.getMessage(DEPROVISION_ALT);
		String suspend_alt = labels.getMessage(SUSPEND_ALT);
		// Adopt, suspend, deprovision and refresh are only offered when there is at least one
		// account to act on; the refresh button carries serviceDN so the reloaded list stays on
		// the same service.
		if (orphanedAccounts != null && !orphanedAccounts.isEmpty()) {
			Button adoptButton = new Button(ADOPT_URL,
					adopt_alt, ADOPT_IMAGE);
			sb.append(adoptButton.toString());

			Button suspendButton = new Button(SUSPEND_URL,
					suspend_alt, SUSPEND_IMAGE);
			sb.append(suspendButton.toString());

			Button deProvisionButton = new Button(DEPROVISION_URL,
					deProvision_alt, DEPROVISION_IMAGE);
			sb.append(deProvisionButton.toString());

			String context = UIContext.getUIContext(req);
			RefreshButton refresh = new RefreshButton(getLocale(req), context,
					"orphan_list_servlet", serviceDN);
			sb.append(refresh.toString());
		}

		// The header with no text lines up with the checkbox action cell at the start of each row;
		// the other two line up with the user ID and status cells.
		Tag colHeader1 = new Tag(COL_HEADER);
		sb.append(colHeader1.toString());

		String userIDLabel = labels.getMessage(USERID_LABEL);
		Tag colHeader2 = new Tag(COL_HEADER, userIDLabel);
		colHeader2.addAttribute("name", "eruid");
		sb.append(colHeader2.toString());

		String statusLabel = labels.getMessage("status");
		Tag colHeader3 = new Tag(COL_HEADER, statusLabel);
		colHeader3.addAttribute("name", "eraccountstatus");
		sb.append(colHeader3.toString());

		sb.append(header.close());

		// A page number below 1 means no page was asked for, the same case that starts a new
		// search, so stale checkbox selections under "delete" are dropped and the page is shown as
		// page 1.
		int currentPage = SearchUtility.getRequestedPageNo(req);
		if (currentPage < 1) {
			MultiSelectUtility.removeFromSession(req, "delete");
			currentPage = 1;
		}

		if (orphanedAccounts != null && !orphanedAccounts.isEmpty()) {
			Tag listBody = new Tag("listBody");
			sb.append(listBody.open());
			// Only a message longer than one character is passed on as the hidden "message" field;
			// an empty or one-character text is left out.
			if (!errorMessage.equals("") && errorMessage.length() > 1) {
				Input hiddenField = new Input("hidden", "message", errorMessage);
				sb.append(hiddenField.toString());
			}
			Tag pageNo = new Tag("input");
			pageNo.addAttribute("type", "hidden");
			pageNo.addAttribute("name", "multiSelectPageNo");
			pageNo.addAttribute("value", Integer.toString(currentPage));
			sb.append(pageNo.toString());
			// The user_id and account_dn hidden fields are written with no value; only the service
			// DN field gets one here.
			Tag uid_JS = new Tag("input");
			uid_JS.addAttribute("type", "hidden");
			uid_JS.addAttribute("name", USER_ID);
			sb.append(uid_JS.close());

			Tag accountDN_JS = new Tag("input");
			accountDN_JS.addAttribute("type", "hidden");
			accountDN_JS.addAttribute("name", "account_dn");
			sb.append(accountDN_JS.close());

			Tag serviceDN_JS = new Tag("input");
			serviceDN_JS.addAttribute("type", "hidden");
			serviceDN_JS.addAttribute("name", SERVICE_DN);
			serviceDN_JS.addAttribute("value", serviceDN);
			sb.append(serviceDN_JS.close());

			// Selections stored in the session for this page are copied into a collection so each
			// row can test its DN. For example, if the page-2 selection holds a DN, the row with
			// that DN on page 2 is drawn already checked.
			String[] currentPageSelectionArray = MultiSelectUtility
					.getCurrentPageSelection(req, "delete", currentPage);
			Collection currentPageSelection = new Vector();
			if (currentPageSelectionArray != null) {
				for (int i = 0; i < currentPageSelectionArray.length; i++) {
					currentPageSelection.add(currentPageSelectionArray[i]);
				}
			}

			int size = orphanedAccounts.size();
			for (int i = 0; i < size; i++) {
				Account accountValueObject = (Account) orphanedAccounts
						.elementAt(i);

				// The user ID is escaped for the markup; the DN is used as the checkbox value and
				// the selection key exactly as returned.
				String uid = TextUtility.escapeSpecialCharacters(accountValueObject.getUserId());
				String accDN = accountValueObject.getDistinguishedName().getAsString();
				int status = accountValueObject.getStatus();

				Tag row = new Tag("row");
				sb.append(row.open());

				Tag action = new Tag("action");
				sb.append(action.open());
				Tag input = new Tag("input");
				input.addAttribute("type", "checkbox");
				input.addAttribute("name", "delete");
				input.addAttribute("value", accDN);
				if (currentPageSelection.contains(accDN)) {
					input.addAttribute("checked", "true");
				}
				sb.append(input.open(true));
				sb.append(action.close());

				Tag column1 = new Tag("data");
				sb.append(column1.open());
				Tag link = new Tag("a", uid);
				String orphan_details_url = SUBMIT_ORPHAN + "orphan_detail_servlet','" + escapeJavaScript(uid)
				        + "','" + escapeJavaScript(accDN)
				        + "')";
				link.addAttribute("href", orphan_details_url);
				sb.append(link.toString());
				sb.append(column1.close());
				
				String activeLabel = labels.getMessage("active");
				Tag column2 = new Tag("data", activeLabel);
				// Status 1 is shown as inactive; any other status value is shown as active.
				if (status == 1){
					String inactiveLabel = labels.getMessage("inactive");
					column2.setValue(inactiveLabel);
				}
				sb.append(column2.toString());
				sb.append(row.close());

			}
			// Carries the localized "no checkbox checked" text in a hidden field inside the list
			// body.
			Tag checkBoxMsg = new Tag("input");
			checkBoxMsg.addAttribute("type", "hidden");
			checkBoxMsg.addAttribute("name", "checkboxMessage");
			checkBoxMsg.addAttribute("value", messages.getMessage("noCheckboxChecked"));
			sb.append(checkBoxMsg.close());
			sb.append(listBody.close());

			// Page links are added after the list body and only when SearchUtility returns some.
			String pageLinks = getPageLinks(req, "orphan_list_servlet");
			if (pageLinks != null) {
				sb.append(pageLinks);
			}
		}
		sb.append(list.close());
		sb.append(body.close());
		sb.append(page.close());

		return sb.toString();
	}

	/**
	 * Runs a new search when no page is requested and the request is not a re-sort; otherwise it
	 * reads the asked-for page from the search results kept in the session. On remote, create,
	 * naming or application errors it logs them and records the failure so the page reports an
	 * error instead of an empty list.
	 */
	private Vector getSearchedOrphanAccounts()
			throws OrphanedAccountException,
			EnroleAuthorizationException {

		// Starts empty so a caught search error still yields an empty Vector instead of null.
		Collection orphanedAccountValueObjects = new Vector();
		HttpSession session = req.getSession(false);
		int pageNo = SearchUtility.getRequestedPageNo(req);
		String resort = (String) req.getAttribute("resorted");
		AccountManager accountManager = null;

		// Records this servlet in the session as the path that an adoption started from here was
		// called from.
		session.setAttribute("adoption_call_path", "orphan_list_servlet");

		try {
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) session.getAttribute("subject");

			// The session value wins; the request parameter is used only when the session holds no
			// service DN.
			serviceDN = (String) session.getAttribute("service_session_dn");
			if (serviceDN == null) {
				serviceDN = req.getParameter(SERVICE_DN);
			}

			if ((pageNo < 1) && (resort == null || !resort.equals("true"))) {
				// new search
				setSearchParams();

				// The stateful account manager bean is created per new search and removed in the
				// finally block.
				AccountManagerHome accountManagerHome = (AccountManagerHome) EJBFactory
				.getHome("enroleejb.AccountManagerHome", AccountManagerHome.class);

				accountManager = accountManagerHome.create();

				DistinguishedName serviceDn = new DistinguishedName(serviceDN);

				// The filter is read from the session attribute orphan_search_filter; the search
				// also receives the signed token from the session subject and the request locale.
				String filter = (String) session.getAttribute("orphan_search_filter");

				DistinguishedName requestorDN = new DistinguishedName(userAuthInfo.getUserDN());

				orphanedAccountValueObjects = accountManager
						.searchOrphanAccountsByFilter(getSignedToken(subject),
								serviceDn, filter, LocaleUtil.getLocale(req));

				// An existing results object in the session is reused and loaded with the new
				// results; only page 1 is returned, and the object is bound to the session so
				// later page requests read from it.
				SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
				if (resultsMO == null) {
					resultsMO = new SearchResultsMO(platform, subject);
				}
				resultsMO.setSearchResults(orphanedAccountValueObjects);
				orphanedAccountValueObjects = resultsMO.getPage(1);
				SearchUtility.bindToSession(req, resultsMO);
				// A non-null status key from the results object is put on the request as its
				// "message" attribute.
				String statusKey = resultsMO.getSearchResultsStatus().getStatusKey();
				if (statusKey != null)
					req.setAttribute("message", statusKey);
			} else {
				DistinguishedName requestorDN = new DistinguishedName(userAuthInfo.getUserDN());
				// This branch relies on a results object bound by an earlier new search; the
				// requested page or re-sort is served from it without querying again.
				SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
				orphanedAccountValueObjects = resultsMO.getPage(pageNo);
			}
		} catch (RemoteException re) {
			SystemLog.getInstance().logError(this, re.getMessage(), re);
			searchFailure = re;
		} catch (CreateException ce) {
			SystemLog.getInstance().logError(this, ce.getMessage(), ce);
			searchFailure = ce;
		} catch (NamingException ne) {
			SystemLog.getInstance().logError(this, ne.getMessage(), ne);
			searchFailure = ne;
		} catch (ApplicationException ape) {
			SystemLog.getInstance().logError(this, ape.getMessage(), ape);
			searchFailure = ape;
		} finally {
			// Errors while removing the bean are ignored so they cannot hide the search result or
			// the original failure.
			if (accountManager != null)
				try {
					accountManager.remove();
				} catch (Exception e) {
				}
		}
		// The returned Vector is always a new one, built from whichever collection the search or
		// the page lookup produced.
		return new Vector(orphanedAccountValueObjects);
	}

	/**
	 * Stores a SearchRequest for the Account category, sorted on eruid, in the session as
	 * "searchRequest"; the category is put on the request before the factory is given that same
	 * request.
	 */
	public void setSearchParams() {

		HttpSession session = req.getSession(false);
		req.setAttribute("category", "Account");

		SearchRequestFactory factory = new SearchRequestFactory();
		SearchRequest searchRequest = factory.create(req);
		searchRequest.setSortAttribute("eruid");
		session.setAttribute("searchRequest", searchRequest);
	}

	/**
	 * Passes the page count held for this request to SearchUtility to build links back to the
	 * given servlet URL.
	 */
	private String getPageLinks(HttpServletRequest req, String url) {
		return SearchUtility.getPageLinks(req, SearchUtility.getPageCount(req),
				url);
	}

	/**
	 * Builds the breadcrumb text. The unit name comes from the "name" parameter, falling back to
	 * the session, and the service name defaults to "Un-named Service". In the provisioning
	 * context a selected business unit name takes precedence over the unit name. Any other context
	 * gets only the path base and the service name.
	 */
	public static String getPathText(HttpServletRequest req)
			throws ServletException {
		I18NMessage labels = new I18NMessage(LocaleUtil.getLocale(req),
				"Labels");
		HttpSession session = req.getSession(false);

		String unitName = req.getParameter(NAME);
		if (unitName == null || unitName.equalsIgnoreCase("")) {
			unitName = (String) session.getAttribute(NAME);
		}

		String serviceName = (String) session
				.getAttribute(SERVICE_SESSION_NAME);
		if (serviceName == null || serviceName.equalsIgnoreCase("")) {
			serviceName = "Un-named Service";
		}

		labels.getMessage(ORPHAN_KEY);
		String context = UIContext.getUIContext(req);
		String pathText = "";
		if (context.equalsIgnoreCase("provisioning")) {
			String buName = NavigationHelper
					.getSelectedBusinessUnitName(req);
			if (buName == null || buName.equals("")) {
				pathText = Path.getPath(labels, UIContext.getPathBase(req),
						unitName, serviceName);
			} else {
				pathText = Path.getPath(labels, UIContext.getPathBase(req),
						buName, serviceName);
			}
		} else {
			pathText = Path.getPath(labels, UIContext.getPathBase(req),
					serviceName);
		}
		return pathText;
	}

	private static String escapeJavaScript(String value) {
		if (value == null) {
			return "";
		}
		StringBuffer out = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || " ,.=_-@".indexOf(c) >= 0) {
				out.append(c);
			} else {
				String hex = Integer.toHexString(c);
				out.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					out.append('0');
				}
				out.append(hex);
			}
		}
		return out.toString();
	}

	/**
	 * Reads the authentication object from the JAAS subject; an ApplicationException passes to the
	 * search, which records it as searchFailure.
	 */
	private AuthenticationObject getSignedToken(Subject subject)
			throws ApplicationException {
		AuthenticationObject signedToken = AuthenticationObjectExtractor
				.getAuthenticationObject(subject);
		return signedToken;
	}
}
