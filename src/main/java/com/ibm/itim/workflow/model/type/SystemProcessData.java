package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a data structure holding a process ID and its related information.
 * The process data can be empty and can have just the requester information set.
 * 
 */
public class SystemProcessData extends ProcessData {

    /**
     * Initialize a system default process data with the target tenant and
     * and the process definition name.
     * 
     * @param tenantDN the target tenant of the system process
     * @param processDefName the name of the process definition
     */
    public SystemProcessData(final DistinguishedName tenantDN, final String processDefName) {
        // Starts with an empty, modifiable list of input data.
        this(tenantDN, processDefName, new ArrayList());
    }
    
    /**
     * Initialize a system process data object with the target tenant, the
     * process definition name, and the list of input process data.
     * 
     * @param tenantDN the target tenant of the workflow process
     * @param processDefName the name of the process definition
     * @param processData the list of input process data
     */
    public SystemProcessData(final DistinguishedName tenantDN, final String processDefName,
            final List processData) {
        // The three nulls leave the parent's middle arguments unset, so no requester information
        // is supplied here.
        super(tenantDN, processDefName, null, null, null, processData);
    }
}
