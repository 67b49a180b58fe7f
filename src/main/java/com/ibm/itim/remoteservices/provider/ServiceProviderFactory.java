package com.ibm.itim.remoteservices.provider;

/**
 * Creates the ServiceProvider for a service. The class is named in the service provider
 * information and instantiated by ServiceProviderLocator, so it needs a public no-argument
 * constructor.
 */
public interface ServiceProviderFactory {

	public ServiceProvider getServiceProvider(ServiceProviderInformation serviceProviderInfo)
			throws ProviderConfigurationException;
}
