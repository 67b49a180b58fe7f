/*
 * Describes one analysis error: a type code from ERROR_TYPE, an optional message and an optional
 * ITIMException. getErrorMessage uses the exception's localized message when no message is set,
 * and toString prints the type name and the explicit message.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.exception.ITIMException;

import java.io.Serializable;

public class AnalysisError implements Serializable {

    private String errorMessage;
    private int errorType;
    
    private ITIMException exception = null;


    /**
     * Codes run from 0 to 4; toString maps each one to a label.
     */
    static public interface ERROR_TYPE {
        static public final int ENTITY_ERROR = 0;
        static public final int SCRIPT_ERROR = 1;
        static public final int OTHER_ERROR  = 2;
        static public final int PREREQUISITES_CONTAIN_CYCLES = 3;
        static public final int ENTITLEMENT_NOT_FOUND = 4;
    }

    public AnalysisError() {
        // set default error type
        this.errorType = ERROR_TYPE.OTHER_ERROR;
    }

    /**
     * An explicit message takes priority even when an exception is set; when both are null the
     * result is null.
     */
    public String getErrorMessage() {
        // fall back to the exception's message when no message is set
        if (errorMessage == null  &&  exception != null) {
            return exception.getLocalizedMessage();
        }
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public String toString() {
        StringBuffer buff = new StringBuffer();
        String strErrorType = null;

        // A code outside 0 to 4 leaves strErrorType null, and toString then prints "null" as the
        // type.
        switch (errorType) {
            case ERROR_TYPE.ENTITY_ERROR  : strErrorType = "ENTITY ERROR";  break;
            case ERROR_TYPE.SCRIPT_ERROR  : strErrorType = "SCRIPT ERROR";  break;
            case ERROR_TYPE.OTHER_ERROR   : strErrorType = "OTHER ERROR";  break;
            case ERROR_TYPE.PREREQUISITES_CONTAIN_CYCLES: strErrorType = "PREREQUISITES CONTAIN CYCLES"; break;
            case ERROR_TYPE.ENTITLEMENT_NOT_FOUND: strErrorType = "ENTITLEMENT NOT FOUND"; break;
            default :
        }

        buff.append("\nerror type: ");
        buff.append(strErrorType);
        
        // Reads the field rather than getErrorMessage, so a message that exists only on the
        // exception is left out of toString.
        if (errorMessage != null) {
            buff.append("\nerror message:\n");
            buff.append(errorMessage);
        }
        
        return buff.toString();
    }

    /**
     * Package-private: only code in this package can attach an exception.
     */
    void setException(ITIMException itimException) {
        exception = itimException;
    }
    public ITIMException getException() {
        return exception;
    }
}
