package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.dsml2.net.DSML2Connection;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.SearchResult;
import com.ibm.itim.remoteservices.provider.SearchResults;

import java.util.LinkedList;

/**
 * The entries of a DSML search. A SearchMessage fills them in on its own thread while it parses
 * the response (add, then setRequestStatus and setFinnished); the reader's hasNext waits until an
 * entry arrives or the search has finished with its status set (the unmarshal listener marks the
 * results finished before the status is set). close drops what is left and closes the connection.
 */
class DSML2SearchResults implements SearchResults {

	private final DSML2Connection connection;

	private final LinkedList entries = new LinkedList();

	/**
	 * Stays PENDING until the parsing thread sets the final status.
	 */
	private RequestStatus requestStatus = new RequestStatus(RequestStatus.PENDING);

	private boolean finished = false;

	private boolean closed = false;

	DSML2SearchResults(DSML2Connection connection) {
		this.connection = connection;
	}

	synchronized void add(SearchResult searchResult) {
		// After close, entries still coming from the parsing thread are dropped, so nothing builds
		// up.
		if (!closed) {
			entries.addLast(searchResult);
			notifyAll();
		}
	}

	synchronized void setRequestStatus(RequestStatus requestStatus) {
		this.requestStatus = requestStatus;
		notifyAll();
	}

	synchronized void setFinnished() {
		finished = true;
		notifyAll();
	}

	/**
	 * PENDING until the search has finished, then its result.
	 */
	public synchronized RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public synchronized boolean hasNext() throws RemoteServicesException {
		// Waits until an entry is queued, the search has finished with a non-pending status, or
		// the results are closed; finished alone is not enough because it is set before the
		// status.
		while (entries.isEmpty() && (!finished || requestStatus.pending()) && !closed) {
			try {
				wait();
			} catch (InterruptedException e) {
				throw new RemoteServicesException(e.getMessage(), e);
			}
		}
		return !entries.isEmpty();
	}

	public synchronized SearchResult next() throws RemoteServicesException {
		if (!hasNext()) {
			// Null rather than an exception once the search has ended with nothing left.
			return null;
		}
		return (SearchResult) entries.removeFirst();
	}

	public void close() throws RemoteServicesException {
		synchronized (this) {
			closed = true;
			entries.clear();
			notifyAll();
		}
		// The connection is closed outside the lock, so a slow close never holds up add or
		// hasNext; it is null for results made after a failed connect.
		if (connection != null) {
			connection.close();
		}
	}
}
