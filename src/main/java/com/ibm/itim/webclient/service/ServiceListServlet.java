package com.ibm.itim.webclient.service;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.ldap.LdapConfig;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ShortCutContext;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class is for rendering the service list
 * 
 */
public class ServiceListServlet extends ListRenderingServlet
{
    /**
     * HREF javascript for sub menu.
     */
    protected static final String JS_SUBMIT_UNIT = "javascript:submitServiceSubMenu(document.forms['body'],'";

    /**
     * HREF javascript for menu item.
     */
    protected static final String JS_MENU_UNIT = "javascript:submitMenuItem(document.forms['body'],'";

    private static final String SERVICE = "Service";

    private static final String ABORT_ALT = "abortAlt";

    /**
     * Add Button URL.
     */
    private static final String ADD_BUTTON_URL = "javascript:submitInProvisioning(document.forms['body'],'service_display','add')";

    /**
     * Add Service alternate string.
     */

    private static final String ADD_SERVICE_ALT = "addServiceAlt";

    /**
     * Add Button Name.
     */
    private static final String ADD_BUTTON_IMAGE = "buttonadd";

    /**
     * Cancel Button Name.
     */
    private static final String BUTTON_CANCEL = "buttoncancel";

    /**
     * Cancel Button URL.
     */
    private static final String CANCEL_BUTTON_URL = "javascript:abort(document.forms['body'],'search')";

    /**
     * Column Header.
     */
    private static final String COL_HEADER = "colHeader";

    /**
     * 3 Columns.
     */
    private static final String COLUMNS = "3";

    /**
     * Data Columns.
     */
    private static final String DATA_COL = "dataCols";

    /**
     * Delete Button URL.
     */
    private static final String DELETE_BUTTON_URL = "javascript:submitInProvisioning(document.forms['body'],'service_display','delete')";

    /**
     * Delete Button Name.
     */
    private static final String DELETE_BUTTON_IMAGE = "buttondelete";

    /**
     * Delete Service alternate string.
     */

    private static final String DELETE_SERVICE_ALT = "deleteServiceAlt";

    /**
     * HEAD Name.
     */
    private static final String HEAD_NAME = "serviceName";

    /**
     * HEAD Type.
     */
    private static final String HEAD_TYPE = "serviceType";

    /**
     * List Service Key.
     */
    private static final String LIST_SERVICE_KEY = "listServiceKey";

    /**
     * Manage Services.
     */
    private static final String MANAGE_SERVICE = "manageService";

    /**
     * No Services Defined.
     */
    private static final String NO_LIST_CUE_KEY = "noServiceListCue";

    /**
     * Page Name.
     */
    private static final String PAGE_NAME = "Service_List";

    /**
     * Request Search Key.
     */
    private static final String SEARCH_CUE = "searchServiceCue";

    /**
     * Service Management.
     */
    private static final String SERVICE_KEY = "serviceManagement";

    /**
     * Service List Page.
     */
    private static final String SERVICE_LIST_CUE_KEY = "serviceListCue";

    private static final String SERVICE_DN = "service_dn";

    private static final String SERVICE_NAME = "service_name";

    private static final String SERVICE_TYPE = "service_type";

    private static final String SORT_ALT_ASC = "sortAltAsc";

    private static final String SORT_ALT_DESC = "sortAltDesc";

    /**
     * Label for the sub-menu title on the left top corner
     */
    private static final String SUBMENU_FINAL_PATH = "subMenuFinalPathLabel";

    /**
     * Type.
     */
    private static final String TYPE = "Type";

    /**
     * Unnamed Entity.
     */
    private static final String UNNAMED_SERVICE = "unnamedEntity";

    /**
     * Session Time Out.
     */
    private static final String SESSION_TIME_OUT = "main.jsp.sessionTimeout";

    /**
     * Org DN.
     */
    private static final String ORGANIZATION_DN = "organizationDN";

    /**
     * Process main control for service list
     * 
     * @param req
     *            The HttpServletRequest object passed in from the calling
     *            context.
     * @param res
     *            The HttpServletResponse object passed in from the calling
     *            context.
     * @throws ServletException
     *             application servlet exception.
     * @throws IOException
     *             I/O Exception
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {

        // The content type is set before the writer is fetched so the UTF-8 encoding applies to
        // the output.
        setUTF8ContentType(res);
        SystemLog log = SystemLog.getInstance();
        String servicelistXML = null;
        /*
         * Check the validity of the HttpSession object.
         */
        HttpSession session = req.getSession(false);
        // Without a session there is no subject or search state, so the user is sent back to logon
        // with a timeout message.
        if (session == null)
        {
            I18NMessage i18NMessage =
                    new I18NMessage(getLocale(req), "tmsMessages");
            String message =
                    i18NMessage.getMessage(SESSION_TIME_OUT);
            req.setAttribute("message", message);
            getServletConfig().getServletContext().getRequestDispatcher(
                    "/logon").forward(req, res);
            return;
        }
        try
        {
            // The writer is fetched early; a failure here falls to the general handler below.
            res.getWriter();
            ShortCutContext.setShortCutContext(req, MANAGE_SERVICE);
            /*
             * In search context the abort URL returns to the first page of results.
             */
            String context = UIContext.getUIContext(req);
            if ((context != null) && (context.equals("search")))
            {
                // The abort URL carries pageNo=1 so cancelling returns to the stored results
                // rather than starting a fresh listing.
                NavigationHelper.setAbortURL(req, "service_list?pageNo=1");
            }
            else
            {
                NavigationHelper.setAbortURL(req, "service_list");
            }
            /*
             * Get the currently selected organization and business unit
             */

            String buDN = NavigationHelper.getSelectedBusinessUnit(req);
            String orgDN = NavigationHelper.getSelectedOrganization(req);
            String unitName =
                    NavigationHelper.getSelectedOrganizationName(req);
            // The request parameter wins over the session value; the session value is kept so
            // later requests without the parameter still know the container type.
            String containerType = req.getParameter("container_type");
            if (containerType == null)
            {
                containerType =
                        (String) session.getAttribute("container_type");
            }
            if (orgDN != null)
            {
                // The unit name is stored only together with an organization DN.
                session.setAttribute("org_dn", orgDN);
                if (unitName != null)
                {
                    session.setAttribute("name", unitName);
                }
            }

            if (containerType != null)
            {
                session.setAttribute("container_type", containerType);
            }
            Hashtable params = new Hashtable();
            if (unitName != null)
            {
               
                params.put("name", unitName);
            }
            // Store the checkbox selections of the current page.
            MultiSelectUtility.addCurrentPageSelection(req, "delete");
            try
            {
                // If building the screen fails on a bad result row, the page is rebuilt once as a
                // fresh request.
                servicelistXML = createServiceListScreen(req, session, orgDN, buDN, unitName, params);
            }
            catch (AppProcessingException e)
            {
                // if we are doing a cancel from search, return to search page 
                if ((context != null) && (context.equals("search")))
                {
                   // When cancelling out of search, control goes back to the search page instead
                   // of rebuilding the list.
                   RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/search?command=search");
                   dispatcher.forward(req, res);
                   return;
                }
                // Page number "0" makes the retry run a new search rather than reading the failed
                // results; a second failure goes to the outer handler.
                req.setAttribute("pageNo", "0");
                servicelistXML = createServiceListScreen(req, session, orgDN, buDN, unitName, params);
            }
            if (orgDN != null)
            {
                // container_dn is added only after the XML is built, so it reaches the rendering
                // but not createServiceListScreen.
                params.put("container_dn", orgDN);
            }
            // Sorting controls on the rendered page return to this servlet.
            session.setAttribute("sortDestination","service_list");
            toHtml(servicelistXML, params, req, res);
        }
        catch (Exception ex)
        {
            // For server exception, display the error message.
            log.logFatal(this, ex.getMessage(), ex);
            // Every other failure is shown as an error page instead of the list.
            displayErrorMessage(req, ex.getMessage());
        }
    }

    /**
     * This method gets the list of services and constructs the
     * corresponding XML to render the page
     * 
     * @param req
     *            HttpServletRequest object.
     * @param session
     *            HttpSession object.
     * @param orgDN
     *            Organization DN
     * @param buDN
     *            business unit DN
     * @param unitName
     *            organization name
     * @param params
     *            Hashtable
     * @return XML rendering the service list page
     * @throws ServletException
     *             application servlet exception.
     * @throws IOException
     *             I/O Exception
     * @throws AppProcessingException
     */
    private String createServiceListScreen(HttpServletRequest req, HttpSession session, String orgDN, String buDN, String unitName, Hashtable params)
            throws ServletException, IOException, AppProcessingException
    {
        UserAuthInfo userAuthInfo = this.getUserAuthInfo(req);
        ServiceList serviceList = new ServiceList(req, userAuthInfo);

        Collection serviceInfoCol = null;
        /*
         * Get the list of services
         */
        try 
        {
            // Any failure of the search is logged and rethrown as ServletException, so only
            // AppProcessingException from row handling reaches the retry in service().
            serviceInfoCol = serviceList.getServices(orgDN, buDN);
        } 
        catch (Exception ex) 
        {
            SystemLog.getInstance().logFatal(this, ex.getMessage(), ex);
            throw new ServletException(ex.getMessage());
        }
        
        //Get Message Bundles to retrieve localized texts
        I18NMessage messages =
                new I18NMessage(getLocale(req), "Messages");
        I18NMessage labels =
                new I18NMessage(getLocale(req), "Labels");
        /*
         * Localized labels for the service profile names
         */
        I18NMessage custom_labels =
                new I18NMessage(getLocale(req), "CustomLabels");

        // Maps each hosted service DN to its host profile name; it is stored in the session under
        // "SERVICE_HOST_PROFILE".
        Hashtable srvPofiles = new Hashtable();

        String context = UIContext.getUIContext(req);

        StringBuffer sb = new StringBuffer("");
        /* Determine the page tag */

        Tag page = new Tag("page");
        page.addAttribute("name", PAGE_NAME);
        sb.append(page.open());
        /* Determine the header tag */

        Tag head = new Tag("head");
        sb.append(head.open());

        String serviceLabel = labels.getMessage(SERVICE_KEY);

        String pathText = "";
        // The UI context is assumed non-null here; a null context throws NullPointerException.
        if (context.equalsIgnoreCase("provisioning"))
        {
            // Use the business unit name if one is selected
            String buName = NavigationHelper.getSelectedBusinessUnitName(req);
            // The business unit name takes precedence; the organization name is used when none is
            // selected or it is empty.
            if (buName != null && !buName.equals(""))
                pathText = Path.getPath(labels, UIContext.getPathBase(req), buName, serviceLabel);
            else
                pathText = Path.getPath(labels, UIContext.getPathBase(req), unitName, serviceLabel);
        }
        else
        {
            pathText = UIContext.getPathBase(req);
        }

        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));

        sb.append(pathInfo.open());

        Tag path = new Tag("path", pathText);
        sb.append(path.toString());

        String listServiceLabel = labels.getMessage(LIST_SERVICE_KEY);

        Tag pathFinal = new Tag("finalPath", listServiceLabel);
        sb.append(pathFinal.toString());

        sb.append(pathInfo.close());
        sb.append(head.close());
        /* Determine the body tag */

        Tag body = new Tag("body");
        sb.append(body.open());
        /* Determine the cue tag */

        Tag cue = new Tag("cue", messages.getMessage(SERVICE_LIST_CUE_KEY));
        String helpTopic = "PROVISIONING_SERVICES_LIST";
        /* Determine the cue tag based on which screen called from */
        if ((serviceInfoCol == null) || (serviceInfoCol.isEmpty()))
        {
            // An empty result shows the "no services" cue and the default help topic, even in
            // search context.
            cue = new Tag("cue", messages.getMessage(NO_LIST_CUE_KEY));
        }
        else
        {
            if (context.equalsIgnoreCase("search"))
            {
                cue = new Tag("cue", messages.getMessage(SEARCH_CUE));
                helpTopic = "SEARCH_RESULTS_SERVICE";
            }
        }
        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(getServletConfig()
                .getServletContext(), req, helpTopic));

        /* Determine the list tag */
        Tag list = new Tag("list");
        list.addAttribute(DATA_COL, COLUMNS);
        list.addAttribute("actionCols", "1");
        sb.append(list.open());
        /* Determine the listHead tag */
        Tag header = new Tag("listHeader");
        // Abort is turned off on the list header; in search the cancel button below takes its
        // place.
        header.addAttribute("noAbort", "true");
        sb.append(header.open());

        String addAlt = labels.getMessage(ADD_SERVICE_ALT);
        String deleteAlt = labels.getMessage(DELETE_SERVICE_ALT);
        String abort_alt = labels.getMessage(ABORT_ALT);

        /*
         * Determining the Add button on the listHead if it is from
         * provisioning
         */
        Button addButton = null;
        if (context.equalsIgnoreCase("provisioning"))
        {
            addButton = new Button(ADD_BUTTON_URL, addAlt, ADD_BUTTON_IMAGE);
            sb.append(addButton.toString());
        }

        Button deleteButton = null;
        /*
         * Determine the Delete Button on the listHead depending on if the service
         * list is empty or not
         */
        if (!((serviceInfoCol == null) || (serviceInfoCol.isEmpty())))
        {
            deleteButton =
                    new Button(DELETE_BUTTON_URL, deleteAlt,
                            DELETE_BUTTON_IMAGE);
            sb.append(deleteButton.toString());
        }

        /*
         * Determine the Cancel button on the listHead if it is coming from the
         * search screen
         */
        Button cancelButton = null;

        if (context.equalsIgnoreCase("search"))
        {
            String profileName = req.getParameter("profileName");
            // The profile name falls back from "profileName" to "class" to the session service
            // type; if all are null URLEncoder.encode throws.
            if (profileName == null) {
                profileName = req.getParameter("class");
            }
            if (profileName == null) {
                profileName = (String) session.getAttribute(SERVICE_TYPE);
            }
            String encodedProfileName =
                URLEncoder.encode(profileName, "UTF-8");
            // "&amp;" is escaped because the URL is placed inside XML.
            String url =
                    new StringBuffer().append("search?category=Service&amp;profileName=")
                            .append(encodedProfileName).toString();
            
            cancelButton = new Button(url, abort_alt, BUTTON_CANCEL);
            sb.append(cancelButton.toString());
        }

        String userIDLabel;
        Tag colHeader;
        // An empty header fills the checkbox action column before the two data headers.
        Tag colHeader1 = new Tag(COL_HEADER);
        sb.append(colHeader1.toString());
        /* Determine the col header tag */
        userIDLabel = labels.getMessage(HEAD_NAME);
        colHeader = new Tag(COL_HEADER, userIDLabel);
        colHeader.addAttribute("name", "erservicename");
        sb.append(colHeader.toString());
        userIDLabel = labels.getMessage(HEAD_TYPE);
        colHeader = new Tag(COL_HEADER, userIDLabel);
        // Add the sorting argument attribute to the column header only if the
        // server side sorting is not enabled
        if (!LdapConfig.isServerSideSortingEnabled())
        {
            colHeader.addAttribute("name", ObjectProfile.OBJ_PROFILE_ATTR_NAME);
        }
        sb.append(colHeader.toString());

        sb.append(header.close());
        if ((serviceInfoCol != null) && (!serviceInfoCol.isEmpty()))
        {

            Tag listBody = new Tag("listBody");
            sb.append(listBody.open());

            String errorMessage = req.getParameter("serviceErrorMsg");
            // A message of a single character is ignored; longer ones are escaped before going
            // into a hidden input.
            if (errorMessage != null && !errorMessage.equals("") && errorMessage.length() > 1)
            {
                Input serviceErrorMsg = new Input("hidden", "message", TextUtility.escapeSpecialCharacters(errorMessage));
                sb.append(serviceErrorMsg.toString());
            }

            // The checked state should be based on the pageNo if one was
            // viewed/selected
            int pageNo = SearchUtility.getRequestedPageNo(req);
            // No page was requested, so start over on the first page
            if (pageNo < 1)
            {
                // reset the checked list if necessary
                MultiSelectUtility.removeFromSession(req, "delete");
                // set the pageNo to the first page, because the pageNo is not in the URL
                pageNo = 1;
            }

            Tag pageNoTag = new Tag("input");
            pageNoTag.addAttribute("type", "hidden");
            pageNoTag.addAttribute("name", "multiSelectPageNo");
            pageNoTag.addAttribute("value", Integer.toString(pageNo));
            sb.append(pageNoTag.toString());

            Tag serviceName_JS = new Tag("input");
            serviceName_JS.addAttribute("type", "hidden");
            // These empty hidden inputs are filled by the submenu script when a service link is
            // chosen.
            serviceName_JS.addAttribute("name", unescapePercent20(SERVICE_NAME));
            sb.append(serviceName_JS.close());

            Tag serviceDN_JS = new Tag("input");
            serviceDN_JS.addAttribute("type", "hidden");

            serviceDN_JS.addAttribute("name", unescapePercent20(SERVICE_DN));
            sb.append(serviceDN_JS.close());
            Tag serviceType_JS = new Tag("input");
            serviceType_JS.addAttribute("type", "hidden");
            serviceType_JS.addAttribute("name", SERVICE_TYPE);
            sb.append(serviceType_JS.close());

            Map orgHashMap = null;

            // Selections previously made on this page
            String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req, "delete", pageNo);

            Collection currentPageSelection = new Vector();
            if (currentPageSelectionArray != null)
            {
                for (int i = 0; i < currentPageSelectionArray.length; i++)
                {
                    currentPageSelection.add(currentPageSelectionArray[i]);
                }
            }

            Iterator it = serviceInfoCol.iterator();
            while (it.hasNext())
            {
                Object serviceInfo = it.next();
                String srvProfileType = null;
                String srvHostProfileType = null;
                String srvDN = null;
                String srvName = null;
                if(serviceInfo instanceof HostedService)
                {
                    HostedService hostSrvInfo = null;
                    try {
                        hostSrvInfo = (HostedService)serviceInfo;
                    } catch (ClassCastException cce) {
                        // Any row that is not a HostedService or Service throws
                        // AppProcessingException, which makes service() rebuild the page from a
                        // fresh search.
                        throw new AppProcessingException("");
                    }
                    srvProfileType = hostSrvInfo.getProfileName();
                    srvHostProfileType = hostSrvInfo.getHostProfileName();
                    srvDN = hostSrvInfo.getDistinguishedName().toString();
                    srvName = hostSrvInfo.getName();    
                    // A name equal to the DN counts as no name, so the row is shown as unnamed.
                    if (srvName.equalsIgnoreCase(srvDN))
                        srvName = "";
                } 
                else {
                    Service srvInfo = null;
                    try {
                        srvInfo = (Service)serviceInfo;
                    } catch (ClassCastException cce) {
                        throw new AppProcessingException("");
                    }
                    srvProfileType = srvInfo.getProfileName();
                    srvDN = srvInfo.getDistinguishedName().toString();
                    srvName = srvInfo.getName();   
                    SystemLog.getInstance().logDebug(this,
                            new StringBuffer().append("[createServiceListScreen] srvProfileType: ").append( srvProfileType)
                                    .append(", srvName: ").append(srvName).toString());
                    if (srvName.equalsIgnoreCase(srvDN))
                        srvName = "";
                }

                // The name is escaped before the empty check, so a name escaping to "" also
                // becomes the unnamed label.
                srvName = TextUtility.escapeSpecialCharacters(srvName);

                if ((srvName == null) || srvName.equalsIgnoreCase(""))
                    srvName = messages.getMessage(UNNAMED_SERVICE);


                Tag row = new Tag("row");
                sb.append(row.open());

                Tag action = new Tag("action");
                sb.append(action.open());

                Tag input = new Tag("input");
                input.addAttribute(TYPE, "checkbox");
                input.addAttribute("name", "delete");
                input.addAttribute("value", srvDN);
                // The DN is the checkbox value, so the saved selections are matched by DN.
                if (currentPageSelection.contains(srvDN))
                {
                    input.addAttribute("checked", "true");
                }
                sb.append(input.open(true));

                sb.append(action.close());

                Tag column1 = new Tag("data");
                sb.append(column1.open());

                Tag a  = new Tag ("a", srvName);   

                StringBuffer srv_submenu_href = new StringBuffer();
                srv_submenu_href.append(JS_SUBMIT_UNIT);
                srv_submenu_href.append("service_submenu");            
                srv_submenu_href.append("','");
                // The name and DN are placed inside a quoted JavaScript string, so they pass
                // through the script escaping helpers first.
                srv_submenu_href.append(unescapePercent20(escapeUnicodeInJS(srvName)));
                srv_submenu_href.append("','");
                srv_submenu_href.append(unescapePercent20(escapeUnicodeInJS(srvDN)));
                srv_submenu_href.append("','");
                srv_submenu_href.append(srvProfileType);
                srv_submenu_href.append("')");      

                a.addAttribute("href",srv_submenu_href.toString());
                sb.append(a.toString());
                
                sb.append(column1.close());
                String customLabelsPrf = null;
                // get host service type name and put it into session
                if ( srvHostProfileType != null) {
                    // Hosted services show both labels, for example "Type (Host type)"; the map is
                    // written back to the session for each hosted row.
                    customLabelsPrf = new StringBuffer()
                        .append(custom_labels.getMessage(srvProfileType))
                        .append(" (")
                        .append(custom_labels.getMessage(srvHostProfileType))
                        .append(")").toString();
                    if (srvDN != null && srvHostProfileType != null) {
                        srvPofiles.put(srvDN,srvHostProfileType);
                    }
                   session.setAttribute("SERVICE_HOST_PROFILE",srvPofiles);
                        
                }
                else 
                    customLabelsPrf = custom_labels.getMessage(srvProfileType);
                    
                Tag column2 = new Tag("data", customLabelsPrf);
                sb.append(column2.toString());

                sb.append(row.close());
            }

            Tag checkBoxMsg = new Tag("input");

            checkBoxMsg.addAttribute("type", "hidden");
            checkBoxMsg.addAttribute("name", "checkboxMessage");
            checkBoxMsg.addAttribute("value", messages.getMessage("noCheckboxChecked"));
            sb.append(checkBoxMsg.close());

            sb.append(listBody.close());

            Hashtable paramsPageLink = new Hashtable();
            if (orgDN != null)
            {
                // Page links keep the organization and business unit, so later pages list the same
                // container.
                paramsPageLink.put("org_dn", orgDN);
            }
            if (buDN != null)
            {
                paramsPageLink.put("target_dn", buDN);
            }
            String url = constructHref(req, paramsPageLink, "service_list");
            String pageLinks = serviceList.getPageLinks(req, url);
            // Page links are added only when rows exist, inside the list body's enclosing list.
            if (pageLinks != null)
            {
                sb.append(pageLinks);
            }

        }
        sb.append(list.close());
        sb.append(body.close());
        sb.append(page.close());
        String returnValue = sb.toString();
        return returnValue;
    }

    /**
     * Dispatch request to another servlet
     * 
     * @param req
     *            The HttpServletRequest object passed in from the calling
     *            context.
     * @param res
     *            The HttpServletResponse object passed in from the calling
     *            context.
     * @param page
     *            Destination servlet
     * @throws ServletException
     *             servlet exception
     */
    private void forwardPage(HttpServletRequest req, HttpServletResponse res,
            String page) throws ServletException
    {
        try
        {
            // The page name is taken as a path relative to the servlet context root.
            getServletContext().getRequestDispatcher("/" + page).forward(req,
                    res);

        }
        catch (Exception e)
        {
            SystemLog.getInstance().logFatal(this, e.getMessage(), e);
            throw new ServletException(e.getMessage());
        }
    }

    /**
     * Set Navigator Helper info into session
     * 
     * @param req
     *            The HttpServletRequest object passed in from the calling
     *            context.
     * @param orgDN
     *            Organization DN
     * @param orgName
     *            organization name
     * @throws ServletException
     *             servlet exception
     */
    private void setNavigationHelper(HttpServletRequest req, String orgDN, String orgName) throws ServletException
    {
        String containerType = "Organization";
        try
        {

            NavigationHelper.setContainerType(req, containerType);
            NavigationHelper.setSelectedOrganization(req, orgDN);
            NavigationHelper.setSelectedOrganizationName(req, orgName);
            // Selecting an organization clears any business unit selection, with empty strings
            // rather than null.
            NavigationHelper.setSelectedBusinessUnit(req, "");
            NavigationHelper.setSelectedBusinessUnitName(req, "");

        }
        catch (Exception e)
        {
            SystemLog.getInstance().logFatal(this, e.getMessage(), e);
            throw new ServletException(e.getMessage());
        }
    }
}
