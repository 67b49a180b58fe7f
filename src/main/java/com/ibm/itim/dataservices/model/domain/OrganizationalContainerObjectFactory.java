/*
 * Turns each LDAP entry returned by a search into a domain entity wrapper, choosing the kind from
 * the entry's object classes: location, security domain, organizational unit, business partner
 * organization, organization or tenant. The factory runs in one of two modes fixed at
 * construction. With a profile, every non-tenant entry is built with that profile's name
 * attribute, name and attribute map. Without one, createObject finds a profile per entry through
 * ProfileLocator and caches it by object-class set. In that second mode the profile fields are
 * rewritten on each call, so they hold the values of the last entry handled.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.result.ObjectFactory;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

class OrganizationalContainerObjectFactory implements ObjectFactory
{
    /**
     * Profile used to build the current entry. It is fixed in profile-search mode; otherwise it is
     * replaced on every matched container entry and may be null when no profile is found.
     */
    private ObjectProfile objProfile;
    /**
     * True only when the constructor received a non-null profile; it decides whether createObject
     * looks profiles up or reuses the fixed one.
     */
    private boolean isProfileSearch;
    
    private String profileName;
    /**
     * Attribute whose value becomes the entity name. It is left unchanged when a lookup finds no
     * profile, but it is not read in that case.
     */
    private String nameAttribute;
    
    /**
     * Tenant scope passed to ProfileLocator on every profile lookup.
     */
    private DistinguishedName tenantDN;
    
    private Map attrsMap;
    
    /**
     * Cache of looked-up profiles, keyed by the string form of the entry's object-class
     * collection. Only non-null results are stored, so a class set with no profile is looked up
     * again for every entry that has it.
     */
    private Hashtable profiles;
                
    /**
     * A null profile leaves isProfileSearch false and leaves the name, profile name and attribute
     * map fields null until createObject fills them per entry.
     */
    public OrganizationalContainerObjectFactory(DistinguishedName tenantDN, ObjectProfile profile)
    {
        this.tenantDN = tenantDN;
        
        this.objProfile = profile;
        if (objProfile != null)
        {
            isProfileSearch = true;
            this.attrsMap = objProfile.getAttributeMap();
            nameAttribute = objProfile.getNameAttribute();
            profileName = objProfile.getName();
        }                               
        
        profiles = new Hashtable();
    }
                       
    /**
     * Returns the entity for one entry, or null after logging an error when none of the six object
     * classes is present. Branches are tried in the order shown, so an entry carrying both
     * erOrgUnitItem and erOrganizationItem becomes an organizational unit. Example without a fixed
     * profile: for classes top and erOrgUnitItem, the first two checks fail. The third check finds
     * or caches the OrganizationUnit profile, reads its name attribute and builds an
     * OrganizationalUnit inside a BusinessUnitEntity.
     */
    public Object createObject(LDAPObject ldapObj)
    {
        Object returnObject = null;
                
        // Starts empty so that an entry lacking the name attribute, or with no profile found,
        // still gets a non-null name.
        String name = "";
        AttributeValue attr = null;
        
        Collection objClasses = ldapObj.getObjectClasses();
        // Create proper business object based on the LDAPObject object classes
        DistinguishedName dn = new DistinguishedName(ldapObj.getDN());
            
        if(LdapUtil.containsIgnoreCase(objClasses, "erLocationItem"))
        {
            if (!isProfileSearch)
            {                
                // A cache hit skips the directory lookup; on a miss the Location profile is found
                // by matching the entry's classes.
                this.objProfile = (ObjectProfile)profiles.get(objClasses.toString());
                if (objProfile == null)
                {
                    this.objProfile = ProfileLocator.getProfileByClass(this.tenantDN, "Location", objClasses);
                    if (objProfile != null)
                        profiles.put(objClasses.toString(), objProfile);
                }
                                
                if (objProfile != null)
                {
                    // Every field is refreshed from the found profile because an earlier entry may
                    // have left values from a different profile.
                    nameAttribute = objProfile.getNameAttribute();
                    attr = ldapObj.getAttribute(nameAttribute);
                    name = attr == null ? "" : attr.getString();
                    profileName = objProfile.getName();
                    attrsMap = objProfile.getAttributeMap();
                }                        
                else
                {
                    // Without a profile the entity gets a null profile name and attribute map, the
                    // name stays empty, and the wrapper receives a null objProfile.
                    profileName = null;
                    attrsMap = null;
                }
            }
            else
            {
                // Profile-search mode reuses the constructor's name attribute for every entry,
                // whichever branch it falls in.
                attr = ldapObj.getAttribute(nameAttribute);
                name = attr == null ? "" : attr.getString();
            }            
            
            // Location and OrganizationalUnit both end up inside BusinessUnitEntity; the other
            // kinds have their own entity classes.
            Location loc = new Location(dn, profileName, name, ldapObj.getAttributeValues(), attrsMap);
            returnObject = new BusinessUnitEntity(objProfile, loc);
        }
        else if(LdapUtil.containsIgnoreCase(objClasses, "erSecurityDomainItem"))
        {
            if (!isProfileSearch)
            {                
                this.objProfile = (ObjectProfile)profiles.get(objClasses.toString());
                if (objProfile == null)
                {
                    // Same lookup-and-cache steps as the location branch, under the SecurityDomain
                    // category.
                    this.objProfile = ProfileLocator.getProfileByClass(this.tenantDN, "SecurityDomain", objClasses);
                    if (objProfile != null)
                        profiles.put(objClasses.toString(), objProfile);
                }               
                
                if (objProfile != null)
                {
                    nameAttribute = objProfile.getNameAttribute();
                    attr = ldapObj.getAttribute(nameAttribute);
                    name = attr == null ? "" : attr.getString();
                    profileName = objProfile.getName();
                    attrsMap = objProfile.getAttributeMap();
                }
                else
                {
                    profileName = null;
                    attrsMap = null;
                }
            }
            else
            {
                attr = ldapObj.getAttribute(nameAttribute);
                name = attr == null ? "" : attr.getString();
            }            
            
            AdminDomain domain = new AdminDomain(dn, profileName, name, ldapObj.getAttributeValues(), attrsMap);
            returnObject = new AdminDomainEntity(objProfile, domain);
        }
        else if(LdapUtil.containsIgnoreCase(objClasses, "erOrgUnitItem"))
        {
            if (!isProfileSearch)
            {                
                this.objProfile = (ObjectProfile)profiles.get(objClasses.toString());
                if (objProfile == null)
                {
                    // Same steps under the OrganizationUnit category.
                    this.objProfile = ProfileLocator.getProfileByClass(this.tenantDN, "OrganizationUnit", objClasses);
                    if (objProfile != null)
                        profiles.put(objClasses.toString(), objProfile);
                }
                                
                if (objProfile != null)
                {
                    nameAttribute = objProfile.getNameAttribute();
                    attr = ldapObj.getAttribute(nameAttribute);
                    name = attr == null ? "" : attr.getString();
                    profileName = objProfile.getName();
                    attrsMap = objProfile.getAttributeMap();
                }
                else
                {
                    profileName = null;
                    attrsMap = null;
                }
            }
            else
            {
                attr = ldapObj.getAttribute(nameAttribute);
                name = attr == null ? "" : attr.getString();
            }                      
            
            OrganizationalUnit orgUnit = new OrganizationalUnit(dn, profileName, name, ldapObj.getAttributeValues(), attrsMap);
            returnObject = new BusinessUnitEntity(objProfile, orgUnit);
        }
        else if(LdapUtil.containsIgnoreCase(objClasses, "erBPOrgItem"))
        {
            if (!isProfileSearch)
            {                
                this.objProfile = (ObjectProfile)profiles.get(objClasses.toString());
                if (objProfile == null)
                {
                    // Same steps under the BusinessPartnerOrganization category.
                    this.objProfile = ProfileLocator.getProfileByClass(this.tenantDN, "BusinessPartnerOrganization", objClasses);
                    if (objProfile != null)
                        profiles.put(objClasses.toString(), objProfile);
                }
                
                if (objProfile != null)
                {
                    nameAttribute = objProfile.getNameAttribute();
                    attr = ldapObj.getAttribute(nameAttribute);
                    name = attr == null ? "" : attr.getString();
                    profileName = objProfile.getName();
                    attrsMap = objProfile.getAttributeMap();
                }
                else
                {
                    profileName = null;
                    attrsMap = null;
                }
            }
            else
            {
                attr = ldapObj.getAttribute(nameAttribute);
                name = attr == null ? "" : attr.getString();
            }                        
            
            BusinessPartnerOrg bpo =
                    new BusinessPartnerOrg(dn, profileName, name,
                                           ldapObj.getAttributeValues(), attrsMap);
            returnObject = new BusinessPartnerOrgEntity(objProfile, bpo);
        }
        else if(LdapUtil.containsIgnoreCase(objClasses, "erOrganizationItem"))
        {
            if (!isProfileSearch)
            {                
                this.objProfile = (ObjectProfile)profiles.get(objClasses.toString());
                if (objProfile == null)
                {
                    // Same steps under the Organization category.
                    this.objProfile = ProfileLocator.getProfileByClass(this.tenantDN, "Organization", objClasses);
                    if (objProfile != null)
                        profiles.put(objClasses.toString(), objProfile);
                }
                                
                if (objProfile != null)
                {
                    nameAttribute = objProfile.getNameAttribute();
                    attr = ldapObj.getAttribute(nameAttribute);
                    name = attr == null ? "" : attr.getString();
                    profileName = objProfile.getName();
                    attrsMap = objProfile.getAttributeMap();
                }
                else
                {
                    profileName = null;
                    attrsMap = null;
                }
            }
            else
            {
                attr = ldapObj.getAttribute(nameAttribute);
                name = attr == null ? "" : attr.getString();
            }                        
            
            Organization org = new Organization(dn, profileName, name, ldapObj.getAttributeValues(), attrsMap);
            returnObject = new OrganizationEntity(objProfile, org);
        }
        else if(LdapUtil.containsIgnoreCase(objClasses, "ertenant"))
        {
            // Tenant entries use no profile. Their name comes from the ou attribute, or is empty
            // when it is absent, and the entity gets only the DN, the name and the raw attribute
            // values.
            AttributeValue av = ldapObj.getAttribute("ou");
            
            if (av != null)
            {
               name = av.getString();
            }
            
            DirectorySystem dirSystem = new DirectorySystem(dn, name, ldapObj.getAttributeValues());            
            returnObject = new DirectorySystemEntity(dirSystem);
        }
        else
        {
            // Unmatched entries are logged with their DN and yield null, so callers must handle a
            // null result.
            SystemLog.getInstance().logError(this, new StringBuffer("INVALID DN FOUND: ").append(dn.toString()).toString());
        }                                                
        return returnObject;           
    }
}
