package com.ibm.itim.remoteservices.ejb.reconciliation;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessageDestination;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.remoteservices.ejb.mediation.ServiceProviderReconciliationMessageReceiver;

/**
 * The reconciliation message destination.
 *
 * This is the message destination that will be used to reconcile accounts with a
 * remote service.
 */
public class ReconciliationMessageDestination extends MessageDestination
{
    // the property key used to locate this message destination's queue name
    public static final String REMOTE_SERVICES_QUEUE_KEY   = "enrole.messaging.remoteServicesQueue";

    /**
     * Falls back to the key string itself if the property lookup throws. If it does not throw,
     * whatever it returns is used, including null.
     */
    public static String REMOTE_SERVICES_QUEUE = REMOTE_SERVICES_QUEUE_KEY;

    // read the queue name from the configuration
    static
    {
        // find our configuration
        try
        {
            final String remoteQueue = PropertiesManager.gInstance().getProperty( "enrole", REMOTE_SERVICES_QUEUE_KEY );
            REMOTE_SERVICES_QUEUE = remoteQueue;
        }
        catch (Exception e)
        {
            SystemLog.getInstance().logError( ReconciliationMessageDestination.class.getName(),  "Failed to initialize the workflow queues", e );
        }
    }

    /**
     * Constructor.
     * 
     * @param keyName The manager for this message destination.
     */
    public ReconciliationMessageDestination( String keyName )
    {
        super( keyName );
    }

    /**
     * Constructor.
     */
    public ReconciliationMessageDestination()
    {
        // Uses the queue name taken from configuration when the class was loaded.
        super( REMOTE_SERVICES_QUEUE );
    }

    /**
     * @see com.ibm.itim.messaging.MessageDestination#getReceiver()
     */
    public MessageReceiver getReceiver() throws MessagingException
    {
        // Returns a new receiver on every call.
        return new ServiceProviderReconciliationMessageReceiver();
    }
}
