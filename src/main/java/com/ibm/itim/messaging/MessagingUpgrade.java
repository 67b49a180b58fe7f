package com.ibm.itim.messaging;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * A remote interface used to upgrade the messaging queues.
 * 
 */
public interface MessagingUpgrade extends EJBObject {
    /**
     * Copies messages from removed queues.
     */
    public void copyFromRemovedQueues() throws MessagingException, RemoteException;

}
