package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.result.CompositeSearchResults;
import com.ibm.itim.dataservices.result.EnumeratedSearchResults;
import com.ibm.itim.dataservices.result.FactorySearchResults;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.RecurseOrgContainerFactory;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

/**
 * This class provides several searches used to locate LDAPObjects 
 * for PersonEntity in the LDAPStore.
 */
public class PersonSearch {	
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$__TRC;
    private static final SystemLog log = SystemLog.getInstance();
    private ObjectProfile objProfile = null;
    private HashMap profileTable = new HashMap();		// keep loaded profile attribute and coresponding filters info
    private Set profileKeys = null;		// keep key set of profileTable, offer quick access	to profileTable, the keys(profile name) to the table. 
	private boolean isMappingChecked = false;	// indicate whether the alias attribute has been checked whether it is mapped
	private boolean isEraliasesMapped = false;	// indicate whether the alias attribute is mapped or not.

    private static PDLogger trace;

    static {
        trace = JLogUtil.getTraceLogger(PersonSearch.class);
    }
    
    
    /**
     * Reads the person or business partner person entry with the given DN.
     *
     * @param dn DistinguishedName of the entry to lookup.
     * @return the PersonEntity, or null if the entry is neither a person nor a business partner person.
     * @throws ModelCommunicationException .
     * @throws ObjectNotFoundException if base does not exists.
     */
    public PersonEntity lookup(DistinguishedName dn) 
        throws ModelCommunicationException, ObjectNotFoundException {

        // Local Variables
        LDAPObject ldapObj = null;
        String name    = "";
        String pfName  = "";
        Map attributeMap = null;
        PersonEntity pi = null;
        Person person =null;
        LdapDao ldDao = null;
        DistinguishedName tenantDN = null;
        final String thisMethod = "lookup()";

        try {
            // get the LDAPObject for this DN
            ldDao = new LdapDao();

            ldapObj = ldDao.read(dn.getAsString());
            
            // Use the layout manager and naming authority to figure out
            // what the DIT looks like.
            DITLayout layout = DITLayoutManager.getInstance().getLayout();
            NamingAuthority namer = layout.getNamingAuthority();

            tenantDN = namer.getTenantDN(dn);
            
            // Now check the objectclass of this LDAPObject to detemine what actual 
            // type of object we are reading.
            Collection objectClasses = ldapObj.getObjectClasses();
            
            // The object class decides the entity type; an entry that is neither class leaves the
            // result null.
            if (LdapUtil.containsIgnoreCase(objectClasses, "erPersonItem")) {
                // this is a person 
                objProfile = ProfileLocator.getProfileByClass(tenantDN, "Person", objectClasses);
                // Without a profile the entry is still built, with an empty name, an empty profile
                // name and no attribute map.
                if (objProfile != null) {
                    name = ldapObj.getAttribute(objProfile.getNameAttribute()).getString();
                    attributeMap = objProfile.getAttributeMap();
                    pfName = objProfile.getName();
                } else {
                    trace.text(Level.DEBUG_MIN, this, thisMethod,"CANNOT FIND PROFILE FOR: "+dn.toString());
                } 
    
                person = new Person(dn, pfName, name, ldapObj.getAttributeValues(), attributeMap);
                pi = new PersonEntity(objProfile, person);

            } else if (LdapUtil.containsIgnoreCase(objectClasses, "erBPPersonItem")) {
                // this is a BP person
                objProfile = ProfileLocator.getProfileByClass(tenantDN, "BPPerson", objectClasses);
                if (objProfile != null) {
                    name = ldapObj.getAttribute(objProfile.getNameAttribute()).getString();
                    attributeMap = objProfile.getAttributeMap();
                    pfName = objProfile.getName();
                } else {
                    trace.text(Level.DEBUG_MIN, this, thisMethod,"CANNOT FIND PROFILE FOR: "+dn.toString());
                } 
    
                person = new Person(dn, pfName, name, ldapObj.getAttributeValues(), attributeMap);
                pi = new BusinessPartnerEntity(objProfile, person);
            }
        } catch (NameNotFoundException nef){
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            Object[] tokens={dn.toString(),nef.getExplanation(),nef.getRootCause()};
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND",tokens);
        } catch (LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters sep=new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(),sep.getTokens());
        } catch (NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters sep=new StandardExceptionParameters(ne);
            throw new ObjectNotFoundException(sep.getMessageId(),sep.getTokens());
        }  finally {
            // A failure while closing is only traced, so it never hides the result or an exception
            // already thrown.
            try {
                if(ldDao != null){
                    ldDao.close();
                }
            } catch (Exception fex) {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
            }    
        }
        
        return pi;
    }
    
    /**
     * Create an objectclass search filter for the given object classes.
     * @param objClasses collection of object classes.
     * @return a String represents the objectclass filter.
     */
    private String getObjectClassFilter(Collection objClasses) {        
        String objFiltPrefix = LDAPSchemaHelper.getObjectClassSearchFilter(objClasses);
        
        return objFiltPrefix;
    }
    
    /**
     * Search for Person entities using a special purpose LDAP filter. 
     *
     * @param searchContext - organizational container from which the search 
     * will start
     * @param filter - a complied LDAP search filter
     * @param params - SearchParameters object containing additional search
     * 				   parameters
     * @return - SearchResults containing the matched Person entities.
     */
    public SearchResults searchByFilter(OrganizationalContainerEntity searchContext, String filter, SearchParameters params)
        throws ModelCommunicationException, ObjectNotFoundException 
    {
    	return searchByFilter(searchContext.getLogicalNameContext(), filter, params);
    }
    
    /**
     * Search for Person entities using a special purpose LDAP filter. 
     *
     * @param searchContext - compoundDN from which the search will start
     * @param filter - a complied LDAP search filter
     * @param params - SearchParameters object containing additional search
     * 				   parameters
     * @return - SearchResults containing the matched Person entities.
     */
    public SearchResults searchByFilter(CompoundDN searchContext, 
                                        String filter, 
                                        SearchParameters params)
        throws ModelCommunicationException, ObjectNotFoundException 
    {
        return searchByFilter(searchContext, "", filter, params);
    }
    
    /**
     * Search for Person entities using a special purpose LDAP filter. 
     *
     * @param searchContext - organizational container from which the search 
     * will start
     * @param profileName - logical name of Person profile
     * @param filter - a compiled LDAP search filter
     * @param params - SearchParameters object containing additional search
     * 				   parameters
     * @return - SearchResults containing the matched Person entities.
     */
    public SearchResults searchByFilter(OrganizationalContainerEntity searchContext, 
    									String profileName, 
                                        String filter, 
                                        SearchParameters params)
        throws ModelCommunicationException, ObjectNotFoundException 
    {
        return searchByFilter(searchContext.getLogicalNameContext(), profileName, filter, params);
    }
    
    /**
     * Search for Person entities using a special purpose LDAP filter. 
     *
     * @param searchContext - compoundDN from which the search will start
     * @param profileName - logical name of Person profile
     * @param filter - a complied LDAP search filter
     * @param params - SearchParameters object containing additional search
     * 				   parameters
     * @return - SearchResults containing the matched Person entities.
     */
    public SearchResults searchByFilter(CompoundDN searchContext, 
    									String profileName,
                                        String filter, 
                                        SearchParameters params)
        throws ModelCommunicationException, ObjectNotFoundException 
    {
        // The profile field is reset on each call, since the search below reuses whatever profile
        // a previous call left in it.
        this.objProfile = null;
        trace.text(Level.DEBUG_MAX, this, "searchByFilter", "scope="+params.getScope()+", filter \""+filter+"), context="+searchContext.toString());
        
        // see if we need to traverse under the search context to do the search possible the
        // parent container and two children containers are nested.
        boolean needTraverse = (searchContext.size()==3) && (!searchContext.get(1).equals(searchContext.get(2)))
            && params.getScope() == SearchParameters.SUBTREE_SCOPE;

        return needTraverse
            ? traverseSubTree(searchContext, "", profileName, filter, params)
            : search(searchContext, profileName, filter, params);
    }

    public SearchResults searchByFilter(CompoundDN   searchContext,  
                                        SearchParameters params,
                                        String       filter, 
                                        String       categoryName)
        throws ModelCommunicationException, ObjectNotFoundException 
    {
        // Same traversal rule as the other overload, but the filter is chosen by category instead
        // of by profile name.
        this.objProfile = null;
        boolean needTraverse = (searchContext.size()==3) && (!searchContext.get(1).equals(searchContext.get(2)))
            && params.getScope() == SearchParameters.SUBTREE_SCOPE;

        return needTraverse
            ? traverseSubTree(searchContext, categoryName, "", filter, params)
            : search(searchContext, categoryName, "", filter, params, null);
    }
    
    /**
     * Traverse the sub trees under the search context and search each valid sub-context
     * util all nested sub-trees are covered.
     * @param searchContext
     * @param categoryName
     * @param profileName
     * @param pattern
     * @param params
     * @return the combined results of all searched sub-contexts
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     */
    private SearchResults traverseSubTree(CompoundDN searchContext, 
                                          String categoryName, 
                                        String profileName, 
                                        String       pattern, 
                                        SearchParameters params)
    	throws ModelCommunicationException, ObjectNotFoundException 
    {
        final String thisMethod = "traverseSubTree()";
        trace.text(Level.DEBUG_MAX, this, thisMethod, "search context:"+searchContext);
        CompositeSearchResults sr = new CompositeSearchResults();
		LdapDao ldapDao = null;
        
    	// search max level one in the current context
        SearchParameters oneLevelParams = new SearchParameters(params);
    	oneLevelParams.setScope(SearchParameters.ONELEVEL_SCOPE);
        oneLevelParams.setSortAttribute(null);                                                
        // The first part of the combined results always comes from the given context, even when no
        // nested containers are found.
        sr.append(search(searchContext, categoryName, profileName, pattern, oneLevelParams, null));

        // find all Bus. Containers under the parent and search each of them one level deep.
        RecurseOrgContainerFactory orgContainer = new RecurseOrgContainerFactory();
        Collection busUnits = orgContainer.getAllContainer(searchContext);

        if (busUnits != null && busUnits.size() > 0) {
            // The new context is rebuilt from the tenant and parent, keeping the original child
            // only when one was given, so that slot 2 can be overwritten for each nested
            // container.
            CompoundDN newSearchContext = new CompoundDN(searchContext.first());
           
            newSearchContext.append(searchContext.get(1));
            if (searchContext.size() > 2) {
            newSearchContext.append(searchContext.get(2));
            }

            try {
        	    // One LdapDao is opened here and shared by every per-container search, instead of
        	    // each search opening its own.
        	    ldapDao = new LdapDao();
        	} catch (NamingException ne){
                throw new ObjectNotFoundException(ne.getMessage());
            } catch (LDAPServerException se){                
                throw new ModelCommunicationException(se.getMessage());
            }
    	
            Iterator ite = busUnits.iterator();
            while (ite.hasNext()) {
                DistinguishedName childBuDN = (DistinguishedName)ite.next();
                // After the first pass the context has three parts, so each later container
                // replaces slot 2 instead of growing the context.
                if (newSearchContext.size() > 2) {
                    newSearchContext.replace(2, childBuDN);
                } else {
                    newSearchContext.append(childBuDN);
                }
            	sr.append(search(newSearchContext, categoryName, profileName, pattern, oneLevelParams, ldapDao));
            }
        } // end search with nested children
        
		return sr;
    }
    
    /**
     * Replace the given attribute names by their mapped names, adding the supervisor
     * and objectclass attributes. 
     */
    private void mapAttributes(Map attributeMap, Collection attributes) {
        final String thisMethod = "mapAttributes()";
        // A null or empty attribute list is left untouched, so it still means all attributes; no
        // object class is added in that case.
        if(attributes!=null && attributes.size()>0){
            trace.text(Level.DEBUG_MAX, this, thisMethod, "Mapping "+attributes.size()+" attributes");
            if(attributeMap!=null && attributeMap.size()>0){
                // The caller's names are copied first because the original collection is cleared
                // and refilled with the mapped names.
                ArrayList copyOfAttributes = new ArrayList(attributes);

                // if supervisor is not included in the attributes 
                // add it to the collection
                if (!copyOfAttributes.contains("ersupervisor")) {
                    copyOfAttributes.add("ersupervisor");
                }
                
                // clear out existing bindings as they will be replaced shortly
                attributes.clear();
    
                Iterator ait = copyOfAttributes.iterator();
                
                while (ait.hasNext()) {
                    String attrName = ((String)ait.next()).toLowerCase();
                    
                    // Names are compared in lower case, and one product attribute may expand to
                    // several LDAP attributes; a name with no mapping is kept as it is.
                    if (attributeMap.containsKey(attrName)) {
                        Vector mappedNames = (Vector)attributeMap.get(attrName);
                        Iterator vit = mappedNames.iterator();
                        
                        while (vit.hasNext()) {
                            String atrName = (String)vit.next();
                            attributes.add(atrName);
                        }
                    } else {
                        attributes.add(attrName);
                    }
                }
            }
            
            // The object class is always requested so the returned entries can be told apart as
            // person or business partner person.
            attributes.add("objectclass");
        }
    }

    /**
     * Add the mapped attributes to the command attributes map
     */
    private void addToMap(Map newMap, Map mapAttribute) {
        Vector attVector = null;

        if (newMap == null) {
            newMap = new HashMap();
        }

        if (mapAttribute != null) {
            Collection keys = mapAttribute.keySet();
            Iterator iter = keys.iterator();

            while (iter.hasNext()) {
                // Keys are stored in lower case to match the lower-cased lookups in mapAttributes.
                String origKey = (String)iter.next();
                String key = origKey.toLowerCase();

                if (newMap.containsKey(key)) {
                    attVector = (Vector)newMap.get(key);
                    attVector.add(mapAttribute.get(origKey));
                } else {
                	attVector = new Vector(3);
                    attVector.add(mapAttribute.get(origKey));
                }

                newMap.put(key, attVector);
            }
        }
    }
    
    /**
     * Search for persons under the search context with profile name and pattern
     */
    private SearchResults search(CompoundDN searchContext, String profileName, String pattern, SearchParameters params) 
        throws ModelCommunicationException, ObjectNotFoundException 
    {
    	return search(searchContext, "", profileName, pattern, params, null);
    }

    /**
     * Search for persons under the search context with category, profile name and pattern
     */
    private SearchResults search(CompoundDN searchContext, String categoryName, String profileName, String pattern, 
    			SearchParameters params, LdapDao ldapDao)
        throws ModelCommunicationException, ObjectNotFoundException {
       
        final String thisMethod = "search()";
        
        DistinguishedName tenantDN = searchContext.first();
        
    	// Search Base
    	String fromCategory = "Person";
        DITLayout layout = DITLayoutManager.getInstance().getLayout();
        // The logical context is turned into the physical directory location that holds Person
        // entries for it.
        DistinguishedName searchBase = layout.getPhysicalContext(searchContext, fromCategory);
        
        // LDAP Search Filter
        String searchFilter="";
       	boolean isOptimize = false;	// check whether enable optimized search
 
        // check profileName is not null
        if(profileName !=null && profileName.trim().length()>0){
            // A blank or null profile name leaves the profile as it was set by the caller's
            // earlier reset, so the category path below is taken.
            objProfile = ProfileLocator.getProfileByName(tenantDN, profileName);
        }
        
        Map attributeMap = new HashMap();    // ldap attribute to product attribute mapping
        Collection defAttrs = new Vector(5);	// this attribute list is one portion of returned attr list of search method, another portion of the returned attr list is get from the filter
        
        // check to see whether we can find associated profile
        if(objProfile!=null){
            String profileCat = objProfile.getCategory();
            String enRoleClass = LDAPSchemaHelper.getEnroleClassByCategory(profileCat);
            searchFilter = FilterFactory.create(searchContext, pattern, params.getScope(), objProfile.getCustomClass(),
            									enRoleClass);
            defAttrs.add(objProfile.getNameAttribute());
            addToMap(attributeMap,objProfile.getAttributeMap());
        }else{
            trace.text(Level.DEBUG_MAX, this, thisMethod, "No profile specified, fetching person profiles");
            Collection objClasses = new Vector(2);

            if (categoryName == null ||categoryName.trim().length()==0) {
            	objClasses.add("erPersonItem");
            	objClasses.add("erBPPersonItem");
            	// if the pattern is empty, the search context has two entries and the search scope
            	// is one level, we can enable optimized search. 
            	if((pattern==null || pattern.length()==0) && (searchContext.size()==2) && (params.getScope()==SearchParameters.ONELEVEL_SCOPE)) {
            		isOptimize = true;
            	}
            } else if (categoryName.equals("Person")) {
            	objClasses.add("erPersonItem");
            } else if (categoryName != null && categoryName.equals("BPPerson")) {
            	objClasses.add("erBPPersonItem");
            }

            // the optimized search passes no object classes to the filter factory 
            if (isOptimize) {
            	searchFilter = FilterFactory.create(searchContext, pattern, params.getScope(), new Vector(0));
            } else {
            	searchFilter = FilterFactory.create(searchContext, pattern, params.getScope(), objClasses);
            }
            
            // search result may have more profile classes
            Collection lpList = ProfileLocator.getProfileByCategory(tenantDN, "Person");
            Iterator it = lpList.iterator();
            ObjectProfile op=null;
            while(it.hasNext()){
                op = (ObjectProfile)it.next();
                defAttrs.add(op.getNameAttribute());
                addToMap(attributeMap,op.getAttributeMap());
            }
            lpList = ProfileLocator.getProfileByCategory(tenantDN, "BPPerson");
            it = lpList.iterator();
            while(it.hasNext()){
                op = (ObjectProfile)it.next();
                defAttrs.add(op.getNameAttribute());
                addToMap(attributeMap,op.getAttributeMap());
            }
        }
        
		try {
            if (ldapDao == null) {
                ldapDao = new LdapDao();
            }
            
			// always search the whole sub tree 
			SearchParameters newParams = new SearchParameters(params);
			// The filter built above already limits matches to the requested scope, so the LDAP
			// search itself always runs over the whole subtree below the physical base.
			newParams.setScope(SearchParameters.SUBTREE_SCOPE);
			// The attribute list is rewritten in place, so the same collection read again below
			// already holds the mapped names.
			Collection atrs = newParams.getAttributes();	// get the passed in attributes name and mapped names and object class
			mapAttributes(attributeMap,atrs);
           
            trace.text(Level.DEBUG_MAX, this, thisMethod, "About to search, sorting by "+newParams.getSortAttribute());                
			
            // put the default attributes from profiles into the return list
            Collection rtnAtrs = newParams.getAttributes();
            if (!rtnAtrs.isEmpty()) {
                rtnAtrs.add("ersupervisor");    // retrieve supervisor
                rtnAtrs.addAll(defAttrs);                	// add default attributes from profile, for instance 'cn'.
            }
            SearchResults sr = ldapDao.sortedLazySearch(searchBase.toString(), searchFilter, newParams);
            PersonObjectFactory personf=new PersonObjectFactory(tenantDN, objProfile);
            return new FactorySearchResults(searchBase, sr ,personf);
         
        } catch(NameNotFoundException nef){
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            Object[] tokens={searchBase.toString(),nef.getExplanation(),nef.getRootCause()};
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND",tokens);
        } catch (LDAPServerException se) {                
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters sep=new StandardExceptionParameters(se.getRootException());                		
            throw new ModelCommunicationException(sep.getMessageId(),sep.getTokens());
        } catch (NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters sep=new StandardExceptionParameters(ne);                		
            throw new ObjectNotFoundException(sep.getMessageId(),sep.getTokens());
        }                   
    }   

    public SearchResults searchByRole(DistinguishedName roleDN, SearchParameters params) 
        throws ModelCommunicationException, ObjectNotFoundException {
    	final String thisMethod = "searchByRole()";
    	// lookup Organizational Container 
    	DITLayout layout = DITLayoutManager.getInstance().getLayout();
    	// The search runs from the organization that holds the role, in the role's tenant.
    	DistinguishedName orgDN = layout.getNamingAuthority().getOrganizationDN(roleDN);
    	DistinguishedName tenantDN = layout.getNamingAuthority().getTenantDN(roleDN);
        CompoundDN searchContext = new CompoundDN(tenantDN);
        searchContext.append(orgDN);
    	
       	// Entries are matched on the role attribute holding the role DN, within both person
       	// classes.
       	String pattern= FilterFactory.create(Person.PERSON_ATTR_ROLE,roleDN.getAsString()); 
        
       	String fromCategory = "Person";  
        DistinguishedName searchBase = layout.getPhysicalContext(searchContext, fromCategory);
                
        // subtree search scope
        int scope = SearchControls.SUBTREE_SCOPE;
        
        // attribute map
        if(params!=null){
            Map attributeMap = new Hashtable();
            Collection tempList = new Vector(5);
            Collection lpList = ProfileLocator.getProfileByCategory(tenantDN, "Person");
			// Business partner person profiles are added to the person profile list so one loop
			// covers both.
			lpList.addAll(ProfileLocator.getProfileByCategory(tenantDN, "BPPerson"));
            Iterator it = lpList.iterator();
            while(it.hasNext()){
                ObjectProfile op = (ObjectProfile)it.next();
                tempList.add(op.getNameAttribute());
                addToMap(attributeMap,op.getAttributeMap());
            }

            Collection rtnAtrs = params.getAttributes();    // get the passed in attributes name and mapped names
            if(rtnAtrs!=null && !rtnAtrs.isEmpty()){
                mapAttributes(attributeMap,rtnAtrs);
                rtnAtrs.addAll(tempList);
            }
        }
               
        String searchFilter="";
           
        // search result may have more profile classes
        Collection objClasses = new Vector(2);
        objClasses.add("erPersonItem");
		objClasses.add("erBPPersonItem");
        String filterPrefix = getObjectClassFilter(objClasses);
        // The role term and the object class term are joined with AND.
        searchFilter = "(&"+pattern+filterPrefix+")";

        trace.text(Level.DEBUG_MAX, this, thisMethod, "\n[PersonSearch]"+ "base: "+searchBase.toString());
        trace.text(Level.DEBUG_MAX, this, thisMethod, "\n[PersonSearch]"+ "Search Filter: "+searchFilter);

        LdapDao ldapDao = null;
        try {  		
            ldapDao = new LdapDao();            
            SearchControls constraints = SearchControlFactory.create(params, scope);
            NamingEnumeration ldapCol = ldapDao.lazySearch(searchBase.toString(),searchFilter,constraints);
            PersonObjectFactory personFactory=new PersonObjectFactory(tenantDN, objProfile);
            return new FactorySearchResults(searchBase,new EnumeratedSearchResults(ldapCol),personFactory);
        } catch (NameNotFoundException nef) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            Object[] tokens={searchBase.toString(),nef.getExplanation(),nef.getRootCause()};
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND",tokens);
        } catch (LDAPServerException se){            
                trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
                StandardExceptionParameters sep=new StandardExceptionParameters(se.getRootException());
                throw new ModelCommunicationException(sep.getMessageId(),sep.getTokens());
        } catch (NamingException ne) {
      	    trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
      	    StandardExceptionParameters sep=new StandardExceptionParameters(ne);
            throw new ObjectNotFoundException(sep.getMessageId(),sep.getTokens());
        } finally {
        	try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
        	} catch (Exception fex) {
        		trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
        	}
        }   
    }
    
    /**
     * Search for Person entities with the given alias under organizational container
     * This search will traverse all nested search containers.
     *
     * @param searchContext - organizational container from which the search 
     * will start
     * @param alias - the alias to search for 
     * @param params - SearchParameters object containing additional search
     * 				   parameters
     * @return - SearchResults containing the matched Person entities.
     */
    public SearchResults searchByAlias(OrganizationalContainerEntity searchContext, String alias, SearchParameters params)
        throws ModelCommunicationException, ObjectNotFoundException 
    {
    	return searchByAlias(searchContext.getLogicalNameContext(), alias, params);
    }
    
    /**
     * Search for Person entities with the given alias under the compoundDN container
     *
     * @param searchContext - compoundDN from which the search will start
     * @param alias - the alias to search for 
     * @param params - SearchParameters object containing additional search
     * 				   parameters
     * @return - SearchResults containing the matched Person entities.
     */
    public SearchResults searchByAlias(CompoundDN searchContext, String alias, SearchParameters params)
        throws ModelCommunicationException, ObjectNotFoundException
    {
    	
    	String pattern= "";
    	DistinguishedName tenantDN;
    	
    	Collection profiles;
    	// Whether any profile maps the alias attribute is worked out once per instance and then
    	// reused on later calls.
    	if (!isMappingChecked) {
	    	tenantDN = searchContext.first();
	    	profiles = getProfiles(tenantDN);
	    	
	    	// determine whether the profiles' alias attribute is mapped
	    	isEraliasesMapped = isEraliasesMapped(profiles);
	    	isMappingChecked = true;
    	}
    	
    	// When no profile maps the alias attribute, one plain alias filter covers every profile.
    	if (!isEraliasesMapped) {
    		// the alias attribute is not mapped, search it directly 
    		pattern = FilterFactory.create(Person.PERSON_ATTR_ALIAS, alias); 
    	} else {
    		// The per-profile table is built once and then reused; it holds the mapped alias
    		// attribute and the custom class filter for each profile.
    		if  (profileTable.size() == 0) {
    			tenantDN = searchContext.first();
    			profiles = getProfiles(tenantDN);
    			profileTable = loadProfilesForSearch(profiles);
    			profileKeys = profileTable.keySet();
    		}		
    		
    		// Each profile contributes an AND of its own alias attribute and its class filter, and
    		// the terms are joined by OR, for example
    		// (|(&(aliasA=x)(classA))(&(aliasB=y)(classB))).
    		StringBuffer finalSearchFilter = new StringBuffer(1024);
        	finalSearchFilter.append("(|");
        	Iterator pit = profileKeys.iterator();
        	while (pit.hasNext()) {
        		Vector temp = (Vector)profileTable.get(pit.next());
        		finalSearchFilter.append("(&");
        		finalSearchFilter.append(FilterFactory.create((String)temp.get(0), alias));
        		finalSearchFilter.append((String)temp.get(1));
        		finalSearchFilter.append(")");
        	}
        	
        	finalSearchFilter.append(")");
        	pattern = finalSearchFilter.toString();
    	}  	
    	return searchByFilter(searchContext, "", pattern, params);	
    }
    
    /**
     * Get all profile records of person category and businessPersonCategory
     * 
     * @param tenantDN
     * @return collection of profiles
     */
    private Collection getProfiles(DistinguishedName tenantDN){
    	Vector profileNames = new Vector();
    	Collection personProfiles = ProfileLocator.getProfileByCategory(tenantDN, "Person");
		Collection bpPersonProfiles = ProfileLocator.getProfileByCategory(tenantDN, "BPPerson");
		profileNames.addAll(personProfiles);
		profileNames.addAll(bpPersonProfiles);
		return profileNames;
    }
    
    /**
     * Determine whether the alias attribute is mapped
     * 
     * @param profiles
     * @return true if mapped, otherwise false
     */
    private boolean isEraliasesMapped(Collection profiles) {
    	boolean isEraliasesMapped = false;
    	ObjectProfile objProfile = null;
    	String attName = "";
    	Iterator pit = profiles.iterator();
    	while (pit.hasNext()) {
			objProfile = (ObjectProfile)pit.next();
			attName = objProfile.getMappedAttribute(Person.PERSON_ATTR_ALIAS);
			// A profile whose mapped name differs from the default alias attribute name means the
			// alias is mapped; a profile that maps no alias attribute leaves it as it is.
			if (attName != null && !attName.equals(Person.PERSON_ATTR_ALIAS)) {
				isEraliasesMapped = true;
				break;
			}
    	}
    	return isEraliasesMapped;
    }
    
    /**
     * Create profile table. The key of the table is profile name, and the 
     * value is a vecotr list which contains mapped person alias field name and
     * the custom filter.
     * 
     * @param profiles
     * @return profile table
     */
    private HashMap loadProfilesForSearch(Collection profiles) {
    	HashMap profileMap = new HashMap();
    	ObjectProfile objProfile = null;
    	String attName = "";
    	String searchFilter = "";
    	Iterator pit = profiles.iterator();
    	while (pit.hasNext()) {
    		Vector temp = new Vector();
			objProfile = (ObjectProfile)pit.next();
			attName = objProfile.getMappedAttribute(Person.PERSON_ATTR_ALIAS);
			searchFilter = FilterFactory.create(objProfile.getCustomClass());
			temp.add(attName);
			temp.add(searchFilter);
			// Profiles are keyed by name, so two profiles with the same name keep only the last
			// one.
			profileMap.put(objProfile.getName(), temp);
    	}
    	return profileMap;
    }
    
    /**
     * Search for person entities with the given profile name and name under a compoundDN container.
     * This method is an overloaded version of the following method. It provides a default search scope of 
     * one level under the given search context, thus the search will occur only one level down from the
     * searchContext.
     *
     * @param searchContext - compoundDN from which the search will start
     * @param profileName - profile name
     * @param name - name
     * @return - SearchResults containing the matched Person entities.
     */
    public SearchResults searchByName(CompoundDN searchContext, String profileName, String name) 
    throws ModelCommunicationException, ObjectNotFoundException 
    {
    	SearchParameters params = new SearchParameters();
    	params.setScope(SearchParameters.ONELEVEL_SCOPE);
    	return searchByName(searchContext, profileName, name, params);
    }

    /**
     * Search for person entities with the given profile name and name under a compoundDN container
     *
     * @param searchContext - compoundDN from which the search will start
     * @param profileName - profile name
     * @param name - name
     * @param params - SearchParameters object containing additional search
     * 				   parameters
     * @return - SearchResults containing the matched Person entities.
     */
    public SearchResults searchByName(CompoundDN searchContext, String profileName, String name, SearchParameters params)
        throws ModelCommunicationException, ObjectNotFoundException {
       	
        final String thisMethod = "searchByName()";
        
        DistinguishedName tenantDN = searchContext.first();
        
        // Search Base
    	String fromCategory = "Person";
        DITLayout layout = DITLayoutManager.getInstance().getLayout();
       
        layout.getPhysicalContext(searchContext, fromCategory);
        String pattern="";
        
        // only one level and subtree scopes are used; anything else falls back to one level
        int scope = params.getScope();
        if (scope != SearchParameters.ONELEVEL_SCOPE && scope != SearchParameters.SUBTREE_SCOPE){
        	params.setScope(SearchParameters.ONELEVEL_SCOPE);	        	
        }
        
        // The profile left by an earlier call is cleared so that a blank profile name searches all
        // person profiles.
        objProfile = null;
        
        if(profileName !=null && profileName.trim().length()>0){
             objProfile = ProfileLocator.getProfileByName(tenantDN, profileName); 
        }
         
        String searchFilter="";
         
        if(objProfile!=null){
            String profileCat = objProfile.getCategory();
            String enroleClass = LDAPSchemaHelper.getEnroleClassByCategory(profileCat);
            pattern = FilterFactory.create(objProfile.getNameAttribute(),name);
            searchFilter = FilterFactory.create(searchContext, pattern, params.getScope(), objProfile.getCustomClass(), enroleClass);
        }else{
            trace.text(Level.DEBUG_MAX, this, thisMethod, "No profile specified, fetching all person profiles");

            int count = 0;
            StringBuffer sb = new StringBuffer(); 
            Collection lpList = ProfileLocator.getProfileByCategory(tenantDN, "Person");
            Iterator it = lpList.iterator();
            ObjectProfile op=null;
            while(it.hasNext()){
                op = (ObjectProfile) it.next();
                // Each profile adds a term matching its own class and its own name attribute
                // against the given name.
                sb.append("(&");
                sb.append(FilterFactory.create(LdapDao.ATTRDEF_OBJCLASS,op.getCustomClass()));
                sb.append(FilterFactory.create(op.getNameAttribute(),name));
                sb.append(")");
                count++;
            }
            lpList = ProfileLocator.getProfileByCategory(tenantDN, "BPPerson");
            it = lpList.iterator();
            while(it.hasNext()){
                op = (ObjectProfile) it.next();
                sb.append("(&");
                sb.append(FilterFactory.create(LdapDao.ATTRDEF_OBJCLASS,op.getCustomClass()));
                sb.append(FilterFactory.create(op.getNameAttribute(),name));
                sb.append(")");
                count++;
            }

            // The OR wrapper is only added when more than one term was built; a single term is
            // used as it is.
            if(count>1){
               pattern = "(|"+sb.toString()+")";
            }else{
               pattern = sb.toString();
            }
            trace.text(Level.DEBUG_MAX, this, thisMethod,"Person name filter is :-"+pattern);
             
            Collection objClasses = new Vector(2);
            objClasses.add("erPersonItem");
			objClasses.add("erBPPersonItem");
            searchFilter = FilterFactory.create(searchContext, pattern, params.getScope(), objClasses); 
        }
         
        // The finished filter is passed on, and the context may still be traversed there when
        // scope is subtree.
        return searchByFilter(searchContext, searchFilter, params);
    }

}
