package com.ibm.itim.migration.enforcement;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.partition.IPartitionDataProvider;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.NoSuchElementException;

/**
 * An implementation of com.ibm.itim.partition.IPartitionDataProvider interface. Supports iterator for
 * the list of persons in the system.
 *
 */
public class AllPeopleIterator implements IPartitionDataProvider
{
    private PDLogger m_traceLogger;
    private SearchResults m_searchResults;
    private SearchResultsIterator m_searchResultsIterator;

    /**
     * AllPeopleIterator constructor
     * @param searchContextCDN : search context
     */
    public AllPeopleIterator(CompoundDN searchContextCDN) throws ImportException
    {
    	// Runs a subtree search under the given context with an empty filter. Both checked search
    	// failures are traced and rethrown as ImportException carrying the same message id and
    	// tokens.
    	String methodName = "AllPeopleIterator";
        PersonSearch search = new PersonSearch();
        SearchParameters params = new SearchParameters();
        params.setScope(SearchParameters.SUBTREE_SCOPE);
        try
        {
		  m_searchResults = search.searchByFilter(searchContextCDN, "", params);
          m_searchResultsIterator = m_searchResults.iterator();
        }
        catch (ModelCommunicationException e)
        {
            traceException(methodName, e, null);
            throw new ImportException(e.getMessageId(), e.getTokens(), e);
        }
        catch (ObjectNotFoundException e)
        {
            traceException(methodName, e, null);
            throw new ImportException(e.getMessageId(), e.getTokens(), e);
        }
    }


    /**
     * Returns <tt>true</tt> if the iteration has more elements. (In other words,
     * returns <tt>true</tt> if <tt>next</tt> would return an element
     * rather than throwing an exception.)
     *
     * @return <tt>true</tt> if the iterator has more elements.
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext()
    {
    	String methodName = "hasNext";
    	try
        {
			// A PartialResultsException is logged and ends the iteration as false, so callers
			// cannot tell a truncated search from a complete one.
			return m_searchResultsIterator.hasNext();
        }
        catch (PartialResultsException e)
        {
            traceException(methodName, e, "PartialResultsException while iterating through all people.");
            SystemLog.getInstance().logError(this, methodName, e.getMessageId(), e.getTokens());
        }
		return false;
    }


    /**
     * Returns the next element in the iteration.  Throws <tt>NoSuchElementException</tt>
     * if the search results cannot be read further.
     *
     * @return The next element in the iteration.
     * @exception NoSuchElementException iteration has no more elements.
     * @see java.util.Iterator#next()
     */
    public Object next()
    {
        String methodName = "next";
        try
        {
            // Returns the person's DN, not the entity. A read failure surfaces as
            // NoSuchElementException, which keeps the Iterator contract.
            PersonEntity entity = (PersonEntity)m_searchResultsIterator.next();
            return entity.getDistinguishedName();
        }
        catch (PartialResultsException e)
        {
            traceException(methodName, e, "PartialResultsException while iterating through people.");
            SystemLog.getInstance().logError(this, methodName, e.getMessageId(), e.getTokens());
            throw new NoSuchElementException(e.getMessage());
        }

    }


    /**
     * closes the session and releases all resources that might have been associated with it.
     *
     */
    public void close()
    {
        // Must be called to release the search. It is not idempotent-checked here.
        m_searchResults.close();
    }

    // -----------------
    // Log an exception
    // -----------------
    private void traceException(String methodName, Exception e, String additionalInfo)
    {
        // The logger is created lazily on the first exception, so a run with no errors never
        // creates it.
        if (m_traceLogger==null) m_traceLogger = JLogUtil.getTraceLogger(this);
        m_traceLogger.exception(Level.DEBUG_MIN, this, methodName, e, additionalInfo);
    }

} // End of AllPeopleIterator class
