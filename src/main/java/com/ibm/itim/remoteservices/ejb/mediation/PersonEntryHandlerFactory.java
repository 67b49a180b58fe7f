/*
 * Builds a PersonEntryHandler for a reconciliation by looking up the organization entity for the
 * given DN, and converts lookup failures into RemoteServicesException.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationSearch;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationQuery;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;

/**
 * Creates entry handlers for reconciling persons.
 *
 */
class PersonEntryHandlerFactory implements ReconEntryHandlerFactory {

	public ReconEntryHandler createReconEntryHandler(ServiceEntity serviceEntity,
													 DistinguishedName orgDN,
			                                         ServiceProviderInformation serviceProviderInfo,
			                                         DistinguishedName tenantDN,
													 boolean lockWhileReconciling,
													 ReconciliationQuery reconciliationQuery,
													 ServiceProviderReconciliationReport report,
													 String requestID) throws RemoteServicesException {
		try {
			// The organization is looked up on every call. A missing entry and a communication
			// error are both wrapped with their message and cause.
			OrganizationEntity org = new OrganizationSearch().lookup(orgDN);
			// The request ID and report are passed through to the handler, which hands them to its
			// PersonRequestHandler.
			return new PersonEntryHandler(serviceEntity, org, serviceProviderInfo, tenantDN, requestID, report);
		} catch (ObjectNotFoundException e) {
			throw new RemoteServicesException(e.getMessage(), e);
		} catch (ModelCommunicationException e) {
			throw new RemoteServicesException(e.getMessage(), e);
		}
	}

}
