/*
 * Fetches pages of Person search results for a people list and caches page 1 and its page links in
 * the session. getPeople treats a page number below 1 as a new search. A larger page number is a
 * paging request, served from the session's results object or from the cached page 1. When page 1
 * is sorted ascending by name, it is stored under people_list_page_1 and the request attribute
 * cache_page_link is set to "true". getPageLinks reads that flag in the same request to store the
 * link markup under people_list_link, so it must run after getPeople. When get_people_page_1_cache
 * is "true", both methods return the cached session values instead of searching.
 */
package com.ibm.itim.webclient.organization.person;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.search.SearchAuthority;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
  * This class is responsible for retrieving pages
  * of person objects through a person search, caching
  * the first page and its page links in the session.
  *
  */
public class PeopleList {

	/**
	 * Page requested by the current getPeople call; 0 means a new search.
	 */
	private int pageNo;
	
	private SearchAuthority searchAuth;

	private String pagelinkXML;

    private static final String BU_NAME = "name";	
    private static final String PEOPLE_PG_1 = "people_list_page_1";
	/**
	 * Session key for the cached page-link markup of page 1.
	 */
	public static final String PEOPLE1_PG_LINK = "people_list_link";
    /**
     * Request flag set by getPeople telling getPageLinks to cache the links it builds.
     */
    public static final String CACHE_PG_LINK = "cache_page_link";
    /**
     * Request flag asking for page 1 and its links to be served from the session cache.
     */
    public static final String GET_CACHE_PG_1 = "get_people_page_1_cache";
    
    /**
     * Attributes requested for each person found by doPeopleSearch.
     */
    private static final String[] RETURN_ATTRS= { 
    	Person.PERSON_ATTR_STATUS,
    	Person.PERSON_ATTR_DISPLAY,
    	Person.PERSON_ATTR_SUPERVISOR,
    	Person.PERSON_ATTR_SPONSOR 
    };
     
    private PDLogger traceLogger = JLogUtil.getTraceLogger(this);	

    /**
     * Returns a list of people.
     * @param req HttpServletRequest
     * @param userAuthInfo
     * @return Collection of Person object 
     */

    public Collection getPeople(HttpServletRequest req, UserAuthInfo userAuthInfo) throws ServletException {
    	// Returns an empty collection rather than throwing when the search fails; any exception is
    	// logged and the default empty Vector (or whatever was assigned before the failure) is
    	// returned.
    	String methodName="getPeople";
		HttpSession session=req.getSession(false);
		
		Collection collection = new Vector(0);
		SearchResultsMO resultsMO = null;
		// Building the request also sets request attributes and the session's firstSortBy, so it
		// happens before any search path runs.
		SearchRequest sReq = getSearchRequest(req);
		String context = UIContext.getUIContext(req);	
		
		try {
           // A "true" new_directory_search forces page 0 and publishes "0" as the request's
           // pageNo.
           String newSearch = (String) req.getAttribute("new_directory_search");          
           if(newSearch != null && newSearch.equals("true")) {
			  pageNo=0; 
              req.setAttribute("pageNo", "0");	
           } 
           else {
              pageNo=SearchUtility.getRequestedPageNo(req);    
           }
		   // A new search clears checkedPeople so that earlier selections are not restored onto
		   // the new results.
		   if (pageNo < 1) {   // this is new search request, or change search criteria request.
			  // remove contents in "CheckedPeople" so that the selection will not be rendered during the restoring page time
			  MultiSelectUtility.removeFromSession(req, "checkedPeople");
			  // check the context of the search
			  if(context != null && context.equals("search")) {
				  String action = (String) session.getAttribute("selectedAction");
				  // For the person_transfer_schedule action, the saved search objects are dropped
				  // before the search is run again.
				  if(action != null && action.equals("person_transfer_schedule")) {
					  session.removeAttribute("oldSearchMO");
					  session.removeAttribute("searchMO");
				  }
			      collection=SearchUtility.reRunSearch(req);
			  }
			  else {
				  // doPeopleSearch stores the new searchMO in the session, which
				  // isPg1AscendingByName then reads to decide whether page 1 may be cached.
				  collection = doPeopleSearch(req, session, context, sReq, 1);				  
				  // people_list_page_1 will contain the first page of people list 
				  // it must be cached by alphabetical orders.
				  if(isPg1AscendingByName(session)) {
					 session.setAttribute(PEOPLE_PG_1, collection);
                     req.setAttribute(CACHE_PG_LINK,"true");
				  }
			  }
		   } else {  // this is request for next page search
	            resultsMO = SearchUtility.getSearchMO(req);
	            String usePg1Cache = (String) req.getAttribute(GET_CACHE_PG_1);					  
				// Page 1 comes from the cache only when the caller explicitly asks for it; other
				// pages always come from the results object.
				if(pageNo == 1 && usePg1Cache != null && usePg1Cache.equals("true")) {
					collection = (Collection) session.getAttribute(PEOPLE_PG_1);
				}else {							
					collection = resultsMO.getPage(pageNo);					
					// A page is accepted only if its first element is a Person; an empty or
					// foreign page makes the search run again.
					if(isPeopleCollection(collection)) {
						/*
						 * If the user has clicked on page 1 link,
						 * then cache the page.
						 */
						if(pageNo == 1 && isPg1AscendingByName(session)) {						   
						   session.setAttribute(PEOPLE_PG_1, collection);
                           req.setAttribute(CACHE_PG_LINK,"true");
						}					
					}
					else {
						// Search context: reruns the search, caches its result as page 1, then
						// refetches the requested page. If that page is now empty, it falls back
						// to page 1; for example, asking for page 5 when only three pages remain
						// gives page 1 with pageNo "1".
						if(context != null && context.equals("search")) {
                           Collection collection1 = SearchUtility.reRunSearch(req);
                           session.setAttribute(PEOPLE_PG_1, collection1);
 						   req.setAttribute(CACHE_PG_LINK,"true");
 						   collection = resultsMO.getPage(pageNo);
 						   if (collection.isEmpty() && pageNo >1) {
 							   collection = resultsMO.getPage(1);
                               req.setAttribute("pageNo", "1"); 							   
 						   }
						}else {							
                           // Other contexts run a fresh one-level search at the requested page,
                           // cache page 1 of the results object, and use the same empty-page
                           // fallback to page 1.
                           collection = doPeopleSearch(req, session, context, sReq, pageNo);
                           session.setAttribute(PEOPLE_PG_1, resultsMO.getPage(1));
                           req.setAttribute(CACHE_PG_LINK,"true");
   						   if (collection.isEmpty() && pageNo >1) {
   							   collection = resultsMO.getPage(1);
                               req.setAttribute("pageNo", "1"); 							   
   						   }
						}
					}
				}
		    }
			// Keeps the return value non-null for callers that iterate it.
			if (collection==null)
				collection=new Vector();
		}
		catch (Exception e) {
			traceException(methodName, e, null);
			traceText(methodName, new StringBuffer("Unable to retreive list of people using the following criteria: \n ").append(sReq.toString()).toString());
     	    StandardExceptionParameters.logException(this, methodName, e);
		}		
  		return collection;
    }
	
	private void traceException(String methodName, Exception e, String additionalInfo) {
		// A null additionalInfo is logged as an empty string.
		traceLogger.exception(Level.DEBUG_MIN, this, methodName, e, additionalInfo == null ? "" : additionalInfo);
	}
	
	private void traceText(String methodName, String debugText) {
		// The text is written only when DEBUG_MAX tracing is enabled.
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, this, methodName, debugText);
		}
	}
	
    /**
     * Builds a one-level SearchMO from the request and stores it and the request in the session.
     * It runs the search into the session's existing results object, or into a new one when none
     * exists or a RemoteException occurs. It then binds the results to the session and returns the
     * requested page.
     */
    private Collection doPeopleSearch(HttpServletRequest req, 
    		                           HttpSession session, 
    		                           String context, 
    		                           SearchRequest sReq, int pageNo) 
            throws ApplicationException, RemoteException {
    	
    	PlatformContext platform = ITIMPlatformContext.getInstance();
		Subject subject = (Subject) session.getAttribute("subject");			
		SearchMO searchMO=null;

		searchMO = new SearchMO(platform, subject);
		// Clearing the filter means the one-level person search is not narrowed by any filter left
		// on the request.
		sReq.setFilter(""); // make sure the filter is removed
		searchMO.mapToSearchMO(sReq); // map search request to search mo
		searchMO.setScope(SearchMO.ONELEVEL_SCOPE); //set scope to onelevel
		searchMO.setAttributes(RETURN_ATTRS);
		// set search mo and search request in session
		session.setAttribute("searchRequest", sReq);			
		session.setAttribute("searchMO", searchMO);			
		SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
		Collection collection = null;
		if (resultsMO!=null) {
		     try {
		          searchMO.execute(resultsMO);
		     }
		     catch (RemoteException re) {
		          resultsMO = searchMO.execute();
		     }
		}
		else {
		     resultsMO = searchMO.execute();
		}
		// Check the search results status
		// Display status message if exists
		String statusKey = resultsMO.getSearchResultsStatus().getStatusKey();
		// Any status key is replaced by the context's "maximum size exceeded" message key, which
		// is passed to the page as the request's message.
		if (statusKey != null){
        	if (context != null && context.equals("search"))
        		statusKey = "com.ibm.itim.webclient.util.ListRenderingServlet.SEARCH_MAX_SIZE_EXCEEDED";
        	else 
        		statusKey = "com.ibm.itim.webclient.util.ListRenderingServlet.SEARCH_MAX_SIZE_EXCEEDED_ORG_TREE";
			req.setAttribute("message", statusKey);
        }
		SearchUtility.bindToSession(req, resultsMO);
		if (resultsMO!=null){
			collection = resultsMO.getPage(pageNo);
		}
		
		return collection;
    }
    
    /**
     * Checks only the first element; null or empty collections return false.
     */
    private boolean isPeopleCollection(Collection collection) {
    	boolean people=false;
    	if(collection != null && !collection.isEmpty()) {
    		Iterator it = collection.iterator();
    		Object first = it.next();
    		if(first instanceof Person) {
    			return true;
    		}
    	}
    	return people;
    }

    /**
     * True only when the session's searchMO is in category Person or BPPerson and is sorted
     * ascending on name_attribute; false when no searchMO is stored.
     */
    private boolean isPg1AscendingByName(HttpSession session) {
    	boolean ascendingByName=false;
    	SearchMO searchMO = (SearchMO) session.getAttribute("searchMO");
    	if(searchMO != null) {
    		String category = searchMO.getCategory();
    		if(category.equals("Person") || category.equals("BPPerson")) {
    		   String sortAttr = searchMO.getSortAttribute();
    		   int sortOrder = searchMO.getSortOrder();
    		   if(sortAttr.equals("name_attribute") && sortOrder == SearchMO.ASCENDING_SORT) {
    			  ascendingByName = true;
    		   }
    		}
    	}
    	return ascendingByName;
    }

    /**
     * Sets request attributes fixing the Person category, a non-subtree search and scope, and sets
     * name_attribute as firstSortBy. It then builds the request with SearchRequestFactory and
     * forces name_attribute as the sort. It needs an existing session, because getSession(false)
     * is dereferenced directly.
     */
    public SearchRequest getSearchRequest(HttpServletRequest req){
		req.setAttribute("category", "Person");
        req.setAttribute("useRequestAttributeCategory", "true"); 
        req.setAttribute("orgSubTreeSearch", "false");	
		req.setAttribute("scope", "true");	
		req.getSession(false).setAttribute("firstSortBy", "name_attribute");
        
		SearchRequestFactory factory = new SearchRequestFactory();
		SearchRequest searchRequest = factory.create(req);
		searchRequest.setSortAttribute("name_attribute");	
		return searchRequest;
	} 
	
	/**
	 * Returns the cached link markup when the cache flag is set. Otherwise it builds links for all
	 * result pages under the "people_list" prefix and caches them only when getPeople flagged
	 * cache_page_link in the same request.
	 */
	public String getPageLinks(HttpServletRequest req) {
		String usePg1Cache = (String) req.getAttribute(GET_CACHE_PG_1);
		HttpSession session = req.getSession();
		
        if(usePg1Cache != null && usePg1Cache.equals("true")) {
           return (String) session.getAttribute(PEOPLE1_PG_LINK);	
        }
        else {
           String pageLink = SearchUtility.getPageLinks(req, 
           		                                        SearchUtility.getPageCount(req), 
           		                                        "people_list");
           String cachePgLink = (String) req.getAttribute(CACHE_PG_LINK);
           if(cachePgLink != null && cachePgLink.equals("true")) {
              session.setAttribute(PEOPLE1_PG_LINK,pageLink);
           }
           return pageLink;
        }
	}
}
