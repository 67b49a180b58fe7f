package com.ibm.itim.webclient.util;

import javax.servlet.ServletException;

/**
 * Servlet exception carrying only a message, so it can be thrown wherever ServletException is
 * declared.
 */
public class WebUIException extends ServletException {

    /**
     * Constructor for WebUIException.
     * 
     * @param message String message describing exception.
     */
    public WebUIException(String message) {
        super(message);
    }
}
