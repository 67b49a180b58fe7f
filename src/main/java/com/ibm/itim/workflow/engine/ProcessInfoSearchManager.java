/*
 * Reads workflow audit history rows with a caller-supplied SQL query and turns each row into a
 * typed EventAuditInfo. getProcessInfoHistories gets a connection through getConnection, runs the
 * query, and picks a subclass from the event-type code in column 5. It fills the type-specific
 * fields from columns 6 to 15 and the common fields from columns 1 to 4, then closes all resources
 * in a finally block. Every method builds a join point, calls the entry method of
 * ProcessInfoSearchManagerEntryExit, and logs its exit only when ajc$if_240 allows it. The static
 * block prepares the join point descriptions and the trace logger field that these calls depend
 * on.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.workflow.model.type.AssignmentEventAuditInfo;
import com.ibm.itim.workflow.model.type.CompleteManualActivityEventAuditInfo;
import com.ibm.itim.workflow.model.type.DataEventAuditInfo;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.EntityServiceFailure;
import com.ibm.itim.workflow.model.type.EventAuditInfo;
import com.ibm.itim.workflow.model.type.ParticipantResolveFailureEventAuditInfo;
import com.ibm.itim.workflow.model.type.PasswordPickupEventAuditInfo;
import com.ibm.itim.workflow.model.type.RuntimeParticipant;
import com.ibm.itim.workflow.model.type.StateEventAuditInfo;
import com.ibm.itim.workflow.model.type.TimeoutEventAuditInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.itim.workflow.util.DateStringConverter;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.naming.NamingException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ProcessInfoSearchManager {
	// singleton instance for the search manager
	private static ProcessInfoSearchManager instance = new ProcessInfoSearchManager();

	// trace logger assigned by ProcessInfoSearchManagerEntryExit
	public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_ProcessInfoSearchManagerEntryExit$__TRC;

	// static join point descriptions of the traced methods
	private static final JoinPoint.StaticPart getInstanceStaticPart;
	private static final JoinPoint.StaticPart getProcessInfoHistoriesStaticPart;
	private static final JoinPoint.StaticPart getConnectionStaticPart;
	private static final JoinPoint.StaticPart classForNameStaticPart;

	static {
		try {
			// Builds one static description per traced method, once. After that, each call only
			// needs Factory.makeJP to add the receiver and the arguments.
			Factory factory = new Factory("ProcessInfoSearchManager.java",
					Class.forName("com.ibm.itim.workflow.engine.ProcessInfoSearchManager"));
			getInstanceStaticPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("9-getInstance-com.ibm.itim.workflow.engine.ProcessInfoSearchManager----com.ibm.itim.workflow.engine.ProcessInfoSearchManager-"),
					58);
			getProcessInfoHistoriesStaticPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getProcessInfoHistories-com.ibm.itim.workflow.engine.ProcessInfoSearchManager-java.lang.String:-sqlString:-com.ibm.itim.workflow.model.type.EntityFailure:-java.util.List-"),
					69);
			getConnectionStaticPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("2-getConnection-com.ibm.itim.workflow.engine.ProcessInfoSearchManager---com.ibm.itim.workflow.model.type.EntityServiceFailure:-java.sql.Connection-"),
					172);
			classForNameStaticPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("8-class$-com.ibm.itim.workflow.engine.ProcessInfoSearchManager-java.lang.String:-x0:--java.lang.Class-"),
					54);
			// Fills the __TRC field with this class's trace logger. If any Class.forName call in
			// this block fails, the class fails to initialize with ExceptionInInitializerError.
			ProcessInfoSearchManagerEntryExit.ajc$interFieldInit$com_ibm_itim_workflow_engine_ProcessInfoSearchManagerEntryExit$com_ibm_itim_workflow_engine_ProcessInfoSearchManager$__TRC();
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
	

	public static ProcessInfoSearchManager getInstance() {
		// Passes null for this and target because the method is static.
		JoinPoint point = Factory.makeJP(getInstanceStaticPart, null, null);
		ProcessInfoSearchManagerEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_engine_ProcessInfoSearchManagerEntryExit$1$cd102c33(point);
		ProcessInfoSearchManager manager = instance;
		// The exit, with its returned instance, is logged only if the most recent entry check
		// found DEBUG_MAX enabled.
		if (ProcessInfoSearchManagerEntryExit.ajc$if_240()) {
			ProcessInfoSearchManagerEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflow_engine_ProcessInfoSearchManagerEntryExit$2$c29bdfb4(manager,
							getInstanceStaticPart);
		}
		return manager;
	}

	/**
	 * Finds a list of audit history log information by given SQL select string.
	 * 
	 * @param sqlString
	 *            an SQL select string specifing the log information to find
	 * @return a list of <code>EventAuditInfo</code>s
	 * @throws EntityFailure
	 *             A general entity exception occured
	 */
	public List getProcessInfoHistories(String sqlString) throws EntityFailure {
		// The SQL string is the join point's argument, so the entry trace records the exact query
		// that will run.
		JoinPoint point = Factory.makeJP(getProcessInfoHistoriesStaticPart, this, this, sqlString);
		ProcessInfoSearchManagerEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_engine_ProcessInfoSearchManagerEntryExit$1$cd102c33(point);

		// The list stays empty when the query returns no rows or only rows with unrecognized event
		// codes.
		java.util.ArrayList result = new java.util.ArrayList();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			stmt = conn.createStatement();
			// The query runs exactly as passed. Its columns must match the indexes read below: 1
			// id, 2 process id, 3 activity id, 4 timestamp string, 5 event-type code, and 6 to 15
			// for type-specific values.
			rs = stmt.executeQuery(sqlString);

			while (rs.next()) {
				// Column 5 must not be null, since compareTo is called on it directly, and a
				// NullPointerException would not be caught by the SQLException handler.
				String eventType = rs.getString(5);
				EventAuditInfo logInfo = null;
				// For AS, PS and AC, the old state is read from column 12 and the new state from
				// column 13.
				if ((eventType.compareTo("AS") == 0)
						|| (eventType.compareTo("PS") == 0)
						|| (eventType
								.compareTo("AC") == 0)) {
					// this instance is StateEventAuditInfo 
					logInfo = new StateEventAuditInfo();
					((StateEventAuditInfo) logInfo)
							.setOldState(rs.getString(12));
					((StateEventAuditInfo) logInfo)
							.setNewState(rs.getString(13));
				} else if ((eventType
						.compareTo("PC") == 0)
						|| (eventType
								.compareTo("PI") == 0)
						|| (eventType
								.compareTo("AD") == 0)
						|| (eventType
								.compareTo("IF") == 0)) {
					// this instance is DataEventAuditInfo
					logInfo = new DataEventAuditInfo();
					((DataEventAuditInfo) logInfo).setNewData(rs.getString(15));
					((DataEventAuditInfo) logInfo).setName(rs.getString(14));
					// The source is set only when column 10, used as the requester type, is
					// non-null. Column 11 supplies its id.
					if (rs.getString(10) != null) {
						WorkflowRequester _wfr = new WorkflowRequester();
						_wfr.setId(rs.getString(11));
						_wfr.setType(rs.getString(10));
						((DataEventAuditInfo) logInfo).setSource(_wfr);
					}
				} else if (eventType
						.compareTo("CM") == 0) {
					// this instance is CompleteManualActivityEventAuditInfo
					logInfo = new CompleteManualActivityEventAuditInfo();
					// Unlike the data events, the requester is always built from columns 10 and
					// 11, even when they are null.
					WorkflowRequester _wfr = new WorkflowRequester(rs
							.getString(10), rs.getString(11));
					((CompleteManualActivityEventAuditInfo) logInfo)
							.setSource(_wfr);
				} else if (eventType
						.compareTo("PD") == 0) {
					// this instance is PasswordPickupEventAuditInfo
					logInfo = new PasswordPickupEventAuditInfo();
					WorkflowRequester _wfr = new WorkflowRequester(rs
							.getString(10), rs.getString(11));
					((PasswordPickupEventAuditInfo) logInfo).setSource(_wfr);
				} else if (eventType
						.compareTo("AA") == 0) {
					// this instance is AssignmentEventAuditInfo
					logInfo = new AssignmentEventAuditInfo();
					// The old participant is built from columns 7 and 6, and the new one from
					// columns 9 and 8, each passed to the constructor in that order.
					RuntimeParticipant _oldRP = new RuntimeParticipant(rs
							.getString(7), rs.getString(6));
					((AssignmentEventAuditInfo) logInfo)
							.setOldParticipant(_oldRP);
					RuntimeParticipant _newRP = new RuntimeParticipant(rs
							.getString(9), rs.getString(8));
					((AssignmentEventAuditInfo) logInfo).setParticipant(_newRP);
				} else if (eventType
						.compareTo("AX") == 0
						|| eventType
								.compareTo("AP") == 0
						|| eventType
								.compareTo("PP") == 0) {
					// this instance is ParticipantResolveFailureEventAuditInfo
					logInfo = new ParticipantResolveFailureEventAuditInfo();
					// For these failure codes, the participant type comes from column 8 and the id
					// from column 9, set through the setters.
					RuntimeParticipant _newRP = new RuntimeParticipant();
					_newRP.setType(rs.getString(8));
					_newRP.setId(rs.getString(9));
					((ParticipantResolveFailureEventAuditInfo) logInfo)
							.setParticipant(_newRP);
				} else if (eventType
						.compareTo("PT") == 0
						|| eventType
								.compareTo("AT") == 0
						|| eventType
								.compareTo("AE") == 0) {
					// this instance is TimeoutEventAuditInfo
					logInfo = new TimeoutEventAuditInfo();
					RuntimeParticipant _newRP = new RuntimeParticipant();
					_newRP.setType(rs.getString(8));
					_newRP.setId(rs.getString(9));
					((TimeoutEventAuditInfo) logInfo).setParticipant(_newRP);
				}

				// Rows with any other code leave logInfo null and are skipped. For example, ten
				// rows holding two unknown codes yield a list of eight.
				if (logInfo != null) {
					logInfo.setId(rs.getLong(1));
					logInfo.setProcessID(rs.getLong(2));
					logInfo.setActivityID(rs.getLong(3));
					// Column 4 is stored as a string and converted to a date here.
					logInfo.setTimeStamp(DateStringConverter.stringToDate(rs
							.getString(4)));
					logInfo.setEventType(eventType);
					result.add(logInfo);
				}

			}
		} catch (SQLException e) {
			// The SQL failure is logged at DEBUG_MIN and rethrown wrapped by EntityFailure, so the
			// exit trace below does not run on this path.
			traceLogger.exception(Level.DEBUG_MIN, this, "find", e,
					"find failed: A SQL exception occured.");
			throw EntityFailure.wrapException(e);
		} finally {
			// Runs on both success and failure. Some of the three values may still be null if an
			// earlier step failed.
			DBConnectionManager.safeClose(conn, stmt, rs);
		}

		if (ProcessInfoSearchManagerEntryExit.ajc$if_240()) {
			ProcessInfoSearchManagerEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflow_engine_ProcessInfoSearchManagerEntryExit$2$c29bdfb4(result,
							getProcessInfoHistoriesStaticPart);
		}
		return result;
	}

	/**
	 * Gets a database connection from the connection manager.
	 * 
	 * @return a database connection
	 * @throws EntityServiceFailure
	 *             thrown if the data source look-up or an SQL operation fails
	 */
	private Connection getConnection() throws EntityServiceFailure {
		JoinPoint point = Factory.makeJP(getConnectionStaticPart, this, this);
		ProcessInfoSearchManagerEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_engine_ProcessInfoSearchManagerEntryExit$1$cd102c33(point);
		Connection connection;
		try {
				connection = DBConnectionManager.getConnection();
		} catch (NamingException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getConnection",
					e, "getConnection failed: A naming exception occured.");
			// Naming and SQL failures are both logged and converted to EntityServiceFailure. That
			// exception passes through getProcessInfoHistories, whose handler catches only
			// SQLException, although its finally block still runs.
			throw EntityServiceFailure.wrapEntityServiceFailure(e);
		} catch (SQLException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getConnection",
					e, "getConnection failed: A SQL exception occured.");
			throw EntityServiceFailure.wrapEntityServiceFailure(e);
		}
		if (ProcessInfoSearchManagerEntryExit.ajc$if_240()) {
			ProcessInfoSearchManagerEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflow_engine_ProcessInfoSearchManagerEntryExit$2$c29bdfb4(connection,
							getConnectionStaticPart);
		}
		return connection;
	}

	/**
	 * Loads the class with the given name.
	 */
	static Class classForName(String className) {
		// Passes null for this and target because the method is static; className is the join
		// point's only argument.
		JoinPoint point = Factory.makeJP(classForNameStaticPart, null, null, className);
		ProcessInfoSearchManagerEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_engine_ProcessInfoSearchManagerEntryExit$1$cd102c33(point);
		Class loadedClass;
		try {
			loadedClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an error, so callers, including the traceLogger
			// initializer, need no try block.
			throw new NoClassDefFoundError(e.getMessage());
		}
		if (ProcessInfoSearchManagerEntryExit.ajc$if_240()) {
			ProcessInfoSearchManagerEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflow_engine_ProcessInfoSearchManagerEntryExit$2$c29bdfb4(loadedClass,
							classForNameStaticPart);
		}
		return loadedClass;
	}
	
	
    /**
     * Caches the Class used for traceLogger. It is null until that initializer runs and assigns
     * it.
     */
    static Class processInfoSearchManagerClass;
     
    /**
	 * The trace logger for this class.
	 */
	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(processInfoSearchManagerClass == null ? (processInfoSearchManagerClass = classForName("com.ibm.itim.workflow.engine.ProcessInfoSearchManager"))
					: processInfoSearchManagerClass);

}
