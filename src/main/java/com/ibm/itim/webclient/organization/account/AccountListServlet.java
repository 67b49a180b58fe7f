/*
 * Renders the account list page as XML for a person, a service or an account search, then hands it
 * to toHtml for output. service resets the account-form session attributes and calls
 * createAccountListScreen to build the page. That method gets the rows from
 * getAccountValueObjects, which picks the owner, service or search path from the UI context and
 * search category. Those paths keep the shared SearchMO and SearchResultsMO in the session, so
 * later page and sort requests read from the stored results instead of running the query again.
 * Service and owner names come from bulk lookups before rows are drawn, and compliance icons are
 * written per row.
 */
package com.ibm.itim.webclient.organization.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.account.AccountManager;
import com.ibm.itim.apps.ejb.account.AccountManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.PersonManager;
import com.ibm.itim.apps.ejb.organization.PersonManagerHome;
import com.ibm.itim.apps.ejb.organization.account.AccountDisplayWrapper;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManager;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome;
import com.ibm.itim.apps.ejb.search.SearchAuthority;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.RefreshButton;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.webclient.util.UnicodeUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet responsible for rendering a list of Accounts
 * 
 */
public class AccountListServlet extends ListRenderingServlet {

	/**
	 * Page name of this servlet; rows pass it as the abort URL of the modify form, and it is the
	 * destination of the refresh button and the page links.
	 */
	public static final String             URL                    = "account_list";
	public static final String             SHOW_PWD_PAGE          = "showPasswordPage";
	public static final String             FIRST_TIME             = "firstTime";
	public static final String             ACCOUNT_CB             = "accountCB";

	// Servlet Keys
	static final String            ACCOUNT_LIST_KEY       = "accountListPath";

	private static final String            SERVICE_NAME_KEY       = "serviceName";

	private static final String            SERVICE_OWNER_KEY      = "accountOwner";

	private static final String            USER_ID_KEY            = "userID";

	private static final String            CUE                    = "accountListCue";

	// button
	private static final String            PROVISION_ALT          = "provisionAlt";

	private static final String            PROVISION_IMAGE        = "buttonnew";

	public static final String             PROVISION_URL          = "account_provision";

	private static final String            SUSPEND_ALT            = "suspendAlt";

	private static final String            SUSPEND_IMAGE          = "buttonsuspend";

	private static final String            RESTORE_ALT            = "restoreAlt";

	private static final String            RESTORE_IMAGE          = "buttonrestore";

	private static final String            DEPROVISION_ALT        = "deprovisionAlt";

	private static final String            DEPROVISION_IMAGE      = "buttondeprovision";

	private static final String            CHANGE_PWD_ALT         = "changePwdAlt";

	private static final String            CHANGE_PASSWORD_ACTION = "CHANGE_PASSWORD_ACTION";

	private static final String            ACCOUNTMANAGER_CHGPSWD = "change_password";

	private static final String            CHANGE_PWD_IMAGE       = "buttonchangepassword";

	// check box
	public static final String             CHECKBOX_MESSAGE       = "checkboxMessage";

	private static final String            ACCOUNT_CHECK          = "accountCheck";

	private static final String            ACCOUNT_CHECKBOX       = "accountCB";

	private static final String            SELECT_ALL             = "selectAll";

	private static final String            ACCOUNTMANAGER_SUSPEND = "account_suspend_schedule";

	private static final String            ACCOUNTMANAGER_RESTORE = "account_suspend_schedule";

	private static final String            ACCOUNTMANAGER_DEPROV  = "account_suspend_schedule";

	public static final String             ACCOUNT_PROVISION_ACTION = "ACCOUNT_PROVISION_ACTION";

	public static final String             ACCOUNT_MODIFY_ACTION  = "ACCOUNT_MODIFY_ACTION";

	public static final String             ACCOUNT_SUSPEND_ACTION = "ACCOUNT_SUSPEND_ACTION";

	public static final String             ACCOUNT_RESTORE_ACTION = "ACCOUNT_RESTORE_ACTION";

	public static final String             ACCOUNT_DEPROVISION_ACTION = "ACCOUNT_DEPROVISION_ACTION";

	public static final String             ACCOUNTS               = "accountsFromList";

	private static final String            ACCOUNTMANAGER_MODIFY  = "formviewer";

	private static final String            PATH_FINAL_MODIFY      = "accountListPathFinalModify";

	public static final String             OPERATION              = "operation";

	public static final String             NO_ACCOUNTS_FOR_PERSON = "noAccountsForPerson";

	public static final String             ACCOUNT_PERSON_NAME    = "accountPersonName";
	
	public static final String 			   USERAUTHINFO			  = "userAuthInfo4PR";
	
	/**
	 * Start of the client call used by the suspend, restore, deprovision, change-password and
	 * orphan buttons. For example, suspend builds
	 * javascript:submitAccountAction(document.forms['body'],'account_suspend_schedule','ACCOUNT_SUSPEND_ACTION','');
	 * from this prefix, the servlet name, the action name and JS_POSTFIX.
	 */
	public static final String             JS_PREFIX = 
		"javascript:submitAccountAction(document.forms['body'],";

	/**
	 * Already carries the opening quote and the trailing comma-quote, so the restore URL appends
	 * the action name directly after it instead of adding its own separators.
	 */
	private static final String            JS_MID = 
		"'account_suspend_schedule','";	
	
	/**
	 * Used in place of JS_MID only when the restore button is built with its change-password flag
	 * set.
	 */
	private static final String            JS_CH_PASSWD = 
		"'change_password','";	
	
	/**
	 * Closes the action-name argument, adds one more empty string argument and ends the call.
	 */
	public static final String             JS_POSTFIX =
		"','');" ;
	
	private static final String            JS_PREFIX1 =
		"javascript:submitAction(document.forms['body'],'" ;
	
	private static final String            JS_POSTFIX1 =
		"');" ;
	
	private static final String            NO_ACCOUNT_SELECTED    = "noAccountsSelected";
	
	/**
	 * Opens the call written into each user ID link; the row loop appends eight quoted arguments
	 * and the closing parenthesis.
	 */
	private static final String			   JS_PREFIX_MODIFY       = "javascript:submitModifyAccount(";

	/**
	 * Message key looked up in the tmsMessages bundle and also written to the system log when
	 * access to the accounts is refused.
	 */
	private static final String ACCESS_NA_ACCTS = "com.ibm.itim.webclient.organization.account.AccountListServlet.ACCESS_NA_ACCTS";
	/**
	 * Marker that getAccountValueObjects may return as the first element instead of an Account;
	 * createAccountListScreen tests for it.
	 */
	private static final String ACCOUNTS_NOT_ALLOWED = "ACCOUNTS_NOT_ALLOWED";
	/**
	 * Text put in the service column when the name lookup gives null or only blanks.
	 */
	private static final String UNNAMED_SERVICE = "unnamed_service";                              	
	private static final String NO_SERVICE_OWNER = "noServiceOwner";                              

	/**
	 * onClick handler put on every row checkbox; its arguments match the SELECT_ALL header name
	 * and the ACCOUNT_CHECKBOX row name.
	 */
	private static final String JS_SEL_ALL =
		"Javascript:toggleSelectAll(document.forms['body'],'selectAll','accountCB')";

	// column keys
	private static final String USERID_COL             = "userid";

	private static final String SERVICENAME_COL        = "servicename";

	private static final String STATUS_COL             = "status";
	
	private static final String SERVICEOWNER_COL       = "owner";

	// manual orphan button label
	private static final String MANUAL_ORPHAN_ALT   = "manualOrphanAlt";

	// manual orphan button image
	private static final String BUTTON_ORPHAN = "buttonorphan";

	/*
	 * Message keys for compliance icons 
	 */
	private static final String ALT_UNCHECKED_ACCT = "uncheckedAccountAlt";	
	/**
	 * Alt text keys for the four compliance icons that setComplianceIcon picks; the unchecked key
	 * also covers unknown values.
	 */
	private static final String ALT_COMPLIANT_ACCT = "compliantAccountAlt";	
	private static final String ALT_DISALLOWED_ACCT = "disallowedAccountAlt";	
	private static final String ALT_INCOMPLIANT_ACCT = "incompliantAccountAlt";
	/**
	 * Text shown in a JavaScript alert when a disallowed-account icon is clicked.
	 */
	private static final String MSG_DISALLOWED_ACCT = "disallowedAccountMsg";
	
	/**
	 * Handles requests for this servlet.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
		// Saves the current page's checkbox choices, resets the account-form session attributes,
		// builds the page XML and renders it. It calls getSession(false), so a session must
		// already exist; with none, the first setAttribute fails.
		final String methodName = "service";

		// The auth info is stored in the session under USERAUTHINFO so that pages reached from
		// this list can read it.
		UserAuthInfo userAuthInfo = getUserAuthInfo(req) ; 
		HttpSession thisSession = req.getSession(false);
		UIContext.getUIContext( req );		
		
		// add the current page selection to the user's session
		MultiSelectUtility.addCurrentPageSelection(req, "accountCB");
		
		// These markers are reset on every listing, so each later account action starts with an
		// empty selected action and a modify flag of false.
		thisSession.setAttribute(USERAUTHINFO, userAuthInfo);
		
		// set session attributes that are used by the account form 
		
		thisSession.setAttribute("selectedAction", "");
		thisSession.setAttribute("submitScheduleAction","");	
		thisSession.setAttribute("isModifyAction", "false");
		thisSession.setAttribute("isPwdNeededOnRestore", "");		
	
		// set session attribute profileName
		String serviceType = (String)thisSession.getAttribute("service_type");
		// profileName is updated only when a service type is in the session; if not, the earlier
		// profileName value stays.
		if (serviceType != null)
			thisSession.setAttribute("profileName",serviceType);		
		
		// set session attribute modify 

		thisSession.setAttribute("modify", "");
		
		// Drops compliance and form values left by an earlier account form before the new page is
		// built.
		removeAttributes( thisSession );
		String content = createAccountListScreen(req, res);
		
		//need it for sorting destination
		thisSession.setAttribute("sortDestination", "account_list");
		// Set after the page is built and before output, so later sorting and adoption requests
		// come back to this servlet.
		thisSession.setAttribute("adoption_call_path", "account_list");
		
		toHtml(content, req, res);		

	}

	private void removeAttributes( HttpSession session ) {
		session.removeAttribute( "account_compliance" );
		session.removeAttribute( "form_attrValues" );
		session.removeAttribute( "form_values" );
	}

	/**
	 * Builds the full page XML: header path, cue, buttons, column headers, one row per account,
	 * hidden fields and page links. Which columns and buttons appear depends on flags taken from
	 * the UI context and the search category.
	 */
	private String createAccountListScreen(HttpServletRequest req,
		HttpServletResponse res) throws ServletException {

		final String  methodName = "createAccountListScreen";
		// The error key can come as a request parameter or, if that is missing or empty, as a
		// request attribute set by a forwarding servlet.
		String errorMsgKey = req.getParameter("errMessage");
		if (errorMsgKey == null || errorMsgKey.equals(""))
		{
			errorMsgKey = (String) req.getAttribute("errMessage");
		}	

		Locale locale = getLocale(req);
		UserAuthInfo uai = getUserAuthInfo(req);
		String tenantDN = uai.getTenantDN();		

		String personDN = NavigationHelper.getSelectedPerson(req); 

		Collection accountsCol = null;

		// A failed lookup is only traced; the page still renders, with an empty list because of
		// the null check below.
		try {
			accountsCol = getAccountValueObjects(req, personDN);
		} catch (AppProcessingException ape) {
			traceException(methodName, ape, null);
		}
		
		if (accountsCol == null) {
			accountsCol = new Vector();
		}

		// access to the accounts was denied
		if ((accountsCol != null) && (accountsCol.size() > 0)) {
			// Checks only the first element for the refusal marker; the rows are later cast to
			// Account, so the collection is replaced with an empty one to avoid a cast failure.
			// errorMsgKey then holds the localized text, not a key.
			Iterator ite = accountsCol.iterator();

			Object firstElement = ite.next();

			if (firstElement instanceof java.lang.String) {
				if (firstElement.equals(ACCOUNTS_NOT_ALLOWED)) {
					errorMsgKey = I18NMessage.getMessage(locale, "tmsMessages",
							ACCESS_NA_ACCTS, null);
					SystemLog.getInstance().logError(this, methodName, ACCESS_NA_ACCTS);	
					accountsCol = new Vector();
				}
			}
		}

		// get the message resources for labels and messages
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");

		HttpSession thisSession = req.getSession(false);

		
		boolean fromSearch = false;
		boolean fromMyOrganization = false;
		boolean fromMyEnrole = false;
		boolean fromSearchPerson  = false;
		boolean fromService = false;
		
		// At most one of fromMyEnrole, fromMyOrganization, fromSearch and fromService is set here,
		// each with its help topic; any other context leaves all four false and the help topic
		// empty.
		String uiContext = UIContext.getUIContext( req );
		String helpTopic = "";
		
		// if the context of the authenticated user is the Authorized User start page		
		if ( isValid ( uiContext) && uiContext.equals( "myEnrole" ) ) {
			fromMyEnrole = true;
			helpTopic = "MYENROLE_ACCOUNT_LIST";
		}
		else { 
			// if the context of the authenticated user is My Organization
			if ( isValid ( uiContext) && uiContext.equals( "myOrganization" ) ) {
				fromMyOrganization = true;	
		    	helpTopic = "ORG_PEOPLE_MODIFY_OPTIONS_ACCOUNT_SERVICES";				
			}
			else
			if ( isValid ( uiContext) && uiContext.equals( "search" ) ) { 
			        fromSearch = true;
			    	helpTopic = "ORG_PEOPLE_MODIFY_OPTIONS_ACCOUNT_SERVICES";
		        }
			else
			if ( isValid ( uiContext) && uiContext.equals( "provisioning" ) ) {
					fromService = true;
					helpTopic = "PROVISIONING_SERVICES_MODIFY_SUBMENU_ACCOUNTS";				
				}
		}
		// to make sure to override the choice made above
		String searchCategory = SearchUtility.getSearchCategory( req );
		// A search whose category is Person or BPPerson is treated as a person drill-down. For
		// example, context search with category Person leaves fromSearch false and
		// fromSearchPerson true, so the provision button shows, the adopt button is hidden,
		// dataCols is 4 and cancel returns to the person submenu.
		if ( isValid ( uiContext) && uiContext.equals( "search" ) 
				&&	(searchCategory.equals( "Person" ) || searchCategory.equals( "BPPerson" )) ) 
			{
		    	fromSearchPerson = true;
		    	fromSearch = false;
	     	}
		
		// create the html page
		// <page name="account_list">
		StringBuffer xml = new StringBuffer("");
		Tag page = new Tag("page");
		page.addAttribute("name", "account_list");
		xml.append(page.open());
		
		// <head>
		Tag head = new Tag("head");
		xml.append(head.open());
		
		// Defaults to the context path base; My Organization adds the person's name, and
		// provisioning adds the selected business unit name or, failing that, the organization
		// name.
		String pathText = UIContext.getPathBase( req );
				
		if (fromMyOrganization)	{
			String personName = NameUtility.getName(req, personDN, "Person");
			// The person name is stored in the session for pages opened from this list.
			thisSession.setAttribute(ACCOUNT_PERSON_NAME, personName);
			pathText = Path.getPath(labels, UIContext.getPathBase( req ), personName);
		}
		else
		if (fromService)	{
			String containerName = null;
			String buDN = NavigationHelper.getSelectedBusinessUnit(req);
			String orgDN = NavigationHelper.getSelectedOrganization(req);
			// A selected business unit takes precedence over the organization; with neither
			// selected, containerName stays null and the base path is kept.
			if (buDN != null)
				containerName = NavigationHelper.getSelectedBusinessUnitName(req);
			else
				containerName = (orgDN==null ? null : NavigationHelper.getSelectedOrganizationName(req));				
			if (containerName != null)
				pathText = Path.getPath(labels, UIContext.getPathBase( req ), containerName);
		}
		
		// <pathInfo ...>
		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfo.open());

		// <path>...</path>
		Tag path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
		xml.append(path.toString());

		// <finalPath>
		String accountListLabel = labels.getMessage(ACCOUNT_LIST_KEY);
		Tag pathFinal = new Tag("finalPath", accountListLabel);
		xml.append(pathFinal.toString());
		
		// </pathInfo>
		xml.append(pathInfo.close());
		
		// </head>
		xml.append(head.close());
		
		// <body>
		Tag body = new Tag("body");
		xml.append(body.open());
		
		// <cue>...</cue>
		String cueMessage = messages.getMessage(CUE);
		
		// The no-accounts key replaces the cue text and is cleared, so it is not shown a second
		// time as an error message.
		if (isValid(errorMsgKey) && errorMsgKey.equals(NO_ACCOUNTS_FOR_PERSON)) {
			cueMessage = messages.getMessage(NO_ACCOUNTS_FOR_PERSON);
			errorMsgKey = "";
		}

		Tag cue = new Tag("cue", cueMessage);
		xml.append(cue.toString());

		// help icon
		xml.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(),req, helpTopic));

		// <list dataCols="..." actionCols="1">
		Tag list = new Tag("list");
		// The list declares five data columns for an account search and four in every other
		// context.
		if (fromSearch) {
			list.addAttribute("dataCols", "5");
		} else {
			list.addAttribute("dataCols", "4");
		}

		list.addAttribute("actionCols", "1");
		
		xml.append(list.open());
		
		// <listHeader>
		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		xml.append(listHeader.open());
		
		// <button url="account_provision" alt="Provision" image="buttonnew"/>
		// create provision button
		if ( ! (fromSearch || fromService) ) {
			String provisionAltText = labels.getMessage(PROVISION_ALT);
			Button provisionButton = new Button (PROVISION_URL, provisionAltText, 
					PROVISION_IMAGE,"post",ACCOUNT_PROVISION_ACTION) ;
			xml.append(provisionButton.toString());				
		}
		// The action buttons below are written only when at least one account is listed.
		if (accountsCol!=null && accountsCol.size()>0)	{
			// create suspend button, only show if accounts exist
			String SuspendURL = 
				JS_PREFIX + "'" + ACCOUNTMANAGER_SUSPEND 
				+ "','" + ACCOUNT_SUSPEND_ACTION + JS_POSTFIX;

			String suspendAltText = labels.getMessage(SUSPEND_ALT);

			Button buttonSuspend = new Button(SuspendURL, suspendAltText,
					SUSPEND_IMAGE);
			xml.append(buttonSuspend.toString());

			// The flag is fixed at false here, so js_mid stays JS_MID and restore builds
			// javascript:submitAccountAction(document.forms['body'],'account_suspend_schedule','ACCOUNT_RESTORE_ACTION','');
			boolean changePasswdOnRestore = false;
						
			String js_mid = JS_MID;

			if (changePasswdOnRestore)
				js_mid = JS_CH_PASSWD;
			
			// create restore button
			String restoreURL = new StringBuffer().append(JS_PREFIX).append(js_mid)
				.append(ACCOUNT_RESTORE_ACTION).append(JS_POSTFIX).toString();
		
			String restoreAltText = labels.getMessage(RESTORE_ALT);
			Button buttonRestore = new Button(restoreURL,restoreAltText, RESTORE_IMAGE);
			xml.append(buttonRestore.toString());

			// create deprovision button
			String deprovURL = 
				JS_PREFIX + "'" + ACCOUNTMANAGER_DEPROV + "','" 
				+ ACCOUNT_DEPROVISION_ACTION + JS_POSTFIX;
			String deProvAlt = labels.getMessage(DEPROVISION_ALT);

			Button buttonDeProv = new Button(deprovURL, deProvAlt,
					DEPROVISION_IMAGE);

			xml.append(buttonDeProv.toString());
			
			// create change password button
			// Shut off the change password when called from search or provisioning
			
			if ( !( fromSearch || fromService ) ) {	
				
				// only offered when password synchronization is disabled
				boolean isPasswordSynch = false;
				// If the tenant lookup fails, isPasswordSynch stays false, so the change-password
				// button is still shown.
				try {
					isPasswordSynch = isPasswordSynchEnabled(thisSession, tenantDN);
				}
				catch (AppProcessingException ape) {
					traceException(methodName, ape, null);  
				}
								
				if (!isPasswordSynch) {

					String chgpassURL = 
						JS_PREFIX + "'" + ACCOUNTMANAGER_CHGPSWD + "','" 
						+ CHANGE_PASSWORD_ACTION +  JS_POSTFIX;
					
					String chgPassAlt = labels.getMessage(CHANGE_PWD_ALT);
					
					Button buttonChgPass = new Button(chgpassURL, chgPassAlt,
							CHANGE_PWD_IMAGE);
		       		xml.append(buttonChgPass.toString());
				}
			}
			
			
            // create manual orphan button
		    if (!searchCategory.equals( "SystemUser" )) {	
				
				// This URL has one argument fewer than the other actions:
				// javascript:submitAccountAction(document.forms['body'],'confirm_manual_orphan','');
				String confrmOrphanURL = 
					JS_PREFIX + "'confirm_manual_orphan" + JS_POSTFIX;
			
				
				Button orphanButton = new Button( confrmOrphanURL, labels
						.getMessage( MANUAL_ORPHAN_ALT ), BUTTON_ORPHAN );
			
				xml.append( orphanButton.toString() );
            }

			String ADOPT_ALT = "adoptAlt";
			String ADOPT_URL = "javascript:submitInProvisioning(document.forms['body'],'orphan_detail_servlet', 'forward_to_search')";

			// create adopt button
			if (!searchCategory.equals( "SystemUser" )) {
				// Adopt appears only in account search (not a person search) or in service
				// provisioning, and never for the SystemUser category.
				if (	( fromSearch && !fromSearchPerson ) ||
						fromService	) {				
					Button adoptButton = new Button( 
							ADOPT_URL, labels.getMessage( ADOPT_ALT ),
					        "buttonadopt" );
					xml.append(adoptButton.toString());
			 }
			}			
		}
		
		// create refresh button
		String context = UIContext.getUIContext( req );
		
		String target_personDN = null;
		String org_dn = null;
		
		// Only the provisioning context passes a target DN from the request to the refresh button;
		// the organization DN is always null.
		if (context.equals("provisioning")) {
			
			target_personDN = req.getParameter("target_dn");
			
		}
		RefreshButton refresh = new RefreshButton
		(locale, context,
			"account_list",target_personDN,org_dn,pathText, accountListLabel, "person_submenu" );

		xml.append(refresh.toString());
		
		// create cancel button 
		if (fromMyOrganization ||
			fromSearch || 
			fromSearchPerson || fromService) {
	
			// The default cancel target is the person submenu for the selected person; search and
			// service contexts replace it below.
			String cancelDestination = new StringBuffer().append("person_submenu?target_dn=").append(personDN).toString();
			
			if (fromSearch) {
				
				// Without a profileName parameter, the profile of the first listed account is
				// used, or an empty string when the list is empty. The one-argument
				// URLEncoder.encode uses the platform default charset.
				String profileName = req.getParameter("profileName");
				if (profileName == null) {
					// get profileName from first account in accountCol
					if (accountsCol.iterator().hasNext()) {
					
						Account account = (Account) accountsCol.iterator().next();
						profileName = account.getProfileName();
					}
					else {
						//set to empty string to avoid http null string
						profileName = "";
					}
				}
				// The profile name goes into a query string, so it is URL-encoded. The separator
				// is written as &amp; because the URL is embedded in XML.
				String encodedProfileName = URLEncoder.encode(profileName);
				// For example, category Account and profile name "my profile" give
				// search?category=Account&amp;profileName=my+profile.
				cancelDestination = new StringBuffer().append("search?category=")
				.append(searchCategory).append("&amp;profileName=").append(encodedProfileName).toString();
			}
			else
			if (fromSearchPerson) {
				
				cancelDestination = 
					new StringBuffer().append("person_submenu?target_dn=").append(personDN).toString();					
			}
			else
			if (fromService) {
		
				cancelDestination = new StringBuffer().append("service_submenu").toString();				
			}

			String cancelURL = new StringBuffer()
			.append("javascript:submitScheduleForm(document.forms['body'],'").append(cancelDestination).append("');").toString();

			String cancelAltText = labels.getMessage("cancelAlt");

			Button buttonCancel = new Button(cancelURL, cancelAltText,
					"buttoncancel");
			xml.append(buttonCancel.toString());
		}
		
		// temporary collection holding the column xml
		HashMap colMap = new HashMap();
		
		// A page number below 1 means a fresh listing, so the saved multi-page selection is
		// dropped before this page's selection is read.
		int currentPage = SearchUtility.getRequestedPageNo(req);		
		
		// in case we are on the first page then reset the multiselection list
		if ( currentPage < 1 )				
			MultiSelectUtility.removeFromSession(req, "accountCB");		
				
		String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req, "accountCB",currentPage);		
		Collection currentPageSelection = new Vector();
				
		if (currentPageSelectionArray!=null)
			for (int i=0; i<currentPageSelectionArray.length; i++)
				currentPageSelection.add(currentPageSelectionArray[i]);
				
		// <colHeader input="checkbox" name="selectAll" checkbox="accountCB"/>
		Tag colHeader = new Tag("colHeader");
		colHeader.addAttribute("input", "checkbox");
		colHeader.addAttribute("name", SELECT_ALL);
		colHeader.addAttribute("checkbox", "accountCB");
		String selectLabel = labels.getMessage("select"); 
		colHeader.addAttribute("label", selectLabel);
		
		// The select-all header is checked only if every listed account DN is in this page's
		// selection. An empty list leaves it unchecked, and the loop stops at the first unselected
		// DN.
		boolean isAllChecked = false;
		Iterator ite = accountsCol.iterator();
				
		while (ite.hasNext()) {
			Account acct = (Account) ite.next();									
			// Selections are matched against the raw DN, while the checkbox value written below is
			// the escaped DN.
			String accountDNRaw = acct.getDistinguishedName().getAsString();
			
			if (!currentPageSelection.contains(accountDNRaw)) {
				isAllChecked = false;
				break;	
			}
			else
				isAllChecked = true;
		}
		
		if (isAllChecked)						
			colHeader.addAttribute("checked","true");				
				
		xml.append(colHeader.toString());	    
		
			// The compliance column header is always written, ahead of the data columns.
			Tag complianceTag = new Tag("colHeader");
			complianceTag.addAttribute("name", "eraccountcompliance");
			complianceTag.addAttribute("image", "flag");
			complianceTag.addAttribute("alt", messages.getMessage("complianceOfAccountsAlt"));
			xml.append(complianceTag.toString());

		
		// service name column
		String serviceLabel = labels.getMessage(SERVICE_NAME_KEY);
		// Header tags are kept in colMap so the same set can be written in the order each context
		// needs; only in myEnrole does the service header carry the attribute name erservice.
		colHeader = new Tag("colHeader", serviceLabel);
		if (context.equals("myEnrole")) {
			colHeader.addAttribute("name", "erservice");
		}
		colMap.put( SERVICENAME_COL ,colHeader.toString());

		// owner column
		String ownerLabel = labels.getMessage(SERVICE_OWNER_KEY);
		colHeader = new Tag("colHeader", ownerLabel);
		colMap.put( SERVICEOWNER_COL, colHeader.toString());

		// <colHeader name="eruid">User ID</colHeader>
		String userIDLabel = labels.getMessage(USER_ID_KEY);
		colHeader = new Tag("colHeader", userIDLabel);
		colHeader.addAttribute("name", "eruid");
		colMap.put( USERID_COL, colHeader.toString());		

		String statusLabel = labels.getMessage("status");
		colHeader = new Tag("colHeader", statusLabel);
		colHeader.addAttribute("name", "eraccountstatus");
		colMap.put(STATUS_COL, colHeader.toString());	
		
		// according to context we use different column names
		if (fromMyEnrole||
			fromMyOrganization) {
			xml.append(colMap.get(USERID_COL).toString()
					+ colMap.get(SERVICENAME_COL).toString()
					+ colMap.get(STATUS_COL).toString());	    			
		}
		else
		if (fromService) {
			xml.append(colMap.get(USERID_COL).toString()
					+ colMap.get(SERVICEOWNER_COL).toString()				                                             
					+ colMap.get(STATUS_COL).toString());				
		}
		else {
			xml.append(colMap.get(USERID_COL).toString()
					+ colMap.get(SERVICENAME_COL).toString()
					+ colMap.get(SERVICEOWNER_COL).toString()				                                             
					+ colMap.get(STATUS_COL).toString());
		}
		
		// </listHeader>
		xml.append(listHeader.close());
		
		// <listBody>
		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());
								
		// hidden fields preserving list of selected accounts in all pages
		MultiSelectUtility.addHidden(req,xml,"accountCB",currentPage);
		
		// <input type='hidden' name='checkboxMessage' value='...'/>
		Tag checkbBoxMsg = new Tag("input");
		checkbBoxMsg.addAttribute("type", "hidden");
		checkbBoxMsg.addAttribute("name", CHECKBOX_MESSAGE);
		// Text the client page uses when an action is submitted with no checkbox ticked.
		checkbBoxMsg.addAttribute("value", labels.getMessage(NO_ACCOUNT_SELECTED));
		xml.append(checkbBoxMsg.close());

		// <message>...</message>
		if (isValid(errorMsgKey) && errorMsgKey.length() > 1) {
			Tag msg = new Tag("message", TextUtility.escapeSpecialCharacters(errorMsgKey));
			xml.append(msg.toString());
    	    	}
				
		// <input type="hidden" name="firstTime" value="true"/>
		Input firstTime = new Input("hidden", FIRST_TIME, "true");
		xml.append(firstTime.toString());
		
		// add a hidden input field - fromAcctList
		Input fromAccountList = new Input("hidden","fromAcctList","true");
		xml.append(fromAccountList.toString());
		
						
		// Both name maps are fetched once for all rows with a single bulk call each, and then
		// looked up per row by DN string.
		Map accountNames = getAccountServiceNames(thisSession, accountsCol);
		Map ownerNames = getAccountOwnerNames(thisSession, accountsCol);
		
		ite = accountsCol.iterator();
				
		while (ite.hasNext()) {
			Account acct = (Account) ite.next();
						
			String serviceDN = "";
			String serviceName = "";
			String ownerDN = "";
			String ownerName = "";

			// Accounts with no service DN keep an empty service name; accounts with no owner DN
			// keep an empty owner name.
			try {
				serviceDN = acct.getServiceDN().getAsString();
			}
			catch (NullPointerException ne) {
				// accounts without a service are listed without a service name
			}
			
			try {
				ownerDN = acct.getOwnerDN().getAsString();
			}
			catch (NullPointerException ne) {
				// orphaned accounts have no owner
			}

			// now get the names from the mapping maps
			if ( !serviceDN.equals("") )	{
				// A lookup that finds no name, or finds only blanks, falls back to
				// UNNAMED_SERVICE.
				String name = (String)accountNames.get(serviceDN);
				serviceName = TextUtility.escapeSpecialCharacters(name);
				if ( serviceName == null || serviceName.trim().length() == 0 ) {
					serviceName = UNNAMED_SERVICE;
				}
			}				
				
			if ( !ownerDN.equals("") )	{
				String name = (String)ownerNames.get(ownerDN);
				ownerName = TextUtility.escapeSpecialCharacters(name);
				if ( ownerName == null )
					ownerName = "";				
			}			
							
			// <row>
			Tag row = new Tag("row");
			xml.append(row.open());
					
			// <input type="checkbox" name="accountCB" onClick="..." value="account DN">
			Tag input = new Tag("input");
			input.addAttribute("type", "checkbox");
			input.addAttribute("name", ACCOUNT_CHECKBOX);
			input.addAttribute("onClick", JS_SEL_ALL);					
				
			// The raw DN is matched against the saved selection; the escaped form becomes the
			// checkbox value.
			String accountDNRaw = acct.getDistinguishedName().getAsString();			
			String accountDN = TextUtility.escapeSpecialCharacters(accountDNRaw);						
				
			input.addAttribute("value", accountDN);
						
			// if row is selected then render it checked							
			if (currentPageSelection.contains(accountDNRaw))
				input.addAttribute("checked","true");									
																					
			Tag action = new Tag("action", input);
			xml.append(action.toString());
	
			// The DN passed to the compliance icon is escaped for single quotes and Unicode
			// because it ends up inside a quoted JavaScript argument.
			String temp =
				escapeSingleQuote(accountDN);
			temp = UnicodeUtil.escapeUnicode(temp);

			setComplianceIcon(req,xml,acct.getCompliance(), temp);

				// <data>service name</data>					    				
				colMap = new HashMap();
				Tag cellData = new Tag("data",serviceName);
				colMap.put( SERVICENAME_COL, cellData.toString() );			
				
				cellData = new Tag("data", ownerName);
				colMap.put( SERVICEOWNER_COL, cellData.toString());								
				// <data><a href="...">user id</a></data>
				cellData = new Tag("data");					 					
				String userID = acct.getUserId();
				Tag anchor = new Tag("a",TextUtility.escapeSpecialCharacters(userID));
				
				// retrieve localized path String for modify
				String pathFinalModify = labels.getMessage(PATH_FINAL_MODIFY);
		
				String abortURL = URL;

				String formDestination = "account_compliance?modify=modify";						
									
					String acctDNUniEscaped = escapeUnicodeInJS(accountDN);
										
					// For example, this builds
					// javascript:submitModifyAccount('account_form_manager','<dn>','modify','Account','<path>','<final
					// path>','account_list','account_compliance?modify=modify'), with the DN and
					// both path labels escaped for JavaScript.
					String url = JS_PREFIX_MODIFY + "'account_form_manager'" +	",'" + acctDNUniEscaped + "','" +
						"modify" + "'," +						
						"'" + "Account" + "','" + 							
						escapeUnicodeInJS(pathText) + 
						"','" + escapeUnicodeInJS(pathFinalModify) + 
						"','" + abortURL +
						"','" + formDestination + "')";
		
					anchor.addAttribute("href", url);
			
					cellData.setValue(anchor);
					
					colMap.put( USERID_COL, cellData.toString());

				// <data>Active</data>
				int status = acct.getStatus();

				String activeLabel = labels.getMessage("active");
				cellData = new Tag("data", activeLabel);	
				
				// A status value of 1 shows the inactive label; every other value shows active.
				if (status == 1) {
					String inactiveLabel = labels.getMessage("inactive");
					cellData.setValue(inactiveLabel);									
				}
		
				colMap.put(STATUS_COL, cellData.toString());
		
			if (fromMyEnrole ||
				fromMyOrganization ) {						
					xml.append(colMap.get(USERID_COL).toString() 
							+ colMap.get(SERVICENAME_COL).toString()						
							+ colMap.get(STATUS_COL).toString());		    										
			}
			else
			if (fromService) {

				xml.append(colMap.get(USERID_COL).toString() 
						+ colMap.get(SERVICEOWNER_COL).toString()						
						+ colMap.get(STATUS_COL).toString());					
			}
			else {
					xml.append(colMap.get(USERID_COL).toString()
					+ colMap.get(SERVICENAME_COL).toString()							
						+ colMap.get(SERVICEOWNER_COL).toString()						 
						+ colMap.get(STATUS_COL).toString());
				}
		
				// </row>
				xml.append(row.close());
				
		} // while (ite.hasNext())
		
		// </listBody>
		xml.append(listBody.close());
		
		//render the page links in case we're using search paging
		
		String pageLinkXML = "";
		// Both branches request the same page links, so links are rendered in every context from
		// the page count stored for this request.
		String category = SearchUtility.getSearchCategory(req);
		if ( (uiContext.equals("provisioning") || uiContext.equals("search")) && 
			(category.equals("Account") ||category.equals("SystemUser"))	) {

			pageLinkXML = SearchUtility.getPageLinks( req, 
				SearchUtility.getPageCount( req ),URL );						
		}
		else
			pageLinkXML = SearchUtility.getPageLinks( req, 
				SearchUtility.getPageCount( req ),URL );						
		xml.append( pageLinkXML );
		
		// </list>
		xml.append(list.close());
		
		// </body>
		xml.append(body.close());
		
		// </page>
		xml.append(page.close());
		
		return xml.toString();	
	}
	
	/**
	 * Writes one columnIcon element for the account's compliance value: image, alt text, and for
	 * violating or disallowed accounts a JavaScript URL. Values not matched by a case get the
	 * unchecked icon.
	 */
	private void setComplianceIcon( 
		HttpServletRequest req, 
		StringBuffer xml, 
		int compliance,
		String accountDN) {
		I18NMessage messages = new I18NMessage(getLocale(req), "Messages");
		String imageName = "";
		String altStr = "";		
		String iconURL = null;

		switch (compliance) {
		
			// compliant
			case Account.COMPLIANT:
				imageName = "acct_compliant";
				altStr = messages.getMessage(ALT_COMPLIANT_ACCT);				
				break;
				
			// incompliant
			case Account.CONSTRAINT_VIOLATION:
				imageName = "acct_imcompliant";
			
				// The DN, already escaped by the caller, is escaped again for quotes and Unicode
				// and then for XML special characters, because it sits in a JavaScript string
				// inside an XML url element.
				String temp =
					escapeSingleQuote(accountDN);
				temp = UnicodeUtil.escapeUnicode(temp);				
				temp = TextUtility.escapeSpecialCharacters(temp);

				iconURL = "javascript:showCompliancePopup(" + "'" + temp + "')" + ";";
				altStr = messages.getMessage(ALT_INCOMPLIANT_ACCT);				
				break;
				
			// disallowed
			case Account.UNAUTHORIZED:
				imageName = "acct_disallowed";
				// The alert text is escaped for JavaScript, since it is placed between single
				// quotes in the URL.
				String message = escapeUnicodeInJS(messages.getMessage(MSG_DISALLOWED_ACCT));
				iconURL = "javascript:alert('" + message + "');" ;
				altStr = messages.getMessage(ALT_DISALLOWED_ACCT);
				break;
				
			// unchecked
			case Account.COMPLIANCE_UNKNOWN:
				imageName = "acct_unchecked";
				altStr = messages.getMessage(ALT_UNCHECKED_ACCT);				
				break;
				
			// if for some reason we get something we don't know we set it to unchecked	
			default:
				imageName = "acct_unchecked";
				altStr = messages.getMessage(ALT_UNCHECKED_ACCT);				
				break;
		}
	
		// construct the XML to account for the icon URL
		//<columnIcon>
		//      <image>icon_compliant</image>
		//        <url>javascript:alert('msgx');</url>
		//        <alt>Modify</alt></columnIcon>
		Tag complienceIcon = new Tag("columnIcon");
		Tag img = new Tag("image", imageName);
		Tag url = new Tag("url");
		Tag alt = new Tag("alt");
		
		xml.append(complienceIcon.open());
		xml.append(img.toString());
		
		// The url element is written only for violating and disallowed accounts; compliant and
		// unchecked icons are not clickable.
		if (iconURL!=null) 
			xml.append(url.open() + iconURL + url.close());
			
		xml.append(alt.open() + altStr + alt.close());		
		xml.append(complienceIcon.close());			
	}
	
	/**
	 * Checks whether password synchronization is enabled for the tenant.
	 * @param session the user's session.
	 * @param tenantDN tenant DN.
	 * @return - true if password synch is enabled for the tenant, otherwise false.
	 * @throws AppProcessingException
	 */
	private boolean isPasswordSynchEnabled(HttpSession session, String tenantDN) 	throws  AppProcessingException {
		// Creates a tenant-properties session bean, signs the call with the subject stored in the
		// session, and asks whether password sync is on for the tenant.
		final String methodName = "isPasswordSynchEnabled";
		boolean isEnabled = false;
		TenantPropertiesManager tenantPropsManager = null;
		
		try {
			TenantPropertiesManagerHome tenantPropsManagerHome = 
				(TenantPropertiesManagerHome) EJBFactory.
					getHome("enroleejb.TenantPropertiesManagerHome",  	
							TenantPropertiesManagerHome.class);

			tenantPropsManager = tenantPropsManagerHome.create();			
			Subject subject = (Subject)session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			isEnabled = tenantPropsManager.isPasswordSynchEnabled(signedToken,tenantDN);
		}
		catch (Exception e) {												
			// Any failure, including a missing subject or a failed bean lookup, is traced and
			// rethrown with the same message as AppProcessingException.
			traceException(methodName, e, null);  
			throw new AppProcessingException(e.getMessage());
		} finally {
			// Errors from remove are swallowed, including when create failed and the reference is
			// null, so they cannot replace the result or the exception being thrown.
			try {
				tenantPropsManager.remove();
			} catch (Throwable t) {}
		}
		
		return isEnabled;
	}
	
	
	
	/**
	 * Chooses the source of the rows. Account and SystemUser searches use a selected service's
	 * accounts or the search results. Provisioning uses the session's service. Every other context
	 * lists the accounts owned by the selected person. A non-null result is stored in the session
	 * under ACCOUNTS.
	 */
	private Collection getAccountValueObjects(
	HttpServletRequest req,
	String personDN)
		throws ServletException, AppProcessingException {
		
		final String methodName = "getAccountValueObjects";
		
		HttpSession session = req.getSession(false);
		
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		Collection accountsCol;
		String uiContext = UIContext.getUIContext( req );
		String category = SearchUtility.getSearchCategory( req );
		// determine where the request for account come from
		if ( uiContext.equals("search") && 						
			(category.equals( "Account" ) || category.equals( "SystemUser" )) ) {
			
			// when redirected from the account screen drop the stored service
			// so that the search is rerun
			String redirectedFromMainSearch = 
				(String)req.getAttribute("redirectedFromAccountScreen");
			
			// A request forwarded from the account screen clears the stored service DN, so the
			// general search path is taken below.
			if ( redirectedFromMainSearch != null ) {
				session.removeAttribute("service_session_dn");
			}
			
			String serviceDN = (String)session.getAttribute("service_session_dn");
			if (serviceDN != null && !serviceDN.equals("")) {
				// get all accounts for ONLY a particular service
				accountsCol = getAccountsForService( req, serviceDN );
				
			}

			else {
				accountsCol = getAccountsFromSearch( req);
			}			
		   }		
		else 
			if (uiContext.equals( "provisioning" ) && 
					(category.equals( "Account" ) || category.equals( "SystemUser" ))	) {
				
			String serviceDN = (String)session.getAttribute("service_session_dn");
			// The service DN may be null here; getAccountProfileName then yields an empty profile
			// name.
			accountsCol = getAccountsForService( req, serviceDN );

			}			
			else { 
				// you are requesting an account from uiContext=myEnrole or myOrganization
				accountsCol = getAccountsForOwner( req, userAuthInfo, new DistinguishedName(personDN));
			}
		// Binds the accounts to the session through NameUtility before any null check.
		NameUtility.bindToSession( req, accountsCol );
								
		if (accountsCol != null) {
			req.getSession(false).setAttribute(ACCOUNTS, accountsCol);
		}
		else
		{
			traceText(methodName,
			"Could not retreive accounts for owner: " + personDN);			
		}
		return accountsCol;
	}
	
	// checks whether the results hold plain accounts instead of display wrappers
	private boolean isBeanPassivated( Collection results ) {
		
		// Returns true only when the first element is a plain Account. An empty collection gives
		// false, and only the first element is examined.
		Iterator ite = results.iterator();
		
		if ( ite.hasNext() ) {
			Object first = ite.next();
			if ( first instanceof Account )
				return true;
		}
		return false;		
	}
	
	// wraps each account together with the name of its service
	private Collection constructAccountDisplayWrapperList( Map serviceNames, Collection accounts ) {
		
		// Builds one wrapper per account, in the same order, with the service name looked up by
		// the DN's toString form. A name not found in the map gives a null name, and an account
		// without a service gets an empty name. Null or empty input returns an empty Vector.
		DistinguishedName serviceDN = null;
		String serviceName = "";
		String serviceDNString = "";
		
		if ( accounts != null && accounts.size()>0 ) {
			
			Vector adws = new Vector( accounts.size() );
			
			Iterator ie = accounts.iterator();
			while ( ie.hasNext() ) {
				
				Account account = ( Account ) ie.next();
				
				serviceDN = account.getServiceDN();
				
				if ( serviceDN != null ) {
					serviceDNString = serviceDN.toString();
					serviceName = ( String ) serviceNames.get( serviceDNString );
				}
				else {
					serviceName = "";
				}
										
				adws.add(new AccountDisplayWrapper( serviceName, account )) ;
			}

			return adws;
		}
		return new Vector( 0 );	
	}
	
	// Helper method to convert the collection of AccountDisplayWrappers to 
	// Accounts.
	private Collection convertToAccounts( Collection adws )
	throws RemoteException, ApplicationException {

		// Every element must be an AccountDisplayWrapper; a plain Account here would fail the
		// cast. The unwrapped accounts keep their order.
		if ( adws == null || adws.isEmpty() )
			return new Vector( 0 );

		Vector accounts = new Vector( adws.size() );
		Iterator ie = adws.iterator();
		while ( ie.hasNext() ) {

			AccountDisplayWrapper adw = ( AccountDisplayWrapper ) ie.next();
			accounts.add( adw.getAccount() );

		}

		return accounts;
	}
	
	/**
	 * Lists the accounts owned by ownerDN, one page at a time. A first request (page below 1 and
	 * not a resort) fetches everything, stores a new SearchMO sorted by eruid and returns page 1.
	 * Later requests page through the stored results. In myEnrole, results are kept as display
	 * wrappers and converted back to accounts before they are returned.
	 */
	private Collection getAccountsForOwner(
	HttpServletRequest req,
	UserAuthInfo userAuthInfo,
	DistinguishedName ownerDN) 
	throws AppProcessingException {

		final String methodName = "getAccountsForOwner";
		
		Collection accountsForOwner = new Vector();

		HttpSession session = req.getSession(false);
		
		String context = UIContext.getUIContext( req );
		
		// Only these five attributes are requested, matching the compliance, service, owner, user
		// ID and status columns.
		Collection returnAttributes = new Vector( 5 );
		returnAttributes.add( "eraccountcompliance" );
		returnAttributes.add( "erservice" );
		returnAttributes.add( "owner" );
		returnAttributes.add( "eruid" );
		returnAttributes.add( "eraccountstatus" );
		
		SearchParameters params = new SearchParameters();
		params.setScope( SearchParameters.SUBTREE_SCOPE );
		params.setAttributes( returnAttributes );
		
		int pageNo = SearchUtility.getRequestedPageNo( req );
		String resort = (String)req.getAttribute("resorted") ;
		
		try {
			PlatformContext platform =  ITIMPlatformContext.getInstance();
			Subject subject = (Subject)session.getAttribute("subject");
			// A resort request with page below 1 is sent to the paging branch, so it reads the
			// stored, already re-sorted results instead of fetching again.
			if (pageNo<1 && (resort == null || !resort.equals("true")) ) {
				
				SearchMO searchMO =
					new SearchMO(platform,subject);
	 			// setting the default sort attribute
		      	searchMO.setSortAttribute( "eruid" );				
				searchMO.setCategory("Account");
				searchMO.setFilter("*");
	  			session.setAttribute("searchMO", searchMO);	
	  			
				AccountManager accountManager = getAccountManager();
				DistinguishedName selectedUserDN = new DistinguishedName( userAuthInfo.getUserDN() );
				
				// If the account manager cannot be created, this branch returns the empty Vector
				// set at the start of the method.
				if (accountManager != null) {
					Collection allAccountsForOwner =  
						accountManager.getAccounts( 
							getSignedToken(subject),
							ownerDN, 
							LocaleUtil.getLocale( req ), params );
					
					SearchResultsMO resultsMO = SearchUtility.getSearchMO( req );
	
					// An existing results object in the session is reused; a new one is made only
					// when none is stored.
					if ( resultsMO == null ) {
						resultsMO = new SearchResultsMO( platform, subject );
					}
	
					// Context based display of Account List
					if ( context != null && context.equals( "myEnrole" ) ) {
	
						// In myEnrole, the results hold wrappers that pair each account with its
						// service name, and page 1 is unwrapped before it is returned.
						Map serviceNames = getAccountServiceNames(
							session,
							allAccountsForOwner );
						Collection adwForOwner = constructAccountDisplayWrapperList( serviceNames, allAccountsForOwner );
						
						resultsMO.setSearchResults(adwForOwner);
						accountsForOwner = convertToAccounts( resultsMO.getPage( 1 ) );
	
					} else
						// Not My Enrole
						{
						resultsMO.setSearchResults(allAccountsForOwner);
						
						accountsForOwner = resultsMO.getPage( 1 );
					}	
					
					// bind results object to session
					SearchUtility.bindToSession( req, resultsMO );
					
					// if there is a message set, then bind it to the request
					String statusKey = resultsMO.getSearchResultsStatus().getStatusKey();
					// A status key from the results (for example a size-limit notice) is passed to
					// the page as the request's message attribute.
					if (statusKey != null)
						req.setAttribute("message", statusKey);
					
				}
			}
			// paging arrives here
			else {
				
				// Paging expects a results object already bound to the session by an earlier
				// first-page request.
				SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
				
				accountsForOwner = resultsMO.getPage(pageNo);
				
				if ( context != null && context.equals( "myEnrole" ) ) {
				
					// the page holds plain accounts instead of display wrappers,
					// so the results are rebuilt from the server
					if (isBeanPassivated(accountsForOwner)) {				
						
						accountsForOwner = new Vector();

						AccountManager accountManager = getAccountManager();
						
						// Unlike the first-page branch, a missing account manager here ends the
						// request with an exception.
						if (accountManager == null) {
							throw new AppProcessingException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR");
						}

						Collection allAccountsForOwner =  
							accountManager.getAccounts( 
								getSignedToken(subject),
								ownerDN, 
								LocaleUtil.getLocale( req ), params );
						
						
						// With no accounts returned, accountsForOwner stays the empty Vector made
						// above and the stored results are left unchanged.
						if ( allAccountsForOwner != null && !allAccountsForOwner.isEmpty() ) {
							
							Map serviceNames = getAccountServiceNames(
								session,
								allAccountsForOwner );
							Collection adwForOwner = constructAccountDisplayWrapperList( serviceNames, allAccountsForOwner );							
							
							resultsMO.setSearchResults(adwForOwner);	
							
							SearchMO searchMO = ( SearchMO ) session.getAttribute( "searchMO" );
							if ( searchMO != null )
								resultsMO.sortResults( searchMO.getSortAttribute(), searchMO.getSortOrder() );

							accountsForOwner = convertToAccounts( resultsMO.getPage( pageNo ) );							 
							
							// bind results object to session
							SearchUtility.bindToSession( req, resultsMO );
							
							// if there is a message set, then bind it to the request
							String statusKey = resultsMO.getSearchResultsStatus().getStatusKey();
							if (statusKey != null)
								req.setAttribute("message", statusKey);
						}							
					}
					else 
					{
						// The stored page already holds wrappers, so it only needs to be
						// unwrapped.
						accountsForOwner = convertToAccounts( accountsForOwner );
					}
				}
			}
		}
		catch (RemoteException re) {
			traceException(methodName, re, null);  
		}
		catch (ApplicationException ae) {
			traceException(methodName, ae, null);
		}		
		return accountsForOwner;
	}
	
	/**
	 * Runs an account search limited to one service's profile and returns page 1; for later pages
	 * it returns the requested page from the stored results object. Failures are traced, and an
	 * empty Vector is returned if nothing was assigned.
	 */
	private Collection getAccountsForService(
			HttpServletRequest req,
			String serviceDN) 
			{

				final String methodName = "getAccountsForService";

				Collection accountsForService = new Vector(0);
		
				HttpSession session = req.getSession(false);
													
				SearchResultsMO resultsMO = SearchUtility.getSearchMO( req );
				
				int pageNo = SearchUtility.getRequestedPageNo( req );
				
				try {
					PlatformContext platform =  ITIMPlatformContext.getInstance();
					Subject subject = (Subject)session.getAttribute("subject");					
					SearchMO searchMO =
						new SearchMO(platform,subject);

					if (pageNo<1) {
						
						// The service's account profile becomes the profileName request attribute,
						// set together with category and sort attribute before the request is
						// passed to SearchRequestFactory.
						String profile  = getAccountProfileName(session,serviceDN);
						                                   			
						req.setAttribute("category","Account");
						req.setAttribute("profileName", profile);
						req.setAttribute("attribute","eruid");
					  				  	
						// setting the default sort attribute
						session.setAttribute("firstSortBy","eruid");
						
						SearchRequest searchRequest = new SearchRequestFactory().create(req);
						AuthenticationObject signedToken =
							AuthenticationObjectExtractor.getAuthenticationObject(subject);
						// The search is scoped to the tenant DN taken from the signed token.
						searchRequest.setLogicalContext(new CompoundDN(signedToken.getTenantDN()));	
						searchMO.mapToSearchMO(searchRequest);					

	 			 		String filter =(String)session.getAttribute("search_filter");	
						traceText(methodName,"=== SEARCH FILTER FOR accounts for service:"+filter);					
	 			 		// A non-empty filter stored in the session replaces the one mapped from
	 			 		// the request.
	 			 		if (filter != null && !filter.equals("")) {
	 			 			searchMO.setFilter(filter);
	 			 		}
						
						// Store it in the session
	  			 		session.setAttribute("searchMO", searchMO);	
	  			 		// Results are written into the existing results object when there is one;
	  			 		// if that remote call fails, a new results object is made by a fresh
	  			 		// execute.
	  			 		if (resultsMO != null) {
							try {
								searchMO.execute(resultsMO);
							}
							catch (RemoteException re) {							
								resultsMO = searchMO.execute();
							}
	  			 		}
	  			 		else {
	  			 			resultsMO = searchMO.execute();
	 			 		}							
												
						accountsForService = resultsMO.getPage(1);
						
						// bind results object to session
						SearchUtility.bindToSession( req, resultsMO );
						
						// if there is a message set, then bind it to the request
						String statusKey = resultsMO.getSearchResultsStatus().getStatusKey();
						if (statusKey != null)
							req.setAttribute("message", statusKey);
												
					}
					else	
					{						
						// A page number of 1 or more reads the results object stored by an earlier
						// search; none is made here.
						accountsForService = resultsMO.getPage( pageNo );					
					}
				}
				catch(RemoteException re) {
					traceException(methodName, re, null);					
				}
				catch(ApplicationException ae) {
					traceException(methodName, ae, null);
				}				
				
				return accountsForService;
			}
	
	/**
	 * Get a collection of accounts for a given Service.
	 * @param req the request
	 * @param serviceDNString the DN of the service whose accounts are retrieved
	 * @return Collection of accounts
	 */
	private Collection getAccountsForService1(
	HttpServletRequest req,
	String serviceDNString) {

		// Fetches every account of the service through the account manager, loads them into the
		// session's results object under a default SearchMO sorted by name_attribute, and returns
		// page 1. Later pages come from the stored results, with an empty Vector when a page is
		// null. Traces use the name getAccountsForService.
		final String methodName = "getAccountsForService";

		HttpSession session = req.getSession(false);
		Collection accounts = new Vector();

		AccountManager acctMgr = getAccountManager();
		
		try {
			
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject)session.getAttribute("subject");
			int pageNo =
				SearchUtility.getRequestedPageNo(req);
			String operation = req.getParameter(OPERATION);
			
			if (pageNo<1) {
				
				DistinguishedName serviceDN = new DistinguishedName(serviceDNString);
				
				
			   	SearchMO searchMO = new SearchMO(platform,subject);

				// This operation isn't really a search so set the category and filter to default values
			      searchMO.setSortAttribute( "name_attribute" );
				  searchMO.setCategory("Account");
				  searchMO.setFilter("*");
				  
				SearchResultsMO resultsMO =
					SearchUtility.getSearchMO(req);
				
				if  (resultsMO == null) 				
					resultsMO =
						new SearchResultsMO(platform,subject);
					
				// setting the default sort attribute				
				session.setAttribute("firstSortBy","name_attribute");
				session.setAttribute("searchMO", searchMO);	
								
				// bind results object to session
				SearchUtility.bindToSession( req, resultsMO );
				
				AuthenticationObject signedToken =
					AuthenticationObjectExtractor.getAuthenticationObject(subject);	
				accounts = acctMgr.getAccounts(signedToken,serviceDN);
				// bind to MO, and get the first page back
				resultsMO.setSearchResults(accounts);				
				accounts = resultsMO.getPage(1);	
				
			}
			else {
				SearchResultsMO resultsMO =
					SearchUtility.getSearchMO(req);
				accounts = resultsMO.getPage(pageNo);
				if (accounts == null) {
					accounts = new Vector();
				}
			}
		} catch (RemoteException re) {								
			traceException(methodName, re, null);
		} catch (ApplicationException ae) {								
			traceException(methodName, ae, null);
		}
		finally {
			// The account manager bean is removed on every exit, and errors from remove are
			// ignored.
			if (acctMgr != null) {				
				try {
					acctMgr.remove();
				} catch (Exception e) {
				}
			}
		}
		return accounts;
		
	}
	

	/**
	 * Retrieves accounts from search results.
	 * 
	 * @param req
	 * @return
	 * @throws
	 * ServletException
	 */
	private Collection getAccountsFromSearch(
	HttpServletRequest req)
		throws ServletException {

		// On a first request in the search context, the search is rerun through SearchUtility. In
		// any other context, a SearchMO is built from the request, stored in the session and
		// executed, and page 1 is returned. Later pages are read from the stored results object.
		final String methodName = "getAccountsFromSearch";

		Collection accountsFromSearch = new Vector(0);
		
		HttpSession session = req.getSession(false);
		
		SearchResultsMO resultsMO = SearchUtility.getSearchMO( req );
		
		int pageNo = SearchUtility.getRequestedPageNo( req );
		
		try {
			PlatformContext platform =  ITIMPlatformContext.getInstance();
			Subject subject = (Subject)session.getAttribute("subject");
		   					
			if (pageNo<1) {		
				String context = UIContext.getUIContext( req );
				
				if (context != null && context.equals("search")) {

					accountsFromSearch = SearchUtility.reRunSearch(req);

				}
				else {					
				
					SearchMO searchMO =
						new SearchMO(platform,subject);
				
					SearchRequest searchRequest = new SearchRequestFactory().create(req);
					
					searchMO.mapToSearchMO(searchRequest);
					
					session.setAttribute("searchMO", searchMO);	
					
					// reuse the results object of a previous search if there is one
					if (resultsMO != null) 
					     searchMO.execute(resultsMO);
					else 						
						resultsMO = searchMO.execute();
	
					accountsFromSearch = resultsMO.getPage( 1 );
						
					// bind results object to session
					SearchUtility.bindToSession( req, resultsMO );
					
					// if there is a message set, then bind it to the request
					String statusKey = resultsMO.getSearchResultsStatus().getStatusKey();
					if (statusKey != null)
						req.setAttribute("message", statusKey);
		         }						  
			}
			else				
				accountsFromSearch = resultsMO.getPage( pageNo );
						
		}
		catch(RemoteException re) {
			traceException(methodName, re, null);				
		}
		catch(ApplicationException ae) {
			traceException(methodName, ae, null);				
		}

		return accountsFromSearch;
	}
	
	/**
	 * Returns the account profile name for the service, or an empty string when the DN is null or
	 * blank, the manager cannot be created, or the call fails.
	 */
	private String getAccountProfileName(HttpSession session, String serviceDN) {
		
		final String methodName = "getAccountProfileName";
		
		String accountProfileName = "";

	    if (serviceDN == null || serviceDN.trim().equals(""))
	      return accountProfileName;
	    
	    
	    AccountManager accountManager = getAccountManager();
	    
	    if (accountManager != null)
	    {
	      try {
	        Subject subject = (Subject)session.getAttribute("subject");   			                        
	        AuthenticationObject signedToken =
	        	AuthenticationObjectExtractor.getAuthenticationObject(subject);	        
	        accountProfileName = accountManager.getAccountProfileName(signedToken,new DistinguishedName(serviceDN));
	      } catch (RemoteException re) {
			  traceException(methodName, re, null);
	      } catch (ApplicationException ae) {
			  traceException(methodName, ae, null);
		  } 
	    }
	    return accountProfileName;
	  }	
	
	/**
	 * True only for a non-null, non-empty string; a string of spaces counts as valid.
	 */
	private boolean isValid(String checkString) {		
		
		if (checkString != null && !checkString.equals(""))
		   return true;		
		
		return false;		
	}
	
	
	/**
	 * Maps service DN strings to service names with one ServiceManager call. The DNs are collected
	 * in a set, so a service shared by several accounts is requested once. Null input or any
	 * lookup failure returns an empty map, and callers then show UNNAMED_SERVICE.
	 */
	private Map getAccountServiceNames(HttpSession session, Collection accountsCol) {
		
		final String methodName = "getAccountServiceNames";
		Collection serviceDns = new HashSet();				
		Map serviceNames = new HashMap();

		if (accountsCol != null) {
			Iterator it = accountsCol.iterator();
			while (it.hasNext()) {
				Account accValObj = (Account) it.next();
				DistinguishedName serviceDistinguishedName = accValObj.getServiceDN();
				if (serviceDistinguishedName != null)	{
					// collect the DN of the account's service
					serviceDns.add(serviceDistinguishedName.getAsString());
				}								
			}
			
			try {						
				String homeName = "enroleejb.ServiceManagerHome";
				
				ServiceManagerHome serviceManagerHome = (ServiceManagerHome)EJBFactory.
				getHome(homeName, ServiceManagerHome.class);
								
				ServiceManager serviceManager = serviceManagerHome.create();			
				Subject subject = (Subject)session.getAttribute("subject");
				AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
				serviceNames = serviceManager.getServiceNames(signedToken,serviceDns);
			}
			catch (ApplicationException ae) {
				traceException(methodName, ae, null);
			}
			catch (NamingException ne)  {	
				traceException(methodName, ne, null);						
			}
			catch (CreateException ce) {
				traceException(methodName, ce, null);
			}
			catch (RemoteException re) {
				traceException(methodName, re, null);
			}								
		}
		return serviceNames;
	}
	
	/**
	 * Maps owner DN strings to person names with one PersonManager call. DNs are gathered in a
	 * list, so an owner of several accounts appears once per account. Null input or a failure
	 * returns an empty map, and the owner column is then left empty.
	 */
	private Map getAccountOwnerNames(HttpSession session, Collection accountsCol) {
		
		final String methodName = "getAccountOwnerNames";
		Collection ownerDNs = new Vector();				
		Map ownerNames = new HashMap();

		if (accountsCol != null) {
			Iterator it = accountsCol.iterator();
			while (it.hasNext()) {
				Account accValObj = (Account) it.next();
				DistinguishedName pDn = accValObj.getOwnerDN();
				if (pDn != null)	{
					// collect the DN of the account's owner
					ownerDNs.add(pDn.getAsString());
				}								
			}
			
			try {						
				String homeName = "enroleejb.PersonManagerHome";
				
				PersonManagerHome personManagerHome = (PersonManagerHome)EJBFactory.
				getHome(homeName, PersonManagerHome.class);
								
				PersonManager personManager = personManagerHome.create();			
				Subject subject = (Subject)session.getAttribute("subject");
				AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
				ownerNames = personManager.getPersonNames(signedToken,ownerDNs);
			}
			catch (ApplicationException ae) {
				traceException(methodName, ae, null);
			}
			catch (NamingException ne)  {	
				traceException(methodName, ne, null);						
			}
			catch (CreateException ce) {
				traceException(methodName, ce, null);
			}
			catch (RemoteException re) {
				traceException(methodName, re, null);
			}								
		}
		return ownerNames;
	}	
		
	/**
	 * Creates a new account manager session bean for each call and returns null when the lookup or
	 * create fails; each caller decides how to handle null.
	 */
	private AccountManager getAccountManager()
		{

				final String methodName = "getAccountManager";
				
				AccountManager accountManager = null;
				
				try {

					String homeName = "enroleejb.AccountManagerHome";
					
					AccountManagerHome accountManagerHome =
						(AccountManagerHome)EJBFactory.
						getHome(homeName, AccountManagerHome.class);
							
					accountManager = accountManagerHome.create();											
				}
				catch (NamingException ne)  {	
					traceException(methodName, ne, null);						
				}
				catch (CreateException ce) {
					traceException(methodName, ce, null);
				}
				catch (RemoteException re) {
					traceException(methodName, re, null);
				}				
				return accountManager;				
			}

	/**
	 * Returns null if the search authority cannot be obtained; failures are only traced.
	 */
	private SearchAuthority getSearchAuthority(HttpServletRequest req) {
			
		final String methodName = "getSearchAuthority";
		
		SearchAuthority searchAuthority = null;
		
		try {
			searchAuthority = SearchUtility.getSearchAuthority(req);
			
		} catch (CreateException ce) {
			traceException(methodName, ce, null);
		} catch (NamingException ne) {
			traceException(methodName, ne, null);
		} catch (RemoteException re) {
			traceException(methodName, re, null);
		}
		return searchAuthority;		
	}

	/**
	 * Builds the signed authentication object from the subject that the account lookups pass to
	 * the account manager.
	 */
	private AuthenticationObject getSignedToken(Subject subject) throws ApplicationException
	{
			return AuthenticationObjectExtractor.getAuthenticationObject(subject);	        
				}
}
