package com.ibm.itim.workflow.model.type;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.ObjectSerializer;
import com.ibm.itim.workflow.definition.WorkflowDataSyntax;
import com.ibm.itim.workflow.definition.WorkflowSyntaxDefinitionException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;

/**
 * Singleton store for workflow relevant data, one PROCESSDATA row per process id and definition
 * id. Each call opens its own connection and closes it before returning. A value shorter than 4000
 * characters goes in SMALL_VALUE and one of 4000 or more goes in the VALUE character stream. The
 * unused column of the pair holds a single space.
 */
public class RelevantDataStore {
	public static PDLogger ajc$interField$com_ibm_itim_workflow_model_type_RelevantDataStoreEntryExit$__TRC;
	
	/**
	 * JLOG tracing and logging
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger (RelevantDataStore.class);
	
	/** With optimistic locking the load is retried if the data is not found */
    /** in the database. These control the wait times and attempt counts.   */
    private static final long IMMEDIATE_RETRY_WAIT_TIME = 100; 
    /**
     * Delayed retries wait RETRY_WAIT_TIME times the count of delayed attempts so far. Attempts 2,
     * 3 and 4 wait 1000, 2000 and 3000 ms.
     */
    private static final long RETRY_WAIT_TIME = 1000; 
    /**
     * The first two misses each wait the short 100 ms. With MAX_LOAD_ATTEMPTS of 5, getInfo runs
     * the query up to six times and sleeps 100+100+1000+2000+3000 = 6200 ms before giving up.
     */
    private static final int IMMEDIATE_LOAD_ATTEMPTS = 2;
    private static final int MAX_LOAD_ATTEMPTS = 5;
    
    /** Simple constants representing the various lengths of the database fields  */
    private static final int MAX_NAME_LENGTH = 100;
    /**
     * Name-like fields are cut to 100 characters and the description to 300 before writing. Text
     * past those lengths is dropped without any error.
     */
    private static final int MAX_DESCRIPTION_LENGTH = 300;     
    /** values of 4000 characters or more are stored in the clob column instead of the varchar */
    private static final int SMALL_VALUE_MAX_SIZE = 4000;
    /** Table names */
    private static final String TABLE_NAME = "PROCESSDATA";
    /** The amount of parameters included in the where clause (PROCESS_ID = ? AND DEF_ID = ?) */ 
    private static final int UPDATE_NUM_BASE_WHERE_CLAUSE_PARAMS = 2;  
    /** The first column's index in the statement */
    private static final int START_INDEX = 1; 
    
    /** The array of columns used to generate the SQL update statement, indexed by field id. */
    private static final Column[] COLUMNS = new Column[RelevantDataInfoOCFields.FIELD_CATEGORIES.length];
    static{
    	// Array slots are field ids, not table column order. SQLUpdateHelper and update() look
    	// columns up by the ids the VO helper reports, so a slot must not move without the
    	// matching field id. Slot 2 is the value, which update() handles on its own path.
    	COLUMNS[RelevantDataInfoOCFields.PROCESS_ID] = new LongColumn("PROCESS_ID");
    	COLUMNS[RelevantDataInfoOCFields.ID] = new TruncatedStringColumn("DEF_ID", MAX_NAME_LENGTH);
    	COLUMNS[RelevantDataInfoOCFields.NAME] = new TruncatedStringColumn("NAME", MAX_NAME_LENGTH);
    	COLUMNS[RelevantDataInfoOCFields.CONTEXT] = new TruncatedStringColumn("CONTEXT", MAX_NAME_LENGTH);
    	COLUMNS[RelevantDataInfoOCFields.DESCRIPTION] = new TruncatedStringColumn("DESCRIPTION", MAX_DESCRIPTION_LENGTH);
    	COLUMNS[RelevantDataInfoOCFields.TYPE] = new StringColumn("TYPE");
    	COLUMNS[RelevantDataInfoOCFields.COLLECTION_TYPE] = new StringColumn("COLLECTION_TYPE");
    	// The value field maps to two physical columns, so one logical update can bind more than
    	// one parameter. The counters in update() advance by what setValueInStatement returns, not
    	// by one.
    	COLUMNS[RelevantDataInfoOCFields.VALUE] = new MultiColumn("VALUE", new Column[]{
    			new ValueBigStringColumn("VALUE", SMALL_VALUE_MAX_SIZE),
    			new SmallValueStringColumn("SMALL_VALUE", SMALL_VALUE_MAX_SIZE)});
    	COLUMNS[RelevantDataInfoOCFields.VALUE_LAST_MODIFIED] = new LongColumn("VALUE_LAST_MODIFIED");
    }
    
    /** update where clause identifying the row by process and definition id */
    private static final String UPDATE_WHERE_CLAUSE = "WHERE PROCESS_ID = ? AND DEF_ID = ?";
	
	/**
	 * The insert statement. The format is
	 * INSERT INTO <owner>.<tableName> (<column0>, ..., <columnN>) VALUES (?, ..., ?)
	 */
	private static final String sqlCreate;
	
	/**
	 * The first part of a select statement
	 *  "SELECT NAME, CONTEXT, DESCRIPTION, TYPE, COLLECTION_TYPE, VALUE, SMALL_VALUE, VALUE_LAST_MODIFIED FROM <owner>.<table1> WHERE "
	 */
	private static final String sqlSelect;
	
	/**
	 * Static initializer
	 */
	static {
		
		//Build the create statement
        sqlCreate = "INSERT INTO " + DBConnectionManager.DBOWNER + "." + TABLE_NAME
                + " (PROCESS_ID, DEF_ID, "
                + "NAME, CONTEXT, DESCRIPTION, TYPE, COLLECTION_TYPE, VALUE, SMALL_VALUE, VALUE_LAST_MODIFIED) VALUES "
                + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        
        //Build the initial part of the select statement; the process ID is not selected
        sqlSelect = "SELECT NAME, CONTEXT, DESCRIPTION, TYPE, COLLECTION_TYPE, VALUE, SMALL_VALUE, VALUE_LAST_MODIFIED FROM "
                + DBConnectionManager.DBOWNER + "." + TABLE_NAME + " WHERE ";
        
	}

	/** static instance used to for access */	
	private static final RelevantDataStore instance = new RelevantDataStore();
	/**
	 * Return an singleton instance.
	 * 
	 * @return The instance
	 */
	public static RelevantDataStore getInstance ()
	{
		// Created eagerly in the static initializer, so every caller shares this one stateless
		// instance.
		return instance;
	}
	
	private RelevantDataStore ()
	{
		// Private so that getInstance() is the only way to get a store.
		super ();
	}
	
	
	/**
     * Gets a connection to the database.
     * 
     * @return the open connection to the database
     * @throws EntityServiceFailure if the connection cannot be opened
     */
    private Connection getConnection () throws EntityServiceFailure
    {
        try {
            return DBConnectionManager.getConnection ();
            
        } catch (NamingException e) {
            // Both lookup and connection failures reach callers as EntityServiceFailure, so
            // callers handle a single failure type.
            throw EntityServiceFailure.wrapEntityServiceFailure (e);
        } catch (SQLException e) {
            throw EntityServiceFailure.wrapEntityServiceFailure (e);
        }
    }
    
  
    /**
     * Create a new relevant data record.
     * 
     * @param relevantDataInfo
     *            The relevant data info (this reference is updated by this
     *            method).
     * @throws EntityAlreadyExists
     *             if the relevant data item already exists
     * @throws EntityServiceFailure
     *             if the data cannot be saved into the data store.
     */
    public void create (
            RelevantDataInfo relevantDataInfo)
                throws EntityAlreadyExists, EntityServiceFailure
    {
            // Checked once so that the long debug strings below are only built when DEBUG_MAX
            // tracing is on.
            boolean tracingMax = traceLogger.isLoggable (Level.DEBUG_MAX);
            
            // The cast requires the concrete RelevantDataInfoOC. Any other RelevantDataInfo
            // implementation fails here with ClassCastException.
            RelevantDataInfoOC dInfo = (RelevantDataInfoOC) relevantDataInfo;
            
            //Copy the value to a local string
            String value = null;
            Object objValue = dInfo.getValue();
            try{            	
            	// Values whose syntax maps to a String type are stored as they are. Every other
            	// type is serialized to a string, and getInfo reverses this through the same type
            	// check.
            	if(String.class.isAssignableFrom(WorkflowDataSyntax.getJavaClass(dInfo.getType()))){
            		    	value = (String)objValue;
            	}else{
            		    	value = ObjectSerializer.objectToString(objValue);
            	}
            }catch(WorkflowSyntaxDefinitionException e){
            	    traceLogger.exception(Level.DEBUG_MIN, this, "create", e, "Failed to obtain java class for data type " +dInfo.getType());
            	    // If the type cannot be resolved, the value is serialized anyway, so the
            	    // insert still goes ahead.
            	    value = ObjectSerializer.objectToString(dInfo.getValue());
            }catch(ClassNotFoundException e){
        	    traceLogger.exception(Level.DEBUG_MIN, this, "create", e, "Class Not found for data type " +dInfo.getType());
        	    value = ObjectSerializer.objectToString(dInfo.getValue());
            }
                  
	        try {
	            Connection conn = getConnection();
	            try {
	                PreparedStatement createStatement = conn.prepareStatement(sqlCreate);
	                try {
	                	/** Set the insert values into the prepared statement */
	                	String text = null;
                        // Parameter indexes 1 to 10 follow the column order written in sqlCreate:
                        // PROCESS_ID, DEF_ID, NAME, CONTEXT, DESCRIPTION, TYPE, COLLECTION_TYPE,
                        // VALUE, SMALL_VALUE, VALUE_LAST_MODIFIED.
                        createStatement.setLong(1,dInfo.getProcessId());
                        // Truncate the fields to the column length.
                        text = dInfo.getId();
                        if ( text != null && text.length() > MAX_NAME_LENGTH )
                            text = text.substring( 0, MAX_NAME_LENGTH );

                        createStatement.setString(2,text);
                        text = dInfo.getName();
                        
                        // Truncate the fields to the column length.
                        if ( text != null && text.length() > MAX_NAME_LENGTH )
                            text = text.substring( 0, MAX_NAME_LENGTH );
                        createStatement.setString(3,text);
                        text = dInfo.getContext();

                        // Truncate the fields to the column length.
                        if ( text != null && text.length() > MAX_NAME_LENGTH )
                            text = text.substring( 0, MAX_NAME_LENGTH);
                        createStatement.setString(4,text);
                        text = dInfo.getDescription();

                        // Truncate the fields to the column length.
                        if ( text != null && text.length() > MAX_DESCRIPTION_LENGTH )
                            text = text.substring( 0, MAX_DESCRIPTION_LENGTH);

                        createStatement.setString(5,text);
                        createStatement.setString(6,dInfo.getType());
                        createStatement.setString(7, dInfo.getCollectionType());
                        /** Determine whether to add the value to the small value object or the large object */
                        if(value != null && value.length() >= SMALL_VALUE_MAX_SIZE){
                        	// LARGE object set
                        	StringReader sReader = new StringReader(value);
                    		// The stream length must equal the string length. A 5000-character
                    		// value is passed as a 5000-character stream, and SMALL_VALUE gets the
                    		// single-space marker.
                    		createStatement.setCharacterStream(8, sReader, value.length());
                        	createStatement.setString(9, " ");
                        	if (tracingMax) {
                        		traceLogger.text(Level.DEBUG_MAX, this, "create", "RelevantData LARGE*****  processId = " +dInfo.getProcessId() + " DEF_ID = " +dInfo.getId() + "VALUE= " +value + "LENGTH= " +value.length());
                        	}
                        }else{
                        	// SMALL object set
                        	if(value == null){
                        		// A null value is stored as a single space. getInfo treats a
                        		// single space in both columns as no value, so null reads back as
                        		// null.
                        		value = " ";
                        	}
                            StringReader sReader = new StringReader(" ");
                            // VALUE still gets the one-character space marker, so both value
                            // columns are always filled on insert.
                            createStatement.setCharacterStream(8, sReader, 1);
                            createStatement.setString(9, value);
                            if (tracingMax) {
                            		traceLogger.text(Level.DEBUG_MAX, this, "create", "RelevantData SMALL*****  processId = " + dInfo.getProcessId() + " DEF_ID = " +dInfo.getId() + "VALUE= " +value + "LENGTH= "+value.length());
                            }
                        }                        
                        createStatement.setLong(10, dInfo.getValueLastModified());
                        
                        // Any row count other than one is reported as an already existing item,
                        // keyed by definition id and process id.
                        if (createStatement.executeUpdate() != 1) {
                            throw new EntityAlreadyExists(
                                    		"com.ibm.itim.workflow.RelevantDataAlreadyExists",
                                    		new Object[] { dInfo.getId(), new Long(dInfo.getProcessId()) } );
                        }
                        
                        // Clearing only after a successful insert means a later update() sends
                        // just the fields changed after creation.
                        dInfo.getVOHelper().clearModifiedFields();
	                } finally {
	                   	createStatement.close ();
	                }
	            } finally {
	                conn.close ();
	            }
	        } catch (SQLException e) {
	            throw EntityServiceFailure.wrapEntityServiceFailure (e);
	        }
	        
	        // Logged only after the connection is closed and the insert has succeeded.
	        if ( tracingMax ) {
	            traceLogger.text (Level.DEBUG_MAX, this, "create",
	                    "Created relevant data: " + dInfo.toString ());
	        }
    }
    
    /**
     * Create all of the relevant data records associated with a list.
     * 
     * @param relevantDataList
     *            The list of relevant data items
     *            
     * @throws EntityAlreadyExists
     *             if the relevant data item already exists
     * @throws EntityServiceFailure
     *             if the data cannot be saved into the data store.
     */
    public void create (
            List relevantDataList)
                throws EntityAlreadyExists, EntityServiceFailure
    {
            // With an empty list, neither path touches the database and only the trace runs.
            boolean tracingMax = traceLogger.isLoggable (Level.DEBUG_MAX);
            
            // Create the relevant data.
            int count = relevantDataList.size();
            
            //check if we can use streams in the batch call
            if(DBConnectionManager.isBatchInsertSupportedForStreams()){            	
            	// Values are serialized in a first pass, before any connection is opened.
            	// valueArray[i] lines up with the i-th list element in the second pass, so both
            	// passes must walk the list in the same order.
            	String[] valueArray = new String[count];
            	int n = 0;            	
            	//loop through everything getting the value from the objects and into the string array
        		Iterator relevantDataIt = relevantDataList.iterator();        		
        		
                while (relevantDataIt.hasNext()) {
                    RelevantDataInfoOC data = (RelevantDataInfoOC)relevantDataIt.next();
                    String value = null;
                    Object objValue = data.getValue();
                    try{            	
                    	if(String.class.isAssignableFrom(WorkflowDataSyntax.getJavaClass(data.getType()))){
                    		    	value = (String)objValue;
                    	}else{
                    		    	value = ObjectSerializer.objectToString(objValue);
                    	}
                    }catch(WorkflowSyntaxDefinitionException e){
                    	    traceLogger.exception(Level.DEBUG_MIN, this, "create", e, "Failed to obtain java class for data type " +data.getType());
                    	    value = ObjectSerializer.objectToString(data.getValue());
                    }catch(ClassNotFoundException e){
                	    traceLogger.exception(Level.DEBUG_MIN, this, "create", e, "Class Not found for data type " +data.getType());
                	    value = ObjectSerializer.objectToString(data.getValue());
                    }
                    valueArray[n] = value;
                    n++;
                }
                // now do the batch insert (sqlCreate)
    	        try {
    	            Connection conn = getConnection();
    	            try {
    	                PreparedStatement createStatement = conn.prepareStatement(sqlCreate);
    	                try {
    	                	/** Set the insert values into the prepared statement */
    	                	relevantDataIt = relevantDataList.iterator();
    	                	int i = 0;
    	                    while (relevantDataIt.hasNext()) {
    	                        RelevantDataInfoOC data = (RelevantDataInfoOC)relevantDataIt.next();
    	                        createStatement.setLong(1,data.getProcessId());
    	                        // Truncate the fields to the column length.
    	                        createStatement.setString(2,SQLUpdateHelper.trimToLength(data.getId(),MAX_NAME_LENGTH));
    	                        createStatement.setString(3,SQLUpdateHelper.trimToLength(data.getName(),MAX_NAME_LENGTH));
    	                        createStatement.setString(4,SQLUpdateHelper.trimToLength(data.getContext(),MAX_NAME_LENGTH));
    	                        createStatement.setString(5,SQLUpdateHelper.trimToLength(data.getDescription(),MAX_DESCRIPTION_LENGTH));
    	                        createStatement.setString(6,data.getType());
    	                        createStatement.setString(7, data.getCollectionType());
    	                        /** Determine whether to add the value to the small value object or the large object */
    	                        String value = valueArray[i];
    	                        
    	                        // This uses the same 4000-character split and single-space markers
    	                        // as the single-item create, so getInfo reads both kinds of rows
    	                        // the same way.
    	                        if(value != null && value.length() >= SMALL_VALUE_MAX_SIZE){
    	                        	// LARGE object set
    	                        	StringReader sReader = new StringReader(value);
    	                    		createStatement.setCharacterStream(8, sReader, value.length());
    	                        	createStatement.setString(9, " ");
    	                        	if (tracingMax) {
    	                        		traceLogger.text(Level.DEBUG_MAX, this, "create", "RelevantData list LARGE*****  processId = " +data.getProcessId() + " DEF_ID = " +data.getId() + "VALUE= " +value + "LENGTH= " +value.length());
    	                        	}
    	                        }else{
    	                        	// SMALL object set
    	                        	if(value == null){
    	                        		value = " ";
    	                        	}
    	                            StringReader sReader = new StringReader(" ");
    	                            createStatement.setCharacterStream(8, sReader, 1);
    	                            createStatement.setString(9, value);    	                           
    	                            if (tracingMax) {
    	                            		traceLogger.text(Level.DEBUG_MAX, this, "create", "RelevantData list SMALL*****  processId = " + data.getProcessId() + " DEF_ID = " +data.getId() + "VALUE= " +value + "LENGTH= "+value.length());
    	                            }
    	                        }    	                        
    	                        createStatement.setLong(10, data.getValueLastModified());
    	                        // All rows go into one batch on one statement, sent to the
    	                        // database once by executeBatch.
    	                        createStatement.addBatch();
    	                        data.getVOHelper().clearModifiedFields();
    	                        i++;
    	                    }
    	                    // The counts returned by executeBatch are not checked here.
    	                    createStatement.executeBatch();   
    	                } finally {
    	                   	createStatement.close ();
    	                }
    	            } finally {
    	                conn.close ();
    	            }
    	        } catch (SQLException e) {
    	            throw EntityServiceFailure.wrapEntityServiceFailure (e);
    	        }            	
            }else{
	        	// Iterate create statements
	    		Iterator relevantDataIt = relevantDataList.iterator();
	    		
	            while (relevantDataIt.hasNext()) {
	                RelevantDataInfoOC data = (RelevantDataInfoOC)relevantDataIt.next();
	                // Without stream batching, each item is inserted through
	                // create(RelevantDataInfo) on its own connection. Items inserted before a
	                // failing one stay in the table.
	                create(data); // this just creates one relevant data item for each DEF_ID	                
	            }
            }

	        if ( tracingMax ) {
	            traceLogger.text (Level.DEBUG_MAX, this, "create",
	                    "Created " + count + " relevant data items.");
	        }
    }
    
    /**
     * Update the relevant data information.
     * 
     * This method should not be invoked directly by clients. Do not mutate 
     * <code>RelevantDataInfo</code> objects on the client.
     * Do not expose methods to clients that accept RelevantDataInfo objects and modify them.
     * 
     * @param relevantDataInfo
     *            The relevant data
     * @throws MissingEntity
     *             if the relevant data item does not exist
     * @throws EntityServiceFailure
     *             if the data cannot be saved into the data store.
     */
    public void update (
            RelevantDataInfo relevantDataInfo)
                throws MissingEntity, EntityServiceFailure
    {	    		
	    // Nothing is written, and no connection is opened, when the helper reports no modified
	    // fields.
	    RelevantDataInfoOC dInfo = (RelevantDataInfoOC) relevantDataInfo;	    	
	    OptimisticVOHelper helper = dInfo.getVOHelper();
	    
		// If the RelevantData has some updates, we should update it.
	
	    if(helper.hasUpdates()){
        	// Build the dynamic update statement
		    StringBuffer updateBuffer = new StringBuffer();
		    
		    // Get the modifiedFields
		    int[] modifiedFields = helper.getModifiedFields();
		    // The SET list and the extra where-clause conditions are generated for the modified
		    // fields in array order. The binding loop below must walk modifiedFields in that same
		    // order so the parameter indexes match. The returned critical count sizes the
		    // where-clause offset.
		    int numCriticalFields = SQLUpdateHelper.buildUpdateStatement(
		            DBConnectionManager.DBOWNER,
		            TABLE_NAME,
		            COLUMNS,
		            UPDATE_WHERE_CLAUSE,
		            modifiedFields,
		            helper,
		            updateBuffer);
		    
		    String updateSql = updateBuffer.toString();            
		    if(traceLogger.isLoggable(Level.DEBUG_MAX)){
		        traceLogger.text(Level.DEBUG_MAX, this, "update", "Update Relevant Data:" + dInfo.getId() + " " + updateSql);
		        for(int i=0; i<modifiedFields.length;i++){
			        traceLogger.text(Level.DEBUG_MAX, this, "update", "Modified fields: "+modifiedFields[i]);
		        }
		        traceLogger.text(Level.DEBUG_MAX, this, "update" , "Orininal values:"+helper.getOriginalValues());
		    }	
		    //Copy the value to a local string
		    String value = null;
		    Object objValue = dInfo.getValue();
		    // Only check the type if the value has changed
		    if ( helper.isModified (RelevantDataInfoOCFields.VALUE) ) {
		        try{
		            if(String.class.isAssignableFrom(WorkflowDataSyntax.getJavaClass(dInfo.getType()))){
		                value = (String)objValue;
		            }else{
		                value = ObjectSerializer.objectToString(objValue);
		            }
		        }catch(WorkflowSyntaxDefinitionException e){
		            traceLogger.exception(Level.DEBUG_MIN, this, "update", e, "Failed to obtain java class for data type " +dInfo.getType());
		            value = ObjectSerializer.objectToString (objValue);
		        }catch(ClassNotFoundException e){
		            traceLogger.exception(Level.DEBUG_MIN, this, "update", e, "Class Not found for data type " +dInfo.getType());
		            value = ObjectSerializer.objectToString (objValue);
		        }
		    }
		    
		    try {
			    Connection conn = getConnection ();
			    try {
			        // we have to prepare a statement because it is dynamic
			        PreparedStatement updateStatement = conn.prepareStatement (updateSql);    		        	    
			        try {
			            // Parameter indexes start at 1 as JDBC requires. counter tracks SET
			            // parameters, and nextWhereClauseSetCounter starts after the
			            // critical-field slots plus the two PROCESS_ID and DEF_ID keys.
			            int counter = START_INDEX;
			            // Skip set parameters for counter plus base conditions besides critical fields in the where clause.
			            int nextWhereClauseSetCounter = counter + numCriticalFields + UPDATE_NUM_BASE_WHERE_CLAUSE_PARAMS;
			            
			            // Set updated fields using prepared statement
			            Column column = null;
			            int col;
			            for(int i =0; i< modifiedFields.length; i++){
			                col = modifiedFields[i];
			                column = COLUMNS[col]; 
			                // The value field is written from the local serialized copy.
			                if (col == RelevantDataInfoOCFields.VALUE) {
			                    // If not critical, ignore the original value
			                    if ( !helper.isCritical( col ) ) {
			                        // As on insert, a null value is written as a single space so
			                        // it reads back as null.
			                        if ( value == null )
			                            value = " ";
			                        counter += column.setValueInStatement(updateStatement, counter, value);
			                        if(traceLogger.isLoggable(Level.DEBUG_MAX)){
			                                traceLogger.text(Level.DEBUG_MAX, this, "update", "Update Relevant Data(not critical):" + dInfo.getId() + "counter: " + counter + "value: " + value);
			                        }
			                    }
			                    else {
			                        // If critical field, no original value is available for the value
			                        if ( value == null )
			                            value = " ";
			                        // The value field has no original value, so null is passed as
			                        // the original both in SET and in the where clause.
			                        counter += column.setValueInStatement(updateStatement, counter, value, null);
			                        nextWhereClauseSetCounter += column.setValueInWhereClause(updateStatement, nextWhereClauseSetCounter, null);
			                        if(traceLogger.isLoggable(Level.DEBUG_MAX)){
			                                traceLogger.text(Level.DEBUG_MAX, this, "update", "Update Relevant Data(not critical):" + dInfo.getId() + "counter: " + counter + "value: " + value);
			                        }
			                    }
			                }
			                else {
			                    // If not critical, ignore the original value
			                    if ( !helper.isCritical( col ) ) {
			                        counter += column.setValueInStatement(updateStatement, counter, helper.getValue(col));
			                        if(traceLogger.isLoggable(Level.DEBUG_MAX)){
			                                traceLogger.text(Level.DEBUG_MAX, this, "update", "Update Relevant Data(not critical):" + dInfo.getId() + "counter: " + counter + "value: " + helper.getValue(col));
			                        }
			                    }
			                    else {
			                        // If critical field use value and original value
			                        counter += column.setValueInStatement(updateStatement, counter, helper.getValue(col), helper.getOriginalValue(col));
			                        // A critical field's original value is bound in the where
			                        // clause. If the row changed since it was loaded, the update
			                        // matches no row.
			                        nextWhereClauseSetCounter += column.setValueInWhereClause(updateStatement, nextWhereClauseSetCounter, helper.getOriginalValue(col));
			                        if(traceLogger.isLoggable(Level.DEBUG_MAX)){
			                                traceLogger.text(Level.DEBUG_MAX, this, "update", "Update Relevant Data:" + dInfo.getId() + "counter: " + counter + "value: " + helper.getValue(col));
			                        }
			                    }
			                }    		                
			            }    		            
			            // The two base keys are bound right after the SET parameters, at the
			            // positions UPDATE_WHERE_CLAUSE gives them.
			            updateStatement.setLong(counter,dInfo.getProcessId());
			            counter++;
			            updateStatement.setString(counter, dInfo.getId());
			            
			            // If no rows updated, there was critical field or the item no longer exists.
			            if ( updateStatement.executeUpdate () != 1 ) {
			                // Obtain the workflow data to determine whether the process has terminated.
			                ProcessStore store = ProcessStore.getInstance();
			                ProcessInfo processInfo = store.getInfo(dInfo.getProcessId());
			                
			                // When the owning process is no longer running, the zero-row update is
			                // reported as ProcessAborted, not as a conflict or a missing item.
			                if (! WorkflowState.isRunningState(processInfo.getState()) ) {
			                    throw new ProcessAborted();
			                }
				            // handleConflictResolution throws on every path, either MissingEntity
				            // from the reload or the update-conflict EntityServiceFailure.
				            handleConflictResolution(dInfo, modifiedFields);
			                throw new MissingEntity ( 
			                         "com.ibm.itim.workflow.RelevantDataMissing",
			                         new Object[] { dInfo.getId(), new Long(dInfo.getProcessId()) } );
			            }
			            // Flags are cleared only after exactly one row was updated, so a failed
			            // update keeps the pending changes on the VO.
			            helper.clearModifiedFields();
			        }
			        finally {
			            updateStatement.close();
			        }
			    }
			    finally {
			        conn.close ();
			    }
	        } catch (SQLException e) {
	            throw EntityServiceFailure.wrapEntityServiceFailure (e);
	        }
	    }
	    return;
    }
    
    /**
     * Handles a failed update of RelevantData by reloading the data from the
     * database and then reporting the update conflict.
     * 
     * @param dataInfo RelevantDataInfoOC
     * @param modifiedFields int[] of fields that were modified and were set to update.
     * @throws MissingEntity if the relevant data no longer exists.
     * @throws EntityServiceFailure to indicate that an update conflict has occurred, or if a fatal exception occurs.
     */    
    private void handleConflictResolution(
    		RelevantDataInfoOC dataInfo,
    		int[] modifiedFields) 
                throws MissingEntity,EntityServiceFailure {
        //Reload the data from the database, then report the conflict.
            RelevantDataInfoOC dataInfoReload = (RelevantDataInfoOC)getInfo(dataInfo.getProcessId(), dataInfo.getId());            
            // Reached only when the reload found the row, so the item exists and the zero-row
            // update is reported as a conflict. The reload waits through the getInfo retry delays
            // before a missing row surfaces as MissingEntity.
            throw new EntityServiceFailure("RELEVANT_DATA_UPDATE_CONFLICT", new Object[0]);
        
    }   

    /**
     * Reads the value from the store.
     * 
     * @param processId
     *            The process id.
     * @param defId
     *            The definition id.
     * 
     * @return The relevant data info.
     * @throws MissingEntity
     *             if the relevant data value does not exist in the store.
     * @throws EntityServiceFailure
     *             if the data cannot be retrieved from the data store.
     */
    public RelevantDataInfo getInfo (
            long processId, String defId)
                throws MissingEntity, EntityServiceFailure
    {
	    boolean tracingMax = traceLogger.isLoggable (Level.DEBUG_MAX);
	    
	    RelevantDataInfoOC data = new RelevantDataInfoOC ();
	    String serializedObject = null;
	    
        /** Set the input fields into the result */
        data.setProcessId(processId);
        data.setId(defId);
        
        /** Build the select part of the select statement (Rest of select statement is cached) */
        StringBuffer sbSelect = new StringBuffer(sqlSelect);
        // The key condition is appended here, and its two parameters are bound as process id and
        // then definition id.
        sbSelect.append("PROCESS_ID = ? AND DEF_ID = ?");	        
        
        /** Now execute the select statement and set the values on the VO */
        try{
            Connection conn = getConnection();
            try{
                PreparedStatement selectStatement = conn.prepareStatement(sbSelect.toString());
                try {	                    
                    /** set the input parameters into the statement */
        			selectStatement.setLong(1,processId);
                    selectStatement.setString(2,defId);
                    boolean notDone = true;
                    int attempt = 0;   /** keeps track of how many times we attempt load, could be due to immediate or delay read */
                    /** keep retrying until the data is found or MAX_LOAD_ATTEMPTS is reached */
         		    while ( notDone ) {
         		        // The same prepared statement is run again on each retry. Its bound
         		        // parameters stay set between executions.
         		        ResultSet resultSet = selectStatement.executeQuery ();
         		        try {
         		            if (resultSet.next ()) {
         		                /** Set the resulting columns in the VO */
         		                data.setName(resultSet.getString(1));
         		                data.setContext(resultSet.getString(2));
         		                data.setDescription(resultSet.getString(3));
         		                data.setType(resultSet.getString(4));
         		                data.setCollectionType(resultSet.getString (5));
         		               //The below fetched values is used to handle the update condition;
         		               String value = resultSet.getString(6);
         		               String smallValue = resultSet.getString(7);
         		               // Columns 6 to 8 are VALUE, SMALL_VALUE and VALUE_LAST_MODIFIED, in
         		               // the order of sqlSelect.
         		               data.setValueLastModified(resultSet.getLong(8));
         		               /** Determine whether we got a value or a smallValue */
         		               if (smallValue != null && !smallValue.equals (" "))
         		                   serializedObject = smallValue;
         		               else if (value != null && !value.equals (" "))
         		                   serializedObject = value;
         		               /** Print a tracking statement for debugging */
         		               if (serializedObject == null) {
         		                   traceLogger.text(Level.DEBUG_MAX, this, "getInfo",
         		                                    "**** NULL READ of RELEVANT DATA. ****    PROCESS_ID = " + processId
         		                                    + " DEF_ID = '" + defId);
         		               } else {
         		                   traceLogger.text(Level.DEBUG_MAX, this, "getInfo",
         		                                    "**** SUCCESS READ of RELEVANT DATA. ****    PROCESS_ID = " + processId
         		                                    + " DEF_ID = '" + defId + "' VALUE = " + serializedObject);
         		               }
         		               /** set flag to done */
         		               notDone = false;
         		           } else {
         		               if ( tracingMax ) {
         		                   traceLogger.text (Level.DEBUG_MAX, this, "getInfo",
         		                           "**** DIRTY READ of RELEVANT DATA. ****    PROCESS_ID = "
         		                           + processId + " DEF_ID = '" + defId);
         		               }
         		               // The first two misses (attempts 0 and 1) wait 100 ms each before
         		               // querying again.
         		               if ( attempt < IMMEDIATE_LOAD_ATTEMPTS ) {
         		                   try {
         		                       Thread.sleep( IMMEDIATE_RETRY_WAIT_TIME );
         		                   } catch( InterruptedException e) {}
         		               }
         		               else {
         		                   // After the sixth query (attempt 5) misses, retries stop. A
         		                   // process that is not running gives ProcessAborted, and
         		                   // otherwise the item is reported missing.
         		                   if ( attempt >= MAX_LOAD_ATTEMPTS ) {                        
         				               ProcessInfo processInfo = ProcessStore.getInstance().getInfo(processId);
         				               if (! WorkflowState.isRunningState(processInfo.getState()) ) {
         				                   throw new ProcessAborted();
         				               }
         			                    throw new MissingEntity(    
         			                            		"com.ibm.itim.workflow.RelevantDataMissing",
         			                            		new Object[] { defId, new Long(processId) });   
         			                }
         		                   /** the wait time grows with each delayed attempt */
         			                long sleepTime = RETRY_WAIT_TIME * (attempt - IMMEDIATE_LOAD_ATTEMPTS + 1 );
         			                if ( tracingMax ) {
         			                    traceLogger.text (Level.DEBUG_MAX, this, "getInfo", 
         			                            "Missing data for PROCESS_ID = "
         			                            + processId + " AND DEF_ID = '" + defId + "' will retry in " + sleepTime + " ms.");
         			                }
         				            /** now wait for some time before taking another attempt */
         		                   try {
         		                       Thread.sleep( sleepTime );
         		                   } catch( InterruptedException e) {}
         		               }
         		           }
         		        } finally { 
         		            resultSet.close (); 
         		        }
         		        /** increment our attempt counter */
         		        attempt++;
         		    } // end of while
         		} finally {
         		    selectStatement.close();
         		}
         	} finally {
         		conn.close();
         	}
		    /** get here if we have the serializedValue from the database */
		    try{	    
		        if(tracingMax){
		            // The type lookup here can itself throw, and that is handled by the same catch
		            // blocks as the conversion below.
		            traceLogger.text (Level.DEBUG_MAX, this, "getInfo","Deserializing value of type: " + WorkflowDataSyntax.getJavaClass(data.getType()).getName());	            
		        }
	            // This mirrors the storage rule in create: String types are kept as read, and
	            // other types are deserialized.
	            if(String.class.isAssignableFrom(WorkflowDataSyntax.getJavaClass(data.getType()))){
	            	    data.setValueNoMod(serializedObject);
	            }else{
	            	    data.setValueNoMod(ObjectSerializer.stringToObject(serializedObject));
	            }
		        
		    }catch(WorkflowSyntaxDefinitionException e){
	    	    traceLogger.exception(Level.DEBUG_MIN, this, "getInfo", e, "Failed to obtain java class for data type " + data.getType());
	    	    // With an unresolved type, the stored text is always deserialized. setValueNoMod
	    	    // leaves the field unflagged, and the flags are cleared again below.
	    	    data.setValueNoMod(ObjectSerializer.stringToObject (serializedObject));
		    }
		    
			//Reset the modified flags.
			data.getVOHelper().clearModifiedFields();
        } catch(ClassNotFoundException e){	            
            /** Throw an invalid data type exception */
            throw new EntityServiceFailure("com.ibm.itim.workflow.INVALID_DATA_TYPE", new Object[]{defId}, e);
        }catch(SQLException e){
            throw EntityServiceFailure.wrapEntityServiceFailure(e);
        }
        
        if ( tracingMax ) {
            traceLogger.text (Level.DEBUG_MAX, this, "getInfo",
                "Loaded relevant data: " + data.toString ());
        }
        
        // The returned VO has no modified fields, so only changes made after loading reach
        // update().
        return data;
    }
    
    
    /**
     * Removes all the data for a process.
     *
     * @param processId The process id.
     * @throws EntityFailure If the relevant data cannot be removed.
     */
    public void removeAllByProcess (long processId)
    throws EntityFailure
    {
        // Deleting no rows is not an error, so calling this again for the same process is
        // harmless.
        try {
            StringBuffer buf = new StringBuffer ("DELETE FROM ");
            buf.append (DBConnectionManager.DBOWNER);
            buf.append (".").append(TABLE_NAME).append (" WHERE PROCESS_ID = ?");
            Connection conn = getConnection ();
            try {
                PreparedStatement stmt = conn.prepareStatement (buf.toString ());
                try {
                    stmt.setLong (1, processId);
                    stmt.executeUpdate ();
                }
                finally {
                    stmt.close ();
                }
            }
            finally {
                conn.close ();
            }
        }
        catch (SQLException e) {
            traceLogger.exception (Level.DEBUG_MIN, this, "removeAllByProcess", e,
                                   "Unable to clean up data for process " + processId + ".");
            // Failures here surface as EntityFailure, not EntityServiceFailure, and are traced
            // first with the process id.
            throw EntityFailure.wrapException (e);
        }
    }
    
	/** Number of records that are inserted/updated per batch */
    public static final int BATCH_SIZE = 50;
}
