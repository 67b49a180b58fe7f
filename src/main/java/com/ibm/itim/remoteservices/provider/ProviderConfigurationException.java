package com.ibm.itim.remoteservices.provider;

import com.ibm.itim.remoteservices.exception.RemoteServicesException;

/**
 * Thrown when a service provider configuration problem is detected.
 *
 */
public class
ProviderConfigurationException extends RemoteServicesException {

    /**
     * Used as the message when none is given. It is an identifier string rather than readable
     * text.
     */
    private static final String PROVIDER_CONFIG_PROBLEM = "com.ibm.itim.remoteservices.provider.PROVIDER_CONFIG_PROBLEM";

    /**
     * Creates a new instance of exception
     */
    public
    ProviderConfigurationException() {
        // The no-argument form reports this fixed identifier as its message.
        this(PROVIDER_CONFIG_PROBLEM);
    }

    /**
     * Creates a new instance of exception specifying a message
     *
     * @param msg Exception message
     */
    public
    ProviderConfigurationException(String msg) {
        super(msg);
    }

    /**
     * Creates a new instance of exception specifying a wrapped exception as well as message strings.
     *
     * @param msg Exception message
     * @param throwable Inner exception
     */
    public
    ProviderConfigurationException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

}
