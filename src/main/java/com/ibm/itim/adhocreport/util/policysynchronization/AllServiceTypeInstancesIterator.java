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
 * An iterator over all service instances of a given service profile and a given
 * management scope in a given container.
 */
public class AllServiceTypeInstancesIterator implements IPartitionDataProvider {
	private SearchResults m_searchResults;
	private SearchResultsIterator m_searchResultsIterator;

	private PDLogger m_traceLogger;

	/**
	 * Constructor.
	 * 
	 * @param searchContextCDN
	 *            - the search context.
	 * @param serviceProfileName
	 *            - the name of the service profile to search services
	 *            instances of.
	 * @param mgmtScope
	 *            - The scope configured in the synchronization policy.
	 */
	public AllServiceTypeInstancesIterator(final CompoundDN searchContextCDN,
			final String serviceProfileName, final int mgmtScope) {

		final String methodName = "AllServiceTypeInstancesIterator";

		final ServiceSearch serviceSearch = new ServiceSearch();

		final SearchParameters searchParameters = new SearchParameters();
		// Unlike the other iterators, scope comes from the policy's management scope rather than
		// being fixed to subtree.
		searchParameters.setScope(mgmtScope);

		try {

			// Restricts results to instances of serviceProfileName with an empty extra filter; the
			// boolean argument is passed through to ServiceSearch unchanged.
			m_searchResults = serviceSearch.searchByFilter(searchContextCDN,
					serviceProfileName, "", true, searchParameters);
			m_searchResultsIterator = m_searchResults.iterator();

		} catch (final ModelCommunicationException e) {
			// On failure the fields stay null, so hasNext reports no elements and close
			// does nothing.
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
			// A PartialResultsException is traced without extra text and ends the iteration by
			// returning false.
			return m_searchResultsIterator.hasNext();
		} catch (final PartialResultsException e) {
			traceException(methodName, e, null);
		}
		return false;
	}

	/**
	 * Returns the next element in the iteration.
	 */
	public Object next() {

		final String methodName = "next";

		try {
			final ServiceEntity se = (ServiceEntity) m_searchResultsIterator
					.next();
			return se.getDistinguishedName();

		} catch (final PartialResultsException e) {
			traceException(methodName, e, null);

		}

		// Reached only when next failed with a PartialResultsException.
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
			m_traceLogger = JLogUtil.getTraceLogger(this);
		}

		m_traceLogger.exception(Level.DEBUG_MIN, this, methodName, e,
				additionalInfo);
	}

}
