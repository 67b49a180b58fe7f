package com.ibm.itim.partition;

/**
 * <p>This interface must be implemented by all components that allow data
 * to be read serially from an underlying repository. In most cases,
 * this underlying repository will  be a store or queue that allows data to be
 * read in a linear fashion (e.g., a database cursor).</p>
 * 
 */
public interface IPartitionDataProvider {

	/**
	 * Indicates whether or not there are more objects available from this provider.
	 * 
	 * @return True if the provider may return another {@link Object Object} from
	 * the underlying repository. Otherwise, false.
	 * 
	 * @throws PartitionException Thrown if the {@link PartitionManager PartitionManager}
	 * encounters an exception that it cannot recover from.
	 */
	public boolean hasNext()
	throws PartitionException;
	
	/**
	 * Gets the next {@link Object Object} in the underlying repository.
	 * 
	 * @return Gets the next {@link Object Object} in the underlying repository.
	 * 
	 * @throws PartitionException Thrown if the {@link PartitionManager PartitionManager}
	 * encounters an exception that it cannot recover from.
	 */
	public Object next()
	throws PartitionException;

	/**
	 * Convenience method used to signal to this component that it should shutdown all
	 * connections to the underlying data source (e.g., close a database connection).
	 * This method will be invoked upon completion (success or failure) of
	 * the partitioning process. If this method throws an exception, the
	 * exception is logged and the partitioning state is still released.
	 * 
	 * @throws PartitionFailureException Thrown if the {@link PartitionManager PartitionManager}
	 * encounters an exception while closing the provider.
	 */
	public void close()
	throws PartitionFailureException;
}
