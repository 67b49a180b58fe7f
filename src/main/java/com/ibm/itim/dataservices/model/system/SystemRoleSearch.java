package com.ibm.itim.dataservices.model.system;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.result.CompositeSearchResults;
import com.ibm.itim.dataservices.result.FactorySearchResults;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.RecurseOrgContainerFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Looks up and searches system role entries in the directory, mapping directory errors to model
 * exceptions. The org tree under a business unit is walked here with one-level searches, not left
 * to a single subtree search.
 */
public class SystemRoleSearch {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_system_SystemRoleSearchEntryExit$__TRC;

	/** Java logging utility */
	private static PDLogger trace = JLogUtil.getTraceLogger(classFor("com.ibm.itim.dataservices.model.system.SystemRoleSearch"));

	/**
	 * Looks up a system role from the directory.
	 *
	 * @param dn the name of the entry to return.
	 * @return the system role entity corresponding to the distinguished name of
	 *         the system role.
	 * @exception ModelCommunicationException if a connection error occurs between
	 *              the application and the directory.
	 * @exception ObjectNotFoundException if the object cannot be found in the
	 *              directory
	 */
	public SystemRoleEntity lookup(DistinguishedName dn)
	throws ModelCommunicationException, ObjectNotFoundException {

		final String thisMethod = "lookup";
		LDAPObject ldapObj = null;
		LdapDao ldap = null;

		SystemRoleEntity systemRoleEntity = null;

		try {

			// A new connection is opened for each lookup and closed in the finally block.
			ldap = new LdapDao();
			// A missing entry raises NameNotFoundException, which is reported below as
			// ObjectNotFoundException with the requested name.
			ldapObj = ldap.read(dn.getAsString());

			// the entry must carry a role name
			ldapObj.getAttribute("errolename").getString();

			// The entity wraps a role built from the given name and every attribute read from the
			// entry.
			SystemRole systemRole = new SystemRole(dn, new AttributeValues(ldapObj.getAttributes()));

			systemRoleEntity = new SystemRoleEntity(systemRole);

		} catch (NameNotFoundException nfe) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, nfe);
			throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND",
					new Object[] {dn.toString(), nfe.getExplanation(), nfe.getRootCause()});
		} catch (LDAPServerException se) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
			final StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
			throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
		} catch (NamingException ne) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
			final StandardExceptionParameters sep = new StandardExceptionParameters(ne);
			// Other naming errors during a lookup are also reported as not found, not as
			// communication errors.
			throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
		} finally {
			try {
				// The connection is only closed if it was created. A failure to close is only
				// traced, so it never replaces the result or the exception already being thrown.
				if (null != ldap) ldap.close();
			} catch (NamingException ne) {
				trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
			}
		}
		return systemRoleEntity;
	}

	/**
	 * Searches for system roles with names matching the filter criteria, starting
	 * from and parented by the entry specified by <code>searchContext</code>.
	 * The filter uses some of the standard LDAP search filter syntax.
	 *
	 * @param searchContext the container in which to search.
	 * @param filter the filter to apply to the results.
	 * @param params other search parameters, including limits and other
	 *            configuration details.
	 * @return a collection of <code>SystemRoleEntity</code> objects that matched
	 *         the search criteria.
	 * @exception ModelCommunicationException if a connection error occurs between
	 *              the application and the directory.
	 * @exception ObjectNotFoundException if the container was not found.
	 */
	public SearchResults searchByFilter(OrganizationalContainerEntity searchContext, String filter,
	SearchParameters params)
	throws ModelCommunicationException, ObjectNotFoundException {
		return searchByFilter(searchContext.getLogicalNameContext(), filter, params);
	}

	/**
	 * Searches for system roles with names matching the filter criteria, starting
	 * from and parented by the entry specified by <code>searchContext</code>.
	 * The filter uses some of the standard LDAP search filter syntax.
	 *
	 * @param searchContext the container in which to search.
	 * @param filter the filter to apply to the results.
	 * @param params other search parameters, including limits and other
	 *            configuration details.
	 * @return a collection of <code>SystemRoleEntity</code> objects that matched
	 *         the search criteria.
	 * @exception ModelCommunicationException if a connection error occurs between
	 *              the application and the directory.
	 * @exception ObjectNotFoundException if the container was not found.
	 */
	public SearchResults searchByFilter(CompoundDN searchContext, String filter,
	SearchParameters params)
	throws ModelCommunicationException, ObjectNotFoundException {

		// check if we need to traverse subtree
		if (// only if we are dealing with a container that has sub organziational containers (3 comp dn)
			(searchContext.size() == 3)
			// don't do this if either searching under the tenant context for orgs
			// or searching directly under BU for roles
			&& (!searchContext.get(1).equals(searchContext.get(2)))
			// only do this if the search is set to SUBTREE
			&& (params.getScope() == SearchParameters.SUBTREE_SCOPE)) {
			// Only a three-part context whose second and third names differ, searched with SUBTREE
			// scope, is walked container by container. All other contexts go straight to a single
			// search.
			return traverseSubTree(searchContext, filter, params);
		} else {
			return search(searchContext, filter, params);
		}
	}

	/**
	 * Search system roles that are in a particular category
	 *
	 * @param searchContext the container in which to search.
	 * @param category the category of system to search for.
	 * @param params other search parameters.
	 * @return collection of <code>SystemRoleEntity</code> objects that matched
	 *         the search criteria.
	 * @exception ModelCommunicationException if a connection error occurs between
	 *              the application and the directory.
	 * @exception ObjectNotFoundException if the container was not found.
	 */
	public SearchResults searchByCategory(OrganizationalContainerEntity searchContext, int category,
	SearchParameters params)
	throws ModelCommunicationException, ObjectNotFoundException {
		return searchByCategory(searchContext.getLogicalNameContext(), category, params);
	}

	/**
	 * Search system roles that are in a particular category
	 *
	 * @param searchContext the container in which to search.
	 * @param category the category of system to search for.
	 * @param params other search parameters.
	 * @return collection of <code>SystemRoleEntity</code> objects that matched
	 *         the search criteria.
	 * @exception ModelCommunicationException if a connection error occurs between
	 *              the application and the directory.
	 * @exception ObjectNotFoundException if the container was not found.
	 */
	public SearchResults searchByCategory(CompoundDN searchContext, int category,
	SearchParameters params)
	throws ModelCommunicationException, ObjectNotFoundException {

		// For category 2 this gives "(ersystemrolecategory=2)".
		String filter = "(" +
		"ersystemrolecategory" +
		"=" + String.valueOf(category) + ")";

		// The category search goes through searchByFilter, so the same subtree walk rules apply.
		return searchByFilter(searchContext, filter, params);
	}

	/**
	 * Searches for system roles with names matching the filter criteria, starting
	 * from and parented by the entry specified by <code>searchContext</code>.
	 * The filter uses some of the standard LDAP search filter syntax.
	 *
	 * @param searchContext the container in which to search.
	 * @param filter the filter to apply to the results.
	 * @param params other search parameters, including limits and other
	 *            configuration details.
	 * @return a collection of <code>SystemRoleEntity</code> objects that matched
	 *         the search criteria.
	 * @exception ModelCommunicationException if a connection error occurs between
	 *              the application and the directory.
	 * @exception ObjectNotFoundException if the container was not found.
	 */
	private SearchResults search(CompoundDN searchContext, String filter,
	SearchParameters params)
	throws ModelCommunicationException, ObjectNotFoundException {
		final String thisMethod = "search";

		searchContext.first();

		SearchParameters newParams = new SearchParameters(params);
		// A context of several names is searched one level deep. A context of one name, a
		// top-level OU under the tenant, is searched as a subtree.
		if (searchContext.getDNs().size() > 1)
			newParams.setScope(SearchParameters.ONELEVEL_SCOPE);
		else // context is one OU at top level under tenant
			newParams.setScope(SearchParameters.SUBTREE_SCOPE);

		SearchResults searchResults = null;

		// The SystemRole object type is used to get the physical DN context.
		final String SEARCH_OBJECT_TYPE = "SystemRole";

		DITLayout layoutManager = DITLayoutManager.getInstance().getLayout();

		DistinguishedName physicalDN = layoutManager.getPhysicalContext(searchContext, SEARCH_OBJECT_TYPE);
		// The filter is built from the caller's scope, while the directory search below runs with
		// the adjusted scope in newParams.
		String fullFilter = FilterFactory.create(searchContext, filter, params.getScope(), "erSystemRole");

		LdapDao ldap = null;

		try {

			ldap = new LdapDao();
			// Results are read lazily and sorted. The factory turns each entry found under
			// physicalDN into a system role entity.
			SearchResults ldapCol = ldap.sortedLazySearch(physicalDN.toString(), fullFilter, newParams);
			searchResults = new FactorySearchResults(physicalDN, ldapCol, new SystemRoleObjectFactory());

		} catch (NameNotFoundException nfe) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, nfe);
			throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND",
					new Object[] {physicalDN.toString(), nfe.getExplanation(), nfe.getRootCause()});
		} catch (LDAPServerException se) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
			final StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
			throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
		} catch (NamingException ne) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
			final StandardExceptionParameters sep = new StandardExceptionParameters(ne);
			throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
		} finally {
			try {
				// On failure no results hold the connection, so it is closed here.
				if (null == searchResults && null != ldap) ldap.close();
			} catch (NamingException ne) {
				trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
			}
		}
		return searchResults;
	}

	/**
	 * Searches for system roles in the specified search context and
	 * in all of its sub-containers.
	 *
	 * @param searchContext the container to search
	 * @param filter the filter to apply to the system role results
	 * @param params other search parameters
	 * @return a bean representing the search results
	 * @exception ModelCommunicationException if a communication error occurs between
	 *              the application and the directory.
	 * @exception ObjectNotFoundException if an error occurred constructing the object
	 *              or <code>searchContext</code> did not correspond to an existing
	 *              entry.
	 */
	private SearchResults traverseSubTree(CompoundDN searchContext, String filter,
	SearchParameters params)
	throws ModelCommunicationException, ObjectNotFoundException {

		CompositeSearchResults results = new CompositeSearchResults();

		// retrieve results for the current context
		SearchParameters scopedParams = new SearchParameters(params);
		// The current context is searched one level only, because its sub-containers are searched
		// one by one below. A deeper search here would return their roles twice.
		scopedParams.setScope(SearchParameters.ONELEVEL_SCOPE);
		results.append(search(searchContext, filter, scopedParams));

		// retrieve all sub containers
		final RecurseOrgContainerFactory f = new RecurseOrgContainerFactory();
		// Null or empty means there are no sub-containers, and only the current context's roles
		// are returned.
		Collection subBUContainers = f.getAllContainer(searchContext);
		if (subBUContainers != null && subBUContainers.size() > 0) {
			// construct sub context by setting 1st and 2nd level dns
			CompoundDN subContext = new CompoundDN(searchContext.first());
			subContext.append(searchContext.get(1));
			if (searchContext.size() > 2) {
				subContext.append(searchContext.get(2));
			}
			// for each sub container, replace the ou with subcontainer and call search
			Iterator ite = subBUContainers.iterator();
			while (ite.hasNext()) {
				DistinguishedName subDN = (DistinguishedName) ite.next();
				// For a two-part context, the first container is appended, making the size three.
				// Every later container then replaces position 2. A three-part context always
				// takes the replace path.
				if (subContext.size() > 2) {
					subContext.replace(2, subDN);
				} else {
					subContext.append(subDN);
				}
				// The same one-level parameters are used for each container, so every container
				// adds only its own roles to the composite results.
				results.append(search(subContext, filter, scopedParams));
			}
		}

		return results;
	}

	/**
	 * Loads the named class; used to obtain the trace logger of this class.
	 */
	static Class classFor(String dottedClassName) {
		// A missing class is rethrown as an Error, so the static logger setup fails when the class
		// loads rather than later.
		try {
			return Class.forName(dottedClassName);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
