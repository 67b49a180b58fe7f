/*
 * Names the queue that mail messages travel on and supplies the receiver that handles them. The
 * queue name is read once, when the class is initialized, from the enrole properties. Every
 * MailMessageContext builds one of these destinations.
 */
package com.ibm.itim.mail.messaging;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessageDestination;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.messaging.MessagingException;

/**
 * The message destination for the mail module and queue.
 * 
 */
public class MailMessageDestination extends MessageDestination {

    public static final String MAIL_QUEUE_KEY = "enrole.messaging.mailServicesQueue";

    /**
     * Defaults to the key string itself. It keeps this value if the property lookup throws.
     */
    public static String mailQueue = MAIL_QUEUE_KEY;
    
    //Class initializer
    static {
        try {            
            mailQueue = PropertiesManager.gInstance().getProperty("enrole", MAIL_QUEUE_KEY);
            // A missing or empty property also falls back to the key string.
            if(mailQueue == null || mailQueue.length() == 0) {
                mailQueue = MAIL_QUEUE_KEY;
            }       
        } 
        
        catch (Exception e) {
             SystemLog.getInstance().logError(MailMessageDestination.class.getName(), "Failed to initialize the workflow queues", e);
        }
    } 

    public MailMessageDestination () {
        // Takes whatever queue name mailQueue holds when the object is constructed.
        super(mailQueue);
    }
    
    public MessageReceiver getReceiver() throws MessagingException {
        // Each call returns a new router.
        return new MailMessageRouter();
    }
}
