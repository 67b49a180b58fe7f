/*
 * Binds migration messages to the importExportQueue queue and supplies their handler: getReceiver
 * returns a new MigrationMessageReceiver on each call.
 */
package com.ibm.itim.apps.ejb.migration;

import com.ibm.itim.messaging.MessageDestination;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.messaging.MessagingException;

import javax.ejb.Handle;

public class MigrationMessageDestination extends MessageDestination {

    private static final String MIGRATION_MESSAGE_QUEUE = "importExportQueue";

    private Handle ejbHandle;

    public MigrationMessageDestination()
    {
        super(MIGRATION_MESSAGE_QUEUE);
    }

    public MessageReceiver getReceiver() throws MessagingException
    {
        return new MigrationMessageReceiver();
    }

}
