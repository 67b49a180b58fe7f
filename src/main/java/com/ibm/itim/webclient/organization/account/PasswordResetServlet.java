package com.ibm.itim.webclient.organization.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.account.PasswordManager;
import com.ibm.itim.apps.ejb.organization.account.PasswordManagerHome;
import com.ibm.itim.apps.identity.SelfPasswordManager;
import com.ibm.itim.apps.identity.SelfRequest;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * servlet to reset user password
 * 
 * @see BaseServlet
 * 
 */
public class PasswordResetServlet extends BaseServlet implements
		ChangePasswordConstants {

	private static final String TENANT_ID = "tenantId";

	private static final String USER_ID = "userId";

	private static final String FORGOT_CHANGE_PASSWORD = "forgotChangePassword";

	private static final String PASSWORD_RESET_CONFIRMATION = "passwordResetConfirmation";

	private static final String PASSWORD_RESET_CUE = "passwordResetCue";

	private static final String PASSWORD_RESET_MESSAGE = "passwordResetMessage";

	/**
	 * Logger and message resources
	 */
	private static final String CLASS_NAME = PasswordResetServlet.class
			.getName();

	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(CLASS_NAME);

	private static final SystemLog messageLogger = SystemLog.getInstance();

	// indexes into the email configuration list
	private static final int NOTIFICATION_OPTION = 0; 
	private static final int NOTIFY_PASSWORD = 1;
	private static final int EMAIL_ADDRESS = 2;
	private static final int ACCOUNT_TOKENS = 3;

	// message keys for the email configuration info
	private static final String NOTIFY_NONE = 
		"com.ibm.itim.webclient.organization.account.PasswordResetServlet.NOTIFY_NONE";
	private static final String NO_EMAILADDRESS = 
		"com.ibm.itim.webclient.organization.account.PasswordResetServlet.NO_EMAILADDRESS";
	private static final String PASSWORD_BY_EMAIL = 
		"com.ibm.itim.webclient.organization.account.PasswordResetServlet.PASSWORD_BY_EMAIL";
	private static final String PASSWORD_PICKUP_LINK_BY_EMAIL = 
		"com.ibm.itim.webclient.organization.account.PasswordResetServlet.PASSWORD_PICKUP_LINK_BY_EMAIL";
	private static final String RESET_PASSWORD_FOR_ACCOUNTS =
		"com.ibm.itim.webclient.organization.account.PasswordResetServlet.RESET_PASSWORD_FOR_ACCOUNTS";

	/**
	 * Continue submits the form named "body" with JavaScript; cancel goes to the logon path.
	 */
	public static final String CONTINUE_URL = "javascript:document.forms['body'].submit()";

	public static final String CONTINUE_ALT = "continueAlt";

	public static final String CONTINUE_IMAGE = "buttoncontinue";

	public static final String CANCEL_URL = "logon";

	public static final String CANCEL_ALT = "cancelAlt";

	public static final String CANCEL_IMAGE = "buttoncancel";

	/**
	 * Process GET and POST request for the password reset page.
	 * 
	 * @param req
	 *            request - HTTP request.
	 * @param res
	 *            response - HTTP response.
	 * @exception ServletException
	 *                Thrown if an error occurs on the servlet container level.
	 * @exception IOException
	 *                Thrown if an error occurs on the standard I/O level.
	 */
	public void service(final HttpServletRequest req,
			final HttpServletResponse res) throws ServletException, IOException {
		setUTF8ContentType(res);
		SystemLog messageLogger = SystemLog.getInstance();

		// Both headers plus an expiry of 0 keep browsers and proxies from caching a page built
		// from session data.
		res.setHeader("cache-control", "no-cache");
		res.setHeader("pragma", "no-cache");
		res.setDateHeader("Expires", 0); // prevent caching at the proxy server

		// Passing false means no session is created here; a missing session means the user is not
		// in the reset flow, so the user goes back to logon.
		HttpSession session = req.getSession(false);

		if (session == null) {
			// If there is no session, forward to the logon page.
			Locale locale = getLocale(req);
			I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
			String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", message);
			getServletContext().getRequestDispatcher("/logon").forward(req,
					res);//$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		// dispatch on the requested action
		String action = req.getParameter("pwdAction");
		// Any other value, or no value, shows the reset screen again.
		if (action != null && action.equals("changePassword"))
			resetPassword(req, res);
		else
			createPasswordResetScreen(req, res);
	}

	/**
	 * Sets up the environment for displaying the password reset page.
	 * 
	 * @param req
	 *            http request
	 * @param res
	 *            http response
	 * @throws IOException
	 *             on I/O errors
	 * @throws ServletException
	 *             container classpath error
	 */
	private void createPasswordResetScreen(HttpServletRequest req,
			HttpServletResponse res) throws IOException, ServletException {
		// The reset screen is drawn in the "external" UI context; forwardToLogon clears it again.
		UIContext.setUIContext(req, "external");

		// prepare the XML.
		String xmlfile = prepareXMLForPasswordReset(req, res);

		toHtml(xmlfile, req, res);
	}

	/**
	 * Calls the appropriate ejb(s) to reset a password and handles all
	 * errors/messaging.
	 * 
	 * @param req
	 *            http request
	 * @param res
	 *            http response
	 * @exception throws
	 *                ServletException if an error occurs on the servlet
	 *                container level.
	 * @exception throws
	 *                IOException if an error occurs on the standard I/O level.
	 */
	private void resetPassword(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		HttpSession session = req.getSession(false);
		I18NMessage errorMessages = new I18NMessage(getLocale(req),
				"tmsMessages");
		// The session is not null here because service() returns early without one; a missing
		// subject attribute is passed on as null.
		Subject subject = (Subject) session.getAttribute("subject");

		SelfRequest request = null;

		try {
			PlatformContext platform = ITIMPlatformContext.getInstance();
			SelfPasswordManager spManager = new SelfPasswordManager(platform);
			// The result is kept in request but not read again in this method; success is shown
			// only through the confirmation message.
			request = spManager.resetPassword(subject);

			// indicate success to the user
			I18NMessage messages = new I18NMessage(getLocale(req), "Messages");
			req.setAttribute("message", messages.getMessage(PASSWORD_RESET_CONFIRMATION));

		} catch (AuthorizationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resetPassword",
					e);
			messageLogger.logError(CLASS_NAME, "resetPassword", e
					.getMessageId(), e.getTokens());
			String message = errorMessages.getMessage(e.getMessageId(), e
					.getTokens());
			req.setAttribute("message", message);

		} catch (ApplicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resetPassword",
					e);
			messageLogger.logError(CLASS_NAME, "resetPassword", e
					.getMessageId(), e.getTokens());

			String message = errorMessages.getMessage(e.getMessageId(), e
					.getTokens());
			req.setAttribute("message", message);

		}

		// Success and failure both end on the logon page; only the message attribute differs.
		forwardToLogon(req, res);

	}

	/**
	 * Creates the xml String used to create the final output for the
	 * password reset servlet
	 * 
	 * @param req
	 *            http request
	 * @param res
	 *            http response
	 * @return doc String
	 */
	private String prepareXMLForPasswordReset(HttpServletRequest req,
			HttpServletResponse res) throws IOException {

		Locale locale = getLocale(req);
		HttpSession session = req.getSession(false);
		String tenantId = (String) session.getAttribute(TENANT_ID);
		String userId = (String) session.getAttribute(USER_ID);

		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");
		I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages"); 

		String label = ""; 
		String message = ""; 
		String errorMsg = ""; 
		// email configuration for the reset
		List emailConfiguration = new ArrayList();

		try {
			Subject subject = (Subject) session.getAttribute("subject");
			// The signed token comes from the session subject and authorizes the email
			// configuration lookup.
			AuthenticationObject signedToken = AuthenticationObjectExtractor
					.getAuthenticationObject(subject);

			PasswordManagerHome passwordManagerHome = (PasswordManagerHome) EJBFactory
					.getHome(
							"enroleejb.PasswordManagerHome",
							PasswordManagerHome.class);
			PasswordManager passwordManager = passwordManagerHome.create();
			emailConfiguration = passwordManager
					.getResetPasswordEmailConfiguration(signedToken);
			// Only the account tokens are read here; the other entries are read later, guarded by
			// size. A list shorter than four entries throws from get() before errorMsg is set.
			String accounts = (String) emailConfiguration.get(ACCOUNT_TOKENS); 

			// This message is also placed in the hidden "message" field, so on success it carries
			// the account list into the next request.
			errorMsg = i18NMessage.getMessage(RESET_PASSWORD_FOR_ACCOUNTS, new Object[] {accounts});

		} catch (NamingException e) {
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"prepareXMLForPasswordReset", e);
			messageLogger.logError(CLASS_NAME, "prepareXMLForPasswordReset",
					sep.getMessageId(), sep.getTokens());
			errorMsg = i18NMessage.getMessage(sep.getMessageId(), sep
					.getTokens());
		} catch (CreateException e) {
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"prepareXMLForPasswordReset", e);
			messageLogger.logError(CLASS_NAME, "prepareXMLForPasswordReset",
					sep.getMessageId(), sep.getTokens());
			errorMsg = i18NMessage.getMessage(sep.getMessageId(), sep
					.getTokens());
		} catch (RemoteException e) {
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"prepareXMLForPasswordReset", e);
			messageLogger.logError(CLASS_NAME, "prepareXMLForPasswordReset",
					sep.getMessageId(), sep.getTokens());
			errorMsg = i18NMessage.getMessage(sep.getMessageId(), sep
					.getTokens());
		} catch (ApplicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"prepareXMLForPasswordReset", e);
			messageLogger.logError(CLASS_NAME, "prepareXMLForPasswordReset", e
					.getMessageId(), e.getTokens());
			errorMsg = i18NMessage.getMessage(e.getMessageId(), e.getTokens());
		}

		StringBuffer xml = new StringBuffer();
		Tag page = new Tag("page");
		xml.append(page.open());

		Tag head = new Tag("head");
		xml.append(head.open());

		label = labels.getMessage(FORGOT_CHANGE_PASSWORD);

		Tag pathInfo = new Tag("pathInfo"); 
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels)); 

		xml.append(pathInfo.open());
		Tag path = new Tag("path", label);
		xml.append(path.toString());

		label = labels.getMessage("changePassword");
		Tag pathFinal = new Tag("finalPath", label);
		xml.append(pathFinal.toString());
		xml.append(pathInfo.close());
		xml.append(head.close());

		Tag body = new Tag("body");
		// The body action names the target the form posts back to.
		body.addAttribute("action", "reset_password"); 
		xml.append(body.open());

		// cue
		Tag cue = new Tag("cue", messages.getMessage(PASSWORD_RESET_CUE)); 
		xml.append(cue.toString());

		// help icon
		xml
				.append(HelpUtil.constructHelpIcon(getServletConfig()
						.getServletContext(), req, "RESET_FORGOT_PASSWD"));

		// begin form
		Tag form = new Tag("form");
		// The page supplies its own buttons below, so the form's default submit button is turned
		// off.
		form.addAttribute("submitButton", "false");
		xml.append(form.open());

		Input hiddenField = null;
		// The hidden message field is written only when there is text to carry, either the account
		// list or a load error.
		if (errorMsg != null && errorMsg.length() > 0) {
			hiddenField = new Input("hidden", "message", errorMsg);
			xml.append(hiddenField.toString());
		}

		// action flag for the next request
		hiddenField = new Input("hidden", "pwdAction", "changePassword"); //$NON-NLS-1$

		xml.append(hiddenField.toString());//$NON-NLS-1$

		// index field
		hiddenField = new Input("hidden", "index", "0"); 
		
		xml.append(hiddenField.toString());

		// the list stays empty when loading the configuration failed
		String notificationOption = emailConfiguration.size() > NOTIFICATION_OPTION
				? (String) emailConfiguration.get(NOTIFICATION_OPTION) : null; 
		String notifyPassword = emailConfiguration.size() > NOTIFY_PASSWORD
				? (String) emailConfiguration.get(NOTIFY_PASSWORD) : null; 
		String emailAddress = emailConfiguration.size() > EMAIL_ADDRESS
				? (String) emailConfiguration.get(EMAIL_ADDRESS) : null; 
		String messageId = ""; 
		// Each branch fills messageId only while it is still empty, so the first matching rule
		// wins: no notification option, then no usable address, then password versus pickup link.
		// For example, option "1" with address "a@b" and notifyPassword "TRUE" gives
		// PASSWORD_BY_EMAIL with the address as its one token.
		Object[] tokens = null; 
		// A missing option and "0" both mean no notification, so no address check or token is
		// needed.
		if (notificationOption == null || notificationOption.equals("0"))
			messageId = NOTIFY_NONE; 
		// from this point on, a notification option is set
		if (messageId.length() == 0
				&& (emailAddress == null || emailAddress.trim().length() == 0))
			messageId = NO_EMAILADDRESS; 
		if (messageId.length() == 0) {
			// The comparison ignores case, so "True" or "TRUE" also send the password itself; null
			// or any other value selects the pickup-link message.
			if (notifyPassword != null
					&& notifyPassword.equalsIgnoreCase("true") ) 
				messageId = PASSWORD_BY_EMAIL; 
			else
				messageId = PASSWORD_PICKUP_LINK_BY_EMAIL; 
			tokens = new Object[] {emailAddress};
		}
		Tag formElement = new Tag("formElement");
		formElement.addAttribute("label", i18NMessage.getMessage(messageId, tokens));
		xml.append(formElement.toString());

		// button parts
		Button submitButton = new Button(CONTINUE_URL, labels
				.getMessage(CONTINUE_ALT), CONTINUE_IMAGE);
		xml.append(submitButton.toString());

		Button cancelButton = new Button(CANCEL_URL, labels
				.getMessage(CANCEL_ALT), CANCEL_IMAGE);
		xml.append(cancelButton.toString());
		xml.append(form.close());
		xml.append(body.close());
		xml.append(page.close());

		return xml.toString();
	}

	/**
	 * Resets the UI context and forwards to the logon servlet.
	 * 
	 * @param req
	 *            http request
	 * @param res
	 *            http response
	 * 
	 * @exception throws
	 *                ServletException if an error occurs on the servlet
	 *                container level.
	 * @throws IOException
	 *             on I/O errors
	 */
	private void forwardToLogon(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		// The UI context is cleared before the logon page is shown, so the "external" setting from
		// the reset screen does not carry over.
		UIContext.setUIContext(req, "");
		getServletContext().getRequestDispatcher("/logon").forward(req, res);//$NON-NLS-1$ //$NON-NLS-2$

	}
}
