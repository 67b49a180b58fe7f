/*
 * Holds the directory names the data services use: object class and attribute names, folder RDNs
 * and schema keywords, plus three values read from the enrole properties when the class loads. The
 * static block fills rootDN, defaultTenantID and enroleRoot, and the public ROOT_DN,
 * DEFAULT_TENANT_ID and ENROLE_ROOT constants copy them right after, so the block must stay above
 * those declarations. The DN strings near the end are built from the folder RDNs, ENROLE_ROOT and
 * ROOT_DN during the same class initialization, in text order.
 */
package com.ibm.itim.dataservices.ldap;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;

import java.io.IOException;

/**
 * 
 * LDAP naming constants; the root DN, default tenant id and ITIM root are
 * read from the enrole properties.
 * 
 */
public class LdapMapping {

    /**
     * Fallback values kept when the properties cannot be read; the static block below overwrites
     * them when the reads succeed, and only enroleRoot has a nonempty fallback.
     */
    private static String rootDN = "";
    private static String defaultTenantID = "";
    private static String enroleRoot = "ou=itim";
    static {
        try {
            // All three reads share one try, so an IOException on the first read leaves the later
            // two fields at their fallbacks as well.
            rootDN = PropertiesManager.gInstance().getProperty("enrole", "enrole.ldapserver.root");
            defaultTenantID = PropertiesManager.gInstance().getProperty("enrole", "enrole.defaulttenant.id");
            enroleRoot = PropertiesManager.gInstance().getProperty("enrole", "enrole.ldapserver.home");
        } catch (final IOException e) {
            // The exception is logged and not rethrown, so the class still loads and the constants
            // below take the fallback values instead of failing class initialization.
            SystemLog.getInstance().logFatal("com.ibm.itim.dataservices.ldap.LdapMapping",
                    "Cannot find properties file");
        }
    }

    /**
     * Static initializers run in text order, so these three copy whatever the block above left;
     * because they are set from variables they are not compile-time constants, so other classes
     * read them at run time instead of inlining them.
     */
    public static final String ROOT_DN = rootDN;
    public static final String DEFAULT_TENANT_ID = defaultTenantID;
    public static final String ENROLE_ROOT = enroleRoot;
    /**
     * Name of the LDAP object class at the root of every object class hierarchy.
     */
    public static final String ROOT_CLASS = "top";
    public static final String ATTR_PARENTBU = "erparent";
    public static final String ATTR_GUID = "erglobalid";
    public static final String ISDELETED = "erisdeleted";
    public static final String ENROLE_ACLITEM = "erManagedItem";
    public static final String ACCESS_ATTR_LAST_MODIFIED_TIME = "erlastmodifiedtime";
    public static final String ACCESS_RIGHT_XML = "eracl";

    public static final String AUTHORIZATION_OWNER = "erauthorizationowner";

    // ITIM object container
    public static final String PERSON_FOLDER = "ou=people";
    /**
     * Each folder is one relative name; joining one with ENROLE_ROOT and ROOT_DN gives a container
     * DN, as SERVICE_PROFILE_SUFFIX below does.
     */
    public static final String BUSINESS_UNIT_FOLDER = "ou=orgChart";
    public static final String ROLE_FOLDER = "ou=roles";
    public static final String SYSTEM_ROLE_FOLDER = "ou=sysRoles";
    public static final String SERVICE_FOLDER = "ou=services";
    public static final String WORKFLOW_FOLDER = "ou=workflow";
    public static final String ACCOUNT_FOLDER = "ou=accounts";
    public static final String SYSTEM_USER_FOLDER = "ou=systemUser";
    public static final String POLICY_FOLDER = "ou=policies";
    public static final String ORPHAN_FOLDER = "ou=orphans";
    public static final String CONSTRAINT_FOLDER = "ou=constraints";
    public static final String OBJECT_PROFILE_FOLDER = "ou=objectProfile";
    public static final String SERVICE_PROFILE_FOLDER = "ou=serviceProfile";
    public static final String RECYCLE_BIN_FOLDER = "ou=recycleBin";

    // Schema definition
    public static final String CLASSDEF_REQUIREDATTR = "MUST";
    /**
     * These strings match keywords of LDAP schema definitions: MUST and MAY list the required and
     * optional attributes of an object class, STRUCTURAL, AUXILIARY and ABSTRACT give its kind,
     * and SUP names its superclass.
     */
    public static final String CLASSDEF_OPTIONALATTR = "MAY";
    public static final String CLASSDEF_STRUCTURE = "STRUCTURAL";
    public static final String CLASSDEF_AUXILIARY = "AUXILIARY";
    public static final String CLASSDEF_ABSTRACT = "ABSTRACT";
    public static final String CLASSDEF_SUPERCLASS = "SUP";
    /**
     * SYNTAX, SINGLE-VALUE and EQUALITY are keywords of an attribute type definition, and
     * NUMERICOID names the dotted-number form of an OID in that grammar.
     */
    public static final String ATTRDEF_SYNTAX = "SYNTAX";
    public static final String ATTRDEF_OID = "NUMERICOID";
    /**
     * The attribute that lists the object classes of an entry.
     */
    public static final String ATTRDEF_OBJCLASS = "objectclass";

    public static final String ATTRDEF_SINGLE_VALUE = "SINGLE-VALUE";
    public static final String ATTRDEF_EQUALITY = "EQUALITY";

    public static final String OBJ_PROFILE_ENROLE_CLASS = "erObjectProfile";

    // Business unit class definition
    public static final String BU_LOCATION_ENROLE_CLASS = "erLocationItem";
    public static final String BU_BPORG_ENROLE_CLASS = "erBPOrgItem";
    public static final String BU_ORGUNIT_ENROLE_CLASS = "erOrgUnitItem";
    public static final String BU_SEC_DOMAIN_ENROLE_CLASS = "erSecurityDomainItem";

    public static final String SERVICE_ENROLE_CLASS = "erServiceItem";

    public static final String SERVICE_REMOTE_CLASS = "erRemoteServiceItem";

    public static final String SERVICE_ATTR_IDENTITY_LOOKUP_METHOD = "eridentitylookupmethod";
    public static final String SERVICE_ATTR_PLACEMENTRULE = "erplacementrule";

    public static final String SERVICE_ENROLE = "erITIMService";

    public static final String SERVICE_HOSTED = "erHostedService";

    public static final String SERVICE_ENROLE_PROFILE_NAME = "ITIMService";

    public static final String SERVICE_HOSTED_PROFILE_NAME = "HostedService";

    public static final String SERVICE_DSML_PROFILE_NAME = "DSMLInfo";

    public static final String SERVICE_DSML2_PROFILE_NAME = "DSML2Service";

    public static final String ACCOUNT_ENROLE_CLASS = "erAccountItem";
    public static final String ACCOUNT_HOSTED_ENROLE_CLASS = "erHostedAccountItem";

    public static final String SYSTEM_USER_ENROLE_CLASS = "erSystemUser";

    public static final String ENROLE_MANAGER = "ITIM Manager";

    public static final String ORG_ENROLE_CLASS = "erOrganizationItem";

    public static final String SERVICE_PROFILE_ENROLE_CLASS = "erServiceProfile";

    public static final String SERVICE_PROFILE_ATTR_PROVIDER = "erprovider";

    /**
     * cn and mail are standard LDAP attributes, and inetOrgPerson on the primary class line is a
     * standard person object class.
     */
    public static final String PERSON_ATTR_NAME = "cn";
    public static final String PERSON_ATTR_EMAIL = "mail";
    public static final String PERSON_ATTR_STATUS = "erpersonstatus";
    public static final String PERSON_ATTR_CERTIFICATE = "";
    public static final String PERSON_ATTR_SUPERVISOR = "ersupervisor";
    public static final String PERSON_ATTR_SPONSOR = "ersponsor";
    public static final String PERSON_ATTR_ROLE = "erroles";
    public static final String PERSON_ATTR_ALIAS = "eraliases";
    public static final String PERSON_ATTR_SHAREDSECRET = "ersharedsecret";
    public static final String PERSON_ATTR_DISPLAY = "ercustomdisplay";

    public static final String PERSON_PRIMARY_CLASS = "inetOrgPerson";
    public static final String PERSON_ENROLE_CLASS = "erPersonItem";
    public static final String BPPERSON_ENROLE_CLASS = "erBPPersonItem";

    public static final String ROLE_OBJECTPROFILE = "no";

    public static final String ROLE_ENROLE_CLASS = "erRole";

    public static final String DYNAMIC_ROLE_ENROLE_CLASS = "erDynamicRole";

    public static final String SYSTEM_ROLE_ENROLE_CLASS = "erSystemRole";

    public static final String SYSTEM_ENROLE_CLASS = "erSystemItem";

    public static final String POLICY_ITEM_ENROLE_CLASS = "erPolicyItemBase";
    public static final String POLICY_ENROLE_CLASS = "erPolicyBase";
    public static final String CONTRAINT_ENROLE_CLASS = "erattributeconstraint";
    public static final String HOST_SELECTION_POLICY_ENROLE_CLASS = "erHostSelectionPolicy";
    public static final String ADOPTION_POLICY_ENROLE_CLASS = "erAdoptionPolicy";
    public static final String IDENTITY_POLICY_ENROLE_CLASS = "erIdentityPolicy";
    public static final String PASSWORD_POLICY_INFO_ENROLE_CLASS = "erPasswordPolicy";
    public static final String PROVISIONING_POLICY_INFO_ENROLE_CLASS = "erProvisioningPolicy";

    public static final String CUSTOM_PROCESS_ENROLE_CLASS = "erWorkflowDefinition";

    //------------------------------------Form Templates ------------------------------------
    public static final String FORM_TEMPLATE_ENROLE_CLASS = "erFormTemplate";
    public static final String FORM_TEMPLATE_ATTR_DEFINITION = "erxml";
    public static final String FORM_TEMPLATE_ATTR_NAME = "erformname";
    public static final String FORM_TEMPLATE_FOLDER = "ou=formTemplates";

    //------------------------------------ Multi-tenancy  ---------------------------------------
    public static final String TENANT_ENROLE_CLASS = "ertenant";
    /**
     * Tenant entries are named by their ou value.
     */
    public static final String TENANT_ATTR_NAME = "ou";

    //------------------------------------ Constraints  ---------------------------------------
    public static final String ATTRIBUTE_CONSTRAINT_SUFFIX = new StringBuffer()
            .append(LdapMapping.CONSTRAINT_FOLDER).append(",")
            .append(LdapMapping.ENROLE_ROOT).append(",")
            .append(LdapMapping.ROOT_DN).toString();

    /**
     * Unlike the two suffixes on either side, this stops at ENROLE_ROOT and leaves out ROOT_DN;
     * with the fallback enroleRoot it is ou=objectProfile,ou=itim.
     */
    public static final String OBJ_PROFILE_RDN = new StringBuffer()
            .append(LdapMapping.OBJECT_PROFILE_FOLDER).append(",")
            .append(LdapMapping.ENROLE_ROOT).toString();

    /**
     * Built once at class load; for example with ENROLE_ROOT ou=itim and ROOT_DN dc=com it is
     * ou=serviceProfile,ou=itim,dc=com. ENROLE_ROOT and ROOT_DN are declared earlier in the class,
     * so they are already set when this runs.
     */
    public static final String SERVICE_PROFILE_SUFFIX = new StringBuffer()
            .append(LdapMapping.SERVICE_PROFILE_FOLDER).append(",")
            .append(LdapMapping.ENROLE_ROOT).append(",")
            .append(LdapMapping.ROOT_DN).toString();

    //------------------------------------ Join Directives -----------------------------------------
    public static final String JOIN_DIRECTIVE_ENROLE_CLASS = "erJoinDirective";
    public static final String JOIN_DIRECTIVE_DESCRIPTION = "description";

    public static final String JOIN_DIRECTIVE_ATTR_NAME = "erAttributeName";
    public static final String JOIN_DIRECTIVE_DIRECTIVE_TYPE = "erDirectiveType";
    public static final String JOIN_DIRECTIVE_CUSTOM_DATA = "erCustomData";
    public static final String JOIN_DIRECTIVE_PRECEDENCE_SEQUENCE = "erPrecedenceSequence";
    /**
     * Folder RDN for join directives, in the same ou= form as the containers above.
     */
    public static final String JOIN_DIRECTIVE_FOLDER = "ou=joinDirectives";

    /**
     * Auxiliary classes are added to an entry beside its structural class rather than used alone.
     */
    public static final String PRIVILEGE_RULE_AUX_CLASS = "erPrivilegeRule";
    public static final String PO_CONFIG_AUX_CLASS = "erPOConfiguration";
    public static final String WF_CONFIG_AUX_CLASS = "erWFConfiguration";

    public static final String NOTIFICATION_TEMPLATE_CLASS = "erTemplate";

    public static final String LIFECYCLE_PROFILE_CLASS = "erLifecycleProfile";
    
    public static final String COMPLIANCE_ISSUE_CLASS = "erComplianceIssue";
}
