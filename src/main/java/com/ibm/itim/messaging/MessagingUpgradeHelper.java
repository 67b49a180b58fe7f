package com.ibm.itim.messaging;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/*
 * This class consists of stateless functions supporting the process
 * of upgrading queued messages from one version of the product to
 * another. 
 */

public class MessagingUpgradeHelper {

    // trace
    private static final PDLogger trace = JLogUtil.getTraceLogger(MessagingUpgradeHelper.class);

    // Queue names
    public static final String WORKFLOW_ABORT_QUEUE = "workflowAbortQueue";

    /**
     * The removed pending queue name; its messages are redirected to LOCAL_WORKFLOW_QUEUE with
     * priority 5.
     */
    public static final String WORKFLOW_PENDING_QUEUE = "workflowPendingQueue";

    public static final String LOCAL_WORKFLOW_QUEUE = "workflowQueue";

    /**
     * 
     * Return the name of the queue to be used in order to ensure message
     * processing.
     * 
     * In particular, messages with destination <code>workflowAbortQueue</code> or <code>workflowPendingQueue</code> will 
     * be forwarded to <code>workflowQueue</code>.
     * 
     * @param message The message to be queued. 
     * 
     * @return
     * The name of the queue to use for this message. 
     */
    public String determineQueueName(MessageObject message) {
        // trace: entry
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.entry(Level.DEBUG_MAX, this, "determineQueueName", message);
        }

        // The destination's manager field is compared with the removed queue names; any other name
        // is returned unchanged.
        String queueName = message.getDestination().getManager();
        // Both removed queues map to the same local workflow queue, so their messages are told
        // apart only by the priority given by determinePriority.
        if (WORKFLOW_ABORT_QUEUE.equals(queueName) || WORKFLOW_PENDING_QUEUE.equals(queueName)) {
            queueName = LOCAL_WORKFLOW_QUEUE;
        }

        // trace: exit
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.exit(Level.DEBUG_MAX, this, "determineQueueName", queueName);
        }

        return queueName;
    }

    /**
     * Return the priority for the message; messages from the removed abort and
     * pending queues get fixed priorities, all others keep their own.
     */
    public int determinePriority(MessageObject message) {
        // trace: entry
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.entry(Level.DEBUG_MAX, this, "determinePriority", message);
        }
        
        String queueName = message.getDestination().getManager();
        
        // Messages from the abort queue get priority 9 and those from the pending queue get 5,
        // which puts abort work ahead of pending work; all other messages keep their own priority.
        int priority = message.getPriority();
        if (WORKFLOW_ABORT_QUEUE.equals(queueName)) {
            priority = 9;
        } else if (WORKFLOW_PENDING_QUEUE.equals(queueName)) {
            priority = 5;
        }
        
        // trace: exit
        if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.exit(Level.DEBUG_MAX, this, "determinePriority", priority);
        }
        
        return priority;
    }
}
