package com.ibm.itim.util;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * A wrapper class to cover the datasource being used.
 */
public class DBConnectionManager
{

    /**
     * Cached class literal for javax.sql.DataSource, loaded the first time getConnection runs.
     */
    static Class dataSourceClass;

    static Class dbConnectionManagerClass;

    // This is the location that we assume the datasource reference is in
    public final static String ENROLE_DATASOURCE_REFERENCE = "java:comp/env/jdbc/enroleDataSource";

    // This is the absolute location of the datasource.
    public final static String ENROLE_DATASOURCE_ABSOLUTE = "enroleDataSource";

    public final static String TYPE_DB2 = "DB2";

    public final static String TYPE_ORACLE = "ORACLE";

    public final static String TYPE_SQL = "SQL";

    public final static String TYPE_UNKNOWN = "UNKNOWN";

    /**
     * Set from "database.db.owner" in the static block when that property exists; otherwise keeps
     * this value.
     */
    public static String DBOWNER = "enrole";

    // SQL keywords we need to inspect SQL statements at runtime to extract these keywords.
    private static final String FROM_KEY = "FROM";

    private static final String WHERE_KEY = "WHERE";

    private static final String GROUP_KEY = "GROUP BY";

    private static final String HAVING_KEY = "HAVING";

    private static final String ORDER_KEY = "ORDER";

    private static final String SELECT_KEY = "SELECT";

    private static final String FOR_READ_ONLY = "FOR READ ONLY";

    /**
     * Must be initialised before tLogger and the static block, which both use CLASS_NAME; static
     * fields are set in textual order.
     */
    private static final String CLASS_NAME = (dbConnectionManagerClass==null?( dbConnectionManagerClass = loadClass("com.ibm.itim.util.DBConnectionManager")):dbConnectionManagerClass)
        .getName();

    // database type currently in use
    private static String databaseType = TYPE_DB2;

    // check whether SetTransactionIsolationLevel to Readcommit is necessary, by default false.
    private static boolean alwaysSetToRC = false;

    /**
     * Declared before the static block, so logging from that block sees a logger that already
     * exists.
     */
    private static PDLogger tLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    /**
     * Each property group is read in its own try, so a failure in one leaves the earlier and later
     * settings in place.
     */
    static
    {
        /* load up from propfile */
        PropertiesManager pmgr;
        String prop;
        try
        {
            pmgr = PropertiesManager.gInstance();

            prop = pmgr
                .getProperty("enrole.database", "database.db.owner");
            if (prop != null)
            {
                DBOWNER = prop;
            }
        }
        catch (IOException e)
        {
            getTraceLog().exception(Level.DEBUG_MIN, CLASS_NAME, "static initializer", e);
        }

        try
        {

            // On an IOException databaseType keeps TYPE_DB2, so row-limit and read-only rewriting
            // follow DB2 syntax.
            databaseType = determineDatabaseType();

        }
        catch (IOException e)
        {
            getTraceLog().exception(Level.DEBUG_MIN, CLASS_NAME, "static initializer", e);
        }

        try
        {
            pmgr = PropertiesManager.gInstance();
            prop = pmgr.getProperty("enrole",
                "enrole.appServer.alwayssetisolevelrc");
            if (prop != null)
            {
                // Boolean.valueOf is true only for "true" in any case; any other text gives false.
                alwaysSetToRC = Boolean.valueOf(prop).booleanValue();
            }
            if (getTraceLog().isLoggable(Level.DEBUG_MAX))
            {
                getTraceLog().text(Level.DEBUG_MAX, CLASS_NAME, "static initializer", "alwaysSetToRC: " + alwaysSetToRC);
            }
        }
        catch (IOException e)
        {
            getTraceLog().exception(Level.DEBUG_MAX, CLASS_NAME, "static initializer", e);
        }
    }

    /**
     * Obtains a connection from the given datasource. 
     * 
     * @param dataSource An indirect or absolute reference to the datasource, which
     * will depend on which type of app server we are using.
     * @param setToRC If true, indicates that the isolation level on the new connection will be set to
     *                Read committed. Otherwise, if false will use default of schema.
     *
     * @return A data source connection to the ENROLE database.
     *
     * @throws SQLException An unspecified SQL exception occurred while obtaining the database connection.
     * @throws NamingException Unable to obtain a database connection through the specified datasource reference
     */
    public static Connection getConnection(String dataSource, boolean setToRC) throws SQLException, NamingException
    {
        // The datasource is looked up by name each call; the cast fails if the name is bound to
        // something other than a DataSource.
        DataSource ds = (DataSource) EJBFactory.getHome(dataSource, dataSourceClass==null?( dataSourceClass = loadClass("javax.sql.DataSource")):dataSourceClass);

        Connection conn = ds.getConnection();

        try
        {
            // Either the caller or the "alwayssetisolevelrc" property can force read committed;
            // the property overrides a false argument.
            if (setToRC || alwaysSetToRC)
            {
                conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            }
        }
        catch (SQLException e)
        {
            // A failed isolation change is only logged; the connection is still returned at its
            // default isolation level.
            getTraceLog().exception(Level.DEBUG_MIN,
                CLASS_NAME, 
                "SQLException setting transaction isolation level - " +
                " SQL State - " + e.getSQLState() +
                " Error Code -" + e.getErrorCode() +
                " Error Message - " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            getTraceLog().exception(Level.DEBUG_MIN,
                CLASS_NAME, 
                "Exception setting transaction isolation level -" +
                " Error Message - " + e.getMessage(), e);
        }
        // Reading connection details costs extra driver calls, so it runs only when the most
        // detailed trace is on.
        if (getTraceLog().isLoggable(Level.DEBUG_MAX))
        {
            // Trace log the connection information
            logConnectionInfo(conn);
        }
        return conn;
    }

    /**
     * Obtains the datasource referred to by the constant {@link #ENROLE_DATASOURCE_REFERENCE}. The new 
     * connection will be set to an schema default.
     * 
     * @return A data source connection to the ENROLE database.
     *
     * @throws SQLException An unspecified SQL exception occurred while obtaining the database connection.
     * @throws NamingException Unable to obtain a database connection through the specified datasource reference
     */
    public static Connection getConnection() throws SQLException, NamingException
    {
        // Same as getConnection(false): the indirect reference, no isolation change unless
        // alwaysSetToRC is set.
        return getConnection(ENROLE_DATASOURCE_REFERENCE, false);
    }

	/**
	 * Determines which connection to get. Should be used by ejbs which may be 
	 * used for synchronous or asynchronous (scheduled/deferred)
     * @param background if true, uses the absolute datasource reference and sets the isolation level
     *                on the new connection to Read committed. Otherwise, if false will load up from the
     *                environment specific resource reference for the datasource (ie: java:comp/env/jdbc/enroleDataSource).
	 */
	public static Connection getConnection(boolean background) throws SQLException, NamingException
	{
        // Background work uses the absolute name and always read committed.
        if (background)
        {
            // Get the absolute reference
            return getConnection(ENROLE_DATASOURCE_ABSOLUTE, true);
        }
        else
        {
            // Get the indirect reference.
            return getConnection(ENROLE_DATASOURCE_REFERENCE, false);
        }
	}
	
    /**
     * Log connection information to trace log for debugging.
     */
    public static void logConnectionInfo(Connection conn)
    {
        try
        {
            int isoLevel = conn.getTransactionIsolation();
            String strIso = "";
            // An isolation code outside the five listed ones is logged as an empty string.
            if (isoLevel == Connection.TRANSACTION_NONE)
                strIso = "Transaction is not supported";
            else if (isoLevel == Connection.TRANSACTION_READ_COMMITTED)
                strIso = "Read Commited";
            else if (isoLevel == Connection.TRANSACTION_READ_UNCOMMITTED)
                strIso = "Read UnCommited";
            else if (isoLevel == Connection.TRANSACTION_REPEATABLE_READ)
                strIso = "Repeatable Read";
            else if (isoLevel == Connection.TRANSACTION_SERIALIZABLE)
                strIso = "Serializable";

            getTraceLog().text(Level.DEBUG_MAX,
                CLASS_NAME,
                "logConnectionInfo",
                "\r\nConnection Information: " + "\r\n        Connection:     " + conn.toString()
                                                    + "\r\n        Auto Commit:    " + conn.getAutoCommit()
                                                    + "\r\n\t\t Isolation Level:" + strIso);
        }
        catch (SQLException e)
        {
            getTraceLog().exception(Level.DEBUG_MIN, CLASS_NAME, "logConnectionInfo", e);
        }

    }


    /**
     * Get the type of database being currently used
     */
    public static String getDatabaseType()
    {
        return databaseType;
    }

    /**
     * Add row limit to sql string. 
     * 
     */
    public static String addRowLimitToSQLSelectString(String sqlString, long size)
    {

        return addRowLimitToSQLSelectString(databaseType, sqlString, size);
    }

        
        /**
         * " FOR READ ONLY" to the SELECT statement if the underlying database is DB2 
         * and no change on other databases. This can just be appended to the end of a sql string.
         *  
         * @param sqlString The original DB2 SQL select string
         */
        public static String addForReadOnlyToSQLSelectString(String sqlString)
        {
            // Comparison is exact, so databaseType must hold one of the TYPE_ constants; the
            // others return the text unchanged.
            if (databaseType.equals(TYPE_DB2)) 
            {
                StringBuffer appendedSQLString = new StringBuffer();
                appendedSQLString.append(sqlString);
                appendedSQLString.append(" ");
                appendedSQLString.append(FOR_READ_ONLY);
                return appendedSQLString.toString();
        
            } else if (databaseType.equals(TYPE_ORACLE))
            {
                return sqlString;
            } else if (databaseType.equals(TYPE_SQL))
            {
                return sqlString;
            } else
            {
                return sqlString;
            }
    }
    /**
	 * Closes database connection resources by closing the connection, statement and result set
	 * 
	 * @param conn The Connection to close
	 * @param stmt The Statement to close
	 * @param resultSet The ResultSet to close
	 */
    public static void safeClose(Connection conn, Statement stmt, ResultSet resultSet)
    {
                // Closing in nested finally blocks means the statement and connection are still
                // closed if an earlier close throws; order is result set, statement, then
                // connection.
                try
                {
						safeClose(resultSet);
						resultSet = null;
                }
                finally
                {
					try
					{
						safeClose(stmt);
						stmt = null;
					}
					finally
					{
						safeClose(conn);
						conn = null;
					}
                }
    }
    
    /**
	 * Closes database connection resources by closing the connection, prepared statement and result set
	 * 
	 * @param conn The Connection to close
	 * @param preparedStmt The Prepared Statement to close
	 * @param resultSet The ResultSet to close
	 */
    public static void safeClose(Connection conn, PreparedStatement preparedStmt, ResultSet resultSet)
    {
                // Same ordering as the Statement variant; a call with a PreparedStatement picks
                // this overload, the more specific one.
                try
                {
						safeClose(resultSet);
						resultSet = null;
                }
                finally
                {
					try
					{
						safeClose(preparedStmt);
						preparedStmt = null;
					}
					finally
					{
						safeClose(conn);
						conn = null;
					}
                }
    }
	/**
	 * Closes the connection in a try block
	 * 
	 * @param conn The Connection to close
	 */
    public static void safeClose(Connection conn)
    {
        if (conn != null)
        {
            try
            {
                // Close errors are logged and swallowed, so callers can use this in finally blocks
                // without masking another exception.
                conn.close();
                conn = null;
            }
            catch (Exception e)
            {
                getTraceLog().exception(Level.DEBUG_MIN, CLASS_NAME, "safeClose(conn)", e);
            }
        }

    }

	/**
	 * Closes the statement in a try block
	 * 
	 * @param stmt The Statement to close
	 */
    public static void safeClose(Statement stmt)
    {
        if (stmt != null)
        {
            try
            {
                stmt.close();
                stmt = null;
            }
            catch (Exception e)
            {
            	getTraceLog().exception(Level.DEBUG_MIN, CLASS_NAME, "safeClose(stmt)", e);
            }
        }
    }
	/**
	 * Closes the prepared statement in a try block
	 * 
	 * @param stmt The Prepared Statement to close
	 */
    public static void safeClose(PreparedStatement stmt)
    {
        if (stmt != null)
        {
            try
            {
                stmt.close();
                stmt = null;
            }
            catch (Exception e)
            {
            	getTraceLog().exception(Level.DEBUG_MIN, CLASS_NAME, "safeClose(stmt)", e);
            }
        }
    }

    /**
	 * Closes the resultset in a try block
	 * 
	 * @param rs The ResultSet to close
	 */
    public static void safeClose(ResultSet rs)
    {
        if (rs != null)
        {
            try
            {
                rs.close();
                rs = null;
            }
            catch (Exception e)
            {
            	getTraceLog().exception(Level.DEBUG_MIN, CLASS_NAME, "safeClose(rs)", e);
            }
        }
    }

    /**
     * This method returns true if the database supports batch inserts for LOBs/streams,
     * which is the case for every database type except Oracle.
     * @return Whether this driver supports batch inserts of streams
     */
    public static boolean isBatchInsertSupportedForStreams() {
        // An UNKNOWN database type counts as supporting batch stream inserts.
        return !TYPE_ORACLE.equals(DBConnectionManager.getDatabaseType());        
    }
    
    /**
     * Add row limit to sql string. 
     * 
     * @param dbType Manually set what DB you want
     * @param sqlString The original SQL select string
     * @param size maximum number of row per query.
     */
    private static String addRowLimitToSQLSelectString(String dbType, String sqlString, long size)
    {
        // Example: "SELECT a FROM t" with size 10 becomes "SELECT a FROM t FETCH FIRST 10 ROWS
        // ONLY ".
        if (dbType.equals(TYPE_DB2))
        {
            StringBuffer appendedSQLString = new StringBuffer();
            appendedSQLString.append(sqlString);
            appendedSQLString.append(" FETCH FIRST ");
            appendedSQLString.append(size);
            appendedSQLString.append(" ROWS ONLY ");
            return appendedSQLString.toString();
        }
        else if (dbType.equals(TYPE_ORACLE))
        {
            // Wraps the whole query so ROWNUM is applied after the inner ordering; e.g. size 10
            // gives "... ) RLIMIT_TEMP WHERE ROWNUM <= 10".
            StringBuffer appendedSQLString = new StringBuffer();
            appendedSQLString.append("SELECT RLIMIT_TEMP.* FROM (");
            appendedSQLString.append(sqlString);
            appendedSQLString.append(") RLIMIT_TEMP WHERE ROWNUM <= ");
            appendedSQLString.append(size);
            return appendedSQLString.toString();
        }
        else if (dbType.equals(TYPE_SQL))
        {
            // The search is case-sensitive and uses the first "SELECT"; e.g. "SELECT a FROM t"
            // with size 5 becomes "SELECT top 5  a FROM t".
            int locSelect = sqlString.indexOf( SELECT_KEY );
            if (locSelect != -1)
            {
                StringBuffer appendedSQLString = new StringBuffer();
                appendedSQLString.append(sqlString.substring( 0, locSelect + SELECT_KEY.length()));
                appendedSQLString.append(" top ");
                appendedSQLString.append(size);
                appendedSQLString.append(" ");
                appendedSQLString.append(sqlString.substring( locSelect + SELECT_KEY.length()));
                
                return appendedSQLString.toString();
            }
        }
        else
        {
            return sqlString;
        }
        // reached only when the sql select string has no SELECT keyword
        return sqlString;

    }

    /**
     * Add row limit to request SQL string. 
     * 
     * @param sqlString The original SQL select string
     * @param size maximum number of row per query.
     * @param isAuditLogJoin to indicate whether a join the string is for a join with the AuditLog or not.
     */
    public static String addRowLimitToRequestSQLSelectString(String sqlString, long size, boolean isAuditLogJoin)
    {

        return addRowLimitToRequestSQLSelectString(databaseType, sqlString, size, isAuditLogJoin);
    }

    /**
     * Add row limit to request SQL string. 
     * 
     * @param dbType Manually set what DB you want
     * @param sqlString The original SQL select string
     * @param size maximum number of row per query.
     * @param isAuditLogJoin to indicate whether a join the string is for a join with the AuditLog or not.
     */
    private static String addRowLimitToRequestSQLSelectString(String dbType, String sqlString, long size, boolean isAuditLogJoin)
    {
        // No parsing is done for DB2, so the clause goes after any ORDER BY already in the text.
        if (dbType.equals(TYPE_DB2))
        {
            StringBuffer appendedSQLString = new StringBuffer();
            appendedSQLString.append(sqlString);
            appendedSQLString.append(" FETCH FIRST ");
            appendedSQLString.append(size);
            appendedSQLString.append(" ROWS ONLY ");
            return appendedSQLString.toString();
        }
        else if (dbType.equals(TYPE_ORACLE))
        {
            // FROM is searched in upper case, but the indexes are applied to the original text,
            // which has the same length.
            String upperCaseString =  sqlString.toUpperCase();
            int locFrom = upperCaseString.indexOf(FROM_KEY);
            StringBuffer appendedSQLString = new StringBuffer();
            // For the audit log join the caller's text must already hold an unclosed opening
            // parenthesis, as only the closing one is added here.
            if (isAuditLogJoin)
            {
                appendedSQLString.append(sqlString);
                appendedSQLString.append(") WHERE ROWNUM <= ");
                appendedSQLString.append(size);
                return appendedSQLString.toString();
            } 
            else
            {
                // Repeats the text up to and including the first FROM, then nests the full query
                // as a subquery; a query without FROM gives locFrom -1, so only the first three
                // characters are copied before the subquery.
                appendedSQLString.append(sqlString.substring(0, locFrom + FROM_KEY.length()));
                appendedSQLString.append(" (");
                appendedSQLString.append(sqlString);
                appendedSQLString.append(") ");
                appendedSQLString.append(WHERE_KEY);
                appendedSQLString.append(" ROWNUM <= ");
                appendedSQLString.append(size);
                return appendedSQLString.toString();
            }
        }
        else if (dbType.equals(TYPE_SQL))
        {
            // Case-sensitive; a lower-case "select" is not found and the text is returned without
            // a limit.
            int locSelect = sqlString.indexOf( SELECT_KEY );
            if (locSelect != -1)
            {
                StringBuffer appendedSQLString = new StringBuffer();
                appendedSQLString.append(sqlString.substring( 0, locSelect + SELECT_KEY.length()));
                appendedSQLString.append(" top ");
                appendedSQLString.append(size);
                appendedSQLString.append(" ");
                appendedSQLString.append(sqlString.substring( locSelect + SELECT_KEY.length()));
                
                return appendedSQLString.toString();
            }
        }
        else
        {
            return sqlString;
        }
        // reached only when the sql select string has no SELECT keyword
        return sqlString;

    }


    /**
     * Retrieves the logger used by this class.
     * 
     * @return PDLogger The trace logger.
     */
    private static PDLogger getTraceLog()
    {
        return tLogger;
    }


    private static String determineDatabaseType() throws IOException
    {
        String name = PropertiesManager.gInstance().getProperty(
            "enrole.database", "database.db.type");
        // Logs the raw property value before matching, so an unrecognised type can be seen in the
        // trace.
        tLogger
            .text(Level.DEBUG_MAX,
                  dbConnectionManagerClass==null?( dbConnectionManagerClass = loadClass("com.ibm.itim.util.DBConnectionManager")):dbConnectionManagerClass,
                "getDatabaseType", "database type=" + name);

        // Matched by substring in this order, so a value containing both "DB2" and "SQL" counts as
        // DB2; a null value throws NullPointerException here.
        if (name.indexOf("DB2") != -1)
            return TYPE_DB2;
        if (name.indexOf("ORACLE") != -1)
            return TYPE_ORACLE;
        if (name.indexOf("SQL") != -1)
            return TYPE_SQL;

        return TYPE_UNKNOWN;
    }

    /* 
     * Load up a class, map potential ClassNotFoundException to NoClassDefFoundError
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
