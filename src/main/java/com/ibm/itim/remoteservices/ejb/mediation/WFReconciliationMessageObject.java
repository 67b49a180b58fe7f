package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationMessageObject;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationUnit;

/**
 * This class is a custom reconciliation message object for
 * the workflow driver.
 */
public class WFReconciliationMessageObject extends ReconciliationMessageObject {

    private String requestID = null;
    
    /**
     * Constructor
     * @param serviceDN
     * @param reconUnit
     * @param requestID
     */
    public WFReconciliationMessageObject( String serviceDN, ReconciliationUnit reconUnit, String requestID ) 
    {
        // Binds the message to the workflow destination, so delivery reaches
        // WFReconciliationMessageReceiver.
        super(new WFReconciliationMessageDestination(), serviceDN, reconUnit);
        // May be null; it is passed through unchanged to the reconciler.
        this.requestID = requestID;
    }
    
    String getRequestID()
    {
        return this.requestID;
    }

}
