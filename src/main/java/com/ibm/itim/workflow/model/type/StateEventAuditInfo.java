/*
 * Audit event data that records a state change as an old state string and a new state string.
 */
package com.ibm.itim.workflow.model.type;

public class StateEventAuditInfo extends EventAuditInfo {
    /**
     * Unlike newState, this starts as null until it is set.
     */
    private String oldState;
    private String newState;

    public StateEventAuditInfo() {
        newState = ""; // not null; default is empty
    }

    public String getOldState() {
        return oldState;
    }

    public void setOldState(String aOldState) {
        oldState = aOldState;
    }

    public String getNewState() {
        return newState;
    }

    public void setNewState(String aNewState) {
        newState = aNewState;
    }
}
