package com.ibm.itim.apps.provisioning;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Internal use only - 
 * This is a Value Object for ResourceTypeMO
 * It holds information about the resource type 
 * specific attribute
 */
public class AttributeProperty implements Serializable
{
    // The attribute name
    private String m_attributeName;
    // Flag specified whether the attribute is single valued
    private boolean m_isSingleValued;
    // HashMap to store the mapping between the raw value
    // and the resolved name
    private HashMap m_resolvedNameMap;
    
    public AttributeProperty(String attributeName, boolean isSingleValued) 
    {
    	// A null map is allowed; getDisplayName then returns every raw value unchanged and
    	// addDisplayName creates the map on first use.
    	this(attributeName, isSingleValued, null);
    }     
    
    public AttributeProperty(String attributeName, boolean isSingleValued, HashMap resolvedNameMap)
    {
        m_attributeName = attributeName;
        m_isSingleValued = isSingleValued;
        // The map is stored as given, not copied, so later changes by the caller show through here
        // and addDisplayName writes into the caller's map.
        m_resolvedNameMap = resolvedNameMap;
    }   
    
    /**
     * return attribute name
     * @return attribute name
     */
    public String getAttributeName()
    {
        return m_attributeName;
    }
    
    /**
     * return true if attribute is single valued
     * @return true if attribute is single valued
     */
    public boolean isSingleValued()
    {
        return m_isSingleValued;
    }  
    
    /**
     * return the resolved name
     * @return the resolved name
     */
    public String getDisplayName(String rawValue)
    {
        // With no mappings at all, every raw value is shown as it is.
        if ((m_resolvedNameMap == null) || (m_resolvedNameMap.size() == 0))
            return rawValue;
        
        String resolvedName = (String)m_resolvedNameMap.get(rawValue); 
        // A raw value with no mapping, or one mapped to null, falls back to itself, so this never
        // returns null unless rawValue is null.
        if (resolvedName == null)
            return rawValue;
        else
            return resolvedName;
    }
    
    /**
     * add the display name for this raw value
     * @param rawValue
     * @param displayName
     */
    public void addDisplayName(String rawValue, String displayName)
    {
       // The map is created lazily so objects built without mappings carry no empty map until a
       // display name is added.
       if (m_resolvedNameMap == null) 
            m_resolvedNameMap = new HashMap();
       
       m_resolvedNameMap.put(rawValue, displayName);
    }     
    
    /**
     *  return the string representation of the attribute property
     *  @return the string representation of the attribute property
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("AttributeProperty for ");
        sb.append(getAttributeName());
        sb.append("\n isSingleValued:");
        sb.append(isSingleValued());
        sb.append("\n resolvedNameMap:\n");
        // Prints "null" when no display names were ever added.
        sb.append(m_resolvedNameMap);
        return sb.toString();
    }
}
