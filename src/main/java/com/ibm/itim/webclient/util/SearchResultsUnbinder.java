/*
 * Holds a search result object in the session and closes it when the holder leaves the session,
 * whether by removal, replacement or invalidation, which the servlet container reports through
 * valueUnbound.
 */
package com.ibm.itim.webclient.util;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.logging.SystemLog;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Closes the SearchResultsMO stored in session scope when it is unbound
 * from the session.
 * 
 */
public class SearchResultsUnbinder implements HttpSessionBindingListener, Serializable {
    Object results;  // closed when this binder is unbound
    public SearchResultsUnbinder(Object results) {
        this.results = results;
    }

    public void valueBound(HttpSessionBindingEvent event) {
        SystemLog.getInstance().logDebug(this, "SearchResultsUnbinder.valueBound().");
    }

    public void valueUnbound(HttpSessionBindingEvent event) {
        SystemLog.getInstance().logDebug(this, "SearchResultsUnbinder.valueUnbound().");
        // Only SearchResultsMO values are closed; other objects are held but left alone, and close
        // failures are swallowed so unbinding still completes.
        if ((results != null) && (results instanceof SearchResultsMO)) {
            SearchResultsMO srmo = (SearchResultsMO) results;
            try {
                srmo.close();
            } 
            catch (ApplicationException ignore) {
            } 
            catch (RemoteException ignore) {
            }
        }
    }
}
