package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.result.LDAPSearchResults;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.RecurseOrgContainerFactory;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

/**
 * 
 * A class for managing password policy searches
 * 
 */
public class PasswordPolicySearch {

	 /**
     * lookup. 
     * <p>
     * Get a PasswordPolicyEntity possessing the specified DistinguishedName.
     *
     * @param dn the DN of the searched for Organizational Entity.
     * @return the found entity, if any.
     * @exception ObjectNotFoundException if no matching entity was found.
     * @exception ModelCommunicationException if communications errors occurred while attempting
     * to access the Policy Entity.
     * @see com.ibm.itim.dataservices.model.policy.PasswordPolicyEntity
     */
    public PasswordPolicyEntity lookup(DistinguishedName dn)
    	throws ObjectNotFoundException, ModelCommunicationException
        {
    	LdapDao ldapDao = null;
    	PasswordPolicyEntity passwordPolicyEntity = null;
    	try
    	{    		    	
            ldapDao = new LdapDao();        
            LDAPObject ldapObject = ldapDao.read(dn.getAsString());
            Collection objCol = ldapObject.getObjectClasses();
            // The object-class match ignores case, so any capitalization of erPasswordPolicy is
            // accepted.
            String enRoleClass = "erPasswordPolicy";
            if (!LdapUtil.containsIgnoreCase(objCol, enRoleClass)) {
            	// An entry that exists but is not a password policy is reported the same way as a
            	// missing entry.
            	throw new ObjectNotFoundException("INVALID OBJECT REQUESTED: "
						+ dn);
            }
            // The policy name is read from erpolicyitemname. All attribute values are also passed
            // to the PasswordPolicy constructor.
            String name = ldapObject.getAttribute("erpolicyitemname").getString();
            PasswordPolicy ruleObject = new PasswordPolicy(dn, name, ldapObject.getAttributeValues());
            passwordPolicyEntity = new PasswordPolicyEntity(ruleObject);
    	} catch (NameNotFoundException nef) {
    		// A DN absent from the directory surfaces as ObjectNotFoundException rather than a
    		// communication error.
    		throw new ObjectNotFoundException(nef.getMessage());
    	} catch (LDAPServerException se) {
			throw new ModelCommunicationException(se.getMessage());
		} catch (NamingException ne) {
			throw new ModelCommunicationException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
		} finally {
    		// Any exception while closing the DAO is printed and dropped, so it never replaces the
    		// result or an exception already being thrown.
    		try {
    			if (ldapDao != null)
    				ldapDao.close();
    		} catch (Exception fex) {
    			System.out.println("Exception: " + fex.getMessage());
    		}
    	}
    	return passwordPolicyEntity;
        }


    
    /**
    * Searches for password policies associated with a generic service.
    * Intended for use with generic services.
  	*
  	* <p>
  	* If input service is null then a general search is performed.
  	*
  	* <p>
  	* If the <b>service</b> defines a service-instance associated password
  	* policy, a search is made for this password policy.  If no service-instance
  	* password policy exists, a search is made to resolve the
  	* service profile/system type associated password policy.  If no service
  	* profile/system type policy exists, a search is made to resolve if a base
  	* line password policy exists.  Failing to resolve any password policy
  	* an empty search result is returned.
  	*
    * @param searchContext the target organizational entity.
    * @param service the service for which password policies are resolved.
    * @param params search parameters for the query.
    * @return a list (possibly empty) of the password policies associated with
    * the specified service at the specified container.
    * @exception ObjectNotFoundException if the search context is invalid (does not
    * reference a container in the live directory).
    * @exception ModelCommunicationException if a communication error occurred in querying
    * the password policies.
    */
    public SearchResults searchByService(OrganizationalContainerEntity searchContext,Service service, SearchParameters params)
    	throws ObjectNotFoundException, ModelCommunicationException
    {
    	SearchResults result = null;
    	// Delegates using the container's logical name context as the compound DN.
    	result = searchByService(searchContext.getLogicalNameContext(), service, params);
    	return result;
    }
    
    
    /**
     * Searches for password policies associated with a generic service.
     * Intended for use with generic services. Searching is performed via compound
     * distinguished name.
     *    	
     * <p>
     * If input service is null then a general search is performed.
     * 
     * <p>
     * If the <b>service</b> defines a service-instance associated password
     * policy, a search is made for this password policy.  If no service-instance
     * password policy exists, a search is made to resolve the
     * service profile/system type associated password policy.  If no service
     * profile/system type policy exists, a search is made to resolve if a base
     * line password policy exists.  Failing to resolve any password policy
     * an empty search result is returned.
     *
     * @param searchContext the target organizational entity.
     * @param service the service for which password policies are resolved.
     * @param params search parameters for the query.
     * @return a list (possibly empty) of the password policies associated with
     * the specified service at the specified container.
     * @exception ObjectNotFoundException if the search context is invalid (does not
     * reference a container in the live directory).
     * @exception ModelCommunicationException if a communication error occurred in querying
     * the password policies.
     */
    public SearchResults searchByService(CompoundDN searchContext, Service service, SearchParameters params)
        throws ObjectNotFoundException, ModelCommunicationException
        {
    	// Every tier of the search matches only enabled policies.
    	String baseFilter = "(erenabled=true)";
    	String filter = "";
    	SearchResults retCol = null;
    	SearchResults searchResults = null;
    	if (service == null) {
    		//perform general search
    		filter = baseFilter;
    		searchResults = searchByFilter(searchContext, filter, params);
    	} else {
    		//search service instances
    		String serviceDN = service.getDistinguishedName().getAsString();
    		// Resolution goes from most specific to least specific: service instance, then service
    		// profile, then all-services. The first non-empty tier wins, and later tiers are not
    		// searched.
    		filter = "(&"+baseFilter+PolicyFilterFactory.createServiceInstanceTargetFilter(serviceDN)+")";
    		retCol = searchByFilter(searchContext, filter, params);
    		try {
    			if (!retCol.isEmpty()) {
    				searchResults = retCol;
    			} else  {
    				// The empty result is closed before retCol is reassigned, so each abandoned
    				// tier is released.
    				retCol.close();
    				//search service profiles
    				String serviceProfileName = "";
    				// Hosted services are matched by their host profile name. Other services are
    				// matched by their own service profile name.
    				if (service instanceof HostedService) {
    					serviceProfileName = ((HostedService)service).getHostProfileName();
    				} else {
    					serviceProfileName = service.getServiceProfileName();
    				}
    				filter = "(&"+baseFilter+PolicyFilterFactory.createServiceTypeTargetFilter(serviceProfileName)+")";
    				retCol = searchByFilter(searchContext, filter, params);
    				if (!retCol.isEmpty()) {
    					searchResults = retCol;
    				} else  {
    					//search all services
    					retCol.close();
    					filter = "(&"+baseFilter+PolicyFilterFactory.createAllTargetFilter()+")";
    					retCol = searchByFilter(searchContext, filter, params);
     					// The all-services result is returned even when empty. An empty result
     					// here means no policy was resolved at any tier.
     					searchResults = retCol;
    				}
    			}    			
    		} catch (PartialResultsException pe) {
    			// Only the result set of the tier being read is open at this point. It is closed
    			// before the partial-result failure is rethrown as a communication error.
    			if (retCol != null)
    				retCol.close();
    			throw new ModelCommunicationException(pe.getMessage(), pe);
    		}
    	}
    	return searchResults;
        }

    
    
    /**
     * searchByFilter
     * <p>
     * Searches for password policies at the given searchContext that match the specified target.
     * List-form searches are performed from the specified searchContext in the live directory.
     *
     * @param searchContext the target organizational entity.
     * @param filter an LDAP filter of the password policies to match.
     * @param params search parameters for the query.
     * @return a (possibly empty) list of the objects satisfying filter criteria.
     * @exception ObjectNotFoundException if the search context is invalid (does not reference
     * a container in the live directory).
     * @exception ModelCommunicationException if a communication error occurred in locating
     * the password policies.
     *
     * @see com.ibm.itim.dataservices.model.policy.PolicyFilterFactory
     */
    public SearchResults searchByFilter(OrganizationalContainerEntity searchContext, String filter, SearchParameters params)
        throws ObjectNotFoundException, ModelCommunicationException
        {
    	SearchResults result = null;
    	// Delegates using the container's logical name context as the compound DN.
    	result = searchByFilter(searchContext.getLogicalNameContext(), filter, params);
    	return result;
        }


    
    /**
     * searchByFilter
     * <p>
     * Searches for password policies at the given searchContext that match the specified target.
     * List-form searches are performed from the specified searchContext in the live directory.
     *
     * @param searchContext the target organizational entity.
     * @param filter an LDAP filter of the password policies to match.
     * @param params search parameters for the query.
     * @return a (possibly empty) list of the objects satisfying filter criteria.
     * @exception ObjectNotFoundException if the search context is invalid (does not reference
     * a container in the live directory).
     * @exception ModelCommunicationException if a communication error occurred in locating
     * the password policies.
     *
     * @see com.ibm.itim.dataservices.model.policy.PolicyFilterFactory
     */
    public SearchResults searchByFilter(CompoundDN searchContext, String filter, SearchParameters params)
        throws ObjectNotFoundException, ModelCommunicationException
        {
        // An empty compound DN is rejected before any logging or directory access.
        if (searchContext.getDNs().size() == 0) {
            throw new NullPointerException();
        }
        LDAPSearchResults result = null;
        SystemLog.getInstance().logDebug(this, "[PasswordPolicySearch]Search Context: " + searchContext.toString());
        
        //resolve for base
		if (searchContext.size() == 3 && !searchContext.get(1).equals(searchContext.get(2))
				&& (params.getScope() == SearchParameters.SUBTREE_SCOPE)) {
			// The branch-by-branch traversal applies only to a three-part context whose second and
			// third DNs differ and whose requested scope is subtree. Every other context goes to a
			// single directory search.
			result = traverseSubTree(searchContext, filter, params);

		} else {
			result = search(searchContext, filter, params);
		}
        return result;
        }

    
    /**
     * Private helper. It runs a one-level search at the base context, then a one-level search
     * under each organizational container found below it, and merges everything into the first
     * result.
     */
    private LDAPSearchResults traverseSubTree(CompoundDN searchContext, String filter, SearchParameters params)
        throws ModelCommunicationException, ObjectNotFoundException 
        {
    	LDAPSearchResults result = null;    	
    	//search for base password policies
    	SearchParameters oneLevelParams = new SearchParameters(params);
    	oneLevelParams.setScope(SearchParameters.ONELEVEL_SCOPE);
    	result = search(searchContext, filter, oneLevelParams);
    	
    	//search business units
    	RecurseOrgContainerFactory orgContainer = new RecurseOrgContainerFactory();
    	
    	Collection busUnits = orgContainer.getAllContainer(searchContext);
    	if (busUnits != null && busUnits.size()>0) {
    		// The new context keeps the first two DNs of the original. The third slot holds the
    		// current child container: it is appended on the first pass and replaced on every
    		// later pass.
    		CompoundDN newSearchContext = new CompoundDN(searchContext.first());
    		newSearchContext.append(searchContext.get(1));
    		//if search context has more than 2 dns then append org chain to DN
    		if (searchContext.size() > 2)
    			newSearchContext.append(searchContext.get(2));
    		// Each pass reuses the same newSearchContext object. The search must finish with it
    		// before the next replace changes slot 2.
    		Iterator ite = busUnits.iterator();
    		while (ite.hasNext()) {
    			DistinguishedName childBuDN = (DistinguishedName)ite.next();
    			//replace or append child org container
    			if (newSearchContext.size() > 2) {
    				newSearchContext.replace(2, childBuDN);
    			} else {
    				newSearchContext.append(childBuDN);
    			}
    			// A partial result from one container is skipped so the remaining containers are
    			// still searched. Policies already gathered stay in the merged result.
    			try {
    				LDAPSearchResults searchResults = search(newSearchContext, filter, oneLevelParams);			
    				
					// Child results are appended to the base result. The order is the base
					// container first, then containers in the order getAllContainer returns them.
					result.append(searchResults);					
    			}catch (PartialResultsException pe) {
    				//ignore
    			}
    		}
    	}
    	return result;
        }


    private LDAPSearchResults search(CompoundDN searchContext, String filter, SearchParameters params)
    	throws ObjectNotFoundException, ModelCommunicationException
    {
    	if (searchContext.getDNs().size() == 0)
    		throw new NullPointerException();
		// The directory scope comes from the number of DNs in the context, not from params. A
		// multi-part context searches one level, and a single DN searches its whole subtree. The
		// caller's scope still reaches FilterFactory below.
		int searchScope = SearchControls.ONELEVEL_SCOPE;
        Vector retVector = new Vector();

        if(searchContext != null && searchContext.getDNs().size() > 1) {
			searchScope = SearchControls.ONELEVEL_SCOPE;
		}

		else {
			searchScope = SearchControls.SUBTREE_SCOPE;
		}

        String cat = "PasswordPolicy";
        DITLayout layout = DITLayoutManager.getInstance().getLayout();
		// The physical search base is resolved from the logical context under the "PasswordPolicy"
		// category of the current DIT layout.
		DistinguishedName searchBase = layout.getPhysicalContext(searchContext, cat);

	 
        // The filter is restricted to erPasswordPolicy entries, so callers pass only the
        // policy-specific clauses.
        String searchFilter = FilterFactory.create(searchContext, filter, params.getScope(), "erPasswordPolicy");
        SystemLog.getInstance().logDebug(this, "[PasswordPolicySearch]Search Filter: " + searchFilter);
        LdapDao ldapDao = null;
        LDAPSearchResults result = null;
       
    	try
    	{

            ldapDao = new LdapDao();
            
            SearchControls cons = SearchControlFactory.create(params, searchScope);
            NamingEnumeration ldapCol = ldapDao.lazySearch(searchBase
				.getAsString(), searchFilter, cons);
            
            // Entries are turned into password policy objects as the enumeration is read, through
            // PasswordPolicyObjectFactory.
            result = new LDAPSearchResults(searchBase, ldapCol, new PasswordPolicyObjectFactory());
    	} catch (NameNotFoundException nef) {
    		// A missing search base is reported as ObjectNotFoundException. Other directory
    		// failures become ModelCommunicationException.
    		throw new ObjectNotFoundException(nef.getMessage());
    	} catch (LDAPServerException se) {
			throw new ModelCommunicationException(se.getMessage());
		} catch (NamingException ne) {
			throw new ModelCommunicationException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
		} finally {
    		// Errors while closing the DAO are printed, not thrown. A successful search result is
    		// still returned.
    		try {
    			if (ldapDao != null)
    				ldapDao.close();
    		} catch (NamingException fex) {
    			System.out.println("Exception: " + fex.getMessage());
    		}
    	}
    	return result;
    }
}
