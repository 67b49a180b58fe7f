package com.ibm.itim.dataservices.model;

/**
 * Thrown when a result count or next result cannot be determined yet, as declared by SearchResults
 * and SearchResultsIterator.
 */
public class PartialResultsException extends SearchResultsException {

   /**
    * @param message -
    * the message associated with the exception.
    */
   public PartialResultsException(String message) {
      super(message);
   }

   /**
    * @param msg -
    * the message associated with the exception.
    * @param t -
    * the initializing throwable causing this exceptional event.
    */
   public PartialResultsException(String msg, Throwable t) {
      super(msg, t);
   }

}
