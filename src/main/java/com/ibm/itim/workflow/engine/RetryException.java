package com.ibm.itim.workflow.engine;

import com.ibm.itim.exception.ITIMRuntimeException;
import com.ibm.itim.util.StandardExceptionParameters;

/**
 * Thrown by an activity whose failure is temporary: the engine runs the
 * activity again after a delay, up to a maximum number of retries, and fails
 * it after that.
 */
public class RetryException extends ITIMRuntimeException {

    /** Number of times the activity is retried before it fails. */
    public static final int DEFAULT_MAX_RETRIES = 3;

    /** Wait before the next try, in milliseconds. */
    public static final long DEFAULT_DELAY = 60000;

    /**
     * No setter exists, so every instance carries 3 retries and a delay of 60000 ms (one minute).
     */
    private int maxRetries = DEFAULT_MAX_RETRIES;

    private long delay = DEFAULT_DELAY;

    public RetryException(String messageId, Object[] tokenValues) {
        super(messageId, tokenValues);
    }

    /**
     * Retry because of the given failure; its message id and tokens are kept.
     */
    public RetryException(Exception cause) {
        // The parameters must exist before the super call. The private constructor builds them
        // once and reads both message id and tokens from that one object.
        this(new StandardExceptionParameters(cause), cause);
    }

    private RetryException(StandardExceptionParameters sep, Exception cause) {
        super(sep.getMessageId(), sep.getTokens(), cause);
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public long getDelay() {
        return delay;
    }
}
