package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.SearchResult;

import java.util.List;

/**
 * Handler for search entries returned from reconciliation. After a search
 * entry is returned, the entry handler processes the entry. Depending on
 * the resource type, the entry is from a resource or represents another
 * ITIM specific object like a person. 
 */
interface ReconEntryHandler {

	/**
	 * Called to create a data structure for processing specific objects.
	 * (like accounts)
	 * @return the data structure used for processing
	 *
	 */
	public List getProcessData();
	
    /**
     * Process a reconciliation entry.
     * 
     * @param searchResult   Reconciliation search result.
     * 
     * @throws RemoteServicesException    An error occurred processing the recon entry.
     * @throws ModelCommunicationException
     */
    void processEntry(SearchResult searchResult)
    	throws RemoteServicesException, ModelCommunicationException;

    /**
     * Peformed when reconciliation is completed. Called even if
     * reconciliation fail. 
     * 
     * @param bReconFailed   Indicates the state of reconciliation. If this is true,
     *                       reconciliation failed and the data may be incomplete. 
     * 
     * @throws RemoteServicesException    An error occurred during completion processing.
     */
    void reconciliationComplete(boolean bReconFailed) throws RemoteServicesException;

}
