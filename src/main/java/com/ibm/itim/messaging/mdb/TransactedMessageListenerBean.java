package com.ibm.itim.messaging.mdb;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageSenderLocalHome;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.messaging.QueueInfo;
import com.ibm.itim.messaging.QueueInfoMap;
import com.ibm.itim.scheduling.OneTimeDateSchedule;
import com.ibm.itim.scheduling.ScheduledMessage;
import com.ibm.itim.scheduling.SchedulerLocalHome;
import com.ibm.itim.scheduling.SchedulingException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.LoginHelper;
import com.ibm.itim.util.ObjectSerializer;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Transacted message driven bean
 *
 * <p>If this Bean gets an exception when handling the message, it marks
 * the transaction for rollback (using the MessageDrivenContext).</p>
 *
 * <p>When a message is redelivered, it is either resent immediately or
 * submitted to the scheduler, which resubmits the message after the
 * appropriate delay.</p>
 *
 */
public class TransactedMessageListenerBean
        implements MessageDrivenBean, MessageListener {

    public TransactedMessageListenerBean() {
    }

    public MessageDrivenContext getMessageDrivenContext() {
        return this.messageDrivenCtx;
    }

    public void setMessageDrivenContext(MessageDrivenContext ctx) {
        this.messageDrivenCtx= ctx;
    }

    /**
     * Resolves the queue once per instance. Its QueueInfo supplies the delays and the limit used
     * for every retry decision.
     */
    public void ejbCreate() {

        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.entry(Level.DEBUG_MAX, this, "ejbCreate");
        }

        // The name of the queue we're listening to is configured in the
        // bean's environment
        //
        this.counter= 0;
        // The failure counter restarts at 0 for each new instance.
        try {
            InitialContext ic= new InitialContext();
            final String queueName= (String)ic.lookup(QUEUE_JNDI_NAME);

            // Cache a QueueInfo object which we will need to calculate retry
            // timeouts if necessary
            //
            this.qInfo= QueueInfoMap.getInstance().getQueueInfo(queueName);
            if (trace.isLoggable(Level.DEBUG_MID)) {
                StringBuffer debugText= new StringBuffer("Found queueName: ");
                debugText.append(queueName);
                debugText.append(" and qInfo: ");
                debugText.append(this.qInfo);
                trace.text(Level.DEBUG_MID, this, "ejbCreate", debugText.toString());
            }
            // The handler home is looked up on the first message, not here.
            this.handlerHome= null;

        } catch (NamingException ne) {
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, "ejbCreate", ne);
            }
            final Object[] msgParams= {ne.toString()};
            SystemLog.getInstance().logError(this, "ejbCreate",
                                             "com.ibm.itim.messaging.MDB_QUEUE_NAME_LOAD", msgParams);
            // A missing queue name is fatal for this instance. The error is logged and rethrown as
            // an EJBException so the container does not use the bean.
            throw new EJBException(ne);
        }

        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.exit(Level.DEBUG_MAX, this, "ejbCreate");
        }
    }

    public void ejbRemove() {
    }


    /**
     * Process the message here
     *
     * If the JMSRedelivered flag of the message is FALSE, we try and process
     * the message.  If there is a processing failure, the transaction is
     * marked for rollback.
     *
     * If the JMSRedelivered flag of the message is TRUE, the message is
     * retried either immediately or some time in the future through the
     * scheduler.  The delay is calculated based on the retrycount property
     * of the message object and from the Queue configuration information.
     *
     */
    public void onMessage(Message msg) {

        final boolean debugMax= trace.isLoggable(Level.DEBUG_MAX);
        if (debugMax) {
            trace.entry(Level.DEBUG_MAX, this, "onMessage", msg);
        }

        // success only becomes true when either branch returns normally. The finally block depends
        // on this to decide on rollback.
        boolean success= false;
        String msgId= null;
        try {
            msgId= msg.getJMSMessageID();
            if (!msg.getJMSRedelivered()) {
                // A first delivery goes to the handler. A redelivery means an earlier attempt was
                // rolled back, so it goes through the retry logic instead.
                handleMessage(msg);
            } else {
                handleRedeliveredMessage(msg);
            }
            success= true;

        } catch (ITIMException itime) {
            // An ITIMException is logged twice: first with its own message ID and tokens, then
            // with the JMS message ID and queue name.
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                final StringBuffer traceText= new StringBuffer("Caught exception handling message: ");
                traceText.append(msg);
                traceText.append(", rolling back transaction.");
                trace.exception(Level.DEBUG_MIN, this, "onMessage", itime,
                                traceText.toString());
            }

            SystemLog.getInstance().logError(this, "onMessage",
                                             itime.getMessageId(), itime.getTokens());

            final Object[] msgParams= {msgId, this.qInfo.getQueueName(),
                                       itime.toString()};

            SystemLog.getInstance().logError(this, "onMessage",
                                             "com.ibm.itim.messaging.MDB_TRANSACTED_EXCEPTION", msgParams);

        } catch (Exception e) {
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                final StringBuffer traceText= new StringBuffer("Caught exception handling message: ");
                traceText.append(msg);
                traceText.append(", rolling back transaction.");
                trace.exception(Level.DEBUG_MIN, this, "onMessage",
                                e, traceText.toString());
            }

            final Object[] msgParams= {msgId, this.qInfo.getQueueName(),
                                       e.toString()};

            SystemLog.getInstance().logError(this, "onMessage",
                                             "com.ibm.itim.messaging.MDB_TRANSACTED_EXCEPTION", msgParams);

        } finally {
            // This runs on every path, including Errors that neither catch handles. Marking
            // rollback puts the message back on the queue, and the provider redelivers it with
            // JMSRedelivered set.
            if (!success) {
                this.messageDrivenCtx.setRollbackOnly();
            }
        }

        if (debugMax) {
            trace.exit(Level.DEBUG_MAX, this, "onMessage");
        }
    }


    private void handleMessage(Message message)
            throws MessagingException {

        // Checked JMS, JNDI and EJB creation exceptions are wrapped in MessagingException. A
        // ClassCastException or a deserialization failure passes straight up to onMessage.
        try {
            // Expecting text messages only
            String msgText= ((TextMessage)message).getText();

            // Covert the message text to a MessageObject
            final MessageObject mo=
                    (MessageObject)ObjectSerializer.stringToObject(msgText);

            // Get hold of the message handler and process the message
            if (this.handlerHome == null) {
                // On the first message of this instance the home is looked up and no login is
                // made. Only later messages call LoginHelper first.
                this.handlerHome=
                        (MessageHandlerLocalHome)EJBFactory.getLocalHome(
                                "java:comp/env/ejb/MessageHandlerLocalHome", false);
            } else {
                LoginHelper.gInstance().login();
            }
            final MessageHandlerLocal handler= this.handlerHome.create();
            handler.handleMessage(mo);

        } catch (JMSException jmse) {
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, "handleMessage",
                                jmse, "Caught exception, rethrowing as MessagingException");
            }
            throw MessagingException.wrapException(jmse);
        } catch (NamingException ne) {
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, "handleMessage",
                                ne, "Caught exception, rethrowing as MessagingException");
            }
            throw MessagingException.wrapException(ne);
        } catch (CreateException ce) {
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, "handleMessage",
                                ce, "Caught exception, rethrowing as MessagingException");
            }
            throw MessagingException.wrapException(ce);
        }
    }


    /**
     *  This method is called when a message is redelivered.
     *
     *  The message is retried as long as the approximate total retry time
     *  is below the queue's maximum retry time. The first retry is sent
     *  immediately; later ones are scheduled after a delay calculated from
     *  the number of retries already performed and the queue configuration.
     *  Once the maximum is reached, the failure is logged and the message
     *  is not retried again.
     *
     * @param message
     * @throws SchedulingException
     * @throws MessagingException
     */
    private void handleRedeliveredMessage(Message message)
            throws SchedulingException, MessagingException {

        boolean debugMax= trace.isLoggable(Level.DEBUG_MAX);
        if (debugMax) {
            trace.entry(Level.DEBUG_MAX, this, "sendRetry", message);
        }

        try {
            String msgId= message.getJMSMessageID();
            // Expecting text messages only
            String msgText= ((TextMessage)message).getText();

            // Covert the message text to a MessageObject
            final MessageObject mo=
                    (MessageObject)ObjectSerializer.stringToObject(msgText);

            // The count is taken from the serialized MessageObject, not the JMS provider, so it is
            // carried by each resent or scheduled copy.
            int retryCount= mo.getRetryCount();

            // Check to see if we should still retry the message
            long totalRetryTime= getApproximateTotalRetryTime(retryCount);

            // For example, with firstRetryDelay 60000, retryDelay 300000 and retryCount 4, the
            // total is 60000 + 2*300000 = 660000 ms. The message is retried only if maxRetryTime
            // exceeds that. Counts 0 and 1 give 0.
            if (totalRetryTime < this.qInfo.getMaxRetryTime()) {
                if (trace.isLoggable(Level.DEBUG_MID)) {
                    final StringBuffer traceText= new StringBuffer("Found a totalRetryTime of ");
                    traceText.append(totalRetryTime);
                    traceText.append(", which is less than the maxRetryTime of ");
                    traceText.append(this.qInfo.getMaxRetryTime());
                    trace.text(Level.DEBUG_MID, this, "sendRetry",
                               traceText.toString());
                }

                // Work out when we'll actually try the message again for its nth retry
                long nextRetryDelay= getNextRetryDelay(retryCount);

                // Increment the retry count
                mo.setRetryCount(retryCount + 1);

                // Check to see if we send the message immediately or schedule for later
                if (nextRetryDelay == 0) {
                    // mo already carries the incremented count. Returning normally commits the
                    // transaction and consumes this redelivered copy. If the send fails, the
                    // rollback brings it back with the old count still in its text.
                    sendImmediateRetry(msgId, mo);

                } else {
                    scheduleRetry(msgId, mo, retryCount, nextRetryDelay);
                }
            } else {
                // Once the limit is reached the method still returns normally, so the transaction
                // commits and the message is consumed with no further retry. counter is only
                // reported in trace.
                this.counter++;
                // At this point, we know the total retry time exceeds the configured
                // maximum
                final Object[] msgParams= {msgId, this.qInfo.getQueueName(),
                                           Integer.toString(retryCount), Long.toString(totalRetryTime)};
                SystemLog.getInstance().logError(this, "sendRetry",
                                                 "com.ibm.itim.messaging.MDB_FINISHED_RETRIES", msgParams);
                if (trace.isLoggable(Level.DEBUG_MAX)) {
                    StringBuffer debugText= new StringBuffer("Total retry failure count for MDB: ");
                    debugText.append(this.counter);
                    trace.text(Level.DEBUG_MAX, this, "sendRetry", debugText.toString());
                }
            }

        } catch (JMSException jmse) {
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, "sendRetry",
                                jmse, "Caught exception, rethrowing as MessagingException");
            }
            throw MessagingException.wrapException(jmse);
        }

        if (debugMax) {
            trace.exit(Level.DEBUG_MAX, this, "sendRetry");
        }
    }


    /**
     * Sends an immediate retry of a message.
     *
     * @param msgId
     * @param mo
     */
    private void sendImmediateRetry(String msgId, MessageObject mo)
            throws MessagingException {

        // The warning is logged before the send, so it appears even when the send then fails.
        final Object[] msgParams= {msgId, this.qInfo.getQueueName()};
        SystemLog.getInstance().logWarning(this, "sendImmediateRetry",
                                           "com.ibm.itim.messaging.MDB_IMMEDIATE_RETRY", msgParams);

        try {
            // Get hold of the message sender
            MessageSenderLocalHome home=
                    (MessageSenderLocalHome)EJBFactory.getLocalHome(
                            "java:comp/env/ejb/MessageSenderLocalHome");

            // Attempt to immediately resend the message
            home.create().send(mo);

        } catch (NamingException ne) {
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, "sendImmediateRetry",
                                ne, "Caught exception, rethrowing as MessagingException");
            }
            throw MessagingException.wrapException(ne);
        } catch (CreateException ce) {
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, "sendImmediateRetry",
                                ce, "Caught exception, rethrowing as MessagingException");
            }
            throw MessagingException.wrapException(ce);
        }
    }


    /**
     * Schedule a retry of a message for later.
     *
     * @param msgId
     * @param mo
     * @param retryCount
     * @param nextRetryDelay
     */
    private void scheduleRetry(String msgId, MessageObject mo,
                               int retryCount, long nextRetryDelay)
            throws SchedulingException, MessagingException {

        // retryCount + 1 matches the count already set on mo.
        final Object[] msgParams= {msgId, this.qInfo.getQueueName(),
                                   Integer.toString(retryCount + 1), Long.toString(nextRetryDelay)};
        SystemLog.getInstance().logWarning(this, "scheduleRetry",
                                           "com.ibm.itim.messaging.MDB_SCHEDULED_RETRY", msgParams);

        try {
            // Get hold of the scheduling bean
            SchedulerLocalHome home=
                    (SchedulerLocalHome)EJBFactory.getLocalHome(
                            "java:comp/env/ejb/SchedulerLocalHome");

            // Calculate the when the message should next be sent
            long currentTime= System.currentTimeMillis();

            // Build the scheduling object for the next delivery
            OneTimeDateSchedule sched =
                    new OneTimeDateSchedule(new Date(currentTime + nextRetryDelay));

            // The scheduler receives mo with the incremented count. Its delivery time is the
            // wall-clock time now plus the delay; for example, 300000 means five minutes later.
            ScheduledMessage sm = new ScheduledMessage(sched, mo);

            // Post the message to the scheduling EJB
            home.create().submit(sm);

        } catch (NamingException ne) {
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, "scheduleRetry",
                                ne, "Caught exception, rethrowing as MessagingException");
            }
            throw MessagingException.wrapException(ne);
        } catch (CreateException ce) {
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, "scheduleRetry",
                                ce, "Caught exception, rethrowing as MessagingException");
            }
            throw MessagingException.wrapException(ce);
        }
    }


    /**
     * Working out the approximate total retry time for a given retry count.
     *
     * @param retryCount
     * @return total elapsed time so far in msecs
     */
    private long getApproximateTotalRetryTime(int retryCount) {

        // This sums the delays already spent. Retry 0 waited nothing, retry 1 waited
        // firstRetryDelay, and each later retry waited retryDelay. For example, count 3 gives
        // firstRetryDelay + retryDelay.
        long totalRetryTime= 0;
        if (retryCount >= 2) {
            totalRetryTime=
                    qInfo.getFirstRetryDelay() + (retryCount - 2) * qInfo.getRetryDelay();
        }
        return totalRetryTime;
    }


    /**
     * Fetch the next retry delay for this message
     *
     * The first retry is immediate, the second uses the first retry delay
     * and all later ones use the retry delay of the queue.
     *
     * @param retryCount
     * @return next delayed retry in msecs
     */
    private long getNextRetryDelay(int retryCount) {

        long defaultRetryDelay= 0;
        // A negative count falls through to default and gets the regular retry delay.
        switch (retryCount) {
            case 0 :
                // Immediate retry
                break;
            case 1 :
                defaultRetryDelay= qInfo.getFirstRetryDelay();
                break;
            default :
                defaultRetryDelay= qInfo.getRetryDelay();
                break;
        }

        return defaultRetryDelay;
    }


    // Internal data
    private MessageDrivenContext messageDrivenCtx= null;
    private QueueInfo qInfo= null;
    private int counter= 0;

    // The handler home
    private MessageHandlerLocalHome handlerHome= null;

    // Property which tells us the JNDI name of the JMS queue
    private static final String QUEUE_JNDI_NAME="java:comp/env/queueName";

    // Trace logger
    private static final PDLogger trace=
            JLogUtil.getTraceLogger(loadClass("com.ibm.itim.messaging.mdb.TransactedMessageListenerBean"));

    /**
     * Returns the Class object associated with the class or interface
     * with the given string name.
     *
     * @throws NoClassDefFoundError if the specified class is not found.
     */
    static Class loadClass(String className){

        try {
            // Called from the trace logger's static initializer. The checked exception becomes an
            // Error because a static initializer cannot throw it.
            return Class.forName(className);

        } catch(ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
