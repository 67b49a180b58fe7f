/*
 * Builds a SystemLoginContext by reading a factory class name from the enrole properties, creating
 * that class through its no-argument constructor and asking it for the context. Checked failures
 * while reading the property or loading and creating the class are rethrown as
 * RemoteServicesException with the original as cause.
 */
package com.ibm.itim.remoteservices.provider.itim;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;

import java.io.FileNotFoundException;
import java.io.IOException;

class SystemLoginContextLookup {

    private static final String ENROLE_PROPERTIES = "enrole";
    private static final String SYSTEM_LOGIN_CONTEXT_FACTORY = "SystemLoginContextFactory";

    /**
     * Each call reads the property again and creates a new factory instance, because nothing is
     * cached.
     */
    static SystemLoginContext getSystemLoginContext()
            throws RemoteServicesException {
        try {
            final String factoryName = PropertiesManager.gInstance()
                    .getProperty(ENROLE_PROPERTIES, SYSTEM_LOGIN_CONTEXT_FACTORY);

            // A configured class that does not implement SystemLoginContextFactory fails here with
            // an unchecked ClassCastException, which the handlers below do not wrap.
            final SystemLoginContextFactory factory = (SystemLoginContextFactory) Class.forName(
                    factoryName).newInstance();

            return factory.getSystemLoginContext();
        }

        catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so its handler has to come
            // before the IOException one; both wrap the error the same way.
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (IOException e) {
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (InstantiationException e) {
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (IllegalAccessException e) {
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (ClassNotFoundException e) {
            throw new RemoteServicesException(e.getMessage(), e);
        }
    }
}
