package com.ibm.itim.remoteservices;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileSearch;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.ServiceProvider;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.itim.remoteservices.provider.ServiceProviderLocator;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;

/**
 * General utility methods for remote service providers.
 *
 */
public class ServiceProviderUtil
{
    /**
     * these properties indicate settings which are recorded in global configuration properties.
     */
    private static final String ENROLE_PROPS = "enrole";

    private static final String UTF8 = "UTF-8";

    static Class serviceProviderUtilClass;

    /**
     * trace logger.
     */
    private static final  PDLogger  traceLogger  =  JLogUtil.getTraceLogger( (serviceProviderUtilClass == null) ? (serviceProviderUtilClass = classForName("com.ibm.itim.remoteservices.ServiceProviderUtil")) : serviceProviderUtilClass );
    private static final ServiceProviderUtil INSTANCE = new ServiceProviderUtil();

    /**
     * Singleton class. Use gInstance method to access methods.
     */
    private ServiceProviderUtil()
    {
    }

    /**
     * Gets a singleton gInstance of ServiceProviderUtil.
     *
     * @return the object.
     */
    public static ServiceProviderUtil gInstance()
    {
        return INSTANCE;
    }

    /**
     * Attempts to connect to a service's target resource to verify communication.
     *
     * @param serviceProfileName the name of the service profile
     * @return true if successful
     * @throws RemoteServicesException when a communication error occurs. The error message is
     * intended for service resource consumption.
     */
    public boolean test(DistinguishedName tenantDN, String serviceProfileName, Collection protocolPropertyAVs)
    throws RemoteServicesException
    {
        try
        {
            // get the service provider for the service profile
            ServiceProvider sp = getProvider(tenantDN, serviceProfileName, protocolPropertyAVs);

            // Any checked or runtime failure below is logged and rethrown as
            // RemoteServicesException, so callers handle one type.
            return sp.test();
        }
        catch (RemoteServicesException rse)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "test", rse, rse.getMessage());

            throw rse;
        }
        catch (Exception e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "test", e, e.getMessage());

            throw new RemoteServicesException(e.getMessage(), e);
        }
    }
    
    /**
     * Password verification is not implemented; logs this and always returns false.
     *
     * @param serviceProfileName the name of the service profile
     * @param entityDN - The DN of the entity.
     * @return false
     * @throws RemoteServicesException never thrown by this implementation.
     */
    public boolean verifyPassword(DistinguishedName tenantDN, String serviceProfileName, Collection protocolPropertyAVs, String entityDN, byte[] entityPassword)
    throws RemoteServicesException
    {
        traceLogger.text(Level.DEBUG_MIN, this, "verifyPassword", "Function not implemented");
        
        return false;
    }

    
    
    /**
     * Looks up the service profile and obtains its service provider from the locator.
     *
     * @param serviceProfileName the name of the service profile
     * @return the service provider
     * @throws RemoteServicesException when the provider cannot be obtained.
     */
    private ServiceProvider getProvider(DistinguishedName tenantDN, String serviceProfileName, Collection protocolPropertyAVs)
    throws RemoteServicesException
    {
        try
        {
            // get the service profile for connection purposes
            ObjectProfileSearch os = new ObjectProfileSearch();
            // If lookup returns null, the next line throws a NullPointerException, which the
            // generic catch wraps.
            ObjectProfileEntity ope = os.lookup(tenantDN, serviceProfileName);
            ServiceProfile sp = (ServiceProfile)ope.getProfile();

            // get the properties for connection purposes
            Properties  props    = sp.getProperties();
            
            //Add the tenant to the property map for use by this service.
            props.put( ResourceProperties.TENANT_DN, tenantDN.toString());
            
            // Get the protocol mapping of the scheme id to the key id
            Properties protocolMappings = sp.getProtocolMappings();

            /*
             * Allow any defined protocol properties to be overridden with a specific setting.
             */
            Map protocolProps = getPropertiesFromAttributes( props, protocolMappings, protocolPropertyAVs );

            // get any global properties for this service provider, put into the protocol properties map
            String  spClassName  =  (String)  props.get(Context.INITIAL_CONTEXT_FACTORY);
            // Global settings are merged only for keys that are still empty, so per-service and
            // attribute values take precedence.
            gInstance().getGlobalPropertiesForSP( spClassName, protocolProps );
            // Make sure we get any new entries in protocolProps
            props.putAll(protocolProps);

            // get the service provider factory name, if one has been specified for this service
            String serviceProviderFactoryClass = sp.getServiceProviderFactory();
            // use the default if none has been set
            if (serviceProviderFactoryClass == null) {
                // Used when the profile names no provider factory.
                serviceProviderFactoryClass = "com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProviderFactory";
            }

            ServiceProviderInformation serviceInfo =
                new ServiceProviderInformation (serviceProfileName, props, serviceProviderFactoryClass);

            // get the service provider from the locator
            ServiceProviderLocator locator = ServiceProviderLocator.getInstance ();
            ServiceProvider provider = locator.getServiceProvider (serviceInfo);

           return provider; 
        }
        catch (RemoteServicesException rse)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "getProvider", rse);

            throw rse;
        }
        catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getProvider", e);

            throw new RemoteServicesException(e.getMessage(), e);
        }
    }

    public Map getPropertiesFromAttributes( Map props, Map protocolProps, Collection attributes )
    {
        // The input map is copied and left unchanged; later attributes with the same mapped name
        // overwrite earlier ones.
        Map newProps = new HashMap( props );
        Iterator i = attributes.iterator();
        String passwordPropName = null;
        String servicePasswordPropName = null;

        while ( i.hasNext() )
        {
            AttributeValue  av = (AttributeValue)  i.next();
            // Attribute names are lowercased before lookup, so protocolProps keys must be
            // lowercase to match.
            String  propName =  (String)  protocolProps.get( av.getName().toLowerCase() );

             // we may not have a protocol property
            if (  propName  ==  null  )
            {
                propName  = av.getName();
            }

            // If this is the password, need to decrypt it and use the name in the properties
            if ( av.getName().toLowerCase().equals( "erpassword" ) )
            {
                String decryptedPassword = null;
                byte[] encryptedPassword = av.getBytes();
                byte[] decrypted = EncryptionManager.getInstance().decrypt(encryptedPassword);

                try
                {
                    decryptedPassword = new String( decrypted, UTF8 );
                }
                catch ( UnsupportedEncodingException e )
                {
                    traceLogger.exception(Level.DEBUG_MIN, this, "getPropertiesFromAttributes",  e );
                }

                // If decoding failed, null is stored under the key, which clears any earlier
                // value.
                newProps.put( propName, decryptedPassword );
                passwordPropName = propName;
            }
            else
            {
              // Null and empty values are skipped, so they never override an existing property.
              if( av.getSingleValue() != null && !av.getSingleValue().toString().equals( "" ))
                    newProps.put( propName, av.getSingleValue() );
              // The service's own password reaches the bind as stored, as the account password does.
              if ( av.getName().toLowerCase().equals( "erservicepassword" ) )
                    servicePasswordPropName = propName;
            }

        }

        /**
         * Provide token replacement for modified values.
         */
        Iterator keys = newProps.keySet().iterator();
        // Values are replaced in place while iterating keySet; the set of keys does not change, so
        // the iterator stays valid.
        while ( keys.hasNext() )
        {
            String key = keys.next().toString();
            Object value = newProps.get( key );
            if ( value != null && !key.equals( passwordPropName ) && !key.equals( servicePasswordPropName ) )
            {
                String sValue = value.toString();
                // Every non-null value becomes a String here, including non-string attribute
                // values.
                newProps.put( key, replaceEnvVars( sValue ) );
            }
        }

        return newProps;
    }

    /**
     * Merges global service provider properties into a reconcile properties set.
     *
     * @param reconcileProps The reconcile properties; set will be updated with any new mappings from the global set.
     */
    public void getGlobalPropertiesForSP ( String serviceProviderFactoryClass, Map  reconcileProps )
    {
        if ( serviceProviderFactoryClass == null )
        {
            traceLogger.text (Level.DEBUG_MAX, this, "getGlobalPropertiesForSP", "serviceProviderFactoryClass not specified, noop");
            return;
        }

        try
        {
            String  spClassName  =  serviceProviderFactoryClass;
            // the SP name in the properties file is a shortform; strip the standard suffix if present
            if (spClassName.endsWith( "Factory" ))
            {
                // For example "a.b.XFactory" becomes "a.b.X", which is the prefix that keys in the
                // enrole properties must start with.
                spClassName  =  spClassName.substring(0, spClassName.length() -"Factory".length() );
            }

            PropertiesManager pm  =  PropertiesManager.gInstance();
            Properties lr  =  pm.getProperties( ENROLE_PROPS );

            Enumeration keys = lr.propertyNames();

            while (keys.hasMoreElements())
            {
              String key = (String) keys.nextElement();
              if ( key.startsWith( spClassName ) )
              {
                String  value  =  pm.getProperty( ENROLE_PROPS, key );
                if (value !=  null &&  value.length() >  0)
                {
                  String  currentValue  =  (String) reconcileProps.get( key );
                  // An existing non-empty value is kept, so global properties only fill gaps.
                  if (currentValue !=  null &&  currentValue.length() != 0)
                  {
                    // Already have a value. Don't override it.
                    String  logMessage  =  "skipped \"" + key + "\", key exists in Service Provider map, current value \"" + currentValue + "\"";
                    traceLogger.text (Level.DEBUG_MAX, this, "getGlobalPropertiesForSP", logMessage);
                  }
                  else
                  {
                    reconcileProps.put( key, value );
                  }
                }
                else
                {
                  String  logMessage  =  "skipped \"" + key + "\", null value";
                  traceLogger.text (Level.DEBUG_MAX, this, "getGlobalPropertiesForSP", logMessage);
                }
              }
            }
        }
        catch (IOException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "getGlobalPropertiesForSP",  e );
        }
    }

    private String replaceEnvVars( String value )
    {
        String returnValue = value;
        boolean done = false;

        // Replacement repeats until no tag is left; if a replaced value itself contains a $tag,
        // that tag is expanded as well.
        while ( !done )
        {
            String tag = getTag( returnValue );

            if ( tag != null )
            {
                String tagValue = getTagValue( tag );
                returnValue = replaceTag( returnValue, tag, tagValue );
            }
            else
            {
                done = true;
            }
        }
        // Runs after expansion, so "$$" is left alone during expansion and ends up as a literal
        // "$".
        returnValue = escape( returnValue );

        return returnValue;
    }

    private String getTag( String value )
    {
        char[] chars = value.toCharArray();

        int startPos = -1;
        int endPos = -1;

        // A tag starts after a single '$' that is neither preceded nor followed by another '$',
        // and ends at the first non-tag character. Example: in "a$HOME/x" the tag is "HOME".
        for (int index = 0; index < chars.length; index++)
        {
            if (chars[index] == '$')
            {
                if (index + 1 < chars.length)
                {
                    if (chars[index + 1] != '$')
                    {
                        if (index > 0)
                        {
                            if (chars[index - 1] != '$')
                                startPos = index + 1;
                        }
                        else
                            startPos = index + 1;
                    }
                }
            }
            else if ((startPos > -1) && !isTagChar(chars[index]))
            {
                endPos = index;
                if (startPos > -1 &&
                        endPos > -1 &&
                        endPos > startPos &&
                        startPos < chars.length )
                    return value.substring(startPos, endPos);

            }

        }

        // A tag that runs to the end of the string ends at the end of the string. For
        // example in "$HOME" the tag is "HOME".
        if (startPos > -1 && startPos < chars.length &&
                isTagChar(chars[startPos]) && isTagChar(chars[chars.length - 1]))
            return value.substring(startPos);

        return null;
    }

    private String replaceTag( String str, String tag, String value )
    {
        String replaced = "";
        try
        {
            String sTag = "$" + tag;
            // indexOf finds the first "$tag", which is assumed to be the occurrence getTag found.
            // Example: "a$X/b" with value "v" gives "av/b".
            int nStartPos = str.indexOf(sTag);

            if (nStartPos > 0)
                replaced += str.substring(0, nStartPos);

            replaced += value;

            // The tag and its leading '$' are skipped: tag.length() + 1 characters.
            replaced += str.substring(nStartPos + tag.length() + 1);

        }
        catch (Exception e)
        {}

        return replaced;
    }

    private String escape( String valueString )
    {
        String result = "";
        char[] buf = new char[1];
        char[] chars = valueString.toCharArray();

        for (int index = 0; index < chars.length; index++)
        {
            buf[0] = chars[index];

            result += new String(buf);
            if (index + 1 < chars.length)
            {
                // Keeps the first '$' of a "$$" pair and drops the second, so "a$$b" becomes
                // "a$b".
                if (chars[index] == '$' && chars[index + 1] == '$')
                    index++;
            }
        }
        return result;
    }

    private boolean isTagChar( char c )
    {
        return Character.isLetterOrDigit( c ) || c == '_' || c == '.' ;
    }

    /**
     * JVM system properties take precedence over enrole properties; an unknown tag expands to the
     * empty string.
     */
    private String getTagValue( String tag )
    {
        String value = "";
        try
        {
            String prop = System.getProperty( tag );
            if ( prop != null )
                value = prop;
            else
            {
                PropertiesManager pm = PropertiesManager.gInstance();
                prop = pm.getProperty(ENROLE_PROPS, tag);
                if ( prop != null )
                    value = prop;
            }
        }
        catch ( Exception e )
        {}

        return value;
    }

    /**
     * @see java.lang.Class#forName(java.lang.String)
     */
    static Class  classForName (String name)
    {
        try
        {
            return Class.forName (name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError (e.getMessage());
        }
    }
}
