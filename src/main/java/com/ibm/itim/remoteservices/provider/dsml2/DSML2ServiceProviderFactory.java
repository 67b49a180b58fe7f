package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.itim.remoteservices.provider.ServiceProvider;
import com.ibm.itim.remoteservices.provider.ServiceProviderFactory;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;

/**
 * This class implements the {@link ServiceProviderFactory} interface and
 * creates instances of
 * {@link com.ibm.itim.remoteservices.provider.dsml2.DSML2ServiceProvider}.
 */
public class DSML2ServiceProviderFactory implements ServiceProviderFactory
{
    /**
     * Creates and returns an instance of the
     * {@link com.ibm.itim.remoteservices.provider.dsml2.DSML2ServiceProvider}
     * class.
     * 
     * @see com.ibm.itim.remoteservices.provider.ServiceProviderFactory#getServiceProvider(com.ibm.itim.remoteservices.provider.ServiceProviderInformation)
     */
    
    public ServiceProvider getServiceProvider(
    		ServiceProviderInformation serviceProviderInfo)
    {
        // A new provider is built on every call, so no state is shared between callers; the given
        // information is passed on unchanged.
        return new DSML2ServiceProvider(serviceProviderInfo);
    }
}
