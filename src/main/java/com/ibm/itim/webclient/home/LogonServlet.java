/*
 * Serves the web client's logon page and processes logon attempts. A GET ends any existing
 * session, writing a logout audit entry when the session holds a subject. It then sets the test,
 * locale, language and tenant cookies, and either renders the logon form or, under SSO, shows an
 * error page or passes the request straight to doPost. A POST builds a Credentials object from the
 * form's logonID and password, or under SSO from the decoded iv-user header, adds a tenant ID when
 * one is found, and hands it to LogonMediator.login. Failures become a message key shown on the
 * logon form or error page, and an expired credential is forwarded to the password change path;
 * both pages are built as XML from Tag and Input objects and rendered through logon.xsl.
 */
package com.ibm.itim.webclient.home;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ITIMFailedLoginException;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.Home;
import com.ibm.itim.apps.ejb.home.LogonInfo;
import com.ibm.itim.authentication.Credentials;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.logon.LogonException;
import com.ibm.itim.webclient.logon.LogonMediator;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.webclient.util.UserAuthHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Locale;

import javax.security.auth.Subject;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * LogonServlet handles input and output for the logon page.
 */
public class LogonServlet extends BaseServlet {

    /**
     * Message key carried by the ITIMFailedLoginException that doPost raises when the user ID,
     * from the form or from the header, is missing or blank.
     */
    private static final String NO_USER_ID = 
        "com.ibm.itim.webclient.home.SecretQuestionServlet.NO_USER_ID";

    /**
     * Name used both as a request parameter and as a request attribute for passing a message key
     * into doGet and doPost; the parameter wins unless it is null or blank.
     */
    public static final String MESSAGE = "message";

    public static final String AUTH_ERROR_KEY = "com.ibm.itim.apps.UserAuthInfo.LogonServlet.AUTH_ERROR_KEY";

    private static final String LDAP_SERVER_NOT_AVAILABLE_ERROR_KEY = "com.ibm.itim.authentication.DIRECTORY_UNAVAILABLE";
 
    private static final String GENERAL_LOGIN_ERROR = 
        "com.ibm.itim.webclient.LogonServlet.GENERAL_LOGIN_ERROR";

    public static final String APP_SERVER_CONFIG_ERROR_KEY = "com.ibm.itim.webclient.home.LogonServlet.APP_SERVER_CONFIG_ERROR_KEY";

    private static final String NO_PASSWORD_SUPPLIED = "com.ibm.itim.apps.UserAuthInfo.NO_PASSWORD_SUPPLIED";

    private static final String PASSWORD_EXPIRED = "com.ibm.itim.apps.ejb.home.HomeBean.PASSWORD_EXPIRED";

    /**
     * Text placed in the image element inside the login button that createLogonScreen builds.
     */
    private static final String SUBMIT_IMAGE = "login";

    // Handles the value from Language Selector Link
    private static final String LANGUAGE_SELECTOR = "languageSelector";

    // Handles the value from Establish new Session Link
    private static final String ESTABLISH_NEW_SESSION = "establishNewSession";

    private static final String CLIENT_CERTIFICATE_REQUIRED = 
        "com.ibm.itim.webclient.home.LogonServlet.CLIENT_CERTIFICATE_REQUIRED"; 
 
    /**
     * Compared, ignoring case, with the required-credentials property; a match makes the logon
     * form carry the user ID in a hidden field instead of a text box.
     */
    private static final String CERTIFICATE = "certificate";

    private static final String CLASS_NAME = LogonServlet.class.getName();

    /**
     * Trace logger keyed by this class name; the test cookie check, the credential type lookup and
     * LogonException failures are recorded here at DEBUG_MIN.
     */
    private final static PDLogger traceLogger = JLogUtil
            .getTraceLogger(CLASS_NAME);

    /**
     * Shared system log that successfulLogout writes the logout audit message to.
     */
    private final static SystemLog messageLogger = SystemLog.getInstance();

    /**
     * Inline CSS applied to both the visible user ID input and the password input.
     */
    private final static String STYLE_FOR_USERID_PASSWORD = "font-size: 13px; width: 160px;";
    
    /**
     * Key inside the enrole.authentication properties group whose value names the credential type;
     * createLogonScreen reads it to choose the user ID field.
     */
    private static final String REQUIRED_CREDENTIALS = "enrole.authentication.requiredCredentials";  
    
    private static final String LOGOUT = "logout";       
    private static final String TO_DO = "Tab=ToDo";
    /**
     * Value of the action parameter sent on a return from the secret question page; doPost then
     * redisplays the form instead of attempting a logon.
     */
    private static final String FROM_QUESTION = "from_question";
    public static final String BROWSER_DATE = "browserDate";

    /**
     * Labels key whose text becomes the welcome element's alt attribute when no error key is
     * passed.
     */
    private static final String WELCOME_MSG_KEY = "loginWelcomeMessage";
    
    /**
     * Properties group that holds the SSO flag, the SSO encoding and the build version read by
     * this servlet.
     */
    private static final String UI_PROPERTIES = "enrole.ui";

    private static final String BUILD_VERSION = "enrole.build.version";

    /**
     * Hidden field set to y on the logon form, so a submission shows it came from this form.
     */
    private static final String FROM_LOGON = "fromLogon";
    /**
     * Hidden field that echoes the request URI back with the submitted form.
     */
    private static final String FORM_ACTION = "form_action";
    /**
     * Compared against the exact strings false and true; in doPost a value that is neither skips
     * the form-only checks and still takes the header path when building credentials.
     */
    private static final String SSO_ENABLED = "enrole.ui.ssoEnabled";
    /**
     * Charset used to URL-decode the iv-user header; a missing or blank setting falls back to
     * DEFAULT_ENCODING.
     */
    private static final String SSO_ENCODING = "enrole.ui.ssoEncoding";
    private static final String DEFAULT_ENCODING = "utf-8";
    
    
    /* support of SECURITY_LOGGING */
    private static final String ENROLE_LOGGING_PROPERTIES = "enrole.logging";
    private static final String SECURITY_LOGGING = "logger.msg.com.ibm.itim.security.logChoice";
    /**
     * Values of the security logger's logChoice setting; successfulLogout writes only for success
     * or both, compared ignoring case.
     */
    private static final String SUCCESS = "success";
    private static final String FAILURE = "failure";
    private static final String BOTH = "both";
    /**
     * Message key for the logout audit entry, filled with the user ID, the remote address and the
     * server port.
     */
    private static final String USER_LOGOUT_SUCCESSFUL = "com.ibm.itim.security.USER_LOGOUT_SUCCESSFUL";
    
    /** 
     * doGet processes user requests
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    
    	/*
    	 * Get the current session if there is one
    	 * Invalidate any current session
    	 */
    	HttpSession session = req.getSession(false);
    	// getSession(false) avoids creating a session only to discard it; any session found is
    	// ended so the logon page always starts unauthenticated.
    	if (session != null) {
    		// The subject attribute comes from an earlier logon; when present, its authentication
    		// token supplies the user ID for the logout audit entry.
    		Subject subject = (Subject)session.getAttribute("subject");
    		AuthenticationObject signedToken = null;
			try {
				if (subject != null) {
					signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
	        		String userId = signedToken.getUserId();
	        		successfulLogout(req, userId);      			
				}
			} catch (ApplicationException e) {
			}
    		// Invalidation runs whether or not the audit step succeeded, since an
    		// ApplicationException from the token extraction is caught above.
    		session.invalidate();
    	}
    	    
    	// add cookie to our response to test if user has cookies enabled
        CookieManager.addTestCookie(res);

        //Add the new locale and language cookies
         
        CookieManager.addLocaleCookie(getLocale(req), res);
        // Locale and language come from the inherited getLocale and getLanguage and are stored as
        // cookies alongside the test cookie added above.
        CookieManager.addLanguageCookie(getLanguage(req), res);
        
        // The tenant is parsed from the request URI and kept in a cookie; getTenantIDFromRequest
        // reads CookieManager.getTenant as its last fallback.
        String tenantName = UserAuthHelper.extractTenant( req.getRequestURI() );
        CookieManager.addTenantCookie( tenantName, res );
        
        // These three headers stop browsers and proxies from caching the page; an Expires date of
        // 0 is the epoch, so the response is already stale.
        res.setHeader("cache-control", "no-cache");
        res.setHeader("pragma", "no-cache");
        res.setDateHeader("Expires", 0);

    	// A blank parameter counts as absent and the request attribute is tried, so a servlet that
    	// forwards here can pass a key without a query string.
    	String message = req.getParameter(MESSAGE);

        if ((message == null) || (message.trim().length() == 0)) {
            // Looking for the parameter in an attribute
            message = (String) req.getAttribute(MESSAGE);
        }

        PropertiesManager propertiesManager = PropertiesManager.gInstance();
        String ssoEnabled = propertiesManager.getProperty(UI_PROPERTIES, SSO_ENABLED); 

        // Only the exact value false shows the form; under SSO there is no form to fill in, so a
        // pending message goes to the error page and otherwise the logon is attempted at once from
        // the identity header.
        if (ssoEnabled.equals("false")) {
    		// Display the logon screen for non-SSO scenarios
        	displayLogonScreen(req, res, message);        	
        } else {
        	// SSO enabled... go to doPost
        	if (message != null) {
        		displayErrorScreen(req, res, message);
        	} else { 
        		doPost(req, res);
        	}
        }
    }


    /**
     *  doPost handles user and system forms submission.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        // Belt and braces approach to ensure that the character encoding is 
        // UTF-8
    	setUTF8ContentType(res);
        
        Home home = null;
        LogonInfo logonInfo = null;
        String ssoEnabled = "false";
        String ssoEncoding = DEFAULT_ENCODING;
                
        // prevent the browser from caching the response
        res.setHeader("cache-control", "no-cache");
        res.setHeader("pragma", "no-cache");
        res.setDateHeader("Expires", 0);

        // Get the locale and create message objects
        Locale locale = getLocale(req);
        // Resource bundles are resolved for the request locale, so messages follow the language
        // the user chose on the logon page.
        I18NMessage errorMessages = new I18NMessage(locale, "tmsMessages");

        PropertiesManager propertiesManager = PropertiesManager.gInstance();
        ssoEnabled = propertiesManager.getProperty(UI_PROPERTIES, SSO_ENABLED);
        // Both SSO settings are read on every request, so a change to the properties takes effect
        // without reloading the servlet.
        ssoEncoding = propertiesManager.getProperty(UI_PROPERTIES, SSO_ENCODING);		

        // fall back to the default encoding if none is configured
        if (ssoEncoding == null || ssoEncoding.trim().length() == 0) {
        	ssoEncoding = DEFAULT_ENCODING;
        }
        	
        // Form path: a message already pending, or a return from the secret question page, stops
        // the flow before any credentials are built.
        if (ssoEnabled.equals("false")) {   

            String message = req.getParameter(MESSAGE);

            if ((message == null) || (message.trim().length() == 0)) {
                // Looking for the parameter in an attribute
                message = (String) req.getAttribute(MESSAGE);
            }

            // checkTestCookiePresent throws when the cookie doGet set is missing, for example when
            // cookies are disabled; the exception message is used as a key for getErrorMessage,
            // which sets the message shown on the form.
            try {
                // Only continue if the test cookie exists
                CookieManager.checkTestCookiePresent(req);
            } catch (Exception ex) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, 
                    "doPost", ex);

                String key = ex.getMessage();
                message = getErrorMessage(req, key);
                
                
            }
            // action equal to from_question marks a return from the secret question page, which
            // should show a fresh form rather than log in.
            String from = req.getParameter("action");
            boolean fromQuestion = (from != null && from.equals(FROM_QUESTION));
            
            // if error forward back to login page with error message
            // also display the login page if you came from secret question
            if ((message != null) || fromQuestion) {
                if (ssoEnabled.equals("false")) {
                	displayLogonScreen(req, res, message);
                } else {
                	displayErrorScreen(req, res, message);
                }
                // Returning here keeps a failed cookie check or a secret question return from
                // reaching the login attempt.
                return;
            }
        } else if (ssoEnabled.equals("true")) {
            // obtain the timezone offset and store it into cookies 
            String tzOffset = req.getParameter("timezoneOffset");
            // Under SSO the browser may send its timezone offset with the request; when present it
            // is stored in a cookie.
            if(tzOffset!=null){
                CookieManager.addTimezoneOffsetCookie(tzOffset,res);//add timezoneOffset cookie
            }

        }
            // Every path that reaches this point attempts a logon; exceptions from building the
            // credentials or from LogonMediator.login are routed to the matching page below.
            try {       
        		Credentials credentials = new Credentials();
        		
        		/*
        		 * Check if user name and password available
        		 */
                String userID = null;
        		if (ssoEnabled.equals("false")) {  
        		    // check for authentication
                    userID = req.getParameter("logonID");
                    // A null or whitespace-only ID fails at once with the NO_USER_ID key, which
                    // the FailedLoginException branch below shows on the form.
                    if ((userID == null) || (userID.trim().length() == 0)) {
                        throw new ITIMFailedLoginException(NO_USER_ID); 
                    }
                    credentials.setCredential("com.ibm.itim.authentication.principal", userID);
                    
        			String pswdClear = req.getParameter("password");
        			// A missing password becomes an empty string, so the key credential is set
        			// whether or not the field was sent; judging an empty password is left to the
        			// login step.
        			if (pswdClear == null) {
        				pswdClear = "";
        			}
        			credentials.setCredential("com.ibm.itim.authentication.key", pswdClear);

                    // need to know how to verify type
                    String requiredCredentialType = getRequiredCredentialType();
        			credentials.setCredential("com.ibm.itim.authentication.type",requiredCredentialType);
        		} else {	
               	    // retrieve identity header
        			userID = req.getHeader("iv-user");
        			
                    // check for authentication
                    if ((userID == null) || (userID.trim().length() == 0)) {
                        // The header path needs a non-blank iv-user value; without one the same
                        // NO_USER_ID failure is raised and shown on the error page.
                        throw new ITIMFailedLoginException(NO_USER_ID); 
                    }
                    
                    // decode the value of the ID
                    userID = URLDecoder.decode(userID, ssoEncoding);

                    // The header was URL-decoded with the configured charset just above; for
                    // example jo%C3%A9 decoded as UTF-8 gives joé. No key or type credential is
                    // set on this path.
                    credentials.setCredential("com.ibm.itim.authentication.principal", userID);
        		} // ssoEnabled end
        		
        		
        		// The tenant credential is added only when a non-blank ID was found by the
        		// parameter, URI and cookie lookup.
        		String tenantID = getTenantIDFromRequest( req );
        		if ( tenantID != null && tenantID.trim().length() > 0 ) {            
        			credentials.setCredential( "com.ibm.itim.authentication.tenant", tenantID );
        			
        			// The tenant found is written back to the cookie, so a later request without a
        			// parameter or URI tenant can still fall back to it.
        			CookieManager.addTenantCookie( tenantID, res );
        		}
        		
                // LogonMediator is given both the request and the response, so the page that
                // follows a successful login is left to it; this servlet writes nothing more on
                // success.
                LogonMediator mediator = new LogonMediator( req, res );
                
                mediator.login( credentials );
                    
            } catch (CredentialExpiredException e) {                 
            	// An expired credential forwards, within the same request, to the
            	// expired_change_password path instead of showing an error, and the return ends
            	// handling here.
            	getServletContext()
                        .getRequestDispatcher("/expired_change_password")
                        .forward(req, res);
                return;

            // User could not authenticate, display failure message
            } catch (FailedLoginException e) {
            	// The exception is handled as an ITIMFailedLoginException so its locale-aware
            	// getMessage supplies the key handed to the page.
            	ITIMFailedLoginException ex = (ITIMFailedLoginException)e;
                String key = ex.getMessage(locale);

        		if (ssoEnabled.equals("false")) {
                    displayLogonScreen(req, res, key);
        		} else {
                    displayErrorScreen(req, res, key);
        		}

            } catch (LogonException e) {
                // The LogonException message, such as one thrown by getRequiredCredentialType, is
                // used as the key for the page shown.
                String key = e.getMessage();

                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "doPost", e);
        		if (ssoEnabled.equals("false")) {
                    displayLogonScreen(req, res, key);
        		} else {
                    displayErrorScreen(req, res, key);
        		}
            }
    }

    /**
     * Display the logon HTML page.
     */
    private void displayLogonScreen(HttpServletRequest req, HttpServletResponse res, String logonErrorKey
    		) throws ServletException, IOException { 

        // The page is built as an XML string, the UI context is marked as logon, and toHtml
        // transforms the XML with logon.xsl into the response; null is passed as its second
        // argument.
        String sourceXML = createLogonScreen(req, logonErrorKey);
        
    	UIContext.setUIContext( req, "logon" );

    	toHtml(sourceXML, null, "logon.xsl", req, res);
    }

    /**
     * Builds the XML source of the logon page.
     */
    private String createLogonScreen(HttpServletRequest req, String errorMessage) throws IOException {
    	Locale locale = getLocale(req);
    	I18NMessage labels = new I18NMessage(locale, "Labels");
    	I18NMessage messages = new I18NMessage(locale, "Messages");
    	I18NMessage errorMessages = new I18NMessage(locale, "tmsMessages");
    	
        // Elements are appended in page order inside a loginPage root; each open call needs the
        // matching close further down or the XML is malformed.
        StringBuffer sb = new StringBuffer("");

        Tag loginPage = new Tag("loginPage");
        sb.append(loginPage.open());

        /*
         * Add html title
        */
        String logonFrameTitle = labels.getMessage("logonFrameTitle");
        Tag title = new Tag("title", logonFrameTitle);// document title
        sb.append(title.toString());

        /*
         * Add customer logo
        */
        CustomerLogo customerLogo = new CustomerLogo();
        sb.append(customerLogo.toString()); 

        
        // The form posts back to the URI that served it, so any tenant part of the path reaches
        // extractTenant again on submit.
        String reqURI = req.getRequestURI();
        Tag form = new Tag("form");
        form.addAttribute("action", reqURI);
        sb.append(form.open());

        /*
         * Add Hidden language
         */
        Input languageInput = new Input("hidden", "language", locale.getLanguage());
        sb.append(languageInput.toString());
        
        /*
         * Add Hidden country
         */
        Input countryInput = new Input("hidden", "country", locale.getCountry());
        sb.append(countryInput.toString());

        /*
         * Add from Logon
         */
        Input fromLogon = new Input("hidden", FROM_LOGON, "y");
        sb.append(fromLogon.toString());
        
        /*
         * Set login message
         */
        if (errorMessage == null) {
            // With no error key the page shows the welcome text; otherwise the key is resolved
            // through tmsMessages and escaped before embedding, so the resolved text cannot break
            // the XML.
            Tag welcome = new Tag("welcome");
            String welcomeMsg = labels.getMessage(WELCOME_MSG_KEY);
            welcome.addAttribute("alt", welcomeMsg);
            sb.append(welcome.toString());
        } else {
        	// Incorrect username/password message

            errorMessage = TextUtility.escapeSpecialCharacters(errorMessages
                    .getMessage(errorMessage));
            
            Tag incorrectLoginMessage = new Tag("incorrectLoginMessage", errorMessage);
            sb.append(incorrectLoginMessage.toString());
            
        }

        //Language selector link
        Tag a = new Tag("a", labels.getMessage(LANGUAGE_SELECTOR));
        // Fixed link to the language selection page, labelled from the languageSelector entry in
        // Labels.
        a.addAttribute("href", "/enrole/language");
        sb.append(a.toString());

        /*
         *  Login ID
        */
        PropertiesManager propertiesManager = PropertiesManager.gInstance();
        String credentialsType = propertiesManager.getProperty("enrole.authentication", REQUIRED_CREDENTIALS);
	
        // Any type other than certificate shows a visible user ID field; for certificate logon the
        // user ID comes from getUserAuthInfo and is sent back hidden, so the user types only the
        // password, which is added below in both cases.
        if(!CERTIFICATE.equalsIgnoreCase(credentialsType)) {
        	String userIDLabel = labels.getMessage("userName");
            Tag userID = new Tag("formElement");
            userID.addAttribute("label", userIDLabel);
            Input userIDInput = new Input("text", "logonID");
            userIDInput.setSize("20");
            userIDInput.setStyle(STYLE_FOR_USERID_PASSWORD);
            userID.setValue(userIDInput);
            sb.append(userID.toString());
		}
        else {

        	UserAuthInfo info = getUserAuthInfo(req);    
        	
            String userID=info.getUserID();
            
            Input userIDInput = new Input("hidden", "logonID", userID);
            userIDInput.setSize("20");
            sb.append(userIDInput.toString());
        }

        /*
         * Password
         */
        String passwordLabel = labels.getMessage("password");
        Tag password = new Tag("formElement");
        password.addAttribute("label", passwordLabel);
        Input passwordInput = new Input("password", "password");
        passwordInput.setSize("20");
        passwordInput.setStyle(STYLE_FOR_USERID_PASSWORD);
        password.setValue(passwordInput);
        sb.append(password.toString());

         /*
         * Add Hidden form_action
         */
        Input formAction = new Input("hidden", FORM_ACTION, reqURI);
        // The form_action field repeats the same URI used as the form's action attribute.
        sb.append(formAction.toString());

        /*
         * Login button
         */
        Tag submit = new Tag("button");
        // The button element wraps an alt text and an image name, which the stylesheet turns into
        // the submit control.
        sb.append(submit.open());
        
        String logonAlt = labels.getMessage("logonAlt");
        Tag alt = new Tag("alt", logonAlt);
        sb.append(alt.toString());
        
        Tag image = new Tag("image", SUBMIT_IMAGE);
        sb.append(image.toString());
        
        sb.append(submit.close());
        
        /*
         * Forgot password URL
         */
        String forgotText = labels.getMessage("forgotPassword");
        // Link to the secret question page, which returns here with action=from_question.
        Tag forgotPassword = new Tag("submitLink", forgotText);
        forgotPassword.addAttribute("href", "/enrole/question");
        sb.append(forgotPassword.toString()); 

        /*
         * Help URL
        */
        String helpText = labels.getMessage("help");
        Tag help = new Tag("helpLink", helpText);
        // The help link is a JavaScript call built by HelpUtil for the LOGON topic.
        String helpURL = 
        	HelpUtil.getJavaScriptHelpMethod(getServletConfig().getServletContext(), req, "LOGON");
        help.addAttribute("href", helpURL);
        sb.append(help.toString()); 

        /*
         * Add Detailed copyright text
         */
        String detailedCopyrightText = "\t";
        Tag detailedCopyright = new Tag("detailedCopyright", TextUtility
                .escapeDirectionalCharacters(detailedCopyrightText));
        sb.append(detailedCopyright.toString());

        sb.append(form.close());
        
        /*
         * add Version copyright
         */
        String buildVersion = PropertiesManager.gInstance().getProperty(UI_PROPERTIES, BUILD_VERSION);
        String[] args = {buildVersion};
        String copyrightText = messages.getMessage("copyright", args);
        Tag copyright = new Tag("copyright", TextUtility
                .escapeDirectionalCharacters(copyrightText));
        sb.append(copyright.toString());

        
        sb.append(loginPage.close());
        
        return sb.toString();
    }
    
	/**
	 * Get the authentication type (Credentials.TYPE) based on the value of enrole.authentication.requiredCredentials
	 * e.g. if enrole.authentication.requiredCredentials = activeDirectory, the function returns 'enrole.authentication.provider.activeDirectory' 
	 */
    private String getRequiredCredentialType() throws LogonException {
    	String authenticationType = null;
    	
		try {
			PropertiesManager propertiesManager = PropertiesManager.gInstance();
			// This reads the same key as REQUIRED_CREDENTIALS, so the form layout and the
			// verification type stay in step.
			String requiredCredentials = propertiesManager.getProperty("enrole.authentication", "enrole.authentication.requiredCredentials");
			
			authenticationType =  new StringBuffer()
								.append("enrole.authentication.provider.")
								.append(requiredCredentials)
								.toString();
		} catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, 
            "getRequiredCredentialType", e);
        	// Any failure while reading properties is logged and rethrown as LogonException, which
        	// doPost shows as a message on the current page.
        	throw new LogonException(e.getMessage());
		} 
		
		return  authenticationType;
	}
    
    
    /**
     * Extract and return the tenant id from the given request.
     * 
     * If the TENANT_ID prameter is present then its value is returned.
     * Otherwise the id is taken from the reqeust URI, if present.
     * If no tenant id can be found there, the tenant cookie is used.
     * 
     * @param req
     * 
     * @return tenant id for the request
     */
    private String getTenantIDFromRequest( HttpServletRequest req ) {
    	
    	// look for the parameter first, it will take precedence over the URI variable
		String tenantID = req.getParameter( "TENANT_ID" );
		
		// check for the variable in the URI now
		if (tenantID == null) {
			// Only a null parameter moves on to the URI; an empty TENANT_ID parameter skips the
			// URI and reaches the blank check below, which then tries the cookie.
			tenantID = UserAuthHelper.extractTenant(req.getRequestURI());
		}
		// if no tenant id then check the cookie jar.  
		
		if (tenantID == null || tenantID.trim().length() == 0) {
	        // The cookie is the last source, and its value may still be null or blank, in which
	        // case doPost adds no tenant credential.
	        tenantID = CookieManager.getTenant( req );
		}
		
		return tenantID;
    }

    /**
     * Display the error HTML page.
     */
    private void displayErrorScreen(HttpServletRequest req,
    		HttpServletResponse res,
			String logonErrorKey) 
    throws ServletException, IOException {	

        String sourceXML;
    
    	
        // Lookups here use Locale.US whatever the request locale, so the comparison below is
        // against the US English session timeout text.
        I18NMessage i18NMessage = new I18NMessage(Locale.US, 
        	"tmsMessages");        
        
        String message = i18NMessage
        		.getMessage("main.jsp.sessionTimeout");
        // When the value passed in equals that text, it is replaced by the session invalid text
        // and the page offers a link to start a new session; any other value gives the page
        // without the link.
        if (logonErrorKey.equals(message)) {
            logonErrorKey = i18NMessage
            		.getMessage("main.jsp.sessionInvalid");
            // display - establish new session
            sourceXML = createErrorScreen(req, logonErrorKey, true);
            
        } else{
            // no - establish new session  
            sourceXML = createErrorScreen(req, 
            		logonErrorKey, 
            		false);   
        }
             
    	 // Rendering matches the logon form: logon context, then the logon.xsl transform of the
    	 // XML built above.
    	 UIContext.setUIContext( req, "logon" );
         toHtml(sourceXML, null, "logon.xsl", req, res);               
    }

    /**
     * Builds the XML source of the error (login) page.
     */
            private String createErrorScreen(HttpServletRequest req, 
                    String errorMessage,
                    boolean retry)
            throws IOException {
    	// The same three bundles as the logon form are built for the request locale; the resolved
    	// error text appears inside the form.
    	Locale locale = getLocale(req);
    	I18NMessage labels = new I18NMessage(locale, "Labels");
    	I18NMessage messages = new I18NMessage(locale, "Messages");
    	I18NMessage errorMessages = new I18NMessage(locale, "tmsMessages");
    	
        StringBuffer sb = new StringBuffer("");

        Tag loginPage = new Tag("loginPage");
        sb.append(loginPage.open());

        /*
         * Add html title
        */
        String logonFrameTitle = labels.getMessage("logonFrameTitle");
        Tag title = new Tag("title", logonFrameTitle);// document title
        sb.append(title.toString());

        /*
         * Add customer logo
        */
        CustomerLogo customerLogo = new CustomerLogo();
        sb.append(customerLogo.toString()); 

        String reqURI = req.getRequestURI();
        Tag form = new Tag("form");
        form.addAttribute("action", reqURI);
        sb.append(form.open());

        /*
         * Add Hidden language
         */
        Input languageInput = new Input("hidden", "language", getLanguage(req));
        // Language comes from getLanguage and the country directly from the country request
        // parameter, unlike the logon form, which takes both from the locale.
        sb.append(languageInput.toString());
        
        /*
         * Add Hidden country
         */
        Input countryInput = new Input("hidden", "country", req.getParameter("country"));
        sb.append(countryInput.toString());

        // Incorrect username/password message
        Tag incorrectLoginMessage = new Tag("incorrectLoginMessage",
                TextUtility.escapeSpecialCharacters(errorMessages.getMessage(errorMessage)));
        // The value passed in is resolved through tmsMessages for the request locale and escaped
        // before it is embedded.
        sb.append(incorrectLoginMessage.toString());
        
        if(retry) { 
        	// Establish new session, this one should contain a pair of < a > </ a> tags
        	Tag a = new Tag("a", labels.getMessage(ESTABLISH_NEW_SESSION));
        	// The link is the web application context followed by /enrole/logon; for example a
        	// context of /app gives /app/enrole/logon, which reaches doGet and starts over.
        	a.addAttribute("href", 
        			new StringBuffer().append(UIContext.getWebappContext())
			  						  .append("/enrole/")
			  						  .append("logon")
			  						  .toString());
        	sb.append(a.toString());
        }
        
        /*
         * Add Detailed copyright text
         */
        String detailedCopyrightText = "\t";
        Tag detailedCopyright = new Tag("detailedCopyright", TextUtility
                .escapeDirectionalCharacters(detailedCopyrightText));
        sb.append(detailedCopyright.toString());

        sb.append(form.close());
        
        /*
         * add Version copyright
         */
        String buildVersion = PropertiesManager.gInstance().getProperty(UI_PROPERTIES, BUILD_VERSION);
        String[] args = {buildVersion};
        String copyrightText = messages.getMessage("copyright", args);
        Tag copyright = new Tag("copyright", TextUtility
                .escapeDirectionalCharacters(copyrightText));
        sb.append(copyright.toString());

        
        sb.append(loginPage.close());
        
        return sb.toString();
    }

    /**
     * Logs an informational message in the security log that userId has logged
     * out succesfully
     * 
     * @param req
     * @param userId
     */
    private void successfulLogout(HttpServletRequest req, String userId) {
		// Writes only when logChoice is success or both, ignoring case, so a setting of failure
		// records nothing for a logout.
		String securityLogging = getSecurityLoggingProperty();
		if ( securityLogging.equalsIgnoreCase(SUCCESS) || securityLogging.equalsIgnoreCase(BOTH) ) {	
    		//Getting IP Address and Port Address information.
    		String remoteAddress = req.getRemoteAddr();

    		// The server port is turned into a string so that all three message arguments are
    		// text.
    		String serverPort = Integer.toString(req.getServerPort());

    		// The audit entry goes to the com.ibm.itim.security component with two empty fields
    		// and the user ID, remote address and port as arguments.
    		messageLogger.logInformation(
    				"com.ibm.itim.security", "", "", USER_LOGOUT_SUCCESSFUL, 
    				new Object[] { userId, remoteAddress, serverPort });
		}
    }

	private String getSecurityLoggingProperty() {
		// The logChoice value is read from the security logger's own configuration through
		// JLogUtil, not from the enrole.logging properties.
		PDLogger securityLogger = JLogUtil.getSecurityLogger();
    	String securityLogging = JLogUtil.getConfigProperty(
        		securityLogger, 
        		"logChoice");
		return securityLogging;
	}
}
