package com.ibm.itim.webclient.service;

import javax.servlet.ServletException;

/**
 * An exception thrown when a system problem occurs while handling an
 * orphaned account
 */
public class OrphanedAccountException extends ServletException {

    /**
     * Creates the exception with the given text as its message
     */
    public OrphanedAccountException(String s) {
        super(s);
    }

}
