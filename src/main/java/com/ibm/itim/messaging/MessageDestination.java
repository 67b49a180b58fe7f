package com.ibm.itim.messaging;

import java.io.Serializable;

/**
 * <p>
 * <code>MessageDestination</code> is an abstraction of where a message will be sent (destination), when using the
 * <code>MessageSender</code> as a client interface to send messages.
 * 
 * </p>
 * 
 * @see MessageSender
 */


public abstract class MessageDestination implements Serializable
{
    /**
     * Name of the messaging manager.
     */

    private String manager;

    /**
     * Constructs <code>MessageDestination</code> object.
     * @param manager The name of the messaging manager.
     */
    public MessageDestination(String manager)
    {
        // A null manager is accepted as is; nothing here checks it.
        this.manager = manager;

    }

    /**
     * The name of the message manager for this destination.
     * @return Messaging manager name.
     */
    public String getManager()
    {
        return manager;
    }

    /**
     * Return the receiver object for this message.
     * 
     * @return The <code>MessageReceiver</code> object receiving the message at this destination.
     * @throws MessagingException 
     */
    public abstract MessageReceiver getReceiver() throws MessagingException;

}
