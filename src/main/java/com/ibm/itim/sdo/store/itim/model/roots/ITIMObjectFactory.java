/*
 * Makes the inherited create method return an ITIMTenantContainer as the root, passing on the
 * loadLists flag that method reads from the store properties.
 */
package com.ibm.itim.sdo.store.itim.model.roots;

import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;

/**
 * Creates an instance of {@link ITIMTenantContainer}.
 */
public class ITIMObjectFactory extends ITIMOrganizationFactory {

	protected Object createRoot( OrganizationalContainer entity ) {
		return new ITIMTenantContainer( entity, loadLists );
	}
	
}
