package com.ibm.itim.webclient.policy.provisioning;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManager;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.policy.ProvisioningPolicyMO;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.ClientDateInput;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.webclient.util.UnicodeUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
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
 * This servlet handles the deletion of provisioning policies and their associated drafts.
 * 
 */
public class ProvisioningPolicyDeleteServlet extends ListRenderingServlet {
	
	private static final String CLASS_NAME = ProvisioningPolicyDeleteServlet.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
	
	public static final String URL = "provisioning_policy_delete";
	public static final String SELECTED_ACTION = "selectedAction";
	private static final String PROVISION_POLICY_DELETE_SCHEDULE = "Provisioning Policy Delete Schedule";
    private static final String PROVISION_POLICY_DELETE_SCHEDULE_KEY = "provisioningPolicyDeleteSchedule";
    private static final String DRAFT_DELETE_KEY = "draftDeleteCue";
    public static final String SELECTED_POLICIES = "selectedPolicies";
    private static final String REQUESTED_FOR = "REQUESTED_FOR";
    private static final String TO_CALL_SERVLET = "provisioning_policy_delete";
    private static final String ON_LOAD = "onload";
    private static final String POLICY_TYPE = "type";
    public static final String CUE = "provisioningDeleteCue";
    private static final String POLICY_NAME_KEY = "policyName";
    private static final String DISPLAY_MESSAGE = "javascript:displayMessage(document)";
    private static final String DELETE_POLICY_ACTION = "deletePolicyAction";
    private static final String SUBMIT_TO_BEAN = "submitDeletePolicy";
    private static final String JS_PREFIX = "javascript:submitAction(document.forms['body'],'";
    private static final String JS_POSTFIX = "');";
    private static final String CANCEL_ALT = "cancelAlt";
    private static final String CANCEL_IMAGE = "buttoncancel";
    private static final String SUBMIT_ALT = "submitAlt";
    private static final String SUBMIT_IMAGE = "buttonsubmit";
    //Private resource bundle contains messages for removing draft policies
	private static final String REMOVE_DRAFT_POLICY_TEXT = "removeDraftPolicyText";
	private static final String DRAFT_POLICY_REMOVE_ACTION = "draft_remove";
	private static String POLICY_NAME_LABEL = "policyName";
	private static final String BUTTON_CONTINUE_IMG = "buttoncontinue";
	private static final String BUTTON_DRAFT_DELETE_CONTINUE_ALT = "draftDeleteContinueAltCue";
	private static String REMOVE_DRAFT_SCREEN_CUE = "removeDraftScreenCue";
    //Policy selection management
	private static final String ALL_DRAFT = "DRAFT";
	private static final String ALL_REGULAR = "REGULAR";
	private static final String REGULAR_DRAFT = "REGULAR_DRAFT";
	private static final String NO_POLICY_SELECTED = "NO_POLICY_SELECTED";
	//request attribute for message management
	private static final String POP_DELETE_POL_MSG = "bPopupDelete";
	private static final String TRUE ="true";
	//Java script to display message o load
	private static final String JS_DISPLAY_MSG = "javascript:displayMessage(document)";
	private static final String ON_LOAD_FLAG = "onLoadJS";
	//private resource bundle message for message management
	private static final String DELETE_POLICIES_MSG = "deletePoliciesMsg";
    private static final String PREVIEW_DELETE_MSG = "previewDeleteMsg";
	//attribute to flag that no policy was selected for deletion
	public static final String NO_POL_SELECTED_FLAG = "no_pol_selected_flag";

    //Urls for draft delete cancel URL
    private static final String DRAFT_CANCEL_BUTTON_URL = "javascript:abort(document.forms['body'],'provisioning_policy_list')";
    private static final String REMOVE_DRAFT_CONTINUE_BUTTON_URL = "javascript:submitAction(document.forms['body'],'provisioning_policy_delete')";
	
    //Url for PReview Delete Button
    public static final String PREVIEW_DELETE_BUTTON_URL = "javascript:submitFormInProvisioning(document.forms['body'],'provisioning_policy_mgr','preview_delete_policy')";
    private static final String MULTIPLE_POLICY_DELETE_PREVIEW_NOT_ALLOWED = "MULTIPLE_POLICY_DELETE_PREVIEW_NOT_ALLOWED";
    private static final String ASSOCIATED_DRAFT_WILL_BE_DELETED = "ASSOCIATED_DRAFT_WILL_BE_DELETED";
	
	/**
	 * Handle the post HTTP requests
	 * 
	 * @param req the servlet request
	 * @param res the servlet response
	 * 
	 * @throws ServletException for a servlet exception condition
	 * @throws IOException for an i/o exception
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
		throws ServletException,IOException 
	{	
		// The UTF-8 content type is set before any branch writes or forwards the response.
		setUTF8ContentType(res);
		
		// Test for a session
		HttpSession thisSession  = req.getSession(false);
		// Without an existing session the user is sent to logon with the timeout message; no new
		// session is created.
		if (thisSession == null) {
			// Haven't logged on -- forward to logon page with an error
			I18NMessage i18nMsg = new I18NMessage(getLocale(req), "tmsMessages");
			String err = i18nMsg.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", err);
			forwardPage(req,res, "logon");
			return;
		}
		
		// Access control for Delete
        boolean isAllowDelete = false;
        try {
            isAllowDelete = isDeletePolicyAllowed(req);
		} catch (AppProcessingException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
	        StandardExceptionParameters.logException(CLASS_NAME, "service", e);
		} catch (ApplicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
	        StandardExceptionParameters.logException(CLASS_NAME, "service", e);
		}
		// A failed access check leaves isAllowDelete false, so any exception is treated the same
		// as a refusal and the user goes back to the list.
		if (isAllowDelete==false) {
			req.setAttribute("list_pop-up_msg", "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			forwardPage(req, res, "provisioning_policy_list");
	        return;
	    } 

        
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		String uiContext = UIContext.getUIContext(req);
		String action = req.getParameter("operation");
		String submitToBean = (String)thisSession.getAttribute(DELETE_POLICY_ACTION);
		String bDelPreviewMsg = (String) req.getAttribute("one_delpreview");
		if (isValid(action) && action.equals("POLICY_DELETE_ACTION")) {

			// Setting this session flag is what lets the next submit from the schedule screen
			// reach the delete branch below.
			thisSession.setAttribute(DELETE_POLICY_ACTION,SUBMIT_TO_BEAN);
			String allPolStatus = checkSelectedPolicies(req);
			HashMap params = new HashMap();
			String content = null ;
			// checkSelectedPolicies always returns one of the four class constants, so the status
			// is compared by reference against them; any other value leaves content null and the
			// page goes out without a body screen.
			if (allPolStatus == ALL_DRAFT) { 
				content = createDeleteDraftPolicyScreen(req);	
			}						
			else if (allPolStatus == NO_POLICY_SELECTED) {
				//show policy list with an error message.
				req.setAttribute(NO_POL_SELECTED_FLAG,"true");
				forwardPage(req,res,"provisioning_policy_list");
				return;
			}
			else if (allPolStatus == ALL_REGULAR) {
				content = createSelectPolicyScreen(req,res,thisSession,userAuthInfo);
			}	
			else if (allPolStatus == REGULAR_DRAFT){
				// A mixed selection still shows the schedule screen, with a popup message on load.
				req.setAttribute(POP_DELETE_POL_MSG,TRUE);
				params.put(ON_LOAD_FLAG,JS_DISPLAY_MSG);
				content = createSelectPolicyScreen(req,res,thisSession,userAuthInfo);						
			}
			
			toHtml(content, params, req, res);
		} else if (bDelPreviewMsg != null) {
			HashMap params = new HashMap();
			params.put(ON_LOAD_FLAG,JS_DISPLAY_MSG);
			String content = null ;
			content = createSelectPolicyScreen(req,res,thisSession,userAuthInfo);						
			toHtml(content, params, req, res);	
		}
		
		// if we are submitting, process the last, selected date
		else if (isValid(submitToBean) && submitToBean.equals(SUBMIT_TO_BEAN)) {
            // The flag is cleared before the delete is sent, so a repeated submit of the same form
            // falls through to the list instead of scheduling the delete again.
            thisSession.setAttribute(DELETE_POLICY_ACTION,"");
 			//collect the effective date
			java.util.Date effectiveDate = getScheduledDate(req);
			String org_dn = NavigationHelper.getSelectedOrganization(req);
			String bu_dn = NavigationHelper.getSelectedBusinessUnit(req);
			String[] policyDNs = collectSelectedPolicies(req);			
			submitPolicyDelete(thisSession, org_dn, bu_dn, policyDNs, effectiveDate);	

			forwardToProvisioningPolicyList(req,res);
		}
				
		else if ("search".equals(uiContext)) {
            forwardToSearch(req,res);
        }  
        else {
            forwardToProvisioningPolicyList(req,res);         
        }
	}

	
	
    /**
     * Create the schedule screen
     *
     * @param req the servlet request
     * @param res the servlet response
     * @param session the session object
     * @param userAuthInfo the user's authorization info
     * @return the formatted html
     * 
     * @throws ServletException for a servlet exception condition
     * @throws IOException for an i/o exception
     */
    private String createSelectPolicyScreen(
    		HttpServletRequest req, HttpServletResponse res, 
            HttpSession session,UserAuthInfo userAuthInfo) 
        throws ServletException, IOException 
    {
    	HttpSession thisSession  = req.getSession(false);
		Locale locale = getLocale(req);
		I18NMessage lIM = new I18NMessage(locale, "Labels");
		I18NMessage msgIM = new I18NMessage(locale, "Messages");
      
    	// Pick up the targets from the request attribute
        String[] provisioningPolicyDNs = collectSelectedPolicies(req);


        // Construct the output document
        //
        StringBuffer sb = new StringBuffer("");
       
        // Page
        Tag page = new Tag("page");
        page.addAttribute("name", PROVISION_POLICY_DELETE_SCHEDULE);
       
        sb.append(page.open()); // page


        // Head
        Tag head = new Tag("head");
        sb.append(head.open()); // head


        // Path
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(lIM));
        sb.append(pathInfo.open()); // pathInfo
       
        String pathText = UIContext.getPathBase(req);
        Tag path = new Tag("path",pathText);
        sb.append(path.toString()); // path
       
        String provisionPolicyDeleteScheduleLabel = lIM.getMessage(PROVISION_POLICY_DELETE_SCHEDULE_KEY);
        Tag pathFinal = new Tag("finalPath", provisionPolicyDeleteScheduleLabel);
        sb.append(pathFinal.toString()); // finalPath

        sb.append(pathInfo.close()); // pathInfo
        sb.append(head.close()); // head


        // Body
        Tag body = new Tag("body");
        body.addAttribute(ON_LOAD,DISPLAY_MESSAGE);
        sb.append(body.open()); // body



        // Cue
        String cueMessage = msgIM.getMessage(CUE);
        Tag cue = new Tag("cue", cueMessage);
        sb.append(cue.toString()); // cue
        

        // Help icon
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "PROVISIONING_POLICIES_DELETE"));


        Tag form = new Tag("form");
        // target servlet form
        form.addAttribute("action", TO_CALL_SERVLET);
        form.addAttribute("submitButton", "false");
        sb.append(form.open()); // form


        String bDeleteMsg = (String)req.getAttribute(POP_DELETE_POL_MSG);
        String message = "";
        // The warning is added when the manager reports that the delete does not already include
        // the associated drafts.
        if (isAssociatedDraftsIncluded(req)==false) 
        	message = msgIM.getMessage(ASSOCIATED_DRAFT_WILL_BE_DELETED);
        if ((bDeleteMsg != null) && (bDeleteMsg.equals(TRUE))) 
			message = message + " "+msgIM.getMessage(DELETE_POLICIES_MSG);
		if (message.length()>0) {
			Tag msg = new Tag("message", message);
			sb.append(msg.toString());
		}
		
		//Added message label for preview Delete
		String bDelPreviewMsg = (String) req.getAttribute("one_delpreview");
		if (bDelPreviewMsg != null){
			Tag msg = new Tag("message", msgIM.getMessage(PREVIEW_DELETE_MSG));
			sb.append(msg.toString());
		}
      
        //Submit button
        String submitURL = JS_PREFIX + TO_CALL_SERVLET + "','','" + "" + JS_POSTFIX;
        Tag buttonSubmit = new Tag("button");
        sb.append(buttonSubmit.open());        
        Tag url3 = new Tag("url",submitURL);
        sb.append(url3.toString());
        Tag alt3 = new Tag("alt",lIM.getMessage(SUBMIT_ALT));
        sb.append(alt3.toString());
        Tag image3 = new Tag("image",SUBMIT_IMAGE);
        sb.append(image3.toString());
        sb.append(buttonSubmit.close());
        String previewURL;
        // Preview is offered only for exactly one policy; otherwise the button shows an alert with
        // the message text escaped for use inside a JavaScript string.
        if (provisioningPolicyDNs != null && provisioningPolicyDNs.length == 1) {
            previewURL = PREVIEW_DELETE_BUTTON_URL;
        }
        else {
            String messageText = msgIM.getMessage(MULTIPLE_POLICY_DELETE_PREVIEW_NOT_ALLOWED);
            StringBuffer previewMsg = new StringBuffer("javascript:alert('").append(TextUtility.escapeSpecialCharacters(UnicodeUtil.escapeUnicode(messageText))).append("')");
            previewURL = previewMsg.toString();
        }
        Button buttonPreview = new Button(previewURL,msgIM.getMessage("provisioningPolicyButtonPreviewAltCue"),"buttonpreview");
        sb.append(buttonPreview.toString());
		//Cancel button
        String uiContext = UIContext.getUIContext(req);
        StringBuffer buffer = new StringBuffer();
        // Cancel returns to search when the user came from search, otherwise to the policy list.
        buffer.append(JS_PREFIX)
        .append("search".equals(uiContext) ? "search" : "provisioning_policy_list")
        .append(JS_POSTFIX);
        String cancelURL = buffer.toString();
        Tag buttonCancel = new Tag("button");
        sb.append(buttonCancel.open());        
        Tag url4 = new Tag("url",cancelURL);
        sb.append(url4.toString());
        Tag alt4 = new Tag("alt",lIM.getMessage(CANCEL_ALT));
        sb.append(alt4.toString());
        Tag image4 = new Tag("image",CANCEL_IMAGE);
        sb.append(image4.toString());
        sb.append(buttonCancel.close());

		              
        // Requested for
        Tag requestedForData = new Tag("data", getUserID(req));
        Tag requestedForElement = new Tag("formElement", requestedForData);
        String requestedForLabel = lIM.getMessage(REQUESTED_FOR);
        requestedForElement.addAttribute("label", requestedForLabel);
        sb.append(requestedForElement.toString()); 


        //Schedule Date
        ClientDateInput dateInput = new ClientDateInput(locale,req);
        dateInput.setName("effectiveDate");
        dateInput.setIsScheduleRequired(true);
        Tag effectiveDate = new Tag("formElement", dateInput);
        String effectiveDateLabel = lIM.getMessage("effectiveDate");
        effectiveDate.addAttribute("label", effectiveDateLabel);
        effectiveDate.addAttribute("name", "effectiveDate");
        sb.append(effectiveDate.toString()); 
       
 
        Tag list = new Tag("list");
        list.addAttribute("dataCols", "4");
        list.addAttribute("actionCols", "1");
        sb.append(list.open()); 
       
        Tag listHeader1 = new Tag("listHeader");
       
        listHeader1.addAttribute("noAbort", "true") ;
        sb.append(listHeader1.open()); // listHeader1  
        // The abort target is set to the policy list whatever the UI context; only the cancel
        // button follows the search context.
        setAbortURL(req, "provisioning_policy_list");  
        String policyLabel = lIM.getMessage(POLICY_NAME_KEY);
        Tag colHeader1 = new Tag("colHeader", policyLabel);
        sb.append(colHeader1.toString());  // colHeader   
        sb.append(listHeader1.close()); // listHeader1           


        Tag listBody = new Tag("listBody");
        sb.append(listBody.open()); 
        Map dn_nameMap = (Map)session.getAttribute("policy_dn_name_map"); 

		if (provisioningPolicyDNs != null) {
			for (int i = 0; i < provisioningPolicyDNs.length; i++) {
                Tag row = new Tag("row");
                sb.append(row.open());
                // Every selected DN must have an entry in the session map, because the entry is
                // read without a check.
                Vector name_isDraft = (Vector) dn_nameMap.get(provisioningPolicyDNs[i]);   
                String policyName = (String)name_isDraft.elementAt(0); 
                Tag cell1 = new Tag("data",TextUtility.escapeSpecialCharacters(policyName));
                sb.append(cell1.toString());
                sb.append(row.close());
			}
		}    
        
		//policy_name_in_detail in session stores the name of the policy 
		//to be previewed  
		if (provisioningPolicyDNs != null && provisioningPolicyDNs.length == 1) {
			Vector name_isDraft = (Vector) dn_nameMap.get(provisioningPolicyDNs[0]);  
			String policyName = (String)name_isDraft.elementAt(0); 
			session.setAttribute("policy_name_in_detail", policyName);
		}
				
        sb.append(listBody.close());   
        sb.append(list.close());
        
       
        
        // Close the form
        sb.append(form.close()); // form


        sb.append(body.close()); // body
        sb.append(page.close()); // page


        return sb.toString();
    }
	
	/**
	 * Get all the selected policy DNs
	 * 
	 * @param req the servlet request
	 * 
	 * @return all the selected policy DNs 
	 * 
	 * @throws ServletException for a servlet exception condition
	 * @throws IOException for an i/o exception
	 */

	private String[] collectSelectedPolicies(HttpServletRequest req)
		throws ServletException, IOException 
	{
        // Get the selected policies
		Object[] objectDNs = MultiSelectUtility.getTotalSelection(req, "policyCB");
        HttpSession thisSession  = req.getSession(false);
        // A null selection gives null rather than an empty array, so callers check for null.
        if (objectDNs != null) {
        	String[] provisioningPolicyDNs = new String[objectDNs.length];
        	for (int i=0; i<objectDNs.length ;i++) {
        		provisioningPolicyDNs[i]=(String)objectDNs[i];	 
        	}
        	return provisioningPolicyDNs;	 
        }
        return null;
	}
	
	 /**
     * Check all the selected policy DNs 
     * 
     * @param req the servlet request
     * 
     * @return DRAFT if all the selected policies are drafts, REGULAR if all are
     *         regular policies, REGULAR_DRAFT if they are mixed, and
     *         NO_POLICY_SELECTED if nothing is selected
     * 
     * @throws ServletException for a servlet exception condition
     * @throws IOException for an i/o exception
     */

    private String checkSelectedPolicies(HttpServletRequest req)
        throws ServletException, IOException 
    {
    	boolean allDraft = false;
    	boolean allRegular = false;
        // Get the selected policies
        Object[] objectDNs = MultiSelectUtility.getTotalSelection(req, "policyCB");
        // A null or empty selection is reported before the session map is read, so the map is
        // never looked up for an empty selection.
        if (objectDNs == null || objectDNs.length == 0 ) return NO_POLICY_SELECTED;
        
        HttpSession thisSession  = req.getSession(false);
        Map dn_nameMap = (Map)thisSession.getAttribute("policy_dn_name_map"); 
        if (objectDNs != null) {
        	for (int i=0; i<objectDNs.length ;i++) {
        		// Each session map entry is a Vector of the display name at index 0 and the draft
        		// flag at index 1, keyed by policy DN.
        		Vector name_isdraft = (Vector) dn_nameMap.get((String)objectDNs[i]);        	
        		String isDraft = (String)name_isdraft.elementAt(1);     	 
        		// The first policy fixes the kind; any later policy of the other kind returns
        		// REGULAR_DRAFT at once. The flag is compared by reference to the TRUE constant
        		// and the "false" literal, so a flag that is a different String instance with the
        		// same text falls through to REGULAR_DRAFT.
        		if ((isDraft==TRUE) && (allRegular == false)) allDraft = true;
        		else if ((isDraft == "false") && (allDraft == false)) allRegular=true;
        		else return REGULAR_DRAFT;
        	}
        	
        	if (allDraft) return ALL_DRAFT;
        	else if (allRegular) return ALL_REGULAR;
        	else return REGULAR_DRAFT;
        	
        } else return REGULAR_DRAFT;
    }
    
    /**
     * API to check if we need to display the drafts associated with policies delete message
     */
    private boolean isAssociatedDraftsIncluded(HttpServletRequest req) {
    	HttpSession session = req.getSession(false);
    	Object[] objectDNs = MultiSelectUtility.getTotalSelection(req, "policyCB");
        Vector policyDNs = new Vector();
        for (int i=0; i<objectDNs.length ;i++) {
        	policyDNs.add((String)objectDNs[i]);	 
        }	  
        ProvisioningPolicyManager policyMgr = null;
        try {
        	ProvisioningPolicyManagerHome provisioningPolicyManagerHome = 
        		(ProvisioningPolicyManagerHome) EJBFactory.getHome("enroleejb.ProvisioningPolicyManagerHome", ProvisioningPolicyManagerHome.class);
        	policyMgr = provisioningPolicyManagerHome.create();
        	Subject subject = (Subject) session.getAttribute("subject");
        	AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
        	boolean doesDeleteAffectDrafts = policyMgr.isAssociatedDraftsIncluded(signedToken, policyDNs);
        	return doesDeleteAffectDrafts;    	
        	
        } catch (Exception e) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isAssociatedDraftsIncluded", e);
	        StandardExceptionParameters.logException(CLASS_NAME, "isAssociatedDraftsIncluded", e);
	        // Any failure to reach the manager counts as drafts being included, which suppresses
	        // the associated-draft warning on the schedule screen.
	        return true;
        
        } finally {
            try {
                if (policyMgr != null) {
                    policyMgr.remove();
                }
            } catch (Exception e) {
            	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isAssociatedDraftsIncluded", e);
      	        StandardExceptionParameters.logException(CLASS_NAME, "isAssociatedDraftsIncluded", e);
            }
        }
  
    }
		
	
	/**
	 * Call the provisioning policy manager to submit the policy delete request.
	 * @param session the session
	 * @param org_dn The DN of the organization that the policies are associated with
	 * @param bu_dn The DN of the business unit that the policies are associated with
     * @param policyDNs DNs of all the provisioning policies to be deleted
	 * @param effectiveDate the scheduled effective date
	 */
	private void submitPolicyDelete(HttpSession session, String org_dn, 
                                     String bu_dn, String[] policyDNs, 
                                     java.util.Date   effectiveDate)
		throws ServletException 
	{
		ProvisioningPolicyManager policyMgr = null;
		try {
			ProvisioningPolicyManagerHome provisioningPolicyManagerHome = 
                (ProvisioningPolicyManagerHome)EJBFactory.getHome("enroleejb.ProvisioningPolicyManagerHome", ProvisioningPolicyManagerHome.class); 
            policyMgr = provisioningPolicyManagerHome.create();
            
            Subject subject = (Subject) session.getAttribute("subject");
    		AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
    		
    		// The delete is scheduled for the effective date and carries the selected organization
    		// and business unit along with the policy DNs.
    		policyMgr.deletePolicy(signedToken, org_dn, bu_dn, policyDNs, effectiveDate,false);
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "submitPolicyDelete", "User " + signedToken.getUserId() + " scheduled provisioning policy delete.. for Policy ");
		} catch (ApplicationException ape) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitPolicyDelete", ape);
	        StandardExceptionParameters.logException(CLASS_NAME, "submitPolicyDelete", ape);
			// Each checked failure is logged and then rethrown as a ServletException with only its
			// message, so the original cause is not attached.
			throw new ServletException(ape.getMessage());
		} catch (AppProcessingException ape) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitPolicyDelete", ape);
	        StandardExceptionParameters.logException(CLASS_NAME, "submitPolicyDelete", ape);
			throw new ServletException(ape.getMessage());
		} catch (NamingException ne) {
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitPolicyDelete", ne);
	        StandardExceptionParameters.logException(CLASS_NAME, "submitPolicyDelete", ne);
			throw new ServletException(ne.getMessage());
		} catch (CreateException ce) {
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitPolicyDelete", ce);
	        StandardExceptionParameters.logException(CLASS_NAME, "submitPolicyDelete", ce);
			throw new ServletException(ce.getMessage());
		} catch (RemoteException re) {
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitPolicyDelete", re);
	        StandardExceptionParameters.logException(CLASS_NAME, "submitPolicyDelete", re);
			throw new ServletException(re.getMessage());
		} finally {
            try {
                if (policyMgr != null) {
                    policyMgr.remove();
                }
            } catch (Exception e) {
            	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitPolicyDelete", e);
      	        StandardExceptionParameters.logException(CLASS_NAME, "submitPolicyDelete", e);
            }
        }
	}
	
	/**
	 * Check if the current user is allowed to delete the provisioning policy. 
	 * 
	 * @param req the servlet request
	 * 
	 * @return TRUE if operation is allowed  
     * 
     * @throws ApplicationException 
     * @throws AppProcessingException 
     * @throws IOException 
     * @throws ServletException 
     * @throws NavigationException 
	 */
	
	private boolean isDeletePolicyAllowed (HttpServletRequest req)
		throws ApplicationException, AppProcessingException, ServletException, IOException, NavigationException 
	{
		boolean isAccessAllowed = false;
		String parentDN = null;
		HttpSession session  = req.getSession(false);
		getUserAuthInfo(req);
		String orgDN = NavigationHelper.getSelectedOrganization(req);
        String buDN = NavigationHelper.getSelectedBusinessUnit(req);
		// With no organization or business unit chosen in navigation, both are taken from the
		// container and organization of the first selected policy. That choice is written back to
		// navigation, so later requests use it too.
		if (orgDN == null && buDN==null){
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) session.getAttribute("subject");
			String[] selectedPolicies = collectSelectedPolicies(req);
			if (selectedPolicies != null && selectedPolicies.length >0) {
				ProvisioningPolicyMO findAPolicyPO = 
					new ProvisioningPolicyMO(platform, subject, new DistinguishedName(selectedPolicies[0])); 
				OrganizationalContainerMO findAContainerPO = findAPolicyPO.getContainer();
				String  findAContainerDN = findAContainerPO.getDistinguishedName().getAsString();
				OrganizationalContainerMO findAnOrganizationPO = findAPolicyPO.getOrganization();
				String findAnOrgDN = findAnOrganizationPO.getDistinguishedName().getAsString();
				NavigationHelper.setSelectedBusinessUnit(req, findAContainerDN);
				NavigationHelper.setSelectedOrganization(req, findAnOrgDN);
			}
		}
		orgDN = NavigationHelper.getSelectedOrganization(req);
        buDN = NavigationHelper.getSelectedBusinessUnit(req);
		// The business unit is used as the parent for the access check when it is set and
		// non-empty; otherwise the organization is used.
		if (buDN!=null && !buDN.equals("")) parentDN = buDN; 
		else parentDN = orgDN;
		
		ProvisioningPolicyManager policyMgr = null;
		try {
		  
            ProvisioningPolicyManagerHome policyHome = 
		  		(ProvisioningPolicyManagerHome) EJBFactory.getHome("enroleejb.ProvisioningPolicyManagerHome", ProvisioningPolicyManagerHome.class);
            policyMgr = policyHome.create();

            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);  
    		// Access is asked for the "remove" operation on the parent container, not on each
    		// policy, so one answer covers every selected policy.
    		isAccessAllowed = policyMgr.isOperationAllowed(signedToken, parentDN, "remove");
		} catch (Exception e) {
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isDeletePolicyAllowed", e);
	        StandardExceptionParameters.logException(CLASS_NAME, "isDeletePolicyAllowed", e);
		} finally {
            try {
                if (policyMgr != null) {
                    policyMgr.remove();
                }
            }catch (Exception e) {
            	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isDeletePolicyAllowed", e);
      	        StandardExceptionParameters.logException(CLASS_NAME, "isDeletePolicyAllowed", e);
            }
        }
        return isAccessAllowed;
	}
	
	/**
	 * Get the scheduled effective date for the delete
	 * 
	 * @param req the servlet request
	 * 
	 * @return the date the delete is scheduled
	 * 
	 * @throws ServletException for a servlet exception condition
	 * @throws IOException for an i/o exception
	 */
	private java.util.Date getScheduledDate(HttpServletRequest req)
		throws ServletException, IOException 
	{
		// Pick up the effective date
		DateCollector dc = new DateCollector(req, "effectiveDate");
		java.util.Date effectiveDate = dc.getServerDate(req);
		// When no date was entered the delete is scheduled for the current time.
		return (effectiveDate != null)
			? effectiveDate
			: new java.util.Date();
	} // getScheduledDate
	
	/**
	 * Forward the request to the providioning policy list servlet.
	 * 
	 * @param req the servlet request
	 * @param res the servlet response
	 * 
	 * @throws ServletException for a servlet exception condition
	 * @throws IOException for an i/o exception
	 */
	private void forwardToProvisioningPolicyList(HttpServletRequest req,HttpServletResponse res)
		throws ServletException, IOException 
	{
		//Forward control to the policy list page.
		try {
		    // A forward failure is logged and swallowed, so the caller continues with a response
		    // that may be incomplete.
		    getServletContext().getRequestDispatcher("/provisioning_policy_list").forward(req,res);
		} catch (Exception e) {
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "forwardToProvisioningPolicyList", e);
	        StandardExceptionParameters.logException(CLASS_NAME, "forwardToProvisioningPolicyList", e);
		}
	}
	
	/**
	 * Forward the request to the serach servlet.
	 * 
	 * @param req the servlet request
	 * @param res the servlet response
	 * 
	 * @throws ServletException for a servlet exception condition
	 * @throws IOException for an i/o exception
	 */
	private void forwardToSearch(HttpServletRequest req,HttpServletResponse res)
		throws ServletException, IOException 
	{
		//Forward control to the Search page.
		try {
		    getServletContext().getRequestDispatcher("/search").forward(req,res);
		} catch (Exception e) {
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "forwardToSearch", e);
	        StandardExceptionParameters.logException(CLASS_NAME, "forwardToSearch", e);
		}
	}
	/**
	 * Include another jsp/servlet
	 * 
	 * @param req the servlet request
	 * @param res the servlet response
	 * @param page the name of the page to include
	 * 
	 * @throws ServletException for a web application exception
	 */
    public void includePage(HttpServletRequest req,HttpServletResponse res, String page)
    	throws ServletException 
   {
        // Include the requested page
        try {
        	getServletContext().getRequestDispatcher("/" + page).include(req,res);
        } catch(Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "includePage", e);
	        StandardExceptionParameters.logException(CLASS_NAME, "includePage", e);
        	// Unlike the private forwards, include and forward failures here are raised to the
        	// caller as a ServletException without a message.
        	throw new ServletException();
        }

    }
    
	/**
	 * Forward control to another jsp/servlet
	 * 
	 * @param req the servlet request
	 * @param res the servlet response
	 * @param page the name of the page to forward the request to
	 * 
	 * @throws ServletException for a web application exception
	 */
    public void forwardPage(HttpServletRequest req,HttpServletResponse res, String page)
    	throws ServletException 
   {
        // Forward the request to the requested page
        try {
        	getServletContext().getRequestDispatcher("/" + page).forward(req,res);
        } catch(Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "forwardPage", e);
	        StandardExceptionParameters.logException(CLASS_NAME, "forwardPage", e);
        	throw new ServletException();
        }

    }

    
    /**
     * Checks if a string is valid or not
     *
     * @param checkString the string to check
     *
     * @return the boolean result
     */
    private boolean isValid(String checkString)
    {
        // Null and the empty string are both treated as not set.
        if (checkString == null || checkString.equals("")) {
            return false;
        }
        else {
            return true;
        }
    }
    
	/**
	 * Create the deleteDraft Dialog Screen. This Dialog is displayed when a 
	 * user tries to remove only draft policies. This dialog gives a final 
	 * confirmation to the user before any further action is taken.
	 * 
	 * @param req the servlet request
	 * 
	 * @return the text for the draft delete screen
	 * @exception ServletException
	 * @exception IOException
	 */
	protected String createDeleteDraftPolicyScreen(HttpServletRequest req)
		throws ServletException,IOException
	{
		Locale locale = getLocale(req);
		I18NMessage lIM = new I18NMessage(locale, "Labels");
                I18NMessage msgIM = new I18NMessage(locale, "Messages");
		
        String finalPath = req.getParameter("finalPath");
        String path = req.getParameter("path");
        // The path comes from request parameters and has percent-20 sequences turned back into
        // spaces before it is shown.
        String pathText = unescapePercent20(Path.getPath(lIM, path,finalPath));
        StringBuffer sb = new StringBuffer(""); 
		
        String cueText;
        
        // Page
        Tag page = new Tag("page");
        sb.append(page.open());
       
       
        // Head
        Tag head = new Tag("head");
        sb.append(head.open());
       
       
        // Path
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir" , I18NMessage.getLanguageDirection(lIM));
        sb.append(pathInfo.open());
       
       
        Tag thePath = new Tag("path", pathText);
        sb.append(thePath.toString()); 
       
        String finalPathText = lIM.getMessage(DRAFT_DELETE_KEY);
        Tag pathFinal = new Tag("finalPath", finalPathText);
        sb.append(pathFinal.toString()); // finalPath

        sb.append(pathInfo.close());
       
        sb.append(head.close()); 
       
       
        // Body
        Tag body = new Tag("body");
        sb.append(body.open()); // body
       
       
        // Cue
        cueText = msgIM.getMessage(REMOVE_DRAFT_SCREEN_CUE);
        Tag cue = new Tag("cue", cueText);
        sb.append(cue.toString());
       
       
        // Help Icon
        String helpTopic = "PROVISIONING_POLICIES_DRAFT_REMOVE";
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));
               
        
        // Start the form
        Tag Form = new Tag("form");
        Form.addAttribute("submitButton", "false");
        Form.addAttribute("no_reset", "true");
        sb.append(Form.open());        
        
        //Line for Draft Text
        Tag draftText = new Tag("formRow", msgIM.getMessage(REMOVE_DRAFT_POLICY_TEXT));
        draftText.addAttribute("style", "bold");
        sb.append(draftText.toString());

        //Empty line
        Tag emptyLine = new Tag("formRow", " ");
        sb.append(emptyLine.toString());
        
        //Continue Button
        Button continueButton = new Button(REMOVE_DRAFT_CONTINUE_BUTTON_URL,
    			msgIM.getMessage(BUTTON_DRAFT_DELETE_CONTINUE_ALT),BUTTON_CONTINUE_IMG);
        sb.append(continueButton.toString());
        
        //Cancel Button
        Button cancelButton = new Button(DRAFT_CANCEL_BUTTON_URL,lIM.getMessage(CANCEL_ALT),CANCEL_IMAGE);
        sb.append(cancelButton.toString());
						 	
        // List
        Tag list = new Tag("list");
        list.addAttribute("dataCols", "4");
        list.addAttribute("actionCols", "1");
        sb.append(list.open());
       
       
        // List header
        Tag listHeader1 = new Tag("listHeader");
        listHeader1.addAttribute("noAbort", "true");
        sb.append(listHeader1.open());
        setAbortURL(req, "provisioning_policy_list");    
        
        String policyLabel = lIM.getMessage(POLICY_NAME_KEY);
        Tag colHeader1 = new Tag("colHeader", policyLabel);
        sb.append(colHeader1.toString());       // colHeader
              
        sb.append(listHeader1.close());         // listHeader1
       
        
        // List body
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());

        String[] provisioningPolicyDNs = collectSelectedPolicies(req);
        HttpSession thisSession  = req.getSession(false);
        Map dn_nameMap = (Map)thisSession.getAttribute("policy_dn_name_map"); 
		if (provisioningPolicyDNs != null) {
			for (int i = 0; i < provisioningPolicyDNs.length; i++) {
                Tag row = new Tag("row");
                sb.append(row.open());
                Vector name_isDraft = (Vector) dn_nameMap.get(provisioningPolicyDNs[i]);   
                String policyName = (String)name_isDraft.elementAt(0); 
                // Policy names are escaped before they go into the page markup, as on the schedule
                // screen.
                Tag cell1 = new Tag("data",TextUtility.escapeSpecialCharacters(policyName));
                sb.append(cell1.toString());
                sb.append(row.close());              	  					
			}
		}    
        sb.append(listBody.close());
       
       
        sb.append(list.close());


        // Close the form
        sb.append(Form.close()); 


        sb.append(body.close()); 
        sb.append(page.close()); 


        return sb.toString();
       
	}
	
}
