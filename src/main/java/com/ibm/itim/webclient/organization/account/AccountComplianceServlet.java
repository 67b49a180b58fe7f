package com.ibm.itim.webclient.organization.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.account.AccountManager;
import com.ibm.itim.apps.ejb.account.AccountManagerHome;
import com.ibm.itim.apps.ejb.formViewer.Form;
import com.ibm.itim.apps.ejb.formViewer.FormHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManager;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.apps.provisioning.AttributeProperty;
import com.ibm.itim.apps.provisioning.Compliance;
import com.ibm.itim.apps.provisioning.ServiceMO;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.FormData;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Provides support for displaying the account compliance page.
 * This displays the required attribute changes for policy compliance
 * on the compliance page.
 */
public class AccountComplianceServlet extends ListRenderingServlet {

    private static final String ENFORCE_COMPLIANT_CHECKBOX = "enforce_compliant_checkbox";
    
	/* The URL for the screen */
	public static final String URL = "account_compliance";
	
	private static final String JS_PREFIX = "javascript:submitAction(document.forms['body'],'";
	private static final String JS_POSTFIX = "');";

	private static final String COMMAND_CONTINUE = "continue";
	private static final String COMMAND_APPLY = "apply";
	private static final String COMMAND_BACK = "back";
	
	private static final String BACK_URL = "javascript:window.history.back()";

	private static final String BACK_ALT = "backAlt"; //TMS

	// command values
	private static final String COMMAND = "command";

	private static final String REQUIRED_ATTR_CH_OPS = "attribute_changes";
	
	// tags to keep form data in session
	static final String FORMDATA_ATTRVAL = "form_attrValues";
	static final String FORMDATA_VAL = "form_values";
	// tag to store this bookmark
	static final String ACCT_COMPLIANCE ="account_compliance";
	// modes of using this servlet
	private static final String READ_ONLY = "readonly";
	private static final String ACCOUNT_DN = "account_dn"; // for "Displaying the account compliance page" use case
	private static final String JS_CLOSE_WINDOW = "javascript:window.close();";
	private static final String IMAGE_APPLY = "buttonapply";
	private static final String IMAGE_DONE = "buttondone";
	

	
	private static final String ENTITLEMENT_NOT_FOUND = "com.ibm.itim.webclient.organization.account.ENTITLEMENT_NOT_FOUND";
	
	// message keys
	private static final String ALT_CONTINUE = "continueSuggestedValAlt"; // TMS
	private static final String ALT_APPLY = "applySuggestedValAlt";  // TMS
	private static final String ALT_DONE = "doneAlt"; // TMS
	private static final String ATTRIBUTE = "attribute";
	private static final String NON_COMPLIANT_VAL = "nonCompliantValue";
	private static final String SUGGESTED_VAL = "suggestedValue";
	private static final String ENFORCE_SUGGESTED_VAL = "enforceWithSuggestedVAlue";
	
	private static final String CUE = "compliancePageCue";
	
	private static final String ATTR_PROPERTIES = "attributeProperties";
	private static final String NO_SUGGESTED_VALUE = "noSuggestedValue";
	private static final String CLASS_NAME = "AccountComplianceServlet";
	
	private static final String SUPPORTING_DATA_LABELS = "supporting_data_labels";

	// Cached EJB home classes
	static Class accountManagerHomeClass;

	static Class formHomeClass;

	static Class tenantPropsMgrHomeClass;
	
	static Class serviceManagerHomeClass;
	
	/**
	 * Basic service method of the servlet. Checks the command parameter and
	 * invokes the appropriate method to respond.
	 * 
	 * Three modes of display of this page:
	 * Account compliance page during account provisioning.
	 * Account compliance page during account modification.
	 * Account compliance page during account viewing from account list.
	 * 
	 * @param req
	 *            the HttpServletRequest
	 * @param res
	 *            the HttpServletResponse
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		
		
		final String methodName = "service";
		// window (browser) title and other content related to this locale set, so
		// the content type should be UTF-8
		setUTF8ContentType(res);
		String command = req.getParameter(COMMAND);
		traceText(methodName,"command: "+ command);
		// Commands: continue applies the selection and schedules; apply and back return to the
		// form in the current mode; apply also updates the form data first. Anything else displays
		// the page.
		if (isValid(command) && command.equals(COMMAND_CONTINUE)) {
			/*
			 * Applies suggested values and schedule account in the next page.
			 * Go to the schedule account servlet.
			 */ 
			int compliance = applySuggestedValues(req);
			forwardToScheduleAccountServlet(req, res, compliance, null);
			
		}
		else if (isValid(command) && command.equals(COMMAND_APPLY)) {
			applySuggestedValues(req);
			String modifyAction = getModifyAction(req);
			if (modifyAction.equals("modify")) {
				forwardBackToFormForModification(req, res);
			}
			else {
				forwardBackToFormForProvisioning(req, res);
			}
			
		} else if (isValid(command) && command.equals(COMMAND_BACK)) {
			String modifyAction = getModifyAction(req);
			if (modifyAction.equals("modify")) {
				forwardBackToFormForModification(req, res);
			}
			else {
				forwardBackToFormForProvisioning(req, res);
			}
		}
		else {
			/* If command valued not present, then display page.
			 * Three modes of displaying this page.
			 */
			String modifyAction = getModifyAction(req);
			traceText(methodName,"modifyAction: "+modifyAction);
			if (modifyAction.equals("readonly")) {
				showReadOnlyPage(req,res);
			}
			else {
				showPage(req, res, modifyAction);
			}
		}
	}

	/**
	 * Handles the read-only mode of displaying the page.
	 * 
	 * @param req
	 * @param res
	 * @throws ServletException
	 * @throws IOException
	 */
	private void showReadOnlyPage(HttpServletRequest req,HttpServletResponse res)throws ServletException, IOException {
		final String methodName = "showReadOnlyPage";
		// Without an existing session the popup timeout page is shown instead of creating a new
		// session.
		HttpSession session = req.getSession(false);
		if (session == null) {
			forwardPage(req, res, "popUpSessionTimedOut.jsp");
			return;
		}

		String accountDN = req.getParameter(ACCOUNT_DN);

		// Get the selected account from the directory
		Account account = getAccountFromDirectory(req, accountDN);
		traceText(methodName, "[accountDN:"+accountDN+"][account:"+account+"]");		
		// Collect all the attribute values of this account and form a map 
		// out of it.
		AttributeValues attrValues = account.getAttributes();
		Map attrValMap = new HashMap();
		AttributeValueIterator i = attrValues.iterator();
		while (i.hasNext()) {
			AttributeValue attrVal = i.next();
			// Get the actual name (right case) of this attribute
			String attrName = attrVal.getName();
			attrValMap.put(attrName, attrVal);			
		}
		// Find out the attributes that need to be changed and confirm actual 
		// compliance of this account
		Vector attrChanges = new Vector();
		int compliance = 1;
		String content = "";
		try {
			// Connects to the policy and finds out the suggested attributes changes 
			// to make this account compliant. Returns the compliance state of the 
			// account and sets in the [attrChanges] vector.
			compliance = getPolicySuggestedAttrChanges(req, attrValues, attrChanges); 
			content = createScreen(req, res, attrValMap, attrChanges, false, true, null); 
 		} catch (ApplicationException e) {
		    traceException(methodName, e, null);
			// Log the exception
			String errorId = e.getMessageId();
			Object[] tokens = e.getTokens(); 
			SystemLog.getInstance().logError(this, methodName, errorId, tokens);

			// Format the error message by plugging tokens
			I18NMessage errors = new I18NMessage(req.getLocale(), "tmsMessages");
			String errMsg = errors.getMessage(errorId, tokens);
			content = createScreen(req, res, attrValMap, attrChanges, false, true, errMsg);
		}
		// Set the flag to remove the menus
		req.setAttribute("no_menus_page", "true");
		toHtml(content, req, res);
	}

	/**
	 * Method to show the page either during provisioning a new account or modifying
	 * an account.
	 * 
	 * @param req
	 * @param res
	 * @param action if provision then it is provisioning mode
	 * @throws ServletException
	 * @throws IOException
	 */
	private void showPage(HttpServletRequest req, HttpServletResponse res, String action) throws ServletException, IOException {
		final String methodName = "showPage";
		traceText(methodName,"=== Entering the method ===");
		HttpSession session = req.getSession(false);

		// Get the values from the ubiquitous attribute and put it into 
		// session so that it persists in this screen
		Map attrValMap = FormData.getAttributeValuesFromRequest(req);
		// The session copy is only replaced when the request actually carries form data, so a
		// request without it keeps what an earlier request stored.
		if (attrValMap != null  && attrValMap.size()!= 0) {
			session.setAttribute(FORMDATA_ATTRVAL, attrValMap);
		}
		
		// Also get the values from the request and save it in the session
		Map valuesMap = FormData.getAttributeMapFromRequest(req);
		traceText(methodName,"================The data values returned from the form:\n" + valuesMap);
		if (valuesMap != null && valuesMap.size() != 0) {
			session.setAttribute(FORMDATA_VAL, valuesMap);
		}
		
		// Find out if the account is compliant or not. If not, get auto corrected data.
		
		// Remove this attribute for cleaning purpose.
		session.removeAttribute(REQUIRED_ATTR_CH_OPS);
		
		// attrValMap is used without a null check here, so the request has to carry attribute
		// values.
		AttributeValues attrValues = new AttributeValues(attrValMap.values());
		

		// Find out the attributes that need to be changed and confirm actual 
		// compliance of this account
		Vector attrChanges = new Vector();
		int compliance = 1;
		try {
			// Connects to the policy and finds out the suggested attributes changes 
			// to make this account compliant. Returns the compliance state of the 
			// account and sets in the [attrChanges] vector.
			compliance = getPolicySuggestedAttrChanges(req, attrValues, attrChanges);
		} catch (ApplicationException e) {
		    traceException(methodName, e, null);
			// Log the exception
			String errorId = e.getMessageId();
			Object[] tokens = e.getTokens(); 
			SystemLog.getInstance().logError(this, methodName, errorId, tokens);

			// Format the error message by plugging tokens
			I18NMessage errors = new I18NMessage(req.getLocale(), "tmsMessages");
			String errMsg = errors.getMessage(errorId, tokens);
			forwardToAccountList(req, res, TextUtility.escapeSpecialCharacters(errMsg));
			return; 
		}
		
		// Compliant accounts skip this page entirely and go straight to scheduling.
		if (compliance == Account.COMPLIANT) { // Account is compliant. Now schedule this account
			traceText(methodName,"Account is compliant --> forwadign it to schedule page");	
			forwardToScheduleAccountServlet(req, res, compliance, null);
			return;
		}
		traceText(methodName,"Account is not compliant");
		// Only state 3 has correctable changes; they are kept in the session because the apply and
		// continue commands arrive in a later request and read them back there.
		if (compliance == Account.CONSTRAINT_VIOLATION) { // Set the attribute changes that account needs, so that next time we have around.
			session.setAttribute(REQUIRED_ATTR_CH_OPS, attrChanges);
		}
		if (action != null && action.equals("provision")) { // Provisioning mode
			showPageForProvisioning(req, res, compliance, attrValMap, attrChanges);
		}
		else { // it is modify action
			try {
				showPageForModify(req, res, compliance, attrValMap, attrChanges);
			} catch (ApplicationException e) {
			    traceException(methodName, e, null);
				// Log the exception
				String errorId = e.getMessageId();
				Object[] tokens = e.getTokens(); 
				SystemLog.getInstance().logError(this, methodName, errorId, tokens);

				// Format the error message by plugging tokens
				I18NMessage errors = new I18NMessage(req.getLocale(), "tmsMessages");
				String errMsg = errors.getMessage(errorId, tokens);
				forwardToAccountList(req, res, TextUtility.escapeSpecialCharacters(errMsg));
				return;
				
			}
		}
		
	}
	
	/**
	 * Forward back to the form in the provisioning mode. 
	 * @param req
	 * @param res
	 * @throws ServletException
	 * @throws IOException
	 */
	private void forwardBackToFormForProvisioning(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		
		HttpSession thisSession = req.getSession(false);
		getUserAuthInfo(req);
		
		// Get the serviceDN
		String serviceDN = (String) thisSession.getAttribute("serviceDN");

		// Get the profile of the account
		String accountObjectProfileName = getAccountProfileName(thisSession, serviceDN);

		// Paths
		NameUtility.getName(req, serviceDN, "Service");
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		String pathString = UIContext.getPathBase(req);
		if (fromMyOrganization(req)) {
			pathString =Path.getPath(labels, UIContext.getPathBase(req), (String)thisSession.getAttribute("accountPersonName"));
		}
		String finalPathString = labels.getMessage("provisioNewService");
		thisSession.setAttribute("pathPrefix", pathString);
		// The second write replaces the first, so only the final path label remains under
		// "pathPrefix".
		thisSession.setAttribute("pathPrefix", finalPathString);

		// Gets the form data and sets it as defaultval so that when
		// next time current form is loaded,it has all the entered data
		Map attributeValueMap = (Map) thisSession.getAttribute(FORMDATA_ATTRVAL);
		if (attributeValueMap != null && !attributeValueMap.isEmpty()) {
			thisSession.setAttribute("accountDefaultValuesMap", attributeValueMap);
		}

		// search_base is servicedn in most cases. form views widget varies its operation
		// based on this parameter, like in this case widgets of the service policy are used
		// to retrieve members. It has to be reset to hostedservice, if this service is a proxy
		// service.
		String hostedServiceDN = getHostedServiceDN(thisSession, serviceDN);
		String searchBaseLocationDN = "";
		if (hostedServiceDN != null) {
			searchBaseLocationDN = hostedServiceDN;
		} else {
			searchBaseLocationDN = serviceDN;
		}

		String personDN = getAcctOwnerDN(req).toString();

		String baseURI = "/formviewer?operation=add"; // formviewer
		String formDestination = "account_compliance";
		
		String url = baseURI + "&" + "target_type" + "=" + "Account" + "&" + "search_base" + "="
						+ searchBaseLocationDN + "&" + "container_type" + "=" + "Person" + "&"
						+ "container_dn" + "=" + personDN + "&" + "default_values" + "="
						+ attributeValueMap + "&" + "object_profile" + "=" + accountObjectProfileName + "&"
						+ "destination" + "=" + formDestination + "&" + "quitURL" + "=" + "account_list" + "&"
						+ "path" + "=" + pathString + "&" + "finalPath" + "=" + finalPathString;
		
		// Now save all these in the request so that formviewer gets them.
		req.setAttribute("operation", "add");
		req.setAttribute("target_type", "Account");
		req.setAttribute("search_base", searchBaseLocationDN);
		req.setAttribute("container_type", "Person");
		req.setAttribute("container_dn", personDN);
		req.setAttribute("default_values", attributeValueMap);
		req.setAttribute("object_profile", accountObjectProfileName);
		req.setAttribute("destination", formDestination);		
		req.setAttribute("action", ""); 

		req.setAttribute("pathPrefix", pathString);
		req.setAttribute("pathPrefix", finalPathString);
		
		thisSession.setAttribute("quitURL", "account_list");		
		// Include the form viewer.
		getServletContext().getRequestDispatcher(url).include(req,res);
		
	}
	

	/**
	 * When the modify mode is active, then go back to the directory data
	 * modification form. 
	 * The session in this mode contain the directory values.
	 * @param req
	 * @param res
	 * @throws ServletException
	 * @throws IOException
	 */
	private void forwardBackToFormForModification(HttpServletRequest req,HttpServletResponse res) throws ServletException, IOException {
		
		HttpSession thisSession = req.getSession(false);
		String accountDN = (String) thisSession.getAttribute("accountDNForModify");
		if (isValid(accountDN)) {
			// Writes the same value back, so the session entry is unchanged.
			thisSession.setAttribute("accountDNForModify", accountDN);
		} 
		
		// Find out the service and service dn from the accountDN
		Account account = getAccountFromSession(thisSession, accountDN);
		String serviceDN = null;
		if (account != null) {
			serviceDN = account.getServiceDN().getAsString();
		}
		if (isValid(serviceDN)) {
			thisSession.setAttribute("serviceDNForModify", serviceDN);	// only required here
			thisSession.setAttribute("serviceDN", serviceDN);
		}

		// Get the path variables
		String path = UIContext.getPathBase(req);
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		if (fromMyOrganization(req)) {
			String personName = (String)thisSession.getAttribute("accountPersonName");
			path = Path.getPath(labels, path, personName);
		}
		String finalPath = labels.getMessage("accountListPathFinalModify");
		thisSession.setAttribute("pathPrefix", path);
		thisSession.setAttribute("pathPrefix", finalPath);
		thisSession.setAttribute("quitURL", "account_list");

		// Get the person dn
		
		String personDN = getAcctOwnerDN(req).toString();
		
		req.setAttribute("container_type", "Person");
		req.setAttribute("container_dn", personDN);
		
		req.setAttribute("target_type", "Account");
		
		req.setAttribute("operation", "modify");

		// Now want to override the search base to remove the complication
		String hostedServiceDN = getHostedServiceDN(thisSession, serviceDN);
		String searchBaseLocationDN = "";
		if (hostedServiceDN != null) {
			searchBaseLocationDN = hostedServiceDN;
		} else {
			searchBaseLocationDN = serviceDN;
		}
		req.setAttribute("search_base", searchBaseLocationDN);
		
		String modifyURL = "/formviewer";

		// Now get the data that is stored in the session
		Map attributeValueMap = (Map) thisSession.getAttribute(FORMDATA_ATTRVAL);
		req.setAttribute("default_values", attributeValueMap);		
		
		getServletContext().getRequestDispatcher(modifyURL).include(req,res);
	}

	/**
	 * Returns the object profile by accessing the ejb method.
	 * 
	 * @param session
	 * @param serviceDN
	 * @return the profile name
	 */
	private String getAccountProfileName(HttpSession session, String serviceDN) {
		String customClass = "";
		AccountManager accountManager = null;
		final String methodName = "getAccountProfileName";
		try {
			accountManager = getAccountManager();
			if (accountManager != null) {
				Subject subject = (Subject) session.getAttribute("subject");
				AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
				customClass = accountManager.getAccountProfileName(signedToken, new DistinguishedName(serviceDN));
			}
		} catch (RemoteException e) {
			traceException(methodName, e, null);
		} catch (ApplicationException e) {
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, e.getMessageId(), e.getTokens());
		} finally {
			try {
				// accountManager is null when creation failed; the resulting exception is
				// swallowed by the catch below.
				accountManager.remove();
			} catch (Throwable e) {
				// ignore since nothing can be done at this point
			}
		}

		return customClass;
	}
	
	
	/**
	 * Returns the hosted service dn if the servicce is a proxy service.
	 * 
	 * @param session - HTTP session
	 * @param serviceDN - service DN
	 * @return the hosted service dn, or null if there is none
	 */
	private String getHostedServiceDN(HttpSession session, String serviceDN) {

		// Get the ejb home for service manager.
		ServiceManager serviceManager = getServiceManager();
		DistinguishedName hostedServiceDN = null;
		final String methodName = "getHostedServiceDN";
		try {

			// Get the Signed token from the HttpSession
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = getSignedToken(subject);
			hostedServiceDN = serviceManager.getHostedServiceDN(signedToken, new DistinguishedName(serviceDN));
		} catch (RemoteException e) {
			traceException(methodName, e, e.getMessage());
		} catch (ApplicationException e) {
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, e.getMessageId(), e.getTokens());
		} finally {
			try {
				serviceManager.remove();
			} catch (Throwable e) {
				// ignore since nothing can be done at this point
			}
		}

		// Null means the service is not a proxy, and callers then use the service DN itself as the
		// search base.
		return hostedServiceDN == null ? null : hostedServiceDN.getAsString();
	}

	
	/**
	 * Checks if it is from "my organization"
	 * 
	 * @param req
	 * @return true if it is from "my organization"
	 */
	private boolean fromMyOrganization(HttpServletRequest req) {
		String uiContext = UIContext.getUIContext(req);
		if (isValid(uiContext) && uiContext.equals("myOrganization")) {
			return true;
		}
		return false;
	}

	private boolean isValid(String st) {
		return (st != null && (!st.equals("")));
	}

	/**
	 * During account provisioning, this method handles the part of showing the page.
	 * 
	 * @param req
	 * @param res
	 * @param compliance
	 * @param attrValMap
	 * @param attrChanges
	 * @throws IOException
	 * @throws ServletException
	 */
	private void showPageForProvisioning(HttpServletRequest req, HttpServletResponse res, int compliance, Map attrValMap, List attrChanges) throws IOException, ServletException {

		final String methodName = "showPageForProvisioning";
		traceText(methodName,"=== Entering the method ===");
		HttpSession session = req.getSession(false);
		Subject subject = (Subject) session.getAttribute("subject");
		// Cannot provision a truly non compliant account. So forward to the
		// account list.
		if (compliance == Account.UNAUTHORIZED) {
			forwardToAccountList(req, res, null);
			return;
		}
		
		String serviceDN = (String) session.getAttribute("serviceDN");
		// Get the service domain object
		int enforceAction = 0;
		try {
			ServiceMO serviceMO = new ServiceMO(ITIMPlatformContext.getInstance(), subject, new DistinguishedName(serviceDN));
			Service service = serviceMO.getData(); 
			enforceAction = getComplianceAction(req, service);
		} catch (ApplicationException e) {
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, e.getMessageId(), e.getTokens());
			forwardToAccountList(req, res, e.getMessage());
			return;
		}
		
		boolean allowNonCompliant = false;
		// Enforcement actions 0 and 3 allow keeping a non-compliant account, so the user may
		// uncheck suggestions; 1 and 2 force every checkbox to stay checked.
		if ((enforceAction == Service.MARK_NONCOMPLIANT) || (enforceAction == Service.USE_WORKFLOW_FOR_NONCOMPLIANT)) {
			allowNonCompliant = true;
		} 
		String content = createScreen(req, res, attrValMap, attrChanges, allowNonCompliant, false, null);
		toHtml(content, req, res);		
	}

	
	/**
	 * During account modify use case, this method handles the page showing.
	 * 
	 * @param req
	 * @param res
	 * @param compliance
	 * @param attrValMap
	 * @param attrChanges
	 * @throws ApplicationException
	 * @throws IOException
	 * @throws ServletException
	 */
	private void showPageForModify(HttpServletRequest req, HttpServletResponse res, int compliance, Map attrValMap, List attrChanges) throws IOException, ServletException, ApplicationException {

		final String methodName = "showPageForModify";
		traceText(methodName,"=== Entering the method ===");
		HttpSession session = req.getSession(false);
		Subject subject = (Subject) session.getAttribute("subject");
		// Get the domain object for account and its attributes
		String accountDN = (String) session.getAttribute("accountDNForModify");
		Account account = getAccountFromSession(session, accountDN);
		account.getCompliance();
		
		getAcctOwnerDN(req);
		
		// Get the service domain object

		Service service = getServiceForAccount(req, accountDN);
		int enforceAction = getComplianceAction(req, service);
		traceText(methodName,"=== Enforce Action: "+enforceAction);
		boolean allowNonCompliant = false;
		// State 2 under actions 0 or 3 goes straight to scheduling; under 1 or 2 the account list
		// is shown with an entitlement-not-found message.
		if (compliance == Account.UNAUTHORIZED) { 
			switch (enforceAction) {
				case Service.MARK_NONCOMPLIANT :
				case Service.USE_WORKFLOW_FOR_NONCOMPLIANT : // no need to change the dispatch servlet, because you got here
					forwardToScheduleAccountServlet(req, res, compliance, null);
					return;
				case Service.SUSPEND_NONCOMPLIANT :
				case Service.CORRECT_NONCOMPLIANT :
					forwardToAccountList(req, res, getErrorMessage(req, ENTITLEMENT_NOT_FOUND));
					// The account list is the whole response here, so this page is not rendered.
					return;
			}
		}
		else if (compliance == Account.CONSTRAINT_VIOLATION) { 
			switch (enforceAction) {
				case Service.MARK_NONCOMPLIANT :
				case Service.USE_WORKFLOW_FOR_NONCOMPLIANT :
					allowNonCompliant = true;
					break;
				case Service.SUSPEND_NONCOMPLIANT :
					allowNonCompliant = false;
					break;
				case Service.CORRECT_NONCOMPLIANT :
					allowNonCompliant = false;
					break;
			}
		}
		String content = createScreen(req, res, attrValMap, attrChanges, allowNonCompliant, false, null);
		toHtml(content, req, res);		
	}
	
	/**
	 * Returns the distinguished name of the account owner.
	 * 
	 * @param req
	 * @return the distinguished name of the person (owner of the account)
	 */
	private DistinguishedName getAcctOwnerDN(HttpServletRequest req) throws NavigationException {
		
		HttpSession session = req.getSession(false);
		DistinguishedName personDN = null;
		if (NavigationHelper.isPersonSelected(req)) {
			String personDNStr = NavigationHelper.getSelectedPerson(req);
			personDN = new DistinguishedName(personDNStr);
		} else {			
			String accountDN = (String) session.getAttribute("accountDNForModify");
			String modAction = getModifyAction(req);
			// In read-only mode the account comes from the request parameter instead of the
			// session entry used for modify.
			if (modAction.equals("readonly")) {
				accountDN = req.getParameter("account_dn");
			}
			Account account = getAccountFromSession(session, accountDN);
			personDN = account.getOwnerDN();
		}
		
		return personDN;
	}

	
	/**
	 * Returns the service of the given account, read through the account's managed object.
	 * 
	 * @param req
	 * @param accountDN
	 * @return the service for the account, or null on error
	 */
	private Service getServiceForAccount(HttpServletRequest req, String accountDN) {
		
		
		final String methodName = "getServiceForAccount";
		
		try {
			HttpSession session = req.getSession(false);
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) session.getAttribute("subject");
			AccountMO accountMO = new AccountMO(platform, subject, new DistinguishedName(accountDN));
			return accountMO.getService().getData();
		} catch (RemoteException e) {
			traceException(methodName, e, null);
		} catch (ApplicationException e) {
			traceException(methodName, e, null);
			SystemLog.getInstance().logError(this, methodName, e.getMessageId(), e.getTokens());
		}
		return null;
	}

	/**
	 * Returns the service distinguished name
	 * 
	 * @param req
	 * @return the service dn in this mode
	 */
	private DistinguishedName getServiceDN(HttpServletRequest req) {
		
		HttpSession session = req.getSession(false);
		String modifyAction = getModifyAction(req);
		DistinguishedName serviceDN = null;
		if (modifyAction.equals("readonly")) {
			String accountDN = req.getParameter("account_dn");
			Account account = getAccountFromSession(session, accountDN);
			serviceDN = account.getServiceDN();
		}
		else if (modifyAction.equals("modify")) { // We have entry in session about the account's dn
			String accountDN = (String) session.getAttribute("accountDNForModify");
			Account account = getAccountFromSession(session, accountDN);
			serviceDN = account.getServiceDN();
		}
		else {
			// Find out the service from the session, since we are provisioning
			String serviceDNStr = (String) session.getAttribute("serviceDN");
			serviceDN = new DistinguishedName(serviceDNStr);
		}
		return serviceDN;
	}
	
	
	/**
	 * Creates the html screen for the account compliance page.
	 * 
	 * @param req
	 * @param res
	 * @param attrValMap
	 * @param attrChanges
	 * @param allowNonCompliantAcct true lets the user uncheck the suggested changes, false keeps the checkboxes checked
	 * @param readOnlyTrue when it is read only mode
	 * @param errorMessage message to show above the rows, or null
	 * @return the html page for account compliance page.
	 */
	private String createScreen(HttpServletRequest req, HttpServletResponse res, Map attrValMap, List attrChanges, boolean allowNonCompliantAcct, boolean readOnlyTrue, String errorMessage) throws ServletException {

		Locale locale = getLocale(req);
		// Set constants
		final I18NMessage labels = new I18NMessage(locale, "Labels");
		final I18NMessage messages = new I18NMessage(locale, "Messages");
		req.getSession(false);
		
		StringBuffer xml = new StringBuffer("");
		Tag page = new Tag("page");
		xml.append(page.open());
		Tag head = new Tag("head");
		xml.append(head.open());
		String pathString = getPathString(req, readOnlyTrue);
		
		// eruid must be present in the map; its value is used as the final path element.
		AttributeValue userIdAttrVal = (AttributeValue)attrValMap.get("eruid");
		String userID = userIdAttrVal.getString();
		String finalPathStr = TextUtility.escapeSpecialCharacters(userID);
		
		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels)); // RTL support
		xml.append(pathInfo.open());
		Tag pathTag = new Tag("path", pathString);
		xml.append(pathTag.toString());
		Tag pathFinalTag = new Tag("finalPath", finalPathStr);
		xml.append(pathFinalTag.toString());
		xml.append(pathInfo.close());
		xml.append(head.close());
		
		Tag body = new Tag("body");
		xml.append(body.open());
		// Display a cue
		Tag cue = new Tag("cue", messages.getMessage(CUE));
		xml.append(cue.toString());
		String helpTopic = getHelpTopic(req, readOnlyTrue);
		xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));
		Tag list = new Tag("list");
		// Read-only mode drops the enforce column, leaving three data columns.
		String numOfColumns = readOnlyTrue ? "3" : "4";
		list.addAttribute("dataCols",numOfColumns);
		
		xml.append(list.open());
		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort","true");
		xml.append(listHeader.open());
		Tag colHeader = new Tag("colHeader", labels.getMessage(ATTRIBUTE)); // TMS
		xml.append(colHeader.toString());
		colHeader = new Tag("colHeader", labels.getMessage(NON_COMPLIANT_VAL)); // TMS
		xml.append(colHeader.toString());
		colHeader = new Tag("colHeader", labels.getMessage(SUGGESTED_VAL)); // TMS
		xml.append(colHeader.toString());
		if (!readOnlyTrue) {
			colHeader = new Tag("colHeader", labels.getMessage(ENFORCE_SUGGESTED_VAL)); // TMS
			xml.append(colHeader.toString());
		}
		
		if (!readOnlyTrue) { 
			String url = createURL(COMMAND_CONTINUE);
			String alt = messages.getMessage(ALT_CONTINUE);
			String image =  "buttoncontinue";
			xml.append(new Button(url, alt, image).toString()); // create hyperlinks 
			url = createURL(COMMAND_APPLY);
			alt = messages.getMessage(ALT_APPLY);
			image = IMAGE_APPLY;
			xml.append(new Button(url, alt, image).toString()); // create hyperlinks 
			url = createURL(COMMAND_BACK);
			alt = labels.getMessage(BACK_ALT);
			image = "buttonback";
			xml.append(new Button(url, alt, image ).toString()); // create hyperlinks
		}
		else {
			
			String url = JS_CLOSE_WINDOW;
			String alt = messages.getMessage(ALT_DONE);
			String image =  IMAGE_DONE;
			xml.append(new Button(url, alt, image).toString()); // create hyperlinks 
		}

		
		xml.append(listHeader.close());
		
		// Process the data 
		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());

		// The length check leaves out messages of a single character.
		if (isValid(errorMessage) && errorMessage.length() > 1) {
			Tag msg = new Tag("message",TextUtility.escapeSpecialCharacters(errorMessage));
			xml.append(msg.toString());
		}
		int index = 0;
		Iterator i = attrChanges.iterator();
		while (i.hasNext()) {
			AttributeChangeOperation attrChangeOp = (AttributeChangeOperation)i.next();
			xml.append(constructRow(req, attrValMap, attrChangeOp, index, allowNonCompliantAcct, readOnlyTrue));
			index++;
		}
		xml.append(listBody.close());
		xml.append(list.close());
		xml.append(body.close());
		xml.append(page.close());

		return xml.toString();
	}

	private String getHelpTopic(HttpServletRequest req, boolean readOnlyTrue) {
		
		String helpTopic = "";
		
		String uiContext = UIContext.getUIContext(req);
		if (readOnlyTrue) {
			if (uiContext.equals("myEnrole")) {
				helpTopic = "HOME_MANAGEACCOUNTS_COMPLIANCEPAGE";
			}
			else if (uiContext.equals("myOrganization")) {
				helpTopic = "MYORG_MANAGEPEOPLE_ACCOUNTS_COMPLIANCEPAGE";
			}
			else if (uiContext.equals("provisioning")) {
				helpTopic = "PROVISIONING_MANAGESERVICES_ACCOUNTS_COMPLIANCEPAGE";
			}
			else if (uiContext.equals("search")) {
				String category = SearchUtility.getSearchCategory(req);
				if (category.equals("Account") ||
						category.equals("SystemUser")) {
					helpTopic = "SEARCH_ACCOUNTS_COMPLIANCEPAGE";
				}
				else {
					helpTopic = "SEARCH_SERVICES_ACCOUNTS_COMPLIANCEPAGE";
				}
			}
		}
		else {
			String modifyAction = getModifyAction(req);
			boolean isItForProvisioning = modifyAction.equals("provision");
			if (uiContext.equals("myEnrole")) {
				if (isItForProvisioning) {
					helpTopic = "HOME_MANAGEACCOUNTS_ADD_COMPLIANCEPAGE";
				}
				else {
					helpTopic = "HOME_MANAGEACCOUNTS_MODIFY_COMPLIANCEPAGE";
				}
			}
			else if (uiContext.equals("myOrganization")) {
				if (isItForProvisioning) {
					helpTopic = "MYORG_MANAGEPEOPLE_ACCOUNTS_ADD_COMPLIANCEPAGE";
				}
				else {
					helpTopic = "MYORG_MANAGEPEOPLE_ACCOUNTS_MODIFY_COMPLIANCEPAGE";
				}
			}
			else if (uiContext.equals("provisioning")) {
				helpTopic = "PROVISIONING_MANAGESERVICES_ACCOUNTS_MODIFY_COMPLIANCEPAGE";
			}
			else if (uiContext.equals("search")) {
				String category = SearchUtility.getSearchCategory(req);
				if (category.equals("Account") ||
						category.equals("SystemUser")) {
					helpTopic = "SEARCH_ACCOUNTS_MODIFY_COMPLIANCEPAGE";
				}
				else {
					helpTopic = "SEARCH_SERVICES_ACCOUNTS_MODIFY_COMPLIANCEPAGE";
				}
			}
			
		}
	
		return helpTopic;
	}

	private String getPathString(HttpServletRequest req, boolean readOnlyTrue) {
		
		HttpSession thisSession = req.getSession(false);
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		String pathString = null;
		if (readOnlyTrue) {
			pathString = labels.getMessage("accountListPath");
		}
		else {
			String modAction = getModifyAction(req);
			if (modAction.equals("modify")) {
				pathString = labels.getMessage("accountListPathFinalModify");
			}
			else {
				pathString = labels.getMessage("provisioNewService");
			}
		}

		if (fromMyOrganization(req)) {
			String personName = (String) thisSession.getAttribute("accountPersonName");
			return Path.getPath(labels, UIContext.getPathBase(req), personName, pathString);
		} else {
			return Path.getPath(labels, UIContext.getPathBase(req), pathString);
		}
	}

	
	
	/**
	 * Creates each row of this screen based on the account compliance data.
	 * 
	 * @param req
	 * @param attrMap map containing the name of the attribute as keys and the attribute value object as the value.
	 * @param attrChangeOp
	 * @param index - index
	 * @param nonCompliantAcctAllowed
	 * @param readOnly - whether to display it as read-only.
	 * @return the string based on this data
	 */
	private String constructRow(HttpServletRequest req, Map attrMap, AttributeChangeOperation attrChangeOp, int index, boolean nonCompliantAcctAllowed, boolean readOnly) {

		final String methodName = "constructRow";
		
		Collection attrVals = attrChangeOp.getChangeData();
		// Only the first value of the change data is shown; an operation with no values would
		// throw here.
		AttributeValue attrVal =  (AttributeValue)attrVals.iterator().next();
		traceText(methodName,"required attribute change op: "+ attrChangeOp);
		// Get name and the corresponding displayname
		String attrName = attrVal.getName();
		String value = attrVal.getString();
		Map attrProps = (Map)req.getAttribute(ATTR_PROPERTIES);
		// The properties map comes from getPolicySuggestedAttrChanges; an attribute missing from
		// it makes attrProperty null.
		AttributeProperty attrProperty = (AttributeProperty) attrProps.get(attrName);

		I18NMessage labels = new I18NMessage(req.getLocale(), "Labels");

		// Find out the present value and the display value
		String displayValue = attrProperty.getDisplayName(value);
		AttributeValue currentAttrVal = (AttributeValue)attrMap.get(attrName);
		String currentVal = "";
		if (currentAttrVal != null) {
			currentVal = currentAttrVal.getString();
			if (currentVal == null) {
				currentVal = "";
			}
		}

		
		// Supporting data labels map raw values to display text per attribute; when a label
		// exists, it replaces the value for both the suggested and the current column.
		Map supportingDataLabelsMap = (Map)req.getAttribute(SUPPORTING_DATA_LABELS);
		if (supportingDataLabelsMap != null && supportingDataLabelsMap.containsKey(attrName)) { 
			Map map = (Map)supportingDataLabelsMap.get(attrName);
			String dispVal = (String)map.get(value); 
			if (dispVal != null && !dispVal.equals("")) {
				displayValue = dispVal;
			}
			// Also for currentVal
			String currentValue  = (String)map.get(currentVal);
			if (currentValue != null && !currentValue.equals("")) {
				currentVal = currentValue;
			}
		}

		// Values are escaped only after label lookup, because the lookup keys are raw values.
		displayValue = TextUtility.escapeSpecialCharacters(displayValue);
		currentVal = TextUtility.escapeSpecialCharacters(currentVal);
		
		StringBuffer sb = new StringBuffer();
		Tag row = new Tag("row");
		sb.append(row.open());
		// true attr name is the first one, so use the prettyprint
		String attrLabel = getAttributeLabel(attrName, req.getLocale());
		sb.append(new Tag("data", attrLabel).toString());
		int modAction = attrChangeOp.getModificationAction();
		
		// 1 = add, 2 = set, 3 = remove
		switch(modAction) { 
			case AttributeChangeOperation.ADD_ACTION :
				sb.append(new Tag("data", " ").toString()); // dummy value
				sb.append(new Tag("data", displayValue).toString());
				break;
			case AttributeChangeOperation.REPLACE_ACTION :
				sb.append(new Tag("data", currentVal).toString());
				if (value == null) {
					value = labels.getMessage(NO_SUGGESTED_VALUE); //TMS
				}
				sb.append(new Tag("data", value).toString());
				break;
			case AttributeChangeOperation.REMOVE_ACTION :
				sb.append(new Tag("data", displayValue).toString());
				String displayVal = " ";
				if (attrProperty.isSingleValued()) {
					displayVal = labels.getMessage(NO_SUGGESTED_VALUE); //TMS
				}
				sb.append(new Tag("data", displayVal).toString());
				break;
		}

		// if readonly, no need for check box
		if (!readOnly) {
			// include a checkbox
			Tag input = new Tag("input");
			input.addAttribute("type","checkbox");
			input.addAttribute("name", ENFORCE_COMPLIANT_CHECKBOX);
			// The row index is the value posted back; applySuggestedValues uses it to pick the
			// change from the session list.
			input.addAttribute("value", String.valueOf(index));
			// Rows start checked, so submitting without changes applies every suggestion.
			input.addAttribute("checked", "true");
			if (!nonCompliantAcctAllowed) {
				// Without this handler the user could uncheck a change that the enforcement action
				// requires.
				input.addAttribute("onClick", "javascript:forceCheckBoxChecked();");
			}
			Tag action = new Tag("action", input);
			sb.append(action.toString());
		}
		sb.append(row.close());
		traceText(methodName,"end of this method...");
		return sb.toString();
	}
	
	/**
	 * Falls back to the raw attribute name when the custom labels bundle has no entry for it.
	 */
	protected String getAttributeLabel(String attributeName, final Locale locale) { 
		ResourceBundle labels = ResourceBundle.getBundle("com.ibm.itim.bundles.CustomLabels", locale);
		String label = null;
		try {
			label = labels.getString(attributeName);
		}
		catch(MissingResourceException e) {
			label = attributeName;
		}
		return label;
	}

	/**
	 * Finds the suggested account compliance attribute changes from the
	 * provisioning policy and adds them, sorted by attribute name, to
	 * the given vector. Also sets the attribute properties and the
	 * supporting data labels as request attributes.
	 * 
	 * Possible values: 
	 * 1 (compliant), 2, 3 (correctable, with required changes)
	 * 
	 * @param req
	 * @return the integer flag
	 * @throws NavigationException
	 * @throws ApplicationException
	 */
	private int getPolicySuggestedAttrChanges(HttpServletRequest req, AttributeValues attrValues, Vector attrChOps) throws NavigationException, ApplicationException, RemoteException, IOException, ServletException {
		final String methodName = "getPolicySuggestedAttrChanges";
		HttpSession session = req.getSession(false);
		Subject subject = (Subject) session.getAttribute("subject");
		PlatformContext platformCtx = ITIMPlatformContext.getInstance();
		DistinguishedName ownerDN = getAcctOwnerDN(req); 
		PersonMO owner = new PersonMO(platformCtx, subject, ownerDN);
		DistinguishedName serviceDN = getServiceDN(req);
		ServiceMO service = new ServiceMO(platformCtx, subject, serviceDN);
		// getServiceDN resolves the service differently per mode: from the listed account in
		// readonly and modify modes, from the session "serviceDN" when provisioning.
		traceText(methodName,"NOTE: serviceDN and serviceMO's dn should not be null ====> serviceDN: " + serviceDN + "      serviceMO's dn: "
				+ service.getDistinguishedName());
		com.ibm.itim.apps.provisioning.AccountManager acctMgr = new com.ibm.itim.apps.provisioning.AccountManager(platformCtx, subject);
		Compliance compliance = null;
		AttributeChanges reqAttrChanges = new AttributeChanges();

		compliance = acctMgr.checkAccountCompliance(owner, service, attrValues);
		// constructRow reads this request attribute, so it has to be set before createScreen runs.
		req.setAttribute(ATTR_PROPERTIES, compliance.getAttributeProperties());
		traceText(methodName,"compliance: "+ compliance);
		// Required changes and supporting labels are collected only for state 3; for 1 and 2 the
		// vector stays empty and the supporting labels request attribute is not set.
		if (compliance.getCompliance() == Account.CONSTRAINT_VIOLATION) {
			reqAttrChanges = compliance.getRequiredChanges();
			Collection values = reqAttrChanges.values();
			traceText(methodName,"The account is not == "
					+ " compliant: values.size() should not be 0 ==> num of suggested values: " + values.size());
			attrChOps.addAll(values);
			// Sort the changes by attribute name
			Collections.sort(attrChOps, new AttributeChangeOpComparator());
			// Get and set supporting label
			Map supportingDataLabels = getSupportingDataLabels(req, attrValues, attrChOps);
			req.setAttribute(SUPPORTING_DATA_LABELS, supportingDataLabels);
		}
		return compliance.getCompliance();
	}

	private AccountManager getAccountManager() {
		AccountManager accountManager = null;
		final String methodName = "getAccountManager";
		try {
			// The home class is loaded once and cached in a static field; concurrent first calls
			// may each load it, which yields the same class.
			AccountManagerHome accountManagerHome = (AccountManagerHome) EJBFactory.getHome("enroleejb.AccountManagerHome", accountManagerHomeClass != null ? accountManagerHomeClass
					: (accountManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.account.AccountManagerHome")));
			accountManager = accountManagerHome.create();
		} catch (NamingException e) {
			traceException(methodName, e, e.getMessage());
		} catch (CreateException e) {
			traceException(methodName, e, e.getMessage());
		} catch (RemoteException e) {
			traceException(methodName, e, e.getMessage());
		}
		return accountManager;
	}

	private TenantPropertiesManager getTenantPropsMgr() {
		
		final String methodName = "getTenantPropsMgr";
		TenantPropertiesManager tenantPropsMgr = null;
		try {
			TenantPropertiesManagerHome tenantPropsMgrHome = (TenantPropertiesManagerHome) EJBFactory.getHome("enroleejb.TenantPropertiesManagerHome", 
					tenantPropsMgrHomeClass != null? tenantPropsMgrHomeClass :(tenantPropsMgrHomeClass = loadClass("com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome")));
			tenantPropsMgr = tenantPropsMgrHome.create();
		} catch (NamingException e) {
			traceException(methodName, e, e.getMessage());
		} catch (CreateException e) {
			traceException(methodName, e, e.getMessage());
		} catch (RemoteException e) {
			traceException(methodName, e, e.getMessage());
		}
		return tenantPropsMgr;
	}
	
	/**
	 * Gets the ejb for ServiceManager.
	 * 
	 * @return the service manager EJB
	 */
	private ServiceManager getServiceManager() {

		ServiceManager serviceManager = null;
		final String methodName = "getServiceManager";
		try {
			ServiceManagerHome serviceManagerHome = (ServiceManagerHome) EJBFactory.getHome("enroleejb.ServiceManagerHome", 
					serviceManagerHomeClass != null? serviceManagerHomeClass : (serviceManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.service.ServiceManagerHome")));
			serviceManager = serviceManagerHome.create();

		} catch (NamingException e) {
		    traceException(methodName, e, e.getMessage());
		} catch (CreateException e) {
		    traceException(methodName, e, e.getMessage());
		} catch (RemoteException e) {
		    traceException(methodName, e, e.getMessage());
		}
		return serviceManager;
	}
	
	/**
	 * Applies the selected suggested values to the form data kept in the session.
	 * @param req
	 * @return 1 if all suggested changes were selected, otherwise 3
	 */
	private int applySuggestedValues(HttpServletRequest req) {
		
		final String methodName = "applySuggestedValues";
		traceText(methodName, "===== Entering the method =====");
		HttpSession session = req.getSession(false);
		// Get the attribute changes that are required.
		List attrChanges = (List)session.getAttribute(REQUIRED_ATTR_CH_OPS);
		// Get the checkbox values
		String[] selected =  req.getParameterValues(ENFORCE_COMPLIANT_CHECKBOX);
		// No checkbox ticked sends no parameter at all, so nothing is applied and the account
		// stays non-compliant (3).
		if (selected == null) {
			return 3;
		}
		int acctCompliance = 3;
		// All changes selected means every suggested value is applied, so the account is reported
		// as compliant (1); any deselected change leaves it at 3.
		if (attrChanges.size() == selected.length) {
			acctCompliance = 1;
		}

		List selectedAttrChanges = new Vector();
		for(int i = 0; i < selected.length; i++) {
			String indexStr = selected[i];
			int index = Integer.parseInt(indexStr);
			// Each checkbox value is the row index written by constructRow, so it indexes the list
			// stored in the session under REQUIRED_ATTR_CH_OPS; that list is sorted by attribute
			// name before storing, and rows were rendered in that same order, which keeps the
			// indexes aligned.
			selectedAttrChanges.add(attrChanges.get(index));
		}

		// Build an account from the form data kept in the session
		Map attrValMap = (Map) session.getAttribute(FORMDATA_ATTRVAL);
		Map valueMap = (Map) session.getAttribute(FORMDATA_VAL);
		DistinguishedName serviceDN = this.getServiceDN(req);
		String acctProfile = getAccountProfileName(session, serviceDN.toString());
		Collection acctAttrVals = attrValMap.values();
		Account account = new Account(acctProfile);
		account.setAttributes(new AttributeValues(acctAttrVals));

		Collection modifiedAttrNames = new Vector();
		
		Iterator i = selectedAttrChanges.iterator();
		while(i.hasNext()) {
			AttributeChangeOperation attrChOp = (AttributeChangeOperation)i.next();
			Collection attrVals = attrChOp.getChangeData();
			AttributeValue attrVal = (AttributeValue)attrVals.iterator().next();
			String attrName = attrVal.getName();
			modifiedAttrNames.add(attrName);
			int modifyAction = attrChOp.getModificationAction();
			// 1 = add, 2 = set, 3 = remove
			switch(modifyAction) { 
				case AttributeChangeOperation.ADD_ACTION :
					account.addAttribute(attrVal);
					break;
				case AttributeChangeOperation.REPLACE_ACTION :
					account.setAttribute(attrVal);
					break;
				case AttributeChangeOperation.REMOVE_ACTION :
					account.removeAttribute(attrVal);
					break;
			}
		}
		
		// The account built above carries the results of the add, set and remove steps; they are
		// copied back into both session maps so the form and the schedule page see the corrected
		// values. An empty result drops the attribute, one value is stored as a plain value in the
		// values map, and several values as the collection.
		Iterator nameIt = modifiedAttrNames.iterator();
		while(nameIt.hasNext()) {
			String attrName = (String)nameIt.next();
			AttributeValue modifiedAttrVal = account.getAttribute(attrName);
			Collection modifiedAttrValues = modifiedAttrVal.getValues();
			traceText(methodName,"modified attr values for " + attrName + ":\n" +  modifiedAttrValues);
			if (modifiedAttrValues.size() == 0) {
				attrValMap.remove(attrName);
				valueMap.remove(attrName);
			}
			else if (modifiedAttrValues.size() == 1) { 
				attrValMap.put(attrName, modifiedAttrVal);
				valueMap.put(attrName, modifiedAttrValues.iterator().next());
			}
			else if (modifiedAttrValues.size() > 1) {
				attrValMap.put(attrName, modifiedAttrVal);
				valueMap.put(attrName, modifiedAttrValues);
			}
		}
		return acctCompliance;
	}

	/*
	 * 
	 * @param req
	 * @return the mode: "modify", "provision" or "readonly"
	 */
	private String getModifyAction(HttpServletRequest req) {

		HttpSession session = req.getSession(false);
		// Apart from a read-only request, the mode stored in the session wins over the request, so
		// later submits of this page (continue, apply, back) keep the mode chosen on first display.
		if ("readonly".equals(req.getParameter("modify"))) {
			return "readonly";
		}
		String action = session == null ? null : (String) session.getAttribute("modify");
		if (action != null && !action.equals("")) { // Already modifying state is there. Return
			return action;
		}
		// If modify is not present in session, get from the request
		action = req.getParameter("modify");
		// An absent or empty "modify" parameter means provisioning.
		if (action == null || action.equals("")) { // it is provisioning
			action = "provision";
		}
		// Read-only mode is never stored, so opening the read-only page does not switch an ongoing
		// provision or modify flow.
		if (session != null && !action.equals("readonly")) {
			session.setAttribute("modify", action);
		}
		return action;
	}
	
	
	/**
	 * Stores the compliance state as a string in the session under ACCT_COMPLIANCE so the schedule
	 * servlet can read it after the include.
	 */
	private void forwardToScheduleAccountServlet(HttpServletRequest req, HttpServletResponse res, int compliance, String errorMessage) throws ServletException, IOException {

		HttpSession session = req.getSession(false);
		session.setAttribute(ACCT_COMPLIANCE, String.valueOf(compliance));
		if (errorMessage != null && !errorMessage.equals("")) {
			req.setAttribute("errMessage", errorMessage);
		}
		String targetURL = "account_schedule0";
		
		getServletContext().getRequestDispatcher("/" + targetURL).include(req,res);
	}
	
	
	/**
	 * Creates the URL for the account compliance page
	 * of the command specified.
	 * 
	 * Javascript submit method   
	 * @param command The command to be given to the servlet. Make sure it is not null.
	 */
	private String createURL (String command) {
		
		// Builds a link that submits the 'body' form to this servlet with the given command, for
		// example "javascript:submitAction(document.forms['body'],'account_compliance','apply');".
		StringBuffer url = new StringBuffer(JS_PREFIX);
		url.append(URL);
		url.append("','");
		url.append(command);
		url.append(JS_POSTFIX);
		return url.toString();
	}

	/**
	 * Includes the account list page with the given error message.
	 * 
	 * @param req
	 * @param res
	 * @param errorMessage
	 * @throws ServletException
	 * @throws IOException
	 */
	private void forwardToAccountList(HttpServletRequest req, HttpServletResponse res, String errorMessage)
			throws ServletException, IOException {
		
		req.setAttribute("errMessage", errorMessage);
		getServletContext().getRequestDispatcher("/account_list").include(req, res);
	}
	
	
	/**
	 * Gets the account from the session.
	 * 
	 * @param session
	 * @param accountDN
	 * @return the account from this session
	 */
	private Account getAccountFromSession(HttpSession session, String accountDN) {
		
		// Looks the account up only in the list cached in the session under "accountsFromList";
		// returns null when no DN matches.
		if (accountDN == null) {
			throw new IllegalArgumentException("accountDN is null");
		}
		Account account = null;
		Collection accounts = (Vector) session.getAttribute("accountsFromList");
		Iterator i = accounts.iterator();
		while(i.hasNext()) {
			account = (Account)i.next();
			DistinguishedName checkAccountDN = account.getDistinguishedName();
			if (checkAccountDN.equals(new DistinguishedName(accountDN))) return account;
		}
		return null;
	}

	/**
	 * Returns the signed auth object.
	 * 
	 * @param subject
	 * @return the signed token
	 * @throws ApplicationException
	 */
	private AuthenticationObject getSignedToken(Subject subject) throws ApplicationException {

		return AuthenticationObjectExtractor.getAuthenticationObject(subject);
	}
	
	protected void forwardPage(HttpServletRequest req,
			HttpServletResponse res, String page) throws ServletException {
		
		try {
			getServletContext().getRequestDispatcher("/"+page).forward(req, res);
		}
		catch(Exception e) {
		    traceException("forwardPage", e, null);
			StandardExceptionParameters.logException(this,"forwardPage",e);
			throw new ServletException();
		}
		
	}

	/**
	 * Returns the service's enforce action value.
	 * 
	 * @param req
	 * @param service
	 * @return the action
	 * @throws ApplicationException
	 */
	private int getComplianceAction(HttpServletRequest req, Service service) throws ApplicationException {

		final String methodName = "getComplianceAction";
		int enforceAction = service.getNonComplianceAction();
		// 4 means the tenant-wide setting applies
		if (enforceAction == Service.USE_GLOBAL_SETTING) {
			traceText(methodName,"Service's nonCompliance action is GLOBAL");
			TenantPropertiesManager tenantPropsMgr = null;
			try {
				tenantPropsMgr = this.getTenantPropsMgr();
				HttpSession session = req.getSession(false);
				Subject subject = (Subject) session.getAttribute("subject");
				AuthenticationObject signedToken = this.getSignedToken(subject);
				DirectorySystem dirSystem = 
					tenantPropsMgr.getDirectorySystem(signedToken, signedToken.getTenantDN().toString());
				enforceAction = dirSystem.getNonComplianceAction();
			}
			catch (java.rmi.RemoteException e) {
			    traceException(methodName, e, null);
				// Remote and processing failures are rethrown as ApplicationException so callers
				// handle one error type.
				throw new ApplicationException(e.getMessage());	
			}
			catch(AppProcessingException e) {
			    traceException(methodName, e, null);
				throw new ApplicationException(e.getMessage());
			}
			finally {
				try {
					if (tenantPropsMgr != null) tenantPropsMgr.remove();
				} catch (Throwable e) {
					// ignore since nothing can be done at this point
				}
			}
		}		
		
		// This label is only used for tracing; values other than 0, 1 and 2 are traced as an empty
		// label.
		String enforceActionStr = ""; 
		switch(enforceAction) {
			case Service.MARK_NONCOMPLIANT : 
				enforceActionStr = "MARK NONCOMPLIANT";
				break;
			case Service.SUSPEND_NONCOMPLIANT : 
				enforceActionStr = "SUSPEND NONCOMPLIANT"; 
				break;
			case Service.CORRECT_NONCOMPLIANT : 
				enforceActionStr = "CORRECT NONCOMPLIANT"; 
				break;
		}
		traceText(methodName,"===> Final enforce action: "+enforceActionStr);
		return enforceAction;
	}

	private Map getSupportingDataLabels(HttpServletRequest req, AttributeValues attrValues, Vector attrChOps) throws ServletException, IOException {

		Map attributeValuesMap = new HashMap(); 
		Iterator i = attrChOps.iterator(); 
		while(i.hasNext()) { 
				AttributeChangeOperation attrChOp = (AttributeChangeOperation)i.next();
				Collection nonCompliantAttributeValues = attrChOp.getChangeData();
				Iterator j = nonCompliantAttributeValues.iterator();
				while(j.hasNext()) {
					AttributeValue nonCompliantAttrVal = (AttributeValue)j.next();
					if (nonCompliantAttrVal != null) { 
						String attrName = nonCompliantAttrVal.getName();
						Collection values = (Collection) attributeValuesMap.get(attrName);
						if (values == null) { 
							values = new Vector(); 
							attributeValuesMap.put(attrName, values);
							}
						values.add(nonCompliantAttrVal);
					}
				}
		}
		// Now also collect the present values, remember that present value should come with the non compliant values
		Set attrNames = attributeValuesMap.keySet();
		Iterator nameIt  = attrNames.iterator();
		while(nameIt.hasNext()) { 
			String attrName = (String)nameIt.next();
			AttributeValue attrVal = attrValues.get(attrName);
			if (attrVal != null) { 
				Collection values = (Collection) attributeValuesMap.get(attrName);
				values.add(attrVal);
			}
		}
		
		Map supportingDataLabels = new HashMap(0);
		Form formBean = null; 
		
		try { 
			HttpSession session = req.getSession(false);
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			FormHome formHome = (FormHome)EJBFactory.getHome("enroleejb.FormHome",formHomeClass != null ? formHomeClass : (formHomeClass = loadClass("com.ibm.itim.apps.ejb.formViewer.FormHome")));
			formBean = formHome.create();
			String serviceDN = getServiceDN(req).toString(); 
			String profileName = getAccountProfileName(session, serviceDN);
			Locale locale = req.getLocale(); 
			supportingDataLabels = formBean.resolveSupportingDataLabels(
					signedToken, profileName, attributeValuesMap, serviceDN, locale); 
		}
		catch(Exception e) {
			// Any failure here aborts page rendering with a ServletException, unlike the other EJB
			// helpers which only trace.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSupportingDataLabels", e);
			StandardExceptionParameters.logException(CLASS_NAME, "getSupportingDataLabels", e);
			throw new ServletException(e.getMessage());
		}
		finally {
			try {
				if (formBean != null) formBean.remove();
			}
			catch(Exception e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSupportingDataLabels", e);
				StandardExceptionParameters.logException(CLASS_NAME, "getSupportingDataLabels", e);
			}
		}
		
		return supportingDataLabels;
	}

	
	/**
	 * Gets the account from the directory
	 * 
	 * @param req HttpServletRequest because it has access to session and subject
	 * @param accountDNStr
	 * @return the account for this dnstr
	 */
	private Account getAccountFromDirectory(HttpServletRequest req, String accountDNStr) {
		
		final String methodName = "getAccountFromDirectory";
		
		if (accountDNStr == null) {
			throw new IllegalArgumentException("accountDN is null");
		}
		
		DistinguishedName accountDN = new DistinguishedName(accountDNStr);
		HttpSession session = req.getSession(false);
		Subject subject = (Subject)session.getAttribute("subject");
		Account account = null;
		try {
			PlatformContext platformCtx = ITIMPlatformContext.getInstance();
			AccountMO accountMO = new AccountMO(platformCtx, subject, accountDN);
			account =  accountMO.getData();
		} catch (ApplicationException ae) {
			traceException(methodName, ae, null);
			SystemLog.getInstance().logError(this, methodName, ae.getMessageId(), ae.getTokens());			
		} catch (RemoteException re) {
			traceException(methodName, re, null);
		}	
			
		return account;
	}
	
	/**
	 * Turns a missing EJB home class into an Error, so the callers' checked-exception handlers do
	 * not catch it.
	 */
	static Class loadClass(String className) {
	    try {
	        return Class.forName(className);
	    } 
	    catch (ClassNotFoundException e) {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	}
	
	/**
	 * Orders change operations by the name of the first attribute value in each operation's change
	 * data, using case-sensitive String order; every operation must carry at least one value.
	 */
	class AttributeChangeOpComparator implements Comparator {
		
		public int compare(Object o1, Object o2) {

			AttributeChangeOperation attrChOp1 = (AttributeChangeOperation)o1;
			AttributeChangeOperation attrChOp2 = (AttributeChangeOperation)o2;
			AttributeValue attrVal1 = (AttributeValue)attrChOp1.getChangeData().iterator().next();
			AttributeValue attrVal2 = (AttributeValue)attrChOp2.getChangeData().iterator().next();
			
			String attrName1 = attrVal1.getName();
			String attrName2 = attrVal2.getName();
			
			// Comparison is case-sensitive, so for example "Mail" sorts before "cn".
			return attrName1.compareTo(attrName2);
		
		}
	}

}
