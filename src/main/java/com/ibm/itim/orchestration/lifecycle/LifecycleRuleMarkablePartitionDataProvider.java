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
	 * position of the next buffered entry to read.
	 */
	private int position = 0;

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
	 * Starts a new buffer for the entries fetched from the iterator, keeping any
	 * buffered entries not yet read.
	 *
	 * @exception PartitionFailureException
	 */
	public void mark() throws PartitionFailureException
	{
		// Entries already read are discarded, so a later reset can only replay entries read after
		// this mark.
		if (readFromBuffer)
			buffer = new LinkedList(buffer.subList(Math.min(position, buffer.size()), buffer.size()));
		else
			buffer = new LinkedList();
		position = 0;
	}

	/**
	 * Switches reading to the buffered entries.
	 *
	 * @exception PartitionFailureException
	 */
	public void reset() throws PartitionFailureException
	{
		// Reading stays on the buffer until its entries are used up, then returns to the
		// iterator.
		readFromBuffer = true;
		position = 0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.itim.partition.IPartitionDataProvider#hasNext()
	 */
	public boolean hasNext() throws PartitionException
	{
		boolean retValue = false;
		if (readFromBuffer && position < buffer.size())
		{
			// Once the buffered entries are used up, the iterator is asked instead.
			retValue = (buffer.get(position) != null);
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
		if (readFromBuffer && position < buffer.size())
		{
			// Buffered entries are returned in order, each once per reset.
			retValue = buffer.get(position++);
		}
		else
		{
			readFromBuffer = false;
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
