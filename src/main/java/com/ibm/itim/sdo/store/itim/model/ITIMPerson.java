/*
 * Presents a directory person as an SDO object. The getters read the name, profile name and
 * attributes directly from the wrapped Person. The setters only store the name, profile name and
 * attributes on this wrapper. update uses the stored name and profile name to search under the
 * given organizational container, and rebinds the wrapper to the first person found.
 */
package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

public class ITIMPerson extends ITIMContainedObject {

	/**
	 * Wrapped directory person; null after the no-argument constructor until update finds a match,
	 * and every getter reads from it.
	 */
	private Person person;
	/**
	 * Search keys set by the client and consumed by update; they do not change the wrapped
	 * person's own values.
	 */
	private String name;
	private String profileName;
	private AttributeValues attrValues;

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(
			ITIMPerson.class);

	public ITIMPerson(Person mctPerson) throws SDOException
	{
		super(mctPerson);
		person = mctPerson;
		type = "person";
	}
	
	public ITIMPerson()
	{
		type = "person";		
	}
	
	/**
	 * Returns the directory person's name, not the value stored by setName.
	 */
	public String getName() throws SDOException
	{
		return person.getName();
	}
	
	public void setName(String name) 
	{
		this.name = name;	
	}
	
	public String getProfileName() throws SDOException
	{
		return person.getProfileName();
	}
	
	public void setProfileName(String profileName) 
	{
		this.profileName = profileName;	
	}
	
	public AttributeValues getAttributes()
	{
		return person.getAttributes();
	}
	
	public void setAttributes(AttributeValues attrValues)
	{
		this.attrValues = attrValues;
	}
	
	protected Person personObject() 
	{
		return person;
	}
	
    /**
     * Looks the person up rather than writing it: it searches the container for the stored profile
     * name and name and replaces person with the first match. When nothing matches, person is left
     * unchanged.
     */
    public void update(Object logicalContext) throws SDOException 
    {
    	//create SearchResults
    	SearchResults pSearchResults = null;
       	
       	try {

       		// locate the parent organization
			OrganizationalContainer oc = (OrganizationalContainer)logicalContext;

			// locate the entity for the parent org
			OrganizationalContainerEntity ocEntity = new OrganizationalContainerEntity( oc);

			// create a person search
			PersonSearch pSearch = new PersonSearch();

			// The search runs in the container's logical name context, so people outside that
			// container are not found.
			pSearchResults = pSearch.searchByName( ocEntity.getLogicalNameContext(), this.profileName, this.name);	
			
			if (!pSearchResults.isEmpty()) {
				
				SearchResultsIterator iter = pSearchResults.iterator();
				// Only the first result is used; any further matches with the same name are
				// ignored.
				PersonEntity pEntity = (PersonEntity) iter.next();
				person = (Person)pEntity.getDirectoryObject();		
				
			} 

		} catch (ObjectNotFoundException onfe) {
			traceLogger.exception( Level.DEBUG_MIN, this, "update", onfe, onfe.getMessage());
			throw new SDOException( onfe.getMessage(), onfe);
		} catch (ModelCommunicationException mce) {
			traceLogger.exception( Level.DEBUG_MIN, this, "update", mce, mce.getMessage());
			throw new SDOException( mce.getMessage(), mce);
		} catch (PartialResultsException pe) {
			traceLogger.exception( Level.DEBUG_MIN, this, "update", pe, pe.getMessage());
			throw new SDOException( pe.getMessage(), pe);
		} finally {
			// The search results are closed whether the lookup succeeds, finds nothing or throws.
			if(pSearchResults!=null) {
				pSearchResults.close();
			}
		}
    }    
    
	public AttributeValues createAttributes() 
    {
    	return new AttributeValues();
    }
}
