package com.ibm.itim.script;

/**
 * The "error" object seen by scripts. A script that sets an error code and message on
 * it and returns it makes the evaluation fail with a user triggered
 * ScriptEvaluatorException carrying both.
 */
public class ScriptEvaluationError {

    /**
     * Zero and a null message until a script sets them.
     */
    private int errorCode = 0;

    private String message = null;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
