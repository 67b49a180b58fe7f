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
import com.ibm.itim.apps.ejb.organization.ProcessingErrorException;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.ContainerManager;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.AdminDomain;
import com.ibm.itim.dataservices.model.domain.BusinessPartnerOrg;
import com.ibm.itim.dataservices.model.domain.Location;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalUnit;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ClientDateInput;
import com.ibm.itim.webclient.util.FormData;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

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
 * This class contains the code to manage the lower levels of the Business Unit
 * tree. Users are able to add a BU at this level, modify a BU, or remove a BU.
 * 
 * The business unit creation form is used as the standard location for adding a
 * business unit. Checkboxes allow a client user to pick the items they wish to
 * delete using a common to all lists delete button.
 */
public class BusinessUnitMgrServlet extends BaseServlet {
	private SystemLog systemLog;

	// The constants used in ordered to extract the dn from the DN collection in
	// deleteSelectedBusinessUnit(...)
	private static final String CHECK_BOX_NAME = "checkedBU";

	/**
	 * This constant is not read in the code here. The business-unit map is read under the literal
	 * key "bu_dn_name_hashmap".
	 */
	private static final String ORG_DN_NAME_HASHMAP = "org_dn_name_hashmap";

	private static final String ORGUNIT_DELETE_CUE_KEY = "organizationUnitDeleteCue";

	private static final String LOC_DELETE_CUE_KEY = "locationDeleteCue";

	private static final String BP_DELETE_CUE_KEY = "businessPartnerDeleteCue";

	private static final String BU_DELETE_CUE_KEY = "businessUnitDeleteCue";

	private static final String BU_NO_DELETE_CUE_KEY = "businessUnitNoDeleteCue";

	private static final String BU_NO_ACCESS_DELETE_CUE_KEY = "businessUnitNoAccessDeleteCue";

	private static final String BP_SUSPEND_CONFIRM_KEY = "businessPartnerUnitSuspendConfirm";

	private static final String BP_RESTORE_CONFIRM_KEY = "businessPartnerUnitRestoreConfirm";

	private static final String EFFECTIVE_DATE_LABEL_KEY = "effectiveDate";

	private static final String ADD_UNIT_KEY = "orgManagementAddUnit";

	private static final String EFFECTIVE = "effective";

	private static final String SUBMIT_BUTTON = "submitButton";

	private static final String RESET_BUTTON = "no_reset";

	private static final String ADD_BU_ORGDN = "add_bu_orgdn";

	private static final String ADD_BU_BUDN = "add_bu_budn";

	private static final String JS_SUBMIT_UNIT_FUNCTION = "javascript:submitUnit(document.forms['body'],'";

	public static final String INVALID_ADD = "invalid_add";

	static final String BU_OPERATION_TO_DELETE = "bu_to_delete";

	static final String BU_OPERATION_DELETE = "bu_delete";

	static final String BU_OPERATION_ADD = "add";

	static final String BU_OPERATION_MODIFY = "bu_modify";

	static final String BU_OPERATION_TO_SUSPEND = "bu_to_suspend";

	static final String BU_OPERATION_TO_RESTORE = "bu_to_restore";

	static final String BU_OPERATION_SUSPEND = "bu_suspend";

	static final String BU_OPERATION_RESTORE = "bu_restore";

	private static final String ORGUNIT_PROFILE_KEY = "enrole.orgUnitProfile";

	private static final String LOC_PROFILE_KEY = "enrole.locationProfile";

	private static final String BP_PROFILE_KEY = "enrole.businessPartnerProfile";

	private static final String ORG_BACK_ALT = "org.list.back.alt";

	private static final String ORG_BACK_BUTTON_IMAGE = "buttonback";

	private static final String BPO_DN_NAME_HASHMAP = "bpo_dn_name_hashmap";

	private static final String NO_DELETE_TARGET_TYPE = "no_delete_target_type";

	private static final String ENROLE_PROPERTIES = "enrole";

	private static final String BU_REMOVE_ACCESS = "bu_remove_access";

	private static final String REMOVE_TRUE = "true";

	private static final String REMOVE_FALSE = "false";

	/**
	 * Filled lazily by classForName on first use, then reused for every EJB home lookup.
	 */
	static Class formHomeClass;

	static Class organizationManagerHomeClass;

	public BusinessUnitMgrServlet() {
	}

	/**
	 * Init method.
	 * 
	 * @param config
	 *            ServletConfig.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		systemLog = SystemLog.getInstance();
	}

	/**
	 * Handles the request.
	 * 
	 * @param req
	 *            HttpServletRequest supplied to this servlet
	 * @param res
	 *            HttpServletResponse supplied to this servlet.
	 * @exception ServletException
	 *                Thrown if ServletExceptions occur.
	 * @exception IOException
	 *                Thrown if IOExceptions occur.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		setUTF8ContentType(res);

		// Get the session
		HttpSession session = req.getSession(false);

		if (session == null) // re-direct to timeout page
		{
			I18NMessage i18NMessage = new I18NMessage(getLocale(req),
					"tmsMessages");
			String message = i18NMessage
					.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", message);
			forwardPage(req, res, "logon");
		} else {
			// Get the operation parameter if present.
			String operation = req.getParameter("operation");
			String containerExist = (String) req
					.getAttribute("container_exist");
			// A request attribute of "false" for container_exist overrides whatever operation was
			// posted, so the request is handled as an add into a container that no longer exists.
			if (containerExist != null && containerExist.equals("false")) {
				operation = INVALID_ADD;
			}

			// get target dn
			// we need to unescape %20
			String target_dn = unescapePercent20(req.getParameter("target_dn"));
			String target_type = req.getParameter("target_type");
			req.getParameter("target");

			Map params = new HashMap();
			params.put("target_type", target_type);

			routeIt(req, res, session, operation, target_dn, params,
					containerExist);
		}
	}

	/**
	 * Dispatch to correct handlers.
	 * 
	 * @param req
	 *            HttpServletRequest supplied to this servlet.
	 * @param res
	 *            HttpServletResponse supplied to this servlet.
	 * @param session
	 *            HttpServletSession.
	 * @param operation
	 *            HTTPPostParameter.
	 * @param target_dn
	 *            DN of the target business unit.
	 * @param params
	 *            parameters passed to the page rendering.
	 * @param containerExist
	 *            "false" if the target container no longer exists.
	 */
	private void routeIt(HttpServletRequest req, HttpServletResponse res,
			HttpSession session, String operation, String target_dn,
			Map params, String containerExist) throws ServletException {
		UserAuthInfo userAuthInfo = this.getUserAuthInfo(req);
		String tenantDN = userAuthInfo.getTenantDN();

		try {
			// A null operation throws here and lands in the catch at the end of this method, which
			// only logs at debug level, so no page is written.
			if (operation.equalsIgnoreCase(BU_OPERATION_TO_DELETE)) {
				String xml = "";
				xml = confirmPageRouter(req, res, session, operation,
						"confirm", null);
				this.setAbortURL(req, getCancelPage(req, session));
				this.toHtml(xml, params, req, res);

			} // if delete BU
			else if (operation.equalsIgnoreCase(BU_OPERATION_DELETE)) {
				deleteSelectedBusinessUnit(req, res, session);
				// The stored selection is cleared once the delete has been handled, so the next
				// list page starts with nothing checked.
				MultiSelectUtility.removeFromSession(req, CHECK_BOX_NAME);

			} // if BU add
			else if (operation.equalsIgnoreCase(BU_OPERATION_ADD)) {
				String org_dn = NavigationHelper.getSelectedOrganization(req);
				String bu_dn = NavigationHelper.getSelectedBusinessUnit(req);

				try {
					addNewBusinessUnit(req, res, session, org_dn, bu_dn);
				} catch (ProcessingErrorException proErr) {
					// The component the unit was to be added to no longer
					// exists: remove its tree node and show a message page.
					getLabelsBundle(req);
					I18NMessage messages = getMessagesBundle(req);

					// construct what to display
					String msg = messages.getMessage(OrgMgrServlet.ENTITY_MISSING_KEY);
					String cueText = messages.getMessage(OrgMgrServlet.ENTITY_MISSING_CUE_KEY);
					String pathText = com.ibm.itim.common.formModel.TextUtility
							.escapeSpecialCharacters(req.getParameter("path"));
					String pathFinalText = messages.getMessage(ADD_UNIT_KEY);

					// construct a script to go to a blank page
					String msgPageXML = BlankPageMsg.getBlankMsgPage(req, msg,
							cueText, pathText, pathFinalText, true);

					// find which node does not exist
					if (bu_dn != null) {
						// A null bu_dn means the add targeted the organization itself, so the
						// organization node is the one that is gone.
						OrgTreeUtils.romoveTreeNodeByDN(req, session, bu_dn);
					} else {
						OrgTreeUtils.romoveTreeNodeByDN(req, session, org_dn);
					}

					// display the blank page
					toHtml(msgPageXML, req, res);

					// log error
					systemLog
							.logError(
									this,
									"[BusinessUnitMgrServlet]-addNewBusinessUnit() -- Error msg: "
											+ proErr.getMessage(), proErr);
					return;
				}

				// Return to the BU list servlet to show any changes to the list
				// when the add operation completes.
				returnToBUList(req, res, tenantDN);

			} // end ADD BU
			else if (operation.equals(INVALID_ADD)) {
				// The container selected for the add no longer exists.
				String org_dn = NavigationHelper.getSelectedOrganization(req);
				String bu_dn = NavigationHelper.getSelectedBusinessUnit(req);

				// find which node does not exist
				if (bu_dn != null) {
					OrgTreeUtils.romoveTreeNodeByDN(req, session, bu_dn);
				} else {
					OrgTreeUtils.romoveTreeNodeByDN(req, session, org_dn);
				}

				getLabelsBundle(req);
				I18NMessage messages = getMessagesBundle(req);

				// construct what to display
				String msg = messages.getMessage(OrgMgrServlet.ENTITY_MISSING_KEY);
				String cueText = messages.getMessage(OrgMgrServlet.ENTITY_MISSING_CUE_KEY);
				String pathText = com.ibm.itim.common.formModel.TextUtility
						.escapeSpecialCharacters(req.getParameter("path"));
				String pathFinalText = messages.getMessage(ADD_UNIT_KEY);

				// construct a script to go to a blank page
				String msgPageXML = null;
				// Only a container_exist attribute of "false" passes true to the blank page. An
				// invalid_add that arrives as a posted operation passes false.
				if (containerExist != null && containerExist.equals("false")) {
					msgPageXML = BlankPageMsg.getBlankMsgPage(req, msg,
							cueText, pathText, pathFinalText, true);
				} else {
					msgPageXML = BlankPageMsg.getBlankMsgPage(req, msg,
							cueText, pathText, pathFinalText, false);
				}
				// display the blank page
				toHtml(msgPageXML, req, res);
				return;

			} // end of handling of INVALID_ADD
			else if (operation.equalsIgnoreCase("modify")) {
				// Modify the BU.
				modifyBusinessUnit(req, res, target_dn);

				// Return to the BU list servlet to show any changes to the list
				// when the modify operation completes.
				returnToBUList(req, res, tenantDN);
			} else {
				systemLog
						.logDebug(
								this,
								"[BusinessUnitMgrServlet}-routeIt() -- Process Error Msg: "
										+ "operation = " + operation
										+ " is invalid");
			}
		} // try
		catch (ServletException e) {
			throw e;
		}
		catch (Exception e) {
			systemLog.logDebug(this,
					"[BusinessUnitMgrServlet}-routeIt() -- Error Msg: "
							+ e.getMessage(), e);
		} // catch
	} // end of routeIt

	/**
	 * Delete business units based on what business unit has been selected by the
	 * application engine user in the list page. It displays an error message
	 * when unsuccessfully deleting one or more business units.
	 * 
	 * @param req
	 *            HttpServletRequest supplied to this servlet.
	 * @param res
	 *            HttpServletResponse supplied to this servlet.
	 * @param session
	 *            HttpServletSession.
	 * @exception NavigationException
	 *                Thrown if exception occurs.
	 */
	private void deleteSelectedBusinessUnit(HttpServletRequest req,
			HttpServletResponse res, HttpSession session)
			throws NavigationException {
		// The flag starts as "true" for every delete request. Any AuthorizationException below
		// turns it to "false", and constructNoDeletePage then shows the no-access cue for the
		// whole failure page, even if the other units failed for other reasons.
		session.setAttribute(BU_REMOVE_ACCESS, this.REMOVE_TRUE);

		// Get the organization DN since this is one level down inside the org
		// tree.
		NavigationHelper.getSelectedOrganization(req);
		Collection undeleteDNCollection = new HashSet();
		Collection deletedDNCollection = new HashSet();
		Object checkedDNS[] = MultiSelectUtility.getTotalSelection(req,
				CHECK_BOX_NAME);

		try {
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) session.getAttribute("subject");
			UserAuthInfo userAuthInfo = this.getUserAuthInfo(req);
			// This runs before any removal so that a failed lookup or create of the manager throws
			// AppProcessingException and stops the request before anything is deleted.
			this.getOrgManager();

			// Each DN is removed on its own. A failure is recorded and the loop goes on, so one
			// request can leave some units deleted and others not.
			for (int i = 0; i < checkedDNS.length; i++) {
				try {
					DistinguishedName buDName = new DistinguishedName(
							(String) checkedDNS[i]);

					OrganizationalContainerMO mo = new OrganizationalContainerMO(
							platform, subject, buDName);

					// delete selected BU
					mo.remove();

					systemLog.logInformation(this, "User "
							+ userAuthInfo.getUserID() + " deleted BU, "
							+ "DN-->" + (String) checkedDNS[i]);

					deletedDNCollection.add((String) checkedDNS[i]);

				} catch (AuthorizationException rem) {
					systemLog
							.logError(
									this,
									"[BusinessUnitMgrServlet}-deleteSelectedBusinessUnit() -- Error Msg: "
											+ rem.getMessage(), rem);
					session.setAttribute(BU_REMOVE_ACCESS, this.REMOVE_FALSE);
					undeleteDNCollection.add((String) checkedDNS[i]);
				} catch (ApplicationException ae) {
					systemLog
							.logError(
									this,
									"[BusinessUnitMgrServlet}-deleteSelectedBusinessUnit() -- Error Msg: "
											+ ae.getMessage(), ae);
					// Failures other than authorization leave the access flag as it is, so the
					// generic no-delete cue is shown.
					undeleteDNCollection.add(checkedDNS[i]);
				}
			}
			// update tree
			if (!deletedDNCollection.isEmpty()) {
				deleteSelectedBUFromTree(session, deletedDNCollection);

				// need to display error page for remaining DNs in the
				// undeletedDNCollection
				if (undeleteDNCollection.isEmpty()) {
					deleteReturnToBUListPage(req, res);
				}
			}
			// if the remove is unsuccessful, no need to go back to the list
			// page because it was not removed; therefore, just display error
			// message
			if (!undeleteDNCollection.isEmpty()) {
				String xml = confirmPageRouter(req, res, session, null,
						"nodelete", undeleteDNCollection);
				this.toHtml(xml, req, res);
			}
		} catch (ApplicationException ae) {
			systemLog
					.logError(
							this,
							"[BusinessUnitMgrServlet}-deleteSelectedBusinessUnit()-- Error Msg: "
									+ ae.getMessage(), ae);
		} catch (AppProcessingException ne) {
			systemLog
					.logError(
							this,
							"[BusinessUnitMgrServlet}-deleteSelectedBusinessUnit()-- Error Msg: "
									+ ne.getMessage(), ne);
		} catch (RemoteException re) {
			systemLog
					.logError(
							this,
							"[BusinessUnitMgrServlet}-deleteSelectedBusinessUnit()-- Error Msg: "
									+ re.getMessage(), re);
		} catch (ServletException se) {
			systemLog
					.logError(
							this,
							"[BusinessUnitMgrServlet}-deleteSelectedBusinessUnit()-- Error Msg: "
									+ se.getMessage(), se);
		}
	} // end of deleteSelectedBusinessUnit

	/**
	 * Remove selected BU recursively from the DOM tree stored in session.
	 * 
	 * @param session
	 *            HttpServletSession.
	 * @param deletedDNCollection
	 *            DN collection of deleted BU objects.
	 */
	private void deleteSelectedBUFromTree(HttpSession session,
			Collection deletedDNCollection) {
		try {
			// Get a handle to the document from the previous request and remove
			// the node from the
			// document. The document is then converted to a String object that
			// can be converted to
			// the XData object in the JSP.
			Document dom = OrgTreeUtils.removeNodesByDN(session,
					deletedDNCollection);

			String orgTreeXML = OrgTreeUtils.domToString(dom);
			session.setAttribute("domString", orgTreeXML);

		} // try to remove the node from the dom tree
		catch (Exception xe) {
			systemLog
					.logError(
							this,
							"[BusinessUnitMgrServlet}-deleteSelectedBUFromTree() -- Error Msg: "
									+ xe.getMessage(), xe);
		} // catch

		return;
	} // end of deleteSelectedBUFromTree

	/**
	 * Construct an XML string that routes to appropriate confirmation page or no
	 * delete page.
	 * 
	 * @param req
	 *            HttpServletRequest supplied to this servlet.
	 * @param res
	 *            HttpServletResponse supplied to this servlet.
	 * @param session
	 *            HttpServletSession.
	 * @param operation
	 *            HTTPPostParameter.
	 * @param page
	 *            confirmation page or no delete page.
	 * @param DNs
	 *            collection of DNs of those business units that failed to be
	 *            removed if removing business units fails.
	 */
	private String confirmPageRouter(HttpServletRequest req,
			HttpServletResponse res, HttpSession session, String operation,
			String page, Collection DNs) {
		String xml = new String();
		Map buDN_NameMap = new HashMap();
		String bu_list_servlet = new String();

		String target_type = req.getParameter("target_type");
		// The target type is kept in the session so that later requests without the parameter,
		// such as the no-delete page's own follow-up, can still route. If neither the request nor
		// the session supplies it, target_type is null and the next comparison throws.
		if (target_type != null && !target_type.equals("")) {
			session.setAttribute(NO_DELETE_TARGET_TYPE, target_type);
		} else {
			target_type = (String) session
					.getAttribute(NO_DELETE_TARGET_TYPE);
		}

		// For any other target type the map stays empty and the list servlet name stays "", so
		// names resolve to null.
		if (target_type.equals("OrganizationUnit")) {
			buDN_NameMap = (Map) session.getAttribute("bu_dn_name_hashmap");
			bu_list_servlet = "orgunit_list";
		} else if (target_type.equals("Location")) {
			buDN_NameMap = (Map) session.getAttribute("bu_dn_name_hashmap");
			bu_list_servlet = "location_list";
		} else if (target_type.equals("SecurityDomain")) {
			buDN_NameMap = (Map) session.getAttribute("bu_dn_name_hashmap");
			bu_list_servlet = "sd_list";
		} else if (target_type.equals("BusinessPartnerOrganization")) {
			buDN_NameMap = (Map) session.getAttribute(BPO_DN_NAME_HASHMAP);
			bu_list_servlet = "bp_list";
		}

		if (page.equals("confirm")) {
			xml = constructConfirmPage(req, res, operation, buDN_NameMap);
		} else // if the remove is unsuccessful, display error message
		{
			xml = constructNoDeletePage(req, res, session, buDN_NameMap, DNs,
					bu_list_servlet);
		}

		return xml;
	} // end of confirmPageRouter

	/**
	 * returns the back button url for confirm page
	 * 
	 * @param req
	 *            HttpServletRequest supplied to this servlet.
	 * @param session
	 *            HttpServletSession.
	 */
	private String getCancelPage(HttpServletRequest req, HttpSession session) {
		String bu_list_servlet = new String();
		String target_type = req.getParameter("target_type");
		if (target_type != null && !target_type.equals("")) {
			session.setAttribute(NO_DELETE_TARGET_TYPE, target_type);
		} else {
			target_type = (String) session
					.getAttribute(NO_DELETE_TARGET_TYPE);
		}

		if (target_type.equals("OrganizationUnit")) {
			bu_list_servlet = "orgunit_list";
		} else if (target_type.equals("Location")) {
			bu_list_servlet = "location_list";
		} else if (target_type.equals("SecurityDomain")) {
			bu_list_servlet = "sd_list";
		} else if (target_type.equals("BusinessPartnerOrganization")) {
			bu_list_servlet = "bp_list";
		}

		return bu_list_servlet;

	} // end of getCancelPage

	/**
	 * Construct an XML string that displays business unit confirmation page.
	 * 
	 * @param req
	 *            HttpServletRequest supplied to this servlet.
	 * @param res
	 *            HttpServletResponse supplied to this servlet.
	 * @param operation
	 *            HTTPPostParameter.
	 * @param buDN_NameMap
	 *            a hashmap contains selected DN-Name for business units.
	 * @return XML string for business unit confirmation page.
	 */
	private String constructConfirmPage(HttpServletRequest req,
			HttpServletResponse res, String operation, Map buDN_NameMap) {
		String pathText = com.ibm.itim.common.formModel.TextUtility
				.escapeSpecialCharacters(req.getParameter("path"));
		String finalPathText = com.ibm.itim.common.formModel.TextUtility
				.escapeSpecialCharacters(req.getParameter("finalPath"));

		String confirmOperation = null;
		// Maps the "to" step of the confirmation onto the operation that is submitted next. For
		// example, bu_to_suspend becomes bu_suspend, bu_to_restore becomes bu_restore, and any
		// other value becomes bu_delete.
		if (operation.equals(BU_OPERATION_TO_SUSPEND)) {
			confirmOperation = BU_OPERATION_SUSPEND;
		} else if (operation.equals(BU_OPERATION_TO_RESTORE)) {
			confirmOperation = BU_OPERATION_RESTORE;
		} else {
			confirmOperation = BU_OPERATION_DELETE;
		}

		// Create the URL used on the submit button.
		String[] submitURL = { JS_SUBMIT_UNIT_FUNCTION,
				"bu_mgr", confirmOperation,
				escapeUnicodeInJS(pathText), escapeUnicodeInJS(finalPathText) };

		String org_submit_button_url = OrgComponentListBaseServlet.getButtonURL(submitURL);
		String business_unit_alt = "businessUnitSubmitButtonAlt";
		String business_unit_suspend_alt = "businessUnitSubmitButtonSuspendAlt";
		String business_unit_restore_alt = "businessUnitSubmitButtonRestoreAlt";
		String ORG_BUTTON_IMAGE = "buttonsubmit";
		Object[] checkedDNS = MultiSelectUtility.getTotalSelection(req,
				CHECK_BOX_NAME);

		// *** Make an array of business unit names that we will put on the
		// list.
		// *** The business unit DNs are in checkedDNS.
		String[] selectedBUNames = new String[checkedDNS.length];
		// These names correspond, by index, to the DNs in checkedDNS.
		for (int i = 0; i < checkedDNS.length; i++) {
			// The names line up by index with checkedDNS. A DN that is missing from the map gives
			// a null name, and that row is rendered with no text.
			selectedBUNames[i] = (String) buDN_NameMap.get((String) checkedDNS[i]);
		} // end for each checked

		I18NMessage messages = getMessagesBundle(req);
		I18NMessage labels = getLabelsBundle(req);

		// Now make up the XML that we return to the JSP for display.

		// Start a buffer
		StringBuffer sb = new StringBuffer("");

		// Start with the page.
		Tag page = new Tag("page");
		page.addAttribute("name", "PAGE_NAME");
		sb.append(page.open());

		Tag head = new Tag("head");
		sb.append(head.open());

		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage
				.getLanguageDirection(labels));
		sb.append(pathInfo.open());
		Tag path = new Tag("path", pathText);
		sb.append(path.toString());
		Tag pathFinal = new Tag("finalPath", finalPathText);
		sb.append(pathFinal.toString());
		sb.append(pathInfo.close());

		sb.append(head.close());

		Tag body = new Tag("body");
		sb.append(body.open());

		// Confirmation question
		String cueText = null;
		if (operation.equals(BU_OPERATION_TO_SUSPEND)) {// suspend BP
			cueText = messages.getMessage(BP_SUSPEND_CONFIRM_KEY);
		} else if (operation.equals(BU_OPERATION_TO_RESTORE)) {// restore BP
			cueText = messages.getMessage(BP_RESTORE_CONFIRM_KEY);
		} else {// delete BU
			cueText = messages.getMessage(BU_DELETE_CUE_KEY);
		}
		Tag cue = new Tag("cue", cueText);
		sb.append(cue.toString());

		// Add help icon
		sb.append(HelpUtil.constructHelpIcon(this.getServletConfig()
				.getServletContext(), req, getBUHelpTopic(req, operation)));

		// Suspend/restore operation requires effective date
		Tag form = new Tag("form");
		form.addAttribute(SUBMIT_BUTTON, "false");
		form.addAttribute(RESET_BUTTON, "true");

		// Only suspend and restore get the effective-date form. A delete confirmation has no form
		// element at all.
		if (operation.equals(BU_OPERATION_TO_SUSPEND)
				|| operation.equals(BU_OPERATION_TO_RESTORE)) {
			sb.append(form.open());
			Tag formElement = new Tag("formElement");
			formElement.addAttribute("label", labels
					.getMessage(EFFECTIVE_DATE_LABEL_KEY));
			sb.append(formElement.open());

			// insert ClientDateInput component
			Locale locale = this.getLocale(req);
			ClientDateInput dateInput = new ClientDateInput(locale, req);
			dateInput.setName(EFFECTIVE);
			// The date is required for scheduling, so suspend and restore cannot be submitted
			// without an effective date.
			dateInput.setIsScheduleRequired(true);

			String dateInputString = dateInput.toString();
			sb.append(dateInputString);

			sb.append(formElement.close());
			sb.append(form.close());
		}// if suspend or restore

		Tag list = new Tag("list");
		list.addAttribute("dataCols", "1");
		sb.append(list.open());

		Tag listHeader = new Tag("listHeader");
		sb.append(listHeader.open());

		// Submit button URL and alt
		String altText = "";
		if (operation.equals(BU_OPERATION_TO_SUSPEND)) {
			altText = messages.getMessage(business_unit_suspend_alt);
		} else if (operation.equals(BU_OPERATION_TO_RESTORE)) {
			altText = messages.getMessage(business_unit_restore_alt);
		} else {
			altText = messages.getMessage(business_unit_alt);
		}
		Tag button = new Tag("button");
		sb.append(button.open());
		Tag url = new Tag("url", org_submit_button_url);
		sb.append(url.toString());
		Tag alt = new Tag("alt", altText);
		sb.append(alt.toString());
		Tag image = new Tag("image", ORG_BUTTON_IMAGE);
		sb.append(image.toString());
		sb.append(button.close());

		Tag colHeader1 = new Tag("colHeader", labels.getMessage("name"));
		sb.append(colHeader1.toString());
		sb.append(listHeader.close());

		Tag listBody = new Tag("listBody");
		sb.append(listBody.open());

		// List the selected business units.
		// Send DN to next page so we know what to process.
		for (int i = 0; i < selectedBUNames.length; i++) {
			Tag inputHidden = new Tag("input");
			inputHidden.addAttribute("type", "hidden");
			inputHidden.addAttribute("name", CHECK_BOX_NAME);
			inputHidden.addAttribute("value", (String) checkedDNS[i]);
			sb.append(inputHidden.close());

			Tag row = new Tag("row");
			sb.append(row.open());

			Tag data1 = new Tag("data", selectedBUNames[i]);
			sb.append(data1.toString());

			sb.append(row.close());
		} // for all selectedBU

		sb.append(listBody.close());
		sb.append(list.close());

		sb.append(body.close());
		sb.append(page.close());

		return sb.toString();
	} // end of constructConfirmPage

	/**
	 * Construct an XML string that displays error page when one or more
	 * organizational containers failed to be removed successfully.
	 * 
	 * @param req
	 *            HttpServletRequest supplied to this servlet.
	 * @param res
	 *            HttpServletResponse supplied to this servlet.
	 * @param session
	 *            HttpServletSession.
	 * @param buDN_NameMap
	 *            a hashmap contains selected DN-Name for organizational
	 *            containers.
	 * @param DNs
	 *            collection of DNs of those objects that failed to be
	 *            removed.
	 * @param bu_list_servlet
	 *            the list page the back button returns to.
	 * @return XML string for error page.
	 */
	private String constructNoDeletePage(HttpServletRequest req,
			HttpServletResponse res, HttpSession session, Map buDN_NameMap,
			Collection DNs, String bu_list_servlet) {
		String pathText = req.getParameter("path");
		String finalPathText = req.getParameter("finalPath");

		// For example, with bu_list_servlet "location_list" this gives
		// javascript:submitUnit(document.forms['body'],'location_list').
		String backButtonURL = JS_SUBMIT_UNIT_FUNCTION + bu_list_servlet
				+ "')";

		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");

		// Now make up the XML that we return to the JSP for display.

		// Start a buffer
		StringBuffer sb = new StringBuffer("");

		// Start with the page.
		Tag page = new Tag("page");
		page.addAttribute("name", "PAGE_NAME");
		page.addAttribute("quitURL", "welcome.html");
		sb.append(page.open());

		Tag head = new Tag("head");
		sb.append(head.open());

		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage
				.getLanguageDirection(labels));
		sb.append(pathInfo.open());
		Tag path = new Tag("path", com.ibm.itim.common.formModel.TextUtility
				.escapeSpecialCharacters(pathText));
		sb.append(path.toString());
		Tag pathFinal = new Tag("finalPath",
				com.ibm.itim.common.formModel.TextUtility
						.escapeSpecialCharacters(finalPathText));
		sb.append(pathFinal.toString());
		sb.append(pathInfo.close());

		sb.append(head.close());

		Tag body = new Tag("body");
		sb.append(body.open());

		// Explain why the units could not be deleted.
		String noAccess = (String) session.getAttribute(BU_REMOVE_ACCESS);
		String cueMessage = null;
		// This relies on deleteSelectedBusinessUnit having set the attribute earlier in the same
		// session. If it is absent, the value is null and this call throws.
		if (noAccess.equals(REMOVE_FALSE)) {
			cueMessage = messages.getMessage(BU_NO_ACCESS_DELETE_CUE_KEY);
		} else {
			cueMessage = messages.getMessage(BU_NO_DELETE_CUE_KEY);
		}
		Tag cue = new Tag("cue", cueMessage);
		sb.append(cue.toString());

		// Add help icon
		sb.append(HelpUtil.constructHelpIcon(this.getServletConfig()
				.getServletContext(), req, getBUHelpTopic(req, null)));

		Tag form = new Tag("form");
		form.addAttribute(SUBMIT_BUTTON, "false");
		form.addAttribute(RESET_BUTTON, "true");
		sb.append(form.open());

		Tag list = new Tag("list");
		list.addAttribute("dataCols", "1");
		sb.append(list.open());

		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		sb.append(listHeader.open());

		// Back button URL and alt
		Tag button = new Tag("button");
		sb.append(button.open());
		Tag url = new Tag("url", backButtonURL);
		sb.append(url.toString());
		Tag alt = new Tag("alt", labels.getMessage(ORG_BACK_ALT));
		sb.append(alt.toString());
		Tag image = new Tag("image", ORG_BACK_BUTTON_IMAGE);
		sb.append(image.toString());
		sb.append(button.close());

		Tag colHeader1 = new Tag("colHeader", labels.getMessage("name"));
		sb.append(colHeader1.toString());
		sb.append(listHeader.close());

		Tag listBody = new Tag("listBody");
		sb.append(listBody.open());

		// List the business units that could not be deleted.
		Iterator it = DNs.iterator();
		while (it.hasNext()) {
			String checkedDN = (String) it.next();
			String selectedBUName = (String) buDN_NameMap.get(checkedDN);

			Tag inputHidden = new Tag("input");
			inputHidden.addAttribute("type", "hidden");
			inputHidden.addAttribute("name", CHECK_BOX_NAME);
			inputHidden.addAttribute("value", checkedDN);
			sb.append(inputHidden.close());

			Tag row = new Tag("row");
			sb.append(row.open());

			Tag data1 = new Tag("data", selectedBUName);
			sb.append(data1.toString());

			sb.append(row.close());
		} // for all checked

		sb.append(listBody.close());
		sb.append(list.close());

		sb.append(form.close());

		sb.append(body.close());
		sb.append(page.close());

		return sb.toString();
	} // end of constructNoDeletePage

	/**
	 * Modify a business unit based on the organization DN and the business unit
	 * name.
	 * 
	 * @param req
	 *            HttpServletRequest supplied to this servlet.
	 * @param res
	 *            HttpServletResponse supplied to this servlet.
	 * @param bu_dn
	 *            DN of a business unit.
	 */
	private void modifyBusinessUnit(HttpServletRequest req,
			HttpServletResponse res, String bu_dn) throws ServletException {
		HttpSession session = req.getSession();
		UserAuthInfo userAuthInfo = this.getUserAuthInfo(req);

		DistinguishedName containerDName = new DistinguishedName(bu_dn);
		Map data = FormData.getAttributeValuesFromRequest(req);
		Collection attrValues = new ArrayList(data.values());

		try {
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) session.getAttribute("subject");
			String targetType = req.getParameter("target_type");

			// The directory object is taken from the custom form state held in the session for
			// this target type and DN. The form bean then merges the posted attribute values into
			// it, limited by the session's "permissions" map.
			DirectoryObject dirObj = getCustomFormDirObjFrSession(req,
					targetType, containerDName);

			FormHome formHome = (FormHome) EJBFactory
					.getHome(
							"enroleejb.FormHome",
							formHomeClass == null ? (formHomeClass = classForName("com.ibm.itim.apps.ejb.formViewer.FormHome"))
									: formHomeClass);
			Form form = formHome.create();
			AuthenticationObject signedToken = AuthenticationObjectExtractor
					.getAuthenticationObject(subject);
			Map attributePermissions = (Map) req.getSession(false)
					.getAttribute("permissions");
			// create organizational container with relational attributes
			OrganizationalContainer container = (OrganizationalContainer) form
					.updateDirectoryObject(signedToken, containerDName,
							dirObj, attrValues, attributePermissions);
			// The bean is no longer needed once the updated container has been obtained. Any
			// failure while removing it is swallowed so that the update can still go ahead.
			try {// try removing form
				form.remove();
			} catch (Throwable t) {
			}

			OrganizationalContainerMO mo = new OrganizationalContainerMO(
					platform, subject, containerDName);

			// update business unit
			mo.update(container);

			String newBuName = container.getName();
			systemLog.logInformation(this, "User " + userAuthInfo.getUserID()
					+ " modified BU, " + newBuName + ", " + "DN-->" + bu_dn);

			// update change to tree
			updateBUNameChange(req, bu_dn, newBuName);
		} catch (SchemaViolationException e) {
			// The violating attributes are fetched but not used. Only the log entry records the
			// failure.
			e.getViolationAttrs();
			systemLog.logError(this,
					"[OrgMgrServlet]-modifyOrg()-- Error Msg: "
							+ e.getMessage(), e);
			this.displayErrorMessage(req, e.getMessage());
		} catch (ApplicationException e) {
			systemLog.logError(this,
					"[OrgMgrServlet]-modifyOrg()-- Error Msg: "
							+ e.getMessage(), e);
			this.displayErrorMessage(req, e.getMessage());
		} catch (NamingException ne) {
			systemLog
					.logError(
							this,
							"[BusinessUnitMgrServlet}-modifyBusinessUnit() -- Error Msg: "
									+ ne.getMessage(), ne);
			this.displayErrorMessage(req, ne.getMessage());
		} catch (CreateException ce) {
			systemLog
					.logError(
							this,
							"[BusinessUnitMgrServlet}-modifyBusinessUnit() -- Error Msg: "
									+ ce.getMessage(), ce);
			this.displayErrorMessage(req, ce.getMessage());
		} catch (RemoteException re) {
			systemLog
					.logError(
							this,
							"[BusinessUnitMgrServlet}-modifyBusinessUnit() -- Error Msg: "
									+ re.getMessage(), re);
			this.displayErrorMessage(req, re.getMessage());
		}
	} // end of modifyBusinessUnit

	/**
	 * Add a new business unit based on where it is added.
	 * 
	 * @param req
	 *            HttpServletRequest supplied to this servlet.
	 * @param res
	 *            HttpServletResponse supplied to this servlet.
	 * @param session
	 *            HttpServletSession.
	 * @param org_dn
	 *            DN of the organization.
	 * @param bu_dn
	 *            DN of a business unit.
	 */
	private void addNewBusinessUnit(HttpServletRequest req,
			HttpServletResponse res, HttpSession session, String org_dn,
			String bu_dn) throws ServletException, ProcessingErrorException {
		UserAuthInfo userAuthInfo = this.getUserAuthInfo(req);
		String buObjectProfile = req.getParameter("object_profile");
		String buType = req.getParameter("target_type");

		// When no business unit is selected, the new unit is created directly under the
		// organization, and that DN is also used as the parent node in the tree.
		if (bu_dn == null) {
			bu_dn = org_dn;
		}
		DistinguishedName parentDName = new DistinguishedName(bu_dn);

		Map data = FormData.getAttributeValuesFromRequest(req);
		// An unrecognised target_type yields a null container, which is then passed to
		// createContainer as is.
		OrganizationalContainer newContainer = getTypedContainer(buType,
				buObjectProfile, data);

		try {
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) session.getAttribute("subject");

			OrganizationalContainerMO parentMO = new OrganizationalContainerMO(
					platform, subject, parentDName);

			ContainerManager mgr = new ContainerManager(platform, subject);

			OrganizationalContainerMO containerMO = mgr.createContainer(
					parentMO, newContainer);
			DirectoryObject container = containerMO.getData();

			// update change to tree
			addnewBUToTree(req, session, bu_dn, container);

			systemLog.logInformation(this, "User " + userAuthInfo.getUserID()
					+ " added new BU, " + container.getName() + ", " + "DN-->"
					+ container.getDistinguishedName().getAsString());
		} catch (ApplicationException ae) {
			systemLog
					.logError(
							this,
							"[BusinessUnitMgrServlet}-addNewBusinessUnit()-- Error Msg: "
									+ ae.getMessage(), ae);
			this.displayErrorMessage(req, ae.getMessage());
		} catch (RemoteException e) {
			systemLog
					.logError(
							this,
							"[BusinessUnitMgrServlet}-addNewBusinessUnit()-- Error Msg: "
									+ e.getMessage(), e);
			this.displayErrorMessage(req, e.getMessage());
		}
	} // end of addNewBusinessUnit

	/**
	 * Construct a typed organizational container.
	 * 
	 * @param category
	 *            the category of the organizational container.
	 * @param profile
	 *            the profile associated with the organizational container.
	 * @param data
	 *            the attribute values map obtained from the form.
	 * @return OrganizationalContainer the typed organizational container.
	 */
	private OrganizationalContainer getTypedContainer(String category,
			String profile, Map data) {
		OrganizationalContainer newContainer = null;
		AttributeValues avs = new AttributeValues(data);

		if (category.equals("Location")) {
			newContainer = new Location(profile, avs);
		} else if (category.equals("BusinessPartnerOrganization")) {
			newContainer = new BusinessPartnerOrg(profile, avs);
		} else if (category.equals("OrganizationUnit")) {
			newContainer = new OrganizationalUnit(profile, avs);
		} else if (category.equals("SecurityDomain")) {
			newContainer = new AdminDomain(profile, avs);
		}
		// For any other category the returned container is null.
		return newContainer;
	} // end of getTypedContainer

	/**
	 * Add the new business unit to tree.
	 * 
	 * @param req
	 *            HttpServletRequest supplied to this servlet.
	 * @param session
	 *            HttpServletSession.
	 * @param bu_dn
	 *            DN of the parent unit containing the new business unit.
	 * @param newBU
	 *            new business unit retrieved from back end.
	 */
	private void addnewBUToTree(HttpServletRequest req, HttpSession session,
			String bu_dn, DirectoryObject newBU) throws ServletException {
		String cat = req.getParameter("target_type");

		Document dom = (Document) session.getAttribute("doc");
		Node rootNode = dom.getDocumentElement();
		Node parentNode = OrgTreeUtils.getNodeByDN(rootNode, bu_dn);

		// The parent is not in the tree (it may have been removed
		// concurrently); there is nothing to update.
		if (parentNode == null) {
			return;
		}

		try {
			// A parent with child nodes already has its units loaded, so only the new node is
			// appended. Otherwise the parent is expanded and all of its direct children are loaded
			// from a search, with the new unit among them.
			if (parentNode.hasChildNodes() == true) {
				OrgTreeUtils
						.addNewBUNodeToTree(req, session, dom, parentNode,
								bu_dn, newBU, cat);

				// Open the parent's twistie unless it is the default one.
				String parentTwistie = OrgTreeUtils.getNodeAttributeValue(
						parentNode, "twistie");
				// A twistie of "default" is left as it is. Any other value is set to "open" so
				// that the new child shows.
				if (parentTwistie != null && !parentTwistie.equals("default")) {
					OrgTreeUtils
							.setNodeAttributeValue(parentNode, "twistie",
									"open");
				}

			} else {
				// The parent's children are not loaded yet: expand it and
				// load all of its units.
				OrgTreeUtils.toggle(parentNode);

				UserAuthInfo userAuthInfo = this.getUserAuthInfo(req);
				String orgDN = OrgTreeUtils.getSelectedNodeOrgDN(parentNode);

				Collection bizCollection = getAllBizUnits(req, userAuthInfo,
						orgDN, bu_dn);
				OrgTreeUtils.addAllBUNodeToTree(req, session, userAuthInfo,
						bizCollection, dom, parentNode, orgDN, bu_dn, newBU);
			}

			// The serialised tree replaces "domString" so the tree page renders the changed DOM.
			String orgTreeXML = OrgTreeUtils.domToString(dom);
			session.setAttribute("domString", orgTreeXML);

		} // try to add the node the dom tree
		catch (Exception xe) {
			systemLog
					.logError(
							this,
							"[BusinessUnitMgrServlet}-addnewBUToTree() -- Error Msg: "
									+ xe.getMessage(), xe);
		} // catch
		return;
	} // end of addnewBUToTree

	/**
	 * Go back to the business unit list page when adding or modifying a
	 * business unit completes.
	 * 
	 * @param req
	 *            HttpServletRequest supplied to this servlet.
	 * @param res
	 *            HttpServletResponse supplied to this servlet.
	 * @param tenantDN
	 *            tenant DN.
	 */
	private void returnToBUList(HttpServletRequest req,
			HttpServletResponse res, String tenantDN)
			throws AppProcessingException, ServletException {
		String objectProfile = req.getParameter("object_profile");
		String bpObjProfile = "";
		String locObjProfile = "";
		String orgUnitObjProfile = "";
		String adminDomainObjProfile = "";
		HttpSession session = req.getSession(false);

		try {
			// If any lookup fails, the names not yet fetched stay "". An objectProfile of "" would
			// then match one of them and include that list page.
			bpObjProfile = this.getProfileName(session,
					"BusinessPartnerOrganization");
			locObjProfile = this.getProfileName(session, "Location");
			orgUnitObjProfile = this.getProfileName(session,
					"OrganizationUnit");
			adminDomainObjProfile = this.getProfileName(session,
					"SecurityDomain");
		} catch (AppProcessingException ae) {
			systemLog.logError(this,
					"[BusinessUnitMgrServlet}-returnToBUList()--unable to get profile name. Error Msg: "
									+ ae.getMessage(), ae);
		}

		// A null object_profile parameter throws here. An unmatched one only logs, and no page is
		// included.
		if (objectProfile.equals(orgUnitObjProfile)) {
			this.includePage(req, res, "orgunit_list");
		} else if (objectProfile.equals(locObjProfile)) {
			this.includePage(req, res, "location_list");
		} else if (objectProfile.equals(bpObjProfile)) {
			this.includePage(req, res, "bp_list");
		} else if (objectProfile.equals(adminDomainObjProfile)) {
			this.includePage(req, res, "sd_list");
		} else {
			systemLog
					.logError(
							this,
							"[BusinessUnitMgrServlet}-returnToBUList() -- Error Msg: "
									+ "Unable to determine BU list pg due to invalid objectProfile; objectProfile ="
									+ objectProfile);
		} // end of else Error Msg
	} // end of returnToBUList

	/**
	 * Go back to the business unit list page when deleting business units
	 * completes.
	 * 
	 * @param req
	 *            HttpServletRequest supplied to this servlet.
	 * @param res
	 *            HttpServletResponse supplied to this servlet.
	 */
	private void deleteReturnToBUListPage(HttpServletRequest req,
			HttpServletResponse res) throws ServletException {
		String xml = new String();
		String target_type = req.getParameter("target_type");

		// Unlike confirmPageRouter, this reads only the request parameter, with no session
		// fallback. A missing target_type throws here.
		if (target_type.equals("OrganizationUnit")) {
			this.includePage(req, res, "orgunit_list");
		} else if (target_type.equals("Location")) {
			this.includePage(req, res, "location_list");
		} else if (target_type.equals("BusinessPartnerOrganization")) {
			this.includePage(req, res, "bp_list");
		} else if (target_type.equals("SecurityDomain")) {
			this.includePage(req, res, "sd_list");
		}
	} // end of deleteReturnToBUListPage

	/**
	 * Update the business unit name change when modifying a business unit.
	 * 
	 * @param req
	 *            HttpServletRequest supplied to this servlet.
	 * @param target_dn
	 *            target DN.
	 * @param name
	 *            business unit name.
	 */
	private void updateBUNameChange(HttpServletRequest req, String target_dn,
			String name) throws ServletException {
		HttpSession session = req.getSession(false);

		// Now get a handle to the document that we stuffed in the session in an
		// earlier operation
		Document dom = (Document) session.getAttribute("doc");
		// Without a tree in the session there is nothing to rename, and "domString" is left
		// unchanged.
		if (dom != null) {
			Node rootNode = dom.getDocumentElement();
			Node selectNode = OrgTreeUtils.getNodeByDN(rootNode, target_dn);
			if (selectNode != null) {
				// Set the node attribute
				OrgTreeUtils.setNodeAttributeValue(selectNode, "name", name);

				// The node keeps both the plain name and a JavaScript-escaped copy, because the
				// tree emits the name inside script as well as in text.
				String escSingleQName = escapeUnicodeInJS(name);
				OrgTreeUtils.setNodeAttributeValue(selectNode, "jsname",
						escSingleQName);

				// Now stick the document back in the session
				session.setAttribute("doc", dom);
			} // if selectNode is not null

			// Now convert the document to XML and set the attribute for
			// the bean.
			try {
				String orgTreeXML = OrgTreeUtils.domToString(dom);
				session.setAttribute("domString", orgTreeXML);
			} catch (Exception e) {
				systemLog
						.logError(
								this,
								"[BusinessUnitMgrServlet}-updateBUNameChange() -- Error Msg: "
										+ e.getMessage(), e);
				this.displayErrorMessage(req, e.getMessage());
			}
		} // if dom is not null
	} // end of updateBUNameChange

	/**
	 * Checks to see if the field name is for data field.
	 * 
	 * @param fieldname
	 *            field name.
	 * @return boolean true if it is data field. Otherwise, false.
	 */
	public boolean isDataField(String fieldname) {
		// For example, "data.cn" returns true and "cn" returns false. A null field name throws.
		return fieldname.startsWith("data.");
	} // end of isDataField

	/**
	 * Retrieve the specified Org components under the selected Organization.
	 * 
	 * @param req
	 *            HttpServletRequest supplied to this servlet.
	 * @param userAuthInfo
	 *            UserAuthInfo.
	 * @param orgDN
	 *            DN of the organization.
	 * @param buDN
	 *            DN of the business unit.
	 * @return Collection of specified Org components under the selected
	 *         Organization.
	 */
	private Collection getAllBizUnits(HttpServletRequest req,
			UserAuthInfo userAuthInfo, String orgDN, String buDN)
			throws ServletException {
		HttpSession session = req.getSession(false);
		Collection collection = new Vector();

		SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
		DistinguishedName tenantDName = new DistinguishedName(userAuthInfo
				.getTenantDN());
		// The logical context is built as tenant, then organization, then business unit. The unit
		// is skipped when its DN equals the organization DN, which is the case when
		// addNewBusinessUnit defaulted bu_dn to org_dn.
		CompoundDN compoundDN = new CompoundDN(tenantDName); // the tenant
		// node

		if (orgDN != null && !orgDN.equals("")) {
			DistinguishedName orgDName = new DistinguishedName(orgDN);
			compoundDN.append(orgDName); // append the org node
			if (buDN != null && !buDN.equals("")) {
				DistinguishedName buDName = new DistinguishedName(buDN);
				if (!orgDName.equals(buDName)) {
					compoundDN.append(buDName); // append the sub BU node
				}
			}
		}

		try {
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) session.getAttribute("subject");

			SearchRequest sReq = new SearchRequest();
			sReq.setCategory("OrganizationalContainer");
			sReq.setLogicalContext(compoundDN);

			SearchMO searchMO = new SearchMO(platform, subject);
			searchMO.mapToSearchMO(sReq); // map as Search MO
			// One-level scope returns only the direct children of the context, which is what a
			// single tree level needs.
			searchMO.setScope(SearchMO.ONELEVEL_SCOPE); // direct children only

			// save the request and the search MO
			session.setAttribute("searchRequest", sReq);
			session.setAttribute("searchMO", searchMO);

			// An existing results object from the session is refilled in place. Otherwise a new
			// one is created and then bound to the session.
			if (resultsMO != null) {
				searchMO.execute(resultsMO); // perform the search
			} else {
				resultsMO = searchMO.execute(); // perform the search
			}

			// save results
			SearchUtility.bindToSession(req, resultsMO);

			if (resultsMO != null) {
				collection = resultsMO.getResults();
			}
			// Callers always receive a non-null collection, even when the search returns no
			// results or fails.
			if (collection == null) {
				collection = new Vector();
			}

		} catch (RemoteException e) {
			systemLog
					.logError(
							this,
							"[BusinessUnitMgrServlet}-getAllBizUnits()-- Error Msg: "
									+ e.getMessage(), e);
		} catch (ApplicationException e) {
			systemLog
					.logError(
							this,
							"[BusinessUnitMgrServlet}-getAllBizUnits()-- Error Msg: "
									+ e.getMessage(), e);
		}
		return collection;
	} // end of getAllBizUnits

	/**
	 * Returns the help topic for business unit delete, suspend or restore
	 * operation.
	 * 
	 * @param req
	 *            HttpServletRequest supplied to this servlet.
	 * @param operation
	 *            operation.
	 * @return help topic for the business unit operation.
	 * 
	 */
	private String getBUHelpTopic(HttpServletRequest req, String operation) {
		HttpSession session = req.getSession(false);
		String suspendBP = "ORG_BUPARTNERS_SUSPEND";
		String restoreBP = "ORG_BUPARTNERS_RESTORE";

		String deleteLoc = "ORG_LOCATIONS_DELETE";
		String deleteOrgUnit = "ORG_ORGUNITS_DELETE";
		String deleleBP = "ORG_BUPARTNERS_DELETE";
		String deleteSD = "PROVISIONING_SECURITYDOMAINS_DELETE";

		// Suspend and restore have fixed topics that do not depend on the target type. A null
		// operation, as passed by the no-delete page, falls through to the delete topics.
		if (operation != null && operation.equals(BU_OPERATION_TO_SUSPEND))
			return suspendBP;
		if (operation != null && operation.equals(BU_OPERATION_TO_RESTORE))
			return restoreBP;

		String target_type = req.getParameter("target_type");
		if (target_type == null || target_type.equals("")) {
			target_type = (String) session
					.getAttribute(NO_DELETE_TARGET_TYPE);
		}

		// A null target type from both the request and the session throws here. An unknown type
		// gives "" as the topic.
		if (target_type.equals("OrganizationUnit")) {
			return deleteOrgUnit;
		} else if (target_type.equals("Location")) {
			return deleteLoc;
		} else if (target_type.equals("BusinessPartnerOrganization")) {
			return deleleBP;
		} else if (target_type.equals("SecurityDomain")) {
			return deleteSD;
		}

		return "";

	} // end of getBUHelpTopic

	/**
	 * Returns the OrganizationManager
	 * 
	 * @return OrganizationManager.
	 * @throws AppProcessingException
	 *             Thrown if exceptions occur.
	 */
	private OrganizationManager getOrgManager() throws AppProcessingException {
		try {
			OrganizationManagerHome orgManagerHome = (OrganizationManagerHome) EJBFactory
					.getHome(
							"enroleejb.OrganizationManagerHome",
							organizationManagerHomeClass == null ? (organizationManagerHomeClass = classForName("com.ibm.itim.apps.ejb.organization.OrganizationManagerHome"))
									: organizationManagerHomeClass);
			OrganizationManager orgManager = orgManagerHome.create();
			return orgManager;
		} catch (NamingException e) {
			systemLog.logError(this,
					"[BusinessUnitMgrServlet]-getOrgManager()-- Error Msg: "
							+ e.getMessage(), e);
			throw new AppProcessingException(
					"com.ibm.itim.apps.ejb.role.CREATE_ERROR");
		} catch (CreateException e) {
			systemLog.logError(this,
					"[BusinessUnitMgrServlet]-getOrgManager()-- Error Msg: "
							+ e.getMessage(), e);
			throw new AppProcessingException(
					"com.ibm.itim.apps.ejb.role.CREATE_ERROR");
		} catch (RemoteException e) {
			systemLog.logError(this,
					"[BusinessUnitMgrServlet]-getOrgManager()-- Error Msg: "
							+ e.getMessage(), e);
			throw new AppProcessingException(
					"com.ibm.itim.apps.ejb.role.CREATE_ERROR");
		}
	} // end of getOrgManager

	/**
	 * This method gets the profile for a specified cat
	 * 
	 * @param session
	 *            HttpSession holding the subject.
	 * @param cat
	 *            String = the category to get the profile for
	 * @throws AppProcessingException
	 *             Thrown if exceptions occur.
	 */
	private String getProfileName(HttpSession session, String cat)
			throws AppProcessingException {
		Collection collection = null;
		String profileName = null;
		OrganizationManager orgManager = null;

		try {
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor
					.getAuthenticationObject(subject);
			orgManager = getOrgManager();
			profileName = orgManager.getContainerProfile(signedToken, cat);
		} catch (Exception re) {
			// Any failure, including a lookup failure in getOrgManager, is reported as the same
			// NOT_FOUND error, and the cause is not chained.
			throw new AppProcessingException(
					"com.ibm.itim.apps.ejb.ldapschema.NOT_FOUND");
		} finally {
			// The stateful bean is removed even when the lookup fails. A failed removal is only
			// logged as a warning, so the profile name is still returned.
			try {
				if (orgManager != null) {
					orgManager.remove();
				}
			} catch (RemoveException e) {
				SystemLog.getInstance().logWarning(this,
						"RemoveException [OrganizationManager.remove()]@ getProfileName()", e);
			}

			catch (RemoteException e) {
				SystemLog.getInstance().logWarning(this,
						"RemoteException [OrganizationManager.remove()]@ getProfileName()", e);
			}
		}

		return profileName;
	}

	/**
	 * Include a page and do not abort.
	 * 
	 * @param req
	 *            HttpServletRequest supplied to this servlet.
	 * @param res
	 *            HttpServletResponse supplied to this servlet.
	 * @param page
	 *            String representing the page name to include.
	 * @exception ServletException
	 *                Thrown if ServletExceptions occur.
	 */
	private void includePage(HttpServletRequest req, HttpServletResponse res,
			String page) throws ServletException {
		try {
			// Include keeps the response open, so the list page can be added after this servlet's
			// own work.
			getServletContext().getRequestDispatcher("/" + page).include(req,
					res);
		} catch (Exception e) {
			systemLog.logError(this,
					"[BusinessUnitMgrServlet}-includePage() -- Error Msg: "
							+ e.getMessage(), e);
			throw new ServletException();
		}
	} // end of includePage

	/**
	 * Forward a page with abort.
	 * 
	 * @param req
	 *            HttpServletRequest supplied to this servlet.
	 * @param res
	 *            HttpServletResponse supplied to this servlet.
	 * @param page
	 *            String representing the page name to forward to.
	 * @exception ServletException
	 *                Thrown if ServletExceptions occur.
	 */
	private void forwardPage(HttpServletRequest req, HttpServletResponse res,
			String page) throws ServletException {
		try {
			// Forward hands the response over, so nothing should have been committed before this
			// call.
			getServletContext().getRequestDispatcher("/" + page).forward(req,
					res);
		} catch (Exception e) {
			systemLog.logError(this,
					"[BusinessUnitMgrServlet}-forwardPage() -- Error Msg: "
							+ e.getMessage(), e);
			throw new ServletException();
		}
	} // end of forwardPage

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// This turns the checked lookup failure into an Error, so callers in field
			// initialisers need no try block.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
