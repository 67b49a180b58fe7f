/*
 * Wraps an organizational container and exposes two lists. One holds object profiles from two
 * lifecycle-management categories; the other holds service profiles plus the profile named
 * ITIMService under the container's tenant. Both getters query by the container's distinguished
 * name and wrap each profile in ITIMObjectProfile or ITIMServiceProfile. They cache the result in
 * a field only when the inherited loadLists flag is true, and the setters follow the same flag.
 * Children are created through the one-argument constructor, so a child's loadLists is not copied
 * from its parent.
 */
package com.ibm.itim.sdo.store.itim.model.roots;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectProfileCategoryConstant;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileSearch;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.store.itim.model.ITIMObjectProfile;
import com.ibm.itim.sdo.store.itim.model.ITIMServiceProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A value class that represents a list contained elements of different type as specified in ProfileContainerSDO
 *
 */
public class ITIMProfileContainer extends ITIMOrganizationContainer {

	/**
	 * Cached lists; this field and the next one follow the same rule. Null means not yet loaded.
	 * Only getters and setters running with loadLists true write them.
	 */
	private List objectProfiles = null;

	private List serviceProfiles = null;
	
	public ITIMProfileContainer(OrganizationalContainer container) {
		super(container);
	}

	public ITIMProfileContainer(OrganizationalContainer container, boolean loadLists) {
		super(container);

		this.loadLists = loadLists;
	}

	/**
	 * Collects profiles from index 2 of CATEGORIES_FOR_LIFE_CYCLE_MGT, then index 1, into one
	 * list, so the index-2 entries come first. Only ModelCommunicationException is handled: it is
	 * rethrown as SDOException and nothing is cached.
	 */
	public List getObjectProfile() throws SDOException {
		List profiles = null;

		if (objectProfiles == null) {
			profiles = new ArrayList();
			Collection persons = null;
			Collection bppersons = null;

			try {
				ObjectProfileSearch search = new ObjectProfileSearch();

				OrganizationalContainerEntity entity = new OrganizationalContainerEntity(container);

				persons = search.getProfilesInCategory(entity.getDistinguishedName(),
						ObjectProfileCategoryConstant.CATEGORIES_FOR_LIFE_CYCLE_MGT[2]);

				bppersons = search.getProfilesInCategory(entity.getDistinguishedName(),
						ObjectProfileCategoryConstant.CATEGORIES_FOR_LIFE_CYCLE_MGT[1]);

				Iterator piterator = persons.iterator();

				while (piterator.hasNext()) {
					ObjectProfileEntity objectProfileEntity =
							(ObjectProfileEntity)piterator.next();

					profiles.add(new ITIMObjectProfile(objectProfileEntity.getProfile()));
				}

				Iterator bpiterator = bppersons.iterator();

				while (bpiterator.hasNext()) {
					ObjectProfileEntity objectProfileEntity =
							(ObjectProfileEntity)bpiterator.next();

					profiles.add(new ITIMObjectProfile(objectProfileEntity.getProfile()));
				}

			}
			catch (ModelCommunicationException e) {
				throw new SDOException(e.getMessage(), e);
			}
		}

		// A non-null profiles means a query ran, and its list is cached. Null means the cached
		// list already existed, and that list is returned.
		if (loadLists) {
			if (profiles != null) {
				objectProfiles = profiles;
			}
			else {
				profiles = objectProfiles;
			}
		}

		return profiles;
	}

	/**
	 * Ignored unless loadLists is true; a null argument makes the next get query again.
	 */
	public void setObjectProfile(List profiles) throws SDOException {
		if (loadLists) {
			objectProfiles = profiles;
		}
	}

	public ITIMObjectProfile createObjectProfile() throws SDOException {
		return new ITIMObjectProfile();
	}

	/**
	 * Returns every service profile under the container, then the ITIMService profile as the last
	 * element. For example, a container with three service profiles yields a four-element list.
	 */
	public List getServiceProfile() throws SDOException {
		List profiles = null;

		if (serviceProfiles == null) {
			profiles = new ArrayList();

			Collection results = null;

			try {
				ObjectProfileSearch search = new ObjectProfileSearch();

				OrganizationalContainerEntity entity = new OrganizationalContainerEntity(container);

				// Tenant used to locate the ITIM service profile
				DistinguishedName tenantDN = container.getTenantDN();

				// Get service profile list for this org container.
				results = search.getAllServiceProfiles(entity.getDistinguishedName());

				Iterator iterator = results.iterator();

				while (iterator.hasNext()) {
					ObjectProfileEntity objectProfileEntity = (ObjectProfileEntity)iterator
							.next();

					profiles
					.add(new ITIMServiceProfile((ServiceProfile)objectProfileEntity.getProfile()));
				}

				// Get ITIM service object profile
				ServiceProfile itimServiceProfile = (ServiceProfile)ProfileLocator
						.getProfileByName(tenantDN, "ITIMService");

				// The ITIMService profile is resolved from the tenant, not the container, so every
				// container of the same tenant appends it.
				profiles
				.add(new ITIMServiceProfile(itimServiceProfile));
			}
			catch (ModelCommunicationException e) {
				throw new SDOException(e.getMessage(), e);
			}
		}

		if (loadLists) {
			if (profiles != null) {
				serviceProfiles = profiles;
			}
			else {
				profiles = serviceProfiles;
			}
		}

		return profiles;
	}

	public void setServiceProfile(List profiles) throws SDOException {
		if (loadLists) {
			serviceProfiles = profiles;
		}
	}

	public ITIMServiceProfile createServiceProfile() throws SDOException {
		return new ITIMServiceProfile();
	}

	// Return an instance of the organization profileContainerSDO
	protected Object createContainer(OrganizationalContainer child) {
		// Uses the one-argument constructor, so the child's loadLists keeps whatever value the
		// superclass gives it.
		return new ITIMProfileContainer(child);
	}
}
