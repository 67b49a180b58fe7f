package com.ibm.itim.webclient.formviewer;

import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.apps.provisioning.AccountManager;
import com.ibm.itim.apps.provisioning.ServiceMO;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Checkbox;
import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.formModel.ValidationSummary;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.text.Editor;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;
import com.ibm.itim.webclient.search.SearchConstants;
import com.ibm.itim.webclient.util.FormData;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.StyleSheetLocator;
import com.ibm.itim.webclient.util.UserAuthHelper;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.RESyntax;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Utility servlet that serves as the Controller of the MVC flow that renders, edits and
 * stores the RACF connectGroup attribute. The View portion of the flow renderes the data into
 * a possibly custom HTML page.
 *
 */
public class RacfConnectGroupServlet extends HttpServlet implements SearchConstants {

	// --- XSLT file/param names ----
	// ------------------------------
	public Transformer xsltProcessor = null;
	/**
	 * Stylesheet name handed to StyleSheetLocator in getXSLTProcessor; the resulting URI is
	 * resolved as a servlet-context resource.
	 */
	public static final String SUBFORM_XSL = "subform.xsl";

	/**
	 * Request parameter holding the prefixed name of the attribute being edited; callers strip the
	 * prefix with FieldName.unPrefix before using it as a permission key or attribute name, and
	 * createHiddenFields echoes it so each post carries it again.
	 */
	public static final String FIELDNAME = "fieldname";
	/**
	 * DN of the account that lookupAccount reads directly when the operation is "modify" and no
	 * session value was found.
	 */
	public static final String TARGET_DN = "target_dn";

	// ------ Request Types ---------------------------------
	// ------------------------------------------------------
	public static final String REQUEST_TYPE = "requestType";
	public static final String INDEXED_GROUPS = "indexedGroups";

	// --- XML Tag names for connectGroup attributes ----

	public static final String CONNECT_GROUP = "CONNECT_GROUP";

	// ----- Read-Only Attributes for connectGroup XML -----------------------------------------------------------------------------------
	private static final String CONNECT_DATE = "DATE";
	/**
	 * Free-text owner; ownerFieldIsValid limits it to letters, digits and @ # $, and the editable
	 * input caps it at 8 characters.
	 */
	private static final String CONNECT_OWNER = "OWNER";

	/**
	 * LAST_TIME is never shown; it only travels in a hidden field so it is resubmitted and kept
	 * when the map is rebuilt from the form.
	 */
	private static final String CONNECT_LAST_TIME = "LAST_TIME";
	/**
	 * LAST_DATE and DATE are shown read-only with READ_ONLY_DATE_FORMAT and also echoed raw in
	 * hidden fields.
	 */
	private static final String CONNECT_LAST_DATE = "LAST_DATE";
	/**
	 * Logon count is shown as a plain label and echoed in a hidden field; it is never parsed as a
	 * number.
	 */
	private static final String CONNECT_LOGON_COUNT = "LOGON_COUNT";
	// -----------------------------------------------------------------------------------------------------------------------------------

	// ------ Read-Write Attributes for connectGroup XML----------------------------------------------------------------------------------
	private static final String CONNECT_ADSP = "ADSP";
	/**
	 * These flag attributes are rendered as checkboxes; createCheckBox treats only a
	 * case-insensitive "true" as checked.
	 */
	private static final String CONNECT_SPECIAL = "SPECIAL";
	private static final String CONNECT_OPERATIONS = "OPERATIONS";
	private static final String CONNECT_AUDIT = "AUDITOR";
	private static final String CONNECT_REVOKED = "REVOKED";
	private static final String CONNECT_GRPACC = "GRPACC";
	private static final String CONNECT_NOTERMUACC = "NOTERMUACC";
	/**
	 * UACC is chosen from the NONE, READ, UPDATE, ALTER and CONTROL options built by
	 * createUACCMenu.
	 */
	private static final String CONNECT_UACC = "UACC";
	/**
	 * Revoke and resume dates are edited as MM/dd/yyyy, checked by the validate* methods, and
	 * converted to YYYYMMDD0000Z by toSortedXML when the value is rebuilt.
	 */
	private static final String CONNECT_REVOKE_DATE = "REVOKE_DATE";
	private static final String CONNECT_RESUME_DATE = "RESUME_DATE";
	/**
	 * Authority is chosen from USE, CREATE, CONNECT and JOIN in createAuthorityMenu.
	 */
	private static final String CONNECT_AUTHORITY = "AUTHORITY";
	// -----------------------------------------------------------------------------------------------------------------------------------

	// ------- Utility Tags ----------------------
	private static final String CONNECT_GROUPS = "CONNECT_GROUPS";
	/**
	 * Label key for the sub-form title, looked up through getLabel.
	 */
	private static final String CONNECT_GROUP_CUE = "CONNECT_GROUP_CUE";
	private static final String CONNECT_GROUP_NAME = "CONNECT_GROUP_NAME";
	/**
	 * Element name of one group entry; its name attribute carries the group name and each child
	 * element is one sub-attribute.
	 */
	private static final String CONNECT_ENTRY = "CONNECT_ENTRY";
	private static final String CONNECT_ATTRIBUTES = "ATTRIBUTES";
	/**
	 * Label key shown as the single row when a group map is empty.
	 */
	private static final String CONNECT_GROUP_EMPTY = "CONNECT_GROUP_EMPTY";
	// -------------------------------------------

	// ------- Hard-Coded Selectable Attribute Values for *non-config.properties* ----------
	// ------------------------------------------------------------------------------------
	private static final String USE = "USE";
	/**
	 * Option values for the authority menu; the stored value is compared against them
	 * case-insensitively to mark the selected option.
	 */
	private static final String CREATE = "CREATE";
	private static final String CONNECT = "CONNECT";
	private static final String JOIN = "JOIN";
	private static final String NONE = "NONE";
	/**
	 * Option values for the UACC menu, matched case-insensitively like the authority options.
	 */
	private static final String READ = "READ";
	private static final String UPDATE = "UPDATE";
	private static final String ALTER = "ALTER";
	private static final String CONTROL = "CONTROL";
	// --------------------------------------------------------------------------------------

	// ---------- Date Validation Return Codes and Messages ---------
	// --------------------------------------------------------------
	public static final int INVALID_DATE_FORMAT = 1; // unknow invalid date format
	/**
	 * Codes stored per group by validateGroupAttributes; an internal result of 0 means the group
	 * passed and it is not recorded.
	 */
	public static final int INVALID_DATE_FIELD = 2; // date fields are corrupted/unparseable
	public static final int INVALID_DATE_RANGE = 3; // revoke date not in the future or not before resume date
	public static final int INVALID_OWNER = 4;

	/**
	 * Label keys that formatValidationMessage maps the numeric codes onto.
	 */
	public static final String DATE_FORMAT_INVALID = "invalidDateFormat";
	public static final String DATE_FIELD_INVALID = "invalidDateField";
	public static final String DATE_RANGE_INVALID = "invalidDateRange";
	public static final String VALIDATION_ERROR = "validationError";
	public static final String OWNER_SYNTAX_INVALID = "invalidOwnerSyntax";

	// --------------------------------------------------------------

	// --- Tags found in Webform Definition
	// ------------------------------------------
	private static final String OBJECT_CLASS = "objectClass";
	private static final String ICON = "icon";
	/**
	 * Suffixes appended to "property.<fieldname>." by createHiddenFields to name the hidden fields
	 * that carry the form definition between requests.
	 */
	private static final String FILTER = "filter";
	private static final String CUSTOM_SERVLET_URI = "customServletURI";
	private static final String ATTRIBUTE = "attribute";
	private static final String SEARCH_BASE = "searchbase";
	private static final String ADD = "add";

	// ----- Newly Added Attribute Selector Names
	// -------------------------------------
	public static final String NEW_SUBATTR_NAME = "newSubAttributeName";
	/**
	 * Separator inside the newSubAttributeName parameter that getAllGrpNamesToAdd splits into
	 * group names.
	 */
	private static final String DELIMITER = "~";
	// ----- Permissions keys to read from session
	// -----------------------------------------
	public static final String PERMISSIONS = "permissions";
	/**
	 * Session keys of the permission maps; getAttributePermissionsFromSession picks one depending
	 * on which value map is present in session.
	 */
	public static final String ATTRIBUTE_PERMISSIONS = "attributePermissions";
	public static final String RFI_PERMISSIONS = "rfiPermissions";

	/**
	 * Label key shown by createErrorScreen when rendering fails.
	 */
	public static final String SUBFORM_RENDERING_ERROR = "subFormRenderingError";
	/**
	 * Display pattern for the read-only connect and last-connect timestamps, passed to
	 * Editor.getFormattedDate with the request locale.
	 */
	public static final String READ_ONLY_DATE_FORMAT = "MMM dd, yyyy hh:mm a";

	/**
	 * Pattern for the editable revoke and resume inputs; it has to stay two-digit month, two-digit
	 * day, four-digit year because validateDateFormat, validateDateParts and
	 * toGeneralizedTimeSyntax slice the text at fixed offsets 0-2, 3-5 and 6-10.
	 */
	public static final String EDITABLE_DATE_FORMAT = "MM/dd/yyyy";
	/**
	 * Primary label bundle; labels2 is the fallback for keys it lacks, and labelsLocale records
	 * which locale both were loaded for so initResourceBundle can reload them on change.
	 */
	private ResourceBundle labels = null;
	private ResourceBundle labels2 = null;
	private Locale labelsLocale = null;

	/**
	 * Builds the shared transformer once per servlet instance; getXSLTProcessor returns null when
	 * the stylesheet cannot be loaded, and every render path calls setParameter and transform on
	 * this field.
	 */
	public void init() {
		// create the XSL template
		xsltProcessor = this.getXSLTProcessor();
	}

	/**
	 * Synchronized because the transformer's parameters and the label bundles are instance state;
	 * two concurrent requests would otherwise overwrite each other's onLoadScript, locale and
	 * title.
	 */
	public synchronized void service(HttpServletRequest request, HttpServletResponse response) {

		try {
			// getSession(false) does not create a session, so a null result means the popup
			// outlived its session and the timeout page is forwarded to.
			HttpSession session = request.getSession(false);
			if (session == null) {
				try {
					sendTo(request, response, "popUpSessionTimedOut.jsp");
				} catch (Exception e) {
					SystemLog.getInstance().logError(this, "Exception: ", e);
				}
			}

			// Set before any handler writes, so the XSLT output is written as UTF-8 HTML.
			response.setContentType("text/html; charset=UTF-8");

			// --- load resource bundle labels
			// -----------------------------------------------------
			initResourceBundle(request);

			StringBuffer buff = new StringBuffer();

			// -----
			// --------------------------------------------------------------------------------------------
			// assume that req type 1 is "initialize" and that refresh will
			// be handled in each req type method
			// -----------------------------------------------------------------------------------------------------
			String reqType = request.getParameter(REQUEST_TYPE);

			// ----------- forward request to corresponding callback method
			// -----------------------------------
			if (reqType != null) {
				// A non-numeric requestType makes parseInt throw NumberFormatException, which
				// lands in the outer catch and renders the error screen.
				int requestType = Integer.parseInt(reqType);

				// 1 displays, 2 adds the names in newSubAttributeName, 3 validates and saves, 4
				// deletes checked groups, 5 restores the last saved map; any other number writes
				// no body.
				switch (requestType) {
				case 1:
					// ----- initialize/refresh display
					// --------------------------------------
					displayGroups(request, response);
					break;
				case 2:
					// ----- add connection groups
					// --------------------------------------------
					addGroups(request, response, session);
					break;
				case 3:
					// ----- save attributes (done)
					// -------------------------------------------
					saveChanges(request, response);
					break;
				case 4:
					// ------- delete connection groups
					// ----------------------------------
					deleteGroups(request, response);
					break;
				case 5:
					// ---------------- cancel changes
					// -----------------------------------
					restoreLastSaved(request, response);
					break;
				default:
					break;
				}
			} else {
				// ---- default situation is to display the total list of
				// attributes
				// ---- only used when in doubt which method to call first
				displayGroups(request, response);
			}

		} catch (Exception e) {
			// Any exception escaping a handler ends here; the error model is rendered instead of a
			// partial screen.
			SystemLog.getInstance().logError(this, e.getMessage(), e);
			String errorScreen = createErrorScreen(SUBFORM_RENDERING_ERROR);
			// The transformer keeps parameters from earlier requests, so onLoadScript is cleared
			// to stop a stale done() or message script from running on the error page.
			xsltProcessor.setParameter("onLoadScript", "");
			setXSLTParameters(request);
			toHtml(errorScreen, response, xsltProcessor);
		}
	}

	// ---- Responsible for Initial Form-viewer/pop-up Display
	// ---------------------------------------------------
	public void displayGroups(HttpServletRequest request, HttpServletResponse response) {
		// Chooses between re-rendering the edited state in session and a fresh lookup of the
		// stored value; a map with zero entries counts as absent, so it also triggers a lookup.
		try {
			// --------------------- Get session context
			// -----------------------------------------
			HttpSession session = request.getSession(false);

			// ---- Look for subFormValues to decide how to handle attributes
			// -----------------
			Map m = (TreeMap) session.getAttribute("subFormValue");

			// A non-empty session map means the user is mid-edit; reading the stored value again
			// here would discard unsaved changes.
			if (m != null && m.size() > 0) {
				// ---- if there is a collection in session, just
				// refresh------------------------------------------
				refreshGroups(request, response);

			} else {
				// ---- If no values in session, do an account lookup
				// ----------------------
				String connectGroups = this.lookupAccount(request);

				// ---- Set the onLoad callback script
				// ----------------------------------
				xsltProcessor.setParameter("onLoadScript", "");

				// ---- do display page
				// ---------------------------------------------
				this.renderGroups(request, response, connectGroups);

			}
		} catch (Exception e) {
			// Failures, including a ServletException from lookupAccount, are only logged here and
			// no page is written.
			SystemLog.getInstance().logError(this, e.getMessage(), e);
		}
	}

	// ---- Restore Last Saved
	// ---------------------------------------------
	public void restoreLastSaved(HttpServletRequest request, HttpServletResponse response) {
		// Cancel path: puts the last saved snapshot back as the working map and emits a page whose
		// onLoad script runs done().
		try {
			HttpSession session = request.getSession(false);

			Map m = (TreeMap) session.getAttribute("subFormLastSavedValues");
			if (m != null) {
				// A new TreeMap is filled so later edits to the working map do not add or remove
				// keys in the saved snapshot; putAll copies references, so the inner per-group
				// maps are shared.
				TreeMap cloneMap = new TreeMap();
				cloneMap.putAll(m);
				session.setAttribute("subFormValue", cloneMap);
			} else {
				// Without a saved snapshot the working map is dropped, so the next display goes
				// back to lookupAccount for the stored value.
				session.removeAttribute("subFormValue");
			}

			// --- cancel changes and dismiss
			// ----------------------------------------------
			StringBuffer buff = new StringBuffer();
			// The model carries no grid; the page exists only to run the done() onLoad script.
			Tag subForm = new Tag("subForm");
			buff.append(subForm.close());

			xsltProcessor.setParameter("onLoadScript", "done();");
			toHtml(buff.toString(), response, xsltProcessor);

		} catch (Exception e) {
			SystemLog.getInstance().logError(this, e.getMessage(), e);
		}
	}

	// ----- Refreshes Page from session
	// ---------------------------------------------------
	public void refreshGroups(HttpServletRequest request, HttpServletResponse response) {

		// Renders whatever map is in session under "subFormValue"; add, delete and the non-empty
		// branch of displayGroups all end here after updating that map.
		Map m;
		// ----- Open session
		// ---------------------------------------------------------
		HttpSession session = request.getSession(false);

		// ----- Get full set of grp entries from session
		// ---------------------------------
		m = (TreeMap) session.getAttribute("subFormValue");

		// ----- render page with a total set of group entries
		// --------------------------
		String groupsScreen = this.createGroupsScreen(request, m);

		// ---- Set the onLoad callback script
		// ----------------------------------
		xsltProcessor.setParameter("onLoadScript", "displayWidgetMessage(document)");

		// ---- do display page
		// ---------------------------------------------
		this.setXSLTParameters(request);
		this.toHtml(groupsScreen, response, xsltProcessor);

	}

	/**
	 * Turns the XML from lookupAccount into the session map and renders it; parseConnectGroups
	 * stores the map in session as a side effect.
	 */
	public void renderGroups(HttpServletRequest request, HttpServletResponse response, String connectGroupsXML) {

		try {
			Map m = new TreeMap();

			// An empty string skips parsing and leaves an empty TreeMap, which createGroupsScreen
			// renders as the empty-list row.
			if (!connectGroupsXML.equals("")) {
				m = this.parseConnectGroups(request, connectGroupsXML);
			}

			// ---- render page from map
			// --------------------------------------------
			String groupsScreen = this.createGroupsScreen(request, m);

			// ---- do display page
			// ---------------------------------------------
			this.setXSLTParameters(request);
			this.toHtml(groupsScreen, response, xsltProcessor);

		} catch (Exception e) {
			SystemLog.getInstance().logError(this, e.getMessage(), e);
		}

	}

	// ---- Deletes slected or checked button selectables
	// ---------------------------------------
	public void deleteGroups(HttpServletRequest request, HttpServletResponse response) {

		// ---- get all changes from screen and keep them in session
		// ---------------------
		AttributeValue av = this.getConnectGrpAttrValue(request);

		// ----- Groups checked for removal
		// ---------------------------------------------------------
		String[] groupsToRemove = request.getParameterValues(CONNECT_GROUP);

		// With nothing checked the page is simply refreshed with the captured edits.
		if (groupsToRemove != null) {

			HttpSession session = request.getSession(false);
			Map groupsInSession;
			// ---- Get Map from session if it exists
			// ---------------------------------------

			groupsInSession = (TreeMap) session.getAttribute("subFormValue");

			// --- Remove Groups
			// -----------------------------------------------------
			if (groupsInSession != null) {

				// Removing a name that is not in the map is a no-op for a TreeMap.
				for (int i = 0; i < groupsToRemove.length; i++) {
					String groupName = groupsToRemove[i];
					try {
						groupsInSession.remove(groupName);
					} catch (Exception e) {
						SystemLog.getInstance().logError(this, e.getMessage(), e);
					}

				}

				try {
					// Written back even though the same map object was changed in place, which
					// makes the change visible to the session store.
					session.setAttribute("subFormValue", groupsInSession);
				} catch (Exception e) {
					SystemLog.getInstance().logError(this, e.getMessage(), e);
				}

			}
		}

		this.refreshGroups(request, response);

	}

	// ------- Add Special Connect Group (not implictly derived from
	// group-name-selector attr ) ----------------------------------------
	public void addGroups(HttpServletRequest request, HttpServletResponse response, HttpSession session) {

		// Saves the posted edits into the session map before the new names are merged; without
		// this the add would render the map as it was before the user's typing.
		this.getConnectGrpAttrValue(request);
		// ---- add groups to map in session
		// -----------------------------------------------------
		Collection grpNamesToAdd = getAllGrpNamesToAdd(request);

		// ---- Get Map from session if it exists
		// ---------------------------------------
		Map groupMap = (TreeMap) session.getAttribute("subFormValue");

		// First add on a fresh form has no working map yet.
		if (groupMap == null) {
			groupMap = new TreeMap();
		}

		// ------- Add empty entries for any group name found in
		// list----------------------------------
		Iterator it = grpNamesToAdd.iterator();
		while (it.hasNext()) {

			String newGrpName = (String) it.next();
			Object existGrp = groupMap.get(newGrpName);
			// A name that already exists keeps its current attributes; only unknown names get an
			// empty attribute map, which renders as a row with blank fields.
			if (existGrp == null) {
				groupMap.put(newGrpName, new TreeMap());
			}
		}

		// --- Update Session
		// -----------------------------------------------------
		session.setAttribute("subFormValue", groupMap);
		this.refreshGroups(request, response);

	}

	// ---- derive the new group names from concatenated value in
	// group-name-selector tag
	private Collection getAllGrpNamesToAdd(HttpServletRequest request) {

		// Value written by the page into the hidden newSubAttributeName field, for example
		// "GRPA~GRPB~".
		String delimCurrentPgGrpNames = request.getParameter(NEW_SUBATTR_NAME);

		HashSet subAttrSet = new HashSet();
		Collection delimCollection = new HashSet();

		// Only a value containing "~" is split, so "GRPA~GRPB~" yields GRPA and GRPB while a bare
		// "GRPA" with no separator yields an empty collection.
		if (delimCurrentPgGrpNames != null && !delimCurrentPgGrpNames.equals("")) {
			if (delimCurrentPgGrpNames.indexOf(DELIMITER) != -1) {

				StringTokenizer st = new StringTokenizer(delimCurrentPgGrpNames, DELIMITER);
				while (st.hasMoreTokens()) {
					String grpName = st.nextToken();
					// StringTokenizer skips empty tokens, so doubled or trailing separators add
					// nothing, and the HashSet drops repeated names.
					delimCollection.add(grpName);
				}

			}
		}

		return delimCollection;
	}

	// ----- Saves changes in Pop-up and dismisses dialog.
	// ---------------------------------------------------------------------------------------------
	public void saveChanges(HttpServletRequest request, HttpServletResponse response) {

		// ---- get all changes from screen and keep them in session
		// ---------------------
		AttributeValue av = this.getConnectGrpAttrValue(request);

		// ---- Openn Session
		// ----------------------------------------------------------
		HttpSession session = request.getSession(false);

		// ---- set as "Draft Version of attr-value"
		// -----------------------------------
		session.setAttribute("subFormAttrValue", av);

		// --- dismiss dialog
		// ------------------------------------------------------
		StringBuffer buff = new StringBuffer();
		Tag subForm = new Tag("subForm");
		buff.append(subForm.close());

		// ---------------------------------------------------------------------------------------------
		// --- before dismiss, validate owner and the revoke and resume dates
		// ----------------------------------------------------------------------------------------------
		Map groupMap = (TreeMap) session.getAttribute("subFormValue");
		if (groupMap != null) {

			// Returns only failing groups mapped to their error code; an empty result means the
			// save may proceed.
			Map dateValidationResult = validateGroupAttributes(groupMap, request, response);

			if (dateValidationResult.size() > 0) {
				// move back to original screen and display error message
				// --------(blue bar)-------------------------
				String validationMessage = formatValidationMessage(dateValidationResult);
				// Picked up by createHiddenFields and appended to the rendered model so the
				// messages appear on the redisplayed form.
				request.setAttribute("message", validationMessage);

				SystemLog.getInstance().logDebug(this, validationMessage);
				// The map is non-empty here, so displayGroups takes its refresh branch and shows
				// the user's unsaved values with the messages.
				this.displayGroups(request, response);
				return;
			} else {
				this.printDebugTable(groupMap);

			}
		}

		// ---- record current map as last saved
		Map cloneMap = new TreeMap();
		// Snapshot used by restoreLastSaved when the user cancels later.
		cloneMap.putAll(groupMap);
		session.setAttribute("subFormLastSavedValues", cloneMap);
		// ---------------------------------------------------------------------------------------------
		// ---------------------------------------------------------------------------------------------

		SystemLog.getInstance().logDebug(this, "\n\n" + debugValue(av) + "\n");

		// On success the popup is told to run done() instead of redrawing the grid.
		xsltProcessor.setParameter("onLoadScript", "done();");
		toHtml(buff.toString(), response, xsltProcessor);

	}

	// ---- validation to be applied when saving changes.format error message if
	// found
	private String formatValidationMessage(Map dateValidationResult) {

		// Builds the lines for ValidationSummary: a heading label, a 40-dash rule, then one
		// "group: reason" line per failure; for example {GRP1=3} adds "GRP1: " followed by the
		// invalidDateRange label.
		Vector messages = new Vector(0);
		messages.add(getLabel(VALIDATION_ERROR));
		messages.add(getLine(40));

		// Keys come from a TreeMap, so the lines follow group-name order.
		if (dateValidationResult.size() > 0) {
			Set keys = dateValidationResult.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {
				String groupName = (String) it.next();
				Integer result = (Integer) dateValidationResult.get(groupName);
				int intResult = result.intValue();

				String reason = "";
				switch (intResult) {
				case INVALID_DATE_FORMAT:
					reason = getLabel(DATE_FORMAT_INVALID);
					break;
				case INVALID_DATE_FIELD:
					reason = getLabel(DATE_FIELD_INVALID);
					break;
				case INVALID_DATE_RANGE:
					reason = getLabel(DATE_RANGE_INVALID);
					break;
				case INVALID_OWNER:
					reason = getLabel(OWNER_SYNTAX_INVALID);
					break;
				default:
					break;
				}

				// Codes without a label case, such as an unexpected value, produce no line rather
				// than an empty reason.
				if (!reason.equals("")) {
					messages.add(groupName + ": " + reason);
				}
			}
		}

		ValidationSummary validationSummary = new ValidationSummary();
		validationSummary.load(messages);
		return validationSummary.toString();
	}

	/**
	 * Repeats "-" size times; 40 gives the divider under the validation heading.
	 */
	public String getLine(int size) {
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < size; i++) {
			buff.append("-");
		}

		return buff.toString();
	}

	/**
	 * Checks each group in turn; the first failing rule decides the group's code and later rules
	 * are not run for it.
	 */
	public Map validateGroupAttributes(Map groupMap, HttpServletRequest request, HttpServletResponse response) {

		String revokeDate = "";
		String resumeDate = "";
		int result = -1;
		Map validationSummary = new TreeMap();
		Set keys = groupMap.keySet();
		Iterator it1 = keys.iterator();
		while (it1.hasNext()) {
			result = -1;
			String groupName = (String) it1.next();
			Map groupAttributes = (Map) groupMap.get(groupName);

			// A missing or empty owner passes; only a present owner is checked for its characters.
			String owner = (String) groupAttributes.get(CONNECT_OWNER);

			if (!ownerFieldIsValid(owner)) {
				validationSummary.put(groupName, new Integer(INVALID_OWNER));
				// An owner failure skips the date checks, so each group reports at most one error.
				continue;
			}
			// -- revoke and resume dates
			// ---------------------------------------------
			revokeDate = (String) groupAttributes.get(CONNECT_REVOKE_DATE);
			resumeDate = (String) groupAttributes.get(CONNECT_RESUME_DATE);

			// Format is checked before parts and parts before range, because the later checks
			// slice the text at fixed offsets and assume the layout is right.
			if (validateDateFormat(revokeDate) && validateDateFormat(resumeDate)) {
				if (validateDateParts(revokeDate) && validateDateParts(resumeDate)) {
					if (validateDateRange(revokeDate, resumeDate)) {
						result = 0;
					} else {
						result = INVALID_DATE_RANGE;
					}
				} else {
					result = INVALID_DATE_FIELD;
				}
			} else {
				result = INVALID_DATE_FORMAT;
			}

			// Only positive codes are recorded, so a passing group leaves no entry and the map
			// size alone tells whether saving may go on.
			if (result > 0) {
				validationSummary.put(groupName, new Integer(result));
			}

		}

		return validationSummary;
	}

	// ------ If Owner field entered, must be alphanum or one of the special
	// chars $@#
	private boolean ownerFieldIsValid(String owner) {

		// Empty or null owners count as valid; otherwise the whole value must consist of letters,
		// digits, @, # or $.
		boolean result = true;
		if (owner != null && !owner.equals("") && true) {
			String specialChars = "\\@\\#\\$";
			// Builds the character class [a-zA-Z0-9\@\#\$]*; the star also accepts the empty
			// string, though that case returns before matching.
			String validChars = "[a-zA-Z0-9" + specialChars + "]*";

			try {

				RE reg = null;
				RESyntax res = new RESyntax(RESyntax.RE_SYNTAX_PERL5_S);
				res.set(2);
				reg = new RE(validChars, 0, res);

				// gnu.regexp isMatch requires the pattern to match the entire input, so "AB#1"
				// passes and "AB-1" fails.
				result = reg.isMatch(owner);

			} catch (REException e) {
				// A pattern that fails to compile is only logged; result is still true, so the
				// owner is accepted.
				SystemLog.getInstance().logError(this, "Wrong pattern used in owner field.");

			}
			return result;
		}
		return result;
	}

	private static boolean validateDateFormat(String dateString) {
		// Accepts null or empty as valid; otherwise the whole string must be two digits, slash,
		// two digits, slash, four digits, so a one-digit month or day fails.
		boolean result = true;
		if (dateString != null && !dateString.equals("") && true) {
			try {

				String pattern = "(\\d{2}/\\d{2}/\\d{4})";

				RE reg = null;
				RESyntax res = new RESyntax(RESyntax.RE_SYNTAX_PERL5_S);
				res.set(2);
				reg = new RE(pattern, 0, res);

				result = reg.isMatch(dateString);

			} catch (Exception ex) {
				// Any regex failure counts as an invalid format rather than letting the save
				// through.
				result = false;
			}
			return result;
		}
		return result;
	}

	private static boolean validateDateParts(String dateString) {
		// Range-checks the fixed slices of an MM/DD/YYYY string: month 1-12, day 1-31, year above
		// 0; days are not checked against the month, so day 31 passes for every month.
		boolean result = false;
		if (dateString != null && !dateString.equals("") && true) {
			try {
				int month = Integer.parseInt(dateString.substring(0, 2));
				int day = Integer.parseInt(dateString.substring(3, 5));
				int year = Integer.parseInt(dateString.substring(6, 10));

				if (month > 0 && month < 13 && // valid month
						day > 0 && day < 32 && // valid day
						year > 0) {
					result = true;
				}

			} catch (Exception e) {
				// if an exception throws that means the date format is okay but
				// a value is
				// unparseable
			}
			// A NumberFormatException from a slice leaves result false, so the group is reported
			// as INVALID_DATE_FIELD.
			return result;
		} else {
			// Null or empty dates pass, matching validateDateFormat, so an unset revoke or resume
			// date never blocks a save.
			return true;
		}

	}

	private static boolean validateDateRange(String dateA, String dateB) {
		boolean result = false;
		// Both dates must be present for a range check; if either is missing the pair passes, so a
		// revoke date alone is not compared with today.
		if (dateA != null && dateB != null && !dateA.equals("") && !dateB.equals("") && true) {

			// The calendar starts at the current time and only year, month and day are
			// overwritten, so both dates carry the current time of day and the lenient calendar
			// rolls overflow days forward, for example day 31 of a 30-day month becomes the first
			// of the next month.
			GregorianCalendar calendar = new GregorianCalendar();

			try {
				int monthA = Integer.parseInt(dateA.substring(0, 2));
				int dayA = Integer.parseInt(dateA.substring(3, 5));
				int yearA = Integer.parseInt(dateA.substring(6, 10));

				int monthB = Integer.parseInt(dateB.substring(0, 2));
				int dayB = Integer.parseInt(dateB.substring(3, 5));
				int yearB = Integer.parseInt(dateB.substring(6, 10));

				calendar.set(Calendar.YEAR, yearA);
				// Calendar months are zero-based, so the entered month is reduced by one.
				calendar.set(Calendar.MONTH, monthA - 1);
				calendar.set(Calendar.DATE, dayA);
				Date firstDate = calendar.getTime();

				calendar.set(Calendar.YEAR, yearB);
				calendar.set(Calendar.MONTH, monthB - 1);
				calendar.set(Calendar.DATE, dayB);
				Date secondDate = calendar.getTime();

				// both dates must be valid and must be in the same order as
				// entered in
				// the actual dateString pahameters

				// second date must be after first
				if (secondDate.compareTo(firstDate) > 0) {

					// first date must be after today
					if (firstDate.compareTo(new Date()) > 0) {
						// Revoke must also be after now; because it carries the time of day it was
						// computed at, a revoke date of today ends up at or before the new Date()
						// taken here and fails, while tomorrow passes.
						result = true;
					}
				}

			} catch (Exception e) {
				// bad date format so cannot reliable yield true
			}
			return result;
		} else {
			return true;
		}

	}

	/**
	 * Joins the attribute's values, one per line, for the debug log written by saveChanges.
	 */
	private String debugValue(AttributeValue av) {
		StringBuffer buff = new StringBuffer();

		Iterator it = av.getValues().iterator();
		while (it.hasNext()) {
			String grp = (String) it.next();
			buff.append(grp + "\n");

		}

		return buff.toString();
	}

	// -----------------------------------------------------------------------------------
	// ---------------- CREATE INITIAL Grid Creator
	// ---------------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------

	// --- create Grid of connect groups
	// ----------------------------------------
	public String createGroupsScreen(HttpServletRequest req, Map groupEntries) {

		// Builds the full screen model: subForm containing a title, a grid of one row per group, a
		// button bar and the hidden fields the next request needs.
		StringBuffer buff = new StringBuffer();

		Tag subFormTag = new Tag("subForm");
		Tag gridTag = new Tag("grid");

		buff.append(subFormTag.open());

		// ---- Prepare title
		// ---------------------------------------------------
		Tag titleTag = new Tag("title");
		buff.append(titleTag.open() + getLabel(CONNECT_GROUP_CUE) + titleTag.close());
		buff.append(gridTag.open());

		try {

			// --- determine if modify or readOnlyOnModify before going
			// --------------------------------------
			String fieldName = req.getParameter("fieldname");

			// Computed once and applied to every row, so all groups are either editable or all
			// read-only.
			boolean isReadOnly = isReadOnly(req, fieldName);

			// ---- Main iterator for setting up the Grid
			// -----------------------------------------
			Set keys = groupEntries.keySet();
			Iterator it = keys.iterator();

			while (it.hasNext()) {
				String groupName = (String) it.next();
				Map groupAttributes = (Map) groupEntries.get(groupName);

				// TreeMap keys give rows in group-name order.
				buff.append(createGroupRow(req, groupName, groupAttributes, isReadOnly));

			}

			boolean showDeleteButton = true;
			// ------ Empty set screen
			// ----------------------------------------------
			if (groupEntries.size() == 0) {
				buff.append(createEmtpyListScreen());
				showDeleteButton = false;
			}

			buff.append(gridTag.close());

			String fieldname = req.getParameter("fieldname");

			// ----- Create Default Panel Buttons
			// -------------------------------------------
			buff.append(getDefaultButtonBar(showDeleteButton, isReadOnly, fieldname));

			// ----- Append Hidden Fields
			// ----------------------------------------------
			buff.append(createHiddenFields(req));
			buff.append(subFormTag.close());
		} catch (Exception e) {

			SystemLog.getInstance().logError(this, e.getMessage(), e);
			// Any failure, such as a null map or a row built from a non-map entry, discards the
			// partial buffer and returns the error model.
			return createErrorScreen(SUBFORM_RENDERING_ERROR);
		}

		return buff.toString();
	}

	/**
	 * One-row grid showing the label for message, with the read-only button bar; no hidden fields
	 * are added, so the page cannot post edits back.
	 */
	public String createErrorScreen(String message) {

		StringBuffer buff = new StringBuffer();

		Tag subFormTag = new Tag("subForm");
		Tag gridTag = new Tag("grid");

		buff.append(subFormTag.open());

		// ---- Prepare title
		// ---------------------------------------------------
		Tag titleTag = new Tag("title");
		buff.append(titleTag.open() + getLabel(CONNECT_GROUP_CUE) + titleTag.close());
		buff.append(gridTag.open());

		Tag rowTag = new Tag("row");
		Tag subRowTag = new Tag("subrow");

		buff.append(rowTag.open());
		buff.append(subRowTag.open());

		Tag colTag = new Tag("col");
		buff.append(colTag.open());

		Tag labelTag = new Tag("label");
		buff.append(labelTag.open() + getLabel(message) + labelTag.close());

		buff.append(colTag.close());

		buff.append(subRowTag.close());

		buff.append(rowTag.close());
		buff.append(gridTag.close());
		// read-only is true, so the bar holds only the cancel button that runs done().
		buff.append(getDefaultButtonBar(false, true, ""));

		buff.append(subFormTag.close());

		return buff.toString();
	}

	// Row shown when there are no connect groups
	public String createEmtpyListScreen() {
		// A single bold label row using the CONNECT_GROUP_EMPTY text; createGroupsScreen places it
		// inside the grid in place of group rows.
		StringBuffer buff = new StringBuffer();

		Tag rowTag = new Tag("row");
		Tag subRowTag = new Tag("subrow");

		buff.append(rowTag.open());
		buff.append(subRowTag.open());

		Tag colTag = new Tag("col");
		buff.append(colTag.open());

		Tag labelTag = new Tag("label");
		labelTag.addAttribute("bold", Boolean.toString(true));
		buff.append(labelTag.open() + getLabel(CONNECT_GROUP_EMPTY) + labelTag.close());

		buff.append(colTag.close());

		buff.append(subRowTag.close());
		buff.append(rowTag.close());
		return buff.toString();

	}

	// ---- set the rowspan to 4 to extend over next four attribute rows

	public String createGroupRow(HttpServletRequest request, String groupName, Map groupAttributes, boolean isReadOnly) {

		// One group renders as a row of four subrows: a header line, the editable values, a second
		// header line, and the owner, UACC and connection-history values.
		StringBuffer buff = new StringBuffer();

		Tag rowTag = new Tag("row");
		Tag subRowTag = new Tag("subrow");

		// ---- Create the initial row for group name and selector Checkbox
		// -------------
		// ------ Multirow implied by rowspan set to four rows.
		buff.append(rowTag.open());
		buff.append(subRowTag.open());

		Tag colTag = new Tag("col");
		// The selection checkbox column spans all four subrows so it sits beside the whole group
		// block.
		colTag.addAttribute("rowspan", "4");
		buff.append(colTag.open());

		// ---------- create checkbox for selection of group subsequent action on
		// group (i.e. delete)
		Tag checkBoxTag = new Tag("input");
		checkBoxTag.addAttribute("type", "checkbox");
		// ----- set checkbox value to the group name
		checkBoxTag.addAttribute("value", groupName);
		checkBoxTag.addAttribute("name", CONNECT_GROUP);

		buff.append(checkBoxTag.close());

		buff.append(colTag.close());
		// ----- Column headers
		// --------------------------
		buff.append(getColumn(CONNECT_GROUP_NAME));

		buff.append(getColumn(CONNECT_AUTHORITY));

		buff.append(getColumn(CONNECT_ATTRIBUTES));

		buff.append(getColumn(CONNECT_REVOKE_DATE));

		buff.append(getColumn(CONNECT_RESUME_DATE));

		buff.append(subRowTag.close());

		// ---- Second row is the group attributes row1
		// -------------------------------------------
		buff.append(subRowTag.open());
		// The escaped group name goes through getColumn and therefore getLabel, which returns the
		// text itself when no bundle entry has that key.
		buff.append(this.getColumn(TextUtility.escapeSpecialCharacters(groupName)));

		// ---- Setup Authority Menu
		// -----------------------------------------------

		String authorityVal = (String) groupAttributes.get(CONNECT_AUTHORITY);
		// A missing authority shows as an empty label, and in the editable menu no option matches
		// it so none is marked selected.
		if (authorityVal == null)
			authorityVal = "";

		if (isReadOnly) {

			colTag = new Tag("col");
			buff.append(colTag.open());
			Tag labelTag = new Tag("label");
			if (authorityVal.equals("")) {
				// noval marks an empty label for the stylesheet, used the same way for each
				// read-only value below.
				labelTag.addAttribute("noval", Boolean.toString(true));
			}
			buff.append(labelTag.open() + TextUtility.escapeSpecialCharacters(authorityVal) + labelTag.close());
			buff.append(colTag.close());

		} else {
			buff.append(this.createAuthorityMenu(groupName, authorityVal));
		}

		// ------ Creates Inner Table of Sub-Attributes
		colTag = new Tag("col");
		Tag labelTag = new Tag("label");

		buff.append(colTag.open());

		// ----- Inner Table "STart tags"
		Tag innerTableTag = new Tag("innerTable");
		buff.append(innerTableTag.open());

		Tag trTag = new Tag("tr");
		buff.append(trTag.open());
		Tag tdTag = new Tag("td");

		// ------- Create Row of Check Boxes
		// ---------------------------------------------

		// ----- Add SPECIAL check box
		buff.append(tdTag.open());
		String specialCheck = (String) groupAttributes.get(CONNECT_SPECIAL);
		// Each checkbox's field name is built from the group name and attribute with FieldName,
		// the same scheme getConnectGrpAttrValue splits apart on post; checkboxes are rendered
		// whether or not the view is read-only.
		buff.append(this.createCheckBox(groupName, CONNECT_SPECIAL, specialCheck, true));
		buff.append(tdTag.close());

		// ----- Add OPS check box here
		buff.append(tdTag.open());
		String opsCheck = (String) groupAttributes.get(CONNECT_OPERATIONS);
		buff.append(this.createCheckBox(groupName, CONNECT_OPERATIONS, opsCheck, true));
		buff.append(tdTag.close());

		buff.append(tdTag.open());
		String auditCheck = (String) groupAttributes.get(CONNECT_AUDIT);
		buff.append(this.createCheckBox(groupName, CONNECT_AUDIT, auditCheck, true));
		buff.append(tdTag.close());

		buff.append(trTag.close());

		// ---------------------------------------
		// -------- ADD NEXT ROW OF CHECKBOXES
		// -------------------------------------
		// ---------------------------------------
		buff.append(trTag.open());

		buff.append(tdTag.open());
		String revokeCheck = (String) groupAttributes.get(CONNECT_REVOKED);
		buff.append(this.createCheckBox(groupName, CONNECT_REVOKED, revokeCheck, true));
		buff.append(tdTag.close());

		buff.append(tdTag.open());
		String adspVal = (String) groupAttributes.get(CONNECT_ADSP);
		buff.append(this.createCheckBox(groupName, CONNECT_ADSP, adspVal, true));
		buff.append(tdTag.close());

		buff.append(tdTag.open());
		String grpaccVal = (String) groupAttributes.get(CONNECT_GRPACC);
		buff.append(this.createCheckBox(groupName, CONNECT_GRPACC, grpaccVal, true));
		buff.append(tdTag.close());

		buff.append(trTag.close());

		// Closes the inner two-by-three table of flag checkboxes before the date columns.
		buff.append(innerTableTag.close());
		buff.append(colTag.close());

		// ----- Creates Revoke and Resume Date Fields

		// ------ Print first column of revoke/resume row
		// --------------------------------------
		// -----------------------------------------------------------------------------
		colTag = new Tag("col");

		buff.append(colTag.open());
		String revokeDate = (String) groupAttributes.get(CONNECT_REVOKE_DATE);

		// A stored YYYYMMDD0000Z value is reformatted to MM/dd/yyyy; a value already in MM/dd/yyyy
		// (from an earlier post in this session) makes formatDate's parsing fail, so it comes back
		// unchanged.
		String formattedRevokeDate = formatDate(request, revokeDate, EDITABLE_DATE_FORMAT);

		// A missing date stays empty instead of the formatted text, which keeps the noval marker
		// below correct.
		if (revokeDate == null) {
			revokeDate = "";
		} else {
			revokeDate = formattedRevokeDate;
		}

		// ---- If Read-Only Mode Print the Label
		// -------------------------------------------------
		if (isReadOnly) {
			labelTag = new Tag("label");
			if (revokeDate.equals("")) {
				labelTag.addAttribute("noval", Boolean.toString(true));
			}
			buff.append(labelTag.open() + TextUtility.escapeSpecialCharacters(revokeDate) + labelTag.close());

			// ---- If Editable Mode
			// ---------------------------------------------------------
		} else {
			// Field name encodes group and attribute so the posted value can be routed back to
			// this group.
			String revokeDateFieldName = FieldName.customPrefix(groupName, CONNECT_REVOKE_DATE);
			revokeDateFieldName = FieldName.prefix(revokeDateFieldName);

			Input dateField1 = new Input("text", revokeDateFieldName, formattedRevokeDate);
			// Width 8 fits the ten-character MM/dd/yyyy text only loosely; it limits display
			// width, not input length.
			dateField1.setSize("8");

			buff.append(dateField1.toString());
		}

		buff.append(colTag.close());

		// -------------------- print 2nd column of revoke / resume row
		// ----------------------
		// ---------------------------------------------------------------------
		colTag = new Tag("col");

		buff.append(colTag.open());
		String resumeDate = (String) groupAttributes.get(CONNECT_RESUME_DATE);

		String formattedResumeDate = formatDate(request, resumeDate, EDITABLE_DATE_FORMAT);

		if (resumeDate == null) {
			resumeDate = "";
		} else {
			resumeDate = formattedResumeDate;
		}

		// ---- If Read-Only Mode Print the Label
		// -------------------------------------------------
		if (isReadOnly) {

			labelTag = new Tag("label");
			if (resumeDate.equals("")) {
				labelTag.addAttribute("noval", Boolean.toString(true));
			}
			buff.append(labelTag.open() + TextUtility.escapeSpecialCharacters(resumeDate) + labelTag.close());

		} // ---- if Editable Mode
		else {
			String resumeDateFieldName = FieldName.customPrefix(groupName, CONNECT_RESUME_DATE);
			resumeDateFieldName = FieldName.prefix(resumeDateFieldName);

			Input dateField2 = new Input("text", resumeDateFieldName, formattedResumeDate);
			dateField2.setSize("8");

			buff.append(dateField2.toString());
		}

		buff.append(colTag.close());

		// --- End Second row of parameters
		// --------------------------------------------
		buff.append(subRowTag.close());

		// ------------------- Start Third Row of group owner widgets and UACC,
		// DATE menus
		// -------
		buff.append(subRowTag.open());

		// ------------ Column Headers
		// -----------------------------------------------
		buff.append(getColumn(CONNECT_OWNER));
		// Second header line: owner, NOTERMUACC, connect date, last connect date and logon count.
		buff.append(getColumn(CONNECT_NOTERMUACC));

		buff.append(getColumn(CONNECT_DATE));
		buff.append(getColumn(CONNECT_LAST_DATE));
		buff.append(getColumn(CONNECT_LOGON_COUNT));

		buff.append(subRowTag.close());

		// --------- Create Group Owner and Group UACC Widget
		// -------------------------------------
		buff.append(subRowTag.open());

		// ------------- Create Owner name input widget
		// ----------------------------------------------
		colTag = new Tag("col");
		buff.append(colTag.open());

		String ownerVal = (String) groupAttributes.get(CONNECT_OWNER);
		// The owner is escaped before being placed as text or as the input's value attribute.
		ownerVal = TextUtility.escapeSpecialCharacters(ownerVal);

		if (ownerVal == null) {
			ownerVal = "";
		}

		if (isReadOnly) {

			labelTag = new Tag("label");

			if (ownerVal.equals("")) {
				labelTag.addAttribute("noval", Boolean.toString(true));
			}

			buff.append(labelTag.open() + ownerVal + labelTag.close());

		} else {
			String ownerFieldName = FieldName.customPrefix(groupName, CONNECT_OWNER);
			ownerFieldName = FieldName.prefix(ownerFieldName);

			Tag inputTag = new Tag("input");

			inputTag.addAttribute("type", "text");
			inputTag.addAttribute("name", ownerFieldName);
			inputTag.addAttribute("value", ownerVal);
			// required, size 10 and maxlength 8 are read by the stylesheet or browser; server-side
			// checking is done by ownerFieldIsValid.
			inputTag.addAttribute("required", "true");
			inputTag.addAttribute("size", "10");
			inputTag.addAttribute("maxlength", "8");

			buff.append(inputTag.open(true));
		}

		buff.append(colTag.close());

		String uaccVal = (String) groupAttributes.get(CONNECT_UACC);

		if (uaccVal == null)
			uaccVal = "";

		if (isReadOnly) {

			colTag = new Tag("col");
			buff.append(colTag.open());
			labelTag = new Tag("label");

			if (uaccVal.equals("")) {
				labelTag.addAttribute("noval", Boolean.toString(true));

			}
			buff.append(labelTag.open() + TextUtility.escapeSpecialCharacters(uaccVal) + labelTag.close());
			buff.append(colTag.close());

		} else {
			// Editable mode replaces the label column with a select built from the fixed UACC
			// options.
			buff.append(this.createUACCMenu(groupName, uaccVal));
		}
		// ------------------------------------------------------------------------------------------------------------

		// ---- connect date is always shown read-only, with date and time
		String rawConnectDate = (String) groupAttributes.get(CONNECT_DATE);

		if (rawConnectDate == null)
			rawConnectDate = "";

		colTag = new Tag("col");
		buff.append(colTag.open());
		labelTag = new Tag("label");

		if (rawConnectDate.equals("")) {
			labelTag.addAttribute("noval", Boolean.toString(true));
		}

		// Shown with date and time in READ_ONLY_DATE_FORMAT; formatDate returns "" for an empty
		// value.
		String formattedConnectDate = formatDate(request, rawConnectDate, READ_ONLY_DATE_FORMAT);
		buff.append(labelTag.open() + TextUtility.escapeSpecialCharacters(formattedConnectDate) + labelTag.close());

		// ---- the raw DATE value is also kept in a hidden field so that it
		// ---- is persisted
		// -----------------------------------------------------------------------------
		String connectDateFieldName = FieldName.customPrefix(groupName, CONNECT_DATE);
		connectDateFieldName = FieldName.prefix(connectDateFieldName);
		// The raw value is resubmitted because getConnectGrpAttrValue rebuilds the whole map from
		// posted fields; without this hidden field the read-only DATE would drop out of the saved
		// value.
		Input hiddenField = new Input("hidden", connectDateFieldName, rawConnectDate);
		buff.append(hiddenField.toString());
		// ---------------------------
		buff.append(colTag.close());

		// --------- Add 2 hidden feilds to persist the LAST_DATE and
		// ----------------------------------
		// -----LAST_TIME attr
		// values---------------------------------------------------------------
		String rawLastConnectDate = (String) groupAttributes.get(CONNECT_LAST_DATE);
		// Empty last-connect dates show as a noval label and still post an empty hidden field,
		// which parsing then drops.
		if (rawLastConnectDate == null)
			rawLastConnectDate = "";

		// -----------------------------------------------------------
		// ----------------------------------------
		colTag = new Tag("col");

		buff.append(colTag.open());
		labelTag = new Tag("label");

		if (rawLastConnectDate.equals("")) {
			labelTag.addAttribute("noval", Boolean.toString(true));
		}

		// Same read-only formatting as the connect date, with the raw value kept below for
		// resubmission.
		String formattedLastConnectDate = formatDate(request, rawLastConnectDate, READ_ONLY_DATE_FORMAT);
		buff.append(labelTag.open() + TextUtility.escapeSpecialCharacters(formattedLastConnectDate) + labelTag.close());

		String connectLastDateFieldName = FieldName.customPrefix(groupName, CONNECT_LAST_DATE);
		connectLastDateFieldName = FieldName.prefix(connectLastDateFieldName);
		// Keeps LAST_DATE in the posted form so it survives the rebuild on save, add or delete.
		hiddenField = new Input("hidden", connectLastDateFieldName, rawLastConnectDate);
		buff.append(hiddenField.toString());

		// --------------------------------------------------------------
		// LAST_TIME is only kept as a hidden field, not displayed
		// -----------------------------------------
		String connectLastTime = (String) groupAttributes.get(CONNECT_LAST_TIME);
		// LAST_TIME has no visible column; this hidden field is its only presence on the page.
		if (connectLastTime == null)
			connectLastTime = "";

		String connectLastTimeFieldName = FieldName.customPrefix(groupName, CONNECT_LAST_TIME);
		connectLastTimeFieldName = FieldName.prefix(connectLastTimeFieldName);
		// Posting it back keeps LAST_TIME in the rebuilt value.
		hiddenField = new Input("hidden", connectLastTimeFieldName, connectLastTime);
		buff.append(hiddenField.toString());

		// ------ Logon count column (label plus hidden field)
		// --------------------------------------------------------
		String logonCount = (String) groupAttributes.get(CONNECT_LOGON_COUNT);
		if (logonCount == null)
			logonCount = "";

		colTag = new Tag("col");

		buff.append(colTag.open());
		labelTag = new Tag("label");

		if (logonCount.equals("")) {
			labelTag.addAttribute("noval", Boolean.toString(true));
		}

		// Logon count is shown as stored text without any number formatting.
		buff.append(labelTag.open() + TextUtility.escapeSpecialCharacters(logonCount) + labelTag.close());

		String connectLogonCtFieldName = FieldName.customPrefix(groupName, CONNECT_LOGON_COUNT);
		connectLogonCtFieldName = FieldName.prefix(connectLogonCtFieldName);
		// Posting it back keeps LOGON_COUNT in the rebuilt value.
		hiddenField = new Input("hidden", connectLogonCtFieldName, logonCount);
		buff.append(hiddenField.toString());

		buff.append(colTag.close());

		// ------- Ender 3rd Row
		// ----------------------------------------------------------
		buff.append(subRowTag.close());

		// --------- End Row
		// -------------------------------------------------------------------------
		buff.append(rowTag.close());
		// ---------------------------------------------------------------------------------------------------------------------

		return buff.toString();
	}

	public boolean isReadOnly(HttpServletRequest request, String fieldName) {
		// Read-only unless a permission grants write; a missing permission map, a missing entry or
		// a value without "w" all leave the field read-only.
		boolean result = true;

		// A modify operation flagged isReadOnlyOnModify=true is read-only regardless of
		// permissions.
		if ("modify".equalsIgnoreCase(request.getParameter("operation"))
				&& Boolean.valueOf(request.getParameter("isReadOnlyOnModify")).booleanValue()) {
			return true;
		}

		// ---- Editable if the permission is "rfiField" or includes write
		// access; otherwise read-only.
		// ------------------

		// ---- Get the correct permission map from session (based on screens
		// originator)
		// -------
		Map attrRights = getAttributePermissionsFromSession(request);

		// ----- Must strip prefix before lookup

		fieldName = FieldName.unPrefix(fieldName);

		if (attrRights != null) {
			// Permissions are keyed by the unprefixed field name; for example "rw" or "rfiField"
			// makes the grid editable, "r" keeps it read-only.
			String permission = (String) attrRights.get(fieldName);
			if (permission != null) {
				if ("rfiField".equalsIgnoreCase(permission) || permission.indexOf("w") != -1) {
					result = false;
				}
			}
		}
		return result;
	}

	public Map getAttributePermissionsFromSession(HttpServletRequest request) {

		// The value map present in session tells which screen opened the popup: workflow values
		// use rfiPermissions, provisioning values use attributePermissions, and otherwise the
		// general permissions map is used.
		Map attributePermissions = null;

		// ----- Workflow values first, then provisioning values, then the
		// general permissions
		// -------------------------
		Map values = (Map) getObjectFromHttpSession("subFormWFValues", request);
		if (values != null) {
			attributePermissions = (Map) getObjectFromHttpSession(RFI_PERMISSIONS, request);
		} else {

			values = (Map) this.getObjectFromHttpSession("subFormProvValues", request);
			if (values != null) {

				attributePermissions = (Map) this.getObjectFromHttpSession(ATTRIBUTE_PERMISSIONS, (request));

			} else {

				attributePermissions = (Map) this.getObjectFromHttpSession(PERMISSIONS, request);
			}
		}

		// May be null when the chosen key is absent, which isReadOnly treats as read-only.
		return attributePermissions;
	}

	/**
	 * Uses getSession(false), so it throws NullPointerException if the session has expired.
	 */
	public Object getObjectFromHttpSession(String name, HttpServletRequest req) {
		return req.getSession(false).getAttribute(name);
	}

	/**
	 * Looks in order at request attributes, request parameters and session attributes, moving on
	 * when a value is null or whitespace only; for example an attribute of "  " falls through to a
	 * parameter "X".
	 */
	public String getParameter(String fieldName, HttpServletRequest req) {

		// ---- internal servlet request parameter ALWAYS WINS if exists
		String field = (String) req.getAttribute(fieldName);

		if (isNullOrEmpty(field)) {
			// ---- next favorite is by HTML request parameter
			field = req.getParameter(fieldName);
		}

		if (isNullOrEmpty(field)) {
			// ---- next is anything in HttpSesion
			field = (String) getObjectFromHttpSession(fieldName, req);
		}

		return field;
	}

	/**
	 * Same lookup with the arguments in the other order.
	 */
	public String getParameter(HttpServletRequest req, String fieldName) {
		return this.getParameter(fieldName, req);

	}

	/**
	 * Treats null, "" and whitespace-only strings alike, so "   " counts as empty.
	 */
	public boolean isNullOrEmpty(String param) {
		boolean result = false;
		if (param == null) {
			result = true;
		} else {
			if (param.equals("") || (param.trim().length() == 0)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Field name uses the same customPrefix-then-prefix scheme as the other per-group inputs so
	 * the posted value maps back to this group and attribute.
	 */
	public String createCheckBox(String groupName, String groupAttrName, String value, boolean includeLabel) {
		StringBuffer buff = new StringBuffer();

		String checkBoxName = FieldName.customPrefix(groupName, groupAttrName);
		checkBoxName = FieldName.prefix(checkBoxName);

		// A missing flag is rendered as the value "false" and unchecked.
		if (value == null) {
			value = "false";
		}

		Checkbox checkBox = new Checkbox(checkBoxName, value);
		// Only a case-insensitive "true" checks the box; any other stored text leaves it
		// unchecked.
		if (value.equalsIgnoreCase("true")) {
			checkBox.setChecked(true);
		}

		buff.append(checkBox.toString());

		if (includeLabel) {
			Tag labelTag = new Tag("label");
			// The label text is looked up by attribute name, so each flag shows its bundle label
			// or the raw key.
			buff.append(labelTag.open() + getLabel(groupAttrName) + labelTag.close());
		}

		return buff.toString();
	}

	// ----- Authority menu with the values USE, CREATE, CONNECT and JOIN
	// -------------------------------------
	public String createAuthorityMenu(String groupName, String authorityVal) {
		// Builds a select of the four authority values in fixed order; the stored value is matched
		// case-insensitively, and a value outside the four leaves no option selected.
		StringBuffer buff = new StringBuffer();

		Tag col = new Tag("col");
		buff.append(col.open());

		Tag selectTag = new Tag("select");
		String authMenuName = FieldName.customPrefix(groupName, CONNECT_AUTHORITY);
		authMenuName = FieldName.prefix(authMenuName);
		selectTag.addAttribute("name", authMenuName);

		buff.append(selectTag.open());

		Tag optionTag = new Tag("option");
		optionTag.addAttribute("value", USE);
		if (authorityVal.equalsIgnoreCase(USE))
			optionTag.addAttribute("selected", "true");
		buff.append(optionTag.open() + USE + optionTag.close());

		optionTag = new Tag("option");
		optionTag.addAttribute("value", CREATE);
		if (authorityVal.equalsIgnoreCase(CREATE))
			optionTag.addAttribute("selected", "true");
		buff.append(optionTag.open() + CREATE + optionTag.close());

		optionTag = new Tag("option");
		optionTag.addAttribute("value", CONNECT);
		if (authorityVal.equalsIgnoreCase(CONNECT))
			optionTag.addAttribute("selected", "true");
		buff.append(optionTag.open() + CONNECT + optionTag.close());

		optionTag = new Tag("option");
		optionTag.addAttribute("value", JOIN);
		if (authorityVal.equalsIgnoreCase(JOIN))
			optionTag.addAttribute("selected", "true");
		buff.append(optionTag.open() + JOIN + optionTag.close());

		buff.append(selectTag.close());
		buff.append(col.close());

		return buff.toString();
	}

	public String createUACCMenu(String groupName, String uaccVal) {

		// Same pattern as the authority menu for the five UACC values, in the order NONE, READ,
		// UPDATE, ALTER, CONTROL.
		StringBuffer buff = new StringBuffer();

		Tag col = new Tag("col");
		buff.append(col.open());
		Tag selectTag = new Tag("select");

		String uaccMenuName = FieldName.customPrefix(groupName, CONNECT_UACC);
		uaccMenuName = FieldName.prefix(uaccMenuName);

		selectTag.addAttribute("name", uaccMenuName);
		buff.append(selectTag.open());

		Tag optionTag = new Tag("option");
		optionTag.addAttribute("value", NONE);
		if (uaccVal.equalsIgnoreCase(NONE))
			optionTag.addAttribute("selected", "true");
		buff.append(optionTag.open() + NONE + optionTag.close());

		optionTag = new Tag("option");
		optionTag.addAttribute("value", READ);
		if (uaccVal.equalsIgnoreCase(READ))
			optionTag.addAttribute("selected", "true");
		buff.append(optionTag.open() + READ + optionTag.close());

		optionTag = new Tag("option");
		optionTag.addAttribute("value", UPDATE);
		if (uaccVal.equalsIgnoreCase(UPDATE))
			optionTag.addAttribute("selected", "true");
		buff.append(optionTag.open() + UPDATE + optionTag.close());

		optionTag = new Tag("option");
		optionTag.addAttribute("value", ALTER);
		if (uaccVal.equalsIgnoreCase(ALTER))
			optionTag.addAttribute("selected", "true");
		buff.append(optionTag.open() + ALTER + optionTag.close());

		optionTag = new Tag("option");
		optionTag.addAttribute("value", CONTROL);
		if (uaccVal.equalsIgnoreCase(CONTROL))
			optionTag.addAttribute("selected", "true");
		buff.append(optionTag.open() + CONTROL + optionTag.close());

		buff.append(selectTag.close());

		buff.append(col.close());
		return buff.toString();
	}

	/**
	 * Wraps the label for labelKey in a col element; a key with no bundle entry shows as itself.
	 */
	public String getColumn(String labelKey) {

		StringBuffer buff = new StringBuffer();

		Tag colTag = new Tag("col");
		buff.append(colTag.open());
		Tag labelTag = new Tag("label");
		buff.append(labelTag.open() + getLabel(labelKey) + labelTag.close());
		buff.append(colTag.close());

		return buff.toString();
	}

	// --------------------------------------------------------------------------------
	// ---- Parses the connect groups XML into a map of group name to attributes
	// -------------------------------------------------------
	// --------------------------------------------------------------------------------

	public Map parseConnectGroups(HttpServletRequest request, String connectGroups) {

		// ---- Purpose is to take, ususually, XML string from the lookup method
		// ----
		// ---- CONNECT-GROUP MUST BE PERSISTED AS A XML STRING SINCE THERE ARE
		// MULTIPLE LINES (COLLECTION)

		Map groupEntries = new TreeMap();

		// Expects a root element containing CONNECT_ENTRY elements, each with a name attribute and
		// one child element per sub-attribute; createDOMDoc returns null for text that does not
		// parse.
		Document dom = this.createDOMDoc(connectGroups);

		if (dom != null) {
			Element element = dom.getDocumentElement();

			// ---- get collection of items
			NodeList nodes = element.getElementsByTagName(CONNECT_ENTRY);

			String groupName = "";

			// getElementsByTagName finds CONNECT_ENTRY elements at any depth, in document order.
			for (int p = 0; p < nodes.getLength(); p++) {

				Node node = nodes.item(p);

				// ---- Ensures that the node is a CONNECT_ENTRY
				// tag------
				if (node.getNodeName().equals(CONNECT_ENTRY)) {

					NamedNodeMap attributes = node.getAttributes();

					if (attributes != null) {
						Node nameNode = attributes.getNamedItem("name");

						if (nameNode != null) {
							groupName = nameNode.getNodeValue();
						}
					}

					Map groupAttributes = new TreeMap();

					NodeList nodeList = node.getChildNodes();

					// Child nodes include text between elements; any child whose text value trims
					// to empty is skipped, so whitespace and blank fields never become attributes.
					for (int i = 0; i < nodeList.getLength(); i++) {

						Node n = nodeList.item(i);
						String nodeName = n.getNodeName();
						String nodeValue = XMLUtil.getTextValue(n);

						if (!nodeValue.trim().equals("")) {
							// A repeated sub-attribute element overwrites the earlier one in the
							// TreeMap.
							groupAttributes.put(nodeName, nodeValue);
						}
					}
					// A repeated group name replaces the earlier entry, so each name appears once
					// in the result.
					groupEntries.put(groupName, groupAttributes);
				}
			}

			HttpSession session = request.getSession(false);
			// Parsing also replaces the session's working map, so renderGroups and
			// getConnectGrpAttrValue update session through this call.
			session.setAttribute("subFormValue", groupEntries);

		} else {
			// On unparseable input the session map is left as it was and callers get null.
			return null;
		}

		return groupEntries;
	}

	// -------------------------------------------------------------------------
	// ----------- Simple DOM Document Builder
	// ----------------------------------------------
	// -------------------------------------------------------------------------
	public Document createDOMDoc(String xml) {

		Document document = null;
		try {
			// DOCTYPE declarations are refused, so the group XML cannot pull in a DTD or entity
			// definitions; any parse failure is logged and null is returned.
			DocumentBuilderFactory factory = DocumentBuilderFactoryImpl.newInstance();
			// no DTDs or external entities in the group XML
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

			DocumentBuilder builder = factory.newDocumentBuilder();

			Reader stringReader = new StringReader(xml);
			InputSource inputSource = new InputSource(stringReader);

			document = builder.parse(inputSource);

		} catch (Exception e) {

			SystemLog.getInstance().logError(this, e.getMessage(), e);
		}
		return document;
	}

	public String lookupAccount(HttpServletRequest req) throws ServletException {

		// Returns the stored attribute as XML wrapped in one CONNECT_GROUPS element, or "" when no
		// source has a value.
		StringBuffer buff = new StringBuffer();

		AccountManager accountManager = null;

		// ----- Get attribute name
		// -------------------------------------------------
		String attributeName = req.getParameter(FIELDNAME);

		// Session maps and account data are keyed by the bare attribute name, so the form prefix
		// is removed first.
		attributeName = FieldName.unPrefix(attributeName);

		try {

			// ----- Get attribute value from Work flow values (most likely case)
			// ---------------
			AttributeValue av = getWFAttributeValue(attributeName, req);

			// ------ not found in WF values, look in Policy values
			// -----------------------------------------
			if (av == null) {
				// getPolicyAttributeValue returns an empty value, not null, when provisioning
				// values exist without this attribute, and that stops the account and default
				// lookups below.
				av = getPolicyAttributeValue(attributeName, req);
			}

			if (av != null) {

				Collection values = av.getValues();

				// An empty value returns "" at once, so renderGroups shows the empty list; the
				// draft value is not stored on this path.
				if (values.isEmpty()) {

					return buff.toString();

				}

				buff.append(createGroupTags(values));

			} else {

				String targetDN = req.getParameter(TARGET_DN);
				String operationType = req.getParameter("operation");

				// The account itself is read only for a modify operation with a non-empty target
				// DN; other operations go straight to the defaults.
				if (operationType != null && "modify".equalsIgnoreCase(operationType.trim()) && targetDN != null
						&& !targetDN.equals("")) {
					HttpSession session = req.getSession(false);
					PlatformContext platform = ITIMPlatformContext.getInstance();
					Subject subject = (Subject) session.getAttribute("subject");

					// Reads the account as the session's subject, so the data returned is what
					// that user may see.
					AccountMO accountMO = new AccountMO(platform, subject, new DistinguishedName(targetDN));

					av = accountMO.getData().getAttribute(attributeName);
					if (av != null) {
						Collection values = av.getValues();
						buff.append(createGroupTags(values));
					}

				}

				// Reached when the account lookup was skipped or the account has no value for the
				// attribute.
				if (av == null) {
					// ------ Get attribute value from Default values if others
					// fail
					// -----------------------------------
					av = getDefaultAttributeValue(attributeName, req);

					if (av != null) {
						Collection values = av.getValues();
						buff.append(createGroupTags(values));
					}

				}

			}

			if (av != null) {
				// ---- set as "Draft Version of attr-value"
				// -----------------------------------
				HttpSession session = req.getSession(false);
				// The found value becomes the draft that saveChanges later replaces.
				session.setAttribute("subFormAttrValue", av);
			}

		} catch (Exception ce) {
			SystemLog.getInstance().logError(this, ce.getMessage(), ce);
			// Wrapped so displayGroups receives it; there it is logged and no page is written.
			throw new ServletException(ce);
		}

		return buff.toString();
	}

	private AttributeValue getPolicyAttributeValue(String attributeName, HttpServletRequest req) {
		SystemLog.getInstance();

		// Finds the attribute in the provisioning values by case-insensitive name and rewrites
		// each value through TextUtility.escapeCharacter with the backslash-quote pair and a plain
		// quote.
		AttributeValue av = null;
		try {
			Map provValues = (Map) req.getSession(false).getAttribute("subFormProvValues");

			Set keys = provValues.keySet();

			Iterator it = keys.iterator();
			while (it.hasNext()) {
				String name = (String) it.next();

				if (name.equalsIgnoreCase(attributeName)) {
					av = (AttributeValue) provValues.get(name);
					if (av != null) {

						Collection values = av.getValues();

						Collection unescapedValues = new Vector(0);

						if (values != null && values.size() > 0) {
							Iterator it1 = values.iterator();
							while (it1.hasNext()) {
								String connectGroup = (String) it1.next();
								connectGroup = TextUtility.escapeCharacter(connectGroup, "\\\"", "\"");
								unescapedValues.add(connectGroup);
							}

						}
						// setValues replaces the values on the AttributeValue held in the session
						// map, so the stored object itself is changed.
						av.setValues(unescapedValues);

						return av;
					}
				}
			}

			// Provisioning values exist but lack the attribute: an empty value is returned so
			// lookupAccount shows an empty list.
			return new AttributeValue(attributeName, new Vector());

		} catch (Throwable t) {
			// Any failure, including a missing provisioning map, yields null so lookupAccount
			// moves on to the account and default lookups.
			return null;

		}

	}

	// ---- Get the attribute from the account defaults for the person and service
	private AttributeValue getDefaultAttributeValue(String attributeName, HttpServletRequest req) {
		SystemLog.getInstance();
		AttributeValue av = null;
		UserAuthHelper.getUserAuthInfo(req);

		// search_base holds the service DN and container_dn the person DN; both are needed to
		// compute account defaults.
		String serviceDNStr = req.getParameter("search_base");
		String personDNStr = req.getParameter("container_dn");

		try {
			// ---- Platform context and subject from the user's session
			// ---------------------------------------------------------------------------
			HttpSession session = req.getSession(false);
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) session.getAttribute("subject");

			// ---- retrieve account's management contorller
			// --------------------------------------
			AccountManager accountManager = new AccountManager(platform, subject);

			DistinguishedName serviceDN = new DistinguishedName(serviceDNStr);
			DistinguishedName personDN = new DistinguishedName(personDNStr);

			PersonMO personMO = new PersonMO(platform, subject, personDN);
			ServiceMO serviceMO = new ServiceMO(platform, subject, serviceDN);

			// Account parameters are the default attribute values for this person on this service;
			// the first one whose name matches case-insensitively is returned.
			Collection defaultValues = accountManager.getAccountParameters(personMO, serviceMO).values();
			Iterator itr = defaultValues.iterator();

			while (itr.hasNext()) {
				av = (AttributeValue) itr.next();
				String name = av.getName();

				if (name.equalsIgnoreCase(attributeName)) {
					return av;
				}

			}

			return null;

		} catch (Throwable t) {
			// A bad DN, missing parameter or lookup failure returns null, and lookupAccount then
			// leaves the grid empty.
			return null;

		}

	}

	// --- Wraps the given values in a CONNECT_GROUPS element
	// ---------------------------------------
	public String createGroupTags(Collection values) {
		// Wraps the values in an opening and closing CONNECT_GROUPS tag, one value per line;
		// values are inserted verbatim, so each has to be well-formed XML for parseConnectGroups
		// to accept the result.
		StringBuffer buff = new StringBuffer();

		Tag groupsTag = new Tag(CONNECT_GROUPS);
		buff.append(groupsTag.open() + "\n");

		Iterator it = values.iterator();
		while (it.hasNext()) {
			String val = (String) it.next();
			buff.append(val + "\n");
		}

		buff.append(groupsTag.close());

		return buff.toString();
	}

	// ---- Builds the connect group attribute value from the submitted form
	// fields and stores the group map in session
	// --------------------------------
	private AttributeValue getConnectGrpAttrValue(HttpServletRequest req) {

		// ---- To assist in extracting managing the Map, we maintain a seperate
		// Map
		// of StringBuffers
		// such that each StringBuffer holds the XML of one group
		// ----------------------------------------------
		Map grpMap = new TreeMap(); // grpName => StringBuffer
		// Posted fields arrive in no particular order, so each group's XML is collected in its own
		// buffer keyed by group name and closed only after all fields are read.
		StringBuffer grpBuf;

		// ----- Group Regester
		String grpName;
		String grpAttrName;
		String grpAttrVal;

		String fieldname = new String();
		Tag grpTag = new Tag(CONNECT_ENTRY);
		Tag attrTag;

		// Walks every request parameter; FormData.isDataField filters out the hidden control
		// fields so only per-group data fields are processed.
		for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {

			fieldname = (String) e.nextElement();

			if (FormData.isDataField(fieldname)) {

				// ---- remove all other prefixes to parse groupname
				// -----------------------------
				String attrFieldName = FieldName.unPrefix(fieldname, true);

				// --- first ("top") segment is always group name
				// ---------------------------------------
				grpName = getGroupName(attrFieldName);

				// ----- Remainder (after stripping group name token and period)
				// is the sub attribute
				// ------------------
				grpAttrName = FieldName.unPrefix(attrFieldName);

				// ---- If group name not found in map (meaning this is fisrt
				// occurance,
				// then create new stringBuffer
				// ----------------------------------------------
				grpBuf = (StringBuffer) grpMap.get(grpName);
				// The first field seen for a group opens its CONNECT_ENTRY element with the group
				// name as attribute.
				if (grpBuf == null) {
					grpBuf = new StringBuffer();

					// --- Tag match off (first) and close the tag when all
					// added
					// -------------------------------
					grpTag = new Tag(CONNECT_ENTRY);

					// --- group name is an XML attribute of the entry
					// ---------------------------------------
					grpTag.addAttribute("name", grpName);
					grpBuf.append(grpTag.open());

					// --- special case is when the attrsybute is actually
					// nulll (
					// last period )
					if (grpAttrName != null && (!grpAttrName.equals("")) && isXmlName(grpAttrName)) {

						// -------------- Put first child attr=value parameter in
						// buffer
						// ------------------------------
						grpAttrVal = req.getParameter(fieldname);

						// The first field of a group is added even when blank; parseConnectGroups
						// drops blank children later, so the result is the same as for later
						// fields.
						grpAttrVal = TextUtility.escapeSpecialCharacters(grpAttrVal);

						// The name was checked with isXmlName because it becomes an element name;
						// an invalid name would make the assembled XML unparseable and the whole
						// map would be lost.
						attrTag = new Tag(grpAttrName, grpAttrVal);
						grpBuf.append(attrTag.toString());
					}

					// ------ Add the initial string buffer into grp
					// map----------------------------
					grpMap.put(grpName, grpBuf);

					// The first field is fully handled, so the else branch must not add it a
					// second time.
					continue;

				} else {
					// ---- Add embedded subattribute only if it has a value
					// ----------------------------------------
					if (grpAttrName != null && (!grpAttrName.equals("")) && isXmlName(grpAttrName)) {
						grpAttrVal = req.getParameter(fieldname);

						// Later blank values are skipped so empty inputs add no elements.
						if (grpAttrVal != null && !grpAttrVal.trim().equals("")) {
							// escape special characters
							grpAttrVal = TextUtility.escapeSpecialCharacters(grpAttrVal);

							attrTag = new Tag(grpAttrName, grpAttrVal);
							grpBuf.append(attrTag.toString());
						}

					}
				}

			}
		}

		// grpMap is a TreeMap, so buffers come out in group-name order.
		Collection collection = grpMap.values();

		Vector values = new Vector(); // not a generic colleciton
		Iterator it = collection.iterator();

		while (it.hasNext()) {
			StringBuffer buf = (StringBuffer) it.next();
			// grpTag is the last CONNECT_ENTRY tag built, and all entries share that element name,
			// so its closing tag closes every buffer.
			buf.append(grpTag.close());
			values.add(buf.toString());
		}

		String connectGroups = createGroupTags(values);

		// ----- create Map from XML
		// ---------------------------------------------------------
		Map m = parseConnectGroups(req, connectGroups);

		// ---- create attribute value named after the form field
		// ----------------------------
		String fieldName = req.getParameter(FIELDNAME);

		fieldName = FieldName.unPrefix(fieldName);
		// The attribute value is named after the unprefixed form field and starts empty, so it
		// stays empty if parsing fails.
		AttributeValue av = new AttributeValue(fieldName, new Vector(0));

		// ---------- Recreate String from group COnnect collecction (ensures
		// sorted
		// entries
		if (m != null) {

			// Rebuilds the values from the parsed map in sorted order, converting revoke and
			// resume dates to generalized time.
			Collection sortedVals = this.toSortedXML(m);
			av.setValue(sortedVals);

			// -- update session group attributes
			// -----------------------------
			HttpSession session = req.getSession(false);
			// Sets the same map that parseConnectGroups already stored in session.
			session.setAttribute("subFormValue", m);

		}
		return av;
	}

	// ---- Sub-attribute names become XML element names
	private static boolean isXmlName(String name) {
		// Accepts names starting with a letter or underscore followed by letters, digits,
		// underscore, hyphen or period; "OWNER" passes, "1X" and "A B" fail.
		if (name == null || name.length() == 0) {
			return false;
		}
		char first = name.charAt(0);
		if (!(Character.isLetter(first) || first == '_')) {
			return false;
		}
		for (int i = 1; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.')) {
				return false;
			}
		}
		return true;
	}

	// ---- Renders Map in sorted-group order
	// ---------------------------------------------------
	private Collection toSortedXML(Map m) {
		// Serializes each group as one CONNECT_ENTRY string; TreeMap iteration orders groups and
		// their sub-attributes by name.
		Collection values = new Vector(0);

		Set keys = m.keySet();
		Iterator it1 = keys.iterator();
		while (it1.hasNext()) {
			StringBuffer buff = new StringBuffer();
			String grpName = (String) it1.next();

			// ---- separate sub-element by group heading
			// ---------------------------------------
			Tag grpTag = new Tag(CONNECT_ENTRY);
			grpTag.addAttribute("name", grpName);
			buff.append(grpTag.open());

			// Every inner map is a TreeMap, created either by parseConnectGroups or by addGroups.
			Map attributes = (TreeMap) m.get(grpName);
			Set keys1 = attributes.keySet();
			Iterator it2 = keys1.iterator();

			while (it2.hasNext()) {
				String subAttrName = (String) it2.next();

				if (subAttrName == null || subAttrName.trim().equals("")) {
					continue;
				}

				String subAttrValu = (String) attributes.get(subAttrName);

				// Blank values are left out of the stored XML.
				if (subAttrValu == null || subAttrValu.trim().equals("")) {
					continue;
				}

				// ---- convert to generalized time if subattr is
				// REVOKE_DATE or RESUME_DATE
				// ---------------------
				if (subAttrName.equalsIgnoreCase(CONNECT_RESUME_DATE)
						|| subAttrName.equalsIgnoreCase(CONNECT_REVOKE_DATE)) {

					// Only revoke and resume dates are converted, from MM/DD/YYYY to
					// YYYYMMDD0000Z; DATE and LAST_DATE are stored as they were posted.
					subAttrValu = toGeneralizedTimeSyntax(subAttrValu);
				}

				Tag attrTag = new Tag(subAttrName, subAttrValu);
				buff.append(attrTag.toString());
			}

			// ------- Close the group and dump into collection vector
			// ---------------------------
			buff.append(grpTag.close());
			values.add(buff.toString());
		}

		return values;
	}

	// ---- Convert MM/DD/YYYY to generalized time
	// ---- with time 0000 and GMT (Z)
	// ---- (Remember, the revoke/resume date is only month-date-year format)
	// -----------
	// ---- Null or empty input is returned unchanged; an empty string is
	// returned if the input cannot be split
	// ------------------------------------------------------------
	private String toGeneralizedTimeSyntax(String inputDate) {

		// ---- guard against bad inout
		// -----------------------------------------------------
		if (inputDate == null || inputDate.equals("")) {
			// Null or empty input is returned as is, so a missing date stays missing.
			return inputDate;
		}

		String generalizedTimeSyntax = "";
		try {

			String month = inputDate.substring(0, 2);

			String day = inputDate.substring(3, 5);

			// The year takes everything after the second slash, so the text is assumed to be
			// exactly MM/DD/YYYY; "MM/DD/YYYY" becomes "YYYYMMDD0000Z".
			String year = inputDate.substring(6, inputDate.length());

			// --- add default GMT (Z) and exact on-the hour time (0000)
			// -------------
			generalizedTimeSyntax = year + month + day + "0000Z";

		} catch (Exception e) {
			// Input shorter than six characters makes substring throw, and the method returns ""
			// after logging.
			SystemLog.getInstance().logError(this, e.getMessage() + " - invalid date format: " + inputDate, e);
		}

		return generalizedTimeSyntax;
	}

	// ------------ Group name is the part before the first period
	// -------------------------------------
	private String getGroupName(String unPrefixName) {

		// Splits at the first period only, so the remainder may itself contain periods.
		int i = unPrefixName.indexOf(".");

		if (i != -1) {
			String groupName = unPrefixName.substring(0, i);
			return groupName;
		}
		return unPrefixName;
	}

	/**
	 * Debug dump of every group's non-blank sub-attributes; any failure is swallowed because it
	 * only feeds the log.
	 */
	private void printDebugTable(Map m) {
		try {
			StringBuffer debug = new StringBuffer("\n\n");

			Set keys = m.keySet();
			Iterator it1 = keys.iterator();
			while (it1.hasNext()) {
				String grpName = (String) it1.next();

				debug.append("\nGROUP NAME: " + grpName);
				debug.append("\n------------------------\n");

				Map attributes = (TreeMap) m.get(grpName);
				Set keys1 = attributes.keySet();
				Iterator it2 = keys1.iterator();

				while (it2.hasNext()) {
					String subAttrName = (String) it2.next();

					if (subAttrName == null || subAttrName.trim().equals("")) {
						continue;
					}

					String subAttrValu = (String) attributes.get(subAttrName);

					if (subAttrValu == null || subAttrValu.trim().equals("")) {
						continue;
					}

					debug.append(padName(subAttrName) + " " + subAttrValu + "\n");
				}
			}

			debug.append("\n\n");
			SystemLog.getInstance().logDebug(this, debug.toString());
		} catch (Exception e) {
		}
	}

	private String padName(String name) {

		// Pads the name with dots to line values up; "OWNER" (5 characters) gets 10 dots, and
		// names of 15 or more characters still get one.
		int padding = 15 - name.length();
		String pad = ".";

		for (int i = 1; i < padding; i++) {
			pad += (".");
		}

		return name + " " + pad;
	}

	// --------------------------------------------------------------------
	// --------------------------------------------------------------------

	public String createHiddenFields(HttpServletRequest req) {

		// Rebuilds the hidden fields from the current request so each post carries the same form
		// definition, with names of the form "property.<fieldname>.<suffix>".
		String fieldname = req.getParameter("fieldname");
		String attrName = "property." + fieldname;

		StringBuffer buff = new StringBuffer();

		// hidden request type (empty)
		// -------------------------------------------
		Input hiddenField = new Input("hidden", REQUEST_TYPE, "");
		buff.append(hiddenField.toString());

		// --- original field name
		// --------------------------------------------------
		String fieldName = req.getParameter("fieldname");
		// Echoes the field name that lookupAccount, isReadOnly and getConnectGrpAttrValue all read
		// on the next request.
		hiddenField = new Input("hidden", FIELDNAME, fieldName);
		buff.append(hiddenField.toString());

		// ---------- Object-Class params
		// --------------------------------------------
		Tag objectClass = new Tag("input");
		objectClass.addAttribute("type", "hidden");
		String paramName = attrName + "." + OBJECT_CLASS;
		objectClass.addAttribute("name", paramName);

		objectClass.addAttribute("value", req.getParameter(paramName));

		buff.append(objectClass.toString());

		// ---------- Filter (Custom Filter) params
		// --------------------------------------------
		Tag filter = new Tag("input");
		filter.addAttribute("type", "hidden");
		paramName = attrName + "." + FILTER;
		filter.addAttribute("name", paramName);
		filter.addAttribute("value", req.getParameter(paramName));

		buff.append(filter.toString());

		// ---------- Custom servlet URI
		// --------------------------------------------
		Tag uri = new Tag("input");
		uri.addAttribute("type", "hidden");
		paramName = attrName + "." + CUSTOM_SERVLET_URI;
		uri.addAttribute("name", paramName);
		uri.addAttribute("value", req.getParameter(paramName));

		buff.append(uri.toString());

		// ---------- AttributeType=AttributeName params
		// --------------------------------------------
		Tag attribute = new Tag("input");
		attribute.addAttribute("type", "hidden");
		paramName = attrName + "." + ATTRIBUTE;
		attribute.addAttribute("name", paramName);
		attribute.addAttribute("value", req.getParameter(paramName));

		buff.append(attribute.toString());

		// ---------- Custom Servlet searchBase params
		// --------------------------------------------
		Tag searchBase = new Tag("input");
		searchBase.addAttribute("type", "hidden");
		paramName = attrName + "." + SEARCH_BASE;
		searchBase.addAttribute("name", paramName);
		searchBase.addAttribute("value", req.getParameter(paramName));

		buff.append(searchBase.toString());

		// ---------- Store current "search_base" param for requerying
		// --------------------------------------------
		Tag searchBaseLocation = new Tag("input");
		searchBaseLocation.addAttribute("type", "hidden");
		// Carries search_base forward because getDefaultAttributeValue reads it as the service DN.
		paramName = "search_base";
		searchBaseLocation.addAttribute("name", paramName);
		searchBaseLocation.addAttribute("value", req.getParameter(paramName));

		buff.append(searchBaseLocation.toString());

		// ---------- Ad Sub-Attribute Dropdown
		// --------------------------------------------
		Tag groupName = new Tag("input");
		groupName.addAttribute("type", "hidden");
		// Empty slot that the add flow fills with "~"-separated group names for
		// getAllGrpNamesToAdd.
		groupName.addAttribute("name", NEW_SUBATTR_NAME);
		groupName.addAttribute("value", "");
		buff.append(groupName.toString());

		// ---------- Add Request Type parameter
		// --------------------------------------------
		Tag reqType = new Tag("input");
		reqType.addAttribute("type", "hidden");
		// A separate request_type field with value 3, distinct from the requestType parameter that
		// service dispatches on.
		reqType.addAttribute("name", "request_type");
		reqType.addAttribute("value", "3");
		buff.append(reqType.toString());

		// ---------- If a message attribute exists in request, append it
		// ------------------
		String msg = (String) req.getAttribute("message");
		if (msg != null && msg.length() > 0) {
			buff.append(msg.toString());
		}

		return buff.toString();
	}

	// ---------------
	// Delete button is only shown when showDeleteButton is true
	// ------------------
	public String getDefaultButtonBar(boolean showDeleteButton, boolean readOnlyView, String fieldname) {
		// Read-only views get only a cancel button that runs done(); editable views get add,
		// optional delete, done and cancel buttons, each calling a page script.
		StringBuffer buff = new StringBuffer();
		Tag buttonBarTag = new Tag("buttonBar");
		buff.append(buttonBarTag.open());

		if (readOnlyView) {

			buff.append(getButton("javascript:done();", "buttoncancel"));

		} else {
			// The field name is embedded in the script call so the add popup knows which attribute
			// it serves.
			buff.append(getButton("javascript:showCustomSearchFilterPopup('" + fieldname + "');", "buttonadd"));

			if (showDeleteButton) {
				buff.append(getButton("javascript:deleteSubAttribute(document.forms['subForm']);", "buttondelete"));
			}

			buff.append(getButton("javascript:saveChanges(document.forms['subForm']);", "buttondone"));
			buff.append(getButton("javascript:cancelAndClose(document.forms['subForm']);", "buttoncancel"));

		}
		buff.append(buttonBarTag.close());
		return buff.toString();
	}

	public String getButton(String script, String image) {
		// The image key doubles as the label key for the button text.
		Button button = new Button(script, getLabel(image), image);
		return new StringBuffer(button.toString()).toString();
	}

	// ---------------------------------------------------------------------------------------
	// ----------------------- RESOURCES---------------------------------------
	// ---------------------------------------------------------------------------------------
	public void initResourceBundle(HttpServletRequest request) {

		// Both bundles are cached on the servlet and reloaded only when no bundle is loaded yet or
		// the request locale differs from the last one; a missing bundle throws, which service's
		// catch turns into the error screen.
		Locale locale = LocaleUtil.getLocale(request);
		if (labels == null || !locale.equals(labelsLocale)) {

			labels = ResourceBundle.getBundle("com.ibm.itim.bundles.CustomLabels", locale);
			labels2 = ResourceBundle.getBundle("Labels", locale);
			labelsLocale = locale;
		}
	}

	/**
	 * Falls back from the custom bundle to the general one and finally to the key itself, so a key
	 * absent from both shows as raw text.
	 */
	public String getLabel(String key) {
		String label = key;

		if (labels != null) {

			try {
				label = labels.getString(key);
			} catch (Exception e) {
				try {
					label = labels2.getString(key);
				} catch (Exception e2) {
				}
			}

		}
		return label;
	}

	/**
	 * Loads only the primary bundle when none is cached; unlike the one-argument form, a key
	 * missing from both bundles is not caught here and the exception reaches the caller.
	 */
	public String getLabel(String key, HttpServletRequest request) {

		String label = null;
		Locale locale = LocaleUtil.getLocale(request);
		if (labels == null) {
			labels = ResourceBundle.getBundle("com.ibm.itim.bundles.CustomLabels", locale);
		}

		try {
			label = labels.getString(key);
		} catch (MissingResourceException mre) {
			label = labels2.getString(key);
		}

		if (label == null || label.equals(""))
			return key;
		else
			return label;
	}

	// ---------------------------------------------------------------------------------------

	private String formatDate(HttpServletRequest req, String rawDate, String format) {

		// Expects at least twelve characters laid out as YYYYMMDDHHMM; trailing seconds or a zone
		// letter are ignored and the time is read in the server's default zone, so "YYYYMMDD0000Z"
		// becomes midnight of that day.
		String formatted = "";

		try {

			// ---- ignore null and empty strings
			// ------------------------------------------------
			if (rawDate != null && rawDate.length() > 0) {

				GregorianCalendar calendar = new GregorianCalendar();

				String year = rawDate.substring(0, 4);
				String month = rawDate.substring(4, 6);
				String day = rawDate.substring(6, 8);
				String hours = rawDate.substring(8, 10);
				String minutes = rawDate.substring(10, 12);
				calendar.set(Calendar.YEAR, Integer.parseInt(year));
				calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
				calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
				calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
				calendar.set(Calendar.MINUTE, Integer.parseInt(minutes));
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);

				Date date = calendar.getTime();

				formatted = Editor.getFormattedDate(date, format, LocaleUtil.getLocale(req));

			}
		} catch (Exception e) {
			// Text in any other layout, such as an MM/DD/YYYY value from an earlier post, fails
			// parsing and is returned unchanged.
			return rawDate;
		}

		return formatted;
	}

	public void sendTo(HttpServletRequest request, HttpServletResponse response, String servletURI)
			throws ServletException, IOException {

		// The path is taken as relative to the context root, hence the leading "/".
		ServletContext sc = this.getServletConfig().getServletContext();

		// ---- get servlet context w.r.t. incoming request
		// --------------------------------------------
		RequestDispatcher dispatcher = sc.getRequestDispatcher("/" + servletURI);

		// ---- forward the original request
		// -----------------------------
		dispatcher.forward(request, response);
	}

	public void setXSLTParameters(HttpServletRequest request) {

		// These parameters stay set on the shared transformer after the request, so every render
		// path sets them again before transforming.
		if (xsltProcessor != null) {

			String locale = LocaleUtil.getLocale(request).toString();
			xsltProcessor.setParameter("locale", locale);
			xsltProcessor.setParameter("title", getLabel(CONNECT_GROUPS));

		}

	}

	public void toHtml(String inputTree, HttpServletResponse response, Transformer xsltProcessor) {

		try {
			// Transforms the subForm model straight into the response writer; a failure is only
			// logged, which can leave a partial or empty page.
			response.setContentType("text/html; charset=UTF-8");
			Source xSource = new StreamSource(new StringReader(inputTree));
			StreamResult streamResult = new StreamResult(response.getWriter());

			SystemLog.getInstance().logDebug(this, inputTree);

			// --- Transforms inputTree (i.e. "Model") into HTML
			// --------------------------------
			xsltProcessor.transform(xSource, streamResult);
		} catch (Exception e) {
			SystemLog.getInstance().logError(this, e.getMessage(), e);
		}
	}

	public Transformer getXSLTProcessor() {

		// Compiles the stylesheet into Templates and returns a Transformer from it; on failure it
		// logs and returns the field's current value, which is null when called from init.
		try {
			// ---- Prepared to create an XSL template fromn stylesheet
			// ---------------------------
			TransformerFactory processorFactory = TransformerFactory.newInstance();

			ServletConfig servlet_config = this.getServletConfig();
			ServletContext servletCtx = servlet_config.getServletContext();

			String xslFileUri = StyleSheetLocator.getStyleSheetURI(SUBFORM_XSL);
			URL xslURL = servletCtx.getResource(xslFileUri);

			InputStream iStream = xslURL.openStream();
			Templates templates = processorFactory.newTemplates(new StreamSource(iStream));
			xsltProcessor = templates.newTransformer();

		} catch (Exception e) {
			SystemLog.getInstance().logError(this, e.getMessage(), e);

		}

		return xsltProcessor;
	}

	private AttributeValue getWFAttributeValue(String attributeName, HttpServletRequest req) {
		// Case-insensitive lookup in the workflow values; a missing map or attribute gives null,
		// unlike getPolicyAttributeValue, which returns an empty value when the attribute is
		// missing.
		AttributeValue av = null;
		try {
			Map scriptValues = (Map) req.getSession(false).getAttribute("subFormWFValues");
			Set keys = scriptValues.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {
				String name = (String) it.next();

				if (name.equalsIgnoreCase(attributeName)) {

					av = (AttributeValue) scriptValues.get(name);

					if (av != null) {
						return av;
					}

				}
			}

			return null;

		} catch (Throwable t) {
			return null;
		}
	}

}
