package com.ibm.itim.webclient.organization;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.OrganizationManager;
import com.ibm.itim.apps.ejb.organization.OrganizationManagerHome;
import com.ibm.itim.apps.ejb.organization.ProcessingErrorException;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Organization;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.ScreenSequence;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.RemoveException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet handles organization list view.
 */
public class OrgListServlet extends ListRenderingServlet {
    private SystemLog systemLog;

    /**
     * Constants for organization list view
     */
    protected static final String PAGE = "page";

    protected static final String NAME = "name";

    private static final String STATUS = "status";

    protected static final String ORG_PROFILE_KEY = "enrole.organizationProfile";

    private static final String ORG_LIST_KEY = "organizationList";

    private static final String DETAILED_INFO = "detailedInfo";

    private static final String PAGE_NAME = "orgList";

    private static final String ORGLIST_CUE_KEY = "organizationListCue";

    private static final String ORG_SEARCH_LIST_CUE_KEY = "organizationSearchListCue";

    private static final String NO_LIST_CUE = "noOrgListCue";

    private static final String LIST = "list";

    private static final String DATA_COL = "3";

    /**
     * These alt keys are index-aligned with ORG_LIST_IMAGE and with the org_list_button array
     * built in service(). Index 0 is add, 1 is delete, 2 is suspend and 3 is restore. Reordering
     * any one of the three breaks the pairing of URL, text and image.
     */
    static final String[] ORG_LIST_ALT = { "organizationAddButtonAlt", "organizationDeleteButtonAlt",
            "organizationSuspendAlt", "organizationRestoreAlt" }; // sequence is important

    private static final String[] ORG_LIST_IMAGE = { "buttonadd", "buttondelete", "buttonsuspend",
            "buttonrestore" }; // sequence is important

    private static final String CHECK_BOX = "checkbox";

    /**
     * The same name serves as the checkbox form field and as the MultiSelectUtility key. Both uses
     * must stay equal for selections to be saved and restored.
     */
    private static final String CHECK_BOX_NAME = "checkedOrg";

    private static final String ENROLE_ROOTDN_KEY = "enrole.ldapserver.root";

    private static final String ENROLE_PROPERTIES = "enrole";

    /**
     * This session key holds the map from organization DN to escaped display name, built while
     * rendering rows.
     */
    private static final String ORG_DN_NAME_HASHMAP = "org_dn_name_hashmap";

    protected static final String JS_GETDETAIL_START = "javascript:getDetail('";

    protected static final String JS_ADD_UNIT_FUNCTION = "javascript:addUnit(document.forms['body'],'";

    protected static final String JS_SUBMIT_UNIT_FUNCTION = "javascript:submitUnit(document.forms['body'],'";

    protected static final String PATH_FINAL_ADD = "organizationPathAdd";

    protected static final String PATH_FINAL_DELETE = "organizationPathDelete";

    protected static final String PATH_FINAL_SUSPEND = "organizationPathSuspend";

    protected static final String PATH_FINAL_RESTORE = "organizationPathRestore";

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        systemLog = SystemLog.getInstance();
    }

    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        setUTF8ContentType(res);

        // The session is not created here. A missing session is treated as a timeout and sent to
        // the logon page with a localized message.
        HttpSession session = req.getSession(false);
        if (session == null) {
            I18NMessage i18NMessage = new I18NMessage(getLocale(req), "tmsMessages");
            String message = i18NMessage.getMessage("main.jsp.sessionTimeout");

            req.setAttribute("message", message);
            forwardPage(req, res, "logon");
            return;
        }
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        PropertiesManager propertiesManager = PropertiesManager.gInstance();

        UserAuthInfo userAuthInfo = getUserAuthInfo(req);

        String action = req.getParameter("action");
        String operation = req.getParameter("operation");

        String target_dn = unescapePercent20(req.getParameter("target_dn"));

        // A missing target or "self" falls back to the configured LDAP root DN. If that lookup
        // fails, an error is shown but processing continues with target_dn still as it was.
        if (target_dn == null || target_dn.equals("self")) {
            try {
                target_dn = propertiesManager.getProperty(ENROLE_PROPERTIES, ENROLE_ROOTDN_KEY);
            } catch (Exception e) {
                systemLog.logError(this, "[OrgListServlet]-service()-- " + "Error Msg: " + e.getMessage(), e);
                displayErrorMessage(req, e.getMessage());
            }
        }

        // This is to set the previous history
        // in the locator bar
        ScreenSequence ss = new ScreenSequence(req, "formviewer");

        // build URL
        String tenantDN = userAuthInfo.getTenantDN();
        String orgDN = userAuthInfo.getOrgDN();
        // These parameters go to toHtml() together with the list XML.
        Map params = new HashMap();

        params.put("org_dn", target_dn);

        params.put("container_dn", tenantDN);

        params.put("container_type", "Tenant");

        // org detail target - Organization
        params.put("target_type", "Organization");

        // This stays "" if the profile lookup fails. The page still renders, with an empty profile
        // in the add URL and in the object_profile hidden input.
        String orgObjProfile = "";

        try {

            orgObjProfile = getProfileName(session, "Organization");
        } catch (AppProcessingException apex) {
            systemLog.logFatal(this, "[OrgListServlet]-service()-- " + "Error Msg: " + apex.getMessage(), apex);
            displayErrorMessage(req, apex.getMessage());
        }

        // Now set the PATH_BASE, PATH_FINAL, and PATH_FINAL_ADD parameters for JSP
        String pathText = UIContext.getPathBase(req);
        String pathTextUnicode = escapeUnicodeInJS(pathText);
        String pathFinalAdd = escapeUnicodeInJS(messages.getMessage(PATH_FINAL_ADD));
        // Now set the PATH_BASE, PATH_FINAL, and PATH_FINAL_DELETE parameters for JSP
        String pathFinalDelete = escapeUnicodeInJS(messages.getMessage(PATH_FINAL_DELETE));

        // Now set the PATH_BASE, PATH_FINAL, and PATH_FINAL_SUSPEND parameters for JSP
        String pathFinalSuspend = escapeUnicodeInJS(messages.getMessage(PATH_FINAL_SUSPEND));

        // Now set the PATH_BASE, PATH_FINAL, and PATH_FINAL_RESTORE parameters for JSP
        String pathFinalRestore = escapeUnicodeInJS(messages.getMessage(PATH_FINAL_RESTORE));

        // The slot order must match ORG_LIST_ALT and ORG_LIST_IMAGE: add, delete, suspend,
        // restore.
        String[] org_list_button = new String[4];

        String addURL[] = { JS_ADD_UNIT_FUNCTION, "formviewer", orgObjProfile, "org_mgr",
                pathTextUnicode, pathFinalAdd };

        String deleteURL[] = { JS_SUBMIT_UNIT_FUNCTION, "org_mgr", "org_to_delete", pathTextUnicode, pathFinalDelete };

        String suspendURL[] = { JS_SUBMIT_UNIT_FUNCTION, "org_mgr", "org_to_suspend", pathTextUnicode,
                pathFinalSuspend };

        String restoreURL[] = { JS_SUBMIT_UNIT_FUNCTION, "org_mgr", "org_to_restore", pathTextUnicode,
                pathFinalRestore };

        org_list_button[0] = OrgComponentListBaseServlet.getButtonURL(addURL);

        org_list_button[1] = OrgComponentListBaseServlet.getButtonURL(deleteURL);

        org_list_button[2] = OrgComponentListBaseServlet.getButtonURL(suspendURL);

        org_list_button[3] = OrgComponentListBaseServlet.getButtonURL(restoreURL);

        try {

            /**
             * set up search criteria
             **/
            Collection col = new Vector();

            Organization userOrg = null;

            int userCategory = userAuthInfo.getSystemRoleCategory();
            String userOrgDN = new String();

            // Category 2 users see only their own organization. col stays the empty Vector, and
            // the single row comes from userOrg instead of a search.
            if (userCategory == 2) {
                // get the user's own organization
                userOrgDN = getOrganizationDN(req);

                userOrg = getOrganization(req, userAuthInfo, userOrgDN);
            } else {

                try {
                    // Retrieve org info
                    col = getOrgInfoCollection(req, userAuthInfo, target_dn, orgObjProfile);
                } catch (ProcessingErrorException e) {
                    // if the entity is missing return the entity not found page with error message
                    String msg = messages.getMessage(OrgMgrServlet.ENTITY_MISSING_KEY);
                    String cueText = messages.getMessage(OrgMgrServlet.ENTITY_MISSING_CUE_KEY);

                    String pathFinalText = labels.getMessage(ORG_LIST_KEY);

                    // The entity-missing page is rendered and the method returns, so neither the
                    // list nor the params map is used.
                    String msgPageXML = BlankPageMsg.getBlankMsgPage(req, msg, cueText, pathText, pathFinalText, true);
                    this.toHtml(msgPageXML, req, res);

                    systemLog.logError(this, "[OrgListServlet]-service()-- " + "Error Msg: " + e.getMessage(), e);
                    systemLog.logDebug(this,
                            "[OrglistServlet]-service()-- " + "entity requested may have been deleted by another user");
                    return;
                }
            }

            // Set return, selected items
            setAbortURL(req, "org_list");
            // Add current page selected ids to the MultiselectPage
            MultiSelectUtility.addCurrentPageSelection(req, CHECK_BOX_NAME);

            // save the sort destination for list sorting
            session.setAttribute("sortDestination", "org_list");

            String orglistXML = constructOrgListXML(req, session, col, target_dn, messages, labels, org_list_button,
                    userCategory, pathText, userOrg, orgObjProfile);

            toHtml(orglistXML, params, req, res);

        } catch (Exception e) {
            systemLog.logError(this, "[OrgListServlet]-service()-- " + "Error Msg: " + e.getMessage(), e);
            displayErrorMessage(req, e.getMessage());
        }

    }

    /*
     * get organization information via search
     * #param req -- Http Servlet Request
     * #param userAuthInfo -- UseAuthInfo
     * #param enroleRootDN -- the root of home organization
     * #@return java.util.Collection of Organization objects
     */
    private java.util.Collection getOrgInfoCollection(HttpServletRequest req, UserAuthInfo userAuthInfo,
            String enroleRootDN, String orgObjProfile) throws ServletException, ProcessingErrorException {
        // service() has already checked that the session exists before this is called.
        HttpSession session = req.getSession(false);

        Collection col = new Vector();
        SearchMO searchMO = null;
        SearchRequest sReq = null;
        SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
        try {
            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute("subject");
            int pageNo = SearchUtility.getRequestedPageNo(req);
            // A page number below 1 means a new list: the stored selection is cleared and a search
            // is run. Any page number of 1 or more is served from the results object already bound
            // to the session. If none is bound there, the resulting exception is caught below and
            // the collection stays empty.
            if (pageNo < 1) {
                // No page requested, so this is a new list:
                // clear out the 'checked items'
                MultiSelectUtility.removeFromSession(req, CHECK_BOX_NAME);
                // In search context re-run the search, otherwise search the organizations
                String uiContext = UIContext.getUIContext(req);
                if ((uiContext != null) && uiContext.equals("search")) {
                    // reset search results by re-doing search
                    col = SearchUtility.reRunSearch(req);
                } else {
                    searchMO = new SearchMO(platform, subject);
                    if (searchMO != null) {

                        /*
                         * construct search request
                         */
                        String tenantDN = userAuthInfo.getTenantDN();

                        DistinguishedName tenantDName = new DistinguishedName(tenantDN);

                        CompoundDN compDN = new CompoundDN(tenantDName);

                        sReq = new SearchRequest();

                        sReq.setCategory("Organization");

                        sReq.setLogicalContext(compDN);

                        sReq.setSortAttribute(Organization.ORG_ATTR_NAME);

                        searchMO.mapToSearchMO(sReq);

                        // One-level scope returns only the organizations directly under the tenant
                        // entry, sorted by name.
                        searchMO.setScope(SearchMO.ONELEVEL_SCOPE);

                        session.setAttribute("searchRequest", sReq);

                        /*
                         * search Organizations
                         */
                        session.setAttribute("searchMO", searchMO);

                        // A results object already bound to the session is reused and filled in
                        // place. If that remote call fails, a fresh results object from execute()
                        // replaces it.
                        if (resultsMO != null) {
                            try {
                                searchMO.execute(resultsMO);
                            } catch (RemoteException re) {
                                resultsMO = searchMO.execute();
                            }
                        } else {
                            resultsMO = searchMO.execute();
                        }

                        // Add any reason messages (status) to the request
                        String msg = resultsMO.getSearchResultsStatus().getStatusKey(); // status reason
                        // The search status key, when present, is passed to the page as the
                        // "message" request attribute.
                        if (msg != null) {
                            req.setAttribute("message", msg);
                        }

                        // Bind result MO to session, for later page requests
                        SearchUtility.bindToSession(req, resultsMO);

                        if (resultsMO != null) {
                            col = resultsMO.getPage(1);
                        }

                    }
                }
            } else {

                // Try to get the page of interest
                col = resultsMO.getPage(pageNo);
            }

            // If for some reason there is no list, make a new empty one
            if (col == null) {
                col = new Vector();
            }
        } catch (Exception e) {
            systemLog.logError(this, "[OrgListServlet]-getOrgInfoCollection()-- " + "Error Msg: " + e.getMessage(), e);
            displayErrorMessage(req, e.getMessage());
        }

        return col;
    }

    /**
     * get user's organization information
     *
     * @param req
     * @param userAuthInfo
     * @param userOrgDN
     * @return Organization
     */
    protected Organization getOrganization(HttpServletRequest req, UserAuthInfo userAuthInfo, String userOrgDN)
            throws ServletException {

        HttpSession session = req.getSession(false);

        DistinguishedName orgDName = new DistinguishedName(userOrgDN);

        try {
            PlatformContext platform = ITIMPlatformContext.getInstance();

            Subject subject = (Subject) session.getAttribute("subject");

            OrganizationalContainerMO containerMO = new OrganizationalContainerMO(platform, subject, orgDName);

            // The container is cast to Organization. A ClassCastException is not caught here and
            // propagates to the caller.
            OrganizationalContainer container = containerMO.getData();

            return (Organization) container;

        } catch (RemoteException e) {
            systemLog.logError(this, "MyOrgTreeServlet.getOrganization()-- " + "Error Msg: " + e.getMessage(), e);
            displayErrorMessage(req, e.getMessage());
        } catch (ApplicationException e) {
            systemLog.logError(this, "MyOrgTreeServlet.getOrganization()-- " + "Error Msg: " + e.getMessage(), e);
            displayErrorMessage(req, e.getMessage());
        }
        // null is returned only after the failure has been logged and shown.
        return null;
    }

    /**
     * Construct organization list xml
     *
     * @param req
     *            request object
     * @param session
     *            HttpSession
     * @param col
     *            collection of organization
     * @param enroleRootDN
     *            the root of home organization
     * @param messages
     *            application resources
     * @param labels
     *            application resources
     * @param ORG_LIST_BUTTON_URL
     *            the button urls for add, delete, suspend and restore
     * @param userCategory
     *            category of logged in user
     * @param pathText
     *            path information for top of the page
     * @param userOrg
     *            organization of the logged in user
     * @param orgObjProfile
     *            the object profile for organization
     * @return - xml document object string
     */
    protected String constructOrgListXML(HttpServletRequest req, HttpSession session, Collection col, String enroleRootDN,
            I18NMessage messages, I18NMessage labels, String[] ORG_LIST_BUTTON_URL, int userCategory, String pathText,
            Organization userOrg, String orgObjProfile) {
        Tag tag;

        // create xml stream
        StringBuffer sb = new StringBuffer();

        // build Page info

        Tag page = new Tag(PAGE);

        page.addAttribute(NAME, PAGE_NAME);

        page.addAttribute("quitURL", "welcome.html");

        sb.append(page.open());
        Tag head = new Tag("head");

        sb.append(head.open());

        // pathInfo
        Tag pathInfo = new Tag("pathInfo");

        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));

        sb.append(pathInfo.open());

        // path
        tag = new Tag("path", pathText);

        sb.append(tag.toString());

        String orgListLabel = labels.getMessage(ORG_LIST_KEY);

        tag = new Tag("finalPath", orgListLabel);

        sb.append(tag.toString());
        sb.append(pathInfo.close()); // pathInfo - close

        sb.append(head.close()); // head - close

        String context = UIContext.getUIContext(req);

        Tag body = new Tag("body");

        sb.append(body.open());

        String cueMsg = null;
        String contextHelpTopic = "ORG_ORG_LIST";
        // For users outside category 2, an empty list takes the "no list" cue even in search
        // context. Category 2 users always get a row, so the empty check is skipped for them.
        if ((userCategory != 2) && col.isEmpty()) {
            cueMsg = messages.getMessage(NO_LIST_CUE);
            tag = new Tag("cue", cueMsg);
        } else if ((context != null) && (context.equals("search"))) {
            cueMsg = messages.getMessage(ORG_SEARCH_LIST_CUE_KEY);
            tag = new Tag("cue", cueMsg);
            contextHelpTopic = "SEARCH_RESULTS_ORG";
        } else {
            cueMsg = messages.getMessage(ORGLIST_CUE_KEY);
            tag = new Tag("cue", cueMsg);
        }
        sb.append(tag.toString());
        // Insert the 'Need more help' info
        sb.append(HelpUtil
                .constructHelpIcon(getServletConfig().getServletContext(), req, contextHelpTopic));

        Tag list = new Tag(LIST);

        list.addAttribute("dataCols", DATA_COL);

        list.addAttribute("actionCols", "1");

        sb.append(list.open());

        // list header, need to add two separate buttons for Add and Delete
        Tag listHeader = new Tag("listHeader");
        // Outside search context, add and delete are shown, and an empty list stops after add.
        // Suspend and restore (indices 2 and 3) are built in service() but never rendered by
        // either branch.
        if (!"search".equals(context)) {
            listHeader.addAttribute("noAbort", "true");
            // Open the list header tag now, since that's what we're putting the
            // buttons into
            sb.append(listHeader.open());

            // Create the buttons using the url strings constructed above
            for (int i = 0; i < 2; i++) {
                // start button
                Tag button = new Tag("button");
                sb.append(button.open());
                // url
                tag = new Tag("url", ORG_LIST_BUTTON_URL[i]);
                sb.append(tag.toString());
                // alt
                tag = new Tag("alt", messages.getMessage(ORG_LIST_ALT[i]));
                sb.append(tag.toString());
                // image name
                tag = new Tag("image", ORG_LIST_IMAGE[i]);
                sb.append(tag.toString());
                sb.append(button.close());
                // end button
                // With an empty list only the add button is shown
                if ((userCategory != 2) && col.isEmpty()) {
                    break;
                }
            }
        } else {
            // This overrides the "org_list" abort URL that service() set before calling this
            // method.
            setAbortURL(req, "search?category=Organization");
            sb.append(listHeader.open());

            for (int i = 0; i < 2; i++) {

                // In search context index 0 (add) is skipped, so only delete is shown. The break
                // after it cannot end the loop any earlier.
                if (i != 0) {
                    Tag button = new Tag("button");
                    sb.append(button.open());
                    // url
                    tag = new Tag("url", ORG_LIST_BUTTON_URL[i]);
                    sb.append(tag.toString());
                    // alt
                    tag = new Tag("alt", messages.getMessage(ORG_LIST_ALT[i]));
                    sb.append(tag.toString());
                    // image name
                    tag = new Tag("image", ORG_LIST_IMAGE[i]);
                    sb.append(tag.toString());
                    sb.append(button.close());
                    // end button
                    if ((userCategory != 2) && col.isEmpty()) {
                        break;
                    }
                }
            }
        }

        // list column header
        tag = new Tag("colHeader");

        // This empty header sits above the checkbox action column. With name and status it makes
        // the three headers that dataCols = DATA_COL declares.
        sb.append(tag.open(true)); // <colHeader isempty="true"/>

        // name
        tag = new Tag("colHeader", labels.getMessage(NAME));

        tag.addAttribute(NAME, Organization.ORG_ATTR_NAME);

        sb.append(tag.toString());

        // status
        tag = new Tag("colHeader", labels.getMessage(STATUS));

        tag.addAttribute(NAME, "erorgstatus");

        sb.append(tag.toString());

        sb.append(listHeader.close());// end list header

        Tag listBody = new Tag("listBody");

        sb.append(listBody.open());

        // With no page requested, the page is treated as page 1. For example, a first visit writes
        // multiSelectPageNo = "1" into the hidden input. The stored selection is cleared here too,
        // which covers category 2 users, whose requests never reach getOrgInfoCollection.
        int currentPage = SearchUtility.getRequestedPageNo(req);

        if (currentPage < 1) {
            // remove all checked org_dn from MultiSelect class which is stored in session
            MultiSelectUtility.removeFromSession(req, CHECK_BOX_NAME);
            currentPage = 1;
        }

        // Provide the current page no for links
        tag = new Tag("input");

        tag.addAttribute("type", "hidden");

        tag.addAttribute("name", "multiSelectPageNo");

        tag.addAttribute("value", Integer.toString(currentPage));

        sb.append(tag.toString());

        // Provide the object profile name for org list
        tag = new Tag("input");

        tag.addAttribute("type", "hidden");

        tag.addAttribute("name", "object_profile");

        tag.addAttribute("value", orgObjProfile);

        sb.append(tag.close());

        // Put the client-side message out in this xml to make it localized
        tag = new Tag("input");

        tag.addAttribute("type", "hidden");

        tag.addAttribute("name", "checkboxMessage");

        tag.addAttribute("value", messages.getMessage("noCheckboxChecked"));

        sb.append(tag.close());

        // userOrg must be non-null on this path. The name falls back from the organization's own
        // name, to the organization selected in navigation, to a fixed placeholder.
        if (userCategory == 2) {
            Map orgHashMap = new HashMap();

            String userOrgName = userOrg.getName();
            if (userOrgName == null) {
                try {
                    userOrgName = NavigationHelper.getSelectedOrganizationName(req);
                } catch (NavigationException npe) {
                    userOrgName = "-------";
                }
            }
            // The name is escaped because it goes into the XML as link text.
            String orgName = TextUtility.escapeSpecialCharacters(userOrgName);

            String orgDN = userOrg.getDistinguishedName().getAsString();

            String orgStatus = getStatusString(labels, userOrg.getStatus());

            orgHashMap.put(orgDN, orgName);

            // open row
            Tag row = new Tag("row");

            sb.append(row.open());

            // open actions
            Tag action = new Tag("action");

            sb.append(action.open());

            // checkbox
            tag = new Tag("input");

            tag.addAttribute("type", CHECK_BOX);

            tag.addAttribute("name", CHECK_BOX_NAME);

            tag.addAttribute("value", orgDN);

            sb.append(tag.open(true));

            // close action
            sb.append(action.close());

            // data col 1 - name
            Tag data = new Tag("data");

            sb.append(data.open()); // open data

            tag = new Tag("a");

            StringBuffer hrefBuf = new StringBuffer();

            hrefBuf.append(JS_GETDETAIL_START);

            hrefBuf.append("form_dispatcher");

            hrefBuf.append("','");

            // The DN and the labels are escaped for the single-quoted arguments of the
            // getDetail() call, separated by "','".
            hrefBuf.append(escapeUnicodeInJS(orgDN)); // name of target

            hrefBuf.append("','");

            hrefBuf.append("Organization"); // type is "Organization"

            hrefBuf.append("','");

            hrefBuf.append("modify"); // command for form dispatcher servlet

            hrefBuf.append("','");

            hrefBuf.append("org_mgr"); // page name when returning at the end

            hrefBuf.append("','");

            hrefBuf.append(escapeUnicodeInJS(pathText)); // path base for top of the page

            hrefBuf.append("','");

            hrefBuf.append(escapeUnicodeInJS(labels.getMessage(DETAILED_INFO))); // descriptive phrase at top of the page

            hrefBuf.append("')");
            tag.addAttribute("href", hrefBuf.toString());

            String orgNameStr = new StringBuffer().append(tag.open()).append(orgName).append(tag.close())
                    .toString();

            sb.append(orgNameStr);

            sb.append(data.close()); // close data

            // data col 2 - status
            tag = new Tag("data");

            String txt = new StringBuffer().append(tag.open()).append(orgStatus).append(tag.close()).toString();

            sb.append(txt);

            // close row
            sb.append(row.close());
            // For category 2 users the session map is replaced by one holding only their
            // organization. The search path below adds to the existing map instead.
            session.setAttribute(ORG_DN_NAME_HASHMAP, orgHashMap);
        } else if (!col.isEmpty()) {

            Iterator iter = col.iterator(); // Data Iterator

            Map orgHashMap = null;

            // The DN-to-name map is reused from the session, so entries accumulate across pages
            // and searches until a category 2 render replaces it.
            orgHashMap = (HashMap) session.getAttribute(ORG_DN_NAME_HASHMAP);

            if (orgHashMap == null) {
                orgHashMap = new HashMap();
            }

            // Restore the checkbox for all those previously checked
            String[] previousionsCheckedArr = MultiSelectUtility.getCurrentPageSelection(req, CHECK_BOX_NAME,
                    currentPage);

            // All previously selected items on this page
            Collection previousionsChecked = new Vector();

            if (previousionsCheckedArr != null) {
                for (int i = 0; i < previousionsCheckedArr.length; i++) {
                    previousionsChecked.add(previousionsCheckedArr[i]);
                }
            }
            while (iter.hasNext()) {

                Organization org = (Organization) iter.next();

                String orgName = TextUtility.escapeSpecialCharacters(org.getName());

                String orgDN = org.getDistinguishedName().getAsString();

                String orgStatus = getStatusString(labels, org.getStatus());

                orgHashMap.put(orgDN, orgName);

                // open row
                Tag row = new Tag("row");

                sb.append(row.open());

                // open actions
                Tag action = new Tag("action");

                sb.append(action.open());

                // checkbox
                tag = new Tag("input");

                tag.addAttribute("type", CHECK_BOX);

                tag.addAttribute("name", CHECK_BOX_NAME);

                tag.addAttribute("value", orgDN);

                // A row is ticked only when its DN string matches a DN stored for this page
                // number.
                if (previousionsChecked.contains(orgDN)) {
                    tag.addAttribute("checked", "true");
                }

                sb.append(tag.open(true));

                // close action
                sb.append(action.close());

                // data col 1 - name
                Tag data = new Tag("data");

                sb.append(data.open()); // open data

                tag = new Tag("a");

                StringBuffer hrefBuf = new StringBuffer();

                hrefBuf.append(JS_GETDETAIL_START);

                hrefBuf.append("form_dispatcher");

                hrefBuf.append("','");

                hrefBuf.append(orgDN); // name of target

                hrefBuf.append("','");

                hrefBuf.append("Organization"); // type is "Organization"

                hrefBuf.append("','");

                hrefBuf.append("modify"); // command for form dispatcher servlet

                hrefBuf.append("','");

                hrefBuf.append("org_mgr"); // page name when returning at the end

                hrefBuf.append("','");

                hrefBuf.append(escapeUnicodeInJS(pathText)); // path base for top of the page

                hrefBuf.append("','");

                hrefBuf.append(escapeUnicodeInJS(labels.getMessage(DETAILED_INFO)));

                // descriptive phrase at top of
                // the page

                hrefBuf.append("')");

                tag.addAttribute("href", hrefBuf.toString());

                String orgNameStr = new StringBuffer().append(tag.open()).append(orgName).append(tag.close())
                        .toString();

                sb.append(orgNameStr);

                sb.append(data.close()); // close data

                // data col 2 - status
                tag = new Tag("data");

                String txt = new StringBuffer().append(tag.open()).append(orgStatus).append(tag.close())
                        .toString();

                sb.append(txt);

                // close row
                sb.append(row.close());

            } // while iter

            session.setAttribute(ORG_DN_NAME_HASHMAP, orgHashMap);
        } // end if (!col.isEmpty())

        sb.append(listBody.close()); // close list body

        // add pagination control if it's not empty
        if (!col.isEmpty()) {
            String pgLinkXML = SearchUtility.getPageLinks(req, SearchUtility.getPageCount(req), "org_list");
            sb.append(pgLinkXML);
        }

        // close list

        sb.append(list.close());

        // close body

        sb.append(body.close());

        // close page

        sb.append(page.close());

        return sb.toString();
    }

    /*
     * Looks up the container profile name for the given category
     * #@param session http session
     * #@param cat container category
     * #@return the object profile name
     */
    private String getProfileName(HttpSession session, String cat) throws AppProcessingException {
        Collection result = null;
        String profileName = null;

        OrganizationManager orgManager = null;
        try {
            // The home interface class is looked up once and cached in a static field. Concurrent
            // first calls only repeat the lookup and store the same Class.
            OrganizationManagerHome orgManagerHome = (OrganizationManagerHome) EJBFactory
                    .getHome("enroleejb.OrganizationManagerHome",
                            organizationManagerHomeClass == null
                                    ? (organizationManagerHomeClass = classForName(
                                            "com.ibm.itim.apps.ejb.organization.OrganizationManagerHome"))
                                    : organizationManagerHomeClass);

            orgManager = orgManagerHome.create();

            Subject subject = (Subject) session.getAttribute("subject");

            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            profileName = orgManager.getContainerProfile(signedToken, cat);
        } catch (RemoteException re) {
            throw new AppProcessingException("com.ibm.itim.apps.ejb.ldapschema.NOT_FOUND");
        } catch (Exception re) {
            throw new AppProcessingException("com.ibm.itim.apps.ejb.ldapschema.NOT_FOUND");
        } finally {
            // The bean is removed on every path, including failure. Errors from remove() are only
            // logged, so they never replace the returned name or the exception already thrown.
            try {
                if (orgManager != null)
                    orgManager.remove();
            } catch (RemoveException re) {
                SystemLog.getInstance().logWarning(this, "RemoveException [OrganizationManager.remove()]@ getProfileName()",
                        re);
            } catch (RemoteException re) {
                SystemLog.getInstance().logWarning(this, "RemoteException [OrganizationManager.remove()]@ getProfileName()",
                        re);
            }
        }
        return profileName;
    }

    /**
     * forward to the client page (xml or jsp)
     *
     * @param req
     *            HttpServletRequest
     * @param res
     *            HttpServletResponse
     * @param page:
     *            client page e.g.jsp or xml
     * @exception javax.servlet.ServletException
     */
    private void forwardPage(HttpServletRequest req, HttpServletResponse res, String page) throws ServletException {
        try {
            RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/" + page);
            dispatcher.forward(req, res);
        } catch (Exception ex) {
            systemLog.logError(this, "[OrgListServlet]-forwardPage()-- " + "Error Msg: " + ex.getMessage(), ex);
            // The original exception appears only in the log. The ServletException thrown here
            // carries neither message nor cause.
            throw new ServletException();
        }
    }

    /***********************************************************************************************
     * Cached class lookup for the organization manager home interface
     */
    static java.lang.Class organizationManagerHomeClass;

    /**
     * A missing class becomes NoClassDefFoundError, an unchecked Error. Callers therefore need no
     * checked exception handling for it.
     */
    static java.lang.Class classForName(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }
}
