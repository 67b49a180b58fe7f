package com.ibm.itim.workflow.engine;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.workflow.apphelper.ProvisioningRequestManager;
import com.ibm.itim.workflow.model.WorkflowProcess;

import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * This class sub classes <code>WriteOperation</code> to create
 * a pending provisioning request for a workflow process.
 */

public class PendingWriteOperation
        extends
        WriteOperation
{
    //The DN of the person
    DistinguishedName _personDN = null;

    //The DN of the service
    DistinguishedName _serviceDN = null;

    /**
     * @param operation
     *            - Create ...etc
     * @param processInfo
     */
    public PendingWriteOperation(int operation, WorkflowProcess processInfo, DistinguishedName personDN,
            DistinguishedName serviceDN)
    {
        super(operation, processInfo);
        _personDN = personDN;
        _serviceDN = serviceDN;
        // Every pending write gets the same fixed priority of 70.
        setPriority(PENDING);
    }

    public void execute()
    {
        // Only operation 0 is handled; any other code fails at execute time, not at construction.
        switch (getOperation()) {
        case INSERT:
            try {
                ProvisioningRequestManager.createPending(getProcessInfo(), _personDN, _serviceDN);
            } catch (NamingException e) {
                // Both checked failures are rethrown as RemoteServiceFailure, with null as the
                // first argument.
                throw RemoteServiceFailure.wrapException(null, e);
            } catch (SQLException e) {
                throw RemoteServiceFailure.wrapException(null, e);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown Operation specified in WriteOperation");
        }

    }

    public WorkflowProcess getProcessInfo()
    {
        // The cast holds for instances built here, since the constructor hands processInfo to the
        // superclass.
        return (WorkflowProcess) getDataObj();
    }

    public String getId()
    {
        // Concatenation turns the id into text; an id of 42 gives "42".
        return "" + getProcessInfo().getId();
    }

    /**
     * Clears the person and service DNs held by this instance.
     */
    public void clear()
    {
        // After clear, execute would pass null DNs to createPending.
        _personDN = null;
        _serviceDN = null;
    }
}
