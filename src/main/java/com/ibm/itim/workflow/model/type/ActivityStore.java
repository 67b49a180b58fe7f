package com.ibm.itim.workflow.model.type;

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
 * Manages the persistence of ActivityInfo objects.
 * 
 */
public class ActivityStore
{
	public static PDLogger ajc$interField$com_ibm_itim_workflow_model_type_ActivityStoreEntryExit$__TRC;
	/**
	 * Singleton instance of this class.
	 */
	private static ActivityStore instance = new ActivityStore();
	/**
	 * Trace logging is checked once per call so message strings are only built when DEBUG_MAX is
	 * enabled.
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ActivityStore.class);

	private ActivityStore()
	{
		super();
	}

	/**
	 * Time to wait before trying a failed load again.
	 */
	private static final long IMMEDIATE_RETRY_WAIT_TIME = 100;

	/**
	 * Time to wait before trying a failed load again.
	 */
	private static final long RETRY_WAIT_TIME = 1000;

	/**
	 * The maximum number of load attempts to make before waiting impatiently
	 */
	private static final int IMMEDIATE_LOAD_ATTEMPTS = 2;

	/**
	 * The maximum number of load attempts to make before giving up
	 */
	private static final int MAX_LOAD_ATTEMPTS = 5;

	private static final int MAX_NAME_LENGTH = 100;

	private static final int MAX_DESCRIPTION_LENGTH = 300;

	/**
	 * JDBC parameter indexes start at 1.
	 */
	private static final int START_INDEX = 1;

	/**
	 * how many parameters are there before the "where clause"parameter(s) in an update statement.
	 */
	private static final int UPDATE_NUM_BASE_WHERE_CLAUSE_PARAMS = 1; // only the ID column

	/**
	 * The columns of the ACTIVITY table.
	 */
	private static final Column COLUMNS[] = new Column[ActivityInfoOCFields.FIELD_CATEGORIES.length];

	/**
	 * The array index is the field id used in modified-field lists and in the conflict switch. 5
	 * is STATE, 8 is RESULT_SUMMARY and 16-19 are the counters. Changing a position breaks update
	 * and conflict handling.
	 */
	static
	{
		COLUMNS[ActivityInfoOCFields.ID] = new LongColumn("ID");
		COLUMNS[ActivityInfoOCFields.PROCESS_ID] = new LongColumn("PROCESS_ID");
		COLUMNS[ActivityInfoOCFields.DESIGN_ID] = new TruncatedStringColumn(
				"DEFINITION_ID", MAX_NAME_LENGTH);
		COLUMNS[ActivityInfoOCFields.INDEX] = new IntegerColumn("ACTIVITY_INDEX");
		COLUMNS[ActivityInfoOCFields.NAME] = new TruncatedStringColumn("NAME",
				MAX_NAME_LENGTH);
		COLUMNS[ActivityInfoOCFields.DESCRIPTION] = new TruncatedStringColumn("DESCRIPTION",
				MAX_DESCRIPTION_LENGTH);
		COLUMNS[ActivityInfoOCFields.ACTIVITY_TYPE] = new StringColumn("TYPE");
		COLUMNS[ActivityInfoOCFields.ACTIVITY_SUBTYPE] = new StringColumn("SUBTYPE");
		COLUMNS[ActivityInfoOCFields.TIME_STARTED] = new DateStringColumn("STARTED");
		COLUMNS[ActivityInfoOCFields.TIME_COMPLETED] = new DateStringColumn("COMPLETED");
		COLUMNS[ActivityInfoOCFields.LAST_MODIFIED] = new DateStringColumn("LASTMODIFIED");
		COLUMNS[ActivityInfoOCFields.STATE] = new StringColumn("STATE");
		COLUMNS[ActivityInfoOCFields.RESULT] = new StringColumn("RESULT_SUMMARY");
		COLUMNS[ActivityInfoOCFields.DETAIL] = new BigStringColumn("RESULT_DETAIL");
		COLUMNS[ActivityInfoOCFields.SUBPROCESS_ID] = new LongColumn("SUBPROCESS_ID");
		// Counters are delta columns so that concurrent changes can be merged instead of
		// overwritten.
		COLUMNS[ActivityInfoOCFields.LOOP_COUNT] = new DeltaIntegerColumn(
				"LOOP_COUNT");
		COLUMNS[ActivityInfoOCFields.LOOP_RUNCOUNT] = new DeltaIntegerColumn(
				"LOOP_RUNCOUNT");
		COLUMNS[ActivityInfoOCFields.RETRIES] = new DeltaIntegerColumn(
				"RETRY_COUNT");
		COLUMNS[ActivityInfoOCFields.LOCK_COUNT] = new DeltaIntegerColumn(
				"LOCK_COUNT");
		COLUMNS[ActivityInfoOCFields.PRIORITY] = new ShortColumn("PRIORITY");
	}

	/**
	 * The columns that should be used as "where clause params" in subsequent update calls after an
	 * update failure due to conflict.
	 */
	private static final Column CONFLICT_COLUMNS[] = new Column[ActivityInfoOCFields.FIELD_CATEGORIES.length];
	/**
	 * This is the same column set as COLUMNS, except that the four counters use the no-where
	 * variant, so a retried update does not fail again on counters another writer bumped.
	 */
	static
	{
		CONFLICT_COLUMNS[ActivityInfoOCFields.ID] = COLUMNS[ActivityInfoOCFields.ID];
		CONFLICT_COLUMNS[ActivityInfoOCFields.PROCESS_ID] = COLUMNS[ActivityInfoOCFields.PROCESS_ID];
		CONFLICT_COLUMNS[ActivityInfoOCFields.DESIGN_ID] = COLUMNS[ActivityInfoOCFields.DESIGN_ID];
		CONFLICT_COLUMNS[ActivityInfoOCFields.INDEX] = COLUMNS[ActivityInfoOCFields.INDEX];
		CONFLICT_COLUMNS[ActivityInfoOCFields.NAME] = COLUMNS[ActivityInfoOCFields.NAME];
		CONFLICT_COLUMNS[ActivityInfoOCFields.DESCRIPTION] = COLUMNS[ActivityInfoOCFields.DESCRIPTION];
		CONFLICT_COLUMNS[ActivityInfoOCFields.ACTIVITY_TYPE] = COLUMNS[ActivityInfoOCFields.ACTIVITY_TYPE];
		CONFLICT_COLUMNS[ActivityInfoOCFields.ACTIVITY_SUBTYPE] = COLUMNS[ActivityInfoOCFields.ACTIVITY_SUBTYPE];
		CONFLICT_COLUMNS[ActivityInfoOCFields.TIME_STARTED] = COLUMNS[ActivityInfoOCFields.TIME_STARTED];
		CONFLICT_COLUMNS[ActivityInfoOCFields.TIME_COMPLETED] = COLUMNS[ActivityInfoOCFields.TIME_COMPLETED];
		CONFLICT_COLUMNS[ActivityInfoOCFields.LAST_MODIFIED] = COLUMNS[ActivityInfoOCFields.LAST_MODIFIED];
		CONFLICT_COLUMNS[ActivityInfoOCFields.STATE] = COLUMNS[ActivityInfoOCFields.STATE];
		CONFLICT_COLUMNS[ActivityInfoOCFields.RESULT] = COLUMNS[ActivityInfoOCFields.RESULT];
		CONFLICT_COLUMNS[ActivityInfoOCFields.DETAIL] = COLUMNS[ActivityInfoOCFields.DETAIL];
		CONFLICT_COLUMNS[ActivityInfoOCFields.SUBPROCESS_ID] = COLUMNS[ActivityInfoOCFields.SUBPROCESS_ID];
		CONFLICT_COLUMNS[ActivityInfoOCFields.LOOP_COUNT] = new DeltaIntegerColumnNoWhere(
				"LOOP_COUNT");
		CONFLICT_COLUMNS[ActivityInfoOCFields.LOOP_RUNCOUNT] = new DeltaIntegerColumnNoWhere(
				"LOOP_RUNCOUNT");
		CONFLICT_COLUMNS[ActivityInfoOCFields.RETRIES] = new DeltaIntegerColumnNoWhere(
				"RETRY_COUNT");
		CONFLICT_COLUMNS[ActivityInfoOCFields.LOCK_COUNT] = new DeltaIntegerColumnNoWhere(
				"LOCK_COUNT");
		CONFLICT_COLUMNS[ActivityInfoOCFields.PRIORITY] = COLUMNS[ActivityInfoOCFields.PRIORITY];
	}

	/**
	 * Name of the activity table
	 */
	private static final String TABLE_NAME = "ACTIVITY";

	/**
	 * SQL to create a new activity
	 */
	private static final String sqlCreate = "INSERT INTO " + DBConnectionManager.DBOWNER + "." + TABLE_NAME + " (ID, PROCESS_ID, DEFINITION_ID, "
			+ "ACTIVITY_INDEX, NAME, DESCRIPTION, TYPE, SUBTYPE, "
			+ "STARTED, COMPLETED, LASTMODIFIED, STATE, RESULT_SUMMARY, "
			+ "RESULT_DETAIL, SUBPROCESS_ID, LOOP_COUNT, LOOP_RUNCOUNT, RETRY_COUNT, LOCK_COUNT) VALUES "
			+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * UPDATE_NUM_BASE_WHERE_CLAUSE_PARAMS counts the one parameter of this clause.
	 */
	private static final String UPDATE_WHERE_CLAUSE = "WHERE ID = ?";

	/**
	 * SQL to find activities (header version)
	 */
	private static final String sqlHeader = "SELECT ID, PROCESS_ID, DEFINITION_ID, ACTIVITY_INDEX FROM " + DBConnectionManager.DBOWNER + "." + TABLE_NAME
			+ " WHERE ";

	/**
	 * SQL to select activity (id only version)
	 */
	private static final String sqlSelectIdOnly = "SELECT ID FROM " + DBConnectionManager.DBOWNER + "." + TABLE_NAME + " WHERE ";

	/**
	 * SQL to find activities (detail version)
	 */
	private static final String sqlSelect = "SELECT "
			+ "ID, PROCESS_ID, DEFINITION_ID, ACTIVITY_INDEX, NAME, DESCRIPTION, TYPE, SUBTYPE, "
			+ "STARTED, COMPLETED, LASTMODIFIED, STATE, RESULT_SUMMARY, RESULT_DETAIL, SUBPROCESS_ID, LOOP_COUNT, LOOP_RUNCOUNT, RETRY_COUNT, LOCK_COUNT FROM "
			+ DBConnectionManager.DBOWNER + "." + TABLE_NAME + " WHERE ";

	/**
	 * SQL that sets state and result of all activities of a process that are in state "R".
	 */
	private static final String sqlUpdateRunningToAbort = "UPDATE " + DBConnectionManager.DBOWNER + ".ACTIVITY SET STATE = ?"
			+ ",RESULT_SUMMARY = ?" + " WHERE STATE = ?" + " AND PROCESS_ID = ?";

	/**
	 * Access method for the singleton instance of this class.
	 * 
	 * @return The instance.
	 */
	public static ActivityStore getInstance()
	{
		return instance;
	}

	/**
	 * Obtains a database connection
	 * 
	 * @return A database connection
	 * @throws EntityServiceFailure
	 */
	private Connection getConnection() throws EntityServiceFailure
	{
		try
		{
			// Naming and SQL failures are both wrapped, so callers handle only
			// EntityServiceFailure.
			return (DBConnectionManager.getConnection());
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
	 * Creates an activity in the database
	 * 
	 * @param activityInfo
	 * @throws EntityAlreadyExists
	 * @throws EntityServiceFailure
	 */
	public void create(ActivityInfo activityInfo) throws EntityAlreadyExists, EntityServiceFailure
	{
		boolean traceMaxDev = traceLogger.isLoggable(Level.DEBUG_MAX);
		ActivityInfoOC actInfo = (ActivityInfoOC)activityInfo;

		try
		{
			Connection conn = getConnection();
			try
			{
				PreparedStatement ps = conn.prepareStatement(sqlCreate);
				try
				{
					ps.setLong(1, actInfo.getId());
					ps.setLong(2, actInfo.getProcessId());
					String name = actInfo.getActivityDefId();
					// Over-long values are cut before binding so the insert is not rejected for
					// length.
					if (name != null && name.length() > MAX_NAME_LENGTH)
						name = name.substring(0, MAX_NAME_LENGTH - 1);
					ps.setString(3, name);
					ps.setInt(4, actInfo.getIndex());
					name = actInfo.getName();
					if (name != null && name.length() > MAX_NAME_LENGTH)
						name = name.substring(0, MAX_NAME_LENGTH - 1);
					ps.setString(5, name);
					String desc = actInfo.getDescription();
					if (desc != null && desc.length() > MAX_DESCRIPTION_LENGTH)
						desc = desc.substring(0, MAX_DESCRIPTION_LENGTH - 1);
					ps.setString(6, desc);
					ps.setString(7, actInfo.getActivityType());
					ps.setString(8, actInfo.getActivitySubType());
					ps.setString(9, DateStringConverter.dateToString(actInfo.getTimeStarted()));
					ps.setString(10, DateStringConverter.dateToString(actInfo.getTimeCompleted()));
					ps.setString(11, DateStringConverter.dateToString(actInfo.getLastModified()));
					ps.setString(12, actInfo.getState());
					ps.setString(13, actInfo.getResult());
					String resultDetails = actInfo.getResultDetail();
					// Result detail may be large, so it is streamed. A null detail binds a null
					// stream of length 0.
					if (resultDetails != null)
					{
						StringReader reader = new StringReader(resultDetails);
						ps.setCharacterStream(14, reader, resultDetails.length());
					}
					else
					{
						ps.setCharacterStream(14, null, 0);
					}
					ps.setLong(15, actInfo.getSubProcessID());
					ps.setInt(16, actInfo.getLoopCount());
					ps.setInt(17, actInfo.getLoopRunCount());
					ps.setInt(18, actInfo.getRetryCount());
					ps.setInt(19, actInfo.getLockCount());
					// Any count other than one row is reported as an existing activity with this
					// ID.
					if (ps.executeUpdate() != 1)
					{
						throw new EntityAlreadyExists("com.ibm.itim.workflow.ActivityAlreadyExists",
								new Object[] { new Long(actInfo.getId()) });
					}
					// Clearing the modified fields marks the object as matching the stored row.
					actInfo.getVOHelper().clearModifiedFields();
				}
				finally
				{
					ps.close();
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
		if (traceMaxDev)
		{
			traceLogger.text(Level.DEBUG_MAX, this, "create", new StringBuffer("Created Activity:").append(
					actInfo.toString()).toString());
		}
	}

	/**
	 * Creates Activities in database. Batch inserts are used only if the driver supports streams
	 * in batches; otherwise each activity is created on its own.
	 * 
	 * @param activityList
	 * @throws EntityAlreadyExists
	 * @throws EntityServiceFailure
	 */
	public void create(List activityList) throws EntityAlreadyExists, EntityServiceFailure
	{
		boolean traceMaxDev = traceLogger.isLoggable(Level.DEBUG_MAX);
		int count = 0;
		// Streams in batches depend on the driver. Without that support, each activity goes
		// through the single-row create.
		if (DBConnectionManager.isBatchInsertSupportedForStreams())
		{
			try
			{
				Connection conn = getConnection();
				try
				{
					PreparedStatement ps = conn.prepareStatement(sqlCreate);
					try
					{
						Iterator activityIt = activityList.iterator();
						while (activityIt.hasNext())
						{
							ActivityInfoOC actInfo = (ActivityInfoOC)activityIt.next();

							long id = actInfo.getId();
							long processId = actInfo.getProcessId();
							String defId = actInfo.getActivityDefId();
							int index = actInfo.getIndex();
							String name = actInfo.getName();
							String desc = actInfo.getDescription();
							String type = actInfo.getActivityType();
							String subType = actInfo.getActivitySubType();
							String timeStarted = DateStringConverter.dateToString(actInfo.getTimeStarted());
							String timeCompleted = DateStringConverter.dateToString(actInfo.getTimeCompleted());
							String lastModified = DateStringConverter.dateToString(actInfo.getLastModified());
							String state = actInfo.getState();
							String result = actInfo.getResult();
							String resultDetail = actInfo.getResultDetail();
							long subProcessId = actInfo.getSubProcessID();
							int loopCount = actInfo.getLoopCount();
							int loopRunCount = actInfo.getLoopRunCount();
							int retryCount = actInfo.getRetryCount();
							int lockCount = actInfo.getLockCount();

							ps.setLong(1, id);
							ps.setLong(2, processId);
							ps.setString(3, SQLUpdateHelper.trimToLength(defId, MAX_NAME_LENGTH));
							ps.setInt(4, index);
							ps.setString(5, SQLUpdateHelper.trimToLength(name, MAX_NAME_LENGTH));
							ps.setString(6, SQLUpdateHelper.trimToLength(desc, MAX_DESCRIPTION_LENGTH));
							ps.setString(7, type);
							ps.setString(8, subType);
							ps.setString(9, timeStarted);
							ps.setString(10, timeCompleted);
							ps.setString(11, lastModified);
							ps.setString(12, state);
							ps.setString(13, result);
							if (resultDetail != null)
							{
								StringReader reader = new StringReader(resultDetail);
								ps.setCharacterStream(14, reader, resultDetail.length());
							}
							else
							{
								ps.setCharacterStream(14, null, 0);
							}
							ps.setLong(15, subProcessId);
							ps.setInt(16, loopCount);
							ps.setInt(17, loopRunCount);
							ps.setInt(18, retryCount);
							ps.setInt(19, lockCount);
							// All rows go in one executeBatch. If it fails, the modified fields of
							// the already processed objects have already been cleared.
							ps.addBatch();

							actInfo.getVOHelper().clearModifiedFields();
							count++;
						}
						// An empty list still executes an empty batch and logs a count of 0.
						ps.executeBatch();
					}
					finally
					{
						ps.close();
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
			// use the standard create instead, batch not supported for streams
			Iterator activityIt = activityList.iterator();
			while (activityIt.hasNext())
			{
				ActivityInfoOC actInfo = (ActivityInfoOC)activityIt.next();
				create(actInfo);
				count++;
			}
		}
		if (traceMaxDev)
		{
			traceLogger.text(Level.DEBUG_MAX, this, "create", new StringBuffer("Created ")
					.append(count).append(" activities.").toString());
		}
	}

	/**
	 * Updates the values in an activity in the database. Note: Conflict resolution is performed if
	 * the update does not match exactly one row.
	 * 
	 * @param activityInfo The activity to update
	 * @return If conflicts were resolved, returns an ActivityInfo reflecting the resolved state,
	 *         otherwise null.
	 * @throws EntityFailure
	 */
	public ActivityInfo update(ActivityInfo activityInfo) throws EntityFailure
	{
		ActivityInfoOC actInfo = (ActivityInfoOC)activityInfo;
		OptimisticVOHelper helper = actInfo.getVOHelper();
		int[] modFields = helper.getModifiedFields();
		// Conflict resolution is checked in this method
		return update(activityInfo, modFields, COLUMNS);
	}

	/**
	 * Updates the values in an activity in the database using columnHandlers to define the columns.
	 * Note: Conflict resolution is performed if the update does not match exactly one row.
	 * 
	 * @param activityInfo
	 * @return If conflicts were resolved, returns an ActivityInfo reflecting the resolved state,
	 *         otherwise null.
	 * @throws EntityFailure
	 */
	public ActivityInfo update(ActivityInfo activityInfo, int[] modFields, Column[] columnHandlers)
			throws EntityFailure
	{
		boolean traceMaxDev = traceLogger.isLoggable(Level.DEBUG_MAX);
		ActivityInfoOC actInfo = (ActivityInfoOC)activityInfo;
		ActivityInfoOC updatedInfo = null;
		OptimisticVOHelper helper = actInfo.getVOHelper();
		// With no modified fields nothing is written and null is returned.
		if (helper.hasUpdates())
		{
			StringBuffer updateBuffer = new StringBuffer();
			int statementParams = SQLUpdateHelper.buildUpdateStatement(DBConnectionManager.DBOWNER, TABLE_NAME,
					columnHandlers, UPDATE_WHERE_CLAUSE, modFields, helper, updateBuffer);
			String updateSql = updateBuffer.toString();

			if (traceMaxDev)
			{
				traceLogger.text(Level.DEBUG_MAX, this, "update", new StringBuffer(
						"Update Activity:").append(actInfo.getId()).append(" ").append(updateSql).toString());
			}

			try
			{
				Connection conn = getConnection();
				try
				{
					PreparedStatement ps = conn.prepareStatement(updateSql);
					try
					{
						int counter = 1;
						// parameterStartCounter is the index of the first where clause parameter after the ID.
						int parameterStartCounter = statementParams
								+ ActivityStore.UPDATE_NUM_BASE_WHERE_CLAUSE_PARAMS
								+ ActivityStore.START_INDEX;
						for (int i = 0; i < modFields.length; i++)
						{
							int fieldId = modFields[i];
							Column column = columnHandlers[fieldId];
							// Non-critical fields are written without a check. Critical fields
							// also bind their original value into the WHERE clause, so the row
							// only matches if nobody else changed that field.
							if (!helper.isCritical(fieldId))
							{
								counter += column.setValueInStatement(ps, counter, helper.getValue(fieldId));
							}
							else
							{
								counter += column.setValueInStatement(ps, counter, helper
										.getValue(fieldId), helper.getOriginalValue(fieldId));
								parameterStartCounter += column.setValueInWhereClause(ps, parameterStartCounter,
										helper.getOriginalValue(fieldId));
							}
						}

						// This binds the ID after all SET parameters, matching the "WHERE ID = ?"
						// that follows them.
						ps.setLong(counter++, actInfo.getId());
						// Any row count other than exactly one means the optimistic check failed
						// or the row is gone, and conflict resolution runs on the same field list.
						if (ps.executeUpdate() != 1) // UNEXPECTED UPDATE FAILURE!!!
						{
							if (traceMaxDev)
							{
								traceLogger.text(Level.DEBUG_MAX, this, "update", new StringBuffer(
										"Update collision: ").append(actInfo.getId()).toString());
							}
							updatedInfo = handleConflictResolution(actInfo, modFields);
						}
					}
					finally
					{
						ps.close();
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
		}
		return updatedInfo;
	}

	/**
	 * Applies conflict resolution logic for activity result updates.
	 */
	private String handleResultConfict(String newResult, String loadedResult, String dbResult)
	{
		String mergedResult = null;
		// When the stored result differs from the loaded one, "SW" is kept, and a stored "PE"
		// survives an incoming "SS". Any other stored value becomes "SW". A stored "SS" yields to
		// the new result.
		if (dbResult != null && !dbResult.equals(loadedResult))
		{
			if ("PE".equals(dbResult)
					&& "SS".equals(newResult))
			{
				mergedResult = "PE";
			}
			else if ("PE".equals(dbResult)
					&& !"SS".equals(newResult))
			{
				mergedResult = newResult;
			}
			else if ("SS".equals(dbResult))
			{
				mergedResult = newResult;
			}
			else if ("SW".equals(dbResult))
			{
				mergedResult = "SW";
			}
			else
			{
				// any other altered result
				mergedResult = "SW";
			}
		}
		else
		{
			mergedResult = newResult;
		}
		return mergedResult;
	}

	/**
	 * Applies conflict resolution logic for activity state updates.
	 */
	private String handleStateConflict(String newState, String loadedState, String dbState)
			throws EntityServiceFailure
	{
		String resolved;
		// The merge rules apply only when another writer changed the state after this object was
		// loaded. Otherwise the new state wins.
		if (dbState != null && !dbState.equals(loadedState))
		{
			if (WorkflowState.isRunnableState(dbState) && WorkflowState.isClosedState(newState))
			{
				// RUNNABLE + CLOSE STATE = new CLOSE STATE
				resolved = newState;
			}
			else if (WorkflowState.isClosedState(dbState) && WorkflowState.isClosedState(newState))
			{
				// CLOSE STATE + CLOSE STATE = stored CLOSE STATE
				resolved = dbState;
			}
			else if (WorkflowState.isRunnableState(dbState) && WorkflowState.isRunnableState(newState))
			{
				// RUNNABLE + RUNNABLE = new RUNNABLE
				resolved = newState;
			}
			else
			{
				// ?? + ?? = ?? no idea what to do: CONFILCT THROW EXCEPTION!!
				throw new EntityServiceFailure("STATE_UPDATE_CONFLICT", new Object[] { newState, loadedState, dbState }); // CONFLICT!!!
			}
		}
		else
		{
			// state unchanged in the database
			resolved = newState;
		}
		return resolved;
	}

	/**
	 * Applies conflict resolution logic for integer delta updates (loop/retry/lock counts). The
	 * change made to the InfoOC object by this thread is added to the value in the db.
	 */
	private Integer handleDeltaIntegerConflict(Integer newInt, Integer loadedInt, Integer dbInt)
			throws EntityServiceFailure
	{
		// Without both the new and the loaded value no delta can be computed, so the merge fails
		// instead of guessing.
		if (newInt == null || loadedInt == null)
		{
			throw new EntityServiceFailure("DETLA_INTEGER_UPDATE_CONFLICT", new Object[] { newInt, loadedInt, dbInt });
		}
		int updatedInt = 0;
		if (dbInt != null)
		{ // previous value
			// The change this thread made is added on top of whatever the database now holds, so
			// concurrent increments are not lost. Example: loaded 3, new 5, stored 7 gives 5 - 3 +
			// 7 = 9.
			updatedInt = newInt.intValue() - loadedInt.intValue() + dbInt.intValue();
		}
		else
		{
			// With no stored value only the delta is kept. Example: loaded 3, new 5 gives 2.
			updatedInt = newInt.intValue() - loadedInt.intValue();
		}
		return new Integer(updatedInt);
	}

	/**
	 * Implements logic to resolve version conflicts for optimistic fields. Used by
	 * ActivityStore.update when the initial attempt to update an activity fails. See the
	 * individual <resource>Conflict methods for further information.
	 * 
	 * @param activityInfo The object with "new" data
	 * @param modFields The optimistic fields that have been modified
	 * @return an InfoOC containing the updated data, or null.
	 * @throws EntityFailure
	 */
	private ActivityInfoOC handleConflictResolution(ActivityInfoOC activityInfo, int modFields[])
			throws EntityFailure
	{
		ActivityInfoOC updatedInfo = null;
		boolean reloadAfterUpdate = false;

		OptimisticVOHelper origHelper = activityInfo.getVOHelper();

		// state (5) and result (8) untouched: try to "ignore" other changes that have occured
		if (!origHelper.isModified(ActivityInfoOCFields.STATE)
				&& !origHelper.isModified(ActivityInfoOCFields.RESULT))
		{
			reloadAfterUpdate = true;
			// throws MissingEntity if the row no longer exists
			getInfo(false, activityInfo.getId(), false);
			updatedInfo = (ActivityInfoOC)update(activityInfo, modFields, CONFLICT_COLUMNS);
		}
		else
		{
			// Have a "conflict" reload and resolve conflict, then update
			ActivityInfoOC activityInfoReload = (ActivityInfoOC)getInfo(true, activityInfo.getId());
			OptimisticVOHelper reloadHelper = activityInfoReload.getVOHelper();
			// move changed values into reloadHelper and resolve conflicts
			for (int i = 0; i < modFields.length; i++)
			{
				int fieldId = modFields[i];
				switch (fieldId)
				{
					case ActivityInfoOCFields.STATE:
						String newState = (String)origHelper.getValue(fieldId);
						String loadedState = (String)origHelper.getOriginalValue(fieldId);
						String dbState = (String)reloadHelper.getValue(fieldId);
						reloadHelper.setValue(fieldId, handleStateConflict(newState, loadedState,
								dbState));
						break;
					case ActivityInfoOCFields.RESULT:
						String newResult = (String)origHelper.getValue(fieldId);
						String loadResult = (String)origHelper.getOriginalValue(fieldId);
						String dbResult = (String)reloadHelper.getValue(fieldId);
						reloadHelper.setValue(fieldId, handleResultConfict(newResult, loadResult,
								dbResult));
						break;
					case ActivityInfoOCFields.LOOP_COUNT:
					case ActivityInfoOCFields.LOOP_RUNCOUNT:
					case ActivityInfoOCFields.LOCK_COUNT:
					case ActivityInfoOCFields.RETRIES:
						// if one counter has changed, then first thing we need to do is reload
						// after all is said and done
						reloadAfterUpdate = true;
						Integer deltaInt_newInt = (Integer)origHelper.getValue(fieldId);
						Integer deltaInt_loadInt = (Integer)origHelper.getOriginalValue(fieldId);
						Integer deltaInt_dbInt = (Integer)reloadHelper.getValue(fieldId);
						Integer deltaInt_mergedInt = handleDeltaIntegerConflict(deltaInt_newInt,
								deltaInt_loadInt, deltaInt_dbInt);
						reloadHelper.setValue(fieldId, deltaInt_mergedInt);
						break;
					// Fields with no merge rule keep this thread's value and overwrite the stored
					// one.
					default:
						// "ignore" the change by "forcing it through" ....
						reloadHelper.setValue(fieldId, origHelper.getValue(fieldId));
				}
			}
			updatedInfo = (ActivityInfoOC)update(activityInfoReload, modFields, CONFLICT_COLUMNS);
			// Without counter changes the merged reload already matches what was written, so it is
			// returned directly.
			if (updatedInfo == null && !reloadAfterUpdate)
			{
				updatedInfo = activityInfoReload; // SUCCESS!
			}
		}
		// A reload after the update returns the row as stored, including other writers' changes.
		if (updatedInfo == null && reloadAfterUpdate)
		{
			// RELOAD THE INFOOC.
			updatedInfo = (ActivityInfoOC)getInfo(true, activityInfo.getId());
		}
		return updatedInfo;
	}

	/**
	 * Reads an activity from the database
	 * 
	 * @param detail
	 * @param whereClause
	 * @param params
	 * @param immediate_retries The number of immediate retries to perform in the event of a loading
	 *            failure
	 * @param max_attempts The number of maximumx retries before throwing MissingEntity in the event
	 *            of a loading failure
	 * @return an activity
	 * @throws MissingEntity
	 * @throws EntityServiceFailure
	 */
	private ActivityInfo dbLoad(boolean detail, String whereClause, Object[] params,
			int immediate_retries, int max_attempts) throws MissingEntity, EntityServiceFailure
	{
		boolean traceMaxDev = traceLogger.isLoggable(Level.DEBUG_MAX);
		// Raising max_attempts keeps the immediate retries from being cut short by a smaller
		// limit.
		if (immediate_retries > max_attempts)
		{
			max_attempts = immediate_retries;
		}

		ActivityInfoOC actinfo = null;

		StringBuffer sqlBuffer = new StringBuffer();
		if (detail)
		{
			sqlBuffer.append(sqlSelect);
		}
		else
		{
			sqlBuffer.append(sqlHeader);
		}
		sqlBuffer.append(whereClause);

		try
		{
			Connection conn = getConnection();
			try
			{
				PreparedStatement ps = conn.prepareStatement(sqlBuffer.toString());
				try
				{
					// Parameters are bound once, before the loop; every retry re-executes the same
					// statement with the same values.
					for (int paramIndex = 0; params != null && paramIndex < params.length; paramIndex++)
					{
						ps.setObject(paramIndex + 1, params[paramIndex]);
					}

					boolean loaded = false;
					int attempt_count = 0;

					while (!loaded)
					{
						ResultSet rs = ps.executeQuery();
						try
						{
							if (rs.next())
							{
								actinfo = new ActivityInfoOC();
								actinfo.setId(rs.getLong(1));
								actinfo.setProcessId(rs.getLong(2));
								actinfo.setActivityDefId(rs.getString(3));
								actinfo.setIndex(rs.getInt(4));
								if (detail)
								{
									actinfo.setName(rs.getString(5));
									actinfo.setDescription(rs.getString(6));
									actinfo.setActivityType(rs.getString(7));
									actinfo.setActivitySubType(rs.getString(8));
									actinfo.setTimeStarted(DateStringConverter.stringToDate(rs.getString(9)));
									actinfo.setTimeCompleted(DateStringConverter.stringToDate(rs.getString(10)));
									actinfo.setLastModified(DateStringConverter.stringToDate(rs.getString(11)));
									actinfo.setState(rs.getString(12));
									actinfo.setResult(rs.getString(13));
									actinfo.setResultDetail(rs.getString(14));
									actinfo.setSubProcessID(rs.getLong(15));
									actinfo.setLoopCount(rs.getInt(16));
									actinfo.setLoopRunCount(rs.getInt(17));
									actinfo.setRetryCount(rs.getInt(18));
									actinfo.setLockCount(rs.getInt(19));
								}
								loaded = true;
								// A freshly loaded object starts with no pending modifications, so
								// a later update sends only what the caller changes.
								actinfo.getVOHelper().clearModifiedFields();
							}
							else
							// no rows returned
							{
								// the row may not be visible yet, so the load is retried
								if (traceMaxDev)
								{
									traceLogger
											.text(
													Level.DEBUG_MAX,
													this,
													"dbLoad",
													new StringBuffer(
															"**** POSSIBLE DIRTY READ of ACTIVITY DATA. ****, whereClause=")
															.append(whereClause).toString());
								}
								if (attempt_count < immediate_retries)
								{
									try
									{
										Thread.sleep(ActivityStore.IMMEDIATE_RETRY_WAIT_TIME);
									}
									catch (InterruptedException e)
									{
									}
								}
								else if (attempt_count >= max_attempts)
								{
									throw new MissingEntity("com.ibm.itim.workflow.ActivityMissing", new Object[] { whereClause });
								}
								else
								{
									// The backoff grows linearly once the immediate retries are
									// used up. With the defaults (2 immediate, 5 maximum), misses
									// on attempts 0 and 1 wait 100 ms each. Attempts 2, 3 and 4
									// wait 1000, 2000 and 3000 ms. A miss on attempt 5 throws, so
									// at most six queries run. The formula always uses
									// IMMEDIATE_LOAD_ATTEMPTS, not the immediate_retries argument.
									long retryTime = ActivityStore.RETRY_WAIT_TIME * (attempt_count - ActivityStore.IMMEDIATE_LOAD_ATTEMPTS + 1);
									if (traceMaxDev)
									{
										traceLogger.text(Level.DEBUG_MAX, this, "dbLoad", new StringBuffer(
												"Could not find activity where ").append(whereClause).append(
												" will retry in ").append(retryTime).append(" ms.").toString());
									}
									try
									{
										Thread.sleep(retryTime);
									}
									catch (InterruptedException e)
									{
									}
								}
							}
						}
						finally
						{
							rs.close();
						}
						attempt_count++;
					}
				}
				finally
				{
					ps.close();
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
		if (traceMaxDev)
		{
			traceLogger.text(Level.DEBUG_MAX, this, "dbLoad", new StringBuffer("Loaded Activity:")
					.append(actinfo.toString()).toString());
		}
		return actinfo;
	}

	/**
	 * Gets information about the activity with the specified activity ID.
	 * 
	 * @param detail If true, all activity data will be present in the returned object. If false,
	 *            only the ID, process ID, definition ID and index will be present in the
	 *            returned object.
	 * @param activityId The activity ID of the activity whose information is to be retrieved.
	 * @return An ActivityInfo object representing the specified activity.
	 * @throws MissingEntity The specified activity is not available.
	 */
	public ActivityInfo getInfo(boolean detail, long activityId) throws MissingEntity,
			EntityServiceFailure
	{
		Object[] params = { new Long(activityId) };
		ActivityInfo actInfo = dbLoad(detail, "ID=?", params,
				ActivityStore.IMMEDIATE_LOAD_ATTEMPTS, ActivityStore.MAX_LOAD_ATTEMPTS);
		return actInfo;
	}

	/**
	 * Gets information about the activity with the specified activity ID.
	 * 
	 * @param detail If true, all activity data will be present in the returned object. If false,
	 *            only the ID, process ID, definition ID and index will be present in the
	 *            returned object.
	 * @param activityId The activity ID of the activity whose information is to be retrieved.
	 * @param retry Retries the lookup of a non-existant activity.
	 * @return An ActivityInfo object representing the specified activity.
	 * @throws MissingEntity The specified activity is not available.
	 */
	public ActivityInfo getInfo(boolean detail, long activityId, boolean retry)
			throws MissingEntity, EntityServiceFailure
	{
		Object[] params = { new Long(activityId) };
		ActivityInfo actInfo;
		if (retry)
			actInfo = dbLoad(detail, "ID=?", params, ActivityStore.IMMEDIATE_LOAD_ATTEMPTS,
					ActivityStore.MAX_LOAD_ATTEMPTS);
		else
			// No retry will be done
			actInfo = dbLoad(detail, "ID=?", params, 0, 0);
		return actInfo;
	}

	/**
	 * Gets information about the activity with the specified process id activitydef id and index.
	 * 
	 * @param detail If true, all activity data will be present in the returned object. If false,
	 *            only the ID, process ID, definition ID and index will be present in the
	 *            returned object.
	 * @param processId The process ID of the activity whose information is to be retrieved.
	 * @param actDefId The activity definition ID
	 * @param index
	 * @return An ActivityInfo object representing the specified activity.
	 * @throws MissingEntity The specified activity is not available.
	 */
	public ActivityInfo getInfo(boolean detail, long processId, String actDefId, int index)
			throws MissingEntity, EntityServiceFailure
	{
		Object[] params = { new Long(processId), actDefId, new Integer(index) };
		// A lookup by process, definition and index never retries.
		ActivityInfo actInfo = dbLoad(detail, "((PROCESS_ID = ? AND DEFINITION_ID = ?) AND ACTIVITY_INDEX = ?)", params, 0, 0);
		return actInfo;
	}

	/**
	 * Finds identeties (id fields) of activities that match the provided where clause and
	 * parameters.
	 * 
	 * @param whereClause
	 * @param params
	 * @return a Collection of IDs
	 * @throws EntityFailure
	 */
	private Collection findIdOnly(String whereClause, Object[] params) throws EntityFailure
	{
		List activities = new ArrayList();

		StringBuffer sqlBuffer = new StringBuffer(sqlSelectIdOnly);
		sqlBuffer.append(whereClause);
		try
		{
			Connection conn = getConnection();
			try
			{
				PreparedStatement ps = conn.prepareStatement(sqlBuffer.toString());
				try
				{
					for (int i = 0; params != null && i < params.length; i++)
					{
						ps.setObject(i + 1, params[i]);
					}
					ResultSet rs = ps.executeQuery();
					try
					{
						while (rs.next())
						{
							activities.add(new Long(rs.getLong(1)));
						}
					}
					finally
					{
						rs.close();
					}
				}
				finally
				{
					ps.close();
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

		return activities;
	}

	/**
	 * Reads activities from the database
	 * 
	 * @param whereClause
	 * @param params
	 * @return a Collection of ActivityInfo
	 * @throws EntityFailure
	 */
	private Collection find(String whereClause, Object[] params) throws EntityFailure
	{
		Vector activities = new Vector();

		StringBuffer sqlBuffer = new StringBuffer(sqlSelect);
		sqlBuffer.append(whereClause);
		// Ordering by ID gives callers a stable sequence.
		sqlBuffer.append(" ORDER BY ID");
		try
		{
			Connection conn = getConnection();
			try
			{
				PreparedStatement ps = conn.prepareStatement(sqlBuffer.toString());
				try
				{
					for (int i = 0; params != null && i < params.length; i++)
					{
						ps.setObject(i + 1, params[i]);
					}
					ResultSet rs = ps.executeQuery();
					try
					{
						while (rs.next())
						{
							ActivityInfoOC actinfo = new ActivityInfoOC();
							actinfo.setId(rs.getLong(1));
							actinfo.setProcessId(rs.getLong(2));
							actinfo.setActivityDefId(rs.getString(3));
							actinfo.setIndex(rs.getInt(4));
							actinfo.setName(rs.getString(5));
							actinfo.setDescription(rs.getString(6));
							actinfo.setActivityType(rs.getString(7));
							actinfo.setActivitySubType(rs.getString(8));
							actinfo.setTimeStarted(DateStringConverter.stringToDate(rs.getString(9)));
							actinfo.setTimeCompleted(DateStringConverter.stringToDate(rs.getString(10)));
							actinfo.setLastModified(DateStringConverter.stringToDate(rs.getString(11)));
							actinfo.setState(rs.getString(12));
							actinfo.setResult(rs.getString(13));
							actinfo.setResultDetail(rs.getString(14));
							actinfo.setSubProcessID(rs.getLong(15));
							actinfo.setLoopCount(rs.getInt(16));
							actinfo.setLoopRunCount(rs.getInt(17));
							actinfo.setRetryCount(rs.getInt(18));
							actinfo.setLockCount(rs.getInt(19));
							actinfo.getVOHelper().clearModifiedFields();
							activities.add(actinfo);
						}
					}
					finally
					{
						rs.close();
					}
				}
				finally
				{
					ps.close();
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

		return activities;
	}

	/**
	 * Finds activities belonging to a process that are not of any of a set of types.
	 * 
	 * @param processId The process ID of the activities to enumerate
	 * @param excludeTypes The types to ignore
	 * @return A Collection of activity info objects
	 * @throws EntityFailure
	 */
	public Collection findByProcessExceptTypes(long processId, String[] excludeTypes)
			throws EntityFailure
	{
		StringBuffer whereClauseBuffer = new StringBuffer("PROCESS_ID = ?");
		Object[] params = null;
		// Each excluded type adds one "TYPE <> ?" and one parameter after the process ID. A null
		// array filters by process only.
		if (excludeTypes != null)
		{
			params = new Object[excludeTypes.length + 1];
			params[0] = new Long(processId);

			for (int i = 0; i < excludeTypes.length; i++)
			{
				whereClauseBuffer.append(" AND TYPE <> ?");
				params[i + 1] = excludeTypes[i];
			}
		}
		else
			params = new Object[] { new Long(processId) };

		return find(whereClauseBuffer.toString(), params);
	}

	/**
	 * Finds activities belonging to a process excculding one activity type
	 * 
	 * @param processId The process ID of the activities to enumerate
	 * @param excludeType The type to ignore
	 * @return A Collection of activity info objects
	 * @throws EntityFailure
	 */
	public Collection findByProcessExceptType(long processId, String excludeType)
			throws EntityFailure
	{
		StringBuffer whereClauseBuffer = new StringBuffer("PROCESS_ID = ?");
		Object[] params = null;
		if (excludeType != null)
		{
			whereClauseBuffer.append(" AND TYPE <> ?");
			params = new Object[] { new Long(processId), excludeType };
		}
		else
		{
			params = new Object[] { new Long(processId) };
		}

		return find(whereClauseBuffer.toString(), params);
	}

	/**
	 * Finds activities belonging to a process of a specific type
	 * 
	 * @param processId The process ID of the activities to enumerate
	 * @param includeType The type to find
	 * @return A Collection of activity info objects
	 * @throws EntityFailure
	 */
	public Collection findByProcessAndType(long processId, String includeType) throws EntityFailure
	{
		StringBuffer whereClauseBuffer = new StringBuffer("PROCESS_ID = ?");
		Object[] params = null;
		// A null type returns every activity of the process.
		if (includeType != null)
		{
			whereClauseBuffer.append(" AND TYPE = ?");
			params = new Object[] { new Long(processId), includeType };
		}
		else
		{
			params = new Object[] { new Long(processId) };
		}

		return find(whereClauseBuffer.toString(), params);
	}

	/**
	 * Finds activities belonging to a process whose state is "I", "R" or "S".
	 * 
	 * @param processId The Process id who's activities are to be found.
	 * @return A Collection of activity IDs, as Longs.
	 * @throws EntityFailure
	 */
	public Collection findIdOnlyActiveByProcessId(long processId) throws EntityFailure
	{
		String whereClause = "PROCESS_ID = ? AND (STATE = ? OR STATE = ? OR STATE = ?)";
		// The three state values bind in order to the three STATE placeholders.
		Object[] params = new Object[] { new Long(processId), "I",
				"R", "S" };
		return findIdOnly(whereClause, params);
	}

	/**
	 * Updates activities belonging to a process that are in state "R" to the given state and
	 * result.
	 * 
	 * @param processId The process Id whose activities get aborted.
	 * @param state The state to use for the update.
	 * @param result The result to use for the update.
	 * @throws EntityFailure
	 */
	public void setRunningToAborted(long processId, String state, String result)
			throws EntityFailure
	{
		try
		{
			Connection conn = getConnection();
			try
			{
				PreparedStatement ps = conn.prepareStatement(sqlUpdateRunningToAbort);
				try
				{
					ps.setString(1, state);
					ps.setString(2, result);
					// Only rows in state "R" of the given process change; others are left as they
					// are.
					ps.setString(3, "R");
					ps.setLong(4, processId);
					// The affected row count is not checked, so a process without running
					// activities is not an error.
					ps.executeUpdate();
				}
				finally
				{
					ps.close();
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
	}
}
