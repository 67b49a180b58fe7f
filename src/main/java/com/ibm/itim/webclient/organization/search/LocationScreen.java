package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.domain.BusinessUnit;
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
 * This class creates xml for displaying a list of locations.
 */
public class LocationScreen implements SearchResultScreen {
    /**
     * Set only by the three-argument constructor; the package-private no-argument constructor
     * leaves these null, and createScreen then fails on its first labels or messages lookup.
     */
    private I18NMessage labels;
    private I18NMessage messages;
    private String lang;

    /* XML constants */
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

    private static final String SEARCH_ADD_URL = "search_add";
    private static final String SEARCH_MODIFY_URL = "search_modify";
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
    private static final String LOCATION_LIST = "LOCATION_LIST";

    private static String CHECKBOX_INPUT_TYPE = "checkbox_input_type";

    private static final String BU_DN = "bu_dn";
    private static final String BU_NAME = "bu_name";
    /**
     * Static default only; createScreen copies it into a local variable for each request.
     */
    private static String ADD_URL = "";
    /**
     * Also a static default, "add"; createScreen copies it into a local variable and replaces
     * that copy whenever a request carries destination_servlet.
     */
    private static String OPERATION = "add";
    /**
     * Per instance, and once set to true nothing resets it, so a reused instance keeps drawing the
     * selection column after a request without destination_servlet.
     */
    private boolean destination = false;
    private final static boolean FORWARD = true;
    private static final String GO_BACK = "buttongoback";

    /**
     * Default constructor.
     */
    LocationScreen() {
    }

    /**
     * @param lang - the current locale language
     * @param labels
     * @param messages
     */

    public LocationScreen(String lang, I18NMessage labels, I18NMessage messages) {
        this.labels = labels;
        this.messages = messages;
        this.lang = lang;
    }

    /**
     * To indicate whether this operation directly forwards the page to a  servlet
     * in the particular operation that requires the servlet
     *
     */
    public boolean getForwardToServlet() {
        // Always true, so callers are told this screen is served by including a servlet.
        return FORWARD;
    }

    /**
     * @see com.ibm.itim.webclient.organization.search.SearchResultScreen#redirectToServlet(HttpServletRequest,
     *      HttpServletResponse, Collection)
     */
    public void redirectToServlet(HttpServletRequest req,
            HttpServletResponse res, Collection results) {
        BaseServlet.setUTF8ContentType(res);
        // Includes rather than forwards, so anything the caller already wrote to the response
        // stays in front of the list output.
        RequestDispatcher dispatcher = req.getRequestDispatcher("/location_list");
        try {
            // Any failure of the include is swallowed, leaving the response with whatever had been
            // written before it.
            dispatcher.include(req, res);
        } catch (Exception e) {
        }
        return;
    }

    /**
     * This method builds XML for displaying location_list
     */
    public String createScreen(ServletContext servletContext,
            HttpServletRequest req, Collection searchCollection) {
        // The session is never created here; the destination branch below reads and writes it, so
        // that branch needs an existing session.
        HttpSession session = req.getSession(false);

        String addUrl = ADD_URL;
        String operation = OPERATION;
        if (req.getParameter("destination_servlet") != null) { //add
            addUrl = req.getParameter("destination_servlet");
            operation = req.getParameter("destination_servlet_operation");
            // The literal text "null" is treated like a missing value, because a client page can
            // send the string "null" back as a parameter.
            if (operation == null || operation.trim().length() == 0 ||
                    operation.equals("null")) {
                operation = req.getParameter("operation");
            }
            destination = true;
        }

        // Elements are appended open before close, so every open() below needs its matching
        // close() in reverse order for the XML to stay well formed.
        StringBuffer xml = new StringBuffer("");

        Tag page = new Tag("page");
        page.addAttribute("name", SEARCH_RESULTS_LIST);
        xml.append(page.open());

        // Preparing Titles and Headers
        Tag head = new Tag("head");
        xml.append(head.open());

        Tag path;

        // getting Path base from session
        String pathText = UIContext.getPathBase(req);
        // getting path text from session to handle multiple browsers
        // Hard coded path
        String pathTextFinal = "Search Results";
        Tag pathFinal = new Tag("finalPath", pathTextFinal);

        if (req.getParameter("destination_servlet") != null) {
            // This value is always replaced further down before the path is written.
            path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
            pathText = req.getParameter("path");
            // A path in the request wins and is stored in the session, so a later
            // request without one falls back to it.
            if (pathText != null && !pathText.equalsIgnoreCase("")) {
                // if path exists in request object
                session.setAttribute("path", pathText);
            } else {
                // get it from HTTPsession
                pathText = (String) session.getAttribute("path");
                if (pathText != null && !pathText.equalsIgnoreCase("")) {
                    path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
                    session.setAttribute("path", pathText);
                }
            }

            Tag pathInfo = new Tag("pathInfo");
            pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(
                    labels));
            xml.append(pathInfo.open());

            path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
            xml.append(path.toString());

            pathTextFinal = req.getParameter("finalPath");
            if (pathTextFinal != null && !pathTextFinal.equalsIgnoreCase("")) {
                // if finalPath exists in request object
                session.setAttribute("finalPath",
                        pathTextFinal);
            } else {
                // get pathTextFinal from HTTPsession
                pathTextFinal = (String) session.getAttribute("finalPath");
                if (pathTextFinal != null &&
                        !pathTextFinal.equalsIgnoreCase("")) {
                    pathFinal = new Tag("finalPath",
                            TextUtility.escapeSpecialCharacters(pathTextFinal));
                    session.setAttribute("finalPath",
                            pathTextFinal);
                } else {
                    // With neither a request value nor a session value, the localized list title
                    // is used and is not stored in the session.
                    pathTextFinal = labels.getMessage(LOCATION_LIST);
                }
            }

            pathFinal = new Tag("finalPath",
                    TextUtility.escapeSpecialCharacters(pathTextFinal));
            xml.append(pathFinal.toString());
            xml.append(pathInfo.close());

        } else {
            Tag pathInfo = new Tag("pathInfo");
            pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(
                    labels));
            xml.append(pathInfo.open());

            // In this branch the path base is written unescaped, unlike the destination branch.
            path = new Tag("path", pathText);
            xml.append(path.toString());
            xml.append(pathFinal.toString());
            xml.append(pathInfo.close());
        }

        //Title tag displays the title which will be shown in Web Browser's Caption Bar.
        Tag title = new Tag("title");
        xml.append(title.open());

        String searchLabel = labels.getMessage(SEARCH_KEY);

        // The label is only printed to standard error; the title element stays empty.
        System.err.println("SearchListServlet, SEARCHLabel = " + searchLabel);

        xml.append(title.close());
        // End of Title

        xml.append(head.close());
        //
        // Preparing the Body
        //
        Tag body = new Tag("body");
        xml.append(body.open());

        String cueMessage = messages.getMessage(CUE);
        Tag cue = new Tag("cue", cueMessage);
        xml.append(cue.toString());

        // For Help Icon
        String helpTopic = SearchServlet.getHelpTopicForResults(req);
        if (helpTopic == null) {
            // Fallback help topic, used when the search servlet gives none for results.
            helpTopic = "SEARCH_RESULTS_TOADD_LOCATION";
        }
        xml.append(HelpUtil.constructHelpIcon(servletContext, req, helpTopic));

        // List, list headers and sub titles

        Tag list = new Tag("list");
        // Column counts for the list renderer; the header below adds one empty action column, only
        // when a destination is set, and one name column.
        list.addAttribute("dataCols", "3");
        list.addAttribute("actionCols", "1");
        xml.append(list.open());

        Tag listHeader = new Tag("listHeader");
        listHeader.addAttribute("noAbort", "true");
        xml.append(listHeader.open());

        // subtitle
        // Sub titles has dummy message as it is not used. Search results list shows no table title.
        // However to process other functionalties this needs to be there in XML data.
        Tag subtitle = new Tag("subtitle");
        xml.append(subtitle.open());
        xml.append(subtitle.close());

        // buttons -
        if (destination) {
            //add button to listheader
            String addSearchAlt = labels.getMessage(ADD_SEARCH_ALT);
            // Checking "No Selection" exception
            String dumbUserMessage = labels.getMessage("noselection");
            // addUrl and operation come from the request and go inside single-quoted JavaScript
            // strings, so they are encoded with escapeJSStringValue; the message goes through a
            // different escaper.
            Button newButton = new Button("javascript:submitSearch(document.forms['body'],'" +
                    escapeJSStringValue(addUrl) + "','" + escapeJSStringValue(operation) + "','" + BaseServlet.escapeUnicodeInJS(dumbUserMessage) + "');",
                    addSearchAlt, SEARCH_ADD_IMAGE);
            xml.append(newButton.toString());
        }

        Button backButton = new Button("javascript:goBack()", labels.getMessage(GO_BACK), "buttonback");
        xml.append(backButton.toString());

        // This empty header sits over the selection column and appears only when rows carry a
        // selection input, so header and data stay aligned.
        if (destination) {
            Tag colHeader1 = new Tag("colHeader");
            xml.append(colHeader1.toString());
        }

        // name column
        Tag colHeader2 = new Tag("colHeader", labels.getMessage(NAME));
        colHeader2.addAttribute("sort", "data");
        xml.append(colHeader2.toString());

        xml.append(listHeader.close());
        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());

        Input category = new Input("hidden", "category", "Location");
        xml.append(category.toString());
        Input destinationInput = new Input("hidden", "destination_servlet",
                req.getParameter("destination_servlet"));
        xml.append(destinationInput.toString());
        Input destOperationInput = new Input("hidden",
                "destination_servlet_operation", operation);
        xml.append(destOperationInput.toString());

        // looping over search results collection
        // Displaying all the locations matching the search criteria
        Iterator ite = searchCollection.iterator();

        String checkboxType = req.getParameter(CHECKBOX_INPUT_TYPE);
        // Only a case-insensitive "true" allows more than one selection; any other value, or none,
        // gives radio buttons.
        if (checkboxType != null && checkboxType.equalsIgnoreCase("true")) {
            checkboxType = "checkbox";
        } else {
            checkboxType = "radio";
        }

        while (ite.hasNext()) {
            BusinessUnit businessUnit = (BusinessUnit) ite.next();
            String buDN = businessUnit.getDistinguishedName().toString();

            String escBUName = TextUtility.escapeSpecialCharacters(businessUnit
                    .getName());

            Tag row = new Tag("row");
            xml.append(row.open());

            if (destination) {
                Tag input_check = new Tag("input");
                input_check.addAttribute("type", checkboxType);
                input_check.addAttribute("name", BU_DN);
                // Each selected input submits the location's DN under the shared name bu_dn.
                input_check.addAttribute("value", buDN);

                Tag action = new Tag("action", input_check);
                xml.append(action.toString());
            }

            // hidden input mapping the DN to the escaped name
            if (destination) {
                Tag input_name = new Tag("input");
                input_name.addAttribute("type", "hidden");
                // A hidden input named by the DN holds the escaped name, so the receiving servlet
                // can find the name for each selected DN.
                input_name.addAttribute("name", buDN);
                input_name.addAttribute("value", escBUName);
                xml.append(input_name.toString());
            }

            Tag cell2 = new Tag("data", escBUName);
            xml.append(cell2.toString());

            xml.append(row.close());
        }

        xml.append(listBody.close());
        // End of list

        // generate page links by calling method in search utility
        try {
            // A failure building page links is logged and the page is still sent, just without
            // page links.
            String pageLinks = SearchUtility.getPageLinks(req, SearchUtility.getPageCount(req), "search");
            xml.append(pageLinks);
        } catch (Exception e) {
            SystemLog.getInstance().logError(
                    this, "Unable to construct links for results page ( "
                    + e.getMessage() + ")", e);
        }

        xml.append(list.close());
        xml.append(body.close());
        xml.append(page.close());

        return xml.toString();
    }

    /**
     * Encodes a value for use inside a single-quoted JavaScript string
     * literal embedded in markup.
     */
    private static String escapeJSStringValue(String value) {
        // String.valueOf turns null into the four characters "null", so a missing value shows up
        // as that text rather than throwing.
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only ASCII letters and digits plus _ - . / and space are kept as they are; quotes,
            // backslashes, angle brackets and all non-ASCII characters are escaped.
            if ((c < 128 && Character.isLetterOrDigit(c)) || c == '_'
                    || c == '-' || c == '.' || c == '/' || c == ' ') {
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
