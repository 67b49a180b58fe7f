/*
 * Builds the result page for a business partner person search, either by including the
 * /people_list servlet or as an XML page string from createScreen. createScreen resolves the
 * destination servlet and operation from request parameters and records the current page's
 * selections under the personDN name. It then writes the page head, with a breadcrumb drawn from
 * the request, the session or a default label, and adds the add and back buttons. It hands the
 * same StringBuffer to PeopleListDisplay, which appends the rows and returns the finished XML.
 * escapeJSString guards the values spliced into the add button's JavaScript.
 */
package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

class BPPersonScreen implements SearchResultScreen {

    /**
     * Supplies the default breadcrumb label, button texts, text direction and the no-selection
     * message, and is passed on to PeopleListDisplay.
     */
    private I18NMessage labels;

    /**
     * Used here only for the cue text, then passed on to PeopleListDisplay.
     */
    private I18NMessage messages;
    
    private String lang;

    private static final String NAME = "name";

    private static final String EMAIL = "email";

    private static final String STATUS = "status";

    private static final String SELECT = "select";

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

    /**
     * Form field name given to both MultiSelectUtility and PeopleListDisplay, so selection
     * tracking and the rendered selectors use the same name.
     */
    protected static final String BPPERSON_CHECKBOX = "personDN";

    private static final String ADD_SEARCH_ALT = "addsearchAlt";

    private static final String SUSPEND_SEARCH_ALT = "suspendsearchAlt";

    private static final String RESTORE_SEARCH_ALT = "restoresearchAlt";

    private static final String ASSIGN_ROLE_ALT = "assignRoleAlt";

    private static final String DELETE_ALT = "deletesearchAlt";

    private static final String BACK_ALT = "backAlt";

    private static final String SEARCH_KEY = "searchkey";

    private static final String CUE = "searchListCue";

    private static final String BP_PERSON_LIST = "BP_PERSON_LIST";    
    
    private static String ADD_URL = "";

    private static String OPERATION = "add";

    /**
     * Set to true by createScreen when destination_servlet is present; it decides whether the add
     * button is shown and is passed to PeopleListDisplay.
     */
    private boolean destination = false;    

    private static final boolean FORWARD = true;

    /**
     * Package constructor.
     */
    /* package */BPPersonScreen() {
    }

    /**
     * @param lang
     * @param labels
     * @param messages
     */
    public BPPersonScreen(final String lang, final I18NMessage labels,
            final I18NMessage messages) {
        this.labels = labels;
        this.messages = messages;
        this.lang = lang;
    }

    /**
     * @see com.ibm.itim.webclient.organization.search.SearchResultScreen#getForwardToServlet()
     * 
     */
    public boolean getForwardToServlet() {
        // Returns the constant FORWARD, so this screen always reports true.
        return FORWARD;
    }

    /**
     * @see com.ibm.itim.webclient.organization.search.SearchResultScreen#redirectToServlet(javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse, java.util.Collection)
     * 
     */
    public void redirectToServlet(final HttpServletRequest req,
            final HttpServletResponse res, final Collection results) {

        BaseServlet.setUTF8ContentType(res);
        // Includes /people_list with this request and response after setting UTF-8; IOException
        // and ServletException are both dropped, so the caller sees no error.
        RequestDispatcher dispatcher = req
                .getRequestDispatcher("/people_list");
        try {
            dispatcher.include(req, res);
        } catch (IOException e) {
        } catch (ServletException e) {        	
        }
    }

    /**
     * @see com.ibm.itim.webclient.organization.search.SearchResultScreen#createScreen(javax.servlet.ServletContext,
     * javax.servlet.http.HttpServletRequest, java.util.Collection)
     * 
     */
    public String createScreen(final ServletContext servletContext,
            final HttpServletRequest req, final Collection searchCollection) {
        HttpSession session = req.getSession(false);
        String addUrl = "";
        String operation = "add";
        if (req.getParameter("destination_servlet") != null) {            
            addUrl = req.getParameter("destination_servlet");
            // Falls back to the operation parameter when destination_servlet_operation is missing,
            // blank or the text "null"; for example, destination_servlet_operation="null" with
            // operation=add yields add.
            operation = req.getParameter("destination_servlet_operation");
            if ((operation == null) || (operation.trim().length() == 0)
                    || operation.equals("null")) {
                operation = req.getParameter("operation");
            }
            destination = true;
            
        }
        
        // Runs before any XML is built, with the same personDN field name that PeopleListDisplay
        // later uses for its selectors.
        MultiSelectUtility.addCurrentPageSelection(req, BPPERSON_CHECKBOX);
        
        StringBuffer xml = new StringBuffer("");
        // Create the Page tag
        Tag page = new Tag("page");
        page.addAttribute("name", SEARCH_RESULTS_LIST);
        xml.append(page.open());
        // Create the head tag
        Tag head = new Tag("head");
        xml.append(head.open());
        // Get the base path name from the UIContext utility class
        String pathText = UIContext.getPathBase(req);
        // Build the path name for the final level in the path
        String pathTextFinal = "Search Results";
        Tag pathFinal = new Tag("finalPath", pathTextFinal);

        // The breadcrumb is taken from the request parameter, then the session; only values taken
        // from the request or the session are written back to the session.
        if (req.getParameter("destination_servlet") != null) {

            // Create the path tag
            Tag path = new Tag("path", TextUtility
                    .escapeSpecialCharacters(pathText));

            // Obtain the previous path name from the requset
            pathText = req
                    .getParameter("path");
            if ((pathText != null) && (!pathText.equalsIgnoreCase(""))) {
                session.setAttribute("path", pathText);
            } else {
                pathText = (String) session
                        .getAttribute("path");
                if ((pathText != null)
                        && (!pathText.equalsIgnoreCase(""))) {
                    path = new Tag("path", TextUtility
                            .escapeSpecialCharacters(pathText));
                    session.setAttribute("path", pathText);
                }
            }

            // Create the pathInfo tag with the first element
            Tag pathInfo = new Tag("pathInfo");
            pathInfo.addAttribute("dir", I18NMessage
                    .getLanguageDirection(labels));
            xml.append(pathInfo.open());
            // The path tag is rebuilt from the chosen text, so the tags created earlier in this
            // branch never reach the output.
            path = new Tag("path", TextUtility
                    .escapeSpecialCharacters(pathText));
            xml.append(path.toString());

            // Obtain the prior final path name from the request
            pathTextFinal = req
                    .getParameter("finalPath");
            if ((pathTextFinal != null)
                    && (!pathTextFinal.equalsIgnoreCase(""))) {
                session.setAttribute("finalPath", pathTextFinal);
            } else {

                pathTextFinal = (String) session
                        .getAttribute("finalPath");
                if ((pathTextFinal != null)
                        && (!pathTextFinal
                                .equalsIgnoreCase(""))) {
                    pathFinal = new Tag("finalPath", TextUtility
                            .escapeSpecialCharacters(pathTextFinal));
                    session.setAttribute("finalPath", pathTextFinal);
                } else {
                    // Default final element when neither the request nor the session supplies one;
                    // the localized BP_PERSON_LIST label is not stored in the session.
                    pathTextFinal = labels.getMessage(BP_PERSON_LIST);
                }
            }
            // Final element on the path
            pathFinal = new Tag("finalPath", TextUtility
                    .escapeSpecialCharacters(pathTextFinal));
            xml.append(pathFinal.toString());
            xml.append(pathInfo.close());
        } else {

            // Without a destination, the breadcrumb is the base path plus the fixed "Search
            // Results" text, and the session is untouched.
            Tag pathInfo = new Tag("pathInfo");
            pathInfo.addAttribute("dir", I18NMessage
                    .getLanguageDirection(labels));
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

        // create a cue tag containing the list page cue.
        String cueMessage = messages.getMessage(CUE);
        Tag cue = new Tag("cue", cueMessage);
        xml.append(cue.toString());
        String helpTopic = SearchServlet.getHelpTopicForResults(req);
        // Falls back to the SEARCH_RESULTS_TOADD_BPPERSON help topic when SearchServlet gives none
        // for this request.
        xml.append(HelpUtil.constructHelpIcon(servletContext, req, (helpTopic == null) ? "SEARCH_RESULTS_TOADD_BPPERSON" : helpTopic));
        // Create the list tag used to display the results
        Tag list = new Tag("list");
        list.addAttribute("dataCols", "3");
        list.addAttribute("actionCols", "1");
        xml.append(list.open());
        Tag listHeader = new Tag("listHeader");

        // Define the listHeader tag
        listHeader.addAttribute("noAbort", "true");
        xml.append(listHeader.open());
        Tag subtitle = new Tag("subtitle");
        xml.append(subtitle.open());
        xml.append(subtitle.close());
        Button newButton = null;      
        if(destination) {
            String addSearchAlt = labels.getMessage(ADD_SEARCH_ALT);
            String dumbUserMessage = labels.getMessage("noselection");
            // The destination URL and operation pass through escapeJSString and the message
            // through escapeUnicodeInJS before being placed in single-quoted submitSearch
            // arguments.
            newButton = new Button("javascript:submitSearch(document.forms['body'],'" + escapeJSString(addUrl) + "','" + escapeJSString(operation) + "','" + BaseServlet.escapeUnicodeInJS(dumbUserMessage) + "');", addSearchAlt,SEARCH_ADD_IMAGE);
            xml.append(newButton.toString());
        }       
        Button backButton = new Button("javascript:goBack()", labels.getMessage(BACK_ALT),"buttonback");       
        xml.append(backButton.toString());     
        // A second bundle named Messages, in the request's locale, is passed to PeopleListDisplay
        // alongside labels and messages.
        I18NMessage customLabels = new I18NMessage(LocaleUtil.getLocale(req),"Messages");
        // PeopleListDisplay receives the partly built buffer along with the collection, operation,
        // field name and destination flag, and getXML yields the whole page, so nothing is
        // appended here afterwards.
        PeopleListDisplay pld = new PeopleListDisplay(req,xml,labels,customLabels,messages,searchCollection,operation,BPPERSON_CHECKBOX,destination);
        String xmlString = null;
		try {
			xmlString = pld.getXML();
		} catch (SearchResultsClobberedException e) {
			SystemLog log = SystemLog.getInstance();
			log.logError(this, "Exception: ", e);
		}  
        return xmlString;
    }   

    private static String escapeJSString(final String value) {
        if (value == null) {
            return "null";
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<'
                    || c == '>' || c == '&' || c == '%') {
                String hex = Integer.toHexString(c);
                sb.append("\\u").append("0000".substring(hex.length())).append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
