package com.ibm.itim.remoteservices.ejb.mediation;

/**
 * This interface defines the asyncronous message processing priorities used by
 * the Remote Pending Message framework.
 */
public interface IPendingMessagePriorities
{
    // Priority for testing a service
    public static final int TEST_SERVICE_PRIORITY = 7;

    // Priority for checking services
    public static final int CHECK_SERVICES_PRIORITY = 5;    

    // Priority for processing pending requests
    public static final int EXECUTE_PENDING_REQUEST_PRIORITY = 3;

}
