/*
 * Adapts a plain Vector of reports to the SearchResults interface. Counts, emptiness and iteration
 * read the Vector directly, every status reported is SUCCESS, and results are marked unsorted. The
 * Vector is the caller's own and is not copied, so removals through the iterator and clear change
 * it for the caller as well.
 */
package com.ibm.itim.webclient.adhocreport;

import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class ReportSearchResults implements SearchResults
{
    private Vector m_reports;
    private boolean m_isClosed;
    
    public ReportSearchResults(Vector reports)
    {
        m_reports = reports;
        m_isClosed = false;
    }
    
    /**
     * Empties the shared Vector and drops the reference, so this must be the last call, because
     * later reads of m_reports would hit null.
     */
    public void clear()
    {
        m_reports.clear();
        m_reports = null;
    }

    /**
     * Closing only sets the flag, and size, iteration and the collections keep working afterwards.
     */
    public void close()
    {
        m_isClosed = true;
    }

    public boolean isEmpty() throws PartialResultsException
    {
        return m_reports.isEmpty();
    }

    public boolean isSorted() throws PartialResultsException
    {
        //results not sorted
        return false;
    }

    public boolean isClosed() throws PartialResultsException
    {
        return m_isClosed;
    }

    public SearchResultsIterator iterator()
    {
        return new ReportSearchResultsIterator(m_reports.iterator());
    }

    public int size() throws PartialResultsException
    {
        return m_reports.size();
    }

    /**
     * A null status is allowed and simply skipped.
     */
    public int size(SearchResultsStatus status)
    {
        //set status code 0
        if(null != status)
            status.setStatusCode(SearchResultsStatus.SUCCESS);
        
        return m_reports.size();
    }

    public Collection toCollection() throws PartialResultsException
    {
        // Returns a shallow copy, so changes to the returned collection leave this result
        // untouched while the report objects themselves stay shared.
        return (Vector)m_reports.clone();
    }

    public Collection toCollection(SearchResultsStatus status)
    {
        //set status code 0
        if(null != status)
            status.setStatusCode(SearchResultsStatus.SUCCESS);
        
        return (Vector)m_reports.clone();
    }
    
    public SearchResultsStatus getStatus() 
    {
        SearchResultsStatus status = new SearchResultsStatus();
        status.setStatusCode(SearchResultsStatus.SUCCESS);
        return status;
    }
    
    private class ReportSearchResultsIterator implements SearchResultsIterator
    {
        Iterator iter = null;
        
        ReportSearchResultsIterator(Iterator iter)
        {
            this.iter = iter;
        }
        
        public boolean hasNext() throws PartialResultsException
        {
            return iter.hasNext();
        }

        public Object next() throws PartialResultsException
        {
            return iter.next();
        }

        public void remove()
        {
            iter.remove();
        }        
    }

}
