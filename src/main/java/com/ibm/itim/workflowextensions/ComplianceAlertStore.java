/*
 * Stores compliance alert rows in one database table. Each row ties an issue DN to a workflow
 * process id, an activity id, an account DN, a participant DN and a STARTED value. `create`
 * inserts rows with activity 0 and null participant and STARTED. Later updates set the activity by
 * process id, fill STARTED and the participant by issue DN, or rewrite account DNs. The select
 * methods turn rows into `ComplianceAlertRawItem` objects, and the delete methods remove rows by
 * issue DN or activity. Each operation gets its own connection from `DBConnectionManager` and
 * closes its resources in a finally block; SQL and naming errors are traced and rethrown as
 * `EntityFailure`.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.naming.NamingException;

public class ComplianceAlertStore {
    private static final String CLASS_NAME = ComplianceAlertStore.class.getName();

    // Set up Tracing.
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ComplianceAlertStore.class);

    // Set up Profiling.
    private static final PDLogger profilingTraceLogger =
            JLogUtil.getTraceLoggerByCategory("profiling." + CLASS_NAME);

    // singleton
    private static ComplianceAlertStore instance = new ComplianceAlertStore();

    /**
     * Every SQL string below qualifies this table with the `DBConnectionManager.DBOWNER` schema,
     * concatenated once when the class is initialised.
     */
    private static final String TABLE_NAME = "COMPLIANCE_ALERT";

    /**
     * The six placeholders are bound by `create` in this column order: process id, issue DN,
     * activity id, account DN, participant DN, started.
     */
    private static final String SQL_INSERT = "INSERT INTO " + DBConnectionManager.DBOWNER + "." + TABLE_NAME + "(" + "CA_PROC_ID, "
            + "CA_ISSUE_DN, " + "ACTIVITY_ID, " + "ACCOUNT_DN, " + "PARTICIPANT_DN, " + "STARTED" + ")" + " VALUES " + "(?, ?, ?, ?, ?, ?)";

    private static final String SQL_SELECT_PID = "SELECT CA_PROC_ID, CA_ISSUE_DN, ACTIVITY_ID, ACCOUNT_DN, PARTICIPANT_DN" + " FROM "
            + DBConnectionManager.DBOWNER + "." + TABLE_NAME + " WHERE " + "CA_PROC_ID=?";

    private static final String SQL_SELECT_AID = "SELECT CA_PROC_ID, CA_ISSUE_DN, ACTIVITY_ID, ACCOUNT_DN, PARTICIPANT_DN" + " FROM "
            + DBConnectionManager.DBOWNER + "." + TABLE_NAME + " WHERE " + "ACTIVITY_ID=?";

    /**
     * `STARTED IS NULL` keeps only rows that no `updateIssue` or `updateIssues` call has yet given
     * a non-null status.
     */
    private static final String SQL_SELECT_NONSTARTED_AID = "SELECT CA_PROC_ID, CA_ISSUE_DN, ACTIVITY_ID, ACCOUNT_DN, PARTICIPANT_DN" + " FROM "
            + DBConnectionManager.DBOWNER + "." + TABLE_NAME + " WHERE " + "ACTIVITY_ID=? AND STARTED IS NULL";

    /**
     * Unlike the other selects this one also returns STARTED as a sixth column, but
     * `getActivityByIssueDn` reads only column 3.
     */
    private static final String SQL_SELECT_ISSUE_DN = "SELECT CA_PROC_ID, CA_ISSUE_DN, ACTIVITY_ID, ACCOUNT_DN, PARTICIPANT_DN, STARTED"
            + " FROM " + DBConnectionManager.DBOWNER + "." + TABLE_NAME + " WHERE " + "CA_ISSUE_DN=?";

    private static final String SQL_SELECT_NONSTARTED_ISSUE_DN = "SELECT CA_PROC_ID, CA_ISSUE_DN, ACTIVITY_ID, ACCOUNT_DN, PARTICIPANT_DN" + " FROM "
            + DBConnectionManager.DBOWNER + "." + TABLE_NAME + " WHERE CA_ISSUE_DN=? AND STARTED IS NULL";

    /**
     * Matches on process id, so every issue inserted by one `create` call shares the new activity
     * id.
     */
    private static final String SQL_UPDATE_WITH_ACTIVITYID = "UPDATE " + DBConnectionManager.DBOWNER + "." + TABLE_NAME + " SET ACTIVITY_ID = ?"
            + " WHERE CA_PROC_ID = ?";

    private static final String SQL_COUNT_ACTIVITYID = "SELECT COUNT(*) FROM " + DBConnectionManager.DBOWNER + "." + TABLE_NAME + " WHERE ACTIVITY_ID=?";

    /**
     * Matches on issue DN, so every row carrying that DN gets the same status and participant.
     */
    private static final String SQL_UPDATE_STARTED = "UPDATE " + DBConnectionManager.DBOWNER + "." + TABLE_NAME + " SET STARTED = ? , PARTICIPANT_DN = ? WHERE CA_ISSUE_DN = ?";

    private static final String SQL_DELETE_ISSUE = "DELETE FROM " + DBConnectionManager.DBOWNER + "." + TABLE_NAME + " WHERE CA_ISSUE_DN=?";

    private static final String SQL_DELETE_BY_ACTIVITY = "DELETE FROM " + DBConnectionManager.DBOWNER + "." + TABLE_NAME + " WHERE ACTIVITY_ID=?";

	/**
	 * Rows are found by the old account DN. REPLACE rewrites each occurrence of the second bound
	 * value (the old UID) inside the issue DN with the third (the new UID).
	 */
	private static final String SQL_UPDATE_ACCOUNT_DN = "UPDATE " + DBConnectionManager.DBOWNER + "." + TABLE_NAME + " SET ACCOUNT_DN = ? , " +
			"CA_ISSUE_DN = REPLACE (CA_ISSUE_DN, CAST(? AS VARCHAR(50)), CAST(? AS VARCHAR(50))) " +
			"WHERE ACCOUNT_DN = ?";

    /**
     * Private, so the shared instance below is the only one; it holds no per-instance state.
     */
    private ComplianceAlertStore() {
    }

	/**
	 * Returns the instance created eagerly during class initialisation.
	 */
	public static ComplianceAlertStore getInstance() {
		return instance;
    }

    /**
     * Adds one batched insert per DN in `CIs`, all sharing `PID` and `accountDN`. An empty list
     * sends an empty batch. The profiling event is ended and logged in the finally block even when
     * the insert fails.
     */
    public void create(DistinguishedName accountDN, List CIs, long PID) throws EntityFailure {
        ProfilingEvent event = new ProfilingEvent(this, "create()");
        event.start();
 
        Connection conn = null;
    	PreparedStatement createStatement = null;
        try {
            conn = getConnection();
            // Each element must be a `DistinguishedName`; any other type throws
            // `ClassCastException`, which this method does not catch.
            Iterator it = CIs.iterator();
            createStatement = conn.prepareStatement(SQL_INSERT);
    		while (it.hasNext()) {
                DistinguishedName CI = (DistinguishedName) it.next();
                String CIDN = CI.getAsString();
    			createStatement.setLong(1, PID);
    			createStatement.setString(2, CIDN);
    			// Activity 0 marks a row as not yet tied to an activity until
    			// `updateIssueActivity` sets the real id.
    			createStatement.setLong(3, 0);
    			createStatement.setString(4, accountDN.getAsString());
    			createStatement.setString(5, null);
    			createStatement.setString(6, null);
    			createStatement.addBatch();
    		}
    		// All rows go to the database in one round trip. A `SQLException` here is logged and
    		// wrapped like any other.
    		createStatement.executeBatch();
    	} catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "create", e, "create" + " failed: A SQL exception occured.");
            throw EntityFailure.wrapException(e);
    	} finally {
            event.end();
            profilingTraceLogger.text(Level.DEBUG_MAX, this, "create", event.toString());
            DBConnectionManager.safeClose(conn, createStatement, null);
        }
    }

    /**
     * Passes a null `strVar`; `getCIs` binds `PID` as a long unless it equals -1.
     */
    public Collection getByProcessID(long PID) throws EntityFailure {
        return getCIs(SQL_SELECT_PID, PID, null);
    }

    public Collection getNonStartedByActivity(long activityID) throws EntityFailure {
        return getCIs(SQL_SELECT_NONSTARTED_AID, activityID, null);
    }

    public Collection getByActivity(long activityID) throws EntityFailure {
        return getCIs(SQL_SELECT_AID, activityID, null);
    }

    /**
     * Returns the row for this issue DN whose STARTED is still null, or null when there is none.
     * The item reuses the `issueDN` argument instead of reading column 2.
     */
    public ComplianceAlertRawItem getNonStartedByIssueDN(DistinguishedName issueDN) throws EntityFailure {
    	Connection conn = null;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
        ComplianceAlertRawItem ri = null;
    	try {
    		conn = getConnection();
    		// Redundant reset; `rs` is still null from its declaration, and the finally block
    		// handles a null result set.
    		rs = null;
    		ps = conn.prepareStatement(SQL_SELECT_NONSTARTED_ISSUE_DN);
    		ps.setString(1, issueDN.getAsString());
    		rs = ps.executeQuery();
		// Each row overwrites `ri`, so if two unstarted rows share the DN, the second one returned
		// wins.
		while (rs.next()) {
            long processId = rs.getLong(1);
            long activityId = rs.getLong(3);
            DistinguishedName accountDN = getDN(rs.getString(4));
            DistinguishedName participantDN = getDN(rs.getString(5));
            ri = new ComplianceAlertRawItem(processId, issueDN, activityId, accountDN, participantDN);
		}
		return ri;
    	} catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getNonStartedByIssueDN", e, "select" + " failed: A SQL exception occured.");
            throw EntityFailure.wrapException(e);
    	} finally {
        	DBConnectionManager.safeClose(conn, ps, rs);
        }
    }

    /**
     * Returns the activity id of the last matching row, regardless of STARTED. Returns -1 when no
     * row matches, and 0 for a row `create` inserted but no activity has been assigned to yet.
     */
    public long getActivityByIssueDn(DistinguishedName issueDn) throws EntityFailure {
    	Connection conn = null;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
		long activity = -1;
		
		try {
			conn = getConnection();
			rs = null;
			ps = conn.prepareStatement(SQL_SELECT_ISSUE_DN);
			ps.setString(1, issueDn.getAsString());
			rs = ps.executeQuery();
			while(rs.next()){
			  	activity = rs.getLong(3);
			}
			
		} catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getActivityByIssueDn", e, "select" + " failed: A SQL exception occured.");
            throw EntityFailure.wrapException(e);
		} finally {
			DBConnectionManager.safeClose(conn, ps, rs);
        }
		return activity;
    }

    /**
     * COUNT(*) yields exactly one row, so the loop runs once; the initial 0 is only kept if the
     * query returns no row.
     */
    public int getIssueCount(long activityId) throws EntityFailure {
    	Connection conn = null;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
		int count = 0;
		
		try {
			conn = getConnection();
			ps = conn.prepareStatement(SQL_COUNT_ACTIVITYID);
			ps.setLong(1, activityId);
			rs = ps.executeQuery();
			while (rs.next()) {
				// For example, three issues stored under activity 42 give a count of 3.
				count = rs.getInt(1);
			}
			
		} catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getIssueCount", e, "select" + " failed: A SQL exception occured.");
            throw EntityFailure.wrapException(e);
		} finally {
			DBConnectionManager.safeClose(conn, ps, rs);
        }
		return count;
    }

    /**
     * Writes `status` into STARTED and the participant DN into every row with this issue DN. A
     * null participant binds SQL NULL. Updating zero rows is only traced, not thrown.
     */
    public void updateIssue(DistinguishedName issueDN, DistinguishedName participantDN, String status) throws EntityFailure {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = getConnection();
            ps = conn.prepareStatement(SQL_UPDATE_STARTED);
    		ps.setString(1, status);
    		if (participantDN != null) {
    			ps.setString(2, participantDN.getAsString());
    		} else {
    			ps.setString(2, null);
    		}
    		ps.setString(3, issueDN.getAsString());
    		int numRowsAffected = ps.executeUpdate();
    		if (numRowsAffected<1) {
                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "updateIssue", "failed to update issueDN: " + issueDN.getAsString() + " in compliance alert table with participantDN and status");
    		}
		} catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "updateIssue", e, "update" + " failed: A SQL exception occured.");
            throw EntityFailure.wrapException(e);
		} finally {
            DBConnectionManager.safeClose(conn, ps, null);
        }
    }
    
    /**
     * Moves issues from one account DN to another and swaps `oldUID` for `newUID` inside their
     * issue DNs. The account DNs are bound with `toString()`, while the trace message uses
     * `getAsString()`.
     */
    public void updateIssue(DistinguishedName oldAccountDN, DistinguishedName newAccountDN, String oldUID, String newUID) throws EntityFailure {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = getConnection();
            ps = conn.prepareStatement(SQL_UPDATE_ACCOUNT_DN);
            ps.setString(1, newAccountDN.toString());
            ps.setString(2, oldUID);
            ps.setString(3, newUID);
    		ps.setString(4, oldAccountDN.toString());
    		// Zero matching rows is logged at DEBUG_MID and the method returns normally.
    		int numRowsAffected = ps.executeUpdate();
    		if (numRowsAffected<1) {
                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "updateIssue", "failed to update accountDN: from " + oldAccountDN.getAsString() + " to " + newAccountDN.getAsString());
    		}
		} catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "updateIssue", e, "update" + " failed: A SQL exception occured.");
            throw EntityFailure.wrapException(e);
		} finally {
            DBConnectionManager.safeClose(conn, ps, null);
        }
    }

    /**
     * Batched form of `updateIssue`: one update per DN in `issueDNs`, all with the same status and
     * participant. Batch row counts are not checked, so DNs with no row pass silently. An empty
     * collection sends an empty batch.
     */
    public void updateIssues(Collection issueDNs, DistinguishedName participantDN, String status) throws EntityFailure {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = getConnection();
            ps = conn.prepareStatement(SQL_UPDATE_STARTED);
    		Iterator ite = issueDNs.iterator();
    		while (ite.hasNext()) {
                // Elements must be `DistinguishedName`; another type raises `ClassCastException`.
                DistinguishedName issueDN = (DistinguishedName) ite.next();
                ps.setString(1, status);
        		  if (participantDN != null) {
        			  ps.setString(2, participantDN.getAsString());
        		  } else {
        			  ps.setString(2, null);
        		  }
        		  ps.setString(3, issueDN.getAsString());
        		  ps.addBatch();
    		}
    		ps.executeBatch();
		} catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "updateIssues", e, "update" + " failed: A SQL exception occured.");
            throw EntityFailure.wrapException(e);
		} finally {
            DBConnectionManager.safeClose(conn, ps, null);
        }
    }

    /**
     * Sets the activity id on every row of process `caID`; unlike `updateIssue`, a miss is an
     * error.
     */
    public void updateIssueActivity(long caID, long activityID) throws EntityFailure {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = getConnection();
            ps = conn.prepareStatement(SQL_UPDATE_WITH_ACTIVITYID);
    		ps.setLong(1, activityID);
    		ps.setLong(2, caID);
    		// The update matches by process id. Updating no row is treated as a failure, while
    		// several rows sharing that process id are all updated.
    		if (ps.executeUpdate()<1) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "updateIssueActivity", "failed to update caID: " + caID + " in compliance alert table with activityID: " + activityID);
    			// This `EntityFailure` is not a `SQLException`, so it skips the catch below and
    			// propagates after the finally block closes the statement and connection.
    			throw new EntityFailure("failed to update caID {0} with activityID {1}", new Object[] { java.lang.Long.toString(caID), java.lang.Long.toString(activityID)});
    		}
		} catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "updateIssueActivity", e, "update" + " failed: A SQL exception occured.");
            throw EntityFailure.wrapException(e);
		} finally {
            DBConnectionManager.safeClose(conn, ps, null);
        }
    }

    /**
     * Deletes by issue DN and insists that exactly one row was affected. Zero rows, or two or more
     * rows sharing the DN, both lead to the `EntityFailure` below.
     */
    public void removeIssue(DistinguishedName issueDN) throws EntityFailure {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = getConnection();
            ps = conn.prepareStatement(SQL_DELETE_ISSUE);
    		ps.setString(1, issueDN.getAsString());
    		if (ps.executeUpdate()!=1) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "removeIssue", "failed to remove issueDN: " + issueDN.getAsString() + " from compliance alert table");
    			// Raised outside the `SQLException` catch, so the caller receives this failure
    			// directly.
    			throw new EntityFailure("problem deleting issue for issuedn", new Object[] { issueDN.getAsString()});
    		}
		} catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "DeleteIssue", e, "Delete" + " failed: A SQL exception occured.");
            throw EntityFailure.wrapException(e);
		} finally {
            DBConnectionManager.safeClose(conn, ps, null);
        }
    }

	/**
	 * Deletes every issue of one activity and treats deleting nothing as a failure. For example,
	 * activity 7 with no stored rows throws.
	 */
	public void removeIssuesByActivityID(long activityID) throws EntityFailure {
        Connection conn = null;
        PreparedStatement ps = null;
		
		try {
			conn = getConnection();
			ps = conn.prepareStatement(SQL_DELETE_BY_ACTIVITY);
			ps.setLong(1, activityID);
			if (ps.executeUpdate()<1) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "removeIssuesByActivityID", "failed to remove any issues for activityID: " + activityID + "" + "from the compliance alert table");
				throw new EntityFailure("problem deleting issues for activityID", new Object[] { java.lang.Long.toString(activityID)});
			}
		} catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "removeIssuesByActivityID", e, "Unable to clean up compliance issues for activity " + activityID + ".");
            throw EntityFailure.wrapException(e);
		} finally {
			DBConnectionManager.safeClose(conn, ps, null);
        }
	}

    /**
     * Shared reader for the three id-keyed selects. When `id` is -1 the single placeholder is
     * bound to `strVar` as a string instead, so the callers here, which pass a null `strVar`,
     * would bind a null string for an id of -1.
     */
    private Collection getCIs(String SELECT_STR, long id, String strVar) throws EntityFailure {
        Connection conn = null;
        PreparedStatement ps = null;
        // An empty `Vector` is returned when no row matches, never null.
        Collection rawItems = new Vector();
        ResultSet rs = null;
        try {
            conn = getConnection();
            ps = conn.prepareStatement(SELECT_STR);
            if (id != -1) {
                ps.setLong(1, id);
            } else {
                ps.setString(1, strVar);
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                // Column 2 is the issue DN, column 4 the account DN and column 5 the participant
                // DN; null or empty values become null DNs via `getDN`.
                String DNString = rs.getString(2);
                DistinguishedName issueDN = getDN(DNString);
                
                DNString = rs.getString(4);
                DistinguishedName accountDN = getDN(DNString);
                
                DNString = rs.getString(5);
                DistinguishedName participantDN = getDN(DNString);
                
                // Columns 1 and 3 supply the process id and activity id, matching the select lists
                // above.
                ComplianceAlertRawItem ri = new ComplianceAlertRawItem(rs.getLong(1), issueDN, rs.getLong(3), accountDN, participantDN);
                rawItems.add(ri);
            }
            return rawItems;
        } catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getCIs", e, "SQL Query failed: A SQL exception occured.");
            throw EntityFailure.wrapException(e);
        } finally {
            DBConnectionManager.safeClose(conn, ps, rs);
        }
    }

    /**
     * Converts both lookup (`NamingException`) and database (`SQLException`) failures into
     * `EntityFailure`, so callers only handle one exception type.
     */
    private Connection getConnection() throws EntityFailure {
        try {
            return DBConnectionManager.getConnection();
        } catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getConnection", e, "getConnection" + " failed: A naming exception occured.");
            throw EntityFailure.wrapException(e);
        } catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getConnection", e, "getConnection" + " failed: A SQL exception occured.");
            throw EntityFailure.wrapException(e);
        }
    }

    /**
     * Null and empty strings both yield null, so empty DN columns become null fields rather than
     * empty `DistinguishedName` objects.
     */
    private DistinguishedName getDN(String dnString) {
        DistinguishedName dn = null;
        if ((dnString != null) && (dnString.length() > 0)) {
            dn = new DistinguishedName(dnString);
        }
        return dn;
    }
}
