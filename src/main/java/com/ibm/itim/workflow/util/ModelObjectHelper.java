package com.ibm.itim.workflow.util;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.BusinessPartnerEntity;
import com.ibm.itim.dataservices.model.domain.BusinessUnitEntity;
import com.ibm.itim.dataservices.model.domain.BusinessUnitSearch;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationSearch;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.RoleEntity;
import com.ibm.itim.dataservices.model.domain.RoleSearch;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemRoleSearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;

import java.util.Collection;

/**
 * This is a Helper utility class which retrieves the entity objects of IBM Security Identity Manager.
 */
public class ModelObjectHelper {

	/**
	 * Look up a person with the given person DN.
	 * 
	 * @param dn target person's DN
	 * @return person entity
	 * @throws ModelCommunicationException
	 * 				Thrown when there is an error while communicating with the model component.
	 * @throws ObjectNotFoundException
	 * 				Thrown when the specified object cannot be found in the directory.
	 */
	public static final PersonEntity getPerson(DistinguishedName dn) throws ModelCommunicationException,
			ObjectNotFoundException {
		// Each lookup builds a new search object per call, so no search state is shared between
		// calls or threads.
		PersonSearch pSearch = new PersonSearch();
		return pSearch.lookup(dn);
	}

	/**
	 * Look up a business partner person with the given person DN.
	 * 
	 * @param dn target person's DN
	 * @return person entity
	 * @throws ModelCommunicationException
	 * 				Thrown when there is an error while communicating with the model component.
	 * @throws ObjectNotFoundException
	 * 				Thrown when the specified object cannot be found in the directory.
	 */
	public static final BusinessPartnerEntity getBPPerson(DistinguishedName dn) throws ModelCommunicationException,
			ObjectNotFoundException {
		PersonSearch pSearch = new PersonSearch();
		// The cast throws ClassCastException when the DN names a person who is not a business
		// partner. No type check is made first.
		return (BusinessPartnerEntity)pSearch.lookup(dn);
	}

	/**
	 * Look up account with account DN.
	 * @param dn DN of Account.
	 * @return Returns the account entity.
	 * @throws ModelCommunicationException
	 * 				Thrown when there is an error while communicating with the model component.
	 * @throws ObjectNotFoundException
	 * 				Thrown when the specified object cannot be found in the directory.
	 */
	public static final AccountEntity getAccount(DistinguishedName dn) throws ModelCommunicationException,
			ObjectNotFoundException {
		AccountSearch aSearch = new AccountSearch();
		return aSearch.lookup(dn);
	}

	/**
	 * Look up service with service DN.
	 * @param dn DN of service.
	 * @return Returns the service entity.
	 * @throws ModelCommunicationException
	 * 				Thrown when there is an error while communicating with the model component.
	 * @throws ObjectNotFoundException
	 * 				Thrown when the specified object cannot be found in the directory.
	 */
	public static final ServiceEntity getService(DistinguishedName dn) throws ModelCommunicationException,
			ObjectNotFoundException {
		ServiceSearch sSearch = new ServiceSearch();
		return sSearch.lookup(dn);
	}

	/**
	 * Look up organization with organization DN.
	 * @param dn DN of organization.
	 * @return Returns the organization entity.
	 * @throws ModelCommunicationException
	 * 				Thrown when there is an error while communicating with the model component.
	 * @throws ObjectNotFoundException
	 * 				Thrown when the specified object cannot be found in the directory.
	 */
	public static final OrganizationEntity getOrganization(DistinguishedName dn) throws ModelCommunicationException,
			ObjectNotFoundException {
		OrganizationSearch orgSearch = new OrganizationSearch();
		return orgSearch.lookup(dn);
	}

	/**
	 * Look up business unit with business unit DN.
	 * @param dn DN of business unit.
	 * @return Returns the business unit entity.
	 * @throws ModelCommunicationException
	 * 				Thrown when there is an error while communicating with the model component.
	 * @throws ObjectNotFoundException
	 * 				Thrown when the specified object cannot be found in the directory.
	 */
	public static final BusinessUnitEntity getBU(DistinguishedName dn) throws ModelCommunicationException,
			ObjectNotFoundException {
		BusinessUnitSearch bSearch = new BusinessUnitSearch();
		return bSearch.lookup(dn);
	}

	/**
	 * Look up role with role DN.
	 * @param dn DN of role.
	 * @return Returns the role found.
	 * @throws ModelCommunicationException
	 * 				Thrown when there is an error while communicating with the model component.
	 * @throws ObjectNotFoundException
	 * 				Thrown when the specified object cannot be found in the directory.
	 */
	public static final RoleEntity getRole(DistinguishedName dn) throws ModelCommunicationException,
			ObjectNotFoundException {
		RoleSearch rSearch = new RoleSearch();
		return rSearch.lookup(dn);
	}

	/**
	 * Look up system user with system user DN.
	 * @param dn DN of system user.
	 * @return Returns the system user found.
	 * @throws ModelCommunicationException
	 * 				Thrown when there is an error while communicating with the model component.
	 * @throws ObjectNotFoundException
	 * 				Thrown when the specified object cannot be found in the directory.
	 */
	public static final SystemUserEntity getSystemUser(DistinguishedName dn) throws ModelCommunicationException,
			ObjectNotFoundException {
		SystemUserSearch sSearch = new SystemUserSearch();
		return sSearch.lookup(dn);
	}

	/**
	 * Look up system role with system role DN.
	 * @param dn DN of system role.
	 * @return Returns the system role entity.
	 * @throws ModelCommunicationException
	 * 				Thrown when there is an error while communicating with the model component.
	 * @throws ObjectNotFoundException
	 * 				Thrown when the specified object cannot be found in the directory.
	 */
	public static final SystemRoleEntity getSystemRole(DistinguishedName dn) throws ModelCommunicationException,
			ObjectNotFoundException {
		SystemRoleSearch sSearch = new SystemRoleSearch();
		return sSearch.lookup(dn);
	}
	
	 /**
     * Get the system admin role for the specified tenant.
     * 
     * @param tenantDN
     *        tenant's DN
     * 
     * @return SystemRoleEntity for the admin role on a particular tenant, or null if none is found
     * 
     * @throws ModelCommunicationException
     *         thrown when there is an error in communicating with the model component.
     * @throws ObjectNotFoundException 
     *         thrown when the DN of the tenant is not found
     * @throws PartialResultsException 
     *         thrown when there is an error reading the search results.
     */
    public static final SystemRoleEntity getSystemAdminRole(DistinguishedName tenantDN)
    		throws ModelCommunicationException, ObjectNotFoundException, PartialResultsException {
    	
    	// Stays null when the search finds nothing, which is the documented null return.
    	SystemRoleEntity role = null;
    	SearchResults results = null;
    	
    	
    	try {
			SystemRoleSearch sSearch = new SystemRoleSearch();
			// The tenant DN is wrapped in a CompoundDN because that is the form searchByCategory
			// takes for its scope.
			CompoundDN compDN = new CompoundDN();
			compDN.append(tenantDN);
			// category 3 selects the admin system role
    		results = sSearch.searchByCategory(compDN, 3, new SearchParameters());
    		
    		// Is there an entry in the search results?
    		if (!results.isEmpty()) {
    			
    			// Only the first entry is used. If the tenant has more than one role in this
    			// category, the others are ignored. The cast assumes every result is a
    			// SystemRoleEntity.
    			role = (SystemRoleEntity) results.iterator().next();
    		}
    	}
    	finally {
    		// Results stays null when building the search, appending the DN or the search itself
    		// throws, so close is skipped then. Otherwise the results are closed on every path,
    		// including when reading them throws.
    		if (results != null) {
    			results.close();
    		}
    	}
    	
    	// Returned after the results are closed. The entity was taken from them before close, so
    	// it is not read from the closed results here.
    	return role;
   }


	/**
	 * Look up directory object with object DN.
	 * @param dn DN of directory object.
	 * @return Returns the directory object found.
	 * @throws ModelCommunicationException
	 * 				Thrown when there is an error while communicating with the model component.
	 * @throws ObjectNotFoundException
	 * 				Thrown when the specified object cannot be found in the directory.
	 */
	public static final DirectoryObjectEntity getDirectoryObject(DistinguishedName dn)
			throws ModelCommunicationException, ObjectNotFoundException {
		DirectoryObjectSearch dSearch = new DirectoryObjectSearch();
		return dSearch.lookup(dn);
	}

	/**
	  * Retrieve the specified tenant object.
	  *
	  * @param dn
	  *         the tenant DN.
	  *
	  * @return DirectorySystemEntity
	  *
	  * @throws ModelCommunicationException
	  *         Thrown when there is an error while communicating with the model component.
	  *
	  * @throws ObjectNotFoundException
	  *     Thrown when the specified object cannot be found in the directory.
	  */
	public static final DirectorySystemEntity getTenant(DistinguishedName dn)
	 		throws ModelCommunicationException, ObjectNotFoundException {
		DirectorySystemSearch dSearch = new DirectorySystemSearch();
		return dSearch.lookup(dn);
	}
	
		
	/**
     * Get all person members for the specified role DN
     * 
     * @param roleDN DN of the role
     * 
     * @return a collection of the person search results
     *  
     * @throws ModelCommunicationException Thrown when there is an error while communicating with the model component.
     * @throws ObjectNotFoundException Thrown when the specified role cannot be found in the directory.
     * @throws PartialResultsException Thrown when there is an error iterating over the search results.
     */
    public static final Collection getRoleMembers(DistinguishedName roleDN)
    	throws ModelCommunicationException, ObjectNotFoundException,  PartialResultsException	{
    	
    	// Set only after toCollection succeeds. Any earlier failure leaves the method by its
    	// exception, not by returning this null.
    	Collection result = null;
    	SearchResults members = null;
    	
    	try {
			PersonSearch pSearch = new PersonSearch();
    		// An empty role gives empty results rather than an exception. A role DN that does not
    		// exist raises ObjectNotFoundException.
    		members = pSearch.searchByRole(roleDN, new SearchParameters());
    		// toCollection must run before the finally block closes the member results. Calling it
    		// after close would read from closed results.
    		result = members.toCollection();
    	}
    	finally {
    		// Members is null only when the search threw, and then there is nothing to close.
    		if (members != null) {
    			members.close();
    		}
    	}
    	
    	return result;
    }
    
	/**
	 * Retrieve a collection of system user accounts owned by the specified person
	 * 
	 * @param personDN the person DN
	 * 
	 * @return a collection of the system user search results. 
	 *  
	 * @throws ModelCommunicationException Thrown when there is an error while communicating with the model component.
	 * @throws ObjectNotFoundException Thrown when the specified person DN cannot be found in the directory.
	 * @throws PartialResultsException Thrown when there is an error iterating over the results.
	 */
    public static final Collection getEnroleAccounts(DistinguishedName personDN)
    	throws ModelCommunicationException, ObjectNotFoundException, PartialResultsException {
    	
    	// As in getRoleMembers, this null is never returned. A failure before the assignment
    	// leaves by its exception.
    	Collection result = null;
    	SearchResults accounts = null;
    	
    	try {
			SystemUserSearch sSearch = new SystemUserSearch();
        	accounts = sSearch.searchByOwner(personDN, new SearchParameters());
        	// The owned accounts are gathered here, before the finally block closes the search
        	// results.
        	result = accounts.toCollection();
    	}
    	finally {
    		// Accounts is null only when the search threw. Otherwise the results are closed even
    		// when toCollection fails.
    		if (accounts != null) {
    			accounts.close();
    		}
    	}
    	
    	return result;
    }
}
