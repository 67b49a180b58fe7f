/*
 * Serves the page that lists the security domains under the selected organization or business
 * unit. After a session check, it resolves the container DN and path text and builds localized add
 * and delete button URLs and a parameter map, which also carries the request language. It then
 * fetches the domains sorted by domain name and turns them into list XML for HTML rendering. If a
 * ProcessingErrorException occurs, it shows an entity-missing page, removes the selected node from
 * the org tree kept in session and logs the error through systemLog, which init sets.
 */
package com.ibm.itim.webclient.organization;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.organization.ProcessingErrorException;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.dataservices.model.domain.AdminDomain;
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
 * Generate the xml for the security domain list page and transform it to html
 * 
 */

public class SecurityDomainListServlet extends OrgComponentListBaseServlet {

	private static final String SECURITY_DOMAIN_LIST_CUE_KEY = "securityDomainListCue";

	private static final String SECURITY_DOMAIN_SEARCH_LIST_CUE_KEY = "securityDomainSearchListCue";

	private static final String SECURITY_DOMAIN_LIST_KEY = "securityDomainList";

	private static final String NO_SECURITY_DOMAIN_CUE_KEY = "nosecurityDomainListCue";

	/**
	 * Alt-text keys for the add and delete buttons, in the same index order as sd_button_url.
	 */
	private static final String[] SD_LIST_ALT = {
			"securityDomainAddButtonAlt", "securityDomainDeleteButtonAlt" };

	private static final String PATH_FINAL_ADD_SD_KEY = "securityDomainPathAdd";

	private static final String PATH_FINAL_DELETE_SD_KEY = "securityDomainPathDelete";

	/**
	 * Sets systemLog, which service needs in its error branch.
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
		// Without an existing session the request goes to logon with the timeout message and stops
		// here, so later code can rely on session being non-null.
		if (session == null) {
			I18NMessage i18NMessage  = new I18NMessage(getLocale(req),"tmsMessages");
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
		req.getParameter("quitURL");

		String org_dn = NavigationHelper.getSelectedOrganization(req);

		String target_dn = NavigationHelper.getSelectedBusinessUnit(req);
		String container_type = NavigationHelper.getContainerType(req);
		String unitName = NavigationHelper.getSelectedOrganizationName(req);
		// A selected business unit overrides the organization name shown at the end of the path.
		if (target_dn != null)
			unitName = NavigationHelper.getSelectedBusinessUnitName(req);

		String container_dn = null;
		// Chooses the DN whose domains are listed; the catch block removes the tree node for the
		// same DN.
		if (target_dn != null) {
			container_dn = target_dn;
		} else {
			container_dn = org_dn;
		}

		new ScreenSequence(req, "formviewer");

		String context = UIContext.getUIContext(req);
		userAuthInfo.getTenantDN();

		String pathText = null;

		// Search results show only the base path, while the tree view appends the unit name via
		// Path.getPath.
		if (context.equals("search")) {
			pathText = UIContext.getPathBase(req);
		} else {
			pathText = Path.getPath(labels,UIContext.getPathBase(req),unitName);
		}

		// Escaped for embedding in the javascript: URLs below; listParams and the error page use
		// the raw pathText.
		String unicodePathText = escapeUnicodeInJS(pathText);

		String language = getLanguage(req);
		Map params = new HashMap();

		// Unlike the unit list, this page also passes the request language to the HTML transform.
		params.put("language", language);
		params.put("container_type", container_type);
		params.put("container_dn", container_dn);
		params.put("target_type", "SecurityDomain");
		params.put("org_dn", org_dn);

		// Abort leads back to security domain search results in the search context, otherwise to
		// this list.
		if (context.equals("search")) {
			setAbortURL(req, "search?category=SecurityDomain");
		} else {
			setAbortURL(req, "sd_list");
		}

		// An empty default keeps the page usable when getProfileName fails; the failure is shown
		// as an error message instead.
		String sdObjProfile = "";
		try {
			sdObjProfile = getProfileName(session,
					"SecurityDomain");
		} catch (AppProcessingException apex) {
			displayErrorMessage(req, apex.getMessage());
		}

		String[] sd_button_url = new String[2];

		String sdAddPath = messages.getMessage(PATH_FINAL_ADD_SD_KEY);
		String sdDeletePath = messages.getMessage(PATH_FINAL_DELETE_SD_KEY);

		// The add URL carries the profile and the escaped path segments; the delete URL carries
		// the form fields for the selected entries plus the same path text.
		String[] addURL = { "javascript:addUnit(document.forms['body'],'",
				"formviewer", sdObjProfile,
				"bu_mgr", unicodePathText,
				escapeUnicodeInJS(sdAddPath) };

		String[] deleteURL = { "javascript:submitUnit(document.forms['body'],'",
				"bu_mgr", "bu_to_delete", unicodePathText,
				escapeUnicodeInJS(sdDeletePath) };

		// Slot 0 is add and slot 1 is delete, matching SD_LIST_ALT.
		sd_button_url[0] = getButtonURL(addURL);
		sd_button_url[1] = getButtonURL(deleteURL);

		// Sort key shared by the fetch and the sort_attr_name list parameter.
		String sortAttr = AdminDomain.DOMAIN_ATTR_NAME;

		Map listParams = new HashMap();
		listParams.put("main_menu_context", context);
		listParams.put("object_profile", sdObjProfile);
		listParams.put("obj_profile_category", "SecurityDomain");
		listParams.put("list_cue", SECURITY_DOMAIN_LIST_CUE_KEY);
		listParams.put("list_final_path", SECURITY_DOMAIN_LIST_KEY);
		listParams.put("list_path", pathText);
		listParams.put("no_bu_cue", NO_SECURITY_DOMAIN_CUE_KEY);
		listParams.put("bu_search_list", SECURITY_DOMAIN_SEARCH_LIST_CUE_KEY);
		listParams.put("help_bu_list", "PROVISIONING_SECURITYDOMAINS_LIST");
		listParams.put("help_bu_search_result", "SEARCH_RESULTS_SECURITYDOMAIN");
		listParams.put("sort_attr_name", sortAttr);
		try {

			Collection collection = getBUInfoCollection(req, 
					userAuthInfo,
					"SecurityDomain", sdObjProfile,
					sortAttr, org_dn, target_dn);

			// Keeps the checked rows of the current page under "checkedBU" across the rebuild.
			MultiSelectUtility.addCurrentPageSelection(req, "checkedBU");
			// Stores "sd_list", the same target as the non-search abort URL, as the sort
			// destination.
			session.setAttribute("sortDestination", "sd_list");

			String secDomainListXML = constructBUListXML(req, 
					session, collection, sd_button_url, SD_LIST_ALT,
					listParams);

			toHtml(secDomainListXML, params, req, res);

		} catch (ProcessingErrorException e) {
			
			// Builds the entity-missing page under the security domain list path in place of the
			// list.
			String msg = messages.getMessage(ENTITY_MISSING_KEY);
			String cueText =  messages.getMessage(ENTITY_MISSING_CUE_KEY);
			String pathFinalText = labels.getMessage(SECURITY_DOMAIN_LIST_KEY);
			String msgPageXML = BlankPageMsg.getBlankMsgPage(req,msg, cueText,pathText,pathFinalText,true);
			
			if (target_dn != null) {
				OrgTreeUtils.romoveTreeNodeByDN(req,session, target_dn);
			} else {
				OrgTreeUtils.romoveTreeNodeByDN(req,session, org_dn);
			}
			
			toHtml(msgPageXML, req, res);
			
			// Logs the failure after the response has been written.
			systemLog.logError(this, new StringBuffer().append(
					"[SecurityDomainListServlet}-service() -- Error Msg: ")
					.append(e.getMessage()).toString(), e);
	
		}

	}
}
