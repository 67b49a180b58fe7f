package com.ibm.itim.policy;

import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Helper class for loading provisioning policies from the Domain.
 */
class ProvisioningPolicyLoader {
	/** Trace logger used by ProvisioningPolicyLoaderEntryExit. */
	public static PDLogger ajc$interField$com_ibm_itim_policy_ProvisioningPolicyLoaderEntryExit$__TRC = JLogUtil.getTraceLogger(ProvisioningPolicyLoader.class);


	/** Class name for logging */
	private static final String CLASS_NAME = ProvisioningPolicyLoader.class.getName();

	/** Logger instance for debug/trace/perf logging */
	static private final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

	/** Logger instance for system/error logging */
	static private final SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * Load all policies associated with the directory object. This method will load any
	 * policies targeting all users, organizational role policies, and policies which explicitly
	 * target the user.
	 * 
	 * @param person
	 *                The target person entity.
	 * @return A set of provisioning policies associated with the domain object.
	 * @throws ModelCommunicationException
	 *                 if a communications error occurs.
	 * @throws PartialResultsException
	 *                 if a partial results set is returned from a search of the provisioning
	 *                 policies.
	 */
	static Set getPolicies(PersonEntity person) throws ModelCommunicationException, PartialResultsException {

		// Load all policies associated with the person directory object. This method will
		// load any policies targeting all users, organizational role policies, and policies
		// which explicitly target the user.
		return getPolicies((Person) person.getDirectoryObject());
	}

	/**
	 * Load all policies associated with the directory object. This method will load any
	 * policies targeting all users, organizational role policies, and policies which explicitly
	 * target the user.
	 * 
	 * @param person
	 *                The target person entity; its directory object is used for the search.
	 * 
	 * @param sessionId
	 *                The session id to uniquely identify the current login session.
	 * 
	 * @return A set of provisioning policies associated with the domain object.
	 * @throws ModelCommunicationException
	 *                 if a communications error occurs.
	 * @throws PartialResultsException
	 *                 if a partial results set is returned from a search of the provisioning
	 *                 policies.
	 */
	static Set getPolicies(PersonEntity person, String sessionId) throws ModelCommunicationException, PartialResultsException {

		// Load all policies associated with the person directory object. This method will
		// load any policies targeting all users, organizational role policies, and policies
		// which explicitly target the user.
		return getPolicies((Person) person.getDirectoryObject(), sessionId);
	}

	/**
	 * Load all policies associated with the directory object. This method will load any
	 * policies targeting all users, organizational role policies, and policies which explicitly
	 * target the user.
	 * 
	 * @param person
	 *                The target person.
	 * @return A set of provisioning policies associated with the domain object.
	 * @throws ModelCommunicationException
	 *                 if a communications error occurs.
	 * @throws PartialResultsException
	 *                 if a partial results set is returned from a search of the provisioning
	 *                 policies.
	 */
	static Set getPolicies(Person person) throws ModelCommunicationException, PartialResultsException {

		// Determine the compound DN that will be used to bound the searches
		// and make sure to include the appropriate tenant as the top level.
		CompoundDN searchContext = getSearchContext(person);

		// The union of all policies that apply to this person. NOTE: use a set
		// since we only want to have unique policies.
		Set allPolicies = new HashSet();

		// load the policies that apply to all
		allPolicies.addAll(loadPoliciesForAll(searchContext));

		// load the policies that apply to others
		allPolicies.addAll(loadPoliciesForOthers(searchContext));

		// load the roles associated with the domain object. This will
		// be used to search for policies targeting a role.
		Collection roleDns = person.getRoles();
		// Roles are searched one at a time, so the cost of this method grows with the number of
		// roles the person holds; a person with no roles gets only the all and others policies.
		Iterator i = roleDns.iterator();

		// load policies for each of the roles set in the domain object.
		while (i.hasNext()) {

			// Each element of getRoles is taken as a DistinguishedName; another element type fails
			// with a ClassCastException.
			DistinguishedName roleDN = (DistinguishedName) i.next();
			allPolicies.addAll(loadPoliciesForRole(searchContext, roleDN));

		}

		return allPolicies;

	}

	/**
	 * Load all policies associated with the directory object. This method will load any
	 * policies targeting all users, organizational role policies, and policies which explicitly
	 * target the user.
	 * 
	 * @param person
	 *                The target person.
	 * @param sessionId
	 *                The session id to uniquely identify the current login session.
	 * @return A set of provisioning policies associated with the domain object.
	 * @throws ModelCommunicationException
	 *                 if a communications error occurs.
	 * @throws PartialResultsException
	 *                 if a partial results set is returned from a search of the provisioning
	 *                 policies.
	 */
	static Set getPolicies(Person person, String sessionId) throws ModelCommunicationException, PartialResultsException {

		// Determine the compound DN that will be used to bound the searches
		// and make sure to include the appropriate tenant as the top level.
		CompoundDN searchContext = getSearchContext(person);

		// This is the instance of the cache, uniquely associated with the session.
		ProvisioningPolicyLoaderCache cache = ProvisioningPolicyLoaderCache.getInstance(sessionId);

		// These hold the cached or freshly loaded sets and are reassigned for each role in the
		// loop below.
		Set all = null;
		Set others = null;
		Set role = null;

		// this is the return value, which will be the union of all the kinds of matching policies.
		Set retValue = new HashSet();

		// use the cached policies applicable to everyone, loading and caching them if none are cached.
		all = cache.getAll();
		// An empty cached set counts as a miss, so a context with no matching policies is searched
		// again on every call; only a non-empty result is ever served from the cache.
		if ((all == null) || (all.size() == 0)) {
			all = loadPoliciesForAll(searchContext);
			cache.putAll(all);
		}
		// The union is built in a fresh set rather than returned from the cache, so the caller's
		// set and the cached sets stay separate.
		retValue.addAll(all);

		// Now do the same kind of check for policies that match an "others" target.
		others = cache.getOthers();
		if ((others == null) || (others.size() == 0)) {
			others = loadPoliciesForOthers(searchContext);
			cache.putOthers(others);
		}
		retValue.addAll(others);

		// Now check for the roles for this person.
		Collection roleDns = person.getRoles();
		Iterator i = roleDns.iterator();

		// now check for matching policies for each of the roles set in the domain object.
		while (i.hasNext()) {

			DistinguishedName roleDN = (DistinguishedName) i.next();
			// The cache key is the DN's toString form, while the search below uses getAsString;
			// these are kept as they are because the cache and the search are keyed independently.
			String roleDNStr = roleDN.toString();
			role = cache.getRole(roleDNStr);
			// As with the shared lists, an empty cached set for a role is treated as not cached,
			// so roles without policies are re-searched each time. The key is the role DN string,
			// so two spellings of the same DN are cached separately.
			if ((role == null) || (role.size() == 0)) {
				role = loadPoliciesForRole(searchContext, roleDN);
				cache.putRole(roleDNStr, role);
			}

			// Sets of policy entities are merged, so a policy matching several roles, or both a
			// role and the all/others targets, appears once, as far as entity equality allows.
			retValue.addAll(role);
		}

		return retValue;

	}

	/**
	 * Loads the set of policies that have required entitlements.
	 * 
	 * @param entity
	 *                The person entity that policies will be calculated for.
	 * @param policies
	 *                The policies candidates that apply to the person class.
	 * @return Set A subset of candidates that contain at least one required entitlement.
	 */
	static Set filterForPoliciesWithRequiredEntitlement(PersonEntity entity, Set policies) {

		// The filtered set of policies that will be returned to the caller.
		Set filteredPolicies = new HashSet();

		// loop through each of the provisioning policies in the candidate set
		Iterator i = policies.iterator();
		// An empty candidate set yields an empty result; the person entity is not consulted by
		// this filter.
		while (i.hasNext()) {

			// load the provisioning policy directory object from the entity
			ProvisioningPolicyEntity policyEntity = (ProvisioningPolicyEntity) i.next();
			// Each candidate must be a ProvisioningPolicyEntity whose directory object is a
			// ProvisioningPolicy; anything else fails with a ClassCastException.
			ProvisioningPolicy policy = (ProvisioningPolicy) policyEntity.getDirectoryObject();

			// loop through each of the entitlements associated with the policy adding
			// the candidate policies that contain required entitlements (type 1) to the
			// result set.
			Collection entitlements = policy.getEntitlementsReference();
			for (Iterator j = entitlements.iterator(); j.hasNext();) {
				Entitlement entitlement = (Entitlement) j.next();
				// Only entitlements of type 1 are counted; a policy qualifies as soon as one such
				// entitlement is found, so the break skips the rest of its entitlements. A policy
				// with no entitlements is never included.
				if (entitlement.getType() == Entitlement.ENTITLEMENT_TYPE_REQUIRED) {
					filteredPolicies.add(policyEntity);
					break;
				}
			}

		}

		return filteredPolicies;

	}

	/**
	 * Load all policies associated with the service entity.
	 * 
	 * @param service
	 *                The target service.
	 * @return A set of provisioning policies associated with the domain object.
	 * @throws ModelCommunicationException
	 *                 if a communications error occurs.
	 * @throws PartialResultsException
	 *                 if a partial results set is returned from a search of the provisioning
	 *                 policies.
	 */
	static Set getPolicies(ServiceEntity service) throws ModelCommunicationException, PartialResultsException {

		// the container object for our set of policies
		final Set policies = new HashSet();

		// Get the service and then calculate the search context to be used.
		Service serviceDO = (Service) service.getDirectoryObject();
		// The search context is derived from the service's own DN, so policies are searched only
		// within that service's tenant and organization.
		CompoundDN searchContext = getSearchContext(serviceDO);

		// Set the default search parameters.
		SearchParameters searchParams = new SearchParameters();
		searchParams.setScope(SearchParameters.SUBTREE_SCOPE);

		// if a policy could be loaded for the target, then add to the set.
		DistinguishedName serviceDN = service.getDistinguishedName();
		String strServiceDN = serviceDN.toString();
		String strServiceProfileName = serviceDO.getProfileName();

		// The targets searched for: this service instance, its service type,
		// selected services of its type, and all services.
		ServiceTarget serviceInstanceTarget = new ServiceTarget(ServiceTarget.TYPE_SERVICE_NAME, strServiceDN);
		ServiceTarget serviceTypeTarget = new ServiceTarget(ServiceTarget.TYPE_SERVICE_TYPE, strServiceProfileName);
		ServiceTarget serviceSelectionTarget = new ServiceTarget(ServiceTarget.TYPE_HOST_SELECTION_POLICY, strServiceProfileName);
		ServiceTarget allServicesTarget = new ServiceTarget(ServiceTarget.TYPE_ALL, "");

		// The four searches share one try block, so an ObjectNotFoundException from any of them
		// discards the policies already gathered and the whole call reports an empty set.
		try {
			SearchResults results = new ProvisioningPolicySearch().searchByTarget(searchContext, serviceInstanceTarget, new
					Boolean(true), searchParams, false);
			try {
				for (SearchResultsIterator i = results.iterator(); i.hasNext();) {
					final ProvisioningPolicyEntity policy = (ProvisioningPolicyEntity) i.next();
					policies.add(policy);
				}
			} finally {
				// Each result set is closed in its own finally block before the next search
				// starts, so a failure while iterating still releases the results.
				results.close();
			}

			// The same searchParams object is reused; it is not modified between searches, so all
			// four use subtree scope.
			results = new ProvisioningPolicySearch().searchByTarget(searchContext, serviceTypeTarget, new Boolean(true),
					searchParams, false);
			try {
				for (SearchResultsIterator i = results.iterator(); i.hasNext();) {
					final ProvisioningPolicyEntity policy = (ProvisioningPolicyEntity) i.next();
					policies.add(policy);
				}
			} finally {
				results.close();
			}

			results = new ProvisioningPolicySearch().searchByTarget(searchContext, serviceSelectionTarget, new
					Boolean(true), searchParams, false);
			try {
				for (SearchResultsIterator i = results.iterator(); i.hasNext();) {
					final ProvisioningPolicyEntity policy = (ProvisioningPolicyEntity) i.next();
					policies.add(policy);
				}
			} finally {
				results.close();
			}

			results = new ProvisioningPolicySearch().searchByTarget(searchContext, allServicesTarget, new Boolean(true),
					searchParams, false);
			try {
				for (SearchResultsIterator i = results.iterator(); i.hasNext();) {
					final ProvisioningPolicyEntity policy = (ProvisioningPolicyEntity) i.next();
					policies.add(policy);
				}
			} finally {
				results.close();
			}
		} catch (ObjectNotFoundException e) {
			// Not found is not treated as an error; no policies are reported.
			return new HashSet();
		}

		// The set may hold the same policy from several targets only once, since all results go
		// into one HashSet.
		return policies;
	}

	/**
	 * Load all policies associated with the service entity. This will include the ones being
	 * cached
	 * 
	 * @param service
	 *                The target service.
	 * @param sessionId
	 *                The session id to uniquely identify the current login session.
	 * @return A set of provisioning policies associated with the domain object.
	 * @throws ModelCommunicationException
	 *                 if a communications error occurs.
	 * @throws PartialResultsException
	 *                 if a partial results set is returned from a search of the provisioning
	 *                 policies.
	 */
	static Set getPolicies(ServiceEntity service, String sessionId) throws ModelCommunicationException, PartialResultsException {

		// The session-specific cache
		ProvisioningPolicyLoaderCache cache = ProvisioningPolicyLoaderCache.getInstance(sessionId);
		Set serviceBasedPolicies;
		Set policies;

		// For policies of this service, first check the cache to see if the list
		// is available there or not.
		policies = new HashSet();
		// The service DN string is the cache key, so every session caches each service separately.
		DistinguishedName serviceDN = service.getDistinguishedName();
		String serviceDNStr = serviceDN.toString();
		serviceBasedPolicies = cache.getService(serviceDNStr);
		// An empty cached set is treated as absent, so a service with no policies triggers the
		// four searches on every call.
		if ((serviceBasedPolicies == null) || (serviceBasedPolicies.size() == 0)) {
			serviceBasedPolicies = getPolicies(service);
			cache.putService(serviceDNStr, serviceBasedPolicies);
		}
		// The cached set is copied into a new set, so callers adding to or removing from the
		// returned set do not change the cache entry.
		policies.addAll(serviceBasedPolicies);

		return policies;
	}

	/*
	 * the load helper functions
	 */
	/**
	 * Load the provisioning policies whose membership targets all persons.
	 * 
	 * @param searchContext
	 *                The compound DN bounding the search.
	 * @return The set of matching provisioning policy entities.
	 * @throws ModelCommunicationException
	 *                 if a communications error occurs.
	 * @throws PartialResultsException
	 *                 if a partial results set is returned from the search.
	 */
	private static Set loadPoliciesForAll(CompoundDN searchContext) throws ModelCommunicationException, PartialResultsException {

		Set allPolicies;

		// Set the membership type and value for which to search for applicable
		// policies. First get matches for all users.
		Membership membership = new Membership(2L, null);

		// Set the default search parameters.
		SearchParameters searchParams = new SearchParameters();
		searchParams.setScope(SearchParameters.SUBTREE_SCOPE);

		try {
			SearchResults results = new ProvisioningPolicySearch().searchByMembership(searchContext, membership, new Boolean(true),
					new Boolean(true), searchParams);
			try {
				// The set is created inside the try so that the catch branch can assign its own
				// empty set without a definite-assignment conflict.
				allPolicies = new HashSet();
				for (SearchResultsIterator i = results.iterator(); i.hasNext();) {
					final ProvisioningPolicyEntity policy = (ProvisioningPolicyEntity) i.next();
					allPolicies.add(policy);
				}
			} finally {
				results.close();
			}
		} catch (ObjectNotFoundException e) {
			allPolicies = new HashSet();
		}

		return allPolicies;
	}

	/**
	 * Load the provisioning policies whose membership targets others.
	 * 
	 * @param searchContext
	 *                The compound DN bounding the search.
	 * @return The set of matching provisioning policy entities.
	 * @throws ModelCommunicationException
	 *                 if a communications error occurs.
	 * @throws PartialResultsException
	 *                 if a partial results set is returned from the search.
	 */
	private static Set loadPoliciesForOthers(CompoundDN searchContext) throws ModelCommunicationException, PartialResultsException {

		Set allPolicies;

		// Now get matches for others as well.
		Membership membership = new Membership(4L, null);

		// Set the default search parameters.
		SearchParameters searchParams = new SearchParameters();
		searchParams.setScope(SearchParameters.SUBTREE_SCOPE);

		try {
			SearchResults results = new ProvisioningPolicySearch().searchByMembership(searchContext, membership, new Boolean(true),
					new Boolean(true), searchParams);
			try {
				allPolicies = new HashSet();
				for (SearchResultsIterator i = results.iterator(); i.hasNext();) {
					final ProvisioningPolicyEntity policy = (ProvisioningPolicyEntity) i.next();
					allPolicies.add(policy);
				}
			} finally {
				results.close();
			}
		} catch (ObjectNotFoundException e) {
			allPolicies = new HashSet();
		}

		return allPolicies;
	}

	/**
	 * Load all the provisioning policies by role (whose exact match for the DN is the key).
	 * 
	 * @param searchContext
	 *                The compound DN bounding the search.
	 * @param roleDN
	 *                The DN of the role.
	 * @return The set of matching provisioning policy entities.
	 * @throws ModelCommunicationException
	 *                 if a communications error occurs.
	 * @throws PartialResultsException
	 *                 if a partial results set is returned from the search.
	 */
	private static Set loadPoliciesForRole(CompoundDN searchContext, DistinguishedName roleDN) throws ModelCommunicationException,
			PartialResultsException {

		Set allPolicies;

		// The membership value for the role filter is the role DN.
		Membership membership = new Membership(3L, roleDN.getAsString());

		// Set the default search parameters.
		SearchParameters searchParams = new SearchParameters();
		searchParams.setScope(SearchParameters.SUBTREE_SCOPE);

		try {
			SearchResults results = new ProvisioningPolicySearch().searchByMembership(searchContext, membership, new Boolean(true),
					new Boolean(true), searchParams);
			try {
				allPolicies = new HashSet();
				for (SearchResultsIterator i = results.iterator(); i.hasNext();) {
					final ProvisioningPolicyEntity policy = (ProvisioningPolicyEntity) i.next();
					allPolicies.add(policy);
				}
			} finally {
				results.close();
			}
		} catch (ObjectNotFoundException e) {
			allPolicies = new HashSet();
		}

		return allPolicies;
	}

	/**
	 * Calculate the compound DN to be used to search for the policies of a specific domain
	 * object.
	 * 
	 * @param dirObj
	 *                The directory object whose organization bounds the search.
	 * @return The compound DN of the tenant and the organization.
	 */
	private static CompoundDN getSearchContext(DirectoryObject dirObj) {

		// Calculate the compound DN, providing the top most of the region to
		// search for provisioning policies in.
		CompoundDN searchContext = new CompoundDN();

		// The organization is derived from the object's own DN, and the tenant from that
		// organization, so the search is bounded to the object's tenant and organization.
		NamingAuthority na = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
		DistinguishedName orgDN = na.getOrganizationDN(dirObj.getDistinguishedName());
		DistinguishedName tenantDN = na.getTenantDN(orgDN);
		// The tenant is appended first and the organization second, so the compound DN reads as
		// tenant, then organization, with the organization as the innermost level.
		searchContext.append(tenantDN);

		// Note: The search context shall be the organization location itself,
		// which basically means that we need to append that to the search
		// Context of the tenant.
		searchContext.append(orgDN);

		return searchContext;
	}

}
