/*
 * Builds the XML page that lists one page of organization search results: a path header, a cue, an
 * add button and a back button, a name column, and one row per organization. createScreen first
 * reads destination_servlet and its operation from the request into instance fields. Those fields
 * decide whether the list gets an add button and whether each row gets a selectable input. In that
 * destination mode the path and final path come from the request, or else from the HTTP session.
 * The selection for the shown page is read back through MultiSelectUtility so those rows stay
 * checked. redirectToServlet instead includes /org_list, and getForwardToServlet always reports
 * true.
 */
package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.domain.Organization;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.BaseServlet;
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

/**
 * This class creates xml for displaying a list of organizations.
 */
class OrganizationScreen implements SearchResultScreen {
    /**
     * Message bundle for column, button and path labels and for the language direction;
     * createScreen uses it without a null check, so instances need the three-argument constructor.
     */
    private I18NMessage labels;
    /**
     * Read only for the cue text in the body.
     */
    private I18NMessage messages;
    private String lang;

    /* XML constants */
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

    private static final String BU_DN = "bu_dn";
    private static final String BU_NAME = "bu_name";

    /**
     * Label key for the final path, used only when neither the request nor the session supplies
     * one in destination mode.
     */
    private static final String ORGANIZATION_LIST = "ORGANIZATION_LIST";
    /**
     * Per instance, so a value written by one request does not reach another request's screen.
     */
    private String ADD_URL = "";
    /**
     * Defaults to "add" and is overwritten by each request that carries destination_servlet. Its
     * value goes into the add button's script call and the hidden destination_servlet_operation
     * input. As instance state, it keeps the last written value across calls on the same object.
     */
    private String OPERATION = "add";
    /**
     * Name of the request parameter choosing the row input: "true" in any case gives checkbox
     * inputs, anything else, including absence, gives radio inputs.
     */
    private static String CHECKBOX_INPUT_TYPE = "checkbox_input_type";
    /**
     * Set to true only, when a request carries destination_servlet. It controls the add button,
     * the blank action column header and the per-row inputs.
     */
    private boolean destination = false;
    private final static boolean FORWARD = true;
    private static final String GO_BACK = "buttongoback";

    /**
     * Default constructor.
     */
    OrganizationScreen() {
    }

    /**
     * Stores the language and the two message bundles that createScreen later reads.
     */
    public OrganizationScreen(String lang, I18NMessage labels,
            I18NMessage messages) {
        this.labels = labels;
        this.messages = messages;
        this.lang = lang;
    }

    /**
     * To indicate whether this operation directly forwards the page to a
     * servlet in the particular operation that requires the servlet
     *
     */
    public boolean getForwardToServlet() {
        // Constant true, so callers take the redirectToServlet path for this screen.
        return FORWARD;
    }

    /**
     * @see com.ibm.itim.webclient.organization.search.SearchResultScreen#redirectToServlet(HttpServletRequest,
     *      HttpServletResponse, Collection)
     */
    public void redirectToServlet(HttpServletRequest req,
            HttpServletResponse res, Collection results) {
        // The content type is set before the include because an included resource cannot change
        // response headers.
        BaseServlet.setUTF8ContentType(res);
        RequestDispatcher dispatcher = req.getRequestDispatcher("/org_list");
        try {
            // Include rather than forward, so the caller keeps control of the response afterwards;
            // any exception from the include is dropped without logging.
            dispatcher.include(req, res);
        } catch (Exception e) {
        }
        return;
    }

    /**
     * This method builds XML for displaying org_list
     */
    public String createScreen(ServletContext servletContext,
            HttpServletRequest req, Collection searchCollection) {
        HttpSession session = req.getSession(false);
        // The mere presence of destination_servlet, even with an empty value, switches to
        // destination mode.
        if (req.getParameter("destination_servlet") != null) { // add
            ADD_URL = req.getParameter("destination_servlet");
            OPERATION = req.getParameter("destination_servlet_operation");
            // A null, blank or literal "null" operation falls back to the plain operation
            // parameter; for example, destination_servlet_operation="  " with operation="assign"
            // yields "assign".
            if (OPERATION == null || OPERATION.trim().length() == 0
                    || OPERATION.equals("null")) {
                OPERATION = req.getParameter("operation");
            }
            destination = true;
        }
        // remember the selection made on the current page
        MultiSelectUtility.addCurrentPageSelection(req, BU_DN);

        /*
         * finished with parameters
         */
        StringBuffer xml = new StringBuffer("");

        // Root element; its name attribute identifies the page as a search result list.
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
        // Default final path, kept as is in the non-destination branch.
        Tag pathFinal = new Tag("finalPath", pathTextFinal);

        // Destination mode: the path is taken from the request, then the session. The final path
        // is taken from the request, then the session, then the ORGANIZATION_LIST label.
        if (req.getParameter("destination_servlet") != null) {
            // This tag, like the one built from the session value below, is replaced before
            // anything is appended, so only the final assignment reaches the XML.
            path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
            //catch path parameter in HTTPsession
            pathText = req.getParameter("path");
            // A non-empty request path wins and is stored in the session for later
            // requests.
            if (pathText != null && !pathText.equalsIgnoreCase("")) {
                // if path exists in request object
                session.setAttribute("path",
                        pathText);
            } else {
                // get it from HTTPsession
                pathText = (String) session.getAttribute("path");
                // If both the request and the session lack a non-empty path, pathText stays null
                // or empty and is passed on in that state.
                if (pathText != null && !pathText.equalsIgnoreCase("")) {
                    path = new Tag("path",
                            TextUtility.escapeSpecialCharacters(pathText));
                    session.setAttribute("path",
                            pathText);
                }
            }

            // The dir attribute carries the text direction of the labels' language.
            Tag pathInfo = new Tag("pathInfo");
            pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(
                    labels));
            xml.append(pathInfo.open());

            path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
            xml.append(path.toString());

            // Same request-then-session order as the path. For example, an empty finalPath
            // parameter with "Orgs" stored in the session gives "Orgs", and with neither present
            // it gives the ORGANIZATION_LIST label.
            pathTextFinal = req.getParameter("finalPath");
            if (pathTextFinal != null && !pathTextFinal.equalsIgnoreCase("")) {
                // if finalPath exists in request object
                session.setAttribute("finalPath",
                        pathTextFinal);
            } else {
                // get pathTextFinal from HTTPsession
                pathTextFinal = (String) session.getAttribute("finalPath");
                if (pathTextFinal != null && !pathTextFinal.equalsIgnoreCase("")) {
                    pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
                    session.setAttribute("finalPath", pathTextFinal);
                } else {
                    pathTextFinal = labels.getMessage(ORGANIZATION_LIST);
                }
            }

            // Whatever its source, the final path is escaped once here before it is appended.
            pathFinal = new Tag("finalPath",
                    TextUtility.escapeSpecialCharacters(pathTextFinal));
            xml.append(pathFinal.toString());
            xml.append(pathInfo.close());

        } else {
            Tag pathInfo = new Tag("pathInfo");
            pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(
                    labels));
            xml.append(pathInfo.open());

            // The path base goes in as returned by UIContext.getPathBase, with no escaping step in
            // this branch.
            path = new Tag("path", pathText);
            xml.append(path.toString());
            xml.append(pathFinal.toString());
            xml.append(pathInfo.close());
        }

        // Title tag displays the title which will be shown in Web Browser's
        // Caption Bar.
        Tag title = new Tag("title");
        xml.append(title.open());

        labels.getMessage(SEARCH_KEY);
        // End of Title
        xml.append(title.close());

        xml.append(head.close());
        //
        // Preparing the Body
        //
        Tag body = new Tag("body");
        xml.append(body.open());

        String cueMessage = messages.getMessage(CUE);
        Tag cue = new Tag("cue", cueMessage);
        xml.append(cue.toString());

        // List, list headers and sub titles

        Tag list = new Tag("list");
        // Declares three data columns and one action column for the list renderer.
        list.addAttribute("dataCols", "3");
        list.addAttribute("actionCols", "1");
        xml.append(list.open());

        Tag listHeader = new Tag("listHeader");
        listHeader.addAttribute("noAbort", "true");
        xml.append(listHeader.open());

        // subtitle
        // Sub titles has dummy message as it is not used. Search results list
        // shows no table title.
        // However to process other functionalties this needs to be there in XML
        // data.
        Tag subtitle = new Tag("subtitle");
        xml.append(subtitle.open());
        xml.append(subtitle.close());

        // buttons -
        if (destination) {
            // add button to listheader
            String addSearchAlt = labels.getMessage(ADD_SEARCH_ALT);
            String dumbUserMessage = labels.getMessage("noselection");
            // ADD_URL and OPERATION come from the request and sit inside single-quoted JavaScript
            // strings, so escapeJSStringValue encodes them; the no-selection message goes through
            // BaseServlet.escapeUnicodeInJS instead.
            Button newButton = new Button("javascript:submitSearch(document.forms['body'],'" +
                    escapeJSStringValue(ADD_URL) + "','" + escapeJSStringValue(OPERATION) + "','" + BaseServlet.escapeUnicodeInJS(
                    dumbUserMessage) + "');",
                    addSearchAlt, SEARCH_ADD_IMAGE);
            xml.append(newButton.toString());
        }

        // Always present, whether or not the page is in destination mode.
        Button backButton = new Button("javascript:goBack()",
                labels.getMessage(GO_BACK), "buttonback");
        xml.append(backButton.toString());

        if (destination) {
            // A blank header over the action column, matching the action cell that only
            // destination rows carry.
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

        // Hidden inputs placed inside the list body so they are submitted with the selection.
        Input category = new Input("hidden", "category", "Organization");
        xml.append(category.toString());
        // Sends the destination back on resubmit; otherwise the next request would have no
        // destination to read.
        Input destinationInput = new Input("hidden", "destination_servlet",
                req.getParameter("destination_servlet"));
        // Echoes the raw parameter so that a resubmitted form still carries the destination.
        xml.append(destinationInput.toString());
        Input destOperationInput = new Input("hidden",
                "destination_servlet_operation", OPERATION);
        xml.append(destOperationInput.toString());

        // hidden input carrying the current page number for multi-select
        Tag pageNo = new Tag("input");
        pageNo.addAttribute("type", "hidden");
        pageNo.addAttribute("name", "multiSelectPageNo");
        // A page number of 0 is mapped to 1, so the hidden input and the selection lookup always
        // use a page number of at least 1.
        int multiSelectPageNo = SearchUtility.getRequestedPageNo(req);
        if (multiSelectPageNo == 0) {
            multiSelectPageNo = 1;
        }
        pageNo.addAttribute("value", Integer.toString(multiSelectPageNo));
        xml.append(pageNo.toString());

        // selection previously made on this page
        String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(
                req, BU_DN, multiSelectPageNo);

        // The stored array is copied into a collection for contains checks; a null array leaves it
        // empty, so no row is pre-checked.
        Collection currentPageSelection = new Vector();
        if (currentPageSelectionArray != null) {
            for (int i = 0; i < currentPageSelectionArray.length; i++) {
                currentPageSelection.add(currentPageSelectionArray[i]);
            }
        }
        // looping over search results collection
        // Displaying all the organizations matching the search criteria
        Iterator ite = searchCollection.iterator();

        String checkboxType = req.getParameter(CHECKBOX_INPUT_TYPE);
        if (checkboxType != null && checkboxType.equalsIgnoreCase("true")) {
            checkboxType = "checkbox";
        } else {
            checkboxType = "radio";
        }

        // Each element is cast to Organization, so the collection must hold only organizations.
        while (ite.hasNext()) {
            Organization organization = (Organization) ite.next();
            // The DN string serves both as the selectable input's value and as the name of the
            // row's hidden input.
            String orgDN = organization.getDistinguishedName().toString();
            // Escaped once and reused for both the hidden input value and the visible cell.
            String orgName = TextUtility.escapeSpecialCharacters(organization.getName());

            Tag row = new Tag("row");
            xml.append(row.open());

            if (destination) {
                Tag input_check = new Tag("input");
                input_check.addAttribute("type", checkboxType);
                input_check.addAttribute("name", BU_DN);
                input_check.addAttribute("value", orgDN);
                // keep the earlier selection checked
                if (currentPageSelection.contains(
                        organization.getDistinguishedName().toString())) {
                    // Pre-checked only when the DN string exactly matches an entry selected
                    // earlier on this page.
                    input_check.addAttribute("checked", "true");
                }
                Tag action = new Tag("action", input_check);
                xml.append(action.toString());
            }

            // hidden input mapping the DN to the escaped name
            if (destination) {
                // Pairs each DN with its escaped display name in the submitted form.
                Tag input_name = new Tag("input");
                input_name.addAttribute("type", "hidden");
                input_name.addAttribute("name", orgDN);
                input_name.addAttribute("value", orgName);
                xml.append(input_name.toString());
            }
            Tag cell2 = new Tag("data", orgName);
            xml.append(cell2.toString());

            xml.append(row.close());
        }

        xml.append(listBody.close());

        // generate page links by calling method in search utility
        try {
            // Page links are optional output: a failure is logged and the list, body and page are
            // still closed, so the XML stays well formed.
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
        // String.valueOf turns null into the text "null", so a null value encodes as those four
        // letters rather than failing.
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only ASCII letters and digits plus underscore, hyphen, period, slash and space pass
            // through unchanged, so quotes, backslashes and angle brackets never appear literally.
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
