/*
 * Carries a reconciliation unit and the target service's DN on a message to a destination, with an
 * optional workflow requester.
 */
package com.ibm.itim.remoteservices.ejb.reconciliation;

import com.ibm.itim.messaging.MessageDestination;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.workflow.model.type.WorkflowRequester;

public class ReconciliationMessageObject extends MessageObject
{
    private ReconciliationUnit reconUnit;
    private String serviceDN;
    private WorkflowRequester wfRequester;

    public ReconciliationMessageObject( MessageDestination destination, String serviceDN, ReconciliationUnit reconUnit )
    {
        super( destination );
        this.serviceDN = serviceDN;
        this.reconUnit = reconUnit;
    }

    public ReconciliationMessageObject( MessageDestination destination, String serviceDN, ReconciliationUnit reconUnit, WorkflowRequester requester )
    {
        this( destination, serviceDN, reconUnit );
        // Only this constructor sets the requester; when the three-argument constructor is used,
        // getRequester returns null.
        wfRequester = requester;
    }

    public ReconciliationUnit getReconUnit()
    {
        return reconUnit;
    }

    public String getServiceDN()
    {
        return serviceDN;
    }
    
    public WorkflowRequester getRequester()
    {
        return wfRequester;
    }

}
