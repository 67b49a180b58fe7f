/*
 * Renders directory-object search results, each shown by its name, as page XML, and can instead
 * hand the request to the /bp_list servlet. createScreen first copies any destination servlet and
 * operation from the request into instance fields. It then writes the head with its navigation
 * path, the buttons and column headers, one row per result and finally the page links. When a
 * destination is known, each row gets a selection input carrying the object's DN plus a hidden
 * field mapping that DN to its name, and an add button submits the selection to the stored
 * destination. The destination fields live on the instance, so they carry over between calls on
 * the same object.
 */
package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BPUnitScreen implements
        SearchResultScreen {
    /**
     * Label bundle supplying column headers, button texts, the add button's no-selection message
     * and the fallback final path.
     */
    private I18NMessage labels;

    /**
     * Message bundle; read here only for the list cue.
     */
    private I18NMessage messages;

    private String lang;

    private static final String NAME = "name";

    private static final String EMAIL = "email";

    private static final String STATUS = "status";

    private static final String SELECT = "select";

    private static final String TYPE = "type";

    private static final String EXPIRATIONDATE = "expirationdate";

    private static final String USERID = "userid";

    private static final String ACTIVE = "active";

    private static final String INACTIVE = "inactive";

    private static final String SEARCH_RESULTS_LIST = "searchresultlist";

    private static final String DELETE = "delete";

    private static final String SEARCH_MODIFY_URL = "search_modify";

    private static final String SEARCH_ADD_URL = "search_add";

    private static final String SEARCH_RESTORE_URL = "search_restore";
    
    private static final String SEARCH_ADD_IMAGE = "buttoncontinue";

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

    private static final String BU_DN = "bu_dn";

    private static final String BU_NAME = "bu_name";

    /**
	 * CHECKBOX_INPUT_TYPE is used to tell which kind of input object should be
	 * created when executing createScreen() method. CHECKBOX input is used for
	 * multiple_select mode and RADIO BOX input is used for single_select mode.
	 */
    private static String CHECKBOX_INPUT_TYPE = "checkbox_input_type";

    private static final String CUE = "searchListCue";

    private static final String BP_UNIT_LIST = "BP_UNIT_LIST";
    /**
     * Per instance; the value set by a request is kept for later calls on this instance until it
     * is overwritten.
     */
    private String ADD_URL = "";

    /**
     * Also per instance; starts as "add" and is replaced whenever a
     * destination servlet parameter arrives.
     */
    private String OPERATION = "add";
    
    /**
     * Turns on the add button, the selection column and the per-row inputs. It is set only when a
     * request carries destination_servlet and is never cleared in this class, so once true it
     * stays true for every later call on this instance.
     */
    private boolean destination = false;

    private static final boolean FORWARD = true;

    private static final String GO_BACK = "buttongoback";

    BPUnitScreen() {
    }

    public BPUnitScreen(String lang, I18NMessage labels, I18NMessage messages) {
        this.labels = labels;
        this.messages = messages;
        this.lang = lang;
    }

    public boolean getForwardToServlet() {
        return FORWARD;
    }
    
    /**
     * Sets a UTF-8 content type, then includes the output of /bp_list into this response using the
     * same request. Any exception from the include is caught here and not rethrown, so the caller
     * sees a normal return.
     */
    public void redirectToServlet(HttpServletRequest req,
            HttpServletResponse res, Collection results) {
        BaseServlet.setUTF8ContentType(res);
        RequestDispatcher dispatcher = req
                .getRequestDispatcher("/bp_list");
        try {
            dispatcher.include(req, res);
        } catch (Exception e) {
        }
    }

    /**
     * Each element of searchCollection is cast to DirectoryObject when its row is written. The
     * session comes from getSession(false), so it can be null; it is only read or written in the
     * destination branch.
     */
    public String createScreen(ServletContext servletContext,
            HttpServletRequest req, Collection searchCollection) {
        HttpSession session = req.getSession(false);
        //save destination servlet if destination servlet has been passed from reuest
        if (req.getParameter("destination_servlet") != null) {
        	ADD_URL = req.getParameter("destination_servlet");
        	// A missing, blank or literal "null" destination_servlet_operation falls back to the
        	// plain operation parameter, which may itself be null.
        	OPERATION = req.getParameter("destination_servlet_operation");
        	if (OPERATION == null || OPERATION.trim().length() == 0 || OPERATION.equals("null") ) {
        	   OPERATION = req.getParameter("operation");
        	}
        	destination = true;
        }
        
        StringBuffer xml = new StringBuffer("");
        Tag page = new Tag("page");
        page.addAttribute("name", SEARCH_RESULTS_LIST);
        xml.append(page.open());
        Tag head = new Tag("head");
        xml.append(head.open());

        // The literal "Search Results" is the default final path, kept only when no destination
        // servlet is given.
        String pathText = UIContext.getPathBase(req);
        String pathTextFinal = "Search Results";
        Tag pathFinal = new Tag("finalPath", pathTextFinal);
    	
        // With a destination servlet, a non-empty request path wins and is saved in the session;
        // otherwise the session copy is reused. For example, a first request with path=A stores A,
        // and a later page request without path reads A back from the session.
        if (req.getParameter("destination_servlet") != null) {
            Tag path = new Tag("path",
                TextUtility.escapeSpecialCharacters(pathText));
           // Replaces the base path; the tag built just above is kept only when no path is found.
           pathText = req.getParameter("path"); 
            if (pathText != null && !pathText.equalsIgnoreCase("")) {
                session.setAttribute("path", pathText);
            } else {
                pathText = (String) session.getAttribute("path");
                if (pathText != null && !pathText.equalsIgnoreCase("")) {
                    path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
                    session.setAttribute("path", pathText);
                }
            }
            Tag pathInfo = new Tag("pathInfo");
            pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
             xml.append(pathInfo.open());
             // Built from pathText; when neither request nor session supplied a path, the base
             // path tag is kept.
             if (pathText != null) {
                 path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
             }
             xml.append(path.toString());
             // The final path follows the same request-then-session order and falls back to the
             // BP_UNIT_LIST label; the tag built inside the session branch is rebuilt just after,
             // so only pathTextFinal matters.
             pathTextFinal = req.getParameter("finalPath");
             if (pathTextFinal != null && !pathTextFinal.equalsIgnoreCase("")) {
                session.setAttribute("finalPath", pathTextFinal);
            }else {
                pathTextFinal = (String) session.getAttribute("finalPath");
                if (pathTextFinal != null && !pathTextFinal.equalsIgnoreCase("")) {
                    pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
                    session.setAttribute("finalPath", pathTextFinal);
                }else {
                    pathTextFinal = labels.getMessage(BP_UNIT_LIST);
                }
            }
            pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
            xml.append(pathFinal.toString());
            xml.append(pathInfo.close());
        }else {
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
            String searchLabel = labels.getMessage(SEARCH_KEY);
            System.err.println("SearchListServlet, SEARCHLabel = "
                    + searchLabel);
        xml.append(title.close());
        xml.append(head.close());
        Tag body = new Tag("body");
        xml.append(body.open());
        String cueMessage = messages.getMessage(CUE);
        Tag cue = new Tag("cue", cueMessage);
        xml.append(cue.toString());

        // A help topic supplied for the results takes precedence; otherwise
        // SEARCH_RESULTS_TOADD_BPUNIT is used.
        String helpTopic = SearchServlet.getHelpTopicForResults(req);
        xml.append(HelpUtil.constructHelpIcon(servletContext, req, helpTopic == null ?
                "SEARCH_RESULTS_TOADD_BPUNIT" : helpTopic));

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

        // The add button is a javascript: call carrying the stored destination URL and operation.
        // Both go through escapeForScript so quotes or markup in them cannot end the quoted script
        // arguments; the no-selection message is escaped for JavaScript separately.
        if (destination) {
	    	String addSearchAlt = labels.getMessage(ADD_SEARCH_ALT);
	    	String dumbUserMessage = labels.getMessage("noselection");	    	
	    	Button newButton = new Button(
	    			new StringBuffer().append("javascript:submitSearch(document.forms['body'],'")
	    			.append(escapeForScript(ADD_URL)).append("','")
	    			.append(escapeForScript(OPERATION)).append("','")
	    			.append(BaseServlet.escapeUnicodeInJS(dumbUserMessage))
	    			.append("');").toString(),
	                addSearchAlt, SEARCH_ADD_IMAGE);
        	xml.append(newButton.toString());
        }
        
        Button backButton = new Button("javascript:goBack()",
                labels.getMessage(GO_BACK), "buttonback");
        xml.append(backButton.toString());

        // Empty header over the selection column, written only when rows carry a selection input,
        // so header and row cells line up.
        if (destination) {
	        Tag colHeader1 = new Tag("colHeader");
	        xml.append(colHeader1.toString());
        }
        
        Tag colHeader2 = new Tag("colHeader", labels.getMessage(NAME));
        colHeader2.addAttribute("sort", "data");
        xml.append(colHeader2.toString());

        xml.append(listHeader.close());
        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());

        // Hidden fields resubmitted with the form: the category, plus the request's destination
        // servlet and the stored operation, escaped for markup.
        Input category = new Input("hidden", "category", "BusinessPartnerOrganization");
        xml.append(category.toString());
        
        Input destinationInput = new Input("hidden", "destination_servlet", escapeMarkup(req.getParameter("destination_servlet")));
        xml.append(destinationInput.toString());
        
        Input destOperationInput = new Input("hidden", "destination_servlet_operation", escapeMarkup(OPERATION));
        xml.append(destOperationInput.toString());
        
        // Only a case-insensitive "true" gives checkboxes; anything else, including an absent
        // parameter, gives radio buttons.
        String checkboxType = req.getParameter(CHECKBOX_INPUT_TYPE);
        if (checkboxType != null && checkboxType.equalsIgnoreCase("true")) {
            checkboxType = "checkbox";
        }else {
            checkboxType = "radio";
        }
        
        // A non-DirectoryObject element throws ClassCastException here and no page is returned.
        Iterator ite = searchCollection.iterator();

        while (ite.hasNext()) {
            DirectoryObject businessUnit = (DirectoryObject) ite.next();
            String buDN = businessUnit.getDistinguishedName().toString();
            String escBUName = TextUtility.escapeSpecialCharacters(businessUnit
                    .getName());
            Tag row = new Tag("row");
            xml.append(row.open());
            if (destination) {
	            Tag input = new Tag("input");
	            input.addAttribute("type", checkboxType);
	            input.addAttribute("name", BU_DN);
	            input.addAttribute("value", buDN);
	            Tag action = new Tag("action", input);
	            xml.append(action.toString());
	
	            // append attribute name. This is used for name resolving when
				// single
				// select is requested.
	            Tag input1 = new Tag("input");
	            input1.addAttribute("type", "hidden");
	            // Naming the field after the DN pairs a selected bu_dn value X with the hidden
	            // field named X, which holds that row's escaped name.
	            input1.addAttribute("name", buDN);
	            input1.addAttribute("value", escBUName);
	            xml.append(input1.toString());
	
            }

            Tag cell2 = new Tag("data", escBUName);
            xml.append(cell2.toString());

            xml.append(row.close());

        }
        xml.append(listBody.close());

        // Page links use the request's page count; if building them fails, the error is logged and
        // the page is returned without links.
        try {
            String pageLinks = SearchUtility.getPageLinks(req,SearchUtility.getPageCount(req), "search");
            xml.append(pageLinks);
        } catch (Exception e) {
            SystemLog
            		.getInstance()
            		.logError(this,
            				new StringBuffer()
            						.append("Unable to construct links for results page ( ")
            						.append(e.getMessage()).append(")")
            						.toString(), e);
        }

        xml.append(list.close());
        xml.append(body.close());
        xml.append(page.close());

        return xml.toString();
    }

    /**
     * Returns null for null input instead of calling the escaper.
     */
    private static String escapeMarkup(String value) {
        return value == null ? null : TextUtility.escapeSpecialCharacters(value);
    }

    private static String escapeForScript(String value) {
        String text = String.valueOf(value);
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<'
                    || c == '>' || c == '&' || c == '%') {
                escaped.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
