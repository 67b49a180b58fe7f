package com.ibm.itim.dataservices.result;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsException;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;

import javax.naming.LimitExceededException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

/**
 * This utility implementation of SearchResults is used for simple 
 * pass-throughs to the NamingEnumeration returned by an internal search.
 */
public class EnumeratedSearchResults implements SearchResults 
{
	private static PDLogger logger = 
							JLogUtil.getTraceLogger(EnumeratedSearchResults.class);
	private final static SystemLog log = SystemLog.getInstance();
	private final static char QUOTE = '\"';
	private final static char BACKSLASH = '\\';

	private boolean sorted = false;
	private NamingEnumeration enumeration;
	private SearchResultsStatus status = new SearchResultsStatus();
    

    /**
     * EnumeratedSearchResults
     *
     * Returns a new instance of EnumeratedSearchResults
     *
     */
	public EnumeratedSearchResults(DistinguishedName parent, 
								   SearchParameters params, 
								   NamingEnumeration results) 
	{
		// The parent and params are accepted but not kept.
		this.enumeration = results;
	}

    /**
     * EnumeratedSearchResults
     *
     * Returns a new instance of EnumeratedSearchResults
     *
     */
	public EnumeratedSearchResults(NamingEnumeration results) 
	{
		this.enumeration = results;
	}
	
	/**
	 * Given the current search result, fix the DN, so that if it starts and ends
	 * with a quote, the quotes are removed, and escaped quotes and backslashes
	 * inside are unescaped.
	 * @param result
	 */
    private SearchResult fixResultDn(SearchResult result)
    {
        String rdn = result.getName();
        if (rdn != null && rdn.length() > 1)
        {
            // Only a name with at least two characters can be both opened and closed by quotes,
            // e.g. "\"a\"" becomes "a".
            if (rdn.charAt(0) == QUOTE && rdn.charAt(rdn.length()-1) == QUOTE)
            {
                rdn = rdn.substring(1,rdn.length()-1);
                result.setName(rdn);
            }
        }
        // This needs rdn to be non-null; a null name from the result would fail here.
        if (rdn.indexOf(QUOTE) >= 0 || rdn.indexOf(BACKSLASH) >= 0)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < rdn.length(); ++i)
            {
                char c = rdn.charAt(i);
                if (c == BACKSLASH)
                {
                    // A backslash escapes only a following quote or backslash, e.g. a\"b becomes
                    // a"b and a\\b becomes a\b; any other backslash, or one at the end, is kept.
                    if (   (i < rdn.length() - 1)
                        && (   (rdn.charAt(i+1) == QUOTE)
                            || (rdn.charAt(i+1) == BACKSLASH)))
                    {
                        c = rdn.charAt(++i);
                    }
                }
                sb.append(c);
            }
            rdn = sb.toString();
            result.setName(rdn);
        }
        return result;
    }

    /**
     * Clear the currently cached results
     */
	public void clear()
	{
        // The results are streamed from the enumeration, so clearing them is the same as closing
        // it.
        close();
	}

    /**
     * Close the current search results
     */
	public void close()
    {
        final String METHODNAME = "close";

        logger.text(Level.DEBUG_MAX, this, METHODNAME, "Closing...");
        if (enumeration != null)
        {
            try {
                enumeration.close();
            } catch (NamingException e) {
                logger.exception(Level.DEBUG_MIN, this, METHODNAME, e);
            } finally {
                // Set to null even when close fails, so isClosed() and later calls see this as
                // closed.
                enumeration = null;
            }
        }
	}
	
    /**
     * Checks if the search results is empty. This check should be done just 
     * after the search phase and no iteration should be done through the search
     * result before that.
     * @return boolean true if the search result is empty 
     * @throws PartialResultsException This exception will be thrown if the result
     * is partially returned. The client should check if the result is empty before
     * doing any iteration through the result set.
     */
    public boolean isEmpty() throws PartialResultsException
	{
		// hasMoreElements() cannot throw NamingException, so a partial error is not raised here.
		return ((enumeration == null) || (!enumeration.hasMoreElements()));
    }
	
    /**
     * Checks if the search result is sorted. If the search result is sorted
     * then isSorted should be called right after the search phase and before
     * any iteration of the search result. This is to make sure that the client 
     * will not have a PartialResultException as a result of checking if the 
     * result is sorted. 
     * @return boolean true if the search result is sorted, otherwise false.
     * @throws PartialResultsException thrown if the result is partially returned
     * and the result is sorted. In that scenario the client should have this 
     * check before doing any iteration.
     */
    public boolean isSorted() throws PartialResultsException
	{
		return sorted;
    }
	
    /**
     * The enumeration is closed if the enumerator is set to null. 
     * This is done for convenience.
     * 
     * @return boolean true if the result is closed, otherwise false.
     */
    public boolean isClosed() throws PartialResultsException
	{
        // Becomes true after close(), and also after iteration runs out, since hasNext() and
        // next() close on exhaustion.
        return (enumeration == null);
    }
	
    /**
     * Marks whether the search result is sorted.
     *
     * @param sorted true if the search result is sorted.
     */
    public void setSorted(boolean sorted) throws SearchResultsException
    {
        this.sorted  = sorted;
    }

    public SearchResultsIterator iterator()
	{
		return new EnumeratedResultsIterator();
	}

    /**
     * Class EnumeratedResultsIterator implements a SearchResultsIterator
     */
    private class EnumeratedResultsIterator 
                                    implements SearchResultsIterator
    {
        /**
         * EnumeratedResultsIterator
         *
         * Returns a new instance of EnumeratedResultsIterator
         *
         */
        public EnumeratedResultsIterator()
        {
        }
    
        /* (non-Javadoc)
         * @see com.ibm.itim.dataservices.model.SearchResultsIterator#hasNext()
         */
        public boolean hasNext() throws PartialResultsException
        {   
            boolean result = false;
            
            try 
            {
                // Once a status code is set, hasNext() returns false and closes, so no reads
                // follow an error.
                result = status.getStatusCode() == SearchResultsStatus.SUCCESS &&
                           enumeration != null && enumeration.hasMore();
            } 
            catch (LimitExceededException e) 
            {
                logger.text(Level.DEBUG_MAX, this, "hasNext",
                            "Search Result Limit Exceeded, \nPlease check "
                          + "enrole.ui.maxSearchResults property in ui.properties.");
                          
                // Code 2 marks a size limit; both the stored status and the thrown exception use
                // the same key.
                status.setStatusCode(SearchResultsStatus.SIZE_LIMIT_EXCEEDED);
                status.setException(new PartialResultsException("com.ibm.itim.dataservices.model.SIZE_LIMIT_EXCEEDED", e));               
                throw new PartialResultsException("com.ibm.itim.dataservices.model.SIZE_LIMIT_EXCEEDED", e);
            } 
            catch (NamingException e) 
            {
                logger.exception(Level.DEBUG_MIN, this, "hasNext", e);
                // Code 1 marks any other naming failure during enumeration.
                status.setStatusCode(SearchResultsStatus.OTHER);
                status.setException(new PartialResultsException("com.ibm.itim.dataservices.model.UNSPECIFIED_PARTIAL_ERROR", e));
                throw new PartialResultsException("com.ibm.itim.dataservices.model.UNSPECIFIED_PARTIAL_ERROR", e);
            } 
            finally 
            {
                // Runs on exhaustion and on errors alike, so the enumeration is released in both
                // cases.
                if (!result)
                    close();
            }
            return result;
        }

        /* (non-Javadoc)
         * @see com.ibm.itim.dataservices.model.SearchResultsIterator#next()
         */
        public Object next() throws PartialResultsException
        {
            Object result = null;
            try 
            {
                if (enumeration != null) 
                {
                    // Each entry is cast to SearchResult, and its name has its quotes stripped
                    // before it is returned.
                    result = fixResultDn((SearchResult)enumeration.next());
                }
            } 
            catch (LimitExceededException e) 
            {
                logger.text(Level.DEBUG_MAX, this, "next",
                            "Search Result Limit Exceeded");
                status.setStatusCode(SearchResultsStatus.SIZE_LIMIT_EXCEEDED);
                status.setException(new PartialResultsException("com.ibm.itim.dataservices.model.SIZE_LIMIT_EXCEEDED", e));               
                throw new PartialResultsException("com.ibm.itim.dataservices.model.SIZE_LIMIT_EXCEEDED", e);
            } 
            catch (NamingException e) 
            {
                logger.exception(Level.DEBUG_MIN, this, "next", e);
                status.setStatusCode(SearchResultsStatus.OTHER);
                status.setException(new PartialResultsException("com.ibm.itim.dataservices.model.UNSPECIFIED_PARTIAL_ERROR", e));
                throw new PartialResultsException("com.ibm.itim.dataservices.model.UNSPECIFIED_PARTIAL_ERROR", e);
            } 
            finally 
            {
                if (null == result)
                {
                    // A null result, from a closed enumeration or an error, closes the results.
                    close();
                }
            }
            return result;
        }

        /* (non-Javadoc)
         * @see com.ibm.itim.dataservices.model.SearchResultsIterator#remove()
         */
        public void remove()
        {
        }    
    }

    /**
     * Returns the results count. If the count is not known, -1
     * is returned.
     *
     * @return int The search count.
     */
    public int size() throws PartialResultsException
    {
        // The count is never known ahead of time: 0 when empty, otherwise -1.
        return  isEmpty() ? 0 : -1;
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
        // A partial error is logged only; the status argument is never written and -1 is returned.
        int result = -1;
        
        try 
        {
            if (isEmpty())
                result = 0;
        } 
        catch (PartialResultsException e) 
        {
            logger.exception(Level.DEBUG_MIN, this, "size", e);
        }
        
        return result;
    }

    /**
     * Return the results as a Collection.
     */
    public Collection toCollection() throws PartialResultsException
    {
        // The status is reset first so that only an error from this pass is raised.
        status.setStatusCode(SearchResultsStatus.SUCCESS);
        // Passing null keeps the catch block away from a caller status; the iterator itself
        // records any error in this object's status.
        Collection result = toCollection(null);
        if(status.getStatusCode() != SearchResultsStatus.SUCCESS)
            throw (PartialResultsException)status.getException();
        return result;
    }

    /**
     * Return all the results that are available as a Collection.
     *
     * This result is the total of what was previously returned as a Collection.
     */
    public Collection toCollection(SearchResultsStatus status)
    {
        Collection result = new ArrayList();
        
        try 
        {
            SearchResultsIterator it = iterator();
            // Reading drains the enumeration, so a second call returns an empty collection.
            while(it.hasNext()) {
                result.add(it.next());
            }
        } 
        catch (PartialResultsException e) 
        {
            // The status may be null, as toCollection() passes; then the error is swallowed here
            // and only the internal status records it.
            if(status != null) {
                status.setException(e);
                status.setStatusCode(2);
            }
        }
        
        return result;
    }

    /**
     * Return the status of the search result.
     */
    public SearchResultsStatus getStatus() 
    {
        return status;
    }    
}
