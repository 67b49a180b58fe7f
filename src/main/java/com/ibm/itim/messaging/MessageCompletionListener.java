package com.ibm.itim.messaging;

/**
 * The <code>MessageCompletionListener</code> interface should be implemented by classes
 * that will be notified before and after a message has been processed.<br>
 * <br>
 * Once implemented, the listener objects must be registered using the 
 * {@link com.ibm.itim.messaging.MessageObject#registerMessageCompletionListener(MessageCompletionListener)} method.
 * 
 * @see com.ibm.itim.messaging.MessageObject#registerMessageCompletionListener(MessageCompletionListener)
 * @see com.ibm.itim.messaging.MessageSender
 */
public interface MessageCompletionListener
{
    /**
     * Called before the message has been processed.
     */
    void beforeCompletion();
    /**
     * Called after processing; the meaning of status values is set by whoever invokes the
     * listener.
     */
    void afterCompletion(int status);
}
