/*
 * Reads and searches host selection policy entries in LDAP. lookup reads one entry by DN, confirms
 * its object classes include erHostSelectionPolicy, and wraps it in a HostSelectionPolicyEntity.
 * The userClass and serviceProfile search methods build a filter that requires erenabled=true,
 * optionally AND it with escaped attribute tests, and hand it to searchByFilter. searchByFilter
 * either runs one LDAP search or walks the context's organizational containers with one-level
 * searches and merges the results. Each LDAP access opens its own LdapDao and closes it in a
 * finally block.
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
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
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
 * HostSelectionPolicySearch
 * 
 */

public class HostSelectionPolicySearch {
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$__TRC;

    /**
     * lookup
     * 
     * @param dn
     * @return HostSelectionPolicyEntity
     * @throws ObjectNotFoundException
     * @throws ModelCommunicationException
     */
    public HostSelectionPolicyEntity lookup(DistinguishedName dn) throws ObjectNotFoundException,
            ModelCommunicationException {
        // Assigned only on the success path; every catch below throws, so the return is reached
        // only after a successful read.
        HostSelectionPolicyEntity pwPolicy;
        LdapDao ldapDAO = null;
        try {
            // A fresh DAO per call, released in the finally block whether the read succeeds or
            // fails.
            ldapDAO = new LdapDao();
            LDAPObject ldapObj = ldapDAO.read(dn.getAsString());

            // The object class check ignores case; a DN that names some other kind of entry is
            // reported as ObjectNotFoundException rather than returned as the wrong type.
            Collection objCol = ldapObj.getObjectClasses();
            String enRoleClass = "erHostSelectionPolicy";
            if (!LdapUtil.containsIgnoreCase(objCol, enRoleClass)) {
                throw new ObjectNotFoundException("INVALID OBJECT REQUESTED: " + dn);
            }

            String name = ldapObj.getAttribute("erpolicyitemname").getString();
            // The policy gets the DN, the erpolicyitemname value and the entry's full attribute
            // set.
            HostSelectionPolicy hsSelPolicy = new HostSelectionPolicy(dn, name, ldapObj.getAttributeValues());
            pwPolicy = new HostSelectionPolicyEntity(hsSelPolicy);

        }
        catch (NameNotFoundException nef) {
            // NameNotFoundException is a NamingException subclass, so this catch must stay ahead
            // of the general NamingException catch or a missing entry would be reported as a
            // communication error.
            throw new ObjectNotFoundException(nef.getMessage());
        }
        catch (LDAPServerException se) {
            throw new ModelCommunicationException(se.getMessage());
        }
        catch (NamingException ne) {
            throw new ModelCommunicationException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
        }
        finally {
            // A failure while closing is only printed, so it never replaces the result or an
            // exception already being thrown.
            try {
                if (ldapDAO != null) {
                    ldapDAO.close();
                }
            }
            catch (Exception fex) {
                System.out.println("Exception: " + fex.getMessage());
            }
        }

        return pwPolicy;
    }

    /**
     * @param searchContext
     * @param userClass
     * @param params
     * @return SearchResults
     * @throws ObjectNotFoundException
     * @throws ModelCommunicationException
     */
    public SearchResults searchByUserClass(OrganizationalContainerEntity searchContext, String userClass,
            SearchParameters params) throws ObjectNotFoundException, ModelCommunicationException {
        // The entity overloads pass the container's logical name context to the CompoundDN
        // version.
        return searchByUserClass(searchContext.getLogicalNameContext(), userClass, params);
    }

    /**
     * @param searchContext
     * @param userClass
     * @param params
     * @return SearchResults
     * @throws ObjectNotFoundException
     * @throws ModelCommunicationException
     */
    public SearchResults searchByUserClass(CompoundDN searchContext, String userClass, SearchParameters params)
            throws ObjectNotFoundException, ModelCommunicationException {
        // With userClass "a*b" the filter becomes (&(erenabled=true)(eruserclass=a\2ab)); with
        // null or empty userClass only enabled policies are matched.
        String filter = "(erenabled=true)";
        if (userClass != null && userClass.length() > 0) {
            filter = "(&" + filter + "(" + "eruserclass" + "=" + escapeFilterValue(userClass) + "))";
        }
        return searchByFilter(searchContext, filter, params);
    }

    /**
     * @param searchContext
     * @param serviceProfile
     * @param params
     * @return SearchResults
     * @throws ObjectNotFoundException
     * @throws ModelCommunicationException
     */
    public SearchResults searchByServiceProfile(OrganizationalContainerEntity searchContext, String serviceProfile,
            SearchParameters params) throws ObjectNotFoundException, ModelCommunicationException {
        return searchByServiceProfile(searchContext.getLogicalNameContext(), serviceProfile, params);
    }

    /**
     * @param searchContext
     * @param serviceProfile
     * @param params
     * @return SearchResults
     * @throws ObjectNotFoundException
     * @throws ModelCommunicationException
     */
    public SearchResults searchByServiceProfile(CompoundDN searchContext, String serviceProfile, SearchParameters params)
            throws ObjectNotFoundException, ModelCommunicationException {
        String filter = "(erenabled=true)";
        if (serviceProfile != null && serviceProfile.length() > 0) {
            // Same pattern as searchByUserClass, testing erobjectprofilename instead of
            // eruserclass.
            filter = "(&" + filter + "(" + "erobjectprofilename" + "=" + escapeFilterValue(serviceProfile) + "))";
        }
        return searchByFilter(searchContext, filter, params);
    }

    /**
     * @param searchContext
     * @param userClass
     * @param serviceProfile
     * @param params
     * @return SearchResults
     * @throws ObjectNotFoundException
     * @throws ModelCommunicationException
     */
    public SearchResults search(OrganizationalContainerEntity searchContext, String userClass, String serviceProfile,
            SearchParameters params) throws ObjectNotFoundException, ModelCommunicationException {
        return search(searchContext.getLogicalNameContext(), userClass, serviceProfile, params);
    }

    /**
     * @param searchContext
     * @param userClass
     * @param serviceProfile
     * @param params
     * @return SearchResults
     * @throws ObjectNotFoundException
     * @throws ModelCommunicationException
     */
    public SearchResults search(CompoundDN searchContext, String userClass, String serviceProfile,
            SearchParameters params) throws ObjectNotFoundException, ModelCommunicationException {
        // Either test may be left out; with both the filter is
        // (&(erenabled=true)(eruserclass=X)(erobjectprofilename=Y)), and with neither the bare
        // (erenabled=true) is used without an AND wrapper.
        String filter = "(erenabled=true)";

        String uClass = "";
        if (userClass != null && userClass.length() > 0) {
            uClass = "(eruserclass=" + escapeFilterValue(userClass) + ")";
        }

        String sProfile = "";
        if (serviceProfile != null && serviceProfile.length() > 0) {
            sProfile = "(erobjectprofilename=" + escapeFilterValue(serviceProfile) + ")";
        }
        if (uClass.length() > 0 || sProfile.length() > 0) {
            filter = "(&" + filter + uClass + sProfile + ")";
        }
        return searchByFilter(searchContext, filter, params);
    }

    /**
     * The filter is passed on unchanged and is not escaped here, so any values embedded in it must
     * already be escaped by the caller.
     */
    public SearchResults searchByFilter(OrganizationalContainerEntity searchContext,
                                        String filter,
                                        SearchParameters params)
                                        throws ObjectNotFoundException, ModelCommunicationException {
        return searchByFilter(searchContext.getLogicalNameContext(), filter, params);
    }

    public SearchResults searchByFilter(CompoundDN searchContext,
                                        String filter,
                                        SearchParameters params)
                                        throws ObjectNotFoundException, ModelCommunicationException {
        // An empty context is rejected with a NullPointerException before any logging or LDAP
        // access.
        if (searchContext.getDNs().size() == 0) {
            throw new NullPointerException();
        }
        SystemLog.getInstance().logDebug(this,  "[HostSelectionPolicySearch]Search Context: " + searchContext.toString());
        LDAPSearchResults result;
        // Only a context of exactly three DNs whose second and third entries differ, searched with
        // subtree scope, takes the container walk; every other case runs a single search. params
        // must be non-null because its scope is read here.
        if (searchContext.size() == 3 && !searchContext.get(1).equals(searchContext.get(2)) && params.getScope() == SearchParameters.SUBTREE_SCOPE) {
          result = traverseSubTree(searchContext,filter,params);
        } else {
          result = search(searchContext,filter,params);
        }
        return result;
    }

    /**
    *
    * @param searchContext
    * @param filter
    * @param params
    * @throws ModelCommunicationException
    * @throws ObjectNotFoundException
    */
   @SuppressWarnings("unchecked")
   private LDAPSearchResults traverseSubTree(CompoundDN searchContext,
                                    String filter, SearchParameters params)
                                    throws ModelCommunicationException, ObjectNotFoundException {
       LDAPSearchResults result = null;
       // Works on a copy so the caller's SearchParameters keep their subtree scope; every search
       // in the walk uses one-level scope.
       SearchParameters newParams = new SearchParameters(params);
       newParams.setScope(SearchParameters.ONELEVEL_SCOPE);
       // This first one-level search covers policies directly under the given context itself.
       result = search(searchContext,filter,newParams);
       RecurseOrgContainerFactory orgContainerFactory = new RecurseOrgContainerFactory();
       // Containers beneath the context; each one gets its own one-level search below.
       Collection busUnitCol = orgContainerFactory.getAllContainer(searchContext);
       if (busUnitCol!=null && busUnitCol.size()>0) {
           // Rebuilds a context from the first two DNs plus the third, whose slot is then
           // overwritten with each child container in turn. Since this method is reached only with
           // three DNs, the replace branch is the one taken.
           CompoundDN buSearchContext = new CompoundDN(searchContext.first());
           buSearchContext.append(searchContext.get(1));
           if (searchContext.size() > 2) {
             buSearchContext.append(searchContext.get(2));
           }
           Iterator<DistinguishedName> ite = busUnitCol.iterator();
           while (ite.hasNext()) {
               DistinguishedName childBuDN = ite.next();
               if (buSearchContext.size()>2) {
                   buSearchContext.replace(2,childBuDN);
               } else {
                   buSearchContext.append(childBuDN);
               }
               try {
                   // A PartialResultsException from one container's search or append is dropped,
                   // so that container adds nothing and the loop continues; other exceptions end
                   // the whole walk.
                   result.append(search(buSearchContext,filter,newParams));
               } catch (PartialResultsException prex) {
                   //ignore the exception
               }
           }
       }
       return result;
   }

    /**
     *
     * @param searchContext
     * @param filter
     * @param params
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     */
    @SuppressWarnings("unchecked")
    private LDAPSearchResults search(CompoundDN searchContext,
                                     String filter,
                                     SearchParameters params)
                                     throws ObjectNotFoundException, ModelCommunicationException {
        if (searchContext.getDNs().size() == 0) {
            throw new NullPointerException();
        }
        // LDAP scope comes from the size of the context: more than one DN gives one-level, a
        // single DN gives subtree. The caller's SearchParameters scope is passed separately to
        // FilterFactory.
        int searchScope = SearchControls.ONELEVEL_SCOPE;
        Vector returnAttrs = new Vector(1);
        if (searchContext != null && searchContext.getDNs().size() > 1) {
        	searchScope = SearchControls.ONELEVEL_SCOPE; // when there is more than one DN
        } else {
        	searchScope = SearchControls.SUBTREE_SCOPE; // when DN is null, i.e. search from root
        }
        String cat = "HostSelectionPolicy";
        DITLayoutManager ditMgr = DITLayoutManager.getInstance();
        DITLayout layout = ditMgr.getLayout();
        // The DIT layout maps the logical context and the HostSelectionPolicy category to the
        // physical base DN that is searched.
        DistinguishedName searchBase = layout.getPhysicalContext(searchContext, cat);
        // FilterFactory combines the caller's filter with the context, the requested scope and the
        // erHostSelectionPolicy object class.
        String searchFilter = FilterFactory.create(searchContext, filter, params.getScope(), "erHostSelectionPolicy");
        SystemLog.getInstance().logDebug(this, "[HostSelectionPolicySearch]Search Filter: " + searchFilter);
        LDAPSearchResults ldapMult;
        LdapDao ldapDAO = null;
        try {
            ldapDAO = new LdapDao();

            SearchControls searchCont = SearchControlFactory.create(params, searchScope);
            // lazySearch returns an enumeration that LDAPSearchResults wraps, using
            // HostSelectionPolicyObjectFactory to turn each entry into a policy object.
            NamingEnumeration ldapCol = ldapDAO.lazySearch(searchBase.getAsString(), searchFilter, searchCont);
            ldapMult = new LDAPSearchResults(searchBase, ldapCol, new HostSelectionPolicyObjectFactory());
        }

        catch (NameNotFoundException nef) {
            // Same exception mapping as lookup: a missing base becomes ObjectNotFoundException,
            // and other naming errors become ModelCommunicationException.
            throw new ObjectNotFoundException(nef.getMessage());
        }
        catch (LDAPServerException se) {
            throw new ModelCommunicationException(se.getMessage());
        }
        catch (NamingException ne) {
            throw new ModelCommunicationException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
        }
        finally {
            try {
                if (ldapDAO != null) {
                    ldapDAO.close();
                }
            }
            catch (NamingException fex) {
                System.out.println("Exception: " + fex.getMessage());
            }
        }
        return ldapMult;
    }

    /**
     * Escapes an assertion value for use in an LDAP search filter (RFC 4515).
     */
    private static String escapeFilterValue(String value) {
        // Each backslash, asterisk, parenthesis and NUL becomes a backslash plus two hex digits,
        // so "a(b)" becomes a\28b\29. Every character is examined exactly once, so an inserted
        // backslash is never escaped again. All other characters are copied unchanged. value must
        // be non-null; the callers check this before calling.
        StringBuilder sb = new StringBuilder(value.length());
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
    
}
