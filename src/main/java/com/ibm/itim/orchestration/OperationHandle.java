package com.ibm.itim.orchestration;

/**
 * Represents a handle for an invoked operation.
 * The <code>OperationHandle</code> should be able to construct a thread id or process id, such that the
 * result of the operation could be determined by the caller. Such methods implemented on the
 * class may be implemented based on communication protocol used by the <code>OrchestrationExecutor</code>.
 */
public interface OperationHandle {

    /**
     * Returns a unique handle for the operation. 
     * @return A unique long value for the operation.
     */

    public long getHandle();
}
