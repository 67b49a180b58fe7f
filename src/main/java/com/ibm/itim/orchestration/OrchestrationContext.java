package com.ibm.itim.orchestration;

import java.util.Date;

/**
 * The <code>OrchestrationContext</code> is an interface used to store context information
 * relevant to the calling application.  Applications would typically extend this for more specific context.
 *
 */

public interface OrchestrationContext {

    /**
     * Returns the date to schedule the operation
     * A value of null will indicate execution should be as soon as possible.
     * @return The scheduled date to execute the operation using the provisioning engine.
     */
    public Date getScheduleDate();
}
