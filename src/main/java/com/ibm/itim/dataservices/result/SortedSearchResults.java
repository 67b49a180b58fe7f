/*
 * Wraps another SearchResults so callers always get sorted order. If the wrapped set already
 * reports itself sorted, every call is passed through; otherwise the constructor reads all
 * entries, sorts them and serves later calls from that in-memory list. A null collection is the
 * marker for passing calls through, so after clear or close, which null it, calls go to the
 * wrapped set. Read errors during the initial drain go into the request's status object rather
 * than being thrown.
 */
package com.ibm.itim.dataservices.result;

import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsException;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.Sorter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public class SortedSearchResults implements SearchResults {
	/**
	 * Adapts a plain Iterator over the sorted list; remove deletes from that list.
	 */
	private class SortedSearchResultsIterator implements SearchResultsIterator {
		private Iterator iterator;

		public SortedSearchResultsIterator(Iterator iterator) {
			this.iterator = iterator;
	        log.logDebug(this, "Creating a SortedSearchResultsIterator, hasNext = " +
					iterator.hasNext());
		}

		public boolean hasNext() throws PartialResultsException {
			return iterator.hasNext();
		}

		public Object next() throws PartialResultsException {
			return iterator.next();
		}

		public void remove() {
			iterator.remove();
		}
	}

	private SystemLog log = SystemLog.getInstance();

	private SearchRequest request;
	private Collection collection;
	private SearchResults results;

	public SortedSearchResults(SearchResults results, SearchRequest request)
	throws SearchResultsException {
		this.request = request;
		this.results = results;

		if (!results.isSorted()) {
			// Reading with the request's status object means partial results are still sorted and
			// kept, with the error left in that status.
			collection = sortCollection(results.toCollection(request.getSearchResultsStatus()));

			// sort order 1 means descending
			if (request.getSortOrder() == SearchParameters.DESCENDING) {
				// Reversing the ascending sort gives descending order.
				Sorter.reverse(collection);
			}
			log.logDebug(this, "Sorted collection has " + collection.size() + " items");
		}
	}

	private Collection sortCollection(Collection input) {
		// Sorts a copy, leaving the collection handed over by the wrapped set untouched; with no
		// sort attribute the copy keeps its original order.
		Collection result = new ArrayList(input);
		String sortAttribute = request.getSortAttribute();

		if ((sortAttribute == null) || (sortAttribute.length() == 0)) {
			return result;
		}

		Locale locale = request.getLocale();
		if (locale == null) {
			// Comparisons fall back to the JVM default locale.
			locale = Locale.getDefault();
		}

		Sorter.sort(result, sortAttribute, locale);

		return result;
	}

	public void clear() {
		collection = null;
		if (results != null) results.clear();
	}

	public void close() {
		log.logDebug(this, "Closing...");
		collection = null;
		if (results != null) results.close();

	}

	public boolean isEmpty() throws PartialResultsException {
		return (collection == null) ? results.isEmpty() : collection.isEmpty();
	}

	public boolean isSorted() throws PartialResultsException {
		return true;
	}

	public boolean isClosed() throws PartialResultsException {
		// The constructor dereferences results, so it is never null afterwards, and this answer
		// comes from the wrapped set.
		return ((collection == null) && (results == null)) ||
				((results != null) && results.isClosed());
	}

	public SearchResultsIterator iterator() {
		SearchResultsIterator result;
		if (collection == null) {
			result = results.iterator();
		} else {
			Iterator it = collection.iterator();
			log.logDebug(this, "Creating iterator, collection has " +
					collection.size() + " items and hasNext() = " + it.hasNext());
			result = new SortedSearchResultsIterator(it);
		}
		return result;
	}

	public int size() throws PartialResultsException {
		return (collection == null) ? results.size() : collection.size();
	}

	public int size(SearchResultsStatus status) {
		if (collection == null) {
			return results.size(status);
		}
		else {
			return collection.size();
		}
	}

	public Collection toCollection() throws PartialResultsException {
		// Returns the internal sorted list itself, not a copy, so changes made by the caller show
		// up in later iterators.
		return (collection == null) ? results.toCollection() : collection;
	}

	public Collection toCollection(SearchResultsStatus status) {
		if (collection == null) {
			return results.toCollection(status);
		}
		else {
			return collection;
		}
	}

	public SearchResultsStatus getStatus() {
		return results.getStatus();
	}
}
