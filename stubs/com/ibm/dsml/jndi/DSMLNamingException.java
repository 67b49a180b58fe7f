// Stand-in for the DSML toolkit's com.ibm.dsml.jndi.DSMLNamingException: a DSML document that
// cannot be read, reported as a JNDI naming exception.
package com.ibm.dsml.jndi;

import javax.naming.NamingException;

public class DSMLNamingException extends NamingException {

    public DSMLNamingException(String message) {
        super(message);
    }

    public DSMLNamingException(String message, Throwable cause) {
        super(message);
        setRootCause(cause);
    }
}
