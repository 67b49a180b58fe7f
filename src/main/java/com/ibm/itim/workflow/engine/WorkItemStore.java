package com.ibm.itim.workflow.engine;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.ObjectSerializer;
import com.ibm.itim.workflow.model.ActivityParticipant;
import com.ibm.itim.workflow.model.AssignmentGroup;
import com.ibm.itim.workflow.model.type.ActivityRuntimeParticipant;
import com.ibm.itim.workflow.model.type.EntityAlreadyExists;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.EntityServiceFailure;
import com.ibm.itim.workflow.model.type.MissingEntity;
import com.ibm.itim.workflow.model.type.ParticipantInfo;
import com.ibm.itim.workflow.model.type.WorkItemInfo;
import com.ibm.itim.workflow.util.DateStringConverter;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * This class represents a store for workitem objects.
 * 
 */

public class WorkItemStore
{
    public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_WorkItemStoreEntryExit$__TRC;
    // Logging
    private final static String CLASS_NAME = WorkItemStore.class.getName();

    private final static PDLogger traceLogger = JLogUtil.getTraceLogger(WorkItemStore.class);

    private final static PDLogger profilingTraceLogger = JLogUtil.getTraceLoggerByCategory(
        "profiling." + CLASS_NAME);

    // The singleton instance
    private static WorkItemStore instance = new WorkItemStore();

    private static final String SQL_COUNT_WORKS = "SELECT COUNT("
        + "PARTICIPANT" + ") FROM " + DBConnectionManager.DBOWNER +
        ".WI_PARTICIPANT " + "WHERE " + "PARTICIPANT" + " = ?";

    // Partial SQL string for creating a new work item
    private static final String SQL_CREATE = "INSERT INTO " + DBConnectionManager.DBOWNER +
        ".WORKITEM (ID, PROCESS_ID, ACTIVITY_ID, CREATED, " +
        "INPUT_PARAMETERS, DUE_DATE, LOCK_OWNER, DESCRIPTION, PROCESS_DEFINITION_ID, ACTIVITY_DEFINITION_ID, " +
        " ACTIVITY_SUBTYPE, ACTIVITY_NAME, REQUESTEE_NAME, SUBJECT, ACTIVITY_TYPE, REQUESTER_NAME) VALUES " +
        "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    // Partial SQL string for creating a new workitem participant
    private static final String SQL_CREATE_PARTICIPANTS = "INSERT INTO " +
        DBConnectionManager.DBOWNER
        + ".WI_PARTICIPANT (ID, WORKITEM_ID, PARTICIPANT_TYPE, PARTICIPANT) " +
        " VALUES (?, ?, ?, ?)";

    // Partial SQL string for changing a participant to another
    private static final String SQL_UPDATE_PARTICIPANT = "UPDATE " +
        DBConnectionManager.DBOWNER + ".WI_PARTICIPANT SET "
        + "PARTICIPANT" + " = ?" +
        " WHERE " + "PARTICIPANT" + " = ?";

    // Partial SQL string for updating a work item
    private static final String SQL_UPDATE = "UPDATE " + DBConnectionManager.DBOWNER +
        ".WORKITEM SET PROCESS_ID = ?, ACTIVITY_ID = ?, " +
        "CREATED = ?, INPUT_PARAMETERS = ? WHERE ID = ?";

    // Partial SQL string for finding workitems participated in groups
    private static final String SQL_SELECT_GROUPS = "SELECT B.ID,A." + "PARTICIPANT"
        + ",A.PARTICIPANT_TYPE" +
        ",A.DUE_DATE, " +
        " A.PROCESS_DEFINITION_ID,A.ACTIVITY_DEFINITION_ID,A.PROCESSID, A.DESCR" +
        ",A.LOCKOWNER,A.TOTAL_WORKITEMS, A.TOTAL_LOCKS,A.DISTINCT_OWNERS, " +
        " B.ACTIVITY_SUBTYPE, B.ACTIVITY_NAME, B.REQUESTEE_NAME, B.SUBJECT " +
        " FROM " +
        "(SELECT PARTICIPANT, PARTICIPANT_TYPE, MIN (DUE_DATE) DUE_DATE, MIN(W.ID) WID, " +
        " PROCESS_DEFINITION_ID,ACTIVITY_DEFINITION_ID,COUNT(*) TOTAL_WORKITEMS, COUNT(DISTINCT W.LOCK_OWNER) DISTINCT_OWNERS, " +
        " COUNT(W.LOCK_OWNER) TOTAL_LOCKS, MAX(W.LOCK_OWNER) LOCKOWNER, MAX(W.PROCESS_ID) PROCESSID, MAX(W.DESCRIPTION)\tDESCR " +
        " FROM "
        + DBConnectionManager.DBOWNER + ".WORKITEM W, "
        + DBConnectionManager.DBOWNER + ".WI_PARTICIPANT P" +
        " WHERE W.ID= P.WORKITEM_ID AND P."
        + "PARTICIPANT" + "=? " +
        " GROUP BY PARTICIPANT, PARTICIPANT_TYPE,PROCESS_DEFINITION_ID, ACTIVITY_DEFINITION_ID) A, WORKITEM B" +
        " WHERE A.WID = B.ID";

    // Partial SQL string for extracting workitem details
    private static final String SQL_SELECT = "SELECT W.ID,W.CREATED,W.DUE_DATE,W.LOCK_OWNER,W.DESCRIPTION,W.PROCESS_DEFINITION_ID," +
        "W.ACTIVITY_DEFINITION_ID,W.INPUT_PARAMETERS,W.PROCESS_ID,W.ACTIVITY_ID,W.ACTIVITY_SUBTYPE, W.ACTIVITY_TYPE," +
        "W.SUBJECT,W.REQUESTER_NAME,W.REQUESTEE_NAME FROM "
        + DBConnectionManager.DBOWNER + ".WORKITEM W WHERE ";

    // Partial SQL string for extracting workitem details
    private static final String SQL_SELECT_PARTICIPANT = "SELECT W.ID,W.CREATED,W.DUE_DATE,W.LOCK_OWNER,W.DESCRIPTION," +
        "W.PROCESS_DEFINITION_ID," +
        "W.ACTIVITY_DEFINITION_ID,W.INPUT_PARAMETERS,W.PROCESS_ID,W.ACTIVITY_ID,W.ACTIVITY_SUBTYPE," +
        "W.ACTIVITY_TYPE,W.SUBJECT,W.REQUESTER_NAME,W.REQUESTEE_NAME FROM "
        + DBConnectionManager.DBOWNER + ".WORKITEM W," +
        DBConnectionManager.DBOWNER + ".WI_PARTICIPANT WIP WHERE ";

    // SQL string for locking workitem for a person
    private static final String SQL_LOCK = "UPDATE " +
        DBConnectionManager.DBOWNER + ".WORKITEM SET LOCK_OWNER = ? " +
        " WHERE ID = ? AND LOCK_OWNER IS NULL";

    // SQL string for deleting all locks for a person
    private static final String SQL_DELETE_LOCK = "UPDATE " +
        DBConnectionManager.DBOWNER + ".WORKITEM SET LOCK_OWNER = NULL " +
        " WHERE LOCK_OWNER = ?";

    // SQL string for unlocking as an admin
    private static final String SQL_UNLOCK_ADMIN = "UPDATE " +
        DBConnectionManager.DBOWNER + ".WORKITEM SET LOCK_OWNER = NULL " +
        " WHERE ID = ?";

    // SQL string for unlocking workitem for a person
    private static final String SQL_UNLOCK = "UPDATE " +
        DBConnectionManager.DBOWNER + ".WORKITEM SET LOCK_OWNER = NULL " +
        " WHERE ID = ? AND LOCK_OWNER = ?";

    // SQL string for delegating as an admin
    private static final String SQL_DELEGATE_ADMIN = "UPDATE " +
        DBConnectionManager.DBOWNER + ".WORKITEM SET LOCK_OWNER = ? " +
        " WHERE ID = ?";

    // SQL string for delegating a workitem from one person to a new user
    private static final String SQL_DELEGATE = "UPDATE " +
        DBConnectionManager.DBOWNER + ".WORKITEM SET LOCK_OWNER = ? " +
        " WHERE ID = ? AND (LOCK_OWNER IS NULL OR LOCK_OWNER = ?)";

    // SQL string for finding current owners
    private static final String SQL_FIND_OWNERS = "SELECT " + "WIP.PARTICIPANT"
        + ", WIP.PARTICIPANT_TYPE FROM "
        + DBConnectionManager.DBOWNER + ".WI_PARTICIPANT WIP " +
        "WHERE " + "WORKITEM_ID" + " = ?";

    // SQL string for getting a workitem's due date
    private static final String SQL_GET_DUEDATE = "SELECT DUE_DATE FROM " +
        DBConnectionManager.DBOWNER + ".WORKITEM" +
        " WHERE ID = ?";

    // SQL string for setting a workitem's due date
    private static final String SQL_SET_DUEDATE = "UPDATE " +
        DBConnectionManager.DBOWNER + ".WORKITEM SET DUE_DATE = ? WHERE ID = ?";

    // SQL string for getting a processID using a workItem
    private static final String SQL_GETPROCESSID_BYWORKITEM = "SELECT PROCESS_ID" +
        " FROM " + DBConnectionManager.DBOWNER + ".WORKITEM WHERE ID = ?";

    // SQL string for getting an activityID using a workItem
    private static final String SQL_GETACTIVITY_BYWORKITEM = "SELECT ACTIVITY_ID" +
        " FROM " + DBConnectionManager.DBOWNER + ".WORKITEM WHERE ID = ?";

    // SQL string for getting a workitemID using an activity
    private static final String SQL_GETWORKITEM_BYACTIVITY = "SELECT ID" +
        " FROM " + DBConnectionManager.DBOWNER + ".WORKITEM WHERE ACTIVITY_ID = ?";

    // SQL string for removing all workItem records for a process.
    private static final String SQL_REMOVEALL_BYPROCESS = "DELETE FROM " +
        DBConnectionManager.DBOWNER + ".WORKITEM" +
        " WHERE PROCESS_ID = ?";

    // SQL string for removing all workItem records for an activity.
    private static final String SQL_REMOVEALL_BYACTIVITY = "DELETE FROM " +
        DBConnectionManager.DBOWNER + ".WORKITEM" +
        " WHERE ACTIVITY_ID = ?";

    /**
     * Represents the fetch size of the result set.
     */
    private final static long FETCH_SIZE = 200;

    /**
     * The name of the property file containing the configuration properties
     * for the workItemStore.
     */
    static final private String PROPERTY_FILE = "enrole";

    /**
     * The key for the maximum size of the list of assignments to be
     * returned for any one user during the find method.
     */
    static final private String ASSIGNMENT_LIST_SIZE = PROPERTY_FILE
        + ".assignment.list.size";

    /**
     * This variable represents the number of records that should be fetched.
     * It is set by setFetchSize, either to the constant FETCH_SIZE or to
     * the value read from the property file.
     */
    private long m_fetchSize;

    /**
     * Private constructor for the singleton implementation.
     */
    private WorkItemStore()
    {
        // get fetch size from properties
        setFetchSize();
    }

    /**
     * Returns the singleton instance of the work item store.
     * 
     * @return the singleton instance of the work item store.
     */
    public static WorkItemStore getInstance()
    {
        // The instance is created eagerly when the class loads, so the fetch size is read once and
        // changes to the property need a restart. The store has no per-call state, because each
        // method opens its own connection.
        return instance;
    }

    /**
     * Returns the data source connection. The connection has to be closed
     * by the caller when no longer needed.
     * 
     * @return the connection to return
     * @throws EntityServiceFailure
     *             if an error occurs during the connection aquisition process.
     */
    private Connection getConnection() throws EntityServiceFailure
    {
        Connection conn = null;

        try
        {
            // The connection comes from DBConnectionManager and must be closed by the caller;
            // every method here closes it through safeClose in a finally block.
            conn = DBConnectionManager.getConnection();
        } catch (javax.naming.NamingException ne)
        {
            traceLogger
                .exception(
                    Level.DEBUG_MIN,
                    this,
                    "getConnection",
                    ne,
                    "getConnection failed: A naming exception occured.");
            // Naming and SQL failures are both turned into EntityServiceFailure, so callers only
            // need to handle one failure type.
            throw EntityServiceFailure.wrapEntityServiceFailure(ne);
        } catch (java.sql.SQLException se)
        {
            traceLogger
                .exception(
                    Level.DEBUG_MIN,
                    this,
                    "getConnection",
                    se,
                    "getConnection failed: A SQL exception occured.");
            throw EntityServiceFailure.wrapEntityServiceFailure(se);
        }

        return conn;

    }

    /**
     * Creates a work item based on the data in the given work item info
     * object. If a
     * work item with the same ID already exists, a work item already exists
     * exception will be thrown.
     * 
     * @param winfo
     *            the work item info object containing the information
     *            to create the tuple with. It cannot be null.
     * @throws IllegalArgumentException
     *             if the given work item info object is null.
     * @throws EntityAlreadyExists
     *             if there is already a work item with the same ID.
     * @throws EntityFailure
     *             if any other error occurs during the creation process.
     */
    public void create(WorkItemInfo winfo) throws EntityFailure
    {
        // make sure the information to be stored meets the constraints
        if (winfo == null)
        {
            throw new IllegalArgumentException(
                "WorkItemInfo parameter can not be null.");
        }

        // Both create overloads use the event label "create()", so their timings cannot be told
        // apart in the profiling log.
        ProfilingEvent event = new ProfilingEvent(this, "create()");
        event.start();

        // Serializing is done before a connection is taken, so a failure here does not hold a
        // pooled connection.
        String serializedParms = null;
        if (winfo.getInputParameters() != null) {
            serializedParms = ObjectSerializer.objectToString(winfo.getInputParameters());
        }

        // database query handler s
        Connection conn = null;
        PreparedStatement createStatement = null;

        try
        {
            conn = getConnection();
            createStatement = conn.prepareStatement(SQL_CREATE);

            // add the file to the database
            // filling the attributes form the info object
            createStatement.setLong(1, winfo.getId());
            createStatement.setLong(2, winfo.getProcessID());
            createStatement.setLong(3, winfo.getActivityID());
            // to allow years before 1970
            createStatement.setString(4, DateStringConverter
                .dateToString(winfo.getTimeCreated()));
            // serializedParms will be null if the activity has no data.
            if(serializedParms!=null)
            {
                StringReader sr = new StringReader(serializedParms);
                // The length given is in chars, matching the StringReader over the same string.
                createStatement.setCharacterStream(5, sr,
                        serializedParms.length());
            }
            else
            {
                // A null stream with length 0 stores NULL when the work item has no input
                // parameters.
                createStatement.setCharacterStream(5, null, 0);
            }
            // getDueDate() is not checked for null; the due date is stored as epoch milliseconds
            // in a numeric column.
            createStatement.setLong(6, winfo.getDueDate().getTime());

            DistinguishedName partDN = winfo.getLockOwner();
            if (partDN != null)
            {
                createStatement.setString(7, partDN.getAsString());
            }
            else
            {
                createStatement.setString(7, null);
            }
            createStatement.setString(8, winfo.getDescription());
            createStatement.setString(9, winfo.getProcessDesignId());
            createStatement.setString(10, winfo.getActivityDesignId());
            createStatement.setString(11, winfo.getActivitySubType());
            createStatement.setString(12, winfo.getActivityName());
            createStatement.setString(13, winfo.getRequestee());
            createStatement.setString(14, winfo.getSubject());
            createStatement.setString(15, winfo.getActivityType());
            createStatement.setString(16, winfo.getRequester());
            // execute the query and check the number of added rows
            // should be equal to 1
            // otherwise a work item alredy exists exception is thrown
            int rc = createStatement.executeUpdate();
            // Most drivers report a duplicate ID as an SQLException, which is wrapped into
            // EntityFailure; this check is only for drivers that instead return a count other than
            // 1.
            if (rc != 1)
            {
                throw new EntityAlreadyExists(
                    "com.ibm.itim.workflow.WorkItemAlreadyExists",
                    new Object[] { new Long(winfo.getId()) });
            }
        }
        catch (java.sql.SQLException se)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "create", se, "create failed: A SQL exception occured.");
            throw EntityFailure.wrapException(se);
        } finally {
            // The profiling event is always closed and logged, even if the insert fails.
            event.end();
            profilingTraceLogger.text(Level.DEBUG_MAX, this, "create", event.toString());

            // The connection and statement are released on every path, including the
            // EntityAlreadyExists path.
            DBConnectionManager.safeClose(conn, createStatement, null);
        }
    }

    /**
     * Updates the work item with the information specified in the
     * info object. If there is no such tuple in the database, a work item
     * missing exception will be thrown.
     * 
     * @param winfo
     *            the work item info object containing the information
     *            to update the database tuple with.
     * @throws IllegalArgumentException
     *             if the work item info object is null.
     * @throws MissingEntity
     *             if there is no persistent work item
     *             with the specified identifier.
     * @throws EntityFailure
     *             if any other error occurs during the update process.
     */
    public void update(WorkItemInfo winfo) throws EntityFailure
    {
        // check the given work item info object
        if (winfo == null)
        {
            throw new IllegalArgumentException(
                "WorkItemInfo parameter can not be null.");
        }

        ProfilingEvent event = new ProfilingEvent(this, "update()");
        event.start();

        Connection conn = null;
        PreparedStatement updateStatement = null;

        try
        {
            conn = getConnection();
            updateStatement = conn.prepareStatement(SQL_UPDATE);

            updateStatement.setLong(1, winfo.getProcessID());
            updateStatement.setLong(2, winfo.getActivityID());
            // to allow years before 1970
            updateStatement.setString(3, DateStringConverter
                .dateToString(winfo.getTimeCreated()));
            
            String serializedParms = null;
            if (winfo.getInputParameters() != null) {
                serializedParms = ObjectSerializer.objectToString(winfo.getInputParameters());
            }

            if(serializedParms!=null)
            {
                StringReader sr = new StringReader(serializedParms);
                updateStatement.setCharacterStream(4, sr,
                        serializedParms.length());
            }
            else
            {
                updateStatement.setCharacterStream(4, null, 0);
            }
            updateStatement.setLong(5, winfo.getId());

            // execute the query and check the number updated rows
            // should be equal to 1 otherwise a work item missing exception
            // is thrown
            int rc = updateStatement.executeUpdate();
            // A count of 0 means no row has this ID. Only the process, activity, created time and
            // input parameters are changed; due date, lock and the descriptive columns stay as
            // they are.
            if (rc != 1)
            {
                throw new MissingEntity(
                    "com.ibm.itim.workflow.WorkItemMissing",
                    new Object[] { new Long(winfo.getId()) });
            }
        }
        catch (java.sql.SQLException se)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "update", se, "update failed: A SQL exception occured.");
            throw EntityFailure.wrapException(se);
        } finally {
            event.end();
            profilingTraceLogger.text(Level.DEBUG_MAX, this, "update", event.toString());

            DBConnectionManager.safeClose(conn, updateStatement, null);
        }
    }

    /**
     * Returns the work item information for the work item corresponding
     * to the specified id. If no such work item is available, the
     * return value will be <code>null</code>, otherwise a work item info
     * object containing the work item information is returned.
     * 
     * @param workItemId
     *            the identifier of the work item to retrieve.
     * @return the work item information for the specified work item identifier
     *         or null if no such information object exists.
     * @throws EntityFailure
     *             if any other error occurs during the retrieval process.
     */
    public WorkItemInfo getInfo(long workItemId) throws EntityFailure
    {
        // building the query
        WorkItemInfo winfo = null;
        StringBuffer sqlBuffer = new StringBuffer(SQL_SELECT);
        sqlBuffer.append(" W.ID = ?");

        // database query handlers
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            conn = getConnection();

            // For Read-Only mode processing
            String sqlGetInfo = sqlBuffer.toString();
            // The read-only marker is appended to the finished SELECT, after the where clause is
            // built.
            sqlGetInfo = DBConnectionManager.addForReadOnlyToSQLSelectString(
                sqlGetInfo);

            ps = conn.prepareStatement(sqlGetInfo);
            // filling the query parameter
            ps.setLong(1, workItemId);
            // executing the query
            rs = ps.executeQuery();

            // constructing the work item info object from the retrieved
            // values
            while (rs.next())
            {
                winfo = new WorkItemInfo();

                winfo.setId(rs.getLong(1));
                // to allow years before 1970
                winfo.setTimeCreated(DateStringConverter.stringToDate(rs.getString(2)));
                winfo.setDueDate(new Date(rs.getLong(3)));
                // create the distinguished name of the lock owner and set it to
                // the info object
                winfo.setLockOwner(new DistinguishedName(rs.getString(4)));
                winfo.setDescription(rs.getString(5));
                winfo.setProcessDesignId(rs.getString(6));
                winfo.setActivityDesignId(rs.getString(7));
                
                String serializedParms = rs.getString(8);
                Object parms = ObjectSerializer.stringToObject(serializedParms);
                // The cast requires that whatever was serialized in create or update was a List.
                winfo.setInputParameters((List)parms);
                winfo.setProcessId(rs.getLong(9));
                winfo.setActivityId(rs.getLong(10));
                winfo.setActivitySubType(rs.getString(11));
                winfo.setActivityType(rs.getString(12));
                winfo.setSubject(rs.getString(13));
                winfo.setRequester(rs.getString(14));
                winfo.setRequestee(rs.getString(15));
            }
        } catch (java.sql.SQLException se)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "getInfoe", se,
                "get info failed: A SQL exception occured.");
            throw EntityFailure.wrapException(se);
        } finally
        {
            // freeing all resources
            DBConnectionManager.safeClose(conn, ps, rs);
        }

        // returning the constructed work item info value
        return winfo;
    }

    /**
     * Deletes all the workItems associated with the specified process.
     * 
     * @param processId
     *            identifier of the process.
     * @throws EntityFailure
     *             if a query execution failure occurs.
     */
    public void removeAllByProcess(long processId) throws EntityFailure
    {

        Connection conn = null;
        PreparedStatement ps = null;
        try
        {
            conn = getConnection();

            ps = conn.prepareStatement(SQL_REMOVEALL_BYPROCESS);

            // filling the query parameter
            ps.setLong(1, processId);

            // The number of deleted rows is ignored, so a process with no work items is not an
            // error. WI_PARTICIPANT rows go with their work item (the table cascades the delete).
            ps.executeUpdate();
        } catch (java.sql.SQLException se)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "removeAllByProcess", se,
                "Unable to clean up work items for process " + processId + ".");

            throw EntityFailure.wrapException(se);
        } finally
        {
            // freeing all resources
            DBConnectionManager.safeClose(conn, ps, null);
        }

    }

    /**
     * Deletes all the workItems associated with the specified activity.
     * 
     * @param activityId
     *            identifier of the activity.
     * @throws EntityFailure
     *             if a query execution failure occurs.
     */
    public void removeAllByActivity(long activityId) throws EntityFailure
    {

        Connection conn = null;
        PreparedStatement ps = null;
        try
        {
            conn = getConnection();

            ps = conn.prepareStatement(SQL_REMOVEALL_BYACTIVITY);

            // filling the query parameter
            ps.setLong(1, activityId);

            // Zero deleted rows is not an error; participant rows are not removed here.
            ps.executeUpdate();
        } catch (java.sql.SQLException se)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "removeAllByActivity", se,
                "Unable to clean up work items for activity " + activityId + ".");
            throw EntityFailure.wrapException(se);
        } finally
        {
            // freeing all resources
            DBConnectionManager.safeClose(conn, ps, null);
        }

    }

    /**
     * Finds work items using the specified parameters.
     * This is the main retrieval implementation that all access to retrieval
     * is delegated to.
     * 
     * @param whereClause
     *            the where clause to search with.
     * @param params
     *            the array of parameters for the where clause.
     * @return a list of work item info objects, limited to the
     *         configured fetch size.
     * @throws EntityFailure
     *             if any other error occurs
     *             during the find process.
     */
    private Collection find(String whereClause, Object[] params)
        throws EntityFailure
    {
        // the result vector
        Vector result = new Vector();

        // building the query
        StringBuffer sqlBuffer = new StringBuffer(SQL_SELECT_PARTICIPANT);
        // The where clause is pasted in as text; only the values in params are bound. Callers must
        // include the W/WIP join and must not put values straight into the string.
        sqlBuffer.append(whereClause);

        // query handlers
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            conn = getConnection();
            String sqlString = sqlBuffer.toString();

            // limiting the fetch size
            sqlString = DBConnectionManager.addRowLimitToSQLSelectString(
                sqlString, m_fetchSize);

            // For Read-Only mode processing
            sqlString = DBConnectionManager.addForReadOnlyToSQLSelectString(
                sqlString);

            ps = conn.prepareStatement(sqlString);

            // setting the search parameters
            for (int i = 0; params != null && i < params.length; i++)
            {
                ps.setObject(i + 1, params[i]);
            }
            // executing the query
            rs = ps.executeQuery();

            // building up the result vector from the retrieved values
            while (rs.next())
            {
                WorkItemInfo winfo = new WorkItemInfo();

                winfo.setId(rs.getLong(1));
                // to allow years before 1970
                winfo.setTimeCreated(DateStringConverter.stringToDate(rs.getString(2)));
                winfo.setDueDate(new Date(rs.getLong(3)));
                // create the distinguished name of the lock owner
                // and set it to the info object
                winfo.setLockOwner(new DistinguishedName(rs.getString(4)));
                winfo.setDescription(rs.getString(5));
                winfo.setProcessDesignId(rs.getString(6));
                winfo.setActivityDesignId(rs.getString(7));
                
                String serializedParms = rs.getString(8);
                Object parms = ObjectSerializer.stringToObject(serializedParms);
                // The stored input parameters must deserialize to a List, or this cast throws
                // ClassCastException. That exception is not caught here.
                winfo.setInputParameters((List)parms);

                winfo.setProcessId(rs.getLong(9));
                winfo.setActivityId(rs.getLong(10));
                winfo.setActivitySubType(rs.getString(11));
                winfo.setActivityType(rs.getString(12));
                winfo.setSubject(rs.getString(13));
                winfo.setRequester(rs.getString(14));
                winfo.setRequestee(rs.getString(15));
                // add the work item info object to the result vector
                result.add(winfo);
            }
        } catch (java.sql.SQLException se)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "find", se,
                "find failed: A SQL exception occured.");
            throw EntityFailure.wrapException(se);
        } finally
        {
            // freeing all resources
            DBConnectionManager.safeClose(conn, ps, rs);
        }

        // returning the constructed result vector
        return result;
    }

    /**
     * Find work items where given person is participant
     * Takes in consideration of all groups the person is added as participant.
     * 
     * @param userDN
     *            the distinguished name of the person to search work item
     *            for.
     * @return a list of assignment group objects containing the information about
     *         the persistent work items. If query returns no result, the
     *         vector will be empty.
     * @throws EntityFailure
     *             if the find process fails.
     */
    public Collection findInGroups(String userDN) throws EntityFailure
    {
        // One AssignmentGroup is built for each (participant, type, process definition, activity
        // definition) group that the query returns.
        Vector result = new Vector();

        // query handlers
        Connection conn = null;
        PreparedStatement getInGroupsStatement = null;
        ResultSet rs = null;

        try {
            conn = getConnection();

            // only cursor forward is needed.
            getInGroupsStatement = conn.prepareStatement(SQL_SELECT_GROUPS);

            // The only bind variable is the participant filter inside the grouping subquery.
            // Groups are formed per participant, participant type, process definition and activity
            // definition.
            getInGroupsStatement.setString(1, userDN);

            // executing the query
            rs = getInGroupsStatement.executeQuery();

            // building up the result vector from the retrieved values
            while (rs.next())
            {
                AssignmentGroup groupInfo = new AssignmentGroup();
                // Column 1 is B.ID, the smallest work item ID in the group, and it is used as the
                // group's ID.
                groupInfo.setId(rs.getLong(1));

                // create the participant object
                ActivityRuntimeParticipant participant = new
                    ActivityRuntimeParticipant(
                        new DistinguishedName(rs.getString(2)), rs.getString(3));

                groupInfo.setParticipant(participant);
                groupInfo.setDueDate(new Date(rs.getLong(4)));
                groupInfo.setProcessDesignId(rs.getString(5));
                groupInfo.setActivityDesignId(rs.getString(6));
                groupInfo.setActivitySubType(rs.getString(13));
                groupInfo.setSubject(rs.getString(16));
                // Columns 13 to 16 come from the row B that is joined through MIN(W.ID), so
                // subtype, name, requestee and subject belong to the group's lowest-numbered work
                // item.
                groupInfo.setActivityName(rs.getString(14));
                
                int groupCount = rs.getInt(10);
                groupInfo.setCount(groupCount);

                // If there is only one process or one distinct workitem
                // in the group, we will load the process instance and the
                // workitem description information for the user.
                // Else, we won't need to load them because this information
                // will show a group has more than one workitems.
                if (groupCount == 1) {
                    groupInfo.setRequestee(rs.getString(15));
                    groupInfo.setProcessId(rs.getLong(7));
                    groupInfo.setDescription(rs.getString(8));
                }

                // If there are more than one lock owner in the group
                // we will skip this information.
                int distinctLockOwnerCount = rs.getInt(12);
                // Column 9 is MAX(LOCK_OWNER). It names the real owner only when exactly one
                // distinct owner exists. COUNT(DISTINCT) ignores NULLs, so a group with some
                // unlocked items and one owner still reaches this branch.
                if (distinctLockOwnerCount == 1) {
                    groupInfo.setLockOwner(new DistinguishedName(rs.getString(9)));
                }

                // Column 11 is COUNT(LOCK_OWNER), which counts only locked items. For example, 3
                // items with 2 locks by one user gives groupCount 3, totals 2 and distinct 1, and
                // so the mixed state 2.
                int totalLockCount = rs.getInt(11);

                // All workitems are not locked
                if (totalLockCount == 0) {
                    groupInfo.setLockState(AssignmentGroup.UNLOCKED);
                }
                // All workitems are locked by one user
                else if ((groupCount == totalLockCount) &&
                         (distinctLockOwnerCount == 1)) {
                    groupInfo.setLockState(AssignmentGroup.LOCKED);
                }
                // Mixed
                else {
                    groupInfo.setLockState(AssignmentGroup.PARTIAL_LOCKED);
                }

                result.add(groupInfo);
            }
        } catch (java.sql.SQLException se) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "findInGroups", se,
                "find in groups failed: A SQL exception occured.");

            throw EntityFailure.wrapException(se);
        } finally
        {
            // freeing all resources
            DBConnectionManager.safeClose(conn, getInGroupsStatement, rs);
        }

        // returning the result vector
        return result;
    }

    /**
     * Find work items by group id. A group id is represented by
     * equal values in process_definition_id and activity_definition_id
     * of WORKITEM table.
     * 
     * @param userDN
     *            the distinguished name of the person to search work item
     *            for.
     * @param processDefId
     *            the process definition ID of the group.
     * @param activityDefId
     *            the activity definition ID of the group.
     * @return a list of work item info objects containing the information about
     *         the persistent work items. If query returns no result, the
     *         vector will be empty.
     * @throws EntityFailure
     *             if the find process fails.
     */
    public Collection findByGroupId(String userDN,
        String processDefId, String activityDefId) throws EntityFailure
    {
        // ORDER BY is appended at the end of the where clause, before find adds the row limit and
        // read-only suffixes. The clause must therefore end in a form those helpers can accept.
        String whereClause = "W.ID = WIP.WORKITEM_ID" +
            " AND WIP.PARTICIPANT = ?" +
            " AND W.PROCESS_DEFINITION_ID = ?" +
            " AND W.ACTIVITY_DEFINITION_ID = ?"
            + " ORDER BY W.DUE_DATE";

        Object[] params = { userDN, processDefId, activityDefId };

        // At most m_fetchSize rows come back, with the earliest due dates first.
        return find(whereClause, params);
    }

    /**
     * Returns the number of work items of a person.
     * 
     * @param userDN
     *            the distinguished name string of the person to finds number of works for.
     * @return number of work itemes.
     * @throws EntityFailure
     *             if the retrieval process fails.
     */
    public int getNumWorksByParticipantDN(String userDN) throws EntityFailure
    {
        // -1 is only a starting value; every path either overwrites it or throws.
        int num = -1;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = getConnection();
            stmt = conn.prepareStatement(SQL_COUNT_WORKS);
            stmt.setString(1, userDN);
            rs = stmt.executeQuery();
            if (rs.next()) {
                // COUNT is taken over WI_PARTICIPANT rows, so a work item that lists the same DN
                // twice is counted twice.
                num = rs.getInt(1);
            }
            else {
                // A COUNT query always returns exactly one row, so this branch should not be
                // reached in practice; if it is, the caller gets a failure instead of the -1
                // default.
                throw new EntityFailure("Count return 0 rows", new Object[0]);
            }
        }
        catch (java.sql.SQLException se) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "getNumWorksByParticipantDN", se,
                "get number of works failed: A SQL exception occured.");

            throw EntityFailure.wrapException(se);
        }
        finally {
            // freeing all resources
            DBConnectionManager.safeClose(conn, stmt, rs);
        }
        return num;
    }

    /**
     * Finds work items for some person DN specified by
     * a distinguished name. A work item participant instance is identified to be related to the given
     * the given distinguished name if and only if the work item participants name of the
     * participant is exactly the same as the given distinguished name. Additionally
     * the work items ID must match the workItem if of the participant.
     * The search is not narrowed by the group type so all types of participant types are included.
     * 
     * @param userDN
     *            the distinguished name of the person to search work item
     *            for.
     * @return a list of work item info objects containing the information about
     *         the persistent work items. If query returns no result, the
     *         vector will be empty.
     * @throws EntityFailure
     *             if the find process fails.
     */
    public Collection findByParticipantDN(String userDN) throws EntityFailure
    {
        // The join condition has to be part of the where clause, because SQL_SELECT_PARTICIPANT
        // lists both tables without joining them.
        String whereClause = "W.ID = WIP.WORKITEM_ID" +
            " AND WIP.PARTICIPANT = ?";

        Object[] params = { userDN };

        // The find query is capped at the configured fetch size, so for users with many
        // assignments the list is cut short and has no ordering.
        return find(whereClause, params);
    }

    /**
     * Returns the list of current owners based on the given work item ID.
     * An owner is represented by its distinguished name in a distinguished name
     * object. The returned collections contains distinguished name objects.
     * 
     * @param workitemId
     *            the work item id to search owners for.
     * @return a non <code>null</code> list of owner distinguished names.
     * @throws EntityFailure
     *             if any other error occurs during the
     *             retrieval process.
     */
    public Collection getOwners(long workitemId)
        throws EntityFailure
    {
        // construct the result set
        Set result = new HashSet();

        // query handlers
        Connection conn = null;
        PreparedStatement potentialOwnerStatement = null;
        ResultSet rs = null;

        try {
            conn = getConnection();

            // For Read-Only mode processing
            String sqlFindOwners = SQL_FIND_OWNERS;
            sqlFindOwners = DBConnectionManager.addForReadOnlyToSQLSelectString(
                sqlFindOwners);

            potentialOwnerStatement = conn.prepareStatement(sqlFindOwners);

            // set the work item id
            potentialOwnerStatement.setLong(1, workitemId);
            // execute the query
            rs = potentialOwnerStatement.executeQuery();

            // construct the result set
            while (rs.next()) {
                // The result is a Set, so a participant listed more than once, for example under
                // two participant types, appears only once. PARTICIPANT_TYPE is selected but not
                // used.
                result.add(new DistinguishedName(rs.getString(1)));
            }
        } catch (java.sql.SQLException se) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "getOwners", se,
                "get owners: A SQL exception occured.");
            throw EntityFailure.wrapException(se);
        } finally {
            // freeing all resources
            DBConnectionManager.safeClose(conn, potentialOwnerStatement, rs);
        }
        return result;
    }

    /**
     * Unlocks the specified work item. A work item can only be unlocked if
     * there is a persistent work item with the specified identifier and
     * the work item is currently locked by the specified user. If no
     * user is specified, the work item will be unlocked independent of
     * the current lock owner.
     * 
     * @param workitemId
     *            the id of the work item to unlock.
     * @param personDN
     *            the distinguished name of the user, who wants to unlock
     *            the specified work item. In case of a lock owner other than
     *            the specified user, the operation can not be completed.
     *            If no user (<code>null</code>) is specified, the work item
     *            will be unlocked independent of the current lock owner.
     * @throws MissingEntity
     *             if there is either no work item entity with
     *             the given ID in the database or the work item is locked by
     *             a user other than the specified one.
     * @throws EntityFailure
     *             if any other error occurs during the
     *             update process.
     */
    public void unlock(long workitemId, DistinguishedName personDN)
        throws EntityFailure
    {
        Connection conn = null;
        PreparedStatement updateStatement = null;
        try {
            conn = getConnection();

            // This reset has no effect; the variable is already null at this point.
            updateStatement = null;

            // if no specified user, then do administrative unlock
            if (personDN == null) {
                // The admin form clears the lock whatever the current owner is, including an item
                // that is already unlocked.
                updateStatement = conn.prepareStatement(SQL_UNLOCK_ADMIN);

                // set the work item id in the prepared statement
                updateStatement.setLong(1, workitemId);
            } else {
                // The owner check sits inside the WHERE clause, so a user can only release a lock
                // that the user holds.
                updateStatement = conn.prepareStatement(SQL_UNLOCK);

                // set work item id and specified user in the prepared statement
                updateStatement.setLong(1, workitemId);
                updateStatement.setString(2, personDN.getAsString());
            }

            // execute the query
            int rc = updateStatement.executeUpdate();

            // if the number of updated tuple is not 1 then the file does
            // not exist or it is locked by a user other than the specified one
            if (rc != 1) {
                // A count of 0 means the ID does not exist, or, for the user form, that someone
                // else holds the lock. Unlocking an item that is already unlocked also gives 0 in
                // the user form.
                throw new MissingEntity(
                    "com.ibm.itim.workflow.WorkItemMissing",
                    new Object[] { new Long(workitemId) });
            }

        } catch (java.sql.SQLException se) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "uplock", se,
                "unlocked failed: A SQL exception occured.");
            throw EntityFailure.wrapException(se);
        } finally
        {
            // freeing all the resources
            DBConnectionManager.safeClose(conn, updateStatement, null);
        }
    }

    /**
     * Locks the specified work item. A work item can only be locked if
     * there is a persistent work item with the specified identifier and
     * there is no lock owner set for the work item.
     * 
     * @param workitemId
     *            the id of the work item to lock.
     * @param userDN
     *            the distinguished name of the user, who wants to lock
     *            the specified work item. It can not be
     *            <code>null</code> because only individual person can own
     *            the lock.
     * @throws MissingEntity
     *             if there is either no work item entity with
     *             the given ID in the database or the work item already
     *             is locked.
     * @throws IllegalArgumentException
     *             if the person DN
     *             is <code>null</code>.
     * @throws EntityFailure
     *             if any other error occurs during the
     *             update process.
     */
    public void lock(long workitemId, DistinguishedName userDN)
        throws EntityFailure
    {
        // check the specified user dn, it can not be null
        if (userDN == null) {
            // The lock must have a single owner, and a null owner would write NULL, which leaves
            // the item unlocked.
            throw new IllegalArgumentException(
                "userDN parameter cannot be null.");
        }

        Connection conn = null;
        PreparedStatement updateStatement = null;
        try {
            conn = getConnection();

            // setting the lock owner for the specified file
            updateStatement = conn.prepareStatement(SQL_LOCK);

            updateStatement.setString(1, userDN.getAsString());

            updateStatement.setLong(2, workitemId);

            // executing the query
            int rc = updateStatement.executeUpdate();

            // if the rc is not 1, then there was no such file or the work
            // item already hold the lock.
            if (rc != 1) {
                // A count of 0 covers both a missing ID and an item that is already locked.
                // Callers cannot tell these apart from the exception.
                throw new MissingEntity(
                    "com.ibm.itim.workflow.WorkItemMissing",
                    new Object[] { new Long(workitemId) });
            }
        } catch (java.sql.SQLException se) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "lock", se,
                "lock failed: A SQL exception occured.");
            throw EntityFailure.wrapException(se);
        } finally
        {
            // freeing all resources
            DBConnectionManager.safeClose(conn, updateStatement, null);
        }
    }

    /**
     * Delegates the work item from a user to another. A work item can only be delegated
     * from a user to another if the work item is either not locked already or is
     * locked by the specified user.
     * 
     * @param workitemId
     *            the id of the work item to be delegated.
     * @param newUser
     *            the distinguished name of the new user, who wants to be the new
     *            lock holder of the specified work item.  It can not be
     *            <code>null</code>.
     * @param personDN
     *            the distinguished name of the user who wants to delegate the work item, can be the 
     *            current lock holder or <code>null</code> (in which case
     *            the work item will be delegated independent of the current lock owner). 
     *            
     * @throws MissingEntity
     *             if there is either no work item entity with
     *             the given ID in the database or the work item is locked by
     *             a user other than the specified one.
     * @throws IllegalArgumentException
     *             if the new user DN
     *             is <code>null</code>.
     * @throws EntityFailure
     *             if any other error occurs during the
     *             update process.
     */
    public void delegate(long workitemId,
            DistinguishedName newUser, DistinguishedName personDN)
        throws EntityFailure
    {
        // check the specified user dn, it can not be null
        if (newUser == null) {
            // The new owner is required, because a delegation with no owner would behave like an
            // unlock.
            throw new IllegalArgumentException(
                "newUser parameter cannot be null.");
        }

        Connection conn = null;
        PreparedStatement updateStatement = null;
        try {
            conn = getConnection();

            // if no specified user, then do administrative delegation
            if (personDN == null) {
                // With no acting user given, the admin form overwrites any existing lock owner
                // unconditionally.
                updateStatement = conn.prepareStatement(SQL_DELEGATE_ADMIN);

                // set the work item id and new user into prepared statement
                updateStatement.setString(1, newUser.getAsString());
                updateStatement.setLong(2, workitemId);
            } else {
                // setting the lock owner for the specified file
                updateStatement = conn.prepareStatement(SQL_DELEGATE);

                updateStatement.setString(1, newUser.getAsString());
                updateStatement.setLong(2, workitemId);
                updateStatement.setString(3, personDN.getAsString());
            }

            // executing the query
            int rc = updateStatement.executeUpdate();

            // if the rc is not 1, then there was no such file or another
            // user already holds the lock.
            if (rc != 1) {
                // The same exception covers two cases: the ID does not exist, or the item is
                // locked by someone other than personDN.
                throw new MissingEntity(
                    "com.ibm.itim.workflow.WorkItemMissing",
                    new Object[] { new Long(workitemId) });
            }
        } catch (java.sql.SQLException se) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "delegate", se,
                "delegate failed: A SQL exception occured.");
            throw EntityFailure.wrapException(se);
        } finally
        {
            // freeing all resources
            DBConnectionManager.safeClose(conn, updateStatement, null);
        }
    }

    /**
     * Creates a participant based on the data in the given participant info
     * object. If a
     * participant with the same ID already exists, a participant already exists
     * exception will be thrown.
     * 
     * @param pinfo
     *            the participant info object containing the information
     *            to create the tuple with. It cannot be null.
     * @throws IllegalArgumentException
     *             if the given participant info object is null.
     * @throws EntityAlreadyExists
     *             if there is already a participant with the same ID.
     * @throws EntityFailure
     *             if any other error occurs during the creation process.
     */
    public void create(ParticipantInfo pinfo) throws EntityFailure
    {
        // make sure the information to be stored meets the constraints
        if (pinfo == null)
        {
            throw new IllegalArgumentException("ParticipantInfo parameter can not be null.");
        }

        ProfilingEvent event = new ProfilingEvent(this, "create()");
        event.start();

        // database query handler s
        Connection conn = null;
        PreparedStatement createParticipantStatement = null;

        try
        {
            conn = getConnection();
            createParticipantStatement = conn.prepareStatement(SQL_CREATE_PARTICIPANTS);

            // filling the attributes form the info object
            createParticipantStatement.setLong(1, pinfo.getId());
            createParticipantStatement.setLong(2, pinfo.getWorkItemId());

            ActivityParticipant apart = pinfo.getActivityParticipant();
            if (apart!=null)
            {
                createParticipantStatement.setString(3, apart.getType());
                // getDistinguishedName() is not checked for null here, unlike apart itself.
                createParticipantStatement.setString(4, apart.getDistinguishedName().getAsString());
            }
            else
            {
                // With no participant, a row with NULL type and NULL participant is inserted. That
                // row matches no DN in later queries.
                createParticipantStatement.setString(3, null);
                createParticipantStatement.setString(4, null);
            }

            // execute the query and check the number of added rows
            // should be equal to 1
            // otherwise a participant already exists exception is thrown
            int rc = createParticipantStatement.executeUpdate();
            // The insert affects exactly one row on success. A duplicate ID normally arrives
            // instead as an SQLException that is wrapped into EntityFailure.
            if (rc != 1)
            {
                throw new EntityAlreadyExists(
                    "com.ibm.itim.workflow.ParticipantAlreadyExists",
                    new Object[] { new Long(pinfo.getId()) });
            }
        }
        catch (java.sql.SQLException se)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "createParticipant", se, "create participant record  failed: A SQL exception occured.");
            throw EntityFailure.wrapException(se);
        } finally {
            event.end();
            profilingTraceLogger.text(Level.DEBUG_MAX, this, "create", event.toString());

            DBConnectionManager.safeClose(conn, createParticipantStatement, null);
        }
    }

    /**
     * Remove the lock holder's lock.
     * 
     * @param userDN can not be null
     * @throws EntityFailure
     *             if any other error occurs during the
     *             the process.
     */
    public void deleteWorkitemLock(DistinguishedName userDN)
        throws EntityFailure
    {
        // check the specified user dn, it can not be null
        if (userDN == null) {
            throw new IllegalArgumentException(
                "userDN parameter cannot be null.");
        }

        Connection conn = null;
        PreparedStatement updateStatement = null;
        try {
            conn = getConnection();
            // clearing the locks held by the specified user
            updateStatement = conn.prepareStatement(SQL_DELETE_LOCK);
            // Every work item locked by this user is released at once, not just one of them.
            updateStatement.setString(1, userDN.getAsString());

            // executing the query
            int rc = updateStatement.executeUpdate();

            // if the rc is not 1, then the user did not hold exactly one lock
            if (rc != 1) {
                // user does not have a lock
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "deleteWorkItemLock", "User does not have a lock");
            }
        } catch (java.sql.SQLException se) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "deleteWorkitemLock", se,
                "delete work item lock failed: A SQL exception occured.");
            throw EntityFailure.wrapException(se);
        } finally
        {
            // freeing all resources
            DBConnectionManager.safeClose(conn, updateStatement, null);
        }
    }

    /**
     * Gets the due date information for the given work item ID.
     * 
     * @param workitemId
     *            the work item ID for which a due date is requested.
     * @return the due date as date object.
     * @throws MissingEntity
     *             if there is no workitem entity with
     *             the given ID in the database.
     * @throws EntityFailure
     *             if any other error occurs during the
     *             process.
     */
    public Date getDueDate(long workitemId) throws EntityFailure
    {

        Connection conn = null;
        PreparedStatement getStatement = null;
        Date due_date = null;
        ResultSet rs = null;

        try {
            conn = getConnection();

            // For Read-Only mode processing
            String sqlGetDueDate = SQL_GET_DUEDATE;
            sqlGetDueDate = DBConnectionManager.addForReadOnlyToSQLSelectString(
                sqlGetDueDate);

            getStatement = conn.prepareStatement(sqlGetDueDate);

            // filling the query parameters
            getStatement.setLong(1, workitemId);

            // executing the query
            rs = getStatement.executeQuery();

            // reading the due date from the retrieved values
            while (rs.next()) {
                // DUE_DATE is read as a string and parsed, while getInfo and find read it with
                // getLong. A non-numeric value throws NumberFormatException, which the
                // SQLException handler does not catch. If there is more than one row, the last one
                // read wins.
                due_date = new Date(Long.parseLong(rs.getString(1)));
            }
        } catch (java.sql.SQLException se)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "getDueDate", se,
                "get due date failed: A SQL exception occured.");
            throw EntityFailure.wrapException(se);
        } finally
        {
            // freeing all resources
            DBConnectionManager.safeClose(conn, getStatement, rs);
        }

        // A null here means the loop never ran, because the query found no row for this ID; that
        // case is reported as MissingEntity rather than returned.
        if (due_date == null)
        {
            // If the due date was null, there was no workItem for the given
            // ID.
            traceLogger
                .text(Level.DEBUG_MAX, CLASS_NAME, "getDueDate", "Could not find a due date for workitem: "
                    + workitemId);
            throw new MissingEntity(
                "com.ibm.itim.workflow.WorkItemMissing",
                new Object[] { new Long(workitemId) });
        }

        return due_date;
    }

    /**
     * Sets the due date information for the given work item ID.
     * 
     * @param workitemId
     *            the work item ID for which a due date is requested.
     * @param dueDate
     *            the new due date for the work item.
     * @throws MissingEntity
     *             if there is no workitem entity with
     *             the given ID in the database.
     * @throws EntityFailure
     *             if any other error occurs during the
     *             process.
     */
    public void setDueDate(long workitemId, Date dueDate) throws EntityFailure,
        MissingEntity
    {
        // the database update handlers
        Connection conn = null;
        PreparedStatement updateStatement = null;

        try {
            conn = getConnection();

            // setting the due date for the specified work item
            updateStatement = conn.prepareStatement(SQL_SET_DUEDATE);

            // Set the due date
            updateStatement.setLong(1, dueDate.getTime());
            // dueDate is not checked; a null date throws NullPointerException before the statement
            // runs.
            updateStatement.setLong(2, workitemId);

            int rc = updateStatement.executeUpdate();

            // if the rc is not 1, then there was no such file.
            if (rc != 1) {
                // A count of 0 means no row has this ID; changing the date to the same value still
                // updates the row and counts 1.
                throw new MissingEntity(
                    "com.ibm.itim.workflow.WorkItemMissing",
                    new Object[] { new Long(workitemId) });
            }
        } catch (java.sql.SQLException se) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "setDueDate", se,
                "set due date failed: A SQL exception occured.");
            throw EntityFailure.wrapException(se);
        } finally
        {
            // freeing all resources
            DBConnectionManager.safeClose(conn, updateStatement, null);
        }
    }

    /**
     * Gets the activity ID information for a given workitem ID.
     * 
     * @param workitemId
     *            the ID of the workitem for which an activity ID is requested.
     * @return the activityID for the workitem found.
     * @throws MissingEntity
     *             if there is no workitem entity with
     *             the given ID in the database.
     * @throws EntityFailure
     *             if any other error occurs during the
     *             process.
     */
    public long getActivityId(long workitemId) throws EntityFailure
    {

        Connection conn = null;
        PreparedStatement getStatement = null;
        long activityID = 0;
        ResultSet rs = null;

        try
        {
            conn = getConnection();

            // For Read-Only mode processing
            String sqlGetActivityByWorkitem = SQL_GETACTIVITY_BYWORKITEM;
            sqlGetActivityByWorkitem = DBConnectionManager.addForReadOnlyToSQLSelectString(
                sqlGetActivityByWorkitem);

            getStatement = conn.prepareStatement(sqlGetActivityByWorkitem);

            // filling the query parameters
            getStatement.setLong(1, workitemId);

            // executing the query
            rs = getStatement.executeQuery();

            // reading the activity ID from the retrieved values
            while (rs.next())
            {
                // The loop overwrites the value on every row, so only the last row read counts.
                // The lookup is by primary ID, so one row at most is expected.
                activityID = rs.getLong(1);
            }
        } catch (java.sql.SQLException se)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "getActivityId", se,
                "get activity ID failed: A SQL exception occured.");
            throw EntityFailure.wrapException(se);
        } finally
        {
            // freeing all resources
            DBConnectionManager.safeClose(conn, getStatement, rs);
        }

        // Zero is the "not found" marker, so an ACTIVITY_ID actually stored as 0 is also reported
        // as MissingEntity.
        if (activityID == 0)
        {
            // If the activityId was 0, there was no workItem for the given
            // ID.
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getActivityId", "Could not find an activityId for workitem: " +
                workitemId);
            throw new MissingEntity(
                "com.ibm.itim.workflow.WorkItemMissing",
                new Object[] { new Long(workitemId) });
        }

        return activityID;
    }

    /**
     * Gets the workitem ID information for a given activity ID.
     * 
     * @param activityId
     *            the ID of the activity for which an workitem ID is requested.
     * @return the workitemID for the activity found.
     * @throws MissingEntity
     *             if there is no workitem entity with
     *             the given ID in the database.
     * @throws EntityFailure
     *             if any other error occurs during the
     *             process.
     */
    public long getWorkitemId(long activityId) throws EntityFailure
    {

        Connection conn = null;
        PreparedStatement getStatement = null;
        long workitemID = 0;
        ResultSet rs = null;

        try
        {
            conn = getConnection();

            // For Read-Only mode processing
            String sqlGetWorkitemByActivity = SQL_GETWORKITEM_BYACTIVITY;
            sqlGetWorkitemByActivity = DBConnectionManager.addForReadOnlyToSQLSelectString(
                sqlGetWorkitemByActivity);

            getStatement = conn.prepareStatement(sqlGetWorkitemByActivity);

            // filling the query parameters
            getStatement.setLong(1, activityId);

            // executing the query
            rs = getStatement.executeQuery();

            // reading the workitem ID from the retrieved values
            while (rs.next())
            {
                // ACTIVITY_ID is not a key in the query, so several rows can match; the last one
                // returned wins.
                workitemID = rs.getLong(1);
            }
        } catch (java.sql.SQLException se)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "getWorkitemId", se,
                "get workitem ID failed: A SQL exception occured.");
            throw EntityFailure.wrapException(se);
        } finally
        {
            // freeing all resources
            DBConnectionManager.safeClose(conn, getStatement, rs);
        }

        // Zero marks "no row", so a stored ID of 0 cannot be told apart from a missing work item.
        // Because the loop keeps the last row, a result with several matching rows returns only
        // the ID that was read last.
        if (workitemID == 0)
        {
            // If the workitemId was 0, there was no workItem for the given
            // activity ID.
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getWorkitemId", "Could not find an workitemId for activityId: " +
                activityId);
            // The message argument here is the activity ID that was searched for, not a work item
            // ID.
            throw new MissingEntity(
                "com.ibm.itim.workflow.WorkItemMissing",
                new Object[] { new Long(activityId) });
        }

        return workitemID;
    }

    /**
     * Gets the process ID information for a given workitem ID.
     * 
     * @param workitemId
     *            the ID of the workitem for which an process ID is requested.
     * @return the processID for the workitem found.
     * @throws MissingEntity
     *             if there is no workitem entity with
     *             the given ID in the database.
     * @throws EntityFailure
     *             if any other error occurs during the
     *             process.
     */
    public long getProcessId(long workitemId) throws EntityFailure
    {
        Connection conn = null;
        PreparedStatement getStatement = null;
        ResultSet rs = null;
        long processID = 0;

        try
        {
            conn = getConnection();

            // For Read-Only mode processing
            String sqlGetProcessIdByWorkitem = SQL_GETPROCESSID_BYWORKITEM;
            sqlGetProcessIdByWorkitem = DBConnectionManager.addForReadOnlyToSQLSelectString(
                sqlGetProcessIdByWorkitem);

            getStatement = conn.prepareStatement(sqlGetProcessIdByWorkitem);

            // filling the query parameters
            getStatement.setLong(1, workitemId);

            // executing the query
            rs = getStatement.executeQuery();

            // reading the process ID from the retrieved values
            while (rs.next())
            {
                // The lookup is by ID, so one row at most is expected; this value stays 0 when
                // none is found.
                processID = rs.getLong(1);
            }
        } catch (java.sql.SQLException se)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "getProcessId", se,
                "get process ID: A SQL exception occured.");
            throw EntityFailure.wrapException(se);
        } finally
        {
            // freeing all resources
            DBConnectionManager.safeClose(conn, getStatement, rs);
        }

        // Zero marks "no row", so a PROCESS_ID stored as 0 also leads to MissingEntity.
        if (processID == 0)
        {
            // If the processID was 0, there was no workItem for the given
            // ID.
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getProcessId", "Could not find a processId for workitem: " +
                workitemId);
            throw new MissingEntity(
                "com.ibm.itim.workflow.WorkItemMissing",
                new Object[] { new Long(workitemId) });
        }
        return processID;
    }

    /**
     * Change a participant to another.
     * 
     * @param oldDN (cannot be null)
     * @param newDN (cannot be null)
     * 
     * @throws IllegalArgumentException if an input parameter is null.
     * @throws EntityFailure
     *             if any other error occurs during the update process.
     */
    public void changeParticipant(DistinguishedName oldDN, DistinguishedName newDN)
        throws EntityFailure
    {
        // check the specified user dn, it can not be null
        if (oldDN == null) {
            throw new IllegalArgumentException(
                "oldDN parameter can not be null.");
        }
        if (newDN == null) {
            throw new IllegalArgumentException(
                "newDN parameter can not be null.");
        }

        // update database handler
        Connection conn = null;
        PreparedStatement updateStatement = null;

        try {
            conn = getConnection();

            // fill the values in the
            // query to update a record
            updateStatement = conn.prepareStatement(SQL_UPDATE_PARTICIPANT);

            // fill in values for the PreparedStatement
            updateStatement.setString(1, newDN.getAsString());
            // Every WI_PARTICIPANT row for oldDN is renamed across all work items. LOCK_OWNER
            // values in WORKITEM are not touched, and a count of 0 is not reported.
            updateStatement.setString(2, oldDN.getAsString());

            // execute the query
            updateStatement.executeUpdate();

        } catch (java.sql.SQLException se) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "changeParticipant", se,
                "update failed: A SQL exception occured.");
            throw EntityFailure.wrapException(se);
        } finally
        {
            DBConnectionManager.safeClose(conn, updateStatement, null);
        }
    }

    /**
     * Read the fetch size from a property file.
     * If the fetch size is not in the property file, then set to default.
     */
    private void setFetchSize()
    {
        // The default is assigned before the property is read, so every failure path below leaves
        // the field at 200 rather than at 0.
        m_fetchSize = FETCH_SIZE;

        try
        {
            PropertiesManager propertiesManager = PropertiesManager.gInstance();
            String assignmentListSize = propertiesManager.getProperty(
                PROPERTY_FILE, ASSIGNMENT_LIST_SIZE);

            // A missing or empty property keeps the default rather than being parsed.
            if (assignmentListSize != null && assignmentListSize.length() > 0)
            {
                // A non-numeric value throws NumberFormatException, and m_fetchSize keeps the
                // default of 200 set above. Surrounding whitespace is trimmed first, so " 500 "
                // gives 500. There is no range check, so zero or a negative value passes straight
                // through to the row limit in find.
                m_fetchSize = Long.parseLong(assignmentListSize.trim());
            }
        } catch (NumberFormatException e)
        {
            traceLogger.exception(Level.DEBUG_MAX, this,
                "[setFetchSize]", e, "Error parsing value for assignment size" +
                " (Default of 200 assignments will be used): ");
        } catch (Exception e)
        {
            // Any other failure while reading the properties is swallowed as well, so building the
            // singleton never fails because of configuration.
            traceLogger.exception(Level.DEBUG_MAX, this,
                "[setFetchSize]", e, "Error reading property file" +
                " (Default of 200 assignments will be used)");
        }

        // The guard skips building the message string when DEBUG_MAX tracing is off; the value
        // logged is whatever m_fetchSize ended up as, default or configured.
        if (traceLogger.isLoggable(Level.DEBUG_MAX))
        {
            traceLogger.text(Level.DEBUG_MAX, this, "[setFetchSize]",
                "Limiting number of assignments returned in one call to " +
                m_fetchSize);
        }
    }
}
