/*
 * Partition failure that carries a message ID, optional message tokens and an optional cause, each
 * passed straight to PartitionException.
 */
package com.ibm.itim.orchestration.lifecycle;

import com.ibm.itim.partition.PartitionException;

public class LifecycleRulePartitionException extends PartitionException 
{

	public LifecycleRulePartitionException(String msg, Object[] tokenValues,
		Throwable throwable) {
		super(msg, tokenValues, throwable);
	}
	
	public LifecycleRulePartitionException(String msg, Object[] tokenValues) {
		super(msg,tokenValues);
	}		

}
