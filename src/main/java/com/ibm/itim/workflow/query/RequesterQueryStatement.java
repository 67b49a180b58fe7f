package com.ibm.itim.workflow.query;

import com.ibm.log.PDLogger;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.workflow.model.ProcessParticipant;
import com.ibm.itim.workflow.model.type.WorkflowState;
import com.ibm.itim.workflow.util.DateStringConverter;

import java.io.Serializable;
import java.util.Date;

/**
 * A requester query statement which retrieves all root level
 * processes submitted by a certain requester for the given tenant.
 * 
 */
public class RequesterQueryStatement implements WorkflowQueryStatement,
        Serializable {
    public static PDLogger ajc$interField$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$__TRC;
    /**
     * The tenant is required. Without it, getStatement returns an empty string.
     */
    private DistinguishedName tenant;

    private ProcessParticipant requester;

    private Date startDate;

    private Date endDate;

    private boolean activeOnly = false;

    private String type;

    private static final String SINGLE_QUOTE = "'";

    private static final String COMPLETED = "COMPLETED";

    private static final String REQUESTER = "REQUESTER";

    private static final String TYPE = "TYPE";

    /**
     * @param requester
     *            The process requester
     */
    public RequesterQueryStatement(ProcessParticipant requester) {
        // The requester must not be null, because getStatement dereferences it unconditionally.
        this.requester = requester;
    }

    /**
     * Sets the start date of the time range for the query
     * 
     * @param start
     *            The start date
     */
    public void setStartTime(Date start) {
        this.startDate = start;
    }

    /**
     * Sets the end date of the time range for the query
     * 
     * @param end
     *            The end date
     */
    public void setEndTime(Date end) {
        this.endDate = end;
    }

    /**
     * Sets the type of the process.
     * 
     * @param type
     *            The process type.
     */
    public void setProcessType(String type) {
        this.type = type;
    }

    /**
     * Sets whether the query should return only active (not closed) processes.
     * 
     * @param returnActiveOnly
     *            True if only active processes should be returned.
     */

    public void setActiveOnly(boolean returnActiveOnly) {
        activeOnly = returnActiveOnly;
    }

    /**
     * Sets the tenant to scope the query.
     * 
     * @param tenant
     *            The tenant.
     */

    public void setTenantDN(DistinguishedName tenant) {
        this.tenant = tenant;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.itim.workflow.query.WorkflowQueryStatement#getStatement()
     */
    public String getStatement() {
        // Local Variable
        // sSQL is the statement used to access the Workflow server
        String sSQL = "";

        // An empty statement signals that no query can be built.
        if (tenant == null) {
            return sSQL;
        }

        String sTenant = tenant.toString();
        if ((sTenant == null) || (sTenant.length() == 0)) {
            return sSQL;
        }
        sTenant = escapeSingleQuoteCharacter(sTenant);

        // Throws NullPointerException if the requester or its distinguished name is null.
        String sSubmittedBy = requester.getDistinguishedName().toString();

        // The start and end dates of the workflow
        String sEndDate = DateStringConverter.dateToString(endDate);
        String sStartDate = DateStringConverter.dateToString(startDate);

        // Add start and end date parameters to query:
        StringBuffer sBuffer = new StringBuffer("");
        // The date range is applied only when both ends are set. Both bounds are exclusive and
        // compare against the COMPLETED column.
        if ((sStartDate != null) && (sEndDate != null)) {
            sBuffer.append(" AND " + COMPLETED + " > '" + sStartDate + "'"
                    + " AND " + COMPLETED + " < '" + sEndDate + "'");
        }

        // Add requester parameter to the query:
        if (sSubmittedBy != null && sSubmittedBy.length() > 0) {
            // Values are embedded as SQL string literals, so each single quote is doubled first.
            sSubmittedBy = escapeSingleQuoteCharacter(sSubmittedBy);
            sBuffer = sBuffer.append(" AND " + REQUESTER + " = " + "'"
                    + sSubmittedBy + "'");
        }

        // Add type parameter to the query:
        if (type != null && type.length() > 0) {
            type = escapeSingleQuoteCharacter(type);
            sBuffer = sBuffer.append(" AND " + TYPE + " = " + "'" + type + "'");
        }

        // Add state params if asked for only active
        if (activeOnly) {
            sBuffer = sBuffer.append("AND (STATE='" + WorkflowState.RUNNING
                    + "'" + " OR STATE='" + WorkflowState.NOTSTARTED + "'"
                    + " OR STATE='" + WorkflowState.SUSPENDED + "')");
        }

        // Complete the SQL query string
        // Query the DB for the top level processes corresponding to the
        // passed in requester and submit time
        sSQL = "SELECT * FROM " + WorkflowQueryStatement.DBOWNER
                + ".PROCESS ";
        if (sBuffer.length() > 0) {
            sSQL = sSQL + " WHERE "
                    + "((TENANT = '" + sTenant + "')"
                    + " AND (PARENT_ID = 0))" + sBuffer.toString();
        } else {
            sSQL = sSQL + " WHERE "
                    + "((TENANT = '" + sTenant + "')"
                    + " AND (PARENT_ID = 0))";
        }

        // Return the string to use to consult the DB
        // If no tenant is set, the string is empty
        return sSQL;
    }

    /**
     * Doubles each single quote character in the string
     */
    private static String escapeSingleQuoteCharacter(String actualString) {
        // A null or all-blank input becomes "", so a value made only of spaces is dropped entirely
        // rather than kept.
        if (actualString == null || actualString.trim().length() <= 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        // Escapes up to the first quote, then recurses on the rest. For example, "a'b'c" becomes
        // "a''b''c". Recursion depth grows with the number of quotes.
        int index = actualString.indexOf(SINGLE_QUOTE);
        if (index != -1) {
            sb.append(actualString.substring(0, index + 1));
            sb.append(SINGLE_QUOTE);
            sb.append(escapeSingleQuoteCharacter(actualString
                    .substring(index + 1)));
            return sb.toString();
        }
        return actualString;
    }
}
