/*
 * Runs one subtree person search under a container when constructed, then hands out the
 * distinguished names of the found persons one at a time through the IPartitionDataProvider
 * methods. The constructor fills the two search fields, hasNext and next read the shared results
 * iterator, and close releases the results. Callers are expected to call hasNext before each next
 * and close when done. Failures go to a trace logger instead of being thrown.
 */
package com.ibm.itim.adhocreport.util.policysynchronization;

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
import com.ibm.itim.partition.IPartitionDataProvider;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * An Iterator over all persons.
 */
public class AllPeopleIterator implements IPartitionDataProvider {

	private SearchResults m_searchResults;
	private SearchResultsIterator m_searchResultsIterator;
	/**
	 * Created lazily by traceException on the first failure, so no logger is fetched when nothing
	 * goes wrong.
	 */
	private PDLogger m_traceLogger;

	/**
	 * Constructor.
	 * 
	 * @param searchContextCDN
	 *            - the search context.
	 */
	public AllPeopleIterator(final CompoundDN searchContextCDN) {
		final String methodName = "AllPeopleIterator";

		final PersonSearch personSearch = new PersonSearch();
		final SearchParameters searchParameters = new SearchParameters();
		// Subtree scope makes the search include persons in all nested containers below the search
		// context, not only direct children.
		searchParameters.setScope(SearchParameters.SUBTREE_SCOPE);

		try {

			m_searchResults = personSearch.searchByFilter(searchContextCDN, "",
					searchParameters);
			m_searchResultsIterator = m_searchResults.iterator();

		} catch (final ModelCommunicationException e) {
			// Search failures are traced at debug level and not rethrown, so construction
			// completes even when the search fails.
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
		try {
			// A PartialResultsException here is logged and turned into false, so the caller sees
			// the end of the iteration.
			return m_searchResultsIterator.hasNext();
		} catch (final PartialResultsException e) {
			traceException(methodName, e,
					"PartialResultsException while iterating through all people.");
		}
		return false;
	}

	/**
	 * Returns the next element in the iteration.
	 */
	public Object next() {

		final String methodName = "next";

		try {
			final PersonEntity pe = (PersonEntity) m_searchResultsIterator
					.next();
			return pe.getDistinguishedName();

		} catch (final PartialResultsException e) {
			traceException(methodName, e,
					"PartialResultsException while iterating through people.");

		}

		// Reached only after a PartialResultsException, so callers must be ready for a null
		// element.
		return null;
	}

	/**
	 * Closes the iterator.
	 */
	public void close() {
		m_searchResults.close();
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
