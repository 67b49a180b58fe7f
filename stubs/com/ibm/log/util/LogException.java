// Stand-in for the logging toolkit's com.ibm.log.util.LogException (not served by any registry):
// thrown when a logging configuration entry is invalid.
package com.ibm.log.util;

public class LogException extends Exception {
    public LogException(String message) {
        super(message);
    }

    public LogException(String message, Throwable cause) {
        super(message, cause);
    }
}
