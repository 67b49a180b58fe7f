package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.result.ObjectFactory;
import com.ibm.itim.logging.SystemLog;

/**
 * The class <code>SupportingDataObjectFactory</code> is responsible
 * for creating <code>DirectoryObjectEntity</code> objects based on
 * supporting data object's data.
 * 
 */
class SupportingDataObjectFactory
implements ObjectFactory
{
    /**
     * Constructor
     */
    public SupportingDataObjectFactory()
    {
    }
    
    /**
     * Creates a <code>DirectoryObjectEntity</code> based on the specified supporting
     * data object's LDAP object.
     * @param ldapObj the supporting data object's ldap object 
     * (never <code>null</code>)
     * @return the directory object entity based on the supporting data object's data
     */
    public Object createObject(LDAPObject ldapObj)
    {
        // Debug output in a warning: the RDN is written at warning level on every call.
        DistinguishedName newDN = new DistinguishedName(ldapObj.getDN());
        String rdn = ldapObj.getRDN();
        // Stays empty when the RDN is null or shorter than two characters, so the object is built
        // with an empty name.
        String name = "";
        // Writes the RDN at warning level on every call.
        SystemLog.getInstance().logWarning(this, "RDN: " + rdn);
        // At least two characters are required, so a single quote character is never treated as
        // both the opening and the closing quote.
        if ((rdn != null) && (rdn.length() >= 2)) {
            int stLength = rdn.length();
            // Stripping surrounding doublequotes from name
            if ((rdn.charAt(0) == '"') && (rdn.charAt(stLength - 1) == '"')) {
                // For example the RDN "abc", with its quote marks, becomes abc. Only one outer
                // pair is removed.
                name = rdn.substring(1, stLength - 1);
                SystemLog.getInstance().logDebug(this, "Stripping surrounding doublequotes: new RDN: " + name);
                // The LDAP object is changed too, so its callers see the stripped RDN from then
                // on.
                ldapObj.setRDN(name);
            } else {
                name = rdn;
            }
        }
        SupportingDataObject dataObj = 
            new SupportingDataObject( newDN, name, ldapObj.getAttributeValues() );
        DirectoryObjectEntity entity = new DirectoryObjectEntity( dataObj );
        
        return entity;
    }
}
