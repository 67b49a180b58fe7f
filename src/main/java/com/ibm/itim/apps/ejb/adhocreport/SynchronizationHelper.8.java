package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.Level;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NamingException;

public class SynchronizationHelper {
    private static final SystemLog messageLogger = SystemLog.getInstance();

    public static Collection getNewColumnsToStage(String entity, Connection conn) throws SQLException {
        // Read the entity's columns (except DN) from the entity_column table.
        Collection results = new Vector();
        String sqlQuery = new StringBuffer()
                .append("SELECT ")
                .append("ENTITY_COLUMN.COLUMN_NAME").append(", ")
                .append("ENTITY_COLUMN.TABLE_NAME").append(", ")
                .append("ENTITY_COLUMN.ATTRIBUTE_NAME").append(", ")
                .append("ENTITY_COLUMN.MULTI_VALUED").append(", ")
                .append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING").append(" ")
                .append("from ").append("ENTITY_COLUMN").append(" ")
                .append("where ").append("ENTITY_COLUMN.ENTITY_NAME").append(" = '")
                .append(String.valueOf(entity).replace("'", "''")).append("'").append(" AND ")
                .append("ENTITY_COLUMN.ATTRIBUTE_NAME").append(" <> 'DN'").toString();

        Statement statement = conn.createStatement();
        traceLogger.text(Level.DEBUG_MID, "com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper", "getNewColumnsToStage", sqlQuery);

        try {
            ResultSet resultSet = statement.executeQuery(sqlQuery);
            String colName = null;
            String tableName = null;
            String attrName = null;
            ColumnWrapper colWrapper = null;
            try {
                while (resultSet.next()) {
                    colName = resultSet.getString(1);
                    tableName = resultSet.getString(2);
                    attrName = resultSet.getString(3);
                    // A NULL MULTI_VALUED value throws NullPointerException here; any value other
                    // than "Y" means single-valued.
                    boolean mvvalue = resultSet.getString(4).equals("Y");
                    colWrapper = new ColumnWrapper(tableName, colName, entity, attrName, mvvalue);
                    results.add(colWrapper);
                } // next row

            }
            finally {
                DBConnectionManager.safeClose(resultSet);
            } // finally
        }
        finally {
            DBConnectionManager.safeClose(statement);
        }
        return results;
    } // end getNewColumnsToStage

    public static Collection getNewImplicitColumnsToStage(String entity, Connection conn) throws SQLException {
        // Read the entity's implicitly mapped columns (except DN) from the entity_column table.
    	final String thisMethod = "getNewImplicitColumnsToStage";
        
        Collection results = new ArrayList();
        String sqlQuery = new StringBuffer()
                .append("SELECT ")
                .append("ENTITY_COLUMN.COLUMN_NAME").append(", ")
                .append("ENTITY_COLUMN.TABLE_NAME").append(", ")
                .append("ENTITY_COLUMN.ATTRIBUTE_NAME").append(", ")
                .append("ENTITY_COLUMN.MULTI_VALUED").append(", ")
                .append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING").append(" ")
                .append("FROM ").append("ENTITY_COLUMN").append(" ")
                .append("WHERE LOWER(").append("ENTITY_COLUMN.ENTITY_NAME").append(") = '")
                .append(entity.toLowerCase().replace("'", "''")).append("' AND ")
                .append("ENTITY_COLUMN.ATTRIBUTE_NAME").append(" <> 'DN' AND ")
                .append("ENTITY_COLUMN.IMPLICITLY_MAPPED").append(" = 'Y'").toString();

        Statement statement = conn.createStatement();
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);

        try {
            ResultSet resultSet = statement.executeQuery(sqlQuery);
            String colName = null;
            String tableName = null;
            String attrName = null;
            ColumnWrapper colWrapper = null;
            try {
                while (resultSet.next()) {
                    colName = resultSet.getString(1);
                    tableName = resultSet.getString(2);
                    attrName = resultSet.getString(3);
                    // A NULL MULTI_VALUED value throws NullPointerException here; any value other
                    // than "Y" means single-valued.
                    boolean mvvalue = resultSet.getString(4).equals("Y");
                    colWrapper = new ColumnWrapper(tableName, colName, entity, attrName, mvvalue);
                    results.add(colWrapper);
                } // next row

            }
            finally {
                DBConnectionManager.safeClose(resultSet);
            } // finally
        }
        finally {
            DBConnectionManager.safeClose(statement);
        }
        return results;
    } // end getNewImplicitColumnsToStage

    public static Collection getAvailableColumnsToStage(String entity, Connection conn) throws SQLException {
        // Read the entity's columns (except DN) that are not marked new or deleted_new.
    	final String thisMethod = "getAvailableColumnsToStage";
        
        Collection results = new Vector();
        String sqlQuery = new StringBuffer()
                .append("SELECT ")
                .append("ENTITY_COLUMN.COLUMN_NAME").append(", ")
                .append("ENTITY_COLUMN.TABLE_NAME").append(", ")
                .append("ENTITY_COLUMN.ATTRIBUTE_NAME").append(", ")
                .append("ENTITY_COLUMN.MULTI_VALUED").append(", ")
                .append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING").append(" ")
                .append("FROM ").append("ENTITY_COLUMN").append(" ")
                .append("WHERE LOWER(").append("ENTITY_COLUMN.ENTITY_NAME").append(") = '")
                .append(entity.toLowerCase().replace("'", "''")).append("' ")
                .append("AND ").append("ENTITY_COLUMN.ATTRIBUTE_NAME").append(" <> 'DN'")
                .append(" AND ").append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING").append(" <> ").append("'new'")
                .append(" AND ").append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING").append(" <> ").append("'deleted_new'")
                .toString();

        Statement statement = conn.createStatement();
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);

        try {
            ResultSet resultSet = statement.executeQuery(sqlQuery);
            String colName = null;
            String tableName = null;
            String attrName = null;
            ColumnWrapper colWrapper = null;
            try {
                while (resultSet.next()) {
                    colName = resultSet.getString(1);
                    tableName = resultSet.getString(2);
                    attrName = resultSet.getString(3);
                    // A NULL MULTI_VALUED value throws NullPointerException here; any value other
                    // than "Y" means single-valued.
                    boolean mvvalue = resultSet.getString(4).equals("Y");
                    colWrapper = new ColumnWrapper(tableName, colName, entity, attrName, mvvalue);
                    results.add(colWrapper);
                } // next row

            }
            finally {
                DBConnectionManager.safeClose(resultSet);
            } // finally
        }
        finally {
            DBConnectionManager.safeClose(statement);
        }
        return results;
    } // end getAvailableColumnsToStage

    public static String getValidColumnName(String entityName, String attributeName, Connection conn) throws SQLException {
        String columnName = attributeName;
    	final String thisMethod = "getValidColumnName";
        
        try {

            // Get the existing column names of the entity
            ArrayList entityColumnList = getEntityColumnList(entityName, conn);

            // Falls back to DB2 limits when the database type property cannot be read; the failure
            // is only traced.
            String dbtype = "DB2";
            try {
                dbtype = PropertiesManager.gInstance().getProperties("enrole.database").getProperty("database.db.type");
            }
            catch (Exception e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            }

            int max_column_name_length = getMaxColumnNameLength(dbtype);

            // Remove illegal characters from the column name
            columnName = removeSpecialChars(columnName);

            // Rename it if it is an SQL keyword
            columnName = changeIfSQLKeyword(columnName);

            // Correct the column name length
            if (columnName.length() > max_column_name_length) {
                columnName = columnName.substring(0, max_column_name_length);
            }

            // Confirm that the column name is unique    		
            if (entityColumnList.contains(columnName.toLowerCase())) {
                int counterLength = 1;
                String tempName = "";
                int i = 0;

                // compare column name with existing columns
                for (;;) {
                    // Suffix counter starts at 0: for an existing "name", candidates are "name0",
                    // "name1" and so on until one is absent from the entity's column list.
                    tempName = columnName + i;
                    // Adjust length of column name?
                    if (tempName.length() > max_column_name_length) {
                        counterLength++;
                        // Reserves one more character than the first pass freed, so the truncated
                        // prefix leaves room for a two-digit counter; counterLength is bumped
                        // again below so each later overflow trims one character further.
                        columnName = columnName.substring(0, max_column_name_length - counterLength);
                        i = 0;
                        counterLength++;
                        tempName = columnName + i;
                    }

                    // Confirm the column name is unique
                    if (!entityColumnList.contains(tempName.toLowerCase())) {
                        columnName = tempName;
                        break;
                    }
                    i++;
                }

            }
        }
        catch (Throwable e) {
            throw e;
        }
        return columnName;
    }

    public static String getUniqueTableName(String entity, String column, boolean mvvalue, Connection conn) throws SQLException {
    	final String thisMethod = "getUniqueTableName";
        
        String tableName = null;
        // Single-valued OrganizationalContainer and ProvisioningPolicy return fixed names before
        // any database lookup, with no length or uniqueness check.
        if (!mvvalue && "OrganizationalContainer".equals(entity)) {
            tableName = "OrganizationalCont0";
            return tableName;
        }
        else if (!mvvalue && "ProvisioningPolicy".equals(entity)) {
            tableName = "ProvisioningPolicy";
            return tableName;
        }

        // Get a list of all the tables in the database
        ArrayList tableList = getTableList(conn);

        // Falls back to DB2 limits when the database type property cannot be read; the failure is
        // only traced.
        String dbtype = "DB2";
        try {
            dbtype = PropertiesManager.gInstance().getProperties("enrole.database").getProperty("database.db.type");
        }
        catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
        }
        int max_table_name_length = getMaxTableNameLength(dbtype);

        // Remove illegal characters from the table name 
        tableName = removeSpecialChars(entity);

        if (mvvalue) {
            // If this is a multi-valued column, then create a table name based upon both the entity and column name.
            if (entity.equals("OrganizationalContainer")) {
                // Multi-valued OrganizationalContainer tables use the short "OrganizationalCont_"
                // stem instead of the full entity name.
                tableName = "OrganizationalCont_" + removeSpecialChars(column);
            }
            else if ("ProvisioningPolicy".equals(entity)) {
                // These two ProvisioningPolicy attributes map to fixed table names; all other
                // multi-valued columns become entity_column.
                if (column.equalsIgnoreCase("erpolicymembership")) {
                    tableName = "provpolicy_membership";
                }
                else if (column.equalsIgnoreCase("erpolicytarget")) {
                    tableName = "provpolicy_targets";
                }
                else {
                    tableName = tableName + "_" + removeSpecialChars(column);
                }
            }
            else {
                tableName = tableName + "_" + removeSpecialChars(column);
            }
        }

        // Rename it if it is an SQL keyword
        tableName = changeIfSQLKeyword(tableName);

        // Leave space for user, self, supervisor prefix
        if (!mvvalue) {
            // Single-valued tables get user, self and supervisor variants, so the base name must
            // leave room for the longest prefix, "user_super_" (11 characters), plus a
            // two-character suffix. With a limit of 30 the base name may have at most 17
            // characters.
            int longestPrefixLength = "user_super_".length();
            max_table_name_length = max_table_name_length - longestPrefixLength;

            // Account for suffixes (i.e. "_x")
            max_table_name_length = max_table_name_length - 2;
        }

        // Correct the table name length
        if (tableName.length() > max_table_name_length) {
            tableName = tableName.substring(0, max_table_name_length);
        }

        // Confirm that the table name is unique
        if (tableList.contains(tableName.toLowerCase())) {
            int counterLength = 1;
            String tempName = "";
            int i = 0;

            for (;;) {
                tempName = tableName + i;

                if (tempName.length() > max_table_name_length) {
                    // Unlike the column loop, counterLength is bumped only after truncating, so
                    // the first overflow trims just one character. With a limit of 10 and base
                    // "abcdefghij", "abcdefghij0" is too long, so the base becomes "abcdefghi" and
                    // the counter restarts at "abcdefghi0".
                    tableName = tableName.substring(0, max_table_name_length - counterLength);
                    i = 0;
                    counterLength++;
                    tempName = tableName + i;
                }

                // Confirm the table name is unique
                if (!tableList.contains(tempName.toLowerCase())) {
                    tableName = tempName;
                    break;
                }
                i++;
            }
        }
        return tableName;
    }

    /**
     * True only when some multi-valued entity_column row already names this table.
     */
    private static boolean tableExists(String table, Connection conn) throws SQLException {
        boolean retval = false;
        Statement stmt = conn.createStatement();
        String sqlQuery = new StringBuffer()
                .append("select entity_column.entity_name from entity_column where entity_column.table_name = '")
                .append(String.valueOf(table).replace("'", "''"))
                .append("' and entity_column.multi_valued = 'Y'")
                .toString();

        try {
            ResultSet rs = stmt.executeQuery(sqlQuery);

            try {
                if (rs.next()) {
                    retval = true;
                }
            }
            finally {
                // Close failures are logged as warnings, not thrown, so they never hide the query
                // result or an earlier exception.
                try {
                    rs.close();
                }
                catch (Throwable t) {
                    messageLogger.logWarning(CLASS_NAME, "tableExists", "com.ibm.itim.adhocreport.RESOURCE_COULD_NOT_BE_CLOSED");
                }
            }
        }
        finally {
            try {
                stmt.close();
            }
            catch (Throwable t) {
                messageLogger.logWarning(CLASS_NAME, "tableExists", "com.ibm.itim.adhocreport.RESOURCE_COULD_NOT_BE_CLOSED");
            }
        }
        return retval;
    }

    /**
     * Reads the entity's columns that are available or whose table has been created, and sets
     * every column whose attribute is an allowed attribute to 1 in the user, supervisor and self
     * tables. The name column of the organizational container is set per target class.
     */
    public static void updateAllowedAttribsACIs(String entityName, Connection conn) throws SQLException {
    	final String thisMethod = "updateAllowedAttribsACIs";
        
        // Only columns marked available or table_created are considered; new and deleted_new
        // columns are left untouched.
        Collection columns = new Vector();

        // Build a SQL query to find the currently available columns
        String sqlQuery = new StringBuffer()
                .append("SELECT ")
                .append("ENTITY_COLUMN.COLUMN_NAME").append(", ")
                .append("ENTITY_COLUMN.TABLE_NAME").append(", ")
                .append("ENTITY_COLUMN.ATTRIBUTE_NAME").append(", ")
                .append("ENTITY_COLUMN.MULTI_VALUED").append(", ")
                .append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING").append(" ")
                .append("from ").append("ENTITY_COLUMN").append(" ")
                .append("where ").append("ENTITY_COLUMN.ENTITY_NAME").append(" = '")
                .append(String.valueOf(entityName).replace("'", "''")).append("'")
                .append(" AND ((").append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING").append(" = ").append("'").append("available").append("')").append(" OR ")
                .append("(").append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING").append(" = ").append("'").append("table_created").append("'))")
                .append(" AND ").append("ENTITY_COLUMN.ATTRIBUTE_NAME").append(" <> 'DN'").toString();

        // Execute the query
        Statement statement = conn.createStatement();
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);

        try {
            // Run the query and get the list of available columns
            ResultSet resultSet = statement.executeQuery(sqlQuery);

            String colName = null;
            String tableName = null;
            String attrName = null;
            ColumnWrapper colWrapper = null;
            try {
                while (resultSet.next()) {
                    colName = resultSet.getString(1);
                    tableName = resultSet.getString(2);
                    attrName = resultSet.getString(3);
                    // A NULL MULTI_VALUED value throws NullPointerException here; any value other
                    // than "Y" means single-valued.
                    boolean mvvalue = resultSet.getString(4).equals("Y");
                    colWrapper = new ColumnWrapper(tableName, colName, entityName, attrName, mvvalue);
                    columns.add(colWrapper);
                } // next row

            }
            finally {
                try {
                    resultSet.close();
                }
                catch (Throwable t) {
                    messageLogger.logWarning(CLASS_NAME, thisMethod, "com.ibm.itim.adhocreport.RESOURCE_COULD_NOT_BE_CLOSED");
                }
            }

            // Iterate through these columns and collect the ones of allowed attributes
            // in the column list below.
            boolean runQuery = false;
            ColumnWrapper cw = null;
            String str = null;
            String colList = "";

            Collection allowedAttrColl = Helper.getAllowedAttributes();

            Iterator itr = columns.iterator();
            while (itr.hasNext()) {
                cw = (ColumnWrapper) itr.next();
                str = cw.getAttributeName();
                // OrganizationalContainer "name" is one column shared by several target classes,
                // so it is enabled per TARGETCLASS depending on which of "l", "ou" and "o" is
                // allowed, rather than being added to the common column list.
                if (cw.getEntityName().equals("OrganizationalContainer") && str.equals("name")) {
                    // handle the special case for Organizational Container name multi-entity
                    if (allowedAttrColl.contains("l")) {
                        // only update the name column when code is "locality"
                        sqlQuery = new StringBuffer().append("update ").append(getUserTableName("OrganizationalCont0"))
                                .append(" set ").append("name").append(" = 1 ")
                                .append("where TARGETCLASS = 'locality'").toString();

                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                        statement.executeUpdate(sqlQuery);

                        sqlQuery = new StringBuffer().append("update ").append(getSelfTableName("OrganizationalCont0"))
                                .append(" set ").append("name").append(" = 1 ")
                                .append("where TARGETCLASS = 'locality'").toString();

                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                        statement.executeUpdate(sqlQuery);

                        sqlQuery = new StringBuffer().append("update ").append(getSupervisorTableName("OrganizationalCont0"))
                                .append(" set ").append("name").append(" = 1 ")
                                .append("where TARGETCLASS = 'locality'").toString();

                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                        statement.executeUpdate(sqlQuery);

                    }
                    // "ou" covers every target class except locality and organization.
                    if (allowedAttrColl.contains("ou")) {
                        // only update the name column when code is "ou"
                        sqlQuery = new StringBuffer().append("update ")
                                .append(getUserTableName("OrganizationalCont0"))
                                .append(" set ")
                                .append("name")
                                .append(" = 1 ")
                                .append("where ((TARGETCLASS <> 'locality') AND (TARGETCLASS <> 'organization'))")
                                .toString();

                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                        statement.executeUpdate(sqlQuery);

                        sqlQuery = new StringBuffer().append("update ").append(getSelfTableName("OrganizationalCont0"))
                                .append(" set ").append("name").append(" = 1 ")
                                .append("where ((TARGETCLASS <> 'locality') AND (TARGETCLASS <> 'organization'))").toString();

                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                        statement.executeUpdate(sqlQuery);

                        sqlQuery = new StringBuffer().append("update ").append(getSupervisorTableName("OrganizationalCont0"))
                                .append(" set ").append("name").append(" = 1 ")
                                .append("where ((TARGETCLASS <> 'locality') AND (TARGETCLASS <> 'organization'))").toString();

                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                        statement.executeUpdate(sqlQuery);

                    }
                    if (allowedAttrColl.contains("o")) {
                        // only update the name column when code is "o"
                        sqlQuery = new StringBuffer().append("update ").append(getUserTableName("OrganizationalCont0"))
                                .append(" set ").append("name").append(" = 1 ").append("where TARGETCLASS = 'organization'").toString();

                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                        statement.executeUpdate(sqlQuery);

                        sqlQuery = new StringBuffer().append("update ").append(getSelfTableName("OrganizationalCont0"))
                                .append(" set ").append("name").append(" = 1 ").append("where TARGETCLASS = 'organization'").toString();

                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                        statement.executeUpdate(sqlQuery);

                        sqlQuery = new StringBuffer().append("update ").append(getSupervisorTableName("OrganizationalCont0"))
                                .append(" set ").append("name").append(" = 1 ").append("where TARGETCLASS = 'organization'").toString();

                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                        statement.executeUpdate(sqlQuery);
                    }

                }
                else if (allowedAttrColl.contains(str.toLowerCase())) {
                    if (runQuery) {
                        colList = colList + ", ";
                    }
                    colList = colList + cw.getColumnName() + " = 1";
                    // Multi-valued columns live in their own tables, so only single-valued rows
                    // reset entityName to the base table the updates below target. If only
                    // multi-valued columns match, the entity name is used as passed in.
                    if (!cw.isMultiValued()) {
                        // Single-valued columns give the entity's base table name.
                        entityName = cw.getTableName();
                    }
                    runQuery = true;
                }
            }

            // Update the columns of the allowed attributes.
            if (runQuery) {
                sqlQuery = "update " + getUserTableName(entityName) + " set ";
                sqlQuery = sqlQuery + colList;

                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                statement.executeUpdate(sqlQuery);

                sqlQuery = "update " + getSupervisorTableName(entityName) + " set ";
                sqlQuery = sqlQuery + colList;

                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                statement.executeUpdate(sqlQuery);

                sqlQuery = "update " + getSelfTableName(entityName) + " set ";
                sqlQuery = sqlQuery + colList;

                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                statement.executeUpdate(sqlQuery);
            }
        }
        finally {
            try {
                statement.close();
            }
            catch (Throwable t) {
                messageLogger.logWarning(CLASS_NAME, thisMethod, "com.ibm.itim.adhocreport.RESOURCE_COULD_NOT_BE_CLOSED");
            }
        } // end finally
    } // end updateAllowedAttribsACIs

    /**
     * Create a data base connection.
     * 
     * @param autoCommitValue Set the connections auto commit value.
     * @see Connection#setAutoCommit
     * 
     * @throws javax.naming.NamingException if a naming exception is encountered
     * @throws java.sql.SQLException if a database access exception is encountered.
     * 
     * @return the database connection.
     */
    public static Connection createJdbcConnection(boolean autoCommitValue) throws SQLException, NamingException {
        Connection retval = DBConnectionManager.getConnection();
        try {
            // Closes the connection if auto-commit cannot be set, so a failed setup never leaks
            // it.
            retval.setAutoCommit(autoCommitValue);
            return retval;
        }
        catch (SQLException sqle) {
            closeJdbcConnection(retval);
            throw sqle;
        }
    }

    /**
     * Create a data base connection.
     * 
     * @param autoCommitValue Set the connections auto commit value.
     * @param transactionType if supported sets transaction isolation level to the requested value.
     * @see Connection#setAutoCommit
     * 
     * @throws javax.naming.NamingException if a naming exception is encountered
     * @throws java.sql.SQLException if a database access exception is encountered.
     * 
     * @return the database connection.
     */
    public static Connection createJdbcConnection(boolean autoCommitValue, int transactionType) throws SQLException, NamingException {
        Connection retval = createJdbcConnection(autoCommitValue);
        try {
            DatabaseMetaData dmd = retval.getMetaData();
            // The isolation level is applied only when the driver reports support; otherwise the
            // driver default stays without error.
            if (dmd.supportsTransactionIsolationLevel(transactionType)) {
                retval.setTransactionIsolation(transactionType);
            }
            return retval;
        }
        catch (SQLException sqle) {
            // Also closes the connection when reading metadata or setting the isolation level
            // fails.
            closeJdbcConnection(retval);
            throw sqle;
        }
    }

    /**
     * Close the database connection.
     * 
     * @param connection The connection to close; a failure to close is logged as a warning.
     */
    public static void closeJdbcConnection(Connection connection) throws SQLException {
        try {
            // Any failure, including a null connection, is logged as a warning and never thrown,
            // even though the method declares SQLException.
            connection.close();
        }
        catch (Throwable t) {
            messageLogger.logWarning(CLASS_NAME, "closeJdbcConnection", "com.ibm.itim.adhocreport.RESOURCE_COULD_NOT_BE_CLOSED");
        }
    }

} // end SynchronizationHelper
