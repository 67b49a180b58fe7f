package com.ibm.itim.webclient.policy;

import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.policy.PasswordPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Password policy list screen.
 */

public class PasswordPolicyListServlet extends ListRenderingServlet
{

	/** Class name used for trace and logging purposes. */
	private static final String CLASS_NAME = PasswordPolicyListServlet.class.getName();

	/** The logger instance to handle trace logs. */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

	/** The logger instance to handle message logs. */
	private static final SystemLog messageLogger = SystemLog.getInstance();

	/** Password policy add URL */
	private static final String PASSWORD_POLICY_ADD_URL = "javascript:submitInProvisioning(document.forms['body'],'password_policy_add','add')";
	/** Password policy modify URL. */
	private static final String PASSWORD_POLICY_MODIFY_URL = "javascript:submitLinkModify('password_policy_modify','";
	/** Password policy delete URL. */
	private static final String PASSWORD_POLICY_DELETE_URL = "javascript:submitInProvisioning(document.forms['body'],'password_policy_delete','delete')";
	/** Password policy add button. */
	private static final String ADD_IMAGE = "buttonadd";
	/** Password policy delete button. */
	private static final String DELETE_IMAGE = "buttondelete";
	/** Abort button in search. */
	private static final String ABORT_IMAGE = "buttonabort";
	/** Key for pathName attribute. */
	private static final String PATH_NAME = "pathName";
	/**Action for add button */	
	private static final String ACTION_ADD = "add";
	/** Action for modify url. */
	private static final String ACTION_MODIFY = "modify";
	/** Action for delete button */
	private static final String ACTION_DELETE = "delete";
	private static final String PASSWORD_POLICY = "passwordpolicy";
	/** The modify DN key. */
	private static final String MODIFY_DN = "modify_dn";
	/** Key marking that the request comes from the list. */
	private static final String FROM_LIST = "from_list";

	/** Value for the from-list key. */
	private static final String YES = "y";

	/** Name of the policy checkbox. */
	private static final String POLICY_CB = "policyCB";

	private static final String ORG_DN = "org_dn";

	private static final String TARGET_DN = "target_dn";

	/** Label key for password policy name. */
	final static String PASSWORD_POLICY_NAME = "passwordpolicyname";

	/** Label key for password policy caption. */
	final static String PASSWORD_POLICY_CAPT = "polcapt";

	/** Label key for password policy enabled status. */
	final static String PASSWORD_POLICY_ENABLED = "polenabled";

	/** Delete map. */
	final static String DELETE_MAP = "deleteMap";
	final static String PASSWORD_POLICY_oDN = "pwd_pol_oDN";

	/** Password policy enabled. */
	private static final String ENABLED = "idpEnabled";

	/** Password policy disabled. */
	private static final String DISABLED = "idpDisabled";

	/** Message ID used for displaying error messages. */
	private static final String MESSAGE_ID = "messageId";

	/** Property key for password policy list. */
	private static final String PASSWORD_POLICY_LIST = "passwordPolicyList";

	/** Property key for password policy list cue. */
	private static final String PASSWORD_POLICY_LIST_CUE = "passwordPolicyListCue";

	/** Property key for password policy list search cue. */
	private static final String PASSWORD_POLICY_LIST_SEARCH_CUE = "passwordPolicyListSearchCue";

	/** Property key for password policy add alt text. */
	private static final String PASSWORD_POLICY_ADD_ALT = "passwordPolicyAddAlt";

	/** Property key for password policy delete alt text. */
	private static final String PASSWORD_POLICY_DELETE_ALT = "passwordPolicyDeleteAlt";

	/** Property key for no password policy exist message. */
	private static final String NO_PASSWORD_POLICY_EXIST = "nopasswordpolicyexist";

	/** Path resource key for password policy add screens. */
	public static final String PASSWORD_POLICY_PATH = "pwdPolicyPath";

	/** Key for search path. */
	private static final String SEARCH_PATH = "search";

	/** Attributes to be retrieved during password policy search */
	private static final String[] RETURN_ATTRS = {
		"erpolicyitemname",
		"erlabel",
		"erenabled"
	};

	/**
	 * Get the list of policies and output the HTML.
	 * This implements HttpServlet service().
	 * @param req an HttpServletRequest object
	 * @param res an HttpServletResponse object
	 * @exception javax.servlet.ServletException Error forwarding request
	 * @exception java.io.IOException Error on output stream.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws
		ServletException, IOException
	{

		// Set the UTF-8 content type first, before anything is written or forwarded, so every
		// branch uses the same encoding.
		setUTF8ContentType(res);

		// Passing false means no new session is created. A null session means the user's session
		// has timed out, so the request goes back to the logon page with the timeout message.
		HttpSession session = req.getSession(false);
		if (session == null) {
			Locale locale = getLocale(req);
			I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
			String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message",message);
			getServletContext().getRequestDispatcher("/logon").forward(req, res);
			return;
		}
		else {
			try {
				UserAuthInfo userAuthInfo = getUserAuthInfo(req);
				// Store the checkboxes posted from the page just left before the list is rebuilt,
				// so selections survive moves between pages.
				MultiSelectUtility.addCurrentPageSelection(req, POLICY_CB);

				//create the XML for the list.
				String xmlList = this.createPasswordPolicyListScreen(req, res, userAuthInfo);

				Map transformParameters = new HashMap();
				transformParameters.put(TARGET_DN, "");
				// Records this list's action name so that a sort request comes back to the
				// password policy list.
				session.setAttribute("sortDestination", "password_policy_list");

				// The target DN parameter is passed as an empty string because the list is not
				// tied to a single target entry.
				toHtml(xmlList, transformParameters, req, res);
			} catch (AppProcessingException ape) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", ape);
				messageLogger.logError(CLASS_NAME, "service", ape.getErrorCode(), ape.getTokens());
				displayErrorMessage(req, ape.getMessage());
			}
		}
	}

	/**
	 * Generate the list screen.
	 * 
	 * @param 	req							Access data passed in the client request.
	 * @param 	res							To send the response to the client.
	 * @param 	userAuthInfo				The user's authentication information
	 * @return 	String 						Returned XML string for the Password Policy
	 * @throws 	ServletException			ServletException from an unidentified exception
	 * @throws 	AppProcessingException 		Error retrieving data or organization names
	 */
	private String createPasswordPolicyListScreen(HttpServletRequest req, HttpServletResponse res,
		UserAuthInfo userAuthInfo) throws ServletException, AppProcessingException
	{

		String uiContext = UIContext.getUIContext(req);
		I18NMessage labels = getLabelsBundle(req);
		I18NMessage messages = getMessagesBundle(req);
		HttpSession session = req.getSession(false);
		String message = "";
		String label = "";
		StringBuffer xml = new StringBuffer("");

		Tag page = new Tag("page");
		page.addAttribute("name", PASSWORD_POLICY_LIST);
		xml.append(page.open());

		//  Create the head element
		Tag head = new Tag("head");
		xml.append(head.open());

		String pathName = "";
		String buName = NavigationHelper.getSelectedBusinessUnitName(req);
		// A selected business unit takes precedence over the organization when the breadcrumb path
		// is built.
		if (buName == null || buName.length() == 0) {
			pathName = NavigationHelper.getSelectedOrganizationName(req);
		} else {
			pathName = buName;
		}

		// With neither a business unit nor an organization selected, the name saved by the
		// previous request is used. It is then stored again below.
		if (pathName == null || pathName.equals(""))
		{
			pathName = (String) session.getAttribute(PATH_NAME);
		}

		SessionBinder.setAttribute(session, PATH_NAME, pathName);

		String pathText = "";
		// The provisioning path is built from the UI path base. Any other context shows the search
		// path instead.
		if (uiContext.equals("provisioning"))
			pathText = Path.getPath(labels, UIContext.getPathBase(req), pathName, messages.getMessage(PASSWORD_POLICY_PATH));
		else
			pathText = Path.getPath(labels, pathName, labels.getMessage(SEARCH_PATH));

		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfo.open());
		Tag tag = new Tag("path", pathText);
		xml.append(tag.toString());
		message = messages.getMessage(PASSWORD_POLICY_LIST);
		tag = new Tag("finalPath", message);
		xml.append(tag.toString());
		xml.append(pathInfo.close());

		xml.append(head.close());
		// Get the password policies as a Collection
		Collection passwordPolicyList = getPasswordPolicies(req, userAuthInfo);
		// Create the body element
		Tag body = new Tag("body");
		xml.append(body.open());

		/*
		 * Determine the cue text. It depends on whether the list is being displayed
		 * as search results or from the provisioning view. If no password policies
		 * exist, an appropriate message is set as the cue.
		 */
		if (passwordPolicyList.isEmpty())
		{
			message = messages.getMessage(NO_PASSWORD_POLICY_EXIST);
		}
		else if (uiContext.equalsIgnoreCase("search"))
		{
			message = messages.getMessage(PASSWORD_POLICY_LIST_SEARCH_CUE);
		}
		else
		{
			message = messages.getMessage(PASSWORD_POLICY_LIST_CUE);
		}
		tag = new Tag("cue", message);
		xml.append(tag.toString());

		String helpTopic = "PROVISIONING_PASSWD_LIST";
		if (uiContext.equalsIgnoreCase("search"))
			helpTopic = "SEARCH_RESULTS_PASSWDPOLICY";
		xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(),req,helpTopic));

		Tag list = new Tag("list");
		// four data columns: checkbox header, name, caption and status
		list.addAttribute("dataCols", "4");
		list.addAttribute("actionCols", "1");
		xml.append(list.open());

		// list header                
		Tag listHeader = new Tag("listHeader");
		if (uiContext.equals("provisioning"))
		{
			// The provisioning view has no search to go back to, so the abort button is
			// suppressed.
			listHeader.addAttribute("noAbort", "true");
		}
		xml.append(listHeader.open());

		// set the abort URL back to the search criteria, if we are in search UI
		if (uiContext.equals("search"))
		{
			// Builds "search?category=PasswordPolicy", which returns the user to the password
			// policy search criteria.
			StringBuffer abortURL = new StringBuffer(SEARCH_PATH);
			abortURL.append("?");
			abortURL.append("category");
			abortURL.append("=");
			// Category will be PasswordPolicy
			abortURL.append("PasswordPolicy");

			setAbortURL(req, abortURL.toString()); // ITIM abort
		}
		else
		{
			// Only displays ADD icon when it is under Provisioning UI
			Tag buttonAdd = new Tag("button");
			xml.append(buttonAdd.open());

			tag = new Tag("url", PASSWORD_POLICY_ADD_URL);
			xml.append(tag.toString());

			message = messages.getMessage(PASSWORD_POLICY_ADD_ALT);
			tag = new Tag("alt", message);
			xml.append(tag.toString());

			// Get the "add" image name
			tag = new Tag("image", ADD_IMAGE);
			xml.append(tag.toString());

			tag = new Tag("command", ACTION_ADD);
			xml.append(tag.toString());

			xml.append(buttonAdd.close());
		}
		// The delete button and the row inputs are produced only when there is at least one policy
		// to act on.
		if (!passwordPolicyList.isEmpty())
		{
			// the password delete button
			Tag buttonDel = new Tag("button");
			xml.append(buttonDel.open());

			tag = new Tag("url", PASSWORD_POLICY_DELETE_URL);
			xml.append(tag.toString());

			message = messages.getMessage(PASSWORD_POLICY_DELETE_ALT);
			tag = new Tag("alt", message);
			xml.append(tag.toString());

			// Get the "delete" image name
			tag = new Tag("image", DELETE_IMAGE);
			xml.append(tag.toString());

			tag = new Tag("command", ACTION_DELETE);
			xml.append(tag.toString());

			xml.append(buttonDel.close());

			// column headers
			tag = new Tag("colHeader");
			// An empty column header sits above the checkbox column, so the header count matches
			// the four data columns.
			xml.append(tag.toString());

			label = labels.getMessage(PASSWORD_POLICY_NAME);
			tag = new Tag("colHeader", label);
			tag.addAttribute("name",
				"erpolicyitemname");
			xml.append(tag.toString());

			// policy caption column header
			label = labels.getMessage(PASSWORD_POLICY_CAPT);
			tag = new Tag("colHeader", label);
			tag.addAttribute("name",
				"erlabel");
			xml.append(tag.toString());

			label = labels.getMessage(PASSWORD_POLICY_ENABLED);
			tag = new Tag("colHeader", label);
			tag.addAttribute("name",
				"erenabled");
			xml.append(tag.toString());

			xml.append(listHeader.close());

			// list body             
			Tag listBody = new Tag("listBody");
			xml.append(listBody.open());

			// The same below-1 rule as in getPasswordPolicies applies here. Selections are cleared
			// and the page is treated as page 1.
			int currentPage = SearchUtility.getRequestedPageNo(req);
			if (currentPage < 1)
			{
				MultiSelectUtility.removeFromSession(req, POLICY_CB);
				currentPage = 1;
			}

			tag = new Tag("input");
			tag.addAttribute("type", "hidden");
			tag.addAttribute("name", "multiSelectPageNo");
			// The page number is posted back so the next request can file this page's checkbox
			// selections under the right page.
			tag.addAttribute("value", Integer.toString(currentPage));
			xml.append(tag.toString());

			// hidden error message looked up from the messageId parameter
			String errorMsg = "";
			Locale locale = getLocale(req);
			String messageId = req.getParameter(MESSAGE_ID);
			// Without a messageId parameter the hidden message field stays empty.
			if (messageId != null)
			{
				errorMsg = I18NMessage.getMessage(locale, "tmsMessages",
					messageId, null);
			}

			Input errorMsgHidden = new Input("hidden",
				"message", errorMsg);
			xml.append(errorMsgHidden.toString());

			tag = new Tag("input");
			tag.addAttribute("type", "hidden");
			tag.addAttribute("name", MODIFY_DN);
			xml.append(tag.close());

			Tag checkBoxMsg = new Tag("input");
			checkBoxMsg.addAttribute("type", "hidden");
			checkBoxMsg.addAttribute("name",
				"checkboxMessage");
			checkBoxMsg.addAttribute("value", messages.getMessage("noCheckboxChecked"));
			xml.append(checkBoxMsg.close());

			tag = new Tag("input");
			tag.addAttribute("type", "hidden");
			tag.addAttribute("name", FROM_LIST);
			tag.addAttribute("value", YES);
			xml.append(tag.close());

			Map deleteMap = null;
			// The delete map comes from the session, so it keeps the DN-to-name entries of pages
			// already viewed as well as those of this page.
			deleteMap = (HashMap) session.getAttribute(DELETE_MAP);
			if (deleteMap == null)
			{
				deleteMap = new HashMap();
			}
			// current page selection from the checkbox --start--
			String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req, POLICY_CB, currentPage);
			Collection currentPageSelection = new Vector();

			if (currentPageSelectionArray != null)
			{
				for (int i = 0; i < currentPageSelectionArray.length; i++)
				{
					currentPageSelection.add(currentPageSelectionArray[i]);
				}
			} // current page selection from the checkbox --end--

			Iterator iterator = passwordPolicyList.iterator();
			while (iterator.hasNext())
			{
				PasswordPolicy passwordPolicy = (PasswordPolicy) iterator.next();
				String policyDN = passwordPolicy.getDistinguishedName().toString();
				String policyName = passwordPolicy.getName();
				// row start
				Tag row = new Tag("row");
				xml.append(row.open());
				// checkbox
				tag = new Tag("input");
				tag.addAttribute("type",
					"checkbox");
				tag.addAttribute("name", POLICY_CB);
				tag.addAttribute("value", policyDN);

				// A row is pre-checked only if its DN was selected on this same page earlier.
				if (currentPageSelection.contains(policyDN))
				{
					tag.addAttribute("checked", "true");
				}

				Tag action = new Tag("action", tag);
				xml.append(action.toString());

				// Password policy name (modify url) - begin
				Tag cell2 = new Tag("data");
				// Policy names are escaped before they go into the XML, since they may contain
				// markup characters.
				Tag anchor = new Tag("a", TextUtility.escapeSpecialCharacters(policyName));
				// Builds, for example,
				// javascript:submitLinkModify('password_policy_modify','<policy DN>','modify').
				StringBuffer url = new StringBuffer(PASSWORD_POLICY_MODIFY_URL);
				url.append(policyDN);
				url.append("',");
				url.append("'");
				url.append(ACTION_MODIFY);
				url.append("')");
				anchor.addAttribute("href", url.toString());

				cell2.setValue(anchor);
				xml.append(cell2.toString());
				// Password policy name (modify url) - end

				//Password policy capt - start
				Tag cell3 = new Tag("data", TextUtility.escapeSpecialCharacters(passwordPolicy.getCaption()));
				xml.append(cell3.toString());
				//Password policy capt - end

				// policy status column
				boolean enabled = passwordPolicy.isEnabled();
				if (enabled)
				{
					message = messages.getMessage(ENABLED);
				}
				else
				{
					message = messages.getMessage(DISABLED);
				}
				Tag cell4 = new Tag("data", message);
				xml.append(cell4.toString());

				xml.append(row.close());
				// Keyed by DN, so a policy seen again on a revisited page replaces its entry
				// instead of adding a second one.
				deleteMap.put(policyDN, policyName);
			}
			// Set in case the delete button is pressed
			SessionBinder.setAttribute(session, DELETE_MAP, deleteMap);

			xml.append(listBody.close());
			try
			{

				// Page links are appended after the list body. Any failure here ends the whole
				// screen with an AppProcessingException.
				String pgLinkXML = SearchUtility.getPageLinks(req, SearchUtility.getPageCount(req),
					"password_policy_list");
				xml.append(pgLinkXML);

			}
			catch (Exception e)
			{
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createPasswordPolicyListScreen", e);
				StandardExceptionParameters.logException(CLASS_NAME, "createPasswordPolicyListScreen", e);
				throw new AppProcessingException(e.getMessage());
			}
		}
		else
		{
			// column headers (if passwordPolicyList is empty)
			tag = new Tag("colHeader");
			xml.append(tag.toString());

			label = labels.getMessage(PASSWORD_POLICY_NAME);
			tag = new Tag("colHeader", label);
			tag.addAttribute("name",
				"erpolicyitemname");
			xml.append(tag.toString());

			//header for policy capt added			
			label = labels.getMessage(PASSWORD_POLICY_CAPT);
			tag = new Tag("colHeader", label);
			tag.addAttribute("name",
				"erlabel");
			xml.append(tag.toString());

			label = labels.getMessage(PASSWORD_POLICY_ENABLED);
			tag = new Tag("colHeader", label);
			tag.addAttribute("name",
				"erenabled");
			xml.append(tag.toString());
			xml.append(listHeader.close());
			// list body             
			Tag listBody = new Tag("listBody");

			new Tag("input");

			xml.append(listBody.open());
			// hidden error message looked up from the messageId parameter
			String errorMsg = "";
			Locale locale = getLocale(req);
			String messageId = req.getParameter(MESSAGE_ID);
			if (messageId != null)
			{
				errorMsg = I18NMessage.getMessage(locale, "tmsMessages",
					messageId, null);
			}

			Input errorMsgHidden = new Input("hidden",
				"message", errorMsg);
			xml.append(errorMsgHidden.toString());

			tag = new Tag("input");
			tag.addAttribute("type", "hidden");
			tag.addAttribute("name", MODIFY_DN);
			xml.append(tag.close());

			Tag checkBoxMsg = new Tag("input");
			checkBoxMsg.addAttribute("type", "hidden");
			checkBoxMsg.addAttribute("name",
				"checkboxMessage");
			checkBoxMsg.addAttribute("value", messages.getMessage("noCheckboxChecked"));
			xml.append(checkBoxMsg.close());

			tag = new Tag("input");
			tag.addAttribute("type", "hidden");
			tag.addAttribute("name", FROM_LIST);
			tag.addAttribute("value", YES);
			xml.append(tag.close());

			xml.append(listBody.close());

		}
		xml.append(list.close());
		xml.append(body.close());
		xml.append(page.close());

		return xml.toString();
	}

	/**
	 * Gets the password policies as a collection.
	 * <p>
	 * This method returns a Collection populated with
	 * PasswordPolicy objects.
	 * </p>
	 * 
	 * @param	req							Access data passed in the client request.
	 * @param 	userAuthInfo				The user's authentication information.
	 * @return 	Collection					The password policies as a Collection.
	 * @throws 	AppProcessingException 		Error retrieving password policies
	 */
	private Collection getPasswordPolicies(HttpServletRequest req, UserAuthInfo userAuthInfo)
		throws AppProcessingException
	{
		HttpSession session = req.getSession(false);
		Collection passwordPolicies = new Vector();
		SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);

		try {

			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) session.getAttribute("subject");

			// A page number below 1 means a fresh entry into the list and starts a new search. Any
			// other value is served from the results object already bound to the session.
			int pageNo = SearchUtility.getRequestedPageNo(req);
			if (pageNo < 1) {
				String uiContext = UIContext.getUIContext(req);
				// In the search UI the user's stored criteria are run again. Only the provisioning
				// view builds its own one-level search.
				if (uiContext.equals("search")){
					//get password policy information.
					passwordPolicies = SearchUtility.reRunSearch(req);
				}else{
					// A fresh provisioning search discards checkbox selections left over from an
					// earlier result set.
					MultiSelectUtility.removeFromSession(req, POLICY_CB);
					// These request attributes are read by SearchRequestFactory.create below, so
					// they must be set before that call.
					req.setAttribute("category", "PasswordPolicy");
					req.setAttribute("attribute", "erpolicyitemname");
					req.setAttribute("orgSubTreeSearch", "false");
					req.setAttribute("scope", "true");

					SearchRequestFactory searchRequestFactory = new SearchRequestFactory();
					SearchRequest searchRequest = searchRequestFactory.create(req);

					SearchMO searchMO = new SearchMO(platform, subject);
					searchMO.mapToSearchMO(searchRequest);
					// Return only the attributes shown in the list.
					searchMO.setAttributes(RETURN_ATTRS);

					// Search one level below the selected container.
					searchMO.setScope(SearchMO.ONELEVEL_SCOPE);

					// The request and the search object are kept in the session so later page and
					// sort requests can reuse them.
					session.setAttribute("searchRequest", searchRequest);
					session.setAttribute("searchMO", searchMO);
					// An existing results object is refilled. If that remote call fails, a new
					// results object is created from the same search, so one remote failure does
					// not lose the list.
					if (resultsMO != null) {
						try {
							searchMO.execute(resultsMO);
						} catch (RemoteException re) {
							traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPasswordPolicies",re);
							StandardExceptionParameters.logException(CLASS_NAME, "getPasswordPolicies", re);
							resultsMO = searchMO.execute();
						}
					} else {
						resultsMO = searchMO.execute();
					}
					// A non-null status key is passed on as the request message. It signals a
					// search that ended with a status, for example one that returned only partial
					// results.
					String statusKey = resultsMO.getSearchResultsStatus().getStatusKey();
					if (statusKey != null) {
						req.setAttribute("message", statusKey);
					}

					// Binding the results to the session is what lets later requests with a page
					// number of 1 or more reach the branch that calls getPage.
					SearchUtility.bindToSession(req, resultsMO);

					if (resultsMO != null) {
						// A new search always shows its first page.
						passwordPolicies = resultsMO.getPage(1);
					}
				}
			}else{
				passwordPolicies = resultsMO.getPage(pageNo);
			}

			// A null page is turned into an empty collection, so callers can test isEmpty without
			// first checking for null.
			if (passwordPolicies == null) {
				passwordPolicies = new Vector();
			}

		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPasswordPolicies", e);
			StandardExceptionParameters.logException(CLASS_NAME, "getPasswordPolicies", e);
			throw new AppProcessingException(e.getMessage());
		}
		return passwordPolicies;
	}

}
