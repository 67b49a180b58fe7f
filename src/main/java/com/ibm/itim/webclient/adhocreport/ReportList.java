package com.ibm.itim.webclient.adhocreport;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Locale;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Supplies the paged list of reports for the report list page. It reuses the search results cached
 * in the session when it can.
 */
public class ReportList {

	private static String CLASS_NAME="com.ibm.itim.webclient.adhocreport.ReportList";
	private static PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);



	public ReportList() {
	}

	public Collection getReports(HttpServletRequest req) {
		int page = 0; 
		// The session is assumed to exist. With no session, reading the refresh flag below throws
		// a NullPointerException.
		HttpSession session = req.getSession(false);
		Collection reports = new Vector();
		SearchResultsMO resultsMO = null; 

		// Setting the user locale on searchParameter, which is used 
		//to get the locaized attribute labels
		Locale userLocale = LocaleUtil.getLocale(req);
		SearchRequest srchReq = this.getSearchRequest(req);
		srchReq.getSearchParameters().setLocale(userLocale);

		//Retrieve the required page no from Search Utility
		page = SearchUtility.getRequestedPageNo(req);

		//Retrieve the searchMO from Search Utility
		resultsMO = SearchUtility.getSearchMO(req);

		// The report list is calculated afresh from the database if refresh
		//is requested

		String refreshList = (String)(session.getAttribute("refreshReportList"));
		// A refresh flag forces a new search from page 1. The flag is consumed so that only the
		// next request refreshes. Search errors are only logged, which can leave an empty list.
		if (null != refreshList && refreshList.equals("true")) {

			//Removing the attribute which sets the flag
			session.removeAttribute("refreshReportList");
			// need to retrieve search results afresh
			try {
				reports = performReportSearch(req,session, srchReq, 1);
			} catch (Exception e) {
				traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"getReports", e,e.getMessage());
			}

			req.setAttribute("pageNo", "1");
			return reports;
		}
		// Search has already been done.
		//Retrieve the specified page from the list
		if(null != resultsMO && page >= 1){
			//Searchmo is present and page number has been specified.
			//Retrieve the specified page from the list
			try{
				reports = resultsMO.getPage(page);

				// Found empty data for the page
				if(reports==null || reports.isEmpty()){

					// When the requested page is empty, for example after deletions shrink the
					// result, a new search runs and returns page 1.
					reports = performReportSearch(req,session, srchReq, 1);
					req.setAttribute("pageNo", "1");
				}
			}catch(Exception e){
				traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"getReports",e,e.getMessage());
			}
		} else {
			//Search has never been done or page no is not specified.
			try{
				reports = performReportSearch(req,session, srchReq, 1);
				req.setAttribute("pageNo", "1");
			} catch (Exception e){
				traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"getReports",e,e.getMessage());
			}
		}

		return reports;
	}


	/**
	 * Builds the report search sorted by report title. It also records "Report" as the request
	 * category and the first sort key in the session, so a session must already exist.
	 */
	public SearchRequest getSearchRequest(HttpServletRequest req) {

		req.setAttribute("category","Report");
		req.getSession(false).setAttribute("firstSortBy","report_title");
		SearchRequestFactory factory = new SearchRequestFactory();
		SearchRequest searchRequest = factory.create(req);
		searchRequest.setSortAttribute("report_title");

		return searchRequest;
	}


	public String getPageLinks(HttpServletRequest req) {

		//Get the no. of pages available
		String pageLink = SearchUtility.getPageLinks(req, SearchUtility.getPageCount(req), "adhoc_report_list");
		return pageLink;
	}

	/**
	 * Stores the request and the new SearchMO in the session, then runs the search. Existing
	 * results are re-executed in place for page or sort changes. If that re-execution fails
	 * remotely, a fresh search is used instead. Returns null if no results object exists.
	 */
	private Collection performReportSearch(HttpServletRequest req, HttpSession session, SearchRequest srchReq, int page) throws RemoteException, ApplicationException {
		PlatformContext platform = ITIMPlatformContext.getInstance();
		Subject subject = (Subject) session.getAttribute("subject");
		SearchMO searchMO = new SearchMO(platform, subject);
		searchMO.mapToSearchMO(srchReq);
		searchMO.setScope(SearchMO.ONELEVEL_SCOPE);
		// null attributes leave the choice of returned attributes to the search layer.
		searchMO.setAttributes(null);
		session.setAttribute("searchRequest", srchReq);
		session.setAttribute("searchMO", searchMO);
		SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
		Collection reports = null;

		if ( resultsMO != null) //change of page/sort
			try {
				searchMO.execute(resultsMO);
			} catch (RemoteException re) {
				resultsMO = searchMO.execute();
			}
		else
			resultsMO = searchMO.execute(); //first search
		//*** SearchMO bound to session
		SearchUtility.bindToSession(req, resultsMO);

		if(resultsMO != null) {

			// Now get the collection of results:
			reports = resultsMO.getPage(page);

		}
		return reports;
	}
}
