package com.ibm.itim.sdo.store.itim.model.roots;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemRoleSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.store.itim.model.ITIMSystemRole;
import com.ibm.itim.sdo.store.itim.xpath.RFC2254PredicateVisitor;
import com.ibm.itim.sdo.xpath.XPathPredicate;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Root container of system roles.
 */

public class ITIMSystemRoleContainer extends ITIMOrganizationContainer {

	/**
	 * Lazily resolved class objects used for the logger and the class name
	 */
	static Class itimRoleContainerClass;

	/**
	 * Kept apart from itimRoleContainerClass, which holds the role container class used to obtain
	 * the logger.
	 */
	static Class itimSystemRoleContainerClass;

	/**
	 * Class logger
	 */
	private static PDLogger traceLogger = JLogUtil.getTraceLogger(itimRoleContainerClass == null ? (itimRoleContainerClass = classForName("com.ibm.itim.sdo.store.itim.model.roots.ITIMRoleContainer"))
			: itimRoleContainerClass);

	/**
	 * name of this class
	 */
	private static final String CLASS_NAME = (itimSystemRoleContainerClass == null ? (itimSystemRoleContainerClass = classForName("com.ibm.itim.sdo.store.itim.model.roots.ITIMSystemRoleContainer"))
			: itimSystemRoleContainerClass).getName();

	/**
	 * Cached system roles; getSystemRole fills it on first call regardless of loadLists.
	 */
	private List systemRoles;

	/**
	 * Constructor
	 * 
	 * @param container
	 *            domain role container
	 */
	public ITIMSystemRoleContainer(OrganizationalContainer container) {
		super(container);
	}

	/**
	 * Child containers are built through this constructor so that the loadLists setting is passed
	 * down the hierarchy.
	 */
	public ITIMSystemRoleContainer(OrganizationalContainer container, boolean loadLists) {
		super(container);
		this.loadLists = loadLists;
	}

	/**
	 * Returns the system roles of this container, loading them on first use.
	 */
	public List getSystemRole() throws SDOException {
		if (systemRoles == null) {
			// An empty filter lists every system role one level below this container.
			systemRoles = getSystemRoles("");
		}

		return systemRoles;
	}

	/**
	 * Sets the system role list if loadLists is true.
	 */
	public void setSystemRole(List roles) throws SDOException {
		if (loadLists) {
			this.systemRoles = roles;
		}
	}

	/**
	 * Creates an empty system role.
	 */
	public ITIMSystemRole createSystemRole() throws SDOException {
		return new ITIMSystemRole();
	}

	/**
	 * Searches the system roles of this container matching the predicate.
	 */
	public List search(XPathPredicate predicate) throws SDOException {
		List result = null;

		// visit the predicate to construct a RFC 2254 filter
		RFC2254PredicateVisitor filter = new RFC2254PredicateVisitor();
		// The visitor must see the whole predicate before getFilter is read.
		predicate.visit(filter);

		String filterString = filter.getFilter();
		// A null or empty filter makes search return null, not an empty list.
		if (filterString != null && filterString.length() > 0) {
			result = getSystemRoles(filterString);
		}

		return result;
	}

	/**
	 * Once this.systemRoles is set, an empty filter runs no search; with loadLists false the method
	 * then returns null.
	 */
	private List getSystemRoles(String filter) throws SDOException {
		List systemRoles = null;

		if (this.systemRoles == null || filter.length() > 0) {
			systemRoles = new ArrayList();

			SearchResults results = null;

			try {
				SystemRoleSearch search = new SystemRoleSearch();

				SearchParameters params = new SearchParameters();
				// One-level scope excludes system roles held in subcontainers.
				params.setScope(SearchParameters.ONELEVEL_SCOPE);

				OrganizationalContainerEntity entity = new OrganizationalContainerEntity(container);

				results = search.searchByFilter(entity.getLogicalNameContext(), filter, params);

				SearchResultsIterator iterator = results.iterator();
				while (iterator.hasNext()) {
					SystemRoleEntity systemRoleEntity = (SystemRoleEntity) iterator.next();

					// System roles skip the object cache, so each load builds new instances.
					systemRoles.add(new ITIMSystemRole((SystemRole) systemRoleEntity.getDirectoryObject()));
				}
			} catch (ObjectNotFoundException e) {
				// Not-found and partial results are logged and the system roles gathered so far
				// are returned.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemRoles", e);
			} catch (PartialResultsException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemRoles", e);
			} catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemRoles", e);
				// Communication failures are the only search errors passed to the caller.
				throw new SDOException(e.getMessage(), e);
			} finally {
				if (results != null) {
					results.close();
				}
			}
		}

		// Without loadLists the fresh list is returned but not cached.
		if (loadLists && filter.length() == 0) {
			if (systemRoles != null) {
				this.systemRoles = systemRoles;
			} else {
				systemRoles = this.systemRoles;
			}
		}

		return systemRoles;
	}

	protected Object createContainer(OrganizationalContainer child) {
		// Subcontainers inherit this container's loadLists setting.
		return new ITIMSystemRoleContainer(child, loadLists);
	}

	/**
	 * Loads the named class, rethrowing a missing class as <code>NoClassDefFoundError</code>.
	 */
	static Class classForName(String className) {

		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
