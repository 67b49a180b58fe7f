package com.ibm.itim.partition;

import com.ibm.itim.messaging.MessageObject;

/**
 * The JMS message used to dispatch partitions to the {@link PartitionManagerBean PartitionManagerBean}.
 * For each partition, one instance of this object is created and placed into the 
 * partitioning queue. It is simply a wrapper for the partitioning identifier and
 * the handler placed into the message.</p>
 * 
 */
public class PartitionDispatchMessage extends MessageObject {	
	/**
	 * The identifier keys the entry in PartitionManagerState; the handler travels inside the
	 * message and so must be serializable, while the provider stays behind in the local state map.
	 */
	private long id = 0;
	private IPartitionDataHandler handler = null;

	private PartitionDispatchMessage() {
	};
	
	/**
	 * Used by the {@link PartitionManager PartitionManagerBean} class to create
	 * a new instance of this message and place it on the partitioning queue
	 * for future dispatch to an MDB.
	 * 
	 *  @param partitioningId The identifier of the partitioning process.
	 *  @param pdh The caller-defined instance of {@link IPartitionDataHandler IPartitionDataHandler} to
	 * enqueue into this message so that it can be executed against the partition data.
	 */
	public PartitionDispatchMessage(long partitioningId, IPartitionDataHandler pdh) {
		// Every dispatch message targets the partitioning queue, so the message receiver for that
		// queue is the one that calls handleNextPartition.
		super(new PartitionMessageDestination());
		
		this.id = partitioningId;		
		this.handler = pdh;
	}
	
	/**
	 * @return Gets the identifier of the partitioning process this message belongs to.
	 */
	public long getId() {
		return this.id;
	}
	
	/**
	 * @return Gets the instance of {@link IPartitionDataHandler IPartitionDataHandler} 
	 * so that it can be executed against the partition data.
	 */
	public IPartitionDataHandler getHandler() {
		return this.handler;
	}
}
