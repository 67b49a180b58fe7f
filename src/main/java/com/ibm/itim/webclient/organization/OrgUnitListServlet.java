/*
 * Serves the page that lists the organizational units under the selected organization or business
 * unit. Each request first confirms that a session exists, then builds the path text, a parameter
 * map and the add and delete button URLs from navigation and UI-context data. It fetches the
 * units, renders them as list XML and transforms that to HTML. A ProcessingErrorException instead
 * yields a blank message page and prunes the selected node from the session's org tree. The
 * "search" context switches the path and abort URL to the search flow, and init must run first so
 * systemLog exists for the error branch.
 */
package com.ibm.itim.webclient.organization;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.organization.ProcessingErrorException;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.dataservices.model.domain.OrganizationalUnit;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.ScreenSequence;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 
 * <br>
 * Generate the xml for organization unit list page and transform it to html
 * 
 * 
 */

public class OrgUnitListServlet extends OrgComponentListBaseServlet {

	private static final String ORGUNITLIST_CUE_KEY = "organizationalUnitListCue";

	private static final String ORGUNIT_LIST_KEY = "organizationUnitList";

	private static final String ORGUNIT_SEARCH_LIST_KEY = "organizationalUnitSearchListCue";

	private static final String NO_OU_LIST_CUE = "noOrgUnitListCue";

	/**
	 * Alt-text keys for the two list buttons, indexed like orgunit_button_url: 0 is add, 1 is
	 * delete.
	 */
	private static final String[] ORGUNIT_LIST_ALT = {
			"organizationUnitAddButtonAlt", "organizationUnitDeleteButtonAlt" };

	private static final String PATH_FINAL_ADD_OU_KEY = "organizationUnitPathAdd";

	private static final String PATH_FINAL_DELETE_OU_KEY = "organizationUnitPathDelete";

	/**
	 * Sets systemLog, which the catch block in service writes to.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		systemLog = SystemLog.getInstance();
	}

	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		// make sure to set up response before sending a message
		setUTF8ContentType(res);

		// check session
		HttpSession session = req.getSession(false);
		// getSession(false) never creates a session, so null means none exists; the user is sent
		// to logon with a localized timeout message, and the method returns before anything
		// touches the session.
		if (session == null) {
			I18NMessage i18NMessage = new I18NMessage(getLocale(req),"tmsMessages");
			String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", message);
			forwardPage(req, res, "logon");
			return;
		}

		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale,
				"Messages");

		UserAuthInfo userAuthInfo = getUserAuthInfo(req);

		req.getParameter("action");

		String org_dn = NavigationHelper.getSelectedOrganization(req);

		String target_dn = NavigationHelper.getSelectedBusinessUnit(req);
		String container_type = NavigationHelper.getContainerType(req);
		String unitName = NavigationHelper.getSelectedOrganizationName(req);

		// When a business unit is selected, its name replaces the organization name as the last
		// segment of the path text.
		if (target_dn != null)
			unitName = NavigationHelper.getSelectedBusinessUnitName(req);

		String container_dn = null;
		// The listed container is the selected business unit if there is one, else the
		// organization; the catch block prunes the tree node by the same rule.
		if (target_dn != null) {
			container_dn = target_dn;
		} else {
			container_dn = org_dn;
		}

		new ScreenSequence(req, "formviewer");

		String context = UIContext.getUIContext(req);
		userAuthInfo.getTenantDN();
		String pathText = null;

		// In the search context the path is only the base path; otherwise Path.getPath appends the
		// unit name using the Labels bundle.
		if (context.equals("search")) {
			pathText = UIContext.getPathBase(req);
		} else {
			pathText = Path.getPath(labels, UIContext.getPathBase(req),
					unitName);
		}
		// The JS-escaped form goes only into the javascript: button URLs, while listParams keeps
		// the raw pathText.
		String unicodePathText = escapeUnicodeInJS(pathText);

		Map params = new HashMap();
		params.put("container_type", container_type);
		params.put("container_dn", container_dn);
		params.put("target_type", "OrganizationUnit");
		params.put("org_dn", org_dn);

		// Sets where abort returns: the unit search results in the search context, otherwise this
		// list.
		if (context.equals("search")) {
			setAbortURL(req, "search?category=OrganizationUnit");
		} else {
			setAbortURL(req, "orgunit_list");
		}

		// Starts empty so that a failed profile lookup only shows an error message, and the page
		// still renders with an empty profile in the add URL and listParams.
		String orgUnitObjProfile = "";
		try {
			orgUnitObjProfile = getProfileName(session,
					"OrganizationUnit");
		} catch (AppProcessingException apex) {
			displayErrorMessage(req, apex.getMessage());
		}

		String[] orgunit_button_url = new String[2];

		String ouAddPath = messages.getMessage(PATH_FINAL_ADD_OU_KEY);
		String ouDeletePath = messages.getMessage(PATH_FINAL_DELETE_OU_KEY);

		// Both arrays carry the escaped path and the localized final path segment for the next
		// screen; only the add array carries the object profile.
		String[] addURL = { "javascript:addUnit(document.forms['body'],'",
				"formviewer", orgUnitObjProfile,
				"bu_mgr", unicodePathText,
				escapeUnicodeInJS(ouAddPath) };

		String[] deleteURL = { "javascript:submitUnit(document.forms['body'],'",
				"bu_mgr", "bu_to_delete", unicodePathText,
				escapeUnicodeInJS(ouDeletePath) };

		// Index order must match ORGUNIT_LIST_ALT so each button gets its own alt text.
		orgunit_button_url[0] = getButtonURL(addURL);
		orgunit_button_url[1] = getButtonURL(deleteURL);

		// The same sort attribute is passed to the collection fetch and recorded in listParams as
		// sort_attr_name.
		String sortAttr = OrganizationalUnit.BU_ATTR_ORGUNIT_NAME;

		Map listParams = new HashMap();
		listParams.put("main_menu_context", context);
		listParams.put("object_profile", orgUnitObjProfile);
		listParams.put("obj_profile_category", "OrganizationUnit");
		listParams.put("list_cue", ORGUNITLIST_CUE_KEY);
		listParams.put("list_final_path", ORGUNIT_LIST_KEY);
		listParams.put("list_path", pathText);
		listParams.put("no_bu_cue", NO_OU_LIST_CUE);
		listParams.put("bu_search_list", ORGUNIT_SEARCH_LIST_KEY);
		listParams.put("help_bu_list", "ORG_ORGUNITS_LIST");
		listParams.put("help_bu_search_result", "SEARCH_RESULTS_ORGUNIT");
		listParams.put("sort_attr_name", sortAttr);
		try {
			Collection collection = getBUInfoCollection(req, 
					userAuthInfo,
					"OrganizationUnit",
					orgUnitObjProfile, sortAttr, org_dn, target_dn);

			// Records the current page's checked rows under "checkedBU" before the list is
			// rebuilt.
			MultiSelectUtility.addCurrentPageSelection(req, "checkedBU");

			session.setAttribute("sortDestination", "orgunit_list");
			String orgUnitListXML = constructBUListXML(req, 
					session, collection, orgunit_button_url,
					ORGUNIT_LIST_ALT, listParams);

			toHtml(orgUnitListXML, params, req, res);

		} catch (ProcessingErrorException e) {

			// Reached when fetching or listing fails; the page shows the entity-missing message
			// and cue under the unit-list path.
			String msg = messages.getMessage(ENTITY_MISSING_KEY);
			String cueText = messages.getMessage(ENTITY_MISSING_CUE_KEY);
			String pathFinalText = labels.getMessage(ORGUNIT_LIST_KEY);
			String msgPageXML = BlankPageMsg.getBlankMsgPage(req, msg, cueText,
					pathText, pathFinalText, true);

			if (target_dn != null) {
				OrgTreeUtils.romoveTreeNodeByDN(req, session, target_dn);
			} else {
				OrgTreeUtils.romoveTreeNodeByDN(req, session, org_dn);
			}

			toHtml(msgPageXML, req, res);

			// Logged only after the message page has been sent.
			systemLog.logError(this, new StringBuffer().append(
					"[OrgUnitListServlet}-service() -- Error Msg: ").append(
					e.getMessage()).toString(), e);

		}

	}

}
