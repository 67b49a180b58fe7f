/*
 * Builds and renders a read-only page that lists the password rules of a service. service() first
 * checks the session. It takes a PasswordRulesInfo from the request attribute "passwordRuleInfo",
 * or otherwise fetches one through the PasswordManager EJB for the "service_dn" parameter. It then
 * passes the rules to prepareXMLForRules, whose page XML toHtml renders to the response. The form
 * action and the back button both target forwardUrl, which hasScheme restricts and
 * escapeJavaScriptString encodes before it goes into a script string.
 */
package com.ibm.itim.webclient.organization.account;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.organization.account.PasswordManager;
import com.ibm.itim.apps.ejb.organization.account.PasswordManagerHome;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.formviewer.FormRenderingServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The servlet handles showing the password rules.
 * 
 */
public class ShowPasswordRulesServlet extends FormRenderingServlet {
	/**
	 * Keys looked up in the labels and messages bundles; each names a page string rather than
	 * holding display text.
	 */
	private static final String VALUE_NOT_SET = "notSet";
	private static final String VIEW_PASSWORD_RULES = "viewRules";
	private static final String ENFORCE_CHANGE_PASSWORD = "enforceChangePassword";
	private static final String FORGOT_CHANGE_PASSWORD = "forgotChangePassword";
	private static final String PASSWORD_RULES = "passwordRules";
	private static final String PASSWORD_CUE = "passwordCue";
	private static final String FALSE = "false";
	private static final String TRUE = "true";
	private static final String RULE = "rule";
	private static final String VALUE = "value";
	private static final String MIN_LENGTH = "minLength";
	private static final String MAX_LENGTH = "maxLength";
	private static final String MAX_SEQ_CHAR = "maxSeqChars";
	private static final String MIN_DIST_CHAR = "minUniqueChars";
	private static final String MIN_ALPHA_CHAR = "minAlphaChars";
	private static final String MIN_DIGIT_CHAR = "minDigitChars";	
	private static final String INV_CHAR = "invalidChars";
	private static final String REQ_CHAR = "reqdChars";
	private static final String RES_CHAR = "restrictChars";
	private static final String STA_CHAR = "startChars";
	private static final String REP_HIS_LENGTH = "repeatLength";
	private static final String REV_HIS_LENGTH = "reverseLength";
	private static final String ALL_USR_NAME = "userName_Q";
	private static final String ALL_USR_ID = "userID_Q";
	private static final String IN_DICTIONARY = "inDictionary";
	private static final String MIN_VAL_PERIOD = "minValidPeriod";
	private static final String MAX_VAL_PERIOD = "maxValidPeriod";
	/**
	 * These two keys are public while the other keys are private; inside this class they are used
	 * only as row label keys.
	 */
	public static final String ALL_USR_ID_CASE_INS = "userIDCS_Q";
	public static final String ALL_USR_NAME_CASE_INS = "userNameCS_Q";
	private static final String BACK_ALT = "backAlt";

    private static final String BACK_IMAGE = "buttonback";
	
	
	/**
	 * Processes the request for showing the password rules.
	 * 
	 * @param req The request from the client.
	 * @param res The handle to the response stream to the client.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		
		// Check if the session has expired
		HttpSession session = req.getSession(false);
		// getSession(false) returns null instead of creating a session, so a missing session is
		// treated as a timeout: the logon page gets a localized message and the early return stops
		// any page output.
		if (session == null) {
			Locale locale = getLocale(req);
			I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
			String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", message);  
			getServletContext().getRequestDispatcher("/logon").forward(req, res);
			return;
		}
		
		// A rules object already on the request takes precedence; the EJB lookup runs only when
		// that attribute is absent and a service_dn parameter is present.
		PasswordRulesInfo rules = (PasswordRulesInfo) req.getAttribute("passwordRuleInfo");
		// the rules of a service, opened from an account's password (its service_dn)
		String serviceDN = req.getParameter("service_dn");
		if (rules == null && serviceDN != null) {
			try {
				// The bean call is authenticated with the Subject stored in the session under
				// "subject", and the service is identified by its distinguished name.
				PasswordManager pManager = ((PasswordManagerHome) EJBFactory.getHome("enroleejb.PasswordManagerHome",
						PasswordManagerHome.class)).create();
				rules = pManager.getPasswordRulesInfo(AuthenticationObjectExtractor.getAuthenticationObject(
						(Subject) session.getAttribute("subject")), new DistinguishedName(serviceDN));
			} catch (Exception e) {
				// Any failure in the lookup, bean creation or rules call is rethrown as a
				// ServletException that keeps the original as its cause.
				throw new ServletException(e.getMessage(), e);
			}
		}

		// Building the XML is separate from rendering it, and toHtml writes the final response.
		String xmlfile = prepareXMLForRules(req, rules);
		toHtml(xmlfile, req,res);
	}
	
	/**
	 * This method sets all of the password rule data into XML.
	 * 
	 * @param req
	 *            The request from the client
	 * @param passwordRules
	 *            The password rules to show
	 * @return The XML that describes the page.
	 */
	private String prepareXMLForRules(HttpServletRequest req, PasswordRulesInfo passwordRules) {
		// A forwardUrl request attribute wins over a parameter of the same name.
		String forwardUrl = (String)req.getAttribute("forwardUrl");
		if(forwardUrl == null) {
			forwardUrl = req.getParameter("forwardUrl");
		}
		
        if (forwardUrl==null || forwardUrl.trim().length()==0 || hasScheme(forwardUrl)) {
            forwardUrl = "change_password";
        }
		// Setup the messages and labels,
		I18NMessage labels = getLabelsBundle(req);
		I18NMessage messages = getMessagesBundle(req);

		// Setup local variables used.
		String label = "";
		String message = "";

		// Start the Page
		StringBuffer xml = new StringBuffer();
		
		// Unset rules show valueNotSet; custom rules that have no value and are not text boxes
		// show valueEnabled.
		String valueNotSet = labels.getMessage(VALUE_NOT_SET);
		String valueEnabled = labels.getMessage(TRUE);
		
		xml.append("");
		     
		// page tag
		Tag page = new Tag("page");
		xml.append(page.open());

		// head tag
		Tag head = new Tag("head");
		xml.append(head.open());

		// title for window
		Tag title = new Tag("title");
		message = messages.getMessage(VIEW_PASSWORD_RULES);
		xml
				.append(title.open() + message
						+ title.close());

		// path information
		Tag pathInfo = new Tag("pathInfo");
        // The bundle's language direction goes on pathInfo so the breadcrumb reads correctly in
        // right-to-left locales.
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));

		xml.append(pathInfo.open());
		// Only the default target uses the breadcrumb base from UIContext, escaped because it is
		// placed as tag text; any other target shows the enforce-change label instead.
		if (forwardUrl.equals("change_password")) {
			String pathText = UIContext.getPathBase(req);
			Tag path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
			xml.append(path.toString());
		} else {
			label = labels.getMessage(ENFORCE_CHANGE_PASSWORD);
			Tag path = new Tag("path", label);
			xml.append(path.toString());
		}
		label = labels.getMessage(PASSWORD_RULES);
    	Tag pathFinal = new Tag("finalPath", label);
        xml.append(pathFinal.toString());
        
		xml.append(pathInfo.close());
		xml.append(head.close());

		// Start Form
		Tag body = new Tag("body");
		// forwardUrl is escaped here because it becomes an attribute value in the page XML.
		body.addAttribute("action", TextUtility.escapeSpecialCharacters(forwardUrl));       
        xml.append(body.open());
        // Password cue label
        message = messages.getMessage(PASSWORD_CUE);
        Tag cue = new Tag("cue", message);
        xml.append(cue.toString());

        // render help icon if available
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "MYENROLE_PASSWD_RULES"));

        Tag form = new Tag("form");
        // No submit button is drawn, so the form is left through the back link alone.
        form.addAttribute("submitButton", "false");
        xml.append(form.open());
       
        Tag  input = null;
        Tag  formElement = null;

        formElement = new Tag("formElement");
        xml.append(formElement.open());
        
        // Hidden field carrying the page action
        Input hiddenField = new Input("hidden", "pwdAction", "showPasswordPage");
        // The hidden pwdAction field tells the target which page submitted; it matches the first
        // argument passed to submitLinks in the back link.
        xml.append(hiddenField.toString());
        
        xml.append(formElement.close());        		
        
		// starting list tag
		Tag list = new Tag("list");
		// Number of data columns.
		list.addAttribute("dataCols", "2");
		// Two data columns hold the rule label and its value, matching the two colHeader cells and
		// the two data cells in each row.
		xml.append(list.open());
       
        // starting list header tag
        Tag listHeader = new Tag("listHeader");
        // Sets noAbort on the list header.
        listHeader.addAttribute("noAbort","true");
        xml.append(listHeader.open());
        
        // Back button
        String backAltText = labels.getMessage(BACK_ALT);
        String BACK_URL = "javascript:submitLinks('showPasswordPage','" + escapeJavaScriptString(forwardUrl) +"','')";
        Button backButton = new Button(BACK_URL, backAltText, BACK_IMAGE);
        xml.append(backButton.toString());
        
        // Rule header 
        Tag colHeader =  new Tag("colHeader");      
		// The same colHeader tag object is opened and closed twice to produce the two headers.
		label = labels.getMessage(RULE);
		xml.append(colHeader.open() + label + colHeader.close());

		// Value header 
		label = labels.getMessage(VALUE);
	    xml.append(colHeader.open() + label + colHeader.close());

		// Ending list header tag.
	    xml.append(listHeader.close());
		
		// Start list body tag
		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());
		// One row tag and one data tag are reused for every rule. Each row is row.open, a label
		// cell, a value cell, then row.close.
		Tag row = new Tag("row");		
		Tag data =  new Tag("data");

		// data row
		xml.append(row.open());	
		
		label = labels.getMessage(MIN_LENGTH);		
		int minLength = passwordRules.getMinLength();
		xml.append(data.open() + label + data.close());
        // For numeric rules, -1 means the rule is not set and shows valueNotSet; any other number
        // is printed as is, so minLength 8 shows "8" and 0 shows "0".
        if ( minLength==-1 ) {
        	xml.append(data.open() + valueNotSet + data.close());
        } else {    	
        	xml.append(data.open() + minLength + data.close());
        }
		xml.append(row.close());
		
		// data row
		xml.append(row.open());
		label = labels.getMessage(MAX_LENGTH);
		int maxLength = passwordRules.getMaxLength();
		xml.append(data.open() + label + data.close());
		if ( maxLength==-1 )
			xml.append(data.open() + valueNotSet + data.close());
		else
			xml.append(data.open() + maxLength + data.close());
		xml.append(row.close());
			
		// data row
		xml.append(row.open());
		// Each of the following numeric rules keeps the same -1 "not set" convention as minLength.
		label = labels.getMessage(MAX_SEQ_CHAR);
		int maxSeqChars = passwordRules.getMaxSequentialCharacters();
		xml.append(data.open() + label + data.close());
		if ( maxSeqChars==-1 )
			xml.append(data.open() + valueNotSet + data.close());
		else
			xml.append(data.open() + maxSeqChars + data.close());
		xml.append(row.close());	
		
		// data row
		xml.append(row.open());
		label = labels.getMessage(MIN_DIST_CHAR);
		int minDisChars = passwordRules.getMinDistinctCharacters();
		xml.append(data.open() + label + data.close());
		if ( minDisChars==-1 )
			xml.append(data.open() + valueNotSet + data.close());
		else
			xml.append(data.open() + minDisChars + data.close());	
		xml.append(row.close());
		
		// data row
		xml.append(row.open());
		label = labels.getMessage(MIN_ALPHA_CHAR);
		int minAlphaChars = passwordRules.getMinAlphabeticCharacters();
		xml.append(data.open() + label + data.close());
		if ( minAlphaChars==-1 )
			xml.append(data.open() + valueNotSet + data.close());
		else
			xml.append(data.open() + minAlphaChars + data.close());	
		xml.append(row.close());

		// data row
		xml.append(row.open());
		label = labels.getMessage(MIN_DIGIT_CHAR);
		int minDigitChars = passwordRules.getMinDigitCharacters();
		xml.append(data.open() + label + data.close());
		if ( minDigitChars==-1 )
			xml.append(data.open() + valueNotSet + data.close());
		else
			xml.append(data.open() + minDigitChars + data.close());	
		xml.append(row.close());
				
		// data row
		xml.append(row.open());
		label = labels.getMessage(INV_CHAR);
		String invChars = passwordRules.getInvalidChars();
		xml.append(data.open() + label + data.close());
		// For character-set rules, an empty string means not set; otherwise the characters are
		// escaped because they may include XML-special characters such as '<' or '&'.
		if ( invChars.length()<1 )
			xml.append(data.open() + valueNotSet + data.close());
		else
			xml.append(data.open() + TextUtility.escapeSpecialCharacters(invChars) + data.close());		
		xml.append(row.close());	
				
		// data row
		xml.append(row.open());
			label = labels.getMessage(REQ_CHAR);
		String reqChars = passwordRules.getRequiredChars();
		xml.append(data.open() + label + data.close());	
		if ( reqChars.length()<1 )
			xml.append(data.open() + valueNotSet + data.close());
		else
			xml.append(data.open() + TextUtility.escapeSpecialCharacters(reqChars) + data.close());			
		xml.append(row.close());		
		
		// data row
		xml.append(row.open());
			label = labels.getMessage(RES_CHAR);
		String resChars = passwordRules.getRestrictedToChars();
		xml.append(data.open() + label + data.close());
		if ( resChars.length()<1 )
			xml.append(data.open() + valueNotSet + data.close());
		else
			xml.append(data.open() + TextUtility.escapeSpecialCharacters(resChars) + data.close());	
		xml.append(row.close());
				
		// data row
		xml.append(row.open());
		label = labels.getMessage(STA_CHAR);
		String startsChars = passwordRules.getStartsWithChars();
		xml.append(data.open() + label + data.close());
		if ( startsChars.length()<1 )
			xml.append(data.open() + valueNotSet + data.close());
		else
			xml.append(data.open() + TextUtility.escapeSpecialCharacters(startsChars) + data.close());		
		xml.append(row.close());			
				
		// data row
		xml.append(row.open());
			label = labels.getMessage(REP_HIS_LENGTH);
		// The history lengths use the same -1 "not set" convention as the length rules above.
		int repHisLength = passwordRules.getRepeatedHistoryLength();
		xml.append(data.open() + label + data.close());
		if ( repHisLength==-1 )
			xml.append(data.open() + valueNotSet + data.close());
		else
			xml.append(data.open() + repHisLength + data.close());
		xml.append(row.close());		
		
		// data row
		xml.append(row.open());
		label = labels.getMessage(REV_HIS_LENGTH);
		int revHisLength = passwordRules.getReversedHistoryLength();
		xml.append(data.open() + label + data.close());
		if ( revHisLength==-1 )
			xml.append(data.open() + valueNotSet + data.close());
		else
			xml.append(data.open() + revHisLength + data.close());
		xml.append(row.close());
		
		// data row
		xml.append(row.open());
		label = labels.getMessage(ALL_USR_NAME);
		xml.append(data.open() + label + data.close());
		// The boolean "allow" value is negated and turned into the key "true" or "false" for the
		// label lookup. With allowUserName false, !false gives "true", so the row shows the label
		// for "true", meaning the rule is in force.
		xml.append(data.open() + labels.getMessage( new Boolean(!passwordRules.getAllowUserName()).toString() ) + data.close());
		xml.append(row.close());
		
		// data row
		xml.append(row.open());
		label = labels.getMessage(ALL_USR_NAME_CASE_INS);
		xml.append(data.open() + label + data.close());
		// The case-insensitive user name rule follows the same negation into a "true"/"false"
		// label key.
		xml.append(data.open() + labels.getMessage( new Boolean(!passwordRules.getAllowUserNameCaseInsensitive()).toString() ) + data.close());
		xml.append(row.close());
		
		// data row
		xml.append(row.open());
		label = labels.getMessage(ALL_USR_ID);
		xml.append(data.open() + label + data.close());
		// The user ID rule is negated the same way as the user name rule.
		xml.append(data.open() +  labels.getMessage( new Boolean(!passwordRules.getAllowUserID()).toString() ) + data.close());
		xml.append(row.close());
		
		// data row
		xml.append(row.open());
		label = labels.getMessage(ALL_USR_ID_CASE_INS);
		xml.append(data.open() + label + data.close());
		xml.append(data.open() + labels.getMessage( new Boolean(!passwordRules.getAllowUserIDCaseInsensitive()).toString() ) + data.close());
		xml.append(row.close());
		
		// data row
		xml.append(row.open());
		label = labels.getMessage(IN_DICTIONARY);
		xml.append(data.open() + label + data.close());
		// The dictionary rule is negated too, so "true" shows that dictionary words are not
		// allowed.
		xml.append(data.open() + labels.getMessage(new Boolean(!passwordRules.getAllowInDictionary()).toString() ) + data.close());
		xml.append(row.close());

		// Include all custom rules
		Map customRules = passwordRules.getCustomRules();
		// A null custom rule map is treated as empty, so the loop adds no rows instead of failing.
		if(customRules == null) {
			customRules = new HashMap();
		}
		
		// Custom rule labels come from the "CustomLabels" bundle in the request's locale, keyed by
		// the rule name.
		I18NMessage i18NLabel = new I18NMessage(getLocale(req), "CustomLabels");
		
		// Custom rows follow the map's key iteration order, and each rule adds one row after the
		// standard rules.
		for(Iterator iter = customRules.keySet().iterator(); iter.hasNext(); ) {
			String rule = (String) iter.next();
			
			xml.append(row.open());
			
			String ruleLabel = i18NLabel.getMessage(rule);
			String value = (String) customRules.get(rule);
			
			xml.append(data.open() + ruleLabel + data.close());
			// A custom rule with a null or blank value is shown as not set when it is a text-box
			// rule, and as enabled otherwise.
			if(value == null || value.trim().length()==0) {
				if (PasswordRulesInfo.isRuleTypeTextBox(rule)) { 
					xml.append(data.open() + valueNotSet + data.close());
				} else {
					xml.append(data.open() + valueEnabled + data.close());
				}
			}
			else {
				// Non-blank custom values are escaped before they go into the data cell.
				xml.append(data.open() + TextUtility.escapeSpecialCharacters(value) + data.close());
			}
			
			xml.append(row.close());			
		}
		
        // closing list body tag
        xml.append(listBody.close());
        // closing list tag
        xml.append(list.close());  
        // closing form tag
        xml.append(form.close());  
		// closing body tag
		xml.append(body.close());
	
		// Close the page
		xml.append(page.close());
		
		// Throw the file to a string and return it.
		String xmlfile = xml.toString();
		// Every tag opened above has been closed, in reverse order, by this point, so the returned
		// string is a complete page document.
		return xmlfile;
	}

	/**
	 * Tells whether the given URL starts with a scheme such as "http:".
	 */
	private static boolean hasScheme(String url) {
		// Scans until the first ':' (a scheme is present) or the first '/', '?' or '#' (a path,
		// query or fragment begins, so no scheme). For example, "javascript:x" gives true, "/a:b"
		// gives false, and "change_password" reaches the end and gives false.
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == ':') {
				return true;
			}
			if (c == '/' || c == '?' || c == '#') {
				return false;
			}
		}
		return false;
	}

	/**
	 * Encodes a value for use inside a quoted JavaScript string literal.
	 */
	private static String escapeJavaScriptString(String value) {
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '_' || c == '/' || c == '.' || c == '-') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}
}
