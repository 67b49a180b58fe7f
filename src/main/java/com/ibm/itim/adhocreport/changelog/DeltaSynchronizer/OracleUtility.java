/*
 * Applies column changes to an existing table with Oracle-style ALTER TABLE statements, one
 * statement per column, all run through a single Statement that is closed in a finally block.
 * Columns are added first, each with the same given type, and the listed columns are then dropped.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class OracleUtility extends DatabaseUtility
{

    static Class oracleUtilityClass;

    private static final String CLASS_NAME = (oracleUtilityClass != null ? oracleUtilityClass : (oracleUtilityClass = loadClass("com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.OracleUtility"))).getName();

    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(oracleUtilityClass != null ? oracleUtilityClass : (oracleUtilityClass = loadClass("com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.OracleUtility")));

    /**
     * Column names and type are placed into the SQL text as given. For example, schema S, table T,
     * column A and type VARCHAR2(64) give "ALTER TABLE S.T ADD A VARCHAR2(64)".
     */
    public void modifyTable(String schemaName, String tableName, Collection columnsToAdd, List columnsToRemove, String columnType, Connection con)
        throws SQLException
    {
        String thisMethod = "modifyTable";
        Statement stat = con.createStatement();
        try
        {

            String cmd = null;
            if(columnsToAdd.size() > 0)
            {
                for(Iterator iter = columnsToAdd.iterator(); iter.hasNext();)
                {
                    cmd = "ALTER TABLE " + schemaName + "." + tableName + " ADD " + iter.next() + " " + columnType;
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.OracleUtilityAdding COLS : " + cmd);
                    // Each column runs as its own statement. A failure throws SQLException and
                    // stops the loop, with earlier columns already changed, and no drops are
                    // attempted if an add failed.
                    stat.executeUpdate(cmd);
                }

            }
            if(columnsToRemove.size() > 0)
            {
                for(Iterator iter = columnsToRemove.iterator(); iter.hasNext();)
                {
                    cmd = "ALTER TABLE " + schemaName + "." + tableName + " DROP COLUMN " + iter.next();
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.OracleUtilityDropping COLS : " + cmd);
                    stat.executeUpdate(cmd);
                }

            }
        }
        finally
        {
            // A close failure is only traced, so it never hides an SQLException thrown by the
            // statements above.
            try
            {
                stat.close();
            }
            catch(SQLException e)
            {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, (new StringBuffer()).append(e.getMessage()).append(" - Failed to close resource").toString());
            }
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError so that the static field
     * initialisers, which cannot throw checked exceptions, can use it.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
