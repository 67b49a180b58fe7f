/*
 * Turns LDAP search results into person or business partner entities, chosen by object class. Each
 * entity gets a profile that supplies the name attribute, the profile name and the attribute map.
 * When a profile is passed to the constructor, it is used for every entry. Otherwise each entry's
 * profile is looked up from its object classes and cached under the string form of the class
 * collection. The profile-derived values live in instance fields that createObject overwrites, so
 * they always reflect the most recently processed entry.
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

/**
 * Person object attribute process factory class.
 */

class PersonObjectFactory implements ObjectFactory
{
    private ObjectProfile objProfile;
    /**
     * True only when the constructor received a profile, and it never changes afterwards, so that
     * profile's name attribute and attribute map serve every entry.
     */
    private boolean isProfileSearch;
    private String nameAttribute;
    private Map attrsMap;
    private AttributeValue attr;
    private String profileName;
    private DistinguishedName tenantDN;
    /**
     * Maps objClasses.toString() to the profile found for it. Failed lookups are not stored, so
     * each later entry with the same classes repeats the lookup and logs the warning again.
     */
    private Hashtable profileTable;

    public PersonObjectFactory(DistinguishedName obj, ObjectProfile objProfile)
    {
        this.tenantDN = obj;
        this.objProfile = objProfile;
        if (objProfile != null)
        {
            isProfileSearch = true;
            attrsMap = objProfile.getAttributeMap();
            nameAttribute = objProfile.getNameAttribute();
            profileName = objProfile.getName();
        }
        profileTable = new Hashtable();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.itim.dataservices.result.ObjectFactory#createObject(com.ibm.itim.dataservices.ldap.LDAPObject)
     */
    public Object createObject(LDAPObject ldapObj)
    {
        Object returnObject = null;
        Collection objClasses = ldapObj.getObjectClasses();
        DistinguishedName newDN = new DistinguishedName(ldapObj.getDN());
        String name = "";

        // This test comes before the business partner test, so an entry carrying both object
        // classes becomes a PersonEntity; an entry with neither leaves returnObject null.
        if (LdapUtil.containsIgnoreCase(objClasses, "erPersonItem"))
        {
            /****** Used when profile is not available ******/
            if (!isProfileSearch)
            {
                // In this mode objProfile is replaced for every entry. For example, two entries
                // with identical class collections share one lookup, while the same classes in a
                // different iteration order make a different key and trigger a second lookup.
                objProfile = (ObjectProfile) profileTable
                        .get(objClasses.toString());

                if (objProfile == null)
                {
                    objProfile = ProfileLocator.getProfileByClass(tenantDN, "Person", objClasses);

                    if (objProfile != null)
                    {
                        profileTable.put(objClasses.toString(), objProfile);
                    }
                    else
                    {
                        SystemLog.getInstance().logWarning(
                                this,
                                new StringBuffer().append("Profile Not Found").append(objClasses).toString());
                    }
                }

                // When no profile is found, profileName and attrsMap are cleared, and the entity
                // gets a null profile.
                if (objProfile != null)
                {

                    nameAttribute = objProfile.getNameAttribute();
                    attr = ldapObj.getAttribute(nameAttribute);
                    // A missing name attribute gives an empty name rather than null.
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
                // Profile-search mode uses the name attribute fixed at construction, and
                // profileName and attrsMap likewise stay those of the constructor's profile.
                attr = ldapObj.getAttribute(nameAttribute);
                name = attr == null ? "" : attr.getString();
            }

            Person person = new Person(newDN, profileName, name,
                    ldapObj.getAttributeValues(), attrsMap);
            returnObject = new PersonEntity(objProfile, person);
        }
        else if (LdapUtil.containsIgnoreCase(objClasses, "erBPPersonItem"))
        {
            /****** Used when profile is not available ******/
            if (!isProfileSearch)
            {
                // Same resolution as the person branch but under the "BPPerson" category. Both
                // branches share one cache that is keyed only by the class string.
                objProfile = (ObjectProfile) profileTable
                        .get(objClasses.toString());

                if (objProfile == null)
                {
                    objProfile = ProfileLocator.getProfileByClass(tenantDN, "BPPerson",
                            objClasses);
                    if (objProfile != null)
                    {
                        profileTable.put(objClasses.toString(), objProfile);
                    }
                    else
                    {
                        SystemLog.getInstance().logWarning(
                                this,
                                new StringBuffer()
                                        .append("Profile Not Found. ")
                                        .append(objClasses).toString());
                    }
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

            Person person = new Person(newDN, profileName, name, ldapObj
                    .getAttributeValues(), attrsMap);
            // Business partner entries are built on the same Person data object and differ only in
            // the entity that wraps it.
            returnObject = new BusinessPartnerEntity(objProfile, person);
        }

        return returnObject;

    }
}
