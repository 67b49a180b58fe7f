/*
 * Exception type with four constructors, each forwarding a message plus optional token values and
 * cause to ITIMException.
 */
package com.ibm.itim.mail.postoffice;

import com.ibm.itim.exception.ITIMException;

public class PostOfficeConfigException extends ITIMException {
    public PostOfficeConfigException(String msg, Object[] tokenValues, Throwable throwable) {
        super(msg, tokenValues, throwable);
    }

    public PostOfficeConfigException(String msg, Object[] tokenValues) {
        super(msg, tokenValues);
    }

    public PostOfficeConfigException(String msg) {
        // Token values are null in this form.
        super(msg, null);
    }

    public PostOfficeConfigException(String msg, Throwable throwable) {
        // An empty token array stands in when only a cause is given.
        super(msg, new Object[0], throwable);
    }
}
