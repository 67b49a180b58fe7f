package com.ibm.itim.scheduling;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.util.StandardExceptionParameters;

/**
 * This is the root Exception thrown by the Scheduler API.
 */
public class SchedulingException extends ITIMException
{
    /**
     * Constructor
     * 
     * @param msg Property name of the message text
     * @param tokenValues Variables to be injected into the message text 
     * @param throwable Exception which caused this error
     */
    public SchedulingException(String msg, Object[] tokenValues, Throwable throwable)
    {
        // msg is a message property key, not display text; tokenValues fill its placeholders.
        super(msg, tokenValues, throwable);
    }
    
    /**
     * Translates the exception received into a SchedulingException
     * 
     * @param exception Exception to be wrapped
     * @return new wrapped SchedulingException
     */
    public static SchedulingException wrapException(Exception exception)
    {
        // The message id and tokens are taken from the wrapped exception, so the new one carries
        // the same text and keeps it as the cause.
        StandardExceptionParameters params = new StandardExceptionParameters(exception);
        return new SchedulingException(params.getMessageId(), params.getTokens(), exception);
    }
}
