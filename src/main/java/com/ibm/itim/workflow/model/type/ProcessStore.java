package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.workflow.util.DateStringConverter;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * Provides persistence and data access for process information.
 * 
 * <p>
 * Implements the repository pattern for accessing process information.
 */
public class ProcessStore
{
    /** The store instance object */
    private static final ProcessStore instance = new ProcessStore();

    // trace logger
    static PDLogger traceLogger = JLogUtil.getTraceLogger(ProcessStore.class);

    // Constants used for load and update
    private static final long IMMEDIATE_RETRY_WAIT_TIME = 100; // 100 millis
    private static final long RETRY_WAIT_TIME = 1000; // 1 second
    private static final int IMMEDIATE_LOAD_ATTEMPTS = 2;
    private static final int MAX_LOAD_ATTEMPTS = 5;
    private static final int MAX_NAME_LENGTH = 100;

    // Constants used for database queries
    private static final String TABLE_NAME = "PROCESS";
    private static final int START_INDEX = 1;
    private static final int UPDATE_NUM_BASE_WHERE_CLAUSE_PARAMS = 1;

    // Used for create process
    private static final String sqlCreate = "INSERT INTO " + DBConnectionManager.DBOWNER + "." + TABLE_NAME
            + " (ID, ROOT_PROCESS_ID, PARENT_ID, PARENT_ACTIVITY_ID, NAME, TYPE, "
            + "DEFINITION_ID, REQUESTER_TYPE, REQUESTER, REQUESTER_NAME, DESCRIPTION, "
            + "PRIORITY, SCHEDULED, STARTED, COMPLETED, LASTMODIFIED, SUBMITTED, STATE, NOTIFY, "
            + "REQUESTEE, REQUESTEE_NAME, SUBJECT, COMMENTS, RESULT_SUMMARY, "
            + "RESULT_DETAIL, TENANT, SUBJECT_PROFILE, SUBJECT_SERVICE) VALUES "
            + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
            + "?, ?)";

    // Used for update process
    private static final String UPDATE_WHERE_CLAUSE = "WHERE ID = ?";

    // Used for finder methods
    private static final String sqlSelect = "SELECT ID, ROOT_PROCESS_ID, PARENT_ID, PARENT_ACTIVITY_ID, NAME, TYPE, DEFINITION_ID, REQUESTER_TYPE, "
            + "REQUESTER, REQUESTER_NAME, DESCRIPTION, PRIORITY, SCHEDULED, STARTED, COMPLETED, "
            + "LASTMODIFIED, SUBMITTED, STATE, NOTIFY, REQUESTEE, REQUESTEE_NAME, "
            + "SUBJECT, COMMENTS, RESULT_SUMMARY, RESULT_DETAIL, TENANT, SUBJECT_PROFILE, "
            + "SUBJECT_SERVICE FROM " + DBConnectionManager.DBOWNER + "." + TABLE_NAME + " WHERE ";

    private static final String sqlSelectIdOnly = "SELECT ID FROM " + DBConnectionManager.DBOWNER + "." + TABLE_NAME
            + " WHERE ";

    /**
     * Return the store
     * 
     * @return the store instance object
     */
    public static ProcessStore getInstance()
    {
        return instance;
    }

    /**
     * Private Constructor
     */
    private ProcessStore()
    {

    }

    /**
     * Returns a database connection to be used by this ProcessStore
     * 
     * @return a database connection
     * @throws EntityServiceFailure
     *             if a problem occurs when obtaining the connection
     */
    private Connection getConnection() throws EntityServiceFailure
    {
        try
        {
            return DBConnectionManager.getConnection();
        }
        catch (NamingException e)
        {
            throw EntityServiceFailure.wrapEntityServiceFailure(e);
        }
        catch (SQLException e)
        {
            throw EntityServiceFailure.wrapEntityServiceFailure(e);
        }
    }

    /**
     * Creates a new process.
     * 
     * @param processInfo
     *            the process data
     * 
     * @exception EntityAlreadyExists
     *                If the process already exists
     * @exception EntityServiceFailure
     *                If a problem occurs
     */
    public void create(ProcessInfo processInfo) throws EntityAlreadyExists, EntityServiceFailure
    {
        boolean tracingMax = traceLogger.isLoggable(Level.DEBUG_MAX);
        // The cast requires the ProcessInfoOC implementation; any other ProcessInfo fails with a
        // ClassCastException before a connection is taken.
        ProcessInfoOC pInfo = (ProcessInfoOC) processInfo;

        try
        {
            // acquire a database connection
            Connection conn = getConnection();

            try
            {

                PreparedStatement createStatement = null;
                try
                {
                    createStatement = conn.prepareStatement(sqlCreate);

                    // Parameter positions follow the column order in sqlCreate, and the same 1 to
                    // 28 mapping is used in the batch create and the readers. Reordering sqlCreate
                    // means changing all of them.
                    createStatement.setLong(1, pInfo.getId());
                    createStatement.setLong(2, pInfo.getRootProcessID());
                    createStatement.setLong(3, pInfo.getParentProcessId());
                    createStatement.setLong(4, pInfo.getParentActivityId());
                    // Name-like columns are cut to MAX_NAME_LENGTH (100) characters here, and the
                    // same limit applies in the TruncatedStringColumn entries used for updates.
                    createStatement.setString(5, SQLUpdateHelper.trimToLength(pInfo.getName(), MAX_NAME_LENGTH));
                    createStatement.setString(6, pInfo.getProcessType());
                    createStatement.setString(7, (pInfo.getProcessDefID() == null) ? null : pInfo
                            .getProcessDefID());

                    WorkflowRequester requester = (WorkflowRequester) pInfo.getRequester();

                    createStatement.setString(8, requester.getType());
                    createStatement.setString(9, (requester.getRequesterID() == null) ? null
                            : requester.getRequesterID().getAsString());
                    createStatement.setString(10, SQLUpdateHelper.trimToLength(pInfo.getRequesterName(),
                            MAX_NAME_LENGTH));
                    createStatement.setString(11, pInfo.getDescription());

                    createStatement.setShort(12, pInfo.getPriority());

                    createStatement.setString(13, DateStringConverter.dateToString(pInfo
                            .getTimeScheduled()));
                    createStatement.setString(14, DateStringConverter.dateToString(pInfo
                            .getTimeStarted()));
                    createStatement.setString(15, DateStringConverter.dateToString(pInfo
                            .getTimeCompleted()));
                    createStatement.setString(16, DateStringConverter.dateToString(pInfo
                            .getLastModified()));
                    createStatement.setString(17, DateStringConverter.dateToString(pInfo
                            .getTimeSubmitted()));

                    createStatement.setString(18, pInfo.getState());

                    createStatement.setInt(19, pInfo.getNotify());
                    createStatement.setString(20, (pInfo.getRequesteeDN() == null) ? null : pInfo
                            .getRequesteeDN().getAsString());
                    createStatement.setString(21, SQLUpdateHelper.trimToLength(pInfo.getRequestee(),
                            MAX_NAME_LENGTH));
                    createStatement.setString(22, pInfo.getSubject());
                    createStatement.setString(23, pInfo.getComment());
                    createStatement.setString(24, pInfo.getResult());

                    // use streams for the Result Detail field
                    String resultDetails = pInfo.getResultDetail();

                    // A null result detail is bound as a null stream of length 0. Otherwise the
                    // text is streamed with its character count as the length.
                    if (resultDetails == null)
                    {
                        createStatement.setCharacterStream(25, null, 0);
                    }
                    else
                    {
                        StringReader reader = new StringReader(resultDetails);

                        createStatement.setCharacterStream(25, reader, resultDetails.length());
                    }
                    // Unlike the requester and requestee DNs, the tenant DN is not null-checked,
                    // so a process without a tenant fails here.
                    createStatement.setString(26, pInfo.getTenantDN().getAsString());
                    createStatement.setString(27, SQLUpdateHelper.trimToLength(pInfo
                            .getSubjectProfile(), MAX_NAME_LENGTH));
                    createStatement.setString(28, SQLUpdateHelper.trimToLength(pInfo
                            .getSubjectService(), MAX_NAME_LENGTH));

                    // execute insert statement
                    int numInserted = createStatement.executeUpdate();

                    // An insert that affects no row is reported as an existing process, not as a
                    // general failure.
                    if (numInserted != 1) // if not inserted, throw exception
                    {
                        throw new EntityAlreadyExists("com.ibm.itim.workflow.ProcessAlreadyExists",
                                new Object[] { new Long(pInfo.getId()) });
                    }

                    // clear modified flags
                    pInfo.getVOHelper().clearModifiedFields();
                }
                finally
                {
                    if (createStatement != null) createStatement.close();
                }
            }
            finally
            {
                conn.close();
            }
        }
        catch (SQLException e)
        {
            throw EntityServiceFailure.wrapEntityServiceFailure(e);
        }
        if (tracingMax)
            traceLogger.text(Level.DEBUG_MAX, this, "create",
                    "Created process:" + pInfo.toString());
    }

    /**
     * Creates new processes.
     * 
     * @param processList
     *            the proccess data the list contains the ProcessInfoOCs to be stored
     * 
     * @exception EntityAlreadyExists
     *                If a process already exists
     * @exception EntityServiceFailure
     *                If a problem occurs
     */

    public void create(List processList) throws EntityAlreadyExists, EntityServiceFailure
    {
        boolean tracingMax = traceLogger.isLoggable(Level.DEBUG_MAX);
        int count = 0;

        // Batching is used only when the driver supports streams in batch inserts, because column
        // 25 is bound as a character stream. Otherwise each process is inserted by itself.
        if (DBConnectionManager.isBatchInsertSupportedForStreams())
        {
            try
            {
                // acquire a database connection
                Connection conn = getConnection();

                try
                {
                    PreparedStatement createStatement = conn.prepareStatement(sqlCreate);

                    try
                    {

                        for (Iterator iter = processList.iterator(); iter.hasNext();)
                        {

                            ProcessInfoOC pInfo = (ProcessInfoOC) iter.next();

                            createStatement.setLong(1, pInfo.getId());
                            createStatement.setLong(2, pInfo.getRootProcessID());
                            createStatement.setLong(3, pInfo.getParentProcessId());
                            createStatement.setLong(4, pInfo.getParentActivityId());
                            createStatement.setString(5, SQLUpdateHelper.trimToLength(pInfo
                                    .getName(), MAX_NAME_LENGTH));
                            createStatement.setString(6, pInfo.getProcessType());
                            createStatement.setString(7, (pInfo.getProcessDefID() == null) ? null
                                    : pInfo.getProcessDefID());

                            WorkflowRequester requester = (WorkflowRequester) pInfo.getRequester();

                            createStatement.setString(8, requester.getType());
                            createStatement
                                    .setString(9,
                                            (requester.getRequesterID() == null) ? null
                                                    : requester.getRequesterID().getAsString());
                            createStatement.setString(10, SQLUpdateHelper.trimToLength(pInfo
                                    .getRequesterName(), MAX_NAME_LENGTH));
                            createStatement.setString(11, pInfo.getDescription());

                            createStatement.setShort(12, pInfo.getPriority());
                            createStatement.setString(13, DateStringConverter.dateToString(pInfo
                                    .getTimeScheduled()));
                            createStatement.setString(14, DateStringConverter.dateToString(pInfo
                                    .getTimeStarted()));
                            createStatement.setString(15, DateStringConverter.dateToString(pInfo
                                    .getTimeCompleted()));
                            createStatement.setString(16, DateStringConverter.dateToString(pInfo
                                    .getLastModified()));
                            createStatement.setString(17, DateStringConverter.dateToString(pInfo
                                    .getTimeSubmitted()));
                            createStatement.setString(18, pInfo.getState());
                            createStatement.setInt(19, pInfo.getNotify());
                            createStatement.setString(20, (pInfo.getRequesteeDN() == null) ? null
                                    : pInfo.getRequesteeDN().getAsString());
                            createStatement.setString(21, SQLUpdateHelper.trimToLength(pInfo
                                    .getRequestee(), MAX_NAME_LENGTH));
                            createStatement.setString(22, pInfo.getSubject());

                            createStatement.setString(23, pInfo.getComment());
                            createStatement.setString(24, pInfo.getResult());

                            // use streams for the Result Detail field
                            String resultDetails = pInfo.getResultDetail();

                            if (resultDetails == null)
                            {
                                createStatement.setCharacterStream(25, null, 0);
                            }
                            else
                            {
                                StringReader reader = new StringReader(resultDetails);

                                createStatement.setCharacterStream(25, reader,
                                        resultDetails.length());
                            }

                            createStatement.setString(26, pInfo.getTenantDN().getAsString());
                            createStatement.setString(27, SQLUpdateHelper.trimToLength(pInfo
                                    .getSubjectProfile(), MAX_NAME_LENGTH));
                            createStatement.setString(28, SQLUpdateHelper.trimToLength(pInfo
                                    .getSubjectService(), MAX_NAME_LENGTH));

                            // ready for execution
                            createStatement.addBatch();

                            // clear modified flags

                            pInfo.getVOHelper().clearModifiedFields();

                            count++;
                        }

                        // Batch update counts are not checked, so the EntityAlreadyExists check of
                        // the single create does not apply here. Only an SQLException signals
                        // failure.
                        createStatement.executeBatch();
                    }
                    finally
                    {
                        if (createStatement != null) createStatement.close();
                    }
                }
                finally
                {
                    conn.close();
                }
            }
            catch (SQLException e)
            {
                throw EntityServiceFailure.wrapEntityServiceFailure(e);
            }
        }
        else
        {
            // Each insert here takes its own connection and is committed on its own terms, so a
            // failure midway leaves the earlier processes already stored.
            for (Iterator iter = processList.iterator(); iter.hasNext();)
            {
                ProcessInfoOC pInfo = (ProcessInfoOC) iter.next();

                this.create(pInfo);

                count++;
            }
        }

        if (tracingMax)
            traceLogger.text(Level.DEBUG_MAX, this, "create", "Created " + count + " processes.");
    }

    /**
     * Updates persistent changes for the specified process.
     * 
     * @param processInfo
     *            the process information
     * @return a refreshed copy of the modified process
     * @throws EntityFailure
     *             if something goes wrong
     */
    public ProcessInfo update(ProcessInfo processInfo) throws EntityFailure
    {
        ProcessInfoOC pInfo = (ProcessInfoOC) processInfo;
        OptimisticVOHelper helper = pInfo.getVOHelper();

        ProcessInfoOC result = null;

        // Returns null without touching the database when nothing was modified.
        if (helper.hasUpdates())
        {
            result = update(pInfo, helper.getModifiedFields());
        }

        return result;
    }

    /**
     * Updates the specified process.
     * 
     * @param processInfo
     *            the process
     * @param modFields
     *            array of modified field ID's to update in the persistent store
     * @return the modified process info
     * @throws EntityFailure
     *             if something goes wrong
     */
    private ProcessInfoOC update(ProcessInfoOC processInfo, int[] modFields) throws EntityFailure
    {
        boolean tracingMax = traceLogger.isLoggable(Level.DEBUG_MAX);
        ProcessInfoOC updatedInfo = null;
        OptimisticVOHelper helper = processInfo.getVOHelper();

        /*
         * Construct SQL query
         */
        StringBuffer updateBuffer = new StringBuffer();
        int statementParams = SQLUpdateHelper.buildUpdateStatement(DBConnectionManager.DBOWNER, // owner
                TABLE_NAME, // table
                COLUMNS, // all columns
                UPDATE_WHERE_CLAUSE, // where clause
                modFields, // fields to update
                helper, // helper for retrieving original values
                updateBuffer); // result
        String updateSql = updateBuffer.toString();

        if (tracingMax)
            traceLogger.text(Level.DEBUG_MAX, this, "update", "Updating with SQL: " + updateSql);

        try
        {
            // acquire a database connection
            Connection conn = getConnection();

            try
            {
                // create and execute the statement
                PreparedStatement updateStatement = null;
                try
                {
                    updateStatement = conn.prepareStatement(updateSql);
                    int counter = START_INDEX;
                    // The where-clause parameters come after all SET parameters. Example: if
                    // buildUpdateStatement reports 3 SET parameters, the first old-value parameter
                    // goes at 3 + 1 + 1 = 5, which leaves index 4 for the ID.
                    int whereClauseIndex = statementParams + START_INDEX
                            + UPDATE_NUM_BASE_WHERE_CLAUSE_PARAMS;

                    for (int i = 0; i < modFields.length; i++)
                    {
                        int fieldId = modFields[i];
                        Column column = COLUMNS[fieldId];

                        // Non-critical fields are only written. Critical fields also add their
                        // original value to the where clause, so the row is updated only if no one
                        // else has changed that column since it was loaded.
                        if (!helper.isCritical(fieldId))
                        {
                            counter += column.setValueInStatement(updateStatement, counter, helper
                                    .getValue(fieldId));
                        }
                        else
                        {
                            counter += column.setValueInStatement(updateStatement, counter, helper
                                    .getValue(fieldId), helper.getOriginalValue(fieldId));
                            // also now set the where clause "old value"
                            whereClauseIndex +=
                                    column.setValueInWhereClause(updateStatement, whereClauseIndex,
                                            helper.getOriginalValue(fieldId));
                        }
                    }
                    // Set ID in where clause
                    updateStatement.setLong(counter, processInfo.getId());

                    int numModified = updateStatement.executeUpdate();

                    // if no rows were modified then the update
                    // collided with someone else's update. we
                    // need to resolve the conflict.
                    if (numModified != 1)
                    {
                        if (tracingMax)
                            traceLogger.text(Level.DEBUG_MAX, this, "update", "Update collision: "
                                    + processInfo.getId());
                        updatedInfo = handleConflictResolution(processInfo, modFields);
                    }
                }
                finally
                {
                    if (updateStatement != null) updateStatement.close();
                }
            }
            finally
            {
                conn.close();
            }
        }
        catch (SQLException e)
        {
            throw EntityServiceFailure.wrapException(e);
        }
        // Returns null when the first attempt updated the row, and the reconciled copy when a
        // conflict was resolved.
        return updatedInfo;
    }

    /**
     * Reconciles the update conflicts for a modified info object
     * 
     * @param processInfo
     *            the modified process
     * @param modFields
     *            the set of modified fields in processInfo
     * @return the reconciled process info
     * @throws EntityFailure
     *             if the conflict is irreconcilable or a database error occurs
     */
    private ProcessInfoOC handleConflictResolution(ProcessInfoOC processInfo, int[] modFields)
            throws EntityFailure
    {
        // get latest info from the store
        ProcessInfoOC processInfoReload = (ProcessInfoOC) getInfo(processInfo.getId());

        OptimisticVOHelper reloadHelper = processInfoReload.getVOHelper();
        OptimisticVOHelper origHelper = processInfo.getVOHelper();
        String newValue = null;

        for (int i = 0; i < modFields.length; i++)
        {
            int fieldId = modFields[i];

            // Field IDs 5 and 8 map to STATE and RESULT_SUMMARY in COLUMNS. Only these two are
            // merged with the stored value; every other modified field simply overwrites the
            // reloaded copy.
            switch (fieldId)
            {
                case ProcessInfoOCFields.STATE: // STATE
                {

                    // resolve to service instance state
                    newValue =
                            handleStateConflict((String) origHelper.getValue(fieldId),
                                    (String) origHelper.getOriginalValue(fieldId), (String) reloadHelper
                                            .getValue(fieldId));

                    // set the resolved state value for the update
                    reloadHelper.setValue(fieldId, newValue);
                    break;
                }
                case ProcessInfoOCFields.RESULT: // RESULT_SUMMARY
                {

                    // resolve to service instance result
                    newValue =
                            handleResultConfict((String) origHelper.getValue(fieldId),
                                    (String) origHelper.getOriginalValue(fieldId), (String) reloadHelper
                                            .getValue(fieldId));

                    // set the resolved result value for the update
                    reloadHelper.setValue(fieldId, newValue);
                    break;
                }
                default:
                {
                    // The default behavior is to overwrite the value of modified field
                    // from the process info object loaded from the database with the modified
                    // value of the corresponding field from the given process info (in memory).
                    reloadHelper.setValue(fieldId, origHelper.getValue(fieldId));
                    break;
                }
            }
        }

        // retry the update
        ProcessInfoOC updatedInfo = update(processInfoReload, modFields);

        if (updatedInfo != null)
        {
            return updatedInfo;
        }
        else
        {
            // the update succeeded, so just return the info
            // that was reloaded.
            return processInfoReload;
        }
    }

    /**
     * Reconciles state update conflicts.
     * 
     * @param newState
     *            the new state of the process in the in-memory copy
     * @param loadedState
     *            the state of the process when it was first loaded
     * @param dbState
     *            the state of the process now present in the database
     * 
     * @return the reconciled state
     * @throws EntityServiceFailure
     *             when it fails to resolve the state
     * 
     */
    private String handleStateConflict(String newState, String loadedState, String dbState)
            throws EntityServiceFailure
    {
        // When the stored state still equals the state first loaded, no one else changed it, and
        // the in-memory state is used unchanged.
        String resolvedState = newState;

        if (dbState != null && !dbState.equals(loadedState))
        {
            // The in-memory state wins when it closes a still-runnable stored instance, or when
            // both are runnable. When both are closed, the stored state is kept. Any other mix,
            // such as a closed stored state meeting a runnable new state, throws.
            if (WorkflowState.isRunnableState(dbState) && WorkflowState.isClosedState(newState))
            {
                // the in-memory copy closed the instance while the
                // stored one was still runnable

                resolvedState = newState;
            }
            else if (WorkflowState.isClosedState(dbState) && WorkflowState.isClosedState(newState))
            {
                // both sides closed this instance; keep the stored state

                resolvedState = dbState;
            }
            else if (WorkflowState.isRunnableState(dbState) && WorkflowState.isRunnableState(newState))
            {
                // both sides still runnable; the in-memory copy wins

                resolvedState = newState;
            }
            else
            // no resolution for this combination of states
            {
                throw new EntityServiceFailure("STATE_UPDATE_CONFLICT", new Object[] { newState,
                        loadedState, // state originally loaded
                        dbState }); // current state of the instance
            }
        }
        return resolvedState;
    }

    /**
     * Reconciles result update conflicts.
     * 
     * @param newResult
     *            the new result of the process in the in-memory copy
     * 
     * @param loadedResult
     *            the result of the process when it was first loaded
     * 
     * @param dbResult
     *            the result of the process now present in the database
     * 
     * @return reconciled result string
     * 
     */
    private String handleResultConfict(String newResult, String loadedResult, String dbResult)
    {
        String resolvedResult = newResult;

        // newResult is dereferenced only when the stored result differs from the one first loaded,
        // so a null new result fails only in that case.
        if (dbResult != null && !dbResult.equals(loadedResult))
        {
            // When the stored result is not "SF" and the in-memory result is "SF" or "SW", the
            // outcome is "SW". Otherwise the stored result is kept.
            if (!dbResult.equals("SF")
                    && (newResult.equals("SF") || newResult
                            .equals("SW")))
            {
                // combine both results into "SW"
                resolvedResult = "SW";
            }
            else
            {
                // keep the value now in the database
                resolvedResult = dbResult;
            }
        }

        return resolvedResult;
    }

    /**
     * Returns detailed information about a process.
     * 
     * @param processId
     *            the process id
     * 
     * @return detailed information about this process
     * 
     * @exception MissingEntity
     *                If the process doesn't exist
     * @exception EntityServiceFailure
     *                If a problem occurs
     */
    public ProcessInfo getInfo(long processId) throws MissingEntity, EntityServiceFailure
    {
        // get a new object per thread
        boolean tracingMax = traceLogger.isLoggable(Level.DEBUG_MAX);
        // The ID is set before the query as well as from the row, so the object carries the
        // requested ID even while the load is retried.
        ProcessInfoOC processInfo = new ProcessInfoOC();
        processInfo.setId(processId);

        try
        {
            // acquire the connection
            Connection conn = getConnection();

            try
            {
                PreparedStatement ps = null;
                StringBuffer sqlBuffer = new StringBuffer(sqlSelect);

                sqlBuffer.append("ID = ?");
                try
                {
                    ps = conn.prepareStatement(sqlBuffer.toString());
                    ps.setLong(1, processId);
                    boolean loaded = false;
                    int attemptCount = 0;

                    // The row may not be visible yet right after it was created. The loop tries
                    // again with increasing pauses instead of failing at once.
                    while (!loaded)
                    {
                        ResultSet rs = null;

                        try
                        {
                            rs = ps.executeQuery();
                            if (rs.next())
                            {
                                processInfo.setId(rs.getLong(1));
                                processInfo.setRootProcessID(rs.getLong(2));
                                processInfo.setParentProcessId(rs.getLong(3));
                                processInfo.setParentActivityId(rs.getLong(4));
                                processInfo.setName(rs.getString(5));
                                processInfo.setProcessType(rs.getString(6));
                                processInfo.setProcessDefID(rs.getString(7));

                                WorkflowRequester requester =
                                        new WorkflowRequester(rs.getString(8),
                                                new DistinguishedName(rs.getString(9)));

                                processInfo.setRequester(requester);

                                processInfo.setRequesterName(rs.getString(10));
                                processInfo.setDescription(rs.getString(11));
                                processInfo.setPriority(rs.getShort(12));
                                processInfo.setTimeScheduled(DateStringConverter.stringToDate(rs
                                        .getString(13)));
                                processInfo.setTimeStarted(DateStringConverter.stringToDate(rs
                                        .getString(14)));
                                processInfo.setTimeCompleted(DateStringConverter.stringToDate(rs
                                        .getString(15)));

                                processInfo.setLastModified(DateStringConverter.stringToDate(rs
                                        .getString(16)));

                                processInfo.setTimeSubmitted(DateStringConverter.stringToDate(rs
                                        .getString(17)));

                                processInfo.setState(rs.getString(18));
                                processInfo.setNotify(rs.getInt(19));
                                processInfo.setRequesteeDN(new DistinguishedName(rs.getString(20)));
                                processInfo.setRequestee(rs.getString(21));
                                processInfo.setSubject(rs.getString(22));
                                processInfo.setComment(rs.getString(23));
                                processInfo.setResult(rs.getString(24));
                                processInfo.setResultDetail(rs.getString(25));
                                processInfo.setTenantDN(new DistinguishedName(rs.getString(26)));
                                processInfo.setSubjectProfile(rs.getString(27));
                                processInfo.setSubjectService(rs.getString(28));

                                // Clears the modified flags that the setters above raised, so a
                                // freshly loaded object reports no updates.
                                processInfo.getVOHelper().clearModifiedFields();

                                loaded = true;
                            }
                            else
                            {

                                // The process record is not visible yet; retry the
                                // load a few times before giving up.
                                traceLogger
                                        .text(
                                                Level.DEBUG_MAX,
                                                this,
                                                "getInfo",
                                                "**** DIRTY READ of PROCESS DATA. ****  PROCESS_ID = " + processId);

                                // The first two misses, at attempts 0 and 1, each wait
                                // IMMEDIATE_RETRY_WAIT_TIME (100 ms).
                                if (attemptCount < IMMEDIATE_LOAD_ATTEMPTS)
                                {
                                    // We are expecting the process
                                    // to be in the store
                                    try
                                    {
                                        // An interrupt only cuts the pause short, and the loop
                                        // keeps trying. The thread's interrupt flag is not
                                        // restored.
                                        Thread.sleep(IMMEDIATE_RETRY_WAIT_TIME);
                                    }
                                    catch (InterruptedException e)
                                    {
                                        // ignore
                                    }
                                }
                                else if (attemptCount < MAX_LOAD_ATTEMPTS)
                                {

                                    // The wait grows linearly after the short tries: attempt 2
                                    // waits 1000 ms, attempt 3 waits 2000 ms, attempt 4 waits 3000
                                    // ms. On attempt 5 it throws MissingEntity, after about 6.2 s
                                    // of waiting across six queries.
                                    long retryTime = RETRY_WAIT_TIME
                                            * ((attemptCount - IMMEDIATE_LOAD_ATTEMPTS) + 1);

                                    // Log information if max level tracing is enabled
                                    if (tracingMax)
                                    {
                                        traceLogger.text(Level.DEBUG_MAX, this, "getInfo",
                                                "Missing process " + processId + " will retry in "
                                                        + retryTime + " ms.");
                                    }

                                    // delay before the next load
                                    try
                                    {
                                        Thread.sleep(retryTime);
                                    }
                                    catch (InterruptedException e1)
                                    {
                                        // ignore
                                    }
                                }
                                else
                                {
                                    // If we get here, then all of our
                                    // attempts failed.
                                    throw new MissingEntity("com.ibm.itim.workflow.ProcessMissing",
                                            new Object[] { new Long(processId) });
                                }
                            }
                        }
                        finally
                        {
                            if (rs != null) rs.close();
                        }

                        // The count goes up after every query, including a successful one, but the
                        // loop exits on loaded before the count is used again.
                        attemptCount++;
                    }
                }
                finally
                {
                    if (ps != null) ps.close();
                }
            }
            finally
            {
                conn.close();
            }
        }
        catch (SQLException e)
        {
            throw EntityServiceFailure.wrapEntityServiceFailure(e);
        }

        // Log information if max level tracing is enabled
        if (tracingMax)
        {
            traceLogger.text(Level.DEBUG_MAX, this, "getInfo", "Loaded process:"
                    + processInfo.toString());
        }

        return processInfo;
    }

    /**
     * Finds the IDs of all processes that match the given where clause.
     * 
     * @param whereClause
     *            the where clause
     * @param params
     *            the parameters for the where clause
     * 
     * @return the primary keys of the selected processes
     * 
     * @throws EntityFailure
     *             If a problem occurs
     */
    private Collection findIdOnly(String whereClause, Object[] params) throws EntityFailure
    {
        List processes = new ArrayList();
        StringBuffer sqlString = new StringBuffer(sqlSelectIdOnly);

        // The where clause is appended to the SQL as given, and only the values in params are
        // bound. Callers in this class pass fixed clauses.
        sqlString.append(whereClause);

        try
        {
            // acquire the connection
            Connection conn = getConnection();

            try
            {
                PreparedStatement ps = null;

                try
                {
                    ps = conn.prepareStatement(sqlString.toString());

                    // Parameters are bound by position, starting at 1, in the order of the
                    // placeholders in the where clause.
                    for (int i = 0; params != null && i < params.length; i++)
                    {
                        ps.setObject(i + 1, params[i]);
                    }

                    ResultSet rs = null;

                    try
                    {
                        rs = ps.executeQuery();
                        while (rs.next())
                        {
                            processes.add(new Long(rs.getLong(1)));
                        }
                    }
                    finally
                    {
                        if (rs != null) rs.close();
                    }
                }
                finally
                {
                    if (ps != null) ps.close();
                }
            }
            finally
            {
                conn.close();
            }
        }
        catch (SQLException e)
        {
            throw EntityServiceFailure.wrapException(e);
        }

        return processes;
    }

    /**
     * Finds the processes that match the given where clause
     * 
     * @param whereClause
     *            the where clause
     * @param params
     *            the parameters for the where clause
     * 
     * @return the select processes
     * 
     * @throws EntityFailure
     *             If a problem occurs
     */
    private Collection find(String whereClause, Object[] params) throws EntityFailure
    {
        Vector processes = new Vector();
        ProcessInfoOC processInfo;
        StringBuffer sqlBuffer = new StringBuffer(sqlSelect);

        sqlBuffer.append(whereClause);

        try
        {
            // acquire the connection
            Connection conn = getConnection();

            try
            {
                PreparedStatement ps = null;

                try
                {
                    ps = conn.prepareStatement(sqlBuffer.toString());

                    for (int i = 0; params != null && i < params.length; i++)
                    {
                        ps.setObject(i + 1, params[i]);
                    }
                    ResultSet rs = null;

                    try
                    {
                        rs = ps.executeQuery();
                        while (rs.next())
                        {
                            processInfo = new ProcessInfoOC();

                            processInfo.setId(rs.getLong(1));
                            processInfo.setRootProcessID(rs.getLong(2));
                            processInfo.setParentProcessId(rs.getLong(3));
                            processInfo.setParentActivityId(rs.getLong(4));
                            processInfo.setName(rs.getString(5));
                            processInfo.setProcessType(rs.getString(6));
                            processInfo.setProcessDefID(rs.getString(7));

                            WorkflowRequester requester =
                                    new WorkflowRequester(rs.getString(8),
                                            new DistinguishedName(rs.getString(9)));

                            processInfo.setRequester(requester);

                            processInfo.setRequesterName(rs.getString(10));
                            processInfo.setDescription(rs.getString(11));
                            processInfo.setPriority(rs.getShort(12));
                            processInfo.setTimeScheduled(DateStringConverter
                                    .stringToDate(rs.getString(13)));
                            processInfo.setTimeStarted(DateStringConverter
                                    .stringToDate(rs.getString(14)));
                            processInfo.setTimeCompleted(DateStringConverter.stringToDate(rs
                                    .getString(15)));

                            processInfo.setLastModified(DateStringConverter
                                    .stringToDate(rs.getString(16)));

                            processInfo.setTimeSubmitted(DateStringConverter.stringToDate(rs
                                    .getString(17)));

                            processInfo.setState(rs.getString(18));
                            processInfo.setNotify(rs.getInt(19));
                            processInfo.setRequesteeDN(new DistinguishedName(rs.getString(20)));
                            processInfo.setRequestee(rs.getString(21));
                            processInfo.setSubject(rs.getString(22));
                            processInfo.setComment(rs.getString(23));
                            processInfo.setResult(rs.getString(24));
                            processInfo.setResultDetail(rs.getString(25));
                            processInfo.setTenantDN(new DistinguishedName(rs.getString(26)));
                            processInfo.setSubjectProfile(rs.getString(27));
                            processInfo.setSubjectService(rs.getString(28));

                            // Without clearing them here, every found object would look fully
                            // modified to update(ProcessInfo).
                            processInfo.getVOHelper().clearModifiedFields();
                            processes.add(processInfo);
                        }
                    }
                    finally
                    {
                        if (rs != null) rs.close();
                    }
                }
                finally
                {
                    if (ps != null) ps.close();
                }
            }
            finally
            {
                conn.close();
            }
        }
        catch (SQLException e)
        {
            throw EntityServiceFailure.wrapException(e);
        }

        return processes;
    }

    /*
     * ============================================= Tenant finder
     * =============================================
     */

    /**
     * Returns the active top-level processes for a tenant.
     * 
     * @param tenantDN
     *            the tenant distinguished name
     * @return the matching processes
     * @throws EntityFailure
     *             if a problem occurs
     */
    public Collection findActiveByTenant(String tenantDN) throws EntityFailure
    {
        Object[] params = new Object[] { tenantDN };
        String whereClause =
                "(TENANT = ? AND PARENT_ID = 0 AND (STATE='R' OR STATE='I' OR STATE='S'))";

        return find(whereClause, params);
    }

    /*
     * ============================================= Process relationship finders
     * =============================================
     */

    /**
     * Returns the active child processes of a parent process
     * 
     * @param parentProcessId
     *            the parent process ID to match
     * 
     * @return a collection of ProcessInfoOC objects
     * 
     * @throws EntityFailure
     *             if a problem occurs
     */
    public Collection findActiveByParentID(long parentProcessId) throws EntityFailure
    {
        Object[] params = new Object[] { new Long(parentProcessId) };
        String whereClause =
                "(PARENT_ID = ? AND (STATE='R' OR STATE='I' OR STATE='S'))";

        return find(whereClause, params);
    }

    /**
     * Returns the active child processes IDs of a parent process.
     * 
     * @param parentProcessId
     *            the parent process ID to match
     * 
     * @return a collection of Long process IDs
     * 
     * @throws EntityFailure
     *             if a problem occurs
     */
    public Collection findIdOnlyActiveByParentID(long parentProcessId) throws EntityFailure
    {
        Object[] params = new Object[] { new Long(parentProcessId) };
        String whereClause =
                "(PARENT_ID = ? AND (STATE='R' OR STATE='I' OR STATE='S'))";

        return findIdOnly(whereClause, params);
    }

    /**
     * Returns the child processes of a parent process
     * 
     * @param parentProcessId
     *            the parent process ID to match
     * 
     * @return a collection of ProcessInfoOC objects
     * 
     * @throws EntityFailure
     *             if a problem occurs
     */
    public Collection findByParentID(long parentProcessId) throws EntityFailure
    {
        Object[] params = new Object[] { new Long(parentProcessId) };
        String whereClause = "PARENT_ID = ?";

        return find(whereClause, params);
    }

    /**
     * Loads the processes started by a given activity.
     * 
     * @param parentProcessId
     *            the parent process identifier
     * @param parentActivityId
     *            the parent activity identifier
     * @return collection of ProcessInfoOC objects
     * @throws EntityFailure
     *             on a find failure
     */
    public Collection findByParentActivity(long parentProcessId, long parentActivityId)
            throws EntityFailure
    {
        Object[] params = new Object[] { new Long(parentProcessId), new Long(parentActivityId) };
        String whereClause = "PARENT_ID =? AND PARENT_ACTIVITY_ID = ?";

        return find(whereClause, params);
    }

    /*
     * ============================================= ProcessDefinition finder
     * =============================================
     */

    /**
     * Find the active processes associated with a process definition
     * 
     * @param defId
     *            the identifier of the definition to match or null if all of them
     * 
     * @return a collection of ProcessInfoOC objects
     * 
     * @throws EntityFailure
     *             if a problem occurs
     */
    public Collection findActive(String defId) throws EntityFailure
    {
        String whereClause = null;
        Object[] params = null;

        if (defId == null)
        {
            whereClause = "(STATE='R' OR STATE='I' OR STATE='S')";
            // An empty parameter array means no placeholders are bound; find also accepts null
            // here.
            params = new Object[] {};
        }
        else
        {
            whereClause = "(DEFINITION_ID=? AND (STATE='R' OR STATE='I' OR STATE='S'))";
            params = new Object[] { defId };
        }
        return find(whereClause, params);
    }

    // column mapping indexed by process field ID
    private static final Column[] COLUMNS = new Column[ProcessInfoOCFields.FIELD_CATEGORIES.length];

    /**
     * Fills COLUMNS by process field ID, so each index must match the field numbering used by the
     * VO helper; modified-field IDs index this array directly in update, and an unfilled slot
     * would be null there.
     */
    static
    {

        COLUMNS[ProcessInfoOCFields.ID] = new LongColumn("ID");
        COLUMNS[ProcessInfoOCFields.PARENT_PROCESS_ID] = new LongColumn("PARENT_ID");

        COLUMNS[ProcessInfoOCFields.PARENT_ACTIVITY_ID] = new LongColumn("PARENT_ACTIVITY_ID");
        COLUMNS[ProcessInfoOCFields.NAME] = new TruncatedStringColumn("NAME", MAX_NAME_LENGTH);
        COLUMNS[ProcessInfoOCFields.PROCESS_TYPE] = new StringColumn("TYPE");
        COLUMNS[ProcessInfoOCFields.PROCESS_DEF_ID] = new StringColumn("DEFINITION_ID");

        // combined requester type and value
        COLUMNS[ProcessInfoOCFields.REQUESTER] =
                new MultiColumn("REQUESTER_MULTI", new Column[] {
                        new RequesterTypeColumn("REQUESTER_TYPE"),
                        new RequesterIdColumn("REQUESTER") });

        COLUMNS[ProcessInfoOCFields.REQUESTER_NAME] =
                new TruncatedStringColumn("REQUESTER_NAME", MAX_NAME_LENGTH);
        COLUMNS[ProcessInfoOCFields.DESCRIPTION] = new StringColumn("DESCRIPTION");

        COLUMNS[ProcessInfoOCFields.PRIORITY] = new ShortColumn("PRIORITY");

        COLUMNS[ProcessInfoOCFields.TIME_SCHEDULED] = new DateStringColumn("SCHEDULED");
        COLUMNS[ProcessInfoOCFields.TIME_STARTED] = new DateStringColumn("STARTED");
        COLUMNS[ProcessInfoOCFields.TIME_COMPLETED] = new DateStringColumn("COMPLETED");
        COLUMNS[ProcessInfoOCFields.LAST_MODIFIED] = new DateStringColumn("LASTMODIFIED");
        COLUMNS[ProcessInfoOCFields.TIME_SUBMITTED] = new DateStringColumn("SUBMITTED");

        COLUMNS[ProcessInfoOCFields.STATE] = new StringColumn("STATE");

        COLUMNS[ProcessInfoOCFields.NOTIFY] = new IntegerColumn("NOTIFY");

        COLUMNS[ProcessInfoOCFields.REQUESTEE_DN] = new DNStringColumn("REQUESTEE");

        COLUMNS[ProcessInfoOCFields.REQUESTEE_NAME] =
                new TruncatedStringColumn("REQUESTEE_NAME", MAX_NAME_LENGTH);

        COLUMNS[ProcessInfoOCFields.SUBJECT] = new StringColumn("SUBJECT");
        COLUMNS[ProcessInfoOCFields.COMMENT] = new StringColumn("COMMENTS");

        COLUMNS[ProcessInfoOCFields.RESULT] = new StringColumn("RESULT_SUMMARY");

        COLUMNS[ProcessInfoOCFields.DETAIL] = new BigStringColumn("RESULT_DETAIL");
        COLUMNS[ProcessInfoOCFields.TENANT] = new DNStringColumn("TENANT");

        COLUMNS[ProcessInfoOCFields.SUBJECT_PROFILE] = new StringColumn("SUBJECT_PROFILE");

        COLUMNS[ProcessInfoOCFields.SUBJECT_SERVICE] = new StringColumn("SUBJECT_SERVICE");
        COLUMNS[ProcessInfoOCFields.ROOT_PROCESS_ID] = new LongColumn("ROOT_PROCESS_ID");

    }
}
