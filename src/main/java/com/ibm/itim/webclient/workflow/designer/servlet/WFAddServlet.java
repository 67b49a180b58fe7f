package com.ibm.itim.webclient.workflow.designer.servlet;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.domain.EntityManager;
import com.ibm.itim.apps.ejb.domain.EntityManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManager;
import com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerHome;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *  Display page for creating workflow
 *
 */
public class WFAddServlet extends BaseServlet {
	/** URL of this servlet */
	public static final String URL = "workflow_add"; //$NON-NLS-1$

	/** Page name */
	private final static String PAGE_NAME = "workflowAddPage"; //$NON-NLS-1$

	/** Workflow name label key */
	private final static String WORKFLOW_NAME = "workflowName"; //$NON-NLS-1$

	/** Cue */
	private final static String CUE = "wfAddCue"; //$NON-NLS-1$

	/** Service Type label */
	private final static String SERVICE_TYPE_LABEL = "serviceType"; //$NON-NLS-1$

	/** javascript for continuing to the workflow designer */
	private final static String WF_ADD_URL = "javascript:addWorkFlow(document.forms['body'],'workflow_modify','add')"; //$NON-NLS-1$

	/** javascript for exiting MultPage */
	private final static String JS_CANCEL = "javascript:abortProcess(document.forms['body'],'"; //$NON-NLS-1$

	/** System message tag */
	private final static String SYSTEMMESSAGE = "systemMessage"; //$NON-NLS-1$
	
	/** Message key prompting for a workflow name */
	final static String ENTER_WFNAME="com.ibm.itim.webclient.workflow.designer.servlet.ENTER_WFNAME";
	
	/** Continue button image name */
	private final static String BUTTON_CONTINUE_IMG = "buttoncontinue";
	
	/** Cancel buuton image name */
	private final static String BUTTON_CANCEL_IMG = "buttoncancel";
	
	/**  Label of the continue button */
    private final static String BUTTON_CONTINUE_ALT = "continueAlt";
    
    /**  Label of the cancel button */
    private final static String BUTTON_CANCEL_ALT = "abortAlt";
    
	/**
	 * Renders the add workflow page, or forwards to the workflow list with an
	 * error message when adding is not allowed.
	 *
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		setUTF8ContentType(res);

		HttpSession thisSession = req.getSession(false);
		// This assumes a session already exists. getSession(false) returns null when there is
		// none, and the getId call then throws.
		String sessionId = thisSession.getId();

		//if no add allowed show error page
		if (!isAddOperationAllowed(req)) {
			I18NMessage errorMessages = new I18NMessage(getLocale(req), "tmsMessages");
			WfServletUtil.forwardPage(getServletContext(), req, res, "workflow_list", errorMessages
				.getMessage("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"));
			
			return;
		}
		
			//contruct XML file and convert it to html
			String wfAddXML = constructWFAddXML(req);
			toHtml(wfAddXML, req, res);
	}
		

	/**
	 * Contruct the xml file to display the add workflow page
	 *
	 * @param req HttpServletRequest
	 * @return java.lang.String
	 * @throws ServletException
	 */
	private String constructWFAddXML(HttpServletRequest req) throws ServletException {

		//set abort url for navigation menu
		setAbortURL(req, "workflow_list");

		//get locale and resource bundles
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");
		I18NMessage errorMsgs = new I18NMessage(locale,"tmsMessages");
		I18NMessage customLabels = new I18NMessage(locale,"CustomLabels");
		
		StringBuffer xml = new StringBuffer();

		// An empty append. The buffer starts with nothing before the page tag.
		xml.append("");

		//open page tag
		Tag page = new Tag("page");
		page.addAttribute("name", PAGE_NAME);
		xml.append(page.open());

		//add head section
		Tag head = new Tag("head");
		xml.append(head.open());

		//add title
		Tag title = new Tag("title");
		xml.append(title.open() + messages.getMessage(CUE) + title.close());
		

		//get path
		String lastContainerName = WfServletUtil.getLastContainerName(req);
		String pathText = Path.getPath(labels, UIContext.getPathBase(req), lastContainerName);

		//pass path
		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfo.open());
		Tag path = new Tag("path", pathText);
		xml.append(path.toString());
		Tag pathFinal = new Tag("finalPath", labels.getMessage("workflowDesign"));
		xml.append(pathFinal.toString());
		
		xml.append(pathInfo.close());		
		xml.append(head.close());

		Tag body = new Tag("body");
		xml.append(body.open());

		//add cue
		Tag cue = new Tag("cue", messages.getMessage(CUE));
		xml.append(cue.toString());

		//help icon
		xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "PROVISIONING_WORKFLOW_ADD"));
		
		Tag form = new Tag("form");
		form.addAttribute("submitButton", "false");
		xml.append(form.open());

		//workflow name
		Tag formElement = new Tag("formElement");
		formElement.addAttribute("label", labels.getMessage(WORKFLOW_NAME));
		xml.append(formElement.open());
		Tag input = new Tag("input");
		input.addAttribute("type", "text");
		input.addAttribute("name", "processname");
		// Prefills the name box from the "field" parameter, so a re-shown form keeps what the user
		// typed. A null or empty value leaves the box blank.
		String wfName = req.getParameter("field");
		if (wfName != null && wfName.length() != 0){
			input.addAttribute("value",wfName);
		}
		xml.append(input.open(true));
		xml.append(formElement.close());

		//add system message
		formElement = new Tag("formElement");
		Tag systemMessageInput = new Tag("input");
		systemMessageInput.addAttribute("type", "hidden");
		systemMessageInput.addAttribute("name", SYSTEMMESSAGE);
		// A hidden input carrying the localized prompt for a missing workflow name, for the page
		// script to show.
		systemMessageInput.addAttribute("value", errorMsgs.getMessage(ENTER_WFNAME));
		xml.append(systemMessageInput.toString());

		//add message
		String errorMsg = (String) req.getAttribute("errorMessage");
		if (errorMsg != null && errorMsg.length() != 0){
			Tag messageInput = new Tag("input");
			messageInput.addAttribute("type", "hidden");
			messageInput.addAttribute("name", "message");
			messageInput.addAttribute("value", errorMsg);
			xml.append(messageInput.toString());
		}
		

		formElement.addAttribute("label", labels.getMessage(SERVICE_TYPE_LABEL));
		xml.append(formElement.open());

		//get user authorization info from session
		getUserAuthInfo(req);

		Tag select = new Tag("select");
		select.addAttribute("id", "processtype");
		select.addAttribute("name", "processtype");

		xml.append(select.open());

		//default option for not defined service type
		Tag option = null;
		String notDefinedServiceTypeLabel = labels.getMessage("notDefinedServiceType");
		// The first option uses the localized "not defined" label as both its text and its
		// submitted value, so the submitted value depends on the locale.
		option = new Tag("option", notDefinedServiceTypeLabel);
		option.addAttribute("value", notDefinedServiceTypeLabel);
		xml.append(option.toString());
		
		HttpSession session = req.getSession(false);
		Collection serviceProfileNames = getServiceProfileNames(session);
		// This iterator is never read; the loop below makes its own.
		Iterator iterServProfileNames = serviceProfileNames.iterator();
		
		for(Iterator iterator = serviceProfileNames.iterator(); iterator.hasNext();) {
			String serviceName = (String)iterator.next();
			//skip the hosted service and DSML service profiles
			if ((!serviceName.equalsIgnoreCase("HostedService")) && 
				(!serviceName.equalsIgnoreCase(Service.SERVICE_DSML_PROFILE_NAME))) {
				// The display text is looked up in CustomLabels under the profile name, while the
				// submitted value is the raw profile name.
				option = new Tag("option",customLabels.getMessage(serviceName));
				option.addAttribute("value", serviceName);
				xml.append(option.toString());
			}
		}

		xml.append(select.close());
		xml.append(formElement.close());

		//add continue button 
		Tag button = new Tag("button");
		xml.append(button.open());
		Tag buttonUrl = new Tag("url",WF_ADD_URL);
		xml.append(buttonUrl.toString());
		Tag buttonAlt = new Tag("alt",labels.getMessage(BUTTON_CONTINUE_ALT));
		xml.append(buttonAlt.toString());
		Tag buttonImg = new Tag("image", BUTTON_CONTINUE_IMG);
		xml.append(buttonImg.toString());
		xml.append(button.close());

		//add cancel button
		
		//build the URL and cancel button
		String cancelHref = JS_CANCEL + "workflow_list" + "','')"; //$NON-NLS-1$
		Tag cancelButton = new Tag("button");
		xml.append(cancelButton.open());
		Tag buttonCancelUrl = new Tag("url", cancelHref);
		xml.append(buttonCancelUrl.toString());
		Tag buttonCancelAlt = new Tag("alt",labels.getMessage(BUTTON_CANCEL_ALT));
		xml.append(buttonCancelAlt.toString());
		Tag buttonCancelImg = new Tag("image", BUTTON_CANCEL_IMG);
		xml.append(buttonCancelImg.toString());
		xml.append(cancelButton.close());

		//form close
		xml.append(form.close());

		//close body & page tags
		xml.append(body.close());
		xml.append(page.close());
		String xmlfile = xml.toString();

		return xmlfile;

	}
	
	
	/**
	 * This method will return list of Profile Names defined with ITIM instance
	 * @param session
	 * 
	 * @throws ServletException
	 * 
	 */
	private Collection getServiceProfileNames(HttpSession session) throws ServletException {
		SystemLog log = SystemLog.getInstance();
		try{
			EntityManagerHome entityManagerHome = 
				(EntityManagerHome) EJBFactory.getHome("enroleejb.EntityManagerHome", EntityManagerHome.class);
			EntityManager entityManager = entityManagerHome.create();

			// Uses the JAAS Subject stored in the session under "subject" to get the signed token
			// for the EJB call.
			Subject subject = (Subject)session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			Collection profileNamesCol = null;

			//This call to the service manager EJB returns the service profile names in an arbitrary order so 
			//we copy them into a collection and sort them
			profileNamesCol = entityManager.getAllServiceProfileNames(signedToken);
			// The EJB returns names in no set order, so they are copied into a list and sorted in
			// natural String order (case-sensitive), which keeps the dropdown stable.
			ArrayList profileNamesList = new ArrayList(profileNamesCol);
			Collections.sort(profileNamesList);	
			return profileNamesList;

		}catch(CreateException ex)
		{
			// Each checked failure is logged and rethrown as a ServletException carrying only the
			// message, so the original cause is not chained.
			log.logError(this, null, ex);
			throw new ServletException(ex.getMessage());

		}
		catch(RemoteException ex)
		{
			log.logError(this, null, ex);				
			throw new ServletException(ex.getMessage());

		}catch(NamingException ex)
		{
			log.logError(this, null, ex);				
			throw new ServletException(ex.getMessage());

		}catch(ApplicationException ex)
		{
			log.logError(this, null, ex);				
			throw new ServletException(ex.getMessage());
		}
		
	}


	/**
	 * This method checks if add permission is available for current
	 * operation being performed
	 *
	 * @param req HttpServletRequest
	 * @return boolean - permission for current operation allowed/not allowed
	 */
	private boolean isAddOperationAllowed(HttpServletRequest req) {

		final String methodName = "isAddOperationAllowed"; //$NON-NLS-1$

		//get user auth info
		getUserAuthInfo(req);

		SystemLog systemLog = SystemLog.getInstance();

		boolean isOpAllowed = false;
		boolean isAttrOpAllowedForName = false;
		boolean isAttrOpAllowedForServiceType = false;

		try{		
			String orgDN = NavigationHelper.getSelectedOrganization(req);
			String buDN = NavigationHelper.getSelectedBusinessUnit(req);

			WfDesignerManagerHome wfDesignerManagerHome = 
				(WfDesignerManagerHome) EJBFactory.getHome("enroleejb.WfDesignerManagerHome", WfDesignerManagerHome.class);
			WfDesignerManager wfDesignerManager = wfDesignerManagerHome.create();
	
	
			HttpSession session = req.getSession(false);
			Subject subject = (Subject)session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			
			
		
			// Adding is allowed only if all three checks pass: the add operation at the
			// org/business-unit compound DN, write access to the name attribute, then write access
			// to the service profile attribute. Each later check runs only when the one before it
			// returned true.
			isOpAllowed = wfDesignerManager.isOperationAllowed(signedToken, WfServletUtil.getCompoundDN(orgDN, buDN), "add");
			if(isOpAllowed){
				// The attribute checks run at the business unit when one is selected, otherwise at
				// the organization.
				String containerDN = (buDN==null?orgDN:buDN);
				isAttrOpAllowedForName = wfDesignerManager.isAttributeOpAllowedAtContainer(signedToken, new DistinguishedName(containerDN) , CustomProcess.CUSTOM_PROCESS_ATTR_NAME, "w");
				if(isAttrOpAllowedForName){
					isAttrOpAllowedForServiceType = wfDesignerManager.isAttributeOpAllowedAtContainer(signedToken, new DistinguishedName(containerDN) , CustomProcess.CUSTOM_PROCESS_ATTR_SERVICE_PROFILE, "w");
				}
			}
		} catch (Exception e) {
			systemLog.logWarning(this, "", e); //$NON-NLS-1$
		}

		traceLogger.text(Level.DEBUG_MAX, this, methodName,
				"isAddOperationAllowed() --> \n" + "isOpAllowed:" + isOpAllowed + "\n" //$NON-NLS-1$ //$NON-NLS-2$
				 + "isAttrOpAllowed:" + isAttrOpAllowedForName +"\n" +"isAttrOpAllowedForServiceType:" + isAttrOpAllowedForServiceType); //$NON-NLS-1$  //$NON-NLS-2$
		
		// All three flags start false, so any check that was skipped or threw makes this return
		// false.
		return isOpAllowed && isAttrOpAllowedForName && isAttrOpAllowedForServiceType;
	}//method ends
}//class ends
