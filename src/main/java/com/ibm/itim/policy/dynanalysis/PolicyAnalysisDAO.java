/*
 * Tracks one policy analysis run as a single row of the policy analysis table, keyed by
 * ANALYSIS_ID. The static createSession inserts that row in the INITIALIZING status and returns
 * its key. An instance built with that key then changes the status, bumps the started and
 * completed worker counters, reads progress back as a PolicyAnalysisState, and finally deletes the
 * row. updateWorkerTotal ties the counters together: it fixes the worker total once partitioning
 * is complete and moves the run to COMPLETED when every counted worker has finished. Each method
 * opens its own connection through getConnection and closes it before returning, so no connection
 * or statement outlives a call.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.naming.NamingException;

/**
 * This class represents Database access layer for Policy Analysis table
 */

public class PolicyAnalysisDAO implements PolicyAnalysisDBConstants, IPolicyAnalysisReason {
    /** Trace logger used by PolicyAnalysisDAOEntryExit. */
    public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$__TRC = JLogUtil.getTraceLogger(PolicyAnalysisDAO.class);

    /**
     * Used as the source-class argument when trace calls run in static code, where no instance is
     * available to pass.
     */
    private static final String CLASS_NAME = PolicyAnalysisDAO.class.getName();

    private static final PDLogger trace = JLogUtil.getTraceLogger(CLASS_NAME);

    /**
     * ANALYSIS_ID value that every instance method uses to pick its row; it is fixed at
     * construction and never changed afterwards.
     */
    private String sessionId = null;

    /**
     * The id should be a key that createSession returned. With an unknown id the updates and the
     * delete match no rows, and getState returns null.
     */
    public PolicyAnalysisDAO(String analysisSessionId) {
        sessionId = analysisSessionId;
    }

    /**
     * Creates a new analysis session record and returns its generated id.
     */
    public static String createSession(int changeType, int systemEvent,
            int analysisContext) throws PolicyAnalysisException {

        // The generated long is turned into its decimal string, which becomes the ANALYSIS_ID of
        // the new row and the value handed back to the caller.
        long id = GUIDGenerator.gInstance().guid();

        String uniqueKey = Long.toString(id);

        // Taken before the try block, so a failure here reaches the caller already wrapped by
        // getConnection, and there is nothing to close.
        Connection conn = getConnection();
        PreparedStatement sqlStmt = null;
        try
        {
            //insert new record in the policy analysis table

            StringBuffer sqlQuery = new StringBuffer("INSERT INTO ");
            sqlQuery.append(POLICY_ANALYSIS_TBL_NAME);
            sqlQuery.append(" (");
            sqlQuery.append("ANALYSIS_ID").append(", ");
            sqlQuery.append("STATUS").append(", ");
            sqlQuery.append("REASON").append(", ");
            sqlQuery.append("CONTEXT").append(", ");
            sqlQuery.append("LAST_ACCESSED").append(", ");
            sqlQuery.append("CHANGE_TYPE");
            sqlQuery.append(") VALUES(?, ?, ?, ?, ?, ?)");
            sqlStmt = conn.prepareStatement(sqlQuery.toString());
            sqlStmt.setString(1, uniqueKey);
            // Each int argument is narrowed to short, so a value outside the short range wraps
            // before it is stored; for example, 70000 would be written as 4464.
            sqlStmt.setShort(2, (short)IPolicyAnalysisStatus.INITIALIZING);
            // The systemEvent argument is stored in the REASON column, not in a column named after
            // events.
            sqlStmt.setShort(3, (short)systemEvent);
            sqlStmt.setShort(4, (short)analysisContext);
            long mill = System.currentTimeMillis();
            Calendar cal = Calendar.getInstance();
            cal.getTimeInMillis();
            // create a java timestamp object
            Timestamp sqldate = new Timestamp( mill );

            // LAST_ACCESSED starts at the creation time; the worker counter updates later move it
            // forward.
            sqlStmt.setTimestamp(5, sqldate);
            sqlStmt.setShort(6, (short)changeType);
            sqlStmt.executeUpdate();

        } catch (SQLException e)
        {
            // Only SQL failures are wrapped here; errors from closing resources below are traced
            // and never replace the returned key or an exception already thrown.
            throw PolicyAnalysisException.
                    wrapPolicyAnalysisException(e);
        } finally {


            try {
                // The statement is closed before the connection, and each close has its own try,
                // so a failure closing the statement still lets the connection be closed.
                if (sqlStmt != null) {
                    sqlStmt.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, CLASS_NAME, "createSession", e);
            }

            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, CLASS_NAME, "createSession", e);
            }

        }
        return uniqueKey;
    }


    /**
     * Removes the session record from the policy analysis table
     * and clears the cached data of the session.
     */
    public void removeSession() throws PolicyAnalysisException{
        Connection conn = getConnection();
        String sqlStatement = null;
        PreparedStatement sqlStmt = null;

        try {
            // A delete that matches no row is not an error, so removing an already removed session
            // succeeds and still clears the cache.
            sqlStatement = new String("DELETE FROM " + POLICY_ANALYSIS_TBL_NAME + " WHERE "
                                      + "ANALYSIS_ID" + " = ?");

            sqlStmt = conn.prepareStatement(sqlStatement);
            sqlStmt.setString(1, sessionId);

            sqlStmt.execute();

            //clear cached data for this session
            PolicyCacheMaintenanceImpl cacheHandler = new PolicyCacheMaintenanceImpl();
            // Runs only after the delete succeeded; if the delete throws, the cached data for the
            // session is left as it was.
            cacheHandler.clearCache(sessionId);

        } catch (SQLException sqlE) {
            trace.exception(Level.DEBUG_MIN, this, "removeSession", sqlE);
            throw PolicyAnalysisException.wrapPolicyAnalysisException(sqlE);
        } finally {

            try {
                if (sqlStmt != null) {
                    sqlStmt.close();
                }
            } catch (Exception e) {
                if (trace.isLoggable(Level.DEBUG_MAX)) {
                    trace.exception(Level.DEBUG_MAX, CLASS_NAME, "removeSession", e);
                }
            }

            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                if (trace.isLoggable(Level.DEBUG_MAX)) {
                    trace.exception(Level.DEBUG_MAX, CLASS_NAME, "removeSession", e);
                }
            }

        }
    }


    /**
     * Update status in db
     */
    public void updateStatus(int newStatus) throws PolicyAnalysisException{
        Connection conn = null;

        PreparedStatement sqlStmt = null;
        // The commit flag is set after the update but is not read anywhere in the method.
        boolean commit = false;

        try {
            // Unlike createSession, the connection is fetched inside the try, so any failure,
            // including a connection failure, goes through the catch-all below and is traced and
            // rewrapped.
            conn = getConnection();
            StringBuffer sqlQuery = new StringBuffer("UPDATE ");
            sqlQuery.append(POLICY_ANALYSIS_TBL_NAME);
            sqlQuery.append(" SET ").append("STATUS").append(" = ? ");
            sqlQuery.append(" WHERE ").append("ANALYSIS_ID").append(" = ?");
            sqlStmt = conn.prepareStatement(sqlQuery.toString());

            sqlStmt.setShort(1, (short)newStatus);
            sqlStmt.setString(2, sessionId);
            sqlStmt.executeUpdate();
            commit = true;

        } catch (Exception ex) {
            trace.exception(Level.DEBUG_MIN, this, "updateStatus", ex);
            throw PolicyAnalysisException.wrapPolicyAnalysisException(ex);
        } finally {

            try {
                if (sqlStmt != null) {
                    sqlStmt.close();
                }
            } catch (Exception e) {
                if (trace.isLoggable(Level.DEBUG_MAX)) {
                    trace.exception(Level.DEBUG_MAX, CLASS_NAME, "updateStatus", e);
                }
            }

            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                if (trace.isLoggable(Level.DEBUG_MAX)) {
                    trace.exception(Level.DEBUG_MAX, CLASS_NAME, "updateStatus", e);
                }
            }
        }
    }

    public PolicyAnalysisState getState() throws PolicyAnalysisException {

        // Returns null instead of an object when no row has this session id, so callers must check
        // for null.
        PolicyAnalysisState currentState = new PolicyAnalysisState();
        Connection conn = null;
        boolean commit = false;
        PreparedStatement sqlStmt = null;

        try {
            conn = getConnection();
            StringBuffer sqlQuery = new StringBuffer("SELECT ");
            sqlQuery.append("STATUS").append(", ");
            sqlQuery.append("CONTEXT").append(", ");
            sqlQuery.append("WORKERS_STARTED").append(", ");
            sqlQuery.append("WORKERS_COMPLETED");
            sqlQuery.append(" FROM ");
            sqlQuery.append(POLICY_ANALYSIS_TBL_NAME);
            sqlQuery.append(" WHERE ").append("ANALYSIS_ID").append("= ? ");
            sqlStmt = conn.prepareStatement(sqlQuery.toString());
            sqlStmt.setString(1, sessionId);
            sqlStmt.execute();
            ResultSet rs = sqlStmt.getResultSet();

            boolean found = rs.next();
            if (found) {
                int status = rs.getShort(1);
                int context = rs.getShort(2);
                int workersStarted = rs.getInt(3);
                int workersCompleted = rs.getInt(4);

                currentState.setState(status);
                currentState.setAnalysisContext(context);

                // The ratio is computed only when both counters are nonzero, which also avoids
                // dividing by zero. For example, 8 started and 6 completed gives 0.75; 0 started
                // gives 0.
                if (workersCompleted != 0 && workersStarted != 0) {
                    currentState.setCompletedRatio(
                            (float) workersCompleted / workersStarted);
                } else {
                    currentState.setCompletedRatio((float) 0);
                }
                commit = true;
            } else {
                currentState = null;
            }

        } catch (SQLException ex) {
            trace.exception(Level.DEBUG_MIN, this, "getState", ex);
            throw PolicyAnalysisException.wrapPolicyAnalysisException(ex);
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
            // Null is passed for the result set, whose only reference is the local rs inside the
            // try block.
            DBConnectionManager.safeClose(conn, sqlStmt, null);
        }


        return currentState;
    }


    /*
     * update WORKERS_STARTED column in the policy analysis table
     */
    public void incrementStartedWorkersCount() throws PolicyAnalysisException {

        Connection conn = getConnection();

        PreparedStatement sqlStmt = null;

        try {
            StringBuffer sqlQuery = new StringBuffer("UPDATE ");
            sqlQuery.append(POLICY_ANALYSIS_TBL_NAME);
            // The increment is done by the database in the UPDATE itself, so concurrent workers
            // each add one without reading the old value in Java first.
            sqlQuery.append(" SET ").append("WORKERS_STARTED").append(" = ").
                    append("WORKERS_STARTED").append(" + 1, ");
            sqlQuery.append("LAST_ACCESSED").append(" = ?");
            sqlQuery.append(" WHERE ").append("ANALYSIS_ID").append(" = ?");
            sqlStmt = conn.prepareStatement(sqlQuery.toString());

            long mill = System.currentTimeMillis();
            Calendar cal = Calendar.getInstance();
            cal.getTimeInMillis();
            // create a java timestamp object
            Timestamp sqldate = new Timestamp( mill );

            // Parameter 1 is the timestamp and parameter 2 the id, matching the order of the two
            // placeholders in the built statement.
            sqlStmt.setTimestamp(1, sqldate);
            sqlStmt.setString(2, sessionId);
            sqlStmt.executeUpdate();

        } catch (SQLException e) {
            trace.exception(Level.DEBUG_MIN, this, "incrementStartedWorkersCount",
                            e);
            throw PolicyAnalysisException.wrapPolicyAnalysisException(e);
        } finally {
            DBConnectionManager.safeClose(conn, sqlStmt, null);
        }
    }


    /*
     * update WORKERS_COMPLETED column in the policy analysis table
     */
    public void incrementCompletedWorkersCount() throws PolicyAnalysisException {

        Connection conn = null;
        PreparedStatement sqlStmt = null;
        boolean commit = false;

        try {
            conn = getConnection();
            StringBuffer sqlQuery = new StringBuffer("UPDATE ");
            sqlQuery.append(POLICY_ANALYSIS_TBL_NAME);
            // Same in-database increment as incrementStartedWorkersCount. Its result is what
            // updateWorkerTotal later compares against the started count and the total.
            sqlQuery.append(" SET ").append("WORKERS_COMPLETED").append(" = ").
                    append("WORKERS_COMPLETED").append(" + 1, ");
            sqlQuery.append("LAST_ACCESSED").append(" = ?");
            sqlQuery.append(" WHERE ").append("ANALYSIS_ID").append(" = ?");

            sqlStmt = conn.prepareStatement(sqlQuery.toString());

            long mill = System.currentTimeMillis();
            Calendar cal = Calendar.getInstance();
            cal.getTimeInMillis();
            // create a java timestamp object
            Timestamp sqldate = new Timestamp( mill );

            sqlStmt.setTimestamp(1, sqldate);
            sqlStmt.setString(2, sessionId);
            sqlStmt.executeUpdate();
            commit = true;

        } catch (Exception e) {
            trace.exception(Level.DEBUG_MIN, this, "incrementCompletedWorkersCount",
                            e);
            throw PolicyAnalysisException.wrapPolicyAnalysisException(e);
        } finally {
            // Closing is delegated to the shared helper, while setTotal and updateStatus close
            // each resource themselves in separate try blocks.
            DBConnectionManager.safeClose(conn, sqlStmt, null);
        }

    }

    /*
     * Update Total of maximum worker count
     */
    public void setTotal() throws PolicyAnalysisException {

        Connection conn = getConnection();
        PreparedStatement sqlStmt = null;
        try {
            StringBuffer sqlQuery = new StringBuffer("UPDATE ");
            sqlQuery.append(POLICY_ANALYSIS_TBL_NAME);
            // The total is copied from the database's current WORKERS_STARTED at the moment this
            // statement runs, not from any value the caller passes in.
            sqlQuery.append(" SET ").append("WORKERS_TOTAL").append(" = ").append(
                    "WORKERS_STARTED");
            sqlQuery.append(" WHERE ").append("ANALYSIS_ID").append(" = ? ");
            sqlStmt = conn.prepareStatement(sqlQuery.toString());
            sqlStmt.setString(1, sessionId);
            sqlStmt.executeUpdate();
        } catch (SQLException e) {
            trace.exception(Level.DEBUG_MIN, this, "setTotal", e);
            throw PolicyAnalysisException.wrapPolicyAnalysisException(e);
        } finally {

            // Close resources

            try {
                if (sqlStmt != null) {
                    sqlStmt.close();
                }
            } catch (Exception e) {
                if (trace.isLoggable(Level.DEBUG_MAX)) {
                    trace.exception(Level.DEBUG_MAX, CLASS_NAME, "setTotal", e);
                }
            }

            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                if (trace.isLoggable(Level.DEBUG_MAX)) {
                    trace.exception(Level.DEBUG_MAX, CLASS_NAME, "setTotal", e);
                }
            }

        }

    }


    /*
     * Set the worker total if it is not set yet and the status is 9;
     * mark the analysis complete (status 4) once all workers are done
     */
    public void updateWorkerTotal() throws PolicyAnalysisException {

        Connection conn = getConnection();
        PreparedStatement sqlStmt = null;
        ResultSet rs = null;
        // These start at zero, so if no row is found both checks below see a total of 0, and the
        // status is never set to COMPLETED.
        int status = 0;
        int workerStarted = 0;
        int workerCompleted = 0;
        int workerTotal = 0;

        try {
            StringBuffer sqlQuery = new StringBuffer("SELECT ");
            sqlQuery.append("STATUS").append(", ");
            sqlQuery.append("WORKERS_STARTED").append(", ");
            sqlQuery.append("WORKERS_COMPLETED").append(", ");
            sqlQuery.append("WORKERS_TOTAL").append(" FROM ");
            sqlQuery.append(POLICY_ANALYSIS_TBL_NAME);
            sqlQuery.append(" WHERE ").append("ANALYSIS_ID").append(" = ?");
            sqlStmt = conn.prepareStatement(sqlQuery.toString());
            sqlStmt.setString(1, sessionId);

            rs = sqlStmt.executeQuery();

            if (rs.next()) {
                status = rs.getInt(1);
                workerStarted = rs.getInt(2);
                workerCompleted = rs.getInt(3);
                workerTotal = rs.getInt(4);
            }
        } catch (NullPointerException e) {
             trace.exception(Level.DEBUG_MIN, this, "updateWorkerTotal", e);
             StandardExceptionParameters.logException(this, "updateWorkerTotal", e);
             throw PolicyAnalysisException.wrapPolicyAnalysisException(e);
        }
        catch (SQLException e) {
            trace.exception(Level.DEBUG_MIN, this, "updateWorkerTotal", e);
            StandardExceptionParameters.logException(this, "updateWorkerTotal", e);
            throw PolicyAnalysisException.wrapPolicyAnalysisException(e);
        } finally {
            // Close Resources
            try {
                // The result set, statement and connection are closed in that order before any
                // follow-up update, so setTotal and updateStatus each open a fresh connection.
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "updateWorkerTotal", e);
            }

            try {
                if (sqlStmt != null) {
                    sqlStmt.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "updateWorkerTotal", e);
            }

            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                trace.exception(Level.DEBUG_MIN, this, "updateWorkerTotal", e);
            }

        }


        // The total is recorded only once: when it is still 0 and partitioning has finished. The
        // local copy is set to the started count read earlier so the completion check can use it
        // without a second read.
        if ((workerTotal == 0) && (status == IPolicyAnalysisStatus.PARTITIONING_COMPLETE)) {
            setTotal();
            workerTotal = workerStarted;
        }
        // For example, with a stored total of 0, status PARTITIONING_COMPLETE, 5 started and 5
        // completed, setTotal stores 5 and the status becomes COMPLETED. With 3 completed nothing
        // changes until a later call sees 5.
        if ((workerTotal != 0) && (workerStarted == workerCompleted) &&
            (workerCompleted == workerTotal) ) {
            updateStatus(IPolicyAnalysisStatus.COMPLETED);
        }
    }

    /**
     * @return connection to the db
     */
    private static Connection getConnection() throws PolicyAnalysisException{

        // Turns the lookup (NamingException) and database (SQLException) failures of the
        // connection manager into PolicyAnalysisException, so every public method declares just
        // that one exception type.
        try {
            return DBConnectionManager.getConnection();
        } catch (NamingException ne) {
            throw PolicyAnalysisException.wrapPolicyAnalysisException(ne);
        } catch (SQLException se) {
            throw PolicyAnalysisException.wrapPolicyAnalysisException(se);
        }
    }
}
