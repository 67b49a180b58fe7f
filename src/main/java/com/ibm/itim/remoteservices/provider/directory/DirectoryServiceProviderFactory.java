package com.ibm.itim.remoteservices.provider.directory;

import com.ibm.itim.remoteservices.provider.ProviderConfigurationException;
import com.ibm.itim.remoteservices.provider.ServiceProvider;
import com.ibm.itim.remoteservices.provider.ServiceProviderFactory;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;

/**
 * Creates and initializes instances of <code>DirectoryServiceProvider</code>s. 
 *
 */
public class DirectoryServiceProviderFactory implements ServiceProviderFactory {
	/**
	 * Default constructor, creates an instance of <code>DirectoryServiceProviderFactory</code>.
	 * 
	 */
	public DirectoryServiceProviderFactory() {
	}

	/**
	 * Return an instance of the <code>DirectoryServiceProvider</code>.
	 * @param serviceProviderInfo details about a service provider
	 * @return an instance of the <code>DirectoryServiceProvider</code>
	 * configured to represent the details of the specified remote service.
	 * @throws ProviderConfigurationException if the specified service
	 * provider cannot be instantiated.
	 */	
	public ServiceProvider getServiceProvider(ServiceProviderInformation serviceProviderInfo)
			throws ProviderConfigurationException {
		// A new provider is created on every call, with no caching. The info object is passed on
		// as given, without validation, so this never actually throws
		// ProviderConfigurationException.
		return new DirectoryServiceProvider(serviceProviderInfo);
	}
}
