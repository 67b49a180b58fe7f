package com.ibm.itim.sdo.store.itim.model.roots;

import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.PDLogger;

/**
 * Service container factory. Builds Service hierarchies.
 */
public class ITIMServiceFactory extends ITIMOrganizationFactory {

	/**
	 * Lazily resolved class object of this class.
	 */
	static Class itimServiceFactoryClass;

	/**
	 * Class logger.
	 */
	private static PDLogger logger = JLogUtil.getTraceLogger(itimServiceFactoryClass == null ? (itimServiceFactoryClass = classForName("com.ibm.itim.sdo.store.itim.model.roots.ITIMServiceFactory"))
			: itimServiceFactoryClass);

	/**
	 * Default constructor.
	 * 
	 */
	public ITIMServiceFactory() {
		// Only createRoot is specialised; the hierarchy walk comes from the superclass.
		super();
	}

	/**
	 * Creates a ServiceContainer root.
	 * 
	 * @param entity
	 * @return ITIMServiceContainer
	 */
	protected Object createRoot(OrganizationalContainer entity) {
		// Roots are built without loadLists, so the constructor leaves the inherited setting
		// unchanged.
		return new ITIMServiceContainer(entity);
	}

	/**
	 * Loads the named class, rethrowing a missing class as <code>NoClassDefFoundError</code>.
	 */
	static Class classForName(String className) {

		try {
			// Runs during static initialisation for the logger; a missing class surfaces as an
			// Error and the class fails to load.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
