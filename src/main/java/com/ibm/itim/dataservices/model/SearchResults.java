package com.ibm.itim.dataservices.model;

import java.util.Collection;

/**
 * <p>
 * The results of a search operation expressed in the a <tt>SearchResults</tt> 
 * object.
 * </p>
 */
public interface SearchResults {

   /**
    * Removes all of the elements from this set.
    */
   public void clear();

   /**
    * Closes the search result. Once a search result is closed, it no longer maintains any
    * references to the backend resources.
    */
   public void close();

   /**
    * Compares the specified object with this set for equality.
    */
   public boolean equals(Object o);

   /**
    * Query to indicate whether this set contains no results.
    * @return <code>true</code> if this set is empty, <code>false</code> otherwise.
    * @throws PartialResultsException 
    */
   public boolean isEmpty() throws PartialResultsException;

   /**
    * Gets the status of these search results.
    * @return {@link SearchResultsStatus} key value   
    */
   public SearchResultsStatus getStatus();

   /**
    * Gets an iterator over the results in this set.
    * @return an iterator over the results in this set.
    */
   public SearchResultsIterator iterator();

   /**
    * Gets the total number of results in this set.
    *
    * @return the number of results in this set
    * @throws PartialResultsException -  if the total number of
    * results is unknown
    */
   public int size() throws PartialResultsException;

   /**
    * Gets the total number of results in this set.
    *
    * @param status - the status of the search results
    *
    * @return the number of results in this set
    */
   public int size(SearchResultsStatus status);

   /**
    * Gets a <tt>Collection</tt> view of this collection.
    *
    * @return a <tt>Collection</tt> view of the results
    * @throws PartialResultsException -  if the total number of results
    * is unknown.
    */
   public Collection toCollection() throws PartialResultsException;

   /**
    * Gets a <tt>Collection</tt> view of this collection.
    *
    * @return a <tt>Collection</tt> view of the results
    */
   public Collection toCollection(SearchResultsStatus status);

   /**
    * Sevice provider's hint to indicate whether the search results is sorted.
    * @return <code>true</code> if search results is sorted, <code>false</code> otherwise.  
    * @throws PartialResultsException 
    */
   public boolean isSorted() throws PartialResultsException;

   /**
    * Query to indicate whether the search result is already closed.
    * @return <code>true</code> if search result is closed, <code>false</code> otherwise.
    * @throws PartialResultsException 
    */
   public boolean isClosed() throws PartialResultsException;
}
