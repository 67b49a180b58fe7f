/*
 * Walks the entries of an ITDI assembly line search in batches. The constructor takes the first
 * batch from an AdapterSearchStatus, and next hands out one entry at a time, asking the dispatcher
 * for the next batch with the assembly line handle whenever the current one is used up. Each entry
 * becomes a SearchResult keyed by its $dn and objectclass attributes, with all other attributes
 * copied as string values. The status, its entry iterator and requestStatus are replaced on each
 * fetch, and close releases the search held by the dispatcher.
 */
package com.ibm.itim.remoteservices.provider.itdiprovider;

import com.ibm.di.dispatcher.remote.AdapterSearchStatus;
import com.ibm.di.dispatcher.remote.DispatcherInt;
import com.ibm.di.entry.Entry;
import com.ibm.di.exception.AdaptersException;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.SearchResult;
import com.ibm.itim.remoteservices.provider.SearchResults;
import com.ibm.itim.remoteservices.provider.itdiprovider.servicedef.ServiceXSD;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class provides the interface for iterating a set of search results returned from a service
 * provider.
 */
public class ItdiSearchResults
        implements SearchResults, ServiceXSD {
    /* work locations */
    private RequestStatus requestStatus = null;
    /**
     * Iterator over the current batch only; it is replaced by the iterator of each newly fetched
     * non-empty batch.
     */
    private Iterator ivectorResult = null;
    private DispatcherInt itimDispatcher = null;
    /**
     * Status of the latest batch; its isSearchFinished and didErrorOccur flags decide whether next
     * fetches again, stops or throws.
     */
    AdapterSearchStatus adapterSearchStatus = null;

    private static final PDLogger traceLogger
            = JLogUtil.getTraceLogger(ItdiSearchResults.class);
    /**
     * Fully qualified classname
     */
    private static final String CLASS_NAME = ItdiSearchResults.class.getName();

    private static final String S_SKIPENTRY = "Entry Object class or DN missing. Skip entry";
    private static final String S_ERRORDURINGSEARCH = "Error occured in dispatcher during search";
    private static final String S_ERRORDURINGNEXT = "Error during next: ";
    private static final String S_NULLRETURNED = "Dispatcher return NULL for adapterSearchStatus";
    private static final String S_FETCHMORE = "Fetch more entries from the dispatcher";
    private static final String S_ZEROENTRY = "The dispatcher returned zero entries, search finished";
    private static final String S_SEARCHFINISHED = "No more entries, recon fininshed";
    private static final String S_ERRORDURINGCLOSE = "Error during close: ";


    /**
     * Creates and returns a new instance of the ItdiSearchResults.
     */
    public ItdiSearchResults (AdapterSearchStatus adapterSearchStatus, RequestStatus requestStatus,
            DispatcherInt itimDispatcher) {
        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "ItdiSearchResults",
                adapterSearchStatus + " " + requestStatus + " " + itimDispatcher);

        this.requestStatus = requestStatus;

        // Dispatcher, status and iterator are kept only when both arguments are non-null;
        // otherwise only requestStatus is stored, and close returns without contacting the
        // dispatcher.
        if (!(itimDispatcher == null) && !(adapterSearchStatus == null)) {
            this.adapterSearchStatus = adapterSearchStatus;
            this.itimDispatcher = itimDispatcher;
            ivectorResult = adapterSearchStatus.getEntryList().iterator();
        }
    }

    /**
     * Returns the status of the ItdiSearchResults request.
     *
     * @return <code>RequestStatus</code> object representing the status of the
     *         <code>ItdiSearchResult</code>.
     */
    public RequestStatus getRequestStatus() {

        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "getRequestStatus", requestStatus.toString());

        return requestStatus;
    }

    /**
     * Returns true if there are more search results to retrieve.
     *
     * @return <code>boolean</code> true if more result remains, otherwise false.
     */
    public boolean hasNext()
            throws RemoteServicesException {
        // True while the current batch has entries or the dispatcher has not marked the search
        // finished, so it can be true even when next then returns null, for example when the next
        // fetched batch is empty or an entry lacks a DN.
        return ivectorResult.hasNext() || !adapterSearchStatus.isSearchFinished();
    }

    /**
     * Returns the next search result.
     *
     * @return <code>SearchResult</code> representing the next search result.
     */
    public SearchResult next()
            throws RemoteServicesException {
        final String METHOD_NAME
                = "next";
        AttributeValues av;
        Entry entry;
        AttributeValue atv;
        // Reaching this block means the batch is exhausted; the error flag is checked before the
        // finished flag, so a failed search throws instead of looking like a normal end.
        if (!ivectorResult.hasNext()) {
            if (adapterSearchStatus.didErrorOccur()) {
                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, S_ERRORDURINGSEARCH);
                // The exception carries the dispatcher's reason message and its arguments as an
                // array.
                throw new RemoteServicesException(
                        adapterSearchStatus.getReasonMessage().toString(),
                        adapterSearchStatus.getReasonMessageArgs().toArray());
            }
            else if (adapterSearchStatus.isSearchFinished()) {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_SEARCHFINISHED);
                return null;
            }
            else {
                try {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_FETCHMORE);
                    // Replaces the status with the next batch; remote and adapter failures are
                    // both logged and rethrown as RemoteServicesException with only the original
                    // message.
                    adapterSearchStatus = itimDispatcher.executeALSearchNext(
                            adapterSearchStatus.getAssemblyLineHandle());
                }
                catch (RemoteException e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e,
                            S_ERRORDURINGNEXT + e.getMessage());
                    throw new RemoteServicesException(e.getMessage());
                }
                catch (AdaptersException e) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e,
                            S_ERRORDURINGNEXT + e.getMessage());
                    throw new RemoteServicesException(e.getMessage());
                }

                if (adapterSearchStatus == null) {
                    traceLogger.text(Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, S_NULLRETURNED);
                    throw new RemoteServicesException("com.ibm.itim.itdiProvider.SEARCH_STATUS_IS_NULL");
                }

                // requestStatus tracks the latest batch; the status code text goes through
                // Integer.parseInt, which throws NumberFormatException if it is not a decimal
                // integer.
                requestStatus = new RequestStatus(
                        Integer.parseInt(adapterSearchStatus.getStatusCode().toString()),
                        adapterSearchStatus.getReasonMessage());
                // An empty batch ends this call with null without replacing the iterator, so the
                // following call finds the old, exhausted iterator and checks the new status flags
                // again.
                if (!adapterSearchStatus.getEntryList().iterator().hasNext()) {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_ZEROENTRY);
                    return null;
                }

                ivectorResult = adapterSearchStatus.getEntryList().iterator();

            } //else
        } //if
        av = new AttributeValues();

        entry = (Entry) ivectorResult.next();
        String newline = null;
        StringBuffer out = null;
        // The log text is built only when DEBUG_MAX is enabled; otherwise out and newline stay
        // null, and every append is guarded by bLogValues.
        boolean bLogValues = traceLogger.isLoggable(Level.DEBUG_MAX);
        if (bLogValues) {
            newline = System.getProperty("line.separator");
            out = new StringBuffer(1024);
            out.append(newline).append("*********** ENTRY **********").append(newline);
        }

        String dn = null;
        String objclass = null;

        String[] attNames = entry.getAttributeNames();
        // Loop through all the attributes
        for (int i = 0; i < attNames.length; i++) {
            if (bLogValues)
                out.append(attNames[i]).append(": ");
            // Names are matched case-insensitively but read back with the lowercase name; for
            // objectclass and $dn only the getValue result is kept, and neither attribute is added
            // to av.
            if (attNames[i].compareToIgnoreCase("objectclass") == 0) {

                // Get the object class object.
                objclass = entry.getAttribute("objectclass").getValue();
                if (bLogValues)
                    out.append("OBJ:").append(objclass);
            }
            else {
                if (attNames[i].compareToIgnoreCase("$dn") == 0) {

                    // Get the Distinguished name object.
                    dn = entry.getAttribute("$dn").getValue();
                    if (bLogValues)
                        out.append("DN:").append(dn);
                }
                else {

                    // Copy all values of any other attribute.
                    Vector va = entry.getAttribute(attNames[i]).getValuesVector();
                    // Every value of any other attribute is copied as its toString into one
                    // AttributeValue; for cn with values a and b, av gets cn with a and b and the
                    // log line reads "cn: a,b".
                    Iterator iva = va.iterator();
                    atv = new AttributeValue();
                    atv.setName(attNames[i]);
                    boolean bFirstAttr = true;
                    while (iva.hasNext()) {
                        String sa = iva.next().toString();
                        atv.addValue(sa);
                        if (bLogValues) {
                            if (bFirstAttr)
                                bFirstAttr = false;
                            else
                                out.append(",");
                            out.append(sa);
                        }
                    } // while
                    av.put(atv);
                } //else
            } //else
            if (bLogValues)
                out.append(newline);
        } // for
        if (bLogValues) {
            out.append("*********** ENTRY END ******").append(newline);
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, out.toString());
        }
        // An entry lacking objectclass or $dn yields null rather than an exception, so callers
        // must expect null from next even while hasNext is true.
        if (objclass != null && dn != null) {
            return new SearchResult(dn, objclass, av);
        }
        else {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, METHOD_NAME, S_SKIPENTRY);
            return null;
        }
            } // next

    /**
     * Closes this search results object, releasing the assembly line search held by the
     * dispatcher.
     */
    public void close()
            throws RemoteServicesException {
        final String METHOD_NAME
                = "close";
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "entry");
        if (itimDispatcher == null)
            return;
        try {
            // The assembly line search is closed only when a status object exists; a
            // RemoteException is rethrown, while an AdaptersException is only logged and close
            // completes normally.
            if (!(adapterSearchStatus == null))
                itimDispatcher.executeALSearchClose(adapterSearchStatus.getAssemblyLineHandle());
        }
        catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e,
                    S_ERRORDURINGCLOSE + e.getMessage());
            throw new RemoteServicesException(e.getMessage());
        }
        catch (AdaptersException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e,
                    S_ERRORDURINGCLOSE + e.getMessage());

        }
        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, "P1");
    } //close
}
