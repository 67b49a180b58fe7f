/*
 * Builds each root as an ITIMWorkflowContainer without passing on the factory's loadLists flag.
 */
package com.ibm.itim.sdo.store.itim.model.roots;

import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;

public class ITIMWorkflowFactory extends ITIMOrganizationFactory {
	protected Object createRoot(OrganizationalContainer entity) {
		return new ITIMWorkflowContainer(entity);
	}
}
