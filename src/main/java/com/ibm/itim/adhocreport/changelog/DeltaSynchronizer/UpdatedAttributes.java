package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *	<P> Contains all the attributes that have been updated
 */
class UpdatedAttributes
{
    private Map m_attributes;

    /**
     * Constructor
     *
     * @param initialSize initial size of the attributes map
     */
    public UpdatedAttributes(int initialSize)
    {
        m_attributes = new HashMap(initialSize);
    }

    /**
     * Returns the UpdateAttribute corresponding to the attribute name
     *
     * @param attrName - name of the attribute corresponding to which update is needed
     * @return UpdatedAttribute
     */
    public UpdatedAttribute get(String attrName)
    {
    	// Keys are stored lowercased, so lookups ignore case, e.g. "CN" and "cn" find the same
    	// entry; a null name throws NullPointerException.
    	return (UpdatedAttribute)m_attributes.get(attrName.toLowerCase());
    }

    /**
     *  Determines whether attribute with attrName is present in mapping
     *
     * @param attrName - name of the attribute
     * @return <code>true</code> if attribute is present; <code>false</code> otherwise
     */
    public boolean contains(String attrName)
    {
    	// Lowercased to match the keys written by add; a null name throws NullPointerException.
    	return m_attributes.containsKey(attrName.toLowerCase());
    }

    
    /**
     * Adds an attribute to this updated attributes
     *
     * @param attr attribute to be added, key of the added attribute is attr.getName()
     * @return the attribute being added
     * @throws KeyAlreadyExistException if the attribute with same name is being added twice
     */
    public UpdatedAttribute add(UpdatedAttribute attr) throws KeyAlreadyExistException
    {
        String attrName = attr.getName();

        // if no name, then don't track this attribute
        if(attrName != null && attrName.length() > 0)
        {
            // Names differing only in case collide, so adding "Mail" after "mail" throws.
            attrName = attrName.toLowerCase();

            if(m_attributes.containsKey(attrName))
                throw new KeyAlreadyExistException(attrName);

            // An attribute with a null or empty name is returned but never stored, so get and
            // iterator will not see it.
            m_attributes.put(attrName,attr);
        }
        return attr;
    }

    /**
     * Returns the iterator of all updated attributes in the entity
     * @return iterator over the updated attributes
     */
    public Iterator iterator()
    {
        // HashMap gives no ordering, so iteration order is unspecified.
        return m_attributes.values().iterator();
    }
}
