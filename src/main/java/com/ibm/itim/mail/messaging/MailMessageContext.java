package com.ibm.itim.mail.messaging;

import com.ibm.itim.mail.NotificationMessage;
import com.ibm.itim.messaging.MessageObject;

/**
 * The message context for the mail queue and module.
 * 
 */
public class MailMessageContext extends MessageObject {

    private NotificationMessage mailMessage = null;

    /**
     * The mail message is contained in the message context.
     * 
     * @param msg the notification message
     */
    public MailMessageContext (NotificationMessage msg) {
        // Every context is bound to the mail queue destination, so it always routes to
        // MailMessageRouter.
        super(new MailMessageDestination());
        mailMessage = msg;
    }

    public NotificationMessage getMessage() {
        return mailMessage;
    }
    
    public void setMessage(NotificationMessage msg) {
        mailMessage = msg;
    }
}
