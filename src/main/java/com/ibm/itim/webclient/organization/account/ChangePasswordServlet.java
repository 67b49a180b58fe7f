/*
 * Serves the page for changing passwords on one or more of a person's accounts, dispatching on the
 * pwdAction parameter to list the accounts, change their passwords, show password rules, or redraw
 * the page after a sort. Account rows are loaded through a PasswordManager EJB, the page is
 * written as an XML string by prepareXMLForPassword and rendered by the inherited toHtml, and
 * changes go through the provisioning PasswordManager as a BulkRequest. The HTTP session carries
 * state between requests: the account DN list, the selected DNs, typed passwords, the generate
 * flag, the effective date, the send-mail flag and the page the user came from. Most failures
 * become a message key that showPasswordPage puts into the page's hidden message field.
 */
package com.ibm.itim.webclient.organization.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.BulkException;
import com.ibm.itim.apps.BulkRequest;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.account.AccountDisplayWrapper;
import com.ibm.itim.apps.ejb.organization.account.PasswordManager;
import com.ibm.itim.apps.ejb.organization.account.PasswordManagerHome;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManager;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.InvalidPasswordException;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.apps.provisioning.PasswordRuleException;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.Response;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.formviewer.FormRenderingServlet;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.ClientDateInput;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.NameUtilityException;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ChangePasswordServlet extends FormRenderingServlet implements
		ChangePasswordConstants {

	/**
	 * Message key shown when the combined rules view is asked for with fewer than two checked
	 * accounts.
	 */
	private static final String MORE_THAN_ONE_ACCOUNT = "com.ibm.itim.webclient.organization.account.ChangePasswordServlet.MORE_THAN_ONE_ACCOUNT";

	/**
	 * Message key shown when a change is submitted with no account checkbox ticked.
	 */
	private static final String NO_ACCOUNT_SELECTED = "com.ibm.itim.webclient.organization.account.ChangePasswordServlet.NO_ACCOUNT_SELECTED";

	/**
	 * Message key taken from the EJB's namespace; it is used when every selected account was
	 * denied, or when the page would otherwise list no accounts.
	 */
	private static final String NO_VALID_ACCOUNT_SELECTED = "com.ibm.itim.apps.ejb.organization.account.PasswordManagerBean.NO_VALID_ACCOUNT_SELECTED";

	/**
	 * Heading of the partial-failure report built in changePassword; the three keys below label
	 * its inactive, no-password and no-access parts.
	 */
	private static final String EXCEPTION_MESSAGE = "com.ibm.itim.webclient.organization.account.ChangePasswordServlet.EXCEPTION_MESSAGE";

	private static final String INACTIVE_MESSAGE = "com.ibm.itim.webclient.organization.account.ChangePasswordServlet.INACTIVE_MESSAGE";

	private static final String NOPASSWORD_MESSAGE = "com.ibm.itim.webclient.organization.account.ChangePasswordServlet.NOPASSWORD_MESSAGE";

	private static final String NOACCESS_MESSAGE = "com.ibm.itim.webclient.organization.account.ChangePasswordServlet.NOACCESS_MESSAGE";

	// xml Tag Constants
	private static final String ACCOUNT_PASSWORD_CHANGE = "accountPasswordChange";

	private static final String CHANGE_PASSWORD_CUE = "changePasswordCue";

	private static final String GENERATE_PASSWORD = "generatePassword";

	private static final String EFFECTIVE_DATE = "effectiveDate";

	/**
	 * Label key for the account list step of the breadcrumb path.
	 */
	private static final String ACCOUNT_LIST_KEY = "accountListPath";

	/**
	 * Value that marks the generate-password checkbox as ticked, both in the submitted form and in
	 * the session copy under GEN_CHK_BOX.
	 */
	private static final String CONSTANT_ONE = "1";

	private static final String ON_FOCUS = "onFocus";

	/**
	 * Client-side handler attached to both password inputs as their onFocus script.
	 */
	private static final String DO_READ_ONLY = "doReadonly(this.form,this.name)";

	/**
	 * Session key for the Vector of DistinguishedName objects whose checkboxes are ticked.
	 */
	private static final String ACCOUNT_SEL = "accountSel";

	/**
	 * Request parameter name of the generate-password checkbox, while GEN_CHK_BOX below is the
	 * session key that remembers its state between redraws.
	 */
	private static final String GENERATE_CHK_BOX = "generatecheckbox";

	private static final String GEN_CHK_BOX = "genchkbox";

	/**
	 * Serves both as the servlet path forwarded to and as the session value that marks a visit
	 * started from the account list.
	 */
	private static final String ACCOUNT_LIST = "account_list";

	private static final String ON_LOAD = "onload";

	private static final String DISPLAY_MESSAGE = "javascript:displayMessage(document)";

	/**
	 * Name of the effective date input, which DateCollector reads back from the request.
	 */
	private static final String EFFECTIVE = "effective";

	/**
	 * Session key for the Boolean send-mail flag that prepareXMLForPassword sets and
	 * changePassword reads.
	 */
	private static final String IS_SEND_MAIL = "sendMail";

	/**
	 * Request parameter and session key recording that the page was opened from the account list.
	 */
	public static final String FROM_ACCOUNT_LIST = "fromAcctList";

	public static final String FROM_SECRET_QA = "fromSecretQA";

	/**
	 * Request attribute through which the rules are handed to the included /view_password_rules
	 * page.
	 */
	public static final String PWD_RULES_INFO = "passwordRuleInfo";

	static final String VIEW_PASSWORD_RULE_ICON = "iconviewrulestransparent";

	private static final String JS_TOGGLE_PWD_FIELDS = "togglePasswordFields(document.forms['body'])";

    /**
     * Keys into the map of the BulkException returned with a change request; each value is read as
     * a String listing the affected accounts.
     */
    private static final String INACTIVE_ACCOUNTS = "INACTIVE_ACCOUNTS";

    private static final String NOPASSWORD_ACCOUNTS = "NOPASSWORD_ACCOUNTS";

    private static final String NOACCESS_ACCOUNTS = "NOACCESS_ACCOUNTS";

	// Trace logging variable
	private static final String CLASS_NAME = ChangePasswordServlet.class.getName();

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ChangePasswordServlet.class);

	private static final SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * Constant that will be used for retrieving the text from the i18n bundles.
	 */
	private static final String NO_ACCESS_FOR_ACCOUNTS_KEY = "com.ibm.itim.webclient.organization.account.SuspendRestoreServlet.NO_ACCESS_FOR_ACCOUNTS";

	private static final String SELECT_ALL = "selectAll";

	/**
	 * Per-row onClick script that keeps the select-all header checkbox in step with the row
	 * checkboxes.
	 */
	private static final String JS_SEL_ALL = "Javascript:toggleSelectAll(document.forms['body'],'selectAll','accountcheckbox')";

	/**
	 * Entry point for every request; each branch ends by rendering, forwarding or including a
	 * page, and any ApplicationException is logged and shown as an error message.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		setUTF8ContentType(res);
		HttpSession session = getSession(req);
		Locale locale = getLocale(req);
		I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");

		// Without a session there is no subject to act for, so the user is sent back to the logon
		// page with a timeout message.
		if (session == null) {
			String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", message);
			getServletContext().getRequestDispatcher("/logon").forward(req, res);
			return;
		}

		// Both vectors are kept in the session so the later actions on the same page (sort, rules,
		// change) work on the list and selection made when the page was first opened.
		Vector accountDNList = (Vector) getObjectFromHttpSession("accountDNList", req);
		if (accountDNList == null)
			accountDNList = new Vector();

		Vector accountSel = (Vector) getObjectFromHttpSession(ACCOUNT_SEL, req);
		if (accountSel == null)
			accountSel = new Vector();

		try {
			// A missing action becomes the empty string, which falls into the final branch that
			// builds the account list afresh.
			String action = req.getParameter("pwdAction");
			if (action == null)
			{
				action = "";
			}
			// Tells the sorting code which page to return to.
			session.setAttribute("sortDestination", "change_password");

			//Verify if operation is sorting, not busines logic.
			String resort = (String) req.getAttribute("resorted");
			// A request attribute, not a parameter, so this branch runs only when another
			// component forwards here with resorted set to "true".
			if ((resort != null) && (resort.equals("true")))
			{
				String messageId = null;
				Collection accounts = new Vector();
				String sortBy = "";
				int sortOrder = 1;
				SearchMO searchMO = (SearchMO) session.getAttribute("searchMO");
				// Keeps the typed passwords, checkbox state and date before the page is redrawn in
				// the new order.
				storeSessionValues(req, res, accountSel);
				if (searchMO != null)
				{
					// Sort column and order come from the SearchMO saved by showPasswordPage;
					// without it the defaults are an empty column and order 1.
					sortBy = searchMO.getSortAttribute();
					sortOrder = searchMO.getSortOrder();
				}

				SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
				if (resultsMO != null)
				{
					accounts = resultsMO.getResults();
					// When the cached results hold raw Account objects instead of display
					// wrappers, the rows are fetched again and re-sorted so prepareXMLForPassword
					// can cast each one to AccountDisplayWrapper.
					if (isBeanPassivated(accounts))
					{
						PasswordManager pManager = getPasswordManager();
						DistinguishedName personDN = new DistinguishedName(getPersonDN(req));
						Subject subject = (Subject) session.getAttribute("subject");
						AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
						Response resp = pManager.getAccountListData(signedToken, personDN, accountDNList);
						Collection allAccounts = (Collection) resp.getResult();
						// An empty or null reload is passed on as is, and prepareXMLForPassword
						// then reports that no valid account is selected.
						if ((allAccounts == null) || allAccounts.isEmpty())
						{
							accounts = allAccounts;
						}
						else
						{
							resultsMO.setSearchResults(allAccounts);
							resultsMO.sortResults(sortBy, sortOrder);
							accounts = resultsMO.getResults();
							SearchUtility.bindToSession(req, resultsMO);
						}
					}

				}
				// The sorted redraw always passes true for isSelf, so password fields are shown
				// and send-mail is set off.
				String xmlfile = prepareXMLForPassword(req, accounts, accountSel, messageId, null, true);
				Map params = new HashMap();
				params.put("focusField", "newPassword");

				if (sortBy != null)
				{
					params.put("sortBy", sortBy);
				}

				// Only DESCENDING_SORT maps to "descending"; any other value, including the
				// default of 1, is rendered as ascending.
				if (sortOrder == SearchMO.DESCENDING_SORT)
				{
					params.put("sortOrder", "descending");
				}
				else
				{
					params.put("sortOrder", "ascending");
				}

				toHtml(xmlfile, params, "enrole.xsl", req, res);
			}
			//they want to just show the password page
			else if (action.equals("showPasswordPage"))
			{
				// Plain redisplay of the page for the accounts already held in the session.
				showPasswordPage(req, res, accountDNList, accountSel, null, null);
			}
			else if (action.equals("changePassword"))
			{
				// Stale typed passwords are removed before the change so a redraw after a failure
				// shows empty password fields.
				session.removeAttribute("newPassword");
				session.removeAttribute("newpasswordverify");
				changePassword(req, res, accountDNList, accountSel);
			}
			else if (action.equals("combinedPasswordRules") || action.equals("viewPasswordRules"))
			{
				// Saves the form state first so that returning from the rules view redraws the
				// page as the user left it.
				storeSessionValues(req, res, accountSel);
				showPasswordRules(req, res, accountDNList, accountSel);
			}
			else
			//show the list of accounts
			{
				// Starting fresh: the saved form values and the origin flag are dropped, and
				// getSelectedAccounts sets the origin again.
				session.removeAttribute("newPassword");
				session.removeAttribute(FROM_ACCOUNT_LIST);
				session.removeAttribute("newpasswordverify");
				session.removeAttribute(GEN_CHK_BOX);
				session.removeAttribute(EFFECTIVE_DATE);

				Collection deniedAccountDNs = new Vector(0);
				// Accounts the user selected but may not change are collected into
				// deniedAccountDNs, while the return value keeps only the allowed ones.
				Vector accountDNs = (Vector) getSelectedAccounts(req, res, deniedAccountDNs);
				if (accountDNs == null)
					accountDNs = new Vector();
				Vector accountSels = new Vector();

				// Every allowed account starts out selected, so accountSels is a copy of
				// accountDNs at this point.
				Iterator ite = accountDNs.iterator();
				while (ite.hasNext()) {
					DistinguishedName accountDN = (DistinguishedName) ite.next();
					accountSels.add(accountDN);
				}
				bindObjectToHttpSession("accountDNList", accountDNs, req);
				bindObjectToHttpSession(ACCOUNT_SEL, accountSels, req);

				// No allowed accounts but some denied: the account list page is included with an
				// error instead of showing an empty password page.
				if ((accountDNs.size() == 0) && (deniedAccountDNs.size() > 0)) {
					String errorMsg = I18NMessage.getMessage(getLocale(req), "tmsMessages",
							NO_VALID_ACCOUNT_SELECTED, null);
					forwardToAccountList(req, res, errorMsg);
				} else if ((accountDNs.size() > 0) && (deniedAccountDNs.size() > 0)) {
					// Some allowed and some denied: the page is shown for the allowed ones with a
					// notice about the rest.
					showPasswordPage(req, res, accountDNs, accountSels,
							NO_ACCESS_FOR_ACCOUNTS_KEY, null);
				} else {
					showPasswordPage(req, res, accountDNs, accountSels, null, null);
				}
			}
		}
		catch (ApplicationException e)
		{
			// Failures are written to both the trace log and the message log before the localized
			// text is shown.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);

			messageLogger.logError(CLASS_NAME, "service", e.getMessageId(), e.getTokens());
			String message = i18NMessage.getMessage(e.getMessageId(), e.getTokens());
			displayErrorMessage(req, message);
		}


	}

	/**
	 * Reloads the display rows for accountDNList, sorts them by eruid, renders the page and shows
	 * messageId with tokenValues if one is given; the EJB created here is always removed in the
	 * finally block.
	 */
	private void showPasswordPage(HttpServletRequest req, HttpServletResponse res, Vector accountDNList, Vector accountSel, String messageId, Object[] tokenValues) throws ServletException, ApplicationException, RemoteException
	{
		PasswordManager pManager = null;
		try
		{
			pManager = getPasswordManager();
			DistinguishedName personDN = new DistinguishedName(getPersonDN(req));
			HttpSession session = req.getSession(false);
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			// The Response carries both the row collection and a boolean status, which is passed
			// below as the isSelf flag of prepareXMLForPassword.
			Response resp = pManager.getAccountListData(signedToken, personDN, accountDNList);
			Collection allAccounts = (Collection) resp.getResult();
			if ((allAccounts != null) && !allAccounts.isEmpty())
			{
				PlatformContext platform = ITIMPlatformContext.getInstance();
				// A fresh SearchMO sorted on eruid is stored in the session so that a later resort
				// request finds the current column and order.
				SearchMO searchMO = new SearchMO(platform, subject);
				searchMO.setSortAttribute("eruid");
				searchMO.setCategory("Account");
				searchMO.setFilter("*");
				session.setAttribute("firstSortBy", "eruid");
				session.setAttribute("searchMO", searchMO);
				// Reuses the SearchResultsMO already bound to the session when there is one,
				// otherwise creates a new one.
				SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
				if (resultsMO == null)
					resultsMO = new SearchResultsMO(platform, subject);
				resultsMO.setSearchResults(allAccounts);
				// Sort order 0 is used for the first display, while the resort branch in service
				// reads its order from the stored SearchMO.
				resultsMO.sortResults("eruid", 0);
				allAccounts = resultsMO.getResults();
				SearchUtility.bindToSession(req, resultsMO);
			}
			String xmlfile = prepareXMLForPassword(req, allAccounts, accountSel, messageId, tokenValues, resp.getStatus());

			Map params = new HashMap();
			params.put("focusField", "newPassword");
			toHtml(xmlfile, params, req, res);

		}
		catch (IOException e)
		{
			// IO and servlet failures are wrapped as ApplicationException so that service reports
			// them through its single handler.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "showPasswordPage", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
		}

		catch (ServletException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "showPasswordPage", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
		}
		finally {
			// Clean up
			try {
				// The stateful EJB is removed even when rendering fails; a failure to remove it is
				// only traced.
				if (pManager != null) {
					pManager.remove();
				}
			} catch (RemoveException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "showPasswordPage", e);
			}
		}
	}

	/**
	 * Shows password rules either for the single account whose DN arrives in the index parameter
	 * or combined for all ticked accounts, by including /view_password_rules with the rules as a
	 * request attribute.
	 */
	private void showPasswordRules(HttpServletRequest req, HttpServletResponse res, Vector accountDNList, Vector accountSel) throws ServletException, ApplicationException, AuthorizationException, IOException
	{
		// A non-blank index selects the single-account view from a row's rules icon; otherwise the
		// ticked checkboxes are used and at least two are required.
		String index = req.getParameter("index");
		String[] formchkboxs = req.getParameterValues("accountcheckbox");

		PlatformContext platform = ITIMPlatformContext.getInstance();
		Subject subject = (Subject) getObjectFromHttpSession("subject", req);
		Collection accountMOs = new Vector();

		if ((index != null) && (index.trim().length() > 0))
		{
			DistinguishedName accountDN = new DistinguishedName(index);
			AccountMO accountMO = new AccountMO(platform, subject, accountDN);
			accountMOs.add(accountMO);
		}
		else
		{
			//combined rules need at least two selected accounts
			if ((formchkboxs == null) || ((formchkboxs != null) && formchkboxs.length < 2))
			{
				//display a message that more than one account must be selected
				String messageId = MORE_THAN_ONE_ACCOUNT;
				// With fewer than two ticked boxes the page is redrawn with a notice rather than
				// showing the rules of a single account.
				showPasswordPage(req, res, accountDNList, accountSel, messageId, null);
				return;
			}

			int numChkBoxes = formchkboxs.length;

			for (int i = 0; i < numChkBoxes; i++)
			{
				DistinguishedName accountDN = new DistinguishedName(formchkboxs[i]);
				AccountMO accountMO = new AccountMO(platform, subject, accountDN);
				accountMOs.add(accountMO);
			}
		}

		PasswordRulesInfo prInfo = null;
		try
		{
			com.ibm.itim.apps.provisioning.PasswordManager passwordManager = new com.ibm.itim.apps.provisioning.PasswordManager(platform, subject);
			// Rule lookup failures redraw the password page with the exception's message instead
			// of propagating to service.
			prInfo = passwordManager.getRules(accountMOs);

			req.setAttribute(PWD_RULES_INFO, prInfo);

			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/view_password_rules");
			dispatcher.include(req, res);
		}

		catch (com.ibm.itim.apps.provisioning.PasswordRuleException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "showPasswordRules", e);
			showPasswordPage(req, res, accountDNList, accountSel, e.getMessageId(), e.getTokens());
		}
		catch (ApplicationException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "showPasswordRules", e);
			messageLogger.logError(CLASS_NAME, "showPasswordRules", e.getMessageId(), e.getTokens());
			showPasswordPage(req, res, accountDNList, accountSel, e.getMessageId(), e.getTokens());
		}

	}//showPasswordRules

	/**
	 * Submits the password change for the ticked accounts, either with a typed password or a
	 * generated one, and then forwards to the originating page or redraws this page with a result
	 * or failure report.
	 */
	private void changePassword(HttpServletRequest req, HttpServletResponse res, Vector accountDNList, Vector accountSel) throws ServletException, IOException, ApplicationException, AuthorizationException
	{
		HttpSession session = req.getSession(false);
		Locale locale = getLocale(req);
		I18NMessage errorMessages = new I18NMessage(locale, "tmsMessages");

		// The selection is rebuilt from this submission, and because the Vector is the one held in
		// the session, the new selection also persists.
		accountSel.removeAllElements();

		String[] listchkboxs = req.getParameterValues("accountcheckbox");
		// No ticked checkbox means nothing to change, so the page is redrawn with a notice and no
		// request is made.
		if (listchkboxs == null)
		{
			//no accounts were selected, just re-display the page
			String messageId = NO_ACCOUNT_SELECTED;
			showPasswordPage(req, res, accountDNList, accountSel, messageId, null);

			return;
		}

		PlatformContext platform = ITIMPlatformContext.getInstance();
		Subject subject = (Subject) getObjectFromHttpSession("subject", req);
		int numChkBoxes = listchkboxs.length;

		Vector accountMOs = new Vector();

		for (int i = 0; i < numChkBoxes; i++)
		{
			DistinguishedName accountDN = new DistinguishedName(listchkboxs[i]);
			accountSel.add(accountDN);
			AccountMO accountMO = new AccountMO(platform, subject, accountDN);
			accountMOs.addElement(accountMO);
		}

		// Only the presence of the generate parameter matters, not its value; the hidden field
		// written when editing is not allowed makes it present.
		String[] generatechkboxs = req.getParameterValues(GENERATE_CHK_BOX);
		String generatechkbox = "";

		if (generatechkboxs != null)
		{
			generatechkbox = CONSTANT_ONE;
		}

		DateCollector dateCollector = new DateCollector(req, EFFECTIVE);
		// The effective date is read as a server-side date for the request, unlike
		// storeSessionValues which keeps the local container time.
		Date effectiveDate = dateCollector.getServerDate(req);

		try
		{
			// workflowReq stays null only if an exception is thrown, in which case one of the
			// catch blocks below redraws the page.
			BulkRequest workflowReq = null;
			//auto generate a password
			if (generatechkbox.equals(CONSTANT_ONE))
			{
				workflowReq = autoGeneratePassword(req, res, accountDNList, accountSel, effectiveDate, listchkboxs);
			}
			else
			{
				String newPassword = "";
				String newPasswordVerify = "";
				// Only the first value of each password parameter is used; a missing parameter
				// counts as the empty string, so two missing fields compare as equal.
				String[] newPswds = req.getParameterValues("newPassword");
				String[] newPswdsVerify = req.getParameterValues("newpasswordverify");

				if (newPswds != null)
					newPassword = newPswds[0];

				if (newPswdsVerify != null)
					newPasswordVerify = newPswdsVerify[0];

				// Mismatched entries stop the change and redraw the page with the mismatch
				// message.
				if (!newPassword.equals(newPasswordVerify))
				{
					String messageId = "com.ibm.itim.webclient.organization.account.ChangePasswordServlet.NEW_CON_PASSWORD_SAME";
					showPasswordPage(req, res, accountDNList, accountSel, messageId, null);
					return;
				}
				// The send-mail flag is the one prepareXMLForPassword bound when it drew the page
				// being submitted.
				Boolean sendMail = (Boolean) getObjectFromHttpSession(IS_SEND_MAIL, req);
				boolean isSendMail = sendMail.booleanValue();

				com.ibm.itim.apps.provisioning.PasswordManager passwordManager = new com.ibm.itim.apps.provisioning.PasswordManager(platform, subject);
				workflowReq = passwordManager.changePassword(accountMOs, newPassword, effectiveDate, isSendMail);
			}

			// Navigation after the change: a visit from the account list goes back there, the
			// myOrganization and search contexts go to the person submenu, and any other context
			// redraws this page with a result.
			String fromAccountList = (String) getObjectFromHttpSession(FROM_ACCOUNT_LIST, req);

			if (fromAccountList != null && fromAccountList.equalsIgnoreCase(ACCOUNT_LIST))
			{
				RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/" + ACCOUNT_LIST);
				dispatcher.forward(req, res);
			}
			else if (UIContext.getUIContext(req).equals("myOrganization") || UIContext.getUIContext(req).equals("search"))
			{
				RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/person_submenu");
				dispatcher.forward(req, res);
			}
			else
			{
				// Form values are cleared so the redrawn page starts with empty fields and no
				// generate flag.
				session.removeAttribute("newPassword");
				session.removeAttribute("newpasswordverify");
				session.removeAttribute(GEN_CHK_BOX);
				session.removeAttribute(EFFECTIVE_DATE);

				//report the accounts that could not be changed, if any
				String messageId = null;
				// A BulkException means some accounts were skipped; the report lists the inactive,
				// no-password and no-access account names after their labels, one line per
				// non-blank group.
				if (workflowReq.getException() != null)
				{
					BulkException bulkException = workflowReq.getException();
					Map exceptions = bulkException.getExceptions();
					String inactiveAccounts = (String) exceptions.get(INACTIVE_ACCOUNTS);
					String nopasswordAccounts = (String) exceptions.get(NOPASSWORD_ACCOUNTS);
					String noaccessAccounts = (String) exceptions.get(NOACCESS_ACCOUNTS);

					StringBuffer message = new StringBuffer(errorMessages.getMessage(EXCEPTION_MESSAGE));

					if (inactiveAccounts.trim().length() > 0)
						message.append(new StringBuffer().append(errorMessages.getMessage(INACTIVE_MESSAGE)).append(": ").append(inactiveAccounts).append("\n").toString());
					if (nopasswordAccounts.trim().length() > 0)
						message.append(new StringBuffer().append(errorMessages.getMessage(NOPASSWORD_MESSAGE)).append(": ").append(nopasswordAccounts).append("\n").toString());
					if (noaccessAccounts.trim().length() > 0)
						message.append(new StringBuffer().append(errorMessages.getMessage(NOACCESS_MESSAGE)).append(": ").append(noaccessAccounts).append("\n").toString());
					// The assembled report text is passed through the same messageId parameter
					// that otherwise carries a bundle key.
					messageId = message.toString();
				}
				else
				{
					// Used when the request carried no bulk exception.
					messageId = "com.ibm.itim.webclient.organization.account.ChangePasswordServlet.PASSWORD_CHANGE_RESULT";
				}

				showPasswordPage(req, res, accountDNList, accountSel, messageId, null);
			}

		}
		catch (com.ibm.itim.apps.provisioning.PasswordRuleException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "changePassword", e);

			// Rule and invalid-password failures are shown on the page without a message-log
			// entry, while other application failures are also logged.
			showPasswordPage(req, res, accountDNList, accountSel, e.getMessageId(), e.getTokens());

		}
		catch (InvalidPasswordException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "changePassword", e);
			showPasswordPage(req, res, accountDNList, accountSel, e.getMessageId(), e.getTokens());
		}
		catch (ApplicationException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "changePassword", e);

			messageLogger.logError(CLASS_NAME, "changePassword", e.getMessageId(), e.getTokens());
			//display a message explaining why the change password operation cannot be performed
			showPasswordPage(req, res, accountDNList, accountSel, e.getMessageId(), e.getTokens());
		}

	}

	/**
	 * Builds AccountMOs from the accounts in accountSel, which changePassword has just refilled
	 * from the ticked checkboxes, and asks the provisioning PasswordManager for a change without a
	 * password value, the generated-password path.
	 */
	private BulkRequest autoGeneratePassword(HttpServletRequest req, HttpServletResponse res, Vector accountDNList, Vector accountSel, Date effectiveDate, String[] listchkboxs) throws ServletException, IOException, com.ibm.itim.apps.provisioning.PasswordRuleException, ApplicationException, AuthorizationException
	{
		PlatformContext platform = ITIMPlatformContext.getInstance();
		Subject subject = (Subject) getObjectFromHttpSession("subject", req);
		Iterator ite = null;
		Vector accountMOs = new Vector();

		ite = accountSel.iterator();
		while (ite.hasNext()) {
			DistinguishedName accountDN = (DistinguishedName) ite.next();
			AccountMO accountMO = new AccountMO(platform, subject, accountDN);
			accountMOs.addElement(accountMO);
		}

		com.ibm.itim.apps.provisioning.PasswordManager passwordManager = new com.ibm.itim.apps.provisioning.PasswordManager(platform, subject);
		return passwordManager.changePassword(accountMOs, effectiveDate);
	}

	/**
	 * Builds the XML for the whole page: breadcrumb path and help topic, hidden fields, password
	 * and generate inputs, effective date, the account table, and the combined rules link; it also
	 * binds the send-mail flag into the session as a side effect.
	 */
	private String prepareXMLForPassword(HttpServletRequest req, Collection accountListString, Vector accountSel, String messageId, Object[] tokenValues, boolean isSelf) throws ApplicationException, IOException
	{
		String methodName = "prepareXMLForPassword";
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		String context = UIContext.getUIContext(req);
		String tenantDN = userAuthInfo.getTenantDN();
		HttpSession session = req.getSession(false);

		DirectorySystem dirSystem = null;
		TenantPropertiesManager tenantPropsManager = null;
		try {
			// The tenant's DirectorySystem decides below whether password editing and password
			// sync are allowed; the session EJB used to read it is removed in the finally block.
			TenantPropertiesManagerHome tenantPropsManagerHome = (TenantPropertiesManagerHome) EJBFactory.getHome("enroleejb.TenantPropertiesManagerHome", TenantPropertiesManagerHome.class);
			tenantPropsManager = tenantPropsManagerHome.create();
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			dirSystem = tenantPropsManager.getDirectorySystem(signedToken, tenantDN);
			
		} 
		catch (NamingException e) 
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);			
		} 
		catch (CreateException e) 
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
		}
		catch (AppProcessingException e) 
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e);
			throw new ApplicationException(e.getMessageId(),e.getTokens(),e);
		}
		finally
		{
			try
			{
				if (tenantPropsManager != null)
					tenantPropsManager.remove();
			}
			catch (RemoveException e)
			{
				traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,methodName,e);
			}
		}
		
		// Both directory settings are read after the EJB is gone, so dirSystem must have been set
		// by the try block above.
		boolean isAllowPwdEdit = dirSystem.isPwdEditAllowed();
		String abortURL = "person_submenu";

		// The abort target is the account list when the fromAcctList parameter is present or the
		// session says the visit came from there, and the person submenu otherwise.
		String fromAccount = req.getParameter(FROM_ACCOUNT_LIST);
		if (fromAccount != null)
		{
			abortURL = "account_list";
		}
		else
		{
			// When the parameter is absent, fromAccount takes the session value, and from here on
			// only whether it is null selects the breadcrumb and help topic.
			fromAccount = (String) getObjectFromHttpSession(FROM_ACCOUNT_LIST, req);
			if ((fromAccount != null) && (fromAccount.equals(ACCOUNT_LIST)))
				abortURL = "account_list";
		}

		setAbortURL(req, abortURL);
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");

		String label = "";
		String message = "";
		StringBuffer xml = new StringBuffer();
		Tag page = new Tag("page");
		page.addAttribute("name", ACCOUNT_PASSWORD_CHANGE);
		String acctListURL = constructHref(req, ACCOUNT_LIST, null);
		page.addAttribute("quitURL", acctListURL);
		xml.append(page.open());

		Tag head = new Tag("head");
		xml.append(head.open());

		Tag title = new Tag("title");
		label = labels.getMessage(ACCOUNT_PASSWORD_CHANGE);
		xml.append(title.open() + label + title.close());

		String helpTopic = "";
		String pathText = UIContext.getPathBase(req);
		label = labels.getMessage("changePassword");
		Tag pathInfo, path, pathFinal;
		// In the myOrganization context the breadcrumb ends with the selected person's name, and
		// any lookup failure is turned into an ApplicationException.
		if (UIContext.getUIContext(req).equals("myOrganization"))
		{
			String personName = "";
			try
			{
				String personDN = NavigationHelper.getSelectedPerson(req);
				personName = NameUtility.getName(req, personDN, "Person");
			}
			catch (NavigationException e)
			{
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e);
				StandardExceptionParameters sep = new StandardExceptionParameters(e);
				throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
			}
			catch (NameUtilityException e)
			{
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e);
				StandardExceptionParameters sep = new StandardExceptionParameters(e);
				throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
			}

			pathInfo = new Tag("pathInfo");
			pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
			xml.append(pathInfo.open());

			pathText = Path.getPath(labels, pathText, label);
			path = new Tag("path", pathText);
			xml.append(path.toString());

			// The person's name is escaped before it is written into the XML.
			pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(personName));
			xml.append(pathFinal.toString());

			helpTopic = "ORG_PEOPLE_MODIFY_OPTIONS_PASSWD";

			xml.append(pathInfo.close());

		}
		else
		{
			// Coming from the account list inserts that list into the path and uses the
			// CHANGE_PASSWORD label as the last step.
			if (fromAccount != null)
			{
				pathText = Path.getPath(labels, pathText, labels.getMessage(ACCOUNT_LIST_KEY));
				label = labels.getMessage("CHANGE_PASSWORD");
			}

			pathInfo = new Tag("pathInfo");
			pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
			xml.append(pathInfo.open());

			path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
			xml.append(path.toString());

			pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(label));
			xml.append(pathFinal.toString());

			xml.append(pathInfo.close());

			if (fromAccount != null)
			{
				helpTopic = "MYENROLE_ACCOUNT_CHANGEPASSWD";
			}
			else
			{
				helpTopic = "MYENROLE_PASSWD";
			}

		}

		xml.append(head.close());
		Tag body = new Tag("body");
		body.addAttribute("action", "change_password");
		// The onload script shows whatever text is put into the hidden message field below.
		body.addAttribute(ON_LOAD, DISPLAY_MESSAGE);

		xml.append(body.open());
		message = messages.getMessage(CHANGE_PASSWORD_CUE);

		Tag cue = new Tag("cue", message);
		xml.append(cue.toString());
		xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));

		Tag form = new Tag("form");
		form.addAttribute("name", "changePassword");
		form.addAttribute("submitButton", "false");
		xml.append(form.open());

		Tag input = null;
		Tag formElement = null;

		String errorMsg = null;
		// If the list of accounts is empty, show an error
		if ((messageId == null) && accountListString.isEmpty())
		{
			messageId = NO_VALID_ACCOUNT_SELECTED;
		}

		if (errorMsg == null)
		{
			errorMsg = "";
		}

		if (messageId != null)
		{
			// An explicit messageId wins, and with tokens it is formatted from the tmsMessages
			// bundle; with no message the hidden field is empty.
			errorMsg = I18NMessage.getMessage(locale, "tmsMessages", messageId, tokenValues);
		}

		Input hiddenField = new Input("hidden", "message", errorMsg);
		xml.append(hiddenField.toString());

		// The hidden pwdAction makes a normal submit run the changePassword branch of service,
		// while link scripts supply other actions.
		hiddenField = new Input("hidden", "pwdAction", "changePassword");
		xml.append(hiddenField.toString());
		hiddenField = new Input("hidden", "index", "0");
		xml.append(hiddenField.toString());
		// Send-mail is on only when the user is not acting on their own accounts and the directory
		// allows editing; for example isSelf false with editing allowed binds true, and every
		// other combination binds false.
		if (isSelf || (!isSelf && !isAllowPwdEdit))
		{
			bindObjectToHttpSession(IS_SEND_MAIL, new Boolean(false), req);
		}
		else
		{
			bindObjectToHttpSession(IS_SEND_MAIL, new Boolean(true),  req);
		}

		boolean pwdEdit = false;
		// Password fields are drawn for the user's own accounts or when editing is allowed; for
		// isSelf false and editing not allowed, pwdEdit stays false and only generation is
		// possible.
		if (isSelf || (!isSelf && isAllowPwdEdit))
		{
			pwdEdit = true;
		}
		// The return value for get session object is anticipated to be a String
		String generateChkBox = (String) getObjectFromHttpSession(GEN_CHK_BOX, req);

		if (pwdEdit)
		{
			formElement = new Tag("formElement");
			input = new Tag("input");

			label = labels.getMessage("newPassword");
			formElement.addAttribute("label", label);
			xml.append(formElement.open());
			input.addAttribute("type", "password");
			input.addAttribute("name", "newPassword");
			// re-populate with the values kept in the session
			String newPassword = (String) getObjectFromHttpSession("newPassword", req);
			if (newPassword != null)
				input.addAttribute("value", TextUtility.escapeSpecialCharacters(newPassword));
			input.addAttribute(ON_FOCUS, DO_READ_ONLY);
			xml.append(input.open(true));
			xml.append(formElement.close());

			formElement = new Tag("formElement");
			label = labels.getMessage("confirmPassword");
			formElement.addAttribute("label", label);
			xml.append(formElement.open());

			input = new Tag("input");
			input.addAttribute("type", "password");
			input.addAttribute("name", "newpasswordverify");
			String newVerifyPassword = (String) getObjectFromHttpSession("newpasswordverify", req);
			if (newVerifyPassword != null)
				input.addAttribute("value", TextUtility.escapeSpecialCharacters(newVerifyPassword));
			input.addAttribute(ON_FOCUS, DO_READ_ONLY);
			xml.append(input.open(true));

			xml.append(formElement.close());
		}

		formElement = new Tag("formElement");

		label = labels.getMessage(GENERATE_PASSWORD);
		formElement.addAttribute("label", label);

		xml.append(formElement.open());
		Tag action = new Tag("action");

		input = new Tag("input");

		input.addAttribute("type", "checkbox");
		input.addAttribute("name", GENERATE_CHK_BOX);
		input.addAttribute("onClick", JS_TOGGLE_PWD_FIELDS);

		// When generation is allowed and typing is not, the checkbox is forced on and its onClick
		// keeps it ticked; otherwise it is ticked only if the session recorded it as ticked. When
		// generation is not allowed it is disabled.
		boolean createPassword = isCreatePasswordOptionAllowed();

		if (createPassword)
		{
			if (!pwdEdit)
			{
				input.addAttribute("checked", "true");
				input.addAttribute("onClick", "this.checked = true");
			}
			else
			{
				if (generateChkBox != null && generateChkBox.equals(CONSTANT_ONE))
				{
					input.addAttribute("checked", "true");
				}
			}
			input.addAttribute("value", CONSTANT_ONE);
		}
		else
		{
			input.addAttribute("disabled", "true");
		}
		xml.append(input.open(true));

		xml.append(formElement.close());
		if (!pwdEdit)
		{
			// Without password fields a hidden generate field is also written so that the submit
			// always takes the generate branch in changePassword.
			Input createHidden = new Input("hidden", GENERATE_CHK_BOX, CONSTANT_ONE);
			xml.append(createHidden.toString());
		}

		formElement = new Tag("formElement");

		label = labels.getMessage(EFFECTIVE_DATE);
		formElement.addAttribute("label", label);
		xml.append(formElement.open());

		GregorianCalendar calendar = new GregorianCalendar();
		ClientDateInput dateInput = new ClientDateInput(locale, req);

		// A date saved by storeSessionValues is put back into the date input; without one the
		// input keeps its own default value.
		Date effectiveDate = (Date) getObjectFromHttpSession(EFFECTIVE_DATE, req);

		if (effectiveDate != null)
		{
			calendar.setTime(effectiveDate);
			dateInput.setValue(calendar);
		}
		dateInput.setName(EFFECTIVE);
		dateInput.setIsScheduleRequired(true);
		String dateInputString = dateInput.toString();
		xml.append(dateInputString);

		xml.append(formElement.close());

		Tag list = new Tag("list");
		list.addAttribute("dataCols", "3");
		list.addAttribute("actionCols", "3");
		xml.append(list.open());

		Tag listHeader = new Tag("listHeader");
		// The myEnrole context without a known origin gets a list header with noAbort set.
		if (UIContext.getUIContext(req).equals("myEnrole") && fromAccount == null)
		{
			listHeader.addAttribute("noAbort", "true");
		}
		xml.append(listHeader.open());

		int listSize = accountListString.size();

		// Submit and reset buttons are only written when there is at least one account row.
		if (listSize > 0) // only show the submit button if there are accounts to display
		{
			String submitAltText = labels.getMessage("submitAlt");
			Button submitButton = new Button("javascript:document.forms['body'].submit()", submitAltText, "buttonsubmit");
			xml.append(submitButton.toString());

			String resetAltText = labels.getMessage("resetAlt");
			Button resetButton = new Button("javascript:resetForm()", resetAltText, "buttonreset");
			xml.append(resetButton.toString());
		}

		Tag colHeader = null;

		boolean isSynchPassword = dirSystem.isPwdSyncAllowed();

		// With password sync allowed, no select column is drawn and each account is written as a
		// hidden input, so every listed account is submitted; otherwise a select-all header and a
		// checkbox per row are drawn.
		if (!isSynchPassword)
		{
			colHeader = new Tag("colHeader");

			colHeader.addAttribute("input", "checkbox");

			// The header starts checked only when every listed account is in accountSel; an empty
			// list leaves it checked.
			boolean isAllChecked = true;
			AccountDisplayWrapper adw = null;
			Iterator ite = accountListString.iterator();

			while (ite.hasNext()) {
				adw = (AccountDisplayWrapper) ite.next();
				if (!accountSel.contains(new DistinguishedName(adw.getDN())))
				{
					isAllChecked = false;
					break;
				}
			}

			if (isAllChecked)
			{
				colHeader.addAttribute("checked", "true");
			}

			colHeader.addAttribute("name", SELECT_ALL);
			colHeader.addAttribute("checkbox", "accountcheckbox");

			label = labels.getMessage("select");
			colHeader.addAttribute("label", label);
			xml.append(colHeader.toString());
		}

		colHeader = new Tag("colHeader");
		label = labels.getMessage("rule");
		colHeader = new Tag("colHeader", label);
		xml.append(colHeader.toString());

		colHeader = new Tag("colHeader");
		label = labels.getMessage("service");
		colHeader = new Tag("colHeader", label);
		// Only in the myEnrole context do the service and login headers carry the eruid and
		// erservice attribute names.
		if (context.equals("myEnrole"))
		{
			colHeader.addAttribute("name", "erservice");
		}
		xml.append(colHeader.toString());

		colHeader = new Tag("colHeader");
		label = labels.getMessage("login");
		colHeader = new Tag("colHeader", label);
		if (context.equals("myEnrole"))
		{
			colHeader.addAttribute("name", "eruid");
		}

		xml.append(colHeader.toString());

		colHeader = new Tag("colHeader");
		label = labels.getMessage("status");
		colHeader = new Tag("colHeader", label);
		xml.append(colHeader.toString());

		xml.append(listHeader.close());

		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());
		Tag row = new Tag("row");
		Tag data = new Tag("data");

		Iterator ite = accountListString.iterator();
		while (ite.hasNext()) {
			input = new Tag("input");
			xml.append(row.open());
			input.addAttribute("name", "accountcheckbox");
			AccountDisplayWrapper adw = (AccountDisplayWrapper) ite.next();
			String accountDNRaw = adw.getDN();
			// The raw DN is used for matching against accountSel, while the escaped form is
			// written into the XML value.
			String accountDN = TextUtility.escapeSpecialCharacters(accountDNRaw);
			input.addAttribute("value", accountDN);

			if (isSynchPassword)
			{
				input.addAttribute("type", "hidden");
				input.addAttribute("checked", "true");
				xml.append(input.open(true));
			}
			else
			{
				input.addAttribute("type", "checkbox");
				if (accountSel.contains(new DistinguishedName(accountDNRaw)))
				{
					input.addAttribute("checked", "true");
				}

				input.addAttribute("onClick", JS_SEL_ALL);
				action = new Tag("action");
				xml.append(action.open());
				xml.append(input.open(true));
				xml.append(action.close());
			}

      Tag passwordRulesIcon = new Tag("columnIcon");
      xml.append(passwordRulesIcon.open());

      Tag img = new Tag("image", VIEW_PASSWORD_RULE_ICON);
      xml.append(img.toString());

      Tag url = new Tag("url");
      // Each row's rules icon submits the viewPasswordRules action with this account's DN as the
      // index, which showPasswordRules reads as the single account.
      String pwdRuleURL = constructLink("viewPasswordRules", "change_password", escapeUnicodeInJS(accountDNRaw));
      xml.append(url.open() + pwdRuleURL + url.close());

      Tag alt = new Tag("alt");
      message = messages.getMessage("viewRules");
      xml.append(alt.open()+message+alt.close());

      xml.append(passwordRulesIcon.close());

      data = new Tag("data");
			xml.append(data.open() + TextUtility.escapeSpecialCharacters(adw.getServiceName()) + data.close());

			xml.append(data.open() + TextUtility.escapeSpecialCharacters(adw.getLoginName()) + data.close());

			// Status 0 shows the localized active label and 1 the inactive label; any other value
			// shows the literal text active.
			int status = adw.getStatus();
			String statusMsg = "active";
			if (status == 0)
				statusMsg = labels.getMessage("active");
			if (status == 1)
				statusMsg = labels.getMessage("inactive");

			xml.append(data.open() + statusMsg + data.close());
			xml.append(row.close());
		}

		xml.append(listBody.close());
		xml.append(list.close());
		//with more than one account, show the link to the combined rules
		if (listSize > 1)
		{
			// With two or more rows a link to the combined rules is added; its empty index makes
			// showPasswordRules use the ticked checkboxes.
			String chngPwdURL = constructLink("combinedPasswordRules", "change_password", "");
			label = labels.getMessage("viewCombinedRules");
			Tag link = new Tag("link", label);
			link.addAttribute("href", chngPwdURL);

			xml.append(link.toString());

		}

		xml.append(form.close());
		xml.append(body.close());
		xml.append(page.close());

		String xmlfile = xml.toString();

		return xmlfile;
	}

	/**
	 *  Constructs a JavaScript string for a submit link
	 *
	 *  @param action
	 *@param target
	 *@param index
	 *  @return   Link containing href
	 */
	protected String constructLink(String action, String target, String index) {
	    // For example action viewPasswordRules, target change_password and index abc produce
	    // Javascript:submitLinks('viewPasswordRules','change_password','abc');. The arguments are
	    // inserted as given, so callers must escape them for a quoted script string.
	    String comma = "','"; //$NON-NLS-1$
	    StringBuffer sb = new StringBuffer("Javascript:");

	    sb.append("submitLinks(");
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
	 * Copies the current form state into the session so that a redraw can restore it: the
	 * passwords, the generate flag, the ticked accounts and the effective date.
	 */
	private void storeSessionValues(HttpServletRequest req, HttpServletResponse res, Vector accountSel)
	{
		String newPassword = req.getParameter("newPassword");
		// A blank or missing password does not overwrite a value already saved from an earlier
		// request.
		if ((newPassword != null) && (newPassword.trim().length() > 0))
		{
			bindObjectToHttpSession("newPassword", newPassword, req);
		}
		String newVerifyPassword = req.getParameter("newpasswordverify");
		if ((newVerifyPassword != null) && (newVerifyPassword.trim().length() > 0))
		{
			bindObjectToHttpSession("newpasswordverify", newVerifyPassword, req);
		}

		// The generate flag is always written, as "1" when the checkbox was sent and "" when it
		// was not, so an unticked box clears an earlier tick.
		String[] genchkbox = req.getParameterValues(GENERATE_CHK_BOX);
		if (genchkbox != null)
		{
			bindObjectToHttpSession(GEN_CHK_BOX, CONSTANT_ONE, req);
		}
		else
		{
			bindObjectToHttpSession(GEN_CHK_BOX, "", req);
		}

		String[] chkboxs = req.getParameterValues("accountcheckbox");
		// The selection is cleared and refilled from the ticked boxes, skipping duplicate DNs, so
		// no ticked boxes leaves an empty selection.
		accountSel.removeAllElements();
		if (chkboxs != null)
		{
			int numChkBoxes = chkboxs.length;
			for (int j = 0; j < numChkBoxes; j++)
			{
				DistinguishedName dn = new DistinguishedName(chkboxs[j]);

				if (!accountSel.contains(dn)) {
					accountSel.add(dn);
				}

			}
		}

		bindObjectToHttpSession(ACCOUNT_SEL, accountSel, req);

		DateCollector dateCollector = new DateCollector(req, EFFECTIVE);
		Date localDate = dateCollector.effectiveDate();
		//localDate is local server container time
		bindObjectToHttpSession(EFFECTIVE_DATE, localDate, req);

	}

	/**
	 * Returns the DNs of the person's password accounts that the user selected, or all of them
	 * when there was no explicit selection; selections outside that set are added to
	 * deniedAccountDNs.
	 */
	private Collection getSelectedAccounts(HttpServletRequest req, HttpServletResponse res, Collection deniedAccountDNs) throws ApplicationException, NavigationException, AuthorizationException {
		String acctList = req.getParameter(FROM_ACCOUNT_LIST);
		String secretQA = req.getParameter(FROM_SECRET_QA);

		// Any value of the fromAcctList parameter marks the account list as the origin, but only
		// the value true (ignoring case) reads the multi-select selection below.
		if (acctList != null)
		{
			bindObjectToHttpSession(FROM_ACCOUNT_LIST, ACCOUNT_LIST, req);
		}
		else
		{
			bindObjectToHttpSession(FROM_ACCOUNT_LIST, "person_submenu", req);
		}

		Object[] accountCBs = null;
		if (acctList != null && acctList.equalsIgnoreCase("true"))
		{
			// From the account list the selection is the whole multi-select set for accountCB;
			// from the secret question flow it is the single accountCB parameter; with neither,
			// accountCBs stays null and every account is returned.
			accountCBs = MultiSelectUtility.getTotalSelection(req, "accountCB");
		}
		else if (secretQA != null && secretQA.equalsIgnoreCase("true"))
		{
			accountCBs = new Object[1];
			String accountCB = req.getParameter("accountCB");
			if (accountCB != null)
			{
				accountCBs[0] = accountCB;
			}
		}

		Collection accountDNs = new Vector();
		// The allowed set is every account the password manager lists for the currently selected
		// person.
		String personDN = NavigationHelper.getSelectedPerson(req);
		Iterator ite = getAccounts(new DistinguishedName(personDN), req).iterator();
		while (ite.hasNext()) {
			AccountMO accountMO = (AccountMO) ite.next();
			DistinguishedName accountDN = accountMO.getDistinguishedName();
			accountDNs.add(accountDN);
		}
		return getCollectAccessGrantedAccounts(accountCBs, accountDNs, deniedAccountDNs);

	}

	/**
	 * returns a collection of names representing only access granted accounts.
	 *
	 * @param selectedAccounts selected account names
	 * @param accountDNs accounts the person may change
	 * @param deniedAccountDNs receives the selected accounts that are not accessible
	 * @return col collection of access granted accounts
	 */
	private Collection getCollectAccessGrantedAccounts(Object[] selectedAccounts, Collection accountDNs, Collection deniedAccountDNs) {
		// A null selection means nothing was chosen explicitly, so the full allowed collection is
		// returned unchanged. For example a selection of A and X against allowed A and B returns A
		// and adds X to deniedAccountDNs.
		if (selectedAccounts == null) return accountDNs;

		Collection newaccountDNs = new Vector(selectedAccounts.length);
		for (int i = 0; i < selectedAccounts.length; i++) {
			DistinguishedName selectedAccount = new DistinguishedName((String) selectedAccounts[i]);
			if (accountDNs.contains(selectedAccount)) {
				newaccountDNs.add(selectedAccount);
			}
			else {
				deniedAccountDNs.add(selectedAccount);
			}
		}
		return newaccountDNs;
	}              //getCollectAccessGrantedAccounts

	/**
	 * Include the manage accounts page with an error message
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 * @param errorMessage error message to display
	 * @throws ServletException
	 * @throws IOException
	 */
	private void forwardToAccountList(HttpServletRequest req,
			HttpServletResponse res, String errorMessage)
			throws ServletException, IOException {

		// The message is appended to the query string as is, and the list page is included into
		// this response rather than forwarded to.
		String forwardURL = new StringBuffer().append("/").append(
				ACCOUNT_LIST).append("?errMessage=").append(errorMessage).toString();
		getServletContext().getRequestDispatcher(forwardURL).include(req, res);
	}

	/**
	 * Asks the provisioning PasswordManager for the accounts of the person that have passwords,
	 * wrapping a RemoteException as an ApplicationException.
	 */
	private Collection getAccounts(DistinguishedName personDN, HttpServletRequest req) throws ApplicationException
	{
		try
		{
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) getObjectFromHttpSession("subject", req);
			PersonMO personMO = new PersonMO(platform, subject, personDN);
			com.ibm.itim.apps.provisioning.PasswordManager passwordManager = new com.ibm.itim.apps.provisioning.PasswordManager(platform, subject);
			return passwordManager.getPasswordAccounts(personMO);
		}
		catch (RemoteException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAccounts", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
		}
	}

	/**
	 * Creates a new PasswordManager session EJB from its home; the caller is responsible for
	 * calling remove on it.
	 */
	private PasswordManager getPasswordManager() throws ApplicationException, RemoteException
	{
		// lookup the individual ejb
		PasswordManager pManager = null;

		try
		{
			PasswordManagerHome pmHome = (PasswordManagerHome) EJBFactory.getHome("enroleejb.PasswordManagerHome", PasswordManagerHome.class);
			pManager = pmHome.create();
			return pManager;

		}
		catch (NamingException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPasswordManager", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);

		}
		catch (CreateException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPasswordManager", e);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
		}
	}

	/**
	 * Looks only at the first element: true when it is a raw Account, false when it is anything
	 * else or the collection is empty.
	 */
	private boolean isBeanPassivated(Collection results)
	{
		Iterator ite = results.iterator();
		if (ite.hasNext())
		{
			Object first = ite.next();
			if (first instanceof Account)
				return true;
		}
		return false;
	}
}
