package com.ibm.itim.dataservices.model;

/**
 * The base class of all exceptions associated with accessing
 * the results of a search request.
 *
 * @see SearchResults
 * @see SearchResultsIterator
*/
public class SearchResultsException extends ModelException {

   /**
    * Creates a new <tt>SearchResultsException</tt> with the specified message.
    *
    * @param msg - the message associated with the exceptional condition
    *
    */
   public SearchResultsException(String msg) {
      // Adds no state of its own, so subclasses such as PartialResultsException differ only by
      // type.
      super(msg);
   }

   /**
    * Creates a new <tt>SearchResultsException</tt> initialized with the
    * specified message and the initializing throwable that caused this
    * chained exception condition.
    *
    * @param msg - the message associated with the exceptional condition
    *
    * @param t - the initializing throwable that caused this
    * this chained exception condition.
    *
    */
   public SearchResultsException(String msg, Throwable t) {
      // Passes the underlying throwable to ModelException so callers can reach the original
      // failure.
      super(msg, t);
   }

}
