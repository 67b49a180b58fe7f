package com.ibm.itim.sdo.store.itim.model.roots;

import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;

/**
 * SystemRole container factory. Builds SystemRole hierarchies.
 */
public class ITIMSystemRoleFactory extends ITIMOrganizationFactory {

	/**
	 * Default constructor.
	 * 
	 */
	public ITIMSystemRoleFactory() {
		super();
	}

	/**
	 * Creates a system role container root.
	 * 
	 * @param entity
	 * @return ITIMSystemRoleContainer
	 */
	protected Object createRoot(OrganizationalContainer entity) {
		// Roots are built without loadLists, so the constructor leaves the inherited setting
		// unchanged.
		return new ITIMSystemRoleContainer(entity);
	}
}
