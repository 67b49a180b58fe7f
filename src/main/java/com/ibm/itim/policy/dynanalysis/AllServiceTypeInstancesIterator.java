package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.partition.IPartitionDataProvider;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The AllServiceTypeInstancesIterator class provides an iterator over all
 * services of a specific service type within a search context.
 * This class is an implementation of the IPartitionDataProvider interface.
 */
class AllServiceTypeInstancesIterator implements IPartitionDataProvider, Iterator {
    /** Trace logger used by AllServiceTypeInstancesIteratorEntryExit. */
    public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_AllServiceTypeInstancesIteratorEntryExit$__TRC = JLogUtil.getTraceLogger(AllServiceTypeInstancesIterator.class);


    /**
     * Logger to be used for trace
     */
    private PDLogger m_traceLogger = null;

    /**
     * References to the search results & iterator
     */
    private SearchResults m_searchResults;
    /**
     * This iterator is valid only until close() releases m_searchResults.
     */
    private SearchResultsIterator m_searchResultsIterator;


    /**
     * Constructor. Retrieves the SearchResultsIterator for the specified parameters
     *
     * @param searchContextCDN The search context (container)
     *
     * @param searchServiceProfile The service profile to search
     *
     * @param searchScope The scope of the search.
     */
    public AllServiceTypeInstancesIterator(CompoundDN searchContextCDN,
                                    String searchServiceProfile,
                                    int searchScope)
            throws PolicyAnalysisException {

        // A failure here is traced and rethrown as PolicyAnalysisException with the original
        // message id and tokens, so no half-built iterator is returned.
        final String METHOD_NAME = "AllServiceTypeInstancesIterator";

        // create a service search
        ServiceSearch serviceSearch = new ServiceSearch();

        // Only the scope is set; the remaining search parameters keep their defaults.
        SearchParameters params = new SearchParameters();
        params.setScope(searchScope);

        try {
            // run the search
            m_searchResults =
                    serviceSearch.searchByFilter(searchContextCDN, searchServiceProfile,
                                                 "", true, params);

            // get an iterator over the results
            m_searchResultsIterator = m_searchResults.iterator();

        } catch (ModelCommunicationException e) {
            // log the error
            traceException(METHOD_NAME, e, null);

            throw new PolicyAnalysisException(e.getMessageId(),
                                              e.getTokens(),
                                              e);
        } catch (ObjectNotFoundException e) {
            // log the error
            traceException(METHOD_NAME, e, null);

            throw new PolicyAnalysisException(e.getMessageId(),
                                              e.getTokens(),
                                              e);
        }

    }


    /**
     * Do we have more elements?
     * @return true if iterator has more elements, false otherwise
     */
    public boolean hasNext() {

        final String METHOD_NAME = "hasNext";
        boolean hasNext = false;

        // A partial-results failure is logged and hasNext then reports false. A failed page
        // therefore ends iteration quietly instead of throwing.
        try {
            hasNext = m_searchResultsIterator.hasNext();
        } catch (PartialResultsException e) {
            // log the error
            traceException(METHOD_NAME, e, null);
            SystemLog.getInstance().logError(this, METHOD_NAME, e.getMessageId(), e.getTokens());
        }

        return hasNext;
    }


    /**
     * Return the next element
     * @return The next single element from the collection, as a DistinguishedName object
     * @throws NoSuchElementException
     */
    public Object next() {

        final String METHOD_NAME = "next";
        DistinguishedName serviceDN = null;

        // The cast assumes the service search yields only ServiceEntity objects. The caller
        // receives the entity's DistinguishedName, not the entity itself.
        try {
            ServiceEntity service = (ServiceEntity) m_searchResultsIterator.next();
            serviceDN = service.getDistinguishedName();

        } catch (PartialResultsException e) {
            // log the error
            traceException(METHOD_NAME, e, null);
            SystemLog.getInstance().logError(this, METHOD_NAME, e.getMessageId(), e.getTokens());
            // throw NoSuchElementException as the API wants
            throw new NoSuchElementException(e.getMessage());
        }

        // return a DistinguishedName object
        return serviceDN;
    }


    /**
     * Closes search result (and this iterator)
     */
    public void close() {
        // just close the search results
        m_searchResults.close();
    }


    /**
     * Trace all exception
     *
     * @param methodName         The method from which this method was called
     * @param e                  The exception
     * @param additionalInfo     Additional information for trace purposes
     */
    private void traceException(String methodName, Exception e, String additionalInfo) {
        // The trace logger is created lazily and only on the error path, so normal iteration never
        // builds it.
        if (null == m_traceLogger) {
            m_traceLogger = JLogUtil.getTraceLogger(this);
        }
        m_traceLogger.exception(Level.DEBUG_MIN, this, methodName, e, additionalInfo);
    }


    /**
     * Removing an element is not supported, and calling this always throws.
     */
    public void remove() {
        // not supported by this implementation
        throw new UnsupportedOperationException();
    }
}
