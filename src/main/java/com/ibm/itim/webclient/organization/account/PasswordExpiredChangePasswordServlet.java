package com.ibm.itim.webclient.organization.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ITIMCredentialExpiredException;
import com.ibm.itim.apps.ITIMFailedLoginException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.organization.account.PasswordManager;
import com.ibm.itim.apps.ejb.organization.account.PasswordManagerHome;
import com.ibm.itim.apps.identity.InvalidPasswordException;
import com.ibm.itim.apps.identity.SelfPasswordManager;
import com.ibm.itim.apps.identity.SelfRequest;
import com.ibm.itim.apps.jaas.callback.PlatformCallbackHandler;
import com.ibm.itim.authentication.Credentials;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.logon.LogonException;
import com.ibm.itim.webclient.logon.LogonMediator;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet provides access to the Change Password function when password is expired. 
 * After user's old password, new password, and new password verification strings are 
 * submitted and validated, user is logged on. 
 * User is then directed to ITIM home page.
 * 
 */
public class PasswordExpiredChangePasswordServlet extends BaseServlet implements ChangePasswordConstants {

	/**
	 * Used both as the logged message id and as the message shown on the logon page when polling
	 * times out.
	 */
	private static final String CHANGEPASSWORD_REQUEST_RUNNING = "com.ibm.itim.webclient.organization.account.PasswordExpiredChangePasswordServlet.CHANGEPASSWORD_REQUEST_RUNNING";
	
	/**
	 * Message that takes one token, the number of remaining attempts.
	 */
	private static final String INVALID_OLD_PASSWORD_ATTEMPTS = "com.ibm.itim.apps.ejb.organization.account.PasswordManagerBean.INVALID_OLD_PASSWORD_ATTEMPTS"; 
	
	private static final String INVALID_PASSWORD = "com.ibm.itim.authentication.INVALID_PASSWORD";
	
	private static final String INVALID_OLD_PASSWORD = "com.ibm.itim.apps.ejb.organization.account.PasswordManagerBean.INVALID_OLD_PASSWORD";
	
	private static final String LOGON_TIMES_EXCEEDED = "com.ibm.itim.apps.ejb.home.HomeBean.LOGON_TIMES_EXCEEDED";
	
	private static final String PASSWORD_EXPIRED = "com.ibm.itim.webclient.organization.account.PasswordExpiredChangePasswordServlet.PASSWORD_EXPIRED";
	
	/**
	 * Message id used when the change request ends with status 3.
	 */
	private static final String CHANGE_PASSWORD_FAILED = "com.ibm.itim.webclient.organization.account.PasswordExpiredChangePasswordServlet.CHANGE_PASSWORD_FAILED";
	
	/**
	 * Confirmation message whose single token is the account list from getChangePasswordAccounts.
	 */
	private static final String CHANGE_PASSWORD_FOR_ACCOUNTS = "com.ibm.itim.webclient.organization.account.PasswordExpiredChangePasswordServlet.CHANGE_PASSWORD_FOR_ACCOUNTS";
	
	private static final String ON_LOAD_JS = "onLoadJS";
	
	private static final String FROM_LOGON = "fromLogon";
	
	private static final String TENANT_ID = "tenantId";
	
	private static final String USER_ID = "userId";
	
	/**
	 * Session key holding the credentials between the change and the confirm step.
	 */
	private static final String ITIM_CREDENTIALS = "itimCredentials";
	
	private static final String ENFORCE_CHANGE_PASSWORD = "enforceChangePassword";
	
	/**
	 * pwdAction value that triggers logon with the stored credentials.
	 */
	private static final String CONFIRM_CHANGE_PASSWORD = "confirmChangePassword";

	private static final String PASSWORD_RESET_CUE = "passwordResetCue";
	
	// name of parameter indicating timezone offset of the client's machine
	
	private static final String TIMEZONE_OFFSET = "timezoneOffset";
	
	private static final String CHANGE_EXPIRED_PASSWORD_URL = "javascript:submitExpiredPassword()";

	private static final String CONFIRM_MESSAGE_AND_SUBMIT_URL = "javascript:confirmMessageAndSubmitForm()";
	
	private static final String CLASS_NAME = PasswordExpiredChangePasswordServlet.class.getName();

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

	private static final SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * Object constructor.
	 * 
	 * @see javax.servlet.http.HttpServlet#HttpServlet()
	 */
	public PasswordExpiredChangePasswordServlet() {
		super();
	}
	
	/**
	 * Answers the requests for either change password expired page or individual step
	 * 
	 * @param req HttpServletRequest objects
	 * @param res HttpServletResponse objects
	 * 
	 * @exception ServletException if servlet exception occurs
	 * @exception IOException if I/O exception occurs
	 * 
	 * @see javax.servlet.http.HttpServlet#service(HttpServletRequest, HttpServletResponse)
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		
		// set the response encoding to UTF-8 and don't cache responses
		setUTF8ContentType(res);
		// No caching, because the rendered page can carry saved password values in its input
		// fields.
		res.setHeader("cache-control", "no-cache");
		res.setHeader("pragma", "no-cache");
		res.setDateHeader("Expires", 0L);
		
		// set the default HTML response locale
		Locale locale = getLocale(req);

		// obtain a handle for localization messages
		I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
		
		try {
			// determine if request to change password came after a successful logon
			// and the password has expired 
			String fromLogon = req.getParameter(FROM_LOGON);
			// Entry straight from logon. The session is created if needed and the tenant and user
			// ids are bound there, because every later action reads them from the session. Values
			// saved by viewPasswordRules are cleared so the page starts with empty fields.
			if (fromLogon != null) {
				HttpSession session = req.getSession(true);
				UserAuthInfo info = getUserAuthInfo(req);
				String userId = info.getUserID();
				String tenantId = info.getTenantID();
				SessionBinder.setAttribute(session, TENANT_ID, tenantId);
				SessionBinder.setAttribute(session, USER_ID, userId);
				
				// clear tmp attributes
				session.removeAttribute("oldPassword");
				session.removeAttribute("newPassword");
				session.removeAttribute("newpasswordverify");

				String messageId = PASSWORD_EXPIRED;
				showPasswordPage(req, res, messageId, null, false);
				return;
			}
			
			// Without an existing session, the later actions would have no tenant or user id, so
			// the user is sent back to logon.
			HttpSession session = req.getSession(false);
			// if session is null, then the session is expired; inform user
			if (session == null) {
				String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
				req.setAttribute("message", message);
				getServletContext().getRequestDispatcher("/logon").forward(req, res);
				return;
			}
			
			// obtain the tenant and user ids from the session
			String tenantId = (String)session.getAttribute(TENANT_ID);
			String userId = (String)session.getAttribute(USER_ID);
			// determine the type of action to perform
			String action = req.getParameter("pwdAction");
			// A missing action is treated as empty. An empty or unknown action matches no branch
			// and writes no response here.
			if (action == null) action = "";
			// determine if request to change password is a request for viewing Expired Change Password page
			if (action.equals("showPasswordPage")) {
				showPasswordPage(req, res, null, null, false);
			// or the actual request for changing the password
			} else if (action.equals("changePassword")) {
				// Cleared so that a form redisplayed after a failed change is not refilled with
				// values saved by viewPasswordRules.
				session.removeAttribute("oldPassword"); // clear tmp attributes
				session.removeAttribute("newPassword");
				session.removeAttribute("newpasswordverify");
				changePassword(req, res, tenantId, userId);
			// or the confirmation that the current password change succeeded
			} else if (action.equals(CONFIRM_CHANGE_PASSWORD)) {
				authenticateAndRedirectToHomePage(req, res); 
			// or a request to display the password rules for the ITIM account
			} else if (action.equals("viewPasswordRules")) {
				
				// Stored in the session so prepareXMLForPassword can refill the three fields when
				// the rules page returns to expired_change_password. Only parameters that are
				// present replace saved values.
				String oldPswd = req.getParameter("oldPassword");
				if(oldPswd!=null) SessionBinder.setAttribute(session, "oldPassword", oldPswd); 	 
				String pswd = req.getParameter("newPassword");
				if (pswd != null) SessionBinder.setAttribute(session, "newPassword", pswd); 	 
				String verPswd = req.getParameter("newpasswordverify");
				if(verPswd!=null)SessionBinder.setAttribute(session, "newpasswordverify", verPswd); 				
				
				try
				{
					PlatformContext platform = ITIMPlatformContext.getInstance();
					SelfPasswordManager spManager = new SelfPasswordManager(platform);
					PasswordRulesInfo prInfo = spManager.getPasswordRules(tenantId, userId);
					req.setAttribute("passwordRuleInfo", prInfo);
					req.setAttribute("forwardUrl", "expired_change_password");
					RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/view_password_rules");
			        dispatcher.forward(req, res); 

				}
				catch  (ApplicationException ae)
				{
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", ae);
					messageLogger.logError(CLASS_NAME, "service", ae.getMessageId(), ae.getTokens());
					showPasswordPage(req, res, ae.getMessageId(), ae.getTokens(), false);
				}
			}
		} catch (ApplicationException e) {
			// Catches any ApplicationException not handled inside a branch, including from the
			// fromLogon path, and shows it as an error message.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
			messageLogger.logError(CLASS_NAME, "service", e.getMessageId(), e.getTokens());
			String message = i18NMessage.getMessage(e.getMessageId(), e.getTokens());
            displayErrorMessage(req, message);
		}
	}
	
	// ------------------------- private methods

	/**
	 * Displays the expired change password page.
	 * 
	 * @param req HttpServletRequest objects
	 * @param res HttpServletResponse objects
	 * @param messageId the ID of a message
	 * @param tokenValues the tokens of a message
	 * @param confirmMessage boolean true if message for login confirm present
	 */
	private void showPasswordPage(
			  HttpServletRequest req, 
			  HttpServletResponse res, 
			  String messageId, 
			  Object[] tokenValues, 
			  boolean confirmMessage) 
	  throws IOException, 
	  		 ServletException, 
	  		 ApplicationException, 
	  		 RemoteException {
		
		// construct an external context	
		UIContext.setUIContext(req, "external");
		
		// construct the XML content
		String xmlfile = prepareXMLForPassword(req, messageId, tokenValues, confirmMessage);
		
		// transform the XML content
		if (confirmMessage) {
			// The confirmation page gets an onLoadJS entry instead of a focus field; the normal
			// form puts focus on the old password.
			Map params = new HashMap();
			params.put(ON_LOAD_JS, CONFIRM_MESSAGE_AND_SUBMIT_URL);
			toHtml(xmlfile, params, req, res);
		} else {		
			Map params = new HashMap();
			params.put("focusField", "oldPassword");
			toHtml(xmlfile, params, req, res);
		}
	}
	
	/**
	 * Changes the password of the requested ITIM account.
	 * 
	 * @param req the servlet request
	 * @param res the servlet response
	 * @param tenantId tenant's identifier
	 * @param userId user's identifier
	 * 
	 * @throws ServletException if servlet exception occurs
	 * @throws IOException if an I/O exception occurs
	 * @throws ApplicationException if an application exception occurs
	 * 
	 * @see com.ibm.itim.webclient.util.BaseServlet#toHtml(java.lang.String, java.util.Map, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
	private void changePassword(HttpServletRequest req, HttpServletResponse res, String tenantId, String userId) 
		throws ServletException, IOException, ApplicationException {

		// The session exists here because service returns early when it is null.
		HttpSession session = req.getSession(false);
		// set the default HTML response locale
		Locale locale = getLocale(req);

		// obtain a handle for localization messages
		I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
		
		String oldPassword = "";
		String newPassword = "";
		String newPasswordVerify = "";
		
		String[] oldPswds = req.getParameterValues("oldPassword");
		String[] newPswds = req.getParameterValues("newPassword");
		String[] newPswdsVerify = req.getParameterValues("newpasswordverify");
		
		// Only the first value of a repeated parameter is used, and a missing parameter becomes
		// the empty string.
		if (oldPswds != null) 
        	oldPassword = oldPswds[0];		 
		if (newPswds != null)
			newPassword = newPswds[0]; 
		if (newPswdsVerify != null)
			newPasswordVerify = newPswdsVerify[0];
		
		// first verify whether both new password and confirm password are same
		
		if (!newPassword.equals(newPasswordVerify))
		{
			String messageId = "com.ibm.itim.webclient.organization.account.ChangePasswordServlet.NEW_CON_PASSWORD_SAME";
			showPasswordPage(req, res, messageId, null, false);
		}
		else 	// both passwords are same, proceed
		{
		// change the password for the requested user
			SelfRequest request = null;
			try {
				PlatformContext platform = ITIMPlatformContext.getInstance();
				SelfPasswordManager spManager = new SelfPasswordManager(platform); 
				request = spManager.changePassword(tenantId, userId, oldPassword, newPassword);
				
				// Polls every 3000 ms and stops once more than 60000 ms have passed since
				// submission, so a request that never settles is checked about 20 times over
				// roughly a minute. Statuses 2 and 4 also end the loop and then take the same path
				// as a completed change below.
				int status = -1;
				boolean timedOut = false;
	            long startTime = System.currentTimeMillis();
	            final long timeOut = 60000;
	            final long longWait = 3000L;
	            // poll the request until it reaches a final status (3 means failed) or the wait times out
	            while (true) {
	                    try {
	                            Thread.sleep(longWait);
	                    } catch (InterruptedException e) {
	                            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "changePassword", e);
	                    }
	                    
						status = request.getStatus();
	                    if (status == 3 
	                            || status == 4
	                            || status == 2) {
	                            break;
	                       }
	                       if ((System.currentTimeMillis() - startTime) > timeOut) {
	                            timedOut = true;
	                            break;
	                       }    
	                }
	            // Both outcomes are raised as LogonException, which the handler below turns into a
	            // message on the logon page. The exception message carries the message id.
	            if (status == 3) {
	                throw new LogonException(CHANGE_PASSWORD_FAILED);
	           } 
	            if (timedOut) {
	                messageLogger.logInformation(CLASS_NAME, "changePassword", CHANGEPASSWORD_REQUEST_RUNNING);
	                throw new LogonException(CHANGEPASSWORD_REQUEST_RUNNING);
	            }
	            
			// obtain the accounts affected by the password change
				String changePasswordAccounts = getChangePasswordAccounts(tenantId, userId, newPassword);
				// keep the new credentials for the logon after the confirmation

				Credentials credentials = new Credentials();

				// The tenant is added only when known, while principal and key are always set.
				// These are the credentials used to log on at the confirm step, so the key must be
				// the new password.
				if (tenantId != null) credentials.setCredential("com.ibm.itim.authentication.tenant", tenantId);
				credentials.setCredential("com.ibm.itim.authentication.principal", userId);
				credentials.setCredential("com.ibm.itim.authentication.key", newPassword);
							
				// Kept in the session until the confirmChangePassword request. Rendering with
				// confirmMessage true sets pwdAction, so the next submit reaches
				// authenticateAndRedirectToHomePage.
				SessionBinder.setAttribute(session, ITIM_CREDENTIALS, credentials);
				// The accounts string becomes the single token of the confirmation message.
				showPasswordPage(req, res, CHANGE_PASSWORD_FOR_ACCOUNTS, new Object[] {changePasswordAccounts}, true);
			}
			catch (LogonException e1) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "changePassword", e1);
				// The logon page receives the resolved message in the request attribute "message".
				String message = getErrorMessage(req, e1.getMessage());
				req.setAttribute("message", message);
				forwardToLogon(req, res);

			} catch(FailedLoginException fle) {
				// Relies on the failure being an ITIMFailedLoginException, whose message id and
				// tokens drive the branches below.
				ITIMFailedLoginException e = (ITIMFailedLoginException) fle;
				String messageId = e.getMessageId();
				Object[] tokens = e.getTokens();
				// If the userId has been locked out, user is kicked to logon page.
				if (( messageId != null) && ( messageId.equals(LOGON_TIMES_EXCEEDED))) {
					req.setAttribute("message", e.getMessage(locale));
					forwardToLogon(req, res);
				} else {
					// if this is an INVALID_PASSWORD change the messageId and tokens to display appropriate message
					if (( messageId != null) && messageId.equals(INVALID_PASSWORD)) { 
						// The remaining count picks the message. For example, 2 left gives
						// INVALID_OLD_PASSWORD_ATTEMPTS with token "2", and 0 or fewer gives
						// INVALID_OLD_PASSWORD with no tokens. The user stays on the password page
						// either way; only a lockout goes to logon.
						PlatformCallbackHandler handler =  new PlatformCallbackHandler(tenantId, userId, locale);
						handler.setPlatformContext(ITIMPlatformContext.getInstance());
						int remainingAttempts = handler.getRemainingAttempts(); 
						if ( remainingAttempts > 0) {	// attempts still remaining  
						messageId = INVALID_OLD_PASSWORD_ATTEMPTS;
						tokens = new Object[] { Integer.toString(remainingAttempts)};
						} else { // no more attempts remaining
						messageId = INVALID_OLD_PASSWORD;
						tokens = null;
						}
					}
					showPasswordPage(req, res, messageId, tokens, false);
				}
			} catch (InvalidPasswordException e2) {
				// Password rule violations keep the user on the form with the rule message, rather
				// than sending them to logon.
				showPasswordPage(req, res, e2.getMessageId(), e2.getTokens(), false);
			} catch (ApplicationException e3) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "changePassword", e3);
				messageLogger.logError(CLASS_NAME, "changePassword", e3.getMessageId(), e3.getTokens());
				String message = i18NMessage.getMessage(e3.getMessageId(), e3.getTokens());
				req.setAttribute("message", message);
				forwardToLogon(req, res);
			}
		}
	}

	/**
	 * Authenticates on behalf of requested user all the supported accounts. Redirects the
	 * request to the home page.
	 * 
	 * @param req the request object
	 * @param res the response object
	 * 
	 * @throws ServletException if a servlet exception occurs
	 * @throws IOException if an I/O exception occurs
	 */
	private void authenticateAndRedirectToHomePage(HttpServletRequest req, HttpServletResponse res) 
		throws ServletException, IOException {
		// The session exists here because service returns early when it is null.
		HttpSession session = req.getSession(false);
		// set the default HTML response locale
		Locale locale = getLocale(req);
		// obtain a handle for localization messages
		I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");

		// The credentials are removed before logging in, so they are used at most once. A repeated
		// confirm, or one after a failed login, finds none in the session.
		Credentials credentials = (Credentials)session.getAttribute(ITIM_CREDENTIALS);
		session.removeAttribute(ITIM_CREDENTIALS);
		try {			
			LogonMediator mediator = new LogonMediator(req, res);
			mediator.login(credentials);
		} catch (LogonException e1) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticateAndRedirectToHomePage", e1);
			String message = getErrorMessage(req, e1.getMessage());
			req.setAttribute("message", message);
			forwardToLogon(req, res);
		} catch (CredentialExpiredException cee) {
			ITIMCredentialExpiredException e2 = (ITIMCredentialExpiredException) cee;
			String message = i18NMessage.getMessage(e2.getMessageId(), e2.getTokens());
			req.setAttribute("message", message);
			forwardToLogon(req, res);
		} catch (FailedLoginException fle) {
			ITIMFailedLoginException e3 = (ITIMFailedLoginException) fle;
			String message = i18NMessage.getMessage(e3.getMessageId(), e3.getTokens());
			req.setAttribute("message", message);
			forwardToLogon(req, res);
		}
	}
    
	/**
	 * Dynamically constructs the XML content of the expired change password page.
	 * 
	 * @param req the servlet request
	 * @param messageId the ID associated with a message
	 * @param tokenValues the values to replace in a message
	 * @param confirmMessage this flag is set if a confirmation of successful or failure of password 
	 * 						 change of ITIM accounts should be displayed 
	 * 
	 * @return a string that contains the generated XML
	 * 
	 * @throws ApplicationException is an application level exception occurs
	 * @throws IOException if an I/O exception occurs
	 */
	private String prepareXMLForPassword(HttpServletRequest req, String messageId, Object[] tokenValues, boolean confirmMessage) 
		throws ApplicationException, IOException {
		// Needs an existing session. Every caller path either created one in the fromLogon branch
		// or passed the null check in service.
		HttpSession session = req.getSession(false);
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");
		
		String label = "";
		
		// obtain the basic XML structure for the body of the password form
		StringBuffer xml = new StringBuffer();
		Tag page = new Tag("page");
		xml.append(page.open());
		Tag head = new Tag("head");
		xml.append(head.open());
		// get the page name
		label = labels.getMessage(ENFORCE_CHANGE_PASSWORD);
		// open the "pathInfo" tag
		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfo.open());
		// append the "path" task tag
		Tag path = new Tag("path", label);
		xml.append(path.toString());
		// append the "finalPath" tag
		label = labels.getMessage("changePassword");
		Tag pathFinal = new Tag("finalPath", label);
		xml.append(pathFinal.toString());
		// close the "pathInfo" tag
		xml.append(pathInfo.close());
		// close the "head" tag
		xml.append(head.close());
		// open the "body" tag and append the "action" attribute
		Tag body = new Tag("body");
		body.addAttribute("action", "expired_change_password");
		xml.append(body.open());
		Tag cue = new Tag("cue", messages.getMessage(PASSWORD_RESET_CUE));
		xml.append(cue.toString());
		// append the display "help" icon
		xml.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(), req, "EXPIRED_CHANGE_PASSWD"));
		// open the "form" tag
		Tag form = new Tag("form");
		form.addAttribute("submitButton", "false");
		xml.append(form.open());
		
		// hidden fields to pass information among forms
		Tag input = null;
		Tag formElement = null;

		// append the error message
		// Pick up any error message that might need to appear
		String errorMsg = null;
		
		// The hidden message field is always written; it is empty when no messageId is given.
		if (errorMsg == null) errorMsg = "";
		if (messageId != null) errorMsg = I18NMessage.getMessage(locale, "tmsMessages", messageId, tokenValues);
		Input hiddenField = new Input("hidden", "message", errorMsg);
		xml.append(hiddenField.toString());
		
		// append the "pwdAction" 
		if (confirmMessage) 
			hiddenField = new Input("hidden", "pwdAction", CONFIRM_CHANGE_PASSWORD);
		else
			hiddenField = new Input("hidden", "pwdAction", "changePassword");
		xml.append(hiddenField.toString());
		
		// append the "index" 
		hiddenField = new Input("hidden", "index", "0");
		xml.append(hiddenField.toString());
		
        // append the timezone offset of the client's machine
        String tzOffset = req.getParameter(TIMEZONE_OFFSET);
        // The client's timezone offset is copied from the current request so it survives each
        // round trip of the form.
        hiddenField = new Input("hidden", TIMEZONE_OFFSET, tzOffset);
        xml.append(hiddenField.toString());
		
		// oldPassword field
		formElement = new Tag("formElement");
		input = new Tag("input");
		label = labels.getMessage("oldPassword");
		// Append the appropriate separator between the field label and the field value
		formElement.addAttribute("label", new StringBuffer().append(label).append("&#xa0;&#xa0;&#xa0;&#xa0;&#xa0;").toString());
		xml.append(formElement.open());
		input.addAttribute("type", "password");
		input.addAttribute("name", "oldPassword");
		// Values saved in the session are escaped before being written into the value attribute.
		String oldPassword = (String)session.getAttribute("oldPassword");
		if ( oldPassword != null ) input.addAttribute("value", TextUtility.escapeSpecialCharacters(oldPassword));
		xml.append(input.open(true));
		xml.append(formElement.close());
		
		// new Password field
		formElement = new Tag("formElement");
		input = new Tag("input");
		label = labels.getMessage("newPassword");
		// Append the appropriate separator between the field label and the field value
		formElement.addAttribute("label", new StringBuffer().append(label).append("&#xa0;&#xa0;&#xa0;&#xa0;&#xa0;").toString());
		xml.append(formElement.open());
		input.addAttribute("type", "password");
		input.addAttribute("name", "newPassword");
		String newPassword = (String)session.getAttribute("newPassword");
		if ( newPassword != null) input.addAttribute("value",TextUtility.escapeSpecialCharacters(newPassword));
		xml.append(input.open(true));
		xml.append(formElement.close());			
		
		// verify password field
		formElement = new Tag("formElement");  
		label = labels.getMessage("confirmPassword");
		// Append the appropriate separator between the field label and the field value
		formElement.addAttribute("label", new StringBuffer().append(label).append("&#xa0;&#xa0;&#xa0;&#xa0;&#xa0;").toString());
		xml.append(formElement.open());
		input = new Tag("input");
		input.addAttribute("type", "password");
		input.addAttribute("name", "newpasswordverify");
		String verifyPassword = (String)session.getAttribute("newpasswordverify");
		if ( verifyPassword != null) input.addAttribute("value",TextUtility.escapeSpecialCharacters(verifyPassword));
		xml.append(input.open(true));
		xml.append(formElement.close());					
		
        // submit button
		String submitAltText = labels.getMessage("submitAlt");	
		// Submits through the page's JavaScript rather than a plain form submit, because the form
		// is built with submitButton set to false.
		Button submitButton = new Button(CHANGE_EXPIRED_PASSWORD_URL, submitAltText, "buttonsubmit");
       
		xml.append(submitButton.toString());

		// reset button
		String resetAltText = labels.getMessage("resetAlt");
		Button resetButton = new Button("javascript:resetForm()", resetAltText, "buttonreset");

		xml.append(resetButton.toString());
		
		// View Password rules link
		String pwdRulesURL = constructLink("viewPasswordRules", "expired_change_password", "");					
        label = labels.getMessage("viewPasswordRules");
        Tag link = new Tag( "link", label);
        link.addAttribute( "href", pwdRulesURL);
        xml.append( link.toString());

		// close the "form" tag
		xml.append(form.close());		
		// close the "body" tag
		xml.append(body.close());
		// close the "page" tag
		xml.append(page.close());
		// return the generated XML to the caller
		return xml.toString();
	}

	 /**
     * Constructs a JavaScript link that submits the form with the given action.
     * 
     * @param action The action to be called when the link is clicked.
     * @param target The target the form is submitted to.
     * @param index The value of the index associated with the task that is 
     * running the form.
     * @return An action url.
     */
    protected String constructLink(String action, String target, String index) {

        // For example, constructLink("viewPasswordRules", "expired_change_password", "") gives
        // Javascript:submitLinks('viewPasswordRules','expired_change_password',''); with each
        // argument wrapped in single quotes.
        final String comma = "','";

        StringBuffer sb = new StringBuffer("Javascript:submitLinks(");

        sb.append("'");
        sb.append(action);
        sb.append(comma);
        sb.append(target);
        sb.append(comma);
        sb.append(index);
        sb.append("');");

        return sb.toString();
    }
	
    /**
	 * Redirects to the logon page
	 * 
	 * @param req the request object
	 * @param res the response object
	 * 
	 * @throws ServletException if a servlet exception occurs
	 * @throws IOException if an I/O exception occurs
	 */
	private void forwardToLogon(HttpServletRequest req, HttpServletResponse res) 
		throws ServletException, IOException {
		// Clears the UI context set to "external" for the password page before handing over to
		// logon.
		UIContext.setUIContext(req, "");
		getServletContext().getRequestDispatcher("/logon").forward(req, res);
	}
	
	/**
	 * Obtains the change password accounts of the given user; returns an empty
	 * string if they can't be obtained.
	 */
	private String getChangePasswordAccounts(
			String tenantId, 
			String userId, 
			String password) 
	throws ApplicationException {
        // Lookup, create, login and remote failures are only traced, and the caller gets an empty
        // string and carries on.
        String passwordAccounts = "";
        final String FCN = "getChangePasswordAccounts";
		PasswordManagerHome passwordManagerHome;
		try {
			passwordManagerHome = (PasswordManagerHome)EJBFactory.getHome("enroleejb.PasswordManagerHome", PasswordManagerHome.class);

			PasswordManager passwordManager = passwordManagerHome.create();
			passwordAccounts = passwordManager.getChangePasswordAccounts(tenantId, userId, password);

		} catch (NamingException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, FCN, e);
		} catch (CreateException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, FCN, e);
		} catch (ITIMFailedLoginException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, FCN, e);
		} catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, FCN, e);
		}
		
		return passwordAccounts;

    }
	
}
