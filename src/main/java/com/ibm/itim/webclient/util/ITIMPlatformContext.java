/*
 * Builds one shared platform context for the web client from the enrole properties. getEnv reads
 * the server URL, principal, credentials and context factory name, and decrypts the credentials
 * when the encryption flag is set. getInstance creates the context from that table on first use,
 * and later calls return the same cached instance.
 */
package com.ibm.itim.webclient.util;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.InitialPlatformContext;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EncryptionManager;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Hashtable;

public class ITIMPlatformContext {
    private ITIMPlatformContext() {
    }
    
    public static PlatformContext getInstance() throws
            RemoteException, ApplicationException {
        
        // Double-checked locking: the unsynchronized test skips the lock once the context exists,
        // and the volatile field makes the finished object visible to other threads. The second
        // test inside the lock stops two threads that both saw null from each creating a context.
        // If the constructor throws, the field stays null and the next call tries again.
        if (platformContext == null) {
            synchronized (ITIMPlatformContext.class) {
                
                if (platformContext == null) {
                    platformContext = new InitialPlatformContext(getEnv());
                }
            }
        }
        
        return platformContext;
    }
    
    public static Hashtable getEnv() {
        String contextFactoryName = null;
        Hashtable env = new Hashtable();
        try {
            
            contextFactoryName = PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES, "enrole.platform.contextFactory");
            String url = PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES, "enrole.appServer.url");
            String principal = PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES, "enrole.appServer.ejbuser.principal");
            String credentials = PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES, "enrole.appServer.ejbuser.credentials");
            String pwdEncrypted = PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES, APPSERVER_USER_PASSWORD_ENCRYPT_KEY);
            // Boolean(String) gives true only for "true" in any letter case. A missing flag (null)
            // or any other value means the credentials are used as plain text.
            boolean isPwdEncrypted = new Boolean(pwdEncrypted).booleanValue(); 
            
            String plainCredentials = "";
            // Blank or missing credentials skip decryption and fall back to the default value.
            if (credentials == null || credentials.trim().length() == 0) {
                plainCredentials = DEFAULT_EJBUSER_CREDENTIALS;
              }
              else if (isPwdEncrypted) {
                plainCredentials = EncryptionManager.getInstance().decrypt(credentials);
              }
              else   {
                plainCredentials = credentials;
            }


            env.put("enrole.appServer.url", url);
            env.put("enrole.appServer.ejbuser.principal", principal );
            env.put("enrole.appServer.ejbuser.credentials", plainCredentials);
            env.put("enrole.platform.contextFactory", contextFactoryName);

            
            
        } 
        
        catch (IOException ioe) {
            // Every read and the decryption happen before the first put, so when an IOException
            // lands here the error is logged and an empty table is returned.
            SystemLog.getInstance().logError(ITIMPlatformContext.class.getName(),ioe.getMessage(),ioe);            
        } 
        
        return env;
    }
    
    /** The instance of Platform Context */
    private static volatile PlatformContext platformContext = null;
    /** The key for enRole properties */
    private static final String ENROLE_PROPERTIES = "enrole";
  private static final String APPSERVER_USER_PASSWORD_ENCRYPT_KEY = "enrole.password.appServer.encrypted";
  private static final String DEFAULT_EJBUSER_CREDENTIALS = "";
}
