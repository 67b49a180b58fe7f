package com.ibm.itim.webclient.policy.provisioning;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.RefreshButton;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProvisioningPolicyListServlet extends ListRenderingServlet {
    
    private static final String CLASS_NAME = ProvisioningPolicyListServlet.class.getName();
    ;

    private static final PDLogger traceLogger = JLogUtil.getTraceLogger( CLASS_NAME );;

    public static final String PROV_POLICY_MGR_LDAP = "enroleejb.ProvisioningPolicyManagerHome";
    
    public static final String URL = "provisioning_policy_list";
    
    public static final String PROV_POLICY_MGR_HOME = "enroleejb.ProvisioningPolicyManagerHome";
    
    private static final String PROVISIONING_POLICY_KEY = "provisioningPol";
    
    public static final String EFFECTIVE_DATE = "effectiveDate";

    /**
     * Search ui context and label key.
     */
    protected  static final String PATH_SEARCH_KEY = "search";

    /**
     * Key used to retrieve title for this servlet
     */
    public  static final String PROVISIONING_LIST_KEY = "provisioningListServletKey";
    
    /**
     * Page cue.
     */
    private static final String CUE ="provisioningListCue";
    
    /**
     * Alt text key of the add button.
     */
    private static final String ADD_ALT ="provisioningPolicyAddAlt";
    
    /**
     * Alt text key of the delete button.
     */
    private static final String DELETE_ALT ="provisioningPolicyDeleteAlt";
    
    /**
     * Provisioning policy Policy Name table column header key value.
     */
    private static final String POLICY_NAME_KEY = "policyName";
    
    /**
     * Provisioning policy caption table column header key value.
     */
    private static final String POLICY_CAPTION_KEY = "policyCaption";
 
    /**
     * Header for the "Description" column in the list.
     */
    private static final String DESCRIPTION = "description";
    
    /**
     * Add button name.
     */
    private static final String BUTTON_ADD_IMG = "buttonadd";
    
    /**
     * Name of the hidden form field containing the dn selected in the list.
     */
    public static final String POLICY_DN_HF = "policy_dn";
    
    
    /**
     * Name of this servlet used in the page tag.
     */
    private static final String SERVLET_NAME ="ProvisioningPolicyListServlet";
    
    
    /**
     * Session attribute for the currently selected organization dn.
     */
    public static final String ORG_DN ="org_dn";
    
    /**
     * Session attribute for the currently selected business unit.
     */
    public static final String BU_DN ="target_dn";    
    
    /**
     * The number of columns before the action column.
     */
    private static final String DATA_COLS = "3";
    
    /**
     * The number of columns in action column.
     */
    private static final String ACTION_COLS = "2";

    
    /**
     * Action for adding a policy.
     */
    public static final String POLICY_ADD_ACTION = "POLICY_ADD_ACTION";
    
    /**
     * Delete the selected policies.
     */
    public static final String POLICY_DELETE_ACTION = "POLICY_DELETE_ACTION";
    
    private static final String PROVISIONING_CHECK = "provisioningCheck";
    
    /**
     * Request attribute holding the key of a message to pop up.
     */
    public static final String LIST_POP_UP_MSG_KEY = "list_pop-up_msg";
    
    /**
     * Session attribute holding the map of policy dn to name and draft flag.
     */
    public static final String POLICY_DN_NAME_MAP = "policy_dn_name_map";

    /**
	 * add policy org dn 
	 */
	public static final String ADD_POLICY_ORGDN = "orgDNforSearch";
	
	/**
	 * add policy bu dn
	 */
	public static final String ADD_POLICY_BUDN = "buDNForSearch";
	

	/**
	 * policy List is Empty
	 */
	private static final String POLICY_LIST_EMPTY = "Policy List is Empty";
	
	/**
     * policyCB
     */
	public static final String POLICY_CB= "policyCB";
    
    /**
     * Label key of the final path for modifying a policy.
     */
    private static final  String PATH_FINAL_MODIFY ="provisioningPolicyModifyPath";
    
    /**
     * Javascript prefix for Provisioning policy modifying
     */
    private static final String JS_GET_POLICY ="javascript:getPolicy(document.forms['body']," +
            "'";

    /**
     * Provisioning Policy draft status label
     */
    private static final String POLICY_DRAFT_STATUS_LABEL = "policyDraftStatus";
    
    /**
     * Javascript function for displaying a message
     */
    private static final String JS_DISPLAY_MSG = "javascript:displayMessage(document)";
    
    /**
     * Javascript onload has  message for delete for checkbox not selected
     */
    
    private static final String ON_LOAD_FLAG = "onLoadJS";

    
    /**
     * Key used to retrieve no checkbox selected error message
     */
    private static final String NO_ENTRIES_SELECTED_MSG ="noCheckboxChecked";
    
    /**
     * Provisioning Policy Status label
     */
    private static final String POLICY_STATUS = "policyStatus";
    
    /**
     * Provisioning Policy Disabled Status label
     */

    private static final String POLICY_DISABLED = "policyDisabled";
    
    /**
     * Provisioning Policy Enabled Status label
     */
    private static final String POLICY_ENABLED = "policyEnabled";
    
    /**
     * Provisioning Policy Priority
     */
    private static final String POLICY_PRIORITY = "provisioningPolicyPriority";
    
    /**
     * Delete URL
     */
    public static final String DELETE_BUTTON_URL = "javascript:submitFormInProvisioning(document.forms['body'],'provisioning_policy_delete','"+POLICY_DELETE_ACTION+"')";
	
    public static final String CREATE_DRAFT_PRE_DETAIL_SCREEN = "create_draft_pre_detail_screen";
    
    /**
     * The attributes to be returned by the search.
     */
    private static final String[] RETURN_ATTRS = new String[] {"erpolicyitemname",
                                                               "erlabel",
                                                               "erenabled",
                                                               "erdraft",
    	                                                       "erpriority"};

    /**
     * Handles HTTP requests from the browser client.
     * This method directs all the steps for a policy list display.
     * 
     * @param req      ServletRequest which contains the user input.
     * @param res      Servlet output.
     * @throws ServletException  when forward page failed
     * @throws IOException       when read input stream failed 
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {
        // force use of UTF-8
        setUTF8ContentType(res);
        // getSession(false) does not create a session, so a missing one means the user is sent to
        // the logon page with a timeout message.
        HttpSession session = req.getSession(false);
        
        if( session == null )
        {
            // if there is no session, kick user to logon screen
            Locale locale = getLocale( req );
            I18NMessage i18NMessage = new I18NMessage( locale, "tmsMessages" );
        
            String message = i18NMessage.getMessage( "main.jsp.sessionTimeout" );
        
            req.setAttribute( "message", message );
        
            forwardPage( req, res, "logon" );
            return;
            
        }
        
        Locale locale = getLocale( req );
        I18NMessage labels = new I18NMessage( locale, "Labels" );
        I18NMessage messages = new I18NMessage( locale, "Messages" );
        UserAuthInfo userAuthInfo = getUserAuthInfo(req);

		String orgDN = NavigationHelper.getSelectedOrganization(req);
		String buDN = NavigationHelper.getSelectedBusinessUnit(req);

		// The selected org and business unit dns are remembered in the session for the add flow;
		// empty values leave earlier ones in place.
		if (orgDN != null) {
			if (orgDN.trim().length() != 0) {
				session.setAttribute(ADD_POLICY_ORGDN, orgDN);
			}

		}

		if (buDN != null) {
			if (!buDN.equals("")) {
				session.setAttribute(ADD_POLICY_BUDN, buDN);
			}
		}
        String orgName;
        String path;
        

        // remove the newly created provisioning policy if there is one
        // and remove other attributes that were used during creation
        session.removeAttribute( "new_prov_policy" );
        session.removeAttribute("prov_pol_attr_rights_map");
		session.setAttribute("add_provisioning_policy", new Boolean(
				false));
        
        String finalPath;
        try
        {
            orgName =  NavigationHelper.getSelectedOrganizationName( req );
            path = orgName;
            finalPath = TextUtility.escapeSpecialCharacters(labels.getMessage(PROVISIONING_POLICY_KEY));
            
            // add select rows in current page to Map
            MultiSelectUtility.addCurrentPageSelection(req,POLICY_CB);

            String content = createPolicyListScreen( req, res, session, userAuthInfo,
                                                     labels, messages, orgName, orgDN, buDN, finalPath );
            
            // store the url for the screen so can return to it
            session.setAttribute( "sortDestination", URL );
            
            // setup html parameters
            Map params = new HashMap();
            params.put( "path", path );
            params.put( "finalPath", finalPath );
            
            String no_pol_selected_flag = (String)req.getAttribute("no_pol_selected_flag");
            // Set when delete was pressed with nothing checked; adds an onload script that shows
            // the no-selection message written into the page body.
            if(no_pol_selected_flag != null)
            {
            	params.put(ON_LOAD_FLAG, JS_DISPLAY_MSG);
            }
            
            toHtml( content, params, req, res );
        
        }
        catch (AppProcessingException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "service",  e );
            
            // Log the ERR for MTS Tracking
            StandardExceptionParameters.logException(CLASS_NAME, "service",  e);
        }

    }

    /**
     * Creates the xml document for the provisioning policy list screen.
     *
     * @param policyPath  final path used when the request has none
     * @return            the xml of the screen
     */
    private String createPolicyListScreen(
            HttpServletRequest req, HttpServletResponse res, HttpSession session,
            UserAuthInfo userAuthInfo, I18NMessage labels, I18NMessage messages,
            String orgName, String orgDN, String buDN, String policyPath)
            throws ServletException, AppProcessingException, IOException
    {

        
        StringBuffer xml = new StringBuffer( "" );
        String path;
        String finalPath;
        
        Tag page = new Tag( "page" );
        page.addAttribute( "name", SERVLET_NAME );
        xml.append( page.open() );
        
        Tag head = new Tag( "head" );
        xml.append( head.open() );
        

        String uiContext = UIContext.getUIContext(req);
        // Path text depends on context: the search label in search context, org and business unit
        // when a unit is selected, else base path and org name.
        if (uiContext != null && uiContext.equals(PATH_SEARCH_KEY)) 
		{
			// For access search.
			path = labels.getMessage( PATH_SEARCH_KEY );
		} else if (buDN != null && !buDN.equals("")) 
		{
			String buName = NavigationHelper.getSelectedBusinessUnitName(req);
			path = Path.getPath(labels, UIContext.getPathBase(req), orgName, buName);
		} else 
		{
			path = Path.getPath(labels, UIContext.getPathBase(req), orgName);
		}
        
        // A finalPath request parameter overrides the default; it is escaped here, while the
        // default arrives already escaped from service.
        finalPath = req.getParameter( "finalPath" );

         if (finalPath == null||finalPath.equals("")) {
			 finalPath = policyPath;
		 } else {
			 finalPath = TextUtility.escapeSpecialCharacters(finalPath);
		 }
        // set up path and final path
        Tag pathInfo = new Tag( "pathInfo" );
        pathInfo.addAttribute( "dir", I18NMessage.getLanguageDirection( labels ) );
        xml.append( pathInfo.open() );

        Tag tag = new Tag( "path", path );
        xml.append( tag.toString() );
        tag = new Tag( "finalPath", finalPath );
        xml.append( tag.toString() );
        xml.append( pathInfo.close() );
        xml.append( head.close() );


        // close the head
        // open the body
        Tag body = new Tag( "body" );
        xml.append( body.open() );

        String cueMessage = messages.getMessage( CUE );
        tag = new Tag( "cue", cueMessage );
        xml.append( tag.toString() );

        
        String helpTopic= "PROVISIONING_POLICIES_LIST";
        // A null uiContext is treated as list mode, as at the path selection above.
        if (PATH_SEARCH_KEY.equals(uiContext)) 
        	helpTopic="SEARCH_RESULTS_PROVISIONPOLICY";
        xml.append (HelpUtil.constructHelpIcon(getServletConfig().getServletContext(),
                                               req,
                                               helpTopic));
        
 		Collection policyList = getPolicyList(req, userAuthInfo, orgDN, buDN);
 		
 		//create list for provisioning policies list view
        Tag list = new Tag( "list" );
        list.addAttribute( "dataCols", DATA_COLS );
        list.addAttribute("actionCols", ACTION_COLS);
        xml.append( list.open() );
        
                
        Tag listHeader = new Tag( "listHeader" );

        // Set the uiContext for the list header for create and search
		// provision policies.
        if (!PATH_SEARCH_KEY.equals(uiContext)) 
        {
            listHeader.addAttribute("noAbort","true");
            xml.append( listHeader.open() );
            String provisionAltText = labels.getMessage( ADD_ALT );
            Button policyButton = new Button( "provisioning_policy_add",
                    				       provisionAltText,                               
                    				       BUTTON_ADD_IMG,
                    					   "post",
                    					   POLICY_ADD_ACTION);
            xml.append(policyButton.toString());
        }
		else
		{
			setAbortURL(req, "search?category=ProvisioningPolicy");
			xml.append( listHeader.open() );
        }
        // Delete is offered only when the current page has at least one policy.
        if(policyList != null && !policyList.isEmpty())
        {
		    String deleteAltText = labels.getMessage( DELETE_ALT );
		    Button deleteButton = new Button( DELETE_BUTTON_URL,deleteAltText, "buttondelete");
		    xml.append(deleteButton.toString());
        }
		RefreshButton refresh;
        refresh = new RefreshButton( getLocale( req ), UIContext.getUIContext( req ),
		                    URL, orgDN ,orgDN,path, finalPath,"" );
		xml.append( refresh.toString() );

        // get column headers from the provisioning policy screen
        tag = new Tag( "colHeader" );
        xml.append( tag.toString() );
        tag = new Tag( "colHeader", labels.getMessage( POLICY_NAME_KEY ) );

        tag.addAttribute( "name", "erpolicyitemname" );
        xml.append( tag.toString() );

        tag = new Tag( "colHeader", labels.getMessage( POLICY_CAPTION_KEY ) );
        tag.addAttribute( "name", "erlabel");
        xml.append( tag.toString() );
        
        tag = new Tag( "colHeader", labels.getMessage( "status" ) );
        tag.addAttribute( "name", "erenabled");
        xml.append( tag.toString() );
        
        tag = new Tag( "colHeader", labels.getMessage( POLICY_PRIORITY ) );
        tag.addAttribute( "name", "erpriority");
        xml.append( tag.toString() );

        xml.append( listHeader.close() );

        Tag listBody = new Tag( "listBody" );
        xml.append( listBody.open() );
        
        Tag input;
        Tag td;
        Tag row;
        Tag action;
        
        // should be save to do this tag over for multiple use
        // without closing it first.
        
    	int currentPage = SearchUtility.getRequestedPageNo(req);
		// A page number below 1 means a fresh list or search rather than paging or sorting, so the
		// cross-page dn map and stored checkbox selections are discarded and the page is treated
		// as page 1.
		if (currentPage < 1) {

			// new search/list operation performed, not pagination or sort
			// remove old map of {policy dn, policy name} pairs
			session.removeAttribute(POLICY_DN_NAME_MAP);
			MultiSelectUtility.removeFromSession(req, POLICY_CB);
			currentPage =1;
		}

		// add page no to hidden field for multi select task
		input = new Tag("input");
		input.addAttribute("type", "hidden");
		input.addAttribute("name", "multiSelectPageNo");
		input.addAttribute("value", Integer.toString(currentPage));
		xml.append( input.toString() );
		
        // The popup message key is localised from tmsMessages and carried in a hidden "message"
        // input for the page script.
        String operationMsg = (String)req.getAttribute( LIST_POP_UP_MSG_KEY );
        if (operationMsg != null && !operationMsg.equals(""))
        {
            //need to localize msg  		
        	Locale locale = getLocale( req );
            I18NMessage errorMessages = new I18NMessage( locale, "tmsMessages" );
        	input = new Tag( "input" );
            input.addAttribute( "type", "hidden" );
            input.addAttribute( "name", "message" );
            input.addAttribute( "value", errorMessages.getMessage( operationMsg ) );
            xml.append( input.close() );
        }
        // hidden field to hold the DN of the provisioning policy selected in the list
        input = new Tag( "input" );
        input.addAttribute( "type", "hidden" );
        input.addAttribute( "name", POLICY_DN_HF );
        input.addAttribute( "value", "" );
        xml.append( input.close() );

        String no_pol_selected_flag = (String)req.getAttribute("no_pol_selected_flag");
        if(no_pol_selected_flag != null)
        {
        	Tag msg = new Tag("message", messages.getMessage( NO_ENTRIES_SELECTED_MSG ));
            xml.append( msg.toString() );
        }
        
    	// page no,policy dn,name map.

    	Map dn_name_map = (Map) session.getAttribute(POLICY_DN_NAME_MAP);
    	// getPolicyList never returns null, so this branch always runs and the exception below is
    	// not reached in practice.
    	if (policyList != null) {
    		Iterator ite = policyList.iterator();

    		// The map is kept across requests so the delete step can resolve a checked dn to its
    		// name and draft flag even when it was checked on another page.
    		if (dn_name_map == null) {
    			dn_name_map = new HashMap();
    		}
    		// get current page selected cbs
    		String[] currentPageSelectionArray = MultiSelectUtility
    				.getCurrentPageSelection(req, POLICY_CB,
    						currentPage);
    		Collection currentPageSelection = new Vector();
    		if (currentPageSelectionArray != null) {
    			for (int i = 0; i < currentPageSelectionArray.length; i++) {
    				currentPageSelection.add(currentPageSelectionArray[i]);
    			}
    		}

    		while (ite.hasNext()) {

    			ProvisioningPolicy policy = (ProvisioningPolicy) ite.next();
    			String policyDN = policy.getDistinguishedName().getAsString();
    			// add policy name and draft flag to dn_name_map;
    			// this map maintains information of policy across pages.
    			String policyName = policy.getName();
    			String isDraft = "false";
    			String operation = "";

    			if (policy.isDraft())
    			{
    				isDraft = "true";
    				operation = CREATE_DRAFT_PRE_DETAIL_SCREEN;
    			}
    			
    			// Each map value is a two-element Vector: index 0 is the policy name, index 1 is
    			// "true" or "false" for the draft flag.
    			Vector name_isDraft = new Vector( 2 );
    			name_isDraft.add( policyName );
    			name_isDraft.add( isDraft );
    			dn_name_map.put(policyDN, name_isDraft );

    			row = new Tag("row");
    			xml.append(row.open());

    			// check boxes
    			input = new Tag("input");
    			input.addAttribute("type", "checkbox");
    			input.addAttribute("name", POLICY_CB);
    			input.addAttribute("value", policyDN);

    			// Re-checks boxes the user ticked earlier on this page, as recorded in the session
    			// by MultiSelectUtility.
    			if (currentPageSelection.contains(policyDN)) {
    				input.addAttribute("checked", "true");
    			}

    			action = new Tag("action", input);
    			xml.append(action.toString());

    			String escapePolName = TextUtility
    					.escapeSpecialCharacters(policyName);

    			td = new Tag("data");

    			Tag anchor = new Tag("a", escapePolName);
    			labels.getMessage(PATH_FINAL_MODIFY);
    			// Builds
    			// javascript:getPolicy(form,'provisioning_policy_mgr','<dn>','<name>','<path>','<finalPath>','<operation>');
    			// the string arguments go through escapeUnicodeInJS so they can sit inside the
    			// quoted JS literals. Operation is empty unless the policy is a draft.
    			StringBuffer jsGetPolicy = new StringBuffer(JS_GET_POLICY);

    			jsGetPolicy.append("provisioning_policy_mgr");
    			jsGetPolicy.append("','");
    			jsGetPolicy.append(policyDN);
    			jsGetPolicy.append("','");
    			jsGetPolicy.append(escapeUnicodeInJS(escapePolName));
    			jsGetPolicy.append("','");
    			jsGetPolicy.append(escapeUnicodeInJS(path));
    			jsGetPolicy.append("','");
    			jsGetPolicy.append(escapeUnicodeInJS(finalPath));
    			jsGetPolicy.append("','");
    			jsGetPolicy.append(operation);
    			jsGetPolicy.append("');");

    			anchor.addAttribute("href", jsGetPolicy.toString());
    			td.setValue(anchor);
    			xml.append(td.toString());

    			// Policy Caption Information.
    			String policyCaption = policy.getCaption();
    			Tag cell = new Tag("data", TextUtility
    					.escapeSpecialCharacters(policyCaption));
    			xml.append(cell.toString());

    			//policy status
    			String policyStatusData;
    			// A draft shows the draft label whatever its enabled flag; otherwise the label
    			// defaults to disabled and switches to enabled only when isEnabled is true.
    			if(isDraft.equals("true"))
    			{
    				policyStatusData = labels.getMessage( POLICY_DRAFT_STATUS_LABEL );
    			}
    			else
    			{
    				policyStatusData = labels.getMessage( POLICY_DISABLED );					
    				
    				boolean policyStatus = ((Boolean)policy.isEnabled()).booleanValue();
    				if(policyStatus)
    				{
    					policyStatusData = labels.getMessage( POLICY_ENABLED );
    				}
    			}

    			cell = new Tag("data", policyStatusData);
    			xml.append(cell.toString());
    			
    			int policyPriorityValue = policy.getPriority();
    			
    			String policyPriority =  "" + policyPriorityValue; 
    			cell = new Tag("data", policyPriority);
    			xml.append(cell.toString());
    			xml.append(row.close());
    		}

    		session.setAttribute(POLICY_DN_NAME_MAP, dn_name_map);
    		xml.append( listBody.close() );
    		// Page links are written only when the current page has rows.
    		if (!policyList.isEmpty()) {
    			// display page links
    			int pageCount = SearchUtility.getPageCount(req);
    			String pgLinkXML = SearchUtility.getPageLinks(req, pageCount,
    					URL);
    			xml.append(pgLinkXML); // page links for search
    		}
    		xml.append( list.close() );
    		xml.append( body.close() );
    		xml.append( page.close() );

    		return xml.toString();
    	}
        
        // should never get here
        throw new AppProcessingException( POLICY_LIST_EMPTY );
        
    }

    /**
     * Retrieves provisioning policy list using search MO.  it sets up page number,
     * total matched values for page links facility
     * @param req               request
     * @param userAuthInfo     user authorization information.
     * @param orgDN             dn of organization
     * @param buDN              dn of business unit
     * @return                  the policies of the requested page
     * @throws AppProcessingException  when the search failed
     * @throws ServletException        for session invalid
     * @throws IOException             when search MO read dn from result failed
     */
    private Collection getPolicyList(HttpServletRequest req, UserAuthInfo userAuthInfo, 
            String orgDN, String buDN
            )
            throws AppProcessingException, ServletException, IOException
    {
         HttpSession session = req.getSession(false);
        Collection provisioningPolicyCol = new Vector();
        
        String context = null;

        SearchMO searchMO = null;
         
        SearchResultsMO resultsMO =  SearchUtility.getSearchMO(req);
        
        try
        {
            // the searchMO instance stores most recent search
            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject)session.getAttribute( "subject" );
            int pageNo = SearchUtility.getRequestedPageNo(req);
            // Same test as in createPolicyListScreen: below 1 starts a new search, otherwise the
            // results already bound to the session are paged. A page number of 1 or more assumes a
            // results object exists in the session from an earlier search.
            if (pageNo < 1) {

    			// new search/list operation performed, not pagination or sort
            	//remove cb's selected
    			MultiSelectUtility.removeFromSession(req, POLICY_CB);
    			context = UIContext.getUIContext(req);
    			// If the uiContext is search, then only get the mainListSearchMO
    			if (context != null && context.equals(PATH_SEARCH_KEY))
    			{
    				searchMO =(SearchMO)session.getAttribute( "mainListSearchMO" );
    				session.setAttribute("searchMO",searchMO);
    				
    				// An existing results container is reused; if executing into it fails
    				// remotely, the error is logged and a fresh execution replaces it, so a stale
    				// container does not end the request.
    				if (resultsMO != null) 
                    {
                            try 
                            {
                                    searchMO.execute(resultsMO);
                            }
                            catch (RemoteException re)
                            {
                                 traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getPolicyList",  re );
                                 StandardExceptionParameters.logException(CLASS_NAME, "getPolicyList",  re);
                                 resultsMO = searchMO.execute();
                                 // fall through and try a new search
                            }
                    }
                    else
                    {
                            resultsMO = searchMO.execute();
                    }
                    SearchUtility.bindToSession(req,resultsMO);
                    if (resultsMO != null) {
                             provisioningPolicyCol = resultsMO
                                            .getPage(1);

                    }
    			}
    			else
    			{
                                 // List mode builds its own search from request attributes:
                                 // provisioning policies sorted by name, limited to one level
                                 // below the selected container.
                                 searchMO =new SearchMO( platform, subject );
                        
                                 req.setAttribute( "category", "ProvisioningPolicy" );
                                 req.setAttribute( "attribute", "erpolicyitemname" );
                                 req.setAttribute( "orgSubTreeSearch", "false" );
                                 req.setAttribute( "scope", "true" );
                                 req.setAttribute( "firstSortBy", "erpolicyitemname" );
                   
                                SearchRequestFactory sReqFac = new SearchRequestFactory();
                                SearchRequest sReq = sReqFac.create( req );
                                searchMO.mapToSearchMO( sReq );
                                 // set the attributes to be returned by the search
                                 searchMO.setAttributes(RETURN_ATTRS);
                                 searchMO.setScope(SearchMO.ONELEVEL_SCOPE);
                                 session.setAttribute( "searchRequest", sReq );
                                 session.setAttribute( "searchMO", searchMO );
                   
                   
                                 // empty result container to search mo execution
                                 if ( resultsMO != null )
                                 {
                                     try
                                     {
                                        searchMO.execute( resultsMO );
                                     }
                                     catch( RemoteException re )
                                     {
                                          traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getPolicyList",  re );
                                          StandardExceptionParameters.logException(CLASS_NAME, "getPolicyList",  re);
                                          resultsMO = searchMO.execute();
                                       // fall through and try a new search
                                     }
                                 }
                                 else
                                 {
                                     resultsMO = searchMO.execute();
                                 }
                                    // A non-null status key (for example a size limit notice) is
                                    // passed to the page as the "message" request attribute.
                                    String statusKey = resultsMO.getSearchResultsStatus().getStatusKey();
                                    if ( statusKey != null )
                                    {
                                       req.setAttribute( "message", statusKey );
                                    }

                                 SearchUtility.bindToSession(req,resultsMO);
                                 if (resultsMO != null) {
                                          provisioningPolicyCol = resultsMO
                                            .getPage(1);

                                 }
    			}
            }
            else
            {
                provisioningPolicyCol = resultsMO.getPage( pageNo );
            }
            
            // A null page is normalised to an empty collection, so callers always get a collection
            // back.
            if (provisioningPolicyCol == null) {
                       provisioningPolicyCol = new Vector();
            }
           
        }
        catch (ApplicationException ce)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getPolicyList",  ce );
            StandardExceptionParameters.logException(CLASS_NAME, "getPolicyList",  ce);
            // Both application and remote failures are rethrown as AppProcessingException, which
            // service logs without writing a page.
            throw new AppProcessingException(ce.getMessageId());
        }
        catch ( RemoteException re )
        {
             traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getPolicyList",  re );
             StandardExceptionParameters.logException(CLASS_NAME, "getPolicyList",  re);
             throw new AppProcessingException(re.getMessage());
             
        }
        
        return provisioningPolicyCol;
        
    }
    
    /**
     * Forward the request to the specified page within the entire web application.
     * The page name is prefixed with "/" to resolve it from the root context.
     * 
     * @param req       ServletRequest which contains the HttpSession.
     * @param res       Servlet output.
     * @param page      The page to initiate the re-direction.
     * @throws ServletException  when forward page failed
     */
    public void forwardPage(HttpServletRequest req, HttpServletResponse res, String page)
            throws ServletException
    {
        try
        {
            // The leading "/" resolves the page from the web application root; any failure is
            // logged and rethrown as a ServletException without a cause.
            getServletContext().getRequestDispatcher( "/" + page ).forward( req, res );
        }
        catch (Exception e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "forwardPage",  e );
            StandardExceptionParameters.logException(CLASS_NAME, "forwardPage",  e);
            throw new ServletException();
        }
        return;
    }

    
}
