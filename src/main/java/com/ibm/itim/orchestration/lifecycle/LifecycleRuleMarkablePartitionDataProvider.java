package com.ibm.itim.orchestration.lifecycle;

import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.partition.IMarkablePartitionDataProvider;
import com.ibm.itim.partition.PartitionException;
import com.ibm.itim.partition.PartitionFailureException;

import java.util.LinkedList;

/**
 * <p>
 * This class implements IMarkablePartitionDataProvider interface. It provides a
 * partitioned data set to the partitioner, buffering the entries fetched from
 * the search results iterator since the last mark.
 * <p>
 *
 */
public class LifecycleRuleMarkablePartitionDataProvider implements IMarkablePartitionDataProvider
{
	/**
	 * the search results
	 */
	private SearchResults results = null;

	/**
	 * search results iterator
	 */
	private SearchResultsIterator iterator = null;

	/**
	 * a buffer to remember objects already fetched from the iterator since the
	 * last mark.
	 */
	private LinkedList buffer = new LinkedList();

	/**
	 * whether to read from the buffer instead of the iterator.
	 */
	private boolean readFromBuffer = false;

	/**
	 * Private constructor
	 */
	private LifecycleRuleMarkablePartitionDataProvider()
	{

	}

	/**
	 * Creates a new instance of the LifecycleRuleMarkablePartitionDataProvider class with the specified
	 * SearchResults.
	 *
	 * @param searchResults
	 *            the SearchResults.
	 */
	public LifecycleRuleMarkablePartitionDataProvider(SearchResults searchResults)
	{
		results = searchResults;
		iterator = searchResults.iterator();
	}

	/**
	 * Starts a new buffer for the entries fetched from the iterator and switches
	 * reading back to the iterator.
	 *
	 * @exception PartitionFailureException
	 */
	public void mark() throws PartitionFailureException
	{
		// The old buffer is discarded, so a later reset can only replay entries fetched after this
		// mark.
		buffer = new LinkedList();
		readFromBuffer = false;
	}

	/**
	 * Switches reading to the buffered entries.
	 *
	 * @exception PartitionFailureException
	 */
	public void reset() throws PartitionFailureException
	{
		// Reading stays on the buffer until the next mark; nothing here switches back to the
		// iterator.
		readFromBuffer = true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.itim.partition.IPartitionDataProvider#hasNext()
	 */
	public boolean hasNext() throws PartitionException
	{
		boolean retValue = false;
		if (readFromBuffer)
		{
			// getFirst throws NoSuchElementException on an empty buffer rather than returning
			// false, so reset must only follow a mark with at least one fetched entry.
			retValue = (buffer.getFirst() != null);
		}
		else
		{
			try
			{
				// A PartialResultsException is treated as the end of the data, so a truncated
				// search ends the partition instead of failing it.
				retValue = iterator.hasNext();
			}
			catch (PartialResultsException pre)
			{
				retValue = false;
			}
		}

		return retValue;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.itim.partition.IPartitionDataProvider#next()
	 */
	public Object next() throws PartitionException
	{
		Object retValue = null;
		if (readFromBuffer)
		{
			// getFirst does not remove the entry, so repeated calls in buffer mode return the same
			// first entry.
			retValue = buffer.getFirst();
		}
		else
		{
			try
			{
				retValue = iterator.next();
				// Every entry read from the iterator is remembered so that reset can replay it.
				buffer.addLast(retValue);
			}
			catch (PartialResultsException pre)
			{
				retValue = null;
			}
		}

		return retValue;
	}

	/**
	 * Releases the resources held by the SearchResults object
	 *
	 * @throws PartitionFailureException
	 */
	public void close() throws PartitionFailureException
	{
		// After close, hasNext and next throw NullPointerException; the provider cannot be reused.
		buffer = null;
		iterator = null;

		if (results != null)
		{
			results.close();
		}

		results = null;
	}

}
