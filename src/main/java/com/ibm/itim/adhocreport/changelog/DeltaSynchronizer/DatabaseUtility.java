/*
 * Changes a table's column set over JDBC and opens and closes the JDBC connection used for it.
 * modifyTable issues ALTER TABLE statements in place, while alterTableByCopyingData reads the
 * table's primary keys and columns from database metadata, creates a copy without the removed
 * columns and with the added ones, copies the rows, drops the original and renames the copy. Both
 * table methods work on a connection passed in by the caller and close only the Statement they
 * create. createJdbcConnection builds a connection from configured properties, and
 * closeJdbcConnection closes it.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class DatabaseUtility {
	
	public static final String CONST_STRING_DB2 = "DB2";
	
	/** constant representing the value of database type ORACLE */
	public static final String CONST_STRING_ORACLE = "ORACLE";
	
	/** constant representing the value of database type Cloudscape */
	public static final String CONST_STRING_CLOUDSCAPE = "CLOUDSCAPE";
	
	public static final String CONST_STRING_SQLSERVER = "MS SQL SERVER";
	

	
	private static final String CLASS_NAME =DatabaseUtility.class.getName();
	
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(DatabaseUtility.class);
	
	/**
	 * Alters the given table in place, adding the given columns with the given column type
	 * and dropping the columns to remove.
	 */
	public void modifyTable(String schema, String tableName,Collection columnsToAdd, List columnsToRemove, String columnType, Connection connect ) throws SQLException{
		String thisMethod = "modifyTable";
		// One prefix serves both the ADD and the DROP statements; the schema argument is not used
		// in building them.
		String cmd = "ALTER TABLE " + tableName + " ";
		Iterator iter;
		StringBuffer sqlBuild=new StringBuffer(50);
		Statement stat = connect.createStatement();
		try{
			// Every new column gets the same columnType, all in one statement, e.g. columns {X,Y}
			// with VARCHAR(20) give "ALTER TABLE T ADD X VARCHAR(20),Y VARCHAR(20)".
			if (columnsToAdd.size()>0) {
				iter = columnsToAdd.iterator();
				sqlBuild.append(cmd);
				sqlBuild.append("ADD ");
				while (iter.hasNext()) {
					sqlBuild.append(iter.next());
					sqlBuild.append(" ");
					sqlBuild.append(columnType);
					sqlBuild.append(",");
				}
				// Removes the trailing comma; the size check above guarantees at least one was
				// written.
				sqlBuild.setLength(sqlBuild.length()-1);
				traceLogger.text(Level.DEBUG_MAX,CLASS_NAME,thisMethod,DatabaseUtility.class.getName() + "ADDING COLS : " 	+ sqlBuild.toString());
				stat.executeUpdate(sqlBuild.toString());
			}
			// Runs after the ADD, so if the ADD throws no columns are dropped.
			if (columnsToRemove.size()>0) {
				sqlBuild.setLength(0);
				sqlBuild.append(cmd);
				iter = columnsToRemove.iterator();
				sqlBuild.append("DROP COLUMN ");
				while (iter.hasNext()) {
					sqlBuild.append(iter.next());
					sqlBuild.append(",");
				}
				sqlBuild.setLength(sqlBuild.length()-1);
				traceLogger.text(Level.DEBUG_MAX,CLASS_NAME,thisMethod,DatabaseUtility.class.getName() + "Dropping COLS : "  + 	sqlBuild.toString());
				stat.executeUpdate(sqlBuild.toString());
			}
		}
		finally{
			try {
				// A close failure is only logged, so it cannot replace an exception thrown by the
				// statements above.
				stat.close();
			} 
			catch (SQLException e) {
				traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,thisMethod,e,e.getMessage() + " - Failed to close resource");
			}
		}
		
	}
	
	/**
	 * Rebuilds the table through a temporary copy: creates the copy with the kept and new columns,
	 * copies the kept data, drops the original and renames the copy to the original name.
	 */
	public void alterTableByCopyingData(String schema, String tableName,Collection columnsToAdd, List columnsToRemove, String columnType, Connection connect )throws SQLException{
		String thisMethod = "alterTableByCopyingData";
		// The copy is named with a "T_" prefix, so a table of that name must not already exist.
		String tempTableName="T_"+tableName;
		Iterator itr;
		String columnName;
		ArrayList columnsToKeep = new ArrayList(5);
		Statement stat; 
		stat = connect.createStatement();
		try{
			// Sorts the caller's list in place with the same comparator that binarySearch uses
			// below; binarySearch needs this order to find names.
			Collections.sort(columnsToRemove,String.CASE_INSENSITIVE_ORDER);
			ArrayList primaryKeys= new ArrayList(1);
			DatabaseMetaData meta = connect.getMetaData();
			StringBuffer primaryKeyBuff= new StringBuffer(", PRIMARY KEY (");
			
			// Records the prefix length so the check below can tell whether any key column was
			// appended.
			int tempLength=primaryKeyBuff.length();
			// Metadata is looked up with the upper-cased table name; column 4 of the JDBC
			// primary-key result is COLUMN_NAME.
			ResultSet columnRS = meta.getPrimaryKeys( null,schema, tableName.toUpperCase() );
			try{
			while (columnRS.next()){
				primaryKeys.add(columnRS.getString(4));
				primaryKeyBuff.append(columnRS.getString(4));
				primaryKeyBuff.append(",");
			}
			}
			finally{
				try {
					columnRS.close();
				} 
				catch (SQLException e) {
					traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,thisMethod,e,e.getMessage() + " - Failed to close resource");
				}
			}
			boolean primaryKeyConstraint;
			// With keys ID and NAME the buffer becomes ", PRIMARY KEY (ID,NAME)".
			if (primaryKeyBuff.length()!=tempLength){
				primaryKeyBuff.setLength(primaryKeyBuff.length()-1);
				primaryKeyBuff.append(")");
				primaryKeyConstraint=true;
			}
			else{
				primaryKeyConstraint=false;
			}
			StringBuffer sBuff= new StringBuffer("CREATE TABLE "+tempTableName);
			// In the JDBC column result, 4 is COLUMN_NAME, 5 DATA_TYPE, 6 TYPE_NAME, 7 COLUMN_SIZE
			// and 9 DECIMAL_DIGITS.
			columnRS=meta.getColumns(null, schema, tableName.toUpperCase(),null);
			try{
			sBuff.append("(");
			while(columnRS.next()){
				columnName=columnRS.getString(4);
				// Removed columns are matched case-insensitively and left out of both the new
				// table and the data copy.
				if (Collections.binarySearch(columnsToRemove,columnName, String.CASE_INSENSITIVE_ORDER)>=0)
					continue;
				columnsToKeep.add(columnName);
				sBuff.append(columnName);
				sBuff.append(" ");
				String colType=columnRS.getString(6);
				sBuff.append(colType);
				// Integer, date and time types get no size suffix; decimal types are written as
				// TYPE(size,scale) and every other type as TYPE(size), e.g. VARCHAR(255).
				int dataType=columnRS.getInt(5);
				if (!colType.equalsIgnoreCase("SMALLINT") && dataType!=Types.SMALLINT
						&& dataType!=Types.INTEGER && dataType!=Types.BIGINT
						&& dataType!=Types.DATE && dataType!=Types.TIME
						&& dataType!=Types.TIMESTAMP){
					sBuff.append("(");
					sBuff.append(columnRS.getString(7));
					if (dataType==Types.DECIMAL || dataType==Types.NUMERIC){
						sBuff.append(",");
						sBuff.append(columnRS.getInt(9));
					}
					sBuff.append(")");
				}
				// Key columns are declared NOT NULL so the PRIMARY KEY clause can be applied to
				// them.
				if (primaryKeys.contains(columnName))
					sBuff.append(" NOT NULL ");
				sBuff.append(",");
			}
			}
			finally{
				try {
					columnRS.close();
				} 
				catch (SQLException e) {
					traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,thisMethod,e,e.getMessage() + " - Failed to close resource");
				}
			}
			
			// Added columns come after the kept ones and all use columnType.
			for (itr = columnsToAdd.iterator();itr.hasNext();){
				sBuff.append(itr.next());
				sBuff.append(" ");
				sBuff.append(columnType);
				sBuff.append(",");
			}
			// Strips the last comma; this assumes at least one kept or added column.
			sBuff.deleteCharAt(sBuff.length()-1);
			if ( primaryKeyConstraint) sBuff.append(primaryKeyBuff.toString());
			sBuff.append(" ) ");
			traceLogger.text(Level.DEBUG_MAX,CLASS_NAME,thisMethod,"Creating a temperory Parent table-"  + sBuff.toString());
			stat.executeUpdate(sBuff.toString());
			sBuff.setLength(0);
			// Builds "INSERT INTO T_x (a ,b ) SELECT a,b FROM x"; added columns receive no copied
			// values.
			sBuff.append("INSERT INTO "); 
			sBuff.append(tempTableName);
			itr = columnsToKeep.iterator();
			sBuff.append(" (");
			while(itr.hasNext()){
				sBuff.append(itr.next());
				sBuff.append(" ,");
			}
			sBuff.deleteCharAt(sBuff.length()-1);
			sBuff.append( ") SELECT ");
			itr = columnsToKeep.iterator();
			while(itr.hasNext()){
				sBuff.append(itr.next());
				sBuff.append(",");
			}
			sBuff.deleteCharAt(sBuff.length()-1);
			sBuff.append(" FROM ");
			sBuff.append(tableName);
			traceLogger.text(Level.DEBUG_MAX,CLASS_NAME,thisMethod,"Copying data to temperory table-"  + sBuff.toString());
			stat.executeUpdate(sBuff.toString());
			// The original is dropped only after the copy succeeded; an earlier failure leaves the
			// original table, and possibly the T_ table, in place.
			stat.executeUpdate("DROP TABLE "+tableName);
			stat.executeUpdate("RENAME "+tempTableName+" TO "+tableName);

		}
		finally{
			try {
				stat.close();
			} 
			catch (SQLException e) {
				traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,thisMethod,e,e.getMessage() + " - Failed to close resource");
			}
		}
		
	}

	
	/**
	 * Loads the configured driver class, then connects with the configured URL, user and password.
	 */
	public static Connection createJdbcConnection() throws SQLException {
		String thisMethod ="createJdbcConnection";
		Connection connection=null;
		try {
			Class.forName(PropertiesManager.gInstance().getProperty("enrole.database","database.jdbc.driver")).newInstance();
			String isPwdEncrypted=PropertiesManager.gInstance().getProperty("enrole","enrole.password.database.encrypted");
			String dbPassword=PropertiesManager.gInstance().getProperty("enrole.database", "database.db.password");
			// The password is decrypted only when the flag is exactly "true"; any other value uses
			// the stored password as is.
			if ( isPwdEncrypted.equals("true") ) { 
				/* Instantiate an Encryption manager */
				EncryptionManager eManager = EncryptionManager.getInstance();
				/* decrypt the database password */
				dbPassword = eManager.decrypt( dbPassword );
			}
			connection= DriverManager.getConnection(PropertiesManager.gInstance().getProperty("enrole.database", "database.jdbc.driverUrl"), PropertiesManager.gInstance().getProperty("enrole.database","database.db.user"), dbPassword);
			// With auto-commit on, each statement commits by itself, so a later failure does not
			// undo earlier steps.
			connection.setAutoCommit(true);
			return connection;
		} 
		catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,thisMethod,e,e.getMessage() + " - Error creating jdbc connection");
			// A connection opened before the failure is closed so it is not left open.
			if(connection != null) {
				closeJdbcConnection(connection);
			}
			// Any failure, including a missing driver class or property, is rethrown as an
			// SQLException that carries only the message.
			throw new SQLException(e.getMessage());
		}
	}

	
	public static void closeJdbcConnection( Connection connection) throws SQLException {
		String thisMethod ="closeJdbcConnection";
		try {
			// A failure on close is logged and not rethrown.
			connection.close();
		} 
		catch (SQLException e) {
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,thisMethod,e,e.getMessage() + " - Error closing connection");
			
		}
	}
	
}
