/*
 * Re-sorts the search results kept in the session when a list column is chosen, then forwards to
 * the page named by the session's sortDestination attribute. service compares the last sort column
 * with the sortBy parameter: a different column goes to reSort, which applies the requested order,
 * and the same column goes to reverseOrder, which flips the current order. Both write the updated
 * SearchMO back to the session under "searchMO". The toHtml overloads turn the current sort into
 * the sortBy and sortOrder XSL parameters and render through enrole.xsl, and extractDestination
 * takes the path segment that follows "enrole" in a URL.
 */
package com.ibm.itim.webclient.list;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.webclient.search.SearchConstants;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ListRenderingServlet extends BaseServlet implements SearchConstants {

   public static final String FIRST_SORT_BY = "firstSortBy";
   public static final String OLD_SORT_BY = "oldSortBy";
   public static final String SORT_BY = "sortBy";
   protected static final String ACTIVE = "active";
   protected static final String ACTION_COLS_VAL = "1";
   protected static final String DATACOLS_VAL = "4";
   protected static final String DELETE_IMAGE = "buttondelete";
   protected static final String DELETE_PREFIX = "delete_";
   protected static final String INACTIVE = "inactive";
   protected static final String NEW_IMAGE = "buttonnew";
   protected static final String NO_CACHE_XML = "no_cache_xml";
   protected static final String REDO_SEARCH = "RedoSearch";
   protected static final String RESTORE_IMAGE = "buttonrestore";
   public static final String SORT_DESTINATION = "sortDestination";
   protected static final String STATUS = "status";
   protected static final String SUSPEND_IMAGE = "buttonsuspend";
   protected static final String TRUE = "true";
   public static final String ASCENDING = "ascending";
   public static final String DESCENDING = "descending";
   public static final String ORDER = "sortOrder";
   private static final String SORT_TYPE = "sortType";

   /**
    * Requires an existing session that holds both "searchMO" and sortDestination, because every
    * session lookup here uses getSession(false) and reads the session without a null check.
    */
   public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
   {
      setUTF8ContentType(res);
      HttpSession session = req.getSession(false);
      String lastSortColumn = getLastSortColumn(req);
      String newSortColumn = req.getParameter(SORT_BY);
      String destination = (String)session.getAttribute(SORT_DESTINATION);
      UIContext.getUIContext(req);
      SearchMO searchMO = getSearchMO(req);

      // When no earlier sort column is known, nothing is sorted, but the page is still forwarded
      // with the paging attributes below.
      if (lastSortColumn != null)
      {
         // A missing sortBy parameter never equals a known column, so it takes the reSort branch
         // with a null column.
         if (!lastSortColumn.equals(newSortColumn))
         {
            reSort(req,newSortColumn, searchMO);
         } else if (lastSortColumn.equals(newSortColumn)) {
            reverseOrder(req, newSortColumn, searchMO);
         }
      }

      // Paging restarts at page 1 because the row order has changed.
      req.setAttribute("pageNo", "1");
      req.setAttribute("resorted", "true");
      
      ServletContext servContext = getServletContext();
      servContext.getRequestDispatcher("/"+destination).forward(req, res);
   }

   /**
    * Stores the new column and order in the session before sorting the cached results, so the
    * session is updated even if the sort then fails. Any failure is only logged.
    */
   private void reSort(HttpServletRequest req,String newSortColumn, SearchMO searchMO)
      throws ServletException
   {
      HttpSession session = req.getSession(false);
      searchMO.setSortAttribute(newSortColumn);
      int sortOrder = getSortOrder(req);
      searchMO.setSortOrder(sortOrder);
      session.setAttribute("searchMO",searchMO);
      try
      {
         SearchResultsMO searchResultsMO = SearchUtility.getSearchMO(req);
        
         SystemLog log = SystemLog.getInstance();
         log.logDebug(this, "SearchRequest: \n"+searchMO+"\n");
 
         searchResultsMO.sortResults(newSortColumn,sortOrder);
      }
      catch (Exception ex)
      {
         SystemLog log = SystemLog.getInstance();
         log.logError(ListRenderingServlet.class, ex.getMessage(), ex);
      }

      // Set to true whether or not the sort succeeded.
      req.setAttribute(REDO_SEARCH, TRUE);
   }

   /**
    * Reverses the cached results in place instead of sorting them again, which is why RedoSearch
    * is set to false. The session is updated only when the reverse succeeds.
    */
   private void reverseOrder(HttpServletRequest req,String newSortColumn, SearchMO searchMO)
   {
      HttpSession session = req.getSession(false);

      req.setAttribute(REDO_SEARCH, "false");
      try
      {
         SearchResultsMO searchResultsMO = SearchUtility.getSearchMO(req);

         SystemLog log = SystemLog.getInstance();
         log.logDebug(this, "Reversing order by : "
                            + searchMO.getSortAttribute());

         searchResultsMO.reverseSortResults();
         int sortOrder = searchMO.getSortOrder();
         // Flips the order value, for example 1 becomes 0, and 0 or any other value becomes 1.
         if (sortOrder == 1)
            searchMO.setSortOrder(0);
         else
            searchMO.setSortOrder(1);
         searchMO.setSortAttribute(newSortColumn);
         session.setAttribute("searchMO",searchMO);
      }
      catch (RemoteException e)
      {
		SystemLog.getInstance().logWarning(this, e.getMessage(), e);
      }
      catch (ApplicationException ae)
      {
		SystemLog.getInstance().logError(this, ae.getMessage(), ae);
      }
      catch (IllegalStateException ise)
      {
		SystemLog.getInstance().logError(this, ise.getMessage(), ise);
      }
   }

	/**
	 * Maps the sortOrder parameter to the numeric order: only the exact, case-sensitive text
	 * "descending" gives 1, and a missing or different value gives 0.
	 */
	protected int getSortOrder(HttpServletRequest req){
		int order = 0;
		String sortOrder = req.getParameter(ORDER);
		if ( DESCENDING.equals(sortOrder)){
			order = 1;
		}
		return order;
	}

	/**
	 * When SearchUtility.isValid rejects the stored object, a SearchRequest built from this
	 * request is mapped into that same object instead of replacing it.
	 */
	private SearchMO getSearchMO(HttpServletRequest req){
		HttpSession session = req.getSession(false);
		SearchMO searchMO = (SearchMO) session.getAttribute("searchMO");
		if (!SearchUtility.isValid ( searchMO ) ){
			SearchRequestFactory factory = new SearchRequestFactory();
			SearchRequest searchRequest = factory.create(req);
			searchMO.mapToSearchMO( searchRequest ); 
		}
		return searchMO;
	}

 	/**
 	 * The searchMO's sort attribute wins whenever it is non-empty, and firstSortBy is only the
 	 * fallback. For example, a sort attribute of "" with firstSortBy "cn" gives "cn".
 	 */
 	private String getLastSortColumn(HttpServletRequest req){
		HttpSession session = req.getSession(false);
		String lastSortColumn = (String) session.getAttribute( FIRST_SORT_BY);		
		SearchMO searchMO = (SearchMO) session.getAttribute( "searchMO" );
		String sort = searchMO.getSortAttribute();
		if ( sort != null && !sort.equals("")){
			lastSortColumn = sort;
		}
		return lastSortColumn;
   	}

   	/**
   	 * Starts with an empty parameter map and treats the list as not custom.
   	 */
   	public void toHtml( String sourceXML, HttpServletRequest req,
                       HttpServletResponse res )
                                 throws ServletException
   	{
      	toHtml( sourceXML, new HashMap(), req, res );
   	}

   	public void toHtml( String sourceXML, Map params,
                       HttpServletRequest req,
                       HttpServletResponse res )
                                 throws ServletException
   	{
      	toHtml( sourceXML, params, req, res, false);
   	}

   	/**
   	 * Chooses where the sort comes from. A list that is not custom uses the SearchMO in the
   	 * session, and a custom list uses the request parameters. A list that is not custom and has no
   	 * SearchMO keeps sortBy "" and order 1.
   	 */
   	public void toHtml( String sourceXML, Map params,
                       HttpServletRequest req,
                       HttpServletResponse res, boolean customList )
                                 throws ServletException
	{
      	HttpSession session = req.getSession(false);
		SearchMO searchMO = (SearchMO) session.getAttribute("searchMO");	       
		
      	if (params == null)
      	{
      		params = new HashMap();
      	}
      	String sortBy = "";
      	int sortOrder = 1;
      	if ( customList == false && searchMO != null )
      	{
      		//no need to search it again
      		sortBy = searchMO.getSortAttribute();
      		sortOrder = searchMO.getSortOrder();
      	}
      	else if (customList)
      	{
      		sortBy = req.getParameter(SORT_BY);
      		sortOrder = getSortOrder(req);
      	}
      	
      	// Is null only for a custom list sent without a sortBy parameter, and then no sortBy is
      	// passed to the template.
      	if (sortBy != null)
      	{
      		params.put(SORT_BY,sortBy);
      	}
      	if (sortOrder == SearchMO.DESCENDING_SORT)
      	{
      		params.put(ORDER,DESCENDING); //need to convert the int to the text
      	}
      	else
      	{
      		params.put(ORDER,ASCENDING); //need to convert the int to the text
      	}
      	//Use the generic enrole.xsl as the template
      	toHtml( sourceXML, params, "enrole.xsl", req, res );
   	}

   	/**
   	 * Keeps the segment after "enrole" and cuts off any query string. For example,
   	 * "/enrole/ListPage?x=1" gives "ListPage".
   	 */
   	public static String extractDestination(String urlString){
      	String result = extractAfter( "enrole", urlString);
      	if ( result.indexOf( '?')>-1){
         	result = result.substring(0,result.indexOf( '?'));
      	}
      	return result;
   	}

   	/**
   	 * Returns the token that follows the first token equal to beforeString, or "" if there is no
   	 * match or the match is the last token. StringTokenizer skips empty tokens, so repeated
   	 * slashes have no effect.
   	 */
   	public static String extractAfter(String beforeString, String servletPath){
      	String result = "";
      	String prevToken = "";
      	String currentToken = "";
      	StringTokenizer st = new StringTokenizer(servletPath, "/");
      	while (st.hasMoreTokens()) {
         prevToken = currentToken;
         currentToken = st.nextToken();
         if (prevToken.equals(beforeString)){
            result = currentToken;
            break;
         }
      	}
      	return result;
   	}
}
