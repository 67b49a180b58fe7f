package com.ibm.itim.orchestration;

import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.Date;

/**
 * Orchestration context carrying the DN of a user.
 */
public class UserOrchestrationContext extends AbstractOrchestrationContext {

    private DistinguishedName userDN = null;

    /**
     * Creates a new UserOrchestrationContext for the given user.
     */
    public UserOrchestrationContext(DistinguishedName userDN) {
        // Leaves the schedule date null, which per OrchestrationContext means run as soon as
        // possible.
        super(null, null, null);

        this.userDN = userDN;
    }

    /**
     * Creates a new UserOrchestrationContext with a schedule date.
     * @param scheduleDate Date to execute the operation
     */
    public UserOrchestrationContext(DistinguishedName userDN, Date scheduleDate) {
        // A null scheduleDate also means run as soon as possible.
        super(null, null, scheduleDate);

        this.userDN = userDN;
    }

    /**
     * Creates a new UserOrchestrationContext with description and comment
     * @param description Description for the operation.
     * @param comment Comment for the operation.
     */
    public UserOrchestrationContext(DistinguishedName userDN, Date scheduleDate, String description, String comment) {
        // The description, comment and date are passed to the superclass in a different order from
        // these parameters.
        super(description, comment, scheduleDate);

        this.userDN = userDN;
    }

    /**
     * 
     * Get the user DN
     * 
     * @return DN
     */
    public DistinguishedName getUser() {
        return userDN;
    }

    /**
     * 
     * Set the user DN
     * 
     * @param dn
     */
    public void setUser(DistinguishedName dn) {
        this.userDN = dn;
    }

}
