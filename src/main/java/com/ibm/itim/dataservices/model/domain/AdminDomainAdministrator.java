package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.Relationship;
import com.ibm.itim.logging.SystemLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Represents the relationship between an AdminDomain entity and its administrators.
 * This concrete implementation knows how to navigate from an instance of an AdminDomain to 
 * the administrator instances referenced by it.
 * It has the ability to translate unqualified or unresolved references to qualified references 
 * or actual object instances of Person objects.
 */
public class AdminDomainAdministrator implements Relationship {

	/**
	 * Set only through setSubject; every evaluate and participation check reads it, so calling
	 * them before a subject is set fails with a NullPointerException.
	 */
	private AdminDomainEntity entity;

	/**
	 * Sets the subject for this relationship.
	 *
	 * @param  entity  The subject side of this relationship.
	 *
     * @exception IllegalArgumentException
     *                  thrown if the entity parameter is not
     *                  of type AdminDomainEntity
	 *
	 */
	public void setSubject(DirectoryObjectEntity entity) {
        // Only an AdminDomainEntity is accepted, because the administrator attribute is read from
        // its directory object.
        if ((entity instanceof AdminDomainEntity) == false) {
            throw new IllegalArgumentException(
                "Relationship subject must be an AdminDomainEntity"); 
        }
        this.entity = (AdminDomainEntity) entity;
	}
	
	/**
	 * Determine the object(s) participating in this relationship.
	 * <p>
	 * Since this is a one-to-many relationship the object or objects
	 * returned from this method are contained in a java.util.Collection.
	 * Administrators that cannot be found are logged and skipped.
	 *
	 * @return            A Collection object containing the objects
	 *                    participating in this domain to administrator
	 *                    relationship.
	 *
	 * @exception ModelIntegrityException
	 *                    thrown if reference in this relationship could
	 *                    not be resolved.
	 * @exception ModelCommunicationException
	 *                    communication failure occurs
	 */
	public Collection evaluate() throws ModelIntegrityException, ModelCommunicationException {
		// The result stays a Vector so that callers get the same collection type on both the empty
		// path and the filled path.
		Collection rtnCol = null;
		// Get the attribute with the references: the administrators
		DirectoryObject dirObj = entity.getDirectoryObject();
		AttributeValue value = dirObj.getAttribute(AdminDomain.DOMAIN_ATTR_ADMINISTRATOR);
		// An absent attribute means no administrators, so an empty collection is returned here,
		// unlike evaluateReferences, which throws in this case.
		if (value == null) {
			return new Vector(0);
		}
		Collection admins = value.getValues();
		// The collection is sized for every reference; administrators that cannot be found leave
		// it shorter, so its size can be less than the number of stored DNs.
		rtnCol = new Vector(admins.size());
		Iterator it = admins.iterator();
		// Get the dir server for the referenced object's instance
		PersonSearch dirSearch = new PersonSearch();

		//Transform the distinguished name from the administrator attribute to an instance of PersonEntity
		while (it.hasNext()) {
			// Each attribute value is taken to be a DN string; a value of any other type fails
			// this cast with a ClassCastException.
			DistinguishedName adminDN = new DistinguishedName((String)it.next());
			try {
				//Get the object instance from the reference
				rtnCol.add(dirSearch.lookup(adminDN));
			} catch (ObjectNotFoundException ex) {
				// A dangling reference is logged and skipped so that one deleted person does not
				// stop the rest from being resolved.
				SystemLog.getInstance().logError(this, "[AdminDomainAdministrator]Lookup DN: " + adminDN.toString(), ex);
			}
		}

		return rtnCol;
	}

	/**
	 * To evaluate the references.
	 * <p>
	 * Since this is a one-to-many relationship the references
	 * returned from this method are contained in a java.util.Collection.
	 *
	 * @return            A Collection of the distinguished names of the
	 *                    administrators of this domain.
	 *
	 * @exception ModelIntegrityException
	 *                    thrown if the administrator attribute is not present.
	 */
	public Collection evaluateReferences () throws ModelIntegrityException, ModelCommunicationException
	{
		//Read the attribute administrator. It contains the references.
		DirectoryObject dirObj = entity.getDirectoryObject();
		AttributeValue value = dirObj.getAttribute(AdminDomain.DOMAIN_ATTR_ADMINISTRATOR);

		//Check if the relationship has been loaded
		if (value == null) {
			// Unlike evaluate and doesParticipate, a missing attribute here is treated as an
			// integrity error, not as an empty relationship.
			throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND");
		}

		Collection admins = value.getValues();
		//Copy all administrator references over
		Collection result = new ArrayList(admins.size());
		//Transform each value of the administrator attribute to a DistinguishedName
		Iterator it = admins.iterator();
		while (it.hasNext()) {
			// No directory lookup happens here, so references to deleted persons are still
			// returned.
			result.add(new DistinguishedName((String)it.next()));
		}

		return result;
	}

	/**
	 * Check to see if the specified object is an administrator in
	 * this relationship.
	 *
	 * @param  participant     the object we are checking
	 *
	 * @return                  true if the object is participating in
	 *                          the relationship; false otherwise
	 *
	 * @exception   ModelIntegrityException
	 *                         thrown if reference in this relationship
	 *                         could not be resolved.
	 * @exception   ModelCommunicationException
	 *                        communication failure occurs
	 */

	public boolean doesParticipate(DirectoryObjectEntity participant) throws ModelIntegrityException, ModelCommunicationException {

		//Read the attribute administrator. It contains the references.
		DirectoryObject dirObj = entity.getDirectoryObject();
		AttributeValue value = dirObj.getAttribute(AdminDomain.DOMAIN_ATTR_ADMINISTRATOR);

		//Check if the relationship has been loaded
		if (value == null ) {
			return false;
		}

		//Extract the DN of the participating object
		DistinguishedName participateDN = participant.getDistinguishedName();
		Collection admins = value.getValues();
		//Compare each administrator DN with the DN of the participant
		Iterator it = admins.iterator();
		while (it.hasNext()) {
			String s = (String)it.next();
			DistinguishedName adminDN = new DistinguishedName(s);
			// The comparison is between DistinguishedName objects rather than raw strings, so
			// whatever equivalence DistinguishedName.equals applies decides a match.
			if (adminDN.equals(participateDN)){
				return true;
			}
		}

		// Reached when there are no stored DNs or when none of them matches.
		return false;
	}

}
