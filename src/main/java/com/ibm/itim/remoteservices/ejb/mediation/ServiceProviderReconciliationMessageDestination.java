/*
 * Reconciliation message destination that routes each message to the service-provider receiver.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationMessageDestination;

class ServiceProviderReconciliationMessageDestination extends ReconciliationMessageDestination {
    
	@Override
    public MessageReceiver getReceiver() throws MessagingException {
		// A new receiver is created on every call.
		return new ServiceProviderReconciliationMessageReceiver();
	}
}
