package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.HostedServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * This class is responsible for creating and configuring the Service Provider instance to be used
 * for any type of operation while processing the request.
 */

public class ConnectorFactory {

    private final static String CLASS_NAME = ConnectorFactory.class.getName();
    private final static PDLogger traceLogger = JLogUtil.getTraceLogger(ConnectorFactory.class);

    /**
     * Gets a connector that allows the processing of the requested operation while also providing services to the operation to manage
     * synchronization resources.
     *
     * @param serviceEntity - the resource to be operated upon.
     * @return a connector to be used during processing of the operation
     * @throws RemoteServicesException - if an error occurs retrieving the connector resource
     */
    public Connector getConnector(ServiceEntity serviceEntity) throws RemoteServicesException
    {
        try {
            ServiceEntity targetServiceEntity = serviceEntity;
            traceLogger.text(Level.DEBUG_MAX,CLASS_NAME,"getConnector","serviceEntity Class Name: "+serviceEntity.getClass().getName()+", serviceEntity: "+serviceEntity);
            // A hosted service is resolved to its concrete service for the provider information
            // only; the lock below is still looked up and created by the original entity's DN.
            if (serviceEntity instanceof HostedServiceEntity)
            {
                targetServiceEntity = ((HostedServiceEntity)serviceEntity).getConcreteService();
                traceLogger.text(Level.DEBUG_MAX,CLASS_NAME,"getConnector","serviceEntity instanceof HostedServiceEntity: "+targetServiceEntity);
            }
            ServiceProviderInfoLoader loader = new ServiceProviderInfoLoader(targetServiceEntity);
            ServiceProviderInformation serviceProviderInfo = loader.getServiceProviderInfo();

            ServiceLock serviceLock = null;

            ServiceLockDAO serviceLockDAO = new ServiceLockDAO();
            try
            {
                /*
                 * Use the existing service lock if there is one. Otherwise a new one is created below with the
                 * configured maximum request count, or -1 when none is configured.
                 */
                serviceLock = serviceLockDAO.findByService(serviceEntity.getDistinguishedName());
            } catch (ServiceLockNotFoundException snfe)
            {
                // no lock yet: create it, using the configured maximum request count if present
                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "getConnector",
                    "ServiceLock not found. Creating a new one.");

                String sMaxRequestCount =
                    serviceProviderInfo.getProperties().getProperty(
                        "com.ibm.itim.remoteservices.ResourceProperties.MAX_REQUEST_COUNT");
                int maxRequestCount;
                try
                {
                    // A missing or non-numeric value gives -1. For example "5" gives 5 and "abc"
                    // gives -1; -1 is also the value meaning that no maximum is configured.
                    maxRequestCount = (sMaxRequestCount == null ?
                        -1 : Integer.valueOf(
                            sMaxRequestCount).intValue());
                    if (maxRequestCount != -1)
                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
                            "getConnector", "MaxRequestCount = "
                                + maxRequestCount);
                } catch (NumberFormatException ne)
                {
                    maxRequestCount = -1;
                }
                // Only reached when no lock exists for the service. The configured count is
                // applied only at creation, so an existing lock keeps its stored count.
                serviceLock = serviceLockDAO.create(serviceEntity.getDistinguishedName(), maxRequestCount);
            }
            return new Connector(serviceEntity, serviceLock, serviceProviderInfo);
        } catch (ModelCommunicationException mce)
        {
            /*
             * The ITIM model was not available, so the error is propagated.
             */
            throw new RemoteServicesException(mce.getMessage(), mce);
        } catch (ObjectNotFoundException onfe)
        {
            // A missing object is reported the same way as a communication failure, with the
            // original exception kept as the cause.
            throw new RemoteServicesException(onfe.getMessage(), onfe);
        }
    }
}
