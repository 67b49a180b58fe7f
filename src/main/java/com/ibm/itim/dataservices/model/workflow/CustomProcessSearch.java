/*
 * Finds custom workflow process definitions stored in LDAP and wraps each hit in a
 * CustomProcessEntity, by direct DN read, by name, by version ID, by caller filter or by service
 * profile. Each lookup maps a logical CompoundDN search context to a physical search base through
 * the DIT layout, and builds a filter that adds the erWorkflowDefinition object class test. Each
 * one opens its own LdapDao and closes it in a finally block, where a failed close is only logged.
 * LDAPServerException becomes ModelCommunicationException, NameNotFoundException becomes
 * ObjectNotFoundException with OBJECT_NOT_FOUND, and any other NamingException becomes
 * ObjectNotFoundException with JNDI_OPERATION_ERROR.
 */
package com.ibm.itim.dataservices.model.workflow;


import com.ibm.log.PDLogger;
import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.result.LDAPSearchResults;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.RecurseOrgContainerFactory;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.Iterator;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

public   class CustomProcessSearch {
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$__TRC;
  
    
    /**
     * Reads one entry at the given DN and builds the entity from all of its attribute values. The
     * catch order matters because NameNotFoundException is a subclass of NamingException: swapped,
     * a missing entry would be reported as a JNDI error rather than as not found.
     */
    public CustomProcessEntity lookup(DistinguishedName dn)
    throws ModelCommunicationException, ObjectNotFoundException {
    	CustomProcessEntity consEntity=null;
    	LdapDao dao = null;
    	try {
    	    dao = new LdapDao();
    	    LDAPObject obj = dao.read(dn.getAsString());
    	    obj.getAttribute(CustomProcess.CUSTOM_PROCESS_ATTR_NAME).getString();
    	    CustomProcess custProcess = new CustomProcess(dn, obj.getAttributeValues());
    	    consEntity = new CustomProcessEntity(custProcess);
    	   
    	} catch (LDAPServerException lse) {
    	    throw new ModelCommunicationException(lse.getMessage(), lse);
    	} catch (NameNotFoundException nnfe) {
    	    throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", nnfe);
    	} catch (NamingException ne) {
    	    throw new ObjectNotFoundException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
    	} finally {
    	    try {
    	        if (dao != null) {
    	            dao.close();
    	        }
    	    } catch (NamingException ne) {
    	        SystemLog.getInstance().logError(this, ne.getMessage(), ne);
    	    }
    	}
    	return consEntity;
    }

    /**
     * Escapes the LDAP filter special characters backslash, asterisk, parentheses and NUL as a
     * backslash plus two hex digits, so a caller's value matches literally instead of acting as a
     * wildcard or closing the filter early. For example a*(b) becomes a\2a\28b\29. Backslash is
     * escaped like the rest, so input already written as \2a is not treated as pre-escaped. A null
     * value throws NullPointerException from length().
     */
    private static String escapeFilterValue(String value) {
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public CustomProcessEntity searchByName(OrganizationalContainerEntity searchContext, String name)
    throws ModelCommunicationException, ObjectNotFoundException {

        // Delegates with the container's logical name context, so both overloads share one search
        // path.
        return searchByName(searchContext.getLogicalNameContext(), name);
    }

    /**
     * Returns the entity for the first entry whose name attribute equals the given name. If more
     * than one entry matches, the iterator's first element wins, and which one that is depends on
     * the collection the DAO returns. An empty or null name is rejected before any LDAP work, and
     * no match throws ObjectNotFoundException.
     */
    public CustomProcessEntity searchByName(CompoundDN searchContext, String name)
         throws ModelCommunicationException, ObjectNotFoundException {

        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
        }

        final String category = "CustomProcess";
        DITLayout layout = DITLayoutManager.getInstance().getLayout();
        DistinguishedName searchBase = layout.getPhysicalContext(searchContext, category);

        String auxClass = LDAPSchemaHelper.getObjectClassSearchFilter("erWorkflowDefinition");
        // For a name x the filter reads (&(nameAttr=x)auxClass), with the object class filter
        // appended inside the AND so only workflow definitions can match.
        String searchFilter = "(&(" + CustomProcess.CUSTOM_PROCESS_ATTR_NAME+ "=" + escapeFilterValue(name) + ")" + auxClass + ")";

        LdapDao dao = null;
        try {
            SearchControls cons;
            // A context with more than one DN gets one-level search controls, and a single-DN
            // context gets subtree ones. The same split is repeated in searchByVersionID.
            if (searchContext.size() > 1) {
                cons = SearchControlFactory.create(SearchControls.ONELEVEL_SCOPE);
            } else {
                cons = SearchControlFactory.create(SearchControls.SUBTREE_SCOPE);
            }

            dao = new LdapDao();
            // The whole result collection is loaded, yet only its first element is used below.
            Collection col = dao.search(searchBase.toString(), searchFilter, cons);
            if (col != null && !col.isEmpty()) {
                Iterator it = col.iterator();
                LDAPObject obj = (LDAPObject)it.next();
                DistinguishedName newDN = new DistinguishedName(obj.getDN());
                CustomProcess cusProcess = new CustomProcess(newDN, obj.getAttributeValues());
                return new CustomProcessEntity(cusProcess);
            } else {
                throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND");
            }
        } catch (LDAPServerException se) {
            throw new ModelCommunicationException(se.getMessage(), se);
        } catch(NameNotFoundException nef) {
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", nef);
        } catch (NamingException ne) {
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
        } finally {
            try {
                if (dao != null) {
                    dao.close();
                }
            } catch (NamingException fex) {
                SystemLog.getInstance().logError(this, fex.getMessage(), fex);
            }
        }
    }

    /**
     * Like searchByName, but the escaped value is tested against both the version attribute and
     * erglobalid, so either identifier finds the process. With versionID v1 the filter is
     * (&(|(versionAttr=v1)(erglobalid=v1))auxClass).
     */
    public CustomProcessEntity searchByVersionID(CompoundDN searchContext, String versionID)
    throws ModelCommunicationException, ObjectNotFoundException {
        if (versionID == null || versionID.length() == 0) {
            throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
        }

    	final String category = "CustomProcess";
    	// The first DN of the context is kept as the tenant, because the recycle bin base is
    	// derived from it rather than from the whole context.
    	DistinguishedName tenantDN = searchContext.get(0);
        DITLayout layout = DITLayoutManager.getInstance().getLayout();
        DistinguishedName searchBase = layout.getPhysicalContext(searchContext, category);

        String auxClass = LDAPSchemaHelper.getObjectClassSearchFilter("erWorkflowDefinition");
        String escapedVersionID = escapeFilterValue(versionID);
        String versionIDFilter = "(|(" + CustomProcess.CUSTOM_PROCESS_ATTR_VERSION + "=" + escapedVersionID + ")(" 
        	                              + "erglobalid" + "=" + escapedVersionID + "))";
        String searchFilter = "(&"+versionIDFilter + auxClass + ")";

        LdapDao dao = null;
        try {
            SearchControls cons;
            if (searchContext.size() > 1) {
                cons = SearchControlFactory.create(SearchControls.ONELEVEL_SCOPE);
            } else {
                cons = SearchControlFactory.create(SearchControls.SUBTREE_SCOPE);
            }

            dao = new LdapDao();
            Collection col = dao.search(searchBase.toString(), searchFilter, cons);
            // The recycle bin is tried only after the normal base yields nothing and only for a
            // context of more than one DN. It reuses the same filter and the scope chosen above,
            // so a single-DN context never reaches this fallback.
            if ((col == null || col.isEmpty()) && searchContext.size() > 1)
            {
            	// search the recycle bin if available
            	searchBase = layout.getRecycleBinContext(tenantDN, category);
            	col = dao.search(searchBase.toString(), searchFilter, cons);
            }
            
            if (col != null && !col.isEmpty()) {
                Iterator it = col.iterator();
                LDAPObject obj = (LDAPObject)it.next();
                
                DistinguishedName newDN = new DistinguishedName(obj.getDN());
                CustomProcess cusProcess = new CustomProcess(newDN, obj.getAttributeValues());
                return new CustomProcessEntity(cusProcess);
            } else {
                throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND");
            }
        } catch (LDAPServerException se) {
            throw new ModelCommunicationException(se.getMessage(), se);
        } catch(NameNotFoundException nef) {
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", nef);
        } catch (NamingException ne) {
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
        } finally {
            try {
                if (dao != null) {
                    dao.close();
                }
            } catch (NamingException fex) {
                SystemLog.getInstance().logError(this, fex.getMessage(), fex);
            }
        }
    }
    
    /**
     * Delegates with the container's logical name context.
     */
    public SearchResults searchByFilter(OrganizationalContainerEntity searchContext, String filter,
                                        SearchParameters params) 
        throws ModelCommunicationException, ObjectNotFoundException {
        return searchByFilter(searchContext.getLogicalNameContext(), filter, params);
    }

    /**
     * Routes a subtree search over a three-DN context whose second and third DNs differ to the
     * recursive walk. In every other case, for example a two-DN context or a one-level scope, a
     * single search() call handles the request. With DNs [tenant, org, org], where the last two
     * are equal, the plain search() handles even a subtree request.
     */
    public SearchResults searchByFilter(CompoundDN searchContext, String filter, SearchParameters params)
        throws ModelCommunicationException, ObjectNotFoundException {

        if (searchContext.size() == 3
            && (!searchContext.get(1).equals(searchContext.get(2))
                    && params.getScope() == SearchParameters.SUBTREE_SCOPE)) {
            return traverseSubTree(searchContext, filter, params);
        }
        return search(searchContext, filter,  params);
    }

    /**
     * Performs a recursive LDAP search. 
     */   
    private LDAPSearchResults traverseSubTree(CompoundDN searchContext, String filter, 
    		 SearchParameters params)
           throws ModelCommunicationException, ObjectNotFoundException {

       LDAPSearchResults result = null;
       // for SUBTREE searches, search the given container at one level first
       SearchParameters oneLevelParams = new SearchParameters(params);
       oneLevelParams.setScope(SearchParameters.ONELEVEL_SCOPE);
       result = search(searchContext, filter, oneLevelParams);
       
       // get all org containers below the search context
       RecurseOrgContainerFactory orgContainer = new RecurseOrgContainerFactory();
       Collection busUnits = orgContainer.getAllContainer(searchContext);
       
       if ( busUnits != null && busUnits.size() > 0){
          // create the search context for each existing container
          CompoundDN newSearchContext = new CompoundDN(searchContext.first());
          newSearchContext.append(searchContext.get(1));
          if (searchContext.size() > 2)
        	  newSearchContext.append(searchContext.get(2));
          Iterator ite = busUnits.iterator();
          
          while( ite.hasNext()){
             DistinguishedName childBuDN = (DistinguishedName) ite.next();
             // use the child container as the last part of the search context
             if (newSearchContext.size() > 2 )
            	 newSearchContext.replace(2, childBuDN);
             else
            	 newSearchContext.append(childBuDN);

             // search the child container at one level
             try {
            	 // A PartialResultsException from one child's search is caught here, so the loop
            	 // goes on to the next container and nothing from that child is appended.
            	 result.append(search(newSearchContext, filter, oneLevelParams));
             } catch (PartialResultsException e) {
                // a partial result exception can be ignored
             }
          }
       }
       return result;
    }

    /**
     * Performs a basic Search in the standard DIT.
     */
    private LDAPSearchResults search(CompoundDN searchContext, String filter,  
    		SearchParameters params)
    	throws ModelCommunicationException, ObjectNotFoundException {

    	final String category = "CustomProcess";
    	DITLayout layout = DITLayoutManager.getInstance().getLayout();
    	DistinguishedName searchBase = layout.getPhysicalContext(searchContext, category);
    	String searchFilter = FilterFactory.create(searchContext, filter, params.getScope(), "erWorkflowDefinition");
    	LdapDao dao = null;

    	try {
    		dao = new LdapDao();
    		SearchControls cons = SearchControlFactory.create(params, SearchControls.SUBTREE_SCOPE);
    		NamingEnumeration col = dao.lazySearch(searchBase.toString(), searchFilter, cons);
    		return new LDAPSearchResults(searchBase, col, new CustomProcessObjectFactory());
    	} catch (LDAPServerException se) {
    		throw new ModelCommunicationException(se.getMessage(), se);
    	} catch(NameNotFoundException nef) {
    		throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", nef);
    	} catch (NamingException ne) {
    		throw new ObjectNotFoundException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
    	} finally {
    		try {
    			if (dao != null) {
    				dao.close();
    			}
    		} catch (NamingException fex) {
    			SystemLog.getInstance().logError(this, fex.getMessage(), fex);
    		}
    	}
    }
    
    /**
     * Delegates with the container's logical name context.
     */
    public SearchResults searchByServiceType(OrganizationalContainerEntity searchContext, 
    		String serviceProfileName, SearchParameters params) 
    throws ModelCommunicationException, ObjectNotFoundException
    {
    	return searchByServiceType(searchContext.getLogicalNameContext(), serviceProfileName, params);
    }
    
    /**
     * Lists workflow definitions tied to a service profile, searched under a context rebuilt as
     * tenant, organization and, only when the input has exactly two DNs, its last DN. So [org, bu]
     * becomes [tenant, org, bu] and [org] becomes [tenant, org]. A three-DN input keeps only its
     * first DN, giving [tenant, org].
     */
    public SearchResults searchByServiceType(CompoundDN searchContext, String serviceProfileName, 
    		SearchParameters params) throws ModelCommunicationException, ObjectNotFoundException 
    {
        final String category = "CustomProcess";
        
        DistinguishedName orgDN = searchContext.first();
        DITLayout layout = DITLayoutManager.getInstance().getLayout();
        // The tenant comes from the naming authority applied to the first DN, not from the
        // caller's context, so callers may pass a context that starts at the organization.
        DistinguishedName tenantDN = layout.getNamingAuthority().getTenantDN(orgDN);
        
        CompoundDN sContext = new CompoundDN(tenantDN);
        
        sContext.append(orgDN);
        
        if ( searchContext.getDNs().size() == 2)
        	sContext.append(searchContext.last());

        DistinguishedName searchBase = layout.getPhysicalContext(sContext, category);

        LdapDao dao = null;
        try
        {
            final String serviceAttr = CustomProcess.CUSTOM_PROCESS_ATTR_SERVICE_PROFILE;
            // The service part of the filter takes three forms. A null name adds no condition. An
            // empty name matches definitions that have no service profile attribute at all. Any
            // other name is an escaped equality match.
            String serviceFilter = "";
            if ( serviceProfileName != null)
            {
            	if ( serviceProfileName.length() > 0)
            		serviceFilter ="("+serviceAttr+"="+ escapeFilterValue(serviceProfileName)+ ")"; 
            	else
            		serviceFilter = "(!(" + serviceAttr+ "=*))";
            }

            // The filter is built from the rebuilt context sContext, not from the caller's, so it
            // describes the same context as the search base.
            String searchFilter = FilterFactory.create(sContext, serviceFilter, 
            		params.getScope(), "erWorkflowDefinition");

            // This search asks SearchControlFactory for a one-level scope, while search() asks for a subtree.
            SearchControls cons = SearchControlFactory.create(params, SearchControls.ONELEVEL_SCOPE);

            dao = new LdapDao();
            NamingEnumeration col = dao.lazySearch(searchBase.toString(), searchFilter, cons);
            return new LDAPSearchResults(searchBase, col, new CustomProcessObjectFactory());
        } catch (LDAPServerException se) {
            throw new ModelCommunicationException(se.getMessage(), se);
        } catch(NameNotFoundException nef) {
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", nef);
        } catch (NamingException ne) {
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
        } finally {
            try {
                if (dao != null) {
                    dao.close();
                }
            } catch (NamingException fex) {
                SystemLog.getInstance().logError(this, fex.getMessage(), fex);
            }
        }
    }
    
}
