/*
 * Supplies account reconciliation with entry handlers by handing every argument to a new
 * AccountEntryHandler, so the factory itself makes no choices about how entries are processed.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationQuery;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;

/**
 * Package-private, so only classes in this mediation package can create this factory.
 */
class AccountEntryHandlerFactory implements ReconEntryHandlerFactory {

	private AccountEntryHandler accountEntryHandler;

	/**
	 * Each call builds a separate handler with the arguments in the same order, and stores nothing
	 * in the factory.
	 */
	public ReconEntryHandler createReconEntryHandler(ServiceEntity targetObject, DistinguishedName orgDN,
			ServiceProviderInformation spi, DistinguishedName tenantDN, boolean lockAccounts, ReconciliationQuery recQuery,
			ServiceProviderReconciliationReport recReport, String requestID) throws RemoteServicesException {

		// Create a handler.
		return new AccountEntryHandler(targetObject, orgDN, spi, tenantDN, lockAccounts, recQuery, recReport,
				requestID);
	}

}
