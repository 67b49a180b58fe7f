package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationMessageDestination;

/**
 * This class is a custom reconciliation message destination for
 * the workflow driver.
 */
class WFReconciliationMessageDestination extends ReconciliationMessageDestination {

    /**
     * Each call returns a new receiver; no receiver state is shared between messages.
     */
    public MessageReceiver getReceiver() throws MessagingException
    {
    	return new WFReconciliationMessageReceiver();
    }

    
}
