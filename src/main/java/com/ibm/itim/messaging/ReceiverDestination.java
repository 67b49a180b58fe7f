package com.ibm.itim.messaging;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * Message destination whose receiver is instantiated from a qualified
 * MessageReceiver class name.
 * 
 */
public class ReceiverDestination extends MessageDestination {

    private static final PDLogger trace = JLogUtil.getTraceLogger(ReceiverDestination.class);
    
    private String receiverName;

    /**
     * Constructor.
     * 
     * @param managerName  the initial manager for the destination
     * @param receiverName  the qualified class name the MessageReceiver which 
     * 						should handle the message.
     */
    public ReceiverDestination(String managerName, String receiverName) {
        super(managerName);
        this.receiverName = receiverName;
    }

    /** 
     * @see com.ibm.itim.messaging.MessageDestination#getReceiver()
     */
    public MessageReceiver getReceiver() throws MessagingException {
        try {
            // A new receiver is created on every call through its public no-argument constructor.
            // A missing class, a failed instantiation or a class that is not a MessageReceiver is
            // wrapped as MessagingException.
            Class receiverClass = Class.forName(receiverName);
            return (MessageReceiver)receiverClass.newInstance();
        } catch (Exception e) {
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, "getReceiver", e);
            }
            throw MessagingException.wrapException(e);
        }
    }
}
