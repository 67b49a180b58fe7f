package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.ServiceProviderUtil;
import com.ibm.itim.remoteservices.provider.ProviderConfigurationException;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Map;
import java.util.Properties;

import javax.naming.Context;

/**
 * Load service provider configuration information from service definition.
 *
 */
class ServiceProviderInfoLoader {

	private final static String UNABLE_TO_LOAD_RESOURCE_DEFINITION = "com.ibm.itim.remoteservices.ejb.mediation.ServiceProviderInfoLoader.UNABLE_TO_LOAD_RESOURCE_DEFINITION";
    /**
     * Both logger and class name come from the cached class, looked up at most once per class load
     * unless the first lookup races.
     */
    private final static PDLogger traceLogger = JLogUtil.getTraceLogger((ServiceProviderInfoLoader.serviceProviderInfoLoaderClass == null) ? (ServiceProviderInfoLoader.serviceProviderInfoLoaderClass = loadClass("com.ibm.itim.remoteservices.ejb.mediation.ServiceProviderInfoLoader")) : ServiceProviderInfoLoader.serviceProviderInfoLoaderClass);
    private final static String CLASS_NAME = ((ServiceProviderInfoLoader.serviceProviderInfoLoaderClass == null) ? (ServiceProviderInfoLoader.serviceProviderInfoLoaderClass = loadClass("com.ibm.itim.remoteservices.ejb.mediation.ServiceProviderInfoLoader")) : ServiceProviderInfoLoader.serviceProviderInfoLoaderClass).getName();
    
    private final ServiceProviderInformation serviceProviderInfo;
    
    /**
     * Load service provider information from service definition.
     * 
     * @param serviceEntity to read service profile from
     * @throws ProviderConfigurationException if service profile cannot be read
     */
    ServiceProviderInfoLoader(ServiceEntity serviceEntity) throws ProviderConfigurationException {
        serviceProviderInfo = readResourceInfo(serviceEntity);
    }
    
    ServiceProviderInformation getServiceProviderInfo() {
        return serviceProviderInfo;
    }
    
    /*
     * Read the resource info from the service profile.
     */
    private ServiceProviderInformation readResourceInfo(ServiceEntity serviceEntity)
    	throws ProviderConfigurationException {
    	
        try {

            // get the service definition
            Service service = (Service) serviceEntity.getDirectoryObject();

            // check if this service is hosted or not. If it is hosted, then
            // do a service lookup and read the service profile from that.
            ServiceEntity hostedService = serviceEntity;
            // Hosted services are looked up again by DN, and the profile is read from the
            // looked-up entity rather than the original.
            if (service instanceof HostedService) {

                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                        "readResourceInfo", "is hosted service");

                ServiceSearch serviceSearch = new ServiceSearch();
                hostedService = serviceSearch.lookup(serviceEntity.getDistinguishedName());

            }

            // Name and tenant are always taken from the original service, even when hosted.
            final String serviceName = service.getName();

            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "readResourceInfo",
                    "locating resource definition for " + serviceName);

            // get the service profile
            ServiceProfile profileInfo = hostedService.getConcreteServiceProfile();
            final String serviceProfileName = profileInfo.getName();

            // This Properties object comes from the profile and gets TENANT_DN written into it
            // directly; getTenantDN returning null would throw here.
            final Properties properties = profileInfo.getProperties();
            properties.put("com.ibm.itim.remoteservices.ResourceProperties.TENANT_DN", service.getTenantDN().toString());

            // read protocol mappings
            final Properties protocolMappings = profileInfo.getProtocolMappings();

            // generate properties based on service instance data
            Map protocolProperties = ServiceProviderUtil.gInstance().getPropertiesFromAttributes(properties,
                    protocolMappings, service.getAttributes().values());

            // generate default driver properties based on naming context factory
            String spClassName = (String) protocolProperties.get(Context.INITIAL_CONTEXT_FACTORY);
            // The factory class mapped from instance attributes wins; otherwise the profile's own
            // value is used, which may still be null.
            if (spClassName == null) {
                spClassName = (String) properties.get(Context.INITIAL_CONTEXT_FACTORY);
            }

            // Adds the driver's global defaults into protocolProperties for the chosen factory
            // class.
            ServiceProviderUtil.gInstance().getGlobalPropertiesForSP(spClassName, protocolProperties);

            // add update all properties with service instance data and driver
            // properties
            Properties serviceProperties = new Properties();
            // Order matters: instance-derived protocol properties overwrite profile properties
            // with the same key.
            serviceProperties.putAll(properties);
            serviceProperties.putAll(protocolProperties);

            // get the driver factory
            String serviceProviderFactory = profileInfo.getServiceProviderFactory();
            // With no factory in the profile, the directory provider factory is the default.
            if (serviceProviderFactory == null) {
                serviceProviderFactory = "com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProviderFactory";
            }

            // create a wrapper object with all the information in it
            return new ServiceProviderInformation(serviceProfileName, serviceProperties, serviceProviderFactory);

        } catch (ModelCommunicationException e) {
            // Both lookup failures are rethrown under the same message key with the cause
            // attached.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "readResourceInfo", e, e.getMessage());

            // error loading resource definition
            throw new ProviderConfigurationException(UNABLE_TO_LOAD_RESOURCE_DEFINITION, e);
            
        } catch (ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "readResourceInfo", e, e.getMessage());
            
            // resource definition not found
            throw new ProviderConfigurationException(UNABLE_TO_LOAD_RESOURCE_DEFINITION, e);
            
        }

    }

	static Class serviceProviderInfoLoaderClass;
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
