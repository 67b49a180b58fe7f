/*
 * Builds the XML page for modifying one password policy, shown as three tabs: policy details, the
 * services the policy targets, and its password rules. service checks for a live session, then
 * createPasswordPolicyModifyScreen picks the selected tab. On first arrival from the list
 * (from_list=y) it loads the policy and the per-attribute access rights from the password policy
 * manager EJB; on later requests it takes them from the session and merges the posted form data
 * into the policy. The session attributes pwd_policy_DN, passwordPolicyInfo and
 * pswdPolicyAccessRights carry state between requests, so later requests rely on a first-arrival
 * request having set them. The selected tab's body comes from createPolicyInfo, createServiceList
 * or createPasswordRules, and the access-rights map decides whether each policy field is editable,
 * read-only or shown by label only.
 */
package com.ibm.itim.webclient.policy;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.PasswordPolicyManager;
import com.ibm.itim.apps.ejb.policy.PasswordPolicyManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.PasswordPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.policy.util.PolicyTargetUI;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Holds only constants in its fields, so all per-request state lives in the request and the HTTP
 * session. The XML string built by createPasswordPolicyModifyScreen is handed to the inherited
 * toHtml for output.
 */
public class PasswordPolicyModifyServlet extends ListRenderingServlet {
	/**
	 * Class tag passed to every trace and message log call in this servlet.
	 */
	private static final String CLASS_NAME = PasswordPolicyModifyServlet.class.getName();
	/**
	 * Receives the exception traces, each logged at DEBUG_MIN, from service and from every helper
	 * that catches an exception.
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
	/**
	 * Used only in service, to record the error code and tokens of an AppProcessingException.
	 */
	private static final SystemLog messageLogger = SystemLog.getInstance();

//	ACTIONS
	private static final String MODIFY_ACTION = "modify";
	
//	JavaScript links
	private static final String POLICY_INFO_JS = "javascript:switchToSelectedTabs('password_policy_modify','policyInfo','')";
	/**
	 * RenderTabs sets each of these three links as a tab's url only when that tab is not the
	 * selected one. The second argument to switchToSelectedTabs names the tab to show, and it
	 * matches the strTab values policyInfo, serviceList and passwordRules.
	 */
	private static final String SERVICE_LIST_JS = "javascript:switchToSelectedTabs('password_policy_modify','serviceList','')";
	private static final String PWD_RULES_JS = "javascript:switchToSelectedTabs('password_policy_modify','passwordRules','')";	
	
//	NLS KEYS
	private static final String PASSWORD_POLICY_MODIFY = "passwordpolicymodify";
	/**
	 * Message keys for the cue text above the tabs, one per tab. PASSWORD_POLICY_MODIFY is reused
	 * as the page name, the form name and the final path message key.
	 */
	private static final String POLICY_INFO_MODIFY_CUE = "policyinfomodifycue";	
	private static final String SERVICE_LIST_MODIFY_CUE = "servicelistmodifycue";
	private static final String PWD_RULES_MODIFY_CUE = "pwdrulesmodifycue";
	/**
	 * MODIFY_DN is the request parameter that carries the DN chosen on the list screen. PWD_POL_DN
	 * is the session key that keeps that DN for later requests.
	 */
	private static final String MODIFY_DN = "modify_dn";
	private static final String PWD_POL_DN = "pwd_policy_DN";
	private static final String ENTITY_HOME = "enroleejb.EntityManagerHome";
	/**
	 * JNDI name passed to EJBFactory.getHome by both getPasswordPolicy and
	 * getAttributeRightsToModify.
	 */
	private static final String PASSWORD_POLICY_HOME = "enroleejb.PasswordPolicyManagerHome";
    /**
     * abortURL is placed inside a single-quoted JavaScript string in CANCEL_URL. The cancel button
     * uses it only when the UI context is "search".
     */
    private static final String abortURL = "search?command=GetPage&amp;category=PasswordPolicy";
    private static final String CANCEL_URL = "javascript:abort(document.forms['body'],'"+abortURL+"')";

		
	/**
	 * Prefix of the keys in the passwordrules properties that define custom rules. For example,
	 * the key password.rule.foo defines a rule named foo.
	 */
	private static final String CUSTOM_RULE_KEY_PREFIX = "password.rule.";
	/**
	 * Entry point for every request. It redirects an expired session to logon; otherwise it
	 * renders the page, or an error message when an AppProcessingException escapes.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {
		// The content type is set before either branch writes or forwards, so both the logon
		// forward and the rendered page go out as UTF-8.
		setUTF8ContentType(res);
		// Passing false means no new session is created, so null signals a missing or timed-out
		// session.
		HttpSession session = req.getSession(false);
		if(session == null) {
			Locale locale = getLocale(req);
			I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
			String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", message);
			// The localized timeout text travels to logon in the request attribute "message". The
			// return stops the page build, which would otherwise read session attributes from a
			// null session.
			getServletContext().getRequestDispatcher("/logon").forward(req, res);
			return;
		}
		try {
			UserAuthInfo userAuthInfo = getUserAuthInfo(req);
			// output the modify password policy screen
			String content = createPasswordPolicyModifyScreen(req, userAuthInfo);
			// The complete XML document is built first and handed over in one call, so an
			// exception during the build means nothing of the page is output.
			toHtml(content, req, res);
		} catch(AppProcessingException ape) {
			// An AppProcessingException is logged twice, as a trace and as an error code with
			// tokens in the message log. The user then sees its message in place of the page.
			traceLogger.exception(Level.DEBUG_MIN, 
					CLASS_NAME,
					"service", 
					ape);
			messageLogger.logError(CLASS_NAME, "service",
					ape.getErrorCode(), ape.getTokens());
			displayErrorMessage(req, ape.getMessage());
		}
	}

	/**
	 * Builds the whole page XML in one StringBuffer. Opened tags are closed in reverse order:
	 * page, head, body, tabSystem and form. Decides the selected tab and keeps the session's
	 * policy copy up to date before rendering that tab.
	 */
	private String createPasswordPolicyModifyScreen(HttpServletRequest req,
			UserAuthInfo userAuthInfo) throws AppProcessingException {
		// The session is not checked here because service returns early when it is null.
		HttpSession session = req.getSession(false);
		I18NMessage labels = getLabelsBundle(req);
		I18NMessage messages = getMessagesBundle(req);
		String message = "";
		String label = "";
		
		// An empty strTab means no tab was chosen explicitly. The branches below then either
		// default it or derive it from request_type.
		String strTab = req.getParameter("tabselected");
		if(strTab == null) {
			strTab = "";
		}
		
		StringBuffer xml = new StringBuffer("");
		Tag page = new Tag("page");
		page.addAttribute("name", PASSWORD_POLICY_MODIFY);		
		xml.append(page.open());
		
		Tag head = new Tag("head");
		xml.append(head.open());		

		Tag pathInfo = new Tag("pathInfo");
		// The path block carries the text direction of the labels bundle, so right-to-left locales
		// lay it out correctly.
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		
		xml.append(pathInfo.open());

		// create the path name
		String pathText = Path.getPath(labels,(String)session.getAttribute("pathName"),
													messages.getMessage("pwdPolicyPath"));
		Tag path = new Tag("path", pathText);
		xml.append(path.toString());

		// create the final name
		message = messages.getMessage(PASSWORD_POLICY_MODIFY);
		Tag pathFinal = new Tag("finalPath", message);
		xml.append(pathFinal.toString());

		xml.append(pathInfo.close());

		xml.append(head.close());

		// before rendering the tabs find out if the request is coming back from list screen
		// if so then set DN and policy model object in the session
		String fromList = req.getParameter("from_list");
		// Both branches set passwordPolicy and selectedPolicyDN. They feed the hidden policyDN
		// field and the tab renderers further down.
		PasswordPolicy passwordPolicy = null;
		String selectedPolicyDN = null;
		
		// Stays empty unless request_type is 12 ("types") or 11 ("instances"). A non-empty value
		// switches the service tab to a sub-screen and suppresses the submit, reset and cancel
		// buttons.
		String serviceScreen = "";
		boolean isNumberFormatException = false;
		// First arrival: the policy and the rights are fetched fresh through the EJB, and the tab
		// defaults to policyInfo when none was given.
		if((fromList != null) && (fromList.equals("y"))) {
			DistinguishedName userDN = new DistinguishedName(userAuthInfo.getUserDN());
			if(strTab.trim().length() == 0) {
				strTab = "policyInfo";
			}
			selectedPolicyDN = req.getParameter(MODIFY_DN);
			
	    	// Any failure surfaces as an AppProcessingException that propagates to service, so the
	    	// session is left untouched when the fetch fails.
	    	passwordPolicy = getPasswordPolicy(session, selectedPolicyDN);
	    	// The DN, the policy and the access rights are all keyed to the same selectedPolicyDN.
	    	// Later requests read all three back from the session without refetching.
	    	SessionBinder.setAttribute(session, PWD_POL_DN, selectedPolicyDN);
	    	SessionBinder.setAttribute(session, "passwordPolicyInfo", passwordPolicy);		    
	    	
			// get Access Rights for every attribute for modification
			Map accessRights = getAttributeRightsToModify(session, userDN, selectedPolicyDN);
	    	SessionBinder.setAttribute(session, "pswdPolicyAccessRights", accessRights);
		} else {
			// Resubmission: the DN and the policy come from the session as stored on first arrival
			// or by an earlier resubmission.
			selectedPolicyDN = (String)session.getAttribute(PWD_POL_DN);
			passwordPolicy = (PasswordPolicy)session.getAttribute("passwordPolicyInfo");						
			
			// collect data send back by client and update session
			boolean isException = false;
			// The collector starts from the session policy and applies the posted field values.
			// collectData returns the updated policy, and it must run before
			// isNumberFormatException is queried.
			PasswordPolicyDataCollector passwordPolicyDataCollector = 
				new PasswordPolicyDataCollector(passwordPolicy);
			passwordPolicy = passwordPolicyDataCollector.collectData(req);
			
			String reqType = req.getParameter("request_type");
			
			int intValue = -1;
			try{
				// When request_type is missing, reqType is null and intValue stays at -1. A
				// non-numeric value also leaves intValue at -1.
				if (reqType != null) intValue = Integer.parseInt(reqType.trim());
			} catch(NumberFormatException nfe){
				// do nothing...just let intValue be -1...
			}
			// When the user comes back from the service types or instances screen with
			// request_type 9 or 6, the service tab is forced. Resetting intValue to -1 keeps the
			// branch below from turning the tab into a types or instances sub-screen.
			if((req.getParameter("fromservicetypes") != null ||			
				req.getParameter("fromserviceinst") != null) && 
				(intValue == 9 || intValue == 6)) {
					// just got back from service instances screen
					intValue = -1;		// dont want all this navigation handling
					strTab = "serviceList";
		    }
							
			// Reports whether a numeric rule field could not be parsed during collectData.
			isException = passwordPolicyDataCollector.isNumberFormatException();
			
			// The merged policy is stored even when parsing failed, so the user's other edits
			// survive the round trip back to the rules tab.
			SessionBinder.setAttribute(session, "passwordPolicyInfo", passwordPolicy);
			
			// A numeric parse error takes priority and forces the rules tab. Otherwise, a
			// request_type of 12 with no tab chosen gives serviceScreen "types" and the
			// serviceList tab. A request_type of 11 gives "instances". Any other number still
			// selects serviceList, with serviceScreen left empty.
			if(isException) {
				isNumberFormatException = true;
				strTab = "passwordRules";
			}
			else if(intValue != -1 && strTab.trim().length() == 0){
				if(intValue == 12) {
					serviceScreen = "types";
				}
				else if(intValue == 11) {
					serviceScreen = "instances";
				}
				strTab = "serviceList";
			}
	}
			
	// The body posts to password_policy_control. On load, displayMessage can show the text of the
	// hidden "message" field written below.
	Tag body = new Tag("body");
	body.addAttribute("action", "password_policy_control");
	body.addAttribute("onload", "javascript:displayMessage(document)");		
	xml.append(body.open());

	// instantiate the cue tag with no 'listID' att
	Tag cue = new Tag("cue");
	// Only one of the three tab names can match strTab. When none matches, the cue text and the
	// help topic both stay empty.
	xml.append(cue.open());
	
	String cueText = "";
	String helpTopic = "";
	if(strTab.equals("policyInfo")) {
		cueText = message = messages.getMessage(POLICY_INFO_MODIFY_CUE);
		helpTopic = "PROVISIONING_PASSWD_MODIFY_POLICYTAB";
	}
	if(strTab.equals("serviceList")) {
		cueText = message = messages.getMessage(SERVICE_LIST_MODIFY_CUE);
		helpTopic = "PROVISIONING_PASSWD_MODIFY_SERVICESTAB";
	}
	if(strTab.equals("passwordRules")) {
		cueText = message = messages.getMessage(PWD_RULES_MODIFY_CUE);
		helpTopic = "PROVISIONING_PASSWD_MODIFY_RULESTAB";
	}

	Tag text = new Tag("text", cueText);
	xml.append(text.toString());
	xml.append(cue.close());
	
	// now we must generate the help icon data
	xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));
	
	// tabSystem wraps the tabs, the form and the buttons, and it is closed only after the buttons.
	Tag tabs = new Tag("tabSystem");
	xml.append(tabs.open());
	
	// we have already got the switching tab so just render the tabs
	RenderTabs(strTab, xml, labels);
	
	Tag form = new Tag("form");
	// The automatic submit button is turned off because the page adds its own submit button, which
	// calls submitPPForm.
	form.addAttribute("submitButton", "false"); // we do not want automatic submit button
	// we must name all forms the same because several of the scripts use this
	form.addAttribute("name", PASSWORD_POLICY_MODIFY);
	xml.append(form.open());

	//	here we perform a check for a message
	String errorMsg = "";
	// Message lookup: the request attribute message_id wins over the messageId parameter, and
	// tokens come only from the request attribute. With no id at all, errorMsg stays empty.
	Locale locale = getLocale(req);
	String messageId = (String)req.getAttribute("message_id");
	Object []tokens = (Object[])req.getAttribute("tokens");
	if (messageId == null || messageId.length() == 0) {
		messageId = req.getParameter("messageId");
	}
	
	if (messageId != null) {
		errorMsg = I18NMessage.getMessage(locale, "tmsMessages", messageId, tokens);
	}

	// On a numeric parse error, the message becomes a header line followed by one line per failed
	// field, each with the rule label and the rejected text.
	if (isNumberFormatException){
		String fieldName = "";
		String fieldValue = "";
		String errorMessage = I18NMessage.getMessage(locale, "tmsMessages", "com.ibm.itim.webclient.policy.PasswordPolicyAddServlet.POSITIVE_NUMERIC_VALUES_ONLY", null);
		StringBuffer errorFields = new StringBuffer(errorMessage);
		errorFields.append('\n');
	    // Keys of failedIndexes are Integer indexes into PasswordPolicyAddServlet.rulesList, and
	    // values are the submitted text. For example, {0: "abc"} yields the line "[label of
	    // rulesList[0]] : abc". A null or empty map leaves errorMsg as set from messageId.
	    Map failedFields = (Map)session.getAttribute("failedIndexes");
	    if (failedFields!=null && !failedFields.isEmpty())
	    {
	        Iterator ite = failedFields.keySet().iterator();
	        while (ite.hasNext())
	        {
	            // The key is unboxed directly, so each key in failedIndexes must be an Integer.
	            int i = (Integer) ite.next();
	            fieldName = labels.getMessage(PasswordPolicyAddServlet.rulesList[i]);
	            fieldValue = (String)failedFields.get(new Integer(i));                                          
	            // For bidi-localized clients, a U+200E left-to-right mark follows the colon so the
	            // field value keeps its order next to the label.
	            if(LocaleUtil.clientIsBidiLocalized(req))
	            	errorFields.append(new StringBuffer().append("[").append(fieldName).append("]").append(" :\u200e ").append(fieldValue).toString());
	            else
	            	errorFields.append(new StringBuffer().append("[").append(fieldName).append("]").append(" : ").append(fieldValue).toString());
	            errorFields.append('\n');
	        }
	        errorMsg = errorFields.toString();
	    }
	}
	// The hidden "message" field is what the body's onload displayMessage call can pick up. It is
	// empty when there is nothing to report.
	Input errorMsgHidden = new Input("hidden", "message", errorMsg);
	xml.append(errorMsgHidden.toString());

	// create the hidden field tabselected
	Input hiddenField = new Input("hidden", "tabselected", null);
	// The field is emitted with no value.
	xml.append(hiddenField.toString());
	
	// create the hidden field formPresent
	Input formPresentField = new Input("hidden", "formPresent", "true");
	// formPresent=true and checkaction=modify are posted back with every submission of this form.
	xml.append(formPresentField.toString());
	
	// create the hidden action field
	Input actionHiddenField = new Input("hidden", "checkaction", MODIFY_ACTION);
	xml.append(actionHiddenField.toString());
	
	// create the Policy DN hidden field
	Input policyDNHiddenField = new Input("hidden", "policyDN", selectedPolicyDN);
	// The DN of the policy being edited travels in the form as policyDN, alongside its copy in the
	// session.
	xml.append(policyDNHiddenField.toString());

	// render the content of the selected tab
	if(strTab.equals("policyInfo")){
		// Only the selected tab's body is rendered. A strTab matching none of the three names
		// produces a form with hidden fields only.
		createPolicyInfo(req, userAuthInfo, xml, passwordPolicy);
	}
	
	// serviceScreen tells PolicyTargetUI whether to show the main services list or the types or
	// instances sub-screen.
	if(strTab.equals("serviceList")) {
		// this is where we will combine captions(from the policy model)
		// with the services list, from service instances
		createServiceList(req, userAuthInfo, serviceScreen, xml, passwordPolicy);
	}
	
	if(strTab.equals("passwordRules")) {
		try {
			// Any exception while rendering the rules is logged, and the rest of the page is still
			// produced. The list may then hold only the rows appended before the failure.
			createPasswordRules(req, userAuthInfo, xml, passwordPolicy.getPasswordRules());
		} catch(Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, 
			CLASS_NAME,
			"addPasswordPolicy", 
			e);
			
			StandardExceptionParameters.logException(CLASS_NAME,
					"addPasswordPolicy", 
					e);
		}
	}
	// The form closes before the buttons, which sit outside it but inside tabSystem.
	xml.append(form.close());

	// create the buttons tag only if it is not service screen
	if(serviceScreen.trim().length() < 1) {

		/***********************/
		/*   submit button     */
		/***********************/
		String submitAltText = labels.getMessage("submitAlt");

		// The submit button runs submitPPForm instead of a plain form submit.
		Button submitButton = new Button(
				"javascript:submitPPForm()", submitAltText, "buttonsubmit");
		xml.append(submitButton.toString());
		
		/**********************/
		/*   reset button     */
		/**********************/
		String resetAltText = labels.getMessage("resetAlt");

		Button resetButton = new Button("javascript:resetForm()", resetAltText,
				"buttonreset");
		xml.append(resetButton.toString());

		/**********************/
		/*   cancel button    */
		/**********************/
		String cancelAltText = labels.getMessage("cancelAlt");
		Button cancelButton = null;
		// The cancel target depends on how the user reached this page. From the search UI context
		// it returns to the password policy search page; otherwise it returns to
		// password_policy_list.
		if (UIContext.getUIContext(req).equals("search")) {
			cancelButton = new Button(CANCEL_URL, cancelAltText, "buttoncancel");		
		} else {
			cancelButton = new Button("javascript:abort(document.forms['body'],'password_policy_list')", cancelAltText, "buttoncancel");		
		}
		xml.append(cancelButton.toString());
	}

	// Closing order mirrors the opens above: tabSystem, then body, then page.
	xml.append(tabs.close());
	xml.append(body.close());
	xml.append(page.close());

	return xml.toString();
}

//	 this method will output the policy specific fields
	private void createPolicyInfo(HttpServletRequest req,
			UserAuthInfo userAuthInfo, StringBuffer xml, PasswordPolicy policy) {
		// Renders the name, caption, scope, description, keywords and enabled fields. For each
		// policy attribute, write access gives an input, read access alone gives plain data, and
		// no access leaves just the label.
		HttpSession session = req.getSession(false);
		// The rights map is the one stored on first arrival. If it is missing, both checks return
		// false for every attribute, so only the labels render.
		Map attrRights = (Map)session.getAttribute("pswdPolicyAccessRights");
		Tag formElement = null;
		Tag input = null;
		Tag data = null;
		I18NMessage labels = getLabelsBundle(req);
		I18NMessage messages = getMessagesBundle(req);
		
		String message = "";
		String label = "";
		
		// create the hidden field frompolicy. This is needed in order for the UI to detect
		// whether the user has been at the page once or not.
		Input policyHiddenField = new Input("hidden", "frompolicy", "");
		// The empty frompolicy field is posted back with the form to show that the policy info tab
		// was on screen.
		xml.append(policyHiddenField.toString());
		
		// Rights are keyed by the LDAP attribute name, here erpolicyitemname for the policy name.
		boolean isReadableAttr = isReadableAttr(attrRights, "erpolicyitemname");
		boolean isWriteableAttr = isWriteableAttr(attrRights, "erpolicyitemname");
		// create the formElement tag for the policy name field
		// name field
		formElement = new Tag("formElement");
		label = labels.getMessage("polname");
		formElement.addAttribute("label", label);
		formElement.addAttribute("required", "true");
		xml.append(formElement.open());
		
		// get the the common name of the policy from the model
		String commonName =  "";
		
		// A null policy or a null name both render as an empty value.
		if (policy != null) {
			commonName = policy.getName();
		}
		// if it is blank set to blank
		if(commonName == null) {
			commonName = "";
		}
		// Escaping happens before the value is placed in an attribute or data tag, so markup
		// characters in the name cannot break the generated XML.
		commonName = TextUtility.escapeSpecialCharacters(commonName);
		
		if (isWriteableAttr) {
			// now we create the input
			input = new Tag("input");
			input.addAttribute("name", "polname");
			input.addAttribute("value", commonName);
			input.addAttribute("size", "50");
			xml.append(input.open(true));
		} else if (isReadableAttr) {
			// if the attribute is in read-only form
			data = new Tag("data", commonName);
			xml.append(data.toString());
		}
		
		// close the form element
		xml.append(formElement.close());
		
		// create the formElement tag for the caption field
		isReadableAttr = isReadableAttr(attrRights, "erlabel");
		isWriteableAttr = isWriteableAttr(attrRights, "erlabel");

		formElement = new Tag("formElement");
		label = labels.getMessage("polcapt");
		formElement.addAttribute("label", label);
		xml.append(formElement.open());	
		
		// get the caption field from the model
		String policyCaption =  "";
		// if this is from the add of a new policy create must have no value
		if (policy != null) {
			policyCaption = policy.getCaption();
		}
		// if it is blank set to blank
		if(policyCaption == null) {
			policyCaption = "";
		}
		policyCaption = TextUtility.escapeSpecialCharacters(policyCaption);
		
		if (isWriteableAttr) {
			// client allowed to modify policy caption
			// now we create the input
			input = new Tag("input");
			input.addAttribute("name", "polcapt");
			input.addAttribute("value", policyCaption);
			input.addAttribute("size", "50");
			xml.append(input.open(true));
		} else if (isReadableAttr) {
			// if the attribute is in read-only form
			data = new Tag("data", policyCaption);
			xml.append(data.toString());
		}
		// close the formElement
		xml.append(formElement.close());

		// create the formElement tag for the scope field
		isReadableAttr = isReadableAttr(attrRights, "erscope");
		isWriteableAttr = isWriteableAttr(attrRights, "erscope");
		formElement = new Tag("formElement");
		label = labels.getMessage("policyScope");
		formElement.addAttribute("label", label);
		
		xml.append(formElement.open());
		
		// get the scope from the model
		int policyScope = PasswordPolicy.ONELEVEL_SCOPE;
		// if this is from the add of a new policy create must have no value
		if (policy != null) {
			// Without a policy, the scope falls back to one-level, so the one-level radio is
			// checked.
			policyScope = policy.getScope();
		}
		
		Tag quote = null;
		
		// Writeable scope renders two radios, value 0 for one-level and value 1 for subtree. The
		// one matching the policy's scope is checked; a scope matching neither leaves both
		// unchecked.
		if (isWriteableAttr) {
			// input field
			input = new Tag("input");
			input.addAttribute("name", "policyScope");
			input.addAttribute("type", "radio");
			// if the policy scope has not yet been set nothing will be set
			if(policyScope == PasswordPolicy.ONELEVEL_SCOPE) {
				input.addAttribute("checked", "true");
			}
			input.addAttribute("value", "0");
			xml.append(input.open(true));
			// now create the quote tag
			quote = new Tag("quote");
			xml.append(quote.open());
			message = messages.getMessage("idpSingle");
			xml.append(message);
			xml.append(quote.close());
	
			// input field
			input = new Tag("input");
			input.addAttribute("name", "policyScope");
			input.addAttribute("type", "radio");
			// if the policy scope has not yet been set nothing will be set
			if(policyScope == PasswordPolicy.SUBTREE_SCOPE) {
				input.addAttribute("checked", "true");
			}
			input.addAttribute("value", "1");
			xml.append(input.open(true));
			// now create the quote tag
			quote = new Tag("quote");
			xml.append(quote.open());
			message = messages.getMessage("idpSubtree");
			xml.append(message);
			xml.append(quote.close());
		} else if (isReadableAttr) {
			// if the attribute is in read-only form
			if(policyScope == PasswordPolicy.ONELEVEL_SCOPE) {
				// In read-only mode, a scope that is neither one-level nor subtree leaves message
				// at its earlier empty value, so an empty data tag is written.
				message = messages.getMessage("idpSingle");
			} else if(policyScope == PasswordPolicy.SUBTREE_SCOPE) {
				message = messages.getMessage("idpSubtree");
			} 
			data = new Tag("data", message);
			xml.append(data.toString());
		}	

		// close the formElement
		xml.append(formElement.close());
	
		// create the formElement tag for the description field
		isReadableAttr = isReadableAttr(attrRights, "description");
		isWriteableAttr = isWriteableAttr(attrRights, "description");
		formElement = new Tag("formElement");
		label = labels.getMessage("poldesc");
		formElement.addAttribute("label", label);
		xml.append(formElement.open());
		
		// get the description field from the model
		String description =  "";
		// if this is from the add of a new policy create must have no value
		if (policy != null) {
			description = policy.getDescription();
		}
		// if it is blank set to blank
		if(description == null) {
			description = "";
		}
		description = TextUtility.escapeSpecialCharacters(description);
		
		// The description is editable in a 5-row, 43-column textarea whose body is the escaped
		// text.
		if (isWriteableAttr) {
			// instantiate the text area tag
			Tag textarea = new Tag("textarea");
			textarea.addAttribute("name", "poldesc");
			textarea.addAttribute("rows", "5");
			textarea.addAttribute("cols", "43");
			xml.append(textarea.open());
			xml.append(description);
			xml.append(textarea.close());
		} else if (isReadableAttr) {
			// if the attribute is in read-only form
			data = new Tag("data", description);
			xml.append(data.toString());
		}
		// close the formElement tag
		xml.append(formElement.close());

		// create the formElement tag for the key words field
		isReadableAttr = isReadableAttr(attrRights, "erkeywords");
		isWriteableAttr = isWriteableAttr(attrRights, "erkeywords");
		formElement = new Tag("formElement");
		label = labels.getMessage("polkeyword");
		formElement.addAttribute("label", label);
		xml.append(formElement.open());	
		
		// now get the key words property
		String keywords =  "";
		
		if(policy != null) {
			// Unlike the name, caption and description, keywords get no null-to-empty step after
			// this call.
			keywords = policy.getKeywords();
		}
		
		keywords = TextUtility.escapeSpecialCharacters(keywords);
		
		if (isWriteableAttr) {
			// and now create the input
			input = new Tag("input");
			input.addAttribute("name", "polkeyword");
			input.addAttribute("value", keywords);
			input.addAttribute("size", "50");
			xml.append(input.open(true));
		} else if (isReadableAttr) {
			// if the attribute is in read-only form
			data = new Tag("data", keywords);
			xml.append(data.toString());
		}
		
		// end the formElement tag
		xml.append(formElement.close());

		// create the formElement tag for the enable field
		isReadableAttr = isReadableAttr(attrRights, "erenabled");
		isWriteableAttr = isWriteableAttr(attrRights, "erenabled");
		formElement = new Tag("formElement");
		label = labels.getMessage("polenabled");
		formElement.addAttribute("label", label);
		
		xml.append(formElement.open());
		
		// the policy is treated as enabled when there is no policy
		boolean enabled = true;
		// With no policy the field is treated as enabled.
		if (policy != null) {
			enabled = policy.isEnabled();
		}
					
		if (isWriteableAttr) {
			// create the input
			input = new Tag("input");
			input.addAttribute("name", "polenabled");
			input.addAttribute("type", "radio");
			if(enabled) {
				input.addAttribute("checked", "true");
			}
			// The radio values are 0 for enabled and 1 for disabled, the reverse of the boolean's
			// numeric sense. Exactly one radio is checked.
			input.addAttribute("value", "0");
			xml.append(input.open(true));
			
			// now we create the quote tag
			quote = new Tag("quote");
			xml.append(quote.open());
			message = messages.getMessage("idpEnabled");
			xml.append(message);
			xml.append(quote.close());
	
			// create the input
			input = new Tag("input");
			input.addAttribute("name", "polenabled");
			input.addAttribute("type", "radio");
			if(!enabled) {
				input.addAttribute("checked", "true");
			}
			input.addAttribute("value", "1");
			xml.append(input.open(true));
			
			// now we create the quote tag
			quote = new Tag("quote");
			xml.append(quote.open());
			message = messages.getMessage("idpDisabled");
			xml.append(message);
			xml.append(quote.close());
		} else if (isReadableAttr) {
			// if the attribute is in read-only form
			if(enabled) {
				// Read-only mode shows the enabled or disabled text as plain data.
				message = messages.getMessage("idpEnabled");
			} else {
				message = messages.getMessage("idpDisabled");
			}
			data = new Tag("data", message);
			xml.append(data.toString());
		}
	
		xml.append(formElement.close());		
	}
	
	/**
	 * Delegates the services tab to PolicyTargetUI. It packs the policy, the sub-screen type and
	 * the caller's identity into a request map and appends the XML that PolicyTargetUI returns.
	 */
	private void createServiceList(HttpServletRequest req, UserAuthInfo userAuthInfo, String serviceScreen, StringBuffer xml, PasswordPolicy ppi) {
		Locale locale = getLocale(req);
		
		HttpSession session = req.getSession(false);
		
		// The subject and the access rights are read from the session as stored on first arrival,
		// and may be null if that never happened.
		Subject subject = (Subject)session.getAttribute("subject");
		Map accessRights = (Map)session.getAttribute("pswdPolicyAccessRights");
		
		// put the userAuthInfo in the session
		SessionBinder.setAttribute(session, "userAuthInfo", userAuthInfo);
		
		// build the screen request
		Map screenRequest = new HashMap();
		// These map keys are what PolicyTargetUI is given. Both destination and search_destination
		// point back to this servlet's password_policy_modify screen.
		screenRequest.put("policy_info", ppi);
		screenRequest.put("screen_type", serviceScreen);
		screenRequest.put("user_auth", userAuthInfo);
		screenRequest.put("locale", locale);
		String destination = "password_policy_modify";
		screenRequest.put("destination", destination);
		screenRequest.put("policy_type", "Password");
		screenRequest.put("search_destination", destination);
		screenRequest.put("policyAttributeRights", accessRights);
		screenRequest.put("subject", subject);
		
		// output the policy target screen
		PolicyTargetUI policyTargetUI = new PolicyTargetUI(screenRequest);
		// The returned XML goes inside the open form, so the service selections are posted with
		// the rest of the policy.
		xml.append(policyTargetUI.toXML());
	}

	/**
	 * Renders a two-column list of rules with their current values: numeric and character-set
	 * rules as text inputs, "disallow" rules as checkboxes, then any custom rules defined in the
	 * passwordrules properties.
	 */
	private void createPasswordRules(HttpServletRequest req,
			UserAuthInfo userAuthInfo, StringBuffer xml,
			PasswordRulesInfo passwordRules) {
		HttpSession session =  req.getSession(false);
		I18NMessage labels = getLabelsBundle(req);
		I18NMessage messages = getMessagesBundle(req);
		String message = "";
		String label = "";
		// create the list and shell
		Tag list = new Tag("list");
		// The two data columns are the rule label and its value or checkbox.
		list.addAttribute("dataCols", "2");
		xml.append(list.open());
		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		
		xml.append(listHeader.open());

		// Rule column
		label = labels.getMessage("rule");
		Tag colHeader1 = new Tag("colHeader", label);
		xml.append(colHeader1.toString());

		// Value column
		label = labels.getMessage("value");
		Tag colHeader2 = new Tag("colHeader", label);
		xml.append(colHeader2.toString());

		xml.append(listHeader.close());

		// the list body renders the actual rows
		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());
		// create a hidden field indicating from password rules screen
		Input rulesHiddenField = new Input("hidden", "fromrules", "");
		// The empty fromrules field is posted back to show that the rules tab was on screen.
		xml.append(rulesHiddenField.toString());
		int i = 0;
	    
		Tag row = new Tag("row");
		xml.append(row.open());
		
		// Numeric rules use -1 for not set. For example, a minLength of -1 renders an empty field,
		// and 8 renders "8".
		int minLength = passwordRules.getMinLength();
		Tag labelCell = new Tag("data");
	    label =labels.getMessage("minLength");
		labelCell.setValue(label);
        xml.append(labelCell.toString());

		Tag valueCell = new Tag("data");
        Tag input = new Tag("input");
        input.addAttribute("name", "minLength");
        // This -1 check is repeated for every numeric rule below: max length, sequential and
        // distinct characters, alphabetic and digit counts, and both history lengths.
        if (minLength==-1)
			input.addAttribute("value", "");
        else
        	input.addAttribute("value", ""+minLength);
        input.addAttribute("size", "40");
        
	    valueCell.setValue(input.toString());
		xml.append(valueCell.toString());
		xml.append(row.close());

		row = new Tag("row");
		xml.append(row.open());
		int maxLength = passwordRules.getMaxLength();
		labelCell = new Tag("data");
	    label =labels.getMessage("maxLength");
		labelCell.setValue(label);
        xml.append(labelCell.toString());
        valueCell = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", "maxLength");
        if (maxLength==-1)
			input.addAttribute("value", "");
        else
        	input.addAttribute("value", ""+maxLength);
        input.addAttribute("size", "40");
	    valueCell.setValue(input.toString());
		xml.append(valueCell.toString());
		xml.append(row.close());

		row = new Tag("row");
		xml.append(row.open());
		int maxSeqChars = passwordRules.getMaxSequentialCharacters();
		labelCell = new Tag("data");
	    label =labels.getMessage("maxSeqChars");
		labelCell.setValue(label);
        xml.append(labelCell.toString());
        valueCell = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", "maxSeqChars");
        if (maxSeqChars==-1)
			input.addAttribute("value", "");
        else
        	input.addAttribute("value", ""+maxSeqChars);
        input.addAttribute("size", "40");
	    valueCell.setValue(input.toString());
		xml.append(valueCell.toString());
		xml.append(row.close());

		row = new Tag("row");
		xml.append(row.open());
		int minDistChars = passwordRules.getMinDistinctCharacters();
		labelCell = new Tag("data");
	    label =labels.getMessage("minUniqueChars");
		labelCell.setValue(label);
        xml.append(labelCell.toString());
        valueCell = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", "minUniqueChars");
        if (minDistChars==-1)
			input.addAttribute("value", "");
        else
	        input.addAttribute("value", ""+minDistChars);
        input.addAttribute("size", "40");
	    valueCell.setValue(input.toString());
		xml.append(valueCell.toString());
		xml.append(row.close());
		
		row = new Tag("row");
		xml.append(row.open());
		int minAlphaChars = passwordRules.getMinAlphabeticCharacters();
		labelCell = new Tag("data");
	    label =labels.getMessage("minAlphaChars");
		labelCell.setValue(label);
        xml.append(labelCell.toString());
        valueCell = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", "minAlphaChars");
        if (minAlphaChars==-1)
			input.addAttribute("value", "");
        else
	        input.addAttribute("value", ""+minAlphaChars);
        input.addAttribute("size", "40");
	    valueCell.setValue(input.toString());
		xml.append(valueCell.toString());
		xml.append(row.close());

		row = new Tag("row");
		xml.append(row.open());
		int minDigitChars = passwordRules.getMinDigitCharacters();
		labelCell = new Tag("data");
	    label =labels.getMessage("minDigitChars");
		labelCell.setValue(label);
        xml.append(labelCell.toString());
        valueCell = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", "minDigitChars");
        if (minDigitChars==-1)
			input.addAttribute("value", "");
        else
	        input.addAttribute("value", ""+minDigitChars);
        input.addAttribute("size", "40");
	    valueCell.setValue(input.toString());
		xml.append(valueCell.toString());
		xml.append(row.close());

		row = new Tag("row");
		xml.append(row.open());
		String invalidChars = passwordRules.getInvalidChars();
		labelCell = new Tag("data");
	    label =labels.getMessage("invalidChars");
		labelCell.setValue(label);
        xml.append(labelCell.toString());
        valueCell = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", "invalidChars");
        // Character-set rules are escaped before going into the value attribute, so characters
        // such as quotes or angle brackets stay literal.
        input.addAttribute("value", TextUtility.escapeSpecialCharacters(passwordRules.getInvalidChars()));
        input.addAttribute("size", "40");
	    valueCell.setValue(input.toString());
		xml.append(valueCell.toString());
		xml.append(row.close());

		row = new Tag("row");
		xml.append(row.open());
		String reqdChars = passwordRules.getRequiredChars();
		labelCell = new Tag("data");
	    label =labels.getMessage("reqdChars");
		labelCell.setValue(label);
        xml.append(labelCell.toString());
        valueCell = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", "reqdChars");
        input.addAttribute("value", TextUtility.escapeSpecialCharacters(passwordRules.getRequiredChars()));
        input.addAttribute("size", "40");
	    valueCell.setValue(input.toString());
		xml.append(valueCell.toString());
		xml.append(row.close());

		row = new Tag("row");
		xml.append(row.open());
		String restrictChars = passwordRules.getRestrictedToChars();
		labelCell = new Tag("data");
	    label =labels.getMessage("restrictChars");
		labelCell.setValue(label);
        xml.append(labelCell.toString());
        valueCell = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", "restrictChars");
        input.addAttribute("value", TextUtility.escapeSpecialCharacters(passwordRules.getRestrictedToChars()));
        input.addAttribute("size", "40");
	    valueCell.setValue(input.toString());
		xml.append(valueCell.toString());
		xml.append(row.close());

		row = new Tag("row");
		xml.append(row.open());
		String startChars = passwordRules.getStartsWithChars();
		labelCell = new Tag("data");
	    label =labels.getMessage("startChars");
		labelCell.setValue(label);
        xml.append(labelCell.toString());
        valueCell = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", "startChars");
        input.addAttribute("value", TextUtility.escapeSpecialCharacters(passwordRules.getStartsWithChars()));
        input.addAttribute("size", "40");
	    valueCell.setValue(input.toString());
		xml.append(valueCell.toString());
		xml.append(row.close());

		row = new Tag("row");
		xml.append(row.open());
		
		// Repeated and reversed history lengths follow the same -1-means-empty rule as the length
		// fields.
		int repHisLen = passwordRules.getRepeatedHistoryLength();
		labelCell = new Tag("data");
	    label =labels.getMessage("repeatLength");
		labelCell.setValue(label);
		xml.append(labelCell.toString());
		
        valueCell = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", "repeatLength");
        if (repHisLen==-1)
			input.addAttribute("value", "");
        else
	        input.addAttribute("value", ""+repHisLen);
        input.addAttribute("size", "40");
	    valueCell.setValue(input.toString());
		xml.append(valueCell.toString());
		xml.append(row.close());

		row = new Tag("row");
		xml.append(row.open());
		int revHisLen = passwordRules.getReversedHistoryLength();
		labelCell = new Tag("data");
	    label =labels.getMessage("reverseLength");
		labelCell.setValue(label);
        xml.append(labelCell.toString());
        valueCell = new Tag("data");
        input = new Tag("input");
        input.addAttribute("name", "reverseLength");
        if (revHisLen==-1)
			input.addAttribute("value", "");
        else
        	input.addAttribute("value", ""+revHisLen);
	    input.addAttribute("size", "40");
	    valueCell.setValue(input.toString());
		xml.append(valueCell.toString());
		xml.append(row.close());
		
		
		row = new Tag("row");
		xml.append(row.open());
		labelCell = new Tag("data");
	    label =labels.getMessage("userName_Q");
		labelCell.setValue(label);
        xml.append(labelCell.toString());
        input = new Tag("input");
        input.addAttribute("type", "checkbox");
        input.addAttribute("name", "userName_Q");
		// Each checkbox is checked when the policy does not allow the item, the inverse of the
		// getAllow value. A posted value of 1 therefore means disallow.
		boolean disallowUserName = !passwordRules.getAllowUserName();
		if (disallowUserName) {
	        input.addAttribute("checked", "true");
		}
        input.addAttribute("value", "1");
	    Tag action = new Tag("action", input);  
        xml.append(action.toString());
		xml.append(row.close());
		row = new Tag("row");
		xml.append(row.open());
		labelCell = new Tag("data");
	    label =labels.getMessage("userNameCS_Q");
		labelCell.setValue(label);
        xml.append(labelCell.toString());
        input = new Tag("input");
        input.addAttribute("type", "checkbox");
        input.addAttribute("name", "userNameCS_Q");
		boolean disallowUserNameCaseInsensitive = !passwordRules.getAllowUserNameCaseInsensitive();
		if (disallowUserNameCaseInsensitive) {
	        input.addAttribute("checked", "true");
		}
        input.addAttribute("value", "1");
	    action = new Tag("action", input);  
        xml.append(action.toString());
		xml.append(row.close());
		row = new Tag("row");
		xml.append(row.open());
		labelCell = new Tag("data");
	    label =labels.getMessage("userID_Q");
		labelCell.setValue(label);
        xml.append(labelCell.toString());
        input = new Tag("input");
        input.addAttribute("type", "checkbox");
        input.addAttribute("name", "userID_Q");
		boolean disallowUserID = !passwordRules.getAllowUserID();
		if (disallowUserID) {
	        input.addAttribute("checked", "true");
		}
        input.addAttribute("value", "1");
	    action = new Tag("action", input);  
        xml.append(action.toString());
		xml.append(row.close());
		row = new Tag("row");
		xml.append(row.open());
		labelCell = new Tag("data");
	    label =labels.getMessage("userIDCS_Q");
		labelCell.setValue(label);
        xml.append(labelCell.toString());
        input = new Tag("input");
        input.addAttribute("type", "checkbox");
        input.addAttribute("name", "userIDCS_Q");
		boolean disallowUserIDCaseInsensitive = !passwordRules.getAllowUserIDCaseInsensitive();
		if (disallowUserIDCaseInsensitive) {
	        input.addAttribute("checked", "true");
		}
        input.addAttribute("value", "1");
	    action = new Tag("action", input);  
        xml.append(action.toString());
		xml.append(row.close());
		row = new Tag("row");
		xml.append(row.open());
		labelCell = new Tag("data");
	    label =labels.getMessage("inDictionary");
		labelCell.setValue(label);
        xml.append(labelCell.toString());
        input = new Tag("input");
        input.addAttribute("type", "checkbox");
        input.addAttribute("name", "inDictionary");
		boolean disallowInDict = !passwordRules.getAllowInDictionary();
		if (disallowInDict) {
	        input.addAttribute("checked", "true");
		}
        input.addAttribute("value", "1");
	    action = new Tag("action", input);  
        xml.append(action.toString());
		xml.append(row.close());

		Iterator ite = null;
		// properties to check custom rules
		Properties props = new Properties();
		// If reading the properties fails, props stays the empty Properties created above, and no
		// custom rule rows are rendered.
		try {
			props = PropertiesManager.gInstance().getProperties("passwordrules");
		} catch (IOException e) {
			traceLogger.exception(Level.DEBUG_MIN, 
					CLASS_NAME,
					"createPasswordRules", 
					e);
			
			StandardExceptionParameters.logException(CLASS_NAME,
					"createPasswordRules", 
					e);
		}
		// Each key beginning with the prefix becomes a rule whose name is the rest of the key. For
		// example, password.rule.foo=true adds rule foo with value "true".
		Enumeration e = props.propertyNames();
		Map rules = new HashMap();
		while(e.hasMoreElements()) {
			String key = (String)e.nextElement();
			// indexOf returning 0 means the key starts with the prefix; a key containing it
			// elsewhere is ignored.
			if(key.indexOf(CUSTOM_RULE_KEY_PREFIX) == 0) {
				// we have a rule property
				String rule = key.substring(CUSTOM_RULE_KEY_PREFIX.length());
				// A key that is only the prefix, or the prefix plus blanks, yields a blank name
				// and is skipped.
				if(rule.trim().length() > 0)	{
					rules.put(rule, props.getProperty(key));
				}
			}
		}

		if(rules.size() > 0) {
			// customRules is stored in the session only when at least one rule is found, so an
			// earlier value is left in place otherwise.
			session.setAttribute("customRules", rules);
			Map customPswdRules = passwordRules.getCustomRules();
			// A policy with no custom rules is treated as an empty map, so text inputs render
			// empty and checkboxes unchecked.
			if (customPswdRules==null)
			{
				customPswdRules = new HashMap();
			}
			Set customRules = rules.keySet();

			// Custom rule labels come from the CustomLabels bundle, keyed by the rule name.
			I18NMessage i18NLabel = new I18NMessage(getLocale(req), "CustomLabels");
			ite = customRules.iterator();
			while(ite.hasNext()) {
				String customRule = (String)ite.next();
				row = new Tag("row");
				xml.append(row.open());
				// Rule column
				labelCell = new Tag("data");
				label = i18NLabel.getMessage(customRule);
				labelCell.setValue(label);
		        xml.append(labelCell.toString());
				input = new Tag("input");
				// A properties value of "true" gives a text input holding the policy's stored
				// value; any other value gives a checkbox. Rows follow HashMap key order, which is
				// unspecified.
				if(rules.get(customRule).equals("true")) {
					valueCell = new Tag("data");
			        input.addAttribute("type", "input");
			        input.addAttribute("name", customRule);
			        String customValue = (String)customPswdRules.get(customRule);
			        if (customValue==null) {
			        	customValue = "";
			        } else {
			        	customValue = TextUtility.escapeSpecialCharacters(customValue);
			        }
			        
			        input.addAttribute("value", customValue);
			        input.addAttribute("size", "40");
			        valueCell.setValue(input.toString());
					xml.append(valueCell.toString());
				}
				else
				{
			        input.addAttribute("type", "checkbox");
			        input.addAttribute("name", customRule);
					boolean disallowRule = false;
					// a rule present in the policy is rendered as checked
					if (customPswdRules.containsKey(customRule))
					{
						// A checkbox rule is checked only because its key is present in the
						// policy's custom rules, whatever value is stored there.
						disallowRule = true;						
					}
					if (disallowRule) {
				        input.addAttribute("checked", "true");
					}
			        input.addAttribute("value", "1");
					action = new Tag("action", input);  
			        xml.append(action.toString());
				}

				xml.append(row.close());
			}
		}

		// The list body and the list are closed only after the custom rows, so those rows sit in
		// the same table as the standard rules.
		xml.append(listBody.close());
		xml.append(list.close());
	}
	
	/**
	 * Writes the three tabs, policy info, services and password rules. Only the tab named by
	 * strTab gets selected="true", and that tab gets a null url while each other tab links to its
	 * switch script.
	 */
	private void RenderTabs(String strTab, StringBuffer xml,
			I18NMessage labels) {
		// A null tab name defaults to policyInfo. A name matching none of the three leaves every
		// tab unselected and linked.
		if(strTab == null) {
			strTab = "policyInfo";
		}

		String label = "";
		// Policy Info tab
		Tag tabPolicyInfo = new Tag("tab");
		if (strTab.equals("policyInfo")) {
			tabPolicyInfo.addAttribute("selected", "true");
		}
		xml.append(tabPolicyInfo.open());

		// Policy tab
		label = labels.getMessage("passwordpolicy_tab");
		Tag imgPasswordPolicy = new Tag("title", label);
		xml.append(imgPasswordPolicy.toString());

		String policyInfoHref = null;
		if (!strTab.equals("policyInfo")) {
			policyInfoHref = POLICY_INFO_JS;
		}
		
		Tag urlPolicyInfo = new Tag("url", policyInfoHref);
		xml.append(urlPolicyInfo.toString());

		xml.append(tabPolicyInfo.close());

		Tag tabServiceList = new Tag("tab");
		if (strTab.equals("serviceList")) {
			tabServiceList.addAttribute("selected", "true");
		}
		xml.append(tabServiceList.open());

		label = labels.getMessage("services_tab");
		Tag imgServices = new Tag("title", label);
		xml.append(imgServices.toString());

		String serviceListHref = null;
		if (!strTab.equals("serviceList")) {
			serviceListHref = SERVICE_LIST_JS;
		}
		
		Tag urlServiceList = new Tag("url", serviceListHref);
		xml.append(urlServiceList.toString());

		xml.append(tabServiceList.close());

		// Password rules tab
		Tag tabPasswordRules = new Tag("tab");
		if (strTab.equals("passwordRules")) {
			tabPasswordRules.addAttribute("selected", "true");
		}

		xml.append(tabPasswordRules.open());

		// password Rules
		label = labels.getMessage("passwordrules_tab");
		Tag imgPasswordRules = new Tag("title", label);
		xml.append(imgPasswordRules.toString());

		String passwordRulesHref = null;
		if (!strTab.equals("passwordRules")) {
			passwordRulesHref = PWD_RULES_JS;
		}

		Tag urlPasswordRules = new Tag("url", passwordRulesHref);
		xml.append(urlPasswordRules.toString());

		xml.append(tabPasswordRules.close());
	}

	// fetch the password policy from the password policy manager
	private PasswordPolicy getPasswordPolicy(HttpSession session,
			String policyDN) throws AppProcessingException {
		// Fetches one policy by DN through a freshly created PasswordPolicyManager bean,
		// authenticated with the token from the session's subject. The bean is removed again
		// before returning.
		PasswordPolicyManager passwordPolicyManager = null;
	    try {
	    	PasswordPolicyManagerHome passwordPolicyManagerHome = (PasswordPolicyManagerHome)
	    		EJBFactory.getHome(PASSWORD_POLICY_HOME, PasswordPolicyManagerHome.class);
	    	passwordPolicyManager = passwordPolicyManagerHome.create();
	    	
	  		// from subject, extract Authentication Token
	  		Subject subject = (Subject)session.getAttribute("subject");
	  		// The authentication object is derived from the Subject stored in the session under
	  		// "subject".
	  		AuthenticationObject signedToken =
	  			AuthenticationObjectExtractor.getAuthenticationObject(subject);
	    	
	    	return passwordPolicyManager.getPasswordPolicy(signedToken, policyDN);
	    } catch(Exception e) {
	    	// Any exception, checked or runtime, is logged and rethrown as an
	    	// AppProcessingException carrying only the original message. service then shows that
	    	// message.
	    	traceLogger.exception(Level.DEBUG_MIN, 
					CLASS_NAME,
					"getPasswordPolicy", 
					e);
			
			
			StandardExceptionParameters.logException(CLASS_NAME,
					"getPasswordPolicy", 
					e);
			
			throw new AppProcessingException(e.getMessage());
		} finally {
			// The finally block removes the bean on every path. If lookup or create failed,
			// passwordPolicyManager is still null, and the resulting exception is caught and
			// logged here like any remove failure, without replacing the method's result or its
			// thrown exception.
			try {
				passwordPolicyManager.remove();
			} catch (Throwable t) {
		    	traceLogger.exception(Level.DEBUG_MIN, 
						CLASS_NAME,
						"getPasswordPolicy", 
						t);
				
				
				StandardExceptionParameters.logException(CLASS_NAME,
						"getPasswordPolicy", 
						t);
			}
		}
	}
	
	// get the Map containing the Access Rights for each attribute of policy
	private Map getAttributeRightsToModify(HttpSession session, DistinguishedName userDN, String policyDN) throws AppProcessingException {
		// Asks a freshly created PasswordPolicyManager bean for the caller's rights on each
		// attribute of the policy at policyDN.
		PasswordPolicyManager ppManager = null;
	
		try {
	    	PasswordPolicyManagerHome passwordPolicyManagerHome = (PasswordPolicyManagerHome)
	    		EJBFactory.getHome(PASSWORD_POLICY_HOME, PasswordPolicyManagerHome.class);
	    	ppManager = passwordPolicyManagerHome.create();
	    	
	  		// from subject, extract Authentication Token
	  		Subject subject = (Subject)session.getAttribute("subject");
	  		AuthenticationObject signedToken =
	  			AuthenticationObjectExtractor.getAuthenticationObject(subject);
	  		
	  		// The map goes from an attribute name to a rights string, which isReadableAttr and
	  		// isWriteableAttr search for "r" and "w".
	  		return ppManager.getAttributeRightsToModify(signedToken, policyDN);
	    } catch(ApplicationException e) {
	    	// Only ApplicationException, NamingException, CreateException and RemoteException are
	    	// wrapped into AppProcessingException. Other runtime exceptions pass through
	    	// unwrapped, though the finally block still runs.
	    	traceLogger.exception(Level.DEBUG_MIN, 
					CLASS_NAME,
					"getAttributeRightsToModify", 
					e);
			
			
			StandardExceptionParameters.logException(CLASS_NAME,
					"getAttributeRightsToModify", 
					e);
			
			throw new AppProcessingException(e.getMessage());
		} catch(NamingException e) {
	    	traceLogger.exception(Level.DEBUG_MIN, 
					CLASS_NAME,
					"getAttributeRightsToModify", 
					e);
			
			
			StandardExceptionParameters.logException(CLASS_NAME,
					"getAttributeRightsToModify", 
					e);
			
			throw new AppProcessingException(e.getMessage());
		} catch(CreateException e) {
	    	traceLogger.exception(Level.DEBUG_MIN, 
					CLASS_NAME,
					"getAttributeRightsToModify", 
					e);
			
			
			StandardExceptionParameters.logException(CLASS_NAME,
					"getAttributeRightsToModify", 
					e);
			
			throw new AppProcessingException(e.getMessage());
		} catch(RemoteException e) {
	    	traceLogger.exception(Level.DEBUG_MIN, 
					CLASS_NAME,
					"getAttributeRightsToModify", 
					e);
			
			
			StandardExceptionParameters.logException(CLASS_NAME,
					"getAttributeRightsToModify", 
					e);
			
			throw new AppProcessingException(e.getMessage());
		} finally {
			try {
				// As in getPasswordPolicy, a null ppManager or a failing remove is caught and
				// logged, not thrown.
				ppManager.remove();
			} catch (Throwable t) {
		    	traceLogger.exception(Level.DEBUG_MIN, 
						CLASS_NAME,
						"getAttributeRightsToModify", 
						t);
				
				
				StandardExceptionParameters.logException(CLASS_NAME,
						"getAttributeRightsToModify", 
						t);
			}
		}
	}
	
	// indicates if an attribute is readable
	private boolean isReadableAttr(Map attrRights, String fieldName) {
		// True when the attribute's rights string contains "r" anywhere. For example, "rw" and "r"
		// give true; "w", a missing entry or a null map give false.
		boolean result = false;
		if(attrRights != null) {
			String accessRight = (String)attrRights.get(fieldName);
			if((accessRight != null) && (accessRight.indexOf("r") != -1)) {
				result = true;
			}
		}
		return result;
	}
	
	// indicates if an attribute is writeable
	private boolean isWriteableAttr(Map attrRights, String fieldName) {
		// True when the rights string contains "w". For example, "rw" gives true and "r" gives
		// false. A missing entry or a null map give false, so the field is never rendered as an
		// input.
		boolean result = false;
		if(attrRights != null) {
			String accessRight = (String)attrRights.get(fieldName);
			if((accessRight != null) && (accessRight.indexOf("w") != -1)) {
				result = true;
			}
		}
		return result;
	}	
}
