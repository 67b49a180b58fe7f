/*
 * Searches for service entries in a container and its subtree when constructed, then yields each
 * found service's distinguished name through the IPartitionDataProvider methods.
 * CombinedServiceTargetIterator wraps one instance when a target covers all services, pulling
 * names with hasNext and next and finally calling close. Both iteration methods share the results
 * iterator set up by the constructor. Search and partial-result failures are logged to a lazily
 * created trace logger instead of being thrown.
 */
package com.ibm.itim.adhocreport.util.policysynchronization;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.partition.IPartitionDataProvider;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * This class is an iterator over all the services in the container.
 */
public class AllServicesIterator implements IPartitionDataProvider {

	private SearchResults m_searchResults;
	private SearchResultsIterator m_searchResultsIterator;
	private PDLogger m_traceLogger;

	/**
	 * Constructor.
	 * 
	 * @param searchContextCDN
	 *            - search the services in the search context.
	 */
	public AllServicesIterator(final CompoundDN searchContextCDN) {
		final String methodName = "AllServicesIterator";

		final ServiceSearch serviceSearch = new ServiceSearch();

		final SearchParameters searchParameters = new SearchParameters();
		searchParameters.setScope(SearchParameters.SUBTREE_SCOPE);

		try {

			// The LDAP presence filter matches any entry that has an erservicename value, at any
			// depth below the context given the subtree scope set above.
			m_searchResults = serviceSearch.searchByFilter(searchContextCDN,
					"(erservicename=*)", searchParameters);
			m_searchResultsIterator = m_searchResults.iterator();

		} catch (final ModelCommunicationException e) {
			// If the search fails the fields remain null, so hasNext reports no
			// elements and close does nothing.
			traceException(methodName, e, null);

		} catch (final ObjectNotFoundException e) {
			traceException(methodName, e, null);
		}

	}

	/**
	 * Returns true if the iteration has more elements.
	 */
	public boolean hasNext() {

		final String methodName = "hasNext";

		if (m_searchResultsIterator == null) {
			return false;
		}

		try {
			// A PartialResultsException is traced with a message and reported as false, ending the
			// iteration for the caller.
			return m_searchResultsIterator.hasNext();
		} catch (final PartialResultsException e) {
			traceException(methodName, e,
					"PartialResultsException occurred while iterating through all services.");

		}

		return false;
	}

	/**
	 * Returns the next element in the iteration.
	 */
	public Object next() {

		final String methodName = "next";

		try {
			// Meant to follow a hasNext call that returned true, which guarantees the iterator
			// exists and holds another entry.
			final ServiceEntity se = (ServiceEntity) m_searchResultsIterator
					.next();
			return se.getDistinguishedName();

		} catch (final PartialResultsException e) {
			traceException(methodName, e,
					"PartialResultsException occurred while iterating through services.");

		}

		// Returned only when a PartialResultsException was caught, so a caller may receive null
		// even after hasNext returned true.
		return null;

	}

	/**
	 * Closes the iterator.
	 */
	public void close() {
		if (m_searchResults != null) {
			m_searchResults.close();
		}
	}

	private void traceException(final String methodName, final Exception e,
			final String additionalInfo) {

		if (m_traceLogger == null) {
			// The logger is fetched on first use and then reused by later failures in any method
			// of this instance.
			m_traceLogger = JLogUtil.getTraceLogger(this);
		}

		m_traceLogger.exception(Level.DEBUG_MIN, this, methodName, e,
				additionalInfo);
	}

}
