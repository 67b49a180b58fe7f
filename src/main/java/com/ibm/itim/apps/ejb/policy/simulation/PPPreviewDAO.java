/*
 * Reads the stored results of a policy preview from the relational database, keyed by a policy
 * analysis ID, and writes two small updates: the last-accessed timestamp and an aborted status.
 * The results it reads are per-category account counts, the error count and error rows, the stored
 * status, the evaluated-account total and the per-account attribute changes. Every database method
 * takes its own connection from the static getConnection, runs one prepared statement and closes
 * the result set, statement and connection in its finally block. SQL, naming, directory and schema
 * failures are logged and rethrown as PolicySimulationException. getSummary chains several of
 * these reads and then stamps the access time. getPreviewAccountAttributes may call
 * getAccountAttributeValue for each attribute, which adds a directory lookup and an LDAP schema
 * check on top of its own query.
 */
package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.dynanalysis.AccountAnalysisError;
import com.ibm.itim.policy.dynanalysis.AccountDescription;
import com.ibm.itim.policy.dynanalysis.AnalysisError;
import com.ibm.itim.policy.dynanalysis.EntityError;
import com.ibm.itim.policy.dynanalysis.IPolicyAnalysisStatus;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisDBConstants;
import com.ibm.itim.policy.dynanalysis.ScriptError;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * This class wraps database operations.
 * 
 *
 */
public class PPPreviewDAO implements PolicySimulationDBConstants {

    /**
     * Class name used as the logging source where no instance exists, as in the static
     * getConnection, and as the key for the trace logger.
     */
    private final static String CLASS_NAME = PPPreviewDAO.class.getName();
    /**
     * Trace logger for debug text and caught exceptions; text output at DEBUG_MAX is always
     * guarded by isLoggable so messages are only built when that level is enabled.
     */
    private final static PDLogger trace = JLogUtil.getTraceLogger(CLASS_NAME);
    /**
     * Message logger used only for warnings about failures while closing result sets, statements
     * and connections.
     */
    private final static SystemLog messageLogger = SystemLog.getInstance();

    private String operation = null;

    private long prevSetActivityId = 0;

    /**
     * Get the count of all accounts that matches the specified preview category.
     * @param previewCategory preview category
     * @param prvID preview id
     * @return count of all accounts that matches the specified preview category
     * @throws PolicySimulationException
     */
    public int getCountForCategory(int previewCategory, String prvID) throws PolicySimulationException {
        // Guarded so the concatenated trace string is built only when maximum debug tracing is
        // enabled.
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.text(Level.DEBUG_MAX, this, "getCountForOpType", "get count for preview category " + previewCategory + //$NON-NLS-1$ //$NON-NLS-2$
                    " with preview id " + prvID); //$NON-NLS-1$
        }

        // The connection is taken before the try block, so if getConnection throws there is
        // nothing to close and the finally block never runs; getConnection has already logged and
        // wrapped the failure.
        Connection conn = getConnection();
        PreparedStatement sqlStmt = null;
        ResultSet rs = null;
        int count = 0;

        try {
            // The SQL text comes from the statement factory, built from a context holding the
            // preview ID and category; no parameters are bound afterwards, so both values reach
            // the query only through that generated text.
            PPPreviewAccountContext context = new PPPreviewAccountContext();
            context.setPreviewID(prvID);
            context.setAccountCategory(previewCategory);
            String statement = new PPPreviewAccountStatementFactory().createSelectCountStatement(context);

            sqlStmt = conn.prepareStatement(statement);
            // Runs with execute() and then reads the result through getResultSet() instead of
            // using the return value of executeQuery.
            sqlStmt.execute();
            logSQLWarnings("getCountForOpType", sqlStmt.getWarnings()); //$NON-NLS-1$
            rs = sqlStmt.getResultSet();
            // The count is the first column of the first row; when the query returns no row the
            // count stays 0.
            if (rs.next()) {
                count = rs.getInt(1);
            } else {
                count = 0;
            }
        } catch (SQLException e) {
            trace.exception(Level.DEBUG_MIN, this, "getCountForOpType", e); //$NON-NLS-1$
            StandardExceptionParameters.logException(this, "getCountForOpType", e); //$NON-NLS-1$
            throw PolicySimulationException.wrapPolicySimulationException(e);
        } finally {
            // Resources close in reverse order of opening, each in its own try so a failing close
            // cannot skip the next one; close failures are logged as warnings and never thrown, so
            // they neither hide the SQLException rethrown above nor replace the computed count.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getPreviewAccountErrorsCount", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getPreviewAccountErrorsCount", "CTGIME603E"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            try {
                if (sqlStmt != null) {
                    sqlStmt.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getCountForOpType", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getCountForOpType", "CTGIME603E"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getCountForOpType", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getCountForOpType", "CTGIME604E");//$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        // Exit trace with the category and the count found, e.g. category 3 with 12 matching rows
        // logs "operation type 3 has 12records".
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.text(Level.DEBUG_MAX, this, "getCountForOpType", "operation type " + previewCategory + //$NON-NLS-1$ //$NON-NLS-2$
                    " has " + count + "records"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return count;
    }

    /**
     * Get the accounts summary for the specified policy analysis ID.
     * @param prvID policy analysis ID
     * @return the accounts summary for the specified policy analysis ID
     * @throws PolicySimulationException
     */
    public PPPreviewSummary getSummary(String prvID) throws PolicySimulationException {
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.text(Level.DEBUG_MAX, this, "getSummary", "get summary for preview id " + prvID); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Every step below opens its own connection, so a summary over N categories costs N + 4
        // database round trips, e.g. 9 for five categories; the last-accessed update runs only
        // after all reads succeed, because any PolicySimulationException thrown earlier propagates
        // out of this method first.
        PPPreviewSummary prvSummary = new PPPreviewSummary();

        // One count query per entry in PPPreviewCategory.categories; the count is stored under the
        // same category value it was queried with.
        for (int i = 0; i < PPPreviewCategory.categories.length; i++) {
            int category = PPPreviewCategory.categories[i];
            int count = getCountForCategory(category, prvID);
            prvSummary.setCountsByCategory(category, count);
        }

        // set errors total
        prvSummary.setErrorsTotal(getPreviewAccountErrorsCount(prvID));

        // set status
        prvSummary.setStatus(getStatus(prvID));

        //set evaluated total
        prvSummary.setAccountsAffectedTotal(getAccountsEvaluated(prvID));

        //mark preview is just accessed
        updateLastAccessed(prvID);

        // The summary holds the category counts, error total, status and evaluated total read
        // above.
        return prvSummary;
    }

    /**
     * Mark the given policy analysis is just accessed.
     * @param previewId policy analysis ID
     * @throws PolicySimulationException
     */
    private void updateLastAccessed(String previewId) throws PolicySimulationException {
        // Acquired outside the try, as in the other methods, so a failed acquisition leaves
        // nothing to release.
        Connection conn = getConnection();
        PreparedStatement sqlStmt = null;

        try {
            ResultSet rs = null;
            // Two placeholders: the new timestamp first, then the analysis ID selecting the row.
            String statement = "UPDATE " + PolicyAnalysisDBConstants.POLICY_ANALYSIS_TBL_NAME + " SET " + //$NON-NLS-1$ //$NON-NLS-2$
                    "LAST_ACCESSED" + " = ? " + //$NON-NLS-1$ //$NON-NLS-2$
                    " WHERE " + "ANALYSIS_ID" + " = ?"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            //updating.
            sqlStmt = conn.prepareStatement(statement);

            // The timestamp comes from the application server clock at the moment of the call, not
            // from the database clock.
            Timestamp currentTime = new Timestamp(System.currentTimeMillis());
            sqlStmt.setTimestamp(1, currentTime);
            sqlStmt.setString(2, previewId);
            // When no row has this analysis ID the update changes zero rows and raises no error;
            // the returned row count is not checked.
            sqlStmt.executeUpdate();

            // Statement warnings are only traced, and only at DEBUG_MAX; they never cause a
            // failure.
            logSQLWarnings("updateLastAccessed", sqlStmt.getWarnings()); //$NON-NLS-1$
        } catch (SQLException e) {
            trace.exception(Level.DEBUG_MIN, this, "updateLastAccessed", e); //$NON-NLS-1$
            StandardExceptionParameters.logException(this, "updateLastAccessed", e); //$NON-NLS-1$
            throw PolicySimulationException.wrapPolicySimulationException(e);
        } finally {
            try {
                if (sqlStmt != null) {
                    sqlStmt.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "updateLastAccessed", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "updateLastAccessed", "CTGIME603E"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "updateLastAccessed", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "updateLastAccessed", "CTGIME604E");//$NON-NLS-1$ //$NON-NLS-2$
            }
        }

    }

    /**
     * Get the status for the specified analysis preview.
     * @param previewId policy analysis ID
     * @return preview status
     * @throws PolicySimulationException
     */
    private int getStatus(String previewId) throws PolicySimulationException {
        // Connection, statement and result set are declared outside the try so the finally block
        // can close whichever of them were opened.
        Connection conn = getConnection();
        PreparedStatement sqlStmt = null;
        ResultSet rs = null;

        try {
            // Reads the single STATUS column of the analysis row identified by the ID.
            String statement = "SELECT " + "STATUS" + //$NON-NLS-1$ //$NON-NLS-2$
                    " FROM " + PolicyAnalysisDBConstants.POLICY_ANALYSIS_TBL_NAME + //$NON-NLS-1$
                    " WHERE " + "ANALYSIS_ID" + " = ?"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            sqlStmt = conn.prepareStatement(statement);
            sqlStmt.setString(1, previewId);
            // The result of executeQuery is not kept; the same result is fetched through
            // getResultSet on the next line.
            sqlStmt.executeQuery();

            rs = sqlStmt.getResultSet();
            // The status is the first row's STATUS column read as an int.
            if (rs.next()) {
                return rs.getInt(1);
            }

            // With no matching row the method returns 0, so a caller cannot tell a missing
            // analysis from a stored status of 0.
            return 0;
        } catch (SQLException e) {
            trace.exception(Level.DEBUG_MIN, this, "getPreviewAccountErrorsCount", e); //$NON-NLS-1$
            StandardExceptionParameters.logException(this, "getPreviewAccountErrorsCount", e); //$NON-NLS-1$
            throw PolicySimulationException.wrapPolicySimulationException(e);
        } finally {
            // This finally block also runs after either return inside the try; the returned value
            // is already fixed, and the closes still happen.
            try  {
                if (rs != null) {
                    rs.close();
                }}
            catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getPreviewAccountErrorsCount", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getPreviewAccountErrorsCount", "CTGIME603E"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            try {
                if (sqlStmt != null) {
                    sqlStmt.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getPreviewAccountErrorsCount", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getPreviewAccountErrorsCount", "CTGIME603E"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getPreviewAccountErrorsCount", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getPreviewAccountErrorsCount", "CTGIME604E");//$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Get the total number of evaluated  accounts 
     * 
     * @param previewId policy analysis ID
     * @return count of evaluated accounts for a policy analysis
     * @throws PolicySimulationException
     */
    private int getAccountsEvaluated(String previewId) throws PolicySimulationException {
        // Same pattern as getStatus, but reads the ACCOUNTS_EVALUATED column of the analysis row.
        Connection conn = getConnection();
        PreparedStatement sqlStmt = null;
        ResultSet rs = null;

        try {
            String statement = "SELECT " + "ACCOUNTS_EVALUATED" + //$NON-NLS-1$ //$NON-NLS-2$
                    " FROM " + PolicyAnalysisDBConstants.POLICY_ANALYSIS_TBL_NAME + //$NON-NLS-1$
                    " WHERE " + "ANALYSIS_ID" + " = ?";//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            sqlStmt = conn.prepareStatement(statement);
            sqlStmt.setString(1, previewId);
            sqlStmt.executeQuery();

            rs = sqlStmt.getResultSet();
            if (rs.next()) {
                return rs.getInt(1);
            }

            // With no matching analysis row the evaluated total is reported as 0.
            return 0;
        } catch (SQLException e) {
            trace.exception(Level.DEBUG_MIN, this, "getAccountsEvaluated", e); //$NON-NLS-1$
            StandardExceptionParameters.logException(this, "getAccountsEvaluated", e); //$NON-NLS-1$
            throw PolicySimulationException.wrapPolicySimulationException(e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getAccountsEvaluated", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getAccountsEvaluated", "CTGIME603E");//$NON-NLS-1$ //$NON-NLS-2$
            }

            try {
                if (sqlStmt != null) {
                    sqlStmt.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getAccountsEvaluated", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getAccountsEvaluated", "CTGIME603E"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getAccountsEvaluated", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getAccountsEvaluated", "CTGIME604E");//$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Get all the account attributes for the specified account under the specified policy analysis.
     * @param prvID policy analysis id
     * @param acctID account change id
     * @return account attributes under the specified policy analysis, empty collection or a collection of <code>PPPreviewAccountAttributes</code> 
     * objects
     * @throws PolicySimulationException
     */
    public Collection getPreviewAccountAttributes(String prvID, String acctID) throws PolicySimulationException {

        // The connection is released in the finally block before the grouping loop below runs, so
        // any extra lookup made there uses a fresh connection.
        Connection conn = getConnection();
        PreparedStatement sqlStmt = null;
        ResultSet rs = null;
        // Maps each attribute name to a Vector of PPPreviewAttributeValueOperation objects; as a
        // HashMap it gives no particular order, so attributes in the result need not follow row
        // order.
        HashMap attrMap = new HashMap();
        // Result collection; empty when the account has no attribute rows for this analysis.
        Collection attrList = new Vector();

        try {
            // SELECT * is read by column position below (2 name, 3 value, 4 operation type), so
            // the code depends on the column order of the attribute table.
            String statement = "SELECT * FROM " + //$NON-NLS-1$
                    PolicyAnalysisDBConstants.ATTR_TBL_NAME +
                    " WHERE " + "ACCT_CHANGE_ID" + " = ? AND " + //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
                    "POLICY_ANALYSIS_ID" + " = ?"; //$NON-NLS-1$ //$NON-NLS-2$

            sqlStmt = conn.prepareStatement(statement);
            sqlStmt.setString(1, acctID);
            sqlStmt.setString(2, prvID);
            sqlStmt.execute();

            logSQLWarnings("getPreviewAccountAttributes", sqlStmt.getWarnings()); //$NON-NLS-1$ 
            rs = sqlStmt.getResultSet();
            String currAttrName = "";
            String currAttrVal = "";
            // Each row is one value operation; rows sharing an attribute name end up in the same
            // Vector in result-set order.
            while (rs.next()) { // go through each row to group attr value operations by attr name
                currAttrName = rs.getString(2); // attr name
                int currOpType = rs.getInt(4); // operation type 
                PPPreviewAttributeValueOperation value = new PPPreviewAttributeValueOperation();
                value.setOperationType(currOpType);

                String attrValue = rs.getString(3); // single value
                // ADD gives an empty old value and the row's value as the new one; REMOVE is the
                // reverse; any other operation type leaves both values unset on the object.
                if (currOpType == AttributeChangeOperation.ADD_ACTION) { // new attr value
                    value.setOldValue("");
                    value.setNewValue(attrValue);
                } else if (currOpType == AttributeChangeOperation.REMOVE_ACTION) { // delete old value
                    value.setOldValue(attrValue);
                    value.setNewValue("");
                } else if (currOpType == AttributeChangeOperation.REPLACE_ACTION) { // replace the old attr value with the new one
                    // REPLACE sets only the new value; the old value is left unset at this point.
                    value.setNewValue(attrValue);
                }

                // Appends to the attribute's existing list or starts a new one, e.g. two ADD rows
                // for the same attribute give one Vector of two operations.
                Object values = attrMap.get(currAttrName);
                if (values != null) {
                    Vector v = (Vector) values;
                    v.add(value);
                    attrMap.put(currAttrName, v);
                } else {
                    Vector newValues = new Vector();
                    newValues.add(value);
                    attrMap.put(currAttrName, newValues);
                }
            }
        } catch (SQLException e) {
            trace.exception(Level.DEBUG_MIN, this, "getPreviewAccountAttributes", e); //$NON-NLS-1$
            StandardExceptionParameters.logException(this, "getPreviewAccountAttributes", e); //$NON-NLS-1$
            throw PolicySimulationException.wrapPolicySimulationException(e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getPreviewAccountErrorsCount", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getPreviewAccountErrorsCount", "CTGIME603E"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            try {
                if (sqlStmt != null) {
                    sqlStmt.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getPreviewAccountAttributes", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getPreviewAccountAttributes", "CTGIME603E"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getPreviewAccountAttributes", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getPreviewAccountAttributes", "CTGIME604E");//$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        // iterate through all keys (attr names) in the map and add vector of value operations to the attr list
        Iterator itr = attrMap.keySet().iterator();
        // Second pass, after the database resources are closed: turns each map entry into one
        // PPPreviewAccountAttributes object.
        while (itr.hasNext()) {
            String attrName = (String) itr.next();
            PPPreviewAccountAttributes attr = new PPPreviewAccountAttributes();
            attr.setAttributeName(attrName);

            Object obj = attrMap.get(attrName);
            if (obj != null) {
                Vector v = (Vector) obj;
                // The first operation of the attribute's list; it is the only one examined by the
                // single-operation check below.
                PPPreviewAttributeValueOperation operation = (PPPreviewAttributeValueOperation) v.get(0);                
                // When the attribute has exactly one operation and its type is 2, the current
                // directory value is looked up and used as the old value; every other case is
                // added unchanged.
                if((v.size() == 1) && (operation.getOperationType()==2)){                	
                	// Each such attribute costs another database query and a directory lookup
                	// through getAccountAttributeValue, and any failure there propagates out of
                	// this method.
                	String oldValue = getAccountAttributeValue(prvID, acctID, attrName);
                	//add only when old value changed
                	if(!oldValue.equals(operation.getNewValue())){
                    	operation.setOldValue(oldValue);  
                    	// Writes the operation, now carrying its old value, back into the same
                    	// Vector that the map holds.
                    	v.set(0, operation);
                		attr.setAttributeValueOperations(v);
                		attrList.add(attr);
                	}
                }else{                
	                // Attributes with several operations, or a single operation of another type,
	                // keep the old and new values set in the first pass.
	                attr.setAttributeValueOperations((Vector) attrMap.get(attrName));
	                attrList.add(attr);
                }
            }
        }

        return attrList;
    }

    /**
     * Get the count of preview errors under the specified policy analysis.
     * @param prvID policy analysis id
     * @return count of preview errors under the specified policy analysis
     * @throws PolicySimulationException
     */
    public int getPreviewAccountErrorsCount(String prvID) throws PolicySimulationException {
        // Counts error rows of this analysis in a new connection, separate from any other call.
        Connection conn = getConnection();
        PreparedStatement sqlStmt = null;
        ResultSet rs = null;

        try {
            // COUNT(*) without GROUP BY returns one row even when no error rows match, giving 0 in
            // that case.
            String statement = "SELECT COUNT(*) FROM " + PolicyAnalysisDBConstants.ERROR_TBL_NAME +//$NON-NLS-1$
                    " WHERE " + "POLICY_ANALYSIS_ID" + " = ?";//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            sqlStmt = conn.prepareStatement(statement);
            sqlStmt.setString(1, prvID);
            sqlStmt.execute();

            logSQLWarnings("getPreviewAccountErrorsCount", sqlStmt.getWarnings()); //$NON-NLS-1$ 
            rs = sqlStmt.getResultSet();
            // The count is the first column of that row.
            if (rs.next()) {
                return rs.getInt(1);
            }

            return 0;

        } catch (SQLException e) {
            trace.exception(Level.DEBUG_MIN, this, "getPreviewAccountErrorsCount", e); //$NON-NLS-1$
            StandardExceptionParameters.logException(this, "getPreviewAccountErrorsCount", e); //$NON-NLS-1$
            throw PolicySimulationException.wrapPolicySimulationException(e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getPreviewAccountErrorsCount", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getPreviewAccountErrorsCount", "CTGIME603E"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            try {
                if (sqlStmt != null) {
                    sqlStmt.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getPreviewAccountErrorsCount", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getPreviewAccountErrorsCount", "CTGIME603E"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getPreviewAccountErrorsCount", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getPreviewAccountErrorsCount", "CTGIME604E");//$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Get the account errors recorded under the specified policy analysis.
     * @param prvID policy analysis id
     * @return a collection of <code>PPPreviewAccountError</code> objects
     * @throws PolicySimulationException
     */
    public Collection getPreviewAccountErrors(String prvID) throws PolicySimulationException {
        // Each error row becomes one PPPreviewAccountError; the list is empty when the analysis
        // has no error rows.
        Connection conn = getConnection();
        PreparedStatement sqlStmt = null;
        ResultSet rs = null;
        ArrayList result = new ArrayList();

        try {
            // SELECT * is read by column position below (5–8 account description, 11 attribute
            // name, 12 error type, 14 message), so the code depends on the column order of the
            // error table.
            String statement = "SELECT * FROM " + PolicyAnalysisDBConstants.ERROR_TBL_NAME + //$NON-NLS-1$
                    " WHERE " + "POLICY_ANALYSIS_ID" + " = ?"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            sqlStmt = conn.prepareStatement(statement);
            sqlStmt.setString(1, prvID);
            sqlStmt.execute();

            logSQLWarnings("getPreviewAccountErrors", sqlStmt.getWarnings()); //$NON-NLS-1$	
            rs = sqlStmt.getResultSet();
            while (rs.next()) {

                // Error type 0 builds an EntityError, 1 a ScriptError, and any other value a plain
                // AnalysisError.
                int errorType = rs.getInt(12);
                //construct a analysis error object according to the type
                AnalysisError analysisError;
                if (errorType == 0) {
                    analysisError = new EntityError();
                } else if (errorType == 1) {
                    analysisError = new ScriptError();
                } else {
                    analysisError = new AnalysisError();
                }

                //set account description : service name, service DN, owner name, owner DN                
                AccountDescription desc = new AccountDescription();
                // Columns 5 to 8 hold service name, service DN, owner name and owner DN; the two
                // DNs are wrapped in DistinguishedName objects.
                desc.setServiceName(rs.getString(5));
                desc.setServiceDN(new DistinguishedName(rs.getString(6)));
                desc.setOwnerName(rs.getString(7));
                desc.setOwnerDN(new DistinguishedName(rs.getString(8)));

                //set error message to the analysis error
                analysisError.setErrorMessage(rs.getString(14));

                // The analysis error and account description are combined into an
                // AccountAnalysisError, which the preview error object wraps.
                AccountAnalysisError accountError = new AccountAnalysisError();
                accountError.setAccountError(analysisError);
                accountError.setAccountDescription(desc);

                PPPreviewAccountError previewError = new PPPreviewAccountError(accountError);
                // The attribute name from column 11 is set on the preview error itself, not on the
                // wrapped analysis error.
                previewError.setAttributeName(rs.getString(11));
                result.add(previewError);

            }

            // Traces how many error objects were built, only at DEBUG_MAX.
            if (trace.isLoggable(Level.DEBUG_MAX)) {
                trace.text(Level.DEBUG_MAX, this, "getPreviewAccountErrors", "total error object is " + result.size()); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } catch (SQLException e) {
            trace.exception(Level.DEBUG_MIN, this, "getPreviewAccountErrors", e); //$NON-NLS-1$
            StandardExceptionParameters.logException(this, "getPreviewAccountErrors", e); //$NON-NLS-1$
            throw PolicySimulationException.wrapPolicySimulationException(e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getPreviewAccountErrorsCount", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getPreviewAccountErrorsCount", "CTGIME603E"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            try {
                if (sqlStmt != null) {
                    sqlStmt.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getPreviewAccountErrors", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getPreviewAccountErrors", "CTGIME603E"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getPreviewAccountErrors", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getPreviewAccountErrors", "CTGIME604E");//$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        return result;
    }

    /**
     * Get the account attribute value(single) for the specified policy analysis.
     * @param prvID policy analysis id
     * @param accountChangeID account change id
     * @param attrName attribute name
     * @return account attribute value(single) for the specified policy analysis
     * @throws PolicySimulationException
     */
    public String getAccountAttributeValue(String prvID, String accountChangeID, String attrName) throws PolicySimulationException {
        // Works in two stages: a database query maps the account change ID to the stored account
        // identifier, then that identifier is looked up as a DN in the directory.
        Connection conn = getConnection();
        PreparedStatement sqlStmt = null;
        ResultSet rs = null;
        String accountID = null;

        try {
            // Reads ACCT_IDENTIFIER from the account table row matching both the change ID and the
            // analysis ID.
            String statement = "SELECT " + "ACCT_IDENTIFIER" + " FROM " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    PolicyAnalysisDBConstants.ACCT_TBL_NAME +
                    " WHERE " + "CHANGE_ID" + " = ? AND " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    "POLICY_ANALYSIS_ID" + " = ?"; //$NON-NLS-1$ //$NON-NLS-2$

            sqlStmt = conn.prepareStatement(statement);
            sqlStmt.setString(1, accountChangeID);
            sqlStmt.setString(2, prvID);
            sqlStmt.execute();

            logSQLWarnings("getAccountAttributeValue", sqlStmt.getWarnings()); //$NON-NLS-1$ 
            rs = sqlStmt.getResultSet();
            rs.next();

            // The first column of the current row is taken as the account identifier.
            accountID = rs.getString(1);
        } catch (SQLException e) {
            trace.exception(Level.DEBUG_MIN, this, "getAccountAttributeValue", e); //$NON-NLS-1$
            throw PolicySimulationException.wrapPolicySimulationException(e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getPreviewAccountErrorsCount", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getPreviewAccountErrorsCount", "CTGIME603E"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            try {
                if (sqlStmt != null) {
                    sqlStmt.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getAccountAttributeValue", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getAccountAttributeValue", "CTGIME603E"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "getAccountAttributeValue", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "getAccountAttributeValue", "CTGIME604E");//$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        // A null identifier, or the text NULL in any letter case, skips the directory and yields
        // an empty string.
        if (accountID != null && !accountID.equalsIgnoreCase("NULL")) {
            //we already have account ID from policy preview table, so do a direct account search!
            AccountEntity entity;
            try {
                // Looks the account up directly by its DN; a communication failure or a missing
                // object is wrapped as PolicySimulationException.
                entity = new AccountSearch().lookup(new DistinguishedName(accountID));
            } catch (ModelCommunicationException e) {
                trace.exception(Level.DEBUG_MIN, this, "getAccountAttributeValue", e); //$NON-NLS-1$
                throw PolicySimulationException.wrapPolicySimulationException(e);
            } catch (ObjectNotFoundException e) {
                trace.exception(Level.DEBUG_MIN, this, "getAccountAttributeValue", e); //$NON-NLS-1$
                StandardExceptionParameters.logException(this, "getAccountAttributeValue", e); //$NON-NLS-1$
                throw PolicySimulationException.wrapPolicySimulationException(e);
            }

            // The account's directory object is read for the requested attribute; an account
            // without that attribute yields an empty string.
            Account account = (Account) entity.getDirectoryObject();
            AttributeValue attr = account.getAttribute(attrName);
            if (attr == null) {
                return "";
            }

            try {
                // A new LDAPSchema is created on each call to check the attribute definition.
                LDAPSchema schema = new LDAPSchema();
                SchemaAttribute schemaAttr = schema.getAttributeSchema(attrName);

                // Only a single-valued attribute with a non-null value returns that value; a
                // multi-valued attribute always yields an empty string, even when it holds values.
                if ((schemaAttr.isSingleValued()) && (attr.getSingleValue() != null)) {
                    return (String) attr.getSingleValue();
                } else {
                    return "";
                }
            } catch (SchemaException e) {
                trace.exception(Level.DEBUG_MIN, this, "getAccountAttributeValue", e); //$NON-NLS-1$
                throw PolicySimulationException.wrapPolicySimulationException(e);
            }

        } else {

            return "";
        }
    }

    /**
     * Set the policy preview status to aborted for the specified policy analysis.
     * @param previewId policy analysis id
     * @throws PolicySimulationException
     */
    public void doAbort(String previewId) throws PolicySimulationException {

        // Acquired outside the try like the other writers, so a failed acquisition needs no
        // cleanup.
        Connection conn = getConnection();
        PreparedStatement sqlStmt = null;

        try {
            // Sets the STATUS column of the row whose ANALYSIS_ID matches; the status value is
            // bound as the first parameter.
            String statement = "UPDATE " + PolicyAnalysisDBConstants.PREVIEW_TBL_NAME + " SET STATUS = ? " + "WHERE ANALYSIS_ID = ?"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            //updating.
            sqlStmt = conn.prepareStatement(statement);
            // The stored value is the IPolicyAnalysisStatus.ABORTED constant; the analysis ID
            // selects the row.
            sqlStmt.setInt(1, IPolicyAnalysisStatus.ABORTED); // aborted status
            sqlStmt.setString(2, previewId);
            // Zero matching rows is not treated as an error; the update count is not checked.
            sqlStmt.executeUpdate();

            logSQLWarnings("doAbort", sqlStmt.getWarnings()); //$NON-NLS-1$
        } catch (SQLException e) {
            trace.exception(Level.DEBUG_MIN, this, "doAbort", e); //$NON-NLS-1$
            StandardExceptionParameters.logException(this, "doAbort", e); //$NON-NLS-1$
            throw PolicySimulationException.wrapPolicySimulationException(e);
        } finally {
            try {
                if (sqlStmt != null) {
                    sqlStmt.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "doAbort", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "doAbort", "CTGIME603E"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "doAbort", e); //$NON-NLS-1$
                messageLogger.logWarning(this, "doAbort", "CTGIME604E");//$NON-NLS-1$ //$NON-NLS-2$
            }
        }

    }

    private PPPreviewAttributeValueOperation newAttrValObj(String oldValue, String newValue, int presence, int privilege) {
        PPPreviewAttributeValueOperation attrVal = new PPPreviewAttributeValueOperation();
        attrVal.setOldValue(oldValue);
        attrVal.setNewValue(newValue);
        attrVal.setOperationType(presence);
        attrVal.setPrivilegeActionType(privilege);
        return attrVal;
    }

    private boolean isOld(int valPresence) {
        return valPresence == ATTR_VALUE_PRESENCE.REMOVE ? true : false;
    }

    private boolean isNew(int valPresence) {
        return valPresence == ATTR_VALUE_PRESENCE.ADD ? true : false;
    }

    private boolean noChange(int valPresence) {
        return valPresence == ATTR_VALUE_PRESENCE.UNCHANGED ? true : false;
    }

    /**
     * Static so it needs no instance; naming-lookup and SQL failures are both logged under
     * CLASS_NAME and wrapped, so callers only ever see PolicySimulationException.
     */
    private static Connection getConnection() throws PolicySimulationException {
        try {
            return DBConnectionManager.getConnection();
        } catch (NamingException e) {
            trace.exception(Level.DEBUG_MIN, CLASS_NAME, "getConnection", e); //$NON-NLS-1$
            StandardExceptionParameters.logException(CLASS_NAME, "getConnection", e); //$NON-NLS-1$
            throw PolicySimulationException.wrapPolicySimulationException(e);
        } catch (SQLException e) {
            trace.exception(Level.DEBUG_MIN, CLASS_NAME, "getConnection", e); //$NON-NLS-1$
            StandardExceptionParameters.logException(CLASS_NAME, "getConnection", e); //$NON-NLS-1$
            throw PolicySimulationException.wrapPolicySimulationException(e);
        }
    }

    /**
     * Walks the whole SQLWarning chain and writes message CTGIME609E once per warning, e.g. three
     * chained warnings give three trace entries; below DEBUG_MAX the chain is not read at all.
     */
    private void logSQLWarnings(String method, SQLWarning warning) {
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            while (warning != null) {
                trace.message(Level.DEBUG_MAX, this, method, "CTGIME609E"); //$NON-NLS-1$
                warning = warning.getNextWarning();
            }
        }
    }
}
