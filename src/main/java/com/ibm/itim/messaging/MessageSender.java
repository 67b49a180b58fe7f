package com.ibm.itim.messaging;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

/**
 * <p>
 * <code>MessageSender</code> is the interface that can be used by any component of the system
 * to send a message.
 * 
 * </p>
 * 
 */

public interface MessageSender extends EJBObject
{
    /**
     * Send the message represented by the given <code>MessageObject</code>.
     * @param mo <code>MessageObject</code> that will be sent.
     * @throws RemoteException 
     * @throws MessagingException 
     */
    public void send(MessageObject mo) throws MessagingException, RemoteException;

    /**
     * Send the set of messages represented in a <code>Collection</code> of <code>MessageObject</code> 
     * elements.
     * 
     * @param messageObjects Set of <code>MessageObject</code> that will be sent.
     * @throws RemoteException 
     * @throws MessagingException 
     */
    public void send(Collection messageObjects) throws MessagingException, RemoteException;
    

}
