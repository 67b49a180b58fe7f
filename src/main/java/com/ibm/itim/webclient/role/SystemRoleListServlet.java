/*
 * Builds the XML for the system role list page and passes it to the inherited toHtml method for
 * rendering. service saves the submitted checkbox selections and then calls
 * createSystemRoleListScreen. That method gets one page of roles from getSystemRoleList.
 * getSystemRoleList runs a fresh search when the requested page number is below 1, and otherwise
 * reads the requested page from the search results already bound to the session. When the page
 * holds no roles, or holds exactly one role of category 3, the simpler
 * createEmptySystemRoleListScreen is used instead. All of these steps share session state: the
 * searchMO, searchRequest and firstSortBy attributes, and the multi-select selections stored under
 * LIST_NAME.
 */
package com.ibm.itim.webclient.role;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Creates the XML used to render the system role list page.
 */
public class SystemRoleListServlet extends ListRenderingServlet {

    private static final String NAME = "page"; // root tag, renders <page>

    private static final String ANCHOR = "anchor";

    // Cues
    private static final String SYSTEMROLE_LIST_CUE_KEY = "systemRoleListCue";

    private static final String NOSYSTEMROLE_LIST_CUE_KEY = "noSysRoleListCue";

    public static final String SYSTEMROLE_KEY = "systemRoles";

    private static final String SYSTEMROLE = "systemRoleList";

    private static final String LIST = "list";

    /**
     * Matches the two data cells written for each row: the role-name link and the description.
     */
    private static final String DATA_COL = "2";

    private static final String LISTHEADER = "listheader";
    private static final String COLHEADER = "colheader";

    /**
     * Input type used for the action cell of each row, so several roles can be selected for
     * deletion at once.
     */
    private static final String LIST_TYPE = "checkbox";

    private static final String OBJECTPROFILE = "object_profile";

    private static final String ROLENAME = "roleName";

    private static final String BUDN = "target_dn";

    private static final String SYSTEMROLE_ADD_URL = "javascript:submitSystemRole(document.forms['body'],'system_role_disp','add')";

    private static final String SYSTEMROLE_DELETE_URL = "javascript:submitSystemRole(document.forms['body'],'system_role_control','to_delete')";

    private static final String SYSTEMROLE_MODIFY_URL = "javascript:submitSystemRole(document.forms['body'],'system_role_disp','modify')";

    /**
     * Used both as the name of every row checkbox and as the MultiSelectUtility key for saved
     * selections, so the two must stay the same for checked boxes to be restored across pages.
     */
    public static final String LIST_NAME = "delete";

    public static final String ADD_SYSTEMROLE_ALT = "addSystemRoleAlt";
    public static final String DELETE_SYSTEMROLE_ALT = "deleteSystemRoleAlt";

    public static final String ADDBUTTON = "buttonadd";
    public static final String DELETEBUTTON = "buttondelete";

    public static final String BUDNNAME = "name";
    public static final String SYSTEMROLEDN = "systemRoleDN";

    public static final String SYSTEMROLE_MANAGEMENT = "systemrole";

    public static final String MENU = "MENU";

    public static final String SYSTEMROLE_ORGDN = "systemRoleOrgDN";
    public static final String ORGDN = "name";

    private static final String MODIFY_DN = "modify_dn";

    private static final String ON_LOAD = "onload";
    /**
     * Set as the body onload handler only on the non-empty list screen; the empty screen adds no
     * onload.
     */
    private static final String ON_LOAD_JS = "javascript:displayMessage(document)";

    /**
     * Request parameter whose value is looked up as a message id in the tmsMessages bundle.
     */
    private static final String MESSAGE_ID = "messageId";

    /**
     * Attributes set on the SearchMO built for the organization search. Only errolename and
     * description are shown as columns.
     */
    private static final String[] RETURN_ATTRS = new String[] {
            "errolename",
            "description",
            "ersystemrolecategory"
    };

    /**
     * Saves the checkbox selections under LIST_NAME before the XML is built, because the list
     * later reads the selections back from the same key.
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        // Needs an existing session: getSession(false) does not create one, and the session is
        // used on the following lines.
        HttpSession session = req.getSession(false);

        MultiSelectUtility.addCurrentPageSelection(req, LIST_NAME);

        session.removeAttribute("sysRoleAttrRights");

        String isAllowed = (String)req.getAttribute("isAllowed");

        String systemRoleListXML = createSystemRoleListScreen(req, userAuthInfo);

        // Uses the same list name that the page links are generated for later, so sorting returns
        // to this list.
        session.setAttribute("sortDestination", "system_role_list");

        toHtml(systemRoleListXML, req, res);
    }

    /**
     * Assembles the page by appending Tag opens and closes in nesting order: page, head with
     * pathInfo, then body with cue, help icon, list header, list body rows and page links. Every
     * open must be matched by its close in the same order, or the XML is malformed.
     */
    private String createSystemRoleListScreen(HttpServletRequest req, UserAuthInfo userAuthInfo) throws ServletException,
            IOException {
        // logging
        SystemLog systemLog = SystemLog.getInstance();
        HttpSession session = req.getSession(false);

        Collection systemRoles = getSystemRoleList(req, userAuthInfo);

        // exit immediately if no system roles were returned
        if (systemRoles.size() == 0) {
            return createEmptySystemRoleListScreen(req);
        }
        // if only one system role is returned and it has category 3,
        // return the empty system role list
        if (systemRoles.size() == 1) {
            Iterator ite = systemRoles.iterator();
            SystemRole systemRole = (SystemRole)ite.next();
            int category = systemRole.getCategory();
            if (category == 3) {
                return createEmptySystemRoleListScreen(req);
            }
        }

        // add element title
        StringBuffer sb = new StringBuffer("");

        // instantiate objects that handle various locations
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        // begin tags
        Tag page = new Tag(NAME);
        page.addAttribute("name", "systemRoleList");
        sb.append(page.open());
        Tag head = new Tag("head");
        sb.append(head.open());
        String pathText = UIContext.getPathBase(req);

        String uiContext = UIContext.getUIContext(req);

        String pathFinalText = null;

        // Outside the search and myEnrole contexts, the location is added to the path. For
        // example, with a business unit selected, its name goes to Path.getPath; when the unit
        // name is null or empty, the selected organization name is used instead.
        if (!uiContext.equals("search")
                && !uiContext.equals("myEnrole")) {
            String buName = NavigationHelper.getSelectedBusinessUnitName(req);
            if (buName != null && !buName.equals("")) {
                pathText = Path.getPath(labels, pathText, buName);
            } else {
                pathText = Path.getPath(labels, pathText, NavigationHelper.getSelectedOrganizationName(req));
            }
        }

        if (uiContext != null) {
            String systemRoleManagement = labels.getMessage(SYSTEMROLE_MANAGEMENT);
            pathFinalText = systemRoleManagement;
        } else {
            pathFinalText = MENU;
        }

        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());

        Tag path = new Tag("path", unescapePercent20(pathText));
        sb.append(path.toString());
        // The final path label is escaped for XML first, and only then passed through
        // unescapePercent20.
        Tag pathFinal = new Tag("finalPath", unescapePercent20(TextUtility.escapeSpecialCharacters(pathFinalText)));
        sb.append(pathFinal.toString());

        sb.append(pathInfo.close());

        sb.append(head.close());
        Tag body = new Tag("body");
        // on load message
        body.addAttribute("onload", ON_LOAD_JS);
        sb.append(body.open());
        // cue
        Tag cue = new Tag("cue", messages.getMessage(SYSTEMROLE_LIST_CUE_KEY));
        sb.append(cue.toString());
        // Help lookup
        String helpTopic = "ORG_SYSROLES_LIST";
        // The help topic switches to the search-results topic only in the search context; every
        // other context uses the organization list topic.
        if (uiContext.equals("search")) {
            helpTopic = "SEARCH_RESULTS_SYSROLE";
        }
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));
        // list open
        Tag list = new Tag("list");
        // One action column (the checkbox) plus the two data columns gives the three colHeader
        // entries written below.
        list.addAttribute("dataCols", DATA_COL);
        list.addAttribute("actionCols", "1");
        sb.append(list.open());
        // listHeader
        Tag header = new Tag("listHeader");
        // In the search context the header keeps its abort action, which points back to the system
        // role search. In every other context it is marked noAbort and gets the add button.
        if (UIContext.getUIContext(req).equals("search")) {
            sb.append(header.open());
            String abortURL = "search?category=SystemRole";
            setAbortURL(req, abortURL);
        } else {
            header.addAttribute("noAbort", "true");
            sb.append(header.open());
            Tag button = new Tag("button");
            sb.append(button.open());
            Tag url = new Tag("url", SYSTEMROLE_ADD_URL);
            sb.append(url.toString());
            Tag alt = new Tag("alt", labels.getMessage(ADD_SYSTEMROLE_ALT));
            sb.append(alt.toString());
            Tag image = new Tag("image", ADDBUTTON);
            sb.append(image.toString());
            Tag command = new Tag("command", "add");
            sb.append(command.toString());
            sb.append(button.close());
        }

        // open button for the delete
        Tag buttonDel = new Tag("button");
        sb.append(buttonDel.open());
        Tag url1 = new Tag("url", SYSTEMROLE_DELETE_URL);
        sb.append(url1.toString());

        Tag alt1 = new Tag("alt", messages.getMessage(DELETE_SYSTEMROLE_ALT));
        sb.append(alt1.toString());

        Tag image1 = new Tag("image", DELETEBUTTON);
        sb.append(image1.toString());

        Tag command1 = new Tag("command", "delete");
        sb.append(command1.toString());

        sb.append(buttonDel.close());

        // This empty header sits above the checkbox action column.
        Tag colHeader1 = new Tag("colHeader");
        sb.append(colHeader1.toString());

        String nameLabel = labels.getMessage(ROLENAME);
        Tag colHeader2 = new Tag("colHeader", nameLabel);
        // Column headers carry the directory attribute names also listed in RETURN_ATTRS.
        colHeader2.addAttribute("name", "errolename");
        sb.append(colHeader2.toString());
        Tag colHeader3 = new Tag("colHeader", labels.getMessage("description"));
        colHeader3.addAttribute("name", "description");
        sb.append(colHeader3.toString());
        sb.append(header.close());
        // listBody belongs to list
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());

        String isAllowed = (String)req.getAttribute("isAllowed");
        // A request attribute isAllowed of "true" adds the operation-not-allowed message. It is
        // then reset to "false" so the message is not shown again by anything that reads the
        // attribute later in the same request.
        if (isAllowed != null && isAllowed.equals("true")) {
            String messageId = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
            String errorMsg = I18NMessage.getMessage(locale, "tmsMessages", messageId, null);
            Tag msg = new Tag("message", errorMsg);
            sb.append(msg.toString());
            req.setAttribute("isAllowed", "false");
        }

        // Get currentPage
        int currentPage = SearchUtility.getRequestedPageNo(req);
        if (currentPage < 1) {
            MultiSelectUtility.removeFromSession(req, LIST_NAME);
            currentPage = 1;
        }

        // create a hidden field to keep track of page
        Tag pageNo = new Tag("input");
        pageNo.addAttribute("type", "hidden");
        pageNo.addAttribute("name", "multiSelectPageNo");
        pageNo.addAttribute("value", Integer.toString(currentPage));
        sb.append(pageNo.toString());

        String errorMsg = "";
        String messageId = req.getParameter(MESSAGE_ID);
        // The local isAllowed still holds the value read before the reset above. So the messageId
        // text is added only when the request had no isAllowed attribute at all, whether "true" or
        // "false".
        if (messageId != null && isAllowed == null) {
            errorMsg = I18NMessage.getMessage(locale, "tmsMessages", messageId, null);
            Input messageHiddenInput = new Input("hidden", "message", errorMsg);
            sb.append(messageHiddenInput.toString());
        }

        // here we set an input hidden with the name object_profile
        Tag inputHidden = new Tag("input");
        inputHidden.addAttribute("type", "hidden");
        inputHidden.addAttribute("name", OBJECTPROFILE);
        sb.append(inputHidden.close());

        // here we set an input hidden with the name modify_dn
        inputHidden = new Tag("input");
        inputHidden.addAttribute("type", "hidden");
        inputHidden.addAttribute("name", MODIFY_DN);
        sb.append(inputHidden.close());

        // create message when no check is selected
        Tag checkbBoxMsg = new Tag("input");
        checkbBoxMsg.addAttribute("type", "hidden");
        checkbBoxMsg.addAttribute("name", "checkboxMessage");
        checkbBoxMsg.addAttribute("value", messages.getMessage("noCheckboxChecked"));
        sb.append(checkbBoxMsg.close());

        // get ready for processing the system roles returned from the list
        Iterator ite = systemRoles.iterator();

        // Get the checked items for the current page and put in currentPageSelection vector
        String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req, LIST_NAME, currentPage);

        // A null array means nothing was checked on this page, and the Vector stays empty. Copying
        // the array into a collection allows the contains lookup for each row.
        Collection currentPageSelection = new Vector();
        if (currentPageSelectionArray != null) {
            for (int i = 0; i < currentPageSelectionArray.length; i++) {
                currentPageSelection.add(currentPageSelectionArray[i]);
            }
        }

        while (ite.hasNext()) {
            SystemRole systemRole = (SystemRole)ite.next();
            int category = systemRole.getCategory();
            // Category 3 roles never get a row, which matches the single-role check near the top.
            if (category != 3) {
                String roleName = systemRole.getName();
                String description = systemRole.getDescription();
                // The DN identifies the role in two places: as the checkbox value and as the
                // argument of the modify link.
                String systemRoleDN = systemRole.getDistinguishedName().getAsString();

                // row open belongs to list
                Tag row = new Tag("row");

                sb.append(row.open());
                // action opens belongs to row
                Tag action = new Tag("action");
                sb.append(action.open());
                // input/close and action close belongs to action
                Tag input = new Tag("input");
                input.addAttribute("type", LIST_TYPE);
                input.addAttribute("name", LIST_NAME);
                input.addAttribute("value", systemRoleDN);
                // For example, if this role's DN was saved as checked for the current page, its
                // checkbox is rendered checked again when the user returns to the page.
                if (currentPageSelection.contains(systemRoleDN)) {
                    input.addAttribute("checked", "true");
                }

                sb.append(input.open(true));
                sb.append(action.close());
                // data open belongs to row

                Tag column1 = new Tag("data");
                sb.append(column1.open());
                // a, url, and text belongs to data
                Tag a = new Tag("a");

                // The DN is escaped for use inside a quoted script argument, so quotes and other
                // special characters in it keep the link intact.
                StringBuffer url2 = new StringBuffer()
                        .append("javascript:submitLinkModify('system_role_disp'")
                        .append(",'")
                        .append(escapeUnicodeInJS(systemRoleDN)).append("','modify')");

                a.addAttribute("href", url2.toString());
                // The role name is escaped before it becomes the link text, so markup characters
                // in a name cannot break the XML.
                sb.append(new StringBuffer().append(a.open()).append(TextUtility.escapeSpecialCharacters(roleName))
                        .append(a.close()).toString());
                sb.append(column1.close());
                // data: description
                Tag data2 = new Tag("data", TextUtility.escapeSpecialCharacters(description));
                sb.append(data2.toString());

                // row belongs to list
                sb.append(row.close());

            }
        }
        // listBody belongs to list
        sb.append(listBody.close());
        // If building the page links fails, the error is logged and the list is still returned
        // without pagination links.
        try {
            sb.append(SearchUtility.getPageLinks(req, SearchUtility.getPageCount(req), "system_role_list"));
        } catch (Exception ex) {
            systemLog.logError(this, "unable to create pagelink for sysRole list", ex);
        } // end catch
        // close the list
        sb.append(list.close());

        sb.append(body.close());
        sb.append(page.close());

        return sb.toString();

    } // createSystemRoleListScreen

    /**
     * Returns one page of SystemRole objects and never returns null. A page number below 1 starts
     * a new search and returns its first page. Any other number reads that page from the results
     * object already in the session.
     */
    private Collection getSystemRoleList(HttpServletRequest req, UserAuthInfo userAuthInfo) throws ServletException,
            IOException {
        // get system logger for logging
        SystemLog systemLog = SystemLog.getInstance();

        // create a session object
        HttpSession session = req.getSession(false);

        // create a vector in which to hold the system roles
        Collection systemRoles = new Vector();

        // get SearchResultsMO from session
        SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);

        try {
            // set up platform context
            PlatformContext platform = ITIMPlatformContext.getInstance();

            // get the subject from the session
            Subject subject = (Subject)session.getAttribute("subject");

            int pageNo = SearchUtility.getRequestedPageNo(req);

            systemLog.logDebug(this, new StringBuffer()
                    .append("[SystemRoleListServlet.getSystemRoleList]  pageNo = ")
                    .append(pageNo).toString());

            // Only a new listing clears the selections and runs a search. Later page requests
            // reuse the stored results.
            if (pageNo < 1) {
                // clear the previous selections made
                MultiSelectUtility.removeFromSession(req, LIST_NAME);

                String context = UIContext.getUIContext(req);
                // In the search context, the SearchMO saved under mainListSearchMO is run again
                // and also stored as searchMO.
                if (context != null && context.equals("search")) {
                    SearchMO searchMO = (SearchMO)session.getAttribute("mainListSearchMO");

                    session.setAttribute("searchMO", searchMO);

                    if (resultsMO != null) {
                        searchMO.execute(resultsMO); //try to refresh
                    } else {
                        resultsMO = searchMO.execute();
                    }

                    SearchUtility.bindToSession(req, resultsMO);

                    if (resultsMO != null) {
                        // A new search always starts on page 1, whatever page was requested
                        // before.
                        systemRoles = resultsMO.getPage(1);
                    }
                } else {
                    // These request attributes are set just before
                    // SearchRequestFactory.create(req) builds the request for this organization's
                    // system roles, sorted first by errolename.
                    req.setAttribute("category", "SystemRole");

                    req.setAttribute("attribute", "errolename");

                    req.setAttribute("orgSubTreeSearch", "false");

                    req.setAttribute("scope", "true");

                    session.setAttribute("firstSortBy", "errolename");

                    SearchRequestFactory searchRequestFactory = new SearchRequestFactory();
                    SearchRequest searchRequest = searchRequestFactory.create(req);

                    // create SearchMO
                    SearchMO searchMO = new SearchMO(platform, subject);

                    // If the factory returns no request, no search runs and the empty Vector is
                    // returned.
                    if (searchMO != null && searchRequest != null) {
                        searchMO.mapToSearchMO(searchRequest);
                        searchMO.setAttributes(RETURN_ATTRS);

                        session.setAttribute("searchRequest", searchRequest);
                        session.setAttribute("searchMO", searchMO);

                        // execute search
                        if (resultsMO != null) {
                            searchMO.execute(resultsMO); //try to refresh
                        } else {
                            resultsMO = searchMO.execute();
                        }

                        // A non-null status key from the search is passed on as the request
                        // attribute message.
                        String statusKey = resultsMO.getSearchResultsStatus().getStatusKey();

                        if (statusKey != null) {
                            req.setAttribute("message", statusKey);
                        }

                        SearchUtility.bindToSession(req, resultsMO);

                        if (resultsMO != null) {
                            systemRoles = resultsMO.getPage(1);
                        } // endif
                    } // perform search
                } // endif
            }
            else {
                // For pages after the first, the code relies on results bound to the session by an
                // earlier request.
                systemRoles = resultsMO.getPage(pageNo);
            }

            // A null page becomes an empty Vector so that callers can call size() and iterate
            // without a null check.
            if (systemRoles == null) {
                systemRoles = new Vector();
            }
            return systemRoles;

        } catch (RemoteException ex) {
            systemLog.logError(this, "getSystemRoleList: ", ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());
        } catch (ApplicationException ex) {
            systemLog.logError(this, "getSystemRoleList: ", ex);
            displayErrorMessage(req, ex.getMessage());
            throw new ServletException(ex.getMessage());
        }
    } // getSystemRoleList

    /**
     * Builds the same page and head structure as the full list, but uses the no-roles cue. It adds
     * no onload handler, no delete button, no checkbox rows, no page-number field and no page
     * links, and the list declares no action column.
     */
    private String createEmptySystemRoleListScreen(HttpServletRequest req) throws ServletException, IOException {
        //create a session object
        HttpSession session = req.getSession(false);

        // add element title
        StringBuffer sb = new StringBuffer("");

        // instantiate objects that handle various locations
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        // begin tags
        Tag page = new Tag(NAME);
        page.addAttribute("name", "systemRoleList");
        sb.append(page.open());
        Tag head = new Tag("head");
        sb.append(head.open());

        String pathText = "";
        String uiContext = UIContext.getUIContext(req);
        String buName = NavigationHelper.getSelectedBusinessUnitName(req);
        String unitName = "";

        // The unit name is the selected business unit, or the organization name when no business
        // unit name is set.
        if (buName != null && !buName.equals("")) {
            unitName = buName;
        } else {
            unitName = NavigationHelper.getSelectedOrganizationName(req);
        }

        // As on the full screen, the myEnrole and search contexts show only the base path, and
        // other contexts add the unit name.
        if (uiContext.equals("myEnrole")) {
            pathText = UIContext.getPathBase(req);
        } else if (uiContext.equals("search")) {
            pathText = UIContext.getPathBase(req);
        } else {
            pathText = Path.getPath(labels, UIContext.getPathBase(req), unitName);
        }

        String pathFinalText = null;
        if (uiContext != null) {
            String systemRoleManagement = labels.getMessage(SYSTEMROLE_MANAGEMENT);
            pathFinalText = systemRoleManagement;
        } else {
            pathFinalText = MENU;
        }
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());

        Tag path = new Tag("path", unescapePercent20(pathText));

        sb.append(path.toString());
        Tag pathFinal = new Tag("finalPath", unescapePercent20(TextUtility.escapeSpecialCharacters(pathFinalText)));
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());

        sb.append(head.close());
        Tag body = new Tag("body");
        sb.append(body.open());

        // cue
        Tag cue = new Tag("cue", messages.getMessage(NOSYSTEMROLE_LIST_CUE_KEY));
        sb.append(cue.toString());

        // Check for help topic
        String helpTopic = "ORG_SYSROLES_LIST";
        if (uiContext.equals("search")) {
            helpTopic = "SEARCH_RESULTS_SYSROLE";
        }
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));

        // list open
        Tag list = new Tag("list");
        list.addAttribute("dataCols", DATA_COL);
        sb.append(list.open());
        // listHeader
        Tag header = new Tag("listHeader", LISTHEADER);
        sb.append(header.open());
        if (UIContext.getUIContext(req).equals("search")) {
            String abortURL = "search?category=SystemRole";
            setAbortURL(req, abortURL);
        } else {
            // Outside search, the abort URL is set to null here, while the full screen instead
            // marks its header noAbort.
            setAbortURL(req, null);
            Tag button = new Tag("button");
            sb.append(button.open());
            Tag url = new Tag("url", SYSTEMROLE_ADD_URL);
            sb.append(url.toString());

            Tag alt = new Tag("alt", messages.getMessage(ADD_SYSTEMROLE_ALT));
            sb.append(alt.toString());

            Tag image = new Tag("image", ADDBUTTON);
            sb.append(image.toString());
            sb.append(button.close());
        }

        // The add command is written outside the button block, so it appears in the header in both
        // contexts.
        Tag command = new Tag("command", "add");
        sb.append(command.toString());
        sb.append(header.close());
        // listBody belongs to list
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());

        // Same one-time operation-not-allowed message as on the full screen, reset to "false"
        // after it is written.
        String isAllowed = (String)req.getAttribute("isAllowed");
        if (isAllowed != null && isAllowed.equals("true")) {
            String messageId = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
            String errorMsg = I18NMessage.getMessage(locale, "tmsMessages", messageId, null);
            Tag msg = new Tag("message", errorMsg);
            sb.append(msg.toString());
            req.setAttribute("isAllowed", "false");
        }

        // here we set an input hidden with the name object_profile
        Tag inputHidden = new Tag("input");
        inputHidden.addAttribute("type", "hidden");
        inputHidden.addAttribute("name", OBJECTPROFILE);
        sb.append(inputHidden.close());
        // listBody belongs to list
        sb.append(listBody.close());
        sb.append(list.close());
        sb.append(body.close());
        sb.append(page.close());
        return sb.toString();
    } // createEmptySystemRoleListScreen

} // SystemRoleListServlet
