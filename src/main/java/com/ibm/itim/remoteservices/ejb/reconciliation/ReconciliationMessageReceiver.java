package com.ibm.itim.remoteservices.ejb.reconciliation;

import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageReceiver;

/**
 * The abstract base class for all reconciliation callback receivers.
 *
 */
public abstract class ReconciliationMessageReceiver implements MessageReceiver
{
    /**
     * Subclasses handle each delivered reconciliation message here.
     */
    public abstract void onMessage( MessageObject message );
}
