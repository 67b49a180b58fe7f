/*
 * Reads and searches role entries in an LDAP directory and turns them into role entities. lookup
 * reads one entry by DN and chooses a dynamic or plain role wrapper from its object classes. The
 * searchByFilter overloads send a compound context either to one search or, when the context has
 * three differing parts under subtree scope, to traverseSubTree. traverseSubTree runs one-level
 * searches on the context and on each organizational container below it, and joins them into one
 * composite result. search builds the filter, maps the logical context to a physical base and
 * wraps a lazy sorted LDAP search.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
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
import com.ibm.itim.dataservices.result.FactorySearchResults;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.RecurseOrgContainerFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

import javax.naming.NamingException;

public class RoleSearch {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$__TRC;
	/**
	 * Used by search to trace each exception at DEBUG_MIN before it is rethrown as a model
	 * exception.
	 */
	private static PDLogger trace = JLogUtil.getTraceLogger(RoleSearch.class);

	public RoleEntity lookup(DistinguishedName dn) throws ModelCommunicationException,
	        ObjectNotFoundException {
		RoleEntity obj = null;
		LdapDao ldao = null;
		try {
			ldao = new LdapDao();
			LDAPObject ldapObject = ldao.read(dn.getAsString());
			Collection objClasses = ldapObject.getObjectClasses();
			AttributeValue attr = ldapObject.getAttribute(Role.ROLE_ATTR_NAME);
			// Defaults to an empty name when the entry lacks the role-name attribute, so the role
			// constructors never get null.
			String name = "";
			if (attr != null) {
				name = attr.getString();
			}

			// erDynamicRole is tested first, so an entry listing both classes becomes a
			// DynamicRoleEntity and not a plain RoleEntity.
			if (LdapUtil.containsIgnoreCase(objClasses, "erDynamicRole")) {
				DynamicRole dynamicRole = new DynamicRole(dn, name, ldapObject.getAttributeValues());
				obj = new DynamicRoleEntity(dynamicRole);
			} else if (LdapUtil.containsIgnoreCase(objClasses, "erRole")) {
				Role roles = new Role(dn, name, ldapObject.getAttributeValues());
				obj = new RoleEntity(roles);
			} else {
				// An entry that is neither kind of role is reported as not found.
				throw new ObjectNotFoundException("INVALID DN");
			}
		} catch (javax.naming.NameNotFoundException nnfe) {
			throw new ObjectNotFoundException(nnfe.getMessage());
		} catch (LDAPServerException lse) {
			throw new ModelCommunicationException(lse.getMessage());
		} catch (javax.naming.NamingException ne) {
			throw new ObjectNotFoundException(ne.getMessage());
		} finally {
			// lookup copies all it needs before returning, so the connection is always closed; a
			// close failure is only logged, so it cannot hide the result or the original
			// exception.
			try {
				if (ldao != null)
					ldao.close();
			} catch (NamingException ne) {
				SystemLog.getInstance().logError(this, ne.getMessage(), ne);
			}
		}

		return obj;
	}

	public com.ibm.itim.dataservices.model.SearchResults searchByFilter(
	        OrganizationalContainerEntity searchContext, String filter, SearchParameters params)
	        throws ModelCommunicationException, ObjectNotFoundException {
		return searchByFilter(searchContext.getLogicalNameContext(), filter, params);
	}

	public com.ibm.itim.dataservices.model.SearchResults searchByFilter(CompoundDN searchContext,
	        String filter, SearchParameters params) throws ModelCommunicationException,
	        ObjectNotFoundException {

		// Example: [tenant, org, bu] with bu different from org and SUBTREE scope goes to
		// traverseSubTree. [tenant, org, org] or ONELEVEL scope goes to one search. The empty
		// profile name makes search fall back to the erRole class.
		if (searchContext.size() == 3 && !searchContext.get(1).equals(searchContext.get(2))
		        && params.getScope() == SearchParameters.SUBTREE_SCOPE) {
			return traverseSubTree(searchContext, "", filter, params);
		}

		return search(searchContext, "", filter, params);
	}

	public SearchResults searchByFilter(CompoundDN searchContext, String profileName,
	        String filter, SearchParameters params) throws ModelCommunicationException,
	        ObjectNotFoundException {

		// Same routing as the overload above, but the profile name can narrow the object classes
		// that the filter matches.
		if (searchContext.size() == 3 && !searchContext.get(1).equals(searchContext.get(2))
		        && params.getScope() == SearchParameters.SUBTREE_SCOPE) {
			return traverseSubTree(searchContext, profileName, filter, params);
		}

		return search(searchContext, profileName, filter, params);
	}

	private SearchResults traverseSubTree(CompoundDN searchContext, String profileName,
	        String filter, SearchParameters params) throws ModelCommunicationException,
	        ObjectNotFoundException {

		CompositeSearchResults result = new CompositeSearchResults();
		// A copy is made so the caller's SearchParameters keep their subtree scope.
		SearchParameters oneLevelParams = new SearchParameters(params);
		oneLevelParams.setScope(SearchParameters.ONELEVEL_SCOPE);
		// first search directly under the search context
		result
		        .append(search(searchContext, profileName, filter,
		                oneLevelParams));

		// now search all the business units under the search context
		RecurseOrgContainerFactory recurseOrgContainer = new RecurseOrgContainerFactory();
		// A null or empty collection leaves only the direct search in the result.
		Collection busUnits = recurseOrgContainer.getAllContainer(searchContext);
		if (busUnits != null && busUnits.size() > 0) {
			// One CompoundDN is reused for every container; only its third slot changes from one
			// search to the next.
			CompoundDN newSearchContext = new CompoundDN(searchContext.first());
			newSearchContext.append(searchContext.get(1));
			if (searchContext.size() > 2) {
				newSearchContext.append(searchContext.get(2));
			}

			Iterator ite = busUnits.iterator();
			while (ite.hasNext()) {
				DistinguishedName childBuDN = (DistinguishedName) ite.next();
				// If the base had only two parts, the first container is appended and each later
				// one replaces it at index 2.
				if (newSearchContext.size() > 2) {
					newSearchContext.replace(2, childBuDN);
				} else {
					newSearchContext.append(childBuDN);
				}

				result
				        .append(search(newSearchContext, profileName, filter,
				                oneLevelParams));
			}
		}

		return result;
	}

	private com.ibm.itim.dataservices.model.SearchResults search(CompoundDN searchContext,
	        String profileName, String filter, SearchParameters params)
	        throws ModelCommunicationException, ObjectNotFoundException {

		final String thisMethod = "search()";

		ObjectProfile objProfile = null;
		String searchFilter = "";

		// The first DN of the context is the tenant, and profiles are looked up within it.
		DistinguishedName tenantDN = searchContext.first();

		// A null or blank name skips the lookup. If no profile is found, the filter falls back to
		// the erRole class.
		if (profileName != null && !profileName.trim().equals("")) {
			objProfile = ProfileLocator.getProfileByName(tenantDN, profileName);
		}

		if (objProfile != null) {
			String profileCat = objProfile.getCategory();
			// The filter matches the profile's custom class together with the enrole class mapped
			// from the profile's category.
			String enRoleClass = LDAPSchemaHelper.getEnroleClassByCategory(profileCat);
			searchFilter = FilterFactory.create(searchContext, filter, params.getScope(),
			        objProfile.getCustomClass(), enRoleClass);
		} else {
			searchFilter = FilterFactory.create(searchContext, filter, params.getScope(),
			        "erRole");
		}

		com.ibm.itim.dataservices.model.SearchResults result = null;
		// The LDAP scope comes from the context depth, not from the caller, whose scope only
		// shapes the filter. Example: [tenant] searches the subtree, while [tenant, org] searches
		// one level.
		SearchParameters scopedParams = new SearchParameters(params);
		if (searchContext != null && searchContext.getDNs().size() > 1) {
			scopedParams.setScope(SearchParameters.ONELEVEL_SCOPE);
		} else {
			scopedParams.setScope(SearchParameters.SUBTREE_SCOPE);
		}

		String cat = "Role";
		DITLayout layout = DITLayoutManager.getInstance().getLayout();
		// The layout maps the logical context to the physical directory base for the Role
		// category.
		DistinguishedName searchBase = layout.getPhysicalContext(searchContext, cat);

		LdapDao dao = null;
		try {
			dao = new LdapDao();

			SearchResults ldapCol = dao.sortedLazySearch(searchBase.toString(), searchFilter,
			        scopedParams);

			// RoleObjectFactory turns each LDAP entry in ldapCol into a role object, relative to
			// searchBase.
			result = new FactorySearchResults(searchBase, ldapCol, new RoleObjectFactory());

		} catch (javax.naming.NameNotFoundException nef) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
			// The tokens fill the OBJECT_NOT_FOUND message with the base searched, the explanation
			// and the root cause.
			Object[] tokens = new Object[] { searchBase.toString(), nef.getExplanation(),
			        nef.getRootCause() };
			throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
		} catch (LDAPServerException se) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
			// Server failures become communication errors, with a message id and tokens taken from
			// the root exception.
			StandardExceptionParameters parms = new StandardExceptionParameters(se
			        .getRootException());
			throw new ModelCommunicationException(parms.getMessageId(), parms.getTokens());
		} catch (javax.naming.NamingException ne) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
			StandardExceptionParameters parms = new StandardExceptionParameters(ne);
			throw new ObjectNotFoundException(parms.getMessageId(), parms.getTokens());
		} finally {
			// On failure no results hold the connection, so it is closed here.
			try {
				if (result == null && dao != null)
					dao.close();
			} catch (NamingException ne) {
				SystemLog.getInstance().logError(this, ne.getMessage(), ne);
			}
		}

		// This is never null, because every failure above throws before reaching this line.
		return result;
	}
}
