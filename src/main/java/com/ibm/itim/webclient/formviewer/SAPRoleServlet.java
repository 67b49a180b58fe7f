package com.ibm.itim.webclient.formviewer;

import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.apps.provisioning.AccountManager;
import com.ibm.itim.apps.provisioning.ServiceMO;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.DateInput;
import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ShortCutContext;
import com.ibm.itim.webclient.search.SearchConstants;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.StyleSheetLocator;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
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
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * provides user interface for the SAP Role sub-items.
 *
 */
public class SAPRoleServlet extends HttpServlet implements SearchConstants {

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(SAPRoleServlet.class);
	private static final String	CLASS_NAME	= SAPRoleServlet.class.getName();

	public Transformer xsltProcessor = null;
	public static final String SUBFORM_XSL = "subform.xsl";
	public static final String SAP_ROLES = "sapRoles";
	public static final String SAP_ROLES_ADD = "sapRolesAdd";
	public static final String NEW_SUBATTR_NAME = "newSubAttributeName";
	public static final String SAP_ROLES_CUE = "sapRolesCue";
	public static final String SAP_ROLE_EMPTY = "saproleempty";
	public static final String ROLES_DELIM = "|";
	public static final String ROLE_NAME = "roleName";
	public static final String START_DATE = "startDate";
	public static final String END_DATE = "endDate";
	public static final String OPTION = "option";

	private static final String DATE_FORMAT = "yyyyMMdd";
	private static final String LDATE_FORMAT = "yyyyMMddHHmm";
	private static final String BLANKS = "--";
	private static final char DATE_PREFIX = 'd';

	// used to build the button bar
	public static final String FIELDNAME = "fieldname";

	public static final String TARGET_DN = "target_dn";
	public static final String REQUEST_TYPE = "requestType";

	// used to lookup values from the hidden fields
	private static final String OBJECT_CLASS = "objectClass";
	private static final String ICON = "icon";
	private static final String FILTER = "filter";
	private static final String CUSTOM_SERVLET_URI = "customServletURI";
	private static final String ATTRIBUTE = "attribute";
	private static final String SEARCH_BASE = "searchbase";
	private static final String ADD = "add";
	private static final String DELIMITER = "~";

	// request Type
	private static final int RENDER = 1;
	private static final int ADD_ENTRY = 2;
	private static final int SAVE_CHANGES = 3;
	private static final int DELETE_ENTRY = 4;
	private static final int RESET_ENTRIES = 5;

	public static final String PERMISSIONS = "permissions";
	public static final String ATTRIBUTE_PERMISSIONS = "attributePermissions";
	public static final String RFI_PERMISSIONS = "rfiPermissions";

	// error codes
	public static final String SUBFORM_RENDERING_ERROR = "subFormRenderingError";

	public static final String ATTR_ROLE_DATE_MAX_YEAR    = "ersaprolemaxyy";
	public static final String ATTR_ROLE_DATE_MIN_YEAR    = "ersaproleminyy";
	public static final String ATTR_ROLE_DATE_SPAN_YEAR   = "ersaprolespanyy";
	public static final String ATTR_ROLE_DATE_DEFAULT_YEAR = "ersaproledefyy";

	// for internationalization
	private ResourceBundle labels = null;
	private Locale labelsLocale = null;

	/**
	 * Initializes the xstl processor.
	 */
	public void init() {
		xsltProcessor = getXSLTProcessor();
	}

	/**
	 * Checks if the session has been timed out and dispatches
	 * the request according to its request type.
	 *
	 * @param request
	 * @param response
	 */
	public synchronized void service(HttpServletRequest request,
			HttpServletResponse response) {
		try {
			final HttpSession session = request.getSession(false);
			try {
				// On a missing session this forwards to the timeout page, but execution continues.
				// Later getSession(false) calls return null, and the exceptions they cause are
				// caught by the outer handler.
				if (session == null) {
					sendTo(request, response, "popUpSessionTimedOut.jsp");
				}
			} catch (Exception e) {
				traceLogger.text (Level.DEBUG_MAX, CLASS_NAME, "service", "Exception Raised:'"+e.getMessage());
				traceLogger.exception (Level.DEBUG_MAX, this, "service", e);
			}

			response.setContentType("text/html; charset=UTF-8");
			response.setHeader("Cache-Control", "no-cache");
			response.setHeader("Pragma", "no-cache");
			response.setDateHeader("Expires", 0L);

			initResourceBundle(request);

			// get request type
			String reqType = request.getParameter(REQUEST_TYPE);
			if (reqType != null) {
				// A non-numeric requestType throws here, and the outer catch then renders the
				// error screen.
				final int requestType = Integer.parseInt(reqType);
				switch (requestType) {
				case RENDER:
					displayRoles(request, response);
					break;
				case ADD_ENTRY:
					addRoles(request, response, session);
					break;
				case SAVE_CHANGES:
					saveChanges(request, response);
					break;
				case DELETE_ENTRY:
					deleteRoles(request, response);
					break;
				// RESET_ENTRIES falls through into default. This is harmless only while default
				// does nothing.
				case RESET_ENTRIES:
					restoreLastSaved(request, response);
				default:
					break;
				}
			} else {
				displayRoles(request, response);
			}

		} catch (Exception e) {
			traceLogger.text (Level.DEBUG_MAX, CLASS_NAME, "service", "Exception Raised:'"+e.getMessage());
			traceLogger.exception (Level.DEBUG_MAX, this, "service", e);
			final String errorScreen = createErrorScreen(SUBFORM_RENDERING_ERROR);
			// The transformer is one shared instance field, so parameters set here persist across
			// requests. Each render path therefore resets onLoadScript before transforming.
			xsltProcessor.setParameter("onLoadScript", "");
			setXSLTParameters(request);
			toHtml(errorScreen, response, xsltProcessor);
		}
	}//end service

	/**
	 * Displays the current role assignments and any actions available.
	 *
	 * @param request
	 * @param response
	 */
	public void displayRoles(HttpServletRequest request,
			HttpServletResponse response) {
		String METHOD_NAME = "displayRoles";

		try {
			// check to see if there are any roles in session
			// if there are, then we can just refresh the current screen
			// instead of rebuilding it from either resetting, or from lookupAccount's logic
			final HttpSession session = request.getSession(false);
			@SuppressWarnings("unchecked")
			Map<String, Map<String, String>> rolesInSession = (TreeMap<String, Map<String, String>>) session.getAttribute("subFormValue");

			// If a role map is already in the session, it is rendered as is, so unsaved adds and
			// deletes survive a redisplay. A lookup from the account happens only when no map
			// exists yet.
			if (rolesInSession != null) {
				traceLogger.text (Level.DEBUG_MAX, CLASS_NAME, "displayRoles", "Using refreshRoles() to render.");
				refreshRoles (request, response);
			} else {
				traceLogger.text (Level.DEBUG_MAX, CLASS_NAME, "displayRoles", "Using renderRoles() to render.");

			// get the sap role attribute
			final Map<String, Map<String, String>> sapRoles = lookupAccount(request);
			// lookupAccount returns an empty map when no value was found, so the session is
			// normally seeded; a failed lookup throws and shows the error screen.
			if (sapRoles != null) {
				// set the rolesInSession
				session.setAttribute("subFormValue", sapRoles);
			}

			xsltProcessor.setParameter("onLoadScript", "");
			renderRoles(request, response, sapRoles);
			}

		} catch (Exception e) {
			traceLogger.text (Level.DEBUG_MAX, CLASS_NAME, "displayRoles", "Exception Raised:'"+e.getMessage());
			traceLogger.exception (Level.DEBUG_MAX, this, CLASS_NAME, e);
			final String errorScreen = createErrorScreen(SUBFORM_RENDERING_ERROR);
			xsltProcessor.setParameter("onLoadScript", "");
			setXSLTParameters(request);
			toHtml(errorScreen, response, xsltProcessor);
		}
	}//end displayRoles


	/**
	 * Refreshes the current role assignments -- does not rebuild
	 * the role information from Accountmo or AccountManager.
	 *
	 * @param request
	 * @param response
	 */
	@SuppressWarnings("unchecked")
	public void refreshRoles(HttpServletRequest request, HttpServletResponse response) {
		final HttpSession session = request.getSession(false);
		final Map<String, Map<String, String>> rolesInSession = (TreeMap<String, Map<String, String>>) session.getAttribute("subFormValue");

		// This assumes the map is present. If it is null, createRolesScreen throws on size().
		final String rolesScreen = createRolesScreen(request, rolesInSession);
		xsltProcessor.setParameter("onLoadScript", "");
		setXSLTParameters(request);
		toHtml(rolesScreen, response, xsltProcessor);
	}


	/**
	 * Displays the current role assignments and any actions available.
	 *
	 * @param request
	 * @param response
	 * @param sapRoles a map of the SAP roles for this assignment
	 */
	public void renderRoles(HttpServletRequest request, HttpServletResponse response, Map<String, Map<String, String>> sapRoles) {
		final String rolesScreen = createRolesScreen(request, sapRoles);
		xsltProcessor.setParameter("onLoadScript", "");
		setXSLTParameters(request);
		toHtml(rolesScreen, response, xsltProcessor);
	}

	/**
	 * Removes the list of role differences and re-displays
	 * the role assignment screen.
	 *
	 * @param request
	 * @param response
	 */
	@SuppressWarnings("unchecked")
	public void deleteRoles (HttpServletRequest request, HttpServletResponse response) {
		// retrieve the roles to be removed
		final String[] rolesToRemove = request.getParameterValues(SAP_ROLES);

		if (rolesToRemove != null) {
			final HttpSession  session = request.getSession(false);
			final Map<String, Map<String, String>> rolesInSession =  (TreeMap<String, Map<String, String>>) session.getAttribute("subFormValue");

			if (rolesInSession != null) {
			//remove the roles from the session
				for (int i = 0; i < rolesToRemove.length; i++) {
					final String roleEntry = rolesToRemove[i];
					try {
						// Removal uses the full role key, which is what the checkbox value
						// carries.
						rolesInSession.remove(roleEntry);
					} catch (Exception e) {
						traceLogger.text (Level.DEBUG_MAX, CLASS_NAME, "deleteRoles", "Exception Raised:'"+e.getMessage());
						traceLogger.exception (Level.DEBUG_MAX, this, "deleteRoles", e);
					}//end try-catch
				}//end for

			//store the rolesInSession back into the session
				try {
					session.setAttribute("subFormValue", rolesInSession);
				} catch (Exception e) {
					traceLogger.text (Level.DEBUG_MAX, CLASS_NAME, "deleteRoles", "Exception Raised:'"+e.getMessage());
					traceLogger.exception (Level.DEBUG_MAX, this, "deleteRoles", e);
				}//end try-catch
			}
		}//end if

		// refresh the role listing to see deletions are reflected
		refreshRoles(request, response);
	}//end deleteRoles

	/**
	 * Displays all the roles in the session
	 * @param roles the roles in session
	 */
	private void printRolesInSession (Map<String, Map<String, String>> roles) {
		System.out.println ("\nROLES IN SESSION\n");
		final Set<String> keys = roles.keySet();
		final Iterator<String> it = keys.iterator();

		while (it.hasNext()) {
			final String roleKey = it.next();
			System.out.println ("\t"+roleKey);
			final Map<String, String> attributes = roles.get(roleKey);
			final Set<String> attributeNames = attributes.keySet();
			final Iterator<String> attributeIt = attributeNames.iterator();

			while (attributeIt.hasNext()) {
				final String attrName = attributeIt.next();
				final String attrValue = attributes.get(attrName);

				System.out.println ("\t\t"+attrName+" = "+attrValue);
			}//end while
		}//end while
		System.out.println ("\n");
	}//end printRolesInSession

	/**
	 * Adds the roles to the internal session
	 * map and refreshes the role listing.
	 *
	 * @param request
	 * @param response
	 * @param session
	 */
	@SuppressWarnings("unchecked")
	public void addRoles(HttpServletRequest request,
			HttpServletResponse response, HttpSession session) {
		final String METHOD_NAME = "addRoles";

		// pull out all the role names delimited by '~' in the
		// hidden field for newSubAttributenames
		final Collection<String> roleEntriesToAdd = getAllRoleNamesToAdd(request);

		// initialize the map holding the roles in the session for the current attribute
		Map<String, Map<String, String>> roleMap =
			(TreeMap<String, Map<String, String>>) session.getAttribute("subFormValue");
		if (roleMap == null) {
			roleMap = new TreeMap<String, Map<String, String>>();
		}

		// process each role entry
		final Iterator<String>it = roleEntriesToAdd.iterator();
		while (it.hasNext()) {
			final String newRoleEntry = it.next();

			String roleName = newRoleEntry;
			final String startDate = getStartDate();
			String endDate;

			String attributeName = ATTR_ROLE_DATE_DEFAULT_YEAR;
			attributeName = FieldName.unPrefix(attributeName);
			AttributeValue sav =  getDefaultServiceAttributeValue( attributeName, request);
			if( null != sav ) {
				endDate = getEndDate(sav);
			} else {
				traceLogger.text(Level.DEBUG_MAX,CLASS_NAME,METHOD_NAME,"No Attribute value found for attribute "+attributeName+". Defaulting end date to current date + 1 year");
				endDate = getEndDate();
			}

			// the option follows the last delimiter
			String  option = "";
			// The entry has the form "name|option". If there is no '|', the option stays empty and
			// the whole entry is the role name.
			final int index = newRoleEntry.lastIndexOf(ROLES_DELIM);
			if (index != -1) {
				option   = newRoleEntry.substring(index+1, newRoleEntry.length());
				roleName =  newRoleEntry.substring(0,index);
			}
		
			// build the key
			String key = roleName;
			key = key + ROLES_DELIM + startDate;
			key = key + ROLES_DELIM + endDate;
			key = key + ROLES_DELIM + option;

			final Object existRole = roleMap.get(key);
			if (existRole == null) {
				// build the map
				final Map<String, String> props = new TreeMap<String, String>();
				props.put(START_DATE, startDate);
				props.put(END_DATE, endDate);
				props.put(ROLE_NAME, roleName);
				props.put(OPTION, option);

				// this is the new object which we must associate with the attribute name
				roleMap.put(key, props);
			}
		}

		// update the map associated with session attribute
		session.setAttribute("subFormValue", roleMap);

		// refresh the role listing to see the added role below the current assignments
		refreshRoles(request, response);
	}


	/**
	 * This method parses the list of role names to add
	 * from the hidden field
	 */
	private Collection<String> getAllRoleNamesToAdd(HttpServletRequest request) {
		final String delimCurrentPgRoleNames = request.getParameter(NEW_SUBATTR_NAME);

		// convert the '~' delimited values into a collection
		final Collection<String> delimCollection = new HashSet<String>();
		// An input that contains no '~' at all is ignored, so a single role must still carry a '~'
		// delimiter. StringTokenizer skips empty tokens, and duplicates collapse in the HashSet.
		if ((delimCurrentPgRoleNames != null) && (!delimCurrentPgRoleNames.equals("")) && (delimCurrentPgRoleNames.indexOf(DELIMITER) != -1)) {
			final StringTokenizer st = new StringTokenizer(delimCurrentPgRoleNames, DELIMITER);

			// store each entry in the collection
			while (st.hasMoreTokens()) {
				String roleName = st.nextToken();
				roleName = TextUtility.escapeSpecialCharacters(roleName);
				delimCollection.add(roleName);
			}
		}
		return delimCollection;
	}


	/**
	 * Associates the final list of role values with the
	 * current target. Prints subform stylesheet and
	 * previously saved list to the screen.
	 *
	 * @param request
	 * @param response
	 */
	public void saveChanges(HttpServletRequest request,
			HttpServletResponse response) {
		// obtain the roles from the client, with the updated values
		final AttributeValue av = getRoleAttrValue(request);

		// set in session so it will be submitted to server
		final HttpSession session = request.getSession(false);
		// This AttributeValue is what is later submitted. The role map in the session is rebuilt
		// from it by getRoleAttrValue.
		session.setAttribute("subFormAttrValue", av);

		// we don't really want to display anything, just close the popup
		final StringBuffer buff = new StringBuffer();
		final Tag subForm = new Tag("subForm");
		buff.append(subForm.close());

		// save the current values in an internal map so we can refresh the screen to last submitted values
		@SuppressWarnings("unchecked")
		final Map<String, Map<String, String>> roleMap =
			(TreeMap<String, Map<String, String>>) session
				.getAttribute("subFormValue");

		// clone the map -- not just store it
		final Map<String, Map<String, String>> cloneMap = new TreeMap<String, Map<String, String>> ();
		// A copy is stored so that later adds and deletes to "subFormValue" do not change the
		// snapshot used by reset. Only the outer map is copied; the inner property maps are
		// shared.
		cloneMap.putAll (roleMap);

		//store the cloned map back into the session
		session.setAttribute("subFormLastSavedValues", cloneMap);

		traceLogger.text (Level.DEBUG_MAX, CLASS_NAME, "saveChanges", "\nSAP ROLES \n"+debugValue (av));

		xsltProcessor.setParameter("onLoadScript", "done();");
		toHtml(buff.toString(), response, xsltProcessor);
	}

	/**
	 * Prints out the contents of this attribute value
	 * @param av the attribute value to print
	 * @return a string representation of the attribute value
	 */
	private String debugValue(AttributeValue av) {
		final StringBuffer buff = new StringBuffer();
		final Iterator<String> it = av.getValues().iterator();
		while (it.hasNext()) {
			String value = it.next();
			buff.append (value+"\n");
		}
		return buff.toString();
	}

	/**
	 * Creates the role screen for the current assignments.
	 *
	 * @param req
	 * @param roleEntries - all the role entries for the attribute
	 * @return role screen for the current assignments and additions
	 */
	public String createRolesScreen(HttpServletRequest req,
			Map<String, Map<String, String>> roleEntries) {
		final StringBuffer buff = new StringBuffer();

		final Tag subFormTag = new Tag("subForm");
		final Tag gridTag = new Tag("grid");
		buff.append(subFormTag.open());

		// build the screen header
		final Tag titleTag = new Tag("title");
		buff.append(titleTag.open() + getLabel(SAP_ROLES_CUE)
				+ titleTag.close());
		buff.append(gridTag.open());

		// build the column names
		if (roleEntries.size() > 0) {
			final Tag rowTag = new Tag("row");
			buff.append(rowTag.open());
			buff.append(getColumn(""));
			buff.append(getColumn(ROLE_NAME));
			buff.append(getColumn(START_DATE));
			buff.append(getColumn(END_DATE));
			buff.append(rowTag.close());
		}

		// build the existing roles displayed one row per role
		final String fieldName = req.getParameter(FIELDNAME);
		final boolean isReadOnly = isReadOnly(req,fieldName);
		final Set<String> keys = roleEntries.keySet();
		final Iterator<String> it = keys.iterator();
		int roleID = 0;

		while (it.hasNext()) {
			final String roleEntry = it.next();
			final Map<String, String> roleAttributes = roleEntries.get(roleEntry);
			buff.append(createRoleRow(req, roleID, roleEntry, roleAttributes, isReadOnly));
			roleID++;
		}

		// if there are no roles in the attribute, let the user know;
		// no delete button for an empty list
		boolean showDeleteButton = true;
		if (roleEntries.size() == 0) {
			buff.append (createEmtpyListScreen());
			showDeleteButton = false;
		}

		// add the close tag to the grid
		buff.append(gridTag.close());

		// build the button bar
		final String fieldname = req.getParameter(FIELDNAME);
		// The read-only flag also chooses the button bar, so a read-only view has only a cancel
		// button.
		buff.append(getDefaultButtonBar(showDeleteButton, isReadOnly, fieldname));

		// build the hidden fields because the button bar looks at a value coming from a hidden field
		buff.append(createHiddenFields(req));

		buff.append(subFormTag.close());

		return buff.toString();
	}

	/**
	 * Creates the row display for a single role
	 *
	 * @param req
	 * @param roleID - increments for each roleEntry; used to create unique name for each;
	 * @param roleEntry - the key of the role entry
	 * @param roleAttributes - underlying detailed attribute information
	 * @param isReadOnly - display detail information as read-only data
	 * @return a String representation of a role and its current assignments
	 */
	public String createRoleRow(HttpServletRequest req, int roleID, String roleEntry, Map<String, String> roleAttributes, boolean isReadOnly) {
		final StringBuffer buff = new StringBuffer();
		final Tag subRowTag = new Tag("subrow");
		Tag colTag = new Tag("col");

		final String roleid = Integer.toString(roleID);
		String roleName = roleAttributes.get(ROLE_NAME);

		buff.append(subRowTag.open());

		// build the hidden delete field -- used to determine if it was selected or not
		colTag = new Tag("col");
		colTag.addAttribute ("align", "center");
		buff.append (colTag.open());

		// now build the checked entry verison with all of its hiddent fields
		roleName = TextUtility.escapeSpecialCharacters(roleName);

		String option = "";
		// append the delimiters if the role name has none yet
		if (roleName.indexOf("|") == -1) {
			option  = roleAttributes.get(OPTION);
			option = TextUtility.escapeSpecialCharacters(option);
			if (option == null) {
				option = "";
			}
			roleName = roleName.concat("| ");
			roleName = roleName.concat(ROLES_DELIM);
			roleName = roleName.concat(option);
		}

		// checkbox for delete
		final Tag checkBoxTag = new Tag("input");
		checkBoxTag.addAttribute("type", "checkbox");
		checkBoxTag.addAttribute("value", roleEntry);
		checkBoxTag.addAttribute("name", SAP_ROLES);
		buff.append(checkBoxTag.close());

		// append the hidden fields as well
		// add this into the delete items
		final Input hidden = new Input("hidden", SAP_ROLES_ADD, roleID+"."+roleName);
		buff.append(hidden.toString());

		buff.append (colTag.close());

		// Role Name as text
		colTag = new Tag("col");
		buff.append(colTag.open());
		final Tag labelTag = new Tag("label");
		buff.append(labelTag.open());

		// Only the text before the first '|' is shown as the label.
		if ( (!roleName.equals("")) && (roleName.indexOf(ROLES_DELIM) != -1) ) {
			final int firstDelim = roleName.indexOf(ROLES_DELIM);
			roleName = roleName.substring (0, firstDelim);
		}

		buff.append(roleName);
		buff.append(labelTag.close());
		buff.append(colTag.close());

		// Start date field
		String startDate = roleAttributes.get(START_DATE);
		if (startDate == null) {
			startDate = "";
		}
		buff.append(colTag.open());

		// check if we are creating an ACI (Provisioning Policy); if so, don't display a date widget
		final String shortcutContext = ShortCutContext.getShortCutContext(req);
		// In the provisioning policy context, an empty date is shown as "--" rather than as a date
		// widget.
		if (shortcutContext != null && shortcutContext.equalsIgnoreCase("provisioningPolicy") && startDate.trim().equals("")) {
			buff.append(BLANKS);
		} else {
			buff.append(getStartDateWidget(roleid, startDate, req));
		}
		buff.append(colTag.close());

		// End date field
		String endDate = roleAttributes.get(END_DATE);
		if (endDate == null) {
			endDate = "";
		}
		buff.append(colTag.open());

		// check if we are creating an ACI (Provisioning Policy); if so, don't display a date widget
		if (shortcutContext != null && shortcutContext.equalsIgnoreCase("provisioningPolicy") && endDate.trim().equals("")) {
			buff.append(BLANKS);
		} else {
			buff.append(getEndDateWidget(roleid, endDate, req));
		}
		buff.append(colTag.close());

		buff.append(subRowTag.close());
		return buff.toString();
	}

	/**
	 * Retrieves the start date form input field.
	 *
	 * @param name - numeric for the role id
	 * @param formattedDate - current start date -- String formatted as yyyyMMdd
	 * @param req - the current HTTPServletRequest
	 * @return the start date widget as a String
	 */
	public String getStartDateWidget(String name, String formattedDate, HttpServletRequest req) {
		String METHOD_NAME = "getStartDateWidget";
		final Locale locale = LocaleUtil.getLocale(req);
		final DateInput dateWidget = new DateInput(locale);
		name = new StringBuffer().append(DATE_PREFIX).append(name).append(".").append(START_DATE).toString();
		dateWidget.setName(name);
		final DateFormat formatDate = new SimpleDateFormat(DATE_FORMAT);
		Date date = null;

		// The default end date sets the minimum for the widget's maximum year, so the default end
		// date is always selectable.
		Date defEndDate = getDefaultEndDate ( req);

		// format the string to display
		try {
			date = formatDate.parse(formattedDate);
			traceLogger.text (Level.DEBUG_MAX, CLASS_NAME,
					METHOD_NAME, "Passed start date:'"+date.toString());
		} catch (ParseException pe) {
			// An empty or unparseable start date shows today.
			date = new Date();
		}

		// Check service for max year
		AttributeValue sav = null;
		String attributeName = ATTR_ROLE_DATE_MAX_YEAR;
		int attrIntVal = 0;
		attributeName = FieldName.unPrefix(attributeName);
		sav = getDefaultServiceAttributeValue( attributeName, req);
		if (sav != null) {
			// the max year is at least the year of the default end date
			attrIntVal =  sav.getInt();
			Calendar cal = new GregorianCalendar();
			String msg = "Max Year Service Attribute Not Used.";
			if (null != defEndDate) {
				cal.setTime(defEndDate);
				if( attrIntVal < cal.get(Calendar.YEAR) ) {
					msg = "Max Year Service Attribute: "+sav.getName()+", Using Default Date Year Value: "+cal.get(Calendar.YEAR);
					attrIntVal =  cal.get(Calendar.YEAR);
					traceLogger.text (Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, msg);
				}
			}

			// Only years from 1901 to 9999 are applied. Otherwise the widget keeps its own range.
			if( attrIntVal > 1900 && attrIntVal < 10000 ) {
				msg = "Max Year Service Attribute: "+sav.getName()+", Value: "+sav.getValueString();
				dateWidget.setExpandedMaxYear(attrIntVal);
				traceLogger.text (Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, msg);
			}
		}

		sav = null;
		attributeName = ATTR_ROLE_DATE_MIN_YEAR;
		attrIntVal = 0;
		attributeName = FieldName.unPrefix(attributeName);
		sav = getDefaultServiceAttributeValue( attributeName, req);
		if (sav != null) {
			// only use a min year within the valid range
			attrIntVal = sav.getInt();

			if( attrIntVal > 1900 && attrIntVal < 10000) {
				String msg = "Min Year Service Attribute: "+sav.getName()+", Value: "+sav.getValueString();
				traceLogger.text (Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, msg);
				dateWidget.setExpandedMinYear(attrIntVal);
			}
		}

		sav = null;
		attributeName = ATTR_ROLE_DATE_SPAN_YEAR;
		attributeName = FieldName.unPrefix(attributeName);
		sav = getDefaultServiceAttributeValue( attributeName, req);
		if (sav != null) {
			String msg = "Span Year Service Attribute: "+sav.getName()+", Value: "+sav.getValueString();
			traceLogger.text (Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, msg);
			boolean doSpanDateYears = sav.getBoolean();
			dateWidget.setSpanYearRange(doSpanDateYears);
		}


		dateWidget.setValue(date);
		dateWidget.setIsTimeRequired(false);
		return dateWidget.toString();
	}



	/**
	 * This looks up a service attribute by name, ignoring case, on the service named by the
	 * "search_base" parameter. Any failure, including a missing session or DN, returns null.
	 */
	private AttributeValue getDefaultServiceAttributeValue(String attributeName, HttpServletRequest req) {
		final String METHOD_NAME = "getDefaultServiceAttributeValue";
		AttributeValue av = null;
		final String serviceDNStr = req.getParameter("search_base");

		try {
			final HttpSession session = req.getSession(false);
			final PlatformContext platform = ITIMPlatformContext.getInstance();
			final Subject  subject = (Subject) session.getAttribute("subject");

			final DistinguishedName serviceDN = new DistinguishedName(serviceDNStr);
			final ServiceMO serviceMO = new ServiceMO(platform, subject, serviceDN);
			final AttributeValues avs = serviceMO.getData().getAttributes();
			final AttributeValueIterator itr = avs.iterator();
			while (itr.hasNext()) {
				av = itr.next();
				final String name = av.getName();
				if (name.equalsIgnoreCase(attributeName)) {

					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, " Returning attribute Name: '" + av.getName()
							+ "' attribute Value:'" + av.getValueString() +"'");

					return av;
				}
			}

			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, " Could not find service attribute with name: '"
							+ attributeName + ". Returning null attribute value.");

			return null;
		} catch (Throwable t) {
			// just catch all to prevent exception from being seen at the client for getting service attributes
		}

		return null;
	}

	private Date getDefaultEndDate(HttpServletRequest req) {
		final String METHOD_NAME = "getDefaultEndDate";
		Date defEndDate = null;

		// look up the default end date service attribute
		String attributeName = ATTR_ROLE_DATE_DEFAULT_YEAR;
		attributeName = FieldName.unPrefix(attributeName);
		AttributeValue sav =  getDefaultServiceAttributeValue( attributeName, req);
		String msg = "Default Role End Date Service Attribute: ";
		String dateStr;
		SimpleDateFormat itimDateFormatter = null;
		if( null != sav ) {
			msg += sav.getName()+", Value: "+sav.getValueString();
			dateStr = sav.getString();
			// The service value is read as a UTC timestamp "yyyyMMddHHmm" with its 'Z' removed.
			dateStr =  dateStr.replaceFirst("Z","");
			final TimeZone timeZoneZulu = TimeZone.getTimeZone("GMT");
			itimDateFormatter = new SimpleDateFormat(LDATE_FORMAT);
			itimDateFormatter.setTimeZone(timeZoneZulu);

		} else {
			msg += attributeName+" not found, Defaulting to current date + 1 year";
			dateStr = getEndDate();
			itimDateFormatter = new SimpleDateFormat(DATE_FORMAT);
		}

		try {
			defEndDate = itimDateFormatter.parse(dateStr);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, msg+", UTC Date: "+defEndDate.toString());
		} catch (ParseException e) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "ParseException for date string "+ dateStr );
			final TimeZone timeZoneLocal = TimeZone.getDefault();
			itimDateFormatter.setTimeZone(timeZoneLocal);
			// If parsing fails, the result falls back to 31 December 9999 in the local time zone.
			// If that also fails, null is returned.
			try {
				if( null != sav ) {
					defEndDate = itimDateFormatter.parse("999912310000");
				} else {
					defEndDate = itimDateFormatter.parse("99991231");
				}
			} catch (ParseException e1) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "ParseException for date string 999912310000" );
			}
		}

		return defEndDate;
	}

	/**
	 * Retrieves the End date form input field.
	 *
	 * @param name - numeric for the role id
	 * @param formattedDate - current end date -- String formatted as yyyyMMdd
	 * @param req - the current HTTPServletRequest
	 * @return the end date widget as a String
	 */
	public String getEndDateWidget(String name, String formattedDate, HttpServletRequest req) {
		String METHOD_NAME = "getEndDateWidget";
		final Locale locale = LocaleUtil.getLocale(req);
		final DateInput dateWidget = new DateInput(locale);
		name = new StringBuffer().append(DATE_PREFIX).append(name).append(".").append(END_DATE).toString();
		dateWidget.setName(name);
		final DateFormat formatDate = new SimpleDateFormat(DATE_FORMAT);
		Date date = null;
		AttributeValue sav = null;

		Date defEndDate = getDefaultEndDate ( req);

		//format the string to display
		try {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "Passed formattedDate: " + formattedDate);
			date = formatDate.parse(formattedDate);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "Passed end date: " + date.toString());
		} catch (ParseException pe) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "ParseException Raised on given date string '" + formattedDate+"'. Message: "+pe.getMessage());
			// An end date that cannot be parsed falls back to the default end date from the
			// service, or to today plus one year.
			date = new Date();

			// If a bad Date is passed in, use the default date or date + 1

			final Calendar cal = new GregorianCalendar();
			cal.setTime(date);

			// check the default year service attribute
			if (null != defEndDate) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "Localized Role End Date: "+ defEndDate.toString());
				cal.setTime(defEndDate);
			} else {
				// default to current Date + 1
				cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "Exception Default Role End Date: " + cal.getTime().toString());
			}//end if
			date = cal.getTime();
		}

		// Check service for max year
		sav = null;
		String attributeName = ATTR_ROLE_DATE_MAX_YEAR;
		int attrIntVal = 0;
		attributeName = FieldName.unPrefix(attributeName);
		sav = getDefaultServiceAttributeValue( attributeName, req);
		if (sav != null) {

			// the max year is at least the year of the default end date
			attrIntVal = sav.getInt();
			Calendar cal = new GregorianCalendar();
			String msg = "Max Year Service Attribute Not Used.";
			if (null != defEndDate) {
				cal.setTime(defEndDate);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "MaxYear='"+attrIntVal + "' DefaultEndDateYear='" + cal.get(Calendar.YEAR)+"");
				if( attrIntVal < cal.get(Calendar.YEAR)) {
					msg = "Max Year Service Attribute: "+sav.getName()+", Using Default Date Year Value: "+cal.get(Calendar.YEAR);
					attrIntVal = cal.get(Calendar.YEAR);
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, msg);
				}
			}

			if( attrIntVal > 1900 && attrIntVal < 10000) {
				msg = "Max Year Service Attribute: "+sav.getName()+", Value: "+sav.getValueString();
				dateWidget.setExpandedMaxYear(attrIntVal);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, msg);
			}
		}

		// Check minyear
		sav = null;
		attributeName = ATTR_ROLE_DATE_MIN_YEAR;
		attrIntVal = 0;
		attributeName = FieldName.unPrefix(attributeName);
		sav = getDefaultServiceAttributeValue( attributeName, req);
		if (sav != null) {
			// only use a min year within the valid range
			attrIntVal = sav.getInt();

			if( attrIntVal > 1900 && attrIntVal < 10000) {
				String msg = "Min Year Service Attribute: "+sav.getName()+", Value: "+attrIntVal;
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, msg);
				dateWidget.setExpandedMinYear(attrIntVal);
			}
		}

		sav = null;
		attributeName = ATTR_ROLE_DATE_SPAN_YEAR;
		attributeName = FieldName.unPrefix(attributeName);
		sav = getDefaultServiceAttributeValue( attributeName, req);
		if (sav != null) {
			String msg = "Span Year Service Attribute: "+sav.getName()+", Value: "+sav.getValueString();
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, msg);
			boolean doSpanDateYears = sav.getBoolean();
			dateWidget.setSpanYearRange(doSpanDateYears);
		}

		dateWidget.setValue(date);
		dateWidget.setIsTimeRequired(false);
		return dateWidget.toString();
	}

	/**
	 * Creates the error screen showing the given message.
	 *
	 * @param message - resource bundle key of the error message
	 * @return the error screen
	 */
	public String createErrorScreen(String message) {
		final StringBuffer buff = new StringBuffer();

		final Tag subFormTag = new Tag("subForm");
		final Tag gridTag = new Tag("grid");
		buff.append(subFormTag.open());

		// build the screen header
		Tag titleTag = new Tag("title");
		buff.append(titleTag.open() + getLabel(SAP_ROLES_CUE)
				+ titleTag.close());
		buff.append(gridTag.open());

		// display the error message
		final Tag rowTag = new Tag("row");
		final Tag subRowTag = new Tag("subrow");
		buff.append(rowTag.open());
		buff.append(subRowTag.open());
		final Tag colTag = new Tag("col");
		buff.append(colTag.open());
		final Tag labelTag = new Tag("label");
		buff.append(labelTag.open() + getLabel(message) +labelTag.close());
		buff.append(colTag.close());
		buff.append(subRowTag.close());
		buff.append(rowTag.close());

		// add the close tag to the grid
		buff.append(gridTag.close());

		// build the button bar
		// the error screen uses the read-only button bar
		buff.append(getDefaultButtonBar(false, true, ""));

		buff.append(subFormTag.close());

		return buff.toString();
	}

	/**
	 * Displays the appropriate message when no entries exist for the sap role attribute.
	 *
	 * @return a string representation of the empty role list.
	 */
	public String createEmtpyListScreen() {
		final StringBuffer buff = new StringBuffer();
		Tag rowTag = new Tag("row");
		final Tag subRowTag = new Tag("subrow");

		buff.append (rowTag.open());
		buff.append (subRowTag.open());
		rowTag = new Tag ("col");
		buff.append (rowTag.open());
		rowTag = new Tag ("label");
		buff.append (rowTag.open()+getLabel(SAP_ROLE_EMPTY)+rowTag.close());
		rowTag = new Tag ("col");
		buff.append (rowTag.close());
		buff.append (subRowTag.close());
		rowTag = new Tag ("row");
		buff.append (rowTag.close());

		return buff.toString();
	}

	/**
	 * Builds the column name.
	 *
	 * @param labelKey - key to the resource bundle.
	 * @return a formatted String representing the column name.
	 */
	public String getColumn(String labelKey) {
		final StringBuffer buff = new StringBuffer();

		final Tag colTag = new Tag("col");
		buff.append(colTag.open());
		final Tag labelTag = new Tag("label");
		buff.append(labelTag.open() + getLabel(labelKey) + labelTag.close());
		buff.append(colTag.close());

		return buff.toString();
	}

	/*
	* if it is a modify, first check attribute read only
	*/
	public boolean isReadOnly (HttpServletRequest request, String fieldName) {
		// permissions
		boolean result = true;
		// On modify, "isReadOnlyOnModify" forces read-only before permissions are checked.
		if ("modify".equalsIgnoreCase(request.getParameter("operation")) && Boolean.valueOf(request.getParameter("isReadOnlyOnModify"))) {
			return true;
		}

		Map<String, String> attrRights = getAttributePermissionsFromSession(request);
		fieldName = FieldName.unPrefix(fieldName);

		if (attrRights != null) {
			String permission = attrRights.get(fieldName);
			if (permission != null) {
				// Without a permission entry the field is read-only. It is editable only for
				// "rfiField" or for a permission that contains 'w'.
				if ("rfiField".equalsIgnoreCase(permission) || permission.indexOf("w") != -1) {
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * Obtains the permissions map from the session.
	 *
	 * @param request		the current request
	 * @return the permissions map, or null if no permissions exist
	 */
	public Map<String, String> getAttributePermissionsFromSession(HttpServletRequest request) {
		Map<String, String> attributePermissions = null;

		// try to get values from WF first
		Map<String, Object> values = (Map<String, Object>) getObjectFromHttpSession("subFormWFValues", request);

		if (values != null) {
			attributePermissions = (Map<String, String>) getObjectFromHttpSession(RFI_PERMISSIONS, request);
		} else {
			// try to get values from provisioning policy next
			values = (Map<String, Object>) getObjectFromHttpSession("subFormProvValues", request);

			if (values != null) {
				attributePermissions = (Map<String, String>) getObjectFromHttpSession(ATTRIBUTE_PERMISSIONS,
						request);
			} else {
				// finally, grab the permissions for the current request if no values exist
				attributePermissions = (Map<String, String>) getObjectFromHttpSession(PERMISSIONS, request);
			}
		}
		return attributePermissions;
	}

	/**
	 * Obtains an attribute from the HTTP session based on the name.
	 *
	 * @param name
	 * @param req
	 * @return the Object, or null if it doesn't exist
	 */
	public Object getObjectFromHttpSession(String name, HttpServletRequest req) {
		final HttpSession session = req.getSession(false);
		return session.getAttribute(name);
	}

	/**
	 * Retrieves a parameter by the attribute name, which may appear in
	 * either the servlet request OR the session.
	 *
	 * @param fieldName - Name of the field (attribute) to be returned.
	 * @return String - The name of the field, or null if not found.
	 */
	public String getParameter(String fieldName, HttpServletRequest req) {
		// Attempt to get the field a standard way.
		String field = (String) req.getAttribute(fieldName);

		// Lookup order is request attribute, then request parameter, then session. A blank value
		// counts as missing.
		if (isNullOrEmpty(field))
			field = req.getParameter(fieldName);

		if (isNullOrEmpty(field))
			field = (String) getObjectFromHttpSession(fieldName, req);

		return field;
	}

	/**
	 * Retrieves a parameter by the attribute name, which may
	 * appear in the servlet request OR the session.
	 *
	 * @param fieldName - Name of the field to be returned.
	 * @return field
	 */
	public String getParameter(HttpServletRequest req, String fieldName) {
		return getParameter(fieldName, req);
	}

	/**
	 * Returns if an object is null or empty. This is used for query tags to see
	 * if parms or other entities are empty or not
	 *
	 * @param param the object required to not be empty or null
	 * @return true if null, empty, or trimmable, ;false otherwise
	 */
	public boolean isNullOrEmpty(String param) {
		boolean result = false;

		if (param == null) {
			result = true;
		} else if (param.equals("") || param.trim().length() == 0) {
			result = true;
		}

		return result;
	}

	/**
	 * Attempts to obtain the role information from workflow values, provisioning
	 * policy values, the account, or the default account parameters.
	 * @param req the current HTTPServletRequest
	 * @return map of roles
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, String>> lookupAccount(HttpServletRequest req) throws ServletException {
		String METHOD_NAME = "lookupAccount";
		Map<String, Map<String, String>> result = new TreeMap<String, Map<String, String>>();
		AttributeValue av = null;
		
		String gotFrom = "UNKNOWN";
		String attrName = "UNKNOWN";
		String attrVal = "UNKNOWN";

		try {
			String attributeName = req.getParameter(FIELDNAME);
			attributeName = FieldName.unPrefix(attributeName);
			final HttpSession session = req.getSession(false);

			av = getWFAttributeValue(attributeName, req);
			if (av != null) {
				gotFrom = "getWFAttributeValue";
				attrName = av.getName();
				attrVal = av.getValueString();
			}

			// Check for Provisioning Policy
			if (av == null) {
				av = getPolicyAttributeValue(attributeName, req);
				if (av != null) {
					gotFrom = "getPolicyAttributeValue";
					attrName = av.getName();
					attrVal = av.getValueString();
				}
			}

			// use the value found so far, otherwise read it from the account or the defaults
			if (av != null) {
				final Collection<String> values = av.getValues();
				result = createRolesMap(values);
			} else {
				String targetDN = req.getParameter(TARGET_DN);
				String operationType = req.getParameter("operation");

				if ((targetDN != null) && !targetDN.equals("") && (operationType != null) && "modify".equalsIgnoreCase(operationType)) {
					final PlatformContext platform = ITIMPlatformContext.getInstance();
					final Subject  subject = (Subject) session.getAttribute("subject");
					final AccountMO accountMO = new AccountMO(platform, subject, new DistinguishedName(targetDN));
					av = accountMO.getData().getAttribute(attributeName);
	
					if (av != null) {
						gotFrom = "AccountMO";
						attrName = av.getName();
						attrVal = av.getValueString();
						final Collection<String> values = av.getValues();
						result = createRolesMap(values);
					}
				} else {
					av = getDefaultAttributeValue(attributeName, req);
					if (av != null) {
						gotFrom = "getDefaultAttributeValue";
						attrName = av.getName();
						attrVal = av.getValueString();
						final Collection<String> values = av.getValues();
						result = createRolesMap(values);
					}
				}
			}
		} catch (Exception ce) {
			SystemLog.getInstance().logError (this, ce);
			throw new ServletException(ce);
		}

		// Whatever value was found is stored so that closing without edits still submits the
		// original value.
		if (av != null) {
			HttpSession session = req.getSession(false);
			session.setAttribute("subFormAttrValue", av);
		}

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "Attribute:'"+attrName+"' From '"+gotFrom+"' with value '"+attrVal);

		return result;
	}

	/*
	 * Provision Policy: From subFormProvValues hasMap
	 * @return AttributeValue
	 */
	@SuppressWarnings("unchecked")
	private AttributeValue getPolicyAttributeValue(String attributeName, HttpServletRequest req) {
		AttributeValue av = null;
		try {
			final Map<String, AttributeValue> provValues = (Map<String, AttributeValue>) req.getSession(false).getAttribute("subFormProvValues");

			if( null != provValues) {
				final Set<String> keys = provValues.keySet();
				Iterator<String> it = keys.iterator();
				String name;
	
				while (it.hasNext()) {
					name = it.next();
					if (name.equalsIgnoreCase(attributeName)) {
						av = provValues.get(name);
						if (av != null) {
							traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getPolicyAttributeValue", "Returning attribute value: "+debugValue (av));
							return av;
						}
					}
				}
			}

		} catch (Throwable t) {
			// just catch all to prevent exception from being seen at the client for getting default search attributes
		}
		return null;
	}

	/**
	 * If we could not read the values, or no values exist, obtain the default
	 * values from database.
	 *
	 * @param attributeName
	 * @return the default AttributeValue, or null if none exists
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	private AttributeValue getDefaultAttributeValue(String attributeName, HttpServletRequest req) {
		AttributeValue av = null;
		final String serviceDNStr = req.getParameter("search_base");
		final String personDNStr = req.getParameter("container_dn");

		try {
			final HttpSession session = req.getSession(false);
			final PlatformContext platform = ITIMPlatformContext.getInstance();
			final Subject  subject = (Subject) session.getAttribute("subject");
			final AccountManager accountManager = new AccountManager(platform, subject);
			final DistinguishedName serviceDN = new DistinguishedName(serviceDNStr);
			final DistinguishedName personDN = new DistinguishedName(personDNStr);
			final PersonMO personMO = new PersonMO(platform, subject, personDN);
			final ServiceMO serviceMO = new ServiceMO(platform, subject, serviceDN);
			final AttributeValues defaultValues = accountManager.getAccountParameters(personMO, serviceMO);
			final Iterator<AttributeValue> itr = defaultValues.values().iterator();

			while (itr.hasNext()) {
				av = itr.next();
				String name = av.getName();
				if (name.equalsIgnoreCase(attributeName)) {
					return av;
				}
			}

		} catch (Throwable t) {
			// just catch all to prevent exception from being seen at the client for getting default search attributes
		}
		return null;
	}

	/**
	 * Parses each role string entry and creates a sub-map of properties
	 * for each item.
	 *
	 * @param values - the values obtain from the account attribute
	 * @return a Map of roles, where the key maps to a Map of properties
	 */
	public Map<String, Map<String, String>> createRolesMap(Collection<String> values) {
		Map<String, Map<String, String>> rolesMap = new TreeMap<String, Map<String, String>>();
		final Iterator<String> it = values.iterator();

		while (it.hasNext()) {
			String role = it.next();
			// Blank values are skipped. Each full raw string becomes the key, so duplicates
			// collapse.
			if ((role != null) && !role.trim().equals("")) {
				rolesMap.put(role, createRoleMap(role));
			}
		}

		return rolesMap;
	}


	/**
	 * Creates the values for each role
	 *
	 * @param tokenized the role entry, its parts delimited by '|'
	 * @return the Map of properties
	 */
	public Map<String, String> createRoleMap(String tokenized) {
		Map<String, String> roleMap = new HashMap<String, String>();

		// make sure each value is populated if the values does not have a delimiter
		String[] initialTokens = new String[]{"&#xa0;","","",""};

		if (tokenized != null) {
			// split drops trailing empty strings, so "R1|||" yields one token and the remaining
			// slots keep their defaults. Tokens past the fourth are ignored.
			String[] tokens = tokenized.split("\\|");

			if (tokens.length < initialTokens.length) {
				System.arraycopy(tokens, 0, initialTokens, 0, tokens.length);
			} else {
				System.arraycopy(tokens, 0, initialTokens, 0, initialTokens.length);
			}
		}

		roleMap.put(ROLE_NAME, initialTokens[0]);
		roleMap.put(START_DATE, initialTokens[1]);
		roleMap.put(END_DATE, initialTokens[2]);
		roleMap.put(OPTION, initialTokens[3]);

		return roleMap;
	}


	/**
	 * This method goes through the request parameters and obtains the
	 * values defined by the hidden field and builds the complete role
	 * name and value.
	 *
	 * @param req the current HTTPServletRequest
	 * @return the complete list of role names for the current attribute
	 */
	private AttributeValue getRoleAttrValue(HttpServletRequest req) {
		// obtain the fieldname of the current subform
		String fieldName = req.getParameter(FIELDNAME);
		fieldName = FieldName.unPrefix(fieldName);
		final Collection<String> values = new Vector<String>();

		// obtain the roles values
		final String[] roleNames = req.getParameterValues(SAP_ROLES_ADD);
		if (roleNames != null) {
			for (int i=0; i < roleNames.length; i++) {
				final String roleName = roleNames[i];

				// build the complete role entry
				String fullValue = formatValue(req, roleName);
				fullValue = TextUtility.unEscapeSpecialCharacters(fullValue);
				values.add(fullValue);
			}
		}

		// create the new value
		final AttributeValue av = new AttributeValue(fieldName, values);

		// set in session
		final HttpSession session = req.getSession(false);
		// The session map is rebuilt from the submitted strings, so its keys match the stored
		// values rather than the keys produced by addRoles.
		Map<String, Map<String, String>> rolesInSession = createRolesMap(values);
		session.setAttribute("subFormValue", rolesInSession);

		return av;
	}

	/**
	 * Builds the role values from the hidden flag [roleName] and
	 * the start and end dates taken from the date widget.
	 */
	private String formatValue(HttpServletRequest req, String roleName) {
		String fullValue = "";

		try {
			// The hidden value has the form "<roleID>.<name>|...|<option>", as written by
			// createRoleRow. If there is no '.' or no '|', substring throws, the exception is
			// logged, and an empty string is returned for that entry.
			final int firstDot = roleName.indexOf(".");
			final String roleId = roleName.substring(0, firstDot);
			final int firstDelim = roleName.indexOf(ROLES_DELIM);
			final String wholeName = roleName.substring(firstDot + 1, firstDelim);
			int lastDelim = roleName.lastIndexOf(ROLES_DELIM);

			// The option is whatever follows the last '|'. Example: "3.R1| |X" gives the name "R1"
			// and the option "X".
			String option = roleName.substring(lastDelim + 1, roleName.length());
			final String startDate = parseDate(req, roleId, START_DATE);
			final String endDate = parseDate(req, roleId, END_DATE);

			// If both date widgets were missing from the request and there is no option, only the
			// name is stored, with no date fields or delimiters.
			if (startDate.equals("") && endDate.equals("") && option.equals("")) {
				fullValue = wholeName;
			} else {
				fullValue = wholeName + ROLES_DELIM;
				fullValue = fullValue + startDate + ROLES_DELIM;
				fullValue = fullValue + endDate + ROLES_DELIM;
			}
			fullValue = fullValue + option;
		} catch (Exception e) {
			traceLogger.text (Level.DEBUG_MAX, CLASS_NAME, "formatValue", "Exception Raised:'"+e.getMessage());
			traceLogger.exception (Level.DEBUG_MAX, this, "formatValue", e);
		}
		return fullValue;
	}

	/**
	 *
	 * @param req the current HTTPServletRequest
	 * @param roleId numeric value of the role id
	 * @param dateName the attribute name for the calendarentry
	 * @return formatted date as yyyyMMdd
	 */
	private String parseDate(HttpServletRequest req, String roleId, String dateName) {
		String fieldname = "";
		String fullDate = "";
		String month = "";
		String day = "";
		String year = "";

		//hack; since we want to make sure that the resulting date is formatted,
		//it makes it easier to parse. Cycle through list of params until we get many
		//subindex values
		final Enumeration e = req.getParameterNames();
		// The date widget posts separate fields whose names start with 'd' + roleID and contain
		// the date name plus "month", "day" or "year". Month and day are zero-padded so the result
		// is yyyyMMdd. Example: year 2025, month 3, day 7 gives "20250307".
		while (e.hasMoreElements()) {
			fieldname = (String) e.nextElement();
			// The match includes the '.' after the role ID, so roleId "1" does not match the
			// fields of roles "10", "11" and so on.
			if ((fieldname.startsWith(DATE_PREFIX + roleId + "."))
					&& (fieldname.indexOf(dateName) != -1)) {
				if (fieldname.indexOf("month") != -1) {
					month = req.getParameter(fieldname);
					if (month.length() < 2) {
						month = "0" + month;
					}
				}
				if (fieldname.indexOf("day") != -1) {
					day = req.getParameter(fieldname);
					if (day.length() < 2) {
						day = "0" + day;
					}
				}
				if (fieldname.indexOf("year") != -1) {
					year = req.getParameter(fieldname);
				}
			}
		}

		// If no matching fields are found, the result is an empty string. formatValue depends on
		// this to leave the dates out.
		fullDate = year + month + day;
		return fullDate;
	}


	/**
	 * Creates the hidden fields.
	 *
	 * This is called from the render method and stores the values required later on
	 * for addition in the submit.
	 *
	 * @param req
	 * @return the hidden fields displayed as a String
	 */
	public String createHiddenFields(HttpServletRequest req) {
		final String fieldname = req.getParameter(FIELDNAME);
		final String attrName = "property." + fieldname;
		final StringBuffer buff = new StringBuffer();

		// build the hidden fields
		Input hiddenField = new Input ("hidden", REQUEST_TYPE, "");
		buff.append(hiddenField.toString());

		String fieldName = req.getParameter(FIELDNAME);
		hiddenField = new Input ("hidden", "fieldname", fieldName);
		buff.append(hiddenField.toString());

		Tag objectClass = new Tag("input");
		objectClass.addAttribute("type", "hidden");
		String paramName = attrName + "." + OBJECT_CLASS;
		objectClass.addAttribute("name", paramName);
		objectClass.addAttribute("value", req.getParameter(paramName));
		buff.append(objectClass.toString());

		Tag filter = new Tag("input");
		filter.addAttribute("type", "hidden");
		paramName = attrName + "." + FILTER;
		filter.addAttribute("name", paramName);
		filter.addAttribute("value", req.getParameter(paramName));
		buff.append(filter.toString());

		Tag uri = new Tag("input");
		uri.addAttribute("type", "hidden");
		paramName = attrName + "." + CUSTOM_SERVLET_URI;
		uri.addAttribute("name", paramName);
		uri.addAttribute("value", req.getParameter(paramName));
		buff.append(uri.toString());

		Tag attribute = new Tag("input");
		attribute.addAttribute("type", "hidden");
		paramName = attrName + "." + ATTRIBUTE;
		attribute.addAttribute("name", paramName);
		attribute.addAttribute("value", req.getParameter(paramName));
		buff.append(attribute.toString());

		Tag searchBase = new Tag("input");
		searchBase.addAttribute("type", "hidden");
		paramName = attrName + "." + SEARCH_BASE;
		searchBase.addAttribute("name", paramName);
		searchBase.addAttribute("value", req.getParameter(paramName));
		buff.append(searchBase.toString());

		Tag searchBaseLocation = new Tag("input");
		searchBaseLocation.addAttribute("type", "hidden");
		paramName = "search_base" ;
		searchBaseLocation.addAttribute("name", paramName);
		searchBaseLocation.addAttribute("value", req.getParameter(paramName));
		buff.append(searchBaseLocation.toString());

		Tag roleName = new Tag("input");
		roleName.addAttribute("type", "hidden");
		roleName.addAttribute("name", NEW_SUBATTR_NAME);
		roleName.addAttribute("value", "");
		buff.append(roleName.toString());

		//add delimiter to hidden field
		Tag delimiter = new Tag("input");
		delimiter.addAttribute("type", "hidden");
		paramName = attrName + "." + "delimiter";
		delimiter.addAttribute("name", paramName);
		delimiter.addAttribute("value", ROLES_DELIM);
		buff.append(delimiter.toString());

		return buff.toString();
	}

	/**
	 * Creates the buttonBar with default button labels.
	 *
	 *
	 * @param showDeleteButton - display the delete button
	 * @return a String representation of the sap role button bar
	 */
	public String getDefaultButtonBar(boolean showDeleteButton, boolean readOnlyView, String fieldname) {
		final StringBuffer buff = new StringBuffer();

		final Tag buttonBarTag = new Tag("buttonBar");
		buff.append(buttonBarTag.open());

		if (readOnlyView) {
			buff.append (getButton("javascript:done();",
					"buttoncancel"));
		} else {
			buff.append(getButton("javascript:showCustomSearchFilterPopup('"+escapeJavaScriptString(fieldname)+"');",
					"buttonadd"));
			if (showDeleteButton) {
				buff.append(getButton("javascript:deleteSubAttribute(document.forms['subForm']);",
						"buttondelete"));
			}
			buff.append(getButton("javascript:saveChanges(document.forms['subForm']);",
					"buttondone"));
			buff.append(getButton("javascript:cancelAndClose(document.forms['subForm']);",
					"buttoncancel"));
		}

		buff.append(buttonBarTag.close());
		return buff.toString();
	}

	/**
	 * Encodes a value for use inside a single-quoted JavaScript string literal.
	 *
	 * @param value the value to encode
	 * @return the encoded value
	 */
	private static String escapeJavaScriptString(String value) {
		if (value == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Constructs a single button.
	 *
	 * @param script - the script run by the button
	 * @param image - the button image key
	 * @return String representing the button
	 */
	public String getButton(String script, String image) {
		final Button button = new Button (script, "", image);
		final StringBuffer buffer = new StringBuffer (button.toString());
		return buffer.toString();
	}

	/**
	 * Initializes the resource bundle. Only the default resource bundles
	 * in the server are accessed; no other bundles may be defined.
	 *
	 */
	public void initResourceBundle(HttpServletRequest request) {
		// The bundle is loaded again whenever a request's locale differs from the one it holds.
		final Locale locale = LocaleUtil.getLocale(request);
		if (labels == null || !locale.equals(labelsLocale)) {
			labels = ResourceBundle.getBundle(
					"com.ibm.itim.bundles.CustomLabels", locale);
			labelsLocale = locale;
		}
	}

	/**
	 * Obtains a string key.
	 *
	 * @param key lookup key
	 * @return the resource bundle entry if found; otherwise, the original key
	 */
	public String getLabel(String key) {
		String label = key;

		if (labels != null) {
			try {
				label = labels.getString(key);
			} catch (Exception e) {
				// do nothing -- just return the original key back
			}
		}
		return label;
	}


	/**
	 * Gets the resource value according to the key. If nothing is found, returns
	 * the key.
	 *
	 * @param key
	 * @param HttpServletRequest request
	 * @return The resource value according to the given key. If nothing is found, returns
	 * the key.
	 */
	public String getLabel(String key, HttpServletRequest request) {
		String label = null;

		final Locale locale = LocaleUtil.getLocale(request);
		if (labels == null) {
			labels = ResourceBundle.getBundle("com.ibm.itim.bundles.CustomLabels", locale);
		}

		try {
			label = labels.getString(key);
		} catch (MissingResourceException mre) {
			label = null;
		}

		if (label != null && !label.equals("")) {
			return label;
		} else {
			return key;
		}
	}

	/**
	 * send the request and response to another servlet. Forwards through
	 * the request dispatcher.
	 *
	 * @param request
	 *            servlet request object.
	 * @param response
	 *            servlet response object.
	 * @param servletURI
	 *            servlet uri.
	 * @exception ServletException
	 * @exception IOException
	 */
	public void sendTo(HttpServletRequest request,
			HttpServletResponse response, String servletURI)
	throws ServletException, IOException {
		final ServletContext sc = getServletConfig().getServletContext();
		final RequestDispatcher dispatcher = sc.getRequestDispatcher("/"
				+ servletURI);
		dispatcher.forward(request, response);
	}

	/**
	 * call transformer setParameter for locale & title
	 *
	 * @param request
	 */
	public void setXSLTParameters(HttpServletRequest request) {
		if (xsltProcessor != null) {
			final String locale = LocaleUtil.getLocale(request).toString();

			xsltProcessor.setParameter("locale", locale);
			xsltProcessor.setParameter("title", getLabel(SAP_ROLES));
		}
	}

	/**
	 * Transforms the given XML tree and writes the result to the response.
	 *
	 * @param inputTree XML string.
	 * @param response servlet response object.
	 * @param xsltProcessor the transformer to use
	 */
	public void toHtml(String inputTree,
			HttpServletResponse response, Transformer xsltProcessor) {
		try {
			Source xSource;
			final StringReader reader = new StringReader(inputTree);

			xSource = new StreamSource (reader);

			final StreamResult streamResult = new StreamResult (response.getWriter());
			xsltProcessor.transform(xSource, streamResult);
		} catch (Exception e) {
			traceLogger.text (Level.DEBUG_MAX, CLASS_NAME, "toHtml", "Exception Raised:'"+e.getMessage());
			traceLogger.exception (Level.DEBUG_MAX, this, "toHtml", e);
			String errorScreen = createErrorScreen(SUBFORM_RENDERING_ERROR);
			xsltProcessor.setParameter("onLoadScript", "");
			// If rendering the error screen also fails, this recurses again. Only a transform that
			// succeeds ends the cycle.
			toHtml(errorScreen, response, xsltProcessor);
		}
	}

	/**
	 * Gets XSL processor for processing the XML servlet response.
	 *
	 * @return the XSL processor for processing the XML servlet response.
	 */
	public Transformer getXSLTProcessor() {
		try {
			TransformerFactory processorFactory = TransformerFactory.newInstance();
			ServletConfig servlet_config = getServletConfig();
			ServletContext servletCtx = servlet_config.getServletContext();
			String xslFileUri = StyleSheetLocator.getStyleSheetURI(SUBFORM_XSL);
			URL xslURL = servletCtx.getResource(xslFileUri);
			// Any failure here leaves xsltProcessor null, and later renders then throw.
			InputStream iStream = xslURL.openStream();
			Templates templates = processorFactory.newTemplates(new StreamSource(iStream));
			xsltProcessor = templates.newTransformer();
		} catch (Exception e) {
			traceLogger.text (Level.DEBUG_MAX, CLASS_NAME, "getXSLTProcessor", "Exception Raised:'"+e.getMessage());
			traceLogger.exception (Level.DEBUG_MAX, this, "getXSLTProcessor", e);
		}
		return xsltProcessor;
	}

	/* For Workflow
	 * @return AttributeValue
	 */
	@SuppressWarnings("unchecked")
	private AttributeValue getWFAttributeValue(String attributeName, HttpServletRequest req) {
		AttributeValue av = null;
		try {
			// With no workflow map in the session, the NPE is caught and null is returned.
			final Map<String, AttributeValue> scriptValues = (Map<String, AttributeValue>)getObjectFromHttpSession("subFormWFValues", req);
			final Set<String> keys = scriptValues.keySet();
			Iterator<String> it = keys.iterator();
			String name;

			while (it.hasNext()) {
				name = it.next();
				if (name.equalsIgnoreCase(attributeName)) {
					av = scriptValues.get(name);
					if (av != null) {
						return av;
					}
				}
			}

		} catch (Throwable t) {
			// just catch all to prevent exception from being seen at the client for getting default search attributes
		}
		return null;
	}

	/**
	 * Determines the start date
	 *
	 * @return Current date formatted as yyyyMMdd
	 */
	public static String getStartDate() {
		final Date date = new Date();
		String sDate = null;
		final DateFormat formatDate = new SimpleDateFormat(DATE_FORMAT);

		sDate = formatDate.format(date);
		return sDate;
	}

	/**
	 * Determines the end date
	 *
	 * @return Current date + 1 Year formatted as yyyyMMdd
	 */
	public static String getEndDate() {
		Date date = new Date();
		String sDate = null;
		final Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
		date = cal.getTime();

		final DateFormat formatDate = new SimpleDateFormat(DATE_FORMAT);

		sDate = formatDate.format(date);
		return sDate;
	}

	/**
	 * Determines the end date
	 *
	 * @param defEndDate default end date attribute
	 *
	 * @return December 31 of next year if defEndDate is null, else the date given by defEndDate
	 */
	public static String getEndDate(AttributeValue defEndDate) {
		String METHOD_NAME = "getEndDate";
		Date date = new Date();
		String sDate = null;
		final Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		if (defEndDate != null) {
			String msg = "Role Default End Date Attribute: "+defEndDate.getName()+", Value: "+defEndDate.getValueString();
			String dateStr = defEndDate.getString();

			// The string is assumed to be at least 8 characters, "yyyyMMdd...". Anything shorter
			// makes substring throw, which is not caught.
			dateStr =  dateStr.replaceFirst("Z","");

			int year = new Integer(dateStr.substring(0,4));
			int month = new Integer(dateStr.substring(4,6));
			int day = new Integer(dateStr.substring(6,8));

			final TimeZone timeZoneZulu = TimeZone.getTimeZone("GMT");
			final SimpleDateFormat itimDateFormatter = new SimpleDateFormat(LDATE_FORMAT);
			itimDateFormatter.setTimeZone(timeZoneZulu);
			try {
				final Date savDate = itimDateFormatter.parse(dateStr);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, msg+", UTC Date: "+savDate.toString());
				cal.setTime(savDate);
			} catch (ParseException e) {
				msg += ", Year: "+year+", month: "+month+", day: "+day;
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, msg);
				cal.set(Calendar.YEAR, year);
				// Calendar months are zero-based
				cal.set(Calendar.MONTH, month - 1);
				cal.set(Calendar.DAY_OF_MONTH, day);
			}
		} else {
			// With no attribute, the result is 31 December of next year.
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
			cal.set(Calendar.MONTH, 11);
			cal.set(Calendar.DAY_OF_MONTH, 31);
		}
		date = cal.getTime();

		final DateFormat formatDate = new SimpleDateFormat(DATE_FORMAT);

		sDate = formatDate.format(date);
		return sDate;
	}

	/**
	 * Resets the current role assignments to the last saved values.
	 *
	 * @param request
	 * @param response
	 */
	@SuppressWarnings("unchecked")
	public void restoreLastSaved(HttpServletRequest request, HttpServletResponse response) {
		try {
			final HttpSession  session = request.getSession(false);

			final Map<String, Map<String, String>> lastSavedValues =  (TreeMap<String, Map<String, String>>) session.getAttribute("subFormLastSavedValues");

			// With no saved snapshot, the working map is removed, so the next render reloads it
			// from the account.
			if (lastSavedValues != null) {
				final TreeMap<String, Map<String, String>> cloneMap = new TreeMap<String, Map<String, String>>();
				cloneMap.putAll(lastSavedValues);
				session.setAttribute("subFormValue",cloneMap);
			} else {
				session.removeAttribute("subFormValue");
			}

			// we don't really want to display anything, just close the popup
			final StringBuffer buff = new StringBuffer();
			final Tag subForm = new Tag("subForm");
			buff.append(subForm.close());

			xsltProcessor.setParameter("onLoadScript", "done();");
			toHtml(buff.toString(), response, xsltProcessor);

		} catch (Exception e) {
			traceLogger.text (Level.DEBUG_MAX, CLASS_NAME, "restoreLastSaved", "Exception Raised:'"+e.getMessage());
			traceLogger.exception (Level.DEBUG_MAX, this, "restoreLastSaved", e);
		}//end try-catch
	}
	
}
