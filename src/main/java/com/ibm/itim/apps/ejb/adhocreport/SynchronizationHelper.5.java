package com.ibm.itim.apps.ejb.adhocreport;
import com.ibm.itim.adhocreport.EntityInfo;
import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.apps.ejb.organization.ProcessingErrorException;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.OrganizationSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.log.Level;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.naming.NamingException;

public class SynchronizationHelper {

	/**
	 * Collects every organizational container below the logical context using a subtree search.
	 * Any failure is rethrown as LdapException carrying only the message.
	 */
	public static ArrayList getOrganizations() throws LdapException {
        final String thisMethod = "getOrganizations";
        final ArrayList orgs = new ArrayList();
        SearchParameters sp = new SearchParameters();
        sp.setScope(SearchParameters.SUBTREE_SCOPE);
        
        String filter = "(objectclass=*)";
        CompoundDN logicalContext = getLogicalContext();
        SearchResults sr = null;
        try {
            OrganizationSearch searchObj = new OrganizationSearch();
            sr = searchObj.searchByFilter(logicalContext, filter, sp);
            SearchResultsIterator itrResults = sr.iterator();
            while (itrResults.hasNext()) {
            	orgs.add(itrResults.next());
            }
        } catch (Exception e) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
                                thisMethod, e.getMessage());
            throw new LdapException(e.getMessage());
        } finally {
            if (sr != null) {
                // The results are closed in every case, including when iterating fails.
                sr.close();
            }
        }
        return orgs;
	}
	
	/**
	 * Builds a one-level search whose category comes from the entity name. The literal names
	 * Service and Account skip getCategory. Anything else needs a category from getCategory, or an
	 * LdapException is thrown.
	 */
	private static SearchRequest getSearchRequest(String entityName) throws LdapException, ProcessingErrorException {
		
		SearchParameters sp = new SearchParameters();
		sp.setScope(SearchParameters.ONELEVEL_SCOPE);
		
		SearchRequest searchRequest = new SearchRequest();
		searchRequest.setFilter("");
		
		// Search one level below the context.
		searchRequest.setSearchParameters(sp);
		
		String category = null;
		// The empty-string checks are redundant next to the equals tests. They would not stop a
		// null entityName from throwing NullPointerException here.
		if (!(entityName.equals("")) && (entityName.equals("Service"))) {
	    	searchRequest.setObjectProfileName("");
	    	category = "Service";
		} else if (!(entityName.equals("")) && (entityName.equals("Account"))){
	    	searchRequest.setObjectProfileName("");
	    	category = "Account";
		} else {   							
	    	category = getCategory(entityName);
	    	if ((!(entityName.equals(""))) && (category != null) && 
	    			((category.equals("OrganizationUnit")) ||
		            (category.equals("Location")) ||
		            (category.equals("Person")) ||
		            (category.equals("BPPerson")) ||
		            (category.equals("Service")) ||
		            (category.equals("Account")) ||
		            (category.equals("Role")))) {
	            // InetOrgPerson is searched under the Person profile. All other listed categories
	            // use the entity name itself as the profile.
	            if (entityName.equalsIgnoreCase("InetOrgPerson")) {
	                searchRequest.setObjectProfileName("Person");
	            } else {
	                searchRequest.setObjectProfileName(entityName);
	            }
	    	} else {
	            // Usually, containers have a NULL profile.
	            //
	            searchRequest.setObjectProfileName(null);
	        }
		}

		if (category == null) {
			throw new LdapException("Invalid Profile: " + entityName);
		}
		
		searchRequest.setCategory(category);

        return searchRequest;
	}
	
	/**
	 * Groups containers by parent DN. For example, A and B under parent P, and C under A, give {P:
	 * [A, B], A: [C]}. A container whose parent DN is null is stored under the null key. Every
	 * element must be an OrganizationalContainerEntity, or a ClassCastException is thrown.
	 */
	public static HashMap getContainerCache(Collection containers)
  		throws ModelCommunicationException, ModelIntegrityException {
		HashMap containerCache = new HashMap();
		ArrayList conts = null;
		Iterator itr = containers.iterator();
		Object obj = null;
		while (itr.hasNext()) {
			OrganizationalContainerEntity oce = (OrganizationalContainerEntity)(itr.next());
			DistinguishedName oceParentDn = (DistinguishedName)(oce.getParentDN());
			obj = containerCache.get(oceParentDn);
			if (obj != null) {
				conts = (ArrayList) obj;
			} else {
				conts = new ArrayList();
			}
			
			conts.add(oce);
			// Put is repeated even when the list was already present. That is harmless because it
			// stores the same list again.
			containerCache.put(oceParentDn, conts);
		}
		
		return containerCache;
	}
	
	/**
	 * A utility method that determines whether the entity type has a self principal.
	 */
	public static boolean hasSelfPrincipal(String entityCategory) {
		boolean applySelf = false;
		if ((entityCategory == null) ||
			(entityCategory.equalsIgnoreCase("Person")) ||
			(entityCategory.equalsIgnoreCase("BPPerson")) ||
			(entityCategory.equalsIgnoreCase("Account")) ||
			(entityCategory.equalsIgnoreCase("SystemUser")) ||
			(entityCategory.equalsIgnoreCase("Service"))) {
			applySelf = true;
		}
		
		return applySelf;
	}
	
	/**
	 * The match ignores case. A null entityName throws NullPointerException.
	 */
	public static boolean hasApplyOrgTree(String entityName) {
		boolean applyOrgTree = false;
		if ((entityName.equalsIgnoreCase("OrganizationalContainer")) ||
				(entityName.equalsIgnoreCase("Location")) ||
				(entityName.equalsIgnoreCase("Organization")) ||
				(entityName.equalsIgnoreCase("OrganizationalUnit")) ||
				(entityName.equalsIgnoreCase("AdminDomain")) ||
				(entityName.equalsIgnoreCase("BPOrganization"))) {
			applyOrgTree = true;
		}
		
		return applyOrgTree;
	}
	
	/**
	 * Any exception raised after the EntityInfo objects are built is logged and not rethrown. Then
	 * commit and accessMap.clear are skipped, and the remaining EntityInfo objects are not closed.
	 * Exceptions thrown while building EntityInfo do reach the caller.
	 */
	public static void synchronizeUserRights(Collection entities, Collection users,
			Collection containers, HashMap accessMap, int batchSize, DistinguishedName tenantDN,
			boolean implicitOnly, Connection conn)
			throws ModelCommunicationException, ModelIntegrityException,
			NamingException, ObjectNotFoundException, SQLException, LdapException,
			RemoteException, ProcessingErrorException,
			EnroleAuthorizationException, FilterConversionSQLException {
    	
		final String thisMethod = "synchronizeUserRights";

		String entityName = null;
		Iterator entitiesItr = entities.iterator();
		PreparedStatement[] stmts = null;
		ArrayList entityList = new ArrayList();
		
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Fetching entity information ...");
		while (entitiesItr.hasNext()) {
			entityName = (String)entitiesItr.next();
			EntityInfo entityInfo = new EntityInfo(entityName, tenantDN, implicitOnly, conn);
			entityList.add(entityInfo);
		}
		
		try {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Creating supervisor cache ...");
			HashMap supervisorCache = Helper.getSupervisors(containers);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Creating domain admin cache ...");
			HashMap adminDomainCache = Helper.getDomainAdmins(containers);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Creating container cache ...");
			HashMap containerCache = SynchronizationHelper.getContainerCache(containers);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Getting all ITIM groups ...");
			Collection groups = getGroups();
			
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Synchronizing user rights for organization list ...");     
			processACI(entityList, users, groups, supervisorCache, adminDomainCache,
					containerCache, batchSize, accessMap, tenantDN, conn);
			
			// Update allowed attributes and create the primary key constraints for each entity
			entitiesItr = entityList.iterator();
			while (entitiesItr.hasNext()) {
				EntityInfo entityInfo = (EntityInfo)entitiesItr.next();
				boolean populateClass = entityInfo.customClassToBeStaged();
				entityName = entityInfo.getEntityName();
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, new StringBuffer().append("Updating allowed attributes for ...").append(entityName).toString());
				updateAllowedAttribsACIs(entityName, conn);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, new StringBuffer().append("Applying primary key constraints for USER_*_").append(entityName).append(" tables ...").toString());
				createPrimaryKeyConstraintsForAccessInfo(entityName, populateClass, conn);
				// Each EntityInfo is closed right after its constraints are created, so it cannot
				// be used after this loop.
				entityInfo.close();
			}
			
			// Clear the access list map at the end.
			//
			if (accessMap != null) {
				accessMap.clear();
			}
			
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Committing changes ...");
			// On an auto-commit connection, calling commit may throw SQLException. That exception
			// would be swallowed by the catch below.
			conn.commit();
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
		}
    }
    
    /**
     * Writes the Person and ProvisioningPolicy dummy rows, then walks every organization's
     * container tree, applying all entities at each container.
     */
    public static void processACI (ArrayList entityList,
    		Collection users, Collection groups, HashMap supervisorCache,
    		HashMap adminDomainCache, HashMap containerCache, int batchSize, HashMap accessCache, 
    		DistinguishedName tenantDN, Connection conn)
    		throws ModelCommunicationException, ModelIntegrityException, ObjectNotFoundException,
    		SQLException, NamingException, RemoteException, ProcessingErrorException,
			EnroleAuthorizationException, LdapException, FilterConversionSQLException {
    	final String thisMethod = "processACI";
    	
    	boolean isOrganizationalContainerMapped = false;
		boolean isPersonMapped = false;
    	boolean isProvPolicyMapped = false;
		EntityInfo ocEntity = null;
		// Only the first entry whose name matches, ignoring case, is used for each of the three
		// special entities. Any later duplicate is ignored here.
		for (int i=0; i < entityList.size(); i++) {
			EntityInfo tempEntity = (EntityInfo)entityList.get(i);
			if (tempEntity.getEntityName().equalsIgnoreCase("OrganizationalContainer")) {
				isOrganizationalContainerMapped = true;
				ocEntity = tempEntity;
				break;
			}
		}
		
		EntityInfo personEntity = null;
		for (int i=0; i < entityList.size(); i++) {
			EntityInfo tempEntity = (EntityInfo)entityList.get(i);
			if (tempEntity.getEntityName().equalsIgnoreCase("Person")) {
				isPersonMapped = true;
				personEntity = tempEntity;
				break;
			}
		}
		
		EntityInfo provPolicyEntity = null;
		for (int i=0; i < entityList.size(); i++) {
			EntityInfo tempEntity = (EntityInfo)entityList.get(i);
			if (tempEntity.getEntityName().equalsIgnoreCase("ProvisioningPolicy")) {
				isProvPolicyMapped = true;
				provPolicyEntity = tempEntity;
				break;
			}
		}
		
		// The dummy rows for Person and ProvisioningPolicy are written before any organization is
		// walked.
		if (isPersonMapped) {
			String[] columnNames = personEntity.getColumnNames();
			PreparedStatement[] stmts = personEntity.getPreparedStatements();
			updateDummyACI(personEntity.getEntityName(), columnNames, users, stmts, batchSize);
		}
		
		if (isProvPolicyMapped) {
			String[] columnNames = provPolicyEntity.getColumnNames();
			PreparedStatement[] stmts = provPolicyEntity.getPreparedStatements();
			updateDummyACI(provPolicyEntity.getEntityName(), columnNames, users, stmts, batchSize);
		}
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Getting the list of organizations ...");
		ArrayList orgs = getOrganizations();
		Iterator orgsItr = orgs.iterator();
		HashMap[] targetClassMaps = new HashMap[entityList.size()];
		boolean bFirstOrganization = true;
		while (orgsItr.hasNext()) {
			OrganizationalContainerEntity oce = (OrganizationalContainerEntity)(orgsItr.next());
            // Fresh target-class maps are fetched from each EntityInfo for every top-level
            // organization, so state from one organization's tree never carries into the next.
            for (int index = 0; index < entityList.size(); index++){
            	targetClassMaps[index] = ((EntityInfo)entityList.get(index)).getTargetClassMap();
            }
            
			// The organization-level rows are written once, from the first organization's parent
			// container. This only happens when OrganizationalContainer is one of the mapped
			// entities.
			if (bFirstOrganization && isOrganizationalContainerMapped) {
     			String[] columnNames = ocEntity.getColumnNames();
     			PreparedStatement[] stmts = ocEntity.getPreparedStatements();
     			boolean populateClass = ocEntity.customClassToBeStaged();
	     		updateOrganizationACI(oce.getParentContainer(), columnNames, users, "Organization",
	     				stmts, batchSize, populateClass);
			}

            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, new StringBuffer().append("Synchronizing User Access Rights for Organization ").append(oce.getDistinguishedName()).toString());
            processACIOrgContainerRecursive(entityList, targetClassMaps, true, oce, users, groups,
    				supervisorCache, adminDomainCache, containerCache, batchSize, accessCache, conn);
			
			bFirstOrganization = false;
        }
    }
    
    
    /**
     * Applies every entity's ACIs to this container, commits, then recurses into its child
     * containers depth-first. Recursion depth follows the depth of the container tree.
     */
    public static void processACIOrgContainerRecursive(ArrayList entityList, HashMap[] targetClassMaps,
    		boolean applyOrgTreeNeeded, OrganizationalContainerEntity oce,
			Collection users, Collection groups, HashMap supervisorCache, 
			HashMap adminDomainCache, HashMap containerCache, int batchSize, 
			HashMap accessCache, Connection conn)
			throws ModelCommunicationException, ObjectNotFoundException, SQLException,
			NamingException, FilterConversionSQLException {
    	final String thisMethod = "processACIOrgContainerRecursive";
	
		Iterator it = entityList.iterator();
		Collection children = null;
		boolean applySelf;
		boolean applyOrgTree;
		
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, new StringBuffer().append("processing ACI for - ").append(oce.getDistinguishedName()).toString());
		int index=0;
		// Each entry has one slot, indexed in entityList order. The entries of targetClassMaps and
		// this array must keep the same order as entityList.
		HashMap[] clonedTargetClassMaps = new HashMap[entityList.size()];
		HashMap keepCopyHashMap = null;

    	while (it.hasNext()) {
			EntityInfo entityInfo = (EntityInfo)it.next();
			String entityName = entityInfo.getEntityName();
			String[] attribsArr = entityInfo.getAttributeNames();
			applySelf = entityInfo.hasSelfPrincipal();
			applyOrgTree = entityInfo.hasApplyOrgTree();
			boolean populateClass = entityInfo.customClassToBeStaged();
			String targetClass = entityInfo.getTargetClass();
			HashMap stargetClassMap = targetClassMaps[index];
			// The caller's array slot is replaced with a copy taken before processing. The map
			// that is passed down and possibly changed is the original object, stargetClassMap.
			targetClassMaps[index] = createClone(stargetClassMap);
			PreparedStatement[] stmt = entityInfo.getPreparedStatements();			

			long start = System.currentTimeMillis();
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, new StringBuffer().append("processing ACI for - ").append(entityName).toString());
			
			processACIOrgContainerSingle(entityName, oce, attribsArr, users, stmt, containerCache, groups, targetClass,
    				applySelf, (applyOrgTreeNeeded && applyOrgTree), populateClass, stargetClassMap, supervisorCache,
    				adminDomainCache, batchSize, accessCache, conn);
			
			long end = System.currentTimeMillis();
			// The clone is taken after processACIOrgContainerSingle has run, so every child starts
			// from the map state this container left behind. Siblings each get their own copy and
			// cannot see each other's changes.
			clonedTargetClassMaps[index] = createClone(stargetClassMap);
			index++;
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, new StringBuffer().append("Time taken to process ACI Sync. for this entity : ").append((end - start)).toString());
    	}

		// Work is committed after each container, so a failure deeper in the tree leaves the
		// ancestors already written.
		if (!conn.getAutoCommit()) {
			conn.commit();
		}
		// This container has been processed, so its cached access
		// information is no longer needed.
		//	
		if (accessCache != null) {
			// This container's cached access entry is removed once it has been committed, so the
			// cache does not keep growing during the walk.
			accessCache.remove(oce.getDistinguishedName());
		}
		
		// Children are looked up by this container's DN, which must equal the parent-DN keys built
		// by getContainerCache. Only the top call passes applyOrgTreeNeeded as true, so
		// descendants never get the org-tree principal applied again.
		Object obj = containerCache.get(oce.getDistinguishedName());
		if (obj != null) {
			children = (Collection)obj;
			Iterator itr = children.iterator();
			while (itr.hasNext()) {
				OrganizationalContainerEntity child = (OrganizationalContainerEntity)(itr.next());
				processACIOrgContainerRecursive(entityList, clonedTargetClassMaps, false, child, users, groups,
        			      supervisorCache, adminDomainCache, containerCache, batchSize, accessCache, conn);
			}
		}

	}
}
