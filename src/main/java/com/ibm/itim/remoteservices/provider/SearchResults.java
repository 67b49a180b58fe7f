package com.ibm.itim.remoteservices.provider;

import com.ibm.itim.remoteservices.exception.RemoteServicesException;

/**
 * The entries a ServiceProvider search returns, read one at a time, and the status of the
 * search.
 */
public interface SearchResults {

	public RequestStatus getRequestStatus();

	public boolean hasNext() throws RemoteServicesException;

	/**
	 * The DSML results return null instead of throwing when no entry is left.
	 */
	public SearchResult next() throws RemoteServicesException;

	/**
	 * Ends the search and frees what it holds; entries not read yet are dropped.
	 */
	public void close() throws RemoteServicesException;
}
