package com.ibm.itim.apps.ejb.search;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.authorization.ACICache;
import com.ibm.itim.authorization.CheckedSearchResults;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsException;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.result.CollectionSearchResults;
import com.ibm.itim.dataservices.result.SortedSearchResults;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Implements paged search by lazily loading and fully enumerating the search result
 * set during the first pass through the data set.
 * 
 * @see com.ibm.itim.apps.ejb.search.SearchAuthority
 */
public class EnumeratedSearch extends SearchStrategy
{
    /**
     * Required by PDLogger
     */
    private static PDLogger logger = JLogUtil.getTraceLogger(EnumeratedSearch.class);
    
    /** 
     * The system log. We need to get a new instance of the system log whenever this object
     * if re-activated in order to represent the correct application context.
     */
    private transient SystemLog log = SystemLog.getInstance();

    /**
     * The search request object.
     */
    private SearchRequest request;
    
    /**
     * The DN of the user that performed the search.
     */
    private DistinguishedName userDN;
    
    /**
     * The cached pages. Whenever possible, pages are prefetched and cached
     */
    private List pages;
    
    /**
     * The starting page number of the cache. Pages range from startPage to endPage.
     */
    private int startPage;
    
    /**
     * The ending page number in the cache. EndPage == the first page > cache size.
     */
    private int endPage;
    
    /**
     * In the case when the data set does not come from the search engine, it is
     * provided using this field. In that case, the search results and iterator
     * are not used.
     * @see com.ibm.itim.apps.ejb.search.SearchAuthority#setSearchResults(AuthenticationObject,Collection,SearchRequest)
     */
    private Collection userResults;
    
    /**
     * Indicates if the result set is exhausted
     */
    private boolean exhausted;

    /** 
     * The search results. Since this is the result of a global search, it comes from the 
     * directory server and therefore will never be serializable. We must construct a new
     * search results set whenever this object is activated. 
     */
    private transient SearchResults results;

    /** 
     * A search results iterator. Since this is the result of a global search, it comes from the 
     * directory server and therefore will never be serializable. We must construct a new
     * iterator whenever this object is activated. 
     * Since the search results may be transient, we must consume the iterator before 
     * executing a new query.
     */
    private transient SearchResultsIterator iterator;

    /**
     * Keeps track of the current index when traversing the search results after a passivation/activation cycle
     */
    private transient int index;

    /** 
     * A cache of aci calculations for the current user. It is not serialized and
     * is rebuilt when needed.
     */
    private transient ACICache aciCache;

    /**
     * Limit the number of results 
     */
    private long sizeLimit;

    /**
     * Constructor
     */
    public EnumeratedSearch()
    {
        super();
        // Starts the cache at its empty state: startPage and endPage are both 1, no pages,
        // exhausted set, no request or results.
        clear();
    }

    /**
     * Search for the data set using the supplied search parameters and store it in 
     * the search results object.
     * @param userDN DN of the user for whom the search is being performed
     * @param searchRequest information about the type of data to retrieve and any 
     * filtering (search) parameters.
     * @throws ApplicationException if there is an error retrieving the result.
     */
    public void search(DistinguishedName userDN, SearchRequest searchRequest) throws ApplicationException
    {
        log.logDebug(this, "search("
                + userDN
                + ", <"
                + searchRequest.getFilter()
                + ","
                + searchRequest.getContextDN()
                + ">)");
        // Clear all current cached data
        clear();
        
        // The userDN field is set only when it is still null. clear() does not reset it, so a
        // later search by a different user keeps the earlier DN here until createACICache replaces
        // it.
        if (this.userDN == null)
            this.userDN = userDN;

        SystemUserEntity user = null;
        
        // A null userDN skips both the system user lookup and the optimization step that follows.
        if (userDN != null)
            user = lookupSystemUser(userDN);

        request = searchRequest;

        // Optimize the search request
        try
        {
            // System administrators skip optimization and search with the request as given. Any
            // optimization failure is only logged, and the search then goes on with whatever
            // request was set, which may be the unoptimized one.
            if (user != null && !user.isSystemAdmin())
            {
                SearchRequest optimizedRequest = optimizeRequest(user, searchRequest);
                // A null optimized request means the filter cannot match anything for this user.
                // The method stores an empty, closed-capable result and returns before any search
                // plugin is called and before the request status is set.
                if (optimizedRequest == null)
                {
                    // The search request cannot be optimized, so the
                    // result is the empty set.
                    request = searchRequest;
                    results = new CollectionSearchResults(new ArrayList(), true);
                    return;
                }
                else
                {
                    request = optimizedRequest;
                }
            }
        }
        catch (Throwable t)
        {
            log.logError(this, "Search optimization error.", t);
        }

        // The category and params come from the caller's searchRequest, not from the optimized
        // request stored in the request field.
        String category = searchRequest.getCategory();
        Object[] params = getParams(userDN, searchRequest);
        Object searchObj = lookupSearchObject(category);

        // Search for the data set using the search engine plugin.
        if (searchObj != null)
        {
            try
            {
                // Directory object searches are sorted but not wrapped in CheckedSearchResults.
                // Every other search object also gets its results filtered through the ACI cache
                // for the user.
                if (searchObj instanceof DirectoryObjectSearch)
                {
                    Method searchMethod = SearchObjectLookupTable.getObjSearchMethod(searchObj, params);
                    log.logDebug(this, "invoking global search method " + searchMethod.getName());
                    results = (SearchResults) searchMethod.invoke(searchObj, params);
                    results = new SortedSearchResults(results, searchRequest);
                }
                else
                {
                    Method searchMethod = SearchObjectLookupTable.getSearchMethod(searchObj, params);
                    results = (SearchResults) searchMethod.invoke(searchObj, params);
                    results = new SortedSearchResults(results, searchRequest);
                    // This call needs a non-null user. With a null userDN, user stays null and
                    // this path would fail.
                    results = new CheckedSearchResults(results, this.createACICache(user));
                }

                // Copies the result status back onto the caller's request object, which is the
                // object the bean hands out later.
                SearchResultsStatus status = results.getStatus();
                log.logDebug(this, "Setting request status to " + status.getStatusCode());
                searchRequest.setSearchResultsStatus(status);
            }
            catch (InvocationTargetException e)
            {
                // The search plugin's own exception is unwrapped, so the cause that gets logged
                // and rethrown is the plugin's failure, not the reflection wrapper.
                Throwable targetException = e.getTargetException();
                log.logError(this, "com.ibm.itim.apps.ejb.search.METHOD_INVOCATION_ERROR", targetException);
                throw new ApplicationException("com.ibm.itim.apps.ejb.search.METHOD_INVOCATION_ERROR", targetException);
            }
            catch (IllegalAccessException e)
            {
                log.logError(this, "com.ibm.itim.apps.ejb.search.METHOD_SECURITY_ERROR", e);
                throw new ApplicationException("com.ibm.itim.apps.ejb.search.METHOD_SECURITY_ERROR", e);
            }
            catch (IllegalArgumentException e)
            {
                log.logError(this, "com.ibm.itim.apps.ejb.search.METHOD_INVOCATION_ERROR", e);
                throw new ApplicationException("com.ibm.itim.apps.ejb.search.INVALID_SEARCH_REQUEST", e);
            }
            catch (PartialResultsException e)
            {
                // Hitting the size limit is not treated as an error. The status is recorded with
                // code 2 and the exception attached, and results may stay null, so fetchPage then
                // returns an empty page.
                logger.text(Level.DEBUG_MIN, this, "search(DistinguishedName userDN, SearchRequest searchRequest)", "Search Result Limit Exceeded, \nPlease check enrole.ui.maxSearchResults property in ui.properties.");
                
                SearchResultsStatus status = new SearchResultsStatus();
                status.setStatusCode(SearchResultsStatus.SIZE_LIMIT_EXCEEDED);
                status.setException(e);
                searchRequest.setSearchResultsStatus(status);
            }
            catch (SearchResultsException e)
            {
                log.logError(this, "com.ibm.itim.apps.ejb.search.INVALID_SEARCH_REQUEST", e);
                throw new ApplicationException("com.ibm.itim.apps.ejb.search.INVALID_SEARCH_REQUEST", e);
            }
        }
        else
        {
            throw new ApplicationException("com.ibm.itim.apps.ejb.search.INVALID_SEARCH_REQUEST");
        }
    }

    /**
     * Create and set the aci cache for the current user
     * @param userDN Distinguished name of the user
     * @return an aci cache for the current user
     */
    private ACICache createACICache(DistinguishedName userDN)
    {
        // The ACI cache is rebuilt only when the user changes or no cache exists yet, so repeated
        // calls for the same DN reuse it.
        if (!userDN.equals(this.userDN) || aciCache == null)
        {
            SystemUserEntity user = lookupSystemUser(userDN);
            aciCache = new ACICache(user);
            this.userDN = userDN;
        }

        return aciCache;
    }
    /**
     * Create and set the aci cache for the current user
     * @param user The current system user
     * @return an aci cache for the current user
     */
    private ACICache createACICache(SystemUserEntity user)
    {
        // Same rule as the DN overload, except the already-loaded user entity is used instead of
        // looking it up again.
        if (!user.getDistinguishedName().equals(userDN) || aciCache == null)
        {
            aciCache = new ACICache(user);
            this.userDN = user.getDistinguishedName();
        }

        return aciCache;
    }

    /**
     * Store the already retrieved data set into the search results object.
     * @param userDN DN of the user for whom the search is being performed
     * @param entities the data set.
     * @param searchRequest information about the type of data to retrieve and any 
     * filtering (search) parameters.
     * @throws ApplicationException if there is a unexpected error
     */
    public void setSearchResults(DistinguishedName userDN, Collection entities, SearchRequest searchRequest)
            throws ApplicationException
    {
        log.logDebug(this, "setSearchResults(" + userDN + "), data set size = "
                + (entities != null ? entities.size() : 0));

        // clear() throws away any earlier search, including userResults, before the new data set
        // is installed.
        clear();

        // A null request or a null or empty data set leaves the object cleared. exhausted stays
        // true and pages stays null, so getPage falls through to fetchPage, which returns an empty
        // page.
        if (searchRequest == null || entities == null || entities.isEmpty())
            return;

        try
        {
            this.request = searchRequest;
            this.userResults = entities;
            // The caller's collection is wrapped, then sorted, then ACI-checked, in that order.
            // userResults keeps the unsorted original so the results can be rebuilt after a
            // re-sort.
            this.results = new CollectionSearchResults(entities, false, false);
            results = new SortedSearchResults(results, searchRequest);
            results = new CheckedSearchResults(results, this.createACICache(userDN));
        }
        catch (SearchResultsException e)
        {
            log.logError(this, "Unexpected exception in setSearchResults", e);
            throw new ApplicationException("Unexpected exception in setSearchResults", e);
        }
    }

    /**
     * Retrieve the page count.  
     * @param userDN The distinguished name of the user that initiated the request
     * @return the number of pages in the result set represented as an Integer object
     * @throws ApplicationException if there is an error retrieving the page count
     */
    public Integer getPageCount(DistinguishedName userDN) throws ApplicationException
    {
        log.logDebug(this, "getPageCount(" + userDN + "), start = " + startPage + ", end = " + endPage);

        Integer result = null;

        if (userResults != null)
        {
            // The page size in the request wins when it is positive; otherwise the configured
            // property is used. Example: 45 entries with a page size of 20 gives 45/20 = 2, plus 1
            // for the remainder 5, so 3 pages.
            int pageSize = getPageSizeProperty();
            if ((request != null) && (request.getPageSize() > 0))
            {
                pageSize = request.getPageSize();
            }

            int pageCount = userResults.size() / pageSize;
            if ((userResults.size() % pageSize) > 0)
                pageCount++;
            result = new Integer(pageCount);
        }
        else if ((pages != null) && exhausted)
        {
            // endPage is one past the last cached page. Once the set is exhausted, endPage - 1 is
            // the total page count.
            result = new Integer(endPage - 1);
        }
        else
        {
            // Without a static data set the count is unknown, so pages are walked until an empty
            // page comes back. This may load the whole result set. The first empty page number
            // minus one is the count.
            int pageno = (pages == null) ? 1 : endPage - 1;
            Collection page = getPage(userDN, new Integer(pageno));

            while (page != null && page.size() > 0)
            {
                page = getPage(userDN, new Integer(++pageno));
            }

            result = new Integer(pageno - 1);
        }

        return result;
    }

    /**
     * Retrieve the page count - if the total page count is less than or equal to 
     * the value specified by the second parameter.
     * This is the same method as above but with an additional Integer parameter.
     * @param userDN The distinguished name of the user that initiated the request
     * @param lookAheadLimit  max number of pages to look ahead
     * @return the number of pages in the result set represented as an Integer object,
     * or if the page count is larger than the lookAheadLimit, then a count bounded
     * by the look ahead limit is returned
     * @throws ApplicationException if there is an unrecoverable error retrieving the page data
     */
    public Integer getPageCount(DistinguishedName userDN, Integer lookAheadLimit) throws ApplicationException
    {
        log.logDebug(this, "getPageCount(" + userDN + ", " + lookAheadLimit + "), start = " + startPage + ", end = " + endPage);

        Integer result = null;
        int limit = lookAheadLimit.intValue();

        if (userResults != null)
        {
            int pageSize = getPageSizeProperty();
            if ((request != null) && (request.getPageSize() > 0))
            {
                pageSize = request.getPageSize();
            }

            int pageCount = userResults.size() / pageSize;
            if ((userResults.size() % pageSize) > 0)
                pageCount++;
            result = new Integer(pageCount);
        }
        else if (limit < endPage || (pages != null && exhausted))
        {
            result = new Integer(endPage - 1);
        }
        else
        //Otherwise, the page count is unknown
        {
            // The walk stops at the limit even when more pages exist. Example: with limit 5 and
            // at least 5 pages, pageno stops at 5 and 5 is returned.
            int pageno = (pages == null) ? 1 : endPage - 1;
            Collection page = getPage(userDN, new Integer(pageno));

            // Retrieves pages until the look-ahead count is reached or there are no more pages
            while (page != null && page.size() > 0 && pageno < limit)
            {
                page = getPage(userDN, new Integer(++pageno));
            }

            result = new Integer((page != null && page.size() > 0) ? pageno : pageno - 1);
        }

        return result;
    }

    /**
     * Fetch a set of pages from the search results
     * @param page The first page number to fetch
     * @return the Collection representing the requested page of data
     * @throws ApplicationException if there is an unrecoverable error retrieving the page data
     */
    private Collection fetchPage(int page) throws ApplicationException
    {
        log.logDebug(this, "fetchPage(" + page + "), current start:" + startPage + ", end:" + endPage);

        Collection result = null;
        try
        {
            // A request for a page before the cache start means the iterator has already passed
            // it. For static data only the iterator is reset; for search data the query is run
            // again, because the results are closed after each fetch.
            if (userResults != null && page < startPage)
            {
                // Reset the iterator on this new query
                iterator = null;
            }
            else if (request != null && (results == null || results.isClosed() || page < startPage))
            {
                // Search for the data
                search(userDN, request);
                iterator = null;
            }

            if (results != null)
            {
                // Requested page is the first entry in the cache
                int cacheSize = getPageLinksProperty() + 1;
                int pageSize = getPageSizeProperty();

                if ((request != null) && (request.getPageSize() > 0))
                {
                    pageSize = request.getPageSize();
                }

               	int startIndex = pageSize * (page - 1);
                int endIndex = startIndex + (pageSize * cacheSize);

                pages = new ArrayList(cacheSize);
                startPage = page;
                endPage = page;

                // A kept iterator lets index carry on from where the last fetch stopped, so moving
                // forward does not re-read entries already read.
                if (iterator == null)
                {
                    index = 0;
                    iterator = results.iterator();
                }

                log.logDebug(this, "fetchPage() startIndex:" + startIndex + ", endIndex:" + endIndex + ", index:" + index);

                // Advance the iterator to the first entry
                while (index < startIndex && iterator.hasNext())
                {
                    iterator.next();
                    index++;
                }

                if (iterator.hasNext())
                {
                    log.logDebug(this, "fetchPage(), loading pages starting at index " + index
                            + " ending at " + endIndex);

                    exhausted = false;
                    Collection pageContent = null;
                    while (index < endIndex && iterator.hasNext())
                    {
                        // A new page Vector starts at every multiple of pageSize, and endPage
                        // counts the pages created. This works because startIndex is always a
                        // multiple of pageSize.
                        int offset = index++ % pageSize;
                        if (offset == 0)
                        {
                            pageContent = new Vector(pageSize);
                            pages.add(pageContent);
                            endPage++;
                        }

                        Object data = iterator.next();
                        // In the case of directory object searches (as
                        // opposed to WAS searches) the entities are wrapped in
                        // a DirectoryObjectEntity object. Strip out
                        // the wrapper so it doesn't cause problems in
                        // the client
                        if (data instanceof DirectoryObjectEntity)
                        {
                            DirectoryObjectEntity entity = (DirectoryObjectEntity) data;
                            data = entity.getDirectoryObject();
                        }

                        pageContent.add(data);
                    }

                    log.logDebug(this, "fetchPage() read " + pages.size() + " pages");

                    result = (Collection) pages.get(0);
                }
                else
                {
                    result = new Vector(0);
                }

                // exhausted is set only when the iterator is known to be drained. A full cache
                // that ends exactly at the last entry also counts as exhausted.
                if (!iterator.hasNext())
                	exhausted = true;
            }
            else
            {
                log.logWarning(this, "Null result set");
                result = new Vector(0);
            }
        }
        catch(PartialResultsException e)
        {
            log.logWarning(this, "Result size limit exceeded", e);
            // A size limit hit part way through returns only what was read so far. That can be
            // null, if it failed before any page was built.
            return result;
        }
        finally
        {
            // Close the results, they can not be deserialized
            close();
        }

        return result;
    }

    /**
     * Determine if the requested page is available in the cache
     * @param page Page number requested
     * @return true if we have the requested page in the cache
     */
    private boolean cacheHit(int page)
    {
        // endPage is exclusive, so an empty cache where start equals end never counts as a hit.
        return (page >= startPage && page < endPage);
    }

    /**
     * Get the data for the requested page. If the page is not in the cache,
     * then fetch the page.
     * @param userDN The distinguished name of the user that initiated the request
     * @param pageNo Number of the page requested.
     * @return the Collection representing the requested page
     * @throws ApplicationException if there is an unrecoverable error retrieving the page data
     */
    public Collection getPage(DistinguishedName userDN, Integer pageNo) throws ApplicationException
    {
        log.logDebug(this, "getPage(" + userDN + ", " + pageNo + "), start = " + startPage + ", end = "
                + endPage);

        Collection result = null;

        int page = pageNo.intValue();

        if (pages != null && cacheHit(page))
        {
            // Reading the last cached page slides the cache window forward, so the next page is
            // ready. The result is taken first, because fetchPage replaces the pages list.
            if (pages != null && page == endPage - 1)
            {
                // Requested the last page in the cache, reload it and return it
                result = (Collection) pages.get(page - startPage);
                fetchPage(page + 1);
            }
            else
            {
                log.logDebug(this, "Requested page in cache ("
                        + startPage + ":" + endPage + ")");

                result = (Collection) pages.get(page - startPage);
            }
        }
        else if (pages != null && page >= endPage && exhausted)
        {
            // No data left to retrieve
            log.logDebug(this, "The result set is exhausted, returning an empty page.");
            result = new Vector(0);
        }
        else if (page < startPage && userResults != null)
        {
            // For some reason the current page is lower than the current starting page and
            // we have cached results. We'll reset the search results and fetch the new page
            setSearchResults(userDN, userResults, request);
            result = fetchPage(page);
        }
        else
        {
            result = fetchPage(page);
        }

        return result;
    }

    /**
     * Re-sort the search results by the attribute indicated by the first parameter
     * in the order specified by the second parameter.
     * @param userDN The distinguished name of the user that initiated the request
     * @param attribute the attribute used to sort the entries
     * @param order ascending/descending order: 0 - ascending, 1 - descending
     * @throws ApplicationException if there is an unrecoverable error
     */
    public void reSort(DistinguishedName userDN, String attribute, Integer order) throws ApplicationException
    {
        log.logDebug(this, "reSort("
                + userDN
                + ", "
                + attribute
                + ", "
                + order
                + ")");

        // Changing the sort mutates the stored request object in place, so whoever holds that
        // request sees the new sort too.
        if (request != null)
        {
            request.setSortAttribute(attribute);
            request.setSortOrder(order.intValue());
            this.createACICache(userDN);

            if (userResults != null)
            {
                // The search results object already hold static data we need
                // to sort it manually
                setSearchResults(userDN, userResults, request);
                // Now populate the cache with the first page
                fetchPage(1);
            }
            else
            {
                // We have not manually loaded the result set, pull them
                // again from the global search. Re-Sorting occurs
                // automatically
                search(userDN, request);
                // Now populate the cache with the first page
                fetchPage(1);
            }
        }
        else
        {
            log.logWarning(this, "Attempt to reSort with a null search request");
            throw new ApplicationException("Attempt to resort with a null search request");
        }
    }

    /**
     * Re-sort the search results by the attribute indicated by the first parameter
     * in the reverse order.
     * @param userDN The distinguished name of the user that initiated the request
     * @throws ApplicationException if there is an unrecoverable error
     */
    public void reverseSearchResults(DistinguishedName userDN) throws ApplicationException
    {
        log.logDebug(this, "reverseSearchResults(" + userDN + ")");

        if (this.request != null)
        {
            SearchRequest request = this.request;
            int order = this.request.getSortOrder();

            // Reverse the sort order
            order = (order == 0 ? 1 : 0);
            request.setSortOrder(order);

            this.createACICache(userDN);

            if (userResults != null)
            {
                // The search results object already hold static data
                // we need to sort it manually
                setSearchResults(userDN, userResults, request);
                // Now populate the cache with the first page
                fetchPage(1);
            }
            else
            {
                // We have not manually loaded the result set, pull them
                // again from the global search. Re-Sorting occurs
                // automatically
                search(userDN, request);
                // Now populate the cache with the first page
                fetchPage(1);
            }
        }
        else
        {
            log.logWarning(this, "Attempt to reverseSearchResults with a null search request");
            throw new ApplicationException("Attempt to reverse search results with a null search request");
        }
    }

    /**
     * Return the all pages of data in this result set.
     * @param userDN The distinguished name of the user that initiated the request
     * @return the array of data objects
     * @throws ApplicationException if there is an error executing the request
     */
    public Collection getAll(DistinguishedName userDN) throws ApplicationException
    {
        log.logDebug(this, "getAll(" + userDN + ")");

        Collection results = null;
        // Both search data and static data start at page 1, so no page is left out.
        int pageNumber = 1;

        // If the underlying result set was initialized manually
        // then use the first page of the cache
        if (userResults != null)
        {
            pageNumber = 1;
        }
        results = new ArrayList();
        Collection page = getPage(userDN, new Integer(pageNumber++));
        while (page != null && page.size() != 0)
        {
            // Add all the entries on the current page and retrieve the next
            results.addAll(page);
            page = getPage(userDN, new Integer(pageNumber++));
        }

        return results;
    }

    /**
     * Called when the bean is activated.
     * Set the log to the new context and 
     * re-establish the transient objects.
     */
    public void activate()
    {
        // The log field is transient, so it is null after deserialization and must be set again
        // before anything logs.
        this.log = SystemLog.getInstance();
        log.logDebug(this, "Activating...");
    }

    /**
     * Called when the bean is passivated.
     * The only data that must be retained is the search request object and the
     * cached pages.
     */
    public void passivate()
    {
        log.logDebug(this, "Passivating...");

        // Close the results, they can not be serialized
        close();
    }

    /**
     * Close the search results.
     */
    public void close()
    {
        log.logDebug(this, "Closing...");

        if (results != null)
            results.close();
    }

    // Clear all current data in this object.
    private void clear()
    {
        log.logDebug(this, "Clearing...");

        // Open results are closed before the reference is dropped.
        if (results != null)
            close();

        startPage = 1;
        endPage = 1;
        pages = null;
        // Starting as exhausted with no pages makes getPage go to fetchPage instead of returning
        // an empty page.
        exhausted = true;
        request = null;
        results = null;
        iterator = null;
        index = 0;
        userResults = null;
    }
}
