/*
 * Implements ServiceProviderFactory so that each request for a provider yields a
 * RacfDirectoryServiceProvider built from the given service provider information.
 */
package com.ibm.itim.remoteservices.provider.directory;

import com.ibm.itim.remoteservices.provider.ProviderConfigurationException;
import com.ibm.itim.remoteservices.provider.ServiceProvider;
import com.ibm.itim.remoteservices.provider.ServiceProviderFactory;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;

public class RacfDirectoryServiceProviderFactory implements ServiceProviderFactory {

	public ServiceProvider getServiceProvider(ServiceProviderInformation serviceProviderInfo)
			throws ProviderConfigurationException {

		// Each call builds a new provider, and nothing is cached or reused here.
		return new RacfDirectoryServiceProvider(serviceProviderInfo);
	}

}
