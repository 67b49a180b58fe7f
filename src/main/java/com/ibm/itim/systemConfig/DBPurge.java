/*
 * Deletes workflow process rows, and audit events that belong to no process, once they are older
 * than a given number of days; it runs as a command-line tool that takes one integer argument.
 * main parses the day count, and purgeData opens one JDBC connection from configured properties.
 * It then runs the process purge followed by the audit purge on that connection. Each purge
 * selects the IDs that qualify using a query built for the database type, then binds each ID into
 * a fixed, ordered set of DELETE statements so that child rows go before their parents. It runs
 * and commits those batches once the count of queued statements reaches the configured batch size,
 * which all methods share through static fields along with the table-name arrays.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.EncryptionManager;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class encapsulates the work necessary to remove old process
 * entries from the workflow database tables.
 */

public class DBPurge {

    //Default batch size
    private static int maxBatchSize = 50;

    /**
     * Audit tables whose EVENT_ID points at an AUDIT_EVENT row; their deletes are always queued
     * before the AUDIT_EVENT delete, in both the process purge and the audit purge.
     */
    private static String[] AuditChildTables;

    /**
     * Each row pairs a qualified table with the qualified column holding the process ID, and row
     * order is delete order. PROCESS must stay last, and getAuditPreparedStatements reads index 8
     * as AUDIT_EVENT, so inserting or moving rows ahead of it changes which table that code
     * deletes from.
     */
    private static String[][] tableNames;

    static {
        try {
            // sqlBatchSize counts queued DELETE statements, not IDs; if the property is absent or
            // the file cannot be read, the default of 50 stays.
            String batchSize = PropertiesManager.gInstance().getProperty("adhoc.properties", "sqlBatchSize");
            if(batchSize != null) {
                maxBatchSize = Integer.parseInt(batchSize);
            }
        } catch(IOException e) {
            System.out.println("[DBPurge]: Error reading the value of sqlBatchSize from properties file " + e.getMessage());
        }

        //These are names of audit tables related to audit parent table.
        AuditChildTables = new String[] {
                DBConnectionManager.DBOWNER + ".AUDIT_MGMT_PROVISIONING",
                DBConnectionManager.DBOWNER + ".AUDIT_MGMT_TARGET",
                DBConnectionManager.DBOWNER + ".AUDIT_MGMT_DELEGATE"
        };

        //Process related tables and the column holding the process id.
        tableNames = new String[][] {
                {DBConnectionManager.DBOWNER + ".WORKITEM",
                 DBConnectionManager.DBOWNER + ".WORKITEM.PROCESS_ID"},

                {DBConnectionManager.DBOWNER + ".PROCESSLOG",
                 DBConnectionManager.DBOWNER + ".PROCESSLOG.PROCESS_ID"},

                {DBConnectionManager.DBOWNER + ".PROCESSDATA",
                 DBConnectionManager.DBOWNER + ".PROCESSDATA.PROCESS_ID"},

                {DBConnectionManager.DBOWNER + ".PENDING",
                 DBConnectionManager.DBOWNER + ".PENDING.PROCESS_ID"},

                {DBConnectionManager.DBOWNER + ".PASSWORD_TRANSACTION",
                 DBConnectionManager.DBOWNER + ".PASSWORD_TRANSACTION.PROCESS_ID"},

                {DBConnectionManager.DBOWNER + ".ACTIVITY",
                 DBConnectionManager.DBOWNER + ".ACTIVITY.PROCESS_ID"},

                {DBConnectionManager.DBOWNER + ".WORKFLOW_CALLBACK",
                 DBConnectionManager.DBOWNER + ".WORKFLOW_CALLBACK.PROCESS_ID"},

                {DBConnectionManager.DBOWNER + ".SYNCH_POINT",
                 DBConnectionManager.DBOWNER + ".SYNCH_POINT.PROCESS_ID"},

                {DBConnectionManager.DBOWNER + ".AUDIT_EVENT",
                 DBConnectionManager.DBOWNER + ".AUDIT_EVENT.WORKFLOW_PROCESS_ID"},

                {DBConnectionManager.DBOWNER + ".SCHEDULED_MESSAGE",
                 DBConnectionManager.DBOWNER + ".SCHEDULED_MESSAGE.REFERENCE_ID"},

                {DBConnectionManager.DBOWNER + ".LCR_INPROGRESS_TABLE",
                 DBConnectionManager.DBOWNER + ".LCR_INPROGRESS_TABLE.CHILD_ID"},

                //PROCESS is last
                {DBConnectionManager.DBOWNER + ".PROCESS",
                 DBConnectionManager.DBOWNER + ".PROCESS.ID"},
        };

    }

    /**
     * Gets the database connection from the configured driver, URL and credentials.
     */
    public static Connection getDBConnection () throws ClassNotFoundException, SQLException, IOException {
        Connection connection = null;
        // Loading the driver class by name makes it available to DriverManager.getConnection for
        // the configured URL.
        Class.forName(PropertiesManager.gInstance().getProperty("enrole.database", "database.jdbc.driver"));
        // if password is encrypted, decrypt it before establishing the connection
        String isPwdEncrypted = PropertiesManager.gInstance().getProperty("enrole", "enrole.password.database.encrypted");
        String dbPassword = PropertiesManager.gInstance().getProperty("enrole.database", "database.db.password");
        // The flag must equal exactly "true"; any other text leaves the stored password used as it
        // is.
        if (isPwdEncrypted.equals("true")) {
            EncryptionManager eManager = EncryptionManager.getInstance();
            dbPassword = eManager.decrypt(dbPassword);
        }
        // URL, user and the possibly decrypted password all come from the enrole.database
        // properties.
        connection = DriverManager.getConnection(PropertiesManager.gInstance().getProperty("enrole.database", "database.jdbc.driverUrl"),
                PropertiesManager.gInstance().getProperty("enrole.database", "database.db.user"), dbPassword);
        return connection;
    }

    /**
     * Prepare statements for delete operations.
     * @param conn The database connection.
     * @param ps The array that receives the prepared statements.
     */
    private static void getProcessPreparedStatements(Connection conn, PreparedStatement[] ps) throws SQLException {
        // i walks tableNames while count walks ps, and count runs ahead by AuditChildTables.length
        // once the AUDIT_EVENT row is reached. So ps must hold tableNames.length +
        // AuditChildTables.length entries, which is 15 with the current tables.
        int i=0, count=0;
        while(i < tableNames.length) {
            // On reaching the AUDIT_EVENT row, its three child-table deletes are inserted first,
            // landing at ps[8..10], with AUDIT_EVENT at ps[11].
            if(tableNames[i][0].equals(DBConnectionManager.DBOWNER + ".AUDIT_EVENT")) {
                //Before deleting parent records at index i, delete child records.
                for(int j=0; j<AuditChildTables.length; j++) {
                    ps[count++] = conn.prepareStatement(getDelQuery(AuditChildTables[j]));
                }
            }
            // Deletes rows whose process-ID column equals the one bound parameter; for
            // SCHEDULED_MESSAGE and LCR_INPROGRESS_TABLE that column is REFERENCE_ID and CHILD_ID.
            ps[count] = conn.prepareStatement("DELETE FROM "+tableNames[i][0]+" WHERE "+tableNames[i][1]+" = ?");
            i++;count++;
        }
    }
    
    /**
     * Fills ps[0..2] with child-table deletes keyed directly by audit event ID and ps[3] with the
     * AUDIT_EVENT delete, so ps needs AuditChildTables.length + 1 slots.
     */
    private static void getAuditPreparedStatements(Connection conn, PreparedStatement[] ps) throws SQLException {

        //Before deleting parent records, delete child records.
        int i = 0;
        for( ; i<AuditChildTables.length; i++) {
            ps[i] = conn.prepareStatement("DELETE FROM "+AuditChildTables[i]+" WHERE "+AuditChildTables[i] + ".EVENT_ID = ?");
        }
        // tableNames[8] is the AUDIT_EVENT row; this delete matches on its ID column, not on the
        // process-ID column stored beside it in that row.
        ps[i] = conn.prepareStatement("DELETE FROM "+tableNames[8][0]+" WHERE "+tableNames[8][0] + ".ID = ?");
    }

    /**
     * Selects processes whose COMPLETED text, cut to 19 characters and read as a date-time, is
     * earlier than now minus the bound day count; binding 30 selects processes completed more than
     * 30 days ago. Unknown database types get null, and callers stop on null.
     */
    private static String getProcessSelectQuery() throws IOException {
        String databaseType = DBConnectionManager.getDatabaseType();
        String selectQuery = null;

        // On SQL Server, subtracting an integer from GETDATE() subtracts that many days.
        if (databaseType.equals("SQL")) {
            selectQuery = "SELECT ID FROM " + DBConnectionManager.DBOWNER + ".PROCESS "
                          + "WHERE ((CONVERT(CHAR(19),SUBSTRING(" + DBConnectionManager.DBOWNER + ".PROCESS.COMPLETED,1,19), 120))"
                          + " < (GETDATE() - ?))";
        } else if (databaseType.equals("DB2")) {
            selectQuery = "SELECT ID FROM " + DBConnectionManager.DBOWNER + ".PROCESS "
                          + "WHERE ((TO_DATE(SUBSTR(" + DBConnectionManager.DBOWNER + ".PROCESS.COMPLETED,1,19), 'YYYY-MM-DD HH24:MI:SS')) "
                          + "< (CURRENT TIMESTAMP - ? DAYS))";
        } else if (databaseType.equals("ORACLE")) {
            selectQuery = "SELECT ID FROM " + DBConnectionManager.DBOWNER + ".PROCESS "
                          + "WHERE ((TO_DATE(SUBSTR(" + DBConnectionManager.DBOWNER + ".PROCESS.COMPLETED,1,19), 'YYYY-MM-DD HH24:MI:SS')) "
                          + "< (SYSDATE - ?))";
        }

        return selectQuery;
    }

    /**
     * Applies the same date test to AUDIT_EVENT.TIMESTAMP but keeps only events with no
     * WORKFLOW_PROCESS_ID; events tied to a process are deleted by the process purge through the
     * AUDIT_EVENT row in tableNames.
     */
    private static String getAuditSelectQuery() throws IOException {
        String databaseType = DBConnectionManager.getDatabaseType();
        String selectQuery = null;

        if (databaseType.equals("SQL")) {
            selectQuery = "SELECT ID FROM " + DBConnectionManager.DBOWNER + ".AUDIT_EVENT "
                          + "WHERE ((CONVERT(CHAR(19),SUBSTRING(" + DBConnectionManager.DBOWNER + ".AUDIT_EVENT.TIMESTAMP,1,19), 120))"
                          + " < (GETDATE() - ?))" + "AND (" + DBConnectionManager.DBOWNER + ".AUDIT_EVENT.WORKFLOW_PROCESS_ID "
                          + " IS NULL)";
        } else if (databaseType.equals("DB2")) {
            selectQuery = "SELECT ID FROM " + DBConnectionManager.DBOWNER + ".AUDIT_EVENT "
                          + "WHERE ((TO_DATE(SUBSTR(" + DBConnectionManager.DBOWNER + ".AUDIT_EVENT.TIMESTAMP,1,19), 'YYYY-MM-DD HH24:MI:SS')) "
                          + "< (CURRENT TIMESTAMP - ? DAYS))" + "AND (" + DBConnectionManager.DBOWNER + ".AUDIT_EVENT.WORKFLOW_PROCESS_ID "
                          + " IS NULL)";
        } else if (databaseType.equals("ORACLE")) {
            selectQuery = "SELECT ID FROM " + DBConnectionManager.DBOWNER + ".AUDIT_EVENT "
                          + "WHERE ((TO_DATE(SUBSTR(" + DBConnectionManager.DBOWNER + ".AUDIT_EVENT.TIMESTAMP,1,19), 'YYYY-MM-DD HH24:MI:SS')) "
                          + "< (SYSDATE - ?))" + "AND (" + DBConnectionManager.DBOWNER + ".AUDIT_EVENT.WORKFLOW_PROCESS_ID "
                          + " IS NULL)";
        }

        return selectQuery;
    }

    /**
     * Binds a process ID, not an event ID. The subquery finds every audit event of that process,
     * so one parameter clears the given child table for all of them during the process purge.
     */
    private static String getDelQuery(String tableName) {
        String delQuery = "DELETE FROM " + tableName + " WHERE " + tableName +
                ".EVENT_ID IN (SELECT ID FROM " + DBConnectionManager.DBOWNER +
                ".AUDIT_EVENT  WHERE " + DBConnectionManager.DBOWNER +
                ".AUDIT_EVENT.WORKFLOW_PROCESS_ID = ?)";

        return delQuery;
    }

    /**
     * Removes old audit events that belong to no process, deleting each event's child rows first.
     * It works on the caller's connection, turns auto-commit off for the run and restores it in
     * finally; errors are printed, not thrown.
     */
    private static void purgeAuditData(Connection conn, int numberOfDays) {
        PreparedStatement selectStatement = null;
        ResultSet resultSet = null;
        PreparedStatement [] deleteStatement=null;
        // One slot per child table plus one for AUDIT_EVENT, matching what
        // getAuditPreparedStatements fills.
        deleteStatement = new PreparedStatement[AuditChildTables.length+1];
        int batchCount = 0;
        int j;
        boolean hasEntry = false;
        try {
            // With auto-commit off, deletes only persist when executeBatchStatements commits, and
            // a failure can roll back the batch in progress.
            conn.setAutoCommit(false);
            //get all the audit event id's older than number of days
            String selectQuery = getAuditSelectQuery();
            // Returning here still runs finally, which restores auto-commit; no delete statements
            // exist yet.
            if (selectQuery == null) {
                System.out.println("DBPurge.purgeAuditData(): Unable to determine database type. Exiting application\n");
                return;
            }
            selectStatement = conn.prepareStatement(selectQuery);
            selectStatement.setInt(1, numberOfDays);
            resultSet = selectStatement.executeQuery();

            getAuditPreparedStatements(conn, deleteStatement);

            while (resultSet.next()) {

                hasEntry = true;
                //Get the audit event id
                long id = resultSet.getLong("ID");
                // Each audit event adds four statements to batchCount, so with the default size of
                // 50 a flush happens after the thirteenth event (52 statements).
                for (j = 0; j < AuditChildTables.length;j++) {
                    deleteStatement[j].setLong(1, id);
                    deleteStatement[j].addBatch();
                    batchCount++;
                }
                // After the loop, j equals AuditChildTables.length, so this slot is the
                // AUDIT_EVENT delete, queued after its children.
                deleteStatement[j].setLong(1, id);
                deleteStatement[j].addBatch();
                batchCount++;

                // Flushing commits part of the work; if a later batch fails, the rollback in the
                // catch undoes only what was queued since the last commit.
                if (batchCount >= maxBatchSize) {
                    batchCount = 0;
                    executeBatchStatements(conn, deleteStatement);
                }
            }

            // Here the success message is printed only when a final partial batch remains; if the
            // last event exactly filled a batch, nothing is printed.
            if(hasEntry) {
                //the last count may not == batchSize so we still have to bulk
                //the remaining elements.
                if (batchCount > 0) {
                    batchCount = 0;
                    executeBatchStatements(conn, deleteStatement);
                    System.out.println("\nSuccessfully purged database data older than " + numberOfDays + " days from Audit related tables.");
                }
            } else {
                System.out.println("\nNo data to purge from Audit related table.");
            }
        } catch(SQLException e) {
            System.out.println("DBPurge.purgeAuditData(): SQLException occured while closing resultSet.\n" +
                               e.getMessage());
            try {
                if (conn != null) {
                    //rollback any updates
                    conn.rollback();
                }
            } catch (SQLException sqe) {
                System.out.println("DBPurge.purgeAuditData(): SQLException occured while rolling back transaction.\n" +
                                   sqe.getMessage());
            }
        } catch (IOException ioe) {
            System.out.println("DBPurge.purgeCompleted(): IOException occured while purging data.\n" +
                               ioe.getMessage());
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                    resultSet = null;
                }
            } catch(SQLException e1) {
                System.out.println("DBPurge.purgeAuditData(): SQLException occured while closing resultSet.\n" +
                                   e1.getMessage());
            }
            // A slot stays null if preparation stopped part way, hence the check on each one.
            for(int k=0; k<deleteStatement.length; k++) {
                try {
                    if (deleteStatement[k] != null) {
                        deleteStatement[k].close();
                        deleteStatement[k] = null;
                    }
                } catch(SQLException e1) {
                    System.out.println("DBPurge.purgeAuditData(): SQLException occured while closing prepared statements\n" +
                                       e1.getMessage());
                }
            }

            try {
                if (selectStatement != null) {
                    selectStatement.close();
                    selectStatement = null;
                }
            } catch(SQLException e1) {
                System.out.println("DBPurge.purgeAuditData(): SQLException occured while closing statement\n" +
                                   e1.getMessage());
            }
            try {
                // purgeData owns the connection and closes it; this only restores auto-commit.
                if (conn != null) {
                    if (!conn.isClosed()) {
                        //set the autocommit back to true.
                        conn.setAutoCommit(true);
                    }
                }
            } catch(SQLException e1) {
                System.out.println("DBPurge.purgeAuditData(): SQLException occured while closing connection\n" +
                                   e1.getMessage());
            }
        }
    }

    /**
     * Removes processes completed more than numberOfDays ago together with every row keyed by
     * their IDs in the tables of tableNames and the audit child tables. Commit, rollback and
     * cleanup work as in purgeAuditData.
     */
    private static void purgeProcessData(Connection connection, int numberOfDays) {
        // 12 table deletes plus 3 child audit deletes, all bound with the same process ID.
        PreparedStatement[] preparedStatements = new PreparedStatement[tableNames.length + AuditChildTables.length];
        PreparedStatement selectStatement = null;
        ResultSet resultSet = null;
        int i;
        boolean hasEntry = false;
        int batchCount = 0;
        try {
            //Turn autoCommit off
            connection.setAutoCommit(false);

            //create the prepared statements using the connection
            getProcessPreparedStatements(connection, preparedStatements);

            //get all the process id's where the completed date is older than number of days
            String selectQuery = getProcessSelectQuery();
            // The delete statements were prepared before this check, so on an unknown database
            // type the return relies on finally to close them and restore auto-commit.
            if (selectQuery == null) {
                System.out.println("DBPurge.purgeProcessData(): Unable to determine database type. Exiting application\n");
                return;
            }
            selectStatement = connection.prepareStatement(selectQuery);
            selectStatement.setInt(1, numberOfDays);
            resultSet = selectStatement.executeQuery();

            while (resultSet.next()) {

                hasEntry = true;
                //Get the process id
                long id = resultSet.getLong("ID");

                //Iterate through the prepared statements and add to the batch
                for(i = 0; i < preparedStatements.length; i++) {
                    // All 15 statements take the same ID, in the array order that places children
                    // before PROCESS.
                    preparedStatements[i].setLong(1, id);
                    preparedStatements[i].addBatch();
                    batchCount++;
                }

                // Each process ID adds 15 statements, so with the default size of 50 the batches
                // are run and committed after every fourth process ID (60 statements).
                if (batchCount >= maxBatchSize) {
                    batchCount = 0;
                    executeBatchStatements(connection, preparedStatements);
                }
            }

            if(hasEntry) {
                if (batchCount > 0) {
                    batchCount = 0;
                    executeBatchStatements(connection, preparedStatements);
                }
                System.out.println("\nSuccessfully purged database data older than " + numberOfDays + " days from Process related tables.");
            } else {
                System.out.println("\nNo data to purge from Process related table.");
            }
        } catch (SQLException e) {
            // Only the work queued since the last commit is rolled back; earlier batches stay
            // deleted. The method then returns normally, so purgeData still runs the audit purge.
            System.out.println("DBPurge.purgeProcessData(): SQLException occured while purging data. Rolling back uncommitted transaction.\n" +
                               e.getMessage());
            try {
                if (connection != null) {
                    //rollback any updates
                    connection.rollback();
                }
            } catch (SQLException sqe) {
                System.out.println("DBPurge.purgeProcessData(): SQLException occured while rolling back transaction.\n" +
                                   sqe.getMessage());
            }
        } catch (IOException ioe) {
            System.out.println("DBPurge.purgeProcessData(): IOException occured while purging data.\n" + ioe.getMessage());
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                    resultSet = null;
                }
            } catch(SQLException e1) {
                System.out.println("DBPurge.purgeProcessData(): SQLException occured while closing resultSet.\n" +
                                   e1.getMessage());
            }
            try {
                if (selectStatement != null) {
                    selectStatement.close();
                    selectStatement = null;
                }
            } catch(SQLException e1) {
                System.out.println("DBPurge.purgeProcessData(): SQLException occured while closing statement\n" +
                                   e1.getMessage());
            }
            for(i = 0; i < preparedStatements.length; i++) {
                try {
                    if (preparedStatements[i] != null) {
                        preparedStatements[i].close();
                        preparedStatements[i] = null;
                    }
                } catch(SQLException e1) {
                    System.out.println("DBPurge.purgeCompleted(): SQLException occured while closing prepared statements\n" +
                                       e1.getMessage());
                }
            }
            try {
                if (connection != null) {
                    if (!connection.isClosed()) {
                        //set the autocommit back to true.
                        connection.setAutoCommit(true);
                    }
                }
            } catch(SQLException e1) {
                System.out.println("DBPurge.purgeCompleted(): SQLException occured while closing connection\n" +
                                   e1.getMessage());
            }
        }
    }

    /**
     * Execute the batch statements, clear them and commit.
     * @param ps The statements to execute.
     */
    private static void executeBatchStatements(Connection connection, PreparedStatement[] ps) throws SQLException {
        // Statements run in array order, and each runs its whole batch for every queued ID before
        // the next starts, so child rows for all queued IDs are gone before any parent delete.
        for(int i = 0; i < ps.length; i++) {
            try {
                ps[i].executeBatch();
            } catch (SQLException sql) {
                //Only DB2 code 100 is ignored; all other errors are rethrown.
                if (!DBConnectionManager.getDatabaseType().equals("DB2") || sql.getErrorCode() != 100) {
                    throw sql;
                }
            } finally {
                // Clearing runs whether or not the batch failed, so the statements start empty for
                // the next group of IDs.
                ps[i].clearBatch();
                ps[i].clearParameters();
                ps[i].clearWarnings();
            }
        }
        // A single commit after all statements makes each flushed group of IDs one transaction.
        connection.commit();
    }

    /**
     * Both purges share one connection and catch their own SQL and IO errors, so the checked
     * exceptions caught here can only come from getDBConnection.
     */
    private static void purgeData(int numberOfDays) {
        Connection connection = null;
        try {
            connection = getDBConnection();

            purgeProcessData(connection, numberOfDays);

            purgeAuditData(connection, numberOfDays);

        } catch (ClassNotFoundException cnfe) {
            System.out.println("DBPurge.purgeData(): Driver class not found. Ensure that proper driver is present in classpath\n" +
                               cnfe.getMessage());
        } catch (SQLException e) {
            System.out.println("SQLException occured while purging data.\n" + e.getMessage());
        } catch (IOException ioe) {
            System.out.println("DBPurge.purgeData(): IOException occured while purging data.\n" + ioe.getMessage());
        } finally {
            try {
                if (connection != null) {
                    // Closed here because neither purge method closes the connection it is given.
                    if (!connection.isClosed()) {
                        connection.close();
                        connection = null;
                    }
                }
            } catch(SQLException e1) {
                System.out.println("SQLException occured while closing connection\n" + e1.getMessage());
            }
        }
    }

    /**
     * System.exit(-1) ends the JVM, so no caller continues past this call.
     */
    private static void showUsage() {
        System.out.println("\nDBPurge deletes old process entries from the Database tables");
        System.out.println("\nUsage: ");
        System.out.println("DBPurge.cmd <no_of_days_old>");
        System.out.println("\nwhere <no_of_days_old> is an integer number. All process related data older than <no_of_days_old> days will be deleted.");
        System.exit(-1);
    }

    public static void main(String args[]) {
        // A wrong argument count exits through showUsage, so args[0] below is read only when
        // exactly one argument exists.
        if(args.length != 1) {
            showUsage();
        }

        try {
            // Any integer parses: 0 sets the cutoff at the current time, and a negative count
            // moves the cutoff into the future.
            int numberOfDays = Integer.parseInt(args[0]);
            purgeData(numberOfDays);
        } catch(NumberFormatException nfe) {
            System.out.println("The argument is not an integer.");
            showUsage();
        }
    }
}
