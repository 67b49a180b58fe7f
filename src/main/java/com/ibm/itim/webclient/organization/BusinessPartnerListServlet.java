/*
 * Renders the business partner organizations under the selected organization or business unit as
 * an XML list page, or as a search-results page in search context, and passes it to toHtml.
 * service first works out the container, the path text, the toolbar button URLs and the business
 * partner profile name. It then calls getBUInfoCollection for the requested page of results and
 * constructBUListXML to build the page. Search objects and results are kept in the session between
 * page requests, along with the checked DNs and a map of DNs to names. When a
 * ProcessingErrorException reaches service, a blank message page is shown and the container's tree
 * node is removed.
 */
package com.ibm.itim.webclient.organization;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.OrganizationManager;
import com.ibm.itim.apps.ejb.organization.OrganizationManagerHome;
import com.ibm.itim.apps.ejb.organization.ProcessingErrorException;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.domain.BusinessPartnerOrg;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.ScreenSequence;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BusinessPartnerListServlet extends ListRenderingServlet {
   
    /**
     * Set in init. It receives the fatal and error log entries of every method here.
     */
    private SystemLog systemLog;
    
    private static final String PAGE       = "page";
    private static final String PAGE_NAME  = "BPList";	
	
    private static final String BPUNITLIST_CUE_KEY = "businessPartnerUnitListCue";
    private static final String BPUNIT_SEARCH_LIST_CUE_KEY = "businessPartnerUnitSearchListCue";	
    private static final String BP_LIST_KEY = "businessPartnerList";
    private static final String BP_SUBTITLE_KEY = "businessPartnerList";
    private static final String NO_LIST_CUE        = "noBusinessPartnerListCue";
    private static final String BP_PROFILE_KEY     = "enrole.businessPartnerProfile";
    private static final String DETAILED_INFO      = "detailedInfo";
    private static final String LIST = "list";
		
    // constants for list rendering
    private static final String DATA_COL = "3";
    /**
     * Parallel to BP_LIST_IMAGE and to the bp_button_url array built in service: index 0 is add, 1
     * delete, 2 suspend and 3 restore. The header loops in constructBUListXML only ever read
     * indices 0 and 1.
     */
    private static final String [] BP_LIST_ALT  = {"businessPartnerUnitAddAlt","businessPartnerUnitDeleteAlt",
    											   "businessPartnerUnitSuspendAlt","businessPartnerUnitRestoreAlt"};
    private static final String [] BP_LIST_IMAGE  = {"buttonadd","buttondelete","buttonsuspend","buttonrestore"};
    private static final String LIST_TYPE       = "checkbox";
    /**
     * The checkbox name used for every list row. It is also the key under which MultiSelectUtility
     * stores, reads and clears the selections of each page, so all of these must use the same
     * value.
     */
    private static final String CHECK_BOX_NAME  = "checkedBU";
    private static final String ENROLE_ROOTDN_KEY = "enrole.ldapserver.root";
    private static final String ENROLE_PROPERTIES = "enrole";
    
    private static final String ADD_BU_ORGDN             = "add_bu_orgdn";
    private static final String ADD_BU_BUDN              = "add_bu_budn";
    private static final String ADD_BU_CONTAINER_TYPE    = "add_bu_container_type";
    private static final String ADD_BU_CONTAINER_DN      = "add_bu_container_dn";
    private static final String ADD_BU_UNIT_NAME         = "add_bu_unit_name";

    private static final String BP_LIST_QUITURL_KEY = "bp_list_quitURL";
    /**
     * Session key for the map from each listed DN to its escaped name. The map grows across page
     * requests because it is read back before new rows are added.
     */
    private static final String BPO_DN_NAME_HASHMAP = "bpo_dn_name_hashmap";
    /**
     * The opening of the detail-link call. constructBUListXML appends quoted, comma-separated
     * arguments and a closing ")" to it.
     */
    private static final String JS_FUNCTION_START = "javascript:getDetail('";
    /**
     * The opening of the add-button call, which takes the body form as its first argument. The
     * remaining arguments come from the addURL array in service.
     */
    private static final String JS_ADD_UNIT_FUNCTION = "javascript:addUnit(document.forms['body'],'";
    private static final String JS_SUBMIT_UNIT_FUNCTION = "javascript:submitUnit(document.forms['body'],'";
   
    private static final String PATH_FINAL_ADD_KEY = "businessPartnerUnitPathAdd";
    private static final String PATH_FINAL_DELETE_KEY = "businessPartnerUnitPathDelete";
    private static final String PATH_FINAL_SUSPEND_KEY = "businessPartnerUnitPathSuspend";
    private static final String PATH_FINAL_RESTORE_KEY = "businessPartnerUnitPathRestore";
    private static final String SESSION_TIMED_OUT = "SESSION_TIMED_OUT";
        
    /**
     * Do required initialization.
     */
    public void init(ServletConfig config) throws ServletException {
		// super.init must run first so the servlet config is stored before any request is served.
		super.init(config);
		systemLog = SystemLog.getInstance();
    }

    /**
     * building a display list.
     * This method works on the search page too.
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
	    	throws ServletException, IOException {
	
		// The UTF-8 content type is set before anything is written to the response.
		this.setUTF8ContentType(res);
	
		// false means no session is created here. A null session means the login is gone, and it
		// is reported as a ServletException carrying SESSION_TIMED_OUT.
		HttpSession session = req.getSession(false);
		// check whether the login session expired
		if (session == null ) {
		   throw new ServletException(SESSION_TIMED_OUT);
		}
		
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");
		
		UserAuthInfo userAuthInfo = this.getUserAuthInfo(req);
		String action = req.getParameter("action");
			
		String org_dn = NavigationHelper.getSelectedOrganization(req);
		String target_dn = NavigationHelper.getSelectedBusinessUnit(req);
		
	
		String container_type = NavigationHelper.getContainerType(req);
		String unitName = NavigationHelper.getSelectedOrganizationName(req);
		// A selected business unit overrides the organization. Its name becomes unitName for the
		// path, and its DN becomes container_dn below. If no unit is selected, both come from the
		// organization.
		if( target_dn !=null ) {
			unitName = NavigationHelper.getSelectedBusinessUnitName(req);
		}
		
		String container_dn = null;
		if( target_dn != null ) {
		   container_dn = target_dn;
		} else {
			container_dn = org_dn;
		}
		
		// set up the screen sequence
		 ScreenSequence sequence = new ScreenSequence(req, "formviewer");

			// context is search or default
			String context = UIContext.getUIContext(req);
		
		String tenant_dn = userAuthInfo.getTenantDN();
		
		// These parameters are passed to toHtml together with the list XML. The error page
		// rendered in the catch block does not receive them.
		Map params = new HashMap();

		params.put("container_type",container_type);
		params.put("container_dn",container_dn);
		params.put("target_type","BusinessPartnerOrganization");
		params.put("org_dn",org_dn);
		
		// Abort goes back to the search page of the same category in search context, and to
		// bp_list otherwise.
		if (context.equals("search"))
			setAbortURL(req, new StringBuffer("search?category=").append(SearchUtility.getSearchCategory(req)).toString());
		else
		    setAbortURL(req, "bp_list");

		String pathText = null;
		// In search context the path is the base alone. Otherwise Path.getPath joins the base with
		// the unit name.
		if (context.equals("search")){
			pathText = UIContext.getPathBase(req);
		}
		else{
			pathText = Path.getPath(labels, UIContext.getPathBase(req), unitName);
		}
			
		// Escaped once so the same value can be placed inside the JavaScript string arguments of
		// all four button URLs.
		String unicodePathText = this.escapeUnicodeInJS(pathText);
   
		String pathFinalAdd = messages.getMessage(PATH_FINAL_ADD_KEY);
		String pathFinalDelete = messages.getMessage(PATH_FINAL_DELETE_KEY);
		String pathFinalSuspend = messages.getMessage(PATH_FINAL_SUSPEND_KEY);
		String pathFinalRestore = messages.getMessage(PATH_FINAL_RESTORE_KEY);
		
		// Stays "" if the lookup fails. The error is then shown to the user, but the page is still
		// rendered with an empty profile in the add URL and in the hidden object_profile input.
		String bpObjProfile = "";
		
		// get the first instance of BP profile.
		try{
			bpObjProfile = getProfileName(session, "BusinessPartnerOrganization");
		} catch(AppProcessingException apex) {
				systemLog.logFatal(this, "[BusinessPartnerListServlet]- service()--> call OrgMgrServlet.getProfileName() method & Exception is: ", apex);
				// display error message
				displayErrorMessage(req, apex.getMessage());
		}	   		
		
		String [] bp_button_url  = new String[4];

		// Array order is the argument order handed to getButtonURL. Add opens formviewer with the
		// profile, while delete, suspend and restore submit to bu_mgr with an action name and the
		// escaped path.
		String [] addURL = {JS_ADD_UNIT_FUNCTION, 
							"formviewer", 
							bpObjProfile,
							"bu_mgr",
							unicodePathText,
							escapeUnicodeInJS(pathFinalAdd)};
						    
		String [] deleteURL = {JS_SUBMIT_UNIT_FUNCTION,
							   "bu_mgr",
							   "bu_to_delete",
							   unicodePathText,
							   escapeUnicodeInJS(pathFinalDelete)};
							   
		String [] suspendURL = {JS_SUBMIT_UNIT_FUNCTION,
								"bu_mgr",
								"bu_to_suspend",
							    unicodePathText,
							    escapeUnicodeInJS(pathFinalSuspend)};
			
		String [] restoreURL = {JS_SUBMIT_UNIT_FUNCTION,
								"bu_mgr",
								"bu_to_restore",
								unicodePathText,
								escapeUnicodeInJS(pathFinalRestore)};
			
		// The slots follow BP_LIST_ALT and BP_LIST_IMAGE, so each URL lines up with its alt text
		// and image.
		bp_button_url[0]  = OrgComponentListBaseServlet.getButtonURL (addURL);
		bp_button_url[1]  = OrgComponentListBaseServlet.getButtonURL (deleteURL);
		bp_button_url[2]  = OrgComponentListBaseServlet.getButtonURL (suspendURL);
		bp_button_url[3]  = OrgComponentListBaseServlet.getButtonURL (restoreURL);

		try {
			
			// retrieve the business partner organizations to list
			Collection collection = getBUInfoCollection(req, userAuthInfo, bpObjProfile, org_dn, target_dn);
			
			// We always commit the ids saved during a multi select
 		 	MultiSelectUtility.addCurrentPageSelection(req,CHECK_BOX_NAME); 			
			
	    	session.setAttribute("sortDestination","bp_list");
		
			// Builds the XML with the same path text used for the buttons, so the header path and
			// the detail links agree.
			String buListXML = constructBUListXML(req, session, collection, bp_button_url, context, pathText, labels,bpObjProfile);
			toHtml(buListXML, params, req, res);
		
		} catch(ProcessingErrorException e) {
			
				//msg for no parent 
				String msg = messages.getMessage(OrgMgrServlet.ENTITY_MISSING_KEY);
				// cue text
				String cueText = messages.getMessage(OrgMgrServlet.ENTITY_MISSING_CUE_KEY);
				String pathFinalText = labels.getMessage(BP_LIST_KEY);
				// The final path reuses the list label. true makes the entity-missing message
				// appear inside the form.
				String msgPageXML = BlankPageMsg.getBlankMsgPage(req, msg, cueText, pathText, pathFinalText, true);
				
				// Removes the node for the same DN that was chosen as container_dn: the business
				// unit if one is selected, otherwise the organization.
				if ( target_dn != null) {
				    OrgTreeUtils.romoveTreeNodeByDN(req, session, target_dn);
				} else {
					OrgTreeUtils.romoveTreeNodeByDN(req, session, org_dn);
				}	
				
				toHtml(msgPageXML, req, res);
				systemLog.logError(this,
						new StringBuffer().append("[BusinessPartnerListServlet]- service()--> getBUInfoCollection() & Error is: ").append(e.getMessage()).toString(),  e);
		}
				
    }
    
    /**
     * Get Collection of the business partner organizations to list
     *
     */
    private Collection getBUInfoCollection(HttpServletRequest req, UserAuthInfo userAuthInfo,
    									   String objProfile, 
    									   String org_dn, String bu_dn) throws ServletException, ProcessingErrorException {
    				
    	// get the user session info.
	    HttpSession session = req.getSession(false);
	    			    		
		// query the data store
		Collection collection = new Vector();
		// The results object already held for this user. It may be null, in which case a new
		// search below creates one.
		SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
										
		try{
		    
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) session.getAttribute("subject");
			// A page number below 1 means a first access or a refresh: stored selections are
			// dropped and the search is run again. A page number of 1 or more reads that page from
			// the stored results without searching.
			int pageNo = SearchUtility.getRequestedPageNo(req);
						
			if (pageNo < 1) {

				// We are accessing org list the first time while
				// refreshing or we are asked for a new page.
				// So, remove all selections
				MultiSelectUtility.removeFromSession(req, CHECK_BOX_NAME);
				  
				String context = UIContext.getUIContext(req);

				// In search context the user's saved search is re-run instead of building the
				// default listing query.
				if (context != null && context.equals("search")) {
			
					collection = SearchUtility.reRunSearch(req);				
			
				} else {
	              
				  // The default listing is passed to SearchRequestFactory.create as request
				  // attributes. These give the business partner category and profile, the name
				  // attribute as both search and first sort key, orgSubTreeSearch "false" and
				  // scope "true".
				  req.setAttribute("category", "BusinessPartnerOrganization");
				  req.setAttribute("profileName", objProfile);
				  req.setAttribute("attribute", BusinessPartnerOrg.BPORG_ATTR_NAME);
				  req.setAttribute("orgSubTreeSearch", "false");
				  req.setAttribute("scope", "true");
				  req.setAttribute("firstSortBy", BusinessPartnerOrg.BPORG_ATTR_NAME);
				  
				  SearchRequestFactory sReqFac = new SearchRequestFactory();
				  SearchRequest sReq = sReqFac.create(req);
				  
				  SearchMO searchMO = new SearchMO(platform, subject);
					searchMO.mapToSearchMO(sReq);
					// The request and the search MO are stored in the session under searchRequest
					// and searchMO.
					session.setAttribute("searchRequest", sReq);
					session.setAttribute("searchMO", searchMO);
					
					// An existing results object is refilled in place. Otherwise execute returns a
					// new one.
					if (resultsMO != null) {	
						searchMO.execute(resultsMO);
					} else {
						resultsMO = searchMO.execute ();
					}
					
					// A non-null status key is handed to the page as the request attribute
					// "message".
					String statusKey = resultsMO.getSearchResultsStatus().getStatusKey();
					if (statusKey != null) {		
					  req.setAttribute("message", statusKey);
					}			
	                // Binds the results to the session, where later requests with a page number of
	                // 1 or more read them through SearchUtility.getSearchMO.
	                SearchUtility.bindToSession(req, resultsMO);  
					if ( resultsMO != null) {
						// A new search always starts at page 1.
						collection = resultsMO.getPage(1);					
					}
				}

			} else {

				//prepare to display next page
				//ResultMO.getPage(pageNo) will provide the requested page
				collection = resultsMO.getPage(pageNo);
			}
			
			// if no data found
			if ( collection == null ) { 
				   // Null is turned into an empty Vector, so constructBUListXML can call isEmpty
				   // and iterator without checks.
				   collection = new Vector();
			} 
    		 
		} catch(RemoteException re) {
		
				// Remote and application errors are logged and not rethrown. The method returns
				// whatever collection held, which is the empty Vector if the failure came before
				// any assignment.
				systemLog.logError(this,
						new StringBuffer().append("[BusinessPartnerListServlet]-getBUInfoCollection() -- Error msg: ").append(re.getMessage()).toString(), re);
		} catch (ApplicationException ee) {
					
				systemLog.logError(this,
						new StringBuffer().append("[BusinessPartnerListServlet]-getBUInfoCollection() -- Error msg: ").append(ee.getMessage()).toString(), ee);
		}
		
		return collection;
    }   

    private String constructBUListXML(HttpServletRequest req, 
    								  HttpSession session, 
    								  Collection collection,
    								  String [] bp_button_url, 
									  String context, 
									  String pathText, 
    								  I18NMessage labels,
									  String bpObjProfile) {    


		// Builds the whole list page in nesting order: the head with path and list label, then the
		// body with cue, help icon, list header buttons, three column headers, one row per
		// organization and page links.
		StringBuffer sb = new StringBuffer("");
	
		Locale locale = getLocale(req);
		I18NMessage messages = new I18NMessage(locale, "Messages");
		// construct the xml for page element
		// <page>
		Tag page = new Tag("page");
		sb.append(page.open());
		// <head>
		Tag head = new Tag("head");
		sb.append(head.open());
		// <pathInfo>
		Tag pathInfo = new Tag ("pathInfo");
		// Here the direction comes from the labels bundle, whereas BlankPageMsg takes it from the
		// request locale.
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());
		// <path>
		Tag path = new Tag ("path",pathText);
		sb.append(path.toString());
		// <finalPath>
		String bpListLabel = labels.getMessage(BP_LIST_KEY);

		Tag pathFinal = new Tag ("finalPath",bpListLabel);
		sb.append(pathFinal.toString());
		
		// </pathInfo>
		sb.append(pathInfo.close());
		// </head>
		sb.append(head.close());
		// <body>
		Tag body = new Tag("body");
		sb.append(body.open());
		
		// <cue>

		String helpTopic = "ORG_BUPARTNERS_LIST";
		Tag cue = null;
		
		// An empty collection always gets the no-list cue and keeps the ORG_BUPARTNERS_LIST help
		// topic, even in search context. Only a non-empty search result switches to the search cue
		// and SEARCH_RESULTS_BPUNIT.
		if( collection.isEmpty() ) {
			cue = new Tag ("cue", messages.getMessage(NO_LIST_CUE));
		} else {
			if (context.equals("search")) {
				cue = new Tag ("cue", messages.getMessage(BPUNIT_SEARCH_LIST_CUE_KEY));
				helpTopic = "SEARCH_RESULTS_BPUNIT";
			} else {
				cue = new Tag ("cue", messages.getMessage(BPUNITLIST_CUE_KEY));
			}
		}
		
		sb.append(cue.toString());
		
		ServletContext servletCtx = this.getServletConfig().getServletContext();

		// generate help icons at first column
		sb.append(HelpUtil.constructHelpIcon(servletCtx, req, helpTopic));

		// <list>
		Tag list = new Tag("list");
		// dataCols 3 matches the three colHeader elements written below. actionCols 1 matches the
		// single checkbox action cell in each row.
		list.addAttribute("dataCols", "3"); // help, name and status columns
		list.addAttribute("actionCols", "1"); // action column is 1;
		sb.append(list.open());
		
		// <listHeader>
		Tag listHeader = new Tag("listHeader");
		// Outside search, the loop renders add (index 0) and then delete (index 1). With no rows
		// it breaks after add, so only the Add button appears.
		if (!context.equals("search")){
			listHeader.addAttribute("noAbort", "true");
		    sb.append(listHeader.open());
		    // <button>
			for(int i=0;i<2;i++){
	 			Tag button = new Tag ("button");
 				sb.append(button.open());
  			// <url>
 				Tag url = new Tag("url", bp_button_url[i]);
 				sb.append(url.toString());
	  		// <img>
 				Tag alt = new Tag ("alt", messages.getMessage(BP_LIST_ALT[i]));
 				sb.append(alt.toString());
 				Tag image = new Tag ("image", BP_LIST_IMAGE [i]);
 				sb.append(image.toString());
 				sb.append(button.close());
				if( collection.isEmpty() ) {
				  break;
				}
			}
		}else{
			sb.append(listHeader.open());
			// In search context index 0 is skipped, so only the delete button (index 1) is ever
			// rendered. The break after it has no effect, because the loop ends there anyway.
			for(int i=0;i<2;i++){
				if (i != 0){
		 		   Tag button = new Tag ("button");
	 			   sb.append(button.open());
	 			// <url>
	 			   Tag url = new Tag("url", bp_button_url[i]);
	 			   sb.append(url.toString());
		 		// <img>
	 			   Tag alt = new Tag ("alt", messages.getMessage(BP_LIST_ALT[i]));
	 			   sb.append(alt.toString());
	 			   Tag image = new Tag ("image", BP_LIST_IMAGE [i]);
	 			   sb.append(image.toString());
	 			   sb.append(button.close());
					if( collection.isEmpty() ) {
					    break;
					}
				}
			}
		}
		
		// <colHeader>
		
		// first column reserved for help 
		Tag colHeader1 = new Tag("colHeader");
		// An empty header for the help column, so the name and status headers land in the second
		// and third columns.
		sb.append(colHeader1.toString());
		
		String nameLabel = labels.getMessage("name");
		Tag colHeader2 = new Tag("colHeader",nameLabel);
		colHeader2.addAttribute("name", BusinessPartnerOrg.BPORG_ATTR_NAME);
		sb.append(colHeader2.toString());
		
		String statusLabel = labels.getMessage("status");
		Tag colHeader3 = new Tag("colHeader",statusLabel);
		colHeader3.addAttribute("name", "erbporgstatus");
		sb.append(colHeader3.toString());

		// </listHeader>
		sb.append(listHeader.close());
				
		// <listBody>
		Tag listBody = new Tag("listBody");
		sb.append(listBody.open());
		
		// Read again from the request and applied with the same rule as getBUInfoCollection. A
		// value below 1 clears the selections and is shown as page 1.
		int currentPage = SearchUtility.getRequestedPageNo(req);
		// Double check for requested pageNo
		if (currentPage < 1) {
				 MultiSelectUtility.removeFromSession(req, CHECK_BOX_NAME);
				 currentPage = 1;
		}
		// <input type="hidden" name="multiSelectPageNo">	
		Tag pageNo = new Tag ("input");
		pageNo.addAttribute ("type", "hidden");
		pageNo.addAttribute ("name", "multiSelectPageNo");
		// Records the page the rows belong to, for example "1" on a first listing or "3" when page
		// 3 is requested.
		pageNo.addAttribute ("value", Integer.toString(currentPage));
		sb.append(pageNo.toString());
		
		// Profile is set as hidden input field in the list form to be used in Add Unit Button. 
		// <input type="hidden">
		Tag inputHidden = new Tag ("input");
		inputHidden.addAttribute ("type", "hidden");
		inputHidden.addAttribute ("name", "object_profile");
		inputHidden.addAttribute ("value", bpObjProfile);
		sb.append(inputHidden.close());
		
		// value for no checkbox checked error message
		Tag checkBoxMsg = new Tag ("input");
		checkBoxMsg.addAttribute ("type", "hidden");
		checkBoxMsg.addAttribute ("name","checkboxMessage");
		// The localized message for the no-checkbox-checked case is placed in a hidden input.
		checkBoxMsg.addAttribute ("value",messages.getMessage("noCheckboxChecked"));
		sb.append(checkBoxMsg.close());		
		
		if( !collection.isEmpty() ) {
			
			// iterate the Collection containing selected members for display
			Iterator it = collection.iterator();
								
			// recollect the id (dn) and name of the business partner organizations shown on the list.
			// The hashmap is kept in the session.
			
			// Session page scope - Stores name that is shown on the form when the more link is clicked for BUs.
						
			Map bpoHashMap = null;
			
			// The map from earlier pages is reused so its entries are kept. A new one is created
			// when the session has none.
			bpoHashMap = (HashMap)session.getAttribute(BPO_DN_NAME_HASHMAP);
			
			if (bpoHashMap == null ){
			   bpoHashMap = new HashMap();
			}  
			
			// The DNs stored as selected for this page are copied into a Vector, so each row can
			// test membership with contains.
			String [] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req, CHECK_BOX_NAME, currentPage); 

			Collection currentPageSelection = new Vector();
			if (currentPageSelectionArray != null){
	  		   for (int i = 0; i < currentPageSelectionArray.length; i++){
					currentPageSelection.add(currentPageSelectionArray[i]);
	  		   }
			}
			
			while ( it.hasNext()) {
				BusinessPartnerOrg bUnit = (BusinessPartnerOrg) it.next();
				
				String buName = bUnit.getName();
								
				// escape special characters for use in the context of javascript
				buName = TextUtility.escapeSpecialCharacters(buName);
								
				String buDN   = bUnit.getDistinguishedName().getAsString();
				String buStatus  = getStatusString(labels, bUnit.getStatus());
				
				// collect BPO dn/name pair for use by form title on detail form
				bpoHashMap.put(buDN, buName);

				//<row>
				Tag row = new Tag ("row");
				sb.append(row.open());
				//<action>
				Tag action = new Tag ("action");
				sb.append(action.open());
				Tag input = new Tag ("input");
				input.addAttribute ("type", "checkbox");
				input.addAttribute ("name", CHECK_BOX_NAME);
				input.addAttribute ("value", buDN);
				// A row is re-checked when its DN was among the stored selections for this page
				// number.
				if (currentPageSelection.contains(buDN))
					input.addAttribute("checked", "true");
					
				sb.append(input.open(true));
				sb.append(action.close());
				//<data>
				Tag data1 = new Tag ("data");
				sb.append(data1.open());
				//<a>
				Tag a = new Tag("a");
				// construct the detail link URL
				StringBuffer hrefBuf = new StringBuffer();
				// Produces a call such as
				// javascript:getDetail('form_dispatcher','<dn>','BusinessPartnerOrganization','modify','bu_mgr','<path>','<label>'),
				// with the DN, path and label escaped for JavaScript.
				hrefBuf.append(JS_FUNCTION_START);
				hrefBuf.append("form_dispatcher").append("','");
				hrefBuf.append(this.escapeUnicodeInJS(buDN)).append("','");
				hrefBuf.append("BusinessPartnerOrganization").append("','");
				hrefBuf.append("modify").append("','");
				hrefBuf.append("bu_mgr").append("','");
				hrefBuf.append(this.escapeUnicodeInJS(pathText)).append("','");
				hrefBuf.append(this.escapeUnicodeInJS(labels.getMessage(DETAILED_INFO)));
				hrefBuf.append("')");

				a.addAttribute("href",hrefBuf.toString());
				sb.append(new StringBuffer().append(a.open()).append(buName).append(a.close()).toString());
			
				sb.append(data1.close());
			
				Tag data2 = new Tag ("data",buStatus);
				sb.append(data2.toString());

				sb.append(row.close());
			}
			
			// Written back so that a map created on this request is saved. It also keeps the
			// entries added for this page.
			session.setAttribute(BPO_DN_NAME_HASHMAP, bpoHashMap);

		}
		
		// </listBody>
    	sb.append(listBody.close());
    	
		// <pageLinks>
		if (!collection.isEmpty()) {
			// Page links are only written when there are rows. They point back to bp_list and use
			// the page count stored for this search.
			String pgLinkXML = SearchUtility.getPageLinks(req, SearchUtility.getPageCount(req), "bp_list");
				sb.append(pgLinkXML);
		}
		
		// </list
		sb.append(list.close());
		
		// </body>
		sb.append(body.close()); 
		// </page>
		sb.append(page.close());	
		return sb.toString(); 
	}
	
	/**
	 * Returns the container profile name for category cat from the OrganizationManager bean, using
	 * the authentication object taken from the session's subject. Any failure, from the extraction
	 * to the bean call, becomes an AppProcessingException that carries only a fixed message key.
	 */
	private String getProfileName(HttpSession session, String cat) throws AppProcessingException {
		 
		 Collection    collection = null;
		 String profileName  = null;
		 
		 try {
			    Subject subject = (Subject) session.getAttribute("subject");
			    AuthenticationObject   signedToken  =
        			AuthenticationObjectExtractor.getAuthenticationObject(subject);
			                
			    OrganizationManagerHome orgManagerHome =
        			(OrganizationManagerHome) EJBFactory.getHome("enroleejb.OrganizationManagerHome", OrganizationManagerHome.class);
			    OrganizationManager orgManager = orgManagerHome.create();
			
									
				profileName = orgManager.getContainerProfile(signedToken, cat);
				
		} catch( Exception re ) {
			  
			throw new AppProcessingException("com.ibm.itim.apps.ejb.ldapschema.NOT_FOUND");
		}
	 
	  return profileName;	
	}



	
   /**
    * Forwards the request to "/" + page, for example "/bp_list". Any failure is logged and
    * rethrown as a ServletException with no message.
    */
   private void forwardPage(HttpServletRequest req,
                           HttpServletResponse res, String page)
                           throws ServletException{
		try {
	 		getServletContext()
      			.getRequestDispatcher(new StringBuffer().append("/").append(page).toString())
      			.forward(req,res);
      	
      		return;
      	} catch(Exception e) {
       		systemLog.logError(this,
				  	new StringBuffer().append("[BusinessPartnerListServlet]-forwardPage() -- Error msg: ").append(e.getMessage()).toString(), e);
      		throw new ServletException();
		}
	
  }
  
}
