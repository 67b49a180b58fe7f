package com.ibm.itim.remoteservices.provider.itim;

import javax.security.auth.callback.Callback;

/**
 * Supports the passing of service credentials from the Service Provider to the
 * Service LoginModule.
 */
public final class ServiceCallback implements Callback {
    private String tenantID;

    private String name, serviceFilter;

    /**
     * Held by reference, not copied, so clearPassword also zeroes the caller's array.
     */
    private char[] password;

    /**
     * Default constructor
     */
    public ServiceCallback() {
    }

    /**
     * Constructor
     * 
     * @param tenantID
     *            the tenantID for the Service to be authenticated
     * @param name
     *            the name for the Service to be authenticated
     * @param password
     *            the password for the Service to be authenticated
     * @param serviceFilter
     *            the serviceFilter for the Service to be authenticated
     */
    public ServiceCallback(String tenantID, String name, char[] password,
            String serviceFilter) {
        // The password array is stored without copying; whoever passed it shares it with this
        // callback.
        this.tenantID = tenantID;
        this.name = name;
        this.password = password;
        this.serviceFilter = serviceFilter;
    }

    /**
     * Clears the password
     * 
     */
    public final void clearPassword() {
        // Overwrites the characters in place so the secret does not linger in memory. A null
        // password is allowed and left as null.
        if (password != null) {
            for (int i = 0; i < password.length; i++) {
                password[i] = 0x00;
            }
        }
    }

    /**
     * Returns the service name
     * 
     * @return the service name
     */
    public final String getName() {
        return name;
    }

    /**
     * Returns the password
     * 
     * @return the password
     */
    public final char[] getPassword() {
        // Returns the live array, so clearPassword wipes whatever the caller received here.
        return password;
    }

    /**
     * Returns the service filter
     * 
     * @return the service filter
     */
    public final String getServiceFilter() {
        return serviceFilter;
    }

    /**
     * Returns the tenant ID
     * 
     * @return the tenant ID
     */
    public final String getTenantID() {
        return tenantID;
    }

    /**
     * Sets the service name
     * 
     * @param name
     *            the name to be set for the service
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the password
     * 
     * @param password
     *            the password to be set for the service
     */
    public final void setPassword(char[] password) {
        this.password = password;
    }

    /**
     * Sets the service filter
     * 
     * @param serviceFilter
     *            the service filter to be set
     */
    public final void setServiceFilter(String serviceFilter) {
        this.serviceFilter = serviceFilter;
    }

    /**
     * Sets the tenant ID
     * 
     * @param tenantID
     *            the tenant ID to be set
     */
    public final void setTenantID(String tenantID) {
        this.tenantID = tenantID;
    }
}
