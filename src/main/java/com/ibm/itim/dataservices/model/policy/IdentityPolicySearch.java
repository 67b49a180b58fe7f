/*
 * Finds identity policy entries in the directory, either by reading one entry by distinguished
 * name or by searching a compound search context with a filter. The user-class and service search
 * builds a filter and tries up to three levels of service targeting, from most to least specific,
 * and stops at the first that returns entries. Every search goes through searchByFilter, which
 * either runs one LDAP search or splits a subtree search into one-level searches over each
 * container the context covers. Directory and naming failures become ObjectNotFoundException or
 * ModelCommunicationException.
 */
package com.ibm.itim.dataservices.model.policy;


import com.ibm.log.PDLogger;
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

public class IdentityPolicySearch {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_IdentityPolicySearchEntryExit$__TRC;

    public IdentityPolicySearch() {
    }

    /**
     * Reads the entry and accepts it only if its object classes include erIdentityPolicy, compared
     * without case. The policy is built from the erpolicyitemname value and all attribute values.
     * A missing entry becomes ObjectNotFoundException, and other directory failures become
     * ModelCommunicationException.
     */
    public IdentityPolicyEntity lookup(DistinguishedName dn)
            throws ObjectNotFoundException, ModelCommunicationException {
        LdapDao dao = null;
        IdentityPolicyEntity identityPolicyEntity = null;
        try {
            dao = new LdapDao();
            LDAPObject obj = dao.read(dn.getAsString());
            if (!LdapUtil.containsIgnoreCase(obj.getObjectClasses(), "erIdentityPolicy"))
                throw new ObjectNotFoundException((new StringBuffer()).append("INVALID OBJECT REQUESTED: ").append(dn).toString());
            String policyName = obj.getAttribute("erpolicyitemname").getString();
            IdentityPolicy ip = new IdentityPolicy(dn, policyName, obj.getAttributeValues());
            identityPolicyEntity = new IdentityPolicyEntity(ip);
        }
        catch (NameNotFoundException nefe) {
            throw new ObjectNotFoundException(nefe.getMessage());
        }
        catch (LDAPServerException se) {
            throw new ModelCommunicationException(se.getMessage());
        }
        catch (NamingException jne) {
            throw new ModelCommunicationException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", jne);
        }
        finally {
            // Closing the DAO runs on success and on failure. An error from close is only printed,
            // so it never hides the result or the exception already thrown.
            try {
                if (dao != null)
                    dao.close();
            }
            catch (Exception fx) {
                System.out.println((new StringBuffer()).append("Exception: ").append(fx.getMessage()).toString());
            }
        }
        return identityPolicyEntity;
    }
    
    public SearchResults searchByUserClassAndService(OrganizationalContainerEntity searchContext, String userClass, Service service, SearchParameters params) throws ObjectNotFoundException, ModelCommunicationException {
        return searchByUserClassAndService(searchContext.getLogicalNameContext(), userClass, service, params);
    }
    
    /**
     * A null or empty userClass leaves only the enabled test. For example, userClass "Person" with
     * no service gives "(&(erenabled=true)(eruserclass=Person))".
     */
    public SearchResults searchByUserClassAndService(CompoundDN searchContext, String userClass, Service service, SearchParameters params) throws ObjectNotFoundException, ModelCommunicationException {
        
        // build filter for searching
        String baseFilter = "(erenabled=true)";
        String tmp = "";
        if (userClass != null && userClass.length() > 0) {
            tmp = (new StringBuffer()).append("(eruserclass=").append(userClass).append(")").toString();
            baseFilter = (new StringBuffer()).append(baseFilter).append(tmp).toString();
        }

            
        SearchResults rc = null;
        String filter = "";
        if (service == null) {
            filter = (new StringBuffer()).append("(&").append(baseFilter).append(")").toString();
            rc = searchByFilter(searchContext, filter, params);
        } else {
            // [1] search for item with specific service
            String name = service.getDistinguishedName().getAsString();
            // First pass: only policies that target this exact service instance, matched by its DN
            // string.
            filter = (new StringBuffer()).append("(&").append(baseFilter).append(PolicyFilterFactory.createServiceInstanceTargetFilter(name)).append(")").toString();
            rc = searchByFilter(searchContext, filter, params);
            try {
                if (!rc.isEmpty()) {
                    return rc;
                }
                // [2] search for item with service of specific type
                rc.close();
                String serviceProfileName = "";
                // A hosted service is matched by its host profile name, any other service by its
                // service profile name.
                if (service instanceof HostedService)
                    serviceProfileName = ((HostedService) service).getHostProfileName();
                else
                    serviceProfileName = service.getServiceProfileName();
                filter = (new StringBuffer()).append("(&").append(baseFilter).append(PolicyFilterFactory.createServiceTypeTargetFilter(serviceProfileName)).append(")").toString();
                rc = searchByFilter(searchContext, filter, params);
                if (!rc.isEmpty()) {
                    return rc;
                }
                // [3] search for item targeting all
                rc.close();
                // Last pass: policies that target all services. Its results are returned even when
                // empty.
                filter = (new StringBuffer()).append("(&").append(baseFilter).append(PolicyFilterFactory.createAllTargetFilter()).append(")").toString();
                rc = searchByFilter(searchContext, filter, params);
            }
            catch (PartialResultsException pre) {
                if (rc != null)
                    rc.close();
                throw new ModelCommunicationException(pre.getMessage(), pre);
            }
        }
        
        return rc;
    }
    
    public SearchResults searchByFilter(OrganizationalContainerEntity searchContext, String filter, SearchParameters params) throws ObjectNotFoundException, ModelCommunicationException {
        return searchByFilter(searchContext.getLogicalNameContext(), filter, params);
        
    }

    /**
     * An empty context is rejected with a NullPointerException before any logging or search.
     */
    public SearchResults searchByFilter(CompoundDN searchContext, String filter, SearchParameters params) throws ObjectNotFoundException, ModelCommunicationException {
        if (searchContext.getDNs().size() == 0)
            throw new NullPointerException();
        
        SystemLog.getInstance().logDebug(this, "[IdentityPolicySearch]Search Context: " + searchContext.toString());
        
        LDAPSearchResults rc = null;
        
        // A subtree search is split into per-container one-level searches only when the context
        // has exactly three parts and the second and third differ. Every other case is one direct
        // search.
        if(searchContext.size()==3 &&
        		!searchContext.get(1).equals(searchContext.get(2)) && params.getScope()== SearchParameters.SUBTREE_SCOPE){
        	rc=traverseSubTree(searchContext, filter, params);
        }else{
        	 rc=search(searchContext, filter, params);
        }
 
        return rc;
    }
    
    /**
     * Results start with a one-level search at the context itself. Searches at each container from
     * RecurseOrgContainerFactory are then appended, all using a copy of params whose scope is set
     * to one level, so the caller's params stay unchanged.
     */
    private LDAPSearchResults traverseSubTree(CompoundDN searchContext, String filter, SearchParameters params) throws ModelCommunicationException, ObjectNotFoundException {
        LDAPSearchResults rc = null;

        SearchParameters oneLevelParams=new SearchParameters(params);
		oneLevelParams.setScope(SearchParameters.ONELEVEL_SCOPE);
		/**
		 *  Search one level at the context itself, then at each child container.
		 */
		rc=search(searchContext, filter, oneLevelParams);
		
		RecurseOrgContainerFactory orgContainerFactory=new RecurseOrgContainerFactory();
		Collection busUnits=orgContainerFactory.getAllContainer(searchContext);
		if(busUnits!=null && busUnits.size()>0){
			// The reused context keeps the first two parts of the original. Its third part is then
			// overwritten for each container.
			CompoundDN newSearchContext = new CompoundDN(searchContext.first());
			newSearchContext.append(searchContext.get(1));
			if(searchContext.size()>2){
				newSearchContext.append(searchContext.get(2));
			}
			Iterator buItr=busUnits.iterator();
			while(buItr.hasNext()){
				DistinguishedName buDN=(DistinguishedName)buItr.next();
				// When the context has a third part, each container replaces it. Otherwise the
				// first container is appended and later ones replace it.
				if(newSearchContext.size()>2){
					newSearchContext.replace(2, buDN);
				}else{
				newSearchContext.append((buDN));
				}
				try {
					// If appending one container's results raises PartialResultsException, that
					// container is skipped and the loop goes on to the next.
					rc.append(search(newSearchContext, filter, oneLevelParams));
				} catch (PartialResultsException e) {

				} 
			}
		}
		
		return rc;
		
	}


	private LDAPSearchResults search(CompoundDN searchContext, String filter, SearchParameters params) throws ObjectNotFoundException, ModelCommunicationException{
    	if (searchContext.getDNs().size() == 0)
            throw new NullPointerException();
        Vector controls = new Vector(1);

        // The JNDI scope depends only on the context length: more than one DN means one level, a
        // single DN means subtree. The caller's scope is passed to FilterFactory separately.
        int scope=0;
        if (searchContext != null && searchContext.getDNs().size() > 1)
        	scope = SearchControls.ONELEVEL_SCOPE;
    	else scope = SearchControls.SUBTREE_SCOPE;

    	String cat="IdentityPolicy";
    	DITLayout dit=DITLayoutManager.getInstance().getLayout();
        // The base DN for the search comes from the DIT layout's physical context for the
        // "IdentityPolicy" category.
        DistinguishedName pc=dit.getPhysicalContext(searchContext, cat);
        String searchFilter=FilterFactory.create(searchContext, filter, params.getScope(), "erIdentityPolicy");
        
        
        SystemLog.getInstance().logDebug(this, "[IdentityPolicySearch]Search Filter: "+searchFilter);
        
        LDAPSearchResults idpsr;
        LdapDao dao=null;
        NamingEnumeration nc = null;
        try {
			dao = new LdapDao();
	        SearchControls cons = SearchControlFactory.create(params,scope);
	        // A lazy search returns an enumeration. LDAPSearchResults wraps it with
	        // IdentityPolicyObjectFactory, which builds the returned policy objects.
	        nc = dao.lazySearch(pc.getAsString(), searchFilter, cons);
	        idpsr = new LDAPSearchResults(pc, nc, new IdentityPolicyObjectFactory());
		} catch (NameNotFoundException nefe) {
			// Exceptions are mapped the same way as in lookup: a missing base becomes
			// ObjectNotFoundException, and server or naming errors become
			// ModelCommunicationException.
			throw new ObjectNotFoundException(nefe.getMessage());
		} catch (LDAPServerException lse) {
			throw new ModelCommunicationException(lse.getMessage());
		} catch (NamingException ne) {
			throw new ModelCommunicationException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
		}finally {
			// The DAO is closed once the results object has been built or the search has failed. A
			// close error is only printed.
			try {
				if (dao!=null)
					dao.close();
			} catch (NamingException fx) {
				System.out.println((new StringBuffer()).append("Exception: ").append(fx.getMessage()).toString());
			}
		}
        return idpsr;
    	
    }
    
}
