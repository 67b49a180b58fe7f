package com.ibm.itim.apps;

import java.util.Hashtable;

/**
 * This interface specifies the platform context that is used by the Request class to store subject
 * and the platform id used for operations performed in the context of the request.
 *
 */
public interface PlatformContext {

    // Identifiers used in the platform environment
    public static final String PLATFORM_URL = "enrole.appServer.url"; //$NON-NLS-1$
    /**
     * These keys name the application server login that a platform context uses in its
     * environment.
     */
    public static final String PLATFORM_PRINCIPAL = "enrole.appServer.ejbuser.principal"; //$NON-NLS-1$
    public static final String PLATFORM_CREDENTIALS = "enrole.appServer.ejbuser.credentials"; //$NON-NLS-1$

    /**
     * Retrieves the platform environment.
     * 
     * @return the environment
     */
    public Hashtable getEnvironment();

    /**
     * Retrieves the value of a platform context environment property.
     * 
     * @param propertyName name of the property
     * @return the property value
     */
    public Object getEnvProperty(Object propertyName);

    /**
     * Retrieves the ID of this platform context.
     * 
     * @return the context ID
     */
    public Long getID();

    /**
     * Closes and releases all resources associated with this platform context.
     */
    public void close();

}
