package com.ibm.itim.authentication.system;

import com.ibm.itim.authentication.AuthenticationAuthority;
import com.ibm.itim.authentication.AuthenticationFailedException;
import com.ibm.itim.authentication.Authenticator;
import com.ibm.itim.authentication.ConfigurationException;
import com.ibm.itim.authentication.Credentials;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.logging.SystemLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * SystemAuthenticationAuthority
 * 
 * there can only be one instance of the SystemAuthenticationAuthority
 * per JVM! This means that the SystemAuthenticationAuthority must have
 * global knowledge about all available authentication sources.
 * therefore the SystemAuthenticationAuthority has to read a complete list of providers
 * from disk on instantiation.
 */
public class SystemAuthenticationAuthority implements Authenticator {

     /** Property key needed to locate which authenticator is used for which type */
     public static final String CREDENTIALS_TYPE = "com.ibm.itim.authentication.type";
     
     /** Property key needed to identify the header for the properties 
      * to describe the provider class names from legacy to internal authenticator 
      * */
     private static final String PROVIDER_PREFIX = "enrole.authentication.provider";

     /** only one instance may exist at a time! */
     private static SystemAuthenticationAuthority authority = null;
          
     /** the map of cached providers */
     private Hashtable map;
     
     /**
      * Private so that getInstance is the only way to build the authority.
      */
     private SystemAuthenticationAuthority() throws ConfigurationException  
     {
         // initialize internal list of authentication providers
         map = new Hashtable();
         // If the properties cannot be read, the error is logged and the map stays empty, so every
         // later authenticate call fails with "authority == null".
         try {
             // load provider list from disk
        Properties authenticationProperties = PropertiesManager.gInstance().getProperties("enrole.authentication");
        
        // Every property whose name starts with PROVIDER_PREFIX becomes one provider, keyed by its
        // full property name.
        for (Enumeration propsEnum = authenticationProperties.propertyNames(); propsEnum.hasMoreElements(); ) {
            // A broken entry is logged and skipped, so the other providers still load.
            try {
   	           String providerName = (String) propsEnum.nextElement();
               // The full property name is the map key, so the credentials type must equal the
               // whole name, prefix included.
               if (providerName.startsWith(PROVIDER_PREFIX)) {  
                   // The value is whitespace-separated key=value pairs, for example "a=1 b=2"
                   // gives {a=1, b=2}.
                   String providerEnv = authenticationProperties.getProperty(providerName);
                       
                       // Parse the parameters stored in the string
                       StringTokenizer tokenizer = new StringTokenizer(providerEnv);

                       // Read the parameters and put them in a Hashtable
                       Hashtable env = new Hashtable();
                       // A value cannot contain spaces, because the tokenizer splits on
                       // whitespace.
                       while (tokenizer.hasMoreTokens()) {
                           String envParam = tokenizer.nextToken();
       
                           // Splits on the first '=' only, so "k=a=b" gives key "k" and value
                           // "a=b".
                           int delimIndex = envParam.indexOf('=');
                           // Tokens without '=' are dropped silently; "=x" gives the empty key.
                           if (delimIndex >= 0) {
                               env.put(envParam.substring(0, delimIndex), envParam.substring(delimIndex + 1));
                           }
                       }  
                    // add AuthenticationAuthority object to internal list of providers    
                   map.put(providerName, new AuthenticationAuthority(env)); 
                   }            
             }
            catch (NoSuchElementException e) { // log that one entry is broken?
                  SystemLog.getInstance().logError(this, "Unable to configure authentication provider: " + e.toString(), e);
            }
          }   
         }
        catch (FileNotFoundException fe) {
               SystemLog.getInstance().logError(this, "Unable to locate properties file: " + fe.toString(), fe);
           }
         catch (IOException ie) {
               SystemLog.getInstance().logError(this, "Error reading properties file: " + ie.toString(), ie);
         }

	}
     
     /**
 * Authenticate the user using the specified credentials.
 * @param userCredentials credentials of the user to authenticate
 * @return the system user attached to the authenticated credentials.
 * @throws AuthenticationFailedException if the user cannot be authenticated.
 * @throws ConfigurationException if there is an issue with the AuthenticationProvider configuration.
 */
public SystemUser authenticate(Credentials userCredentials)
         throws AuthenticationFailedException, ConfigurationException {
     
          // get the type parameter from the provided credentials object
          // Extract the type of the credentials
          String authenticationType = (String) userCredentials.get((CREDENTIALS_TYPE));

          // Without a type there is no way to choose a provider.
          if (authenticationType == null) {
              throw new ConfigurationException("authenticationType == null");
          }

          // get the corresponding authentication providerType
          AuthenticationAuthority authority = (AuthenticationAuthority) map.get(authenticationType);
          
          // Null means no configured provider has this exact property name.
          if( authority == null )
          {
              throw new ConfigurationException("authority == null");
          }
    // All checks and exceptions after this point come from the chosen provider.
    return authority.authenticate(userCredentials);
  }
/**
 * return the global instance of the SystemAuthenticationAuthority.
 * if none is instantiated yet, a new instance will be instantiated.
 * 
 * @return the global instance of the SystemAuthenticationAuthority.
 */
public static final SystemAuthenticationAuthority getInstance() throws ConfigurationException {
    // Not synchronized: two threads arriving together can each build an instance, and the last one
    // assigned wins.
    if (authority == null)
        authority = new SystemAuthenticationAuthority();

    return authority;
}


}
