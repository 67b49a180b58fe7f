/*
 * Handles sort requests for list pages and supplies sort state to XSL rendering. service reads the
 * requested sort attribute and compares it with the one remembered in the session. It then updates
 * the session's SearchConstraints, flags on the request whether the search must be rerun, and
 * forwards to the page named by the session's sort destination. toHtml copies the sort attribute
 * and direction from the same constraints into the stylesheet parameters, so a page sorted through
 * service renders with matching sort settings. extractDestination and extractAfter are static
 * helpers that pull a segment out of a servlet path.
 */
package com.ibm.itim.webclient.util;

import com.ibm.itim.apps.ejb.organization.SearchConstraints;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ListRenderingServlet extends BaseServlet {

    protected static final String STATUS = "status";
    
    protected static final String ACTIVE = "active";
    
    protected static final String INACTIVE = "inactive";
    
    protected static final String DELETE_PREFIX = "delete_";
    
    protected static final String SUSPEND_IMAGE = "buttonsuspend";
    
    protected static final String RESTORE_IMAGE = "buttonrestore";
    
    protected static final String DELETE_IMAGE = "buttondelete";
    
    protected static final String NEW_IMAGE = "buttonnew";
    
    protected static final String DATACOLS_VAL = "4";
    
    protected static final String NO_CACHE_XML = "no_cache_xml";
    
    protected static final String TRUE = "true";    
    
    protected static final String ACTION_COLS_VAL = "1";
    
    protected static final String USE_THIS_LIST="use_list";    
    
    protected static final String REDO_SEARCH = "RedoSearch";
     
    private static final String SORT_TYPE = "sortType";
    
    /**
     * Request parameter naming the attribute to sort by. Its value is saved under OLD_SORT_BY for
     * the next request.
     */
    private static final String SORT_BY = "sortBy";

    /**
     * Request parameter whose value must be exactly ascending or descending to change the sort
     * direction.
     */
    private static final String ORDER = "sortOrder";

    public static final String FIRST_SORT_BY = "firstSortBy";
    
    public static final String OLD_SORT_BY = "oldSortBy";
    
    protected static final String SEARCH_CONSTRAINTS = "searchConstraints";
    
    protected static final String SORT_DESTINATION = "sortDestination";

    private static final String ASCENDING = "ascending";
    
    private static final String DESCENDING = "descending";
    
    private static final String PAGE_NUMBER = "pageNo";
    
    /**.
     *Standard service method required by java servlet model
     *
     * @param req Servlet Request
     * @param res Servlet Response
     * @exception ServletException
     * @exception IOException
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        
        // set the content type for the response
        setUTF8ContentType(res);
    
        // Get session information and UI source information
        HttpSession session = req.getSession(false);
        // check for a session timeout
        if (session == null) {
            // A missing session is treated as a timeout, and the localized message goes to the
            // logon page as a request attribute.
            Locale locale = getLocale(req);
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
            
            String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
            req.setAttribute("message", message);
            getServletContext().getRequestDispatcher("/logon").forward(req, res);
            
            return;
        }
                           
        String destination = (String) session.getAttribute(SORT_DESTINATION);
        
        UIContext.getUIContext(req);
                
        // get the previous search criteria
        String oldSortBy = (String)session.getAttribute(OLD_SORT_BY);
    
        if (oldSortBy == null || oldSortBy.equals("")) {
            // An empty remembered value is handled like a missing one, so the first sort after a
            // list loads is compared with the list's initial sort attribute.
            oldSortBy = (String)session.getAttribute(FIRST_SORT_BY);
        }
    
    
        // get the new search criteria
        String newSortBy = req.getParameter(SORT_BY);
        // The new value is stored before the comparison below, so the next request compares
        // against this one even when no search is rerun.
        session.setAttribute(OLD_SORT_BY, newSortBy);
        SystemLog.getInstance().logDebug(this, "oldSortBy : " + oldSortBy);
        SystemLog.getInstance().logDebug(this, "newSortBy : " + newSortBy);
        
        SearchConstraints sc = (SearchConstraints) session.getAttribute(SEARCH_CONSTRAINTS);

        if (sc == null)
             sc = new SearchConstraints();
        
        // redo the search only when the sort attribute has changed
        if (oldSortBy != null) {
            // Example: the session holds firstSortBy=sn and the request sends sortBy=cn, so the
            // constraints get cn and REDO_SEARCH is true. A second request with sortBy=cn finds
            // oldSortBy cn and sets REDO_SEARCH to false. When neither session key is set,
            // REDO_SEARCH is not set at all.
            if (oldSortBy.equals(newSortBy) == false) {
                //set the sort order
                int sortOrder = getSortOrder(req);
                // getSortOrder returns -1 for a missing or unknown value, which keeps the existing
                // sort order.
                if (sortOrder == SearchConstraints.ASCENDING_SORT || sortOrder == SearchConstraints.DESCENDING_SORT)
                    sc.setSortOrder(sortOrder);

                // store the sort by in the session
                sc.setSortAttribute(newSortBy);
                session.setAttribute(SEARCH_CONSTRAINTS, sc);
                req.setAttribute(REDO_SEARCH, TRUE);    
            } else if (oldSortBy.equals(newSortBy)) {
                req.setAttribute(REDO_SEARCH, "false");                
            }
        }
        // start again at the first page
        req.setAttribute(PAGE_NUMBER,"1");
        
        getServletContext().getRequestDispatcher("/" + destination).forward(req, res);
    }
     
    public void toHtml(String sourceXML, HttpServletRequest req, HttpServletResponse res) throws ServletException {
        toHtml(sourceXML, new HashMap(), req, res);
    }
    
    public void toHtml(String sourceXML, Map params, HttpServletRequest req, HttpServletResponse res) throws ServletException {
        HttpSession session = req.getSession(false);
        // Callers must already have a session, because the result of getSession(false) is used
        // directly.
        SearchConstraints sc = (SearchConstraints) session.getAttribute(SEARCH_CONSTRAINTS);
        // A map passed in by the caller is filled in place, so it also receives sortBy and
        // sortOrder.
        if (params == null) {
            params = new HashMap();
        }
        if (sc != null){
            String sortBy = sc.getSortAttribute();
            if (sortBy != null) {
                params.put("sortBy", sortBy);
            }
            int sortOrder = sc.getSortOrder();
            // Any order other than DESCENDING_SORT, including an unset one, reaches the stylesheet
            // as ascending.
            if (sortOrder == SearchConstraints.DESCENDING_SORT) {
                params.put("sortOrder", DESCENDING);
            } else {
                params.put("sortOrder", ASCENDING);
            }
        }
       toHtml(sourceXML, params, "enrole.xsl", req, res); 
    }
    
    /**
     * Extracts the path segment that follows "enrole" in the given path
     * @param urlString the servlet's full path
     * @return the next destination without ?param=value after it
     */
    public static String extractDestination(String urlString) {
        String result = extractAfter("enrole", urlString);
        // Example: /app/enrole/person?mode=x splits into app, enrole and person?mode=x.
        // extractAfter returns person?mode=x, and the query part is then cut off, leaving person.
        if (result.indexOf('?') > -1) {
            result = result.substring(0, result.indexOf('?'));
        }
        return result;
    }

    /** Extracts the token found immediately after the first given token.
     * @param beforeString token whose following string is to be extracted
     * @param servletPath string containing the tokens
     * @return the string found immediately after the first beforeString token.
     */
    public static String extractAfter(String beforeString, String servletPath) {
        // Returns an empty string when the token is absent or is the last segment. Only the first
        // occurrence counts, and StringTokenizer skips the empty segments left by repeated
        // slashes.
        String result = "";
        String prevToken = "", currentToken = "";
        StringTokenizer st = new StringTokenizer(servletPath, "/");
        while (st.hasMoreTokens()) {
            prevToken = currentToken;
            currentToken = st.nextToken();
            if (prevToken.equals(beforeString)) {
                result = currentToken;
                break;
            }
        }
        return result;
    }

    private int getSortOrder(HttpServletRequest req) {
        int order = -1;
        // Matching is exact and case-sensitive, so Ascending gives -1.
        String sortOrder = req.getParameter(ORDER);
        if (sortOrder != null) {
            if (sortOrder.equals(ASCENDING)) {
                order = SearchConstraints.ASCENDING_SORT;
            } else if (sortOrder.equals(DESCENDING)) {
                order = SearchConstraints.DESCENDING_SORT;
            }
        }
        return order;
    }

}
