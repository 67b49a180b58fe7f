/*
 * Write operation that inserts one audit event record through AuditLog. INSERT is the only
 * supported operation, and it never merges with other write operations.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.workflow.model.type.AuditLog;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.EventAuditInfo;

public class AuditWriteOperation
    extends WriteOperation
{
    public AuditWriteOperation(int operation, EventAuditInfo ei)
    {
        super(operation, ei);
        // Gives audit writes the AUDIT priority constant inherited from WriteOperation.
        setPriority(AUDIT);
    }
    
    
    public void execute()
    {
        switch(getOperation())
        {
            case INSERT: 
            {
                try 
                {
                    AuditLog.getInstance().create(getAuditInfo());
                }
                catch (EntityFailure ex) 
                {
                    // Rethrown as RemoteServiceFailure with no execution context, keeping the
                    // entity failure's message id and tokens.
                    throw new RemoteServiceFailure(null, ex.getMessageId(), ex.getTokens(), ex);
                }
                break;
            }
            
            default:            
                // Any other operation code is rejected at execution time, not in the constructor.
                throw new IllegalArgumentException("Audit events can not be updated");
        }
    }


    public String getId()
    {
        // String concatenation turns the event id into text, so an id of 42 gives "42".
        return "" + getAuditInfo().getId();
    }


    /**
     * Always false, so each audit event is written as its own operation.
     */
    public boolean merge(WriteOperation wo)
    {
        return false;
    }


    public EventAuditInfo getAuditInfo()
    {
        return (EventAuditInfo) getDataObj();
    }
}
