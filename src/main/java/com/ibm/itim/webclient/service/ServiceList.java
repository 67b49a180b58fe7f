package com.ibm.itim.webclient.service;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.UIContext;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The ServiceList class contains the logic for the ServiceListServlet class.
 */

public class ServiceList
{
    /*
     * The HttpServletRequest object passed in from the calling context.
     */
    public HttpServletRequest req;

    /*
     * The UserAuthInfo object passed in from the calling context.
     */
    public UserAuthInfo userAuthInfo;

    /**
     * Requested page number.
     */
    public int pageNo;

    /**
     * Attributes returned by the service search.
     */
    private static final String[] RETURN_ATTRS = {"erservicename", HostedService.HOSTED_ATTR_SERVICE_PROFILE};

    /**
     * CONSTRUCTOR
     * 
     * @param req
     *            HttpServletRequest object.
     * @param userAuthInfo
     *            UserAuthInfo object.
     */
    public ServiceList(HttpServletRequest req, UserAuthInfo userAuthInfo)
    {
        this.req = req;
        this.userAuthInfo = userAuthInfo;
    }

    /**
     * Get the services for the requested page.
     * 
     * @param org_dn
     *            The Organization DN.
     * @param bu_dn
     *            Business unit DN
     * @return Collection of services, never null.
     * @throws ServletException
     *             a servlet exception.
     */
    public Collection getServices(String org_dn, String bu_dn) throws ServletException
    {
        SystemLog log = SystemLog.getInstance();
        // The session is fetched without creating one; a missing session makes the "subject"
        // lookup below throw, so callers must check for it first.
        HttpSession session = req.getSession(false);
        Collection serviceList = new Vector();
        // The results object is taken from the request before any branch, so a later page can be
        // served from it without running a new search.
        SearchResultsMO searchResultsMO = SearchUtility.getSearchMO(req);

        try
        {
            PlatformContext ctx = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute("subject");
            int pageNo = SearchUtility.getRequestedPageNo(req);
            /*
             * A page number below 1 means a fresh request, so the search is run again.
             */
            if (pageNo < 1)
            {
                // A fresh search drops the checkbox selections kept for deletion, since they refer
                // to rows of the previous result.
                MultiSelectUtility.removeFromSession(req, "delete");

                /*
                 * CONTEXT is "search" then re-run search.
                 */
                String context = UIContext.getUIContext(req);

                // In search context the stored search is run again instead of the default listing
                // of all services.
                if ((context != null) && (context.equals("search")))
                {
                    // re-run search.
                    serviceList = SearchUtility.reRunSearch(req);
                }
                else
                {
                    // Construct a SearchMO and execute it to retrieve the
                    // service list.
                    req.setAttribute("category", "Service");
                    // These request attributes drive SearchRequestFactory.create below, so they
                    // must be set before it is called: the search covers the "Service" category
                    // sorted by erservicename.
                    req.setAttribute("profileName", "");
                    req.setAttribute("attribute", "erservicename");
                    req.setAttribute("firstSortBy", "erservicename");
                    req.setAttribute("orgSubTreeSearch", "false");
                    req.setAttribute("scope", "true");
                    SearchRequestFactory sReqFac = new SearchRequestFactory();
                    SearchRequest sReq = sReqFac.create(req);

                    SearchMO searchMO = new SearchMO(ctx, subject);
                    if (searchMO != null && sReq != null)
                    {
                        searchMO.mapToSearchMO(sReq);
                        // Only the service name and hosted-service profile are fetched; the
                        // servlet reads no other attributes of each row.
                        searchMO.setAttributes(RETURN_ATTRS);
                        // The request and the search object are kept in the session so later pages
                        // and re-runs can reuse them.
                        session.setAttribute("searchRequest", sReq);
                        session.setAttribute("searchMO", searchMO);

                        if (searchResultsMO != null)
                        {
                            try
                            {
                                // Reusing the existing results object keeps the one already bound
                                // for paging; on a remote failure a new one is created.
                                searchMO.execute(searchResultsMO);
                            }
                            catch (RemoteException re)
                            {
                                /*
                                 * If a RemoteException occurred while attempting to re-execute the search, try again with a new SearchResultsMO.
                                 */
                                searchResultsMO = searchMO.execute();
                            }
                        }
                        else
                        {
                            searchResultsMO = searchMO.execute();
                        }
                        // Any status key from the search, such as a size limit notice, is passed
                        // to the page as its message.
                        String msgStatusKey = searchResultsMO.getSearchResultsStatus().getStatusKey();
                        if (msgStatusKey != null)
                        {
                            req.setAttribute("message", msgStatusKey);
                        }
                        SearchUtility.bindToSession(req, searchResultsMO);
                        if (searchResultsMO != null)
                        {
                            // A fresh search always starts on page 1.
                            serviceList = searchResultsMO.getPage(1);
                        }
                    }
                }
            }
            else
            {
                // A page number of 1 or more reads from the results already bound, with no new
                // search, so searchResultsMO must be non-null here.
                serviceList = searchResultsMO.getPage(pageNo);
            }

            /*
             * Never return null.
             */
            if (serviceList == null)
            {
                serviceList = new Vector();
            }
        }
        catch (RemoteException ex)
        {
            // Remote and application failures are logged and turned into ServletException, the
            // only checked exception callers see.
            log.logFatal(this, ex.getMessage(), ex);
            throw new ServletException(ex.getMessage());
        }
        catch (ApplicationException ex)
        {
            log.logFatal(this, ex.getMessage(), ex);
            throw new ServletException(ex.getMessage());
        }

        return serviceList;
    }

    /**
     * This method constructs the HTML containing links to access every page in the result.
     * 
     * @param req
     *            The HttpServletRequest object passed from the calling context.
     * @param baseURL
     *            The calling servlet URL.
     * @return The HTML containing links to access every page in the result.
     * @throws ServletException
     */
    public String getPageLinks(HttpServletRequest req, String baseURL) throws ServletException
    {

        String outputString = null;
        try
        {

            // get the total number of pages
            int totalPages = SearchUtility.getPageCount(req);
            // The links span every page from 1 to the page count of the bound results; baseURL is
            // the target of each link.
            outputString = SearchUtility.getPageLinks(req, totalPages, baseURL);
        }
        catch (Exception ex)
        {
            // Any failure, including a missing results object, is logged and rethrown as
            // ServletException.
            SystemLog.getInstance().logFatal(this, ex.getMessage(), ex);
            throw new ServletException(ex.getMessage());
        }

        return outputString;
    }
}
