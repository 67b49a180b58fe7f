/*
 * Builds the XML page that lists system roles found by a search, for a search servlet that renders
 * result screens. The list can also let the user pick roles for another servlet. createScreen
 * reads request parameters and session attributes to build the breadcrumb path, the add and back
 * buttons, the column headers and one row per role, and finishes with paging links. When a
 * destination_servlet parameter is present, each row gets a checkbox, and boxes the user ticked
 * earlier on that page are shown ticked again. getForwardToServlet and redirectToServlet pass the
 * request on to the /system_role_list servlet.
 */
package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.UIContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SystemRoleScreen implements SearchResultScreen {
	
	/**
	 * Label and message bundles and the language code come from the three-argument constructor;
	 * labels and messages are read throughout createScreen.
	 */
	private I18NMessage labels;
	private I18NMessage messages;
	private String lang;
	
	private static final String NAME = "name";
	private static final String EMAIL = "email";
	private static final String ID = "id";
	private static final String STATUS = "status";
	private static final String DESCRIPTION = "description";
	private static final String SELECT = "select";
	private static final String TYPE = "type";
	private static final String INITIALDATE = "initialdate";
	private static final String EXPIRATIONDATE = "expirationdate";
	private static final String USERID = "userid";
	/**
	 * ADD_URL and destination are set from the destination_servlet parameter and are not reset
	 * inside createScreen, so an instance used again keeps the values from an earlier request.
	 */
	private String ADD_URL = "";
	private boolean destination = false;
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
	public static final String SYS_ROLE_CHECKBOX = "sysRoleCB";
	
	private static final boolean FORWARD = true;
	
	private static final String ADD_SEARCH_ALT = "addsearchAlt";
	private static final String SUSPEND_SEARCH_ALT = "suspendsearchAlt";
	private static final String RESTORE_SEARCH_ALT = "restoresearchAlt";
	private static final String ASSIGN_ROLE_ALT = "assignRoleAlt";
	private static final String DELETE_ALT = "deletesearchAlt";
	private static final String SEARCH_KEY = "searchkey";
	private static final String SYSTEM_ROLE_LIST = "SYSTEM_ROLE_LIST";
	private static final String CUE = "searchListCue";
	private static final String GO_BACK = "buttongoback";
	
	/**
	 * Starts as "add" and may be replaced by the operation or destination_servlet_operation
	 * parameter; it is an instance field, so a replaced value carries over to later calls.
	 */
	private String ADD_ACTION = "add";
	
	/**
	 * Leaves labels, messages and lang null, and createScreen calls labels.getMessage on every
	 * path, so screens must be built with the three-argument constructor.
	 */
	SystemRoleScreen(){}
	
	public SystemRoleScreen(String lang, I18NMessage labels, I18NMessage messages) {
		this.labels = labels;
		this.messages = messages;
		this.lang = lang;
	}
	
	public boolean getForwardToServlet() {
		return FORWARD;
	}
	
	public void redirectToServlet(HttpServletRequest req, HttpServletResponse res, Collection results) {
		
		// The content type is set before the include, because an included servlet's response
		// headers are not applied.
		BaseServlet.setUTF8ContentType(res);					// Ensure POST response is UTF encoded
		RequestDispatcher dispatcher = req.getRequestDispatcher(
			"/system_role_list");
		try {
			dispatcher.include(req, res);
		} catch (Exception e) {
		}
	}
	
	public String createScreen(ServletContext servletContext, HttpServletRequest req, Collection searchCollection) {	
		
		// Passing false does not create a session; the session is only read or written when
		// destination_servlet is present.
		HttpSession session = req.getSession(false);
	
		
		if( req.getParameter( "destination_servlet" ) != null)
		{
			ADD_URL = req.getParameter( "destination_servlet" );
			destination = true;
		}
		
		// Called before any output is built and before getCurrentPageSelection is read further
		// down, with the same checkbox name, so both work on the same selection.
		MultiSelectUtility.addCurrentPageSelection(req,SYS_ROLE_CHECKBOX);

		StringBuffer xml = new StringBuffer( "" );
		
		Tag page = new Tag( "page" );
		page.addAttribute( "name", SEARCH_RESULTS_LIST );
		xml.append( page.open() );
		
		
		Tag head = new Tag( "head" );
		xml.append( head.open() );	
		
		String pathText = UIContext.getPathBase(req);
		String pathTextFinal =  "Search Results";
		Tag pathFinal = new Tag( "finalPath",pathTextFinal);
		// In picker mode, path and finalPath come from the request and are saved to the session,
		// or else come from the session. Text in this mode is escaped; the non-picker branch uses
		// the base path and the fixed "Search Results" text as they are.
		if( req.getParameter( "destination_servlet" )!= null)
		{
			Tag path = new Tag( "path", TextUtility.escapeSpecialCharacters( pathText ) );
			// Path comes from the request, otherwise from the session
			pathText = req.getParameter( "path" );
			if( pathText != null && !pathText.equalsIgnoreCase("") )
			{
				session.setAttribute( "path", pathText );
			}
			else
			{
				pathText = (String) session.getAttribute( "path" );
				if( pathText != null && !pathText.equalsIgnoreCase("") )
				{
					path = new Tag( "path", TextUtility.escapeSpecialCharacters( pathText ) );
					session.setAttribute( "path", pathText );
				}
			}
			Tag pathInfo = new Tag( "pathInfo" );
			pathInfo.addAttribute("dir",I18NMessage.getLanguageDirection(labels));
			xml.append( pathInfo.open() );
			path = new Tag( "path", TextUtility.escapeSpecialCharacters( pathText ) );
			xml.append( path.toString() );
			
			// Final path comes from the request, the session, or the default label
			pathTextFinal = req.getParameter( "finalPath" );
			if( pathTextFinal != null && !pathTextFinal.equalsIgnoreCase("") )
			{
				session.setAttribute( "finalPath", pathTextFinal );
			}
			else
			{
				pathTextFinal = (String) session.getAttribute( "finalPath" );
				if( pathTextFinal != null && !pathTextFinal.equalsIgnoreCase("") )
				{
					pathFinal = new Tag( "finalPath", TextUtility.escapeSpecialCharacters( pathTextFinal ) );
					session.setAttribute( "finalPath", pathTextFinal );
				}
				else
				{
					pathTextFinal = labels.getMessage( SYSTEM_ROLE_LIST );
				}
			}
			pathFinal = new Tag( "finalPath", TextUtility.escapeSpecialCharacters( pathTextFinal ) );
			xml.append( pathFinal.toString() );
			xml.append( pathInfo.close() );
		}
		else
		{
			Tag pathInfo = new Tag( "pathInfo" );
			pathInfo.addAttribute("dir",I18NMessage.getLanguageDirection(labels));
			xml.append( pathInfo.open() );
			Tag path = new Tag( "path", pathText );
			xml.append( path.toString() );
			xml.append( pathFinal.toString() );
			xml.append( pathInfo.close() );
		}
		
		Tag title = new Tag( "title" );
		xml.append( title.open() );		
		labels.getMessage(SEARCH_KEY);
		xml.append( title.close() );
		
		xml.append( head.close() );
		
		
		Tag body = new Tag( "body" );
		xml.append( body.open() );
		
		String cueMessage = messages.getMessage("searchListCue");
		Tag cue = new Tag( "cue", cueMessage );
		xml.append( cue.toString() );

        // Add help
        String helpTopic = SearchServlet.getHelpTopicForResults(req);
        xml.append(HelpUtil.constructHelpIcon(servletContext, req, (helpTopic == null) ?
                "SEARCH_RESULTS_TOADD_SYSROLE" :
                helpTopic));
		
		Tag list = new Tag( "list" );
		// Declares three data columns and one action column for the list renderer; the headers
		// below add an empty column only when checkboxes are shown.
		list.addAttribute( "dataCols", "3" );
		list.addAttribute( "actionCols", "1" );
		xml.append( list.open() );
		
		Tag listHeader = new Tag( "listHeader" );
		listHeader.addAttribute("noAbort","true");
		xml.append( listHeader.open() );
		
		Tag subtitle = new Tag( "subtitle" );
		xml.append( subtitle.open() );
		xml.append( subtitle.close() );
		
		 // A blank or whitespace-only operation parameter leaves ADD_ACTION as it is.
		 if( req.getParameter( "operation") != null )
		{
			if( req.getParameter( "operation").trim().length() != 0  )
				ADD_ACTION = req.getParameter("operation");
			
		}
		
		// The literal text "null", possibly with spaces around it, is treated as no operation and
		// replaced by destination_servlet_operation. For example, operation=" null" with
		// destination_servlet_operation="x" gives "x".
		if(ADD_ACTION != null && ADD_ACTION.trim().length() != 0 && ADD_ACTION.trim().equals("null"))
			ADD_ACTION = req.getParameter( "destination_servlet_operation" );
	
		// Both ACI targets get the principal add action. "aci_control_1" is mapped afterward to
		// the aci_control servlet with the authority add action, and the equals tests are exact,
		// so the two cases never overlap.
		if( ADD_URL.equals("aci_control") || ADD_URL.equals("report_aci_control") )
		{
			ADD_ACTION = "prin_add";
		}
		
		if( ADD_URL.equals("aci_control_1") )
		{
			ADD_URL = "aci_control";
			ADD_ACTION = "auth_add";
		}
        
		Button newButton;
				
		
		if( destination)
		{
			String addSearchAlt = labels.getMessage( ADD_SEARCH_ALT );
			String dumbUserMessage = labels.getMessage("noselection");
			
			
			newButton = new Button( "javascript:submitSearch(document.forms['body'],'"+escapeJSStringLiteral(ADD_URL)+"','"+escapeJSStringLiteral(ADD_ACTION)+"','"+BaseServlet.escapeUnicodeInJS(dumbUserMessage)+"');", addSearchAlt, SEARCH_ADD_IMAGE );
			xml.append( newButton.toString() );
			
		}
		
		Button backButton = new Button( "javascript:goBack()", labels.getMessage(GO_BACK), "buttonback" );
		xml.append( backButton.toString() );
		
		
		// In picker mode an empty header sits over the checkbox column so the name and description
		// headers line up with their data.
		if( destination )
		{
			Tag colHeader1 = new Tag( "colHeader");
			xml.append( colHeader1.toString() );	
		}
		
		String nameLabel = labels.getMessage( NAME );
		Tag colHeader2 = new Tag( "colHeader", nameLabel );
		colHeader2.addAttribute("sort","anchor");
		xml.append( colHeader2.toString() );
		
		String descriptionLabel = labels.getMessage( DESCRIPTION );
		Tag colHeader3 = new Tag( "colHeader", descriptionLabel );
		colHeader3.addAttribute("sort","text");
		xml.append( colHeader3.toString() );
		
		xml.append( listHeader.close() );
		
		Tag listBody = new Tag( "listBody" );
		xml.append( listBody.open() );	
		
		// A hidden field holds the current page number, and that same number selects which saved
		// checkbox state is read back. When getRequestedPageNo returns 0, page 1 is used, so the
		// first page's state is read.
		Tag pageNo = new Tag("input");
		pageNo.addAttribute("type","hidden");
		pageNo.addAttribute("name","multiSelectPageNo");
		int multiSelectPageNo = SearchUtility.getRequestedPageNo(req);
		if (multiSelectPageNo == 0) multiSelectPageNo = 1; //Default to 1.
		pageNo.addAttribute("value", Integer.toString(multiSelectPageNo));
		xml.append (pageNo.toString());

		//check previously selected entries for this checkbox
		String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req,SYS_ROLE_CHECKBOX,multiSelectPageNo);
		
		// The array is copied into a collection so each row can test its DN with contains. A null
		// array gives an empty collection, so no box is ticked.
		Collection currentPageSelection = new Vector();
		if (currentPageSelectionArray != null){
			for (int i=0; i<currentPageSelectionArray.length; i++){
				currentPageSelection.add(currentPageSelectionArray[i]);
			}
		}
		
		Iterator ite = searchCollection.iterator();

		while (ite.hasNext()) {
			
			SystemRole systemRole = (SystemRole) ite.next();
			
			String roleName = TextUtility.escapeSpecialCharacters( systemRole.getName());
            String roleDN = systemRole.getDistinguishedName().getAsString();
			String roleDescription =TextUtility.escapeSpecialCharacters( systemRole.getDescription() );
			
			// Skip roles of category 3 in search results
			if(systemRole.getCategory() == SystemRole.SYSTEMADMIN_CATEGORY){
				continue;
			}
			
			Tag row = new Tag( "row" );
			xml.append( row.open() );
			
			//print checkbox only if destination servlet is there
			if (destination) {
				Tag input = new Tag("input");
				input.addAttribute("type", "checkbox");
				input.addAttribute("name", SYS_ROLE_CHECKBOX); 
				input.addAttribute("value", systemRole.getDistinguishedName().toString()); 
				// The box is pre-checked when the role's DN string from getAsString was among the
				// values saved for this page.
				if (currentPageSelection.contains(roleDN)) {
					input.addAttribute( "checked", "true" );
				}
				Tag action = new Tag("action", input);
				xml.append(action.toString());
			}
	
			Tag cell2 = new Tag( "data", roleName );
			xml.append( cell2.toString() );
			
			Tag cell3 = new Tag( "data", roleDescription );
			xml.append( cell3.toString() );
			
			xml.append( row.close() );
		}
        
		// The help topic is written back as a hidden field so it can be sent with the next request
		// from this page.
		if (helpTopic != null) {
			Tag helpTopicTag = new Tag("input");
			helpTopicTag.addAttribute("type", "hidden");
			helpTopicTag.addAttribute("name", "searchResults_helpTopic");
			helpTopicTag.addAttribute("value", helpTopic);
			xml.append(helpTopicTag.toString());
		}
		
		xml.append( listBody.close() );
		
		// The paging link is placed in XML, so its parameters are joined with &amp;. Each value is
		// URL-encoded, and both operation and destination_servlet_operation get ADD_ACTION, so
		// moving to another page keeps picker mode and the chosen action.
		String pageLink = "search?destination_servlet="+PeopleListDisplay.encodeQueryValue(req.getParameter( "destination_servlet" ))+"&amp;destination_servlet_operation="+PeopleListDisplay.encodeQueryValue(ADD_ACTION)+"&amp;operation="+PeopleListDisplay.encodeQueryValue(ADD_ACTION)+"&amp;checkbox_input_type="+PeopleListDisplay.encodeQueryValue(req.getParameter("checkbox_input_type"))+"&amp;category="+PeopleListDisplay.encodeQueryValue(req.getParameter("category"));
		
		String pageLinkXML = SearchUtility.getPageLinks( req, SearchUtility.getPageCount(req), pageLink );

		xml.append( pageLinkXML );
		
		xml.append( list.close() );
		
		xml.append( body.close() );
		
		xml.append( page.close() );		
		
		return xml.toString(); 
	}
	
	private static String escapeJSStringLiteral(String value) {
		if (value == null) {
			return "null";
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '_' || c == '-' || c == '.') {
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
