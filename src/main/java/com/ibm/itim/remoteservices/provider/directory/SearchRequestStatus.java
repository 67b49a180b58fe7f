package com.ibm.itim.remoteservices.provider.directory;

import com.ibm.itim.remoteservices.provider.RequestStatus;

import javax.naming.NamingEnumeration;

/**
 * Provides the naming enumeration returned by a ldap search request.
 * Provided as a convenience for the handler of the request.
 */
class SearchRequestStatus extends RequestStatus {
	/**
	 * This is null unless it is set through the enumeration constructor or setSearchResults.
	 */
	private NamingEnumeration searchResults = null; // the enumeration of search results

	/**
	 * Constructs a new RequestStatus object with the supplied status and
	 * reason message.
	 *
	 * @param status
	 * @param reasonMessage
	 */
	SearchRequestStatus(int status, String reasonMessage) {
		super(status, reasonMessage);
	}

	/**
	 * Constructs a new RequestStatus object with the supplied status.
	 *
	 * @param status
	 */
	SearchRequestStatus(int status) {
		super(status);
	}

	/**
	 * Constructs a new RequestStatus object by copying the values from the
	 * request status object.
	 *
	 * @param requestStatus the request status to copy
	 */
	SearchRequestStatus(final RequestStatus requestStatus) {
		super(requestStatus);
	}

	/**
	 * Constructs a new RequestStatus object with supplied search results
	 * 
	 * @param searchResults the naming enumeration returned from search
	 */
	SearchRequestStatus(NamingEnumeration searchResults) {
		// Status 1 is the same value RequestHandler uses as its default status. The enumeration
		// stays open until the consumer closes it.
		super(1);
		this.searchResults = searchResults;
	}

	/**
	 * Set the naming enumeration returned from a search
	 *
	 * @param searchResults the naming enumeration returned from search
	 */
	void setSearchResults(NamingEnumeration searchResults) {
		this.searchResults = searchResults;
	}

	/**
	 * Get the naming enumeration returned from a search
	 *
	 * @return the enumeration returned from search
	 */
	NamingEnumeration getSearchResults(){
		return searchResults;
	}
}
