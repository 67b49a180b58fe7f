/*
 * Unchecked exception, built with or without a message, that callers need not declare.
 */
package com.ibm.itim.dataservices.model.policy;

public class JoinDirectiveCacheException extends RuntimeException {
    public JoinDirectiveCacheException() {
        super();
    }

    public JoinDirectiveCacheException(String message) {
        super(message);
    }
}
