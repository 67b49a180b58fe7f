/*
 * Wraps an organizational container and exposes five lists of policies found under it:
 * provisioning, password, identity, host selection and adoption. Each getter runs a directory
 * search one level below the container and wraps every hit in the matching ITIM policy model
 * class. When the inherited loadLists flag is true, the getter keeps the list in a field, so later
 * calls and the setters work on that cached copy. With loadLists false, getters rebuild the list
 * on every call and setters do nothing. Child containers are created with the same loadLists
 * value, so a whole tree shares one caching mode.
 */
package com.ibm.itim.sdo.store.itim.model.roots;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileSearch;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicy;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicyEntity;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicySearch;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicyEntity;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicySearch;
import com.ibm.itim.dataservices.model.policy.IdentityPolicy;
import com.ibm.itim.dataservices.model.policy.IdentityPolicyEntity;
import com.ibm.itim.dataservices.model.policy.IdentityPolicySearch;
import com.ibm.itim.dataservices.model.policy.PasswordPolicy;
import com.ibm.itim.dataservices.model.policy.PasswordPolicyEntity;
import com.ibm.itim.dataservices.model.policy.PasswordPolicySearch;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.store.itim.model.ITIMAdoptionPolicy;
import com.ibm.itim.sdo.store.itim.model.ITIMHostSelectionPolicy;
import com.ibm.itim.sdo.store.itim.model.ITIMIdentityPolicy;
import com.ibm.itim.sdo.store.itim.model.ITIMPasswordPolicy;
import com.ibm.itim.sdo.store.itim.model.ITIMProvisioningPolicy;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A value class that represents a list contained elements of different type as specified in PolicyContainerSDO
 *
 */
public class ITIMPolicyContainer extends ITIMOrganizationContainer {
	/**
	 * Resolved during class initialization by loadClass. traceLogger and CLASS_NAME below read
	 * this field, so it must stay above them: static initializers run in source order, and a
	 * reordered one would see null.
	 */
	static Class policyContainerClass = loadClass("com.ibm.itim.sdo.store.itim.model.roots.ITIMPolicyContainer");

	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(policyContainerClass);

	/**
	 * Cached provisioning policy wrappers; this field and the four below follow the same rule.
	 * Null means not loaded yet, so the next get call queries the directory. Only getters and
	 * setters running with loadLists true write these fields.
	 */
	private List provisioningPolicies;

	private List hostSelectionPolicies;

	private List identityPolicies;

	private List passwordPolicies;

	private List adoptionPolicies;

	

	private static final String CLASS_NAME = policyContainerClass.getName();

	public ITIMPolicyContainer(OrganizationalContainer container) {
		super(container);
	}

	/**
	 * createContainer uses this constructor so children take this container's caching mode. The
	 * one-argument constructor leaves loadLists as the superclass sets it.
	 */
	public ITIMPolicyContainer(OrganizationalContainer container,
			boolean loadLists) {
		super(container);

		this.loadLists = loadLists;
	}

	/**
	 * Example with loadLists true: the first call finds no cached list, searches, gets two
	 * entities, then caches and returns a two-element list. A second call skips the search and
	 * returns the same list object. With loadLists false, every call searches again and returns a
	 * new list.
	 */
	public List getProvisioningPolicy() throws SDOException {
		List policies = null;

		if (provisioningPolicies == null) {
			policies = new ArrayList();

			SearchResults results = null;

			try {
				// Get the container's provisioning policies
				ProvisioningPolicySearch search = new ProvisioningPolicySearch();

				SearchParameters params = new SearchParameters();

				// ONELEVEL_SCOPE limits the search to entries directly below the container
				// context, so policies inside nested sub-containers are not included here.
				params.setScope(SearchParameters.ONELEVEL_SCOPE);

				OrganizationalContainerEntity containerEntity = new OrganizationalContainerEntity(container);

				results = search.searchByFilter(containerEntity.getLogicalNameContext(), "",
						params);

				SearchResultsIterator it = results.iterator();

				while (it.hasNext()) {
					ProvisioningPolicyEntity entity = (ProvisioningPolicyEntity) it
					.next();

					policies
					.add(new ITIMProvisioningPolicy((ProvisioningPolicy) entity
							.getDirectoryObject()));
				}
			} catch (ObjectNotFoundException e) {
				// A not-found or partial-results exception is only traced. The method still
				// returns what was collected so far, possibly an empty list, and with loadLists
				// true that list is cached.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"getProvisioningPolicy", e);
			} catch (PartialResultsException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"getProvisioningPolicy", e);
			} catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"getProvisioningPolicy", e);

				// A communication failure is rethrown as SDOException and provisioningPolicies
				// stays unset, so the next call searches again.
				throw new SDOException(e.getMessage(), e);
			} finally {
				// results is still null if searchByFilter itself threw, hence the check. Closing
				// here releases the result set on success and on each exception path.
				if (results != null) {
					results.close();
				}
			}
		}

		// policies is non-null exactly when a search ran above, so it is stored. Otherwise the
		// cache was already filled, and the cached list is returned instead.
		if (loadLists) {
			if (policies != null)
				provisioningPolicies = policies;
			else
				policies = provisioningPolicies;
		}

		return policies;
	}

	/**
	 * Does nothing unless loadLists is true. A null argument clears the cache and forces a fresh
	 * search on the next get. A non-null list is returned as-is by later gets, with no query.
	 */
	public void setProvisioningPolicy(List policies) throws SDOException {
		if (loadLists) {
			provisioningPolicies = policies;
		}
	}

	/**
	 * Returns a new empty wrapper; it is not added to provisioningPolicies by this call.
	 */
	public ITIMProvisioningPolicy createProvisioningPolicy() throws SDOException
	{
		return new ITIMProvisioningPolicy();
	}

	/**
	 * Same search, error handling and caching steps as getProvisioningPolicy, applied to password
	 * policy entities and passwordPolicies.
	 */
	public List getPasswordPolicy() throws SDOException {
		List policies = null;
		
		if (passwordPolicies==null) {

			policies = new ArrayList();

			SearchResults results = null;

			try {
				// Get the container's password policies
				PasswordPolicySearch search = new PasswordPolicySearch();

				SearchParameters params = new SearchParameters();

				params.setScope(SearchParameters.ONELEVEL_SCOPE);

				OrganizationalContainerEntity containerEntity = new OrganizationalContainerEntity(container);

				results = search.searchByFilter(containerEntity.getLogicalNameContext(), "",
						params);

				SearchResultsIterator it = results.iterator();

				while (it.hasNext()) {
					PasswordPolicyEntity entity = (PasswordPolicyEntity) it
					.next();

					policies
					.add(new ITIMPasswordPolicy((PasswordPolicy) entity
							.getDirectoryObject()));
				}
			} catch (ObjectNotFoundException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"getPasswordPolicy", e);
			} catch (PartialResultsException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"getPasswordPolicy", e);
			} catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"getPasswordPolicy", e);

				throw new SDOException(e.getMessage(), e);
			} finally {
				if (results != null) {
					results.close();
				}
			}

		}

		if (loadLists) {
			if (policies != null)
				passwordPolicies = policies;
			else
				policies = passwordPolicies;
		}

		return policies;
	}

	public void setPasswordPolicy(List policies) throws SDOException {
		if (loadLists) {
			passwordPolicies = policies;
		}
	}

	public ITIMPasswordPolicy createPasswordPolicy() throws SDOException
	{
		return new ITIMPasswordPolicy();
	}

	/**
	 * Same steps as getProvisioningPolicy, applied to identity policy entities and
	 * identityPolicies.
	 */
	public List getIdentityPolicy() throws SDOException {
		List policies = null;

		if (identityPolicies == null ) {
			policies = new ArrayList();

			SearchResults results = null;

			try {
				// Get the container's identity policies
				IdentityPolicySearch search = new IdentityPolicySearch();

				SearchParameters params = new SearchParameters();

				params.setScope(SearchParameters.ONELEVEL_SCOPE);

				OrganizationalContainerEntity containerEntity = new OrganizationalContainerEntity(container);

				results = search.searchByFilter(containerEntity.getLogicalNameContext(), "",
						params);

				SearchResultsIterator it = results.iterator();

				while (it.hasNext()) {
					IdentityPolicyEntity entity = (IdentityPolicyEntity) it
					.next();

					policies
					.add(new ITIMIdentityPolicy((IdentityPolicy) entity
							.getDirectoryObject()));
				}
			} catch (ObjectNotFoundException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"getIdentityPolicy", e);
			} catch (PartialResultsException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"getIdentityPolicy", e);
			} catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"getIdentityPolicy", e);

				throw new SDOException(e.getMessage(), e);
			} finally {
				if (results != null) {
					results.close();
				}
			}

		}

		if (loadLists) {
			if (policies != null)
				identityPolicies = policies;
			else
				policies = identityPolicies;
		}

		return policies;
	}

	public void setIdentityPolicy(List policies) throws SDOException {
		if (loadLists) {
			identityPolicies = policies;
		}
	}

	public ITIMIdentityPolicy createIdentityPolicy() throws SDOException
	{
		return new ITIMIdentityPolicy();
	}

	/**
	 * Same steps as getProvisioningPolicy, applied to host selection policy entities and
	 * hostSelectionPolicies.
	 */
	public List getHostSelectionPolicy() throws SDOException {
		List policies = null;
		
		if (hostSelectionPolicies==null) {

			policies = new ArrayList();

			SearchResults results = null;

			try {
				// Get the container's host selection policies
				HostSelectionPolicySearch search = new HostSelectionPolicySearch();

				SearchParameters params = new SearchParameters();

				params.setScope(SearchParameters.ONELEVEL_SCOPE);

				OrganizationalContainerEntity containerEntity = new OrganizationalContainerEntity(container);

				results = search.searchByFilter(containerEntity.getLogicalNameContext(), "",
						params);

				SearchResultsIterator it = results.iterator();

				while (it.hasNext()) {
					HostSelectionPolicyEntity entity = (HostSelectionPolicyEntity) it
					.next();

					policies
					.add(new ITIMHostSelectionPolicy((HostSelectionPolicy) entity
							.getDirectoryObject()));
				}
			} catch (ObjectNotFoundException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"getHostSelectionPolicy", e);
			} catch (PartialResultsException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"getHostSelectionPolicy", e);
			} catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"getHostSelectionPolicy", e);

				throw new SDOException(e.getMessage(), e);
			} finally {
				if (results != null) {
					results.close();
				}
			}

		}

		if (loadLists) {
			if (policies != null)
				hostSelectionPolicies = policies;
			else
				policies = hostSelectionPolicies;
		}

		return policies;
	}

	public void setHostSelectionPolicy(List policies) throws SDOException {
		if (loadLists) {
			hostSelectionPolicies = policies;
		}
	}

	public ITIMHostSelectionPolicy createHostSelectionPolicy() throws SDOException
	{
		return new ITIMHostSelectionPolicy();
	}

	/**
	 * Builds the list from three kinds of lookup, in order. First comes the container's default
	 * adoption policy, then one lookup per service directly under the container, then one per
	 * service profile. Each non-null hit is appended without comparing it to earlier entries, so a
	 * policy returned by two lookups appears twice.
	 */
	public List getAdoptionPolicy() throws SDOException {
		List policies = null;

		if (adoptionPolicies==null) {


			policies = new ArrayList();
	
			SearchResults results = null;
			AdoptionPolicyEntity entity =null;
			Collection resultprofiles = new ArrayList();

			try {
	
				AdoptionPolicySearch search = new AdoptionPolicySearch();
				
				//adoption policy with system default
				OrganizationalContainerEntity containerEntity = new OrganizationalContainerEntity(container);
				// lookupDefault may return null, in which case the list starts with the
				// service-based results.
				entity = search.lookupDefault(containerEntity.getLogicalNameContext());
				if (entity!=null) {
					policies.add(new ITIMAdoptionPolicy((AdoptionPolicy) entity.getDirectoryObject()));
				}
				
				//get adoption policy with service defined
				ServiceSearch serviceSearch = new ServiceSearch();
				SearchParameters params = new SearchParameters();
	
				params.setScope(SearchParameters.ONELEVEL_SCOPE);
							
				// This service search is the only call here that yields a SearchResults, so it is
				// the one the finally block closes. The adoption lookups return single entities.
				results = serviceSearch.searchByFilter(containerEntity.getLogicalNameContext(), "",
						params);
				SearchResultsStatus resultsStatus = new SearchResultsStatus();
	
				SearchResultsIterator it = results.iterator();
				ServiceEntity svcEntity = null;
	
				while (it.hasNext()) {
					svcEntity = (ServiceEntity) it
					.next();
									
					// Looked up by the service's distinguished name; a service with no adoption
					// policy adds nothing.
					entity = search.lookupByService(containerEntity.getLogicalNameContext(), 
							svcEntity.getDistinguishedName());
					if (entity != null) {
						policies.add(new ITIMAdoptionPolicy((AdoptionPolicy) entity.getDirectoryObject()));
					}
				}
					
				
				//get adoption policy with service profile defined
				ObjectProfileSearch profileSearch = new ObjectProfileSearch();
				// Service profiles are fetched using first() of the logical name context, while
				// the other lookups pass the full context.
				resultprofiles.addAll(profileSearch.getAllServiceProfiles(containerEntity.
						getLogicalNameContext().first()));
				Iterator iterator = resultprofiles.iterator();
				ObjectProfileEntity objectProfileEntity = null;
				ServiceProfile profile = null;
	
				while (iterator.hasNext()) {
					objectProfileEntity = (ObjectProfileEntity)iterator.next();
					// Profile entities whose profile is null are skipped; the rest are looked up
					// by profile name.
					profile = (ServiceProfile)objectProfileEntity.getProfile();
					if (profile!=null) {
						entity = search.lookupByServiceProfile(containerEntity.getLogicalNameContext(),
								profile.getName());
						if (entity !=null) {
							policies.add(new ITIMAdoptionPolicy((AdoptionPolicy) entity.getDirectoryObject()));
						}
					}
				}				
			} catch (ObjectNotFoundException e) {
				// As in the other getters, the entries already added are kept. For example, if a
				// later lookup fails, the list may hold only the default policy, and that list is
				// cached when loadLists is true.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"getAdoptionPolicy", e);
			} catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"getAdoptionPolicy", e);
				throw new SDOException(e.getMessage(), e);
			} catch (PartialResultsException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"getAdoptionPolicy", e);
			} finally {
				if (results != null) {
					results.close();
				}
			}

		}

		if (loadLists) {
			if (policies != null)
				adoptionPolicies = policies;
			else
				policies = adoptionPolicies;
		}

		return policies;
	}

	public void setAdoptionPolicy(List policies) throws SDOException {
		if (loadLists) {
			adoptionPolicies = policies;
		}
	}

	public ITIMAdoptionPolicy createAdoptionPolicy() throws SDOException
	{
		return new ITIMAdoptionPolicy();
	}

	// Return an instance of the organization PolicyContainerSDO
	protected Object createContainer(OrganizationalContainer child) {
		// Passes loadLists on, so each child container caches, or not, the same way as this one.
		return new ITIMPolicyContainer(child, loadLists);
	}
	

	/**
	 * Loads the class for the static field above. A ClassNotFoundException becomes
	 * NoClassDefFoundError, an unchecked Error, which a static initializer can throw without a
	 * handler.
	 */
	static  Class loadClass( String className ) {
		try {
			return Class.forName(className );
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
}
