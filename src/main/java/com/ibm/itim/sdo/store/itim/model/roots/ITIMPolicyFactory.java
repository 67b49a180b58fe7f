package com.ibm.itim.sdo.store.itim.model.roots;

import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;

/**
 * A value class that represents a list contained elements of different type as specified in PolicyContainerSDO
 * 
 */
public class ITIMPolicyFactory extends ITIMOrganizationFactory {
	// Return an instance of the organization PolicyContainerSDO
	protected Object createRoot(OrganizationalContainer entity) {
		// Root containers use the single-argument constructor, so loadLists keeps the default set
		// by the superclass.
		return new ITIMPolicyContainer(entity);
	}
}
