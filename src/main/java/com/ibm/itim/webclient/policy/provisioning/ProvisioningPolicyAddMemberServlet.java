package com.ibm.itim.webclient.policy.provisioning;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProvisioningPolicyAddMemberServlet extends BaseServlet {
	/**
	 * The class is looked up by name once and cached in servletClass, so CLASS_NAME names this
	 * servlet for every trace and log entry without a class literal.
	 */
	private static final String CLASS_NAME = (ProvisioningPolicyAddMemberServlet.servletClass == null ? (servletClass = classForName("com.ibm.itim.webclient.policy.provisioning.ProvisioningPolicyAddMemberServlet")) : ProvisioningPolicyAddMemberServlet.servletClass).getName();

	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(CLASS_NAME);

	/**
	 * This key is not read anywhere in this class.
	 */
	private static final String ENT_DELLETE_INDEX = "ent_delete_index";

	protected static final String BUTTON_CONTINUE_ALT = "provisioningPolicyButtonContinueMemberSelectAltCue";

	protected static final String BUTTON_MEMBER_TYPE_CANCEL_ALT = "provisioningPolicyButtonCancelMemberSelectAltCue";

	protected static final String BUTTON_RESET_ALT = "provisioningPolicyButtonResetAltCue";

	private static final String MEMBER_CONFLICT_MESSAGE = "provisioningMemberConflictMessage";

	private static final String ADD_MEMBER_FINAL_PATH_KEY = "provisioningPolicyAddMemberFinalPath";

	protected static final String BUTTON_CONTINUE_IMG = "buttoncontinue";

	protected static final String BUTTON_RESET_IMG = "buttonreset";

	protected static final String BUTTON_CANCEL_IMG = "buttoncancel";

	// Submit button is meaningless and must be set to false
	private static final String SUBMIT_BUTTON = "submitButton";

	private static final String RESET_BUTTON = "no_reset";

	private static final String ADD_MEMBER_CUE = "provisioningPolicyPickMemberTypeCue";

	private static final String JS_CANCEL = "javascript:abortProcess(document.forms['body'],'";

	private static final String JS_SUBMIT_UNIT = "javascript:submitUnit(document.forms['body'],'";

	private static final String JS_ADD_MEMBER = "javascript:addMember(document.forms['body'],'";

	// FORM Tags
	static final String MEMBER_TYPE = "member_type";

	// Items in the dropdown list
	static final String ORGANIZATIONAL_ROLE = "provisioningMemberTypeOrganizationalRole";

	static final String ALL_PERSON = "provisioningMemberTypeAllPerson";

	static final String OTHERS = "provisioningMemberTypeOthers";

	// Constants used for comparisons and such
	static final String ORG_ROLE_ENG = "organizationalRole";

	static final String ALL_PERSON_ENG = "All Person";

	static final String OTHERS_ENG = "Others";

	private static final String OPERATION_ADD_MEMBER_TYPE = "add_member_type";

	private static final String MEMBER_CONFLICT = "policy_member_conflict";

	private static final String DISPLAY_SELECT_MEMBER = "display_select_member";

	static Class servletClass; // $JL-STATIC_VAR$

	/**
	 * Creates a new instance of ProvisioningPolicyAddMemberServlet.
	 * 
	 */
	public ProvisioningPolicyAddMemberServlet() {
	}

	/**
	 * Initializes the servlet.
	 * 
	 * @param config
	 *            configuration information for the servlet
	 * @exception ServletException
	 *                thrown by the servlet container to indicate interrupted
	 *                processing
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * Processes the request. Either routes the selected member type or
	 * displays the page for selecting the member type.
	 * 
	 * @param req
	 *            the HttpServletRequest
	 * @param res
	 *            the HttpServletResponse
	 * @exception ServletException
	 *                thrown by the servlet container to indicate interrupted
	 *                processing
	 * @exception IOException
	 *                thrown by the servlet container when an I/O error occurs
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		String content = null;
		setUTF8ContentType(res);

		// initialize the personDN at the start
		getPersonDN(req);

		// The session is not created here, so a request without one gets null and fails on the
		// first session read below, which is outside the try block.
		HttpSession session = req.getSession(false);
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);

		// When the request carries no policy name, the name stored for the policy in detail is
		// used instead.
		String policyName = req.getParameter("name");
		if (policyName == null || policyName.equals("")) {
			policyName = (String) session
					.getAttribute("policy_name_in_detail");
		}

		String operation = req.getParameter("operation");
		String command = req.getParameter("command");

		// A request attribute set by routingMemberType after a conflict forces the selection page
		// again, even though the included request still carries the add_member_type operation.
		String display = (String) req.getAttribute(DISPLAY_SELECT_MEMBER);
		if (display != null && display.equals("true")) {
			operation = DISPLAY_SELECT_MEMBER;
		}

		// The operation parameter wins over the command parameter, and command is used only when
		// operation is missing or empty.
		if (operation == null || operation.equals("")) {
			operation = command;
		}

		Map params = new HashMap();
		params.put("name", policyName);
		params.put("command", "add");

		// If both operation and command are missing, operation is null, the equals call throws
		// inside this try, and the error is only logged, so no page is written.
		try {

			// The first time we come here, the operation will parameter will be
			// null
			// We want to construct the display that asks the user what type
			// of member
			if (operation.equals(OPERATION_ADD_MEMBER_TYPE)) {
				// Both the member type step and the search step go through the same routing by the
				// selected member type.
				routingMemberType(req, res, session);
			} else if (operation.equals("search")) {
				routingMemberType(req, res, session);
			} else {
				// We want to construct the Add Member page for the user here
				content = createMemberTypeScreen(req, session, userAuthInfo,
						policyName);
				// Any other operation, including a redisplay after a conflict, renders the member
				// type selection page.
				toHtml(content, params, req, res);
			}
		} catch (Exception e) {

			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);

			StandardExceptionParameters.logException(CLASS_NAME, "service", e);

		}
	}

	/**
	 * This method creates dom tree for the select member type page.
	 * 
	 * @param req
	 *            servlet request
	 * @param session
	 *            session
	 * @param userAuthInfo
	 *            user authentication information
	 * 
	 * @return the page content
	 */
	private String createMemberTypeScreen(HttpServletRequest req,
			HttpSession session, UserAuthInfo userAuthInfo, String policyName)
			throws ServletException, IOException {

		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");
		String finalPath = unescapePercent20(req
				.getParameter("finalPath"));
		String path = req.getParameter("path");
		String pathText = unescapePercent20(Path.getPath(labels, path,
				finalPath, policyName));

		// The abort URL points back at the policy manager, so the Cancel button returns to the
		// policy being edited.
		setAbortURL(req, "provisioning_policy_mgr");

		// The English texts are the defaults, so the page still shows options if a localized text
		// is missing.
		String orgRole = ORG_ROLE_ENG;
		String allPerson = ALL_PERSON_ENG;
		String others = OTHERS_ENG;

		// One missing message leaves that text and every later one in English, since the first
		// missing key ends the try.
		try {
			orgRole = messages.getMessage(ORGANIZATIONAL_ROLE);
			allPerson = messages.getMessage(ALL_PERSON);
			others = messages.getMessage(OTHERS);
		} catch (MissingResourceException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"createMemberTypeScreen", e);

			StandardExceptionParameters.logException(CLASS_NAME,
					"createMemberTypeScreen", e);
		}

		StringBuffer sb = new StringBuffer("");
		Tag page = new Tag("page");
		sb.append(page.open());
		Tag head = new Tag("head");
		sb.append(head.open());
		Tag pathInfo = new Tag("pathInfo");
		// If the language we current are different than the language we are
		// creating the string in we need to pick up the language direction
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());

		Tag thePath = new Tag("path", pathText);
		sb.append(thePath.toString());

		Tag pathFinal = new Tag("finalPath",
				messages.getMessage(ADD_MEMBER_FINAL_PATH_KEY));
		sb.append(pathFinal.toString());

		sb.append(pathInfo.close());
		sb.append(head.close());

		Tag body = new Tag("body");
		sb.append(body.open());

		String cueText = messages.getMessage(ADD_MEMBER_CUE);
		Tag cue = new Tag("cue", cueText);

		sb.append(cue.toString());
		sb.append(HelpUtil
				.constructHelpIcon(
						getServletConfig().getServletContext(),
						req,
						"PROVISIONING_POLICIES_ADD_MEMBERSHIPTAB_ADD_selectType"));

		// javascript creation
		StringBuffer jsAddBuf = new StringBuffer();
		jsAddBuf.append(JS_ADD_MEMBER);
		jsAddBuf
				.append("add_member");
		jsAddBuf.append("','");
		jsAddBuf.append("Role");
		jsAddBuf.append("','");
		jsAddBuf.append("provisioning_policy_mgr");
		jsAddBuf.append("','");
		jsAddBuf.append("search");
		jsAddBuf.append("')");

		String cancelHref = JS_CANCEL
				+ "provisioning_policy_mgr" + "','')";

		// javascript for operation change when continue button push
		StringBuffer jsSubmit = new StringBuffer();
		jsSubmit.append(JS_SUBMIT_UNIT);
		jsSubmit.append("add_member");
		jsSubmit.append("','");
		jsSubmit.append(OPERATION_ADD_MEMBER_TYPE);
		jsSubmit.append("','");

		jsSubmit.append(escapeUnicodeInJS(path));
		jsSubmit.append("','");
		jsSubmit.append(escapeUnicodeInJS(finalPath));
		jsSubmit.append("')");

		Tag form = new Tag("form");
		form.addAttribute(SUBMIT_BUTTON, "false");
		form.addAttribute(RESET_BUTTON, "true");
		sb.append(form.open());

		// Check if there is an conflict with the existing membership
		String memberConflict = (String) req
				.getAttribute(MEMBER_CONFLICT);
		if (memberConflict != null && memberConflict.equals("true")) {
			Tag msg = new Tag("message", messages
					.getMessage(MEMBER_CONFLICT_MESSAGE));
			sb.append(msg.toString());
		}

		// Outputs the formButtons
		Tag buttonSubmit = new Tag("button");
		sb.append(buttonSubmit.open());
		Tag url1 = new Tag("url", jsAddBuf.toString());
		sb.append(url1.toString());
		Tag alt1 = new Tag("alt", messages
				.getMessage(BUTTON_CONTINUE_ALT));
		sb.append(alt1.toString());
		Tag image1 = new Tag("image", BUTTON_CONTINUE_IMG);
		sb.append(image1.toString());
		sb.append(buttonSubmit.close());

		Tag buttonCancel = new Tag("button");
		sb.append(buttonCancel.open());
		Tag url3 = new Tag("url", cancelHref);
		sb.append(url3.toString());
		Tag alt3 = new Tag("alt", messages
				.getMessage(BUTTON_MEMBER_TYPE_CANCEL_ALT));
		sb.append(alt3.toString());
		Tag image3 = new Tag("image", BUTTON_CANCEL_IMG);
		sb.append(image3.toString());
		sb.append(buttonCancel.close());

		// uses this tag to make the page goto add new or edit members form.
		Tag operation = new Tag("input");
		operation.addAttribute("type", "hidden");
		operation.addAttribute("name",
				"destination_servlet_operation");
		operation.addAttribute("value", "add");
		sb.append(operation.close());

		Tag cetegoryHidden = new Tag("input");
		cetegoryHidden.addAttribute("type", "hidden");
		cetegoryHidden.addAttribute("name",
				"category");
		sb.append(cetegoryHidden.close());

		Tag destination = new Tag("input");
		destination.addAttribute("type", "hidden");
		destination.addAttribute("name",
				"destination_servlet");
		destination.addAttribute("value", "provisioning_policy_mgr");
		sb.append(destination.close());

		Tag returnMember = new Tag("input");
		returnMember.addAttribute("type", "hidden");
		returnMember.addAttribute("name", "tabselected");
		returnMember.addAttribute("value", "userList");
		sb.append(returnMember.close());

		Tag formElement = null;
		Tag input = null;
		Tag textArea = null;

		// Localized Constants for Entitlement Type
		String typeAuthorized = messages
				.getMessage("provisioningEntitlementTypeAuthorized");
		String typeRequired = messages
				.getMessage("provisioningEntitlementTypeRequired");

		// Outputs the entitlement group
		formElement = new Tag("formElement");
		formElement.addAttribute("label", labels
				.getMessage("provisioningEntitlementType"));
		sb.append(formElement.open());

		Tag entitlementType = new Tag("select");
		entitlementType.addAttribute("name", MEMBER_TYPE);

		sb.append(entitlementType.open());

		// The first option, organizational role, is what the list shows before the user picks a
		// type.
		Tag option = new Tag("option", orgRole);
		option.addAttribute("value", ORG_ROLE_ENG);
		sb.append(option.toString());

		option = new Tag("option", allPerson);
		option.addAttribute("value", ALL_PERSON_ENG);
		sb.append(option.toString());

		option = new Tag("option", others);
		option.addAttribute("value", OTHERS_ENG);
		sb.append(option.toString());

		sb.append(entitlementType.close());
		sb.append(formElement.close());

		sb.append(form.close());
		sb.append(body.close());
		sb.append(page.close());

		return sb.toString();
	}

	/**
	 * This method is a helper function to forward the control to the right
	 * servlet based on selected member type.
	 * 
	 * When add button is pushed on the add member step, this method will be
	 * called. Depending on the selection of the user, the search servlet, add
	 * member servlet will be included.
	 * 
	 * @param req
	 *            servlet request
	 * @param res
	 *            servlet response
	 * @param session
	 *            session
	 * 
	 */
	private void routingMemberType(HttpServletRequest req,
			HttpServletResponse res, HttpSession session)
			throws ServletException {
		// Sends the chosen member type to its next page. A conflict brings back the selection page
		// with a message, organizational role goes to the search page, and the other types go to
		// the policy manager.
		String methodName = "routingMemberType";

		// A request without member_type makes memberType null, and the equals calls below then
		// throw.
		String memberType = req.getParameter(MEMBER_TYPE);

		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");

		// These localized texts are looked up but never used, because the comparisons below use
		// the English option values.
		String orgRole = ORG_ROLE_ENG;
		String allPerson = ALL_PERSON_ENG;

		try {
			orgRole = messages.getMessage(ORGANIZATIONAL_ROLE);
			allPerson = messages.getMessage(ALL_PERSON);
		} catch (MissingResourceException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"routingMemberType", e);

			StandardExceptionParameters.logException(CLASS_NAME,
					"routingMemberType", e);

		}

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, methodName, (new StringBuffer().append(
				"Member type:").append(memberType)).toString());

		// If the user selected organizational role, we need to gather more
		// information on the role after the search. So we include this page
		if (memberType.equals(ORG_ROLE_ENG)) {
			// 3L is the membership type that is checked for organizational role members.
			if (isNewMemberConflicting(req, session,
					3L)) {
				req.setAttribute(MEMBER_CONFLICT, "true");
				req
						.setAttribute(DISPLAY_SELECT_MEMBER,
								"true");
				includePage(req, res, "add_member");
			} else {

				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
						methodName, "Right before incule the search servlet");
				// If there is no member conflict, display the search organizational role page.
				req.setAttribute("orgSubTreeSearch", "true");
				req
						.setAttribute(
								"search_helpTopic",
								"PROVISIONING_POLICIES_ADD_MEMBERSHIPTAB_ADD_selectType_searchOrgRole");
				req
						.setAttribute(
								"searchResults_helpTopic",
								"PROVISIONING_POLICIES_ADD_MEMBERSHIPTAB_ADD_selectType_searchOrgRoleResults");
				includePage(req, res, "search");
			}
		}
		// Other wise include the Add Servlet to take care of the operation
		else {
			// 2L is the type checked for All Person, and any value that is neither organizational
			// role nor All Person is checked as type 4L.
			long memType = 2L;
			// The type can only be All Person, otherwise other.
			if (!memberType.equals(ALL_PERSON_ENG)) {
				memType = 4L;
			}
			if (isNewMemberConflicting(req, session, memType)) {
				req.setAttribute(MEMBER_CONFLICT, "true");
				req
						.setAttribute(DISPLAY_SELECT_MEMBER,
								"true");
				includePage(req, res,
						"add_member");
			} else {
				// There is no member conflict and no org role selection, we go to the final add member page
				req.setAttribute("req_add_member", "true");
				includePage(req, res, "provisioning_policy_mgr");
			}
		}
	}

	/**
	 * This method takes the local copy of the current policy and checks if the
	 * user selected new membership will have a conflict.
	 * 
	 * @param req
	 *            servlet request
	 * @param session
	 *            session
	 * @param newMemberType
	 *            the type of membership for the new member
	 * 
	 */
	private boolean isNewMemberConflicting(HttpServletRequest req,
			HttpSession session, long newMemberType) {
		ProvisioningPolicy policy = (ProvisioningPolicy) session
				.getAttribute("new_prov_policy");
		boolean isConflict = true;

		Collection members = policy.getMemberships();
		if (members == null || members.isEmpty()) {
			return false;
		} else {
			Iterator it = members.iterator();
			while (it.hasNext()) {
				Membership member = (Membership) it.next();
				long memberType = member.getMembershipType();
				if (memberType != newMemberType) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Includes the given page in the response.
	 * 
	 * @param req
	 *            servlet request
	 * @param res
	 *            servlet response
	 * @param page
	 *            the page that needs to be included
	 * 
	 */
	private void includePage(HttpServletRequest req, HttpServletResponse res,
			String page) throws ServletException {
		try {
			// The page name is used as a path relative to the context root, so "search" becomes
			// "/search".
			getServletContext().getRequestDispatcher(
					(new StringBuffer().append("/").append(page)).toString()).include(req, res);
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "includePage", e);

			StandardExceptionParameters.logException(CLASS_NAME,
					"includePage", e);

			// Any include failure is logged and turned into a plain ServletException.
			throw new ServletException();
		}
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, so it can be used in static initializers
	 * without a checked exception.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
