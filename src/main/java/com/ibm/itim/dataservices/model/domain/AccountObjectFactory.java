package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.result.ObjectFactory;

import java.util.Collection;
import java.util.Map;

/**
 * Implementation of ObjectFactory.
 *
 * <BR>See {@link ObjectFactory} for details</BR>
 *
 *
 * <p>Creates Account and AccountEntity instances
 */
class AccountObjectFactory
    implements ObjectFactory
{
    private DistinguishedName tenantDN;
    private String nameAttribute;
    private Map attrsMap;
    private ObjectProfile objProfile;
    /**
     * True only when a profile was given at construction. Non-system-user entries then all use
     * that profile's name attribute, attribute map and profile name.
     */
    private boolean isProfileSearch = false;
    private String name;
    private String profileName;
    private AttributeValue attr;

    /**
     * A null profile means each entry's profile is found from its object classes.
     */
    public AccountObjectFactory( DistinguishedName tenantDN, ObjectProfile profile )
    {
        this.tenantDN = tenantDN;
        this.objProfile = profile;
        
    	if (profile != null) {
    		isProfileSearch = true;
	        attrsMap = objProfile.getAttributeMap();
	        nameAttribute = objProfile.getNameAttribute();
            profileName = objProfile.getName();
        }
    }


    /**
     * Creates an Account object
     * <BR>See {@link ObjectFactory#createObject} for details
     *
     * @param ldapObj The ldap object to be used to construct the object.
     *
     * @return   the newly created object.
     */
    public Object createObject(LDAPObject ldapObj )
    {
        Collection objClasses = ldapObj.getObjectClasses();
        DistinguishedName newDN = new DistinguishedName( ldapObj.getDN() );
        AccountEntity returnObject = null;
        
        // System users are always named by eruid, and their profile is always looked up by class,
        // even in a profile search. That lookup does not change the fields used by later calls.
        if ( LdapUtil.containsIgnoreCase(objClasses, "erSystemUser" ) ) {
        	attr = ldapObj.getAttribute("eruid");
        	// A missing attribute gives an empty name, never null.
        	name = (attr == null) ? "" : attr.getString();
        	// if more classes defined, find out the belonging profile
        	ObjectProfile sysProfile = ProfileLocator.getProfileByClass(tenantDN, "SystemUser", objClasses);
           	// When no profile matches, the profile name and attribute map are whatever the
           	// constructor or an earlier call left in the fields.
           	String sysProfileName = profileName;
           	Map sysAttrsMap = attrsMap;
           	if (sysProfile != null){
           		sysProfileName = sysProfile.getName();
           		sysAttrsMap = sysProfile.getAttributeMap();
           	}
        	Account account = new Account( newDN, sysProfileName, name, ldapObj.getAttributeValues(), sysAttrsMap );
        	returnObject = new AccountEntity( sysProfile, account );         	
        } else {
        	// if it is a search of a profile, we know the profile and what attribute to check
        	if (! isProfileSearch) {
	        	// if more classes defined, find out the belonging profile
	           	objProfile = ProfileLocator.getProfileByClass(tenantDN, "Account", objClasses);
	           	// When no profile matches, the name is empty and profileName and attrsMap are cleared.
	           	if (objProfile != null){
	           		nameAttribute = objProfile.getNameAttribute();
	           		attr = ldapObj.getAttribute(nameAttribute);
	           		name = (attr == null) ? "" : attr.getString();
	           		profileName = objProfile.getName();
	           		attrsMap = objProfile.getAttributeMap();
	           	} else {
	           		name = "";
	           		profileName = null;
	           		attrsMap = null;
	           	}
        	}
        	else {
        		attr = ldapObj.getAttribute(nameAttribute);
           		name = (attr == null) ? "" : attr.getString();
            }
        	Account valueObject = new Account( newDN, profileName, name, ldapObj.getAttributeValues(), attrsMap );
        	returnObject = new AccountEntity( objProfile, valueObject );	
        }
        

        return returnObject;

    }// end create object
}
