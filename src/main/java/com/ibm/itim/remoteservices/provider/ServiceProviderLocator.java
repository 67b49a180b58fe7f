package com.ibm.itim.remoteservices.provider;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

public class ServiceProviderLocator {

	/**
	 * Trace output for failed factory lookups goes here at DEBUG_MIN.
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ServiceProviderLocator.class);

	/**
	 * Created eagerly during class initialisation, so getInstance needs no locking.
	 */
	private static ServiceProviderLocator instance = new ServiceProviderLocator();

	public static final String DEFAULT_FACTORY = "com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProviderFactory";

	/**
	 * This class is a singleton.
	 */
	private ServiceProviderLocator() {
	}

	/**
	 * Gets the serviceProviderLocator singleton.
	 * @return
	 * The singleton instance of ServiceProviderLocator.
	 */
	public static ServiceProviderLocator getInstance() {
		return instance;
	}

	/**
	 * Creates a ServiceProvider object, which encapsulates access to a
	 * service layer implementation.  The ServiceProviderFactory named in the
	 * service provider information, or the default factory, creates it.
	 *
	 * @param serviceProviderInfo
	 *            Contains data needed to initialize the service, including the
	 *            name of the service profile to use, and any ServiceProvider
	 *            specific properties.
	 * @return
	 * A ServiceProvider object created by the factory.
	 * @exception ProviderConfigurationException
	 * If a ServiceProviderFactory object cannot be instantiated.
	 */
	public ServiceProvider getServiceProvider(ServiceProviderInformation serviceProviderInfo) throws ProviderConfigurationException {
		// Each call loads and instantiates a new factory; factories are not cached between calls.
		try {
			ServiceProviderFactory factory = getServiceProviderFactory(serviceProviderInfo);
			return factory.getServiceProvider(serviceProviderInfo);

		} catch (ClassNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getServiceProvider", e, "Could not construct a ServiceProvider");
			// Only the message is kept; the original exception and stack trace reach only the
			// trace log.
			throw new ProviderConfigurationException(e.getMessage());

		} catch (InstantiationException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getServiceProvider", e, "Could not construct a ServiceProvider");
			throw new ProviderConfigurationException(e.getMessage());

		} catch (IllegalAccessException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "getServiceProvider", e, "Could not construct a ServiceProvider");
			throw new ProviderConfigurationException(e.getMessage());
		}
	}

	/**
	 * For factoryName properties, this method assumes a Java class name has been
	 * specified.  An object of that class is instantiated for the interface and is
	 * returned.
	 */
	private ServiceProviderFactory getServiceProviderFactory(ServiceProviderInformation serviceProviderInfo) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		String factoryName = serviceProviderInfo.getServiceProviderFactory();

		traceLogger.text(Level.DEBUG_MAX, this, "getServiceProviderFactory", new StringBuffer().append("factoryName = ").append(factoryName).toString());

		if (factoryName != null) {
			// The name is resolved with Class.forName from this class's loader, and the class
			// needs a public no-argument constructor. A class that does not implement
			// ServiceProviderFactory fails with ClassCastException, which getServiceProvider does
			// not convert.
			return (ServiceProviderFactory) Class.forName(factoryName).newInstance();
		} else {
			// Reached only when the information was built with a null factory name.
			return (ServiceProviderFactory) Class.forName(DEFAULT_FACTORY).newInstance();
		}
	}

}
