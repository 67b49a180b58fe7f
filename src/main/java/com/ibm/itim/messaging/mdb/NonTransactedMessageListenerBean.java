package com.ibm.itim.messaging.mdb;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.QueueInfo;
import com.ibm.itim.messaging.QueueInfoMap;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.LoginHelper;
import com.ibm.itim.util.ObjectSerializer;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Non-transacted message-driven bean
 *
 * <p>If this Bean gets an exception when handling the message, the failure
 * is logged and the message is discarded.</p>
 *
 * <p>Redelivered messages are not processed again; they are logged and
 * dropped.</p>
 *
 */
public class NonTransactedMessageListenerBean
        implements MessageDrivenBean, MessageListener {

    /**
     * Default Constructor
     */
    public NonTransactedMessageListenerBean() {
    }

    public MessageDrivenContext getMessageDrivenContext() {
        return this.messageDrivenCtx;
    }

    public void setMessageDrivenContext(MessageDrivenContext ctx) {
        this.messageDrivenCtx= ctx;
    }

    /**
     * Resolves the queue for this instance once, so onMessage can name it in log entries without
     * repeating the JNDI lookup.
     */
    public void ejbCreate() {

        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.entry(Level.DEBUG_MAX, this, "ejbCreate");
        }

        // The name of the queue we're listening to is configured in the
        // bean's environment
        //
        try {
            InitialContext ic= new InitialContext();
            final String queueName= (String)ic.lookup(QUEUE_JNDI_NAME);

            // Cache the QueueInfo object for this Bean instance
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
     * Process the message here.
     *
     * A redelivered message is not processed again; a warning is logged
     * and the message is dropped.
     *
     * If an exception occurs, we log the message as a failure and discard
     * the message.
     *
     */
    public void onMessage(Message msg) {

        final boolean debugMax= trace.isLoggable(Level.DEBUG_MAX);
        if (debugMax) {
            trace.entry(Level.DEBUG_MAX, this, "onMessage", msg);
        }

        // Read before anything else so both catch blocks can name the message. It stays null if
        // reading the ID itself throws.
        String msgId= null;
        try {
            msgId= msg.getJMSMessageID();
            // A redelivered message is never handled a second time. It only produces a warning and
            // is then dropped.
            if (!msg.getJMSRedelivered()) {
                // Expecting text messages only
                String msgText= ((TextMessage)msg).getText();

                // Covert the message text to a MessageObject
                final MessageObject mo=
                        (MessageObject)ObjectSerializer.stringToObject(msgText);

                // Get hold of the message handler and process the message
                if (this.handlerHome == null) {
                    // On the first message of this instance the home is looked up and no login is
                    // made. Only later messages call LoginHelper before the handler is created.
                    this.handlerHome=
                            (MessageHandlerLocalHome)EJBFactory.getLocalHome(
                                    "java:comp/env/ejb/MessageHandlerLocalHome", false);
                } else {
                    LoginHelper.gInstance().login();
                }
                MessageHandlerLocal handler= this.handlerHome.create();
                handler.handleMessage(mo);
            } else {
                if (trace.isLoggable(Level.DEBUG_MID)) {
                    final StringBuffer traceText= new StringBuffer("Dropping redelivered message: ");
                    traceText.append(msg);
                    trace.text(Level.DEBUG_MID, this, "onMessage", traceText.toString());
                }
                final Object msgParams[]= {msgId, this.qInfo.getQueueName()};
                SystemLog.getInstance().logWarning(this, "onMessage",
                                                   "com.ibm.itim.messaging.MDB_NONTRANSACTED_DROPPED", msgParams);
            }

        } catch (ITIMException itime) {
            // Every failure is logged here or in the next block and then swallowed, so no
            // exception from handling reaches the container.
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                final StringBuffer traceText= new StringBuffer("Could not process message: ");
                traceText.append(msg);
                traceText.append(", discarding message.");
                trace.exception(Level.DEBUG_MIN, this, "onMessage",
                                itime, traceText.toString());
            }
            // An ITIMException is logged twice: first with its own message ID and tokens, then
            // with the JMS message ID and queue name.
            SystemLog.getInstance().logError(this, "onMessage",
                                             itime.getMessageId(), itime.getTokens());

            final Object msgParams[]= {msgId, this.qInfo.getQueueName(),
                                       itime.toString()};
            SystemLog.getInstance().logError(this, "onMessage",
                                             "com.ibm.itim.messaging.MDB_NONTRANSACTED_EXCEPTION", msgParams);

        } catch (Exception e) {
            // This also catches a ClassCastException from a non-text message and any failure to
            // deserialize the text.
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                final StringBuffer traceText= new StringBuffer("Could not process message: ");
                traceText.append(msg);
                traceText.append(", discarding message.");
                trace.exception(Level.DEBUG_MIN, this, "onMessage",
                                e, traceText.toString());
            }

            final Object msgParams[]= {msgId, this.qInfo.getQueueName(),
                                       e.toString()};
            SystemLog.getInstance().logError(this, "onMessage",
                                             "com.ibm.itim.messaging.MDB_NONTRANSACTED_EXCEPTION", msgParams);

        }

        if (debugMax) {
            trace.exit(Level.DEBUG_MAX, this, "onMessage");
        }
    }


    // Internal data
    private MessageDrivenContext messageDrivenCtx= null;
    private QueueInfo qInfo= null;

    // The handler home
    private MessageHandlerLocalHome handlerHome= null;

    // Property which tells us the JNDI name of the JMS queue
    private static final String QUEUE_JNDI_NAME="java:comp/env/queueName";

    // Trace logger
    private static final PDLogger trace=
            JLogUtil.getTraceLogger(loadClass("com.ibm.itim.messaging.mdb.NonTransactedMessageListenerBean"));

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
