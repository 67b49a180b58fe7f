package com.ibm.itim.remoteservices.provider;

import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;

/**
 * Access to one managed resource through a service layer (directory, DSML, integrator). Each
 * request takes the id of the request it serves and answers with a RequestStatus, which is
 * either the result or, for asynchronous processing, the pending status.
 */
public interface ServiceProvider {

	/**
	 * Creates an entity of the given class with the given attributes on the resource.
	 */
	public RequestStatus add(String entityClass, AttributeValues attributes, String requestID);

	/**
	 * Applies the attribute changes to the entity named by entityDN.
	 */
	public RequestStatus modify(String entityDN, AttributeChanges attributeChanges, String requestID);

	public RequestStatus delete(String entityDN, String requestID);

	public RequestStatus suspend(String entityDN, String requestID);

	/**
	 * The DSML provider sets the account active and replaces the password only when newPassword is
	 * not null.
	 */
	public RequestStatus restore(String entityDN, byte[] newPassword, String requestID);

	/**
	 * The DSML provider decodes the password bytes as UTF-8.
	 */
	public RequestStatus changePassword(String entityDN, byte[] newPassword, String requestID);

	/**
	 * Searches the resource; the results are read through the returned SearchResults.
	 */
	public SearchResults search(SearchCriteria searchCriteria, String requestID);

	/**
	 * Checks that the resource can be reached with the configured settings.
	 */
	public boolean test() throws RemoteServicesException;

	public ServiceProviderInformation getServiceProviderInfo();
}
