/*
 * Writes one audit record per identity-management event into relational tables through JDBC.
 * auditEvent opens a connection and inserts a row into the base event table under a freshly
 * generated id. Depending on the event's runtime type and action, it then inserts one detail row
 * keyed by that id into the target, provisioning or delegate table. Each insert method binds
 * parameters onto a prepared statement and retries on SQLException, sleeping between attempts. The
 * retry count and delay come from auditing properties capped by class constants, and closing
 * happens in auditEvent's finally block.
 */
package com.ibm.itim.auditing;

import com.ibm.itim.auditing.eventmodel.DelegateAuthorityEventInfo;
import com.ibm.itim.auditing.eventmodel.EventInfo;
import com.ibm.itim.auditing.eventmodel.ITIMGroupMgmtEventInfo;
import com.ibm.itim.auditing.eventmodel.OrgRoleMgmtEventInfo;
import com.ibm.itim.auditing.eventmodel.PersonMgmtEventInfo;
import com.ibm.itim.auditing.eventmodel.ProvisioningEventInfo;
import com.ibm.itim.auditing.eventmodel.ServiceMgmtEventInfo;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.workflow.model.type.KeyManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.naming.NamingException;

/**
 * Holds no instance state, since every field is static final, so one instance can serve any number
 * of auditEvent calls, each opening and closing its own connection.
 */
class ITIMDBAuditProvider implements AuditProvider, Serializable {

    // Name of the table (stores the auditing events information)
    private static final String AUDIT_EVENT_TABLE_NAME = "audit_event";
    /**
     * Detail tables; each row's EVENT_ID holds the ID of the audit_event row written first in the
     * same auditEvent call, which is what links the two.
     */
    private static final String AUDIT_TARGET_ENTITY_TABLE_NAME = "audit_mgmt_target";
    private static final String AUDIT_PROVISIONING_TABLE_NAME = "audit_mgmt_provisioning";
    private static final String AUDIT_DELEGATE_EVENT_TABLE_NAME = "audit_mgmt_delegate";

    /**
     * Resolved through loadClass so that a missing class surfaces as NoClassDefFoundError during
     * static initialisation; the result is this class's own fully qualified name, used as the
     * logging source everywhere below.
     */
    private static final String CLASS_NAME = loadClass(
            "com.ibm.itim.auditing.ITIMDBAuditProvider")
            .getName();

    private static final PDLogger traceLogger = JLogUtil
            .getTraceLogger(CLASS_NAME);

    /**
     * Column order here fixes the parameter indices 1 to 14 bound in insertIntoBaseEventTable, so
     * adding or moving a column means renumbering the setX calls there. The table is qualified by
     * DBConnectionManager.DBOWNER, read once when the class initialises.
     */
    private static final String sqlAuditEvent = new StringBuffer("INSERT INTO ")
            .append(DBConnectionManager.DBOWNER)
            .append(".")
            .append(AUDIT_EVENT_TABLE_NAME)
            .append(" (ID, WORKFLOW_PROCESS_ID, ITIM_EVENT_CATEGORY, ENTITY_NAME,ENTITY_DN, ENTITY_TYPE,")
            .append(" ACTION,INITIATOR_NAME, INITIATOR_DN,CONTAINER_NAME, CONTAINER_DN, RESULT_SUMMARY,TIMESTAMP,COMMENTS )")
            .append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();

    /**
     * Four placeholders, bound by insertIntoTargetEntityTable as event id, then target name, DN
     * and type.
     */
    private static final String sqlTargetEntityTable = new StringBuffer(
            "INSERT INTO ").append(DBConnectionManager.DBOWNER).append(".")
            .append(AUDIT_TARGET_ENTITY_TABLE_NAME).append(
                    " (EVENT_ID, TARGET_ENTITY_NAME,TARGET_ENTITY_DN,TARGET_ENTITY_TYPE )").append(
                    " VALUES (?,?,?,?)").toString();

    /**
     * Five placeholders, bound by insertIntoProvisioningEventTable as event id, owner name and DN,
     * then service name and DN.
     */
    private static final String sqlProvisioningEvent = new StringBuffer(
            "INSERT INTO ").append(DBConnectionManager.DBOWNER).append(".")
            .append(AUDIT_PROVISIONING_TABLE_NAME).append(
                    " (EVENT_ID,OWNER_NAME, OWNER_DN, SERVICE_NAME, SERVICE_DN ) ").append(
                    " VALUES (?,?,?,?,?)").toString();

    /**
     * Five placeholders; the start and end times are bound as strings taken directly from the
     * event, not formatted by dateToString.
     */
    private static final String sqlDelegateEvent = new StringBuffer(
            "INSERT INTO ").append(DBConnectionManager.DBOWNER).append(".")
            .append(AUDIT_DELEGATE_EVENT_TABLE_NAME).append(
                    " (EVENT_ID,DELEGATE_NAME,DELEGATE_DN,DELEGATE_START_TIME, DELEGATE_END_TIME ) ").append(
                    " VALUES (?,?,?,?,?)").toString();

    // Date format.
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS zzz";

    // GMT timezone.
    private static final TimeZone tz = TimeZone.getTimeZone("GMT");

    // Upper limits and property names for retrying failed SQL statements.
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * 60000 ms, one minute, is the longest sleep allowed between attempts.
     */
    private static final long MAX_RETRY_DELAY = 60000;
    /**
     * Keys looked up within the enrole.auditing property set by getMaxRetryCount and
     * getRetryWaitTime.
     */
    private static final String RETRYDELAY_PROPERTY = "itim.auditing.retrydelay";
    private static final String RETRYCOUNT_PROPERTY = "itim.auditing.retrycount";
    private static final String AUDITING_PROPERTY = "enrole.auditing";

    // Failed SQL statements are retried after some delay. This delay and
    // the max number of retries are read from the auditing properties,
    // capped at the constants above.
    private static int getMaxRetryCount() {
        // Default used when the property cannot be read or is not a number.
        int retryCount = MAX_RETRY_COUNT;
        try {
            // The property is looked up on every call rather than cached in this class, and the
            // insert methods call this once per failed attempt.
            retryCount = Integer.parseInt(PropertiesManager.gInstance()
                    .getProperty(AUDITING_PROPERTY, RETRYCOUNT_PROPERTY));
            // Values at or above the cap are clamped, so 5 yields 3, while 2 is returned as 2;
            // values below the cap, zero or negative included, pass through unchanged. The clamped
            // path returns before the trace message below, so only uncapped or defaulted values
            // are logged.
            if (retryCount >= MAX_RETRY_COUNT) {
                return MAX_RETRY_COUNT;
            }
        } catch (IOException e) {
            retryCount = MAX_RETRY_COUNT;
        } catch (NumberFormatException nfe) {
            retryCount = MAX_RETRY_COUNT;
        }
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getMaxRetryCount",
                "returning retry count = " + retryCount);
        return retryCount;
    }

    // Returns retry delay in milliseconds.
    private static long getRetryWaitTime() {
        // Same scheme as getMaxRetryCount, in milliseconds: 120000 is clamped to 60000, 5000 is
        // used as is, and an unreadable or non-numeric value falls back to 60000.
        long retryDelay = MAX_RETRY_DELAY;
        try {
            retryDelay = Long.parseLong(PropertiesManager.gInstance()
                    .getProperty(AUDITING_PROPERTY, RETRYDELAY_PROPERTY));
            if (retryDelay >= MAX_RETRY_DELAY) {
                return MAX_RETRY_DELAY;
            }
        } catch (IOException e) {
            retryDelay = MAX_RETRY_DELAY;
        } catch (NumberFormatException nfe) {
            retryDelay = MAX_RETRY_DELAY;
        }
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getRetryWaitTime",
                "returning retry delay = " + retryDelay);
        return retryDelay;
    }

    /**
     * @exception AuditingException
     *                thrown if an error occurrs while connecting to the
     *                database
     */
    private static Connection getConnection() throws AuditingException {
        // NamingException and SQLException are both converted to AuditingException so callers
        // handle one exception type; the SQL path passes an extra flag to the wrapper.
        try {

            return DBConnectionManager.getConnection();

        } catch (NamingException e) {
            throw AuditingException.wrapAuditingException(e);
        } catch (SQLException e) {
            throw AuditingException.wrapAuditingException(e, true);
        }

    }

    /**
     * public constructor.
     */
    public ITIMDBAuditProvider() {
    }

    /**
     * Each call draws a new key from the shared KeyManager; insertIntoBaseEventTable calls it once
     * per attempt, so a retried insert uses a different id from the failed one.
     */
    private static final long genUniqueId() {
        return KeyManager.getInstance().getNewId();
    }

    /*
     * @see com.ibm.itim.auditing.AuditProvider#auditEvent(com.ibm.itim.auditing.eventmodel.EventInfo)
     */
    public void auditEvent(EventInfo eventInfo) throws AuditingException {

        // conn and createStatement start as null so the finally block can run even when
        // getConnection or prepareStatement throws; closing a null reference then throws
        // NullPointerException, which the catch blocks there log.
        long eventId;
        Connection conn = null;
        PreparedStatement createStatement = null;
        try {
            // get a connection to the database
            conn = getConnection();
            //first statement, to create an entry in audit_event table
            createStatement = conn.prepareStatement(sqlAuditEvent);

            // The base row must be written first because its generated id is returned and becomes
            // EVENT_ID for whichever detail row follows; if this throws, no detail insert is
            // attempted.
            eventId = insertIntoBaseEventTable(createStatement, eventInfo);
            if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "auditEvent", "After inserting into base table. eventId = " + eventId);
            }

            eventInfo.getITIMEventCategory();
            String action = eventInfo.getAction();

            // Because && binds tighter than ||, each instanceof test pairs with its own action
            // list. An OrgRoleMgmtEventInfo with AddMember, or a PersonMgmtEventInfo with
            // Transfer, goes to the target table. A PersonMgmtEventInfo with any other action gets
            // only the base row. These checks run before the provisioning and delegate cases.
            if ((eventInfo instanceof PersonMgmtEventInfo) && (action.equals("Transfer"))
                    || (eventInfo instanceof OrgRoleMgmtEventInfo)
                    && (action.equals("AddMember")
                            || (action.equals("RemoveMember")))
                    || (eventInfo instanceof ITIMGroupMgmtEventInfo)
                    && (action.equals("AddMember")
                            || (action.equals("RemoveMember")))
                    || (eventInfo instanceof ServiceMgmtEventInfo)
                    && (action.equals("AddAdoptionRule")
                            || (action.equals("ModifyAdoptionRule"))
                            || (action.equals("DeleteAdoptionRule")))) {
                //store the entry in the audit_mgmt_target table.
                createStatement = conn.prepareStatement(sqlTargetEntityTable);
                // Target name, DN and type come from the base EventInfo getters, so all four
                // matched event kinds share this one insert.
                insertIntoTargetEntityTable(createStatement, eventId, eventInfo);
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "auditEvent", "After inserting into Target entity table.");
                }

            } else if (eventInfo instanceof ProvisioningEventInfo) {
                //store the entry in the audit_mgmt_provisioning table.
                createStatement = conn.prepareStatement(sqlProvisioningEvent);
                // The cast follows the instanceof test above; owner and service values come from
                // ProvisioningEventInfo getters.
                insertIntoProvisioningEventTable(createStatement, eventId,
                        (ProvisioningEventInfo) eventInfo);
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "auditEvent", "After inserting into provisioning event table.");
                }
            } else if (eventInfo instanceof DelegateAuthorityEventInfo) {
                //store the entry in the audit_mgmt_delegate table.
                createStatement = conn.prepareStatement(sqlDelegateEvent);

                DelegateAuthorityEventInfo delegateEventInfo = (DelegateAuthorityEventInfo) eventInfo;
                insertIntoDelegateEventTable(createStatement, eventId,
                        delegateEventInfo);
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "auditEvent", "After inserting into delegate authority table.");
                }
            }

            // Logged at DEBUG_MAX without an isLoggable guard, so this message string is built on
            // every successful call.
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "auditEvent",
                    "Successfully audited the event with " + "Event Type = "
                            + eventInfo.getITIMEventCategory() + " Action = "
                            + eventInfo.getAction()
                            + ". Created a record in a table "
                            + AUDIT_EVENT_TABLE_NAME + " with eventId = "
                            + eventId);
        } catch (SQLException e) {
            //if for some reason we couldn't store event, the
            //SQLException is wrapped and thrown.
            throw AuditingException.wrapAuditingException(e);
        } finally {
            // Statement close failures are caught separately so that the connection close still
            // runs. A failure in either is logged at DEBUG_MIN and never rethrown, so an exception
            // thrown from the try block propagates unchanged.
            try {
                try {
                    createStatement.close();
                } catch (Exception e) {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
                            "auditEvent", "failed to close create statement");
                }
                conn.close();
            } catch (Exception e) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
                        "auditEvent", "failed to close db connection");
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                        "auditEvent", e);
            }
        }
    }

    /**
     * Fills all fourteen parameters of sqlAuditEvent and executes it, retrying on SQLException,
     * and returns the id of the attempt that succeeded. With a limit of 3, failures on attempts 1
     * to 3 each sleep and retry; a fourth failure finds retryCount equal to 3, stops, logs 4
     * retries and throws. An update count other than 1 throws AuditingException directly.
     */
    private long insertIntoBaseEventTable(PreparedStatement createStatement,
            EventInfo eventInfo) throws AuditingException {

        Long eventId = null;
        // Assume the SQL query needs to be repeated.
        boolean retry = true;
        int retryCount = 0;
        while (retry) {
            try {
                // first statement, to create an entry in audit_event table 
                // Create eventId.
                eventId = new Long(genUniqueId());
                createStatement.setLong(1, eventId);
                Long workflowProcessId = eventInfo.getProcessId();
                // A missing workflow process id is stored as SQL NULL of type BIGINT rather than
                // as zero.
                if (workflowProcessId != null) {
                    createStatement.setLong(2, workflowProcessId.longValue());
                } else {
                    createStatement.setNull(2, Types.BIGINT);
                }
                createStatement.setString(3, eventInfo.getITIMEventCategory());
                createStatement.setString(4, eventInfo.getEntityName());
                createStatement.setString(5, eventInfo.getEntityDN());
                createStatement.setString(6, eventInfo.getEntityType());
                createStatement.setString(7, eventInfo.getAction());
                createStatement.setString(8, eventInfo.getInitiatorName());
                createStatement.setString(9, eventInfo.getInitiatorDN());
                createStatement.setString(10, eventInfo.getContainerName());
                createStatement.setString(11, eventInfo.getContainerDN());
                createStatement.setString(12, eventInfo.getResultSummary());

                // The timestamp is taken afresh at each attempt, in GMT, and stored as text in the
                // DATE_FORMAT pattern rather than as an SQL timestamp.
                String timeStamp = dateToString(new Date());
                createStatement.setString(13, timeStamp);

                createStatement.setString(14, eventInfo.getComments());

                if (createStatement.executeUpdate() != 1) {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
                            "insertIntoBaseEventTable", "Failed to execute SQL");
                    throw new AuditingException("Failed to execute SQL");
                }
                retry = false;

            } catch (SQLException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                        "insertIntoBaseEventTable", e);
                // The post-increment compares the count before this failure with the limit, and
                // the limit is re-read on each failure.
                if (retryCount++ == getMaxRetryCount()) {
                    retry = false;
                } else {
                    // sleep for sometime then retry.
                    try {
                        Thread.sleep(getRetryWaitTime());
                    } catch (InterruptedException ie) {
                    }
                }
                if (!retry) {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                            "insertIntoBaseEventTable", " Retried the SQL "
                                    + "query for " + retryCount + " times... "
                                    + "now throwing exception");
                    // Only the last SQLException is wrapped and thrown; earlier ones are just
                    // traced above.
                    throw AuditingException.wrapAuditingException(e);
                }
            }
        }
        // eventId is non-null here because the loop ends normally only after an execute that
        // updated exactly one row.
        return eventId.longValue();
    }

    /**
     * Binds the event id and the event's target entity name, DN and type, then executes with the
     * same retry counting as insertIntoBaseEventTable: with a limit of 3, up to four executions
     * before the exception is wrapped. Its trace messages are labelled
     * insertIntoPersonTransferEventTable, so search logs for that name.
     */
    private void insertIntoTargetEntityTable(
            PreparedStatement createStatement, long eventId,
            EventInfo eventInfo) throws AuditingException {

        // Assume the SQL query needs to be repeated.
        boolean retry = true;
        int retryCount = 0;
        while (retry) {
            try {
                // The same eventId is rebound on every attempt, unlike the base insert, which
                // draws a fresh id each time.
                createStatement.setLong(1, eventId);
                createStatement.setString(2, eventInfo.getTargetEntityName());
                createStatement.setString(3, eventInfo.getTargetEntityDN());
                createStatement.setString(4, eventInfo.getTargetEntityType());

                if (createStatement.executeUpdate() != 1) {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
                            "insertIntoPersonTransferEventTable",
                            "Failed to execute SQL");
                    throw new AuditingException("Failed to execute SQL");
                }
                retry = false;
            } catch (SQLException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                        "insertIntoPersonTransferEventTable", e);
                if (retryCount++ == getMaxRetryCount()) {
                    retry = false;
                } else {
                    // sleep for sometime then retry.
                    try {
                        Thread.sleep(getRetryWaitTime());
                    } catch (InterruptedException ie) {
                    }
                }
                if (!retry) {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                            "insertIntoPersonTransferEventTable", " Retried "
                                    + "the SQL query for " + retryCount
                                    + " times... " + "now throwing exception");
                    throw AuditingException.wrapAuditingException(e);
                }
            }
        }
    }

    /**
     * Binds the owner and service names and DNs of a provisioning event under the given event id
     * and executes the insert.
     */
    private void insertIntoProvisioningEventTable(
            PreparedStatement createStatement, long eventId,
            ProvisioningEventInfo eventInfo) throws AuditingException {

        // Assume the SQL query needs to be repeated.
        boolean retry = true;
        int retryCount = 0;
        while (retry) {
            try {

                createStatement.setLong(1, eventId);
                createStatement.setString(2, eventInfo.getOwnerName());
                createStatement.setString(3, eventInfo.getOwnerDN());
                createStatement.setString(4, eventInfo.getServiceName());
                createStatement.setString(5, eventInfo.getServiceDN());
                if (createStatement.executeUpdate() != 1) {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
                            "insertIntoProvisioningEventTable",
                            "Failed to execute SQL");
                    throw new AuditingException("Failed to execute SQL");
                }
                retry = false;
            } catch (SQLException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                        "insertIntoProvisioningEventTable", e);
                // Here retryCount is incremented first and compared with >=, so with a limit of 3
                // the third failure stops the loop, giving at most three executions and two
                // sleeps, one fewer than the other insert methods.
                retryCount++;
                if (retryCount >= getMaxRetryCount()) {
                    retry = false;
                } else {
                    // sleep for sometime then retry.
                    try {
                        Thread.sleep(getRetryWaitTime());
                    } catch (InterruptedException ie) {
                    }
                }
                if (!retry) {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                            "insertIntoProvisioningEventTable", " Retried "
                                    + "the SQL query for " + retryCount
                                    + " times... " + "now throwing exception");
                    throw AuditingException.wrapAuditingException(e);
                }
            }
        }
    }

    /**
     * Binds the delegate account name and DN and its start and end times, then executes with the
     * same post-increment retry counting used by the base and target inserts.
     */
    private void insertIntoDelegateEventTable(
            PreparedStatement createStatement, long eventId,
            DelegateAuthorityEventInfo eventInfo) throws AuditingException {

        // Assume the SQL query needs to be repeated.
        boolean retry = true;
        int retryCount = 0;
        while (retry) {
            try {
                createStatement.setLong(1, eventId);
                createStatement.setString(2, eventInfo.getDelegateAcctName());
                createStatement.setString(3, eventInfo.getDelegateAcctDN());
                // Start and end time strings are stored exactly as the event supplies them; this
                // class applies no format or time zone to them.
                createStatement.setString(4, eventInfo.getDelegateStartTime());
                createStatement.setString(5, eventInfo.getDelegateEndTime());
                if (createStatement.executeUpdate() != 1) {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
                            "insertIntoDelegateEventTable",
                            "Failed to execute SQL");
                    throw new AuditingException("Failed to execute SQL");
                }
                retry = false;
            } catch (SQLException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                        "insertIntoDelegateEventTable", e);
                if (retryCount++ == getMaxRetryCount()) {
                    retry = false;
                } else {
                    // sleep for sometime then retry.
                    try {
                        Thread.sleep(getRetryWaitTime());
                    } catch (InterruptedException ie) {
                    }
                }
                if (!retry) {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                            "insertIntoDelegateEventTable", " Retried "
                                    + "the SQL query for " + retryCount
                                    + " times... " + "now throwing exception");
                    throw AuditingException.wrapAuditingException(e);
                }
            }
        }
    }

    /**
     * Returns null for a null date; otherwise formats in GMT with milliseconds after a colon and
     * the zone abbreviation at the end.
     */
    private static String dateToString(Date aDate) {

        if (aDate == null) {
            return null;
        } else {
            // A new formatter is built per call because SimpleDateFormat keeps mutable state and
            // is not meant to be shared between threads, so none is kept in a static field.
            SimpleDateFormat aFormat = new SimpleDateFormat(DATE_FORMAT);
            aFormat.setTimeZone(tz);
            return aFormat.format(aDate);
        }
    }

    /**
     * Converts the checked ClassNotFoundException into an Error so the method can be used in a
     * static field initialiser, which cannot throw checked exceptions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
