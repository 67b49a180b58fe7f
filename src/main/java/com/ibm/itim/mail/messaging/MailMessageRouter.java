/*
 * Hands the notification carried by a MailMessageContext to MailManager.notify. Any other message
 * type is ignored without logging.
 */
package com.ibm.itim.mail.messaging;

import com.ibm.itim.mail.MailManager;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageReceiver;

/**
 * The message router for the mail queue and module.
 *
 */
public class MailMessageRouter implements MessageReceiver {
        
    public void onMessage (MessageObject message) {
        if (message instanceof MailMessageContext) {
            MailMessageContext msgctx = (MailMessageContext) message;
            MailManager.notify(msgctx.getMessage());
        }
    }
}
