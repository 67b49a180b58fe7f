package com.ibm.itim.apps.ejb.migration;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * This is the remote interface for the BulkDataManager application. The application is similar to
 * the File in a file system, with the appropriate creation and retrieval methods to manage the data. 
 * Use the {@link BulkDataManagerHome} to create an object which implements this interface.
 * 
 * @see BulkDataManagerHome
 *
 */
public interface BulkDataManager extends EJBObject
{
	/**
	 * Creates the data in the database and returns the newly created BulkDataDescriptor, which is the VO
	 * used in subsequent queries for the data.
	 * @param signedObject a simple token that identifies the caller
	 * @param descriptor a VO that describes the bulk data entity and supplies information such as 
	 * name, size, etc.
	 * @return a VO, the BulkDataDescriptor instance, for the new entry in the database  which may
	 * contain a new id 
	 * @throws RemoteException
	 * @throws AuthorizationException
	 * @throws ApplicationException
	 */
    BulkDataDescriptor create(AuthenticationObject signedObject, BulkDataDescriptor descriptor)
            throws RemoteException, AuthorizationException,
            ApplicationException;

	/**
	 * gets a list of descriptors for available bulk data entries. the list provided here should be available
	 * for retrieval (using the retrieve() method below). 
	 * @param signedToken a simple token that identifies the caller
	 * @return a List of BulkDataDescriptors that are available for retrieve() operations
	 * @throws RemoteException
	 * @throws AuthorizationException
	 * @throws ApplicationException
	 * 
	 */
    List getAvailable(AuthenticationObject signedToken)
            throws RemoteException, AuthorizationException,
            ApplicationException;

	/**
	 * Adds the provided BulkData (the client-side version of the data entity) to a database instance
	 * represented by the provided BulkDataDescriptor. 
	 * @param signedObject a simple token that identifies the caller
	 * @param descriptor the VO representing the database entity containing the data
	 * @param source the VO to be added
	 * @return the BulkDataIterator containing the offset/length that represents the data just added.
	 * @throws RemoteException
	 * @throws AuthorizationException
	 * @throws ApplicationException
	 * 
	 */
    BulkDataIterator add(AuthenticationObject signedObject, BulkDataDescriptor descriptor, BulkDataBlock source)
            throws RemoteException, AuthorizationException,
            ApplicationException;

	/**
	 * retrieves a block of bulk data which lies between the start and end of offset provided by the iterator 
	 * parameter. Use the getAvailable() method to get a list of available descriptors.
	 * @param signedObject a simple token that identifies the caller
	 * @param descriptor the VO representing the database entity containing the data
	 * @param startIterator the iterator offset and length parameters which describes the data of interest.
	 * @return  the BulkDataBlock containing the data of interest as well as an iterator representing offset and length
	 * (as supplied by the client). the client can use this block to get the data as a raw byte array.
	 * @throws RemoteException
	 * @throws AuthorizationException
	 * @throws ApplicationException
	 */
    BulkDataBlock retrieve(AuthenticationObject signedObject, BulkDataDescriptor descriptor, BulkDataIterator startIterator)
            throws RemoteException, AuthorizationException,
            ApplicationException;

	/**
	 * Deletes data from the database which is represented by the descriptor parameter. 
	 * @param signedToken a simple token that identifies the caller
	 * @param descriptor the VO representing the database entity to delete
	 * @throws RemoteException
	 * @throws AuthorizationException
	 * @throws ApplicationException
	 */
    void delete(AuthenticationObject signedToken, BulkDataDescriptor descriptor)
            throws RemoteException, AuthorizationException,
            ApplicationException;
 
	/**
	 * A simple test of the connections to enterprise resources
	 * @throws RemoteException
	 * @throws ApplicationException
	 */
	void test() throws RemoteException, ApplicationException;

}
