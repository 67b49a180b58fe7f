package com.ibm.itim.startup;

import com.ibm.itim.dataservices.ldap.LdapConnectionPoolManager;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ProfileLocator;

import java.util.Properties;

/**
 * This class will initialize the data services and put all profiles into the
 * cache. It will also enable the LdapConnectionPoolManager.
 */
public class DataServicesInitializer implements IService {

    public void init(Properties props) throws ServiceException {

    }

    /**
     * Caches the profiles through ProfileLocator and enables LDAP connection
     * pooling.
     */
    public void start() throws ServiceException {
        try {
            ProfileLocator.create();
            // Pooling is switched on only after the profile cache loads; if
            // ProfileLocator.create() throws, pooling stays off and start fails.
            LdapConnectionPoolManager.getInstance().setPoolingEnabled();
        } catch (ModelCommunicationException e) {
            // Both model exceptions are wrapped so the caller sees one ServiceException type
            // carrying the original cause.
            throw new ServiceException("Failed to communicate to the directory server", e);
        } catch (ModelIntegrityException e) {
            throw new ServiceException("ModelIntegrityException when cache the profiles", e);
        }

    }

    /**
     * Shuts down the LDAP connection pool manager.
     */
    public void stop() throws ServiceException {

        // No null or state check here, so stop() shuts the pool down even when start() failed
        // before enabling it.
        LdapConnectionPoolManager.getInstance().shutdown();

    }

}
