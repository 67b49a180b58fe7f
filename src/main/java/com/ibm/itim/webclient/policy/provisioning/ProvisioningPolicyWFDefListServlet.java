/*
 * Popup servlet that lists workflow definitions (custom processes) so one can be picked for a
 * provisioning policy entitlement. service checks the session and disables caching. It resolves
 * the entitlement from the request or the session, then turns the selected organization into an
 * XML page via constructWFListXML and renders it with toHtml. constructWFListXML gets every result
 * page of a CustomProcess search from getWFDefList and stores the unfiltered result in the
 * session. It emits a radio-button row only for processes whose service profile matches the
 * requested one or is empty. getWFDefName separately looks up one definition's name through a
 * short-lived designer bean.
 */
package com.ibm.itim.webclient.policy.provisioning;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.search.SearchAuthority;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManager;
import com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerHome;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet for the Workflow List Pop up. Creates an XML document containing
 * the workflow definitions and calls the XSL translator to convert this xml
 * into a Html displayable form.
 */
public class ProvisioningPolicyWFDefListServlet extends
		ProvisioningPolicyAddEntitlementServlet {

	private static final String CLASS_NAME = ProvisioningPolicyWFDefListServlet.class
			.getName();

	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(CLASS_NAME);

	private static final SystemLog messageLogger = SystemLog.getInstance();

	private static final String PAGE_NAME = "workflowpage";

	public static final String WORKFLOW_NAME = "workflowName";

	public static final String URL = "provisioning_policy_wfdef_list";

	/**
	 * Value of the list's dataCols attribute: the single data column holds the workflow name.
	 */
	private static final String DATA_COL = "1";

	/**
	 * Value of the list's actionCols attribute: the single action column holds the radio button.
	 */
	private static final String ACTION_COLS = "1";

	// Parameter names
	public static final String WORKFLOW_RB = "workflowRB";
	
	public static final String PROCESS_NAME = "processname";

	public static final String PROCESS_DN = "processDN";

	public static final String PROCESS_TYPE = "processtype";

	// L10N message keys for resource bundles
	private static final String NO_RADIO_CHECKED_MSG = "noRadioButtonSelectedMsg";

	private static final String WF_LIST_ADD_ALT = "provisioningWFListAddAlt";

	public static final String WORKFLOW_FINAL_PATH = "provisioningSearchforWorkflow";

	public static final String WORKFLOWORGNAME = "workflowOrgName";

	public static final String DELETE_ALT = "wfDeleteAlt";

	public static final String DELETE_BUTTON = "buttondelete";

	private static final String NAME = "name";

	private static final String CUE = "wfCue";

	private static final String TITLE_CONTENT = "WFList";

	private static final String PP_WF_RADIOBUTTON = "radiobutton";

	private static final String WFDESIGNERHOME_JNDI = "enroleejb.WfDesignerManagerHome";

	static final String JS_PREFIX = "javascript:submitWorkflow('";

	/** key for attribute to store the wf definition infos */
	public static final String WFDef_INFOS = "wfInfos";

	public static final String SUBMIT_TO_PPE = "submitToPPE";

	private static final String PP_WFL_ADD_ALT = "ppWFAddAlt";

	private static final String BUTTON_ADD_IMAGE = "buttonadd";

	private static final String NO_RADIO_MSG = "radio_message";

	/**
	 * Prefix of the Add button URL; constructWFListXML appends the entitlement servlet URL, the
	 * submit-to-PPE marker and the closing "')".
	 */
	private static final String JS_ADD_WF = "javascript:addWorkflow(document.forms['body'],'";
	
	
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		HttpSession session = req.getSession(false);

		// A missing session means the popup timed out, so the request goes to the timeout page
		// before any headers are set.
		if (session == null) {
			forwardPage(req, res,
					"popUpSessionTimedOut.jsp");
			return;
		}

		setUTF8ContentType(res);

		res.setHeader("Cache-Control", "no-cache");

		res.setHeader("Pragma", "no-cache");

		res.setDateHeader("Expires", 0);

		getUserAuthInfo(req);

		String entitlementNo = req.getParameter("role_dn");

		// A non-empty role_dn is saved as entitlement_no so later requests that lack the parameter
		// fall back to the saved value.
		if(entitlementNo != null && !entitlementNo.equals(""))
			session.setAttribute("entitlement_no", entitlementNo);
		else{
			entitlementNo = (String)session.getAttribute("entitlement_no");		
		}

		Entitlement entitlement = getPolicyEntitlement(req, session, entitlementNo);
		
		setEntitlementChange(req, session, entitlement);

		req.setAttribute("no_menus_page", "true");

		// Get the DNs of the selected organization and business unit
		String orgDN = NavigationHelper.getSelectedOrganization(req);

		String buDN =NavigationHelper.getSelectedBusinessUnit(req);

		// With no selected organization nothing is rendered; only errors are logged, so the
		// response body stays empty.
		if (orgDN != null) {
			String wfListXML = constructWFListXML(req, session, orgDN, buDN);
			toHtml(wfListXML, req, res);
		} else {
			// Log that the ORG DN is NULL/""
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "service",
					"Error Msg: ORG_DN is NULL or empty");
			messageLogger.logError(CLASS_NAME, "service", "KEY_TODO");
		}
	}

	/**
	 * Returns the XML document containing the Data required for the Workflow
	 * list popup.
	 * 
	 * @param req
	 *            Pop up page Http servlet resquest
	 * @return String - XML document containing data for workflow list popup.
	 */
	private String constructWFListXML(HttpServletRequest req, HttpSession thisSession, String orgDN, String buDN) {

		try {
			// Get the L10N bundles for Labels and Messages
			I18NMessage labels = getLabelsBundle(req);

			I18NMessage messages = getMessagesBundle(req);

			// Get the user auth object
			UserAuthInfo userAuthInfo = getUserAuthInfo(req);
			
			// These entitlement parameters are echoed back as hidden inputs further down, and
			// serviceProfile also filters the rows.
			String entitlementType = req.getParameter("ent_type");
			String targetType = req.getParameter("ent_target_type");
			String serviceProfile = req.getParameter("ent_service_profile");
			String serviceInstance = req.getParameter("ent_service_instance");
			req.getParameter("ent_workflow_def");

			Collection col = getWFDefList(req, userAuthInfo, orgDN, buDN);
			// The full collection, before the service profile filter and possibly null, is kept in
			// the session under WFDef_INFOS.
			thisSession.setAttribute(WFDef_INFOS, col); 

			StringBuffer sb = new StringBuffer("");

			// Construct the xml document required which would be translated
			// using xsl
		
			Tag page = new Tag("page");

			page.addAttribute(NAME, PAGE_NAME);

			page.addAttribute("quitURL",
					"welcome.html");

			// The XML is built by appending open and close tags in strict order: page holds head
			// (pathInfo, title) and body (cue, help icon, list with listHeader and listBody).
			sb.append(page.open());

			Tag head = new Tag("head");

			sb.append(head.open());

			String pathText = Path.getPath(labels, true, UIContext
					.getPathBase(req), NavigationHelper
					.getSelectedOrganizationName(req));

			Tag pathInfo = new Tag("pathInfo");

			pathInfo.addAttribute("dir", I18NMessage
					.getLanguageDirection(labels));

			sb.append(pathInfo.open());

			Tag path = new Tag("path", pathText);

			sb.append(path.toString());

			Tag pathFinal = new Tag("finalPath", labels
					.getMessage(WORKFLOW_FINAL_PATH));

			sb.append(pathFinal.toString());

			sb.append(pathInfo.close());

			Tag title = new Tag("title");

			sb.append(title.open());

			String titleContent = TITLE_CONTENT;

			sb.append(titleContent);

			sb.append(title.close());

			sb.append(head.close());

			Tag body = new Tag("body");

			body
					.addAttribute("onload",
							"javascript:displayMessage(document)");

			sb.append(body.open());

			String cueMessage = messages.getMessage(CUE);

			Tag cue = new Tag("cue", cueMessage);

			sb.append(cue.toString());

			sb.append(HelpUtil.constructHelpIcon(this.getServletConfig()
					.getServletContext(), req, "PROVISIONING_POLICIES_ADD_ENTITLEMENTSTAB_ADD_DETAIL"));

			Tag list = new Tag("list");

			list.addAttribute("dataCols", DATA_COL);

			list.addAttribute("actionCols", ACTION_COLS);

			sb.append(list.open());

			Tag listHeader = new Tag("listHeader");

			sb.append(listHeader.open());

			// The Add button is emitted only when at least one definition was found. Its URL
			// reads, for example, javascript:addWorkflow(document.forms['body'],'<entitlement
			// servlet URL>','submitToPPE').
			if (col != null && col.size() > 0) {
				StringBuffer jsAdd = new StringBuffer();
				
				jsAdd.append(JS_ADD_WF);
				jsAdd.append(getEntitlementServletURL(thisSession));
				jsAdd.append("','");
				jsAdd.append(SUBMIT_TO_PPE);
				jsAdd.append("')");

				Tag buttonAdd = new Tag("button");

				sb.append(buttonAdd.open());

				Tag url1 = new Tag("url", jsAdd.toString());

				sb.append(url1.toString());

				Tag alt1 = new Tag("alt", messages
						.getMessage(WF_LIST_ADD_ALT));

				sb.append(alt1.toString());

				Tag image1 = new Tag("image",
						BUTTON_ADD_IMAGE);

				sb.append(image1.toString());

				sb.append(buttonAdd.close());
			}

			// entitlement_operation must be present in the session, because a null value throws
			// NullPointerException here, which is not caught. "add" maps the abort URL to
			// add_entitlement; any other value maps it to provisioning_policy_entitlement.
			String entOperation = (String)thisSession.getAttribute("entitlement_operation");

			entOperation = entOperation.equals("add") ? "add_entitlement" : "provisioning_policy_entitlement";
			
			setAbortURL(req, entOperation);
			
			// The empty header sits above the radio-button action column; the second header labels
			// the sortable name column.
			Tag colHeader1 = new Tag("colHeader");

			sb.append(colHeader1.toString());

			String nameLabel = labels.getMessage(WORKFLOW_NAME);

			Tag colHeader2 = new Tag("colHeader", nameLabel);

			colHeader2.addAttribute("sort",
					"anchor");

			sb.append(colHeader2.toString());

			sb.append(listHeader.close());

			Tag listBody = new Tag("listBody");

			sb.append(listBody.open());

			Tag input5 = new Tag("input");

			input5.addAttribute("type", "hidden");

			input5.addAttribute(NAME, "message");

			// An errorMessage parameter is escaped into the hidden "message" input; when it is
			// absent or empty, the value is an empty string.
			String errorMsg = req.getParameter("errorMessage");
			
			if ((errorMsg != null) && (errorMsg.length() != 0)) {
				input5.addAttribute("value",
						TextUtility.escapeSpecialCharacters(errorMsg));
			} else {
				input5.addAttribute("value",
						"");
			}

			sb.append(input5.toString());

			Input processNameHidden = new Input("hidden",
					PROCESS_NAME, "");

			sb.append(processNameHidden.toString());

			Input processDNHidden = new Input("hidden",
					PROCESS_DN, "");

			sb.append(processDNHidden.toString());

			Input processTypeHidden = new Input("hidden",
					PROCESS_TYPE, "");

			sb.append(processTypeHidden.toString());

			// The localized text for submitting without a selected radio button travels in the
			// hidden radio_message input.
			String radioMessage = messages.getMessage(NO_RADIO_CHECKED_MSG);

			Input radioMsgHidden = new Input("hidden",
					NO_RADIO_MSG, radioMessage);

			sb.append(radioMsgHidden.toString());
			
			Input returnData = new Input();
			
			returnData = new Input("hidden", "ent_type", entitlementType);

			sb.append(returnData.toString());
			
			returnData = new Input("hidden", "ent_target_type", targetType);

			sb.append(returnData.toString());
			
			returnData = new Input("hidden", "ent_service_profile", serviceProfile);
			
			sb.append(returnData.toString());
			
			returnData = new Input("hidden", "ent_service_instance", serviceInstance);
			
			sb.append(returnData.toString());
			
			CustomProcess customProcessInfo;

			// A null collection (failed search) is treated as empty, so the list body gets no
			// rows.
			for (Iterator it = (col != null ? col.iterator() : Collections.EMPTY_LIST.iterator()); it.hasNext();) {
				customProcessInfo = (CustomProcess) it.next();

				String customProcessDN = customProcessInfo
						.getDistinguishedName().getAsString();

				String customProcessName = customProcessInfo.getName();
				
				String customProcessType = customProcessInfo.getServiceProfileName();
				
				// A row is shown only when the profile name is non-null and either equals
				// ent_service_profile or is empty. With serviceProfile "X", processes with "X" or
				// "" are listed, and those with "Y" or null are skipped. If the parameter is
				// missing, only "" matches.
				if(customProcessType != null && (customProcessType.equals(serviceProfile) || customProcessType.equals(""))){

					Tag row = new Tag("row");
	
					sb.append(row.open());
	
					Tag action = new Tag("action");
	
					sb.append(action.open());
	
					Tag input = new Tag("input");
	
					input.addAttribute("type",
							"radio");
	
					input.addAttribute(NAME, WORKFLOW_RB);
	
					// The radio value is the process DN, so the submitted choice identifies the
					// definition; the displayed name is escaped for XML.
					input.addAttribute("value", customProcessDN);
	
					sb.append(input.open(true));
	
					sb.append(action.close());
	
					Tag cell3 = new Tag("data",
							TextUtility.escapeSpecialCharacters(customProcessName));
	
					sb.append(cell3.toString());
	
					sb.append(row.close());
				}
			}

			sb.append(listBody.close());

			sb.append(list.close());

			sb.append(body.close());

			sb.append(page.close());

			return sb.toString();
		} catch (NavigationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"constructWFListXML", e);
			StandardExceptionParameters.logException(CLASS_NAME,
					"constructWFListXML", e);
			// On a navigation failure, an empty string goes to toHtml in place of the page XML.
			return "";
		}
	}

	/**
	 * Returns a Collection containing objects of workflow definitions with all
	 * the attributes.
	 * 
	 * @param req
	 *            HttpServletRequest used to build the search request.
	 * @param uai
	 *            UserAuthInfo containing the Authenticaion information of the
	 *            user.
	 * @return Collection - Collection of CustomProcess args
	 */
	private static Collection getWFDefList(HttpServletRequest req,
			UserAuthInfo uai,  String orgDN, String buDN) {
		Collection col = null;

		SystemLog.getInstance();

		try {
						
			SearchAuthority ga = SearchUtility.getSearchAuthority(req);
			// Search

			req.setAttribute("category", "CustomProcess"); 
			req.setAttribute("attribute", CustomProcess.CUSTOM_PROCESS_ATTR_NAME);
			req.setAttribute("orgSubTreeSearch", "true");

			SearchRequestFactory searchFactory = new SearchRequestFactory();
			SearchRequest searchRequest = searchFactory.create(req);
			
			// The search runs with the authentication object of the platform principal in the
			// session Subject.
			Subject subject = (Subject) req.getSession(false).getAttribute("subject");
			PlatformPrincipal principal = PlatformPrincipal.getPrincipal(subject);
			AuthenticationObject authObj = principal.getAuthenticationObject();
			
			// Locking the shared search authority keeps other threads using the same authority
			// from running a search between this search and its page reads.
			synchronized (ga) {
				new DistinguishedName(uai
						.getUserDN());
				
				col = ga.search(authObj, searchRequest);
				
				Integer count = ga.getPageCount(authObj);
				int pageCt = count.intValue();

				Collection page = null;

				// search returns page 1, so pages 2 through pageCt are appended. With pageCt 3,
				// pages 2 and 3 are added; with 0 or 1, the loop does nothing.
				for (int i = 2; i <= pageCt; i++) {
					page = ga.getPage(authObj, new Integer(i));
					col.addAll(page);
				}
			}
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"getWFDefList", e);
			// Adding log entry for the system exception in Applications log.
			StandardExceptionParameters.logException(CLASS_NAME,
					"getWFDefList", e);
		}
		// After an exception this is null, or only partly filled if a later page read failed,
		// since col was already assigned.
		return col;
	}

	/**
	 * Returns the name of the underlying workflow Def as a string
	 * 
	 * @param processDefDN
	 *            String name of the underlying Process definition
	 * @return String - Name of the underlying Process definition
	 * @throws ServletException, IOException
	 */
	public static String getWFDefName(HttpSession session, String processDefDN)
			throws ServletException, IOException {

		SystemLog.getInstance();

		WfDesignerManager wfDesignerManager = null;

		CustomProcess customProcess = null;

		try {
			WfDesignerManagerHome wfDesignerManagerHome = (WfDesignerManagerHome) EJBFactory
					.getHome(WFDESIGNERHOME_JNDI, WfDesignerManagerHome.class);

			// A fresh designer bean is created for this single lookup, and the finally block
			// removes it whether the lookup succeeds or fails.
			wfDesignerManager = wfDesignerManagerHome.create();

			Subject subject = (Subject) session.getAttribute("subject");

			AuthenticationObject signedToken = AuthenticationObjectExtractor
					.getAuthenticationObject(subject);

			customProcess = wfDesignerManager.getWfDef(signedToken,
					new DistinguishedName(processDefDN));
			return customProcess.getName();

		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"getWFDefName", e);
			// Adding log entry for the system exception in Applications log.
			StandardExceptionParameters.logException(CLASS_NAME,
					"getWFDefName", e);
			// Any failure (JNDI lookup, bean creation, authentication or definition lookup) yields
			// null instead of an exception.
			return null;
		} finally {
			try {
				if (wfDesignerManager != null) {
					wfDesignerManager.remove();
				}
			} catch (Exception e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"getWFDefName", e);
				// Adding log entry for the system exception in Applications
				// log.
				StandardExceptionParameters.logException(CLASS_NAME,
						"getWFDefName", e);

			}
		}
	}

	/**
	 * forward page.
	 * 
	 * @param req
	 *            - HttpServletRequest
	 * @param res
	 *            - HttpServletResponse
	 * @param page
	 *            - String
	 * @throws ServletException
	 */
	public void forwardPage(HttpServletRequest req, HttpServletResponse res,
			String page) throws ServletException {
		try {
			StringBuffer sb = new StringBuffer();

			// The leading slash makes the page path context-relative, so
			// "popUpSessionTimedOut.jsp" becomes "/popUpSessionTimedOut.jsp".
			sb.append("/");

			sb.append(page);

			RequestDispatcher rd = getServletContext().getRequestDispatcher(
					sb.toString());

			rd.forward(req, res);
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "forwardPage",
					e);
			// Adding log entry for the system exception in Applications log.
			StandardExceptionParameters.logException(CLASS_NAME, "forwardPage",
					e);
			// The cause is only logged; the ServletException thrown carries no message or cause.
			throw new ServletException();
		}
	}

}
