package com.ibm.itim.remoteservices.provider;

import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.remoteservices.exception.MultipleEntriesFoundException;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;

import java.util.Collection;

/**
 *
 * Handling of unsolicited events from the service instance.
 *
 * An unsolicited event occurs when there is a change on the service instance
 * that did not originate from a request to the unsolicited event processor.  The
 * intent is that the unsolicited event processor relay this information to the
 * IBM Tivoli Identity Manager server.
 *
 */
public interface UnsolicitedEventProcessor extends SchemaLookup {

	/**
	 * Notifies the IBM Tivoli Identity Manager server that an account
	 * has been added by an external administrator.
	 *
	 * @param service
	 * The Service instance.  This qualifies which service instance the account was
	 * added to.
	 *
	 * @param userid
	 * The user id (as specified on an IBM Tivoli Identity Manager account) of the account
	 * that was added.
	 *
	 * @param schemaExclusionList
	 * The names of attributes associated with the service instance that are not
	 * to be retrieved.
	 *
	 * @param allowedValues
	 * Values for the attributes of the account.
	 *
	 * @return
	 * The result of the operation.
	 */
	public RequestStatus processAddRequest(Service service, String userid, Collection schemaExclusionList, AttributeValues allowedValues);

	/**
	 * Notifies the IBM Tivoli Identity Manager server that an account
	 * has been deleted by an external administrator.
	 *
	 * @param service
	 * The Service instance.  This qualifies which service instance the account was
	 * deleted from.
	 *
	 * @param userid
	 * The user id (as specified on an IBM Tivoli Identity Manager account) of the account
	 * that was deleted.
	 *
	 * @return
	 * A <tt>RequestStatus</tt> object.
	 */
	public RequestStatus processDeleteRequest(Service service, String userid);

	/**
	 * Notifies the IBM Tivoli Identity Manager server that an account has
	 * been modified  by an external administrator.
	 *
	 * @param service
	 * The Service instance.  This qualifies which service instance
	 * was modified.
	 *
	 * @param userid
	 * The user id (as specified on an IBM Tivoli Identity Manager account) of the account
	 * that was modified.
	 *
	 * @param accountData
	 * The <tt>AttributeChanges</tt> to be made to the account.
	 *
	 * @return
	 * The <tt>RequestStatus</tt>.
	 */
	public RequestStatus processModifyRequest(Service service, String userid, AttributeChanges accountData);

	/**
	 * Notifies the IBM Tivoli Identity Manager server that an account
	 * has been restored by an external administrator.  This is only
	 * applicable for service instances that support suspension.
	 *
	 * @param service
	 * The Service instance.  This qualifies which service instance the account was
	 * restored against.
	 *
	 * @param userid
	 * The user id (as specified on an IBM Tivoli Identity Manager account) of the account
	 * that was restored.
	 *
	 * @return
	 * The <tt>RequestStatus</tt>.
	 */
	public RequestStatus processRestoreRequest(Service service, String userid);

	/**
	 * Notifies the IBM Tivoli Identity Manager server that an account has
	 * been suspended by an external administrator.  This is only
	 * applicable for service instances that support suspension.
	 *
	 * @param service
	 * The Service instance.  This qualifies which service instance the account was
	 * suspended against.
	 *
	 * @param userid
	 * The user id (as specified on an IBM Tivoli Identity Manager account) of the account
	 * that was suspended.
	 *
	 * @return
	 * The <tt>RequestStatus</tt>.
	 */
	public RequestStatus processSuspendRequest(Service service, String userid);

	/**
	 * Find a service object.
	 *
	 * @param serviceName
	 * The name of the service to find.
	 *
	 * @return
	 * The Service object.
	 */
	public Service findService(String serviceName) throws MultipleEntriesFoundException, RemoteServicesException;

	/**
	 * Lookup an entry using a directory object.
	 * <p>
	 * This is a convenience method for look up requests.
	 *
	 * @param service
	 * The Service instance on which the account is looked up.
	 *
	 * @param userid
	 * User id to be retrieved.
	 *
	 * @return
	 * If found, a directory object with attribute values set for the
	 * userid entry.
	 */
	public DirectoryObject lookup(Service service, String userid) throws MultipleEntriesFoundException, RemoteServicesException, ObjectNotFoundException;
}
