/*
 * Builds and holds, in static fields, a process-wide cache of which identity profiles and
 * reporting categories map to reporting tables, and hands out prepared SQL that writes change data
 * into those tables. initializeCache reads ENTITY_COLUMN and the profile locator once to fill the
 * category map, the mapped profile list and a list of Person and BPPerson profiles. clearCache
 * closes the cached statements and the connection and empties those structures. The statement
 * getters build INSERT, UPDATE and DELETE text from a Category, Profile or ProfileAttribute on
 * first use and cache it per table name on the shared connection, so they need initializeCache to
 * have run and clearCache not to have run since. The initialized and cleared flags turn a repeated
 * call to either lifecycle method into a no-op.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is an "all static" class to cache ITIM Profile information.
 */
public class ProfileAttributeCache
{
    
    /**
     * Paired lifecycle flags: initializeCache sets initialized and resets cleared, and clearCache
     * does the reverse, so calling either twice without the other in between returns at once
     * without touching any state.
     */
    protected static boolean initialized = false ;
    protected static boolean cleared = false ;
    
    /**
     * The single JDBC connection opened by initializeCache; every cached statement and
     * getAttributeRowCount run on it, and clearCache closes it but leaves the reference set.
     */
    protected static Connection m_connect ;
    
    /* Statement Maps */
    private static Map m_profileStatements ;
    /**
     * Statement caches keyed by an operation prefix plus table name ("i." insert, "r." update,
     * "dv." delete one value, "d." delete all rows for a DN); profile and category statements go
     * in m_profileStatements, child-table attribute statements here. Both maps are created by
     * initializeCache, so the getters throw NullPointerException before it runs or after
     * clearCache.
     */
    private static Map m_attributeStatements ;
    
    /**
     * Parameterized ENTITY_COLUMN query used by addMappedAttributes; it is prepared and closed
     * inside initializeCache, so it is only usable during that call.
     */
    private static PreparedStatement m_getAttributesStatement ;
    
    /**
     * Profile categories whose profiles are all gathered under the single OrganizationalContainer
     * reporting category; getProfileCategory folds the same five names.
     */
    private static String[] CONTAINER_PROFILES = 
    {
       "Organization", "Location", "BusinessPartnerOrganization",
       "OrganizationUnit", "SecurityDomain" 
    };
    /**
     * Profile categories gathered under the Role reporting category during initializeCache.
     */
    private static String[] ROLE_PROFILES = 
    {
        "DynamicRole", "Role"
    };
      
    /** A single profiles object to cache mapped profiles for reporting */
    private static Profiles m_mappedProfiles ;
    /**
     * Loaded reporting categories keyed by entity name such as "Role" or "Person"; the second pass
     * of initializeCache finds a profile's category here through getProfileCategory.
     */
    private static Map m_mappedCategories ;
    
    /** A single profiles object to cache non-mapped profiles for reporting */
    private static Profiles m_otherProfiles ;
    
    /** logging constants */
    private static final String CLASS_NAME = ProfileAttributeCache.class.getName();        
   
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ProfileAttributeCache.class);
    private static final SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * Private constructor - not supposed to be called
	 */
	private ProfileAttributeCache()
	{
	    // Private CTOR
	}
	
	/**
	 * Reads the reportable non-DN attributes recorded for one entity in ENTITY_COLUMN and appends
	 * one ProfileAttribute per row to pAttrs. With a null attributeMap the LDAP name equals the
	 * attribute name; with a map, a missing entry also falls back to the attribute name. Needs
	 * m_getAttributesStatement open, which holds only while initializeCache runs.
	 */
	private static void addMappedAttributes(String entityName, ProfileAttributes pAttrs, Map attributeMap) throws SQLException
	{
        // The entity name is the only parameter; the query itself already drops the DN row and
        // attributes not marked available.
        m_getAttributesStatement.setString(1, entityName);
        
        // query ENTITY_COLUMN table for AVAILABLE and entityName is the category/profile
        ResultSet attrRS = m_getAttributesStatement.executeQuery();

        try
        {
            while (attrRS.next())
            {
                String attributeName = attrRS.getString(1);
                String ldapAttributeName = attributeName;
                
                // if no map and query succeeds, then use the attributeName as the ldap name
                // else, try and map ... if cannot map, fallback on attributeName
                if (attributeMap != null && (ldapAttributeName = (String)attributeMap.get(attributeName)) == null)
                {
                    ldapAttributeName = attributeName;
                }
                
                // add all the ldap attributes - no need to check DN
                if (ldapAttributeName != null)
                {
                    // Columns follow the SELECT order: 2 is COLUMN_NAME, 3 is TABLE_NAME, and a
                    // MULTI_VALUED value starting with 'Y' marks a multi-valued attribute; a null
                    // or empty MULTI_VALUED throws here.
                    pAttrs.add(new ProfileAttribute(
                            // Attribute name, LDAP name, column name, table name, is multi valued
                            attributeName, ldapAttributeName, attrRS.getString(2), attrRS.getString(3), 
                            attrRS.getString(4).charAt(0) == 'Y'));
                }
            }
            
            // Container categories get three extra attributes, o, l and ou, that all write the
            // name column of OrganizationalCont0; the category insert and replace builders leave
            // out attributes with these LDAP names.
            if (entityName.equalsIgnoreCase("OrganizationalContainer"))
            {
                pAttrs.add(new ProfileAttribute("o", "o", "name", "OrganizationalCont0", false));
                pAttrs.add(new ProfileAttribute("l", "l", "name", "OrganizationalCont0", false));
                pAttrs.add(new ProfileAttribute("ou", "ou", "name", "OrganizationalCont0", false));
            }
        }
        finally
        {
            // Only the result set is closed; the prepared statement is reused for the next entity.
            DBConnectionManager.safeClose(attrRS);
        }
	}
    
    /**
     * Folds a profile's category into the reporting category it is stored under. Example:
     * "SecurityDomain" gives "OrganizationalContainer", "DefaultRole" gives "Role", "SystemUser"
     * gives "Account", and "Person" is returned unchanged. Needs a non-null objProfile with a
     * non-null category.
     */
    public static String getProfileCategory(ObjectProfile objProfile)
    {
        String profileCategory = null;
        
        if (objProfile.getCategory().equals("Organization") ||
            objProfile.getCategory().equals("OrganizationUnit") || 
            objProfile.getCategory().equals("Location") ||
            objProfile.getCategory().equals("BusinessPartnerOrganization") ||
            objProfile.getCategory().equals("SecurityDomain") )
        {
            profileCategory = "OrganizationalContainer";
        }
        else if(objProfile.getCategory().equals("DynamicRole") ||
                objProfile.getCategory().equals("DefaultRole") )
        {
            profileCategory = "Role";
        }
        else if (objProfile.getCategory().equals("SystemUser"))
        {
            profileCategory = "Account";
        }
        else
        {
            profileCategory = objProfile.getCategory();
        }
        
        return profileCategory;
    }
    
    /**
     * Creates mapping table entries - ie, table: attribute
     * @throws SQLException 
     */
    public static void initializeCache() throws SQLException
    {
        final String thisMethod = "initializeCache"; //$NON-NLS-1$ 

        // Guarded by the flag, so a second call before clearCache keeps the existing cache and
        // connection.
        if (!initialized)
        {
            // The flags are set before any work, so if loading throws, the cache stays marked
            // initialized with partly filled structures until clearCache runs.
            initialized = true;
            cleared = false;

            // The tenant DN scopes every ProfileLocator lookup below.
            DistinguishedName tenantDN = SynchronizationHelper.getTenantDN();

            // Initialize maps
            m_profileStatements = new HashMap();
            m_attributeStatements = new HashMap();

            // get a connection
            m_connect = DatabaseUtility.createJdbcConnection();

            // Create 'static' query resources
            Statement stat = null;
            ResultSet rs = null;

            // Get/Init the master profile and categories objects
            m_mappedProfiles = new Profiles();
            m_mappedCategories = new HashMap();
            
            m_otherProfiles = new Profiles();
            
            Iterator itr = null;
            Profile p = null;
            ObjectProfile objProfile = null;
            
            try
            {
                // query to get mapped profile attributes (skipped attributes not included)
                m_getAttributesStatement = m_connect.prepareStatement(
                        "select ATTRIBUTE_NAME, COLUMN_NAME,TABLE_NAME, MULTI_VALUED from ENTITY_COLUMN where " +
                        "AVAILABLE_FOR_REPORTING = 'available' and ENTITY_NAME = ? AND ATTRIBUTE_NAME <> 'DN'");
                                                
                // One plain statement runs both discovery queries in turn.
                stat = m_connect.createStatement();
                
                // get categories that are available
                rs = stat.executeQuery("select distinct ENTITY_NAME, TABLE_NAME from ENTITY_COLUMN where " +
                        "AVAILABLE_FOR_REPORTING = 'available' AND ATTRIBUTE_NAME = 'DN' AND ENTITY_NAME IN " +
                        "('Account', 'Service', 'OrganizationalContainer', 'Role', 'Person')");
                
                // First pass: one Category per available top-level entity that has a DN row, each
                // filled with Profile objects for the profiles belonging to it.
                Profiles catProfiles = null;
                while (rs.next())
                {
                    String entityName = rs.getString(1);
                    Category cat = new Category(entityName, rs.getString(2));
                    
                    // Containers and roles load their category attributes and are registered
                    // however many profiles exist; the other categories below are registered only
                    // when at least one profile is found.
                    if (entityName.equals("OrganizationalContainer"))
                    {
                        // See what container profiles exists and create profiles from them
                        catProfiles = cat.profiles();
                        addMappedAttributes(entityName, cat.getAttributes(), null);
                        m_mappedCategories.put(entityName, cat);
                        
                        // Each container profile category is queried separately, and all the
                        // results land in this one Category.
                        for (int i = 0; i < CONTAINER_PROFILES.length; i++)
                        {
                            // Get the profiles
                            Collection objPColl = ProfileLocator.getProfileByCategory(tenantDN, CONTAINER_PROFILES[i]);
                            
                            // Add the profiles to catProfiles so we don't need to care when we hit the profile loader 
                            itr = objPColl.iterator();
                            
                            while (itr.hasNext())
                            {
                                objProfile = (ObjectProfile)itr.next();
                                // Each profile is tagged with the reporting category name, not its
                                // own category, so later lookups by reporting category find it.
                                p = new Profile(entityName, objProfile.getName(), objProfile.getCustomClass());
                                catProfiles.add(p);
                            }
                        }
                    }
                    else if (entityName.equals("Role"))
                    {
                        catProfiles = cat.profiles();
                        addMappedAttributes(entityName, cat.getAttributes(), null);
                        m_mappedCategories.put(entityName, cat);
                        
                        // See what role profiles exists and create profiles from them
                        for (int i = 0; i < ROLE_PROFILES.length; i++)
                        {
                            // Get the profiles
                            Collection objPColl = ProfileLocator.getProfileByCategory(tenantDN, ROLE_PROFILES[i]);
                            
                            // Add the profiles to catProfiles so we don't need to care when we hit the profile loader 
                            itr = objPColl.iterator();
                            
                            while (itr.hasNext())
                            {
                                objProfile = (ObjectProfile)itr.next();
                                p = new Profile(entityName, objProfile.getName(), objProfile.getCustomClass());
                                catProfiles.add(p);
                            }
                        }
                    }
                    else 
                    {
                        // Create the profiles for catProfiles
                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Loading Category : " + entityName); //$NON-NLS-1$
                        
                        catProfiles = cat.profiles();
                        
                        // Add the profiles to catProfiles so we don't need to care when we hit the profile loader
                        Collection objPColl = ProfileLocator.getProfileByCategory(tenantDN, entityName);
                        itr = objPColl.iterator();
                        
                        while (itr.hasNext())
                        {
                            objProfile = (ObjectProfile)itr.next();

                            // @todo this is a hack - see if can get the mapped attribute for specific inetOrgPerson
                            if (entityName.equalsIgnoreCase("Person") && objProfile.getName().equalsIgnoreCase( "Person"))
                            {
                                catProfiles.add(new Profile(entityName, "InetOrgPerson", objProfile.getCustomClass()));
                            }
                            else
                            {
                                catProfiles.add(new Profile(entityName, objProfile.getName(), objProfile.getCustomClass()));
                            }
                        }

                        // SystemUser profiles are stored under Account, matching how
                        // getProfileCategory folds SystemUser.
                        if (entityName.equalsIgnoreCase("Account"))
                        {
                            objPColl = ProfileLocator.getProfileByCategory(tenantDN, "SystemUser");
                            itr = objPColl.iterator();
                            
                            while (itr.hasNext())
                            {
                                objProfile = (ObjectProfile)itr.next();
                                catProfiles.add(new Profile(entityName, objProfile.getName(), objProfile.getCustomClass()));
                            }
                        }
                        
                        // if profiles exist
                        if (catProfiles.size() > 0)
                        {
                            // Add the catregory attributes
                            addMappedAttributes(entityName, cat.getAttributes(), null);      
                            // A category with no profiles is left out of m_mappedCategories, so in
                            // the second pass profiles that fold to it fall through to standalone
                            // Profile objects.
                            m_mappedCategories.put(entityName, cat);
                        }
                    }
                }
                // Closed before rs is reassigned so the first result set is released; the finally
                // block covers the second.
                DBConnectionManager.safeClose(rs);
    
                rs = stat.executeQuery("select distinct ENTITY_NAME, TABLE_NAME from ENTITY_COLUMN where " +
                        "AVAILABLE_FOR_REPORTING = 'available' AND ATTRIBUTE_NAME = 'DN'" +
                        "AND ENTITY_NAME NOT IN " +
                        "('Account', 'Service', 'OrganizationalContainer', 'Role', 'Person')");
                
                // Loop through the results and make the profile objects
                while (rs.next())
                {
                    // Second pass: each remaining entity with a DN row is a single profile with
                    // its own table. InetOrgPerson is resolved through the Person profile,
                    // mirroring the renaming in the first pass.
                    String entityName = rs.getString(1);
                    
                    if (entityName.equalsIgnoreCase("InetOrgPerson"))
                    {
                        objProfile = ProfileLocator.getProfileByName(tenantDN, "Person");
                    }
                    else
                    {
                        objProfile = ProfileLocator.getProfileByName(tenantDN, entityName);                            
                    }
                    
                    // Try and find its category
                    Category cat = (Category)m_mappedCategories.get(ProfileAttributeCache.getProfileCategory(objProfile));
                    
                    // If there is a category, add this profile to it
                    if (cat != null)
                    {
                        // Reuses the Profile created in the first pass for this name and gives it
                        // its own table; p is dereferenced next, so a null from getByName would
                        // throw.
                        p = cat.profiles().getByName(entityName);
                        p.setTableName(rs.getString(2));
                        cat.addMappedProfile(p);
                    }
                    else
                    {
                        // Without a loaded category, a fresh Profile carries the table name
                        // directly, and Person is again renamed InetOrgPerson.
                        if (objProfile.getName().equalsIgnoreCase("Person"))
                        {
                            p = new Profile(ProfileAttributeCache.getProfileCategory(objProfile), "InetOrgPerson", objProfile.getCustomClass(), rs.getString(2));
                        }
                        else
                        {
                            p = new Profile(ProfileAttributeCache.getProfileCategory(objProfile), objProfile.getName(), objProfile.getCustomClass(), rs.getString(2));
                        }
                    }
                                
                    // After the trace, the profile's attributes are loaded with the profile's own
                    // attribute map, unlike the category calls that pass null, so ENTITY_COLUMN
                    // names translate to LDAP names. The profile joins the mapped list whether or
                    // not it joined a category.
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Loading Profile : " + entityName); //$NON-NLS-1$
                    
                    // Add the profile attributes
                    addMappedAttributes(entityName, p.getAttributes(), objProfile.getAttributeMap());
                        
                    // Add the profile to the mapped profiles    
                    m_mappedProfiles.add(p);
                }
            }
            finally
            {
                // Close the resources
                DBConnectionManager.safeClose(rs);
                DBConnectionManager.safeClose(stat);
                // Closing m_getAttributesStatement here ends its use; addMappedAttributes cannot
                // run after initializeCache returns.
                DBConnectionManager.safeClose(m_getAttributesStatement);                    
            }

            
            // Get the non-mappped profiles for the others list
            Collection objPColl = ProfileLocator.getProfileByCategory(tenantDN, "Person");
            // Other-profile list: every Person and BPPerson profile, mapped or not, carrying only
            // relationship attributes rather than ENTITY_COLUMN data. This runs outside the try,
            // so a lookup failure here leaves the mapped structures filled and the flag set.
            itr = objPColl.iterator();
            
            while (itr.hasNext())
            {
                objProfile = (ObjectProfile)itr.next();
                
                // @todo this is a hack - see if can get the mapped attribute for specific inetOrgPerson
                if (objProfile.getName().equalsIgnoreCase( "Person"))
                {
                    p = new Profile("Person", "InetOrgPerson", objProfile.getCustomClass());
                }
                else
                {
                    p = new Profile("Person", objProfile.getName(), objProfile.getCustomClass());
                }
                
                // ersupervisor keeps the profile's mapped LDAP name but has null column and table,
                // while erparent uses fixed names and empty strings; neither is tied to a
                // reporting table.
                p.getAttributes().add(new ProfileAttribute(
                        "ersupervisor", objProfile.getMappedAttribute("ersupervisor"), null, null, false));
                p.getAttributes().add(new ProfileAttribute(
                        "erparent", "erparent", "", "", false));
                m_otherProfiles.add(p);
            }

            // Add BP Persons
            objPColl = ProfileLocator.getProfileByCategory(tenantDN, "BPPerson");
            itr = objPColl.iterator();
            
            while (itr.hasNext())
            {
                objProfile = (ObjectProfile)itr.next();
                p = new Profile("BPPerson", objProfile.getName(), objProfile.getCustomClass());
                
                // @todo this needs to be done better / merged better
                p.getAttributes().add(new ProfileAttribute(
                        "ersponsor", objProfile.getMappedAttribute("ersponsor"), "", "", false));
                // BPPerson takes both ersponsor and erparent through the profile's own attribute
                // mapping.
                p.getAttributes().add(new ProfileAttribute(
                        "erparent", objProfile.getMappedAttribute("erparent"), "", "", false));
                m_otherProfiles.add(p);
            }
        }
    }
    
    /**
     * Releases everything initializeCache built: it closes cached statements, empties and nulls
     * the profile and category structures, then closes the connection. Guarded by cleared, so only
     * the first call after initialization does the work.
     */
    public static void clearCache() throws SQLException
    {
        final String thisMethod = "clearCache"; //$NON-NLS-1$ 

        if (!cleared)
        {
            cleared = true;
            initialized = false;
            
            try
            {
                // A failure closing any statement is logged as a warning and not rethrown;
                // statements after it in this block then stay open and their maps stay non-null.
                try
                {
                    if (m_profileStatements != null)
                    {
                        Iterator itr = m_profileStatements.values().iterator();
                        while (itr.hasNext())
                        {
                            ((PreparedStatement)itr.next()).close();
                        }                
                        m_profileStatements.clear();
                        m_profileStatements = null;
                    }
                    
                    if (m_attributeStatements != null)
                    {
                        Iterator itr = m_attributeStatements.values().iterator();
                        while (itr.hasNext())
                        {
                            ((PreparedStatement)itr.next()).close();
                        }                
                        m_attributeStatements.clear();
                        m_attributeStatements = null;
                    }
                    
                    if (m_getAttributesStatement != null)
                    {
                        // initializeCache has already closed this statement; under JDBC a second
                        // close on a statement has no effect.
                        m_getAttributesStatement.close();
                        m_getAttributesStatement = null;
                    }
                }
                catch (Throwable t)
                {
                    /*
                     * We log the message here
                     * so we do not break the control flow of the caller
                     */  
                    
                    // A warning message that a resource could not be closed (but we won't raise an exception)                
                    messageLogger.logWarning( CLASS_NAME, thisMethod , 
                        "com.ibm.itim.adhocreport.RESOURCE_COULD_NOT_BE_CLOSED" ); //$NON-NLS-1$                
                }
    
                // Runs even when a close failed above, so the three getters return null once
                // clearing is done.
                if (m_mappedProfiles != null)
                {
                    m_mappedProfiles.clear();
                    m_mappedProfiles = null;
                }
                
                if (m_mappedCategories != null)
                {
                    m_mappedCategories.clear();
                    m_mappedCategories = null;
                }
                
                if (m_otherProfiles != null)
                {
                    m_otherProfiles.clear();
                    m_otherProfiles = null;
                }
            }
            finally
            {
                // The connection is closed even if clearing throws; m_connect keeps the closed
                // reference until initializeCache opens a new one.
                if (m_connect != null)
                {
                    DatabaseUtility.closeJdbcConnection(m_connect);
                }
            }
        }
    }

    /**
     * Returns the live cache object, not a copy; null before initializeCache or after clearCache.
     */
    public static Profiles getStagedProfiles()
    {
        return m_mappedProfiles;
    }

    public static Map getStagedCategories()
    {
        return m_mappedCategories;
    }
    
    public static Profiles getOtherProfiles()
    {
        return m_otherProfiles;
    }
      
    /**
     * Returns a cached INSERT of (DN, value) into the attribute's child table, building it on
     * first use. Example: table T with column C gives "INSERT INTO T (DN, C ) VALUES ( ? , ? )",
     * with DN as parameter 1. The key is the table name only, so the column of the first attribute
     * built for a table is fixed into the statement reused for that table.
     */
    public static PreparedStatement getAttributeInsertStatement(ProfileAttribute attr) throws SQLException
    {
        final String thisMethod = "getAttributeInsertStatement"; //$NON-NLS-1$   
        
        PreparedStatement stat = (PreparedStatement) m_attributeStatements.get("i." + attr.getTableName()); //$NON-NLS-1$
        
        // A miss builds and stores the statement; a hit returns the same object, so callers share
        // it and must rebind every parameter.
        if (stat == null)
        {            
            StringBuffer strBuild = new StringBuffer(40);
            
            strBuild.append("INSERT INTO "); //$NON-NLS-1$
            strBuild.append(attr.getTableName());
            strBuild.append(" (DN, "); //$NON-NLS-1$
            strBuild.append(attr.getColumnName()); 
            strBuild.append(" ) VALUES ( ? , ? )"); //$NON-NLS-1$
            
            stat = m_connect.prepareStatement(strBuild.toString());
            
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Preparing child insert statement-> " + strBuild.toString()); //$NON-NLS-1$
            
            m_attributeStatements.put("i." + attr.getTableName(), stat); //$NON-NLS-1$
        }
        
        return stat;
    }

    /**
     * Builds or reuses the UPDATE for a category row. Parameters are 1 CONTAINERDN, 2 SUPERVISOR,
     * 3 TARGETCLASS, then one per included single-valued attribute in list order, with DN last.
     * Example: a Role category with single-valued columns A and B gives "UPDATE T SET
     * CONTAINERDN=?, SUPERVISOR=?, TARGETCLASS=?, A=?, B=? WHERE DN = ?", six parameters. Callers
     * must bind in this order and apply the same o/l/ou skip.
     */
    public static PreparedStatement getCategoryReplaceStatement(Category cat) throws SQLException
    {
        final String thisMethod = "getCategoryReplaceStatement"; //$NON-NLS-1$        
        PreparedStatement stat = (PreparedStatement) m_profileStatements.get("r." + cat.getTableName()); //$NON-NLS-1$
        
        if (stat == null)
        {   
            StringBuffer strBuild = new StringBuffer(40);
            
            strBuild.append("UPDATE "); //$NON-NLS-1$
            strBuild.append(cat.getTableName());
            strBuild.append(" SET CONTAINERDN=?, SUPERVISOR=?, "); //$NON-NLS-1$
            strBuild.append("TARGETCLASS"); //$NON-NLS-1$
            strBuild.append("=?"); //$NON-NLS-1$
            
            List sProfileAttrs = cat.getAttributes().getSingleValuedAttributeList();
            int length = sProfileAttrs.size();
            for (int index = 0; index < length; index++)
            {
                // TypeDescriptions for Containers
                if (!cat.getName().equalsIgnoreCase("OrganizationalContainer") || !((ProfileAttribute)sProfileAttrs.get(index)).getLdapName().equals("o") && //$NON-NLS-1$
                    !((ProfileAttribute)sProfileAttrs.get(index)).getLdapName().equals("l") && //$NON-NLS-1$
                      !((ProfileAttribute)sProfileAttrs.get(index)).getLdapName().equals("ou") ) //$NON-NLS-1$
                {
                    // Reached for every attribute of a non-container category, and for
                    // OrganizationalContainer only when the LDAP name is not o, l or ou, since &&
                    // binds tighter than ||.
                    strBuild.append(", "); //$NON-NLS-1$
                    strBuild.append(((ProfileAttribute)sProfileAttrs.get(index)).getColumnName());
                    strBuild.append("=?"); //$NON-NLS-1$
                }
            }
            
            strBuild.append(" WHERE DN = ?"); //$NON-NLS-1$
            
            stat = m_connect.prepareStatement(strBuild.toString());
            
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Preparing Category replace statement-> " + strBuild.toString()); //$NON-NLS-1$
            m_profileStatements.put("r." + cat.getTableName(), stat); //$NON-NLS-1$
        }
        
        return stat;
    }

    /**
     * Builds or reuses the INSERT for a category row: DN, CONTAINERDN, SUPERVISOR and TARGETCLASS
     * as parameters 1 to 4, then one per included single-valued attribute. Example: an
     * OrganizationalContainer whose single-valued list holds o, l, ou and X gives "( DN,
     * CONTAINERDN, SUPERVISOR, TARGETCLASS, X ) VALUES ( ?, ?, ?, ? , ? )", five parameters.
     */
    public static PreparedStatement getCategoryInsertStatement(Category cat) throws SQLException
    {
        final String thisMethod = "getCategoryInsertStatement"; //$NON-NLS-1$        
        PreparedStatement stat = (PreparedStatement) m_profileStatements.get("i." + cat.getTableName()); //$NON-NLS-1$

        if (stat == null)
        {
            StringBuffer strBuild = new StringBuffer(40);
            
            strBuild.append("INSERT INTO "); //$NON-NLS-1$
            strBuild.append(cat.getTableName());
            strBuild.append(" ( DN, CONTAINERDN, SUPERVISOR, "); //$NON-NLS-1$
            strBuild.append("TARGETCLASS"); //$NON-NLS-1$

            List sProfileAttrs = cat.getAttributes().getSingleValuedAttributeList();
            int length = sProfileAttrs.size();
            int i;
            
            for (i = 0; i < length; i++)
            {
                // TypeDescriptions for Containers
                if (!cat.getName().equalsIgnoreCase("OrganizationalContainer") || !((ProfileAttribute)sProfileAttrs.get(i)).getLdapName().equals("o") && //$NON-NLS-1$
                    !((ProfileAttribute)sProfileAttrs.get(i)).getLdapName().equals("l") && //$NON-NLS-1$
                      !((ProfileAttribute)sProfileAttrs.get(i)).getLdapName().equals("ou") ) //$NON-NLS-1$
                {
                    strBuild.append(", "); //$NON-NLS-1$
                    strBuild.append(((ProfileAttribute)sProfileAttrs.get(i)).getColumnName());
                }
            }
            
            strBuild.append(" ) VALUES ( ?, ?, ?, ? "); //$NON-NLS-1$
            
            for (i = 0; i < length; i++)
            {
                // TypeDescriptions for Containers
                if (!cat.getName().equalsIgnoreCase("OrganizationalContainer") || !((ProfileAttribute)sProfileAttrs.get(i)).getLdapName().equals("o") && //$NON-NLS-1$
                    !((ProfileAttribute)sProfileAttrs.get(i)).getLdapName().equals("l") && //$NON-NLS-1$
                      !((ProfileAttribute)sProfileAttrs.get(i)).getLdapName().equals("ou") ) //$NON-NLS-1$
                {
                    // Applies the same filter as the column loop above, one for one, keeping the
                    // column and placeholder counts equal; changing either loop alone breaks the
                    // statement.
                    strBuild.append(", ?"); //$NON-NLS-1$
                }
            }
            
            strBuild.append(" )"); //$NON-NLS-1$
    
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Preparing Category insert statement-> " + strBuild.toString()); //$NON-NLS-1$
            
            stat = m_connect.prepareStatement(strBuild.toString());
            m_profileStatements.put("i." + cat.getTableName(), stat); //$NON-NLS-1$
        }
        
        return stat;
    }


    /**
     * Builds or reuses the INSERT for a profile row: DN, CONTAINERDN and SUPERVISOR, then every
     * single-valued attribute, with no TARGETCLASS and no o/l/ou filter. Example: columns A and B
     * give five placeholders. It shares the "i." keys of m_profileStatements with
     * getCategoryInsertStatement, so a profile and a category with the same table name get
     * whichever statement was built first.
     */
    public static PreparedStatement getProfileInsertStatement(Profile p) throws SQLException
    {
        final String thisMethod = "getProfileInsertStatement"; //$NON-NLS-1$        
        PreparedStatement stat = (PreparedStatement) m_profileStatements.get("i." + p.getTableName()); //$NON-NLS-1$

        if (stat == null)
        {
            StringBuffer strBuild = new StringBuffer(40);
            
            strBuild.append("INSERT INTO "); //$NON-NLS-1$
            strBuild.append(p.getTableName());
            strBuild.append(" ( DN, CONTAINERDN, SUPERVISOR"); //$NON-NLS-1$
            
            List sProfileAttrs = p.getAttributes().getSingleValuedAttributeList();
            int length = sProfileAttrs.size();
            int i;
            
            for (i = 0; i < length; i++)
            {
                strBuild.append(", "); //$NON-NLS-1$
                strBuild.append(((ProfileAttribute)sProfileAttrs.get(i)).getColumnName());
            }
            
            strBuild.append(" ) VALUES ( ?, ?, ? "); //$NON-NLS-1$
            
            for (i = 0; i < length; i++)
            {
                strBuild.append(", ?"); //$NON-NLS-1$
            }
            
            strBuild.append(" )"); //$NON-NLS-1$
    
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Preparing Profile Insert statement-> " + strBuild.toString()); //$NON-NLS-1$
            
            stat = m_connect.prepareStatement(strBuild.toString());
            m_profileStatements.put("i." + p.getTableName(), stat); //$NON-NLS-1$
        }
        
        return stat;
    }

    /**
     * Counts rows in the attribute's table for one DN and returns 0 when the query gives no row.
     * The statement is prepared and closed on every call rather than cached.
     */
    public static int getAttributeRowCount(String dn, ProfileAttribute pAttr) throws SQLException
    {
        int count = 0;
        
        // DN is bound as a parameter so it cannot alter the query
        PreparedStatement stat = m_connect.prepareStatement("SELECT COUNT(*) FROM " +
            pAttr.getTableName() + " WHERE DN = ?");
        ResultSet rs = null;
        try
        {
            // Query table to get row count
            stat.setString(1, dn);
            rs = stat.executeQuery();
            
            // Get the first result
            if (rs.next())
            {
                count = rs.getInt(1);
            }
        }
        finally
        {
            DBConnectionManager.safeClose(rs);
            DBConnectionManager.safeClose(stat);
        }
        return count;
    }

    /**
     * Cached DELETE of a single value row, binding DN first and then the value; keyed by table
     * name, so as with inserts the column of the first attribute built for a table is reused.
     */
    public static PreparedStatement getAttributeValueDeleteStatement(ProfileAttribute attr) throws SQLException
    {
        final String thisMethod = "getAttributeValueDeleteStatement"; //$NON-NLS-1$   
          
        PreparedStatement stat = (PreparedStatement) m_attributeStatements.get("dv." + attr.getTableName()); //$NON-NLS-1$
        
        if (stat == null)
        {
            StringBuffer strBuild = new StringBuffer(40);
            strBuild.append("DELETE FROM "); //$NON-NLS-1$
            strBuild.append(attr.getTableName());
            strBuild.append(" WHERE DN=? AND "); //$NON-NLS-1$
            strBuild.append(attr.getColumnName()); 
            strBuild.append("=?"); //$NON-NLS-1$
            
            stat = m_connect.prepareStatement(strBuild.toString());
            
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Preparing Attribute value delete statement-> " + strBuild.toString()); //$NON-NLS-1$
            
            m_attributeStatements.put("dv." + attr.getTableName(), stat); //$NON-NLS-1$
        }
        
        return stat;
    }

    /**
     * Cached DELETE of every row for a DN in the attribute's table; the "d." key keeps it apart
     * from the single-value delete for the same table.
     */
    public static PreparedStatement getAttributeDeleteDNStatement(ProfileAttribute attr) throws SQLException
    {
        final String thisMethod = "getAttributeDeleteDNStatement"; //$NON-NLS-1$     
        PreparedStatement stat = (PreparedStatement) m_attributeStatements.get("d." + attr.getTableName()); //$NON-NLS-1$

        if (stat == null)
        {   
            StringBuffer strBuild = new StringBuffer(40);
            strBuild.append("DELETE FROM "); //$NON-NLS-1$
            strBuild.append(attr.getTableName());
            strBuild.append(" WHERE DN=?"); //$NON-NLS-1$
            
            stat = m_connect.prepareStatement(strBuild.toString());
            
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Preparing Attribute delete dn statement-> " + strBuild.toString()); //$NON-NLS-1$
            
            m_attributeStatements.put("d." + attr.getTableName(), stat); //$NON-NLS-1$
        }
        
        return stat;
    }

    /**
     * Builds or reuses the UPDATE for a profile row: CONTAINERDN and SUPERVISOR, then every
     * single-valued attribute, with DN last. Example: columns A and B give "UPDATE T SET
     * CONTAINERDN=?, SUPERVISOR=?, A=?, B=? WHERE DN = ?", five parameters. It shares the "r."
     * keys of m_profileStatements with getCategoryReplaceStatement.
     */
    public static PreparedStatement getProfileReplaceStatement(Profile p) throws SQLException
    {
        final String thisMethod = "getProfileReplaceStatement"; //$NON-NLS-1$        
        PreparedStatement stat = (PreparedStatement) m_profileStatements.get("r." + p.getTableName()); //$NON-NLS-1$
        
        if (stat == null)
        {   
            StringBuffer strBuild = new StringBuffer(40);
            
            strBuild.append("UPDATE "); //$NON-NLS-1$
            strBuild.append(p.getTableName());
            strBuild.append(" SET CONTAINERDN=?, SUPERVISOR=?"); //$NON-NLS-1$
            
            List sProfileAttrs = p.getAttributes().getSingleValuedAttributeList();
            int length = sProfileAttrs.size();
            for (int index = 0; index < length; index++)
            {
                strBuild.append(", "); //$NON-NLS-1$
                strBuild.append(((ProfileAttribute)sProfileAttrs.get(index)).getColumnName());
                strBuild.append("=?"); //$NON-NLS-1$
            }
            
            strBuild.append(" WHERE DN = ?"); //$NON-NLS-1$
            
            stat = m_connect.prepareStatement(strBuild.toString());
            
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Preparing Profile replace statement-> " + strBuild.toString()); //$NON-NLS-1$
            
            m_profileStatements.put("r." + p.getTableName(), stat); //$NON-NLS-1$
        }
        
        return stat;
    }
}
