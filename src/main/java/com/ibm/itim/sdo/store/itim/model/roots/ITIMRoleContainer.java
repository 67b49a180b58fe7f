package com.ibm.itim.sdo.store.itim.model.roots;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.DynamicRoleEntity;
import com.ibm.itim.dataservices.model.domain.DynamicRoleSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.dataservices.model.domain.RoleEntity;
import com.ibm.itim.dataservices.model.domain.RoleSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.store.itim.model.ITIMDynamicRole;
import com.ibm.itim.sdo.store.itim.model.ITIMObjectCache;
import com.ibm.itim.sdo.store.itim.model.ITIMRole;
import com.ibm.itim.sdo.store.itim.xpath.RFC2254PredicateVisitor;
import com.ibm.itim.sdo.xpath.XPathPredicate;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Root container of roles and dynamic roles.
 */

public class ITIMRoleContainer extends ITIMOrganizationContainer {

	/**
	 * Lazily resolved class object of this class
	 */
	static Class itimRoleContainerClass;

	/**
	 * Class logger
	 */
	private static PDLogger traceLogger = JLogUtil.getTraceLogger(itimRoleContainerClass == null ? (itimRoleContainerClass = classForName("com.ibm.itim.sdo.store.itim.model.roots.ITIMRoleContainer"))
			: itimRoleContainerClass);

	/**
	 * name of this class
	 */
	private static final String CLASS_NAME = (itimRoleContainerClass == null ? (itimRoleContainerClass = classForName("com.ibm.itim.sdo.store.itim.model.roots.ITIMRoleContainer"))
			: itimRoleContainerClass).getName();

	/**
	 * Cached dynamic roles; stays null until getDynamicRole stores a result, which happens only
	 * when loadLists is true.
	 */
	private List dynamicRoles;

	/**
	 * Cached roles; getRole fills it on first call regardless of loadLists, while getRoles itself
	 * stores only when loadLists is true.
	 */
	private List roles;

	/**
	 * Child containers cached by getChildren; null means not yet loaded.
	 */
	private List children;

	/**
	 * Constructor
	 * 
	 * @param container
	 *            domain role container
	 */
	public ITIMRoleContainer(OrganizationalContainer container) {
		super(container);
	}

	/**
	 * Child containers are built through this constructor so that the loadLists setting is passed
	 * down the hierarchy.
	 */
	public ITIMRoleContainer(OrganizationalContainer container, boolean loadLists) {
		super(container);
		this.loadLists = loadLists;
	}


	/**
	 * Returns the roles of this container, loading them on first use.
	 */
	public List getRole() throws SDOException {
		if (roles == null) {
			// An empty filter lists every role one level below this container.
			roles = getRoles("");
		}

		return roles;
	}

	/**
	 * Sets the role list if loadLists is true.
	 */
	public void setRole(List roles) throws SDOException {
		if (loadLists) {
			this.roles = roles;
		}
	}

	/**
	 * Creates an empty role.
	 */
	public ITIMRole createRole() throws SDOException {
		return new ITIMRole();
	}

	/**
	 * Searches the roles of this container matching the predicate.
	 */
	public List search(XPathPredicate predicate) throws SDOException {
		List result = null;

		// visit the predicate to construct a RFC 2254 filter
		RFC2254PredicateVisitor filter = new RFC2254PredicateVisitor();
		// The visitor must see the whole predicate before getFilter is read, because the filter is
		// assembled during the visit.
		predicate.visit(filter);

		String filterString = filter.getFilter();
		// A null or empty filter makes search return null, not an empty list.
		if (filterString != null && filterString.length() > 0) {
			result = getRoles(filterString);
		}

		return result;
	}

	/**
	 * Once this.roles is set, an unfiltered call runs no search; with loadLists false it then
	 * returns null. A call with a filter always searches.
	 */
	private List getRoles(String filter) throws SDOException {
		List roles = null;

		if (this.roles == null || filter.length() > 0) {
			roles = new ArrayList();

			SearchResults results = null;

			try {
				RoleSearch search = new RoleSearch();

				SearchParameters params = new SearchParameters();
				// One-level scope returns only roles directly under this container, never those of
				// subcontainers.
				params.setScope(SearchParameters.ONELEVEL_SCOPE);

				OrganizationalContainerEntity entity = new OrganizationalContainerEntity(container);

				results = search.searchByFilter(entity.getLogicalNameContext(), filter, params);

				SearchResultsIterator iterator = results.iterator();
				while (iterator.hasNext()) {
					RoleEntity roleEntity = (RoleEntity) iterator.next();
					
					/* skip roles that carry an erJavaScript attribute */
					if(roleEntity.getDirectoryObject().getAttribute("erJavaScript") == null) {
						Object itimRole = null;
						String dn = roleEntity.getDistinguishedName().getAsString();
						// check to see if object is already in cache  
						itimRole = ITIMObjectCache.getInstance().getObject(dn);
						if (itimRole == null) {
							itimRole = new ITIMRole((Role) roleEntity.getDirectoryObject());
							// put in cache
							ITIMObjectCache.getInstance().putObject(dn, itimRole);
						}
						
						roles.add(itimRole);
						dn = null;
						itimRole = null;
					} 
				}
			} catch (ObjectNotFoundException e) {
				// A missing container or partial results are logged only; the roles gathered so
				// far are returned.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRoles", e);
			} catch (PartialResultsException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRoles", e);
			} catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRoles", e);
				// Communication failures are the only search errors passed to the caller.
				throw new SDOException(e.getMessage(), e);
			} finally {
				if (results != null) {
					// Results are closed on every path, including when the SDOException is thrown.
					results.close();
				}
			}
		}

		// Only an unfiltered list with loadLists replaces the cache; otherwise each call searches
		// again and returns a new list.
		if (loadLists && filter.length() == 0) {
			if (roles != null) {
				this.roles = roles;
			} else {
				roles = this.roles;
			}
		}

		return roles;
	}

	/**
	 * Sets the dynamic role list if loadLists is true.
	 */
	public void setDynamicRole(List roles) throws SDOException {
		if (loadLists) {
			this.dynamicRoles = roles;
		}
	}

	/**
	 * Returns the dynamic roles directly under this container; the list is cached only when
	 * loadLists is true.
	 */
	public List getDynamicRole() throws SDOException {
		List dynamicRoles = null;

		if (this.dynamicRoles == null) {
			dynamicRoles = new ArrayList();

			SearchResults results = null;

			try {
				DynamicRoleSearch search = new DynamicRoleSearch();

				SearchParameters params = new SearchParameters();
				params.setScope(SearchParameters.ONELEVEL_SCOPE);

				OrganizationalContainerEntity entity = new OrganizationalContainerEntity(container);

				results = search.searchByFilter(entity.getLogicalNameContext(), "", params);

				SearchResultsIterator iterator = results.iterator();
				while (iterator.hasNext()) {
					DynamicRoleEntity roleEntity = (DynamicRoleEntity) iterator.next();

					// Dynamic roles skip the object cache, so each load builds new ITIMDynamicRole
					// instances.
					dynamicRoles.add(new ITIMDynamicRole((DynamicRole) roleEntity
							.getDirectoryObject()));
				}
			} catch (ObjectNotFoundException e) {
				// Not-found and partial results are logged and the list built so far is returned.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getDynamicRole", e);
			} catch (PartialResultsException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getDynamicRole", e);
			} catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getDynamicRole", e);
				throw new SDOException(e.getMessage(), e);
			} finally {
				if (results != null) {
					results.close();
				}
			}
		}

		if (loadLists) {
			if (dynamicRoles != null) {
				this.dynamicRoles = dynamicRoles;
			} else {
				dynamicRoles = this.dynamicRoles;
			}
		}

		return dynamicRoles;
	}

	/**
	 * Creates an empty dynamic role.
	 */
	public ITIMDynamicRole createDynamicRole() {
		return new ITIMDynamicRole();
	}

	protected Object createContainer(OrganizationalContainer child) {
		// Subcontainers inherit this container's loadLists setting.
		return new ITIMRoleContainer(child, loadLists);
	}

	/**
	 * Returns the child containers, cached after the first call.
	 * 
	 * @return the list of ITIM Containers for this Container
	 * @throws SDOException
	 */
	public List getChildren() throws SDOException {
		if (children == null) {
			// The superclass result is cached here on the first call, so later changes to the
			// directory are not seen.
			children = super.getChildren();
		}
		return children;
	}

	/**
	 * Loads the named class, rethrowing a missing class as <code>NoClassDefFoundError</code>.
	 */
	static Class classForName(String className) {

		try {
			// A missing class is rethrown as an Error, so a failure during static initialisation
			// stops the class from loading.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
