/*
 * Static helpers that read the ITIM database to decide which tables the adhoc reporting metadata
 * already covers, and to list the other tables and views in the ENROLE schema with their column
 * names. isITIMTable(String) opens and closes a pooled connection and delegates to the Connection
 * variant. The other methods run on the caller's connection and leave it open. getITIMTableColumns
 * builds a skip list from ENTITY_COLUMN, the COLUMN_REPORT entities and a deny-list property, then
 * walks the JDBC metadata and maps each remaining table to its columns.
 */
package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * This class will have all the ITIM database values like the list of table
 * names and their columns.
 */

public class ITIMDBValues {
    /**
     * Name of the properties set whose "tables" entry holds the comma-separated deny list that
     * getITIMTableColumns reads.
     */
    private final static String REPORT_TABLE_DENY = "adhoc.denytables";
    //cached statics
    private final static String CLASS_NAME = ITIMDBValues.class.getName();
    private static Vector itimTableList = null;

    /* trace logger */
    private final static PDLogger traceLogger = JLogUtil.getTraceLogger(ITIMDBValues.class);
    /* message logger */
    private final static SystemLog messageLogger = SystemLog.getInstance();

    public ITIMDBValues() {
        ;
    }

    //check if a table is ITIM table
    public static boolean isITIMTable (String table, Connection con)
    throws SQLException {
        // Starts true and becomes false once any ENTITY_COLUMN.TABLE_NAME equals the name,
        // ignoring case, so true means the table is not yet registered. An empty ENTITY_COLUMN
        // yields true, and the loop reads every row even after a match.
        boolean result = true;

        // create statement
        Statement statement = con.createStatement();
        try {

            // execute query
            String query = "SELECT ENTITY_COLUMN.TABLE_NAME FROM ENTITY_COLUMN";
            ResultSet rs = statement.executeQuery(query);
            try {

                // check if input table is already known
                while (rs.next()) {
                    if (table.equalsIgnoreCase(rs.getString(1))) {
                        result = false;
                    }
                }
            } finally {
                // close result set
                DBConnectionManager.safeClose(rs);
            }
        } finally {
            // close statement
            DBConnectionManager.safeClose(statement);
        }

        // return result
        return result;
    }

    /**
     * Looks the name up among tables and views of the ENROLE schema through JDBC metadata, where
     * column 3 is TABLE_NAME, and returns true on the first case-insensitive match. Any Throwable,
     * including a failed query, is logged as a warning and the method returns false, the same
     * result as an absent table.
     */
    public static boolean listITIMTable (String table, Connection con)
    throws SQLException {
        boolean retValue = false;
        try {

            String[] type = {"TABLE", "VIEW"};
            DatabaseMetaData dbmd = con.getMetaData();
            //TODO: host the schema from property
            ResultSet rsTables = dbmd.getTables(null, "ENROLE", null, type);
            while (rsTables.next()){
                String dbVal = rsTables.getString(3);
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "listITIMTable", "Value returned from DB = " + dbVal);
                if (dbVal.equalsIgnoreCase(table)){
                    return true;
                }
            }

        }catch(Throwable t) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "listITIMTable", t, "Failed to close resource");
            messageLogger.logWarning(CLASS_NAME, "listITIMTable", "com.ibm.itim.adhocreport.RESOURCE_COULD_NOT_BE_CLOSED");
        }
        // return result
        return retValue;

    }

    public static boolean isITIMTable(String table)
    throws SQLException, NamingException {
        boolean result = true;

        // cut schema name
        if (table.indexOf('.') > 0) {
            // Keeps the text before the first dot, so "ENTITY.X" becomes "ENTITY"; a name that
            // starts with a dot stays whole because indexOf returns 0 there.
            table = table.substring(0, table.indexOf('.'));
        }

        // establish connection
        Connection con = DBConnectionManager.getConnection();
        // The connection is closed in finally, so it goes back even when the query throws.
        try {
            result = isITIMTable(table, con);
        } finally {
            // close connection
            DBConnectionManager.safeClose(con);
        }

        // return result
        return result;
    }

    // returns mapping of tablename -> columns, containing all ITIM tables which
    // are not already stored in the underlying metadata database
    public static HashMap getITIMTableColumns(Connection con)
    throws SQLException, NamingException {
        // Keys are table names as the driver returns them, not upper-cased; values are Vectors of
        // column names. knownTables holds upper-cased entity and table names to skip.
        HashMap result = new HashMap();
        Vector knownTables = new Vector();

        Vector reportTables = new Vector();
        // perform select

        String exclude = "SELECT ENTITY_COLUMN.ENTITY_NAME, ENTITY_COLUMN.TABLE_NAME FROM ENTITY_COLUMN";
        Statement statement = con.createStatement();
        try {
            ResultSet rs = statement.executeQuery(exclude);
            try {
                while (rs.next()) {
                    knownTables.add(rs.getString(1).toUpperCase());
                    knownTables.add(rs.getString(2).toUpperCase());
                }
            } finally {
                DBConnectionManager.safeClose(rs);
            }

            // The first result set is closed before the same Statement runs its second query,
            // because a JDBC Statement keeps only one open ResultSet.
            String reportEntity = "SELECT DISTINCT ENTITY_NAME FROM COLUMN_REPORT";
            rs = statement.executeQuery(reportEntity);
            try {
            	while (rs.next()) {
            		reportTables.add(rs.getString(1).toUpperCase());
            	}
            } finally {
            	DBConnectionManager.safeClose(rs);
            }	
        } finally {
            DBConnectionManager.safeClose(statement);
        }

        /*exclude the denied tables from the properties, unless a report already uses them*/
        try{
            // A denied table stays visible when COLUMN_REPORT already uses it. Example: tables="
            // users, AUDIT" with AUDIT in a report gives the tokens USERS and AUDIT, and only
            // USERS is added to knownTables.
            String exclTables = PropertiesManager.gInstance().getProperties(REPORT_TABLE_DENY).getProperty("tables");
            StringTokenizer st = new StringTokenizer(exclTables, ",");
            while(st.hasMoreTokens()){
                String table = st.nextToken().trim();
                if(reportTables.contains(table.toUpperCase())){
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getITIMTableColumns","A table which appears in the denied tables list is used in a report. This table will be visible in the report designer");
                    messageLogger.logWarning(CLASS_NAME, "getITIMTableColumns", "com.ibm.itim.adhocreport.TABLE_DENIED");
                    continue;
                }                
                knownTables.add(table.toUpperCase());
            }
        }catch(Exception e)
        {
            // Any failure here is only logged, and the listing goes on without a deny list. One
            // example is a null "tables" entry, which makes StringTokenizer throw.
            messageLogger.logWarning(CLASS_NAME, "getITIMTableColumns", "com.ibm.itim.adhocreport.MISSING_PROPERTY_FILE");
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getITIMTableColumns", e,e.getMessage());
        }
        
        reportTables.clear();
        reportTables = null;
        
        //TODO:implement a way to get the db specific schema
        // get metadata from connection

        DatabaseMetaData dbmd = con.getMetaData();
        // Checks every table and view in ENROLE and skips known names and names starting with
        // user_ or USER_. Column 4 of getColumns is COLUMN_NAME.
        ResultSet rsTables = dbmd.getTables(null, "ENROLE", "%", new String[]{"TABLE", "VIEW"});
        while (rsTables.next()) {
            // get table name
            String table = rsTables.getString(3);
            // check if known table
            if (knownTables.contains(table.toUpperCase()) || table.startsWith("user_") || table.startsWith("USER_"))
                continue;
            //get columns for this table
            ResultSet rsColumns = dbmd.getColumns(null, "ENROLE", table, null);
            Vector columns = new Vector();
            while (rsColumns.next()) {
                columns.add(rsColumns.getString(4));
            }
            DBConnectionManager.safeClose(rsColumns);
            result.put(table, columns);
        }
        //cleanup
        knownTables.clear();
        knownTables = null;

        DBConnectionManager.safeClose(rsTables);
        return result;
    }
}
