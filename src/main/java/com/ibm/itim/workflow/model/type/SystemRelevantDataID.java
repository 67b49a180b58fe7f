package com.ibm.itim.workflow.model.type;

/**
 * A set of system relevant data IDs that potentially defined for process/activity variable.
 *
 * For more details, please reference to the given data ID.
 * 
 */
public interface SystemRelevantDataID {

    /**
     * Field IDs that process or activity variables can be defined with.
     */
    public static final String REQUESTEE = "Requestee"; 
    
    public static final String SUBJECT = "Subject"; 
    
    /**
     * Context value that means both requestee and subject.
     */
    public static final String CONTEXT_BOTH = "Both";
}
