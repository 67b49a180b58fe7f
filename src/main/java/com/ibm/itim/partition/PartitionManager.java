package com.ibm.itim.partition;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * The partition manager session bean interface can be used to manage the partitioning
 * of various processes and procedures that are expected to operate on buffered data
 * (e.g., import,  import, delete,...)
 * </p>
 */
public interface PartitionManager extends EJBObject {
	/**
	 * <p>NOTE: This method must always be invoked during a transaction. Additionally, the partitioning identifier
	 * returned is guaranteed only for the transaction within which it was passed.</p>
	 * Begins the process of partitioning data from a given data provider to be operated on
	 * in some manner. It is the purpose of this method to enqueue messages to a application server destination so that
	 * it may be asynchronously executed by the partition MDB. 
	 * 
	 * @param dp The {@link IPartitionDataProvider IPartitionDataProvider} instance that
	 * will be used to provide data for this partition.
	 * @param ipdh The {@link IPartitionDataHandler IPartitionDataHandler} instance to 
	 * execute asynchronously against the data passed into this operation.
	 * @param pps Defines the number of objects to buffer based on a logical figure (e.g., estimated 
	 * average object size) so that an optimized number of Strings may be placed into the data buffer.
	 * @return Gets a guaranteed unique identifier for the partitioning process started within the given transaction.
	 * @throws PartitionFailureException Thrown if the {@link PartitionManager PartitionManager} encounters
	 * an exception that it cannot recover from.
	 */
	public long startPartitioning(IPartitionDataProvider dp,
			IPartitionDataHandler ipdh, int pps) throws PartitionFailureException, RemoteException;

}
