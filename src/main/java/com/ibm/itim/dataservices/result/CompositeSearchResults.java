/*
 * CompositeSearchResults presents several SearchResults, added through append, as one result set.
 * Each query walks the members in append order. isEmpty, isSorted and isClosed stop at the first
 * member that breaks the condition. size adds member counts but gives -1 once a member reports -1.
 * toCollection joins the members' collections, and getStatus reports the first member status that
 * is not SUCCESS. The inner iterator drains one member after another, skipping members that are
 * closed or have nothing left.
 */
package com.ibm.itim.dataservices.result;

import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.logging.SystemLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A composite of SearchResults objects in the event that a collection of 
 * results need to be combined.
 * 
 */
public class CompositeSearchResults implements SearchResults 
{
	
    private SystemLog log = SystemLog.getInstance();
	/**
	 * Every method casts these elements to SearchResults, so only SearchResults objects may be
	 * appended.
	 */
	private List results = new ArrayList();

    /**
     * Append a SearchResults object onto the growing list of SearchResults.
     * 
     * @param result the results to append to the current list.
     * 
     * @return the number of objects in the list
     */
    public int append(SearchResults result)
	{
		results.add(result);
		// The count includes the member just added; a third append returns 3.
		return results.size();
	}
    
    /* (non-Javadoc)
     * @see com.ibm.itim.dataservices.model.SearchResults#clear()
     */
    public void clear()
	{
		// Only drops the references; the members are not closed, so call close first if they hold
		// open enumerations.
		results.clear();
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.dataservices.model.SearchResults#close()
	 */
	public void close()
	{
		log.logDebug(this, "Closing...");
		Iterator it = results.iterator();
		while(it.hasNext())
		{
			SearchResults results = (SearchResults)it.next();
			results.close();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.itim.dataservices.model.SearchResults#isEmpty()
	 */
	public boolean isEmpty() throws PartialResultsException
	{
		// A composite with no members counts as empty.
		if (results.size() == 0)
		{
			return true;
		}
		boolean empty = true;
		Iterator it = results.iterator();
		// Stops at the first non-empty member, so members after it are never asked; with members
		// [empty, non-empty, X] the result is false and X is not queried.
		while(it.hasNext() && empty)
		{
			SearchResults results = (SearchResults)it.next();
			empty = results.isEmpty();
		}
		return empty;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.itim.dataservices.model.SearchResults#isSorted()
	 */
	public boolean isSorted() throws PartialResultsException
	{
		// With no members the composite is unsorted; otherwise it is sorted only if every member
		// reports sorted.
		if (results.size() == 0)
		{
			return false;
		}
		boolean sorted = true;
		Iterator it = results.iterator();
		while(it.hasNext() && sorted)
		{
			SearchResults results = (SearchResults)it.next();
			sorted = results.isSorted();
		}
		return sorted;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.itim.dataservices.model.SearchResults#isClosed()
	 */
	public boolean isClosed() throws PartialResultsException
	{
		// A composite with no members counts as closed, like an empty one.
		if (results.size() == 0)
		{
			return true;
		}
		boolean closed = true;
		Iterator it = results.iterator();
		while(it.hasNext() && closed)
		{
			SearchResults results = (SearchResults)it.next();
			closed = results.isClosed();
		}
		return closed;
	}
	
	/**
	 * Class CompositeResultsIterator implements an iterator for this class based
	 * on the iterators of the contained objects.
	 */
	private class CompositeResultsIterator implements SearchResultsIterator 
	{
		/**
		 * Created on the first getIterator call and walks the member list; resultsIterator is the
		 * member iterator currently being drained.
		 */
		private Iterator collectionIterator;
		private SearchResultsIterator resultsIterator;
		private Object next;

		/*
         * @see com.ibm.itim.dataservices.model.SearchResults#iterator()
		 */
		public CompositeResultsIterator()
		{
		}
		
		/**
		 * Both hasNext and next call this, so either call may move on to a later member. It
		 * returns null once no open member has items left.
		 */
		private SearchResultsIterator getIterator() throws PartialResultsException
		{
			SearchResultsIterator result = null;

			//
			// On the first pass, get the collection iterator
			//
			if (collectionIterator == null)
			{
				// With no members, collectionIterator stays null, so this method returns null and
				// hasNext returns false.
				if (results != null && results.size() > 0)
				{
					collectionIterator = results.iterator();
				}
			}
			
			//
			// After that, get the current iterator if there are results
			//
			if (resultsIterator != null && resultsIterator.hasNext())
			{
				result = resultsIterator;
			}
			//
			// final state is when the current has no more, and there are 
			// more on the todo list
			//
			else if (collectionIterator != null && collectionIterator.hasNext())
			{
				SearchResults nextResults = (SearchResults)collectionIterator.next();
				// This local hides the field; the field changes only once a usable member is
				// found.
				SearchResultsIterator resultsIterator = nextResults.iterator();
				
				// Skips members that are closed or have no items; with members [A empty, B closed,
				// C holding 2 items] the loop ends on C.
				while ((!resultsIterator.hasNext() || nextResults.isClosed())
						&& collectionIterator.hasNext())
				{
					nextResults = (SearchResults)collectionIterator.next();
					resultsIterator = nextResults.iterator();
				}
				// The loop can also stop on the last member when it is empty or closed, so that
				// member is checked again before it is adopted.
				if (!nextResults.isClosed())
				{
					if (resultsIterator.hasNext())
					{
						this.resultsIterator = resultsIterator;
						result = resultsIterator;
					}
				}
				return result;
			}
			return result;
		}
		
	   /* (non-Javadoc)
		* @see com.ibm.itim.dataservices.model.SearchResultsIterator#hasNext()
		*/
		public boolean hasNext() throws PartialResultsException
		{

			SearchResultsIterator iterator = getIterator();
			if (iterator != null)
			{
				return iterator.hasNext();
			}
			return false;
		}

	   /* (non-Javadoc)
		* @see com.ibm.itim.dataservices.model.SearchResultsIterator#next()
		*/
		public Object next() throws PartialResultsException
		{
			SearchResultsIterator iterator = getIterator();
			if (iterator != null)
			{
				return iterator.next();
			}
			// When every member is exhausted, next returns null rather than throwing.
			return null;
		}

	   /* (non-Javadoc)
		* @see com.ibm.itim.dataservices.model.SearchResultsIterator#remove()
		*/
		public void remove()
		{
			try
			{
				SearchResultsIterator iterator = getIterator();
				if (iterator != null)
				{
					iterator.remove();
				}
			}
			catch (PartialResultsException e)
			{
				// remove cannot declare PartialResultsException, so the failure is logged instead.
				log.logError(this, "Could not remove()", e);
			}
		}
	}
	
   /* (non-Javadoc)
	* @see com.ibm.itim.dataservices.model.SearchResults#iterator()
	*/
	public SearchResultsIterator iterator()
	{
		return new CompositeResultsIterator();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.itim.dataservices.model.SearchResults#size()
	 */
	public int size() throws PartialResultsException
	{
		int result = 0;
		SearchResults nextResults;
		Iterator it = results.iterator();
		// Once a member reports -1 the total stays -1; sizes 3, -1, 5 give -1, while sizes 3 and 4
		// give 7.
		while(it.hasNext() && result != -1)
		{
			nextResults = (SearchResults)it.next();
			if (nextResults.size() == -1)
			{
				result = -1;
			}
			else
			{
				result += nextResults.size();
			}
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.itim.dataservices.model.SearchResults#size(com.ibm.itim.dataservices.model.SearchResultsStatus)
	 */
	public int size(SearchResultsStatus status)
	{
		int result = 0;
		try
		{
			result = size();
			status.setStatusCode(SearchResultsStatus.SUCCESS);
		}
		catch (PartialResultsException e)
		{
			status.setException(e);
			// On failure the exception and status code 2 are stored, and the returned size stays
			// 0.
			status.setStatusCode(2);
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.itim.dataservices.model.SearchResults#toCollection()
	 */
	public Collection toCollection() throws PartialResultsException
	{
		Collection result = new ArrayList();
		Iterator it = results.iterator();
		while(it.hasNext())
		{
			SearchResults nextResults = (SearchResults)it.next();
			Collection coll = nextResults.toCollection();
			if (coll != null)
			{
				result.addAll(coll );
			}
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.itim.dataservices.model.SearchResults#toCollection(com.ibm.itim.dataservices.model.SearchResultsStatus)
	 */
	public Collection toCollection(SearchResultsStatus status)
	{
		// On PartialResultsException the returned list keeps the items from members read before
		// the failing one, and status holds the exception.
		Collection result = null;
		try
		{
			result = new ArrayList();
			Iterator it = results.iterator();
			while(it.hasNext())
			{
				SearchResults nextResults = (SearchResults)it.next();
				Collection coll = nextResults.toCollection();
				if (coll != null)
				{
					result.addAll(coll );
				}
			}
			status.setStatusCode(SearchResultsStatus.SUCCESS);
		}
		catch (PartialResultsException e)
		{
			status.setException(e);
			status.setStatusCode(2);
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.itim.dataservices.model.SearchResults#getStatus()
	 */
	public SearchResultsStatus getStatus()
	{
		// A new status object is built on each call, starting at SUCCESS. It copies the code and
		// exception of the first member whose status is not SUCCESS, and skips members whose
		// status is null.
		SearchResultsStatus status = new SearchResultsStatus(SearchResultsStatus.SUCCESS, null);
		Iterator it = results.iterator();
		while(it.hasNext() && status.getStatusCode() == SearchResultsStatus.SUCCESS)
		{
			SearchResults nextResults = (SearchResults)it.next();
			SearchResultsStatus nextStatus = nextResults.getStatus();
			if (nextStatus != null && nextStatus.getStatusCode() != SearchResultsStatus.SUCCESS)
			{
				status.setStatusCode(nextStatus.getStatusCode());
				status.setException(nextStatus.getException());
			}
		}
		return status;
	}
}
