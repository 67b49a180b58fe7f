/*
 * Models a relationship in which a person relates only to itself. setSubject must run first with a
 * PersonEntity; after that, evaluate yields that person, evaluateReferences yields its
 * distinguished name, and doesParticipate compares DNs.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.Relationship;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

/**
 * This class defines a relationship between a Person and itself.
 * <p>
 */
public class PersonSelf implements Relationship {
	/**
	 * Stays null until setSubject succeeds, so evaluateReferences and doesParticipate throw
	 * NullPointerException if called earlier.
	 */
	private PersonEntity entity = null;

	public void setSubject(DirectoryObjectEntity entity) {
		// A null argument also fails this instanceof test, so null is rejected with
		// IllegalArgumentException.
		if (entity instanceof PersonEntity) {
			this.entity = (PersonEntity) entity;
		} else {
			throw new IllegalArgumentException("Relationship subject must be a PersonEntity");
		}
	}

	public Collection evaluate() throws ModelIntegrityException, ModelCommunicationException {
		Collection rtnCol = new Vector(1);
		rtnCol.add(entity);
		return rtnCol;
	}
    
    public Collection evaluateReferences() throws ModelIntegrityException, ModelCommunicationException {
       Collection result = new ArrayList(1);
       result.add(this.entity.getDistinguishedName());
       return result;        
    }    

	public boolean doesParticipate(DirectoryObjectEntity participant) throws ModelIntegrityException, ModelCommunicationException {
		final DistinguishedName personDN = entity.getDistinguishedName();
		final DistinguishedName participateDN = participant.getDistinguishedName();
		// Matching is by DN equality, not object identity, so a separately loaded copy of the same
		// person still participates.
		return personDN.equals( participateDN );
	}

}
