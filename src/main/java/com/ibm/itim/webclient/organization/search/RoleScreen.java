/*
 * Renders one page of role search results as an XML page description, or hands the response to the
 * /org_role_list servlet instead. createScreen checks the destination_servlet request parameter.
 * When it is present, each row gets a selection control, and an add button posts the chosen role
 * DNs back to that servlet; the target and operation it resolves are kept in instance fields.
 * Breadcrumb path text is taken from the request, then the session, then a default, and a value
 * found is written back to the session. Page links repeat the destination parameters so that
 * paging keeps the same mode.
 */
package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.domain.Role;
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

/**
 * This class determines what output appears on the screen associated with
 * search results for roles.  It implements SearchResultScreen and provides
 * the role-specific presentation.
 */
public class RoleScreen implements SearchResultScreen {
    /**
     * Resource bundles for this plugin: labels supplies column headers, button text and the
     * default final path, and messages supplies the cue text.
     */
    private I18NMessage labels;
    private I18NMessage messages;
    private String lang;
    private static final String NAME = "name";
    private static final String EMAIL = "email";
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
    private static final String ASSIGN_ROLE_IMAGE = "buttonassignroles";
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
    private static final String CUE = "searchListCue";
    private static final String ROLE_LIST = "ROLE_LIST";
    /**
     * Returned by getForwardToServlet, so callers are always told to pass results to a servlet.
     */
    private static final boolean FORWARD = true;
    private static final String GO_BACK = "buttongoback";
    /**
     * Target servlet, operation and mode for the add button and row controls, set by createScreen
     * from the request. They stay on this object, so a later call without destination_servlet
     * reuses them, and destination never goes back to false once set.
     */
    private String ADD_URL = "";
    private boolean destination = false;
    private String OPERATION = "add";
	/**
	 * Name of each row's radio button or checkbox, whose value is the role's distinguished name,
	 * and the parameter name handed to MultiSelectUtility.
	 */
	public static final String ROLE_DN="role_dn";

    /**
     * Leaves labels, messages and lang null; createScreen dereferences labels, so an instance
     * built this way cannot render a screen.
     */
    RoleScreen() {
    }

    /**
     * Constructs the RoleScreen object with the servlet-specific
     * I18NMessage objects.
     * 
     * @param lang a String representing the user locale.
     * @param labels the labels object for the current plugin.
     * @param messages the messages object for the current plugin.
     */
    public RoleScreen(
        String lang,
        I18NMessage labels,
        I18NMessage messages) {
        this.labels = labels;
        this.messages = messages;
        this.lang = lang;
    }

    /**
     * Tells whether the search results are directed to a servlet.
     * 
     * @return a boolean indicating whether to direct the search results to a
     * servlet.
     */
    public boolean getForwardToServlet() {
        return FORWARD;
    }

    private static String escapeForScriptString(String value) {
        String text = String.valueOf(value);
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c < 128 && Character.isLetterOrDigit(c)) || c == '_' || c == '-' || c == '.' || c == '/') {
                out.append(c);
            } else {
                String hex = Integer.toHexString(c);
                out.append("\\u");
                // Pads short hex to four digits; a char never exceeds 0xffff, so the hex is never
                // longer than four.
                for (int j = hex.length(); j < 4; j++) {
                    out.append('0');
                }
                out.append(hex);
            }
        }
        return out.toString();
    }

    /**
     * URL-encodes a query value as UTF-8; for example, a b&c gives a+b%26c. String.valueOf is
     * applied first, so a null parameter becomes the text null. Every Java platform must support
     * UTF-8, so the empty-string fallback is not expected to be reached.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Sets a UTF-8 content type and includes the /org_role_list servlet, so that servlet's output
     * is written into this response while control returns here afterwards.
     */
    public void redirectToServlet(
        HttpServletRequest req,
        HttpServletResponse res,
        Collection results) {

        BaseServlet.setUTF8ContentType(res);
        RequestDispatcher dispatcher =
            req.getRequestDispatcher("/org_role_list");
        try {
            dispatcher.include(req, res);
        } catch (Exception e) {
        }
    }

    /**
     * Creates the XML associated with the assignment screen for role search 
     * results. 
     *
     * @param servletContext the servlet that currently holding the bulk of
     * search servlet state
     * @param req the servlet's HTTP request
     * @param searchCollection the <code>Collection</code> containing
     * the results for the current page
     *
     * @return a String containing the XML for the assignment screen
     */
    public String createScreen(
        ServletContext servletContext,
        HttpServletRequest req,
        Collection searchCollection) {

    	// Uses only an existing session; it is read and written below only when
    	// destination_servlet is present.
    	HttpSession session = req.getSession(false);
		// The operation falls back from destination_servlet_operation to operation to add, and
		// null, blank or the text null count as missing. For example,
		// destination_servlet_operation=null with no operation parameter yields add.
		if (req.getParameter("destination_servlet") != null) {
			ADD_URL = req.getParameter("destination_servlet");
			OPERATION = req.getParameter("destination_servlet_operation");
			if (OPERATION == null || OPERATION.trim().length() == 0 || OPERATION.equals("null")) {
				OPERATION = req.getParameter("operation");
			}
			if (OPERATION == null || OPERATION.trim().length() == 0 || OPERATION.equals("null")) {
				OPERATION = "add";
			}
			destination = true;
		}
		// Hands this request and the role_dn name to MultiSelectUtility before any row control is
		// rendered.
		MultiSelectUtility.addCurrentPageSelection(req, ROLE_DN);
        
        StringBuffer xml = new StringBuffer("");

        Tag page = new Tag("page");
        page.addAttribute("name", SEARCH_RESULTS_LIST);
        xml.append(page.open());

        Tag head = new Tag("head");
        xml.append(head.open());
        
		// Defaults used outside destination mode: the context's base path and a fixed final path
		// text.
		String pathText = UIContext.getPathBase(req);
		String pathTextFinal = "Search Results";        
		Tag pathFinal = new Tag("finalPath", pathTextFinal);
		
        // In destination mode the path comes from the path parameter, else from the session. A
        // value found is saved to the session so that later pages without the parameter keep it,
        // and it is escaped for XML before output.
        if (req.getParameter("destination_servlet") != null) {
			Tag path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
            pathText = req.getParameter("path");
            if (pathText == null || pathText.equalsIgnoreCase("")) {
				pathText = (String) session.getAttribute("path");
				if ( pathText == null || pathText.equalsIgnoreCase("")) {
				}else{
					path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
					session.setAttribute("path", pathText);
				}
			} else {
				session.setAttribute("path", pathText);
            }
            Tag pathInfo = new Tag("pathInfo");
			pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels)); 
            xml.append(pathInfo.open());
			path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
            xml.append(path.toString());
			// Final path follows the same request-then-session order and falls back to the
			// ROLE_LIST label; that fallback is not stored in the session.
			pathTextFinal = req.getParameter("finalPath");
			if (pathTextFinal == null || pathTextFinal.equalsIgnoreCase("")) {
				pathTextFinal = (String)session.getAttribute("finalPath");
				if (pathTextFinal == null || pathTextFinal.equalsIgnoreCase("")) {
					pathTextFinal = labels.getMessage(ROLE_LIST);
				}else{
					pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
					session.setAttribute("finalPath", pathTextFinal);
				}
			} else {
				session.setAttribute("finalPath", pathTextFinal);
			}
			pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
			xml.append(pathFinal.toString());
			xml.append(pathInfo.close());
        } else {
            // Outside destination mode the base path is written without escaping.
            Tag pathInfo = new Tag("pathInfo");
			pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels)); 
            xml.append(pathInfo.open());
            Tag path = new Tag("path", pathText);
            xml.append(path.toString());
            xml.append(pathFinal.toString());
            xml.append(pathInfo.close());
		}

        Tag title = new Tag("title");
        xml.append(title.open());
        labels.getMessage(SEARCH_KEY);
        xml.append(title.close());
        xml.append(head.close());

        Tag body = new Tag("body");
        xml.append(body.open());

        String cueMessage = messages.getMessage(CUE);
        Tag cue = new Tag("cue", cueMessage);
        xml.append(cue.toString());
        
    	String helpTopic = SearchServlet.getHelpTopicForResults(req);
		// Uses the results help topic from SearchServlet when one is set, otherwise the fixed
		// topic for adding organization roles.
		xml.append(HelpUtil.constructHelpIcon(servletContext, req, helpTopic == null ? "SEARCH_RESULTS_TOADD_ORGROLE" : helpTopic));

        Tag list = new Tag("list");
		list.addAttribute("dataCols", "3");
		list.addAttribute("actionCols", "1");        
		xml.append(list.open());

        Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
        xml.append(listHeader.open());

        Tag subtitle = new Tag("subtitle");
        xml.append(subtitle.open());
        xml.append(subtitle.close());

		// The add button appears only in destination mode. It calls submitSearch with the target
		// servlet, the operation and the no-selection message, each escaped for a JavaScript
		// string.
		if ( destination ){
			// Add role tag, action=add_role, icon=add
			String addSearchAlt = labels.getMessage(ADD_SEARCH_ALT);
			String dumbUserMessage = labels.getMessage(SELECT_SOMETHING);
        
        Button newButton =
				new Button(new StringBuffer().append("javascript:submitSearch(document.forms['body'],'").append(escapeForScriptString(ADD_URL))
					.append("','").append(escapeForScriptString(OPERATION)).append("','")
					.append(BaseServlet.escapeUnicodeInJS(dumbUserMessage))
					.append("');")
					.toString(), addSearchAlt, SEARCH_ADD_IMAGE);
			xml.append(newButton.toString());	
		}

		// add generic back button
		Button backButton = new Button("javascript:goBack()", labels.getMessage(GO_BACK), "buttonback"); 
		xml.append(backButton.toString()); 

		// Empty header above the selection column, so the headers line up with rows that carry an
		// action cell.
		if ( destination ){
        	Tag colHeader1 = new Tag("colHeader");
        	xml.append(colHeader1.toString());
		}
        String nameLabel = labels.getMessage(NAME);
        Tag colHeader2 = new Tag("colHeader", nameLabel);
        colHeader2.addAttribute("sort", "text");
        xml.append(colHeader2.toString());

		String descriptionLabel = labels.getMessage(DESCRIPTION);        
		Tag colHeader3 = new Tag("colHeader", descriptionLabel);
		colHeader3.addAttribute("sort", "text");
		xml.append(colHeader3.toString());
        xml.append(listHeader.close());

        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());

		Collection currentPageSelection = new Vector();
		// Only the provisioning_policy_mgr target gets multi-select. A hidden multiSelectPageNo
		// field records which page was shown, with page 0 treated as page 1, and the DNs selected
		// earlier on that page are loaded so their checkboxes start checked.
		if(ADD_URL.equals("provisioning_policy_mgr")){

			Tag pageNo = new Tag("input");
			pageNo.addAttribute("type","hidden");
			pageNo.addAttribute("name","multiSelectPageNo");
			int multiSelectPageNo = SearchUtility.getRequestedPageNo(req);
			if(multiSelectPageNo == 0){
				multiSelectPageNo = 1;
			}
			pageNo.addAttribute("value",Integer.toString(multiSelectPageNo));
			xml.append(pageNo.toString());
	
			String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req, ROLE_DN, multiSelectPageNo);
			if ( currentPageSelectionArray != null ) {
				for ( int i = 0 ; i < currentPageSelectionArray.length ; i++ ) {
					currentPageSelection.add( currentPageSelectionArray[i] );
				}
			}
		}
        // Each element must be a Role; any other type fails the cast.
        Iterator ite = searchCollection.iterator();
        while (ite.hasNext()) {
            Role role = (Role) ite.next();
            Tag row = new Tag("row");
            xml.append(row.open());
 
			if(destination) {
            Tag input = new Tag("input");            
			// Checkboxes let several roles be chosen for provisioning_policy_mgr; every other
			// target gets same-named radio buttons, so only one role can be chosen.
			if ( ADD_URL.equals("provisioning_policy_mgr") ) {
				input.addAttribute("type", "checkbox");
			} else{
				input.addAttribute("type", "radio");
			}
            input.addAttribute("name", ROLE_DN); 
            input.addAttribute("value", role.getDistinguishedName().toString());
			if ( currentPageSelection.contains( role.getDistinguishedName().toString() )){
				input.addAttribute("checked", "true");
			}
			Tag action = new Tag("action", input);			
            xml.append(action.toString());
			}

            // Name and description are escaped for XML before they become cell text.
            Tag cell2 = new Tag("data", TextUtility.escapeSpecialCharacters(role.getName()));
            xml.append(cell2.toString());

			Tag cell3 = new Tag("data", TextUtility.escapeSpecialCharacters(role.getDescription()));
            xml.append(cell3.toString());
            xml.append(row.close());
        }

        // Carries the help topic into the next request as a hidden field, so other pages of
        // results keep the same help.
        if (helpTopic != null) {
        	Tag helpTopicTag = new Tag("input");
			helpTopicTag.addAttribute("type", "hidden");
			helpTopicTag.addAttribute("name", "searchResults_helpTopic");
			helpTopicTag.addAttribute("value", helpTopic);	
			xml.append(helpTopicTag.toString());
        }

        xml.append(listBody.close());

		String postfix = "&amp;";
		String prefix = "main.jsp?target=";
		if ( (UIContext.getUIContext(req).equals("provisioning")) ||
				 (UIContext.getUIContext(req).equals("report"))){
			postfix = "?";
			prefix = "";
		}
		// Base query for the page links, repeating the destination parameters so that another page
		// renders in the same mode. OPERATION is sent both as destination_servlet_operation and as
		// operation, and &amp; separates pairs because the link sits inside XML. Absent parameters
		// are sent as the text null, which the operation fallback above treats as missing.
		String pageLink = new StringBuffer().append("search?")
			.append("destination_servlet=").append(encodeParam(req.getParameter("destination_servlet")))
			.append("&amp;")
			.append("destination_servlet_operation").append("=").append(encodeParam(OPERATION))
			.append("&amp;")
			.append("operation").append("=").append(encodeParam(OPERATION))
			.append("&amp;")
			.append("checkbox_input_type").append("=").append(encodeParam(req.getParameter("checkbox_input_type")))
			.append("&amp;")
			.append("category").append("=").append(encodeParam(req.getParameter("category"))).toString();
		// SearchUtility builds the page navigation from the page count and this base link.
		String pageLinkXML = SearchUtility.getPageLinks(req, SearchUtility.getPageCount(req), pageLink);			

		xml.append(pageLinkXML);

        xml.append(list.close());
        xml.append(body.close());
        xml.append(page.close());
        return xml.toString();
    }
}
