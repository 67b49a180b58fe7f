package com.ibm.itim.mail;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.messaging.MailMessageContext;
import com.ibm.itim.mail.postoffice.PostOffice;
import com.ibm.itim.mail.postoffice.PostOfficeConfigException;
import com.ibm.itim.messaging.MessageSender;
import com.ibm.itim.messaging.MessageSenderHome;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.NamingException;

/**
 * <p>
 * To send the mails in a asyn mode, the method notifyAsync() should be called.
 * </p>
 */

public final class MailManager {

    private static Properties mailProps = null;
    private static String mailFrom = "";

    private static final String PROPERTY_FILE    = "enrole";
    private static final String DEFAULT_TENANT   = "enrole.defaulttenant.id";

    // Database table for notification topics.
    private static final String PO_TOPIC_TABLE
            = new StringBuffer().append(DBConnectionManager.DBOWNER).append(".PO_TOPIC_TABLE").toString();

    // Database table for emailed notifications.
    private static final String PO_NOTIFICATION_TABLE
            = new StringBuffer().append(DBConnectionManager.DBOWNER).append(".PO_NOTIFICATION_TABLE").toString();

    // Database table for HTML-enabled body text for emailed notifications.
    private static final String PO_NOTIFICATION_HTMLBODY_TABLE
            = new StringBuffer().append(DBConnectionManager.DBOWNER).append(".PO_NOTIFICATION_HTMLBODY_TABLE").toString();

    // Column names for notification topics database table.
    private static final String TOPIC_ID_COL = "TOPIC_ID";
    private static final String TENANT_COL           = "TENANT";
    private static final String TOPIC_COL            = "TOPIC";

    // SQL select to return topic ID if topic already exists.
    private final static String sqlTopicSelect
            = new StringBuffer().append("SELECT ").append(TOPIC_ID_COL)
                                .append(" FROM ").append(PO_TOPIC_TABLE)
                                .append(" WHERE  ").append(TENANT_COL)
                                .append(" = ? AND ").append(TOPIC_COL)
                                .append(" = ?").toString();
    // SQL insert to insert a new topic.  Include only columns available.
    private final static String sqlTopicInsert
            = new StringBuffer().append("INSERT INTO ").append(PO_TOPIC_TABLE)
                                .append("(").append(TENANT_COL).append(",").append(TOPIC_COL).append(",")
                                .append("SERVER").append(",").append("CHECKPOINT_TIME").append(",")
                                .append(TOPIC_ID_COL)
                                .append(") VALUES (?,?,NULL,NULL,?)").toString();
    // SQL insert for emailed notification rows.
    private final static String sqlNotificationInsert
            = new StringBuffer().append("INSERT INTO ").append(PO_NOTIFICATION_TABLE)
                                .append("(TOPIC_ID,SUBJECT,RECEIVE_TIME,RECIPIENT_EADDR,RECIPIENT_LOCALE,NOTIFICATION_ID,TEXTBODY) VALUES ")
                                .append("(?,?,?,?,?,?,?)").toString();
    // SQL insert for HTML-enabled body text for emailed notifications.
    private final static String sqlNotificationHTMLInsert
            = new StringBuffer().append("INSERT INTO ").append(PO_NOTIFICATION_HTMLBODY_TABLE)
                                .append("(NOTIFICATION_ID,HTMLBODY) VALUES (?,?)").toString();
    // Constants for insertNotification return code.
    private static final int INSERTED_ALL  = 0;
    /**
     * Return codes of insertNotifications. INSERTED_NONE doubles as the failure value of
     * insertTopic.
     */
    private static final int INSERTED_SOME = 1;
    private static final int INSERTED_NONE = 2;

    // Constants for sendMessage return code.
    private static final boolean INTERCEPTED     = true;  // email was consumed by PO
    private static final boolean NOT_INTERCEPTED = false; // email could not be consumed by PO

    // static trace facility
    private static final PDLogger TRC = JLogUtil.getTraceLogger(MailManager.class);

    private static final SystemLog SYSLOG = SystemLog.getInstance();

    static {
        try { // cache mail properties
            mailProps = PropertiesManager.gInstance().getProperties(PROPERTY_FILE + ".mail");
            mailFrom = mailProps.getProperty("mail.from");
        } catch ( IOException ie ) {
            SYSLOG.logError(MailManager.class.getName(),
                "No mail property found in configuration. Email will be disabled!!"
            );
            mailProps = null;
        }
    }

    /**
     * Send mail Syncronously
     */
    public static void notify(final NotificationMessage message) {
        SYSLOG.logDebug(MailManager.class.getName(),"notify mail synchronously");
        MailManager mgr = new MailManager();
        mgr.sendMessage(message);
    }


    /**
     * Send mail Asyncronously
     */
    public static void notifyAsync(final NotificationMessage message) {
        SYSLOG.logDebug(MailManager.class.getName(),"Notify mail asynchronously");
        MailManager mgr = new MailManager();
        mgr.sendMessageAsync(message);
    }

    /**
     * Hands the message to the MessageSender EJB, which sends it later. Returns true once send
     * succeeds, even if the later remove() fails.
     */
    protected boolean sendMessageAsync(NotificationMessage message) {

        boolean isSent = false;

        try {
            MessageSenderHome senderHome = (MessageSenderHome)EJBFactory.getHome(
            	"wf_ejb.enroleejb.MessageSenderHome", MessageSenderHome.class );

            try {
                MessageSender sender = senderHome.create();
                sender.send(new MailMessageContext(message));
                SYSLOG.logDebug(this, "Mail message sent successfully");
                isSent = true;
                // Because remove() comes after isSent is set, a RemoveException is only a warning
                // and the result stays true.
                sender.remove();
            } catch ( CreateException e ) {
                SYSLOG.logError(this, "Failed to create message sender", e);
            } catch ( RemoveException e ) {
                SYSLOG.logWarning(this, "Failed to clean up message sender", e);
            } catch ( MessagingException e ) {
                SYSLOG.logError(this, "Failed to send message", e);
            }
        } catch ( NamingException e ) {
            SYSLOG.logError(this, "Naming exception while sending message.", e);
        } catch ( RemoteException e ) {
            SYSLOG.logError(this, "Remote exception while sending message.", e);

        }

        return isSent;
    }

    /**
     * add message for sending
     */
    protected void sendMessage(final NotificationMessage message) {
        // mailProps is null only when the static initializer could not read the mail properties.
        // All direct email is then skipped, including the Post Office attempt.
        if (mailProps == null) {
            SYSLOG.logError(MailManager.class.getName(),
                "No email properties specified. Email delivery aborted");
            return;
        }
        Collection emailCol = null;
        // mail session built from the cached mail properties
        Session session = null;
        MimeMessage msg = null;
        // InternetAddress: mail address
        InternetAddress[] addrs = null;

        boolean debugMid = TRC.isLoggable(Level.DEBUG_MID);

        if (debugMid) {TRC.text(Level.DEBUG_MID,this, "[sendMessage]", "About to attempt Post Office interception...");}
        // A message stored by the Post Office is not mailed, so each message goes either to the
        // database or to SMTP, never both.
        if ( interceptedByPostOffice( message) ) {
            if (debugMid) {TRC.text(Level.DEBUG_MID,this, "[sendMessage]",
              new StringBuffer()
                .append("NotificationMessage WAS intercepted by Post Office. ")
                .append("topic: ").append(message.getTopic())
                .append(" subject: ").append(message.getSubject())
                .toString());
            }
            return;
        }

        if (debugMid) {TRC.text(Level.DEBUG_MID,"MailManager", "[sendMessage]",
          new StringBuffer()
                .append("NotificationMessage WAS NOT intercepted by Post Office. ")
                .append(" Topic: ").append(message.getTopic())
                .append(" Subject: ").append(message.getSubject())
                .toString());
        }

        // continue assembling email message.
        emailCol = message.getEmailAddresses();

        // set the "From" header field
        session = Session.getDefaultInstance(mailProps, null);
        msg = new MimeMessage(session);
        try {
            // A bad From address is only logged and sending goes on without a From. Any other
            // MessagingException aborts the send.
            msg.setFrom(new InternetAddress(mailFrom));
        } catch (AddressException e) {
            // shouldn't normally happen
            SYSLOG.logWarning(MailManager.class.getName(), "Invalid From Address",e);
        } catch (javax.mail.MessagingException e) {
            // shouldn't normally happen
            SYSLOG.logError(MailManager.class.getName(), "Invalid message",e);
            return;
        }

        // An address that fails to parse is logged and left out of the recipients.
        addrs= new InternetAddress[emailCol.size()];
        Iterator e = emailCol.iterator();
        int i=0;
        String to = null;
        while (e.hasNext()) {
            try {
                to = (String)e.next();
                // the slot is taken only once the address has parsed
                InternetAddress addr = new InternetAddress(to);
                addrs[i++] = addr;
            } catch ( AddressException ee ) {
                SYSLOG.logError(MailManager.class.getName(),
                    "Invalid address " + to, ee);
            }
        }
        addrs = Arrays.copyOf(addrs, i);
        try {
            msg.setSubject( message.getSubject(), "utf-8" );
            msg.setSentDate(new Date());
            msg.setRecipients(MimeMessage.RecipientType.TO, addrs);

            String htmlContent = message.getHtmlMessage();

            // A multipart/alternative is built only for a non-empty HTML body. The plain part
            // comes first, so clients that cannot show HTML fall back to it.
            if ( htmlContent != null && htmlContent.length() != 0 ) {

                MimeMultipart mp = new MimeMultipart( "alternative" );

                // Create text body part
                MimeBodyPart mbp1 = new MimeBodyPart();
                mbp1.setDisposition( "inline" );
                String txtMessage = message.getMessage();
                // do not allow for null actual text
                if (txtMessage == null) {
                    // Only the multipart path replaces a null text with an empty string. The
                    // plain-only path passes getMessage() through as is.
                    txtMessage = "";
                }
                mbp1.setContent( txtMessage, "text/plain; charset=utf-8" );

                // Create html body part
                MimeBodyPart mbp2 = new MimeBodyPart();
                mbp2.setDisposition( "inline" );
                mbp2.setContent( message.getHtmlMessage(), "text/html; charset=utf-8" );

                // Add parts to multipart
                mp.addBodyPart( mbp1 );
                mp.addBodyPart( mbp2 );
                msg.setContent( mp );
            } else {
                // plain text message
                msg.setContent( message.getMessage(), "text/plain; charset=utf-8" );
            }
            try {
                // A single send to all recipients comes first. Only a SendFailedException falls
                // back to per-recipient sends. Other MessagingExceptions go to the outer catch and
                // nothing more is sent.
                Transport.send(msg, addrs);
            } catch ( SendFailedException se ) {
                // Sending to all recipients at once failed:
                // retry each recipient on its own.
                for ( int j = 0; j < addrs.length; j++ ) {
                    // Resending the same MimeMessage one address at a time means one bad recipient
                    // does not stop delivery to the others. Each failure is logged and the loop
                    // goes on.
                    InternetAddress[] addr = new InternetAddress[1]; addr[0] = addrs[j];
                    try {
                        Transport.send(msg, addr);
                        SYSLOG.logDebug(MailManager.class.getName(),
                            "Sent email to " + addr[0].getAddress());
                    } catch ( SendFailedException sse ) {
                        SYSLOG.logWarning(MailManager.class.getName(),
                            "Failed to send email to " + addr[0].getAddress(),
                            sse
                        );
                    }
                }
            }

            // Logged after the fallback loop as well, even when some or all single sends failed.
            SYSLOG.logInformation(MailManager.class.getName(),"Sent notification message ");

        }catch(javax.mail.MessagingException me){
            SYSLOG.logError(MailManager.class.getName(),
                "Message delivery failed", me);
        }
    }


    // Attempt to intercept messages into the Post
    // Office repository.
    //
    private boolean interceptedByPostOffice( final NotificationMessage msg) {

        PreparedStatement psFindTopic = null;
        Connection conn = null;
        ResultSet rs = null;

        String tenant = null;
        String topic = null;
        long   topicID = 0L;
        int insertResult = 0;
        int try_count = 0;
        final int MAX_TRIES = 1;

        boolean debugMid = TRC.isLoggable(Level.DEBUG_MID);

        topic = msg.getTopic();
        tenant = getTenant( msg);


        // Without a topic, or without an enabled Post Office for the resolved tenant (null
        // included), the message goes straight to SMTP and the database is never touched.
        if (topic == null || !poEnabled(tenant)) {
            return NOT_INTERCEPTED;
        }

        try {
            // open connection/statement
            conn = DBConnectionManager.getConnection();

            psFindTopic = conn.prepareStatement( sqlTopicSelect);

            psFindTopic.setString( 1, tenant);
            psFindTopic.setString( 2, topic);

            // search for the topic, insert if missing.
            // Try to insert the notifications twice in case
            // the topic insert or the notification insert
            // fails the first time.

            while ( try_count <= MAX_TRIES ) {
                if (debugMid) {TRC.text(Level.DEBUG_MID,this, "[interceptedByPostOffice]",
                                        new StringBuffer()
                                                .append("preparedStatement[")
                                                .append(sqlTopicSelect)
                                                .append("], try_count = ")
                                                .append(try_count).toString()
                                        );
                }

                // search for the topic
                rs = psFindTopic.executeQuery();

                if ( rs.next() ) {
                    // get topic ID and try to insert into the database.
                    if (debugMid) {TRC.text(Level.DEBUG_MID,this, "[interceptedByPostOffice]", "Topic found.  About to store notifications.");}
                    topicID = rs.getLong( TOPIC_ID_COL);
                    // try_count is kept here, so a notification insert that keeps storing
                    // nothing ends the loop once the count passes MAX_TRIES.
                } else {
                    // topic not found:  create new topic ID
                    // before trying insert.
                    if (debugMid) {TRC.text(Level.DEBUG_MID,this, "[interceptedByPostOffice]", "Topic not found.  About to insert new topic.");}
                    topicID = insertTopic( tenant, topic, conn);
                    // insertTopic returns the INSERTED_NONE constant (2) on failure, so the new
                    // topic ID is compared against that value here. A concurrent insert of the
                    // same tenant and topic is expected to land here, and the next pass should
                    // then find the topic via the SELECT.
                    if ( topicID == INSERTED_NONE ) {
                        if (debugMid) {TRC.text(Level.DEBUG_MID,this, "[interceptedByPostOffice]",
                          "Topic insert failed.  Topic may have been inserted by another thread.  Preparing to retry once.");}
                        try_count++;
                        continue;
                    }
                    // reset try_count because it is non-zero right now.
                    try_count = 0;
                }

                // insert notification messages.
                // send one to each recipient.
                insertResult = insertNotifications( topicID, msg, conn);

                switch (insertResult) {
                    case INSERTED_ALL: // we're done
                        if (debugMid) {TRC.text(Level.DEBUG_MID,this, "[interceptedByPostOffice]", "Notifications stored.  Preparing to exit.");}
                        return INTERCEPTED;

                    case INSERTED_SOME:
                        // Part of the notifications were inserted; retrying
                        // could store them twice, so fail and let the
                        // transaction be rolled back.
                        if (debugMid) {TRC.text(Level.DEBUG_MID,this, "[interceptedByPostOffice]",
                          "Notifications partially stored.  Preparing to throw exception and cause rollback and redrive.");}
                        // Throwing a RuntimeException, not returning NOT_INTERCEPTED, keeps the
                        // message from also being mailed directly. It leaves the caller's
                        // transaction to roll back the rows already stored.
                        throw new RuntimeException( "[interceptedByPostOffice] Notification insertion failure. "
                                                  + "Notifications partially stored.  Rollback transaction and try again later.");

                    // Nothing was stored, so a retry cannot duplicate rows. The count still grows
                    // when the trace is off, and the loop exits once it passes MAX_TRIES.
                    case INSERTED_NONE:
                        if ( try_count < MAX_TRIES ) {
                            if (debugMid) {TRC.text(Level.DEBUG_MID,this, "[interceptedByPostOffice]",
                                "No notifications stored.  Topic may have been deleted.  Preparing to retry once.");}
                        }
                        try_count++;
                        break;
                }
            }
        } catch (NamingException e) {
            TRC.exception(Level.DEBUG_MIN, this, "[interceptedByPostOffice]", e);
            SYSLOG.logError(this, "[interceptedByPostOffice]", "com.ibm.itim.mail.postoffice.PO_DB_NAMING");
        } catch (SQLException e) {
            TRC.exception(Level.DEBUG_MIN, this, new StringBuffer()
                                                      .append("[interceptedByPostOffice] SQLException, ")
                                                      .append("SQLState: ").append(e.getSQLState())
                                                      .append(" ErrorCode: ").append(e.getErrorCode())
                                                      .toString(), e);
            SYSLOG.logError(this, "[interceptedByPostOffice]", "com.ibm.itim.mail.postoffice.PO_DB_ACCESS");
        } finally {
            // close connection/cursor
            DBConnectionManager.safeClose(conn, psFindTopic, rs);
        }
        // Reached after exhausted retries or after a naming or SQL failure, so the caller falls
        // back to sending the mail over SMTP.
        return NOT_INTERCEPTED;
    }

    // Insert topic row using the values passed.
    // Returns the new topic ID, or INSERTED_NONE if the insert failed.
    //
    // Entering method REQUIRES THAT: * conn not be null
    //
    private long insertTopic( final String tenant, final String topic, Connection conn) {

        PreparedStatement psInsertTopic = null;
        // The ID is generated before the insert, so a failed insert simply discards it.
        long topicID = GUIDGenerator.gInstance().guid();
        int rows     = 0;

        try {
            psInsertTopic = conn.prepareStatement( sqlTopicInsert);

            // Insert the tenant and topic names.
            psInsertTopic.setString( 1, tenant);
            psInsertTopic.setString( 2, topic);
            // Insert the topic id; the checkpoint is left NULL on the first insert.
            psInsertTopic.setLong( 3, topicID);

            TRC.text(Level.DEBUG_MID,this, "[insertTopic]", new StringBuffer()
                                                                .append("preparedStatement[")
                                                                .append(sqlTopicInsert)
                                                                .append("]").toString());
            // The row count is only traced. Any executeUpdate that does not throw is treated as
            // success.
            rows = psInsertTopic.executeUpdate();

            TRC.text(Level.DEBUG_MID, this, "[insertTopic]", new StringBuffer()
                                                                  .append("Topic ").append(topic)
                                                                  .append(" inserted - number of rows inserted = ")
                                                                  .append(rows)
                                                                  .append(".  Returning topicID = ")
                                                                  .append(topicID).toString());
            // success, return new topicID
            return topicID;
        } catch (SQLException ex) {
            TRC.exception(Level.DEBUG_MIN, this, new StringBuffer()
                                                      .append("[insertTopic] Inserting topic ").append(topic)
                                                      .append(", got SQLException, SQLState: ").append(ex.getSQLState())
                                                      .append(" ErrorCode: ").append(ex.getErrorCode())
                                                      .toString(), ex);
            SYSLOG.logError(this, "[insertTopic]", "com.ibm.itim.mail.postoffice.PO_TOP_INS_FAILED");
            return INSERTED_NONE;
        } finally {
            // close prepared statement to release DB resources
            DBConnectionManager.safeClose(psInsertTopic);
        }
    }

    // Insert notification rows using the values passed in
    // the parameters and values from the message received,
    // one row per recipient, in a batch where supported.
    //
    // RETURNS: INSERTED_ALL,
    //          INSERTED_SOME, or
    //          INSERTED_NONE
    //
    // Entering method REQUIRES THAT: * conn not be null
    //
    private int insertNotifications( final long topicID,
                                     final NotificationMessage msg,
                                     Connection conn) {

        PreparedStatement psInsertNotification = null;
        PreparedStatement psInsertHTMLNotification = null;
        // One timestamp, in epoch milliseconds, is shared by every recipient row of this message.
        long currTime        = System.currentTimeMillis();
        String emailAddress  = null;
        String tbdy          = msg.getMessage();
            if ( tbdy == null ) tbdy = "";
        String xbdy          = msg.getHtmlMessage();
            if ( xbdy == null ) xbdy = "";
        String locale        = null;
        if ( msg.getLocale() != null ) { locale = msg.getLocale().toString(); }
        long notificationID  = 0L;
        int[] insert_counts  = null;

        Collection emailCol  = msg.getEmailAddresses();
        Iterator emailIt     = emailCol.iterator();

        TRC.text( Level.DEBUG_MID, this, "[insertNotifications]",
                  new StringBuffer() .append("Number of recipients: ").append(emailCol.size()).toString());

        try {
            psInsertNotification = conn.prepareStatement( sqlNotificationInsert);
            psInsertHTMLNotification = conn.prepareStatement( sqlNotificationHTMLInsert);

            while ( emailIt.hasNext() ) {
                // StringReader used for streaming input of
                // notification/HTML text.
                StringReader tbdyReader = new StringReader(tbdy);
                StringReader xbdyReader = new StringReader(xbdy);

                emailAddress = (String) emailIt.next();
                // Each recipient gets its own notification ID. That ID links the text row to its
                // HTML row in the second table.
                notificationID = GUIDGenerator.gInstance().guid();

                // Insert row values from notificationMessage
                // and from available parameters.
                psInsertNotification.setLong( 1, topicID);
                psInsertNotification.setString( 2, msg.getSubject());
                psInsertNotification.setLong( 3, currTime);
                psInsertNotification.setString( 4, emailAddress);
                psInsertNotification.setString( 5, locale);
                psInsertNotification.setLong( 6, notificationID);
                // The length is in characters, matching the reader. An empty string is used
                // instead of null so a zero-length stream can still be bound.
                psInsertNotification.setCharacterStream( 7, tbdyReader, tbdy.length());

                // Insert row values from notificationMessage
                // and from available parameters.
                psInsertHTMLNotification.setLong( 1, notificationID);
                psInsertHTMLNotification.setCharacterStream( 2, xbdyReader, xbdy.length());

                // The same check decides below whether executeBatch runs and how failures are
                // classified, so both places must agree for one call.
                if ( DBConnectionManager.isBatchInsertSupportedForStreams() ) {
                    // Add these notification-insert statements to a batch
                    // so we can perform multiple real inserts at one time.
                    psInsertNotification.addBatch();
                    psInsertHTMLNotification.addBatch();
                    if ( TRC.isLoggable(Level.DEBUG_MAX))
                    {TRC.text(Level.DEBUG_MAX, this, "[insertNotification]", new StringBuffer()
                                                                                  .append("addBatch for recipient: ")
                                                                                  .append(emailAddress).toString());}
                } else {
                    // Batch inserts not supported by our JDBC drivers:
                    // insert one notification at a time.
                    //
                    psInsertNotification.executeUpdate();
                    psInsertHTMLNotification.executeUpdate();
                    if ( TRC.isLoggable(Level.DEBUG_MAX))
                    {TRC.text(Level.DEBUG_MAX, this, "[insertNotification]", new StringBuffer()
                                                                                  .append("added a notification for recipient: ")
                                                                                  .append(emailAddress).toString());}
                }
            } // end email notification loop

            // Done with the loop.
            // If we did not need to insert the email notifications
            // one by one, execute our batch statements now.
            if ( DBConnectionManager.isBatchInsertSupportedForStreams() ) {
                // Execute our two batches and capture the results array
                // from each batch.

                TRC.text( Level.DEBUG_MID, this, "[insertNotification]",
                          new StringBuffer().append("preparedStatement[").append(sqlNotificationInsert).append("]").toString());

                // The notification batch runs before the HTML batch, so HTML rows are never stored
                // without their parent rows. The partial-store check in the catch relies on this
                // order.
                insert_counts = psInsertNotification.executeBatch();

                if ( TRC.isLoggable(Level.DEBUG_MAX)) {
                    StringBuffer sb = new StringBuffer("Batch Notification Insert results array [");
                    for (int i = 0; i < insert_counts.length; i++) {
                        sb.append(new StringBuffer().append(insert_counts[i]).append(",").toString());
                    }
                    // Removes the trailing comma. With an empty batch it would remove the opening
                    // bracket instead.
                    sb.deleteCharAt(sb.length()-1);
                    sb.append("]");
                    TRC.text(Level.DEBUG_MAX, this, "[insertNotification]", sb.toString());
                }

                insert_counts = psInsertHTMLNotification.executeBatch();

                if ( TRC.isLoggable(Level.DEBUG_MAX)) {
                    StringBuffer sb = new StringBuffer("Batch Notification HTML Inserts results array [");
                    for (int i = 0; i < insert_counts.length; i++) {
                        sb.append(new StringBuffer().append(insert_counts[i]).append(",").toString());
                    }
                    sb.deleteCharAt(sb.length()-1);
                    sb.append("]");
                    TRC.text(Level.DEBUG_MAX, this, "[insertNotification]", sb.toString());
                }

                // This reports the length of the HTML batch's result array, because insert_counts
                // was overwritten by the second executeBatch.
                TRC.text(Level.DEBUG_MID, this, "[insertNotification]",
                    new StringBuffer()
                        .append("Inserted ").append(insert_counts.length)
                        .append(" notifications for topic ").append(msg.getTopic())
                        .append(".  Returning INSERTED_ALL").toString());
            }
            return INSERTED_ALL;
        } catch (SQLException e) {
            TRC.exception(Level.DEBUG_MIN, this, new StringBuffer()
                                                      .append("[insertNotification] Inserting notifications for topic ")
                                                      .append(msg.getTopic())
                                                      .append(", got SQLException, SQLState: ").append(e.getSQLState())
                                                      .append(" ErrorCode: ").append(e.getErrorCode())
                                                      .toString(), e);
            SYSLOG.logError(this, "[insertNotification]", "com.ibm.itim.mail.postoffice.PO_NOTIF_DB_INSERT");

            // If the first batch already reported inserted rows,
            // the notifications were partially stored.
            if ( DBConnectionManager.isBatchInsertSupportedForStreams() ) {
                // insert_counts is only assigned by the first executeBatch, so a non-null array
                // here means the notification rows went in and the failure came from the HTML
                // batch or later. A first entry of 1 or SUCCESS_NO_INFO is read as "rows were
                // stored", which gives INSERTED_SOME.
                if ( insert_counts != null &&
                     (insert_counts[0] == Statement.SUCCESS_NO_INFO
                     || insert_counts[0] == 1) ) {
                    if ( TRC.isLoggable(Level.DEBUG_MID)) {
                        TRC.text(Level.DEBUG_MID, this, "[insertNotification]",
                        new StringBuffer().append("Inserted ").append(insert_counts.length).append(" notifications").append(".  Returning INSERTED_SOME").toString());
                    }
                    return INSERTED_SOME;
                }
                if ( TRC.isLoggable(Level.DEBUG_MID)) {
                    TRC.text(Level.DEBUG_MID, this, "[insertNotification]", "Inserted no notifications.  Returning INSERTED_NONE");
                }
                // Either the first batch never ran, or it reported no row stored for its first
                // entry, so nothing is taken as stored.
                return INSERTED_NONE;
            }
            // In row-by-row mode there is no count to inspect, so any SQLException is reported as
            // INSERTED_NONE, even if earlier recipients' rows were already executed.
            return INSERTED_NONE;
        } finally {
            // close prepared statements to release DB resources
            DBConnectionManager.safeClose(psInsertNotification);
            DBConnectionManager.safeClose(psInsertHTMLNotification);
        }
    }

    //
    // Is the Post Office enabled for this tenant?
    //
    private boolean poEnabled( final String tenant) {

        if ( tenant != null ) {
            try {
                PostOffice po = PostOffice.getInstance();
                return po.isEnabled(tenant);
            } catch ( PostOfficeConfigException e ) {
                TRC.exception( Level.DEBUG_MIN, this, "[poEnabled]", e);
                SYSLOG.logError(this, "[poEnabled]", "com.ibm.itim.mail.postoffice.PO_CFG_FAIL_READ_LDAP");
                return false;
            }
        } else { return false; } // tenant was null
    }

    //
    // Safely retrieve tenant information, falling back to the
    // default tenant from the properties file; return null if
    // that cannot be read.
    //
    private String getTenant( final NotificationMessage msg) {

        String tenant = msg.getTenant();

        if ( tenant == null ) {
            try {
                // get property instance from properties manager
                PropertiesManager propertiesManager = PropertiesManager.gInstance();
                tenant = propertiesManager.getProperty(PROPERTY_FILE, DEFAULT_TENANT);
                TRC.text( Level.DEBUG_MID, this, "[poEnabled]", "Input tenant was null - using default");
            } catch (FileNotFoundException e) {
                TRC.exception( Level.DEBUG_MIN, this, "[poEnabled]", e);
                tenant = null;
            } catch (IOException e) {
                TRC.exception( Level.DEBUG_MIN, this, "[poEnabled]", e);
                tenant = null;
            }
        }
        return tenant;
    }
}
