package com.ibm.itim.dataservices.result;

import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.Iterator;

/**
 * This utility implementation of SearchResults can be used by clients that
 * would like to implement the use of a SearchResults object to present a 
 * collection of objects.
 */
public class CollectionSearchResults implements SearchResults 
{
	private static SystemLog log = SystemLog.getInstance();
	
	private Collection results;

	private boolean sorted = false;
    
    private boolean clearOnClose = true;
    
    private SearchResultsStatus status = new SearchResultsStatus(SearchResultsStatus.SUCCESS, null);

    /**
     * CollectionSearchResults
     *
     * Returns a new instance of CollectionSearchResults
     *
     */
	public CollectionSearchResults(Collection results, boolean sorted) 
	{
		// The collection is held by reference, so clear() and close() empty the caller's
		// collection too.
		this.results = results;
		this.sorted = sorted;
	}

    /**
     * CollectionSearchResults
     *
     * Returns a new instance of CollectionSearchResults
     *
     */
    public CollectionSearchResults(Collection results, boolean sorted, 
                                                       boolean clearOnClose) 
    {
        this.results = results;
        this.sorted = sorted;
        this.clearOnClose = clearOnClose;
    }

    /**
     * CollectionSearchResults
     *
     * Returns a new instance of CollectionSearchResults
     *
     */
	public CollectionSearchResults(Collection results) 
	{
		this.results = results;
	}

    /**
     * Clear the currently cached results
     */
	public void clear()
	{
		results.clear();
	}

    /**
     * Close the current search results
     */
	public void close()
	{
        // With clearOnClose false the collection survives close(), so isClosed() keeps returning
        // false while it still holds items.
        if (clearOnClose)
    		results.clear();
	}
	
    /**
     * Checks if the search results is empty. No iteration is done for this
     * check. This check is meant to be done just after the search phase.
     * @return boolean true if the search result is empty.
     * @throws PartialResultsException This exception thrown if the results
     * is partially returned.
     */
    public boolean isEmpty() throws PartialResultsException
	{
		return results.isEmpty();
    }
	
    /**
     * Checks if the search result is sorted. If the search result is sorted
     * the PartialResultsException can be thrown if results is partially
     * returned after the search phase.
     * @return boolean true if the search result is sorted, otherwise false.
     * @throws PartialResultsException thrown if the results is
     * partially returned.
     */
    public boolean isSorted() throws PartialResultsException
	{
		return sorted;
    }
	
    /**
     * If results are empty or following close() the result collection 
     * will be closed.
     * 
     * @return boolean true if the results are closed.
     */
    public boolean isClosed() throws PartialResultsException
	{
		// Closed means empty here: a fresh empty collection reports closed, and so does one that
		// is merely cleared.
		return (results.size() == 0);
    }
	
    public SearchResultsIterator iterator()
	{
		// Each call returns a new iterator over the same collection, and remove() on it removes
		// from that shared collection.
		return new CollectionSearchResultsIterator(results.iterator());
	}

    /**
     * Class CollectionSearchResultsIterator implements a SearchResultsIterator
     */
    private class CollectionSearchResultsIterator 
                                            implements SearchResultsIterator
    {
        private Iterator iterator;
    
        /**
         * CollectionSearchResultsIterator
         *
         * Returns a new instance of CollectionSearchResultsIterator
         *
         */
        public CollectionSearchResultsIterator(Iterator iterator)
        {
            this.iterator = iterator;
            log.logDebug(this, "Creating a CollectionSearchResultsIterator, "
                                                    + "hasNext = " + iterator.hasNext());
        }
    
        /* (non-Javadoc)
         * @see com.ibm.itim.dataservices.model.SearchResultsIterator#hasNext()
         */
        public boolean hasNext() throws PartialResultsException
        {   
            return iterator.hasNext();
        }

        /* (non-Javadoc)
         * @see com.ibm.itim.dataservices.model.SearchResultsIterator#next()
         */
        public Object next() throws PartialResultsException
        {
            return iterator.next();
        }

        /* (non-Javadoc)
         * @see com.ibm.itim.dataservices.model.SearchResultsIterator#remove()
         */
        public void remove()
        {
            iterator.remove();
        }    
    }

    /**
     * Returns the results count.
     *
     * @return int The search count.
     */
    public int size() throws PartialResultsException
    {
        // Always an exact count, never -1, since the whole collection is in memory.
        return results.size();
    }

    /**
     * Returns the results count returned regardless of a PartialResultException.
     * This result is the total of what was previously returned.
     *
     * @param SearchResultsStatus status The status that is to hold any
     * exception that might occur during the count.
     *
     * @return int The total results returned. 
     */
    public int size(SearchResultsStatus status)
    {
        // The status argument is never written; a collection cannot yield a partial result.
        return results.size();
    }

    /**
     * Return the results as a Collection.
     */
    public Collection toCollection() throws PartialResultsException
    {
        // Returns the held collection itself, not a copy, so changes to it show up in this object.
        return results;
    }

    /**
     * Return all the results that are available as a Collection.
     *
     * This result is the total of what was previously returned as a Collection.
     */
    public Collection toCollection(SearchResultsStatus status)
    {
        return results;
    }

    /**
     * Return the status of the search result.
     */
    public SearchResultsStatus getStatus() 
    {
        return status;
    }    
}
