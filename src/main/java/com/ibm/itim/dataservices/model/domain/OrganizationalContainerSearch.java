package com.ibm.itim.dataservices.model.domain;


import com.ibm.log.PDLogger;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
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
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

/**
 * A class for searching for organizational containers in the directory.
 * Each method searches the data store using Lightweight Directory Access
 * Protocol (LDAP).
 *
 */
public class OrganizationalContainerSearch
{
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$__TRC;
	/**
	 * Methods looks up an organizational container entry from the directory.
	 * <p>
	 * User can lookup any organizational container entry using the exact distinguished name 
	 * of the entry.
	 * 
	 * 
	 * @param dn Distinguished name of the entry to look up.
	 * 
	 * @return The Entity that has the same distinguished name as the input
	 * 
	 * @exception com.ibm.itim.dataservices.model.ObjectNotFoundException
	 * 		If the entry is not an organizational container
	 * @exception com.ibm.itim.dataservices.model.ModelCommunicationException Error during lookup
	 * @see com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity
	
	 */
	public OrganizationalContainerEntity lookup(DistinguishedName dn)
	throws ObjectNotFoundException, ModelCommunicationException 
	{	
	    DirectoryObjectSearch dirSearch = new DirectoryObjectSearch();
        DirectoryObjectEntity dirObjectEntity = dirSearch.lookup(dn);
        DirectoryObject directoryObject = dirObjectEntity.getDirectoryObject();
        
        
        Collection objectClasses = directoryObject.getObjectClasses();

        //get the naming authority
        DITLayout layout = DITLayoutManager.getInstance().getLayout();
        NamingAuthority namingAuthority = layout.getNamingAuthority();
        
        
        /*
         *  ObjectClass List
                                    Profile Name
         *  erLocationItem          Location
         *  erOrgUnitItem           OrganizationUnit
         *  erBPOrgItem             BusinessPartnerOrganization
         *  erSecurityDomainItem    SecurityDomain
         *  erOrganizationItem      Organization
         *  ertenant                [none]
         */
        
        OrganizationalContainerEntity entity = null;
        
        // The tenant of the entry selects which tenant's profiles are used to interpret it.
        DistinguishedName tenantDN = namingAuthority.getTenantDN(dn);
        
        // The order of these checks decides the type when an entry carries several of these
        // classes. Organization wins over security domain, then organizational unit, location and
        // business partner organization, with tenant checked last.
        if (LdapUtil.containsIgnoreCase(objectClasses, "erOrganizationItem")) {
            
            ObjectProfile objectProfile = ProfileLocator.getProfileByClass(tenantDN, "Organization", objectClasses);
            
            String nameAttribute = objectProfile.getNameAttribute();
            // Attribute names are looked up lower-cased. A missing name attribute leaves the name
            // as "" rather than failing.
            AttributeValue nameAttr = directoryObject.getAttribute(nameAttribute.toLowerCase());
            String nameAttrValue = "";
            if (nameAttr != null) {
                nameAttrValue = nameAttr.getString();
            }
            String profileName = objectProfile.getName();
           
            Organization organization 
            = new Organization(dn, profileName, nameAttrValue, 
                    directoryObject.getRawAttributes(), 
                    objectProfile.getAttributeMap());
            
            entity = new OrganizationEntity(objectProfile, organization);
        } else if (LdapUtil.containsIgnoreCase(objectClasses, "erSecurityDomainItem")) {
           
            
            ObjectProfile objectProfile = ProfileLocator.getProfileByClass(tenantDN, "SecurityDomain", objectClasses);
            
            String nameAttribute = objectProfile.getNameAttribute();
            AttributeValue nameAttr = directoryObject.getAttribute(nameAttribute.toLowerCase());
            String nameAttrValue = "";
            if (nameAttr != null) {
                nameAttrValue = nameAttr.getString();
            }

            String profileName = objectProfile.getName();
            
            
            AdminDomain adminDomain 
            = new AdminDomain(dn, profileName, nameAttrValue, 
                    directoryObject.getRawAttributes(), 
                    objectProfile.getAttributeMap());
            
            entity = new AdminDomainEntity(objectProfile, adminDomain);
        } else if (LdapUtil.containsIgnoreCase(objectClasses, "erOrgUnitItem")) {
          
            ObjectProfile objectProfile = ProfileLocator.getProfileByClass(tenantDN, "OrganizationUnit", objectClasses);
             
            String nameAttribute = objectProfile.getNameAttribute();
            AttributeValue nameAttr = directoryObject.getAttribute(nameAttribute.toLowerCase());
            String nameAttrValue = "";
            if (nameAttr != null) {
                nameAttrValue = nameAttr.getString();
            }

            String profileName = objectProfile.getName();
            
            OrganizationalUnit orgUnit 
            = new OrganizationalUnit(dn, profileName, nameAttrValue, 
                    directoryObject.getRawAttributes(), 
                    objectProfile.getAttributeMap());
            
            // Organizational units and locations both produce a BusinessUnitEntity, each wrapping
            // its own model object.
            entity = new BusinessUnitEntity(objectProfile, orgUnit);
        } else if (LdapUtil.containsIgnoreCase(objectClasses, "erLocationItem")) {
            
            ObjectProfile objectProfile = ProfileLocator.getProfileByClass(tenantDN, "Location", objectClasses);
            
            String nameAttribute = objectProfile.getNameAttribute();
            AttributeValue nameAttr = directoryObject.getAttribute(nameAttribute.toLowerCase());
            String nameAttrValue = "";
            if (nameAttr != null) {
                nameAttrValue = nameAttr.getString();
            }
            String profileName = objectProfile.getName();
                       
            Location location 
            = new Location(dn, profileName, nameAttrValue, 
                    directoryObject.getRawAttributes(), 
                    objectProfile.getAttributeMap());
            
            entity = new BusinessUnitEntity(objectProfile, location);
        } else if (LdapUtil.containsIgnoreCase(objectClasses, "erBPOrgItem")) {
            
            ObjectProfile objectProfile = ProfileLocator.getProfileByClass(tenantDN, "BusinessPartnerOrganization", objectClasses);
           
            String nameAttribute = objectProfile.getNameAttribute();
            AttributeValue nameAttr = directoryObject.getAttribute(nameAttribute.toLowerCase());
            String nameAttrValue = "";
            if (nameAttr != null) {
                nameAttrValue = nameAttr.getString();
            }
            String profileName = objectProfile.getName();
            
            BusinessPartnerOrg businessPartnerOrg 
            = new BusinessPartnerOrg(dn, profileName, nameAttrValue, 
                    directoryObject.getRawAttributes(), 
                    objectProfile.getAttributeMap());
            
            entity = new BusinessPartnerOrgEntity(objectProfile, businessPartnerOrg);
        } else if (LdapUtil.containsIgnoreCase(objectClasses, "ertenant")) {
            // a tenant entry is returned as a directory system
            AttributeValue ouAttrValue = directoryObject.getAttribute("ou");
            String ouValue = "";
            if (ouAttrValue != null) {
                ouValue = ouAttrValue.getString();
            }
            DirectorySystem directorySystem 
            = new DirectorySystem(dn, ouValue, directoryObject.getRawAttributes());
            
            entity = new DirectorySystemEntity(directorySystem);
        } else {
            // Any entry with none of the container classes above is logged and rejected, even
            // though the DN itself exists.
            SystemLog.getInstance().logError(this,
			"DN NOT FOUND: " + dn.toString());
            throw new ObjectNotFoundException(
                    "com.ibm.itim.dataservices.INVALID_DN");
        }
         
        return entity;
	}


	
	/**
	 * Method to create the overall search criteria
	 * 
	 * @param searchBase The DN of the search base
	 * @param filter search criteria passed in
	 * @param scope the search scope
	 *
	 * @return The search string built for a connector search.
	 */
	private String getSearchFilter( CompoundDN searchBase
			                                   , String filter
			                                   , int scope
			                                   ) 
	{
		// Called before the null check below, so a null searchBase throws here, and that check
		// never sees null. With one DN or none, the filter excludes deleted containers instead of
		// binding to a parent.
		searchBase.first();
		DistinguishedName parentDN = null;
		DistinguishedName orgDN    = null;
		String searchFilter = "";
		
		String parentFilter = "";
		
		// search base <=1 indicates this is a search of the root level containers, don't
		// search for deleted containers
		if(searchBase != null && searchBase.getDNs().size() > 1)
			orgDN = searchBase.get(1);
		else
			searchFilter = "(!(erisdeleted=y))";			

		// Index 2, when present, is the parent container. A three-DN base such as [tenant, org,
		// parent] makes this the erparent bound; with two DNs the organization is used instead.
		if(searchBase.getDNs().size() == 3)
		{
			parentDN = searchBase.get(2);
		}
		
		/*
		 *  Unless a subtree search was specified, the search is bound by
		 *  the erparent value: the parent container if given, otherwise
		 *  the organization. This keeps the search to one level.
		 */
		if(scope != SearchParameters.SUBTREE_SCOPE)
		{
			if(parentDN != null)
				parentFilter = "(erparent=" + parentDN.getAsString() + ")";
			else if(orgDN != null)
				parentFilter = "(erparent=" + orgDN.getAsString() + ")";
		}
		
		
		// The parts are concatenated without their own AND, so each piece, including the caller's
		// filter, must already be a complete parenthesized LDAP filter. An empty caller filter is
		// allowed and adds nothing.
		searchFilter = searchFilter + parentFilter + filter;
		
		String classFilter = getObjectClassFilter();
		
		// Wraps everything in one AND with the object class filter. For example, a two-DN base
		// with ONELEVEL scope and filter "(cn=x)" gives "(&(erparent=<org>)(cn=x)<classFilter>)".
		if(searchFilter != null && searchFilter.length() > 0)
			searchFilter = "(&" + searchFilter + classFilter + ")";
		else
			searchFilter += classFilter;


		return searchFilter;
	}
	
	
	/**
	 * @return The specific object class filter to use
	 */
	private String getObjectClassFilter() {
			
			// The class list matches the classes that lookup() recognizes. A class added here
			// without a branch in lookup() would be found by searches but rejected by lookup().
			Collection objectClasses = new Vector(4);
			objectClasses.add("erLocationItem");
			objectClasses.add("erOrgUnitItem");
			objectClasses.add("erSecurityDomainItem");
			objectClasses.add("erBPOrgItem");
			objectClasses.add("erOrganizationItem");
			objectClasses.add("ertenant");
			
			return LDAPSchemaHelper.getObjectClassSearchFilter(objectClasses);
			
		
	}

	

    /**
     * Method for searching for profiles throughout the organization
     *
     * @param searchContext The logical name context of the entry
     * @param filter search criteria passed in
     * @param params search parameters
     * 
     * @return The results of the search 
     * 
     * @exception com.ibm.itim.dataservices.model.ObjectNotFoundException Error during search
     * 
     */
    public SearchResults searchByFilter (OrganizationalContainerEntity searchContext, String filter,SearchParameters params)
    throws ModelCommunicationException, ObjectNotFoundException
    {
        // The entity's logical context, not its own DN, becomes the search context.
        CompoundDN logicalContext = searchContext.getLogicalNameContext();

//          	set profileName to "" to force full list of containers.
        SearchResults results = searchByFilter(logicalContext,"", filter, params);
        
        return results;
    }

	/**
	 * Method for searching for profiles throughout the organization
	 *
	 * @param searchContext The Distinguished Name for searching a name context
	 * @param filter search criteria passed in
	 * @param params search parameters
	 * 
	 * @return The results of the search 
	 * 
	 * @exception com.ibm.itim.dataservices.model.ObjectNotFoundException Error during search
	 * 
	 */
	public SearchResults searchByFilter (CompoundDN searchContext, String filter,SearchParameters params)
	throws ModelCommunicationException, ObjectNotFoundException
	{
//			set profileName to "" to force full list of containers.
		SearchResults results = searchByFilter(searchContext,"", filter, params);
		
		return results;
	}
    
	
	/**
	 * Method for searching for profile types within a context. 
	 *
	 * @param objProfileName The name of a profile
	 * @param searchContext The Distinguished Name for searching a name context
	 * @param filter search criteria passed in
	 * @param params search parameters
	 * 
	 * @return The results of the search 
	 * 
	 * @exception com.ibm.itim.dataservices.model.ObjectNotFoundException Error during search
	 * 
	 */
	public SearchResults searchByFilter (CompoundDN searchContext, String objProfileName, String filter,SearchParameters params)
	throws ModelCommunicationException, ObjectNotFoundException
	{
	   SearchResults results = null;
	   
	   /*
	    * Searching in a sub tree requires a recursive search...  We must find
	    * all the containers in the tree starting at the base, then search each one in
	    * turn, and combine the results...
	    */
	   if(searchContext.size() == 3
		  && !searchContext.get(1).equals(searchContext.get(2))
		  && params.getScope() == SearchParameters.SUBTREE_SCOPE)
	   {
		  results = searchSubTree(searchContext, objProfileName, filter, params);
	   }
	   else
	   {
		   // All others are handled by the general purpose search method
		   results = search(searchContext, objProfileName,filter,params);
	   }
	   
	   return results;
	}
	
	/**
	 * Executes a ONELEVEL scope search at each tree branch from the given context
	 * @param searchContext The Distinguished Name for searching a name context
	 * @param profileName The name of a profile
	 * @param filter search criteria passed in
	 * @param params search parameters
	 * 
	 * @return The results of the search 
	 * 
	 * @exception com.ibm.itim.dataservices.model.ObjectNotFoundException Error during search
	 * 
	 */
	private SearchResults searchSubTree(CompoundDN searchContext
			                                   , String profileName
			                                   , String filter
			                                   , SearchParameters params
			                                   ) 
	throws ModelCommunicationException, ObjectNotFoundException 
	{
		LDAPSearchResults result = null;
				
		// Works on a copy so the caller's params keep their SUBTREE scope. Each container is then
		// searched one level deep, and the results are merged.
		SearchParameters localCriteria = new SearchParameters(params);
		localCriteria.setScope(SearchParameters.ONELEVEL_SCOPE);
		
		// First, do a one level search at the the current location
		result         = search(searchContext, profileName, filter, localCriteria );
			
		// Get one level searches at all containers below this one...
		RecurseOrgContainerFactory factory = new RecurseOrgContainerFactory();
		Collection col = factory.getAllContainer(searchContext);
		for(Iterator it = col.iterator(); it.hasNext() ; )
		{	
			DistinguishedName orgContainerDN = (DistinguishedName)it.next();
			// Each container search reuses the tenant and the organization from the original
			// context and puts the container at index 2. This relies on searchContext.first()
			// returning the tenant DN.
			CompoundDN newSearchContext = new CompoundDN(searchContext.first());
			newSearchContext.append(searchContext.get(1));
			newSearchContext.replace(2, orgContainerDN);
			
			// Combine the results of the one level search at each container...
			try
			{
	    		// A PartialResultsException from one container is dropped, so the rest of the walk
	    		// continues and the merged result may be incomplete. Other exceptions abort the
	    		// whole subtree search.
	    		result.append(search(newSearchContext, profileName, filter, localCriteria));
			}
			catch(PartialResultsException px1)
			{
				// partial results are ignored
			}				
		}
		
		return result;
	}

	/**
	 * Method for searching for profile types under the search Context. 
	 *
	 * @param profileName The name of a profile
	 * @param searchContext The Distinguished Name for searching a name context
	 * @param filter search criteria passed in
	 * @param params search parameters
	 * 
	 * @return The results of the search 
	 * 
	 * @exception com.ibm.itim.dataservices.model.ObjectNotFoundException Error during search
	 * 
	 */
	private LDAPSearchResults search(CompoundDN searchContext, String profileName, String filter,SearchParameters params)
		   throws ModelCommunicationException, ObjectNotFoundException
	{
	   LDAPSearchResults result;
	   DistinguishedName tenantDN;
	   String searchFilter = "";
	   int    jndiScope 	   = 0;		

		// A context with no DNs has no tenant, so nothing can be resolved. This is rejected before
		// first() is used.
		if(searchContext.getDNs().size() == 0)
			throw new NullPointerException();
	   
	    tenantDN = searchContext.first();

	    ObjectProfile	objProfile  	= null;

       // Handles both filter and objectType Searchcriteria
       // ObjectType Search Crieria handled as follows
       // Lookup on the specified profileType to get objectClass
       // Construct the filter with the objectClass and specified filter
	   
		// a context beneath some container is searched one level,
		// otherwise the whole subtree is searched
		
		if(searchContext != null && searchContext.getDNs().size() >1)
		{
			// This is the JNDI scope used for the actual LDAP call. It is chosen from the context
			// depth and is independent of params.getScope(), which only shapes the filter.
			jndiScope = SearchControls.ONELEVEL_SCOPE;			
		}
		else 
		{
			jndiScope = SearchControls.SUBTREE_SCOPE;
		}

		String cat = "";
	    // An empty or null profile name skips the profile lookup and falls to the general
	    // container filter, which is how the overloads that pass "" get every container type.
	    if ((profileName != null) && (profileName.length() > 0))
	    	objProfile= ProfileLocator.getProfileByName(tenantDN, profileName);
		
		
		if (objProfile != null)
	   	{
			cat = objProfile.getCategory();
			String enRoleClass = LDAPSchemaHelper.getEnroleClassByCategory(cat);
			String customClass =  objProfile.getCustomClass();
			searchFilter = FilterFactory.create(searchContext, filter,params.getScope(), customClass, enRoleClass);

	   	}
		else
		{	
			// With no profile, "Location" is the category used to resolve the physical base, so
			// all container types are assumed to live under that branch.
			cat = "Location";
			searchFilter = getSearchFilter(searchContext, filter, params.getScope());
		 
		}

		
		DITLayout layout = DITLayoutManager.getInstance().getLayout();
		// The logical CompoundDN is mapped to the physical directory DN for the category. The
		// search runs against that physical DN, not the logical one.
		DistinguishedName searchBase
		= layout.getPhysicalContext(searchContext, cat);


		SystemLog.getInstance().logDebug(this,
		"[OrganizationalContainerSearch]Base: " + searchBase.toString());
		SystemLog.getInstance().logDebug(this,
		"[OrganizationalContainerSearch]Search Filter: " + searchFilter);

		NamingEnumeration ldapCol = null;
		
		LdapDao ldapDao = null;
		
		try{
			ldapDao = new LdapDao();
			
			SearchControls cons = SearchControlFactory.create(params,jndiScope);

			// The search is lazy, so entries are read as LDAPSearchResults is iterated. The
			// factory binds each entry to this tenant and profile (the profile may be null).
			ldapCol = ldapDao.lazySearch(searchBase.toString(), searchFilter, cons);
			OrganizationalContainerObjectFactory factory
			= new OrganizationalContainerObjectFactory(tenantDN, objProfile);
			result = new LDAPSearchResults(searchBase, ldapCol, factory);
		}
		catch(NameNotFoundException nef){
			throw new ObjectNotFoundException(nef.getMessage());
		} 
		catch (LDAPServerException se) {
			throw new ModelCommunicationException(se.getMessage());
		}
		catch (NamingException ne){
			throw new ObjectNotFoundException(ne.getMessage());
		} finally {
			// The DAO is closed on every path. A failure while closing is printed and never
			// replaces the search result or the exception already being thrown.
			try{
				if(ldapDao != null) 
					ldapDao.close();
			}
			catch(NamingException fex){
				System.out.println("Exception: " + fex.getMessage());
			}
		}

	   return result;
	}
	
	
	
	

}
