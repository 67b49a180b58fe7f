package com.ibm.itim.webclient.service;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManager;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome;
import com.ibm.itim.apps.ejb.service.ComplianceAlertWorkflow;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.NotificationTemplate;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.workflow.definition.Participant;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Vector;

import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class EnforcePolicyScreen
{
    private final static String CLASS_NAME = EnforcePolicyScreen.class.getName();         // Class name for logging
    private final static SystemLog messageLogger = SystemLog.getInstance();       // Logger instance

    // Request paramters
    private String operation;                      // operation define what page we are filling for
    private ServletContext servletContext;                     // is the global application context
    private String uiContext;
    private HttpServletRequest req;               // the HTTP request
    private String pathText;                       // Path navigation
    private String finalPathText;                  // Final path navigation
    private UserAuthInfo userAuthInfo;             // Authentication information
    private String serviceDN;                      // the full distinguished name of the service
    private I18NMessage messages;                  // Messages resource bundle
    private I18NMessage labels;                    // Labels resource bundle
    private I18NMessage errI18Message;             // Error messages resource bundle
    private HttpSession session;
    private String errorMessage;

    private static final String PRE_DISPLAY_PARAM = "display.";
    private static final String PRE_DATA_PARAM = "data.";
    private static final String PRE_MESSAGE_PARAM = "message.";

    private static final String ACTIVITY_NAME_PARAM = "general.activityname";
    private static final String PARTICIPANT_PARAM = "general.participant";
    private static final String INDIVIDUAL_PARTICIPANT_PARAM = "general.individualparticipant";
    private static final String CUSTOM_PARTICIPANT_PARAM = "general.customparticipant";
    private static final String CUSTOM_PARTICIPANT_JS_PARAM = "general.customparticipantjs";
    private static final String ESCALATION_PERIOD_PARAM = "general.escalationperiod";
    private static final String ESCALATION_PARTICIPANT_PARAM = "general.escalationparticipant";
    private static final String INDIVIDUAL_ESCALATION_PARTICIPANT_PARAM = "general.individualescalationparticipant";
    private static final String CUSTOM_ESCALATION_PARTICIPANT_PARAM = "general.customescalationparticipant";
    private static final String CUSTOM_ESCALATION_PARTICIPANT_JS_PARAM = "general.customescalationparticipantjs";
    private static final String DEFERRAL_LIMIT_PARAM = "general.deferrallimit";
    private static final String RECONCILIATION_PARAM = "general.reconciliation";
    private static final String POLICY_CHANGE_PARAM = "general.policyChange";
    private static final String IDENTITY_CHANGE_PARAM = "general.identityChange";
    private static final String DIRECT_ACCOUNT_CHANGE_PARAM = "general.directAccountChange";
    private static final String SUBJECT_PARAM = "notification.subject";
    private static final String TEXT_PARAM = "notification.text";
    private static final String XHTML_PARAM = "notification.xhtml";
    private static final String USE_DEFAULT_TEMPLATE_PARAM = "notification.usedefaulttemplate";
    static final String COMPLIANCE_ACTION_PARAM = "complianceaction";
    static final String OLD_COMPLIANCE_ACTION_PARAM = "oldcomplianceaction";
    static final String INITIALCOMPLIANCE_ACTION_PARAM = "initialcomplianceaction";
    private static final String TAB_SELECTED_PARAM = "tabselected";
    private static final String OLD_TAB_SELECTED_PARAM = "oldtabselected";
    private static final String CONFIRM_MSG_PARAM = "confirm_msg";
    private static final String ERROR_MESSAGE_PARAM = "errorMessage";

    /**
     * Compliance actions travel as the string form of the stored int codes.
     */
    private static final String GLOBAL_SETTING = String.valueOf(Service.USE_GLOBAL_SETTING);
    private static final String MARK_NONCOMPLIANT = String.valueOf(Service.MARK_NONCOMPLIANT);
    private static final String SUSPEND_NONCOMPLIANT = String.valueOf(Service.SUSPEND_NONCOMPLIANT);
    private static final String CORRECT_NONCOMPLIANT = String.valueOf(Service.CORRECT_NONCOMPLIANT);
    private static final String ALERT = String.valueOf(Service.USE_WORKFLOW_FOR_NONCOMPLIANT);

    private static final String PARTICIPANT_TYPE = "PARTICIPANT_TYPE";
    private static final String PERSON_WITH_ITIM_ACCOUNT = "P";
    private static final String ORGANIZATIONAL_ROLE = "R";
    private static final String REQUESTOR = "RR";
    private static final String REQUESTEE = "RE";
    private static final String SERVICE_OWNER = "SO";
    private static final String SPONSOR = "SP";
    private static final String CUSTOM = "CM";
    private static final String SUPERVISOR = "SU";
    private static final String SYSTEM_ADMINISTRATOR = "SA";
    private static final String DOMAIN_ADMINISTRATOR = "DA";
    private static final String RECONCILIATION_VALUE = "0";
    private static final String POLICY_CHANGE_VALUE = "1";
    private static final String IDENTITY_CHANGE_VALUE = "2";
    private static final String DIRECT_ACCOUNT_CHANGE_VALUE = "3";

    private static final String GENERAL_TAB_STR = "generalTab";
    private static final String NOTIFICATION_TAB_STR = "notificationTab";

    private static final String CANCEL_IMAGE = "buttoncancel";
    private static final String RESET_IMAGE = "buttonreset";
    private static final String SUBMIT_IMAGE = "buttonsubmit";

    private static final String ROLE = "Role";
    private static final String DEFAULT_ROLE = "DefaultRole";
    private static final String PERSON = "Person";
    private static final String TRUE = "true";

    private static final String CONTEXT = "CONTEXT";
    public static final String SERVICE_ENFORCEMENT = "SERVICE_ENFORCEMENT";

    private static final String LEFT_TO_RIGHT = "ltr";

    /**
     * Each row holds a label key and an option value, and rows render in this order. The
     * GLOBAL_SETTING row is skipped in the configuration context, because the global setting
     * cannot refer to itself.
     */
    static String[][] complianceActions =
    {
	{ "GLOBAL_SETTING", GLOBAL_SETTING },
	{ "MARK_NONCOMPLIANT", MARK_NONCOMPLIANT },
        { "SUSPEND_NONCOMPLIANT", SUSPEND_NONCOMPLIANT },
        { "CORRECT_NONCOMPLIANT", CORRECT_NONCOMPLIANT },
        { "ALERT", ALERT }
    };

    /**
     * Each row holds a label key and a participant type code. The first row is a "choose a type"
     * placeholder; validation rejects its value (PARTICIPANT_TYPE) when it is submitted. The same
     * table feeds every participant select on the page.
     */
    private static String[][] participants =
    {
	{ "PARTICIPANT_TYPE", PARTICIPANT_TYPE },
	{ "PERSON_WITH_ITIM_ACCOUNT", PERSON_WITH_ITIM_ACCOUNT },
        { "ORGANIZATIONAL_ROLE", ORGANIZATIONAL_ROLE },
        { "REQUESTOR", REQUESTOR },
        { "REQUESTEE", REQUESTEE },
        { "SERVICE_OWNER", SERVICE_OWNER },
        { "SPONSOR", SPONSOR},
        { "participantType.CM", CUSTOM },
        { "SUPERVISOR", SUPERVISOR },
        { "SYSTEM_ADMINISTRATOR", SYSTEM_ADMINISTRATOR },
        { "DOMAIN_ADMINISTRATOR", DOMAIN_ADMINISTRATOR }
    };

    private static final String GENERAL_TAB_TITLE = "generalTabTitle";
    private static final String NOTIFICATION_TAB_TITLE = "notificationTabTitle";
    private static final String ACTIVITY_NAME = "activityName";
    private static final String PARTICIPANT = "participant";
    private static final String ESCALATION_PERIOD = "escalationPeriod";
    private static final String ESCALATION_PARTICIPANT = "escalationParticipant";
    private static final String DEFERRAL_LIMIT = "deferralLimit";
    private static final String SUBJECT = "subject";
    private static final String TEXT = "text";
    private static final String XHTML = "xhtml";
    private static final String ENFORCE_POLICY_CUE = "enforcePolicyCue";
    private static final String GLOBAL_ENFORCE_POLICY_CUE = "globalEnforcePolicyCue";
    private static final String COMPLIANCE_ACTION = "complianceAction";
    private static final String POLICY_CONFIRM_MSG = "complianceActionConfirm";
    private static final String CANCEL_ALT = "cancelAlt";
    private static final String RESET_ALT = "resetAlt";
    private static final String SUBMIT_ALT = "submitAlt";
    private static final String SOURCE = "source";
    private static final String ROUTE_TO_PARTCIPANT = "routeToParticipant";
    private static final String RECONCILIATION = "reconciliation";
    private static final String POLICY_CHANGE = "policyChange";
    private static final String IDENTITY_CHANGE = "identityChange";
    private static final String DIRECT_ACCOUNT_CHANGE = "directAccountChange";
    private static final String USE_DEFAULT_TEMPLATE = "useDefaultTemplate";

    private static final String ENTER_ACTIVITY_NAME_MSG = "enterActivityName";
    private static final String SELECT_PERSON_MSG = "selectPerson";
    private static final String SELECT_ROLE_MSG = "selectRole";
    private static final String SELECT_PARTICIPANT_MSG = "selectParticipant";
    private static final String SELECT_ESCALATION_PERSON_MSG = "selectEscalationPerson";
    private static final String SELECT_ESCALATION_ROLE_MSG = "selectEscalationRole";
    private static final String SELECT_ESCALATION_PARTICIPANT_MSG = "selectEscalationParticipant";
    private static final String INVALID_ESCALATION_PERIOD_MSG = "invalidEscalationPeriod";
    private static final String INVALID_DEFERRAL_LIMIT_MSG = "invalidDeferralLimit";
    private static final String DUMMY_JS = "DUMMY_JS";

    private static final String CANCEL_URL = "javascript:abort(document.forms['body'],'service_submenu')";
    private static final String CLOSE_WINDOW_URL = "javascript:window.close();";
    private static final String CHANGE_COMPLIANCE_ACTION_SCRIPT = "javascript:changeComplianceAction(document.forms['body'],'enforce_policy','change_screen')";
    private static final String RESET_URL = "javascript:changeComplianceAction(document.forms['body'],'enforce_policy','reset')";
    private static final String TOGGLE_DEFAULT_COMPLIANCE_NOTIFICATION = "javascript:changeComplianceAction(document.forms['body'],'enforce_policy','change_screen')";

    public static final String SESSION_COMPLIANCE_ALERT_WORKFLOW = "session.complianceAlertWorkflow";
    public static final String SESSION_SERVICE_DO = "session.serviceDO";
    public static final String SESSION_DIRECTORY_SYSTEM_DO = "session.directorySystemDO";
    public static final String SESSION_SERVICE_NAME = "service_name";

    public EnforcePolicyScreen(String operation, ServletContext servletContext, String uiContext, HttpServletRequest req,
	UserAuthInfo userAuthInfo, String serviceDN, String pathText, String finalPathText, I18NMessage messages, I18NMessage labels, I18NMessage errI18Message)
    {
	this.operation = operation;
	this.servletContext = servletContext;
	this.uiContext = uiContext;
	this.req = req;
	this.userAuthInfo = userAuthInfo;
	this.serviceDN = serviceDN;
	this.pathText = pathText;
	this.finalPathText = finalPathText;
	this.messages = messages;
	this.labels = labels;
	this.errI18Message = errI18Message;

	this.session = null;
	this.errorMessage = null;
     }

     public String getTheXML()
          throws ServletException
     {
          String thisMethod = "getTheXML";

          try
          {
               session = req.getSession(false);

	       // Get the compliance action
	       String complianceAction = req.getParameter(COMPLIANCE_ACTION_PARAM);
	       String initialComplianceAction = null;
	       // No compliance action in the request means this is the first entry to the page, so the
	       // value is loaded from the directory system or the service. Only in that case is the
	       // initial value known here.
	       if (complianceAction == null)
	       {
		   // First time in so retrieve value from persistence
		   if ( uiContext.equals("configuration") )
		       complianceAction = String.valueOf(getDirSystemComplianceAction());
		   else
		       complianceAction = String.valueOf(getServiceComplianceAction(serviceDN));

		    // Save initial no noncompliance setting
		    initialComplianceAction = complianceAction;
               }

	       // Get initial compliance action from a hidden field
	       if (initialComplianceAction == null)
		   initialComplianceAction = req.getParameter(INITIALCOMPLIANCE_ACTION_PARAM);

	       // Reset compliance action back to the original setting
	       if (operation.equals("reset"))
		   complianceAction = initialComplianceAction;

	       String strTab = null;
	       ComplianceAlertWorkflow complianceAlert = null;
	       Service serviceDO = null;
               DirectorySystem directorySystemDO = null;

	       // Moving to modify a service
	       if (operation.equals("tomodify"))
	       {
		    boolean validData = true;

		    if (complianceAction.equals(ALERT))
		    {
			// Retrieve the selected tab
			strTab = req.getParameter(TAB_SELECTED_PARAM);

			// Extract the compliance alert workflow object from the session
			complianceAlert = (ComplianceAlertWorkflow)session.getAttribute(SESSION_COMPLIANCE_ALERT_WORKFLOW);

			// Extract the service/directory system business object from the session
			// and discard the item based upon the user context
			if (uiContext.equals("configuration"))
			    directorySystemDO = (DirectorySystem)session.getAttribute(SESSION_DIRECTORY_SYSTEM_DO);
			else
			    serviceDO = (Service)session.getAttribute(SESSION_SERVICE_DO);

			// Update the compliance alert workflow business object
			validData = updateComplianceAlertWorkflow(req, complianceAlert, strTab, true);
			// Alert option checkboxes exist only on the general tab. Updating them from a
			// notification tab post would clear every option, because unchecked and absent boxes
			// look the same.
			if (strTab!=null && strTab.equals(GENERAL_TAB_STR))
			{
                            if ( uiContext.equals("configuration") )
                            {
                                // set the noncompliance action
                                directorySystemDO.setNonComplianceAction(Service.USE_WORKFLOW_FOR_NONCOMPLIANT);

                                // Update the alertOptions field
                                updateAlertOptions(req,directorySystemDO);
                            }
                            else
                            {
                                // set the noncompliance action
                                serviceDO.setNonComplianceAction(Service.USE_WORKFLOW_FOR_NONCOMPLIANT);

                                // Update the alertOptions field
                                updateAlertOptions(req,serviceDO);
                            }
			}

			// re-put the alert definition back into session
			session.setAttribute(SESSION_COMPLIANCE_ALERT_WORKFLOW, complianceAlert);
		        // In each context one of these two objects is null. Passing null to setAttribute
		        // removes that key from the session.
		        session.setAttribute(SESSION_SERVICE_DO, serviceDO);
                        session.setAttribute(SESSION_DIRECTORY_SYSTEM_DO, directorySystemDO);
		    }
		    else
		    {
			// remove from session (if it's there)
			session.removeAttribute(SESSION_COMPLIANCE_ALERT_WORKFLOW);
			session.removeAttribute(SESSION_SERVICE_DO);
                        session.removeAttribute(SESSION_DIRECTORY_SYSTEM_DO);
		    }

		    // Move forward to the next panel
		    req.setAttribute("operation", operation);
		    req.setAttribute(COMPLIANCE_ACTION_PARAM, complianceAction);

		    // On validation failure the method continues and renders the page again. The message
		    // field at line 527 then shows the error.
		    if (validData == true)
			return null;
		}
		else if (operation.equals("display") || operation.equals("reset") || !complianceAction.equals(ALERT))
		{
		    // remove from session (if it's there)
		    session.removeAttribute(SESSION_COMPLIANCE_ALERT_WORKFLOW);
                    session.removeAttribute(SESSION_SERVICE_DO);
                    session.removeAttribute(SESSION_DIRECTORY_SYSTEM_DO);
		}

		complianceAlert = (ComplianceAlertWorkflow)session.getAttribute(SESSION_COMPLIANCE_ALERT_WORKFLOW);

                if ( uiContext.equals("configuration") )
                   directorySystemDO = (DirectorySystem)session.getAttribute(SESSION_DIRECTORY_SYSTEM_DO);
                else
                    serviceDO = (Service)session.getAttribute(SESSION_SERVICE_DO);

                // First time the ALERT screen is shown in the configuration context: nothing is
                // cached yet, so the directory system and the global workflow are loaded.
                if (complianceAction.equals(ALERT) && complianceAlert == null && directorySystemDO == null && uiContext.equals("configuration"))
                {
                    // Retrieve the directory system do
                    directorySystemDO = getDirectorySystemDO();
                    complianceAlert = getComplianceAlertWorkflow();

                    // Check whether the stored compliance action is already ALERT
                    String tempComplianceAction = String.valueOf(directorySystemDO.getNonComplianceAction());
                    // Only when the stored action is not yet ALERT is it switched to ALERT with
                    // default options. These defaults leave identity change out. An existing ALERT
                    // setting keeps its saved options.
                    if ( !tempComplianceAction.equals(ALERT) )
                    {
                        // We need to make sure the directory system has the ALERT compliance action
                        directorySystemDO.setNonComplianceAction(Service.USE_WORKFLOW_FOR_NONCOMPLIANT);

                        // Set the default alert options for first time in
                        Collection alertOptions = new Vector();
                        alertOptions.add(RECONCILIATION_VALUE);
                        alertOptions.add(POLICY_CHANGE_VALUE);
                        alertOptions.add(DIRECT_ACCOUNT_CHANGE_VALUE);
                        directorySystemDO.setAlertOptions(alertOptions);
                    }      
                }
                else if (complianceAction.equals(ALERT) && complianceAlert == null && serviceDO == null && (uiContext.equals("provisioning")||uiContext.equals("search")) )
		{
		    // Retrieve the service do
		    serviceDO = getService(serviceDN);
		    complianceAlert = getComplianceAlertWorkflow(serviceDN);

		    // Check whether the stored compliance action is already ALERT
		    String tempComplianceAction = String.valueOf(serviceDO.getNonComplianceAction());
		    if ( !tempComplianceAction.equals(ALERT) )
		    {
			// We need to make sure the service has the ALERT compliance action
			serviceDO.setNonComplianceAction(Service.USE_WORKFLOW_FOR_NONCOMPLIANT);

			// Set the default alert options for first time in
			Collection alertOptions = new Vector();
		        alertOptions.add(RECONCILIATION_VALUE);
		        alertOptions.add(POLICY_CHANGE_VALUE);
                        alertOptions.add(DIRECT_ACCOUNT_CHANGE_VALUE);
			serviceDO.setAlertOptions(alertOptions);
		    }
		}

		// Pull out the previous tab setting
		if (complianceAction.equals(ALERT))
		{
		    strTab = req.getParameter(TAB_SELECTED_PARAM);

		    if (strTab==null || strTab.equals(""))
		    {
			// Set it to the general tab for initial view
			strTab = GENERAL_TAB_STR;
		    }
		}

		// Get the previous compliance action
		String oldComplianceAction = req.getParameter(OLD_COMPLIANCE_ACTION_PARAM);

		// We're already looking at the alert screen so update the
		// compliance alert workflow business object
		if ( oldComplianceAction!=null
		    && (oldComplianceAction.equals(ALERT)) 
		    && (complianceAction.equals(ALERT))
		    && !operation.equals("reset"))
		{
		    String strOldTab = req.getParameter(OLD_TAB_SELECTED_PARAM);

		    boolean validData = true;

		    // Check if tab has been changed
		    if (strOldTab.equals(strTab) == false)
		    {
			// Saving the old tab data
			validData = updateComplianceAlertWorkflow(req, complianceAlert, strOldTab, true);
		    }

		    // If the old tab data is not valid stay on the old tab
		    if (validData == false)
			strTab = strOldTab;

		    // If we are staying on the current tab
		    if (!validData || strOldTab.equals(strTab))
		    {
			// Save the old tab data without validation
			updateComplianceAlertWorkflow(req, complianceAlert, strOldTab, false);
		    }
		    
                    // Alert option checkboxes are read only when the posted tab was the general
                    // tab (see line 278).
                    if (strOldTab!=null && strOldTab.equals(GENERAL_TAB_STR))
                    {
                        if ( uiContext.equals("configuration") )
                        {
                            // Update the alertOptions field
                            updateAlertOptions(req,directorySystemDO);
                        }
                        else
                        {
                            // Update the alertOptions field
                            updateAlertOptions(req,serviceDO);
                        }
                    }
		}

		// Edits are kept in the session between requests. They are only written to storage by
		// whatever handles the "tomodify" submit.
		if (complianceAction.equals(ALERT))
		{
		    // make sure the alert definitions are put back in session
		    session.setAttribute(SESSION_COMPLIANCE_ALERT_WORKFLOW, complianceAlert);
		    session.setAttribute(SESSION_SERVICE_DO, serviceDO);
                    session.setAttribute(SESSION_DIRECTORY_SYSTEM_DO, directorySystemDO);
		}

               String label = "";
               StringBuffer sb = new StringBuffer("");
               Tag enroleTag = null;
               // The enRole wrapper is used only in the configuration context. The closing tag at
               // line 704 uses the same test, so the two must stay in step.
               if ( uiContext.equals("configuration") )
               {
        	       // Add the screen level starter tag
                   enroleTag = new Tag("enRole");

                   // Open the screen level tag
        	       sb.append(enroleTag.open());
               }

               // add pages tag with tag type page and width 500
	       Tag page = new Tag("page");

	       page.addAttribute("width", "500");

               // open page tag
	       sb.append(page.open());

               // add head tag
	       Tag head = new Tag("head");
               // open head tag
	       sb.append(head.open());

               // add PathInfo tag
	       Tag pathInfo = new Tag("pathInfo");

	       // add direction language
	       pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));

               // open PathInfo tag
	       sb.append(pathInfo.open());

	       Tag path = new Tag("path", pathText);
	       sb.append(path.toString());

	       Tag pathFinal = new Tag("finalPath", finalPathText);
	       sb.append(pathFinal.toString());

               // close PathInfo
	       sb.append(pathInfo.close());

               // close head
	       sb.append(head.close());

               // add body tag
	       Tag body = new Tag("body");

               // open body
	       sb.append(body.open());

	       if ( uiContext.equals("configuration") )
	           label = labels.getMessage(GLOBAL_ENFORCE_POLICY_CUE);
	       else
	           label = labels.getMessage(ENFORCE_POLICY_CUE);

	       Tag cue = new Tag("cue", label);
	       sb.append(cue.toString());

	       // Add online help icon
	       if ( uiContext.equals("configuration") )
	       {
		   // Global policy enforcement page
		   String helpTopic = "CONFIGURATION_PROPERTIES_POLICY_ENFORCEMENT";
		   sb.append(HelpUtil.constructHelpIcon(servletContext, req, helpTopic));
	       }
	       else
	       {
		   // Service policy enforcement page
		   String helpTopic = "PROVISIONING_SERVICES_MODIFY_SUBMENU_POLICY_ENFORCEMENT";
		   sb.append(HelpUtil.constructHelpIcon(servletContext, req, helpTopic));
	       }

               // add form
	       Tag form = new Tag("form");

	       form.addAttribute("submitButton", "false");
	       form.addAttribute("width", "500");

               // open form
	       sb.append(form.open());

	       // Check if there is a validation error message to show
	       if (errorMessage != null)
	       {
		    Tag input = new Tag("input");
		    input.addAttribute("type", "hidden");
		    input.addAttribute("name", "message");
		    input.addAttribute("value", errorMessage);
		    sb.append(input.open(true));
	       }

               // add formElement
	       Tag formElement = new Tag("formElement");
	       label = labels.getMessage(COMPLIANCE_ACTION);
	       formElement.addAttribute("label", label);

               // open formElement
	       sb.append(formElement.open());

               // add Select tag
	       Tag selectTag = new Tag("select");
	       Tag optionTag = null;

               // Sets the name of the Input element.
	       selectTag.addAttribute("name", COMPLIANCE_ACTION_PARAM);
	       selectTag.addAttribute("onChange", CHANGE_COMPLIANCE_ACTION_SCRIPT);

               // open Select
	       sb.append(selectTag.open());

	       // Option values are the compliance action codes. The option matching the current action
	       // gets the selected attribute.
	       for (int iter = 0; iter < complianceActions.length; iter++)
	       {
		   // If doing the global setting this option should not be rendered
		   if ( uiContext.equals("configuration") && complianceActions[iter][1].equals(GLOBAL_SETTING))
                       continue;

		   optionTag = new Tag("option");
		   optionTag.addAttribute("value", complianceActions[iter][1]);

		   // If this matches the current value of the compliance action then
		   // set they type to selected
		   if (complianceAction.equals(complianceActions[iter][1]))
		       optionTag.addAttribute("selected", "true");

                   // open option tag
		   sb.append(optionTag.open() + labels.getMessage(complianceActions[iter][0]) + optionTag.close());
	       }

               // close select
	       sb.append(selectTag.close());

               // close formElement
	       sb.append(formElement.close());

	       // Save the old compliance action value
	       Input hiddenField = new Input("hidden", OLD_COMPLIANCE_ACTION_PARAM, complianceAction);
               sb.append(hiddenField.toString());

               // save the original compliance action value in a hidden field
	       hiddenField = new Input("hidden", INITIALCOMPLIANCE_ACTION_PARAM, initialComplianceAction);
	       sb.append(hiddenField.toString());

	       // Save the old tab value
	       hiddenField = new Input("hidden", OLD_TAB_SELECTED_PARAM, strTab);
               sb.append(hiddenField.toString());

	       // Add message for confirmation dialog
	       String confirmMsg = messages.getMessage(POLICY_CONFIRM_MSG);
	       hiddenField = new Input("hidden", CONFIRM_MSG_PARAM, confirmMsg);
	       sb.append(hiddenField.toString());

               // close form
	       sb.append(form.close());

	       // add form
	       form = new Tag("form");

	       // Render a plain form when showing the alert tabs
	       if (complianceAction.equals(ALERT))
	            form.addAttribute("plain", "true");

	       form.addAttribute("submitButton", "false");
	       form.addAttribute("width", "500");

               // open form
	       sb.append(form.open());

	       Tag tabs = null;

	       // Appears when the user chooses the alert action
	       if (complianceAction.equals(ALERT))
	       {
	       		// add tabSystem tag
	       		tabs = new Tag("tabSystem");

	       		// Do not insert an empty table row between the tab list and the form below
	       		tabs.addAttribute("insertEmptyRow", "false");

	       		tabs.addAttribute("width", "500");

               		// open tabSystem
	       		sb.append(tabs.open());
	       }

	       // Pull out the message - whether it's a request param or attribute
	       String errorMessage = req.getParameter(ERROR_MESSAGE_PARAM);
	       if (errorMessage == null)
	       {
		    errorMessage = (String)req.getAttribute(ERROR_MESSAGE_PARAM);
	       }

	       // If there is a message translate it and show it
	       if ((errorMessage != null) && (errorMessage.length() > 1))
	       {
		    hiddenField = new Input("hidden", "message", errI18Message.getMessage(errorMessage));
		    sb.append(hiddenField.toString());
	       }

	       // Add "SUBMIT" button
	       String submitAltText = labels.getMessage(SUBMIT_ALT);
	       // Submit always posts the "tomodify" operation, which line 257 handles.
	       StringBuffer submit_url = new StringBuffer("javascript:submitServicePolicy(document.forms['body'],");

	       // page_name and command
	       submit_url.append("'enforce_policy',");
	       submit_url.append("'tomodify')");

	       Button submitButton = new Button(submit_url.toString(), submitAltText, SUBMIT_IMAGE);
	       sb.append(submitButton.toString());

	       // Add "RESET" button
	       String resetAltText = labels.getMessage(RESET_ALT);
	       Button resetButton = new Button(RESET_URL, resetAltText, RESET_IMAGE);
               sb.append(resetButton.toString());

               // Add "CANCEL" button
	       String cancelAltText = labels.getMessage(CANCEL_ALT);
               Button cancelButton = null;

               // The configuration page closes its window on cancel. The service page instead goes
               // back to the service submenu.
               if ( uiContext.equals("configuration") )
                   cancelButton = new Button(CLOSE_WINDOW_URL, cancelAltText, CANCEL_IMAGE);
               else
		   cancelButton = new Button(CANCEL_URL, cancelAltText, CANCEL_IMAGE);

               sb.append(cancelButton.toString());

	       // strTab is set whenever the action is ALERT (line 379), so these comparisons see a
	       // value. Only one tab body is rendered per request.
	       if (complianceAction.equals(ALERT))
	       {
		    // Render the list of tabs
		    renderTabs(sb, strTab);

		    // Render the general tab
		    if (strTab.equals(GENERAL_TAB_STR))
                    {
                        if ( uiContext.equals("configuration") )
                        {
                            createGeneralTab(sb, directorySystemDO, complianceAlert, messages, labels);
                        }
                        else
                        {
                            createGeneralTab(sb, serviceDO, complianceAlert, messages, labels);    
                        }
                    }

		    // Render the notification tab
		    if (strTab.equals(NOTIFICATION_TAB_STR))
                    {
                        createNotificationTab(sb, complianceAlert, labels);
                    }

		    // Render the end of the tab
                    sb.append(tabs.close());
	       }

               // close form
	       sb.append(form.close());

               // Close the body tag and the page tag and the Enrole
	       sb.append(body.close());
	       sb.append(page.close());
	       if ( uiContext.equals("configuration") )
	           sb.append(enroleTag.close());

	       return sb.toString();
	  }
	  catch (Exception e)
	  {
               StandardExceptionParameters sep = new StandardExceptionParameters(e);
	       messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());

	       throw new ServletException(e.getMessage());
	  }
     }

    /*
     *  Render the list of tabs
     *
     */
    private void renderTabs(StringBuffer sb, String strTab)
    {
	Tag generalTab = new Tag("tab");

	if (strTab.equals(GENERAL_TAB_STR))
	  generalTab.addAttribute("selected", "true");

        sb.append(generalTab.open());

	Tag generalTabTitle = new Tag("title", labels.getMessage(GENERAL_TAB_TITLE));
        sb.append(generalTabTitle.toString());

	String generalHref = "";
	if (!strTab.equals(GENERAL_TAB_STR))
	    generalHref = "javascript:switchEnforcePolicyScreenTabs('enforce_policy','generalTab')";

	Tag urlGeneralTab = new Tag("url", generalHref);
        sb.append(urlGeneralTab.toString());

        sb.append(generalTab.close());

	Tag notificationTab = new Tag("tab");

	if (strTab.equals(NOTIFICATION_TAB_STR))
	  notificationTab.addAttribute("selected", "true");

        sb.append(notificationTab.open());

	Tag notificationTabTitle = new Tag("title", labels.getMessage(NOTIFICATION_TAB_TITLE));
        sb.append(notificationTabTitle.toString());

	String notificationHref = "";
	if (!strTab.equals(NOTIFICATION_TAB_STR))
	    notificationHref = "javascript:switchEnforcePolicyScreenTabs('enforce_policy','notificationTab')";

	Tag urlNotificationTab = new Tag("url", notificationHref);
        sb.append(urlNotificationTab.toString());

        sb.append(notificationTab.close());

	return;
    }

    /*
     *  Create the general tab content
     *
     */
    private void createGeneralTab(StringBuffer sb, Object obj, ComplianceAlertWorkflow complianceAlert, I18NMessage messages, I18NMessage labels)
    {
	Tag formElement = null;
	Tag input = null;
	Tag selectTag = null;
	Tag optionTag = null;
	String label = null;
	Input hiddenField = null;

	// add form
	Tag form = new Tag("form");

	// Set width and indicates whether or not the form has a submit/cancel button
	form.addAttribute("width", "500");
	form.addAttribute("submitButton", "false");

	// open form
	sb.append(form.open());

	// Hidden field that keeps track of the tab we're on now
	hiddenField = new Input("hidden", TAB_SELECTED_PARAM, GENERAL_TAB_STR);
        sb.append(hiddenField.toString());

	hiddenField = new Input("hidden", CONTEXT, SERVICE_ENFORCEMENT);
        sb.append(hiddenField.toString());

	// add formElement
	formElement = new Tag("formElement");
	label = labels.getMessage(ACTIVITY_NAME);
	formElement.addAttribute("label", label);

	// open formElement
	sb.append(formElement.open());

	// add Input tag
	input = new Tag("input");

	// Sets the name of the Input element
	input.addAttribute("name", ACTIVITY_NAME_PARAM);

	// Prepare activity name
	String activityName = null;

	// Get the activity name
	activityName = complianceAlert.getActivityName();

	// If this is a new form insert the default activity name. (For service)
	if ((complianceAlert.getTargetType() == ComplianceAlertWorkflow.SERVICE_INSTANCE) && activityName.equals("activityNameServiceDefaultText"))
	{
		// Add the default activity name
		String[] params = new String[1];
		params[0] = (String)session.getAttribute(SESSION_SERVICE_NAME);
		activityName = labels.getMessage("activityNameServiceDefaultText", params);
	} // If this is a new form insert the default activity name. (For global settings)
	else if ((complianceAlert.getTargetType() == ComplianceAlertWorkflow.GLOBAL) && activityName.equals("activityNameGlobalDefaultText"))
	{
		// Add the default activity name
		activityName = labels.getMessage("activityNameGlobalDefaultText");
	}

	// Set the Activity Name string
	input.addAttribute("value", TextUtility.escapeSpecialCharacters(activityName));
	input.addAttribute("size", "24");
	input.addAttribute("type", "text");
	sb.append(input.toString());

	// close formElement
	sb.append(formElement.close());

	// add formElement
	formElement = new Tag("formElement");
	label = labels.getMessage(PARTICIPANT);
	formElement.addAttribute("label", label);

	// open formElement
	sb.append(formElement.open());

	String currentParticipant = null;
	String individualParticipantName = null;
	String individualParticipant = null;

	// Get the current participant type
	currentParticipant = complianceAlert.getParticipant().getType();

	// Figure out which values to pass to the getSearchControl/getPopupInput methods
	if (currentParticipant.equals(PERSON_WITH_ITIM_ACCOUNT) || currentParticipant.equals(ORGANIZATIONAL_ROLE))
	{
	    // get the participant DN if there was in fact one
	    individualParticipant = complianceAlert.getParticipant().getName();
	    if (individualParticipant == null)
			individualParticipant = "";

	    // get the participant name if there was in fact one
	    individualParticipantName = complianceAlert.getParticipant().getDescription();
	    if (individualParticipantName == null)
		individualParticipantName = "";
	}

	// Render the control based on the participant type selected
	if (currentParticipant.equals(PERSON_WITH_ITIM_ACCOUNT))
        {
	    sb.append(getSearchControl("input", PRE_DATA_PARAM + INDIVIDUAL_PARTICIPANT_PARAM, individualParticipant, PARTICIPANT_PARAM, currentParticipant, PERSON, "", "", "", TRUE, labels, individualParticipantName, false));
        }
	else if (currentParticipant.equals(ORGANIZATIONAL_ROLE))
        {
	    sb.append(getSearchControl("input", PRE_DATA_PARAM + INDIVIDUAL_PARTICIPANT_PARAM, individualParticipant, PARTICIPANT_PARAM, currentParticipant, ROLE, "", DEFAULT_ROLE, "", TRUE, labels, individualParticipantName, true));
        }
	else if (currentParticipant.equals(CUSTOM))
	{
            String jsImpl = complianceAlert.getParticipant().getImplementation();
            // DUMMY_JS is the stored placeholder for "no script given" (see line 1661), so it is
            // shown as an empty field.
            if (jsImpl.equals(DUMMY_JS))
                jsImpl = "";

	    sb.append(getPopupInput(PARTICIPANT_PARAM, currentParticipant, PRE_DATA_PARAM + CUSTOM_PARTICIPANT_JS_PARAM, jsImpl));
        }
	else
	{
	    // add Select tag
	    selectTag = new Tag("select");

            // Sets the name of the Input element.
	    selectTag.addAttribute("name", PARTICIPANT_PARAM);
	    selectTag.addAttribute("onChange", CHANGE_COMPLIANCE_ACTION_SCRIPT);

	    // open the select tag
	    sb.append(selectTag.open() + "\n");

	    for (int iter = 0; iter < participants.length; iter++)
	    {
		optionTag = new Tag("option");
                optionTag.addAttribute("value", participants[iter][1]);

		// If this matches the current participant type then
		// set they type to selected
                if (currentParticipant.equals(participants[iter][1]))
		  optionTag.addAttribute("selected", "true");

                // open option tag
                sb.append(optionTag.open() + labels.getMessage(participants[iter][0]) + optionTag.close() + "\n");
	    }

	    // close the select tag
	    sb.append(selectTag.close() + "\n");
	}

	// close formElement
	sb.append(formElement.close());

	// add formElement
	formElement = new Tag("formElement");
	label = labels.getMessage(ESCALATION_PERIOD);
	formElement.addAttribute("label", label);

	// open formElement
	sb.append(formElement.open());

	// add Input tag
	input = new Tag("input");

	// Sets the name of the Input element
	input.addAttribute("name", ESCALATION_PERIOD_PARAM);

	// The escalation period is shown exactly as stored. Only the deferral limit is shown relative
	// to it (line 1033).
	long escalationPeriod = complianceAlert.getEscalationPeriod();
	input.addAttribute("value", String.valueOf(escalationPeriod));
	input.addAttribute("size", "24");
	input.addAttribute("type", "text");
	sb.append(input.toString());

	// close formElement
	sb.append(formElement.close());

	// add formElement
	formElement = new Tag("formElement");
	label = labels.getMessage(ESCALATION_PARTICIPANT);
	formElement.addAttribute("label", label);

	// open formElement
	sb.append(formElement.open());

	String currentEscalationParticipant = null;

	// Get the current participant type
	currentEscalationParticipant = complianceAlert.getEscalationParticipant().getType();

	// Figure out which values to pass to the getSearchControl/getPopupInput methods
	String individualEscalationParticipant = null;
	String individualEscalationParticipantName = null;
	if (currentEscalationParticipant.equals(PERSON_WITH_ITIM_ACCOUNT) || currentEscalationParticipant.equals(ORGANIZATIONAL_ROLE))
	{
            // get the participant name if there was in fact one
	    individualEscalationParticipantName = complianceAlert.getEscalationParticipant().getDescription();
	    if (individualEscalationParticipantName == null)
                individualEscalationParticipantName = "";

	    // get the participant DN if there was in fact one
	    individualEscalationParticipant = complianceAlert.getEscalationParticipant().getName();
	    if (individualEscalationParticipant == null)
                individualEscalationParticipant = "";
	}

	// Render the control based on the participant type selected
	if (currentEscalationParticipant.equals(PERSON_WITH_ITIM_ACCOUNT))
        {
	    sb.append(getSearchControl("input", PRE_DATA_PARAM + INDIVIDUAL_ESCALATION_PARTICIPANT_PARAM, individualEscalationParticipant, ESCALATION_PARTICIPANT_PARAM, currentEscalationParticipant, PERSON, "", "", "", TRUE, labels, individualEscalationParticipantName, false));
        }
	else if (currentEscalationParticipant.equals(ORGANIZATIONAL_ROLE))
        {
            sb.append(getSearchControl("input", PRE_DATA_PARAM + INDIVIDUAL_ESCALATION_PARTICIPANT_PARAM, individualEscalationParticipant, ESCALATION_PARTICIPANT_PARAM, currentEscalationParticipant, ROLE, "", DEFAULT_ROLE, "", TRUE, labels, individualEscalationParticipantName, true));
        }
	else if (currentEscalationParticipant.equals(CUSTOM))
	{
            String jsImpl = complianceAlert.getEscalationParticipant().getImplementation();
            if (jsImpl.equals(DUMMY_JS))
                jsImpl = "";

	    sb.append(getPopupInput(ESCALATION_PARTICIPANT_PARAM, currentEscalationParticipant, PRE_DATA_PARAM + CUSTOM_ESCALATION_PARTICIPANT_JS_PARAM, jsImpl));
        }
	else
	{
	    // add Select tag
	    selectTag = new Tag("select");

            // Sets the name of the Input element.
	    selectTag.addAttribute("name", ESCALATION_PARTICIPANT_PARAM);
	    selectTag.addAttribute("onChange", CHANGE_COMPLIANCE_ACTION_SCRIPT);

	    // open the select tag
	    sb.append(selectTag.open() + "\n");

	    for (int iter = 0; iter < participants.length; iter++)
	    {
		optionTag = new Tag("option");
                optionTag.addAttribute("value", participants[iter][1]);

		// If this matches the current escalation participant type then
		// set they type to selected
                if (currentEscalationParticipant.equals(participants[iter][1]))
		  optionTag.addAttribute("selected", "true");

                // open option tag
                sb.append(optionTag.open() + labels.getMessage(participants[iter][0]) + optionTag.close() + "\n");
	    }

	    // close the select tag
	    sb.append(selectTag.close() + "\n");
	}

	// close formElement
	sb.append(formElement.close());

	// add formElement
	formElement = new Tag("formElement");
	label = labels.getMessage(DEFERRAL_LIMIT);
	formElement.addAttribute("label", label);

	// open formElement
	sb.append(formElement.open());

	// add Input tag
	input = new Tag("input");

	// Sets the name of the Input element
	input.addAttribute("name", DEFERRAL_LIMIT_PARAM);

	// The deferral limit is stored as a total that includes the escalation period, but the form
	// shows only the part after escalation. For example, a stored limit of 10 with an escalation
	// period of 3 is shown as 7. updateComplianceAlertWorkflow adds the period back when saving,
	// so both places must change together.
	long deferralLimit = complianceAlert.getDeferralLimit() - complianceAlert.getEscalationPeriod();
	input.addAttribute("value", String.valueOf(deferralLimit));
	input.addAttribute("size", "24");
	input.addAttribute("type", "text");
	sb.append(input.toString());

	// close formElement
	sb.append(formElement.close());

        // close form
	sb.append(form.close());

        // add form
	form = new Tag("form");

	// Set an indication that we do not need a submit button, and indicate the width
	form.addAttribute("submitButton", "false");
	form.addAttribute("width", "500");

        // open form
	sb.append(form.open());

	// add list
	Tag list = new Tag("list");

	list.addAttribute("dataCols", "2");
	list.addAttribute("actionCols", "1");

        // open list
	sb.append(list.open());

	// add listHeader
	Tag listHeader = new Tag("listHeader");

	listHeader.addAttribute("noAbort", "true");

        // open listHeader
	sb.append(listHeader.open());

	// add colHeader
	label = labels.getMessage(SOURCE);
	Tag colHeader1 = new Tag("colHeader", label);
        sb.append(colHeader1.toString());

	// add colHeader
	label = labels.getMessage(ROUTE_TO_PARTCIPANT);
	Tag colHeader2 = new Tag("colHeader", label);
        sb.append(colHeader2.toString());

        // close listHeader
	sb.append(listHeader.close());

	// add listBody
	Tag listBody = new Tag("listBody");

        // open listBody
	sb.append(listBody.open());

	boolean reconciliation = false;
	boolean policyChange = false;
	boolean identityChange = false;
        boolean directAccountChange = false;
	// Alert options are kept as the codes "0" to "3". A box is checked when its code is in the
	// collection. An empty collection leaves every box unchecked.
	if (obj instanceof DirectorySystem)
        {
            reconciliation = ((DirectorySystem)obj).getAlertOptions().contains(RECONCILIATION_VALUE);
            policyChange = ((DirectorySystem)obj).getAlertOptions().contains(POLICY_CHANGE_VALUE);
            identityChange = ((DirectorySystem)obj).getAlertOptions().contains(IDENTITY_CHANGE_VALUE);
            directAccountChange = ((DirectorySystem)obj).getAlertOptions().contains(DIRECT_ACCOUNT_CHANGE_VALUE);
        }
        else
        {
            reconciliation = ((Service)obj).getAlertOptions().contains(RECONCILIATION_VALUE);
            policyChange = ((Service)obj).getAlertOptions().contains(POLICY_CHANGE_VALUE);
            identityChange = ((Service)obj).getAlertOptions().contains(IDENTITY_CHANGE_VALUE);
            directAccountChange = ((Service)obj).getAlertOptions().contains(DIRECT_ACCOUNT_CHANGE_VALUE);
        }

        createListRow(labels.getMessage(RECONCILIATION), RECONCILIATION_PARAM, reconciliation, sb);
        createListRow(labels.getMessage(POLICY_CHANGE), POLICY_CHANGE_PARAM, policyChange, sb);
        createListRow(labels.getMessage(IDENTITY_CHANGE), IDENTITY_CHANGE_PARAM, identityChange, sb);
        createListRow(labels.getMessage(DIRECT_ACCOUNT_CHANGE), DIRECT_ACCOUNT_CHANGE_PARAM, directAccountChange, sb);

        // close listBody
	sb.append(listBody.close());

        // close list
	sb.append(list.close());

        // close form
	sb.append(form.close());

	return;
    }

    /**
     * Draws one row with a label and a checkbox. The checkbox is posted only when checked, which
     * updateAlertOptions relies on.
     */
    private void createListRow(String label, String fieldName, boolean fieldValue, StringBuffer sb)
    {
	// Create a row
	Tag row = new Tag("row");

	// Open the row
	sb.append(row.open());

	// Create the label
	Tag cell1 = new Tag("data");

	// Open the label cell tag
	sb.append(cell1.open());

        // Display the label
        sb.append(label);

	// Close the label cell tag
	sb.append(cell1.close());

	// Create the checkbox
	Tag cell2 = new Tag("data");

	// Open the checkbox cell tag
	sb.append(cell2.open());

	// Create the checkbox
	Tag input = new Tag("input");
	input.addAttribute("type", "checkbox");
	input.addAttribute("name", fieldName);
	if (fieldValue == true)
	    input.addAttribute("checked", "true");

	// Add the checkbox
	sb.append(input.open(true));

	// Close the checkbox cell tag
	sb.append(cell2.close());

	// End the row
	sb.append(row.close());

	return;
    }

    /*
     *  Create the notification tab content
     *
     */
    private void createNotificationTab(StringBuffer sb, ComplianceAlertWorkflow complianceAlert, I18NMessage labels)
    {
	Tag formElement = null;
	Tag input = null;
	Tag textArea = null;
	String label = null;

	// add form
	Tag form = new Tag("form");

	// Indicates whether or not the form has a submit/cancel button
	form.addAttribute("submitButton", "false");

	// This form is 650 wide, wider than the 500 used elsewhere, to fit the 60-column text areas.
	form.addAttribute("width", "650");

        // open form
	sb.append(form.open());

	// Hidden field that keeps track of the tab we're on now
	Input hiddenField = new Input("hidden", TAB_SELECTED_PARAM, NOTIFICATION_TAB_STR);
        sb.append(hiddenField.toString());

	// add formElement
	formElement = new Tag("formElement");
	label = labels.getMessage(USE_DEFAULT_TEMPLATE);
	formElement.addAttribute("label", label);
	formElement.addAttribute("nowrap", "false");
	formElement.addAttribute("width", "13%");

	// open formElement
	sb.append(formElement.open());

	// add Input tag
	input = new Tag("input");

	// Sets the name of the Input element
	input.addAttribute("name", USE_DEFAULT_TEMPLATE_PARAM);

	// Set the use default template flag
	boolean useDefaultTemplate = complianceAlert.isDefaultTemplate();

	// If doing default notification the checkbox should show as checked
	if (useDefaultTemplate)
	    input.addAttribute("checked", "true");

	// Check box for the Notification template option
	input.addAttribute("type", "checkbox");
	input.addAttribute("onClick", TOGGLE_DEFAULT_COMPLIANCE_NOTIFICATION);

	// open the input tag
	sb.append(input.open(true));

	// close formElement
	sb.append(formElement.close());

	NotificationTemplate notificationTemplate = complianceAlert.getNotificationTemplate();
	String subject = "";
	String textBody = "";
	String xhtmlBody = "";
	// A workflow without a template shows empty fields. Template text is escaped before it is
	// placed in attribute values and text areas.
	if ( notificationTemplate != null )
	{
	    // Retrieve the email subject and content
	    subject = notificationTemplate.getSubject();
	    subject = ( subject == null || subject == "" )?"":TextUtility.escapeSpecialCharacters(subject);

	    // Retrieve the text and xhtml body
	    textBody = notificationTemplate.getTextBody();
	    textBody = ( textBody == null || textBody == "" )?"":TextUtility.escapeSpecialCharacters(textBody);
	    xhtmlBody = notificationTemplate.getHTMLBody();
	    xhtmlBody = ( xhtmlBody == null || xhtmlBody == "" )?"":TextUtility.escapeSpecialCharacters(xhtmlBody);
	}

	// add formElement
	formElement = new Tag("formElement");
	label = labels.getMessage(SUBJECT);
	formElement.addAttribute("label", label);

	// open formElement
	sb.append(formElement.open());

	// add Input tag
	input = new Tag("input");

	// Sets the name of the Input element
	input.addAttribute("name", SUBJECT_PARAM);

	// If doing default notification the text box should be greyed out
	// so the user can not alter the content
	if (useDefaultTemplate)
	    input.addAttribute("readonly", "true");

	input.addAttribute("value", subject);
	// The subject and bodies are always left-to-right, whatever the language direction of the
	// labels.
	input.addAttribute("dir", LEFT_TO_RIGHT);
	input.addAttribute("size", "60");
	input.addAttribute("type", "text");
	sb.append(input.toString());

	// close formElement
	sb.append(formElement.close());

	// add formElement
	formElement = new Tag("formElement");
	label = labels.getMessage(TEXT);
	formElement.addAttribute("label", label);

	// open formElement
	sb.append(formElement.open());

	// add textarea tag
	textArea = new Tag("textarea", textBody);

	// If doing default notification the text box should be greyed out
	// so the user can not alter the content
	if (useDefaultTemplate)
	    textArea.addAttribute("readonly", "true");

	// Sets the name of the textarea element
	textArea.addAttribute("name", TEXT_PARAM);
	textArea.addAttribute("dir", LEFT_TO_RIGHT);
	textArea.addAttribute("rows", "7");
	textArea.addAttribute("cols", "60");
	sb.append(textArea.toString());

	// close formElement
	sb.append(formElement.close());

	// add formElement
	formElement = new Tag("formElement");
	label = labels.getMessage(XHTML);
	formElement.addAttribute("label", label);

	// open formElement
	sb.append(formElement.open());

	// add textarea tag
	textArea = new Tag("textarea", xhtmlBody);

	// If doing default notification the text box should be greyed out
	// so the user can not alter the content
	if (useDefaultTemplate)
	    textArea.addAttribute("readonly", "true");

	// Sets the name of the textarea element
	textArea.addAttribute("name", XHTML_PARAM);
	textArea.addAttribute("dir", LEFT_TO_RIGHT);
	textArea.addAttribute("rows", "7");
	textArea.addAttribute("cols", "60");
	sb.append(textArea.toString());

	// close formElement
	sb.append(formElement.close());

        // close form
	sb.append(form.close());

	return;
     }

    /*
     *  Creates a search based input field.
     *
     */
    private String getSearchControl(String controlType, String fieldName, String fieldValue, String participantType, String currentParticipant, String category, String precludedClasses, String className, String base, String orgSubTreeSearch, I18NMessage labels, String name, boolean isCategorySearch)
    {
	Tag selectTag = null;
	Tag optionTag = null;
	Tag input = null;
	Input hiddenField = null;

	StringBuffer sb = new StringBuffer();

	// Prepare all this for the search control
	Tag searchControl = new Tag("searchControl");

	// open searchControl
	sb.append(searchControl.open());

	// Prepare all this for the combo box
	Tag comboItem = new Tag("comboItem");

	// Indicates whether or not to auto-select the first
	// value in the combo box if a value is not selected.
	comboItem.addAttribute("selectFirst", "true");

	// open comboItem
	sb.append(comboItem.open());

	// add Select tag
	selectTag = new Tag("select");

        // Sets the name of the Input element.
	selectTag.addAttribute("name", participantType);
	selectTag.addAttribute("onChange", CHANGE_COMPLIANCE_ACTION_SCRIPT);

	// open the select tag
	sb.append(selectTag.open() + "\n");

	for (int iter = 0; iter < participants.length; iter++)
	{
	    optionTag = new Tag("option");
            optionTag.addAttribute("value", participants[iter][1]);

	    // If this matches the current participant type then
	    // set they type to selected
            if (currentParticipant.equals(participants[iter][1]))
		optionTag.addAttribute("selected", "true");

            // open option tag
            sb.append(optionTag.open() + labels.getMessage(participants[iter][0]) + optionTag.close() + "\n");
	}

	// close the select tag
	sb.append(selectTag.close() + "\n");

	// Add the field which will show the person name (not login name)
	// Add an input field prefixed with display. This is a non-user input field
	// that will be used by the search control to display the result.
	input = new Tag("input");
	input.addAttribute("name", PRE_DISPLAY_PARAM + fieldName);
	input.addAttribute("value", TextUtility.escapeSpecialCharacters(name));
	input.addAttribute("size", "45");
	input.addAttribute("type", "text");
	input.addAttribute("readonly", "true");
	sb.append(input.toString());

	// fieldName is placed inside a script string in double quotes, so it must not contain quotes.
	String linkSearch = "javascript:showSearchPopup(\"" + fieldName + "\");";

	// Construct the button.
	sb.append(getComboButton("buttonsearch", "add", "add", linkSearch));

	// Setup javascript for clearing the input field
	String linkClear = "javascript:clearInputField(\"" + fieldName + "\");";

	// Construct the clear button
	sb.append(getComboButton("buttonclear", "clear", "clear", linkClear));

	// Hidden fields expected by the selectsearch web component
	// --------------------------------------------------------

	// The category of the shown result. Can be Person or Role.
        hiddenField = new Input("hidden", "category." + fieldName, category);
        sb.append(hiddenField.toString());

	hiddenField = new Input("hidden", "precludedClasses." + fieldName, precludedClasses);
        sb.append(hiddenField.toString());

	hiddenField = new Input("hidden", "class." + fieldName, className);
        sb.append(hiddenField.toString());

	// The category search flag is written only for role pickers (isCategorySearch true).
	if (isCategorySearch == true)
	{
	    hiddenField = new Input("hidden", "categorySearch." + fieldName, TRUE);
	    sb.append(hiddenField.toString());
	}

        hiddenField = new Input("hidden", "type." + fieldName, controlType);
        sb.append(hiddenField.toString());

	// The base DN used in the search operation.
	hiddenField = new Input("hidden", "base." + fieldName, base);
        sb.append(hiddenField.toString());

	// This is the hidden field that contains the real Enrole person's information.
	// This field will be updated by the selectsearch web component.
        hiddenField = new Input("hidden", fieldName, fieldValue);
        sb.append(hiddenField.toString());

	hiddenField = new Input("hidden", "orgSubTreeSearch." + fieldName, orgSubTreeSearch);
	sb.append(hiddenField.toString());

	// close comboItem
	sb.append(comboItem.close());

	// close searchControl
	sb.append(searchControl.close());

	return sb.toString();
    }

    /**
     * Builds the custom participant control. The script is shown in a read-only "display." text
     * area. updateComplianceAlertWorkflow reads the script from that display field, so the name
     * built here must match it.
     */
    private String getPopupInput(String participantType, String currentParticipant, String fieldName, String fieldValue)
    {
	StringBuffer sb = new StringBuffer();

	// Prepare all this for the combo box
	Tag comboBox = new Tag("comboBox");

	// open comboBox
	sb.append(comboBox.open());

	// Prepare all this for the combo box
	Tag comboItem = new Tag("comboItem");

	// Indicates whether or not to auto-select the first
	// value in the combo box if a value is not selected.
	comboItem.addAttribute("selectFirst", "true");

	// open comboItem
	sb.append(comboItem.open());

	// add Select tag
	Tag selectTag = new Tag("select");

        // Sets the name of the Input element.
	selectTag.addAttribute("name", participantType);
	selectTag.addAttribute("onChange", CHANGE_COMPLIANCE_ACTION_SCRIPT);

	// open the select tag
	sb.append(selectTag.open() + "\n");

	Tag optionTag = null;
	for (int iter = 0; iter < participants.length; iter++)
	{
	    optionTag = new Tag("option");
            optionTag.addAttribute("value", participants[iter][1]);

	    // If this matches the current participant type then
	    // set they type to selected
            if (currentParticipant.equals(participants[iter][1]))
		optionTag.addAttribute("selected", "true");

            // open option tag
            sb.append(optionTag.open() + labels.getMessage(participants[iter][0]) + optionTag.close() + "\n");
	}

	// close the select tag
	sb.append(selectTag.close() + "\n");

	// Add a read-only text area prefixed with display. that shows
	// the custom JavaScript implementation.
	String js = TextUtility.escapeSpecialCharacters(fieldValue);
	Tag textArea = new Tag("textarea", js);
	textArea.addAttribute("rows", "2");
	textArea.addAttribute("cols", "45");
	textArea.addAttribute("name", PRE_DISPLAY_PARAM + fieldName);
	textArea.addAttribute("readonly", "true");
        sb.append(textArea.toString());

	// Setup the link to call the custom js pop-up
	String linkJSPopup = "javascript:showJSPopup(document.forms['body'],'js_popup','js_popup','" + PRE_DISPLAY_PARAM + fieldName + "'," + "'" + pathText + "'," + "'" + finalPathText + "'" + ");";

	// Construct the button.
	sb.append(getComboButton("buttonadd", "add", "add", linkJSPopup));

	// Setup javascript for clearing the input field
	String linkClear = "javascript:clearField('" + PRE_DISPLAY_PARAM + fieldName + "');";

	// Construct the clear button
	sb.append(getComboButton("buttonclear", "clear", "clear", linkClear));

	// close comboItem
	sb.append(comboItem.close());

	// close comboBox
	sb.append(comboBox.close());

	return sb.toString();
    }

    /*
     * Generates the XML for the combo button. This component behaves like
     * a button with a single command.
     */
    private String getComboButton(String image, String method, String command, String link)
    {
	StringBuffer sb = new StringBuffer();

	// Prepare all this for the combo box
	Tag comboButtonTag = new Tag("comboButton");

	// open comboButton
	sb.append(comboButtonTag.open());

	Tag buttonTag = new Tag("button");
	// open button
	sb.append(buttonTag.open());

	Tag urlTag = new Tag("url");
	// open url
	sb.append(urlTag.open());
	// The url of the command.
	sb.append(link);
	// close url
	sb.append(urlTag.close());

	Tag imageTag = new Tag("image");
	// open image
	sb.append(imageTag.open());
	// The image or label is displayed in the command area of the component
	sb.append(image);
	// close image
	sb.append(imageTag.close());

	Tag methodTag = new Tag("method");
	// open method
	sb.append(methodTag.open());
	// The method of the button
	sb.append(method);
	// close method
	sb.append(methodTag.close());

	Tag commandTag = new Tag("command");
	// open command
	sb.append(commandTag.open());
	// The label on the button.
	sb.append(command);
	// close command
	sb.append(commandTag.close());

	// close button
	sb.append(buttonTag.close());

	// close comboButton
	sb.append(comboButtonTag.close());

	return sb.toString();
    }

    /*
     *  Update the compliance alert workflow
     */
    private boolean updateComplianceAlertWorkflow(HttpServletRequest req, ComplianceAlertWorkflow complianceAlert, String strTab, boolean validate)
    {
	if (strTab.equals(GENERAL_TAB_STR))
	{
	    // Get the activity name
	    String activityName = req.getParameter(ACTIVITY_NAME_PARAM);

	    // Validate the activity name
	    if (validate == true && (activityName == null || activityName.length() == 0))
	    {
		// Set the error message and return false
	        errorMessage = messages.getMessage(ENTER_ACTIVITY_NAME_MSG);
		return false;
	    }

	    // Get the participant type
	    String participantType = req.getParameter(PARTICIPANT_PARAM);
	    String participantName = null;
	    String participantDN = null;
	    String jsImpl = null;

	    // Validate the participant
	    if (validate == true && participantType.equals(PARTICIPANT_TYPE))
	    {
		// Set the error message and return false
	        errorMessage = messages.getMessage(SELECT_PARTICIPANT_MSG);
		return false;
	    }

	    // Retrieve the values associated with a participant type
	    if (participantType.equals(PERSON_WITH_ITIM_ACCOUNT) || participantType.equals(ORGANIZATIONAL_ROLE))
            {
	        // Get the participant name
	        participantName = req.getParameter(PRE_DISPLAY_PARAM + PRE_DATA_PARAM + INDIVIDUAL_PARTICIPANT_PARAM);

	        // Get the DN of participant
	        participantDN = req.getParameter(PRE_DATA_PARAM + INDIVIDUAL_PARTICIPANT_PARAM);

		// Validate the participant
	        if (validate == true && (participantName == null || participantName.length() == 0 || participantDN == null || participantDN.length() == 0))
	        {
		    // Set that message and return false
		    errorMessage = messages.getMessage(SELECT_PARTICIPANT_MSG);
		    return false;
		}

		if (participantName == null)
		    participantName = "";

		if (participantDN == null)
		    participantDN = "";
	    }
	    else if (participantType.equals(CUSTOM))
	    {
		// Grab the JavaScript implementation from the display field
		jsImpl = req.getParameter(PRE_DISPLAY_PARAM + PRE_DATA_PARAM + CUSTOM_PARTICIPANT_JS_PARAM);

		// Validate the compliance js participant
		if (validate == true && (jsImpl == null || jsImpl.length() == 0))
		{
		    // Set the error message and return false
		    errorMessage = messages.getMessage(SELECT_PARTICIPANT_MSG);
		    return false;
		}

		// Use a dummy implementation when none was given
		if (jsImpl == null || jsImpl.length() == 0)
		  jsImpl = DUMMY_JS;
	    }

	    long escalationPeriod = 0;
	    try {
		// Get the escalation period
		escalationPeriod = Integer.parseInt(req.getParameter(ESCALATION_PERIOD_PARAM));
	    } catch (NumberFormatException e) {
		if (validate == true)
		{
		    // Set the error message and return false
		    errorMessage = messages.getMessage(INVALID_ESCALATION_PERIOD_MSG);
		    return false;
		}

		// Keep the previous escalation period
		escalationPeriod = complianceAlert.getEscalationPeriod();
	    }

	    // Get the escalation participant type
	    String escalationParticipantType = req.getParameter(ESCALATION_PARTICIPANT_PARAM);
	    String escalationParticipantName = null;
	    String escalationParticipantDN = null;
	    String jsImplEsc = null;

	    // Validate the participant
	    if (validate == true && escalationParticipantType.equals(PARTICIPANT_TYPE))
	    {
		// Set the error message and return false
		errorMessage = messages.getMessage(SELECT_ESCALATION_PARTICIPANT_MSG);
		return false;
	    }

	    if (escalationParticipantType.equals(PERSON_WITH_ITIM_ACCOUNT) || escalationParticipantType.equals(ORGANIZATIONAL_ROLE))
            {
	        // Get the escalation participant name
	        escalationParticipantName = req.getParameter(PRE_DISPLAY_PARAM + PRE_DATA_PARAM + INDIVIDUAL_ESCALATION_PARTICIPANT_PARAM);

	        // Get the DN of escalation participant
	        escalationParticipantDN = req.getParameter(PRE_DATA_PARAM + INDIVIDUAL_ESCALATION_PARTICIPANT_PARAM);

		// Validate the participant
	        if (validate == true && (escalationParticipantName == null || escalationParticipantName.length() == 0 || escalationParticipantDN == null || escalationParticipantDN.length() == 0))
	        {
		    // Set that message and return false
		    errorMessage = messages.getMessage(SELECT_ESCALATION_PARTICIPANT_MSG);
		    return false;
		}

		if (escalationParticipantName == null)
		    escalationParticipantName = "";

		if (escalationParticipantDN == null)
		    escalationParticipantDN = "";
	    }
	    else if (escalationParticipantType.equals(CUSTOM))
	    {
		// Grab the JavaScript implementation from the display field
		jsImplEsc = req.getParameter(PRE_DISPLAY_PARAM + PRE_DATA_PARAM + CUSTOM_ESCALATION_PARTICIPANT_JS_PARAM);

		// Validate the compliance js participant
		if (validate == true && (jsImplEsc == null || jsImplEsc.length() == 0))
		{
		    // Set the error message and return false
		    errorMessage = messages.getMessage(SELECT_ESCALATION_PARTICIPANT_MSG);
		    return false;
		}

		// Use a dummy implementation when none was given
		if (jsImplEsc == null || jsImplEsc.length() == 0)
		  jsImplEsc = DUMMY_JS;
	    }

	    long deferralLimit = 0;
	    try {
		// Get the deferral limit
		deferralLimit = Integer.parseInt(req.getParameter(DEFERRAL_LIMIT_PARAM));
	    } catch (NumberFormatException e) {
		if (validate == true)
		{
		    // Set the error message and return false
		    errorMessage = messages.getMessage(INVALID_DEFERRAL_LIMIT_MSG);
		    return false;
		}

		// Keep the previous deferral limit
		deferralLimit = complianceAlert.getDeferralLimit() - complianceAlert.getEscalationPeriod();
	    }

	    // Update the compliance alert workflow attributes
	    complianceAlert.setActivityName(activityName);
	    // The activity name is also used as the custom process name, so the two always stay equal.
	    complianceAlert.setCustomProcessName(activityName);

	    Participant participant = null;
	    // Person and role participants are stored with their DN and display name. Custom ones
	    // store the script. Other types keep only the type. The last argument is false for the
	    // participant and true for the escalation participant.
	    if (participantType.equals(PERSON_WITH_ITIM_ACCOUNT) || participantType.equals(ORGANIZATIONAL_ROLE))
	        participant = Participant.create(null, participantDN, participantName, req.getParameter(PARTICIPANT_PARAM), false);
	    else if (participantType.equals(CUSTOM))
		participant = Participant.create(null, participantName, participantName, jsImpl, CUSTOM, false);
	    else
	        participant = Participant.create(null, participantName, participantName, req.getParameter(PARTICIPANT_PARAM), false);

	    // Set the participant in the persistent object
	    complianceAlert.setParticipant(participant);

	    // Update the escalation period
	    complianceAlert.setEscalationPeriod(escalationPeriod);

	    Participant escalationParticipant = null;
	    if (escalationParticipantType.equals(PERSON_WITH_ITIM_ACCOUNT) || escalationParticipantType.equals(ORGANIZATIONAL_ROLE))
	        escalationParticipant = Participant.create(null, escalationParticipantDN, escalationParticipantName, req.getParameter(ESCALATION_PARTICIPANT_PARAM), true);
	    else if (escalationParticipantType.equals(CUSTOM))
		escalationParticipant = Participant.create(null, escalationParticipantName, escalationParticipantName, jsImplEsc, CUSTOM, true);
	    else
	        escalationParticipant = Participant.create(null, escalationParticipantName, escalationParticipantName, req.getParameter(ESCALATION_PARTICIPANT_PARAM), true);

	    // Set the escalation participant in the persistent object
	    complianceAlert.setEscalationParticipant(escalationParticipant);

	    // Update the deferral limit
	    complianceAlert.setDeferralLimit(deferralLimit + complianceAlert.getEscalationPeriod());
	}
	else
	{
	   // Determine if we are using the default notification template
	   boolean useDefaultNotificationTemplate = (req.getParameter(USE_DEFAULT_TEMPLATE_PARAM) != null) ? true : false;
	   complianceAlert.setDefaultTemplate(useDefaultNotificationTemplate);

	   // Update the compliance alert workflow attributes
           NotificationTemplate notificationTemplate = null;
	   if (useDefaultNotificationTemplate)
           {
                // Using the default workflow notification template defined at the system level
                notificationTemplate = getDefaultNotificationTemplate();

                // Set the use default in the persistent object
                complianceAlert.setNotificationTemplate(notificationTemplate);
           }
           else
           {
                // Get the workflow notification subject and the text and xhtml body contents
                notificationTemplate = complianceAlert.getNotificationTemplate();
                if (notificationTemplate == null)
                {
                    notificationTemplate = getDefaultNotificationTemplate();
                    complianceAlert.setNotificationTemplate(notificationTemplate);
                }

                String subject = req.getParameter(SUBJECT_PARAM);
                String textBody = req.getParameter(TEXT_PARAM);
                String xhtmlBody = req.getParameter(XHTML_PARAM);

	        subject = (subject == null) ? "" : subject;
                textBody = (textBody == null) ? "" : textBody;
                xhtmlBody = (xhtmlBody == null) ? "" : xhtmlBody;

                if (notificationTemplate != null)
                {
                    notificationTemplate.setSubject(subject);
                    notificationTemplate.setTextBody(textBody);
                    notificationTemplate.setHTMLBody(xhtmlBody);
                }
	    }
	}

	return true;
    }

    /**
     * This method is used to update the alertoptions field of the specified business object
     */
    private void updateAlertOptions(HttpServletRequest req, Object obj)
    {
        // Collect the selected alert options
        Collection alertOptions = new Vector(4);

        // check if reconciliation alert has been selected
        if ( req.getParameter(RECONCILIATION_PARAM) != null )
            alertOptions.add(RECONCILIATION_VALUE);

        // check if policy change alert has been selected
        if ( req.getParameter(POLICY_CHANGE_PARAM) != null )
            alertOptions.add(POLICY_CHANGE_VALUE);

        // check if identity change alert has been selected
        if ( req.getParameter(IDENTITY_CHANGE_PARAM) != null )
            alertOptions.add(IDENTITY_CHANGE_VALUE);

        // check if direct account change alert has been selected
        if ( req.getParameter(DIRECT_ACCOUNT_CHANGE_PARAM) != null )
            alertOptions.add(DIRECT_ACCOUNT_CHANGE_VALUE);

        // set the new alert options which has been populated
        if (obj instanceof DirectorySystem)
            ((DirectorySystem)obj).setAlertOptions(alertOptions);
        else
            ((Service)obj).setAlertOptions(alertOptions);
    }

    /*
     * Extract the compliance alert workflow process for the passed in service.
     */
    private ComplianceAlertWorkflow getComplianceAlertWorkflow(String serviceDN)
	throws ApplicationException
    {
	final String thisMethod = "getComplianceAlertWorkflow";
	ComplianceAlertWorkflow complianceAlertWorkflow = null;
	Subject subject = (Subject) session.getAttribute("subject");

	ServiceManager srvMgr = null;
	try
	{
	    ServiceManagerHome home = (ServiceManagerHome)EJBFactory
		.getHome("enroleejb.ServiceManagerHome", ServiceManagerHome.class);
	    srvMgr = home.create();

	    AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

	    // Retrieve the compliance alert workflow process from the service manager
	    complianceAlertWorkflow = srvMgr.getCAProcess(signedToken, new DistinguishedName(serviceDN));

	    // Initialize the notification template if the workflow has none
	    NotificationTemplate nt = complianceAlertWorkflow.getNotificationTemplate();
	    if (nt == null)
	    {
		complianceAlertWorkflow.setNotificationTemplate(getDefaultNotificationTemplate());
	    }
	}
	catch (NamingException e)
	{
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
	    messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
	}
	catch (Exception e)
	{
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
	    messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
	}
	finally
	{
	    // The session bean is always released. Errors from remove are ignored so they cannot hide
	    // the result or the original exception.
	    if (srvMgr != null)
	    {
		try
		{
		    srvMgr.remove();
		}
		catch (Exception e)
		{
		}
	    }
	}

	return complianceAlertWorkflow;
    }

    /*
     * Extract the global compliance alert workflow process.
     */
    private ComplianceAlertWorkflow getComplianceAlertWorkflow()
	throws ApplicationException
    {
	final String thisMethod = "getComplianceAlertWorkflow";
	ComplianceAlertWorkflow complianceAlertWorkflow = null;
	Subject subject = (Subject) session.getAttribute("subject");

	ServiceManager srvMgr = null;
	try
	{
	    ServiceManagerHome home = (ServiceManagerHome)EJBFactory
		.getHome("enroleejb.ServiceManagerHome", ServiceManagerHome.class);
	    srvMgr = home.create();

	    AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

	    // Retrieve the global compliance alert workflow process from the service manager 
            complianceAlertWorkflow = srvMgr.getCAProcess(signedToken);
	}
	catch (NamingException e)
	{
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
	    messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
	}
	catch (Exception e)
	{
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
	    messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
	}
	finally
	{
	    if (srvMgr != null)
	    {
		try
		{
		    srvMgr.remove();
		}
		catch (Exception e)
		{
		}
	    }
	}

	return complianceAlertWorkflow;
    }

    /*
     * Extract the passed in service of interest.
     */
    private Service getService(String serviceDN)
	throws ApplicationException
    {
	final String thisMethod = "getService";
	ServiceManager srvMgr = null;

	try
	{
            // Get the logged in person
	    Subject subject = (Subject) session.getAttribute("subject");

	    // Get the service manager ejb
	    ServiceManagerHome home = (ServiceManagerHome)EJBFactory.getHome("enroleejb.ServiceManagerHome", ServiceManagerHome.class);
	    srvMgr = home.create();
	    AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

	    // Retrieve the service do from the service manager
	    Service service =  srvMgr.getService(signedToken, serviceDN);
	    return service;
	}
	catch (NamingException e)
	{
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
	    messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
	}
	catch (RemoteException e)
	{
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
	    messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
	}
	catch (Exception e)
	{
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
	    messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
	}
	finally
	{
	    if (srvMgr != null)
	    {
		try
		{
		    srvMgr.remove();
		}
		catch (Exception e)
		{
		}
	    }
	}
    }

    /*
     * Extract the directory system of interest.
     */
    private DirectorySystem getDirectorySystemDO()
	throws ApplicationException
    {
	final String thisMethod = "getDirectorySystemDO";
	String tenantDN = userAuthInfo.getTenantDN();
        TenantPropertiesManager tenantPropsManager = null;
	try
	{
	    // Access the EJB responsible for maintaining the properties for the tenant
	    TenantPropertiesManagerHome tenantPropsManagerHome = (TenantPropertiesManagerHome)
               EJBFactory.getHome("enroleejb.TenantPropertiesManagerHome", TenantPropertiesManagerHome.class);
	    tenantPropsManager = tenantPropsManagerHome.create();

	    // Get the currently logged in person subject
	    Subject subject = (Subject)session.getAttribute("subject");
	    AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

	    // Get the directory manager system business object for the logged in tenant
	    DirectorySystem dirSystem = tenantPropsManager.getDirectorySystem(signedToken, tenantDN);
	    return dirSystem;
	}
	catch (NamingException e)
	{
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
	    messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
	}
	catch (Exception e)
	{
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
	    messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
	}
	finally
	{
	    if (tenantPropsManager != null)
	    {
		try
		{
		    tenantPropsManager.remove();
		}
		catch (Exception e)
		{
		}
	    }
	}
    }

    /**
     * Returns the stored action code. getTheXML turns it into a string to compare with the option
     * values.
     */
    private int getDirSystemComplianceAction()
	throws ApplicationException
    {
        DirectorySystem directorySystem = getDirectorySystemDO();
        return directorySystem.getNonComplianceAction();
    }

    private int getServiceComplianceAction(String serviceDN)
	throws ApplicationException
    {
	Service service = getService(serviceDN);
	return service.getNonComplianceAction();
    }

    /**
     * Fetches the tenant's "Compliance" workflow notification template. Failures are logged and
     * return null rather than throwing, so callers must accept a null template.
     */
    private NotificationTemplate getDefaultNotificationTemplate()
    {
	final String thisMethod = "getDefaultNotificationTemplate";
	Subject subject = (Subject) session.getAttribute("subject");
        TenantPropertiesManager tenantPropsManager = null;
        NotificationTemplate notificationTemplate = null;

	try
	{
            TenantPropertiesManagerHome tenantPropsManagerHome = (TenantPropertiesManagerHome)
                EJBFactory.getHome("enroleejb.TenantPropertiesManagerHome", TenantPropertiesManagerHome.class);
	    tenantPropsManager =  tenantPropsManagerHome.create();
	    AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
	    notificationTemplate = tenantPropsManager.getWFNotification(signedToken, "Compliance");

	} catch (Exception e) {
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
	    messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
	} finally {
	    if (tenantPropsManager != null) {
	        try { tenantPropsManager.remove(); } catch (Exception e) {}
	    }
	}

	return notificationTemplate;
    }    
}
