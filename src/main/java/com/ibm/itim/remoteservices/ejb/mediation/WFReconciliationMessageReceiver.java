/*
 * Handles a workflow reconciliation message by reading its service DN, reconciliation unit and
 * request ID, then running one ServiceProviderReconciler for that service. The cast assumes a
 * WFReconciliationMessageObject, so any other message type fails with ClassCastException.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationUnit;

/**
 * This class is a custom reconciliation message receiver for
 * the workflow driver.
 */
class WFReconciliationMessageReceiver implements MessageReceiver 
{

    public void onMessage( MessageObject message )
    {
        WFReconciliationMessageObject reconMessageObj = (WFReconciliationMessageObject)message;
        
        String serviceDN = reconMessageObj.getServiceDN();
        ReconciliationUnit reconUnit = reconMessageObj.getReconUnit();
        String requestID = reconMessageObj.getRequestID();
        
        // reconcile only one provider.
        ServiceProviderReconciler reconciler = new ServiceProviderReconciler( serviceDN, reconUnit, requestID );
        reconciler.reconcile();
    }
}
