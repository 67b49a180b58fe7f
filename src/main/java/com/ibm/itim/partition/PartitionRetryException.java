package com.ibm.itim.partition;

/**
 * An exception that indicates that a partition dispatch call on a target
 * should be retried. Used to indicate a failure that should cause the
 * partition manager MDB infrastructure to retry the call.
 *
 */
public class PartitionRetryException
extends PartitionException
{



    /**
     * @param msg The message
     * @param tokenValues The message token values
     * @param throwable The cause
     */
    public PartitionRetryException(String msg, Object[] tokenValues, Throwable throwable)
    {
        // Callers throw this subtype so the MDB infrastructure retries; the message and tokens are
        // handled by PartitionException.
        super(msg, tokenValues, throwable);
    }

    /**
     * @param msg The message
     * @param tokenValues The message token values
     */
    public PartitionRetryException(String msg, Object[] tokenValues)
    {
        super(msg, tokenValues);
    }

}
