package com.ibm.itim.partition;

/**
 * <p>An extension to the {@link IPartitionDataProvider IPartitionDataProvider} interface which allows 
 * the {@link PartitionManager PartitionManager} to retry operations against 
 * partitions. Implementers of the {@link IPartitionDataProvider IPartitionDataProvider} 
 * interface should implement this interface in order to take advantage of the retry capabilities
 * provided by the {@link PartitionManager PartitionManager}.</p>
 * 
 */
public interface IMarkablePartitionDataProvider extends IPartitionDataProvider {
	/**
	 * <p>Marks the current place in the underlying data source for later resetting
     * via the {@link #reset()} method.</p>
	 * 
     * <p>The {@code mark} method will be invoked by the {@link PartitionManager PartitionManager}
     * immediately before each partition of data is read from the provider.</p>
     * 
     * <p>The following pseudo-code indicates the order of method invocations.<p>
     * <tt><pre>
     * if (provider instanceof IMarkablePartitionDataProvider) {
     * &nbsp;&nbsp;&nbsp;provider.mark();
     * }
     * 
     * while (provider.hasNext()
     * &nbsp;&nbsp;&nbsp;&& data_buffer.length < partition_size)
     * {
     * &nbsp;&nbsp;&nbsp;data_buffer.add(provider.next())
     * }
     * 
     * if (data_buffer.length > 0) {
     * &nbsp;&nbsp;&nbsp;dataHandler.handlePartition(data_buffer)
     * }
     * </pre></tt>
     * 
	 * @throws PartitionFailureException Thrown if the {@link PartitionManager PartitionManager}
     * encounters an exception while marking the provider's current location.
	 */
	public void mark()
	throws PartitionFailureException;
	
	/**
     * <p>Resets the current place in the underlying data source to the last place
	 * marked via the {@link #mark()} method.</p>
     * 
	 * <p>The {@code reset} method is invoked by the {@link PartitionManager PartitionManager}
     * when the dispatch message for a partition is redelivered after a rolled back attempt,
     * before the partition is read again:</p>
     * 
     * <tt><pre>
     * if (provider instanceof IMarkablePartitionDataProvider
     * &nbsp;&nbsp;&nbsp;&& dispatch_message.retry_count > 0)
     * {
     * &nbsp;&nbsp;&nbsp;provider.reset()
     * }
     * </pre></tt>
     * 
	 * @throws PartitionFailureException Thrown if the {@link PartitionManager PartitionManager}
     * encounters an exception while resetting the provider to its prior location.
	 */
	public void reset()
	throws PartitionFailureException;
	
}
