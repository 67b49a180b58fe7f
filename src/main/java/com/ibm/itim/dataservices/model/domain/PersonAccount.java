package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.Relationship;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/*
 * This implementation of Relationship uses AccountSearch to find all accounts owned by a Person
 */
public class PersonAccount implements Relationship {
	// The person whose accounts this relationship evaluates
	private PersonEntity entity;
	
	/*
	 * Sets the subject upon which this instance will operate.
	 */
	public void setSubject(DirectoryObjectEntity subjectObjectEntity) {
		// Validate subject
		if (! (subjectObjectEntity instanceof PersonEntity)) {
			// Any other entity type, null included, is rejected here, so evaluate never runs
			// against the wrong subject type.
			throw new IllegalArgumentException("Relationship subject must be a PersonEntity");
		}
		
		this.entity = (PersonEntity)subjectObjectEntity;
	}
	
	/*
	 * Return the accounts owned by the Person.
	 */
	public Collection evaluate() throws ModelIntegrityException, ModelCommunicationException {
		// setSubject must have been called first; otherwise entity is null and this throws
		// NullPointerException.
		try {
			AccountSearch accountSearch = new AccountSearch();
			DistinguishedName thisDN = entity.getDirectoryObject().getDistinguishedName();
			return accountSearch.searchByOwner(thisDN);
		} catch (ObjectNotFoundException mex) {
			// A missing owner or directory entry is reported as a model integrity problem, not as
			// a not-found result.
			throw new ModelIntegrityException(mex.getMessage(), mex);
		}
	}
	
	/*
	 * Return the distinguished names of the accounts owned by the Person.
	 */
	public Collection evaluateReferences() throws ModelIntegrityException, ModelCommunicationException {
		// Order follows the order of the search results; an owner with no accounts gives an empty
		// list.
		Collection results = new ArrayList();
		
		try {
			AccountSearch accountSearch = new AccountSearch();
			DistinguishedName thisDN = entity.getDirectoryObject().getDistinguishedName();
			Collection accounts = accountSearch.searchByOwner(thisDN);
		
			Iterator accountIterator = accounts.iterator();
			while (accountIterator.hasNext()) {
				// Each search result must be a DirectoryObjectEntity, or the cast throws
				// ClassCastException.
				DirectoryObjectEntity account = (DirectoryObjectEntity)accountIterator.next();
				results.add(account.getDistinguishedName());
			}
			return results;
		} catch (ObjectNotFoundException mex) {
			throw new ModelIntegrityException(mex.getMessage(), mex);
		}
	}
	
	/*
	 * Returns whether the participant is one of the accounts owned by the Person, compared by DN.
	 */
	public boolean doesParticipate(DirectoryObjectEntity participant) throws ModelIntegrityException, ModelCommunicationException {
		// Non-account participants return false at once, without running a directory search.
		if (! (participant instanceof AccountEntity)) return false;
		
		// Runs a full owner search on every call; the cost grows with the number of accounts the
		// person owns.
		Collection accounts = this.evaluate();
		Iterator iter = accounts.iterator();
		
		DistinguishedName participateDN = participant.getDistinguishedName();
		boolean participates = false;
		while (iter.hasNext()) {
			DistinguishedName accountDN = 
				((AccountEntity)iter.next()).getDistinguishedName();
			// Matching is by DN equality only, so a different object with the same DN still counts
			// as participating.
			if (accountDN.equals(participateDN)) {
				participates = true;
				break;
			}
		} 
		
		return participates;
	}	
	
}
