/*
 * Drives the add and modify dialog for a lifecycle rule. Each request reads an operation
 * parameter, finds or creates the rule spec held in the HTTP session, applies the submitted form
 * fields or schedule edits to it, and renders page XML for the General or Event tab, which toHtml
 * turns into the response. The spec is stored under CURRENT_RULE_KEY and the add or modify mode
 * under RULE_OPERATION_KEY, so later requests such as switch_tab, add_schedule or commit keep
 * working on the same object without reloading it. Existing rules and the selectable operations
 * come from the EntityManager EJB, and the bean is removed after each lookup. Commit hands the
 * edited spec on to the rule_mgr page.
 */
package com.ibm.itim.webclient.domain;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.domain.EntityManager;
import com.ibm.itim.apps.ejb.domain.EntityManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.LifecycleRule;
import com.ibm.itim.dataservices.model.ObjectProfileOperation;
import com.ibm.itim.dataservices.model.OperationParameter;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.lifecycle.LifecycleRuleSpec;
import com.ibm.itim.scheduling.RecurringTimeSchedule;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet renders the Lifecycle Rule dialog (general and event tabs),
 * keeps the rule being edited in the session and manages its schedules.
 */
 
public class LifecycleRuleServlet extends BaseServlet {
	
	/**
	 * Home name passed to EJBFactory.getHome, together with the cached entityManagerHomeClass, by
	 * both EJB lookups below.
	 */
	protected static final String ENTITY_MGR_HOME = "enroleejb.EntityManagerHome";
	
	protected static final String GENERAL_TAB_CUE_KEY = "lifecycleRule.generalTabCue";
	protected static final String EVENT_TAB_CUE_KEY = "lifecycleRule.eventTabCue";
	
	/**
	 * Holds the same message key as GENERAL_TAB_CUE_KEY.
	 */
	private static final String INCOMPLETE_RULE_MSG_CUE_KEY = "lifecycleRule.generalTabCue";
	
	private static final String PATH_FINAL_MODIFY_RULE = "lifecycleRule.lifecycleRuleModify";
	private static final String PATH_FINAL_DEFINE_RULE = "lifecycleRule.lifecycleRuleDefineNewRule";
	private static final String INCOMPLETE_RULE_POP_UP_MSG = "lifecyleRule.lifecyleRuleIncomplete";
	
	private static final String RULE_LOOK_UP_ERROR="com.ibm.itim.webclient.domain.RULE_LOOK_UP_ERROR";					
	private static final String OPERATIONS_LOOK_UP_ERROR="com.ibm.itim.webclient.domain.OPERATIONS_LOOK_UP_ERROR";
	private static final String RULE_ADD_ERROR="com.ibm.itim.webclient.domain.RULE_ADD_ERROR";
	private static final String RULE_MODIFY_ERROR="com.ibm.itim.webclient.domain.RULE_MODIFY_ERROR";
	private static final String RULE_DELETE_ERROR="com.ibm.itim.webclient.domain.RULE_DELETE_ERROR";

	protected static final String BUTTON_DONE_IMG = "buttondone";
	protected static final String BUTTON_RESET_IMG = "buttonreset";
	static final String BUTTON_CANCEL_IMG = "buttoncancel";
	static final String BUTTON_ADD_IMG = "buttonadd";
	protected static final String BUTTON_DELETE_IMG = "buttondelete";

	/**
	 * The JS_DONE, JS_GENERAL_SUBMIT and JS_SUBMIT_UNIT prefixes end inside an open quoted
	 * argument, so callers must append their arguments and close the call with "')" themselves.
	 */
	protected static final String JS_DONE = "javascript:submitToModify(document.forms['body'],'";
	protected static final String JS_RESET = "javascript:document.forms['body'].reset()";
	protected static final String JS_GENERAL_SUBMIT = "javascript:generalSubmit(document.forms['body'],'";
	protected static final String JS_SUBMIT_UNIT = "javascript:submitUnit(document.forms['body'],'";
	protected static final String JS_RESULT_POP_UP = "javascript:resultPopUp('TestMessage.jsp')";

	private static final String BUTTON_RESET_ALT="resetAltCue";
	static final String BUTTON_CANCEL_ALT = "lifecycleRule.cancelAlt";
	static final String BUTTON_ADD_ALT = "lifecycleRule.addAlt";

	protected static final String OPERATION = "operation";
	/**
	 * Hidden field naming the tab that was on screen when the form was posted; setChangesToRule
	 * reads it to know which fields the request carries.
	 */
	protected static final String CURRENT_TAB="current_tab";
	/**
	 * Hidden field naming the tab to show next; service reads it as the target tab and defaults to
	 * the General tab when it is blank.
	 */
	static final String TAB_SELECTED="tabselected";
	
	/**
	 * Session attribute holding the LifecycleRuleSpec being edited, so edits made on one tab
	 * survive the requests that switch tabs or edit schedules.
	 */
	static final String CURRENT_RULE_KEY="lifecycleRule.currentRule";
	/**
	 * Session attribute remembering whether the dialog was opened to add or to modify, because
	 * later requests carry other operation values.
	 */
	static final String RULE_OPERATION_KEY="lifecycleRule.ruleOperation";
	
	// Operations
	static final String OPERATION_MOD = "modify";
	static final String OPERATION_ADD = "add";
	static final String OPERATION_COMMIT = "commit";
	static final String OPERATION_SCHEDULE = "schedule";
	static final String OPERATION_DISP_SCHEDULE = "display_schedule";
	static final String OPERATION_ADD_SCH = "add_schedule";
	static final String OPERATION_CANCEL_SCH = "cancel_schedule";
	private static final String OPERATION_SWITCH_TAB = "switch_tab";
	private static final String OPERATION_DELETE_SCH = "delete_schedule";
	
	// tab name
	private static final String GENERAL_TAB = "generalTab";
	static final String EVENT_TAB = "eventTab";
		
		
	// message label 
	private static final String RULE_GENERAL_TAB="lifecycleRule.generalTab";
	private static final String RULE_EVENT_TAB="lifecycleRule.eventTab";
	private static final String RULE_NAME_LABEL="lifecycleRule.Name";
	private static final String RULE_DESCRIPTION_LABEL="lifecycleRule.Description";
	private static final String RULE_OPERATION_LABEL="lifecycleRule.Operation";
	private static final String RULE_FILTER_LABEL="lifecycleRule.EntityFilter";
	private static final String RULE_SCHEDULE_LABEL="lifecycleRule.ScheduleList";
	
	// html field name
	private static final String RULE_NAME="rule_name";
	private static final String RULE_DESCRIPTION="rule_description";
	private static final String RULE_OPERATION="rule_operation";
	private static final String RULE_FILTER="rule_filter";
	/**
	 * Checkbox name for each schedule row; each checkbox value is the row's position in the
	 * schedule list, which deleteSchedule uses as a list index.
	 */
	private static final String RULE_SCH_CB="schedule_index";
	private static final String RULE_TIME_PERIOD="rule_period";
	private static final String RULE_START_AT="rule_start";

	protected static final String GENERAL_TAB_SWITCH_JS="javascript:generalSwitchTabs(document.forms['body'],'";
	
	private static final String ON_LOAD_FLAG = "onLoadJS";

	private PDLogger trace = JLogUtil.getTraceLogger(this);

	// cached class of the entity manager home, loaded on first use
	static Class entityManagerHomeClass;
	
	public void service(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
	    // Passing false means no new session is created, so a request that arrives after the
	    // session has expired goes to the timeout page instead of getting an empty session with no
	    // rule spec in it.
	    HttpSession session = req.getSession(false);
	    if (session == null) {
	        forwardPage(req,res,"popUpSessionTimedOut.jsp"); //NO NLS
	        return;
	    }
		setUTF8ContentType( res );
		res.setHeader("Cache-Control","no-cache"); //HTTP 1.1
        res.setHeader("Pragma","no-cache"); //HTTP 1.0
        res.setDateHeader ("Expires", 0); //Prevents caching at the proxy server
		SystemLog.getInstance();
        Locale locale = this.getLocale(req);
		I18NMessage labels =  new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");
		req.setAttribute("no_menus_page", "true");
		this.getUserAuthInfo(req);
		try {
			ITIMPlatformContext.getInstance();
			Subject subject = (Subject)session.getAttribute("subject");
			// The signed-in subject comes from the session and is turned into the authentication
			// object that every EJB call below passes along.
			AuthenticationObject  authObj = AuthenticationObjectExtractor.getAuthenticationObject(subject);
		
			String category = req.getParameter("category");
			String profile = req.getParameter("profileName");
			String ruleID = req.getParameter("rule_ID");
			
			String operation = req.getParameter("operation");
			
			String ruleOperation=operation;
			
			// set the rule operation(add or modify) to session
			if(ruleOperation != null && 
				(ruleOperation.equals(OPERATION_MOD) || 
				 ruleOperation.equals(OPERATION_ADD)))
			{
				// Only add and modify set the mode. Every other operation reuses the stored mode,
				// so the dialog keeps the right title and help topic through tab switches and
				// schedule edits.
				session.setAttribute(RULE_OPERATION_KEY,ruleOperation);
			}
			else // get it out from session
			{
				// This is null if no add or modify request has stored a mode in this session.
				ruleOperation = (String)(session.getAttribute(RULE_OPERATION_KEY));
			}
			String path = req.getParameter("path");
			String pathFinal = req.getParameter("finalPath");
			
			String tabName = req.getParameter(TAB_SELECTED);
			if(tabName == null || tabName.trim().length() < 1)
			{
				tabName = GENERAL_TAB;   // set the default tab to general tab 
			}
		
			// get the lifecycle rule spec
			LifecycleRuleSpec ruleSpec = null;
			
			try
			{
				// This receives the raw operation, not ruleOperation, so the repository is
				// consulted only when the current request itself says modify and no spec is
				// already in the session.
				ruleSpec = this.getRuleSpec(authObj,session,operation,category,profile,ruleID);
			}
			catch(ApplicationException e)
			{
				trace.exception(Level.DEBUG_MIN, this,"[service()]", e);
				SystemLog.getInstance().logError(this,"[service()]",e.getMessageId(),e.getTokens());
			 	// On lookup failure, the error text is handed to the rule list page through a
			 	// request attribute rather than rendering a half-built dialog.
			 	req.setAttribute("lifecycleRuleList.errorMessage",e.getMessage(locale));
				this.forwardPage(req,res,"rule_list");
				return;
			}
			Map params = new HashMap();	
			params.put("path", path);
			params.put("finalPath", pathFinal);
				
			// Before the schedule screen opens, the fields of the tab being left are saved into
			// the spec; otherwise edits typed on that tab would be lost.
			if(operation.equals(OPERATION_SCHEDULE)) // Add Schedule to rule data model
			{
				// get user input from dialog
				this.setChangesToRule(req,ruleSpec);
				// construct a new dialog
				LCRuleScheduleScreen screen = LCRuleScheduleScreen.getInstance();
				String content = screen.getScheduleScreenXML(getServletContext(),req,messages,labels);
			
				// display the new dialog
				toHtml(content,params,req,res);
				
				return;
			}
			else if(operation.equals(OPERATION_DISP_SCHEDULE))
			{
				// Just display the dialog
				LCRuleScheduleScreen screen = LCRuleScheduleScreen.getInstance();
				String content = screen.getScheduleScreenXML(getServletContext(),req,messages,labels);
			
				// Display the schedule dialog
				toHtml(content,params,req,res);
			
				return;
			}
			else if(operation.equals(OPERATION_ADD_SCH))
			{
				// add_schedule and delete_schedule work on the list returned by getSchedules
				// itself, not on a copy. After these branches, control falls through to re-render
				// the dialog with the updated list.
				ArrayList schedules = (ArrayList)ruleSpec.getSchedules();
				// add new schedule to data model
				this.addScheduleToRuleSpec(req,schedules);
			}
			else if(operation.equals(OPERATION_DELETE_SCH))
			{
				// update the data model of rule
				ArrayList schedules = (ArrayList)ruleSpec.getSchedules();
				// get user input from dialog
				this.setChangesToRule(req,ruleSpec);
				// delete the selected schedule from rule's schedule list
				this.deleteSchedule(req,schedules);	
			}
			else if(operation.equals(OPERATION_COMMIT))
			{
				// Any error text already set as a request attribute blocks the hand-off to
				// rule_mgr, and the General tab is shown again with that message.
				String errorMsg = (String)req.getAttribute("lifecycleRuleList.errorMessage");
		
				// without a pending error, keep the edits and hand over to the rule manager
				if(errorMsg == null || errorMsg.trim().length() == 0)
				{
					this.setChangesToRule(req,ruleSpec);
					this.forwardPage(req,res,"rule_mgr");
					return;
				}
				// Forces the General tab because that is where createGeneralTab renders the
				// general error message.
				tabName = GENERAL_TAB;
			}
			else if(operation.equals(OPERATION_SWITCH_TAB))
			{
				// Saves the tab being left, named by CURRENT_TAB, before rendering the tab
				// requested in TAB_SELECTED.
				this.setChangesToRule(req,ruleSpec);
			}
			
			// render the rule dialog
			String content = this.createLifecycleRuleScreen(authObj, req,session,ruleOperation,category,profile,labels,messages,locale,ruleSpec,tabName);
			toHtml(content,params,req,res);
		
		} catch (AppProcessingException ape) {
			trace.exception(Level.DEBUG_MIN, this,"[service()]", ape);
			SystemLog.getInstance().logError(this,"[service()]",ape.getMessageId(),ape.getTokens());
			// Application failures become ServletException with a message localised for the
			// request's locale, after being traced and logged.
			throw new ServletException(ape.getMessage(locale));

		} catch (ApplicationException e) {
			trace.exception(Level.DEBUG_MIN, this,"[service()]", e);
			SystemLog.getInstance().logError(this,"[service()]",e.getMessageId(),e.getTokens());
			throw new ServletException(e.getMessage(locale));
		}
	}
	
	/**
	 * Builds the whole dialog as page XML: a head with the breadcrumb path, a tab system holding
	 * the tab headers, cue text, help icon, the chosen tab's form, and Done and Cancel buttons.
	 * The operation parameter here is the add or modify mode kept in the session, and it picks the
	 * breadcrumb's final label and the help topic.
	 */
	protected String createLifecycleRuleScreen(AuthenticationObject authObj, HttpServletRequest req,HttpSession session, String operation,
									String category, String profile,
									I18NMessage labels, I18NMessage messages,
									Locale locale, LifecycleRuleSpec ruleSpec, String tabName) 
							throws AppProcessingException,ServletException,IOException
	{
		
		String finalPathText = null;
		if ( operation.equals(LifecycleRuleServlet.OPERATION_ADD) ) {
			finalPathText = labels.getMessage(PATH_FINAL_DEFINE_RULE);
		} else {
			finalPathText = labels.getMessage(PATH_FINAL_MODIFY_RULE);
		}
		// The path request parameter is escaped before it goes into the XML, so markup characters
		// in it cannot break the page structure.
		String pathText = TextUtility.escapeSpecialCharacters(req.getParameter("path"));

		//NO NLS
		// Create the popup "shell" now so we can set the abortURL
		// so if an error occurs then we can render the popup and
		// set the error message
		setAbortURL( req, "rule_list" );
		StringBuffer sb = new StringBuffer("");
		Tag page = new Tag("page");
		sb.append(page.open());
		Tag head = new Tag("head");
		sb.append(head.open());
		Tag pathInfo = new Tag("pathInfo");
		/* RTL support */
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());
		Tag thePath = new Tag("path", pathText);
		sb.append(thePath.toString());
		String escFinalPathText = TextUtility.escapeSpecialCharacters(finalPathText);
		Tag pathFinal = new Tag("finalPath", escFinalPathText);
		sb.append(pathFinal.toString());
		sb.append(pathInfo.close());
		sb.append(head.close());
		Tag body = new Tag("body");
		sb.append(body.open());
		
		Tag tabs = new Tag("tabSystem");
		sb.append(tabs.open());
		this.renderTabs(req,sb,tabName,labels);
		
		/*
		 * Rule Cue text
		 */
		String ruleDetailValidationMsg = (String)req.getAttribute("lifecycleRule.RuleDetailValidationMsg");
		
		String cueText = getCueTextKey(messages,tabName,ruleDetailValidationMsg);
			
		// The topic depends on whether a profile is present, on the mode and on the tab; see
		// getHelpURL.
		String helpTopic = this.getHelpURL(category,profile,operation,tabName);		

		Tag cue = new Tag("cue",cueText);
		sb.append(cue.toString());
	
		/*
		 * Help  
		 */
		sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));
		
		/*
		 * Create the selected tab
		 */
		if(tabName != null && tabName.equals(EVENT_TAB))
		{
			createEventTab(req, session, category, profile,operation,ruleSpec, 
					   tabName,messages,labels,pathText,finalPathText,sb);
		}
		else
		{
			// default is the General tab selected
			createGeneralTab(authObj,req, session, category, profile,operation,ruleSpec, 
										tabName,messages,labels,pathText,finalPathText,sb);
		}
		
		//Done button
		StringBuffer jsBuf = new StringBuffer(LifecycleRuleServlet.JS_GENERAL_SUBMIT);
		// Produces javascript:generalSubmit(document.forms['body'],'rule','commit'), which posts
		// back to this dialog with the commit operation.
		jsBuf.append("rule");
		jsBuf.append("','");
		jsBuf.append(LifecycleRuleServlet.OPERATION_COMMIT);
		jsBuf.append("')");
		String doneAlt = messages.getMessage("doneAlt");
		Tag button = new Tag("button");
		sb.append(button.open());
		Tag url = new Tag("url", jsBuf.toString());
		sb.append(url.toString());
		Tag alt = new Tag("alt", doneAlt);
		sb.append(alt.toString());
		Tag image = new Tag("image", LifecycleRuleServlet.BUTTON_DONE_IMG);
		sb.append(image.toString());
		sb.append(button.close());
		
		//Cancel button
		jsBuf = new StringBuffer(LifecycleRuleServlet.JS_GENERAL_SUBMIT);
		// Cancel posts to rule_list with no operation argument, so the edits in the session spec
		// are not handed to rule_mgr.
		jsBuf.append("rule_list");
		jsBuf.append("')");
		String cancelHref = jsBuf.toString();
		button = new Tag("button");
		sb.append(button.open());
		url = new Tag("url",cancelHref);
		sb.append(url.toString());
		alt = new Tag("alt",messages.getMessage(LifecycleRuleServlet.BUTTON_CANCEL_ALT));
		sb.append(alt.toString());
		image = new Tag("image", LifecycleRuleServlet.BUTTON_CANCEL_IMG);
		sb.append(image.toString());
		sb.append(button.close());
	
		// Tabs close
		sb.append(tabs.close());
		
		sb.append(body.close());
		sb.append(page.close());
		return sb.toString();
	}
	
	/*------------------------------------------------------------------------
	 * ------------------------------------------------------------------------
	 *                        General Tab Content
	 * ------------------------------------------------------------------------
	 * ----------------------------------------------------------------------*/
	
	private void createGeneralTab(AuthenticationObject authObj, HttpServletRequest req, HttpSession session,
									String category, String profile, String operation, LifecycleRuleSpec ruleSpec, 
									String tabName,
									I18NMessage messages,I18NMessage labels,String path,String finalPath,StringBuffer sb)
					throws ServletException,IOException
	{
		
		LifecycleRule rule = ruleSpec.getLifecycleRule();
		
		String ruleId = String.valueOf(rule.getID());
	
		Tag formElement = null;
		Tag input = null;
		Tag quote = null;
		Tag textArea = null;
			
		String ruleName = rule.getName();
		// A null name becomes an empty string; the description and operation are left as they are.
		if(ruleName == null)
		{
			ruleName = "";
		}
		
		String description = rule.getDescription();
		String operationName = rule.getOperation();
	
		Tag form = new Tag("form");
		form.addAttribute("submitButton","false");
		form.addAttribute("no_reset","true");
		sb.append(form.open());
		
		/*
		 * Validation message
		 */
		String validationMsg = (String)req.getAttribute("lifecycleRule.RuleDetailValidationMsg");

		// A validation message takes precedence over the general error attribute, so at most one
		// message block is shown.
		if(validationMsg != null)
		{
			StringBuffer validateBuf = new StringBuffer();
			// For an incomplete rule, the heading is followed by a separator line and one line for
			// each missing-field attribute whose value is exactly the string "true". For example,
			// if only name and schedule are flagged, two lines follow the separator.
			if(validationMsg.equals("lifecycleRule.Incomplete"))
			{
				String errorName = (String)req.getAttribute("lifecycleRule.lifecycleRuleNameMissing");
				String errorOper = (String)req.getAttribute("lifecycleRule.lifecycleRuleOperationMissing");
				String errorFilter = (String)req.getAttribute("lifecycleRule.lifecycleRuleFilterMissing");
				String errorSchedule = (String)req.getAttribute("lifecycleRule.lifecycleRuleScheduleMissing");
			
				validateBuf.append(messages.getMessage("lifecycleRule.lifecyleRuleIncomplete") + "\n");
				validateBuf.append("_________________________________");
				if(errorName != null && errorName.equals("true"))
				{
					validateBuf.append("\n" + messages.getMessage("lifecycleRule.lifecycleRuleNameMissing"));
				}	
				if(errorOper != null && errorOper.equals("true"))
				{
					validateBuf.append("\n" + messages.getMessage("lifecycleRule.lifecycleRuleOperationMissing"));
				}
				if(errorFilter != null && errorFilter.equals("true"))
				{
					validateBuf.append("\n" + messages.getMessage("lifecycleRule.lifecycleRuleFilterMissing"));
				}
				if(errorSchedule != null && errorSchedule.equals("true"))
				{
					validateBuf.append("\n" + messages.getMessage("lifecycleRule.lifecycleRuleScheduleMissing"));
				}
			}
			else if(validationMsg.equals("lifecycleRule.lifecycleRuleFilterSyntaxError"))  // Lifecycle rule filter syntax error !!!
			{
				validateBuf.append(messages.getMessage("lifecycleRule.lifecycleRuleFilterSyntaxError"));

			}
			// A validation key other than the two handled above yields a message tag with empty
			// text.
			Tag msg = new Tag("message",validateBuf.toString());
    		sb.append(msg.toString());
		}
		else // check for a general error message
		{
			String errorMsg = (String)req.getAttribute("lifecycleRuleList.errorMessage");
			
			if(errorMsg != null)
			{
				Tag msg = new Tag("message",errorMsg);
    			sb.append(msg.toString());
			}
			
		}
		
		
		
		// Both tab fields are set to the General tab, so a post from this form records it as the
		// current tab, and as the target unless the client script changes TAB_SELECTED.
		Input hiddenField = new Input("hidden",TAB_SELECTED,GENERAL_TAB);
		sb.append(hiddenField.toString());
		
		hiddenField = new Input("hidden",CURRENT_TAB,GENERAL_TAB);
		sb.append(hiddenField.toString());
		
		hiddenField = new Input("hidden","category",category);
		sb.append(hiddenField.toString());
						
		hiddenField = new Input("hidden","profileName",profile);
		sb.append(hiddenField.toString());
		
		/*
		 * Lifecycle rule Name
		 */
		formElement = new Tag("formElement");
		formElement.addAttribute("label", labels.getMessage(LifecycleRuleServlet.RULE_NAME_LABEL));
		formElement.addAttribute("required","true");
		sb.append(formElement.open());
		// Set value
		String ruleSafe = TextUtility.escapeSpecialCharacters(ruleName);
		// Text field
		input = new Tag("input");
		input.addAttribute("name",RULE_NAME);
		input.addAttribute("value",TextUtility.escapeSpecialCharacters(ruleName));
		input.addAttribute("size","50");
		sb.append(input.open(true));
		sb.append(formElement.close());
		
		/*
		 * Lifecycle rule description
		 */
		formElement = new Tag("formElement");
		formElement.addAttribute("label", labels.getMessage(LifecycleRuleServlet.RULE_DESCRIPTION_LABEL));
		sb.append(formElement.open());
		String escDescription = TextUtility.escapeSpecialCharacters(description);
		textArea = new Tag("textarea",escDescription);
		textArea.addAttribute("name",LifecycleRuleServlet.RULE_DESCRIPTION);
		textArea.addAttribute("rows","5");// NO NLS 
		textArea.addAttribute("cols","43");// NO NLS - button size and defined cols for textarea
		sb.append(textArea.toString());
		sb.append(formElement.close());
		
		/*
		 * Lifecycle rule Operation
		 */
		Collection operations = this.getOperations(authObj, category, profile);
		formElement = new Tag("formElement");
		formElement.addAttribute("label", labels.getMessage(LifecycleRuleServlet.RULE_OPERATION_LABEL));
		formElement.addAttribute("required","true");
		sb.append(formElement.open());
		
		Tag opTag = new Tag("select");
		opTag.addAttribute("name",RULE_OPERATION);
		sb.append(opTag.open());
		Iterator it = operations.iterator();
		boolean there = false;
		Tag option=null;
		while(it.hasNext())
		{
			ObjectProfileOperation oper = (ObjectProfileOperation)it.next();
			OperationParameter[] operParam = oper.getInParameters();
			String opName = oper.getName();
			
			String escOpName = TextUtility.escapeSpecialCharacters(opName);
			int paramNum=0;
			if(operParam != null)
			{
				paramNum = operParam.length;
			}
			// Global rules list only operations with no input parameters. For example, an
			// operation with a single entity parameter is shown for other categories but skipped
			// here.
			if(category.equals("Global")) {
				// Global rules only offer operations without parameters
				if(paramNum == 0) {
					option = new Tag("option",escOpName);
					option.addAttribute("value",escOpName);
					// Matching ignores case, so a rule stored with operation "suspend" still
					// selects an option named "Suspend".
					if(opName.equalsIgnoreCase(operationName))
					{
						option.addAttribute("selected","true");
						there = true;
					}
					sb.append(option.toString());
				}
					
			} else {
				/*
				 * Operation signatures include the Entity as parameter so the
				 * signature for operation will be length ONE.                                                                                                    
				 */
				if(!oper.isStatic() && paramNum == 1)
				{
					option = new Tag("option",escOpName);
					option.addAttribute("value",escOpName);
					if(opName.equalsIgnoreCase(operationName))
					{
						option.addAttribute("selected","true");
						there = true;
					}
					
					sb.append(option.toString());
				}	
			}
		}
		
		// keep the rule's current operation selectable even when it is not offered
		if(!there)				
		{
			if (operationName != null && !operationName.equals("")) {
				String escOperationName = TextUtility.escapeSpecialCharacters(operationName);
				option = new Tag("option",escOperationName);
				option.addAttribute("value",escOperationName);
				option.addAttribute("selected","true");
				sb.append(option.toString());
			}	
		}
		sb.append(opTag.close());
		sb.append(formElement.close());
		
		sb.append(form.close());
	}
	
	/*------------------------------------------------------------------------
	 * ------------------------------------------------------------------------
	 *                        Event Tab Content
	 * ------------------------------------------------------------------------
	 * ----------------------------------------------------------------------*/
	private void createEventTab(HttpServletRequest req, HttpSession session,
									String category, String profile, String operation, LifecycleRuleSpec ruleSpec, 
									String tabName,
									I18NMessage messages,I18NMessage labels,String path,String finalPath,StringBuffer sb)
					throws ServletException,IOException
	{
		LifecycleRule rule = ruleSpec.getLifecycleRule();

		/*
		 * Create a copy for the schedules
		 */
		ArrayList schedules = new ArrayList(ruleSpec.getSchedules());	
	
		String filter = rule.getFilter();
		
		Tag formElement =null;
		Tag input = null;
		
		Tag form = new Tag("form");
		form.addAttribute("submitButton","false");
		form.addAttribute("no_reset","true");
		sb.append(form.open());
		
		Input hiddenField = new Input("hidden",TAB_SELECTED,EVENT_TAB);
		sb.append(hiddenField.toString());
		
		hiddenField = new Input("hidden",CURRENT_TAB,EVENT_TAB);
		sb.append(hiddenField.toString());
		
		hiddenField = new Input("hidden","category",category);
		sb.append(hiddenField.toString());
						
		hiddenField = new Input("hidden","profileName",profile);
		sb.append(hiddenField.toString());
		
		String msgValue = messages.getMessage("noCheckboxChecked");
		hiddenField = new Input("hidden","checkboxMessage",msgValue);
		sb.append(hiddenField.toString());
	
		/*
		 * Lifecycle rule Filter
		 * Global category does not need this element
		 */
		if(category != null && !category.equals("Global"))
		{
			formElement = new Tag("formElement");
			formElement.addAttribute("label", labels.getMessage(LifecycleRuleServlet.RULE_FILTER_LABEL));
			sb.append(formElement.open());
			
			String escFilter = TextUtility.escapeSpecialCharacters(filter);
			Tag textArea = new Tag("textarea",escFilter);
			textArea.addAttribute("name",RULE_FILTER);
			textArea.addAttribute("rows","5");// NO NLS
			textArea.addAttribute("cols","43");// NO NLS
			sb.append(textArea.toString());
			sb.append(formElement.close());
		}
		
		/*
		 * Lifecycle rule Schedule 
		 */
		formElement = new Tag("formElement");
		formElement.addAttribute("label", labels.getMessage(LifecycleRuleServlet.RULE_SCHEDULE_LABEL));
		sb.append(formElement.open());
		// Get the schedule from data model 
		String scheduleWidget = getScheduleWidget(schedules,messages,labels);
		sb.append(scheduleWidget);
		sb.append(formElement.close());
		
		sb.append(form.close());
			
	}
	
	
	/**
	 * Writes the two tab headers. The current tab is marked selected and gets a null url; the
	 * other tab gets a script such as
	 * javascript:generalSwitchTabs(document.forms['body'],'rule','eventTab','switch_tab'), which
	 * posts a switch_tab request naming the target tab.
	 */
	protected void renderTabs( HttpServletRequest req, StringBuffer sb,String tabName,I18NMessage labels) {
		
		Tag title = null;
		Tag tabGeneral = new Tag("tab");
		if (tabName.equals(GENERAL_TAB))
		{
			tabGeneral.addAttribute("selected",	"true");	//NO NLS
		}
		sb.append(tabGeneral.open());
		title = new Tag("title",labels.getMessage(RULE_GENERAL_TAB));
		sb.append(title.toString());
		
		String ruleGeneralHref = null;
		if(!tabName.equals(GENERAL_TAB))
		{
			StringBuffer js = new StringBuffer(LifecycleRuleServlet.GENERAL_TAB_SWITCH_JS);
			js.append("rule");
			js.append("','");
			js.append(GENERAL_TAB);
			js.append("','");
			js.append(OPERATION_SWITCH_TAB);
			js.append("')");
			ruleGeneralHref = js.toString();
		}
		
		Tag urlRuleGeneral = new Tag("url",ruleGeneralHref);
		sb.append(urlRuleGeneral.toString());
		sb.append(tabGeneral.close());
		
		Tag tabEvent = new Tag("tab");
		if (tabName.equals(EVENT_TAB))
		{
			tabEvent.addAttribute("selected",	"true" );	//NO	NLS
		}
		sb.append(tabEvent.open());
		title = new Tag("title",labels.getMessage(RULE_EVENT_TAB));
		sb.append(title.toString());
		
		String eventHref = null;
		if(!tabName.equals(EVENT_TAB))
		{
			StringBuffer js = new StringBuffer(LifecycleRuleServlet.GENERAL_TAB_SWITCH_JS);
			js.append("rule");
			js.append("','");
			js.append(EVENT_TAB);
			js.append("','");
			js.append(OPERATION_SWITCH_TAB);
			js.append("')");
			eventHref = js.toString();
		}
		
		Tag urlEvent = new Tag("url",eventHref);
		sb.append(urlEvent.toString());
		sb.append(tabEvent.close());
		
		return;
	}
	/**
	 * Renders one checkbox and readable text for each schedule, followed by add and delete
	 * buttons. The add button posts the schedule operation, which opens the schedule screen. The
	 * delete button posts
	 * javascript:generalSubmit(document.forms['body'],'rule','delete_schedule','true').
	 */
	private String getScheduleWidget(ArrayList schedules,I18NMessage messages,I18NMessage labels)
	{
		StringBuffer sb = new StringBuffer();	
		StringBuffer jsBuf = null;
		
		//add button
		jsBuf = new StringBuffer(LifecycleRuleServlet.JS_GENERAL_SUBMIT);
		jsBuf.append("rule");
		jsBuf.append("','");
		jsBuf.append(LifecycleRuleServlet.OPERATION_SCHEDULE);
		jsBuf.append("')");
		String hrefToAdd = jsBuf.toString();
		
		//delete button
		jsBuf = new StringBuffer(LifecycleRuleServlet.JS_GENERAL_SUBMIT);
		jsBuf.append("rule");
		jsBuf.append("','");
		jsBuf.append(LifecycleRuleServlet.OPERATION_DELETE_SCH);
		jsBuf.append("','");

		jsBuf.append("true");
		jsBuf.append("')");
		String hrefToDelete = jsBuf.toString();
		
		Iterator it = schedules.iterator();
		Tag sf = new Tag("searchFilter");
		sf.addAttribute("spacer","true");
		sb.append(sf.open());
		
		Tag input = null;
		Tag quote = null;
		int index=0;
		LCRuleScheduleScreen screenUtil = LCRuleScheduleScreen.getInstance();
		while(it.hasNext())
		{
			RecurringTimeSchedule schedule = (RecurringTimeSchedule)it.next();
			String displaySche = screenUtil.getDisplaySchedule(schedule,labels);
			// A line break goes before every row except the first, so there is no leading gap.
			// With three schedules, the checkbox values are 0, 1 and 2.
			if(index != 0)
			{
				sb.append("<br/>");
			}
			// check box 
			input = new Tag("input");
			input.addAttribute("type","checkbox");
			// The value is the row's zero-based position in the list, so the list order must match
			// the order deleteSchedule later removes from.
			input.addAttribute("value",String.valueOf(index));
			input.addAttribute("name",RULE_SCH_CB);
			sb.append(input.toString());
			
			// quote 
			quote = new Tag("quote");
			sb.append(quote.open());
			sb.append(displaySche);
			sb.append(quote.close());
			index++;
		}
		
		Tag comboButton = new Tag("comboButton");
		sb.append(comboButton.open());
		Tag buttonAdd = new Tag("button");
		sb.append(buttonAdd.open());
		Tag url = new Tag("url",hrefToAdd);
		sb.append(url.toString());
		Tag alt = new Tag("alt",messages.getMessage(LifecycleRuleServlet.BUTTON_ADD_ALT));
		sb.append(alt.toString());
		Tag image = new Tag("image", LifecycleRuleServlet.BUTTON_ADD_IMG);
		sb.append(image.toString());
		sb.append(buttonAdd.close());
		sb.append(comboButton.close());
		
		comboButton = new Tag("comboButton");
		sb.append(comboButton.open());
		Tag buttonDel = new Tag("button");
		sb.append(buttonDel.open());
		url = new Tag("url",hrefToDelete);
		sb.append(url.toString());
		alt = new Tag("alt",messages.getMessage("deleteAlt"));
		sb.append(alt.toString());
		image = new Tag("image", LifecycleRuleServlet.BUTTON_DELETE_IMG);
		sb.append(image.toString());
		sb.append(buttonDel.close());
		sb.append(comboButton.close());
		
		sb.append(sf.close());
		return sb.toString();
	
	}
	
	/**
	 * Builds one RecurringTimeSchedule from the schedule screen's fields and appends it to the
	 * given list. Hourly reads only the minute. Daily adds the hour, weekly adds the hour and day
	 * of week, and monthly adds the hour and day of month. Any other period value reads minute,
	 * hour, day of month and month.
	 */
	private void addScheduleToRuleSpec(HttpServletRequest req,ArrayList currentSchedules)
	{
		RecurringTimeSchedule sch = null;
		String period = req.getParameter("timePeriod");
		String minS = req.getParameter("minute_fld");
		String hourS = req.getParameter("hour_fld");
		String dayOfWkS = req.getParameter("dayofwk_fld");
		String dayOfMonS = req.getParameter("dayofmonth_fld");
		String monthS = req.getParameter("month_fld");
		
		// The minute is parsed for every period. A missing or non-numeric field throws
		// NumberFormatException, which the catch blocks in service do not handle, and a null
		// period throws NullPointerException at the comparison below.
		int min = Integer.parseInt(minS);
		if(period.equals("hourly"))
		{
			sch = new RecurringTimeSchedule(min,-1,0,0,0);
		}
		else if(period.equals("daily"))
		{
			int hour = Integer.parseInt(hourS);
			sch = new RecurringTimeSchedule(min,hour,0,0,-1);
		}
		else if(period.equals("weekly"))
		{
			int hour = Integer.parseInt(hourS);
			int dayOfWk = Integer.parseInt(dayOfWkS);
			sch = new RecurringTimeSchedule(min,hour,0,0,dayOfWk);
		}
		else if(period.equals("monthly"))
		{
			int hour = Integer.parseInt(hourS);
			int dayOfMon = Integer.parseInt(dayOfMonS);
			sch = new RecurringTimeSchedule(min,hour,dayOfMon,-1,0);
		}
		else
		{
			int hour = Integer.parseInt(hourS);
			int dayOfMon = Integer.parseInt(dayOfMonS);
			int month = Integer.parseInt(monthS);
			
			sch = new RecurringTimeSchedule(min,hour,dayOfMon,month,0);
		}
		
		// The schedule is always appended at the end, so existing checkbox indexes stay valid.
		currentSchedules.add(sch);
	}
	
	/**
	 * Removes the schedules whose checkbox indexes were posted. The indexes are de-duplicated and
	 * sorted, then removed from highest to lowest, so each removal leaves the lower indexes
	 * pointing at the same entries.
	 */
	private void deleteSchedule(HttpServletRequest req,ArrayList currentSchedules)
	{
		// Null when no checkbox was ticked, in which case nothing is removed.
		String[] ids = req.getParameterValues(RULE_SCH_CB);
		if(ids != null)
		{
			/*
			 * Sort the String id from low to high
			 */
			TreeMap sortedMap = new TreeMap();
			for(int i=0;i < ids.length;i++)
			{
				Integer bigI = new Integer(ids[i]);	
				sortedMap.put(bigI,bigI);	
			}
			Collection sortedCol = sortedMap.values();
			Object[] sortedArray = sortedCol.toArray();
			
			int schSize = currentSchedules.size();
			
			// Walking from the largest index down matters. With [0, 2] on a list of three, index 2
			// is removed first and then index 0. Removing 0 first would shift the old entry 2 to
			// position 1.
			for(int n=sortedArray.length;n>0;n--)
			{
				Integer delI = (Integer)sortedArray[n-1];
				int index = delI.intValue();
				// Indexes at or past the list size, checked against the size before any removal,
				// are skipped rather than failing.
				if(index < schSize)
				{
					currentSchedules.remove(index);
				}
			}	
		}
	}
	
	
	/**
	 * The Event tab gets its own cue. Every other tab gets the general cue, whether or not a
	 * validation message is present.
	 */
	private String getCueTextKey(I18NMessage messages,String tabName,String validationMsg)
	{
		String cueText = "";
		
		if(tabName.equals(EVENT_TAB))
		{
			cueText = messages.getMessage(EVENT_TAB_CUE_KEY);
		}
		else if(validationMsg != null)	// There are some error(s)
		{
			cueText = messages.getMessage(GENERAL_TAB_CUE_KEY);
		}
		else
		{
			cueText = messages.getMessage(GENERAL_TAB_CUE_KEY);
		}
		
		return cueText;
	}
													
	/**
	 * Get the URL name for the help pages
	 */
	private String getHelpURL(String category, String profile,
			String operation, String tabName)
	{
		String helpTopic="";
		
		// A non-blank profile selects the entity topics; otherwise the entity type topics are
		// used. Any mode other than add is treated as modify, and any tab other than the Event tab
		// as General. For example, profile set, mode modify and the Event tab give
		// CONFIGURATION_ENTITY_LIFECYCLE_RULE_MODIFY_EVENT_TAB.
		if(profile != null && profile.trim().length() > 0) // Object profile rule could be related only with GENERAL & EVENT tab
		{
			if(operation.equals(OPERATION_ADD)) // ADD 
			{
				if(tabName.equals(EVENT_TAB))
				{
					helpTopic = "CONFIGURATION_ENTITY_LIFECYCLE_RULE_ADD_EVENT_TAB";
				}
				else 
				{
					helpTopic = "CONFIGURATION_ENTITY_LIFECYCLE_RULE_ADD_GENERAL_TAB";
				}
			}
			else                       // MODIFY
			{
				if(tabName.equals(EVENT_TAB))
				{
					helpTopic = "CONFIGURATION_ENTITY_LIFECYCLE_RULE_MODIFY_EVENT_TAB";
				}
				else
				{
					helpTopic = "CONFIGURATION_ENTITY_LIFECYCLE_RULE_MODIFY_GENERAL_TAB";
				}
			}
		}
		else // For category level rule which has nothing to do with the Entity Type attribute
		{
			if(operation.equals(OPERATION_ADD)) // ADD
			{
				if(tabName.equals(EVENT_TAB))
				{
					helpTopic = "CONFIGURATION_ENTITY_TYPE_LIFECYCLE_RULE_ADD_EVENT_TAB";
				}
				else
				{
					helpTopic = "CONFIGURATION_ENTITY_TYPE_LIFECYCLE_RULE_ADD_GENERAL_TAB";
				}
			}
			else   // MODIFY
			{
				if(tabName.equals(EVENT_TAB))
				{
					helpTopic = "CONFIGURATION_ENTITY_TYPE_LIFECYCLE_RULE_MODIFY_EVENT_TAB";
				}
				else
				{
					helpTopic = "CONFIGURATION_ENTITY_TYPE_LIFECYCLE_RULE_MODIFY_GENERAL_TAB";
				}
			}
		}
		
		return helpTopic;
	}
	
	/**
	 * Copies the posted fields of the tab that was on screen into the rule. It must run before the
	 * dialog is rendered or forwarded, or that tab's edits are lost.
	 */
	private void setChangesToRule(HttpServletRequest req, LifecycleRuleSpec ruleSpec)
	{
		LifecycleRule rule = ruleSpec.getLifecycleRule();
		
		String currentTab = req.getParameter(CURRENT_TAB);
		
		// Set changes... 
		if(currentTab != null && currentTab.equals(GENERAL_TAB))
		{
			String name = req.getParameter(RULE_NAME);
			rule.setName(name);
			
			String description = req.getParameter(RULE_DESCRIPTION);
			rule.setDescription(description);
			
			String operation = req.getParameter(RULE_OPERATION);
			rule.setOperation(operation);
		}
		else
		{// EVENT TAB
			String filter = req.getParameter(RULE_FILTER);
			rule.setFilter(filter);
		}
		
		return;
	}

	/**
	 * Returns the spec cached in the session if there is one, ignoring operation and ruleID.
	 * Otherwise it loads the rule for modify, or builds an empty rule with no schedules for
	 * anything else, and caches the result in the session before returning it.
	 */
	private LifecycleRuleSpec getRuleSpec(AuthenticationObject authObj, HttpSession session,String operation,
													String category,String profile,String ruleID)throws ApplicationException
	{
		LifecycleRuleSpec ruleSpec = (LifecycleRuleSpec)session.getAttribute(CURRENT_RULE_KEY);
	
		if(ruleSpec != null) // When current rule is not null ... return it directly.
		{
			return ruleSpec;
		}
		else // Get it from the repository when Modify operation occurs !
		{
			if(operation != null && operation.equals(OPERATION_MOD))
			{
				ruleSpec = this.getExistRuleSpec(authObj, operation, category, profile, ruleID);
		
			}
			else  // When operation is add, so return a new one !
			{
				LifecycleRule rule = new LifecycleRule();
				ruleSpec = new LifecycleRuleSpec(rule, new ArrayList(0));
			}
			session.setAttribute(LifecycleRuleServlet.CURRENT_RULE_KEY,ruleSpec);
			
			return ruleSpec;
		}
	}
	
	/**
	 * Loads a stored rule spec through a new EntityManager bean. Naming, creation, remote and
	 * number-format failures are all traced and rethrown as ApplicationException with
	 * RULE_LOOK_UP_ERROR.
	 */
	private LifecycleRuleSpec getExistRuleSpec(AuthenticationObject authObj,String operation, String category,String profile,String ruleID) throws ApplicationException
	{
		EntityManager manager= null;
		
		try
		{
			// A missing or non-numeric rule_ID throws NumberFormatException here, which becomes
			// the lookup error below.
			long id = Long.parseLong(ruleID);
		
			EntityManagerHome managerHome = (EntityManagerHome)EJBFactory.getHome(ENTITY_MGR_HOME,
			   entityManagerHomeClass==null?(entityManagerHomeClass=classForName("com.ibm.itim.apps.ejb.domain.EntityManagerHome")):entityManagerHomeClass);
		
			manager = managerHome.create();
			LifecycleRuleSpec ruleSpec = manager.getRuleSpec(authObj,category,profile,id);
			return ruleSpec;
		}
		catch (CreateException e) {
			trace.exception(Level.DEBUG_MIN, this,"[getRuleSpec()]", e);
			throw new ApplicationException(RULE_LOOK_UP_ERROR);
		}
		catch (NamingException e) {
			trace.exception(Level.DEBUG_MIN, this,"[getRuleSpec()]", e);
			throw new ApplicationException(RULE_LOOK_UP_ERROR);
		}
		catch(RemoteException e)
		{
			trace.exception(Level.DEBUG_MIN, this,"[getRuleSpec()]", e);
		    throw new ApplicationException(RULE_LOOK_UP_ERROR);
		}
		catch(NumberFormatException e)
		{
			trace.exception(Level.DEBUG_MIN, this,"[getRuleSpec()]", e);
		    throw new ApplicationException(RULE_LOOK_UP_ERROR);
		}
		finally{
			// Runs on success and on failure. Errors from remove are only traced, so they cannot
			// hide the result or the original exception.
			if(manager!=null){
				try {
					manager.remove();
				} catch (Exception e) {
					trace.exception(Level.DEBUG_MIN, this,"[getRuleSpec()]", e);
				}
			}
		}		
	}
	
	/**
	 * Returns the operations to offer for the rule. Without a profile, only category-level
	 * operations are returned. With a profile, profile operations come first, followed by category
	 * operations whose names match none of them, ignoring case. Any lookup failure returns an
	 * empty Vector.
	 */
	private Collection getOperations(AuthenticationObject authObj, String category,String profile)
	{
	
		EntityManager manager= null;
		
		// The log tokens are captured before the SystemUser remapping below, so error logs show
		// the category the caller asked for.
		String[] params = new String[] {category,profile};
		
		/*
		 * Deal with the case that category = SystemUser
		 */
		if(category != null && category.equals("SystemUser"))
		{
			// SystemUser rules are offered the operations defined for the Account category.
			category = "Account";
		}
	
		try
		{
			EntityManagerHome managerHome = (EntityManagerHome)EJBFactory.getHome(ENTITY_MGR_HOME,
			   entityManagerHomeClass==null?(entityManagerHomeClass=classForName("com.ibm.itim.apps.ejb.domain.EntityManagerHome")):entityManagerHomeClass);
			
			manager = managerHome.create();
			/*
			 * Get the category level operations
			 */
			Collection catOperations = manager.getOperations(authObj,category,null);
			
			if(profile == null || profile.trim().length() <= 0)
			{
				return catOperations;
			}

			/*
			 * Now get the profile-specific operations
			 */
			Collection objProOperations = manager.getOperations(authObj,category,profile);
			
			/*
			 *  Combine categoryOperations with Object Profile operations
			 *  which have the precedence
			 */
			ArrayList operations = new ArrayList();
			
			// When either side is null or empty, the other side is returned as it is, with no
			// merging.
			if(objProOperations == null || objProOperations.isEmpty())
			{	
				return catOperations;
			}
			if(catOperations == null || catOperations.isEmpty())
			{
				return objProOperations;
			}

			/*
			 * Combine objectProfile specific operations with category level ones 
			 */
			operations.addAll(objProOperations);
			
			Iterator catIterator = catOperations.iterator();
			
			while(catIterator.hasNext())
			{
				ObjectProfileOperation catOp = (ObjectProfileOperation)catIterator.next();
				String catOpName = catOp.getName();
				boolean duplicate = false;
				
				Iterator proIterator = objProOperations.iterator();
				while(proIterator.hasNext())
				{
					ObjectProfileOperation proOp = (ObjectProfileOperation)proIterator.next();
					String proOpName = proOp.getName();
					
					// For example, profile operations [Suspend] and category operations [suspend,
					// Restore] merge to [Suspend, Restore]; the profile version wins the name
					// clash.
					if(catOpName.equalsIgnoreCase(proOpName))
					{
						duplicate = true;
						break;
					}
				}
				
				/*
			 	* now add the catOp to operations if it is not a duplicate
			 	*/
				if(!duplicate)
				{
					operations.add(catOp);
				}				
			}	
			return operations;
		
		} catch ( CreateException ce ) {
			// A create failure is only traced, not logged; the other failures are also written to
			// the system log with OPERATIONS_LOOK_UP_ERROR.
			trace.exception(Level.DEBUG_MIN, this,"[getOperations()]", ce);
			
			// render an empty list as if no operations were available
		} catch (NamingException ce) {
			trace.exception(Level.DEBUG_MIN, this,"[getOperations()]", ce);
			SystemLog.getInstance().logError(this,"[getOperations()]",OPERATIONS_LOOK_UP_ERROR,params);		
			// return empty list of operations
		} catch(RemoteException ce) {
			trace.exception(Level.DEBUG_MIN, this,"[getOperations()]", ce);
			SystemLog.getInstance().logError(this,"[getOperations()]",OPERATIONS_LOOK_UP_ERROR,params);

		} catch (ApplicationException e) {
			trace.exception(Level.DEBUG_MIN, this,"[getOperations()]", e);
			SystemLog.getInstance().logError(this,"[getOperations()]",OPERATIONS_LOOK_UP_ERROR,params);
		}
		finally{
			if(manager!=null){
				try {
					manager.remove();
				} catch (Exception e) {
					trace.exception(Level.DEBUG_MIN, this,"[getOperations()]", e);
				}
			}
		}		
		// Reached only after a caught failure, since every successful path returns inside the try
		// block.
		return new Vector(0);
	}
	
	protected boolean isLifecycleRuleComplete(HttpServletRequest req,HttpSession session,LifecycleRule rule)
	{
		boolean isComplete = true;
		
		return isComplete;
	}
	
	/**
	 * Forwards the request to the named page under the context root; unlike forwardPage,
	 * exceptions propagate unchanged to the caller.
	 */
	protected void includePage(HttpServletRequest req,HttpServletResponse res,String page) 
		throws ServletException, IOException {
		getServletContext().getRequestDispatcher("/" + page).forward(req, res);	 //NO NLS
	}
	
    /**
     * Forwards to the named page under the context root. Any failure is logged and rethrown as a
     * ServletException that carries no message.
     */
    protected void forwardPage(HttpServletRequest req,HttpServletResponse res,String page) 
    	throws ServletException {
    	try {
    			getServletContext().getRequestDispatcher("/" + page).forward(req,res);
    	} catch (Exception e) { // NO NLS
    	    SystemLog.getInstance().logError(this,"[ProvisioningPolicyMgrServlet]-forwardPage()-- Error Msg: "+e.getMessage(),e); // NO NLS
    	    throw new ServletException();
    	}
    }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error that the checked-exception
     * handlers in getExistRuleSpec and getOperations do not catch.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
