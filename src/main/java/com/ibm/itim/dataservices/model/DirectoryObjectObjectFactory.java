/*
 * Builds a DirectoryObjectEntity for an LDAP entry, resolving its profile through the entity
 * category of its object classes, then the tenant DN from the naming authority, then
 * ProfileLocator. An entity is returned even when no profile is found or a ModelIntegrityException
 * is caught. In that case the profile and attribute map stay null and the profile name and name
 * stay empty strings.
 */
package com.ibm.itim.dataservices.model;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.result.ObjectFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Map;

/**
 * Creates an DirectoryObjectEntity from a LDAPObject.
 * It is only a factory, and has no state.
 * 
 */
class DirectoryObjectObjectFactory implements ObjectFactory
{
    /**
     * A static logger, so the factory instances themselves keep no state.
     */
    private final static PDLogger trace = JLogUtil.getTraceLogger(DirectoryObjectObjectFactory.class); 
    
    /**
     * A factory object that created DirectoryObject objects.
     */
    public DirectoryObjectObjectFactory()
    {
        super();
    }
    
    /**
     * Creates an DirectoryObjectEntity from LDAPObject.
     *  
     * @param ldapObj - the LDAP object from which the object is created
     * @return DirectoryObjectEntity 
     */
    public Object createObject( LDAPObject ldapObj )
    {
        // Defaults used when lookup fails: null profile, empty names and a null attribute map are
        // passed to DirectoryObject as they are.
        ObjectProfile objProfile = null;
        String name = "";
        String profileName = "";
        Map mapAttrs = null;
                
        // Built outside the try block, so a failure here reaches the caller instead of being
        // logged.
        DistinguishedName dn = new DistinguishedName(ldapObj.getDN());
        Collection objClasses = ldapObj.getObjectClasses();
       
        try
        {
            String cat = ModelMetaData.getInstance().getEntityCategory( objClasses ) ;
                   
            // A null or empty category skips the profile lookup entirely.
            if ( cat != null && cat.length() != 0) {
                NamingAuthority namer = DITLayoutManager.getInstance( ).getLayout( ).getNamingAuthority( );
                DistinguishedName tenantDN = namer.getTenantDN( dn );
                // Without a tenant DN no profile is looked up, and objProfile stays null.
                if (tenantDN != null)
                {
                    objProfile = ProfileLocator.getProfileByClass( tenantDN, cat, objClasses ); 
                    if ( objProfile != null ) {
                        profileName = objProfile.getName();
                        mapAttrs = objProfile.getAttributeMap();
                        
                        String nameAttr = objProfile.getNameAttribute();
                        // If the entry lacks the profile's name attribute, av is null and name
                        // stays the empty string.
                        AttributeValue av = ldapObj.getAttribute(nameAttr);
                        if (av != null)
                            name = av.getString();
                    }
                }
            }
            
            // Checks the level first, so the debug message is only built when it will be logged.
            if ( objProfile == null && trace.isLoggable(Level.DEBUG_MAX) ) { 
                trace.text(Level.DEBUG_MAX, this, "createObject()", new StringBuffer().append("No Category or Profile Found for: ").append(objClasses.toString()).toString());
            }
        }
        catch (ModelIntegrityException ex)
        {
            // Logs a warning instead of throwing; whatever values were set before the exception
            // are kept and used below.
            SystemLog.getInstance().logWarning(this, "createObject()",ex.getMessageId(), ex.getTokens());
        }
        DirectoryObject dirObj = new DirectoryObject( dn, profileName, name, ldapObj.getAttributeValues(), mapAttrs );
        // The entity gets the possibly null profile, so callers must handle entities without a
        // profile.
        return new DirectoryObjectEntity(objProfile, dirObj);
    } 
}
