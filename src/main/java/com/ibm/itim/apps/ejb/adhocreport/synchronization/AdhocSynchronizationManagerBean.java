/*
 * Runs the staging of reporting data from the directory into relational tables, and records each
 * run in the SYNCHRONIZATION_HISTORY table. A caller first calls acquireLock, which writes a
 * Started history row and returns its STARTED_TIME as a handle. It then passes that handle to
 * synchronizeData and finally calls releaseLock with the same handle and sync unit, which writes
 * the final status. synchronizeData drops and rebuilds the staged tables according to the state
 * kept in each ENTITY_COLUMN row, then fills them through SynchronizationHelper and
 * ACISynchronization. Cross-caller coordination rests on the SYNCHRONIZATION_LOCK table, the
 * history rows and a static in-memory flag.
 */
package com.ibm.itim.apps.ejb.adhocreport.synchronization;

import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.adhocreport.synchronization.AdhocSynchronizationInfo;
import com.ibm.itim.adhocreport.synchronization.AdhocSynchronizationUnit;
import com.ibm.itim.adhocreport.util.DateAttributeHelper;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.adhocreport.ACISynchronization;
import com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper;
import com.ibm.itim.apps.ejb.organization.ProcessingErrorException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileSearch;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Session bean whose public methods open and close their own database connections. Apart from the
 * shared static flag below, all state between calls lives in the SYNCHRONIZATION_HISTORY,
 * SYNCHRONIZATION_LOCK and ENTITY_COLUMN tables.
 */
public class AdhocSynchronizationManagerBean extends SessionBeanBase
{
	private static final String CLASS_NAME = AdhocSynchronizationManagerBean.class.getName();

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

	private static final SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * Static, so it is shared by every bean instance in this JVM and is not persisted. acquireLock
	 * sets it only after a Started row is written, and releaseLock clears it first thing.
	 */
	private static boolean stagingInProgress = false;

	/**
	 * Nothing to set up per instance, because every method gets its own connection or receives one
	 * from its caller.
	 */
	public void ejbCreate()
	{
	}

	/**
	 * Checks if a synchronization is in progress. The history entries are examined from the
	 * most recently completed one on; the first entry with status Started, Failure or Success
	 * decides: a synchronization is in progress if that entry has status Started.
	 */
	public boolean isSynchronizationInProgress() throws ApplicationException
	{
		String methodName = "isSynchronizationInProgress";
		try
		{
			// A count of -1 with "ALL" returns every row, newest COMPLETED_TIME first. For
			// example, rows (Success, newest) and (Started, older) give false, because Success is
			// met first. Rows with other statuses, such as the Aborted rows that synchronizeData
			// writes, are skipped and the loop moves on to the next row.
			Collection synchronizationInfos = getSynchronizationHistory(-1, "ALL");
			Iterator itrSynchronizationInfos = synchronizationInfos.iterator();
			while (itrSynchronizationInfos.hasNext())
			{
				AdhocSynchronizationInfo synchronizationInfo = (AdhocSynchronizationInfo) itrSynchronizationInfos.next();
				if (synchronizationInfo.getStatus().equals("Started"))
				{
					return true;
				}
				else if (synchronizationInfo.getStatus().equals("Failure") || synchronizationInfo.getStatus().equals("Success"))
				{
					return false;
				}
			}
		}
		catch (RuntimeException e)
		{
			// Traced and rethrown unchanged, so callers still see the runtime failure.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e, e.getMessage());
			throw e;
		}
		// Reached when there are no history rows at all, or when none has one of the three
		// deciding statuses.
		return false;
	}

	/**
	 * Creates a history entry with status Started if no synchronization is in progress.
	 * Concurrent callers are serialized through the SYNCHRONIZATION_LOCK table.
	 * @return the handle of the created history entry, or -1 if none was created.
	 */
	public long acquireLock(String userId, DistinguishedName tenantDN,
	                        AdhocSynchronizationUnit syncUnit, String requestType,
	                        String requestName) throws ApplicationException
	{
		final String thisMethod = "acquireLock";
		// -1 is the "no entry created" value that synchronizeData checks for before staging
		// anything.
		long handle = -1;

		Connection conn = null;
		try
		{
			// Get the connection
			conn = DBConnectionManager.getConnection();

			// Insert in the SYNCHRONIZATION_LOCK - the purpose of this
			// operation is to force it to lock any other entity waiting.
			String sql = "INSERT INTO SYNCHRONIZATION_LOCK (HOST) VALUES ('" + getMyServerName() + "')";
			// The inserted HOST value is this machine's address from getMyServerName. The DELETE
			// further down removes the row again, so the insert and the delete bracket the history
			// check and the Started insert.
			Statement stmt = conn.createStatement();
			try
			{
				stmt.executeUpdate(sql);
			}
			finally
			{
				DBConnectionManager.safeClose(stmt);
			}
		}
		catch (Exception e)
		{
			// If the lock insert fails, no history row is written, the connection is closed, and
			// -1 is returned. synchronizeData then records an Aborted entry instead of staging.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
			                      e.getMessage() + " - Error during inserting in lock table");
			StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);
			DBConnectionManager.safeClose(conn);
			return handle;
		}

		// Create History Entry
		synchronized (this)
		{
			// The Java monitor on this only orders calls made on this same bean instance. Other
			// instances and other servers are ordered by the lock table row inserted above.
			try
			{
				if (!isSynchronizationInProgress()) // If no history entry shows a running sync
				{
					// The handle is the STARTED_TIME of the new row, in milliseconds. releaseLock
					// later needs it together with the same sync unit to find that row. The static
					// flag is set only after the row was written.
					handle = setSynchronizationStatus(userId, tenantDN, syncUnit, "Started",
					                                  requestType, requestName);
					stagingInProgress = true;
				}
			}
			catch (Exception e)
			{
				// A failure here leaves the handle at -1, but execution still falls through to the
				// DELETE so that the lock row does not stay behind.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
				                      e.getMessage() + " - Error during creating history entry");
				StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);
			}
		}
		try
		{
			// No WHERE clause, so every lock row is removed, not only the one this host inserted.
			String sql = "DELETE FROM SYNCHRONIZATION_LOCK";
			Statement stmt = conn.createStatement();
			try
			{
				stmt.executeUpdate(sql);
			}
			finally
			{
				DBConnectionManager.safeClose(stmt);
			}

			DBConnectionManager.safeClose(conn);
			// Returns either the new history handle or -1 if another run was shown as Started.
			return handle;
		}
		catch (RuntimeException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			throw e;
		}
		catch (Exception e)
		{
			// If only the cleanup fails, the handle is still returned. A Started row may therefore
			// exist even though the lock row could not be removed.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
			                      e.getMessage() + " - Error during deleting from lock table");
			StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);

			DBConnectionManager.safeClose(conn);
			return handle;
		}

	}

	/**
	 * Clears the static flag before updating the history row, so the flag is false even if the
	 * update throws. The handle and sync unit must be the ones given to acquireLock, because
	 * updateHistoryEntry matches the row on STARTED_TIME and SYNC_ID. Naming and SQL failures are
	 * wrapped in ApplicationException, using the message id and tokens taken from the cause.
	 */
	public void releaseLock(long handle, AdhocSynchronizationUnit syncUnit, String status,
	                        String reason) throws ApplicationException
	{
		String thisMethod = "releaseLock";
		try
		{
			stagingInProgress = false;
			updateSynchronizationStatus(handle, syncUnit, status, reason);
		}
		catch (NamingException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
		}
		catch (SQLException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
		}
		catch (RuntimeException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			throw e;
		}
	}

	/**
	 * Runs the whole staging on one connection that stays open for the entire stageData run and is
	 * closed in the finally block. The handle passed in is the value from acquireLock.
	 */
	public void synchronizeData(DistinguishedName userDN, String userId, DistinguishedName tenantDN,
	                            AdhocSynchronizationUnit syncUnit, long handle)
	    throws ApplicationException
	{
		final String thisMethod = "synchronizeData";

		Connection conn = null;
		try
		{
			conn = DBConnectionManager.getConnection();

			// Okay now we can stage.
			if (-1 == handle) // Double check to see if history entry was entered in DB
			{
				// -1 means acquireLock created no Started row. A separate Aborted row, with
				// request type "DS" and detail "Synchronization in progress", records the refused
				// run and no staging happens. isSynchronizationInProgress ignores Aborted rows, so
				// this row does not change its answer.
				handle = createHistoryEntry(userId, tenantDN, syncUnit, "Aborted",
											"Synchronization in progress", "DS",
											"Data Synchronization", conn);
				DBConnectionManager.safeClose(conn);
				return;
			}
			// Reached only with a real handle. Any exception here leaves the Started row for the
			// caller to close through releaseLock.
			stageData(userDN, conn);
		}
		catch (RuntimeException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			throw e;
		}
		catch (ITIMException e)
		{
			// ITIMException subclasses are also written to the message log, and they keep their
			// message id and tokens in the wrapping ApplicationException. Other checked exceptions
			// are wrapped with their text only.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		}
		catch (Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);
			throw new ApplicationException(e.getMessage());
		}
		finally
		{
			DBConnectionManager.safeClose(conn);
		}
	}

	/**
	 *
	 * @param numItems
	 * @param status
	 * @return Collection of AdhocSynchronizationInfo objects. The collection sorted
	 * by COMPLETED_TIME in descending order.
	 * Returns an empty collection if there are no history entries in the DB.
	 * @throws ApplicationException
	 */
	public Collection getSynchronizationHistory(int numItems, String status) throws ApplicationException
	{
		final String thisMethod = "getSynchronizationHistory";
		Collection retval = new ArrayList();
		Connection conn = null;

		String sqlQuery = null;
		// Any value other than "ALL" is used as an exact STATUS match and bound as a parameter.
		boolean filterByStatus = !status.equals("ALL");
		if (!filterByStatus)
		{
			sqlQuery = "SELECT * FROM SYNCHRONIZATION_HISTORY ORDER BY COMPLETED_TIME DESC";
		}
		else
		{
			sqlQuery = "SELECT * FROM SYNCHRONIZATION_HISTORY WHERE STATUS=? " +
					   "ORDER BY COMPLETED_TIME DESC";
		}

		try
		{
			conn = DBConnectionManager.getConnection();

			// Execute the query
			PreparedStatement stmt = conn.prepareStatement(sqlQuery);

			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
			try
			{
				if (filterByStatus)
				{
					stmt.setString(1, status);
				}
				ResultSet rs = stmt.executeQuery();
				try
				{
					int i = 0;
					// rs.next() is evaluated before the limit test, so the count check only stops
					// further rows from being added. With numItems 3 and ten rows, three entries
					// are returned. With 0 or any negative value other than -1, the collection
					// stays empty.
					while (rs.next() && (numItems == -1 || i < numItems))
					{
						// Each row is mapped by column name into one AdhocSynchronizationInfo,
						// keeping the query's descending COMPLETED_TIME order.
						AdhocSynchronizationInfo asi = getAdhocSyncInfo(rs);
						retval.add(asi);
						i++;
					}
				}
				finally
				{
					DBConnectionManager.safeClose(rs);
				}
			}
			finally
			{
				DBConnectionManager.safeClose(stmt);
			}
		}
		catch (NamingException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
		}
		catch (SQLException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
		}
		catch (RuntimeException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			throw e;
		}

		finally
		{
			// The connection is closed whether the query succeeded or threw.
			DBConnectionManager.safeClose(conn);
		}

		return retval;
	}

	/**
	 * Wraps createHistoryEntry with its own connection, which is closed even if the insert fails.
	 * The returned value is the new row's STARTED_TIME.
	 */
	private long setSynchronizationStatus(String userId, DistinguishedName tenantDN,
	                                      AdhocSynchronizationUnit syncUnit, String status,
	                                      String requestType, String requestName)
	    throws SQLException, NamingException
	{
		String thisMethod = "setSynchronizationStatus";

		Connection conn = DBConnectionManager.getConnection();
		long handle;
		try
		{
			handle = createHistoryEntry(userId, tenantDN, syncUnit, status, requestType, requestName, conn);
		}
		finally
		{
			DBConnectionManager.safeClose(conn);
		}

		return handle;
	}

	/**
	 * Same pattern as setSynchronizationStatus, but for the final status update that releaseLock
	 * writes.
	 */
	private void updateSynchronizationStatus(long handle, AdhocSynchronizationUnit syncUnit,
	                                         String status, String reason)
	    throws SQLException, NamingException
	{
		String thisMethod = "updateSynchronizationStatus";

		Connection conn = DBConnectionManager.getConnection();
		try
		{
			updateHistoryEntry(handle, status, reason, syncUnit, conn);
		}
		finally
		{
			DBConnectionManager.safeClose(conn);
		}
	}

	private boolean isSynchronizationInProgress(String serverName)
	{
		String thisMethod = "isSynchronizationInProgress";

		String myServerName = getMyServerName();

		if (myServerName.equals(serverName))
		{
			return stagingInProgress;
		}

		try
		{
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "trying to contact " + serverName);

			InitialContext context = getITIMContext(serverName);
			Object obj = context.lookup("wf_ejb.enroleejb.AdhocSynchronizationManagerHome");
			AdhocSynchronizationManagerHome syncHome = (AdhocSynchronizationManagerHome) PortableRemoteObject.narrow(obj, AdhocSynchronizationManagerHome.class);
			AdhocSynchronizationManager syncManager = syncHome.create();

			boolean retval = syncManager.isSynchronizationInProgress();

			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "server " + serverName + " returned " + retval);

			context.close();
			return retval;
		}
		catch (NamingException ne)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ne, ne.getMessage() +
			                      " cannot contact server " + serverName);
			StandardExceptionParameters.logException(CLASS_NAME, thisMethod, ne);
			return false;
		}
		catch (Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage() +
			                      " cannot contact server " + serverName);
			StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);
			return false;
		}
	}

	/**
	 * Derives an AdhocSynchronizationInfo object from the information set at the current
	 * position of the passed-in result set.
	 * @param rs the result set.
	 * @return the AdhocSynchronizationInfo object.
	 * @throws SQLException if an error occurs during reading the information from the result set.
	 */
	private AdhocSynchronizationInfo getAdhocSyncInfo(ResultSet rs) throws SQLException
	{
		String thisMethod = "getAdhocSyncInfo";
		// Columns are read by name, so the SELECT * column order in getSynchronizationHistory does
		// not matter here.
		AdhocSynchronizationInfo retval = new AdhocSynchronizationInfo(rs.getLong("STARTED_TIME"),
		                                                               rs.getLong("COMPLETED_TIME"),
		                                                               rs.getLong("SCHEDULED_TIME"),
		                                                               rs.getString("STATUS"),
		                                                               rs.getString("REQ_TYPE"),
		                                                               rs.getString("STATUS_DETAIL"),
		                                                               rs.getLong("SYNC_ID"),
		                                                               rs.getString("SERVER_NAME"));
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, retval.toString());
		return retval;
	}

	private InitialContext getITIMContext(String serverName) throws IOException, NamingException
	{
	    // Prepare the initial context.
		Properties properties = new Properties();
		properties.put(Context.INITIAL_CONTEXT_FACTORY,
		               PropertiesManager.gInstance().getProperty(
		                   "enrole",
		                   "enrole.appServer.contextFactory"));
		String providerUrl = PropertiesManager.gInstance().getProperty(
		                       "enrole",
		                       "enrole.appServer.url");
		StringTokenizer strtok = new StringTokenizer(providerUrl, ":");
		providerUrl = strtok.nextToken();
		providerUrl += "://" + serverName;
		strtok.nextToken();
		if (strtok.hasMoreTokens()) {
		    providerUrl += ":" + strtok.nextToken();
		} else {
		    providerUrl += ":80";
		}
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getITIMContext", "server " + providerUrl);
		properties.put(Context.PROVIDER_URL, providerUrl);
		properties.put(Context.SECURITY_PRINCIPAL,
		               PropertiesManager.gInstance().getProperty(
		                   "enrole",
		                   "enrole.appServer.ejbuser.principal"));
		properties.put(Context.SECURITY_CREDENTIALS,
		               PropertiesManager.gInstance().getProperty(
		                   "enrole",
		                   "enrole.appServer.ejbuser.credentials"));

		// Get the initial context.
		InitialContext context = new InitialContext(properties);
		return context;
	}

	/**
	 * The parameter named time is the handle from acquireLock, matched against STARTED_TIME
	 * together with the sync unit's ID. If no row matches, executeUpdate changes nothing and its
	 * count is not checked.
	 */
	private void updateHistoryEntry(long time, String status, String reason, AdhocSynchronizationUnit syncUnit, Connection conn)
	    throws SQLException
	{
		final String thisMethod = "updateHistoryEntry";

		// A null reason is stored as an empty string. A longer one is cut to its first 255
		// characters; for example, a 300-character reason keeps characters 0 to 254.
		String strippedReason = "";
		if (reason != null)
		{
			int upperLimit = 255;
			if (reason.length() > upperLimit)
			{
				strippedReason = reason.substring(0, upperLimit);
			}
			else
			{
				strippedReason = reason;
			}
		}

		// COMPLETED_TIME is set to now, which moves the finished row to the top of the descending
		// history order. The next isSynchronizationInProgress call therefore sees this final
		// status before any older row.
		String sqlQuery = "UPDATE SYNCHRONIZATION_HISTORY " +
						  "SET STATUS = ?, STATUS_DETAIL = ?, "
						  + "COMPLETED_TIME = " + System.currentTimeMillis()
						  + " WHERE " + "STARTED_TIME=" + time + " AND " + "SYNC_ID = " +
						  syncUnit.getID();

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery +
		                 " with stat = " + status + " and reason = " +
		                 strippedReason);
		PreparedStatement stmt = conn.prepareStatement(sqlQuery);
		try
		{
			stmt.setString(1, status);
			stmt.setString(2, strippedReason);

			stmt.executeUpdate();
		}
		finally
		{
			DBConnectionManager.safeClose(stmt);
		}
	}

	/**
	 * Convenience overload that records an empty STATUS_DETAIL.
	 */
	private long createHistoryEntry(String userId, DistinguishedName tenantDN,
									AdhocSynchronizationUnit syncUnit, String status,
									String reqType, String reqName, Connection conn)
				 throws SQLException, NamingException
	{
		return createHistoryEntry(userId, tenantDN, syncUnit, status, "", reqType, reqName, conn);
	}

	/**
	 * Inserts one history row and returns its STARTED_TIME as the handle that later identifies the
	 * row. COMPLETED_TIME is also filled at insert time, from a second clock read that is equal to
	 * or just after STARTED_TIME. A Started row therefore sorts by its creation time until it is
	 * updated. SCHEDULED_TIME is always 0 here.
	 */
	private long createHistoryEntry(String userId, DistinguishedName tenantDN,
									AdhocSynchronizationUnit syncUnit, String status,
									String detail, String reqType, String reqName, Connection conn)
				 throws SQLException, NamingException
	{
		final String thisMethod = "createHistoryEntry";

		long time = System.currentTimeMillis();

		String serverName = getMyServerName();
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, serverName);
		// Status, times, sync ID and server name are placed into the SQL text. Requestor, request
		// type, request name, tenant and detail are bound as parameters.
		String sqlQuery = "INSERT INTO SYNCHRONIZATION_HISTORY (SYNC_ID, STATUS, STARTED_TIME, COMPLETED_TIME, SCHEDULED_TIME, REQUESTOR, REQ_TYPE, REQ_NAME, TENANT, STATUS_DETAIL, SERVER_NAME) "
		+
		"VALUES (" +
		syncUnit.getID() +
		", '" + status + "', " +
		time + ", " +
		System.currentTimeMillis() + ", " +
		0 + ", " +
		"?, ?, ?, ?, " +
		"?, '" + serverName + "')";
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
		PreparedStatement stmt = conn.prepareStatement(sqlQuery);
		try
		{
			// String.valueOf turns a null user ID, request type, request name or tenant DN into
			// the text "null" rather than a SQL NULL.
			stmt.setString(1, String.valueOf(userId));
			stmt.setString(2, String.valueOf(reqType));
			stmt.setString(3, String.valueOf(reqName));
			stmt.setString(4, String.valueOf(tenantDN));
			stmt.setString(5, detail);
			stmt.executeUpdate();
		}
		finally
		{
			DBConnectionManager.safeClose(stmt);
		}

		return time;
	}
    /**
     * Returns the local host's textual IP address, or "localhost" when it cannot be resolved. The
     * value is stored as HOST in the lock table and as SERVER_NAME in history rows.
     */
    private String getMyServerName() {
	    try {
		return InetAddress.getLocalHost().getHostAddress();
	    } catch (UnknownHostException uhe) {
	    }
	    return "localhost";
	}

	private String getUserId(DistinguishedName userDN) throws ObjectNotFoundException, ModelCommunicationException
	{
		SystemUserSearch systemUserSearch = new SystemUserSearch();
		SystemUserEntity systemUserEntity = systemUserSearch.lookup(userDN);
		return systemUserEntity.getDirectoryObject().getName();
	}

	private void stageData(DistinguishedName userDN, Connection conn)
	throws SQLException, NamingException,
			LdapException, IOException,
			IllegalAccessException, InstantiationException, ClassNotFoundException,
			EnroleAuthorizationException, ProcessingErrorException,
			ApplicationException, ObjectNotFoundException,
			ModelCommunicationException, ModelIntegrityException,
			FilterConversionSQLException, AdhocReportException
	{
		// Order matters: old views and tables are removed, ACI data is parsed, new tables are
		// created, views come back, the change number is settled, and only then are rows loaded.
		final String thisMethod = "stageData";
		traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, "Data synchronization called ...");

		try
		{
			// Reporting views are removed before the staged tables are dropped and recreated
			// below, and are only rebuilt in step 5. An SQLException is taken to mean the views
			// are absent, so it is traced and not rethrown.
			Helper.dropReportingViews(conn);
		}
		catch (SQLException e)
		{
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "enrole.PROVPOLICYMEMBERVIEW does not exist in DB");
		}

		// Step 1: Delete the staged reporting tables
		deleteStagedData(conn);

		// Step 2: Synchronize the automated system ACIs and create the forward map
		ACISynchronization acisync = new ACISynchronization();
		// The map built here is held until populateDatabase, which turns it into the directory
		// access cache used for user rights.
		HashMap buAccessRightColMap = acisync.populateParsedACIs(conn);

		// Step 3: Now to control the size of the entity table, we will make a scan of the entity
		// tables and determine if maximum columns limit has been reached for any table
		Helper.determineMaxColLimitReached(conn);

		// Timing is only used for the trace message below.
		long start = System.currentTimeMillis();
		// Step 3.5: Populate the AUTHORIZATION_OWNER table.
		acisync.populateAuthorizationOwners(userDN, conn);
		long end = System.currentTimeMillis();

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "AUTHORIZATION_OWNER Table Population Took : " + (end - start) + " milliseconds");

		// Step 4: Form the tables which are required for staging
		createStagedTables(conn);

		// Views are recreated only when ENTITY_COLUMN maps the erpolicymembership attribute of
		// ProvisioningPolicy.
		if (isProvPolicyMemberShipMapped(conn)) {
			// Step 5: Now create views.
			Helper.createReportingViews(conn);
		}


		// Step 6: First check to see if change number usage has been turned
		// "ON" through the adhoc properties file.
		// If this property is true, then we go ahead and set change
		// number.
		// Otherwise, change number logic will not be used and we will
		// revert back to old algorithm for extracting entities.
		try
		{
			// Only the value "true", in any letter case, turns on change-number tracking; the
			// stored number is then advanced against the changelog base DN and saved. Any other
			// value leaves the stored change number untouched.
			String changelogEnabled = PropertiesManager.gInstance().getProperty(
										  "adhoc.properties",
										  "changelogEnabled");
			if ("true".equals(changelogEnabled.toLowerCase()))
			{
				String changelogBaseDN = PropertiesManager.gInstance().getProperty(
											 "adhoc.properties",
											 "changelogBaseDN");
				int changeNumber = Helper.getChangeNumber(conn);
				int finalChangeNumber = Helper.getFinalChangeNumber(changelogBaseDN,
				                                                    changeNumber);
				Helper.setChangeNumber(finalChangeNumber, conn);
			}
		}
		catch (IOException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
			                      e.getMessage());
			// by setting the change number to 0, we ensure that
			// the old behavior is used
			Helper.setChangeNumber(0, conn);
		}
		catch (NamingException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
			                      e.getMessage());
			// by setting the change number to 0, we ensure that
			// the old behavior is used
			Helper.setChangeNumber(0, conn);
		}

		// Loads data into the tables that createStagedTables just built, using the access-right
		// map from step 2.
		populateDatabase(userDN, buAccessRightColMap, conn);

		traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
		                 "Synchronization complete ...");
	}

	/**
	 * Check to see if the Provisioning Policy Membership attribute has
	 * been mapped for the ProvPolicy Entity.
	 *
	 * @param conn the database connection
	 * @return boolean
	 * @throws SQLException
	 */
	private boolean isProvPolicyMemberShipMapped(Connection conn) throws SQLException {
		// Returns true as soon as one matching ENTITY_COLUMN row exists; the row's content is not
		// read.
		Statement stmt = null;
		ResultSet rs = null;
		boolean retval = false;

		try
		{
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT * FROM enrole.ENTITY_COLUMN where ENTITY_NAME = 'ProvisioningPolicy' AND ATTRIBUTE_NAME = 'erpolicymembership'");
			if (rs.next()) retval = true;
		}
		finally
		{
			DBConnectionManager.safeClose(rs);
			DBConnectionManager.safeClose(stmt);
		}

		return retval;
	}

	/**
	 * Only ENTITY_COLUMN rows in state deleted_new are removed here; no staged table is dropped.
	 */
	private void deleteDeletedNewTables(Connection conn) throws SQLException
	{
		final String thisMethod = "deleteDeletedNewTables";

		Statement stmt = conn.createStatement();
		String sqlQuery = "delete from ENTITY_COLUMN where ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = 'deleted_new'";

		traceLogger.text(Level.DEBUG_MIN, this, thisMethod, sqlQuery);

		try
		{
			stmt.executeUpdate(sqlQuery);
		}
		finally
		{
			DBConnectionManager.safeClose(stmt);
		}
	}

	/**
	 * Makes two passes over the entities that have deleted_available columns. The first pass
	 * deletes each multi-valued column's row and drops that column's own table. The second pass
	 * deletes the single-valued rows, remembers the first table name seen, and drops the entity's
	 * main, user, supervisor and self tables only when hasOnlyColumns finds nothing left in
	 * another state.
	 */
	private void deleteDeletedAvailTables(Connection conn) throws SQLException
	{
		final String thisMethod = "deleteDeletedAvailTables";

		Statement stmt = conn.createStatement();
		try
		{
			// Entity name maps to the ColumnWrapper objects whose state is deleted_available.
			HashMap oldColumns = getColumns(conn, "deleted_available");
			Collection entities = oldColumns.keySet();
			Iterator itrEntities = entities.iterator();

			while (itrEntities.hasNext()) // Delete multi-valued tables.
			{
				String entity = (String) itrEntities.next();
				Collection columns = (Collection) oldColumns.get(entity);
				Iterator itrColumns = columns.iterator();
				while (itrColumns.hasNext())
				{
					ColumnWrapper column = (ColumnWrapper) itrColumns.next();
					if (column.isMultiValued())
					{
						String sqlQuery = "delete from ENTITY_COLUMN " +
										  "where ENTITY_COLUMN.ATTRIBUTE_NAME = '" +
										  column.getAttributeName() + "' AND " +
										  "ENTITY_COLUMN.ENTITY_NAME = '" +
										  entity + "' AND " +
										  "ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
										  "deleted_available" + "'";

						traceLogger.text(Level.DEBUG_MIN, this, thisMethod, sqlQuery);

						stmt.executeUpdate(sqlQuery);
						deleteTable(column.getTableName(), conn);
					}
				}
			}
			itrEntities = entities.iterator();

			while (itrEntities.hasNext()) // Delete xxxx_enrole_RS table
				// if needed.
			{
				String entity = (String) itrEntities.next();
				String table = null;
				Collection columns = (Collection) oldColumns.get(entity);
				Iterator itrColumns = columns.iterator();
				while (itrColumns.hasNext())
				{
					ColumnWrapper column = (ColumnWrapper) itrColumns.next();
					if (!column.isMultiValued())
					{
						String sqlQuery = "delete from ENTITY_COLUMN " +
										  "where ENTITY_COLUMN.ATTRIBUTE_NAME = '" +
										  column.getAttributeName() + "' AND " +
										  "ENTITY_COLUMN.ENTITY_NAME = '" +
										  entity + "' AND " +
										  "ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
										  "deleted_available" + "'";

						traceLogger.text(Level.DEBUG_MIN, this, thisMethod, sqlQuery);
						stmt.executeUpdate(sqlQuery);

						// Every single-valued column of an entity shares one main table, so the
						// first name seen is enough.
						if (table == null)
						{
							table = column.getTableName();
						}
					}
				}

				// Drop the entity tables only if no column of the entity is left in another state.
				if (hasOnlyColumns(entity, conn, "deleted_available"))
				{
					deleteTable(SynchronizationHelper.getUserTableName(table), conn);
					deleteTable(SynchronizationHelper.getSupervisorTableName(table), conn);
					deleteTable(SynchronizationHelper.getSelfTableName(table), conn);
					deleteTable(table, conn);
				}
			}
		}
		finally
		{
			DBConnectionManager.safeClose(stmt);
		}
	}

	/**
	 * Unlike the deleted_available case, the ENTITY_COLUMN rows are kept. Each table_created
	 * column is switched to table_dropped and its tables are dropped. createStagedTables later
	 * picks up every table_dropped row and rebuilds the tables.
	 */
	private void deleteTableCreatedTables(Connection conn) throws SQLException
	{
		final String thisMethod = "deleteTableCreatedTables";

		Statement stmt = conn.createStatement();
		try
		{
			HashMap oldColumns = getColumns(conn, "table_created");
			Collection entities = oldColumns.keySet();
			Iterator itrEntities = entities.iterator();

			// Multi-valued columns each own a separate table, so each is dropped on its own here.
			while (itrEntities.hasNext()) // Mark multi-valued tables as
				// changed to dropped.
			{
				String entity = (String) itrEntities.next();
				Collection columns = (Collection) oldColumns.get(entity);
				Iterator itrColumns = columns.iterator();
				while (itrColumns.hasNext())
				{
					ColumnWrapper column = (ColumnWrapper) itrColumns.next();
					if (column.isMultiValued())
					{
						String sqlQuery = "update ENTITY_COLUMN " +
										  "set ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
										  "table_dropped" +
										  "' where " +
										  "ENTITY_COLUMN.ATTRIBUTE_NAME = '" +
										  column.getAttributeName() + "' AND " +
										  "ENTITY_COLUMN.ENTITY_NAME = '" +
										  entity + "' AND " +
										  "ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
										  "table_created" + "'";

						traceLogger.text(Level.DEBUG_MIN, this, thisMethod, sqlQuery);
						stmt.executeUpdate(sqlQuery);

						deleteTable(column.getTableName(), conn);
					}
				}
			}

			itrEntities = entities.iterator();
			while (itrEntities.hasNext()) // Delete _enrole_xxxx and
				// _enrole_RS tables.
			{
				String entity = (String) itrEntities.next();
				String table = null;
				Collection columns = (Collection) oldColumns.get(entity);
				Iterator itrColumns = columns.iterator();
				while (itrColumns.hasNext())
				{
					ColumnWrapper column = (ColumnWrapper) itrColumns.next();
					if (!column.isMultiValued())
					{
						String sqlQuery = "update ENTITY_COLUMN " +
										  "set ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
										  "table_dropped" +
										  "' where " +
										  "ENTITY_COLUMN.ATTRIBUTE_NAME = '" +
										  column.getAttributeName() + "' AND " +
										  "ENTITY_COLUMN.ENTITY_NAME = '" +
										  entity + "' AND " +
										  "ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
										  "table_created" + "'";

						traceLogger.text(Level.DEBUG_MIN, this, thisMethod, sqlQuery);
						stmt.executeUpdate(sqlQuery);

						if (table == null)
						{
							table = column.getTableName();
						}
					}
				}

				// The main table and its user, supervisor and self companions are dropped for
				// every entity in this state, with no check of other columns.
				deleteTable(SynchronizationHelper.getUserTableName(table), conn);
				deleteTable(SynchronizationHelper.getSupervisorTableName(table), conn);
				deleteTable(SynchronizationHelper.getSelfTableName(table), conn);
				deleteTable(table, conn);
			}
		}
		finally
		{
			DBConnectionManager.safeClose(stmt);
		}
	}

	/**
	 * Same handling as deleteTableCreatedTables, but for columns whose state is available. They
	 * become table_dropped so that the next staging run recreates their tables.
	 */
	private void deleteAvailableTables(Connection conn) throws SQLException
	{
		final String thisMethod = "deleteAvailableTables";

		Statement stmt = conn.createStatement();
		try
		{
			HashMap oldColumns = getColumns(conn, "available");
			Collection entities = oldColumns.keySet();
			Iterator itrEntities = entities.iterator();
			while (itrEntities.hasNext()) // Delete multi-valued tables
			{
				String entity = (String) itrEntities.next();
				Collection columns = (Collection) oldColumns.get(entity);
				Iterator itrColumns = columns.iterator();
				while (itrColumns.hasNext())
				{
					ColumnWrapper column = (ColumnWrapper) itrColumns.next();
					if (column.isMultiValued())
					{
						String sqlQuery = "update ENTITY_COLUMN " +
										  "set ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
										  "table_dropped" +
										  "' where " +
										  "ENTITY_COLUMN.ATTRIBUTE_NAME = '" +
										  column.getAttributeName() + "' AND " +
										  "ENTITY_COLUMN.ENTITY_NAME = '" +
										  entity + "' AND " +
										  "ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
										  "available" + "'";

						traceLogger.text(Level.DEBUG_MIN, this, thisMethod, sqlQuery);
						stmt.executeUpdate(sqlQuery);

						deleteTable(column.getTableName(), conn);
					}
				}
			}

			itrEntities = entities.iterator();
			while (itrEntities.hasNext()) // Delete _enrole_xxxx and
				// _enrole_RS tables.
			{
				String entity = (String) itrEntities.next();
				String table = null;
				Collection columns = (Collection) oldColumns.get(entity);
				Iterator itrColumns = columns.iterator();
				while (itrColumns.hasNext())
				{
					ColumnWrapper column = (ColumnWrapper) itrColumns.next();
					if (!column.isMultiValued())
					{
						String sqlQuery = "update ENTITY_COLUMN " +
										  "set ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
										  "table_dropped" +
										  "' where " +
										  "ENTITY_COLUMN.ATTRIBUTE_NAME = '" +
										  column.getAttributeName() + "' AND " +
										  "ENTITY_COLUMN.ENTITY_NAME = '" +
										  entity + "' AND " +
										  "ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
										  "available" + "'";

						traceLogger.text(Level.DEBUG_MIN, this, thisMethod, sqlQuery);
						stmt.executeUpdate(sqlQuery);

						if (table == null)
						{
							table = column.getTableName();
						}
					}
				}

				deleteTable(SynchronizationHelper.getUserTableName(table), conn);
				deleteTable(SynchronizationHelper.getSelfTableName(table), conn);
				deleteTable(SynchronizationHelper.getSupervisorTableName(table), conn);
				deleteTable(table, conn);
			}
		}
		finally
		{
			DBConnectionManager.safeClose(stmt);
		}
	}

	/**
	 * After these four calls, deleted_new and deleted_available rows are gone, and every
	 * table_created or available column is table_dropped with its tables dropped.
	 * createStagedTables relies on this state.
	 */
	private void deleteStagedData(Connection conn) throws SQLException
	{
		// 1 Now go ahead and delete staged tables that have been deleted.
		deleteDeletedNewTables(conn);

		// Runs while the entity's other columns still hold their earlier states, which
		// hasOnlyColumns inspects.
		deleteDeletedAvailTables(conn);

		deleteTableCreatedTables(conn);

		deleteAvailableTables(conn);
	}

	/**
	 * A failing DROP TABLE, such as one for a table that does not exist, is traced and swallowed
	 * so that the cleanup loops keep going. Only a failure to create the statement reaches the
	 * caller.
	 */
	private void deleteTable(String tableName, Connection conn) throws SQLException
	{
		final String thisMethod = "deleteTable";

		Statement stmt = conn.createStatement();
		String sqlQuery = "drop table " + tableName;
		traceLogger.text(Level.DEBUG_MIN, this, "deleteTable", sqlQuery);

		try
		{
			stmt.executeUpdate(sqlQuery);
		}
		catch (SQLException sqle)
		{
			traceLogger.exception(Level.DEBUG_MIN, this, "drop table failed: " + sqle.getMessage(),
			                      sqle, sqlQuery);
			return;
		}
		finally
		{
			DBConnectionManager.safeClose(stmt);
		}
	}

	/**
	 * First moves every column in state new to table_dropped, so all columns to stage share that
	 * state. For each entity it then builds a main table of single-valued columns and user,
	 * supervisor and self tables with one integer column per entity column. Each multi-valued
	 * column gets its own table. Example: with A single-valued and B multi-valued, the main table
	 * holds DN, CONTAINERDN, SUPERVISOR and A. The user table holds USERDN, ENTITYDN, FILTER,
	 * SQLFILTER, A and B, and B's table holds DN and B.
	 */
	private void createStagedTables(Connection conn) throws SQLException, IOException
	{
		final String thisMethod = "createStagedTables";

		String tableName = null;
		int columnNumber = 1;

		Statement stmt = conn.createStatement();
		String sqlQuery = "update ENTITY_COLUMN " +
						  "set ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
						  "table_dropped" +
						  "' where " +
						  "ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
						  "new" + "'";
		traceLogger.text(Level.DEBUG_MIN, this, "createStagedTables", sqlQuery);
		try
		{
			stmt.executeUpdate(sqlQuery);
			HashMap newColumns = getColumnsForTableCreation(conn);
			Iterator itrEntities = newColumns.keySet().iterator();

			String entity = null;
			// The user, supervisor and self tables use SMALLINT for their per-column values, or
			// NUMBER when database.db.type is exactly "ORACLE".
			String integerType = "SMALLINT";
			String dbtype = PropertiesManager.gInstance().getProperties("enrole.database").getProperty("database.db.type");
			if ("ORACLE".equals(dbtype))
			{
				integerType = "NUMBER";
			}

			Iterator itrColumns = null;
			String updateQuery = "";
			while (itrEntities.hasNext())
			{
				entity = (String) itrEntities.next();
				// Fixed width handed to Helper.getStageSubstring for every staged attribute column
				// and to CONTAINERDN and SUPERVISOR.
				int sz = 255;

				// Single-valued rows of the entity are marked table_created before the table is
				// built; multi-valued rows are marked later, one at a time.
				sqlQuery = "update ENTITY_COLUMN " +
						   "set ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
						   "table_created" +
						   "' where " +
						   "ENTITY_COLUMN.ENTITY_NAME = '" +
						   entity + "' AND " +
						   "ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
						   "table_dropped" + "' AND ENTITY_COLUMN.MULTI_VALUED = 'N'";
				traceLogger.text(Level.DEBUG_MIN, this, thisMethod, sqlQuery);
				stmt.executeUpdate(sqlQuery);

				// The main table name is taken from the first single-valued ENTITY_COLUMN row of
				// the entity, in any state. All of the entity's single-valued rows are expected to
				// share that name.
				ResultSet rs = stmt.executeQuery(
				                   "SELECT ENTITY_COLUMN.TABLE_NAME FROM ENTITY_COLUMN WHERE ENTITY_COLUMN.ENTITY_NAME = '" +
				                   entity + "' AND MULTI_VALUED = 'N'");
				if (rs.next())
				{
					tableName = rs.getString(1);
				}

				try
				{
					// Closed by hand because the same statement is reused below. A close failure
					// only logs a warning.
					rs.close();
				}
				catch (Throwable t)
				{
					messageLogger.logWarning(CLASS_NAME, thisMethod,
					                         "com.ibm.itim.adhocreport.RESOURCE_COULD_NOT_BE_CLOSED");
				}

				Collection columns = (Collection) newColumns.get(entity);
				itrColumns = columns.iterator();
				columnNumber = 1;

				sqlQuery = "create table " + tableName + "(" +
						   "DN" + " VARCHAR(" + 255 + ") NOT NULL, " +
						   "" + "CONTAINERDN" + " VARCHAR(" + sz + ") NOT NULL, " +
						   "" + "SUPERVISOR" + " VARCHAR(" + sz + ")";
				updateQuery = "";

				// Entities for which Helper.customClassToBeStaged is true get a TARGETCLASS column
				// of fixed width 100 in all four tables.
				if (Helper.customClassToBeStaged(entity))
				{
					// For the customClass, we will not fetch length from
					// properties file.
					sqlQuery += ", " + "TARGETCLASS" +
								" VARCHAR(100)";
				}

				// Multi-valued columns are skipped in the main table, since they get their own
				// tables at the end of this entity's loop.
				while (itrColumns.hasNext())
				{
					ColumnWrapper column = (ColumnWrapper) itrColumns.next();
					if (!column.isMultiValued())
					{
						String stageSubstring = Helper.getStageSubstring(column.getColumnName(), sz);
						sqlQuery += ", " + stageSubstring;
					}
				}
				sqlQuery += ")";

				traceLogger.text(Level.DEBUG_MIN, this, thisMethod, sqlQuery);
				stmt.executeUpdate(sqlQuery);

				// The iterator is taken again because the previous loop consumed it. Here every
				// column, multi-valued or not, becomes an integer column.
				itrColumns = columns.iterator();
				sqlQuery = "create table " + SynchronizationHelper.getUserTableName(tableName) +
						   "(" + "USERDN" +
						   " VARCHAR(" + 255 + ") NOT NULL, " +
						   "ENTITYDN" + " VARCHAR(" + 255 + ") NOT NULL, " +
						   "FILTER" + " VARCHAR(" + 255 + ") NOT NULL, " +
						   "SQLFILTER" + " VARCHAR(" + 2192 + ")";
				if (Helper.customClassToBeStaged(entity))
				{
					sqlQuery += ", " + "TARGETCLASS" +
								" VARCHAR(100) NOT NULL";
				}
				while (itrColumns.hasNext())
				{
					ColumnWrapper column = (ColumnWrapper) itrColumns.next();
					String columnName = column.getColumnName();
					sqlQuery += ", " + columnName + " " + integerType;
				}
				sqlQuery += ")";
				traceLogger.text(Level.DEBUG_MIN, this, thisMethod, sqlQuery);
				stmt.executeUpdate(sqlQuery);

				itrColumns = columns.iterator();
				sqlQuery = "create table " + SynchronizationHelper.getSupervisorTableName(tableName) +
						   "(" + "USERDN" +
						   " VARCHAR(" + 255 + ") NOT NULL, " +
						   "ENTITYDN" + " VARCHAR(" + 255 + ") NOT NULL, " +
						   "ISSUPERVISOR" + " VARCHAR(1) NOT NULL, " +
						   "FILTER" + " VARCHAR(" + 255 + ") NOT NULL, " +
						   "SQLFILTER" + " VARCHAR(" + 2192 + ")";
				if (Helper.customClassToBeStaged(entity))
				{
					sqlQuery += ", " + "TARGETCLASS" +
								" VARCHAR(100) NOT NULL";
				}
				while (itrColumns.hasNext())
				{
					ColumnWrapper column = (ColumnWrapper) itrColumns.next();
					String columnName = column.getColumnName();
					sqlQuery += ", " + columnName + " " + integerType;
				}
				sqlQuery += ")";
				traceLogger.text(Level.DEBUG_MIN, this, thisMethod, sqlQuery);
				stmt.executeUpdate(sqlQuery);

				itrColumns = columns.iterator();
				sqlQuery = "create table " + SynchronizationHelper.getSelfTableName(tableName) +
						   "(" + "USERDN" +
						   " VARCHAR(" + 255 + ") NOT NULL, " +
						   "ENTITYDN" + " VARCHAR(" + 255 + ") NOT NULL, " +
						   "FILTER" + " VARCHAR(" + 255 + ") NOT NULL, " +
						   "SQLFILTER" + " VARCHAR(" + 2192 + ")";
				if (Helper.customClassToBeStaged(entity))
				{
					sqlQuery += ", " + "TARGETCLASS" +
								" VARCHAR(100) NOT NULL";
				}
				while (itrColumns.hasNext())
				{
					ColumnWrapper column = (ColumnWrapper) itrColumns.next();
					String columnName = column.getColumnName();
					sqlQuery += ", " + columnName + " " + integerType;
				}
				sqlQuery += ")";
				traceLogger.text(Level.DEBUG_MIN, this, thisMethod, sqlQuery);
				stmt.executeUpdate(sqlQuery);

				itrColumns = columns.iterator();
				// Each multi-valued column is marked table_created on its own row and then gets a
				// two-column table of DN plus the staged value.
				while (itrColumns.hasNext())
				{
					ColumnWrapper column = (ColumnWrapper) itrColumns.next();
					if (column.isMultiValued())
					{
						sqlQuery = "update ENTITY_COLUMN " +
								   "set ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
								   "table_created" +
								   "' where " +
								   "ENTITY_COLUMN.ENTITY_NAME = '" +
								   entity + "' AND " +
								   "ENTITY_COLUMN.ATTRIBUTE_NAME = '" +
								   column.getAttributeName() + "' AND " +
								   "ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
								   "table_dropped" + "' AND ENTITY_COLUMN.MULTI_VALUED = 'Y'";
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
						stmt.executeUpdate(sqlQuery);

						String stageSubstring = Helper.getStageSubstring(column.getColumnName(), sz);
						sqlQuery = "create table " + column.getTableName() + "(" +
								   "DN" + " VARCHAR(" + 255 + ") NOT NULL, " +
								   stageSubstring + ")";

						traceLogger.text(Level.DEBUG_MIN, this, thisMethod, sqlQuery);
						stmt.executeUpdate(sqlQuery);
					}
				}
			} // Entity columns of one entity complete.
		}
		finally
		{
			DBConnectionManager.safeClose(stmt);
		}
	}

	/**
	 * Method to get the information about columns that have been marked as table_dropped on
	 * a per entity basis from the ENTITY_COLUMN table.
	 * @param conn the database connection.
	 * If there are no columns marked as table_dropped for an entity, it is not even included in the
	 * result set.
	 */
	private HashMap getColumnsForTableCreation(Connection conn) throws SQLException
	{
		final String thisMethod = "getColumnsForTableCreation";
		HashMap retval = new HashMap();
		Collection resultColl = new Vector();

		Statement stmt = conn.createStatement();
		try
		{
			ResultSet resultSet = stmt.executeQuery(
			                          "select distinct ENTITY_COLUMN.ENTITY_NAME from ENTITY_COLUMN " +
			                          "where ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
			                          "table_dropped" + "' AND ENTITY_COLUMN.ATTRIBUTE_NAME <> '" + "DN" + "'");

			String entity = null;
			try
			{
				while (resultSet.next())
				{
					entity = resultSet.getString(1);
					resultColl.add(entity);
				}
			}
			finally
			{
				DBConnectionManager.safeClose(resultSet);
			}
		}
		finally
		{
			DBConnectionManager.safeClose(stmt);
		}

		Iterator itrResultColl = resultColl.iterator();
		String entityName = null;
		Collection columns = null;

		while (itrResultColl.hasNext())
		{
			entityName = (String) itrResultColl.next();
			columns = SynchronizationHelper.getNewColumnsToStage(entityName, conn);

			retval.put(entityName, columns);
		}
		return retval;
	}

	/**
	 * Method to get the information about columns that have been marked as table_dropped for a specific
	 * entity.
	 * @param entity the entity
	 * @param conn the Connection
	 * @return the information about the columns that have been marked as table_dropped.
	 */
	private Collection getColumnsForTableCreation(String entity, Connection conn)
	    throws SQLException
	{
		final String thisMethod = "getColumnsForTableCreation";

		Collection results = new Vector();

		Statement statement = conn.createStatement();
		try
		{
			String sqlQuery = "SELECT ENTITY_COLUMN.COLUMN_NAME, " +
							  "ENTITY_COLUMN.TABLE_NAME, " +
							  "ENTITY_COLUMN.ATTRIBUTE_NAME, " +
							  "ENTITY_COLUMN.MULTI_VALUED, " +
							  "ENTITY_COLUMN.AVAILABLE_FOR_REPORTING " +
							  "from ENTITY_COLUMN " +
							  "where ENTITY_COLUMN.ENTITY_NAME = '" +
							  entity + "') AND " +
							  "ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
							  "table_dropped" + "'" + " AND ENTITY_COLUMN.ATTRIBUTE_NAME <> 'DN'";
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);

			ResultSet resultSet = statement.executeQuery(sqlQuery);
			String colName = null;
			String tableName = null;
			String attrName = null;
			ColumnWrapper colWrapper = null;
			try
			{
				while (resultSet.next())
				{
					colName = resultSet.getString(1);
					tableName = resultSet.getString(2);
					attrName = resultSet.getString(3);
					boolean mvvalue = resultSet.getString(4).equals("Y");

					colWrapper = new ColumnWrapper(tableName, colName, entity, attrName, mvvalue);
					results.add(colWrapper);
				}
			}
			finally
			{
				DBConnectionManager.safeClose(resultSet);
			}
		}
		finally
		{
			DBConnectionManager.safeClose(statement);
		}
		return results;
	}

	/**
	 * Lists every distinct entity in ENTITY_COLUMN, whatever its state, and reads the batch-size
	 * and non-administrator settings. When that setting is on, it collects target object classes
	 * for ACI evaluation. It then builds the access cache, loads entitlements, populates each
	 * entity against all tenant containers, and finally, only when that setting is on, loads
	 * per-user rights.
	 */
	private void populateDatabase(DistinguishedName userDN, HashMap buAccessRightColMap,
	                              Connection conn) throws SQLException, LdapException,
	    NamingException, RemoteException,
	    ProcessingErrorException, EnroleAuthorizationException,
	    ModelCommunicationException, ApplicationException,
	    ObjectNotFoundException, FilterConversionSQLException
	{
		final String thisMethod = "populateDatabase";

		String sqlQuery = "SELECT DISTINCT ENTITY_COLUMN.ENTITY_NAME FROM " +
						  "ENTITY_COLUMN";

		Statement stmt = conn.createStatement();
		Collection resultColl = new Vector();
		try
		{
			ResultSet resultSet = stmt.executeQuery(sqlQuery);
			try
			{
				while (resultSet.next())
				{
					String entity = resultSet.getString(1);
					resultColl.add(entity);
				}
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, resultColl.toString());
			}
			finally
			{
				DBConnectionManager.safeClose(resultSet);
			}
		}
		finally
		{
			DBConnectionManager.safeClose(stmt);
		}

		// -1 is passed to SynchronizationHelper when no batch size applies.
		int batchSize = -1;
		boolean bSyncACI = false;

		try
		{
			String value = PropertiesManager.gInstance().getProperties(
			                   "adhoc.properties").
			                   getProperty("sqlBatchSize");
			// A missing sqlBatchSize and a value of 0 both end up as -1; for example "500" gives
			// 500.
			if (value == null)
			{
				batchSize = -1;
			}
			else
			{
				batchSize = Integer.parseInt(value);
				if (batchSize == 0)
				{
					batchSize = -1;
				}
			}

			value = PropertiesManager.gInstance().getProperties(
					"adhoc.properties").
					getProperty("availableForNonAdministrators");
			// Exact, case-sensitive match on "true", unlike changelogEnabled, which is lowercased
			// first. An IOException below keeps both defaults.
			if ("true".equals(value))
			{
				bSyncACI = true;
			}
		}
		catch (IOException ioe)
		{
		}

		// Second Step : Get the tenant DN.
		DistinguishedName tenantDN = SynchronizationHelper.getTenantDN();

		Vector targetClasses = new Vector();
		String entityName = null;

		// Fill target classes with all custom classes of the entity profiles
		// For every mapped entity, we have to get the profiles and then proceed
		// with the synchronization algorithm for determining custom classes.
		Iterator itrResultColl = null;
		// targetClasses stays empty when the setting is off, and populateDirAccessCache receives
		// that empty Vector.
		if (bSyncACI)
		{
			itrResultColl = resultColl.iterator();
			while (itrResultColl.hasNext())
			{
				entityName = (String) itrResultColl.next();

				ObjectProfile op = null;

				// The entity "Person" is not looked up by profile name, so it always falls to the
				// category branch below, which adds every Person-category custom class plus
				// erPersonItem.
				if (!entityName.equals("Person"))
				{
					// InetOrgPerson is resolved through the Person profile.
					if (entityName.equalsIgnoreCase("InetOrgPerson"))
					{
						op = ProfileLocator.getProfileByName(tenantDN, "Person");
					}
					else
					{
						op = ProfileLocator.getProfileByName(tenantDN, entityName);
					}
				}

				if (op != null) // Found the profile, process the single
				// profile
				{
					// The profile's custom class is added without a duplicate check, while the
					// category-specific item classes are added at most once.
					targetClasses.add(op.getCustomClass());

					if (op.getCategory().equalsIgnoreCase("Person"))
					{
						if (!targetClasses.contains("erPersonItem"))
						{
							targetClasses.add("erPersonItem");
						}
					}

					if (op.getCategory().equalsIgnoreCase("BPPerson"))
					{
						if (!targetClasses.contains("erBPPersonItem"))
						{
							targetClasses.add("erBPPersonItem");
						}
					}

					if (op.getCategory().equalsIgnoreCase("Account") ||
						op.getCategory().equalsIgnoreCase("SystemUser"))
					{
						if (!targetClasses.contains("erAccountItem"))
						{
							targetClasses.add("erAccountItem");
						}
					}

					if (op.getCategory().equalsIgnoreCase("Service"))
					{
						if (!targetClasses.contains("erServiceItem"))
						{
							targetClasses.add("erServiceItem");
						}
					}
				}
				else // Did not find the profile
				{
					try
					{
						// Without a matching profile, container entities collect the custom
						// classes of all OrganizationUnit and Location profiles plus two fixed
						// classes.
						if (entityName.equals("OrganizationalContainer"))
						{
							// First the OU.
							ObjectProfileSearch ops = new ObjectProfileSearch();
							Collection objProfiles = ops.getProfilesInCategory(tenantDN,
									"OrganizationUnit");
							Iterator itr = objProfiles.iterator();
							while (itr.hasNext())
							{
								ObjectProfileEntity ope = (ObjectProfileEntity) itr.next();
								targetClasses.add(ope.getProfile().getCustomClass()); // Add
								// all the custom classes of all
								// child profiles.
							}

							// Then add the location profiles.
							objProfiles = ops.getProfilesInCategory(tenantDN,
							                                        "Location");

							itr = objProfiles.iterator();
							while (itr.hasNext())
							{
								ObjectProfileEntity ope = (ObjectProfileEntity) itr.next();
								targetClasses.add(ope.getProfile().getCustomClass());
							}

							targetClasses.add("SecurityDomain");
							targetClasses.add("erBPOrg");
						}
						else if (entityName.equals("Role"))
						{
							targetClasses.add("erRole");
							targetClasses.add("erDynamicRole");
						}
						else
						{
							// The entity name is used as a profile category name. Some categories
							// add fixed classes; for example, Service adds three.
							ObjectProfileSearch ops = new ObjectProfileSearch();
							Collection objProfiles = ops.getProfilesInCategory(tenantDN, entityName);
							Iterator itr = objProfiles.iterator();
							int i = 0;

							while (itr.hasNext())
							{
								ObjectProfileEntity ope = (ObjectProfileEntity) itr.next();
								targetClasses.add(ope.getProfile().getCustomClass()); // Add all
								// the custom classes of all child
								// profiles.
								i++;
							}

							if (entityName.equals("Person"))
							{
								targetClasses.add("erPersonItem");
							}

							if (entityName.equals("Account"))
							{
								targetClasses.add("erSystemUser");
								targetClasses.add("erAccountItem");
							}

							if (entityName.equals("Service"))
							{
								targetClasses.add("erITIMService");
								targetClasses.add("erHostedService");
								targetClasses.add("erServiceItem");
							}
						}
					}
					catch (Exception e)
					{
						// Any failure while collecting classes is rethrown as a NamingException
						// that carries only the message text.
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
						                      e.getMessage());
						throw new NamingException(e.getMessage());
					}
				}
			}
		}

		// Now to synchronize ACIs.
		// Fourth Step: Synchronize ACIs
		ACISynchronization acisync = new ACISynchronization();
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
		                 "Synchronizing ACIs ... generating dirAccessCache");
		// Built once and reused for every user in synchronizeUserRights.
		HashMap accessMap = acisync.populateDirAccessCache(buAccessRightColMap, targetClasses);

		// Fifth Step: Synchronize Entitlements
		try
		{
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Synchronizing Entitlements ...");
			// A failure here is traced and staging continues without entitlements.
			SynchronizationHelper.populateParsedEntitlements(conn);
		}
		catch (SQLException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
		}

		// Get me list of containers.
		SystemLog.getInstance().logInformation(this, "Getting all containers");
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Getting all containers ...");
		// All tenant containers are fetched once and shared by entity population and user-rights
		// synchronization.
		Collection containers = SynchronizationHelper.getAllContainers(tenantDN);
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
						 "Number of containers - " + containers.size());

		// Fourth Step: Comb through all the mapped entities in the above collection
		// and populate necessary information.
		DateAttributeHelper.resetAttributeMap();

		// The date attribute map is reset just above, before any entity is populated.
		itrResultColl = resultColl.iterator();
		long start = System.currentTimeMillis();

		while (itrResultColl.hasNext())
		{
			entityName = (String) itrResultColl.next();
			try
			{
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, "Processing entity " + entityName);
				// Entities are processed in the order the DISTINCT query returned them. The first
				// failure is turned into an SQLException with its message and stops the remaining
				// entities.
				SynchronizationHelper.populateEntity(tenantDN, entityName, containers, batchSize, false, conn);
			}
			catch (Exception e)
			{
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
				throw new SQLException(e.getMessage());
			}
		}
		long end = System.currentTimeMillis();

		traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, "Entity Table Population Took : " +
						 (end - start) + "milliseconds");

		start = System.currentTimeMillis();
		// Fifth Step now we have to comb through all users and group
		// membership objects.

		try
		{
			// User access rights are synchronized only when availableForNonAdministrators is
			// "true"; any failure becomes an SQLException with its message.
			if (bSyncACI)
			{
				Collection users = SynchronizationHelper.getSystemUsersForReporting(
									   userDN, conn);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Synchronizing user access rights ...");
				SynchronizationHelper.synchronizeUserRights(resultColl, users, containers, accessMap,
						batchSize, tenantDN, false, conn);
			}
		}
		catch (Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			throw new SQLException(e.getMessage());
		}
		end = System.currentTimeMillis();
		traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						 "ACI Information Synchronization For mapped entities took: " + (end - start) +
						 " milliseconds");

		// Releases the entity list before returning.
		resultColl.clear();
		resultColl = null;
	}

	/**
	 * Method to determine if an entity (sorry, rather all columns of an entity as per
	 * the passed in argument) has only attributes in a particular state. If it does,
	 * it is assumed that the entity can be "deleted" from the ENTITY_COLUMN
	 * table.
	 * It is assumed that the entity does have such attributes.
	 * @param entity the entity under consideration.
	 * @param conn the database connection
	 * @param status the status of the entity. e.g. 'deleted_available'.
	 * @return true if the entity has only attributes in the state specified by the
	 * passed-in status parameter. false otherwise.
	 */
	private boolean hasOnlyColumns(String entity, Connection conn, String status)
	    throws SQLException
	{
		final String thisMethod = "hasOnlyColumns";

		String sqlQuery = "SELECT ENTITY_COLUMN.COLUMN_NAME, " +
						  "ENTITY_COLUMN.AVAILABLE_FOR_REPORTING " +
						  "from ENTITY_COLUMN " +
						  "where ENTITY_COLUMN.ENTITY_NAME = '" +
						  entity + "' AND " +
						  "ENTITY_COLUMN.AVAILABLE_FOR_REPORTING != '" +
						  status + "'";
		boolean retval = false;

		Statement statement = conn.createStatement();
		traceLogger.text(Level.DEBUG_MIN, this, thisMethod, sqlQuery);
		try
		{
			ResultSet resultSet = statement.executeQuery(sqlQuery);
			try
			{
				// Only the presence of a first row matters; columns are not read.
				retval = !resultSet.next();
			}
			finally
			{
				DBConnectionManager.safeClose(resultSet);
			}
		}
		finally
		{
			DBConnectionManager.safeClose(statement);
		}

		traceLogger.text(Level.DEBUG_MIN, this, thisMethod, entity + " = " + retval);
		return retval;
	}

	/**
	 * Method to get the information about columns that have been marked as a particular
	 * state on
	 * a per entity basis from the ENTITY_COLUMN table.
	 * If an entity has a column with the requested state, it is selected
	 * @param conn the database connection.
	 * @param status the state requested.
	 * If there are no columns in the requested state for an entity, it is not even included in the
	 * result set.
	 */
	private HashMap getColumns(Connection conn, String status) throws SQLException
	{
		final String thisMethod = "getColumns";
		HashMap retval = new HashMap();

		Statement stmt = conn.createStatement();
		String sqlQuery = "select distinct ENTITY_COLUMN.ENTITY_NAME " +
						  "from ENTITY_COLUMN " +
						  "where " +
						  "(ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
						  status + "')";

		traceLogger.text(Level.DEBUG_MIN, this, "getColumns", sqlQuery);

		Collection resultColl = new Vector();

		try
		{
			ResultSet resultSet = stmt.executeQuery(sqlQuery);
			String entity = null;

			try
			{
				while (resultSet.next())
				{
					entity = resultSet.getString(1);
					resultColl.add(entity);
				}
			}
			finally
			{
				DBConnectionManager.safeClose(resultSet);
			}

		}
		finally
		{
			DBConnectionManager.safeClose(stmt);
		}
		Iterator itrResultColl = resultColl.iterator();
		while (itrResultColl.hasNext())
		{
			String entityName = (String) itrResultColl.next();
			Collection columns = getColumns(entityName, conn, status);

			retval.put(entityName, columns);
		}

		return retval;
	}

	/**
	 * Method to get the information about columns that have been marked as a particular status
	 * for a specific entity.
	 * @param entity the entity
	 * @param conn the Connection
	 * @param status the status requested.
	 * @return the information about the columns that have been marked as requested.
	 */
	private Collection getColumns(String entity, Connection conn, String status)
	    throws SQLException
	{
		final String thisMethod = "getColumns";

		Collection results = new Vector();

		String sqlQuery = "SELECT ENTITY_COLUMN.COLUMN_NAME, " +
						  "ENTITY_COLUMN.TABLE_NAME, " +
						  "ENTITY_COLUMN.ATTRIBUTE_NAME, " +
						  "ENTITY_COLUMN.MULTI_VALUED " +
						  " from ENTITY_COLUMN " +
						  "where " +
						  "((ENTITY_COLUMN.ENTITY_NAME = '" +
						  entity + "') AND " +
						  "(ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '" +
						  status + "'))";

		Statement statement = conn.createStatement();
		traceLogger.text(Level.DEBUG_MIN, this, "getColumns", sqlQuery);
		try
		{
			ResultSet resultSet = statement.executeQuery(sqlQuery);
			try
			{
				while (resultSet.next())
				{
					String colName = resultSet.getString(1);
					String tableName = resultSet.getString(2);
					String attrName = resultSet.getString(3);
					boolean mvvalue = resultSet.getString(4).equals("Y");

					ColumnWrapper colWrapper = new ColumnWrapper(tableName, colName, entity,
					                                             attrName, mvvalue);
					results.add(colWrapper);
				}
			}
			finally
			{
				DBConnectionManager.safeClose(resultSet);
			}
		}
		finally
		{
			DBConnectionManager.safeClose(statement);
		}

		return results;
	}
}
