package com.ibm.itim.adhocreport.synchronization;

import com.ibm.itim.messaging.MessageDestination;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.messaging.MessagingException;

/**
 *
 * <p>A destination type for AdhocSyncDataObject
 */
public class AdhocSyncDataDestination extends MessageDestination {
    private static final String ADHOC_SYNC_QUEUE= "adhocSyncQueue";
    /**
     * Constructs a new instance of the destination.
     * @param name The destination name.
     */
    public AdhocSyncDataDestination(String name) {
        super(name);
    }

    /**
     * Constructs a new instance of the destination on the ad hoc sync queue.
     */
    public AdhocSyncDataDestination() {
        // The no-argument form always targets the fixed ad hoc sync queue, so every message built
        // by AdhocSyncDataObject's full constructor lands on the same destination.
        super(ADHOC_SYNC_QUEUE);
    }

    /**
     * Construct a receiver of the message of this type.
     */
    public MessageReceiver getReceiver() throws MessagingException {
        // A new receiver is returned on every call, so receivers share no state between messages.
        return new AdhocSyncDataMessageReceiver();
    }
}
