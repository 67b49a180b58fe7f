package com.ibm.itim.adhocreport.util.crystal;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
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

/**
 * Utility class for database operations (DDL).
 * The jdbc connection is also obtained from here.
 *
 */
class DatabaseUtility 
{
    public final static String CONST_STRING_DB2			     = "DB2";
    public final static String CONST_STRING_ORACLE		     = "ORACLE";
    public final static String CONST_STRING_SQLSERVER	     = "MS SQL SERVER";
	
    private static final String CLASS_NAME = DatabaseUtility.class.getName();
	
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(DatabaseUtility.class);

	/**
	 * Default ALTER-based version; schema is not used, so the table name is resolved against the
	 * connection's current schema.
	 */
	public void modifyTable(String schema, String tableName, Collection columnsToAdd, List columnsToRemove, String columnType, 
		Connection connect )throws SQLException	
	{
		String thisMethod = "modifyTable";
		// The same prefix is used for both the ADD and DROP COLUMN statements; each is one
		// statement covering all columns, run in that order.
		String cmd = "ALTER TABLE " + tableName + " ";
		StringBuffer sqlBuild = new StringBuffer(50);
		

        // Try to create a statement.
        //
        Statement stat = connect.createStatement();

        try
        {
			if ( columnsToAdd.size() > 0 )
			{
				Iterator iter = columnsToAdd.iterator();
				// first the add
				sqlBuild.append(cmd);
				sqlBuild.append("ADD ");
				while ( iter.hasNext() )
				{
					sqlBuild.append(iter.next());
					sqlBuild.append(" ");
					sqlBuild.append(columnType);
					sqlBuild.append(",");
				}
				// Removes the trailing comma; for columns A and B with type VARCHAR(64) this
				// leaves "ALTER TABLE t ADD A VARCHAR(64) B VARCHAR(64)".
				sqlBuild.setLength(sqlBuild.length()-1);
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, "adding cols : "+sqlBuild.toString());				
				stat.executeUpdate( sqlBuild.toString() );
			}
			if ( columnsToRemove.size() > 0 )
			{
				// next the drop
				sqlBuild.setLength(0);
				sqlBuild.append(cmd);
				Iterator iter = columnsToRemove.iterator();
				sqlBuild.append("DROP COLUMN ");
				while ( iter.hasNext() )
				{
					sqlBuild.append(iter.next());
					sqlBuild.append(",");
				}
				sqlBuild.setLength(sqlBuild.length()-1);
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, "dropping cols : "+sqlBuild.toString());				
				stat.executeUpdate( sqlBuild.toString() );
			}
		}
		finally
		{
			// close the stat
			DBConnectionManager.safeClose(stat);
		}
	}
	
	/**
	  Creates a new database table that is a copy of the existing table, but with the added columns and without the
	  dropped columns.  Then drops the old table and renames the new table.
	 */
	public void alterTableByCopyingData( String schema, String tableName,
		Collection columnsToAdd, List columnsToRemove, String columnType,
		Connection connect) throws SQLException
	{
 	   // The copy is built under "T_" plus the name, then swapped in by DROP and RENAME at the
 	   // end; a leftover T_ table from an earlier failed run makes the CREATE fail.
 	   String tempTableName = "T_" + tableName;
       ArrayList columnsToKeep = new ArrayList(5);
       Statement stat = connect.createStatement();

	   try
	   {
			//sort the dropped columns so they can be looked up by binary search
			Collections.sort(columnsToRemove, String.CASE_INSENSITIVE_ORDER);

	       ArrayList primaryKeys = new ArrayList(1);
           //Get all metadata for this table
           DatabaseMetaData meta = connect.getMetaData();

           //build primary key constraint in case we need to rebuild it
           StringBuffer primaryKeyBuff = new StringBuffer(", PRIMARY KEY (");                           
           int tempLength = primaryKeyBuff.length();
           //To get a list of primary keys, iterate thru the recordset
           ResultSet columnRS = meta.getPrimaryKeys(null, schema, tableName.toUpperCase());
           try
           {
            while (columnRS.next()) {                    
                primaryKeys.add(columnRS.getString(4));
                primaryKeyBuff.append(columnRS.getString(4)).append(",");
            }
           }
           finally {
               DBConnectionManager.safeClose(columnRS);   	            	   
           }
           
           //close the constraint if the table has any primary key columns
           boolean primaryKeyConstraint;           	
           // Only when at least one key column was appended is the trailing comma replaced by ")",
           // for example ", PRIMARY KEY (ID)".
           if(primaryKeyBuff.length() != tempLength){
                   primaryKeyBuff.setLength(primaryKeyBuff.length() - 1);
                   primaryKeyBuff.append( ")" );
                   primaryKeyConstraint = true;
           	}
           else{
           		primaryKeyConstraint = false;
           }

		   //create a new table that is a copy of the existing table but with the added
		   //columns and without the dropped columns.
	       StringBuffer sBuff = new StringBuffer("CREATE TABLE "+tempTableName);
           columnRS = meta.getColumns(null, schema, tableName.toUpperCase(), null);
           try
          {
            sBuff.append("(");
            while (columnRS.next()) {
                String columnName = columnRS.getString(4);
            	// A negative result means the column is not in the drop list, so it is kept and
            	// also copied in the INSERT below.
            	if(Collections.binarySearch(columnsToRemove, columnName, String.CASE_INSENSITIVE_ORDER) < 0){
                    columnsToKeep.add(columnName);
                        sBuff.append(columnName);
                        sBuff.append(" ");
                    String colType = columnRS.getString(6); 
                        sBuff.append(colType);
                    // Only character, binary and decimal types get their COLUMN_SIZE in parentheses,
                    // for example VARCHAR(128); decimal types also get their scale, e.g. DECIMAL(10,2).
                    if(takesSize(columnRS.getInt(5))){
                        sBuff.append("(");
                        sBuff.append(columnRS.getString(7));
                        if(columnRS.getInt(5) == Types.DECIMAL || columnRS.getInt(5) == Types.NUMERIC)
                            sBuff.append(",").append(columnRS.getInt(9));
                        sBuff.append(")");
                    }
                    // Key columns are declared NOT NULL so the re-created PRIMARY KEY constraint
                    // can be applied to them.
                    if(primaryKeys.contains(columnName)) sBuff.append(" NOT NULL ");
                    
                    sBuff.append(",");
            	}
            }
          }
          finally {
        	  DBConnectionManager.safeClose(columnRS);
          }
          //build "add" statement
          Iterator itr = columnsToAdd.iterator();
          while(itr.hasNext()){
            sBuff.append(itr.next());
            sBuff.append(" ");
            sBuff.append(columnType);
            sBuff.append(",");
          }
          //delete final comma
          sBuff.deleteCharAt(sBuff.length() - 1);
          if(primaryKeyConstraint)
             sBuff.append(primaryKeyBuff.toString());
          sBuff.append(" ) ");
           // With auto-commit on, each statement commits separately, so a failure after this point
           // leaves the temp table or an emptied original behind.
           stat.executeUpdate( sBuff.toString());
           


           //copy existing data into new table
		   sBuff.setLength(0);
		   sBuff.append("INSERT INTO ");
		   sBuff.append(tempTableName);
		   // Only kept columns are copied; the new columns start out null in every row.
		   itr = columnsToKeep.iterator();
		   sBuff.append(" (");
		   while(itr.hasNext()){
		       sBuff.append(itr.next());
		       sBuff.append(" ,");
		   }
		   //delete final comma
           sBuff.deleteCharAt(sBuff.length() - 1);
		   sBuff.append(") SELECT ");
		   itr = columnsToKeep.iterator();
		   while(itr.hasNext()){
		       sBuff.append(itr.next());
		       sBuff.append(",");
		   }
           //delete final comma
           sBuff.deleteCharAt(sBuff.length() - 1);
		   sBuff.append(" FROM ");
		   sBuff.append(tableName);
	       stat.executeUpdate( sBuff.toString());
		  
		   //drop old table and rename new one
           stat.executeUpdate( "DROP TABLE "+tableName);
           // The data is moved before the original table is dropped, so a failed copy never
           // reaches the drop.
           stat.executeUpdate( "RENAME "+tempTableName+" TO "+tableName);
       } //end of try

      finally {
	     // close the stat
		DBConnectionManager.safeClose(stat);
      }
    } //alterTableByCopyingData

    private static boolean takesSize(int dataType) {
        return dataType == Types.CHAR || dataType == Types.VARCHAR
            || dataType == Types.BINARY || dataType == Types.VARBINARY
            || dataType == Types.DECIMAL || dataType == Types.NUMERIC;
    }
	
    /**
	* Opens a database connection through the DriverManager and sets AutoCommit flag to true.
	* @throws SQLException
	*/
    public static Connection createJdbcConnection() throws SQLException {
		String thisMethod = "createJdbcConnection";
		Connection connection = null;

		try {
			// load the driver class
			Class.forName( PropertiesManager.gInstance().getProperty("enrole.database","database.jdbc.driver") ).newInstance();

			// get the conn using the information from the config.properties etc.
			// user who has access to the ENROLE DB
			// ask if the password is encrypted
			String isPwdEncrypted = PropertiesManager.gInstance().getProperty("enrole","enrole.password.database.encrypted");
			String dbPassword =  PropertiesManager.gInstance().getProperty("enrole.database","database.db.password");
			
			//if password is encrypted, decrypt it.
			if (isPwdEncrypted.equals("true")) {
				EncryptionManager eManager = EncryptionManager.getInstance();
				dbPassword = eManager.decrypt(dbPassword);
			}
			connection = DriverManager.getConnection( 
				PropertiesManager.gInstance().getProperty("enrole.database","database.jdbc.driverUrl") ,
				PropertiesManager.gInstance().getProperty("enrole.database","database.db.user"), dbPassword );
			
			connection.setAutoCommit(true);

		} catch ( Exception e ) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			// Releases a connection that was opened but failed in setAutoCommit before the error
			// is rethrown.
			closeJdbcConnection(connection);
			SQLException sql = new SQLException(e.getMessage());
			throw sql;
		}

		return connection;
	}

    /**
     * Opens a database connection through the DriverManager and sets AutoCommit flag to
     * the argument.
     * @param autoCommitValue
     * @throws SQLException
     */
    public static Connection createJdbcConnection(boolean autoCommitValue) throws SQLException {
		String thisMethod = "createJdbcConnection";
		Connection connection = null;

		try {
			// load the driver class
			Class.forName( PropertiesManager.gInstance().getProperty("enrole.database","database.jdbc.driver") ).newInstance();

			// get the conn using the information from the config.properties etc.
			// user who has access to the ENROLE DB
			// ask if the password is encrypted
			String isPwdEncrypted = PropertiesManager.gInstance().getProperty("enrole","enrole.password.database.encrypted");
			String dbPassword =  PropertiesManager.gInstance().getProperty("enrole.database","database.db.password");
			
			//if password is encrypted, decrypt it.
			if (isPwdEncrypted.equals("true")) {
				EncryptionManager eManager = EncryptionManager.getInstance();
				dbPassword = eManager.decrypt(dbPassword);
			}
			connection = DriverManager.getConnection( 
				PropertiesManager.gInstance().getProperty("enrole.database","database.jdbc.driverUrl") ,
				PropertiesManager.gInstance().getProperty("enrole.database","database.db.user"), dbPassword );
			
			connection.setAutoCommit(autoCommitValue);
			
		} catch ( Exception e ) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			closeJdbcConnection(connection);
			SQLException sql = new SQLException(e.getMessage());
			throw sql;
		}

		return connection;
    }
    
    /**
     * Performs a safeClose on the connection.
     * @param connection
     * @throws SQLException
     */
    public static void closeJdbcConnection(Connection connection) throws SQLException {
        if (connection != null)
        {
        	DBConnectionManager.safeClose(connection);
        	// Clearing the parameter has no effect on the caller's reference.
        	connection = null;
        }

    }
    
	/**
	 * Utility method to set a list of columns to empty in the given table. The list of columns
	 * is provided as a collection of String objects. If the list is empty, no action is taken.
	 * The connection object is expected to be a valid object on which the JDBC queries can be
	 * executed. This method does not consume the connection (does not close the connection)
	 * needs to be consumed by the caller via DbConnectionManager.safeClose(connection);
	 * 
	 * @param connection The connection object.
	 * @param columnsToSetEmpty The collection of Strings of column names that need to be set to empty string.
	 * @param tableName The tablename used in the query.
	 * @throws SQLException if the update cannot be executed.
	 */
	public void setColumnEmpty(Connection connection, Collection columnsToSetEmpty, String tableName) throws SQLException {
		if (columnsToSetEmpty.size() != 0) {
			StringBuffer queryBuff = new StringBuffer();
			// Builds one UPDATE without a WHERE clause, so every row is changed, for example
			// "update t set A='',B=''".
			queryBuff.append("update ").append(tableName).append(" set ");
			String strQuery = "";
			Iterator colItr = columnsToSetEmpty.iterator();
			int i = 0;
			while (colItr.hasNext()) {
				if (i == 0) {
					strQuery = new StringBuffer().append(strQuery).append(colItr.next()).append("=").append("''").toString();
					i++;
				} else {
					strQuery = new StringBuffer().append(strQuery).append(",").append(colItr.next()).append("=").append("''").toString();
				}
			}
			queryBuff.append(strQuery);
			
			Statement statement = connection.createStatement();
			statement.executeUpdate(queryBuff.toString());
			// The statement is not closed if executeUpdate throws.
			DBConnectionManager.safeClose(statement); 
		}
	}
	
}
