/*
 * Collects the constants shared by the LDAP configuration code: button sizes, small integers,
 * string fragments, tenant values, file names and install-relative paths, JNDI environment keys,
 * property keys and text keys. As an interface, every field is implicitly public, static and
 * final. A class implementing it can therefore use the names unqualified, and none of them can be
 * reassigned. The path values are built with File.separator when the interface initializes, so
 * they follow the platform running the code.
 */
package com.ibm.itim.systemConfig;

import java.io.File;

public interface LdapConfigConst {
    
    public static final int CONST_INT_BUTTON_WIDTH_100    = 100;
    public static final int CONST_INT_BUTTON_HEIGHT_25    = 25;
    
    public static final int CONST_INT_MINUS_1             = -1;
    public static final int CONST_INT_0                   = 0;
    public static final int CONST_INT_1                   = 1;
    public static final int CONST_INT_5                   = 5;
    public static final int CONST_INT_7                   = 7;
    /**
     * Content of an empty string
     */
    public final static String CONST_STRING_EMPTY         = "";
    public final static String CONST_STRING_SPACE_2       = "  ";
    public final static String CONST_STRING_ONE           = "1";
    public final static String CONST_STRING_COLON         = ":";
    public final static String CONST_STRING_EQUAL         = "=";
    public final static String CONST_STRING_POUND         = "#";
    /**
     * New line character
     */
    public final static String CONST_STRING_LINE_FEED     = "\n";
    public final static String CONST_STRING_JUNK          = "junk";
    public final static String CONST_STRING_LDAP          = "ldap";
    public final static String CONST_STRING_LDAP_COLON_SSLASH          = "ldap://";
    public final static String CONST_STRING_WEBLOGIC_HOME = "WEBLOGIC_HOME";
    /**
     * This is a system property name, not a separator. System.getProperty with it returns the
     * platform line ending, "\r\n" on Windows, whereas CONST_STRING_LINE_FEED is always the single
     * "\n".
     */
    public final static String CONST_STRING_LINE_SEPARATOR = "line.separator";
    
    public static final String CONST_STRING_MULTI_TENANT  = "MULTI_TENANT";
    
    
    /**
     * A directory suffix made of a single domain component.
     */
    public static final String ENROLE_DIRECTORY_SUFFIX_TAG  = "dc=com";
    
    
    public static final String ORG_NAME_TAG  = "Access360";
    public static final String ENROLE_MANAGER_BUCKET_TAG  = "enroleManagerBucket";
    public static final String LOST_PASSWORD_QUESTION_TAG  = "What is the capital of Massachusetts?";
    public static final String LOST_PASSWORD_ANSWER_TAG  = "Boston";
    public static final int PERSON_ID  = 12;



    public static final String LOST_PASSWORD_QUESTION = "What is the capital of Massachusetts?";
    public static final String LOST_PASSWORD_ANSWER = "y3NZVqT+lsWif7H2kaVlRv==";

    public static final String ENROLE_PROPERTY_FILE_PATH = "data";
    /**
     * Relative paths, so they resolve against whatever base directory the caller joins them to. On
     * Unix IPLANET_LDIF_FILE_PATH reads config/ldap/iplanet and on Windows config\ldap\iplanet;
     * LDAP_DSML_FILE_PATH is its parent directory.
     */
    public static final String IPLANET_LDIF_FILE_PATH = "config" + File.separator + "ldap" + File.separator +  "iplanet";
    public static final String LDAP_DSML_FILE_PATH = "config" + File.separator + "ldap";
    public static final String IPLANET_CONFIG_SHELL_FILE_PATH = "bin" + File.separator + "unix";
    
    /**
     * Bare file names with no directory part, so opening one needs a base path such as
     * LDAP_DSML_FILE_PATH.
     */
    public static final String ER_DATA_DSML_FILE = "er-data.dsml";
    public static final String ER_SCHEMA_DSML_FILE = "er-schema.dsml";
    public static final String ER_ENROLE_TMPL = "er-enrole.tmpl";
    public static final String ER_TENANT_TMPL = "er-tenant.tmpl";
    /**
     * The -42 names are separate templates next to ER_ENROLE_TMPL and ER_TENANT_TMPL, not other
     * values for the same names.
     */
    public static final String NEW_ER_ENROLE_TMPL = "er-enrole-42.tmpl";
    public static final String NEW_ER_TENANT_TMPL = "er-tenant-42.tmpl";
    
    /**
     * Migration DSML file names, one per version step as the names show.
     */
    public static final String ITIM_44TO45_DSML = "itim44to45.dsml";
    public static final String ITIM_45TO451_DSML = "itim45to451.dsml";
    public static final String ITIM_451TO46_DSML = "itim451to46.dsml2";

    /**
     * Both ids are 20-character zero-padded digit strings. Compared as strings, the leading zeros
     * count.
     */
    public static final String SYS_USER_ID = "00000000000000000007";
    public static final String ORG_ID = "00000000000000000000";
    
    /**
     * Each .bak name pairs with the properties file of the same stem below: enRole.bak with
     * enRole.properties, and enRoleLDAPConnection.bak with enRoleLDAPConnection.properties.
     */
    public static final String ENROLE_PROPERTIES_BAK = "enRole.bak";
    public static final String ENROLE_LDAP_CONNECTION_PROPERTIES_BAK = "enRoleLDAPConnection.bak";
    
    public static final String ENROLE_PROPERTIES_FILE = "enRole.properties";
    public static final String ENROLE_LDAP_CONNECTION_PROPERTIES_FILE = "enRoleLDAPConnection.properties";
    
    
    /**
     * The values are the standard JNDI environment property names, the same strings as
     * Context.PROVIDER_URL, SECURITY_PRINCIPAL, SECURITY_CREDENTIALS, INITIAL_CONTEXT_FACTORY and
     * SECURITY_PROTOCOL. A Hashtable keyed with them is therefore understood by InitialDirContext.
     */
    public static final String ENROLELDAPCONNECTION_URL = "java.naming.provider.url";
    public static final String ENROLELDAPCONNECTION_SECURITY_PRINCIPAL  = "java.naming.security.principal";
    public static final String ENROLELDAPCONNECTION_SECURITY_CREDENTIALS = "java.naming.security.credentials";
    public static final String ENROLELDAPCONNECTION_DIR_DRIVER_KEY = "java.naming.factory.initial";    
    public static final String ENROLELDAPCONNECTION_SECURITY_PROTOCOL   = "java.naming.security.protocol";

    
             
  //resource bundle
    public final static String RESOURCE_BUNDLE_NAME_LABELS = "Labels";

    //properties
    public final static String LDAP_CONFIG_ENROLE_LDAPSERVER_ROOT="enrole.ldapserver.root";
    /**
     * Dotted keys sharing the enrole. prefix with LDAP_CONFIG_ENROLE_LDAPSERVER_ROOT.
     */
    public final static String LDAP_CONFIG_ENROLE_LDAP_PROVIDER="enrole.ldap.provider";
    public final static String LDAP_CONFIG_ENROLE_DEFAULT_TENNANT_ID="enrole.defaulttenant.id";
    public final static String LDAP_CONFIG_ENROLE_ORGANIZATION_NAME="enrole.organization.name";
             
    /**
     * Each value spells its constant's name in camel case after an LdapConfig prefix, so a key can
     * be found from the constant name.
     */
    public static final String LDAP_CONFIG_APP_TITLE = "LdapConfigAppTitle";
    public static final String LDAP_CONFIG_INPUT_LDAP_SERVICE_INFO = "LdapConfigInputLdapServiceInfo";
    public static final String LDAP_CONFIG_TEST_LDAP_CONNECTION = "LdapConfigTestLdapConnection";
    
    public static final String LDAP_CONFIG_INPUT_DIR_INFO = "LdapConfigInputDirectoryInfo";
    public static final String LDAP_CONFIG_CONFIGURE_ENROLE_DIR = "LdapConfigConfigureEnroleDirectory";
    public static final String LDAP_CONFIG_LDAP_SERVICE_INFO = "LdapConfigLdapServiceInfo";
    public static final String LDAP_CONFIG_PRINCIPAL_DN = "LdapConfigPrincipalDN";
    public static final String LDAP_CONFIG_PASSWORD = "LdapConfigPassword";
    public static final String LDAP_CONFIG_HOST_NAME="LdapConfigHostName";
    public static final String LDAP_CONFIG_PORT ="LdapConfigPort";

    public static final String LDAP_CONFIG_ENROLE_DIR_INFO = "LdapConfigEnroleDirInfo";
    public static final String LDAP_CONFIG_LOST_PWD_QUESTION = "LdapConfigLostPwdQuestion";
    public static final String LDAP_CONFIG_LOST_PWD_ANSWER = "LdapConfigLostPwdAnswer";
    public static final String LDAP_CONFIG_SELECT_DATABASE = "LdapConfigSelectDatabase";
    public static final String LDAP_CONFIG_NUMBER_HASHED_BUCKETS = "LdapConfigNumberHashedBuckets";
    
    public static final String LDAP_CONFIG_ORGANIZATION = "LdapConfigOrganization";
    public static final String LDAP_CONFIG_TENANT_ID = "LdapConfigTenantID";
    public static final String LDAP_CONFIG_DN_TO_INSTALL_ENROLE = "LdapConfigDnToInstallEnrole";
    public static final String LDAP_CONFIG_TENANT_NAME = "LdapConfigTenantName";
    public static final String LDAP_CONFIG_TENANT_DESC = "LdapConfigTenantDesc";
    public static final String LDAP_CONFIG_TEST = "LdapConfigTest";
    public static final String LDAP_CONFIG_CONTINUE = "LdapConfigContinue";
    public static final String LDAP_CONFIG_CANCEL = "LdapConfigCancel";
    
    
    
}
