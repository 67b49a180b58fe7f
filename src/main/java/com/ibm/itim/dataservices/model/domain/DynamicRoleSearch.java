package com.ibm.itim.dataservices.model.domain;


import com.ibm.log.PDLogger;
import com.ibm.itim.common.AttributeValue;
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
import com.ibm.itim.dataservices.result.LDAPSearchResults;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.RecurseOrgContainerFactory;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

/**
 * Facilitates information retrieval of dynamic role data from the LDAP server.
 */
public class DynamicRoleSearch {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$__TRC;

	/**
	 * Retrieve a dynamic role object with the given dn.
	 * 
	 * @param dn
	 *            the dn of the dynamic role
	 * @return a dynamic role entity with the attributes set to specified dynamic role
	 * @throws ModelCommunicationException
	 *             failed to communicate with back end store
	 * @throws ObjectNotFoundException
	 *             failed to retrieve the dynamic role
	 */
	public DynamicRoleEntity lookup(DistinguishedName dn)
			throws ModelCommunicationException, ObjectNotFoundException {

		DynamicRole dynamicRole = null;
		LdapDao ldapDao = null;
		DynamicRoleEntity entity = null;

		try {
			ldapDao = new LdapDao();
			LDAPObject ldapObj = ldapDao.read(dn.getAsString());

			Collection objClasses = ldapObj.getObjectClasses();

			// An entry that exists but lacks the erDynamicRole object class is reported the same
			// way as a missing DN.
			if (LdapUtil.containsIgnoreCase(objClasses, "erDynamicRole") == false) {
				throw new ObjectNotFoundException("com.ibm.itim.dataservices.INVALID_DN");
			}

			AttributeValue rolename = ldapObj.getAttribute(Role.ROLE_ATTR_NAME);
			String name;
			// A role without a name attribute gets an empty name instead of null.
			if (rolename == null)
				name = "";
			else
				name = rolename.getString();

			// create the domain object and populate it
			dynamicRole = new DynamicRole(dn, name, ldapObj.getAttributeValues());
			entity = new DynamicRoleEntity(dynamicRole);
		} catch (NameNotFoundException nnfe) {
			throw new ObjectNotFoundException("com.ibm.itim.dataservices.INVALID_DN", nnfe);
		} catch (com.ibm.itim.dataservices.ldap.LDAPServerException lse) {
			throw new ModelCommunicationException(
					"com.ibm.itim.dataservices.ldap.SERVER_NOT_AVAILABLE", lse);
		} catch (NamingException ne) {
			throw new ObjectNotFoundException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
		} finally {
			// A failure while closing the DAO is logged, not thrown, so it never hides the result
			// or the original exception.
			try {
				if (ldapDao != null) {
					ldapDao.close();
				}
			} catch (NamingException e) {
				SystemLog.getInstance().logError(this, e.getMessage(), e);
			}
		}
		// This is non-null whenever no exception is thrown, since every path that skips
		// construction throws.
		return entity;
	}

	/**
	 * Searches for role entities within the given org container.
	 * 
	 * @param searchContext
	 *            the organizational container
	 * @param filter
	 *            the search filter
	 * @param params
	 *            the parameters to tuning the attributes returned by the ldap search and the scope
	 *            of the search operation.
	 * @return a collection containing role items matching the search criterion
	 * @throws ModelCommunicationException
	 *             failed to communicate with back end store
	 * @throws ObjectNotFoundException
	 *             failed to retrieve the specified object
	 */
	public SearchResults searchByFilter(OrganizationalContainerEntity searchContext, String filter,
			SearchParameters params) throws ModelCommunicationException, ObjectNotFoundException {

		return searchByFilter(searchContext.getLogicalNameContext(), filter, params);

	}

	/**
	 * Searches for role entities within the given org container.
	 * 
	 * @param searchContext
	 *            the logical name context of the organizational container
	 * @param filter
	 *            the search filter
	 * @param params
	 *            the parameters to tuning the attributes returned by the ldap search and the scope
	 *            of the search operation.
	 * @return a collection containing role items matching the search criterion
	 * @throws ModelCommunicationException
	 *             failed to communicate with back end store
	 * @throws ObjectNotFoundException
	 *             failed to retrieve the specified object
	 */
	public SearchResults searchByFilter(CompoundDN searchContext, String filter,
			SearchParameters params) throws ModelCommunicationException, ObjectNotFoundException {
		LDAPSearchResults lResults = null;
		// a subtree search below a sub-container is done one level at a time
		// over the container and all of its child containers
		if (searchContext.size() == 3 && !searchContext.get(1).equals(searchContext.get(2))
				&& params.getScope() == SearchParameters.SUBTREE_SCOPE) {
			lResults = traverseSubTree(searchContext, filter, params);
		} else {
			lResults = search(searchContext, filter, params);
		}
		return lResults;

	}

	/**
	 * Traverse the subtree to get all the dynamicroles.
	 * 
	 * @param searchContext
	 *            the logical name context to start from
	 * @param filter
	 *            the search filter
	 * @param params
	 *            the search parameters
	 * @return a collection containing role items matching the search criterion
	 * @throws ModelCommunicationException
	 *             failed to communicate with back end store
	 * @throws ObjectNotFoundException
	 *             failed to retrieve the specified object
	 */
	private LDAPSearchResults traverseSubTree(CompoundDN searchContext, String filter,
			SearchParameters params) throws ModelCommunicationException, ObjectNotFoundException {
		LDAPSearchResults result = null;
		SearchParameters oneLevelParams = new SearchParameters(params);
		oneLevelParams.setScope(SearchParameters.ONELEVEL_SCOPE);

		// Objects directly under the starting container are collected first with one-level scope;
		// child containers are searched in the loop below.
		result = search(searchContext, filter, oneLevelParams);

		RecurseOrgContainerFactory orgContainer = new RecurseOrgContainerFactory();
		Collection busUnits = orgContainer.getAllContainer(searchContext);

		// A null or empty container collection leaves only the results of the starting container.
		if (busUnits != null && busUnits.size() > 0) {
			// prepare the one level search context
			CompoundDN newSearchContext = new CompoundDN(searchContext.first());
			newSearchContext.append(searchContext.get(1));

			if (searchContext.size() > 2) {
				newSearchContext.append(searchContext.get(2));
			}

			Iterator iter = busUnits.iterator();
			while (iter.hasNext()) {
				DistinguishedName childBuDN = (DistinguishedName) iter.next();
				// Once a third DN is present it is replaced rather than appended, which keeps the
				// context at three DNs for every child.
				if (newSearchContext.size() > 2) {
					newSearchContext.replace(2, childBuDN);
				} else {
					newSearchContext.append(childBuDN);
				}
				LDAPSearchResults sublResults;
				// A PartialResultsException from one child drops only that child's results; the
				// remaining children are still searched, and other exceptions propagate.
				try {
					sublResults = search(newSearchContext, filter,
							oneLevelParams);
					result.append(sublResults);
				} catch (PartialResultsException e) {
					// results of this child container are skipped
				}
			}
		}
		return result;
	}

	/**
	 * search for the dynamic roles under the given search context
	 * 
	 * @param searchContext
	 *            the logical name context to search under
	 * @param filter
	 *            the search filter
	 * @param params
	 *            the search parameters
	 * @return the search results
	 * @throws ModelCommunicationException
	 *             failed to communicate with back end store
	 * @throws ObjectNotFoundException
	 *             failed to retrieve the specified object
	 */
	private LDAPSearchResults search(CompoundDN searchContext, String filter, SearchParameters params)
			throws ModelCommunicationException, ObjectNotFoundException {

		// output parameters
		LDAPSearchResults results = null;
		NamingEnumeration ldapCol = null;

		// ldap search filter
		String searchFilter = FilterFactory.create(searchContext, filter, params.getScope(),
				"erDynamicRole");

		int searchScope = SearchControls.SUBTREE_SCOPE;
		Collection searchContextDNs = searchContext.getDNs();

		// A context with more than one DN names an organizational container, so the LDAP scope is
		// narrowed to one level; a single-DN context (the organization) is searched as a subtree.
		if (searchContextDNs.size() > 1) {
			// search under organizational containers
			searchScope = SearchControls.ONELEVEL_SCOPE;
		} else {
			// search under organization
			searchScope = SearchControls.SUBTREE_SCOPE;
		}

		SystemLog.getInstance().logDebug(this, "[search()]Search Filter: " + searchFilter);
		// get dn of physical context in DIT for dynamic roles
		final String cat = "DynamicRole";
		DITLayout layout = DITLayoutManager.getInstance().getLayout();
		// The search base is the physical DIT location for the "DynamicRole" category under this
		// context, not the context DN itself.
		DistinguishedName searchBase = layout.getPhysicalContext(searchContext, cat);
		LdapDao ldapDao = null;

		try {
			ldapDao = new LdapDao();
			final SearchControls cons = SearchControlFactory.create(params, searchScope);
			// The lazy search returns an enumeration that is wrapped, not read, here; the DAO is
			// still closed in the finally block.
			ldapCol = ldapDao.lazySearch(searchBase.toString(), searchFilter, cons);

			results = new LDAPSearchResults(searchBase, ldapCol, new DynamicRoleObjectFactory());
		} catch (LDAPServerException se) {
			// Only the message is carried over here; unlike lookup, the cause is not chained.
			throw new ModelCommunicationException(se.getMessage());
		} catch (NameNotFoundException nef) {
			throw new ObjectNotFoundException(nef.getMessage());
		} catch (NamingException ne) {
			throw new ObjectNotFoundException(ne.getMessage());
		} finally {
			try {
				if (ldapDao != null) {
					ldapDao.close();
				}
			} catch (NamingException fex) {
				SystemLog.getInstance().logError(this, fex.getMessage(), fex);
			}
		}

		return results;

	}
}
