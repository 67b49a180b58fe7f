package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.ObjectSerializer;
import com.ibm.itim.workflow.model.type.CallbackInfo;
import com.ibm.itim.workflow.model.type.EntityAlreadyExists;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.EntityServiceFailure;
import com.ibm.itim.workflow.model.type.MissingEntity;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.naming.NamingException;

/**
 * Workflow engine callback store This store manages internal object holding the callback
 * information for processing workflow callback.
 * 
 */
public class CallbackStore {

	/**
	 * Resolving the class by name runs during static initialization, so a failure here surfaces as
	 * NoClassDefFoundError and the class cannot load.
	 */
	private static final String CLASS_NAME = loadClass("com.ibm.itim.workflow.engine.CallbackStore").getName();

	private static final PDLogger TRACE = JLogUtil.getTraceLogger(loadClass("com.ibm.itim.workflow.engine.CallbackStore"));
	private static final PDLogger PROFILING_TRACE = JLogUtil.getTraceLoggerByCategory("profiling." + CLASS_NAME);

	/** The database table name */
	private static final String TABLE_NAME = "WORKFLOW_CALLBACK";

	/** SQL to insert a callback object */
	private static final String SQL_CREATE_CALLBACK = "INSERT INTO " + DBConnectionManager.DBOWNER + "." + TABLE_NAME
			+ " (ID, PROCESS_ID, MESSAGE_OBJECT, EVENT_TRIGGER) VALUES " + "(?, ?, ?, ?)";

	/** SQL to select callback object. */
	private static final String SQL_SELECT_CALLBACK = "SELECT ID, PROCESS_ID, MESSAGE_OBJECT, EVENT_TRIGGER FROM " + DBConnectionManager.DBOWNER + "." + TABLE_NAME
			+ " WHERE ";

	/** SQL to delete callback object using Process ID */
	private static final String SQL_DELETE_BY_PROCESS_ID = "DELETE FROM " + DBConnectionManager.DBOWNER + "." + TABLE_NAME + " WHERE PROCESS_ID = ?";

	/** singleton instance */
	private static final CallbackStore CALLBACK_STORE = new CallbackStore();

	/**
	 * Private so that getInstance remains the only way to obtain the store.
	 */
	private CallbackStore() {
	}

	/** store singleton */
	public static final CallbackStore getInstance() {
		return CALLBACK_STORE;
	}

	/**
	 * Helper function to get a database connection.
	 * 
	 * @return the connection.
	 * 
	 * @throws EntityServiceFailure
	 *             any error.
	 */
	private static final Connection getConnection() throws EntityServiceFailure {

		try {
			return DBConnectionManager.getConnection();
		} catch (NamingException nex) {
			throw EntityServiceFailure.wrapEntityServiceFailure(nex);
		} catch (SQLException ex) {
			throw EntityServiceFailure.wrapEntityServiceFailure(ex);
		}
	}

	/**
	 * Create a callback object.
	 * 
	 * @param callbackInfo
	 *            the callbackInfo object to add.
	 * 
	 * @throws EntityAlreadyExists
	 *             the callbackInfo object could not be inserted.
	 * @throws EntityServiceFailure
	 *             any other error occurs
	 */
	public void create(CallbackInfo callbackInfo) throws EntityAlreadyExists, EntityServiceFailure {
		ProfilingEvent event = new ProfilingEvent(this, "create()");
		event.start();
		try {
			Connection conn = getConnection();
			try {
				PreparedStatement stmt = conn.prepareStatement(SQL_CREATE_CALLBACK);
				try {

					stmt.setLong(1, callbackInfo.getId());
					stmt.setLong(2, callbackInfo.getProcessId());
					String serializedMessage = null;
					if (callbackInfo.getCallbackMessage() != null) {
						serializedMessage = ObjectSerializer.objectToString(callbackInfo.getCallbackMessage());
					}
					if (serializedMessage != null) {
						StringReader tmp = new StringReader(serializedMessage);
						// The length is the character count of the serialized text, matching what
						// the reader supplies.
						stmt.setCharacterStream(3, tmp, serializedMessage.length());
					} else {
						// A callback without a message is stored with a null stream of length
						// zero.
						stmt.setCharacterStream(3, null, 0);
					}
					stmt.setString(4, callbackInfo.getEventTrigger());

					// Only a row count other than one maps to EntityAlreadyExists; a database
					// error raised by the insert leaves through the SQLException catch as
					// EntityServiceFailure.
					if (stmt.executeUpdate() != 1) {
						throw new EntityAlreadyExists("com.ibm.itim.workflow.CallbackAlreadyExists", new Object[] { new Long(callbackInfo.getId()) });
					}
				} finally {
					// The nested finally blocks close the statement before the connection, and
					// each is closed even when an earlier step throws.
					stmt.close();
				}
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			throw EntityServiceFailure.wrapEntityServiceFailure(e);
		} finally {
			// Ending the event in finally records the timing for failed calls as well; output goes
			// to the profiling logger but is gated on the trace logger's level.
			event.end();
			if (TRACE.isLoggable(Level.DEBUG_MAX)) {
				PROFILING_TRACE.text(Level.DEBUG_MAX, this, "create", event.toString());
			}
		}

		// Reached only when the insert succeeded, since every failure above throws.
		if (TRACE.isLoggable(Level.DEBUG_MAX)) {
			TRACE.text(Level.DEBUG_MAX, this, "create", "Created callback object:" + callbackInfo.toString());
		}
	}

	/**
	 * Delete a callback object using the Process ID.
	 * 
	 * @param processID
	 *            the Process ID of the callback object
	 * @throws EntityFailure
	 *             any error.
	 */
	public void deleteByProcessID(long processID) throws EntityFailure {
		ProfilingEvent event = new ProfilingEvent(this, "deleteByProcessID()");
		event.start();

		try {
			Connection conn = getConnection();
			try {
				PreparedStatement stmt = conn.prepareStatement(SQL_DELETE_BY_PROCESS_ID);
				try {
					stmt.setLong(1, processID);
					// Only a count of zero raises MissingEntity; several callbacks sharing this
					// process ID are all deleted by this statement and count as success.
					if (stmt.executeUpdate() < 1) {
						throw new MissingEntity("com.ibm.itim.workflow.WorkItemMissing", new Object[] {
							new Long(processID)
						});
					}
				} finally {
					stmt.close();
				}
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			throw EntityServiceFailure.wrapEntityServiceFailure(e);
		} finally {
			event.end();
			if (TRACE.isLoggable(Level.DEBUG_MAX)) {
				PROFILING_TRACE.text(Level.DEBUG_MAX, this, "deleteByProcessID", event.toString());
			}
		}

		if (TRACE.isLoggable(Level.DEBUG_MAX)) {
			TRACE.text(Level.DEBUG_MAX, this, "deleteByProcessID", "Deleted callback object based on Process ID:" + processID);
		}
	}

	/**
	 * Finds <code>CallbackInfo</code> objects from where clause SQL.
	 * 
	 * @param whereClause
	 *            the where clause, without the WHERE keyword
	 * @param args
	 *            the arguments to include in where clause.
	 * 
	 * @return A <code>Collection</code> of <code>CallbackInfo</code> objects.
	 * @throws EntityFailure
	 *             any error.
	 */
	private Collection find(String whereClause, Object[] args) throws EntityFailure {
		// Stays empty, never null, when no rows match.
		Collection callbacks = new ArrayList();
		try {
			Connection conn = getConnection();
			try {

				StringBuffer stmt = new StringBuffer(SQL_SELECT_CALLBACK);
				// The clause is appended as raw SQL text, so callers pass only fixed clauses with
				// ? placeholders and supply every value through args.
				stmt.append(whereClause);
				PreparedStatement qry = conn.prepareStatement(stmt.toString());
				try {
					// bind the where clause arguments
					for (int i = 0; (args != null) && (i < args.length); i++)
						qry.setObject(i + 1, args[i]);

					// query
					ResultSet rs = qry.executeQuery();
					try {
						// use result set to reconstruct callbacks
						while (rs.next()) {
							CallbackInfo callbackInfo = new CallbackInfo();
							callbackInfo.setId(rs.getLong(1));
							callbackInfo.setProcessId(rs.getLong(2));
							// The stored text must deserialize to a CallbackMessage; any other
							// type fails the cast with ClassCastException, which the SQLException
							// catch does not wrap.
							callbackInfo.setCallbackMessage((CallbackMessage) ObjectSerializer.stringToObject(rs.getString(3)));
							callbackInfo.setEventTrigger(rs.getString(4));
							callbacks.add(callbackInfo);
						}
					} finally {
						rs.close();
					}
				} finally {
					qry.close();
				}

			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			// Unlike create and deleteByProcessID, query errors are wrapped as EntityFailure here.
			throw EntityFailure.wrapException(e);
		}

		if (TRACE.isLoggable(Level.DEBUG_MAX)) {
			TRACE.text(Level.DEBUG_MAX, this, "find", "Found callback(s):" + callbacks.toString());
		}

		return callbacks;
	}

	/**
	 * Finds <code>CallbackInfo</code> objects using Process Id
	 * 
	 * @param processId
	 *            the processId that records associated with
	 * 
	 * @return A <code>Collection</code> of <code>CallbackInfo</code> objects.
	 * @throws EntityFailure
	 *             any error.
	 */
	public Collection findByProcessID(long processId) throws EntityFailure {

		String whereClause = "(" + "PROCESS_ID = ?)";
		// Argument order must match the placeholder order in the clause.
		Object args[] = { new Long(processId) };

		return find(whereClause, args);
	}

	/**
	 * Finds <code>CallbackInfo</code> objects using Process Id and event trigger
	 * 
	 * @param processId
	 *            the processId that records associated with
	 * @param eventTrigger
	 *            the event trigger of the callback record
	 * 
	 * @return A <code>Collection</code> of <code>CallbackInfo</code> objects.
	 * @throws EntityFailure
	 *             any error.
	 */
	public Collection findByEvent(long processId, int eventTrigger) throws EntityFailure {

		String whereClause = "(" + "PROCESS_ID = ? AND EVENT_TRIGGER = ?)";
		// Process ID binds to the first placeholder and the event trigger to the second.
		Object args[] = { new Long(processId), new Integer(eventTrigger) };

		return find(whereClause, args);
	}

	/**
	 * Loads a class by name.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// The checked exception becomes an error so static field initializers can call this
			// without a try block.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
