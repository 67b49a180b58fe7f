package com.ibm.itim.dataservices.dit.itim;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LdapMapping;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * A layout of the DIT in which entries are placed in per-category branches under their
 * tenant or organization.
 */
public class FlatHashedLayout implements DITLayout {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_dit_itim_FlatHashedLayoutEntryExit$__TRC;

    private final static String CLASS_NAME =
	"com.ibm.itim.dataservices.dit.itim.FlatHashedLayout"; //$NON-NLS-1$
    
    private final static String PERSON_FOLDER = "people";
    private final static String BUSINESS_UNIT_FOLDER = "orgChart";
    private final static String ROLE_FOLDER = "roles";
    private final static String SYSTEM_ROLE_FOLDER = "sysRoles";
    private final static String SERVICE_FOLDER = "services";
    private final static String WORKFLOW_FOLDER = "workflow";
    private final static String ACCOUNT_FOLDER = "accounts";
    private final static String SYSTEM_USER_FOLDER = "systemUser";
    private final static String POLICY_FOLDER = "policies";
    private final static String ORPHAN_FOLDER = "orphans";
    private final static String CONSTRAINT_FOLDER = "constraints";
    private final static String OBJECT_PROFILE_FOLDER = "objectProfile";
    private final static String SERVICE_PROFILE_FOLDER = "serviceProfile";
    private final static String RECYCLE_BIN_FOLDER = "recycleBin";
    private final static String FORM_TEMPLATE_FOLDER = "formTemplates";
    private final static String JOIN_DIRECTIVE_FOLDER = "joinDirectives";
    private final static String CONFIG_FOLDER = "config";
    private final static String ENROLE_FOLDER = "itim";
    private final static String LIFECYCLE_FOLDER = "lifecycleProfile";
    private final static String PRIVILEGE_RULE_FOLDER = "privilegeRules";
    private final static String ASSEMBLY_LINE_FOLDER = "assemblyLine";

    /**
     * The enrole rdn
     */
    final static String ENROLE_RDN = LdapMapping.ENROLE_ROOT;

    /**
     * A reference to the naming authority for the flat hashed layout
     */
    private FlatHashedNamingAuthority namingAuthority = new FlatHashedNamingAuthority(this);

    private static PDLogger trace = JLogUtil.getTraceLogger(FlatHashedLayout.class);

    /**
     * The root of the enRole namespace available to the enRole application
     */
    private static String rawRootDN;

    /**
     * Name of the itim folder, taken from the value of the enrole RDN; defaults to
     * ENROLE_FOLDER when the RDN has no value part
     */
    private static String itimFolder;

    /**
     * Initialize the raw root DN once.
     */
    static {

	try {

	    // Retrieve the root DN of the enRole's namespace
	    rawRootDN = PropertiesManager.gInstance().getProperty("enrole", "enrole.ldapserver.root");
        // The folder name is the value part of the enrole RDN, e.g. "ou=itim" gives "itim". An RDN
        // with no '=' or one starting with '=' falls back to ENROLE_FOLDER.
        int separator = ENROLE_RDN.indexOf("=");
        if (separator>0) itimFolder = ENROLE_RDN.substring(separator+1);
        else itimFolder = ENROLE_FOLDER;

	} catch (IOException ie) {

	    // Should still be able run if we were not able to acquire eNRoleRootDN.
	    // Only some access to itim content will fail. 
	    trace.text(Level.DEBUG_MAX, CLASS_NAME, "", //$NON-NLS-1$
		       "enRole root DN not found due to file IO problems reading enRole.properties"); //$NON-NLS-1$

	    // An empty root DN lets the class load; the constructor logs the condition again and
	    // getRootContext then builds a DN from the empty string.
	    rawRootDN = ""; //$NON-NLS-1$
	}

    }

    //map to store for every tenant what is the number of buckets
    private static Map tenantBuckets = Collections.synchronizedMap(new HashMap(2));

    private static Properties branches = new Properties();
    
    private static Hashtable itimFolderCategory = new Hashtable();

    /**
     * This section describes where in the directory information tree (DIT) different objects are
     * placed. The two required elements of this are these tables:
     * <UL>
     * <LI>It tells the first branch of the DIT that the object is to be store in</LI>
     * <LI>It tells if the object is placed under the itim folder of its tenant</LI>
     */
    static {

	// Contains the buckets in which different objects are stored
	branches.put("Tenant", ""); //$NON-NLS-1$
	branches.put("Organization", ""); //$NON-NLS-1$
	branches.put("OrganizationUnit", BUSINESS_UNIT_FOLDER);
	branches.put("Location", BUSINESS_UNIT_FOLDER);
	branches.put("BusinessPartnerOrganization", BUSINESS_UNIT_FOLDER);
	branches.put("SecurityDomain", BUSINESS_UNIT_FOLDER);
	branches.put("OrganizationalContainer", BUSINESS_UNIT_FOLDER);
	branches.put("Person", PERSON_FOLDER);
	branches.put("BPPerson", PERSON_FOLDER);
	branches.put("Service", SERVICE_FOLDER);
	branches.put("Account", ACCOUNT_FOLDER);
	branches.put("OrphanedAccount", ORPHAN_FOLDER);
	branches.put("ServiceProfile", SERVICE_PROFILE_FOLDER);
	branches.put("ObjectProfile", OBJECT_PROFILE_FOLDER);
	branches.put("Role", ROLE_FOLDER);
	branches.put("SystemRole", SYSTEM_ROLE_FOLDER);
	branches.put("DynamicRole", ROLE_FOLDER);
	branches.put("AttributeConstraint", CONSTRAINT_FOLDER);
	branches.put("SystemUser", SYSTEM_USER_FOLDER);
	branches.put("HostSelectionPolicy", POLICY_FOLDER);
	branches.put("IdentityPolicy", POLICY_FOLDER);
	branches.put("PasswordPolicy", POLICY_FOLDER);
	branches.put("ProvisioningPolicy", POLICY_FOLDER);
	branches.put("AdoptionPolicy", POLICY_FOLDER);
	branches.put("CustomProcess", WORKFLOW_FOLDER);
	branches.put("FormTemplate", FORM_TEMPLATE_FOLDER);
	branches.put("JoinDirective", JOIN_DIRECTIVE_FOLDER);
	branches.put("Config", CONFIG_FOLDER);
	branches.put("LifecycleProfile", LIFECYCLE_FOLDER);
	branches.put("PrivilegeRule", PRIVILEGE_RULE_FOLDER);
	branches.put("AgentOperation", ASSEMBLY_LINE_FOLDER);
	
	// Contains the categories whose objects are placed under the itim folder
	itimFolderCategory.put("ObjectProfile", ""); //$NON-NLS-1$
	itimFolderCategory.put("SystemUser", ""); //$NON-NLS-1$
	itimFolderCategory.put("ServiceProfile", ""); //$NON-NLS-1$
	itimFolderCategory.put("AttributeConstraint", ""); //$NON-NLS-1$
	itimFolderCategory.put("FormTemplate", ""); //$NON-NLS-1$
	itimFolderCategory.put("Config", ""); //$NON-NLS-1$
	itimFolderCategory.put("LifecycleProfile", ""); //$NON-NLS-1$
	itimFolderCategory.put("PrivilegeRule", ""); //$NON-NLS-1$
	itimFolderCategory.put("JoinDirective", ""); //$NON-NLS-1$
	itimFolderCategory.put("AgentOperation", ""); //$NON-NLS-1$
    }

    public FlatHashedLayout() {
	if (rawRootDN == null || rawRootDN.length() == 0) {
	    trace.exception(Level.DEBUG_MIN, FlatHashedLayout.class, "constructor()", null, //$NON-NLS-1$
		    "enRole root DN not found due to file IO problems reading enRole.properties"); //$NON-NLS-1$
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.itim.dataservices.dit.DITLayout#getStructure(String)
     * @param DirectoryObject's categoryName as per the ECV specification
     * @return The enRole Directory Information Tree (DIT) structure
     */
    public int getStructure(String category) {

	// Always 0 regardless of category.
	return 0;
	
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.itim.dataservices.dit.DITLayout#getNamingAuthority()
     */
    public NamingAuthority getNamingAuthority() {
	return namingAuthority;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.itim.dataservices.dit.DITLayout#getRootContext()
     */
    public DistinguishedName getRootContext() {
	return new DistinguishedName(rawRootDN);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.itim.dataservices.dit.DITLayout#getPhysicalContext(com.ibm.itim.dataservices.model.CompoundDN,
     *      String)
     */
    public DistinguishedName getPhysicalContext(CompoundDN logicalContext, String category) {
	DistinguishedName physicalContext = null;
	DistinguishedName suffix = null;
	Collection dns = logicalContext.getDNs();

	// get tenant's context from the logicalContext
	boolean isTenantOnly = false;
	// With two or more DNs the second is taken as the tenant context; with exactly one, that DN is
	// the tenant itself and no category branch is added unless the category lives under the itim
	// folder. An empty logical context leaves suffix null.
	if (dns.size() >= 2)
	    suffix = ((DistinguishedName[]) dns.toArray(new DistinguishedName[0]))[1];
	else if (!dns.isEmpty()) {
	    suffix = logicalContext.first();
	    isTenantOnly = true;
	}

	// find the first branch where different categories live
	AttributeValue rdn = null;
	String branch = ""; //$NON-NLS-1$

   //Check if Object is in TenantOwnedFolder
   if (itimFolderCategory.containsKey(category)) {
     AttributeValue enroleRDN= new AttributeValue("ou",itimFolder); 
     AttributeValues nameComponent = new AttributeValues();
     nameComponent.put(enroleRDN);
     suffix = this.namingAuthority.createDN(nameComponent, suffix);
     branch = branches.getProperty(category);
   } else if(!isTenantOnly) {
	    branch = branches.getProperty(category);
	}
	// Tenant and Organization map to an empty branch, so their physical context is the suffix
	// itself with no ou added. A category missing from branches makes getProperty return null and
	// this line throws NullPointerException.
	if (branch.length() > 0)
	    rdn = new AttributeValue("ou", branch); //$NON-NLS-1$

	// Since accounts can be personal, we need to check whether this account is in a personal
	// space
	// This is an exception to the rule that the parent container should match the naming
	// attribute of an object
	boolean isPersonContext = false;
	// Accounts always get ou=accounts as their RDN, overriding the tenant-only case above.
	if (category.equals("Account")) {
	    // For an account physical context starts with the same name as the logicalContext
	    // followed by ou=accounts
	    rdn = new AttributeValue("ou", branches.getProperty(category)); //$NON-NLS-1$

	    // Check if the person context is preset, if it is then it would be above the RDN in the
	    // case of an account
	    AttributeValue potentialPersonBranch = this.namingAuthority.getRDN(suffix, 2);

	    // Check if the potential branch is the people branch
	    if (potentialPersonBranch != null
		    && potentialPersonBranch.getString().indexOf(PERSON_FOLDER) != -1) {

		isPersonContext = true;
		// the account is under Person's container
		// the accounts branch is under classification bucket
		DistinguishedName organizationDN = this.namingAuthority.getOrganizationDN(suffix);
		AttributeValues nameComponent = new AttributeValues();

		// physical context would be owner's classification bucket + rdn
		nameComponent.put(rdn);
		// The bucket RDN is read from the original suffix before suffix is reassigned below;
		// reversing these two lines would take the bucket from the new organization-level DN.
		AttributeValue bucket = this.namingAuthority.getRDN(suffix, 1);
		suffix = this.namingAuthority.createDN(nameComponent, organizationDN);
		AttributeValues bucketNameComponent = new AttributeValues();
		bucketNameComponent.put(bucket);
		// The result is bucket + ou=accounts + organization DN, so person-owned accounts share the
		// owner's bucket value under a separate accounts branch.
		physicalContext = this.namingAuthority.createDN(bucketNameComponent, suffix);

	    }
	}

	// Person-context accounts already have physicalContext set; every other case is built here
	// from the optional rdn and the suffix.
	if (!isPersonContext) {
	    if (rdn != null) {
		AttributeValues nameComponent = new AttributeValues();

		// physical context would be this containers rdn + current category + current bucket
		nameComponent.put(rdn);
		physicalContext = this.namingAuthority.createDN(nameComponent, suffix);
	    } else {

		// physical context would be this containers DN
		physicalContext = suffix;
	    }
	}

	return physicalContext;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.itim.dataservices.dit.DITLayout#getRecycleBinContext(com.ibm.itim.dataservices.model.DistinguishedName,
     *      String)
     */
    public DistinguishedName getRecycleBinContext(DistinguishedName logicalContext, String category) {

	// The recycle bin is ou=recycleBin directly under the given context; category does not affect
	// the result.
	AttributeValue rdn = new AttributeValue("ou", RECYCLE_BIN_FOLDER); //$NON-NLS-1$
	AttributeValues nameComponent = new AttributeValues();
	nameComponent.put(rdn);

	return this.namingAuthority.createDN(nameComponent, logicalContext);
    }

    /**
     * @return String containing raw RootDN.
     */
    String getRawRootDN() {
	return rawRootDN;
    }

    /**
     * @return Properties containing branch mappings.
     */
    static Properties getBranches() {
	// The shared static Properties is returned itself, so changes by callers affect every layout
	// instance.
	return branches;
    }

    /**
     * Retrieve number of buckets from the tenant's DirectorySystem object.
     * 
     * @param tenant DistinguishedName of tenant to look up.
     * @return Number of buckets as an integer.
     */
    @SuppressWarnings("boxing")
    int getBuckets(DistinguishedName tenant) {
	// Bucket counts are cached per tenant DN string for the life of the class, so a changed bucket
	// count on the DirectorySystem is not seen after the first lookup. The map is a synchronized
	// map shared by all instances.
	Integer bucket = (Integer) tenantBuckets.get(tenant.toString());
	if (bucket == null) {

	    try {
		DirectorySystemSearch dirSysSearch = new DirectorySystemSearch();
		DirectorySystemEntity dirSysEnt = dirSysSearch.lookup(tenant);
		DirectorySystem dirSys = ((DirectorySystem) dirSysEnt.getDirectoryObject());
		String bucketCount = dirSys.getBucketCount();
		// A non-numeric or null bucket count raises NumberFormatException, which is rethrown below
		// as a RuntimeException and nothing is cached.
		Integer integer = new Integer(bucketCount);
		tenantBuckets.put(tenant.toString(), integer);
		// Auto-unboxed to int, as allowed by the boxing suppression.
		return integer;
	    }
	    catch (ObjectNotFoundException ex) {
                trace.exception(Level.DEBUG_MIN,
                        this,
                        "getBuckets()",
                        ex,"Failure in Getting tenant bucket ["+tenant.toString()+"]");
                // Lookup failures are logged and rethrown unchecked with only the message, so
                // callers see a RuntimeException without the original cause attached.
                throw new RuntimeException(ex.getMessage());
		
	    }
	    catch (ModelCommunicationException ex) {
                trace.exception(Level.DEBUG_MIN,
                        this,
                        "getBuckets()",
                        ex,"Failure in Getting tenant bucket ["+tenant.toString()+"]");
                throw new RuntimeException(ex.getMessage());
	    }
	    catch (NumberFormatException ex) {
                trace.exception(Level.DEBUG_MIN,
                        this,
                        "getBuckets()",
                        ex,"Failure in Getting tenant bucket ["+tenant.toString()+"]");
                throw new RuntimeException(ex.getMessage());
	    }
	}
	else
	    return bucket.intValue();
    }
}
