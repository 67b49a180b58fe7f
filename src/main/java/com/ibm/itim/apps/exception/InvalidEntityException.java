package com.ibm.itim.apps.exception;

import com.ibm.itim.apps.ApplicationException;

/**
 * Raised when an entity named in a request is not valid.
 */
public class InvalidEntityException extends ApplicationException {

    /**
     * errorKey goes to ApplicationException unchanged; no constructor here takes a cause.
     */
    public InvalidEntityException(String errorKey) {
        super(errorKey);
    }

}
