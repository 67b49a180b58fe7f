/*
 * Persists scheduled messages as rows of the SCHEDULED_MESSAGE table. Each message is serialized
 * to a string and stored with a generated handle as primary key, its computed fire time in
 * milliseconds, and one or two reference ids that let callers find or drop groups of messages. The
 * submit methods insert rows, cancel and the cancelByRef methods delete them, the exists and
 * getAllMsgByRef methods query them, and the update methods rewrite the stored text or time. Each
 * public method opens its own connection from DBConnectionManager and closes it before returning,
 * and it logs any failure to the trace logger before wrapping it in SchedulingException. Rows read
 * back become objects only through decodeMessage, the inverse of the ObjectSerializer call used on
 * write.
 */
package com.ibm.itim.scheduling;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.ObjectSerializer;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean whose container callbacks are all empty, so every business method does its work per
 * call against the database and no instance state except the session context carries between
 * calls.
 */
public class SchedulerBean implements SessionBean {
    public static PDLogger ajc$interField$com_ibm_itim_scheduling_SchedulerBeanEntryExit$__TRC;
    /**
     * Shared trace logger: failures are logged with their stack trace at DEBUG_MIN, and the
     * wrong-row-count cases are logged at DEBUG_MAX before they are thrown.
     */
    private static PDLogger traceLogger = JLogUtil.getTraceLogger("com.ibm.itim.scheduling.SchedulerBean");
    private static final String MESSAGE_ID_COL = "SCHEDULED_MESSAGE_ID";
    private static final String MESSAGE_TIME_COL = "SCHEDULED_TIME";
    private static final String MESSAGE_COL = "MESSAGE";
    private static final String REF_COL = "REFERENCE_ID";
    private static final String REF_COL_2 = "REFERENCE2_ID";

    /**
     * Table name qualified with the schema owner from DBConnectionManager and fixed when the class
     * is initialized; every SQL string below is built from it once.
     */
    private static final String MESSAGE_TABLE = DBConnectionManager.DBOWNER + ".SCHEDULED_MESSAGE";

    /**
     * Reads only the serialized message column for one handle; cancel uses it before deleting that
     * same row.
     */
    private static final String SQL_SELECT_BY_ID =
        "SELECT " + MESSAGE_COL + " FROM " + MESSAGE_TABLE + " WHERE " + MESSAGE_ID_COL + " = ?";

    private static final String SQL_DELETE_BY_ID =
        "DELETE FROM " + MESSAGE_TABLE + " WHERE " + MESSAGE_ID_COL + " = ?";

    /**
     * Shared by existsByRef, which only checks for a first row, and getAllMsgByRef, which decodes
     * every matching row.
     */
    private static final String SQL_SELECT_BY_REF =
        "SELECT " + MESSAGE_COL + " FROM " + MESSAGE_TABLE + " WHERE " + REF_COL + " = ?";

    private static final String SQL_SELECT_BY_REF2 =
        "SELECT " + MESSAGE_COL + " FROM " + MESSAGE_TABLE + " WHERE " + REF_COL_2 + " = ?";

    private static final String SQL_DELETE_BY_REF =
        "DELETE FROM " + MESSAGE_TABLE + " WHERE " + REF_COL + " = ?";
    private static final String SQL_DELETE_BY_REF2 =
        "DELETE FROM " + MESSAGE_TABLE + " WHERE " + REF_COL_2 + " = ?";
    /**
     * REFERENCE2_ID is left out of the column list, so this statement gives no value for the
     * second reference.
     */
    private static final String SQL_INSERT_ONE_REF =
        "INSERT INTO " + MESSAGE_TABLE + " ("
        + MESSAGE_ID_COL + ", " + MESSAGE_TIME_COL + ", " + MESSAGE_COL + ", " + REF_COL + ") VALUES ( ?, ?, ?, ?)";
    /**
     * Five placeholders, bound in column order: handle, fire time, message text, numeric
     * reference, string reference.
     */
    private static final String SQL_INSERT_TWO_REFS =
        "INSERT INTO " + MESSAGE_TABLE + " ("
        + MESSAGE_ID_COL + ", " + MESSAGE_TIME_COL + ", " + MESSAGE_COL + ", "
        + REF_COL + ", " + REF_COL_2 + ") VALUES ( ?, ?, ?, ?, ?)";

    /**
     * Container-supplied context, stored by setSessionContext.
     */
    private SessionContext ctx;

    /* (non-Javadoc)
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    public void ejbActivate() {
    }

    /* (non-Javadoc)
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    public void ejbRemove() {
    }

    /* (non-Javadoc)
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    public void ejbPassivate() {

    }

    /* (non-Javadoc)
     * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
     */
    public void setSessionContext(SessionContext ctx) {
        this.ctx = ctx;

    }

    /**
     * Nothing to set up here, because each business method acquires and releases its own
     * connection and statements.
     */
    public void ejbCreate() throws CreateException {

    }

    public long submit( ScheduledMessage message ) throws SchedulingException
    {
            // Delegates with reference id 0. cancelByRef ignores 0, so messages submitted this way
            // can be removed only by their returned handle, not by reference.
            return submit ( message, 0 );
    }

    /**
     * Schedule a message for later delivery and execution (to system queue)
     *
     * @param message - the message to be scheduled
     * @return handle of the scheduled message
     */
    public long submit( ScheduledMessage message, long ref_id ) throws SchedulingException
    {
        try
        {
            // The handle is generated before any database work and is both the primary key and the
            // return value; callers pass it later to cancel, update, updateMessage and
            // updateSchedule.
            long handle = GUIDGenerator.gInstance().guid();
            Connection con = DBConnectionManager.getConnection();

            try
            {
                // Serializing before the statement is prepared means a message that cannot be
                // serialized fails before any SQL is sent.
                String stringizedMessage = ObjectSerializer.objectToString( message );

                PreparedStatement ps = con.prepareStatement( SQL_INSERT_ONE_REF );
                StringReader aReader = null;
                try
                {
                    // Parameters are bound in the order of the INSERT column list, with index
                    // advancing after each bind, so reordering these calls changes which column
                    // receives which value. The fire time is the schedule's result for the current
                    // clock in milliseconds, computed here once and again only if updateSchedule
                    // runs.
                    int index = 1;
                    ps.setLong( index++, handle ); // for primary key
                    // get scheduled time
                    ps.setLong( index++,
                                message.getSchedule().schedule( System.currentTimeMillis() ) );
                    // set message in String/Clob Object to Database
                    aReader = new StringReader( stringizedMessage );
                    // Streams the text as characters, using its length in chars, so long
                    // serialized messages can go into a character-large-object column.
                    ps.setCharacterStream( index++, aReader, stringizedMessage.length() );
                    // set reference id
                    ps.setLong( index++, ref_id );

                    // Exactly one row must be inserted. Any other count raises CreateException,
                    // which the outer catch logs and wraps, so the caller gets SchedulingException
                    // and no handle.
                    if ( ps.executeUpdate() != 1 )
                    {
                        traceLogger.text( Level.DEBUG_MAX, this, "submit",
                                          "JDBC did not create any row in Scheduled_message Bean." );
                        throw new CreateException( "JDBC did not create any row in Scheduled_Message Bean." );
                    }
                }
                finally
                {
                    ps.close();
                    aReader.close();
                }
            }
            finally
            {
                // Runs on every path, including failures inside the inner blocks, so the
                // connection is released before the handle is returned or the exception is
                // wrapped.
                con.close();
            }

            return handle;
        }
        catch ( Exception e )
        {
            // Connection, serialization, SQL and row-count failures all land here; each is logged
            // with its stack trace and rethrown as SchedulingException.
            traceLogger.exception( Level.DEBUG_MIN, this, e.getMessage(), e );
            throw SchedulingException.wrapException( e );
        }
    }

    /**
     * Schedule a message for later delivery and execution (to system queue)
     *
     * @param message - the message to be scheduled
     * @return handle of the scheduled message
     */
    public long submit( ScheduledMessage message, long ref_id, String ref_id_2 )
    throws SchedulingException
    {
        try
        {
            // Same flow as the one-reference submit, with a second, string reference bound last.
            // existsByRef2, cancelByRef2 and updateScheduledTime find rows only through that
            // value.
            long handle = GUIDGenerator.gInstance().guid();
            Connection con = DBConnectionManager.getConnection();

            try
            {
                String stringizedMessage = ObjectSerializer.objectToString( message );

                PreparedStatement ps = con.prepareStatement( SQL_INSERT_TWO_REFS );
                StringReader aReader = null;
                try
                {
                    int index = 1;
                    ps.setLong( index++, handle ); // for primary key
                    // get scheduled time
                    ps.setLong( index++,
                                message.getSchedule().schedule( System.currentTimeMillis() ) );
                    // set message in String/Clob Object to Database
                    aReader = new StringReader( stringizedMessage );
                    ps.setCharacterStream( index++, aReader, stringizedMessage.length() );
                    // set reference id
                    ps.setLong( index++, ref_id );
                    // The string reference goes into the fifth placeholder, matching REFERENCE2_ID
                    // in the column list.
                    ps.setString( index++, ref_id_2 );

                    // Same single-row rule as the one-reference insert: any count other than 1
                    // becomes CreateException, and the caller receives no handle.
                    if ( ps.executeUpdate() != 1 )
                    {
                        traceLogger.text( Level.DEBUG_MAX, this, "submit",
                                          "JDBC did not create any row in Scheduled_message Bean." );
                        throw new CreateException( "JDBC did not create any row in Scheduled_Message Bean." );
                    }
                }
                finally
                {
                    ps.close();
                    aReader.close();
                }
            }
            finally
            {
                con.close();
            }
            return handle;
        }
        catch ( Exception e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, e.getMessage(), e );
            throw SchedulingException.wrapException( e );
        }
    }

    /**
     * Cancel a scheduled message
     *
     * @param handle - the handle of the scheduled message to be cancelled
     * @return the cancelled message. Null if no scheduled message is found for
     *         this handle
     */
    public ScheduledMessage cancel( long handle ) throws SchedulingException
    {
        // All four resources start as null so the finally block can close whatever was opened; ps1
        // and rs stay null when the select finds no row.
        Connection con = null;
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        ResultSet rs = null;
        try
        {
            con = DBConnectionManager.getConnection();
            ps = con.prepareStatement( SQL_SELECT_BY_ID );
            ps.setLong( 1, handle );
            rs = ps.executeQuery();
            ScheduledMessage ret = null;
            // At most one row can match because the handle is the primary key. With no row,
            // nothing is deleted and null is returned.
            if ( rs.next() == true )
            {
                // get message column
                String stringizedMessage = rs.getString( 1 );
                // delete row
                ps1 = con.prepareStatement( SQL_DELETE_BY_ID );
                // The row is deleted before its stored text is decoded, so a decode failure still
                // throws after the delete statement has run.
                ps1.setLong( 1, handle );
                ps1.executeUpdate();
                ret = decodeMessage( stringizedMessage );
            }
            return ret;
        }
        catch ( Exception e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, e.getMessage(), e );
            throw SchedulingException.wrapException( e );
        }
        finally
        {
            // Closing happens in two calls: the connection, the delete statement and the result
            // set together, then the select statement on its own.
            DBConnectionManager.safeClose( con, ps1, rs );
            DBConnectionManager.safeClose( ps );
        }
    }

    /**
     * Cancel one or more scheduled message based on the ref_id
     *
     * @param ref_id - the ref_id of the scheduled message to be cancelled
     */
    public void cancelByRef( long ref_id ) throws SchedulingException
    {
        // A reference of 0 is treated as no reference, so no connection is opened and nothing is
        // deleted. For example, cancelByRef(0) returns at once even though rows inserted by
        // submit(message) store 0.
        if ( ref_id != 0 )
        {
            try
            {
                Connection con = DBConnectionManager.getConnection();
                try
                {
                    PreparedStatement ps = con.prepareStatement( SQL_DELETE_BY_REF );
                    try
                    {
                        ps.setLong( 1, ref_id );
                        // Deletes every row with this reference, possibly none. The count is not
                        // checked, so cancelling an unknown reference does not raise an error.
                        ps.executeUpdate();
                    }
                    finally
                    {
                        ps.close();
                    }
                }
                finally
                {
                    con.close();
                }
            }
            catch ( Exception e )
            {
                traceLogger.exception( Level.DEBUG_MIN, this, e.getMessage(), e );
                throw SchedulingException.wrapException( e );
            }
        }
    }

     /**
     * Cancel one or more scheduled message based on the ref_id2, which is a string
     *
     * @param ref_id2 - the ref_id2 of the scheduled message to be cancelled
     */
    public void cancelByRef2( String ref_id2 ) throws SchedulingException
    {
            // Unlike cancelByRef, the argument is not checked before the delete runs, and the
            // number of rows removed is ignored.
            try
            {
                Connection con = DBConnectionManager.getConnection();
                try
                {
                    PreparedStatement ps = con.prepareStatement( SQL_DELETE_BY_REF2 );
                    try
                    {
                        ps.setString( 1, ref_id2 );
                        ps.executeUpdate();
                    }
                    finally
                    {
                        ps.close();
                    }
                }
                finally
                {
                    con.close();
                }
            }
            catch ( Exception e )
            {
                traceLogger.exception( Level.DEBUG_MIN, this, e.getMessage(), e );
                throw SchedulingException.wrapException( e );
            }
    }

    /**
     * Check if a scheduled message exist based on the ref_id provided
     *
     * @param ref_id
     * @return - true if a scheduled message exist for this ref_id
     * @throws SchedulingException
     */

    public boolean existsByRef( long ref_id ) throws SchedulingException
    {
        // There is no zero check here, so existsByRef(0) returns true whenever any row was stored
        // through submit(message) or with reference 0.
        try
        {
            Connection con = DBConnectionManager.getConnection();
            try
            {
                PreparedStatement ps = con.prepareStatement( SQL_SELECT_BY_REF );
                try
                {
                    ps.setLong( 1, ref_id );
                    ResultSet rs = ps.executeQuery();
                    try
                    {
                        // Only the first row is fetched. The finally blocks then close the result
                        // set, the statement and the connection, in reverse order of opening.
                        return rs.next();
                    }
                    finally
                    {
                        rs.close();
                    }
                }
                finally
                {
                    ps.close();
                }
            }
            finally
            {
                con.close();
            }
        }
        catch ( Exception e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, e.getMessage(), e );
            throw SchedulingException.wrapException( e );
        }
    }

    /**
     * String counterpart of existsByRef: it matches REFERENCE2_ID as stored by the two-reference
     * submit and returns true if at least one row matches.
     */
    public boolean existsByRef2( String ref_id2 ) throws SchedulingException
    {
        try
        {
            Connection con = DBConnectionManager.getConnection();
            try
            {
                PreparedStatement ps = con.prepareStatement( SQL_SELECT_BY_REF2 );
                try
                {
                    ps.setString( 1, ref_id2 );
                    ResultSet rs = ps.executeQuery();
                    try
                    {
                        return rs.next();
                    }
                    finally
                    {
                        rs.close();
                    }
                }
                finally
                {
                    ps.close();
                }
            }
            finally
            {
                con.close();
            }
        }
        catch ( Exception e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, e.getMessage(), e );
            throw SchedulingException.wrapException( e );
        }
    }

    /**
     * Update an unfired scheduled message or reschedule and existing
     * schedule message
     *
     * @param handle - The handle for the scheduled message to be updated
     * @param message - the message carrying the new content and schedule
     */
    public void update( long handle, ScheduledMessage message ) throws SchedulingException
    {
        try
        {
            // The content is written first and the time is then recomputed from the message's own
            // schedule. Each call opens and closes its own connection, so if the second call fails
            // the new content is already stored.
            updateMessage( handle, message );
            updateSchedule( handle, message );
        }
        catch ( Exception e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, e.getMessage(), e );
            throw SchedulingException.wrapException( e );

        }
    }

    /**
     * Update the message portion only
     * @param handle
     * @param message
     */
    public void updateMessage(long handle, ScheduledMessage message)
    throws SchedulingException
    {
        try {
            Connection con = DBConnectionManager.getConnection();
            try {
                String stringizedMessage = ObjectSerializer.objectToString(message);
                // Built per call from the same constants as the static SQL. It matches by primary
                // key, so at most one row changes, and an unknown handle updates nothing and
                // raises no error.
                String sqlString = "UPDATE " + MESSAGE_TABLE + " SET " + MESSAGE_COL +
                    " = ? "  + " WHERE " + MESSAGE_ID_COL + " = ?";

                PreparedStatement ps = con.prepareStatement(sqlString);
                StringReader aReader = null;
                try {
                    aReader = new StringReader(stringizedMessage);
                    // Parameter order follows the SQL text: the message text first, then the
                    // handle in the WHERE clause.
                    ps.setCharacterStream(1, aReader, stringizedMessage.length());
                    ps.setLong(2, handle);
                    ps.executeUpdate();
                }
                finally
                {
                    aReader.close();
                    ps.close();
                }
            }
            finally
            {
                con.close();
            }
        } catch ( Exception e ) {
            traceLogger.exception(Level.DEBUG_MIN, this,e.getMessage(),e);
            throw SchedulingException.wrapException(e);

        }
    }

    /**
     * Recomputes the fire time from the message's schedule at the current clock rather than
     * reusing the time stored at submit. Like updateMessage, it ignores a handle that matches no
     * row.
     */
    public void updateSchedule( long handle, ScheduledMessage message )
    throws SchedulingException
    {
        try
        {
            Connection con = DBConnectionManager.getConnection();
            try
            {
                String sqlString = "UPDATE " + MESSAGE_TABLE + " SET " + MESSAGE_TIME_COL
                                   + " = ? "  + " WHERE " + MESSAGE_ID_COL + " = ?";

                PreparedStatement ps = con.prepareStatement( sqlString );
                try
                {
                    ps.setLong( 1, message.getSchedule().schedule( System.currentTimeMillis() ) );
                    ps.setLong( 2, handle );
                    ps.executeUpdate();
                }
                finally
                {
                    ps.close();
                }
            }
            finally
            {
                con.close();
            }
        }
        catch ( Exception e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, e.getMessage(), e );
            throw SchedulingException.wrapException( e );

        }
    }

    /**
     * Get all scheduled message based on the ref_id provided
     *
     * @param ref_id - the ref id
     * @return Collection of scheduled messages, empty if none found
     */
    public Collection getAllMsgByRef( long ref_id ) throws SchedulingException
    {

        try
        {
            // Rows are collected into a Vector in whatever order the database returns them, since
            // no ORDER BY is given. When nothing matches, an empty Vector is returned, not null.
            Vector schedules = new Vector();
            Connection con = DBConnectionManager.getConnection();
            try
            {
                PreparedStatement ps = con.prepareStatement( SQL_SELECT_BY_REF );
                try
                {
                    ps.setLong( 1, ref_id );
                    ResultSet rs = ps.executeQuery();
                    try
                    {
                        ScheduledMessage schedule = null;
                        while ( rs.next() == true )
                        {
                            // get column info
                            String stringizedMessage = rs.getString( 1 );
                            // Every row is decoded before the collection is returned, so one
                            // undecodable row makes the whole call fail with SchedulingException
                            // and no partial result.
                            schedule = decodeMessage( stringizedMessage );
                            schedules.add( schedule );
                        }
                        return schedules;
                    }
                    finally
                    {
                        rs.close();
                    }
                }
                finally
                {
                    ps.close();
                }
            }
            finally
            {
                con.close();
            }
        }
        catch ( Exception e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, e.getMessage(), e );
            throw SchedulingException.wrapException( e );
        }
    }

    /**
     * Update the scheduled time with the newTime
     *
     * @param ref_id_2 - The "2" version of the ref_id
     * @param newTime - the new scheduled time
     * @throws SchedulingException
     */

    public void updateScheduledTime( String ref_id_2, Date newTime ) throws SchedulingException
    {
        try
        {
            Connection con = DBConnectionManager.getConnection();
            try
            {
                // Matches by the string reference instead of the handle, and stores the Date as
                // epoch milliseconds, the unit the submit methods write. For example, a Date whose
                // getTime() is 5000 stores 5000.
                String sqlString = "UPDATE " + MESSAGE_TABLE + " SET " + MESSAGE_TIME_COL
                                   + " = ? "  + " WHERE " + REF_COL_2 + " = ?";

                PreparedStatement ps = con.prepareStatement( sqlString );
                try
                {
                    ps.setLong( 1, newTime.getTime() );
                    ps.setString( 2, ref_id_2 );
                    // Exactly one row must change. Zero rows, or several rows sharing the
                    // reference, both raise CreateException, which the catch below wraps into
                    // SchedulingException.
                    if ( ps.executeUpdate() != 1 )
                    {
                        traceLogger.text( Level.DEBUG_MAX, this, "updateScheduledTime",
                                          "JDBC did not update any row in Scheduled_message Bean." );
                        throw new CreateException( "JDBC did not update any row in Scheduled_Message Bean." );
                    }

                }
                finally
                {
                    ps.close();
                }
            }
            finally
            {
                con.close();
            }
        }
        catch ( Exception e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, e.getMessage(), e );
            throw SchedulingException.wrapException( e );
        }
    }

    /**
     * Helper method to deserialize a fetched scheduled message from DB
     * @param stringizedMessage
     * @return the deserialized message
     * @throws SchedulingException
     */
    private ScheduledMessage decodeMessage( String stringizedMessage )
    throws SchedulingException
    {
        try
        {
            // Inverse of the ObjectSerializer.objectToString call used by submit and
            // updateMessage. A stored value that is not a ScheduledMessage fails the cast and is
            // reported like any other decoding error.
            ScheduledMessage message = (ScheduledMessage)ObjectSerializer.stringToObject( stringizedMessage );
            return message;
        }
        catch ( Exception e )
        {
            traceLogger.exception( Level.DEBUG_MIN, this, e.getMessage(), e );
            throw SchedulingException.wrapException( e );
        }
    }
}
