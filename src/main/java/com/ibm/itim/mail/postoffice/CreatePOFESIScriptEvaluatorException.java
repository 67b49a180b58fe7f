/*
 * Exception type whose constructors forward a message, token values and an optional cause to
 * ITIMException.
 */
package com.ibm.itim.mail.postoffice;

import com.ibm.itim.exception.ITIMException;

public class CreatePOFESIScriptEvaluatorException extends ITIMException {

    public CreatePOFESIScriptEvaluatorException(String msg, Object[] tokenValues, Throwable throwable) {
        super(msg, tokenValues, throwable);
    }

    public CreatePOFESIScriptEvaluatorException(String msg, Object[] tokenValues) {
        super(msg, tokenValues);
    }

    public CreatePOFESIScriptEvaluatorException(String msg) {
        // Passes null as the token values, where the other message-only constructors here pass an
        // empty array.
        super(msg, null);

    }
}
