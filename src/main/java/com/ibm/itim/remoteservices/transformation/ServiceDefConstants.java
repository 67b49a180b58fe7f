/*
 * String names for the XML elements and attributes of a service definition and its bootstrap
 * parameters; ServiceDefConnector, for example, opens its tag with CONNECTOR.
 */
package com.ibm.itim.remoteservices.transformation;

public interface ServiceDefConstants {

    //service definition
    static final String SERVICE = "Service";
    /**
     * Interface fields are implicitly public, static and final, and implementing classes such as
     * ServiceDefConnector use them without qualification.
     */
    static final String TYPE = "type";

    //field definitions
    static final String KEY = "key";
    static final String FIELD = "field";
    static final String FORM = "form";

    //operations
    static final String OPERATION = "operation";
    static final String NAME = "name";
    static final String DESCRIPTION = "description";
    static final String INPUT = "input";

    //connectors
    static final String CONNECTOR = "connector";
    static final String DISPATCHER_PARAM = "dispatcherParameter";
    /**
     * PARAMETER and DISPATCHER_PARAM are separate names, so each identifies a different kind of
     * entry.
     */
    static final String PARAMETER = "parameter";
    static final String DEFAULT = "default";
    static final String ASSEMBLY_LINE = "assemblyLine";
    static final String PROPERTIES = "properties";
    static final String PROPERTY = "property";
    static final String VALUE = "value";

    //bootstrap parameters
    static final String PROVIDER_FACTORY = "erserviceproviderfactory";
    static final String PROFILE = "profile";
    static final String CATEGORY = "category";
    static final String ACCOUNT = "account";
    static final String LOCATION = "location";
    static final String CN = "cn";
    static final String SOURCE = "source";
    static final String PROFILE_NAME = "profilename";
    /**
     * This value differs from PROVIDER_FACTORY, so the two names cannot be used in place of each
     * other.
     */
    static final String PROVIDER_FACTORY_NAME = "providerfactory";
    static final String ACCOUNT_PROFILE_NAME = "accountprofile";
    static final String SERVICE_PROFILE_NAME = "serviceprofile";
    static final String ACCOUNT_CLASS_NAME = "accountclass";
    static final String SERVICE_CLASS_NAME = "serviceclass";
    static final String RDN_ATTRIBUTE_NAME = "rdnattribute";
    static final String ACCOUNT_SCHEMA_NAME = "accountschema";
    static final String SERVICE_SCHEMA_NAME = "serviceschema";
    static final String ACCOUNT_FORM_NAME = "accountform";
    static final String SERVICE_FORM_NAME = "serviceform";
}
