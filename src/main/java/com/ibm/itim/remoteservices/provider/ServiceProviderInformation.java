package com.ibm.itim.remoteservices.provider;

import com.ibm.itim.dataservices.model.system.SystemUser;

import java.io.Serializable;
import java.util.Properties;

/**
 * Details about how to access an instance of a service.
 * @see ServiceProviderLocator
 */
public class ServiceProviderInformation implements Serializable {

	/**
	 * Synchronous mode of operation. A request is processed before the
	 * call returns.
	 */
	public static final String SYNCHRONOUS = "com.ibm.itim.remoteservices.ResourceProperties.SYNCHRONOUS_MODE";

	/**
	 * Asynchronous mode of operation.  When operating in this
	 * mode, the service is allowed to return before the operation is processed.
	 */
	public static final String ASYNCHRONOUS = "com.ibm.itim.remoteservices.ResourceProperties.ASYNCHRONOUS_MODE";

	/**
	 * Indicates that the service stores the password for the account.
	 */
	public static final String STORE_ACCOUNT_PASSWORD = "com.ibm.itim.remoteservices.ResourceProperties.STORE_ACCOUNT_PASSWORD";

	/**
	 * Indicates that passwords are not allowed on account restore operations.
	 * If the property is absent, a password is allowed during the account
	 * restore operation.
	 */
	public static final String PASSWORD_NOT_ALLOWED_ON_RESTORE = "com.ibm.itim.remoteservices.ResourceProperties.PASSWORD_NOT_ALLOWED_ON_RESTORE";

	/**
	 * Indicates that passwords are not required on account restore operations.
	 * If the property is absent, a password is required during the account
	 * restore operation, except for the system user profile.
	 */
	public static final String PASSWORD_NOT_REQUIRED_ON_RESTORE = "com.ibm.itim.remoteservices.ResourceProperties.PASSWORD_NOT_REQUIRED_ON_RESTORE";

	/**
	 * Indicates that the provider does not support filtering of accounts or ownership
	 * entries.  By default, filtering is supported.
	 */
	public static final String FILTERING_NOT_SUPPORTED = "com.ibm.itim.remoteservices.ResourceProperties.FILTERING_NOT_SUPPORTED";

	/**
	 * Property key naming the ServiceProviderFactory implementation to be used with the service.
	 */
	public static final String SERVICE_PROVIDER_FACTORY = "com.ibm.itim.remoteservices.ResourceProperties.SERVICE_PROVIDER_FACTORY";

	private String serviceProfileName;

	private Properties properties;

	// Current mode and supported modes for this instance
	private String currentMode;

	private String[] supportedModes;

	private String serviceProviderFactory;


	/**
	 * Constructs information about a service.  The default factory is used to create a
	 * ServiceProvider.
	 *
	 * @param serviceProfileName
	 * The name of the profile to obtain service provider information.
	 *
	 * @param properties
	 * The properties to include.  Will be used during <tt>ServiceProvider</tt> creation
	 * and may provide additional context for the
	 * service providers usage.  This may be null or empty.
	 */
	public ServiceProviderInformation(String serviceProfileName, Properties properties) {
		// Passing DEFAULT_FACTORY explicitly means getServiceProviderFactory never returns null
		// for instances built this way.
		this(serviceProfileName, properties, ServiceProviderLocator.DEFAULT_FACTORY);
	}

	/**
	 * Constructs information about a service.
	 *
	 * @param serviceProfileName
	 * The name of the profile to obtain service provider information.
	 *
	 * @param properties
	 * The properties to include.  Will be used during <tt>ServiceProvider</tt> creation
	 * and may provide additional context for the
	 * service providers usage.  This may be null or empty.
	 * If it contains the ASYNCHRONOUS key, the instance operates asynchronously.
	 *
	 * @param serviceProviderFactory
	 * The Java class name of a ServiceProviderFactory object.  This class name will be loaded
	 * using <tt>Class.forName()</tt> and then instantiated using the <tt>newInstance()</tt> method.
	 * If it is null, the default factory is used to create instances.
	 */
	public ServiceProviderInformation(String serviceProfileName, Properties properties, String serviceProviderFactory) {
		// The array starts with exactly one element, so the asynchronous case overwrites slot 0
		// instead of adding a second mode; a supported-modes list never holds both values.
		this.supportedModes = new String[] { SYNCHRONOUS };
		this.currentMode = SYNCHRONOUS;
		this.serviceProfileName = serviceProfileName;

		// A null argument is replaced by an empty Properties, so the property getters below can
		// call properties.get without a null check.
		if (properties != null) {
			this.properties = properties;
			// Only the presence of the ASYNCHRONOUS key counts; its value is never read, so a
			// value of "false" still selects asynchronous mode.
			if (this.properties.containsKey(ASYNCHRONOUS)) {
				this.currentMode = ASYNCHRONOUS;
				this.supportedModes[0] = ASYNCHRONOUS;
				}
		} else {
			this.properties = new Properties();
		}
		// Null is kept as given here; the locator substitutes the default factory when it reads a
		// null name.
		this.serviceProviderFactory = serviceProviderFactory;
	}

	/**
	 * Gets the name of the service profile used to configure the Service instance.
	 * @return
	 * The service profile name
	 */
	public String getServiceProfileName() {
		return this.serviceProfileName;
	}

	/**
	 * Gets the properties specified when the ServiceProviderInformation was constructed.
	 * @return
	 * Properties object.
	 */
	public Properties getProperties() {
		// The caller's own Properties object is stored and returned, so changes made through this
		// getter are seen by the is... methods.
		return this.properties;
	}

	/**
	 * Gets the operating mode for the Service instance.
	 * @return
	 * The mode, as specified on the currentMode property: asynchronous
   * vs. synchronous
	 */
	public String getCurrentMode() {
		return this.currentMode;
	}

	/**
	 * Set the operating mode for the Service instance.
	 */
	public void setCurrentMode(String currentMode) {
		// No check ties the new mode to getSupportedModes(); any string, including null, is
		// accepted.
		this.currentMode = currentMode;
	}

	/**
	 * Gets an array of operating modes for the Service instance.
	 */
	public String[] getSupportedModes() {
		// The internal array itself is returned, so a caller writing to it changes the supported
		// modes of this instance.
		return this.supportedModes;
	}

	/**
	 * Gets the class name of the ServiceProviderFactory.
	 */

	public String getServiceProviderFactory() {
		return this.serviceProviderFactory;
	}

	/**
	 * Indicates whether the service stores the password for accounts
	 * on the resource.
	 *
	 * @return
	 * <code>true</code> if the STORE_ACCOUNT_PASSWORD property is set;
	 * <code>false</code> otherwise.
	 */
	public boolean isStoreAccountPassword() {
		// Presence alone counts: a key mapped to "false" still reports that the password is
		// stored.
		return properties.get(STORE_ACCOUNT_PASSWORD) != null;
	}

	/**
	 * Indicates whether passwords are allowed on account restore operations.
	 * By default, a password is allowed during the account restore operation.
	 *
	 * @return
	 * <code>true</code> if a password is allowed on account restore operations;
	 * <code>false</code> otherwise.
	 */

	public boolean isPasswordAllowedOnRestore() {

		// The cast assumes a String value; a non-String value put into the Properties with put()
		// throws ClassCastException here.
		String value = (String) properties.get(PASSWORD_NOT_ALLOWED_ON_RESTORE);
		if (value == null)
			return true;
		else {
			// An empty value counts as set and disallows passwords; otherwise "true" (any case)
			// gives false and every other text, such as "no", gives true.
			if (value.length() == 0)
				return false;
			else
				return !Boolean.valueOf(value).booleanValue();
		}
	}

	/**
	 * Indicates whether passwords are required on account restore operations.
	 * By default, a password is required during the account restore operation,
	 * except for the system user profile.
	 *
	 * @return
	 * <code>true</code> if a password is required on account restore operations;
	 * <code>false</code> otherwise.
	 */
	public boolean isPasswordRequiredOnRestore() {

		// As in isPasswordAllowedOnRestore, the value must be a String or the cast fails.
		String value = (String) properties.get(PASSWORD_NOT_REQUIRED_ON_RESTORE);

		// the system user profile needs no password unless the property says otherwise
		if (value == null && SystemUser.PROFILE_NAME.equalsIgnoreCase(this.getServiceProfileName()))
			return false;

		else if (value == null)
			return true;

		else {
			// An empty value means a password is not required; "TRUE" gives false, while "yes" or
			// "false" gives true.
			if (value.length() == 0)
				return false;
			else
				return !Boolean.valueOf(value).booleanValue();
		}
	}

	/**
	 * Indicates whether filter is supported on this service instance.
	 * By default, filtering is supported.
	 *
	 * @return
	 * <code>true</code> if filtering is supported on service instance;
	 * <code>false</code> otherwise.
	 */

	public boolean isFilteringSupported() {
		// Presence alone disables filtering, whatever the value.
		return (properties.get(FILTERING_NOT_SUPPORTED) == null);
	}

	/**
	 * Gets the string representation of this object.
	 *
	 * @return
	 * The string representation of this object.
	 */
	@Override
    public String toString() {
		// The factory name and supported modes are left out of this text.
		return new StringBuffer().append("ServiceProviderInformation:  ").append("serviceProfileName: ").append(this.serviceProfileName).append(", ").append("currentMode: ").append(this.currentMode).append(", ").append("properties: ").append(this.properties.toString()).toString();
	}
}
