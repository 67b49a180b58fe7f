package com.ibm.itim.messaging;

import java.rmi.RemoteException;

/**
 * <p>
 * <code>MessageReceiver</code> defines a custom interface to enable a bean to receive messages.
 * 
 * </p>
 */

public interface MessageReceiver
{
    /**
     * Process the message object.
     * @param mo MessageObject received
     * @throws RemoteException 
     */
    public void onMessage(MessageObject mo) throws RemoteException;
}
