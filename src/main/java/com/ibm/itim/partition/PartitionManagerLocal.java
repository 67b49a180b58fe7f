package com.ibm.itim.partition;

import javax.ejb.EJBLocalObject;

/**
 * Local view of the {@link PartitionManager PartitionManager}; use this interface to
 * enqueue a partition request from another EJB.
 */
public interface PartitionManagerLocal extends EJBLocalObject {
	/**
	 * <p>
	 * NOTE: This method must always be invoked during a transaction.
	 * Additionally, the partitioning identifier returned is guaranteed only for
	 * the transaction within which it was passed.
	 * </p>
	 * Begins the process of partitioning data from a given data provider to be
	 * operated on in some manner. It is the purpose of this method to enqueue
	 * messages to a application server destination so that it may be
	 * asynchronously executed by the partition MDB.
	 * 
	 * @param dp
	 *            The {@link IPartitionDataProvider IPartitionDataProvider}
	 *            instance that will be used to provide data for this partition.
	 * @param ipdh
	 *            The {@link IPartitionDataHandler IPartitionDataHandler}
	 *            instance to execute asynchronously against the data passed
	 *            into this operation.
	 * @param pps
	 *            Defines the number of objects to buffer based on a logical
	 *            figure (e.g., estimated average object size) so that an
	 *            optimized number of Strings may be placed into the data
	 *            buffer.
	 * @return Gets a guaranteed unique identifier for the partitioning process
	 *         started within the given transaction.
	 * @throws PartitionFailureException
	 *             Thrown if the {@link PartitionManager PartitionManager}
	 *             encounters an exception that it cannot recover from.
	 */
	public long startPartitioning(IPartitionDataProvider dp, IPartitionDataHandler ipdh,
			int pps) throws PartitionFailureException;

	/**
	 * Handles the next partition of data from the underlying data source. After
	 * this method returns, the current transaction will be committed if the
	 * partition was processed normally and will be marked for roll back if
	 * processing the partition failed.
	 * 
	 * @param pdm
	 *            Contains the data source, handler, and partition state
	 *            information required to properly obtain the next partition of
	 *            data from the data source and to send it to the handler for
	 *            processing.
	 */
	public void handleNextPartition(PartitionDispatchMessage pdm);
}
