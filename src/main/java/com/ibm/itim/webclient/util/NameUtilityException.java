/*
 * Servlet exception thrown by NameUtility, carrying a message key such as its NAME_NOT_FOUND
 * constant.
 */
package com.ibm.itim.webclient.util;

import javax.servlet.ServletException;

public class NameUtilityException extends ServletException {

    public NameUtilityException() {
    }

    public NameUtilityException(String msg) {
        super(msg);
    }
}
