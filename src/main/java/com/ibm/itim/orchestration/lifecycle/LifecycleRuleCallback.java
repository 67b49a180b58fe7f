/*
 * Workflow callback for a lifecycle rule child process that deletes the rows in the lifecycle rule
 * in-progress table whose CHILD_ID equals the process id. Only processId drives the work; state,
 * result and summary only reach trace output. SQL and naming failures are logged rather than
 * thrown to the caller.
 */
package com.ibm.itim.orchestration.lifecycle;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.workflow.model.type.ICallback;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.naming.NamingException;

public class LifecycleRuleCallback implements ICallback
{
	private static final PDLogger TRC = JLogUtil.getTraceLogger(LifecycleRuleCallback.class);

	private static final SystemLog SYSLOG = SystemLog.getInstance();

	/**
	 * The table name carries the DBOWNER prefix from LifecycleRuleConstants, and the statement
	 * text is built once per class load.
	 */
	private static final String SQL_DELETE_INPROGRESS = (new StringBuffer()).append(
			"DELETE FROM ").append(LifecycleRuleConstants.LCR_INPROGRESS_TABLE).append(
					" WHERE  CHILD_ID = ?").toString();

	/**
	 * Removes the in-progress record of the finished lifecycle rule child process
	 */
	public void onCallback(long processId, String processState,
			String processResult, String resultSummary)
	{
		Connection conn = null;
		PreparedStatement deleteInProgress = null;

		// The guard skips building the multi-line trace string unless DEBUG_MAX tracing is on.
		if (TRC.isLoggable(Level.DEBUG_MAX))
		{
			TRC.text(Level.DEBUG_MAX, "LifecycleRuleCallback", "[onCallback]",
					(new StringBuffer()).append(" Lifecycle Rule child process callback.   \n\tProcess: ").append(
							processId).append(" \n\tState:  ").append(processState).append(" \n\tResult: ").append(
									processResult).append(" \n\tSummary: ").append(resultSummary).toString());
		}

		try
		{
			conn = DBConnectionManager.getConnection();

			deleteInProgress = conn.prepareStatement(SQL_DELETE_INPROGRESS);
			// If no row has this CHILD_ID, the delete affects zero rows and no error is raised.
			deleteInProgress.setLong(1, processId);

			deleteInProgress.executeUpdate();
		}
		catch (SQLException e)
		{
			// Both failure paths log the LCR_DB_PROBLEM key to the system log and trace the
			// details.
			SYSLOG.logError(this, "[onCallback]",
					LifecycleRuleConstants.LCR_DB_PROBLEM);
			TRC.exception(Level.DEBUG_MIN, this, (new StringBuffer()).append(
					"[onCallback] SQLException, SQLState: ").append(
					e.getSQLState()).append(" ErrorCode: ").append(
							e.getErrorCode()).toString(), e);
		}
		catch (NamingException e)
		{
			SYSLOG.logError(this, "[onCallback]",
					LifecycleRuleConstants.LCR_DB_PROBLEM);
			TRC.exception(Level.DEBUG_MIN, this, "[onCallback]",
					e, "couldn't delete LC Rule in-progress record");
		}
		finally
		{
			// Runs on every path, so the statement and connection are released whether or not the
			// delete succeeded; no result set exists, hence null.
			DBConnectionManager.safeClose(conn, deleteInProgress, null);
		}
	}
}
