package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.result.LDAPSearchResults;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.RecurseOrgContainerFactory;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

/**
 * Defines search operations for Business Partner Organization object.
 * @see com.ibm.itim.dataservices.model.DirectoryObjectSearch
 */
public  class BusinessPartnerOrgSearch {

    /**
     * locate business partner organization based on the given
     *            business partner organization Distinguished Name.
     * 
     * @return Business Partner Organization Entity that matches the Dn
     * 
     * @exception com.ibm.itim.dataservices.model.ModelCommunicationException
     *                Failed to communicate with the enterprise directory.
     * @exception com.ibm.itim.dataservices.model.ObjectNotFoundException
     *                No business partner org found based on the given
     *                business partner org dn.
     */
    public BusinessPartnerOrgEntity lookup(DistinguishedName dn) throws ModelCommunicationException,
            ObjectNotFoundException {

        DirectoryObjectSearch dirSearch = new DirectoryObjectSearch();
        ObjectProfile objProfile = null;
        DirectoryObject dirObj = dirSearch.lookup(dn).getDirectoryObject();
        // get object class objCol make sure dirobject is a Business Partner
        Collection objCol = dirObj.getObjectClasses();
        String enRoleClass = "erBPOrgItem";
        String profileName = "";
        String entityName = "";
        Map mapAttrs = null;
        // The object-class check ignores case, so "erbporgitem" also matches; any other object is
        // reported as not found rather than returned under the wrong type.
        if (!LdapUtil.containsIgnoreCase(objCol, enRoleClass)) {
            throw new ObjectNotFoundException(
        			"INVALID OBJECT REQUESTED: " + dn); //$NON-NLS-1$
        }

		// Get NamingAuthority
        NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
		// Get the tenant DN of the object
        DistinguishedName tenantDN = namer.getTenantDN(dn);
        Collection profiles = ProfileLocator.getProfileByCategory(tenantDN,
                "BusinessPartnerOrganization");
        // Only the first profile of the category is used; if the collection is empty, next()
        // throws NoSuchElementException instead of returning null.
        objProfile = (ObjectProfile) (profiles.iterator().next());

        // When no profile is found, the entity is still built, but with an empty profile name, an
        // empty entity name and a null attribute map.
        if (objProfile != null) { // get the name attr of the obj
            String nameAttribute = objProfile.getNameAttribute();
            // The name comes from whichever attribute the profile names, so entries under
            // different tenants may use different naming attributes.
            entityName = dirObj.getAttribute(nameAttribute).getString();
            
            // get its Enterprise Profile attr map
            mapAttrs = objProfile.getAttributeMap();
            profileName = objProfile.getName();
        } 

        // get its raw attrs
        BusinessPartnerOrg unit = new BusinessPartnerOrg(dn, profileName, entityName, dirObj
                .getRawAttributes(), mapAttrs);

        return new BusinessPartnerOrgEntity(objProfile, unit);
    }

    public SearchResults searchByFilter(OrganizationalContainerEntity searchContext, String filter, SearchParameters params) throws ObjectNotFoundException, ModelCommunicationException {

        // The entity form searches in the entity's logical name context and follows the same rules
        // as the CompoundDN overload.
        return searchByFilter(searchContext.getLogicalNameContext(), filter, params);
    }

    /**
     * Search for business partner object that matches certain criteria.
     * 
     * @param searchContext
     *        The distinguished name of the Master Domain in which
     *        the search is performed.
     * @param filter
     *        An LDAP filter string representing the search criteria.
     * @param params
     *        Search parameters.
     * 
     * @return A com.ibm.itim.dataservices.model.SearchResults object
     * 
     * @exception com.ibm.itim.dataservices.model.ObjectNotFoundException
     *                The search container does not exist.
     * @exception com.ibm.itim.dataservices.model.ModelCommunicationException
     *                Failed to communicate with the enterprise directory.
     */
    public SearchResults searchByFilter(CompoundDN searchContext, String filter,
        SearchParameters params) throws ObjectNotFoundException, ModelCommunicationException {

       LDAPSearchResults sr = null;

        // a three-part context whose second and third DNs differ is searched recursively
        if (searchContext.size() == 3
                && searchContext.get(1).equals(
                        searchContext.get(2)) == false
                && params.getScope() == SearchParameters.SUBTREE_SCOPE) {

            // Recursion applies only to a three-part context whose last two DNs differ and whose
            // scope is subtree. Any other shape, or any other scope, falls through to a single
            // search.
            sr = traverseSubTree(searchContext, filter, params);

        } else {

            sr = search(searchContext, filter, params);

        }

        return sr;
    }

    /**
     * Search in ENROLE sub-tree for business partner objects.
     * 
     * @param searchContext
     *        The combined DN of start Container, and BU container
     *        in which the search is performed.
     * @param filter
     *        An LDAP filter string representing the search criteria.
     * @param params
     *        Search parameters.
     * 
     * @return A com.ibm.itim.dataservices.model.SearchResults object
     *  
     * @exception com.ibm.itim.dataservices.model.ModelCommunicationException
     *                Failed to communicate with the enterprise directory.
       * @exception com.ibm.itim.dataservices.model.ObjectNotFoundException
     *                Search container does not exist.
     */
    private LDAPSearchResults search(CompoundDN searchContext, String filter, SearchParameters params)
            throws ModelCommunicationException, ObjectNotFoundException {
       
         LDAPSearchResults sr = null;
        LdapDao ldapDao = null;
        
        if (!(searchContext == null || searchContext.getDNs().size() == 0)) { //perform query
            DistinguishedName tenantDN = searchContext.first();
            String searchFilter = "";
            int jndiScope = 0;
            ObjectProfile objProfile = null;
            
            // A compound context, one with more than one DN, is searched one level deep under its
            // physical base. A single tenant DN is searched as a whole subtree.
            if (searchContext.getDNs().size() > 1) {
                jndiScope = SearchControls.ONELEVEL_SCOPE ;
            } else {
                jndiScope = SearchControls.SUBTREE_SCOPE ;
            }

            String enRoleClass = "erBPOrgItem";
            String cat = "";
            
            // Get profile class to be used for filter construction
            
                Collection profiles = ProfileLocator.getProfileByCategory(searchContext.first(),
                        "BusinessPartnerOrganization");
                // The profile is resolved from the tenant DN, the first DN, so the custom class
                // and category always follow the tenant rather than the container being searched.
                objProfile = (ObjectProfile) (profiles.iterator().next());
                String customClass = objProfile.getCustomClass();

                // Use filter factory to create filter string based
                // on the business partner, searchcontext and default searchfor
                // business partner
                searchFilter = FilterFactory.create(searchContext, filter, params.getScope(),
                        customClass, enRoleClass);
                cat = objProfile.getCategory();
    
            
            SystemLog.getInstance().logDebug(this,
                    "[BusinessPartnerOrgSearch]Search Filter: " + searchFilter);

            DITLayout layout = DITLayoutManager.getInstance().getLayout();
            // The logical context is mapped to a physical base using the profile category, which
            // must be set before this call.
            DistinguishedName searchBase = layout.getPhysicalContext(searchContext, cat);
            // Perform the ldap search and wrap into results object
            try {
                ldapDao = new LdapDao();
                SearchControls cons = SearchControlFactory.create(params, jndiScope);
               
                    NamingEnumeration ldapCol = ldapDao.lazySearch(searchBase.toString(),
                            searchFilter, cons);

                    BusinessPartnerOrgObjectFactory factory;
                   
                         // The factory is bound to the tenant DN and the profile, so every result
                         // in this batch is built against the same profile.
                         factory = new BusinessPartnerOrgObjectFactory(tenantDN, objProfile);
                    sr = new LDAPSearchResults(searchBase, ldapCol, factory);
                } catch(NameNotFoundException nef){                    
                        throw new ObjectNotFoundException(nef.getMessage());
                } catch(LDAPServerException se){                    
                    throw new ModelCommunicationException(se.getMessage());
                } catch(NamingException ne){                    
                    // Any other naming failure is also reported as ObjectNotFoundException; only
                    // LDAPServerException becomes a communication error.
                    throw new ObjectNotFoundException(ne.getMessage());
                } finally{
                	// A failure to close is only logged, so it cannot replace the result or the
                	// exception already in flight.
                	try {
                       if (ldapDao != null)
                    		ldapDao.close();
                    } catch(NamingException fex){
                    	SystemLog.getInstance().logWarning(this,
        				    	"Exception: "+fex.getMessage());
                    }          
                }
            

        }

        else {
            // A null context and a context with no DNs are both rejected here, before any
            // directory access.
            throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
        }

        return sr;
    }

    /**
     * Do recursive search for business partner objects from an input starting point in the BU hierarcy
     * 
     * @param searchContext
     *        The compound BU Container dn in which the
     *        search is performed.
     * @param filter
     *        An LDAP filter string representing the search criteria.
     * @param params
     *        Search parameters.
     * 
     * @return A com.ibm.itim.dataservices.model.SearchResults object
     * 
     * @exception com.ibm.itim.dataservices.model.ObjectNotFoundException
     *                The search container does not exist.
     * @exception com.ibm.itim.dataservices.model.ModelCommunicationException
     *                Failed to communicate with the enterprise directory.
     */
    private LDAPSearchResults traverseSubTree(CompoundDN searchContext, String filter, SearchParameters params)
            throws ModelCommunicationException, ObjectNotFoundException {

        LDAPSearchResults result = null;

        // single level search in current bu at params.baseobject
        SearchParameters scopedParams = new SearchParameters(params);
        // The scope is changed on a copy so the caller's parameters stay on subtree scope.
        scopedParams.setScope(SearchParameters.ONELEVEL_SCOPE); // modify from subtree
        // to one level scope
    
        result = search(searchContext, filter, scopedParams);

        RecurseOrgContainerFactory orgContainer = new RecurseOrgContainerFactory();
        Collection busUnits = orgContainer.getAllContainer(searchContext);
        // With no child containers, only the one-level results of the starting container are
        // returned.
        if (busUnits != null && busUnits.size() > 0) {
            // One context object is reused for every child. It keeps the tenant and the start DN
            // and swaps only the third position.
            CompoundDN newSearchContext = new CompoundDN(searchContext.first());
            newSearchContext.append(searchContext.get(1));
            if (searchContext.size()>2)
            	newSearchContext.append(searchContext.get(2));
            Iterator ite = busUnits.iterator();

            while (ite.hasNext()) {
                DistinguishedName childBuDN = (DistinguishedName) ite.next();
                // For example, [tenant, start, start] becomes [tenant, start, childA] and then
                // [tenant, start, childB]; the third DN is replaced each time, never appended
                // again.
                if (newSearchContext.size() > 2)
                    newSearchContext.replace(2, childBuDN);
                else
                    newSearchContext.append(childBuDN);
                try {
                    result.append(
                            search(newSearchContext, 
                            filter, scopedParams));
                } catch (PartialResultsException partialEx) {
                    // partial results of a child container are ignored
                }
                ;

            }

        }
        return result;

    }
}
