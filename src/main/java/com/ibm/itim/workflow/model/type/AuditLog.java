/*
 * Writes workflow audit events as rows of the PROCESSLOG table and reads them back as typed event
 * objects. create binds all fifteen columns from one EventAuditInfo. It fills the old-participant,
 * state and data columns only when the object is an assignment, state or data event, and sets them
 * to null otherwise. The finders build a WHERE clause and its parameters. find appends that clause
 * to the shared select text, runs it, and rebuilds one subtype per row by branching on the stored
 * event-type code. Each call opens its own connection from DBConnectionManager and closes it
 * before returning, and the class holds no instance state between calls.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.workflow.util.DateStringConverter;
import com.ibm.itim.workflow.util.NameResolution;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * Process log database manager.
 */

public class AuditLog {
    // Constants
    private static final int MAX_NAME_LENGTH = 100;

    // Static data.
    /** Create SQL map filed names. */
    private static final String sqlCreate = new StringBuffer().append("INSERT INTO ").append(DBConnectionManager.DBOWNER).append(".").append(
        "PROCESSLOG (ID, PROCESS_ID, ACTIVITY_ID, CREATED, ").append(
        "EVENTTYPE, OLD_PARTICIPANT_TYPE, OLD_PARTICIPANT_ID, NEW_PARTICIPANT_TYPE, ").append(
        "NEW_PARTICIPANT_ID, REQUESTOR_TYPE, REQUESTOR, OLD_STATE, NEW_STATE, ").append("DATA_ID, NEW_DATA) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();

    /** Select SQL map fields names. */
    private static final String sqlSelect = new StringBuffer().append("SELECT ID, PROCESS_ID, ACTIVITY_ID, CREATED, EVENTTYPE, ").append(
        "OLD_PARTICIPANT_TYPE, OLD_PARTICIPANT_ID, NEW_PARTICIPANT_TYPE, ")
            .append("NEW_PARTICIPANT_ID, REQUESTOR_TYPE, REQUESTOR, OLD_STATE, NEW_STATE, DATA_ID, NEW_DATA FROM ")
            .append(DBConnectionManager.DBOWNER).append(".").append("PROCESSLOG WHERE ").toString();

    /**
     * Get an audit log instance.
     * 
     * @return audit log instance
     */
    public static AuditLog getInstance() {
        // Builds a new object on every call; the class has no instance fields, so any two
        // instances behave the same.
        return new AuditLog();
    }

    /**
     * Get an audit log connection.
     * 
     * @return JDBC connection
     */
    private static Connection getConnection() throws EntityServiceFailure {
        Connection conn = null;
        try {
            conn = DBConnectionManager.getConnection();
        } catch (NamingException ne) {
            // Naming and SQL failures from the connection lookup are both wrapped as
            // EntityServiceFailure, so callers handle a single failure type.
            throw EntityServiceFailure.wrapEntityServiceFailure(ne);
        } catch (SQLException sqle) {
            // Wrap exception.
            throw EntityServiceFailure.wrapEntityServiceFailure(sqle);
        }
        return conn;
    }

    /**
     * Adds an entry to the process audit log.
     * 
     * @param auditInfo
     *            The audit information to store.
     */
    public void create(EventAuditInfo auditInfo) throws EntityFailure {
        Connection conn = null;
        PreparedStatement createStatement = null;
        try {
            // The connection and the statement are closed in nested finally blocks, so each is
            // released even when binding or execution throws; any SQLException from these steps is
            // rethrown as EntityFailure.
            conn = getConnection();
            try {
                createStatement = conn.prepareStatement(sqlCreate);
                try {
                    /**************************************************************************
                     * Prepare SQL args for create statement.
                     *************************************************************************/
                    createStatement.setLong(1, auditInfo.getId());
                    createStatement.setLong(2, auditInfo.getProcessID());
                    createStatement.setLong(3, auditInfo.getActivityID());
                    // The timestamp is stored as a string from DateStringConverter.dateToString,
                    // and find turns it back into a date with stringToDate, so both sides must use
                    // the same converter format.
                    createStatement.setString(4, DateStringConverter.dateToString(auditInfo.getTimeStamp()));
                    createStatement.setString(5, auditInfo.getEventType());
                    // Columns 6 and 7 are bound from the old participant only for assignment
                    // events; every other event type stores null there.
                    if (auditInfo instanceof AssignmentEventAuditInfo) {
                        String oldParticipantType = null;
                        String oldParticipantID = null;
                        RuntimeParticipant oldRp = ((AssignmentEventAuditInfo) auditInfo).getOldParticipant();
                        if (oldRp != null) {
                            oldParticipantType = oldRp.getType();
                        }
                        if (oldRp != null) {
                            // A non-empty id is stored as it is. When the id is null or empty, a
                            // name is resolved from the participant type and distinguished name. A
                            // null old participant leaves both the type and the id null.
                            if (oldRp.getId() != null && oldRp.getId().length() > 0) {
                                oldParticipantID = oldRp.getId();
                            } else {
                                oldParticipantID = NameResolution.getParticipantName(oldParticipantType,
                                        oldRp.getDistinguishedName());
                            }
                        }
                        createStatement.setString(6, oldParticipantType);
                        createStatement.setString(7, oldParticipantID);
                    } else {
                        createStatement.setString(6, null);
                        createStatement.setString(7, null);
                    }

                    String participantType = null;
                    String participantID = null;
                    // The new participant comes from the base class, so columns 8 and 9 are filled
                    // for any event type that carries a participant.
                    RuntimeParticipant rp = auditInfo.getParticipant();
                    if (rp != null) {
                        participantType = rp.getType();
                    }

                    if (rp != null) {
                        if (rp.getId() != null && rp.getId().length() > 0) {
                            participantID = rp.getId();
                        } else {
                            participantID = NameResolution.getParticipantName(participantType,
                                    rp.getDistinguishedName());
                            // When name resolution returns exactly the distinguished name's string
                            // form, the stored id becomes the event's participant description. For
                            // example, an unresolvable participant whose lookup returns its own DN
                            // text is logged by description instead.
                            if (participantID != null
                                    && participantID.equals(rp.getDistinguishedName().getAsString())) {
                                // Name could not be resolved beyond the DN; use the description instead.
                                participantID = auditInfo.getParticipantDescription();
                            }
                        }
                    }

                    createStatement.setString(8, participantType); // NEW_PARTICIPANT_TYPE
                    createStatement.setString(9, participantID); // NEW_PARTICIPANT_ID

                    String requester = null;
                    String requesterType = null;
                    // The requester follows the same id-first rule as participants, with
                    // NameResolution.getRequesterName as the fallback. Its type is stored whenever
                    // a requester exists, and both columns stay null when there is none.
                    WorkflowRequester wfr = auditInfo.getSource();
                    if (wfr != null) {
                        if (wfr.getId() != null && wfr.getId().length() > 0) {
                            requester = wfr.getId();
                        } else {
                            requester = NameResolution.getRequesterName(wfr);
                        }
                    }
                    if (wfr != null) {
                        requesterType = wfr.getType();
                    }

                    createStatement.setString(10, requesterType); // REQUESTOR_TYPE
                    createStatement.setString(11, requester); // REQUESTOR
                    // Only state events write old and new state into columns 12 and 13; other
                    // events store null.
                    if (auditInfo instanceof StateEventAuditInfo) {
                        createStatement.setString(12, ((StateEventAuditInfo) auditInfo).getOldState());
                        createStatement.setString(13, ((StateEventAuditInfo) auditInfo).getNewState());
                    } else {
                        createStatement.setString(12, null);
                        createStatement.setString(13, null);
                    }

                    if (auditInfo instanceof DataEventAuditInfo) {

                        String name = ((DataEventAuditInfo) auditInfo).getName();
                        // truncate the name to fit in the datatable
                        if (name != null) {
                            // Names longer than MAX_NAME_LENGTH are cut to their first 99
                            // characters. A 150-character name is stored as 99 characters, while a
                            // 100-character name is kept whole.
                            if (name.length() > MAX_NAME_LENGTH) {
                                name = name.substring(0, 99);
                            }
                        }

                        createStatement.setString(14, name);

                        // The data value is passed as a character stream.
                        String newDataValue = ((DataEventAuditInfo) auditInfo).getNewData();
                        // The data value is bound as a character stream with its exact length; a
                        // null value is bound as a null stream of length 0.
                        if (newDataValue != null) {
                            StringReader reader = new StringReader(newDataValue);
                            createStatement.setCharacterStream(15, reader, newDataValue.length());
                        } else {
                            createStatement.setCharacterStream(15, null, 0);
                        }
                    } else {
                        // Events that are not data events leave the name and data columns empty.
                        createStatement.setString(14, null);
                        createStatement.setCharacterStream(15, null, 0);
                    }

                    // The insert must report exactly one affected row. Any other count raises
                    // EntityFailure with the CREATE_LOG_FAILURE key and the process id as its
                    // argument.
                    if (createStatement.executeUpdate() != 1) {
                        throw new EntityFailure("com.ibm.itim.workflow.CREATE_LOG_FAILURE",
                                new Object[] { Long.toString(auditInfo.getProcessID()) });
                    }
                } finally {
                    createStatement.close();
                }
            } finally {
                conn.close();
            }
        } catch (SQLException sqle) {
            throw EntityFailure.wrapException(sqle);
        }
    }

    /**
     * Finds a collection of audit entries that match WHERE clause.
     * 
     * @return Collection of type EventAuditInfo.
     */
    private static Collection find(String whereClause, Object[] params) throws EntityFailure {
        // Gathers matching rows into a Vector, keeping the order the query returns.
        Vector
                <EventAuditInfo> result = new Vector
                    <EventAuditInfo>();
        // The WHERE clause is appended directly after "WHERE ", so it must hold only SQL text and
        // placeholders. Values go in params, which are bound by position starting at index 1.
        StringBuffer sqlBuffer = new StringBuffer(sqlSelect);
        sqlBuffer.append(whereClause);

        try {
            Connection conn = getConnection();
            try {
                PreparedStatement ps = conn.prepareStatement(sqlBuffer.toString());
                try {
                    // A null params array binds nothing, which suits a clause without
                    // placeholders.
                    for (int i = 0; (params != null) && (i < params.length); i++) {
                        ps.setObject(i + 1, params[i]);
                    }

                    ResultSet rs = ps.executeQuery();
                    try {
                        while (rs.next()) {
                            // 5 eventtype
                            String eventType = rs.getString(5);
                            EventAuditInfo logInfo = null;

                            // The event-type code selects the subtype and the columns read for it.
                            // Codes AS, PS and AC give a StateEventAuditInfo that reads old and
                            // new state from columns 12 and 13.
                            if ((eventType.compareTo("AS") == 0)
                                    || (eventType.compareTo("PS") == 0)
                                    || (eventType.compareTo("AC") == 0)) {

                                logInfo = new StateEventAuditInfo();
                                ((StateEventAuditInfo) logInfo).setOldState(rs.getString(12));
                                ((StateEventAuditInfo) logInfo).setNewState(rs.getString(13));
                            } else if ((eventType.compareTo("PC") == 0)
                                    || (eventType.compareTo("PI") == 0)
                                    || (eventType.compareTo("AD") == 0)
                                    || (eventType.compareTo("IF") == 0)) {

                                // Codes PC, PI, AD and IF give a DataEventAuditInfo built from
                                // columns 14 and 15. Its requester is rebuilt only when the
                                // requester-type column (10) is not null.
                                logInfo = new DataEventAuditInfo();
                                ((DataEventAuditInfo) logInfo).setNewData(rs.getString(15));
                                ((DataEventAuditInfo) logInfo).setName(rs.getString(14));
                                // 10 requesterType
                                if (rs.getString(10) != null) {
                                    WorkflowRequester wfr = new WorkflowRequester();
                                    // 11 requester
                                    wfr.setId(rs.getString(11));
                                    wfr.setType(rs.getString(10));
                                    ((DataEventAuditInfo) logInfo).setSource(wfr);
                                }

                            } else if (eventType.compareTo("CM") == 0) {

                                logInfo = new CompleteManualActivityEventAuditInfo();
                                // For CM and PD, a requester is always built from columns 10 and
                                // 11, with no null check, even when both are null.
                                WorkflowRequester wfr = new WorkflowRequester(rs.getString(10), rs.getString(11));
                                ((CompleteManualActivityEventAuditInfo) logInfo).setSource(wfr);

                            } else if (eventType.compareTo("PD") == 0) {
                                logInfo = new PasswordPickupEventAuditInfo();
                                WorkflowRequester wfr = new WorkflowRequester(rs.getString(10), rs.getString(11));
                                ((PasswordPickupEventAuditInfo) logInfo).setSource(wfr);
                            } else if (eventType.compareTo("AA") == 0) {
                                logInfo = new AssignmentEventAuditInfo();
                                // For AA, both participants are rebuilt by passing the id column
                                // before the type column: 7 and 6 for the old participant, 9 and 8
                                // for the new one.
                                RuntimeParticipant participant = new RuntimeParticipant(rs.getString(7), rs.getString(6));
                                ((AssignmentEventAuditInfo) logInfo).setOldParticipant(participant);

                                participant = new RuntimeParticipant(rs.getString(9), rs.getString(8));
                                ((AssignmentEventAuditInfo) logInfo).setParticipant(participant);
                            } else if ((eventType.compareTo("AX") == 0)
                                    || (eventType.compareTo("AP") == 0)
                                    || (eventType.compareTo("PP") == 0)) {

                                // Codes AX, AP and PP, and the timeout codes below, restore only
                                // the new participant from columns 8 and 9; the old-participant
                                // columns are not read.
                                logInfo = new ParticipantResolveFailureEventAuditInfo();

                                RuntimeParticipant participant = new RuntimeParticipant();

                                participant.setType(rs.getString(8));
                                // 9 - participant id
                                participant.setId(rs.getString(9));
                                ((ParticipantResolveFailureEventAuditInfo) logInfo).setParticipant(participant);
                            } else if ((eventType.compareTo("PT") == 0)
                                    || (eventType.compareTo("AT") == 0)
                                    || (eventType.compareTo("AE") == 0)) {

                                logInfo = new TimeoutEventAuditInfo();
                                RuntimeParticipant participant = new RuntimeParticipant();
                                participant.setType(rs.getString(8));
                                // 9 - participant id
                                participant.setId(rs.getString(9));
                                ((TimeoutEventAuditInfo) logInfo).setParticipant(participant);
                            }

                            // Rows whose code matches no branch leave logInfo null and are
                            // skipped, so the result can hold fewer entries than the rows
                            // returned.
                            if (logInfo != null) {
                                // 1 - ID
                                logInfo.setId(rs.getLong(1));
                                // 2 - ProcessId
                                logInfo.setProcessID(rs.getLong(2));
                                // 3 - ActivityId
                                logInfo.setActivityID(rs.getLong(3));

                                // The common fields (id, process id, activity id, timestamp and
                                // event type) are set after the subtype is chosen, so every branch
                                // shares this step.
                                logInfo.setTimeStamp(DateStringConverter.stringToDate(rs.getString(4)));

                                // 5 eventtype
                                logInfo.setEventType(eventType);

                                result.add(logInfo);
                            }
                        }
                    } finally {
                        rs.close();
                    }
                } finally {
                    ps.close();
                }
            } finally {
                conn.close();
            }
        } catch (SQLException sqle) {
            // Wrap exception.
            throw EntityServiceFailure.wrapException(sqle);
        }

        // The Vector is empty when no rows match; the finders order it by CREATED, then EVENTTYPE.
        return result;
    }

    /**
     * Finds a collection of audit entries that match process id and, if given,
     * event type.
     * 
     * @param processId
     *            Process ID.
     * @param eventType
     *            Event type, or <code>null</code> for all types.
     * @return Collection of type EventAuditInfo.
     */
    public static Collection findByProcessAndType(long processId, String eventType) throws EntityFailure {
        String whereClause = null;
        Object[] params = null;

        // A null eventType drops the type condition, so every event of the process is returned;
        // otherwise the type is bound as the second parameter.
        if (eventType == null) {
            whereClause = "PROCESS_ID = ? ORDER BY CREATED, EVENTTYPE";
            params = new Object[] { new Long(processId) };
        } else {
            whereClause = "PROCESS_ID = ? AND EVENTTYPE = ? ORDER BY CREATED, EVENTTYPE";
            params = new Object[] { new Long(processId), eventType };
        }

        return find(whereClause, params);
    }

    /**
     * Finds a collection of audit entries that match process id.
     * 
     * @param processId
     *            Process ID.
     * @return Collection of type EventAuditInfo.
     */
    public static Collection findByProcess(long processId) throws EntityFailure {

        // Passing null as the type returns all events for the process, ordered by creation time.
        return findByProcessAndType(processId, null);
    }

    /**
     * Finds a collection of audit entries that match activity id and, if
     * given, event type.
     * 
     * @param processId
     *            Process ID.
     * @param activityId
     *            Activity ID.
     * @param eventType
     *            Event type, or <code>null</code> for all types.
     * @return Collection of type EventAuditInfo.
     */
    public static Collection findByActivity(long processId, long activityId, String eventType)
            throws EntityFailure {

        String whereClause = null;
        Object[] params = null;

        // Only activityId is bound, and processId does not enter the WHERE clause. A null
        // eventType again drops the type condition.
        if (eventType == null) {
            whereClause = "ACTIVITY_ID = ? ORDER BY CREATED, EVENTTYPE";
            params = new Object[] { new Long(activityId) };
        } else {
            whereClause = "ACTIVITY_ID = ? AND EVENTTYPE = ? ORDER BY CREATED, EVENTTYPE";
            params = new Object[] { new Long(activityId), eventType };
        }

        return find(whereClause, params);
    }

}
