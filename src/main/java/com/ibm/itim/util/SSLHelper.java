package com.ibm.itim.util;

import com.ibm.itim.common.properties.PropertiesManager;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * SSLHelper is a Utility class supporting:
 * <ol>
 * <li>retrieving certificate store settings
 * <li>updating java System protperties
 * </ol>
 * The class uses static methods with only local variables; there is no internal state maintained.
 */
public class SSLHelper {
    /**
     * LDAP Connection security protocol : "java.naming.security.protocol" attribute
     */
    private static final String ENROLELDAPCONNECTION_SECURITY_PROTOCOL = "java.naming.security.protocol";

    /**
     * LDAP Connection standard property file containing LDAP connection attributes.
     */
    private static final String ENROLE_LDAP_PROPERTIES = "enrole.ldap.connection";

    /**
     * LDAP password encrypted indicatoe.
     */
    private static final String ENROLE_PASSWORD_LDAP_ENCRYPTED = "enrole.password.ldap.encrypted";

    /**
     * Contains <strong> ssl </strong> string
     */
    private static final String SSL = "ssl";

    /**
     * contains attribute names required for SSL Handshake.
     */
    private static final String[] SSL_ATTRIBUTES = { "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
            "javax.net.ssl.keyStore", "javax.net.ssl.keyStorePassword" };

    /**
     * This function returns the certificate store attributes. If the protocol is "ssl" then returns the configured trust store
     * and key store attributes as a Map; otherwise returns null.
     * 
     * @return Map containing the certificate store attributes
     */
    public static Map getSSLCertSettings() throws IOException {
        // declare the map and properties and decryption variables
        Hashtable env = null;
        String strProperty = null;
        Properties properties = PropertiesManager.gInstance().getProperties(ENROLE_LDAP_PROPERTIES);
        String isPwdEncrypted = PropertiesManager.gInstance().getProperty("enrole", ENROLE_PASSWORD_LDAP_ENCRYPTED);
        EncryptionManager eManager = EncryptionManager.getInstance();

        // see if the LDAP connection uses the SSL security protocol
        strProperty = properties.getProperty(ENROLELDAPCONNECTION_SECURITY_PROTOCOL);

        // Any protocol other than "ssl" (case-insensitive), or no protocol at all, returns null
        // rather than an empty map.
        if (strProperty != null && strProperty.equalsIgnoreCase(SSL)) {
            // it is SSL protocol, fill a hashtable with cert properties

            env = new Hashtable();

            // Indices 1 and 3 are the two password entries in SSL_ATTRIBUTES; reordering that
            // array would break the decrypt check below.
            for (int i = 0; i < SSL_ATTRIBUTES.length; i++) {
                strProperty = properties.getProperty(SSL_ATTRIBUTES[i]);
                // Empty or missing settings are left out, so they do not overwrite existing system
                // properties.
                if (strProperty != null && strProperty.length() > 0) {
                    // do decryption only if it is keystore password or trust store password
                    if ((i == 1 || i == 3) && isPwdEncrypted != null && isPwdEncrypted.equalsIgnoreCase("true")) {
                        strProperty = eManager.decrypt(strProperty);
                    }

                    // add the parameter to the map
                    env.put(SSL_ATTRIBUTES[i], strProperty);
                }
            }
        }
        return env;
    }

    /**
     * updates the system values of SSL attributes required for SSL handshake.
     */
    public static void updateSystemSSLProperties() throws IOException {
        Hashtable sslSettings = (Hashtable) SSLHelper.getSSLCertSettings();

        if (sslSettings != null && sslSettings.size() != 0) {
            // putAll adds to the current system properties and keeps entries that are not SSL
            // settings. Values decrypted above are stored in plain form.
            Properties properties = System.getProperties();
            properties.putAll(sslSettings);
            System.setProperties(properties);
        }
    }
}
