/*
 * Moves the messages left in the workflow abort and pending queues into the messaging service, one
 * bounded chunk at a time. copyFromRemovedQueues probes each of the two queues by JNDI lookup and
 * drains any that resolve, logging how many messages were moved. drainQueue runs each chunk in its
 * own user transaction: readChunk pulls up to 500 messages over a fresh JMS connection, which
 * closeResources then closes, and writeChunk hands them to the MessageSenderLocal bean. The
 * transaction commits only when both steps succeed, and draining stops at the first empty chunk.
 */
package com.ibm.itim.messaging;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.transaction.UserTransactionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.ObjectSerializer;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.NamingException;
import javax.transaction.SystemException;

/**
 * Provides functionality for upgrading
 * messaging service from a previous release. In particular, this bean transfers the contents
 * of queues which were removed.
 */
public class MessagingUpgradeBean implements SessionBean {

    // trace
    private static final PDLogger trace = JLogUtil.getTraceLogger(MessagingUpgradeBean.class);
    
    // Name of queue connection facotyr used in this class
    private static final String LOCAL_QCF_JNDI_NAME = "java:comp/env/jms/QueueConnectionFactory";

    // number of messages to copy at one time
    private static final int MSG_COPY_CHUNK_SIZE = 500;

    /**
     * Set by the container through setSessionContext and returned as-is by getSessionContext.
     */
    private SessionContext sessionCtx;

    /**
     * {@inheritDoc}
     */
    public SessionContext getSessionContext() {
        return sessionCtx;
    }
    
    /**
     * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
     */
    public void setSessionContext(SessionContext ctx) {
        sessionCtx = ctx;
    }
    
    /**
     * @see javax.ejb.SessionBean#ejbCreate()
     */
    public void ejbCreate() throws CreateException {
    }
    
    /**
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    public void ejbActivate() {
    }
    
    /**
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    public void ejbPassivate() {
    }
    
    /**
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    public void ejbRemove() {
    }

    /**
     * The abort queue is always handled before the pending queue. A queue whose lookup fails is
     * skipped with only a trace entry. A MessagingException from draining the abort queue
     * propagates at once, so the pending queue is then not attempted.
     */
    public void copyFromRemovedQueues() throws MessagingException {
        // trace: entry
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.entry(Level.DEBUG_MAX, this, "copyFromRemovedQueues");
        }
        
        // if the workflowAbortQueue exists, drain it
        boolean exists = checkForRemovedQueue(MessagingUpgradeHelper.WORKFLOW_ABORT_QUEUE);
        if (exists) {
            long abortCount = drainQueue(MessagingUpgradeHelper.WORKFLOW_ABORT_QUEUE);
            if (abortCount > 0) {
                // Arguments for the QUEUE_UPGRADE message: the queue name and the number of
                // messages moved. This log line is written only when at least one message was
                // moved.
                Object[] msgArgs = { MessagingUpgradeHelper.WORKFLOW_ABORT_QUEUE, new Long(abortCount) };
                SystemLog.getInstance().logInformation(this, "copyFromRemovedQueues", "com.ibm.itim.messaging.QUEUE_UPGRADE", msgArgs);
            }
        }

        // if the workflowPendingQueue exists, drain it
        exists = checkForRemovedQueue(MessagingUpgradeHelper.WORKFLOW_PENDING_QUEUE);
        if (exists) {
            long pendingCount = drainQueue(MessagingUpgradeHelper.WORKFLOW_PENDING_QUEUE);
            if (pendingCount > 0) {
                Object[] msgArgs = { MessagingUpgradeHelper.WORKFLOW_PENDING_QUEUE, new Long(pendingCount) };
                SystemLog.getInstance().logInformation(this, "copyFromRemovedQueues", "com.ibm.itim.messaging.QUEUE_UPGRADE", msgArgs);
            }
        }

        // trace: exit
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.exit(Level.DEBUG_MAX, this, "copyFromRemovedQueues");
        }
    }

    /**
     * Existence is decided only by whether the JNDI lookup throws NamingException; the resolved
     * object is discarded. Any other exception from the lookup is not caught here and propagates
     * to the caller.
     */
    private boolean checkForRemovedQueue(String queueName) {
        // trace: entry
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.entry(Level.DEBUG_MAX, this, "checkForRemovedQueue", queueName);
        }

        boolean foundQueue = false;
        try {
            EJBFactory.getResource(queueName);
            foundQueue = true;
        } catch (NamingException ne) {
            // resource does not exist
            trace.exception(Level.DEBUG_MAX, this, "checkForRemovedQueue", ne);
        }

        // trace: exit
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.exit(Level.DEBUG_MAX, this, "checkForRemovedQueue", foundQueue);
        }
        
        return foundQueue;
    }

    /**
     * Returns the total of all chunk sizes. For example, 1200 queued messages give chunks of 500,
     * 500 and 200, then an empty read ends the loop. That makes four transactions and a result of
     * 1200. An empty queue still runs one transaction and returns 0.
     */
    private long drainQueue(String queueName) throws MessagingException {
        // trace: entry
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.entry(Level.DEBUG_MAX, this, "drainQueue", queueName);
        }

        long count = 0;
        try {
            // get all messages from the queue and then send them out
            // copy a certain number of messages at a time
            ArrayList messageList = new ArrayList();
            // do-while guarantees at least one read. The loop ends only when a chunk comes back
            // empty, not when a chunk is merely smaller than the limit.
            do {
                // read chunk of messages from queue and immediately write to messaging service queue
                boolean success = false;
                // A new transaction per chunk means each chunk commits or rolls back on its own.
                // Chunks committed before a failure stay committed, and only the failing chunk is
                // rolled back.
                UserTransactionManager txMgr = new UserTransactionManager();
                try {
                    txMgr.begin();
                    messageList = readChunk(queueName, MSG_COPY_CHUNK_SIZE);
                    // Counted before writeChunk runs. If the write then fails, the exception
                    // propagates and this partial count is never returned.
                    count += messageList.size();
                    writeChunk(messageList);
                    // Reached only after both read and write return. Any exception in between,
                    // including runtime ones, leaves success false so the finally block rolls
                    // back. A SystemException thrown by commit or rollback is caught below and
                    // wrapped.
                    success = true;
                } finally {
                    if (success) {
                        txMgr.commit();
                    } else {
                        txMgr.rollback();
                    }
                }
            } while (!messageList.isEmpty());
        } catch (NamingException ne) {
            // log the exception
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, "drainQueue", ne);
            }
            throw MessagingException.wrapException(ne);
        } catch (SystemException se) {
            // log the exception
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, "drainQueue", se);
            }
            throw MessagingException.wrapException(se);
        }
        
        // trace: exit
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.exit(Level.DEBUG_MAX, this, "drainQueue", count);
        }

        return count;
    }

    /**
     * Opens a new connection, session and receiver on every call, looking up both the connection
     * factory and the queue through JNDI each time. Nothing is kept between chunks.
     */
    private ArrayList readChunk(String queueName, int maxSize) throws MessagingException {
        // trace: entry
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            Object[] argArray = { queueName, new Integer(maxSize) };
            trace.entry(Level.DEBUG_MAX, this, "readChunk", argArray);
        }

        ArrayList messageList = new ArrayList();
        QueueConnection queueConnection = null;
	QueueSession queueSession = null;
	QueueReceiver queueReceiver = null;
        try {
	    // get the JMS queue connection factory via EJB environment variables
	    QueueConnectionFactory connectionFactory = (QueueConnectionFactory) EJBFactory.getResource(LOCAL_QCF_JNDI_NAME);
	    // get a reference to the queue
	    Queue queue = (Queue) EJBFactory.getResource(queueName);
	    // get a queue connection, start connection, create a QueueSession and QueueReceiver
	    queueConnection = connectionFactory.createQueueConnection();
	    // A JMS connection does not deliver messages to receivers until it is started, so
	    // receiveNoWait would return nothing without this call.
	    queueConnection.start();
	    queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
	    queueReceiver = queueSession.createReceiver(queue);

            // read up to maxSize messages from the queue
            int count = 0;
            // receiveNoWait returns null at once when no message is available. This lets the loop
            // stop when the queue is empty instead of blocking.
            Message msg = queueReceiver.receiveNoWait();
	    while (msg != null) {
		// Each message must be a TextMessage whose text deserializes to a MessageObject. Any other
		// type raises ClassCastException, which is not caught here. It passes through the finally
		// block and, in drainQueue, causes a rollback.
		String msgText = ((TextMessage) msg).getText();
		MessageObject mo = (MessageObject) ObjectSerializer.stringToObject(msgText);
		messageList.add(mo);
                count++;

                // Checked after the add, so at most maxSize messages are consumed. With maxSize
                // 500, the loop breaks right after the 500th message and no 501st receive happens.
                if (count >= maxSize) {
                    // maxiumum number of messages in chunk have been read
                    break;
                }

                // get the next message
                msg = queueReceiver.receiveNoWait();
	    } 
	}  catch (NamingException ne) {
            // log the exception
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, "readChunk", ne);
            }
            // The NamingException covers a lookup failure for either the connection factory or the
            // named queue.
            throw MessagingException.wrapException(ne);
	} catch (JMSException jmse) {
            // log the exception
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, "readChunk", jmse);
            }
            throw MessagingException.wrapException(jmse);
        } finally {
	    // Runs on success and on failure. Objects never created because an earlier step failed are
	    // still null and are skipped by closeResources.
	    closeResources(queueName, queueReceiver, queueSession, queueConnection);
	}
        
        // trace: exit
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.exit(Level.DEBUG_MAX, this, "readChunk", messageList);
        }

        return messageList;
    }

    /**
     * Creates one sender bean per chunk and sends the messages in list order. An empty list still
     * looks up the home and creates a sender, but sends nothing. Exceptions thrown by send are not
     * caught here and propagate to drainQueue.
     */
    private void writeChunk(ArrayList messageList) throws MessagingException {
        // trace: entry
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.entry(Level.DEBUG_MAX, this, "writeChunk", messageList);
        }

        try {
            // get a handle to the MessageSenderLocal bean to send the message
            MessageSenderLocalHome senderHome = (MessageSenderLocalHome) EJBFactory.getLocalHome("java:comp/env/ejb/MessageSenderLocalHome");

            MessageSenderLocal sender = senderHome.create();
            Iterator messageIt = messageList.iterator();
            while (messageIt.hasNext()) {
                MessageObject mo = (MessageObject) messageIt.next();
                sender.send(mo);
            }
        } catch (NamingException ne) {
            // log the exception
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, "writeChunk", ne);
            }
            throw MessagingException.wrapException(ne);
	} catch (CreateException ce) {
            // log the exception
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, "writeChunk", ce);
            }
            throw MessagingException.wrapException(ce);
        }
            
        // trace: exit
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.exit(Level.DEBUG_MAX, this, "writeChunk");
        }
    }

    /**
     * Closes the receiver, then the session, then the connection. The nested finally blocks ensure
     * each later close is attempted even if an earlier one throws. Close failures are logged as
     * warnings with the queue name and exception text, and are never rethrown, so they cannot hide
     * the caller's result or exception.
     */
    private void closeResources(String queueName, QueueReceiver receiver, QueueSession session, QueueConnection connection) {
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            Object[] argArray = { queueName, receiver, session, connection };
            trace.entry(Level.DEBUG_MAX, this, "closeResources", argArray);
        }

        Object[] msgArgs;
        try {
            if (receiver != null) {
                receiver.close();
            }
        } catch (JMSException jmse) {
            // couldn't close receiver -- log a warning
            msgArgs = new Object[2];
            msgArgs[0] = queueName;
            msgArgs[1] = jmse.toString();
            // The same SENDER_CLOSE_WARNING key is used for all three resources. Only the trace
            // message tells which close failed.
            SystemLog.getInstance().logWarning(this, "closeResources", "com.ibm.itim.messaging.SENDER_CLOSE_WARNING", msgArgs);
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, "closeResources", jmse, "Could not close QueueReceiver");
            }
        } finally {
            try {
                if (session != null) {
                    session.close();
                }
            } catch (JMSException jmse) {
                // couldn't close session -- log a warning
                msgArgs = new Object[2];
                msgArgs[0] = queueName;
                msgArgs[1] = jmse.toString();
                SystemLog.getInstance().logWarning(this, "closeResources", "com.ibm.itim.messaging.SENDER_CLOSE_WARNING", msgArgs);
                if (trace.isLoggable(Level.DEBUG_MIN)) {
                    trace.exception(Level.DEBUG_MIN, this, "closeResources", jmse, "Could not close QueueSession");
                }
            } finally {
                try {
                    if (connection != null) {
                        // Closed last because closing the connection also ends the session and
                        // receiver created from it.
                        connection.close();
                    }
                } catch (JMSException jmse) {
                    // couldn't close connection -- log a warning
                    msgArgs = new Object[2];
                    msgArgs[0] = queueName;
                    msgArgs[1] = jmse.toString();
                    SystemLog.getInstance().logWarning(this, "closeResources", "com.ibm.itim.messaging.SENDER_CLOSE_WARNING", msgArgs);
                    if (trace.isLoggable(Level.DEBUG_MIN)) {
                        trace.exception(Level.DEBUG_MIN, this, "closeResources", jmse, "Could not close QueueConnection");
                    }
                }
            }
        }

        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.exit(Level.DEBUG_MAX, this, "closeResources");
        }
    }
    
}
