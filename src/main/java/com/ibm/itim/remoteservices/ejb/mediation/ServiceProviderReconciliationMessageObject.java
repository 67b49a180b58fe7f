/*
 * Builds reconciliation messages for a service DN and reconciliation unit.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationMessageDestination;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationMessageObject;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationUnit;
import com.ibm.itim.workflow.model.type.WorkflowRequester;

class ServiceProviderReconciliationMessageObject extends ReconciliationMessageObject {
    
    ServiceProviderReconciliationMessageObject(String serviceDN, ReconciliationUnit reconUnit){
        // Without a requester, the plain ReconciliationMessageDestination is used.
        super(new ReconciliationMessageDestination(), serviceDN, reconUnit);
    }
	
	ServiceProviderReconciliationMessageObject(String serviceDN, ReconciliationUnit reconUnit, WorkflowRequester requester){
		// Only this constructor targets ServiceProviderReconciliationMessageDestination; the
		// receiver later uses the requester or builds one when it is null.
		super(new ServiceProviderReconciliationMessageDestination(), serviceDN, reconUnit, requester);
	}
}
