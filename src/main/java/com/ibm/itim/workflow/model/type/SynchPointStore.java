/*
 * Stores workflow synch points as rows of the SYNCH_POINT table. Each row is keyed by process ID,
 * activity definition ID and activity index, and holds a wait count and a join-enabled flag. One
 * shared instance serves all callers, and each public method opens its own connection, runs
 * prepared statements and closes them in finally blocks. Updates are optimistic: update writes
 * only the modified fields. When no row matches, it reloads the row through getInfo, merges the
 * caller's changes onto it, the wait count as a delta, and updates again with CONFLICT_COLUMNS.
 * getInfo re-queries a missing row with growing waits before it throws.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;

public class SynchPointStore {

    /**
     * The single shared instance, built during class initialization; the private constructor keeps
     * callers on getInstance.
     */
    private static final SynchPointStore instance = new SynchPointStore();

    /**
     * Caches the Class looked up by name for the trace logger, so the lookup in the initializer
     * below runs only while this is still null.
     */
    static Class synchPointStoreClass;
 
    /**
     * Built from the Class found through loadClass, so a failed lookup surfaces as
     * NoClassDefFoundError while this class initializes.
     */
    private static final PDLogger traceLogger = 
        JLogUtil.getTraceLogger (synchPointStoreClass == null ?
           (synchPointStoreClass = loadClass ("com.ibm.itim.workflow.model.type.SynchPointStore"))
             : synchPointStoreClass );

    /**
     * getInfo waits this long after each of the first IMMEDIATE_LOAD_ATTEMPTS misses.
     */
    private static final long IMMEDIATE_RETRY_WAIT_TIME = 100L; // 100ms
    /**
     * After the immediate attempts, getInfo waits this value times a growing factor: 1000 ms, then
     * 2000 ms, then 3000 ms.
     */
    private static final long RETRY_WAIT_TIME = 1000L;          // 1 sec
    
    /**
     * Misses with attempt_count below this (0 and 1) sleep only IMMEDIATE_RETRY_WAIT_TIME.
     */
    private static final int  IMMEDIATE_LOAD_ATTEMPTS = 2;
    /**
     * A miss with attempt_count at this value throws instead of sleeping. With the values here
     * getInfo runs at most six queries and sleeps 100+100+1000+2000+3000 = 6200 ms in total.
     */
    private static final int  MAX_LOAD_ATTEMPTS = 5;

    // field lengths for sql
    private static final int MAX_NAME_LENGTH = 100;

    /**
     * Joined with DBConnectionManager.DBOWNER as the qualified name in every statement built here.
     */
    private static final String TABLE_NAME = "SYNCH_POINT";

    // Number of key parameters in the where clause for update.
    private static final int UPDATE_NUM_BASE_WHERE_CLAUSE_PARAMS = 3;  

    // Starting index for statement parameters.
    private static final int START_INDEX = 1 ;

    /**
     * Column handlers indexed by the field IDs of SynchPointInfoOCFields. update reads
     * columnHandlers[fieldId] for each modified field, so every field ID that can be modified
     * needs a slot filled below.
     */
    private static final Column[] COLUMNS = new Column[SynchPointInfoOCFields.FIELD_CATEGORIES.length];

    static {  // must not be before COLUMNS declaration
        // process ID
        COLUMNS[SynchPointInfoOCFields.PROCESS_ID] =
            new LongColumn("PROCESS_ID");

        // definition ID
        COLUMNS[SynchPointInfoOCFields.ACTIVITY_DEF_ID] =
            new TruncatedStringColumn("DEFINITION_ID", MAX_NAME_LENGTH);

        // activity index
        COLUMNS[SynchPointInfoOCFields.ACTIVITY_INDEX] =
            new IntegerColumn("ACTIVITY_INDEX");

        // waitCount
        COLUMNS[SynchPointInfoOCFields.WAIT_COUNT] =
             new DeltaIntegerColumn("WAIT_LOCK");

        // enabled bit
        COLUMNS[SynchPointInfoOCFields.ENABLED] =
            new BooleanColumn("JOIN_ENABLED"); 
    }

    /**
     * Column set used only when handleConflictResolution retries an update; it shares every
     * handler with COLUMNS except the one for the wait count.
     */
    private static final Column[] CONFLICT_COLUMNS = new Column[SynchPointInfoOCFields.FIELD_CATEGORIES.length];

    static {  // must not be before CONFLICT_COLUMNS declaration
        CONFLICT_COLUMNS[SynchPointInfoOCFields.PROCESS_ID] = 
            COLUMNS[SynchPointInfoOCFields.PROCESS_ID];
        CONFLICT_COLUMNS[SynchPointInfoOCFields.ACTIVITY_DEF_ID] = 
            COLUMNS[SynchPointInfoOCFields.ACTIVITY_DEF_ID];
        CONFLICT_COLUMNS[SynchPointInfoOCFields.ACTIVITY_INDEX] = 
            COLUMNS[SynchPointInfoOCFields.ACTIVITY_INDEX];
        // The only slot that differs from COLUMNS: the wait count gets its own handler class for
        // the conflict retry.
        CONFLICT_COLUMNS[SynchPointInfoOCFields.WAIT_COUNT] = 
            new DeltaIntegerColumnNoWhere("WAIT_LOCK");
        CONFLICT_COLUMNS[SynchPointInfoOCFields.ENABLED] = 
            COLUMNS[SynchPointInfoOCFields.ENABLED];
    }

    // where clauses 

    // update where clause for synch point table
    private static final String UPDATE_WHERE_CLAUSE =
         "WHERE PROCESS_ID = ? AND DEFINITION_ID = ? AND ACTIVITY_INDEX = ?";

    // create SQL
    private static final String sqlCreate = 
        new StringBuffer().
            append ("INSERT INTO ").
            append (DBConnectionManager.DBOWNER).
            append ("." ).
            append (TABLE_NAME).
            append (" (PROCESS_ID, DEFINITION_ID, ").
            append ("ACTIVITY_INDEX, WAIT_LOCK, JOIN_ENABLED) VALUES ").
            append("(?, ?, ?, ?, ?)").toString();
    /**
    * SQL statements
    */
    private static final String sqlSelect = 
        new StringBuffer().
           append ("SELECT WAIT_LOCK, JOIN_ENABLED FROM ").
           append (DBConnectionManager.DBOWNER).
           append (".").
           append (TABLE_NAME).
           append (" WHERE ").
           append ("PROCESS_ID = ? AND DEFINITION_ID = ? AND ACTIVITY_INDEX = ?"). 
           toString();

    public static final int BATCH_SIZE = 50;

    /**
     * Every caller shares this one store, which keeps no per-call state in fields.
     */
    public static SynchPointStore getInstance() {
        return instance;
    }
    
    private SynchPointStore() {
    }

    /**
     * Turns both lookup and SQL failures into EntityServiceFailure, so callers deal with a single
     * failure type when no connection is available.
     */
    private Connection getConnection () throws EntityServiceFailure {
        try {
            return DBConnectionManager.getConnection ();
        }
        catch (NamingException nx) {
            throw EntityServiceFailure.wrapEntityServiceFailure (nx);
        }
        catch (SQLException cx) {
            throw EntityServiceFailure.wrapEntityServiceFailure (cx);
        }
    }
    
    /**
     * Creates a SynchPointInfo
     * 
     * @param synchPointInfo, the synch point information to create
     * @throws EntityAlreadyExists if synch point exists
     * @throws EntityServiceFailure if there is some other problem
     * 
     */
    public void create (SynchPointInfo synchPointInfo) 
    throws EntityAlreadyExists, EntityServiceFailure {
        // Read once before any database work, so the trace decision at the end matches the level
        // at entry.
        boolean tracingMax = traceLogger.isLoggable(Level.DEBUG_MAX);
        // Callers must pass the database-specific SynchPointInfoOC; any other SynchPointInfo makes
        // this cast throw ClassCastException.
        SynchPointInfoOC spInfo = (SynchPointInfoOC)synchPointInfo;  // This is the database specific Info object
        
       try {
            Connection conn = getConnection ();
            try {
                PreparedStatement createStatement = conn.prepareStatement(sqlCreate);
                try {
                    // process ID
                    createStatement.setLong (1, spInfo.getProcessId());
    
                    // activity DefID
                    String defId = spInfo.getActivityDefId();
                    // Cuts the definition ID to its first 100 characters to fit the column; for
                    // example, a 130-character ID is stored as its first 100. A null ID is bound
                    // as is.
                    if (defId != null && defId.length() > MAX_NAME_LENGTH) {
                        defId = defId.substring (0, MAX_NAME_LENGTH);
                    }
                    createStatement.setString (2, defId);
                    
                    // activity index
                    createStatement.setInt (3, spInfo.getActivityIndex());
    
                    // wait count
                    createStatement.setInt (4, spInfo.getWaitCount());

                    // enabled
                    createStatement.setBoolean (5, spInfo.getEnabled());
    
                    // Any row count other than one is reported as EntityAlreadyExists, naming the
                    // three key values.
                    if (createStatement.executeUpdate() != 1) {
                        throw new EntityAlreadyExists ("com.ibm.itim.workflow.SynchPointAlreadyExists",
                            new Object[] {new Long(spInfo.getProcessId()),
                                          spInfo.getActivityDefId(),
                                          new Integer(spInfo.getActivityIndex())});
                    }
                    // Runs only after the insert succeeded, so a later update of this info writes
                    // only changes made after creation.
                    spInfo.getVOHelper().clearModifiedFields();
                }
                finally {
                    // The statement is closed before the connection in the enclosing finally, and
                    // on every exit path.
                    createStatement.close();
                }
            }
            finally {
                conn.close();
            }
        }

        catch (SQLException cx) {
            // Failures of prepare, bind, execute or close all come out as EntityServiceFailure.
            throw EntityServiceFailure.wrapEntityServiceFailure (cx);
        }
                
        // Traces only after the connection is released and the insert has succeeded.
        if (tracingMax) {
            traceLogger.text (Level.DEBUG_MAX, this, "create", 
             new StringBuffer().append ("Created Synch Point: ").
                                append (spInfo.toString()).toString());
        }
    }

    /**
     * Creates a batch of SynchPointInfo's
     * 
     * @param synchPointList, the list of synch point information to create
     * @throws EntityAlreadyExists if the requested synch point has been created
     * @throws EntityServiceFailure if there is some other problem
     * 
     */
    public void create (List synchPointList) 
    throws EntityAlreadyExists, EntityServiceFailure  {
        // Same trace rule as the single create: read once at entry.
        boolean tracingMax = traceLogger.isLoggable(Level.DEBUG_MAX);
        
        // Captured up front for the closing trace message.
        int count = synchPointList.size();
        // One batched INSERT on one connection only when the driver reports batch-insert support
        // for streams. Otherwise each item goes through the single create with its own connection.
        if (DBConnectionManager.isBatchInsertSupportedForStreams()) {
            try {
                Connection conn = getConnection ();
                try {
                    PreparedStatement createStatement = conn.prepareStatement(sqlCreate);
                    try {
                        Iterator synchPointIt = synchPointList.iterator();
                        while (synchPointIt.hasNext()){
                            // Every list element must be a SynchPointInfoOC, or this cast throws
                            // ClassCastException.
                            SynchPointInfoOC spInfo = (SynchPointInfoOC)synchPointIt.next();
                            // process ID
                            createStatement.setLong (1, spInfo.getProcessId());
                            
                            // activity DefID
                            String defId = spInfo.getActivityDefId();
                            // Same 100-character cut as the single create, so both paths store
                            // identical definition IDs.
                            if (defId != null && defId.length() > MAX_NAME_LENGTH) {
                                defId = defId.substring (0, MAX_NAME_LENGTH);
                            }
                            createStatement.setString (2, defId);
                            
                            // activity index
                            createStatement.setInt (3, spInfo.getActivityIndex());
                            
                            // wait count
                            createStatement.setInt (4, spInfo.getWaitCount());
            
                            // enabled
                            createStatement.setBoolean(5, spInfo.getEnabled());

                            // Queues the row with its current parameters. The next loop pass
                            // overwrites all five parameters, so no value carries over between
                            // rows.
                            createStatement.addBatch();
                            // Modified fields are cleared as each row is queued, before
                            // executeBatch runs.
                            spInfo.getVOHelper().clearModifiedFields();
                        }
                        // Sends every queued row in one call. An empty list queues nothing and
                        // only prepares and closes the statement.
                        createStatement.executeBatch();
                    }
                    finally {
                        createStatement.close();
                    }
                }
                finally {
                    conn.close();
                }
            }
            catch (SQLException cx) {
                throw EntityServiceFailure.wrapEntityServiceFailure (cx);
            }           
        }
        else {
            // Fallback path: each item is inserted by the single create. An exception stops the
            // loop, and items inserted before it stay in the table.
            Iterator synchPointIt = synchPointList.iterator();
            while (synchPointIt.hasNext()){
                SynchPointInfoOC spInfo = (SynchPointInfoOC)synchPointIt.next();
                this.create(spInfo);
            }
        }
        if (tracingMax) {
            traceLogger.text (Level.DEBUG_MAX, this, "create", 
                new StringBuffer().append ("Created ").append(count).append(" synch points.").
                    toString());
        }
    }

    /**
     * Applies the caller's change to the value now stored: the result is newInt - loadedInt +
     * dbInt. Example: the caller loaded 3 and set 2, and the row now holds 5, so 2 - 3 + 5 = 4 is
     * written. With dbInt null the delta alone is returned (here -1). A null new or loaded value
     * throws EntityServiceFailure.
     */
    private Integer handleDeltaIntegerConflict(Integer newInt, Integer loadedInt, 
                                               Integer dbInt) 
    throws EntityServiceFailure {
        if ( (newInt == null) || (loadedInt == null) ) {
            throw new EntityServiceFailure("DETLA_INTEGER_UPDATE_CONFLICT",
                                           new Object[] {newInt, loadedInt, dbInt});
        }

        int updatedInt = 0;
        
        if (dbInt != null) {
            updatedInt = newInt.intValue() - loadedInt.intValue() + dbInt.intValue();
        }
        else {
            updatedInt = newInt.intValue() - loadedInt.intValue();
        }
        
        return (new Integer(updatedInt));
    }

    /**
     * Reads the current row through getInfo, which can itself throw MissingEntity or
     * ProcessAborted. It then copies each field in modFields from the caller's info onto the
     * reloaded one and updates the reloaded info with CONFLICT_COLUMNS.
     */
    private SynchPointInfoOC handleConflictResolution (SynchPointInfo synchPointInfo, 
                                                       int[] modFields) 
    throws EntityFailure {
        SynchPointInfoOC updatedInfo = null;
        // Set when the wait count or enabled flag was modified; in that case the row is read again
        // after the retry, so the caller gets the values as stored.
        boolean reloadAfterUpdate = false;
        // The caller's helper supplies both the new values and the values originally loaded, which
        // the wait-count delta needs.
        OptimisticVOHelper origHelper = ((SynchPointInfoOC)synchPointInfo).getVOHelper();
        SynchPointInfoOC synchPointInfoReload = (SynchPointInfoOC) this.getInfo
          (synchPointInfo.getProcessId(), synchPointInfo.getActivityDefId(), synchPointInfo.getActivityIndex());
  
        OptimisticVOHelper reloadHelper = synchPointInfoReload.getVOHelper();

        for (int i = 0; i < modFields.length; i++) {
            int fieldId = modFields[i];
            switch (fieldId) {
                // The wait count is merged rather than overwritten, so decrements made by others
                // since the caller loaded are kept.
                case SynchPointInfoOCFields.WAIT_COUNT: // wait count
                    reloadHelper.setValue(fieldId, this.handleDeltaIntegerConflict
                        ((Integer)origHelper.getValue(fieldId), 
                         (Integer)origHelper.getOriginalValue(fieldId),
                         (Integer)reloadHelper.getValue(fieldId)));
                    reloadAfterUpdate = true;
                    break;
                case SynchPointInfoOCFields.ENABLED: // enabled bit
                    reloadHelper.setValue(fieldId,
                        (Boolean)origHelper.getValue(fieldId));
                    reloadAfterUpdate = true;
                default:
                    reloadHelper.setValue(fieldId, origHelper.getValue(fieldId));
                    break;                                    
            }  
        } 

        // update returns null when this retry hits a row. If the retry also misses, update calls
        // this method again, so resolution repeats until some update matches.
        updatedInfo = (SynchPointInfoOC)
            this.update(synchPointInfoReload, modFields, CONFLICT_COLUMNS);
        // A null result means the retry succeeded or had nothing to write, so the method supplies
        // the info to return itself.
        if ( updatedInfo == null ) {
            if ( !reloadAfterUpdate  ) {
                // Neither counter nor flag was modified, so the reloaded info with the merged
                // values is returned without another query.
                updatedInfo = synchPointInfoReload;
            }
            else {
                updatedInfo = (SynchPointInfoOC) this.getInfo
                  (synchPointInfo.getProcessId(), synchPointInfo.getActivityDefId(), synchPointInfo.getActivityIndex());
            }
        } 
        return (updatedInfo);
    }

    /**
     * Updates a SynchPointInfo using all the columns and the fields
     * marked as modified.
     * 
     * @param SynchPointInfo, the synch point info to update
     * @return SynchPointInfo the updated SynchPointInfo, or null if the update
     *                was successful and there was no conflict
     * @throws EntityServiceFailure
     * 
     */
    public SynchPointInfo update (SynchPointInfo synchPointInfo)
    throws EntityFailure {
        // Same precondition as create: the info must be a SynchPointInfoOC.
        SynchPointInfoOC spInfo = (SynchPointInfoOC)synchPointInfo;  // cast to OC
        OptimisticVOHelper helper = spInfo.getVOHelper();
        // Only fields the helper marks as modified are written; the full COLUMNS set supplies
        // their handlers.
        int[] modFields = helper.getModifiedFields();
        return update(synchPointInfo, modFields, COLUMNS);
    }

    /**
     * Updates a SynchPointInfo using specific columns and specific modified fields
     *
     * 
     * @param synchPointInfo
     * @param modFields
     * @param columnHandlers
     * @return SynchPointInfo the updated synch point info, null if no conflicts occurred
     * @throws EntityServiceFailure
     * 
     */
    public SynchPointInfo update (SynchPointInfo synchPointInfo, int[] modFields, Column[] columnHandlers)
    throws EntityFailure {
        SynchPointInfoOC spInfo = (SynchPointInfoOC)synchPointInfo;  // cast to OC
        OptimisticVOHelper helper = spInfo.getVOHelper();
        SynchPointInfoOC updatedSpInfo = null;
        // With no pending updates nothing is executed, and null is returned as for a conflict-free
        // update.
        if (helper.hasUpdates()) {

            // build update statement
            StringBuffer updateBuffer = new StringBuffer();
            // Writes the SQL into updateBuffer and returns a count. The code below treats that
            // count as the number of SET placeholders that come before the three key placeholders.
            int statementParams = SQLUpdateHelper.buildUpdateStatement(DBConnectionManager.DBOWNER,
                                  TABLE_NAME, 
                                  columnHandlers, 
                                  UPDATE_WHERE_CLAUSE, 
				                  modFields,
                                  helper,
                                  updateBuffer);
            // Built per call because the SET list and the extra WHERE conditions depend on which
            // fields are modified.
            String updateSql = updateBuffer.toString();

            if ( traceLogger.isLoggable(Level.DEBUG_MAX) ) {
                traceLogger.text(Level.DEBUG_MAX, this, "update", 
                                 new StringBuffer().
                                     append("Update Synch Point:").
                                     append(spInfo.getProcessId()).
                                     append(",").
                                     append(spInfo.getActivityDefId()).
                                     append(",").
                                     append(spInfo.getActivityIndex()).
                                     append(" ").
                                     append(updateSql).
                                     toString());
                traceLogger.text (Level.DEBUG_MAX, this, "update", 
                                  new StringBuffer().
                                      append("Modified fields: ").
                                      append(modFields).
                                      toString());
                traceLogger.text (Level.DEBUG_MAX, this, "update", 
                                  new StringBuffer().
                                      append("Orininal values:").
                                      append(helper.getOriginalValues()).
                                      toString());
            }


            try {
                Connection conn = getConnection ();
                try {
                    PreparedStatement updateStatement = conn.prepareStatement(updateSql);
                    try {
                        // counter numbers the SET placeholders from 1, and each handler returns
                        // how many it filled. Example: with statementParams 2, the SET values take
                        // 1 and 2, the keys take 3 to 5, and critical-field originals start at
                        // whereClauseIndex 2 + 3 + 1 = 6.
                        int counter=START_INDEX;
                        // Where clause values of critical fields follow the SET values
                        // and the primary key values.
                        int whereClauseIndex = statementParams + UPDATE_NUM_BASE_WHERE_CLAUSE_PARAMS + START_INDEX ;
                        Column column;

                        for (int i=0; i < modFields.length;i++) {
                            int fieldId = modFields[i];
                            column = columnHandlers[fieldId];
                            // Non-critical fields only get their new value set. A critical field
                            // also binds its originally loaded value in a WHERE condition, so the
                            // update matches only if the row still holds that value.
                            if (!helper.isCritical(fieldId)) {

                                // fill in SET col=value col=value
                                counter += column.setValueInStatement(updateStatement,counter,
                                                                      helper.getValue(fieldId));
                            } else {
                                // SET and WHERE clause parameters
                                counter+=column.setValueInStatement(updateStatement,counter,
                                                                    helper.getValue(fieldId), 
                                                                    helper.getOriginalValue(fieldId));
                                // Advances by the handler's own count; a handler that adds no
                                // WHERE condition returns 0 and leaves the index unchanged.
                                whereClauseIndex+=column.setValueInWhereClause(updateStatement,whereClauseIndex,
                                                                               helper.getOriginalValue(fieldId));
                            }
                        }

                        // fill in where clause with primary key values PROCESS_ID, DEFINITION_ID, ACTIVITY_INDEX
                        updateStatement.setLong(counter,spInfo.getProcessId());
                        // The three key values are bound in the order of UPDATE_WHERE_CLAUSE:
                        // process ID, definition ID, activity index.
                        counter ++; 
                        updateStatement.setString(counter,spInfo.getActivityDefId());
                        counter++;
                        updateStatement.setInt(counter,spInfo.getActivityIndex());
    
                        // A count other than one means no row matched the keys plus the critical
                        // originals. The merged result of conflict resolution becomes the return
                        // value.
                        if (updateStatement.executeUpdate() != 1) {
                            // Update failed probably due to conflict between old info and new info
                            //   Perform conflict resolution and update by retrieving the current info from the database.
                            updatedSpInfo = handleConflictResolution(spInfo,modFields);
                        }
                    }
                    finally {
                        updateStatement.close();
                    }
                } 
                finally {
                    // The connection is released even when conflict resolution throws. Resolution
                    // itself opens separate connections through getInfo and update.
                    conn.close();
                    conn = null ;
                }
            }
            catch (SQLException cx) {
                // Converts SQL failures into EntityServiceFailure, which the declared
                // EntityFailure covers.
                throw EntityServiceFailure.wrapEntityServiceFailure(cx);
            }                 
        } 
        return updatedSpInfo;
    }

    /**
     * returns SynchPointInfo
     * 
     * @param processId
     * @param activityIndex
     * @param activityDefId
     * @return SynchPointInfo
     * @throws MissingEntity if record does not exist
     * @throws EntityServiceFailure
     * 
     */
    public SynchPointInfo getInfo (long processId, String activityDefId, int activityIndex)
    throws MissingEntity, EntityServiceFailure {
        // Read once, so every trace in the retry loop follows the level at entry.
        boolean tracingMax = traceLogger.isLoggable(Level.DEBUG_MAX);

        // The returned info carries the requested keys even though the query selects only
        // WAIT_LOCK and JOIN_ENABLED.
        SynchPointInfoOC spInfo = new SynchPointInfoOC();
        spInfo.setProcessId(processId);
        spInfo.setActivityDefId(activityDefId);
        spInfo.setActivityIndex(activityIndex);

        try {

            Connection conn = getConnection ();
            try {
                PreparedStatement ps = conn.prepareStatement(sqlSelect);
                try {
                    // serach parameters from PK
                    ps.setLong(1, processId);
                    ps.setString(2, activityDefId);
                    ps.setInt(3, activityIndex);
                    // loaded ends the loop on success; the retry schedule, not a loop bound, ends
                    // it on failure by throwing.
                    boolean loaded = false;
                    int attempt_count = 0;
                    // Retry the query until the row is found or the attempts are used up.
                    while (!loaded) { 
                        // The same prepared statement and key parameters are executed again on
                        // each attempt.
                        ResultSet rs = ps.executeQuery();
                        try {
                            // The keys are taken to match at most one row; only the first row
                            // returned is read.
                            if (rs.next()) { 
                                int index = 1;
                                // wait_count
                                spInfo.setWaitCount(rs.getInt(index));
                                ++index;
                                // enabled bit
                                spInfo.setEnabled(rs.getBoolean(index));
                                loaded = true;
                            } else {
                                // An absent row is traced as a dirty read before the code decides
                                // whether to wait or give up.
                                if (tracingMax) {
                                    traceLogger.text (Level.DEBUG_MAX, this, "getInfo", 
                                                      new StringBuffer().
                                                          append("**** DIRTY READ of ").
                                                          append(TABLE_NAME).
                                                          append(". ****    PROCESS_ID = ").
                                                          append(processId).
                                                          append(" DEF_ID = '").
                                                          append(activityDefId).
                                                          append("' INDEX=").
                                                          append(activityIndex).
                                                          toString());
                                }
                                
                                // attempt_count 0 and 1 take this branch with a 100 ms wait.
                                if (attempt_count < IMMEDIATE_LOAD_ATTEMPTS) {
                                    try {
                                        Thread.sleep(IMMEDIATE_RETRY_WAIT_TIME);
                                    } catch (InterruptedException ex) {
                                    }
                                } else if (attempt_count >= MAX_LOAD_ATTEMPTS) {
                                    // Still missing after all retries: report an aborted process
                                    // if it is no longer running, otherwise a missing synch point.
                                    ProcessInfo processInfo = ProcessStore.getInstance().getInfo(processId);
                                    // Uses the process's state to choose the failure: a process no
                                    // longer running yields ProcessAborted, otherwise
                                    // MissingEntity with the three keys.
                                    if (!WorkflowState.isRunningState(processInfo.getState())) {
                                        throw new ProcessAborted();
                                    } else {
                                        throw new MissingEntity( "com.ibm.itim.workflow.SynchPointMissing",
                                                                 new Object[] {new Long(spInfo.getProcessId()),
                                                                               spInfo.getActivityDefId(),
                                                                               new Integer(spInfo.getActivityIndex())});
                                    }
                                } else {
                                    // Grows by one second per attempt: attempt_count 2 gives 1000
                                    // * (2 - 2 + 1) = 1000 ms, 3 gives 2000 ms and 4 gives 3000
                                    // ms.
                                    long retryTime = RETRY_WAIT_TIME * (attempt_count - IMMEDIATE_LOAD_ATTEMPTS + 1);
                                    if (tracingMax) {
                                        traceLogger.text (Level.DEBUG_MAX, this, "getInfo", 
                                                          new StringBuffer().
                                                              append("Missing data for PROCESS_ID = ").
                                                              append(processId).
                                                              append(" DEF_ID = '").
                                                              append(activityDefId).
                                                              append("' INDEX=").
                                                              append(activityIndex).
                                                              append(" will retry in ").append(retryTime).
                                                              append(" ms.").
                                                              toString());
                                    }
                                    try {
                                        Thread.sleep(retryTime);
                                    } catch (InterruptedException ex) {
                                    }
                                }
                            }
                        }
                        finally {
                            rs.close();
                        }
                        // Counts each executed query, found or not; after a success the loop ends
                        // anyway.
                        attempt_count++;
                    }
                }
                finally {
                    ps.close();
                }
            }
            finally {
                conn.close();
                conn = null ;
            }

            // Clears what the setters above recorded as modified, so a later update of the
            // returned info writes only the caller's own changes.
            spInfo.getVOHelper().clearModifiedFields();
        }

        catch (SQLException cx) {
            throw EntityServiceFailure.wrapEntityServiceFailure (cx);
        }

        if (tracingMax) {
                traceLogger.text (Level.DEBUG_MAX, this, "getInfo", 
                 new StringBuffer().append ("Loaded Synch Point: ").
                                    append (spInfo.toString()).toString());
        }
        return spInfo;
    }

    /** 
     * Clean up all of the synch points associated with
     * a given process.
     * 
     * @param processId the process ID
     * @throws EntityFailure if the cleanup failed
     */
    public void removeAllByProcess (long processId) 
    throws EntityFailure {
        // Deletes every row of the process in one statement; a process with no synch points
        // deletes nothing and does not fail.
        try {
            StringBuffer sqlBuffer = new StringBuffer("DELETE FROM ");
            sqlBuffer.append(DBConnectionManager.DBOWNER);
            sqlBuffer.append(".");
            sqlBuffer.append(TABLE_NAME);
            sqlBuffer.append(" WHERE PROCESS_ID = ?");
            Connection conn = getConnection ();
            try {
                PreparedStatement ps = conn.prepareStatement(sqlBuffer.toString());
                try {
                    ps.setLong(1, processId);
                    ps.executeUpdate();
                }
                finally {
                    ps.close();
                }
            }
            finally {
                conn.close();
            }
        }
        catch (SQLException cx) {
            // Logs the failure at DEBUG_MIN, then rethrows it as EntityFailure rather than the
            // EntityServiceFailure used by the other methods.
            traceLogger.exception (Level.DEBUG_MIN, this, "removeAllByProcess", cx,
                   new StringBuffer().append ("Unable to clean up synch point for process ")
                                     .append (processId)
                                     .append (".").toString());
            throw EntityFailure.wrapException (cx);
        }
    }
    
    // Class loading utility which wraps all exceptions.
    static Class loadClass (String className) {
        // Turns ClassNotFoundException into NoClassDefFoundError, an Error, so the static logger
        // initializer needs no checked-exception handling.
        try { 
            return Class.forName (className);
        }
        catch (ClassNotFoundException cnf) {
            throw new NoClassDefFoundError (cnf.getMessage());
        }
    }
}
