/*
 * Builds the result page for a security domain search, either as an XML page string from
 * createScreen or by including the /sd_list servlet from redirectToServlet. createScreen first
 * checks for a destination_servlet request parameter. When it is present, the list becomes a
 * picker with an add button, a selector column and per-row inputs, and the breadcrumb comes from
 * the request or the session, with request values stored back into the session. Each
 * DirectoryObject in the collection becomes one row showing its escaped name, and page links from
 * SearchUtility close the list. escapeJSString protects the destination URL and operation where
 * they are spliced into the add button's JavaScript.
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

/**
 * 
 * 
 *         Implementation of the <code>SearchResultScreen</code>interface used
 *         to display results for Security Domain
 *         Searches
 * 
 * 
 */
class AdminDomainScreen implements SearchResultScreen {

    private I18NMessage labels; // Organization display I18N labels

    /**
     * Used in this class only for the list cue text; labels supplies every other visible string
     * and the text direction.
     */
    private I18NMessage messages;

    private String lang;

    private static final String NAME = "name";

    private static final String SELECT = "select";

    private static final String ADMIN_DOMAIN_LIST = "ADMIN_DOMAIN_LIST";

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

    private static final String CUE = "searchListCue";

    public static final String BU_DN = "bu_dn";

    private static final String BU_NAME = "bu_name";

    /**
     * Name of the request parameter that picks the row selector: the value "true", in any case,
     * yields checkboxes, and anything else, including its absence, yields radio buttons.
     */
    private static String CHECKBOX_INPUT_TYPE = "checkbox_input_type";

    private static String ADD_URL = "";  

    private static String OPERATION = "add";

    /**
     * Set to true by createScreen when the request names a destination servlet; it then adds the
     * add button, an empty leading column header, and a selector input plus a hidden name input on
     * every row.
     */
    private boolean destination = false;   

    private static final boolean FORWARD = true;  

    private static final String GO_BACK = "buttongoback";
    
    /**
     * @param lang
     * @param labels
     * @param messages
     */
    public AdminDomainScreen(final String lang, final I18NMessage labels,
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
        // The included /sd_list servlet receives the same request and writes into this response
        // after the content type is set to UTF-8; the results collection is not passed along here.
        RequestDispatcher dispatcher = req.getRequestDispatcher("/sd_list");
        try {
            dispatcher.include(req, res);
        } catch (Exception e) {
            // The included servlet writes the response; failures are
            // ignored here
        }
    }

    /**
     * @see com.ibm.itim.webclient.organization.search.SearchResultScreen#createScreen(javax.servlet.ServletContext,
     * javax.servlet.http.HttpServletRequest, java.util.Collection)
     * 
     */
    public String createScreen(final ServletContext servletContext,
            final HttpServletRequest req, final Collection searchCollection) {
        // getSession(false) does not create a session, so session is null for a request without
        // one; the session is read and written only on the destination branch below.
        HttpSession session = req.getSession(false);
        String addUrl = "";
        String operation = "add";
        // The operation prefers destination_servlet_operation and falls back to the operation
        // parameter when that value is missing, blank or the literal text "null"; for example,
        // destination_servlet_operation=" " with operation=modify yields modify. Without
        // destination_servlet, addUrl stays empty and operation stays add.
        if (req.getParameter("destination_servlet") != null) {
            addUrl = req.getParameter("destination_servlet");
            operation = req.getParameter("destination_servlet_operation");
            if ((operation == null) || (operation.trim().length() == 0)
                    || operation.equals("null")) {
                operation = req.getParameter("operation");
            }
            destination = true;
        }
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
        // Default final breadcrumb, used as is on the non-destination branch; the destination
        // branch replaces it.
        Tag pathFinal = new Tag("finalPath", pathTextFinal);

        // With a destination servlet, the breadcrumb comes from the request, else the session,
        // else a default label; request values are saved to the session for later
        // pages.
        if (req.getParameter("destination_servlet") != null) {
            
            // Create the path tag
            Tag path = new Tag("path", TextUtility
                    .escapeSpecialCharacters(pathText));

            // Obtain the previous path name from the requset
            pathText = req
                    .getParameter("path");
            // A non-empty path parameter wins and is saved to the session; otherwise the session
            // value is reused, so a later page without the parameter keeps the same breadcrumb.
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
            // The path tag is rebuilt here from whichever text was chosen above, so the tags built
            // earlier in this branch are not the ones appended.
            path = new Tag("path", TextUtility
                    .escapeSpecialCharacters(pathText));
            xml.append(path.toString());

            // Obtain the prior final path name from the request
            pathTextFinal = req
                    .getParameter("finalPath");
            // The final breadcrumb is looked up in order: the finalPath parameter (saved to the
            // session), then the session value, then the localized ADMIN_DOMAIN_LIST label, which
            // is not saved.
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
                    pathTextFinal = labels.getMessage(ADMIN_DOMAIN_LIST);
                }
            }
            // Final element on the path
            pathFinal = new Tag("finalPath", TextUtility
                    .escapeSpecialCharacters(pathTextFinal));
            xml.append(pathFinal.toString());
            xml.append(pathInfo.close());
        } else {

            // Without a destination, the breadcrumb is the request's base path followed by the
            // fixed "Search Results" text, and the session is not touched.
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
        // Help icon for the results page
        String helpTopic = SearchServlet.getHelpTopicForResults(req);
		// The help icon uses the topic SearchServlet derives for this request, falling back to
		// SEARCH_RESULTS_TOADD_ORGUNIT when that topic is null.
		xml.append(HelpUtil.constructHelpIcon(servletContext, req, (helpTopic == null) ? "SEARCH_RESULTS_TOADD_ORGUNIT" : helpTopic ));
      
        // Create the list tag used to display the results
        Tag list = new Tag("list");
        // Declares three data columns and one action column for the list renderer.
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
            // The add button calls submitSearch with the body form, the escaped destination URL,
            // the escaped operation and the no-selection message; escapeJSString keeps quotes in
            // these values from ending the single-quoted JavaScript arguments.
            newButton = new Button("javascript:submitSearch(document.forms['body'],'" + escapeJSString(addUrl) + "','" + escapeJSString(operation) + "','" + BaseServlet.escapeUnicodeInJS(dumbUserMessage) + "');", addSearchAlt,SEARCH_ADD_IMAGE);
            xml.append(newButton.toString());
        }        
        Button backButton = new Button("javascript:goBack()", labels.getMessage(GO_BACK),"buttonback");       
        
        xml.append(backButton.toString());
              
        // The empty header is emitted only when rows carry a selector action, so the header count
        // matches the row cells.
        if(destination) {
            Tag colHeader1 = new Tag("colHeader");
            xml.append(colHeader1.toString());
        }
        Tag colHeader2 = new Tag("colHeader", labels.getMessage(NAME));
        colHeader2.addAttribute("sort", "data");
        xml.append(colHeader2.toString());        
        xml.append(listHeader.close());
        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());       
        // Hidden fields carry the category, the destination servlet and the resolved operation
        // with the form, so a submit from this page posts the same choices again.
        Input category = new Input("hidden","category","SecurityDomain");
        xml.append(category.toString());              
        Input destinationInput = new Input("hidden","destination_servlet",req.getParameter("destination_servlet"));
        xml.append(destinationInput.toString());        
        Input destOperationInput = new Input("hidden","destination_servlet_operation",operation);
        xml.append(destOperationInput.toString());
        String checkboxType = req.getParameter(CHECKBOX_INPUT_TYPE);
        // Checkboxes let several domains be chosen; radio buttons limit the choice to one.
        if(checkboxType != null && checkboxType.equalsIgnoreCase("true")) {
            checkboxType = "checkbox";
        } else {
            checkboxType = "radio";
        }
        
        for (Iterator ite = searchCollection.iterator(); ite.hasNext();) {
            DirectoryObject businessUnit = (DirectoryObject) ite.next();
            // The DN string is the selector's value and, on destination rows, also the name of a
            // hidden input that holds the escaped display name, so each submitted DN can be paired
            // with its name.
            String buDN = businessUnit.getDistinguishedName().toString();
            String escBUName = TextUtility.escapeSpecialCharacters(businessUnit.getName());
                   
            // create row tag
            Tag row = new Tag("row");
            xml.append(row.open());
            
            if(destination) {
                Tag input = new Tag("input");
                input.addAttribute("type", checkboxType);
                input.addAttribute("name", BU_DN);
                input.addAttribute("value", buDN);
                Tag action = new Tag("action", input);
                xml.append(action.toString());
                Tag input1 = new Tag("input");
                input1.addAttribute("type", "hidden");
                input1.addAttribute("name", buDN);
                input1.addAttribute("value", escBUName);
                xml.append(input1.toString());
            }
            Tag cell2 = new Tag("data", escBUName);
            xml.append(cell2.toString());            
            xml.append(row.close());
        }

        xml.append(listBody.close());

        // If building the page links fails, the error is logged and the list, body and page are
        // still closed and returned, just without links.
        try {
            // search page links
            String pageLinks = SearchUtility.getPageLinks(req, SearchUtility.getPageCount(req), "search");
            xml.append(pageLinks);
        } catch (Exception e) {
            SystemLog.getInstance().logError(this, "Unable to construct links for results page ( " + e.getMessage()
                    + ")", e);
        }
        xml.append(list.close());
        xml.append(body.close());
        xml.append(page.close());
        return xml.toString();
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
