package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.workflow.model.type.ProcessResult;

import java.util.List;

/**
 * A transfer object containing the results of the Reconciliation operation.  This class
 * converts the request status and the individual results into a workflow process result.
 */

class ReconciliationResults extends RequestStatus {

    /**
     * Passed to the ProcessResult unchanged and may be null.
     */
    private List processData;

    /**
     * Constructor
     *
     * @param status the status of the request.
     * @param processData the List of individual results.
     */
    ReconciliationResults(RequestStatus status, List processData) {
        super(status);
        this.processData = processData;
    }

    /**
     * Returns the accumulated results of the reconciliation.
     *
     * @return the final results of the reconciliation. Never <code>null</code>
     */
    ProcessResult getProcessResult() {
        // A new ProcessResult is built on each call, so the result is never null even when
        // processData is null.
        return new ProcessResult(ProcessResult.STATUS_WAIT_UNLOCK, getProcessResultStatus(), getXMLFormattedMessage(), processData);
    }

    //
    //Translate from the request status to a workflow ProcessResult status
    //
    private String getProcessResultStatus() {
        // Status 3 maps to "SW", status 1 maps to "SS", and every other value, including 0 and
        // negative numbers, maps to "SF".
        int status = getStatus();
        if (status == SUCCESSFUL_WARNING) {
            return ProcessResult.WARNING;
        }
        else {
            if (status == SUCCESSFUL) {
                return ProcessResult.SUCCESS;
            }
            else {
                // any other status is reported as a failure
                return ProcessResult.FAILED;
            }
        }
    }

}
