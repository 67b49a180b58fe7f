package com.ibm.itim.partition;

import com.ibm.itim.exception.ITIMException;

/**
 * <P>This exception indicates that a problem has occurred during the execution
 * of the partitioning process. The concrete implementations of this class
 * must be able to define if the condition that has occurred requires the process to be
 * retried at some later time. This provides the ability for the {@link PartitionManager PartitionManager}
 * to retry processes which failed due to a timeout or other non-fatal condition.
 *
 */
public abstract class PartitionException extends ITIMException {

	
	/**
	 * Concrete subclasses decide whether the failure is retryable; the bean treats
	 * PartitionRetryException differently from every other subtype.
	 */
	protected PartitionException(String messageId, Object[] tokens, Throwable nested)
	{
		super(messageId, tokens, nested);
	}

	protected PartitionException(String messageId, Object[] tokens)
	{
		super(messageId, tokens);
	}
}
