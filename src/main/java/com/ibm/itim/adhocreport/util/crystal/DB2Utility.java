package com.ibm.itim.adhocreport.util.crystal;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * DB2 specific implementation of the database utility class. This is used for DB2 specific
 * database operations.
 *
 */
class DB2Utility extends DatabaseUtility 
{
	/**
	 * DB2 specific implementation of the method that modifies the table.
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
		// DB2 gets no in-place ALTER here; the table is always rebuilt by copying its data into a
		// new table.
		alterTableByCopyingData(schema, tableName, columnsToAdd, columnsToRemove, columnType, connect);
	}
}
