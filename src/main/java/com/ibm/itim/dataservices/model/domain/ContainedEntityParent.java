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
import java.util.Vector;

/**
 * An object is contained in a parent organizational container. To do this, the object
 * is defined with a special attribute, the erParent attribute. If this attribute does not
 * exist then the object does not have an organizational container. 
 * <p>
 * The value of the erParent attribute is the DN of its organizational container. 
 */
public class ContainedEntityParent implements Relationship {

	private SystemLog log = SystemLog.getInstance();
	/**
	 * Must be set through setSubject before evaluate, evaluateReferences or doesParticipate.
	 * Otherwise those methods throw NullPointerException.
	 */
	private DirectoryObjectEntity entity;

	/**
	 * The public constructor
	 */
	public ContainedEntityParent() {
	}
	/**
	 * Sets the subject
	 * @see com.ibm.itim.dataservices.model.Relationship#setSubject
	 */
	public void setSubject(DirectoryObjectEntity entity) {
		this.entity = entity;
	}

	/**
	 * Returns the distinguished name of the organizational container using the erParent entity attribute.
	 * If the attribute is not present, an empty collection is returned.
	 * 
	 * @return References identified from the subject
	 * @throws ModelIntegrityException
	 * @throws ModelCommunicationException
	 */
	public Collection evaluateReferences() throws ModelIntegrityException, ModelCommunicationException {
		Collection result = new ArrayList(1);
		DirectoryObject dirObj = entity.getDirectoryObject();
		// Only turns the attribute into a DN without reading the directory. A container that no
		// longer exists is still returned here, unlike in evaluate.
		AttributeValue value = dirObj.getAttribute("erparent");
		if(null != value) {
			result.add(new DistinguishedName(value.getString()));
		}
		return result;
	}

	/**
	 * Returns either an empty collection indicating the the object has no erParent attribute or a collection
	 * with the organizational container the object is contained in. The organizational container is determined
	 * using the erParent entity attribute.
	 * 
	 * @return Participants identified from the subject
	 * @exception ModelIntegrityException Thrown when the container named by erParent
	 *                                       cannot be found
	 * @throws ModelCommunicationException Thrown if communications error occurs
	 */
	public Collection evaluate() throws ModelIntegrityException, ModelCommunicationException {
		// Holds at most one element, the container named by erparent.
		Collection rtnCol = new Vector(1);
		DirectoryObject dirObj = entity.getDirectoryObject();
		AttributeValue value = dirObj.getAttribute("erparent");
		if(null != value) {
			DistinguishedName parentDN = new DistinguishedName(value.getString());
			OrganizationalContainerSearch search = new OrganizationalContainerSearch();
			try {
				rtnCol.add(search.lookup(parentDN));
			}
			catch (ObjectNotFoundException ex) {
				// A parent DN with no matching container means the stored data is inconsistent, so
				// it is reported as an integrity error with the original message.
				throw new ModelIntegrityException(ex.getMessage());
			}
		}

		return rtnCol;
	}

	/**
	 * Returns TRUE if the DirectoryObjectEntity is the object's organizational container.
	 * 
	 * @param participant the entity to test
	 * @return boolean value  
	 * @exception ModelIntegrityException Thrown when the disambiguation attributes cannot
	 *                                          be obtained  
	 * @throws ModelCommunicationException Thrown if communications error occurs
	 */
	public boolean doesParticipate(DirectoryObjectEntity participant)
		throws ModelIntegrityException, ModelCommunicationException {

		boolean result = false;

		DirectoryObject dirObj = entity.getDirectoryObject();
		AttributeValue value = dirObj.getAttribute("erparent");
		// Only the DNs are compared, with no directory lookup. A subject without erparent has no
		// participant, so the result is false.
		if(null != value) {
			DistinguishedName parentDN = new DistinguishedName(value.getString());
			DistinguishedName participateDN = participant.getDistinguishedName();
			result = parentDN.equals(participateDN);
		}

		return result;

	}
}
