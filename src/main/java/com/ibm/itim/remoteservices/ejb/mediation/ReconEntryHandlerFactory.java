package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationQuery;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;

/**
 * Creates reconciliation entry handlers.
 *
 */
interface ReconEntryHandlerFactory {
    /**
     * Creates an entry handler that processes reconciliation entries.
     * @param serviceEntity The entity that is being updated.
     * @param orgDN     The organization DN to reconcile
     * @param serviceProviderInfo service provider info object
     * @param tenantDN  The tenant DN
     * @param lockForDeleteProcessing   Lock flag for reconciliation
     * @param reconciliationQuery The reconciliation query.
     * @param report Reconciliation report object
     * @param requestID The request ID associated with this reconciliation operation.
     * @return An entry handler
     * @throws RemoteServicesException    An error occurred creating the entry handler.
     */
    ReconEntryHandler createReconEntryHandler(ServiceEntity serviceEntity,
    					 					  DistinguishedName orgDN,
                                              ServiceProviderInformation serviceProviderInfo,
                                              DistinguishedName tenantDN,
                                              boolean lockForDeleteProcessing,
                                              ReconciliationQuery reconciliationQuery,
                                              ServiceProviderReconciliationReport report, String requestID)
        throws RemoteServicesException;
}
