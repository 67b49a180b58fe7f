/*
 * Renders the XML screen for one organizational container as two tabs: the ACIs defined on the
 * container, and its authorization owners. service confirms that a session exists, then
 * createAciListScreen works out which container is selected, from NavigationHelper according to
 * the UI context or else from values left in the session by an earlier request. It writes the page
 * header, lets renderTabs draw the tab bar, and then builds either the ACI list itself or the
 * owner list through createAuthList. ACIs come from the ACIManager EJB, are filtered to those
 * whose target is one of the custom classes for the current UI context, and are sorted by name.
 * The methods share state only through session attributes (entity_type, ACIListServlet.ENTITY_DN,
 * entity_name, Tab, mainAction, aci_list, dnNameMap, orgDNforSearch), and each method rewrites
 * them as it resolves the container.
 */
package com.ibm.itim.webclient.organization.aci;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.ACIManager;
import com.ibm.itim.apps.ejb.organization.ACIManagerHome;
import com.ibm.itim.apps.ejb.organization.OrganizationManager;
import com.ibm.itim.apps.ejb.organization.OrganizationManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.util.CategoryClassOperations;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.AuthorizationOwner;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet for the "aci_list" screen. Helpers such as toHtml, constructHref, getLocale,
 * displayErrorMessage and escapeUnicodeInJS are called here but defined outside this class, in the
 * superclass or in ACIConstants.
 */
public class ACIListServlet extends ListRenderingServlet implements ACIConstants {

	/**
	 * Same value as ACI_LIST, which serves as the page name, the form name and the session key of
	 * the ACI collection.
	 */
	public static final String URL = "aci_list";
	private static final String ACI_NAME_LABEL = "aciName";
	private static final String AUTH_NAME_LABEL = "authName";
	private static final String CUE = "aciListCue";
	private static final String noACI_CUE = "noACICue";
	private static final String denyACI_CUE = "denyACICue";
	private static final String authCUE = "authListCue";
	private static final String noAUTH_CUE = "noAuthCue";
	private static final String denyAUTH_CUE = "denyAUTHCue";
	private static final String ORGANIZATION = "Organization";
	private static final String ROOT = "root";
	protected static final String ADD_ALT = "addAlt";
	protected static final String ADD_IMAGE = "buttonadd";
	private static final String DELETE_ALT = "deleteAlt";
	private static final String DELETE_IMAGE = "buttondelete";
	private static final String AUTH_ADD_ALT = "authAddAlt";
	protected static final String AUTH_DELETE_ALT = "authDeleteAlt";
	/**
	 * Deliberately ends inside an open quote; getSwitchTabJS appends the quoted, comma-separated
	 * arguments and the closing parenthesis.
	 */
	private static final String JS_SWITCH_TAB = "javascript:switchACITabs(document.forms['body'],'";
	private static final String addURL = "javascript:submitInACI(document.forms['body'],'aci_class','add')";
	private static final String delURL = "javascript:submitInACI(document.forms['body'],'aci_del','aci_del')";
	/**
	 * Incomplete call prefix; createAuthList appends 'search', authAdd and the two escaped path
	 * strings to finish the script call.
	 */
	private static final String authAddURL = "javascript:submitInACI(document.forms['body'],";
	private static final String authAdd = "'auth_add'";
	private static final String authDelURL = "javascript:submitInACI(document.forms['body'],'auth_del','auth_del')";
	protected static final String DEL_ACI_ACTION = "aci_del";
	protected static final String ACI_CHECK = "aciCheck";
	protected static final String ACI_CHECKBOX = "aciCB";
	protected static final String AUTH_CHECK = "authCheck";
	protected static final String AUTH_CHECKBOX = "authCB";
	public static final String ACI_LIST = "aci_list";
	public static final String ENTITY_NAME = "entity_name";
	public static final String ENTITY_TYPE = "entity_type";
	public static final String ENTITY_DN = "entity_dn";
	public static final String OPERATION = "operation";
	public static final String CONTAINER_TYPE = "container_type";
	public static final String ACI_PROCESSING_ERROR = "ACI_PROCESSING_ERROR";
	public static final String ACIMANAGER_JNDI = "enroleejb.ACIManagerHome";
	public static final String ORG_MANAGER_JNDI = "enroleejb.OrganizationManagerHome";
	protected static final String AUTH_ADD_ACTION = "auth_add";
	protected static final String AUTH_DEL_ACTION = "auth_del";
	/**
	 * Session key for the resolved container DN; createAciListScreen also reads it through the
	 * same literal written out.
	 */
	protected static final String ACI_LIST_ENTITY_DN = "ACIListServlet.ENTITY_DN";
	protected static final String AUTH_OP = "auth_op";
	protected static final String SELECTED_ACI = "selectedACI";
	/**
	 * Used both as a request parameter and as a session key, so the chosen tab survives requests
	 * that do not name one.
	 */
	public static final String TAB = "Tab";
	public static final String ACI_TAB = "aciTab";
	public static final String AUTH_TAB = "authTab";
	private static final String GENERAL_TAB = "General";
	private static final String ACI_TAB_IMG = "tabACIList";
	private static final String AUTH_TAB_IMG = "tabAuthorizationOwners";
	private static final String MESSAGE = "message";
	private static final String SELF = "self";
	private static final String ON_LOAD = "onload";
	private static final String DISPLAY_MESSAGE = "javascript:displayMessage(document)";
	/**
	 * Sent as the destination_servlet hidden input in the owner form, so the system role search
	 * started from the add button posts back to this servlet name.
	 */
	private static final String DESTINATION_FOR_SEARCH = "aci_control_1";

	/**
	 * handles the diplay of the ACI List
	 * 
	 * @param req
	 * @param res
	 * @throws ServletException
	 * @throws IOException
	 * 
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

                SystemLog.getInstance();
                // getSession(false) never creates a session, so null here means there is no
                // logged-in session; the user is sent to logon instead of rendering a screen.
                HttpSession session = req.getSession(false);
		if (session == null) {
			forwardToLogonWhenSessionTimedOut(req, res);
		} else {
			// render the screen
			String content = createAciListScreen(req, res);
			// produce the html
			toHtml(content, req, res);
		}
	}

	/**
	 * Builds the XML for the ACI list screen, showing either the ACI tab or
	 * the authorization owners tab.
	 * 
	 * @param req
	 * @param res
	 * @return the XML of the screen
	 * @throws ServletException
	 * @throws IOException
	 */
	private String createAciListScreen(HttpServletRequest req, HttpServletResponse res) throws ServletException,
			IOException {

		// The session is used below without a null check; this works only because service calls
		// this method after it has confirmed that a session exists.
		UserAuthInfo userAuthInfo = this.getUserAuthInfo(req);
		HttpSession session = req.getSession(false);
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");
		Hashtable params = new Hashtable();
		// mainAction is read before the entity resolution below, which may remove it; it is
		// re-read at that point so that the tab choice sees the updated value.
		String mainAction = (String) session.getAttribute("mainAction");
		String uiContext = com.ibm.itim.webclient.util.UIContext
				.getUIContext(req);
		String entityType = null;
		String entityDN = null;
		String entityName = null;
		// Provisioning context: for OrganizationUnit, Location and SecurityDomain containers the
		// selected business unit is preferred, falling back to the selected organization when no
		// business unit is set; any other container type always uses the organization.
		if (uiContext.equalsIgnoreCase("provisioning")) {
			entityType = com.ibm.itim.webclient.util.NavigationHelper
					.getContainerType(req);
			if (entityType != null
					&& (entityType.equals("OrganizationUnit")
							|| entityType.equals("Location") || entityType
							.equals("SecurityDomain"))) {
				entityDN = com.ibm.itim.webclient.util.NavigationHelper
						.getSelectedBusinessUnit(req);
				entityName = com.ibm.itim.webclient.util.NavigationHelper
						.getSelectedBusinessUnitName(req);
				if (entityDN == null) {
					entityDN = com.ibm.itim.webclient.util.NavigationHelper
							.getSelectedOrganization(req);
					entityName = com.ibm.itim.webclient.util.NavigationHelper
							.getSelectedOrganizationName(req);
				}
			} else {
				entityDN = com.ibm.itim.webclient.util.NavigationHelper
						.getSelectedOrganization(req);
				entityName = com.ibm.itim.webclient.util.NavigationHelper
						.getSelectedOrganizationName(req);
			}
		} else if (uiContext.equalsIgnoreCase("myOrganization")) {
			// My Organization context: a selected business unit fixes the type as
			// OrganizationUnit; otherwise the container type and the organization are taken from
			// navigation.
			entityDN = com.ibm.itim.webclient.util.NavigationHelper
					.getSelectedBusinessUnit(req);
			entityName = com.ibm.itim.webclient.util.NavigationHelper
					.getSelectedBusinessUnitName(req);
			if (entityDN == null) {
				entityType = com.ibm.itim.webclient.util.NavigationHelper
						.getContainerType(req);
				entityDN = com.ibm.itim.webclient.util.NavigationHelper
						.getSelectedOrganization(req);
				entityName = com.ibm.itim.webclient.util.NavigationHelper
						.getSelectedOrganizationName(req);
			} else {
				entityType = "OrganizationUnit";
			}
		}
		// A blank or missing type means navigation gave no selection, as on a form post back, so
		// the type and DN stored by a previous request are reused; entityName keeps whatever
		// navigation returned and may be filled from the session further down.
		if (entityType == null || (entityType != null && entityType.trim().length() == 0)) {

			entityType = (String) session.getAttribute("entity_type");
			entityDN = (String) session.getAttribute("ACIListServlet.ENTITY_DN");

			// Only if the session holds no type either is navigation asked again, with the
			// business unit preferred over the organization.
			if (entityType == null) {
				// this must be from easyPath through My Organization
				entityType = com.ibm.itim.webclient.util.NavigationHelper.getContainerType(req);
				entityDN = com.ibm.itim.webclient.util.NavigationHelper.getSelectedBusinessUnit(req);
				entityName = com.ibm.itim.webclient.util.NavigationHelper.getSelectedBusinessUnitName(req);
				if (entityDN == null) {
					entityDN = com.ibm.itim.webclient.util.NavigationHelper.getSelectedOrganization(req);
					entityName = com.ibm.itim.webclient.util.NavigationHelper.getSelectedOrganizationName(req);
				}
			}
		} else {
			// A fresh navigation selection drops mainAction, so mainAction re-reads as null and
			// the tab below falls back to aciTab unless the request names one.
			session.removeAttribute("mainAction");
			mainAction = (String) session.getAttribute("mainAction");
		}
		// "self" is a placeholder DN; it is replaced by the DN saved in the session, and if that
		// is also missing or "self", by the selected organization.
		if (entityDN.equals("self")) {
			entityDN = (String) session.getAttribute("ACIListServlet.ENTITY_DN");
			if (entityDN == null || entityDN.equals("self")) {
				entityDN = NavigationHelper.getSelectedOrganization(req);
			}
		}
		if (entityDN.equals("0")) {
			// Hidden field is passed back in and containing 0
			entityDN = (String) session.getAttribute("ACIListServlet.ENTITY_DN");
		}
		if (entityType == null) {
			displayErrorMessage(req, ACI_PROCESSING_ERROR);
		}
		if (entityDN == null) {
			displayErrorMessage(req, ACI_PROCESSING_ERROR);
		}
		// The display name falls back to the session value saved by an earlier request.
		if (entityName == null) {
			entityName = (String) session.getAttribute("entity_name");
			if (entityName == null)
				displayErrorMessage(req, ACI_PROCESSING_ERROR);
		}
		// Check for either ACI Tab or Auth owner Tab
		String strTab = req.getParameter(TAB);
		// Tab precedence: the request parameter first, then the session tab (consulted only while
		// mainAction is set), then aciTab. Example: no Tab parameter, mainAction null, so the
		// result is aciTab even if the session holds authTab.
		if (strTab == null) {
			if (mainAction != null) {
				strTab = (String) session.getAttribute(TAB);
			}
			if (strTab == null) {
				strTab = ACI_TAB;
			}
		}
		// params is reused for every modify link built below, so each link carries the tab.
		params.put(TAB, strTab);
		// The resolved values are stored for later requests that arrive without a navigation
		// selection.
		if (entityType != null) {
			session.setAttribute(ENTITY_TYPE, entityType);
		}
		if (entityDN != null) {
			session.setAttribute(ACI_LIST_ENTITY_DN, entityDN);
		}
		if (entityName != null) {
			session.setAttribute(ENTITY_NAME, entityName);
		}
		StringBuffer xml = new StringBuffer("");
		Tag page = new Tag("page");
		page.addAttribute("name", ACI_LIST);
		xml.append(page.open());
		Tag head = new Tag("head");
		xml.append(head.open());
		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfo.open());
		// The breadcrumb comes from ACIPathMaker; only the final segment's message key depends on
		// the tab.
		String pathText = ACIPathMaker.getPath(req);
		Tag path = new Tag("path", pathText);
		xml.append(path.toString());
		String finalPathKey = "aciListPath";
		if (strTab.equals(AUTH_TAB))
			finalPathKey = "aciAuthOwnersList";
		String finalPath = ACIPathMaker.getFinalPath(req, finalPathKey);
		Tag pathFinal = new Tag("finalPath", finalPath);
		xml.append(pathFinal.toString());
		xml.append(pathInfo.close());
		xml.append(head.close());
		Tag body = new Tag("body");
		// The onload script runs on page load; any error text from loading the list travels in the
		// hidden MESSAGE input written into the list body.
		body.addAttribute(ON_LOAD, DISPLAY_MESSAGE);
		xml.append(body.open());
		Tag tabs = new Tag("tabSystem");
		xml.append(tabs.open());
		// renderTabs resolves the tab and the container again on its own and rewrites the same
		// session attributes before appending the tab bar.
		renderTabs(req, xml);
		boolean accessFlag = true;
		if (strTab.equals(AUTH_TAB)) {
			// Storing a non-null mainAction makes the next request without a Tab parameter reopen
			// the session's tab, here the authorization owners tab.
			if (AUTH_OP != null) {
				session.setAttribute("mainAction", AUTH_OP);
			}
			String message = "";
			// Create the List of the Authorization Owners
			xml = createAuthList(req, xml);
		} else {
			Collection aciNameCollection = new Vector();
			String message = "";
			// Only the two known UI contexts load ACIs, compared exactly here; any other context
			// leaves the collection empty and shows the no-ACI cue.
			try {
				if (uiContext.equals("provisioning")) {
					aciNameCollection.addAll(getProvisioningACIList(req,
							userAuthInfo, entityType, entityDN));
				} else if (uiContext.equals("myOrganization")) {
					aciNameCollection.addAll(getMyOrganizationACIList(req,
							userAuthInfo, entityType, entityDN));
				}

			} catch (AppProcessingException e) {
				accessFlag = false;
				message = I18NMessage.getMessage(locale, "tmsMessages",
						e.getErrorCode(), null);
			} catch (ServletException e) {
				accessFlag = false;
				message = I18NMessage.getMessage(locale, "tmsMessages",
						e.getMessage(), null);
			}
			// The stored collection is sorted, and the SELECTED_ACI value in each modify link is
			// the row's position in it, so the page that follows can find the chosen entry by
			// index.
			if (aciNameCollection != null) {
				session.setAttribute(ACI_LIST, aciNameCollection);
			}
			// Cue choice: rows present gives aciListCue; no rows with access gives noACICue; no
			// rows because loading failed gives denyACICue.
			if (!aciNameCollection.isEmpty()) {
				String cueMessage = messages.getMessage(CUE);
				Tag cue = new Tag("cue", cueMessage);
				xml.append(cue.toString());
			} else {
				if (accessFlag) {
					String cueMessage = messages.getMessage(noACI_CUE);
					Tag cue = new Tag("cue", cueMessage);
					xml.append(cue.toString());
				} else {
					String cueMessage = messages.getMessage(denyACI_CUE);
					Tag cue = new Tag("cue", cueMessage);
					xml.append(cue.toString());
				}
			}
			// Any other UI context gets an empty help topic.
			String helpTopic = "";
			if (uiContext.equals("myOrganization")) {
				helpTopic = "ORG_ACI_LISTTAB_LIST";
			} else if (uiContext.equals("provisioning")) {
				helpTopic = "PROVISIONING_ACI_LISTTAB_LIST";
			}
			xml.append(HelpUtil.constructHelpIcon(getServletContext(), req,
					helpTopic));
			Tag form = new Tag("form");
			form.addAttribute("submitButton", "false");
			form.addAttribute("name", ACI_LIST);
			xml.append(form.open());
			Tag list = new Tag("list");
			list.addAttribute("dataCols", "4");
			list.addAttribute("actionCols", "1");
			xml.append(list.open());
			Tag listHeader = new Tag("listHeader");
			listHeader.addAttribute("noAbort", "true");
			xml.append(listHeader.open());
			Tag colHeader1 = new Tag("colHeader");
			xml.append(colHeader1.toString());
			String aciLabel = labels.getMessage("aciName");
			Tag colHeader2 = new Tag("colHeader", aciLabel);
			colHeader2.addAttribute("sort", "anchor");
			xml.append(colHeader2.toString());
			xml.append(listHeader.close());
			Tag listBody = new Tag("listBody");
			xml.append(listBody.open());
			Tag msg = new Tag("input");
			msg.addAttribute("type", "hidden");
			msg.addAttribute("name", MESSAGE);
			msg.addAttribute("value", message);
			xml.append(msg.toString());
			Tag checkbBoxMsg = new Tag("input");
			checkbBoxMsg.addAttribute("type", "hidden");
			checkbBoxMsg.addAttribute("name", "checkboxMessage");
			checkbBoxMsg.addAttribute("value", messages
					.getMessage("noCheckboxChecked"));
			xml.append(checkbBoxMsg.close());
			// Rows follow the TreeSet order, so the running index below matches each entry's
			// position in the session collection.
			Iterator ite = aciNameCollection.iterator();
			int aciCnt = 0;

			while (ite.hasNext()) {
				AccessRight aR = (AccessRight) ite.next();
				String aciName = aR.getName();
				// An empty ACI name is shown as the localized unnamed label, which is then escaped
				// like any other name.
				if (aciName.equalsIgnoreCase("")) {
					aciName = messages.getMessage("unnamedEntity");
				}
				// ACI name should be escaped since it may contain special
				// characters.
		        aciName = com.ibm.itim.common.formModel.TextUtility.escapeSpecialCharacters(aciName);
				Tag row = new Tag("row");
				xml.append(row.open());
				// The index is both the checkbox value and the link's SELECTED_ACI; for example,
				// the third row gets checkbox value "2" and a link with selectedACI=2.
				Integer aciCount = new Integer(aciCnt);
				Tag input = new Tag("input");
				input.addAttribute("type", "checkbox");
				input.addAttribute("name", ACI_CHECKBOX);
				input.addAttribute("value", aciCount.toString());
				Tag action = new Tag("action", input);
				xml.append(action.toString());
				Tag cell2 = new Tag("data");
				Tag anchor = new Tag("a", aciName);
				// The shared params table is overwritten on each pass, before constructHref runs,
				// so each link carries its own index while keeping the container type and the tab.
				params.put(CONTAINER_TYPE, entityType);
				params.put(SELECTED_ACI, aciCount);
				aciCnt++;
				params.put(OPERATION, "modify");
				if (aciNameCollection != null) {
					session.setAttribute(OPERATION, "modify");
				}
				String url = this.constructHref(req, params, "aci_add_mod");
				anchor.addAttribute("href", url);
				cell2.setValue(anchor);
				xml.append(cell2.toString());
				xml.append(row.close());
			}
			xml.append(listBody.close());
			xml.append(list.close());
			xml.append(form.close());

			// The add button appears only when listing succeeded; the delete button appears only
			// when there are rows to select.
			if (accessFlag) {
				Tag button = new Tag("button");
				xml.append(button.open());
				Tag urladd = new Tag("url", addURL);
				xml.append(urladd.toString());
				String altText = labels.getMessage(ADD_ALT);
				Tag alt = new Tag("alt", altText);
				xml.append(alt.toString());
				Tag image = new Tag("image", ADD_IMAGE);
				xml.append(image.toString());
				xml.append(button.close());
			}
			if (!aciNameCollection.isEmpty()) {
				Tag delButton = new Tag("button");
				xml.append(delButton.open());
				Tag urldel = new Tag("url", delURL);
				xml.append(urldel.toString());
				String delAltText = labels.getMessage(DELETE_ALT);
				Tag delAlt = new Tag("alt", delAltText);
				xml.append(delAlt.toString());
				Tag delImage = new Tag("image", DELETE_IMAGE);
				xml.append(delImage.toString());
				xml.append(delButton.close());
			}
		}
		// These closing tags complete the page for both tabs.
		xml.append(tabs.close());
		xml.append(body.close());
		xml.append(page.close());
		return xml.toString();
	}

	// ----------------------------------------------------------
	// Helper methods
	//
	/**
	 * Method that will obtain the authorization owners of the entity
	 * 
	 * @param request
	 * @param entityType
	 * @param entityDN
	 * @return Collection of authorization owners on user's entity
	 * @throws ServletException
	 * @throws AppProcessingException
	 */
	private Collection getAuthOwners(HttpServletRequest request,
			String entityType, String entityDN) throws ServletException,
			AppProcessingException {

		// Looks up the owners through a fresh ACIManager, authenticated with the Subject held in
		// the session; remote and application failures are rethrown as ServletException carrying
		// only the message.
		Collection authOwners = new Vector(0);
		ACIManagerHome aciManagerHome = null;
		ACIManager aciManager = null;

		try {
			aciManager = getACIManagerInterface();
			DistinguishedName containerDN = new DistinguishedName(entityDN);

			Subject subject = (Subject) request.getSession().getAttribute(
					"subject");
			AuthenticationObject authObj = AuthenticationObjectExtractor
					.getAuthenticationObject(subject);
			authOwners = aciManager.getAuthorizationOwners(authObj, containerDN);
			return authOwners;

		} catch (RemoteException re) {
			throw new ServletException(re.getMessage());
		} catch (ApplicationException ae) {
			throw new ServletException(ae.getMessage());
		}
	}

	/**
	 * Method that will obtain the ACIs of the entity
	 * 
	 * @param request
	 * @param entityType
	 * @param entityDN
	 * @return Collection of ACIs on user's entity
	 * @throws AppProcessingException
	 * @throws ServletException
	 */
	private Collection getACIList(HttpServletRequest request,
			String entityType, String entityDN) throws AppProcessingException,
			ServletException {
		// Returns every ACI on the container, unfiltered, using the session Subject as the
		// credential; both callers filter the result by target class.
		Collection aciNames = new Vector();
		try {
			ACIManager aciManager = getACIManagerInterface();
			DistinguishedName dn = new DistinguishedName(entityDN);

			Subject subject = (Subject) request.getSession().getAttribute(
					"subject");
			AuthenticationObject authObj = AuthenticationObjectExtractor
					.getAuthenticationObject(subject);
			aciNames = aciManager.getAccessRightList(authObj, dn);
			return aciNames;
		} catch (RemoteException re) {
			throw new ServletException(re.getMessage());
		} catch (ApplicationException ae) {
			throw new ServletException(ae.getMessage());
		}
	}

	/**
	 * Method that will query the list of ACIs and create a new filtered
	 * Collection based on the Provisioning Tasks the user can perform
	 * 
	 * @param request
	 * @param userAuthInfo
	 * @param entityType
	 * @param entityDN
	 * @return Collection of ACIs on user's entity for Provisioning Tasks only
	 * @throws ServletException
	 * @throws AppProcessingException
	 */
	private TreeSet getProvisioningACIList(HttpServletRequest request,
			UserAuthInfo userAuthInfo, String entityType, String entityDN) throws ServletException, AppProcessingException {
		// Keeps only the ACIs whose target appears in the provisioning custom class collection
		// returned for the same credential, then sorts them by name.
		Collection provisioningAciList = new Vector();
		Collection aciNames = getACIList(request, entityType, entityDN);
		Collection provCustomClasses = new Vector();
		try {
			Subject subject = (Subject) request.getSession().getAttribute(
					"subject");
			AuthenticationObject authObj = AuthenticationObjectExtractor
					.getAuthenticationObject(subject);
			// A failure here is logged and rethrown as ServletException, which createAciListScreen
			// turns into the deny cue.
			provCustomClasses = CategoryClassOperations.getProvisioningCustomClasses(authObj);

		} catch (ApplicationException e) {
			logError("", e);
			throw new ServletException(e.getMessage());
		} catch (RemoteException e) {
			logError("", e);
			throw new ServletException(e.getMessage());
		}

		Iterator ite = aciNames.iterator();
		while (ite.hasNext()) {
			AccessRight aR = (AccessRight) ite.next();
			String customClass = aR.getTarget();
			if (provCustomClasses.contains(customClass)) {
				provisioningAciList.add(aR);
			}
		}
		// ARComparator treats two different rights with the same name as equal, so the TreeSet
		// keeps only the first of them; for example, two distinct ACIs both named "Read" give one
		// row.
		TreeSet aciTreeSet = new TreeSet(new ARComparator());
		try {
			aciTreeSet.addAll(provisioningAciList);
		} catch (ClassCastException cce) {
			logError("Problem comparing AccessRights for sorting : ", cce);
		}
		return aciTreeSet;

	}

	/**
	 * Method that will query the list of ACIs and create a new filtered
	 * Collection based on the My Organization tasks the user can perform
	 * 
	 * @param request
	 * @param userAuthInfo
	 * @param entityType
	 * @param entityDN
	 * @return Collection of ACIs on user's entity for My Organization Tasks only
	 * @throws ServletException
	 * @throws AppProcessingException
	 */
	private TreeSet getMyOrganizationACIList(HttpServletRequest request,
			UserAuthInfo userAuthInfo, String entityType, String entityDN) throws ServletException, AppProcessingException {
		// Same steps as getProvisioningACIList, but filtered against the My Organization custom
		// classes.
		Collection myOrgAciList = new Vector();
		Collection aciList = getACIList(request, entityType, entityDN);
		Collection myOrgCustomClasses = new Vector();

		try {
			Subject subject = (Subject) request.getSession().getAttribute(
					"subject");
			AuthenticationObject authObj = AuthenticationObjectExtractor
					.getAuthenticationObject(subject);
			myOrgCustomClasses = CategoryClassOperations.getMyOrganizationCustomClasses(authObj);
		} catch (RemoteException e) {
			logError("", e);
			throw new ServletException(e.getMessage());
		} catch (ApplicationException e) {
			logError("", e);
			throw new ServletException(e.getMessage());
		}
		Iterator ite = aciList.iterator();
		while (ite.hasNext()) {
			AccessRight aR = (AccessRight) ite.next();
			String customClass = aR.getTarget();
			if (myOrgCustomClasses.contains(customClass)) {
				myOrgAciList.add(aR);
			}
		}
		TreeSet aciTreeSet = new TreeSet(new ARComparator());
		try {
			aciTreeSet.addAll(myOrgAciList);
		} catch (ClassCastException cce) {
			logError("Problem comparing AccessRights for sorting : ", cce);
		}
		return aciTreeSet;
	}

	/**
	 * Method that will create the ACI manager
	 */
	public static ACIManager getACIManagerInterface() throws ServletException {

		// Each call looks up the home through JNDI and creates a new bean; naming, creation and
		// remote errors all become ServletException with the original message.
		ACIManager aciManager = null;
		try {
			ACIManagerHome aciManagerHome = (ACIManagerHome) EJBFactory
					.getHome(ACIMANAGER_JNDI, ACIManagerHome.class);
			aciManager = aciManagerHome.create();

		} catch (NamingException ne) {
			throw new ServletException(ne.getMessage());
		} catch (javax.ejb.CreateException ce) {
			throw new ServletException(ce.getMessage());
		} catch (RemoteException re) {
			throw new ServletException(re.getMessage());
		}

		return aciManager;
	}

	/**
	 * Resolves the display name of a DN in the given category through a newly created
	 * OrganizationManager, using the Subject held in this session, and returns it escaped for
	 * output; every failure becomes a ServletException, which createAuthList turns into "[ Deleted
	 * ]".
	 */
	public static String getName(HttpSession session, String dn, String category)
			throws ServletException {

		String name = null;

		try {

			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor
					.getAuthenticationObject(subject);
			OrganizationManagerHome orgManagerHome = (OrganizationManagerHome) EJBFactory
					.getHome(ORG_MANAGER_JNDI, OrganizationManagerHome.class);
			OrganizationManager orgManager = orgManagerHome.create();
			// names of authorization owners should be escaped since they
			// may have some special characters in them like a double quote
			name = TextUtility.escapeSpecialCharacters(orgManager.getName(signedToken, dn, category));

		} catch (NamingException ne) {
			throw new ServletException(ne.getMessage());
		} catch (javax.ejb.CreateException ce) {
			throw new ServletException(ce.getMessage());
		} catch (RemoteException re) {
			throw new ServletException(re.getMessage());
		} catch (AppProcessingException re) {
			throw new ServletException(re.getMessage());
		} catch (ApplicationException re) {
			throw new ServletException(re.getMessage());
		}

		return name;
	}

	private void renderTabs(HttpServletRequest req, StringBuffer xml)
			throws ServletException {

		// Uses the same tab rule as createAciListScreen, except that a blank parameter also counts
		// as missing; the result is saved as the session tab.
		Hashtable params = new Hashtable();
		String strTab = req.getParameter(TAB);
		HttpSession session = req.getSession(false);
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");
		String mainAction = (String) session.getAttribute("mainAction");
		if (strTab == null || strTab.trim().length() == 0) {
			if (mainAction != null) {
				strTab = (String) session.getAttribute(TAB);
			}
			if (strTab == null || strTab.trim().length() == 0) {
				strTab = ACI_TAB;
			}
		}
		if (strTab != null) {
			session.setAttribute(TAB, strTab);
		}
		String entityType = null;
		// A non-blank business unit always means OrganizationUnit; otherwise the container type
		// and the organization come from navigation.
		String entityDN = NavigationHelper.getSelectedBusinessUnit(req);
		if (entityDN != null && entityDN.trim().length() != 0) {
			entityType = "OrganizationUnit";
		} else {

			entityType = NavigationHelper.getContainerType(req);
			entityDN = NavigationHelper.getSelectedOrganization(req);

		}
		// A navigation selection clears mainAction, while no selection falls back to the type and
		// DN stored in the session.
		if (entityType != null && entityType.trim().length() != 0) {
			session.removeAttribute("mainAction");
		} else {

			entityType = (String) session.getAttribute(ENTITY_TYPE);
			entityDN = (String) session.getAttribute(ACI_LIST_ENTITY_DN);

		}
		if (entityDN == null) {
			displayErrorMessage(req, ACI_PROCESSING_ERROR);
		}
		// "self" is replaced by the stored DN only; unlike in createAciListScreen, there is no
		// further fallback to the organization.
		if (entityDN.equals("self")) {
			entityDN = (String) session.getAttribute(ACI_LIST_ENTITY_DN);

		}
		if (entityType == null) {
			displayErrorMessage(req, ACI_PROCESSING_ERROR);
		}
		if (entityType != null) {
			session.setAttribute(ENTITY_TYPE, entityType);
		}
		if (entityDN != null) {
			session.setAttribute(ACI_LIST_ENTITY_DN, entityDN);
		}
		// Only the tab that is not selected gets a switch script; the selected tab's url tag is
		// given a null value.
		Tag tabACI = new Tag("tab");
		if (strTab.equals(ACI_TAB)) {
			tabACI.addAttribute("selected", "true");
		}
		xml.append(tabACI.open());
		Tag aciTitle = new Tag("title", labels.getMessage(ACI_TAB));
		xml.append(aciTitle.toString());
		String aciHref = null;
		String url = null;
		if (!strTab.equals(ACI_TAB)) {
			url = getSwitchTabJS(ACI_LIST, ACI_TAB, entityDN, entityType);
		}
		Tag urlACI = new Tag("url", url);
		xml.append(urlACI.toString());
		xml.append(tabACI.close());
		Tag tabAuth = new Tag("tab");
		if (strTab.equals(AUTH_TAB)) {
			tabAuth.addAttribute("selected", "true");
		}
		xml.append(tabAuth.open());
		Tag authTitle = new Tag("title", labels.getMessage(AUTH_TAB));
		// quitURL from the request is escaped before it becomes an attribute of the owners tab
		// title.
		String quitURL = req.getParameter("quitURL");
		if (quitURL != null) {
			quitURL = TextUtility.escapeSpecialCharacters(quitURL);
		}
		authTitle.addAttribute("quitURL", quitURL);
		xml.append(authTitle.toString());
		String authHref = null;
		if (!strTab.equals(AUTH_TAB)) {
			authHref = getSwitchTabJS(ACI_LIST, AUTH_TAB, entityDN, entityType);
		}
		Tag urlAuth = new Tag("url", authHref);
		xml.append(urlAuth.toString());
		xml.append(tabAuth.close());
	}

	private String getSwitchTabJS(String target, String tab,
			String target_dn, String container_type) {
		StringBuffer urlBuf = new StringBuffer(JS_SWITCH_TAB);
		urlBuf.append(target);
		urlBuf.append("','");
		urlBuf.append(tab);
		urlBuf.append("','");
		urlBuf.append(escapeJSString(target_dn));
		urlBuf.append("','");
		urlBuf.append(escapeJSString(container_type));
		urlBuf.append("')");
		return urlBuf.toString();
	}

	private static String escapeJSString(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || " ,.=-_".indexOf(c) >= 0) {
				buf.append(c);
			} else {
				// A char is at most 0xFFFF, so hex has one to four digits and the "0000" substring
				// pads it to exactly four; for example, "e9" becomes 00e9.
				String hex = Integer.toHexString(c);
				buf.append("\\u");
				buf.append("0000".substring(hex.length()));
				buf.append(hex);
			}
		}
		return buf.toString();
	}

	private StringBuffer createAuthList(HttpServletRequest req,
			StringBuffer xml) throws ServletException {
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");
		UserAuthInfo userAuthInfo = this.getUserAuthInfo(req);
		HttpSession session = req.getSession(false);
		if (session == null) {
			displayErrorMessage(req, ACI_PROCESSING_ERROR);
		}
		String entityType = null;
		String entityDN = null;
		String entityName = null;
		// Same container resolution as renderTabs, except that the display name is also taken from
		// navigation.
		entityDN = NavigationHelper.getSelectedBusinessUnit(req);
		entityName = NavigationHelper.getSelectedBusinessUnitName(req);
		if (entityDN != null && entityDN.trim().length() != 0) {
			entityType = "OrganizationUnit";
		} else {
			entityType = NavigationHelper.getContainerType(req);
			entityDN = NavigationHelper.getSelectedOrganization(req);
			entityName = NavigationHelper.getSelectedOrganizationName(req);
		}
		String mainAction = (String) session.getAttribute("mainAction");
		if (!(entityType != null && entityType.trim().length() != 0)) {
			entityType = (String) session.getAttribute(ENTITY_TYPE);
			entityDN = (String) session.getAttribute(ACI_LIST_ENTITY_DN);
		}
		if (entityDN == null) {
			displayErrorMessage(req, ACI_PROCESSING_ERROR);
		}
		if (entityDN.equals("self")) {
			entityDN = (String) session.getAttribute(ACI_LIST_ENTITY_DN);
		}
		if (entityType == null) {
			displayErrorMessage(req, ACI_PROCESSING_ERROR);

		}
		if (entityType != null) {
			session.setAttribute(ENTITY_TYPE, entityType);
		}
		if (entityDN != null) {
			session.setAttribute(ACI_LIST_ENTITY_DN, entityDN);
		}

		// The business unit search scope is cleared each time, so a value left from an earlier
		// search does not carry over.
		session.setAttribute("buDNForSearch", "");

		// Get the orgDN of the selected entity for the system role search
		if (entityType.equals(ORGANIZATION) || entityType.equals(ROOT)) {
			// No need to call NCM
			if (entityDN != null) {
				session.setAttribute("orgDNforSearch", entityDN);
			}
		} else {
			// For other container types, ACIManager supplies the organization that holds the
			// container. Failures here are logged and rethrown outside the try block below, so
			// they leave this method instead of producing the deny cue.
			ACIManager aciManager = this.getACIManagerInterface();
			String orgDN = "";
			try {
				DistinguishedName dn = new DistinguishedName(entityDN);
				Subject subject = (Subject) req.getSession().getAttribute(
						"subject");
				AuthenticationObject authObj = AuthenticationObjectExtractor
						.getAuthenticationObject(subject);
				orgDN = aciManager.getOrgDN(authObj, dn).toString();
			} catch (RemoteException e) {
				logError("ACIListServlet : " + entityDN, e);
				throw new ServletException(e.getMessage());
			} catch (ApplicationException ape) {
				logError("ACIListServlet : " + entityDN, ape);
				throw new ServletException(ape.getMessage());
			}

			if (orgDN != null) {
				session.setAttribute("orgDNforSearch", orgDN);
			}
		}

		// On failure these defaults remain in place: an empty collection, an empty message and an
		// empty map.
		Collection authDNCollection = new Vector();
		String message = "";
		boolean accessFlag = true;
		Map dnNameMap = new Hashtable();
		// Get the authorization owners
		try {
			authDNCollection = getAuthOwners(req, entityType, entityDN);

			if (authDNCollection != null) {

				String authDN = "";
				String authName = "";
				Iterator ite = authDNCollection.iterator();
				// Each owner DN is resolved to a system role name, and dnNameMap keeps that name
				// keyed by the DN string for the row loop below.
				while (ite.hasNext()) {
					AuthorizationOwner authOwner = (AuthorizationOwner) ite
							.next();
					DistinguishedName dn = authOwner
							.getOwnerDistinguishedName();
					authDN = dn.toString();
					// Now get authOwner's name by calling OrganizationManager
					try {
						authName = getName(session, authDN, "SystemRole");
						dnNameMap.put(authDN, authName);
					} catch (ServletException se) {
						logError("Caught in ACIListServlet: "
								+ se.getMessage(), se);

						// This must mean if the authOwner has been deleted, put
						// it in the map as [ Deleted ] so at least the cycle
						// through works
						dnNameMap.put(authDN, "[ Deleted ]");
					}
				}
			}
			// The map goes into the session only when at least one owner was resolved; an empty
			// result leaves any earlier map in place.
			if (!dnNameMap.isEmpty()) {
				session.setAttribute("dnNameMap", dnNameMap);
			}
		} catch (AppProcessingException e) {
			message = I18NMessage.getMessage(locale, "tmsMessages", e
					.getErrorCode(), null);
			accessFlag = false;
		} catch (ServletException e) {
			message = I18NMessage.getMessage(locale, "tmsMessages", e
					.getMessage(), null);
			accessFlag = false;
		}
		// Same cue rule as the ACI tab, using the owner cue messages.
		if (!authDNCollection.isEmpty()) {
			String cueMessage = messages.getMessage(authCUE);
			Tag cue = new Tag("cue", cueMessage);
			xml.append(cue.toString());
		} else {
			if (accessFlag) {
				String cueMessage = messages.getMessage(noAUTH_CUE);
				Tag cue = new Tag("cue", cueMessage);
				xml.append(cue.toString());
			} else {
				String cueMessage = messages.getMessage(denyAUTH_CUE);
				Tag cue = new Tag("cue", cueMessage);
				xml.append(cue.toString());
			}
		}

		String uiContext = com.ibm.itim.webclient.util.UIContext
				.getUIContext(req);
		String helpTopic = "";
		String helpTopicSearch = "";
		String helpTopicSearchResults = "";
		if (uiContext.equals("myOrganization")) {
			helpTopic = "ORG_ACI_AUTHOWNERSTAB_LIST";
			helpTopicSearch = "ORG_ACI_AUTHOWNERSTAB_ADD_searchSysRole";
			helpTopicSearchResults = "ORG_ACI_AUTHOWNERSTAB_ADD_searchSysRoleResults";
		} else if (uiContext.equals("provisioning")) {
			helpTopic = "PROVISIONING_ACI_AUTHOWNERSTAB_LIST";
			helpTopicSearch = "PROVISIONING_ACI_AUTHOWNERSTAB_ADD_searchSysRole";
			helpTopicSearchResults = "PROVISIONING_ACI_AUTHOWNERSTAB_ADD_searchSysRoleResults";

		}
		xml.append(HelpUtil.constructHelpIcon(getServletContext(), req,
				helpTopic));
		Tag form = new Tag("form");
		form.addAttribute("submitButton", "false");
		form.addAttribute("name", ACI_LIST);
		xml.append(form.open());
		// These hidden inputs travel with the form for the system role search: the destination
		// servlet, the auth_add action, the SystemRole category and subtree search turned on.
		Tag checkbBoxMsg = new Tag("input");
		checkbBoxMsg.addAttribute("type", "hidden");
		checkbBoxMsg.addAttribute("name", "checkboxMessage");
		checkbBoxMsg.addAttribute("value", messages
				.getMessage("noCheckboxChecked"));
		xml.append(checkbBoxMsg.close());
		Tag list = new Tag("list");
		list.addAttribute("dataCols", "4");
		list.addAttribute("actionCols", "1");
		xml.append(list.open());
		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		xml.append(listHeader.open());
		Tag colHeader1 = new Tag("colHeader");
		xml.append(colHeader1.toString());
		String authLabel = labels.getMessage(AUTH_NAME_LABEL);
		Tag colHeader2 = new Tag("colHeader", authLabel);
		colHeader2.addAttribute("sort", "text");
		xml.append(colHeader2.toString());
		xml.append(listHeader.close());
		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());
		Tag msg = new Tag("input");
		msg.addAttribute("type", "hidden");
		msg.addAttribute("name", MESSAGE);
		msg.addAttribute("value", message);
		xml.append(msg.toString());
		Tag nameInput = new Tag("input");
		nameInput.addAttribute("type", "hidden");
		nameInput.addAttribute("name", "destination_servlet");
		nameInput.addAttribute("value", DESTINATION_FOR_SEARCH);
		xml.append(nameInput.toString());
		Tag nameInput1 = new Tag("input");
		nameInput1.addAttribute("type", "hidden");
		nameInput1.addAttribute("name", "xxxxxxxxxx");
		nameInput1.addAttribute("value", AUTH_ADD_ACTION);
		xml.append(nameInput1.toString());
		Tag nameInput12 = new Tag("input");
		nameInput12.addAttribute("type", "hidden");
		nameInput12.addAttribute("name", "category");
		nameInput12.addAttribute("value", "SystemRole");
		xml.append(nameInput12.toString());
		Tag nameInput13 = new Tag("input");
		nameInput13.addAttribute("type", "hidden");
		nameInput13.addAttribute("name", "orgSubTreeSearch");
		nameInput13.addAttribute("value", "true");
		xml.append(nameInput13.toString());
		// Unlike the ACI tab, each checkbox carries the owner's DN string instead of a row index,
		// and the visible cell shows the name looked up in dnNameMap.
		Iterator ite = authDNCollection.iterator();
		while (ite.hasNext()) {
			AuthorizationOwner authOwner = (AuthorizationOwner) ite.next();
			DistinguishedName dn = authOwner.getOwnerDistinguishedName();
			String authDN = dn.toString();
			Tag row = new Tag("row");
			xml.append(row.open());
			Tag input = new Tag("input");
			input.addAttribute("type", "checkbox");
			input.addAttribute("name", AUTH_CHECKBOX);
			input.addAttribute("value", authDN);
			Tag action = new Tag("action", input);
			xml.append(action.toString());
			String authName = (String) dnNameMap.get(authDN);
			Tag cell2 = new Tag("data", authName);
			if (OPERATION != null)
				session.setAttribute(OPERATION, "modify");
			xml.append(cell2.toString());
			xml.append(row.close());
		}
		xml.append(listBody.close());
		xml.append(list.close());
		xml.append(form.close());
		// The add script is
		// submitInACI(document.forms['body'],'search','auth_add','<path>','<finalPath>'). Both
		// path strings go through escapeUnicodeInJS for the script, then the whole call is escaped
		// once more for the XML url tag.
		if (accessFlag) {
			Tag button = new Tag("button");
			xml.append(button.open());
			String path = ACIPathMaker.getPath(req);
			String finalPath = ACIPathMaker.getFinalPath(req, "aciAuthOwnersSearch");
			path = this.escapeUnicodeInJS(path);
			finalPath = this.escapeUnicodeInJS(finalPath);
			String searchURL = "'search'";
			String fullURL = authAddURL + searchURL + "," + authAdd + ",'"
					+ path + "','" + finalPath + "')";
			Tag urladd = new Tag("url", TextUtility.escapeSpecialCharacters(fullURL));
			xml.append(urladd.toString());
			String altText = labels.getMessage(AUTH_ADD_ALT);
			Tag alt = new Tag("alt", altText);
			xml.append(alt.toString());
			Tag image = new Tag("image", ADD_IMAGE);
			xml.append(image.toString());
			xml.append(button.close());
		}
		// The delete button appears only when there are owner rows to tick.
		if (!authDNCollection.isEmpty()) {
			Tag delButton = new Tag("button");
			xml.append(delButton.open());
			Tag urldel = new Tag("url", authDelURL);
			xml.append(urldel.toString());
			String delAltText = labels.getMessage(AUTH_DELETE_ALT);
			Tag delAlt = new Tag("alt", delAltText);
			xml.append(delAlt.toString());
			Tag delImage = new Tag("image", DELETE_IMAGE);
			xml.append(delImage.toString());
			xml.append(delButton.close());
		}

		return xml;

	}

	/**
	 * writes a message to the application logger.
	 */
	private void logServlet(String message) {
		// Debug-level entry tagged with this servlet instance.
		SystemLog.getInstance().logDebug(this, message);
	}

	/**
	 * writes an error to the application logger.
	 */
	private void logError(String message, Exception e) {
		// Logs the message together with the exception through the shared SystemLog.
		SystemLog.getInstance().logError(this, message, e);
	}

	/**
	 * Orders AccessRights for the sorted ACI sets: equal objects compare as 0, and all others are
	 * ordered by String.compareTo on their names, which is case-sensitive, so "Zeta" sorts before
	 * "alpha". Objects that are not AccessRight fail the cast and throw ClassCastException, which
	 * the callers catch and log.
	 */
	public static class ARComparator implements Comparator {

		public int compare(Object first, Object second) throws ClassCastException {
			AccessRight aR1 = (AccessRight) first;
			AccessRight aR2 = (AccessRight) second;
			if (aR1.equals(aR2)) {
				return 0;
			} else {
				return (aR1.getName()).compareTo(aR2.getName());
			}
		}
	} // End class ARComparator
}
