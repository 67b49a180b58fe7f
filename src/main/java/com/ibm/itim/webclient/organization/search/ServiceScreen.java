/*
 * Builds the XML page that lists services returned by a search, and can instead include the
 * /service_list servlet into the response. createScreen writes the page, a head with the
 * breadcrumb, then a body with the cue, help icon, list header, one row per Service and paging
 * links. When the request carries destination_servlet, createScreen first sets the instance fields
 * ADD_URL, OPERATION and destination. These fields then add a selection column, an add button and
 * a checkbox or radio input on every row. Selections made on earlier pages are kept by
 * MultiSelectUtility under the serviceDN key, and two private helpers escape values for JavaScript
 * literals and URL query parameters.
 */
package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.UIContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ServiceScreen implements SearchResultScreen {   
    
    /**
     * labels supply column, button and breadcrumb text and the language direction; messages supply
     * only the cue text.
     */
    private I18NMessage labels, messages;
    private String lang;
    
    private static final String NAME = "name";
    private static final String EMAIL = "email";
    private static final String ID = "id";
    private static final String SERVICE_TYPE = "serviceCategory";
    private static final String STATUS = "status";
    private static final String DESCRIPTION = "description";
    private static final String SELECT = "select";
    private static final String TYPE = "type";
    private static final String INITIALDATE = "initialdate";
    private static final String EXPIRATIONDATE = "expirationdate";
    private static final String USERID = "userid";
    private static final String ACTIVE = "active";
    private static final String INACTIVE = "inactive";
    
    private static final String SEARCH_RESULTS_LIST = "searchresultlist";
    private static final String DELETE = "delete";
    
    private static final String SEARCH_MODIFY_URL = "search_modify";
    private static final String SEARCH_ADD_URL = "search_add";
    private static final String SEARCH_RESTORE_URL = "search_restore";
    private static final String SEARCH_ADD_IMAGE = "buttonadd";
    private static final String SEARCH_SUSPEND_URL = "search_suspend";
    private static final String SEARCH_DELETE_URL = "search_delete";
    private static final String ASSIGN_ROLE_IMAGE = "buttonassignroles.gif";
    private static final String ASSIGN_ROLE_URL = "search_assignrole";
    private static final String SUSPEND_IMAGE = "suspend_image";
    private static final String RESTORE_IMAGE = "suspend_image";
    private static final String DELETE_IMAGE = "suspend_image";
    private static final String ADD_SEARCH_ALT = "addsearchAlt";
    private static final String SUSPEND_SEARCH_ALT = "suspendsearchAlt";
    private static final String RESTORE_SEARCH_ALT = "restoresearchAlt";
    private static final String ASSIGN_ROLE_ALT = "assignRoleAlt";
    private static final String DELETE_ALT = "deletesearchAlt";
    private static final String SEARCH_KEY = "searchkey";
    private static final String SERVICE_LIST = "listServiceKey";
    private static final String CUE = "searchListCue";
    private static final boolean FORWARD = true;
    private static final String GO_BACK = "buttongoback";
    /**
     * ADD_URL, destination and OPERATION are set only inside createScreen and nothing in this
     * class resets them, so once destination becomes true it stays true for later calls on the
     * same instance.
     */
    private String ADD_URL="";
	private boolean destination=false;
	/**
	 * Used both as the form field name of the row inputs and as the key under which
	 * MultiSelectUtility stores and returns the checked values.
	 */
	public static String SERVICE_DN = "serviceDN";
	public static final String SERVICE_NAME= "serviceName";
	private String OPERATION="add";
    /**
     * This constructor leaves labels and messages null, and createScreen reads both through
     * getMessage.
     */
    ServiceScreen () {}
        
    public ServiceScreen (String lang, I18NMessage labels, I18NMessage messages) {
        this.labels = labels;
	    this.messages = messages;
	    this.lang = lang;
	    }
    
    public boolean getForwardToServlet() {
        return FORWARD;
	    }
    
    /**
     * results is not read here; the included servlet works only from the request and response, and
     * an exception from it is logged, not rethrown.
     */
    public void redirectToServlet (HttpServletRequest req, HttpServletResponse res, Collection results) {

	    // The content type is set before the include because, under the servlet specification, an
	    // included servlet cannot change response headers.
	    BaseServlet.setUTF8ContentType(res);

	    RequestDispatcher dispatcher = req.getRequestDispatcher ("/service_list");

	    try {
	        dispatcher.include(req, res);
	        }
	    catch (Exception e) {
	        SystemLog.getInstance().logError(this, "Exception: ", e);
	        }
	    }    
    public String createScreen (ServletContext servletContext, HttpServletRequest req, Collection searchCollection) {
        // getSession(false) gives null when no session exists; session is dereferenced only inside
        // the destination_servlet branch.
        HttpSession session = req.getSession(false);
        if (req.getParameter("destination_servlet") != null) {
            // ADD_URL belongs to this instance, made for this request alone.
            ADD_URL = req.getParameter("destination_servlet");
            // An absent, blank or literal "null" operation falls back to "add"; the literal can
            // arrive because encodeParam writes a null value into the page links as the text null.
            OPERATION =  req.getParameter("destination_servlet_operation");
            if ( OPERATION == null || OPERATION.trim().length() == 0 || OPERATION.equals("null") )
                OPERATION = "add";
            destination = true;
        }
        
        // The current page's checked values are recorded before rendering, so
        // getCurrentPageSelection below can return them.
        MultiSelectUtility.addCurrentPageSelection(req, SERVICE_DN);
        
        StringBuffer xml = new StringBuffer ("");
	    com.ibm.itim.util.xml.Tag page = new com.ibm.itim.util.xml.Tag ("page");
        page.addAttribute ("name", SEARCH_RESULTS_LIST);
        xml.append (page.open());
        
        com.ibm.itim.util.xml.Tag head = new com.ibm.itim.util.xml.Tag ("head");
        xml.append (head.open());
   
        String pathText = UIContext.getPathBase(req);
        String pathTextFinal = "Search Results";
        
        com.ibm.itim.util.xml.Tag path;
        com.ibm.itim.util.xml.Tag pathFinal = new com.ibm.itim.util.xml.Tag ("finalPath", pathTextFinal);

	    if (req.getParameter("destination_servlet") != null) {
	        //If destination_servlet not found then this is not add/search/add operation. Do not push path into session.
	        path = new com.ibm.itim.util.xml.Tag ("path", TextUtility.escapeSpecialCharacters(pathText));
	        // A path parameter in the request wins and is saved in the session; otherwise the
	        // session value is reused. For example, a first request with path=X stores X, and a
	        // later paging request built from pageLink carries no path, so X is read back from the
	        // session.
	        pathText = req.getParameter("path");
	        if ( pathText!=null && !pathText.equalsIgnoreCase("") ) {
		        session.setAttribute("path", pathText);
	        } else {
		        pathText = (String)session.getAttribute("path");
		        if ( pathText!=null && !pathText.equalsIgnoreCase("") ) {
		            path = new com.ibm.itim.util.xml.Tag ("path", TextUtility.escapeSpecialCharacters(pathText));
		            session.setAttribute("path", pathText);
		        }
	        }

	        com.ibm.itim.util.xml.Tag pathInfo = new com.ibm.itim.util.xml.Tag ("pathInfo");
	        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
	        xml.append(pathInfo.open());

	        // The path tag written out is always rebuilt from the final pathText, which stays null
	        // when neither the request nor the session holds a value.
	        path = new com.ibm.itim.util.xml.Tag ("path", TextUtility.escapeSpecialCharacters(pathText));
	        xml.append(path.toString());
	        // finalPath follows the same request-then-session order, and falls back to the
	        // listServiceKey label when neither has a non-empty value.
	        pathTextFinal = req.getParameter("finalPath");
	        if ( pathTextFinal!=null && !pathTextFinal.equalsIgnoreCase("") ) {
		        session.setAttribute("finalPath", pathTextFinal);
	        } else {
		        pathTextFinal = (String)session.getAttribute("finalPath");
		        if ( pathTextFinal!=null && !pathTextFinal.equalsIgnoreCase("") ) {
		            pathFinal = new com.ibm.itim.util.xml.Tag ("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
		            session.setAttribute("finalPath", pathTextFinal);
		        } else {
		            pathTextFinal = labels.getMessage(SERVICE_LIST);
		        }
	        }
	        
	        pathFinal = new com.ibm.itim.util.xml.Tag ("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
	        xml.append(pathFinal.toString());
	        xml.append(pathInfo.close());
        } else { //This is to make the xml set the breadcrumb properly when it's not add/search/select
            com.ibm.itim.util.xml.Tag pathInfo = new com.ibm.itim.util.xml.Tag ("pathInfo");
	        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
	        xml.append(pathInfo.open());

	        // Outside the destination flow the breadcrumb is the UIContext base path plus the
	        // fixed "Search Results" final text.
	        path = new com.ibm.itim.util.xml.Tag ("path", pathText);
	        xml.append(path.toString());
	        xml.append(pathFinal.toString());
	        xml.append(pathInfo.close());
        }
        
        xml.append (head.close());

        com.ibm.itim.util.xml.Tag body = new com.ibm.itim.util.xml.Tag ("body");
        xml.append (body.open());

	    String cueMessage = messages.getMessage(CUE);
	    com.ibm.itim.util.xml.Tag cue = new com.ibm.itim.util.xml.Tag ("cue", cueMessage);
	    xml.append(cue.toString());
        
        // When SearchServlet gives no topic for this request, the help icon points at
        // SEARCH_RESULTS_TOADD_SERVICE.
        String helpTopic = SearchServlet.getHelpTopicForResults(req);
	    xml.append(HelpUtil.constructHelpIcon(servletContext, req, helpTopic == null ? "SEARCH_RESULTS_TOADD_SERVICE" : helpTopic));

        com.ibm.itim.util.xml.Tag list = new com.ibm.itim.util.xml.Tag ("list");

	    // With a destination, each row gets a leading input column: three data columns and one
	    // action column, matching the empty header and the per-row action written below; otherwise
	    // two data columns and none.
	    if (destination) {
	    	list.addAttribute("dataCols", "3");
	    	list.addAttribute("actionCols", "1");
	    }
	    else {
	        list.addAttribute("dataCols", "2");
	        list.addAttribute("actionCols", "0");
	    }
	    
	    xml.append(list.open());
	    
        com.ibm.itim.util.xml.Tag listHeader = new com.ibm.itim.util.xml.Tag ("listHeader");
        listHeader.addAttribute("noAbort", "true");
        xml.append(listHeader.open());

        com.ibm.itim.util.xml.Tag subtitle = new com.ibm.itim.util.xml.Tag ("subtitle");
        xml.append (subtitle.open());
        xml.append(subtitle.close());
	    
        if (destination) {
	        String addSearchAlt = labels.getMessage(ADD_SEARCH_ALT);
	        String dumbUserMessage = labels.getMessage("noselection");
	        
	        Button newButton = new Button("javascript:submitSearch(document.forms['body'],'" + escapeJSString(ADD_URL) + "','" + escapeJSString(OPERATION) + "','" + BaseServlet.escapeUnicodeInJS(dumbUserMessage) + "');", //$NON-NLS-1$
	                                            addSearchAlt, SEARCH_ADD_IMAGE);
	        xml.append(newButton.toString());
	    } 

	    Button backButton = new Button("javascript:goBack()", labels.getMessage(GO_BACK), "buttonback");
	    xml.append(backButton.toString());
	    
	    if (destination) {
	        // This empty header sits above the selection input column.
	        com.ibm.itim.util.xml.Tag colHeader1 = new com.ibm.itim.util.xml.Tag ("colHeader");
	        xml.append(colHeader1.toString());
	    }
	    
        String nameLabel = labels.getMessage(NAME);
        com.ibm.itim.util.xml.Tag colHeader2 = new com.ibm.itim.util.xml.Tag ("colHeader", nameLabel);
        colHeader2.addAttribute("sort", "anchor");
        xml.append(colHeader2.toString());
    
        String typeLabel = labels.getMessage(SERVICE_TYPE);
        com.ibm.itim.util.xml.Tag colHeader3 = new com.ibm.itim.util.xml.Tag ("colHeader", typeLabel);
        colHeader3.addAttribute("sort", "text");
        xml.append(colHeader3.toString());
	    
	    xml.append(listHeader.close());
	    com.ibm.itim.util.xml.Tag listBody = new com.ibm.itim.util.xml.Tag ("listBody");
	    xml.append(listBody.open());
	    
	    Collection currentPageSelection = new Vector();
	    com.ibm.itim.util.xml.Tag pageNo = new com.ibm.itim.util.xml.Tag ("input");
	    pageNo.addAttribute("type", "hidden");
	    pageNo.addAttribute("name", "multiSelectPageNo");
	    // A requested page number of 0 is treated as page 1; the number is written as the hidden
	    // multiSelectPageNo field and also selects which page's saved choices to read.
	    int multiSelectPageNo = SearchUtility.getRequestedPageNo(req);
	    if (multiSelectPageNo == 0) multiSelectPageNo = 1;
	    pageNo.addAttribute("value", Integer.toString(multiSelectPageNo));
	    xml.append(pageNo.toString());
	    String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req, SERVICE_DN, multiSelectPageNo);
		// A null array means nothing was saved for this page, so the Vector stays empty and no
		// input is marked checked.
		if (currentPageSelectionArray != null)
		    for (int i=0; i < currentPageSelectionArray.length; i++) {
		        currentPageSelection.add(currentPageSelectionArray[i]);
		    }
	    
	    for (Iterator ite = searchCollection.iterator(); ite.hasNext(); ) {
	        // Every element of searchCollection must be a Service; any other type throws
	        // ClassCastException here.
	        Service service = (Service) ite.next();
	        // get attributes of the service
	        String serviceName = TextUtility.escapeSpecialCharacters(service.getName());
	        String serviceDN = (service.getDistinguishedName()).toString();
   
	        com.ibm.itim.util.xml.Tag row = new com.ibm.itim.util.xml.Tag ("row");
	        xml.append(row.open());
	       
	        if (destination) {
	            // A prefix match at offset 0 decides the input type: a destination starting with
	            // id_policy_main, password_policy_add or password_policy_modify gets checkboxes
	            // valued by DN, so several services can be picked; any other destination gets
	            // radio buttons valued by name, so only one can be picked. In both cases the
	            // checked state comes from whether the DN is in the saved selection.
	            com.ibm.itim.util.xml.Tag input = new com.ibm.itim.util.xml.Tag ("input");
	            //checking for password policy
	            if(ADD_URL.regionMatches(0,"id_policy_main",0,"id_policy_main".length()) || ADD_URL.regionMatches(0,"password_policy_add",0,"password_policy_add".length()) || ADD_URL.regionMatches(0,"password_policy_modify",0,"password_policy_modify".length())) 
					{				        
				        input.addAttribute("type", "checkbox");
				        input.addAttribute("name", SERVICE_DN);
				        input.addAttribute("value", serviceDN);
				        if (currentPageSelection.contains(serviceDN)) {
				            input.addAttribute("checked", "true");
				        }
			    }
	            else {
					input.addAttribute("type", "radio");
					input.addAttribute("name", SERVICE_DN);
					input.addAttribute("value", serviceName);
					if (currentPageSelection.contains(serviceDN)) {
					    input.addAttribute("checked", "true");
					}
				}
	            com.ibm.itim.util.xml.Tag action = new com.ibm.itim.util.xml.Tag ("action", input);
	            xml.append(action.toString());
	        }
	        
	        //hidden field to store the serviceName, keyed by serviceDN
	        com.ibm.itim.util.xml.Tag hiddenName = new com.ibm.itim.util.xml.Tag ("input");
	        hiddenName.addAttribute("type", "hidden");
	        hiddenName.addAttribute("name", serviceDN);
	        hiddenName.addAttribute("value", serviceName);
	        
	         //hidden field to store the serviceDN, keyed by serviceName
	        com.ibm.itim.util.xml.Tag hiddenDN = new com.ibm.itim.util.xml.Tag ("input");
	        hiddenDN.addAttribute("type", "hidden");
	        // Two services with the same escaped name give two hidden fields with that same field
	        // name.
	        hiddenDN.addAttribute("name", serviceName);
	        hiddenDN.addAttribute("value", serviceDN);
	        
	        // The cell content is the escaped name followed by the markup of both hidden inputs,
	        // joined as one string.
	        com.ibm.itim.util.xml.Tag cell2 = new com.ibm.itim.util.xml.Tag("data", serviceName + hiddenName.toString() + hiddenDN.toString());
	        xml.append(cell2.toString());
	        // The second column shows the service's profile name, under the serviceCategory
	        // header.
	        com.ibm.itim.util.xml.Tag cell3 = new com.ibm.itim.util.xml.Tag("data", TextUtility.escapeSpecialCharacters(service.getProfileName()));
	        xml.append(cell3.toString());
	        xml.append(row.close());
	    }
	    
	    xml.append(listBody.close());
	  
	    String postfix = "?";
	    String prefix = "";
	    
	    // The query is joined with "&amp;" because the link is embedded in XML; each absent
	    // parameter is written as the text null, for example destination_servlet=null.
	    String pageLink =  "search" + postfix + "destination_servlet" + "=" +  
									  encodeParam(req.getParameter("destination_servlet")) + "&amp;" +
									  "destination_servlet_operation" + "=" + encodeParam(OPERATION) + "&amp;" +
									  "operation" + "=" + encodeParam(OPERATION) + "&amp;" + "checkbox_input_type" + "=" + 
									  encodeParam(req.getParameter("checkbox_input_type")) + "&amp;" +
									  "category" + "=" + encodeParam(req.getParameter("category"));
	  
	    // The empty prefix leaves the link relative, starting at "search?", and SearchUtility
	    // receives the page count with it to build the paging XML.
	    String pageLinkXML = SearchUtility.getPageLinks(req, SearchUtility.getPageCount(req), prefix + pageLink);
		xml.append(pageLinkXML);
	
	    xml.append (list.close());
        xml.append (body.close());
	    xml.append (page.close());
	    
		return xml.toString();
	} 

    private static String escapeJSString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '.' || c == '-') {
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

    /**
     * Values are URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c"; null gives the text null. The
     * empty-string branch is not reached in practice, because every Java platform must support
     * UTF-8.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return "null";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
