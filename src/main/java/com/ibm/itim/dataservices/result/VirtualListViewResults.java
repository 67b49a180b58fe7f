package com.ibm.itim.dataservices.result;

import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.SystemLog;
import com.sun.jndi.ldap.ctl.SortControl;
import com.sun.jndi.ldap.ctl.SortKey;
import com.sun.jndi.ldap.ctl.VirtualListViewControl;
import com.sun.jndi.ldap.ctl.VirtualListViewResponseControl;

import java.io.IOException;
import java.util.Collection;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

/**
 * This class implements a search results using
 * an LDAP Virtual List View control (VLV).
 */
public class VirtualListViewResults implements SearchResults {

    private static SystemLog log = SystemLog.getInstance();
    public static final int DEFAULT_PAGE_SIZE = 100;
    private NamingEnumeration enum_;
    private LdapContext context;
    private String name;
    private String filter;
    private SearchParameters params;
    private String sortBy;
    private boolean closed;
    private int vlvListSize = 0;
    private int vlvOffset = 1;

    /**
     * Iterator for the VirtualListViewResults class
     */
    private class VLVResultsIterator implements SearchResultsIterator {

        public VLVResultsIterator() {
        }

        /**
         * @return true if there are more entries.
         */
        public boolean hasNext() throws PartialResultsException {
            boolean result = false;
            try {
                // When the current page is drained, another page is fetched from the current
                // offset; a fetch that fails with an I/O error is logged and reported as no more
                // entries.
                if ((enum_ != null) && enum_.hasMore())
                    result = true;
                else {
                    try {
                        result = fetchPage() && enum_.hasMore();
                    } catch (IOException e) {
                        SystemLog.getInstance().logError(this, "Error in hasMore", e);
                    }
                }
            } catch (NamingException e) {
                throw new PartialResultsException("Error in hasNext()", e);
            }
            return result;
        }

        /**
         * @return the next object on the result 
         * enumeration.
         */
        public Object next() throws PartialResultsException {
            Object result = null;
            try {
                // After a refetch the new enumeration is read straight away, so the first entry of
                // each new page is returned without another hasNext call.
                if ((enum_ != null) && enum_.hasMore())
                    result = enum_.next();
                else {
                    try {
                        if (fetchPage() && enum_.hasMore())
                            result = enum_.next();
                    } catch (IOException e) {
                        SystemLog.getInstance().logError(this, "Error in next", e);
                    }
                }
                // Only entries actually returned move the offset, so the next page starts just
                // after the last entry handed out; the offset is 1-based.
                if (result != null)
                    vlvOffset++;
            } catch (NamingException e) {
                throw new PartialResultsException("Error in next()", e);
            }
            return result;
        }

        public void remove() {
        }
    }

    public VirtualListViewResults(String name, SearchParameters params, String filter, LdapContext context) {
        log.logDebug(this, "Creating VLV enumeration (" + name + ")");
        closed = false;
        this.name = name;
        this.filter = filter;
        this.params = params;
        this.sortBy = params.getSortAttribute();
        this.context = context;
    }

    /**
     * Release the memory by closing the enumeration.
     * This method is idempotent.
     */
    public void close() {
        // The context is closed here along with the enumeration, so this object owns it; later
        // fetches see null and stop.
        if (!closed) {
            try {
                if (enum_ != null)
                    enum_.close();
                if (context != null) {
                    context.close();
                    context = null;
                }
            } catch (NamingException e) {
                log.logError(this, "Cannot close", e);
            }
        }
        closed = true;
    }

    /**
     * Find the Virtual List View response control
     * on the context, and return the cookie from it
     * when found.
     * 
     * @return the cookie, null if not found.
     * 
     * @throws NamingException
     */
    private byte[] getVLVCookie() throws NamingException {
        byte[] cookie = null;
        Control[] controls = context.getResponseControls();
        if (controls != null) {
            for (int i = 0; i < controls.length; i++) {
                if (controls[i] instanceof VirtualListViewResponseControl) {
                    VirtualListViewResponseControl vlvResponse = (VirtualListViewResponseControl) controls[i];
                    // A non-zero result code in the response control aborts the page, raising the
                    // control's own exception when it carries one.
                    if (vlvResponse.getResultCode() != 0) {
                        if (vlvResponse.getException() != null)
                            throw vlvResponse.getException();
                        else {
                            throw new NamingException("Virtual List View error" + vlvResponse.getResultCode());
                        }
                    }
                    // This check has no effect; the list size from the latest response always
                    // replaces the stored one below.
                    if (vlvListSize > 0 && vlvListSize != vlvResponse.getListSize()) {
                        // the server reported a changed list size; the new size is taken below
                    }
                    vlvListSize = vlvResponse.getListSize();
                    // The last VLV response control in the array wins if the server sends more
                    // than one.
                    cookie = vlvResponse.getContextID();
                }
            }
        }
        return cookie;
    }

    /**
     * Fetch a new page.
     * <P>
     * @return true if the search was OK, false if the context was null.
     */
    private boolean fetchPage() throws NamingException, IOException {
        // After close() the context is null, so iterating a closed result ends quietly instead of
        // failing.
        if (context == null) {
            log.logWarning(this, "fetchPage() called with null context");
            return false;
            // get out here in odd states where we might
            // have closed the enum.
        }
        // ordering rule used for the sort key
        String defaultRule = "2.16.840.1.113730.3.3.2.11.1";
        // Sorting is required by the server for a VLV search; the key is the sort attribute of
        // the search parameters.
        SortKey key = new SortKey(sortBy, true, defaultRule);
        SortControl sort = new SortControl(new SortKey[] { key }, Control.CRITICAL);
        long pageSize = this.params.getPageSize();
        // A page size of 0 means unset and falls back to DEFAULT_PAGE_SIZE, for example 100
        // entries per fetch.
        if (pageSize == 0)
            pageSize = DEFAULT_PAGE_SIZE;
        // no entries are requested before the target offset
        VirtualListViewControl vlv = new VirtualListViewControl(vlvOffset, vlvListSize, 0/*beforeCount*/, (int) pageSize, Control.CRITICAL);
        // Only a follow-up fetch has a previous response to take the context ID from; the first
        // fetch sends none, and an empty ID is not sent either.
        if (enum_ != null) {
            byte[] cookie = getVLVCookie();
            if (cookie != null && cookie.length > 0)
                vlv.setContextID(cookie);
        }
        log.logDebug(this, "Issuing VLV search(" + name + ", " + filter + ")");
        log.logDebug(this, "VLV listSize:" + vlvListSize + ", offset:" + vlvOffset);
        try {
            SearchControls controls = SearchControlFactory.create(params, params.getScope());
            // always set controls *after* they have been created
            context.setRequestControls(new Control[] { sort, vlv });
            enum_ = context.search(name, filter, controls);
        } finally {
            try {
                // Request controls stay on the shared context until cleared, so the finally block
                // removes them even when the search throws, keeping later operations on this
                // context free of them.
                if (context != null)
                    context.setRequestControls(new Control[] {});
            } catch (NamingException e) {
                log.logError("Error clearing context controls", e);
            }
        }
        return true;
    }

    /**
     * We are not caching anything anyway
     */
    public void clear() {
    }

    /**
     * Returns whether the enumeration is
     * empty is or not.
     */
    public boolean isEmpty() throws PartialResultsException {
        boolean result = false;
        try {
            // This reads the current enumeration only and fetches nothing, so it throws a
            // NullPointerException before the first page has been fetched.
            result = !enum_.hasMore();
        } catch (NamingException e) {
            throw new PartialResultsException("Error in isEmpty()", e);
        }
        return result;
    }

    /**
     * @return true since we request it explicitely.
     */
    public boolean isSorted() {
        return true;
    }

    public boolean isClosed() throws PartialResultsException {
        return this.closed;
    }

    public Collection getPage(int page) {
        return null;
    }

    /**
     * @return a SearchResultsIterator for over
     * the VLV returned record collection.
     */
    public SearchResultsIterator iterator() {
        return new VLVResultsIterator();
    }

    /**
     * The size is not tracked; always returns 0.
     */
    public int size() throws PartialResultsException {
        return 0;
    }

    public int size(SearchResultsStatus status) {
        return 0;
    }

    public Collection toCollection() throws PartialResultsException {
        return null;
    }

    public Collection toCollection(SearchResultsStatus status) {
        return null;
    }

    /** 
     * Return a reference to the SearchResultsStatus object
     */
    public SearchResultsStatus getStatus() {
        // not yet implemented.
        return null;
    }
}
