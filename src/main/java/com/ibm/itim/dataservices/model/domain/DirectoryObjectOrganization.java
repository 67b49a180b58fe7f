package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.Relationship;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

/**
 * A DirectoryObjectEntity can belong to an Organization.
 * The organization object is identified by
 * consulting the DIT Layout.
 * @see OrganizationEntity
 * @see com.ibm.itim.dataservices.dit.DITLayout
 * 
 */
public class DirectoryObjectOrganization implements Relationship {

	/**
	 * Must be set through setSubject before evaluate or evaluateReferences.
	 */
	private DirectoryObjectEntity entity;


	/** The public constructor
	 */
	public DirectoryObjectOrganization() {
	}

	/**
	 * Sets the subject
	 * @see com.ibm.itim.dataservices.model.Relationship#setSubject
	 */
	public void setSubject(DirectoryObjectEntity entity) {
		this.entity = entity;
	}

	/**
	 * Returns a collection with single OrganizationEntity that
	 * is the parent of this object or an empty collection if there
	 * is no parent
	 * 
	 * @return Participants identified from the subject
	 * @throws ModelIntegrityException Thrown when the organization
	 *                                 cannot be found
	 * @throws ModelCommunicationException Thrown if communications error occurs
	 */
	public Collection evaluate()
		throws ModelIntegrityException, ModelCommunicationException {

		Collection col = new Vector(1);

		try {
			DistinguishedName entityDN = entity.getDistinguishedName();

			// the organization DN is derived from the DIT layout's naming authority

			DITLayout layout = DITLayoutManager.getInstance().getLayout();
			// The organization DN is derived from the entity's own DN by the naming authority of
			// the current DIT layout, not from any attribute.
			DistinguishedName orgDN = layout.getNamingAuthority().getOrganizationDN(entityDN);

			// if there is no parent then return an empty collection
			if (orgDN == null) {
				// No organization above this entry gives an empty collection, not an error.
				return new Vector(0);
			}

			// if there is a parent then locate it (not create it) and return it
			OrganizationSearch orgSearch = new OrganizationSearch();

			// Only looks the organization up; a DN with no entry throws ObjectNotFoundException,
			// which is rethrown below.
			col.add(orgSearch.lookup(orgDN));

		} catch (ObjectNotFoundException ex) { 								
			// The layout names an organization that does not exist, which is treated as an
			// integrity error.
			throw new ModelIntegrityException(ex.getMessage());
		}

		return col;				
	}

	/**
	 * Returns a DN of this object's organization.
	 * 
	 * @return Collection of references for this object
	 * @throws ModelIntegrityException Thrown when the disambiguation atributes cannot
	 *                                 be obtained
	 * @throws ModelCommunicationException Thrown if a communications error occurs
	 */
	public Collection evaluateReferences()
		throws ModelIntegrityException, ModelCommunicationException {
		Collection result =	new ArrayList(1);
		DistinguishedName entityDN = entity.getDistinguishedName();
		DITLayout layout = DITLayoutManager.getInstance().getLayout();
		// Same derivation as evaluate but without the lookup, so the DN is returned even when no
		// entry exists for it.
		DistinguishedName orgDN = layout.getNamingAuthority().getOrganizationDN(entityDN);
		if(null != orgDN) {
			result.add(orgDN);
		}

		return result;
	}
	

	/**
	 * Returns TRUE if the DirectoryObjectEntity is an organization.
	 * 
	 * @param entity the entity to test
	 * @return boolean value  
	 * @exception ModelIntegrityException Thrown when the disambiguation attributes cannot
	 *                                          be obtained  
	 * @throws ModelCommunicationException Thrown if communications error occurs
	 */
	public boolean doesParticipate(DirectoryObjectEntity entity)
		throws ModelIntegrityException, ModelCommunicationException {

		// Tests the parameter, which hides the subject field. Any OrganizationEntity participates,
		// whether or not it is the subject's organization, and null returns false.
		if (entity instanceof OrganizationEntity) {
			return true;
		}

		return false;
	}
}
