package com.ibm.itim.webclient.organization;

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
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ShortCutContext;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.UIContext;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.RemoveException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base servlet for the organization component lists: builds the list page XML, fetches one page of
 * search results and looks up container profiles.
 */
public class OrgComponentListBaseServlet extends ListRenderingServlet {
	
	protected SystemLog  systemLog;
	protected static final String PAGE = "page";
	private static final String DETAILED_INFO= "detailedInfo";
	private static final String LIST = "list";
	private static final String DATA_COL = "2";
	protected static final String[] ADD_DELETE_IMAGE = {"buttonadd","buttondelete"};	
	protected static final String LIST_TYPE ="checkbox";	
	protected static final String CHECK_BOX_NAME ="checkedBU";
	public static final String BU_DN_NAME_HASHMAP = "bu_dn_name_hashmap";
	protected static final String MAIN_MENU_CONTEXT ="main_menu_context";
	protected static final String OBJ_PROFILE = "object_profile";
	protected static final String OBJ_PROFILE_CAT = "obj_profile_category";
	protected static final String LIST_CUE_KEY = "list_cue";
	protected static final String BU_LIST_FPATH_KEY = "list_final_path";
	protected static final String BU_LIST_PATH = "list_path";
	protected static final String NO_BU_CUE_KEY = "no_bu_cue"; 
	protected static final String BU_SEARCH_LIST_CUE_KEY = "bu_search_list";
	protected static final String HELP_BU_LIST = "help_bu_list";
	protected static final String HELP_SEARCH_RESULTS_BU = "help_bu_search_result";
	protected static final String SORT_ATTR_NAME = "sort_attr_name";
	protected static String ENTITY_MISSING_KEY = "orgManagementMissingEntity";
	protected static String ENTITY_MISSING_CUE_KEY = "orgManagementMissingEntityCue";
	protected static String ENTITY_MISSING_ADD_OPERATION = "orgManagementAddOperationError";
	protected static final String JS_FUNCTION_START="javascript:getDetail('";
	protected static final String JS_ADD_UNIT_FUNCTION="javascript:addUnit(document.forms['body'],'";
	protected static final String JS_SUBMIT_UNIT_FUNCTION="javascript:submitUnit(document.forms['body'],'";
	
	// cached class of the OrganizationManager EJB home
	static Class organizationManagerHomeClass;
	  
	/**
	 * Builds the XML representation of the business unit list.
	 *  
	 * @param req
	 * @param session
	 * @param collection : objects output of search / run search
	 * @param bu_button_url : Array of button urls
	 * @param bu_button_alt : Array of button alt names/keys
	 * @param paramMap : parameters to be rendered, combined into a map.
	 *                   Parameters usage as below
	 *                   MAIN_MENU_CONTEXT: menu context
	 *                   BU_LIST_PATH: path of list
	 *                   OBJ_PROFILE: container object profile for this list
	 *                   OBJ_PROFILE_CAT: object profile category for container profile
	 *                   LIST_CUE_KEY: cue for list with data
	 *                   NO_BU_CUE_KEY: cue for no data
	 *                   BU_LIST_FPATH_KEY: path final for list
	 *                   BU_SEARCH_LIST_CUE_KEY: cue for search results list
	 *                   HELP_BU_LIST: help id for list top
	 *                   HELP_SEARCH_RESULTS_BU: help id for search results list 
	 *                   SORT_ATTR_NAME: attribute to sort the rendered list on
	 * @return the list page XML
	 */
	protected String constructBUListXML(HttpServletRequest req, HttpSession session, Collection collection, String[] bu_button_url, String[] bu_button_alt, Map paramMap){
    	
		//extract passed information
		String  context = (String)  paramMap.get(MAIN_MENU_CONTEXT);
		String pathText = (String) paramMap.get(BU_LIST_PATH);
		String buObjProfile = (String) paramMap.get(OBJ_PROFILE);
		String buCategory = (String) paramMap.get(OBJ_PROFILE_CAT);
		String listCueKey = (String) paramMap.get(LIST_CUE_KEY);
		String noListCueKey = (String) paramMap.get(NO_BU_CUE_KEY);
		String finalPathKey = (String) paramMap.get(BU_LIST_FPATH_KEY);
		String searchListCueKey = (String) paramMap.get(BU_SEARCH_LIST_CUE_KEY);
		String buListHelpURL = (String) paramMap.get(HELP_BU_LIST);
		String buSrchListHelpURL = (String) paramMap.get(HELP_SEARCH_RESULTS_BU);
		String sortAttr = (String) paramMap.get(SORT_ATTR_NAME);
		
		// The XML buffer.
    	StringBuffer sb = new StringBuffer("");
	  	
	    Locale locale = getLocale(req);
	    I18NMessage labels   = new I18NMessage(locale, "Labels");
	    I18NMessage messages = new I18NMessage(locale, "Messages");
	       
    	// <page> tag is the root, thus its open tag is the first element in the buffer.
    	Tag page = new Tag("page");
    	sb.append(page.open());
      	
      	// <head> tag is a child tag of page thus head and page-body parts
      	// should be created at the same time, so the children will be
      	// created in between.
    	Tag head = new Tag("head");
      	sb.append(head.open());

      	// <pathInfo> tag is a child tag of head.
    	Tag pathInfo = new Tag("pathInfo");
    	
      	// Sets the LTR or RTL text direction of the title. For Hebrew/Arabic.
		pathInfo.addAttribute("dir",I18NMessage.getLanguageDirection(labels));
		
	    // adding open tag of <pathInfo> into the XML output.
	    sb.append(pathInfo.open());

	    //<path> tag is a child of <pathInfo> tag.
	    Tag path = new Tag("path",pathText);
	    sb.append(path.toString());
	      
	    //<finalPath> tag is a child of <pathInfo> tag.
	    String buListLabel = labels.getMessage(finalPathKey);
	    Tag pathFinal = new Tag("finalPath",buListLabel);
	    
	    //close <pathInfo> after its <path> and <finalPath> children
	    sb.append(pathFinal.toString());
	    sb.append(pathInfo.close());

	    //the <head> tag is closed after all children
	    //of the 'head' part are processed.
 	    sb.append(head.close());

	    //Note: create <body> tag / open tag first, rather than include in generic first step above
	    //as list (cue, sort etc) needed inside Body.
    	Tag body = new Tag("body");
		sb.append(body.open());
			   		
   		String helpTopic = buListHelpURL; //Help topic for BU list
   		
		Tag cue = null;
		if(collection.isEmpty()) {
			//set the message for "no search results"
			cue=new Tag("cue",messages.getMessage(noListCueKey));
		}else if (context.equals("search")){
			cue=new Tag("cue",messages.getMessage(searchListCueKey));	
			helpTopic = buSrchListHelpURL; //Help topic for BU search results
		}else{
			cue=new Tag("cue",messages.getMessage(listCueKey));	
		}
		sb.append(cue.toString());
		
		//add help icon
		sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(),req,helpTopic)) ; 
		
		Tag list = new Tag("list");    	
	    list.addAttribute("dataCols",DATA_COL);
	    list.addAttribute("actionCols","1");
		sb.append(list.open());
		
		Tag listHeader = new Tag("listHeader");	
	    if (!context.equals("search")) {
	    	//add button ref
	    	listHeader.addAttribute("noAbort","true");
	    	sb.append(listHeader.open());
		    // Button index j also picks ADD_DELETE_IMAGE[j], so bu_button_url and bu_button_alt
		    // must have at most two entries, add first and delete second, or the image lookup
		    // overflows.
		    for(int j=0; j<bu_button_url.length;j++){
		    	
		    	//construct XML for each button
		    	Tag button = new Tag("button");
		    	sb.append(button.open());
			    
			    //add URL
			    Tag url = new Tag("url",bu_button_url[j]);
			    sb.append(url.toString());
			    
			    //add Alt text
			    Tag alt = new Tag("alt",messages.getMessage(bu_button_alt[j]));
			    sb.append(alt.toString());
			    
			    //add image url		    
			    Tag image = new Tag("image",ADD_DELETE_IMAGE[j]);
			    sb.append(image.toString());
			    
			    sb.append(button.close());
			    
			    //render only "add" button if list empty
			    if (collection.isEmpty()) break;
		    }
	    }else{
	    	sb.append(listHeader.open());
		    // Index 0 is the add button and is skipped in search context, so a one-entry array
		    // renders no buttons here.
		    for(int j=0; j<bu_button_url.length;j++){
		    	//dont add 'add' button
		    	if (j==0) continue;
		    	//construct XML for each button
		    	Tag button = new Tag("button");
		    	sb.append(button.open());
			    
			    //add URL
			    Tag url = new Tag("url",bu_button_url[j]);
			    sb.append(url.toString());
			    
			    //add Alt text
			    Tag alt = new Tag("alt",messages.getMessage(bu_button_alt[j]));
			    sb.append(alt.toString());
			    
			    //add image url		    
			    Tag image = new Tag("image",ADD_DELETE_IMAGE[j]);
			    sb.append(image.toString());
			    
			    sb.append(button.close());
			    
			    //render only one button if list empty
			    if (collection.isEmpty()) break;
		    }
	    }
	    //column header
	     Tag colHeader1 = new Tag("colHeader");
	     sb.append(colHeader1.toString());
	    
	    String nameLabel = labels.getMessage("name");
	    Tag colHeader2 = new Tag("colHeader",nameLabel);
	    colHeader2.addAttribute("name",sortAttr);
	    sb.append(colHeader2.toString());
	    sb.append(listHeader.close());
	    
	    //control the construction of list body part
	    Tag listBody = new Tag("listBody");
	    sb.append(listBody.open());
	    
	    //get the page number requested
	    //needed to retrieve the checked BUs for current page only
	    int currentPage = SearchUtility.getRequestedPageNo(req);
	    // A page number below 1 means a fresh list rather than paging, so checkbox selections kept
	    // from earlier pages are dropped and page 1 is shown.
	    if (currentPage<1){ //if page not requested
	    	//then remove any selection in the session
	    	MultiSelectUtility.removeFromSession(req, CHECK_BOX_NAME);
	    	currentPage =1;
	    }
	    
	    // Posts the current page back so MultiSelectUtility can store checked boxes per page.
	    Tag pageNo = new Tag("input");
	    pageNo.addAttribute("type","hidden");
	    pageNo.addAttribute("name", "multiSelectPageNo");
	    pageNo.addAttribute("value",Integer.toString(currentPage));
	    sb.append(pageNo.toString());
	    
	    // Hidden input for object profile
	    Tag inputHidden = new Tag("input");
	    inputHidden.addAttribute("type","hidden");
	    inputHidden.addAttribute("name", OBJ_PROFILE);
	    inputHidden.addAttribute("value",buObjProfile);		   
	    sb.append(inputHidden.close());
		
	    //since there is an option to delete entry, add message for no checkbox checked selected
	    Tag checkBoxMsg = new Tag("input");
	    checkBoxMsg.addAttribute("type","hidden");
	    checkBoxMsg.addAttribute("name", "checkboxMessage");
	    checkBoxMsg.addAttribute("value",messages.getMessage("noCheckboxChecked"));			    
	    sb.append(checkBoxMsg.close());
	   	    
	    //if list is not empty, then add each entry as a list row
	    if(!collection.isEmpty()){
		    Iterator it = collection.iterator();
		    DirectoryObject bUnit;
		    String buName;
		    String buDN;
		    
		    // retrieve already selected BU dn's of the current page from session
		    Map buDN_NameMap = null;
		    // Only selections recorded for this page are restored, so a DN checked on another page
		    // does not mark a row here.
		    String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req, CHECK_BOX_NAME, currentPage);
		    Collection currentPageSelection = new Vector();
		    if (currentPageSelectionArray!=null) {
		    	for(int m=0; m<currentPageSelectionArray.length ; m++){
		    		currentPageSelection.add(currentPageSelectionArray[m]);
		    	}
		    }
		    // DN to name map kept in the session
		    buDN_NameMap = (HashMap) session.getAttribute(BU_DN_NAME_HASHMAP);
		    if(buDN_NameMap==null){
		    	buDN_NameMap = new HashMap();
		    }
		    //loop to convert each entry into list row.
		    while(it.hasNext()){    
					bUnit = (DirectoryObject) it.next();
					// The name is escaped once and reused both as the map value and as the link
					// text.
					buName= TextUtility.escapeSpecialCharacters(bUnit.getName());
					buDN = bUnit.getDistinguishedName().getAsString();
					buDN_NameMap.put(buDN, buName);
					
					Tag row = new Tag("row");
					sb.append(row.open());
					
					//Add action cell for row
					Tag action = new Tag("action");
					sb.append(action.open());
					
					Tag input = new Tag("input");
					input.addAttribute("type", LIST_TYPE);
					input.addAttribute("name", CHECK_BOX_NAME);
					input.addAttribute("value",buDN);
					if (currentPageSelection.contains(buDN)){
						//means check box is checked
						input.addAttribute("checked","true");
					}
					sb.append(input.open(true));
					sb.append(action.close());
					
					//Add data cell for row. Contains name of BU
					Tag data1 = new Tag("data");
					sb.append(data1.open());
					
					//add URL-> <a>Name</a>
					Tag a1 = new Tag("a");
					
					//URL-> getDetail('servlet','DN','category','modify','context','path','finalPath')
					StringBuffer hrefBuf = new StringBuffer();
					hrefBuf.append(JS_FUNCTION_START).append("form_dispatcher");
					hrefBuf.append("','").append(escapeUnicodeInJS(buDN)).append("','").append(buCategory);
					hrefBuf.append("','").append("modify").append("','");
					hrefBuf.append("bu_mgr");
					//adding for pathInfo urls
					hrefBuf.append("','").append(escapeUnicodeInJS(pathText));
					hrefBuf.append("','").append(escapeUnicodeInJS(labels.getMessage(DETAILED_INFO)));
					//pathInfo end
					hrefBuf.append("')");
					a1.addAttribute("href", hrefBuf.toString());
					sb.append(new StringBuffer().append(a1.open()).append(buName).append(a1.close()).toString());				
		  
					sb.append(data1.close());
					sb.append(row.close());
			  }
			  session.setAttribute(BU_DN_NAME_HASHMAP, buDN_NameMap);
	    
	    }   	    
	    
	    sb.append(listBody.close());
	    
	    if(!collection.isEmpty()) {
			// Page links point back to the list servlet chosen from the UI and shortcut context,
			// so paging re-enters the same list.
			String pgLinkXML = SearchUtility.getPageLinks(req, SearchUtility.getPageCount(req), getBUListServlet(req, session));
			sb.append(pgLinkXML);
	    }
    	
    	sb.append(list.close());
    	sb.append(body.close());
    	sb.append(page.close());
      	    	
      	return sb.toString();
    }
    
    /**
     * Search context returns the session's "sortDestination"; otherwise maps the shortcut to a
     * list servlet, or returns an empty string for an unknown shortcut.
     */
    private String getBUListServlet(HttpServletRequest req, HttpSession session){
    	String uiContext =  UIContext.getUIContext(req);
    	if (uiContext!=null && uiContext.equals("search")){ 
    		String listURL = (String) session.getAttribute("sortDestination");    		
    		return listURL;
    	}else {
    		String shortcutContext = ShortCutContext.getShortCutContext(req);
    		// shortcutContext is dereferenced without a null check.
    		if (shortcutContext.equals("manageLocation")){
    			return "location_list";
    		}else if(shortcutContext.equals("manageOrgUnit")){
    			return "orgunit_list";
    		}else if(shortcutContext.equals("manageBusPartner")){
    			return "bp_list";
    		}else if(shortcutContext.equals("securityDomains")){
    			return "sd_list";
    		}
    		return new String();
    	}
    	
    }	
    
	/**
	 *  Return button's url as required by schema
	 * 
	 * @param params : function start, first argument and further arguments
	 * @return : the button url
	 */
	public static String getButtonURL(String[] params){
		StringBuffer sb = new StringBuffer(params[0]);
		sb.append(params[1]);
		for(int i=2;i<params.length;i++){
			sb.append("','").append(params[i]);
		}
		sb.append("')");
		return sb.toString();
	}
    
	/**
	 * Returns one page of business units; any failure is logged and an empty or partial collection
	 * is returned rather than thrown.
	 */
	protected Collection getBUInfoCollection(HttpServletRequest req, UserAuthInfo userAuthInfo, String category, String objProfile, String sortAttr, String org_dn, String bu_dn) throws ServletException, ProcessingErrorException {        
        
		// session
		HttpSession session = req.getSession(false);

		Collection collection = new Vector();

		//results held in the session, reused for paging
		SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);

		// SearchMO & SearchRequest
		try {

			PlatformContext platform = ITIMPlatformContext.getInstance();
			
			Subject subject = (Subject) session.getAttribute("subject");
			
			//get requested page
			int pageNo = SearchUtility.getRequestedPageNo(req);
						
			// Without a page number a new search runs; with one, the page is served from the
			// results held in the session.
			if (pageNo<1){ //page no. not retrieved, thus first page requested
				//then remove any old selection records in the session
				MultiSelectUtility.removeFromSession(req, CHECK_BOX_NAME);
				
				String context =  UIContext.getUIContext(req); 
				if (context!=null && context.equals("search")){ 							
					collection = SearchUtility.reRunSearch(req);					
				}else { 
					
					SearchRequest sReq= getSearchRequest(req, category, objProfile, sortAttr);
			
					SearchMO searchMO = new SearchMO(platform,subject);				
	
					if (searchMO!=null && sReq!=null){
						searchMO.mapToSearchMO(sReq);   
						
						searchMO.setScope(SearchMO.ONELEVEL_SCOPE);
						
						// keep the search request and MO in the session
						session.setAttribute("searchRequest",sReq);
						session.setAttribute("searchMO",searchMO);
						
						// Reuses a results object already in the session by executing into it;
						// otherwise a new one is created.
						if(resultsMO!=null){//if present results page in session, then from there retrieve desired page
							searchMO.execute(resultsMO);
						}else{//else obtain a fresh results page
							resultsMO = searchMO.execute();
						}
						
						// bind the result to session
						SearchUtility.bindToSession(req, resultsMO); 
						// If any result status available, put it in the request
						String statusKey =  resultsMO.getSearchResultsStatus().getStatusKey();
						if (statusKey != null) req.setAttribute("message", statusKey);
						
						if (resultsMO!=null)
							//fetch page 1 for display
							collection = resultsMO.getPage(1);
					}
				}
			}else{
				// Paging relies on a results object bound to the session by an earlier request.
				collection = resultsMO.getPage(pageNo); 
			}
			
			// returns an empty collection
			if(collection == null)
				collection = new Vector();		
		}catch(Exception e) {
			systemLog.logError(this, new StringBuffer().append(
					"[MyOrgTreeServlet]-getBUInfoCollection() -- Error Msg: ").append(
					e.getMessage()).toString(), e);
		}

		return collection;
	}
	
	/**
	 * The search factory reads its inputs from request attributes, so these must be set before
	 * create(req) is called.
	 */
	private SearchRequest getSearchRequest(HttpServletRequest req, String category,  String objProfile, String sortAttr){
		req.setAttribute("category", category);
 
		req.setAttribute("profileName", objProfile);
		req.setAttribute("attribute", sortAttr);
		req.setAttribute("orgSubTreeSearch", "false");
		req.setAttribute("scope", "true");
		
		//sort attribute
		req.setAttribute("firstSortBy", sortAttr);
		
		SearchRequestFactory sReqFac = new SearchRequestFactory();
		SearchRequest sReq = sReqFac.create(req);
		sReqFac=null;
		
		return sReq;
	}
		
	protected String getProfileName(HttpSession session,String cat) throws AppProcessingException {
		Collection collection = null;
		String profileName = null;
		OrganizationManager orgManager = null;
		try {
			// The home class is loaded lazily and cached in a static field on first use.
			OrganizationManagerHome orgManagerHome = (OrganizationManagerHome) EJBFactory.getHome(
					"enroleejb.OrganizationManagerHome",
					(organizationManagerHomeClass == null) ? (organizationManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.organization.OrganizationManagerHome")) : organizationManagerHomeClass);
			orgManager = orgManagerHome.create();
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			profileName = orgManager.getContainerProfile(signedToken, cat);
		} catch (Exception re) {
			throw new com.ibm.itim.apps.exception.AppProcessingException(
					"com.ibm.itim.apps.ejb.ldapschema.NOT_FOUND");
		} finally {
			// The EJB is always removed, even on failure; removal errors are only logged so they
			// do not hide the result or the original exception.
			try {
				if (orgManager != null)
					orgManager.remove();
			} catch (RemoveException e) {
				SystemLog.getInstance().logWarning(this,"RemoveException [OrganizationManager.remove()]@ getProfileName()",e);
			} catch (RemoteException e) {
				SystemLog.getInstance().logWarning(this,"RemoteException [OrganizationManager.remove()]@ getProfileName()",e);
			}

		}
		return profileName;
	}
	
	protected void forwardPage(HttpServletRequest req, HttpServletResponse res,
			String page ) throws ServletException {
		try {
			getServletContext()
					.getRequestDispatcher(new StringBuffer().append("/").append(page).toString()).forward(
							req, res);
		} catch (Exception e) {
			systemLog.logError(this,new StringBuffer().append(
					"[MyOrgTreeServlet]-forwardPage() -- Error Msg: ").append(
					e.getMessage()).toString(), e);
			// The original cause is only logged; the thrown ServletException carries no message or
			// cause.
			throw new ServletException();
		}
	}
	
	static Class loadClass(String className) {
		// load and initialize the specified class
		try {
			// Class.forName also initializes the class; a missing class is raised as
			// NoClassDefFoundError so callers need not handle a checked exception.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
