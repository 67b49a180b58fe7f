package com.ibm.itim.messaging;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 * Sends a collection of messages to their destination queues.
 * <p>
 * These messages are routed to the destination queue as given in the message.  If the
 * message contains a backup destination, and if the primary destination is not available,
 * the message is routed to the backup destination.
 *
 */
public interface MessageSenderLocal  extends EJBLocalObject {
    /**
     * Sends the given message to the appropriate destination.
     * 
     * @param message the message to send.
     * @throws MessagingException if the message cannot be sent to the primary queue and if a backup queue was not
     * associated with the message or the message could not be sent to the backup queue.
     */
	public void send(MessageObject message) throws MessagingException;
	
    /**
     * Sends all messages in the given collection to their destinations.
     * <p>
     * This collection is intended to be a <code>List</code> of <code>MessageObject</code>
     * instances, however, the behaviour contract of this method allows a collection of 
     * any type.  The only requirement is that each element of the collection is an
     * instance of <code>MessageObject</code>.
     * 
     * @param message the messages to send.
     * @throws MessagingException if messages cannot be sent to the primary queue and the message was not
     * associated with a backup queue, or the messages could not be sent to the backup queue.
     */
    public void send(Collection message) throws MessagingException;
}
