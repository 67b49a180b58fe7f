/*
 * Servlet exception whose message is the message ID given to its constructor.
 */
package com.ibm.itim.webclient.util;

import javax.servlet.ServletException;

public class NavigationException extends ServletException {

    public NavigationException(String messageID) {

        super(messageID);
    }

}
