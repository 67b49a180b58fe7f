/*
 * Builds each root as an ITIMTenantContainer, passing on this factory's loadLists flag.
 */
package com.ibm.itim.sdo.store.itim.model.roots;

import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;

public class ITIMTenantFactory extends ITIMOrganizationFactory {
	protected Object createRoot(OrganizationalContainer entity) {
		return new ITIMTenantContainer(entity, loadLists);
	}
}
