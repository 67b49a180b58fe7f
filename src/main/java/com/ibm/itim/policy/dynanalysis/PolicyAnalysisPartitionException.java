/*
 * Partition-layer exception for policy analysis that passes a message, its parameters and an
 * optional cause on to PartitionException.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.partition.PartitionException;

@SuppressWarnings("serial")
public class PolicyAnalysisPartitionException extends PartitionException {

    /**
     * Protected, so only code in this package or subclasses can create one.
     */
    protected PolicyAnalysisPartitionException(String message, Object[] msgParms, java.lang.Throwable cause) {
        super(message, msgParms, cause);

    }

    protected PolicyAnalysisPartitionException(String message, Object[] msgParms) {
        super(message, msgParms);
    }
}
