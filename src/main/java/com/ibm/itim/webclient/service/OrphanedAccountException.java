package com.ibm.itim.webclient.service;

import javax.servlet.ServletException;

/**
 * An exception thrown when a system problem occurs while handling an
 * orphaned account
 */
public class OrphanedAccountException extends ServletException {

    /**
     * Creates the exception; the given text is not kept as its message
     */
    public OrphanedAccountException(String s) {
    }

}
