package com.ibm.itim.apps.exception;

import com.ibm.itim.apps.ApplicationException;

/**
 * Raised when a user asks to change the user ID of the account he is logged in with.
 */
public class EnRoleUserIDModRequestedException extends ApplicationException {

    /**
     * Passed to ApplicationException as its error key, as InvalidEntityException does with
     * errorKey; keep it matching the messages that use it.
     */
    private static final String USERID_MOD_REQUESTED = "com.ibm.itim.apps.exception.userIDModRequested";

    public EnRoleUserIDModRequestedException() {
        super(USERID_MOD_REQUESTED);
    }

}
