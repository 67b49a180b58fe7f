/*
 * Builds the schedule page for suspending, restoring or de-provisioning a set of selected
 * accounts, and shows password rules for those accounts when asked. The service method maps the
 * command parameter to an action. It then asks the account manager which checked accounts the
 * signed-in user may act on, stores the allowed DNs in the session, and renders page XML through
 * one of two page builders. Only restore can ask for a new password. That choice combines a
 * suppress property, tenant password sync, stored sync passwords and the password needs of each
 * account. The helpers get EJBs through EJBFactory, call them with a token built from the session
 * subject, and remove each bean in a finally block.
 */
package com.ibm.itim.webclient.organization.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.account.AccountManager;
import com.ibm.itim.apps.ejb.account.AccountManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.account.PasswordManager;
import com.ibm.itim.apps.ejb.organization.account.PasswordManagerHome;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManager;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.exception.EnRoleManagerException;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.apps.provisioning.PasswordRuleException;
import com.ibm.itim.apps.provisioning.ServiceMO;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.Response;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.organization.person.PersonAccessHelper;
import com.ibm.itim.webclient.util.ClientDateInput;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.NameUtilityException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.webclient.util.UserAuthHelper;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet whose requests share state through session attributes: the allowed account DNs, a
 * parallel vector of "0"/"1" selection flags, the full DN list used for restore, and the typed
 * password fields. A later request, such as a password-rules view, reads these values back.
 */
public class SuspendRestoreServlet extends ListRenderingServlet {
	private static final String ON_FOCUS = "onFocus";
	
	private static final String DO_READ_ONLY = "doReadonly(this.form,this.name)";
	
	/**
	 * Session key that holds the raw command value, one of the ACCOUNT_*_ACTION constants. It is
	 * stored before service maps the command to its short action word.
	 */
	public static final String SELECTED_ACTION = "selectedAction";
	
	private static final String ACCOUNT_SERVICE_SCHEDULE_KEY = "accountServiceSchedule";

	private static final String SERVICE_NAME_KEY = "serviceName";

	private static final String USER_ID_KEY = "userID";

	private static final String SUSPEND_CUE = "suspendAccountCue";

	private static final String RESTORE_CUE = "restoreAccountCue";

	private static final String DEPROVISION_CUE = "deprovisionAccountCue";
	
	private static final String ACCOUNT_CHECK = "accountCheck";

	/**
	 * Command values that service maps to the action words "remove", "restore" and "suspend". The
	 * account manager and the page builders both use these words.
	 */
	public static final String ACCOUNT_DEPROVISION_ACTION = "ACCOUNT_DEPROVISION_ACTION";

	public static final String ACCOUNT_RESTORE_ACTION = "ACCOUNT_RESTORE_ACTION";

	public static final String ACCOUNT_SUSPEND_ACTION = "ACCOUNT_SUSPEND_ACTION";

	private static final String ACCOUNT_SERVICE_SCHEDULE = "Account Schedule";

	private static final String GENERATE_PASSWORD = "generatePassword";
	
	private static final String GENERATE_CHK_BOX = "generatecheckbox";
	
	private static final String JS_TOGGLE_PWD_FIELDS = "togglePasswordFields(document.forms['body'])";
	
	/**
	 * Marker for a selected row in the selection-flag vector. It is also the value given to the
	 * generate-password checkbox when that checkbox is enabled.
	 */
	private static final String CONSTANT_ONE = "1";
	
    private static final String RULE = "rule";
    
    private static final String SERVICE = "service";
    
    private static final String LOGIN = "login";
    
    /**
     * Name of the hidden per-row input. Its value is the row index, which showPasswordRules and
     * storeSessionValues use as a position in the account DN list.
     */
    public static final String ACCOUNT_CHK_BOX = "accountcheckbox";
    
    static final String VIEW_PASSWORD_RULE_ICON = "iconviewrulestransparent";
    
    public static final String VIEW_PASSWORD_RULES = "view_password_rules";
    
    private static final String VIEW_RULES = "viewRules";

    private static final String COMBINED_PWD_RULES = "combinedPasswordRules";
    
    private static final String VIEW_COMBINED_RULES = "viewCombinedRules";
    
    public static final String VIEW_PWD_RULES = "viewPasswordRules";
    
    public static final String SUBMIT_LINK = "Javascript:submitLinks(";
    
    /**
     * Request parameter. When it equals combinedPasswordRules or viewPasswordRules, service shows
     * password rules instead of a schedule page. When it is merely present, the password page
     * refills its fields from the session.
     */
    public static final String PASSWORD_ACTION = "pwdAction";
    
    public static final String CHANGE_PASSWORD = "changePassword";
    
    /**
     * Session key for a Vector of "0"/"1" strings. Each entry flags whether the account at the
     * same position in the DN list is selected.
     */
    private static final String ACCOUNT_SEL = "accountSel";
    
    public static final String ACTIVE = "active";
    
    public static final String INACTIVE = "inactive";
    
    /**
     * Session key for the full DN list used by the restore path. isThisForSelf reads this list.
     */
    public static final String ACCOUNT_DN_LIST = "accountDNList";
    
    /**
     * Hidden field naming one row. When it is non-empty, showPasswordRules shows the rules for
     * that single account instead of for every checked row.
     */
    public static final String INDEX = "index";
	
    private static final String MORE_THAN_ONE_ACCOUNT = "com.ibm.itim.webclient.organization.account.ChangePasswordServlet.MORE_THAN_ONE_ACCOUNT";
    
    public static final String PWD_RULES_INFO = "passwordRuleInfo";
    
    public static final String NEW_PASSWORD = "newPassword";
    
    public static final String NEW_VERIFY_PWD = "newpasswordverify";
    
    private static final String GEN_CHK_BOX = "genchkbox";
    
    private static final String EFFECTIVE = "effective";
    
    private static final String EFFECTIVE_DATE = "effectiveDate";
    
    private static final String REQUESTED_BY = "requestedBy";
	
    private static final String TO_CALL_SERVLET = "account_form_manager";
    
    /**
     * Session key for the Vector of DistinguishedName objects the user may act on.
     * collectAccessDeniedAccounts writes it, and checkAccountsAreCompliant narrows it.
     */
    private static final String SELECTED_ACCOUNTS = "selectedAccounts";
    
    private static final String ON_LOAD = "onload";
    
    private static final String DISPLAY_MESSAGE = "javascript:displayMessage(document)";
    

	/**
	 * Session key under which getAccountInfos stores the Account objects it fetched for display.
	 */
	public static final String SELECTED_ACCOUNTDNSDISPLAY_INFOS = "selectedAccountDNsDisplayInfos";
	
	private static final String SUSPEND_PATH = "accountSuspendSchedulePath";

	private static final String RESTORE_PATH = "accountRestoreSchedulePath";

	private static final String DEPROV_PATH = "accountDe-ProvisionSchedulePath";
    /**
     * Combined with the target servlet and JS_POSTFIX, this gives a link of the form
     * javascript:submitScheduleForm(document.forms['body'],'account_form_manager');.
     */
    public static final String JS_PREFIX = "javascript:submitScheduleForm(document.forms['body'],'";
    
    public static final String JS_POSTFIX = "');";
	
    private static final String NO_ACCESS_FOR_ACCOUNTS_KEY = "com.ibm.itim.webclient.organization.account.SuspendRestoreServlet.NO_ACCESS_FOR_ACCOUNTS";
	private static final String UNABLE_TO_CHECK_COMPLIANCE = "com.ibm.itim.webclient.organization.account.SuspendRestoreServlet.UNABLE_TO_CHECK_COMPLIANCE";
	private static final String SOME_ACCOUNTS_NOT_COMPLIANT = "com.ibm.itim.apps.account.CANNOT_RESTORE_NONCOMPLIANT_WHEN_ENFORCEACTION_IS_SUSPEND_OR_CORRECT";
	private static final String ACCOUNTS_NOT_FOUND = "com.ibm.itim.webclient.organization.account.SuspendRestoreServlet.ACCOUNTS_NOT_FOUND";
	
	static final String CAN_NOT_DELETE_LAST_REQUIRED_ACCOUNT = "com.ibm.itim.webclient.organization.account.SuspendRestoreServlet.CAN_NOT_DELETE_LAST_REQUIRED_ACCOUNT";
	private static final String USERID_SERVICENAME_OWNER = "userID_serviceName_owner";

	private static final String NO_ACCOUNT_REQUIRES_PASSWORD = "com.ibm.itim.webclient.organization.account.SuspendRestoreServlet.NO_ACCOUNT_REQUIRES_PASSWORD";

	/**
	 * Session flag set to "true" by the password page builder and to "false" by the page builder
	 * without password. It records which form the user was last shown.
	 */
	static final String IS_PWD_NEEDED_TO_BE_SHOWN_ON_RESTORE = "isPwdNeededOnRestore";

	/**
	 * Handles one request: it checks access for the checked accounts, updates the session
	 * selection state, then either shows password rules, renders a schedule page, or falls back to
	 * the account list with a message.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) 
		throws ServletException, IOException {
		String methodName = "service";
		setUTF8ContentType(res);
		// Passing false means no session is created. The code after this line expects a session
		// that already exists.
		HttpSession thisSession = req.getSession(false);
		String personDN = NavigationHelper.getSelectedPerson(req);
		String errorMessage = null;
		
		String action = req.getParameter("command");
		
		// The raw command is stored before it is mapped, so the session keeps the ACCOUNT_*_ACTION
		// constant and not the short action word.
		if (isValid(action)) {
			thisSession.setAttribute(SELECTED_ACTION, action);
		}
		
		// Only the three known commands are mapped. Any other value passes through unchanged and
		// then matches none of the later action branches.
		if (isValid(action) && action.equals(ACCOUNT_SUSPEND_ACTION)) {
			action = "suspend";

		} else if (isValid(action) && action.equals(ACCOUNT_RESTORE_ACTION)) {
			action = "restore";

		} else if (isValid(action) && action.equals(ACCOUNT_DEPROVISION_ACTION)) {
			action = "remove";
		}

		String pwd_rule_action = req.getParameter(PASSWORD_ACTION);

		traceText(methodName, "[action:" + action + "]");
		
		// Besides returning the denied DNs, this call replaces the session's selectedAccounts with
		// only the allowed DNs. On EnRoleManagerException it clears that attribute before
		// rethrowing.
		Collection rejectedAccounts = null;
		try {
			rejectedAccounts = collectAccessDeniedAccounts(req, thisSession, action);
		} catch (EnRoleManagerException e) {
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, e.getMessageId());
			errorMessage = I18NMessage.getMessage(getLocale(req), "tmsMessages", e.getMessageId(), null);
		} catch (ApplicationException e) {
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, e.getMessageId());
			errorMessage = I18NMessage.getMessage(getLocale(req), "tmsMessages", e.getMessageId(), null);
		} catch (RemoteException e) {
			traceException(methodName, e, null);
			throw new ServletException(e.getMessage());
		}
		// A failed access check sends the user back to the account list with the localized message
		// and ends the request.
		if (errorMessage != null) {
			forwardToAccountList(req, res, errorMessage);
			return;
		}
		
		// This read comes after collectAccessDeniedAccounts, so it sees only the accounts the user
		// is allowed to act on.
		List approvedAccountDNs = (Vector) thisSession.getAttribute(SELECTED_ACCOUNTS);
		
		// The message depends on what remains. For example, with three checked accounts and one
		// denied, the user gets NO_ACCESS_FOR_ACCOUNTS. With all three denied, the user gets
		// OPERATION_NOT_ALLOWED.
		if (rejectedAccounts != null && !rejectedAccounts.isEmpty()) {
			if (approvedAccountDNs != null && !approvedAccountDNs.isEmpty()) {
				errorMessage = getErrorMessage(req, NO_ACCESS_FOR_ACCOUNTS_KEY);
			} else {
				errorMessage = getErrorMessage(req, "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			}
		}
		
		Vector accountSel = (Vector) thisSession.getAttribute(ACCOUNT_SEL);
		if (accountSel == null) {
			accountSel = new Vector();
		}
		
		// Restore marks every allowed account as selected. For example, two allowed DNs give flags
		// ["1","1"]. The DN list is published as accountDNList so the rules view and isThisForSelf
		// see the same order.
		if (action.equals("restore")) {
			Vector accountSels = new Vector();			
		 		Iterator ite = approvedAccountDNs.iterator();
		 		while(ite.hasNext()) {
		 		DistinguishedName accountDN = (DistinguishedName) ite.next();
		 		accountSels.add( CONSTANT_ONE );
		 		}
		 		
		 		thisSession.setAttribute(ACCOUNT_DN_LIST, approvedAccountDNs);
		 		thisSession.setAttribute(ACCOUNT_SEL, accountSels);
		}
		else {		
			// The other actions rebuild the selection flags from the submitted row checkboxes and
			// save the typed fields and the effective date.
			storeSessionValues(req, res, approvedAccountDNs, accountSel);
		}

		// A rules request saves the current form values first, so they can be redisplayed when the
		// user returns from the rules view.
		if ((pwd_rule_action != null)
				&& ((pwd_rule_action.equals(COMBINED_PWD_RULES))
						|| (pwd_rule_action.equals(VIEW_PWD_RULES)))) {
			storeSessionValues(req, res, approvedAccountDNs, accountSel);
			showPasswordRules(req, res, approvedAccountDNs, accountSel);
		} else {
			if ((approvedAccountDNs != null) && (approvedAccountDNs.size() > 0)) {
				// The errMessage request parameter is escaped before use. The errMessage request
				// attribute is used only when no message has been found yet.
				if (errorMessage == null || errorMessage.equals("")) {
					String errMessageParam = req.getParameter("errMessage");
					if (errMessageParam != null) {
						errorMessage = TextUtility.escapeSpecialCharacters(errMessageParam);
					}
				}
		 		if (errorMessage == null || errorMessage.equals(""))
		 			errorMessage = (String) req.getAttribute("errMessage");  
		
		 			String content = "";
						// These system-user DNs feed the delegation check. For suspend and remove,
						// that check can add a warning and a confirmation popup.
						Collection systemUserDNs = PersonAccessHelper.getSystemUserDNs(approvedAccountDNs);
						Map params = new HashMap();
						String delegationWarningMessage = null;
						boolean showConfirmationPopup = false;
						// These are reference comparisons. They match because action was
						// reassigned from the string literals above, and those literals are
						// interned together with the ones here.
						if (action == "suspend") {
							// A non-empty delegation warning is added after any existing error,
							// separated by a blank line, and causes the confirmation script to run
							// on load.
							delegationWarningMessage = PersonAccessHelper.checkSystemUsersForDelegates(req, systemUserDNs, action);
							showConfirmationPopup = (delegationWarningMessage != null && !delegationWarningMessage.equals(""));
							if (errorMessage != null) {
								if (delegationWarningMessage != null)
									errorMessage += "\n\n" + delegationWarningMessage;
							} else 
								errorMessage = delegationWarningMessage;
		
							content = scheduleScreenWithOutPassword(req, res, action, errorMessage);
		
						} else if (action == "remove") {
							// Before de-provisioning, any account that is the last one required by
							// an entitlement blocks the whole request. The list is redisplayed
							// with a message that names those accounts.
							String errorMessage1 = checkToSeeSomeAccountsAreRequiredByAutoProvisioning(req, getUserAuthInfo(req), approvedAccountDNs);
							if (errorMessage1 != null) {
								req.setAttribute("errMessage", errorMessage1);
								// The message goes to the included account list as a request
								// attribute, so it is not placed in this URL.
								String forwardURL = "/account_list?pageNo=1&";
								getServletContext().getRequestDispatcher(forwardURL).include(req, res);
								return;
							}
		
							// This is the same warning merge as in the suspend branch, but it runs
							// only after the last-required-account check has passed.
							delegationWarningMessage = PersonAccessHelper.checkSystemUsersForDelegates(req, systemUserDNs, action);
		
					showConfirmationPopup = (delegationWarningMessage != null && !delegationWarningMessage.equals("")); 
					if (errorMessage != null) {
						if (delegationWarningMessage != null)
							errorMessage += "\n\n" + delegationWarningMessage;
					} else 
						errorMessage = delegationWarningMessage;
		
							content = scheduleScreenWithOutPassword(req, res, action, errorMessage);
		
					} else if (action == "restore") {
						// Restore may need a password section, so scheduleScreenForRestore chooses
						// between the two page builders.
						content = scheduleScreenForRestore(req, res, personDN, action, errorMessage);
		
					} 
					// The onLoadJS entry is passed to toHtml together with the page content.
					// Without it, no confirmation runs.
					if(showConfirmationPopup)
						params.put("onLoadJS", "javascript:confirmOrGoBack(document)");

					toHtml(content, params, req, res);
			} else {
				// With no allowed accounts left, the user returns to the account list. A null
				// message becomes an empty string.
				if (errorMessage == null) errorMessage = "";
				forwardToAccountList(req, res, errorMessage);
			}
		}			
		
	}

	/**
	 * Decides whether the restore page asks for a new password and returns the page XML. If no
	 * selected account's service has a password attribute, it never asks. A forwarded_back request
	 * attribute always leads to the password page.
	 */
	private String scheduleScreenForRestore(HttpServletRequest req,
			HttpServletResponse res, String personDN, String action, String errorMessage)
		throws ServletException {
		String methodName = "scheduleScreenForRestore";
		// This check comes first, so the sync and suppress lookups are skipped when no service has
		// a password.
		if (isAllAccountNoPassword(req)) {
			return this.scheduleScreenWithOutPassword(req, res, action, errorMessage);
		}
		
		Object showingSchedulePageAgain = req.getAttribute("forwarded_back");
				
		if (showingSchedulePageAgain!=null)
		{
			return this.scheduleScreenWithPassword(req, res, action, errorMessage);
		}
		
		// Decision rules. With suppress off, a password is asked for unless sync is enabled and
		// every owner has a valid sync password. With suppress on, the same test applies only when
		// the account manager reports that a password is required on restore. Otherwise no
		// password is asked for.
		boolean suppressPwdOnRestore = isPwdSuppressFlagTrue(); 
		boolean isPasswdSynchEnabled = isPasswordSynchEnabled(req);
		boolean showPassword = false;
		
		String traceText = "[suppressPwdOnRestore:" + suppressPwdOnRestore + "][isPasswdSynchEnabled:" + isPasswdSynchEnabled + "]";
		
		Locale locale = getLocale(req);
		I18NMessage errors = new I18NMessage(locale, "tmsMessages");
		if (!suppressPwdOnRestore) {
			if (!isPasswdSynchEnabled) {
				showPassword = true;
			} else {	
				if (!isSynchPasswdExistForAll(req)) {
					showPassword = true;		
				} else {
					try {
						// An invalid sync password sets the INVALID_SYNCH_PASSWORD message, which
						// replaces any message passed in.
						boolean isSynchPasswordValidForAll = isSynchPasswordValidForAll(req);
						traceText += "[isSynchPasswordValidForAll:" + isSynchPasswordValidForAll + "]";
						if (!isSynchPasswordValidForAll) {
							showPassword = true;
							errorMessage = errors.getMessage("com.ibm.itim.webclient.organization.account.INVALID_SYNCH_PASSWORD");
						}
					} catch (ApplicationException e) {
						traceException(methodName, e, null);
						SystemLog.getInstance().logError(this, methodName, e.getMessageId());
						errorMessage = errors.getMessage("com.ibm.itim.webclient.organization.account.INVALID_SYNCH_PASSWORD");
						showPassword = true;		
					}
				}
			}
		} else {
			// When suppress is on and the accounts do not require a password, showPassword stays
			// false and the page without password is returned.
			if (isPasswordRequiredOnRestore(req)) {
				if (!isPasswdSynchEnabled) {
					showPassword = true;		
				} else {	
					if (!isSynchPasswdExistForAll(req)) {
						showPassword = true;		
					} else {
						try {
							boolean isSynchPasswordValidForAll = isSynchPasswordValidForAll(req);
							traceText += "[isSynchPasswordValidForAll:" + isSynchPasswordValidForAll + "]";
							if (!isSynchPasswordValidForAll) {
								errorMessage = errors.getMessage("com.ibm.itim.webclient.organization.account.INVALID_SYNCH_PASSWORD");
								showPassword = true;
							}
						} catch (ApplicationException e) {
							traceException(methodName, e, null);
							SystemLog.getInstance().logError(this, methodName, e.getMessageId());
							errorMessage = errors.getMessage("com.ibm.itim.webclient.organization.account.INVALID_SYNCH_PASSWORD");
							showPassword = true;	
						}
					}
				}
			}
		}
		
		// The trace records each input to the decision and its outcome, which helps when the
		// password fields do or do not appear unexpectedly.
		traceText += "===> [showPasswordOnRestore:" + showPassword + "]";
		traceText(methodName, traceText);
		
		if (showPassword) {
			return this.scheduleScreenWithPassword(req, res, action, errorMessage);
		} else
			return this.scheduleScreenWithOutPassword(req, res, action, errorMessage);
	}

	/**
	 * Returns false as soon as an account's service, or the service named by the account's erhost
	 * attribute, has a password attribute. It returns true when no account has one, which includes
	 * an empty selection. Lookup failures are logged and rethrown as ServletException.
	 */
	private boolean isAllAccountNoPassword(HttpServletRequest req) throws ServletException {
		String methodName = "isAllAccountNoPassword";
		HttpSession thisSession = req.getSession(false);
		Collection selectedAccountDNs = (Vector) thisSession
				.getAttribute(SELECTED_ACCOUNTS);
		Collection accountInfos = getAccountInfos(getUserAuthInfo(req),
				selectedAccountDNs, req);

		Iterator itr = accountInfos.iterator();
		try{
	        	while (itr.hasNext()) {
	        		Account acct = (Account) itr.next();
	        		String serviceDN = acct.getServiceDN().toString();
	        		if (PasswordCheck.hasPasswordAttribute(req, serviceDN)) {
	        			return false;
	        		} else {
	        			// This is a fallback when the account's own service has no password
	        			// attribute. It looks up the host service through the erhost value.
	        			AttributeValue av = acct.getAttribute("erhost");
	        			if (av != null && av.getSingleValue() != null) {
	        				 ServiceSearch ss = new ServiceSearch();
	        				 ServiceEntity se = ss.lookup(new DistinguishedName(av.getSingleValue().toString()));   
	        				 if (se.getProfile().isPasswordAttributeExist()){
	        					return false;
	        				 }
	        			}
	        			
	        		}
	        	}
	        	return true;
		} catch (ApplicationException e) {
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, e.getMessageId());
			throw new ServletException(e.getMessage());
		} catch (ObjectNotFoundException e) {
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, e.getMessageId());
			throw new ServletException(e.getMessage());
		} catch (ModelCommunicationException e) {
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, e.getMessageId());
			throw new ServletException(e.getMessage());
		}
	        	
	}

	/**
	 * Reads account.restore.password.suppress from the enrole properties. Boolean parsing gives
	 * true only for the text "true" in any case, so a missing value gives false. An IOException
	 * also gives false.
	 */
	private boolean isPwdSuppressFlagTrue() {
		boolean pwdSuppressed = false;
		try {
			String sSuppress = PropertiesManager.gInstance().getProperty("enrole",
									"account.restore.password.suppress");
			pwdSuppressed = (new Boolean(sSuppress)).booleanValue();
			return pwdSuppressed;
		} catch (IOException e) {
			return false;
		}
		
	}
	
	/**
	 * Asks the account manager whether the selected accounts need a password on restore. An empty
	 * selection, or any failure (which is traced), gives false. The bean is removed whatever the
	 * outcome.
	 */
	private boolean isPasswordRequiredOnRestore(HttpServletRequest req) {
		String methodName = "isPasswordRequiredOnRestore";
		HttpSession session = req.getSession(false);
		Collection selectedAccountDNs = (Vector) session.getAttribute(SELECTED_ACCOUNTS);
		
		if (selectedAccountDNs == null || selectedAccountDNs.size() == 0)
			return false;

		AccountManager acctMgr = getAccountManager();
		boolean isPwdRequired = false;
		try {
		    Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			isPwdRequired = acctMgr.isPwdRequiredOnRestore(signedToken, selectedAccountDNs);
		} catch (ApplicationException e) {
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, e.getMessageId());
		} catch (RemoteException e) {
			traceException(methodName, e, null);
		} finally {
			if (acctMgr != null)
				try {
					acctMgr.remove();
				} catch (Exception e) {}
		}
	
		traceText(methodName, "isPasswordRequiredOnRestore(req): " + isPwdRequired);
		return isPwdRequired;
	}

	/**
	 * Asks the tenant properties bean whether password sync is on for the signed-in user's tenant.
	 * Every failure is rethrown as ServletException, so the restore page is not rendered without
	 * this answer.
	 */
	private boolean isPasswordSynchEnabled(HttpServletRequest req) throws ServletException {
		String methodName = "isPasswordSynchEnabled";
		TenantPropertiesManager tenantPropsManager = null;
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		String tenantDN = userAuthInfo.getTenantDN();
		
		try {
			boolean isEnabled = false;
			TenantPropertiesManagerHome tenantPropsManagerHome = (TenantPropertiesManagerHome) 
						EJBFactory.getHome("enroleejb.TenantPropertiesManagerHome", TenantPropertiesManagerHome.class);
			tenantPropsManager = tenantPropsManagerHome.create();
			
			HttpSession session = req.getSession(false);
	        Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			
			isEnabled = tenantPropsManager.isPasswordSynchEnabled(signedToken, tenantDN);
			traceText(methodName, "isPasswordSynchEnabled(): " + isEnabled);
			return isEnabled;
		} catch (ApplicationException e) {
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, e.getMessageId());
			throw new ServletException(e);
		} catch (AppProcessingException e) {
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, e.getMessageId());
			throw new ServletException(e);
		} catch (RemoteException e) {
			traceException(methodName, e, null);
			throw new ServletException(e);
		} catch (NamingException e) {
			traceException(methodName, e, null);
			throw new ServletException(e);
		} catch (CreateException e) {
			traceException(methodName, e, null);
			throw new ServletException(e);
		} finally {
			try {
				// If create failed, the bean is still null here, and the Throwable catch absorbs
				// the resulting error.
				tenantPropsManager.remove();
			} catch (Throwable t) {}
		}
	}
	
	/**
	 * Validates the stored sync password against all selected accounts in one call. An empty
	 * selection gives false. ApplicationException reaches the caller, which treats it as invalid.
	 * RemoteException becomes a ServletException.
	 */
	private boolean isSynchPasswordValidForAll(HttpServletRequest req) 
				throws ApplicationException, ServletException {
		String methodName = "isSynchPasswordValidForAll";
		HttpSession session = req.getSession(false);
		Collection selectedAccountDNs = (Vector) session.getAttribute(SELECTED_ACCOUNTS);
			if (selectedAccountDNs == null || selectedAccountDNs.size() == 0)
				return false;
			
			AccountManager acctMgr = getAccountManager();
			try {
			HttpSession thisSession = req.getSession(false);
			
			    Subject subject = (Subject) thisSession.getAttribute("subject");
			    return acctMgr.validateSynchPassword(getSignedToken(subject), selectedAccountDNs);	
			} catch (RemoteException e) {
				traceException(methodName, e, null);
				throw new ServletException(e.getMessage());
			} finally {
				if (acctMgr != null) {
					try {
						acctMgr.remove();
					} catch (Exception t) {}
				}
			}
	}
		
	/**
	 * Checks that every distinct owner of the selected accounts has a sync password stored. An
	 * empty selection gives false.
	 */
	private boolean isSynchPasswdExistForAll(HttpServletRequest req) 
				throws ServletException {
		String methodName = "isSynchPasswdExistForAll";
		HttpSession session = req.getSession(false);
		Collection selectedAccountDNs = (Vector) session.getAttribute(SELECTED_ACCOUNTS);
			
		if (selectedAccountDNs == null || selectedAccountDNs.size() == 0)
			return false;
	
		Collection accountInfos = getAccountInfos(getUserAuthInfo(req), selectedAccountDNs, req);
		// Owners are de-duplicated so each person is queried once. For example, three accounts
		// owned by A, A and B lead to two queries.
		Vector ownerDNs = new Vector();
		Iterator i = accountInfos.iterator();
		while (i.hasNext()) {
			Account acct = (Account) i.next();
			DistinguishedName ownerDN = acct.getOwnerDN();
			if (! ownerDNs.contains(ownerDN))
				ownerDNs.add(ownerDN);
		}
	
		boolean isSynchPasswdExistForAll = true;
		Iterator ownerIt = ownerDNs.iterator();
		// The loop does not stop at the first missing password, so every distinct owner is still
		// queried and traced.
		while (ownerIt.hasNext()) {
			DistinguishedName ownerDN = (DistinguishedName) ownerIt.next();
			if (! isSynchPasswordExistOnPerson(req, ownerDN))
				isSynchPasswdExistForAll = false;
		}
		traceText(methodName, "isSynchPasswdExistForAll(): "
				+ isSynchPasswdExistForAll);
		return isSynchPasswdExistForAll;
	}
	
	/**
	 * Asks the account manager whether one person has a sync password. Failures become
	 * ServletException. The bean is removed in finally.
	 */
	private boolean isSynchPasswordExistOnPerson(HttpServletRequest req, DistinguishedName owenerDN)
						throws ServletException {
		String methodName = "isSynchPasswordExistOnPerson";
		AccountManager acctMgr = getAccountManager();
		try {
			HttpSession thisSession = req.getSession(false);

            Subject subject = (Subject) thisSession.getAttribute("subject");

			boolean isSynchPasswdExist = acctMgr.isSynchPasswordExist(getSignedToken(subject), owenerDN);
			traceText(methodName, "SuspendRestoreServlet.isSynchPasswordExistOnPerson(): " + isSynchPasswdExist);
			return isSynchPasswdExist;
		} catch (ApplicationException e) {
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, e.getMessageId());
			throw new ServletException(e);
		} catch (RemoteException e) {
			traceException(methodName, e, null);
			throw new ServletException(e);
		} finally {
			if (acctMgr != null) {
				try {
					acctMgr.remove();
				} catch (Exception t) {}
			}
		}
	}
	
	/**
	 * Returns the subset of accountDNs whose restore needs a password, querying each account
	 * separately as a one-element collection. For example, for [a,b,c] where only b needs one, the
	 * result is [b]. A failure stops the loop and keeps what was found so far.
	 */
	private Collection getPwdRequiredAccountDNs(HttpSession session, Collection accountDNs) {
		String methodName = "getPwdRequiredAccountDNs";
		Collection pwdRequiredAccountDNs = new Vector();
		
		AccountManager acctMgr = getAccountManager();
		try {
			Iterator i = accountDNs.iterator();
			while (i.hasNext()) {
				DistinguishedName acctDN = (DistinguishedName) i.next();
				Collection c = new Vector(1);
				c.add(acctDN);
			    Subject subject = (Subject) session.getAttribute("subject");
				AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
				if (acctMgr.isPwdRequiredOnRestore(signedToken, c))
					pwdRequiredAccountDNs.add(acctDN);
				c = null;
			}
		} catch (RemoteException e) {
			traceException(methodName, e, null);	
		} catch (ApplicationException e) {
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, e.getMessageId());
		} finally {
			if (acctMgr != null) {
				try {
					acctMgr.remove();
				} catch (Exception e) {}
			}
		}
		
		return pwdRequiredAccountDNs;		
	}
	
	/**
	 * Creates a new AccountManager bean for each call. It returns null when the lookup or create
	 * fails, which is why callers check for null before remove.
	 */
	private AccountManager getAccountManager() {
		String methodName = "getAccountManager";
		AccountManager accountManager = null;

		try {
			AccountManagerHome accountManagerHome = (AccountManagerHome) 
							EJBFactory.getHome("enroleejb.AccountManagerHome", AccountManagerHome.class);

			accountManager = accountManagerHome.create();
		} catch (NamingException e) {
			traceException(methodName, e, null);
		} catch (CreateException e) {
			traceException(methodName, e, null);
		} catch (RemoteException e) {
			traceException(methodName, e, null);
		}

		return accountManager;
	}

	/**
	 * Returns a localized message listing the accounts that cannot be deleted because an
	 * entitlement still requires them, or null when there are none or the check fails. Each line
	 * has the form "    userId - service" followed by " - owner" when the owner's name resolves.
	 */
	private String checkToSeeSomeAccountsAreRequiredByAutoProvisioning(HttpServletRequest req, UserAuthInfo userAuthInfo, Collection accountsDNCol) {
		String methodName = "checkToSeeSomeAccountsAreRequiredByAutoProvisioning";

		String errorMsg = null;
		AccountManager accountManager = null;
		
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage errors = new I18NMessage(locale, "tmsMessages");

		try {
			accountManager = getAccountManager();
            Subject subject = (Subject) req.getSession(false).getAttribute("subject");
			Collection accountInfosCanNotBeDeleted = accountManager.checkLastAccountByEntitlement(
					getSignedToken(subject),
					accountsDNCol);

			if (accountInfosCanNotBeDeleted != null && accountInfosCanNotBeDeleted.size() != 0) {
				// The header label is followed by one indented line per blocked account. The whole
				// text becomes the single token of CAN_NOT_DELETE_LAST_REQUIRED_ACCOUNT.
				StringBuffer sb = new StringBuffer("\n    " + labels.getMessage(USERID_SERVICENAME_OWNER) + "\n");
				Iterator i = accountInfosCanNotBeDeleted.iterator();
				while (i.hasNext()) {
					Account account = (Account) i.next();
					sb.append("    ");
					sb.append(TextUtility.escapeSpecialCharacters(account.getUserId()));
					sb.append(" - ");
					String serviceName = getServiceName(req, account);
					sb.append(TextUtility.escapeSpecialCharacters(serviceName));
					
					DistinguishedName ownerDN = account.getOwnerDN();
					String personDN = (ownerDN == null) ? null : ownerDN.getAsString();
					String personName = null;
					// The owner name is optional. A missing owner DN, a failed name lookup or an
					// empty name leaves the line without the owner part.
					if (personDN != null)
						try {
							personName = TextUtility.escapeSpecialCharacters(NameUtility.getName(req, personDN, "Person"));
						} catch (NameUtilityException e) {
							traceException(methodName, e, null);
						}
					if (personName != null && !personName.equals("")) {
						sb.append(" - ");
						sb.append(personName);
					}
					
					sb.append("\n");
				}
				Object[] token = {sb.toString()};
				errorMsg = errors.getMessage(CAN_NOT_DELETE_LAST_REQUIRED_ACCOUNT, token);
			}
		} catch (ApplicationException e) {
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, e.getMessageId());
		} catch (RemoteException e) {
			traceException(methodName, e, null);
		} finally {
			if (accountManager != null) {
				try {
					accountManager.remove();
				} catch (Exception e) {}
			}
		}
		
		return errorMsg;
	}
	
	/**
	 * Builds the restore page XML with password fields: breadcrumb, cue, help icon, form, new and
	 * confirm password, the generate option, effective date, buttons, and a list of the compliant
	 * accounts with rule icons. It returns the XML string; the caller renders it.
	 */
	private String scheduleScreenWithPassword(HttpServletRequest req,
												HttpServletResponse res, 
												String selectedAction,
												String errorMessage) throws ServletException {
		
		String methodName = "scheduleScreenWithPassword";						
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		HttpSession thisSession = req.getSession(false);
		// The presence of pwdAction means the user is coming back from the rules view, so the
		// password fields are refilled from the session values saved by storeSessionValues.
		boolean isFromPasswordRules = (req.getParameter(PASSWORD_ACTION) != null);
		
		StringBuffer xml = new StringBuffer("");
		Tag page = new Tag("page");
		page.addAttribute("name", ACCOUNT_SERVICE_SCHEDULE);
		xml.append(page.open());
		
		Tag head = new Tag("head");
		xml.append(head.open());
		
		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfo.open());
		
		String pathText = UIContext.getPathBase(req);
		String uiContext = UIContext.getUIContext(req);
		// Breadcrumb rules. The myOrganization context uses the person name from the session. The
		// provisioning context uses the business unit name, or else the organization name, before
		// the account list label. Any other context uses only the account list label.
		if (fromMyOrganization(req)) {
			String personName = (String)thisSession.getAttribute("accountPersonName");
			pathText = Path.getPath(labels,UIContext.getPathBase(req),personName);
		} else if (isValid(uiContext) && uiContext.equals("provisioning")) {	
			String containerName = null;
			String buDN = NavigationHelper.getSelectedBusinessUnit(req);
			String orgDN = NavigationHelper.getSelectedOrganization(req);
			if (buDN != null)
				containerName = NavigationHelper.getSelectedBusinessUnitName(req);
			else
				containerName = (orgDN==null)?null:NavigationHelper.getSelectedOrganizationName(req);
			if (containerName != null)
				pathText = Path.getPath(labels, UIContext.getPathBase(req), containerName, labels.getMessage("accountListPath"));
			else
				pathText = Path.getPath(labels, UIContext.getPathBase(req), labels.getMessage("accountListPath"));
		} else
			pathText = Path.getPath(labels, UIContext.getPathBase(req), labels.getMessage("accountListPath"));
		Tag path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
		xml.append(path.toString());
		
		// De-provision is the default. Suspend and restore replace the path label, cue and help
		// topic.
		String selectedPath = DEPROV_PATH;
		String cueMessage = messages.getMessage(DEPROVISION_CUE);
		String helpTopic = "MYENROLE_ACCOUNT_DEPROVISION_SCHEDULE";
		
		if(selectedAction.equals("suspend")) {
			selectedPath = SUSPEND_PATH;
			cueMessage = messages.getMessage(SUSPEND_CUE);
			helpTopic = "MYENROLE_ACCOUNT_SUSPEND_SCHEDULE";
		} else if (selectedAction.equals("restore")) {
			selectedPath = RESTORE_PATH;
			cueMessage = messages.getMessage(RESTORE_CUE);
			helpTopic = "MYENROLE_ACCOUNT_RESTORE_SCHEDULE";
		}
		
		String finalPathString = labels.getMessage(selectedPath);
		Tag pathFinal = new Tag("finalPath", finalPathString);
		xml.append(pathFinal.toString());
		
		xml.append(pathInfo.close());
		
		xml.append(head.close());
		
		Tag body = new Tag("body");
		body.addAttribute(ON_LOAD, DISPLAY_MESSAGE);
		xml.append(body.open());
		
		Tag cue = new Tag("cue", cueMessage);
		xml.append(cue.toString());
		
		xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(),
				req, helpTopic));

		Tag form = new Tag("form");
		form.addAttribute("action", TO_CALL_SERVLET);
		form.addAttribute("submitButton", "false");
		form.addAttribute("buttonreset", "true");

		xml.append(form.open());

		// Records that the password form was shown. This page builder and the one without password
		// always overwrite each other's value.
		thisSession.setAttribute(IS_PWD_NEEDED_TO_BE_SHOWN_ON_RESTORE, "true");  
		// This hidden row index starts at "0". showPasswordRules reads it back to choose a single
		// account when it is not empty.
		Input hiddenField = new Input("hidden", INDEX, "0");
		xml.append(hiddenField.toString());

		if (!isAllAccountNoPassword(req)) {
			Tag formElement = new Tag("formElement");
			String label = labels.getMessage(NEW_PASSWORD);

			// Manual password entry is offered only when the tenant allows password editing or the
			// accounts are the user's own. Otherwise only the generate option appears.
			boolean isAllowPwdEdit = isPwdEditAllowed(req);
			boolean isThisForSelf = isThisForSelf(req);
			if (isAllowPwdEdit || isThisForSelf) {
				formElement.addAttribute("label", label);
				xml.append(formElement.open());
				Tag input = new Tag("input");
				input.addAttribute("type", "password");
				input.addAttribute("name", NEW_PASSWORD);
				if (isFromPasswordRules) {
					String newPassword = (String) thisSession.getAttribute(NEW_PASSWORD);
					
					if (newPassword != null) {
						input.addAttribute("value", TextUtility.escapeSpecialCharacters(newPassword));
					}
				}
				input.addAttribute(ON_FOCUS, DO_READ_ONLY);
				xml.append(input.open(true));
				xml.append(formElement.close());
				formElement = new Tag("formElement");
				label = labels.getMessage("confirmPassword");
				input = new Tag("input");
				formElement.addAttribute("label", label);
				xml.append(formElement.open());
				input.addAttribute("type", "password");
				input.addAttribute("name", NEW_VERIFY_PWD);
				if (isFromPasswordRules) {
					String verifyPassword = (String) thisSession.getAttribute(NEW_VERIFY_PWD);				
					if (verifyPassword != null) {
						input.addAttribute("value", TextUtility.escapeSpecialCharacters(verifyPassword));
					}
				}
				input.addAttribute(ON_FOCUS, DO_READ_ONLY);
				xml.append(input.open(true));
				xml.append(formElement.close());
			}	

			formElement = new Tag("formElement");
			label = labels.getMessage(GENERATE_PASSWORD);
			formElement.addAttribute("label", label);
			xml.append(formElement.open());
		
			Tag action = new Tag("action");
			Tag input = new Tag("input");
			input.addAttribute("type", "checkbox");
			input.addAttribute("name", GENERATE_CHK_BOX);
			input.addAttribute("onClick", JS_TOGGLE_PWD_FIELDS);
		
			boolean createPassword = isCreatePasswordOptionAllowed();
			
			// If generation is allowed but manual entry is not offered, the checkbox is forced on
			// and its click handler keeps it checked, so a password is always generated. If
			// generation is not allowed, the box is disabled.
			if (createPassword) {
				if (!isAllowPwdEdit && !isThisForSelf) {
					input.addAttribute("checked", "true");
					input.addAttribute("onClick", "this.checked = true");
				}
				input.addAttribute("value", CONSTANT_ONE);
			} else {
				input.addAttribute("disabled", "true");
			}
			xml.append(input.open(true));
			
			xml.append(formElement.close());
		}
	
	    ClientDateInput cdateInput = new ClientDateInput(locale, req);
	    cdateInput.setName("effectivedate");
	    cdateInput.setIsScheduleRequired(true);
	
	    Tag effectiveDate = new Tag("formElement", cdateInput);
	    String effectiveDateLabel = labels.getMessage("effectivedate");
	    effectiveDate.addAttribute("label", effectiveDateLabel);
	    effectiveDate.addAttribute("name", "effectivedate");
	    xml.append(effectiveDate.toString());	
	
		Tag list = new Tag("list");
		list.addAttribute("dataCols", "4");
		list.addAttribute("actionCols", CONSTANT_ONE);
		xml.append(list.open());

		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		xml.append(listHeader.open());
	
	    String submitURL = JS_PREFIX + TO_CALL_SERVLET + JS_POSTFIX;
	    Tag buttonSubmit = new Tag("button");
	    xml.append(buttonSubmit.open());
	    Tag url1 = new Tag("url", submitURL);
	    xml.append(url1.toString());
	    Tag alt1 = new Tag("alt", labels.getMessage("submitAlt"));
	    xml.append(alt1.toString());
	    Tag image1 = new Tag("image", "buttonsubmit");
	    xml.append(image1.toString());
	    xml.append(buttonSubmit.close());
	
	    String resetURL = "javascript:resetForm();";
	    Tag buttonReset = new Tag("button");
	    xml.append(buttonReset.open());
	    Tag url2 = new Tag("url", resetURL);
	    xml.append(url2.toString());
	    Tag alt2 = new Tag("alt", labels.getMessage("resetAlt"));
	    xml.append(alt2.toString());
	    Tag image2 = new Tag("image", "buttonreset");
	    xml.append(image2.toString());
	    xml.append(buttonReset.close());
	
	    String backURL = JS_PREFIX + "account_list?pageNo=1" + JS_POSTFIX;
	    Tag buttonBack = new Tag("button");
	    xml.append(buttonBack.open());
	    Tag url3 = new Tag("url", backURL);
	    xml.append(url3.toString());
	    Tag alt3 = new Tag("alt", labels.getMessage("backAlt"));
	    xml.append(alt3.toString());
	    Tag image3 = new Tag("image", "buttonback");
	    xml.append(image3.toString());
	    xml.append(buttonBack.close());
	
	    String cancelURL = JS_PREFIX + "account_list" + JS_POSTFIX;
	
	    Tag buttonCancel = new Tag("button");
	    xml.append(buttonCancel.open());
	    Tag url4 = new Tag("url", cancelURL);
	    xml.append(url4.toString());
	    Tag alt4 = new Tag("alt", labels.getMessage("cancelAlt"));
	    xml.append(alt4.toString());
	    Tag image4 = new Tag("image", "buttoncancel");
	    xml.append(image4.toString());
	    xml.append(buttonCancel.close());	
	    
		Tag colHeader = new Tag("colHeader");
		String label = labels.getMessage("rule");
		xml.append(colHeader.open() + label + colHeader.close());
		colHeader = new Tag("colHeader");
		label = labels.getMessage("service");
		xml.append(colHeader.open() + label + colHeader.close());
		colHeader = new Tag("colHeader");
		label = labels.getMessage("login");
		xml.append(colHeader.open() + label + colHeader.close());
		colHeader = new Tag("colHeader");
		label = labels.getMessage("status");
		xml.append(colHeader.open() + label + colHeader.close());

		xml.append(listHeader.close());

		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());

		hiddenField = new Input("hidden", PASSWORD_ACTION, CHANGE_PASSWORD);
		xml.append(hiddenField.toString());
			
		hiddenField = new Input("hidden", "forwardUrl", "javascript:history.back()");
		xml.append(hiddenField.toString());			
	
		if (errorMessage != null && !errorMessage.equals("")) {
			hiddenField = new Input("hidden", "message", errorMessage);
			xml.append(hiddenField.toString());
		}

		Tag row = new Tag("row");
		Tag data = new Tag("data");

		// The compliance check removes non-compliant DNs from this same collection and from the
		// session, so the rows below show only compliant accounts. If none remain, a gotoprev
		// hidden field is added.
		Collection selectedAccountDNs = (Vector) thisSession.getAttribute(SELECTED_ACCOUNTS);
		
		String complianceMessage = checkAccountsAreCompliant(req, selectedAccountDNs);
		if (complianceMessage != null) {
			Tag msgTag = new Tag("message", complianceMessage);
			xml.append(msgTag.toString());
			if (selectedAccountDNs.isEmpty()) {
				Input goToPrev = new Input("hidden", "gotoprev", "Y");
				xml.append(goToPrev);
			}
		}
	
		Collection accountInfos = getAccountInfos(userAuthInfo, selectedAccountDNs, req);
		Iterator ite = accountInfos.iterator();
		// Row counter. It is the value of the hidden row input and the index in each rule link, so
		// it must follow the order in which accounts are listed.
		int i = 0;
		while (ite.hasNext()) {
			Account adw = (Account) ite.next();
			DistinguishedName serviceDN = adw.getServiceDN();
			boolean hasPasswdAttribute=false;
			try{
				hasPasswdAttribute=PasswordCheck.hasPasswordAttribute(req, serviceDN.toString());
			}
			catch(ApplicationException e){
				traceException(methodName, e, null);
				SystemLog.getInstance().logError(this, methodName, e.getMessageId());
				throw new ServletException(e.getMessage());
			}
			Tag input = new Tag("input");
			
			xml.append(row.open());	
			input.addAttribute("name", ACCOUNT_CHK_BOX);
			input.addAttribute("value", i+"");
			input.addAttribute("type", "hidden");
			input.addAttribute("checked", "true");
			xml.append(input.open(true));
			// Only services with a password attribute get a rule icon. Other rows get an empty
			// data cell, so every row has the same number of columns.
			if (hasPasswdAttribute) {
				Tag passwordRulesIcon = new Tag("columnIcon");
				xml.append(passwordRulesIcon.open());
				Tag img = new Tag("image", VIEW_PASSWORD_RULE_ICON);
				xml.append(img.toString());
				Tag url = new Tag("url");
				String pwdRuleURL = constructLink(VIEW_PWD_RULES, "account_suspend_schedule0", i+"");
				xml.append(url.open() + pwdRuleURL + url.close());
				Tag alt = new Tag("alt");
				String message = messages.getMessage(VIEW_RULES);
				xml.append(alt.open() + message + alt.close()); 
				xml.append(passwordRulesIcon.close());
			} else {
				xml.append(data.open() + "" + data.close());
			}
			data = new Tag("data");
			xml.append(data.open() + TextUtility.escapeSpecialCharacters(getServiceName(req, adw)) + data.close());
			xml.append(data.open() + TextUtility.escapeSpecialCharacters(adw.getUserId()) + data.close());
		
			// Status 0 shows the active label and 1 the inactive label. Any other status shows the
			// raw text "active".
			int status = adw.getStatus();
			String statusMsg = ACTIVE;
			if (status == 0) {
				statusMsg = labels.getMessage(ACTIVE);
			}
			if (status == 1) {
				statusMsg = labels.getMessage(INACTIVE);
			}
			
			xml.append(data.open() + statusMsg + data.close());			
			xml.append(row.close());
			i++;
		}
		
		xml.append(listBody.close());
		xml.append(list.close());
		
		// The combined-rules link appears only when more than one account is listed and at least
		// one of them needs a password.
		if (accountInfos.size() > 1 && !isAllAccountNoPassword(req)) {
			String chngPwdURL = constructLink(COMBINED_PWD_RULES, "account_suspend_schedule0", "");
			label = labels.getMessage(VIEW_COMBINED_RULES);
			Tag link = new Tag("link", label);
			link.addAttribute("href", chngPwdURL);
			xml.append(link.toString());
		}	
		xml.append(form.close());
		
		xml.append(body.close());
		xml.append(page.close());
				
		return xml.toString();
	}
	
	/**
	 * Builds the same page frame without password fields. It adds a requested-by row and lists
	 * only the service and user ID for each selected account. It is used for suspend and remove,
	 * and for restore when no password is needed.
	 */
	private String scheduleScreenWithOutPassword(HttpServletRequest req,
			 									HttpServletResponse res, 
			 									String selectedAction,
			 									String errorMessage) throws ServletException {
		
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		HttpSession thisSession = req.getSession(false);
		boolean isFromPasswordRules = (req.getParameter(PASSWORD_ACTION) != null);
	
		StringBuffer xml = new StringBuffer("");
		Tag page = new Tag("page");
		page.addAttribute("name", ACCOUNT_SERVICE_SCHEDULE);
		xml.append(page.open());
	
		Tag head = new Tag("head");
		xml.append(head.open());
	
		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfo.open());
	
		String pathText = UIContext.getPathBase(req);
		String uiContext = UIContext.getUIContext(req);
		if (fromMyOrganization(req)) {
			String personName = (String) thisSession.getAttribute("accountPersonName");
			pathText = Path.getPath(labels, UIContext.getPathBase(req), personName);
		} else if (isValid(uiContext) && uiContext.equals("provisioning")) {
			String containerName = null;
			String buDN = NavigationHelper.getSelectedBusinessUnit(req);
			String orgDN = NavigationHelper.getSelectedOrganization(req);
			if (buDN != null)
				containerName = NavigationHelper.getSelectedBusinessUnitName(req);
			else
				containerName = (orgDN == null)?null:NavigationHelper.getSelectedOrganizationName(req);
			if (containerName != null)
				pathText = Path.getPath(labels, UIContext.getPathBase(req), containerName, labels.getMessage("accountListPath"));
			else
				pathText = Path.getPath(labels, UIContext.getPathBase(req), labels.getMessage("accountListPath"));
		} else
			pathText = Path.getPath(labels, UIContext.getPathBase(req), labels.getMessage("accountListPath"));
		Tag path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
		xml.append(path.toString());
	
		String selectedPath = DEPROV_PATH;
		String cueMessage = messages.getMessage(DEPROVISION_CUE);
		String helpTopic = "MYENROLE_ACCOUNT_DEPROVISION_SCHEDULE";
	
		if(selectedAction.equals("suspend")) {
			selectedPath = SUSPEND_PATH;
			cueMessage = messages.getMessage(SUSPEND_CUE);
			helpTopic = "MYENROLE_ACCOUNT_SUSPEND_SCHEDULE";
		} else if (selectedAction.equals("restore")) {
			selectedPath = RESTORE_PATH;
			cueMessage = messages.getMessage(RESTORE_CUE);
			helpTopic = "MYENROLE_ACCOUNT_RESTORE_SCHEDULE";
		}
	
		String finalPathString = labels.getMessage(selectedPath);
		Tag pathFinal = new Tag("finalPath", finalPathString);
		xml.append(pathFinal.toString());
	
		xml.append(pathInfo.close());
	
		xml.append(head.close());
	
		Tag body = new Tag("body");
		body.addAttribute(ON_LOAD, DISPLAY_MESSAGE);
		xml.append(body.open());
	
		Tag cue = new Tag("cue", cueMessage);
		xml.append(cue.toString());
	
		xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));
	
		Tag form = new Tag("form");
		form.addAttribute("action", TO_CALL_SERVLET);
		form.addAttribute("submitButton", "false");
		form.addAttribute("buttonreset", "true");
	
		xml.append(form.open());
	
		// Records that no password form was shown. The form handler can read this value to tell
		// the two page variants apart.
		thisSession.setAttribute(IS_PWD_NEEDED_TO_BE_SHOWN_ON_RESTORE, "false");
	
	    String requestedForLabel = labels.getMessage(REQUESTED_BY);
	    String requestedFor = TextUtility.escapeSpecialCharacters(getUserID(req));
	    Tag requestedForData = new Tag("data", requestedFor);
	    Tag requestedForElement = new Tag("formElement", requestedForData);
	    requestedForElement.addAttribute("label", requestedForLabel);
	    xml.append(requestedForElement.toString());	
	
	    ClientDateInput cdateInput = new ClientDateInput(locale, req);
	    cdateInput.setName("effectivedate");
	    cdateInput.setIsScheduleRequired(true);
	
	    Tag effectiveDate = new Tag("formElement", cdateInput);
	    String effectiveDateLabel = labels.getMessage("effectivedate");
	    effectiveDate.addAttribute("label", effectiveDateLabel);
	    effectiveDate.addAttribute("name", "effectivedate");
	    xml.append(effectiveDate.toString());
	
	    Tag list = new Tag("list");
	    list.addAttribute("dataCols", "4");
	    list.addAttribute("actionCols", CONSTANT_ONE);
	    xml.append(list.open());
	
	    Tag listHeader = new Tag("listHeader");
	    listHeader.addAttribute("noAbort", "true");
	    xml.append(listHeader.open());
	
	    String submitURL = JS_PREFIX + TO_CALL_SERVLET + JS_POSTFIX;
	    Tag buttonSubmit = new Tag("button");
	    xml.append(buttonSubmit.open());
	    Tag url1 = new Tag("url", submitURL);
	    xml.append(url1.toString());
	    Tag alt1 = new Tag("alt", labels.getMessage("submitAlt"));
	    xml.append(alt1.toString());
	    Tag image1 = new Tag("image", "buttonsubmit");
	    xml.append(image1.toString());
	    xml.append(buttonSubmit.close());
	
	    String resetURL = "javascript:resetForm();";
	    Tag buttonReset = new Tag("button");
	    xml.append(buttonReset.open());
	    Tag url2 = new Tag("url", resetURL);
	    xml.append(url2.toString());
	    Tag alt2 = new Tag("alt", labels.getMessage("resetAlt"));
	    xml.append(alt2.toString());
	    Tag image2 = new Tag("image", "buttonreset");
	    xml.append(image2.toString());
	    xml.append(buttonReset.close());
	
	    String backURL = JS_PREFIX + "account_list?pageNo=1" + JS_POSTFIX;
	    Tag buttonBack = new Tag("button");
	    xml.append(buttonBack.open());
	    Tag url3 = new Tag("url", backURL);
	    xml.append(url3.toString());
	    Tag alt3 = new Tag("alt", labels.getMessage("backAlt"));
	    xml.append(alt3.toString());
	    Tag image3 = new Tag("image", "buttonback");
	    xml.append(image3.toString());
	    xml.append(buttonBack.close());
	
	    String cancelURL = JS_PREFIX + "account_list" + JS_POSTFIX;
	
	    Tag buttonCancel = new Tag("button");
	    xml.append(buttonCancel.open());
	    Tag url4 = new Tag("url", cancelURL);
	    xml.append(url4.toString());
	    Tag alt4 = new Tag("alt", labels.getMessage("cancelAlt"));
	    xml.append(alt4.toString());
	    Tag image4 = new Tag("image", "buttoncancel");
	    xml.append(image4.toString());
	    xml.append(buttonCancel.close());
	
	    String serviceLabel = labels.getMessage(SERVICE_NAME_KEY);
	    Tag colHeader1 = new Tag("colHeader", serviceLabel);
	    xml.append(colHeader1.toString());
	    String loginLabel = labels.getMessage(USER_ID_KEY);
	    Tag colHeader2 = new Tag("colHeader", loginLabel);
	    xml.append(colHeader2.toString());
		
		xml.append(listHeader.close());
		
		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());
		
		// The message is shown only when it is longer than one character, so an empty or
		// single-character message is ignored.
		if (isValid(errorMessage) && errorMessage.length() > 1) {
			Tag msgTag = new Tag("message", errorMessage);
			xml.append(msgTag.toString());
		}
	
		Collection selectedAccountDNs = (Vector) thisSession.getAttribute(SELECTED_ACCOUNTS);
	
		// Only restore checks compliance here. It can shrink the session selection before the rows
		// are listed.
		if (selectedAction.equals("restore")) {
			String message = checkAccountsAreCompliant(req, selectedAccountDNs);
			if (message != null) {
				Tag msgTag = new Tag("message", message);
				xml.append(msgTag.toString());
				if (selectedAccountDNs.isEmpty()) {
					Input goToPrev = new Input("hidden", "gotoprev", "Y");
					xml.append(goToPrev);
				}
			}
		}
		
		Collection accountInfos = getAccountInfos(userAuthInfo, selectedAccountDNs, req);
		Iterator ite = accountInfos.iterator();
		while (ite.hasNext()) {
			Account account = (Account) ite.next();
			
			Tag row = new Tag("row");
			xml.append(row.open());
	
			// getServiceName already escapes the name, so it is not escaped again here. The user
			// ID is escaped.
			Tag cell1 = new Tag("data", getServiceName(req, account));
			xml.append(cell1.toString());
			Tag cell2 = new Tag("data", TextUtility.escapeSpecialCharacters(account.getUserId()));
			xml.append(cell2.toString());
						
			xml.append(row.close());
		}
	
		xml.append(listBody.close());
		xml.append(list.close());
		
		xml.append(form.close());
	
		xml.append(body.close());
		xml.append(page.close());
	
		return xml.toString();
	
	}

	/**
	 * Builds the rule-link script call. For example,
	 * ("viewPasswordRules","account_suspend_schedule0","2") gives
	 * Javascript:submitLinks('viewPasswordRules','account_suspend_schedule0','2');.
	 */
	protected String constructLink(String action, String target, String index) {
		String comma = "','";
		StringBuffer sb = new StringBuffer(SUBMIT_LINK);
		sb.append("'").append(action).append(comma);
		sb.append(target).append(comma).append(index).append("');");
		return sb.toString();
	}

	/**
	 * Resolves the service's display name and escapes it. A failed lookup is traced and gives an
	 * empty string, so the row still renders.
	 */
	private String getServiceName(HttpServletRequest req, Account account) {
		String methodName = "getServiceName";
		String serviceName = "";
		try {
			serviceName = TextUtility.escapeSpecialCharacters(NameUtility.getName(req, account.getServiceDN().getAsString(), "Service"));
		} catch (NameUtilityException e) {
			traceException(methodName, e, null);
		}
		return serviceName;
	}

	/**
	 * Collects every checked accountCB value across the multi-page selection, converts each to a
	 * DN, and asks the account manager which ones the action allows. For example, checked {a,b,c}
	 * with {a,c} allowed stores [a,c] in the session and returns [b]. It returns null when nothing
	 * is denied.
	 */
	private Collection collectAccessDeniedAccounts(HttpServletRequest req, HttpSession thisSession, String action) 
		throws RemoteException, EnRoleManagerException, ApplicationException {
		String methodName = "collectAccessDeniedAccounts";
		Object[] checkedDNs = MultiSelectUtility.getTotalSelection(req, "accountCB");
		
		// The DN array keeps the order of the checked values, and the denied list is built in that
		// same order.
		Object[] checkedDNArray = new Object[checkedDNs.length];
		
	    for (int i = 0; i < checkedDNs.length; i++) {
	    	checkedDNArray[i] = stringToDN ((String)checkedDNs[i]);
	    }
		
		Collection accessAllowedAccountDNs = new Vector();
		Collection accessDeniedAccountDNs = new Vector();
				
		AccountManager accountManager = null;
		try {
			UserAuthInfo userAuthInfo = getUserAuthInfo(req);
			accountManager = getAccountManager();

            Subject subject = (Subject) req.getSession(false).getAttribute("subject");

			accessAllowedAccountDNs = accountManager.checkAccountAccess(getSignedToken(subject), checkedDNArray, action);
			
			for (int i = 0; i < checkedDNArray.length; i++) {
				DistinguishedName dn = (DistinguishedName) checkedDNArray[i];
				
				if (!accessAllowedAccountDNs.contains(dn)) {
					accessDeniedAccountDNs.add(dn);
				}
			}
		} catch (EnRoleManagerException e) {
			// Clears any earlier selection before rethrowing, so a later page cannot act on stale
			// DNs.
			resetAttribute(thisSession, SELECTED_ACCOUNTS);
			throw e;
		} finally {
			if (accountManager != null) {
				try {
					accountManager.remove();
				} catch (Throwable t) {}
			}
		}
		
		thisSession.setAttribute(SELECTED_ACCOUNTS, accessAllowedAccountDNs);

		return (accessDeniedAccountDNs.size() == 0) ? null : accessDeniedAccountDNs;
	}

	/**
	 * Fetches the Account objects the user is authorized to see for the given DNs and caches them
	 * in the session. A null reply shows the noAccountsForPerson message and returns null.
	 * Failures become ServletException.
	 */
	private Collection getAccountInfos(UserAuthInfo userAuthInfo,
			Collection accountDNs, HttpServletRequest req)
			throws ServletException {
		String methodName = "getAccountInfos";
		AccountManager accountManager = null;

		try {
			String userDN = getUserDN(req);
			accountManager = getAccountManager();

			DistinguishedName personDN = new DistinguishedName(userDN);

            Subject subject = (Subject) req.getSession(false).getAttribute("subject");

			Collection selectedAccountDNsInfos = accountManager.getAuthorizedAccountDirectoryObjects(getSignedToken(subject), accountDNs);

            if (selectedAccountDNsInfos != null) {
                req.getSession(false).setAttribute(SELECTED_ACCOUNTDNSDISPLAY_INFOS,
                        selectedAccountDNsInfos);
                return selectedAccountDNsInfos;
            } else {
                displayErrorMessage(req, "noAccountsForPerson");
                return null;
            }		
		} catch (ApplicationException e) {
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, e.getMessageId());
			throw new ServletException(e.getMessage());
		} catch (RemoteException e) {
			traceException(methodName, e, null);
			throw new ServletException(e.getMessage());
		} finally {
			try {
				accountManager.remove();
			} catch (Throwable t) {}		
		}
	}			

	/**
	 * Includes the account list page with the message as its errMessage query value. Because
	 * include is used, this servlet's response stays open while that page renders.
	 */
	private void forwardToAccountList(HttpServletRequest req, HttpServletResponse res, String errorMessage) throws ServletException, IOException {
		String forwardURL = "/account_list?errMessage=" + errorMessage;
		getServletContext().getRequestDispatcher(forwardURL).include(req, res);
		return;
	}
	
	/**
	 * True only for a non-null, non-empty string.
	 */
	private boolean isValid(String checkString) {
		if (checkString != null && !checkString.equals("")) {
			return true;
		}
		return false;
	}
	
	private boolean fromMyOrganization(HttpServletRequest req) {
		String uiContext = UIContext.getUIContext(req);
		if (isValid(uiContext) && uiContext.equals("myOrganization"))
			return true;
		return false;
	}
	
	/**
	 * Removes non-compliant accounts from selectedDNs in place, saves the result back to the
	 * session, and returns a message naming the removed accounts, or null when all are compliant
	 * or the input is null. Any failure clears the session selection and returns
	 * UNABLE_TO_CHECK_COMPLIANCE wrapping the underlying message.
	 */
	private String checkAccountsAreCompliant(HttpServletRequest req, 
			Collection selectedDNs) {
		String methodName = "checkAccountsAreCompliant";
		
		if (selectedDNs == null) {
			return null;
		}
		StringBuffer disallowedNames = null;
		Locale locale = LocaleUtil.getLocale(req);
		I18NMessage errorMessages = new I18NMessage(locale, "tmsMessages");
		AccountManager accountManager = null;
		HttpSession session = req.getSession(false);
		String message = null;
		try {
			accountManager = getAccountManager();
			
			UserAuthHelper.getUserAuthInfo(req);

            Subject subject = (Subject) session.getAttribute("subject");

			Collection nonCompliantDNs = accountManager.checkAccountsAreCompliant(getSignedToken(subject), selectedDNs);
			
			Iterator it = nonCompliantDNs.iterator();
			while (it.hasNext()) {
				DistinguishedName dn = (DistinguishedName) it.next();
				// Because the caller's collection is changed in place, the caller's own reference
				// also loses these DNs.
				selectedDNs.remove(dn);
				String name = NameUtility.getName(req, dn.getAsString(), "Account");
				if (disallowedNames == null)
					disallowedNames = new StringBuffer(name);
				else
					disallowedNames.append(", " + name);
			}
			session.setAttribute(SELECTED_ACCOUNTS, selectedDNs);
		} catch (Exception e) {
			traceException(methodName, e, null);
			StandardExceptionParameters.logException(this, methodName, e);
			resetAttribute(session, SELECTED_ACCOUNTS);
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			Object[] tokens = { errorMessages.getMessage(sep.getMessageId(), sep.getTokens())};
			return errorMessages.getMessage(UNABLE_TO_CHECK_COMPLIANCE, tokens);
		} finally {
			try {
				accountManager.remove();
			} catch (Throwable t) {}				
		}	
		
		if (disallowedNames == null) {
			return null;	
		}
		
		// Names are joined with ", " after an indented new line. For example, non-compliant x and
		// y give the token "\n    x, y".
		Object[] tokens = { "\n    " + disallowedNames.toString() };
		
		return errorMessages.getMessage(SOME_ACCOUNTS_NOT_COMPLIANT, tokens);
	}

	/**
	 * Shows password rules for one row (from the index parameter) or for every checked row. Each
	 * chosen index is marked in accountSel and its DN is taken from accountDNList. The rules
	 * object is passed as a request attribute to the view_password_rules page.
	 */
	private void showPasswordRules(HttpServletRequest req, HttpServletResponse res, List accountDNList, Vector accountSel)
		throws ServletException, IOException {
		String methodName = "showPasswordRules";
		HttpSession thisSession = req.getSession(false);

		String index = req.getParameter(INDEX);
			
		String[] formchkboxs = null;
		if (index != null && !index.equals("")) {
			formchkboxs = new String[] { index };
		} else {
			formchkboxs = req.getParameterValues(ACCOUNT_CHK_BOX);
			if (formchkboxs == null || (formchkboxs != null  && formchkboxs.length < 2)) {
				String messageId = MORE_THAN_ONE_ACCOUNT;
			}
		}
		int numChkBoxes = formchkboxs.length;

		Collection accountDNs = new Vector();
		for (int i = 0; i < numChkBoxes; i++) {
			int intIndex = (new Integer(formchkboxs[i])).intValue();
			// setElementAt needs accountSel to be at least as long as the index.
			// storeSessionValues grows the vector to the list size before this method runs.
			accountSel.setElementAt(CONSTANT_ONE, intIndex);
			DistinguishedName accountDN = (DistinguishedName) accountDNList.get(intIndex);
			accountDNs.add(accountDN);
		}

		PasswordRulesInfo prInfo = null;
		
		try {
            Subject subject = (Subject) thisSession.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

			// A single account gets the rules of its own service. Several accounts get combined
			// rules. When suppress is on, those combined rules are limited to the accounts that
			// require a password on restore.
			if (accountDNs.size() == 1) {
				DistinguishedName acctDN = (DistinguishedName) accountDNs.iterator().next();
				PlatformContext platform = ITIMPlatformContext.getInstance();
				AccountMO acctMO = new AccountMO(platform, subject, acctDN);
				ServiceMO srvMO = acctMO.getService();
				DistinguishedName serviceDN = srvMO.getDistinguishedName();
				prInfo = getPasswordManager().getPasswordRulesInfo(signedToken, serviceDN);
			} else {
				Collection accountDNsForCombinedPwdRule = new Vector(0);
				if (isPwdSuppressFlagTrue()) {
					accountDNsForCombinedPwdRule = getPwdRequiredAccountDNs(thisSession,
							accountDNs);
				} else {
					accountDNsForCombinedPwdRule = accountDNs;
				}
				prInfo = getPasswordManager().getCombinedPasswordRules(signedToken, accountDNsForCombinedPwdRule,
								false);
			}
			bindObjectToHttpSession(ACCOUNT_SEL, accountSel, req);
			req.setAttribute(PWD_RULES_INFO, prInfo);
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/" + VIEW_PASSWORD_RULES);
			dispatcher.include(req, res);
		} catch (PasswordRuleException e) {
			traceException(methodName, e, null);
			String content = scheduleScreenWithPassword(req, res, "restore", e.getMessage());
			toHtml(content, req, res);
		} catch (ApplicationException e) {
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, e.getMessageId());
			displayErrorMessage(req, e.getMessage());
		}
	}

	/**
	 * Saves the typed password, the confirmation and the generate flag. It resets one "0" flag per
	 * DN, growing the vector when needed, and then sets "1" for each submitted index below the
	 * list size. For example, size 3 with indexes "0" and "2" gives ["1","0","1"].
	 */
	private void storeSessionValues(HttpServletRequest req,
			HttpServletResponse res, List accountDNList, Vector accountSel) {
		String newPassword = req.getParameter(NEW_PASSWORD);
		if (newPassword != null) {
			bindObjectToHttpSession(NEW_PASSWORD, newPassword, req);
		}

		String newVerifyPassword = req.getParameter(NEW_VERIFY_PWD);
		if (newVerifyPassword != null) {
			bindObjectToHttpSession(NEW_VERIFY_PWD, newVerifyPassword, req);
		}

		String[] genchkbox = req.getParameterValues(GENERATE_CHK_BOX);
		if (genchkbox != null) {
			bindObjectToHttpSession(GEN_CHK_BOX, CONSTANT_ONE, req);
		} else {
			// An unchecked generate box is saved as an empty string, so an earlier "1" does not
			// remain.
			bindObjectToHttpSession(GEN_CHK_BOX, "", req);
		}

		String[] chkboxs = req.getParameterValues(ACCOUNT_CHK_BOX);
		int accountDNSize = accountDNList.size();
		if (accountDNSize > accountSel.size())
			accountSel.setSize(accountDNSize);

		for (int i = 0; i < accountDNSize; i++) {
			accountSel.setElementAt("0", i);
		}

		if (chkboxs != null) {
			int intIndex = 0;
			int numChkBoxes = chkboxs.length;
			for (int j = 0; j < numChkBoxes; j++) {
				intIndex = (new Integer(chkboxs[j])).intValue();

				if (intIndex < accountDNList.size())
					accountSel.setElementAt("1", intIndex);
			}
			// The flags are bound to the session only when row checkboxes were submitted.
			// Otherwise the reset vector is updated in memory only.
			bindObjectToHttpSession(ACCOUNT_SEL, accountSel, req);
		}

		// The effective date is read from the request fields prefixed with "effective" and saved
		// on every call.
		DateCollector dateCollector = new DateCollector(req, EFFECTIVE);
		Date localDate = dateCollector.effectiveDate();
		bindObjectToHttpSession(EFFECTIVE_DATE, localDate, req);
	}
	
	/**
	 * Creates a PasswordManager bean. A lookup or create failure is traced and gives null. A
	 * RemoteException from create reaches the caller.
	 */
	private PasswordManager getPasswordManager()
			throws ApplicationException, RemoteException {
		String methodName = "getPasswordManager";
		PasswordManager pManager = null;
		try {
			PasswordManagerHome pmHome = (PasswordManagerHome) EJBFactory.getHome("enroleejb.PasswordManagerHome", PasswordManagerHome.class);
			pManager = pmHome.create();
		} catch (NamingException e) {
			traceException(methodName, e, null);
		} catch (CreateException e) {
			traceException(methodName, e, null);
		}
		return pManager;
	}
	
	private void verbose(Object msg) {
		System.out.println("\n\n" + msg + "\n\n");
	}
	
	/**
	 * Sets the attribute only when both the name and the value are non-null. A null value leaves
	 * any existing attribute unchanged.
	 */
	public void bindObjectToHttpSession(String name, Object obj,
			HttpServletRequest req) {
		if (name != null && obj != null) {
			HttpSession session = req.getSession(false);
			if (obj == null) {
				session.removeAttribute(name);
			} else {
				session.setAttribute(name, obj);
			}
		}
	}
	
	/**
	 * Removes the attribute only when it is present.
	 */
	private void resetAttribute(HttpSession session, String key) {
		Object val = session.getAttribute(key);
		if (val != null)
			session.removeAttribute(key);
	}

	private DistinguishedName stringToDN(String dnStr) {
		return new DistinguishedName(dnStr);
	}

	/**
	 * Builds the signed token that every EJB call here passes to identify the signed-in user.
	 */
	private AuthenticationObject getSignedToken(Subject subject)
			throws ApplicationException {
		return AuthenticationObjectExtractor.getAuthenticationObject(subject);
	}
	
	/**
	 * Returns the tenant directory system's password-edit flag. The tenant comes from the user's
	 * auth info and the token from the session subject. Token and lookup failures are logged, not
	 * rethrown.
	 */
	private boolean isPwdEditAllowed(HttpServletRequest req) {
		String methodName = "isPwdEditAllowed";

		HttpSession thisSession = req.getSession(false);

        Subject subject = (Subject) thisSession.getAttribute("subject");
		AuthenticationObject signedToken = null;
		try {
			signedToken = getSignedToken(subject);
		} catch (ApplicationException e1) {
			SystemLog.getInstance().logError(this, methodName, e1.getMessageId(), e1.getTokens());		
		}
				
		String tenantDN = getUserAuthInfo(req).getTenantDN();
		DirectorySystem dirSystem = null;
		TenantPropertiesManager tenantPropsManager = null;
		try {
			TenantPropertiesManagerHome tenantPropsManagerHome = (TenantPropertiesManagerHome) EJBFactory
					.getHome("enroleejb.TenantPropertiesManagerHome", TenantPropertiesManagerHome.class);
			tenantPropsManager = tenantPropsManagerHome.create();
			dirSystem = tenantPropsManager.getDirectorySystem(signedToken,
					tenantDN);
		} catch (Exception e) {
			StandardExceptionParameters stdExParams = new StandardExceptionParameters(e);	
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, stdExParams.getMessageId(), stdExParams.getTokens());
		} finally {
			try {
				tenantPropsManager.remove();
			} catch (Throwable t) {
			}
		}

		return dirSystem.isPwdEditAllowed();
	}

	/**
	 * Asks the password manager whether the accountDNList in the session belongs to the selected
	 * person, using the response status as the answer. A missing list is sent as empty, and any
	 * failure is logged and gives false.
	 */
	private boolean isThisForSelf(HttpServletRequest req) {
		HttpSession session = req.getSession(false);
		String methodName = "isThisForSelf";
		boolean isSelf = false;
		Vector accountDNList = (Vector) session.getAttribute(ACCOUNT_DN_LIST);
		if (accountDNList == null)
			accountDNList = new Vector();

		DistinguishedName person_DN = new DistinguishedName(getPersonDN(req));
		PasswordManager passwordMgr = null;
		try {

            Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			passwordMgr = getPasswordManager();
			Response resp = passwordMgr.getAccountListData(signedToken, person_DN, accountDNList);
			isSelf = resp.getStatus();
		} catch (Exception e) {
			StandardExceptionParameters stdExParams = new StandardExceptionParameters(e);
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, stdExParams.getMessageId(), stdExParams.getTokens());			
		} finally {
			if (passwordMgr != null) {
				try {
					passwordMgr.remove();
				} catch (Throwable t) {}
			}
		}

		return isSelf;
	}
}
