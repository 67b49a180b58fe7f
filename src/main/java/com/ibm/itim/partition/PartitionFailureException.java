package com.ibm.itim.partition;

/**
 * A specialization of {@link PartitionException PartitionException} that 
 * indicates that a problem occurred during partitioning that cannot be recovered 
 * from (e.g., an SQL grammar problem). Concrete implementations of this class represent
 * very bad situations. As such, these exceptions must be logged and will
 * cause a roll back of the current transaction and any data associated with it.
 * 
 * 
 */
public class PartitionFailureException extends PartitionException {

	/**
	 * Thrown from mark, reset, close and event callbacks; the bean logs these and does not retry
	 * them by rolling back for a markable provider.
	 */
	public PartitionFailureException(String messageId, Object[] tokens, Throwable nested)
	{
		super(messageId, tokens, nested);
	}

	public PartitionFailureException(String messageId, Object[] tokens)
	{
		super(messageId, tokens);
	}
}
