package com.ibm.itim.adhocreport.util.crystal;

import com.ibm.itim.util.DBConnectionManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Oracle specific implementation of the database utility class. This is used for Oracle specific
 * database operations.
 *
 */
class OracleUtility extends DatabaseUtility 
{
	
	
	/**
	 * Oracle specific implementation of the method that modifies the table.
	 * 
	 * @param schema The schemaname of the table to be modifed.
	 * @param tableName The table name to be modified.
	 * @param columnsToAdd The list of columns to be added.
	 * @param columnsToRemove The String list of columns to be removed.
	 * @param columnType The type of the columns to added.
	 * @param connect The database connection handle to be used.

	 */
	 public void modifyTable(String schema, String tableName, Collection columnsToAdd, List columnsToRemove, String columnType, 
		Connection connect )throws SQLException	
	{
		// Try to create a statement.
		//
		Statement stat = connect.createStatement();

		
		try {
			String cmd = null;
			if ( columnsToAdd.size() > 0 ) {
				Iterator iter = columnsToAdd.iterator();
				while ( iter.hasNext() ) {
					// One ALTER per column, qualified with the schema; if one fails, columns
					// already added stay added and the drops are never run.
					cmd = "ALTER TABLE " + schema + "." +tableName + " ADD " + iter.next() + " " + columnType;
					stat.executeUpdate( cmd );
				}
			}
			if ( columnsToRemove.size() > 0 ) {
				Iterator iter = columnsToRemove.iterator();
				while ( iter.hasNext() ) {
					// Columns are dropped one at a time after every add has finished.
					cmd = "ALTER TABLE " + schema + "." +tableName + " DROP COLUMN " + iter.next();
					stat.executeUpdate( cmd );
				}
			}
		} finally {
			// close the stat
			DBConnectionManager.safeClose(stat);
		}
	}
}
