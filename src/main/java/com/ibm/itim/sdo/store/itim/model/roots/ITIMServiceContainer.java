/*
 * Exposes the services, hosted services and child containers directly under one organizational
 * container as lists, each built by a one-level search of that container. getService and
 * getHostedService run the same unfiltered ServiceSearch and split its results by whether each
 * entry is a HostedServiceEntity. Plain services are shared through ITIMObjectCache, keyed by
 * distinguished name, while hosted services are wrapped anew on each load. The loadLists flag, set
 * by the two-argument constructor and handed to subcontainers by createContainer, decides whether
 * fetched lists are kept in fields and whether the setters take effect. The child list is kept
 * after the first getChildren call whatever the flag.
 */
package com.ibm.itim.sdo.store.itim.model.roots;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.HostedServiceEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.store.itim.model.ITIMHostedService;
import com.ibm.itim.sdo.store.itim.model.ITIMObjectCache;
import com.ibm.itim.sdo.store.itim.model.ITIMService;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Container root object implementation.
 */
public class ITIMServiceContainer extends ITIMOrganizationContainer {

	/**
	 * Lazily resolved class object of this class.
	 */
	static Class itimServiceContainerClass;

	/**
	 * Class logger.
	 */
	private static PDLogger traceLogger = JLogUtil.getTraceLogger(itimServiceContainerClass == null ? (itimServiceContainerClass = classForName("com.ibm.itim.sdo.store.itim.model.roots.ITIMServiceContainer"))
			: itimServiceContainerClass);

	/**
	 * List of services.
	 */
	private List services;

	/**
	 * Filled from the superclass on the first getChildren call and only assigned there, so later
	 * directory changes are not seen.
	 */
	private List children;

	/**
	 * Holds hosted services only when loadLists is true, stored by getHostedService or
	 * setHostedService.
	 */
	private List hostedServices;

	/**
	 * name of this class
	 */
	private static final String CLASS_NAME = (itimServiceContainerClass == null ? (itimServiceContainerClass = classForName("com.ibm.itim.sdo.store.itim.model.roots.ITIMServiceContainer"))
			: itimServiceContainerClass).getName();

	/**
	 * Constructor.
	 */
	public ITIMServiceContainer(OrganizationalContainer container) {
		super(container);
	}

	public ITIMServiceContainer(OrganizationalContainer container, boolean loadLists) {
		super(container);
		// Runs after super(container), so it replaces whatever loadLists value the superclass
		// constructor left; the one-argument constructor keeps that inherited value.
		this.loadLists = loadLists;
	}


	/**
	 * Searches only while no list is stored. If a list is stored and loadLists is false, no search
	 * runs and null is returned.
	 */
	public List getService() throws SDOException {
		List services = null;

		if (this.services == null) {
			services = new ArrayList();

			SearchResults results = null;

			try {
				ServiceSearch search = new ServiceSearch();

				SearchParameters params = new SearchParameters();
				params.setScope(SearchParameters.ONELEVEL_SCOPE);

				OrganizationalContainerEntity entity = new OrganizationalContainerEntity(container);
				
		        // The empty filter matches every entry, and ONELEVEL_SCOPE limits the search to
		        // direct entries, so services inside subcontainers appear only in those
		        // subcontainers' lists.
		        results = search.searchByFilter(entity.getLogicalNameContext(), "", params);

				SearchResultsStatus status = new SearchResultsStatus();
				SearchResultsIterator it = results.iterator();
				while (it.hasNext()) {
					Object obj = it.next();
					// Hosted service entries come back from the same search; they are skipped here
					// and collected by getHostedService instead.
					if (!(obj instanceof HostedServiceEntity)) {
						ServiceEntity svcEntity = (ServiceEntity) obj;
						Object serviceEntity = null;
						// The distinguished name is the cache key, so every load of a service with
						// the same DN yields the same ITIMService instance rather than a new
						// wrapper.
						String dn = svcEntity.getDistinguishedName().getAsString();
						// check to see if object is already in cache  
						serviceEntity = ITIMObjectCache.getInstance().getObject(dn);
						if (serviceEntity == null){
							serviceEntity = new ITIMService((Service) svcEntity.getDirectoryObject());
							// put in cache
							ITIMObjectCache.getInstance().putObject(dn, serviceEntity);
						}
							
						services.add(serviceEntity);
						dn = null;
						serviceEntity = null;
					}
			       }

			} catch (ObjectNotFoundException e) {
				// A missing container is logged and swallowed, so the caller gets the list built
				// so far, usually empty.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getService", e);
			} catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getService", e);
				// Only communication failures reach the caller, wrapped as SDOException; the
				// finally block still closes the results first.
				throw new SDOException(e.getMessage(), e);
			} catch (PartialResultsException e) {
				// Partial results are logged and the entries read before the failure are kept.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getService", e);
			} finally {
				if (results != null) {
					results.close();
				}
			}
		}

		// With loadLists true a fresh list replaces the stored one; when no search ran, the local
		// is null and the stored list is returned instead.
		if (loadLists) {
			if (services != null) {
				this.services = services;
			} else {
				services = this.services;
			}
		}

		return services;
	}

	/**
	 * Mirrors getService, but keeps only HostedServiceEntity entries and applies the same null and
	 * loadLists rules.
	 */
	public List getHostedService() throws SDOException {
		List hostedServices = null;

		if (this.hostedServices == null) {
			hostedServices = new ArrayList();

			SearchResults results = null;

			try {
				ServiceSearch search = new ServiceSearch();

				SearchParameters params = new SearchParameters();
				params.setScope(SearchParameters.ONELEVEL_SCOPE);

				OrganizationalContainerEntity entity = new OrganizationalContainerEntity(container);
				
		        results = search.searchByFilter(entity.getLogicalNameContext(), "", params);

				SearchResultsStatus status = new SearchResultsStatus();
				SearchResultsIterator it = results.iterator();
				while (it.hasNext()) {
					Object obj = it.next();
					if (obj instanceof HostedServiceEntity) {
						HostedServiceEntity svcEntity = (HostedServiceEntity) obj;
						Object serviceEntity = null;
						if (serviceEntity == null){
							// Hosted services bypass ITIMObjectCache, so each search returns new
							// ITIMHostedService objects.
							serviceEntity = new ITIMHostedService((HostedService) svcEntity.getDirectoryObject());

						}
							
						hostedServices.add(serviceEntity);
						serviceEntity = null;
					}
			       }

			} catch (ObjectNotFoundException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getHostedService", e);
			} catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getHostedService", e);
				throw new SDOException(e.getMessage(), e);
			} catch (PartialResultsException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getHostedService", e);
			} finally {
				if (results != null) {
					results.close();
				}
			}
		}

		if (loadLists) {
			if (hostedServices != null) {
				this.hostedServices = hostedServices;
			} else {
				hostedServices = this.hostedServices;
			}
		}

		return hostedServices;
	}

	/**
	 * Returns a list of ITIM containers for this container. The returned list may be empty if there is no child containers for this container.
	 * 
	 * @return the list of ITIM Containers for this Container
	 * @throws SDOException
	 */
	public List getChildren() throws SDOException {
		// Cached whether or not loadLists is true; the first result, even an empty list, is
		// returned on every later call.
		if (children == null) {
			children = super.getChildren();
		}
		return children;
	}

	/**
	 * Sets the service list if loadLists is true
	 * 
	 * @param services
	 */
	public void setService(List services) throws SDOException {
		// When loadLists is false the list is dropped, and getService keeps searching on each
		// call.
		if (this.loadLists) {
			this.services = services;
		}
	}

	/**
	 * Sets the hosted service list if loadLists is true
	 * 
	 * @param hostedServices
	 */
	public void setHostedService(List hostedServices) throws SDOException {
		if (this.loadLists) {
			this.hostedServices = hostedServices;
		}
	}

	/**
	 * Creates an empty service
	 * 
	 * @throws SDOException
	 */
	public ITIMService createService() throws SDOException {
		return new ITIMService();
	}

	/**
	 * Creates an empty hosted service
	 * 
	 * @throws SDOException
	 */
	public ITIMHostedService createHostedService() throws SDOException {
		return new ITIMHostedService();
	}

	/**
	 * Create a subcontainer.
	 * 
	 * @param child
	 * @return an ITIM model organization container object
	 */
	protected Object createContainer(OrganizationalContainer child) {
		// Passing loadLists on makes every container in the subtree follow the same caching mode
		// as its parent.
		return new ITIMServiceContainer(child, loadLists);
	}


	/**
	 * Loads the named class, rethrowing a missing class as <code>NoClassDefFoundError</code>.
	 */
	static Class classForName(String className) {

		try {
			// Used from the static initializers; turning a missing class into NoClassDefFoundError
			// lets the failure escape class initialization without a checked exception.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
