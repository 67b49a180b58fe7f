/*
 * Renders and saves tenant-wide password settings for system administrators: the lost-password
 * behaviour, password editing and synchronization, two expiration periods and the logon-attempt
 * count. service rejects requests with no session or from non-administrators, runs applyChanges
 * when the operation parameter asks for it, then builds the page XML with getPropertiesForm and
 * passes it to toHtml. applyChanges reports its outcome to getPropertiesForm through a
 * ResultObject stored as a request attribute, so it must run first. getPropertiesForm caches the
 * loaded DirectorySystem in the session, and applyChanges edits that cached object and writes it
 * back, so a save depends on an earlier render of the form in the same session.
 */
package com.ibm.itim.webclient.properties;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManager;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ConfigurationTabs;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet to display and update the
 * system properties.
 */
public class SystemPropertiesServlet extends BaseServlet
{
	/**
	 * Used as the component name by every logging helper at the end of the class.
	 */
	private static final String CLASS_NAME = SystemPropertiesServlet.class.getName();
	
	private final static String SUBMIT_BUTTON	= "submitButton";
	private final static String RESET_BUTTON = "no_reset";
	/**
	 * Request parameter names; each must match the input name written by getPropertiesForm and the
	 * name read back by applyChanges.
	 */
	private final static String INPUT_NAME_LOST_PASSWD_BEHAVIOR = "lostPasswdBehavior";
	private final static String INPUT_NAME_ALLOW_PASSWD_EDIT = "allowPasswdEdit";
    private final static String INPUT_NAME_ALLOW_PASSWD_SYNC = "allowPasswdSync";
	private final static String INPUT_NAME_PASSWD_EXP_PERIOD = "passwdExpPeriod";
	private final static String INPUT_NAME_PASSWD_RETRIEVAL_EXP_PERIOD = "passwdTransExpPeriod";
	private final static String INPUT_NUM_OF_LOGON_ATTEMPTS = "numOfLogonAttemptsTF";
	/**
	 * Radio values; applyChanges compares only against the mail value, so any other submitted
	 * value counts as direct entry.
	 */
	private final static String INPUT_VAL_MAIL_PASSWD = "mailPasswd";
	private final static String INPUT_VAL_DIRECT_ENTRY = "directEntry";
	/**
	 * Serves both as the checkbox submit value and as the value of the checked attribute.
	 */
	private final static String INPUT_VAL_TRUE = "true";
	private final static String BUTTON_IMG_APPLY_CHANGES = "buttonapplychanges";
	private final static String BUTTON_IMG_RESET = "buttonreset";
	/**
	 * service runs applyChanges only when this parameter, trimmed, equals OP_APPLY_CHANGES
	 * ignoring case.
	 */
	private final static String OP_NAME = "operation";
	private final static String OP_APPLY_CHANGES = "applyChanges";
	private final static String SYSTEM_PROPERTIES_TARGET = "system_properties";
	
	// Properties files key
	private final static String CONFIGURATION = "configuration";
	/**
	 * Keys looked up in the Labels bundle for the breadcrumb path and field suffixes.
	 */
	private final static String SYSTEM_PROPERTIES = "systemProperties";
	private final static String MAIL_PWD = "mailPassword";
	private final static String DIRECT_ENTRY = "directEntry";
	private final static String DAYS = "days";
	private final static String HOURS = "hours";
    private final static String TIMES = "times";
    private final static String ENFORCE_POLICY = "enforcePolicy";
	
	// For posts
	private final static String POST_OFFICE_CONFIG = "POST_OFFICE_CONFIG";
	private final static String NOTIFICATION_CONFIG = "workflowNotification";
	
	//Messages Files Keys
	private final static String SYSTEM_PROPERTIES_CUE					= "systemPropertiesCue";
	/**
	 * Keys looked up in the Messages bundle for field labels, button alt text and validation
	 * errors.
	 */
	private final static String LOST_PWD_QUESTION_BEHAVIOR				= "lostPasswdQuestionBehavior";
	private final static String ENABLE_PWD_EDITING						= "enablePasswdEditing";
    private final static String ENABLE_PWD_SYNC                         = "enablePasswdSync";
	private final static String PASSWD_EXP_PERIOD 						= "passwdExpPeriod";
	private final static String PASSWD_RETRIEVAL_EXP_PERIOD				= "passwdTransExpPeriod";
	private final static String BUTTON_APPLY_CHANGE_ALT 				= "button_apply_changes_alt";
	private final static String BUTTON_RESET_ALT						= "button_reset_alt";
	private final static String OPERATION_SUCCEEDED						= "operationSucceeded";	
	/**
	 * These validation messages get the rejected input appended directly after them.
	 */
	private final static String PWD_EXP_PER_SHOULD_BE_POSITIVE			= "passwdExpPeriodShouldBePositiveInteger";	
	private final static String PWD_RETRIEVAL_EXP_PER_SHOULD_BE_POSITIVE= "passwdTransExpPeriodShouldBePositiveInteger";
	private final static String NUM_OF_LOGON_ATTEMPTS					= "numOfLogonAttempts";
	private final static String NUM_OF_LOGON_ATTEMPTS_SHOULD_BE_POSITIVE= "numOfLogonAttemptsShouldBePositiveInteger";
	
	//Messages File Tmsmessages Key
	private static final String MAIN_JSP_SESSION_TIMEOUT 				= "main.jsp.sessionTimeout";
	/**
	 * Carries the outcome of applyChanges to getPropertiesForm within one request;
	 * m_isErrorHappened false with a null m_msg means the save succeeded.
	 */
	private class ResultObject
	{
		boolean m_isErrorHappened;
		String m_msg;
		boolean m_previousLostPwdByMail;
		boolean m_previousAllowPwdEdit;
		boolean m_previousAllowPwdSync;
		/**
		 * The numeric fields are kept as the escaped strings the user typed, so invalid text such
		 * as "abc" can be shown again unchanged.
		 */
		String m_previousPasswdExpPeriod;
		String m_previousPasswdTransExpPeriod;
		String m_previousNumOfLogonAttempts;

		/**
		 * Success result: error flag false and message null, so the form shows the
		 * operationSucceeded text.
		 */
		private ResultObject()
		{
		}
		
		/**
		 * Error result; it has no parameter for the sync flag, so the caller sets
		 * m_previousAllowPwdSync after construction.
		 */
		private ResultObject( boolean isErrorHappened, String msg, 
		                      boolean lostPwdByMail, boolean allowPwdEdit,
		                      String passwdExpPeriod, String passwdTransExpPeriod, String numOfLogonAttempts)
		{
			m_isErrorHappened = isErrorHappened;
			m_msg = msg;
			m_previousLostPwdByMail = lostPwdByMail;
			m_previousAllowPwdEdit = allowPwdEdit;
			m_previousPasswdExpPeriod = passwdExpPeriod;
			m_previousPasswdTransExpPeriod = passwdTransExpPeriod;
			m_previousNumOfLogonAttempts = numOfLogonAttempts;
		}
	}
	
	//Request, session and message keys
	private final static String RESULT_OBJ				= 	"resultObj";
	/**
	 * Session key for the DirectorySystem loaded by getPropertiesForm and read back by
	 * applyChanges.
	 */
	private final static String DIR_SYSTEM				= 	"dirSystem";
	/**
	 * Looked up in the tmsMessages bundle, not in Messages.
	 */
	private final static String ACCESS_DENIED			= 	"com.ibm.itim.apps.ejb.organization.ACCESS_DENIED";
	
	/* Javascript symbols */
	private final static String JS_APPLY_CHANGES 	= 	"javascript:applyChangesProperties(document.forms['body'],'" + OP_APPLY_CHANGES + "')";
	/**
	 * Resets the browser form to the values it was rendered with; nothing is sent to the server.
	 */
	private final static String JS_RESET 			= 	"javascript:document.forms['body'].reset()";
	
	/**
	 * Default constructor
	 */
	public SystemPropertiesServlet()
	{
		super();
	}

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
	}

	/**
	 * Handles every request for the page: guard checks, an optional save, then a fresh render of
	 * the form.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		String message;
		String operation;
		
		// Set response content type
		setUTF8ContentType(res);

		// get session
		HttpSession session = req.getSession(false);

		// The tmsMessages bundle supplies only the timeout and access-denied texts below.
		Locale locale = getLocale(req);
		I18NMessage i18nMessage = new I18NMessage(locale, "tmsMessages");

		// Check session timeout
		if (session == null) {
			// A missing session means the user must log on again; getSession(false) never creates
			// one here.
			message = i18nMessage.getMessage(MAIN_JSP_SESSION_TIMEOUT);
			forwardToLogon(req, res, message);
			return;
		}
		
		// Check is system admin
		if (!isSystemAdmin(req)) {
		    // A valid session is not enough; only system administrators may view or change these
		    // settings.
		    message = i18nMessage.getMessage(ACCESS_DENIED);
			forwardToLogon(req, res, message);
			return;		    
		}
		
		// Get operation
		operation = req.getParameter(OP_NAME);
		if (operation != null)
			operation = operation.trim();
		
		// Must run before getPropertiesForm, which reads the ResultObject this leaves in the
		// request.
		if (operation != null && operation.equalsIgnoreCase(OP_APPLY_CHANGES)) {
			applyChanges(req);
		}
		
		// Show properties form
		String propertiesFormXML = getPropertiesForm(req);
	    
		// Javascript symbols
	    Map param = new HashMap();
	    // Parameters handed to toHtml along with the form XML.
	    param.put(OP_NAME, OP_APPLY_CHANGES);
	    param.put("target", SYSTEM_PROPERTIES_TARGET);

	    toHtml(propertiesFormXML, param, req, res);
	}

	/**
	 * Show system properties form
	 * @param req HttpServletRequest
	 * @return String System property form in xml
	 * @throws ServletException
	 */
	private String getPropertiesForm(HttpServletRequest req) throws ServletException
	{
		// Builds the page XML: breadcrumb head, configuration tabs, help icon, then a form with
		// the settings, three links and two buttons.
		final String 						thisMethod = "getPropertiesForm";
		HttpSession 						session = req.getSession(false);
		UserAuthInfo						userAuthInfo = getUserAuthInfo(req);
		String								tenantDN = userAuthInfo.getTenantDN();
		
		// Values used when loading fails: mail and editing on, sync off, all counts 0.
		boolean 							isLostPwdByMail = true;
		boolean 							isAllowPwdEdit 	= true;
		boolean                             isPwdSyncAllowed = false;
		int									passwdExpPeriod	= 0;
		int									passwdTransExpPeriod = 0;
		int									numOfLogonAttempts = 0;
		// Non-null only when applyChanges ran in this request.
		ResultObject						resultObj 		= (ResultObject) req.getAttribute(RESULT_OBJ);
		// After a failed validation the radio and checkboxes show what the user submitted; the
		// text fields take their strings from resultObj further down, so the ints here stay 0.
		if (resultObj != null && resultObj.m_isErrorHappened)
		{
//			Get properties from user input
			isLostPwdByMail = resultObj.m_previousLostPwdByMail;
			isAllowPwdEdit 	= resultObj.m_previousAllowPwdEdit;
			isPwdSyncAllowed = resultObj.m_previousAllowPwdSync;
		}else
		{
//			Get properties from the tenant properties manager
			try
			{
				// Same EJB lookup that applyChanges uses to save.
				TenantPropertiesManagerHome tenantPropsManagerHome =
					(TenantPropertiesManagerHome) EJBFactory.getHome("enroleejb.TenantPropertiesManagerHome", 
																	  TenantPropertiesManagerHome.class);
	
		  		TenantPropertiesManager tenantPropsManager = tenantPropsManagerHome.create();
		  		// The caller's credentials come from the session subject and are passed as a
		  		// signed token to the EJB.
		  		Subject subject = (Subject) session.getAttribute("subject");
				AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
				DirectorySystem dirSystem = tenantPropsManager.getProperties(signedToken, stringToDN(tenantDN));
				// Cached so that applyChanges can change and save this same object on a later
				// request.
				session.setAttribute(DIR_SYSTEM, dirSystem);				
				
				isLostPwdByMail = dirSystem.isLostPwdByMail();
				isAllowPwdEdit = dirSystem.isPwdEditAllowed();
				isPwdSyncAllowed = dirSystem.isPwdSyncAllowed();
				passwdExpPeriod = dirSystem.getPwdExpirationPeriod();
				passwdTransExpPeriod = dirSystem.getPasswordRetrievalExpirationPeriod();
				numOfLogonAttempts = dirSystem.getLogonCount();

			}
			catch (NamingException e)
			{	// do nothing at the moment, cause we want to show the properties form, but with
				// default values.
				logError(thisMethod, e);
			}
			catch (CreateException e)
			{	// do nothing at the moment, cause we want to show the properties form, but with
				// default values.
				logError(thisMethod, e);
			}
			catch (RemoteException e)
			{
				// Only a RemoteException stops the page; the other failures are logged and the
				// form shows the defaults set above.
				logError(thisMethod, e);
				throw new ServletException(e.getMessage());
			}
			catch (AppProcessingException e)
			{
				// Logged only; the form still renders with default values.
				logError(thisMethod, e);
			}
			catch (ApplicationException e)
			{
				logError(thisMethod, e);
			}
			catch (EnroleAuthorizationException e)
			{
				logError(thisMethod, e);
			}
		}
		
		// Get message from properties file
		Locale locale = getLocale(req);
		// Messages supplies field labels and cues; Labels supplies path text, suffixes and some
		// field labels.
		I18NMessage messages = new I18NMessage(locale, "Messages");
		I18NMessage labels = new I18NMessage(locale, "Labels");
	    
		StringBuffer sb = new StringBuffer("");
		// Page
	    Tag page = new Tag("page");
	    // The page XML is built by hand as open and close tags appended in order, so each open
	    // must be paired with its close below.
	    page.addAttribute("UIContext", CONFIGURATION);
	    sb.append(page.open());
	    	
	    // Head
	    Tag head = new Tag("head");
	    sb.append(head.open());
	    
		// Path information and current locale and direction info
		Tag pathInfo = new Tag("pathInfo");
        // Sets the text direction for the locale of the Labels bundle.
        pathInfo.addAttribute( "dir" , I18NMessage.getLanguageDirection( labels ) );
		sb.append(pathInfo.open());
		
		String pathText = labels.getMessage(CONFIGURATION);
		Tag path = new Tag("path",pathText);
	    sb.append(path.toString());
	    
		String pathFinalLabel = labels.getMessage(SYSTEM_PROPERTIES);
	    Tag pathFinal = new Tag("finalPath", pathFinalLabel);
		sb.append(pathFinal.toString());
		
		sb.append(pathInfo.close());
		
		sb.append(head.close());
	    
		// Body
	    Tag body = new Tag("body");
		body.addAttribute("action", "main.jsp");
	    sb.append(body.open());
	    
		// Opens the configuration tab strip; getCloseTabsXML before the body close must stay
		// paired with it.
		sb.append(ConfigurationTabs.getXML(req,4));
	    
		// get cue text
		String cueText = messages.getMessage(SYSTEM_PROPERTIES_CUE);
		Tag cue = new Tag("cue", cueText);
		sb.append(cue.toString());
		// Adds the help icon for the CONFIGURATION_PROPERTIES topic.
		sb.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(), req, "CONFIGURATION_PROPERTIES"));
		
		// Start form tag
	    Tag form = new Tag("form");
	    // Attributes read by the page renderer for the form's submit and reset behaviour.
	    form.addAttribute(SUBMIT_BUTTON, "false");
	    form.addAttribute(RESET_BUTTON, INPUT_VAL_TRUE);
	    sb.append(form.open());
	    
	    	// A hidden message field is written only after a save attempt in this request: the
	    	// validation error text, or operationSucceeded when m_msg is null.
	    	if(resultObj != null)
			{
	    		// Message Indicating operations succedded or not
	    		Tag input = new Tag("input");
	      	   	input.addAttribute("type", "hidden");
	      	   	input.addAttribute("name", "message");
	      	   	String msg =  resultObj.m_msg == null ?  messages.getMessage(OPERATION_SUCCEEDED):resultObj.m_msg;
	      	   	input.addAttribute("value", msg);
	      	   	sb.append(input.open(true));
			}
	    
		    // Create tag generic quote
		    Tag quote = new Tag("quote");
		    // One Tag variable is reused for each input below; each use starts from a new Tag, so
		    // earlier attributes do not carry over.
		    Tag input = null;
		    Tag formElement=null;

		    //Radio Button :  Lost Password Behavior
		    formElement = new Tag("formElement");
		    formElement.addAttribute("label", messages.getMessage(LOST_PWD_QUESTION_BEHAVIOR));
		    sb.append(formElement.open());
		    
		    //RADIO MAIL PWD
		    input = new Tag("input");
		    input.addAttribute("type", "radio");
		    input.addAttribute("name", INPUT_NAME_LOST_PASSWD_BEHAVIOR);
		    input.addAttribute("value", INPUT_VAL_MAIL_PASSWD);
		    // Exactly one of the two radios gets checked, because the second test is the negation
		    // of this one.
		    if(isLostPwdByMail)
		    {
		    	input.addAttribute("checked", INPUT_VAL_TRUE);
			}
			sb.append(input.open(true));
		    sb.append(quote.open());
		    // Six non-breaking spaces separate the first radio label from the second radio.
		    sb.append(new StringBuffer().append(labels.getMessage(MAIL_PWD)).append("&#160;&#160;&#160;&#160;&#160;&#160;").toString());
		    sb.append(quote.close());
	    	
		    // RADIO DIRECT ENTRY
		    input = new Tag("input");
		    input.addAttribute("type", "radio");
		    input.addAttribute("name", INPUT_NAME_LOST_PASSWD_BEHAVIOR);
		    input.addAttribute("value", INPUT_VAL_DIRECT_ENTRY);
		    if(!isLostPwdByMail)
		    {
		    	input.addAttribute("checked", INPUT_VAL_TRUE);
			}

		    sb.append(input.open(true));
		    sb.append(quote.open());
		    sb.append(labels.getMessage(DIRECT_ENTRY));
		    sb.append(quote.close());
		    
		    sb.append(formElement.close());
			
		    //CHECKBOX: Enable Password Editing
		    formElement = new Tag("formElement");
		    formElement.addAttribute("label", messages.getMessage(ENABLE_PWD_EDITING));
			sb.append(formElement.open());
		    //CHKBOX ALLOW PASSWORD EDITING
			input = new Tag("input");
			input.addAttribute("type", "checkbox");
			input.addAttribute("name", INPUT_NAME_ALLOW_PASSWD_EDIT);
			// An unchecked box is not submitted at all, which applyChanges reads as false.
			input.addAttribute("value", INPUT_VAL_TRUE);
			if(isAllowPwdEdit)
			{
				input.addAttribute("checked", INPUT_VAL_TRUE);
			}
			
			sb.append(input.open(true));
			sb.append(formElement.close());
	
            //CHECKBOX: Enable Password Synchronization
            formElement = new Tag("formElement");
            formElement.addAttribute("label", messages.getMessage(ENABLE_PWD_SYNC));
            sb.append(formElement.open());
            //CHKBOX ALLOW PASSWORD SYNCHRONIZATION
            input = new Tag("input");
            input.addAttribute("type", "checkbox");
            input.addAttribute("name", INPUT_NAME_ALLOW_PASSWD_SYNC);
            input.addAttribute("value", INPUT_VAL_TRUE);
            // Checked from dirSystem, or from the user's submission after a validation error.
            if(isPwdSyncAllowed)
            {
                input.addAttribute("checked", INPUT_VAL_TRUE);
            }
            
            sb.append(input.open(true));
            sb.append(formElement.close());
			
		    // Password Expiration Period
		    formElement = new Tag("formElement");
		    formElement.addAttribute("label", messages.getMessage(PASSWD_EXP_PERIOD));
			sb.append(formElement.open());
			
		    //TEXT: Passw Expiration Period
			input = new Tag("input");
		    input.addAttribute("type", "text");
		    input.addAttribute("name", INPUT_NAME_PASSWD_EXP_PERIOD);
		    
		    // After an error, shows the submitted string (for example "-3"); otherwise shows the
		    // stored int, for example 90 becomes "90".
		    input.addAttribute("value", resultObj != null && resultObj.m_isErrorHappened ?
		    		resultObj.m_previousPasswdExpPeriod: new StringBuffer().append("").append(passwdExpPeriod).toString());
		    sb.append(input.open(true));
		    
		    //QUOTE: Add " Days" to textbox
		    sb.append(quote.open());
		    // Unit suffix shown after the field, preceded by two non-breaking spaces.
		    sb.append(new StringBuffer().append("&#160;&#160;").append(labels.getMessage(DAYS)).toString());
		    sb.append(quote.close());
		    sb.append(formElement.close());
	
		    //Password Retrieval Expiration Period
		    formElement = new Tag("formElement");
		    formElement.addAttribute("label", messages.getMessage(PASSWD_RETRIEVAL_EXP_PERIOD));
			sb.append(formElement.open());
			
		    //TEXT : Password Retrieval Expiration Period
			input = new Tag("input");
		    input.addAttribute("type", "text");
		    input.addAttribute("name", INPUT_NAME_PASSWD_RETRIEVAL_EXP_PERIOD);
		    
		    // Same rule as the expiration period: submitted text after an error, stored value
		    // otherwise.
		    input.addAttribute("value", resultObj != null && resultObj.m_isErrorHappened ?
		    		resultObj.m_previousPasswdTransExpPeriod: new StringBuffer().append("").append(passwdTransExpPeriod).toString());
		    sb.append(input.open(true));
		    
		    //QUOTE: Add " Hours" to textbox
		    sb.append(quote.open());
		    // Hours suffix for the retrieval expiration period.
		    sb.append(new StringBuffer().append("&#160;&#160;").append(labels.getMessage(HOURS)).toString());
		    sb.append(quote.close());
		    sb.append(formElement.close());
	
		    //NUM OF LOGON ATTEMPTS
		    formElement = new Tag("formElement");
		    formElement.addAttribute("label", messages.getMessage(NUM_OF_LOGON_ATTEMPTS));
			sb.append(formElement.open());
			
		    //TEXT : Number of logon attempts
			input = new Tag("input");
		    input.addAttribute("type", "text");
		    input.addAttribute("name", INPUT_NUM_OF_LOGON_ATTEMPTS);
		    
		    // Same rule again for the logon-attempt count.
		    input.addAttribute("value", resultObj != null && resultObj.m_isErrorHappened ?
		    		resultObj.m_previousNumOfLogonAttempts: new StringBuffer().append("").append(numOfLogonAttempts).toString());
		    sb.append(input.open(true));
		    
		    //QUOTE: Add " Times" to textbox
		    sb.append(quote.open());
		    // Times suffix for the logon-attempt count.
		    sb.append(new StringBuffer().append("&#160;&#160;").append(labels.getMessage(TIMES)).toString());
		    sb.append(quote.close());
		    sb.append(formElement.close());
			
		    // Enforce Password Policy
		    formElement = new Tag("formElement");
		    formElement.addAttribute("label", labels.getMessage(ENFORCE_POLICY));
		    sb.append(formElement.open());			
		    // Link for Enforce password policy
		    String linkToEnforcePolicy = "javascript:createEnforcePolicyScreen(document.forms['body'],'enforce_policy','enforce_policy','display','configuration','enforce_policy');";
		    input = new Tag("a");
		    input.addAttribute("href", linkToEnforcePolicy);
		    sb.append(new StringBuffer().append(input.open()).append("[...]").append(input.close()).toString());
		    sb.append(formElement.close());
		
		    //Remove the session variables of POST_OFFICE and workflow notification
		    session.removeAttribute("poconfig_obj");
		    session.removeAttribute("template_obj");
		    
		    // configure Post Office Server
		    formElement = new Tag("formElement");
		    formElement.addAttribute("label", labels.getMessage(POST_OFFICE_CONFIG));
		    sb.append(formElement.open());
		    
		    // link to Confiure a Post Office Server
		    input = new Tag("a");
		    // Switches the UI to the post office tab; no request parameters are built here.
		    input.addAttribute("href", "javascript:switchToSelectedTabs('postoffice_properties','general')");
		    sb.append(new StringBuffer().append(input.open()).append("[...]")
		            .append(input.close()).toString());
		    sb.append(formElement.close()); 
		
		    // configure Workflow Notification Templates
		    formElement = new Tag("formElement");
		    formElement.addAttribute("label", labels.getMessage(NOTIFICATION_CONFIG));
		    sb.append(formElement.open());
		    
		    // link to Workflow Notification Templates
		    input = new Tag("a");
		    // Switches the UI to the notification template tab.
		    input.addAttribute("href", "javascript:switchToSelectedTabs('notification_properties','general')");
		    sb.append(new StringBuffer().append(input.open()).append("[...]")
		            .append(input.close()).toString());
		    sb.append(formElement.close()); 							
	
		    //Button1: Apply Changes
		    //Get tag for button type
		    Tag button = new Tag("button");
		      
		    //Button's Apply change url
		    Tag buttonURL = new Tag("url", JS_APPLY_CHANGES);
	      
		    // Alt text for url
		    Tag buttonAlt = new Tag("alt", messages.getMessage(BUTTON_APPLY_CHANGE_ALT));
	      
		    // Button's image
		    Tag buttonImg = new Tag("image", BUTTON_IMG_APPLY_CHANGES);
	      
		    //Place tags in document
		    sb.append(button.open());
		    // Each button is a url, alt text and image name inside a button element, in this
		    // order.
		    sb.append(buttonURL.toString());
		    sb.append(buttonAlt.toString());
		    sb.append(buttonImg.toString());
		    sb.append(button.close());
	
		    //Button2: RESET
		    //Get tag for button type
		    button = new Tag("button");
		    
		    //Button's reset url
		    buttonURL = new Tag("url", JS_RESET);
	      
		    // Alt text for url
		    buttonAlt = new Tag("alt", messages.getMessage(BUTTON_RESET_ALT));
	      
		    // Button's image
		    buttonImg = new Tag("image", BUTTON_IMG_RESET);
	      
		    //Place tags in document
		    sb.append(button.open());
		    // The reset button uses JS_RESET and only restores the browser form.
		    sb.append(buttonURL.toString());
		    sb.append(buttonAlt.toString());
		    sb.append(buttonImg.toString());
		    sb.append(button.close());
	
		//	End form 
	    sb.append(form.close());
	    
		// Closes the tab strip opened after the body tag.
		sb.append(ConfigurationTabs.getCloseTabsXML());
	    sb.append(body.close());
	    
	    sb.append(page.close());
	
	    // Returned unrendered; service hands it to toHtml.
	    return sb.toString();
	}
	
	/**
	 * Validates the submitted form and, if valid, writes it into the session's DirectorySystem and
	 * saves it through the EJB; either way it leaves a ResultObject in the request, except when an
	 * EnroleAuthorizationException is caught.
	 */
	private void applyChanges(HttpServletRequest req) throws ServletException
	{
		final String					thisMethod = "applyChanges";
		UserAuthInfo					userAuthInfo = getUserAuthInfo(req);
		HttpSession                 	session = req.getSession(false);
		String								tenantDN = userAuthInfo.getTenantDN();
		Locale							locale = getLocale(req);
		I18NMessage						messages = new I18NMessage(locale,	"Messages");
		// The radio and the three text fields are trimmed directly; only the checkboxes get the
		// null checks below, because unchecked boxes are not submitted.
		String							lostPwdBehavior = req.getParameter(INPUT_NAME_LOST_PASSWD_BEHAVIOR).trim();
		String							allowPwdEdit = req.getParameter(INPUT_NAME_ALLOW_PASSWD_EDIT);
		String                          allowPwdSync = req.getParameter(INPUT_NAME_ALLOW_PASSWD_SYNC);
		String							passwdExpPeriod = req.getParameter(INPUT_NAME_PASSWD_EXP_PERIOD).trim();
		String							passwdTransExpPeriod = req.getParameter(INPUT_NAME_PASSWD_RETRIEVAL_EXP_PERIOD).trim();
		String 							numOfLogonAttempts	= req.getParameter(INPUT_NUM_OF_LOGON_ATTEMPTS).trim();
		// Escaping runs before parsing, and the escaped text is what error messages and the
		// redisplayed form show.
		passwdExpPeriod = TextUtility.escapeSpecialCharacters(passwdExpPeriod);
		passwdTransExpPeriod = TextUtility.escapeSpecialCharacters(passwdTransExpPeriod);
		numOfLogonAttempts = TextUtility.escapeSpecialCharacters(numOfLogonAttempts);
		
		// An absent checkbox becomes "", which then compares as false.
		allowPwdEdit = allowPwdEdit == null ? "" : allowPwdEdit.trim();
		allowPwdSync = allowPwdSync == null ? "" : allowPwdSync.trim();
		
	    // Any value other than mailPasswd, including an unexpected one, selects direct entry.
	    boolean lostPasswdByMailBool = lostPwdBehavior.equals(INPUT_VAL_MAIL_PASSWD) ? true : false;
		boolean allowPasswdEditBool =  allowPwdEdit.equals(INPUT_VAL_TRUE) ? true : false;
		boolean allowPasswdSyncBool =  allowPwdSync.equals(INPUT_VAL_TRUE) ? true : false;
		int passwdExpPeriodInt = 0;
		int passwdTransExpPeriodInt = 0;
		int numOfLogonAttemptsInt = 0;
		boolean isErrorHappened = false;
		String errorMsg = null;
		
		try
		{
			// Zero and positive integers are accepted; "-5" fails the sign check and "7.5" or ""
			// throws NumberFormatException, and both give the same message with the input
			// appended.
			passwdExpPeriodInt = Integer.parseInt(passwdExpPeriod);
			if (!isErrorHappened && passwdExpPeriodInt < 0)
			{
				isErrorHappened = true;
				errorMsg = new StringBuffer().append(messages.getMessage(PWD_EXP_PER_SHOULD_BE_POSITIVE)).append(passwdExpPeriod).toString();
			}
		} catch(NumberFormatException e)
		{
			isErrorHappened = true;
			errorMsg = new StringBuffer().append(messages.getMessage(PWD_EXP_PER_SHOULD_BE_POSITIVE)).append(passwdExpPeriod).toString();
			
		}
		// The fields are checked in order and stop at the first failure, so only one error message
		// is ever reported.
		if (!isErrorHappened)
		{
			try
			{
				passwdTransExpPeriodInt = Integer.parseInt(passwdTransExpPeriod);
				if(passwdTransExpPeriodInt < 0)
				{
					isErrorHappened = true;
					errorMsg = new StringBuffer().append(messages.getMessage(PWD_RETRIEVAL_EXP_PER_SHOULD_BE_POSITIVE)).append(passwdTransExpPeriod).toString();
				}	
			}catch(NumberFormatException e)
			{
				isErrorHappened = true;
				errorMsg = new StringBuffer().append(messages.getMessage(PWD_RETRIEVAL_EXP_PER_SHOULD_BE_POSITIVE)).append(passwdTransExpPeriod).toString();
				
			}
		}
		// Logon attempts are checked only if both periods were valid.
		if (!isErrorHappened)
		{
			try
			{
				numOfLogonAttemptsInt = Integer.parseInt(numOfLogonAttempts);
				if(numOfLogonAttemptsInt < 0)
				{
					isErrorHappened = true;
					errorMsg = new StringBuffer().append(messages.getMessage(NUM_OF_LOGON_ATTEMPTS_SHOULD_BE_POSITIVE)).append(numOfLogonAttempts).toString();
				}	
			}catch(NumberFormatException e)
			{
				isErrorHappened = true;
				errorMsg = new StringBuffer().append(messages.getMessage(NUM_OF_LOGON_ATTEMPTS_SHOULD_BE_POSITIVE)).append(numOfLogonAttempts).toString();
				
			}
		}
		// On any validation error nothing is saved; the submitted values go back to the form
		// through the request.
		if (isErrorHappened)
		{
			ResultObject errorResult = new ResultObject(isErrorHappened, errorMsg,
			        lostPasswdByMailBool,allowPasswdEditBool,passwdExpPeriod,passwdTransExpPeriod,numOfLogonAttempts);
			// Set separately because the error constructor has no sync parameter.
			errorResult.m_previousAllowPwdSync = allowPasswdSyncBool;
			req.setAttribute(RESULT_OBJ, errorResult);
			return;
		}
		// Loaded and cached by getPropertiesForm on an earlier request in this session.
		DirectorySystem dirSystem = (DirectorySystem) session.getAttribute(DIR_SYSTEM);
		
		// All six values are set on the cached object before the remote save is attempted.
		dirSystem.setLostPwdByMail(lostPasswdByMailBool);
		dirSystem.setPwdEditAllowed(allowPasswdEditBool);
		dirSystem.setPwdSyncAllowed(allowPasswdSyncBool);
		dirSystem.setPwdExpirationPeriod(passwdExpPeriodInt);
		dirSystem.setPasswordRetrievalExpirationPeriod(passwdTransExpPeriodInt);
		dirSystem.setLogonCount(numOfLogonAttemptsInt);
		try
		{
			TenantPropertiesManagerHome tenantPropsManagerHome =
				(TenantPropertiesManagerHome) EJBFactory.getHome("enroleejb.TenantPropertiesManagerHome", 
																  TenantPropertiesManagerHome.class);
  		
			TenantPropertiesManager tenantPropsManager = tenantPropsManagerHome.create();
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			// Writes the whole DirectorySystem for the caller's tenant, checked against the
			// caller's signed token.
			tenantPropsManager.setProperties(signedToken, stringToDN(tenantDN), dirSystem);
			// A fresh ResultObject signals success, so the form shows the operationSucceeded
			// message.
			req.setAttribute(RESULT_OBJ, new ResultObject());
			logDebug(thisMethod, "applyChanges - SUCCEEDED");
		
		}catch (NamingException e)
		{
			logError(thisMethod, e);
			throw new ServletException(e.getMessage());
		}
		catch (CreateException e)
		{
			logError(thisMethod, e);
			throw new ServletException(e.getMessage());
		}
		catch (RemoteException e)
		{
			logError(thisMethod, e);
			throw new ServletException(e.getMessage());
		}
		catch (EnroleAuthorizationException e)
		{
			// Logged only; no ResultObject is set, so the form reloads stored values and shows no
			// message.
			logError(thisMethod, e);
		}
		catch(ApplicationException e)
		{
			logError(thisMethod, e);
			throw new ServletException(e.getMessage());
		}
		catch (AppProcessingException e)
		{
			logError(thisMethod, e);
			throw new ServletException(e.getMessage());
		}
	}
	
	/**
     * Convenience method for dispatching the request.
     * @param page   the page
     */
    protected void includePage(HttpServletRequest req, HttpServletResponse res, String page)
            throws ServletException {
        // Includes the given page, with a leading slash added, into the current response.
        final String thisMethod = "includePage";
        try {
            getServletContext().getRequestDispatcher("/" + page).include(req, res);
        } catch (Exception e) {
            // Any failure is logged as a warning and then reported as a ServletException with no
            // message.
            logWarning(thisMethod, e);
            throw new ServletException();
        }
    }
    
    private void logDebug(String methodName, String message)
	{
		// The message is written only when the DEBUG_MAX level is enabled for this class's trace
		// logger.
		PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
		if(traceLogger.isLoggable(Level.DEBUG_MAX))
		{	
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, methodName, message);
		}
	}
    
	protected void logInfo(String methodName, Exception e)
	{
		SystemLog messageLogger =  SystemLog.getInstance();
		// The message id and tokens written to the system log are taken from the exception.
		StandardExceptionParameters sep = new StandardExceptionParameters(e);
		messageLogger.logInformation(CLASS_NAME, methodName, sep.getMessageId(), sep.getTokens());
	}
	
	private void logWarning(String methodName, Exception e)
	{
		// Same as logInfo but at warning level.
		SystemLog messageLogger =  SystemLog.getInstance();
		StandardExceptionParameters sep = new StandardExceptionParameters(e);
		messageLogger.logWarning(CLASS_NAME, methodName, sep.getMessageId(), sep.getTokens());
	}
	
	private void logError(String methodName, Exception e)
	{
		// Same as logInfo but at error level; used for every caught exception in this class.
		SystemLog messageLogger =  SystemLog.getInstance();
		StandardExceptionParameters sep = new StandardExceptionParameters(e);
		messageLogger.logError(CLASS_NAME, methodName, sep.getMessageId(), sep.getTokens());
	}
	
	private DistinguishedName stringToDN(String dnStr)
	{
		// Converts the tenant DN string from the user's auth info into the form the EJB calls
		// take.
		return new DistinguishedName(dnStr);
	}
}
