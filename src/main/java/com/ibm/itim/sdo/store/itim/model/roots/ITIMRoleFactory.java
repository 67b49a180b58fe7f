package com.ibm.itim.sdo.store.itim.model.roots;

import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;

/**
 * Role container factory. Builds Role hierarchies.
 */
public class ITIMRoleFactory extends ITIMOrganizationFactory {

	/**
	 * Default constructor.
	 * 
	 */
	public ITIMRoleFactory() {
		super();
	}

	/**
	 * Creates a role container root.
	 * 
	 * @param entity
	 * @return ITIMRoleContainer
	 */
	protected Object createRoot(OrganizationalContainer entity) {
		// Roots are built without loadLists, so the constructor leaves the inherited setting
		// unchanged.
		return new ITIMRoleContainer(entity);
	}
}
