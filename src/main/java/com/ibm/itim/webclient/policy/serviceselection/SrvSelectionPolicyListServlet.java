package com.ibm.itim.webclient.policy.serviceselection;

import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.RefreshButton;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This Host selection policy servlet returns list of host selection policies back to browser.
 *
 */
public class SrvSelectionPolicyListServlet extends ListRenderingServlet {
    /*
     * Label key for the host selection policy path
     */
    static final String HOST_SELECTION_POLICY_KEY = "hostselectionpolicy";

    /*
     * UI context value and label key for lists shown from a search
     */
    static final String PATH_SEARCH_KEY = "search";

    /*
     * Cue key
     */
    private static final String CUE_KEY = "hsPolicyListCue";

    /*
     * Alternate message for the add button
     */
    private static final String ADD_ALT = "hsPolicyAddAlt";

    /*
     * Alternate message for the delete button
     */
    private static final String DELETE_ALT = "hsPolicyDeleteAlt";

    /**
     * Key for the property representing policy name
     */
    private static final String POLICY_NAME_KEY = "policyName";

    /**
     * Key for the property representing policy caption
     */
    private static final String POLICY_CAPTION_KEY = "policyCaption";

    /**
     * The value for the Add button image
     */
    private static final String BUTTON_ADD_IMG = "buttonadd";

    /**
     * Hidden field variable name to store value of selected policy
     */
    public static final String POLICY_DN_FIELD = "policy_dn";

    /*
     * Number of columns containing data in this table.
     */
    private static final String DATA_COLS = "3";

    /*
     * Number of columns containing the action in this table.
     */
    private static final String ACTION_COLS = "2";

    /**
     * Holds hostselectionpolicy dn to name map in the session
     */
    public static final String POLICY_DN_NAME_MAP = "policy_dn_name_map";

    /**
     * Holds organization dn on the policy needs to be added in the session
     */
    public static final String ADD_POLICY_ORGDN = "orgDNforSearch";

    /**
     * Holds business unit dn on the policy needs to be added in the session
     */
    public static final String ADD_POLICY_BUDN = "buDNForSearch";

    /*
     * Policy List Empty string
     */
    private static final String POLICY_LIST_EMPTY = "Policy List is Empty";

    /*
     * Name of checkbox to form unique parameter names
     */
    public static final String SRV_POLICY_CB = "srvPolicyCB";

    /*
     * Holds path for the provisioningPolicyModify url
     */
    private static final String PATH_FINAL_MODIFY = "provisioningPolicyModifyPath";

    /*
     * Holds the javascript for Get policy
     */
    private static final String JS_GET_POLICY = "javascript:getPolicy(document.forms['body'],'";

    /*
     * Policy status - enable/ disable key
     */
    private static final String POLICY_STATUS = "policyStatus";

    /*
     * Disable key
     */
    private static final String POLICY_DISABLED = "policyDisabled";

    /*
     * Enable key
     */
    private static final String POLICY_ENABLED = "policyEnabled";

    /*
     * Service type
     */
    private static final String SERVICE_TYPE = "srvPolicyServiceType";

    /**
     * Request attribute keys used when an operation is not allowed
     */
    static final String SRV_POL_OPERATION_RIGHT = "srv_pol_operation_right";
    static final String SRV_POL_OPER_MSG_KEY = "srv_pol_operation_not_allowed";
    static final String SRV_POL_OPER_MSG_TOKEN = "srv_pol_names_refBy_pp";

    /**
     * Main set up method for the servlet.
     *
     * @param req
     *            The HttpServletRequest
     * @param res
     *            The HttpServletResponse
     * @see javax.servlet.http.HttpServlet#service(HttpServletRequest, HttpServletResponse)
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        String content = null;

        setUTF8ContentType(res);

        HttpSession session = req.getSession(false);
        // getSession(false) does not create a session. A missing one is treated as a timeout, and
        // the user is forwarded to logon with a localized message.
        if (session == null) { // session timeout occurred
            I18NMessage i18NMessage = new I18NMessage(getLocale(req), "tmsMessages");
            String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
            req.setAttribute("message", message);
            forwardPage(req, res, "logon");
            return;
        }

        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        com.ibm.itim.apps.UserAuthInfo userAuthInfo = getUserAuthInfo(req);

        // Get Organization details from the session
        String orgDN = NavigationHelper.getSelectedOrganization(req);
        String buDN = NavigationHelper.getSelectedBusinessUnit(req);
        String orgName = NavigationHelper.getSelectedOrganizationName(req);

        // Put add_operation as false in session
        session.setAttribute("srv_sel_pol_add_operation", new Boolean(false));
        // The add flag and the policy object are reset here, along with the detail DN and rights
        // map left by an add, modify or delete. This keeps a later detail page from picking up
        // state from an earlier operation.
        session.removeAttribute(SrvSelectionPolicyAddModServlet.SRV_POLICY_KEY);
        // Remove any attributes stored in session during one of policy operations Add/Mod/Del
        session.removeAttribute("srv_policy_dn_in_detail");
        session.removeAttribute("srv_selection_pol_attr_rights_map");

        try {
            String policyPath = labels.getMessage(HOST_SELECTION_POLICY_KEY);

            // The checkboxes ticked on the page just submitted must be saved before the list is
            // rebuilt. The rebuild reads them back per page to re-tick the matching rows.
            MultiSelectUtility.addCurrentPageSelection(req, SRV_POLICY_CB);
            content = createHostSelPolicyListScreen(req,
                    res,
                    session,
                    userAuthInfo,
                    labels,
                    messages,
                    orgName,
                    orgDN,
                    buDN,
                    policyPath);

            // Take sorting and paging to this servlet
            session.setAttribute("sortDestination", "srv_sel_list");

            Map params = new HashMap();
            params.put("path", orgName);
            params.put("finalPath", policyPath);

            toHtml(content, params, req, res);
        } catch (AppProcessingException e) {
            logAndTraceException("service", e);
        }
    }

    /**
     * Creates Host Selection Policy List screen
     *
     * @param req
     *            The HTTP request
     * @param res
     *            The HTTP response
     * @param session
     *            The Http Session object
     * @param userAuthInfo
     *            UserAuthinfo object
     * @param labels
     *            I18NMessage object
     * @param messages
     *            I18NMessage object
     * @param orgName
     *            The organizational Name
     * @param orgDN
     *            The organizational DN
     * @param buDN
     *            The Business Unit DN
     * @param policyPath
     *            The policy path to be used for the hostselectionpolicy
     * @throws AppProcessingException
     *             Signifies an exception occurred while processing, or the policy list is null
     * @throws ServletException
     *             If a servlet error occurs
     * @throws IOException
     *             If an I/O error occurs
     * @return string that signifies list of host selection policy.
     *
     */
    private String createHostSelPolicyListScreen(
            HttpServletRequest req,
            HttpServletResponse res,
            HttpSession session,
            UserAuthInfo userAuthInfo,
            I18NMessage labels,
            I18NMessage messages,
            String orgName,
            String orgDN,
            String buDN,
            String policyPath) throws ServletException, AppProcessingException, IOException {
        // The XML text to return
        StringBuffer xml = new StringBuffer("");

        Tag page = new Tag("page");
        xml.append(page.open());

        // build header
        Tag head = new Tag("head");
        xml.append(head.open());

        String uiContext = UIContext.getUIContext(req);
        String path = null;

        // The breadcrumb path has three cases. The search context shows a fixed search label.
        // Otherwise a selected business unit adds its name after the organization name. An empty
        // business unit DN is handled the same way as null.
        if (uiContext != null && uiContext.equals(PATH_SEARCH_KEY)) {
            path = labels.getMessage(PATH_SEARCH_KEY);
        } else if (buDN != null && !buDN.equals("")) {
            String buName = NavigationHelper.getSelectedBusinessUnitName(req);
            path = Path.getPath(labels, UIContext.getPathBase(req), orgName, buName);
        } else {
            path = Path.getPath(labels, UIContext.getPathBase(req), orgName);
        }

        String pathFinal = req.getParameter("finalPath");

        // A finalPath request parameter, for example one sent back by the refresh button, takes
        // precedence. The policy label is the default.
        if (pathFinal == null || pathFinal.equals("")) {
            pathFinal = policyPath;
        }

        Tag pathInfoTag = new Tag("pathInfo");
        pathInfoTag.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfoTag.open());

        Tag pathTag = new Tag("path", path);
        xml.append(pathTag.toString());

        Tag pathFinalTag = new Tag("finalPath", pathFinal);
        xml.append(pathFinalTag.toString());

        xml.append(pathInfoTag.close());
        xml.append(head.close());

        Tag body = new Tag("body");
        xml.append(body.open());

        // cue
        String cueMessage = messages.getMessage(CUE_KEY);

        Tag cue = new Tag("cue", cueMessage);
        xml.append(cue.toString());

        /* Add help icon */
        String helpTopic = "SERVICE_SELECTION_POLICY_LIST";
        // This check tolerates a null UI context, as the path logic above does.
        if (PATH_SEARCH_KEY.equals(uiContext)) {
            helpTopic = "SEARCH_RESULTS_SERVICESELECTIONPOLICY";
        }
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req,
                helpTopic));

        // build body
        Collection policyList = getHostPolicyCollection(req, userAuthInfo, orgDN, buDN);

        Tag list = new Tag("list");
        // DATA_COLS and ACTION_COLS give the list renderer its column counts. Keep them in step
        // with the column headers and the data cells built for each row.
        list.addAttribute("dataCols", DATA_COLS);
        list.addAttribute("actionCols", ACTION_COLS);

        // Start list
        xml.append(list.open());

        // Start list header
        Tag listHeader = new Tag("listHeader");

        // Outside search, the header gets an add button and noAbort. Inside search, an abort URL
        // is set instead, which leads back to the service selection policy search.
        if (!PATH_SEARCH_KEY.equals(uiContext)) {
            // set 'no abort'
            listHeader.addAttribute("noAbort", "true");

            xml.append(listHeader.open());

            // Command button to add the policy
            String hsAddAltText = messages.getMessage(ADD_ALT);
            com.ibm.itim.common.formModel.Button policyButton =
                    new com.ibm.itim.common.formModel.Button("srv_sel_detail", hsAddAltText,
                            BUTTON_ADD_IMG, "post", "add_srv_policy");
            xml.append(policyButton.toString());
        } else {
            // searched list - perform jump back
            setAbortURL(req, "search?category=HostSelectionPolicy");
            xml.append(listHeader.open());
        }

        // The delete button is shown only when there are rows to select.
        if (policyList != null && !policyList.isEmpty()) {
            // Command button to delete the Policy
            String srvPolDelAltText = messages.getMessage(DELETE_ALT);
            com.ibm.itim.common.formModel.Button deleteButton =
                    new com.ibm.itim.common.formModel.Button("srv_sel_del", srvPolDelAltText,
                            "buttondelete",
                            "post", "POLICY_DELETE_ACTION");
            xml.append(deleteButton.toString());
        }

        // Using the refresh button - refreshes the current page only.
        RefreshButton refresh = new RefreshButton(getLocale(req),
                UIContext.getUIContext(req), "srv_sel_list", orgDN, orgDN,
                com.ibm.itim.webclient.util.UnicodeUtil.escapeUnicode(path),
                com.ibm.itim.webclient.util.UnicodeUtil.escapeUnicode(pathFinal), "");

        xml.append(refresh.toString());

        // The first header is left blank to match the checkbox action column in each row.
        Tag colHeader = new Tag("colHeader");
        // create blank columns header for details link
        xml.append(colHeader.toString());

        // create column header for policy name
        colHeader = new Tag("colHeader", labels.getMessage(POLICY_NAME_KEY));
        colHeader.addAttribute("name", "erpolicyitemname");
        xml.append(colHeader.toString());

        // create column header for policy caption
        colHeader = new Tag("colHeader", labels.getMessage(POLICY_CAPTION_KEY));
        colHeader.addAttribute("name", "erlabel");
        xml.append(colHeader.toString());

        // create column header for policy service type
        colHeader = new Tag("colHeader", labels.getMessage(SERVICE_TYPE));
        colHeader.addAttribute("name", "erobjectprofilename");
        xml.append(colHeader.toString());

        // create column header for policy status
        colHeader = new Tag("colHeader", labels.getMessage("status"));
        colHeader.addAttribute("name", "erenabled");
        xml.append(colHeader.toString());
        xml.append(listHeader.close());

        // begin list body
        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());

        int currentPage = SearchUtility.getRequestedPageNo(req);

        // Page numbers start at 1. A value below 1 marks a fresh list, so the DN-to-name map and
        // the remembered checkbox selections from any earlier list are discarded before the page
        // is numbered 1. Without this, checks from a previous search could carry over into the new
        // one.
        if (currentPage < 1) {
            // If its a fresh search request, we remove POLICY_DN_NAME_MAP
            // from session
            session.removeAttribute(POLICY_DN_NAME_MAP);
            // remove all DN's from session that were populated from before
            MultiSelectUtility.removeFromSession(req, SRV_POLICY_CB);
            currentPage = 1;
        }

        Tag pageNo = new Tag("input");
        pageNo.addAttribute("type", "hidden");
        pageNo.addAttribute("name", "multiSelectPageNo");
        pageNo.addAttribute("value", Integer.toString(currentPage));
        xml.append(pageNo.toString());

        // See if the user has rights for performing the operation
        String operationAllowed = (String) req.getAttribute(SRV_POL_OPERATION_RIGHT);
        String msgKey;
        Collection msgTokens;
        // The rights check result comes from a request attribute as the string "false". When the
        // token collection lists names, such as policies referenced elsewhere, each name is
        // printed on its own line under a separator. Otherwise only the keyed message is shown.
        if (operationAllowed != null && operationAllowed.equals("false")) {
            msgKey = (String) req.getAttribute(SRV_POL_OPER_MSG_KEY);
            msgTokens = (Collection) req.getAttribute(SRV_POL_OPER_MSG_TOKEN);

            Locale locale = this.getLocale(req);
            I18NMessage errMessages = new I18NMessage(locale, "tmsMessages");
            String message = "";
            if (msgTokens != null && !msgTokens.isEmpty()) {
                StringBuffer buf = new StringBuffer(errMessages.getMessage(msgKey));
                buf.append("\n");
                buf.append("__________________________________________________________________________");
                Iterator iter = msgTokens.iterator();
                while (iter.hasNext()) {
                    String name = (String) iter.next();
                    buf.append("\n" + name);
                }
                message = buf.toString();
            } else {
                message = errMessages.getMessage(msgKey);
            }
            Tag msg = new Tag("message", message);
            xml.append(msg.toString());
        }

        // Hidden field holding the DN of the selected policy, initially empty
        Tag policyDNHF = new Tag("input");
        policyDNHF.addAttribute("type", "hidden");
        policyDNHF.addAttribute("name", POLICY_DN_FIELD);
        policyDNHF.addAttribute("value", "");
        xml.append(policyDNHF.close());

        // Message shown when no checkbox is checked
        Tag checkBoxMsg = new Tag("input");
        checkBoxMsg.addAttribute("type", "hidden");
        checkBoxMsg.addAttribute("name", "checkboxMessage");
        checkBoxMsg.addAttribute("value", messages.getMessage("noCheckboxChecked"));
        xml.append(checkBoxMsg.close());

        // These are used for the javascript routine to populate the row
        String policyDN;
        String policyName;
        boolean policyStatus;

        Iterator policyIterator;
        HostSelectionPolicy hostPolicy;

        // Obtain the policy DN to name map from the session
        HashMap dnNameMap = (HashMap) session.getAttribute(POLICY_DN_NAME_MAP);

        // Here a null collection is treated as an error, while an empty one renders an empty list
        // body. The retrieval method replaces a null result with an empty Vector, so in practice
        // this method receives an empty list rather than null.
        if (policyList != null) {
            policyIterator = policyList.iterator();

            if (dnNameMap == null) {
                dnNameMap = new HashMap();
            }

            // This reads back the selections saved for this page number, so a row stays ticked
            // when the user pages away and then returns. The array may be null when nothing was
            // selected.
            String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req,
                    SRV_POLICY_CB, currentPage);
            Collection currentPageSelection = new java.util.Vector();

            if (currentPageSelectionArray != null) {
                for (int i = 0; i < currentPageSelectionArray.length; i++) {
                    currentPageSelection.add(currentPageSelectionArray[i]);
                }
            }

            while (policyIterator.hasNext()) {
                hostPolicy = (HostSelectionPolicy) policyIterator.next();

                policyDN = hostPolicy.getDistinguishedName()
                        .getAsString();

                policyName = hostPolicy.getName();

                // The map grows across pages for the whole search and is stored back in the
                // session after the loop. Only a fresh request (page below 1) clears it. A DN seen
                // twice simply overwrites its earlier name.
                dnNameMap.put(policyDN, policyName);

                // Starts the row
                Tag row = new Tag("row");
                xml.append(row.open());

                Tag input = new Tag("input");
                input.addAttribute("type", "checkbox");
                input.addAttribute("name", SRV_POLICY_CB);
                input.addAttribute("value", policyDN);

                if (currentPageSelection.contains(policyDN)) {
                    input.addAttribute("checked", "true");
                }
                Tag action = new Tag("action", input);
                xml.append(action.toString());

                // escape special characters
                policyName =
                        com.ibm.itim.common.formModel.TextUtility.escapeSpecialCharacters(policyName);

                Tag cell2 = new Tag("data");
                Tag anchor = new Tag("a", policyName);

                labels.getMessage(PATH_FINAL_MODIFY);

                // This builds the call
                // getPolicy(form,'srv_sel_detail','<dn>','<name>','<path>','<finalPath>'). Every
                // value except the DN goes through escapeUnicodeInJS before being placed inside
                // the single-quoted arguments.
                StringBuffer jsGetPolicy = new StringBuffer(JS_GET_POLICY);
                jsGetPolicy.append("srv_sel_detail");
                jsGetPolicy.append("','");
                jsGetPolicy.append(policyDN);
                jsGetPolicy.append("','");
                jsGetPolicy.append(escapeUnicodeInJS(policyName));
                jsGetPolicy.append("','");
                jsGetPolicy.append(escapeUnicodeInJS(path));
                jsGetPolicy.append("','");
                jsGetPolicy.append(escapeUnicodeInJS(pathFinal));
                jsGetPolicy.append("');");

                anchor.addAttribute("href", jsGetPolicy.toString());

                cell2.setValue(anchor);
                xml.append(cell2.toString());

                Tag cell3 = new Tag("data",
                        com.ibm.itim.common.formModel.TextUtility.escapeSpecialCharacters(
                                hostPolicy.getCaption()));
                xml.append(cell3.toString());

                // Added for service type
                Tag cell4 = new Tag("data", hostPolicy.getServiceProfile());
                xml.append(cell4.toString());

                String policyStatusData = labels.getMessage(POLICY_DISABLED);
                policyStatus = hostPolicy.isEnabled();
                // Disabled is the default label, and it is replaced only when the policy reports
                // that it is enabled.
                if (policyStatus) {
                    policyStatusData = labels.getMessage(POLICY_ENABLED);
                }

                Tag cell5 = new Tag("data", policyStatusData);
                xml.append(cell5.toString());

                // Ends the row
                xml.append(row.close());
            }
            session.setAttribute(POLICY_DN_NAME_MAP, dnNameMap);
        } else {
            throw new AppProcessingException(POLICY_LIST_EMPTY);
        }

        // End list body
        xml.append(listBody.close());

        // Page links are built only when rows exist. At this point policyList is known to be
        // non-null, because a null list threw above.
        if (!policyList.isEmpty()) {
            // append page links here
            String pgLinkXML =
                    SearchUtility.getPageLinks(req,
                            SearchUtility.getPageCount(req),
                            "srv_sel_list");
            xml.append(pgLinkXML);
        }

        // End the list
        xml.append(list.close());

        xml.append(body.close());
        xml.append(page.close());

        return xml.toString();
    }

    private Collection getHostPolicyCollection(HttpServletRequest req, UserAuthInfo userAuthInfo,
            String orgDN, String buDN) throws AppProcessingException, ServletException, IOException {
        HttpSession session = req.getSession(false);
        SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
        Collection srvPolCollection = new java.util.Vector();

        try {
            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute("subject");

            int pageNo = SearchUtility.getRequestedPageNo(req);

            // A page number below 1 means a fresh request rather than a paging click. Only then is
            // the search rebuilt and rerun; later pages read from the results object bound to the
            // session, so paging reuses the first search's results.
            if (pageNo < 1) {
                MultiSelectUtility.removeFromSession(req, SRV_POLICY_CB);

                // Check if the user has invoked from search page
                String context = UIContext.getUIContext(req);
                if (context != null && context.equals(PATH_SEARCH_KEY)) {
                    // When the user arrives from the search page, the stored search is rerun
                    // rather than running a fresh one-level policy search of the organization.
                    srvPolCollection = SearchUtility.reRunSearch(req);
                } else {
                    // The request attributes set below are read by SearchRequestFactory.create, so
                    // they must be in place before the factory call.
                    SearchMO searchMO = new SearchMO(platform, subject);
                    // set the category attribute to Host Selection Policy
                    req.setAttribute("category", "HostSelectionPolicy");
                    // set the search attribute to the name of the hostselectionpolicy
                    req.setAttribute("attribute", "erpolicyitemname");
                    // set it to false, search only the current organizational container
                    req.setAttribute("orgSubTreeSearch", "false");
                    req.setAttribute("scope", "true");
                    // set firstSortBy attribute to the hostSelectionPolicyName
                    req.setAttribute("firstSortBy", "erpolicyitemname");

                    SearchRequestFactory sReqFac = new SearchRequestFactory();
                    SearchRequest sReq = sReqFac.create(req);
                    searchMO.mapToSearchMO(sReq);

                    // The scope is set after mapping the request, so one-level scope overrides
                    // whatever mapToSearchMO derived. The search then covers only policies
                    // directly under the selected container.
                    searchMO.setScope(SearchMO.ONELEVEL_SCOPE);
                    // The request and search objects are kept in the session so that later paging
                    // and refresh requests can reuse the same search without rebuilding it.
                    session.setAttribute("searchRequest", sReq);
                    session.setAttribute("searchMO", searchMO);

                    // If a results object is already bound to the session it is refilled in place
                    // by execute(resultsMO). If that remote call fails, the failure is logged and
                    // a new results object is created instead, so a stale session object does not
                    // block the search.
                    if (resultsMO != null) {
                        try {
                            // Startover
                            searchMO.execute(resultsMO);
                        } catch (RemoteException re) {
                            logAndTraceException("getHostPolicyCollection", re);
                            resultsMO = searchMO.execute();
                        }
                    } else {
                        resultsMO = searchMO.execute();
                    }
                    String statusKey =
                            resultsMO.getSearchResultsStatus().getStatusKey();
                    // A status key from the search, for example a result-limit status, is passed
                    // to the page as a message key. A null key leaves any existing message
                    // untouched.
                    if (statusKey != null) {
                        req.setAttribute("message",
                                statusKey);
                    }
                    SearchUtility.bindToSession(req, resultsMO);
                    if (resultsMO != null) {
                        srvPolCollection = resultsMO.getPage(1);
                    }
                }
            } else {
                // On a paging request the results object from the session is expected to exist
                // already, because an earlier fresh request bound it. The requested page is
                // fetched from it rather than searching again.
                srvPolCollection = resultsMO.getPage(pageNo);
            }

            // Callers receive an empty collection instead of null whenever a search or page yields
            // nothing.
            if (srvPolCollection == null) {
                srvPolCollection = new java.util.Vector();
            }
        } catch (com.ibm.itim.apps.ApplicationException ce) {
            logAndTraceException("getHostPolicyCollection", ce);
            // Both application and remote failures are logged and then rethrown as
            // AppProcessingException. service catches that type, so the screen is not rendered.
            throw new AppProcessingException(ce.getMessageId());
        } catch (RemoteException re) {
            logAndTraceException("getHostPolicyCollection", re);
            throw new AppProcessingException(re.getMessage());
        }

        return srvPolCollection;
    }

    /**
     * Forward the user back to the specified page page.
     *
     * @param request
     *            The HTTP request passed in by the servlet engine.
     * @param response
     *            The HTTP response passed in by the servlet engine.
     * @param page
     *            The URL of the page where the user should be forward to.
     *
     * @throws javax.servlet.ServletException
     *             If an error occurs forwarding to the page.
     */
    public void forwardPage(HttpServletRequest request, HttpServletResponse response, String page)
            throws ServletException {
        try {
            // The page name is made absolute by adding a leading slash, so "logon" forwards to
            // "/logon". Any failure is logged and then rethrown as a ServletException with no
            // message.
            RequestDispatcher rd = this.getServletContext()
                    .getRequestDispatcher(new StringBuffer().append("/")
                            .append(page)
                            .toString());
            rd.forward(request, response);
        } catch (Exception e) {
            logAndTraceException("forwardPage", e);
            throw new ServletException();
        }
    }

    static Class addModServletClass;

    private void logAndTraceException(String methodName, Exception e) {
        // The class lookup is cached in a static field, so it runs once. Log and trace entries are
        // written under the add/mod servlet's class name rather than this class's name.
        final String CLASS_NAME = (addModServletClass == null
                ? (addModServletClass =
                        classForName(
                                "com.ibm.itim.webclient.policy.serviceselection.SrvSelectionPolicyAddModServlet"))
                : addModServletClass)
                        .getName();
        PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
        SystemLog.getInstance();
        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e);
        StandardExceptionParameters.logException(CLASS_NAME, methodName, e);
    }

    /**
     * A missing class is turned into NoClassDefFoundError, an Error. Callers therefore do not
     * declare or catch it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
