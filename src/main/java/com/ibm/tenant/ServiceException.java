/*
 * Checked exception carrying an integer code; every message begins with "Exception " and the code
 * in hexadecimal.
 */
package com.ibm.tenant;

public class ServiceException extends Exception {

    public static final int UNIDENTIFIED_FAILURE = 0;
    public static final int REMOTE_FAILURE = 2;
    public static final int INVALID_PARAMETERS = 0x0100; 
    
    private int exceptionNumber;

    public ServiceException(int exceptionNumber) {
        super(getExceptionText(exceptionNumber));
        this.exceptionNumber = exceptionNumber;
    }

    
    public ServiceException(int exceptionNumber, String parm1) {
        // Example: REMOTE_FAILURE with "timeout" gives the message "Exception 2: timeout".
        super(getExceptionText(exceptionNumber) + ": " + parm1);
        this.exceptionNumber = exceptionNumber;
    }
    
    public ServiceException(int exceptionNumber, String parm1, String parm2) {
        super(getExceptionText(exceptionNumber) + "[" + parm1 + "]: " + parm2);
        this.exceptionNumber = exceptionNumber;
    }

    public static String getExceptionText(int exceptionNumber) {
        // INVALID_PARAMETERS (0x0100) renders as "Exception 100".
        return "Exception " + Integer.toHexString(exceptionNumber);
    }
}
