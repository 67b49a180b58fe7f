/*
 * Collects string constants used as keys into a service's connection Properties map, together with
 * a directory name and a file name. Most keys are the qualified class name followed by a suffix,
 * which keeps them apart from provider-specific property names. The class only holds constants and
 * cannot be instantiated.
 */
package com.ibm.itim.remoteservices;

/**
 * Collects the general IBM ITIM unique identifiers for properties of a remote service.
 */
public class ResourceProperties {

    // naming and keys
    public static final String  SERVICE_PROVIDER_FACTORY                    = "com.ibm.itim.remoteservices.ResourceProperties.SERVICE_PROVIDER_FACTORY";
    public static final String  PROTOCOL_MODE                               = "com.ibm.itim.remoteservices.ResourceProperties.PROTOCOL_MODE";
    /**
     * The constant name ASYNCHRONOUS differs from its value's suffix ASYNCHRONOUS_MODE, so code
     * matching values must use the constant rather than a string built from its name.
     */
    public static final String  ASYNCHRONOUS                                = "com.ibm.itim.remoteservices.ResourceProperties.ASYNCHRONOUS_MODE";
    public static final String  SYNCHRONOUS                                 = "com.ibm.itim.remoteservices.ResourceProperties.SYNCHRONOUS_MODE";

    public static final String  MAX_REQUEST_COUNT                 = "com.ibm.itim.remoteservices.ResourceProperties.MAX_REQUEST_COUNT";
    public static final String  TRANSFORMER                                 = "com.ibm.itim.remoteservices.ResourceProperties.TRANSFORMER";

    public static final String  STORE_ACCOUNT_PASSWORD                      = "com.ibm.itim.remoteservices.ResourceProperties.STORE_ACCOUNT_PASSWORD";
    public static final String  PASSWORD_NOT_ALLOWED_ON_RESTORE             = "com.ibm.itim.remoteservices.ResourceProperties.PASSWORD_NOT_ALLOWED_ON_RESTORE";
    public static final String  PASSWORD_NOT_REQUIRED_ON_RESTORE            = "com.ibm.itim.remoteservices.ResourceProperties.PASSWORD_NOT_REQUIRED_ON_RESTORE";
    public static final String  FILTERING_NOT_SUPPORTED                     = "com.ibm.itim.remoteservices.ResourceProperties.FILTERING_NOT_SUPPORTED";

    // directories
    public static final String  REMOTE_RESOURCE                             = "remote_resources";

    public static final String  TRANSFORM_FILE_NAME                         = "com.ibm.itim.remoteservices.ResourceProperties.TRANSFORM_FILE_NAME";
    public static final String  TRANSFORM_NAMES_AND_VALUES                  = "com.ibm.itim.remoteservices.ResourceProperties.TRANSFORM_NAMES_AND_VALUES";
    /**
     * A plain file name, not a qualified key, unlike the keys around it.
     */
    public static final String  RESOURCE_DEF_FILE_NAME                      = "resource.def";
    public static final String  LOCK_WHILE_RECONCILING                      = "com.ibm.itim.remoteservices.ResourceProperties.LOCK_WHILE_RECONCILING";
    public static final String  CREATE_PERSONS_USING_WORKFLOW               = "com.ibm.itim.remoteservices.ResourceProperties.CREATE_PERSONS_USING_WORKFLOW";

    public static final String  IS_LOCAL                                    = "com.ibm.itim.remoteservices.ResourceProperties.IS_LOCAL";

    public static final String  DEFER_FAILED_RESOURCE                       = "com.ibm.itim.remoteservices.ResourceProperties.DEFER_FAILED_RESOURCE";
    public static final String  MAX_REQUEST_TIME                    = "com.ibm.itim.remoteservices.ResourceProperties.MAX_REQUEST_TIME";
    /**
     * ServiceProviderUtil.getProvider stores tenantDN.toString() under this key before building
     * the service provider, so providers can read the tenant from their properties.
     */
    public static final String TENANT_DN = "com.ibm.itim.remoteservices.ResourceProperties.TENANT_DN";

    /**
     * Private so the class is never instantiated; the annotation silences the warning that the
     * constructor is never called.
     */
    @SuppressWarnings("unused") private
    ResourceProperties()
    {}
}
