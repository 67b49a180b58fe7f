package com.ibm.itim.webclient.role;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.ProcessingErrorException;
import com.ibm.itim.apps.ejb.role.OrgRoleManager;
import com.ibm.itim.apps.ejb.role.OrgRoleManagerHome;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.organization.BlankPageMsg;
import com.ibm.itim.webclient.organization.OrgMgrServlet;
import com.ibm.itim.webclient.organization.OrgTreeUtils;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.webclient.util.UnicodeUtil;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that renders the list of organizational roles, either for the
 * selected organization container or from a role search.
 */
public class OrgRoleListServlet extends ListRenderingServlet {

private SystemLog systemLog;

// XML Key Words
private static final String PAGE = "page";
private static final String PAGE_NAME = "org_role_list";
private static final String ORG_ROLE_LIST_CUE_KEY = "orgRoleListCue";
private static final String ORG_ROLE_LIST_KEY = "orgRoles";
private static final String NO_LIST_CUE = "noOrgRoleListCue";
private static final String ORG_ROLE_CUE = "orgRoleCue";
private static final String DESCRIPTION = "description";
private static final String LIST = "list";
/**
 * Two data columns, name and description; search mode adds a third column header for the org unit,
 * but this value stays the same.
 */
private static final String DATA_COL = "2";

// Button Specific Tags
private static final String[] ORG_ROLE_LIST_ALT = {"orgRoleAltAddNew", "orgRoleAltDelete", "orgRoleAltRefresh"};
private static final String[] ORG_ROLE_LIST_IMAGE = {"buttonadd", "buttondelete", "buttonrefresh"};
private final static String LIST_TYPE = "checkbox";
final static String CHECK_BOX_NAME =  "checkedRole";
static final public String ROLE_DN = "role_dn";
private final static String ENROLE_ROOTDN_KEY = "enrole.ldapserver.root";
private final static String ENROLE_PROPERTIES = "enrole";

//AddRole Specific Content
final static String ADD_ROLE_ORGDN = "orgDNforSearch";
final static String ADD_ROLE_BUDN = "org_role_bu_dn";
final private static String ADD_ROLE_CONTAINER_TYPE = "add_role_container_type";
final private static String ADD_ROLE_CONTAINER_DN = "add_role_container_dn";
final private static String ADD_ROLE_UNIT_NAME = "add_role_unit_name";
private static final String ORG_ROLE_LIST_QUITURL_KEY = "org_unit_list_quitURL";
/** Dyna Role Cache */
static final String ORG_ROLE_DN_HASHMAP = "org_role_dn_hashmap";


// JavaScript Functions
private static final String JS_FUNCTION_START = "javascript:getRoleDetail('";
private static final String JS_SUBMIT_UNIT = "javascript:submitUnit(document.forms['body'],'";
private static final String JS_ADD_UNIT = "javascript:addUnit(document.forms['body'],'";

// Other Statics
private static final String REFRESH_URL = "javascript:refreshList(document.forms['body'],'org_role_list','','','','','');";
private static final String PATH_FINAL_ADD = "orgRoleFinalPathAddOrgRole";
private static final String PATH_FINAL_DELETE = "dynamicRoleFinalPathScheduleForDelete";
private static final String ORG_ROLE_BACK_BUTTON_URL = "javascript:submitUnit(document.forms['body'],'person_submenu')";
private static final String ORG_ROLE_BACK_ALT_CUE = "orgRoleMyEnroleBackButtonCue";
private static final String ORG_ROLE_BACK_BUTTON_IMAGE = "buttonback";
private static final String ON_LOAD = "onload";
private static final String DISPLAY_MESSAGE = "javascript:displayMessage(document)";

//Return attrs for search
 private static final String[] RETURN_ATTRS =
{ Role.ROLE_ATTR_NAME, Role.ROLE_ATTR_DESCRIPTION, "erScope" , "erJavaScript" };


 /**
  * init method to get the instance of the SystemLog
  */
 public void init(ServletConfig config)
 		throws ServletException
 {
 	super.init(config);

    // get log
    systemLog = SystemLog.getInstance();
 }


 /**
  * Method to handle the incoming requests
  *
  * @param req	- An instance of HttpServletRequest
  * @param res	- An instance of HttpServletResponse
  *
  * @exception throws ServletException and IOException
  * @return void
  */
public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
{
	setUTF8ContentType(res);
	
	// getSession(false) avoids creating a session: with no session the user is sent back to logon
	// with a timeout message.
	HttpSession session = req.getSession(false);
	if(session == null)
	{
	    I18NMessage i18NMessage = new I18NMessage(getLocale(req), "tmsMessages");
	    String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
	    req.setAttribute("message", message);
		forwardPage(req, res, "logon");		
		return;
	}

    Locale locale = getLocale(req);
	I18NMessage labels = new I18NMessage(locale, "Labels");

    PropertiesManager.gInstance();

	UserAuthInfo userAuthInfo = getUserAuthInfo(req);

	String quitURL = req.getParameter("quitURL");

	// clear leftover dynamic role data
	session.setAttribute("dynamicRoleResult", null);
	session.setAttribute("modify_org_role_name", null);
	session.setAttribute("role_description", null);
	// clear existing role info
	session.removeAttribute("sysRoleAttrRights");

    String orgDn = NavigationHelper.getSelectedOrganization(req);
    String targetDn = NavigationHelper.getSelectedBusinessUnit(req);
    // get the type of the container that has been selected
    String containerType = NavigationHelper.getContainerType(req);
    String unitName = NavigationHelper.getSelectedOrganizationName(req);
    // A selected business unit takes priority over the organization for both the displayed name
    // and the container DN.
    if (targetDn != null) {
        unitName = NavigationHelper.getSelectedBusinessUnitName(req);
    }

    String containerDn = null;
    if (targetDn != null) {
        containerDn = targetDn;
    }	else {
        containerDn = orgDn;
    }

	// keep the quitURL in the session, or restore it from there
	if(quitURL != null && !quitURL.equals("")) {
	    session.setAttribute(ORG_ROLE_LIST_QUITURL_KEY, quitURL);
	}else {
	    quitURL = (String)session.getAttribute(ORG_ROLE_LIST_QUITURL_KEY);
	}

	// navigation path text
    String uiContext = UIContext.getUIContext(req);
    String pathText = null;
    // Search results show the search path alone; the organization view adds the unit name to the
    // path.
    if(uiContext.equals("search")) {
        pathText = UIContext.getPathBase(req);
    } else {
        pathText = Path.getPath(labels, UIContext.getPathBase(req),
            unitName);
    }
    String encodePathText = UnicodeUtil.escapeUnicode(pathText);
    String encodeJSPathText = escapeUnicodeInJS(pathText);

	Map params = new HashMap();

	params.put("container_type", containerType);
	params.put("container_dn", containerDn);
	params.put("target_type", "Role");
    params.put("org_dn", orgDn);
    params.put("path", encodePathText);

    // final path
	String finalPathText = labels.getMessage(ORG_ROLE_LIST_KEY);
	params.put("finalPath", TextUtility.escapeSpecialCharacters(finalPathText));

    if(uiContext.equals("search")) {
        setAbortURL(req, "search?category=Role");
    } else {
        setAbortURL(req, "org_role_list");
    }
	//get the JavaScript
    String encodeAddFPath = escapeUnicodeInJS(labels.getMessage(PATH_FINAL_ADD));
    String encodeDelFPath = escapeUnicodeInJS(labels.getMessage(PATH_FINAL_DELETE));

	// get the button urls
	String[] orgRoleButtonUrl = new String[3];

	// add button
	orgRoleButtonUrl[0] = new StringBuffer().append(JS_ADD_UNIT)
		.append("org_role_mgr")
		.append("','',")
		.append("'',")
		.append("'")
		.append(encodeJSPathText)
		.append("','")
		.append(encodeAddFPath)
		.append("')").toString();

	// delete button
	orgRoleButtonUrl[1] = new StringBuffer().append(JS_SUBMIT_UNIT)
		.append("org_role_mgr")
		.append("','to_delete','")
		.append(encodeJSPathText)
		.append("','")
		.append(encodeDelFPath)
		.append("')").toString();

	// refresh button
	orgRoleButtonUrl[2] = REFRESH_URL;

    try {
        Collection collection = getRoleCollection(
                req, userAuthInfo, orgDn, targetDn
                );

        // clear, process, and retrieve multi-select information
        MultiSelectUtility.addCurrentPageSelection(req, CHECK_BOX_NAME);

        // Must run after addCurrentPageSelection so the boxes ticked on this page are already
        // recorded when the rows decide which to mark as checked.
        String orgRoleListXML = constructOrgRoleListXML(req, session,
                collection, orgRoleButtonUrl, pathText, uiContext, labels);

        session.setAttribute("sortDestination", PAGE_NAME);

        toHtml(orgRoleListXML, params, req, res);
    } catch  (ProcessingErrorException proErr) {
    	// the selected container no longer exists
        I18NMessage messages = new I18NMessage(locale, "Messages");
        String msg = messages.getMessage(OrgMgrServlet.ENTITY_MISSING_KEY);
        String cueText = messages.getMessage(OrgMgrServlet.ENTITY_MISSING_CUE_KEY);

        //And paths
        String pathFinalText= labels.getMessage(ORG_ROLE_LIST_KEY);

        //get the error page
        String msgPageXML = BlankPageMsg.getBlankMsgPage(req, msg, cueText, pathText, TextUtility.escapeSpecialCharacters(pathFinalText), true);

        // The node removed is the one whose roles were listed: the business unit when one is
        // selected, otherwise the organization.
        if(targetDn != null) {
            // remove the nodes from tree
            OrgTreeUtils.romoveTreeNodeByDN(req, session, targetDn);
        }else {
            OrgTreeUtils.romoveTreeNodeByDN(req, session, orgDn);
        }
    	toHtml(msgPageXML, req, res);

		systemLog.logDebug(this, "Error in service() of OrgRoleListServlet --getRoleCollection()");
		systemLog.logFatal(this, null, proErr);
    }
}

/**
 * Gets Role collection.
 * <br>
 * <br>In case of HttpRequest is not from search page:
 * <br>This is search request, which query "errolename=*"
 *
 * @param req
 * @param userAuthInfo
 * @param orgDn the distinguish name of the organization
 * @param buDn the distinguish name of the business unit under the organization
 * @return Collection
 * @exception ServletException
 */
private Collection getRoleCollection(HttpServletRequest req,
            UserAuthInfo userAuthInfo, String orgDn, String buDn) throws ServletException
			, ProcessingErrorException
{
    // Interface Vars
	HttpSession session = req.getSession(false);
	Collection collection = new Vector();

    SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);

    try {
		PlatformContext platform = ITIMPlatformContext.getInstance();
		Subject subject = (Subject) session.getAttribute("subject");

        int pageNo = SearchUtility.getRequestedPageNo(req);

	    // A page number below 1 marks a fresh listing rather than a page change: earlier checkbox
	    // selections are dropped and the search is run again.
	    if (pageNo < 1) {	    	    
	        MultiSelectUtility.removeFromSession(req, CHECK_BOX_NAME);
	
	        String context = UIContext.getUIContext(req);
	
	        if (context != null && context.equals("search")) {
	            // In the search context the query is the one stored earlier under
	            // "mainListSearchMO"; it is copied to "searchMO" so later paging and sorting use
	            // the same search.
	            SearchMO searchMO = (SearchMO)session.getAttribute(
	                    "mainListSearchMO");
	
	            session.setAttribute("searchMO", searchMO);
	
	            if (resultsMO != null) {
	                try {
	                    // Reuses the results holder already bound to the session; if that remote
	                    // call fails, a fresh search is run so a results object still exists.
	                    searchMO.execute(resultsMO);
	                } catch (RemoteException re) {
	                    resultsMO = searchMO.execute();
	                }
	            } else {
	                resultsMO = searchMO.execute();
	            }
	
	            SearchUtility.bindToSession(req, resultsMO);
	
	            if (resultsMO != null) {
	                collection = resultsMO.getPage(1);
	            }
	        } else {
	            // create a request attribute of "category"
	            // so that the SearchRequestFactory can retrieve it
	            req.setAttribute("category", "Role");
	
	            // fill in basic information needed by the search engine
	            // such as attribute to sort by, objectProfileName, filter, etc.
	            req.setAttribute("attribute", Role.ROLE_ATTR_NAME);
	            session.setAttribute("firstSortBy",
	                Role.ROLE_ATTR_NAME);
	
	            // set org sub-tree search to false
	            req.setAttribute("orgSubTreeSearch", "false");
	            req.setAttribute("scope", "true");
	
	            SearchRequest searchRequest = new
	                SearchRequestFactory().create(req);
	            // An empty profile name leaves the object class open; the filter below keeps only
	            // entries that carry a role name.
	            searchRequest.setObjectProfileName("");
	            // only entries that have a role name
	            searchRequest.setFilter("(errolename=*)");
	
	            SearchMO searchMO = new SearchMO(platform,
	                    subject);
	
	            if ((searchMO != null) && (searchRequest != null)) {	
	                searchMO.mapToSearchMO(searchRequest);
	
	                // set attributes returned from Role
	                searchMO.setAttributes(RETURN_ATTRS);
	                session.setAttribute("searchRequest",
	                		searchRequest);
	                session.setAttribute("searchMO", searchMO);
	
	                if(resultsMO != null) {
	                	searchMO.execute(resultsMO);
	                }else {
	                    resultsMO = searchMO.execute();
	                }
	
	                // The status key is passed on as the request "message", which the page's
	                // onload displayMessage handler shows.
	                String statusKey = resultsMO.getSearchResultsStatus().getStatusKey();
	
	                if (statusKey != null) {
	                    req.setAttribute("message", statusKey);
	                }
	
	                SearchUtility.bindToSession(req, resultsMO);
	                		
	                if (resultsMO != null) {
	                	collection = resultsMO.getPage(1);
	                }
	            }
	        }
	    } else {
	        // Paging past page 1 reads from the results bound to the session by an earlier
	        // first-page request; there is no fresh search here, so a page number above 0 assumes
	        // that binding exists.
	        collection = resultsMO.getPage(pageNo);
	    }

	    // Callers test isEmpty() on the result, so a null page is turned into an empty collection.
	    if (collection == null) {
	        collection = new Vector();
	    }
	} catch (RemoteException re) {	
        systemLog.logError(this, null, re);
    } catch (ApplicationException ee) {
        systemLog.logError(this, null, ee);
    }

	return collection;
 }


 /**
  * This method will construct an XML with the input data to be used to be
  * rendered to an XHTML page
  *
  * @param req			- the instance of HttpServletRequest
  * @param session      - the current session
  * @param collection	- the Collection input with the Roles
  * @param orgRoleButtonUrl	- the string containing the contents for
  *                              rendering the buttons with urls
  * @param pathText		- the string containing the path
  *
  * @return String		- the string containing the XML
  */
private String constructOrgRoleListXML(HttpServletRequest req,
            HttpSession session, Collection collection,
                String []orgRoleButtonUrl, String pathText,
                String uiContext, I18NMessage labels) {

	StringBuffer sb = new StringBuffer("");

	// get the locale info
	Locale locale = getLocale(req);
	I18NMessage messages = new I18NMessage(locale, "Messages");

	// to keep track if there are any dynamic roles that needs end note
	boolean dynamicRoleExists = false;

	//Create the PAGE Tag
	Tag page = new Tag(PAGE);
	sb.append(page.open());

	// Create the head tag
    Tag head = new Tag("head");
    sb.append(head.open());

    Tag pathInfo = new Tag("pathInfo");
    pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
    sb.append(pathInfo.open());

    //path
    Tag path = new Tag("path", unescapePercent20(pathText));
    sb.append(path.toString());

    //Final Path
    String orgUnitListLabel = labels.getMessage(ORG_ROLE_LIST_KEY);
    Tag pathFinal = new Tag("finalPath", unescapePercent20(orgUnitListLabel));
    sb.append(pathFinal.toString());

    sb.append(pathInfo.close());

    sb.append(head.close());

    // Create the body tag with the onload method
    Tag body = new Tag("body");
    body.addAttribute(ON_LOAD, DISPLAY_MESSAGE);
    sb.append(body.open());

    Tag cue = new Tag("cue", messages.getMessage(ORG_ROLE_LIST_CUE_KEY));

    String helpTopic = "ORG_ORGROLES_LIST";

    //If no roles, display the no label
    if (collection.isEmpty()) {
    	cue = new Tag("cue", messages.getMessage(NO_LIST_CUE));
    }

    //check to see if this is reached from search
	if(uiContext.equals("search")) {
		cue = new Tag("cue", messages.getMessage(ORG_ROLE_CUE));
		helpTopic = "SEARCH_RESULTS_ORGROLE";
	}

    sb.append(cue.toString());

    //Get the help icon
    sb.append(HelpUtil.constructHelpIcon(getServletConfig()
                            .getServletContext(),req,helpTopic));
    // Create the LIST tag
	Tag list = new Tag(LIST);
	list.addAttribute("dataCols", DATA_COL);
	list.addAttribute("actionCols", "1");
	sb.append(list.open());

	// Create the header
    StringBuffer listXML = new StringBuffer();
	Tag listHeader = new Tag("listHeader");

	//check to see if this is reached from search
    if(uiContext.equals("search")) {
    	//When accessed from search
    	sb.append(listHeader.open());

		// Create the delete and refresh button
		if(!collection.isEmpty()) {
			 //Delete Button
			listXML.append(constructButton(orgRoleButtonUrl[1],
				labels.getMessage(ORG_ROLE_LIST_ALT[1]),	ORG_ROLE_LIST_IMAGE[1]));
			 //refresh
			listXML.append(constructButton(orgRoleButtonUrl[2],
				labels.getMessage(ORG_ROLE_LIST_ALT[2]),    ORG_ROLE_LIST_IMAGE[2]));
		}
   } else {
   		//When Accessed from normal "Manage Organization".
        listHeader.addAttribute("noAbort" , "true");
        sb.append(listHeader.open());

		// Create the add button
		listXML.append(constructButton(orgRoleButtonUrl[0],
			labels.getMessage(ORG_ROLE_LIST_ALT[0]),	ORG_ROLE_LIST_IMAGE[0]));

		// Create the delete and refresh button
		if(!collection.isEmpty()) {
			 //Delete Button
			listXML.append(constructButton(orgRoleButtonUrl[1],
				labels.getMessage(ORG_ROLE_LIST_ALT[1]),	ORG_ROLE_LIST_IMAGE[1]));
					}
		// refresh
		listXML.append(constructButton(orgRoleButtonUrl[2],
			labels.getMessage(ORG_ROLE_LIST_ALT[2]),    ORG_ROLE_LIST_IMAGE[2]));
    }


	// Create the columns
	Tag colHeader1 = new Tag("colHeader");
    listXML.append(colHeader1.toString());

 	// Get the name and description
 	String nameLabel = labels.getMessage("name");
   	Tag colHeader2 = new Tag("colHeader", nameLabel);
    colHeader2.addAttribute("name",Role.ROLE_ATTR_NAME);
    listXML.append(colHeader2.toString());

    Tag colHeader3 = new Tag("colHeader", labels.getMessage(DESCRIPTION));
    colHeader3.addAttribute("name",Role.ROLE_ATTR_DESCRIPTION);
    listXML.append(colHeader3.toString());

	//check to see if this is reached from search
    if(uiContext.equals("search")) {
    	//When Accessed from search, we need to display the orgunit
	    Tag colHeader4 = new Tag("colHeader", labels.getMessage("orgunit"));
    	listXML.append(colHeader4.toString());
    }

	listXML.append(listHeader.close());

	Tag listBody = new Tag("listBody");
	listXML.append(listBody.open());

	// This repeats the check from getRoleCollection so the hidden field and the selection lookup
	// always use a page number of at least 1.
	int currentPage = SearchUtility.getRequestedPageNo(req);

    if (currentPage < 1 ) {
    	MultiSelectUtility.removeFromSession(req, CHECK_BOX_NAME);
        currentPage = 1;
    }

    //add a hidden variable to save the page number of orgroles
    Tag pageNo = new Tag("input");
    pageNo.addAttribute("type", "hidden");
    pageNo.addAttribute("name", "multiSelectPageNo");
    pageNo.addAttribute("value", Integer.toString(currentPage));
    listXML.append(pageNo.toString());

	// get error message in case the operation is failed
	String messageId = (String) req.getAttribute("operation_not_allowed");
	String errorMsg = "";
	if (messageId != null && messageId.length() > 0) {
		errorMsg = I18NMessage.getMessage(locale, "tmsMessages", messageId, null);
	}
	else {
		// msg is not c.f. a messageId, so fetch msg from request
		errorMsg = req.getParameter("errorMessage");
	}

	// process the error message, if any
	if (errorMsg != null && ! errorMsg.equals("")) {
        //set the error message field for onload to consume it
		Input hiddenField = new Input("hidden", "message", errorMsg);
		listXML.append(hiddenField.toString());
	}

    // Put a hidden object profile field on the page
    Tag inputHidden = new Tag("input");
    inputHidden.addAttribute("type", "hidden");
    inputHidden.addAttribute("name", "object_profile");
    listXML.append(inputHidden.close());

    //message for noCheckboxChecked. This is for deleting without checking any roles.
    Tag checkBoxMsg = new Tag("input");
    checkBoxMsg.addAttribute("type", "hidden");
    checkBoxMsg.addAttribute("name", "checkboxMessage");
    checkBoxMsg.addAttribute("value", messages.getMessage("noCheckboxChecked"));
    listXML.append(checkBoxMsg.close());

    //orgrole DN for pop up window
    Tag orgRoleDN = new Tag("input");
    orgRoleDN.addAttribute("type", "hidden");
    orgRoleDN.addAttribute("name", ROLE_DN);
    orgRoleDN.addAttribute("value", "");
    listXML.append(orgRoleDN.close());



	// print the data info
   	if (!collection.isEmpty()) {
		// get the iterator
		Iterator it = collection.iterator();

		// a mapping of role dn to the container dn
        Map busUnits = new HashMap();

        //check to see if this is reached from search
        if(uiContext.equals("search")) {
            //if searching, need to find the container name
            Iterator ite = collection.iterator();
            Collection roleDNs = new Vector();

            // fill the collection with roleDNs
            while(ite.hasNext()) {
                Role role = (Role) ite.next();
                roleDNs.add(role.getDistinguishedName());
            }

            busUnits = getBusinessUnit(session, roleDNs);
        }

        //DynamicRoleCache Setup
		Map orgRoleHashMap = (HashMap) session.getAttribute(ORG_ROLE_DN_HASHMAP);

        if(orgRoleHashMap == null) {
            orgRoleHashMap = new HashMap();
        }

	    // get multiple select info
	    String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req,
	            CHECK_BOX_NAME, currentPage);
	
	    Collection currentPageSelection = new Vector();
	
	    if (currentPageSelectionArray != null) {
	        for (int i = 0; i < currentPageSelectionArray.length; i++) {
	            currentPageSelection.add(currentPageSelectionArray[i]);
	        }
	    }	

		while (it.hasNext())
		{
			Role roleInfo = (Role)it.next();

			// Retrieve the name
			String roleName = roleInfo.getName();

			// Modify name if it is a dynamic role.
			if(roleInfo instanceof DynamicRole)
			{
				// Dynamic roles carry a "* " prefix that points to the footnote added after the
				// list; for example "Auditors" shows as "* Auditors".
				roleName = new StringBuffer().append("* ").append(roleName).toString();

				// need to display dynamic role endnote
				if(!dynamicRoleExists) {
					dynamicRoleExists = true;
				}
			}

			// Get the DN
			String roleDN = roleInfo.getDistinguishedName().getAsString();

			// Get the description
			String description = getDescription(roleInfo.getDescription());

			//Add to Cache
			orgRoleHashMap.put(roleDN, roleInfo);

			// Create the tag roups for Data <action></action><data></data>
			Tag row = new Tag("row");
			listXML.append(row.open());

            // Check Box
			Tag action = new Tag("action");
			listXML.append(action.open());

            Tag input = new Tag("input");
            input.addAttribute("type", LIST_TYPE);
            input.addAttribute("name", CHECK_BOX_NAME);
            input.addAttribute("value", roleDN);
            // Rows ticked earlier on this page, as returned for currentPage, are rendered already
            // checked.
            if(currentPageSelection.contains(roleDN))
            {
                input.addAttribute("checked", "true");
            }
            listXML.append(input.open(true));

			listXML.append(action.close());

			//Add the link
			Tag data1 = new Tag("data");
			listXML.append(data1.open());

			// Create <a> tag
		    Tag link = new Tag("a", TextUtility.escapeSpecialCharacters(roleName));
		    StringBuffer hrefBuf = new StringBuffer();

		    hrefBuf.append(JS_FUNCTION_START);
			hrefBuf.append("org_role_mod");
			hrefBuf.append("','");
			// Each value is JS-escaped because it sits inside a single-quoted argument of
			// getRoleDetail.
			hrefBuf.append(escapeUnicodeInJS(roleDN));
			hrefBuf.append("','");
			hrefBuf.append("modify");
			hrefBuf.append("','");
			hrefBuf.append(escapeUnicodeInJS(roleName));
			hrefBuf.append("','");
			hrefBuf.append(escapeUnicodeInJS(pathText));
			hrefBuf.append("','");
			hrefBuf.append(escapeUnicodeInJS(orgUnitListLabel));
			hrefBuf.append("')");

		    link.addAttribute("href", hrefBuf.toString());
			listXML.append(link.toString());
			listXML.append(data1.close());

			// descrition
			Tag data2 = new Tag("data",
								TextUtility.escapeSpecialCharacters(description));

            listXML.append(data2.toString());

            //check to see if this is reached from search
            if(uiContext.equals("search")) {
            	//Get the container of this role from the hashmap
            	Tag data3 = new Tag("data",
	            	TextUtility.escapeSpecialCharacters((String)busUnits.get(roleDN)));
    	        listXML.append(data3.toString());
            }

			listXML.append(row.close());
		}

		session.setAttribute(ORG_ROLE_DN_HASHMAP, orgRoleHashMap);
	}

 	// The footnote goes into the outer buffer before listXML is added, so it appears ahead of the
 	// list header and rows.
 	if (dynamicRoleExists) {
    	Tag footNote = new Tag("footNote",
    		new StringBuffer().append("* : ")
    			.append(labels.getMessage("orgRoleDynamic"))
    			.toString());
     	sb.append(footNote.toString());
    }

    sb.append(listXML.toString());
	sb.append(listBody.close());

	// Page links are added only when there are rows; the page count comes from the search bound to
	// the session.
	if (!collection.isEmpty()) {
        sb.append(SearchUtility.getPageLinks(req,
                    SearchUtility.getPageCount(req),
                    OrgRoleListServlet.PAGE_NAME));
    }

	sb.append(list.close());

	// Close the body tag
	sb.append(body.close());

	// Close the PAGE tag
	sb.append(page.close());

	return sb.toString();
 }



 /**
  * This method replaces line breaks in the role description if any
  *
  * @param description
  * @return adjusted description if applicable
  */
 private String getDescription(String description) {
 	//Replace "\n" with a space and remove "\r"
    String retVal = replaceAmpersand(description, "\n", " ");
  	retVal = replaceAmpersand(retVal, "\r", "");

  	return retVal;
 }

 /**
  * Utility method used to forward the incoming request to input jsp
  *
  * @param req		- an instance of HttpServletRequest
  * @param res		- an instance of HttpServletResponse
  * @param page		- input jsp
  *
  * @throws ServletException if there's an error in forwaring the page.
  */
 private void forwardPage(HttpServletRequest req, HttpServletResponse res, String page)
		throws ServletException {
	try {
	    ServletContext sc = getServletContext();
	    // The page name is resolved against the web application root, for example "logon" becomes
	    // "/logon".
	    RequestDispatcher rd = sc.getRequestDispatcher("/" + page);
	    rd.forward(req, res);
	} catch (Exception e) {
	    systemLog.logFatal(this, null, e);
	    // Any forwarding failure is logged and turned into a bare ServletException.
	    throw new ServletException();
	}

}

/**
 * This method will retrieve the containers of the role DNs passed in and return a Map.
 *
 * @param session	the current session
 * @param roleDNs	the collection of roleDNs to retrieve the containers of.
 * @return a Map containing the <key (roleDN), Value(container)> pairs.
 */
private Map getBusinessUnit(HttpSession session, Collection roleDNs) {
    Map busUnits = new HashMap();

    OrgRoleManager orgRoleMgr = null;
	try {
	    OrgRoleManagerHome orgRoleMgrHome = (OrgRoleManagerHome) EJBFactory.getHome("enroleejb.OrgRoleManagerHome", OrgRoleManagerHome.class);
	    orgRoleMgr = orgRoleMgrHome.create();

	 	// get the signed token from the sessions
        Subject subject = (Subject) session.getAttribute("subject");
        AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

        // Returns role DN mapped to container name for the given DNs; on any caught failure the
        // empty map from above is returned and the failure is only logged at debug level.
        busUnits = orgRoleMgr.getBusinessUnit(signedToken, roleDNs);

 	} catch (ApplicationException e) {
 		SystemLog.getInstance().logDebug(this, "getBusinessUnit()" + e.getMessage(), e);
 	} catch (NamingException e) {
 		SystemLog.getInstance().logDebug(this, "getBusinessUnit()" + e.getMessage(), e);
 	} catch (CreateException e) {
		SystemLog.getInstance().logDebug(this, "getBusinessUnit()" + e.getMessage(), e);
	} catch (AppProcessingException e) {
 		SystemLog.getInstance().logDebug(this, "getBusinessUnit()" + e.getMessage(), e);
 	} catch (RemoteException e) {
 		SystemLog.getInstance().logDebug(this, "getBusinessUnit()" + e.getMessage(), e);
 	}
 	finally {
 	    // remove() runs even when create failed, so orgRoleMgr can still be null here; every
 	    // Throwable is swallowed so cleanup never hides the result.
 	    try {
 	        orgRoleMgr.remove();
 	    }
 	    catch (Throwable e) {
 	        //swallow
 	    }
 	}
 	return busUnits;
}


/**
  * This method will construct a button tag for the XML.
  *
  * @param url	- a string contains the url
  * @param alt	- a string contains the alt text
  * @param img	- a string contains the image name
  * @return String	the button XML
  */
private String constructButton(String url, String alt, String img) {

	StringBuffer xml = new StringBuffer();

	// Create the button
	Tag button = new Tag("button");

	// Fill in the button
	Tag buttonUrl = new Tag("url", url);
    Tag buttonAlt = new Tag("alt", alt);
    Tag buttonImg = new Tag("image", img);

	//Complete the button
     xml.append(button.open());
     xml.append(buttonUrl.toString());
     xml.append(buttonAlt.toString());
     xml.append(buttonImg.toString());
	xml.append(button.close());

	return xml.toString();
}


}
