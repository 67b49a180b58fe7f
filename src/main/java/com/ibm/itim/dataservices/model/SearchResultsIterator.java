package com.ibm.itim.dataservices.model;

/**
 * <p>
 * An <tt>Iterator</tt> used for processing the objects
 * found in a <tt>SearchResults</tt> collection.
 * </p>
 */
public interface SearchResultsIterator {

   /**
    * Returns <tt>true</tt> if the iteration has more elements.
    *
    * @return <tt>true</tt> if the iterator has more elements.
    *
    * @throws PartialResultsException -  if the 
    * next result cannot be retrieved at this time.
    */
   public boolean hasNext() throws PartialResultsException;

   /**
    * Returns the next element in the sequence of <tt>SearchResults</tt>
    * elements over which this <tt>SearchResultsIterator</tt> iterates.
    *
    * @return the next <tt>Object</tt> of the search results.
    *
    * @throws PartialResultsException -  if the 
    * next result cannot be retrieved at this time.
    */
   public Object next() throws PartialResultsException;

   /**
    * Removes from the underlying <tt>SearchResults</tt> the last element
    * returned by this <tt>SearchResultsIterator</tt> (optional operation).
    */
   public void remove();

}
