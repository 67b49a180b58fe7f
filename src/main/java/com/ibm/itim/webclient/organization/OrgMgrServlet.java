/*
 * Handles the organization management requests: a delete confirmation page, the delete itself,
 * adding an organization and modifying one. service() checks for a live session and passes the
 * operation and target DN to routeIt(), which calls one handler. Each handler works through the
 * directory managed objects (OrganizationalContainerMO, ContainerManager) and then brings the
 * organization tree cached in the session up to date through OrgTreeUtils, storing it as "doc" and
 * "domString". The reply is either the included org_list page or an XML page built with Tag and
 * sent through toHtml(). Per-user state lives only in the session: the "subject", the DN-to-name
 * map, the checkbox selection and the ORG_REMOVE_ACCESS flag, which deleteSelectedOrg() writes and
 * noDeletePage() reads.
 */
package com.ibm.itim.webclient.organization;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.formViewer.Form;
import com.ibm.itim.apps.ejb.formViewer.FormHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.OrganizationManager;
import com.ibm.itim.apps.ejb.organization.OrganizationManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.ContainerManager;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Organization;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.FormData;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * One servlet instance serves all requests, so per-user data is kept in the HttpSession and never
 * in instance fields; the only instance field is the logger set in init().
 */
public class OrgMgrServlet extends BaseServlet {

	/**
	 * Used both for audit lines (who added, modified or deleted which DN) and for error logging;
	 * it is assigned in init(), so it is null until the container has called init().
	 */
	private SystemLog systemLog;

	/**
	 * Request parameter name for the selected DNs. The delete confirmation page also uses it for
	 * its hidden inputs, so the org_delete post carries the same DNs back to
	 * MultiSelectUtility.getTotalSelection(); the selection is cleared from the session under this
	 * key after a delete.
	 */
	private static final String CHECK_BOX_NAME = "checkedOrg";
	/**
	 * Session key of a Map from DN string to display name; this servlet only reads it, to label
	 * the rows of both delete pages, and a DN not in the map gives a row with a null name.
	 */
	private static final String ORG_DN_NAME_HASHMAP = "org_dn_name_hashmap";
	private static final String ORG_DELETE_CUE_KEY = "organizationDeleteCue";
	private static final String ORG_NO_DELETE_CUE_KEY = "organizationNoDeleteCue";
	private static final String ORG_SUSPEND_CUE = "organizationSuspendCue";
	private static final String ORG_RESTORE_CUE = "organizationRestoreCue";
	private static final String EFFECTIVE_DATE_LABEL_KEY = "effectiveDate";

	/**
	 * Attribute names set on the page's form tag; deleteSchedulePage() and noDeletePage() both set
	 * submit to "false" and reset to "true" and put their own button in the list header.
	 */
	private static final String EFFECTIVE = "effective";
	private static final String SUBMIT_BUTTON = "submitButton";
	private static final String RESET_BUTTON = "no_reset";
	/**
	 * Session key for a flag that deleteSelectedOrg() writes on each failed removal: "false" after
	 * an AuthorizationException and "true" after any other ApplicationException. noDeletePage()
	 * reads it to choose the cue text.
	 */
	private static final String ORG_REMOVE_ACCESS = "org_remove_access_key";

	// request parameter values for operation
	static final String ORG_OPERATION_DELETE = "org_delete";
	/**
	 * The confirmation page built for this operation submits its button with the value of
	 * ORG_OPERATION_DELETE, so a delete always passes through the confirmation first; routeIt()
	 * compares operations ignoring case.
	 */
	static final String ORG_OPERATION_TO_DELETE = "org_to_delete";
	static final String ORG_OPERATION_ADD = "add";
	static final String ORG_OPERATION_MODIFY = "modify";
	static final String ORG_OPERATION_SUSPEND = "org_suspend";
	static final String ORG_OPERATION_TO_SUSPEND = "org_to_suspend";
	static final String ORG_OPERATION_RESTORE = "org_restore";
	static final String ORG_OPERATION_TO_RESTORE = "org_to_restore";

	// ===================
	// ENTITY MISSING
	// ===================
	public static String ENTITY_MISSING_KEY = "orgManagementMissingEntity";
	public static String ENTITY_MISSING_CUE_KEY = "orgManagementMissingEntityCue";
	public static String ENTITY_MISSING_ADD_OPERATION = "orgManagementAddOperationError";

	// ===============
	// BACK BUTTON
	// ===============
	private static final String ORG_BACK_ALT = "org.list.back.alt";
	private static final String ORG_BACK_BUTTON_IMAGE = "buttonback";

	/**
	 * Callers append the target and the closing quote and paren; noDeletePage() appends
	 * "org_list')", which gives javascript:submitUnit(document.forms['body'],'org_list').
	 */
	private static final String JS_SUBMIT_UNIT_FUNCTION = "javascript:submitUnit(document.forms['body'],'";
	private static final String MODIFY_ORG_NAME = "modify_org_name";

	/**
	 * super.init() runs first so that BaseServlet's setup (including getServletConfig()) is in
	 * place before the logger is taken.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		systemLog = SystemLog.getInstance();
	}

	/**
	 * The content type is set before anything is written, because it has no effect once the
	 * response is committed.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		setUTF8ContentType(res);
		// getSession(false) keeps an expired user from silently getting a new, empty session;
		// without a "subject" in the session no handler could act, so the user is sent to the
		// logon page with the timeout message.
		HttpSession session = req.getSession(false);
		if (session == null) {
			I18NMessage i18NMessage = new I18NMessage(getLocale(req),
					"tmsMessages");
			String message = i18NMessage
					.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", message);
			forwardPage(req, res, "logon");
			return;
		}
		// action = modify or delete etc
		// operation = one of several sub options of the action
		// target = the current entity

		String action = req.getParameter("action");

		String operation = req.getParameter("operation");

		// The target DN is only used by the modify operation; it goes through unescapePercent20()
		// before it is turned into a DistinguishedName.
		String target_dn = unescapePercent20(req.getParameter("target_dn"));

		// finally route to methods by operation
		routeIt(req, res, session, operation, target_dn);
	}

	/**
	 * Dispatches on the operation parameter, compared without regard to case. A servlet exception
	 * (an error page) is rethrown; any other exception from a handler is logged here and not
	 * rethrown, so the client may get no page at all.
	 */
	private void routeIt(HttpServletRequest req, HttpServletResponse res,
			HttpSession session, String operation, String target_dn) throws ServletException {

		try {
			// Only shows the list of selected organizations for confirmation; nothing is removed
			// here. The abort URL points back to org_list so that cancelling returns to the list.
			if (operation.equalsIgnoreCase(ORG_OPERATION_TO_DELETE)) {
				// display delete schedule pages
				String xml = deleteSchedulePage(req, res, session);
				setAbortURL(req, "org_list");
				toHtml(xml, req, res);
			} else if (operation.equalsIgnoreCase(ORG_OPERATION_DELETE)) {
				// The selection is cleared after the delete so that a later list page does not
				// show organizations that were already handled as still checked.
				deleteSelectedOrg(req, res, session);
				MultiSelectUtility.removeFromSession(req, CHECK_BOX_NAME);
			} else if (operation.equalsIgnoreCase(ORG_OPERATION_ADD)) {
				// object_profile names the object profile the new Organization is built with.
				String orgObjectProfile = req.getParameter("object_profile");

				// org_list is included whether or not the add succeeded; a failure is reported
				// only through displayErrorMessage() on this request.
				addNewOrg(req, res, session, orgObjectProfile);
				includePage(req, res, "org_list");
			} else if (operation.equalsIgnoreCase(ORG_OPERATION_MODIFY)) {
				modifyOrg(req, res, target_dn);
				includePage(req, res, "org_list");
			} else {
				// An unknown operation is only logged, and no page is written for it.
				systemLog.logError(this, new StringBuffer().append(
						"[OrgMgrServlet]-routeIt()-- "
								+ "unable to understand operation=").append(
						operation).toString());
			}
		} catch (ServletException e) {
			throw e;
		} catch (Exception e) {
			systemLog.logError(this, new StringBuffer().append("[OrgMgrServlet]-service()-- Error Msg: ").append(e.getMessage()).toString(), e);
		}
	}

	/**
	 * Delete the selected organization and their subordinates
	 * 
	 * @param req
	 * @param res
	 * @param session
	 * @throws RemoveException
	 */
	private void deleteSelectedOrg(HttpServletRequest req,
			HttpServletResponse res, HttpSession session)
			throws RemoveException {
		// Sets of DN strings sorted by result; their contents decide which page is shown once
		// every selected DN has been tried.
		Collection undeleteDNCollection = new HashSet();
		Collection deletedDNCollection = new HashSet();

		Object[] checkedDNS = MultiSelectUtility.getTotalSelection(req,
				CHECK_BOX_NAME);

		try {
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) session.getAttribute("subject");
			UserAuthInfo userAuthInfo = getUserAuthInfo(req);

			// Each DN is removed on its own, so a failure on one entry is recorded and the loop
			// moves on to the rest.
			for (int i = 0; i < checkedDNS.length; i++) {

				try {
					DistinguishedName orgDName = new DistinguishedName(
							(String) checkedDNS[i]);
					OrganizationalContainerMO mo = new OrganizationalContainerMO(
							platform, subject, orgDName);
					mo.remove();
					systemLog.logInformation(this, new StringBuffer().append(
							"User ").append(userAuthInfo.getUserID()).append(
							" deleted organization, DN-->").append(
							(String) checkedDNS[i]).toString());
					deletedDNCollection.add(checkedDNS[i]);
				} catch (AuthorizationException e) {
					systemLog.logError(this, new StringBuffer().append(
							"[OrgMgrServlet]-deleteSelectedOrg()-- Error Msg: ").append(
							e.getMessage()).toString(), e);
					// Marks an authorization failure for noDeletePage(); the flag is overwritten
					// on each failure, so the last failing DN decides which cue is shown.
					session.setAttribute(ORG_REMOVE_ACCESS, "false");
					// remember the DNs that were not deleted
					undeleteDNCollection.add(checkedDNS[i]);
				} catch (ApplicationException e) {
					systemLog.logError(this, new StringBuffer().append(
							"[OrgMgrServlet]-deleteSelectedOrg()-- Error Msg: ").append(
							e.getMessage()).toString(), e);
					// Any other application failure sets the flag to "true", which makes
					// noDeletePage() show the generic no-delete cue.
					session.setAttribute(ORG_REMOVE_ACCESS, "true");
					// remember the DNs that were not deleted
					undeleteDNCollection.add(checkedDNS[i]);
				}
			}

			// update the organization tree
			if (!deletedDNCollection.isEmpty()) {
				deleteSelectedOrgFromTree(session, deletedDNCollection);

				if (undeleteDNCollection.isEmpty()) {
					includePage(req, res, "org_list");
				}
			}

			if (!undeleteDNCollection.isEmpty()) {
				String xml = noDeletePage(req, session, undeleteDNCollection);
				toHtml(xml, req, res);
			}
		} catch (Exception e) {
			// Catches failures outside the per-DN loop, such as getUserAuthInfo(), tree or page
			// rendering; these are only logged.
			systemLog.logError(this, new StringBuffer().append(
					"[OrgMgrServlet]-deleteSelectedOrg()-- Error Msg: ").append(
					e.getMessage()).toString(), e);
		}
	}

	/**
	 * Removes the deleted DNs from the session tree and stores its serialized form as "domString",
	 * which is what later tree rendering reads. A failure is only logged, so the directory delete
	 * stands even if the cached tree still shows the nodes.
	 */
	private void deleteSelectedOrgFromTree(HttpSession session, Collection DNs) {
		try {

			// update the tree in session by removing all deleted nodes
			Document dom = OrgTreeUtils.removeNodesByDN(session, DNs);

			String orgTreeXML = OrgTreeUtils.domToString(dom);
			session.setAttribute("domString", orgTreeXML);
		} catch (Exception e) {
			systemLog.logError(this, new StringBuffer().append(
					"[OrgMgrServlet]-deleteSelectedOrgFromTree()-- Error Msg: ").append(
					e.getMessage()).toString(), e);

		}
	}

	// Note that this does not schedule these orgs for deletion, just allows the user to
	// confirm their pending deletion
	private String deleteSchedulePage(HttpServletRequest req,
			HttpServletResponse res, HttpSession session) {
		// The breadcrumb texts travel both ways: they are shown in the page head and embedded in
		// the submit URL, so the next request gets them back as parameters.
		String pathText = req.getParameter("path");
		String finalPathText = req.getParameter("finalPath");

		// Both texts are passed through escapeUnicodeInJS() because they become single-quoted
		// JavaScript string arguments, for example
		// submitUnit(document.forms['body'],'org_mgr','org_delete','path','finalPath').
		String orgSubmitButtonURL = new StringBuffer().append(
				"javascript:submitUnit(document.forms['body'],'org_mgr','org_delete','").append(
				escapeUnicodeInJS(pathText)).append("','").append(
				escapeUnicodeInJS(finalPathText)).append("')").toString();

		String ORG_BUTTON_IMAGE = "buttonsubmit";

		// selectedOrgNames is filled by index to match checkedDNS, so row i shows the name of DN i
		// and the hidden input carries that same DN.
		Map orgHashMap = (Map) session.getAttribute(ORG_DN_NAME_HASHMAP);
		Object[] checkedDNS = MultiSelectUtility.getTotalSelection(req,
				CHECK_BOX_NAME);

		String[] selectedOrgNames = new String[checkedDNS.length];
		for (int i = 0; i < checkedDNS.length; i++) {
			selectedOrgNames[i] = (String) orgHashMap.get((String) checkedDNS[i]);
		}

		I18NMessage messages = getMessagesBundle(req);
		I18NMessage labels = getLabelsBundle(req);

		StringBuffer sb = new StringBuffer("");

		// The XML is appended in order, so each open() must be matched by its close() in reverse
		// order, for example list closed before form and body before page.
		Tag page = new Tag("page");
		page.addAttribute("name", "PAGE_NAME");
		page.addAttribute("quitURL", "org_list");
		sb.append(page.open());

		Tag head = new Tag("head");
		sb.append(head.open());

		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());

		Tag path = new Tag("path", pathText);
		sb.append(path.toString());

		Tag pathFinal = new Tag("finalPath", finalPathText);
		sb.append(pathFinal.toString());

		sb.append(pathInfo.close());
		sb.append(head.close());

		Tag body = new Tag("body");
		sb.append(body.open());

		Tag cue = new Tag("cue", messages.getMessage(ORG_DELETE_CUE_KEY));
		sb.append(cue.toString());

		String helpTopic = "ORG_ORG_DELETE";
		sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(),
				req, helpTopic));

		Tag form = new Tag("form");
		form.addAttribute(SUBMIT_BUTTON, "false");
		form.addAttribute(RESET_BUTTON, "true");
		sb.append(form.open());

		Tag list = new Tag("list");
		list.addAttribute("dataCols", "1");
		sb.append(list.open());

		// header
		Tag listHeader = new Tag("listHeader");
		sb.append(listHeader.open());

		Tag button = new Tag("button");
		sb.append(button.open());

		Tag url = new Tag("url", orgSubmitButtonURL);
		sb.append(url.toString());

		// The button's alt text is taken from OrgListServlet.ORG_LIST_ALT[1], so both servlets
		// share the same text for this action.
		Tag alt = new Tag("alt", messages.getMessage(OrgListServlet.ORG_LIST_ALT[1]));
		sb.append(alt.toString());

		Tag image = new Tag("image", ORG_BUTTON_IMAGE);
		sb.append(image.toString());

		sb.append(button.close());

		Tag colHeader1 = new Tag("colHeader", labels.getMessage("name"));
		sb.append(colHeader1.toString());

		sb.append(listHeader.close());

		// body
		Tag listBody = new Tag("listBody");
		sb.append(listBody.open());

		for (int i = 0; i < selectedOrgNames.length; i++) {

			// carry the dn on the form
			Tag inputHidden = new Tag("input");
			inputHidden.addAttribute("type", "hidden");
			inputHidden.addAttribute("name", CHECK_BOX_NAME);
			inputHidden.addAttribute("value", (String) checkedDNS[i]);
			sb.append(inputHidden.close());

			Tag row = new Tag("row");
			sb.append(row.open());

			// organization name column
			Tag data1 = new Tag("data", selectedOrgNames[i]);
			sb.append(data1.toString());

			sb.append(row.close());
		}

		sb.append(listBody.close());
		sb.append(list.close());
		sb.append(form.close());

		sb.append(body.close());
		sb.append(page.close());

		return sb.toString();
	}

	/**
	 * When the deletion failed, display information regarding the organizations that were
	 * not deleted.
	 * Note that this does not schedule these organizations for deletion.
	 * 
	 * @param req
	 * @param session
	 * @param undeletedDNCollection -- the DN Keys of the organizations that were not deleted
	 * @return the page XML
	 */
	private String noDeletePage(HttpServletRequest req, HttpSession session,
			Collection undeletedDNCollection) {
		// Unlike deleteSchedulePage(), the breadcrumb texts are not put into the button URL; the
		// back button only goes to org_list.
		String pathText = req.getParameter("path");
		String finalPathText = req.getParameter("finalPath");

		String orgBackButtonURL = JS_SUBMIT_UNIT_FUNCTION + "org_list')";
		Map orgHashMap = (Map) session.getAttribute(ORG_DN_NAME_HASHMAP);

		// The bundles are built straight from the request locale here instead of through
		// getLabelsBundle() and getMessagesBundle().
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");

		StringBuffer sb = new StringBuffer("");

		Tag page = new Tag("page");
		sb.append(page.open());

		Tag head = new Tag("head");
		sb.append(head.open());

		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());

		Tag path = new Tag("path", pathText);
		sb.append(path.toString());

		Tag pathFinal = new Tag("finalPath", finalPathText);
		sb.append(pathFinal.toString());

		sb.append(pathInfo.close());
		sb.append(head.close());

		Tag body = new Tag("body");
		sb.append(body.open());

		// The flag written by deleteSelectedOrg(): "false" selects the authorization message from
		// tmsMessages, and any other value selects the generic no-delete cue.
		String noAccess = (String) session.getAttribute(ORG_REMOVE_ACCESS);
		String cueMessage = null;

		if (noAccess.equals("false")) {
			I18NMessage errMessages = new I18NMessage(locale, "tmsMessages");
			cueMessage = errMessages.getMessage("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
		} else {
			cueMessage = messages.getMessage(ORG_NO_DELETE_CUE_KEY);
		}
		Tag cue = new Tag("cue", cueMessage);
		sb.append(cue.toString());

		String helpTopic = "ORG_ORG_DELETE";
		sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(),
				req, helpTopic));

		Tag form = new Tag("form");
		form.addAttribute(SUBMIT_BUTTON, "false");
		form.addAttribute(RESET_BUTTON, "true");
		sb.append(form.open());

		Tag list = new Tag("list");
		list.addAttribute("dataCols", "1");
		sb.append(list.open());

		// header
		Tag listHeader = new Tag("listHeader");
		// noAbort is set on the header because the back button is the only way out of this page.
		listHeader.addAttribute("noAbort", "true");
		sb.append(listHeader.open());

		Tag button = new Tag("button");
		sb.append(button.open());

		Tag url = new Tag("url", orgBackButtonURL);
		sb.append(url.toString());

		Tag alt = new Tag("alt", labels.getMessage(ORG_BACK_ALT));
		sb.append(alt.toString());

		Tag image = new Tag("image", ORG_BACK_BUTTON_IMAGE);
		sb.append(image.toString());

		sb.append(button.close());

		Tag colHeader1 = new Tag("colHeader", labels.getMessage("name"));
		sb.append(colHeader1.toString());

		sb.append(listHeader.close());

		// body
		Tag listBody = new Tag("listBody");
		sb.append(listBody.open());

		// The rows follow HashSet iteration order, which is not the order in which the DNs were
		// selected.
		for (Iterator it = undeletedDNCollection.iterator(); it.hasNext();) {
			String dn = (String) it.next();
			String selectedOrgName = (String) orgHashMap.get(dn);

			Tag inputHidden = new Tag("input");
			inputHidden.addAttribute("type", "hidden");
			inputHidden.addAttribute("name", CHECK_BOX_NAME);
			inputHidden.addAttribute("value", dn);
			sb.append(inputHidden.close());

			Tag row = new Tag("row");
			sb.append(row.open());

			Tag data1 = new Tag("data", selectedOrgName);
			sb.append(data1.toString());

			sb.append(row.close());
		}

		sb.append(listBody.close());
		sb.append(list.close());
		sb.append(form.close());

		sb.append(body.close());
		sb.append(page.close());

		return sb.toString();
	}

	// perform the modifications for the entity
	private void modifyOrg(HttpServletRequest req, HttpServletResponse res,
			String target_dn) throws NavigationException, ServletException {

		// getSession() with creation is fine here because service() has already returned early
		// when no session existed.
		HttpSession session = req.getSession();
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);

		DistinguishedName containerDName = new DistinguishedName(target_dn);

		// Submitted form fields become attribute values; they are copied into an ArrayList to be
		// passed to updateDirectoryObject().
		Map data = FormData.getAttributeValuesFromRequest(req);
		Collection attrValues = new ArrayList(data.values());

		try {

			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) session.getAttribute("subject");

			//get the original DirectoryObject
			DirectoryObject dirObj = getCustomFormDirObjFrSession(req,
					"Organization", containerDName);

			// The FormHome Class object is loaded on first use and cached in a static field; later
			// calls reuse the cached value.
			FormHome formHome = (FormHome) EJBFactory.getHome("enroleejb.FormHome", formHomeClass == null ? (formHomeClass = loadClass("com.ibm.itim.apps.ejb.formViewer.FormHome")) : formHomeClass);
			Form form = formHome.create();
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

			Map attributePermissions = (Map) req.getSession(false).getAttribute("permissions");
			// Merges the submitted values into the original object taken from the session,
			// applying the "permissions" map from the session, and returns the changed container;
			// nothing is written to the directory yet.
			OrganizationalContainer container = (OrganizationalContainer) form
					.updateDirectoryObject(signedToken, containerDName, dirObj,
							attrValues, attributePermissions);
			// The form bean is removed as soon as it is no longer needed, and any error from
			// remove() is dropped so it cannot abort an update that has already been computed.
			try {
				form.remove();
			} catch (Throwable t) {
			}

			OrganizationalContainerMO mo = new OrganizationalContainerMO(platform,
					subject, containerDName);

			//update entity to underlying directory
			mo.update(container);
			String newOrgName = container.getName();
			//update the org tree node's name attribute
			updateOrgNameChange(req, target_dn, newOrgName);
                        systemLog.logInformation(this, new StringBuffer().append(
					"User ").append(userAuthInfo.getUserID()).append(
					" modified organization,").append(newOrgName).append(
					", DN-->").append(target_dn).toString());
		} catch (SchemaViolationException e) {
			// Schema violations are logged and reported to the user, like any other exception.
			Collection violationAttrs = e.getViolationAttrs();
			
			systemLog.logError(this, new StringBuffer().append(
                                "[OrgMgrServlet]-modifyOrg()-- "
					+ "Error Msg: ").append(e.getMessage()).toString(), e);
			// The message goes into the request, and routeIt() still includes org_list, so the
			// user sees the list with the error.
			displayErrorMessage(req, e.getMessage());
		} catch (Exception e) {
			systemLog.logError(this, new StringBuffer().append(
                                "[OrgMgrServlet]-modifyOrg()-- "
					+ "Error Msg: ").append(e.getMessage()).toString(), e);
			displayErrorMessage(req, e.getMessage());
		}
	}


	private void addNewOrg(HttpServletRequest req, HttpServletResponse res,
			HttpSession session, String orgObjectProfile) throws ServletException {

		// The new organization is always created directly under the user's tenant DN; the tenant
		// container is its parent.
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		DistinguishedName tenantDName = new DistinguishedName(userAuthInfo.getTenantDN());

		Map fieldAttrCollection = FormData.getAttributeValuesFromRequest(req);
		AttributeValues avs = new AttributeValues(fieldAttrCollection);
		// The Organization is built before the try block, so an exception thrown here reaches
		// routeIt()'s generic catch, where it is only logged and no page is written.
		Organization newOrg = new Organization(orgObjectProfile, avs);

		try {
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) session.getAttribute("subject");

			OrganizationalContainerMO parentMO = new OrganizationalContainerMO(platform,
					subject, tenantDName);

			ContainerManager mgr = new ContainerManager(platform, subject);
			// The returned managed object holds the stored entry, and its data supplies the DN
			// assigned by the directory, which the audit log and the tree node use.
			OrganizationalContainerMO orgMO = mgr.createContainer(parentMO, newOrg);
			Organization org = (Organization) orgMO.getData();

			systemLog.logInformation(this, new StringBuffer().append(
					"User ").append(userAuthInfo.getUserID()).append(
					" added new organization,").append(org.getName()).append(
					", DN-->").append(org.getDistinguishedName().getAsString()).toString());

			addNewOrgToTree(session, org);
		} catch (Exception e) {
			systemLog.logError(this, new StringBuffer().append(
                                "[OrgMgrServlet]-addNewOrg()-- Error Msg: ").append(
					e.getMessage()).toString(), e);
			displayErrorMessage(req, e.getMessage());
		}
	}

	private void addNewOrgToTree(HttpSession session, Organization org) {
		try {

			// The new node is added through OrgTreeUtils, which reads the tree from the session
			// and returns the updated Document.
			Document dom = OrgTreeUtils.addNewOrgNodeToTree(session, org);

			Node root = dom.getFirstChild();
			// When the root has a twistie value other than "default" it is forced to "open" so the
			// new child is visible; for example "closed" becomes "open", while "default" or a
			// missing value is left as it is.
			String parentTwistie = OrgTreeUtils.getNodeAttributeValue(root, "twistie");
			if (parentTwistie != null && !parentTwistie.equals("default")) {
				OrgTreeUtils.setNodeAttributeValue(root, "twistie", "open");
			}

			// Only "domString" is refreshed here; a failure in either step is only logged, since
			// the directory entry already exists.
			String orgTreeXML = OrgTreeUtils.domToString(dom);
			session.setAttribute("domString", orgTreeXML);
		} catch (Exception e) {
			systemLog.logError(this, new StringBuffer().append(
                                "[OrgMgrServlet]-addNewOrgToTree()-- Error Msg: ").append(
					e.getMessage()).toString(), e);
		}
	}

	/*
	 * When an organization is renamed, the name and jsname attributes of its
	 * tree node must be updated.
	 *
	 * Additionally, the dom obtained from session must be updated with this change,
	 * and the domString must also be updated otherwise the org subtree will not reflect the change.
	 */
	private void updateOrgNameChange(HttpServletRequest req, String target_dn, String name)
			throws ServletException {
		HttpSession session = req.getSession(false);

		// This path edits the "doc" DOM taken from the session directly, whereas add and delete go
		// through OrgTreeUtils helpers that take the session.
		Document dom = (Document) session.getAttribute("doc");
		Node rootNode = dom.getDocumentElement();
		Node selectNode = OrgTreeUtils.getNodeByDN(rootNode, target_dn);
		OrgTreeUtils.setNodeAttributeValue(selectNode, "name", name);
		// jsname keeps a JavaScript-escaped copy of the name for use inside script strings, while
		// name keeps the plain text.
		String unicodeName = escapeUnicodeInJS(name);
		OrgTreeUtils.setNodeAttributeValue(selectNode, "jsname", unicodeName);

		session.setAttribute("doc", dom);

		// The directory has already been updated by this point, so a serialization failure only
		// logs and reports the error and leaves "domString" as it was.
		try {
			String orgTreeXML = OrgTreeUtils.domToString(dom);
			session.setAttribute("domString", orgTreeXML);

		} catch (Exception e) {
			systemLog.logError(this, new StringBuffer().append(
                                "[OrgMgrServlet]-updateOrgNameChange()-- Error Msg: ").append(
					e.getMessage()).toString(), e);
			displayErrorMessage(req, e.getMessage());
		}
	}

	/**
	 * True only for names starting with "data.": "data.ou" returns true and "ou" returns false.
	 */
	public boolean isDataField(String fieldname) {
		return (fieldname.startsWith("data."));
	}

	/**
	 * Looks up the organization manager EJB home, caching its Class the same way as FormHome, and
	 * creates a bean. Each of the three lookup or create failures is logged and wrapped in an
	 * AppProcessingException with the same message key.
	 */
	private OrganizationManager getOrgManager() throws AppProcessingException {

		OrganizationManagerHome orgManagerHome = null;
		OrganizationManager orgManager = null;

		try {
			orgManagerHome = (OrganizationManagerHome) EJBFactory.getHome(
					"enroleejb.OrganizationManagerHome", organizationManagerHomeClass == null ? (organizationManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.organization.OrganizationManagerHome")) : organizationManagerHomeClass);
			orgManager = orgManagerHome.create();
			return orgManager;

		} catch (NamingException e) {
			systemLog.logError(this, new StringBuffer().append(
                                "[OrgMgrServlet]-getOrgManager()-- Error Msg: ").append(
					e.getMessage()).toString(), e);
			throw new AppProcessingException("com.ibm.itim.apps.ejb.role.CREATE_ERROR");
		} catch (CreateException e) {
			systemLog.logError(this, new StringBuffer().append(
                                "[OrgMgrServlet]-getOrgManager()-- Error Msg: ").append(
					e.getMessage()).toString(), e);
			throw new AppProcessingException("com.ibm.itim.apps.ejb.role.CREATE_ERROR");
		} catch (RemoteException e) {
			systemLog.logError(this, new StringBuffer().append(
                                "[OrgMgrServlet]-getOrgManager()-- Error Msg: ").append(
					e.getMessage()).toString(), e);
			throw new AppProcessingException("com.ibm.itim.apps.ejb.role.CREATE_ERROR");
		}
	}

	/**
	 * The page name is made into a context path, so "org_list" becomes "/org_list". An include
	 * lets the target write into this response without committing it, and any failure is logged
	 * and rethrown as a ServletException, which routeIt() passes on.
	 */
	public void includePage(HttpServletRequest req, HttpServletResponse res,
			String page) throws ServletException {
		try {
			getServletContext().getRequestDispatcher(
					new StringBuffer().append("/").append(page).toString()).include(
					req, res);
		} catch (Exception e) {
			systemLog.logError(this, new StringBuffer().append(
                                "[OrgMgrServlet]-includePage()-- Error Msg: ").append(
					e.getMessage()).toString(), e);
			throw new ServletException();
		}
	}

	/**
	 * A forward requires a response that is not yet committed; it is only used for the logon
	 * redirect, before anything has been written.
	 */
	private void forwardPage(HttpServletRequest req, HttpServletResponse res,
			String page) throws ServletException {
		try {
			getServletContext().getRequestDispatcher(
					new StringBuffer().append("/").append(page).toString()).forward(
					req, res);
		} catch (Exception e) {
			systemLog.logError(this, new StringBuffer().append(
                                "[OrgMgrServlet]-forwardPage()-- Error Msg: ").append(
					e.getMessage()).toString(), e);
			throw new ServletException();
		}
	}

	/**
	 * Lazily filled caches for the two EJB home Class objects, used by modifyOrg() and
	 * getOrgManager().
	 */
	static Class formHomeClass;
	static Class organizationManagerHomeClass;

	/**
	 * Converts the checked ClassNotFoundException into a NoClassDefFoundError so the call can sit
	 * inside the caching ternary expressions without a try block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
