package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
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
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

/**
 * Provides a namespace-specific search capability for Administrative Domain
 * objects. Administrative Domain searches can only take place underneath a
 * valid container in the Administrative Domain namespace.
 * <p>
 * Since Administrative Domain lookup is accomplished by searching for objects
 * underneath a valid OrganizationalContainer, this facility directly supports
 * that.
 * <p>
 */
public class AdminDomainSearch {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$__TRC;
    public AdminDomainSearch() {
    }

    /**
     * Lookup an Administrative Domain object, given its distinguished name. A
     * DN is returned by some search operations rooted somewhere in the
     * Administrative Domain namespace.
     * <p>
     * <b>Note:</b> there is no guarantee that the AdministrativeDomain returned
     * will be managed using the ITIM entity. It is possible that it will be a
     * non-managed AdministrativeDomain. At the moment there is no way to
     * determine whether the AD is managed or not.
     * 
     * @throws com.ibm.itim.dataservices.model.ModelCommunicationException
     * @throws com.ibm.itim.dataservices.model.ObjectNotFoundException could not
     *         find an Administrative Domain AdminDomainEntity AdministrativeDomain
     */
    public AdminDomainEntity lookup(DistinguishedName dn)
            throws ModelCommunicationException,
                   ObjectNotFoundException {

        DirectoryObjectSearch dirSearch = new DirectoryObjectSearch();
        ObjectProfile objProfile = null;
        DirectoryObject dirObj = dirSearch.lookup(dn).getDirectoryObject();
        Collection objCol = dirObj.getObjectClasses();
        String enRoleClass = LDAPSchemaHelper
            .getEnroleClassByCategory("SecurityDomain");
        String profileName = "";
        String entityName = "";
        Map mapAttrs = null;

        // if the security domain object class is not one of the objClass, this
        // should be an invalid dn
        if (!LdapUtil.containsIgnoreCase(objCol, enRoleClass)) {
            Object[] tokens = new Object[] {dn.toString()};
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.INVALID_DN", tokens);
        } // end if

        // Resolve the tenant, then the profile for the entity name and attributes.
        NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
        // Profiles are tenant-scoped, so the tenant of the DN is resolved before the profile is
        // looked up by the entry's object classes.
        DistinguishedName tenantDN = namer.getTenantDN(dn);
        objProfile = ProfileLocator.getProfileByClass(tenantDN,
                                                      "SecurityDomain",
                                                      objCol);

        // When no profile matches, the entity is still built with an empty profile name, an empty
        // entity name and a null attribute map.
        if (objProfile != null) {
            String nameAttribute = objProfile.getNameAttribute();
            // This assumes the entry holds the profile's name attribute.
            entityName = dirObj.getAttribute(nameAttribute).getString();
            mapAttrs = objProfile.getAttributeMap();
            profileName = objProfile.getName();
        }

        AdminDomain unit = new AdminDomain(dn, profileName, entityName, dirObj
                .getRawAttributes(), mapAttrs);
        return new AdminDomainEntity(objProfile, unit);
    }

    /**
     * Search for Administrative Domain objects using a container as base. A DN
     * is returned by some search operations rooted somewhere in the
     * Administrative Domain namespace.
     * <p>
     * 
     * @param searchContext the OrganizationalContainer to use as search base
     * @param filter this is an LDAP filter which narrows down the search. Is
     *        filter is empty string search all (equivalent to null filter).
     * @params params this is a structure of search parameters, including but not
     *         limited to: sort / sort-direction, maximum returned, time limit,
     *         scope, etc. See the SearchParams class for more details.
     * @return A SearchResults object containing the results of the search
     * @throws com.ibm.itim.dataservices.model.ObjectNotFoundException The
     *         searchContext did not exist
     * @throws com.ibm.itim.dataservices.model.ModelCommunicationException
     */
    public SearchResults searchByFilter(
            OrganizationalContainerEntity searchContext,
            String filter, SearchParameters params)
            throws ObjectNotFoundException, ModelCommunicationException {
        // The container's logical name context is used as the compound search base, so the subtree
        // handling in the CompoundDN overload applies here as well.
        return searchByFilter(searchContext.getLogicalNameContext(),
                              filter,
                              params);
    }

    /**
     * Search for Administrative Domain objects using an arbitrary DN. A DN is
     * returned by some search operations rooted somewhere in the Administrative
     * Domain namespace.
     * <p>
     * 
     * @param searchContext A DN describing the context to perform the search on
     * @param filter A filter to narrow down the search. If the filter is null,
     *        match anything.
     * @param params A structure of search parameters, including but not limited
     *        to: sort / sort-direction, maximum returned, time limit, scope,
     *        etc. See the SearchParams class for more details.
     * @return A SearchResults object containing the results of a search
     */
    public SearchResults searchByFilter(CompoundDN searchContext, String filter,
            SearchParameters params)
            throws ObjectNotFoundException, ModelCommunicationException {

        // Only a three-element context whose second and third DNs differ, searched with subtree
        // scope, is walked container by container; every other case goes straight to a single
        // search. The first element is used as the tenant DN by search(), and the later elements
        // are used as the container path.
        return ((searchContext.size() == 3) &&
                       !searchContext.get(1).equals(searchContext.get(2)) &&
                       (params.getScope() == SearchParameters.SUBTREE_SCOPE)) ? 
                		   traverseSubTree(searchContext, filter, params) : search (searchContext, filter, params);
    }

    /**
     * This method is to search for Administrative Domain objects. The search
     * context must resolve to a valid physical context. This is really just a
     * helperclass that allows traverseSubTree() and
     * searchByFilter(OrganizationalContainerEntity ...) and
     * (searchByFilter(CompoundDN...)) to share search code.
     * <p>
     * 
     * @param searchContext the CompoundDN to use as search base
     * @param filter this is an LDAP filter which narrows down the search. Is
     *        filter is empty string search all (equivalent to null filter).
     * @params params this is a structure of search parameters, including but not
     *         limited to: sort / sort-direction, maximum returned, time limit,
     *         scope, etc. See the SearchParams class for more details.
     * @return A SearchResults object containing the results of the search
     * @throws com.ibm.itim.dataservices.model.ObjectNotFoundException The
     *         searchContext did not exist
     * @throws com.ibm.itim.dataservices.model.ModelCommunicationException
     */
    private LDAPSearchResults search(CompoundDN searchContext,
                                     String filter,
                                     SearchParameters params)
            throws ModelCommunicationException, ObjectNotFoundException {

        final String thisMethod = "search()";
        String search_base = "";
        LdapDao ldapDao = null;
        LDAPSearchResults results = null;
        DistinguishedName tenantDN;
        int jndiScope = 0;

        // A null or empty context leaves no tenant to search under and is rejected with
        // IllegalArgumentException.
        if (searchContext != null && searchContext.getDNs().size() != 0) {
            tenantDN = searchContext.first();
        } else {
            throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
        } // end if

        // A single-DN context (the tenant alone) is searched over the whole subtree. A context
        // with a container part is searched one level under its physical base.
        if (searchContext.getDNs().size() > 1) {
            jndiScope = SearchControls.ONELEVEL_SCOPE;
        } else {
            jndiScope = SearchControls.SUBTREE_SCOPE;
        } // end if

        String searchFilter = "erSecurityDomainItem";

		String cat = "SecurityDomain";
		Collection profiles= ProfileLocator.getProfileByCategory(searchContext.first(), cat);

        	// The first SecurityDomain profile of the tenant is taken. An empty collection makes
        	// next() throw NoSuchElementException, so the tenant must define at least one such
        	// profile.
        	ObjectProfile op = (ObjectProfile)profiles.iterator().next();

        String customClass = op.getCustomClass();
        // The default object class "erSecurityDomainItem" is passed along with the profile's
        // custom class, and FilterFactory combines them with the caller's filter and scope.
        searchFilter = FilterFactory
            .create(searchContext, filter, params.getScope(),
                    customClass, searchFilter);

        try {
            ldapDao = new LdapDao();

            SearchControls cons = SearchControlFactory.create(params, jndiScope);

            DITLayout layout = DITLayoutManager.getInstance().getLayout();
            // The physical base must be calculated according to the context in which
            // search is performed.
            DistinguishedName searchBase = layout.getPhysicalContext(searchContext, cat);
            trace.text(Level.DEBUG_MAX, this, thisMethod,
                       "Base: " + searchBase.toString());
            trace.text(Level.DEBUG_MAX, this, thisMethod,
                       "Search Filter: " + searchFilter);

            search_base = searchBase.toString(); // Category is hard coded in for this class
            // The search is lazy. Entries are read through the enumeration after this method
            // returns, and the factory converts each entry into an AdminDomainEntity for the
            // tenant and profile.
            NamingEnumeration ldapCol = ldapDao.lazySearch(search_base, searchFilter, cons);
            // create a factory to convert ldap search result to AdminDomainEntity
            AdminDomainObjectFactory factory = new AdminDomainObjectFactory(
                    tenantDN, op);

            results = new LDAPSearchResults(searchBase, ldapCol, factory);
        } catch (NameNotFoundException nef) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            Object[] tokens = new Object[3];
            tokens[0] = search_base;
            tokens[1] = nef.getExplanation();
            tokens[2] = nef.getRootCause();
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND",
                                              tokens);
        } catch (LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters sep = new StandardExceptionParameters(
                    se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep
                    .getTokens());
        } catch (NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
        } finally {
            // An exception raised while closing is only traced, so it never hides the result or an
            // exception thrown above.
            try {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            } catch (Exception fex) {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
            }
        }

        return results;
    }

    /**
     * <p>
     * This method is to search for Administrative Domain objects by traverseSubTree
     * Private method.
     */
    private LDAPSearchResults traverseSubTree(CompoundDN searchContext, String filter, SearchParameters params)
            throws ModelCommunicationException, ObjectNotFoundException {
        LDAPSearchResults result = null;
        // A copy is made so the caller's params keep their original scope; only the copy is
        // narrowed to one level.
        SearchParameters oneLevelParams = new SearchParameters(params);
        oneLevelParams.setScope(SearchParameters.ONELEVEL_SCOPE);
        // The base container is searched one level deep first, and each child container found
        // below is then searched one level deep, so the union covers the subtree without a real
        // subtree search.
        result = search(searchContext, filter, oneLevelParams);
        RecurseOrgContainerFactory orgContainer = new RecurseOrgContainerFactory();
        Collection busUnits = orgContainer.getAllContainer(searchContext);
        if (busUnits != null && busUnits.size() > 0) {
            DistinguishedName childBuDN = null;
            // The context is rebuilt from the first two DNs plus the optional third, and its third
            // slot is then reused for each child container in turn.
            CompoundDN newSearchContext = new CompoundDN(searchContext.first());
            newSearchContext.append(searchContext.get(1));
            if (searchContext.size() > 2) {
                newSearchContext.append(searchContext.get(2));
            }
            for (Iterator ite = busUnits.iterator(); ite.hasNext();) {
                childBuDN = (DistinguishedName) ite.next();
                // After the first child is appended the size is 3, so every later child replaces
                // slot 2 instead of growing the context. For example, [tenant, root, a] becomes
                // [tenant, root, b].
                if (newSearchContext.size() > 2) {
                    newSearchContext.replace(2, childBuDN);
                } else {
                    newSearchContext.append(childBuDN);
                }
                try {
                    // A PartialResultsException from one child is skipped so the remaining
                    // children are still searched. Any other exception ends the whole traversal.
                    result.append(search(newSearchContext, filter, oneLevelParams));
                } catch (PartialResultsException pre) {
                    // a failed business unit does not stop the remaining ones
                    continue;
                } // try-end
            } // for-end
        } // if-end
        return result;
    } // Method-end

    /**
     * Trace logger.
     */
    private static PDLogger trace = JLogUtil
        .getTraceLogger(classForName("com.ibm.itim.dataservices.model.domain.AdminDomainSearch"));

	/**
	 * This is the trace logger initialiser. A class that cannot be loaded is rethrown as
	 * NoClassDefFoundError, so the static initialisation fails instead of continuing without a
	 * logger.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
