package com.ibm.itim.remoteservices.ejb.reconciliation;

import com.ibm.itim.remoteservices.exception.RemoteServicesException;

/**
 * The AccountEventProcessorFactory is used to construct a AccountEventProcessor.
 *
 */
class AccountEventProcessorFactory implements
        EventProcessorFactory {
    /**
     * Constructs the AccountEventProcessor
     *
     * @return the AccountEventProcessor
     */
    public EventProcessor getEventProcessor()
    throws RemoteServicesException {
        // A new processor is built on every call, so callers never share processor state through
        // this factory.
        return new AccountEventProcessor();
    }
}
