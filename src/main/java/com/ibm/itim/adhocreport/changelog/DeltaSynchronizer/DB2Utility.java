/*
 * DB2 variant of DatabaseUtility whose modifyTable hands every argument unchanged to the inherited
 * alterTableByCopyingData.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

class DB2Utility extends DatabaseUtility
{
	public void modifyTable(String schema, String tableName, Collection columnsToAdd, List columnsToRemove, String columnType, Connection connect) throws SQLException
	{
		alterTableByCopyingData(schema, tableName, columnsToAdd, columnsToRemove, columnType, connect);
	}
}
