package com.ibm.itim.workflow.model.type;

/**
 * The change of state (remove, suspend, restore) of several persons at once,
 * which runs as one operation of the tenant's "Global" category.
 */
public class ChangeMultiUserStateData {

    private static final String OPERATION_SUFFIX = "MultipleUsers";

    /**
     * Returns the name of the global operation that changes the state of several
     * persons, for the name of the change ("Remove", "Suspend", "Restore"):
     * for example "suspendMultipleUsers".
     */
    public static String getOperationName(String workflowProcessName) {
        // For example "Remove" gives "removeMultipleUsers". An empty name throws
        // StringIndexOutOfBoundsException, and a null name throws NullPointerException.
        return workflowProcessName.substring(0, 1).toLowerCase()
                + workflowProcessName.substring(1) + OPERATION_SUFFIX;
    }
}
