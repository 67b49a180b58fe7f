package com.ibm.itim.workflow.query;

/**
 * A query statement object used to query for workflows.
 */
public interface WorkflowQueryStatement {
    /**
     * Returns an SQL query statement for workflows.
     * 
     * @return The SQL query statement for workflows.
     */
    public String getStatement();
    
    /**
     * Schema owner prefixed to table names in generated statements, as in enrole.PROCESS.
     */
    public static final String DBOWNER = "enrole";
}
