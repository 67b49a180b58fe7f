package com.ibm.itim.partition;

import com.ibm.itim.exception.ITIMException;

import java.io.Serializable;
import java.util.Collection;

/**
 * <p>This interface must be implemented by all clients of the
 * partitioning service provided by the {@link PartitionManager} session bean interface.</p>
 * Instances of the handler will be passed as a parameter to the {@link PartitionManager}
 * client method invoked to begin the partioning process.
 * Once the partitioning process has commenced, an instance of the handler will be
 * placed into a JMS Message and sent to the partitioning queue. When the partition
 * manager is subsequently invoked with the deserialized message from the partitioning
 * queue, it will pass the next partition of data as a parameter to the handler's {@code handlePartition()}
 * method.</p>
 * 
 */
public interface IPartitionDataHandler extends Serializable {

	/**
	 * Sent immediately prior to sending the first partition of data to the given handler
	 * for processing. This allows an instance of this interface to prepare
	 * itself to process partitions of data if the environment or server state
	 * must be configured prior to processing. 
	 * 
	 * <p><b>NOTE: Implementers of this interface must remember that the partition data handler
	 * may be serialized into a message and sent not only to this JVM but to remote JVM's
	 * if this JVM is clustered with other sibling JVM's.</b></p>
	 * 
	 * @throws PartitionFailureException Thrown if the {@link PartitionManager PartitionManager}
	 * encounters an exception that it cannot recover from.
	 */
	public void partitioningStarted() 
	throws PartitionFailureException;

	/**
	 * Sent prior to each partition being read and passed to the
	 * {@link #handlePartition(Collection) handlePartition} method of this class. 
	 * This facilitates the ability of this partition data handler to stop execution
	 * of its {@link #handlePartition(Collection) handlePartition} method if the given criteria
	 * do not allow for the processing of partition data at the time the handler is dispatched on. 
	 * 
	 * @return true if the given handler is able to process the next partition's worth of data.
	 * Otherwise, false. When this method returns false, the partitioning is stopped, the
	 * provider is closed and the partitioning state is released.
	 * @throws PartitionException Thrown if the {@link PartitionManager PartitionManager}
	 * encounters an exception while evaluating the state of the handler.
	 */
	public boolean shouldPartitioningContinue()
	throws PartitionException;
	
	/**
	 * Handles a collection containing the next partition of data read from the 
	 * {@link IPartitionDataProvider IPartitionDataProvider}.
	 * 
	 * @param dataBuffer A collection containing the objects returned by the provider's {@code next()} 
	 * method. This collection is never empty and holds at most the partition size passed to the
	 * {@code startPartitioning} method. This collection may consist of objects of many different types; therefore, it is up to implementers of this 
	 * class to properly cast the contents of the collection in order to process the partition.
	 * 
	 * @throws PartitionException  Thrown if an exception occurs while processing the given paritition of data.
	 */
	public void handlePartition(Collection dataBuffer)
	throws PartitionException;	

	
	/**
	 * Sent when the partitioning has finished without errors, that is, when the provider
	 * has no further data.
	 * @throws PartitionFailureException Thrown if the {@link PartitionManager PartitionManager}
	 * encounters an exception that it cannot recover from.
	 */
	public void partitioningCompleted()
	throws PartitionFailureException;	
	
	/**
	 * Sent when the partitioning has stopped because the {@link #shouldPartitioningContinue shouldPartitioningContinue} 
	 * method returned false. The actual set of criteria used to stop the partitioning is up to the
	 * application. However, this method signifies that the partitioning was completed for 
	 * a reason other than reaching an end of data (e.g., server resource contention). 
	 * @throws PartitionFailureException Thrown if the {@link PartitionManager PartitionManager}
	 * encounters an exception that it cannot recover from.
	 */
	public void partitioningStopped()
	throws PartitionFailureException;
	
	/**
	 * Sent when the partitioning process fails. The purpose of this notification
	 * is to allow IPartitionDataHandler implementers to run various forms of cleanup before
	 * releasing the partitioning state created by the call to startPartitioning.
	 * @param e The exception that caused the failure. This may be null if no exception was recorded. 
	 * @throws PartitionFailureException Thrown if the {@link PartitionManager PartitionManager}
	 * encounters an exception that it cannot recover from.
	 */
	public void partitioningFailed(ITIMException e)
	throws PartitionFailureException;	
}
