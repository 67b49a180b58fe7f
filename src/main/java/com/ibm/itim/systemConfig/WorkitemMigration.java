/*
 * Collapses duplicate workitem rows. For each distinct pair of ACTIVITY_ID and PROCESS_ID in the
 * workitem table, the first ID the query returns is kept and every other ID in that pair is
 * deleted. Each workitem's WI_PARTICIPANT row, found by an ID equal to the workitem ID, is
 * renumbered from a running counter and pointed at the kept workitem. ScheduleDataMigration runs
 * once per pair with the kept ID. One query per nesting level stays open on the same connection,
 * and a participant update or workitem delete that does not affect exactly one row stops the run
 * with a SysConfigProcessingException.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.systemConfig.exception.SysConfigProcessingException;
import com.ibm.itim.util.DBConnectionManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WorkitemMigration
{


    private static int timeout = 600;

    /**
     * Table names are qualified with DBConnectionManager.DBOWNER and a dot, so every statement
     * here targets that qualifier.
     */
    private static final String WORKITEM_TABLE = DBConnectionManager.DBOWNER + ".WORKITEM";
    private static final String WI_PARTICIPANT_TABLE = DBConnectionManager.DBOWNER + ".WI_PARTICIPANT";

    private static int FETCH_SIZE = 500;




    /**
     * This method normalize the Entity ID's.
     *
     * Done using a cursor approach, to avoid the requirement
     * to keep in memory  all of the ID's to be updated.
     *
     * @throws SQLException
     */
    public void normalizeAndUpdateTables(Connection conn)
    throws SQLException, SysConfigProcessingException
    {
        // Select the distinct activity IDs of the workitems
        Statement SQL_ActID = null;
        ResultSet resultsActID = null;

        try
        {
            String selectActID = " SELECT DISTINCT ACTIVITY_ID FROM " + WORKITEM_TABLE;

            SQL_ActID = conn.createStatement();
            resultsActID = SQL_ActID.executeQuery(selectActID);

            // Counter for new WI_PARTICIPANT IDs. It is pre-incremented and shared across all
            // pairs, so new IDs run 1, 2, 3 over the whole run. Example: pair (A1,P1) holds
            // workitems 10 and 11, and pair (A1,P2) holds 12. Participants become 10→1, 11→2 and
            // 12→3; participants 1 and 2 point to workitem 10, 3 points to 12, and workitem 11 is
            // deleted.
            long ID_count = 0;

            while (resultsActID.next())
            {
                Statement SQL_PROCESS_ID = null;
                ResultSet resultsProcessID = null;

                try
                {
                    SQL_PROCESS_ID = conn.createStatement();
                    Long actID = new Long(resultsActID.getLong(1));

                    String selectProcessID =
                        "SELECT DISTINCT PROCESS_ID FROM " +
                        WORKITEM_TABLE +
                        " WHERE ACTIVITY_ID = " +
                        actID.longValue();
                    resultsProcessID = SQL_PROCESS_ID.executeQuery(selectProcessID);

                    while (resultsProcessID.next())
                    {
                        Statement SQL_ID = null;
                        ResultSet resultsID = null;

                        try
                        {
                            SQL_ID = conn.createStatement();

                            Long processID = new Long(resultsProcessID.getLong(1));

                            String selectID = "SELECT ID FROM " +
                                WORKITEM_TABLE +
                                " WHERE ACTIVITY_ID = " +
                                actID.longValue() +
                                " and PROCESS_ID = " +
                                processID.longValue();
                            // The query has no ORDER BY, so which ID counts as first is whatever
                            // order the database returns.
                            resultsID = SQL_ID.executeQuery(selectID);

                            boolean firstRecord = true;
                            Long firstID = null;
                            while (resultsID.next())
                            {
                                Long ID = new Long(resultsID.getLong(1));

                                System.out.println(" Testing: normalizeAndUpdateTables: processing workitem with ID = " + ID.toString());

                                if (firstRecord)
                                {
                                    firstRecord = false;

                                    firstID = new Long(resultsID.getLong(1));

                                    System.out.println(" Testing: normalizeAndUpdateTables: first workitemID from the distinct set of (Process ID, Activity ID)  = " + firstID.toString());

                                    // The kept workitem's own participant is renumbered too. Since
                                    // firstID equals ID here, only the participant's ID changes.
                                    updateWI_Participant(conn, ++ID_count, ID, firstID);

                                    // Call code to process Schedule data for these distinct set of workitems
                                    ScheduleDataMigration scheduleDataMigration = new ScheduleDataMigration();
                                    // Schedule data is migrated only once per pair, keyed by the
                                    // kept ID together with the process and activity IDs.
                                    scheduleDataMigration.updateScheduleData(conn, firstID, processID, actID);
                                }
                                else
                                {
                                    // The duplicate's participant is re-pointed to the kept
                                    // workitem before the duplicate workitem row is deleted.
                                    updateWI_Participant(conn, ++ID_count, ID, firstID);

                                    Statement SQL_Delete = conn.createStatement();
                                    String deleteWorkitem =
                                        "DELETE FROM " +
                                        WORKITEM_TABLE +
                                        " WHERE ID = " +
                                        ID.longValue();
                                    // Any row count other than one stops the run with the message
                                    // keyed by ERROR_SQL_MISSING_WORKITEM_ENTITY, naming the ID.
                                    if (SQL_Delete.executeUpdate(deleteWorkitem) != 1)
                                    {
                                        System.out.println(" normalizeAndUpdateTables : throwing sysconfig exc MISSING WORKITEM ENTITY WITH ID: " + ID.longValue());
                                        String errMsg = Config.getErrorMessage("JPanelRdbmsConfig.ERROR_SQL_MISSING_WORKITEM_ENTITY", new String[] { ID.toString() });
                                        throw new SysConfigProcessingException(errMsg);
                                    }
                                    SQL_Delete.close();
                                }
                            }
                        }
                        finally
                        {
                            // Close failures are only logged, so they neither replace an exception
                            // already leaving the try block nor stop the outer loops.
                            try
                            {
                                if (resultsID != null)
                                {
                                    resultsID.close();
                                }
                            }
                            catch (Exception e)
                            {
                                System.out.println(" normalizeAndUpdateTables : SQLException closing result set: " + e.getMessage());
                            }
                            try
                            {
                                if (SQL_ID != null)
                                {
                                    SQL_ID.close();
                                }
                            }
                            catch (Exception e)
                            {
                                System.out.println(" normalizeAndUpdateTables : SQLException closing statement : " + e.getMessage());
                            }
                        }
                    } // while (resultsProcessID.next())

                }
                finally
                {
                    try
                    {
                        if (resultsProcessID != null)
                        {
                            resultsProcessID.close();
                        }
                    }
                    catch (Exception e)
                    {
                        System.out.println(" normalizeAndUpdateTables : SQLException closing result set: " + e.getMessage());
                    }
                    try
                    {
                        if (SQL_PROCESS_ID != null)
                        {
                            SQL_PROCESS_ID.close();
                        }
                    }
                    catch (Exception e)
                    {
                        System.out.println(" normalizeAndUpdateTables : SQLException closing statement : " + e.getMessage());
                    }
                }
            } // while (resultsActID.next())
        }
        finally
        {
            try
            {
                if (resultsActID != null)
                {
                    resultsActID.close();
                }
            }
            catch (Exception e)
            {
                System.out.println(" normalizeAndUpdateTables : SQLException closing result set: " + e.getMessage());
            }
            try
            {
                if (SQL_ActID != null)
                {
                    SQL_ActID.close();
                }
            }
            catch (Exception e)
            {
                System.out.println(" normalizeAndUpdateTables : SQLException closing statement : " + e.getMessage());
            }
        }
    }


    /**
     * Sets the participant row whose ID equals ID to the new ID count and the WORKITEM_ID
     * workitemID. Exactly one row must change; otherwise it throws the
     * ERROR_SQL_MISSING_WI_PARTICIPANT_ENTITY message with ID filled in.
     */
    private void updateWI_Participant(Connection conn, long count, long ID, long workitemID)
    throws SQLException, SysConfigProcessingException
    {
        // Renumber the participant row and point it at the given workitem
        Statement SQL_Update = conn.createStatement();
        String updateWI_PARTICIPANT =
            "UPDATE " + WI_PARTICIPANT_TABLE +
            " SET " +
            "ID = " + count + "," +
            " WORKITEM_ID = " + workitemID +
            " WHERE ID = " + ID;
        if (SQL_Update.executeUpdate(updateWI_PARTICIPANT) != 1)
        {
            System.out.println(" updateWI_Participant : throwing sysconfig exc MISSING WI_PARTICIPANT ENTITY WITH ID: " + workitemID);
            Long longID = new Long(ID);
            String errMsg = Config.getErrorMessage("JPanelRdbmsConfig.ERROR_SQL_MISSING_WI_PARTICIPANT_ENTITY", new String[] { longID.toString() });
            throw new SysConfigProcessingException(errMsg);
        }

        // The statement is closed only after a successful update, and a close failure is logged,
        // not thrown.
        try
        {
            if (SQL_Update != null)
            {
                SQL_Update.close();
            }
        }
        catch (Exception e)
        {
            System.out.println(" updateWI_Participant : SQLException closing statement : " + e.getMessage());
        }
        System.out.println(" Testing: updateWI_Participant updated table with ID = " + ID);
    }

}
