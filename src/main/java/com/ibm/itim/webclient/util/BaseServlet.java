package com.ibm.itim.webclient.util;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
* Contains helper methods that are common to most servlet requests.
*/
public abstract class BaseServlet extends HttpServlet {
    // trace logger
    protected final PDLogger traceLogger = JLogUtil.getTraceLogger(this); 

    protected static final String FOCUS_FIELD="focusField";

	//Cookies for languages and locales
	public static final String LANGUAGE = "language";
	public static final String LOCALE = "locale";

    // default country and language 
    // used to set the default Locale in case it's not specified by other means (browserdocument
    // etc.)
    protected static final String COUNTRY = "country";
    protected static final String DEFAULT_COUNTRY = "US";
    protected static final String DEFAULT_LANGUAGE = "en";
    protected static final Locale DEFAULT_LOCALE = LocaleUtil.DEFAULT_LOCALE;

	// Message for pop-up window that timed out
	public static final String POP_UP_TIMED_OUT_MSG = "popUpSessionTimedOutMsg";

	public static final String SESSION_TIMED_OUT_MSG = "main.jsp.sessionTimeout";

	// Error message when checkbox is not selected
	public static final String CHECKBOX_MESSAGE = "checkboxMessage";

	// Checkbox message cueline for empty list
	protected static final String NO_CHECKED_BOX_MESSAGE_CUE = "noCheckboxChecked";

	// Root container type is used where command is issued on the highest container
	// such as the destination organization space.
	protected static final String ROOT_CONTAINER_TYPE = "root";

	// ADD_TO_DN is used to identify a request to add an object to the container identified by 
	// the distinguished name.
	protected static final String ADD_TO_DN = "add_to_dn";

	/**	Querystring Ampersand */
	public static final String AMPERSAND = "&";

	/**
	 * Javascript Quote
	 */
	public static final String QUOTE = "'";
	public static final String JS_FUNCTION_END = "')";

	/**
	 * Javascript function parameter separator
	 */
	public static final String JS_PARAM_SEPARATOR = "','";

	/**	XML Entity notation for the "ampersand" character */
	public static final String XML_AMPERSAND = "&amp;";

    /** enRole properties */
    protected static final String UI_PROPERTIES = "enrole.ui";

    protected static final String LOGON_ID = "logonID";
    protected static final String PASSWORD = "password";
    protected static final String TENANT_ID = "tenantID";
    protected static final String TENANT_DN = "tenantDN";
    protected static final String PERSON_DN = "personDN";
    protected static final String USER_DN = "userDN";
    public static final String USER_AUTH_INFO = "userAuthInfo";

    /** Button & Agent Test parameters */
    public static final String BUTTON_TEST = "service_button_test";
    public static final String BUTTON_TEST_ALT = "buttonTestAlt";
    public static final String USE_TEST = "useTest";
    public static final String PREVIOUS_CHECKED = "prevChecked";
    public static final String FORM_PRESENT = "formPresent";
    public static final String RADIO_MESSAGE = "radioMessage";
    public static final String TEST_AGENT_MESSAGE = "agent_test_message";
    public static final String TEST_MSG_JSP = "TestMessage.jsp";
    
    /** XML string parameters */
    protected static final String ORG_DN = "org_dn";
    protected static final String CONTAINER_DN="container_dn";
    public static final String  CONTAINER_TYPE="container_type";
    public static final String CHECK_ACCESS_RIGHTS = "checkAccessRights";
    public static final String RFI_FORM = "rfi_form";
    public static final String RFI_PERMISSIONS = "rfiPermissions";
    public static final String ATTRIBUTE_PERMISSIONS = "attributePermissions";
    public static final String ENTITLEMENT_POPUP_CONTEXT = "entitlementPopup";

    /** final format XML parms */
    protected static final String CUSTOM_FORM_DIROBJ_MAP = "customFormDirObjMap";
	protected static final String OBJECT_PROFILE = "object_profile";
	protected static final String TARGET_DN = "target_dn";
	public static final String TARGET_TYPE = "target_type";
	protected static final String ONLOAD_JS = "onLoadJS";
	protected static final String DESTINATION = "destination";
	protected static final String TARGET = "target";
	protected static final String NAME = "name";
	protected static final String MENU_LABEL = "menu";
	public static final String QUIT_URL="quitURL";
	//Cue Message for XSL parameters
	public static final String XSL_PARAM_CUE_MSG = "cueMessage";
	
	//Default Quit URL page
	protected static final String QUIT_URL_PAGE="welcome.html";   
	// system role category parameter name
    protected static final String SYSTEM_ROLE_CAT="systemRoleCat";

    // error message keys
	protected static final String XSL_PROCESSING_ERROR_KEY = "com.ibm.itim.webclient.util.BaseServlet.XSL_PROCESSING_ERROR_KEY";
	protected static final String GENERAL_ERROR_MSG_KEY = "com.ibm.itim.user.GENERAL_OPERATION_ERROR";

    // error code resource bundle
    private static final String ERROR_CODE_BUNDLE = "ErrorCodes";

	private static final String APPLICATION_CONTEXT = "appContext";

    /** Login parameters */
    public static final String AUTH_PROPERTIES = "enrole.authentication";
	private static final String  ENROLE_PROPERTIES = "enrole";
    protected static final String CREDENTIALS_TYPE = AUTH_PROPERTIES + ".requiredCredentials";
    protected static final String CERTIFICATE = "certificate";

    // UTF-8 string for setContentType()
    protected static final String TEXT_HTML  = "text/html; charset=UTF-8";

	/**
	* Javascript that will be used to construct the grid-menu links
	*/
	private static final String SUBMIT_LINK= "Javascript:submitLink(";

	/**
	* Organization DN property
	*/
	public static final String ORGANIZATION_DN = "organizationDN"; 

	/**
	* Error code constants
	*/
	protected static final String AUTHORIZATION_FAILED = "com.ibm.itim.webclient.util.AUTHORIZATION_FAILED";
	protected static final String EJB_BEAN_ERROR = "com.ibm.itim.webclient.util.EJB_BEAN_ERROR";

	/** Submenu ID for the submenu selected by the user */
	protected static final String SUBMENU_ID = "submenuID";

	/**
	* Error constants
	*/
	private static final String INTERNAL_SERVICE_ERROR = "500";

	public static final String UTF8 = "text/html; charset=UTF-8";

	//unnamed entity = entity that does not have a name
	protected static final String UNNAMED_ENTITY="unnamedEntity";
	
	/** enRole properties */
	protected static final String ENROLE_PROPS = "enrole";
    protected static final String SUPPRESS_PASSWORD_ON_RESTORE_PROP = "account.restore.password.suppress";

	/**set To True in enRole.Properties file to have all password change, password reset
	* and single verify and reconcile and create account operations display the create password entry field
	*/
	private static final String ENROLE_CREATEPASSWORD_OPTION_KEY = "enrole.CreatePassword";

    /**
     * Basic XSLT transform. uses enrole.xsl.
    */
    protected void toHtml(String sourceXML,
            final HttpServletRequest req, final HttpServletResponse res) throws ServletException {

		toHtml(sourceXML, null, "enrole.xsl", req, res);
    }


    /**
     * Basic XSLT transform. uses enrole.xsl.
    */
	protected void toHtml(String sourceXML, Map params,
            final HttpServletRequest req, final HttpServletResponse res) throws ServletException {

		toHtml(sourceXML, params, "enrole.xsl", req, res);

	}


    /**
    * Basic XSLT transform.
    * The view representing the object in xsl representation (ie. form).
    */
	protected void toHtml(String sourceXML, String xslFileName,
            final HttpServletRequest req, final HttpServletResponse res) throws ServletException {
		toHtml(sourceXML, null, xslFileName, req, res);
    }
    

    /**
    * Basic XSLT transform.
    * The view representing the object in xsl representation (ie. form).
    */
	protected void toHtml(String sourceXML, Map params, String xslFileName,
            final HttpServletRequest req, final HttpServletResponse res) throws ServletException {


		// Any failure from the transform, including I/O on the response, is turned into the
		// localized XSL error, and displayErrorMessage always throws, so callers never return
		// normally on failure.
		try {
			XslWrapper wrapper = XslWrapper.getInstance();
			wrapper.process(sourceXML, xslFileName, params, req, res, this);
		}
		catch (Exception e) {
			displayErrorMessage(req, XSL_PROCESSING_ERROR_KEY);
		}
    }


	/**
	 * XSLT transform - cache version.
	 * The view representing the object in xsl representation (ie. form).
	 * The rendered HTML is cached in the session under the given lookup key.
	 */
	protected void toHtml(String sourceXML, Map params, String xslFileName,
			final HttpServletRequest req, final HttpServletResponse res, String lookupKey)
			throws ServletException {

		SystemLog log = SystemLog.getInstance();
        // The session must already exist; with getSession(false) a timed-out request yields null
        // and the next line throws NullPointerException outside the try block.
        HttpSession session = req.getSession(false);

        // look up in cache (session)
        String html = (String) session.getAttribute(lookupKey);
        // The cached HTML is keyed only by lookupKey, so a later call with different XML, params
        // or stylesheet under the same key still gets the first rendering until the attribute is
        // removed.
        try {
            if (html == null) {
                // not in cache, render xsl

                Writer writer = new StringWriter();
                XslWrapper wrapper = XslWrapper.getInstance();
                // Rendering goes to a StringWriter rather than the response so that the result can
                // be stored in the session and replayed on later calls.
                wrapper.process(sourceXML, xslFileName, params, req, res, writer, this);
                html = writer.toString();

                // cache
                session.setAttribute(lookupKey, html);
            }

			// Content type is set before getWriter so the writer picks up UTF-8; setting it after
			// getWriter has no effect on the encoding.
			try {
				res.setContentType(TEXT_HTML);
			} catch (Exception e) {
				// log and continue - user will see corrupted characters
				log.logError(this, "[BaseServlet.toHtml] setting content type "+e.getMessage(), e);
			}
			log.logDebug(this, "[BaseServlet.toHtml] encoding = "+res.getCharacterEncoding());
			PrintWriter out = res.getWriter();
            out.println(html);

        }
        catch (Exception e) {
			// A failure here may come after part of the HTML was written, so the error page can
			// follow partial output.
			displayErrorMessage(req, XSL_PROCESSING_ERROR_KEY);
        }
	}


	/**
	* Return the language as defined in the HTTP request if specified, otherwise
	* the default language.
	*/
	protected String getLanguage(HttpServletRequest req) {
		return LocaleUtil.getLanguage(req);
	}


	/**
	* Return the locale as defined in the HTTP request, otherwise
	* the language and/or default locale.
	*/
	protected Locale getLocale(HttpServletRequest req) {
		return LocaleUtil.getLocale(req);
	}


	/**
	 * Gets the GUI label bundle for a given request.
	 * The labels and messages are represented as key/value pairs in the GUI.
	 * These labels can be internationalized - (ie. use symbolic keys in the form layer
	 * where the values are filled in with a I18NMessage associated to the appropriate locale.)
	 */
	protected I18NMessage getLabelsBundle(HttpServletRequest req) {
		// get locale and bundle name based on file naming conventions ...
		Locale locale = LocaleUtil.getLocale(req);
		return new I18NMessage(locale, "Labels");
	}

	/**
	* Gets the GUI message bundle for the given request.
	* The labels and messages are represented as key/value pairs in the GUI.
	* These labels can be internationalized - (ie. use symbolic keys in the form layer
	* where the values are filled in with a I18NMessage associated to the appropriate locale.)
	*/
	protected I18NMessage getMessagesBundle(HttpServletRequest req) {
		// get locale and bundle name based on file naming conventions ...
		Locale locale = LocaleUtil.getLocale(req);
		return new I18NMessage(locale, "Messages");
	}

	/**
	 * Gets the customized GUI label bundle for a given request.
	 * The labels and messages are represented as key/value pairs in the GUI.
	 * These labels can be internationalized - (ie. use symbolic keys in the form layer
	 * where the values are filled in with a I18NMessage associated to the appropriate locale.)
	 */
	protected I18NMessage getCustomLabelsBundle(HttpServletRequest req) {
		// get locale and bundle name based on file naming conventions ...
		Locale locale = LocaleUtil.getLocale(req);
		return new I18NMessage(locale, "CustomLabels");
	}

	/**
	* Returns the locale-specific string for the given key
	*/
	protected String getErrorMessage(HttpServletRequest req, String key) {
		// Any lookup failure, including a missing bundle or key, falls back to returning the key
		// itself, so the caller always gets a non-null string when the key is non-null.
		try {
			Locale locale = getLocale(req);
			return I18NMessage.getMessage(locale, "tmsMessages", key, null);
		}
		catch (Exception e) {
			return key;
		}
	}

	/**
	* Returns the locale-specific string for the given key with substitution paramaters
	*/
	protected String getErrorMessage(HttpServletRequest req, String key, Object[] tokens) {
		try {
			Locale locale = getLocale(req);
			return I18NMessage.getMessage(locale, "tmsMessages", key, tokens);
		}
		catch (Exception e) {
			return key;
		}
	}

	/**
	* Returns the error code for the given key
	*/
	private String getErrorCode(HttpServletRequest req, String key) {

		// A missing bundle or key yields "500", so every unmapped error key is reported as an
		// internal service error.
		try {
			Locale locale = getLocale(req);

			// get error codes from error code bundle
			ResourceBundle errCodes = ResourceBundle.getBundle(ERROR_CODE_BUNDLE, locale);

			// return code
			String code = errCodes.getString(key);
			return code;
		}
		catch (Exception e) {
			return INTERNAL_SERVICE_ERROR;
		}
	}

	/**
	* Display a locale-specific error message
	*/
	protected void displayErrorMessage(HttpServletRequest req, String key) throws ServletException {
		// The message and code are placed under the standard servlet error attributes so the error
		// page can read them after the exception propagates.
		String msg = getErrorMessage(req, key);

		// set error message and code to be passed into error servlet
		req.setAttribute("javax.servlet.error.message", msg);
		req.setAttribute("com.ibm.itim.webclient.util.ErrorServlet.ERROR_CODE_KEY", getErrorCode(req, key));

		// throw a WebUIException so that the app server converts it into an
		// exception page
		throw new WebUIException(msg);
	}

	/**
	* get userAuthInfo from session and return it to the UI
	*/
	protected UserAuthInfo getUserAuthInfo(HttpServletRequest req) {
		return UserAuthHelper.getUserAuthInfo(req);
	}

	/**
	* Get the system role category from the UserAuthInfo object
	*/
	protected int getSystemRoleCategory (HttpServletRequest req) {
		// Like the other session accessors here, this assumes a live session holding a
		// UserAuthInfo; a missing session or attribute gives NullPointerException.
		HttpSession session = req.getSession(false);
		UserAuthInfo userAuthInfo = (UserAuthInfo) session.getAttribute(USER_AUTH_INFO);
		return userAuthInfo.getSystemRoleCategory();
	}

	/**
	* Construct a HREF string for the application context, target, and parameters.
	* Useful for JSP pages.
	*/
	protected String constructHref(HttpServletRequest req, String target, Hashtable parameters) {
		String uiContext = UIContext.getUIContext(req);
		return constructHref(req, uiContext, target, parameters);
	}

	/**
	* Construct a HREF string for the given UI context, application context, target,
	* and parameters.
	* Useful for JSP pages.
	*/
	protected String constructHref(HttpServletRequest req, String uiContext, String target, Hashtable parameters) {

		// Parameter names and values are appended without URL encoding, and pairs are joined with
		// "&amp;" so the result can be embedded directly in XML or HTML attributes.
		String appContext = UIContext.getUIContainer(req);

		// base string built from app context, target, and UIContext variables
		String href = appContext + '?' +
                      TARGET + '=' + target + XML_AMPERSAND +
					  "UIContext" + '=' + uiContext;

		// With null parameters only the target and UIContext are included.
		if (parameters == null) {
			return href;
		}

		// append additional parameters
		Enumeration names = parameters.keys();
		// Hashtable enumeration order is unspecified, so parameter order in the resulting href can
		// vary.
		while (names.hasMoreElements()) {
			String name = (String)names.nextElement();
			href += XML_AMPERSAND + name + '=' + parameters.get(name);
		}

		return href;
	}

	/**
	* Construct a HREF string for the given app context
	* and parameters. 
	* Useful for JSP pages.
	*/
	protected String constructHref(HttpServletRequest req, Hashtable parameters, String appContext) {
		
				// base string built from app context and UIContext variables
		String href = appContext +
					    '?' + "UIContext" + '=' + UIContext.getUIContext(req);
		
		// For example, appContext "/app" with UIContext "x" and no parameters gives
		// "/app?UIContext=x".
		if (parameters == null) {
			return href;
		}
		
		// append additional parameters
		Enumeration names = parameters.keys();
		while (names.hasMoreElements()) {
			String name = (String)names.nextElement();
			href += XML_AMPERSAND + name + '=' + parameters.get(name);
		}
		
		return href;
	}

	/**
	* Return the javascript link that calls submitLink with the given
	* target, DN, operation, type, path, final path, quit URL and destination.
	*/
	protected String constructLink(HttpServletRequest req, String target, String target_dn, String operation, String target_type, String path, String pathFinal, String quitURL, String destination) {
		// Arguments are inserted verbatim between single quotes; a value containing a quote or
		// backslash must be escaped by the caller, e.g. with escapeSingleQuote.
		String comma = JS_PARAM_SEPARATOR;
		StringBuffer sb = new StringBuffer(SUBMIT_LINK);
		sb.append(QUOTE).append(target);
		sb.append(comma).append(target_dn);
		sb.append(comma).append(operation);
		sb.append(comma).append(target_type);
		sb.append(comma).append(path);
		sb.append(comma).append(pathFinal);
		sb.append(comma).append(quitURL);
		sb.append(comma).append(destination);
		// With target "t", dn "d" and the rest "x", this yields
		// Javascript:submitLink('t','d','x','x','x','x','x','x');
		sb.append(JS_FUNCTION_END).append(";");

		return sb.toString();
	}

	/**
	 * Get the Person DN from the UserAuthInfo object
	 */
	protected String getPersonDN(HttpServletRequest req) {
		HttpSession session = req.getSession(false);
		UserAuthInfo userAuthInfo = (UserAuthInfo) session.getAttribute(USER_AUTH_INFO);
		return userAuthInfo.getPersonDN();
	}

	/**
	 * Get the last custom form directory object of the specified type which was saved to the session, but only if it matches the given dn
	 */
	protected DirectoryObject getCustomFormDirObjFrSession(HttpServletRequest req, String targetType, DistinguishedName dn) {
		HttpSession session = req.getSession(false);
		// The map holds one directory object per target type; saving a new object of the same type
		// replaces the previous one.
		HashMap dirObjMap = (HashMap) session.getAttribute(CUSTOM_FORM_DIROBJ_MAP);
		if (dirObjMap != null) {
			DirectoryObject dirObj = (DirectoryObject) dirObjMap.get(targetType);
			if (dirObj == null) {
				return null;
			}
			else {
				DistinguishedName storedDN = dirObj.getDistinguishedName();
				// A stored object of a different DN is not returned, so callers never reuse form
				// data from another entry.
				if (storedDN.equals(dn)) {
					return dirObj;
				}
				else {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Save this custom form directory object to the session
	 */
	protected void setCustomFormDirObjToSession(HttpServletRequest req, String targetType, DirectoryObject dirObj) {
		HttpSession session = req.getSession(false);
		HashMap dirObjMap = (HashMap) session.getAttribute(CUSTOM_FORM_DIROBJ_MAP);
		if (dirObjMap == null) {
			dirObjMap = new HashMap();
		}
		dirObjMap.put(targetType, dirObj);
		// The map is re-set on the session even when it already existed so the change is noticed
		// by session replication or persistence.
		session.setAttribute(CUSTOM_FORM_DIROBJ_MAP, dirObjMap);
	}

	/**
	* Get the User DN from the UserAuthInfo object
	*/
	protected String getUserDN(HttpServletRequest req) {
		HttpSession session = req.getSession(false);
		UserAuthInfo userAuthInfo = (UserAuthInfo) session.getAttribute(USER_AUTH_INFO);
		return userAuthInfo.getUserDN();
	}

	/**
	* Get the userid from the UserAuthInfo object
	*/
	protected String getUserID(HttpServletRequest req) {
		HttpSession session = req.getSession(false);
		UserAuthInfo userAuthInfo = (UserAuthInfo) session.getAttribute(USER_AUTH_INFO);
		return userAuthInfo.getUserID();
	}

	/**
	 * Log HTTP request parameters for debug.
	*/
	protected void logRequest(HttpServletRequest req) {
		// The returned session is ignored; the user ID comes from UserAuthHelper, which must find
		// auth info or the next line fails.
		req.getSession(false);
        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        String userID = userAuthInfo.getUserID();
        if (userID == null) {
            userID = req.getParameter(LOGON_ID);
        }
		SystemLog log = SystemLog.getInstance();
        String target = req.getParameter(TARGET);
        // The request summary is logged at warning level to the security category so it appears
        // even when debug logging is off.
        log.logWarning("com.ibm.itim.security", "Request by "+userID+" at "+req.getRemoteHost() +
                " for target "+ target + ", servlet " + getClass() + ", ");

		// list out request parameters
	    log.logDebug(this, "Request parameters: \t");
		Enumeration en = req.getParameterNames();
		while(en.hasMoreElements()) {
			String name = (String)en.nextElement();
			String value = req.getParameter(name);
			// never write the password to the log
			if (PASSWORD.equals(name)) {
				value = "********";
			}
			log.logDebug(this, name + " = " + value + '\t');
		}
	}

	/**
	 * Check if the user session is still active.  If the session was meant to
	 * be alive, but is null, then it has timed out and the user is forwarded
	 * to the logon page.
	 *
	 * @param request  Servlet's request object
	 * @param response Servlet's response object
	 * @return boolean true if the user is logged in, false otherwise.
	 */
	protected boolean checkUserLoggedIn(HttpServletRequest request, HttpServletResponse response)
               throws ServletException, IOException {
		HttpSession session = request.getSession(false);
		// A missing session is treated as not logged in and the request is forwarded to the logon
		// servlet; callers must stop processing when false is returned.
		if (session == null)  {
			String target = request.getParameter(TARGET);
			SystemLog log = SystemLog.getInstance();
			log.logWarning("com.ibm.itim.security", "User at " + request.getRemoteHost() + " not logged.  " + "Attempting to access " + target);
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/logon");
			dispatcher.forward(request, response);
			return false;
		}
		return true;
	}

	/**
	 * Check if the user session is still active.  If the session is null,
	 * then it has timed out and the user is forwarded to the logon page
	 * with the session timeout message.
	 *
	 * @param request  Servlet's request object
	 * @param response Servlet's response object
	 */
	protected void forwardToLogonWhenSessionTimedOut(HttpServletRequest request, HttpServletResponse response)
               throws ServletException, IOException {
		HttpSession session = request.getSession(false);
		if (session == null)  {
			Locale locale = getLocale(request);
			I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
			String message = i18NMessage.getMessage(SESSION_TIMED_OUT_MSG);
			request.setAttribute("message", message);
			getServletContext().getRequestDispatcher("/logon").forward(request, response);
		}
		// Else, this is a generic page and session does not have to be alive.
	}

	/**
	 * Forwards to the logon page with the given message, if a session exists.
	 *
	 * @param request  Servlet's request object
	 * @param response Servlet's response object
	 * @param message  the message to display on the logon page
	 */
	protected void forwardToLogon(HttpServletRequest request, HttpServletResponse response, String message)
               throws ServletException, IOException {
		HttpSession session = request.getSession(false);
		// Nothing happens when no session exists, so the message is shown only to users who still
		// have one.
		if (session != null)  {
			request.setAttribute("message", message);                   
			getServletContext().getRequestDispatcher("/logon").forward(request, response);
		}
	}

	/**
	 * Check the Create Password option from enrole.properties file
	 *
	 * @return boolean true create password option is set to allowed, false otherwise.
	 */
	protected boolean isCreatePasswordOptionAllowed() {
		boolean createPassword = true;
		try {
			Properties  enroleProp = PropertiesManager.gInstance().getProperties(ENROLE_PROPERTIES);

		    // get Create Password option from enrole.properties file
		    String createPass = enroleProp.getProperty(ENROLE_CREATEPASSWORD_OPTION_KEY);
		    // The option is disabled only when the trimmed value equals "false" exactly; any other
		    // value, or a missing property or file, leaves it enabled.
		    if ((createPass != null) && (createPass.length()>0) && (createPass.trim().equals("false"))) {
		        createPassword = false;
		    } 
		}
	    catch (IOException ie) {
	        SystemLog.getInstance().logWarning(this, "Property file enRole.properties not found");
	    }
		return createPassword;
	}
	/**
	* Get the organization DN from the UserAuthInfo object.
	*/
	public String getOrganizationDN(HttpServletRequest req) throws ServletException {
		HttpSession session = req.getSession(false);
        UserAuthInfo userAuthInfo = (UserAuthInfo) session.getAttribute(USER_AUTH_INFO);
        return userAuthInfo.getOrgDN();
	}

	/**
	* Set the URL to use when user presses Cancel.
	* This parameter should be set before the form page is displayed.
	*/
	public void setAbortURL(HttpServletRequest req, String abortURL) {
        NavigationHelper.setAbortURL(req, abortURL);
	}

	/**
	* Constructs a default cueline that says the list is empty.
	* The passed in parameter is then converted into the XML
	* format that contains the appropriate page and cue elements as
	* follows:
	* 	<page name="People Matching">
	* 		<cue>No entries found.</cue>
	* 	</page>
	*/
	protected String listEmptyXML(HttpServletRequest req, String cueKey, String pgName) {

		StringBuffer sb = new StringBuffer("");

		Tag page = new Tag("page");
		page.addAttribute(NAME, pgName);
		page.addAttribute("quitURL", QUIT_URL_PAGE);

		sb.append(page.open());

		I18NMessage messages = getMessagesBundle(req);
		// HACK: added an empty line before the cueMsg
		Tag cue = new Tag("cue", "<br/><br/>" + messages.getMessage(cueKey));

		sb.append(cue.toString());
		sb.append(page.close());
		return sb.toString();
	}


	/**
	* Returns the String representation of those integer status values
	* that can be used for any object.
	* Allowed values are:
	* 0 - active
    * 1 - inactive
	* any other value - undefined
	*
    * To define more fine-grained action,
    * use other more specific getStatusString methods.
    *
	* @param labels the resource bundle to retrieve the string out of
    * @param n the integer value representing the status
	* @return String the String status
	*/
	protected String getStatusString(ResourceBundle labels, int n) throws MissingResourceException {

    	// Status 0 maps to "active", 1 to "inactive", and any other value, such as -1 or 2, to
    	// "undefined".
    	String status = labels.getString("active");

		if (n == 1) {
    		status = labels.getString("inactive");
		}
		if(n != 1 && n != 0) {
    		status = labels.getString("undefined");
		}

		return status;

	}




	/**
	* Similar to method above except uses the I18NMessage class instead of
	* relying on correct filenames and Locale to locate the message.
	*/
	protected String getStatusString(I18NMessage labels, int n) throws MissingResourceException {

    	String status = labels.getMessage("active");

		if (n == 1) {
    		status = labels.getMessage("inactive");
		}
		if(n != 1 && n != 0) {
    		status = labels.getMessage("undefined");
		}

		return status;

	}

	/**
	* Replace the Ampersand by appropriate character.
	* Operation is done after String manipulation with Ampersand as delimeter.
	* @param inputString - string to replace in
	* @param oldAmp - old ampersand delimeter used when String was split 
	* @param newAmp - new ampersand to be used
	* @return String replacement is done on the string
	*/
	public static String replaceAmpersand(String inputString, String oldAmp, String newAmp) {
		return TextUtility.replaceLiteral(inputString, oldAmp, newAmp);
	}


	/**
	 * Escape backslashes and single quotes in a UI string so it can be placed in a quoted string
	 */
	public static String escapeSingleQuote (String inputString) {
		// Null and empty strings are returned unchanged.
		if ((inputString != null) && (inputString.length() > 0)) {
			// first escape backslash to a different one so that this is done first before
			// the escape happens to the single quote
			inputString = inputString.replaceAll("\\\\", "\\\\\\\\");

			// now escape single quote
			return TextUtility.replaceLiteral(inputString, QUOTE, "\\\'");
		}
		return inputString;
	}


	/**
     * Escape the string with embedded Unicode characters to ASCII appropriate for use in JavaScript
     *
	 */
	public static String escapeUnicodeInJS (String rawText) {
		// Quotes are escaped before Unicode escaping so the added backslashes are themselves kept
		// as plain ASCII.
		return TextUtility.escapeSpecialCharacters(UnicodeUtil.escapeUnicode(escapeSingleQuote(rawText)));
    }


	/**
	* Replace the % 20 and replace with " "
	* @param inputString - string to replace in
	*/
	public static String unescapePercent20(String inputString) {
		String operationText = " ";
		return TextUtility.replaceLiteral(inputString, "%20", operationText);
	}


	/**
	* Sets the content type to UTF-8.
	* If unable to set, just ignore -- let users use it this way instead of getting the servlet error
	* page.
	*/
	public static void setUTF8ContentType(HttpServletResponse res) {
		try {
			res.setContentType(TEXT_HTML);
		} catch (Exception e) {
			// ignore - user will see corrupted characters
		}
	}


	/**
	* Checks if user is system administrator.
	* Returns true if the user's system role category is 3 or higher.
	*/
	public boolean isSystemAdmin(HttpServletRequest req) {
		HttpSession session = req.getSession(false);
		UserAuthInfo userAuthInfo = (UserAuthInfo) session.getAttribute(USER_AUTH_INFO);
		int systemRoleCat = userAuthInfo.getSystemRoleCategory();
		
		// Categories 3 and above count as system administrator; the session and auth info must be
		// present.
		return (systemRoleCat >= 3);
	}
	
	protected void traceException(String methodName, Exception e, String additionalInfo){
		// A null additionalInfo is passed as an empty string.
		traceLogger.exception(Level.DEBUG_MIN, this, methodName, e, (additionalInfo == null ? "" : additionalInfo));
	}
	
	protected void traceText(String methodName, String debugText){
		// The level check avoids building trace calls when DEBUG_MAX is not enabled.
		if(traceLogger.isLoggable(Level.DEBUG_MAX)){
			traceLogger.text(Level.DEBUG_MAX, this, methodName, debugText);
		}
	}	

}
