package com.ibm.itim.dataservices.model;

import com.ibm.itim.dataservices.model.system.SystemUser;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

/**
 * The <code>ServiceProfile</code> object.
 * 
 */
public class ServiceProfile extends ObjectProfile {

    /**
     * These attribute names are public and non-final, so any caller can reassign them.
     */
    public static String ACCOUNTCLASS = "eraccountclass"; //$NON-NLS-1$
    public static String ACCOUNT_PROFILE = "eraccountname"; //$NON-NLS-1$
    public static String SERVICE_PROVIDER_FACTORY = "erserviceproviderfactory"; //$NON-NLS-1$
    public static String PROPERTIES = "erproperties"; //$NON-NLS-1$
    
    /** 
     * Name of the resource's property key used to indicate whether the 
     * target resource is local or remote relative to the server.
     */
    public static String LOCAL = "com.ibm.itim.remoteservices.ResourceProperties.IS_LOCAL"; //$NON-NLS-1$
    
    public static String TRUE = "true"; //$NON-NLS-1$
    
    public static String PROTOCOL_MAPPINGS = "erprotocolmappings"; //$NON-NLS-1$
    
    public static String TRANSFORMS = "erxforms"; //$NON-NLS-1$
    
    private static String PASSWORD_NOT_ALLOWED_ON_RESTORE = "com.ibm.itim.remoteservices.ResourceProperties.PASSWORD_NOT_ALLOWED_ON_RESTORE"; //$NON-NLS-1$

    private static String PASSWORD_NOT_REQUIRED_ON_RESTORE = "com.ibm.itim.remoteservices.ResourceProperties.PASSWORD_NOT_REQUIRED_ON_RESTORE"; //$NON-NLS-1$
    
    private String accountClass;
    private String accountProfileName;
    private String serviceProviderFactory;
    private String xforms;
    private Properties properties;
    private Properties protocolMappings;
    
    /**
     * Constructs a <code>ServiceProfile</code> object.
     * @param dn Distinguished name of the service
     * @param name profile name
     * @param customClass name of profile custom class
     * @param nameAttr the naming attribute
     * @param attrMap Service properties map
     * @param searchAttr search attribute
     * @param accountClass the resource account class name
     * @param accountProfileName the account profile name
     */
    public ServiceProfile(DistinguishedName dn,
                          String name,
                          String customClass,
                          String nameAttr, 
                          Map attrMap,
                          String searchAttr,
                          String accountClass,
                          String accountProfileName) {
        // This constructor delegates with no factory, properties, mappings or transforms. The full
        // constructor replaces the null property sets with empty ones.
        this(dn,name, customClass, nameAttr, attrMap, searchAttr, accountClass, accountProfileName, null, null, null, null);
    }
    
    /**
     * Constructs a <code>ServiceProfile</code> object without a distinguished name.
     * @param name profile name
     * @param customClass name of profile custom class
     * @param nameAttr the naming attribute
     * @param attrMap Service properties map
     * @param searchAttr search attribute
     * @param accountClass the resource account class name
     * @param accountProfileName the account profile name
     */
    public ServiceProfile(String name,
                          String customClass,
                          String nameAttr, 
                          Map attrMap,
                          String searchAttr,
                          String accountClass,
                          String accountProfileName) {
        this(null, name, customClass, nameAttr, attrMap, searchAttr, accountClass, accountProfileName, null, null, null, null);
    }
    
    /**
     * Constructs a <code>ServiceProfile</code> object
     * @param dn Distinguished name of the service
     * @param name profile name
     * @param customClass name of profile custom class
     * @param nameAttr the naming attribute
     * @param attrMap Service properties map
     * @param searchAttr search attribute
     * @param accountClass the resource account class name
     * @param accountProfileName the account profile name
     * @param serviceProviderFactory the service provider factory name
     * @param properties the service provider properties collection
     * @param protocolMappings the protocol mappings
     * @param transforms XML that holds name/value pairs of attribute name changes for
     * the mapping between service accounts and service profile attributes 
     * under transform <i>name</i>
     */
    public ServiceProfile(DistinguishedName dn,
                          String name,
                          String customClass,
                          String nameAttr, 
                          Map attrMap,
                          String searchAttr,
                          String accountClass,
                          String accountProfileName,
                          String serviceProviderFactory,
                          Properties properties,
                          Properties protocolMappings,
                          String transforms) {
        super(dn, ObjectProfileCategoryConstant.SERVICE, name, customClass, nameAttr, attrMap, searchAttr);
        this.accountClass = accountClass;
        this.accountProfileName = accountProfileName;
        this.serviceProviderFactory = serviceProviderFactory;
        // The Properties objects passed in are kept by reference, not copied. Defaulting them to
        // empty sets means the restore checks never see a null properties object.
        if (properties != null) {
            this.properties = properties;
        } else {
            this.properties = new Properties();
        }
        if (protocolMappings != null) {
            this.protocolMappings = protocolMappings;
        } else {
            this.protocolMappings = new Properties();
        }
        // Transforms may stay null. getTransforms then returns null.
        this.xforms = transforms;
    }
    
    /**
     * Constructs a <code>ServiceProfile</code> object
     * @param dn Distinguished name of the service
     * @param name profile name
     * @param customClass name of profile custom class
     * @param nameAttr the naming attribute
     * @param attrMap Service properties map
     * @param searchAttr search attribute
     * @param accountClass the resource account class name
     * @param accountProfileName the account profile name
     * @param serviceProviderFactory the service provider factory name
     * @param properties the service provider properties collection
     * @param protocolMappings the protocol mappings
     * @param transforms XML that holds name/value pairs of attribute name changes
     * under transform <i>name</i>
     * @param opColl Collection of operations available for this service
     * @param ruleColl Collection of rules
     */
    public ServiceProfile(DistinguishedName dn,
                          String name,
                          String customClass,
                          String nameAttr, 
                          Map attrMap,
                          String searchAttr,
                          String accountClass,
                          String accountProfileName,
                          String serviceProviderFactory,
                          Properties properties,
                          Properties protocolMappings,
                          String transforms,
                          Collection opColl,
                          Collection ruleColl) {
        // This constructor is the same as the twelve-argument one, except that it also passes the
        // operation and rule collections to ObjectProfile.
        super(dn, ObjectProfileCategoryConstant.SERVICE,name, customClass, nameAttr, attrMap, searchAttr, opColl, ruleColl);
        this.accountClass = accountClass;
        this.accountProfileName = accountProfileName;
        this.serviceProviderFactory = serviceProviderFactory;
        if (properties != null) {
            this.properties = properties;
        } else {
            this.properties = new Properties();
        }
        if (protocolMappings != null) {
            this.protocolMappings = protocolMappings;
        } else {
            this.protocolMappings = new Properties();
        }
        this.xforms = transforms;
    }
    
    /**
     * Returns the profile Account Class name.
     * @return the account class name
     */
    public String getAccountClass() {
        return this.accountClass;
    }
    
    /**
     * Sets the account class name for this profile
     * @param accountClassName the account class name to be used
     * for this profile
     */
    public void setAccountClass(String accountClassName) {
        this.accountClass = accountClassName;
    }
    
    /**
     * Returns the profile account profile name.
     * @return account profile name
     */
    public String getAccountProfileName() {
        return this.accountProfileName;
    }
    
    /**
     * Sets the account profile name for this profile
     * @param profileName account profile name to be used
     * for the profile
     */
    public void setAccountProfileName(String profileName) {
        this.accountProfileName = profileName;
    }

    /**
     * Returns the profile ServiceProviderFactory name.
     * @return serviceProviderFactory name
     */
    public String getServiceProviderFactory() {
        return this.serviceProviderFactory;
    }
    
    /**
     * Returns the profile Properties.
     * @return properties collection
     */
    public Properties getProperties() {
        return this.properties;
    }
    
    /**
     * Returns the protocol mappings.
     * @return protocol mappings list
     */
    public Properties getProtocolMappings() {
        return this.protocolMappings;
    }

    /**
     * Returns the XML string that holds the name of the transform.
     * @return xml containing name/value pairs for a name attribute change.
     */
    public String getTransforms() {
        return this.xforms;
    }

	/**
	 * Return true if passwords may be specified on restore, i.e. the
	 * not-allowed property is absent, or non-empty and not true.
	 */
	public boolean isPasswordAllowedOnRestore() {
		// Properties.get is used instead of getProperty, so defaults are ignored, and a value that
		// is not a String throws ClassCastException.
		String notAllowed = (String) this.properties.get(PASSWORD_NOT_ALLOWED_ON_RESTORE);
		// Passwords are allowed when the property is absent. They are not allowed when it is empty
		// or "true" in any case. For example: absent gives true, "" gives false, "TRUE" gives
		// false, "no" gives true.
		return (notAllowed == null || (notAllowed.length() != 0 && !Boolean.valueOf(notAllowed).booleanValue()));
	}
	
	/**
	 * Return true if passwords are required on restore.
	 * 
	 * Note: returns false for a SystemUser service profile unless the
	 * not-required property is set.
	 */
	public boolean isPasswordRequiredOnRestore() {
		
		// The SystemUser service is exempt unless configured otherwise
	    String notRequired = (String) this.properties.get(PASSWORD_NOT_REQUIRED_ON_RESTORE);
	    // A SystemUser profile with no setting is exempt. Once the property is set, the general
	    // rule below applies to it as well.
	    if (notRequired == null && SystemUser.PROFILE_NAME.equals(this.getAccountProfileName()))
		    return false;

		// This applies the same parsing as isPasswordAllowedOnRestore. A value of "false" or "x"
		// gives true, while "" or "true" gives false.
		return (notRequired == null || (notRequired.length() != 0 && !Boolean.valueOf(notRequired).booleanValue()));
	}
}
