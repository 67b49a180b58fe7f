package com.ibm.itim.messaging;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.ObjectSerializer;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.NamingException;

/**
 * This session bean is responsible for sending messages to their destination queues.  It encapsulates
 * logic which is specific to the location of the queues (whether shared or local to the JVM).
 *
 */
public class MessageSenderBean implements SessionBean {
    /*
     * Constants
     */
    private static final PDLogger trace;

    static {
        trace = JLogUtil.getTraceLogger(MessageSenderBean.class);
    }

    /**
     * Used instead of the local factory whenever the queue's QueueInfo reports it as shared, so
     * the same queue name can resolve to a factory outside this JVM.
     */
    private static final String SHARED_QCF_JNDI_NAME = "java:comp/env/jms/SharedQueueConnectionFactory";

    private static final String LOCAL_QCF_JNDI_NAME = "java:comp/env/jms/QueueConnectionFactory";

    /**
     * The queue's own name is appended to this prefix, so a queue called "X" is looked up as
     * "java:comp/env/jms/X" and must be bound under that reference.
     */
    private static final String QUEUE_JNDI_NAME_PREFIX = "java:comp/env/jms/";

    /*
     * Member variables
     */
    /**
     * The session context.
     */
    private SessionContext ctx;

    /**
     * The time to live for messages sent with this instance.  This value is loaded from the properties
     * file.  In the event that the property file cannot be found, it defaults to 24 hrs.
     */
    private long ttl = 24L * 60L * 60L * 1000L;

    /**
     * The helper instance which encapsulates the version-specific logic for determining queue names
     * and message priority.
     */
    private MessagingUpgradeHelper upgradeHelper = null;

    public void ejbActivate() {
    }

    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public SessionContext getSessionContext() {
        return ctx;
    }

    public void setSessionContext(SessionContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Initializes the MessageSender session bean.
     * 
     * @throws CreateException
     */
    public void ejbCreate() throws CreateException {
        final String METHOD_NAME = "ejbCreate";
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.entry(Level.DEBUG_MAX, this, METHOD_NAME);
        }

        // load up the ttl from the properties file
        try {
            final PropertiesManager pm = PropertiesManager.gInstance();
            // The property is in minutes and is converted to milliseconds: a value of 30 gives 30
            // * 60 * 1000 = 1,800,000 ms. A missing or non-numeric value throws from the Long
            // constructor, which is not an IOException and so is not caught here.
            this.ttl = (new Long(pm.getProperty("enrole", "enrole.messaging.ttl")).longValue()) * 60L * 1000L;
            if (trace.isLoggable(Level.DEBUG_MID)) {
                final StringBuffer traceText = new StringBuffer();
                traceText.append("Successfully loaded ttl, using value of ");
                traceText.append(this.ttl);
                traceText.append(" (ms)");
                trace.text(Level.DEBUG_MID, this, METHOD_NAME, traceText.toString());
            }
        } catch (IOException ioe) {
            // log a warning that the ttl could not be loaded
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, METHOD_NAME, ioe, "Unable to load ttl, using default value");
            }
            // On an IOException the field keeps its initial value of 24 hours (86,400,000 ms), so
            // creation still succeeds.
            Object[] msgParams = new Object[] { ioe.toString() };
            SystemLog.getInstance().logWarning(this, METHOD_NAME, "com.ibm.itim.messaging.SENDER_LOAD_TTL_WARNING",
                    msgParams);
        }

        // Created after the ttl is loaded and never replaced; every send path dereferences it, so
        // this bean can send only after ejbCreate has run.
        this.upgradeHelper = new MessagingUpgradeHelper();

        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.exit(Level.DEBUG_MAX, this, METHOD_NAME);
        }
    }

    /**
     * Sends the given message to the appropriate destination.
     * <p>
     * We ensure that the message priority is analogous to its priority for the Workflow component.  This enables us
     * to merge workflow and non-workflow events with different priorities within a queue.
     * <p>
     * We set the JMS persistent flag to true. All messages are durable.
     * <p>
     * We employ a fault tolerance mechanism.  If send to the primary queue fails, we will attempt to send to the
     * backup queue.  If sending to both primary and backup queue fail, the exception will be reported.
     * 
     * @param message the message to send.
     * @throws MessagingException if the message cannot be sent to the primary queue and if a backup queue was not
     * associated with the message or the message could not be sent to the backup queue.
     */
    public void send(MessageObject message) throws MessagingException {
        final String METHOD_NAME = "send";
        boolean traceMax = trace.isLoggable(Level.DEBUG_MAX);
        if (traceMax) {
            trace.entry(Level.DEBUG_MAX, this, METHOD_NAME, message);
        }

        // determine whether or not there is a backup destination
        final boolean backupAvailable = (message.getBackupDestination() != null);

        // determine the queue names for the primary and backup destinations
        final String primaryQueue = this.upgradeHelper.determineQueueName(message);
        // Stays null when there is no backup destination; the backupAvailable flag, not this
        // value, decides whether a fallback is tried.
        String backupQueue = null;
        if (backupAvailable) {
            backupQueue = message.getBackupDestination().getManager();
        }

        // send the message
        ArrayList messageList = new ArrayList(1);
        messageList.add(message);
        // The single message goes through the same grouped path as the collection form, wrapped in
        // a one-element list that is emptied as it is sent.
        send(messageList, primaryQueue, backupAvailable, backupQueue);

        if (traceMax) {
            trace.exit(Level.DEBUG_MAX, this, METHOD_NAME);
        }
    }

    /**
     * Sends all messages in the given collection to their destinations.
     * <p>
     * This collection is intended to be a <code>List</code> of <code>MessageObject</code>
     * instances, however, the behaviour contract of this method allows a collection of 
     * any type.  The only requirement is that each element of the collection is an
     * instance of <code>MessageObject</code>.
     * <p>
     * Each message in this collection is examined in turn, and the primary and backup destination
     * queues are determined.  The message is then added to a sub-collection of messages which
     * share the same destinations.
     * <p>
     * At the end of this process, <code>send(ArrayList, String, boolean, String)</code>
     * is called for each sub-collection of messages.
     * <p>
     * We ensure that the message priority is analogous to its priority for the Workflow component.  This enables us
     * to merge workflow and non-workflow events with different priorities within a queue.
     * <p>
     * We set the JMS persistent flag to true. All messages are durable.
     * <p>
     * We employ a fault tolerance mechanism.  If send to the primary queue fails, we will attempt to send to the
     * backup queue.  If sending to both primary and backup queue fail, the exception will be reported.
     * 
     * @param messages the messages to send.
     * @throws MessagingException if messages cannot be sent to the primary queue and the message was not
     * associated with a backup queue, or the messages could not be sent to the backup queue.
     */
    public void send(Collection messages) throws MessagingException {
        final String METHOD_NAME = "send";
        boolean traceMax = trace.isLoggable(Level.DEBUG_MAX);
        if (traceMax) {
            trace.entry(Level.DEBUG_MAX, this, METHOD_NAME, messages);
        }

        // map to be used to group together messages which share the same destinations
        HashMap groupMap = new HashMap();

        // Every element must be a MessageObject; any other element fails with a ClassCastException
        // before anything in the collection is sent.
        for (Iterator messageIt = messages.iterator(); messageIt.hasNext();) {
            // fetch the message
            MessageObject msg = (MessageObject) messageIt.next();

            // get the primary and backup destinations
            String primaryQueue = this.upgradeHelper.determineQueueName(msg);
            boolean backupAvailable = (msg.getBackupDestination() != null);
            String backupQueue = null;
            if (backupAvailable) {
                backupQueue = msg.getBackupDestination().getManager();
            }

            // for this set of destinations, add the message to appropriate group
            MultipleDestinationKey groupKey = new MultipleDestinationKey(primaryQueue, backupAvailable, backupQueue);
            // Messages with equal primary queue, backup flag and backup queue share one list, so
            // each group is sent over one connection; grouping relies on MultipleDestinationKey's
            // equals and hashCode.
            ArrayList groupValue = (ArrayList) groupMap.get(groupKey);
            if (groupValue == null) {
                groupValue = new ArrayList();
                groupMap.put(groupKey, groupValue);
            }
            groupValue.add(msg);
        }

        // for each group of messages sharing the same destinations, send them to those
        // destinations.
        for (Iterator groupKeyIt = groupMap.keySet().iterator(); groupKeyIt.hasNext();) {
            MultipleDestinationKey group = (MultipleDestinationKey) groupKeyIt.next();
            ArrayList messageList = (ArrayList) groupMap.get(group);
            // Groups are sent in HashMap order, not input order. A failure in one group throws at
            // once, leaving later groups unsent while earlier groups have already been sent.
            send(messageList, group.getPrimaryQueue(), group.getBackupAvailable(), group.getBackupQueue());
        }

        if (traceMax) {
            trace.exit(Level.DEBUG_MAX, this, METHOD_NAME);
        }
    }

    /**
     * Attempts to send the given messages to the primary destination.  If that fails, attempt to
     * send to the backup destination (if available).
     * 
     * @param messageList the messages to send.
     * @param primaryQueue the name of the primary queue.
     * @param backupAvailable whether or not a backup queue is available.
     * @param backupQueue the name of the backup queue if available or <code>null</code> if there ain't one.
     * @throws MessagingException if send to the primary queue fails and if a backup queue was not
     * associated with the message or send to the backup queue failed.
     */
    private void send(ArrayList messageList, String primaryQueue, boolean backupAvailable, String backupQueue)
            throws MessagingException {
        final String METHOD_NAME = "send";

        // Stays false whenever the primary attempt threw, which is what triggers the fallback
        // below.
        boolean primarySuccess = false;
        try {
            // send the message to the primary destination
            sendToQueue(messageList, primaryQueue);
            // Reached only when every message in the list was sent to the primary queue.
            primarySuccess = true;
        } catch (NamingException ne) {
            // there was a problem looking up some JMS resources required
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, METHOD_NAME, ne, "Caught NamingException looking up JMS "
                        + "resources");
            }

            // if no backup queue was available, then report the error
            if (!backupAvailable) {
                // log the error
                Object[] msgParams = new Object[] { primaryQueue, ne.toString() };
                SystemLog.getInstance().logError(this, METHOD_NAME, "com.ibm.itim.messaging.SENDER_NAMING_EXCEPTION",
                        msgParams);

                // wrap the exception and throw it
                throw MessagingException.wrapException(ne);
            }

            // otherwise, log a warning that we are going to send to the backup destination
            Object[] msgParams = new Object[] { primaryQueue, backupQueue, ne.toString() };
            // Execution falls through to the backup attempt below instead of returning.
            SystemLog.getInstance()
                    .logWarning(this, METHOD_NAME, "com.ibm.itim.messaging.SENDER_BACKUP_WARNING", msgParams);
        } catch (JMSException jmse) {
            // there was a problem attempting to send the message
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, METHOD_NAME, jmse, "Caught JMSException sending message");
            }

            // if no backup queue was available, then report the error
            if (!backupAvailable) {
                // log the error
                Object[] msgParams = new Object[] { primaryQueue, jmse.toString() };
                SystemLog.getInstance().logError(this, METHOD_NAME, "com.ibm.itim.messaging.SENDER_JMS_EXCEPTION",
                        msgParams);

                // wrap the exception and throw it
                throw MessagingException.wrapException(jmse);
            }

            // otherwise log a warning that we are going to send to the backup destination
            Object[] msgParams = new Object[] { primaryQueue, backupQueue, jmse.toString() };
            SystemLog.getInstance()
                    .logWarning(this, METHOD_NAME, "com.ibm.itim.messaging.SENDER_BACKUP_WARNING", msgParams);
        }

        // if the primary send was a failure, then attempt to send to the backup destination
        if (!primarySuccess && backupAvailable) {
            // sendToQueue removes each message from the list as it is sent, so a partly failed
            // primary send leaves only the unsent messages here and none is sent twice.
            try {
                // send to the backup destination
                sendToQueue(messageList, backupQueue);
            } catch (NamingException ne) {
                // there was a problem looking up some JMS resources required
                if (trace.isLoggable(Level.DEBUG_MIN)) {
                    trace.exception(Level.DEBUG_MIN, this, METHOD_NAME, ne, "Caught NamingException looking up JMS "
                            + "resources");
                }

                // log the error
                Object[] msgParams = new Object[] { primaryQueue, ne.toString() };
                SystemLog.getInstance().logError(this, METHOD_NAME, "com.ibm.itim.messaging.SENDER_NAMING_EXCEPTION",
                        msgParams);

                // wrap the exception and throw it
                throw MessagingException.wrapException(ne);
            } catch (JMSException jmse) {
                // there was a problem attempting to send the message
                if (trace.isLoggable(Level.DEBUG_MIN)) {
                    trace.exception(Level.DEBUG_MIN, this, METHOD_NAME, jmse, "Caught JMSException sending message");
                }

                // log the error
                Object[] msgParams = new Object[] { primaryQueue, jmse.toString() };
                SystemLog.getInstance().logError(this, METHOD_NAME, "com.ibm.itim.messaging.SENDER_JMS_EXCEPTION",
                        msgParams);

                // wrap the exception and throw it
                throw MessagingException.wrapException(jmse);
            }
        }
    }

    /**
     * Attempts to send the given messages to the destination with the given queue name.
     * <p>
     * This involves obtaining appropriate JMS resources including the queue, queue connecion factory
     * and so on.  These resources are taken from the JNDI context.
     * 
     * @param messageList the list of messages to send.
     * @param queueName the name of the destination queue.
     * @throws NamingException if there was a problem looking up any JMS resources (such as the
     * queue object or queue connection factory).
     * @throws JMSException if there was a problem sending the message.
     */
    private void sendToQueue(ArrayList messageList, String queueName) throws NamingException, JMSException {
        final String METHOD_NAME = "sendToQueue";
        boolean traceMax = trace.isLoggable(Level.DEBUG_MAX);
        if (traceMax) {
            Object[] argArray = new Object[] { messageList, queueName };
            trace.entry(Level.DEBUG_MAX, this, METHOD_NAME, argArray);
        }

        // initialize resources used to send the message to null
        QueueConnection queueConnection = null;
        QueueSession queueSession = null;
        QueueSender queueSender = null;

        try {
            // find the queue info for this queue
            QueueInfo qInfo = QueueInfoMap.getInstance().getQueueInfo(queueName);

            // find the appropriate queue connection factory
            QueueConnectionFactory connectionFactory = getQueueConnectionFactory(qInfo);

            // find the queue
            Queue queue = getQueue(qInfo);

            // establish the queue connection and session
            queueConnection = connectionFactory.createQueueConnection();
            // Starting the connection does not affect sending; messages can be sent on a stopped
            // connection.
            queueConnection.start();
            // Non-transacted by its flag; in a container-managed transaction the session joins it all
            // the same, so the messages are delivered when that commits, and a failure part way leaves
            // earlier messages in the list already sent.
            queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);

            // obtain the queue sender
            queueSender = queueSession.createSender(queue);

            final boolean traceMid = trace.isLoggable(Level.DEBUG_MID);

            // send each message in the list
            for (Iterator messageIt = messageList.iterator(); messageIt.hasNext();) {
                // fetch the message
                MessageObject message = (MessageObject) messageIt.next();
                if (traceMid) {
                    final StringBuffer traceText = new StringBuffer("About to send message ");
                    traceText.append(message);
                    traceText.append(" using connection: ");
                    traceText.append(queueConnection);
                    traceText.append(", session: ");
                    traceText.append(queueSession);
                    traceText.append(", sender: ");
                    traceText.append(queueSender);
                    trace.text(Level.DEBUG_MID, this, METHOD_NAME, traceText.toString());
                }

                // determine the priority of the message
                int priority = this.upgradeHelper.determinePriority(message);

                // create the JMS message
                TextMessage msg = queueSession.createTextMessage();

                // set the serialized message as the body
                msg.setText(ObjectSerializer.objectToString(message));

                // set the JMS priority
                msg.setJMSPriority(priority);

                // send the message
                queueSender.send(msg, DeliveryMode.PERSISTENT, priority, ttl);

                // remove the message - we don't want to send this again
                messageIt.remove();

                if (traceMid) {
                    final StringBuffer traceText = new StringBuffer("Successfully sent message ");
                    traceText.append(message);
                    traceText.append(" to destination: ");
                    traceText.append(queueName);
                    trace.text(Level.DEBUG_MID, this, METHOD_NAME, traceText.toString());
                }
            }
        } finally {
            // the send operation is complete - close the JMS resources
            closeResources(queueName, queueSender, queueSession, queueConnection);
        }

        if (traceMax) {
            trace.exit(Level.DEBUG_MAX, this, METHOD_NAME);
        }
    }

    /**
     * Obtains the <code>QueueConnectionFactory</code> to use to send the given message.
     * 
     * @param qInfo the <code>QueueInfo</code> to use to determine the appropriate factory.
     * @return a <code>QueueConnectionFactory</code> instance.
     * @throws NamingException if the appropriate queue connection factory cannot be found in the JNDI context.
     */
    private QueueConnectionFactory getQueueConnectionFactory(QueueInfo qInfo) throws NamingException {
        final String METHOD_NAME = "getQueueConnectionFactory";
        boolean traceMax = trace.isLoggable(Level.DEBUG_MAX);
        if (traceMax) {
            trace.entry(Level.DEBUG_MAX, this, METHOD_NAME, qInfo);
        }

        // determine the appropriate connection factory
        String jndiName = LOCAL_QCF_JNDI_NAME;
        // Shared queues use the shared factory; all others use the factory local to this JVM.
        if (qInfo.isShared()) {
            jndiName = SHARED_QCF_JNDI_NAME;
        }

        // look up the connection factory
        QueueConnectionFactory qcf = (QueueConnectionFactory) EJBFactory.getResource(jndiName);

        if (traceMax) {
            trace.exit(Level.DEBUG_MAX, this, METHOD_NAME, qcf);
        }
        return qcf;
    }

    /**
     * Obtains the <code>Queue</code> to which the given message should be sent.
     * 
     * @param qInfo the <code>QueueInfo</code> containing the queue name.
     * @return the <code>Queue</code> with the given name.
     * @throws NamingException if the queue cannot be found in the JNDI context.
     */
    private Queue getQueue(QueueInfo qInfo) throws NamingException {
        final String METHOD_NAME = "getQueue";
        boolean traceMax = trace.isLoggable(Level.DEBUG_MAX);
        if (traceMax) {
            trace.entry(Level.DEBUG_MAX, this, METHOD_NAME, qInfo);
        }

        // determine the JNDI name of the queue
        StringBuffer jndiName = new StringBuffer(QUEUE_JNDI_NAME_PREFIX);
        jndiName.append(qInfo.getQueueName());

        // look up the queue
        Queue q = (Queue) EJBFactory.getResource(jndiName.toString());

        if (traceMax) {
            trace.exit(Level.DEBUG_MAX, this, METHOD_NAME, q);
        }

        return q;
    }

    /**
     * Closes the given JMS sender, session and connection, in that order.  Failures to close
     * any of them are logged as warnings and do not prevent the others from being closed.
     * 
     * @param queueName the name of the queue the resources were used with.
     * @param sender the queue sender to close, may be <code>null</code>.
     * @param session the queue session to close, may be <code>null</code>.
     * @param connection the queue connection to close, may be <code>null</code>.
     */
    private void closeResources(String queueName, QueueSender sender, QueueSession session, QueueConnection connection) {
        final String METHOD_NAME = "closeResources";
        boolean traceMax = trace.isLoggable(Level.DEBUG_MAX);
        if (traceMax) {
            Object[] argArray = new Object[] { queueName, sender, session, connection };
            trace.entry(Level.DEBUG_MAX, this, METHOD_NAME, argArray);
        }

        // Nested finally blocks make sure session and connection are still closed when an earlier
        // close fails; close failures are only logged and never propagated, so they cannot hide
        // the send outcome.
        try {
            if (sender != null) {
                sender.close();
            }
        } catch (JMSException jmse) {
            // log the error
            Object[] msgParams = new Object[] { queueName, jmse.toString() };
            SystemLog.getInstance()
                    .logWarning(this, METHOD_NAME, "com.ibm.itim.messaging.SENDER_CLOSE_WARNING", msgParams);

            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, METHOD_NAME, jmse, "Could not close QueueSender");
            }
        } finally {
            try {
                if (session != null) {
                    session.close();
                }
            } catch (JMSException jmse) {
                // log the error
                Object[] msgParams = new Object[] { queueName, jmse.toString() };
                SystemLog.getInstance()
                        .logWarning(this, METHOD_NAME, "com.ibm.itim.messaging.SENDER_CLOSE_WARNING", msgParams);

                if (trace.isLoggable(Level.DEBUG_MIN)) {
                    trace.exception(Level.DEBUG_MIN, this, METHOD_NAME, jmse, "Could not close QueueSession");
                }
            } finally {
                try {
                    if (connection != null) {
                        connection.close();
                    }
                } catch (JMSException jmse) {
                    // log the error
                    Object[] msgParams = new Object[] { queueName, jmse.toString() };
                    SystemLog.getInstance().logWarning(this, METHOD_NAME,
                            "com.ibm.itim.messaging.SENDER_CLOSE_WARNING", msgParams);

                    if (trace.isLoggable(Level.DEBUG_MIN)) {
                        trace.exception(Level.DEBUG_MIN, this, METHOD_NAME, jmse, "Could not close QueueConnection");
                    }
                }
            }
        }

        if (traceMax) {
            trace.exit(Level.DEBUG_MAX, this, METHOD_NAME);
        }
    }
}
