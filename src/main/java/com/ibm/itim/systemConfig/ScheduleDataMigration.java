/*
 * Re-links one workitem to its scheduled message using the caller's Connection. It loads every
 * SCHEDULED_MESSAGE row that references a process and decodes each stored message to find the one
 * whose ActivityContext carries the given activity ID. It then copies that row's scheduled time
 * into the workitem's DUE_DATE and writes the activity ID into the row's REFERENCE2_ID. No commit
 * or rollback happens here, so transaction control stays with whoever owns the Connection. The map
 * passed between the helpers keys each message ID to a two-element Vector: index 0 holds the
 * scheduled time as a Long and index 1 holds the encoded message String.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.scheduling.ScheduledMessage;
import com.ibm.itim.systemConfig.exception.SysConfigProcessingException;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.ObjectSerializer;
import com.ibm.itim.workflow.engine.ActivityContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ScheduleDataMigration
{
    private static int timeout = 600;
    /**
     * Both this constant and SCHEDULED_MESSAGE_TABLE resolve to the same schema-qualified table.
     * The select uses this one and the update uses the other.
     */
    private static final String MESSAGE_TABLE =
        DBConnectionManager.DBOWNER + ".SCHEDULED_MESSAGE";
    private static final String WORKITEM_TABLE =
        DBConnectionManager.DBOWNER + ".WORKITEM";
    private static final String SCHEDULED_MESSAGE_TABLE =
        DBConnectionManager.DBOWNER + ".SCHEDULED_MESSAGE";
    private static int FETCH_SIZE = 500;

    public ScheduleDataMigration()
    {
    }

    /**
     * The steps run in a fixed order: load the messages, pick the matching ID, update the
     * workitem's due date, then update the message row. If the last update throws, the DUE_DATE
     * change has already been issued on the same Connection and is undone only if the caller rolls
     * back.
     */
    public void updateScheduleData
    (Connection  conn, long  workitemID, long  processID, long  activityID)
        throws SQLException, SysConfigProcessingException
    {
        System.out.println(" Testing: updateScheduleData: workitemID = " +
                           workitemID + " processID = " +
                           processID + " activityID = " +
                           activityID);
        // If the process has no rows, the map is empty and getScheduledMsgId throws, so the
        // due-date update below never runs.
        HashMap  msgMap = this.retrieveScheduledMessages(conn, processID);
        Long msgId = this.getScheduledMsgId(activityID, msgMap);
        System.out.println(" Testing: updateScheduleData msgId = " + msgId);
        // msgId came from this map's key set, so the lookup finds its Vector; element 0 is the
        // scheduled time stored by retrieveScheduledMessages.
        Vector  timeAndMsg = (Vector) msgMap.get(msgId);
        Long  scheduledTime = (Long) timeAndMsg.elementAt(0);
        System.out.println(" Testing: updateScheduleData scheduledTime = " +
                           scheduledTime);
        this.updateDueDate(conn, workitemID, scheduledTime.longValue());
        // activityID is passed into the parameter named workitemID, and that value is what ends up
        // in REFERENCE2_ID.
        this.updateScheduledMessageTable(conn, msgId.longValue(), activityID);
    }

    /*
     * Get the Scheduled message table ID from the hashmap.
     */
    private Long getScheduledMsgId(long workitemActId,
                                   HashMap  msgMap)
        throws SysConfigProcessingException
    {
        // Scans the keys in HashMap order, which is unspecified. If two messages carry the same
        // activity ID, whichever is visited first is returned. Any failure while decoding or
        // casting is rethrown as SysConfigProcessingException carrying only the original message
        // text.
        try
        {
            // An empty map skips the loop and falls through to the not-found exception below.
            if (msgMap.size() > 0)
            {
                Iterator  ite = msgMap.keySet().iterator();
                while (ite.hasNext())
                {
                    Long msgIdLong = (Long) ite.next();
                    System.out.println(" Testing: getScheduledMsgId : msgIdLong = " +
                                       msgIdLong);
                    Vector  timeAndMsg = (Vector) msgMap.get(msgIdLong);
                    // Element 1 of the Vector is the encoded message text. A value that does not
                    // decode to a ScheduledMessage throws ClassCastException, which the catch
                    // below wraps.
                    ScheduledMessage  msg =
                        (ScheduledMessage) (ObjectSerializer.stringToObject
                                            ((String) timeAndMsg.elementAt(1)));
                    // Get the message to validate the context
                    MessageObject  ctx = msg.getMessage();
                    // Get the ActivityContext message object
                    if (ctx instanceof ActivityContext)
                    {
                        // Messages whose payload is not an ActivityContext are skipped without
                        // error.
                        ActivityContext  actCtx = (ActivityContext) ctx;
                        // Get activity ID
                        long  activityID = actCtx.getActivityId();
                        // Found matching
                        if (activityID == workitemActId)
                            return msgIdLong;
                    }
                } // while ite.hasNext()
            } // msgMap.size() > 0
        }
        catch(Exception e)
        {
            System.out.println("Exception in retrieveScheduledTimeAndMsgID : " +
                               e.getMessage());
            throw new SysConfigProcessingException(e.getMessage());
        }
        // Reached only when the map is empty or no ActivityContext matched; this throw sits
        // outside the try, so it is not wrapped twice.
        System.out.println("Unable to get scheduledTime for the workitem :" +
                               workitemActId);
        throw new SysConfigProcessingException
            ("Unable to get scheduledTime for the workitem :" + workitemActId);
    } // getScheduledMsgId

    private void updateScheduledMessageTable(Connection  conn,
                                             long  msgID,
                                             long  workitemID)
    throws SQLException, SysConfigProcessingException
    {
        PreparedStatement updateStatement = null;
        int numRowsUpdated = 0;

        System.out.println
            (" Testing: start of updateScheduledMessageTable  msgID = " +
                             msgID + " Reference2 ID  = " +
                             workitemID);
        try
        {
            // Rows are addressed by their primary message ID; the second placeholder gets that ID.
            String sqlUpdate =
                "UPDATE " + SCHEDULED_MESSAGE_TABLE +
                " SET REFERENCE2_ID = ?" +
                " WHERE SCHEDULED_MESSAGE_ID = ?";
            updateStatement = conn.prepareStatement(sqlUpdate);
            Long  workitemIdLong = new Long(workitemID);
            // REFERENCE2_ID is bound as text, so an ID of 42 is stored as the string "42".
            updateStatement.setString(1, workitemIdLong.toString());
            updateStatement.setLong(2, msgID);
            // Execute the SQL statement passed
            numRowsUpdated = updateStatement.executeUpdate();
            // Exactly one row must change. Zero rows means the ID is absent, and more than one is
            // also rejected, each time with a localized error naming the ID.
            if (numRowsUpdated != 1)
            {
                System.out.println
                    (" updateScheduledMessageTable : throwing sysconfig exc MISSING SCHEDULED_MESSAGE " +
                     "ENTITY WITH MSGID: " + msgID);
                Long  longMsgID = new Long(msgID);
                String  errMsg =
                Config.getErrorMessage("JPanelRdbmsConfig.ERROR_SQL_MISSING_SCHEDULED_MESSAGE_ENTITY",
                                       new String [] {longMsgID.toString()});
                throw new SysConfigProcessingException(errMsg);
            }
        } // try
        finally
        {
            // Close failures are only printed, so an exception already leaving the try is not
            // replaced by one from close().
            try
            {
                if (updateStatement != null) updateStatement.close();
            }
            catch (Exception e)
            {
                System.out.println
                (" updateScheduledMessageTable : Exception failed to close statement : " +
                 e.getMessage());
            }
        }
    } // end of updateScheduledMessageTable

    private void updateDueDate(Connection  conn,
                               long  workitemID,
                               long scheduledTime)
        throws SQLException, SysConfigProcessingException
    {
        PreparedStatement updateStatement = null;
        int numRowsUpdated = 0;

        System.out.println
            (" Testing: start of updateDueDate  workitemID = " +
                             workitemID + " DueDate = " +
                             scheduledTime);
        try
        {
            // DUE_DATE receives the raw SCHEDULED_TIME long unchanged, so both columns must use
            // the same time unit.
            String sqlUpdate =
                "UPDATE " + WORKITEM_TABLE +
                " SET DUE_DATE = ?" +
                " WHERE ID = ?";
            updateStatement = conn.prepareStatement(sqlUpdate);
            updateStatement.setLong(1, scheduledTime);
            updateStatement.setLong(2, workitemID);
            // Execute the SQL statement passed
            numRowsUpdated = updateStatement.executeUpdate();
            // Same single-row rule as the message-table update: a missing workitem ID produces the
            // localized missing-entity error.
            if (numRowsUpdated != 1)
            {
                System.out.println
                (" updateDueDate : throwing sysconfig exc MISSING " +
                 "WORKITEM ENTITY WITH ID: " + workitemID);
                Long longWorkitemID = new Long(workitemID);
                String errMsg =
                Config.getErrorMessage("JPanelRdbmsConfig.ERROR_SQL_MISSING_WORKITEM_ENTITY",
                                   new String [] {longWorkitemID.toString()});
                throw new SysConfigProcessingException(errMsg);
            }
        } // try
        finally
        {
            try
            {
                if (updateStatement != null) updateStatement.close();
            }
            catch (Exception e)
            {
                System.out.println(" updateDueDate : Exception failed to close statement : " + e.getMessage());
            }
        }
    } // end of updateDueDate

    /*
     * Retrieve all the rows with the specified reference ID from
     * the SCHEDULED_MESSAGE table
     */
    private HashMap retrieveScheduledMessages(Connection  conn,
                               long processID)
        throws SQLException
    {
        // processID is a long, so it is concatenated as a plain numeric literal, for example WHERE
        // REFERENCE_ID = 1234. The returned map is empty when no row matches.
        Statement SQL_Query = null;
        ResultSet results = null;
        HashMap  msgMap = new HashMap();
        try
        {
            String sqlSelect = "SELECT " +
                   " SCHEDULED_TIME, SCHEDULED_MESSAGE_ID, MESSAGE FROM " +
                   MESSAGE_TABLE + " WHERE REFERENCE_ID = " + processID;

            SQL_Query = conn.createStatement();
            System.out.println("----- SQL: " +
                               sqlSelect);
            results = SQL_Query.executeQuery(sqlSelect);
            // Fetch messages
            while (results.next())
            {
                // Column indexes 1 to 3 follow the order of the select list: time, ID, message.
                Long scheduledTime = new Long(results.getLong(1));
                Long messageId = new Long(results.getLong(2));
                String  encodedMessage = results.getString(3);
                Vector  timeAndMsg = new Vector();
                timeAndMsg.add(scheduledTime);
                timeAndMsg.add(encodedMessage);
                // A repeated SCHEDULED_MESSAGE_ID would overwrite the earlier entry, leaving one
                // Vector per ID.
                msgMap.put(messageId, timeAndMsg);
            } // while results.next()
        } // try
        finally
        {
            try
            {
                // The result set is closed before its statement; each close has its own try so one
                // failure does not skip the other.
                if (results != null) results.close();
            }
             catch (Exception e)
            {
                System.out.println(" retrieveScheduledMessages : SQLException closing result set: " +
                                           e.getMessage()
                                  );
            }
            try
            {
                if (SQL_Query != null) SQL_Query.close();
            }
            catch (Exception e)
            {
                System.out.println(" retrieveScheduledMessages : " +
                                           "SQLException closing statement : " +
                                           e.getMessage()
                                  );
            }
        }
        return msgMap;
    } // end of retrieveScheduledMessages
}
