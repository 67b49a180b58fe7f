package com.ibm.itim.remoteservices.ejb.reconciliation;

import com.ibm.itim.remoteservices.exception.RemoteServicesException;

/**
 * Interface for EventProcessorFactories.
 * <p>
 * An realization of this interfaces is used to construct EventProcessors for the
 * ReconciliationService.  For example, the AccountEventProcessorFactory returns
 * an AccountEventProcessor.
 * 
 */
public  interface EventProcessorFactory {
	/**
	 * Get a EventProcessor used by the ReconciliationService to process events 
	 * published to ITIM.
	 * 
	 * @return The EventProcessor
	 * @throws RemoteServicesException
	 */
	public EventProcessor getEventProcessor() throws RemoteServicesException;
}
