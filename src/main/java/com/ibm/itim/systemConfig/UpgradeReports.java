/*
 * Rebuilds the reporting staging tables during an upgrade, driven by the AVAILABLE_FOR_REPORTING
 * status of ENTITY_COLUMN rows, over one Connection supplied by the caller. upgrade drives the
 * sequence. Staged tables recorded in ENTITY_COLUMN are dropped, and their rows are deleted or set
 * to table_dropped. Provisioning policy table names and missing default mappings are written. Then
 * every entity with table_dropped rows gets new staging tables and its rows become table_created.
 * When no REPORT row has the out-of-box subtype, REPORT and COLUMN_REPORT ids are shifted. All SQL
 * is assembled from strings and traced through the static traceLogger. Drop and insert failures
 * are logged and skipped, isMapped and areOutofBoxReportsPresent absorb their own failures, and
 * the remaining SQL failures reach upgrade.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class UpgradeReports {

	/**
	 * Connection used by upgrade and passed to each step; areOutofBoxReportsPresent reads it
	 * directly. Nothing in this class closes it, so its lifetime stays with the caller.
	 */
	Connection m_Connection;
	
	public UpgradeReports(Connection connection) {
	
		m_Connection = connection;
	}
	
	private static String REPORT_SUB_TYPE_OUT_OF_BOX = "outofbox";
	private static String CUSTOM_TYPE = "custom";
	private static String CRYSTAL_TYPE = "crystal";
	private static String CUSTOM_FILE_EXTENSION = ".xml";
	private static String CRYSTAL_FILE_EXTENSION = ".rpt";
	
	/**
	 * Returns true as soon as the first REPORT row with REPORTSUBTYPE 'outofbox' is read, and
	 * false when the result is empty. An SQLException is printed and also yields false. The
	 * finally block closes the result set and statement on every path, including the early return.
	 */
	public boolean areOutofBoxReportsPresent() {
		
	  // check out of box reports exist
      String sqlQuery = "select REPORT.REPORTSUBTYPE from REPORT where (REPORT.REPORTSUBTYPE = 'outofbox')";
      // Both are declared outside the try so the finally block can reach whichever was opened; if
      // createStatement or executeQuery fails, safeClose is handed null for the one never
      // assigned.
      Statement stmt = null;
      ResultSet resultSet = null;

      try{
	        stmt = m_Connection.createStatement();
	        resultSet = stmt.executeQuery(sqlQuery);
	        if (resultSet != null) {
	            if (resultSet.next()) {
	          	    return true;
	            }
	        }
      }catch(SQLException e){
    	  System.out.println("SQL Exception while checking for the presence of out_of_box reports during upgrade");
    	  e.printStackTrace();
      }finally{
          DBConnectionManager.safeClose(resultSet);
          DBConnectionManager.safeClose(stmt);
      }
	    
	    return false;
	}
	
	/**
	 * The steps run in a fixed order. Staged tables are dropped first, with their rows moved to
	 * table_dropped or deleted. Then the policy table names and the default mappings are put in
	 * place. Only then is createStagedTables run, so the new tables use the corrected names and
	 * include the newly inserted rows. SQL and I/O failures are printed and rethrown as
	 * unchecked exceptions, so the caller learns that the upgrade stopped part way.
	 */
	public void upgrade(){
		// The out-of-box check runs only after createStagedTables returns normally. An exception
		// in any earlier step skips both the check and the id shift, and is printed and rethrown
		// unchecked.
		try{
			//Remove any staged data, these tables will be re-created in the
			//createStagedTables method
			deleteStagedData(m_Connection); 
			
			//Point the provisioning policy attributes at their staging tables
			updateProvPolicyMapping(m_Connection);
			
			//Add any missing default attribute mappings
			updateSchema(m_Connection);
			
			//Now recreate the correct data
			createStagedTables(m_Connection);
			
				// Update report ids so that there aren't clashes with existing reports and new ids  
			if(!areOutofBoxReportsPresent())
	       		updateReportIDs(m_Connection);
		}
		catch(SQLException e){
			System.out.println("SQL Exception during Report Upgradation :");
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		catch(IOException e){
			System.out.println("I/O Exception during Report Upgradation :");
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
	}
		
	 /**
	  * Runs the four cleanup passes in a fixed order. deleted_new rows are removed,
	  * deleted_available rows are removed with their tables, then table_created and available rows
	  * are set to table_dropped with their tables dropped. Each pass already commits as it goes,
	  * so the final commit covers only work left uncommitted. A failure midway keeps the passes
	  * that already committed.
	  */
	 private void deleteStagedData(Connection connection) throws SQLException {	 
	        //Delete the staged tabled as per sql
	        deleteDeletedNewTables(connection);
	        deleteDeletedAvailTables(connection);
	        deleteTableCreatedTables(connection);
	        deleteAvailableTables(connection);
	        
	        connection.commit();
	    }
	 
	    /**
	     * Status values stored in ENTITY_COLUMN.AVAILABLE_FOR_REPORTING. In this class, building
	     * tables moves rows from new to table_dropped and then to table_created. Removing tables
	     * moves table_created and available rows to table_dropped. Rows marked deleted_new or
	     * deleted_available are deleted.
	     */
	    public static final String AVAILABLE = "available";
	    public static final String NEW = "new";
	    public static final String DELETED_AVAILABLE = "deleted_available";
	    public static final String DELETED_NEW = "deleted_new";
	    public static final String TABLE_DROPPED = "table_dropped";
	    public static final String TABLE_CREATED = "table_created";

	    /**
	     * Removes every ENTITY_COLUMN row marked deleted_new with one delete, drops no table, then
	     * commits. The statement is created before the try, so a createStatement failure leaves
	     * nothing to close.
	     */
	    private void deleteDeletedNewTables(Connection conn) throws SQLException {
	        String thisMethod = "deleteDeletedNewTables";
	        Statement stmt = conn.createStatement();
	        String sqlQuery = "delete from ENTITY_COLUMN where ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = 'deleted_new'";
	        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
	        try{
	        	stmt.executeUpdate(sqlQuery);
	        } finally{
	        	DBConnectionManager.safeClose(stmt);
	        }       
	        conn.commit();
	    }  
	    
	    /**
	     * Removes deleted_available rows and drops the tables they describe, in two passes over
	     * the same map from getColumns. The first pass handles multi-valued columns, each of which
	     * has its own table given by the column. That table is dropped and committed right after
	     * its row is deleted. The second pass deletes the single-valued rows and keeps the first
	     * of their table names as the entity's shared table.
	     */
	    private void deleteDeletedAvailTables(Connection conn) throws SQLException {
	        String thisMethod = "deleteDeletedAvailTables";
	        Statement stmt = conn.createStatement();
	        try{
		        
		        HashMap oldColumns = getColumns(conn, DELETED_AVAILABLE);
		        Collection entities = oldColumns.keySet();
		        Iterator itrEntities = entities.iterator();
		        while (itrEntities.hasNext()) {
		            String entity = (String) itrEntities.next();
		            Collection columns = (Collection)oldColumns.get(entity);
		            Iterator itrColumns = columns.iterator();
		            while  (itrColumns.hasNext()) {     
		                ColumnWrapper column = (ColumnWrapper)itrColumns.next();
		                if (column.isMultiValued()){
		                    // The delete is limited to this entity's attribute in the
		                    // deleted_available state, so rows for the same attribute in other
		                    // states are left in place.
		                    String sqlQuery = new StringBuffer()
		                    			.append("delete from ENTITY_COLUMN where ENTITY_COLUMN.ATTRIBUTE_NAME = '")
		                    			.append(column.getAttributeName()).append("' AND ")
		                    			.append("ENTITY_COLUMN.ENTITY_NAME = '").append(entity).append("' AND ")
		                    			.append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '").append(DELETED_AVAILABLE).append("'")
		                    			.toString();
		                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
		                    stmt.executeUpdate(sqlQuery);
		                    // Each multi-valued column owns one table, so it is dropped as soon as
		                    // its row is gone; deleteTable logs and ignores a failed drop.
		                    deleteTable(column.getTableName(), conn);
		                    conn.commit();
		                }
		            }
		        }
		        
		        // The second pass walks the same key set again. The map was read before any delete
		        // ran, so it still lists every column, while the table rows behind it are already
		        // being removed.
		        itrEntities = entities.iterator();
		        while (itrEntities.hasNext()) {
		            String entity = (String) itrEntities.next();
		            // Reset for each entity so one entity's table name never carries over to the
		            // next.
		            String table = null;
		            Collection columns = (Collection)oldColumns.get(entity);
		            Iterator itrColumns = columns.iterator();
		            while  (itrColumns.hasNext()) {     
		                ColumnWrapper column = (ColumnWrapper)itrColumns.next();
		                if (!column.isMultiValued()){
		                    String sqlQuery = new StringBuffer()
			        			.append("delete from ENTITY_COLUMN where ENTITY_COLUMN.ATTRIBUTE_NAME = '")
			        			.append(column.getAttributeName()).append("' AND ")
			        			.append("ENTITY_COLUMN.ENTITY_NAME = '").append(entity).append("' AND ")
			        			.append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '").append(DELETED_AVAILABLE).append("'")
			        			.toString();
		                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
		                    stmt.executeUpdate(sqlQuery);
		                    // Single-valued columns of one entity share a table, so only the first
		                    // table name seen is kept.
		                    if (table == null) {
		                        table = column.getTableName();
		                    }
		                }
		            }
		            // Asks whether the entity has any row left whose status is not
		            // deleted_available. This entity's deleted_available rows were just removed,
		            // so true means it has no rows left at all. Only then are its USER_,
		            // USER_SUPER_, USER_SELF_ and base tables dropped; for table Person these are
		            // USER_Person, USER_SUPER_Person, USER_SELF_Person and Person.
		            if (hasOnlyColumns(entity, conn,DELETED_AVAILABLE)){
		                
		                //Drop the tables
		                deleteTable(new StringBuffer()
		                           	.append("USER_")
		                           	.append(table).toString(), conn);
		                
		                deleteTable(new StringBuffer()
	                   				.append("USER_SUPER_")
	                   				.append(table).toString(), conn);
		                
		                deleteTable(new StringBuffer()
		                			.append("USER_SELF_")
		                			.append(table).toString(), conn);
		                
		                deleteTable(table, conn);
		            }   
		            // Commits once per entity, whether or not its tables were dropped.
		            conn.commit();
		        }
	        } finally{
	        	DBConnectionManager.safeClose(stmt);
	        }
	            
	    }

	    /**
	     * Same two-pass shape as deleteDeletedAvailTables, except that table_created rows are kept
	     * and set to table_dropped instead of being deleted. table_dropped is the status that
	     * getColumnsForTableCreation and createStagedTables select, so these tables are built
	     * again later in upgrade.
	     */
	    private void deleteTableCreatedTables(Connection conn) throws SQLException {
	        String thisMethod = "deleteTableCreatedTables";
	        Statement stmt = conn.createStatement();
	        try{
		        
		        HashMap oldColumns = getColumns(conn, TABLE_CREATED);
		        Collection entities = oldColumns.keySet();
		        Iterator itrEntities = entities.iterator();
		        while (itrEntities.hasNext()) {
		            String entity = (String) itrEntities.next();
		            Collection columns = (Collection)oldColumns.get(entity);
		            Iterator itrColumns = columns.iterator();
		            while  (itrColumns.hasNext()) {     
		                ColumnWrapper column = (ColumnWrapper)itrColumns.next();
		                if (column.isMultiValued()){
		                    // The status filter restricts the update to this attribute's
		                    // table_created row, so rows of the same attribute in other states
		                    // keep their status.
		                    String sqlQuery = new StringBuffer()
		                    			.append("update ENTITY_COLUMN set ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '")
		                    			.append(TABLE_DROPPED).append("' where ENTITY_COLUMN.ATTRIBUTE_NAME = '")
		                    			.append(column.getAttributeName()).append("' AND ")
		                    			.append("ENTITY_COLUMN.ENTITY_NAME = '").append(entity).append("' AND ")
		                    			.append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '").append(TABLE_CREATED).append("'")
		                    			.toString();
		                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
		                    stmt.executeUpdate(sqlQuery);
		                    deleteTable(column.getTableName(), conn);
		                    conn.commit();
		                }
		            }
		        }
			        
			        itrEntities = entities.iterator();
			        while (itrEntities.hasNext()) {
			            String entity = (String) itrEntities.next();
				        String table = null;
				        Collection columns = (Collection)oldColumns.get(entity);
			            Iterator itrColumns = columns.iterator();
			            while  (itrColumns.hasNext()) {     
			                ColumnWrapper column = (ColumnWrapper)itrColumns.next();
			                if (!column.isMultiValued()){
			                    String sqlQuery = new StringBuffer()
			                    			.append("update ENTITY_COLUMN set ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '")
			                    			.append(TABLE_DROPPED).append("' where ENTITY_COLUMN.ATTRIBUTE_NAME = '")
			                    			.append(column.getAttributeName()).append("' AND ")
			                    			.append("ENTITY_COLUMN.ENTITY_NAME = '")
			                    			.append(entity).append("' AND ")
			                    			.append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '").append(TABLE_CREATED).append("'")
			                    			.toString();
			                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
			                    stmt.executeUpdate(sqlQuery);
			                    if (table == null) {
			                        table = column.getTableName();
			                    }
			                }
			            }
			            // True only if every remaining row of the entity is now table_dropped. If
			            // the entity also has, say, an available row, this is false and its shared
			            // tables are left for deleteAvailableTables to drop.
			            if (hasOnlyColumns(entity, conn, TABLE_DROPPED)){
			                //Drop the tables
			                deleteTable(new StringBuffer().append("USER_").append(table).toString(), conn);
			                deleteTable(new StringBuffer().append("USER_SUPER_").append(table).toString(), conn);
			                deleteTable(new StringBuffer().append("USER_SELF_").append(table).toString(), conn);
			                deleteTable(table, conn);
			            }   
			            conn.commit();
			        }
	        } finally{
	        	DBConnectionManager.safeClose(stmt);
	        }
	            
	    }

	    
	    /**
	     * Same as deleteTableCreatedTables for available rows, with one difference: the shared
	     * entity tables are dropped for every entity in the map, without a hasOnlyColumns check.
	     */
	    private void deleteAvailableTables(Connection conn) throws SQLException {
	        String thisMethod = "deleteAvailableTables";
	        Statement stmt = conn.createStatement();
	        try{
		        HashMap oldColumns = getColumns(conn, AVAILABLE);
		        Collection entities = oldColumns.keySet();
		        Iterator itrEntities = entities.iterator();
		        while (itrEntities.hasNext()) {
		            String entity = (String) itrEntities.next();
		            Collection columns = (Collection)oldColumns.get(entity);
		            Iterator itrColumns = columns.iterator();
		            while  (itrColumns.hasNext()) {     
		                ColumnWrapper column = (ColumnWrapper)itrColumns.next();
		                if (column.isMultiValued()){
		                    String sqlQuery = new StringBuffer()
		                    			.append("update ENTITY_COLUMN set ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '")
		                    			.append(TABLE_DROPPED).append("' where ENTITY_COLUMN.ATTRIBUTE_NAME = '")
		                    			.append(column.getAttributeName()).append("' AND ")
		                    			.append("ENTITY_COLUMN.ENTITY_NAME = '").append(entity).append("' AND ")
		                    			.append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '").append(AVAILABLE).append("'")
		                    			.toString();
		                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
		                    stmt.executeUpdate(sqlQuery);
		                    deleteTable(column.getTableName(), conn);
		                    conn.commit();
		                }
		            }
		        }
			        
			        itrEntities = entities.iterator();
			        while (itrEntities.hasNext()) {
			            String entity = (String) itrEntities.next();
			            String table = null;
			            Collection columns = (Collection)oldColumns.get(entity);
			            Iterator itrColumns = columns.iterator();
			            while  (itrColumns.hasNext()) {     
			                ColumnWrapper column = (ColumnWrapper)itrColumns.next();
			                if (!column.isMultiValued()){
			                    String sqlQuery = new StringBuffer()
			                    			.append("update ENTITY_COLUMN set ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '")
			                    			.append(TABLE_DROPPED).append("' where ENTITY_COLUMN.ATTRIBUTE_NAME = '")
			                    			.append(column.getAttributeName()).append("' AND ")
			                    			.append("ENTITY_COLUMN.ENTITY_NAME = '").append(entity).append("' AND ")
			                    			.append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '").append(AVAILABLE).append("'")
			                    			.toString();
			                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
			                    stmt.executeUpdate(sqlQuery);
			                    if (table == null) {
			                        table = column.getTableName();
			                    }
			                }
			            }           
			            //Drop the tables
			            deleteTable(new StringBuffer().append("USER_").append(table).toString(), conn);
			            deleteTable(new StringBuffer().append("USER_SUPER_").append(table).toString(), conn);
			            deleteTable(new StringBuffer().append("USER_SELF_").append(table).toString(), conn);
			            deleteTable(table, conn);
			            conn.commit();
			        }
	        } finally{
	        	DBConnectionManager.safeClose(stmt);
	        }
	           
	    }

	    /**
	     * Issues drop table for the given name on its own statement, so it can be called while a
	     * caller's statement is in use. Any SQLException is logged at DEBUG_MIN and swallowed, so
	     * callers never see a failed drop.
	     */
	    private void deleteTable(String tableName, Connection conn) throws SQLException {
	        String thisMethod = "deleteTable";
	        Statement stmt = conn.createStatement();
	        String sqlQuery = new StringBuffer().append("drop table ").append(tableName).toString();
	        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
	        try{
	        	stmt.executeUpdate(sqlQuery);
	        }catch(SQLException e){
	            // just log, otherwise not much we can do
	            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, new StringBuffer().append("drop table failed: ").append(e.getMessage()).toString(), e, sqlQuery);  
	        } finally{
	        	DBConnectionManager.safeClose(stmt);
	        }       
	        
	    }
	   
	    /**
	     * Builds a map from entity name to a Collection of ColumnWrapper for every entity that has
	     * at least one row with the given status; a status with no rows gives an empty map. Entity
	     * names are read first, and their statement and result set are closed before any
	     * per-entity query opens its own.
	     */
	    private HashMap getColumns(Connection conn, String status) throws SQLException {        
	        
	        String thisMethod = "getColumns";
	        //key  = entity(String) and value = Collection<ColumnWrapper>
	        HashMap retval = new HashMap();
	        Statement stmt = conn.createStatement();
	        String sqlQuery = new StringBuffer()
	        			.append("select distinct ENTITY_COLUMN.ENTITY_NAME from ENTITY_COLUMN where (ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '")
	        			.append(status).append("')").toString();
	        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
	        Collection resultColl = new Vector();
	        try{
		        ResultSet resultSet = stmt.executeQuery(sqlQuery);
		        String entity = null;
		        try{
			        while (resultSet.next()) {
			            entity = resultSet.getString(1);
			            resultColl.add(entity);
			        }
		        }finally{
		        	DBConnectionManager.safeClose(resultSet);
		        }
	        }finally{
	        	DBConnectionManager.safeClose(stmt);
	        }        
	        // Each distinct entity name becomes one key, and getColumns(entity, conn, status)
	        // supplies its value. Because the names come from select distinct, no key is put
	        // twice.
	        Iterator itrResultColl = resultColl.iterator();
	        while (itrResultColl.hasNext()){
	            String entityName = (String) itrResultColl.next();
	            Collection columns = getColumns(entityName, conn, status);  
	            retval.put(entityName, columns);
	        }
	        
	        return retval;
	    }
	    
	    /**
	     * Reads COLUMN_NAME, TABLE_NAME, ATTRIBUTE_NAME and MULTI_VALUED for each row of the
	     * entity with the given status, in result order, into ColumnWrapper objects. No matching
	     * rows gives an empty collection.
	     */
	    private Collection getColumns(String entity, Connection conn, String status) throws SQLException {
	        
	        String thisMethod = "getColumns";
	        Collection results  = new Vector();
	        String sqlQuery = new StringBuffer()
	        		.append("SELECT ENTITY_COLUMN.COLUMN_NAME, ENTITY_COLUMN.TABLE_NAME, ENTITY_COLUMN.ATTRIBUTE_NAME, ENTITY_COLUMN.MULTI_VALUED ")
	        		.append(" from ENTITY_COLUMN where ((ENTITY_COLUMN.ENTITY_NAME = '")
	        		.append(entity)
	        		.append("') AND (ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '")
	        		.append(status)
	        		.append("'))")
	        		.toString();
	        Statement statement = conn.createStatement();
	        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
	        ColumnWrapper colWrapper;
	        
	        try{
		        ResultSet resultSet = statement.executeQuery(sqlQuery);
		        try{
			        while (resultSet.next()) {
			                   
			            //create a new columnwrapper
			            String colName = resultSet.getString(1);
			            String tableName = resultSet.getString(2);
			            String attrName = resultSet.getString(3);
			            // Only the exact value Y marks a column multi-valued; N, y or any other
			            // string gives false.
			            boolean mvvalue = (resultSet.getString(4).equals("Y") ? true : false);						
			            // The constructor takes the table name before the column name, the reverse
			            // of the select order, and takes the entity name from the argument rather
			            // than from the row.
			            colWrapper = new ColumnWrapper(tableName, colName, entity, attrName, mvvalue);
			            
			            //add to the results
			            results.add(colWrapper);
			        }
		        }finally{
		        	DBConnectionManager.safeClose(resultSet);
		        }
	        }finally{
	        	 DBConnectionManager.safeClose(statement);
	        }
	        
	        return results;
	    }

	    
	    /**
	     * Returns true when the entity has no ENTITY_COLUMN row whose status differs from the
	     * given one, including when it has no rows at all. For Person with two table_dropped rows,
	     * status table_dropped gives true; one available row would make it false. Rows whose
	     * status is NULL fail the SQL != test and are not counted.
	     */
	    private boolean hasOnlyColumns(String entity, Connection conn, String status) throws SQLException {
	        String thisMethod = "hasOnlyColumns";
	        String sqlQuery = new StringBuffer()
	        .append("SELECT ENTITY_COLUMN.COLUMN_NAME, ENTITY_COLUMN.AVAILABLE_FOR_REPORTING from ENTITY_COLUMN where ENTITY_COLUMN.ENTITY_NAME = '")
	        .append(entity).append("' AND ")
	        .append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING != '").append(status).append("'")
	        .toString();
	        boolean retval = false;
	        Statement statement = conn.createStatement();
	        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);   
	        try{
		        ResultSet resultSet = statement.executeQuery(sqlQuery);
		        try{
			        // Only whether a first row exists matters; no row means nothing with another
			        // status was found.
			        retval = !resultSet.next();
		        }finally{
		        	DBConnectionManager.safeClose(resultSet);
		        }
	        }finally{
	        	DBConnectionManager.safeClose(statement);
	        }
	            
	        // Traces the outcome as, for example, Person = true.
	        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, new StringBuffer().append(entity).append(" = ").append(retval).toString());

	        return retval;
	    }
	    



	    
	    /**
	     * Create the staging tables for every entity with columns awaiting table
	     * creation: the entity table, its user, user_super and user_self tables,
	     * and one table per multi-valued attribute.
	     * 
	     * @param conn
	     * @throws SQLException
	     * @throws IOException 
	     */
	    private void createStagedTables(Connection conn) throws SQLException, IOException {
	        String thisMethod = "createStagedTables";      
	        String tableName = null;
	        int columnNumber = 1;
	        // This one statement serves the status updates, the table-name query and every create
	        // table below, and it is closed in the finally block even when a statement fails
	        // partway through an entity.
	        Statement stmt = conn.createStatement();
	        //Reset flags, all this "new" content has been previously deleted
	        //so the state we want to reset back to (if required) is "table_dropped"
	        String sqlQuery = 
	        		"update ENTITY_COLUMN set ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = 'table_dropped' where ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = 'new'";
	        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
	        try{
	        	// Turning every new row into table_dropped first brings those columns into
	        	// getColumnsForTableCreation's selection, which reads only table_dropped rows.
	        	stmt.executeUpdate(sqlQuery);
	        	HashMap newColumns = getColumnsForTableCreation(conn);
	        	Iterator itrEntities = newColumns.keySet().iterator(); 
	        	String entity = null;     
	        	String integerType = "SMALLINT";
	        	// Chooses the type of the per-column flags in the user tables: NUMBER when
	        	// database.db.type is exactly ORACLE, and SMALLINT for any other value or when the
	        	// property is absent.
	        	String dbtype = PropertiesManager.gInstance().getProperties("enrole.database").getProperty("database.db.type");
	        	if ("ORACLE".equals(dbtype)) {
	        		integerType = "NUMBER";
	        	}
	        	String columnDefinition = null;	      
	        	Iterator itrColumns = null;          
	        	String updateQuery = "";
	        	
	        	//TODO catch SQLExceptions and update error code
	        	while (itrEntities.hasNext()) {          
	        		entity = (String) itrEntities.next();
	        		columnNumber = 1;
	        		// Width used for the DN-style VARCHAR columns and passed to
	        		// Helper.getStageSubstring for each column definition.
	        		int maxLength = 255;
	        		updateQuery = "";
	        		
	        		
	        		//Create the tables for all non multi-valued attributes         
	        		sqlQuery = new StringBuffer()
	        		.append("update ENTITY_COLUMN set ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '")
	        		.append(TABLE_CREATED).append("' where ENTITY_COLUMN.ENTITY_NAME = '")
	        		.append(entity).append("' AND ")
	        		.append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '").append(TABLE_DROPPED).append("' AND ENTITY_COLUMN.MULTI_VALUED = 'N'")
	        		.toString();
	        		// All single-valued table_dropped rows of the entity become table_created in
	        		// one update. Multi-valued rows are marked one at a time below, just before
	        		// their own tables are created.
	        		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
	        		stmt.executeUpdate(sqlQuery);
	        		
	        		// Reads the entity's shared table name from its single-valued rows, whatever
	        		// their status. Only the first row returned is used, as in the delete passes.
	        		ResultSet rs = stmt.executeQuery(new StringBuffer().append("SELECT ENTITY_COLUMN.TABLE_NAME FROM ENTITY_COLUMN WHERE ENTITY_COLUMN.ENTITY_NAME = '")
	        				.append(entity)
	        				.append("' AND MULTI_VALUED = 'N'")
	        				.toString());
	        		if (rs.next()) {
	        			tableName = rs.getString(1);
	        		}
	        		// rs comes from stmt, and a JDBC Statement closes its open result set when it
	        		// executes again, so the name is read and rs closed here before stmt runs the
	        		// create table below.
	        		DBConnectionManager.safeClose(rs);
	        		
	        		
	        		Collection columns = (Collection)newColumns.get(entity);
	        		itrColumns = columns.iterator();
	        		
	        		 
	        		columnNumber = 1;
	        		// The entity table starts with DN and CONTAINERDN as VARCHAR(255) NOT NULL and
	        		// SUPERVISOR as VARCHAR(255). For table Person this gives create table
	        		// Person(DN VARCHAR(255) NOT NULL, CONTAINERDN VARCHAR(255) NOT NULL,
	        		// SUPERVISOR VARCHAR(255). An optional TARGETCLASS follows, then a comma and a
	        		// Helper.getStageSubstring definition for each single-valued column.
	        		sqlQuery = new StringBuffer()
	        		.append("create table ").append(tableName).append("(DN VARCHAR(").append(maxLength).append(") NOT NULL, ")
	        		.append(updateQuery).append("CONTAINERDN").append(" VARCHAR(").append(maxLength).append(") NOT NULL, ")
	        		.append(updateQuery).append("SUPERVISOR").append(" VARCHAR(").append(maxLength).append(")")
	        		.toString();
	        		updateQuery = "";
	        		
	        		// Custom classes also store their target class
	        		if( Helper.customClassToBeStaged(entity))
	        			sqlQuery = new StringBuffer().append(sqlQuery).append(", TARGETCLASS VARCHAR(100)").toString();   	
	        		
	        		
	        		// Multi-valued columns are skipped here; each gets its own table at the end of
	        		// this entity's iteration.
	        		while(itrColumns.hasNext()) { 		          
	        			ColumnWrapper column = (ColumnWrapper)(itrColumns.next());
	        			if (!column.isMultiValued()){
	        				columnDefinition = Helper.getStageSubstring(column.getColumnName(), maxLength);
	        				sqlQuery = new StringBuffer().append(sqlQuery).append(", ").append(columnDefinition).toString();
	        			}
	        		}        
	        		
	        		// Closes the column list. With no single-valued columns the table has only DN,
	        		// CONTAINERDN, SUPERVISOR and any TARGETCLASS.
	        		sqlQuery = new StringBuffer().append(sqlQuery).append(")").toString();
	        		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
	        		stmt.executeUpdate(sqlQuery);
	        		
	        		itrColumns = columns.iterator();
	        		// The user table holds USERDN and ENTITYDN at width 255, FILTER VARCHAR(255)
	        		// and SQLFILTER VARCHAR(2192), plus TARGETCLASS NOT NULL for staged custom
	        		// classes.
	        		sqlQuery = new StringBuffer()
	        		.append("create table user_").append(tableName).append("(USERDN VARCHAR(").append(maxLength).append(") NOT NULL, ")
	        		.append("ENTITYDN").append(" VARCHAR(").append(maxLength).append(") NOT NULL, ")
	        		.append("FILTER").append(" VARCHAR(").append(255).append(") NOT NULL, ")
	        		.append("SQLFILTER").append(" VARCHAR(").append(2192).append(")")
	        		.toString();
	        		
	        		
	        		// Custom classes also store their target class
	        		if( Helper.customClassToBeStaged(entity))
	        			sqlQuery = new StringBuffer().append(sqlQuery).append(", TARGETCLASS VARCHAR(100) NOT NULL").toString();   	
	        		
	        		// Unlike the entity table, this loop adds every column, multi-valued ones too,
	        		// as a bare column name of integerType. Column erroles becomes , erroles
	        		// NUMBER on ORACLE and , erroles SMALLINT otherwise.
	        		while(itrColumns.hasNext()) { 		           
	        			ColumnWrapper column = (ColumnWrapper)(itrColumns.next());
	        			columnDefinition = column.getColumnName();
	        			sqlQuery = new StringBuffer().append(sqlQuery).append(", ").append(columnDefinition).append(" ").append(integerType).toString();
	        		}
	        		
	        		
	        		sqlQuery = new StringBuffer().append(sqlQuery).append(")").toString();
	        		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
	        		stmt.executeUpdate(sqlQuery);
	        		
	        		itrColumns = columns.iterator();
	        		// Same layout as the user table, plus ISSUPERVISOR VARCHAR(1) NOT NULL after
	        		// ENTITYDN.
	        		sqlQuery = new StringBuffer()
	        		.append("create table user_super_").append(tableName).append("(USERDN VARCHAR(").append(maxLength).append(") NOT NULL, ")
	        		.append("ENTITYDN").append(" VARCHAR(").append(maxLength).append(") NOT NULL, ")
	        		.append("ISSUPERVISOR VARCHAR(1) NOT NULL, ")
	        		.append("FILTER").append(" VARCHAR(").append(255).append(") NOT NULL, ")
	        		.append("SQLFILTER").append(" VARCHAR(").append(2192).append(")")
	        		.toString();
	        		

	        		// Custom classes also store their target class
	        		if( Helper.customClassToBeStaged(entity))
	        			sqlQuery = new StringBuffer().append(sqlQuery).append(", TARGETCLASS VARCHAR(100) NOT NULL").toString();   	
	        		
	        		while(itrColumns.hasNext()) {           
	        			ColumnWrapper column = (ColumnWrapper)(itrColumns.next());
	        			columnDefinition = column.getColumnName();
	        			sqlQuery = new StringBuffer().append(sqlQuery).append(", ").append(columnDefinition).append(" ").append(integerType).toString();
	        		}        
	        		
	        		sqlQuery = new StringBuffer().append(sqlQuery).append(")").toString();
	        		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
	        		stmt.executeUpdate(sqlQuery);
	        		
	        		itrColumns = columns.iterator();
	        		// Same columns as the user table, created under the user_self_ prefix.
	        		sqlQuery = new StringBuffer()
	        		.append("create table user_self_").append(tableName).append("(USERDN VARCHAR(").append(maxLength).append(") NOT NULL, ")
	        		.append("ENTITYDN").append(" VARCHAR(").append(maxLength).append(") NOT NULL, ")
	        		.append("FILTER").append(" VARCHAR(").append(255).append(") NOT NULL, ")
	        		.append("SQLFILTER").append(" VARCHAR(").append(2192).append(")")
	        		.toString();
	        		

	        		// Custom classes also store their target class
	        		if( Helper.customClassToBeStaged(entity))
	        			sqlQuery = new StringBuffer().append(sqlQuery).append(", TARGETCLASS VARCHAR(100) NOT NULL").toString();   	
	        		
	        		while(itrColumns.hasNext()) { 		           
	        			ColumnWrapper column = (ColumnWrapper)(itrColumns.next());
	        			columnDefinition = column.getColumnName();
	        			sqlQuery = new StringBuffer().append(sqlQuery).append(", ").append(columnDefinition).append(" ").append(integerType).toString();
	        		}
	        		
	        		sqlQuery = new StringBuffer().append(sqlQuery).append(")").toString();
	        		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
	        		stmt.executeUpdate(sqlQuery);
	        		
	        		itrColumns = columns.iterator();
	        		// Third pass over the same columns. Each multi-valued column is marked
	        		// table_created and then gets a table of its own, named by
	        		// column.getTableName(). That table holds DN VARCHAR(255) NOT NULL and the
	        		// column definition from Helper.getStageSubstring.
	        		while(itrColumns.hasNext()) {            
	        			ColumnWrapper column = (ColumnWrapper)(itrColumns.next());
	        			if (column.isMultiValued()) {
	        				//Mark as being dealt with
	        				sqlQuery = new StringBuffer()
	        				.append("update ENTITY_COLUMN set ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '")
	        				.append(TABLE_CREATED).append("' where ENTITY_COLUMN.ENTITY_NAME = '")
	        				.append(entity).append("' AND ")
	        				.append("ENTITY_COLUMN.ATTRIBUTE_NAME = '")
	        				.append(column.getAttributeName()).append("' AND ")
	        				.append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = '").append(TABLE_DROPPED).append("' AND ENTITY_COLUMN.MULTI_VALUED = 'Y'")
	        				.toString();
	        				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
	        				// The update matches only this attribute's multi-valued row that is
	        				// still table_dropped, so a row with any other status keeps it.
	        				stmt.executeUpdate(sqlQuery);
	        				
	        				//create the table
	        				columnDefinition = Helper.getStageSubstring(column.getColumnName(), maxLength);
	        				sqlQuery = new StringBuffer().append("create table ").append(column.getTableName()).append("(DN VARCHAR(").append(maxLength).append(") NOT NULL, ")
	        				.append(columnDefinition).append(")").toString();
	        				// Traced at DEBUG_MIN with this object as the source, where the other
	        				// statements in this method use DEBUG_MAX and CLASS_NAME.
	        				traceLogger.text(Level.DEBUG_MIN, this, thisMethod, sqlQuery);
	        				stmt.executeUpdate(sqlQuery);
	        			}
	        		}
	        	}
	        
	        }
	        finally{
	        	DBConnectionManager.safeClose(stmt);
	        }       
	        
	    }  

	
	    /**
	     * Lists entities having at least one table_dropped row whose attribute is not DN, and maps
	     * each to what SynchronizationHelper.getNewColumnsToStage returns for it. An entity whose
	     * only table_dropped row is DN is not listed, so createStagedTables builds nothing for it.
	     * As in getColumns, the names are collected and the statement closed before the per-entity
	     * calls.
	     */
	    private HashMap getColumnsForTableCreation(Connection conn) throws SQLException {

	        //key = entity (String) and value = Collection<ColumnWrapper>
	        HashMap retval = new HashMap();
	        Collection resultColl = new Vector();
	        Statement stmt = conn.createStatement();
	        try{
		        ResultSet resultSet = stmt.executeQuery("select distinct ENTITY_COLUMN.ENTITY_NAME from ENTITY_COLUMN where ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = 'table_dropped' AND ENTITY_COLUMN.ATTRIBUTE_NAME <> 'DN'");
		        String entity = null;
		        try{
			        while (resultSet.next()) {
			            entity = resultSet.getString(1);
			            resultColl.add(entity);
			        }
		        }finally{
		        	DBConnectionManager.safeClose(resultSet);
		        }
	        } finally{
	        	DBConnectionManager.safeClose(stmt);
	        }
	        Iterator itrResultColl = resultColl.iterator();
	        String entityName = null;
	        Collection columns = null;
	        while (itrResultColl.hasNext()){         
	            entityName = (String) itrResultColl.next();
	            // createStagedTables casts this collection to Collection and each element to
	            // ColumnWrapper, so those are the types it must hold.
	            columns = SynchronizationHelper.getNewColumnsToStage(entityName, conn);  
	            retval.put(entityName, columns);
	        }
	        return retval;
	    }
	    
		/**
		 * Both tables are shifted by the same amount so that COLUMN_REPORT rows still point at
		 * their report. For example, report 7 becomes 57, and its column rows move from REPORT_ID
		 * 7 to 57. On failure the exception is printed and rethrown, and upgrade then rethrows it unchecked.
		 */
		private void updateReportIDs(Connection connection) throws SQLException {
			// Update report and column report ids so that there aren't clashes with existing reports and
			// new ids 
			
		       PreparedStatement stmt = null;
		       String queryString = ""; 
		        try {
		            
		        	        		
		        	queryString="UPDATE REPORT SET ID = ID + 50";
		            stmt = connection.prepareStatement( queryString );
		            stmt.executeUpdate();
		            // The first statement is closed before stmt is reassigned so it does not stay
		            // open. The finally block closes the second one, or the first if its update
		            // threw.
		            DBConnectionManager.safeClose(stmt);
		            
		            queryString="UPDATE COLUMN_REPORT SET REPORT_ID = REPORT_ID + 50";
		            stmt = connection.prepareStatement( queryString );
		            stmt.executeUpdate();   
		        			 
		        }catch(SQLException e){
		        	 e.printStackTrace();
		              throw e;
		        }finally{
		            DBConnectionManager.safeClose(stmt);
		        }

		}
		
	      /**
	       * Cache for the class object, filled by whichever initializer below runs first. Static
	       * initializers run in textual order, so CLASS_NAME loads the class and traceLogger
	       * reuses it.
	       */
	      private static Class ownClass;
		  private static String CLASS_NAME = (ownClass == null ? (ownClass = classForName("com.ibm.itim.systemConfig.UpgradeReports")) : ownClass).getName();
		  private static PDLogger traceLogger = JLogUtil.getTraceLogger(ownClass == null ? (ownClass = classForName("com.ibm.itim.systemConfig.UpgradeReports")) : ownClass);

		  
		  /**
		   * Sets TABLE_NAME for the ProvisioningPolicy erpolicymembership and erpolicytarget rows
		   * to ProvPolicy_membership and ProvPolicy_targets, the same names updateSchema inserts
		   * for these attributes. Missing rows simply match nothing, and an SQLException
		   * propagates to upgrade.
		   */
		  private void updateProvPolicyMapping(Connection connection) throws SQLException {
				// Point the provisioning policy membership and target attributes
				// at their staging tables
				
			       Statement statement = null;
			       String queryString = ""; 
			        try {
			            
			        	statement = connection.createStatement();	        		
			        	queryString = "Update entity_column set table_name = 'ProvPolicy_membership' where entity_name = 'ProvisioningPolicy' and attribute_name ='erpolicymembership'";
			            statement.execute(queryString);         	
			        		
			        	queryString = "Update entity_column set table_name = 'ProvPolicy_targets' where entity_name = 'ProvisioningPolicy' and attribute_name ='erpolicytarget'";
			            statement.execute(queryString);   	
			        			 
			        }
			        finally{
			            DBConnectionManager.safeClose(statement);
			        }

			}
		  
		  /**
		   * Inserts a default ENTITY_COLUMN row for each fixed entity and attribute pair that
		   * isMapped does not find. Every inserted row has implicitly_mapped N and status
		   * table_dropped, which puts it in getColumnsForTableCreation's selection. Single-valued
		   * attributes name the entity's shared table, such as Account or Person; multi-valued
		   * ones name their own, such as Account_owner or Person_cn.
		   */
		  private void updateSchema(Connection connection) throws SQLException {
			     
			        String sql = "";

			        	
				          // Each pair is checked on its own, so an existing row for one attribute
				          // does not stop inserts for the other attributes of the same entity.
				          if ( !isMapped( connection, "Account", "DN")) {
				        	  sql = " insert into entity_column  (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting,  table_name) " +
				        	  		"values ('Account','DN','DN','N','N','table_dropped','Account') ";
				        	  runSQL( connection, sql);
				          }
				        		   
				          if ( !isMapped( connection, "Account", "eraccountcompliance")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name,  multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		" values ('Account','eraccountcompliance','eraccountcompliance','N','N','table_dropped','Account') ";
				        	  runSQL( connection, sql);
				          }
				   
				          if ( !isMapped( connection, "Account", "eraccountstatus")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name,  multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	          "values ('Account','eraccountstatus','eraccountstatus','N','N','table_dropped','Account') ";
				        	  runSQL( connection, sql);
				          }
				  
				          if ( !isMapped( connection, "Account", "erlastaccessdate")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name,  multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	          "values ('Account','erlastaccessdate','erlastaccessdate','N','N','table_dropped','Account') ";
				        	  runSQL( connection, sql);
				          }
				    
				          if ( !isMapped( connection, "Account", "erparent")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name,  multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('Account','erparent','erparent','N','N','table_dropped','Account') ";
				        	  runSQL( connection, sql);
				          }
				      
				          if ( !isMapped( connection, "Account", "erservice")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name,  multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('Account','erservice','erservice','N','N','table_dropped','Account') ";
				        	  runSQL( connection, sql);
				          }
				 
				          if ( !isMapped( connection, "Account", "eruid")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('Account','eruid','eruid','N','N','table_dropped','Account') ";
				        	  runSQL( connection, sql);
				          }
				     
				          // owner is multi-valued (Y), so it gets its own table Account_owner
				          // rather than a column of Account.
				          if ( !isMapped( connection, "Account", "owner")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	          "values ('Account','owner','owner','Y','N','table_dropped','Account_owner') ";

				        	  runSQL( connection, sql);
				          }

				  
				          if ( !isMapped( connection, "Role", "DN")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('Role','DN','DN','N','N','table_dropped','Role') ";
				        	  runSQL( connection, sql);
				          }
				   
				          if ( !isMapped( connection, "Role", "errolename")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('Role','errolename','errolename','N','N','table_dropped','Role') ";
				        	  runSQL( connection, sql);
				          }
				  
				          if ( !isMapped( connection, "OrganizationalContainer", "description")) {
				        	  // OrganizationalContainer's single-valued attributes use table
				        	  // OrganizationalCont0, while its multi-valued description uses
				        	  // OrganizationalCont_description.
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('OrganizationalContainer','description','description','Y','N','table_dropped','OrganizationalCont_description') ";

				        	  runSQL( connection, sql);
				          }
				      
				          if ( !isMapped( connection, "OrganizationalContainer", "DN")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	          "values ('OrganizationalContainer','DN','DN','N','N','table_dropped','OrganizationalCont0') ";

				        	  runSQL( connection, sql);
				          }
				
				          if ( !isMapped( connection, "OrganizationalContainer", "erparent")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	          "values ('OrganizationalContainer','erparent','erparent','N','N','table_dropped','OrganizationalCont0') ";


				        	  runSQL( connection, sql);
				          }
				 
				          if ( !isMapped( connection, "OrganizationalContainer", "name")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('OrganizationalContainer','name','name','N','N','table_dropped','OrganizationalCont0') ";

				        	  runSQL( connection, sql);
				          }
				 
				          if ( !isMapped( connection, "Person", "cn")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('Person','cn','cn','Y','N','table_dropped','Person_cn') ";
				        	  runSQL( connection, sql);
				          }
				 
				          if ( !isMapped( connection, "Person", "DN")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('Person','DN','DN','N','N','table_dropped','Person') ";
				        	  runSQL( connection, sql);
				          }
				   
				          if ( !isMapped( connection, "Person", "erparent")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	          "values ('Person','erparent','erparent','N','N','table_dropped','Person') ";

				        	  runSQL( connection, sql);
				          }
				     
				          if ( !isMapped( connection, "Person", "erpersonstatus")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('Person','erpersonstatus','erpersonstatus','N','N','table_dropped','Person') ";

				        	  runSQL( connection, sql);
				          }
				   
				          if ( !isMapped( connection, "Person", "erroles")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('Person','erroles','erroles','Y','N','table_dropped','Person_erroles') ";

				        	  runSQL( connection, sql);
				          }
				       
				          if ( !isMapped( connection, "Person", "givenname")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('Person','givenname','givenname','Y','N','table_dropped','Person_givenname') ";
				        	  runSQL( connection, sql);
				          }
				   
				          if ( !isMapped( connection, "Person", "sn")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('Person','sn','sn','Y','N','table_dropped','Person_sn') ";
				        	  runSQL( connection, sql);
				          }
				  
				          if ( !isMapped( connection, "ProvisioningPolicy", "DN")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('ProvisioningPolicy','DN','DN','N','N','table_dropped','ProvisioningPolicy') ";
				        	  runSQL( connection, sql);
				          }
				  
				          if ( !isMapped( connection, "ProvisioningPolicy", "erparent")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('ProvisioningPolicy','erparent','erparent','N','N','table_dropped','ProvisioningPolicy') ";
				        	  runSQL( connection, sql);
				          }
				   
				          if ( !isMapped( connection, "ProvisioningPolicy", "erpolicyitemname")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('ProvisioningPolicy','erpolicyitemname','erpolicyitemname','N','N','table_dropped','ProvisioningPolicy') ";
				        	  runSQL( connection, sql);
				          }
				      
				          // These table names match the ones updateProvPolicyMapping writes, so an
				          // existing row and a newly inserted one point at the same table.
				          if ( !isMapped( connection, "ProvisioningPolicy", "erpolicymembership")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('ProvisioningPolicy','erpolicymembership','erpolicymembership','Y','N','table_dropped','ProvPolicy_membership') ";

				        	  runSQL( connection, sql);
				          }
				      
				          if ( !isMapped( connection, "ProvisioningPolicy", "erpolicytarget")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('ProvisioningPolicy','erpolicytarget','erpolicytarget','Y','N','table_dropped','ProvPolicy_targets') ";
				        	  runSQL( connection, sql);
				          }
				  
				          if ( !isMapped( connection, "Service", "DN")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('Service','DN','DN','N','N','table_dropped','Service') ";
				        	  runSQL( connection, sql);
				          }
				   
				          if ( !isMapped( connection, "Service", "erparent")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('Service','erparent','erparent','N','N','table_dropped','Service') ";
				        	  runSQL( connection, sql);
				          }
				  
				          if ( !isMapped( connection, "Service", "erservicename")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('Service','erservicename','erservicename','N','N','table_dropped','Service') ";
				        	  runSQL( connection, sql);
				          }
				   
				          if ( !isMapped( connection, "Service", "erurl")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('Service','erurl','erurl','N','N','table_dropped','Service') ";
				        	  runSQL( connection, sql);
				          }
				  
				          if ( !isMapped( connection, "Service", "owner")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('Service','owner','owner','Y','N','table_dropped','Service_owner') ";
				        	  runSQL( connection, sql);
				          }
				  
				          if ( !isMapped( connection, "Service", "servicetype")) {
				        	  sql = " insert into entity_column (entity_name, column_name, attribute_name, multi_valued, implicitly_mapped, available_for_reporting, table_name) " +
				        	  		"values ('Service','servicetype','servicetype','N','N','table_dropped','Service') ";
				        	  runSQL( connection, sql);
				          }
				 
				        
				    
		  }
		  
		  /**
		   * Runs one update on its own statement. A failure is printed and logged at DEBUG_MIN but
		   * not rethrown, so updateSchema goes on with the next insert.
		   */
		  private void runSQL(Connection connection, String sqlString) throws SQLException {
		        String thisMethod = "runSQL";

		        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlString);
		        Statement stmt = connection.createStatement();

		        try{
		          stmt.executeUpdate(sqlString);  
		        } catch (SQLException e){
		        	 e.printStackTrace();
		            // just log, otherwise not much we can do
		        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, new StringBuffer().append("SQL execution failed: ").append(e.getMessage()).toString(), e, sqlString);  
		        } finally{
		        	DBConnectionManager.safeClose(stmt);
		        }       
		    }
		  
		  /**
		   * Counts ENTITY_COLUMN rows for the pair, comparing the entity name case-insensitively
		   * and the attribute name exactly. A row ACCOUNT with DN makes Account with DN mapped; a
		   * row Account with dn does not. A failed query is logged and gives false, which leads
		   * updateSchema to attempt the insert.
		   */
		  private boolean isMapped(Connection connection, String entity, String attribute) throws SQLException {
		        String thisMethod = "isMapped";

		        String sqlString = new StringBuffer().append("select count(*) from entity_column where lower(entity_name) = '").append(entity.toLowerCase()).append("' ")
		        .append("and attribute_name ='").append(attribute).append("'").toString();
		        Statement stmt = connection.createStatement();
		        ResultSet rs = null;
		        
		        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlString);
		        boolean returnValue = false;
		        
		        try{
		          rs = stmt.executeQuery(sqlString);
		          // count(*) returns one row, so true requires a count of at least one.
		          if ( rs.next() && rs.getInt(1) > 0 ) {
		              returnValue = true;
		          }
		          
		        } catch (SQLException e){
		            // just log, otherwise not much we can do
		        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, new StringBuffer().append("SQL execution failed: ").append(e.getMessage()).toString(), e, sqlString);  
		        }
		        finally{
		        	DBConnectionManager.safeClose(rs);
		        	DBConnectionManager.safeClose(stmt);
		        }       
		        
		        return returnValue;
		    }
		  
		  /**
		   * Loads the named class and turns a ClassNotFoundException into NoClassDefFoundError.
		   * Because that is an Error rather than an exception, a failure while initializing
		   * CLASS_NAME or traceLogger stops the class from initializing instead of leaving them
		   * unset.
		   */
		  static Class classForName(String className) {
		   		    try {
		   		      return Class.forName(className);
		   		     }
		   		    catch (ClassNotFoundException e) {
		   		      throw new NoClassDefFoundError(e.getMessage());
		   		       }
		   		   } 

}
