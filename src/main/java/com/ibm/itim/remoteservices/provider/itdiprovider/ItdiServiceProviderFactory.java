package com.ibm.itim.remoteservices.provider.itdiprovider;

import com.ibm.itim.remoteservices.provider.ProviderConfigurationException;
import com.ibm.itim.remoteservices.provider.ServiceProvider;
import com.ibm.itim.remoteservices.provider.ServiceProviderFactory;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;

/**
 * Factory creating instances of the ItdiServiceProvider.
 */
public class ItdiServiceProviderFactory implements ServiceProviderFactory {

    public ItdiServiceProviderFactory() {
        super();
    }
    /**
 * getServiceProvider method
 * @return ServiceProvider -a new instance of the Service Provider initialized with the given parameters.
 * @param serviceProviderInfo -service provider information.
 * @exception ProviderConfigurationException - If the given configuration information is not valid.
 */
    public ServiceProvider getServiceProvider(ServiceProviderInformation serviceProviderInfo) throws ProviderConfigurationException {

        // Every call builds a new provider and nothing is cached. A ProviderConfigurationException
        // can only come from the ItdiServiceProvider constructor, since nothing else here throws
        // it.
        ServiceProvider serviceProvider = new ItdiServiceProvider(serviceProviderInfo);

        return serviceProvider;
    }
}
