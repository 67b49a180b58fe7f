package com.ibm.itim.util;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * An intial context factory for clients.
 */
public final class InitialContextFactory {

    /**
     * Used as the EJB user's credentials whenever a principal is configured but the credentials
     * property is missing or empty; no password is assumed.
     */
    private static final String DEFAULT_EJBUSER_CREDENTIALS = "";
    private static String INITIAL_CONTEXT_FACTORY = null;
    private static String DEFAULT_PROVIDER_URL = null;
    private static String SECURITY_PRINCIPAL = null;
    private static String SECURITY_CREDENTIALS = null;
    public static String WFCLUSTER_URL = null;
    static {
        try {
            INITIAL_CONTEXT_FACTORY = PropertiesManager.gInstance().getProperty(
                "enrole", "enrole.appServer.contextFactory");
            DEFAULT_PROVIDER_URL = PropertiesManager.gInstance().getProperty(
                "enrole", "enrole.appServer.url");
            WFCLUSTER_URL = PropertiesManager.gInstance().getProperty(
                "enrole", "enrole.wfcluster.url");

            // Try to get the security principal & credentials
            SECURITY_PRINCIPAL = PropertiesManager.gInstance().getProperty(
                "enrole", "enrole.appServer.ejbuser.principal");

            String pwdEncrypted = PropertiesManager.gInstance().getProperty(
                "enrole", "enrole.password.appServer.encrypted");

            // A null or missing flag parses as false, so the credentials are then used exactly as
            // read.
            boolean isPwdEncrypted = (new Boolean(pwdEncrypted)).booleanValue();
            // Credentials are read only when a principal is set; without one, both stay null and
            // no security properties are sent.
            if (SECURITY_PRINCIPAL != null) {
                SECURITY_CREDENTIALS = PropertiesManager.gInstance().getProperty(
                    "enrole", "enrole.appServer.ejbuser.credentials");

                if (SECURITY_CREDENTIALS == null || SECURITY_CREDENTIALS.length() == 0) {
                    SECURITY_CREDENTIALS = DEFAULT_EJBUSER_CREDENTIALS;
                }
                else if (isPwdEncrypted) {
                    // Decryption runs only on a non-empty value; the default password is never
                    // decrypted.
                    SECURITY_CREDENTIALS = EncryptionManager.getInstance().decrypt(
                        SECURITY_CREDENTIALS);
                }
            }
        }
        catch (Exception e) {
            // Any failure leaves the remaining fields null, and later context requests go ahead
            // without them.
            SystemLog.getInstance().logFatal(
                InitialContextFactory.class.getName(), "IO exception loading initial context properties.", e);
        }
    }

    /**
     * Gets the initial context for the currently running application server.
     *
     * @return Context  the context for the application server
     * @throws NamingException  If an error occurred requesting the context
     */
    public static Context getInitialContext() throws NamingException {
        Properties p = new Properties();
        // Without a configured factory, InitialContext falls back to the environment's own default
        // factory.
        if (INITIAL_CONTEXT_FACTORY != null) {
            p.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT_FACTORY);
        }
        // Hashtable-based Properties rejects null values, so this throws if the provider URL was
        // never loaded.
        p.put(Context.PROVIDER_URL, DEFAULT_PROVIDER_URL);
        if (SECURITY_PRINCIPAL != null) {
            p.put(Context.SECURITY_PRINCIPAL, SECURITY_PRINCIPAL);
            // Credentials are put together with the principal; a null value here would throw from
            // Properties.put.
            p.put(Context.SECURITY_CREDENTIALS, SECURITY_CREDENTIALS);
        }

        return new InitialContext(p);
    }

    /**
     * Get the initial context for a specific application server.
     *
     * @param url - location (endpoint) of the server.
     * @return Context  the context for the server at the <CODE>url</CODE> given.
     * @throws NamingException If an error occurred requesting the context.
     */
    public static Context getInitialContext(String url) throws NamingException {
        Properties p = new Properties();
        if (INITIAL_CONTEXT_FACTORY != null) {
            p.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT_FACTORY);
        }
        // A null url throws here because Properties rejects null values.
        p.put(Context.PROVIDER_URL, url);

        if (SECURITY_PRINCIPAL != null) {
            p.put(Context.SECURITY_PRINCIPAL, SECURITY_PRINCIPAL);
            p.put(Context.SECURITY_CREDENTIALS, SECURITY_CREDENTIALS);
        }

        return new InitialContext(p);
    }
}
