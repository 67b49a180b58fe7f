package com.ibm.itim.workflow.model.type;

/**
 * The change of state (suspend, restore, remove) of several accounts at once,
 * which runs as one operation of the tenant's "Global" category.
 */
public class ChangeMultiAccountStateData {

    private static final String OPERATION_SUFFIX = "MultipleAccounts";

    /**
     * Returns the name of the global operation that changes the state of several
     * accounts, for the name of the change ("Suspend", "Restore", "Remove"):
     * for example "suspendMultipleAccounts".
     */
    public static String getOperationName(String stateChange) {
        // Only the first character is lower-cased, in the default locale. An empty name throws
        // StringIndexOutOfBoundsException, and a null name throws NullPointerException.
        return stateChange.substring(0, 1).toLowerCase()
                + stateChange.substring(1) + OPERATION_SUFFIX;
    }
}
