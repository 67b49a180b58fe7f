package com.ibm.itim.webclient.recon;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.recon.ReconManager;
import com.ibm.itim.apps.ejb.recon.ReconManagerHome;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicy;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationUnit;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet generates the list of Reconciliation units of a Service as well
 * as a screen for user to add or remove Recon units to/from the Service. The
 * screen also provides a tab for user to modify Reconciliation parameters and
 * adoption rule of a Service.
 */

public class ReconListServlet extends ListRenderingServlet {
	/** Used for logging. */
	private static final String CLASS_NAME = ReconListServlet.class.getName();

	/** Reference to system log. */
	private static final SystemLog messageLogger = SystemLog.getInstance();

	/** Add button URL. */
	private static final String ADD_BUTTON_URL = "javascript:submitInProvisioning(document.forms['body'],"
			+ "'recon_display','add')";

	/** Label key for the add recon unit alternate text. */
	private static final String ADD_RECON_ALT = "addReconAlt";

	/** Label key to the string of the name for Add button image. */
	private static final String ADD_BUTTON_IMAGE = "buttonadd";

	/** Label key to the string of the List column header. */
	private static final String COL_HEADER = "colHeader";

	/** Number of columns for the service list display. */
	private static final String COLUMNS = "2";

	/** Number of data columns for the service list display. */
	private static final String DATA_COL = "dataCols";

	/** Delete button URL. */
	private static final String DELETE_BUTTON_URL = "javascript:submitInProvisioning(document."
			+ "forms['body'],'recon_display','delete')";

	/** Image for the delete recon units button. */
	private static final String DELETE_BUTTON_IMAGE = "buttondelete";

	/** Text for the delete recon units alternate button text. */
	private static final String DELETE_RECON_ALT = "deleteReconAlt";

	/** Run button URL. */
	private static final String RUN_BUTTON_URL = "javascript:submitInProvisioning(document.forms['body'],"
			+ "'recon_display','runrecon')";

	/** Label key for the run button alternate text. */
	private static final String RUN_BUTTON_ALT = "reconRunAlt";

	/** Reference for run button image. */
	private static final String RUN_BUTTON_IMAGE = "buttonrun";

	/** Label key to the string of the List of ReconUnit to Service page. */
	private static final String LIST_RECON_KEY = "listReconKey";

	/** Label key to the string for errors with List of ReconUnit to Service. */
	private static final String NO_LIST_CUE_KEY = "noReconListCue";

	/** Label key to the string of the List of ReconUnit to Service body message. */
	private static final String RECON_LIST_CUE_KEY = "reconListCue";

	/** EJB access paths. */
	private static final String RECON_JNDI = "enroleejb.ReconManagerHome";

	/** Message text for the schedule column. */
	private static final String SCHEDULE = "schedule";

	/** Start of the javascript URL that submits a target DN. */
	private static final String SUBMIT_TARGET = "javascript:submitTargetDN(document.forms['body'],";

	/** Attribute name for the input type. */
	private static final String TYPE = "Type";

	/** Error message key. */
	public static final String ERROR_MESSAGE = "errorMessage";

	/** tabselected for tab. */
	public static final String TAB_SELECTED = "tabselected";

	/** Key to the string for reconciliation units in session scope. */
	public static final String RECON_UNITS = "reconunits";

	/** Adoption policy DN form parameter */
	protected static final String ADOPTION_POLICY_DN_PARAM = "adoptionpolicydn";

	/** Adoption rule name form parameter */
	protected static final String ADOPTION_POLICY_NAME_PARAM = "adoptionpolicyname";

	/** Adoption rule script form parameter */
	protected static final String ADOPTION_POLICY_RULE_PARAM = "adoptionpolicyrule";

	/** Adoption rule label key */
	private static final String ADOPTION_RULE = "adoptionRule";

	/** Rule label key */
	private static final String RULE = "rule";

	/** clear script URL description. */
	private static final String CLEAR_URL = "javascript:clearField(\"" + ADOPTION_POLICY_RULE_PARAM + "\");";

	/** clear script alt text */
	private static final String CLEAR_ALT = "clearScriptAlt";

	/** clear button image. */
	private static final String CLEAR_IMAGE = "buttonclear";

	/** Url to submit the adoption rule (script) of a service. */
	public static final String SUBMIT_ADOPTION_RULE = "javascript:submitReconParams(document."
			+ "forms['body'],'recon_control','addAdoptionRule')";

	/** Cancel URL. */
	public static final String CANCEL_URL = "javascript:abort(document.forms['body'],'service_submenu')";

	/** Cancel alt text. */
	public static final String CANCEL_ALT = "cancelAlt";

	/** Cancel button image. */
	public static final String CANCEL_IMAGE = "buttoncancel";

	/** Reset URL. */
	public static final String RESET_URL = "javascript:resetForm()";

	/** Reset alt text. */
	public static final String RESET_ALT = "resetAlt";

	/** Reset button image. */
	public static final String RESET_IMAGE = "buttonreset";

	/** Url to submit the modified Recon Param form. */
	public static final String SUBMIT_URL = "javascript:submitReconParams(document."
			+ "forms['body'],'recon_control','modifyRecon')";

	/** Alternate text for the submit button. */
	public static final String SUBMIT_ALT = "submitAlt";

	/** filename for the submit button image. */
	public static final String SUBMIT_IMAGE = "buttonsubmit";

	// **** Constants for the screen ****/

	/** Key to the bundle message for Recon unit. */

	public static final String LIST_RECON_UNIT = "listReconUnit";

	/** Key to the bundle message for Recon parameter form. */
	public static final String MODIFY_RECON_PARMS = "modifyReconParms";

	/** Key to the bundle message for Adoption Rule form. */
	public static final String MODIFY_ADOPTION_RULE = "modifyAdoptionRule";

	/** label for policy check */
	private static final String CHECK_POLICY = "checkPolicy";

	/** Key to the bundle message for the Recon list screen. */
	private static final String RECONCILIATION_LIST = "reconciliationList";

	/** Key to the bundle message for the Reconciliation parameters screen */
	private static final String RECONCILIATION_PARAMETERS = "reconciliationParameters";

	/** Session attribute that contains the service type. */
	private static final String SERVICE_TYPE = "service_type";

	/** Reference to the current selected Recon unit. */
	public static final String CURRENT_RECON_UNIT = "currentReconUnit";

	/** The recon unit which has been modified. */
	public static final String MODIFIED_RECON = "modifiedrecon";

	public static final String AUTH_ERROR_KEY = "com.ibm.itim.webclient.recon.AUTHORIZATION_FAILED";

	/** Name of the checkbox input that carries a recon unit. */
	protected static final String RECON_DN = "recon_dn";

	private String action;

	private HttpServletResponse response;

	private HttpSession session;

	/**
	 * Entry point for a servlet. Renders the reconciliation list, parameters
	 * or adoption rule tab selected in the request.
	 * 
	 * @param req
	 *            - the HTTP servlet request.
	 * @param res
	 *            - the HTTP servlet response.
	 */
	public synchronized void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// The UTF-8 content type is set before anything else so that it applies to the whole
		// response, including error forwards.
		setUTF8ContentType(res);
		try {
			// The response and session are kept in instance fields for redirectError, RenderTabs
			// and getAdoptionPolicy to use. Those methods therefore depend on this method having
			// run first in the same request.
			response = res;
			// getSession(false) returns null when there is no session. The screen builders then
			// dereference it without checking.
			session = req.getSession(false);
			setAbortURL(req, "service_submenu");

			action = req.getParameter("operation");
			if (action == null) {
				action = "";
			}

			Hashtable params = new Hashtable();

			String strTab = req.getParameter(TAB_SELECTED);

			// A missing or blank tab parameter shows the recon list.
			if (strTab == null || strTab.trim().length() == 0) {
				strTab = "reconList";
			}

			String reconXML = null;
			if (strTab.equalsIgnoreCase("reconList")) {
				reconXML = createReconListScreen(req, null);
			} else if (strTab.equalsIgnoreCase("reconParams")) {
				reconXML = createReconParamsScreen(req);
			} else {
				reconXML = createAdoptionRuleScreen(req);
			}
			toHtml(reconXML, params, req, res);
		} catch (ServletException e) {
			redirectError(e.getMessage(), req);
		} catch (Exception e) {
			redirectError(e.getMessage(), req);
		}

	} // end service

	/**
	 * Generates an XML document which lists the current recon units for a
	 * Service.
	 * 
	 * @param req
	 *            - an HTTPServletRequest
	 * 
	 * @param errorMsg
	 *            - an error message if there was an error.
	 * @return <code>String</code> containing the XML document.
	 * @exception ServletException
	 *                - thrown if there's an error.
	 */
	@SuppressWarnings("unchecked")
	private String createReconListScreen(HttpServletRequest req, String errorMsg) throws ServletException {
		I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
		I18NMessage messages = new I18NMessage(getLocale(req), "Messages");

		StringBuffer sb = new StringBuffer("");

		Tag page = new Tag("page");
		sb.append(page.open());

		Tag head = new Tag("head");
		sb.append(head.open());

		// Set the path to navigate back
		String context = UIContext.getUIContext(req); // provisioning or service
		// management

		HttpSession session = req.getSession(false);
		// Take the unit name from the request, else from the session, and keep
		// it in the session.
		String unitName = req.getParameter("name");
		// The request value takes priority over the session. Empty strings count as absent in both
		// places.
		if ((unitName == null) || (unitName.equalsIgnoreCase(""))) {
			unitName = (String) session.getAttribute("name");
		}
		if ((unitName != null) && (!unitName.equalsIgnoreCase(""))) {
			session.setAttribute("name", unitName);
		}

		String serviceLabel = (String) session.getAttribute("service_session_name");

		// Falls back to a fixed English label when the session has no service name. The other two
		// screens pass the raw value instead.
		if ((serviceLabel == null) || (serviceLabel.equalsIgnoreCase(""))) {
			serviceLabel = "Un-named Service";
		}
		String pathText = "";
		if (context.equalsIgnoreCase("provisioning")) {
			pathText = Path.getPath(labels, UIContext.getPathBase(req), unitName, serviceLabel);
		} else {
			pathText = Path.getPath(labels, UIContext.getPathBase(req), serviceLabel);
		}

		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());

		// Only this screen unescapes %20 in the path. The parameter and adoption rule screens use
		// pathText as it is.
		Tag path = new Tag("path", unescapePercent20(pathText));
		sb.append(path.toString());

		String listReconLabel = labels.getMessage(LIST_RECON_KEY);
		Tag pathFinal = new Tag("finalPath", listReconLabel);
		sb.append(pathFinal.toString());

		sb.append(pathInfo.close());
		sb.append(head.close());

		// start body
		Tag body = new Tag("body");
		sb.append(body.open());

		// start Tabs
		Tag tabs = new Tag("tabSystem");
		sb.append(tabs.open());
		RenderTabs("reconList", sb, labels);

		// start list
		if (errorMsg != null) {
			Tag cue = new Tag("cue", errorMsg);
			sb.append(cue.toString());

			// start list
			Tag list = new Tag("list");
			sb.append(list.open());

			// I need this empty header to have the table rendered
			Tag header = new Tag("listHeader");
			sb.append(header.open());
			// end header
			sb.append(header.close());

			// end of list
			sb.append(list.close());

		} else {
			// change text
			Tag cue = new Tag("cue", labels.getMessage(RECON_LIST_CUE_KEY));
			String srvDN = (String) session.getAttribute("service_session_dn");
			Collection rulist = getReconUnits(req, srvDN);
			// Keep the list in the session
			if (rulist != null) {
				session.setAttribute(RECON_UNITS, rulist);
			}

			// An empty or null list replaces the cue with the "no units" message from the Messages
			// bundle.
			if ((rulist == null) || (rulist.isEmpty())) {
				cue = new Tag("cue", messages.getMessage(NO_LIST_CUE_KEY));
			}

			sb.append(cue.toString());

			sb.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(), req,
					"PROVISIONING_SERVICES_MODIFY_SUBMENU_RECONCILIATION_LIST"));

			// start form
			Tag form = new Tag("form");
			form.addAttribute("submitButton", "false");
			sb.append(form.open());

			// start list
			Tag list = new Tag("list");
			list.addAttribute("dataCols", COLUMNS);
			sb.append(list.open());

			// start Header
			Tag header = new Tag("listHeader");
			sb.append(header.open());

			// Insert appropriate button
			String addAlt = labels.getMessage(ADD_RECON_ALT);

			String deleteAlt = labels.getMessage(DELETE_RECON_ALT);
			String runAlt = labels.getMessage(RUN_BUTTON_ALT);
			Button addButton = new Button(ADD_BUTTON_URL, addAlt, ADD_BUTTON_IMAGE);
			sb.append(addButton.toString());
			// Delete and Run are only offered when the service has at least one recon unit. Add is
			// always shown.
			if (!(rulist == null || rulist.isEmpty())) {
				Button deleteButton = new Button(DELETE_BUTTON_URL, deleteAlt, DELETE_BUTTON_IMAGE);
				sb.append(deleteButton.toString());
				Button runButton = new Button(RUN_BUTTON_URL, runAlt, RUN_BUTTON_IMAGE);
				sb.append(runButton.toString());
			}

			// build header for first column, it is the empty column for
			// checkbox
			Tag colHeader1 = new Tag(COL_HEADER);
			sb.append(colHeader1.open(true));

			// build header for second column
			Tag colHeader2 = new Tag(COL_HEADER);
			sb.append(colHeader2.open());
			String sch = labels.getMessage(SCHEDULE);
			sb.append(sch + colHeader2.close());

			sb.append(header.close());
			// end header

			// start body
			Tag listBody = new Tag("listBody");
			sb.append(listBody.open());

			// Add a hidden message if error message is needed.
			String errorMessage = req.getParameter(ERROR_MESSAGE);

			// A one-character message is ignored. At least two characters are needed before the
			// hidden message field is written.
			if (errorMessage != null && !errorMessage.equals("") && errorMessage.length() > 1) {
				Input hiddenField = new Input("hidden", "message", errorMessage);
				sb.append(hiddenField.toString());
			}
			// Add a hidden parameter for the tab targeted
			Input tabHiddenField = new Input("hidden", TAB_SELECTED, null);
			sb.append(tabHiddenField.toString());

			if (rulist != null && !rulist.isEmpty()) {
				Iterator it = rulist.iterator();
				// Hashtable for each list item (recon unit)
				// key=ReconciliationUnit.toString() value=String (as shown
				// in list)
				Hashtable ht = new Hashtable(rulist.size());
				// sort on time. We do it by putting the recon units into
				// a key sorted map where the key is the time of the recon unit
				// as a long (numeric).
				// The long value is the number of seconds since January 1,
				// 1970, 00:00:00 GMT
				Map sorter = new TreeMap();

				Calendar calObj = Calendar.getInstance();
				int secondsCounter = 1;

				// Each unit starts at second 1 of the current time, with only its set month, day,
				// hour and minute fields copied in. Fields that are 0 or -1 keep the current
				// value, so an hourly unit sorts by the present date and hour.
				while (it.hasNext()) {
					// keys must be unique, so colliding times are moved to
					// the next free second
					ReconciliationUnit rUnit = (ReconciliationUnit) it.next();

					// Only positive values are applied. 0 (not set) and -1 (every period) leave
					// the current calendar field as it is.
					if (rUnit.getMonth() > 0) {
						// ReconciliationUnit months are 1-based and Calendar.MONTH is 0-based. For
						// example, a unit month of 3 (March) is set as 2.
						calObj.set(Calendar.MONTH, rUnit.getMonth() - 1); // make sure we are 0-based
					}

					if (rUnit.getDayOfMonth() > 0) {
						calObj.set(Calendar.DAY_OF_MONTH, rUnit.getDayOfMonth());
					}

					if (rUnit.getHour() > 0) {
						calObj.set(Calendar.HOUR_OF_DAY, rUnit.getHour());
					}

					if (rUnit.getMinute() > 0) {
						calObj.set(Calendar.MINUTE, rUnit.getMinute());
					}
					calObj.set(Calendar.SECOND, secondsCounter);

					// Milliseconds are divided down to whole seconds. For example, 1700000001234
					// ms gives a key of 1700000001.
					Long lTimeInSecObj = new Long(calObj.getTime().getTime() / 1000);

					// The TreeMap is keyed by epoch seconds, so two units with the same schedule
					// would share a key. put returns the unit it displaced, and that unit is then
					// moved to the next second.
					ReconciliationUnit overLayedObj = (ReconciliationUnit) sorter.put(lTimeInSecObj, rUnit);

					// will exit if all 60 elements are filled, which isn't
					// likely to
					// happen
					while (overLayedObj != null && secondsCounter <= 59) {
						secondsCounter++;
						calObj.set(Calendar.SECOND, secondsCounter);
						// recompute
						lTimeInSecObj = new Long(calObj.getTime().getTime() / 1000);

						overLayedObj = (ReconciliationUnit) sorter.put(lTimeInSecObj, overLayedObj);
					}

					// The counter is reset for each unit, so every unit starts probing again from
					// second 1.
					secondsCounter = 1;

					// end while
				}

				// at this point we have a sorted Map where the object is the
				// recon unit
				// and the key is the long value
				Set ruObjecs = sorter.keySet();
				Iterator iterator = ruObjecs.iterator();
				while (iterator.hasNext()) {
					Object timeKey = iterator.next(); // remember that the
					// object is the
					// long
					ReconciliationUnit ru = (ReconciliationUnit) sorter.get(timeKey);
					// row
					Tag row = new Tag("row");
					sb.append(row.open());

					// column 1
					Tag action = new Tag("action");
					sb.append(action.open());
					Tag input = new Tag("input");
					input.addAttribute(TYPE, "checkbox");
					input.addAttribute("name", RECON_DN);
					// The checkbox value and the link target both come from ru.toString(). The
					// same string is the key in the session map stored under LIST_RECON_UNIT, so
					// these must stay in step.
					input.addAttribute("value", ru.toString());
					sb.append(input.open(true));

					sb.append(action.close());
					// column 2
					Tag column1 = new Tag("data");
					sb.append(column1.open());

					// display the time according to the calendar of the client
					// user
					ReconciliationUnit clientReconUnit = ReconDisplayServlet.convertToClientDateReconUnit(ru, req);

					String i18NReconUnit = toReconUnitString(clientReconUnit, labels);

					Tag a = new Tag("a", i18NReconUnit);
					ht.put(ru.toString(), i18NReconUnit);

					String hrefString = SUBMIT_TARGET + "'recon_display','" + ru.toString() + "','"
							+ "modify" + "')";

					a.addAttribute("href", hrefString);
					sb.append(a.toString());
					sb.append(column1.close());
					sb.append(row.close());
				}
				// Maps each unit's toString() to the text shown in its row. Other pages can read
				// this from the session and show the same label.
				session.setAttribute(LIST_RECON_UNIT, ht);

				// hidden input that keeps the message available to the
				// javascript when we click on Delete or Run
				Tag checkBoxMsg = new Tag("input");
				checkBoxMsg.addAttribute("type", "hidden");
				checkBoxMsg.addAttribute("name", "checkboxMessage");
				checkBoxMsg.addAttribute("value", messages.getMessage("noCheckboxChecked"));
				// Emitted as a self-closing hidden input. The browser script reads this message
				// when Delete or Run is clicked with no checkbox checked.
				sb.append(checkBoxMsg.close());
			}

			// end body
			sb.append(listBody.close());

			// end list
			sb.append(list.close());
			// end form
			sb.append(form.close());
		}
		// end tab
		sb.append(tabs.close());
		// end body
		sb.append(body.close());
		// end page
		sb.append(page.close());

		return sb.toString();
	}

	/**
	 * Generates Reconciliation Parameters screen. This screen shows the check
	 * policy parameter of the current Service.
	 * 
	 * @param req
	 *            - an HTTPServletRequest
	 * 
	 * @return <code>String</code> containing the XML document.
	 * @exception ServletException
	 *                - thrown if there's an error.
	 */
	private String createReconParamsScreen(HttpServletRequest req) throws ServletException, IOException,
			AppProcessingException {

		I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
		String label = "";

		StringBuffer sb = new StringBuffer("");

		Tag page = new Tag("page");
		sb.append(page.open());

		Tag head = new Tag("head");
		sb.append(head.open());

		String context = UIContext.getUIContext(req);

		HttpSession session = req.getSession(false);
		// Take the unit name from the request, else from the session, and keep
		// it in the session.
		String unitName = req.getParameter("name");

		if ((unitName == null) || (unitName.equalsIgnoreCase(""))) {
			unitName = (String) session.getAttribute("name");
		}

		if ((unitName != null) && (!unitName.equalsIgnoreCase(""))) {
			session.setAttribute("name", unitName);
		}

		String serviceLabel = (String) session.getAttribute("service_session_name");
		String pathText = "";
		if (context.equalsIgnoreCase("provisioning")) {
			pathText = Path.getPath(labels, UIContext.getPathBase(req), unitName, serviceLabel);
		} else {
			pathText = Path.getPath(labels, UIContext.getPathBase(req), serviceLabel);
		}

		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());

		Tag path = new Tag("path", pathText);
		sb.append(path.toString());

		String listReconLabel = labels.getMessage(LIST_RECON_KEY);
		Tag pathFinal = new Tag("finalPath", listReconLabel);
		sb.append(pathFinal.toString());

		sb.append(pathInfo.close());
		sb.append(head.close());

		// Body
		Tag body = new Tag("body");
		sb.append(body.open());

		// Tabs
		Tag tabs = new Tag("tabSystem");
		sb.append(tabs.open());
		RenderTabs("reconParams", sb, labels);

		// cue
		String modifyReconParmsLabel = labels.getMessage(MODIFY_RECON_PARMS);
		Tag cue = new Tag("cue", modifyReconParmsLabel);

		String srvDN = (String) session.getAttribute("service_session_dn");
		sb.append(cue.toString());

		sb.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(), req,
				"PROVISIONING_SERVICES_MODIFY_SUBMENU_RECONCILIATION_PARAM"));

		// form
		Tag form = new Tag("form");
		form.addAttribute("submitButton", "false");
		sb.append(form.open());

		// Add the error message passed in as a request parameter.
		String errorMessage = req.getParameter(ERROR_MESSAGE);
		if (errorMessage != null && !errorMessage.equals("") && errorMessage.length() > 1) {
			Input hiddenField = new Input("hidden", "message", errorMessage);
			sb.append(hiddenField.toString());
		}

		// Insert appropriate buttons for this form
		String submitAltText = labels.getMessage(SUBMIT_ALT);
		Button submitButton = new Button(SUBMIT_URL, submitAltText, SUBMIT_IMAGE);
		sb.append(submitButton.toString());

		String resetAltText = labels.getMessage(RESET_ALT);
		Button resetButton = new Button(RESET_URL, resetAltText, RESET_IMAGE);
		sb.append(resetButton.toString());

		String cancelAltText = labels.getMessage(CANCEL_ALT);
		Button cancelButton = new Button(CANCEL_URL, cancelAltText, CANCEL_IMAGE);
		sb.append(cancelButton.toString());

		// Add a hidden parameter for the tab targeted
		Input tabHiddenField = new Input("hidden", TAB_SELECTED, null);
		sb.append(tabHiddenField.toString());

		Service serviceInfo = getServiceReconParams(srvDN);

		Tag formElement = new Tag("formElement");

		Tag input = new Tag("input");
		label = labels.getMessage(CHECK_POLICY);
		formElement.addAttribute("label", label);

		sb.append(formElement.open());
		input.addAttribute("type", "checkbox");
		input.addAttribute("name", "cp");
		// serviceInfo is used without a null check. A null result from getService would fail here.
		boolean chkPolicy = serviceInfo.isCheckingPolicy();
		if (chkPolicy) {
			input.addAttribute("checked", "true");
		}

		sb.append(input.open(true));
		sb.append(formElement.close());

		// end form
		sb.append(form.close());

		// end body
		sb.append(tabs.close());
		sb.append(body.close());

		// end page
		sb.append(page.close());

		// return xml
		return sb.toString();
	}

	/**
	 * Generates Adoption Rule screen. This screen shows the Adoption Rule of a
	 * Service.
	 * 
	 * @param req
	 *            - an HttpServletRequest
	 * @return <code>String</code> containing the XML document.
	 * @exception AppProcessingException
	 * 
	 */
	private String createAdoptionRuleScreen(HttpServletRequest req) throws AppProcessingException {
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		I18NMessage labels = new I18NMessage(getLocale(req), "Labels");

		String label = "";

		StringBuffer sb = new StringBuffer("");

		Tag page = new Tag("page");
		sb.append(page.open());

		Tag head = new Tag("head");
		sb.append(head.open());

		String context = UIContext.getUIContext(req);

		HttpSession session = req.getSession(false);
		// Take the unit name from the request, else from the session, and keep
		// it in the session.
		String unitName = req.getParameter("name");

		if ((unitName == null) || (unitName.equalsIgnoreCase(""))) {
			unitName = (String) session.getAttribute("name");
		}

		if ((unitName != null) && (!unitName.equalsIgnoreCase(""))) {
			session.setAttribute("name", unitName);
		}

		String serviceLabel = (String) session.getAttribute("service_session_name");
		String pathText = "";
		if (context.equalsIgnoreCase("provisioning")) {
			pathText = Path.getPath(labels, UIContext.getPathBase(req), unitName, serviceLabel);
		} else {
			pathText = Path.getPath(labels, UIContext.getPathBase(req), serviceLabel);
		}

		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());

		Tag path = new Tag("path", pathText);
		sb.append(path.toString());

		String listReconLabel = labels.getMessage(LIST_RECON_KEY);
		Tag pathFinal = new Tag("finalPath", listReconLabel);
		sb.append(pathFinal.toString());

		sb.append(pathInfo.close());
		sb.append(head.close());

		// Body
		Tag body = new Tag("body");
		sb.append(body.open());

		// Tabs
		Tag tabs = new Tag("tabSystem");
		sb.append(tabs.open());
		RenderTabs(ADOPTION_RULE, sb, labels);

		// cue
		String modifyReconParmsLabel = labels.getMessage(MODIFY_ADOPTION_RULE);
		Tag cue = new Tag("cue", modifyReconParmsLabel);
		String srvDN = (String) session.getAttribute("service_session_dn");
		sb.append(cue.toString());

		sb.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(), req,
				"PROVISIONING_SERVICES_MODIFY_SUBMENU_ADOPTIONRULE"));

		// form
		Tag form = new Tag("form");
		form.addAttribute("submitButton", "false");
		sb.append(form.open());

		// Add the error message passed in as a request parameter.
		String errorMessage = req.getParameter(ERROR_MESSAGE);
		if (errorMessage != null && !errorMessage.equals("") && errorMessage.length() > 1) {
			Input hiddenField = new Input("hidden", "message", errorMessage);
			sb.append(hiddenField.toString());
		}

		// Insert appropriate buttons for this form
		String submitAltText = labels.getMessage(SUBMIT_ALT);
		Button submitButton = new Button(SUBMIT_ADOPTION_RULE, submitAltText, SUBMIT_IMAGE);
		sb.append(submitButton.toString());

		String clearAltText = labels.getMessage(CLEAR_ALT);
		Button clearButton = new Button(CLEAR_URL, clearAltText, CLEAR_IMAGE);
		sb.append(clearButton.toString());

		String resetAltText = labels.getMessage(RESET_ALT);
		Button resetButton = new Button(RESET_URL, resetAltText, RESET_IMAGE);
		sb.append(resetButton.toString());

		String cancelAltText = labels.getMessage(CANCEL_ALT);
		Button cancelButton = new Button(CANCEL_URL, cancelAltText, CANCEL_IMAGE);
		sb.append(cancelButton.toString());

		// Add a hidden parameter for the tab targeted
		Input tabHiddenField = new Input("hidden", TAB_SELECTED, null);
		sb.append(tabHiddenField.toString());

		Tag formElement = new Tag("formElement");
		label = labels.getMessage(RULE);
		formElement.addAttribute("label", label);

		sb.append(formElement.open());

		AdoptionPolicy adoptionPolicy = getAdoptionPolicy(req, userAuthInfo, srvDN);

		String adoptionRule = "";
		// Without an adoption policy, no hidden DN or name fields are written and the textarea is
		// empty.
		if (adoptionPolicy != null) {

			Input hiddenField = new Input("hidden", ADOPTION_POLICY_DN_PARAM, adoptionPolicy.getDistinguishedName()
					.toString());
			sb.append(hiddenField.toString());
			hiddenField = new Input("hidden", ADOPTION_POLICY_NAME_PARAM, adoptionPolicy.getName());
			sb.append(hiddenField.toString());

			adoptionRule = adoptionPolicy.getRule();
		}

		// script area
		Tag textArea = new Tag("textarea", TextUtility.escapeSpecialCharacters(adoptionRule));
		textArea.addAttribute("name", ADOPTION_POLICY_RULE_PARAM);
		textArea.addAttribute("rows", "18");
		textArea.addAttribute("cols", "50");
		sb.append(textArea.toString());

		sb.append(formElement.close());

		// end form
		sb.append(form.close());

		// end body
		sb.append(tabs.close());
		sb.append(body.close());

		// end page
		sb.append(page.close());

		// return xml
		return sb.toString();
	}

	/**
	 * get the adoption policy for a service.
	 * 
	 * @param req
	 *            - the request.
	 * @param userAuthInfo
	 *            - the UserAuthInfo for the requester.
	 * @param serviceDN
	 *            - service DN.
	 * @return the adoption policy of this service
	 */
	private AdoptionPolicy getAdoptionPolicy(HttpServletRequest req, UserAuthInfo userAuthInfo, String serviceDN)
			throws AppProcessingException {

		final String thisMethod = "getAdoptionPolicy";
		Subject subject = (Subject) session.getAttribute("subject");

		// The logical context starts at the tenant DN of the user. Organization and business unit
		// DNs are appended after it, in that order, when present.
		CompoundDN logicalContext = new CompoundDN(new DistinguishedName(userAuthInfo.getTenantDN()));
		String orgDN = null;
		String buDN = null;

		try {
			orgDN = NavigationHelper.getSelectedOrganization(req);
			buDN = NavigationHelper.getSelectedBusinessUnit(req);
		} catch (NavigationException ne) {
			// ignore, fall back to the Org DN of the user auth info
		}

		// The null check on userAuthInfo comes after getTenantDN was already called on it above.
		if (orgDN == null && userAuthInfo != null) {
			orgDN = userAuthInfo.getOrgDN();
		}

		if (orgDN != null) {
			logicalContext.append(new DistinguishedName(orgDN));
		}

		if (buDN != null) {
			logicalContext.append(new DistinguishedName(buDN));
		}

		ServiceManager serviceManager = null;
		try {
			ServiceManagerHome home;

			home = (ServiceManagerHome) EJBFactory.getHome("enroleejb.ServiceManagerHome", ServiceManagerHome.class);
			serviceManager = home.create();

			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			// The EJB is removed in the finally block even after this return.
			return serviceManager.getAdoptionRule(signedToken, logicalContext, new DistinguishedName(serviceDN));

		} catch (NamingException ne) {
			StandardExceptionParameters sep = new StandardExceptionParameters(ne);
			messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
			throw new AppProcessingException(ne.getMessage());
		} catch (Exception cre) {
			StandardExceptionParameters sep = new StandardExceptionParameters(cre);
			messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
			throw new AppProcessingException(cre.getMessage());
		} finally {
			// Failures while removing the session bean are ignored so that they cannot replace the
			// result or the original exception.
			try {
				if (serviceManager != null) {
					serviceManager.remove();
				}
			} catch (Exception e) {
				// ignore error
			}
		}

	}

	/**
	 * return the attributes for the recon
	 * 
	 * @param serviceDN
	 *            - service DN.
	 * @return the service object which stores the checking policy flag
	 * @exception ServletException
	 */
	private Service getServiceReconParams(String serviceDN) throws ServletException, IOException,
			AppProcessingException, RemoteException {

		final String thisMethod = "getServiceReconParams";

		ServiceManager mgr = null;

		try {
			ServiceManagerHome home;

			home = (ServiceManagerHome) EJBFactory.getHome(
					"enroleejb.ServiceManagerHome",
					ServiceManagerHome.class);
			mgr = home.create();

			Subject subject = (Subject) session.getAttribute("subject");

			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			Service service = mgr.getService(signedToken, serviceDN);

			return service;
		} catch (ApplicationException e) {
			messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			throw new ServletException(e.getMessage());
		} catch (CreateException e) {
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
			throw new ServletException(e.getMessage());
		} catch (NamingException e) {
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
			throw new ServletException(e.getMessage());
		} finally {
			try {
				if (mgr != null) {
					mgr.remove();
				}
			} catch (RemoveException ne) {
				// ignore error
			}
		}
	}

	/**
	 * get all recon units of the service.
	 * 
	 * @param req
	 *            - an HttpServletRequest whose session holds the subject.
	 * @param serviceDN
	 *            - service DN of which the recons are queried.
	 * @return all recon units of the service.
	 * @exception ServletException
	 */
	private Collection getReconUnits(HttpServletRequest req, String serviceDN) throws ServletException {
		final String thisMethod = "getReconUnits";
		Collection retval = null;

		try {
			ReconManagerHome home;

			home = (ReconManagerHome) EJBFactory.getHome(
					RECON_JNDI,
					ReconManagerHome.class);

			// This ReconManager instance is never removed, unlike the ServiceManager instances in
			// the other lookups.
			ReconManager rm = home.create();

			HttpSession session = req.getSession(false);
			Subject subject = (Subject) session.getAttribute("subject");

			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			retval = rm.getReconUnits(signedToken, serviceDN);
			return retval;
		} catch (ApplicationException e) {
			messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			throw new ServletException(e.getMessage());
		} catch (RemoteException e) {
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
			throw new ServletException(e.getMessage());
		} catch (CreateException e) {
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
			throw new ServletException(e.getMessage());
		} catch (NamingException e) {
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
			throw new ServletException(e.getMessage());
		}
	}

	/**
	 * render the tab for reconcialiation's list, parameters and adoption rule.
	 * 
	 * @param strTab
	 *            which tab is selected?
	 * @param xml
	 *            the buffer which holds the tab XML.
	 * @param msg
	 *            =I18N text which is used to present the tab name.
	 */
	private void RenderTabs(String strTab, StringBuffer xml, I18NMessage msg) {
		// A null tab defaults to reconList, matching service().
		if (strTab == null) {
			strTab = "reconList";
		}
		String label = "";

		Tag tabReconList = new Tag("tab");
		if (strTab.equals("reconList")) {
			tabReconList.addAttribute("selected", "true");
		}

		xml.append(tabReconList.open());
		label = msg.getMessage(RECONCILIATION_LIST);
		Tag imgPasswordPolicy = new Tag("title", label);

		xml.append(imgPasswordPolicy.toString());

		String reconListHref = null;
		// The selected tab gets no href, so only the other tabs can be clicked.
		if (!strTab.equals("reconList")) {
			reconListHref = "javascript:switchToSelectedTabs('recon_list','reconList','')";
		}

		Tag urlReconList = new Tag("url", reconListHref);
		xml.append(urlReconList.toString());

		xml.append(tabReconList.close());

		// Reads the instance session field, not a request-local session.
		String serviceType = (String) session.getAttribute(SERVICE_TYPE);
		boolean isDSML = false;

		// DSML services show only the reconciliation list tab. The parameters and adoption rule
		// tabs are left out.
		if (serviceType != null) {
			if (serviceType.equals(Service.SERVICE_DSML_PROFILE_NAME)) {
				isDSML = true;
			} else if (serviceType.equals("DSML2Service")) {
				isDSML = true;
			}
		}

		if (!isDSML) {
			Tag tabReconParams = new Tag("tab");
			if (strTab.equals("reconParams")) {
				tabReconParams.addAttribute("selected", "true");
			}
			xml.append(tabReconParams.open());

			label = msg.getMessage(RECONCILIATION_PARAMETERS);
			Tag imgReconParams = new Tag("title", label);

			xml.append(imgReconParams.toString());

			String reconParamsHref = null;
			if (!strTab.equals("reconParams")) {
				reconParamsHref = "javascript:switchToSelectedTabs('recon_list','reconParams','')";
			}

			Tag urlReconParams = new Tag("url", reconParamsHref);
			xml.append(urlReconParams.toString());

			xml.append(tabReconParams.close());

			Tag tabAdoptionRule = new Tag("tab");
			// ADOPTION_RULE is both the tab identifier and its label key. The href passes the same
			// literal, "adoptionRule".
			if (strTab.equals(ADOPTION_RULE)) {
				tabAdoptionRule.addAttribute("selected", "true");
			}
			xml.append(tabAdoptionRule.open());

			label = msg.getMessage(ADOPTION_RULE);
			Tag imgAdoptionRule = new Tag("title", label);

			xml.append(imgAdoptionRule.toString());

			String adoptionRuleHref = null;
			if (!strTab.equals(ADOPTION_RULE)) {
				adoptionRuleHref = "javascript:switchToSelectedTabs('recon_list','adoptionRule','')";
			}

			Tag urlAdoptionRule = new Tag("url", adoptionRuleHref);
			xml.append(urlAdoptionRule.toString());

			xml.append(tabAdoptionRule.close());
		}
	}

	/**
	 * If there is an error then the user is redirected to the Service Submenu
	 * which will generate an error screen.
	 * 
	 * @param errorMsg
	 *            - String containing the error message which is an attribute of
	 *            the request.
	 * @param req
	 *            - the HttpServletRequest.
	 * @exception IOException
	 * @exception ServletException
	 */
	private void redirectError(String errorMsg, HttpServletRequest req) throws IOException, ServletException {

		req.setAttribute("message", errorMsg);
		RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/service_submenu");

		// Forwards instead of redirecting, so the message attribute set on the request reaches the
		// submenu. It uses the response stored by service().
		dispatcher.forward(req, response);
	}

	/**
	 * convert the ReconUnit to a reconString which could be presented in a
	 * user's friendly manner.
	 * 
	 * @param ru
	 *            - ReconUnit to be queried.
	 * @param labels
	 *            - I18N labels.
	 * @return I18N- ed string
	 */
	private String toReconUnitString(ReconciliationUnit ru, I18NMessage labels) {
		final String DAY = "DAY"; // day of week prefix
		final String LABEL_DAY_OF_MONTH = "dayOfMonth"; // Day
		final String LABEL_DAILY = "daily"; // daily label
		final String LABEL_MONTH = "month"; // Month
		final String LABEL_MONTHLY = "monthly"; // Monthly
		final String LABEL_DAY_OF_WEEK = "dayOfWeek"; // Day of week
		final String LABEL_HOUR = "hour"; // Tag used for Hour
		final String LABEL_HOURLY = "hourly"; // Hourly
		final String LABEL_MINUTE = "minute"; // Minute

		StringBuffer sb = new StringBuffer();

		String reconMmonth = "";
		String reconDday = "";
		String reconHour = "";
		String reconMin = "";

		// -1 means every period, 0 means not set
		switch (ru.getMonth()) {
		case -1:

			reconMmonth = labels.getMessage(LABEL_MONTHLY) + " - ";
			break;
		case 0:
			// nothing necessary
			break;
		default:
			reconMmonth = labels.getMessage(LABEL_MONTH) + ": " + ru.getMonth() + " - ";
			break;
		}

		switch (ru.getDayOfMonth()) {
		case -1:
			reconDday = labels.getMessage(LABEL_DAILY) + " - ";
			break;
		case 0:
			// The day of week is shown only when no day of month is set. The label key is "DAY"
			// plus the number, for example "DAY3". Its separator is a space, not " - ".
			if (ru.getDayOfWeek() > 0) {
				int dayOfWeek = ru.getDayOfWeek();

				String si = String.valueOf(dayOfWeek);
				String value = labels.getMessage(DAY + si) + " ";
				reconDday = labels.getMessage(LABEL_DAY_OF_WEEK) + ": " + value;
			}
			break;
		default:
			reconDday = labels.getMessage(LABEL_DAY_OF_MONTH) + ": " + ru.getDayOfMonth() + " - ";
			break;
		}

		switch (ru.getHour()) {
		case -1:
			reconHour = labels.getMessage(LABEL_HOURLY) + " - ";
			// Hourly
			break;
		case 0:
			break;
		default:
			reconHour = labels.getMessage(LABEL_HOUR) + ": " + ru.getHour() + " - ";
			break;
		}

		// Only a positive minute is shown, so -1 and 0 both produce no minute part.
		if (ru.getMinute() > 0) {
			reconMin = labels.getMessage(LABEL_MINUTE) + ": " + ru.getMinute();
		}

		// Only ddmmyy puts the day before the month. yymmdd, mmddyy and any other format all use
		// month, day, hour, minute.
		String dateFormat = labels.getMessage("dateFormat");
		if (dateFormat.equalsIgnoreCase("yymmdd")) {

			sb.append(reconMmonth);
			sb.append(reconDday);
			sb.append(reconHour);
			sb.append(reconMin);
		} else if (dateFormat.equalsIgnoreCase("ddmmyy")) {

			sb.append(reconDday);

			sb.append(reconMmonth);

			sb.append(reconHour);
			sb.append(reconMin);

		} else if (dateFormat.equalsIgnoreCase("mmddyy")) {

			sb.append(reconMmonth);
			sb.append(reconDday);
			sb.append(reconHour);
			sb.append(reconMin);

		} else {

			sb.append(reconMmonth);
			sb.append(reconDday);
			sb.append(reconHour);
			sb.append(reconMin);

		}

		return sb.toString();
	}
} // End of ReconListServlet
