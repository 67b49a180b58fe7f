package com.ibm.itim.apps.exception;

import com.ibm.itim.apps.ApplicationException;

/**
 * Thrown when there is no account to restore.
 */
public class NoAccountToRestoreException extends ApplicationException {


    /**
     * This is private, so callers cannot pick the message; every instance uses this one key.
     */
    private static final String NO_ACCT_TO_RESTORE = "com.ibm.itim.apps.exception.noAccountToRestore";

    /**
     * This is the default constructor.
     */
    public NoAccountToRestoreException() {
        // Every instance of this exception uses the same fixed key.
        super(NO_ACCT_TO_RESTORE);
    }
    
}
