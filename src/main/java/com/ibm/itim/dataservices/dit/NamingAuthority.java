package com.ibm.itim.dataservices.dit;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * This interface defines naming authority of the DIT
 * (Directory Information Tree). 
 * <P>
 * Various naming operations including relative distinguished name and 
 * distinguished name generation, relative container and organization lookup 
 * and creation, etc are defined.
 * 
 */
public interface NamingAuthority {

    /**
     * Returns a new relative distinguished name based on the given naming 
     * attribute and parent distinguished name. Creates containers for both the 
     * given distinguished name and relative distinguished name if needed.
     * 
     * @param namingAttribute a relative distinguished attribute value
     * @param parentDN a parent distinguished name
     * @param relativeType a container type relative to the parent
     * @return a distinguished name
     * @see com.ibm.itim.dataservices.model.DistinguishedName#createDN(AttributeValue)
     * @see com.ibm.itim.dataservices.model.CompoundDN#createDN(AttributeValue)
     */
    public DistinguishedName createDN(AttributeValue namingAttribute, 
        CompoundDN parentDN, String relativeType);
    
    /**
     * Returns a new relative distinguished name based on the given naming 
     * attributes and parent distinguished name. Creates containers for both the 
     * given distinguished name and relative distinguished name if needed.
     * 
     * @param namingAttributes a relative distinguished attribute values
     * @param parentDN a parent distinguished name
     * @param relativeType a container type relative to the parent
     * @return a distinguished name
     * 
     * @see com.ibm.itim.dataservices.model.DistinguishedName#createDN(AttributeValues)
     * @see com.ibm.itim.dataservices.model.CompoundDN#createDN(AttributeValues)
     */
    public DistinguishedName createDN(AttributeValues namingAttributes, 
            CompoundDN parentDN, String relativeType);
    
    /**
     * Returns a new distinguished name based on the given naming 
     * attributes, parent distinguished name, and weak/strong container type. 
     * Creates containers for both the given distinguished name and relative 
     * distinguished name if needed.  A distinguished name of a container is 
     * weak if its naming attribute value of the RDN is predefined, e.g., 
     * <code>ldap.container</code>.
     * 
     * @param namingAttributes a relative distinguished attribute values
     * @param parentDN a parent distinguished name
     * @return a distinguished name
     * @see com.ibm.itim.dataservices.model.DistinguishedName#createDN(AttributeValues)
     * @see com.ibm.itim.dataservices.model.CompoundDN#createDN(AttributeValues)
     */
    public DistinguishedName createDN(AttributeValues namingAttributes, 
        DistinguishedName parentDN);
    
    /**
     * Returns a new strictly relative distinguished name based on the given 
     * proposed RDN, parent distinguished name, and relative container type.  
     * 
     * @param dn the proposed relative distinguished name
     * @param relativeType a container type relative to the parent
     * @return a distinguished name
     * @see com.ibm.itim.dataservices.model.DistinguishedName#recycleDN(String)
     * @see com.ibm.itim.dataservices.model.CompoundDN#recycleDN(String)
     */
    public DistinguishedName recycleDN(DistinguishedName dn, String relativeType);
    
    /**
     * Gets a technical organization DN for the given DN (basically that of a
     * person). If this DIT Layout does not support service containers returns
     * available organization, otherwise returns a CompoundDN.
     *
     * 
     * @param dn a DN
     * @return a relative DN to the service container
     * @see com.ibm.itim.dataservices.model.DistinguishedName#getTenantDN()
     * @see com.ibm.itim.dataservices.model.CompoundDN#getTenantDN()
     */
    public DistinguishedName getTenantDN(DistinguishedName dn);

    /**
     * Returns an organization relative to the given DIT Layout. The DIT Layout,
     * such as CG and SG DIT Layouts, does not support the service container 
     * feature has no notion of an organization, i.e., returns <code>null</code> 
     * value.
     *
     * @param dn a DN linked to an organization
     * @return an organization DN
     * @see com.ibm.itim.dataservices.model.DistinguishedName#getOrganizationDN()
     * @see com.ibm.itim.dataservices.model.CompoundDN#getOrganizationDN()
     */
    public DistinguishedName getOrganizationDN(DistinguishedName dn);

}
