package com.ibm.itim.dataservices.partition;

import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.partition.IMarkablePartitionDataProvider;
import com.ibm.itim.partition.PartitionException;
import com.ibm.itim.partition.PartitionFailureException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.LinkedList;

/**
 * Wraps SearchResults as a markable stream: values read after mark are kept so reset can replay
 * them before reading on from the iterator.
 */
public class SearchResultsMarkableDataProvider implements IMarkablePartitionDataProvider {

    /**
     * classRef is filled on first use so the Class lookup happens only once.
     */
    private static final com.ibm.log.PDLogger trace =  JLogUtil.getTraceLogger( ( SearchResultsMarkableDataProvider.classRef==null ? ( classRef = classForName("com.ibm.itim.dataservices.partition.SearchResultsMarkableDataProvider")):SearchResultsMarkableDataProvider.classRef) ); // Trace


   /*
    * The results with which this data provider will work
    */
    private SearchResults results = null;

   /*
    * The actual data provider will have a standard data access iterator
    * to work out of.
    */
    private SearchResultsIterator iterator = null;

   /*
    * The buffer needed to be able to reproduce the data if the reset method is invoked.
    * New markers will reset the buffer.
    */
    private LinkedList buffer = new LinkedList();

   /*
    * Position of the next buffered value to play back after a reset.
    */
    private int bufferIndex = 0;

   /*
    * true if we are playing values out of the buffer, but will return
    * to the iterator once we hit the end of the buffer.
    */
    private boolean readFromBuffer = false;

    /**
     * Kept private so every instance has results and an iterator.
     */
    private SearchResultsMarkableDataProvider() {}

    public SearchResultsMarkableDataProvider(SearchResults sr) {

      if(trace.isLoggable(Level.DEBUG_MAX))
         trace.entry(Level.DEBUG_MAX,this,"SearchResultsMarkableDataProvider", sr);

        results = sr;
        // sr must not be null; the iterator is taken at once.
        iterator = sr.iterator();

      if(trace.isLoggable(Level.DEBUG_MAX))
         trace.exit(Level.DEBUG_MAX,this,"SearchResultsMarkableDataProvider");

    }

   /*
    * Drops the old buffer and starts saving input data since the last data exchanged.
    */
    public void mark() throws PartitionFailureException {

      if(trace.isLoggable(Level.DEBUG_MAX))
         trace.entry(Level.DEBUG_MAX,this,"mark");


      // A new list drops everything read before this mark, so reset can only go back to here.
      buffer = readFromBuffer ? new LinkedList(buffer.subList(bufferIndex, buffer.size())) : new LinkedList();
      bufferIndex = 0;
      readFromBuffer = readFromBuffer && !buffer.isEmpty();

      if(trace.isLoggable(Level.DEBUG_MAX))
         trace.exit(Level.DEBUG_MAX,this,"mark");
    }

   /*
    * Allows next and hasNext to access the data that has become stale
    * since the Last mark.
    */
    public void reset() throws PartitionFailureException {

      if(trace.isLoggable(Level.DEBUG_MAX))
         trace.entry(Level.DEBUG_MAX,this,"reset");

      // Rewinds to the start of the buffer only; the iterator keeps its place, so playback picks
      // up at the mark.
      bufferIndex = 0;
      readFromBuffer = true;

      if(trace.isLoggable(Level.DEBUG_MAX))
         trace.exit(Level.DEBUG_MAX,this,"reset");
    }

    public boolean hasNext() throws PartitionException {

        if(trace.isLoggable(Level.DEBUG_MAX))
         trace.entry(Level.DEBUG_MAX,this,"hasNext");

        //Assume failure
        boolean retValue = false;

        //Check for value in buffer
        if(readFromBuffer) {
         // When playback runs past the buffer, the flag is cleared here so the check below falls
         // through to the iterator.
         retValue = bufferIndex < buffer.size();
         readFromBuffer=retValue;
        }

        //No value in buffer, so exhaust iterator
        //Note that readFromBuffer could have been set to
        //false in the block above
        if(!readFromBuffer) {
         try {
            retValue = iterator.hasNext();
            if(!retValue)
             if(trace.isLoggable(Level.DEBUG_MAX))
                trace.text(Level.DEBUG_MAX,this,"hasNext","Got a return value of "  + retValue + " from the iterator.");
         } catch (PartialResultsException pre) {
            if(trace.isLoggable(Level.DEBUG_MIN))
               trace.exception(Level.DEBUG_MIN,this,"hasNext",pre);

            // Partial results are turned into a PartitionFailureException, keeping the message id,
            // tokens and cause.
            throw new PartitionFailureException(pre.getMessageId(),pre.getTokens(),pre);
         }

        }

        if(trace.isLoggable(Level.DEBUG_MAX))
         trace.exit(Level.DEBUG_MAX,this,"hasNext",retValue);

          return retValue;
    }

    public Object next() throws PartitionException {


        if(trace.isLoggable(Level.DEBUG_MAX))
         trace.entry(Level.DEBUG_MAX,this,"next");

         Object retValue = null;

        //Got a value in buffer, so use that
        if(readFromBuffer) {

         // Once the buffer is used up, the flag drops and this same call reads from the iterator
         // instead of returning null.
         readFromBuffer = bufferIndex < buffer.size();
         if(readFromBuffer)
            retValue = buffer.get(bufferIndex++);

        }

        if(! readFromBuffer) {
         try {

            retValue = iterator.next();
            // Every value read from the iterator is kept, so after a mark the buffer grows by one
            // per call until the next mark or close.
            buffer.addLast(retValue); //Don't HAVE to store this, but won't know when last value is returned.
         } catch (PartialResultsException pre) {
            if(trace.isLoggable(Level.DEBUG_MIN))
               trace.exception(Level.DEBUG_MIN,this,"next",pre);

            throw new PartitionFailureException(pre.getMessageId(),pre.getTokens(),pre);
         }
        }

        if(trace.isLoggable(Level.DEBUG_MAX))
         trace.exit(Level.DEBUG_MAX,this,"next",retValue);

          return retValue;

    }

   /* It's recommended you call this once you are done with this iterator!
    * calling close multiple times should not result in errors!
    */
    public void close() throws PartitionFailureException {

      if(trace.isLoggable(Level.DEBUG_MAX))
         trace.entry(Level.DEBUG_MAX,this, "close");

      // After close, buffer and iterator are null, so any later next or hasNext throws
      // NullPointerException. A second close does not fail, because results is then null.
      buffer = null;
      iterator=null;
      if(results!=null)
        results.close();

      results=null;
      if(trace.isLoggable(Level.DEBUG_MAX))
         trace.exit(Level.DEBUG_MAX,this,"close");


    }

    static Class classRef;

    /**
      * Returns a <code>Class</code> object for the specified name.
      * <p>
      * @param fullyQualifiedClassName The desired class' fully qualified name.
      */
    static Class classForName(String fullyQualifiedClassName) {
        try {
            return Class.forName(fullyQualifiedClassName);
        } catch(ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());  // this is a fatal error
        }
    }

}
